package com.dalrelor.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates as the app shows and sends them: "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" unless a pattern
 * is given, in the phone's time zone unless the name says UTC. Text that does not parse gives 0
 * (or "" for formatted results).
 */
object DateUtil {
    private const val DATE = "yyyy-MM-dd"
    private const val DATE_TIME = "yyyy-MM-dd HH:mm:ss"

    private fun format(date: Date, pattern: String, zone: TimeZone? = null): String =
        SimpleDateFormat(pattern, Locale.getDefault()).apply { zone?.let { timeZone = it } }.format(date)

    private fun parse(text: String?, pattern: String): Date? = try {
        if (text.isNullOrEmpty()) null else SimpleDateFormat(pattern, Locale.getDefault()).parse(text)
    } catch (e: Exception) {
        null
    }

    /** Today, "yyyy-MM-dd". */
    fun getSystemDate(): String = format(Date(), DATE)

    fun getSystemDate(date: Date, pattern: String = DATE): String = format(date, pattern)

    fun getSystemDate(millis: Long): String = format(Date(millis), DATE)

    /**
     * The date part of "yyyy-M-d" or "yyyy-MM-dd HH:mm:ss" text as "yyyy-MM-dd", e.g. "2022-3-7"
     * gives "2022-03-07". Text that is no date comes back unchanged.
     */
    fun getSystemDate(text: String?): String {
        val date = parse(text, DATE) ?: return text ?: ""
        return format(date, DATE)
    }

    /** Now, "yyyy-MM-dd HH:mm:ss". */
    fun getSystemTime(): String = format(Date(), DATE_TIME)

    /** "yyyy-MM-dd HH:mm:ss" of a time in ms; "" for null. */
    fun getSystemTime(millis: Long?): String = if (millis == null) "" else format(Date(millis), DATE_TIME)

    fun getSystemTime(date: Date, pattern: String = DATE_TIME): String = format(date, pattern)

    /** "yyyy-MM-dd HH:mm:ss" of a time in ms, read in UTC. */
    fun getUtcTime(millis: Long): String = format(Date(millis), DATE_TIME, TimeZone.getTimeZone("UTC"))

    /** The time in ms of text in the given pattern; 0 when it does not parse. */
    fun utcToTimeLong(text: String, pattern: String): Long = parse(text, pattern)?.time ?: 0L

    /** The time in ms of text in the given pattern; 0 when it does not parse. */
    fun parseTime(text: String, pattern: String = DATE_TIME): Long = parse(text, pattern)?.time ?: 0L

    /** "yyyy-MM-dd HH:mm:ss" text in another pattern, e.g. "HH:mm"; "" when it does not parse. */
    fun getTimeFormatter(text: String?, pattern: String): String {
        val date = parse(text, DATE_TIME) ?: return ""
        return format(date, pattern)
    }

    /** Orders two "yyyy-MM-dd HH:mm:ss" times. */
    fun compareTime(a: String, b: String): Int = parseTime(a).compareTo(parseTime(b))
}
