/*
 * Converts date and time strings between fixed text layouts, and produces today's date, Unix
 * timestamps in seconds and ages. Most converters parse the input with one shared formatter and
 * print it with another. On a ParseException they log the stack trace and return the input
 * unchanged, so a caller gets either the new layout or its own text back. All formatters use the
 * default locale and time zone, which set month names and the instant behind a timestamp.
 */
package pridatia.com.fixita.helper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtil {
        private val dateFormat = SimpleDateFormat("yyyyMMdd")
        private val dateTimeddMMyyyyFormat = SimpleDateFormat("dd/MM/yyyy")
        private val dateTimeyyyyMMddFormat = SimpleDateFormat("yyyy-MM-dd")
        /**
         * MMMM and MMM print full and short month names in the default locale, e.g. March and Mar
         * in English.
         */
        private val monthTextFormat = SimpleDateFormat("MMMM")
        private val monthFormat = SimpleDateFormat("MM")
        private val lmgTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        private val dateTimeFormatNew = SimpleDateFormat("dd/MM/yyy HH:mm")
        private val customerDateformatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        private val customerDateformatterNew = SimpleDateFormat("yy/MM/dd HH:mm:ss")
        private val dateTimeddMMYYYYFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        private val dateTimeDayFormat = SimpleDateFormat("dd")
        private val dateTimeTextMonthFormat = SimpleDateFormat("MMM")
        private val dateTimeTextYearFormat = SimpleDateFormat("yyyy")


    /**
     * Today's date as yyyyMMdd, e.g. 20210305.
     */
    fun getDateTimeFormat():String = dateFormat.format(Date())

    fun getTimeStamp(): String {
        // Integer division drops the milliseconds, so 1614950400999 ms gives "1614950400".
        return (System.currentTimeMillis() / 1000).toString()
    }

    fun getDay(dateTime:String):String{
        var result:String = dateTime
        try {
            // The pattern needs a time as well: "05/03/2021 14:30:00" gives "05", but a bare
            // "05/03/2021" fails and comes back unchanged. getTextMonth and getYear read the same
            // layout.
            result = dateTimeDayFormat.format(dateTimeddMMYYYYFormat.parse(dateTime))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    fun getTextMonth(dateTime:String):String{
        var result:String = dateTime
        try {
            result = dateTimeTextMonthFormat.format(dateTimeddMMYYYYFormat.parse(dateTime))
        }catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    fun getYear(dateTime:String):String{
        var result:String = dateTime
        try {
            result = dateTimeTextYearFormat.format(dateTimeddMMYYYYFormat.parse(dateTime))
        }catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    fun getDayByEgg(dateTime:String):String{
        var result:String = dateTime
        try {
            // The ByEgg methods read yyyy-MM-dd instead: "2021-03-05" gives "05", "Mar" or "2021".
            result = dateTimeDayFormat.format(dateTimeyyyyMMddFormat.parse(dateTime))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    fun getTextMonthByEgg(dateTime:String):String{
        var result:String = dateTime
        try {
            result = dateTimeTextMonthFormat.format(dateTimeyyyyMMddFormat.parse(dateTime))
        }catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    fun getYearByEgg(dateTime:String):String{
        var result:String = dateTime
        try {
            result = dateTimeTextYearFormat.format(dateTimeyyyyMMddFormat.parse(dateTime))
        }catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    fun customerDateFormat(lmgDateFormat:String):String{
        var result:String = lmgDateFormat
        try {
            // "2021-03-05 14:30:00" becomes "21/03/05 14:30:00".
            result = customerDateformatterNew.format(customerDateformatter.parse(lmgDateFormat))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    fun changeDateFormat( lmgDateFormat:String):String{
        var result:String = lmgDateFormat
        try {
            // "05/03/2021 14:30" becomes "2021-03-05 14:30".
            result = lmgTimeFormat.format(dateTimeFormatNew.parse(lmgDateFormat))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    fun changeDateExpireFormat( lmgDateFormat:String):String{
        var result:String = lmgDateFormat
        try {
            // Seconds are read but not printed: "05/03/2021 14:30:45" becomes "2021-03-05 14:30".
            result = lmgTimeFormat.format(dateTimeddMMYYYYFormat.parse(lmgDateFormat))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    fun ddMMyyyyDateToyyyyMMdFormat(date:String):String{
        var result:String = date
        try {
            // "05/03/2021" becomes "2021-03-05".
            result =dateTimeyyyyMMddFormat.format(dateTimeddMMyyyyFormat.parse(date))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    fun monthTextToMonthFormat(month:String):String{
        var result:String = month
        try {
            // Goes from a month number to its full name: "03" gives "March" in an English locale.
            result = monthTextFormat.format(monthFormat.parse(month))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }
    fun yyyyMMddDateToddMMyyyyFormat(date:String):String{
        var result :String = date
        try {
            // "20210305" becomes "05/03/2021".
            result = dateTimeddMMyyyyFormat.format(dateFormat.parse(date))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    fun getTimeStampFormDateTime(dateTime:String):String{
        var timeStamp = ""
        try {
            // The text is read in the default time zone, so the seconds depend on the device's
            // zone. Unlike the converters above, a failed parse returns an empty string rather
            // than the input.
            val dateTimeteFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date: Date = dateTimeteFormat.parse(dateTime)
            timeStamp = (date.time /1000).toString()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return timeStamp
    }

    // year is given in the Buddhist calendar (543 years ahead of the Gregorian one)
    fun getAge(year: Int, month: Int, day: Int): String {
        var age = 0
        val born: Calendar = Calendar.getInstance()
        val now: Calendar = Calendar.getInstance()
        // Calendar months are zero-based, so January is 0: year 2540, month 5, day 10 sets 10 June
        // 1997.
        born.set((year - 543), month, day)
        // If today is 5 March 2021 this gives 24, and the check below lowers it to 23 because
        // March (2) comes before June (5).
        age = now[Calendar.YEAR] - born[Calendar.YEAR]
        // Birthday not yet reached this year, judged by month and day, so one year is taken off.
        if (now[Calendar.MONTH] < born[Calendar.MONTH] ||
            (now[Calendar.MONTH] == born[Calendar.MONTH] && now[Calendar.DAY_OF_MONTH] < born[Calendar.DAY_OF_MONTH])) {
            age--
        }
        return age.toString()
    }
}
