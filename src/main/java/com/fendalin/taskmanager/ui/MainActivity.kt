package com.fendalin.taskmanager.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fendalin.taskmanager.R

/**
 * Task manager screen: hosts TaskListFragment in activity_main's container; the list opens
 * TaskEditFragment in the same container on the back stack.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // After a recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, TaskListFragment())
                .commit()
        }
    }
}
