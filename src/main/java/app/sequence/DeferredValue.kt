/*
 * Packs a value and a kind code into a no-argument function so the work runs only when it is
 * invoked. The kind decides whether the value is returned as is, signed as a challenge, used to
 * open preferences or build a helper, or passed to another call.
 */
package app.sequence

import android.content.Context
import android.util.Base64
import androidx.activity.result.ActivityResultCallerLauncher
import app.channel.IntegrityKeys
import app.channel.OverlayPermissionHelper
import app.playback.PlaybackTracker
import app.share.ContextHolder
import com.example.qingcheng.FloatingWindowService
import com.example.qingcheng.MainActivity
import java.security.KeyStore
import java.security.PrivateKey

class DeferredValue(val value: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> value
            1 -> registration(value as String)
            2 -> (value as FloatingWindowService).getSharedPreferences(
                "floating_window_v2",
                Context.MODE_PRIVATE
            )
            3 -> OverlayPermissionHelper(value as MainActivity)
            4 -> {
                val holder = value as ContextHolder
                // Uses the fallback when the holder's context is null; the authority is the
                // package name plus a fixed suffix, so com.x.y gives
                // com.x.y.flutter.share_provider.
                val context = holder.context ?: holder.fallbackContext
                "${context.packageName}.flutter.share_provider"
            }
            5 -> {
                val tracker = value as PlaybackTracker
                // The timer starts only while the tracker is active, and a null timer is skipped.
                if (tracker.active) {
                    tracker.timer?.start()
                }
                Unit
            }
            else -> ActivityResultCallerLauncher.a(value as ActivityResultCallerLauncher)
        }
    }

    /**
     * Signs the decoded challenge with the keystore entry under a fixed alias and returns a
     * status, a key_id derived from the certificate's encoded public key, and the base64
     * signature.
     */
    private fun registration(base64Challenge: String): Map<String, String> {
        val challenge = Base64.decode(base64Challenge, Base64.DEFAULT)
        // Empty input or input over 4096 decoded bytes fails with IllegalArgumentException before
        // the keystore is opened.
        require(challenge.isNotEmpty() && challenge.size <= 4096) { "Invalid payload" }
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        val alias = "sunshine_app_integrity_v1"
        // A missing entry, or a key that is not a PrivateKey, throws IllegalStateException, so no
        // partial map is returned.
        val privateKey = keyStore.getKey(alias, null) as? PrivateKey
            ?: throw IllegalStateException("Integrity key unavailable")
        val certificate = keyStore.getCertificate(alias)
            ?: throw IllegalStateException("Integrity certificate unavailable")
        val publicKeySha256 = IntegrityKeys.sha256Text(certificate.publicKey.encoded)
        // NO_WRAP keeps the signature on one line without newline characters.
        val signature = Base64.encodeToString(IntegrityKeys.signWithEcdsa(privateKey, challenge), Base64.NO_WRAP)
        return mapOf(
            "client_status" to "ok",
            "key_id" to publicKeySha256,
            "signature" to signature
        )
    }
}
