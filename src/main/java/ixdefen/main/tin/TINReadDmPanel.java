/*
 * Builds a Swing settings panel for TIN display with three choices: whether to show the TIN,
 * whether to paste an ortho texture and at what resolution, and how far to lower it, picked from
 * ten fixed offsets. The constructor builds the widgets in jbInit, then loads stored settings with
 * updateIni(true, null). The save and open buttons ask DialogInit for a file and send it back
 * through updateIni. Reading and writing therefore walk one shared list of components and keys.
 * Callers in the package read the result through isShowTin, isTextureSheet, isTextureHigh and
 * getOffsetMeter.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

class TINReadDmPanel extends javax.swing.JPanel {
  private static final long serialVersionUID = 1L;
  // ///////////////////////////////////// //
  // フィールド・コンストラクタ //
  // ///////////////////////////////////// //
  private String title;
  /**
   * Passed to DialogInit.updateIniForOpen on every read and write, together with the read flag.
   */
  private JFileChooser jFileChooser;
  /**
   * Only used for getLandReport when a specific settings file is read or saved.
   */
  private AppMediator appMediator;

  /**
   * コンストラクタ
   */
  TINReadDmPanel(String title, JFileChooser fc, AppMediator mediator) {
    this.title = title;
    this.jFileChooser = fc;
    this.appMediator = mediator;
    // Any exception from jbInit is only printed, and construction goes on to the settings load.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Runs after jbInit, so values it restores land on top of the defaults set there: TIN shown,
    // low resolution, offset -0.1.
    updateIni(true, null);
  }

  // ///////////////////////////////////// //
  // コンポーネント初期化
  // ///////////////////////////////////// //
  // TIN表示、テクスチャ
  private final JCheckBox jCheckBoxShowTin = new JCheckBox();
  /**
   * Its state decides whether the two resolution buttons are enabled, and it gates isTextureHigh.
   */
  private final JCheckBox jCheckBoxTexture = new JCheckBox();

  // 下メイン
  private final JPanel jPanelMain = new JPanel();
  // テクスチャのラジオボタン
  private final JRadioButton jRadioButtonTextureLow = new JRadioButton("低解像度");
  private final JRadioButton jRadioButtonTextureHigh = new JRadioButton("高解像度");
  /**
   * Keeps low and high resolution mutually exclusive.
   */
  private final ButtonGroup buttonGroupTexture = new ButtonGroup();
  // ヘルプ
  private final JButton jButtonHelp = new JButton("ヘルプ");

  // 中央
  private final JPanel jPanelCenter = new JPanel();
  // Southパネル
  private final JPanel jPanelSouth = new JPanel();
  // 3D表示パネル
  private final JPanel jPanelShowTin = new JPanel();
  // テクスチャパネル
  private final JPanel jPanelTexture = new JPanel();
  // 地表オフセットパネル
  private final JPanel jPanelOffset = new JPanel();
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
   * Holds the ten offset buttons so that at most one is selected; each label is the offset in
   * meters that getOffsetMeter returns for it.
   */
  private final ButtonGroup buttonGroupOffset = new ButtonGroup();
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();

  /**
   * 初期化メソッド
   */
  void initialize() {
  }

  /**
   * 初期化
   */
  private void jbInit() throws Exception {
    // 0 下メインパネルの設定
    this.setBorder(BorderFactory.createEtchedBorder());
    jPanelMain.setBorder(BorderFactory.createEtchedBorder());
    this.add(jPanelMain, null);
    // The panel itself keeps JPanel's default FlowLayout, and jPanelMain is the single child,
    // using its own BorderLayout.
    jPanelMain.setLayout(new BorderLayout(0, 0));
    {
      // 1. 中央Panel
      jPanelMain.add(jPanelCenter, BorderLayout.CENTER);
      // Three rows and a computed column count stack the three option panels vertically in one
      // column.
      jPanelCenter.setLayout(new GridLayout(3, 0, 0, 0));
      {
        // (1)3D TIN表示パネル
        jPanelShowTin.setBorder(new TitledBorder(null, "3D表示", TitledBorder.LEADING,
            TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelShowTin);
        jPanelShowTin.setLayout(new GridLayout(1, 0, 0, 0));
        {
          // (1-5)3D表示のチェックボックス
          jPanelShowTin.add(jCheckBoxShowTin);
          jCheckBoxShowTin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
              updateEnabled();
            }
          });
          // setSelected does not fire ActionListeners, so this default does not call
          // updateEnabled.
          jCheckBoxShowTin.setSelected(true);
          jCheckBoxShowTin.setText("TINを表示する");
        }
      }

      {
        // (2)テクスチャパネル
        jPanelTexture.setBorder(new TitledBorder(null, "オルソ張り付け", TitledBorder.LEADING,
            TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelTexture);
        // Three columns put the checkbox and both resolution buttons on one row.
        jPanelTexture.setLayout(new GridLayout(0, 3, 0, 0));
        {
          // (2-5)テクスチャのチェックボックス
          jPanelTexture.add(jCheckBoxTexture);
          jCheckBoxTexture.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
              updateEnabled();
            }
          });
          jCheckBoxTexture.setText("オルソ貼り付け");
          // (2-1)低解像度ラジオボタン
          buttonGroupTexture.add(jRadioButtonTextureLow);
          jPanelTexture.add(jRadioButtonTextureLow);
          // The texture checkbox starts unselected but these buttons start enabled; the
          // updateEnabled call at the end of the constructor's read brings them into line.
          jRadioButtonTextureLow.setSelected(true);
          // (2-2)高解像度ラジオボタン
          jPanelTexture.add(jRadioButtonTextureHigh);
          buttonGroupTexture.add(jRadioButtonTextureHigh);
        }
      }

      {
        // (3)地表オフセットパネル
        jPanelOffset.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
            "オフセット（TINの表示位置を下げる、単位はメートル、デフォルトは-0.1）", TitledBorder.LEADING,
            TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOffset);

        // Ten columns keep all ten offset choices on a single row.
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
        // The default selection is -0.1, matching the default named in the border title.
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
      jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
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
        jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // The panel's class name is the key passed to the help dialog.
            DialogHelp.processHelp("TINReadDmPanel");
          }
        });
      }
    }
  }

  /**
   * updateIni initファイル読み書き
   * 
   * @param read 読み込みか true:読み込み false:書き込み
   */
  void updateIni(boolean read, File iniFile) {
    // A fresh DialogInit is made on each call, so the panel keeps no settings state of its own
    // between calls.
    DialogInit initDialog = new DialogInit(this.title);
    // The unbraced else binds to the inner if. When reading, a null file loads the default store
    // and a real file loads that path with the land report; when writing, nothing is loaded first.
    if (read)
      if (iniFile == null)
        initDialog.readFile();
      else
        initDialog.readFile(iniFile.getAbsolutePath(), this.appMediator.getLandReport());
    // updateIniForOpen(フォルダ名)
    initDialog.updateIniForOpen(this.jFileChooser, read);
    // updateIni(コンポーネント,キー,true or false)
    initDialog.updateIni(this.jCheckBoxShowTin, read);
    initDialog.updateIni(this.jCheckBoxTexture, read);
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

    // Saving happens only after every component has been copied in above. A null file goes to the
    // default store, which is what the constructor reads back.
    if (!read) {
      if (iniFile == null)
        initDialog.saveFile();
      else
        initDialog.saveFile(iniFile.getAbsolutePath(), this.appMediator.getLandReport());
    } else {
      // After a load, the resolution buttons' enabled state is synced to the restored texture
      // checkbox.
      this.updateEnabled();
    }
  }

  /**
   * Both resolution buttons follow the texture checkbox; disabling them keeps their group
   * selection, so a restored high choice survives being toggled off and on.
   */
  private void updateEnabled() {
    this.jRadioButtonTextureLow.setEnabled(this.jCheckBoxTexture.isSelected());
    this.jRadioButtonTextureHigh.setEnabled(this.jCheckBoxTexture.isSelected());
  }

  /**
   * Every combination of selections is accepted.
   */
  boolean checkValid() {
    return true;
  }

  boolean isShowTin() {
    return this.jCheckBoxShowTin.isSelected();
  }

  boolean isTextureSheet() {
    return this.jCheckBoxTexture.isSelected();
  }

  /**
   * True only when texture pasting is on and high is chosen; with the checkbox off and high still
   * selected, this returns false.
   */
  boolean isTextureHigh() {
    if (this.jCheckBoxTexture.isSelected() && this.jRadioButtonTextureHigh.isSelected())
      return true;
    else
      return false;
  }

  /**
   * getOffsetMeter
   * 
   * @return double
   */
  public double getOffsetMeter() {
    // The buttons are tested in label order and the first selected one decides; for example, a
    // selected "-0.5" returns -0.50. The button group allows at most one match.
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
    // Reached only when no offset button is selected; that case is logged and treated as no
    // offset.
    ErrorLog.println("TINReadObjPanel::getOffsetMeter unknown");
    return 0.0;
  }

  // ///////////////////////////////////////////////////////// //
  // 設定ファイルの出力、読み込みの処理。 //
  // ///////////////////////////////////////////////////////// //

  /**
   * 設定ファイルを出力する処理。
   */
  private void processInitSave() {
    // A null file means nothing is written; otherwise the current selections are saved to that
    // file.
    File file = DialogInit.getFileSave(this.title, this);
    if (file != null) {
      updateIni(false, file);
    }
  }

  /**
   * 設定ファイルを読み込む処理。
   */
  private void processInitOpen() {
    // A null file leaves the panel unchanged; otherwise selections are restored from the chosen
    // file and the enabled state is refreshed.
    File file = DialogInit.getFileOpen(this.title, this);
    if (file != null) {
      updateIni(true, file);
    }
  }
}
