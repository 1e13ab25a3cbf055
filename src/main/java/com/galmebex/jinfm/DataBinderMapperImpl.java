/*
 * Resolves data-binding objects for this module's layouts. A layout id and an inflated root view
 * go in, and the matching binding class comes out. The id is first narrowed through layoutIdMap to
 * a small local constant, and the switch in getDataBinder picks the class for that constant. The
 * view's tag must equal the expected "layout/<name>_0" string before the binding is built.
 * getLayoutId runs the other way, from tag string to layout id, through LayoutIdLookup, while
 * InnerBrLookup turns variable ids into names. All tables are static and filled by static
 * initializers, so no setup call is needed.
 */
package com.galmebex.jinfm;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.binding.AdapterCategoryTextEntryContentBinding;
import app.ui.binding.ActivityHomeBindingImpl;
import app.ui.binding.ChannelHeaderBinding;
import app.ui.binding.ChannelInfoBinding;
import app.ui.binding.ChannelItemBinding;
import app.ui.binding.ChannelSummaryBinding;
import app.ui.binding.ContentTabBindingImpl;
import app.ui.binding.DetailCardBindingImpl;
import app.ui.binding.EpisodeItemBinding;
import app.ui.binding.FragmentFavoriteBinding;
import app.ui.binding.FragmentCategoryContentBinding;
import app.ui.binding.InputFormBindingImpl;
import app.ui.binding.ItemCardBindingImpl;
import app.ui.binding.ItemCategoryBindingImpl;
import app.ui.binding.ItemSubCategoryBindingImpl;
import app.ui.binding.LayoutBlankBinding;
import app.ui.binding.ListPanelBindingImpl;
import app.ui.binding.ListScreenBindingImpl;
import binding.HomeBinding;
import app.ui.binding.PlayerMenuItemBinding;
import app.ui.binding.PlayerScreenBindingImpl;
import app.ui.binding.RecyclerListBindingImpl;
import app.ui.binding.RecyclerOnlyBindingImpl;
import app.ui.binding.StyleCardBindingImpl;
import app.ui.binding.SwitchRowBindingImpl;

/**
 * Holds only static state, so every instance resolves layouts, tags and variable ids identically.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The local constants run from 1 to 26 with no gaps or repeats. Each one is positive because
   * getDataBinder treats 0 as "not one of these layouts", and 0 is what SparseIntArray.get returns
   * for a missing key.
   */
  private static final int LAYOUT_ADAPTERBANNER = 1;

  private static final int LAYOUT_ADAPTERCATEGORYMENU = 2;

  private static final int LAYOUT_ADAPTERCATEGORYMENUITEM = 3;

  private static final int LAYOUT_ADAPTERCATEGORYTEXTENTRYCONTENT = 4;

  private static final int LAYOUT_ADAPTERCLASSCIRCLECONTENT = 5;

  private static final int LAYOUT_ADAPTERCLASSSQUARECONTENT = 6;

  private static final int LAYOUT_ADAPTERMYLISTENPURCHASECLASS = 7;

  private static final int LAYOUT_ADAPTERMYLISTENRECENTLIST = 8;

  private static final int LAYOUT_ADAPTERMYLISTENRENTALCLASS = 9;

  private static final int LAYOUT_ADAPTERSTYLEMENU = 10;

  private static final int LAYOUT_ADAPTERSTYLEMENUITEM = 11;

  private static final int LAYOUT_CATEGORYMENUFRAG = 12;

  private static final int LAYOUT_DELETEACCOUNTFRAG = 13;

  private static final int LAYOUT_DIALOGPLAYERSETTING = 14;

  private static final int LAYOUT_FAVORITEFRAG = 15;

  private static final int LAYOUT_FRAGMENTCATEGORYCONTENT = 16;

  private static final int LAYOUT_LAYOUTBLANK = 17;

  private static final int LAYOUT_MAINCATEGORYFRAG = 18;

  private static final int LAYOUT_PLAYERBTMSHEETRATEITEM = 19;

  private static final int LAYOUT_PLAYERBTMSHEETTIMERITEM = 20;

  private static final int LAYOUT_PLAYERFRAG = 21;

  private static final int LAYOUT_RECENTLISTFRAG = 22;

  private static final int LAYOUT_RENTALFRAG = 23;

  private static final int LAYOUT_SEARCHFRAG = 24;

  private static final int LAYOUT_STEPITEM = 25;

  private static final int LAYOUT_SUBCATEGORYFRAG = 26;

  /**
   * Translates each R.layout id into one of the local constants above; the initial capacity of 26
   * equals the number of entries put in below.
   */
  private static final SparseIntArray layoutIdMap = new SparseIntArray(26);

  static {
    // Every layout put here also needs a case in getDataBinder and a tag entry in LayoutIdLookup.
    // An entry here without a matching case makes getDataBinder fall through the switch and return
    // null, and a layout absent from LayoutIdLookup gets 0 from getLayoutId.
    layoutIdMap.put(R.layout.adapter_banner, LAYOUT_ADAPTERBANNER);
    layoutIdMap.put(R.layout.adapter_category_menu, LAYOUT_ADAPTERCATEGORYMENU);
    layoutIdMap.put(R.layout.adapter_category_menu_item, LAYOUT_ADAPTERCATEGORYMENUITEM);
    layoutIdMap.put(R.layout.adapter_category_text_entry_content, LAYOUT_ADAPTERCATEGORYTEXTENTRYCONTENT);
    layoutIdMap.put(R.layout.adapter_class_circle_content, LAYOUT_ADAPTERCLASSCIRCLECONTENT);
    layoutIdMap.put(R.layout.adapter_class_square_content, LAYOUT_ADAPTERCLASSSQUARECONTENT);
    layoutIdMap.put(R.layout.adapter_mylisten_purchase_class, LAYOUT_ADAPTERMYLISTENPURCHASECLASS);
    layoutIdMap.put(R.layout.adapter_mylisten_recentlist, LAYOUT_ADAPTERMYLISTENRECENTLIST);
    layoutIdMap.put(R.layout.adapter_mylisten_rental_class, LAYOUT_ADAPTERMYLISTENRENTALCLASS);
    layoutIdMap.put(R.layout.adapter_style_menu, LAYOUT_ADAPTERSTYLEMENU);
    layoutIdMap.put(R.layout.adapter_style_menu_item, LAYOUT_ADAPTERSTYLEMENUITEM);
    layoutIdMap.put(R.layout.category_menu_frag, LAYOUT_CATEGORYMENUFRAG);
    layoutIdMap.put(R.layout.delete_account_frag, LAYOUT_DELETEACCOUNTFRAG);
    layoutIdMap.put(R.layout.dialog_player_setting, LAYOUT_DIALOGPLAYERSETTING);
    layoutIdMap.put(R.layout.favorite_frag, LAYOUT_FAVORITEFRAG);
    layoutIdMap.put(R.layout.fragment_category_content, LAYOUT_FRAGMENTCATEGORYCONTENT);
    layoutIdMap.put(R.layout.layout_blank, LAYOUT_LAYOUTBLANK);
    layoutIdMap.put(R.layout.main_category_frag, LAYOUT_MAINCATEGORYFRAG);
    layoutIdMap.put(R.layout.player_btmsheet_rate_item, LAYOUT_PLAYERBTMSHEETRATEITEM);
    layoutIdMap.put(R.layout.player_btmsheet_timer_item, LAYOUT_PLAYERBTMSHEETTIMERITEM);
    layoutIdMap.put(R.layout.player_frag, LAYOUT_PLAYERFRAG);
    layoutIdMap.put(R.layout.recentlist_frag, LAYOUT_RECENTLISTFRAG);
    layoutIdMap.put(R.layout.rental_frag, LAYOUT_RENTALFRAG);
    layoutIdMap.put(R.layout.search_frag, LAYOUT_SEARCHFRAG);
    layoutIdMap.put(R.layout.step_item, LAYOUT_STEPITEM);
    layoutIdMap.put(R.layout.sub_category_frag, LAYOUT_SUBCATEGORYFRAG);
  }

  /**
   * Binds a single root view: the layout id selects the binding class, and the root view's tag
   * confirms the view came from that layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the id is known to be local, so a view whose layout id is not
      // in layoutIdMap is never required to carry a tag here.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag, the layout name with a "_0" suffix. For example,
      // R.layout.player_frag maps to 21, so the view must be tagged "layout/player_frag_0" to get
      // a PlayerScreenBindingImpl. Any other non-null tag throws IllegalArgumentException carrying
      // the layout name and the received tag.
      switch(localizedLayoutId) {
        case  LAYOUT_ADAPTERBANNER: {
          if("layout/adapter_banner_0".equals(tag)) {
            return new ContentTabBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_banner is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERCATEGORYMENU: {
          if("layout/adapter_category_menu_0".equals(tag)) {
            return new ItemCategoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_category_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERCATEGORYMENUITEM: {
          if("layout/adapter_category_menu_item_0".equals(tag)) {
            return new ItemSubCategoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_category_menu_item is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERCATEGORYTEXTENTRYCONTENT: {
          if("layout/adapter_category_text_entry_content_0".equals(tag)) {
            return new AdapterCategoryTextEntryContentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_category_text_entry_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERCLASSCIRCLECONTENT: {
          if("layout/adapter_class_circle_content_0".equals(tag)) {
            return new ChannelHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_class_circle_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERCLASSSQUARECONTENT: {
          if("layout/adapter_class_square_content_0".equals(tag)) {
            return new ChannelInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_class_square_content is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERMYLISTENPURCHASECLASS: {
          if("layout/adapter_mylisten_purchase_class_0".equals(tag)) {
            return new ChannelSummaryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_mylisten_purchase_class is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERMYLISTENRECENTLIST: {
          if("layout/adapter_mylisten_recentlist_0".equals(tag)) {
            return new EpisodeItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_mylisten_recentlist is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERMYLISTENRENTALCLASS: {
          if("layout/adapter_mylisten_rental_class_0".equals(tag)) {
            return new ChannelItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_mylisten_rental_class is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERSTYLEMENU: {
          if("layout/adapter_style_menu_0".equals(tag)) {
            return new ListPanelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_style_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERSTYLEMENUITEM: {
          if("layout/adapter_style_menu_item_0".equals(tag)) {
            return new StyleCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_style_menu_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CATEGORYMENUFRAG: {
          if("layout/category_menu_frag_0".equals(tag)) {
            return new ListScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for category_menu_frag is invalid. Received: " + tag);
        }
        case  LAYOUT_DELETEACCOUNTFRAG: {
          if("layout/delete_account_frag_0".equals(tag)) {
            return new DetailCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for delete_account_frag is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPLAYERSETTING: {
          if("layout/dialog_player_setting_0".equals(tag)) {
            return new SwitchRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_player_setting is invalid. Received: " + tag);
        }
        case  LAYOUT_FAVORITEFRAG: {
          if("layout/favorite_frag_0".equals(tag)) {
            return new FragmentFavoriteBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for favorite_frag is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCATEGORYCONTENT: {
          if("layout/fragment_category_content_0".equals(tag)) {
            return new FragmentCategoryContentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_category_content is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTBLANK: {
          if("layout/layout_blank_0".equals(tag)) {
            return new LayoutBlankBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_blank is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINCATEGORYFRAG: {
          if("layout/main_category_frag_0".equals(tag)) {
            return new HomeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for main_category_frag is invalid. Received: " + tag);
        }
        // The rate and timer sheet items both yield PlayerMenuItemBinding; the only difference
        // between this case and the next is which tag string is accepted.
        case  LAYOUT_PLAYERBTMSHEETRATEITEM: {
          if("layout/player_btmsheet_rate_item_0".equals(tag)) {
            return new PlayerMenuItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for player_btmsheet_rate_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERBTMSHEETTIMERITEM: {
          if("layout/player_btmsheet_timer_item_0".equals(tag)) {
            return new PlayerMenuItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for player_btmsheet_timer_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERFRAG: {
          if("layout/player_frag_0".equals(tag)) {
            return new PlayerScreenBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_frag is invalid. Received: " + tag);
        }
        case  LAYOUT_RECENTLISTFRAG: {
          if("layout/recentlist_frag_0".equals(tag)) {
            return new RecyclerListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for recentlist_frag is invalid. Received: " + tag);
        }
        case  LAYOUT_RENTALFRAG: {
          if("layout/rental_frag_0".equals(tag)) {
            return new RecyclerOnlyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for rental_frag is invalid. Received: " + tag);
        }
        case  LAYOUT_SEARCHFRAG: {
          if("layout/search_frag_0".equals(tag)) {
            return new InputFormBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for search_frag is invalid. Received: " + tag);
        }
        case  LAYOUT_STEPITEM: {
          if("layout/step_item_0".equals(tag)) {
            return new ItemCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for step_item is invalid. Received: " + tag);
        }
        // Constant 26 is the highest value in layoutIdMap, so with this case every value the map
        // can return has a branch that either returns or throws.
        case  LAYOUT_SUBCATEGORYFRAG: {
          if("layout/sub_category_frag_0".equals(tag)) {
            return new ActivityHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sub_category_frag is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not a key of layoutIdMap, because every local constant has a
    // case that returns or throws.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same result as an unknown tag, so callers see a single "not found"
    // value.
    if (tag == null) {
      return 0;
    }
    // Lookup is by exact string; for example, "layout/step_item_0" gives R.layout.step_item.
    // Unboxing is guarded because HashMap.get returns null for a missing key. The first call here
    // also triggers LayoutIdLookup's static initializer.
    Integer tmpVal = LayoutIdLookup.layoutIdsByName.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any table is touched, so views[0] below always
    // exists.
    if (views == null || views.length == 0) {
      return null;
    }
    // For a local layout only the first view's tag is checked, and a missing tag throws
    // RuntimeException. In every other case, local or not, the method returns null, since no
    // branch here constructs a binding from several views.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Gives the variable name of a BR id, or null for an id that is not one of this module's.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // The first call reads sKeys and so runs InnerBrLookup's static block, which means the 16
    // names are loaded on first use rather than when this mapper class loads.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 6 equals the number of mappers added. Each call builds a new list holding new
    // mapper instances, so changing a returned list does not affect later calls.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.linecorp.linesdk.DataBinderMapperImpl());
    result.add(new com.galmebex.mobile.member.DataBinderMapperImpl());
    result.add(new com.galmebex.tools.dynamiclinkmodule.DataBinderMapperImpl());
    result.add(new com.galmebex.tools.pushmodule.DataBinderMapperImpl());
    result.add(new com.galmebex.tools.snslogin.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder for the id-to-name pairs; the JVM runs its static initializer only when sKeys is
   * first read.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 16 equals the number of entries put in the static block below.
     */
    static final android.util.SparseArray<String> sKeys = new android.util.SparseArray<String>(16);

    static {
      // Each name string is spelled exactly like the BR field it is keyed by, so looking up BR.vm
      // returns "vm" and BR._all returns "_all".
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

  /**
   * Its tag strings are the same ones tested in getDataBinder's cases. A tag that getLayoutId
   * resolves to an id will therefore pass the tag check when a view with that tag is bound under
   * that id.
   */
  private abstract static class LayoutIdLookup {
    static final HashMap<String, Integer> layoutIdsByName;
    static {
      // The capacity of 26 is the entry count. This table pairs tags with layout ids, while
      // layoutIdMap pairs layout ids with local constants; both hold the same 26 layouts.
      layoutIdsByName = new HashMap<String, Integer>(26);
      layoutIdsByName.put("layout/adapter_banner_0", R.layout.adapter_banner);
      layoutIdsByName.put("layout/adapter_category_menu_0", R.layout.adapter_category_menu);
      layoutIdsByName.put("layout/adapter_category_menu_item_0", R.layout.adapter_category_menu_item);
      layoutIdsByName.put("layout/adapter_category_text_entry_content_0", R.layout.adapter_category_text_entry_content);
      layoutIdsByName.put("layout/adapter_class_circle_content_0", R.layout.adapter_class_circle_content);
      layoutIdsByName.put("layout/adapter_class_square_content_0", R.layout.adapter_class_square_content);
      layoutIdsByName.put("layout/adapter_mylisten_purchase_class_0", R.layout.adapter_mylisten_purchase_class);
      layoutIdsByName.put("layout/adapter_mylisten_recentlist_0", R.layout.adapter_mylisten_recentlist);
      layoutIdsByName.put("layout/adapter_mylisten_rental_class_0", R.layout.adapter_mylisten_rental_class);
      layoutIdsByName.put("layout/adapter_style_menu_0", R.layout.adapter_style_menu);
      layoutIdsByName.put("layout/adapter_style_menu_item_0", R.layout.adapter_style_menu_item);
      layoutIdsByName.put("layout/category_menu_frag_0", R.layout.category_menu_frag);
      layoutIdsByName.put("layout/delete_account_frag_0", R.layout.delete_account_frag);
      layoutIdsByName.put("layout/dialog_player_setting_0", R.layout.dialog_player_setting);
      layoutIdsByName.put("layout/favorite_frag_0", R.layout.favorite_frag);
      layoutIdsByName.put("layout/fragment_category_content_0", R.layout.fragment_category_content);
      layoutIdsByName.put("layout/layout_blank_0", R.layout.layout_blank);
      layoutIdsByName.put("layout/main_category_frag_0", R.layout.main_category_frag);
      layoutIdsByName.put("layout/player_btmsheet_rate_item_0", R.layout.player_btmsheet_rate_item);
      layoutIdsByName.put("layout/player_btmsheet_timer_item_0", R.layout.player_btmsheet_timer_item);
      layoutIdsByName.put("layout/player_frag_0", R.layout.player_frag);
      layoutIdsByName.put("layout/recentlist_frag_0", R.layout.recentlist_frag);
      layoutIdsByName.put("layout/rental_frag_0", R.layout.rental_frag);
      layoutIdsByName.put("layout/search_frag_0", R.layout.search_frag);
      layoutIdsByName.put("layout/step_item_0", R.layout.step_item);
      layoutIdsByName.put("layout/sub_category_frag_0", R.layout.sub_category_frag);
    }
  }
}
