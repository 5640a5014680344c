/*
 * Wraps the key store from KeyStoreBase in an API that reports results to a listener. setMode runs
 * one operation at a time on the calling thread: mode 2 walks every alias and passes each X.509
 * certificate to CertificateListener.onCertificate, and mode 3 passes the chain of the selected
 * certificate to onChainCertificate. The mode, the pending error and the inherited selection are
 * shared state guarded by the inherited lock. A listing leaves its last certificate selected, and
 * the accessors, chain listing, export and delete then work on that certificate.
 */
package BelveTro;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;

public class CertificateStore extends KeyStoreBase {
    /**
     * Zero means idle. Any other value is the operation setMode is running, and checkIdle rejects
     * a second run until the finally block sets it back to 0.
     */
    public int mode = 0;
    /**
     * Certificate bytes as last given to setCertificateBytes or setCertificateRange;
     * getCertificateBytes returns them unchanged while nothing is selected.
     */
    public byte[] certificateData = EMPTY_BYTES;
    /**
     * Whether the alias of the most recently listed certificate is a key entry; each step of a
     * mode 2 listing updates it.
     */
    public boolean keyEntry = false;
    /**
     * Empty means not computed yet; see getFingerprint.
     */
    private String cachedFingerprint = "";
    /**
     * Error recorded for the current run. Once set, it stops a listing and is thrown when setMode
     * finishes, and it is cleared only when the next run starts.
     */
    private ProtocolException error;
    /**
     * Null when the object passed to the constructor does not implement CertificateListener, in
     * which case both notify methods do nothing.
     */
    private CertificateListener listener;

    public CertificateStore(Object eventReceiver, Object errorHandler) {
        super(errorHandler);
        if (eventReceiver instanceof CertificateListener) {
            this.listener = (CertificateListener) eventReceiver;
        }
    }

    /**
     * Asks a running operation to stop. When busy and no error is recorded yet, it records error
     * 301; the listing loop checks for it before each notification, and setMode throws it at the
     * end. When idle it does nothing, and it never replaces an error already recorded.
     */
    public void setPendingError() {
        synchronized (this.lock) {
            if (!(this.mode == 0 || this.error != null)) {
                this.error = new ProtocolException(301);
            }
        }
    }

    /**
     * Called before each run but a chain listing (mode 3), which lists the selected certificate,
     * so that no selection or error from an earlier run carries over.
     */
    public void reset() {
        super.certificate = null;
        this.error = null;
    }

    /**
     * Throws 10143 while an operation is running. setMode calls it under the lock in the same
     * block that sets mode, so two threads cannot both pass.
     */
    public void checkIdle() throws ProtocolException {
        synchronized (this.lock) {
            if (this.mode != 0) {
                throw new ProtocolException(10143);
            }
        }
    }

    /**
     * Passing 0 starts nothing; it only asks the running operation to stop through
     * setPendingError. Other values take the busy state and always return to idle, throwing any
     * recorded error at the end. Modes 1 and 4 fail, and values that have no case just return to
     * idle.
     */
    public void setMode(int mode) throws ProtocolException {
        if (mode == 0) {
            setPendingError();
            return;
        }
        synchronized (this.lock) {
            checkIdle();
            // A chain listing keeps the current selection because it lists that certificate's
            // chain; every other mode drops it.
            if (mode != 3) {
                reset();
            } else {
                this.error = null;
            }
            this.mode = mode;
        }
        try {
            switch (mode) {
                case 2:
                    Certificate cert;
                    // A null keyStore throws here and is reported through the catch below like any
                    // other failure.
                    Enumeration<?> entries = this.keyStore.aliases();
                    while (entries.hasMoreElements()) {
                        String entry = (String) entries.nextElement();
                        cert = this.keyStore.getCertificate(entry);
                        if (cert instanceof X509Certificate) {
                            // Each X.509 entry becomes the selection in turn, so the last one
                            // listed stays selected after the loop. Entries holding other
                            // certificate types are skipped.
                            super.certificate = (X509Certificate) cert;
                            this.keyEntry = this.keyStore.isKeyEntry(entry);
                            String subjectDN = super.certificate.getSubjectDN().toString();
                            String issuerDN = super.certificate.getIssuerDN().toString();
                            String serialNumber = super.certificate.getSerialNumber().toString();
                            byte[] encodedCert = TextCodec.encodePem(cert.getEncoded(), "CERTIFICATE");
                            // The error check and the callback share the lock with
                            // setPendingError, so a stop request made during one callback prevents
                            // every later one. This break leaves the alias loop.
                            synchronized (this.lock) {
                                if (this.error != null) {
                                    break;
                                }
                                notifyCertificate(encodedCert, subjectDN, issuerDN, serialNumber, this.keyEntry);
                            }
                        }
                    }
                    break;
                case 3:
                    if (this.keyStore == null) {
                        throw new CertStoreException(10271);
                    } else if (super.certificate == null) {
                        throw new CertStoreException(10272);
                    } else {
                        try {
                            String issuer = "";
                            String serial_str = "";
                            String pem = "";
                            byte[] data = EMPTY_BYTES;
                            // If the alias or its chain cannot be found, the loop below throws,
                            // and the catch turns that into error 10274.
                            String alias = this.keyStore.getCertificateAlias(super.certificate);
                            int depth = 0;
                            int count = 0;
                            // Chain entries are reported in the order the store returns them, with
                            // depth and count passed as 0 for each one.
                            for (Certificate chainCert : this.keyStore.getCertificateChain(alias)) {
                                if (chainCert instanceof X509Certificate) {
                                    X509Certificate x509Cert = (X509Certificate) chainCert;
                                    String subjectDN = x509Cert.getSubjectDN().toString();
                                    String issuerDN = x509Cert.getIssuerDN().toString();
                                    String serialNumber = x509Cert.getSerialNumber().toString();
                                    notifyCertificateChain(TextCodec.encodePem(x509Cert.getEncoded(), "CERTIFICATE"), subjectDN, issuerDN, serialNumber, depth, count);
                                }
                            }
                            break;
                        } catch (Exception e) {
                            throw new CertStoreException(10274);
                        }
                    }
                case 1:
                case 4:
                    throw new ProtocolException("Functionality not available");
            }
        } catch (Exception exception) {
            // An error that is already recorded, such as a stop request, takes priority. Otherwise
            // the failure, including the CertStoreException codes above, is wrapped in a
            // ProtocolException.
            if (this.error == null) {
                this.error = new ProtocolException(exception);
            }
        } finally {
            // always leave the busy state and report any recorded error
            synchronized (this.lock) {
                this.mode = 0;
                super.certAlias = "";
                this.certificateName = "";
                if (this.error != null) {
                    // The error is thrown but not cleared; it stays in the field until the next
                    // run sets it back to null.
                    throw this.error;
                }
            }
        }
    }

    /**
     * Like the other certificate accessors below, this returns an empty string when nothing is
     * selected.
     */
    public String getValidFrom() {
        return super.certificate != null ? super.certificate.getNotBefore().toString() : "";
    }

    public int getKeyType() {
        return 1;
    }

    public void setOption(int index) throws ProtocolException {
    }

    public String getValidTo() {
        return super.certificate != null ? super.certificate.getNotAfter().toString() : "";
    }

    public Object getHandle() {
        return null;
    }

    public void setHandle(Object handle) throws ProtocolException {
    }

    public String getIssuer() {
        return super.certificate != null ? super.certificate.getIssuerDN().toString() : "";
    }

    /**
     * Any failure, including a missing key store or selection, gives false rather than an
     * exception.
     */
    public boolean hasPrivateKey() {
        try {
            return this.keyStore.isKeyEntry(this.keyStore.getCertificateAlias(super.certificate));
        } catch (Exception e) {
            return false;
        }
    }

    public String getPath() {
        return "";
    }

    /**
     * The fingerprint comes from a hash of the encoded private key, not of the certificate, so a
     * certificate without an exportable key gets an empty string. Once a non-empty value is
     * stored, later calls return it without checking the current selection. An empty result is not
     * kept, so the lookup is repeated on the next call.
     */
    public String getFingerprint() {
        if (this.cachedFingerprint.length() > 0) {
            return this.cachedFingerprint;
        }
        this.cachedFingerprint = "";
        byte[] priv = EMPTY_BYTES;
        try {
            priv = getPrivateKeyEncoded();
        } catch (ProtocolException e) {
        }
        if (priv.length > 0) {
            ByteQueue temp = new ByteQueue();
            temp.put(TextCodec.hash(8, priv));
            this.cachedFingerprint = TextCodec.bytesToString(temp.toByteArray());
        }
        return this.cachedFingerprint;
    }

    /**
     * Reads the key under the selected certificate's alias with the store password. A missing key,
     * a wrong password or any other exception ends in CertStoreException 10288.
     */
    public byte[] getPrivateKeyEncoded() throws ProtocolException {
        if (hasPrivateKey()) {
            try {
                return ((PrivateKey) this.keyStore.getKey(this.keyStore.getCertificateAlias(super.certificate), super.storePassword)).getEncoded();
            } catch (Exception e) {
            }
        }
        throw new CertStoreException(10288, "Cannot export private key.");
    }

    /**
     * Hex of the DSA public value y or the RSA modulus, without leading zeros because
     * BigInteger.toString drops them. Other key algorithms give an empty string.
     */
    public String getPublicKeyHex() {
        if (super.certificate == null) {
            return "";
        }
        PublicKey pubkey = super.certificate.getPublicKey();
        if (pubkey instanceof DSAPublicKey) {
            return ((DSAPublicKey) pubkey).getY().toString(16);
        }
        if (pubkey instanceof RSAPublicKey) {
            return ((RSAPublicKey) pubkey).getModulus().toString(16);
        }
        return "";
    }

    public String getKeyAlgorithm() {
        return super.certificate != null ? super.certificate.getPublicKey().getAlgorithm() : "";
    }

    /**
     * Counts four bits per hex digit. A 2048-bit RSA modulus prints as 512 hex digits, so the
     * result is 512 * 4 = 2048. Key types with no hex form give 0, and every result is a multiple
     * of 4.
     */
    public int getKeySize() {
        return getPublicKeyHex().length() * 4;
    }

    public String getSerialNumberHex() {
        return super.certificate != null ? super.certificate.getSerialNumber().toString(16) : "";
    }

    public String getSignatureAlgorithm() {
        return super.certificate != null ? super.certificate.getSigAlgName() : "";
    }

    /**
     * The stored bytes and selection are cleared before the lookup, so a failed lookup leaves
     * nothing selected. The base call stores the name and selects by its normalized form,
     * requiring a private key.
     */
    public void setCertificateName(String value) throws ProtocolException {
        this.certificateName = TextCodec.normalize(value);
        this.certificateData = EMPTY_BYTES;
        super.certificate = null;
        super.setCertificateName(value);
    }

    /**
     * Clearing the name first makes the base lookup match by bytes only. If no store entry
     * matches, the bytes are parsed as a certificate instead.
     */
    public void setCertificateBytes(byte[] value) throws ProtocolException {
        this.certificateData = TextCodec.copyBytes(value);
        this.certificateName = "";
        super.setCertificateBytes(value);
    }

    /**
     * Same as setCertificateBytes, applied to the slice of length bytes that starts at offset.
     */
    public void setCertificateRange(byte[] value, int offset, int length) throws ProtocolException {
        this.certificateData = TextCodec.copyRange(value, offset, length);
        this.certificateName = "";
        super.setCertificateRange(value, offset, length);
    }

    /**
     * With no selection this returns the bytes exactly as last set; otherwise it returns the PEM
     * encoding of the selected certificate.
     */
    public byte[] getCertificateBytes() {
        if (super.certificate == null) {
            return this.certificateData;
        }
        return super.getCertificateBytes();
    }

    public String getSignatureValue2() {
        return "";
    }

    public String getAlias() {
        return "";
    }

    public String getProvider() {
        return "";
    }

    public int getEntryCount() {
        return 0;
    }

    public String getVersion() {
        return super.certificate != null ? Integer.toString(super.certificate.getVersion()) : "";
    }

    public void setKeyPassword(String password) {
    }

    public void setCertPassword(String password) {
    }

    public void setSubjectFilter(String subjectFilter) {
    }

    public void setTimeout(int timeout) {
    }

    public void setIssuerFilter(String issuerFilter) {
    }

    public void setSerialFilter(String serialFilter) {
    }

    public void setRetries(int retries) {
    }

    public void setAlgorithmFilter(String algFilter) {
    }

    /**
     * setMode calls this while holding the lock, so the listener runs inside it; a listener that
     * waits on another thread that needs this lock would deadlock.
     */
    public void notifyCertificate(byte[] certificate, String subjectDN, String issuerDN, String serialNumber, boolean hasPrivateKey) {
        if (this.listener != null) {
            this.listener.onCertificate(certificate, subjectDN, issuerDN, serialNumber, hasPrivateKey);
        }
    }

    /**
     * Takes the lock itself because the chain listing calls it without holding the lock.
     */
    public void notifyCertificateChain(byte[] certificate, String subjectDN, String issuerDN, String serialNumber, int depth, int count) {
        synchronized (this.lock) {
            if (this.listener != null) {
                this.listener.onChainCertificate(certificate, subjectDN, issuerDN, serialNumber, depth, count);
            }
        }
    }

    public String getIssuerField() throws ProtocolException {
        throw new ProtocolException(702);
    }

    public String getSubjectField() throws ProtocolException {
        throw new ProtocolException(702);
    }

    /**
     * Runs the listing on the calling thread. Results arrive only through the listener, and the
     * returned string is always empty.
     */
    public String loadCertificateList() throws ProtocolException {
        setMode(2);
        return "";
    }

    /**
     * Lists the chain of the current selection, for example the last certificate left selected by
     * loadCertificateList.
     */
    public String loadCertificateChain() throws ProtocolException {
        setMode(3);
        return "";
    }

    /**
     * Resets the selection and in-memory data without taking the lock. The loaded keyStore, the
     * store password and the cached fingerprint are kept. storePath is emptied, so a later
     * reloadStore leaves keyStore null.
     */
    public void clear() throws ProtocolException {
        this.certificateName = "";
        super.storePath = EMPTY_BYTES;
        this.certificateData = EMPTY_BYTES;
        super.certificate = null;
        super.privateKey = null;
        super.certAlias = null;
        this.mode = 0;
    }

    public String getFieldValue(String fieldName, String prefer) throws ProtocolException {
        throw new ProtocolException(702);
    }

    public String getSignature(byte[] bytes, long index) throws ProtocolException {
        throw new ProtocolException(702);
    }

    public void verifySignature(byte[] bytes, String signature) throws ProtocolException {
        throw new ProtocolException(702);
    }

    public void setDigestAlgorithm(String algFilter) throws ProtocolException {
        throw new ProtocolException(702);
    }

    public void setEncoding(String value) throws ProtocolException {
        throw new ProtocolException(702);
    }

    public String getSignatureValue() throws ProtocolException {
        throw new ProtocolException(702);
    }

    public void setField(String field, int index) throws ProtocolException {
        throw new ProtocolException(702);
    }

    public void setFieldFlag(String field, int index) throws ProtocolException {
        throw new ProtocolException(702);
    }

    /**
     * Looks the selection up again by subject DN and PEM bytes with a private key required, so
     * only key entries can be deleted. It then removes the entry and writes the store back. If
     * several entries share a subject, the first exact match in alias order is removed. A failed
     * lookup throws 10272 from selectCertificate before the checks below run.
     */
    public void deleteCertificate() throws ProtocolException {
        reselectCertificate();
        if (this.keyStore == null) {
            throw new CertStoreException(10271);
        } else if (super.certificate == null) {
            throw new CertStoreException(10272);
        } else {
            try {
                this.keyStore.deleteEntry(this.keyStore.getCertificateAlias(super.certificate));
                saveStore();
            } catch (KeyStoreException e) {
                throw new CertStoreException(10287);
            }
        }
    }

    public void reselectCertificate() throws ProtocolException {
        selectCertificate(getSubjectName(), getCertificateBytes(), true);
    }

    /**
     * Reads as many bytes as available() reports, in a single read, and passes them to
     * setCertificateBytes. Any I/O error becomes FileStoreException 10271.
     */
    public void loadFromFile(String fileName) throws ProtocolException {
        try {
            FileInputStream inFile = new FileInputStream(TextCodec.normalize(fileName));
            byte[] fileContents = new byte[inFile.available()];
            inFile.read(fileContents);
            setCertificateBytes(fileContents);
            inFile.close();
        } catch (IOException ioe) {
            throw new FileStoreException(10271);
        }
    }

    /**
     * Writes what getCertificateBytes returns: the selected certificate as PEM, or the raw bytes
     * last set when nothing is selected.
     */
    public void saveToFile(String fileName) throws ProtocolException {
        try {
            FileOutputStream outFile = new FileOutputStream(TextCodec.normalize(fileName));
            outFile.write(getCertificateBytes());
            outFile.close();
        } catch (IOException ioe) {
            throw new FileStoreException(10271);
        }
    }

    /**
     * Copies the selected entry's key and chain into a new store of the current storeType, under
     * the subject DN as alias. The given password protects both the key and the file. The format
     * follows setStoreType, so modes 0 and 1 produce a JKS file. Any failure becomes 10288, and
     * the stream is closed either way.
     */
    public void exportToPkcs12(String fileName, String password) throws ProtocolException {
        if (super.certificate == null) {
            throw new CertStoreException(10272);
        }
        FileOutputStream outputStream = null;
        try {
            String alias = this.keyStore.getCertificateAlias(super.certificate);
            Key pk = this.keyStore.getKey(alias, super.storePassword);
            Certificate[] chain = this.keyStore.getCertificateChain(alias);
            KeyStore pfx = KeyStore.getInstance(super.storeType);
            // Loading with a null stream creates an empty store that can take entries.
            pfx.load(null, null);
            pfx.setKeyEntry(getSubjectName(), pk, password.toCharArray(), chain);
            outputStream = new FileOutputStream(fileName, false);
            pfx.store(outputStream, password.toCharArray());
        } catch (Exception e) {
            throw new CertStoreException(10288);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reads a store of the current storeType from the file and takes the key and chain under the
     * given alias, or under the first alias when the given one is empty. It stores them in the
     * loaded store under that alias with the store password, then saves. Any failure, including an
     * empty source store, ends as 10288.
     */
    public void importFromPkcs12(String fileName, String password, String alias) throws ProtocolException {
        if (this.keyStore == null) {
            throw new CertStoreException(10271);
        }
        FileInputStream inputStream = null;
        try {
            Key pk;
            Certificate[] chain;
            KeyStore rawKeyStore = KeyStore.getInstance(super.storeType);
            inputStream = new FileInputStream(fileName);
            rawKeyStore.load(inputStream, password.toCharArray());
            if (alias.length() == 0) {
                alias = (String) rawKeyStore.aliases().nextElement();
            }
            chain = rawKeyStore.getCertificateChain(alias);
            pk = rawKeyStore.getKey(alias, password.toCharArray());
            // As KeyStore.setKeyEntry does, this replaces an existing entry that has the same
            // alias.
            this.keyStore.setKeyEntry(alias, pk, super.storePassword, chain);
            saveStore();
        } catch (Exception e) {
            throw new CertStoreException(10288);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
