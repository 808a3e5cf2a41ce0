package com.mitazo.uwr6.demo.export

import java.util.TimeZone

/**
 * What an export says about its session. [reader] is null when no reader name is known;
 * times are epoch ms, shown in [tz].
 */
data class ExportMeta(
    val reader: String?,
    val mode: String,
    val sessionStartMs: Long,
    val exportedMs: Long,
    val tz: TimeZone = TimeZone.getDefault()
)
