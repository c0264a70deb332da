package kotlinx.android.synthetic.main.fragment_color_list

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.kuxin.pintushouzhang.R

// The views of fragment_color_list, looked up in the fragment's view on each read.

val Fragment.rvColorList: RecyclerView get() = requireView().findViewById(R.id.rvColorList)!!
