package utility

import androidx.compose.ui.graphics.Color

/**
 * The colours of the panels, buttons, texts and the setting dialog.
 */
object ColorUtility {
    /**
     * The values are ARGB, and the leading FF makes every colour fully opaque.
     */
    val mainBgColor = Color(0xFF1E1E1E)
    val main2BgColor = Color(0xFF2D2D30)
    val buttonBgColor = Color(0xFF0E639C)
    val textColor = Color(0xFFFFFFFF)
    val dialogBgColor = Color(0xFF3C3C3C)
    val dialogTitleColor = Color(0xFF252526)
    val dialogTextColor = Color(0xFFFFFFFF)
}
