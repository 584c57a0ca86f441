/*
 * A modal Swing dialog that collects settings for post-processing LAS files: a file-or-folder
 * mode, LAS and CSV inputs, a translate flag, a plane rectangular coordinate system number, the
 * Generation Software choice, and LAS, polyline shapefile and check CSV outputs. The constructor
 * builds the controls in jbInit, fills the coordinate combo box, then loads stored settings
 * through updateIni. The caller is expected to call initialize and show the dialog. Because the
 * dialog is modal, showing it blocks until OK or Cancel disposes it, after which isOK and the
 * getters give the result. OK saves the settings to the default store, while the settings buttons
 * save to or load from a file the user picks.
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
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 *
 * ＬＡＳファイルの変換（後処理）
 *
 */
class LASTranslate2Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Used in the title, as the DialogInit section name and in validation messages.
     */
    private String menuName;
    /**
     * Passed only to DialogInit, alongside menuName, to identify the stored settings.
     */
    private String classNameAction;
    private AppMediator appMediator;

    /**
     * Set true only by processOk after validation passes. It is cleared by processCancel and
     * initialize, so a stale true from an earlier showing is reset before the dialog is reused.
     */
    private boolean isOK;
    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
    private final JTextField jTextFieldOpenLas = new JTextField();
    private final JTextField jTextFieldSaveLas = new JTextField();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenLas = new JPanel();
    private final JButton jButtonOpenLas = new JButton();
    private final BorderLayout borderLayout6 = new BorderLayout();
    private final BorderLayout bl_jPanelSaveLas = new BorderLayout();
    private final JButton jButtonSaveLas = new JButton();
    private final JPanel jPanelSaveLas = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();

    private final JPanel jPanelGenerationSoftware = new JPanel();
    private final GridLayout gl_jPanelGenerationSoftware = new GridLayout();
    private final JRadioButton jRadioButtonGenerationSoftwareThis = new JRadioButton();
    private final JRadioButton jRadioButtonGenerationSoftwareOpen = new JRadioButton();
    private final ButtonGroup buttonGroupGenerationSoftware = new ButtonGroup();
    private final JButton jButtonHelp = new JButton("ヘルプ");

    private final JPanel jPanelFileOrFolder = new JPanel();
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace2 = new JLabel("");

    private final JPanel jPanelOpenCsv = new JPanel();
    private final JTextField jTextFieldOpenCsv = new JTextField();
    private final JButton jButtonOpenCsv = new JButton();

    private final JPanel jPanelProcess = new JPanel();
    private final JCheckBox jCheckBoxProcessTranslateLas = new JCheckBox("LASファイルを変換する");

    private final JLabel jLabelSpace1 = new JLabel("");

    private final JLabel jLabelSpace3 = new JLabel("");
    private final JPanel jPanelSaveShpPolyline = new JPanel();
    private final JTextField jTextFieldSaveShpPolyline = new JTextField();
    private final JButton jButtonSaveShpPolyline = new JButton();
    private final JPanel jPanelCoordSystemNumber = new JPanel();

    private final JPanel jPanelSaveCsvConfirm = new JPanel();
    private final JTextField jTextFieldSaveCsvConfirm = new JTextField();
    private final JButton jButtonSaveCsvConfirm = new JButton();

    /**
     * A null file loads settings from DialogInit's default location, and a non-null file loads
     * from that path.
     */
    LASTranslate2Dialog(String menuName, String classNameAction,
        File file, AppMediator appMediator) {

        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // Exceptions from building the controls are only printed, so construction goes on and the
        // dialog may be left partly built.
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 平面直角座標系番号のコンボボックス
        SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

        // アプリ定義エリア、ファイルからのリードまたはファイルへの書き出し
        updateIni(true, file);
    }

    private void jbInit() throws Exception {

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });
        // Modal, so the setVisible(true) call that shows it returns only after processOk or
        // processCancel disposes it.
        this.setModal(true);

        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });
        jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder(
            "TitledBorder.border"),
                "LASファイル（入力ファイルまたはフォルダ）",
                TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenLas.setLayout(borderLayout6);

        jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser reads the file/folder radio button at click time, so it follows
                // whichever mode is currently selected. The same pattern is used by every chooser
                // button below.
                DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenLas, 0, appMediator.getLandFrame());
            }
        });
        // One row for each of the 13 components added to jPanelCenter, in add order: mode, LAS
        // input, spacer, CSV input, spacer, process, coordinate system, spacer, Generation
        // Software, LAS output, spacer, shapefile output, CSV check output. With rows fixed at 13,
        // a 14th component would make GridLayout use (14 + 12) / 13 = 2 columns, so this count
        // must change with the panel list.
        jPanelCenter.setLayout(new GridLayout(13, 1, 0, 0));
        jPanelFileOrFolder.setBorder(new TitledBorder(null,
                "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        // Folder mode is the built-in default, shown until updateIni applies a stored choice.
        jRadioButtonFileOrFolderFolder.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);

        jButtonOpenLas.setText("選択...");
        jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
        jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenLas);
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
        jButtonSaveLas.setText("選択...");
        jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
            }
        });
        jPanelGenerationSoftware.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"),
                "Generation Software", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
        // Zero rows with two columns lets GridLayout add rows as needed. The two radio buttons sit
        // side by side, with Open first, on the left.
        gl_jPanelGenerationSoftware.setColumns(2);
        gl_jPanelGenerationSoftware.setRows(0);
        jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");

        jRadioButtonGenerationSoftwareThis.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelCenter.add(jLabelSpace0);
        jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル（入力ファイルまたはフォルダ）　移動元と移動先の座標を指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelOpenCsv);
        jPanelOpenCsv.setLayout(new BorderLayout());
        jTextFieldOpenCsv.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);

        jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                DialogOpen.selectOpenCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, 0, appMediator.getLandFrame());
            }
        });

        jButtonOpenCsv.setText("選択...");
        jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
        jPanelCenter.add(jLabelSpace1);
        jPanelProcess.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelProcess);
        jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));

        // Translate is on by default, before stored settings are applied.
        jCheckBoxProcessTranslateLas.setSelected(true);
        jPanelProcess.add(jCheckBoxProcessTranslateLas);
        jPanelCenter.add(jPanelCoordSystemNumber);
        jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
        jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
        jPanelCenter.add(jLabelSpace2);
        buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
        // The "original LAS string" option is the default. Both radio buttons are in one
        // ButtonGroup, so selecting either clears the other.
        jRadioButtonGenerationSoftwareOpen.setSelected(true);
        jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
        jRadioButtonGenerationSoftwareOpen.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
        jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
        jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
        jPanelCenter.add(jPanelGenerationSoftware);
        jPanelSaveLas.setBorder(new TitledBorder(
                UIManager.getBorder("TitledBorder.border"),
                "LASファイル（出力）",
                TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveLas.setLayout(bl_jPanelSaveLas);
        jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
        jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
        jPanelCenter.add(jPanelSaveLas);
        jPanelCenter.add(jLabelSpace3);

        jPanelSaveShpPolyline.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "シェープファイル（出力）　確認用のポリラインのシェープファイル", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveShpPolyline);
        jPanelSaveShpPolyline.setLayout(new BorderLayout());
        jTextFieldSaveShpPolyline.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveShpPolyline.add(jTextFieldSaveShpPolyline, BorderLayout.CENTER);

        jButtonSaveShpPolyline.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPolyline, 0, appMediator.getLandFrame());
            }
        });

        jButtonSaveShpPolyline.setText("選択...");
        jPanelSaveShpPolyline.add(jButtonSaveShpPolyline, BorderLayout.EAST);
        // The south panel holds the buttons in this order: OK, Cancel, Save settings, Open
        // settings, and Help, which is added below.
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        // ヘルプ
        jButtonHelp.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The help topic is looked up by this fixed key string.
                DialogHelp.processHelp("LASTranslate2Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp);

        jPanelSaveCsvConfirm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSVファイル（出力）　確認用", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveCsvConfirm);
        jPanelSaveCsvConfirm.setLayout(new BorderLayout());
        jTextFieldSaveCsvConfirm.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveCsvConfirm.add(jTextFieldSaveCsvConfirm, BorderLayout.CENTER);
        jButtonSaveCsvConfirm.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveCsv(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveCsvConfirm, 0, appMediator.getLandFrame());
            }
        });

        jButtonSaveCsvConfirm.setText("選択...");
        jPanelSaveCsvConfirm.add(jButtonSaveCsvConfirm, BorderLayout.EAST);
    }

    // 設定の読み込み（load が true）または保存（load が false）
    void updateIni(boolean load, File file) {
        DialogInit init = new DialogInit(menuName, classNameAction);

        // When loading, the source must be read before the per-control calls so they have values
        // to apply.
        if (load) {
            if (file == null) {
                init.readFile();
            } else {
                init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
        init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);
        init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", load);
        init.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", load);
        init.updateIni(jCheckBoxProcessTranslateLas, "jCheckBoxProcessTranslateLas", load);
        // The coordinate combo box is the only entry that takes an extra argument, passed here as
        // null.
        init.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, load);
        init.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", load);
        init.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", load);
        init.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", load);
        init.updateIni(jTextFieldSaveShpPolyline, "jTextFieldSaveShpPolyline", load);
        init.updateIni(jTextFieldSaveCsvConfirm, "jTextFieldSaveCsvConfirm", load);

        // When saving, the file is written only after every control has been passed through, so it
        // holds the full current state.
        if (!load) {
            if (file == null) {
                init.saveFile();
            } else {
                init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // Only loading ends with updateEnabled, since control values may have changed.
            updateEnabled();
        }
    }

    private void updateEnabled() {
    }

    /**
     * Meant to be called before each showing: it refreshes enablement and clears any earlier OK
     * result.
     */
    void initialize() {
        updateEnabled();
        isOK = false;
    }

    boolean isOK() {
        return isOK;
    }

    /**
     * True for file mode and false for folder mode. The path getters below return whatever text
     * the fields hold, so the caller interprets them according to this mode.
     */
    boolean isFileOrFolderFile() {
        return jRadioButtonFileOrFolderFile.isSelected();
    }

    String getOpenLas() {
        return jTextFieldOpenLas.getText();
    }

    String getOpenCsv() {
        return jTextFieldOpenCsv.getText();
    }

    boolean isProcessTranslateLas() {
        return jCheckBoxProcessTranslateLas.isSelected();
    }

    /**
     * Turns the zero-based combo index into a one-based system number. The first item, index 0,
     * gives 1, and the tenth, index 9, gives 10. With no selection the index is -1, so the result
     * is 0.
     */
    int getCoordSystemNumber() {
        return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
    }

    boolean isGenerationSoftwareThis() {
        return jRadioButtonGenerationSoftwareThis.isSelected();
    }

    boolean isGenerationSoftwareOpen() {
        return jRadioButtonGenerationSoftwareOpen.isSelected();
    }

    String getSaveLas() {
        return jTextFieldSaveLas.getText();
    }

    String getSaveCsvConfirm() {
        return jTextFieldSaveCsvConfirm.getText();
    }

    String getSaveShpPolyline() {
        return jTextFieldSaveShpPolyline.getText();
    }

    /**
     * Only the LAS input and LAS output fields are checked, in that order. The method returns
     * false at the first failing check, so the output field is not checked while the input field
     * fails. The CSV and shapefile paths are not checked here.
     */
    private boolean checkValid() {

        if (!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {
            return false;
        }

        if (!SwingUtil.checkString(menuName, "LASの出力ファイル、出力フォルダ", jTextFieldSaveLas)) {
            return false;
        }
        return true;
    }

    /**
     * Centers the dialog over the frame, then clamps it to the screen. Example: frame at (100, 50)
     * sized 800x600 and dialog 400x300 gives (100 + 200, 50 + 150) = (300, 200). If that position
     * would push the dialog off the right or bottom edge, it is pulled back to screen size minus
     * dialog size. It never goes below 0, even when the dialog is larger than the screen.
     */
    void setLocationToCenter(JFrame frame) {
        // The dialog's size is read here, so it should be packed or sized before this method is
        // called. Otherwise the offsets are computed from a zero size.
        Dimension frameSize = this.getSize();
        Dimension ownerSize = frame.getSize();
        Point point = frame.getLocation();
        Dimension screenSize = getToolkit().getScreenSize();

        point.translate((ownerSize.width - frameSize.width) / 2,
                (ownerSize.height - frameSize.height) / 2);

        point.x = Math.max(0, Math.min(point.x,
                (screenSize.width - this.getSize().width)));
        point.y = Math.max(0, Math.min(point.y,
                (screenSize.height - this.getSize().height)));
        this.setLocation(point.x, point.y);
    }

    /**
     * OKボタンが押された
     */
    private void processOk() {
        //入力データのチェック
        if (!checkValid()) {
            // When validation fails the dialog stays open and isOK keeps its value, so the user
            // can correct the fields and press OK again.
            return;
        }

        // Settings are written to the default location before the dialog closes, so the next
        // construction without a file loads these values.
        updateIni(false, null);

        // Set before dispose, so once the modal call returns the caller sees true.
        this.isOK = true;
        // ダイアログを閉じる
        dispose();
    }

    private void processCancel() {
        // Cancel does not save settings, so edits made in this session are lost.
        this.isOK = false;
        // ダイアログを閉じる
        dispose();
    }

    /**
     * 入力データを保存処理
     */
    private void processInitSave() {

        File file = DialogInit.getFileSave(menuName, this);
        // A null file from the save prompt leaves the stored settings unchanged.
        if (file != null) {
            updateIni(false, file);
        }
    }

    /**
     * 開く処理
     */
    private void processInitOpen() {

        File file = DialogInit.getFileOpen(menuName, this);
        // Loading from the picked file overwrites the controls in place and refreshes enablement.
        // The dialog stays open and isOK is not changed.
        if (file != null) {
            updateIni(true, file);
        }
    }
}
