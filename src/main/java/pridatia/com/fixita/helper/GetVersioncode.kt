/*
 * Checks in the background whether the app's store page lists a newer version than the installed
 * one, and reports the result to a VersionListener. doInBackground fetches the page with Jsoup off
 * the main thread and returns the listed version text, or null on any failure. onPostExecute then
 * receives that value on the main thread and compares it part by part with the installed
 * versionName.
 */
package pridatia.com.fixita.helper

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import com.pridatia.connection.NetworkConnect
import org.jsoup.Jsoup

class GetVersioncode(private val context: Context,private val listener: VersionListener) : AsyncTask<Void, String, String>() {
    private val TAG = this.javaClass.simpleName
    override fun doInBackground(vararg voids: Void): String? {
        Log.d(TAG, "====================== Get Version ================")
        var newVersion: String? = null
        try {
            val url = NetworkConnect.apiUrl("https://play.google.com/store/apps/details?id=${context.packageName}&hl=it")
            Log.d(TAG,"======== $url")
            // Waits up to 30 seconds and sends a desktop browser user agent and referrer with the
            // request.
            val document = Jsoup.connect(url)
                .timeout(30000)
                .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                .referrer("http://www.google.com")
                .get()
            // If no div has itemprop=softwareVersion, first() yields null, this line throws, and
            // the catch returns null.
            newVersion = document.select("div[itemprop=softwareVersion]").first().ownText()
        } catch (e: Exception) {
            Log.e(TAG,e.message,e)
            return newVersion
        }
        return newVersion
    }

    override fun onPostExecute(onlineVersion: String?) {
        super.onPostExecute(onlineVersion)
        val `package` = context.packageName
        try {
            @Suppress("DEPRECATION") val currentVersion = context.packageManager.getPackageInfo(`package`, 0).versionName
            if (onlineVersion != null && onlineVersion.isNotEmpty()) {
                // Trailing empty pieces are dropped, so "1.2." gives 1 and 2. A two-part version
                // then gets a 0 patch, so "1.5" compares as 1.5.0.
                var currentVersionArray = currentVersion
                    .split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                var onlineVersionArray = onlineVersion
                    .split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (currentVersionArray.size == 2) {
                    currentVersionArray = arrayOf(currentVersionArray[0], currentVersionArray[1], "0")
                }
                if (onlineVersionArray.size == 2) {
                    onlineVersionArray = arrayOf(onlineVersionArray[0], onlineVersionArray[1], "0")
                }
                // A one-part version, or a part such as "2-beta", throws here and ends with a
                // false result. Parts past the third are ignored.
                val currentVersionMajor = currentVersionArray[0].toInt()
                val currentVersionMinor = currentVersionArray[1].toInt()
                val currentVersionPatch = currentVersionArray[2].toInt()
                val onlineVersionMajor = onlineVersionArray[0].toInt()
                val onlineVersionMinor = onlineVersionArray[1].toInt()
                val onlineVersionPatch = onlineVersionArray[2].toInt()
                // a lower part only counts when all higher parts are equal
                if (currentVersionMajor < onlineVersionMajor) {
                    // For example, installed 1.4.2 against online 1.5: the majors match and 4 < 5,
                    // so true goes out with "1.5".
                    listener.gotVersion(true, onlineVersion)
                    return
                } else if (currentVersionMajor == onlineVersionMajor && currentVersionMinor < onlineVersionMinor) {
                    listener.gotVersion(true, onlineVersion)
                    return
                } else if (currentVersionMajor == onlineVersionMajor && currentVersionMinor == onlineVersionMinor && currentVersionPatch < onlineVersionPatch) {
                    listener.gotVersion(true, onlineVersion)
                    return
                }
            }
            Log.d("update", "Current version " + currentVersion + "playstore version " + onlineVersion)
        } catch (e: Exception) {
            Log.e(TAG,e.message,e)
        }


        // Reached for equal or older versions, a null or empty page result, or a caught exception.
        listener.gotVersion(false, "")
    }

    interface VersionListener {
        fun gotVersion(shouldUpdate: Boolean, version: String)
    }
}
