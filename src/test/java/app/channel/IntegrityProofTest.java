/*
 * Drives the integrity channel of a started activity through its Dart executor. Each call packs
 * key/value pairs into an argument map, waits for the key executor to drain and the main looper to
 * deliver the reply, and returns the answer map. The tests check three things: an attested proof
 * whose signatures, certificate and key id all match one EC key; reuse of a software key until an
 * attested one replaces it; and a fixed native_error answer for bad input or a missing key.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.qingcheng.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The com.app/integrity channel on a started MainActivity, over the software AndroidKeyStore. */
@RunWith(RobolectricTestRunner.class)
public class IntegrityProofTest {
    /**
     * Failed calls are compared against this whole map, so an answer with extra fields also fails.
     */
    private static final Map<String, Object> NATIVE_ERROR = Map.of("client_status", "native_error", "proof_level", "unverified");

    private DartExecutor dart;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> call(String method, Object... keyValues) throws Exception {
        Map<String, Object> args = new HashMap<>();
        // Arguments come in pairs, e.g. call("m", "challenge", c, "require_attestation", true)
        // sends {challenge=c, require_attestation=true}. An odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        DartExecutor.Reply reply = dart.call("com.app/integrity", method, args);
        // The work runs on the single key thread, then answers through the main looper.
        IntegrityKeys.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // A channel error or an unimplemented method fails here, so every failure must come back
        // as an ordinary answer map.
        assertTrue(reply.toString(), reply.done && reply.errorCode == null && !reply.notImplemented);
        return (Map<String, Object>) reply.value;
    }

    /**
     * Random bytes, Base64 encoded. The tests use 32 bytes for a valid challenge and expect 31
     * bytes to be refused.
     */
    private static String challenge(int size) {
        byte[] bytes = new byte[size];
        new SecureRandom().nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Lowercase hex of the SHA-256 digest, two digits per byte, so always 64 characters.
     */
    private static String sha256Hex(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /**
     * Signatures arrive as Base64 text and are checked as ECDSA over SHA-256 of the raw data.
     */
    private static boolean verifies(PublicKey key, byte[] data, Object signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(key);
        verifier.update(data);
        return verifier.verify(Base64.getDecoder().decode((String) signature));
    }

    @Test
    public void attestedProofThenKeyInfoAndPayloadSignatureUseTheSameKey() throws Exception {
        String challenge = challenge(32);
        Map<String, Object> proof = call("createProof", "challenge", challenge, "require_attestation", true);
        assertEquals("ok", proof.get("client_status"));
        assertEquals("hardware_attested", proof.get("proof_level"));
        // The key id must equal the hex SHA-256 of the X.509-encoded public key.
        byte[] publicKeyBytes = Base64.getDecoder().decode((String) proof.get("public_key"));
        PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        String keyId = sha256Hex(publicKeyBytes);
        assertEquals(keyId, proof.get("key_id"));
        // The challenge signature covers the decoded nonce bytes, not the Base64 text.
        byte[] nonce = Base64.getDecoder().decode(challenge);
        assertTrue(verifies(publicKey, nonce, proof.get("challenge_signature")));
        // The environment signature covers three newline-separated parts: a fixed label, the
        // challenge as Base64 text, and 1 or 0 for is_emulator. A missing flag counts as 0.
        String environment = "v99-reward-environment-v1\n" + challenge + "\n" + (Boolean.TRUE.equals(proof.get("is_emulator")) ? 1 : 0);
        assertTrue(verifies(publicKey, environment.getBytes(StandardCharsets.UTF_8), proof.get("environment_signature")));
        List<?> chain = (List<?>) proof.get("certificate_chain");
        // The first certificate of the chain is the leaf and must carry the same public key.
        PublicKey leafKey = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getDecoder().decode((String) chain.get(0)))).getPublicKey();
        assertEquals(publicKey, leafKey);
        assertTrue(proof.get("signing_cert_sha256") instanceof String);

        // After a proof, getKeyInfo answers with the key id alone.
        assertEquals(Map.of("key_id", keyId), call("getKeyInfo"));

        byte[] payload = "order=42".getBytes(StandardCharsets.UTF_8);
        Map<String, Object> signed = call("signPayload", "payload", Base64.getEncoder().encodeToString(payload));
        assertEquals("ok", signed.get("client_status"));
        assertEquals(keyId, signed.get("key_id"));
        assertTrue(verifies(publicKey, payload, signed.get("signature")));
    }

    @Test
    public void softwareKeyIsReusedAndAttestationReplacesIt() throws Exception {
        // With require_attestation false or absent, the same software key is reused and no public
        // key or chain is returned. Asking for attestation then yields a new key, and getKeyInfo
        // reports that new key.
        Map<String, Object> first = call("createProof", "challenge", challenge(32), "require_attestation", false);
        Map<String, Object> second = call("createProof", "challenge", challenge(32));
        assertEquals("software", first.get("proof_level"));
        assertEquals(first.get("key_id"), second.get("key_id"));
        assertFalse(first.containsKey("public_key") || first.containsKey("certificate_chain"));
        Map<String, Object> attested = call("createProof", "challenge", challenge(32), "require_attestation", true);
        assertNotEquals(first.get("key_id"), attested.get("key_id"));
        assertEquals(attested.get("key_id"), call("getKeyInfo").get("key_id"));
    }

    @Test
    public void badInputsAndMissingKeyAnswerAsTheCodeSays() throws Exception {
        // Order matters. Before any key exists, getKeyInfo gives an empty id and signing fails. A
        // 31-byte challenge fails even with attestation asked for. Once a key exists, an empty
        // payload still fails.
        assertEquals(Map.of("key_id", ""), call("getKeyInfo"));
        assertEquals(NATIVE_ERROR, call("signPayload", "payload", Base64.getEncoder().encodeToString(new byte[] {1})));
        assertEquals(NATIVE_ERROR, call("createProof", "challenge", challenge(31), "require_attestation", true));
        call("createProof", "challenge", challenge(32));
        assertEquals(NATIVE_ERROR, call("signPayload", "payload", ""));
    }
}
