/*
 * Modal dialog that asks for an elevation value and whether to set it on connected elements as
 * well, storing both inputs in a DialogInit store keyed by the dialog title. The caller builds it
 * with a menu name, shows it, and reads isOK, getElevation and isSetNext after it closes. Pressing
 * OK saves the fields and sets isOK before disposing; Cancel or closing the window leaves isOK
 * false.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

/**
 * 選択要素と接続要素の標高値設定ダイアログ<br>
 */
public class SetElevationNextDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  /**
   * Set to true only by OK; initialize() resets it so the dialog can be shown again.
   */
  private boolean isOK = false;
  private AppMediator appMediator;
  private JTextField jTextFieldElevation;
  private JCheckBox jCheckBoxSetNext;

  /**
   * Builds the widgets only; the title, modality, mediator and stored values are set by the
   * two-argument constructor.
   */
  public SetElevationNextDialog(){
    super();

    JPanel jPanelCenter = new JPanel();
    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    jPanelCenter.setLayout(new GridLayout(2, 0, 0, 0));

    JPanel panelElevation = new JPanel();
    panelElevation.setBorder(new TitledBorder(null, "\u6A19\u9AD8\u5024\uFF08\u30E1\u30FC\u30C8\u30EB\uFF09", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(panelElevation);
    panelElevation.setLayout(new GridLayout(1, 0, 0, 0));

    jTextFieldElevation = new JTextField();
    // This default is replaced by the stored value when updateIni loads.
    jTextFieldElevation.setText("0.0");
    jTextFieldElevation.setHorizontalAlignment(SwingConstants.RIGHT);
    panelElevation.add(jTextFieldElevation);
    jTextFieldElevation.setColumns(10);

    JPanel panelProcess = new JPanel();
    panelProcess.setBorder(new TitledBorder(null, "\u51E6\u7406", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(panelProcess);
    panelProcess.setLayout(new GridLayout(0, 1, 0, 0));

    jCheckBoxSetNext = new JCheckBox("\u63A5\u7D9A\u3059\u308B\u8981\u7D20\uFF08\u7B49\u9AD8\u7DDA\uFF09\u306E\u6A19\u9AD8\u5024\u3082\u30BB\u30C3\u30C8\u3059\u308B");
    panelProcess.add(jCheckBoxSetNext);

    JPanel jPanelSouth = new JPanel();
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

    JButton jButtonOK = new JButton("OK");
    jButtonOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        processButtonOk();
      }
    });
    jPanelSouth.add(jButtonOK);

    JButton jButtonCancel = new JButton("\u30AD\u30E3\u30F3\u30BB\u30EB");
    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        processButtonCancel();
      }
    });
    jPanelSouth.add(jButtonCancel);

    JButton jButtonHelp = new JButton("\u30D8\u30EB\u30D7");
    jButtonHelp.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        DialogHelp.processHelp("SetElevationNextDialog");
      }
    });
    jPanelSouth.add(jButtonHelp);

    JPanel jPanelNorth = new JPanel();
    this.getContentPane().add(jPanelNorth, BorderLayout.NORTH);
    jPanelNorth.setLayout(new GridLayout(0, 1, 0, 0));

    JLabel lblNewLabel = new JLabel("\u9078\u629E\u3055\u308C\u3066\u3044\u308B\u8981\u7D20\u3068\u3001\u63A5\u7D9A\u3059\u308B\u8981\u7D20\u306EZ\u5024\u3092\u30BB\u30C3\u30C8\u3057\u307E\u3059");
    jPanelNorth.add(lblNewLabel);
  }
  public SetElevationNextDialog(String menuName, AppMediator appMediator_){
    this();
    this.setTitle(menuName);
    appMediator = appMediator_;

    setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
    setModal(true);

    //iniファイルからロード
    updateIni(true, null);

    Chk.wrt("DMInspectPhaseConsistencyDialog::DMInspectPhaseConsistencyDialog menuName="+menuName);
  }
  void initialize(){
    isOK = false;
  }
  private void updateIni(boolean isLoad, File file){
    // One routine both loads and saves, with isLoad choosing the direction of each field update. A
    // null file uses the default store; otherwise the given path is used, and problems are
    // reported to the land report.
    DialogInit dialogInit = new DialogInit(this.getTitle());
    if (isLoad){
      if (file == null){
        dialogInit.readFile();
      } else {
        dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    }

    //標高値
    dialogInit.updateIni(jTextFieldElevation, "jTextFieldElevation", isLoad);
    dialogInit.updateIni(jCheckBoxSetNext, "jCheckBoxSetNext", isLoad);

    if (!isLoad){
      if (file == null){
        dialogInit.saveFile();
      } else {
        dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      // Enabled states are refreshed only after loading, because loaded values can change them.
      updateEnabled();
    }
  }
  private void updateEnabled(){
  }
  private boolean checkValid(){
    return true;
  }
  boolean isOK(){
    return isOK;
  }
  double getElevation(){
    // The field is parsed on each call, so the result reflects its current text, including after
    // Cancel.
    return StringUtil.parseDouble(jTextFieldElevation.getText());
  }
  boolean isSetNext(){
    return jCheckBoxSetNext.isSelected();
  }
  /** JButtonOK */
  private void processButtonOk(){
    if (!checkValid()) return;
    // Saves the current inputs before closing, so the next dialog with this title opens with them.
    updateIni(false, null);
    isOK = true;
    dispose();
  }
  /** JButtonCancel */
  private void processButtonCancel(){
    isOK = false;
    dispose();
  }
  /**
   * 引数のjFrameのセンターにダイアログセンターをあわせる
   * @param jFrame
   */
  void setLocationToCenter(JFrame jFrame){
    // Centers the dialog over jFrame. For example, an owner at (100,100) sized 800x600 and a
    // dialog sized 400x200 give (300,300).
    Dimension dSelf   = this.getSize();
    Dimension dOwner  = jFrame.getSize();
    Dimension dScreen = this.getToolkit().getScreenSize();
    Point p = jFrame.getLocation();
    p.translate((dOwner.width-dSelf.width)/2, (dOwner.height-dSelf.height)/2);
    // Clamps so the dialog's top-left corner stays on screen and its right and bottom edges do not
    // pass the screen size where possible.
    p.x = Math.max(0, Math.min(p.x, (dScreen.width-this.getSize().width)));
    p.y = Math.max(0, Math.min(p.y, (dScreen.height-this.getSize().height)));
    this.setLocation(p.x, p.y);
  }
}
