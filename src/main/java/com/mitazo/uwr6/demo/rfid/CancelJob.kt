package com.mitazo.uwr6.demo.rfid

import kotlinx.coroutines.Job

/** Stops the resend loop when the flow closes. */
internal fun cancelJob(resend: Job): () -> Unit = { resend.cancel() }
