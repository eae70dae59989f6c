/*
 * Function0 whose invoke returns a different value for each kind. Kind 0 builds a one-entry map
 * holding a key id derived from an Android Keystore certificate. Kinds 1 to 9 return a new
 * ResultTask, a fixed int, or a value from an androidx class or a plugin API companion, and any
 * other kind falls to FlutterUnionadPlugin.a(). Checked exceptions from any branch leave through
 * sneakyThrow undeclared.
 */
package app.channel;

import androidx.activity.ImmLeaksCleaner;
import androidx.activity.result.ActivityResultRegistry;

import com.gstory.flutter_unionad.FlutterUnionadPlugin;

import io.flutter.plugins.imagepicker.ImagePickerApi;
import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApi;
import io.flutter.plugins.urllauncher.UrlLauncherApi;
import io.flutter.plugins.videoplayer.AndroidVideoPlayerApi;
import io.flutter.plugins.videoplayer.VideoPlayerInstanceApi;

import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;

import kotlin.jvm.functions.Function0;

public final class LazySingletons implements Function0 {
    public final int kind;

    public LazySingletons(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        try {
            switch (kind) {
                case 0: {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    String keyId = null;
                    // A KeyStore must be loaded before getCertificate; for AndroidKeyStore the
                    // parameter is null because there is no file or password to read.
                    keyStore.load(null);
                    // A missing alias returns null rather than throwing, so keyId simply stays
                    // null.
                    Certificate certificate = keyStore.getCertificate("sunshine_app_integrity_v1");
                    if (certificate != null) {
                        Key publicKey = certificate.getPublicKey();
                        if (publicKey != null) {
                            byte[] encoded = publicKey.getEncoded();
                            // A null certificate, public key or encoded form each leave keyId
                            // null; only the encoded key bytes reach IntegrityKeys.sha256Text.
                            if (encoded != null) keyId = IntegrityKeys.sha256Text(encoded);
                        }
                    }
                    // The map never holds null: when no key id was found, key_id maps to an empty
                    // string.
                    String safeKeyId = keyId == null ? "" : keyId;
                    return kotlin.collections.MapsKt.mapOf(new kotlin.Pair<>("key_id", safeKeyId));
                }
                case 1: return new unnamed.ResultTask();
                case 2: return 33554432;
                case 3: return ImmLeaksCleaner.a();
                case 4: return ActivityResultRegistry.a();
                case 5: return ImagePickerApi.Companion.h();
                case 6: return SharedPreferencesAsyncApi.Companion.h();
                case 7: return UrlLauncherApi.Companion.c();
                case 8: return AndroidVideoPlayerApi.Companion.g();
                case 9: return VideoPlayerInstanceApi.Companion.f();
                // Negative kinds and kinds 10 and above all land here.
                default: return FlutterUnionadPlugin.a();
            }
        } catch (Throwable thrown) {
            // The original Throwable is rethrown as is, so a KeyStoreException or IOException
            // reaches the caller unwrapped rather than inside a RuntimeException.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
