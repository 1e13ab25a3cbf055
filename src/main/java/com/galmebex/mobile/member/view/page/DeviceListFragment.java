/*
 * Shows the signed-in member's registered devices and lets the user pick one and delete it after a
 * confirmation dialog. onCreateView reads the arguments set by one of the two factory methods,
 * themes the views and starts a DeviceAsyncTask that loads the list. The task reports back through
 * the onDeviceTaskListener methods, which install a DeviceAdapter over the returned list. Choosing
 * a row calls onDeviceSelect, which stores the id and name that the delete button later uses, and
 * a successful delete removes the matching entry from the same list the adapter shows. An expired
 * credential opens a status dialog, and dismissing it is forwarded to the host through Callback.
 */
package com.galmebex.mobile.member.view.page;

import app.member.MemberUser;

import app.common.ViewUtils;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.galmebex.mobile.member.MemberActivity;
import com.galmebex.mobile.member.R;
import com.galmebex.mobile.member.model.DeviceObject;
import com.galmebex.mobile.member.task.DeviceAsyncTask;
import com.galmebex.mobile.member.view.adapter.DeviceAdapter;
import com.galmebex.mobile.member.view.adapter.DeviceListener;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 裝置列表
 */
public class DeviceListFragment extends Fragment implements DeviceAsyncTask.onDeviceTaskListener, DeviceListener, View.OnClickListener {
    private ConstraintLayout layout_device_list;
    private Button btn_delete_device;
    private TextView text_message;
    private ProgressBar progressBar;
    private RecyclerView recycler_view_devices;
    private StatusDialog statusDialog;

    /**
     * Token sent with every device request. It comes from mCurrentUser when a user was passed,
     * otherwise from the "idToken" argument, but only outside the member page.
     */
    private String idToken;
    private MemberUser mCurrentUser;
    /**
     * This device's id from the "deviceId" argument, passed unchanged to both the list and delete
     * tasks.
     */
    private String userDeviceId;
    private String api_environment;
    /**
     * Theme key from the arguments. The dialog code tests it for "Bundle_Theme_Light" while the
     * layout code tests it for "Bundle_Theme_Dark", so any other value gets a dark dialog on a
     * light page.
     */
    private String pageTheme;
    /**
     * True only when built by newInstanceFromMemberPage. It decides where the token comes from,
     * whether the list gets action-bar padding, and whether MemberActivity is told about a delete.
     */
    private boolean mFromMemberPage;

    /**
     * Kept as a String because it is only formatted into the warning text resource.
     */
    private final static String DEVICE_LIMIT_COUNT = "3";

    /**
     * The same list instance is handed to the adapter, so removing an entry here and notifying the
     * adapter updates the rows.
     */
    private ArrayList<DeviceObject> deviceObjects;
    private DeviceAdapter deviceAdapter;

    /**
     * A value of 0 means nothing has been chosen, and onClick ignores the delete button while it
     * is 0.
     */
    private int mSelectedDeviceId;
    private String mSelectedDeviceName;

    private Callback callback;

    /**
     * Binds the views and fills the warning text with the limit. It must run before onCreateView
     * reads the arguments, because the theming code writes to these views.
     */
    private void initView(View view) {
        layout_device_list = view.findViewById(R.id.layout_device_list);
        btn_delete_device = view.findViewById(R.id.btn_delete_device);
        btn_delete_device.setOnClickListener(this);
        text_message = view.findViewById(R.id.text_message);
        text_message.setText(getString(R.string.member_device_warning_text, DEVICE_LIMIT_COUNT));
        progressBar = view.findViewById(R.id.progressBar);
        recycler_view_devices = view.findViewById(R.id.recycler_view_devices);

        // The divider needs the activity as its Context, so it is skipped when the fragment is
        // detached.
        if (isAdded() && getActivity() != null)
            recycler_view_devices.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    /**
     * Starts the delete task for device_id with the current user, token and this device's details,
     * and reports results to this fragment. It does nothing when there is no activity.
     */
    private void deleteDevice(int device_id) {
        if (getActivity() == null)
            return;

        // On API 25 and above, the user-visible device name is read from global settings. Below
        // that, Build.DEVICE is sent in its place.
        if (isAdded() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            String device_name = Settings.Global.getString(getActivity().getContentResolver(), "device_name");
            new DeviceAsyncTask(device_id, getActivity(), mCurrentUser, idToken, userDeviceId, Build.MODEL, device_name, api_environment)
                    .setOnDeviceTaskListener(this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            new DeviceAsyncTask(device_id, getActivity(), mCurrentUser, idToken, userDeviceId, Build.MODEL, Build.DEVICE, api_environment)
                    .setOnDeviceTaskListener(this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Uses the same name choice as deleteDevice but the list-loading constructor, which takes no
     * user or target id and receives mFromMemberPage instead.
     */
    private void loadDeviceList() {
        if (isAdded() && getActivity() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            String device_name = Settings.Global.getString(getActivity().getContentResolver(), "device_name");
            new DeviceAsyncTask(idToken, userDeviceId, Build.MODEL, device_name, api_environment, mFromMemberPage)
                    .setOnDeviceTaskListener(this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            new DeviceAsyncTask(idToken, userDeviceId, Build.MODEL, Build.DEVICE, api_environment, mFromMemberPage)
                    .setOnDeviceTaskListener(this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Factory for callers that hold only a token. It stores the token under "idToken" with
     * from_member_page false, so onCreateView reads the token from the arguments. Bundle(4) is
     * only an initial capacity, so the five entries still fit.
     */
    public static Fragment newInstance(String pageTheme, String api_environment, String idToken, String deviceId) {
        Fragment fragment = new DeviceListFragment();
        Bundle args = new Bundle(4);
        args.putString("pageTheme", pageTheme);
        args.putString("api_environment", api_environment);
        args.putString("idToken", idToken);
        args.putString("deviceId", deviceId);
        args.putBoolean("from_member_page", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for the member page. It stores the Serializable user instead of a token, and
     * onCreateView takes the token from that user.
     */
    public static Fragment newInstanceFromMemberPage(String pageTheme, String api_environment, MemberUser user, String deviceId) {
        Fragment fragment = new DeviceListFragment();
        Bundle args = new Bundle(4);
        args.putString("pageTheme", pageTheme);
        args.putString("api_environment", api_environment);
        args.putBoolean("from_member_page", true);
        args.putSerializable("user", user);
        args.putString("deviceId", deviceId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a confirmation dialog with a bold title and a message naming the chosen device.
     * Confirm calls deleteDevice with the id captured here, and cancel only closes the dialog.
     */
    private void showDeleteAlertDialog(String title, int device_id) {
        if (!isAdded() || getActivity() == null)
            return;

        MaterialAlertDialogBuilder builder;
        if(pageTheme.equals("Bundle_Theme_Light"))
            builder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(getActivity(), R.style.DialogTheme));
        else
            builder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(getActivity(), R.style.DarkDialogTheme));
        builder.setTitle(Html.fromHtml("<b>" + getString(R.string.member_device_delete_dialog_title) + "</b>", Html.FROM_HTML_MODE_LEGACY));
        builder.setMessage(getActivity().getString(R.string.member_device_delete_dialog_message, title));
        builder.setPositiveButton(R.string.member_device_delete_dialog_confirm, (dialog, which) -> deleteDevice(device_id));
        builder.setNegativeButton(R.string.member_device_delete_dialog_cancel, (dialog, which) -> {
        });

        AlertDialog dialog = builder.create();
        // The button colours are applied once the dialog is shown, because that is when its
        // buttons exist.
        dialog.setOnShowListener(d -> {
            if (Objects.equals(pageTheme, "Bundle_Theme_Light")) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.light_navy, null));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.light_navy, null));
            } else {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white, null));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white, null));
            }
        });

        dialog.show();
    }

    /**
     * Dismisses any earlier status dialog so that only one is shown, then opens a re-login prompt.
     * Its dismissal calls onUserExpired only if a callback was set.
     */
    private void showLogoutDialog() {
        if (statusDialog != null)
            statusDialog.dismiss();

        statusDialog = StatusDialog.newInstance(8, R.mipmap.status_ok, getString(R.string.member_login_again), false, true);
        statusDialog.setOnDialogDismissListener(new StatusDialog.OnDialogDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null)
                    callback.onUserExpired();
            }
        });
        statusDialog.show(getChildFragmentManager(),"logout_dialog");
    }

    @Override
    public void onClick(View v) {
        // Both conditions must hold: the click must come from the delete button and a device must
        // have been chosen.
        if (v.getId() == R.id.btn_delete_device && mSelectedDeviceId != 0) {
            showDeleteAlertDialog(mSelectedDeviceName, mSelectedDeviceId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_list, container, false);
        initView(rootView);
        ViewUtils.applyWindowInsets(rootView.findViewById(R.id.layout_device_list));

        // Without arguments the page is not themed and no load starts, so the list stays empty.
        if (getArguments() != null) {
            pageTheme = getArguments().getString("pageTheme");
            api_environment = getArguments().getString("api_environment");
            mFromMemberPage = getArguments().getBoolean("from_member_page");
            mCurrentUser = (MemberUser)getArguments().getSerializable("user");
            // The user's token takes precedence. If the page came from the member page but no user
            // was passed, idToken stays null.
            if (mCurrentUser != null)
                idToken = mCurrentUser.getIdToken();
            else if(!mFromMemberPage)
                idToken = getArguments().getString("idToken");
            userDeviceId = getArguments().getString("deviceId");

            // Only "Bundle_Theme_Dark" gets the dark background. Every other value, including a
            // null-safe light theme, gets a white background with dark text.
            if (pageTheme.equals("Bundle_Theme_Dark")) {
                layout_device_list.setBackgroundResource(R.drawable.bg_dark_main);
                text_message.setTextColor(getResources().getColor(R.color.white_99, null));
            } else {
                layout_device_list.setBackgroundColor(getResources().getColor(R.color.white, null));
                text_message.setTextColor(getResources().getColor(R.color.black_99, null));
            }

            // On the member page the list is pushed down by the action bar height resolved from
            // the activity theme. If the attribute does not resolve, no padding is added.
            if (mFromMemberPage && isAdded() && getActivity() != null) {
                TypedValue tv = new TypedValue();
                if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                    recycler_view_devices.setPadding(0, actionBarHeight, 0, 0);
                }
            }

            // The load starts last, after the token, device id and environment it sends have been
            // read.
            loadDeviceList();
        }

        return rootView;
    }

    @Override
    public void onTaskStart() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(int responseCode, int taskType, ArrayList<DeviceObject> deviceObjects) {
        // Any code other than 200 changes nothing, and the progress bar stays visible.
        if (responseCode == 200) {
            progressBar.setVisibility(View.GONE);
            // The adapter is installed only when the list is non-null and taskType is
            // exactly 1. Any other type hides the progress bar and leaves the list empty.
            if (deviceObjects != null && taskType == 1) {
                this.deviceObjects = deviceObjects;
                deviceAdapter = new DeviceAdapter(getActivity(), this.deviceObjects, pageTheme, this);
                recycler_view_devices.setAdapter(deviceAdapter);
                recycler_view_devices.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
        }
    }

    @Override
    public void onFailed(int responseCode) {
        // Every failure code gets the same generic toast.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(), R.string.member_device_error_text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCredentialExpired() {
        showLogoutDialog();
    }

    /**
     * Removes only the first entry whose id matches deviceId, clears the adapter's checked row and
     * redraws the list. The delete button stays disabled until onDeviceSelect enables it again.
     * Nothing happens if the list was never loaded.
     */
    @Override
    public void onDeleteSuccess(int responseCode, int deviceId, MemberUser memberUser) {
        if (deviceObjects != null) {
            progressBar.setVisibility(View.GONE);
            btn_delete_device.setEnabled(false);
            for (int i = 0; i < deviceObjects.size(); i++) {
                if (deviceObjects.get(i).getId() == deviceId) {
                    deviceObjects.remove(i);
                    break;
                }
            }
            deviceAdapter.resetCheckedPosition();
            deviceAdapter.notifyDataSetChanged();

            if (isAdded() && getActivity() != null)
                Toast.makeText(getActivity(), R.string.member_device_success_text, Toast.LENGTH_SHORT).show();

            if (deviceObjects.size() <= 1)
                btn_delete_device.setEnabled(false);

            // The member-page host receives the MemberUser returned by the delete task, so it can
            // check the account binding again.
            if(mFromMemberPage && isAdded() && getActivity() != null && getActivity() instanceof MemberActivity)
                ((MemberActivity)getActivity()).checkIfBindingUdnMember(memberUser);
        }
    }

    /**
     * Called by the adapter when a row is chosen. It stores the row's id and title for onClick and
     * enables the delete button.
     */
    @Override
    public void onDeviceSelect(int selectedId, String selectedTitle) {
        mSelectedDeviceId = selectedId;
        mSelectedDeviceName = selectedTitle;
        btn_delete_device.setEnabled(true);
    }

    /**
     * Returns this so the call can be chained. The factories return Fragment, so callers need a
     * cast to use it.
     */
    public DeviceListFragment setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 此介面用於由device list通知 若user token expired 則此event 需要讓member page負責登出動作
     */
    public interface Callback {
        /**
         * Called once the re-login dialog is dismissed.
         */
        void onUserExpired();
    }

}
