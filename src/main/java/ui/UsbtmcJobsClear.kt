/*
 * No-argument callback that only calls ScpiJob.clearUsbtmcJobs.
 */
package ui

import com.brinodex.fds.visa.ScpiJob

object UsbtmcJobsClear : () -> Unit {
    override fun invoke() {
        ScpiJob.clearUsbtmcJobs()
    }
}
