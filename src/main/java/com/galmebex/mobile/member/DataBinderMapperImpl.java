/*
 * Data binding mapper for this module that resolves layout ids and bindable-variable names,
 * delegating other layouts to three dependency mappers. Its layout tables are created empty, so
 * getDataBinder returns null and getLayoutId returns 0, which leaves actual bindings to the
 * mappers from collectDependencies. Only the BR name table holds entries.
 */
package com.galmebex.mobile.member;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 3 matches the three mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.linecorp.linesdk.DataBinderMapperImpl());
    result.add(new com.galmebex.tools.snslogin.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // The lookup is empty, so get returns its default 0, the tag check below is skipped and null
    // is returned.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and any tag missing from the empty map both give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids not in BR give null.
    return InnerBrLookup.sKeys.get(localId);
  }

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  /**
   * The JVM initializes nested holder classes only on first access, so each table is built when it
   * is first needed.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }

  private static class InnerBrLookup {
    /**
     * Keys are BR ids and values their names; for example, id 14 maps to "viewModel". Capacity 16
     * fits all 16 entries.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(16);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.bannerList, "bannerList");
      sKeys.put(BR.category, "category");
      sKeys.put(BR.categoryViewModel, "categoryViewModel");
      sKeys.put(BR.channel, "channel");
      sKeys.put(BR.episode, "episode");
      sKeys.put(BR.memberShipViewModel, "memberShipViewModel");
      sKeys.put(BR.position, "position");
      sKeys.put(BR.presenter, "presenter");
      sKeys.put(BR.publicVariable, "publicVariable");
      sKeys.put(BR.style, "style");
      sKeys.put(BR.styleList, "styleList");
      sKeys.put(BR.subCategory, "subCategory");
      sKeys.put(BR.title, "title");
      sKeys.put(BR.viewModel, "viewModel");
      sKeys.put(BR.vm, "vm");
    }
  }
}
