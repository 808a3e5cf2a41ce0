package com.mitazo.uwr6.demo.rfid

import kotlinx.coroutines.Job

/** Stops the window timer when the flow closes. */
internal fun cancelTimer(timer: Job): () -> Unit = { timer.cancel() }
