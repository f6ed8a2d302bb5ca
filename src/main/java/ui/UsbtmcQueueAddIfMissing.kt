/*
 * Adds a command to the Usbtmc queue only when containsUsbtmcQueue reports it absent.
 */
package ui

import com.brinodex.fds.visa.ScpiJob

object UsbtmcQueueAddIfMissing : (String) -> Unit {
    override fun invoke(cmd: String) {
        if (!ScpiJob.containsUsbtmcQueue(cmd)) ScpiJob.addUsbtmcQueue(cmd)
    }
}
