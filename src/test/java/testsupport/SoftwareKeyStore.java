/*
 * Registers a java.security Provider named AndroidKeyStore with three services: a KeyStore, an RSA
 * KeyPairGenerator and an AES KeyGenerator. All three read and write one in-memory alias map owned
 * by the provider instance. The generators take an alias and a size from an Android spec passed to
 * initialize. On generation they create the key and put it in the map under that alias, so a later
 * KeyStore lookup of the alias finds it. RSA pairs are stored with a self-signed X.509 certificate
 * built by hand in DER; AES keys are stored without one. The store can be neither written to nor
 * read from a stream, so its keys live only as long as this object.
 */
package testsupport;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * STAND-IN for Android's "AndroidKeyStore" provider, which a device has and Robolectric lacks: a software
 * java.security.Provider of that name whose keys live in memory, one store per Application (HostApplication registers a
 * new one for each). It offers what the program and its libraries call: the KeyStore (load, containsAlias, getKey,
 * getCertificate, deleteEntry), an RSA KeyPairGenerator that takes a KeyGenParameterSpec or KeyPairGeneratorSpec and
 * stores the pair under the spec's alias with a self-signed certificate (snslogin's SecretHelper), and an AES
 * KeyGenerator that stores its key under the spec's alias (the AWS SDK's key-value store).
 */
final class SoftwareKeyStore extends Provider {
    private static final long serialVersionUID = 1L;
    /** The DER AlgorithmIdentifier of sha256WithRSAEncryption (1.2.840.113549.1.1.11, NULL parameters). */
    private static final byte[] SHA256_WITH_RSA = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86,
            (byte) 0xf7, 0x0d, 0x01, 0x01, 0x0b, 0x05, 0x00};

    /**
     * One stored alias: the key is null for a certificate entry, the chain is null for an AES key,
     * and created is the time the entry was put.
     */
    private record Entry(Key key, Certificate[] chain, Date created) {
    }

    /**
     * Alias to entry, shared by every Store, RsaPairs and AesKeys created from this provider,
     * since they are inner classes. A ConcurrentHashMap lets instances on different threads use it
     * without extra locking, and it rejects null aliases. Putting an existing alias replaces its
     * entry. It is transient, so it is left out of the Provider's serialized form.
     */
    private final transient Map<String, Entry> entries = new ConcurrentHashMap<>();

    SoftwareKeyStore() {
        super("AndroidKeyStore", "1.0", "The tests' host: an in-memory software Android Keystore");
        // Each getInstance call gets a new SPI object through these suppliers, but every one of
        // them works on the same entries map.
        service("KeyStore", "AndroidKeyStore", Store::new);
        service("KeyPairGenerator", "RSA", RsaPairs::new);
        service("KeyGenerator", "AES", AesKeys::new);
    }

    private void service(String type, String algorithm, Supplier<Object> spi) {
        // newInstance is overridden to call the supplier and ignore its parameter, so the class
        // name given to Service is not used to create the SPI.
        putService(new Service(this, type, algorithm, SoftwareKeyStore.class.getName() + "$" + type, null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return spi.get();
            }
        });
    }

    /**
     * KeyStore view of the shared map; passwords passed to its methods are ignored.
     */
    private final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = entries.get(alias);
            // An unknown alias gives null rather than an exception.
            return entry == null ? null : entry.key();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry entry = entries.get(alias);
            // The array is cloned so a caller cannot reorder or replace the stored chain; the
            // certificates themselves are shared.
            return entry == null || entry.chain() == null ? null : entry.chain().clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            // The first element of a chain is taken as the entry's own certificate.
            return chain == null ? null : chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = entries.get(alias);
            return entry == null ? null : entry.created();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Replaces any entry under the alias and resets its creation date.
            entries.put(alias, new Entry(key, chain, new Date()));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded keys are not imported");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            // A certificate entry is an Entry with a null key; the key being null is what the two
            // isXxxEntry checks below use to tell the kinds apart.
            entries.put(alias, new Entry(null, new Certificate[] {cert}, new Date()));
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Enumerates the live key set of the concurrent map, so aliases added or removed
            // during the walk may or may not appear.
            return Collections.enumeration(entries.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            Entry entry = entries.get(alias);
            return entry != null && entry.key() != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            Entry entry = entries.get(alias);
            return entry != null && entry.key() == null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            // Returns the first alias whose chain starts with an equal certificate. The map's
            // iteration order is unspecified, so if two aliases hold the same certificate, either
            // may be returned. Entries with a null chain (AES keys) are skipped.
            return entries.entrySet().stream().filter(e -> e.getValue().chain() != null
                    && e.getValue().chain()[0].equals(cert)).map(Map.Entry::getKey).findFirst().orElse(null);
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The Android Keystore is not written to a stream");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // Only load(null) is accepted: there is nothing to read, because the entries already
            // live in the provider.
            if (stream != null) throw new IllegalArgumentException("The Android Keystore is loaded with null");
        }
    }

    /**
     * initialize must come before generateKeyPair. Otherwise subject, serial and alias are null,
     * and generation fails with a NullPointerException.
     */
    private final class RsaPairs extends KeyPairGeneratorSpi {
        private String alias;
        private int size;
        private X500Principal subject;
        private BigInteger serial;
        private Date start;
        private Date end;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            // A bare key size carries no alias to store the pair under, so it is refused.
            throw new InvalidParameterException("The Android Keystore needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            // Both Android spec types supply the same six values; only their getter names differ.
            if (params instanceof KeyGenParameterSpec spec) {
                alias = spec.getKeystoreAlias();
                size = spec.getKeySize();
                subject = spec.getCertificateSubject();
                serial = spec.getCertificateSerialNumber();
                start = spec.getCertificateNotBefore();
                end = spec.getCertificateNotAfter();
            } else if (params instanceof KeyPairGeneratorSpec spec) {
                alias = spec.getKeystoreAlias();
                size = spec.getKeySize();
                subject = spec.getSubjectDN();
                serial = spec.getSerialNumber();
                start = spec.getStartDate();
                end = spec.getEndDate();
            } else {
                throw new InvalidAlgorithmParameterException("Not a KeyGenParameterSpec: " + params);
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
                // A key size of 0 or less, as from a spec without a size, gives 2048 bits.
                rsa.initialize(size > 0 ? size : 2048);
                KeyPair pair = rsa.generateKeyPair();
                // The private key is stored together with a one-certificate chain, so the public
                // key can be found later through engineGetCertificate.
                entries.put(alias, new Entry(pair.getPrivate(), new Certificate[] {selfSigned(pair)}, new Date()));
                return pair;
            } catch (GeneralSecurityException e) {
                // generateKeyPair cannot throw checked exceptions, so failures are rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }

        /** An X.509 v1 certificate of the public key, signed with its own private key (SHA256withRSA). */
        private Certificate selfSigned(KeyPair pair) throws GeneralSecurityException {
            // The same encoded name serves as issuer and subject, which makes the certificate
            // self-issued.
            byte[] name = subject.getEncoded();
            // TBSCertificate as a SEQUENCE of serial INTEGER, signature algorithm, issuer,
            // validity (notBefore, notAfter), subject and SubjectPublicKeyInfo. With no version
            // field, it is read as v1. BigInteger.toByteArray already gives the minimal
            // two's-complement form that a DER INTEGER needs.
            byte[] tbs = der(0x30, der(0x02, serial.toByteArray()), SHA256_WITH_RSA, name,
                    der(0x30, time(start), time(end)), name, pair.getPublic().getEncoded());
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(pair.getPrivate());
            signer.update(tbs);
            byte[] signature = signer.sign();
            // A BIT STRING's content starts with a count of unused bits; a leading 0 says all bits
            // of the signature are used.
            byte[] bits = new byte[signature.length + 1];
            System.arraycopy(signature, 0, bits, 1, signature.length);
            // The full certificate is SEQUENCE of tbs, algorithm and signature. Parsing it back
            // through CertificateFactory gives a platform X509Certificate and fails if the
            // encoding is malformed.
            return CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(der(0x30, tbs, SHA256_WITH_RSA, der(0x03, bits))));
        }
    }

    private final class AesKeys extends KeyGeneratorSpi {
        private String alias;
        private int size;

        @Override
        protected void engineInit(SecureRandom random) {
            // As for RSA, no alias is known without a spec, so plain init is refused.
            throw new InvalidParameterException("The Android Keystore needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            // Only KeyGenParameterSpec is taken here; the older KeyPairGeneratorSpec is not
            // accepted for AES.
            if (!(params instanceof KeyGenParameterSpec spec)) {
                throw new InvalidAlgorithmParameterException("Not a KeyGenParameterSpec: " + params);
            }
            alias = spec.getKeystoreAlias();
            size = spec.getKeySize();
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            // A bare key size is routed to the same refusal, so the size only ever comes from the
            // spec.
            engineInit(random);
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // Bits to bytes: an unset size gives 256 / 8 = 32 bytes, and a spec size of 128 gives
            // 16.
            byte[] bytes = new byte[(size > 0 ? size : 256) / 8];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // Stored with a null chain, so engineIsKeyEntry is true and engineGetCertificate gives
            // null for this alias.
            entries.put(alias, new Entry(key, null, new Date()));
            return key;
        }
    }

    /** A DER element: the tag, the definite length, then the parts. */
    private static byte[] der(int tag, byte[]... parts) {
        // The parts are gathered first because the length prefix depends on the total size.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) body.writeBytes(part);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        // Short form: a length below 128 fits in the single length byte, for example 13 gives
        // 0x0d.
        if (body.size() < 0x80) {
            out.write(body.size());
        } else {
            // Long form: 0x80 plus the count of length bytes, then the length in big-endian. For
            // 300, toByteArray gives 01 2C, written as 82 01 2C. For 200, it gives 00 C8, because
            // of the sign bit; the leading zero is skipped, giving 81 C8.
            byte[] length = BigInteger.valueOf(body.size()).toByteArray();
            int skip = length[0] == 0 ? 1 : 0;
            out.write(0x80 | (length.length - skip));
            out.write(length, skip, length.length - skip);
        }
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    /** UTCTime for the years 1950 to 2049, GeneralizedTime otherwise (RFC 5280). */
    private static byte[] time(Date date) {
        // The year is checked in UTC because both time forms below are written with a Z (UTC)
        // suffix.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTime(date);
        // For example, a date in 2048 gives UTCTime (tag 0x17) with a two-digit year, and one in
        // 2050 gives GeneralizedTime (tag 0x18) with four digits.
        boolean shortYear = utc.get(Calendar.YEAR) >= 1950 && utc.get(Calendar.YEAR) < 2050;
        String pattern = shortYear ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'";
        // Locale.ROOT keeps the digits ASCII whatever the default locale is.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(utc.getTimeZone());
        return der(shortYear ? 0x17 : 0x18, format.format(date).getBytes(StandardCharsets.US_ASCII));
    }
}
