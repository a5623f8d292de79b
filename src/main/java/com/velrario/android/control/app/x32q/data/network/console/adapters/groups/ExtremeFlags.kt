/*
 * Pairs the flags for a group reaching its upper and lower value limits.
 */
package com.velrario.android.control.app.x32q.data.network.console.adapters.groups

data class ExtremeFlags(
    val topLimitReached: Boolean,
    val bottomLimitReached: Boolean
)
