/*
 * Polls the current-job service on a repeating Handler loop and reports each run to
 * java.util.Observable observers. The constructor starts the loop after 100 ms. Each run issues
 * the request, marks the object changed, notifies observers and then schedules itself again. A
 * successful response is kept in SavedInstance under KEY_CURRENT_JOB, and unregisterAutoUpdate
 * stops further runs.
 */
package pridatia.com.fixita.helper

import android.app.Activity
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.widget.Toast

import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest

import java.util.Observable

import retrofit2.Call

import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_CurrentJob

class AutoUpdateObserver(private val activity: Activity) : Observable() {

    /**
     * Interval in milliseconds, 5 * 1000 = 5000. It is read on each run, so a change applies from
     * the next scheduling.
     */
    internal var TIME_DELAY = 5 * 1000

    private var aHandler: Handler? = null

    private val autoUpdate: Runnable = object : Runnable {
        override fun run() {
            var delay = TIME_DELAY
            try {

                Log.i("AutoUpdateObserver", "autoUpdate is Fired !")
                onCallService()
                // notifyObservers does nothing unless setChanged was called first, so this pair
                // must stay together.
                setChanged()
                notifyObservers()
                System.gc()

            } catch (e: Exception) {
                e.printStackTrace()
                // retry sooner after a failure
                delay = 1000
            } finally {
                // Rescheduling in finally keeps the loop alive after an exception. The loop only
                // ends through unregisterAutoUpdate.
                aHandler!!.postDelayed(this, delay.toLong())
            }
        }
    }

    init {

        // Lifts the StrictMode thread checks for the calling thread, including the check against
        // network access.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())

        // Handler() binds to the Looper of the constructing thread, so the object must be built on
        // a thread that has one, and every run happens on that thread.
        aHandler = Handler()
        aHandler!!.postDelayed(autoUpdate, 100)
    }

    fun unregisterAutoUpdate() {
        aHandler!!.removeCallbacks(autoUpdate)
    }

    private fun onCallService() {
        val connect: NetworkConnect<CallService> = NetworkConnect(
            activity,
            URLRequest.ENDPOINT_PRODUCTION_JOBS,
            CallService::class.java
        )
        connect.setDialog(false)
        connect.callService(connect.service()!!.reqCurrentJob(GlobalVar.custId), object :
            CallBack<M_CurrentJob> {
            override fun onSuccess(call: Call<M_CurrentJob>, response: M_CurrentJob) {
                // Any other result_code shows result_desc in a toast and keeps the previously
                // stored job.
                if (response.result_code == "000") {

                    SavedInstance.map.put(SavedInstance.KEY_CURRENT_JOB, response)

                } else {
                    Toast.makeText(activity, response.result_desc, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(call: Call<M_CurrentJob>, t: Throwable) {

            }
        })

    }

}
