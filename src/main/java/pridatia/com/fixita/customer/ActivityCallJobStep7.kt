/*
 * Shows the technician who accepted the job and, five seconds after opening, moves on to
 * ActivityCallJobStep8. The job is read once from SavedInstance.map to fill the name, agent code
 * and one star per rating point. The agent photo is fetched from the agent service and set only if
 * that call succeeds. The timer and the image request run independently. A RESULT_MAIN coming back
 * is forwarded so every screen closes.
 */
package pridatia.com.fixita.customer

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.pridatia.helper.General
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.SavedInstance
import com.pridatia.helper.URLRequest
import de.hdodenhof.circleimageview.CircleImageView
import retrofit2.Call
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.models.receive.M_AgentImage
import pridatia.com.fixita.models.receive.M_CurrentJob

class ActivityCallJobStep7 : FixitCustomerActivity() {

    private var mCurrentJob: M_CurrentJob? = null
    private var aHandler: Handler? = null
    /**
     * Milliseconds before timeOut runs: 5000 gives a five-second wait.
     */
    private var delay = 5000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_job_step7)

        val map = SavedInstance.map
        // Read only once; unlike Step6, this screen does not follow later changes to the job.
        mCurrentJob = map[SavedInstance.KEY_CURRENT_JOB] as M_CurrentJob?

        aHandler = Handler()
        // The timer starts before the image request, so a slow or failed request never holds back
        // the move to Step8.
        aHandler!!.postDelayed(timeOut, delay.toLong())

        onCallService(mCurrentJob!!.agentcode, findViewById<CircleImageView>(R.id.imgProfile))
        findViewById<TextView>(R.id.tvNameTechnicians).text = mCurrentJob!!.agentname
        findViewById<TextView>(R.id.tvCusNo).text = "เลขที่สมาชิก " + mCurrentJob!!.agentcode

        // Both MATCH_PARENT values are replaced by the _10sdp dimension, so each star is a fixed
        // square.
        val param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        param.height = resources.getDimension(R.dimen._10sdp).toInt()
        param.width = resources.getDimension(R.dimen._10sdp).toInt()
        // One star per rating point: an agentrating of 4 adds four star images, while 0 or below
        // adds none.
        for (i in 0 until mCurrentJob!!.agentrating) {
            val img = ImageView(this)
            Glide.with(this)
                    .load(R.drawable.icon_star)
                    .into(img)
            findViewById<LinearLayout>(R.id.layoutRating).addView(img, param)
        }

    }

    /**
     * Runs once on the main thread after delay and passes Constant.REQUEST_CODE_DEFAULT, the
     * request code that onActivityResult matches.
     */
    private val timeOut = object : Runnable {
        override fun run() {
            aHandler!!.removeCallbacks(this)
            nextActivity(Intent(applicationContext, ActivityCallJobStep8::class.java), Constant.REQUEST_CODE_DEFAULT)
        }
    }

    private fun onCallService(agentcode: String, imgProfileImage: ImageView) {

        val connect = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_AGENT, CallService::class.java)
        connect.setDialog(false)
        val service = connect.service()!!

        connect.callService(service.reqAgentImage(agentcode), object : CallBack<M_AgentImage> {
            override fun onSuccess(call: Call<M_AgentImage>, response: M_AgentImage) {
                // agentimage arrives as Base64 text and is decoded into a bitmap; malformed Base64
                // gives null.
                val bitmap = General.decodeBase64(response.agentimage)
                // Reached only on success; when the request fails, the view keeps whatever image
                // the layout gave it.
                imgProfileImage.setImageBitmap(bitmap)
            }

            override fun onError(call: Call<M_AgentImage>, t: Throwable) {

            }
        })
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constant.REQUEST_CODE_DEFAULT -> when (resultCode) {
                Constant.RESULT_MAIN -> {
                    // RESULT_MAIN from Step8 is forwarded unchanged; other results leave this
                    // screen open.
                    setResult(Constant.RESULT_MAIN)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a timer that is still pending, so Step8 does not open after this screen is gone.
        aHandler!!.removeCallbacks(timeOut)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back presses are swallowed, so the screen can only be left through the timer or a
        // forwarded result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
