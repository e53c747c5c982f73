// Stand-in for the phone's hardware-backed key store ("AndroidKeyStore"), which a JVM under
// Robolectric does not have: a JCA provider that keeps the keys it generates in memory, so that
// androidx.security's MasterKey and EncryptedSharedPreferences work. Tests and ./start install it;
// ./start also keeps the keys in a file, as a phone's key store outlives the app's runs.
package stubs.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStore extends Provider {
    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();
    private static File kept;

    private AndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStore());
    }

    /** Keeps the keys in this file from now on, starting with those it holds. */
    @SuppressWarnings("unchecked")
    public static synchronized void keepIn(File file) {
        kept = file;
        if (!file.exists()) return;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            KEYS.putAll((Map<String, Key>) in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("the kept keys can't be read: " + file, e);
        }
    }

    private static synchronized void changed() {
        if (kept == null) return;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(kept))) {
            out.writeObject(new HashMap<>(KEYS));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Store extends java.security.KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * This gives the time of the call, not when the key was stored, unlike the Android key
         * store, which keeps each entry's creation date.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); changed(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); changed(); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) {}
        @Override public void engineLoad(InputStream stream, char[] password) {}
    }

    /** Generates an AES key for the alias and size of the KeyGenParameterSpec, and keeps it under that alias. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int size = 256;

        /**
         * Init without a KeyGenParameterSpec is accepted here and leaves the key without an alias,
         * so the generated key is not kept; Android's AES key generator instead refuses to
         * initialise without a spec.
         */
        @Override protected void engineInit(SecureRandom random) {}
        @Override protected void engineInit(int keySize, SecureRandom random) { size = keySize; }

        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            try {
                // Read by name: the spec class may come from Robolectric's class loader.
                Method getAlias = params.getClass().getMethod("getKeystoreAlias");
                Method getSize = params.getClass().getMethod("getKeySize");
                alias = (String) getAlias.invoke(params);
                int requested = (Integer) getSize.invoke(params);
                if (requested > 0) size = requested;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                generator.init(size);
                // The key comes from SunJCE, so getEncoded returns its raw bytes, whereas Android
                // key store keys are not extractable and give null there; apart from the alias and
                // key size, the spec's settings, such as purposes, block modes and padding, are
                // not applied.
                SecretKey key = generator.generateKey();
                if (alias != null) KEYS.put(alias, key);
                changed();
                return key;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
