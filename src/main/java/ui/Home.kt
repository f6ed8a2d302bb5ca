/*
 * Builds the main window as a Compose layout: a wide left column with the instrument screen view
 * above a bottom control bar, and a fixed-width panel on the right. All UI state (screen image
 * bytes, connection flag, network or USB mode, screen size, and dialog and toast visibility) is
 * remembered inside Home. Child composables change that state only through the lambdas passed to
 * them. ScpiExecute gets the ScpiJob queue plus setters, so the image, size, connection and
 * messages it reports flow back into this state and recompose the view.
 */
package ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brinodex.fds.visa.ScpiJob
import kotlinx.coroutines.delay
import unnamed.ScpiExecute
import utility.ColorUtility
import utility.FileUtility
import utility.PreferencesUtility

@Composable
fun Home() {
    //图像数据数组
    var imgArray by remember { mutableStateOf<ByteArray?>(null) }
    //是否在线
    var isConnect by remember { mutableStateOf(false) }
    //脚本队列
    val scpiExecuteList = remember { mutableStateListOf<String>() }
    //设备信息存储（包含宽度和高度）
    var screenHeight by remember { mutableStateOf(0) }
    // Both sizes stay 0 until ScpiExecute reports real values through its height and width
    // setters.
    var screenWidth by remember { mutableStateOf(0) }
    //网络或USB
    var isNet by remember { mutableStateOf(true) }
    //设置弹框是否展示
    var isOpenDialog by remember { mutableStateOf(false) }
    //tonast控制
    var snackbarVisible by remember { mutableStateOf(false) }
    // Set together with snackbarVisible by the save action and by ScpiExecute; a new text restarts
    // the 2 s hide timer below.
    var snackbarContent by remember { mutableStateOf("") }
    Row(
        modifier = Modifier
            .fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // RightBox has a fixed 152 dp width, and this is the only weighted child of the Row, so
        // the column takes all the remaining width.
        Column(
            modifier = Modifier.weight(9f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // BottomBox is measured first because it has no weight, and this box then fills the
            // height left over in the column.
            Box(
                modifier = Modifier.weight(9f),
                contentAlignment = Alignment.Center
            ) {
                // Gets the latest frame and the reported screen size; the black background shows
                // when there is no frame or the frame does not fill the area.
                TouchScope(
                    modifier = Modifier
                        .background(Color.Black),
                    imgArray,
                    isConnect,
                    screenHeight,
                    screenWidth,
                    UsbtmcQueueAdd
                )
                if (isOpenDialog) {
                    // Drawn after TouchScope in the same Box, so it sits on top of the screen
                    // view; the dialog closes itself by passing false.
                    SettingDialog({ isOpenDialog = it })
                }
                //弹出停留2s
                if (snackbarVisible) {
                    // The caller's modifier supplies the rounded background and pins the toast 10
                    // dp above the bottom centre of the screen area.
                    Toast(
                        Modifier
                            .padding(bottom = 10.dp)
                            .background(
                                ColorUtility.dialogBgColor,
                                RoundedCornerShape(20.dp)
                            )
                            .align(Alignment.BottomCenter),
                        snackbarContent
                    )
                    // The 2 s wait runs as an effect, so it never blocks composition; a new message
                    // restarts it, and hiding the toast leaves the composition and cancels it.
                    LaunchedEffect(snackbarContent) {
                        delay(2000)
                        snackbarVisible = false
                    }
                }
            }
            BottomBox(
                Modifier.fillMaxWidth().background(
                    ColorUtility.main2BgColor
                ),
                isConnect,
                isNet,
                { isOpenDialog = it },
                { isNet = it },
                { isConnect = it },
                UsbtmcQueueAdd,
                {
                    // Nothing is saved while no frame has arrived (imgArray is null). The folder
                    // comes from the "imgPath" preference, falling back to the working directory,
                    // and the outcome is reported through the toast setters.
                    imgArray?.apply {
                        FileUtility.saveByteArrayToFile(
                            this,
                            PreferencesUtility.getString("imgPath", System.getProperty("user.dir")),
                            { snackbarVisible = it },
                            { snackbarContent = it }
                        )
                    }
                })
        }
        // Commands from this panel reach the ScpiJob queue only while connected; when offline they
        // are dropped without any message.
        RightBox(
            modifier = Modifier
                .fillMaxHeight()
                .width(152.dp)
                .background(
                    ColorUtility.main2BgColor
                ),
            { if (isConnect) ScpiJob.addUsbtmcQueue(it) }
        )
    }
    // Reads from the same ScpiJob queue that RightBox adds to, and writes its results back through
    // the setters that follow.
    ScpiExecute(
        ScpiJob.getUsbtmcQueue(),
        isConnect,
        isNet,
        { isConnect = it },
        UsbtmcQueueAdd,
        UsbtmcQueueRemove,
        UsbtmcJobsClear,
        { imgArray = it },
        { screenHeight = it },
        { screenWidth = it },
        { snackbarVisible = it },
        { snackbarContent = it }
    )
}

@Composable
fun Toast(modifier: Modifier, content: String) {
    // Takes its background, padding and position only from the caller's modifier, so it can be
    // placed anywhere in a parent Box.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The 10 dp padding sits inside the rounded background, and wrapContentSize keeps the box
        // only as large as the text.
        Text(
            modifier = Modifier
                .padding(10.dp)
                .wrapContentSize(), textAlign = TextAlign.Center,
            text = content,
            color = ColorUtility.textColor
        )
    }
}
