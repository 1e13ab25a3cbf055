/*
 * Turns the root views of five layouts into their generated binding classes. A layout resource id
 * is first mapped to a local constant 1 to 5. The root view's tag must then equal
 * "layout/<name>_0" before the matching BindingImpl is built. getLayoutId maps a tag back to its
 * resource id, convertBrIdToString maps BR ids to names, and collectDependencies names two further
 * mappers for data binding to consult for layouts outside this module.
 */
package com.galmebex.tools.snslogin;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galmebex.tools.snslogin.databinding.ActivityMemberListBindingImpl;
import com.galmebex.tools.snslogin.databinding.FragmentMemberBindedBindingImpl;
import com.galmebex.tools.snslogin.databinding.FragmentMemberBindingBindingImpl;
import com.galmebex.tools.snslogin.databinding.FragmentMemberListBindingImpl;
import com.galmebex.tools.snslogin.databinding.MemberPageBarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for an unknown layout, so 0 means
   * the layout is not handled here.
   */
  private static final int LAYOUT_ACTIVITYMEMBERLIST = 1;

  private static final int LAYOUT_FRAGMENTMEMBERBINDED = 2;

  private static final int LAYOUT_FRAGMENTMEMBERBINDING = 3;

  private static final int LAYOUT_FRAGMENTMEMBERLIST = 4;

  private static final int LAYOUT_MEMBERPAGEBAR = 5;

  /**
   * Capacity 5 equals the five entries put below; a new layout needs an entry here, a case in
   * getDataBinder and a tag in InnerLayoutIdLookup.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.galmebex.tools.snslogin.R.layout.activity_member_list, LAYOUT_ACTIVITYMEMBERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.galmebex.tools.snslogin.R.layout.fragment_member_binded, LAYOUT_FRAGMENTMEMBERBINDED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.galmebex.tools.snslogin.R.layout.fragment_member_binding, LAYOUT_FRAGMENTMEMBERBINDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.galmebex.tools.snslogin.R.layout.fragment_member_list, LAYOUT_FRAGMENTMEMBERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.galmebex.tools.snslogin.R.layout.member_page_bar, LAYOUT_MEMBERPAGEBAR);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // The second dependency is the mapper from the com.linecorp.linesdk package, so that library's
    // layouts can be bound too.
    result.add(new com.linecorp.linesdk.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: inflating R.layout.member_page_bar gives local id 5; a root tagged
    // "layout/member_page_bar_0" yields MemberPageBarBindingImpl, any other tag throws
    // IllegalArgumentException, and a layout id not in the table gives 0 and null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A mapped layout whose root has no tag cannot be matched to its variant, so this fails
      // instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // There is no default branch; each of the five constants the lookup can return has its own
      // case, and each case either returns or throws.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMEMBERLIST: {
          if ("layout/activity_member_list_0".equals(tag)) {
            return new ActivityMemberListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_member_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEMBERBINDED: {
          if ("layout/fragment_member_binded_0".equals(tag)) {
            return new FragmentMemberBindedBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_member_binded is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEMBERBINDING: {
          if ("layout/fragment_member_binding_0".equals(tag)) {
            return new FragmentMemberBindingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_member_binding is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEMBERLIST: {
          if ("layout/fragment_member_list_0".equals(tag)) {
            return new FragmentMemberListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_member_list is invalid. Received: " + tag);
        }
        case  LAYOUT_MEMBERPAGEBAR: {
          if ("layout/member_page_bar_0".equals(tag)) {
            return new MemberPageBarBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for member_page_bar is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A null from the map becomes 0; otherwise the Integer is unboxed into the resource id.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name of a BR id, or null for an id that is not in BR.
   */
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // After the tag check this returns null even for a mapped layout, so none of the five layouts
    // is bound from a view array here.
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

  private static class InnerBrLookup {
    /**
     * One entry per BR constant from 0 to 15, keyed by the constants themselves; a BR field with
     * no line here converts to null.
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

  private static class InnerLayoutIdLookup {
    /**
     * The inverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by root tag; these tag strings must stay
     * equal to those compared in getDataBinder.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_member_list_0", com.galmebex.tools.snslogin.R.layout.activity_member_list);
      sKeys.put("layout/fragment_member_binded_0", com.galmebex.tools.snslogin.R.layout.fragment_member_binded);
      sKeys.put("layout/fragment_member_binding_0", com.galmebex.tools.snslogin.R.layout.fragment_member_binding);
      sKeys.put("layout/fragment_member_list_0", com.galmebex.tools.snslogin.R.layout.fragment_member_list);
      sKeys.put("layout/member_page_bar_0", com.galmebex.tools.snslogin.R.layout.member_page_bar);
    }
  }
}
