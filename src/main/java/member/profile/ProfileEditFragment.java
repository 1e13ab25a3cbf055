/*
 * Shows the signed-in member's profile edit screen, where the member can pick an avatar image and
 * change the nickname, and submits both through ProfilePresenter. onViewCreated looks up the views
 * in init and then creates the presenter. The presenter's loadMemberInfo calls back
 * onMemberLoaded, which fills the avatar, nickname, account and binding rows. A picked image is
 * scaled, JPEG-compressed and kept as Base64 in avatarBase64 until submit passes it to the
 * presenter along with the nickname. When the presenter reports the saved credential,
 * onCredentialLoaded redraws the fields, and onDismissRequested closes the loading dialog and
 * sends a handler message that navigates back.
 */
package member.profile;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.auth.BindState;
import app.auth.SocialProvider;
import app.common.AppState;
import app.common.SignalState;
import app.common.ViewUtils;
import app.deleteaccount.DeleteAccountFragment;
import app.member.MemberUser;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.Credential;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.BottomSpacingDecoration;
import com.galmebex.jinfm.utils.CircleTransform;
import com.galmebex.jinfm.utils.SettingsStore;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.mobile.member.view.dialog.StatusDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ProfileEditFragment extends Fragment implements View.OnClickListener, ProfileView {


    private ImageView photoPickView;
    private EditText nicknameInput;
    private TextView nicknameText;
    private View rootView;
    private ImageView placeholderImage;
    private LinearLayout providerRow;
    private StatusDialog loadingDialog;
    private TextView linkText;
    private TextView statusText;
    private LinearLayout bindTipLayout;
    private TextView accountText;
    private TextView bindHintText;
    private ProfilePresenter presenter;
    /**
     * Base64 JPEG of the last successfully picked image; it stays null until a pick succeeds and
     * is sent unchanged with every submit.
     */
    private String avatarBase64;

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * fragment is created; a cancelled pick yields a null uri, which is ignored.
     */
    private final ActivityResultLauncher<String[]> photoPickLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(),
            uri -> {
                if(uri != null) {
                    loadPickedImage(uri);
                }
            });

    /**
     * Holds the runnable started by onDismissRequested; onDestroy passes it as the token when
     * clearing handler messages.
     */
    private Runnable pendingDismissTask;

    /**
     * Any message delivered here, such as the empty message from dismissDialogAndGoBack, navigates
     * back through MainActivity while the fragment is still attached; returning false lets the
     * handler's own handleMessage run as well.
     */
    private final Handler handler = new Handler(Looper.myLooper(), msg -> {
        if(getActivity() != null) {
            ((MainActivity)getActivity()).backAction();
        }

        return false;
    });

    /**
     * Counts taps on the content area for the installation-id toast and is reset to zero on the
     * eighth tap.
     */
    private int tapCount = 0;




    public ProfileEditFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_profile_edit, container, false);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.INSTANCE.setScreen("會員/編輯個人資料");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
        analytics.setDefaultScreen("會員/編輯個人資料");
        // Logs one screen-view event each time the fragment is created, in the member event
        // category.
        analytics.logCategory(GaDefaultEvent.DefaultEventCategory.MemberEvent, new GaEvent(GaEvent.EventName.ScreenView),new GaCat(GaCat.AppSection.AppOther, GaCat.Event.MemberEvent.INSTANCE),"2C");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.applyWindowInsets(view.findViewById(R.id.view_status_bar));
        AnalyticsTracker.INSTANCE.setDefaultScreen("會員/編輯個人資料");
        // init must run before the presenter is built, because loadMemberInfo calls onMemberLoaded
        // synchronously when a user exists, and that method writes to the views init looks up.
        init();
        presenter = new ProfilePresenter(this);
        presenter.loadMemberInfo();
    }

    /**
     * Fits the bitmap into a 520-pixel square while keeping its aspect ratio: the longer side
     * becomes 520 and the other side is truncated. A 1040x520 image has ratio 2 and becomes
     * 520x260. A 520x1040 image has ratio 0.5 and becomes 260x520. A square takes the else branch
     * and becomes 520x520. Smaller images are scaled up the same way, so 200x100 also becomes
     * 520x260.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        int avatarSize = 520;
        float aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        int targetWidth = avatarSize;
        int targetHeight = avatarSize;

        if(aspectRatio > 1) {
            targetHeight = (int) (avatarSize/aspectRatio);
        }
        else {
            targetWidth = (int) (avatarSize * aspectRatio);
        }

        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    private void init() {
        placeholderImage = rootView.findViewById(R.id.imageView_profile_edit_placeholder);
        photoPickView = rootView.findViewById(R.id.imageView_profile_edit_photo);
        nicknameInput = rootView.findViewById(R.id.editText_profile_edit_nickname);
        nicknameText = rootView.findViewById(R.id.textView_profile_edit_nickname);
        bindHintText = rootView.findViewById(R.id.textView_profile_edit_notice_tip);
        providerRow = rootView.findViewById(R.id.linearLayout_profile_edit_notice);
        statusText = rootView.findViewById(R.id.textView_profile_edit_notice);
        linkText = rootView.findViewById(R.id.textView_profile_edit_notice_link);
        bindTipLayout = rootView.findViewById(R.id.linearLayout_bind_tip);
        accountText = rootView.findViewById(R.id.textView_bind_account);
        ConstraintLayout container = rootView.findViewById(R.id.container_profile_content);
        BottomSpacingDecoration decoration = new BottomSpacingDecoration();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) container.getLayoutParams();
        // Raises the content by the bottom spacing from BottomSpacingDecoration; the cast requires
        // the container's parent to be a CoordinatorLayout.
        params.bottomMargin = decoration.computeBottomSpacing();
        container.setLayoutParams(params);


        // Theme 0 loads link_white into the placeholder and any other value loads link_dark, both
        // cropped into a 324-pixel circle.
        int theme = ThemeUtils.getTheme();
        if(theme == 0) {
            Picasso.get().load(R.drawable.link_white)
                    .transform(new CircleTransform())
                    .resize(324, 324)
                    .centerCrop()
                    .into(placeholderImage);
        }
        else {
            Picasso.get().load(R.drawable.link_dark)
                    .transform(new CircleTransform())
                    .resize(324, 324)
                    .centerCrop()
                    .into(placeholderImage);
        }
        // Every clickable view routes to onClick, which dispatches by view id; the photo and the
        // sub text both open the picker.
        rootView.findViewById(R.id.imageView_profile_edit_back).setOnClickListener(this);
        rootView.findViewById(R.id.textView_profile_edit_delete_account).setOnClickListener(this);
        rootView.findViewById(R.id.textView_profile_edit_submit).setOnClickListener(this);
        rootView.findViewById(R.id.textView_profile_edit_sub).setOnClickListener(this);
        photoPickView.setOnClickListener(this);
        container.setOnClickListener(this);
    }

    /**
     * Scales the bitmap to at most 520 pixels per side, compresses it to JPEG at quality 80 and
     * Base64-encodes the bytes with the default flags, which insert line breaks. An
     * OutOfMemoryError during encoding triggers one retry at quality 50. Any other exception is
     * printed and null is returned.
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {
        bitmap = scaleBitmap(bitmap);
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteStream);
        String data = null;
        try {
            System.gc();
            data = Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            // Retry with a lower JPEG quality
            byteStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteStream);
            data = Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);
        }

        return data;
    }



    /**
     * Shown when submit is tapped with an empty nickname. Theme 1 selects the light dialog style
     * and any other value the dark one. The confirm button has no listener, so tapping it only
     * closes the dialog.
     */
    public void showNicknameDialog() {
        AlertDialog.Builder builder;
        int theme = ThemeUtils.getTheme();
        if(theme == 1) {
            builder = new AlertDialog.Builder(rootView.getContext(), R.style.AlertDialogLight);
        }
        else {
            builder = new AlertDialog.Builder(rootView.getContext(), R.style.AlertDialogDark);
        }



        builder.setTitle(getString(R.string.nickname_prompt));
        builder.setPositiveButton(getString(R.string.confirm_btn), null);
        AlertDialog dialog  = builder.create();
        // The button colour is set in the show listener because getButton returns the button only
        // after the dialog has been shown.
        dialog.setOnShowListener((dialogInterface) -> tintNicknameDialogButton(dialog, dialogInterface));
        dialog.show();
    }

    /**
     * Shown instead of submitting when the app's signal state is Unavailable; it uses the same
     * theme choice and single closing button as the nickname dialog.
     */
    public void showBindNoticeDialog() {
        AlertDialog.Builder builder;
        int theme = ThemeUtils.getTheme();
        if(theme == 1) {
            builder = new AlertDialog.Builder(rootView.getContext(), R.style.AlertDialogLight);
        }
        else {
            builder = new AlertDialog.Builder(rootView.getContext(), R.style.AlertDialogDark);
        }

        builder.setTitle(R.string.bind_no_signal_prompt);
        builder.setPositiveButton(getString(R.string.confirm_btn), null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> tintBindNoticeDialogButton(dialog, dialogInterface));
        dialog.show();
    }

    private void tintNicknameDialogButton(AlertDialog dialog, DialogInterface dialogInterface) {
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setTextColor(getResources().getColor(R.color.colorPrimary, null));
    }

    private void tintBindNoticeDialogButton(AlertDialog dialog, DialogInterface dialogInterface) {
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        okButton.setTextColor(getResources().getColor(R.color.colorPrimary, null));
    }


    /**
     * Opens the system document picker limited to image MIME types; the result arrives in
     * photoPickLauncher's callback.
     */
    public void openImagePicker() {
        String[] mimeTypes = {"image/*"};
        photoPickLauncher.launch(mimeTypes);
    }

    /**
     * A null user leaves the views untouched. A bound user gets the provider row. Any other bind
     * type gets the status text and bind link, with the bound-account tip hidden.
     */
    public void applyMemberStatus(MemberUser user) {
        if(user != null) {
            if(user.getBindType() == BindState.BIND.getValue()) {
                showProviderInfo(user);
            }
            else {
                showBindStatus(user.getBindType());
                bindTipLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps bind types 1 to 4 to their status strings; any other value leaves the status text
     * empty. The link always shows the start-binding label and opens the bind instruction page.
     */
    public void showBindStatus(int bindType) {
        String text = "";
        switch(bindType) {
            case 1:
                text = getString(R.string.bind_content_bind_old_content);
                break;
            case 2:
                text = getString(R.string.bind_content_bind_fail);
                break;
            case 3:
                text = getString(R.string.bind_content_bind_not_yet);
                break;
            case 4:
                text = getString(R.string.bind_content_auth_verify);
                break;
        }


        statusText.setText(text);
        // The label must be at least four characters long, because the span starts at the length
        // minus four.
        SpannableString linkLabel = new SpannableString(getString(R.string.word_now_start_bind));
        // Underline the last four characters
        linkLabel.setSpan(new UnderlineSpan(), linkLabel.length() - 4, linkLabel.length(), 0);
        linkText.setText(linkLabel);
        if(ThemeUtils.getTheme() == 1) {
            linkText.setTextColor(getResources().getColor(R.color.Blue, null));
        }
        else {
            linkText.setTextColor(getResources().getColor(R.color.color_link_blue, null));
        }

        // Casts the view's context to MainActivity, so this screen must be hosted in that
        // activity.
        linkText.setOnClickListener(v -> ((MainActivity)v.getContext()).openMemberPage(true, "JINFM_BIND_INSTRUCTION_PAGE"));
        bindHintText.setText(getString(R.string.bind_title_desc));
    }


    /**
     * Picks the provider name by comparing the member's tap-from value with each SocialProvider
     * value. A null or unmatched value leaves the result empty, which hides both the provider row
     * and the bound-account tip. Otherwise the link view is reused to show the social account at
     * 16sp, and the tip shows the member's account.
     */
    public void showProviderInfo(MemberUser user) {
        String result = "";
        if(user.getUdnTapFrom() != null) {
            if(user.getUdnTapFrom().equals(SocialProvider.FACEBOOK.getValue())) {
                result = getString(R.string.word_account_bind, "Facebook");
            }
            else if(user.getUdnTapFrom().equals(SocialProvider.GOOGLE.getValue())) {
                result = getString(R.string.word_account_bind, "Google");
            }
            else if(user.getUdnTapFrom().equals(SocialProvider.UDN.getValue())) {
                result = getString(R.string.word_account_bind, "acme");
            }
            else if(user.getUdnTapFrom().equals(SocialProvider.LINE.getValue())) {
                result = getString(R.string.word_account_bind, "LINE");
            }
        }

        if(result.isEmpty()) {
            providerRow.setVisibility(View.GONE);
            bindTipLayout.setVisibility(View.GONE);
        }
        else {
            providerRow.setVisibility(View.VISIBLE);
            statusText.setText(result);
            linkText.setText(user.getSnsAccount());
            linkText.setTextSize(16);
            if(ThemeUtils.getTheme() == 1) {
                linkText.setTextColor(getResources().getColor(R.color.colorPrimaryLight, null));
            }
            else {
                linkText.setTextColor(getResources().getColor(R.color.PrimaryDarkColor, null));
            }

            bindHintText.setText(getString(R.string.bound_title_desc));
            bindTipLayout.setVisibility(View.VISIBLE);
            accountText.setText(user.getUdnAccount());
        }
    }


    /**
     * Decodes the picked image at full size and encodes it for the next submit. Only
     * IOException is handled, and it falls back to the default avatar.
     */
    private void loadPickedImage(Uri imageSource) {

        ContentResolver imageResolver = rootView.getContext().getContentResolver();
        // try-with-resources closes the stream on both the success path and the failure path.
        try (InputStream imageStream = imageResolver.openInputStream(imageSource)) {
            Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
            // An image that cannot be decoded returns early and keeps the previous avatarBase64
            // and the previous picture.
            if(selectedImage == null) {
                return;
            }
            avatarBase64 = encodeBitmapToBase64(selectedImage);

            SettingsStore store =  new SettingsStore(rootView.getContext());
            // Persisting read permission lets the saved uri string be loaded again in a later
            // session, which onCredentialLoaded does through SettingsStore.
            imageResolver.takePersistableUriPermission(imageSource, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            store.setUserImage(imageSource.toString());

            photoPickView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Picasso.get().load(imageSource)
                    .transform(new CircleTransform())
                    .resize(324, 324)
                    .centerCrop()
                    .into(photoPickView);

        } catch (IOException exception) {
            exception.printStackTrace();
            photoPickView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Picasso.get().load(R.drawable.ic_default_avatar_single_line)
                    .transform(new CircleTransform())
                    .resize(324, 324)
                    .centerCrop()
                    .into(photoPickView);
        }
    }

    /**
     * Dismisses any earlier loading dialog before showing a new one, so repeated submits do not
     * stack dialogs.
     */
    private void showLoadingDialog() {
        if(loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
        loadingDialog = StatusDialog.newInstance(4, "", false);
        loadingDialog.show(getChildFragmentManager(), "Dialog");
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if(id == R.id.imageView_profile_edit_back) {
            AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
            analytics.setScreen("會員/編輯個人資料");
            ((MainActivity)getActivity()).backAction();
        }
        else if(id == R.id.textView_profile_edit_submit) {
            // Submit requires a non-empty nickname. When the signal state is Unavailable, it only
            // shows the bind notice. Otherwise the loading dialog stays up until
            // onDismissRequested closes it, and avatarBase64 may still be null if no image was
            // picked.
            if(!TextUtils.isEmpty(nicknameInput.getText())) {
                if(AppState.instance.getSignalState() == SignalState.Unavailable.INSTANCE) {
                    showBindNoticeDialog();
                }
                else {
                    showLoadingDialog();
                    presenter.updateNicknameAndAvatar(nicknameInput.getText().toString(), avatarBase64);
                }
            }
            else {
                showNicknameDialog();
            }
        }
        else if(id == R.id.imageView_profile_edit_photo || id == R.id.textView_profile_edit_sub) {
            openImagePicker();
        }
        else if(id == R.id.container_profile_content) {
            // Eight taps on the content show the installation id
            tapCount++;
            if(tapCount == 8) {
                Toast.makeText(v.getContext(), JinFMApplication.getInstance().getInstallationId(), Toast.LENGTH_LONG).show();
                tapCount = 0;
            }
        }
        else if (id == R.id.textView_profile_edit_delete_account) {
            ((MainActivity) v.getContext()).showFragment(new DeleteAccountFragment());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(pendingDismissTask);
    }

    /**
     * Closes the loading dialog and queues message 0, whose handler callback navigates back;
     * showLoadingDialog must have run first so that loadingDialog is set.
     */
    private void dismissDialogAndGoBack() {
        loadingDialog.dismissAllowingStateLoss();
        handler.sendEmptyMessage(0);
    }

    /**
     * Loads the member's avatar URL, or the theme's link drawable when there is none, bypassing
     * the memory and disk caches so a changed avatar is fetched fresh. The placeholder is hidden
     * only after a successful load and stays visible on error. The nickname goes into the input
     * with the cursor at its end, and the account and binding rows are filled last.
     */
    @Override
    public void onMemberLoaded(MemberUser user) {
        if(!TextUtils.isEmpty(user.getAvatar())) {
            Picasso.get().load(user.getAvatar())
                    .transform(new CircleTransform())
                    .resize(324, 324)
                    .centerCrop()
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(photoPickView, new Callback() {
                        @Override
                        public void onSuccess() {
                            placeholderImage.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception exception) {

                        }
                    });
        }
        else {
            if(ThemeUtils.getTheme() == 0) {
                Picasso.get()
                        .load(R.drawable.link_white)
                        .transform(new CircleTransform())
                        .resize(324, 324)
                        .centerInside()
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(photoPickView, new Callback() {
                            @Override
                            public void onSuccess() {
                                placeholderImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception exception) {

                            }
                        });
            }
            else {
                Picasso.get().load(R.drawable.link_dark)
                        .transform(new CircleTransform())
                        .resize(324, 324)
                        .centerInside()
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(photoPickView, new Callback() {
                            @Override
                            public void onSuccess() {
                                placeholderImage.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception exception) {

                            }
                        });
            }
        }

        if (!TextUtils.isEmpty(user.getNickname())) {
            nicknameInput.setText(user.getNickname());
            nicknameInput.setSelection(nicknameInput.getText().length());
        }
        else {
            nicknameInput.setText("");
        }

        nicknameText.setText(user.getAccount());

        applyMemberStatus(user);
    }

    @Override
    public boolean isActive() {
        // Reports whether the fragment is attached, so the presenter can skip the application
        // update once the screen is gone.
        return isAdded();
    }

    @Override
    public void onDismissRequested(MemberUser user) {
        // Runs dismissDialogAndGoBack on a new thread; the back navigation itself happens in the
        // handler callback on the handler's looper.
        pendingDismissTask = this::dismissDialogAndGoBack;
        new Thread(pendingDismissTask).start();
    }


    /**
     * Takes the nickname and account from the saved credential. For the avatar, it prefers the
     * image uri stored by loadPickedImage, then the credential's avatar URL, then the default
     * avatar, which is drawn with CENTER_INSIDE so it stays inset.
     */
    @Override
    public void onCredentialLoaded(Credential credential) {
        nicknameInput.setText(credential.getNickname());
        nicknameText.setText(credential.getAccount());
        SettingsStore store = new SettingsStore(rootView.getContext());
        String userImage = store.getUserImage();

        if(!TextUtils.isEmpty(userImage)) {
            Picasso.get()
                    .load(Uri.parse(userImage))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .transform(new CircleTransform())
                    .resize(324, 324)
                    .centerCrop()
                    .into(photoPickView);

        }
        else if(!TextUtils.isEmpty(credential.getAvatar())) {
            photoPickView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.get()
                    .load(credential.getAvatar())
                    .transform(new CircleTransform())
                    .resize(324, 324)
                    .centerCrop()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(photoPickView);
        }
        else {
            photoPickView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Picasso.get().load(R.drawable.ic_default_avatar_single_line)
                    .transform(new CircleTransform())
                    .resize(324, 324)
                    .centerCrop()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(photoPickView);
        }
    }
}
