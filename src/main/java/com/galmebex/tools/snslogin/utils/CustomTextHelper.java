/*
 * Rebuilds a TextView's text so that each link found in an HTML-derived Spanned calls a supplied
 * listener with the link's URL, in place of the default link handling. The nested span class only
 * stores the URL and forwards clicks to the listener.
 */
package com.galmebex.tools.snslogin.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class CustomTextHelper {

    private final static String TAG = "CustomTextHelper";

    public final static String MEMBER_SERVICE_TAG = "member_binding_service";
    public final static String MEMBER_PRIVACY_TAG  = "member_binding_privacy";

    public interface CustomTextClickListener {
        void onClick(View view, String url);
    }

    /**
     * Holds the URL of one replaced link; with a null listener, clicks on it do nothing.
     */
    private static class CustomTextClick extends ClickableSpan {
        private String mUrl;
        private CustomTextClickListener mListener;

        CustomTextClick(String url, CustomTextClickListener listener) {
            mUrl = url;
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onClick(view, mUrl);
            }
        }

    }

    /**
     * To set custom TextView Click Listener
     * @param tv TextView get target. and set textView click HyperLink
     * @param span get fromHtml Spanned. (tag structure)
     * @param clickListener CustomTextClickListener click (v, url) callBack.
     */
    public static void setTextHyperLinkListener(TextView tv, Spanned span, CustomTextClickListener clickListener) {
        // Only text that already supports spans is rewritten; any other text is left as it is.
        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            // Link positions come from span, not from the TextView, so span must hold the same
            // text as tv for the ranges to line up.
            URLSpan[] spans = span.getSpans(0, text.length(), URLSpan.class);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // Removing every copied span drops the original URL spans, so only the custom click
            // spans stay active.
            ssb.clearSpans();// should clear old spans
            for (URLSpan urlSpan : spans) {
                CustomTextClick cur = new CustomTextClick(urlSpan.getURL(), clickListener);
                ssb.setSpan(cur, span.getSpanStart(urlSpan),
                        span.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(ssb);
        }
    }

}
