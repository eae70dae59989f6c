/*
 * Turns a Base64 challenge into a signed integrity report, or finishes the return from the
 * floating window, depending on the mode fixed at construction. In mode 0, invoke decodes the
 * challenge, makes sure a key exists under one alias in AndroidKeyStore (creating it through
 * IntegrityKeys), signs the challenge and an environment message with it, and returns a map of the
 * results. In mode 1 it clears the floating window's engine, hands the route back to MainActivity,
 * and may notify the method channel. Each call is synchronous and may throw.
 */
package app.channel

import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import com.example.qingcheng.FloatingWindowServiceV8
import com.example.qingcheng.MainActivity
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.Certificate

/**
 * Both public constructors fill the same three fields: in mode 1, challenge carries the route and
 * hardwareBacked carries the notify flag.
 */
class IntegrityCheckTask private constructor(
    val mode: Int,
    val activity: MainActivity,
    val challenge: String,
    val hardwareBacked: Boolean,
) : () -> Any?  {

    // Mode 1: hand the value back to the activity after returning from the floating window.
    constructor(activity: MainActivity, route: String, notifyFlutter: Boolean) : this(1, activity, route, notifyFlutter)

    // Mode 0: build the integrity proof for the given Base64 challenge.
    constructor(challenge: String, activity: MainActivity, hardwareBacked: Boolean) : this(0, activity, challenge, hardwareBacked)

    override fun invoke(): Any? {
        return if (this.mode == 0) {
            // The challenge is decoded and checked before the keystore is touched, so a bad
            // challenge never changes the stored key. Only 32 decoded bytes pass, for example a
            // 44-character Base64 string ending in one "=".
            val nonceBytes = Base64.decode(this.challenge, 0)
            if (nonceBytes.size != 32) {
                throw IllegalArgumentException("Invalid challenge")
            }
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // AndroidKeyStore must be loaded, with a null parameter, before aliases can be
            // queried.
            keyStore.load(null as KeyStore.LoadStoreParameter?)
            // In hardware mode any stored key is deleted, so each call creates a fresh key from
            // this call's nonce. Software mode reuses a stored key if one exists.
            if (this.hardwareBacked && keyStore.containsAlias("sunshine_app_integrity_v1")) {
                keyStore.deleteEntry("sunshine_app_integrity_v1")
            }
            var keyOrigin = "software"
            if (!keyStore.containsAlias("sunshine_app_integrity_v1")) {
                keyOrigin = if (this.hardwareBacked) {
                    // The nonce is passed to key creation. keyOrigin records which creation path
                    // ran.
                    IntegrityKeys.createAttestedKey(nonceBytes, true)
                    "hardware_attested"
                } else {
                    IntegrityKeys.createAttestedKey(nonceBytes, false)
                    "software"
                }
            }
            // The key is read back under the same alias whether it was just created or already
            // stored. The cast further down expects a private key entry.
            val key = keyStore.getKey("sunshine_app_integrity_v1", null as CharArray?)
            val leafCertificate = keyStore.getCertificate("sunshine_app_integrity_v1")
            // Without a certificate there is no public key to report, so the task throws instead
            // of returning a partial map.
            if (leafCertificate == null) {
                throw IllegalStateException("Integrity certificate unavailable")
            }
            var list: List<Certificate>
            // A chain is gathered only in hardware mode, and falls back to just the leaf when none
            // is stored. Software mode sends no chain.
            if (this.hardwareBacked) {
                val certificateChain = keyStore.getCertificateChain("sunshine_app_integrity_v1")
                if (certificateChain != null) {
                    list = certificateChain.toList()
                } else {
                    list = listOf(leafCertificate)
                }
            } else {
                list = emptyList()
            }
            // A software key that still comes with a full chain is reported as hardware attested.
            var proofLevel = keyOrigin
            if (this.hardwareBacked && proofLevel == "software" && list.size > 1) {
                proofLevel = "hardware_attested"
            }
            val privateKey = key as PrivateKey

            // Sign the challenge and the environment report with the integrity key.
            val signChallenge = IntegrityKeys.signWithEcdsa(privateKey, nonceBytes)
            // Null Build fields become empty strings so the checks below never throw. Lowercasing
            // makes the matches case-insensitive, so "Ranchu" matches "ranchu".
            val hardware = (Build.HARDWARE ?: "").lowercase()
            val model = (Build.MODEL ?: "").lowercase()
            val manufacturer = (Build.MANUFACTURER ?: "").lowercase()
            val product = (Build.PRODUCT ?: "").lowercase()
            // Known emulator hardware, model, manufacturer and product names.
            val isEmulator = hardware.contains("goldfish") || hardware.contains("ranchu")
                    || model.contains("android sdk built for") || model.contains("sdk_gphone")
                    || model == "google_sdk" || model == "emulator"
                    || manufacturer.contains("genymotion") || product.contains("sdk_gphone")
                    || product == "google_sdk" || product == "vbox86p" || product == "emulator"
                    || product == "simulator"
            val emulatorFlag = if (isEmulator) 1 else 0
            // The signed text is three lines: the fixed label, the nonce in Base64, and "1" or
            // "0". A model containing "sdk_gphone" ends it with "1". A checker must rebuild
            // exactly these UTF-8 bytes.
            val signEnvSig = "v99-reward-environment-v1\n" + Base64.encodeToString(nonceBytes, 2) + "\n" + emulatorFlag
            val signEnvByte = signEnvSig.toByteArray(Charsets.UTF_8)
            val signEnv = IntegrityKeys.signWithEcdsa(privateKey, signEnvByte)
            val publicKeyBytes = leafCertificate.publicKey.encoded
            val signChallengeBase64 = Base64.encodeToString(signChallenge, 2)
            // key_id is the IntegrityKeys.sha256Text result for the encoded public key of the leaf
            // certificate.
            val publicKeyId = IntegrityKeys.sha256Text(publicKeyBytes)
            val environmentSignatureBase64 = Base64.encodeToString(signEnv, 2)

            val outMap = mutableMapOf<String, Any>(
                Pair("client_status", "ok"),
                Pair("proof_level", proofLevel),
                Pair("key_id", publicKeyId),
                Pair("challenge_signature", signChallengeBase64),
                Pair("is_emulator", isEmulator),
                Pair("environment_signature", environmentSignatureBase64)
            )
            // Hardware mode adds the Base64 public key, every chain certificate in keystore order,
            // and a hash of the app's signing certificate.
            if (this.hardwareBacked) {
                val keyBytesBase64 = Base64.encodeToString(publicKeyBytes, 2)
                outMap.put("public_key", keyBytesBase64)
                val chainBase64 = ArrayList<String>(list.size)
                for (certificate: Certificate in list) {
                    chainBase64.add(Base64.encodeToString(certificate.encoded, 2))
                }
                outMap.put("certificate_chain", chainBase64)

                var signature: Signature? = null
                val bytes: ByteArray?
                if (Build.VERSION.SDK_INT >= 28) {
                    val packageInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 134217728)
                    val signingInfo = packageInfo.signingInfo
                    val arrayOfSignature = signingInfo?.getApkContentsSigners()
                    if (arrayOfSignature != null && arrayOfSignature.size != 0) {
                        signature = arrayOfSignature[0]
                    }
                    bytes = signature?.toByteArray()
                } else {
                    val packageInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 64)
                    val arrayOfSignature = packageInfo.signatures
                    if (arrayOfSignature != null && arrayOfSignature.size != 0) {
                        signature = arrayOfSignature[0]
                    }
                    bytes = signature?.toByteArray()
                }
                // If no signer is found, the field is an empty string, not missing.
                outMap.put("signing_cert_sha256", bytes?.let { IntegrityKeys.sha256Text(it) } ?: "")
            }
            outMap
        } else {
            try {
                // The engine reference is cleared before the activity resumes the route.
                FloatingWindowServiceV8.flutterEngine = null
                this.activity.resumeFromFloating(this.challenge)
                if (this.hardwareBacked) {
                    val methodChannel = this.activity.channel
                    // The call is skipped when the activity has no channel.
                    methodChannel?.invokeMethod("onAppResumedFromFloating", null as Map<String?, Any?>?)
                }
            } finally {
                // The finally block resets the flag even if resuming or the channel call throws.
                this.activity.inFloatingWindow = false
            }
            // Mode 1 has no result, so it returns Unit.
            Unit
        }
    }
}
