/*
 * Looks up blocking rules in an INI file, either a global block or per-serial entries, and
 * supplies the block message.
 */
package drasanor.iPasToolkit.interactive;

import drasanor.toolkit.IniFile;

public class IPASOnlineSystemPrefs {
	private IniFile iniFile;
	
	public IPASOnlineSystemPrefs(String fileName) {
		iniFile = new IniFile(fileName);
	}

	/**
	 * Returns null when not blocked; the Block All switch takes precedence over the per-serial
	 * list, and serials compare without regard to case.
	 */
	public String getBlockedMessage(String sn) {
		if ( iniFile.getBoolLine("Block All", "Block", false) ) {
			return iniFile.getLine("Block All", "Msg", "All Account Access Denied.");
		}

		String[] snList = iniFile.getSectionList("Blocked SN");

		for (int i=0; i < snList.length; i++) {
			if ( snList[i].equalsIgnoreCase(sn) ) {
				String snDescRef = iniFile.getLine("Blocked SN", snList[i], "");
				String blockMessage;

				// A value starting with "*" refers to an entry in the messages section
				if ( snDescRef.startsWith("*")) {
					blockMessage = iniFile.getLine("Blocked SN Messages", snDescRef, "Unauthorized serial number.");
				} else {
					blockMessage = snDescRef;
				}
				return blockMessage;
			}
		}

		return null;
	}
	
	/**
	 * Applies the same two checks as getBlockedMessage without reading any message.
	 */
	public boolean isSerialNumberBlocked(String sn) {
		if ( iniFile.getBoolLine("Block All", "Block", false) ) {
			return true;
		}

		String[] snList = iniFile.getSectionList("Blocked SN");

		for (int i=0; i < snList.length; i++) {
			if ( snList[i].equalsIgnoreCase(sn) ) {
				return true;
			}
		}

		return false;
	}
	
}
