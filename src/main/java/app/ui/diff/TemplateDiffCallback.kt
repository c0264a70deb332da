/*
 * Tells DiffUtil how two template list snapshots differ. Items match by templateId, and a matched
 * item counts as unchanged only when both renderImg and isSelected are equal.
 */
package app.ui.diff

import androidx.recyclerview.widget.DiffUtil
import com.evrovex.puzzle.helper.net.dto.TemplateListDto

/**
 * Templates are the same item when their ids match, and unchanged while preview and selection are.
 */
class TemplateDiffCallback(
    private val oldList: List<TemplateListDto.Template>,
    private val newList: List<TemplateListDto.Template>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].templateId == newList[newItemPosition].templateId

    /**
     * A change in selection alone counts as a content change. For example, the same id and
     * renderImg with isSelected going from false to true returns false, so that row is rebound.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].renderImg == newList[newItemPosition].renderImg &&
            oldList[oldItemPosition].isSelected == newList[newItemPosition].isSelected
}
