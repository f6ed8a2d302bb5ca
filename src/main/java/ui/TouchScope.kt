package ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.util.Timer

import javax.imageio.ImageIO

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TouchScope(
    modifier: Modifier = Modifier,
    imgArray: ByteArray?,
    isConnect: Boolean,
    screenHeight: Int,
    screenWidth: Int,
    touchExecuteList: (String) -> Unit,
) {
    val tempConnect = remember { mutableStateOf(false) }
    tempConnect.value = isConnect
    val isDragging = remember { mutableStateOf(false) }
    Box(
        modifier = modifier.fillMaxSize().background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        // A null or empty array means there is no frame yet, so the logo is shown.
        if (imgArray == null || imgArray.isEmpty()) {
            Image(
                painterResource("ic_logo.svg"),
                "touch scope",
                modifier = Modifier.size(90.dp,98.dp),
            )
        } else {
            val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
            val inputStream = ByteArrayInputStream(imgArray)
            // A frame that cannot be decoded gives null here instead of throwing, and the logo is
            // shown in its place.
            val bufferedImage: BufferedImage? = try {
                ImageIO.read(inputStream)
            } catch (e: Exception) {
                null
            }
            if (bufferedImage != null) {
                // The frame is decoded again on every recomposition with a new imgArray, so the
                // remembered value always holds the latest frame.
                imageBitmap.value = bufferedImage.toComposeImageBitmap()

                val imageWidth = remember {
                    mutableStateOf(0)
                }


                val imageHeight = remember {
                    mutableStateOf(0)
                }

                Image(
                    painter = BitmapPainter(imageBitmap.value!!),
                    contentDescription = "touch scope",
                    modifier = Modifier
                        .onSizeChanged {
                            imageWidth.value = it.width
                            imageHeight.value = it.height
                        }
                        .onPointerEvent(
                            eventType = PointerEventType.Release,
                            onEvent = {
                                if (isConnect && isDragging.value) {
                                    // The flag is cleared before the up command is sent, so a
                                    // second Release sends no second "u 0".
                                    isDragging.value = false
                                    touchExecuteList("u 0\nc\n")
                                }
                            }
                        )
                        .onPointerEvent(
                            eventType = PointerEventType.Press,
                            onEvent = {
                                if (isConnect) {
                                    // 将控件坐标换算为设备屏幕坐标
                                    val position = it.changes.first().position
                                    // Scales from the image's laid-out pixel size to the device
                                    // screen size. For example, a press at 270 on a 540-pixel-wide
                                    // image with screenWidth 1080 sends x = 540. Before
                                    // onSizeChanged has run, imageWidth is 0 and the float
                                    // division gives infinity, which toInt clamps to
                                    // Int.MAX_VALUE.
                                    val x = (position.x * screenWidth / imageWidth.value).toInt()
                                    val y = (position.y * screenHeight / imageHeight.value).toInt()
                                    // Move and Release only act once a Press has set this flag, so
                                    // a drag that starts outside the image sends nothing.
                                    isDragging.value = true
                                    // Each command ends with "c" so the whole line is sent as one
                                    // unit. Contact 0 is used for every touch, so only a single
                                    // finger is modelled.
                                    touchExecuteList("d 0 $x $y 50\nc\n")
                                }
                            }
                        )
                        .onPointerEvent(
                            eventType = PointerEventType.Move,
                            onEvent = {
                                if (isConnect && isDragging.value) {
                                    // Uses the same scaling as Press, so down and move coordinates
                                    // stay in one screen space.
                                    val position = it.changes.first().position
                                    val x = (position.x * screenWidth / imageWidth.value).toInt()
                                    val y = (position.y * screenHeight / imageHeight.value).toInt()
                                    touchExecuteList("m 0 $x $y 50\nc\n")
                                }
                            }
                        ),
                )
            } else {
                Image(
                    painterResource("ic_logo.svg"),
                    "touch scope",
                    modifier = Modifier.size(90.dp,98.dp),
                )
            }
        }
    }
}

@Composable
fun loadImageFromByteArray(byteArray: ByteArray) {
    val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    val inputStream = ByteArrayInputStream(byteArray)
    // ImageIO.read returns null for an unrecognised format, and that fails at this non-null
    // declaration.
    val bufferedImage: BufferedImage = ImageIO.read(inputStream)
    imageBitmap.value = bufferedImage.toComposeImageBitmap()

    val bitmap = imageBitmap.value!!
    Image(
        bitmap = bitmap,
        contentDescription = "Loaded Image",
        modifier = Modifier.size(200.dp)
    )
}

private var timerMinicap: Timer? = null
