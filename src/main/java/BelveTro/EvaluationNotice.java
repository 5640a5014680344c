package BelveTro;

import ipworks.LicenseInfo;

public class EvaluationNotice extends ByteScrambler {
    public static void fillLicenseBuffer(byte[] buffer, int alter) {
        // placeholder key bytes
        int index = 0;
        buffer[index++] = (byte) 75;
        buffer[index++] = (byte) 69;
        buffer[index++] = (byte) 89;
        buffer[index++] = (byte) 80;
        buffer[index++] = (byte) 76;
        buffer[index++] = (byte) 65;
        buffer[index++] = (byte) 67;
        buffer[index++] = (byte) 69;
        buffer[index++] = (byte) 72;
        buffer[index++] = (byte) 79;
        buffer[index++] = (byte) 76;
        buffer[index++] = (byte) 68;
        buffer[index++] = (byte) 69;
        buffer[index++] = (byte) 82;
        buffer[index++] = (byte) 48;
        buffer[index++] = (byte) 48;
        if (alter != 0) {
            scramble(buffer, (byte) 48, (byte) 48);
        }
    }

    public static void fillLicenseBufferDefault(byte[] buffer) {
        fillLicenseBuffer(buffer, 1);
    }

    public static void showEvaluationNotice(int beta_revision) {
        int status = -1;
        try {
            byte[] license_buffer = new byte[17];
            fillLicenseBuffer(license_buffer, 0);
            scramble(license_buffer, LicenseInfo.getScrambleSeed(), (byte) 86);
            status = verify(LicenseInfo.getLicenseKey(), license_buffer, beta_revision);
            if (0 != status) {
                throw new Exception();
            }
        } catch (Exception e) {
            System.out.println("\u0007\n");
            String msg = "\n***************************************************************************" + ("\nThis application uses an evaluation version of IP*Works! V6 Java " + LicenseInfo.getEdition() + " Edition.") + "\nYou may use it for development purposes as specified in the Licensing" + "\nAgreement.  A deployment license is required for distributing any" + "\napplications that use these components. For more information, please" + ("\nvisit www.componentvendor.example.  Thank you for using our tools!   [" + new String(new byte[]{(byte) (65 + status)}) + "]") + "\n***************************************************************************" + "\n";
            System.out.println(msg);
            System.err.println(msg);
            System.out.println("\u0007\n");
            System.out.println("The application will continue after a brief delay...");
            try {
                Thread.sleep(3000);
            } catch (Exception ignored) {
            }
        }
    }
}
