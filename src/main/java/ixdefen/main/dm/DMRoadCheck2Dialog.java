/*
 * Builds a modal Swing dialog that collects the options for a DM road check: whether to use the
 * open DM or a folder, the input folder path, and the comma-separated classification codes for the
 * segment-overlap check. The four-argument constructor first builds the widgets through the
 * no-argument one, then loads saved settings into them through updateIni(true, …), which also
 * refreshes which controls are enabled. OK validates the input, writes the widgets back to the
 * default settings file, sets isOK and disposes the dialog. The caller then reads the accessor
 * methods to get the choices.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * ＤＭ道路チェック(２)の指定ダイアログです
 */
public class DMRoadCheck2Dialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** メニューの構成パス */
    private String menuName;    

    /** アクションクラスの名前(完全な名前の文字列) */
    private String classNameAction;
    
    /** アプリケーション全体の情報をまとめているオブジェクト */
    private AppMediator appMediator;
            
    /** OKボタンをクリックしたらtrue、キャンセルの場合はfalse */
    private boolean isOK;

    private final JTextField jTextFieldOpenDm = new JTextField();
    private final JTextField jTextFieldCheckSegmentOverlap = new JTextField();
    /**
     * Puts the two data-source radio buttons in one group so exactly one source is selected;
     * updateEnabled relies on the folder button's state alone.
     */
    private final ButtonGroup buttonGroupIsDmData = new ButtonGroup();
    private final JRadioButton jRadioButtonIsDmDataStorage = new JRadioButton("フォルダ指定");
    private final JRadioButton jRadioButtonIsDmDataMemory = new JRadioButton("開いているDM");
    private final JButton jButtonOpenDm = new JButton("選択");
    private final JCheckBox jCheckBoxCheckSegmentOverlap = new JCheckBox("チェック");

    /**
     * ダイアログを構築します
     */
    public DMRoadCheck2Dialog() {

        // ダイアログのメイン領域を追加
        JPanel contentPanel = new JPanel();
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // There are four rows: the data-source panel, the folder panel, a blank spacer label and
        // the overlap-check panel, added in that order.
        contentPanel.setLayout(new GridLayout(4, 1, 0, 0));
        
        // ＤＭデータを保持する範囲
        JPanel panelDmData = new JPanel();
        panelDmData.setBorder(new TitledBorder(null, "DMデータ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        contentPanel.add(panelDmData);
        panelDmData.setLayout(new GridLayout(0, 2, 0, 0));

        // ＤＭデータを保持しているフォルダ指定
        jRadioButtonIsDmDataStorage.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Each control that affects another control's enabled state calls updateEnabled,
                // so the folder field follows the selected radio button and the code field follows
                // the checkbox.
                updateEnabled();
            }
        });

        // 開いているＤＭを使用
        jRadioButtonIsDmDataMemory.setSelected(true);
        jRadioButtonIsDmDataMemory.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        buttonGroupIsDmData.add(jRadioButtonIsDmDataMemory);
        panelDmData.add(jRadioButtonIsDmDataMemory);
        buttonGroupIsDmData.add(jRadioButtonIsDmDataStorage);
        panelDmData.add(jRadioButtonIsDmDataStorage);
        
        // ＤＭファイル（入力フォルダ）
        JPanel panelDm = new JPanel();
        panelDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル（入力フォルダ）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        contentPanel.add(panelDm);
        panelDm.setLayout(new BorderLayout(0, 0));

        // 入力ファイル（フォルダ）
        jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
        panelDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
        jTextFieldOpenDm.setColumns(10);
        
        // ＤＭファイルの指定（フォルダ選択）
        jButtonOpenDm.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reads appMediator on click, so this button depends on the four-argument
                // constructor having stored it; the chosen folder is written into
                // jTextFieldOpenDm.
                DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
            }
        });
        panelDm.add(jButtonOpenDm, BorderLayout.EAST);
        // An empty label fills the third grid row and separates the folder panel from the overlap
        // panel.
        contentPanel.add(new JLabel(""));

        // 線分の重複をチェック
        JPanel panelCheckSegmentOverlap = new JPanel();
        panelCheckSegmentOverlap.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "線分の重複をチェック（分類コードを指定、カンマ区切り）", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        contentPanel.add(panelCheckSegmentOverlap);
        panelCheckSegmentOverlap.setLayout(new BorderLayout(0, 0));
        
        // 分類コードの指定
        jTextFieldCheckSegmentOverlap.setText("2101,2102,2103,2106");
        jTextFieldCheckSegmentOverlap.setHorizontalAlignment(SwingConstants.LEFT);
        jTextFieldCheckSegmentOverlap.setColumns(10);
        panelCheckSegmentOverlap.add(jTextFieldCheckSegmentOverlap, BorderLayout.CENTER);
        
        // チェック
        jCheckBoxCheckSegmentOverlap.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        jCheckBoxCheckSegmentOverlap.setSelected(true);
        panelCheckSegmentOverlap.add(jCheckBoxCheckSegmentOverlap, BorderLayout.WEST);

        // ダイアログのボタン領域を追加
        JPanel buttonPanel = new JPanel();
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        // ＯＫボタン
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });
        buttonPanel.add(okButton);

        // キャンセルボタン
        JButton cancelButton = new JButton("キャンセル");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonCancel();
            }
        });
        buttonPanel.add(cancelButton);
        
        // 設定を保存ボタン
        JButton initSaveButton = new JButton("設定を保存");
        initSaveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonInitSave();
            }
        });
        buttonPanel.add(initSaveButton);
        
        // 設定を開くボタン
        JButton initOpenButton = new JButton("設定を開く");
        initOpenButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                processButtonInitOpen();
            }
        });
        buttonPanel.add(initOpenButton);
        
        // ヘルプボタン
        JButton helpButton = new JButton("ヘルプ");
        helpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp(DMRoadCheck2Dialog.class.getSimpleName());
            }
        });
        buttonPanel.add(helpButton);
        // Closing from the title bar only disposes the dialog and leaves isOK unchanged, so a
        // caller that called initialize sees the close as a cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
    
    /**
     * ダイアログを構築します
     * @param menuName メニューの構成パス      
     * @param classNameAction アクションクラスの名前(完全な名前の文字列)
     * @param iniFile 初期設定ファイル、nullの場合は標準の初期設定ファイル
     * @param appMediator アプリケーション全体の情報をまとめているオブジェクト
     */
    public DMRoadCheck2Dialog(String menuName, String classNameAction, File iniFile, AppMediator appMediator) {

        // ダイアログのコンストラクタ
        this();

        // The title is the menu path with a fixed suffix appended.
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
        
        // メニュー名
        this.menuName = menuName;
        
        // アクションクラス名
        this.classNameAction = classNameAction;

        // アプリケーション全体の情報をまとめているオブジェクトを保存
        this.appMediator = appMediator;

        // モーダルです
        this.setModal(true);

        // 初期設定ファイルの読込、ダイアログへ設定、ボタンの制御
        updateIni(true, iniFile);
    }

    /**
     * 初期設定ファイルとダイアログの設定を同期します
     * @param bool true:初期設定ファイルを読込んでダイアログへ設定、false:ダイアログの設定を初期設定ファイルへ保存
     * @param iniFile 初期設定ファイル、nullの場合は標準の初期設定ファイル
     */
    void updateIni(boolean bool, File iniFile) {

        // 初期設定ファイルの読込或いは保存
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);
        // In load mode the file is read before the widgets are updated, so each updateIni call
        // below copies stored values into the widgets. In save mode the widgets are copied into
        // dialogInit first and written out at the end. A null iniFile selects the standard
        // settings file, and a given file is read with the LandReport for error handling.
        if (bool) {
            if (iniFile == null) {
                dialogInit.readFile();
            } else {
                dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
            }
        }

        // ＤＭデータを保持しているフォルダ指定
        dialogInit.updateIni(jRadioButtonIsDmDataStorage, "jRadioButtonIsDmDataStorage", bool);

        // 開いているＤＭを使用
        dialogInit.updateIni(jRadioButtonIsDmDataMemory, "jRadioButtonIsDmDataMemory", bool);
        
        // 入力ファイル（フォルダ）
        dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", bool);

        // チェック
        dialogInit.updateIni(jCheckBoxCheckSegmentOverlap, "jCheckBoxCheckSegmentOverlap", bool);

        // 分類コードの指定
        dialogInit.updateIni(jTextFieldCheckSegmentOverlap, "jTextFieldCheckSegmentOverlap", bool);
        
        // The write happens only after every widget has been copied into dialogInit, so all five
        // values go into the file.
        if (!bool) {
            if (iniFile == null) {
                dialogInit.saveFile();
            } else {
                dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
            }
        } else {
            // ボタンを有効／無効
            updateEnabled();
        }
    }
    
    /**
     * ボタンを有効／無効にします
     */
    private void updateEnabled() {

        // ＤＭファイル（入力フォルダ）
        boolean isDmDataStorage = jRadioButtonIsDmDataStorage.isSelected();
        // The folder field and its select button are enabled only while the folder source is
        // chosen.
        jTextFieldOpenDm.setEnabled(isDmDataStorage);
        jButtonOpenDm.setEnabled(isDmDataStorage);

        // 分類コードの指定
        boolean isCheckSegmentOverlap = jCheckBoxCheckSegmentOverlap.isSelected();
        // The code field can be edited only while the overlap check is ticked.
        jTextFieldCheckSegmentOverlap.setEnabled(isCheckSegmentOverlap);
    }
    
    /**
     * OKボタンの状態を初期化
     */
    void initialize() {
        
        // Resets the result before the dialog is shown again, so a close from the title bar
        // reports false.
        isOK = false;
    }
    
    /**
     * ダイアログからの入力項目の有効性をチェックします
     * @return 有効性チェック結果、true:正常、false:問題あり
     */
    private boolean checkValid() {

        // 分類コードの指定
        if (! SwingUtil.checkString(menuName, "CSVファイル入力フォルダ", jTextFieldCheckSegmentOverlap)) {
            // When SwingUtil.checkString rejects the code field, the method returns false and
            // processButtonOk leaves the dialog open without saving.
            return false;
        }
        return true;
    }

    /**
     * ＯＫボタンをクリックしたらtrue、キャンセルの場合はfalse
     * @return OKボタンをクリックしたらtrue、キャンセルの場合はfalse
     **/
    boolean isOK() {
    
        // Holds a meaningful result only after the modal dialog has been disposed.
        return this.isOK;
    }

    /**
     * 開いているＤＭを使用
     * @return 開いているＤＭを使用
     */
    boolean isDmDataMemory() {

        return this.jRadioButtonIsDmDataMemory.isSelected();
    }

    /**
     * ＤＭデータを保持しているフォルダ指定
     * @return ＤＭデータを保持しているフォルダ指定
     */
    boolean isDmDataStorage() {
        return this.jRadioButtonIsDmDataStorage.isSelected();
    }

    /**
     * 入力ファイル（フォルダ）
     * @return 入力ファイル（フォルダ）
     */
    String getOpenDm() {

        // Returns the text as typed, even when the field is disabled because the open DM is the
        // chosen source.
        return this.jTextFieldOpenDm.getText();
    }

    /**
     * チェック
     * @return チェック
     */
    boolean isCheckSegmentOverlap() {

        return this.jCheckBoxCheckSegmentOverlap.isSelected();
    }

    /**
     * 分類コードの指定
     * @param landReport 属性指定のエラー処理用のオブジェクト
     * @return 分類コードの指定 
     */
    int[] getCheckSegmentOverlap(LandReport landReport) {

        String text = this.jTextFieldCheckSegmentOverlap.getText();
        // An empty code field yields null rather than an empty array, so callers must handle null.
        if (text == null || text.length() == 0) {
            return null;
        }
        // Parsing errors are reported through the given landReport.
        return StringUtil.parseCommaToInt(text, landReport);
    }

    /**
     * ダイアログの表示開始位置を設定
     * @param frame 親フレーム
     */
    void setLocationToCenter(JFrame frame) {
        
        // Example: a frame at (100,50) sized 800×600 with a 400×300 dialog gives a translation of
        // (200,150), which puts the dialog at (300,200).
        Dimension dialog = this.getSize();              // ダイアログの大きさ
        Dimension window = frame.getSize();             // ウインドの大きさ
        Dimension screen = getToolkit().getScreenSize();// スクリーンの大きさ
        Point point = frame.getLocation();              // ウインドの位置
        
        // ダイアログの位置を計算
        point.translate((window.width  - dialog.width)/2,
                        (window.height - dialog.height)/2);

        // はみ出すのを調整
        point.x = Math.max(0, Math.min(point.x, screen.width  - this.getSize().width));
        // Clamps the position so the dialog stays on screen. On a 1920×1080 screen x is limited to
        // 0..1520 and y to 0..780, and a negative result becomes 0.
        point.y = Math.max(0, Math.min(point.y, screen.height - this.getSize().height));
        // Call this after the dialog has been sized (for example after pack), because getSize
        // returns zero before that and the dialog would not be centred.
        this.setLocation(point.x, point.y);
        return;
    }
    
    /**
     * ＯＫボタンをクリックしました
     */
    private void processButtonOk() {

        // ダイアログからの入力項目の有効性をチェックします
        if (!checkValid()) {
            // 入力に問題あり
            return;
        }

        // 初期設定ファイルの保存、ダイアログの設定は変更しない
        updateIni(false, null);
        
        // ＯＫボタンをクリックしました
        isOK = true;
        
        // ダイアログを破棄
        this.dispose();
    }
    
    /**
     * キャンセルボタンをクリックしました
     */
    private void processButtonCancel() {
        
        // キャンセルボタンをクリックしました
        isOK = false;
        
        // ダイアログを破棄
        this.dispose();
    }
    
    /**
     * 設定を保存ボタンをクリックしました
     */
    private void processButtonInitSave() {

        // ダイアログの設定を保存
        File iniFile = DialogInit.getFileSave(menuName, this);
        if (iniFile != null) {
            // A null file from the chooser means nothing is saved; otherwise the current widget
            // values are written to the chosen file.
            updateIni(false, iniFile);
        }
    }
    
    /**
     * 設定を開くボタンをクリックしました
     */
    private void processButtonInitOpen() {

        // ダイアログの設定を読込
        File iniFile = DialogInit.getFileOpen(menuName, this);
        if (iniFile != null) {
            // Loading from the chosen file overwrites the widgets and refreshes the enabled states
            // through updateIni.
            updateIni(true, iniFile);
        }
    }
    
}
