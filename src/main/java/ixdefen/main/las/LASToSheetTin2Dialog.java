/*
 * Builds a modal Swing dialog that collects the settings for turning LAS point data into TIN text
 * files split by map sheet. It asks for the input LAS file or folder, the point spacing, an
 * optional DXF folder with an exclusion distance, the plane coordinate system number and the map
 * level. It also asks how to treat triangles on sheet lines, the offset, the maximum side length,
 * an optional polygon shapefile, a sheet name filter, the output folder and a KML file. The
 * constructor lays out the components, fills the coordinate system combo box and loads saved
 * settings through updateIni. OK checks that the LAS input is not empty, writes the settings to
 * the default file, sets isOK and disposes the dialog; Cancel only clears isOK and disposes. After
 * the modal dialog closes, a caller reads isOK and then the package-private getters, which turn
 * component state into numbers, flags and strings.
 */
package ixdefen.main.las;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * LAS→図郭別TIN出力ダイアログボックス
 */
class LASToSheetTin2Dialog extends JDialog {

    /** コンポーネント初期化 */
    LASToSheetTin2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
        // The title adds the batch-processing note to the menu name given by the caller.
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        // menuName and classNameAction are stored before updateIni runs because every DialogInit
        // is built from them, so together they pick which settings are loaded and saved;
        // appMediator is read later by the file-chooser listeners.
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // An exception from jbInit is printed and construction continues, so the steps below still
        // run on whatever components were set up.
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The combo box is filled after layout and before updateIni, so a loaded coordinate-system
        // setting has entries to select from.
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
        // true means load: from the default settings file when file is null, otherwise from the
        // given file, and then updateEnabled brings the text fields in line with the loaded
        // checkboxes.
        updateIni(true, file);
    }

    /** コンポーネント設定 */
    private void jbInit() throws Exception {

        // Button
        jButtonOK.setText("OK");
        // processOk can return without closing the dialog when the input check fails, so OK may
        // need pressing again.
        jButtonOK.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });

        // Dialog
        setModal(true);

        // Button
        jButtonInitSave.setText("設定を保存");
        // Save and Open settings both ask for a file and hand it to updateIni; choosing nothing
        // does nothing.
        jButtonInitSave.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });

        // TextField
        jTextFieldOpenLas.setHorizontalAlignment(JTextField.LEFT);

        // Panel
        jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)入力、XY座標は平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        // The shared BorderLayout field lets the text field and the select button go to CENTER and
        // EAST below.
        jPanelOpenLas.setLayout(bl_jPanelOpenLas);

        // Button
        jButtonOpenLas.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The file radio's state is read at click time, so the chooser is told the current
                // file-or-folder choice; the chosen path goes into jTextFieldOpenLas.
                DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
            }
        });

        // Center
        jPanelCenter.setLayout(new GridLayout(17, 1, 0, 0));

        // Panel
        jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のLASのファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        // jPanelCenter receives exactly 17 rows in add order, matching its GridLayout(17, 1); with
        // a fixed row count GridLayout works out the columns, so an 18th add would give two
        // columns, and the row count must change with any added or removed panel.
        jPanelCenter.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));

        // RadioButton
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        // Both file/folder radios call updateEnabled; isFileOrFolderFile and the LAS chooser read
        // the selection directly.
        jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // File is the default until updateIni loads a saved choice.
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);

        // RadioButton
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

        // centerPanel
        jButtonOpenLas.setText("選択...");
        jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
        jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenLas);

        // Panel
        jPanelPointInterval.setBorder(new TitledBorder(null, "ポイントのおおよその間隔", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelPointInterval);
        // Three columns hold the three spacing radios on one line.
        jPanelPointInterval.setLayout(new GridLayout(0, 3, 0, 0));

        // RadioButton
        buttonGroupPointInterval.add(jRadioButtoPointInterval00010);
        jPanelPointInterval.add(jRadioButtoPointInterval00010);

        // RadioButton
        buttonGroupPointInterval.add(jRadioButtoPointInterval00100);
        // The 10 cm spacing is selected by default; the ButtonGroup keeps one spacing selected at
        // a time.
        jRadioButtoPointInterval00100.setSelected(true);
        jPanelPointInterval.add(jRadioButtoPointInterval00100);

        // RadioButton
        buttonGroupPointInterval.add(jRadioButtoPointInterval01000);
        jPanelPointInterval.add(jRadioButtoPointInterval01000);

        // centerLabel
        jPanelCenter.add(jLabelSpace0);

        // Panel
        jPanelOpenDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFファイル入力フォルダ、空白可", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        // The border marks this DXF folder as optional; getOpenDxf returns it as typed.
        jPanelCenter.add(jPanelOpenDxf);
        jPanelOpenDxf.setLayout(new BorderLayout());

        // TextField
        jTextFieldOpenDxf.setHorizontalAlignment(JTextField.LEFT);
        jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);

        // Button
        jButtonOpenDxf.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Unlike the LAS chooser, this one passes a fixed false and does not follow the
                // file/folder radios.
                DialogOpen.selectOpenDxf(false, jTextFieldOpenDxf, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenDxf.setText("選択...");
        jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);

        // Panel
        jPanelDitanceFromDxf.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DXFのライン・ポリライン" + "の近くのLASのポイントを参照しない、水平距離、メートル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelDitanceFromDxf);
        // Six columns with one text field shrink the field to about a sixth of the row width; the
        // same layout is used for the offset field.
        jPanelDitanceFromDxf.setLayout(new GridLayout(0, 6, 0, 0));

        // TextField
        jTextFieldDistanceFromDxf.setText("0.1");
        // The default 0.1 m is read back by getDistanceFromDxf, which gives 0.0 for blank or
        // non-numeric text.
        jTextFieldDistanceFromDxf.setHorizontalAlignment(JTextField.RIGHT);
        jPanelDitanceFromDxf.add(jTextFieldDistanceFromDxf);

        // centerLabel
        jPanelCenter.add(jLabelSpace1);

        // Panel
        jPanelCoodSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelCoodSystemNumber);
        // One row with columns worked out, so the single combo box fills the panel.
        jPanelCoodSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));

        // ComboBox
        jPanelCoodSystemNumber.add(jComboBoxCoordSystemNumber);

        // Panel
        JPanel jPanelMapLevel = new JPanel();
        jPanelMapLevel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭別に保存するファイルの地図情報レベル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelMapLevel);
        // Rows 0 with columns 4 puts the four map-level radios side by side.
        GridLayout gl_jPanelMapLevel = new GridLayout();
        gl_jPanelMapLevel.setColumns(4);
        gl_jPanelMapLevel.setRows(0);
        jPanelMapLevel.setLayout(gl_jPanelMapLevel);

        // RadioButton
        buttonGroupMapLevel.add(jRadioButtonMapLevel00250);
        jRadioButtonMapLevel00250.setText("250");
        jPanelMapLevel.add(jRadioButtonMapLevel00250);

        // RadioButton
        buttonGroupMapLevel.add(jRadioButtonMapLevel00500);
        // 500 is the default level and also the fallback that getMapLevel returns when no level
        // radio is selected.
        jRadioButtonMapLevel00500.setSelected(true);
        jRadioButtonMapLevel00500.setText("500");
        jPanelMapLevel.add(jRadioButtonMapLevel00500);

        // RadioButton
        buttonGroupMapLevel.add(jRadioButtonMapLevel01000);
        jRadioButtonMapLevel01000.setText("1000");
        jPanelMapLevel.add(jRadioButtonMapLevel01000);

        // RadioButton
        buttonGroupMapLevel.add(jRadioButtonMapLevel02500);
        jRadioButtonMapLevel02500.setText("2500");
        jPanelMapLevel.add(jRadioButtonMapLevel02500);

        // Panel
        jPanelSheetClip.setBorder(new TitledBorder(null, "図郭線上の三角形の処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        // Both triangle-handling radios share one ButtonGroup, so isSheetClipTrue and
        // isSheetClipFalse are normally opposite.
        jPanelCenter.add(jPanelSheetClip);
        GridLayout gl_jPanelSheetClip = new GridLayout();
        gl_jPanelSheetClip.setColumns(2);
        gl_jPanelSheetClip.setRows(0);
        jPanelSheetClip.setLayout(gl_jPanelSheetClip);

        // RadioButton
        buttonGroupSheetClip.add(jRadioButtonSheetClipTrue);
        jRadioButtonSheetClipTrue.setText("図郭線で三角形を分割する");
        // Splitting triangles on sheet lines is the default choice.
        jRadioButtonSheetClipTrue.setSelected(true);
        jPanelSheetClip.add(jRadioButtonSheetClipTrue);

        // RadioButton
        buttonGroupSheetClip.add(jRadioButtonSheetClipFalse);
        jRadioButtonSheetClipFalse.setText("三角形の重心で図郭を決める");
        jPanelSheetClip.add(jRadioButtonSheetClipFalse);

        // Panel
        jPanelOffsetDistance.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭線からのオフセット（メートル）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOffsetDistance);
        // The offset field uses the same six-column layout as the DXF distance field, with a
        // default of 100.0 m.
        jPanelOffsetDistance.setLayout(new GridLayout(0, 6, 0, 0));

        // TextField
        jTextFieldOffsetDistance.setText("100.0");
        jTextFieldOffsetDistance.setHorizontalAlignment(JTextField.RIGHT);
        jPanelOffsetDistance.add(jTextFieldOffsetDistance);

        // TextField
        jTextFieldSaveTxt.setHorizontalAlignment(JTextField.LEFT);

        // Button
        jButtonSaveTxt.setText("選択...");
        // The chosen output folder is written into jTextFieldSaveTxt.
        jButtonSaveTxt.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, 0, appMediator.getLandFrame());
            }
        });

        // Panel
        jPanelMaxSideLength.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "三角ポリゴンの最大辺長（メートル）水平距離", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelMaxSideLength);

        // CheckBox
        jCheckBoxMaxSideLength.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // The checkbox sits WEST; the text field added below with no constraint goes to
        // BorderLayout's CENTER.
        jPanelMaxSideLength.setLayout(new BorderLayout(0, 0));
        jPanelMaxSideLength.add(jCheckBoxMaxSideLength, BorderLayout.WEST);

        // TextField
        jTextFieldMaxSideLength.setText("10.0");
        jTextFieldMaxSideLength.setHorizontalAlignment(JTextField.RIGHT);
        // The default 10.0 m is read by getMaxSideLength, and the field stays disabled unless the
        // checkbox is ticked.
        jPanelMaxSideLength.add(jTextFieldMaxSideLength);

        // Panel
        jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "三角ポリゴンを保存する範囲、ポリゴンのシェープファイル、空白可", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenShp);
        jPanelOpenShp.setLayout(new BorderLayout());

        // TextField
        jTextFieldOpenShp.setHorizontalAlignment(JTextField.LEFT);
        jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);

        // Button
        jButtonOpenShp.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The shapefile chooser is given true where the DXF and TXT choosers are given
                // false.
                DialogOpen.selectOpenShp(true, jTextFieldOpenShp, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenShp.setText("選択...");
        jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);

        // Label
        jPanelCenter.add(jLabelSpace2);

        // Panel
        jPanelSpecifySheetName.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "出力するTINの図郭名指定（図郭名をカンマで区切る）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSpecifySheetName);
        jPanelSpecifySheetName.setLayout(new BorderLayout(0, 0));

        // CheckBox
        jCheckBoxSpecifySheetName.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // Ticking the checkbox enables the sheet name field through updateEnabled.
        jPanelSpecifySheetName.add(jCheckBoxSpecifySheetName, BorderLayout.WEST);

        // TextField
        jTextFieldSpecifySheetName.setHorizontalAlignment(JTextField.LEFT);
        jPanelSpecifySheetName.add(jTextFieldSpecifySheetName, BorderLayout.CENTER);

        // Panel
        jPanelSaveTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭別のTIN(.txt)ファイル(出力フォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        // The second BorderLayout field places the output folder text and button like the LAS row.
        jPanelSaveTxt.setLayout(bl_jPanelSaveTxt);

        // centerPanel
        jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
        jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveTxt);

        // southPanel
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        // The KML panel is added to jPanelCenter after this line, which still makes it the 17th
        // and bottom row.
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);

        // Panel
        jPanelSaveKmlSheet.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "図郭のKML,KMZ出力ファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveKmlSheet);
        jPanelSaveKmlSheet.setLayout(new BorderLayout());

        // TextField
        jTextFieldSaveKmlSheet.setHorizontalAlignment(JTextField.LEFT);
        jPanelSaveKmlSheet.add(jTextFieldSaveKmlSheet, BorderLayout.CENTER);

        // Button
        jButtonSaveKmlSheet.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // This chooser call takes no index argument, unlike the other open and save
                // choosers.
                DialogSave.selectSaveKml(true, jTextFieldSaveKmlSheet, appMediator.getLandFrame());
            }
        });
        jButtonSaveKmlSheet.setText("選択...");
        jPanelSaveKmlSheet.add(jButtonSaveKmlSheet, BorderLayout.EAST);

        // this
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        // Button
        jButtonHelp.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The help key is the class name as a string, so renaming the class does not
                // change it.
                DialogHelp.processHelp("LASToSheetTin2Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * 設定ファイルの読み込み／保存
     */
    void updateIni(boolean isOpen, File file) {
        // A new DialogInit is made on each call from menuName and classNameAction; one method
        // serves both directions, reading the file before the component calls when loading and
        // saving after them when writing.
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        // When loading, null means the default settings file; a chosen file is read by path, with
        // the land report passed along.
        if (isOpen) {
            if (file == null) {
                dialogInit.readFile();	// 設定ファイルを読み込み
            } else {
                dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());	// 指定ファイルの設定を読み込み
            }
        }
        // ダイアログ入力項目
        dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isOpen);
        dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isOpen);
        dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isOpen);
        dialogInit.updateIni(jRadioButtoPointInterval00010, "jRadioButtoPointInterval00010", isOpen);
        dialogInit.updateIni(jRadioButtoPointInterval00100, "jRadioButtoPointInterval00100", isOpen);
        dialogInit.updateIni(jRadioButtoPointInterval01000, "jRadioButtoPointInterval01000", isOpen);
        dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isOpen);
        dialogInit.updateIni(jTextFieldDistanceFromDxf, "jTextFieldDistanceFromDxf", isOpen);
        dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isOpen);
        dialogInit.updateIni(jRadioButtonMapLevel00250, "jRadioButtonMapLevel00250", isOpen);
        dialogInit.updateIni(jRadioButtonMapLevel00500, "jRadioButtonMapLevel00500", isOpen);
        dialogInit.updateIni(jRadioButtonMapLevel01000, "jRadioButtonMapLevel01000", isOpen);
        dialogInit.updateIni(jRadioButtonMapLevel02500, "jRadioButtonMapLevel02500", isOpen);
        dialogInit.updateIni(jRadioButtonSheetClipTrue, isOpen);
        dialogInit.updateIni(jRadioButtonSheetClipFalse, isOpen);
        dialogInit.updateIni(jTextFieldOffsetDistance, "jTextFieldOffsetDistance", isOpen);
        dialogInit.updateIni(jCheckBoxMaxSideLength, "jCheckBoxMaxSideLength", isOpen);
        dialogInit.updateIni(jTextFieldMaxSideLength, "jTextFieldMaxSideLength", isOpen);
        dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isOpen);
        dialogInit.updateIni(jCheckBoxSpecifySheetName, "jCheckBoxSpecifySheetName", isOpen);
        dialogInit.updateIni(jTextFieldSpecifySheetName, "jTextFieldSpecifySheetName", isOpen);
        dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isOpen);
        dialogInit.updateIni(jTextFieldSaveKmlSheet, "jTextFieldSaveKmlSheet", isOpen);
        // On save, the collected values go to the default file or the chosen path; on load,
        // updateEnabled brings the enabled state in line with the restored checkboxes.
        if (!isOpen) {
            if (file == null) {
                dialogInit.saveFile();	// 設定ファイル保存
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());	// 指定ファイルに設定保存
            }
        } else {
            updateEnabled();
        }
    }

    /**
     * コンポーネントを有効化／無効化する
     */
    private void updateEnabled() {
        // Each text field can be edited only while its checkbox is ticked; the getters still
        // return the text when the field is disabled.
        jTextFieldMaxSideLength.setEnabled(jCheckBoxMaxSideLength.isSelected());
        jTextFieldSpecifySheetName.setEnabled(jCheckBoxSpecifySheetName.isSelected());
    }

    /**
     *  初期化
     */
    void initialize() {
        // initialize resets isOK, so a dialog shown again does not report an OK from an earlier
        // showing, and it also refreshes enabled states.
        updateEnabled();
        isOK = false;
    }

    /**
     * OK ボタンをクリックしたかを返す
     *
     * @return OK ボタンをクリックしたらtrue
     */
    boolean isOK() {
        // Set true only in processOk, after the input check has passed and the settings have been
        // written.
        return isOK;
    }

    /**
     * true means getOpenLas holds a file path; false means it holds a folder path.
     */
    boolean isFileOrFolderFile() {
        return jRadioButtonFileOrFolderFile.isSelected();
    }

    /**
     * 入力LASのファイル名またはフォルダ名
     */
    String getOpenLas() {
        // Text is returned unchanged; processOk refuses an empty value, but values are not checked
        // on any other path.
        return jTextFieldOpenLas.getText();
    }

    /**
     * The three spacing radios share a ButtonGroup, so a caller checks them in turn to learn the
     * chosen spacing.
     */
    boolean isPointInterval00010() {
        return jRadioButtoPointInterval00010.isSelected();
    }

    boolean isPointInterval00100() {
        return jRadioButtoPointInterval00100.isSelected();
    }

    boolean isPointInterval01000() {
        return jRadioButtoPointInterval01000.isSelected();
    }

    String getOpenDxf() {
        return jTextFieldOpenDxf.getText();
    }

    /**
     * Blank or non-numeric text gives 0.0, so "" and "abc" both return 0.0 while "0.25" returns
     * 0.25 through StringUtil.parseDouble.
     */
    double getDistanceFromDxf() {
        String distance = jTextFieldDistanceFromDxf.getText();	// メートル
        if (distance == null || distance.length() == 0) {
            return 0.0;
        }
        if (!StringUtil.isNumber(distance)) {
            return 0.0;
        }
        return StringUtil.parseDouble(distance);
    }

    /**
     * 平面直角座標系番号を返す
     * @return 平面直角座標系番号
     */
    int getCoordSystemNumber() {
        // The index starts at 0 and system numbers start at 1, so index 8 gives 9; with nothing
        // selected JComboBox returns -1, giving 0.
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    /**
     * The radios are checked from 250 upward, and the first selected one gives the level.
     */
    int getMapLevel() {
        if (jRadioButtonMapLevel00250.isSelected()) {
            return 250;
        } else if (jRadioButtonMapLevel00500.isSelected()) {
            return 500;
        } else if (jRadioButtonMapLevel01000.isSelected()) {
            return 1000;
        } else if (jRadioButtonMapLevel02500.isSelected()) {
            return 2500;
        }

        // If no level radio is selected, an error is logged and 500 is returned, the same as the
        // default selection.
        ErrorLog.println("LASToSheetTin2Dialog::getMapLevel unknown");
        return 500;
    }

    boolean isSheetClipTrue() {
        return jRadioButtonSheetClipTrue.isSelected();
    }

    boolean isSheetClipFalse() {
        return jRadioButtonSheetClipFalse.isSelected();
    }

    /**
     * The text goes straight to StringUtil.parseDouble without the blank and number checks in
     * getDistanceFromDxf.
     */
    double getOffsetDistance() {
        return StringUtil.parseDouble(jTextFieldOffsetDistance.getText());
    }

    boolean isMaxSideLength() {
        return jCheckBoxMaxSideLength.isSelected();
    }

    /**
     * Read this only with isMaxSideLength; the text keeps its value while the field is disabled.
     */
    double getMaxSideLength() {
        return StringUtil.parseDouble(jTextFieldMaxSideLength.getText());
    }

    /**
     * May be blank, which the border allows, meaning no polygon range.
     */
    String getOpenShp() {
        return jTextFieldOpenShp.getText();
    }

    boolean isSpecifySheetName() {
        return jCheckBoxSpecifySheetName.isSelected();
    }

    /**
     * Blank text gives null rather than an empty array, so callers must handle null even when
     * isSpecifySheetName is true; other text goes to StringUtil.parseCommaToString.
     */
    String[] getSpecifySheetName() {
        String string = jTextFieldSpecifySheetName.getText();
        if (string == null || string.length() == 0) {
            return null;
        }
        return StringUtil.parseCommaToString(string);
    }

    /**
     * The output folder is returned as typed; checkValid does not require it.
     */
    String getSaveTxt() {
        return jTextFieldSaveTxt.getText();
    }

    String getSaveKmlSheet() {
        return jTextFieldSaveKmlSheet.getText();
    }

    // 入力チェック
    private boolean checkValid() {
        // Only the LAS input is required; SwingUtil.checkString gets the menu name and a field
        // label, and a false result keeps the dialog open.
        if (!SwingUtil.checkString(menuName, "入力のLAS", jTextFieldOpenLas)) {
            return false;
        }

        return true;
    }

    /**
     * 中央(landFrame)に表示する
     * @param landFrame 中央となるフレーム
     */
    void setLocationToCenter(JFrame landFrame) {
        // Centering uses the dialog's current size, so it should be called after the dialog has
        // been sized.
        Dimension dialogSize = this.getSize();
        Dimension frameSize = landFrame.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        // getLocation returns a Point that is moved in place and then clamped.
        Point location = landFrame.getLocation();

        // 中央を求める
        location.translate(
                (frameSize.width - dialogSize.width) / 2,
                (frameSize.height - dialogSize.height) / 2);

        // 画面からはみ出さないようにする
        location.x = Math.max(0, Math.min(location.x, screenSize.width - this.getSize().width));
        // Worked example: frame at (100, 50) sized 1000x800 with a 400x600 dialog moves by (300,
        // 100) to (400, 150); on a 1920x1080 screen min(400, 1520) and min(150, 480) leave it
        // there, and a dialog larger than the screen is held at 0 by Math.max.
        location.y = Math.max(0, Math.min(location.y, screenSize.height - this.getSize().height));

        this.setLocation(location.x, location.y);
    }

    // OKボタン押下
    private void processOk() {
        // Settings are written to the default file only after the check passes, so rejected input
        // is not saved; isOK is set before dispose, so the caller's modal show returns with it in
        // place.
        if (!checkValid()) {		// 入力チェック
            return;
        }

        // 設定ファイル書き出し
        updateIni(false, null);

        this.isOK = true;
        this.dispose();
    }

    // キャンセルボタン押下
    private void processCancel() {
        // Cancel writes no settings, so edits made since the last load are not kept in the default
        // file.
        this.isOK = false;
        this.dispose();
    }

    private void processInitSave() {
        // A null file, meaning no file was chosen, skips the save.
        File file = DialogInit.getFileSave(menuName, this);
        if (file != null) {
            updateIni(false, file);
        }

    }

    private void processInitOpen() {
        // Loading from a chosen file replaces the current values and then refreshes enabled states
        // through updateIni.
        File file = DialogInit.getFileOpen(menuName, this);
        if (file != null) {
            updateIni(true, file);
        }

    }

    private static final long serialVersionUID = 1L;

    /**
     * 属性
     */
    // コンストラクタで渡して設定
    private String menuName;
    /**
     * classNameAction is used only together with menuName to build DialogInit.
     */
    private String classNameAction;
    private AppMediator appMediator;
    // コンボボックス
    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
    // テキストフィールド
    private final JTextField jTextFieldOpenLas = new JTextField();
    private final JTextField jTextFieldSaveTxt = new JTextField();
    // パネル-CENTER/SOUTH
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    // ボタン-OK/キャンセル
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    // パネル
    private final JPanel jPanelOpenLas = new JPanel();
    // ボタン
    private final JButton jButtonOpenLas = new JButton();
    // OK ボタン押下の場合のみtrue
    private boolean isOK;
    // パネルのBorderLayout
    private final BorderLayout bl_jPanelOpenLas = new BorderLayout();
    /**
     * The two BorderLayout fields are used only by the LAS and output-folder panels.
     */
    private final BorderLayout bl_jPanelSaveTxt = new BorderLayout();
    private final JButton jButtonSaveTxt = new JButton();
    private final JPanel jPanelSaveTxt = new JPanel();
    /**
     * Each ButtonGroup keeps one radio selected at a time within its set: file/folder, map level,
     * point spacing and triangle handling.
     */
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final ButtonGroup buttonGroupMapLevel = new ButtonGroup();
    // 設定ファイル読み込み/保存ボタン
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JRadioButton jRadioButtonMapLevel00500 = new JRadioButton();
    private final JRadioButton jRadioButtonMapLevel01000 = new JRadioButton();
    private final JPanel jPanelFileOrFolder = new JPanel();
    /**
     * The file/folder radios carry their labels here rather than in jbInit.
     */
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    // ヘルプボタン
    private final JButton jButtonHelp = new JButton();
    private final JPanel jPanelCoodSystemNumber = new JPanel();
    private final JRadioButton jRadioButtonMapLevel00250 = new JRadioButton();
    private final JRadioButton jRadioButtonMapLevel02500 = new JRadioButton();
    private final JPanel jPanelSaveKmlSheet = new JPanel();
    private final JTextField jTextFieldSaveKmlSheet = new JTextField();
    private final JButton jButtonSaveKmlSheet = new JButton();
    private final JPanel jPanelOffsetDistance = new JPanel();
    private final JTextField jTextFieldOffsetDistance = new JTextField();
    /**
     * The three empty labels fill rows of jPanelCenter as spacers and count toward its 17 rows.
     */
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JPanel jPanelMaxSideLength = new JPanel();
    /**
     * This checkbox's state decides whether jTextFieldMaxSideLength is editable and what
     * isMaxSideLength returns.
     */
    private final JCheckBox jCheckBoxMaxSideLength = new JCheckBox("三角ポリゴンの最大辺長を指定する");
    private final JTextField jTextFieldMaxSideLength = new JTextField();
    private final JPanel jPanelPointInterval = new JPanel();
    /**
     * The labels give approximate spacings for the three kinds of point source; the field names
     * use "Butto" and updateIni keys repeat that spelling.
     */
    private final JRadioButton jRadioButtoPointInterval00010 = new JRadioButton("1cm前後（地上レーザスキャナ、MMS）");
    private final JRadioButton jRadioButtoPointInterval00100 = new JRadioButton("10cm前後（ドローンの画像）");
    private final JRadioButton jRadioButtoPointInterval01000 = new JRadioButton("1m前後か、それ以上");
    /**
     * Declared after its buttons, but it is filled in jbInit, after all fields are initialized.
     */
    private final ButtonGroup buttonGroupPointInterval = new ButtonGroup();
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JPanel jPanelOpenDxf = new JPanel();
    private final JTextField jTextFieldOpenDxf = new JTextField();
    private final JButton jButtonOpenDxf = new JButton();
    private final JPanel jPanelDitanceFromDxf = new JPanel();
    private final JTextField jTextFieldDistanceFromDxf = new JTextField();
    private final JPanel jPanelSpecifySheetName = new JPanel();
    /**
     * This checkbox controls whether the sheet name field can be edited.
     */
    private final JCheckBox jCheckBoxSpecifySheetName = new JCheckBox("指定する");
    private final JTextField jTextFieldSpecifySheetName = new JTextField();
    private final JPanel jPanelOpenShp = new JPanel();
    private final JTextField jTextFieldOpenShp = new JTextField();
    private final JButton jButtonOpenShp = new JButton();
    private final JPanel jPanelSheetClip = new JPanel();
    /**
     * Labels for the triangle-handling radios are set in jbInit.
     */
    private final JRadioButton jRadioButtonSheetClipTrue = new JRadioButton();
    private final JRadioButton jRadioButtonSheetClipFalse = new JRadioButton();
    private final ButtonGroup buttonGroupSheetClip = new ButtonGroup();
}
