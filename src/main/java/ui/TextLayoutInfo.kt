/*
 * Pairs a text width with its container's width as plain values.
 */
package ui

private data class TextLayoutInfo(
    val textWidth: Int,
    val containerWidth: Int
)
