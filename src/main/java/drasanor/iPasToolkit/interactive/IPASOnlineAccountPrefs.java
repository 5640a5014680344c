/*
 * Reads one account's settings from an INI file, namely serial number, operator message, limits,
 * allowed CIDs and status, and answers validity and expiry checks from them.
 */
package drasanor.iPasToolkit.interactive;

import java.sql.Timestamp;

import drasanor.toolkit.IniFile;
import drasanor.toolkit.KeyCodeFactory;

public class IPASOnlineAccountPrefs {
	
	/**
	 * Set once, to the creation time in milliseconds.
	 */
	long downloadTaskID = System.currentTimeMillis();
	private IniFile iniFile;
	
	public IPASOnlineAccountPrefs(String fileName) {
		iniFile = new IniFile(fileName);
	}
	
	public String getAccountSN() {
		return iniFile.getLine("Account", "SN", "");
	}
	
	public String getOperatorMessage() {
		return iniFile.getLine("Account", "OperatorMessage", "");
	}

	public int getUnusedFileExpiration() {
		return iniFile.getIntLine("Limits", "UnusedFileExpiration", 0);
	}

	public String getValidCIDs() {
		return iniFile.getLine("Install", "ValidCIDs", "").toUpperCase();
	}
	
	/**
	 * A zero or missing AccountExpire means the account never expires; a missing Created entry
	 * defaults to the epoch, so any positive day count then reports expired.
	 */
	public boolean isAccountExpired() {
    	// This will use the Created and AccountExpire
		// entries to calculate the expiration.
		// Returns true if the account has expired.
		Timestamp created = iniFile.getTimeStampLine("Account", "Created", new Timestamp(0));
		int days = iniFile.getIntLine("Limits", "AccountExpire", 0);
		if (days == 0) return false;
		
		// if created plus days is in the past then 
		if (created.getTime() + (days * KeyCodeFactory.MSEC_PER_DAY) < System.currentTimeMillis()) {
			return true;
		}
		
		return false;
	}

    /**
     * Both status checks ignore case and test only the start of the value.
     */
    public boolean isAccountStatusExpired() {
		return iniFile.getLine("Account", "Status", "").toLowerCase().startsWith("expired");
	}

    public boolean isAccountStatusGood() {
		return iniFile.getLine("Account", "Status", "").toLowerCase().startsWith("good");
	}

	/**
	 * Matches by substring against the upper-cased list, so a cid with lower-case letters never
	 * matches there.
	 */
	public boolean isCIDValid(String cid) {
		// CID "000" is always accepted
		String validCIDs = getValidCIDs();
		if ( cid.equalsIgnoreCase("000") ) {
			return true;
		} else {
			return validCIDs.indexOf(cid) != -1;
		}
	}

	public boolean isSNValid(String sn) {
		return getAccountSN().equalsIgnoreCase(sn);
	}
	
}
