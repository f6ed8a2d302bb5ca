/*
 * Drains a caller-owned command queue against an instrument until a cancel command ends it. Each
 * command goes over the VISA link, or partly over a websocket client when isNet is set. The loop
 * only reads the queue's head and changes the queue through onScpiRemove, onScpiExecuteList and
 * onScpiClear. A handled command stays at the head for one more pass, in which it is removed, so
 * every entry takes two iterations. Results go back through the callbacks for image bytes, screen
 * size, connection state and snackbar text.
 */
package unnamed

import com.google.gson.Gson
import com.brinodex.fds.bean.IpBean
import com.brinodex.fds.bean.RequestBean
import com.brinodex.fds.socket.JWSClient
import com.brinodex.fds.visa.VisaUtility
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * mJWSClient and timerMinicap are shared holders, so assignments made here or inside
 * ScpiSocketCallBack are seen by both.
 */
suspend fun CoroutineScope.scpiExecuteLoop(
    scpiExecuteList: MutableList<String>,
    snackbarVisible: (v: Boolean) -> Unit,
    snackbarContent: (s: String) -> Unit,
    onImgArray: (imgArray: ByteArray) -> Unit,
    isNet: Boolean,
    mJWSClient: Ref.ObjectRef<JWSClient?>,
    timerMinicap: Ref.ObjectRef<Timer?>,
    onScpiClear: () -> Unit,
    onConnect: (connect: Boolean) -> Unit,
    onScpiExecuteList: (order: String) -> Unit,
    onScpiRemove: () -> Unit,
    onScreenHeight: (Int) -> Unit,
    onScreenWidth: (Int) -> Unit,
) {

    // set after a command was handled, so it is removed from the queue on the next pass
    var replay = false
    while (true) {
        // The removal pass skips the dispatch chain and goes straight to the screenshot refill and
        // the 10 ms delay below.
        if (replay) onScpiRemove()
        else if (scpiExecuteList.size > 0) {
            println(
                "ScreenShot  ${SimpleDateFormat("HH:mm:ss.SSS").format(Date())} ${scpiExecuteList.first()}  ${scpiExecuteList.size}"
            )
            if (scpiExecuteList.first() == ScpiOrder.MinicapStart.value) {
                snackbarVisible(true)
                snackbarContent("Please wait while connecting...")
                VisaUtility.write(scpiExecuteList.first())
                // Gives the device five seconds to start capturing before the next queued command
                // is sent.
                delay(5000)
                replay = true
                continue
            } else if (scpiExecuteList.first() == ScpiOrder.ScreenShot.value) {
                val screenImage = VisaUtility.queryByte(ScpiOrder.ScreenShot.value)
                // An empty reply is dropped, and the loop pauses two seconds before the screenshot
                // can be queued again.
                if (screenImage.isNotEmpty()) onImgArray(screenImage) else delay(2000)
                replay = true
                continue
            } else if (scpiExecuteList.first() == ScpiOrder.ScreenHeight.value) {
                // The reply is parsed with toInt, so it must be a plain decimal string; a null
                // reply skips the callback.
                val result = VisaUtility.query(scpiExecuteList.first())
                if (result != null) {
                    println("Height:${result.toInt()}")
                    onScreenHeight(result.toInt())
                }
                replay = true
                continue
            } else if (scpiExecuteList.first() == ScpiOrder.ScreenWidth.value) {
                val result = VisaUtility.query(scpiExecuteList.first())
                if (result != null) {
                    println("Width:${result.toInt()}")
                    onScreenWidth(result.toInt())
                }
                replay = true
                continue
            } else if (scpiExecuteList.first() == ScpiOrder.MinicapCancel.value) {
                // In USB mode the cancel goes to the device; in net mode the device is told over
                // the websocket to close its remote session, then the timer and client are stopped
                // and both holders reset to null.
                if (!isNet) VisaUtility.write(scpiExecuteList.first()) else {
                    mJWSClient.element?.send(Gson().toJson(RequestBean().apply {
                        code = 4000
                        order = ":WSCMD:REMOTE:CLOSE"
                        sequence = "4000"
                    }))
                    timerMinicap.element?.cancel()
                    mJWSClient.element?.close()
                    timerMinicap.element = null
                    mJWSClient.element = null
                }
                onScpiClear()
                if (!isNet) VisaUtility.disconnect()
                onConnect(false)
                onImgArray(byteArrayOf())
                // The queue and image are cleared first; this is the only exit from the loop.
                break
            } else if (containsTouch(scpiExecuteList.first())) {
                // In USB mode any touch command is written unchanged; in net mode it becomes a
                // websocket touch message below.
                if (!isNet) {
                    VisaUtility.write(scpiExecuteList.first())
                    replay = true
                    continue
                }
                // Checks run in the order up, move, down using contains; a touch string matching
                // none of them falls through to the shared replay at the bottom.
                if (scpiExecuteList.first().contains(ScpiOrder.TouchUp.value)) {
                    mJWSClient.element?.send(Gson().toJson(RequestBean().apply {
                        code = 4000
                        order = ":WSCMD:TOUCH"
                        data = "up,0,0"
                    }))
                    replay = true
                    continue
                } else if (scpiExecuteList.first().contains(ScpiOrder.TouchMove.value)) {
                    // Takes the coordinates after the first space, so ":PC:MINITOUCH:MOVE 120,340"
                    // gives xy = ["120","340"] and data "move,120,340".
                    val xy = scpiExecuteList.first().split(" ")[1].split(",")
                    mJWSClient.element?.send(Gson().toJson(RequestBean().apply {
                        code = 4000
                        order = ":WSCMD:TOUCH"
                        data = "move,${xy[0]},${xy[1]}"
                    }))
                    replay = true
                    continue
                } else if (scpiExecuteList.first().contains(ScpiOrder.TouchDown.value)) {
                    val xy = scpiExecuteList.first().split(" ")[1].split(",")
                    mJWSClient.element?.send(Gson().toJson(RequestBean().apply {
                        code = 4000
                        order = ":WSCMD:TOUCH"
                        data = "down,${xy[0]},${xy[1]}"
                    }))
                    replay = true
                    continue
                }
            } else if (scpiExecuteList.first() == ScpiOrder.GetIp.value) {
                val info = VisaUtility.query(scpiExecuteList.first())
                if (info != null) {
                    info.apply {
                        // lanIp is used unless it is an empty string, otherwise wiFiIp, and the
                        // client targets port 8081 on that host.
                        val ip = Gson().fromJson(this, IpBean::class.java)
                        val socketIp = if (ip.lanIp != "") ip.lanIp else ip.wiFiIp
                        println("ws://${socketIp}:8081")
                        mJWSClient.element = JWSClient(
                            URI("ws://${socketIp}:8081"),
                            ScpiSocketCallBack(
                                mJWSClient,
                                timerMinicap,
                                onImgArray,
                                onScpiClear,
                                onConnect
                            )
                        )
                        // Sets a 5 second connection-lost timeout, then waits up to 3 seconds for
                        // the connection before the loop moves on.
                        mJWSClient.element?.connectionLostTimeout = 5
                        mJWSClient.element?.connectBlocking(3, TimeUnit.SECONDS)
                    }
                }
                replay = true
                continue
            } else if (scpiExecuteList.first() == ScpiOrder.Idn.value) {
                val result = VisaUtility.query(scpiExecuteList.first())
                // Field 1 is the model name and field 3 the version; stripping "V" and the dots
                // turns "V1.0.2.5.0" into 10250.
                result.split(",").apply {
                    val equipmentName = this[1]
                    val versions = this[3].replace("V", "").replace(".", "").toInt()
                    println("versions:${versions}")
                    // FDS models below 10250 get a message and are disconnected. Newer FDS, ADS
                    // and CEI models get height, width, then MinicapStart (USB) or GetIp (net)
                    // queued, in that order. Other names queue nothing.
                    if (equipmentName.startsWith("FDS")) {
                        if (versions < 10250) {
                            snackbarVisible(true)
                            snackbarContent("The current version is not supported. Please upgrade the system version to 1.0.2.5.0 or later")
                            onScpiClear()
                            VisaUtility.disconnect()
                            onConnect(false)
                            onImgArray(byteArrayOf())
                        } else {
                            onScpiExecuteList(ScpiOrder.ScreenHeight.value)
                            onScpiExecuteList(ScpiOrder.ScreenWidth.value)
                            if (!isNet)
                                onScpiExecuteList(ScpiOrder.MinicapStart.value)
                            else onScpiExecuteList(ScpiOrder.GetIp.value)
                        }
                    } else if (equipmentName.startsWith("ADS") || equipmentName.startsWith("CEI")) {
                        onScpiExecuteList(ScpiOrder.ScreenHeight.value)
                        onScpiExecuteList(ScpiOrder.ScreenWidth.value)
                        if (!isNet) onScpiExecuteList(ScpiOrder.MinicapStart.value)
                        else onScpiExecuteList(ScpiOrder.GetIp.value)
                    }
                }
                replay = true
                continue
            } else if (scpiExecuteList.first() == ScpiOrder.Auto.value) {
                VisaUtility.write(scpiExecuteList.first())
                // Auto is written in both modes, but only USB mode waits two seconds before it is
                // removed.
                if (!isNet) {
                    delay(2000)
                    replay = true
                    continue
                }
            } else {
                VisaUtility.write(scpiExecuteList.first())
            }
            replay = true
            continue
        }
        // In USB mode a screenshot is queued whenever none is pending, so the screen is polled
        // continuously without duplicate entries.
        if (!isNet && !scpiExecuteList.contains(ScpiOrder.ScreenShot.value))
            onScpiExecuteList(ScpiOrder.ScreenShot.value)
        delay(10)
        replay = false
    }
}
