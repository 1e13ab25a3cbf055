package member.profile;

import com.galmebex.jinfm.model.Credential;

/**
 * Result of Credential.patchCredentialData: the updated credential, or a failure.
 */
public interface CredentialCallback {
    void onLoadFailed();

    void onCredentialFetched(Credential credential);
}
