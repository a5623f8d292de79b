/*
 * Renders a popup editor for one MCA group from state objects handed in by the caller: a name
 * field, a channel-type icon picker, a colour swatch picker, an invert toggle and a row for
 * stepping between groups. Every control writes straight into the shared MutableState fields, so
 * the caller sees each change at once. The invert toggle also writes the colour into the current
 * group's config and then sends MajorViewEvent.UpdateMCAJSON. Icon and colour selection are
 * delegated to PopupIconPickerItems and PopupColorPickerItems, which get the same state objects.
 * All reads and writes use mcaIndex, so the arrow buttons decide which group every other control
 * edits.
 */
package com.velrario.android.control.app.x32q.presentation.mca

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velrario.android.control.app.x32q.R
import com.velrario.android.control.app.x32q.Utils
import com.velrario.android.control.app.x32q.presentation.main.MajorViewEvent
import com.velrario.android.control.app.x32q.presentation.main.MajorViewState

/**
 * All constructor fields are state holders or callbacks owned by the caller; this class never
 * creates them, it only reads and assigns their values during composition and in click handlers.
 */
class PopupWithBlurColumnContent(
    private var textState : MutableState<String>,
    private var majorViewState: State<MajorViewState>,
    private var mcaIndex: MutableIntState,
    private var event: (MajorViewEvent) -> Unit,
    private var selectedIcon: MutableState<Int>,
    private var context:Context,
    private var selectedIconName: MutableState<String>,
    private var selectedColor: MutableState<Int>,
    private var isInverted: MutableState<Boolean>,

) {

    @Composable
    fun ColumnScope.Content() {

        Column(modifier = Modifier.padding(8.dp)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp, horizontal = 0.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The field is controlled: it shows textState and each edit is written back to
                // textState, so the caller owns the name text; the 0.9 weight sizes it within the
                // row.
                ClearableTextField(
                    textState.value,
                    { textState.value = it },
                    modifier = Modifier.weight(0.9f)

                )
            }
            // The group list is rebuilt on every recomposition, while selectedGroup survives
            // recomposition and starts at 0, so the list needs at least one entry for the lookup
            // below.
            val typeIcons = Utils.createGenericChannelType()
            val selectedGroup = remember { mutableStateOf(0) } // Default to first group

            // Read again on each recomposition, so changing selectedGroup swaps the icons shown in
            // the grid.
            var selectedGroupIcons = typeIcons[selectedGroup.value].typeIcons
            // Weight 1 lets this row take the height left over after the name row and the
            // navigation row.
            Row(
                modifier = Modifier
                    .weight(1f),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {

                val scrollState = rememberScrollState()


                val categories = listOf(
                    "GENERIC",
                    "MIC & VOCAL",
                    "PERCUSSIONS",
                    "STRING & WIND",
                    "KEYBOARDS",
                    "AMP & SPEAKERS",
                    "SPECIAL"
                )
                // The group list and icon grid are composed only on tablets; on other devices the
                // row holds just the colour and invert columns.
                if (Utils.isTablet()) {
                    Column(
                        modifier = Modifier
                            .width(100.dp)
                            .background(Color(0xFF1E1E1E))
                            .verticalScroll(scrollState),
                    ) {
                        // One tappable label per group; the entry whose index equals selectedGroup
                        // gets the orange background and black text, the others black with white
                        // text.
                        typeIcons.forEachIndexed { index, typeChannel ->
                            Box(
                                modifier = Modifier
                                    .background(
                                        if (selectedGroup.value == index) Color(
                                            0xFFFFB819
                                        ) else Color.Black
                                    ) // Active color
                                    .padding(8.dp)
                                    .clickable {
                                        selectedGroup.value = index
                                        // Setting -1 after a group change leaves no icon marked as
                                        // selected in the newly shown group.
                                        selectedIcon.value = -1
                                    },
                                contentAlignment = Alignment.TopStart
                            ) {
                                Text(
                                    text = typeChannel.name.uppercase(),
                                    color = if (selectedGroup.value == index) Color.Black else Color.White,
                                    fontSize = 12.sp,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // The label takes the tap before the Box, so it
                                            // clears the icon selection the same way.
                                            selectedGroup.value = index
                                            selectedIcon.value = -1
                                        }
                                )
                            }
                        }
                    }
                    Column(
                        modifier = Modifier
                            .weight(1.2f)
                            .fillMaxHeight()
                            .padding(start = 8.dp, end = 8.dp)
                            .background(Color.Black),
                        verticalArrangement = Arrangement.spacedBy(0.dp)
                        ,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // At most four icons sit in each row of the grid; more wrap to the next
                        // row.
                        FlowRow(
                            modifier = Modifier,

                            horizontalArrangement = Arrangement.spacedBy(8.dp), // Space between items in a row
                            verticalArrangement = Arrangement.spacedBy(0.dp), // Space between rows
                            maxItemsInEachRow = 4
                        ) {
                            // PopupIconPickerItems is constructed with the current group's icons
                            // and the shared state, then invoked with this FlowRow's scope so its
                            // items are laid out by the grid.
                            PopupIconPickerItems(
                                selectedGroupIcons,
                                context,
                                majorViewState,
                                mcaIndex,
                                event,
                                selectedIconName,
                                selectedIcon,
                            )(this)
                        }
                    }
                }

                Column(
                    modifier = Modifier
                        .weight(0.8f)
                        .fillMaxHeight()
                        .padding(start = 8.dp)
                        .background(Color(0xFF202020)),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                    ,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // The order of this list is the order the swatches appear in;
                    // PopupColorPickerItems receives it as is.
                    val colorList = listOf(
                        Color.Yellow,
                        Color.Red,
                        Color.Magenta,
                        Color.Blue,
                        Color.Cyan,
                        Color.Green,
                        Color.White,
                        Color.Black
                    )

                    // Two swatches per row, so the eight colours form four rows.
                    FlowRow(
                        modifier = Modifier,

                        horizontalArrangement = Arrangement.spacedBy(8.dp), // Space between items in a row
                        verticalArrangement = Arrangement.spacedBy(8.dp), // Space between rows
                        maxItemsInEachRow = 2
                    ) {
                        // Called like the icon picker and given selectedColor and isInverted, so
                        // swatch choice and the invert flag are shared through the same state.
                        PopupColorPickerItems(
                            colorList,
                            majorViewState,
                            mcaIndex,
                            event,
                            selectedColor,
                            isInverted
                        )(this)
                    }
                }
                // Tapping anywhere in this narrow column toggles inversion for the current group.
                Column(
                    modifier = Modifier
                        .weight(0.3f)
                        .fillMaxHeight()
                        .padding(8.dp)
                        .clickable {

                            // Flipped first, so the branch below acts on the new value.
                            isInverted.value = !isInverted.value
                            // Read from the stored config rather than the local selectedColor;
                            // when the entry, its config or its color is null, 0 is used.
                            var selectedColor =
                                majorViewState.value.mcaGroups[mcaIndex.intValue]?.config?.color?.get() ?: 0
                            println("color clicked $selectedColor")
                            // Inverted colours are stored with an offset of 10
                            if (isInverted.value) {
                                // Turning inversion on adds the offset, e.g. stored 3 becomes 13.
                                selectedColor += 10
                            } else {
                                // Turning it off removes the offset only from values of 10 or
                                // more, e.g. 13 becomes 3, while a stored 3 stays 3.
                                if (selectedColor >= 10) {
                                    selectedColor -= 10
                                }
                            }

                            println("selectedColorInvert $selectedColor")

                            // Written back with this@Row as the second argument; if the group
                            // entry is null nothing is stored, though the local state below and
                            // the event still go through.
                            majorViewState.value.mcaGroups[mcaIndex.intValue]?.config?.color?.set(
                                selectedColor,
                                this@Row
                            )
                            // The local state keeps the base colour without the offset, e.g. after
                            // storing 13 it holds 3, so the swatch highlight does not depend on
                            // inversion.
                            this@PopupWithBlurColumnContent.selectedColor.value = if (isInverted.value) {
                                selectedColor - 10
                            } else {
                                selectedColor
                            }


                            println("local selectedColor ${this@PopupWithBlurColumnContent.selectedColor.value}")
                            // Sent only after the config and local state are updated, so the
                            // update is issued after the new colour is stored.
                            event(MajorViewEvent.UpdateMCAJSON)

                        },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // Icon and label tint orange while inverted and white otherwise, both driven
                    // by isInverted.
                    Image(
                        painter = painterResource(id = R.drawable.ic_inver_color),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(if (isInverted.value) Color(0xFFFFB819) else Color.White),

                        contentScale = ContentScale.Fit,
                        modifier = Modifier.size(25.dp)
                    )
                    Text(
                        text = "Invert",
                        fontSize = 12.sp, // Compact font size
                        color = if (isInverted.value) Color(0xFFFFB819) else Color.White,
                        fontWeight = FontWeight.Normal

                    )

                }
            }
            // Bottom bar for moving between groups; changing mcaIndex changes the group that every
            // control above reads and writes.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF1E1E1E))
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.ic_arrow_back),
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable(enabled = mcaIndex.value > 0) {
                            mcaIndex.value--
                        }
                )

                // Shows the index as 1-based, so index 0 reads MCA 1.
                Text(
                    text = "MCA ${mcaIndex.value + 1}",
                    color = Color.White,
                    fontWeight = FontWeight.Normal
                )

                Icon(
                    painter = painterResource(id = R.drawable.ic_arrow_forward),
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable(enabled = mcaIndex.value < (majorViewState.value.mcaGroups.size - 1)) {
                            mcaIndex.value++
                        }
                )

            }

        }
    }
}
