package app.auth

import android.content.Context
import android.util.Base64
import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.kms.AWSKMSClient
import com.amazonaws.services.kms.model.DecryptRequest
import com.amazonaws.services.kms.model.EncryptRequest
import com.galmebex.mobile.member.R
import java.nio.ByteBuffer

/**
 * Encrypts and decrypts strings with AWS KMS.
 *
 * @param context an Android application context.
 * @param executionEnvironment testing or production.
 * @param awsIdentityIdEnvironment regular or old.
 */
class AwsKmsCipher(
  private val context: Context,
  private val executionEnvironment: String,
  private val awsIdentityIdEnvironment: String
) {

  private val keyId: String = context.getString(R.string.aws_kms_key_id)

  /**
   * Declared before kmsClient because property initializers run in order and the client needs this
   * provider.
   */
  private val credentialsProvider: CognitoCachingCredentialsProvider =
    createCredentialsProvider()

  private val kmsClient = AWSKMSClient(credentialsProvider).apply {
    // Uses the same region as the Cognito credentials provider.
    setRegion(Region.getRegion(Regions.AP_NORTHEAST_1))
  }

  /**
   * Builds an Amazon Cognito credentials provider for the identity pool chosen by the environment.
   */
  private fun createCredentialsProvider(): CognitoCachingCredentialsProvider {
    // The old-identity flag takes priority over the execution environment. Any value other than
    // the test one selects production.
    val identityId = when  {
      awsIdentityIdEnvironment == "Aws_Old_Identity_Id_Environment" -> {
        context.getString(R.string.aws_identity_id)
      }
      executionEnvironment == "Bundle_API_Test" -> {
        context.getString(R.string.aws_identity_id_for_test_api)
      }
      else -> { // prod
        context.getString(R.string.aws_identity_id_for_prod_api)
      }
    }
    return CognitoCachingCredentialsProvider(context, identityId, Regions.AP_NORTHEAST_1)
  }

  /**
   * Decrypts a string.
   *
   * @param targetString an encrypted base64 string.
   *
   * @return a plain text string.
   */
  fun decrypt(targetString: String): String {
    // No key ID is sent, because KMS finds the symmetric key from metadata in the ciphertext.
    val byteBuffer = ByteBuffer.wrap(Base64.decode(targetString, Base64.NO_PADDING))
    val decryptRequest = DecryptRequest().withCiphertextBlob(byteBuffer)
    val decryptResult = kmsClient.decrypt(decryptRequest)
    // The plaintext bytes are base64-encoded and then decoded back, then read as UTF-8, the
    // charset encrypt uses.
    val decryptJsonToBase64String: String = Base64.encodeToString(
      decryptResult.plaintext.array(),
      Base64.NO_PADDING
    )
    return String(
      Base64.decode(decryptJsonToBase64String, Base64.NO_WRAP),
      Charsets.UTF_8
    )
  }

  /**
   * Encrypts a string.
   *
   * @param targetString a plain text string.
   *
   * @return an encrypted base64 string.
   */
  fun encrypt(targetString: String): String {

    val plaintextBuffer = ByteBuffer.wrap(targetString.toByteArray(Charsets.UTF_8))
    val encryptRequest = EncryptRequest().withKeyId(keyId).withPlaintext(plaintextBuffer)
    val encryptResult = kmsClient.encrypt(encryptRequest)
    val encryptBufferToByteArray: ByteArray = encryptResult.ciphertextBlob.array()

    // NO_WRAP keeps the result on one line.
    return Base64.encodeToString(encryptBufferToByteArray, Base64.NO_WRAP)
  }

  /**
   * Returns the session credentials of the Cognito credentials provider.
   */
  fun getSessionCredentials(): AWSSessionCredentials {
    // May call Cognito to refresh credentials when the cached ones are missing or expired.
    return credentialsProvider.credentials
  }
}
