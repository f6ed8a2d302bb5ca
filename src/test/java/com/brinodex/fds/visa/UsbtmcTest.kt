/*
 * Runs the Usbtmc entry points against StandIn.device. main must print the identity reply,
 * listResources must list both USB resources in order, and write must make the device count one
 * HOME key. Each screenshot helper prints a path after "response:", and the test checks the file
 * at that path.
 */
package com.brinodex.fds.visa

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import scope.StandIn
import scope.StandIn.USB1
import scope.StandIn.USB2

class UsbtmcTest {
    /**
     * Sends everything printed to stdout or stderr during the block into one buffer. Both streams
     * are restored in finally, even when the block throws.
     */
    private fun printed(block: () -> Unit): String {
        val out = System.out
        val err = System.err
        val bytes = ByteArrayOutputStream()
        System.setOut(PrintStream(bytes, true))
        System.setErr(PrintStream(bytes, true))
        try {
            block()
        } finally {
            System.setOut(out)
            System.setErr(err)
        }
        return bytes.toString()
    }

    /** Job 12: Usbtmc lists the USB resources, queries, writes and takes screenshots of the first one. */
    @Test
    fun usbtmcTalksToTheFirstUsbDevice() {
        val device = StandIn.device
        val identity = printed { Usbtmc.main(arrayOf()) }
        assertTrue(identity, identity.contains("response:STUB,FDS1104,SIM00001,V1.0.2.5.0"))
        assertEquals(listOf(USB1, USB2), Usbtmc.listResources())

        val home = device.homeCount
        Usbtmc.write(USB2, ":PC:SYSTEMKEY:HOME")
        val until = System.currentTimeMillis() + 5000
        // The device may count the key after write returns, so the test polls every 20 ms for up
        // to 5 s.
        while (device.homeCount == home && System.currentTimeMillis() < until) Thread.sleep(20)
        assertEquals(home + 1, device.homeCount)

        val xds = printed { Usbtmc.testXDSScreenShots() }
        assertTrue(xds, xds.contains("total:"))
        // The path printed after "response:" must not exist as a file.
        assertTrue(xds, !File(xds.substringAfter("response:").trim()).exists())

        val other = printed { Usbtmc.testOtherScreenShots() }
        val screenshot = File(other.substringAfter("response:").trim())
        // The saved screenshot must start with the BMP signature "BM", and the file is deleted
        // afterwards.
        assertEquals("BM", String(screenshot.readBytes().copyOf(2)))
        screenshot.delete()
    }
}
