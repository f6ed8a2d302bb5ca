/*
 * Starts a background loop on the IO dispatcher when the connection flag turns true, passing it
 * the command list, every UI callback and two empty holders for a timer and a socket client.
 * containsTouch reports whether a command string includes any of the three touch order values.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.brinodex.fds.socket.JWSClient
import java.util.Timer
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun ScpiExecute(
    scpiExecuteList: MutableList<String>,
    isConnect: Boolean,
    isNet: Boolean,
    onConnect:(Boolean) -> Unit,
    onScpiExecuteList:(String) -> Unit,
    onScpiRemove:() -> Unit,
    onScpiClear:() -> Unit,
    onImgArray: (ByteArray) -> Unit,
    onScreenHeight:(Int) -> Unit,
    onScreenWidth:(Int) -> Unit,
    snackbarVisible:(Boolean) -> Unit,
    snackbarContent:(String) -> Unit
) {

    // The effect restarts each time isConnect changes, and cancelling the previous effect also
    // cancels the loop launched inside it, so a false value stops work without starting any.
    LaunchedEffect(isConnect) {
        try {
            if(isConnect) {
                // Shared with the socket callback, which sets and reads them later
                val timerMinicap = Ref.ObjectRef<Timer?>()
                val mJWSClient = Ref.ObjectRef<JWSClient?>()

                //圖片線程
                launch(Dispatchers.IO){
                    scpiExecuteLoop(scpiExecuteList,snackbarVisible,snackbarContent,onImgArray,isNet,mJWSClient,
                        timerMinicap,onScpiClear,onConnect,onScpiExecuteList,onScpiRemove,onScreenHeight,onScreenWidth)
                }
            }
        }catch (e:Exception){
        }
    }

}

fun containsTouch(order: String): Boolean {

    // A match anywhere in the string counts, so an order carrying extra arguments still qualifies.
    return order.contains(ScpiOrder.TouchUp.value) || order.contains(ScpiOrder.TouchDown.value) || order.contains(ScpiOrder.TouchMove.value)
}
