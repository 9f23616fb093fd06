package com.example.controlacceso.util

import android.media.AudioManager
import android.media.ToneGenerator

private const val VOLUME = 100
private const val ERROR_TONE_MILLIS = 400

/**
 * Plays the error tone of a rejected reading. The generator is made on first use and again after
 * release.
 */
object TonePlayer {

    private var generator: ToneGenerator? = null

    fun playErrorTone() {
        val tone = generator ?: ToneGenerator(AudioManager.STREAM_NOTIFICATION, VOLUME).also { generator = it }
        tone.startTone(ToneGenerator.TONE_PROP_NACK, ERROR_TONE_MILLIS)
    }

    fun release() {
        generator?.release()
        generator = null
    }
}
