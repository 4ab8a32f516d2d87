/*
 * Builds list rows from six parallel string lists, one entry per row. The title list is handed to
 * ArrayAdapter, so it sets the row count, and getView reads that same position from every list.
 * Every list must therefore be at least as long as title.
 */
package com.example.capstoneoneconsumer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso

class ItemsAdapter(private val context: Activity, private val image: ArrayList<String>, private val title: ArrayList<String>, private val store: ArrayList<String>, private val price: ArrayList<String>, private val quantity: ArrayList<String>, private val amount: ArrayList<String>)
    :ArrayAdapter<String>(context, R.layout.list_items, title){
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater

        // A new row is inflated on every call; the recycled view passed in is not reused.
        val rowView = inflater.inflate(R.layout.list_items, null, true)

        var ivItem = rowView.findViewById<ImageView>(R.id.ivItem)
        // The URL is base_url + "uploads/products/" + the file name; Picasso scales it to 256 by
        // 256 and crops it to fill the view.
        Picasso.get().load(context.getString(R.string.base_url) + "uploads/products/"+image[position]).resize(256,256).centerCrop().into(ivItem)

        val itemTitle = rowView.findViewById<TextView>(R.id.itemTitle)
        val itemStore = rowView.findViewById<TextView>(R.id.itemStore)
        val itemPrice = rowView.findViewById<TextView>(R.id.itemPrice)
        val itemQuantity = rowView.findViewById<TextView>(R.id.itemQuantity)
        val itemAmount = rowView.findViewById<TextView>(R.id.itemAmount)

        itemTitle.text = title[position]
        itemStore.text = store[position]
        itemPrice.text = price[position]
        itemQuantity.text = quantity[position]
        itemAmount.text = amount[position]

        return rowView
    }
}
