/*
 * Lays out a 152 dp wide right-hand control column in Compose and also provides a Swing popup for
 * short messages. Each of its two image buttons and three text buttons turns a click into the
 * value of an ScpiOrder entry and hands that string to the caller's onScpiExecute. The column
 * places the images in a top row, the text buttons in a middle area that takes the leftover
 * height, and a fixed version label at the bottom right. RightImage and RightButton are the shared
 * building blocks, and showToast stands apart from the Compose tree.
 */
package ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.awt.Toolkit

import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants

import unnamed.ScpiOrder

import utility.ColorUtility

/**
 * The caller supplies the modifier, usually for height, since the column itself fixes only the
 * width.
 */
@Composable
fun RightBox(modifier: Modifier = Modifier,
             onScpiExecute: (String) -> Unit
){
    Column(
        modifier = modifier.width(152.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        //첫 번째 Row
        Row (
            modifier = Modifier
                .width(152.dp)
                .padding(top = 18.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ){
            // remember keyed on onScpiExecute keeps the same click lambda across recompositions
            // and builds a new one only when the callback changes.
            RightImage(
                resourcePath =  "ic_right_home.svg",
                onClick =  remember(onScpiExecute) {{ onScpiExecute(ScpiOrder.Home.value)}}
            )
            RightImage(
                resourcePath =  "ic_right_touchlock.svg",
                onClick =  remember(onScpiExecute) {{ onScpiExecute(ScpiOrder.TouchLock.value)}}
            )
        }

        //두 번째 Button Column
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.SpaceEvenly,
            horizontalAlignment = Alignment.Start,
        ) {
            // The button column has weight(1f), so it takes all height not used by the top row and
            // the version text, and SpaceEvenly spreads the three buttons through that space.
            RightButton(
                text = "Auto",
                onClick = remember(onScpiExecute) {{ onScpiExecute(ScpiOrder.Auto.value)}}
            )
            RightButton(
                text = "RunStop",
                onClick = remember(onScpiExecute) {{ onScpiExecute(ScpiOrder.RunStop.value)}}
            )
            RightButton(
                text = "Single",
                onClick = remember(onScpiExecute) {{ onScpiExecute(ScpiOrder.Single.value)}}
            )
        }

        // 고정된 텍스트
        Text(
            text = "Ver:1.0.1.0.4",
            modifier = Modifier
                .align(Alignment.End)
                .padding(end = 18.dp, bottom = 15.5.dp),
            color = ColorUtility.textColor,
            style = TextStyle(fontSize = 14.sp)
        )
    }
}

@Composable
fun RightImage (resourcePath: String, width : Dp = 50.dp, height : Dp = 50.dp, onClick: () -> Unit,){
    // The whole width-by-height area is clickable and reports each click only through onClick.
    Image(
        painter = painterResource(resourcePath),
        contentDescription = "RightImage",
        modifier = Modifier
            .size(width, height)
            .clickable { onClick() }
    )
}

@Composable
fun RightButton(
    text: String,
    width: Dp = 100.dp,
    height: Dp = 50.dp,
    isBold: Boolean = true,
    shape: Shape = MaterialTheme.shapes.small,
    onClick: () -> Unit
) {
    // The wrapper lambda is rebuilt only when onClick changes, so Button gets a stable reference.
    Button(
        onClick = remember(onClick) { { onClick() } },
        modifier = Modifier.size(width, height),
        colors = ButtonDefaults.buttonColors(backgroundColor = ColorUtility.buttonBgColor),
        elevation = ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp,
            disabledElevation = 0.dp
        ),
        shape = shape,
        contentPadding = PaddingValues.Absolute() // 버튼 내부 여백 제거
    ) {
        // A null fontWeight leaves the weight to the default text style.
        Text(
            text = text,
            color = ColorUtility.textColor,
            fontWeight = if (isBold) FontWeight.Bold else null,
            textAlign = TextAlign.Center, // 텍스트를 중앙에 정렬
            style = TextStyle(fontSize = 14.sp)
        )
    }
}

/**
 * Each call opens a new borderless 300 by 100 window centred on the screen and showing the
 * message, then closes it after about two seconds without blocking the caller.
 */
fun showToast(message: String) {
    // JFrame 생성
    val frame = JFrame()
    frame.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
    frame.isUndecorated = true // 제목 표시줄 제거
    frame.setSize(300, 100)


    // 화면 크기 가져오기
    val screenSize = Toolkit.getDefaultToolkit().screenSize
    val screenWidth = screenSize.width
    val screenHeight = screenSize.height

    // 창 크기 설정 미리 frame에서 지정을 해야함.
    val frameWidth = frame.width
    // The size must be set before this point: after setSize(300, 100) a 1920 by 1080 screen gives
    // x = (1920 - 300) / 2 = 810 and y = (1080 - 100) / 2 = 490.
    val frameHeight = frame.height

    // 중앙 위치 계산
    val x = (screenWidth - frameWidth) / 2
    val y = (screenHeight - frameHeight) / 2

    frame.setLocation(x, y)

    // JPanel 생성
    val panel = JPanel()
    // With no layout manager, setBounds below is what sizes the label, and 0, 0, 300, 100 makes it
    // fill the whole window.
    panel.layout = null // 레이아웃 제거(절대 위치 사용)
    frame.contentPane = panel

    // JLabel 생성
    val label = JLabel(message, SwingConstants.CENTER)
    label.setBounds(0, 0, 300, 100) // 레이블 크기 설정
    panel.add(label)

    // 창 표시
    frame.isVisible = true

    // 2초 후에 창을 닫는 Thread 시작
    Thread {
        // The wait runs on its own thread, so the caller returns at once and the window stays open
        // for the two seconds.
        Thread.sleep(2000) // 2초 대기
        frame.dispose() // 창 닫기
    }.start()
}
