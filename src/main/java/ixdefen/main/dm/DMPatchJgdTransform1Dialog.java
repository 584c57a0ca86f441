/*
 * Collects the settings for converting DM files (.dm or .kih): an input file or folder, an
 * extension choice, a plane rectangular coordinate system number, a .par elevation-correction
 * parameter file, forward or backward direction, a contour-to-breakline option and an output path.
 * The constructor builds the widgets in jbInit, fills the coordinate combo box, then loads the
 * default stored settings through updateIni(true, null). OK runs checkValid, writes the widget
 * state back with updateIni(false, null), sets isOK and disposes the dialog. The package-private
 * getters read the widgets directly, so they return whatever the widgets hold after the dialog
 * closes. Two extra buttons save the same settings to, or load them from, a file the user chooses.
 */
package ixdefen.main.dm;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * Package-private modal dialog. Its widget fields are created once at construction and never
 * replaced, so every method works on the same component instances.
 */
class DMPatchJgdTransform1Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * appMediator.
     */
    private AppMediator appMediator;

    /**
     * isOK.
     */
    private boolean isOK;

    /**
     * jComboBoxCoordSystemNumber.
     */
    private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();

    /**
     * 入力フォルダ.
     */
    private final JTextField jTextFieldOpenDm = new JTextField();

    /**
     * 出力ファイル.
     */
    private final JTextField jTextFieldSaveDm = new JTextField();

    /**
     * jPanelCenter.
     */
    private final JPanel jPanelCenter = new JPanel();

    /**
     * jPanelSouth.
     */
    private final JPanel jPanelSouth = new JPanel();

    /**
     * OKボタン.
     */
    private final JButton jButtonOK = new JButton();

    /**
     * キャンセルボタン.
     */
    private final JButton jButtonCancel = new JButton();

    /**
     * 入力フォルダパネル.
     */
    private final JPanel jPanelOpenDm = new JPanel();

    /**
     * 入力フォルダを選択ボタン.
     */
    private final JButton jButtonOpenDm = new JButton();

    /**
     * BorderLayout2.
     */
    private final BorderLayout bl_jPanelOpenDm = new BorderLayout();

    /**
     * バーダーレイアウト.
     */
    private final BorderLayout bl_jPanelSaveDm = new BorderLayout();

    /**
     * 出力ファイルを選択ボタン.
     */
    private final JButton jButtonSaveDm = new JButton();

    /**
     * jPanelSaveDm.
     */
    private final JPanel jPanelSaveDm = new JPanel();

    /**
     * jButtonInitSave.
     */
    private final JButton jButtonInitSave = new JButton();

    /**
     * jButtonInitOpen.
     */
    private final JButton jButtonInitOpen = new JButton();

    /**
     * 拡張子パネル.
     */
    private final JPanel jPanelExtension = new JPanel();

    /**
     * 拡張子パネルレイアウト.
     */
    private final GridLayout gl_jPanelExtension = new GridLayout();

    /**
     * .dmラジオボタン.
     */
    private final JRadioButton jRadioButtonExtensionDm = new JRadioButton();

    /**
     * .kihラジオボタン.
     */
    private final JRadioButton jRadioButtonExtensionKih = new JRadioButton();

    /**
     * ButtonGroupExtension.
     */
    private final ButtonGroup buttonGroupExtension = new ButtonGroup();

    /**
     * ファイル指定あるいは、フォルダ指定パネル.
     */
    private final JPanel jPanelFileOrFolder = new JPanel();

    /**
     * ファイル指定ラジオボタン.
     */
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");

    /**
     * フォルダ指定ラジオボタン.
     */
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");

    /**
     * ButtonGroupFileOrFolder.
     */
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();

    /**
     * ヘルプボタン.
     */
    private final JButton jButtonHelp = new JButton();

    /**
     * jLabelSpace0.
     */
    private final JLabel jLabelSpace0 = new JLabel("");

    /**
     * jLabelSpace1.
     */
    private final JLabel jLabelSpace1 = new JLabel("");

    /**
     * jPanelOpenPar.
     */
    private final JPanel jPanelOpenPar = new JPanel();

    /**
     * jTextFieldOpenPar.
     */
    private final JTextField jTextFieldOpenPar = new JTextField();

    /**
     * 入力parを選択ボタン.
     */
    private final JButton jButtonOpenPar = new JButton();

    /**
     * 変換パネル.
     */
    private final JPanel jPanelTransform = new JPanel();

    /**
     * jRadioButtonIsTransformForword.
     */
    private final JRadioButton jRadioButtonIsTransformForword = new JRadioButton("順変換");

    /**
     * jRadioButtonIsTransformBackword.
     */
    private final JRadioButton jRadioButtonIsTransformBackword = new JRadioButton("逆変換");

    /**
     * buttonGroupTransform.
     */
    private final ButtonGroup buttonGroupTransform = new ButtonGroup();

    /**
     * jPanelCoordSystemNumber.
     */
    private final JPanel jPanelCoordSystemNumber = new JPanel();

    /**
     * jLabelSpace2.
     */
    private final JLabel jLabelSpace2 = new JLabel("");

    /**
     * jPanelProcessControur.
     */
    private final JPanel jPanelProcessControur = new JPanel();

    /**
     * 等高線と標高注記(710?)の分類コードをブレークライン(7521)に RadioButton.
     */
    private final JRadioButton jRadioButtonIsProcessContourToBreakline = new JRadioButton("等高線と標高注記(710?)の分類コードをブレークライン(7521)にする");

    /**
     * jLabelSpace3.
     */
    private final JLabel jLabelSpace3 = new JLabel("");

    /**
     * コンストラクタ.
     * @param title title
     * @param newAppMediator newAppMediator
     */
    DMPatchJgdTransform1Dialog(final String title, final AppMediator newAppMediator) {
        // Builds the dialog with no owner; the title set next is also passed to DialogInit and
        // shown in warning and validation messages.
        super();
        this.setTitle(title);
        this.appMediator = newAppMediator;
        // An exception from jbInit is only printed, and construction continues with whatever
        // layout was built before it.
        try {
            this.jbInit();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The combo box is filled before updateIni(true, null) runs, so the stored coordinate
        // system setting is applied to a populated list rather than an empty one.
        SwingUtil.initializeComboBoxCoordSystemNumber(this.jComboBoxCoordSystemNumber);
        // Passing null selects the default settings file rather than one chosen by the user;
        // reading also refreshes which extension radios are enabled.
        this.updateIni(true, null);
    }

    /**
     * ダイアログの初期化を行います.
     * @throws Exception Exception
     */
    private void jbInit() throws Exception {
        // Each button handler only delegates to a processButton method, so all OK, cancel and
        // settings behaviour lives in those methods rather than in the listeners.
        this.jButtonOK.setText("OK");
        this.jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                DMPatchJgdTransform1Dialog.this.processButtonOK();
            }
        });
        this.jButtonCancel.setText("キャンセル");
        this.jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                DMPatchJgdTransform1Dialog.this.processButtonCancel();
            }
        });
        // With the dialog modal, showing it blocks the caller until processButtonOK or
        // processButtonCancel calls dispose, after which isOK and the getters can be read.
        this.setModal(true);
        this.jButtonInitSave.setText("設定を保存");
        this.jButtonInitSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                DMPatchJgdTransform1Dialog.this.processButtonInitSave();
            }
        });
        this.jButtonInitOpen.setText("設定を開く");
        this.jButtonInitOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                DMPatchJgdTransform1Dialog.this.processButtonInitOpen();
            }
        });
        this.jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
        this.jPanelOpenDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル(.dm .kih)入力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        this.jPanelOpenDm.setLayout(this.bl_jPanelOpenDm);
        this.jButtonOpenDm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The file radio's state is passed along, so the same button picks either a single
                // file or a folder; the chosen path is written into jTextFieldOpenDm.
                DialogOpen.selectOpenDm(DMPatchJgdTransform1Dialog.this.jRadioButtonFileOrFolderFile.isSelected(), DMPatchJgdTransform1Dialog.this.jTextFieldOpenDm, DMPatchJgdTransform1Dialog.this.appMediator.getLandFrame());
            }
        });
        // Twelve rows in one column match the twelve children added below: eight bordered panels
        // and four empty labels that act as spacer rows, each row getting the same height.
        this.jPanelCenter.setLayout(new GridLayout(12, 1, 0, 0));
        this.jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        this.jPanelCenter.add(this.jPanelFileOrFolder, null);
        this.jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
        // Both file/folder radios call updateEnabled on every click, so the extension radios are
        // enabled only while folder mode is selected.
        this.jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                DMPatchJgdTransform1Dialog.this.updateEnabled();
            }
        });
        // File mode is the default until updateIni applies stored values.
        this.jRadioButtonFileOrFolderFile.setSelected(true);
        this.jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFile);
        this.buttonGroupFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);
        this.jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                DMPatchJgdTransform1Dialog.this.updateEnabled();
            }
        });
        this.jPanelFileOrFolder.add(this.jRadioButtonFileOrFolderFolder);
        this.jButtonOpenDm.setText("選択...");
        this.jPanelOpenDm.add(this.jTextFieldOpenDm, BorderLayout.CENTER);
        this.jPanelOpenDm.add(this.jButtonOpenDm, BorderLayout.EAST);
        this.jPanelCenter.add(this.jPanelOpenDm, null);
        this.jPanelExtension.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        this.jPanelExtension.setLayout(this.gl_jPanelExtension);
        this.gl_jPanelExtension.setColumns(2);
        // The .dm and .kih radios share one ButtonGroup, so exactly one extension stays selected
        // once either is chosen.
        this.buttonGroupExtension.add(this.jRadioButtonExtensionDm);
        this.jRadioButtonExtensionDm.setText(".dm");
        this.jRadioButtonExtensionDm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                DMPatchJgdTransform1Dialog.this.updateEnabled();
            }
        });
        this.buttonGroupExtension.add(this.jRadioButtonExtensionKih);
        // .kih is the default extension until stored settings replace it.
        this.jRadioButtonExtensionKih.setSelected(true);
        this.jRadioButtonExtensionKih.setText(".kih");
        this.jRadioButtonExtensionKih.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                DMPatchJgdTransform1Dialog.this.updateEnabled();
            }
        });
        this.jPanelExtension.add(this.jRadioButtonExtensionDm, null);
        this.jPanelExtension.add(this.jRadioButtonExtensionKih, null);
        this.jPanelCenter.add(this.jPanelExtension, null);
        this.jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
        this.jButtonSaveDm.setText("選択...");
        this.jButtonSaveDm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Like the input chooser, the output chooser receives the current file/folder
                // mode; the path it returns goes into jTextFieldSaveDm.
                DialogSave.selectSaveTxt(DMPatchJgdTransform1Dialog.this.jRadioButtonFileOrFolderFile.isSelected(), DMPatchJgdTransform1Dialog.this.jTextFieldSaveDm, 0, DMPatchJgdTransform1Dialog.this.appMediator.getLandFrame());
            }
        });
        this.jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        this.jPanelCenter.add(this.jPanelCoordSystemNumber, null);
        this.jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
        this.jPanelCoordSystemNumber.add(this.jComboBoxCoordSystemNumber, null);
        this.jPanelCenter.add(jLabelSpace0, null);
        this.jPanelOpenPar.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "標高補正パラメータファイル　.par　（入力ファイル）例 hyokorevBM_jgd2024_h.par", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        this.jPanelCenter.add(this.jPanelOpenPar, null);
        this.jPanelOpenPar.setLayout(new BorderLayout(0, 0));
        this.jTextFieldOpenPar.setHorizontalAlignment(SwingConstants.LEFT);
        this.jPanelOpenPar.add(this.jTextFieldOpenPar, BorderLayout.CENTER);
        this.jButtonOpenPar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Unlike the DM chooser, the .par chooser is always called with true, whatever the
                // file/folder mode is.
                DialogOpen.selectOpenPar(true, DMPatchJgdTransform1Dialog.this.jTextFieldOpenPar, DMPatchJgdTransform1Dialog.this.appMediator.getLandFrame());
            }
        });
        this.jButtonOpenPar.setText("選択...");
        this.jPanelOpenPar.add(this.jButtonOpenPar, BorderLayout.EAST);
        this.jPanelCenter.add(this.jLabelSpace1, null);
        this.jPanelTransform.setBorder(new TitledBorder(null, "変換", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        this.jPanelCenter.add(this.jPanelTransform, null);
        this.jPanelTransform.setLayout(new GridLayout(0, 2, 0, 0));
        this.buttonGroupTransform.add(this.jRadioButtonIsTransformForword);
        // Forward and backward share buttonGroupTransform, and forward is selected by default, so
        // exactly one direction is always on.
        this.jRadioButtonIsTransformForword.setSelected(true);
        this.jPanelTransform.add(this.jRadioButtonIsTransformForword, null);
        this.buttonGroupTransform.add(this.jRadioButtonIsTransformBackword);
        this.jPanelTransform.add(this.jRadioButtonIsTransformBackword, null);
        this.jPanelCenter.add(this.jLabelSpace2, null);
        this.jPanelProcessControur.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "処理", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        this.jPanelCenter.add(this.jPanelProcessControur, null);
        this.jPanelProcessControur.setLayout(new GridLayout(0, 1, 0, 0));
        // This radio belongs to no ButtonGroup, so a click toggles it on and off like a check box;
        // it starts selected.
        this.jRadioButtonIsProcessContourToBreakline.setSelected(true);
        this.jPanelProcessControur.add(this.jRadioButtonIsProcessContourToBreakline, null);
        this.jPanelCenter.add(this.jLabelSpace3, null);
        this.jPanelSaveDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル(.dm .kih)出力(ファイルまたはフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        this.jPanelSaveDm.setLayout(this.bl_jPanelSaveDm);
        this.jPanelSaveDm.add(this.jTextFieldSaveDm, BorderLayout.CENTER);
        this.jPanelSaveDm.add(this.jButtonSaveDm, BorderLayout.EAST);
        // The output panel is the twelfth and last row of the grid.
        this.jPanelCenter.add(this.jPanelSaveDm);
        this.jPanelSouth.add(this.jButtonOK, null);
        this.jPanelSouth.add(this.jButtonCancel, null);
        this.jPanelSouth.add(this.jButtonInitSave, null);
        this.jPanelSouth.add(this.jButtonInitOpen, null);
        // Both panels go into the content pane's BorderLayout: the form fills the centre and the
        // button row sits along the bottom.
        this.getContentPane().add(this.jPanelCenter, BorderLayout.CENTER);
        this.getContentPane().add(this.jPanelSouth, BorderLayout.SOUTH);
        this.jButtonHelp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The help topic is looked up by this fixed string rather than by the dialog
                // title.
                DialogHelp.processHelp("DMPatchJgdTransform1Dialog");
            }
        });
        this.jButtonHelp.setText("ヘルプ");
        // The help button is added last, so it appears after OK, Cancel and the two settings
        // buttons.
        this.jPanelSouth.add(this.jButtonHelp);
    }

    /**
     * コンポーネントから設定ファイルへデーターを設定する、設定ファイルからコンポーネントへデーターを設定します.
     * @param read read、trueの場合は、設定ファイルからコンポーネントへデーターを設定します。
     *             falseの場合は、コンポーネントから設定ファイルへデーターを設定します。
     * @param file file
     */
    private void updateIni(final boolean read, final File file) {
        // A new DialogInit is created on each call from the dialog title, and the same object then
        // serves the read and the write paths.
        DialogInit dialogInit = new DialogInit(this.getTitle());
        if (read) {
            // 設定ファイルを読み込み.
            if (file == null) {
                // A null file means the default settings location; a non-null file is read by
                // absolute path, with the application's report passed along.
                dialogInit.readFile();
            } else {
                dialogInit.readFile(file.getAbsolutePath(), this.appMediator.getLandReport());
            }
        }

        // Each call pairs a widget with a fixed key. With read true the stored value goes into the
        // widget; with false the widget's value goes into the store. Because one list of calls
        // handles both directions, the keys always match between saving and loading.
        dialogInit.updateIni(this.jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
        dialogInit.updateIni(this.jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
        dialogInit.updateIni(this.jTextFieldOpenDm, "jTextFieldOpenDm", read);

        dialogInit.updateIni(this.jRadioButtonExtensionDm, "jRadioButtonExtensionDm", read);
        dialogInit.updateIni(this.jRadioButtonExtensionKih, "jRadioButtonExtensionKih", read);
        // The combo box overload takes one more argument than the other calls; null is passed for
        // it here.
        dialogInit.updateIni(this.jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
        dialogInit.updateIni(this.jTextFieldOpenPar, "jTextFieldOpenPar", read);
        dialogInit.updateIni(this.jRadioButtonIsTransformForword, "jRadioButtonIsTransformForword", read);
        dialogInit.updateIni(this.jRadioButtonIsTransformBackword, "jRadioButtonIsTransformBackword", read);
        dialogInit.updateIni(this.jRadioButtonIsProcessContourToBreakline, "jRadioButtonIsProcessContourToBreakline", read);

        dialogInit.updateIni(this.jTextFieldSaveDm, "jTextFieldSaveDm", read);

        // On writing, the collected values are saved only after every widget has been copied into
        // dialogInit.
        if (read == false) {
            // 設定ファイルを出力.
            if (file == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(file.getAbsolutePath(), this.appMediator.getLandReport());
            }
        } else {
            // After loading, updateEnabled must run, because setting radio states from code does
            // not fire their action listeners, so the extension radios would otherwise keep a
            // stale enabled state.
            this.updateEnabled();
        }

    }

    /**
     * 状態を更新します.
     */
    private void updateEnabled() {
        // The extension choice only matters in folder mode. In file mode both radios are disabled
        // but keep their selection, so isExtensionDm and isExtensionKih still report it.
        boolean enabled = this.jRadioButtonFileOrFolderFolder.isSelected();
        this.jRadioButtonExtensionDm.setEnabled(enabled);
        this.jRadioButtonExtensionKih.setEnabled(enabled);
    }

    /**
     * 初期化します.
     */
    void initialize() {
        // Resets isOK so that a dialog shown again reports false unless OK succeeds again, and
        // brings the extension radios' enabled state in line with the current mode.
        this.updateEnabled();

        this.isOK = false;
    }

    /**
     * OK/キャンセルを判断します.
     * @return 処理をOK時は、trueを返却します。
     */
    boolean isOK() {
        // True only after processButtonOK has passed checkValid; Cancel and initialize set it back
        // to false.
        return this.isOK;
    }

    /**
     * ファイル指定の場合、オンの時は、trueを返却します。
     * @return ファイル指定の場合、オンの時は、trueを返却します。
     */
    boolean isFileOrFolderFile() {
        return this.jRadioButtonFileOrFolderFile.isSelected();
    }

    /**
     * getOpenDm.
     * @return String
     */
    String getOpenDm() {
        return this.jTextFieldOpenDm.getText();
    }

    /**
     * .dm(拡張子指定の場合、オンの時は、trueを返却します。).
     * @return .dm(拡張子指定の場合、オンの時は、trueを返却します。)
     */
    boolean isExtensionDm() {
        return this.jRadioButtonExtensionDm.isSelected();
    }

    /**
     * .kih(拡張子指定の場合、オンの時は、trueを返却します。).
     * @return     .kih(拡張子指定の場合、オンの時は、trueを返却します。)
     */
    boolean isExtensionKih() {
        return this.jRadioButtonExtensionKih.isSelected();
    }

    /**
     * getCoordSystemNumber.
     * @return int
     */
    int getCoordSystemNumber() {
        // 平面直角座標系番号設定
        final int index = this.jComboBoxCoordSystemNumber.getSelectedIndex();
        // The combo index is zero-based and the system number one-based: index 0 gives system 1,
        // index 8 gives system 9. With no selection getSelectedIndex returns -1, which yields 0.
        return index + 1;
    }

    /**
     * 入力parファイル.
     * @return String
     */
    String getOpenPar() {
        return this.jTextFieldOpenPar.getText();
    }

    /**
     * jRadioButtonIsTransformForwordがonの場合、trueを返却します。順変換<br>
     * @return jRadioButtonIsTransformForwordがonの場合、trueを返却します。順変換
     */
    boolean isTransformForword() {
        return this.jRadioButtonIsTransformForword.isSelected();
    }

    /**
     * jRadioButtonIsTransformBackwordがonの場合、trueを返却します。逆変換
     * @return jRadioButtonIsTransformBackwordがonの場合、trueを返却します。逆変換
     */
    boolean isTransformBackword() {
        return this.jRadioButtonIsTransformBackword.isSelected();
    }

    /**
     * 出力ファイル.<br>
     * @return 出力ファイル.
     */
    String getSaveDm() {
        return this.jTextFieldSaveDm.getText();
    }

    /**
     * 値が適正かチェックします.
     * @return 値が適正の場合、true
     */
    private boolean checkValid() {

        // The checks run in order and stop at the first failing field, so the output field is
        // checked only once the input field passes.
        if (!SwingUtil.checkString(this.getTitle(), "入力フォルダ", this.jTextFieldOpenDm)) {
            return false;
        }

        if (!SwingUtil.checkString(this.getTitle(), "出力フォルダ", this.jTextFieldSaveDm)) {
            return false;
        }

        // Input and output are compared only in folder mode, and only as exact text: compareTo
        // returns 0 only for identical strings.
        if (this.jRadioButtonFileOrFolderFolder.isSelected()) {
            if (this.jTextFieldOpenDm.getText().compareTo(this.jTextFieldSaveDm.getText()) == 0) {
                // The warning is shown through the mediator, and the false result keeps the dialog
                // open.
                this.appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
                return false;
            }
        }

        return true;
    }

    /**
     * ダイアログの表示位置をFrameの真ん中に設定します.
     * @param frame frame
     */
    void setLocationToCenter(final JFrame frame) {
        // Centres the dialog over the frame and then clamps it to the screen. Example: frame at
        // (100, 50) of size 800x600 and a 400x300 dialog give (100 + 200, 50 + 150) = (300, 200).
        Dimension dialogSize = this.getSize();
        Dimension frameSize = frame.getSize();

        Dimension screenSize = this.getToolkit().getScreenSize();
        Point center = frame.getLocation();

        center.translate((frameSize.width - dialogSize.width) / 2,(frameSize.height - dialogSize.height) / 2);
        // min keeps the right edge on screen and max keeps the left edge at 0 or more; a dialog
        // wider than the screen therefore lands at x = 0.
        center.x = Math.max(0, Math.min(center.x, screenSize.width - this.getSize().width));
        // The same clamp is applied vertically, so a dialog taller than the screen lands at y = 0.
        center.y = Math.max(0, Math.min(center.y, screenSize.height - this.getSize().height));

        this.setLocation(center.x, center.y);
    }

    /**
     * OkButtonを処理します.
     */
    private void processButtonOK() {
        // Invalid input leaves the dialog open and isOK unchanged.
        if (!this.checkValid()) {
            return;
        }

        // The settings are saved to the default file before isOK is set, so even a canceled dialog
        // next time starts from the last accepted values.
        this.updateIni(false, null);

        this.isOK = true;

        // dispose closes the modal dialog, which returns control to the code that showed it.
        this.dispose();
    }

    /**
     * CancelButtonを処理します.
     */
    private void processButtonCancel() {
        // Cancel closes without calling updateIni, so edits made in this session are not stored.
        this.isOK = false;
        this.dispose();
    }

    /**
     * 初期化設定ファイル保存.
     */
    private void processButtonInitSave() {
        // The chooser's title comes from the dialog title; a null result means the user chose no
        // file, and nothing is saved.
        File file = DialogInit.getFileSave(this.getTitle(), this);
        if (file != null) {
            this.updateIni(false, file);
        }
    }

    /**
     * 初期化設定ファイル呼び出し.
     */
    private void processButtonInitOpen() {
        // Loading a chosen file goes through the same updateIni read path as the constructor,
        // including the updateEnabled refresh; a null file leaves the widgets unchanged.
        File file = DialogInit.getFileOpen(this.getTitle(), this);
        if  (file != null) {
            this.updateIni(true, file);
        }
    }

}
