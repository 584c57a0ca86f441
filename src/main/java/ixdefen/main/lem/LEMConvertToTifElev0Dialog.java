/*
 * Modal dialog that collects the settings for converting LEM elevation data in an input folder
 * into TIFF elevation files with world files in an output folder. The settings are the two
 * folders, whether land cells are converted, how the -9999 and -8888 codes are written, and what
 * elevation is used where the LEM Z value is undefined. The constructor builds the components with
 * jbInit and then loads saved settings through updateIni(true, file). updateIni is the single path
 * that moves values between the components and a DialogInit store, in either direction, keyed by
 * each field's name as a string. OK checks both folder fields, saves the settings to the default
 * location, sets isOK and disposes the dialog; the package-level getters then expose the choices.
 */
package ixdefen.main.lem;

import java.awt.BorderLayout;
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * LEM→TIFF(標高)変換用ダイアログクラス
 *
 */
class LEMConvertToTifElev0Dialog extends JDialog {
    private static final long serialVersionUID = 1L;

    
    /**
     * Used for the title, as part of the DialogInit key, in validation messages and by the
     * settings file choosers.
     */
    private String menuName;
    /**
     * Passed only to DialogInit, together with menuName, to identify this dialog's stored
     * settings.
     */
    private String classNameAction;
    
    /**
     * Supplies the land frame that parents the folder choosers, and the land report passed when
     * settings are read from or saved to an explicit file.
     */
    private AppMediator appMediator;
    /**
     * Becomes true only in processButtonOk after validation and saving succeed; initialize and
     * Cancel reset it to false, and closing the window leaves it unchanged.
     */
    private boolean     isOK;

    /**
     * The field names are reused verbatim as setting keys in updateIni, so renaming a field alone
     * keeps old settings files working only while the key string stays the same.
     */
    private final JTextField jTextFieldOpenLem = new JTextField();
    private final JTextField jTextFieldSaveTif = new JTextField();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOk = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelCenter = new JPanel();
    private final BorderLayout borderLayout1 = new BorderLayout();
    private final JButton jButtonOpenLem = new JButton();
    private final JPanel jPanelOpenLem = new JPanel();
    private final BorderLayout borderLayout3 = new BorderLayout();
    private final JButton jButtonSaveTif = new JButton();
    private final JPanel jPanelSaveTif = new JPanel();
    private final BorderLayout borderLayout5 = new BorderLayout();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    private final GridLayout gridLayout4 = new GridLayout();
    private final JPanel jPanelCode9999 = new JPanel();
    private final JRadioButton jRadioButtonCode9999Zero = new JRadioButton();
    private final JRadioButton jRadioButtonCode9999Not = new JRadioButton();
    /**
     * Each ButtonGroup makes its radio buttons mutually exclusive, so exactly one option per
     * category can be selected once any is selected.
     */
    private final ButtonGroup buttonGroupCode9999 = new ButtonGroup();
    private final JRadioButton jRadioButtonCode9999Just = new JRadioButton();
    private final JRadioButton jRadioButtonCode8888Zero = new JRadioButton();
    private final JPanel jPanelCode8888 = new JPanel();
    private final JRadioButton jRadioButtonCode8888Just = new JRadioButton();
    private final JRadioButton jRadioButtonCode8888Not = new JRadioButton();
    private final GridLayout gridLayout5 = new GridLayout();
    private final ButtonGroup buttonGroupCode8888 = new ButtonGroup();
    private final JPanel jPanelCodeLand = new JPanel();
    private final GridLayout gridLayout6 = new GridLayout();
    private final JRadioButton jRadioButtonCodeLandDo = new JRadioButton();
    private final JRadioButton jRadioButtonCodeLandNot = new JRadioButton();
    private final ButtonGroup buttonGroupCodeLand = new ButtonGroup();
    private final JButton jButtonHelp = new JButton("ヘルプ");
    private final JPanel jPanelElevationDefault = new JPanel();
    /**
     * Holds the user-specified elevation; it starts as "0.0" and is enabled only while the Specify
     * radio button is selected.
     */
    private final JTextField jTextFieldElevationDefaultSpecify = new JTextField();
    private final JRadioButton jRadioButtonElevationDefaultDefault = new JRadioButton("デフォルト値");
    private final JRadioButton jRadioButtonElevationDefaultSpecify = new JRadioButton("指定");
    private final ButtonGroup buttonGroupElevationDefault = new ButtonGroup();
    /**
     * Empty labels act as spacers, each taking one cell of the eight-row centre grid.
     */
    private final JLabel jLabelSpace0 = new JLabel("");
    private final JLabel jLabelSpace1 = new JLabel("");

    
    /**
	 * コンストラクタ
     * @param   menuName        メニュー名称
     * @param   classNameAction    Actionクラス名称
     * @param file             設定ファイル
     * @param appMediator       アプリ調停者
	 */
	LEMConvertToTifElev0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
	
        // No owner window is given to the dialog; centring is done separately by
        // setLocationToCenter.
        super();

		//フレームタイトル設定
        this.setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		// These must be set before updateIni runs at the end of the constructor, because
		// DialogInit is created from them.
		this.menuName        = menuName;
		this.classNameAction = classNameAction;
        this.appMediator     = appMediator;
		
		//コンポーネントの構築
		try {
		    // A failure while building components is only printed, and the constructor still goes
		    // on to load settings.
		    jbInit();
		}
		catch (Exception e) {
		    e.printStackTrace();
		}

        //設定の読み込み
		updateIni(true, file);
	}

    /**
	 * コンポーネントの構築
	 * @throws Exception 例外
	 */
	private void jbInit() throws Exception {
	
        this.getContentPane().setLayout(borderLayout1);
        jButtonOk.setText("OK");
        jButtonOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                processButtonOk();
            }
        });
        jButtonCancel.setText("キャンセル");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                processButtonCancel();
            }
        });
        // Being modal means setVisible(true) blocks until dispose is called, so the caller can
        // read isOK and the getters straight afterwards.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setModal(true);
        jTextFieldSaveTif.setHorizontalAlignment(JTextField.LEFT);
        jButtonSaveTif.setText("選択...");
        jButtonSaveTif.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The chooser is parented on the land frame and is handed the output text field
                // directly.
                DialogSave.selectSaveTif(false, 
                                         jTextFieldSaveTif, 
                                         appMediator.getLandFrame());
            }
        });
        jPanelSaveTif.setBorder(new TitledBorder(null, 
                                                 "TIFF(標高)(.tifと.tfw)出力フォルダ", 
                                                 TitledBorder.LEADING, 
                                                 TitledBorder.TOP));
        jPanelSaveTif.setLayout(borderLayout5);
        jButtonInitSave.setText("設定を保存");
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                processButtonInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                processButtonInitOpen();
            }
        });
        jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
        jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
        // Exactly eight components are added below in order: LEM folder, spacer, land, -9999,
        // -8888, undefined elevation, spacer, TIFF folder. Because the row count is fixed, a ninth
        // component would make GridLayout add a second column.
        jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
        jButtonOpenLem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                DialogOpen.selectOpenLem(false, 
                                         jTextFieldOpenLem, 
                                         appMediator.getLandFrame());
            }
        });
        jButtonOpenLem.setText("選択...");
        jTextFieldOpenLem.setHorizontalAlignment(JTextField.LEFT);
        jPanelOpenLem.setBorder(new TitledBorder(null, 
                                                 "LEMファイル(.lemと.csv)入力フォルダ", 
                                                 TitledBorder.LEADING, 
                                                 TitledBorder.TOP));
        jPanelOpenLem.setLayout(borderLayout3);
        jPanelOpenLem.add(jTextFieldOpenLem, BorderLayout.CENTER);
        jPanelOpenLem.add(jButtonOpenLem, BorderLayout.EAST);
        jPanelCenter.add(jPanelOpenLem);
        jPanelCenter.add(jLabelSpace0);
        jPanelCodeLand.setBorder(new TitledBorder(null, 
                                                  "陸部(-9999,-8888,-1111以外)", 
                                                  TitledBorder.LEADING, 
                                                  TitledBorder.TOP));
        jPanelCodeLand.setLayout(gridLayout6);
        // Zero rows with three columns lets rows grow as needed; the third cell stays empty so the
        // two land buttons line up with the three-option panels below.
        gridLayout6.setColumns(3);
        gridLayout6.setRows(0);
        jRadioButtonCodeLandDo.setText("変換する");
        // These initial selections only apply until updateIni(true, ...) loads stored values into
        // the buttons.
        jRadioButtonCodeLandDo.setSelected(true);
        jRadioButtonCodeLandNot.setText("変換しない");
        buttonGroupCodeLand.add(jRadioButtonCodeLandDo);
        buttonGroupCodeLand.add(jRadioButtonCodeLandNot);
        jPanelCodeLand.add(jRadioButtonCodeLandDo, null);
        jPanelCodeLand.add(jRadioButtonCodeLandNot, null);
        jPanelCenter.add(jPanelCodeLand);
        gridLayout4.setColumns(3);
        jPanelCode9999.setBorder(new TitledBorder(null, 
                                                  "海部及び陸水部「-9999」", 
                                                  TitledBorder.LEADING, 
                                                  TitledBorder.TOP));
        jPanelCode9999.setLayout(gridLayout4);
        jRadioButtonCode9999Zero.setText("Z=0.0で出力");
        // "Do not convert" is the initial choice for -9999; the group order Not, Zero, Just
        // matches the panel order.
        jRadioButtonCode9999Not.setSelected(true);
        jRadioButtonCode9999Not.setText("変換しない");
        jRadioButtonCode9999Just.setText("Z=-999.9で出力");
        buttonGroupCode9999.add(jRadioButtonCode9999Not);
        buttonGroupCode9999.add(jRadioButtonCode9999Zero);
        buttonGroupCode9999.add(jRadioButtonCode9999Just);
        jPanelCode9999.add(jRadioButtonCode9999Not, null);
        jPanelCode9999.add(jRadioButtonCode9999Zero, null);
        jPanelCode9999.add(jRadioButtonCode9999Just, null);
        jPanelCenter.add(jPanelCode9999);
        jRadioButtonCode8888Zero.setText("Z=0.0で出力");
        jPanelCode8888.setBorder(new TitledBorder(null, 
                                                  "湛水域「-8888」", 
                                                  TitledBorder.LEADING, 
                                                  TitledBorder.TOP));
        jPanelCode8888.setLayout(gridLayout5);
        jRadioButtonCode8888Just.setText("Z=-888.8で出力");
        jRadioButtonCode8888Not.setSelected(true);
        jRadioButtonCode8888Not.setText("変換しない");
        gridLayout5.setColumns(3);
        buttonGroupCode8888.add(jRadioButtonCode8888Not);
        buttonGroupCode8888.add(jRadioButtonCode8888Zero);
        buttonGroupCode8888.add(jRadioButtonCode8888Just);
        jPanelCode8888.add(jRadioButtonCode8888Not, null);
        jPanelCode8888.add(jRadioButtonCode8888Zero, null);
        jPanelCode8888.add(jRadioButtonCode8888Just, null);
        jPanelCenter.add(jPanelCode8888);
        jPanelElevationDefault.setBorder(new TitledBorder(null, 
                "LEMでのZ値が未定義の場合の標高値（メートル）", 
                                                  TitledBorder.LEADING, 
                                                  TitledBorder.TOP));
        jPanelCenter.add(jPanelElevationDefault);
        // Three columns hold the Default button, the Specify button and the value field in one
        // row.
        jPanelElevationDefault.setLayout(new GridLayout(0, 3, 0, 0));
        buttonGroupElevationDefault.add(jRadioButtonElevationDefaultDefault);
        // Both radio buttons call updateEnabled so the value field follows each user selection.
        jRadioButtonElevationDefaultDefault.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                updateEnabled();
            }
        });
        // setSelected does not fire ActionListeners, so the field's enabled state is not set here;
        // updateIni(true, ...) and initialize call updateEnabled for that.
        jRadioButtonElevationDefaultDefault.setSelected(true);
        jPanelElevationDefault.add(jRadioButtonElevationDefaultDefault);
        buttonGroupElevationDefault.add(jRadioButtonElevationDefaultSpecify);
        jRadioButtonElevationDefaultSpecify.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                updateEnabled();
            }
        });
        jPanelElevationDefault.add(jRadioButtonElevationDefaultSpecify);
        jTextFieldElevationDefaultSpecify.setHorizontalAlignment(JTextField.RIGHT);
        jTextFieldElevationDefaultSpecify.setText("0.0");
        jTextFieldElevationDefaultSpecify.setColumns(10);
        jPanelElevationDefault.add(jTextFieldElevationDefaultSpecify);
        jPanelCenter.add(jLabelSpace1);
        jPanelCenter.add(jPanelSaveTif);
        jPanelSouth.add(jButtonOk, null);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);
        getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
        //ヘルプ
        jButtonHelp.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                DialogHelp.processHelp("LEMConvertToTifElev0Dialog");
            }
        });
        jPanelSouth.add(jButtonHelp);
	}

    /**
     * 設定あるいは設定ファイルの内容を変更する
     * @param updateFromIni 設定の内容を反映するかどうか
     * @param file          設定ファイル
     */
    void updateIni(boolean updateFromIni, File file) {
        
        // A fresh store is created on every call, keyed by this dialog's menu and action names.
        DialogInit dialogIni = new DialogInit(menuName, classNameAction);

        if (updateFromIni) {
            // A null file means the default settings location; an explicit file is read by
            // absolute path with the land report.
            if (file == null) {
                dialogIni.readFile();
            }
            else {
                dialogIni.readFile(file.getAbsolutePath(),
                                   this.appMediator.getLandReport());
            }
        }
        
        // Each call either copies the stored value into the component (updateFromIni true) or the
        // component's value into the store (false); the key string must match the one used when
        // the settings were saved.
        dialogIni.updateIni(jTextFieldOpenLem, 
                            "jTextFieldOpenLem", 
                            updateFromIni);
        // Both buttons of every radio group are stored, so a loaded settings file restores which
        // one of the group was selected.
        dialogIni.updateIni(jRadioButtonCodeLandDo, 
                            "jRadioButtonCodeLandDo", 
                            updateFromIni);
        dialogIni.updateIni(jRadioButtonCodeLandNot, 
                            "jRadioButtonCodeLandNot", 
                            updateFromIni);
        dialogIni.updateIni(jRadioButtonCode9999Not, 
                            "jRadioButtonCode9999Not", 
                            updateFromIni);
        dialogIni.updateIni(jRadioButtonCode9999Zero, 
                            "jRadioButtonCode9999Zero", 
                            updateFromIni);
        dialogIni.updateIni(jRadioButtonCode9999Just, 
                            "jRadioButtonCode9999Just", 
                            updateFromIni);
        dialogIni.updateIni(jRadioButtonCode8888Not, 
                            "jRadioButtonCode8888Not", 
                            updateFromIni);
        dialogIni.updateIni(jRadioButtonCode8888Zero, 
                            "jRadioButtonCode8888Zero", 
                            updateFromIni);
        dialogIni.updateIni(jRadioButtonCode8888Just, 
                            "jRadioButtonCode8888Just", 
                            updateFromIni);
        dialogIni.updateIni(jRadioButtonElevationDefaultDefault, 
                            "jRadioButtonElevationDefaultDefault", 
                            updateFromIni);
        dialogIni.updateIni(jRadioButtonElevationDefaultSpecify, 
                            "jRadioButtonElevationDefaultSpecify", 
                            updateFromIni);
        dialogIni.updateIni(jTextFieldElevationDefaultSpecify, 
                            "jTextFieldElevationDefaultSpecify", 
                            updateFromIni);
        dialogIni.updateIni(jTextFieldSaveTif, 
                            "jTextFieldSaveTif", 
                            updateFromIni);
        // Writing happens only after every component value has been copied into the store; a null
        // file again means the default location.
        if (!updateFromIni) {
            if (file == null) {
                dialogIni.saveFile();
            }
            else {
                dialogIni.saveFile(file.getAbsolutePath(),
                                   this.appMediator.getLandReport());
            }
        }
        else {
            // After loading, the Specify selection may have changed without any ActionEvent, so
            // the value field's enabled state is refreshed here.
            updateEnabled();
        }
    }
    
    /**
     * 有効/無効（グレーアウト）の更新
     */
    private void updateEnabled() {
        // For example, selecting Specify enables the value field, and switching back to Default
        // disables it while keeping its text.
        jTextFieldElevationDefaultSpecify.setEnabled(jRadioButtonElevationDefaultSpecify.isSelected());
    }
    
    /**
     * 設定内容をログへのレポートする
     * @param report 設定内容を出力するレポート
     */
    void reportDialog(Reportable report) {
        // Only the undefined-elevation setting is written to the report; the folders and code
        // choices are not.
        report.report(Reportable.REPORT, "LEMでのZ値が未定義の場合の標高値（メートル）");
        report.report(Reportable.REPORT, " デフォル値 = " + jRadioButtonElevationDefaultDefault.isSelected());
        report.report(Reportable.REPORT, " 指定 = " + jRadioButtonElevationDefaultSpecify.isSelected());
        if (jRadioButtonElevationDefaultSpecify.isSelected()) {
            // The numeric Z value is reported only when Specify is selected, and comes from
            // getElevationDefault.
            report.report(Reportable.REPORT, " Z値 = " + getElevationDefault());
        }
    }
    
    /**
     * 事前準備
     */
	void initialize() {
	    
	    // Resetting isOK here means a dialog shown again after an earlier OK does not report OK
	    // unless OK is pressed again.
	    updateEnabled();
	    
        //フラグ
        this.isOK          = false;
	}

    /**
     * 入力内容の妥当性をチェックする
     * @return true/false：妥当である/妥当でない
     */
    private boolean checkValid() {
        
        //LEM入力フォルダ
        if (!SwingUtil.checkString(menuName, 
                                   "lem入力フォルダ", 
                                   jTextFieldOpenLem)) {
            // The input folder is checked first; a failure returns at once, so the output folder
            // is not checked in that case.
            return false;
        }
        
        //TIFF(標高)出力フォルダ
        if (!SwingUtil.checkString(menuName, 
                                   "tif出力フォルダ", 
                                   jTextFieldSaveTif)) {
            // Only the two folder fields are checked; the specified elevation text is not
            // validated here.
            return false;
        }

        //チェックOK
        return true;
    }

    /**
     * OKボタンが押されたかどうかの判定
     * @return trueOKボタンが押された
     */
    boolean isOK() {
        return this.isOK;
    }
    
    /**
     * 入力フォルダ（lem)の取得
     * @return 入力フォルダ（lem)
     */
    String getOpenLem() {
        return jTextFieldOpenLem.getText();
    }

    /**
     * 【陸部（-9999,-8888,-1111以外）の扱い】
     *  「変換する」かどうかの取得
     * @return true/false 変換する/しない
     */
    boolean isCodeLandDo() {
        return jRadioButtonCodeLandDo.isSelected();
    }

    /**
     * 【陸部（-9999,-8888,-1111以外）の扱い】
     *  「変換しない」かどうかの取得
     * @return true/false 変換しない/する
     */
    boolean isCodeLandNot() {
        return jRadioButtonCodeLandNot.isSelected();
    }
    
    /**
     * 【海部および陸水部「-9999」の扱い】
     *  「変換しない」かどうかの取得
     * @return true/false 変換しない/変換する
     */
    boolean isCode9999Not() {
        return jRadioButtonCode9999Not.isSelected();
    }

    /**
     * 【海部および陸水部「-9999」の扱い】
     *  「Z=0.0で出力」かどうかの取得
     * @return true/false Z=0.0で出力する/しない
     */
    boolean isCode9999Zero() {
        return jRadioButtonCode9999Zero.isSelected();
    }

    /**
     * 【海部および陸水部「-9999」の扱い】
     *  「Z=-999.9で出力」かどうかの取得
     * @return true/false Z=-999.9で出力する/しない
     */
    boolean isCode9999Just() {
        return jRadioButtonCode9999Just.isSelected();
    }

    /**
     * 【湛水域「-8888」の扱い】
     *  「変換しない」かどうかの取得
     * @return true/false 変換しない/変換する
     */
    boolean isCode8888Not() {
        return jRadioButtonCode8888Not.isSelected();
    }

    /**
     * 【湛水域「-8888」の扱い】
     *  「Z=0.0で出力」かどうかの取得
     * @return true/false Z=0.0で出力する/しない
     */
    boolean isCode8888Zero() {
        return jRadioButtonCode8888Zero.isSelected();
    }

    /**
     * 【湛水域「-8888」の扱い】
     *  「Z=-888.8で出力」かどうかの取得
     * @return true/false Z=-888.8で出力する/しない
     */
    boolean isCode8888Just() {
        return jRadioButtonCode8888Just.isSelected();
    }

    /**
     * 【LEMでのZ値が未定義の場合の標高値（メートル）】
     *  の取得
     * @return デフォルト値
     */
    double getElevationDefault() {

        // デフォルト値
        if (jRadioButtonElevationDefaultDefault.isSelected()) {
            // The Default choice returns this fixed negative value; the fallback branch below
            // returns the same value.
            return -3.4028230607370965E38;
        }
        // 指定
        else if (jRadioButtonElevationDefaultSpecify.isSelected()) {
            // The text is parsed only when Specify is selected, and the result depends entirely on
            // StringUtil.parseDouble for malformed text.
            return StringUtil.parseDouble(jTextFieldElevationDefaultSpecify.getText());
        }
        // その他
        else {
            // Reached only if neither radio button is selected; the case is logged and the same
            // value as the Default choice is returned.
            ErrorLog.println("LEMConvertToTifElev0Dialog::getElevationDefault unknown");
            return -3.4028230607370965E38;
        }
    }
    
    /**
     * 出力フォルダ（tif)を取得
     * @return 出力フォルダ（tif)
     */
    String getSaveTif() {
        return jTextFieldSaveTif.getText();
    }

    /**
     * ダイアログを親フレームの中央に表示するための処理
     */
    void setLocationToCenter(JFrame parentFrame) {
        
        // The dialog must already have its size; with a 0×0 size the top-left corner would land on
        // the parent's centre instead.
        Dimension childFrameSize = this.getSize();
        Dimension parentFrameSize = parentFrame.getSize();
        Dimension screenFrameSize = this.getToolkit().getScreenSize();
        Point loc = parentFrame.getLocation();
        // For example, a parent at (100,50) sized 800×600 and a 400×300 dialog give (100+200,
        // 50+150) = (300,200).
        loc.translate((parentFrameSize.width - childFrameSize.width) / 2, 
                      (parentFrameSize.height - childFrameSize.height) / 2);
        // Clamping keeps the dialog fully on screen: with a 1024-wide screen and a 400-wide
        // dialog, x is limited to 0..624, so a computed x of 1100 becomes 624 and a negative x
        // becomes 0.
        loc.x = Math.max(0, Math.min(loc.x, screenFrameSize.width - this.getSize().width));
        loc.y = Math.max(0, Math.min(loc.y, screenFrameSize.height - this.getSize().height));
        this.setLocation(loc.x, loc.y);
    }

    /**
     * 「OK」ボタンが押された場合の処理
     */
    private void processButtonOk() {
        
        //入力チェック
        if (!checkValid()) {
            // On invalid input the dialog stays open and isOK is left unchanged.
            return;
        }
        
        //初期化ファイル更新：OK時
        updateIni(false, null);
     
        // Settings are saved to the default location before isOK is set and the dialog is
        // disposed, so an accepted run is what the next dialog will load.
        this.isOK = true;
        dispose();
    }

    /**
     * 「キャンセル」ボタンが押された場合の処理
     */
    private void processButtonCancel() {
        // Cancel discards nothing already on disk; it only marks the dialog as not accepted and
        // closes it.
        isOK = false;
        dispose();
    }

    /**
     * 「設定を保存」ボタンが押された場合の処理
     */
    private void processButtonInitSave() {
        
        //保存ダイアログ
        File file = DialogInit.getFileSave(menuName, this);
        
        //保存
        if (file != null) {
            // A null file means the chooser was cancelled. Saving to a chosen file does not
            // validate the inputs and does not close the dialog.
            updateIni(false, file);
        }
    }

    /**
     * 「設定を開く」ボタンが押された場合の処理
     */
    private void processButtonInitOpen() {

        //開くダイアログ
        File file = DialogInit.getFileOpen(menuName, this);
        
        //読み出し
        if (file != null) {
            // Loading replaces the component values and refreshes the value field's enabled state,
            // but leaves isOK and the dialog's visibility unchanged.
            updateIni(true, file);
        }
    }
}
