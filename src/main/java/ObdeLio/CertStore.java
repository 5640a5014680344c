/*
 * Extends the keystore wrapper with listing, export, import and removal of certificates, plus
 * accessors that read fields of the current X509 certificate. enumerate walks the store, or the
 * chain of the current certificate, and hands each PEM-encoded certificate to a PrinterSession
 * listener. The state and error fields, guarded by the shared lock, allow one listing at a time
 * and let setErrorIfBusy stop a running one. Accessors return an empty string when no certificate
 * is current. Removal and import end in saveStore, which persists the store through the base
 * class.
 */
package ObdeLio;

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

public class CertStore extends CertStoreBase {
   /**
    * 0 when idle; during enumerate it holds the requested kind (2 or 3) until the finally block
    * sets it back to 0.
    */
   public int state;
   /**
    * Bytes last given to setCertificateBytes; getEncodedCertificate returns them while no
    * certificate is loaded.
    */
   public byte[] cachedBytes;
   /**
    * Whether the alias of the certificate most recently listed by enumerate is a key entry.
    */
   public boolean keyEntry;
   /**
    * Cache for getFingerprint; an empty value means it has not been computed, or no key was
    * available last time.
    */
   private String fingerprint;
   /**
    * Pending failure that enumerate throws when it finishes; the store listing also checks it
    * before each notification to stop the loop.
    */
   private ServiceException error;
   /**
    * Stays null when the constructor's callback is not a PrinterSession, and then the notify
    * methods drop every result.
    */
   private PrinterSession listener;

   public CertStore(Object callback, Object container) {
      super(container);
      this.state = 0;
      this.cachedBytes = EMPTY_BYTES;
      this.keyEntry = false;
      this.fingerprint = "";
      if (callback instanceof PrinterSession) {
         this.listener = (PrinterSession)callback;
      }

   }

   /**
    * Called through enumerate(0): if a listing is running and has no error yet, records error 301,
    * so the store loop breaks before its next notification and that run ends by throwing it.
    */
   public void setErrorIfBusy() {
      synchronized(this.lock) {
         if (this.state != 0 && this.error == null) {
            this.error = new ServiceException(301);
         }
      }
   }

   /**
    * Clears the current certificate and any pending error; enumerate calls it before every kind
    * except the chain listing.
    */
   public void reset() {
      this.certificate = null;
      this.error = null;
   }

   /**
    * Throws 10143 while an enumerate run is active; Java locks are reentrant, so enumerate can
    * call this while already holding the lock.
    */
   public void ensureIdle() throws ServiceException {
      synchronized(this.lock) {
         if (this.state != 0) {
            throw new ServiceException(10143);
         }
      }
   }

   // Reports every certificate of the store (2) or the chain of the current certificate (3) to the listener.
   public void enumerate(int state) throws ServiceException {
      // Kind 0 lists nothing; it only flags a running listing to stop.
      if (state == 0) {
         this.setErrorIfBusy();
      } else {
         synchronized(this.lock) {
            this.ensureIdle();
            // A chain listing keeps the current certificate it needs; every other kind clears it.
            // Both drop an old error so it cannot end the new run.
            if (state != 3) {
               this.reset();
            } else {
               this.error = null;
            }
            // Set under the same lock as the idle check, so two callers cannot both start a run.
            this.state = state;
         }

         try {
            switch(state) {
            case 1:
            case 4:
               throw new ServiceException("Functionality not available");
            case 2:
               Enumeration aliasesList = this.keyStore.aliases();

               while(aliasesList.hasMoreElements()) {
                  String currentAlias = (String)aliasesList.nextElement();
                  Certificate nextCert = this.keyStore.getCertificate(currentAlias);
                  if (nextCert instanceof X509Certificate) {
                     // The certificate field is reassigned for each entry, so after the loop it
                     // refers to the last X509 certificate listed.
                     this.certificate = (X509Certificate)nextCert;
                     this.keyEntry = this.keyStore.isKeyEntry(currentAlias);
                     String subjectName = this.certificate.getSubjectDN().toString();
                     String subjectIssuer = this.certificate.getIssuerDN().toString();
                     String subjectSerial = this.certificate.getSerialNumber().toString();
                     byte[] certBytes = ByteCodec.encodePem(nextCert.getEncoded(), "CERTIFICATE");
                     // The error check and the notification share the lock with setErrorIfBusy;
                     // break leaves the while loop, so no further aliases are read.
                     synchronized(this.lock) {
                        if (this.error != null) {
                           break;
                        }

                        this.notifyCertList(certBytes, subjectName, subjectIssuer, subjectSerial, this.keyEntry);
                     }
                  }
               }
               break;
            case 3:
               if (this.keyStore == null) {
                  throw new CertStoreException(10271);
               }

               if (this.certificate == null) {
                  throw new CertStoreException(10272);
               }

               try {
                  // The chain is found through the alias the current certificate is stored under;
                  // any failure while reading or reporting it becomes 10274.
                  String chainAlias = this.keyStore.getCertificateAlias(this.certificate);
                  Certificate[] chain = this.keyStore.getCertificateChain(chainAlias);
                  int positionInChain = 0;
                  int totalChainLength = 0;

                  for(int chainIndex = 0; chainIndex < chain.length; ++chainIndex) {
                     if (chain[chainIndex] instanceof X509Certificate) {
                        X509Certificate chainCert = (X509Certificate)chain[chainIndex];
                        String subjectName = chainCert.getSubjectDN().toString();
                        String subjectIssuer = chainCert.getIssuerDN().toString();
                        String subjectSerial = chainCert.getSerialNumber().toString();
                        this.notifyCertChain(ByteCodec.encodePem(chainCert.getEncoded(), "CERTIFICATE"), subjectName, subjectIssuer, subjectSerial, positionInChain, totalChainLength);
                     }
                  }
               } catch (Exception e) {
                  throw new CertStoreException(10274);
               }
               break;
            default:
            }
         } catch (Exception e) {
            // An error already recorded, such as 301 from setErrorIfBusy, takes precedence over
            // the exception being handled.
            if (this.error == null) {
               this.error = new ServiceException(e);
            }
         } finally {
            // Runs on every path: returns to idle and blanks alias and name, then throws any
            // recorded error, so a listing that failed or was stopped still leaves the object
            // idle.
            synchronized(this.lock) {
               this.state = 0;
               this.alias = "";
               this.name = "";
               if (this.error != null) {
                  throw this.error;
               }
            }

         }

      }
   }

   public String getNotBefore() {
      return this.certificate != null ? this.certificate.getNotBefore().toString() : "";
   }

   public int getSlotCount() {
      return 1;
   }

   public void setSlot(int value) throws ServiceException {
   }

   public String getNotAfter() {
      return this.certificate != null ? this.certificate.getNotAfter().toString() : "";
   }

   public Object getHandle() {
      return null;
   }

   public void setHandle(Object newHandle) throws ServiceException {
   }

   public String getIssuer() {
      return this.certificate != null ? this.certificate.getIssuerDN().toString() : "";
   }

   /**
    * Any exception, including one from a null store or a certificate with no alias, reports false.
    */
   public boolean isPrivateKeyAvailable() {
      try {
         String alias = this.keyStore.getCertificateAlias(this.certificate);
         return this.keyStore.isKeyEntry(alias);
      } catch (Exception e) {
         return false;
      }
   }

   public String getLabel() {
      return "";
   }

   /**
    * Computed once and cached: the private key's encoding goes through ByteCodec.hexDigest(8, ...)
    * into HashDigest, and the digest is kept as a string. If the key cannot be exported the result
    * is empty and is recomputed on the next call.
    */
   public String getFingerprint() {
      if (this.fingerprint.length() > 0) {
         return this.fingerprint;
      } else {
         this.fingerprint = "";
         byte[] keyBytes = EMPTY_BYTES;

         try {
            keyBytes = this.getPrivateKeyBytes();
         } catch (ServiceException e) {
         }

         if (keyBytes.length > 0) {
            HashDigest md = new HashDigest();
            md.update(ByteCodec.hexDigest(8, keyBytes));
            this.fingerprint = ByteCodec.bytesToString(md.digest());
         }

         return this.fingerprint;
      }
   }

   /**
    * Reads the key under the current certificate's alias with the store password; a failed lookup
    * or a key that is not a PrivateKey both become 10288.
    */
   public byte[] getPrivateKeyBytes() throws ServiceException {
      if (this.isPrivateKeyAvailable()) {
         try {
            Key aKey = this.keyStore.getKey(this.keyStore.getCertificateAlias(this.certificate), this.password);
            return ((PrivateKey)aKey).getEncoded();
         } catch (Exception e) {
            throw new CertStoreException(10288, "Cannot export private key.");
         }
      } else {
         throw new CertStoreException(10288, "Cannot export private key.");
      }
   }

   /**
    * DSA keys give Y and RSA keys the modulus, in hex without leading zeros; any other key type
    * gives an empty string.
    */
   public String getPublicKeyHex() {
      if (this.certificate == null) {
         return "";
      } else {
         PublicKey key = this.certificate.getPublicKey();
         if (key instanceof DSAPublicKey) {
            DSAPublicKey dsaKey = (DSAPublicKey)key;
            return dsaKey.getY().toString(16);
         } else {
            return key instanceof RSAPublicKey ? ((RSAPublicKey)key).getModulus().toString(16) : "";
         }
      }
   }

   public String getKeyAlgorithm() {
      return this.certificate != null ? this.certificate.getPublicKey().getAlgorithm() : "";
   }

   /**
    * Counts four bits per hex digit of getPublicKeyHex, so the result is a multiple of 4: a
    * 2048-bit RSA modulus has 512 digits and gives 2048, while a key type without a hex value
    * gives 0.
    */
   public int getKeySize() {
      String mod = this.getPublicKeyHex();
      return mod.length() * 4;
   }

   public String getSerialNumberHex() {
      return this.certificate != null ? this.certificate.getSerialNumber().toString(16) : "";
   }

   public String getSignatureAlgorithm() {
      return this.certificate != null ? this.certificate.getSigAlgName() : "";
   }

   /**
    * Clears cached bytes and the current certificate before the base lookup, so a failed lookup
    * leaves no stale certificate; the base then overwrites name with the value as passed in.
    */
   public void setName(String value) throws ServiceException {
      this.name = ByteCodec.normalize(value);
      this.cachedBytes = EMPTY_BYTES;
      this.certificate = null;
      super.setName(value);
   }

   /**
    * The base one-argument overload calls the three-argument overload virtually, so this class's
    * range version also runs and caches and clears again. With name empty, the base lookup matches
    * by bytes, not by subject name.
    */
   public void setCertificateBytes(byte[] certBytes) throws ServiceException {
      this.cachedBytes = ByteCodec.copy(certBytes);
      this.name = "";
      super.setCertificateBytes(certBytes);
   }

   public void setCertificateBytes(byte[] certBytes, int certOffset, int certLength) throws ServiceException {
      this.cachedBytes = ByteCodec.copyRange(certBytes, certOffset, certLength);
      this.name = "";
      super.setCertificateBytes(certBytes, certOffset, certLength);
   }

   /**
    * With no certificate loaded this returns the cached input bytes as they were given; otherwise
    * the PEM form built by the base class.
    */
   public byte[] getEncodedCertificate() {
      return this.certificate == null ? this.cachedBytes : super.getEncodedCertificate();
   }

   public String getOwner() {
      return "";
   }

   public String getCategory() {
      return "";
   }

   public String getComment() {
      return "";
   }

   public int getFlags() {
      return 0;
   }

   public String getVersionString() {
      return this.certificate != null ? Integer.toString(this.certificate.getVersion()) : "";
   }

   public void setLabel(String newLabel) {
   }

   public void setTitle(String newTitle) {
   }

   public void setUsage(String newUsage) {
   }

   public void setMode(int newMode) {
   }

   public void setSource(String newSource) {
   }

   public void setTarget(String newTarget) {
   }

   public void setLevel(int newLevel) {
   }

   public void setNote(String newNote) {
   }

   /**
    * Runs under the lock that enumerate holds around each call.
    */
   public void notifyCertList(byte[] encoded, String subjectDN, String issuerDN, String serial, boolean hasPrivateKey) {
      if (this.listener != null) {
         this.listener.fireCertList(encoded, subjectDN, issuerDN, serial, hasPrivateKey);
      }

   }

   /**
    * Takes the lock itself, since enumerate calls it from the chain listing without holding it.
    */
   public void notifyCertChain(byte[] encoded, String subjectDN, String issuerDN, String serial, int positionInChain, int totalChainLength) {
      synchronized(this.lock) {
         if (this.listener != null) {
            this.listener.fireCertChain(encoded, subjectDN, issuerDN, serial, positionInChain, totalChainLength);
         }

      }
   }

   public String getKeyLabel() throws ServiceException {
      throw new ServiceException(702);
   }

   public String getKeyPin() throws ServiceException {
      throw new ServiceException(702);
   }

   /**
    * Results go only to the listener; the returned string is always empty.
    */
   public String listCertificates() throws ServiceException {
      this.enumerate(2);
      return "";
   }

   /**
    * Lists the chain of the current certificate instead; the returned string is always empty.
    */
   public String listChain() throws ServiceException {
      this.enumerate(3);
      return "";
   }

   /**
    * Drops the current certificate, key and cached bytes and marks the object idle; the keyStore,
    * password and listener are kept. storeBytes is emptied too, so a later reloadStore leaves no
    * store loaded.
    */
   public void clear() throws ServiceException {
      this.name = "";
      this.storeBytes = EMPTY_BYTES;
      this.cachedBytes = EMPTY_BYTES;
      this.certificate = null;
      this.privateKey = null;
      this.alias = null;
      this.state = 0;
   }

   public String sign(String message, String algorithm) throws ServiceException {
      throw new ServiceException(702);
   }

   public String getSignature(byte[] message, long flags) throws ServiceException {
      throw new ServiceException(702);
   }

   public void setSecret(byte[] secretData, String secretName) throws ServiceException {
      throw new ServiceException(702);
   }

   public void setKeyAlias(String keyAlias) throws ServiceException {
      throw new ServiceException(702);
   }

   public void setKeyPassword(String keyPassword) throws ServiceException {
      throw new ServiceException(702);
   }

   public String getAlias() throws ServiceException {
      throw new ServiceException(702);
   }

   public void setFlag(String name, int value) throws ServiceException {
      throw new ServiceException(702);
   }

   public void setCounter(String name, int value) throws ServiceException {
      throw new ServiceException(702);
   }

   /**
    * First looks the current certificate up in the store again, which throws 10272 if it is no
    * longer found, then deletes its alias and persists. For the in-memory source types saveStore
    * reloads the store, which clears the current certificate.
    */
   public void removeCertificate() throws ServiceException {
      this.reloadCertificate();
      if (this.keyStore == null) {
         throw new CertStoreException(10271);
      } else if (this.certificate == null) {
         throw new CertStoreException(10272);
      } else {
         try {
            String alias = this.keyStore.getCertificateAlias(this.certificate);
            this.keyStore.deleteEntry(alias);
            this.saveStore();
         } catch (KeyStoreException e) {
            throw new CertStoreException(10287);
         }
      }
   }

   public void reloadCertificate() throws ServiceException {
      this.loadCertificate(this.getSubjectName(), this.getEncodedCertificate(), true);
   }

   /**
    * Reads the whole file, sized by available(), and treats it as certificate bytes; an
    * IOException becomes FileAccessException 10271, while a parse failure from setCertificateBytes
    * passes through.
    */
   public void loadFromFile(String fileName) throws ServiceException {
      try {
         FileInputStream inStream = new FileInputStream(ByteCodec.normalize(fileName));
         byte[] buffer = new byte[inStream.available()];
         inStream.read(buffer);
         this.setCertificateBytes(buffer);
         inStream.close();
      } catch (IOException e) {
         throw new FileAccessException(10271);
      }
   }

   /**
    * Writes what getEncodedCertificate returns: the PEM certificate, or the cached input bytes
    * when none is loaded.
    */
   public void saveToFile(String fileName) throws ServiceException {
      try {
         FileOutputStream outStream = new FileOutputStream(ByteCodec.normalize(fileName));
         outStream.write(this.getEncodedCertificate());
         outStream.close();
      } catch (IOException e) {
         throw new FileAccessException(10271);
      }
   }

   /**
    * Copies the current certificate's key and chain into a new store of the same type, under the
    * subject name and protected by storePassword, and writes it over fileName. load(null, null)
    * initializes the empty store before setKeyEntry. Any failure becomes 10288.
    */
   public void exportKeyStore(String fileName, String storePassword) throws ServiceException {
      if (this.certificate == null) {
         throw new CertStoreException(10272);
      } else {
         FileOutputStream outStream = null;

         try {
            String alias = this.keyStore.getCertificateAlias(this.certificate);
            Key key = this.keyStore.getKey(alias, this.password);
            Certificate[] chain = this.keyStore.getCertificateChain(alias);
            KeyStore exportStore = KeyStore.getInstance(this.storeType);
            exportStore.load(null, null);
            exportStore.setKeyEntry(this.getSubjectName(), key, storePassword.toCharArray(), chain);
            outStream = new FileOutputStream(fileName, false);
            exportStore.store(outStream, storePassword.toCharArray());
         } catch (Exception e) {
            throw new CertStoreException(10288);
         } finally {
            if (outStream != null) {
               try {
                  outStream.close();
               } catch (IOException ignored) {
               }
            }

         }

      }
   }

   /**
    * Loads the given file and takes one entry, the first alias when the argument is empty. Its key
    * and chain go into this store under the same alias with this store's password, replacing any
    * entry of that alias, and the store is saved. Any failure becomes 10288.
    */
   public void importKeyStore(String fileName, String storePassword, String first) throws ServiceException {
      if (this.keyStore == null) {
         throw new CertStoreException(10271);
      } else {
         FileInputStream inStream = null;

         try {
            KeyStore importStore = KeyStore.getInstance(this.storeType);
            inStream = new FileInputStream(fileName);
            importStore.load(inStream, storePassword.toCharArray());
            if (first.length() == 0) {
               first = importStore.aliases().nextElement();
            }

            Certificate[] chain = importStore.getCertificateChain(first);
            Key key = importStore.getKey(first, storePassword.toCharArray());
            this.keyStore.setKeyEntry(first, key, this.password, chain);
            this.saveStore();
         } catch (Exception e) {
            throw new CertStoreException(10288);
         } finally {
            if (inStream != null) {
               try {
                  inStream.close();
               } catch (IOException ignored) {
               }
            }

         }

      }
   }
}
