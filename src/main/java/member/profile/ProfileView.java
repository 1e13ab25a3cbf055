package member.profile;

import android.content.Context;

import app.member.MemberUser;

import com.galmebex.jinfm.model.Credential;

/**
 * The profile screen as ProfilePresenter sees it.
 */
public interface ProfileView {
    void onMemberLoaded(MemberUser user);

    void onCredentialLoaded(Credential credential);

    /**
     * True while the screen is still attached, so the app-wide profile may be refreshed.
     */
    boolean isActive();

    void onDismissRequested(MemberUser user);

    Context getContext();
}
