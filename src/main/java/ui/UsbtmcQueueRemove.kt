/*
 * No-argument callback that only calls ScpiJob.removeUsbtmcQueue; ScpiJob decides which entry
 * goes.
 */
package ui

import com.brinodex.fds.visa.ScpiJob

object UsbtmcQueueRemove : () -> Unit {
    override fun invoke() {
        ScpiJob.removeUsbtmcQueue()
    }
}
