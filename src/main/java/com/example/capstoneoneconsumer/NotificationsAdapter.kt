/*
 * Shows notifications in a list: ArrayAdapter sizes the list from the titles, and getView fills
 * each row from three parallel lists read at the same position.
 */
package com.example.capstoneoneconsumer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * The row count is title.size, so date and description must hold at least as many entries.
 */
class NotificationsAdapter(private val context : Activity,
                           private val title : ArrayList<String>,
                           private val date : ArrayList<String>,
                           private  val description : ArrayList<String>)
    :
    ArrayAdapter<String>(context, R.layout.list_notification, title) {

    override fun getView(position: Int, view: View?, parent: ViewGroup) : View {
        val inflater = context.layoutInflater
        // The recycled view argument is ignored, so every call inflates a fresh row.
        val rowView = inflater.inflate(R.layout.list_notification, null, true)

        // A lookup gives null if the layout lacks that id, and setting its text below throws.
        val titleText = rowView.findViewById<TextView>(R.id.notificationTitle)
        val dateText = rowView.findViewById<TextView>(R.id.notificationDate)
        val subtitleText = rowView.findViewById<TextView>(R.id.notificationDescription)

        titleText.text = title[position]
        dateText.text = date[position]
        subtitleText.text = description[position]

        return rowView
    }
}
