/*
 * Swing side panel for viewing and editing the line records of an LF2Data model, made of a record
 * list, a line type combo box and a list of the named points of the selected record.
 * initializeLinInfo fills the record list from the model and scene it is given. Selecting a record
 * fills the point list and sets the combo box to that record's type. Each edit button stores the
 * record's state into a GeoStateEdit's pre-state, applies the change, ends the edit and hands it
 * to the AppMediator as an undoable edit. setAppMediator must be called before any button or point
 * selection is used, since those paths use the mediator without a null check.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2LinRec;
import ixdefen.file.lf2.LF2Point;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.LF2Scene;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.swing.CopyPaste;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Children are placed with absolute bounds under a null layout, inside a fixed 200 by 532 minimum
 * and preferred size.
 */
public class LF2LinPanel extends JPanel {
  /**
   * Titles given to each GeoStateEdit, one per kind of edit this panel records.
   */
  static final String MESSAGE_LIN_ADD = "仮行政界線の追加";

  static final String MESSAGE_LIN_UPDATE = "仮行政界線の変更";

  static final String MESSAGE_LIN_DELETE = "仮行政界線の削除";

  static final String MESSAGE_POINT_APPEND = "仮行政界線の点名称追加";

  static final String MESSAGE_POINT_INSERT = "仮行政界線の点名称挿入";

  static final String MESSAGE_POINT_DELETE = "仮行政界線の点名称削除";

  private static final int LIN_TYPE_INDEX = 0;

  /**
   * Selectors passed to processOnLin to choose between changing the type of the selected record
   * and marking it deleted.
   */
  private static final int PROCESS_UPDATE = 0;

  private static final int PROCESS_DELETE = 1;

  /**
   * Model and scene of the current document. Both are replaced only by initializeLinInfo, and a
   * null lf2Data makes the list fills and edit actions return early.
   */
  private LF2Data lf2Data;

  private LF2Scene lf2Scene;

  private AppMediator appMediator;

  private JLabel jLabelLinType = new JLabel();

  private TitledBorder titledBorder1;

  private TitledBorder titledBorder2;

  private JButton jButtonUpdateLin = new JButton();

  private JButton jButtonAddLin = new JButton();

  private JPanel jPanelLinType = new JPanel();

  private BorderLayout borderLayout7 = new BorderLayout();

  private JPanel jPanelButtonLin = new JPanel();

  private JButton jButtonDeleteLin = new JButton();

  private BorderLayout borderLayout112 = new BorderLayout();

  private TitledBorder titledBorder3;

  private JButton jButtonInsertPoint = new JButton();

  private JPanel jPanelButtonAtr = new JPanel();

  private JButton jButtonDeleteAtr = new JButton();

  private JButton jButtonAppendPoint = new JButton();

  private TitledBorder titledBorder4;

  private JScrollPane jScrollPaneLin = new JScrollPane();

  private JList jListLinRec = new JList();

  private JScrollPane jScrollPanePoint = new JScrollPane();

  private JList jListPoint = new JList();

  private FlowLayout flowLayout1 = new FlowLayout();

  private FlowLayout flowLayout2 = new FlowLayout();

  /**
   * Holds the five line types in the order initComboBox adds them. Indexes 0 to 4 map to types 1,
   * 2, 3, 11 and 12 in initializePointInfo, processAddLin and processOnLin, so the three mappings
   * must change together.
   */
  private JComboBox jComboBoxLinType = new JComboBox();

  private TitledBorder titledBorder5;

  private TitledBorder titledBorder6;

  public LF2LinPanel() {
    // An exception during layout is only printed, so the panel is still built and the listeners
    // below are still attached.
    try {
      jbInit();
      initComboBox();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    jListLinRec.addListSelectionListener(new LinListSelectionListner());
    jListPoint.addListSelectionListener(new AtrListSelectionListner());
    // edit buttons are only shown for these option key types
    switch (AppOpt.getOptKeyType()) {
      case 22:
      case 25:
      case 35:
      case 36:
        break;
      default:
        // For any other key type both button rows are taken off the panel, so no add, update or
        // delete action can be started from it.
        remove(jPanelButtonLin);
        remove(jPanelButtonAtr);
    }
  }

  private void jbInit() throws Exception {
    titledBorder1 = new TitledBorder("");
    titledBorder2 = new TitledBorder("");
    titledBorder3 = new TitledBorder("");
    titledBorder4 = new TitledBorder("");
    titledBorder5 = new TitledBorder("");
    titledBorder6 = new TitledBorder("");
    titledBorder4.setTitle("点名称");
    // Under the null layout every child needs explicit bounds. These rectangles stack, top to
    // bottom, the record list, the type row, the record buttons, the point list and the point
    // buttons.
    jScrollPaneLin.setBounds(new Rectangle(5, 8, 227, 211));
    jListPoint.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jPanelButtonAtr.setBounds(new Rectangle(23, 426, 203, 37));
    jPanelButtonLin.setBounds(new Rectangle(25, 248, 196, 37));
    jPanelLinType.setBounds(new Rectangle(7, 221, 225, 27));
    jScrollPanePoint.setBorder(titledBorder6);
    jScrollPanePoint.setBounds(new Rectangle(4, 296, 230, 132));
    titledBorder5.setTitle("点名称");
    titledBorder6.setTitle("点名称");
    jPanelButtonAtr.add(jButtonAppendPoint, null);
    jPanelButtonAtr.add(jButtonInsertPoint, null);
    jPanelButtonAtr.add(jButtonDeleteAtr, null);
    this.add(jScrollPanePoint, null);
    jScrollPanePoint.getViewport().add(jListPoint, null);
    jPanelButtonLin.setLayout(flowLayout1);
    jLabelLinType.setText("仮行政界線");
    titledBorder1.setTitle("筆・長狭物図形情報");
    titledBorder2.setTitle("点名称情報");
    jButtonUpdateLin.setText("変更");
    jButtonUpdateLin.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonUpdateLin_actionPerformed(e);
      }
    });
    jButtonAddLin.setText("追加");
    jButtonAddLin.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonAddLin_actionPerformed(e);
      }
    });
    this.setLayout(null);
    jPanelLinType.setBorder(BorderFactory.createEtchedBorder());
    jPanelLinType.setLayout(borderLayout7);
    this.setMinimumSize(new Dimension(200, 532));
    this.setPreferredSize(new Dimension(200, 532));
    jButtonDeleteLin.setText("削除");
    jButtonDeleteLin.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonDeleteLin_actionPerformed(e);
      }
    });
    titledBorder3.setTitle("調査面月・測図年月");
    jButtonInsertPoint.setText("挿入");
    jButtonInsertPoint.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonInsertPoint_actionPerformed(e);
      }
    });
    jButtonDeleteAtr.setText("削除");
    jButtonDeleteAtr.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonDeleteAtr_actionPerformed(e);
      }
    });
    jButtonAppendPoint.setText("追加");
    jButtonAppendPoint.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonAppendPoint_actionPerformed(e);
      }
    });
    jPanelButtonAtr.setLayout(flowLayout2);
    jPanelButtonLin.add(jButtonAddLin, null);
    jPanelButtonLin.add(jButtonUpdateLin, null);
    jPanelButtonLin.add(jButtonDeleteLin, null);
    jPanelLinType.add(jLabelLinType, BorderLayout.WEST);
    jPanelLinType.add(jComboBoxLinType, BorderLayout.CENTER);
    jScrollPaneLin.getViewport().add(jListLinRec, null);
    this.add(jPanelButtonAtr, null);
    this.add(jPanelLinType, null);
    this.add(jScrollPaneLin, null);
    this.add(jPanelButtonLin, null);
  }

  private void initComboBox() {
    jComboBoxLinType.addItem("1.仮小字界線");
    jComboBoxLinType.addItem("2.仮大字線");
    jComboBoxLinType.addItem("3.仮市区町村界線");
    jComboBoxLinType.addItem("11.１公図の範囲を表す線");
    jComboBoxLinType.addItem("12.地物の形状を表す線");
  }

  void setAppMediator(AppMediator appMediator) {
    this.appMediator = appMediator;
  }

  /**
   * Rebuilds both lists from the stored model and scene with nothing selected, for callers that
   * only need a refresh.
   */
  void initializeLinInfo() {
    initializeLinInfo(lf2Data, lf2Scene, -1, -1);
  }

  public void initializeLinInfo(LF2Data lf2Data, LF2Scene lf2Scene,
      int selLinIndex, int selPointIndex) {
    this.lf2Data = lf2Data;
    this.lf2Scene = lf2Scene;
    // Lists and combo box are reset before the null checks, so a null model or null record array
    // leaves an empty panel rather than stale entries.
    jListLinRec.setListData(new Vector<String>()); //clear
    jComboBoxLinType.setSelectedIndex(0); // first select
    jListPoint.setListData(new Vector<String>()); //clear
    if (lf2Data == null) {
      return;
    }
    LF2LinRec[] lf2LinRecArray = lf2Data.getLinArray();
    if (lf2LinRecArray == null) {
      return;
    }
    int count = lf2LinRecArray.length;
    Vector vector = new Vector(count);
    for (int i = 0; i < count; ++i) {
      // Entries are numbered from 1 while list indexes start at 0, so entry "(3)" sits at index 2,
      // the same index used in the record array.
      vector.add("(" + (i + 1) + ") 仮行政界線=" + lf2LinRecArray[i].getLinType()
          + " 点数=" + lf2LinRecArray[i].getPointCount());
    }
    jListLinRec.setListData(vector);
    if (selLinIndex >= 0 && selLinIndex < count) { //有効なインデックスなら選択する
      jListLinRec.setSelectedIndex(selLinIndex);
      // initializePointInfo also sets the combo box from the record's type, overriding the reset
      // to index 0 above.
      initializePointInfo(lf2LinRecArray[selLinIndex], selPointIndex);
    }
  }

  /**
   * Refills the point list for the record currently selected in the line list, with no point
   * selected. It does nothing when no record is selected.
   */
  void initializePointInfo() {
    if (lf2Data == null) {
      return;
    }
    int linIndex = jListLinRec.getSelectedIndex();
    if (linIndex < 0) {
      return;
    }
    LF2LinRec lf2LinRec = lf2Data.getLinRec(linIndex);
    if (lf2LinRec == null) {
      ErrorLog.println("LF2LinPanel::initializePointInfo null lf2LinRec linIndex="
          + linIndex);
      return;
    }
    initializePointInfo(lf2LinRec, -1);
  }

  private void initializePointInfo(LF2LinRec lf2LinRec, int selPointIndex) {
    jListPoint.setListData(new Vector<String>()); // clear
    if (lf2LinRec == null) {
      ErrorLog.println("LF2LinPanel::initializePointInfo null lf2LinRec");
      return;
    }
    int linType = lf2LinRec.getLinType();
    // Maps the stored type to its combo index, e.g. type 11 selects index 3. An unknown type is
    // logged and the combo box keeps its previous selection.
    switch (linType) {
      case 1: // 仮小字界線
        jComboBoxLinType.setSelectedIndex(0);
        break;
      case 2: // 仮大字線
      	jComboBoxLinType.setSelectedIndex(1);
      	break;
      case 3: // 仮市区町村界線
      	jComboBoxLinType.setSelectedIndex(2);
      	break;
      case 11: // １公図の範囲を表す線
      	jComboBoxLinType.setSelectedIndex(3);
      	break;
      case 12: // 地物の形状を表す線
      	jComboBoxLinType.setSelectedIndex(4);
      	break;
      default:
        ErrorLog.println("LF2LinPanel::initializePointInfo linType="+linType);
    }
    LF2Point[] lf2PointArray = lf2LinRec.getPointArray();
    if (lf2PointArray == null) {
      return;
    }
    int count = lf2PointArray.length;
    Vector vector = new Vector(count);
    for (int i = 0; i < count; ++i) {
      vector.add("(" + (i + 1) + ") [" + lf2PointArray[i].getPointName() + "]");
    }
    jListPoint.setListData(vector);
    if (selPointIndex >= 0 && selPointIndex < count) { //有効なインデックスなら選択する
      jListPoint.setSelectedIndex(selPointIndex);
    }
  }

  /**
   * Checks the index against the current record array before selecting it and filling the point
   * list with no point selected.
   */
  private void selectLinRec(int linIndex) {
    if (lf2Data == null) {
      ErrorLog.println("LF2LinPanel::selectLinRec null lf2Data");
      return;
    }
    LF2LinRec[] lf2LinRecArray = lf2Data.getLinArray();
    if (lf2LinRecArray == null) {
      ErrorLog.println("LF2LinPanel::selectLinRec null");
      return;
    }
    int count = lf2LinRecArray.length;
    if (linIndex < 0 || linIndex >= count) {
      ErrorLog.println("LF2LinPanel::selectLinRec linIndex=" + linIndex);
      return;
    }
    jListLinRec.setSelectedIndex(linIndex);
    initializePointInfo(lf2LinRecArray[linIndex], -1);
  }

  /**
   * Makes the chosen point the mediator's selected object and moves the reference coordinate to
   * the point's X, Y, Z position.
   */
  private void selectPoint(int pointIndex) {
    if (lf2Data == null) {
      ErrorLog.println("LF2LinPanel::selectPoint null lf2Data");
      return;
    }
    int linIndex = jListLinRec.getSelectedIndex();
    if (linIndex < 0) {
      ErrorLog.println("LF2LinPanel::selectPoint negative linIndex=" + linIndex);
      return;
    }
    LF2LinRec lf2LinRec = lf2Data.getLinRec(linIndex);
    if (lf2LinRec == null) {
      ErrorLog.println("LF2LinPanel::selectPoint null lf2LinRec linIndex=" + linIndex);
      return;
    }
    // A missing point is logged, and neither the selection nor the reference coordinate is
    // changed.
    LF2Point lf2Point = lf2LinRec.getPoint(pointIndex);
    if (lf2Point == null) {
       ErrorLog.println("LF2AtrPanel::selectPoint null lf2Point pointIndex="+pointIndex);
       return;
    }
    Point3d selectedPoint3d = new Point3d(lf2Point.getCoordX(),
                                          lf2Point.getCoordY(),
                                          lf2Point.getCoordZ());
    SelectManager selectManager = appMediator.getSelectManager();
    selectManager.setSelectedObject(lf2Point, selectedPoint3d, false);
    appMediator.updateRefCoord(selectedPoint3d, 4, -1);
  }

  private void processAddLin() {
    if (lf2Data == null) {
      return;
    }
    int linType = 0;
    // Inverse of the mapping in initializePointInfo: index 2 gives type 3 and index 4 gives type
    // 12. Any other index, such as -1 for no selection, falls back to type 1.
    switch (jComboBoxLinType.getSelectedIndex()) {
      case 0: // 仮小字界線
        linType = 1;
        break;
      case 1: // 仮大字線
      	linType = 2;
      	break;
      case 2: // 仮市区町村界線
      	linType = 3;
      	break;
      case 3: // 1公図の範囲を表す
      	linType = 11;
      	break;
      case 4: // 地物の形状を表す線
      	linType = 12;
      	break;
      default:
        linType = 1;
    }
    // The record starts with an empty point list and is appended to the model before its state is
    // captured.
    LF2LinRec lf2LinRec = new LF2LinRec(linType, new ArrayList<LF2Point>(), lf2Data);
    lf2Data.addLinRec(lf2LinRec);
    Vector3d refPos = appMediator.getOffsetVector();
    GeoStateInfo gsi = new GeoStateInfo(refPos);
    GeoStateEdit gse = new GeoStateEdit(gsi, MESSAGE_LIN_ADD);
    // The deleted flag is raised only while the state is stored, so the edit's pre-state shows the
    // new record as deleted while the record itself stays live afterwards.
    lf2LinRec.setDeleted(true);
    lf2LinRec.storeState(gse.getPreState());
    lf2LinRec.setDeleted(false);
    Polyline3d polyline3d = lf2LinRec.getPolyline3d();
    // The scene draws the record's polyline using the same reference vector as the edit. The
    // returned proxy is kept on the record together with the scene.
    LinesProxy linesProxy = lf2Scene.addPolyline(14,
        polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
        polyline3d.getZ(), 0.0, 2, refPos);
    lf2LinRec.setLf2Scene(lf2Scene);
    lf2LinRec.setLinesProxy(linesProxy);
    gse.end();
    appMediator.addUndoableEdit(gse, false);
    appMediator.updateDraw();
    appMediator.getSelectManager();
    // The new record is last in the model, so getLinCount()-1 reselects it. For example, with 4
    // records before the add, index 4 is selected.
    initializeLinInfo(lf2Data,lf2Scene, lf2Data.getLinCount()-1, -1);
  }

  /**
   * Works on the record selected in the line list and returns quietly when nothing is selected. An
   * unknown process type is rejected before any edit is created.
   */
  private void processOnLin(int processType) {
    if (lf2Data == null) {
      return;
    }
    int linIndex = jListLinRec.getSelectedIndex();
    if (linIndex < 0) {
      return;
    }
    LF2LinRec lf2LinRec = lf2Data.getLinRec(linIndex);
    if (lf2LinRec == null) {
      ErrorLog.println("LF2LinPanel::processOnLin null lf2LinRec linIndex="
          + linIndex);
      return;
    }
    String editLabel = null;
    switch (processType) {
      case PROCESS_UPDATE:
        editLabel = MESSAGE_LIN_UPDATE;
        break;
      case PROCESS_DELETE:
        editLabel = MESSAGE_LIN_DELETE;
        break;
      default:
        ErrorLog.println("LF2LinPanel::processOnLin processTyep=" + processType);
        return;
    }
    Vector3d refPos = appMediator.getOffsetVector();
    GeoStateInfo gsi = new GeoStateInfo(refPos);
    GeoStateEdit gse = new GeoStateEdit(gsi, editLabel);
    // State is stored before the change, so the edit holds the record as it was.
    lf2LinRec.storeState(gse.getPreState());
    switch (processType) {
      case PROCESS_UPDATE:
        int linType = 0;
        switch (jComboBoxLinType.getSelectedIndex()) {
          case 0: // 仮小字界線
            linType = 1;
            break;
          case 1: // 仮大字線
          	linType = 2;
          	break;
          case 2: // 仮市区町村界線
          	linType = 3;
          	break;
          case 3: // 1公図の範囲を表す線
          	linType = 11;
          	break;
          case 4: // 地物の形状を表す線
          	linType = 12;
          	break;
          default:
            linType = 1;
        }
        // Only the type changes; the points and the drawn polyline are left as they are.
        lf2LinRec.setLinType(linType);
        break;
      case PROCESS_DELETE:
        // Deletion only sets a flag on the record; this method does not remove it from the model.
        lf2LinRec.setDeleted(true);
        break;
      default:
    }
    gse.end();
    appMediator.addUndoableEdit(gse, false);
    // Only a delete rebuilds the list, with nothing selected, and redraws. After an update the
    // list text keeps showing the earlier type until the next rebuild.
    switch (processType) {
      case PROCESS_DELETE:
        initializeLinInfo(lf2Data,lf2Scene, -1, -1);
        appMediator.updateDraw();
    }
  }

  /**
   * afterFlag true comes from the Append button and false from the Insert button. Both take the
   * point to add from the mediator's current selection, not from this panel.
   */
  private void processAddPoint(boolean afterFlag) {
    if (lf2Data == null) {
      return;
    }
    int linIndex = jListLinRec.getSelectedIndex();
    if (linIndex < 0) {
      return;
    }
    LF2LinRec lf2LinRec = lf2Data.getLinRec(linIndex);
    if (lf2LinRec == null) {
      ErrorLog.println("LF2LinPanel::processAddPoint null lf2LinRec linIndex="
          + linIndex);
      return;
    }
    SelectManager selectManager = appMediator.getSelectManager();
    Object selectObj = selectManager.getSelectedObject();
    LF2Point lf2Point = null;
    // The selection may be an LF2Point itself, or an LF2Field whose boundary point at the selected
    // index is used. Anything else, or an LF2Field with a negative index, leaves no point and
    // shows the warning.
    if (selectObj != null) {
      if (selectObj instanceof LF2Point) {
        lf2Point = (LF2Point) selectObj;
      }
      else if (selectObj instanceof LF2Field) {
        LF2Field lf2Field = (LF2Field) selectObj;
        int selIndex = selectManager.getSelectedIndex();
        if (selIndex >= 0) {
          lf2Point = lf2Field.getBoundaryPoint(selIndex);
        }
      }
    }
    if (lf2Point == null) {
      appMediator.showWarningDialog("仮行政界線への点名称の追加",
          "点名称を参照する筆界点・図根点が選択されていません");
      return;
    }
    // The position is the point list's selection, which is -1 when nothing is selected. It is
    // passed to addPoint unchanged together with afterFlag.
    int pointIndex = jListPoint.getSelectedIndex();
    String editLabel = afterFlag ? MESSAGE_POINT_APPEND : MESSAGE_POINT_INSERT;
    Vector3d refPos = appMediator.getOffsetVector();
    GeoStateInfo gsi = new GeoStateInfo(refPos);
    GeoStateEdit gse = new GeoStateEdit(gsi, editLabel);
    lf2LinRec.storeState(gse.getPreState());
    lf2LinRec.addPoint(lf2Point, pointIndex, afterFlag);
    gse.end();
    appMediator.addUndoableEdit(gse, false);
    // The last entry is selected whatever the insert position. For example, inserting into a
    // 3-point record selects index 3, the fourth entry.
    initializePointInfo(lf2LinRec, lf2LinRec.getPointCount()-1);
    appMediator.updateDraw();
  }

  private void processDeletePoint() {
    if (lf2Data == null) {
      return;
    }
    int linIndex = jListLinRec.getSelectedIndex();
    if (linIndex < 0) {
      return;
    }
    LF2LinRec lf2LinRec = lf2Data.getLinRec(linIndex);
    if (lf2LinRec == null) {
      ErrorLog.println("LF2LinPanel::processDeletePoint null lf2LinRec linIndex="
          + linIndex);
      return;
    }
    // A point must be selected in the list, and its list index is used directly as the index
    // within the record.
    int pointIndex = jListPoint.getSelectedIndex();
    if (pointIndex < 0) {
      return;
    }
    Vector3d refPos = appMediator.getOffsetVector();
    GeoStateInfo gsi = new GeoStateInfo(refPos);
    GeoStateEdit gse = new GeoStateEdit(gsi, MESSAGE_POINT_DELETE);
    lf2LinRec.storeState(gse.getPreState());
    lf2LinRec.deletePoint(pointIndex);
    gse.end();
    appMediator.addUndoableEdit(gse, false);
    // The point list is refilled with no selection, since the old index may now be past the end,
    // e.g. after deleting the third of 3 points.
    initializePointInfo(lf2LinRec, -1);
    appMediator.updateDraw();
  }

  void jButtonUpdateLin_actionPerformed(ActionEvent e) {
    processOnLin(PROCESS_UPDATE);
  }

  void jButtonAddLin_actionPerformed(ActionEvent e) {
    processAddLin();
  }

  void jButtonDeleteLin_actionPerformed(ActionEvent e) {
    processOnLin(PROCESS_DELETE);
  }

  void jButtonAppendPoint_actionPerformed(ActionEvent e) {
    processAddPoint(true);
  }

  void jButtonInsertPoint_actionPerformed(ActionEvent e) {
    processAddPoint(false);
  }

  void jButtonDeleteAtr_actionPerformed(ActionEvent e) {
    processDeletePoint();
  }

  /**
   * Passes the mouse release to CopyPaste.doTextField. The next three mouse handlers do exactly
   * the same.
   */
  void jTextFieldBigCode_mouseReleased(MouseEvent e) {
    CopyPaste.doTextField(e);
  }

  void jTextFieldSmallCode_mouseReleased(MouseEvent e) {
    CopyPaste.doTextField(e);
  }

  void jTextFieldPlaceName_mouseReleased(MouseEvent e) {
    CopyPaste.doTextField(e);
  }

  void jTextFieldLandArea_mouseReleased(MouseEvent e) {
    CopyPaste.doTextField(e);
  }

  void jTextFieldBigCode_actionPerformed(ActionEvent e) {

  }

  void jTextFieldSmallCode_actionPerformed(ActionEvent e) {

  }

  void jTextFieldPlaceName_actionPerformed(ActionEvent e) {

  }

  void jTextFieldLandArea_actionPerformed(ActionEvent e) {

  }

  /**
   * Only the final, non-adjusting event of a selection change (mouse release or arrow key) is
   * handled, and a cleared selection is ignored. selectLinRec does not rebuild the line list, so
   * programmatic selections do not loop.
   */
  private class LinListSelectionListner implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting() || jListLinRec.getSelectedIndex() < 0) {
        return;
      }
      selectLinRec(jListLinRec.getSelectedIndex());
    }
  }

  /**
   * Only events fired while the selection is still adjusting are handled, so the programmatic
   * selection in initializePointInfo does not move the reference coordinate.
   */
  private class AtrListSelectionListner implements ListSelectionListener {
    public void valueChanged(ListSelectionEvent e) {
      if (!e.getValueIsAdjusting()) {
        return;
      }
      // The index may be -1 here. selectPoint then passes it to getPoint and stops if no point
      // comes back.
      selectPoint(jListPoint.getSelectedIndex());
    }
  }

}
