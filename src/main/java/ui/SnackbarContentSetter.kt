package ui

import androidx.compose.runtime.MutableState

/**
 * Adapts the snackbar text state to a plain string callback.
 */
private class SnackbarContentSetter(
    private val snackbarContentDelegate: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setColumnLayoutSnackbarContent(snackbarContentDelegate, it)
    }
}

private fun setColumnLayoutSnackbarContent(state: MutableState<String>, content: String) {
    state.value = content
}
