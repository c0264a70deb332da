/*
 * Sets the layout, then prepares views, then attaches listeners, in that order.
 */
package app.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows getLayoutId, then runs initView and initListener.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public abstract int getLayoutId();

    public void initView() {
    }

    public void initListener() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first so that initView can find its views.
        setContentView(getLayoutId());
        initView();
        initListener();
    }
}
