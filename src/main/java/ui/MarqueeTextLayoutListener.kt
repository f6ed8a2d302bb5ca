package ui

import androidx.compose.ui.text.TextLayoutResult

/**
 * Used where a text layout callback is required but unused.
 */
private object MarqueeTextLayoutListener : (TextLayoutResult) -> Unit {
    override fun invoke(layoutResult: TextLayoutResult) {
        // The layout result is ignored.
    }
}
