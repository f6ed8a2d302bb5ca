package ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Composable lambda for [MarqueeText] main text content. */
private class MarqueeTextMainTextContent(
    private val createText: @Composable (Modifier) -> Unit,
    private val textModifier: Modifier
) {
    /**
     * Main text gets the caller's modifier unchanged, like the plain content.
     */
    @Composable
    operator fun invoke() = createText(textModifier)
}
