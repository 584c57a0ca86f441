/*
 * Builds a public Swing panel with a single setting: the downward display offset for a TIN, chosen
 * from ten fixed values in meters. The constructor builds the widgets in jbInit, then restores
 * stored settings with updateIni(true, null). Later loads and saves through the open and save
 * buttons pass a user-chosen file to the same method. One list of ten radio buttons and their keys
 * therefore serves both directions. getOffsetMeter turns the selected button back into a number
 * for callers.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

public class TINReadObjPanel extends javax.swing.JPanel {
  private static final long serialVersionUID = 1L;
  // ///////////////////////////////////// //
  // フィールド・コンストラクタ //
  // ///////////////////////////////////// //
  private String title;
  /**
   * Handed to DialogInit.updateIniForOpen with the read flag on every settings transfer.
   */
  private JFileChooser jFileChooser;
  /**
   * Supplies getLandReport only when an explicit settings file is read or saved.
   */
  private AppMediator appMediator;

  /**
   * コンストラクタ
   */
  public TINReadObjPanel(String title, JFileChooser fc, AppMediator mediator) {
    this.title = title;
    this.jFileChooser = fc;
    this.appMediator = mediator;
    // An exception from jbInit is printed and construction continues, so the settings load still
    // runs.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs after jbInit, so restored values replace the -0.1 default selected there.
    updateIni(true, null);
  }

  // ///////////////////////////////////// //
  // コンポーネント初期化
  // ///////////////////////////////////// //
  // 下メイン
  private final JPanel jPanelMain = new JPanel();
  // オフセットのラジオボタン
  private final JRadioButton jRadioButtonOffsetMinus000000 = new JRadioButton("0.0");
  private final JRadioButton jRadioButtonOffsetMinus000010 = new JRadioButton("-0.01");
  private final JRadioButton jRadioButtonOffsetMinus000020 = new JRadioButton("-0.02");
  private final JRadioButton jRadioButtonOffsetMinus000050 = new JRadioButton("-0.05");
  private final JRadioButton jRadioButtonOffsetMinus000100 = new JRadioButton("-0.1");
  private final JRadioButton jRadioButtonOffsetMinus000200 = new JRadioButton("-0.2");
  private final JRadioButton jRadioButtonOffsetMinus000500 = new JRadioButton("-0.5");
  private final JRadioButton jRadioButtonOffsetMinus001000 = new JRadioButton("-1.0");
  private final JRadioButton jRadioButtonOffsetMinus002000 = new JRadioButton("-2.0");
  private final JRadioButton jRadioButtonOffsetMinus005000 = new JRadioButton("-5.0");
  /**
   * Groups the ten offset buttons so at most one is selected; each label is the meter value
   * getOffsetMeter returns.
   */
  private final ButtonGroup buttonGroupOffset = new ButtonGroup();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();

  /**
   * 初期化
   */
  private void jbInit() throws Exception {
    // 0 下メインパネルの設定
    this.setBorder(BorderFactory.createEtchedBorder());
    // FlowLayout centers jPanelMain at its preferred size instead of stretching it over the whole
    // panel.
    this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    jPanelMain.setBorder(BorderFactory.createEtchedBorder());
    this.add(jPanelMain);
    jPanelMain.setLayout(new BorderLayout(0, 0));
    {
      // 1. 中央Panel
      JPanel jPanelCenter = new JPanel();
      // Added without a constraint, so BorderLayout places it in the center.
      jPanelMain.add(jPanelCenter);
      // A one-by-one grid makes the offset panel fill the center area.
      jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
      {
        // (1)地表オフセットパネル
        JPanel jPanelOffset = new JPanel();
        jPanelOffset.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
            "オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）", TitledBorder.LEADING,
            TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOffset);

        // Ten columns place every offset choice on a single row.
        jPanelOffset.setLayout(new GridLayout(0, 10, 0, 0));
        buttonGroupOffset.add(jRadioButtonOffsetMinus000000);
        jPanelOffset.add(jRadioButtonOffsetMinus000000);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000010);
        jPanelOffset.add(jRadioButtonOffsetMinus000010);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000020);
        jPanelOffset.add(jRadioButtonOffsetMinus000020);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000050);
        jPanelOffset.add(jRadioButtonOffsetMinus000050);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000100);
        // The default -0.1 matches the default named in the border title.
        jRadioButtonOffsetMinus000100.setSelected(true);
        jPanelOffset.add(jRadioButtonOffsetMinus000100);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000200);
        jPanelOffset.add(jRadioButtonOffsetMinus000200);
        buttonGroupOffset.add(jRadioButtonOffsetMinus000500);
        jPanelOffset.add(jRadioButtonOffsetMinus000500);
        buttonGroupOffset.add(jRadioButtonOffsetMinus001000);
        jPanelOffset.add(jRadioButtonOffsetMinus001000);
        buttonGroupOffset.add(jRadioButtonOffsetMinus002000);
        jPanelOffset.add(jRadioButtonOffsetMinus002000);
        buttonGroupOffset.add(jRadioButtonOffsetMinus005000);
        jPanelOffset.add(jRadioButtonOffsetMinus005000);
      }
    }

    { // 3. Southパネル
      JPanel jPanelSouth = new JPanel();
      jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);

      // Created first but added last, so in the south panel's FlowLayout it appears after the save
      // and open buttons.
      JButton jButtonHelp = new JButton("ヘルプ");
      jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The class name string is the help key.
          DialogHelp.processHelp("TINReadObjPanel");
        }
      });
      { // (1) 設定保存ボタン
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            processInitSave();
          }
        });
        jButtonInitSave.setText("設定を保存");
        jPanelSouth.add(jButtonInitSave);
      }
      { // (2) 設定読み込みボタン
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            processInitOpen();
          }
        });
        jButtonInitOpen.setText("設定を開く");
        jPanelSouth.add(jButtonInitOpen);
      }
      { // (3) ヘルプボタン
        jPanelSouth.add(jButtonHelp, null);
      }
    }
  }

  /**
   * updateIni initファイル読み書き
   * 
   * @param read 読み込みか true:読み込み false:書き込み
   */
  public void updateIni(boolean read, File iniFile) {
    // A new DialogInit is built per call, so no settings state lives in the panel between calls.
    DialogInit initDialog = new DialogInit(this.title);
    // The unbraced else pairs with the inner if. For a read, null loads the default store and a
    // file loads that path with the land report; a write loads nothing first.
    if (read)
      if (iniFile == null)
        initDialog.readFile();
      else
        initDialog.readFile(iniFile.getAbsolutePath(), this.appMediator.getLandReport());
    // updateIniForOpen(フォルダ名)
    initDialog.updateIniForOpen(this.jFileChooser, read);
    // updateIni(コンポーネント,キー,true or false)
    initDialog.updateIni(this.jRadioButtonOffsetMinus000000, "jRadioButtonOffsetMinus000000", read);
    initDialog.updateIni(this.jRadioButtonOffsetMinus000010, "jRadioButtonOffsetMinus000010", read);
    initDialog.updateIni(this.jRadioButtonOffsetMinus000020, "jRadioButtonOffsetMinus000020", read);
    initDialog.updateIni(this.jRadioButtonOffsetMinus000050, "jRadioButtonOffsetMinus000050", read);
    initDialog.updateIni(this.jRadioButtonOffsetMinus000100, "jRadioButtonOffsetMinus000100", read);
    initDialog.updateIni(this.jRadioButtonOffsetMinus000200, "jRadioButtonOffsetMinus000200", read);
    initDialog.updateIni(this.jRadioButtonOffsetMinus000500, "jRadioButtonOffsetMinus000500", read);
    initDialog.updateIni(this.jRadioButtonOffsetMinus001000, "jRadioButtonOffsetMinus001000", read);
    initDialog.updateIni(this.jRadioButtonOffsetMinus002000, "jRadioButtonOffsetMinus002000", read);
    initDialog.updateIni(this.jRadioButtonOffsetMinus005000, "jRadioButtonOffsetMinus005000", read);

    // Saving follows the copy of all ten buttons; a null file writes the default store, which the
    // constructor reads.
    if (!read) {
      if (iniFile == null)
        initDialog.saveFile();
      else
        initDialog.saveFile(iniFile.getAbsolutePath(), this.appMediator.getLandReport());
    } else {
      // updateEnabled has an empty body here, so a read only restores the selections.
      this.updateEnabled();
    }
  }

  private void updateEnabled() {
  }

  public void initialize() {
  }

  /**
   * Always true; any offset choice is accepted.
   */
  public boolean checkValid() {
    return true;
  }

  /**
   * getOffsetMeter
   * 
   * @return double
   */
  public double getOffsetMeter() {
    // Buttons are checked in label order and the first selected one wins; for example, "-2.0"
    // returns -2.0.
    if (jRadioButtonOffsetMinus000000.isSelected())
      return 0.0;
    if (jRadioButtonOffsetMinus000010.isSelected())
      return -0.01;
    if (jRadioButtonOffsetMinus000020.isSelected())
      return -0.02;
    if (jRadioButtonOffsetMinus000050.isSelected())
      return -0.05;
    if (jRadioButtonOffsetMinus000100.isSelected())
      return -0.10;
    if (jRadioButtonOffsetMinus000200.isSelected())
      return -0.20;
    if (jRadioButtonOffsetMinus000500.isSelected())
      return -0.50;
    if (jRadioButtonOffsetMinus001000.isSelected())
      return -1.0;
    if (jRadioButtonOffsetMinus002000.isSelected())
      return -2.0;
    if (jRadioButtonOffsetMinus005000.isSelected())
      return -5.0;
    // Only reached when no offset button is selected; this is logged and 0.0 is returned.
    ErrorLog.println("TINReadObjPanel::getOffsetMeter unknown");
    return 0.0;
  }

  // ///////////////////////////////////////////////////////// //
  // 設定ファイルの出力、読み込みの処理。 //
  // ///////////////////////////////////////////////////////// //
  private void processInitSave() {
    // A null file means nothing is written; otherwise the current offset is saved there.
    File file = DialogInit.getFileSave(this.title, this);
    if (file != null) {
      updateIni(false, file);
    }
  }

  private void processInitOpen() {
    // A null file leaves the selection unchanged; otherwise the offset is restored from the chosen
    // file.
    File file = DialogInit.getFileOpen(this.title, this);
    if (file != null) {
      updateIni(true, file);
    }
  }
}
