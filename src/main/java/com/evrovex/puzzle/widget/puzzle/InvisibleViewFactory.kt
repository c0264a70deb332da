/*
 * Builds a new FloatingActionBar on each call, already INVISIBLE, so it takes layout space but is
 * not shown.
 */
package com.evrovex.puzzle.widget.puzzle

import android.content.Context
import android.view.View
import app.floatingbar.FloatingActionBar

class InvisibleViewFactory(private val context: Context) : () -> FloatingActionBar {
    override fun invoke(): FloatingActionBar {
        return FloatingActionBar(context).also { view ->
            view.visibility = View.INVISIBLE
        }
    }
}
