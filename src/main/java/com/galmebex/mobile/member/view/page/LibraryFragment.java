/*
 * Lists a library's sign-in options during business login: a header row with the library logo or
 * name, followed by one button per entry in the library's auth list. onViewCreated creates the
 * BusinessLoginManager and finds the RecyclerView, and then onActivityCreated reads the arguments
 * and installs the adapter. A tap opens either a WebViewFragment (auth type "O") or a
 * LibraryLoginFragment, and each of them hands back a token. A non-empty token goes to
 * loginWithLibrary, and the manager's result is passed to the BusinessMemberActivity host. An
 * empty token is reported as a failed login.
 */
package com.galmebex.mobile.member.view.page;

import app.auth.SourceType;

import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.AnalyticsTracker;

import app.member.BusinessUser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.galmebex.mobile.member.BusinessMemberActivity;
import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.business.BusinessLoginManager;
import com.galmebex.mobile.member.model.Library;

/**
 * 2B登入--多身分選擇(圖書館)
 */
public class LibraryFragment extends Fragment implements BusinessLoginManager.onLoginResultListener {
    private RecyclerView recyclerView;
    private BusinessLoginManager businessLoginManager;

    /**
     * These three values are copied from the arguments and passed unchanged to loginWithLibrary,
     * together with the library uid and the token.
     */
    private String userId;
    private String businessBid;
    private String businessCid;

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView(Library library) {
        // Needs the inflated view. It normally exists here, because this is called from
        // onActivityCreated, which runs after onCreateView.
        if (getView() == null) {
            return;
        }

        recyclerView = getView().findViewById(R.id.fragment_library_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getView().getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter reads the auth list from library on every bind, so it holds no copy of the
        // list.
        LibraryAdapter mAdapter = new LibraryAdapter(library);
        recyclerView.setAdapter(mAdapter);
    }

    //fragment參數
    public static LibraryFragment newInstance(String userId, String businessBid, String businessCid, Library library) {
        // These keys must match the ones read in onActivityCreated. Library is stored as
        // Serializable.
        LibraryFragment fragment = new LibraryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("UserId", userId);
        bundle.putString("BusinessBid", businessBid);
        bundle.putString("BusinessCid", businessCid);
        bundle.putSerializable("Library", library);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the list is hidden, using the RecyclerView already found in
        // onViewCreated.
        if (getArguments() != null) {
            userId = getArguments().getString("UserId");
            businessBid = getArguments().getString("BusinessBid");
            businessCid = getArguments().getString("BusinessCid");
            initRecyclerView((Library) getArguments().getSerializable("Library"));
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The analytics screen and the login manager are set up only for a BusinessMemberActivity
        // host. With any other host, businessLoginManager stays null. The screen path includes the
        // business name.
        if (getActivity() != null && getActivity() instanceof BusinessMemberActivity) {
            AnalyticsTracker.INSTANCE.setDefaultScreen("借聽/" + ((BusinessMemberActivity) getActivity()).getBusinessMemberParameter().getBusinessName() + "/登入/帳號驗證 - 多身份選擇");
            AnalyticsTracker.INSTANCE.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEventBy2B, new GaEvent(GaEvent.EventName.ScreenView, ((BusinessMemberActivity) getActivity()).getBusinessMemberParameter().getBusinessName()), new GaCat(GaCat.AppSection.AppLibrary, GaCat.Event.MemberEvent.INSTANCE)
                    , "2B");

            // The manager uses the host's API environment and the activity's fragment manager, and
            // sends its results to this fragment.
            businessLoginManager = new BusinessLoginManager(getActivity(), ((BusinessMemberActivity) getActivity()).getBusinessMemberParameter().getApiEnvironment(), getActivity().getSupportFragmentManager());
            businessLoginManager.setLoginListener(this);
        }
        recyclerView = view.findViewById(R.id.fragment_library_recyclerView);
    }

    /**
     * adapter
     */
    class LibraryAdapter extends RecyclerView.Adapter {
        /**
         * Position 0 always gets LIBRARY_TYPE_INFO, and every later position gets
         * LIBRARY_TYPE_LIST.
         */
        private final static int LIBRARY_TYPE_INFO = 0;
        private final static int LIBRARY_TYPE_LIST = 1;
        private final Library library;

        public LibraryAdapter(Library library) {
            this.library = library;
        }

        /**
         * 取得list數量,需要 + 1 (introduce_info 算一個item)
         */
        @Override
        public int getItemCount() {
            // For example, 3 auth entries give 4 rows: the header at position 0 and buttons at
            // positions 1 to 3.
            return library.getData().getAuthList().size() + 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof LibraryInfoViewHolder) {
                // With a logo, the card is shown and Picasso loads the image from a fixed base URL
                // plus the logo path, falling back to icon_back on error. Without a logo, the card
                // is hidden and the title shows libname or the default library string.
                if (!TextUtils.isEmpty(library.getData().getLogo())) {
                    ((LibraryInfoViewHolder) viewHolder).cardView.setVisibility(View.VISIBLE);
                    Picasso.get().load("https://books.example/" + library.getData().getLogo()).error(R.mipmap.icon_back).into(((LibraryInfoViewHolder) viewHolder).infoImage);
                } else {
                    ((LibraryInfoViewHolder) viewHolder).cardView.setVisibility(View.GONE);
                    ((LibraryInfoViewHolder) viewHolder).titleTv.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(library.getData().getLibname())) {
                        ((LibraryInfoViewHolder) viewHolder).titleTv.setText(library.getData().getLibname());
                    } else {
                        ((LibraryInfoViewHolder) viewHolder).titleTv.setText(R.string.member_business_library_title);
                    }
                }
            } else {
                //由於有header行位置要 -1
                ((LibraryListViewHolder) viewHolder).loginTitleTv.setText(library.getData().getAuthList().get(position - 1).getButtonText());
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Chooses the layout from the type given by getItemViewType: the introduction layout
            // for the header, the button layout otherwise.
            if (viewType == LIBRARY_TYPE_INFO) {
                return new LibraryInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_library_introduce, parent, false));
            } else {
                return new LibraryListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_library_button, parent, false));
            }
        }

        /**
         * 設置RecyclerView的header
         * 將第0行定義為LIBRARY_TYPE_INFO其他皆是LIBRARY_TYPE_LIST
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return LIBRARY_TYPE_INFO;
            } else {
                return LIBRARY_TYPE_LIST;
            }
        }

        class LibraryInfoViewHolder extends RecyclerView.ViewHolder {
            private TextView titleTv;
            private CardView cardView;
            private ImageView infoImage;

            public LibraryInfoViewHolder(@NonNull View itemView) {
                super(itemView);

                titleTv = itemView.findViewById(R.id.adapter_library_title);
                cardView = itemView.findViewById(R.id.adapter_library_cardView);
                infoImage = itemView.findViewById(R.id.adapter_library_img);
            }
        }

        class LibraryListViewHolder extends RecyclerView.ViewHolder {
            private TextView loginTitleTv;
            private CardView loginBtn;

            public LibraryListViewHolder(@NonNull View itemView) {
                super(itemView);
                loginTitleTv = itemView.findViewById(R.id.tv_libraryLogin);
                loginBtn = itemView.findViewById(R.id.adapter_library_loginBtn);
                // Each tap looks up its auth entry at click time from getLayoutPosition() - 1,
                // which skips the header row.
                loginBtn.setOnClickListener(v -> {
                    // Type "O" signs in through a web view, and its URL is sent to analytics
                    // before the page opens. Every other type uses the native login form.
                    if (library.getData().getAuthList().get(getLayoutPosition() - 1).getAuth_type().equals("O")) {
                        AnalyticsTracker.INSTANCE.resolveUrl(true, library.getData().getAuthList().get(getLayoutPosition() - 1).getAuth_url(), "2B");

                        WebViewFragment fragment = WebViewFragment.newInstance(library.getData().getAuthList().get(getLayoutPosition() - 1).getAuth_url(), library.getData().getUid(), userId);
                        // A non-empty token starts the library login, and an empty one is reported
                        // to the host as a failure.
                        fragment.setGetLibraryTokenListener(token -> {
                            if (!TextUtils.isEmpty(token)) {
                                businessLoginManager.loginWithLibrary(userId, businessBid, businessCid, library.getData().getUid(), token);
                            } else {
                                if (getActivity() instanceof BusinessMemberActivity) {
                                    ((BusinessMemberActivity) getActivity()).loginFailed();
                                }
                            }
                        });
                        ((BusinessMemberActivity) getActivity()).changePage(fragment);
                    } else {
                        // The login form receives the whole library and the index of the chosen
                        // entry, not the entry itself.
                        LibraryLoginFragment fragment = LibraryLoginFragment.newInstance(library, getLayoutPosition() - 1);
                        fragment.setLibraryTokenListener(new LibraryLoginFragment.LibraryLoginListener() {
                            @Override
                            public void getTokenSuccess(String token) {
                                if (!TextUtils.isEmpty(token)) {
                                    businessLoginManager.loginWithLibrary(userId, businessBid, businessCid, library.getData().getUid(), token);
                                } else {
                                    if (getActivity() instanceof BusinessMemberActivity) {
                                        ((BusinessMemberActivity) getActivity()).loginFailed();
                                    }
                                }
                            }

                            // The account callback is left empty, because only the token path
                            // leads to login here.
                            @Override
                            public void getAccountSuccess(String account, String accountSecret) {
                            }
                        });
                        AnalyticsTracker.INSTANCE.setScreen("");
                        ((BusinessMemberActivity) getActivity()).changePage(fragment);
                    }
                });
            }
        }
    }

    /**
     * Forwards the BusinessUser to the host only when it is a BusinessMemberActivity.
     */
    @Override
    public void onBusinessLoginSuccess(BusinessUser businessUser) {
        if (getActivity() instanceof BusinessMemberActivity) {
            ((BusinessMemberActivity) getActivity()).loginSuccess(businessUser);
        }
    }

    /**
     * Every error code and source type is reduced to the host's single loginFailed call.
     */
    @Override
    public void onBusinessLoginFailed(int errorCode, SourceType sourceType) {
        if (getActivity() instanceof BusinessMemberActivity) {
            ((BusinessMemberActivity) getActivity()).loginFailed();
        }
    }

    /**
     * Token refresh events are ignored on this page.
     */
    @Override
    public void onBusinessIdTokenRefresh(String tokenType, String authToken, String uid) {}
}
