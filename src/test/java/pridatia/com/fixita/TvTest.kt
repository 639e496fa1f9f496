/*
 * Tests the TV screens: the channel list with its all and recent pages, watching a channel with
 * its stream and ad, the interstitial day count, and releasing the player when the screen comes
 * back. care2 builds the CallService for ENDPOINT_PRODUCTION_CARE2, which is used with Constant's
 * header credentials to seed a watched channel or fetch the channel list. Media info for a stream
 * url is registered with ShadowMediaPlayer before the watch screen starts, so playback of that url
 * can be simulated.
 */
package pridatia.com.fixita

import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pridatia.helper.CallService
import com.pridatia.helper.Constant
import com.pridatia.helper.URLRequest
import java.text.SimpleDateFormat
import java.util.Date
import javax.net.ssl.HttpsURLConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import pridatia.com.fixita.adapter.PSITVPageAdapter
import pridatia.com.fixita.customer.ActivityPSITV
import pridatia.com.fixita.customer.ActivityPSIViewTV
import pridatia.com.fixita.customer.R
import pridatia.com.fixita.models.receive.M_Channel
import pridatia.com.fixita.models.request.M_RequestChannelDetail
import pridatia.com.fixita.models.request.M_RequestChannelList

class TvTest : AppTest() {

    private fun care2(): CallService = service(URLRequest.ENDPOINT_PRODUCTION_CARE2)

    /**
     * Rows are the RecyclerView's attached children, so only rows that have been laid out are
     * counted.
     */
    private fun rows(page: View): List<View> =
        page.findViewById<RecyclerView>(R.id.menuView).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    private fun names(page: View) = rows(page).map { it.findViewById<TextView>(R.id.tvChannel).text.toString() }

    @Test
    fun `the TV screen lists all channels and the recently watched one, and a tap opens a channel`() {
        val custid = loggedIn()
        // Fetching channel 2's detail as this customer leaves the recent page with one channel to
        // show.
        care2().reqChannelDetail(Constant.HEADER_USERNAME, Constant.HEADER_PASSWORD, Constant.HEADER_SECRETKEY,
            "GetChannelDetail", M_RequestChannelDetail(2, custid)).execute()

        val tv = Robolectric.buildActivity(ActivityPSITV::class.java).setup().get()
        // paidPages gives the adapter's two page views: all channels, then the recently watched
        // ones.
        val (all, recent) = (tv.findViewById<ViewPager>(R.id.pageTypeMenu).adapter as PSITVPageAdapter).paidPages
        // Both pages load asynchronously, so the wait lasts until there are three channels and at
        // least one recent row.
        waitFor("both channel pages") { rows(all).size == 3 && rows(recent).isNotEmpty() }

        assertEquals(listOf("News 24", "Sport Plus", "Kids Fun"), names(all))
        assertEquals(listOf("Sport Plus"), names(recent))
        rows(all)[0].performClick()
        val watch = nextStarted(tv)
        assertEquals(ActivityPSIViewTV::class.java.name, watch.component!!.className)
        // The tapped channel travels as a Serializable M_Channel, and the first row is channel 1.
        assertEquals(1, (watch.getSerializableExtra("channels") as M_Channel).channel_id)
    }

    @Test
    fun `watching a channel plays its stream, and tapping the ad counts the click and opens the ad page`() {
        val custid = loggedIn()
        val channel = care2().reqChannelList(Constant.HEADER_USERNAME, Constant.HEADER_PASSWORD, Constant.HEADER_SECRETKEY,
            "GetAllChannelList", M_RequestChannelList()).execute().body()!!.channels[0]
        // The media info gives a 60000 ms duration and no preparation delay for the first
        // channel's stream url.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api.url + api.catalogue.channels[0].url), ShadowMediaPlayer.MediaInfo(60000, 0))

        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityPSIViewTV::class.java).putExtra("channels", channel)
        val watch = Robolectric.buildActivity(ActivityPSIViewTV::class.java, intent).setup().get()
        // The loading view is hidden once the stream plays.
        waitFor("the stream to play") { watch.findViewById<View>(R.id.loading).visibility == View.GONE }
        assertEquals("News 24", watch.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // Opening the channel records exactly one view, for this customer and channel 1.
        assertEquals(listOf(custid to 1), api.channelViews.map { it.consumerId to it.channelId })

        click(watch, R.id.ivAds)
        val ad = nextStarted(watch)
        assertEquals(Intent.ACTION_VIEW, ad.action)
        // The ad opens its url with ACTION_VIEW, while the click itself is counted separately
        // against banner 11.
        assertEquals(api.url + api.catalogue.ads[0].url, ad.dataString)
        waitFor("the banner click") { api.bannerClicks.isNotEmpty() }
        assertEquals(listOf(custid to 11), api.bannerClicks.map { it.consumerId to it.bannerId })
    }

    @Test
    fun `the TV interstitial is due again once a day has passed since it was last shown`() {
        // The activity is only built, not set up, because the day count needs no views.
        val tv = Robolectric.buildActivity(ActivityPSITV::class.java).get()
        val twoDaysBack = SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Date(System.currentTimeMillis() - 2 * 86400000L + 1000))
        // A time just under two days back still counts as 2 days.
        assertEquals(2, tv.printDaysBetweenTwoDates(twoDaysBack))
    }

    @Test
    fun `watching a channel leaves the process's certificate checks alone, and coming back to it releases the old player`() {
        loggedIn()
        // The default HTTPS socket factory is saved to prove that starting playback leaves it
        // unchanged.
        val before = HttpsURLConnection.getDefaultSSLSocketFactory()
        val channel = care2().reqChannelList(Constant.HEADER_USERNAME, Constant.HEADER_PASSWORD, Constant.HEADER_SECRETKEY,
            "GetAllChannelList", M_RequestChannelList()).execute().body()!!.channels[0]
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(api.url + api.catalogue.channels[0].url), ShadowMediaPlayer.MediaInfo(60000, 0))
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityPSIViewTV::class.java).putExtra("channels", channel)
        val controller = Robolectric.buildActivity(ActivityPSIViewTV::class.java, intent).setup()
        waitFor("the stream to play") { controller.get().findViewById<View>(R.id.loading).visibility == View.GONE }
        assertSame(before, HttpsURLConnection.getDefaultSSLSocketFactory())

        // mMediaPlayer is private, so it is read by reflection to keep hold of the first player.
        val player = ActivityPSIViewTV::class.java.getDeclaredField("mMediaPlayer").apply { isAccessible = true }
        val first = player.get(controller.get()) as MediaPlayer
        // Pausing and resuming loads the channel again, and the first player must end up released,
        // which the shadow reports as state END.
        controller.pause().resume()
        waitFor("the channel to load again") { requestsAnswered() }
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
    }
}
