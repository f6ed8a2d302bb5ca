/*
 * Handles a pointer press while connected by setting isDragging, mapping the first pointer's
 * position from displayed-image pixels to device-screen pixels, and passing a touch-down order
 * string to touchExecuteList. The isDragging flag set here is what lets the move handler forward
 * later events.
 */
package ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import unnamed.ScpiOrder

/**
 * 触摸事件的按下处理
 */
internal class TouchDownHandler(
    private val isConnect: Boolean,
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val touchExecuteList: (orderStr: String) -> Unit,
    private val isDragging: MutableState<Boolean>,
    private val imageWidth: MutableState<Int>,
    private val imageHeight: MutableState<Int>
) : (AwaitPointerEventScope, PointerEvent) -> Unit {

    override fun invoke(scope: AwaitPointerEventScope, event: PointerEvent) {
        if (isConnect) {
            this.isDragging.value = true
            // Scale is screen size over image size: a 1920-wide screen shown 960 wide gives 2.0,
            // so x 100 becomes 200.
            val widthScale = this.screenWidth / this.imageWidth.value.toFloat()
            val heightScale = this.screenHeight / this.imageHeight.value.toFloat()
            val touchDownX = widthScale * event.changes.first().position.x
            val touchDownY = heightScale * event.changes.first().position.y
            // Coordinates are truncated by toInt, giving e.g. the TouchDown value, a space, then
            // 200,150.
            val touchDownStr = buildString {
                append(ScpiOrder.TouchDown.value)
                append(" ")
                append(touchDownX.toInt())
                append(",")
                append(touchDownY.toInt())
            }
            this.touchExecuteList(touchDownStr)
        }
    }
}
