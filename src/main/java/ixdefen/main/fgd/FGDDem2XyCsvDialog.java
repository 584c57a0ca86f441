/*
 * Modal Swing dialog that collects the settings for turning elevation-model XML files found in an
 * input folder into point files (.csv or .txt) written to an output folder, and hands them to the
 * caller through plain getters. The constructor builds the components, fills the coordinate-system
 * combo box, then loads saved settings through DialogInit; updateIni serves both directions,
 * reading into or writing from the same list of components. OK validates both folder fields, saves
 * the settings to the application's INI, sets the isOK flag and disposes the dialog, so the caller
 * should check isOK() before reading any getter. The two "point coordinate" radio buttons drive
 * updateEnabled, which switches the sea-level options and the grid-pitch options on and off.
 */
package ixdefen.main.fgd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;

/**
 * 基盤地図情報・DEM2XY(CSV)のダイアログ
 */
class FGDDem2XyCsvDialog extends JDialog {
  private static final long serialVersionUID = 1L;

  // メニュー名
  private String menuName;
  // 処理クラス
  private String classNameAction;
  // OKボタンを押せばtrueで、キャンセルはfalse
  private boolean isOK;
  // アプリ処理依頼
  private AppMediator appMediator;

  /////////////////////////////////////////////////////////////////////////////
  // コンストラクタ
  /////////////////////////////////////////////////////////////////////////////

  /**
   * コンストラクタ
   * 
   * @param menuName メニュー名
   * @param classNameAction 処理クラス
   * @param fileParent 親
   * @param appMediator アプリ処理依頼
   */
  FGDDem2XyCsvDialog(String menuName, String classNameAction, File fileParent, AppMediator appMediator) {
    // The window title is the menu name followed by a fixed suffix; menuName is also kept because
    // DialogInit and SwingUtil.checkString take it later.
    setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
    this.menuName = menuName;
    this.classNameAction = classNameAction;
    this.appMediator = appMediator;

    // フレームの作成
    try {
      // Any exception from building the components is only printed, and construction carries on,
      // so the combo box and INI loading still run on a partly built dialog.
      jbInit();
    } catch (Exception e) {
      // Printing the stack trace is the only handling here; no error reaches the caller.
      e.printStackTrace();
    }

    // 座標系の初期化
    SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
    // 設定の読み込み
    updateIni(true, fileParent);
  }

  /**
   * フレームの作成
   * 
   * @throws Exception
   */
  private void jbInit() throws Exception {
    // All titled borders start with empty text and get their titles further down, once the panel
    // that uses each one is set up.
    titledBorderSheet = new TitledBorder("");
    titledBorderCoordNumber = new TitledBorder("");
    titledBorderAttribute = new TitledBorder("");
    titledBorderShpType = new TitledBorder("");
    titledBorderPointMain = new TitledBorder("");
    titledBorderPointSub = new TitledBorder("");
    titledBorderPattern = new TitledBorder("");
    titledBorderIgnore = new TitledBorder("");
    titledBorderTarget = new TitledBorder("");
    titledBorderCsv = new TitledBorder("");
    jLabelInputFolder.setText("入力フォルダ");
    jButtonOK.setText("OK");
    jButtonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonOK();
      }
    });
    jButtonCancel.setText("キャンセル");
    jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonCancel();
      }
    });
    // Being modal means a setVisible(true) by the caller blocks until OK or Cancel disposes the
    // dialog, so the caller can read isOK() and the getters right after it returns.
    this.setModal(true);
    // Each folder row uses a BorderLayout: label on the west, text field stretching in the center,
    // and the "選択..." button on the east.
    jPanelInputFolder.setLayout(borderLayout1);
    jTextFieldInputFolder.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonInputFolder.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        selectInput();
      }
    });
    jButtonInputFolder.setText("選択...");
    // The XML input panel holds two grid-bag rows: the input folder row at row 0 and the mesh-type
    // panel at row 1.
    jPanelInputXml.setBorder(titledBorderTarget);
    jPanelInputXml.setLayout(gridBagLayout1);
    titledBorderTarget.setTitle("基盤地図情報(数値標高モデル)JPGIS2.0形式XMLファイル");
    jPanelCenter.setLayout(gridBagLayout4);
    jPanelInputCsv.setBorder(titledBorderCsv);
    jPanelInputCsv.setLayout(gridBagLayout2);
    titledBorderCsv.setTitle("CSVファイル");
    jPanelOutputFolder.setLayout(borderLayout7);
    jTextFieldOutputFolder.setHorizontalAlignment(SwingConstants.LEFT);
    jButtonOutputFolder.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        selectOutput();
      }
    });
    jButtonOutputFolder.setText("選択...");
    jLabelOutputFolder.setText("出力フォルダ");
    // The mesh-type panel is a one-column, three-row grid, one row per radio button.
    jPanelMeshType.setBorder(BorderFactory.createEtchedBorder());
    jPanelMeshType.setLayout(gridLayout1);
    gridLayout1.setColumns(1);
    gridLayout1.setRows(3);
    jRadioButtonMeshType001.setText("1mメッシュ(標高)");
    jRadioButtonMeshType005.setText("5mメッシュ(標高)");
    jRadioButtonMeshType010.setText("10mメッシュ(標高)");
    // Defaults that apply when no saved setting overrides them: 5 m mesh, 2500 sheet, .csv
    // extension, grid output with 10 m pitch, X,Y,Z order, sea level written as -9999.00 and
    // "other" points at or below -9999 m written as they are.
    jRadioButtonMeshType005.setSelected(true);
    jPanelSheet.setBorder(titledBorderSheet);
    jPanelSheet.setLayout(gridLayout2);
    titledBorderSheet.setTitle("図郭");
    gridLayout2.setColumns(1);
    gridLayout2.setRows(4);
    jRadioButtonSheet0500.setText("500");
    jRadioButtonSheet1000.setText("1000");
    jRadioButtonSheet2500.setSelected(true);
    jRadioButtonSheet2500.setText("2500");
    jRadioButtonSheet5000.setText("5000");
    jComboBoxCoordNumber.setBorder(BorderFactory.createEtchedBorder());
    jPanelCoordNumber.setBorder(titledBorderCoordNumber);
    jPanelCoordNumber.setLayout(borderLayout2);
    titledBorderCoordNumber.setTitle("平面直角座標系");
    titledBorderAttribute.setTitle("シェープファイルの属性名");
    jPanelExtension.setBorder(titledBorderShpType);
    jPanelExtension.setLayout(gridLayout3);
    titledBorderShpType.setTitle("拡張子");
    gridLayout3.setColumns(1);
    gridLayout3.setRows(2);
    jRadioButtonExtensionCsv.setSelected(true);
    jRadioButtonExtensionCsv.setText(".csv");
    jRadioButtonExtensionTxt.setText(".txt");
    jPanelPointMain.setBorder(titledBorderPointMain);
    jPanelPointMain.setLayout(gridBagLayout3);
    titledBorderPointMain.setTitle("ポイントの座標");
    // Both point-mode buttons call updateEnabled on click, so picking one mode greys out the
    // sub-options of the other.
    jRadioButtonPointMain0.setText("緯度経度から平面直角座標系に変換した点を出力");
    jRadioButtonPointMain0.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    // Grid output starts selected, so with no saved settings the pitch buttons are the enabled
    // group and the sea-level buttons are greyed out.
    jRadioButtonPointMain1.setSelected(true);
    jRadioButtonPointMain1.setText("グリッド点を出力(標高値はバイリニア補間)");
    jRadioButtonPointMain1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateEnabled();
      }
    });
    jPanelPointSub.setBorder(titledBorderPointSub);
    jPanelPointSub.setLayout(gridLayout5);
    titledBorderPointSub.setTitle("グリッド点間隔");
    gridLayout5.setColumns(1);
    gridLayout5.setRows(6);
    jRadioButtonPoint10.setSelected(true);
    jRadioButtonPoint10.setText("10m");
    jRadioButtonPoint05.setText("5m");
    jRadioButtonPoint04.setText("4m");
    jRadioButtonPoint02.setText("2m");
    jButtonInitSave.setText("設定を保存");
    jButtonInitSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonInitSave();
      }
    });
    jButtonInitOpen.setText("設定を開く");
    jButtonInitOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        processButtonInitOpen();
      }
    });
    jPanelPattern.setBorder(titledBorderPattern);
    jPanelPattern.setLayout(gridLayout6);
    titledBorderPattern.setTitle("座標の順序(一行の内容)");
    gridLayout6.setColumns(1);
    gridLayout6.setRows(4);
    jRadioButtonPatternXYZ.setSelected(true);
    jRadioButtonPatternXYZ.setText("数学座標X,数学座標Y,標高値");
    jRadioButtonPatternYXZ.setText("測量座標X,測量座標Y,標高値");
    jRadioButtonPatternNXYZ.setText("番号,数学座標X,数学座標Y,標高値");
    jRadioButtonPatternNYXZ.setText("番号,測量座標X,測量座標Y,標高値");
    // The six sea-level and "other" options share one six-row grid but belong to two separate
    // button groups, so one of each three can be chosen.
    jRadioButtonSeaZero.setText("[海水面]の標高値は[0.00]で出力する");
    jPanelIgnore.setLayout(gridLayout7);
    jRadioButtonEtc9999Ignore.setText("[その他]で標高値が-9999m以下は出力しない");
    jRadioButtonSeaIgnore.setText("[海水面]は出力しない");
    jRadioButtonSea9999.setSelected(true);
    jRadioButtonSea9999.setText("[海水面]の標高値は[-9999.00]で出力する");
    gridLayout7.setRows(6);
    gridLayout7.setColumns(1);
    jPanelIgnore.setBorder(titledBorderIgnore);
    titledBorderIgnore.setTitle("DEM構成点種別と標高値");
    jCheckBoxTransformToTokyo97.setText("日本測地系に変換する");
    jRadioButtonEtc9999Output.setSelected(true);
    jRadioButtonEtc9999Output.setText("[その他]で標高値が-9999m以下は出力する");
    jRadioButtonEtc9999Zero.setText("[その他]で標高値が-9999m以下は[0.00]で出力する");
    // The output folder row mirrors the input folder row: button east, text field center, label
    // west.
    jPanelOutputFolder.add(jButtonOutputFolder, BorderLayout.EAST);
    jPanelOutputFolder.add(jTextFieldOutputFolder, BorderLayout.CENTER);
    jPanelOutputFolder.add(jLabelOutputFolder, BorderLayout.WEST);
    // The 50 cm and 1 m buttons are added to the pitch panel before the others, so the six-row
    // grid reads top to bottom 50cm, 1m, 2m, 4m, 5m, 10m.
    buttonGroupPointSub.add(jRadioButtonPoint005);
    jRadioButtonPoint005.setText("50cm");
    jPanelPointSub.add(jRadioButtonPoint005);
    buttonGroupPointSub.add(jRadioButtonPoint01);
    jRadioButtonPoint01.setText("1m");
    jPanelPointSub.add(jRadioButtonPoint01);
    jPanelPointSub.add(jRadioButtonPoint02, null);
    jPanelPointSub.add(jRadioButtonPoint04, null);
    jPanelPointSub.add(jRadioButtonPoint05, null);
    jPanelPointSub.add(jRadioButtonPoint10, null);
    // Inside the point panel the rows are: 0 point-conversion button, 1 sea-level and "other"
    // options panel, 2 grid-point button, 3 pitch panel; rows 0 and 1 are added further down.
    jPanelPointMain.add(jRadioButtonPointMain1, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, -2, 0, 76), -1, -2));
    // Negative ipady values shrink the panel's minimum height below its preferred size, and the
    // large right inset keeps the pitch grid narrow on the left side.
    jPanelPointMain.add(jPanelPointSub, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 18, 2, 197), 57, -44));
    // Each ButtonGroup lets at most one of its buttons be selected, which is what the if-chains in
    // getMapLevel and getPitch depend on.
    buttonGroupMeshType.add(jRadioButtonMeshType001);
    buttonGroupMeshType.add(jRadioButtonMeshType005);
    buttonGroupMeshType.add(jRadioButtonMeshType010);
    buttonGroupSheet.add(jRadioButtonSheet5000);
    buttonGroupSheet.add(jRadioButtonSheet2500);
    buttonGroupSheet.add(jRadioButtonSheet1000);
    buttonGroupSheet.add(jRadioButtonSheet0500);
    buttonGroupExtension.add(jRadioButtonExtensionCsv);
    buttonGroupExtension.add(jRadioButtonExtensionTxt);
    buttonGroupPointMain.add(jRadioButtonPointMain0);
    buttonGroupPointMain.add(jRadioButtonPointMain1);
    buttonGroupPointSub.add(jRadioButtonPoint04);
    buttonGroupPointSub.add(jRadioButtonPoint05);
    buttonGroupPointSub.add(jRadioButtonPoint10);
    buttonGroupPointSub.add(jRadioButtonPoint02);
    buttonGroupPattern.add(jRadioButtonPatternYXZ);
    buttonGroupPattern.add(jRadioButtonPatternXYZ);
    buttonGroupPattern.add(jRadioButtonPatternNXYZ);
    buttonGroupPattern.add(jRadioButtonPatternNYXZ);
    buttonGroupSea.add(jRadioButtonSeaIgnore);
    buttonGroupSea.add(jRadioButtonSeaZero);
    buttonGroupSea.add(jRadioButtonSea9999);
    buttonGroupEtc9999.add(jRadioButtonEtc9999Output);
    buttonGroupEtc9999.add(jRadioButtonEtc9999Zero);
    buttonGroupEtc9999.add(jRadioButtonEtc9999Ignore);
    // The options panel is filled in group order: the three sea-level choices first, then the
    // three "other" choices.
    jPanelIgnore.add(jRadioButtonSeaIgnore, null);
    jPanelIgnore.add(jRadioButtonSeaZero, null);
    jPanelIgnore.add(jRadioButtonSea9999, null);
    jPanelIgnore.add(jRadioButtonEtc9999Output, null);
    jPanelIgnore.add(jRadioButtonEtc9999Zero, null);
    jPanelIgnore.add(jRadioButtonEtc9999Ignore, null);
    jPanelSheet.add(jRadioButtonSheet0500, null);
    jPanelSheet.add(jRadioButtonSheet1000, null);
    jPanelSheet.add(jRadioButtonSheet2500, null);
    jPanelSheet.add(jRadioButtonSheet5000, null);
    jPanelPattern.add(jRadioButtonPatternXYZ, null);
    jPanelPattern.add(jRadioButtonPatternYXZ, null);
    jPanelPattern.add(jRadioButtonPatternNXYZ, null);
    jPanelPattern.add(jRadioButtonPatternNYXZ, null);
    jPanelExtension.add(jRadioButtonExtensionCsv, null);
    jPanelExtension.add(jRadioButtonExtensionTxt, null);
    jPanelMeshType.add(jRadioButtonMeshType001, null);
    jPanelMeshType.add(jRadioButtonMeshType005, null);
    jPanelMeshType.add(jRadioButtonMeshType010, null);
    // The input folder row gets the same east/center/west arrangement as the output folder row
    // above.
    jPanelInputFolder.add(jButtonInputFolder, BorderLayout.EAST);
    jPanelInputFolder.add(jTextFieldInputFolder, BorderLayout.CENTER);
    jPanelInputFolder.add(jLabelInputFolder, BorderLayout.WEST);
    jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
    // Row 0 of the point panel; together with the adds above, the conversion option sits directly
    // above its own options panel, and the grid option directly above the pitch panel.
    jPanelPointMain.add(jRadioButtonPointMain0, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(1, -2, 0, 47), -1, 0));
    jPanelPointMain.add(jPanelIgnore, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 15, 0, 4), 7, -53));
    // The CSV panel holds only the output folder row; a wide ipadx stretches the text field.
    jPanelInputCsv.add(jPanelOutputFolder, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 5, 4), 207, -1));
    // Row 1 of the XML panel; the right inset of 211 keeps the three mesh buttons in a narrow
    // column.
    jPanelInputXml.add(jPanelMeshType, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(9, 2, 0, 211), 7, -10));
    // Row 0 of the XML panel; ipadx 211 widens the input folder row.
    jPanelInputXml.add(jPanelInputFolder, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 2, 0, 2), 211, -2));
    // The center panel layout is: row 0 XML input (3 columns), row 1 coordinate system (3
    // columns), row 2 sheet / order / extension side by side in columns 0 to 2, row 3 datum check
    // box, row 4 point options (3 columns), row 5 CSV output (3 columns).
    jPanelCenter.add(jCheckBoxTransformToTokyo97, new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(0, 4, 0, 153), 0, 0));
    // Row 4 spans all three columns so the point options line up under the sheet, order and
    // extension panels.
    jPanelCenter.add(jPanelPointMain, new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 4, 0, 24), 0, 2));
    // Column 2 of row 2; the bottom inset of 31 keeps the two-row extension panel shorter than its
    // neighbours.
    jPanelCenter.add(jPanelExtension, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 31, 2), 12, -16));
    jPanelCenter.add(jPanelPattern, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 20, -35));
    jPanelCenter.add(jPanelSheet, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 4, 0, 0), -3, -35));
    jPanelCenter.add(jPanelInputXml, new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 4, 0, 2), 2, -4));
    jPanelCenter.add(jPanelCoordNumber, new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 4, 0, 2), 331, 0));
    // The last row of the center panel, so the output folder always sits just above the button
    // bar.
    jPanelCenter.add(jPanelInputCsv, new GridBagConstraints(0, 5, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
        GridBagConstraints.BOTH, new Insets(0, 4, 1, 2), 6, -4));
    // The south panel keeps the default FlowLayout, so the buttons appear left to right in the
    // order they are added here.
    jPanelSouth.add(jButtonOK, null);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonInitSave, null);
    jPanelSouth.add(jButtonInitOpen, null);
    // フレームにパネルを載せる
    this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
    // The center panel holds every input; the south panel holds the action buttons.
    this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
    // The help button passes a fixed key to DialogHelp; it matches the class name but is a literal
    // string, so renaming the class leaves it unchanged.
    jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        DialogHelp.processHelp("FGDDem2XyCsvDialog");
      }
    });
    // Added after the other four buttons, so Help is the last button on the bar.
    jPanelSouth.add(jButtonHelp);
  }

  /**
   * 初期化情報の更新
   * 
   * @param isGet 初期化情報から取り込む
   * @param fileParent 親ファイル
   */
  void updateIni(boolean isGet, File fileParent) {
    // INIファイルの処理
    DialogInit dialogInitialize = new DialogInit(menuName, classNameAction);
    // INIファイルの読み込み
    if (isGet == true) {
      // A null file means the application's own INI store; a non-null file is a settings file the
      // user picked, read together with the mediator's land report.
      if (fileParent == null) {
        // アプリで読み込み
        dialogInitialize.readFile();
      } else {
        // appMediator is used only on this branch and the matching save branch, so it must be
        // non-null whenever a file is given.
        dialogInitialize.readFile(fileParent.getAbsolutePath(), appMediator.getLandReport());
      }
    }
    // 各種設定
    dialogInitialize.updateIni(jTextFieldInputFolder, "入力フォルダ", isGet);
    // The same call lines handle both load and save, so the key strings passed to some of them
    // must stay the same, or saved values would no longer be read back.
    dialogInitialize.updateIni(jRadioButtonMeshType001, "jRadioButtonMeshType001", isGet);
    dialogInitialize.updateIni(jRadioButtonMeshType005, isGet);
    dialogInitialize.updateIni(jRadioButtonMeshType010, isGet);
    // The combo box must already hold its items when this runs with isGet true, which is why the
    // constructor fills it before calling updateIni.
    dialogInitialize.updateIni(jComboBoxCoordNumber, "座標系", null, isGet);
    dialogInitialize.updateIni(jRadioButtonSheet0500, isGet);
    dialogInitialize.updateIni(jRadioButtonSheet1000, isGet);
    dialogInitialize.updateIni(jRadioButtonSheet2500, isGet);
    dialogInitialize.updateIni(jRadioButtonSheet5000, isGet);
    dialogInitialize.updateIni(jRadioButtonPatternXYZ, isGet);
    dialogInitialize.updateIni(jRadioButtonPatternYXZ, isGet);
    dialogInitialize.updateIni(jRadioButtonPatternNXYZ, isGet);
    dialogInitialize.updateIni(jRadioButtonPatternNYXZ, isGet);
    dialogInitialize.updateIni(jRadioButtonExtensionCsv, isGet);
    dialogInitialize.updateIni(jRadioButtonExtensionTxt, isGet);
    dialogInitialize.updateIni(jCheckBoxTransformToTokyo97, isGet);
    dialogInitialize.updateIni(jRadioButtonPointMain0, isGet);
    dialogInitialize.updateIni(jRadioButtonPointMain1, isGet);
    dialogInitialize.updateIni(jRadioButtonSeaIgnore, isGet);
    dialogInitialize.updateIni(jRadioButtonSeaZero, isGet);
    dialogInitialize.updateIni(jRadioButtonSea9999, isGet);
    // Like the pitch buttons below, these three pass an explicit key string; the other radio
    // buttons use the two-argument form.
    dialogInitialize.updateIni(jRadioButtonEtc9999Output, "jRadioButtonEtc9999Output", isGet);
    dialogInitialize.updateIni(jRadioButtonEtc9999Zero, "jRadioButtonEtc9999Zero", isGet);
    dialogInitialize.updateIni(jRadioButtonEtc9999Ignore, "jRadioButtonEtc9999Ignore", isGet);
    dialogInitialize.updateIni(jRadioButtonPoint005, "jRadioButtonPoint005", isGet);
    dialogInitialize.updateIni(jRadioButtonPoint01, "jRadioButtonPoint01", isGet);
    dialogInitialize.updateIni(jRadioButtonPoint02, isGet);
    dialogInitialize.updateIni(jRadioButtonPoint04, isGet);
    dialogInitialize.updateIni(jRadioButtonPoint05, isGet);
    dialogInitialize.updateIni(jRadioButtonPoint10, isGet);
    // The output folder is the last value handled, so both directions touch the same set of
    // components in the same order.
    dialogInitialize.updateIni(jTextFieldOutputFolder, "出力フォルダ", isGet);
    // INIファイルに保存
    if (isGet == false) {
      // Writing happens only after every component has been copied into dialogInitialize, so a
      // saved file holds the whole form.
      if (fileParent == null) {
        // アプリで保存
        dialogInitialize.saveFile();
      } else {
        // Saving to a user-chosen file uses the same path-plus-land-report form as loading from
        // one.
        dialogInitialize.saveFile(fileParent.getAbsolutePath(), appMediator.getLandReport());
      }

    } else {
      // 画面の選択状態
      updateEnabled();
    }
  }

  /**
   * 画面の選択状態
   */
  private void updateEnabled() {
    // Only when the conversion mode is chosen do these four choices become active; the other two
    // "other" choices stay as they are in both modes.
    jRadioButtonSeaIgnore.setEnabled(jRadioButtonPointMain0.isSelected());
    jRadioButtonSeaZero.setEnabled(jRadioButtonPointMain0.isSelected());
    jRadioButtonSea9999.setEnabled(jRadioButtonPointMain0.isSelected());
    jRadioButtonEtc9999Ignore.setEnabled(jRadioButtonPointMain0.isSelected());

    // The pitch buttons are active only in grid mode, the opposite of the four buttons above;
    // selecting a radio button in code does not fire its ActionListener, so updateIni calls this
    // after loading.
    jRadioButtonPoint005.setEnabled(jRadioButtonPointMain1.isSelected());
    jRadioButtonPoint01.setEnabled(jRadioButtonPointMain1.isSelected());
    jRadioButtonPoint02.setEnabled(jRadioButtonPointMain1.isSelected());
    jRadioButtonPoint04.setEnabled(jRadioButtonPointMain1.isSelected());
    jRadioButtonPoint05.setEnabled(jRadioButtonPointMain1.isSelected());
    jRadioButtonPoint10.setEnabled(jRadioButtonPointMain1.isSelected());
  }

  /**
   * 処理経過の指定
   */
  void initialize() {
    // Resets the result before the dialog is shown again; dispose alone does not clear isOK, so a
    // reused dialog would otherwise still report an earlier OK.
    isOK = false;
  }

  /**
   * OKボタン選択
   * 
   * @return OKボタンを選択
   */
  boolean isOK() {
    // True only after processButtonOK has passed validation and saved; Cancel, closing the window,
    // or a failed check leave it false.
    return isOK;
  }

  /**
   * [入力フォルダ]の取得
   * 
   * @return [入力フォルダ]
   */
  String getInputFolderName() {
    // Returns the raw field text; only checkValid looks at it, and only when OK is pressed.
    return jTextFieldInputFolder.getText();
  }

  /**
   * [1mメッシュ(標高)]の取得
   * 
   * @return [1mメッシュ(標高)]を選択
   */
  boolean isMeshType001() {
    // The three mesh-type getters share one button group, so at most one of them returns true.
    return jRadioButtonMeshType001.isSelected();
  }

  /**
   * [5mメッシュ(標高)]の取得
   * 
   * @return [5mメッシュ(標高)]を選択
   */
  boolean isMeshType005() {
    return jRadioButtonMeshType005.isSelected();
  }

  /**
   * [10mメッシュ(標高)]の取得
   * 
   * @return [10mメッシュ(標高)]を選択
   */
  boolean isMeshType010() {
    return jRadioButtonMeshType010.isSelected();
  }

  /**
   * [座標系]の取得
   * 
   * @return [座標系]
   */
  int getCoordNumber() {
    // Converts the zero-based combo index to a one-based number: index 0 gives 1, index 8 gives 9;
    // with nothing selected the index is -1 and this returns 0.
    return jComboBoxCoordNumber.getSelectedIndex() + 1;
  }

  /**
   * [図郭]の取得
   * 
   * @return [図郭]
   */
  int getMapLevel() {
    // The buttons are checked from smallest to largest sheet, and the first one selected decides
    // the value.
    if (jRadioButtonSheet0500.isSelected() == true) {
      return 500;
    }
    if (jRadioButtonSheet1000.isSelected() == true) {
      return 1000;
    }
    if (jRadioButtonSheet2500.isSelected() == true) {
      return 2500;
    }
    if (jRadioButtonSheet5000.isSelected() == true) {
      return 5000;
    }
    // エラー
    ErrorLog.println("FGDDem2XyCsvDialog::getMapLevel unknown");
    // When no sheet button is selected, the problem is logged and 2500 is returned, the same value
    // as the default selection.
    return 2500;
  }

  /**
   * [数学座標X,数学座標Y,標高値]の取得
   * 
   * @return [数学座標X,数学座標Y,標高値]を選択
   */
  boolean isPatternXYZ() {
    // The four pattern getters share one button group, so at most one returns true; the caller
    // decides which column order to write.
    return jRadioButtonPatternXYZ.isSelected();
  }

  /**
   * [測量座標X,測量座標Y,標高値]の取得
   * 
   * @return [測量座標X,測量座標Y,標高値]を選択
   */
  boolean isPatternYXZ() {
    return jRadioButtonPatternYXZ.isSelected();
  }

  /**
   * [番号,数学座標X,数学座標Y,標高値]の取得
   * 
   * @return [番号,数学座標X,数学座標Y,標高値]を選択
   */
  boolean isPatternNXYZ() {
    return jRadioButtonPatternNXYZ.isSelected();
  }

  /**
   * [番号,測量座標X,測量座標Y,標高値]の取得
   * 
   * @return [番号,測量座標X,測量座標Y,標高値]を選択
   */
  boolean isPatternNYXZ() {
    return jRadioButtonPatternNYXZ.isSelected();
  }

  /**
   * [.csv]の取得
   * 
   * @return [.csv]を選択
   */
  boolean isExtensionCsv() {
    // .csv and .txt share a button group, so in normal use exactly one of these two getters is
    // true.
    return jRadioButtonExtensionCsv.isSelected();
  }

  /**
   * [.txt]の取得
   * 
   * @return [.txt]を選択
   */
  boolean isExtensionTxt() {
    return jRadioButtonExtensionTxt.isSelected();
  }

  /**
   * [日本測地系に変換する]の取得
   * 
   * @return [日本測地系に変換する]
   */
  boolean isTransformToTokyo97() {
    // A check box, not part of any group, so it can be combined with any other choice.
    return jCheckBoxTransformToTokyo97.isSelected();
  }

  /**
   * [緯度経度から平面直角座標系に変換した点を出力]の取得
   * 
   * @return [緯度経度から平面直角座標系に変換した点を出力]を選択
   */
  boolean isPointMain0() {
    // Mode 0 and mode 1 are the two buttons of one group, so these two getters never both return
    // true.
    return jRadioButtonPointMain0.isSelected();
  }

  /**
   * [グリッド点を出力(標高値はバイリニア補間)]の取得
   * 
   * @return [グリッド点を出力(標高値はバイリニア補間)]を選択
   */
  boolean isPointMain1() {
    return jRadioButtonPointMain1.isSelected();
  }

  /**
   * [海水面は出力しない]の取得
   * 
   * @return [海水面は出力しない]を選択
   */
  boolean isSeaIgnore() {
    // The sea-level and "other" getters still report their selection when their buttons are
    // disabled, so the caller has to check the point mode itself.
    return jRadioButtonSeaIgnore.isSelected();
  }

  /**
   * [海水面の標高値は[0.00]で出力する]の取得
   * 
   * @return [海水面の標高値は[0.00]で出力する]を選択
   */
  boolean isSeaZero() {
    return jRadioButtonSeaZero.isSelected();
  }

  /**
   * [海水面の標高値は[-9999.00]で出力する]の取得
   * 
   * @return [海水面の標高値は[-9999.00]で出力する]を選択
   */
  boolean isSea9999() {
    return jRadioButtonSea9999.isSelected();
  }

  /**
   * [その他]で標高値が-9999m以下は出力するを取得
   * 
   * @return [その他]で標高値が-9999m以下は出力するを選択
   */
  boolean isEtc9999Output() {
    // The three "other" getters share one button group; Output is the default choice.
    return jRadioButtonEtc9999Output.isSelected();
  }

  /**
   * [その他]で標高値が-9999m以下は[0.00]で出力するを取得
   * 
   * @return [その他]で標高値が-9999m以下は[0.00]で出力するを選択
   */
  boolean isEtc9999Zero() {
    return jRadioButtonEtc9999Zero.isSelected();
  }

  /**
   * [その他]で標高値が-9999m以下は出力しないを取得
   * 
   * @return [その他]で標高値が-9999m以下は出力しないを選択
   */
  boolean isEtc9999Ignore() {
    return jRadioButtonEtc9999Ignore.isSelected();
  }

  /**
   * グリッド点間隔の取得
   * 
   * @return グリッド点間隔
   */
  double getPitch() {
    // Returns the grid pitch in metres, trying the buttons from finest to coarsest: the 50cm
    // button gives 0.5 and the 4m button gives 4.0.
    if (jRadioButtonPoint005.isSelected() == true) {
      return 0.5;
    }
    if (jRadioButtonPoint01.isSelected() == true) {
      return 1.0;
    }
    if (jRadioButtonPoint02.isSelected() == true) {
      return 2.0;
    }
    if (jRadioButtonPoint04.isSelected() == true) {
      return 4.0;
    }
    if (jRadioButtonPoint05.isSelected() == true) {
      return 5.0;
    }
    if (jRadioButtonPoint10.isSelected() == true) {
      return 10.0;
    }
    // エラー
    ErrorLog.println("FGDDem2XyCsvDialog::getMapLevel unknown");
    // Falls back to 10.0, the default pitch, after logging when no pitch button is selected.
    return 10.0;
  }

  /**
   * [出力フォルダ]の取得
   * 
   * @return [出力フォルダ]の取得
   */
  String getOutputFolderName() {
    // Like the input folder, this returns whatever text was typed or picked, unchanged.
    return jTextFieldOutputFolder.getText();
  }

  /**
   * 入力チェック
   * 
   * @return 入力される場合にtrue, そうでない場合にfalse
   */
  private boolean checkValid() {
    // 入力チェック
    if (SwingUtil.checkString(menuName, jLabelInputFolder.getText(), jTextFieldInputFolder) == false) {
      // The input folder is checked first; on failure the method returns at once and the output
      // folder is not checked.
      return false;
    }
    // 入力チェック
    if (SwingUtil.checkString(menuName, jLabelOutputFolder.getText(), jTextFieldOutputFolder) == false) {
      // Each check is given the visible label text along with the field, so changing a label's
      // text changes what is passed here.
      return false;
    }
    return true;
  }

  /**
   * [入力フォルダ]の選択
   */
  private void selectInput() {
    // The chooser is created on first use and then kept, so later clicks open it in the folder it
    // was last left in.
    if (jFileChooserInput == null) {
      jFileChooserInput = new JFileChooser();
      jFileChooserInput.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      // The same number is given to both LastFolder calls in this method, and it differs from the
      // one used in selectOutput, so each folder field keeps its own remembered folder.
      LastFolder.updateCurrentDirectory(jFileChooserInput, 46);
    }
    // Blocks until the user closes the chooser; any result other than approve leaves the field
    // unchanged.
    int select = jFileChooserInput.showOpenDialog(this);
    if (select != JFileChooser.APPROVE_OPTION) {
      return;
    }
    File selectFile = jFileChooserInput.getSelectedFile();
    if (selectFile == null) {
      return;
    }
    // The chosen folder is recorded with LastFolder before the field is updated, so a fresh
    // chooser for this field can start there next time.
    LastFolder.setFolderName(selectFile, 46, null);
    jTextFieldInputFolder.setText(selectFile.getAbsolutePath());
  }

  /**
   * [出力フォルダ]の選択
   */
  private void selectOutput() {
    // Same lazy creation as the input chooser, but a separate instance, so the two fields never
    // share a current folder.
    if (jFileChooserOutput == null) {
      jFileChooserOutput = new JFileChooser();
      jFileChooserOutput.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      // Uses a different number from selectInput, matching the LastFolder.setFolderName call
      // further down.
      LastFolder.updateCurrentDirectory(jFileChooserOutput, 230);
    }
    // A save dialog is used for the output folder, an open dialog for the input folder; both
    // accept folders only.
    int select = jFileChooserOutput.showSaveDialog(this);
    if (select != JFileChooser.APPROVE_OPTION) {
      return;
    }
    File selectFile = jFileChooserOutput.getSelectedFile();
    if (selectFile == null) {
      return;
    }
    // Same order as in selectInput: remember the folder first, then show its absolute path.
    LastFolder.setFolderName(selectFile, 230, null);
    jTextFieldOutputFolder.setText(selectFile.getAbsolutePath());
  }

  /**
   * 中心位置に移動
   * 
   * @param frame 移動元フレーム
   */
  void setLocationToCenter(JFrame frame) {
    // Uses the dialog's current size, so it should be called after the dialog is sized (for
    // example after pack) to center correctly; a null frame throws.
    Dimension d = this.getSize();
    Dimension s = frame.getSize();
    Dimension scr = this.getToolkit().getScreenSize();
    Point p = frame.getLocation();
    // Moves the frame's top-left corner by half the size difference: frame at (100,100) sized
    // 800x600 with a 400x300 dialog gives (300,250).
    p.translate((s.width - d.width) / 2, (s.height - d.height) / 2);
    // Clamps into the screen: on a 1024x768 screen x may be at most 624; a dialog wider than the
    // screen ends up at x 0, because the max with 0 is applied last.
    p.x = Math.max(0, Math.min(p.x, scr.width - this.getSize().width));
    p.y = Math.max(0, Math.min(p.y, scr.height - this.getSize().height));
    this.setLocation(p.x, p.y);
  }

  /**
   * OKボタン選択
   */
  private void processButtonOK() {
    // 入力チェック
    if (checkValid() == false) {
      // A failed check keeps the dialog open with isOK unchanged, so the user can correct the
      // fields.
      return;
    }
    // INIファイルに保存
    updateIni(false, null);
    // The flag is set only after the settings are saved, and before dispose ends the modal wait in
    // the caller.
    isOK = true;
    // ダイアログ終了
    this.dispose();
  }

  /**
   * キャンセルボタン選択
   */
  private void processButtonCancel() {
    // Nothing is saved on Cancel, so edits made in this session are not kept in the INI.
    isOK = false;
    // ダイアログ終了
    this.dispose();
  }

  /**
   * 初期化保存ボタン選択
   */
  private void processButtonInitSave() {
    // When DialogInit returns null for the chosen file, nothing is written and the dialog stays as
    // it is.
    File fileSave = DialogInit.getFileSave(menuName, this);
    if (fileSave == null) {
      return;
    }
    // Writes the current form to the chosen file, without closing the dialog or changing isOK.
    updateIni(false, fileSave);
  }

  /**
   * 初期化開くボタン選択
   */
  private void processButtonInitOpen() {
    // A null result means nothing is loaded.
    File fileOpen = DialogInit.getFileOpen(menuName, this);
    if (fileOpen == null) {
      return;
    }
    // Loading from a file also runs updateEnabled at the end of updateIni, so the enabled state
    // follows the loaded point mode.
    updateIni(true, fileOpen);
  }

  /////////////////////////////////////////////////////////////////////////////
  // アプリの部品の宣言
  /////////////////////////////////////////////////////////////////////////////
  // 入力ファイルのファイルアクセス用
  private JFileChooser jFileChooserInput;

  // 出力ファイルのファイルアクセス用
  private JFileChooser jFileChooserOutput;

  // [基盤地図情報(数値標高モデル)JPGIS2.0形式XMLファイル]
  private TitledBorder titledBorderTarget;
  // [CSVファイル]
  private TitledBorder titledBorderCsv;
  // [図郭]
  private TitledBorder titledBorderSheet;
  // [平面直角座標系]
  private TitledBorder titledBorderCoordNumber;
  // [シェープファイルの属性名]
  private TitledBorder titledBorderAttribute;
  // [拡張子]
  private TitledBorder titledBorderShpType;
  // [ポイントの座標]
  private TitledBorder titledBorderPointMain;
  // [グリッド点間隔]
  private TitledBorder titledBorderPointSub;
  // [座標の順序(一行の内容)]
  private TitledBorder titledBorderPattern;
  // [DEM構成点種別と標高値]
  private TitledBorder titledBorderIgnore;
  // [座標系]
  private final JComboBox jComboBoxCoordNumber = new JComboBox();
  // [入力フォルダ]
  private final JTextField jTextFieldInputFolder = new JTextField();
  // [出力フォルダ]
  private final JTextField jTextFieldOutputFolder = new JTextField();
  // [南パネル]
  private final JPanel jPanelSouth = new JPanel();
  // [OKボタン]
  private final JButton jButtonOK = new JButton();
  // [キャンセルボタン]
  private final JButton jButtonCancel = new JButton();
  // [入力フォルダパネル]
  private final JPanel jPanelInputFolder = new JPanel();
  // [選択ボタン]
  private final JButton jButtonInputFolder = new JButton();
  // [入力ファイルパネル]
  private final JPanel jPanelInputXml = new JPanel();
  // [中央パネル]
  private final JPanel jPanelCenter = new JPanel();
  // [出力座標ファイルパネル]
  private final JPanel jPanelInputCsv = new JPanel();
  // [出力フォルダパネル]
  private final JPanel jPanelOutputFolder = new JPanel();
  /**
   * Layout for the output folder row (label, field, button).
   */
  private final BorderLayout borderLayout7 = new BorderLayout();
  // [選択ボタン]
  private final JButton jButtonOutputFolder = new JButton();
  // [出力フォルダ]
  private final JLabel jLabelOutputFolder = new JLabel();
  // [入力フォルダ]
  private final JLabel jLabelInputFolder = new JLabel();
  /**
   * Layout for the input folder row.
   */
  private final BorderLayout borderLayout1 = new BorderLayout();
  // [メッシュタイプパネル]
  private final JPanel jPanelMeshType = new JPanel();
  /**
   * One column by three rows, for the three mesh-type buttons.
   */
  private final GridLayout gridLayout1 = new GridLayout();
  // [1mメッシュ(標高)]
  private final JRadioButton jRadioButtonMeshType001 = new JRadioButton();
  // [5mメッシュ(標高)]
  private final JRadioButton jRadioButtonMeshType005 = new JRadioButton();
  // [10mメッシュ(標高)]
  private final JRadioButton jRadioButtonMeshType010 = new JRadioButton();
  /**
   * Groups the mesh-type buttons; its default is 5 m.
   */
  private final ButtonGroup buttonGroupMeshType = new ButtonGroup();
  // [図郭パネル]
  private final JPanel jPanelSheet = new JPanel();
  /**
   * One column by four rows, for the four sheet buttons.
   */
  private final GridLayout gridLayout2 = new GridLayout();
  // [500]
  private final JRadioButton jRadioButtonSheet0500 = new JRadioButton();
  // [1000]
  private final JRadioButton jRadioButtonSheet1000 = new JRadioButton();
  // [2500]
  private final JRadioButton jRadioButtonSheet2500 = new JRadioButton();
  // [5000]
  private final JRadioButton jRadioButtonSheet5000 = new JRadioButton();
  /**
   * Groups the four sheet buttons that getMapLevel reads.
   */
  private final ButtonGroup buttonGroupSheet = new ButtonGroup();
  // [座標系パネル]
  private final JPanel jPanelCoordNumber = new JPanel();
  /**
   * Lets the coordinate combo box fill its panel.
   */
  private final BorderLayout borderLayout2 = new BorderLayout();
  // [拡張子パネル]
  private final JPanel jPanelExtension = new JPanel();
  /**
   * One column by two rows, for the extension buttons.
   */
  private final GridLayout gridLayout3 = new GridLayout();
  // [.csv]
  private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton();
  // [.txt]
  private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton();
  /**
   * Groups .csv and .txt.
   */
  private final ButtonGroup buttonGroupExtension = new ButtonGroup();
  // [ポイントの座標]
  private final JPanel jPanelPointMain = new JPanel();
  // [緯度経度から平面直角座標系に変換した点を出力]
  private final JRadioButton jRadioButtonPointMain0 = new JRadioButton();
  // [グリッド点を出力(標高値はバイリニア補間)]
  private final JRadioButton jRadioButtonPointMain1 = new JRadioButton();
  // [グリッド点間隔]
  private final JPanel jPanelPointSub = new JPanel();
  /**
   * One column by six rows, for the six pitch buttons.
   */
  private final GridLayout gridLayout5 = new GridLayout();
  // [10m]
  private final JRadioButton jRadioButtonPoint10 = new JRadioButton();
  // [5m]
  private final JRadioButton jRadioButtonPoint05 = new JRadioButton();
  // [4m]
  private final JRadioButton jRadioButtonPoint04 = new JRadioButton();
  // [2m]
  private final JRadioButton jRadioButtonPoint02 = new JRadioButton();
  /**
   * Groups the two point-mode buttons whose selection updateEnabled reads.
   */
  private final ButtonGroup buttonGroupPointMain = new ButtonGroup();
  /**
   * Groups all six pitch buttons, including the 50cm and 1m buttons declared at the end of the
   * class.
   */
  private final ButtonGroup buttonGroupPointSub = new ButtonGroup();
  // [設定を保存]
  private final JButton jButtonInitSave = new JButton();
  // [設定を開く]
  private final JButton jButtonInitOpen = new JButton();
  // [座標の順序パネル]
  private final JPanel jPanelPattern = new JPanel();
  /**
   * One column by four rows, for the column-order buttons.
   */
  private final GridLayout gridLayout6 = new GridLayout();
  // [数学座標X,数学座標Y,標高値]
  private final JRadioButton jRadioButtonPatternXYZ = new JRadioButton();
  /**
   * Groups the four column-order buttons.
   */
  private final ButtonGroup buttonGroupPattern = new ButtonGroup();
  // [測量座標X,測量座標Y,標高値]
  private final JRadioButton jRadioButtonPatternYXZ = new JRadioButton();
  // [番号,数学座標X,数学座標Y,標高値]
  private final JRadioButton jRadioButtonPatternNXYZ = new JRadioButton();
  // [番号,測量座標X,測量座標Y,標高値]
  private final JRadioButton jRadioButtonPatternNYXZ = new JRadioButton();
  /**
   * Layout of the XML input panel (folder row and mesh type).
   */
  private final GridBagLayout gridBagLayout1 = new GridBagLayout();
  /**
   * Layout of the CSV panel, which holds only the output folder row.
   */
  private final GridBagLayout gridBagLayout2 = new GridBagLayout();
  // [海水面の標高値は0.00で出力する]
  private final JRadioButton jRadioButtonSeaZero = new JRadioButton();
  // [DEM構成点種別と標高値]
  private final JPanel jPanelIgnore = new JPanel();
  // [その他で標高値が-9999m以下は出力しない]
  private final JRadioButton jRadioButtonEtc9999Ignore = new JRadioButton();
  // [海水面は出力しない]
  private final JRadioButton jRadioButtonSeaIgnore = new JRadioButton();
  // [海水面の標高値は-9999.00で出力する]
  private final JRadioButton jRadioButtonSea9999 = new JRadioButton();
  /**
   * One column by six rows, for the three sea-level and three "other" buttons.
   */
  private final GridLayout gridLayout7 = new GridLayout();
  /**
   * Groups the three sea-level choices.
   */
  private final ButtonGroup buttonGroupSea = new ButtonGroup();
  // [日本測地系に変換する]
  private final JCheckBox jCheckBoxTransformToTokyo97 = new JCheckBox();
  // [その他で標高値が-9999m以下は出力する]
  private final JRadioButton jRadioButtonEtc9999Output = new JRadioButton();
  // [その他で標高値が-9999m以下は[0.00]で出力する]
  private final JRadioButton jRadioButtonEtc9999Zero = new JRadioButton();
  /**
   * Groups the three "other" choices; kept separate from the sea group so both can be set.
   */
  private final ButtonGroup buttonGroupEtc9999 = new ButtonGroup();
  /**
   * Layout of the point panel with its four rows.
   */
  private final GridBagLayout gridBagLayout3 = new GridBagLayout();
  /**
   * Layout of the center panel that holds all input sections.
   */
  private final GridBagLayout gridBagLayout4 = new GridBagLayout();
  /**
   * Gets its text here rather than in jbInit, and jbInit adds it to the button bar last.
   */
  private final JButton jButtonHelp = new JButton("ヘルプ");
  // [1m]
  private final JRadioButton jRadioButtonPoint01 = new JRadioButton();
  // [50cm]
  private final JRadioButton jRadioButtonPoint005 = new JRadioButton();
}
