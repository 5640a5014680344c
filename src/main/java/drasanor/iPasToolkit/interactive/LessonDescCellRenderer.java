/*
 * Draws the lesson-description column of a student table, coloring each row from its
 * IPasStudentTableRow: orange when filled from an evaluation, black otherwise, and gray when the
 * assignment date is still ahead. Without student data it draws exactly like
 * DefaultTableCellRenderer.
 */
package drasanor.iPasToolkit.interactive;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class LessonDescCellRenderer extends DefaultTableCellRenderer
{
   IPasStudentTable studentData = null;

   public LessonDescCellRenderer(IPasStudentTable studentData)
   {
     setStudentData(studentData);
   }

   public LessonDescCellRenderer()
   {
   }

   public Component getTableCellRendererComponent(JTable table,
                                           Object value,
                                           boolean isSelected,
                                           boolean hasFocus,
                                           int row,
                                           int column)
   {
      Component    c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

      if (null != studentData) {
        IPasStudentTableRow rowItem = studentData.getRowAt(row);
        if (rowItem.isSetByEvaluation()) {
          c.setForeground(Color.orange);
        } else {
          c.setForeground(Color.black);
        }
        // Checked after the evaluation color so gray wins for future assignments; the text becomes
        // "(To Be Assigned)" only in STUDENT_EDIT mode.
        if (rowItem.hasFutureAssignmentDate()) {
          if (studentData.getEditMode() == IPasStudentTable.STUDENT_EDIT) {
            ((JLabel)c).setText("(To Be Assigned)");
          }
          c.setForeground(Color.gray);
        }
      }

      return c;
   }

   public void setStudentData(IPasStudentTable studentData)
   {
     this.studentData = studentData;
   }
}
