/*
 * Modal Swing dialog that gathers the options for one LAS job: whether a single file or a folder
 * is used, the input path, which of two processing choices to run, the Generation Software source,
 * whether VLRs are copied, and the output path. The constructor builds the layout in jbInit and
 * then loads the last saved values through DialogInit, keyed by the dialog title. initialize
 * resets isOK to false. OK validates both path fields, saves the settings to the default file,
 * sets isOK and disposes. Once the modal call returns, the caller reads isOK and the getters,
 * which read straight from the widgets.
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
 * LAS(.las)の座標を小数点以下３桁に丸めるダイアログ
 */
class LASRoundCoordinate0Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Supplies the main frame used as parent for the LAS file choosers, and the report object
     * passed along when settings are read from or saved to a chosen file.
     */
    private AppMediator appMediator;

    // パラメータ
    private boolean isOK;

    /**
     * Input and output path fields; both are persisted under their own field names, must be
     * non-empty to pass checkValid, and are returned as raw text by the getters.
     */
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

    private final JButton jButtonHelp = new JButton("\u30d8\u30eb\u30d7");
    private final JPanel jPanelFileOrFolder = new JPanel();
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("\u30d5\u30a1\u30a4\u30eb\u3092\u6307\u5b9a");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("\u30d5\u30a9\u30eb\u30c0\u3092\u6307\u5b9a");
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    /**
     * Empty labels act as blank rows in the nine-row centre grid, separating the path section from
     * the processing section and the processing section from the output options.
     */
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JPanel jPanelVariableLengthRecords = new JPanel();
    private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) \u3092\u30b3\u30d4\u30fc\u3059\u308b");
    private final JPanel jPanelProcessCheckXyz = new JPanel();
    private final JRadioButton jRadioButtonProcessCheckXyz = new JRadioButton();
    private final JRadioButton jRadioButtonProcessRoundXyz03 = new JRadioButton();
    private final JPanel jPanelProcessProcessRoundXyz03 = new JPanel();
    /**
     * Groups two radio buttons that sit in different bordered panels, so selecting one still
     * deselects the other even though they are not in the same container.
     */
    private final ButtonGroup buttonGroupProcess = new ButtonGroup();

    /**
     * コンストラクタ。
     *
     * @param title ダイアログのタイトル（設定ファイル名にも使用）
     */
    LASRoundCoordinate0Dialog(String title, AppMediator appMediator) {
        // The title must be set before updateIni runs, because DialogInit uses it as the settings
        // key and validation messages show it.
        this.setTitle(title);
        this.appMediator = appMediator;

        // A failure while building the layout is only printed, so the dialog is still constructed,
        // possibly with some widgets not yet placed.
        try {
            this.jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Settings are read only after every widget exists, so saved values override the defaults
        // chosen in jbInit.
        updateIni(true, null);
    }

    private void jbInit() throws Exception {

        // OK ボタン
        this.jButtonOK.setText("OK");
        this.jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processOk();
            }
        });

        // キャンセルボタン
        this.jButtonCancel.setText("\u30ad\u30e3\u30f3\u30bb\u30eb");
        this.jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processCancel();
            }
        });

        // モードを指定
        this.setModal(true); // モーダル

        // 設定を保存ボタン
        this.jButtonInitSave.setText("\u8a2d\u5b9a\u3092\u4fdd\u5b58");
        this.jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processInitSave();
            }
        });

        // 設定を開くボタン
        jButtonInitOpen.setText("\u8a2d\u5b9a\u3092\u958b\u304f");
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processInitOpen();
            }
        });

        // LASファイルの入力パネル
        this.jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT); // 左寄せ
        this.jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS\u30d5\u30a1\u30a4\u30eb(.las)\u5165\u529b", TitledBorder.LEADING, TitledBorder.TOP,
                null, new Color(0, 0, 0)));
        this.jPanelOpenLas.setLayout(this.borderLayout6);

        // LAS指定ボタン
        this.jButtonOpenLas.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jRadioButtonFileOrFolderFile.isSelected();
                // The file/folder choice is read at click time and passed with the field to fill
                // and the main frame as parent, so the chooser follows the current mode.
                DialogOpen.selectOpenLas(
                    jRadioButtonFileOrFolderFile.isSelected(),
                    jTextFieldOpenLas,
                    0,
                    appMediator.getLandFrame());
            }
        });

        // 中央パネル
        this.jPanelCenter.setLayout(new GridLayout(9, 1, 0, 0));
        this.jPanelFileOrFolder.setBorder(new TitledBorder(null, "\u30d5\u30a1\u30a4\u30eb\u6307\u5b9a\u3042\u308b\u3044\u306f\u30d5\u30a9\u30eb\u30c0\u6307\u5b9a", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        this.jPanelCenter.add(this.jPanelFileOrFolder);

        // Zero rows with two columns lets the row count follow the component count, so the two
        // mode buttons share one row.
        this.jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
        this.jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFile);

        this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);
        // Folder mode is the default until a settings file says otherwise.
        this.jRadioButtonFileOrFolderFolder.setSelected(true);
        this.jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);

        this.jButtonOpenLas.setText("\u9078\u629e...");
        this.jPanelOpenLas.add(this.jTextFieldOpenLas, BorderLayout.CENTER);
        this.jPanelOpenLas.add(this.jButtonOpenLas, BorderLayout.EAST);
        this.jPanelCenter.add(this.jPanelOpenLas);
        this.jPanelCenter.add(this.jLabelSpace1);

        // 処理
        this.jPanelProcessCheckXyz.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "\u51e6\u7406", TitledBorder.LEADING, TitledBorder.TOP,
                null, new Color(0, 0, 0)));
        this.jPanelCenter.add(this.jPanelProcessCheckXyz);

        this.jPanelProcessCheckXyz.setLayout(new GridLayout(0, 1, 0, 0));
        this.buttonGroupProcess.add(this.jRadioButtonProcessCheckXyz);
        this.jRadioButtonProcessCheckXyz.setText("XYZ\u5ea7\u6a19\u5024\u3092\u8abf\u3079\u308b");
        // Checking coordinates is the default process, so the dialog never opens with no process
        // selected unless a settings file clears it.
        this.jRadioButtonProcessCheckXyz.setSelected(true);
        this.jPanelProcessCheckXyz.add(this.jRadioButtonProcessCheckXyz);

        // This panel repeats the same border title as the one above, giving each process choice
        // its own box within one radio group.
        this.jPanelProcessProcessRoundXyz03.setBorder(new TitledBorder(null, "\u51e6\u7406", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        this.jPanelCenter.add(this.jPanelProcessProcessRoundXyz03);

        this.jPanelProcessProcessRoundXyz03.setLayout(new GridLayout(0, 1, 0, 0));
        this.buttonGroupProcess.add(this.jRadioButtonProcessRoundXyz03);
        this.jPanelProcessProcessRoundXyz03.add(this.jRadioButtonProcessRoundXyz03);
        this.jRadioButtonProcessRoundXyz03.setText("XYZ\u5ea7\u6a19\u3092\u5c0f\u6570\u70b9\u4ee5\u4e0b\uff13\u6841\u306b\u4e38\u3081\u308b");

        // OK ボタン
        this.jPanelSouth.add(this.jButtonOK, null);
        // キャンセルボタン
        this.jPanelSouth.add(this.jButtonCancel, null);
        // 設定を保存ボタン
        this.jPanelSouth.add(this.jButtonInitSave, null);
        // 設定を開くボタン
        this.jPanelSouth.add(this.jButtonInitOpen, null);

        // 中央パネルをダイアログに追加
        this.getContentPane().add(this.jPanelCenter, BorderLayout.CENTER);

        // LASファイルの出力
        this.jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);

        this.jButtonSaveLas.setText("\u9078\u629e...");
        this.jButtonSaveLas.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The output chooser also follows the file/folder mode at click time, matching how
                // the input chooser behaves.
                DialogSave.selectSaveLas(
                    jRadioButtonFileOrFolderFile.isSelected(),
                    jTextFieldSaveLas,
                    appMediator.getLandFrame());
            }
        });

        this.jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software", TitledBorder.LEADING,
                TitledBorder.TOP, null, new Color(0, 0, 0)));
        // Two columns with rows set to zero places the two Generation Software choices side by
        // side.
        this.jPanelGenerationSoftware.setLayout(this.gl_jPanelGenerationSoftware);
        this.gl_jPanelGenerationSoftware.setColumns(2);
        this.gl_jPanelGenerationSoftware.setRows(0);
        this.jRadioButtonGenerationSoftwareThis.setText("\u3053\u306e\u30a2\u30d7\u30ea\u30b1\u30fc\u30b7\u30e7\u30f3");
        this.jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });

        // Added here, between the process panels and the Generation Software panel, so it lands in
        // the sixth grid row.
        this.jPanelCenter.add(this.jLabelSpace2);

        this.buttonGroupGenerationSoftware.add(this.jRadioButtonGenerationSoftwareThis);
        // Keeping the string from the source LAS is the default Generation Software choice.
        this.jRadioButtonGenerationSoftwareOpen.setSelected(true);
        this.jRadioButtonGenerationSoftwareOpen.setText("\u5143\u306eLAS\u306b\u8a18\u9332\u3055\u308c\u3066\u3044\u308b\u6587\u5b57\u5217");
        this.jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        this.buttonGroupGenerationSoftware.add(this.jRadioButtonGenerationSoftwareOpen);
        // Open is added before This, so it takes the left cell.
        this.jPanelGenerationSoftware.add(this.jRadioButtonGenerationSoftwareOpen, null);
        this.jPanelGenerationSoftware.add(this.jRadioButtonGenerationSoftwareThis, null);
        this.jPanelCenter.add(this.jPanelGenerationSoftware);

        this.jPanelVariableLengthRecords.setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        this.jPanelCenter.add(this.jPanelVariableLengthRecords);
        this.jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));

        // VLR copying starts enabled until a settings file says otherwise.
        this.jCheckBoxVariableLengthRecords.setSelected(true);
        this.jPanelVariableLengthRecords.add(this.jCheckBoxVariableLengthRecords);

        this.jPanelSaveLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LAS(.las)\u30d5\u30a1\u30a4\u30eb\u51fa\u529b", TitledBorder.LEADING, TitledBorder.TOP,
                null, new Color(0, 0, 0)));
        this.jPanelSaveLas.setLayout(this.bl_jPanelSaveLas);

        this.jPanelSaveLas.add(this.jTextFieldSaveLas, BorderLayout.CENTER);
        this.jPanelSaveLas.add(this.jButtonSaveLas, BorderLayout.EAST);
        this.jPanelCenter.add(this.jPanelSaveLas);

        // ボタンパネルをダイアログに追加
        this.getContentPane().add(this.jPanelSouth, BorderLayout.SOUTH);
        this.jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The help key is a fixed literal, so renaming the class does not change which
                // help topic opens.
                DialogHelp.processHelp("LASRoundCoordinate0Dialog");
            }
        });
        // Added last, the help button sits after OK, Cancel and the two settings buttons in the
        // south row.
        this.jPanelSouth.add(this.jButtonHelp);
    }

    /**
     * 設定ファイルを読み込む／設定ファイルを保存する。
     *
     * @param isRead        true=読み込む／false=保存する
     * @param initOpenFile  読み込み／保存するファイル。nullならデフォルトのファイル
     */
    private void updateIni(boolean isRead, File initOpenFile) {

        // Dialogs sharing one title share one set of stored values, since the title is the only
        // key given here.
        DialogInit dialogInit = new DialogInit(this.getTitle());

        // The file must be loaded before the per-widget calls, so that on read they copy stored
        // values into widgets rather than defaults.
        if (isRead) {
            if (initOpenFile == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(initOpenFile.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        // ファイルまたはフォルダ
        dialogInit.updateIni(this.jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
        dialogInit.updateIni(this.jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
        // LASファイルまたはフォルダ
        dialogInit.updateIni(this.jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
        // 処理
        dialogInit.updateIni(this.jRadioButtonProcessCheckXyz, "jRadioButtonProcessCheckXyz", isRead);
        dialogInit.updateIni(this.jRadioButtonProcessRoundXyz03, "jRadioButtonProcessRoundXyz03", isRead);

        // Generation Software
        dialogInit.updateIni(this.jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", isRead);
        dialogInit.updateIni(this.jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", isRead);
        // Variable Length Records (VLRs)
        dialogInit.updateIni(this.jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", isRead);
        // LASファイル出力
        dialogInit.updateIni(this.jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
        // On save, every widget value is gathered first and then written in one step; on read,
        // enabled states are refreshed after all widgets hold their new values.
        if (!isRead) {
            // 設定ファイルを保存する
            if (initOpenFile == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(initOpenFile.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            this.updateEnabled();
        }
    }

    /**
     * 個々の入力欄のON, OFF
     */
    private void updateEnabled() {
    }

    /**
     * ダイアログを開く前の初期化。
     */
    void initialize() {

        // Resetting isOK here means a dialog closed with the window's close box, which bypasses
        // processCancel, still reports false to the caller.
        this.updateEnabled();
        // ダイアログがキャンセルされたとみなす（ボタンでOKが押された時だけ反映する）
        this.isOK = false;
    }

    /**
     * ダイアログがOKなら、trueを返す。
     *
     * @return the isOK
     */
    boolean isOK() {
        // True only after processOk has passed validation and saved the settings, and only until
        // the next initialize.
        return isOK;
    }

    /**
     * Exactly one of the two mode buttons is meant to be on, since they share a ButtonGroup; true
     * means a single file was chosen.
     */
    boolean isFileOrFolderFile() {
        return this.jRadioButtonFileOrFolderFile.isSelected();
    }

    /**
     * LASの入力ファイル、入力フォルダを取得する。
     *
     * @return 入力ファイル、入力フォルダ
     */
    String getOpenLas() {
        // Returned untrimmed; checkValid is what rejects an empty value when OK is pressed.
        return this.jTextFieldOpenLas.getText();
    }

    /**
     * The two process getters read buttons in one group, so at most one of them returns true.
     */
    boolean isProcessCheckXyz() {
        return this.jRadioButtonProcessCheckXyz.isSelected();
    }

    boolean isProcessRoundXyz03() {
        return this.jRadioButtonProcessRoundXyz03.isSelected();
    }

    /**
     * The two Generation Software getters also read one group, so at most one returns true.
     */
    boolean isGenerationSoftwareThis() {
        return this.jRadioButtonGenerationSoftwareThis.isSelected();
    }

    boolean isGenerationSoftwareOpen() {
        return this.jRadioButtonGenerationSoftwareOpen.isSelected();
    }

    /**
     * True when the VLR checkbox is ticked; it starts ticked.
     */
    boolean isVariableLengthRecords() {
        return this.jCheckBoxVariableLengthRecords.isSelected();
    }

    /**
     * Output path as typed or as filled in by the save chooser.
     */
    String getSaveLas() {
        return this.jTextFieldSaveLas.getText();
    }

    /**
     * 有効なら、trueを返す。
     *
     * @return 有効なら、trueを返す
     */
    private boolean checkValid() {
        // LASファイルまたはフォルダ
        if (!SwingUtil.checkString(this.getTitle(), "LAS\u306e\u5165\u529b\u30d5\u30a1\u30a4\u30eb\u3001\u5165\u529b\u30d5\u30a9\u30eb\u30c0", this.jTextFieldOpenLas)) {
            // The output field is only checked once the input field has passed.
            return false;
        }
        // 出力ファイル・フォルダ
        if (!SwingUtil.checkString(this.getTitle(), "LAS\u306e\u51fa\u529b\u30d5\u30a1\u30a4\u30eb\u3001\u51fa\u529b\u30d5\u30a9\u30eb\u30c0", this.jTextFieldSaveLas)) {
            return false;
        }

        // Reached only when both path fields passed checkString.
        return true;
    }

    /**
     * 中央に配置。
     *
     * @param parent 親フレーム
     */
    void setLocationToCenter(JFrame parent) {
        // サイズ取得
        Dimension dialogSize = this.getSize();
        // The dialog must already have its final size here, since both centring and clamping use
        // it.
        Dimension frameSize = parent.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();

        // 親の真ん中に配置
        Point point = parent.getLocation();
        // Integer division; for a parent at (100, 50) sized 800x600 and a 400x300 dialog the
        // offset is (200, 150), giving (300, 200).
        point.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);

        // 画面内に収まるように調整
        point.x = Math.max(0, Math.min(point.x, screenSize.width - this.getSize().width));
        point.y = Math.max(0, Math.min(point.y, screenSize.height - this.getSize().height));
        this.setLocation(point.x, point.y);
    }

    /**
     * OK。
     */
    private void processOk() {
        // 入力が無効なら処理をキャンセルする
        if (!checkValid()) {
            // Invalid input leaves the dialog open with isOK unchanged and nothing saved.
            return;
        }

        // 設定ファイルを保存する
        this.updateIni(false, null);

        // 処理実行
        this.isOK = true;

        // ダイアログを閉じる
        this.dispose();
    }

    /**
     * キャンセル。
     */
    private void processCancel() {
        // 処理をキャンセル
        this.isOK = false;
        // ダイアログを閉じる
        this.dispose();
    }

    /**
     * 設定を保存。
     */
    private void processInitSave() {
        // 設定の保存ファイルを取得する
        File file = DialogInit.getFileSave(this.getTitle(), this);
        // With no file chosen the settings on screen and on disk are left as they are.
        if (file != null) {
            // 設定ファイルを保存する
            this.updateIni(false, file);
        }
    }

    /**
     * 設定を開く。
     */
    private void processInitOpen() {
        // 設定の読込ファイルを取得する
        File file = DialogInit.getFileOpen(this.getTitle(), this);
        // Reading a chosen file overwrites every persisted widget and then refreshes enabled
        // states, exactly as the constructor does with the default file.
        if (file != null) {
            // 設定ファイルを読み込む
            this.updateIni(true, file);
        }
    }

}
