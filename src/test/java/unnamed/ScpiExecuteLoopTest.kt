package unnamed

import com.brinodex.fds.bean.RequestBean
import com.brinodex.fds.socket.JWSClient
import com.brinodex.fds.visa.ScpiJob
import com.brinodex.fds.visa.VisaUtility
import com.google.gson.Gson
import java.net.URI
import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import scope.StandIn
import scope.StandIn.NET
import scope.StandIn.USB1
import ui.UsbtmcJobsClear
import ui.UsbtmcQueueAdd
import ui.UsbtmcQueueRemove

/** The rules of scpiExecuteLoop, run with the callbacks that the root screen hands it. */
class ScpiExecuteLoopTest {
    private val device = StandIn.device
    /**
     * The loop sets the WebSocket client through this reference, and the test reads it back.
     */
    private val client = Ref.ObjectRef<JWSClient?>()
    /**
     * This starts true so the refusal and cancel cases can see it turn false.
     */
    private var connected = true
    private var toast = ""

    /** Runs the loop on the shared queue, holding only the orders, until the condition holds; then stops it. */
    private fun loop(isNet: Boolean, vararg orders: String, until: () -> Boolean) = runBlocking {
        // The loop reads the shared queue, so clearing it first keeps out orders from earlier
        // runs.
        ScpiJob.clearUsbtmcJobs()
        orders.forEach(ScpiJob::addUsbtmcQueue)
        val job = launch(Dispatchers.IO) {
            scpiExecuteLoop(
                ScpiJob.getUsbtmcQueue(), {}, { toast = it }, {}, isNet, client, Ref.ObjectRef<Timer?>(),
                UsbtmcJobsClear, { connected = it }, UsbtmcQueueAdd, UsbtmcQueueRemove, {}, {}
            )
        }
        // This polls every 20 ms and fails after 15 s if the condition never holds.
        withTimeout(15_000) { while (!until()) delay(20) }
        // The loop is cancelled here once the condition holds.
        job.cancelAndJoin()
    }

    /** Disconnects over the network, and waits until the socket has reported its close. */
    private fun cancelOverNet() {
        val socket = client.element!!
        loop(true, ScpiOrder.MinicapCancel.value) { !connected }
        // closeBlocking waits for the close handshake, so the next case starts with no open
        // socket.
        socket.closeBlocking()
    }

    @After
    fun end() {
        ScpiJob.clearUsbtmcJobs()
        VisaUtility.disconnect()
        // The device is shared by every test class, so its defaults are restored after each test.
        device.model = "FDS1104"
        device.version = "V1.0.2.5.0"
        device.capture = false
    }

    /** FDS from V1.0.2.5.0 on, ADS and CEI connect; an older FDS is refused. */
    @Test
    fun identityDecidesTheConnection() {
        device.model = "ADS1202"
        VisaUtility.connect(USB1)
        // An ADS over USB is accepted, which shows as the loop starting the capture.
        loop(false, ScpiOrder.Idn.value) { device.capture }
        device.capture = false

        device.model = "CEI3000"
        VisaUtility.connect(NET)
        // A CEI over the network is accepted, which shows as the loop opening the WebSocket.
        loop(true, ScpiOrder.Idn.value) { client.element?.isOpen == true }
        cancelOverNet()

        device.model = "FDS1104"
        device.version = "V1.0.2.4.9"
        VisaUtility.connect(USB1)
        // Reset, since the earlier cases left it false.
        connected = true
        loop(false, ScpiOrder.Idn.value) { !connected }
        assertTrue(toast, toast.startsWith("The current version is not supported"))
        assertTrue(!device.capture)
    }

    /** Over the network touches go to the WebSocket as :WSCMD:TOUCH with down,x,y / move,x,y / up,0,0. */
    @Test
    fun touchesTakeTheirWebSocketForm() {
        val sent = CopyOnWriteArrayList<String>()
        // send is overridden to record each JSON text without a live socket.
        client.element = object : JWSClient(URI("ws://127.0.0.1:8081"), ScpiSocketCallBack(client, Ref.ObjectRef(), {}, {}, {})) {
            override fun send(text: String) {
                sent += text
            }
        }
        loop(true, "${ScpiOrder.TouchDown.value} 10,20", "${ScpiOrder.TouchMove.value} 30,40", ScpiOrder.TouchUp.value,
            ScpiOrder.MinicapCancel.value) { !connected }
        val requests = sent.map { Gson().fromJson(it, RequestBean::class.java) }
        assertEquals(listOf("down,10,20", "move,30,40", "up,0,0"), requests.take(3).map { it.data })
        // Every touch request carries order :WSCMD:TOUCH and code 4000.
        assertTrue(requests.take(3).all { it.order == ":WSCMD:TOUCH" && it.code == 4000 })
        assertEquals(":WSCMD:REMOTE:CLOSE", requests[3].order)
    }

    /** An empty LAN address falls back to the Wi-Fi address for the WebSocket. */
    @Test
    fun emptyLanIpFallsBackToWiFi() {
        // With an empty LAN address, the loop must take the Wi-Fi address as the WebSocket host.
        device.lanIp = ""
        device.wiFiIp = "127.0.0.1"
        try {
            VisaUtility.connect(NET)
            loop(true, ScpiOrder.GetIp.value) { client.element?.isOpen == true }
            assertEquals("127.0.0.1", client.element!!.uri.host)
            cancelOverNet()
        } finally {
            // The device's default addresses are restored even when the test fails.
            device.lanIp = device.address
            device.wiFiIp = ""
        }
    }
}
