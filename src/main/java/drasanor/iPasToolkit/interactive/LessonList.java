/*
 * Builds the lesson catalogue by scanning lesson folders for .scp scripts and parsing the first
 * line of each. It also keeps a top-10 list per lesson, saved to and loaded from top10.dat under
 * the local path. reload clears the list, scans each configured path, and only then calls
 * loadTop10, because saved entries attach only to lessons already listed. buildTop10 rebuilds
 * every list from an assignment file and a roster. Lookups by ID scan linearly and return the
 * first match.
 */
package drasanor.iPasToolkit.interactive;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import drasanor.toolkit.FileUtils;

public class LessonList
{

    /**
     * Root folders to scan; null or empty scans "" instead, so lessons/ is taken relative to the
     * working directory.
     */
    String[] lessonPaths;
    Vector list = new Vector();
    /**
     * Folder of top10.dat; the file name is appended directly, so it is expected to end with a
     * separator. Null makes loadTop10 do nothing.
     */
    String localPath = null;

    public LessonList(String[] pathToLessons, String localPath)
    {
        initialize(pathToLessons, localPath);
    }

    public LessonList()
    {
        initialize(null, null);
    }

    /**
     * Duplicates are judged by ID alone, so the first lesson loaded for an ID is kept; a header
     * with no ID leaves the ID at 0.
     */
    private void addIfAbsent(LessonListItem item)
    {
        if (findLesson(item.getID()) == null)
        {
            list.add(item);
        }
    }

    /**
     * Treats each entry under lessons/ as a series and scans both the series folder and its
     * Scripts subfolder.
     */
    private void loadSeriesFolders(String iPasPath)
    {
        String[] seriesNames = FileUtils.getFileList(iPasPath + "lessons/");
        if (seriesNames.length == 0)
            return;
        for (int i = 0; i < seriesNames.length; i++)
        {
            String path = iPasPath + "lessons/" + seriesNames[i] + "/";
            loadScriptsInSeries(seriesNames[i], path);
            path = iPasPath + "lessons/" + seriesNames[i] + "/Scripts/";
            loadScriptsInSeries(seriesNames[i], path);
        }
    }

    /**
     * Reads the assignment file header, a short student count, then for each student a
     * length-prefixed ID followed by rows until a lesson ID of 0. Lists are reset first, and only
     * completed rows of students found in the roster count. The result is saved under the file's
     * creation date; on any error a message is printed and nothing is saved.
     */
    public void buildTop10(StudentRoster students, String fileName)
    {
        AssignmentFile asn;
        resetAllTop10(0);
        try
        {
            DataInputStream is = new DataInputStream(new FileInputStream(fileName));
            asn = new AssignmentFile(is);
            int totalStudents = is.readShort();
            for (int i = 0; i < totalStudents; i++)
            {
                String aStudentID = readPrefixedString(is);
                IPasStudentTableRow row;
                while (null != (row = IPasStudentTableRow.readFromAsnFile(is)))
                {
                    if (row.isCompleted())
                    {
                        StudentRosterItem studentInfo = students.findStudent(aStudentID);
                        if (studentInfo != null)
                        {
                            updateTop10ForLesson(row.lessonID, studentInfo.getFullName(), row.getGrade());
                        }
                    }
                }
            }
            saveTop10(asn.getCreationDate());
        } catch (Exception ex)
        {
            System.out.println("Unable to load top 10 lists from assignment file.");
        }
    }

    public String findDescription(long id)
    {
        LessonListItem item = findLesson(id);
        if (null == item)
        {
            return "<lesson not found>";
        }
        return item.lessonDesc;
    }

    public String findFullDescription(long id)
    {
        LessonListItem item = findLesson(id);
        if (null == item)
        {
            return "";
        }
        // Series "Scales" and description "Major" give "[Scales]     Lesson:  Major".
        return "[" + item.series + "]" + "     Lesson:  " + item.lessonDesc;
    }

    public LessonListItem findLesson(long id)
    {
        int len = list.size();

        for (int i = 0; i < len; i++)
        {
            if (itemAt(i).getID() == id)
            {
                return itemAt(i);
            }
        }
        return null;
    }

    public void initialize(String[] pathToLessons, String localPath)
    {
        this.localPath = localPath;
        lessonPaths = pathToLessons;
        reload();
    }

    public LessonListItem itemAt(int index)
    {
        return (LessonListItem) list.elementAt(index);
    }

    private void loadScriptsInSeries(String seriesName, String seriesPath)
    {
        String[] scriptNames = FileUtils.getFileList(seriesPath);

        // return if no scriptNames are found.
        if (null == scriptNames)
        {
            return;
        }

        // A series folder whose name ends in .lsn, in any case, is listed as "Custom Lessons".
        if (seriesName.toLowerCase().endsWith(".lsn"))
        {
            seriesName = "Custom Lessons";
        }

        for (int j = 0; j < scriptNames.length; j++)
        {
            // Only names ending in .scp, case-sensitive, are read; a script that fails to load is
            // reported and skipped so the rest still load.
            if (scriptNames[j].endsWith(".scp"))
            {
                try
                {
                    addIfAbsent(loadLessonFromFile(seriesName, seriesPath + scriptNames[j]));
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads what saveTop10 writes: creation date, short lesson count, then per lesson its ID, a
     * byte entry count and that many name and byte-grade pairs. Entries for unknown lessons are
     * still read so the stream stays aligned. A missing file is ignored, and a failure part way
     * leaves the lists partly filled.
     */
    public void loadTop10()
    {
        if (localPath == null)
        {
            return;
        }

        String fileName = localPath + "top10.dat";

        try
        {
            DataInputStream is = new DataInputStream(new FileInputStream(fileName));
            long creationDate = is.readLong();
            resetAllTop10(creationDate);
            int len = is.readShort();
            for (int i = 0; i < len; i++)
            {
                long lessonID = is.readLong();
                LessonListItem lesson = findLesson(lessonID);
                int topLen = is.readByte();
                for (int j = 0; j < topLen; j++)
                {
                    String name = is.readUTF();
                    int grade = is.readByte();
                    if (lesson != null)
                    {
                        lesson.updateTop10(name, grade);
                    }
                }
            }
        } catch (Exception ex)
        {
        }
    }

    /**
     * The first slash-separated field holds the description as name=value; later fields are
     * name=value pairs, of which only ID is kept. A leading title is dropped only when a colon
     * comes before the first equals sign. "Scales: lesson=Major scales/ID=1A/" drops the title,
     * gives description "Major scales" and ID "1A".
     */
    private LessonListItem parseScriptHeader(String scriptLine)
    {
        String pName;
        String pValue;

        LessonListItem scriptLineInfo = new LessonListItem();

        scriptLine = ensureTrailingSlash(scriptLine);

        // Consume header
        // \"Title\" v2.0/lesson=description/time=1:34/notes=---/

        // Remove the lesson title up to or including the ':'
        int colonIndex = scriptLine.indexOf(':');
        int equalIndex = scriptLine.indexOf('=');

        if ((colonIndex != -1 && colonIndex < equalIndex)
            | (colonIndex != -1 && equalIndex == -1))
        {
            pName = scriptLine.substring(0, colonIndex);
            scriptLine = scriptLine.substring(colonIndex + 1).trim();
        }

        // lesson description
        equalIndex = scriptLine.indexOf('=');
        int slashIndex = scriptLine.indexOf('/');
        if (equalIndex == -1 | equalIndex > slashIndex)
        {
            equalIndex = slashIndex;
        }
        pName = scriptLine.substring(0, equalIndex);
        pValue = "";
        // The value needs at least one character between '=' and '/'; a first field with no '='
        // gives an empty description.
        if (equalIndex < slashIndex -1)
        {
            pValue = scriptLine.substring(equalIndex + 1, slashIndex);
        }
        scriptLineInfo.lessonDesc = pValue;
        scriptLine = scriptLine.substring(slashIndex + 1).trim();  // remove description

        if (scriptLine.length() > 0) {
          do {
              // parameter name
              equalIndex = scriptLine.indexOf('=');
              slashIndex = scriptLine.indexOf('/');

              if (equalIndex == -1 | equalIndex > slashIndex)
              {
                  equalIndex = slashIndex;
              }
              pName = scriptLine.substring(0, equalIndex);
              pValue = null;
              if (equalIndex < slashIndex)
              {
                  pValue = scriptLine.substring(equalIndex + 1, slashIndex);
              }
              if (0 == pName.compareToIgnoreCase("ID"))
              {  // parse a lesson ID
                  scriptLineInfo.setID(pValue);
              }
              scriptLine = scriptLine.substring(slashIndex + 1).trim();
          } while (scriptLine.length() > 0);
        }

        return scriptLineInfo;
    }

    /**
     * Only the first line is read. Failures opening or parsing, including an empty file whose
     * first line is null, are rethrown as a plain Exception for loadScriptsInSeries to report.
     */
    private LessonListItem loadLessonFromFile(String series, String filePath) throws Exception
    {
        LessonListItem info;
        InputStream stream = null;
        try
        {
            URL url = new URL("file:" + filePath);
            stream = url.openStream();
        }
        catch (Exception ex1)
        {
            throw new Exception();
        }
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String str = reader.readLine();
            info = parseScriptHeader(str);
            info.filePath = filePath;
            info.series = series;
            stream.close();
        }
        catch (Exception ex)
        {
            stream.close();
            throw new Exception();
        }
        return info;
    }

    /**
     * Reads a one-byte length, then that many bytes decoded with the platform charset, trimmed of
     * surrounding whitespace.
     */
    private static String readPrefixedString(DataInputStream is) throws Exception
    {
        byte[] array = new byte[is.readByte()];
        is.read(array);
        return (new String(array).trim());
    }

    public void reload()
    {
        list.removeAllElements();
        if (lessonPaths == null)
        {
            loadSeriesFolders("");
        }
        else if (lessonPaths.length == 0)
        {
            loadSeriesFolders("");
        }
        else
        {
            for (int i = 0; i < lessonPaths.length; i++)
            {
                loadSeriesFolders(lessonPaths[i]);
            }
        }
        loadTop10();
    }

    /**
     * Passes the creation date to each lesson's resetTop10.
     */
    private void resetAllTop10(long creationDate)
    {
        for (int i = 0; i < list.size(); i++)
        {
            itemAt(i).resetTop10(creationDate);
        }
    }

    private String ensureTrailingSlash(String line)
    {
        line = line.trim();
        if (line.endsWith("/") == false)
        {
            line = line + '/';
        }
        return line;
    }

    /**
     * Writes what loadTop10 reads, one record per lesson including those with empty lists; write
     * errors are ignored.
     */
    public void saveTop10(long creationDate)
    {
        String fileName = localPath + "top10.dat";
        try
        {
            DataOutputStream os = new DataOutputStream(new FileOutputStream(fileName));
            os.writeLong(creationDate);
            os.writeShort(list.size());
            for (int i = 0; i < list.size(); i++)
            {
                itemAt(i).writeTop10(os);
            }
        } catch (Exception ex)
        {
        }
    }

    public int size()
    {
        return list.size();
    }

    private void updateTop10ForLesson(long lessonID, String studentName, int grade)
    {
        LessonListItem lesson = findLesson(lessonID);
        if (null != lesson)
        {
            lesson.updateTop10(studentName, grade);
        }
    }
}
