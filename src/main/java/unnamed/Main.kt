/*
 * Starts a single-window Compose desktop app, centered at 800 by 500 dp, with an icon loaded from
 * a classpath resource, and shows Home inside a MaterialTheme.
 */
package unnamed

import androidx.compose.desktop.ui.tooling.preview.Preview
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.res.loadImageBitmap
import androidx.compose.ui.res.useResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.singleWindowApplication
import ui.Home

/**
 * 程序入口
 */
fun main() = singleWindowApplication(
    state = WindowState(
        position = WindowPosition(Alignment.Center),
        size = DpSize(800.dp, 500.dp)
    ),
    title = "Scope Pc Software",
    icon = BitmapPainter(useResource("ic_logo.ico") { loadImageBitmap(it) }),
) { App() }

/**
 * Compose 组件
 */
@Composable
@Preview
fun App() {
    // MaterialTheme gives Home and its children default colors, typography and shapes.
    MaterialTheme { Home() }
}
