/*
 * Holds the title-bar layout choice for the member pages, a tablet flag and the id of the view the
 * title sits beside. The static initBarTitle applies that choice to a title TextView, and onClose
 * picks how the hosting screen is closed.
 */
package com.galmebex.tools.snslogin.viewmodel;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmebex.tools.snslogin.view.MemberListActivity;

/**
 * 會員頁標題列：平版時標題靠在關閉鈕右側，手機時置中；關閉鈕結束會員頁。
 */
public class MemberPageBarViewModel {
    private boolean isTable;
    private int titleRightOfRid;

    public boolean isTable() {
        return isTable;
    }

    public void setTable(boolean table) {
        isTable = table;
    }

    public int getTitleRightOfRid() {
        return titleRightOfRid;
    }

    /** 標題靠右對齊的 view id (關閉鈕) */
    public void setTitleRightOfRid(int titleRightOfRid) {
        this.titleRightOfRid = titleRightOfRid;
    }

    /**
     * 平版且有 rightOfRid 時標題放在該 view 右側，否則置中。標題不在 RelativeLayout 中時不動作。
     */
    public static void initBarTitle(TextView title, int rightOfRid, boolean isTable) {
        // Only RelativeLayout rules are edited; with any other parent's params the title keeps its
        // layout.
        if (!(title.getLayoutParams() instanceof RelativeLayout.LayoutParams)) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // 0 stands for no anchor view, so isTable true with rightOfRid 0 still takes the centered
        // branch.
        if (isTable && rightOfRid != 0) {
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.RIGHT_OF, rightOfRid);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            // Each branch removes the other branch's rule, so calling again with a different mode
            // switches cleanly. setLayoutParams then applies the edited rules.
            params.removeRule(RelativeLayout.RIGHT_OF);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        title.setLayoutParams(params);
    }

    /** 關閉：MemberListActivity 以 close() 結束，其他 Activity 直接 finish */
    public void onClose(Activity activity) {
        if (activity == null) return;
        if (activity instanceof MemberListActivity) {
            ((MemberListActivity) activity).close();
        } else {
            activity.finish();
        }
    }
}
