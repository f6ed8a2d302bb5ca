/*
 * Passes each command string to ScpiJob.addUsbtmcQueue without first checking for duplicates.
 */
package ui

import com.brinodex.fds.visa.ScpiJob

object UsbtmcQueueAdd : (String) -> Unit {
    override fun invoke(cmd: String) {
        ScpiJob.addUsbtmcQueue(cmd)
    }
}
