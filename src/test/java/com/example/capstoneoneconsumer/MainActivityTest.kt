package com.example.capstoneoneconsumer

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsWithTheLoginForm() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Log in", activity.findViewById<Button>(R.id.btnLogin).text.toString())
    }
}
