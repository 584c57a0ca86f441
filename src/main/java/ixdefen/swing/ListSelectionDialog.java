/*
 * Shows a modal dialog with a scrolling list of objects, from which the user picks one item or
 * several. The constructor builds every button, then removes either the Close button or the OK and
 * Cancel pair. A caller then calls initialize to fill the list, and optionally to preselect items,
 * and shows the dialog. After it closes, the caller reads isOK and the selected values or indices.
 * Calling initialize again with equal contents keeps the existing list model. Buttons removed by
 * the constructor or by a single-select initialize are never added back by code here.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import ixdefen.util.Chk;

/**
 * あるjListの項目の中から任意の項目を選択するダイアログ
 */
//-------------------------------
public class ListSelectionDialog extends JDialog{
//-------------------------------
  private boolean  isOK;
  /**
   * The number of items set by the last list fill. Select All uses it as the upper bound of the
   * selection interval (itemCount-1).
   */
  private int      itemCount;

  private JPanel        jPanelCenter = new JPanel();
  private JPanel        jPanelSouth = new JPanel();
  private BorderLayout  borderLayout1 = new BorderLayout();
  private JButton       jButtonClose = new JButton();
  private JScrollPane   jScrollPane1 = new JScrollPane();
  private BorderLayout  borderLayout2 = new BorderLayout();
  private JButton       jButtonClearAll = new JButton();
  private JButton       jButtonSelectAll = new JButton();
  private JList<Object>  jList1 = new JList<Object>();
  private JButton       jButtonOK = new JButton();
  private JButton       jButtonCancel = new JButton();

  /**
   * withOkCancelがtrueならOK・キャンセルボタン、falseなら閉じるボタンを表示する。
   */
  //------------------------------------------------------------
  public ListSelectionDialog(final String title, boolean withOkCancel){
  //------------------------------------------------------------
    setTitle(title);

    // If building the GUI fails, the stack trace is printed and the constructor goes on, so the
    // button removals below still run.
    try {
      jbInit();
    }
    catch (Exception e){
      e.printStackTrace();
    }

    // jbInit adds all five buttons, so only the unwanted ones are removed here, which leaves
    // either OK/Cancel or Close.
    if(withOkCancel){
      jPanelSouth.remove(jButtonClose);
    }else{
      jPanelSouth.remove(jButtonOK);
      jPanelSouth.remove(jButtonCancel);
    }
  }
  /**
   * パネルのGUIを構築する。
   * @exception Exception
   */
  //---------------------------
  private void jbInit() throws Exception{
  //---------------------------
    getContentPane().setLayout(borderLayout1);
    jButtonClose.setText("閉じる");
    jButtonClose.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonClose_actionPerformed(e);
      }
    });
    jPanelCenter.setLayout(borderLayout2);
    // Because the dialog is modal, setVisible(true) blocks the caller until one of the button
    // handlers disposes the dialog.
    setModal(true);
    jButtonClearAll.setText("すべて解除");
    jButtonClearAll.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonClearAll_actionPerformed(e);
      }
    });
    jButtonSelectAll.setText("すべて選択");
    jButtonSelectAll.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonSelectAll_actionPerformed(e);
      }
    });
    // Starts at 25 visible rows. The first initialize lowers this when there are fewer items, and
    // it is not raised again later.
    jList1.setVisibleRowCount(25);
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonOK_actionPerformed(e);
      }
    });
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonCancel_actionPerformed(e);
      }
    });
    // The list is placed in the scroll pane's viewport, so more than the visible row count can be
    // scrolled.
    jScrollPane1.getViewport().add(jList1, null);
    jPanelCenter.add(jScrollPane1, BorderLayout.CENTER);
    // The buttons appear in the south panel in this order: OK, Cancel, Close, Select All, Clear
    // All.
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonClose, null);
    jPanelSouth.add(jButtonSelectAll, null);
    jPanelSouth.add(jButtonClearAll, null);
    getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
  }
  /**
   * ダイアログを初期化する。
   * @param initialValues
   * @param isMultiSelect
   */
  //-----------------------------------------------------------------------
  public void initialize(Object[] initialValues, boolean isMultiSelect){
  //-----------------------------------------------------------------------
    isOK = false;
    // Single-select removes the Select All and Clear All buttons. A later multi-select call does
    // not restore them or change the selection mode back.
    if(!isMultiSelect){
      jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jPanelSouth.remove(jButtonSelectAll);
      jPanelSouth.remove(jButtonClearAll);
    }
    ListModel lm   = jList1.getModel();
    boolean   same = true;
    boolean   sameCount = true;
    // First fill when the list is empty. For example, 10 items against a row count of 25 make the
    // list show 10 rows. An empty array leaves the list empty, so the next call takes this branch
    // again.
    if(lm == null || lm.getSize() == 0){ // 初めて
      int rowCount = jList1.getVisibleRowCount();
      // The row count is only lowered, never raised, so 40 items keep 25 visible rows and the rest
      // scroll.
      if(initialValues.length < rowCount){
        jList1.setVisibleRowCount(initialValues.length); // 項目数に調整
      }
      jList1.setListData(initialValues);

      itemCount = initialValues.length;
      return;
    }else{ // 内容の差分を調べる
      //同じ数か
      int size = lm.getSize();
      // A different item count means new data. sameCount records that the difference lies in the
      // count and not in the contents.
      if(size != initialValues.length){
        same = false;
        sameCount = false;
      }else{  //中身が同じか
        for(int i=0;i<size;i++){
          // Items are compared by equals in the same order, so a reordered array counts as
          // different. A null entry in initialValues throws NullPointerException here.
          if(!initialValues[i].equals(lm.getElementAt(i))){
            same = false;
            break;
    }}}}

    // When the contents are equal, the existing model is kept, and no code here clears a selection
    // left from an earlier showing.
    if(!same){
      //設定しなおし
      jList1.setListData(initialValues);
      itemCount = initialValues.length;
      // Logs whether the refill was caused by changed contents or by a changed count.
      Chk.wrt(sameCount ? "ListSelectionDialog::initialize diff content"
                        : "ListSelectionDialog::initialize diff count");
    }
  }
  /**
   * ダイアログを初期化し、選択状態を設定する。
   * @param initialValues
   * @param selected
   * @param isMultiSelect
   */
  //------------------------------------------------------------------------------------
  public void initialize(Object[] initialValues, boolean[] selected, boolean isMultiSelect){
  //------------------------------------------------------------------------------------
    this.initialize(initialValues,isMultiSelect);

    // Counts the true flags so the index array can be sized exactly. For example,
    // {true,false,true} gives count 2 and indices {0,2}.
    int count=0;  // 選択された個数
    for(int i=0;i<selected.length;i++){
      if(selected[i]) count++;
    }
    // When no flag is true, setSelectedIndices is not called, so any selection already on the list
    // stays as it was.
    if(count > 0){
      int[] selectedIndices = new int[count];
      int ii=0;
      for(int i=0;i<selected.length;i++){
        if(selected[i]){
          selectedIndices[ii++]=i;
        }
      }
      jList1.setSelectedIndices(selectedIndices);
    }


  }
  /**
   * 選択されたリスト要素の配列を返す
   * @return オブジェクト配列
   */
  //----------------------------------------------
  public Object[] getSelectedValues(){   
  //----------------------------------------------
    return jList1.getSelectedValues();
  }
  /**
   * 現在選択されている要素すべてのインデックスからなる昇順に並べられた配列
   * を返す。選択要素がない場合は長さ0の配列を返す。
   * @return int配列
   */
  //------------------------------------------------------------
  public int[] getSelectedIndices(){   
  //------------------------------------------------------------
    return jList1.getSelectedIndices();
  }
  /**
   * 選択されたインデックスの数を返す
   * @return int
   */
  //------------------------------------------------------------
  public int getSelectedCount(){   
  //------------------------------------------------------------
    int[] indices = jList1.getSelectedIndices();
    // Guards against a null result and reports it as zero selected.
    if(indices == null) return 0;
    return indices.length;
  }
  //--------------------------
  public boolean isOK(){
  //--------------------------
    return isOK;
  }
//--------------------------------------------------------------------------
  public void setLocationToCenter(JFrame parent){
//--------------------------------------------------------------------------
    final Dimension configuredSize   = getSize();
    // Centers the dialog over the parent, then keeps it on screen. The dialog's current size is
    // used, so call this after pack or setSize.
    final Dimension parentSize       = parent     .getSize();
    final Dimension screenSize       = getToolkit().getScreenSize();

    final Point parentLocation            = parent.getLocation();
                // For example, a parent at (100,50) sized 800x600 and a dialog sized 400x300 give
                // (100+200, 50+150) = (300,200).
                parentLocation.translate( (parentSize.width - configuredSize.width) / 2,
                                          (parentSize.height - configuredSize.height) / 2);
                // The position is clamped to the range 0..screen width minus dialog width. A
                // dialog wider than the screen gets x = 0 because max wins over the negative
                // bound. The same rule applies to y below.
                parentLocation.x = Math.max(0, Math.min(parentLocation.x,
                                   screenSize.width  - getSize().width));
                parentLocation.y = Math.max(0, Math.min(parentLocation.y,
                                   screenSize.height - getSize().height));

    // Point stores ints, so these casts only narrow the double getters back to the same values.
    final int x    = (int)parentLocation.getX();
    final int y    = (int)parentLocation.getY();

    setLocation(x, y);
  }

  //---------------------------------------------------------------------------------
  private void jButtonClearAll_actionPerformed(ActionEvent e){
  //---------------------------------------------------------------------------------
    jList1.clearSelection();
  }
  //---------------------------------------------------------------------------------
  private void jButtonSelectAll_actionPerformed(ActionEvent e){
  //---------------------------------------------------------------------------------
    jList1.setSelectionInterval(0, itemCount-1);
  }
  //---------------------------------------------------------------------------------
  private void jButtonClose_actionPerformed(ActionEvent e) {
  //---------------------------------------------------------------------------------
    isOK = true;
    // Close counts as acceptance, just like OK, so isOK is true after it.
    dispose();
  }
  //---------------------------------------------------------------------------------
  private void jButtonOK_actionPerformed(ActionEvent e) {
  //---------------------------------------------------------------------------------
    isOK = true;
    // Disposing the dialog ends the modal wait in the caller's setVisible(true), and the caller
    // then reads isOK.
    dispose();
  }
  //---------------------------------------------------------------------------------
  private void jButtonCancel_actionPerformed(ActionEvent e) {
  //---------------------------------------------------------------------------------
    isOK = false;
    // Closing the window frame runs none of these handlers, so isOK keeps the false that
    // initialize set.
    dispose();
  }
//-------------------------------
}//// End of ListSelectionDialog:
//-------------------------------
