/*
 * Shows a list of string options as a two-column grid inside a focusable popup over a dimmed
 * full-screen backdrop, and reports the index the user taps. GridPopup owns the popup and its
 * placement: it measures the grid's width after layout and moves the grid left when that width
 * exceeds the anchor's x. CustomGrid turns the flat list into rows, with an optional full-width
 * first row, and maps each cell back to its index in the original list. SingleItemRow and
 * TwoItemRow draw the cells and highlight the one whose index equals the selected value passed
 * down.
 */
package com.velrario.android.control.app.x32q.presentation.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.velrario.android.control.app.x32q.R

@Composable
fun GridPopup(
    options: List<String>,
    selectedPosition: Int,
    onItemSelected: (Int) -> Unit,
    onDismiss: () -> Unit,
    position: Offset,
) {
    // Back press and outside clicks both call onDismiss; the popup must be focusable to receive
    // the back key.
    Popup(
        onDismissRequest = onDismiss,
        properties = PopupProperties(
            focusable = true,
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        val popUpPosition = PopupPositionDetails()
        val configuration = LocalConfiguration.current
        val screenWidth = configuration.screenWidthDp
        val screenHeight = LocalConfiguration.current.screenHeightDp

        // A fraction of 1 makes the grid's LazyColumn fill all the space the popup offers, through
        // fillMaxSize in CustomGrid.
        popUpPosition.maxSize = 1f

        // Grid width in pixels, as measured after layout. It starts at 0, so the first placement
        // uses the raw x until the measured width is written and the offset block runs again.
        val containerSize = remember { mutableStateOf(0f) }

        // Half-transparent black backdrop drawn beneath the grid. Taps that miss the grid land
        // here and dismiss the popup.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.black).copy(.5f))
                .clickable { onDismiss() }
        )

        // The offset lambda runs during placement, so reading containerSize there repositions the
        // grid without recomposing it. Only x is adjusted and y passes through unchanged; for
        // example, x = 250 and a width of 300 give an x offset of 200.
        CustomGrid(
            modifier = Modifier
                .offset {
                    // Shift left when the popup is wider than its x position
                    if (containerSize.value > position.x.toInt()) {
                        // The result is 2x − width, but never left of the screen edge. For example,
                        // x = 100 and width = 300 give an x offset of 0.
                        IntOffset((position.x.toInt() - (containerSize.value - position.x.toInt()).toInt()).coerceAtLeast(0), position.y.toInt())
                    } else {
                        IntOffset(position.x.toInt(), position.y.toInt())
                    }
                }.onGloballyPositioned { coordinates ->
                    println("Popup position x ${position.x.toInt()} y ${position.y.toInt()}")
                    println("Popup Width ${(coordinates.size.width).toFloat()}") // this is in pixels
                    // This width feeds the check in the offset block. Writing an equal value does
                    // not invalidate the state, so a stable width causes no further placement.
                    containerSize.value = (coordinates.size.width).toFloat()
                },
            popUpPosition,
            itemList = options,
            onItemSelected = { onItemSelected(it) },
            selectedPosition, false
        )
    }
}

@Composable
fun CustomGrid(
    modifier: Modifier = Modifier,
    popupPositionDetails: PopupPositionDetails,
    itemList: List<String>,
    onItemSelected: (Int) -> Unit,
    selected: Int,
    showSingleCombinedFirstView: Boolean,
) {
    var selectedIndex by remember { mutableIntStateOf(-1) }
    // Width and height follow the fraction in popupPositionDetails.maxSize.
    LazyColumn(
        modifier = modifier
            .wrapContentWidth()
            .fillMaxSize(popupPositionDetails.maxSize)
    ) {
        // In this mode item 0 sits alone in a full-width row. It is read with itemList.first(), so
        // the list must not be empty.
        if (showSingleCombinedFirstView) {
            item {
                SingleItemRow(
                    index = 0,
                    item = itemList.first(),
                    selectedIndex = selected,
                    onItemSelected = {
                        run {
                            selectedIndex = it
                            onItemSelected(it)
                        }
                    }
                )
            }
        }
                // Items are paired in list order, and in combined mode item 0 is dropped first.
                // For example, five items without the combined view chunk into [0,1], [2,3] and
                // [4]. An empty list yields no rows.
                itemsIndexed((if (showSingleCombinedFirstView) itemList.drop(1) else itemList).chunked(2)) { rowIndex: Int, rowItems: List<String> ->
                    val index1 = rowIndex * 2 + (if (showSingleCombinedFirstView) 1 else 0)
                    // -1 marks a row that holds only one item. TwoItemRow still draws the second
                    // cell, without text.
                    val index2 = if (rowItems.size > 1) index1 + 1 else -1
                    TwoItemRow(
                        index1 = index1,
                        item1 = rowItems.getOrNull(0),
                        index2 = index2,
                        item2 = rowItems.getOrNull(1),
                        selectedIndex = selected,
                        onItemSelected = {
                            run {
                                selectedIndex = it
                                onItemSelected(it)
                            }
                        }
                    )
                }

    }
}

@Composable
fun SingleItemRow(
    index: Int,
    item: String,
    selectedIndex: Int,
    onItemSelected: (Int) -> Unit
) {
    // Fixed at 300 dp, the same width as a TwoItemRow, so this row spans both columns. The
    // selected cell gets the highlight colour and black text; the others are black with white
    // text.
    Box(
        modifier = Modifier
            .width(300.dp)
            .wrapContentHeight()
            .background(colorResource(if (selectedIndex == index) R.color.recorder_type_selected_color else R.color.black))
            .border(0.4.dp, Color.White)
            .clickable { onItemSelected(index) },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = item,
            modifier = Modifier.padding(4.dp),
            fontSize = 16.sp,
            color = if (selectedIndex == index) Color.Black else Color.White
        )
    }
}

@Composable
fun TwoItemRow(
    index1: Int,
    item1: String?,
    index2: Int,
    item2: String?,
    selectedIndex: Int,
    onItemSelected: (Int) -> Unit
) {
    // Both cells have weight 1f, so each takes half the 300 dp row, 150 dp, whether or not item2
    // is present.
    Row(
        modifier = Modifier
            .width(300.dp)
            .padding(0.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight()
                .background(colorResource(if (selectedIndex == index1) R.color.recorder_type_selected_color else R.color.black))
                .border(0.4.dp, Color.White)
                .clickable { onItemSelected(index1) },
            contentAlignment = Alignment.Center
        ) {
            // A null item leaves an empty bordered box that still reports its index when clicked.
            item1?.let {
                Text(
                    text = item1,
                    modifier = Modifier.padding(4.dp),
                    fontSize = 16.sp,
                    color = if (selectedIndex == index1) Color.Black else Color.White
                )
            }
        }

        Box(
            modifier = Modifier
                .weight(1f)
                .wrapContentHeight()
                .background(colorResource(if (selectedIndex == index2) R.color.recorder_type_selected_color else R.color.black))
                .border(0.4.dp, Color.White)
                .clickable { onItemSelected(index2) },
            contentAlignment = Alignment.Center
        ) {
            item2?.let {
                Text(
                    text = item2,
                    modifier = Modifier.padding(4.dp),
                    fontSize = 16.sp,
                    color = if (selectedIndex == index2) Color.Black else Color.White
                )
            }
        }
    }
}
