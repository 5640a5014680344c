/*
 * Holds application-wide settings as public static fields: version numbers, product codes,
 * file-format markers, file and directory names, time units, search kinds and UI defaults. None of
 * the fields is final, so any code can reassign one at run time and every later reader sees the
 * new value. EncryptChecker reads DAYS_BEFORE_2002 and MILLIS_PER_DAY to turn the day offsets
 * inside an activation code into timestamps.
 */
package pymo.security;

import java.awt.Color;
import java.awt.Font;

public class Constants
{
  public static String COPYRIGHT = "Copyright(c) 2004-2005 Examplesoft. All Rights Reserved";

  public static String APPLICATION_NAME1 = "iPAS Student Manager";
  /**
   * The five version fields here and below all hold the same 1.0.1. Changing the release means
   * updating the text, the padded text and the three ints together.
   */
  public static String APPLICATION_VERSION_DESCRIPTION = "1.0.1";
  public static String APPLICATION_PADDED_VERSION = "01.00.01"; // Pad minor minor version numbers

  public static int APPLICATION_MAJOR_VERSION = 1;
  public static int APPLICATION_MINOR_VERSION = 0;
  public static int APPLICATION_MINOR_MINOR_VERSION = 1;



  public static int BETA_BUILD = 0;  // Set to appropriate beta code

  /**
   * These are bytes, so each part of the file version must stay within -128..127.
   */
  public static byte MAJOR_FILE_VERSION = 0x02;
  public static byte MINOR_FILE_VERSION = 0x00;

  public static boolean CHECK_MESSAGES = true;

  public static String STANDARD_PROD_CODES ="IPSM"; // iPSM


  public static String VIEWER_PROD_CODE = "????"; // Viewer

  public static boolean OVERRIDE_SECURITY = false;

  public static int CREATE_A_DDATE = 0;   // Set to appropriate create day number of the Application

  public static boolean FORCE_DEMO_MODE = false;


  public static String STANDARD_INSTALLATION_SEED = "iPAS Teacher Installation Seed";
  public static int ONLINE_AUTHORIZATION_DEADLINE = 30;

  public static String J2PW_SN = "000-000-000-000";

  public static String CD_MAC_VOLUME_NAME = "/Volumes/iPAS Student Manager/";
  public static String CDKEY_MAC_VOLUME_NAME = "/Volumes/iPAS Student Manager/";
  public static String CD_IDENTIFIER = "ISMVersion.txt";
  public static int DAYS_BEFORE_EXPIRATION_TO_WARN = 20;  //the number days before expiration that a warning send to the user.


  public static boolean AUTO_OPEN = true;

  public static Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);

  /**
   * All four markers are currently exactly four characters. Keep any new marker the same length.
   */
  public static String MOJ_FILE_SIGNATURE = "MOJ1"; // should be four characters!
  public static String LAST_CLUSTER_MARKER = "END."; // should be four characters!
  public static String EMPTY_CLUSTER_MARKER = "EMTY"; // should be four characters!
  public static String RECORD_CLUSTER_MARKER = "RCRD"; // should be four characters!

  public static short STUDENT_FILE_TYPE = 0;
  public static short MUSIC_LIBRARY_FILE_TYPE = 1;

  public static String DATA_FILE_SUFFIX = ".moj";
  public static String TEMPLATE_SUFFIX = ".tpt";

  public static String SAFE_SAVE_FILE_NAME = "safesave.tmp";

  public static String BACKUP_DIR = "Backups";

  public static int MAXIMUM_RECORD_QUEUE_SIZE = 64;

  /**
   * Both products are computed in int arithmetic and only then widened to long. 24*60*60*1000 =
   * 86,400,000 fits in an int, but a larger product written the same way could overflow before the
   * assignment.
   */
  public static long MILLIS_PER_HOUR = 60*60*1000;
  public static long MILLIS_PER_DAY = 24*60*60*1000;

  /**
   * EncryptChecker.isExpired adds this to the hex day offset read from a code and multiplies the
   * sum by MILLIS_PER_DAY to build a Timestamp. The sum is therefore used as a day count from the
   * Java epoch.
   */
  public static long DAYS_BEFORE_2002 = 11680L;

  public static int TOTAL_EMAIL_COUNT_LIMIT = 2;
  public static long TOTAL_EMAIL_TIME_LIMIT = 12;


  /**
   * Search kinds are plain int codes 0 to 3, with 0 meaning no search.
   */
  public static int NO_SEARCH = 0;
  public static int TEXT_SEARCH = 1;
  public static int NUMERIC_SEARCH = 2;
  public static int BOOLEAN_SEARCH = 3;

  public static String HEADQUARTERS_MESSAGEFILE = "headquarters/messages.ini";

// Locations
  public static String DRASANOR_HOME_PAGE = "http://www.vendor.example";
  public static String TECH_SUPPORT_ADDRESS = "mailto:techsupport@vendor.example";
  public static String IPAS_TEACHER_INFO_SITE = "www.vendor.example/iPAS/Teachersindex.htm";
  public static String IPSM_REGISTER_ADDRESS = "ipsmreg@vendor.example";




  //Predefined Directory Paths
  public static String LOCAL_FTP_DIR = "OnlineFiles";
  public static String LOCAL_DATA_FILES_DIR = "My Databases"; // default location for saved data files.

  public static String LESSON_WIZARD_PATH = "lib/wizard/";
  public static String ONLINE_UPDATE_PATH = "lib/online/";
  public static String FTP_PARAMETERS_FILE_PATH = "lib/settings/dat2.cmp";

//Settings:
  public static Color DEFAULT_PAGE_BACKGROUND = new Color(172,172,172);
  /**
   * Counted in days, per the field's own note.
   */
  public static int UPDATE_CHECK_INTERVAL = 40; // number of days between update checks for online updates

  public static String UPDATER_LAUNCH_WIN = "updater.exe";
  public static String UPDATER_LAUNCH_MAC = "updater.app/Contents/MacOS/updater";


}
