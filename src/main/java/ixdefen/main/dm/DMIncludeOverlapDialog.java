/*
 * Modal Swing dialog that collects options for a duplicate and containment check of DM elements.
 * It gathers which classification codes to target (all, picked in an ElemSelectDialog, or read
 * from a CSV file), which figure-class combinations or codes to skip, whether to exclude overlaps
 * with opposite point order, which checks to run, and an OK-list CSV path. The constructor builds
 * the components in jbInit, then calls updateIni(true, ...), which loads a settings file through
 * DialogInit and creates the code-selection dialog. updateEnabled keeps dependent controls in step
 * with the radio buttons and check boxes. OK runs checkValid, saves the settings to the default
 * file, sets isOK and disposes, after which the caller reads the result through the
 * package-private getters; initialize resets the flag and counts so the same instance can be shown
 * again.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.ElemSelectTable;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DM 要素の重複チェックの動作を指定するためのダイアログ
 */
class DMIncludeOverlapDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Set to true only by the OK handler after checkValid passes; Cancel and initialize set it to
     * false, and closing the window leaves it unchanged, so callers read it after the modal
     * setVisible call returns.
     */
    private boolean isOK = false;
    /**
     * Element counts handed unchanged to ElemSelectDialog, both when it is built in updateIni and
     * each time the list button opens it.
     */
    private int[] count2D;
    private int[] count3D;
    private boolean isExtendDm;
    /**
     * Replaced by a new instance on every settings read in updateIni; it holds the list-mode code
     * selection that getSelectedCodeTarget and checkValid read.
     */
    private ElemSelectDialog elemSelectDialog;
    private JFrame jFrame;
    private Reportable reportable;
    private AppMediator appMediator;
    /**
     * Created lazily by selectFile and then reused, so the chooser keeps its folder between
     * openings within this dialog.
     */
    private JFileChooser jFileChooser;
    private final JTextField jTextFieldTargetFile = new JTextField();
    private final JTextField jTextFieldOkListCsv = new JTextField();

    private final JCheckBox jCheckBoxCheckFull = new JCheckBox();
    private final JCheckBox jCheckBoxDeleteFull = new JCheckBox();
    private final JCheckBox jCheckBoxCheckPart = new JCheckBox();
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelProcess = new JPanel();
    private final JRadioButton jRadioButtonTargetFile = new JRadioButton();
    private final JPanel jPanelTargetAll = new JPanel();
    private final JButton jButtonTargetList = new JButton();
    private final JPanel jPanelTargetList = new JPanel();
    private final JRadioButton jRadioButtonTargetList = new JRadioButton();
    private final BorderLayout borderLayout7 = new BorderLayout();
    private final BorderLayout borderLayout8 = new BorderLayout();
    private final BorderLayout borderLayout9 = new BorderLayout();
    private final GridLayout gridLayout4 = new GridLayout();
    private final JRadioButton jRadioButtonTargetAll = new JRadioButton();
    private final JButton jButtonTargetFile = new JButton();
    private final JPanel jPanelTargetFile = new JPanel();
    private final JPanel jPanelTargetMain = new JPanel();
    private final ButtonGroup buttonGroupTarget = new ButtonGroup();
    private final BorderLayout borderLayout10 = new BorderLayout();
    private final JPanel jPanelOkListCsv = new JPanel();
    private final JButton jButtonOkListCsv = new JButton();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final JCheckBox jCheckBoxIgnore99 = new JCheckBox();
    private final JCheckBox jCheckBoxIgnoreFigure0011 = new JCheckBox();
    private final JCheckBox jCheckBoxIgnoreFigure0012 = new JCheckBox();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JPanel jPanelIgnoreClassCode = new JPanel();
    private final JCheckBox jCheckBoxIgnoreClassCode = new JCheckBox();
    private final JTextField jTextFieldIgnoreClassCode = new JTextField();
    /**
     * An empty label that only occupies a grid cell in the target panel.
     */
    private final JLabel jLabelSpace0 = new JLabel("");
    /**
     * report writes this same wording as a separate literal, so the two texts have to be changed
     * together.
     */
    private final JCheckBox jCheckBoxIgnoreOppositeDirection = new JCheckBox("重複している部分の点列の向きが反対の場合は除外");

    /**
     * コンストラクタ
     * @param title ダイアログ上部タイトル
     * @param count2D ２次元の DM 要素数
     * @param count3D ３次元の DM 要素数
     * @param isExtendDm DM を拡張 DM にする場合 true
     * @param csvFile 最初に読み込む設定ファイル。null の場合は既定の設定ファイル
     * @param frame 位置を合わせる frame
     * @param reportable メッセージ出力先 , out or dialog
     * @param appMediator 設定ファイル読み書き時のレポート取得用
     */
    DMIncludeOverlapDialog(String title, int[] count2D, int[] count3D,
            boolean isExtendDm, File csvFile, JFrame frame,
            Reportable reportable, AppMediator appMediator) {
        // ダイアログのタイトルの設定
        setTitle(title);

        // 変数の設定
        jFrame = frame;
        // The counts and flags are stored before jbInit and updateIni run, because updateIni
        // passes them to the new ElemSelectDialog.
        this.count2D = count2D;
        this.count3D = count3D;
        this.isExtendDm = isExtendDm;
        this.reportable = reportable;
        this.appMediator = appMediator;

        // インスタンス生成
        try {
            // コンポーネント生成
            jbInit();
        } catch (Exception e) {
            // A failure while building components is only printed; construction continues and the
            // settings are still loaded.
            e.printStackTrace();
        }

        // Ini 読み込みと分類コードの選択
        updateIni(true,csvFile);
    }

    // コンポーネント生成
    private void jbInit() throws Exception {
        // JCheckBox : チェック項目 1
        jCheckBoxCheckFull.setSelected(true);
        // Defaults before settings are loaded: both checks on, target all, class-code skip on with
        // 9001,9011; the updateIni(true, ...) call at the end of the constructor may then
        // overwrite each of these.
        jCheckBoxCheckFull.setText("完全重複：同じ分類コードの他の要素と同じ形状の要素をリストアップ");
        jCheckBoxCheckFull.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jCheckBoxCheckFull_actionPerformed(e);
            }
        });
        // Modal, so the caller's setVisible(true) blocks until OK or Cancel calls dispose; the
        // window close button also disposes without touching isOK.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonOK_actionPerformed(e);
            }
        });

        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonCancel_actionPerformed(e);
            }
        });

        jPanelProcess.setBorder(new TitledBorder(null, "処理",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));

        jRadioButtonTargetFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jRadioButtonTargetFile_actionPerformed(e);
            }
        });
        jRadioButtonTargetFile.setText("分類コードをファイルで指定");
        jPanelTargetAll.setLayout(borderLayout8);

        jTextFieldTargetFile.setHorizontalAlignment(SwingConstants.RIGHT);
        jButtonTargetList.setText("選択...");
        jButtonTargetList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonTargetList_actionPerformed(e);
            }
        });

        jPanelTargetList.setLayout(borderLayout9);
        jRadioButtonTargetList.setText("分類コードをリストで選択");
        jRadioButtonTargetList.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jRadioButtonTargetList_actionPerformed(e);
            }
        });

        // Ten rows in one column; the target panel receives nine components (three mode rows,
        // three figure-class boxes, the class-code row, the empty label and the direction box), so
        // one row stays empty.
        gridLayout4.setColumns(1);
        gridLayout4.setRows(10);
        jRadioButtonTargetAll.setSelected(true);
        jRadioButtonTargetAll.setText("すべて");
        jRadioButtonTargetAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jRadioButtonTargetAll_actionPerformed(e);
            }
        });

        jButtonTargetFile.setText("指定...");
        jButtonTargetFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonTargetFile_actionPerformed(e);
            }
        });
        jPanelTargetFile.setLayout(borderLayout7);

        jPanelTargetMain.setBorder(new TitledBorder(null, "対象",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelTargetMain.setLayout(gridLayout4);

        // JCheckBox : チェック項目 3
        jCheckBoxCheckPart.setSelected(true);
        jCheckBoxCheckPart.setText("包含重複：同じ分類コードの他の要素に包含されている要素をリストアップ");
        jCheckBoxCheckPart.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jCheckBoxCheckPart_actionPerformed(e);
            }
        });

        jPanelOkListCsv.setBorder(new TitledBorder(null, "OKリストCSV",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelOkListCsv.setLayout(borderLayout10);

        jButtonOkListCsv.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonOkListCsv_actionPerformed(e);
            }
        });
        jButtonOkListCsv.setText("指定...");

        jTextFieldOkListCsv.setHorizontalAlignment(SwingConstants.RIGHT);

        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonInitSave_actionPerformed(e);
            }
        });

        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jButtonInitOpen_actionPerformed(e);
            }
        });

        jCheckBoxIgnore99.setText("表現補助データ(図形区分=99)は対象外");
        jCheckBoxIgnoreFigure0011.setText("図形区分が0と11の組み合わせは対象外");
        jCheckBoxIgnoreFigure0012.setText("図形区分が0と12の組み合わせは対象外");


        // The group makes the three target modes exclusive; updateEnabled reads which one is
        // selected to enable the list button or the file field and button.
        buttonGroupTarget.add(jRadioButtonTargetAll);
        buttonGroupTarget.add(jRadioButtonTargetList);
        buttonGroupTarget.add(jRadioButtonTargetFile);
        jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
        jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
        jPanelTargetFile.add(jRadioButtonTargetFile, BorderLayout.WEST);
        jPanelTargetFile.add(jTextFieldTargetFile, BorderLayout.CENTER);
        jPanelTargetFile.add(jButtonTargetFile, BorderLayout.EAST);
        jPanelTargetList.add(jRadioButtonTargetList, BorderLayout.WEST);
        jPanelTargetList.add(jButtonTargetList, BorderLayout.EAST);
        jPanelTargetAll.add(jRadioButtonTargetAll, BorderLayout.WEST);
        jPanelTargetMain.add(jPanelTargetAll, null);
        jPanelTargetMain.add(jPanelTargetList, null);
        jPanelTargetMain.add(jPanelTargetFile, null);
        jPanelTargetMain.add(jCheckBoxIgnore99, null);
        jPanelTargetMain.add(jCheckBoxIgnoreFigure0011, null);
        jPanelTargetMain.add(jCheckBoxIgnoreFigure0012, null);

        // Four rows for three boxes: the full check, its delete option placed directly under it,
        // and the containment check.
        jPanelProcess.setLayout(new GridLayout(4, 1, 0,0));
        jPanelProcess.add(jCheckBoxCheckFull);

        jCheckBoxDeleteFull.setHorizontalAlignment(SwingConstants.CENTER);
        jCheckBoxDeleteFull.setText("同一分類コード・図形区分・間断区分なら削除する");
        jPanelProcess.add(jCheckBoxDeleteFull);
        jPanelProcess.add(jCheckBoxCheckPart);
        jPanelCenter.setLayout(new BorderLayout(0, 0));
        jPanelCenter.add(jPanelTargetMain, BorderLayout.NORTH);
        jPanelTargetMain.add(jPanelIgnoreClassCode);
        jPanelIgnoreClassCode.setLayout(new BorderLayout(0, 0));
        jCheckBoxIgnoreClassCode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jCheckBoxIgnoreClassCode.setText("対象外を分類コードで指定");
        // Default skip list, which getSkipClassCode parses each time it is asked rather than once
        // here.
        jCheckBoxIgnoreClassCode.setSelected(true);
        jPanelIgnoreClassCode.add(jCheckBoxIgnoreClassCode, BorderLayout.WEST);
        jTextFieldIgnoreClassCode.setText("9001,9011");
        jTextFieldIgnoreClassCode.setHorizontalAlignment(SwingConstants.LEFT);
        jPanelIgnoreClassCode.add(jTextFieldIgnoreClassCode, BorderLayout.CENTER);
        // The empty label takes the row after the class-code row, so the direction box follows it
        // in the grid.
        jPanelTargetMain.add(jLabelSpace0);
        jPanelTargetMain.add(jCheckBoxIgnoreOppositeDirection);
        jPanelCenter.add(jPanelProcess, BorderLayout.CENTER);
        jPanelCenter.add(jPanelOkListCsv, BorderLayout.SOUTH);
        jPanelSouth.add(jButtonOK, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        jButtonHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	DialogHelp.processHelp("DMIncludeOverlapDialog");
            }
        });

        // The help button is added last, so it appears after the two settings buttons in the south
        // panel.
        jPanelSouth.add(jButtonHelp);
    }

    //===============================================================
    // 以上でインタフェース宣言

    /**
     * Ini 読み込みか Ini 更新(保存)を行う
     * @param isReading 読み込みの場合 true、Ini 更新の場合 false
     * @param csvFile 読み書きする設定ファイル。null の場合は既定の設定ファイル
     */
    void updateIni(boolean isReading, File csvFile) {

        // One method both loads and stores: each DialogInit.updateIni call copies in the direction
        // chosen by isReading, so loading and saving always use the same key for a control, and a
        // key changed here no longer finds values saved under the old one.
        DialogInit init = new DialogInit(getTitle());

        // 読み込みの場合は、初期値ファイルを読み込む
        if (isReading) {
            // A null file means the default settings file; otherwise the absolute path of the
            // given file is read, with appMediator.getLandReport() passed along.
            if (csvFile == null) {
                init.readFile();
            } else {
                init.readFile(csvFile.getAbsolutePath(),appMediator.getLandReport());
            }
        }

        init.updateIni(jRadioButtonTargetAll, isReading);
        // These keys are the label text plus a suffix, so editing the radio-button labels also
        // changes the keys they are stored under.
        init.updateIni(jRadioButtonTargetList, jRadioButtonTargetList.getText() + "(ポリゴン)", isReading);
        init.updateIni(jRadioButtonTargetFile, jRadioButtonTargetFile.getText() + "(ポリゴン)", isReading);
        init.updateIni(jTextFieldTargetFile, "ポリゴンファイル名", isReading);
        init.updateIni(jCheckBoxIgnore99, isReading);
        init.updateIni(jCheckBoxIgnoreFigure0011, isReading);
        init.updateIni(jCheckBoxIgnoreFigure0012, isReading);
        // These controls use explicit key strings equal to their field names, so renaming the
        // field leaves the stored key as it is, but editing the string does not.
        init.updateIni(jCheckBoxIgnoreClassCode, "jCheckBoxIgnoreClassCode", isReading);
        init.updateIni(jTextFieldIgnoreClassCode, "jTextFieldIgnoreClassCode", isReading);
        init.updateIni(jCheckBoxIgnoreOppositeDirection, "jCheckBoxIgnoreOppositeDirection", isReading);
        init.updateIni(jCheckBoxCheckFull, isReading);
        init.updateIni(jCheckBoxDeleteFull, isReading);
        init.updateIni(jCheckBoxCheckPart, isReading);
        init.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isReading);

        // 保存の場合は、ファイル保存
        if (!isReading) {
            // 選択されている分類コードがあれば保存する
            boolean[] selectedList = new boolean[10000];
            // The 10000-slot array is filled through getSelectedCodeTarget, which in file mode
            // reads the CSV again; the DM-Target entry is written by this call only when at least
            // one code is selected.
            if (getSelectedCodeTarget(selectedList) > 0) {
                init.updateIni(selectedList, "DM-Target", isReading);
            }

            if (csvFile == null) {
                // 既定の設定ファイルへ保存
                init.saveFile();
            } else {
                // 指定ファイルへ保存
                init.saveFile(csvFile.getAbsolutePath(),appMediator.getLandReport());
            }

        } else {
            // 対象：リストの選択肢の初期化

        	boolean[] selectedList = new boolean[10000];
            // On a read, the stored DM-Target selection goes into a fresh array and a new
            // ElemSelectDialog is built from it, so opening a settings file also replaces any list
            // selection made earlier.
            init.updateIni(selectedList, "DM-Target", true);

            elemSelectDialog = new ElemSelectDialog(3, getTitle(), true, reportable);
            elemSelectDialog.initialize(count2D, count3D, selectedList, isExtendDm);
            elemSelectDialog.pack();
            // The updateEnabled call after centring is needed because values loaded through
            // setSelected fire no ActionEvent, so the listeners that normally sync enabled states
            // have not run.
            elemSelectDialog.setLocationToCenter(jFrame);

            // 各コンポーネントの活性化/非活性化
            updateEnabled();

        }

    }

    /**
     * 結果レポート
     * @param reportable レポート出力先
     */
    void report(Reportable reportable) {
        // Writes one REPORT line per option as label = state under a bracketed title; the target
        // file name is added only in file mode, and the OK-list path is written even when empty.
        reportable.report(Reportable.REPORT,"[" + getTitle()+ "]");

        // 対象
        reportable.report(Reportable.REPORT,"対象");
        reportable.report(Reportable.REPORT," " + jRadioButtonTargetAll.getText() + " = " + jRadioButtonTargetAll.isSelected());
        reportable.report(Reportable.REPORT," " + jRadioButtonTargetList.getText() + " = " + jRadioButtonTargetList.isSelected());
        reportable.report(Reportable.REPORT," " + jRadioButtonTargetFile.getText() + " = " + jRadioButtonTargetFile.isSelected());
        if (jRadioButtonTargetFile.isSelected()) {
            reportable.report(Reportable.REPORT," " + jTextFieldTargetFile.getText());
        }
        reportable.report(Reportable.REPORT," 重複している部分の点列の向きが反対の場合は除外" + " = " + jCheckBoxIgnoreOppositeDirection.isSelected());

        // 処理
        reportable.report(Reportable.REPORT," " + jCheckBoxCheckFull.getText() + " = " + jCheckBoxCheckFull.isSelected());
        reportable.report(Reportable.REPORT," " + jCheckBoxDeleteFull.getText() + " = " + jCheckBoxDeleteFull.isSelected());
        reportable.report(Reportable.REPORT," " + jCheckBoxCheckPart.getText() + " = " + jCheckBoxCheckPart.isSelected());
        reportable.report(Reportable.REPORT," OKリストCSV = " + jTextFieldOkListCsv.getText());
    }

    /**
     * 各コンポーネントの活性化/非活性化
     */
    private void updateEnabled() {
        // ボタン
        jButtonTargetList.setEnabled(jRadioButtonTargetList.isSelected());
        // Each dependent control follows its controller: the list button with list mode, the file
        // button and field with file mode, the skip-code field with its box, and the delete option
        // with the full check.
        jButtonTargetFile.setEnabled(jRadioButtonTargetFile.isSelected());

        // テキスト
        jTextFieldTargetFile.setEnabled(jRadioButtonTargetFile.isSelected());
        jTextFieldIgnoreClassCode.setEnabled(jCheckBoxIgnoreClassCode.isSelected());

        // チェックボックス
        jCheckBoxDeleteFull.setEnabled(jCheckBoxCheckFull.isSelected());
    }

    /**
     * ダイアログに値を設定する
     * @param count2D ２次元の DM 要素数
     * @param count3D ３次元の DM 要素数
     * @param isExtendDm DM を拡張 DM にする場合 true
     */
    void initialize(int[] count2D, int[] count3D, boolean isExtendDm) {
        // Resets the result and swaps in new counts for another showing; control states and the
        // list dialog's selection are kept, and the new counts reach the list dialog when its
        // button is next pressed.
        isOK = false;
        this.count2D = count2D;
        this.count3D = count3D;
        this.isExtendDm = isExtendDm;
    }

    /**
     * チェック
     * @return true:正常
     */
    private boolean checkValid() {

    	// 対象：選択リストが未入力
        if (jRadioButtonTargetList.isSelected() &&
            (elemSelectDialog == null || elemSelectDialog.getSelectedCount() == 0)) {
            // Checks run in order list, file, processes; the first failure shows a warning over
            // jFrame and returns false, so the OK handler keeps the dialog open. In list mode, a
            // missing list dialog or zero selected codes fails.
            JOptionPane.showMessageDialog(jFrame,
                    "ポリゴンの分類コードがリスト選択されていません",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // 対象：ファイル指定
        if (jRadioButtonTargetFile.isSelected()) {
            // The file name must first pass SwingUtil.checkString and then yield at least one
            // code; a nonexistent file also gives count 0 here, because getSelectedCodeTarget
            // returns 0 when the file does not exist.
            if (!SwingUtil.checkString(getTitle(), jRadioButtonTargetFile.getText(), jTextFieldTargetFile)) {
                return false;
            }
            // 対象となる分類コードが指定されていない場合はエラー扱い
            int count = getSelectedCodeTarget(new boolean[10000]);
            if (count==0) {
                // エラー扱い
                JOptionPane.showMessageDialog(jFrame,
                        "" + jTextFieldTargetFile.getText() + "で選択されている分類コードがありません",
                        getTitle(), JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        // 処理：１つもチェックされていない
        if (!jCheckBoxCheckFull.isSelected() &&
            !jCheckBoxCheckPart.isSelected()) {
            // At least one of the full or containment checks must be on; the delete option alone
            // does not count.
            JOptionPane.showMessageDialog(jFrame,
                    "チェック項目が選択されていません",
                    getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * OK 押下の場合に true を返す
     * @return OK 押下の場合に true
     */
    boolean isOK() {
        return isOK;
    }

    /**
     * ２次元の DM 要素数を返す
     * @return ２次元の DM 要素数
     */
    int[] getCount2D() {
        return count2D;
    }

    /**
     * ３次元の DM 要素数を返す
     * @return ３次元の DM 要素数
     */
    int[] getCount3D() {
        return count3D;
    }

    /**
     * 全分類コードが対象の場合 true を返す
     * @return 全分類コードが対象の場合 true
     */
    boolean isTargetAll() {
        return jRadioButtonTargetAll.isSelected();
    }

    /**
     * 選択された分類コード配列コードに値を設定する
     * @param selectedCode 選択コード true:選択中
     * @return 選択された要素数
     */
    int getSelectedCodeTarget(boolean[] selectedCode) {
        // The array is indexed by classification code and callers pass 10000 slots; the return
        // value is the count reported by the source. In all mode, with no list dialog, or with an
        // empty or nonexistent file name, this method writes nothing and returns 0.
        if (jRadioButtonTargetList.isSelected()) {
            if (elemSelectDialog != null) {
                return elemSelectDialog.getSelectedCode(selectedCode);
            }
        } else if (jRadioButtonTargetFile.isSelected()) {
            String fileName = jTextFieldTargetFile.getText();
            if (fileName!=null && fileName.length()>0) {
                File file = new File(fileName);
                if (file.exists()) {
                    // The CSV is read on every call, so a file edited after it was chosen is read
                    // again at validation and again when OK saves the settings.
                    return ElemSelectTable.readCsv(file, selectedCode, reportable);
                }
            }
        }
        return 0;
    }

    /**
     * 対象:ファイル指定時のファイル名を返す
     * @return 対象:ファイル指定時のファイル名
     */
    String getTargetFile() {
        return jTextFieldTargetFile.getText();
    }

    /**
     * 完全重複チェックする場合 true を返す
     * @return 完全重複チェックする場合 true
     */
     boolean isCheckFull() {
        return jCheckBoxCheckFull.isSelected();
    }

     /**
      * 表現補助データは対象外にする場合に true を返す
      * @return 表現補助データは対象外にする場合に true
      */
     boolean isIgnore99() {
    	 return jCheckBoxIgnore99.isSelected();
     }


     /**
      * 図形区分が0と11の組み合わせは対象外にする場合に true を返す
      * @return 図形区分が0と11の組み合わせは対象外にする場合に true
      */
     boolean isIgnoreFigure0011() {
    	 return jCheckBoxIgnoreFigure0011.isSelected();
     }


     /**
      * 図形区分が0と12の組み合わせは対象外にする場合に true を返す
      * @return 図形区分が0と12の組み合わせは対象外にする場合に true
      */
     boolean isIgnoreFigure0012() {
    	 return jCheckBoxIgnoreFigure0012.isSelected();
     }

     /**
      * 対象外の分類コードを返す。対象外指定しない場合は、null を返す
      * @return 対象外の分類コード
      */
     final int[] getSkipClassCode() {

    	 // 対象外指定しない分類コードの場合は、null を返す
    	 if (!jCheckBoxIgnoreClassCode.isSelected()) {
    		 return null;
    	 }

    	 // 対象外指定の分類コード
    	 String skipCode = jTextFieldIgnoreClassCode.getText();

    	 // 入力されていない場合は、null を返す
    	 if (skipCode == null || skipCode.length() == 0) {
    		 return null;
    	 }

    	 // カンマ,で分割する。分割して１個もない場合は、null
    	 String[] codeArray = StringUtil.parseCommaToString(skipCode);
    	 if (codeArray == null || codeArray.length == 0) {
    		 return null;
    	 }

    	 // 有効な数字をチェック
    	 int countNow = 0;

    	 // Two passes over the items: the first counts integers in 0..9999, and the second copies
    	 // them into an array of exactly that size, so both passes must keep the same filter (<
    	 // 10000 and <= 9999 are the same bound for int). For example, "9001,12000,5" counts 2 and
    	 // returns {9001, 5} in input order; duplicates are kept. Null means no skip codes: box
    	 // off, empty text, no items, or no valid item.
    	 for (int index = 0; index < codeArray.length; index++) {
    		 if (StringUtil.isIntegerNumber(codeArray[index])) {
    			 int classCode = StringUtil.parseInt(codeArray[index]);
    			 if (classCode >= 0 && classCode < 10000) {
    				 countNow++;
    			 }
    		 }
    	 }

    	 // 集計した結果、有効な数字の分類コードがない場合は、未指定とみなしnull を返す
    	 if (countNow == 0) {
             return null;
         }

         int[] skipCodeList = new int[countNow];

         int index2 = 0;
         for (int index = 0; index < codeArray.length; index++) {
    		 if (StringUtil.isIntegerNumber(codeArray[index])) {
    			 int classCode = StringUtil.parseInt(codeArray[index]);
    			 if (classCode >= 0 && classCode <= 9999) {
    				 skipCodeList[index2] = classCode;
    				 index2++;
    			 }
    		 }
    	 }

    	 return skipCodeList;
     }

     /**
      * 重複点列の向きが逆の場合は対象外にする場合、true
      * @return 重複点列の向きが逆の場合は対象外にする場合、true
      */
     boolean isIgnoreOppositeDirection() {
         return jCheckBoxIgnoreOppositeDirection.isSelected();
     }

     /**
      * 完全重複削除する場合 true を返す
      * @return 完全重複削除する場合 true
      */
     boolean isDeleteFull() {
        // Returns the box's selection even while it is disabled because the full check is off.
        return jCheckBoxDeleteFull.isSelected();
    }

     /**
      * 包含重複チェックする場合 true を返す
      * @return 包含重複チェックする場合 true
      */
     boolean isCheckPart() {
        return jCheckBoxCheckPart.isSelected();
    }

     /**
      * OK リスト CSV を返す
      * @return OK リスト CSV
      */
     String getOkListCsv() {
         return jTextFieldOkListCsv.getText();
     }

    /**
     * ファイル指定処理
     */
    private void selectFile() {
    	// The chooser is made once with a CSV filter, and its starting folder is restored from
    	// LastFolder under 310; cancel or a null selection returns without touching the field. The
    	// chosen folder is stored back under the same number, and the absolute path goes into the
    	// target-file field only.
    	if (jFileChooser == null) {
    		// CSVファイル選択(フィルタを追加)
    		jFileChooser = new JFileChooser();
    		jFileChooser.setFileFilter(new CSVFileFilter());

            // 起動フォルダの再表示
            LastFolder.updateCurrentDirectory(jFileChooser, 310);
    	}
        // ファイル選択ダイアログの呼び出し
        if (jFileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION){
        	// キャンセル
        	return;
        }

        // 選択ファイルの取得
        File file = jFileChooser.getSelectedFile();
        if (file==null) return;

        // 起動フォルダの保存
        LastFolder.setFolderName(file, 310, "csv");

        // 選択データのセット
        jTextFieldTargetFile.setText(file.getAbsolutePath());
    }

    /**
     * ダイアログを指定フレームの中心に移動する。
     * @param jFrame 指定フレーム
     */
    void setLocationToCenter(JFrame jFrame) {
        // Offsets the frame's top-left corner by half the size difference, then clamps the result
        // to the screen. Example: a frame at (100, 50) sized 800x600 and a 400x300 dialog give
        // (300, 200); on a 1280x1024 screen x is kept within 0..880. A dialog larger than the
        // screen, or a frame smaller than the dialog near the edge, is placed at 0 on that axis.
        Dimension dialogSize = getSize();
        Dimension frameSize = jFrame.getSize();
        Dimension screenSize = getToolkit().getScreenSize();

        Point center = jFrame.getLocation();     // フレームの左上座標
        center.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
        center.x = Math.max(0, Math.min(center.x, screenSize.width - getSize().width));
        center.y = Math.max(0, Math.min(center.y, screenSize.height - getSize().height));
        setLocation(center.x, center.y);
    }

    //===============================================================
    // 以下でコンポーネントのイベント宣言

    private void jButtonOK_actionPerformed(ActionEvent e) {
        // 入力チェック
        if (!checkValid()) return;

        // Ini ファイル出力
        updateIni(false, null);
        // Reached only after checkValid passes; the settings are saved to the default file before
        // isOK is set, so each successful OK updates the defaults that a later constructor reads
        // when given a null file.
        isOK = true;
        dispose();
    }

    /**
     * Cancel writes no settings; the controls keep any changes in this instance and show them if
     * it is displayed again.
     */
    private void jButtonCancel_actionPerformed(ActionEvent e) {
        isOK = false;
        dispose();
    }

    /**
     * Opens the list dialog with the current counts; the selection stays inside elemSelectDialog
     * and is read later by getSelectedCodeTarget. The null branch only logs through ErrorLog and
     * returns.
     */
    private void jButtonTargetList_actionPerformed(ActionEvent e) {
        if (elemSelectDialog == null) {
            ErrorLog.println("DMIncludeOverlapDialog null elemSelectDialog");
            return;
        }

        // リスト選択ダイアログの表示
        elemSelectDialog.initialize(count2D, count3D, isExtendDm);
        elemSelectDialog.setVisible(true);
    }

    /**
     * Fills only the target-file field; this button is enabled only in file mode, through
     * updateEnabled.
     */
    private void jButtonTargetFile_actionPerformed(ActionEvent e) {
        // ファイル指定処理
        selectFile();
    }

    /**
     * This handler and the four radio-button and check-box handlers below only recompute enabled
     * states; the skip-code box does the same through its anonymous listener.
     */
    private void jCheckBoxCheckFull_actionPerformed(ActionEvent e) {
        updateEnabled();
    }

    private void jRadioButtonTargetList_actionPerformed(ActionEvent e) {
        updateEnabled();
    }

    private void jRadioButtonTargetAll_actionPerformed(ActionEvent e) {
        updateEnabled();
    }

    private void jRadioButtonTargetFile_actionPerformed(ActionEvent e) {
        updateEnabled();
    }

    private void jCheckBoxCheckPart_actionPerformed(ActionEvent e) {
        updateEnabled();
    }

    /**
     * The OK-list path is chosen through SwingUtil, apart from selectFile's chooser.
     */
    private void jButtonOkListCsv_actionPerformed(ActionEvent e) {
        //  選択されたファイル名をセット
        SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
    }

    /**
     * Saves to a user-chosen file without running checkValid; a null file from getFileSave skips
     * the save.
     */
    private void jButtonInitSave_actionPerformed(ActionEvent e) {
        File file = DialogInit.getFileSave(getTitle(), this);
        if (file != null) {
            updateIni(false, file);
        }
    }

    /**
     * Loading from a chosen file reruns the full read path, replacing control values and
     * rebuilding the list dialog; a null file skips it.
     */
    private void jButtonInitOpen_actionPerformed(ActionEvent e) {
        // 設定ファイルを開く
        File file = DialogInit.getFileOpen(getTitle(), this);

        if (file != null) {
            updateIni(true, file);
        }
    }


}
