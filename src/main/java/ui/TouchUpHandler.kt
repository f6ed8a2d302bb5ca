/*
 * Handles a pointer release while connected by clearing isDragging, which stops the move handler,
 * and sending the bare TouchUp order with no coordinates.
 */
package ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import unnamed.ScpiOrder

/**
 * 触摸事件的抬起处理
 */
internal class TouchUpHandler(
    private val isConnect: Boolean,
    private val touchExecuteList: (orderStr: String) -> Unit,
    private val isDragging: MutableState<Boolean>
) : (AwaitPointerEventScope, PointerEvent) -> Unit {

    override fun invoke(scope: AwaitPointerEventScope, event: PointerEvent) {
        if (isConnect) {
            // The flag is cleared before the order is sent, so no further moves are forwarded
            // after release.
            this.isDragging.value = false
            this.touchExecuteList(ScpiOrder.TouchUp.value)
        }
    }
}
