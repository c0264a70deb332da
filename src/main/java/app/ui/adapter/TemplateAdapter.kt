/*
 * Binds each template's preview image into ivTemplate with Glide, and shows vSelected only when
 * the template's isSelected is true.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrovex.puzzle.helper.net.dto.TemplateListDto
import com.kuxin.pintushouzhang.R

/**
 * Template previews; a template marked selected shows the selection frame.
 */
class TemplateAdapter(layoutId: Int, data: MutableList<TemplateListDto.Template>) :
    BaseQuickAdapter<TemplateListDto.Template, BaseViewHolder>(layoutId, data) {

    override fun convert(holder: BaseViewHolder, item: TemplateListDto.Template) {
        val image = holder.getView<ImageView>(R.id.ivTemplate)
        Glide.with(image).load(item.renderImg).into(image)
        // Both branches set the visibility, so a recycled holder never keeps the frame from an
        // earlier item.
        holder.getView<View>(R.id.vSelected).visibility = if (item.isSelected) View.VISIBLE else View.GONE
    }
}
