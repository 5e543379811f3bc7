/*
 * Stores the three top scores from MainCanvas.topScores in a record store as three ints, and reads
 * them back into the same array. Saving adds a record when the store is empty and otherwise
 * overwrites record 1, which is the record that loading reads. Both methods catch every exception,
 * print it and return false.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class Loader {
  private MainCanvas game;

  public Loader(final MainCanvas game) {
    this.game = game;
  }

  public final boolean saveGame() {
    System.out.println("<saveGame>");
    boolean result;
    try {
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      final DataOutputStream dos = new DataOutputStream(baos);
      dos.writeInt(MainCanvas.topScores[0]);
      dos.writeInt(MainCanvas.topScores[1]);
      dos.writeInt(MainCanvas.topScores[2]);
      final byte[] data = baos.toByteArray();
      baos.close();
      dos.close();

      final RecordStore rs = RecordStore.openRecordStore("xiao3fight", true);
      try {
        // In a store with no records, addRecord creates the record with id 1, the id that
        // setRecord and loadGame use afterwards.
        if (rs.getNumRecords() == 0) {
          rs.addRecord(data, 0, data.length);
        } else {
          rs.setRecord(1, data, 0, data.length);
        }
      } finally {
        rs.closeRecordStore();
      }
      result = true;
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("save game err--------").append(e).toString());
      result = false;
    }
    return result;
  }

  public final boolean loadGame() {
    System.out.println("<readGame>");
    try {
      final RecordStore rs = RecordStore.openRecordStore("xiao3fight", false);
      if (rs == null) {
        return false;
      } else {
        try {
          // A missing store or record, or a record shorter than twelve bytes, throws into the
          // catch and returns false; scores read before the failure have already been replaced.
          final ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
          final DataInputStream dis = new DataInputStream(bais);
          MainCanvas.topScores[0] = dis.readInt();
          MainCanvas.topScores[1] = dis.readInt();
          MainCanvas.topScores[2] = dis.readInt();
          bais.close();
          dis.close();
        } finally {
          rs.closeRecordStore();
        }
        return true;
      }
    } catch (Exception e) {
      System.err.println(new StringBuffer().append("E: ").append(e).toString());
      return false;
    }
  }
}
