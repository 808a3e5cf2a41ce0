/*
 * Suspends the caller until the given deferred completes, or returns at once if already completed.
 */
package com.mitazo.uwr6.demo.rfid

import kotlinx.coroutines.CompletableDeferred

internal class SeenAwaiter(private val seen: CompletableDeferred<Unit>) {
        suspend operator fun invoke() = seen.await()
    }
