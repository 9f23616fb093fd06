/*
 * Formats epoch milliseconds with SimpleDateFormat in the device's default locale and time zone.
 * toNormalFormat gives day/month/year with 24-hour time.
 */
package com.example.controlacceso.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val NORMAL_FORMAT = "dd/MM/yyyy HH:mm"

fun toDateFormat(time: Long, pattern: String): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

@JvmName("longToDateFormat")
fun Long.toDateFormat(pattern: String): String = toDateFormat(this, pattern)

fun Long.toNormalFormat(): String = toDateFormat(NORMAL_FORMAT)
