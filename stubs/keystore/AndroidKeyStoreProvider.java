// Stand-in for the device's "AndroidKeyStore" JCA provider: software keys kept in memory, only what this app calls.
package keystore;

import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreProvider extends Provider {
    /** The device's key entries by alias, shared by every KeyStore and KeyPairGenerator of this provider. */
    static final Map<String, KeyStore.PrivateKeyEntry> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Software stand-in for the Android keystore");
        put("KeyStore.AndroidKeyStore", AndroidKeyStoreSpi.class.getName());
        put("KeyPairGenerator.EC", AndroidKeyPairGeneratorSpi.class.getName());
    }

    /** Registers the provider, as the device has it, with an empty key store. */
    public static synchronized void install() {
        Security.removeProvider("AndroidKeyStore");
        ENTRIES.clear();
        Security.addProvider(new AndroidKeyStoreProvider());
    }
}
