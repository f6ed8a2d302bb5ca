package ui

import androidx.compose.runtime.MutableState

/**
 * Adapts the snackbar visibility state to a plain boolean callback.
 */
private class SnackbarVisibleSetter(
    private val snackbarVisibleDelegate: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        setColumnLayoutSnackbarVisible(snackbarVisibleDelegate, it)
    }
}

private fun setColumnLayoutSnackbarVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}
