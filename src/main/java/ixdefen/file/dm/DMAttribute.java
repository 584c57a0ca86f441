package ixdefen.file.dm;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoUndoManager;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * Represents DM attribute E8
 */
public class DMAttribute extends DMTuple implements Cloneable, StateEditable,
  GeoStorable {

  /**
   * Vector of byte[] elements of A-Z records in the DM files
   */
  private ArrayList recordList;


  /**
   * Initialize this instance by the given DM extended parameter string and the
   * corresponding A-Z record
   *
   * @param e8Record a DM extended parameter string (class code=8) string
   *
   * @param aToZRecordList child record list, i.e., ArrayList of byte[] for the
   * corresponding A-Z record
   */
  DMAttribute(String e8Record, ArrayList aToZRecordList, int layerNo,
    double xx, double yy, double zz, boolean AIsPlus, DMData dmData) {

    super(e8Record, layerNo, xx, yy, zz, AIsPlus, dmData);

    // The list is kept by reference, not copied, so delete() later clears the caller's list as
    // well.
    this.recordList = aToZRecordList;

    // bytes 58 to 64 of the E8 record
    byte[] dmRecord = e8Record.getBytes();
    // e8Record must encode to at least 65 bytes. getBytes uses the platform default charset, so
    // multibyte characters earlier in the string shift these positions.
    byte[] treeBytes = {dmRecord[58], dmRecord[59], dmRecord[60], dmRecord[61],
      dmRecord[62], dmRecord[63], dmRecord[64]};
    new String(treeBytes);

  } // constructor


  /**
   * Implements the Cloneable.clone() method to make an exact copy of this
   * object including the instance variable grouping vectors
   */
  public Object clone() {
    DMAttribute copyToMe = (DMAttribute) super.clone();

    // clone all the records from this to copyToMe
    int recordCount = recordList.size();
    // Each record is deep-copied as exactly 84 bytes. A shorter record throws
    // ArrayIndexOutOfBoundsException, and a longer one is cut to 84.
    copyToMe.recordList = new ArrayList(recordCount);
    for (int ii = 0; ii < recordCount; ii++) {
      byte[] oldArray = (byte[]) recordList.get(ii);
      byte[] cloneArray = new byte[84];
      System.arraycopy(oldArray, 0, cloneArray, 0, 84);
      copyToMe.recordList.add(cloneArray);
    }

    return (copyToMe);
  }


  /**
   * Delete this DMAttribute instance by dereferencing all the reference objects
   * and variables. Do not call any other methods on this object later.
   */
  void delete() {
    super.delete();
    // A second call finds recordList null and skips this step.
    if (recordList != null) {
      recordList.clear();
      recordList = null;
    }
  }


  /**
   * Returns a reference to the internal vector that stores all the coordinate
   * strings for this tuple
   */
  public final ArrayList getRecordList() {
    // Callers get the internal list, so changes to it change what is counted, cloned and restored.
    return (recordList);
  }


  /**
   * Returns the total record count of this tuple that is good for writing out
   * to a DM A-Z format file
   *
   * @return record count (84 bytes each)
   */
  public int getRecordCount(int firstRecordSequence, boolean showCoordAsLocal,
    boolean convertWmsToNd, DMWriterOption writerOption, boolean outputJIS16BIT) {
    // The E8 parameter record plus one per A-Z record. For example, three child records give 4.
    return (1 + recordList.size());
  }


  /**
   * Set the value of the deleted attribute
   *
   * @param deleted true to set to flat deleted, false to undelete
   */
  public void setDeleted(boolean deleted) {
    super.setDeleted(deleted);
  }


  // From the StoreState interface ----------------------------------------

  /**
   * Stores the starting or pre-editing state of this object in the given
   * hashtable using this object as a key. This method is called before an
   * editing, and restoreState() method is called after the editing.
   */
  public void storeState(Hashtable hashtable) {

    // Only the first call per hashtable stores a clone, which keeps the pre-edit state and counts
    // the edit once.
    if (!hashtable.containsKey(this)) {
      // not yet stored the initial state
      hashtable.put(this, clone());
      if (GeoStateEdit.isProcessEdit())
        dmData.incrementEditCount();
    }

  } // storeState()


  /**
   * Restores the starting state of this object from the given hashtable using
   * this object as a key. If this object is needed to be restored, the object
   * is called with this method when the editing is cancled or undone
   */
  public void restoreState(Hashtable hashtable) {
    Object object = hashtable.get(this);
      if (object == null)
          ErrorLog.println("DMAttribute::restoreState null this object");
      else if (object instanceof DMAttribute)
          restoreState(object);
      else
          ErrorLog.println("DMAttribute::restoreState not DMAttribute");
  }


  /**
   * Restores the given state of this object by replacing the content of this
   * object with the given object. The given object will be the cloned object
   * for the initial state of this object.
   */
  public void restoreState(Object object) {
    if (object == null) {
      ErrorLog.println("DMAttribute::restoreState null this object");
      return;
    }

    if (!(object instanceof DMAttribute)) {
      ErrorLog.println("DMAttribute::restoreState not DMAttribute");
      return;
    }

    DMAttribute copyFromMe = (DMAttribute) object;
    super.restoreState(copyFromMe);
    // Records are copied again rather than shared, so the same snapshot can be restored more than
    // once.
    int recordCount = copyFromMe.recordList.size();
    this.recordList = new ArrayList(recordCount);
    for (int ii = 0; ii < recordCount; ii++) {
      byte[] oldArray = (byte[]) (copyFromMe.recordList.get(ii));
      byte[] newRecord = new byte[84];
      System.arraycopy(oldArray, 0, newRecord, 0, 84);
      this.recordList.add(newRecord);
    }

    // call updateLinesProxy
    updateLinesProxy();

    // Undo decrements the edit count, and any other restore increments it.
    if (GeoUndoManager.isProcessUndo())
      dmData.decrementEditCount();
    else
      dmData.incrementEditCount();

  } // restoreState()


  // From the GeoStorable interface --------------------------------------------


  /**
   * Updates the LinesProxy by the super class method
   */
  protected void updateLinesProxy() {

    // calls the super class method first
    super.updateLinesProxy();

    isDeleted();

  } // updateLinesProxy()


  /**
   * Conversion of attributes to NIF is not supported; this method only
   * reports that to the given Reportable.
   *
   * @param nifData the NIFData to be converted to
   * @param reportable for reporting the interpretation result
   */
  void convertToNif(NIFData nifData, Reportable reportable) {

    Chk.wrt("DMAttribute::convertToNif not yet support");

    if (reportable != null) {
        reportable.report(Reportable.ATTENTION,
          "\u5c5e\u6027(E8)\u306eNIF2\u3078\u306e\u5bfe\u5fdc\u306f\u672a\u30b5\u30dd\u30fc\u30c8\u3067\u3059 \u5206\u985e\u30b3\u30fc\u30c9="+
          classCode);
    }

  } // convertToNif()


  /**
   * Drawing of attributes is not supported; this method draws nothing.
   *
   * @param rectangle the clip rectangle in real world coordinates
   *
   * @param drawSmallerThanPixel not used
   *
   * @param positionArg not used
   *
   * @param graphics not used
   */
  void draw2D(Rect2d rectangle, boolean drawSmallerThanPixel, 
    double[][] positionArg, Graphics graphics) {
    Chk.wrt("DMAttribute::draw2D not yet support");
  }


  /**
   * An attribute has no geometry to test, so this always returns false
   */
  public boolean isInsideRectangle(double x1, double y1, double x2, double y2,
    boolean zoomAtPerimeter) {
    // Having no geometry, an attribute is never selected by a rectangle test.
    return (false);
  }

} // DMAttribute
