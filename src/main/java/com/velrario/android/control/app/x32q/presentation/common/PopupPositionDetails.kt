package com.velrario.android.control.app.x32q.presentation.common

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Position and size details of a popup.
 *
 *
 * @property offSetX by default 0.dp
 * @property offsetY by default 0.dp
 * @property maxSize by default 0f
 */
data class PopupPositionDetails(
    var offSetX: Dp = 0.dp,
    var offsetY: Dp = 0.dp,
    var maxSize: Float = 0f,
)
