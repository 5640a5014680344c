package pymo;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JTable;

import drasanor.iPasToolkit.interactive.IPasLibrarianTask;
import drasanor.iPasToolkit.interactive.IPasStudentTable;
import drasanor.iPasToolkit.interactive.IPasStudentTableRow;
import drasanor.toolkit.Utils;
import pymo.dataBases.DataBase;
import pymo.descriptors.AbstractFieldDescriptor;
import pymo.descriptors.IPasDescriptor;
import pymo.fields.Field;
import pymo.iPasDBTools.SchedulerTableModel;
import pymo.records.RecordList;

/**
 * An iPAS class as the program makes one: a student database from the shipped template, turned
 * into an iPAS database, every lesson of the librarian's list assigned through the scheduler's
 * model, and the students' results received from their logs.
 */
public final class IPasClass {

  public static final long DAY = IPasStudentTableRow.MILLIS_PER_DAY;
  /**
   * Truncated to the start of the day, so due dates fall on day boundaries. It is computed once,
   * when the class loads, so a run across midnight keeps the earlier day.
   */
  public static final long TODAY = Utils.truncateDate(System.currentTimeMillis());

  public final TestProgram p;
  public final DataBase db;
  public final IPasDescriptor ipas;

  /** Lesson scripts as an iPAS installation keeps them: path/lessons/series/n.scp, ids in hex. */
  public static void lessons(String path, String series, long... ids) throws Exception {
    Path folder = Files.createDirectories(Path.of(path, "lessons", series));
    for (long id : ids)
      Files.writeString(folder.resolve(id + ".scp"),
          "iPAS Script v2.0: lesson=" + series + " " + id + "/ID=" + Long.toHexString(id) + "/\nnotes\n");
  }

  /** Students are given as "First Last". */
  public IPasClass(TestProgram p, String name, String... students) throws Exception {
    this.p = p;
    db = p.newDataBase("Student Roster", name);
    Ui.call(() -> {
      for (String student : students) {
        db.newRecord();
        // Names are split at single spaces and only the first two parts are used. A name without a
        // space throws ArrayIndexOutOfBoundsException.
        String[] names = student.split(" ");
        for (int n = 0; n < 2; n++) {
          AbstractFieldDescriptor f = db.getDescriptors().getFieldDescriptor(n == 0 ? "~Name (First)" : "~Name (Last)");
          // The record just added is always the last, at index count - 1.
          db.getRecords().putField(db.getRecords().getRecordCount() - 1, f.getFieldIndex(), f.toField(names[n]));
        }
      }
      return null;
    });
    // Posted rather than called: configuring shows a modal "Message" pane, which the next line
    // answers. Ui.call would block on it.
    Ui.later(() -> p.manager.getIPasDBOrganizer().configureForIPas(db, false));
    Ui.answer("Message", "OK");
    // Read only after answer has waited for the pane to close.
    ipas = (IPasDescriptor) db.getDescriptors().getDescriptor(IPasDescriptor.IPAS_DESCRIPTOR_SIGNATURE);
  }

  /** Assigns every listed lesson from today, due in the given days, with recording and graph. */
  public void assignAll(int dueInDays) throws Exception {
    Ui.run(() -> {
      SchedulerTableModel model = new SchedulerTableModel(p.frame, new JTable(), ipas);
      for (int i = 0; i < model.getRowCount(); i++) {
        model.setValueAt(null, i, SchedulerTableModel.RECORD_COLUMN);
        model.setValueAt(null, i, SchedulerTableModel.GRAPH_COLUMN);
        // dueInDays is widened to long before the multiply, so large day counts do not overflow an
        // int. For example, 7 gives TODAY + 7 * DAY.
        model.setValueAt(new Timestamp(TODAY + dueInDays * DAY), i, SchedulerTableModel.DUE_DATE_COLUMN);
      }
      // The model's edits reach the descriptor only here, and reach the file only through the save
      // that follows.
      model.updateDescriptor(ipas);
    });
    Ui.call(() -> {
      db.save();
      return null;
    });
  }

  public String id(int student) throws Exception {
    return ipas.toString(db.getRecords().getField(student, ipas.getFieldIndex()));
  }

  public IPasStudentTable results(int student) throws Exception {
    return (IPasStudentTable) ipas.toWrapper(db.getRecords().getField(student, ipas.getFieldIndex()));
  }

  /**
   * A result as student iPAS sends it, into the folder that stands for the online account: the
   * log "id.sn.log" (note, rhythm and pitch accuracy 80, 90 and 85%, completed at the attachment
   * id's time) and the recording and graph "hexid.id.wav/png", in lower case as its librarian
   * names them.
   */
  public void turnIn(String folder, int student, long lesson, int grade, long attachment) throws Exception {
    // Lower case, as the librarian names the files. receive matches the IDs without regard to
    // case.
    String id = id(student).toLowerCase();
    // The row as written takes 8 + 8 + 1 + 1 + 8 + 8 = 34 bytes. A smaller rowByteSize throws
    // BufferOverflowException.
    ByteBuffer row = ByteBuffer.allocate(IPasStudentTableRow.rowByteSize());
    row.putLong(lesson).putLong(attachment).put((byte) grade).put((byte) IPasStudentTableRow.METHOD_STANDARD);
    row.put(new byte[] {0, 0, 80, 90, 85, 0, 100, 0}).putLong(attachment); // no lock or extension; tempo 100%
    Files.createDirectories(Path.of(folder));
    try (DataOutputStream os = new DataOutputStream(new FileOutputStream(folder + "/" + id + ".1234.log"))) {
      new IPasStudentTableRow(row.array(), 0).writeToLogFile(os);
      os.writeLong(0);
    }
    String name = folder + "/" + Long.toHexString(attachment) + "." + id;
    // 8000 Hz, 16-bit mono: two bytes a frame, 16000 bytes a second.
    AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
    byte[] silence = new byte[32000]; // two seconds
    // The length is counted in frames: 16000 frames of 2 bytes use all 32000 bytes, which is two
    // seconds.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, 16000),
        AudioFileFormat.Type.WAVE, new File(name + ".wav"));
    // The 120-pixel width is what the FTP test reads back from the shown graph.
    ImageIO.write(new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB), "png", new File(name + ".png"));
  }

  /**
   * What Send/Receive's START does up to its pause, through the librarian (online, the account
   * checks START makes before these stay in force and are not made here), then the merge of each
   * log into the record with its iPAS ID, as IPasTeacherManager.updateStudentRecords makes it.
   */
  public void receive() throws Exception {
    // runTasks gives null only when the task list finished, so any abort fails here with its
    // message.
    assertNull(p.runTasks(IPasLibrarianTask.createOpenRootDirectory("Accessing iPAS Online."),
        IPasLibrarianTask.createOpenAccountTask("Opening the online school account."),
        IPasLibrarianTask.createDownloadAllLogsTask()));
    Ui.call(() -> {
      RecordList records = db.getRecords();
      // listFiles gives null when the local folder does not exist, so the download tasks must have
      // made it.
      for (File log : new File(p.librarian.getLocalPath()).listFiles((dir, n) -> n.endsWith(".log"))) {
        IPasStudentTable data = IPasStudentTable.readStudentLog(log.getPath());
        for (int i = 0; i < records.getRecordCount(); i++)
          if (id(i).equalsIgnoreCase(data.getIPasID())) {
            IPasStudentTable existing = results(i);
            existing.updateStudentInfo(data);
            // updateStudentInfo changes the wrapper, which takes effect only once it is turned
            // back into a field and put.
            records.putField(i, ipas.getFieldIndex(), ipas.toField(existing));
          }
        // Each log is deleted after its merge, so a later receive does not merge it twice.
        log.delete();
      }
      db.save();
      return null;
    });
  }
}
