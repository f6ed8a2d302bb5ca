package utility

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

object FileUtility {

    /**
     * Writes the image bytes to a new file named by date and time in the folder, then shows the
     * file's path, or why it failed, as a toast.
     */
    fun saveByteArrayToFile(
        bytes: ByteArray,
        folder: String,
        snackbarVisible: (Boolean) -> Unit,
        snackbarContent: (String) -> Unit
    ) {
        // The milliseconds in the name keep two saves within one second apart. A missing folder is
        // not created, so the write fails and the toast says why.
        val file = File(folder, "${SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(Date())}.png")
        val message = try {
            file.writeBytes(bytes)
            "Saved to ${file.absolutePath}"
        } catch (e: Exception) {
            "Save failed: ${e.message}"
        }
        snackbarVisible(true)
        snackbarContent(message)
    }
}
