/*
 * Shows a byte array as an image centred in a black, full-size box, and falls back to a 90 by 98
 * dp logo when the bytes are null, empty or cannot be decoded. Decoding runs with ImageIO on each
 * composition. The decoded image passes its release, press and move pointer events to handler
 * objects. Those handlers share the connection flag, the screen size, the command callback and a
 * remembered dragging flag. The press and move handlers also get the image's measured width and
 * height, which onSizeChanged keeps current.
 */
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
    // This is remembered above the image branch, so the flag lasts across recompositions. The
    // release, press and move handlers all receive this same holder.
    val isDragging = remember { mutableStateOf(false) }
    Box(
        modifier = modifier.fillMaxSize().background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        // Null and zero-length arrays both show the logo without trying to decode.
        if (imgArray == null || imgArray.isEmpty()) {
            Image(
                painterResource("ic_logo.svg"),
                "touch scope",
                modifier = Modifier.size(90.dp,98.dp),
            )
        } else {
            val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
            val inputStream = ByteArrayInputStream(imgArray)
            // ImageIO.read returns null for a format it does not recognise. Read errors are
            // caught, so both cases end as null and lead to the logo branch below.
            val bufferedImage: BufferedImage? = try {
                ImageIO.read(inputStream)
            } catch (e: Exception) {
                null
            }
            if (bufferedImage != null) {
                // Each composition that reaches this line decodes the bytes again and overwrites
                // the remembered bitmap.
                imageBitmap.value = bufferedImage.toComposeImageBitmap()

                // Width and height hold 0 until the first onSizeChanged callback reports the
                // laid-out size. The press and move handlers receive these same holders, so they
                // see 0 before that callback runs.
                val imageWidth = remember {
                    mutableStateOf(0)
                }


                val imageHeight = remember {
                    mutableStateOf(0)
                }

                // The release handler gets only the connection flag, the callback and the dragging
                // flag. Press and move also get the device screen size and the image's measured
                // size.
                Image(
                    painter = BitmapPainter(imageBitmap.value!!),
                    contentDescription = "touch scope",
                    modifier = Modifier
                        .onSizeChanged(ImageSizeChanged(imageWidth, imageHeight))
                        .onPointerEvent(
                            eventType = PointerEventType.Release,
                            onEvent = TouchUpHandler(isConnect, touchExecuteList, isDragging)
                        )
                        .onPointerEvent(
                            eventType = PointerEventType.Press,
                            onEvent = TouchDownHandler(
                                isConnect, screenWidth, screenHeight, touchExecuteList, isDragging, imageWidth, imageHeight
                            )
                        )
                        .onPointerEvent(
                            eventType = PointerEventType.Move,
                            onEvent = TouchMoveHandler(
                                isConnect, screenWidth, screenHeight, touchExecuteList, isDragging, imageWidth, imageHeight
                            )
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

/**
 * Decodes the bytes and draws them in a fixed 200 dp square. It has no logo fallback and does not
 * catch exceptions from ImageIO.
 */
@Composable
fun loadImageFromByteArray(byteArray: ByteArray) {
    val imageBitmap = remember { mutableStateOf<ImageBitmap?>(null) }
    val inputStream = ByteArrayInputStream(byteArray)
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
