package adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.sticker.list.StickerListFragment
import com.evrovex.puzzle.helper.net.dto.StickerBrandListDto

/**
 * One page of stickers per brand of [brands] (a list that is filled in place).
 */
class StickerPagerAdapter(host: Fragment, private val brands: List<StickerBrandListDto.Brand>) : FragmentStateAdapter(host) {
    override fun getItemCount(): Int = brands.size

    override fun createFragment(position: Int): Fragment = StickerListFragment.create(brands[position].brandId)
}
