// Stand-in for the device's AndroidKeyStore "EC" KeyPairGenerator: a software P-256 pair stored under the spec's alias with a self-signed certificate.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class AndroidKeyPairGeneratorSpi extends KeyPairGeneratorSpi {
    private static final List<String> P256_NAMES = Arrays.asList("secp256r1", "prime256v1", "p-256");

    private KeyGenParameterSpec spec;
    private SecureRandom random;

    @Override
    public void initialize(int keysize, SecureRandom random) {
        throw new IllegalArgumentException("A KeyGenParameterSpec is required");
    }

    @Override
    public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
        }
        KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
        AlgorithmParameterSpec curve = spec.getAlgorithmParameterSpec();
        boolean p256 = curve == null
                ? spec.getKeySize() == -1 || spec.getKeySize() == 256
                : curve instanceof ECGenParameterSpec
                        && P256_NAMES.contains(((ECGenParameterSpec) curve).getName().toLowerCase());
        // Other curves and key sizes are refused here, while the device generator also makes
        // P-224, P-384 and P-521 keys.
        if (!p256) throw new InvalidAlgorithmParameterException("Only P-256 keys are supported");
        // Only the spec's alias, curve, key size and certificate fields are read; its purposes and
        // user-authentication settings are ignored here, though the device keystore enforces them
        // on each use of the key.
        this.spec = spec;
        this.random = random;
    }

    @Override
    public KeyPair generateKeyPair() {
        if (spec == null) throw new IllegalStateException("Not initialized");
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"), random);
            KeyPair pair = generator.generateKeyPair();
            // No attestation is done in software: the chain is the key's self-signed certificate
            // alone, made from the spec's subject, serial number and validity.
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                    new JcaX509v3CertificateBuilder(spec.getCertificateSubject(), spec.getCertificateSerialNumber(),
                            spec.getCertificateNotBefore(), spec.getCertificateNotAfter(),
                            spec.getCertificateSubject(), pair.getPublic())
                            .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
            // Generating again under an alias replaces its entry.
            AndroidKeyStoreProvider.ENTRIES.put(spec.getKeystoreAlias(),
                    new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {certificate}));
            return pair;
        } catch (GeneralSecurityException | OperatorCreationException e) {
            throw new ProviderException("Key generation failed", e);
        }
    }
}
