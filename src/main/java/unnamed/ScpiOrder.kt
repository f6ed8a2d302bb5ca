/*
 * Maps each instrument command to the SCPI string the execute loop sends; entries ending in "?"
 * are queries.
 */
package unnamed

enum class ScpiOrder(val value: String) {
    ScreenHeight(":PC:SCREEN:HEIGHT?"),
    ScreenWidth(":PC:SCREEN:WIDTH?"),
    MinicapStart(":PC:MINICAP:START"),
    MinicapCancel(":PC:MINICAP:CANCEL"),
    ScreenShot(":PC:MINICAP:GET?"),
    Auto(":FPAnel:PRESS AUTOset"),
    RunStop(":FPAnel:PRESS RUnstop"),
    Single(":FPAnel:PRESS SINGleseq"),
    Home(":PC:SYSTEMKEY:HOME"),
    TouchLock(":FPAnel:PRESS KEYTouch"),
    /**
     * Touch strings get coordinates appended, so the loop matches them with contains.
     */
    TouchDown(":PC:MINITOUCH:DOWN"),
    TouchUp(":PC:MINITOUCH:UP"),
    TouchMove(":PC:MINITOUCH:MOVE"),
    GetIp(":PC:IP?"),
    Idn("*IDN?"),
}
