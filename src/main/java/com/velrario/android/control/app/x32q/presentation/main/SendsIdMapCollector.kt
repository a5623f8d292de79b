package com.velrario.android.control.app.x32q.presentation.main

import kotlinx.coroutines.flow.FlowCollector

/**
 * A utility collector that transforms a stream of MajorViewState objects into a stream of Int.
 * Instead of passing the entire state object down the chain, it extracts the `sendsID`
 * and emits only that value.
 * @param collector The downstream collector that will receive only the extracted `sendsID`.
 */
@Suppress("FunctionName")
public fun SendsIdMapCollector(collector: FlowCollector<Int>): FlowCollector<MajorViewState> =
    FlowCollector { value ->
        collector.emit(value.sendsID)
    }
