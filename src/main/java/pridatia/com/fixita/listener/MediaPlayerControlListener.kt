package pridatia.com.fixita.listener

/**
 * What a player's controls ask of the screen that plays the video.
 */
interface MediaPlayerControlListener {
    fun getDuration(): Int

    fun getCurrentPosition(): Int

    fun isPlaying(): Boolean

    fun isComplete(): Boolean

    fun getBufferPercentage(): Int

    fun isFullScreen(): Boolean

    fun start()

    fun pause()

    fun seekTo(position: Int)

    fun toggleFullScreen()

    fun exit()
}
