/*
 * Builds a desktop Compose bottom toolbar for finding an instrument through VisaUtility, picking
 * it and connecting to it. BottomBox keeps the found device names and the selected index as
 * remembered state. The NET/USB toggle and the search button clear or refill that list, the
 * visaSite dropdown writes the index, and the connect button passes the chosen name to
 * VisaUtility.connect. Connection and transport mode belong to the caller, which passes them in as
 * isConnect and isNet and receives changes through callbacks. Most actions check isConnect first,
 * so the list and selection change only while disconnected. The file also holds a fixed-size text
 * box, two image-based switch samples and a themed dialog wrapper.
 */
package ui

import androidx.compose.desktop.DesktopMaterialTheme
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.IconButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.brinodex.fds.visa.VisaUtility

import unnamed.ScpiOrder

import utility.ColorUtility

/**
 * The left row holds the transport toggle, the device picker, search and connect, in that order.
 * The right row holds photograph and settings. SpaceBetween pushes the two rows to opposite ends.
 */
@Composable
fun BottomBox(
    modifier: Modifier = Modifier,
    isConnect: Boolean,
    isNet: Boolean,
    onOpenDialog: (Boolean) -> Unit,
    onNet: (Boolean) -> Unit,
    onConnect: (Boolean) -> Unit,
    onScpiExecute: (String) -> Unit,
    onPhotograph: () -> Unit
) {
    // Both values survive recomposition. Index 0 with an empty list is harmless because visaSite
    // reads options[selectedIndex] only when the list is non-empty.
    val deviceList = remember { mutableStateListOf<String>() }
    val deviceIndex = remember { mutableStateOf(0) }
    Row(
        modifier, horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
        ) {
            Spacer(Modifier.size(5.dp))
            // isConnect is a remember key, so the lambda is rebuilt and sees the current
            // connection state. Switching transport clears the list and resets the index, because
            // names found on one transport are not offered for the other. While connected, a tap
            // on the toggle does nothing.
            val connectionChange = remember(isConnect, onNet,deviceList,deviceIndex){
                { newSwitchState: Boolean ->
                    if (!isConnect) {
                        onNet(newSwitchState)
                        deviceList.clear()
                        deviceIndex.value=0

                    }
                }
            }
            ConnectionSwitching(isNet, connectionChange)
            Spacer(Modifier.size(5.dp))
            val indexChange=remember(deviceIndex){{ ix:Int->deviceIndex.value=ix }}
            visaSite(deviceList, deviceIndex.value, isConnect, indexChange )
            Spacer(Modifier.size(5.dp))
            // deviceIndex is not a key, but it is the same remembered MutableState object on every
            // recomposition, so writing .value still reaches the current state.
            val searchClick=remember(isConnect, isNet, deviceList){
                {
                    if (!isConnect) {
                        // The new list may be shorter than the old one
                        deviceIndex.value = 0
                        if (isNet) {
                            deviceList.clear()
                            deviceList.addAll(VisaUtility.getNet())
                        } else {
                            deviceList.clear()
                            deviceList.addAll(VisaUtility.getUsb())
                        }
                    }
                }
            }
            RightImage(resourcePath = "ic_bottom_search.png", width = 34.dp, height = 34.dp,searchClick)
            Spacer(Modifier.size(5.dp))
            // The icon shows the action the button will take: connect while disconnected,
            // disconnect while connected.
            val connectName=  if (!isConnect) "ic_bottom_connect.png" else "ic_bottom_cdisconnect.png"

            // With an empty list the button does nothing. While disconnected it opens the selected
            // device. While connected it only sends the MinicapCancel command and does not call
            // onConnect(false) here, so clearing the connected state is left to the caller.
            val connectClick=remember(deviceList,isConnect,deviceIndex,onConnect,onScpiExecute ){
                {
                    if (deviceList.size>0) {
                        if (!isConnect){
                            val connect = VisaUtility.connect(deviceList[deviceIndex.value])
                            // A return code of 0 counts as success. Only then are the 1000 timeout
                            // set, the caller told that the device is connected and the Idn query
                            // sent. Any other code leaves the state unchanged and shows nothing.
                            if (connect.toInt()==0){
                                VisaUtility.setTimeout(1000)
                                onConnect(true)
                                onScpiExecute(ScpiOrder.Idn.value)
                            }
                        }else{
                            onScpiExecute(ScpiOrder.MinicapCancel.value)
                        }
                    }
                }
            }
            RightImage(resourcePath = connectName, width = 34.dp, height =34.dp,connectClick )
            Spacer(Modifier.size(5.dp))
        }
        Row(
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
        ) {
            // Photographing is ignored unless a device is connected.
            val photographClick=remember(isConnect,onPhotograph){{
                if (isConnect) {
                    onPhotograph()
                }
            }
            }
            RightImage(resourcePath = "ic_bottom_photograph.png", onClick = photographClick)
            // Settings opens even while connected, unlike the other buttons.
            val settingClick=remember(onOpenDialog){{ onOpenDialog(true) }}
            RightImage(resourcePath = "ic_bottom_setting.png", onClick = settingClick)
        }
    }
}

/**
 * The whole 84x34 area is one click target that asks for the opposite of net. The segment for the
 * active transport gets buttonBgColor and the other gets mainBgColor. Whether the change takes
 * effect is decided by the callback.
 */
@Composable
private fun ConnectionSwitching(
    net: Boolean, onCheckedChange: ((Boolean) -> Unit)
) {
    val clickAction=remember(onCheckedChange,net){{
        onCheckedChange(!net)
    }

    }
    Row(
        Modifier.size(84.dp, 34.dp).background(ColorUtility.mainBgColor, RoundedCornerShape(2.5.dp)).clickable(onClick = clickAction
        ),
        Arrangement.SpaceEvenly, Alignment.CenterVertically
    ) {
        CustomText(
            "NET", if (net) ColorUtility.buttonBgColor else ColorUtility.mainBgColor,
        )
        CustomText(
            "USB", if (net) ColorUtility.mainBgColor else ColorUtility.buttonBgColor
        )
    }
}

/**
 * The size and rounded background apply to the Box, while modifier goes to the inner Text. Padding
 * passed by callers therefore insets the text inside a box that keeps its fixed size.
 */
@Composable
fun CustomText(
    text: String,
    onBackground: Color = ColorUtility.mainBgColor,
    width: Dp = 40.5.dp,
    height: Dp = 31.dp, contentAlignment: Alignment = Alignment.Center, modifier: Modifier = Modifier
) {
    Box(
        Modifier.size(width, height).background(
            onBackground,
            RoundedCornerShape(2.5.dp)
        ), contentAlignment = contentAlignment
    ) {

        Text(
            text, modifier, color = ColorUtility.textColor, style = TextStyle(fontSize = 14.sp)
        )
    }
}

/**
 * Shows the selected name and opens a list of all options on click. selectedIndex must be within
 * options whenever options is non-empty. The expanded flag is local, so the menu's open state
 * never reaches the caller.
 */
@Composable
fun visaSite(
    options:SnapshotStateList<String>,
    selectedIndex: Int,
    isConnect: Boolean,
    onCheckedChange:( (Int) -> Unit)
) {
    val expanded =  remember{mutableStateOf(false)}// This MutableState controls the visibility of the dropdown

    // Display a Box to represent the dropdown toggle UI:
    // It shows the selected option as text and opens the dropdown when clicked.
    // If options is not empty (i.e., there are options in the list), this UI will be displayed.

        if (options.size>0){
            // Opening is blocked while connected, so the chosen device cannot change during a
            // connection.
            val openClick=remember(isConnect,expanded){
                {
                    if (!isConnect) {
                        expanded.value = true  // Set expanded to true to show the dropdown
                    }
                }
            }
            Box(
                modifier = Modifier.wrapContentSize()
                        .clickable(
                            onClick = openClick
                        ),
                contentAlignment = Alignment.TopStart
            ) {
                // Display the text that shows the selected option's title:
                CustomText(
                    options[selectedIndex],
                    width = 350.dp,
                    height = 34.dp, contentAlignment = Alignment.CenterStart, modifier = Modifier.padding(
                        start = 16.dp,
                        top = 0.dp,
                        end = 16.dp,
                        bottom = 0.dp
                    )
                )
                val dismissClick=remember(expanded){{ expanded.value = false }}
                // Display the dropdown menu:
                DropdownMenu(expanded =expanded.value, onDismissRequest = dismissClick, modifier = Modifier.width(350.dp)) {
                    // Each item's click lambda is remembered with its own index. A click reports
                    // that index to the caller and then closes the menu.
                    options.forEachIndexed { i, option -> // For each option in the options list:
                        // Render a DropdownMenuItem as an option in the menu:
                        val itemClick=remember(onCheckedChange,i,expanded){
                            {
                                // When an option is clicked:
                                onCheckedChange(i)  // Invoke the onSelect callback with the selected option's index.
                                expanded.value = false   // Hide the dropdown menu.
                            }}
                        DropdownMenuItem(onClick = itemClick) {
                            Text(text = option) // Display the option's title.
                        }
                    }
                }

            }
        }else{
            // Shown in place of the picker until a search fills the list.
            CustomText(
                "Click the search button to find the device",
                width = 350.dp,
                height = 34.dp, contentAlignment = Alignment.CenterStart, modifier = Modifier.padding(
                    start = 16.dp,
                    top = 0.dp,
                    end = 16.dp,
                    bottom = 0.dp
                )
            )
    }

}
/**
 * The image shows the state, and a fully transparent Switch laid over it receives the clicks.
 * net.png is shown when checked and usb.png otherwise.
 */
@Composable
fun CustomSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Box(contentAlignment = Alignment.TopStart,modifier = Modifier.size(100.dp)) {
        val thumbImage: Painter = if (checked) painterResource("net.png") else painterResource("usb.png")

        Image(
            painter = thumbImage,
            contentDescription = "Switch Thumb",
            modifier = Modifier.fillMaxSize()
        )

        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.fillMaxSize().alpha(0f)
        )
    }


}
/**
 * Keeps its own toggle state instead of taking one from a caller. Each click flips it, and the
 * icon switches between net.png and usb.png.
 */
@Composable
fun CustomSwitchExample() {
    // Hold the state of the toggle (icon) as a mutable state
    val switchState =  remember{mutableStateOf(false)}

    Column(
        modifier = Modifier.size(100.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // Create the custom icon button (toggle)
        IconButton(
            onClick = remember(switchState) {{
                // Toggle the state when the icon is clicked
                switchState.value = !switchState.value
            }},
            modifier = Modifier.padding(16.dp)
        ) {
            // Based on the state, select the icon image
            val painter = if (switchState.value) {
                painterResource("net.png")
            } else {
                painterResource("usb.png")
            }

            // Display the icon inside the button
            Image(painter = painter, contentDescription = "Switch Thumb", modifier = Modifier.fillMaxSize())
        }
    }
}
/**
 * Opens content in a Dialog titled with title and wraps it in DesktopMaterialTheme, so Material
 * components inside the dialog get that theme. onCloseRequest runs when the dialog asks to close.
 */
@Composable
fun CustomDialog(title:String,onCloseRequest:()->Unit,content:@Composable ()->Unit){
    // 对话框
    Dialog(onCloseRequest = onCloseRequest, title = title) {
        DesktopMaterialTheme {
            content()
        }
    }
}
