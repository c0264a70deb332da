/*
 * Supplies, on each call, the EditorTabsViewModel held by the activity behind the context, so the
 * same instance comes back for that activity; the context must be an AppCompatActivity or the cast
 * fails.
 */
package com.evrovex.puzzle.widget.puzzle

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.editor.tabs.EditorTabsViewModel

class EditorViewModelFactory(private val context: Context) : () -> EditorTabsViewModel {
    override fun invoke(): EditorTabsViewModel {
        return ViewModelProvider(context as AppCompatActivity).get(EditorTabsViewModel::class.java)
    }
}
