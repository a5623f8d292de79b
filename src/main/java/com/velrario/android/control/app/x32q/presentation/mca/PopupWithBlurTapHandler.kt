/*
 * Detects taps and does nothing with them, so taps on the element it is attached to are consumed
 * without any action.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

object PopupWithBlurTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { /* Consume click */ })
    }
}
