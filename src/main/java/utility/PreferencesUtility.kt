/*
 * Stores string settings in the java.util.prefs user tree under the node scope-pc-software. Each
 * putString call flushes, so the value reaches the backing store at once.
 */
package utility

import java.util.prefs.Preferences

/**
 * String settings kept across starts.
 */
object PreferencesUtility {
    private val preferences = Preferences.userRoot().node("scope-pc-software")

    fun getString(key: String, default: String): String = preferences.get(key, default)

    fun putString(key: String, value: String) {
        preferences.put(key, value)
        preferences.flush()
    }
}
