/*
 * Identity mapping: returns the given frame time in milliseconds unchanged.
 */
package ui

private object MarqueePlayTimeMapper : (Long) -> Long {
    override fun invoke(frameMs: Long): Long = frameMs
}
