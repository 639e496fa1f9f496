/*
 * Receives video touch gestures: taps, vertical scrolls by percent and direction, and horizontal
 * seeks.
 */
package pridatia.com.fixita.listener

interface VideoGestureListener {

  fun  onSingleTap()

  fun onVerticalScroll(percent: Float, direction: Int)

  fun onHorizontalScroll(seekForward:Boolean)
}
