/*
 * Callbacks for a finished encryption, a finished decryption, or a failure.
 */
package com.galmebex.mobile.member.aws.kms;

public interface EventListener {
    void onEncryptFinished(String cipherText);
    void onDecryptFinished(String plainText);
    void onEventFailed();
}
