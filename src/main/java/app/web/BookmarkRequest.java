package app.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;

/**
 * A web page shown inside the app: a header with the title and a back button over a WebView.
 * create() takes a page address or HTML, build() a plain text such as a client's description.
 * Both return this fragment, ready to be shown.
 */
public class BookmarkRequest extends Fragment {
    private static final String ARG_HOME_TYPE = "home_type";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";

    /**
     * A content starting with http:// or https:// is loaded as a page; any other content is shown
     * as HTML.
     */
    public BookmarkRequest create(String homeType, String title, String content) {
        Bundle args = new Bundle();
        args.putString(ARG_HOME_TYPE, homeType);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        setArguments(args);
        return this;
    }

    /**
     * The text is escaped and its line breaks kept, so it shows as written.
     */
    public BookmarkRequest build(String homeType, String title, String text) {
        String html = text == null ? "" : TextUtils.htmlEncode(text).replaceAll("\r\n|\n|\r", "<br>");
        return create(homeType, title, html);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        String content = args.getString(ARG_CONTENT, "");
        ((TextView) view.findViewById(R.id.web_title)).setText(args.getString(ARG_TITLE, ""));
        view.findViewById(R.id.web_back).setOnClickListener(v -> ((MainActivity) requireActivity()).backAction());
        WebView webView = view.findViewById(R.id.web_view);
        if (content.startsWith("http://") || content.startsWith("https://")) {
            webView.loadUrl(content);
        } else {
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }
    }
}
