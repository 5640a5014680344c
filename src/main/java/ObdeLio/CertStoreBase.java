/*
 * Holds a Java KeyStore and one current certificate taken from it. sourceType decides what
 * storeBytes means: for 0 and 2 it names a keystore file, for 1 and 3 it is the keystore content
 * itself; setStoreType also uses it to pick jks or pkcs12. setStoreBytes reloads the store at
 * once, so type, provider and password must be set before it. loadCertificate then finds an alias
 * through findAlias and searchAlias and fills certificate and privateKey, and saveStore writes
 * changes back to the same source.
 */
package ObdeLio;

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

public class CertStoreBase extends SharedConstants {
   public String storeType = "jks";
   public int sourceType = 0;
   public byte[] storeBytes;
   /**
    * Used to load and save the store and to read keys; null after setPassword(null).
    */
   public char password[];
   /**
    * Alias of the current certificate; empty or null when there is none.
    */
   public String alias;
   public X509Certificate certificate;
   public String name;
   public PrivateKey privateKey;
   public KeyStore keyStore;
   private String provider;

   public CertStoreBase(Object holder) {
      super(holder);
      this.storeBytes = EMPTY_BYTES;
      this.password = EMPTY_CHARS;
      this.alias = "";
      this.certificate = null;
      this.name = null;
      this.privateKey = null;
      this.provider = "";
   }

   public static byte[] decodeCertificate(byte[] encoded) {
      return ByteCodec.decodePem(encoded, "CERTIFICATE");
   }

   /**
    * Buffers the whole stream so it can be read twice: a load with the password and, if that
    * fails, a retry with a null password. keyStore is assigned only after a load succeeds.
    */
   private void loadStore(KeyStore ks, InputStream is) throws Exception {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] chunk = new byte[4096];
      int n;
      while ((n = is.read(chunk)) != -1) {
         buf.write(chunk, 0, n);
      }
      byte[] data = buf.toByteArray();
      try {
         ks.load(new ByteArrayInputStream(data), this.password);
      } catch (Exception e) {
         try {
            ks.load(new ByteArrayInputStream(data), null);
         } catch (Exception e2) {
            throw e2;
         }
      }

      this.keyStore = ks;
   }

   /**
    * Serializes with the password, then writes to the file named by storeBytes for source types 0
    * and 2, or replaces storeBytes for 1 and 3, which reloads the store and clears the current
    * certificate and alias. Other types write nothing. Any failure becomes 10000.
    */
   public void saveStore() throws ServiceException {
      try {
         ByteArrayOutputStream os = new ByteArrayOutputStream();
         this.keyStore.store(os, this.password);
         switch(this.sourceType) {
         case 0:
         case 2:
            FileOutputStream fos = new FileOutputStream(ByteCodec.bytesToString(this.storeBytes));
            fos.write(os.toByteArray());
            break;
         case 1:
         case 3:
            this.setStoreBytes(os.toByteArray());
         }
      } catch (Exception e) {
         throw new CertStoreException(10000, "Cannot modify cert store.");
      }
   }

   /**
    * Clears store, certificate and alias first, so a failed load leaves nothing loaded; empty
    * storeBytes returns without error. An empty provider selects the default provider.
    */
   public void reloadStore() throws ServiceException {
      this.keyStore = null;
      this.certificate = null;
      this.alias = null;
      if (this.storeBytes.length == 0) {
         return;
      }

      try {
         KeyStore ks;
         if (this.provider.length() == 0) {
            ks = KeyStore.getInstance(this.storeType);
         } else {
            ks = KeyStore.getInstance(this.storeType, this.provider);
         }

         switch(this.sourceType) {
         case 0:
         case 2:
            FileInputStream fis = new FileInputStream(ByteCodec.bytesToString(this.storeBytes));
            this.loadStore(ks, fis);
            return;
         case 1:
         case 3:
            ByteArrayInputStream bin = new ByteArrayInputStream(decodeCertificate(this.storeBytes));
            this.loadStore(ks, bin);
            return;
         default:
         }
      } catch (Exception e) {
      }

      // an unknown source type ends here as well as a failed load
      throw new CertStoreException(10271);
   }

   /**
    * Clears certificate and key first; findAlias itself throws 10272 when nothing matches. For a
    * key entry the key is read with a null password, then with the store password. If reading the
    * entry fails, alias becomes empty and 10272 is thrown.
    */
   public void loadCertificate(String certName, byte[] hash, boolean hasPrivateKey) throws ServiceException {
      this.certificate = null;
      this.privateKey = null;
      this.alias = this.findAlias(certName, hash, hasPrivateKey);

      try {
         if (this.alias != null) {
            this.certificate = (X509Certificate)this.keyStore.getCertificate(this.alias);
            if (hasPrivateKey) {
               try {
                  this.privateKey = (PrivateKey)this.keyStore.getKey(this.alias, null);
               } catch (Exception e) {
                  this.privateKey = (PrivateKey)this.keyStore.getKey(this.alias, this.password);
               }
            }
         }
      } catch (Exception ex) {
         this.alias = null;
      }

      if (this.alias == null) {
         this.alias = "";
         throw new CertStoreException(10272);
      }
   }

   public void setProvider(String newProvider) throws ServiceException {
      this.provider = ByteCodec.normalize(newProvider);
      // An asterisk is stored as empty, which selects the default provider.
      if (this.provider.equals("*")) {
         this.provider = "";
      }

   }

   /**
    * Only updates fields; the new type takes effect on the next setStoreBytes. Codes outside 0 to
    * 3 keep the previous storeType, and reloadStore then fails with 10271.
    */
   public void setStoreType(int newType) throws ServiceException {
      this.sourceType = newType;
      switch(newType) {
      case 0:
      case 1:
         this.storeType = "jks";
         break;
      case 2:
      case 3:
         this.storeType = "pkcs12";
         break;
      default:
      }

   }

   /**
    * Reloads immediately; a failed load throws 10271 and leaves no store.
    */
   public void setStoreBytes(byte[] storeBytes) throws ServiceException {
      this.storeBytes = ByteCodec.copy(storeBytes);
      this.reloadStore();
   }

   public void setStoreBytes(byte[] storeBytes, int storeBytesOffset, int storeBytesLength) throws ServiceException {
      this.storeBytes = ByteCodec.copyRange(storeBytes, storeBytesOffset, storeBytesLength);
      this.reloadStore();
   }

   public void setPassword(String value) throws ServiceException {
      this.password = value == null ? null : value.toCharArray();
   }

   public String getPasswordString() {
      return this.password == null ? "" : new String(this.password);
   }

   /**
    * Stores the value as passed in but searches by its normalized form; on failure 10272 is thrown
    * after name is already set.
    */
   public void setName(String value) throws ServiceException {
      this.name = value;
      this.loadCertificate(ByteCodec.normalize(value), EMPTY_BYTES, true);
   }

   public String getSubjectName() {
      return this.certificate == null ? "" : this.certificate.getSubjectDN().toString();
   }

   public void setCertificateBytes(byte[] certificateBytes) throws ServiceException {
      this.setCertificateBytes(certificateBytes, 0, certificateBytes == null ? 0 : certificateBytes.length);
   }

   /**
    * Looks the bytes up in the store under the current name first. Only code 10272 leads to
    * parsing the original array range with the X.509 factory, and a parse failure gives 10280;
    * privateKey stays null for a parsed certificate.
    */
   public void setCertificateBytes(byte[] certificateBytes, int certificateBytesOffset, int certificateBytesLength) throws ServiceException {
      byte[] data = ByteCodec.copyRange(certificateBytes, certificateBytesOffset, certificateBytesLength);

      try {
         this.loadCertificate(this.name, data, true);
      } catch (CertStoreException ex) {
         // not in the store: parse the bytes as a standalone certificate
         if (ex.code == 10272) {
            try {
               CertificateFactory certFac = CertificateFactory.getInstance("X.509");
               ByteArrayInputStream bais = new ByteArrayInputStream(certificateBytes, certificateBytesOffset, certificateBytesLength);
               this.certificate = (X509Certificate)certFac.generateCertificate(bais);
            } catch (Exception e) {
               throw new CertStoreException(10280);
            }
         }
      }

   }

   public byte[] getEncodedCertificate() {
      return ByteCodec.encodePem(this.getCertificateEncoding(), "CERTIFICATE");
   }

   /**
    * DER encoding of the current certificate, or an empty array when there is none or encoding
    * fails.
    */
   public byte[] getCertificateEncoding() {
      if (this.certificate == null) {
         return EMPTY_BYTES;
      } else {
         try {
            return this.certificate.getEncoded();
         } catch (Exception e) {
            return EMPTY_BYTES;
         }
      }
   }

   /**
    * Searches twice, first requiring an exact subject match, then a substring match, so for the
    * name CN=Test an entry whose subject is exactly CN=Test wins over one whose subject is
    * CN=Test, O=Example. Exceptions during the search are swallowed and, like no match, give
    * 10272.
    */
   private String findAlias(String certName, byte[] hash, boolean hasPrivateKey) throws ServiceException {
      try {
         String alias = searchAlias(this.keyStore, certName, hash, hasPrivateKey, true);
         if (alias != null) {
            return alias;
         }

         alias = searchAlias(this.keyStore, certName, hash, hasPrivateKey, false);
         if (alias != null) {
            return alias;
         }
      } catch (Exception e) {
      }

      throw new CertStoreException(10272);
   }

   /**
    * Returns the first alias, in enumeration order, that passes. With hasPrivateKey only key
    * entries count; an asterisk takes the first such entry; a non-empty hash equal to the entry's
    * encoding matches. Otherwise a non-empty name is compared with the subject, by equality when
    * matchCase is true or by containment when false, and with an empty name HashDigest.matches
    * decides. A null store gives null.
    */
   public static String searchAlias(KeyStore ks, String certName, byte[] hash, boolean hasPrivateKey, boolean matchCase) throws Exception {
      if (ks == null) {
         return null;
      } else {
         Enumeration aliasesList = ks.aliases();

         while(aliasesList.hasMoreElements()) {
            String currentAlias = (String)aliasesList.nextElement();
            if (hasPrivateKey && !ks.isKeyEntry(currentAlias)) {
               continue;
            }

            if (certName != null && certName.equals("*")) {
               return currentAlias;
            }

            X509Certificate cert = (X509Certificate)ks.getCertificate(currentAlias);
            if (hash.length > 0 && ByteCodec.bytesEqual(cert.getEncoded(), hash)) {
               return currentAlias;
            }

            if (certName.length() > 0) {
               if (matchCase) {
                  if (cert.getSubjectDN().toString().equals(certName)) {
                     return currentAlias;
                  }
               } else if (cert.getSubjectDN().toString().indexOf(certName) != -1) {
                  return currentAlias;
               }
            } else if (HashDigest.matches(cert.getEncoded(), hash)) {
               return currentAlias;
            }
         }

         return null;
      }
   }
}
