/*
 * Keeps a java.security.KeyStore and selects one certificate from it, usually with its private
 * key. storeMode decides whether the store is read from a file whose path is in storePath or from
 * store bytes held in storePath. setStoreType picks the mode, and setStoreBytes or setStoreRange
 * set storePath and call reloadStore, which clears any selection. selectCertificate and the
 * setCertificate methods then choose an entry through findAlias, and saveStore writes the store
 * back the same way it was read.
 */
package BelveTro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class KeyStoreBase extends ProtocolConstants {
    /**
     * Set by setStoreType: jks for modes 0 and 1, pkcs12 for modes 2 and 3.
     */
    public String storeType = "jks";
    /**
     * Even modes read and write a file and odd modes keep the store in memory; see reloadStore and
     * saveStore.
     */
    public int storeMode = 0;
    /**
     * Holds the path bytes in file modes and the store data itself in memory modes; empty means no
     * store.
     */
    public byte[] storePath = EMPTY_BYTES;
    public char[] storePassword = EMPTY_CHARS;
    public String certAlias = "";
    /**
     * The current selection, or null when nothing is selected. It may also be a certificate parsed
     * from bytes that has no entry in keyStore.
     */
    public X509Certificate certificate = null;
    public String certificateName = null;
    public PrivateKey privateKey = null;
    /**
     * Null until reloadStore succeeds, and set back to null at the start of every reload.
     */
    public KeyStore keyStore;
    /**
     * Empty means the default provider lookup.
     */
    private String provider = "";

    public KeyStoreBase(Object errorHandler) {
        super(errorHandler);
    }

    public static byte[] decodeCertificatePem(byte[] pem) {
        return TextCodec.decodePem(pem, "CERTIFICATE");
    }

    /**
     * Reads the whole stream into memory first because a failed load consumes the stream. The same
     * bytes are then tried with the store password and, if that fails, with no password. keyStore
     * is assigned only after one attempt succeeds; if the second attempt fails, its exception is
     * thrown.
     */
    private void loadKeyStore(KeyStore ks, InputStream fis) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = fis.read(chunk)) != -1; ) {
            buf.write(chunk, 0, n);
        }
        byte[] data = buf.toByteArray();
        try {
            ks.load(new ByteArrayInputStream(data), this.storePassword);
        } catch (Exception e) {
            try {
                ks.load(new ByteArrayInputStream(data), null);
            } catch (Exception f) {
                throw f;
            }
        }
        this.keyStore = ks;
    }

    /**
     * Serializes the store with the store password and writes it back to where it came from. File
     * modes overwrite the file at storePath. Memory modes pass the bytes to setStoreBytes, which
     * reloads the store and so drops the current selection. Unknown modes write nothing, and any
     * failure becomes 10000.
     */
    public void saveStore() throws ProtocolException {
        try {
            ByteArrayOutputStream memStream = new ByteArrayOutputStream();
            this.keyStore.store(memStream, this.storePassword);
            switch (this.storeMode) {
                case 0:
                case 2:
                    new FileOutputStream(TextCodec.bytesToString(this.storePath)).write(memStream.toByteArray());
                    return;
                case 1:
                case 3:
                    setStoreBytes(memStream.toByteArray());
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            throw new CertStoreException(10000, "Cannot modify cert store.");
        }
    }

    /**
     * Drops the store and selection first, so a failed reload leaves nothing loaded. An empty
     * storePath leaves it that way without an error; otherwise a load failure or an unknown mode
     * ends as 10271.
     */
    public void reloadStore() throws ProtocolException {
        this.keyStore = null;
        this.certificate = null;
        this.certAlias = null;
        if (this.storePath.length != 0) {
            try {
                KeyStore ks;
                if (this.provider.length() == 0) {
                    ks = KeyStore.getInstance(this.storeType);
                } else {
                    ks = KeyStore.getInstance(this.storeType, this.provider);
                }
                switch (this.storeMode) {
                    case 0:
                    case 2:
                        loadKeyStore(ks, new FileInputStream(TextCodec.bytesToString(this.storePath)));
                        return;
                    case 1:
                    case 3:
                        loadKeyStore(ks, new ByteArrayInputStream(decodeCertificatePem(this.storePath)));
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
            throw new CertStoreException(10271);
        }
    }

    /**
     * Clears the selection, finds an alias, then reads its certificate and, when needsPrivateKey
     * is set, its key, trying a null password before the store password. If findAlias throws,
     * certAlias keeps its earlier value. If reading the entry fails, certAlias becomes empty and
     * 10272 is thrown.
     */
    public void selectCertificate(String certName, byte[] certThumbprint, boolean needsPrivateKey) throws ProtocolException {
        this.certificate = null;
        this.privateKey = null;
        this.certAlias = findAlias(certName, certThumbprint, needsPrivateKey);
        try {
            if (this.certAlias != null) {
                this.certificate = (X509Certificate) this.keyStore.getCertificate(this.certAlias);
                if (!needsPrivateKey) {
                    return;
                }
                try {
                    this.privateKey = (PrivateKey) this.keyStore.getKey(this.certAlias, null);
                } catch (Exception e) {
                    this.privateKey = (PrivateKey) this.keyStore.getKey(this.certAlias, this.storePassword);
                }
            }
        } catch (Exception e2) {
            this.certAlias = null;
        }
        if (this.certAlias == null) {
            this.certAlias = "";
            throw new CertStoreException(10272);
        }
    }

    public void setProvider(String provider) throws ProtocolException {
        this.provider = TextCodec.normalize(provider);
        // '*' is accepted as meaning the default provider.
        if (this.provider.equals("*")) {
            this.provider = "";
        }
    }

    /**
     * Values outside 0 to 3 change storeMode but keep the previous storeType. After that,
     * reloadStore with a non-empty storePath fails with 10271, and saveStore writes nothing.
     */
    public void setStoreType(int storeType) throws ProtocolException {
        this.storeMode = storeType;
        switch (this.storeMode) {
            case 0:
            case 1:
                this.storeType = "jks";
                return;
            case 2:
            case 3:
                this.storeType = "pkcs12";
                return;
            default:
                return;
        }
    }

    /**
     * Replaces storePath and reloads at once, so the store type, mode and password must be set
     * beforehand.
     */
    public void setStoreBytes(byte[] value) throws ProtocolException {
        this.storePath = TextCodec.copyBytes(value);
        reloadStore();
    }

    public void setStoreRange(byte[] value, int offset, int length) throws ProtocolException {
        this.storePath = TextCodec.copyRange(value, offset, length);
        reloadStore();
    }

    public void setStorePassword(String value) throws ProtocolException {
        // A null password stays null; getStorePasswordText reports it as an empty string.
        this.storePassword = value != null ? value.toCharArray() : null;
    }

    public String getStorePasswordText() {
        return this.storePassword != null ? new String(this.storePassword) : "";
    }

    /**
     * The name '*' selects the first key entry; otherwise an exact subject DN match wins over a
     * substring match.
     */
    public void setCertificateName(String value) throws ProtocolException {
        this.certificateName = value;
        selectCertificate(TextCodec.normalize(value), EMPTY_BYTES, true);
    }

    public String getSubjectName() {
        return this.certificate != null ? this.certificate.getSubjectDN().toString() : "";
    }

    public void setCertificateBytes(byte[] value) throws ProtocolException {
        setCertificateRange(value, 0, value != null ? value.length : 0);
    }

    /**
     * A slice that matches no store entry is parsed with the X.509 CertificateFactory instead and
     * becomes the selection without a private key. Bytes that cannot be parsed give 10280.
     */
    public void setCertificateRange(byte[] value, int offset, int length) throws ProtocolException {
        try {
            selectCertificate(this.certificateName, TextCodec.copyRange(value, offset, length), true);
        } catch (CertStoreException cse) {
            // not in the store: try to decode the bytes as a certificate
            if (cse.code == 10272) {
                try {
                    this.certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(value, offset, length));
                } catch (Exception e) {
                    throw new CertStoreException(10280);
                }
            }
        }
    }

    public byte[] getCertificateBytes() {
        return TextCodec.encodePem(getCertificateEncoded(), "CERTIFICATE");
    }

    public byte[] getCertificateEncoded() {
        if (this.certificate == null) {
            return EMPTY_BYTES;
        }
        try {
            return this.certificate.getEncoded();
        } catch (Exception e) {
            return EMPTY_BYTES;
        }
    }

    /**
     * Searches in two passes: first for an exact subject DN, then for a DN that contains the name.
     * For example, 'web' fails the first pass against 'CN=web, O=Org' but matches in the second.
     * Any exception counts as no match, so a missing store and a missing entry both end as 10272.
     */
    private String findAlias(String CN, byte[] certThumbprint, boolean needsPrivateKey) throws ProtocolException {
        try {
            String s = findAliasIn(this.keyStore, CN, certThumbprint, needsPrivateKey, true);
            if (s != null) {
                return s;
            }
            s = findAliasIn(this.keyStore, CN, certThumbprint, needsPrivateKey, false);
            if (s != null) {
                return s;
            }
        } catch (Exception e) {
        }
        throw new CertStoreException(10272);
    }

    /**
     * Walks the aliases in enumeration order and returns the first one that fits. Entries without
     * a key are skipped when a key is needed, and '*' takes the first remaining entry. Otherwise
     * the bytes are compared with the DER encoding, then the name is matched, and
     * ByteQueue.matches decides only when the name is null or empty. Past the '*' check, an entry
     * without an X.509 certificate throws and ends the whole search.
     */
    public static String findAliasIn(KeyStore ks, String CN, byte[] certThumbprint, boolean needsPrivateKey, boolean exactMatch) throws Exception {
        if (ks == null) {
            return null;
        }
        Enumeration<?> entries = ks.aliases();
        while (entries.hasMoreElements()) {
            String entry = (String) entries.nextElement();
            if (!needsPrivateKey || ks.isKeyEntry(entry)) {
                if (CN != null && CN.equals("*")) {
                    return entry;
                }
                X509Certificate entryCert = (X509Certificate) ks.getCertificate(entry);
                if (certThumbprint.length > 0 && TextCodec.bytesEqual(entryCert.getEncoded(), certThumbprint)) {
                    return entry;
                }
                if (CN != null && CN.length() > 0) {
                    if (!exactMatch) {
                        if (entryCert.getSubjectDN().toString().indexOf(CN) != -1) {
                            return entry;
                        }
                    } else {
                        if (entryCert.getSubjectDN().toString().equals(CN)) {
                            return entry;
                        }
                    }
                } else if (ByteQueue.matches(entryCert.getEncoded(), certThumbprint)) {
                    return entry;
                }
            }
        }
        return null;
    }
}
