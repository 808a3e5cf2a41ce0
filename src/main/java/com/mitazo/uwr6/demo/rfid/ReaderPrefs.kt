/*
 * Keeps the last-connected reader's address and name, its mode, trigger action, watch buzzer flag
 * and per-reader frequency plans in one private SharedPreferences file. Each getter reads the file
 * afresh and returns a default or null when a value is missing or unreadable. Setters commit
 * asynchronously through apply(). Frequency plans are keyed by reader address and stored as
 * comma-joined text.
 */
package com.mitazo.uwr6.demo.rfid

import android.content.Context
import android.content.SharedPreferences

/** Small persistence for the last-connected reader and its settings. */
object ReaderPrefs {
    private const val PREFS = "uwr6_prefs"
    private const val KEY_ADDR = "last_addr"
    private const val KEY_NAME = "last_name"
    private const val KEY_MODE = "mode"
    /**
     * This is a prefix: the reader address is appended to it, giving one stored plan per reader.
     */
    private const val KEY_FREQ = "freq_"
    private const val KEY_TRIGGER = "trigger_action"
    private const val KEY_BUZZER = "watch_buzzer"

    private fun p(c: Context): SharedPreferences = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun save(context: Context, address: String, name: String) =
        p(context).edit().putString(KEY_ADDR, address).putString(KEY_NAME, name).apply()

    fun address(context: Context): String? = p(context).getString(KEY_ADDR, null)
    fun name(context: Context): String? = p(context).getString(KEY_NAME, null)

    /**
     * valueOf throws on an unknown stored name, and runCatching turns that into ACTIVE, the same
     * result as a missing value.
     */
    fun mode(context: Context): ReaderMode =
        runCatching { ReaderMode.valueOf(p(context).getString(KEY_MODE, null) ?: ReaderMode.ACTIVE.name) }
            .getOrDefault(ReaderMode.ACTIVE)

    fun saveMode(context: Context, m: ReaderMode) = p(context).edit().putString(KEY_MODE, m.name).apply()

    /** What the trigger button does; falls back to [TriggerAction.TOGGLE]. */
    fun triggerAction(context: Context): TriggerAction =
        runCatching { TriggerAction.valueOf(p(context).getString(KEY_TRIGGER, null) ?: TriggerAction.TOGGLE.name) }
            .getOrDefault(TriggerAction.TOGGLE)

    fun saveTriggerAction(context: Context, a: TriggerAction) =
        p(context).edit().putString(KEY_TRIGGER, a.name).apply()

    /** Whether the watch buzzer is enabled; off by default. */
    fun watchBuzzer(context: Context): Boolean = p(context).getBoolean(KEY_BUZZER, false)
    fun saveWatchBuzzer(context: Context, on: Boolean) = p(context).edit().putBoolean(KEY_BUZZER, on).apply()

    /** A reader's last-known frequency plan: region code, hopping, fixed channel. */
    data class FrequencyPlan(val regionCode: Int, val hopping: Boolean, val channel: Int)

    fun frequency(context: Context, address: String): FrequencyPlan? {
        val raw = p(context).getString(KEY_FREQ + address, null) ?: return null
        // The stored form is "regionCode,hopping,channel". For example, "3,0,12" becomes
        // FrequencyPlan(3, false, 12). A part count other than three, or a non-integer code or
        // channel, yields null.
        val parts = raw.split(',')
        if (parts.size != 3) return null
        return FrequencyPlan(
            regionCode = parts[0].toIntOrNull() ?: return null,
            hopping = parts[1] == "1",
            channel = parts[2].toIntOrNull() ?: return null,
        )
    }

    fun saveFrequency(context: Context, address: String, plan: FrequencyPlan) {
        p(context).edit()
            .putString(KEY_FREQ + address, listOf(plan.regionCode, if (plan.hopping) 1 else 0, plan.channel).joinToString(","))
            .apply()
    }

    fun clearFrequency(context: Context, address: String) = p(context).edit().remove(KEY_FREQ + address).apply()
}
