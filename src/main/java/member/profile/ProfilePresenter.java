/*
 * Builds the profile update from the fragment's nickname and avatar, sends it through Credential,
 * and relays the fetched credential back to the ProfileView. Initial member data comes from the
 * application's current user; without one, the view is not called.
 */
package member.profile;

import app.member.MemberUser;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.model.Credential;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePresenter implements CredentialCallback {
    private final ProfileView view;
    private final Credential credential;

    public ProfilePresenter(ProfileView view) {
        this.view = view;
        credential = new Credential();
    }

    public void loadMemberInfo() {
        MemberUser user = JinFMApplication.getCurrentUser();
        if(user != null) {
            view.onMemberLoaded(user);
        }
    }

    public void patchCredential(String url, String token, String bodyJson) {
        credential.patchCredentialData(this, url, token, bodyJson);
    }

    /**
     * Sends the nickname, the avatar and a profile_tags array holding 0 as JSON with the current
     * user's id token. With org.json, a null avatar omits that key; with no current user, nothing
     * is sent.
     */
    public void updateNicknameAndAvatar(String nickname, String avatarBase64) {
        JSONObject bodyJson = new JSONObject();
        JSONArray tagArray = new JSONArray();
        try {
            tagArray.put(0);
            bodyJson.put("nickname", nickname);
            bodyJson.put("avatar", avatarBase64);
            bodyJson.put("profile_tags", tagArray);

            String json = bodyJson.toString();
            MemberUser user = JinFMApplication.getCurrentUser();
            if(user == null) {
                return;
            }
            String token = user.getIdToken();
            patchCredential("https://prod.service.example/ear/public/api/mobile/v1/credentials", token, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFailed() {
        // do nothing.
    }

    @Override
    public void onCredentialFetched(Credential credential) {
        view.onCredentialLoaded(credential);
        if(view.isActive()) {
            ((JinFMApplication)view.getContext().getApplicationContext()).updateUserProfile(credential.getNickname(), credential.getAvatar(), view::onDismissRequested);
        }
    }
}
