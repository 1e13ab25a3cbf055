/*
 * Builds an AwsKmsCipher from two resource names, encrypts a string and checks both ends of the
 * round trip. The server's own KMS must decrypt the Base64 output, and cipher.decrypt must return
 * the plain text. Finally the recorded requests must show the KMS Encrypt call naming the
 * configured key id and the Cognito GetId call naming the configured identity id.
 */
package app.auth;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.galmebex.mobile.member.R;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubserver.StubServer;
import testsupport.StandIn;

/** A KMS round trip through the app's cipher, with Cognito credentials, against the stand-in AWS. */
@RunWith(RobolectricTestRunner.class)
public class AwsKmsCipherTest {
    @Test
    public void encryptThenDecryptGivesBackThePlainText() throws Exception {
        StubServer server = StandIn.server();
        Context context = RuntimeEnvironment.getApplication();
        AwsKmsCipher cipher = new AwsKmsCipher(context, "Bundle_API_Prod", "Aws_Old_Identity_Id_Environment");

        String sealed = cipher.encrypt("會員代碼 A123");
        // Decrypting on the server side proves the output is standard Base64 of real KMS
        // ciphertext, not just something the cipher alone can reverse.
        assertEquals("會員代碼 A123", new String(server.kmsDecrypt(Base64.getDecoder().decode(sealed)), UTF_8));
        // The X-Amz-Target header names the AWS JSON operation; the Encrypt call's body must carry
        // the key id from aws_kms_key_id.
        assertEquals("會員代碼 A123", cipher.decrypt(sealed));

        // The key named by the app's resources; the old-identity flag picks the old identity pool.
        assertTrue(server.requests().stream().anyMatch(r -> "TrentService.Encrypt".equals(r.header("X-Amz-Target"))
                && r.body().contains(context.getString(R.string.aws_kms_key_id))));
        // The GetId body must carry the id from aws_identity_id, the pool chosen by the
        // old-identity argument.
        assertTrue(server.requests().stream().anyMatch(r -> "AWSCognitoIdentityService.GetId".equals(r.header("X-Amz-Target"))
                && r.body().contains(context.getString(R.string.aws_identity_id))));
    }
}
