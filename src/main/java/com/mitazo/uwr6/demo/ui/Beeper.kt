package com.mitazo.uwr6.demo.ui

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.SystemClock
import android.util.Log

/**
 * Short "scan" click, one per tag read, throttled to at most one beep every 90 ms so bursts of
 * reads collapse instead of becoming a wall of identical clicks.
 */
class Beeper(volumePercent: Int = 90) {

    /**
     * Construction can throw when no tone resource is available; the beeper then stays silent
     * instead of crashing.
     */
    private var tone: ToneGenerator? = try {
        ToneGenerator(AudioManager.STREAM_MUSIC, volumePercent.coerceIn(1, 100))
    } catch (e: RuntimeException) {
        Log.w(TAG, "ToneGenerator unavailable", e)
        null
    }

    private var lastBeepMs = 0L

    fun beep() {
        val now = SystemClock.uptimeMillis()
        // A read arriving within 90 ms of the last beep is dropped, not queued.
        if (now - lastBeepMs < COOLDOWN_MS) return
        lastBeepMs = now
        try {
            tone?.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS)
        } catch (e: RuntimeException) {
            Log.w(TAG, "startTone failed", e)
        }
    }

    fun release() {
        try {
            tone?.release()
        } catch (e: Exception) {
        }
        // Cleared so any later beep() call is a no-op.
        tone = null
    }

    companion object {
        private const val TAG = "Beeper"
        private const val BEEP_MS = 70
        private const val COOLDOWN_MS = 90L
    }
}
