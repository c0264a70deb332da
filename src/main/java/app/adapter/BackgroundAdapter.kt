package app.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * ViewPager2 pages of the background sheet, one fragment each, in list order.
 */
class BackgroundAdapter(host: Fragment, private val fragments: List<Fragment>) : FragmentStateAdapter(host) {

    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int) = fragments[position]
}
