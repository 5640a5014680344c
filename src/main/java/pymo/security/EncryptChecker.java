/*
 * Validates an activation code against an organization name and a seed. The code is upper-cased
 * and trimmed, then split on dashes. The text before the first dash is the serial number and the
 * last three characters are the check key. Optional segments introduced by -X, -M, -K and -H carry
 * an expiration window, a computer ID, an installation period and a host prefix. isValid first
 * rejects expired codes and codes bound to another computer. It then sums the character values of
 * the serial, all four segments and the seed, adding the name unless the serial starts with N. It
 * turns that sum into a key with KeyCodeFactory.makeKey and compares it with '-' plus the trailing
 * key. The result is kept in errorMessage and universalIdEntered for the getters.
 */
package pymo.security;

import java.sql.Timestamp;

import drasanor.toolkit.KeyCodeFactory;

/**
 *  Class to test encription code validation
 */

public class EncryptChecker
{
  /**
   * A computer segment beginning M000 matches any machine in isThisComputer and sets
   * universalIdEntered.
   */
  public static String UNIVERSAL_ID = "000";
  private String errorMessage = "";
  private  String organization = "";
  private  String code = "";
  private String seed = "";
  private boolean universalIdEntered = false;

//Constructors
  // Blank constructor for uninitialized use
  public EncryptChecker() { }

  /**
   * A null organization or code throws NullPointerException here. The seed is stored exactly as
   * given and enters the checksum unchanged.
   */
  public EncryptChecker (String organization, String encryptedCode, String seed)
  {
    this.organization = organization.toUpperCase().trim();
    this.code = encryptedCode.toUpperCase().trim();
    this.seed = seed;
  }

  // Returns the last three characters of the code (the check key).
  private String getTrailingKey (String enc_code)
  {
    enc_code = enc_code.toUpperCase().trim();
    String key = "...";

    try {
      int len = enc_code.length();
      // For "12345-ABC" this takes the last three characters, "ABC". For input shorter than three
      // characters the negative start index throws, the catch swallows it, and the method returns
      // "...".
      key = enc_code.substring(len-3,len);
      key.replace('0','O');
      if (key.length() == 3)
        return key;
    } catch (Exception x) { }

    return "...";
  }


  /**
   * Returns the text before the first dash, so "N1234-X1F40A-ABC" gives "N1234". With no dash,
   * substring(0,-1) throws and the fallback "00000" is returned. A null argument fails at the
   * first line, which is outside the try.
   */
  public String sanitizeSN(String enc_code)
  {
    enc_code = enc_code.toUpperCase().trim();
    String sn = "00000";

    try {
      int dash1 =  enc_code.indexOf('-');

      sn = enc_code.substring(0,dash1);
      sn.replace('O','0');
      return sn;

    } catch (Exception x) { }

    return "00000";
  }


  public String sanitizeSN()
  {
    return sanitizeSN(code);
  }

  /**
   * Drops a single leading N, so "N1234" becomes "1234".
   */
  public String stripLeadingN()
  {
    String aSN = sanitizeSN();
    if (aSN.startsWith("N"))
      return aSN.substring(1,aSN.length());
    else
      return aSN;
  }


  /**
   * Finds the first "-X" and returns 'X' plus the text up to the next dash, with letter O mapped
   * to digit 0. So "12345-X1F4OA-ABC" gives "X1F40A". If the marker is missing or has no closing
   * dash, the result is "" and the code counts as non-expiring.
   */
  private String getExpirationPart(String enc_code)
  {
    enc_code = enc_code.toUpperCase().trim();

    int pos1 = enc_code.indexOf("-X");
    if (pos1 == -1)
      return "";

    int pos2 = enc_code.indexOf('-',pos1+1);
    if (pos2 == -1)
      return "";

    return ('X'+enc_code.substring(pos1+2,pos2).replace('O','0'));
  }

  /**
   * Same scan as getExpirationPart, keyed on "-M". An empty result means the code is not bound to
   * a computer.
   */
  private String getComputerIDPart(String enc_code)
  {
    enc_code = enc_code.toUpperCase().trim();

    int pos1 = enc_code.indexOf("-M");
    if (pos1 == -1)
      return "";

    int pos2 = enc_code.indexOf('-',pos1+1);
    if (pos2 == -1)
      return "";

    return ('M'+enc_code.substring(pos1+2,pos2).replace('O','0'));
  }

  /**
   * Unlike the other segment readers, this one keeps the letter O as typed.
   */
  private String getHostPrefix(String enc_code)
  {
    enc_code = enc_code.toUpperCase().trim();

    int pos1 = enc_code.indexOf("-H");
    if (pos1 == -1)
      return "";

    int pos2 = enc_code.indexOf('-',pos1+1);
    if (pos2 == -1)
      return "";

    return ('H'+enc_code.substring(pos1+2,pos2));
  }

  /**
   * Same scan keyed on "-K", with O mapped to 0.
   */
  private String getInstallationDaysPart(String enc_code)
  {
    enc_code = enc_code.toUpperCase().trim();

    int pos1 = enc_code.indexOf("-K");
    if (pos1 == -1)
      return "";

    int pos2 = enc_code.indexOf('-',pos1+1);
    if (pos2 == -1)
      return "";

    return ('K'+enc_code.substring(pos1+2,pos2).replace('O','0'));
  }

  /**
   * Takes segment "K1F40A" (len 6) apart as start "1F4" = 500 days plus
   * KeyCodeFactory.DAYS_BEFORE_2002, and total "0A" = 10, doubled to 20 days. The result is (start
   * + 20) days in milliseconds. With no K segment, exp is "" and substring(1,-2) throws, so check
   * hasInstallationExpiration first. Non-hex text throws NumberFormatException.
   */
  public long getInstallationDDate(String enc_code)
  {
    String exp = getInstallationDaysPart(enc_code);
    int len = exp.length();
    String startStr = exp.substring(1,len-2);
    String totalStr = exp.substring(len-2,len);

    long startDay = Long.parseLong(startStr,16) + KeyCodeFactory.DAYS_BEFORE_2002;
    long totalDays = Long.parseLong(totalStr,16)*2;

    long startMSec = startDay * KeyCodeFactory.MSEC_PER_DAY;
    long totalMSec = totalDays * KeyCodeFactory.MSEC_PER_DAY;

    return (startMSec + totalMSec);
  }

  public String getInstallationDDate()
  {
    return Long.toString(getInstallationDDate(code));
  }

  public boolean hasInstallationExpiration()
  {
    String exp = getInstallationDaysPart(code);
    return (exp.length() > 0);
  }


  /**
   * Segment "HABC." gives "ABC": one trailing dot is dropped, then the leading H. An absent
   * segment, or a bare "H", gives "".
   */
  public String getServerID()
  {
    String pfx = getHostPrefix(code);
    if (pfx.length() <= 1)
      return "";
    if (pfx.endsWith("."))
      pfx = pfx.substring(0,pfx.length()-1);

    return pfx.substring(1);
  }

  public boolean isServerAccessEnabled()
  {
    return isServerAccessEnabled(code);
  }


  /**
   * Access is enabled unless the host prefix begins with HX. An absent host segment therefore
   * counts as enabled.
   */
  public boolean isServerAccessEnabled(String enc_code)
  {
    String pfx = getHostPrefix(enc_code);
    boolean accessEnabled = !pfx.startsWith("HX");
    return accessEnabled;
  }


  /**
   * True only when the serial starts with N. The fallback serial "00000" gives false.
   */
  private boolean isNameIgnored(String enc_code)
  {
    enc_code = enc_code.toUpperCase().trim();

    String sn = sanitizeSN(enc_code);
    int len = sn.length();

    if (len > 0)
      return sn.charAt(0) == 'N';
    else
      return false;
  }

  /**
   * For "X1F40A", days = 0x0A = 10 and startDay = 0x1F4 + 11680 = 12180, so stopDay = 12190. The
   * code counts as expired before the start or after the stop. An empty segment never expires. A
   * segment shorter than three characters, or one with non-hex text, throws out of isValid.
   */
  private boolean isExpired(String expiration)
  {
    if  (expiration.length() == 0)
      return false;

    int len = expiration.length();

    long days = Long.parseLong(expiration.substring(len-2,len),16);
    long startDay = Long.parseLong(expiration.substring(1,len-2),16) + Constants.DAYS_BEFORE_2002;

    long stopDay = startDay + days;

    Timestamp startStamp = new Timestamp(startDay * Constants.MILLIS_PER_DAY);
    Timestamp stopStamp = new Timestamp(stopDay * Constants.MILLIS_PER_DAY);
    Timestamp now = new Timestamp(System.currentTimeMillis());

    return  now.before(startStamp) | now.after(stopStamp);

  }

  /**
   * An empty ID or the universal M000 prefix accepts any machine. Otherwise the ID must equal 'M'
   * plus this machine's ID, ignoring case.
   */
  private boolean isThisComputer(String computerID)
  {
    if  (computerID.length() == 0)
      return true;

    if  (computerID.startsWith('M' + UNIVERSAL_ID))
      return true;

    return computerID.compareToIgnoreCase('M' + getActualComputerID()) == 0;

  }

  /**
   * Adds the character sums of three system properties, treating a missing one as "", and prints
   * the total in upper-case hex. A total of 2748 would give "ABC".
   */
  public static String getActualComputerID()
  {
       long id = KeyCodeFactory.charSum(System.getProperty("user.name", "")) +
                      KeyCodeFactory.charSum(System.getProperty("os.name", "")) +
                      KeyCodeFactory.charSum(System.getProperty("os.arch", ""));

       String str = Long.toHexString(id);


       return str.toUpperCase();
  }

  public boolean isUniversalIDEntered()
  {
    return universalIdEntered;
  }

  /**
   * The checks run in a fixed order: expiry, then computer, then checksum. Each failure stores its
   * own message and returns at once.
   */
  public boolean isValid(String organization,String encryptedCode)
  {
    encryptedCode = encryptedCode.toUpperCase().trim();

    String name = KeyCodeFactory.sanitizeName(organization);
    String sn = sanitizeSN(encryptedCode);
    String key = getTrailingKey(encryptedCode);
    String keyExpiration = getExpirationPart(encryptedCode);
    String computerID = getComputerIDPart(encryptedCode);
	  // Set before any check runs, so it reflects the last code tried even when that code fails.
	  universalIdEntered = computerID.startsWith('M' + UNIVERSAL_ID);
    String operatingDays = getInstallationDaysPart(encryptedCode);
    String hostPrefix = getHostPrefix(encryptedCode);


    if (isExpired(keyExpiration))
    {
      errorMessage = "Activation code has expired.";
      return false;
    }

    if (!isThisComputer(computerID))
    {
      errorMessage = "Incorrect computer ID.";
      return false;
    }



    int sum = KeyCodeFactory.charSum(sn);
    sum += KeyCodeFactory.charSum(keyExpiration);
    sum += KeyCodeFactory.charSum(operatingDays);
    sum += KeyCodeFactory.charSum(computerID);
    sum += KeyCodeFactory.charSum(hostPrefix);
    // The seed is part of the sum, so a code matches only when checked with the same seed it was
    // made for.
    sum += KeyCodeFactory.charSum(seed);

    // Codes whose serial number starts with 'N' are not bound to the licensee name
    if (!isNameIgnored(encryptedCode))
      sum += KeyCodeFactory.charSum(name);


    String testKey = KeyCodeFactory.makeKey(sum);
    // The stored key gains a leading dash before the comparison, so makeKey's result must include
    // that dash to match. The fallback key "..." is compared as "-...".
    key = '-' + key;

    if (!key.equals(testKey))
    {
      errorMessage = "Incorrect licensee name or activation code.";
      return false;
    }

    errorMessage = "";
    return true;
  }

  /**
   * Looks only for the "-X" marker anywhere in the code, without requiring the closing dash that
   * getExpirationPart needs.
   */
  public static boolean doesActivationCodeExpire(String activationCode)
  {
    return (activationCode.toUpperCase().indexOf("-X") != -1);
  }

  public boolean isValid()
  {
    return isValid(organization, code);
  }

  /**
   * Returns "" until a validation fails, and "" again after the next successful one.
   */
  public String getValidationErrorMsg() { return errorMessage; }

}
