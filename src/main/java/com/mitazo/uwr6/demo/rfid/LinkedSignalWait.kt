package com.mitazo.uwr6.demo.rfid

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred

/** Waits for the deferred held in the shared reference, then reports true. */
internal class LinkedSignalWait(private val signal: Ref.ObjectRef<CompletableDeferred<Unit>>) {
        /**
         * Reads the reference at call time, so a replaced deferred is awaited.
         */
        suspend operator fun invoke(): Boolean { signal.element.await(); return true }
    }
