// Stand-in for the outside licence class ipworks.LicenseInfo, which no registry serves. It holds no
// licence key: getLicenseKey() gives null, so EvaluationNotice's licence check always refuses.
package ipworks;

public class LicenseInfo {
	public static byte getScrambleSeed() {
		return 0;
	}

	/** No key is held. */
	public static String getLicenseKey() {
		return null;
	}

	public static String getEdition() {
		return "";
	}
}
