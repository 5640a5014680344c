/*
 * Bold monospaced text area that treats each "[fieldName]" reference as a unit. Bracket scans
 * around the caret decide whether the caret or selection lies in a reference, which
 * selectFieldName can select whole and key handling protects from edits.
 */
package pymo.reports.labelWizard;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

/**
 * sub-classes JTextArea to make an alternate cursor behavior
 * that treats the "[fieldName]" reference as a single character.
 *
 * @see pymo.reports.labelWizard.LabelPage
 */
class TextLayout
    extends JTextArea {


  public TextLayout() {
    setFont(new java.awt.Font("Monospaced", 1, 12));
  }

  public int findLeftBracket() {
    // Scans left from just before the mark; reaching ']' first means the caret is outside any
    // reference, so -1 is returned.
    int start = getCaret().getMark() - 1;
    String str = getText();

    while (start >= 0) {
      if (str.charAt(start) == ']') {
        return -1;
      }
      if (str.charAt(start) == '[') {
        return start;
      }
      start--;
    }
    return -1;
  }

  public int findRightBracket() {
    int start = getCaret().getMark();
    String str = getText();
    int lastIndex = str.length() - 1;

    while (start <= lastIndex) {
      if (str.charAt(start) == '[') {
        return -1;
      }
      if (str.charAt(start) == ']') {
        return start;
      }
      start++;
    }
    return -1;
  }

  public void selectFieldName() {
    int left = findLeftBracket();
    int right = findRightBracket();
    // For "ab[name]cd" with the caret at 4, this selects indexes 2 to 8, the whole "[name]".
    setSelectionStart(left);
    setSelectionEnd(right + 1);
  }

  // strips field reference delimeters - brackets from ends
  public String getSeletedFieldName() {
    String txt = getSelectedText();
    // Assumes the selection is a whole reference of at least two characters; "[name]" gives
    // "name".
    return txt.substring(1, txt.length() - 1);
  }

  public boolean isInFieldName() {
    int left = getSelectionStart();
    int right = getSelectionEnd();

    if (left == right) {
      if (findLeftBracket() != -1 && findRightBracket() != -1) {
        return true;
      }
      return false;
    }
    if (left == -1 | right == -1) {
      return false;
    }
    String txt = getText();
    if (txt.charAt(left) != '[') {
      return false;
    }
    if (txt.charAt(right - 1) != ']') {
      return false;
    }
    return true;
  }

  public void processKeyEvent(KeyEvent e) {
    // Inside a reference only Delete and Backspace events pass on; all other keys, including typed
    // characters and arrows, are dropped.
    if (!isInFieldName()) {
      super.processKeyEvent(e);
    } else if (e.getKeyCode() == KeyEvent.VK_DELETE | e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
      super.processKeyEvent(e);
    }
  }
}
