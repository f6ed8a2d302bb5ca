package scope

import com.sun.jna.Library
import com.sun.jna.Native

/** The stand-in scope that the tests share, started once; and the stub VISA's device setting. */
object StandIn {
    const val USB1 = "USB0::0x5345::0x1234::SIM00001::INSTR"
    const val USB2 = "USB0::0x5345::0x1234::SIM00002::INSTR"
    const val NET = "TCPIP0::127.0.0.1::5025::SOCKET"

    /**
     * lazy starts the server once, on first use, and every test in the JVM then shares it.
     */
    val device: ScopeDevice by lazy { ScopeDevice().apply { start() } }

    private interface C : Library {
        fun setenv(name: String, value: String, overwrite: Int): Int
    }

    /**
     * setenv from the C library changes the process environment that the native VISA library
     * reads, which System.getenv cannot do.
     */
    private val c = Native.load("c", C::class.java)

    /** Runs the block with no device listed for the stub VISA library. */
    fun withoutDevices(block: () -> Unit) {
        val devices = System.getenv("VISA_STUB_DEVICES")
        c.setenv("VISA_STUB_DEVICES", "", 1)
        try {
            block()
        } finally {
            c.setenv("VISA_STUB_DEVICES", devices, 1)
        }
    }
}
