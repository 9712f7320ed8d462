package com.fentalix.safeguard.services

import android.util.Size
import kotlin.math.abs

// Sort key: how far a size's area is from the texture view's area.
 class NearestToFurthestSizeSelector(private val texViewArea: Int) : (Size) -> Comparable<*> {
    override fun invoke(size: Size): Comparable<*> {
        val sizeArea = size.width * size.height
        // Larger and smaller sizes rank alike: areas 2073600 and 921600 give 1152000.
        return abs(texViewArea - sizeArea)
    }
}
