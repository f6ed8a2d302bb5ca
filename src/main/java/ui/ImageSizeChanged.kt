/*
 * Writes a reported IntSize into the width and height states; the touch handlers divide screen
 * size by such states to scale positions.
 */
package ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntSize

/**
 * 设置图片尺寸的事件处理
 */
internal class ImageSizeChanged(
    private val imageWidth: MutableState<Int>,
    private val imageHeight: MutableState<Int>
) : (IntSize) -> Unit {

    override fun invoke(size: IntSize) {
        this.imageWidth.value = size.width
        this.imageHeight.value = size.height
    }
}
