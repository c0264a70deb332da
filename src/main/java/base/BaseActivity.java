/*
 * Subclasses supply only the layout and override the empty hooks they need. Views found in
 * bindViews are available by the time initViews runs.
 */
package base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows getLayoutResId, then runs bindViews, initData, initViews and setupListeners in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public abstract int getLayoutResId();

    public void bindViews() {
    }

    public void initData() {
    }

    public void initViews() {
    }

    public void setupListeners() {
    }

    /**
     * Each call searches the view hierarchy again through findViewById.
     */
    public View findViewCached(int id) {
        return findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        bindViews();
        initData();
        initViews();
        setupListeners();
    }
}
