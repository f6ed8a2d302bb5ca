package ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test

class HomeTest {
    @get:Rule
    val rule = createComposeRule()

    /** Job 1: the root screen shows the logo, the bottom bar and the right panel. */
    @Test
    fun rootScreenShowsItsParts() {
        rule.setContent { ColumnLayout() }
        rule.onNodeWithContentDescription("touch scope").assertExists()
        listOf("NET", "USB", "Click the search button to find the device", "Auto", "RunStop", "Single", "Ver:1.0.1.0.4")
            .forEach { rule.onNodeWithText(it).assertExists() }
        // search, connect, photograph, setting, Home and TouchLock
        rule.onAllNodesWithContentDescription("RightImage").assertCountEquals(6)
    }
}
