/*
 * Wraps a color string and parses it into an Android color int.
 */
package com.evrovex.puzzle.model

import android.graphics.Color

data class ColorModel(
    val color: String
){
    /**
     * Parsed again on each read; parseColor throws IllegalArgumentException for unrecognized
     * strings.
     */
    val intColor get() = Color.parseColor(color)
}
