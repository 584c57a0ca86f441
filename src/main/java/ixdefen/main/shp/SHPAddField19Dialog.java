/*
 * Modal Swing dialog that gathers the settings for adding a field to a shapefile: an input path in
 * file or folder mode, a source field name, a decimal place count from 0 to 3, a name for the
 * added field, and an output path. The constructor builds the widgets in jbInit and then loads
 * saved values into them through updateIni(true, ...). OK validates the paths, writes the widgets
 * back to the default settings with updateIni(false, null), sets isOK and disposes. Cancel only
 * clears isOK. Callers read isOK and the getters after the modal call returns.
 */
package ixdefen.main.shp;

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

/**
 * SHPに属性を追加ダイアログ
 */
class SHPAddField19Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private String menuName;
    private String classNameAction;
    private AppMediator appMediator;
    /**
     * True only after processOk has passed validation and saved the settings. processCancel and
     * initialize clear it, so the caller should read it after the modal dialog returns.
     */
    private boolean isOK;

    private final JTextField jTextFieldOpenShp = new JTextField();
    private final JTextField jTextFieldSaveShp = new JTextField();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenShp = new JPanel();
    private final JButton jButtonOpenShp = new JButton();
    private final BorderLayout bl_jPanelOpenShp = new BorderLayout();
    private final BorderLayout bl_jPanelSaveShp = new BorderLayout();
    private final JButton jButtonSaveShp = new JButton();
    private final JPanel jPanelSaveShp = new JPanel();
    /**
     * Keeps the two file/folder radio buttons exclusive; the file button's state is read at click
     * time by both path choosers and by isFileOrFolderFile.
     */
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JPanel jPanelFileOrFolder = new JPanel();
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    private final JButton jButtonHelp = new JButton();
    private final JPanel jPanelDecimalPlace = new JPanel();
    private final JRadioButton jChekcBoxDecimalPlace01 = new JRadioButton("1");
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JPanel jPanelFieldNameSrc = new JPanel();
    private final JTextField jTextFieldFieldNameSrc = new JTextField();
    private final JPanel jPanelFieldNameDst = new JPanel();
    private final JTextField jTextFieldFieldNameDst = new JTextField();
    private final JRadioButton jChekcBoxDecimalPlace00 = new JRadioButton("0");
    private final JRadioButton jChekcBoxDecimalPlace02 = new JRadioButton("2");
    private final JRadioButton jChekcBoxDecimalPlace03 = new JRadioButton("3");
    /**
     * Lets only one decimal place button be selected at a time, which the first-match checks in
     * getDecimalPlace depend on.
     */
    private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();

    /**
     * @param menuName_ メニュー名
     * @param classNameAction_ アクションクラス名
     * @param selectIniFile 読み込む初期化ファイル
     */
    SHPAddField19Dialog(final String menuName_, final String classNameAction_, final File selectIniFile, final AppMediator appMediator_) {
        setTitle(menuName_ + " --- 「バッチ処理(複数メニュー指定)」対応");
        menuName = menuName_;
        classNameAction = classNameAction_;
        appMediator = appMediator_;

        try {
            // jbInit must run before updateIni so the widgets exist with their built-in defaults,
            // which loaded values then overwrite; an exception here is printed and construction
            // continues.
            jbInit();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        // A null selectIniFile makes DialogInit use its default settings file for this menu and
        // action class.
        updateIni(true, selectIniFile);
    }

    /**
     * UI初期化
     */
    private void jbInit() throws Exception {
        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                processOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                processCancel();
            }
        });
        // Because the dialog is modal, setVisible blocks the caller until dispose, so isOK and the
        // getters hold the final values when control returns.
        setModal(true);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                processInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                processInitOpen();
            }
        });
        // The eight rows match, in order, the eight adds below: file/folder choice, input SHP,
        // spacer, source field, decimal places, destination field, spacer, output SHP. Add order
        // sets the on-screen order.
        jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        jPanelCenter.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "入力のファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        // File mode is only the starting default; updateIni can load either radio state over it.
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jTextFieldOpenShp.setHorizontalAlignment(JTextField.LEFT);
        jPanelCenter.add(jPanelOpenShp);
        jPanelOpenShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SHPファイル(入力)", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenShp.setLayout(bl_jPanelOpenShp);
        jButtonOpenShp.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
               // The file/folder state is read when the button is clicked, so the chooser follows
               // the current radio selection and writes the chosen path into the input text field.
               DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame()); //SHPファイル選択
            }
        });
        jButtonOpenShp.setText("選択...");
        jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
        jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
        jTextFieldSaveShp.setHorizontalAlignment(JTextField.LEFT);
        jButtonSaveShp.setText("選択...");
        jButtonSaveShp.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShp, 0, appMediator.getLandFrame()); //SHPファイル選択
            }
        });
        jPanelCenter.add(jLabelSpace0);
        jPanelFieldNameSrc.setBorder(new TitledBorder(null, "入力のシェープファイルのフィールド名", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelFieldNameSrc);
        // With five columns and a single text field, the field fills one fifth of the row width.
        jPanelFieldNameSrc.setLayout(new GridLayout(0, 5, 0, 0));
        // "Depth" is a default shown only until saved settings replace it.
        jTextFieldFieldNameSrc.setText("Depth");
        jTextFieldFieldNameSrc.setHorizontalAlignment(JTextField.LEFT);
        jPanelFieldNameSrc.add(jTextFieldFieldNameSrc, null);
        jPanelDecimalPlace.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelDecimalPlace);
        jPanelDecimalPlace.setLayout(new GridLayout(0, 4, 0, 0));

        buttonGroupDecimalPlace.add(jChekcBoxDecimalPlace00);
        jPanelDecimalPlace.add(jChekcBoxDecimalPlace00, null);

        buttonGroupDecimalPlace.add(jChekcBoxDecimalPlace01);
        // Selects 1 as the default, the same value getDecimalPlace returns when no button is
        // selected.
        jChekcBoxDecimalPlace01.setSelected(true);
        jPanelDecimalPlace.add(jChekcBoxDecimalPlace01, null);

        buttonGroupDecimalPlace.add(jChekcBoxDecimalPlace02);
        jPanelDecimalPlace.add(jChekcBoxDecimalPlace02, null);

        buttonGroupDecimalPlace.add(jChekcBoxDecimalPlace03);
        jPanelDecimalPlace.add(jChekcBoxDecimalPlace03, null);
        jPanelFieldNameDst.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "追加するフィールド名", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelFieldNameDst);
        jPanelFieldNameDst.setLayout(new GridLayout(0, 5, 0, 0));
        jTextFieldFieldNameDst.setText("Depth_01");
        jTextFieldFieldNameDst.setHorizontalAlignment(JTextField.LEFT);
        jPanelFieldNameDst.add(jTextFieldFieldNameDst, null);
        jPanelCenter.add(jLabelSpace1);
        jPanelCenter.add(jPanelSaveShp);
        jPanelSaveShp.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "SHPファイル（出力）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelSaveShp.setLayout(bl_jPanelSaveShp);
        jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
        jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                DialogHelp.processHelp("SHPAddField19Dialog");
            }
        });
        jButtonHelp.setText("ヘルプ");
        jPanelSouth.add(jButtonHelp);
    }

    /**
     * 初期化設定の読込み・保存
     */
    void updateIni(final boolean isFlagRead, final File selectIniFile) {
        // The settings store is keyed by menuName and classNameAction. The no-argument read and
        // save use the default file; with a path, progress is reported through the land report.
        final DialogInit init = new DialogInit(menuName, classNameAction);  //初期化ファイルの読取り・保存対応
        if (isFlagRead) {
            if (selectIniFile == null) init.readFile();
            else init.readFile(selectIniFile.getAbsolutePath(), appMediator.getLandReport());
        }
        // Each call binds a widget to a key that equals its field name, and isFlagRead sets the
        // direction. Renaming a key would leave previously saved values unread, and each radio
        // button of a group is stored under its own key.
        init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isFlagRead);
        init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isFlagRead);
        init.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isFlagRead);
        init.updateIni(jTextFieldFieldNameSrc, "jTextFieldFieldNameSrc", isFlagRead);
        init.updateIni(jChekcBoxDecimalPlace00, "jChekcBoxDecimalPlace00", isFlagRead);
        init.updateIni(jChekcBoxDecimalPlace01, "jChekcBoxDecimalPlace01", isFlagRead);
        init.updateIni(jChekcBoxDecimalPlace02, "jChekcBoxDecimalPlace02", isFlagRead);
        init.updateIni(jChekcBoxDecimalPlace03, "jChekcBoxDecimalPlace03", isFlagRead);
        init.updateIni(jTextFieldFieldNameDst, "jTextFieldFieldNameDst", isFlagRead);
        init.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isFlagRead);
        // Saving happens only after every widget has been registered above, so the written file
        // holds the full current state.
        if (!isFlagRead) {
            if (selectIniFile == null) init.saveFile();
            else init.saveFile(selectIniFile.getAbsolutePath(), appMediator.getLandReport());
        }
        else {
            updateEnabled();
        }
    }

    /**
     * 使用可能か否か設定
     */
    private void updateEnabled() {

    }

    /**
     * 入力内容の検証
     */
    private boolean checkValid() {
        // Validation stops at the first failure: input path, then output path, then the same-path
        // check. The field names and decimal places are not examined here.
        if (!SwingUtil.checkString(menuName, "SHPファイル（入力）", jTextFieldOpenShp)) return false;
        if (!SwingUtil.checkString(menuName, "SHPファイル（出力）", jTextFieldSaveShp)) return false;
        // Both file mode and folder mode compare input and output. compareToIgnoreCase means paths
        // that differ only in letter case count as the same.
        if (jTextFieldOpenShp.getText().compareToIgnoreCase(jTextFieldSaveShp.getText()) == 0) {
            // Returning false here makes processOk return early, so the dialog stays open and the
            // user can change a path.
            appMediator.showWarningDialog("SHPの入力と出力は別ファイル(別フォルダ)を指定して下さい");
            return false;
        }
        return true;
    }

    /**
     * 初期化
     */
    void initialize() {
        // Resetting isOK lets a reused dialog start as not confirmed until OK is pressed again.
        updateEnabled();
        isOK = false;
    }

    /**
     * OKボタンによる閉じる指示
     */
    boolean isOK() {
        return isOK;
    }

    /**
     * ファイル指定かフォルダ指定か
     */
    boolean isFileOrFolderFile() {
        return jRadioButtonFileOrFolderFile.isSelected();
    }

    /**
     * 入力SHP
     */
    String getOpenShp() {
        return jTextFieldOpenShp.getText();
    }

    /**
     * フィールド名-入力
     */
    String getFieldNameSrc() {
        return jTextFieldFieldNameSrc.getText();
    }

    /**
     * 小数点以下桁数
     */
    int getDecimalPlace() {
        // The first selected button decides the result. If none is selected, the method logs the
        // case and returns 1, matching the default selection.
        if (jChekcBoxDecimalPlace00.isSelected()) return 0;
        if (jChekcBoxDecimalPlace01.isSelected()) return 1;
        if (jChekcBoxDecimalPlace02.isSelected()) return 2;
        if (jChekcBoxDecimalPlace03.isSelected()) return 3;
        ErrorLog.println("SHPAddField19Dialog::getDecimalPlace unknown");
        return 1;
    }

    /**
     * フィールド名-出力
     */
    String getFieldNameDst() {
        return jTextFieldFieldNameDst.getText();
    }

    /**
     * 出力SHP
     */
    String getSaveShp() {
        return jTextFieldSaveShp.getText();
    }

    /**
     * 中央に表示
     */
    void setLocationToCenter(final JFrame parent) {
        // getSize is read before the dialog is moved, so it must already have its final size, from
        // pack or setSize, for the centering to be correct.
        final Dimension dialogSize = getSize();
        final Dimension frameSize = parent.getSize();
        final Dimension screenSize = getToolkit().getScreenSize();
        final Point loc = parent.getLocation();
        // Example: parent at (100, 50) sized 800x600 with a 400x300 dialog gives (100+200, 50+150)
        // = (300, 200).
        loc.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
        // Clamping keeps the dialog on screen. On a 1920-wide screen with a 400-wide dialog, x is
        // limited to 0..1520. If the dialog is wider than the screen, the max with 0 puts it at
        // the left edge.
        loc.x = Math.max(0, Math.min(loc.x, screenSize.width - getSize().width));
        loc.y = Math.max(0, Math.min(loc.y, screenSize.height - getSize().height));
        setLocation(loc.x, loc.y);
    }

    /**
     * OKボタン
     */
    private void processOk() {
        // If validation fails, isOK is left unchanged and the dialog stays open.
        if (!checkValid()) return;
        // Saving to the default settings happens only on OK, so the next dialog for this menu
        // opens with these values, while Cancel persists nothing.
        updateIni(false, null);
        isOK = true;
        // dispose ends the modal wait in the caller after isOK has been set.
        dispose();
    }

    /**
     * キャンセルボタン
     */
    private void processCancel() {
        isOK = false;
        dispose();
    }

    /**
     * 設定を保存
     */
    private void processInitSave() {
        final File selectSaveFile = DialogInit.getFileSave(menuName, this); //ファイル指定
        // A null result leaves both the widgets and the settings untouched; otherwise the current
        // values are written to the chosen file rather than the default one.
        if (selectSaveFile != null) updateIni(false, selectSaveFile); //設定保存
    }

    /**
     * 設定を開く
     */
    private void processInitOpen() {
        final File selectOpenFile = DialogInit.getFileOpen(menuName, this); //ファイル指定
        // Loading overwrites the widgets from the chosen file, but it neither closes the dialog
        // nor changes isOK.
        if (selectOpenFile != null) updateIni(true, selectOpenFile); //設定読込み
    }

}
