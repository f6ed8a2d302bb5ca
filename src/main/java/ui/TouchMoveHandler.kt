/*
 * Handles pointer movement by scaling the first pointer's position from displayed-image pixels to
 * device-screen pixels and sending a touch-move order string to touchExecuteList. It depends on
 * the down handler having set the shared isDragging state.
 */
package ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import unnamed.ScpiOrder

/**
 * 触摸事件的移动处理
 */
internal class TouchMoveHandler(
    private val isConnect: Boolean,
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val touchExecuteList: (orderStr: String) -> Unit,
    private val isDragging: MutableState<Boolean>,
    private val imageWidth: MutableState<Int>,
    private val imageHeight: MutableState<Int>
) : (AwaitPointerEventScope, PointerEvent) -> Unit {

    override fun invoke(scope: AwaitPointerEventScope, event: PointerEvent) {
        // Both checks are needed: without isDragging, plain hovering would also send move orders
        // to the device.
        if (isConnect && this.isDragging.value) {
            val widthScale = this.screenWidth / this.imageWidth.value.toFloat()
            val heightScale = this.screenHeight / this.imageHeight.value.toFloat()
            val touchMoveX = widthScale * event.changes.first().position.x
            val touchMoveY = heightScale * event.changes.first().position.y
            val touchMoveStr = buildString {
                append(ScpiOrder.TouchMove.value)
                append(" ")
                // Float to Int truncates toward zero, so 199.9 is sent as 199.
                append(touchMoveX.toInt())
                append(",")
                append(touchMoveY.toInt())
            }
            this.touchExecuteList(touchMoveStr)
        }
    }
}
