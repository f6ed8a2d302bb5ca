/*
 * Three marquee layers: main text, secondary text and edge gradient.
 */
package ui

enum class MarqueeLayers {
    MainText,
    SecondaryText,
    EdgesGradient
}
