package utility

import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test

class FileUtilityTest {

    /** A snapshot folder that is gone gives the toast of why the save failed. */
    @Test
    fun saveToAMissingFolderToastsTheFailure() {
        var visible = false
        var content = ""
        // target/no-such-folder is never created, so the write fails and the message names the
        // path.
        FileUtility.saveByteArrayToFile(byteArrayOf(1), File("target", "no-such-folder").path, { visible = it }, { content = it })
        assertTrue(visible)
        assertTrue(content, content.startsWith("Save failed: ") && content.contains("no-such-folder"))
    }
}
