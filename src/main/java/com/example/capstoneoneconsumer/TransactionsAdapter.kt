/*
 * Fills list_transaction rows with one transaction's text, taking each field from its own list at
 * the row's position. The superclass is given the description list, so its count sets how many
 * rows the list asks for.
 */
package com.example.capstoneoneconsumer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Four parallel lists are read at the same position. The row count comes from description, so each
 * other list must be at least as long.
 */
class TransactionsAdapter(private val context: Activity,
                          private val description: ArrayList<String>,
                          private val date: ArrayList<String>,
                          private val payment: ArrayList<String>,
                          private val amount: ArrayList<String>)
    : ArrayAdapter<String>(context, R.layout.list_transaction, description) {

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        // A new row is inflated on every call, and the recycled view argument is not used. With a
        // null root, the attachToRoot flag has no effect.
        val rowView: View = inflater.inflate(R.layout.list_transaction, null, true)

        val descriptionText = rowView.findViewById<TextView>(R.id.transactionDescription)
        val dateText = rowView.findViewById<TextView>(R.id.transactionDate)
        val paymentText = rowView.findViewById<TextView>(R.id.transactionPayment)
        val amountText = rowView.findViewById<TextView>(R.id.transactionAmount)

        // Position 2 shows description[2], date[2], payment[2] and amount[2], each string as
        // stored, with no formatting.
        descriptionText.text = description[position]
        dateText.text = date[position]
        paymentText.text = payment[position]
        amountText.text = amount[position]

        return rowView
    }
}
