/*
 * A Compose popup for typing the console's IP address by hand. The field starts from the view
 * model's saved IP and keeps its text in remembered state. Connect hands the trimmed text to
 * onConnectClick and Cancel calls onClose, so the caller decides what to do with the address.
 */
package com.velrario.android.control.app.x32q.presentation.connection

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel

/**
 * The manual connection popup: the console's IP address, typed by hand, starting from the last one
 * used (or this device's own address).
 */
@Composable
fun ConnectionPopupView(
    title: String,
    onClose: () -> Unit,
    onConnectClick: (String) -> Unit,
    model: MajorViewModel
) {
    // remember keeps the typed text across recompositions; getSavedIp is read only on first
    // composition, so later changes to the saved value do not reach an open popup.
    var ip by remember { mutableStateOf(model.getSavedIp()) }
    // The empty clickable with no indication takes taps on the card itself, so they do not pass to
    // whatever lies beneath it.
    Column(
        modifier = Modifier
            .padding(24.dp)
            .fillMaxWidth()
            .background(Color(0xFF303030), RoundedCornerShape(2.dp))
            .clickable(remember { MutableInteractionSource() }, indication = null) { }
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(title, color = Color(0xFFFFC107))
        // KeyboardType.Uri gives a keyboard suited to addresses; the manualIp tag lets UI tests
        // find the field.
        OutlinedTextField(
            value = ip,
            onValueChange = { ip = it },
            label = { Text("IP address") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            modifier = Modifier.fillMaxWidth().testTag("manualIp")
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onClose, shape = RoundedCornerShape(2.dp)) { ConnectionPopupCancelLabel() }
            // Spaces around the typed address are trimmed; the address is not checked any further
            // here.
            Button(onClick = { onConnectClick(ip.trim()) }, shape = RoundedCornerShape(2.dp)) { ConnectionPopupConnectLabel() }
        }
    }
}
