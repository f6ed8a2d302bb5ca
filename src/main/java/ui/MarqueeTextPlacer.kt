/*
 * Places the marquee layers during layout, all at y zero: the main text at the x read from a
 * shared state, an optional second text at its own stored x, and an optional gradient at the
 * origin.
 */
package ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope
import kotlin.jvm.internal.Ref

private class MarqueeTextPlacer(
    private val mainText: Ref.ObjectRef<Placeable?>,
    private val secondPlaceableWithOffset: Ref.ObjectRef<Pair<Placeable, Int>?>,
    private val gradient: Ref.ObjectRef<Placeable?>,
    private val offsetDelegate: MutableState<Int>
) : (PlacementScope) -> Unit {
    override fun invoke(scope: PlacementScope) {
        scope.run{
            val offset = offsetDelegate.marqueeTextOffset()
            // The main text ref must be filled before placement runs, or this non-null assertion
            // throws.
            mainText.element!!.place(offset, 0)
            secondPlaceableWithOffset.element?.also { (placeable, placeableOffset) ->
                placeable.place(placeableOffset, 0)
            }
            gradient.element?.place(0, 0)
        }
    }
}

private fun MutableState<Int>.marqueeTextOffset(): Int = value
