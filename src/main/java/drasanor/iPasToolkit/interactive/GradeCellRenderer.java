/*
 * Renders the grade column of the student table. Completed work shows its grade, incomplete
 * overdue work shows 0, and anything else is blank. On-time completed grades that can be redone or
 * are extended are blue, and all others are black. The label text then gets the row's overdue
 * deduction from the table's grading scheme: "-deduction" in average style or "|points" in merit
 * style.
 */
package drasanor.iPasToolkit.interactive;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class GradeCellRenderer extends DefaultTableCellRenderer
{
  IPasStudentTable studentData = null;
  
  public GradeCellRenderer(IPasStudentTable table)
  {
    setStudentData(table);
    setHorizontalAlignment(CENTER);
  }

  public GradeCellRenderer()
  {
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column)
  {
    Component component = null;
    // Rows are looked up by the row index the table passes in.
    IPasStudentTableRow data = studentData.getRowAt(row);

    // 0 = did not turn anything in (but past due date)
    // null = no text
    // value = the grade

    if (data.isCompleted())
      component = super.getTableCellRendererComponent(table, value, isSelected,
          hasFocus, row, column);
    else if (!data.isCompleted() && data.isOverdue()) // no Turn In?
      component = super.getTableCellRendererComponent(table, new Integer(0),
          isSelected, hasFocus, row, column);
    else
      // didn't do anything.
      component = super.getTableCellRendererComponent(table, null, isSelected,
          hasFocus, row, column);

    // If the grade was turned in on time and may be redone or is extended,
    // color the grade BLUE.
    if (data.isCompleted() && !data.isCompletedPastDue() && data.isRedoable())
    {
      component.setForeground(Color.blue);
    }
    else if (data.isCompleted() && !data.isCompletedPastDue() && data.isExtended())
    {
      component.setForeground(Color.blue);
    }
    else
    {
      // Use black otherwise.
      component.setForeground(Color.black);
    }

    // Highlight the text if selected.
    if (isSelected)
      component.setBackground(table.getSelectionBackground());
    else
      component.setBackground(table.getBackground());

    // The cast holds because DefaultTableCellRenderer is a JLabel and returns itself.
    JLabel lblComponent = (JLabel) component;
    String currentTxt = lblComponent.getText();
    GradingScheme scheme = studentData.getGradingScheme();
    int deduction = data.getOverdueDeduction(scheme);

    if (scheme.gradeStyle == GradingScheme.GRADE_STYLE_AVERAGE)
    {
      // For example, a grade of 85 with a deduction of 5 shows "85-5"; with no deduction the text
      // is left alone.
      if (deduction > 0)
        lblComponent.setText(currentTxt + "-" + deduction);
    }
    else if (scheme.gradeStyle == GradingScheme.GRADE_STYLE_MERIT)
    {
      int points;

      // With a pass score of 70, 10 pass points and a deduction of 3, a grade of 85 shows "85|7"
      // and 60 shows "60|0"; blank cells get no points appended.
      if (data.getGrade() < scheme.meritPassScore)
        points = 0;
      else
        points = scheme.meritPassPoints - deduction;

      if (currentTxt.length() > 0)
        lblComponent.setText(lblComponent.getText() + "|" + points);
    }

    return component;
  }

  public void setStudentData(IPasStudentTable table)
  {
    studentData = table;
  }
}
