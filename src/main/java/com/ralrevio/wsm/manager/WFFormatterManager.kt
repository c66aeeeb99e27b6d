/*
 * Extends StdFormatter with kilometer and mile distance output, UTC timestamp conversion in both
 * directions using one fixed pattern, and an hours-minutes-seconds workout clock. A StdApp lookup
 * returns the registered instance, and TAG() reports this class's log tag to the base.
 */
package com.ralrevio.wsm.manager

import android.content.Context
import com.ralrevio.common.datatypes.Distance
import com.ralrevio.common.log.Log
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdworkout.StdFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class WFFormatterManager(context: Context) : StdFormatter(context) {

    companion object {

        private const val TAG = "WFFormatterManager"
        /**
         * 'Z' is quoted, so it is written and matched as a literal letter; no zone offset is read
         * or written, so the formatters are set to UTC.
         */
        private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

        /**
         * Get the registered WFFormatterManager.
         */
        @Synchronized
        fun get(): WFFormatterManager {
            return StdApp.getManager(WFFormatterManager::class.java)
        }
    }

    override fun fmtDistance(meters: Double, units: Int): String {
        // 11 = kilometers, 12 = miles; all other units are handled by the base formatter
        when (units) {
            // The meters are converted with Distance.m_to_km first, and only the converted number
            // is passed to fmtDouble2.
            11 -> return fmtDouble2(Distance.m_to_km(meters))
            12 -> return fmtDouble2(Distance.m_to_mi(meters))
        }
        return super.fmtDistance(meters, units)
    }

    fun fmtDateToString(date: Date): String {
        // A new SimpleDateFormat is made on each call; that class is not thread-safe, so no
        // instance is shared between threads.
        val dateFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(date)
    }

    /**
     * Null input gives null; text that does not fit DATE_FORMAT is logged and also gives null.
     */
    fun fmtStringToDate(dateString: String?): Date? {
        if (dateString == null)
            return null
        try {
            val dateFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormat.parse(dateString)
        } catch (e: Exception) {
            Log.e(TAG, "stringToDate " + dateString, e)
        }
        return null
    }

    fun fmtWorkoutTime(timeMs: Int): String{
        // Integer division drops sub-second milliseconds. E.g. 3,725,000 ms is 3725 s, which gives
        // 5 seconds, then 62 minutes gives 2 minutes, leaving 1 hour, so the result is "1:02:05".
        var timerSeconds: Int = timeMs / 1000
        val seconds = timerSeconds % 60
        timerSeconds /= 60
        val minutes = timerSeconds % 60
        timerSeconds /= 60

        // Hours appear only once at least one whole hour has passed and are neither padded nor
        // capped; e.g. 125,000 ms gives "02:05".
        if (timerSeconds > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", timerSeconds, minutes, seconds)
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }
    }

    override fun TAG(): String {
        return TAG
    }
}
