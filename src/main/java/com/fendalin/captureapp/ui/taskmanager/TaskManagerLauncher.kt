/*
 * Starts the MainActivity imported from com.fendalin.taskmanager.ui with the caller's context and
 * no extras.
 */
package com.fendalin.captureapp.ui.taskmanager

import android.content.Context
import android.content.Intent

import com.fendalin.taskmanager.ui.MainActivity

object TaskManagerLauncher {

    fun open(context: Context) {
        val intent = Intent(context, MainActivity::class.java)
        context.startActivity(intent)
    }
}
