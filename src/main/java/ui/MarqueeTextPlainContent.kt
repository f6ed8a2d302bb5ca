package ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Composable lambda for [MarqueeText] text content with the unchanged modifier. */
private class MarqueeTextPlainContent(
    private val createText: @Composable (Modifier) -> Unit,
    private val textModifier: Modifier
) {
    /**
     * Passes the caller's modifier through with no width change.
     */
    @Composable
    operator fun invoke() = createText(textModifier)
}
