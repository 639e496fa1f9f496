/*
 * Resizes a SurfaceView so a video of known dimensions keeps its aspect ratio. adjustSize takes
 * the video size and the space available, and branches on whether the screen is portrait or
 * landscape. It writes the new size into the view's layout params and sets the surface buffer to
 * the video's own size.
 */
package pridatia.com.fixita.customview

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup

class ResizeSurfaceView : SurfaceView {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    /**
     * The view must already have layout params, meaning it sits in a parent layout, because they
     * are read and reassigned. The surface arguments are used only in portrait; landscape sizes
     * come from the screen.
     */
    fun adjustSize(
        surfaceViewWidth: Int,
        surfaceViewHeight: Int,
        videoWidth: Int,
        videoHeight: Int
    ) {
        // Zero or negative video sizes change nothing, which also avoids dividing by zero below.
        if (videoWidth > 0 && videoHeight > 0) {
            val layoutParams: ViewGroup.LayoutParams = layoutParams
            val displayMetrics: DisplayMetrics = context.resources.displayMetrics
            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels
            // MARGIN_DP is 0, so marginPx is 0 and landscape sizes use the full screen height.
            val marginPx = (MARGIN_DP * context.resources.displayMetrics.density).toInt()
            val videoProportion: Float
            // The ratio is width/height in portrait but height/width in landscape, and each branch
            // below multiplies or divides to suit.
            if (screenWidth < screenHeight) {
                videoProportion = videoWidth.toFloat() / videoHeight.toFloat()
            } else {
                videoProportion = videoHeight.toFloat() / videoWidth.toFloat()
            }
            if (screenWidth < screenHeight) {
                // Example: a 1920x1080 video in a 1080x1920 surface gives a ratio of 1.777 and a
                // new height of 1080 / 1.777 = 607, which fits, so the view becomes 1080x607.
                if (videoWidth > videoHeight) {
                    val newHeight = surfaceViewWidth / videoProportion
                    if (newHeight > surfaceViewHeight) {
                        layoutParams.height = surfaceViewHeight
                        layoutParams.width = (surfaceViewHeight * videoProportion).toInt()
                    } else {
                        layoutParams.height = newHeight.toInt()
                        layoutParams.width = surfaceViewWidth
                    }
                } else if (videoWidth <= videoHeight) {
                    val newWidth = surfaceViewHeight * videoProportion
                    if (newWidth > surfaceViewWidth) {
                        layoutParams.height = (surfaceViewWidth / videoProportion).toInt()
                        layoutParams.width = surfaceViewWidth
                    } else {
                        layoutParams.height = surfaceViewHeight
                        layoutParams.width = newWidth.toInt()
                    }
                }
            } else if (screenWidth > screenHeight) {
                if (videoWidth > videoHeight) {
                    // Example: a 1920x1080 video on a 2340x1080 screen gives 2340 * 0.5625 = 1316.
                    // That is above the screen's 1080, so the first branch sets 1080 by 1920.
                    val h = screenWidth * videoProportion
                    if (h > screenHeight - marginPx) {
                        layoutParams.height = screenHeight - marginPx
                        layoutParams.width = ((screenHeight - marginPx) / videoProportion).toInt()
                    } else {
                        layoutParams.height = h.toInt()
                        layoutParams.width = screenWidth
                    }
                } else if (videoWidth < videoHeight) {
                    layoutParams.width = ((screenHeight - marginPx) / videoProportion).toInt()
                    layoutParams.height = screenHeight - marginPx
                } else {
                    layoutParams.height = screenHeight - marginPx
                    layoutParams.width = layoutParams.height
                }
            }
            this.layoutParams = layoutParams
            // The buffer keeps the video's native size while the layout params above set the
            // displayed size, so the surface is scaled to fit.
            holder.setFixedSize(videoWidth, videoHeight)
            visibility = View.VISIBLE
        }
    }

    companion object {
        private const val MARGIN_DP = 0
    }
}
