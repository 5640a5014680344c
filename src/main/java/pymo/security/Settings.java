/*
 * Reads and writes one settings text file as an ini-style store and gives typed access to its
 * licensing, version, FTP account, prompt, recent path and update entries. Licensing values are
 * tied together by a three-letter Key computed from ten Licensing entries, so every method that
 * changes a hashed entry recomputes the Key with setLicenseValid before saving. Dates such as
 * DDate, BlockDate and NextUpdate are kept as timestamps, and a few string values ("0" or empty)
 * act as state markers. Most setters change only the in-memory file, and callers must call trySave
 * to persist them.
 */
package pymo.security;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Vector;

import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;

public class Settings extends IniFile
{
	public static int	PRINT_RESTRICTION						= 0;
	public static int	FTP_RESTRICTION							= 1;
	
	public static int	REQUIRED_CD_TO_INSTALL			= 0;
	public static int	REQUIRED_CD_TO_RUN					= 1;
	public static int	FTP_INVALID_INSTALL_CHECK		= 2;
	
	/**
	 * Values returned by getOperatingMode, which yields only STANDARD, VIEWER or -1.
	 */
	public static int	STANDARD_OPERATING_MODE			= 0;
	public static int	VIEWER_OPERATING_MODE				= 1;
	public static int	DRILL_PLAYER_OPERATING_MODE	= 2;
	public static int	DESIGNER_CD_OPERATING_MODE	= 3;
	
	public static int	NO_ENCRYPTOR								= 0;
	public static int	VIEWER_ENCRYPTOR						= 1;
	public static int	INSTALLATION_ENCRYPTOR			= 2;
	public static int	VERSION1_ENCRYPTOR					= 3;
	
	/**
	 * isRenewable compares the Licensing Install entry against RENEWABLE_INSTALL.
	 */
	private static int NOT_RENEWABLE_INSTALL						= 0;
	private static int RENEWABLE_INSTALL							= 1;
	
	/**
	 * Held in memory only and never saved; when true, isRestrictionSet and isAnyRestrictionSet
	 * report true whatever the file says.
	 */
	private boolean	allRestricted		= false;
	private boolean securityFlag = false;
	/**
	 * Computed once from the os.name property when the object is built.
	 */
	private boolean macintosh = false;
	
	Vector					settingsListListener = new Vector();

	public Settings()
	{
		macintosh = (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1);
	}
	
	public Settings(String aPath) 
	{
		this();
		try {load(aPath);} catch(IOException ex) {ex.printStackTrace();}
	}

	/**
	 * If aPath is not valid and aInitialPath is, the initial file is renamed into place. If aPath
	 * is already valid, the initial file is deleted. Then aPath is loaded, and load errors are
	 * only printed.
	 */
	public Settings(String aPath, String aInitialPath)
	{
		this();
		if (!FileUtils.isValid(aPath)) {
			if (FileUtils.isValid(aInitialPath)) { // rename initial as settings.txt
				File aFile = new File(aInitialPath);
				aFile.renameTo(new File(aPath));
			}
		}
		else { // we already have an up-to-date settings.txt, no need for initial-settings.txt
			if (FileUtils.isValid(aInitialPath)) {
				File aFile = new File(aInitialPath);
				aFile.delete();
			}
		}
		try {load(aPath);} catch(IOException ex) {ex.printStackTrace();}
	}

	public void trySave()
	{
		try {save();} catch(IOException ex) {ex.printStackTrace();}
	}

	/**
	 * Weights each character's low byte by its 1-based position, so "ab" gives 97*1 + 98*2 = 293.
	 */
	private int checksum(String str)
	{
		int len = str.length();
		int sum = 0;
		for (int i=0;i<len;i++)
			sum += (byte)str.charAt(i) * (i+1);
		return sum;
	}
	
	/**
	 * Sums the checksums of ten Licensing entries and derives three letters from the total. For a
	 * total of 100, round(120)%26=16 gives 'Q', round(140)%26=10 gives 'K' and round(180)%26=24
	 * gives 'Y', producing "QKY". Changing any of these entries without calling setLicenseValid
	 * makes isLicenseValid fail.
	 */
	private String computeLicenseKey()
	{
		int s1 = checksum(getLine("Licensing", "Name"        , "untitled"  ));
		int s2 = checksum(getLine("Licensing", "SN"          , "xxxxx"     ));
		int s3 = checksum(getLine("Licensing", "SNPrefix"    , "xxxx"      ));
		int s4 = checksum(getLine("Licensing", "Encryptor"   , "0"         ));
		int s5 = checksum(getLine("Licensing", "Restrictions", "xxxxxxxx"  ));
		int s6 = checksum(getLine("Licensing", "Security"    , "xxxxxxxx"  ));
		int s7 = checksum(getLine("Licensing", "InstallDate" , "date"      ));
		int s8 = checksum(getLine("Licensing", "DDate"       , "date"      ));
		int s9 = checksum(getLine("Licensing", "ComputerID"  , "xxx"       ));
		int s10= checksum(getLine("Licensing", "BlockDate"   , ""          ));
		int tot= s1+s2+s3+s4+s5+s6+s7+s8+s9+s10;
		char ch1 = (char)new Long(Math.round(tot*1.2)%26+65).byteValue();
		char ch2 = (char)new Long(Math.round(tot*1.4)%26+65).byteValue();
		char ch3 = (char)new Long(Math.round(tot*1.8)%26+65).byteValue();
		return ""+ch1+ch2+ch3;
	}

	public int getIniFileVersion()
	{
		return getIntLine("Version", "Ini File", 0);
	}
	
	/**
	 * Writes the build constants into the Version section, then copies each entry of that section
	 * into a separate file named after the product code plus ".ver.txt". Any save error is
	 * ignored.
	 */
	public void createVersionFile()
	{
		setIntLine ("Version", "AppMinorMinor", Constants.APPLICATION_MINOR_MINOR_VERSION);
		setIntLine ("Version", "AppMinor"     , Constants.APPLICATION_MINOR_VERSION);
		setIntLine ("Version", "AppMajor"     , Constants.APPLICATION_MAJOR_VERSION);
		setLine    ("Version", "AppVer"       , Constants.APPLICATION_VERSION_DESCRIPTION);
		setLine    ("Version", "AppPaddedVer" , Constants.APPLICATION_PADDED_VERSION);
		setIntLine ("Version", "BetaBuild"    , Constants.BETA_BUILD);
		IniFile stub = new IniFile(getProdCode() + ".ver.txt");
		String[] vers = getSectionList("Version");
			for (int i=0;i<vers.length;i++)
				stub.setLine("Version", vers[i], getLine("Version", vers[i], ""));
		try {stub.save();} catch(Exception e) {}
	}

	public boolean isPysCopy()
	{
		return getLine("Licensing", "Name", "").toLowerCase().equals("py");
	}
	
	public boolean isMacintosh() 
	{
		return macintosh;
	}
	
	public String getApplicationName()
	{
		if (getOperatingMode() == STANDARD_OPERATING_MODE)
			return Constants.APPLICATION_NAME1;
		else
			return "Unknown Application Name";
	}
	
	public int getOperatingMode()
	{
		// Only the standard and viewer product codes are recognised, and any other code yields -1.
		if (Constants.STANDARD_PROD_CODES.indexOf(getProdCode()) != -1)
			return STANDARD_OPERATING_MODE;
		else
			if (getProdCode().compareToIgnoreCase(Constants.VIEWER_PROD_CODE) == 0)
				return VIEWER_OPERATING_MODE;
			else
				return -1;
	}

	public boolean isLicenseValid()
	{
		// A missing Key reads as the default "..." and is compared like any other value.
		String key = getLine("Licensing", "Key", "...");
		return key.equals(computeLicenseKey());
	}

	public String getProdCode()
	{
		return getLine("Licensing", "SNPrefix", "");
	}

	public String getVAR()
	{
		return getLine("Licensing", "VAR", "");
	}

	public String getSerialNumber()
	{
		return getProdCode() + "-" + getLine("Licensing", "SN", "");
	}
	
	public String getLicensedToAndSN()
	{
		String nameStr = getLicensedTo();
		String snStr = getLine("Licensing", "SN", "");
		// The serial part is dropped when SN is empty or starts with "00000".
		if (!snStr.startsWith("00000") && (snStr.length() != 0))
			snStr = "    Serial #" + getProdCode() + "-" + snStr;
		else
			snStr = "";
			
		return nameStr + snStr;
	}

	public String getLicensedTo()
	{
		String nameStr = getLine("Licensing", "Name", "");
		if (nameStr.length() == 0)
			return "";
		else
			return nameStr;
	}

	/**
	 * DDate holds epoch milliseconds, and "0" marks an expired copy. The first ten characters of
	 * Timestamp.toString are the yyyy-mm-dd date.
	 */
	public String getExpirationDate()
	{
		if (canExpire()) {
			String str = getLine("Licensing", "DDate", "");
			if (str.equals("0"))
				return "(Expired Copy)";
			String dateStr = new Timestamp(new Long(str).longValue()).toString();
			return "Expires " + dateStr.substring(0,10);
		}
		return "";
	}
	
	public String getComputerID()
	{
		return getLine("Licensing", "ComputerID", "xxx");
	}
	
	/**
	 * Any non-empty DDate, including the "0" expired marker, means the copy can expire.
	 */
	public boolean canExpire()
	{
		String aStr = getLine("Licensing", "DDate", "");
		return !aStr.equals("");
	}

	public boolean expiresWithin(int days)
	{
		return isExpiredAfter(new Timestamp(System.currentTimeMillis() + days * Constants.MILLIS_PER_DAY));
	}

	/**
	 * Returns true once DDate falls before the given date. Because it goes through isExpiredCopy,
	 * it may also rewrite DDate and save.
	 */
	public boolean isExpiredAfter(Timestamp date)
	{
		if (!canExpire())
			return false;
		
		if (isExpiredCopy()){
			return true;
		}
		
		Timestamp ddate = getTimeStampLine("Licensing", "DDate", new Timestamp(0));
		return ddate.before(date);
	}
	
	// returns whether or not the expiration date
	// has passed and sets DDate to 0 if so (meaning expired)
	public boolean isExpiredCopy()
	{
		if (!canExpire())
			return false;
		
		// A stored DDate of "0" reads back as the epoch, which is the expired marker.
		Timestamp ddate = getTimeStampLine("Licensing", "DDate", new Timestamp(0));
		if (ddate.equals(new Timestamp(0))) // expired copy
			return true;
		
		// compare with the current date
		if (ddate.before(new Timestamp(System.currentTimeMillis()))) {
			// The expiry is made permanent before the Key is recomputed and the file saved.
			// Recomputing afterwards keeps the Key matching the new DDate.
			setLine("Licensing", "DDate", "0"); // indicate expired copy
			setLicenseValid();
			trySave();
			return true;
	 	}
		
		// for all other cases, not an expired copy
		return false;		
	}

	public boolean isInstallDateSet()
	{
		String str = getLine("Licensing", "InstallDate", "");
		if (str.length() == 0)
			return false;
		else
			return true;
	}

	public boolean isInstallBlocked()
	{
		// A BlockDate of exactly "0" is the blocked marker set by blockInstallation.
		return getLine("Licensing", "BlockDate", "").compareTo("0") == 0;
	}

	public boolean isSecuritySet(int index)
	{
		// A Security string shorter than eight characters counts every flag as set. Otherwise
		// index must be below the string's length.
		String str = getLine("Licensing", "Security", "11111111");
		if (str.length() < 8)
			return true;
		else
			return str.charAt(index) == '1';
	}

	/**
	 * An ID with the universal prefix, or an empty ID, is accepted on any machine. Otherwise the
	 * stored ID must match the machine's ID, ignoring case.
	 */
	public boolean isComputerIDValid()
	{
		String id = getComputerID();
		if (id.startsWith(EncryptChecker.UNIVERSAL_ID))
			return true;
		if (id.length() == 0)
			return true;
		String actualID = EncryptChecker.getActualComputerID();
		return id.compareToIgnoreCase(actualID) == 0;
	}
	
	public boolean isRenewable()
	{
		return getIntLine("Licensing", "Install", 0) == RENEWABLE_INSTALL;

	}

	public String getBlockDate()
	{
		return getTimeStampLine("Licensing", "BlockDate", new Timestamp(0)).toString().substring(0,10);
	}
	
	/**
	 * BlockDate is a hashed licensing entry, so the Key is recomputed before saving.
	 */
	public void setBlockDate(int days)
	{
		setTimeStampLine("Licensing", "BlockDate", new Timestamp(System.currentTimeMillis() + days*Constants.MILLIS_PER_DAY));
		setLicenseValid();
		trySave();
	}
	
	/**
	 * Only positive millisecond values count, so the "0" blocked marker is not a block date.
	 */
	public boolean isBlockDateSet()
	{
		return getLongLine("Licensing", "BlockDate", 0) > 0;
	}
	
	public boolean isBlockDateExpired()
	{
		if (!isBlockDateSet()) return false;
		Timestamp blockDate = getTimeStampLine("Licensing", "BlockDate", new Timestamp(0));
		return blockDate.before(new Timestamp(System.currentTimeMillis()));

	}
	
	public void setLicenseValid()
	{
		setLine("Licensing", "Key", computeLicenseKey());
	}
	
	public void advanceDDate(int days)
	{
		setLine("Licensing", "DDate", new Long(System.currentTimeMillis() + Constants.MILLIS_PER_DAY*days).toString());
		setLicenseValid();
		trySave();
	}
	
	/**
	 * Reads the Run counter and then increments it, so the result is true on runs 0, 20, 40 and so
	 * on. The new count is not saved here.
	 */
	public boolean is20thRun()
	{
		long run = getLongLine("FTP", "Run", 0);
		setLongLine("FTP", "Run", run + 1);
		return run%20==0L;
	}
	
	public String getBlockDescription()
	{
		return getLine("FTP", "BlockDesc", "");
	}

	/**
	 * Returns early if the copy is already blocked. The all-restricted flag is set only after
	 * saving, since it lives in memory.
	 */
	public void blockInstallation(String blockDesc)
	{
		if (getLine("Licensing", "BlockDate", "").compareTo("0") == 0) return; // already blocked
		setLine("Licensing", "BlockDate", "0");
		setLine("FTP", "BlockDesc", blockDesc);
		setLicenseValid();
		trySave();
	setAllRestrictions(true);
	}
	
	public void unblockInstallation()
	{
		// An empty BlockDate means unblocked, so clearing it twice does nothing.
		if (getLine("Licensing", "BlockDate", "").length() == 0) return; // already unblocked
		setLine("Licensing", "BlockDate", "");
		setLine("FTP", "BlockDesc", "");
		setLicenseValid();
		trySave();
	}
	
	/**
	 * Remote access is turned off only after two YES answers. The change is not saved here, and
	 * the user is told a restart is needed.
	 */
	public void askSwitchProgramToLocalOnly(Frame frame)
	{
		int rslt = javax.swing.JOptionPane.showConfirmDialog(frame,
			"Contact Examplesoft to extend the life of your online school account,\nor you can reset this program to operate only locally.\n" +
			"When operating only locally, you will only be able to send and receive\nassignment information with the installations of iPAS that are\nlocated on this computer.\n\n" +
			"Do you want to reset the program for local only operation?",
			"iPAS Online Librarian", javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE);
		
		if (rslt != javax.swing.JOptionPane.YES_OPTION) return;
		
		rslt = javax.swing.JOptionPane.showConfirmDialog(frame,
			"Are you sure you want to reset the program to operate only locally?",
			"iPAS Online Librarian", javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.QUESTION_MESSAGE);
		if (rslt == javax.swing.JOptionPane.YES_OPTION) {
			setRemoteFTPAccessEnabled(false);
			javax.swing.JOptionPane.showMessageDialog(frame,
				"You must restart the program for this change to take effect.",
				"iPAS Online Librarian", javax.swing.JOptionPane.INFORMATION_MESSAGE);
		}
	}

	public boolean isPromptShowable(String messageName)
	{
		return getBoolLine("Prompts", messageName, true);
	}
	
	public boolean canCheckMessages()
	{
		return getBoolLine("Display", "CheckMessages", Constants.CHECK_MESSAGES);
	}
	
	/**
	 * An unset entry reads as the epoch and is not delayed. A stored date stays delayed only while
	 * it is still in the future.
	 */
	public boolean isMessageDelayed(String msgID)
	{
		Timestamp zeroDate = new Timestamp(0);
		Timestamp date = getTimeStampLine("Pygraphics Messages", msgID, zeroDate);
		if (date.equals(zeroDate)) return false;
		if (date.after(new Timestamp(System.currentTimeMillis())))
			return true;
		else
			return false;
	}	
	
	public String getRecentPath(String fileDesc, String defaultFile)
	{
		return getLine("Recent Paths", fileDesc, defaultFile);
	}	
	
	public void resetPrompts()
	{
		removeSection("Prompts");
	}
	
	public void setPromptShowable(String messageName, boolean show)
	{
		setBoolLine("Prompts", messageName, show);
	}
	
	public void setRecentPath(String fileDesc, String fileName)
	{
		setLine("Recent Paths", fileDesc, fileName);
	}	
	
	public void resetRecentPaths()
	{
		removeSection("Recent Paths");
	}
	
	/**
	 * Stores now plus the given days. It is not saved here.
	 */
	public void setMessageDelay(String msgID, int days)
	{
		Timestamp date = new Timestamp(System.currentTimeMillis() + days * Constants.MILLIS_PER_DAY);
		setTimeStampLine("Pygraphics Messages", msgID, date);
	}
	
	public boolean isUpdateDue()
	{
		if (!getBoolLine("Preferences", "CheckUpdates", true)) return false;
		Timestamp NextUpdate = getTimeStampLine("Preferences","NextUpdate",new Timestamp(0));
		Timestamp today = new Timestamp(System.currentTimeMillis());
		return today.after(NextUpdate);
	}
	
	/**
	 * A negative day count turns update checks off instead of scheduling one. Fractional days are
	 * kept, so 1.5 schedules the next check a day and a half ahead. Either way, the file is saved.
	 */
	public void setNextUpdateTime(float days)
	{
		if (days < 0) 
			setBoolLine("Preferences", "CheckUpdates", false);
		else {
			long daysMillis = new Float(days * Constants.MILLIS_PER_DAY).longValue();
			setTimeStampLine("Preferences","NextUpdate", new Timestamp(daysMillis + System.currentTimeMillis()));
		}
		trySave();
	}
	
	/**
	 * Account is stored as ID.name by setHomeAccount, and this returns the text after the first
	 * dot. For "12.Smith" it returns "Smith".
	 */
	public String getHomeAccountName()
	{
		String str = getLine("FTP", "Account", null);
		if (str == null) return null;
		
		int	pos = str.indexOf('.');
		return str.substring(pos+1);		
	}	

	/**
	 * Returns the text before the first dot, "12" for "12.Smith", and relies on the stored value
	 * containing a dot.
	 */
	public String getHomeAccountID()
	{
		String str = getLine("FTP", "Account", null);
		if (str == null) return null;
		
		int	pos = str.indexOf('.');
		return str.substring(0, pos);		
	}	

	public String getHomeAccount()
	{
		return FileUtils.sanatizeFTPDirName(getLine("FTP", "Account", null));
	}	

	/**
	 * Both parts are trimmed before being joined with a dot.
	 */
	public void setHomeAccount(String accountID, String accountName)
	{
		setLine("FTP", "Account", accountID.trim() + '.' + accountName.trim());
	}
	
	public void setServerID(String id)
	{
		setLine("FTP", "SID",id);
	}
	
	public String getServerID()
	{
		return FileUtils.sanatizeFTPDirName(getLine("FTP", "SID",""));
	}

	public String getLocalPath()
	{
		return getLine("FTP", "LocalPath", "");	
	}
	
	/**
	 * When access is disabled, the current LocalPath, or "temp" if unset, is copied into
	 * OfflineMirror.
	 */
	public void setRemoteFTPAccessEnabled(boolean enabled)
	{
		setBoolLine("FTP", "RemoteAccess", enabled);
		if (!enabled) setLine("FTP","OfflineMirror",getLine("FTP","LocalPath","temp"));
	}
	
	public boolean isRemoteFTPAccessEnabled()
	{
		return getBoolLine("FTP", "RemoteAccess", false);
	}
	
	public String getVersionDescription()
	{
		return getLine("Version", "AppVer", "0.0.0");
	}

	public boolean isAnyRestrictionSet()
	{
		if (allRestricted) return true;
		// A Restrictions string shorter than eight characters counts as restricted. Otherwise any
		// '1' anywhere counts.
		String str = getLine("Licensing", "Restrictions", "11111111");
		if (str.length() < 8)
			return true;
		else
			return str.indexOf('1') > -1;
	}
	
	public boolean isRestrictionSet(int index)
	{
		if (allRestricted) return true;
		// Same length rule as isAnyRestrictionSet. The index must be below the string's length.
		String str = getLine("Licensing", "Restrictions", "11111111");
		if (str.length() < 8)
			return true;
		else
			return str.charAt(index) == '1';

	}
	
	public void setAllRestrictions(boolean allRestrictions)
	{
		this.allRestricted = allRestrictions;
	}	
}
