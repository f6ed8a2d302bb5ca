/*
 * Adapts a Boolean callback to a state write: each call sets the snackbar visibility state to the
 * given value.
 */
package ui

import androidx.compose.runtime.MutableState

private class SnackbarVisibleSetter(
    private val snackbarVisibleDelegate: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        setHomeSnackbarVisible(snackbarVisibleDelegate, it)
    }
}

private fun setHomeSnackbarVisible(state: MutableState<Boolean>, visible: Boolean) {
    state.value = visible
}
