package com.example.controlacceso.util

import android.content.Context
import androidx.annotation.StringRes

/**
 * Gives the app's strings to the classes that hold no context.
 */
class ResUtil(private val context: Context) {

    fun getString(@StringRes id: Int, vararg args: Any?): String = context.getString(id, *args)
}
