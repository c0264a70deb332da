/*
 * Mutable width-and-height pair, both defaulting to zero.
 */
package com.evrovex.puzzle.model.editor

data class Size(var width: Int = 0, var height: Int = 0)
