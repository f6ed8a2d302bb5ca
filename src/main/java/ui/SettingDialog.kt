/*
 * Renders a settings dialog where the user picks a folder that is saved under the "imgPath"
 * preference. The path is held in local Compose state, starting from the saved preference or the
 * working directory. It is written back only when Ok is pressed; the close icon and Cancel drop
 * the edit. Every way out calls onOpenDialog(false), so hiding the dialog is left to the caller.
 */
package ui

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import javax.swing.JFileChooser
import utility.ColorUtility
import utility.PreferencesUtility

@Composable
fun SettingDialog(
    onOpenDialog: (Boolean) -> Unit
) {
    // remember keeps the edited path across recompositions, and the preference is read only on
    // first composition. If nothing is stored, the JVM's working directory (user.dir) is used.
    var imgPath by remember {
        mutableStateOf(
            PreferencesUtility.getString(
                "imgPath",
                System.getProperty("user.dir")
            )
        )
    }
    // Clipping the outer box rounds the whole dialog, so the title bar's background is also cut to
    // the 2.5dp corners.
    Box(
        modifier = Modifier.clip(RoundedCornerShape(2.5.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.background(ColorUtility.dialogBgColor)
        ) {
            // The title bar is fixed at 300dp wide, and SpaceBetween pushes the close icon to its
            // right edge.
            Row(
                modifier = Modifier.size(300.dp, 25.dp).background(ColorUtility.dialogTitleColor)
                    .padding(start = 16.dp, end = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Setting",
                    style = TextStyle(fontSize = 14.sp),
                    color = ColorUtility.dialogTextColor
                )
                // 右上角的关闭按钮
                RightImage(
                    "ic_dialog_close.png",
                    10.dp,
                    10.dp
                ) {
                    onOpenDialog(false)
                }
            }
            Spacer(modifier = Modifier.size(19.dp))
            // 中间的文件夹选择区域
            Row(
                modifier = Modifier.width(300.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Snap: ",
                    style = TextStyle(fontSize = 14.sp),
                    color = ColorUtility.dialogTextColor
                )
                // The path box is fixed at 182dp, so long paths do not widen the dialog.
                Box(
                    modifier = Modifier.size(182.dp, 22.dp)
                        .background(ColorUtility.mainBgColor, RoundedCornerShape(2.5.dp)),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // basicMarquee scrolls the path sideways when it is longer than the 182dp box.
                    Text(
                        modifier = Modifier.basicMarquee(),
                        text = imgPath,
                        color = ColorUtility.textColor
                    )
                }
                RightImage("ic_dialog_select.png", 22.dp, 22.dp) {
                    // showOpenDialog blocks the click handler until the chooser closes. Passing a
                    // null parent means it has no owner window.
                    val fileChooser = JFileChooser()
                    fileChooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
                    fileChooser.dialogTitle = "select folder"
                    // The chooser opens at the currently shown path, not at the saved preference,
                    // so repeated picks before Ok start from the last choice.
                    fileChooser.currentDirectory = File(imgPath)
                    val result = fileChooser.showOpenDialog(null)
                    // Cancel or an error in the chooser leaves imgPath unchanged.
                    if (result == JFileChooser.APPROVE_OPTION) {
                        val selectedFolder = fileChooser.selectedFile
                        val selectedFolderPath = selectedFolder.absolutePath
                        // Setting the state recomposes the path text, but nothing is saved yet.
                        imgPath = selectedFolderPath
                    }
                }
            }
            Spacer(modifier = Modifier.size(19.dp))
            // 右下角的 Ok 和 Cancel 按钮
            Row(
                modifier = Modifier.align(Alignment.End).padding(end = 31.5.dp, bottom = 11.5.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The path is saved before the dialog is closed, so the caller sees the new
                // preference once onOpenDialog(false) runs.
                RightButton("Ok", 55.dp, 23.dp, false, RoundedCornerShape(2.5.dp)) {
                    PreferencesUtility.putString("imgPath", imgPath)
                    onOpenDialog(false)
                }
                Spacer(
                    modifier = Modifier.size(10.dp)
                )
                // Closes without saving, and the unsaved path is lost once the dialog leaves
                // composition.
                RightButton("Cancel", 55.dp, 23.dp, false, RoundedCornerShape(2.5.dp)) {
                    onOpenDialog(false)
                }
            }
        }

    }
}
