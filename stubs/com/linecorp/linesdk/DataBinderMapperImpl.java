/*
 * Stand-in for the LINE SDK for Android (com.linecorp.linesdk:linesdk). No package registry
 * reachable from this project serves that library, so this class is written here from the app's
 * own calls and holds only what they use. The data-binding mappers of the app's modules
 * (com.galmebex.jinfm, mobile.member, tools.snslogin DataBinderMapperImpl.collectDependencies)
 * list the LINE SDK's mapper among their dependencies.
 */
package com.linecorp.linesdk;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The data-binding mapper of the LINE SDK module. The stand-in SDK has no layouts, so it knows no
 * layout id and no binding-resource id: every look-up misses and the other mappers are asked.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
