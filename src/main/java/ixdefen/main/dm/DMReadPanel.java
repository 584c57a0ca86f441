/*
 * Builds the import-settings panel for DM data. It offers radio groups for the base-point
 * attribute unit and the 3D display mode, check boxes for extra display options, and an optional
 * color-table CSV path. The constructor lays out the components with jbInit, loads stored values
 * through updateIni, and then removes the 3D or unit panel depending on AppOpt.getOptKeyType().
 * updateIni handles both loading and saving through one DialogInit, using the same list of key
 * strings for each. Callers read the current choices through the accessor methods.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import jp.co.welratro.file.gcw.GCWDataUtil;
import jp.co.welratro.file.gcw.GCWFilePanel;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;

/**
 *<p>Title: DMのインポートパネル</p>
 */
public class DMReadPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  private String classNameAction;
  private JFileChooser jFileChooser;
  private String title;
  private AppMediator appMediator;
  /**
   * Created on the first CSV selection and then reused, so later dialogs open where the previous
   * one left off.
   */
  private JFileChooser jFileChooserDmColorCsv = null;

  private final JPanel jPanelUnit = new JPanel();
  private final JRadioButton jRadioButtonBaseSheet = new JRadioButton();
  private final JRadioButton jRadioButtonBaseCM = new JRadioButton();
  private final ButtonGroup buttonGroupBase = new ButtonGroup();
  private final GridLayout gridLayout1 = new GridLayout();
  private final JPanel jPanelMain = new JPanel();
  private final JPanel jPanelShow3D = new JPanel();
  private final JRadioButton jRadioButtonShowPart = new JRadioButton();
  private final JRadioButton jRadioButtonShowNone = new JRadioButton();
  private final JRadioButton jRadioButtonShowAll = new JRadioButton();
  private final GridLayout gridLayout2 = new GridLayout();
  private final ButtonGroup buttonGroupShow3D = new ButtonGroup();
  private final JPanel jPanelSouth = new JPanel();
  private final JButton jButtonHelp = new JButton("ヘルプ");
  private final JPanel jPanelCenter = new JPanel();
  private final JCheckBox jCheckBoxListupAnnotation = new JCheckBox("注記(E7)をリストアップ");
  private final JCheckBox jCheckBoxShowSheet = new JCheckBox("図郭の四角形を表示");
  private final JCheckBox jCheckBoxShowBox = new JCheckBox("三次元の要素の範囲線を表示");
  private final JCheckBox jCheckBoxShowTinE1 = new JCheckBox("面(E1)をTIN表示（テスト）");
  private final JButton jButtonInitSave = new JButton();
  private final JButton jButtonInitOpen = new JButton();
  private final JPanel jPanelElementColor = new JPanel();
  private final JCheckBox jCheckBoxElementColor = new JCheckBox("指定");
  private final JTextField jTextFieldElementColor = new JTextField();
  private final JButton jButtonElementColor = new JButton("選択...");

  /**
   * Declared apart from the other display buttons but joined to buttonGroupShow3D in jbInit;
   * getShow3dOption maps it to 2.
   */
  private final JRadioButton jRadioButtonShowWithoutGrid = new JRadioButton();

  /**
   *<p>コンストラクタ</p>
   *@param title 定義名
   *@param classNameAction 定義名
   *@param jFileChooser フォルダ選択ダイアログ
   */
  public DMReadPanel(String title, String classNameAction, File dfileIni,
      JFileChooser jFileChooser, AppMediator appMediator) {
    jTextFieldElementColor.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextFieldElementColor.setColumns(10);

    this.title = title;
    this.classNameAction = classNameAction;
    this.jFileChooser = jFileChooser;
    this.appMediator = appMediator;
    try {
      // An exception from jbInit is only printed, so construction still goes on to load settings
      // into whatever was built.
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Loading runs after jbInit, so the defaults set there (all elements shown, unit from the
    // sheet record) stay in place unless stored values replace them. A null dfileIni reads the
    // default settings file; otherwise the given path is read.
    updateIni(true, dfileIni);

    // オプション種別により不要なパネルを外す
    switch (AppOpt.getOptKeyType()) {
    case 4:
    case 10: {
      jPanelCenter.remove(jPanelShow3D);
      break;
    }
    case 7:
    case 17:
    case 18:
    case 21:
    case 23:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30: {
      jPanelCenter.remove(jPanelUnit);
      break;
    }
    }
  }

  private void jbInit() throws Exception {
    this.setBorder(BorderFactory.createEtchedBorder());
    // FlowLayout keeps jPanelMain at its preferred size, centered within this panel.
    this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    jButtonHelp.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            DialogHelp.processHelp("DMReadPanel");
          }
        });

    jButtonInitSave.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            processInitSave();
          }
        });
    jButtonInitSave.setText("設定を保存");
    jPanelSouth.add(jButtonInitSave);

    jButtonInitOpen.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            processInitOpen();
          }
        });
    jButtonInitOpen.setText("設定を開く");
    jPanelSouth.add(jButtonInitOpen);

    jPanelSouth.add(jButtonHelp);
    jPanelCenter.setLayout(new BorderLayout(0, 0));
    jPanelCenter.add(jPanelShow3D, BorderLayout.NORTH);
    jPanelShow3D.setBorder(
        new TitledBorder(
            UIManager.getBorder("TitledBorder.border"), "3D表示", TitledBorder.LEADING, TitledBorder.TOP, null,
            new Color(0, 0, 0)));
    jPanelShow3D.setLayout(gridLayout2);
    jRadioButtonShowPart.setText("等高線と注記以外を表示する");
    jRadioButtonShowNone.setText("要素は表示しない");
    // Default choice, so getShow3dOption returns 0 until settings are loaded or the user picks
    // another option.
    jRadioButtonShowAll.setSelected(true);
    jRadioButtonShowAll.setText("すべて表示する");
    gridLayout2.setColumns(1);
    gridLayout2.setRows(4);
    jPanelShow3D.add(jRadioButtonShowAll, null);
    jPanelShow3D.add(jRadioButtonShowPart, null);
    // Buttons are added to the panel in the order All, Part, WithoutGrid, None, which matches the
    // return codes 0 to 3 of getShow3dOption across the four grid rows.
    buttonGroupShow3D.add(jRadioButtonShowWithoutGrid);
    jRadioButtonShowWithoutGrid.setText("グリッド以外を表示する");
    jPanelShow3D.add(jRadioButtonShowWithoutGrid);
    jPanelShow3D.add(jRadioButtonShowNone, null);
    buttonGroupShow3D.add(jRadioButtonShowAll);
    buttonGroupShow3D.add(jRadioButtonShowPart);
    buttonGroupShow3D.add(jRadioButtonShowNone);

    JPanel jPanelSonota = new JPanel();
    jPanelSonota.setBorder(
        new TitledBorder(null, "その他", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelCenter.add(jPanelSonota, BorderLayout.SOUTH);
    // Four rows and zero columns give a single column of the four check boxes.
    jPanelSonota.setLayout(new GridLayout(4, 0, 0, 0));
    jPanelSonota.add(jCheckBoxShowSheet);
    jPanelSonota.add(jCheckBoxShowBox);
    jPanelSonota.add(jCheckBoxListupAnnotation);
    jPanelSonota.add(jCheckBoxShowTinE1);

    jPanelElementColor.setBorder(
        new TitledBorder(
            UIManager.getBorder("TitledBorder.border"), "表示色指定 DMColorTable_*.csv", TitledBorder.LEADING, TitledBorder.TOP, null,
            new Color(0, 0, 0)));
    jPanelCenter.add(jPanelElementColor, BorderLayout.CENTER);
    jPanelElementColor.setLayout(new BorderLayout(0, 0));
    // Clicking the check box turns the path field and its select button on or off together.
    jCheckBoxElementColor.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            updateEnabled();
          }
        });
    jPanelElementColor.add(jCheckBoxElementColor, BorderLayout.WEST);
    jPanelElementColor.add(jTextFieldElementColor, BorderLayout.CENTER);
    jButtonElementColor.addActionListener(
        new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
            processSelectOpenCsv();
          }
        });
    jPanelElementColor.add(jButtonElementColor, BorderLayout.EAST);

    gridLayout1.setColumns(1);
    gridLayout1.setRows(2);
    jPanelUnit.setBorder(
        new TitledBorder(null, "基準点の属性数値の単位", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    jPanelUnit.setLayout(gridLayout1);
    // Default choice, so baseUnitFromSheet returns true unless centimeters is chosen.
    jRadioButtonBaseSheet.setSelected(true);
    jRadioButtonBaseSheet.setText("図郭レコードの座標値の単位");
    jRadioButtonBaseCM.setText("センチメートル");
    buttonGroupBase.add(jRadioButtonBaseSheet);
    buttonGroupBase.add(jRadioButtonBaseCM);
    jPanelUnit.add(jRadioButtonBaseSheet, null);
    jPanelUnit.add(jRadioButtonBaseCM, null);
    jPanelMain.setLayout(new BorderLayout(0, 0));
    jPanelMain.add(jPanelSouth, BorderLayout.SOUTH);
    jPanelMain.add(jPanelCenter);
    // The unit panel sits above the display options; it is the panel removed for several option
    // key types.
    jPanelMain.add(jPanelUnit, BorderLayout.NORTH);
    this.add(jPanelMain);

  }

  /**
   *<p>設定ファイルの更新</p>
   *@param bLoad 読み込みか
   *@param dfile ファイル指定
   */
  public void updateIni(boolean bLoad, File dfile) {
    // A new DialogInit is created on each call, so no values carry over between load and save
    // calls.
    DialogInit dialogInit = new DialogInit(title, classNameAction);
    if (bLoad) {
      if (dfile == null) {
        dialogInit.readFile();
      } else {
        dialogInit.readFile(dfile.getAbsolutePath(), appMediator.getLandReport());
      }

    }
    dialogInit.updateIniForOpen(jFileChooser, bLoad);

    // Each key string must be the same for load and save; renaming one makes previously saved
    // values unreachable for that component.
    dialogInit.updateIni(jRadioButtonBaseSheet, "jRadioButtonBaseSheet", bLoad);
    dialogInit.updateIni(jRadioButtonBaseCM, "jRadioButtonBaseCM", bLoad);
    dialogInit.updateIni(jRadioButtonShowAll, "jRadioButtonShowAll", bLoad);
    dialogInit.updateIni(jRadioButtonShowPart, "jRadioButtonShowPart", bLoad);

    dialogInit.updateIni(jRadioButtonShowWithoutGrid, "jRadioButtonShowWithoutGrid", bLoad);
    dialogInit.updateIni(jRadioButtonShowNone, "jRadioButtonShowNone", bLoad);

    dialogInit.updateIni(jCheckBoxElementColor, "jCheckBoxElementColor",
        bLoad);
    dialogInit.updateIni(jTextFieldElementColor, "jTextFieldElementColor",
        bLoad);

    dialogInit.updateIni(jCheckBoxShowSheet, "jCheckBoxShowSheet",
        bLoad);
    dialogInit.updateIni(jCheckBoxShowBox, "jCheckBoxShowBox",
        bLoad);
    dialogInit.updateIni(jCheckBoxListupAnnotation,
        "jCheckBoxListupAnnotation", bLoad);
    dialogInit.updateIni(jCheckBoxShowTinE1, "jCheckBoxShowTinE1",
        bLoad);

    // Saving happens only after every component has been pushed into dialogInit. Loading instead
    // ends by refreshing the enabled state, so the color field and button match the loaded check
    // box.
    if (!bLoad) {
      if (dfile == null) {
        dialogInit.saveFile();
      } else {
        dialogInit.saveFile(dfile.getAbsolutePath(), appMediator.getLandReport());
      }
    } else {
      updateEnabled();
    }
  }

  /**
   * GCWファイルとの連携
   * @param bLoad 読み込みか
   */
  private void updateGcwData(boolean bLoad) {
    // Syncs only the unit radio button and the TIN check box with a GCW file panel, passing each
    // one's display label along with its key.
    GCWFilePanel gcwFilePanel = GCWDataUtil.createGcwFilePanel();
    gcwFilePanel.updateIni(jRadioButtonBaseSheet,
        "jRadioButtonBaseSheet", "図郭レコードの座標値の単位", bLoad);
    gcwFilePanel.updateIni(jCheckBoxShowTinE1, "jCheckBoxShowTinE1", "面(E1)をTIN表示（テスト）", bLoad);
  }

  /**
   *<p>表示色指定の入力欄の有効/無効を更新する</p>
   */
  private void updateEnabled() {
    // Disabling does not clear the path text, so it is kept and saved even when the check box is
    // off.
    boolean bSel = jCheckBoxElementColor.isSelected();
    jTextFieldElementColor.setEnabled(bSel);
    jButtonElementColor.setEnabled(bSel);
  }

  private void processSelectOpenCsv() {
    if (jFileChooserDmColorCsv == null) {
      jFileChooserDmColorCsv = new JFileChooser();
      // The same key 1060 is used here and in setFolderName below, so the dialog reopens in the
      // folder of the last chosen CSV.
      LastFolder.updateCurrentDirectory(jFileChooserDmColorCsv,
          1060);
      jFileChooserDmColorCsv.setFileFilter(new CSVFileFilter());
    }

    // Cancelling or closing the dialog leaves the current path unchanged.
    if (jFileChooserDmColorCsv.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    File dfile = jFileChooserDmColorCsv.getSelectedFile();
    if (dfile == null) {
      return;
    }
    LastFolder.setFolderName(dfile,
        1060, "csv");
    // Stores the absolute path as plain text; getElementColor returns it without checking that the
    // file exists.
    jTextFieldElementColor.setText(dfile.getAbsolutePath());
  }

  /**
   * Returns true only when the sheet-record unit is selected; otherwise centimeters is in effect.
   */
  public boolean baseUnitFromSheet() {
    if (jRadioButtonBaseSheet.isSelected()) {
      return true;
    }
    return false;
  }

  /**
   *<p>3D表示選択オプション</p>
   *@return 0:すべて表示する 1:等高線と注記以外を表示する 2:グリッド以外を表示する 3:要素は表示しない
   */
  public int getShow3dOption() {
    // Buttons are checked in code order. If none is selected, the fallback logs a message and
    // returns 0, the same value as showing everything.
    if (jRadioButtonShowAll.isSelected()) {
      return 0;
    } else if (jRadioButtonShowPart.isSelected()) {
      return 1;
    } else if (jRadioButtonShowWithoutGrid.isSelected()) {
      return 2;
    } else if (jRadioButtonShowNone.isSelected()) {
      return 3;
    } else {
      ErrorLog.println("DMReadPanel::getShow3dOption unknown");
      return 0;
    }
  }

  /**
   * Package-private, like getElementColor; both report the raw UI state even when the path field
   * is disabled.
   */
  boolean isElementColor() {
    return jCheckBoxElementColor.isSelected();
  }

  String getElementColor() {
    return jTextFieldElementColor.getText();
  }

  public boolean isShowSheet() {
    return jCheckBoxShowSheet.isSelected();
  }

  public boolean isShowBox() {
    return jCheckBoxShowBox.isSelected();
  }

  public boolean isListupAnnotation() {
    return jCheckBoxListupAnnotation.isSelected();
  }

  public boolean isShowTinE1() {
    return jCheckBoxShowTinE1.isSelected();
  }

  private void processInitSave() {
    // 保存先ファイルの選択
    File file = DialogInit.getFileSave(title, this);
    if (file != null) {
      // 現在の設定を書き出し
      updateIni(false, file);
    }
  }
  private void processInitOpen() {
    // ファイル読み込み
    File file = DialogInit.getFileOpen(title, this);
    if (file != null) {
      // Loading overwrites every stored component's value and then refreshes the color field's
      // enabled state.
      updateIni(true, file);
    }

  }

}
