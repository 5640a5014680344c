// Stand-in for the date chooser bean jbc.beans.JbcDateTimeChooser, which no registry serves: a
// date field (a date and time field unless the chooser type is 0) with a button that pops up a
// month calendar; picking a day keeps the time of day.
package jbc.beans;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

public class JbcDateTimeChooser extends JPanel {

  private final JFormattedTextField field = new JFormattedTextField(new Date());
  private final JButton button = new JButton("...");
  private final JPopupMenu popup = new JPopupMenu();
  private final JLabel month = new JLabel("", SwingConstants.CENTER);
  private final JPanel days = new JPanel(new GridLayout(7, 7));
  private final Calendar shown = Calendar.getInstance();
  private int chooserType, stylePattern = DateFormat.DEFAULT, popupAlignment = SwingConstants.LEFT;
  private boolean secondEnabled;

  public JbcDateTimeChooser() {
    super(new BorderLayout());
    add(field);
    add(button, BorderLayout.EAST);
    button.setMargin(new Insets(0, 2, 0, 2));
    button.addActionListener(e -> showPopup());
    JPanel top = new JPanel(new BorderLayout());
    top.add(step("<", -1), BorderLayout.WEST);
    top.add(month);
    top.add(step(">", 1), BorderLayout.EAST);
    JPanel calendar = new JPanel(new BorderLayout());
    calendar.add(top, BorderLayout.NORTH);
    calendar.add(days);
    popup.add(calendar);
    applyFormat();
  }

  public long getTime() {
    try {
      field.commitEdit();
    } catch (ParseException e) {
      // text that is no date leaves the last valid one
    }
    return ((Date) field.getValue()).getTime();
  }

  public void setTime(long time) {
    field.setValue(new Date(time));
  }

  public void setChooserType(int type) {
    chooserType = type;
    applyFormat();
  }

  public void setStylePattern(int style) {
    stylePattern = style;
    applyFormat();
  }

  public void setSecondEnabled(boolean enabled) {
    secondEnabled = enabled;
    applyFormat();
  }

  public void setPopupMenuAlignment(int alignment) {
    popupAlignment = alignment;
  }

  public void setPopupVisible(boolean visible) {
    button.setVisible(visible);
  }

  public void setFont(Font font) {
    super.setFont(font);
    if (field != null) {
      field.setFont(font);
    }
  }

  public void showPopup() {
    shown.setTimeInMillis(getTime());
    fillMonth();
    popup.pack();
    int x = popupAlignment == SwingConstants.RIGHT ? getWidth() - popup.getPreferredSize().width : 0;
    popup.show(this, x, getHeight());
  }

  private void applyFormat() {
    DateFormat format = chooserType == 0 ? DateFormat.getDateInstance(stylePattern)
        : DateFormat.getDateTimeInstance(stylePattern, secondEnabled ? DateFormat.MEDIUM : DateFormat.SHORT);
    field.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(format)));
  }

  private JButton step(String text, int months) {
    JButton b = new JButton(text);
    b.addActionListener(e -> {
      shown.add(Calendar.MONTH, months);
      fillMonth();
    });
    return b;
  }

  // Weekday names, blanks up to the first of the month, its days, blanks to fill six weeks.
  private void fillMonth() {
    days.removeAll();
    month.setText(new SimpleDateFormat("MMMM yyyy").format(shown.getTime()));
    String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
    Calendar c = (Calendar) shown.clone();
    c.set(Calendar.DAY_OF_MONTH, 1);
    for (int i = 0; i < 7; i++) {
      days.add(new JLabel(names[(c.getFirstDayOfWeek() - 1 + i) % 7 + 1], SwingConstants.CENTER));
    }
    int blanks = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
    int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
    for (int cell = 0; cell < 42; cell++) {
      int day = cell - blanks + 1;
      if (day < 1 || day > last) {
        days.add(new JLabel());
        continue;
      }
      JButton b = new JButton(String.valueOf(day));
      b.setMargin(new Insets(1, 1, 1, 1));
      b.addActionListener(e -> {
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(getTime());
        picked.set(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), day);
        setTime(picked.getTimeInMillis());
        popup.setVisible(false);
      });
      days.add(b);
    }
    days.revalidate();
    days.repaint();
  }
}
