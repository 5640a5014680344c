/*
 * Holds a compact per-grade detail: the grading method, up to four sub-scores as whole percents, a
 * tempo percent, a timer, and the creation time of the evaluation it came from.
 * setValues(EvaluationDatFile) turns an evaluation's fractional accuracies into rounded percent
 * bytes. write and the stream constructor store and restore 15 bytes in a fixed order: seven
 * single bytes and one long. instrument is neither written nor read, so only a detail filled from
 * an evaluation carries it.
 */
package drasanor.iPasToolkit.interactive;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class GradeDetailInfo
{
  byte gradeMethod = 0;
  byte subGrade1 = 0;
  byte subGrade2 = 0;
  byte subGrade3 = 0;
  byte subGrade4 = 0;
  byte tempoFactor = 0;
  byte timer = 0;
  String instrument = null;
  long attachmentID = 0; // what ID this grade is tied to

  /**
   * Must read in the same order write uses.
   */
  public GradeDetailInfo(DataInputStream in) throws Exception
  {
    gradeMethod = in.readByte();
    subGrade1 = in.readByte();
    subGrade2 = in.readByte();
    subGrade3 = in.readByte();
    subGrade4 = in.readByte();
    tempoFactor = in.readByte();
    timer = in.readByte();
    attachmentID = in.readLong();
  }

  public GradeDetailInfo()
  {
  }

  /**
   * SOE grades offer only note and rhythm accuracy, while other methods also offer pitch; any
   * other index gives an empty string, and subGrade4 is never shown.
   */
  public String getSubGradeStr(int subIndex)
  {
    if (gradeMethod == IPasStudentTableRow.METHOD_SOE)
    {
      if (subIndex == 1)
        return "Note Accuracy: " + subGrade1 + "%";
      else if (subIndex == 2)
        return "Rhythm Accuracy: " + subGrade2 + "%";
    }
    else
    {
      if (subIndex == 1)
        return "Note Accuracy: " + subGrade1 + "%";
      else if (subIndex == 2)
        return "Rhythm Accuracy: " + subGrade2 + "%";
      else if (subIndex == 3)
        return "Pitch Accuracy: " + subGrade3 + "%";
    }

    return "";
  }

  public boolean hasDetail()
  {
    // A method of 0, the initial value, means no detail was recorded.
    return gradeMethod != 0;
  }

  public void setValues(EvaluationDatFile eval)
  {
    gradeMethod = (byte) eval.gradeMethod;

    if (gradeMethod == IPasStudentTableRow.METHOD_SOE)
    {
      // Rounds to the nearest percent: 0.876 becomes 87.6 + 0.5 = 88.1, stored as 88.
      subGrade1 = new Double(eval.noteAccuracy * 100 + 0.5).byteValue();
      subGrade2 = new Double(eval.rhythmAccuracy * 100 + 0.5).byteValue();
    }
    else
    {
      subGrade1 = new Double(eval.noteAccuracy * 100 + 0.5).byteValue();
      subGrade2 = new Double(eval.rhythmAccuracy * 100 + 0.5).byteValue();
      subGrade3 = new Double(eval.pitchAccuracy * 100 + 0.5).byteValue();
    }

    // A factor of 1.0 gives 100; the result narrows to a byte, so factors above 1.27, such as 1.5,
    // wrap to negative values.
    tempoFactor = new Float(eval.tempoFactor * 100f + 0.5).byteValue();
    timer = (byte) eval.timer;
    instrument = eval.instrument;
    // The evaluation's creation time serves as the id that ties this detail to its evaluation.
    attachmentID = eval.creationDate;
  }

  /**
   * Copies every stored field but not instrument, which keeps its current value.
   */
  public void setValues(GradeDetailInfo info)
  {
    gradeMethod = info.gradeMethod;
    subGrade1 = info.subGrade1;
    subGrade2 = info.subGrade2;
    subGrade3 = info.subGrade3;
    subGrade4 = info.subGrade4;
    tempoFactor = info.tempoFactor;
    timer = info.timer;
    attachmentID = info.attachmentID;
  }

  public void write(DataOutputStream out) throws Exception
  {
    out.writeByte(gradeMethod);
    out.writeByte(subGrade1);
    out.writeByte(subGrade2);
    out.writeByte(subGrade3);
    out.writeByte(subGrade4);
    out.writeByte(tempoFactor);
    out.writeByte(timer);
    out.writeLong(attachmentID);
  }
}
