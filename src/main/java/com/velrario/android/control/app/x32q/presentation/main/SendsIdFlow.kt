package com.velrario.android.control.app.x32q.presentation.main

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A Flow transformation operator that extracts the `sendsID` from a stream of MajorViewState.
 *
 * It acts as a wrapper around an existing `Flow<MajorViewState>` (the `upstream`),
 * and when collected, it flows only the `sendsID` integer downstream.
 *
 */
@Suppress("FunctionName")
public class SendsIdFlow(private val upstream: Flow<MajorViewState>) : Flow<Int> {
    /**
     * Each collection starts a fresh collection of upstream, and every state's sendsID is
     * forwarded even when it repeats.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        val downstream = SendsIdMapCollector(collector)

        upstream.collect(downstream)
    }
}
