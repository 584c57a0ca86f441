/*
 * A modal Swing dialog that collects the settings for splitting LAS point files by return number.
 * It gathers the input file or folder, a memory-versus-speed choice, which return categories to
 * write, where the Generation Software string comes from, whether to copy VLRs, an optional
 * output-name suffix and the output path. The constructor builds the components with jbInit and
 * then loads stored values through updateIni, which also reads and writes named setting files. The
 * OK button validates the input, saves the settings and sets isOK, and the package-level getters
 * read the live component state rather than any cached copy.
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/*
 *
 * LASDivideByReturnNumber2Dialog: LASをリターン番号で分割するための各種設定を入力するダイアログ
 *
 */

class LASDivideByReturnNumber2Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    // メニュー名
    private String menuName;

    // クラス名(アクション)
    private String classNameAction;

    //アプリケーションメディエータ
    private AppMediator appMediator;

    // OK/キャンセルを返す。
    private boolean isOK;

    // LAS
    private final JTextField jTextFieldOpenLas = new JTextField();
    /**
     * Holds sixteen stacked rows in a 16x1 grid: file/folder mode, input path, spacer, memory,
     * spacer, the six return-category checkboxes, spacer, Generation Software, VLRs, suffix and
     * output path. Adding or removing a row here means changing the row count set in jbInit.
     */
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenLas = new JPanel();
    private final JButton jButtonOpenLas = new JButton();
    private final BorderLayout borderLayout6 = new BorderLayout();
    private final BorderLayout bl_jPanelSaveLasSingle = new BorderLayout();
    private final JPanel jPanelSaveLasSingle = new JPanel();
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
    private final JLabel jLabelSpace1 = new JLabel("");
    private final JPanel jPanelMemory = new JPanel();
    private final JRadioButton jRadioButtonMemoryFew = new JRadioButton("少ない、長い");
    private final JRadioButton jRadioButtonMemoryLot = new JRadioButton("多い、短い");
    private final ButtonGroup buttonGroupMemory = new ButtonGroup();
    private final JPanel jPanelVariableLengthRecords = new JPanel();
    private final JCheckBox jCheckBoxVariableLengthRecords = new JCheckBox("Variable Length Records (VLRs) をコピーする");
    private final JPanel jPanelSaveLasOther = new JPanel();
    private final JPanel jPanelSaveLasLast = new JPanel();
    /**
     * The six return-category checkboxes are independent, so any mix may be chosen. Single, First,
     * Last and Other start checked in jbInit, while Zero and Unknown start unchecked, until stored
     * settings replace them.
     */
    private final JCheckBox jCheckBoxSaveLasSingle = new JCheckBox("LAS(.las)ファイル出力　１／１　（return number = 1　、　number of return = 1）");
    private final JCheckBox jCheckBoxSaveLasOther = new JCheckBox("LAS(.las)ファイル出力　アザーパルス　2/3,2/4,3/4,...");
    private final JCheckBox jCheckBoxSaveLasLast = new JCheckBox("LAS(.las)ファイル出力　ラストパルス　１／１以外　2/2,3/3,4/4,...");
    private final JLabel jLabelSpace2 = new JLabel("");
    private final JPanel jPanelSaveLasUnknown = new JPanel();
    private final JCheckBox jCheckBoxSaveLasUnknown = new JCheckBox("LAS(.las)ファイル出力　その他");
    private final JPanel jPanelSaveLasZero = new JPanel();
    private final JCheckBox jCheckBoxSaveLasZero = new JCheckBox("LAS(.las)ファイル出力　記録なし （ return number = 0 , number of return = 0 ）");
    private final JPanel jPanelSaveLasSingleFirst = new JPanel();
    private final JCheckBox jCheckBoxSaveLasFirst = new JCheckBox("LAS(.las)ファイル出力　ファーストパルス　１／１以外　1/2,1/3,1/4,...");
    private final JPanel jPanelSaveLas = new JPanel();
    private final JTextField jTextFieldSaveLas = new JTextField();
    private final JButton jButtonSaveLas = new JButton();
    private final JPanel jPanelAppendPostfix = new JPanel();
    private final JCheckBox jCheckBoxAppendPostfix = new JCheckBox("接尾辞を付ける");
    private final JTextField jTextFieldAppendPostfix = new JTextField();

    //------------------------------------------------------------------------------
    // コンストラクタ
    //------------------------------------------------------------------------------
    LASDivideByReturnNumber2Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
        // Fields are assigned before jbInit and updateIni run, because updateIni builds its
        // DialogInit from menuName and classNameAction and uses appMediator when a file is given.
        this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        this.menuName = menuName;
        this.classNameAction = classNameAction;
        this.appMediator = appMediator;
        // Any exception from building the components is printed and swallowed, so construction
        // still goes on to load settings into whatever was built.
        try {jbInit();} catch(Exception e) {e.printStackTrace();}
        // Loading runs after every component exists, since each one is filled by its key. A null
        // file selects the no-argument read, and a given file is read by its absolute path.
        updateIni(true, file);
    }

    //------------------------------------------------------------------------------
    // 各種部品初期化
    //------------------------------------------------------------------------------
    private void jbInit() throws Exception {

        // OK/キャンセルボタン
        jButtonOK.setText("OK");
        // OK and Cancel both route to methods that set isOK and dispose the dialog, and those
        // methods are the only places that set isOK to true.
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });

        // ダイアログ生成
        this.setModal(true);

        // 設定保存／読込ボタン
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
        // 南パネル生成
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

        // LAS入力ファイルパネル生成
        jTextFieldOpenLas.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelOpenLas.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力",TitledBorder.LEADING,TitledBorder.TOP, null, new Color(0,0,0)));
        jPanelOpenLas.setLayout(borderLayout6);
        // ボタン動作生成
        jButtonOpenLas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The file/folder choice is read when the button is clicked, not when the dialog
                // is built, so the chooser follows the current radio selection.
                jRadioButtonFileOrFolderFile.isSelected();
                DialogOpen.selectOpenLas(jRadioButtonFileOrFolderFile.isSelected(),
                        jTextFieldOpenLas, 0, appMediator.getLandFrame());}
        });
        // 中央に配置するパネル
        jPanelCenter.setLayout(new GridLayout(16, 1, 0, 0));

        // フォルダ・ファイル指定
        jPanelFileOrFolder.setBorder(new TitledBorder(null, "ファイル指定あるいはフォルダ指定",TitledBorder.LEADING,TitledBorder.TOP, null, null));
        // Rows are added to the grid in the order they appear, so the order of these add calls is
        // the on-screen order from top to bottom.
        jPanelCenter.add(jPanelFileOrFolder);
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jRadioButtonFileOrFolderFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // File mode is the default. Stored settings may switch it to folder mode, and updateIni
        // then calls updateEnabled so the suffix controls match.
        jRadioButtonFileOrFolderFile.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jRadioButtonFileOrFolderFolder.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jButtonOpenLas.setText("選択...");
        // 部品の配置
        jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
        jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenLas);
        jPanelCenter.add(jLabelSpace0);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);

        // メモリ省エネ
        jPanelMemory.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "メモリ使用量、処理時間",TitledBorder.LEADING,TitledBorder.TOP, null, new Color(0,0,0)));
        jPanelCenter.add(jPanelMemory);
        jPanelMemory.setLayout(new GridLayout(0, 2, 0, 0));
        // Both memory radio buttons share one ButtonGroup, so exactly one stays selected, and the
        // Lot option starts selected.
        buttonGroupMemory.add(jRadioButtonMemoryLot);
        jRadioButtonMemoryLot.setSelected(true);
        jPanelMemory.add(jRadioButtonMemoryLot);
        buttonGroupMemory.add(jRadioButtonMemoryFew);
        jPanelMemory.add(jRadioButtonMemoryFew);
        jPanelCenter.add(jLabelSpace1);

        // 処理する種類
        // シングルリターン
        jPanelSaveLasSingle.setLayout(bl_jPanelSaveLasSingle);
        jPanelCenter.add(jPanelSaveLasSingle);
        jCheckBoxSaveLasSingle.setSelected(true);
        jCheckBoxSaveLasSingle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelSaveLasSingle.add(jCheckBoxSaveLasSingle, BorderLayout.WEST);
        // --------------------------------------------------------------------------
        // ファーストシングルリターン
        jPanelCenter.add(jPanelSaveLasSingleFirst);
        jPanelSaveLasSingleFirst.setLayout(new BorderLayout());
        jCheckBoxSaveLasFirst.setSelected(true);
        jCheckBoxSaveLasFirst.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelSaveLasSingleFirst.add(jCheckBoxSaveLasFirst, BorderLayout.WEST);
        // --------------------------------------------------------------------------
        // ラストリターン
        jPanelCenter.add(jPanelSaveLasLast);
        jPanelSaveLasLast.setLayout(new BorderLayout());
        jCheckBoxSaveLasLast.setSelected(true);
        jCheckBoxSaveLasLast.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelSaveLasLast.add(jCheckBoxSaveLasLast, BorderLayout.WEST);
        // --------------------------------------------------------------------------
        // アザーリターン
        jPanelCenter.add(jPanelSaveLasOther);
        jPanelSaveLasOther.setLayout(new BorderLayout());
        jCheckBoxSaveLasOther.setSelected(true);
        jCheckBoxSaveLasOther.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelSaveLasOther.add(jCheckBoxSaveLasOther, BorderLayout.WEST);
        // --------------------------------------------------------------------------
        // レコード数０のパルス
        jPanelCenter.add(jPanelSaveLasZero);
        jPanelSaveLasZero.setLayout(new BorderLayout());
        // The Zero and Unknown checkboxes get no setSelected call, so they start unchecked, unlike
        // the four categories above them.
        jCheckBoxSaveLasZero.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelSaveLasZero.add(jCheckBoxSaveLasZero, BorderLayout.WEST);
        // --------------------------------------------------------------------------
        // アンノウンリターン
        jPanelCenter.add(jPanelSaveLasUnknown);
        jPanelSaveLasUnknown.setLayout(new BorderLayout());
        jCheckBoxSaveLasUnknown.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jPanelSaveLasUnknown.add(jCheckBoxSaveLasUnknown, BorderLayout.WEST);
        // --------------------------------------------------------------------------
        // 空行
        jPanelCenter.add(jLabelSpace2);

        // Generation Software
        jPanelGenerationSoftware.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Generation Software",TitledBorder.LEADING,TitledBorder.TOP, null, new Color(0,0,0)));
        // Two columns with zero rows lets GridLayout add rows as needed, so the two radio buttons
        // sit side by side.
        jPanelGenerationSoftware.setLayout(gl_jPanelGenerationSoftware);
        gl_jPanelGenerationSoftware.setColumns(2);
        gl_jPanelGenerationSoftware.setRows(0);
        jRadioButtonGenerationSoftwareThis.setText("このアプリケーション");
        jRadioButtonGenerationSoftwareThis.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareThis);
        // The Open option is the default. It is added to the panel before the This option, so it
        // appears in the left column.
        jRadioButtonGenerationSoftwareOpen.setSelected(true);
        jRadioButtonGenerationSoftwareOpen.setText("元のLASに記録されている文字列");
        jRadioButtonGenerationSoftwareOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        buttonGroupGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen);
        jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareOpen, null);
        jPanelGenerationSoftware.add(jRadioButtonGenerationSoftwareThis, null);
        jPanelCenter.add(jPanelGenerationSoftware);

        // VLRs
        jPanelVariableLengthRecords
                .setBorder(new TitledBorder(null, "Variable Length Records (VLRs)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelVariableLengthRecords);
        jPanelVariableLengthRecords.setLayout(new GridLayout(1, 0, 0, 0));
        // Copying VLRs is on by default, and the checkbox is the panel's only component.
        jCheckBoxVariableLengthRecords.setSelected(true);
        jPanelVariableLengthRecords.add(jCheckBoxVariableLengthRecords);

        // 出力ファイル名指定(接尾辞)
        jPanelAppendPostfix.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "出力のファイル名",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelAppendPostfix);
        jPanelAppendPostfix.setLayout(new BorderLayout(0, 0));
        // Toggling the suffix checkbox reruns updateEnabled, so the suffix text field is editable
        // only when folder mode is on and the box is checked.
        jCheckBoxAppendPostfix.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });

        jPanelAppendPostfix.add(jCheckBoxAppendPostfix, BorderLayout.WEST);
        // This default suffix is replaced by any stored value when updateIni loads.
        jTextFieldAppendPostfix.setText("_first_last");
        jTextFieldAppendPostfix.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelAppendPostfix.add(jTextFieldAppendPostfix, BorderLayout.CENTER);

        // 出力ファイル
        jPanelSaveLas.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "LAS(.las)ファイル出力",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelSaveLas);
        jPanelSaveLas.setLayout(new BorderLayout());
        jTextFieldSaveLas.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
        jButtonSaveLas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The save chooser also gets the current file/folder flag, so the output field is
                // filled to match the input mode chosen at click time.
                DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
            }
        });
        jButtonSaveLas.setText("選択...");
        jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
        // The south panel ends up holding OK, Cancel, save settings, open settings and Help, in
        // the order they are added.
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        // ヘルプボタン
        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Help is looked up by this fixed string, which matches the class name.
                DialogHelp.processHelp("LASDivideByReturnNumber2Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp);
    }

    //------------------------------------------------------------------------------
    // 設定値の保存と読み込み
    //------------------------------------------------------------------------------
    void updateIni(boolean load, File file) {
        // Each call builds a new DialogInit from the menu and action names, so loading and saving
        // go through the same identity.
        DialogInit init = new DialogInit(menuName, classNameAction);
        if(load){
            // Loading reads the store before the component loop, so each updateIni call below can
            // copy its stored value into the component.
            if(file==null) init.readFile();
            else init.readFile(file.getAbsolutePath(), appMediator.getLandReport());
        }
        // The same list serves both directions: with load true the components take stored values,
        // and with load false the store takes component values. The key strings must stay the
        // same, or settings saved earlier will no longer be found.
        init.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", load);
        init.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", load);
        init.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", load);
        init.updateIni(jRadioButtonMemoryLot, "jRadioButtonMemoryLot", load);
        init.updateIni(jRadioButtonMemoryFew, "jRadioButtonMemoryFew", load);
        init.updateIni(jCheckBoxSaveLasSingle, "jCheckBoxSaveLasSingle", load);
        init.updateIni(jCheckBoxSaveLasFirst, "jCheckBoxSaveLasFirst", load);
        init.updateIni(jCheckBoxSaveLasLast, "jCheckBoxSaveLasLast", load);
        init.updateIni(jCheckBoxSaveLasOther, "jCheckBoxSaveLasOther", load);
        init.updateIni(jCheckBoxSaveLasZero, "jCheckBoxSaveLasZero", load);
        init.updateIni(jCheckBoxSaveLasUnknown, "jCheckBoxSaveLasUnknown", load);
        init.updateIni(jRadioButtonGenerationSoftwareThis, "jRadioButtonGenerationSoftwareThis", load);
        init.updateIni(jRadioButtonGenerationSoftwareOpen, "jRadioButtonGenerationSoftwareOpen", load);
        init.updateIni(jCheckBoxAppendPostfix, "jCheckBoxAppendPostfix", load);
        init.updateIni(jTextFieldAppendPostfix, "jTextFieldAppendPostfix", load);
        init.updateIni(jCheckBoxVariableLengthRecords, "jCheckBoxVariableLengthRecords", load);
        init.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", load);
        // Saving happens only after every component has been copied into init. A null file saves
        // through the no-argument call, and a given file saves by its absolute path.
        if(!load){
            if(file==null) init.saveFile();
            else init.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
        }
        else updateEnabled();
    }

    //--------------------------------------------------------------------------------
    //選択肢のコントロール
    //--------------------------------------------------------------------------------
    private void updateEnabled() {
        // フォルダが指定された場合
        if(jRadioButtonFileOrFolderFolder.isSelected()){
            // In folder mode the suffix checkbox is usable, and the text field follows it. For
            // example, folder mode with the box unchecked leaves the field disabled.
            jCheckBoxAppendPostfix.setEnabled(true);
            if(jCheckBoxAppendPostfix.isSelected()) jTextFieldAppendPostfix.setEnabled(true);
            else jTextFieldAppendPostfix.setEnabled(false);
        }
        // ファイルが指定された場合
        else {
            // In file mode both suffix controls are disabled whatever their stored values.
            // getAppendPostfix relies on this disabled state to return an empty string.
            jCheckBoxAppendPostfix.setEnabled(false);
            jTextFieldAppendPostfix.setEnabled(false);
        }
    }

    //------------------------------------------------------------------------------
    // 初期化
    //------------------------------------------------------------------------------
    void initialize() {
        // Resyncs the enabled states and clears isOK, so a result left from a previous showing is
        // not reported again.
        updateEnabled();
        isOK = false;
    }

    //------------------------------------------------------------------------------
    // OKならtrue,キャンセルならfalse
    //------------------------------------------------------------------------------
    boolean isOK() {
        // The flag stays false unless the OK path completes. Cancel, a failed validation or
        // closing the window leave it false after initialize.
        return isOK;
    }

    // ----------------------------------------------------------------------------------------------------
    // 選択されているかの情報を、他のクラスに渡す。
    // ----------------------------------------------------------------------------------------------------
    boolean isFileOrFolderFile(){
        // These getters read the components each time they are called, so they report whatever was
        // last shown or loaded, even after a cancel.
        return jRadioButtonFileOrFolderFile.isSelected();
    }

    String getOpenLas() {
        return jTextFieldOpenLas.getText();
    }

    /**
     * The two memory getters are complements while their shared ButtonGroup keeps one button
     * selected.
     */
    boolean isMemoryLot() {
        return jRadioButtonMemoryLot.isSelected();
    }

    boolean isMemoryFew() {
        return jRadioButtonMemoryFew.isSelected();
    }

    boolean isSaveLasSingle() {
        return jCheckBoxSaveLasSingle.isSelected();
    }

    boolean isSaveLasFirst() {
        return jCheckBoxSaveLasFirst.isSelected();
    }

    boolean isSaveLasLast() {
        return jCheckBoxSaveLasLast.isSelected();
    }

    boolean isSaveLasOther() {
        return jCheckBoxSaveLasOther.isSelected();
    }

    boolean isSaveLasZero() {
        return jCheckBoxSaveLasZero.isSelected();
    }

    boolean isSaveLasUnknown() {
        return jCheckBoxSaveLasUnknown.isSelected();
    }

    boolean isGenerationSoftwareThis() {
        return jRadioButtonGenerationSoftwareThis.isSelected();
    }

    boolean isGenerationSoftwareOpen() {
        return jRadioButtonGenerationSoftwareOpen.isSelected();
    }

    boolean isVariableLengthRecords() {
        return jCheckBoxVariableLengthRecords.isSelected();
    }

    // 出力ファイルに付ける、接尾辞
    String getAppendPostfix() {
        // 付けるにチェック & 文字も書かれている
        if (jCheckBoxAppendPostfix.isEnabled() && jCheckBoxAppendPostfix.isSelected()) {
            String postfix = jTextFieldAppendPostfix.getText();
            // A checked box with an empty field also gives an empty string, so callers never get
            // null from this method.
            if (postfix != null && postfix.length() > 0)
                return postfix;
        }
        // それ以外の場合は何もしない
        return "";
    }

    String getSaveLas() {
        return jTextFieldSaveLas.getText();
    }

    //-----------------------------------------------------------------------------------------
    // 入力した値の確認
    //-----------------------------------------------------------------------------------------
    private boolean checkValid() {
        // The input path field is passed to SwingUtil.checkString with the menu name and a label
        // for the message. A false result stops processButtonOk before anything is saved.
        if (!SwingUtil.checkString(menuName, "LASの入力ファイル、入力フォルダ", jTextFieldOpenLas)) {return false;}

        return true;
    }

    //-----------------------------------------------------------------------------------------
    // ダイアログの位置を、画面中央に表示する。
    //-----------------------------------------------------------------------------------------
    void setLocationToCenter(JFrame parent) {
        // Worked example: a parent at (100,50) sized 800x600 and a dialog sized 400x300 gives
        // offsets (200,150), placing the dialog at (300,200).
        Dimension thisSize = this.getSize();
        Dimension parentSize = parent.getSize();
        Dimension screenSize = this.getToolkit().getScreenSize();
        // ダイアログを親フレームの中心に配置
        Point point = parent.getLocation();
        point.translate((parentSize.width - thisSize.width) / 2, (parentSize.height - thisSize.height) / 2);
        // ダイアログを画面内に収める
        point.x = Math.max(0, Math.min(point.x, screenSize.width - this.getSize().width));
        point.y = Math.max(0, Math.min(point.y, screenSize.height - this.getSize().height));
        // ダイアログの位置
        setLocation(point.x, point.y);
    }

    //------------------------------------------------------------------------------
    // 各種ボタン
    //------------------------------------------------------------------------------
    // OKボタン
    private void processButtonOk(){
        // The order matters: settings are saved only after validation passes, and isOK is set only
        // after saving, so an invalid dialog changes neither the stored settings nor the result.
        if (!checkValid()) {return;}
        updateIni(false, null);
        isOK = true;
        this.dispose();
    }

    // キャンセルボタン
    private void processButtonCancel(){
        // Cancel does not save, so any edits are lost from the store, although the getters still
        // read them from the components.
        isOK = false;
        this.dispose();
    }

    // 設定保存ボタン
    private void processButtonInitSave(){
        // A null file means the chooser was dismissed, and nothing is written in that case.
        File file = DialogInit.getFileSave(menuName, this);
        if(file!=null) updateIni(false, file);
    }

    // 設定読込ボタン
    private void processButtonInitOpen(){
        // Loading from a chosen file goes through updateIni(true, file), which replaces every
        // keyed component value and then reruns updateEnabled.
        File file = DialogInit.getFileOpen(menuName, this);
        if(file!=null) updateIni(true, file);
    }
}
