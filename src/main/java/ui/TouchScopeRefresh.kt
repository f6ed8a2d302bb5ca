/*
 * Holds one fixed set of TouchScope arguments so that update can rerun TouchScope with the same
 * values during recomposition; the object itself keeps no changing state.
 */
package ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * 重组时以相同参数重新执行 TouchScope
 */
internal class TouchScopeRefresh(
    private val modifier: Modifier,
    private val imgArray: ByteArray,
    private val isConnect: Boolean,
    private val screenHeight: Int,
    private val screenWidth: Int,
    private val touchExecuteList: (orderStr: String) -> Unit
) {

    /**
     * 刷新执行
     */
    @Composable
    fun update() {
        TouchScope(
            modifier = this.modifier,
            imgArray = this.imgArray,
            isConnect = this.isConnect,
            screenHeight = this.screenHeight,
            screenWidth = this.screenWidth,
            touchExecuteList = this.touchExecuteList
        )
    }
}
