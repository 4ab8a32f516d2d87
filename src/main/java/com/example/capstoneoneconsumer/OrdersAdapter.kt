package com.example.capstoneoneconsumer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Rows are counted from type, which goes to the superclass; date, items and amount must be at
 * least as long and aligned by index, or getView throws.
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
        val rowView = inflater.inflate(R.layout.list_orders, null, true)

        // Each cast throws when the layout lacks that id.
        val titleText = rowView.findViewById(R.id.orderType) as TextView
        val dateText = rowView.findViewById(R.id.orderDate) as TextView
        val subtitleText = rowView.findViewById(R.id.orderItems) as TextView
        val amtText = rowView.findViewById(R.id.orderAmount) as TextView

        titleText.text = type[position]
        dateText.text = date[position]
        subtitleText.text = items[position]
        amtText.text = amount[position]

        return rowView
    }
}
