package adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An entry of a multi-type list (filter tag header, filter, background); getItemType picks its
 * item layout.
 */
public interface FilterItem extends MultiItemEntity {
}
