/*
 * Generates an EC P-256 signing key pair in the Android Keystore under one fixed alias, with an
 * attestation challenge attached on request. It also offers a SHA-256 lowercase hex helper and a
 * SHA256withECDSA signing helper. A single-thread executor and a main-looper Handler are exposed
 * as shared fields, and MainThreadTask posts its replies through that Handler.
 */
package app.channel

import android.os.Handler
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.GeneralSecurityException
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object IntegrityKeys {
    private const val ALIAS = "sunshine_app_integrity_v1"

    /**
     * One worker thread means submitted tasks run one at a time, in the order they were submitted.
     */
    @JvmField
    val executor: ExecutorService =
        Executors.newSingleThreadExecutor(NamedThreadFactory(0))

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun createAttestedKey(challenge: ByteArray?, requireAttestation: Boolean) {
        val builder = KeyGenParameterSpec.Builder(
            ALIAS,
            KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
        )
            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setUserAuthenticationRequired(false)
        // The challenge is attached only when attestation is requested; otherwise the argument is
        // not used.
        if (requireAttestation) {
            builder.setAttestationChallenge(challenge)
        }
        val generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore")
        generator.initialize(builder.build())
        // The pair is kept in the keystore under ALIAS and the returned pair is discarded, so
        // callers must look it up by alias.
        generator.generateKeyPair()
    }

    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun sha256Text(data: ByteArray?): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(data)
        // Each byte becomes two lowercase hex digits, so the 32-byte digest yields a 64-character
        // string.
        return digest.joinToString(separator = "", transform = { "%02x".format(it) })
    }

    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun signWithEcdsa(key: PrivateKey, data: ByteArray?): ByteArray {
        // For this algorithm, sign returns a DER-encoded ECDSA signature over the SHA-256 of the
        // data.
        val signer = Signature.getInstance("SHA256withECDSA")
        signer.initSign(key)
        signer.update(data)
        return signer.sign()
    }
}
