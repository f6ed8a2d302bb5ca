package ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.brinodex.fds.visa.ScpiJob
import com.brinodex.fds.visa.VisaUtility
import java.nio.file.Files
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import scope.StandIn
import scope.StandIn.NET
import scope.StandIn.USB1
import scope.StandIn.USB2
import utility.PreferencesUtility

/** The jobs that start from a click on the root screen, against the stand-in scope. */
class HomeTest {
    @get:Rule
    val rule = createComposeRule()

    private val device = StandIn.device
    private val hint = "Click the search button to find the device"

    // search, connect, photograph, setting, Home, TouchLock (the setting dialog's two come first)
    private fun icons() = rule.onAllNodesWithContentDescription("RightImage")
    private fun search() = icons()[0].performClick()
    /**
     * The image is wider than 200 px only while a frame is shown. The logo of a fresh screen is
     * not.
     */
    private fun frameShown() = rule.onNodeWithContentDescription("touch scope").fetchSemanticsNode().size.width > 200
    /**
     * The 20 s cover search, the VISA connect and the first frame.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(20_000, condition)
    private fun shows(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun showsNow(text: String): Boolean {
        // Advance one frame first, since with autoAdvance off the screen would not recompose.
        rule.mainClock.advanceTimeByFrame()
        return shows(text)
    }

    /** Frames stream in faster than the test clock settles: while connected, the tests render frames as they wait. */
    private fun clickConnect() {
        // This is turned back on only in disconnect(), so every clickConnect must be followed by
        // it.
        rule.mainClock.autoAdvance = false
        icons()[1].performClick()
    }

    private fun connect(usb: Boolean) {
        if (usb) rule.onNodeWithText("USB").performClick()
        search()
        clickConnect()
        waitFor { frameShown() }
    }

    private fun disconnect() {
        icons()[1].performClick()
        // Wait for the queue to drain and the logo to return before the clock advances by itself
        // again.
        waitFor { ScpiJob.getUsbtmcQueue().isEmpty() && !frameShown() }
        rule.mainClock.autoAdvance = true
        Thread.sleep(300) // a closing WebSocket reports its close to the shared queue and VISA session
    }

    /** True when a click on the switch (it toggles, wherever it is clicked) clears the list, that is, while disconnected. */
    private fun switchWorks(): Boolean {
        rule.onNodeWithText("USB").performClick()
        return showsNow(hint)
    }

    @Before
    fun start() {
        rule.setContent { Home() }
    }

    @After
    fun end() {
        // The queue and the VISA session are shared by all tests, so a test that fails midway must
        // not leave them behind.
        ScpiJob.clearUsbtmcJobs()
        VisaUtility.disconnect()
    }

    /** Job 1: the root screen shows the logo, the bottom bar and the right panel. */
    @Test
    fun rootScreenShowsItsParts() {
        rule.onNodeWithContentDescription("touch scope").assertExists()
        assertTrue(!frameShown())
        listOf("NET", "USB", hint, "Auto", "RunStop", "Single", "Ver:1.0.1.0.4")
            .forEach { waitFor { shows(it) } }
        icons().assertCountEquals(6)
    }

    /** Job 2: the switch changes the transport and clears the list, but not while connected. */
    @Test
    fun switchTogglesTheTransportOnlyWhileDisconnected() {
        // NET is the transport when the screen opens.
        search()
        waitFor { shows(NET) }
        // Switching to USB clears the listed resource and brings back the hint.
        rule.onNodeWithText("USB").performClick()
        waitFor { shows(hint) }
        // Back on NET, a search is needed again before connecting.
        rule.onNodeWithText("NET").performClick()
        search()
        clickConnect()
        // While connected, the click is ignored, so the NET resource stays listed.
        rule.onNodeWithText("USB").performClick()
        assertTrue(showsNow(NET))
        disconnect()
    }

    /** Job 3: search lists the chosen transport's resources, the dropdown picks one, none keeps the hint. */
    @Test
    fun searchListsTheTransportsResources() {
        // With no device found, the list stays empty and the hint remains.
        StandIn.withoutDevices { search() }
        waitFor { shows(hint) }
        search()
        waitFor { shows(NET) }
        rule.onNodeWithText("USB").performClick()
        search()
        // The first click opens the dropdown on the selected resource, and the second picks USB2.
        rule.onNodeWithText(USB1).performClick()
        rule.onNodeWithText(USB2).performClick()
        waitFor { !shows(USB1) }
        assertTrue(shows(USB2))
    }

    /** Job 4: connecting over USB starts the capture and shows its frames. */
    @Test
    fun connectOverUsbShowsTheFrames() {
        rule.onNodeWithText("USB").performClick()
        search()
        clickConnect()
        waitFor { shows("Please wait while connecting...") }
        waitFor { frameShown() }
        // Only a USB connect turns on the device's capture; Job 5 checks that the network path
        // leaves it off.
        assertTrue(device.capture)
        val frames = device.frameCount
        // More than two new frames show that frames keep coming, not just one.
        waitFor { device.frameCount > frames + 2 }
        disconnect()
    }

    /** Job 5: connecting over the network streams the frames through the WebSocket, with beats. */
    @Test
    fun connectOverNetStreamsTheFrames() {
        val beats = device.beatCount
        connect(usb = false)
        // At least one :WSCMD:BEAT must reach the device while connected.
        waitFor { device.beatCount > beats }
        assertTrue(!device.capture)
        disconnect()
    }

    /** Job 6: an FDS below V1.0.2.5.0 gets the toast and stays disconnected. */
    @Test
    fun tooOldFirmwareIsRefused() {
        // This version is one step below the oldest accepted version.
        device.version = "V1.0.2.4.9"
        try {
            search()
            // There is no clickConnect here, because a refused connection shows no frames and the
            // clock can keep advancing.
            icons()[1].performClick()
            waitFor {
                shows("The current version is not supported. Please upgrade the system version to 1.0.2.5.0 or later")
            }
            assertTrue(!frameShown())
            assertTrue(switchWorks())
        } finally {
            // Restore the shared device's version for later tests, even on failure.
            device.version = "V1.0.2.5.0"
        }
    }

    /** Job 7: the connect icon disconnects over USB; over the network the device closing its socket does too. */
    @Test
    fun disconnectBringsTheLogoBack() {
        connect(usb = true)
        disconnect()
        assertTrue(!device.capture)
        assertTrue(switchWorks())
        connect(usb = false)
        // A close from the device's side must also end the connection on screen.
        device.closeStreams()
        waitFor { !frameShown() }
        assertTrue(switchWorks())
    }

    /** Job 8: the device keys reach the scope while connected, and nothing is sent while disconnected. */
    @Test
    fun deviceKeysReachTheScopeOnlyWhileConnected() {
        val home = device.homeCount
        // These clicks are made while disconnected, so nothing may be queued.
        icons()[4].performClick()
        rule.onNodeWithText("Auto").performClick()
        assertTrue(ScpiJob.getUsbtmcQueue().isEmpty())
        connect(usb = false)
        val lock = device.touchLockCount
        val auto = device.autoCount
        val single = device.singleCount
        // Index 4 is Home and index 5 is TouchLock.
        icons()[4].performClick()
        icons()[5].performClick()
        rule.onNodeWithText("Auto").performClick()
        rule.onNodeWithText("RunStop").performClick()
        // Auto set running to true, and RunStop flips it to false.
        waitFor { !device.running }
        rule.onNodeWithText("Single").performClick()
        // Single is the last key sent, and the queue keeps order, so once Single is counted the
        // earlier keys have been counted too.
        waitFor { device.singleCount == single + 1 }
        // home + 1 also proves that the Home click made while disconnected never reached the
        // device.
        assertEquals(listOf(home + 1, lock + 1, auto + 1), listOf(device.homeCount, device.touchLockCount, device.autoCount))
        disconnect()
    }

    /** Job 9: press, drag and release on the frame reach the scope, scaled to its screen. */
    @Test
    fun touchesAreScaledToTheDevicesScreen() {
        connect(usb = true)
        rule.onNodeWithContentDescription("touch scope").performTouchInput {
            down(center)
            // The drag ends at a quarter of the width and three quarters of the height, which is
            // 200,360 on the default 800x480 screen.
            moveTo(Offset(width * 0.25f, height * 0.75f))
            up()
        }
        waitFor { device.touchKind == "up" }
        // The tolerance of ±1 allows for rounding when scaling from the on-screen size.
        assertTrue("x ${device.touchX}", abs(device.touchX - device.width / 4) <= 1)
        assertTrue("y ${device.touchY}", abs(device.touchY - device.height * 3 / 4) <= 1)
        disconnect()
    }

    /** Job 10: the photograph saves the frame on screen into the snapshot folder, only while connected. */
    @Test
    fun photographSavesTheFrame() {
        val folder = Files.createTempDirectory("snap").toFile()
        // imgPath is the preference key of the snapshot folder.
        PreferencesUtility.putString("imgPath", folder.path)
        icons()[2].performClick()
        // While disconnected, the photograph saves nothing.
        assertEquals(0, folder.list()!!.size)
        connect(usb = false)
        icons()[2].performClick()
        waitFor { folder.list()!!.isNotEmpty() }
        val file = folder.listFiles()!![0]
        // A PNG file starts with 0x89 and then "P".
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte()), file.readBytes().copyOf(2))
        waitFor { shows("Saved to ${file.absolutePath}") }
        disconnect()
        folder.deleteRecursively()
    }

    /** Job 11: the setting dialog shows the folder; Ok stores its choice, Cancel and the close icon drop it. */
    @Test
    fun settingDialogStoresOnlyOnOk() {
        PreferencesUtility.putString("imgPath", "/snap/a")
        icons()[3].performClick()
        waitFor { shows("/snap/a") }
        // The preference is changed behind the open dialog. If Cancel wrote its choice, /snap/a
        // would come back.
        PreferencesUtility.putString("imgPath", "/snap/b")
        rule.onNodeWithText("Cancel").performClick()
        assertTrue(!showsNow("Setting"))
        assertEquals("/snap/b", PreferencesUtility.getString("imgPath", ""))
        icons()[3].performClick()
        waitFor { shows("/snap/b") }
        PreferencesUtility.putString("imgPath", "/snap/c")
        // With the dialog open, its two icons come first, so index 0 is its close icon, not
        // search.
        icons()[0].performClick()
        assertTrue(!showsNow("Setting"))
        assertEquals("/snap/c", PreferencesUtility.getString("imgPath", ""))
        icons()[3].performClick()
        waitFor { shows("/snap/c") }
        PreferencesUtility.putString("imgPath", "/snap/d")
        rule.onNodeWithText("Ok").performClick()
        // Ok stores the folder the dialog shows, which replaces /snap/d.
        assertEquals("/snap/c", PreferencesUtility.getString("imgPath", ""))
    }
}
