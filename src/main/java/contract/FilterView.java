package contract;

import com.evrovex.puzzle.model.Filter;

/**
 * The filter panel as FilterSelectionHelper sees it.
 */
public interface FilterView {

    void showToast(String message);

    void showLoading(String message);

    void dismissLoading();

    void onFilterSelected(Filter filter);
}
