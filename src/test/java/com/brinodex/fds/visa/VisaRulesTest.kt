/*
 * Checks three rules. strip turns scientific notation into plain decimals and cuts text at a "->"
 * that is not at the start. ScpiJob acts as one shared first-in, first-out queue. VISA failures
 * reach callers either as a JVisaException status or as a nonzero return from connect.
 */
package com.brinodex.fds.visa

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import scope.StandIn
import scope.StandIn.USB1

class VisaRulesTest {

    @Test
    fun stripCleansTheReplies() {
        // The trailing CR LF is dropped and 1.5E+3 expands to 1500. "NE-W" shows that a lone minus
        // inside text is left alone.
        assertEquals("1500", UtilityMethods.strip("1.5E+3\r\n"))
        assertEquals("0.0015", UtilityMethods.strip("1.5e-3"))
        assertEquals("12", UtilityMethods.strip("12->rest"))
        assertEquals("->12", UtilityMethods.strip("->12"))
        assertEquals("NE-W", UtilityMethods.strip("NE-W"))
        assertNull(UtilityMethods.strip(null))
    }

    @Test
    fun scpiJobIsOneSharedFifo() {
        // Cleared first because the queue is shared with other tests and the UI.
        ScpiJob.clearUsbtmcJobs()
        ScpiJob.addUsbtmcQueue("a")
        ScpiJob.addUsbtmcQueue("b")
        assertTrue(ScpiJob.containsUsbtmcQueue("b"))
        assertEquals("a", ScpiJob.removeUsbtmcQueue())
        assertEquals(listOf("b"), ScpiJob.getUsbtmcQueue())
        ScpiJob.clearUsbtmcJobs()
        // Removing from an empty queue gives null rather than throwing.
        assertNull(ScpiJob.removeUsbtmcQueue())
    }

    /** Nothing listed, a resource that is not listed, and a reply that never comes. */
    @Test
    fun visaErrorsReachTheCallers() {
        // Reading StandIn.device starts the device once before any VISA call.
        StandIn.device
        val instrument = JVisaInstrument()
        // With VISA_STUB_DEVICES empty, the search fails and getUsb gives an empty list.
        StandIn.withoutDevices {
            val nothing = assertThrows(JVisaException::class.java) { instrument.listResources("?*") }
            // The hex literal is a Long in Kotlin. toInt() wraps it to the negative signed status
            // that VISA returns, and toLong() keeps that sign so it matches the exception's
            // status.
            assertEquals(0xBFFF0011.toInt().toLong(), nothing.status)
            assertTrue(VisaUtility.getUsb().isEmpty())
        }
        // connect returns a nonzero status for a resource that is not listed.
        assertNotEquals(0L, VisaUtility.connect("USB0::0x0000::0x0000::NONE::INSTR"))
        VisaUtility.disconnect()

        assertEquals(0L, instrument.openInstrument(USB1))
        instrument.setTimeout(300)
        // HOME is a command that the device answers with nothing, so the read in query2 waits out
        // the 300 ms timeout and throws 0xBFFF0015.
        val timeout = assertThrows(JVisaException::class.java) { instrument.query2(":PC:SYSTEMKEY:HOME") }
        assertEquals(0xBFFF0015.toInt().toLong(), timeout.status)
        instrument.closeInstrument()
        instrument.closeResourceManager()
    }
}
