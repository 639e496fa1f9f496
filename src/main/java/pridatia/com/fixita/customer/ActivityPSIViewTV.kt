/*
 * Plays the live video stream of one TV channel full screen, with a toolbar, a rotate button and
 * an optional ad banner. The channel arrives as a serialized extra; each onResume builds a fresh
 * MediaPlayer and then requests the channel's detail, whose URL is handed to the player. The
 * player prepares asynchronously and starts itself in onPrepared, while the SurfaceHolder callback
 * attaches its display and the size callbacks fit the surface to the video. Touches on the video
 * toggle the toolbar through a small message Handler that hides it after a short delay, and
 * landscape rotation hides it on a timer as well.
 */
package pridatia.com.fixita.customer

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide
import com.pridatia.connection.NetworkConnect
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.GlobalVar
import com.pridatia.helper.URLRequest

import java.io.IOException
import java.lang.ref.WeakReference

import retrofit2.Call

import pridatia.com.fixita.customview.ResizeSurfaceView
import pridatia.com.fixita.customview.ViewAnimator
import pridatia.com.fixita.listener.CallBack
import pridatia.com.fixita.listener.MediaPlayerControlListener
import pridatia.com.fixita.models.receive.M_Ads
import pridatia.com.fixita.models.receive.M_Channel
import pridatia.com.fixita.models.receive.M_ChannelDetail
import pridatia.com.fixita.models.receive.P_ChannelDetail
import pridatia.com.fixita.models.request.M_RequestChannelDetail
import pridatia.com.fixita.models.request.M_RequestSetTVBannerClick

class ActivityPSIViewTV : FixitCustomerActivity(), MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayerControlListener, View.OnClickListener {

    /**
     * Only read by the content click listener; while false, that click does nothing.
     */
    var orientation = false

    /**
     * Read from the "channels" extra in onCreate, so it must be set before initToolbar and before
     * any service request uses its id or name.
     */
    private lateinit var channels: M_Channel
    lateinit var toolbar:Toolbar
    lateinit var img_expend:ImageView

    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0
    /**
     * Replaced with a new instance on every onResume, so callbacks and setContentVideo always act
     * on the most recent player.
     */
    private lateinit var mMediaPlayer: MediaPlayer
    private var videoHolder: SurfaceHolder? = null

    lateinit var m3uUrl:String

    /**
     * Starts true because the toolbar is visible on launch, and toggleControllerView chooses
     * between show and hide based on it.
     */
    var isShowing=true

    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_psi_view_tv)

        // The cast throws if the extra is missing or of another type, so callers must put an
        // M_Channel under this key.
        channels = intent.getSerializableExtra("channels") as M_Channel

        initToolbar()

        val videoSurface = findViewById<ResizeSurfaceView>(R.id.mVideoSurface)
        videoHolder = videoSurface.holder
        // Registering here makes surfaceCreated attach the player's display once the surface
        // exists.
        videoHolder!!.addCallback(this)

        // Returns false so the touch is not consumed and other listeners still receive it.
        findViewById<RelativeLayout>(R.id.mTouch).setOnTouchListener { v, event -> toggleControllerView(); false }

        findViewById<Button>(R.id.btClose).setOnClickListener(this)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun initToolbar() {
        toolbar = findViewById<Toolbar>(R.id.toolbarPlayer)
        img_expend=findViewById(R.id.img_expend)
        val mTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        // Full-screen mode hides the status bar so the video and toolbar use the whole window.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { previousActivity() }
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        mTitle.text = channels.channel_name

        img_expend.setOnClickListener {
            // Forcing sensor landscape triggers onConfigurationChanged, which then hides the
            // toolbar and this button after a delay.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

        findViewById<RelativeLayout>(R.id.mContent).setOnClickListener {
            if(orientation){
                Handler(Looper.getMainLooper()).postDelayed({
                    toolbar.visibility=View.GONE
                    img_expend.visibility=View.GONE
                },3000)
            }
        }
    }

    /**
     * Reuses the current player: stop and reset return it to the idle state, which setDataSource
     * requires before a new URL can be set.
     */
    private fun setContentVideo(mChannelDetail: M_ChannelDetail) {
       Log.e("channels_url",mChannelDetail.channel_url)

        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop()
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(applicationContext, Uri.parse(mChannelDetail.channel_url))
                // Preparation runs in the background, and playback only begins when onPrepared
                // fires.
                mMediaPlayer.prepareAsync()
                mMediaPlayer.setOnPreparedListener(this)
                mMediaPlayer.setOnVideoSizeChangedListener(this)
                mMediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                    override fun onCompletion(player:MediaPlayer) {
                    }
                })
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Reached once prepareAsync finishes, which is the point where the stream can start and the
     * loading spinner is no longer needed.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        mMediaPlayer.start()
    }

    /**
     * Reads the size from the player rather than the w and h arguments, and skips a 0 by 0 report,
     * which carries no usable size.
     */
    override fun onVideoSizeChanged(mp: MediaPlayer?, w: Int, h: Int) {
        mVideoHeight = mp!!.videoHeight
        mVideoWidth = mp.videoWidth
        if (mVideoHeight > 0 && mVideoWidth > 0) {
            val videoSurface = findViewById<ResizeSurfaceView>(R.id.mVideoSurface)
            // Fits the surface into the current size of the content layout, using the video's own
            // width and height.
            videoSurface.adjustSize(findViewById<LinearLayout>(R.id.mContentView).width, findViewById<LinearLayout>(R.id.mContentView).height, mMediaPlayer.videoWidth, mMediaPlayer.videoHeight)
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Resizing only makes sense after a real video size has been seen; before that both fields
        // are still 0.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            val videoSurface = findViewById<ResizeSurfaceView>(R.id.mVideoSurface)
            videoSurface.adjustSize(getDeviceWidth(this), getDeviceHeight(this), findViewById<ResizeSurfaceView>(R.id.mVideoSurface).width, findViewById<ResizeSurfaceView>(R.id.mVideoSurface).height)
        }

        Log.e("hhhhhhhh",newConfig.orientation.toString())
        // Portrait brings the controls back at once, while landscape hides them after two seconds
        // so they are briefly visible after rotating.
        if(newConfig.orientation== Configuration.ORIENTATION_PORTRAIT){
            toolbar.visibility=View.VISIBLE
            img_expend.visibility=View.VISIBLE
        }else if(newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE){
            Handler(Looper.getMainLooper()).postDelayed({
                toolbar.visibility=View.GONE
                img_expend.visibility=View.GONE
            },2000)
        }
    }


    /**
     * Uses the default display's metrics, so the pixel width follows the current orientation.
     */
    fun getDeviceWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    /**
     * Like getDeviceWidth but returns the height in pixels for the current orientation.
     */
    fun getDeviceHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    private fun resetPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset()
            mMediaPlayer.release()
            videoHolder!!.removeCallback(this@ActivityPSIViewTV)
        }
    }

    override fun onPause() {
        super.onPause()
        if (mMediaPlayer != null) {
            mMediaPlayer.pause()
        }
    }

    /**
     * Loads the ad image with Glide, and a tap both records the click on the server and opens the
     * ad URL.
     */
    private fun setAds(mAds: M_Ads) {
        Glide.with(this)
                .load(mAds.image)

                .into(findViewById<ImageView>(R.id.ivAds))
        findViewById<ImageView>(R.id.ivAds).setOnClickListener {

            onCallServiceClickAds(mAds)

            val url = mAds.url
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            // The request code lets onActivityResult resume playback when the user comes back from
            // the opened link.
            startActivityForResult(i, Constant.REQUEST_CODE_DEFAULT)
        }
    }

    @SuppressLint("InflateParams")
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun onCallService() {
        // Builds a client for the production care endpoint and sends a GetChannelDetail request
        // for this channel and the current customer.
        val mConnect: NetworkConnect<CallService> = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_CARE2, CallService::class.java)
        mConnect.callService(mConnect.service()!!.reqChannelDetail(Constant.HEADER_USERNAME, Constant.HEADER_PASSWORD, Constant.HEADER_SECRETKEY, "GetChannelDetail", M_RequestChannelDetail(channels.channel_id, GlobalVar.custId)), object : CallBack<P_ChannelDetail> {
            override fun onSuccess(call: Call<P_ChannelDetail>, response: P_ChannelDetail) {
                // Only a result_code of "000" is treated as success; any other code shows
                // result_desc as a toast.
                if (response.result_code == "000") {
                    setContentVideo(response.channel)

                    m3uUrl=response.channel.channel_url

                    // Only the first ad in the list is shown, and the banner is left unset when
                    // the list is empty.
                    if (response.ads.size > 0) {
                        setAds(response.ads[0])
                    }

                } else {
                    Toast.makeText(applicationContext, response.result_desc, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(call: Call<P_ChannelDetail>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }


    /**
     * Reports an ad click through the SetTVBannerClick request; the response is not used, and
     * errors are only printed.
     */
    private fun onCallServiceClickAds(mAds: M_Ads) {
        val mConnect = NetworkConnect(this, URLRequest.ENDPOINT_PRODUCTION_CARE2, CallService::class.java)
        mConnect.callService(mConnect.service()!!.reqTVBannerClick(Constant.HEADER_USERNAME, Constant.HEADER_PASSWORD, Constant.HEADER_SECRETKEY, "SetTVBannerClick",M_RequestSetTVBannerClick(mAds.banner_id,GlobalVar.custId)) as Call<Any?>, object : CallBack<Any?> {
            override fun onSuccess(call: Call<Any?>, response: Any?) {
            }

            override fun onError(call: Call<Any?>, t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    override fun getDuration(): Int {
        TODO("not implemented")
    }

    override fun getCurrentPosition(): Int {
        TODO("not implemented")
    }

    override fun isPlaying(): Boolean {
        TODO("not implemented")
    }

    override fun isComplete(): Boolean {
        TODO("not implemented")
    }

    override fun getBufferPercentage(): Int {
        TODO("not implemented")
    }

    override fun isFullScreen(): Boolean {
        TODO("not implemented")
    }

    override fun start() {
        TODO("not implemented")
    }

    override fun pause() {
        TODO("not implemented")
    }

    override fun seekTo(position: Int) {
        TODO("not implemented")
    }

    override fun toggleFullScreen() {
        TODO("not implemented")
    }

    override fun exit() {
        TODO("not implemented")
    }

    @SuppressLint("ShowToast")
    override fun onResume() {
        super.onResume()
        // Releases any player left from an earlier resume so that two players never hold the media
        // resources at once.
        if (::mMediaPlayer.isInitialized) mMediaPlayer.release()
        mMediaPlayer = MediaPlayer()
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mMediaPlayer.setScreenOnWhilePlaying(true)
        // The service call comes last because its success path feeds the URL into the player
        // created just above.
        onCallService()
    }

    /**
     * The close button hides both the ad image and itself; they stay hidden until the activity is
     * recreated.
     */
    override fun onClick(v: View) {
        if (v == findViewById<Button>(R.id.btClose)) {
            findViewById<ImageView>(R.id.ivAds).visibility = View.GONE
            findViewById<Button>(R.id.btClose).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only returns from the ad link are handled, and they restart playback.
        when (requestCode) {
            Constant.REQUEST_CODE_DEFAULT -> {
                if (mMediaPlayer != null) {
                    mMediaPlayer.start()
                }
            }
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            // Attaching the display can throw if the player is not ready, so any exception is only
            // printed.
            mMediaPlayer.setDisplay(holder)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {

    }

    override fun onCompletion(mp: MediaPlayer?) {

    }

    // Shows the toolbar when hidden, otherwise schedules it to be hidden shortly
    private fun toggleControllerView() {
        // A message is built only when the toolbar is visible and needs hiding.
        val msg: Message
        if (!isShowing) {
            show()
        } else {
            // Earlier pending hide messages are removed first, so quick repeated touches leave
            // only one hide, 100 ms after the last touch.
            msg = mHandler.obtainMessage(HANDLER_ANIMATE_OUT)
            mHandler.removeMessages(HANDLER_ANIMATE_OUT)
            mHandler.sendMessageDelayed(msg, 100)
        }
    }

    /**
     * Waits for the toolbar to be measured before making it visible and setting isShowing.
     */
    internal fun show() {
        try {
            ViewAnimator.putOn(toolbar).waitForSize(object : ViewAnimator.Listeners.Size {
                override fun onSize(viewAnimator: ViewAnimator) {
                    toolbar.visibility = View.VISIBLE
                    isShowing = true
                }
            })
            // The handler acts only on HANDLER_ANIMATE_OUT, so this message leads to no action
            // there.
            mHandler.sendEmptyMessage(HANDLER_UPDATE_PROGRESS)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Waits for the toolbar to be measured before hiding it and clearing isShowing, which lets the
     * next touch call show instead.
     */
    private fun hide() {
        try {

            ViewAnimator.putOn(toolbar).waitForSize(object : ViewAnimator.Listeners.Size {
                override fun onSize(viewAnimator: ViewAnimator) {
                    toolbar.visibility = View.GONE
                    isShowing = false
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Holds the activity weakly, so delayed messages do not keep a finished activity alive; if it
     * has already been collected, the message is dropped.
     */
    private class ControllerViewHandler(view: ActivityPSIViewTV) : Handler() {
        private val mView: WeakReference<ActivityPSIViewTV>

        init {
            mView = WeakReference(view)
        }

        override fun handleMessage(msg: Message) {
            val view = mView.get()

            if (view != null) {
                when (msg.what) {
                    HANDLER_ANIMATE_OUT -> {
                        view.hide()
                    }
                }
            }
        }
    }

    /**
     * Created during property initialization with this activity, so it is ready before any touch
     * can post messages.
     */
    private val mHandler: ControllerViewHandler = ControllerViewHandler(this)

    companion object {
        private const val ANIMATE_TIME :Long = 500
        private const val PROGRESS_SEEK :Long = 500
        // HANDLER_ANIMATE_OUT and HANDLER_UPDATE_PROGRESS are the what codes sent to mHandler;
        // only the first is dispatched to hide.
        private const val HANDLER_ANIMATE_OUT = 1
        private const val HANDLER_UPDATE_PROGRESS = 2
    }

}
