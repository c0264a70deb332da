// Stand-in for SpacingItemDecoration (not served): the gaps between items (horizontal, vertical)
// and around the list's outer edges, in pixels.
package com.grzegorzojdana.spacingitemdecoration

import android.graphics.Rect

class Spacing @JvmOverloads constructor(
    var horizontal: Int = 0,
    var vertical: Int = 0,
    var edges: Rect = Rect()
)
