/*
 * Base activity that sets a data-binding layout as its content view and, on API 30 and above, lays
 * it out edge to edge. onCreate sets the order: the subclass's getLayoutId supplies the layout,
 * the binding is kept in mBinding, the insets listener goes on the content view, and initAct runs
 * last so subclasses can use mBinding.
 */
package com.galmebex.tools.snslogin.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galmebex.tools.snslogin.R;

public abstract class BaseBindActivity<DB extends ViewDataBinding> extends AppCompatActivity {

    protected DB mBinding;

    protected abstract int getLayoutId();
    protected abstract void initAct();

    protected void enableEdgeToEdge() {

        // Below API 30 nothing is changed and the window keeps fitting the system bars itself.
        if (Build.VERSION.SDK_INT >= 30) {

            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            Activity act = BaseBindActivity.this;
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {

                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Only top and bottom get padding from the system bar insets, keeping content
                // between the status and navigation bars; left and right padding are forced to
                // zero.
                v.setPadding(0, insets.top, 0, insets.bottom);

                //設定系統列區域的背景色
                v.setBackgroundColor(ContextCompat.getColor(act, R.color.member_page_color4));

                // The insets are returned unchanged rather than consumed, so they keep being
                // dispatched to the content view's children.
                return windowInsets;
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, getLayoutId());
        // Runs after setContentView so that the content view it looks up already holds the bound
        // layout.
        enableEdgeToEdge();
        initAct();
    }
}
