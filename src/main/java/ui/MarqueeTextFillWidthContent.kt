package ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Composable lambda for [MarqueeText] text content filling the full width. */
private class MarqueeTextFillWidthContent(
    private val createText: @Composable (Modifier) -> Unit,
    private val textModifier: Modifier
) {
    /**
     * Widens the text to the container before passing it on.
     */
    @Composable
    operator fun invoke() = createText(textModifier.fillMaxWidth())
}
