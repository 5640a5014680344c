package ObdeLio;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper 
{

  public String dateHeader;  // "*" until getDateHeader appends the current date to it
  private static final String[] DATE_PATTERNS = 
  {
    "EEE, d MMM yy HH:mm:ss z", "EEE, d MMM yyyy HH:mm:ss z", "EEEE, MMMM dd, yyyy h:mm:ss a", "yyyy'-'MM'-'dd'T'HH':'mm':'ss", "yyyy'-'MM'-'dd HH':'mm':'ss'Z'",
    "M/d/yyyy hh:mm:ss a", "M/d/yyyy hh:mm a", "EEEE, MMMM dd, yyyy h:mm:ss a", "EEEE, MMMM dd yyyy h:mm a"
  };

  public DateHelper() 
  {
    this.dateHeader = "*";
  }

  public String getDateHeader() 
  {
    // The leading "*" marks the header as undated. Once the date is appended the value no longer
    // equals "*", so the date is taken on the first call only, and the header keeps its "*"
    // prefix.
    if (dateHeader.equals("*")) 
    {
      dateHeader = "*" + ((new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US)).format(new Date()));
    }
    return dateHeader;
  }
  /**
   * Parses the string with each known pattern in turn and returns it as MM/dd/yyyy hh:mm:ss.
   * @param dateStr the date to reformat
   * @return the reformatted date
   * @throws ServiceException if no pattern matches
   */
  public static String reformatDate(String dateStr) throws ServiceException 
  {
    try 
    {
      DateFormat formatter = null;
      Date parsedDate = null;
      formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");
      // Patterns are tried in array order and the first that parses wins. SimpleDateFormat.parse
      // also accepts a matching prefix and ignores the rest, so moving an entry can change
      // results.
      for (int i = 0;i<DATE_PATTERNS.length;i++) 
      {
        if ((parsedDate = parseDate(new SimpleDateFormat(DATE_PATTERNS[i]), dateStr)) != null) 
        {
          return formatter.format(parsedDate);
        }
      }
    }
    catch(Exception e) {}
    // Reached when no pattern parses, including for null or empty input, because parseDate turns
    // every parse exception into null.
    throw new ServiceException(202, "DateString is in an incorrect format.");
  }
  /**
   * @return the parsed date, or null if it cannot be parsed
   */
  static public Date parseDate(SimpleDateFormat format, String str) 
  {
    try 
    {
      return format.parse(str);
    }
    catch(Exception e) 
    {
      return null;
    }
  }
}
