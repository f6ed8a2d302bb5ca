/*
 * Returns the frame time in milliseconds exactly as given, an identity mapping.
 */
package ui

private object MarqueeStartTimeMapper : (Long) -> Long {
    override fun invoke(frameMs: Long): Long = frameMs
}
