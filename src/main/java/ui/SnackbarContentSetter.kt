/*
 * Adapts a string callback to a state write: each call replaces the snackbar content state's value
 * with the given string.
 */
package ui

import androidx.compose.runtime.MutableState

private class SnackbarContentSetter(
    private val snackbarContentDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setHomeSnackbarContent(snackbarContentDelegate, it)
    }
}

private fun setHomeSnackbarContent(state: MutableState<String>, content: String) {
    state.value = content
}
