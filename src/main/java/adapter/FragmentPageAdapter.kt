package adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import base.BaseFragment

/**
 * ViewPager2 pages from a fixed list of fragments, hosted as children of [host].
 */
class FragmentPageAdapter(host: Fragment, private val pages: List<BaseFragment>) : FragmentStateAdapter(host) {
    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = pages[position]
}
