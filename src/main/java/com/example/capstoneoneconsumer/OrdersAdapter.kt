/*
 * Shows orders in a list: ArrayAdapter sizes the list from the type entries, and getView fills
 * each row's four text fields from parallel lists read at the same position.
 */
package com.example.capstoneoneconsumer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * The row count is type.size, so date, items and amount need at least that many entries or
 * indexing in getView throws.
 */
class OrdersAdapter(private val context : Activity,
                    private val type : ArrayList<String>,
                    private val date : ArrayList<String>,
                    private val items : ArrayList<String>,
                    private val amount : ArrayList<String>)
    :
    ArrayAdapter<String>(context, R.layout.list_orders, type) {

    override fun getView(position: Int, view: View?, parent: ViewGroup) : View {
        val inflater = context.layoutInflater
        // The passed-in view is never reused, so each call inflates a new row.
        val rowView = inflater.inflate(R.layout.list_orders, null, true)

        // A lookup gives null when the layout lacks that id, and setting its text below throws.
        val titleText = rowView.findViewById<TextView>(R.id.orderType)
        val dateText = rowView.findViewById<TextView>(R.id.orderDate)
        val subtitleText = rowView.findViewById<TextView>(R.id.orderItems)
        val amtText = rowView.findViewById<TextView>(R.id.orderAmount)

        titleText.text = type[position]
        dateText.text = date[position]
        subtitleText.text = items[position]
        amtText.text = amount[position]

        return rowView
    }
}
