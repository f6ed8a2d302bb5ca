/*
 * Handles websocket events for a remote session. On open it sends a remote-start request and
 * schedules heartbeat requests. Binary frames are copied out and handed to the image callback. On
 * close it calls the clear callback, disconnects VISA, reports the connection as false and sends
 * an empty image. The client holder must be filled before onOpen runs, or both sends are skipped
 * by the null-safe call.
 */
package unnamed

import com.google.gson.Gson
import com.brinodex.fds.bean.RequestBean
import com.brinodex.fds.socket.JWSClient
import com.brinodex.fds.visa.VisaUtility
import java.nio.ByteBuffer
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import org.java_websocket.handshake.ServerHandshake

class ScpiSocketCallBack(
    private val mJWSClient: Ref.ObjectRef<JWSClient?>,
    private val timerMinicap: Ref.ObjectRef<Timer?>,
    private val onImgArray: (ByteArray) -> Unit,
    private val onScpiClear:() -> Unit,
    private val onConnect:(Boolean) -> Unit
) : JWSClient.JWSCallBack {
    override fun onOpen(handshakedata: ServerHandshake?) {
        val requestBean = RequestBean()
        requestBean.code = 4000
        requestBean.order = ":WSCMD:REMOTE:START"
        requestBean.sequence = "4000"
        mJWSClient.element?.send(Gson().toJson(requestBean))
        timerMinicap.element = Timer()
        // The first beat goes out after 100 ms, then every 5 seconds on the timer's own thread.
        timerMinicap.element?.schedule(object : TimerTask() {
            override fun run() {
                val requestBean = RequestBean()
                requestBean.code = 4000
                requestBean.order = ":WSCMD:BEAT"
                requestBean.sequence = "4000"
                mJWSClient.element?.send(Gson().toJson(requestBean))
            }
        }, 100, 5 * 1000L)
    }

    override fun onMessage(message: String?) {

    }

    override fun onMessage(bytes: ByteBuffer) {
        val b = ByteArray(bytes.remaining())
        // This indexed get is ByteBuffer.get(byte[]), which copies all remaining bytes into b and
        // advances the buffer's position.
        bytes[b]
        onImgArray(b)

    }

    override fun onClose() {
        onScpiClear()
        VisaUtility.disconnect()
        onConnect(false)
        onImgArray(ByteArray(0))
    }
}
