package com.example.capstoneoneconsumer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * The superclass counts rows by title, so date and description need at least as many entries in
 * the same order, or indexing throws.
 */
class NotificationsAdapter(private val context : Activity,
                           private val title : ArrayList<String>,
                           private val date : ArrayList<String>,
                           private  val description : ArrayList<String>)
    :
    ArrayAdapter<String>(context, R.layout.list_notification, title) {

    override fun getView(position: Int, view: View?, parent: ViewGroup) : View {
        val inflater = context.layoutInflater
        val rowView = inflater.inflate(R.layout.list_notification, null, true)

        // Each cast throws if the layout lacks that id.
        val titleText = rowView.findViewById(R.id.notificationTitle) as TextView
        val dateText = rowView.findViewById(R.id.notificationDate) as TextView
        val subtitleText = rowView.findViewById(R.id.notificationDescription) as TextView

        titleText.text = title[position]
        dateText.text = date[position]
        subtitleText.text = description[position]

        return rowView
    }
}
