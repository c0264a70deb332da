package base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates getLayoutId, then runs the hooks in order: view model or presenter, views, listeners,
 * data. Subclasses override the hooks they need; the Reporter callbacks (onError, onMessage,
 * onFinish, onReset, onWarning) default to nothing for subclasses that report.
 */
public abstract class BaseFragment extends Fragment {
    public Context mContext;
    private View rootView;

    public abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel();
        setupPresenter();
        registerSelectionHelper();
        initViews();
        setupViews();
        bindListeners();
        setupListeners();
        setListeners();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public View getRootView() {
        return rootView;
    }

    public void initViewModel() {
    }

    public void setupPresenter() {
    }

    public void registerSelectionHelper() {
    }

    public void initViews() {
    }

    public void setupViews() {
    }

    public void bindListeners() {
    }

    public void setupListeners() {
    }

    public void setListeners() {
    }

    public void initData() {
    }

    public void clearViewCache() {
    }

    /** Called on a page of a sheet just before the sheet hides. */
    public void onHide() {
    }

    public void logStart() {
    }

    public void onError(Exception e) {
    }

    public void onMessage(String message) {
    }

    public void onFinish() {
    }

    public void onReset() {
    }

    public void onWarning(String message) {
    }
}
