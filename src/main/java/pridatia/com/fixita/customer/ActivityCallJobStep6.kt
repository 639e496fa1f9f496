/*
 * Shows a pulsing waiting screen while a job request is pending, and either moves on to
 * ActivityCallJobStep7 once the job is accepted or cancels the job through the jobs service. The
 * activity registers itself with an AutoUpdateObserver. Each update call re-reads the current job
 * from SavedInstance.map, and an accepted status stops observation before the next screen opens. A
 * RESULT_MAIN from the successful cancel, or one passed back from Step7, finishes this screen with
 * the same result so the caller can unwind too.
 */
package pridatia.com.fixita.customer

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest
import java.util.Observable
import java.util.Observer
import pl.bclogic.pulsator4droid.library.PulsatorLayout
import retrofit2.Call
import pridatia.com.fixita.helper.AutoUpdateObserver
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_CurrentJob
import pridatia.com.fixita.models.receive.M_Result
import pridatia.com.fixita.models.request.M_RequestCancelJob

class ActivityCallJobStep6 : FixitCustomerActivity(), View.OnClickListener, Observer {

    /**
     * Built in onCreate and torn down (observers deleted, auto-update unregistered) on accept, on
     * a successful cancel and again in onDestroy, so the teardown can run twice for one instance.
     */
    private var autoUpdateObserver: AutoUpdateObserver? = null
    /**
     * Refreshed from SavedInstance.map on every update and null until the first one arrives, so
     * until then the cancel button does nothing.
     */
    private var mCurrentJob: M_CurrentJob? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_job_step6)

        autoUpdateObserver = AutoUpdateObserver(this)
        autoUpdateObserver!!.addObserver(this)

        findViewById<PulsatorLayout>(R.id.pulsator).start()
        findViewById<Button>(R.id.btnCancelJob).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v == findViewById<Button>(R.id.btnCancelJob))
            if (mCurrentJob != null) {
                onCallServiceCancelJob()
            }
    }

    override fun update(o: Observable?, arg: Any?) {
        val map = SavedInstance.map
        mCurrentJob = map[SavedInstance.KEY_CURRENT_JOB] as M_CurrentJob?

        if (mCurrentJob != null) {
            val status = mCurrentJob!!.jobstatus.toUpperCase()
            // Any other status leaves observation running, so the screen keeps waiting for the
            // next update.
            if (status == Constant.ACCEPT) {
                // Observation stops before Step7 is launched so that later updates cannot open it
                // a second time.
                autoUpdateObserver!!.deleteObservers()
                autoUpdateObserver!!.unregisterAutoUpdate()

                startActivityForResult(Intent(this, ActivityCallJobStep7::class.java), Constant.REQUEST_CODE_DEFAULT)
            }
        }
    }

    private fun onCallServiceCancelJob() {
        val mConnect = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_JOBS, CallService::class.java)

        val service = mConnect.service()!!
        val mRequest = M_RequestCancelJob(
                custid = GlobalVar.custId,
                jobid = mCurrentJob!!.jobid)
        mConnect.callService(service.reqCancelJob(mRequest), object : CallBack<M_Result> {
            override fun onSuccess(call: Call<M_Result>, response: M_Result) {
                // Only result_code "000" takes this branch; any other code keeps the screen and
                // observation alive and shows result_desc as a toast.
                if (response.result_code == "000") {
                    autoUpdateObserver!!.deleteObservers()
                    autoUpdateObserver!!.unregisterAutoUpdate()
                    // RESULT_MAIN is the value that onActivityResult in these screens forwards, so
                    // the caller can finish as well.
                    setResult(Constant.RESULT_MAIN)
                    finish()
                } else {
                    Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(call: Call<M_Result>, t: Throwable) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constant.REQUEST_CODE_DEFAULT -> when (resultCode) {
                // A RESULT_MAIN from Step7 is passed on unchanged so each screen in the chain
                // closes; any other result leaves this screen waiting.
                Constant.RESULT_MAIN -> {
                    setResult(Constant.RESULT_MAIN)
                    finish()
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back presses are consumed and do nothing, so the back key cannot leave the waiting
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (autoUpdateObserver != null) {
            autoUpdateObserver!!.deleteObservers()
            autoUpdateObserver!!.unregisterAutoUpdate()
        }
    }
}
