/*
 * requireView throws when the fragment has no view, before its view is created or after it is
 * destroyed. The !! throws when the layout lacks the id.
 */
package kotlinx.android.synthetic.main.fragment_filter

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.angcyo.tablayout.DslTabLayout
import com.kuxin.pintushouzhang.R

// The views of fragment_filter, looked up in the fragment's view on each read.

val Fragment.tagList: RecyclerView get() = requireView().findViewById(R.id.tagList)!!

/**
 * Nothing is cached, so each access repeats the findViewById search.
 */
val Fragment.dslTabLayout: DslTabLayout get() = requireView().findViewById(R.id.dslTabLayout)!!

val Fragment.confirmLayout: View get() = requireView().findViewById(R.id.confirmLayout)!!

val Fragment.resetLayout: View get() = requireView().findViewById(R.id.resetLayout)!!

val Fragment.clearLayout: View get() = requireView().findViewById(R.id.clearLayout)!!

val Fragment.moreLayout: View get() = requireView().findViewById(R.id.moreLayout)!!
