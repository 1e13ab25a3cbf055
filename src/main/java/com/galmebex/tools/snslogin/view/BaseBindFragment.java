/*
 * Base fragment that inflates the layout named by getLayoutId, binds it into mBinding and keeps
 * the root view in mView. It then calls onBindView, so a subclass wires its binding in one place
 * before the root is returned.
 */
package com.galmebex.tools.snslogin.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.galmebex.tools.snslogin._tmp.Misc;

public abstract class BaseBindFragment<DB extends ViewDataBinding> extends Fragment {

    protected DB mBinding;
    protected View mView;

    public abstract int getLayoutId();
    protected abstract void onBindView(View view, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Misc.dProcD(getClass().getSimpleName() + ".onCreateView(): Start");
        // The layout is inflated without a parent, so container is only passed on to onBindView
        // and is not used here.
        mView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        mBinding = DataBindingUtil.bind(mView);
        onBindView(mView, container, savedInstanceState);
        return mView;
    }
}
