/*
 * Same behaviour as UsbtmcQueueAdd: forwards each command to ScpiJob.addUsbtmcQueue.
 */
package ui

import com.brinodex.fds.visa.ScpiJob

object UsbtmcQueueAppend : (String) -> Unit {
    override fun invoke(cmd: String) {
        ScpiJob.addUsbtmcQueue(cmd)
    }
}
