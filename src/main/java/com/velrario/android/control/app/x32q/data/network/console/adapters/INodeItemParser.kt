/*
 * Receives each item of a parsed node text with its zero-based position.
 */
package com.velrario.android.control.app.x32q.data.network.console.adapters

interface INodeItemParser {
    fun itemParsed(
        index: Int,
        value: String
    )
}
