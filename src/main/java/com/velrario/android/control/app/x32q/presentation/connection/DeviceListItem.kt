/*
 * Renders one discovered console as a clickable card inside a lazy list. DeviceListItem picks the
 * console at an index and remembers a ConsoleClickHandler. DeviceCard calls that handler with the
 * console on tap, and the handler turns it into a demo or connect event. DeviceCard also reads the
 * Hilt-provided MajorViewModel state, so it can highlight the card whose name appears in the
 * connected device name. Demo entries get their own background color.
 */
package com.velrario.android.control.app.x32q.presentation.connection

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.data.network.console.ConsoleInfo
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewModel
import com.velrario.android.control.app.x32q.presentation.main.MajorViewState
import java.net.InetAddress

@Composable
fun LazyItemScope.DeviceListItem(
    items: List<ConsoleInfo>,
    index: Int,
    event: (MajorViewEvent) -> Unit,
    state: State<MajorViewState>
) {
    // items[index] must be in range, or this throws before anything is drawn.
    val item = items[index]
    // Keyed on event and state, so recompositions reuse one handler until either reference
    // changes.
    val onClick = remember(event, state) {
        ConsoleClickHandler(
            event = event,
            state = state
        )
    }
    DeviceCard(
        item = item,
        onClickItem = onClick
    )
}

/**
 * A plain display record with the same fields DeviceCard shows, but it holds ip as a String rather
 * than an InetAddress.
 */
data class DeviceListItem(
    val imageRes: Int,
    val name: String,
    val model: String,
    val version: String,
    val ip: String
)

/**
 * model is used only to read connectedDeviceName for the border, and clicks go solely through
 * onClickItem.
 */
@Composable
fun DeviceCard(
	item: ConsoleInfo,
	model: MajorViewModel = hiltViewModel(),
	onClickItem: (ConsoleInfo) -> Unit,
) {
	val state by model.state.collectAsState()
	val dispatch = remember(model) { model::onEvent }
	/**
	 * Any name containing Demo counts, for example Demo Console, which is looser than
	 * ConsoleClickHandler's exact-name and loopback test; a null name is not demo.
	 */
	val isDemo = item.name?.contains("Demo") == true
	/**
	 * The border highlights when connectedDeviceName contains this console's name. A null name
	 * becomes an empty string, which every string contains, so a nameless console always gets the
	 * highlight.
	 */
	Card(
		modifier = Modifier
			.width(256.dp)
			.wrapContentHeight()
			.padding(end = 4.dp)
			.clickable(
				onClick = remember(item, onClickItem) {
					{ onClickItem(item) }
				}
			),

		shape = RoundedCornerShape(2.dp),
		colors = CardDefaults.cardColors(
			containerColor = if (isDemo) Color(0xFF3B1B4E) else Color(0xFF303030),
		),
		elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
		border = BorderStroke(
			width = 2.dp,
			color = if (state.connectedDeviceName.contains(item.name ?: ""))
				Color(0xFFFFC107)
			else
				Color(0xFF444444)
		),
	) {
		Column(
			modifier = Modifier.fillMaxWidth().padding(3.dp),
			horizontalAlignment = Alignment.Start
		) {
			// aspectRatio 3.5555556 is 32/9, so the height is the width divided by it; for
			// example, 320 dp wide gives 90 dp tall.
			Image(
				painter = painterResource(item.imgRes ?: 0),
				contentDescription = stringResource(R.string.device_image), // 화면 접근성 이해용도 일뿐 화면상 노출안됨.
				modifier = Modifier
					.fillMaxWidth()
					.aspectRatio(3.5555556f)
					.background(Color(0xFF1B1D21)),
				contentScale = ContentScale.Fit
			)
			Spacer(modifier = Modifier.height(5.dp))
			// A null name shows as blank, and the same applies to model below.
			Text(
				text = item.name ?: "",
				modifier = Modifier.padding(start = 8.dp),
				color = Color(0xFFFFC107),
				fontWeight = FontWeight.Normal
			)
			Row(
				modifier = Modifier.padding(start = 8.dp),
				verticalAlignment = Alignment.CenterVertically
			) {
				Text(
					text = item.model ?: "",
					fontSize = 14.sp,
					color = Color.White,
					fontWeight = FontWeight.Normal
				)
				Spacer(modifier = Modifier.width(4.dp))
				// Version has no fallback, so Kotlin's string template renders a null version as
				// the text null.
				Text(
					text = "- V ${item.version}",
					fontSize = 14.sp,
					color = Color(0xFF9A9A9A),
					fontWeight = FontWeight.Normal
				)
			}
			// hostAddress gives the numeric textual form of the address, and the line is blank
			// when there is no address.
			Text(
				text = item.remoteIpAddress?.hostAddress ?: "",
				modifier = Modifier
					.padding(
						start = 8.dp,
						bottom = 4.dp
					),
				color = Color.White,
				fontSize = 14.sp,
				fontWeight = FontWeight.Normal
			)
		}
	}

}

@Preview
@Composable
fun DeviceCardPreview() {
	// A sample console for the design preview; onClickItem is a no-op, so tapping does nothing.
	DeviceCard(
		item = ConsoleInfo(
			imgRes = R.drawable.m32,
			name = "XR18",
			model = "XR18V2",
			version= "1.22",
			remoteIpAddress = InetAddress.getByName(""),
			port = 10023,
		),
		onClickItem = {}
	)
}
