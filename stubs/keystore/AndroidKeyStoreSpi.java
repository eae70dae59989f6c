// Stand-in for the device's AndroidKeyStore KeyStore: private key entries by alias, kept in memory.
package keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

public final class AndroidKeyStoreSpi extends KeyStoreSpi {
    private static final Map<String, KeyStore.PrivateKeyEntry> ENTRIES = AndroidKeyStoreProvider.ENTRIES;

    @Override
    public Key engineGetKey(String alias, char[] password) {
        KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
        return entry == null ? null : entry.getPrivateKey();
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
        KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
        return entry == null ? null : entry.getCertificateChain();
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
        KeyStore.PrivateKeyEntry entry = ENTRIES.get(alias);
        return entry == null ? null : entry.getCertificate();
    }

    @Override
    public Date engineGetCreationDate(String alias) {
        // Every entry gives null here, while the device key store gives the date its entry was
        // made.
        return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
        // Secret keys are refused here, though the device key store also keeps AES and HMAC keys.
        if (!(key instanceof PrivateKey) || chain == null || chain.length == 0) {
            throw new KeyStoreException("Only a private key with its certificate chain can be stored");
        }
        ENTRIES.put(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain));
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
        throw new KeyStoreException("Encoded keys are not supported");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
        // The device key store keeps trusted certificate entries, but this one refuses them, so
        // engineIsCertificateEntry is always false.
        throw new KeyStoreException("Certificate entries are not supported");
    }

    @Override
    public void engineDeleteEntry(String alias) {
        ENTRIES.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
        return Collections.enumeration(new ArrayList<>(ENTRIES.keySet()));
    }

    @Override
    public boolean engineContainsAlias(String alias) {
        return ENTRIES.containsKey(alias);
    }

    @Override
    public int engineSize() {
        return ENTRIES.size();
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
        return ENTRIES.containsKey(alias);
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
        return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
        for (Map.Entry<String, KeyStore.PrivateKeyEntry> entry : ENTRIES.entrySet()) {
            if (entry.getValue().getCertificate().equals(cert)) return entry.getKey();
        }
        return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
        throw new UnsupportedOperationException("The device key store cannot be exported");
    }

    @Override
    public void engineLoad(InputStream stream, char[] password) {
        // The entries live in the provider; there is nothing to read.
        if (stream != null) throw new IllegalArgumentException("InputStream not supported");
    }

    @Override
    public void engineLoad(KeyStore.LoadStoreParameter param) {
        if (param != null) throw new IllegalArgumentException("LoadStoreParameter not supported");
    }
}
