/*
 * Holds one lesson's script path, series, description, numeric ID and top-10 list, passing the
 * top-10 calls through to Top10List.
 */
package drasanor.iPasToolkit.interactive;

import java.io.DataOutputStream;

public class LessonListItem {

    public String filePath;
    private long lessonId;
    private String idString = "";
    public String lessonDesc;
    public String series;
    private Top10List top10List = new Top10List();

    public LessonListItem() {
    }

    public long getID() {
        return lessonId;
    }

    public Top10List getTop10List() {
        return top10List;
    }

    public boolean isTop10Empty() {
        return (top10List.isEmpty());
    }

    public void resetTop10(long creationDate) {
        top10List.reset(creationDate);
    }

    public void setID(String idStr) {
        this.idString = idStr;
        parseIdString();
    }

    public void setID(long id) {
        this.lessonId = id;
    }

    /**
     * Tries hex first, so "1A" gives 26; otherwise "SOE1." takes the next four digits and "SOE2."
     * adds 1000 to them, so "SOE2.0012" gives 1012. Any other string leaves the ID unchanged.
     */
    private void parseIdString() {
        try {
            lessonId = Long.parseLong(idString, 16);
        } catch (Exception e) { // fall back to SOE-style IDs

            String str;
            if (idString.startsWith("SOE1.")) {
                str = idString.substring(5, 9);
                lessonId = Long.parseLong(str);
            }
            if (idString.startsWith("SOE2.")) {
                str = idString.substring(5, 9);
                lessonId = Long.parseLong(str) + 1000; // SOE2 IDs are offset by 1000
            }
        }
    }

    public void updateTop10(String studentName, int grade) {
        top10List.update(studentName, grade);
    }

    /**
     * The ID goes first so LessonList.loadTop10 can match the entries back to this lesson.
     */
    public void writeTop10(DataOutputStream os) throws Exception {
        os.writeLong(lessonId);
        top10List.write(os);
    }
}
