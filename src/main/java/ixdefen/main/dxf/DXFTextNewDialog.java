/*
 * Collects the position, string, height and color for a new piece of DXF text in a modal dialog.
 * The constructor builds the layout, fills the color list and restores the last entries saved
 * under the dialog title. A caller sets the position with initialize, may fill in text and height
 * with setTextAndHeight, shows the dialog, and then reads isOK and the getters. OK validates every
 * field, saves the entries and closes the dialog with isOK set. Cancel closes it with isOK
 * cleared.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.swing.WidthTextField;
import ixdefen.util.AppOpt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * <p>Description:文字の新規追加ダイアログ</p>
 */
public class DXFTextNewDialog extends JDialog {
  /**
   * Becomes true only after OK passes validation and the entries are saved; initialize and Cancel
   * set it back to false, so callers read it after the modal dialog returns.
   */
  private boolean isOK;
  private WidthTextField jTextFieldCoordX=new WidthTextField();
  private WidthTextField jTextFieldCoordY=new WidthTextField();
  private WidthTextField jTextFieldCoordZ=new WidthTextField();
  private WidthTextField jTextFieldText=new WidthTextField();
  private WidthTextField jTextFieldHeight=new WidthTextField();
  private JPanel jPanelCenter=new JPanel();
  private JPanel jPanelSouth=new JPanel();
  private JButton jButtonOK=new JButton();
  private JButton jButtonCancel=new JButton();
  private JPanel jPanelCoordMain=new JPanel();
  private JLabel jLabelCoordX=new JLabel();
  private TitledBorder titledBorderCoordinate;
  private TitledBorder titledBorderColor;
  private BorderLayout borderLayout7=new BorderLayout();
  private JPanel jPanelText=new JPanel();
  private TitledBorder titledBorderText;
  private JPanel jPanelHeight=new JPanel();
  private BorderLayout borderLayout8=new BorderLayout();
  private TitledBorder titledBorderHeight;
  private JPanel jPanelColor=new JPanel();
  private JComboBox jComboBoxColor=new JComboBox();
  private BorderLayout borderLayout1=new BorderLayout();
  private JPanel jPanelCoordX=new JPanel();
  private BorderLayout borderLayout2=new BorderLayout();
  private JPanel jPanelCoordY=new JPanel();
  private BorderLayout borderLayout3=new BorderLayout();
  private JLabel jLabelCoordY=new JLabel();
  private JPanel jPanelCoordZ=new JPanel();
  private BorderLayout borderLayout4=new BorderLayout();
  private JLabel jLabelCoordZ=new JLabel();
  private GridLayout gridLayout1=new GridLayout();
  private GridBagLayout gridBagLayout1=new GridBagLayout();

  public DXFTextNewDialog(String title) {
    setTitle(title);
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // The color items must exist before updateIni(true) restores the saved selection. The keys it
    // uses are the label and border titles set in jbInit, so jbInit must run first; if jbInit
    // throws, the trace is printed and construction still continues.
    initComboBox();
    updateIni(true);
  }

  private void jbInit() throws Exception {
    gridLayout1.setColumns(1);
    gridLayout1.setRows(3);
    // The titles start empty and are set further down; those titles later serve as field names for
    // the saved entries and for the validation checks.
    titledBorderCoordinate = new TitledBorder("");
    titledBorderColor = new TitledBorder("");
    titledBorderText = new TitledBorder("");
    titledBorderHeight = new TitledBorder("");
    jLabelCoordZ.setText("Z");
    jPanelCoordZ.setLayout(borderLayout4);
    jTextFieldCoordZ.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabelCoordY.setText("Y");
    jPanelCoordY.setLayout(borderLayout3);
    jTextFieldCoordY.setHorizontalAlignment(SwingConstants.RIGHT);
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonOK_actionPerformed(e);
      }
    });
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonCancel_actionPerformed(e);
      }
    });
    // Because the dialog is modal, show() blocks the caller until OK or Cancel disposes the
    // dialog.
    this.setModal(true);
    jPanelCenter.setLayout(gridBagLayout1);
    jTextFieldCoordX.setHorizontalAlignment(SwingConstants.RIGHT);
    jPanelCoordMain.setLayout(gridLayout1);
    jPanelCoordMain.setBorder(titledBorderCoordinate);
    jLabelCoordX.setText("X");
    titledBorderCoordinate.setTitle("座標");
    titledBorderColor.setTitle("色");
    jPanelText.setBorder(titledBorderText);
    jPanelText.setLayout(borderLayout7);
    titledBorderText.setTitle("テキスト");
    jPanelHeight.setLayout(borderLayout8);
    jPanelHeight.setBorder(titledBorderHeight);
    // Default height only; a value restored by updateIni or passed to setTextAndHeight replaces
    // it.
    jTextFieldHeight.setText("10.0");
    jTextFieldHeight.setHorizontalAlignment(SwingConstants.RIGHT);
    titledBorderHeight.setTitle("文字高(m)");
    jPanelColor.setBorder(titledBorderColor);
    jPanelColor.setLayout(borderLayout1);
    jPanelCoordX.setLayout(borderLayout2);
    jPanelCoordX.add(jLabelCoordX, BorderLayout.WEST);
    jPanelCoordX.add(jTextFieldCoordX, BorderLayout.CENTER);
    jPanelCoordY.add(jLabelCoordY, BorderLayout.WEST);
    jPanelCoordY.add(jTextFieldCoordY, BorderLayout.CENTER);
    jPanelCoordZ.add(jLabelCoordZ, BorderLayout.WEST);
    jPanelCoordZ.add(jTextFieldCoordZ, BorderLayout.CENTER);
    jPanelCoordMain.add(jPanelCoordX, null);
    jPanelCoordMain.add(jPanelCoordY, null);
    jPanelCoordMain.add(jPanelCoordZ, null);
    jPanelHeight.add(jTextFieldHeight, BorderLayout.CENTER);
    jPanelColor.add(jComboBoxColor, BorderLayout.CENTER);
    jPanelText.add(jTextFieldText, BorderLayout.CENTER);
    // The four panels stack in rows 0 to 3 of one column; the large right insets narrow the upper
    // rows, and ipadx 268 widens the text row.
    jPanelCenter.add(jPanelCoordMain, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 0, 0, 160), 108, -1));
    jPanelCenter.add(jPanelHeight, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 201), 69, 0));
    jPanelCenter.add(jPanelColor, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 161), -11, 0));
    jPanelCenter.add(jPanelText, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 7), 268, 4));
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    getContentPane().add(jPanelCenter,  BorderLayout.CENTER);
    getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
  }

  /**
   * With isRead true it loads the file first, copies each stored value into its field and then
   * refreshes enabled states. With false it copies the fields into the store and writes the file.
   * Each value is keyed by its label or border title, so changing a title orphans the saved value.
   */
  private void updateIni(boolean isRead) {
    DialogInit dialogInit=new DialogInit(this.getTitle());
    if (isRead) {
      dialogInit.readFile();
    }
    dialogInit.updateIni(jTextFieldCoordX, jLabelCoordX.getText(), isRead);
    dialogInit.updateIni(jTextFieldCoordY, jLabelCoordY.getText(), isRead);
    dialogInit.updateIni(jTextFieldCoordZ, jLabelCoordZ.getText(), isRead);
    dialogInit.updateIni(jTextFieldHeight, titledBorderHeight.getTitle(), isRead);
    dialogInit.updateIni(jComboBoxColor, titledBorderColor.getTitle(), null, isRead);
    dialogInit.updateIni(jTextFieldText, titledBorderText.getTitle(), isRead);
    if (!isRead){
      dialogInit.saveFile();
    }else{
      updateEnabled();
    }
  }

  private void updateEnabled(){
  }

  /**
   * Called before each showing. It overwrites any restored coordinates, and a null point leaves
   * all three fields blank, so the user must type them before OK passes validation.
   */
  void initialize(Point3d viewCoord) {
    if (viewCoord!=null){
      //モデルの座標系にする(yとxをひっくり返す)
      jTextFieldCoordX.setText(Double.toString(viewCoord.y));
      // Example: viewCoord (1.0, 2.0, 3.0) fills X with "2.0", Y with "1.0" and Z with "3.0".
      jTextFieldCoordY.setText(Double.toString(viewCoord.x));
      jTextFieldCoordZ.setText(Double.toString(viewCoord.z));
    }else{
      jTextFieldCoordX.setText("");
      jTextFieldCoordY.setText("");
      jTextFieldCoordZ.setText("");
    }
    // Clears the result of any earlier showing so a stale OK cannot leak into this one.
    isOK=false;
  }

  boolean isOK() {
    return isOK;
  }

  /** 編集する文字の文字列と文字高を表示する */
  void setTextAndHeight(String text, double height) {
    // Replaces any saved or default values but leaves the coordinates and isOK untouched; a height
    // of 2.5 is shown as "2.5".
    jTextFieldText.setText(text);
    jTextFieldHeight.setText(Double.toString(height));
  }

  /**
   * The list order fixes the selected index that getColorNumber maps to a number.
   */
  private void initComboBox() {
    jComboBoxColor.addItem("1.赤(red)");
    jComboBoxColor.addItem("2.黄色(yellow)");
    jComboBoxColor.addItem("3.緑(green)");
    jComboBoxColor.addItem("4.水色(cyan)");
    jComboBoxColor.addItem("5.青(blue)");
    jComboBoxColor.addItem("6.紫(magenta)");
    jComboBoxColor.addItem("7.白(white)");
    jComboBoxColor.addItem("8.黒(black)");
  }

  /**
   * 選択されている色のAutoCAD上の番号を返す
   * @return int
   */
  int getColorNumber(){
    // By default the number is the selected index plus one, so the first item (index 0) gives 1
    // and the fifth gives 5. When the option key type is 6, only indexes 6 and 7 are remapped, to
    // 255 and 250; the other indexes still add one.
    switch(AppOpt.getOptKeyType()){
      case 6:
        switch(jComboBoxColor.getSelectedIndex()){
          case 6:
           return 255;
         case 7:
          return 250;
        default:
          return jComboBoxColor.getSelectedIndex()+1;
        }
      default:
        return jComboBoxColor.getSelectedIndex()+1;
    }
  }

  /**
   * Parses the field text as it stands; the text is guaranteed to be numeric only after checkValid
   * has passed on OK.
   */
  double getCoordX(){
    return StringUtil.parseDouble(jTextFieldCoordX.getText());
  }

  double getCoordY(){
    return StringUtil.parseDouble(jTextFieldCoordY.getText());
  }

  double getCoordZ(){
    return StringUtil.parseDouble(jTextFieldCoordZ.getText());
  }

  double getTextHeight(){
    return StringUtil.parseDouble(jTextFieldHeight.getText());
  }

  String getTextString(){
    return jTextFieldText.getText();
  }

  /**
   * Checks run in field order and stop at the first failure. Each check receives the dialog title
   * and the field's label or border title. The coordinates must be numbers, the height must be a
   * positive number, and the text goes through checkString.
   */
  private boolean checkValid() {
    if (!SwingUtil.checkDouble(getTitle(), this.jLabelCoordX.getText(), jTextFieldCoordX)) {
      return false;
    }
    if (!SwingUtil.checkDouble(getTitle(), this.jLabelCoordY.getText(), jTextFieldCoordY)) {
      return false;
    }
    if (!SwingUtil.checkDouble(getTitle(), this.jLabelCoordZ.getText(), jTextFieldCoordZ)) {
      return false;
    }
    if (!SwingUtil.checkPositiveDouble(getTitle(), this.titledBorderHeight.getTitle(), jTextFieldHeight)) {
      return false;
    }
    if (!SwingUtil.checkString(getTitle(), this.titledBorderText.getTitle(), jTextFieldText)) {
      return false;
    }
    return true;
  }

  /**
   * Requires the dialog to have its final size, so call it after pack.
   */
  void setLocationToCenter(JFrame parentFrame){
    Dimension dialogSize = this.getSize();
    Dimension parentSize = parentFrame.getSize();
    Dimension screenSize = this.getToolkit().getScreenSize();
    Point location = parentFrame.getLocation();

    // Example: a parent at (100, 50) sized 800x600 and a dialog of 400x300 move the location to
    // (300, 200).
    location.translate((parentSize.width - dialogSize.width) / 2, (parentSize.height - dialogSize.height) / 2);

    // The position is clamped so the dialog stays on screen. Math.max is applied last, so a dialog
    // wider or taller than the screen is pinned to 0.
    location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width));
    location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));
    this.setLocation(location.x, location.y);
  }

  /**
   * Validation comes first so invalid entries are never saved. Saving happens before isOK is set
   * and the dialog is disposed.
   */
  private void jButtonOK_actionPerformed(ActionEvent e) {
    if (!checkValid())
      return;
    updateIni(false);
    isOK = true;
    dispose();
  }

  /**
   * Nothing is saved, so the next showing restores the entries from the last OK.
   */
  private void jButtonCancel_actionPerformed(ActionEvent e) {
    isOK = false;
    dispose();
  }
}
