/*
 * Modal dialog that gathers the settings for converting LAS input into text output: an original
 * and a ground LAS input, an original and a ground TXT output, one file-or-folder mode shared by
 * all four paths, and 2 or 3 decimal places for XYZ coordinates. The constructor builds the layout
 * with jbInit and then fills the components from an ini file through updateIni. OK validates the
 * four paths, writes the screen back to the default ini, sets isOK and disposes the dialog. After
 * that, isOK() and the getters expose the choices, and initialize() clears isOK before the dialog
 * is shown again.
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

/*
 * LAS→テキスト処理Dialog
 * オリジナル、グランドを１つのダイアログで指定する
 */
class LASConvertToTxtIdXyzPlus0Dialog extends JDialog {

    private static final long serialVersionUID = 1L;
    /** iniファイル用のメニュー名 */
    private String menuName;
    /** iniファイルにアクセスするためのクラス名とアクションの組み合わせ */
    private String classNameAction;

    /** AppMediator */
    private AppMediator appMediator;
    /** OKが押されたときにtrue */
    private boolean isOK;

    /** オリジナルのLAS入力ファイル、入力フォルダ */
    private final JTextField jTextFieldOpenLasOriginal = new JTextField();
    /** オリジナルのTXT出力ファイル、出力フォルダ */
    private final JTextField jTextFieldSaveTxtOriginal = new JTextField();
    /**
     * Holds the eight stacked rows of the form, in the order they are added in jbInit.
     */
    private final JPanel jPanelCenter = new JPanel();
    private final JPanel jPanelSouth = new JPanel();
    private final JButton jButtonOK = new JButton();
    private final JButton jButtonCancel = new JButton();
    private final JPanel jPanelOpenLasOriginal = new JPanel();
    private final JButton jButtonOpenLasOriginal = new JButton();
    private final BorderLayout borderLayoutOpenLasOriginal = new BorderLayout();
    private final BorderLayout bl_jPanelSaveTxtOriginal = new BorderLayout();
    private final JButton jButtonSaveTxtOriginal = new JButton();
    private final JPanel jPanelSaveTxtOriginal = new JPanel();
    private final JButton jButtonInitSave = new JButton();
    private final JButton jButtonInitOpen = new JButton();
    /** HelpButton */
    private final JButton jButtonHelp = new JButton("ヘルプ");
    /** ファイル指定、フォルダ指定を行うパネル */
    private final JPanel jPanelFileOrFolder = new JPanel();
    /** ファイルが選択されたときにチェックされるJRadioButton */
    private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
    /** フォルダが選択されたときにチェックされるJRadioButton */
    private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
    /** ファイル指定とフォルダ指定が排他的に選択されるようにするためのButtonGroup */
    private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
    /**
     * Empty label that fills one grid row as a blank spacer between groups.
     */
    private final JLabel jLabelSpace0 = new JLabel("");
    /** 入力ファイル、入力フォルダを指定するパネル　グランド用 */
    private final JPanel jPanelOpenLasGround = new JPanel();
    /** LAS入力ファイル、入力フォルダのテキスト フィールド グランド用 */
    private final JTextField jTextFieldOpenLasGround = new JTextField();
    /** LAS入力ファイル、入力フォルダのボタン グランド用 */
    private final JButton jButtonOpenLasGround = new JButton();
    /** 出力ファイル、出力フォルダを指定するパネル　グランド用 */
    private final JPanel jPanelSaveTxtGround = new JPanel();
    /** TXTファイル出力ファイル、出力フォルダのテキスト フィールド グランド用 */
    private final JTextField jTextFieldSaveTxtGround = new JTextField();
    /** TXTファイル出力ファイル、出力フォルダのボタン グランド用 */
    private final JButton jButtonSaveTxtGround = new JButton();
    /**
     * Second blank spacer row, placed between the decimal-place group and the output panels.
     */
    private final JLabel jLabelSpace1 = new JLabel("");
    /** XYZ座標の小数点以下桁数の指定 */
    private final JPanel jPanelDecimalPlace = new JPanel();
    /** XYZ座標の小数点以下桁数の指定「2」　*/
    private final JRadioButton jRadioButtonDecimalPlace02 = new JRadioButton();
    /** XYZ座標の小数点以下桁数の指定「3」　*/
    private final JRadioButton jRadioButtonDecimalPlace03 = new JRadioButton();
    /** XYZ座標の小数点以下桁数の指定 同時選択させないためのButtonGroup */
    private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();

    /**
     * コンストラクタ
     */
    LASConvertToTxtIdXyzPlus0Dialog(
            String menuName, String classNameAction, File iniFile, AppMediator appMediator) {

        // ダイアログタイトルの設定 ・・・iniには保存されない。表示のみ
        setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

        // iniファイル用のメニュー名
        this.menuName = menuName;
        // iniファイルにアクセスするためのクラス名とアクションの組み合わせ
        this.classNameAction = classNameAction;
        // AppMediator
        this.appMediator = appMediator;

        // A failure inside jbInit is only printed, so construction continues and the ini values
        // are still loaded into whatever components were set up; when iniFile is null, updateIni
        // reads the default file.
        try {
            // ダイアログ本体を構成するクラスの実体化
            jbInit();
        } catch (Exception e) {
            // スタックトレースを出力する
            e.printStackTrace();
        }

        // iniファイルからダイアログ画面の内容を読み込み、更新する
        updateIni(true, iniFile);
    }

    /**
     * ダイアログ本体を構成するクラスの実体化
     */
    private void jbInit() throws Exception {
        // jButtonOK
        jButtonOK.setText("OK");
        // OK does nothing visible unless checkValid passes; only then are the settings saved and
        // the dialog closed.
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // OKボタンが押されたとき（チェックOKのとき以外はなにもしない）
                processOk();
            }
        });
        // jButtonCancel
        jButtonCancel.setText("キャンセル");
        // Cancel closes the dialog without writing anything to the ini, so edits made in this
        // session are lost.
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// キャンセルボタンが押されたとき（なにもせず、ダイアログを終了させるだけ）
                processCancel();
            }
        });
        // ダイアログを閉じるまでダイアログ外を操作できないモーダルダイアログにする
        setModal(true);
        // jButtonInitSave
        jButtonInitSave.setText("設定を保存");
        // Lets the user write the current screen to an ini file of their choice instead of the
        // default one.
        jButtonInitSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// 「設定を保存」ボタンが押されたとき
                processInitSave();
            }
        });
        jButtonInitOpen.setText("設定を開く");
        // Loads a user-chosen ini file into the components, replacing what is currently on screen.
        jButtonInitOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// 「設定を開く」ボタンが押されたとき
                processInitOpen();
            }
        });
        jTextFieldOpenLasOriginal.setHorizontalAlignment(JTextField.LEFT);
        jPanelOpenLasOriginal.setBorder(new TitledBorder(
                UIManager.getBorder("TitledBorder.border"), "LASファイル(.las)入力　オリジナル",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        jPanelOpenLasOriginal.setLayout(borderLayoutOpenLasOriginal);

        // The shared file/folder radio decides whether the chooser picks a file (true) or a folder
        // (false), and the chosen path is written into the original input field.
        jButtonOpenLasOriginal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// ラジオボタンでファイルが選択されているのか？フォルダが選択されているのか？の値
            	boolean isFrame = jRadioButtonFileOrFolderFile.isSelected();

            	// True:ファイル選択時、False:フォルダ選択時
                DialogOpen.selectOpenLas(isFrame, jTextFieldOpenLasOriginal, 0, appMediator.getLandFrame());
            }
        });
        // The grid has a fixed row count of 8 and exactly eight components are added below, so the
        // rows appear in the order of the add calls. GridLayout derives columns from rows, so a
        // ninth component would give ceil(9/8) = 2 columns and split the form side by side unless
        // this count is raised.
        jPanelCenter.setLayout(new GridLayout(8, 1, 0, 0));
        // 「ファイルを指定」か「フォルダを指定」を選択するラジオボタン
        jPanelFileOrFolder.setBorder(new TitledBorder(null
        		, "ファイル指定あるいはフォルダ指定",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        jPanelCenter.add(jPanelFileOrFolder);
        // Zero rows with two columns places the two mode radio buttons side by side on one line.
        jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
        // 「ファイルを指定」
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
        // 「フォルダを指定」
        buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        // Folder mode is the default until the ini read in the constructor overrides it.
        jRadioButtonFileOrFolderFolder.setSelected(true);
        jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
        jButtonOpenLasOriginal.setText("選択...");
        // LAS入力ファイル、入力フォルダを指定するパネル
        jPanelOpenLasOriginal.add(jTextFieldOpenLasOriginal, BorderLayout.CENTER);
        jPanelOpenLasOriginal.add(jButtonOpenLasOriginal, BorderLayout.EAST);
        // ダイアログのpanel（LAS入力ファイル、入力フォルダを指定するパネル　オリジナル）
        jPanelCenter.add(jPanelOpenLasOriginal);

        // LAS入力ファイル、入力フォルダを指定するパネル グランド用
        jPanelOpenLasGround.setBorder(new TitledBorder(UIManager
                .getBorder("TitledBorder.border"), "LASファイル(.las)入力　グランド",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
        // ダイアログのpanel（LAS入力ファイル、入力フォルダを指定するパネル　グランド）
        jPanelCenter.add(jPanelOpenLasGround);

        // Ground input panel uses the same field-centre, button-east arrangement as the original
        // input panel.
        jPanelOpenLasGround.setLayout(new BorderLayout());
        jTextFieldOpenLasGround.setHorizontalAlignment(JTextField.LEFT);
        // 入力ファイル、入力フォルダのテキスト フィールド
        jPanelOpenLasGround.add(jTextFieldOpenLasGround, BorderLayout.CENTER);
        // LAS入力ファイル、入力フォルダのボタン グランド用
        jButtonOpenLasGround.addActionListener(new ActionListener() {
            // Same mode rule as the original input button, so both inputs always follow one
            // file/folder choice.
            public void actionPerformed(ActionEvent e) {
            	// ラジオボタンでファイルが選択されているのか？フォルダが選択されているのか？の値
            	boolean isFrame = jRadioButtonFileOrFolderFile.isSelected();

            	// True:ファイル選択時、False:フォルダ選択時
                DialogOpen.selectOpenLas(isFrame, jTextFieldOpenLasGround, 0, appMediator.getLandFrame());
            }
        });
        jButtonOpenLasGround.setText("選択...");
        jPanelOpenLasGround.add(jButtonOpenLasGround, BorderLayout.EAST);
        // 1行空きを追加する
        jPanelCenter.add(jLabelSpace0);

        // ボタンの並び順の設定
        jPanelSouth.add(jButtonOK, null);
        // Button order in the south panel is OK, Cancel, Save, Open; Help is appended later, so it
        // comes last.
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonInitSave, null);
        jPanelSouth.add(jButtonInitOpen, null);

        // Dialogに中央パネルを追加
        getContentPane().add(jPanelCenter, BorderLayout.CENTER);

        jTextFieldSaveTxtOriginal.setHorizontalAlignment(JTextField.LEFT);
        jButtonSaveTxtOriginal.setText("選択...");
        // The output chooser also reads the shared mode radio, so input and output are both files
        // or both folders.
        jButtonSaveTxtOriginal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DialogSave.selectSaveTxt(
                		jRadioButtonFileOrFolderFile.isSelected()
                		, jTextFieldSaveTxtOriginal, 0, appMediator.getLandFrame());
            }
        });

        // XYZ座標の小数点以下桁数
        jPanelDecimalPlace.setBorder(new TitledBorder(UIManager.getBorder(
                "TitledBorder.border"), "XYZ座標の小数点以下桁数", TitledBorder.LEADING, TitledBorder.TOP,
                null, new Color(0, 0, 0)));
        jPanelCenter.add(jPanelDecimalPlace);
        // Zero rows with two columns, the same as GridLayout(0, 2), so the two decimal-place
        // buttons share one line.
        GridLayout gridLayout = new GridLayout();
        gridLayout.setColumns(2);
        gridLayout.setRows(0);
        jPanelDecimalPlace.setLayout(gridLayout);
        // 「2」
        buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace02);
        jRadioButtonDecimalPlace02.setText("2");
        // Two decimal places is the default until the ini says otherwise.
        jRadioButtonDecimalPlace02.setSelected(true);
        jPanelDecimalPlace.add(jRadioButtonDecimalPlace02);
        // 「3」
        buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace03);
        jRadioButtonDecimalPlace03.setText("3");
        jPanelDecimalPlace.add(jRadioButtonDecimalPlace03);
        // 1行空きを追加する
        jPanelCenter.add(jLabelSpace1);

        // 出力ファイル、出力フォルダを指定するパネル　オリジナル用
        jPanelSaveTxtOriginal.setBorder(new TitledBorder(UIManager.getBorder(
                "TitledBorder.border"),
                "テキストファイル(.txt)出力　オリジナル",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
                        0)));
        // ダイアログのpanel（出力ファイル、出力フォルダを指定するパネル　オリジナル用）
        jPanelCenter.add(jPanelSaveTxtOriginal);
        jPanelSaveTxtOriginal.setLayout(bl_jPanelSaveTxtOriginal);
        // 出力ファイル、出力フォルダのテキスト フィールド
        jPanelSaveTxtOriginal.add(jTextFieldSaveTxtOriginal, BorderLayout.CENTER);
        // 出力ファイル、出力フォルダのボタン
        jPanelSaveTxtOriginal.add(jButtonSaveTxtOriginal, BorderLayout.EAST);
        // Dialogに下部のボタンパネルを追加
       	getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

        // jPanelSouth変数にHelpボタンを新規追加
        jButtonHelp.addActionListener(new ActionListener() {
            // Help content is looked up by this fixed key string, so renaming the class does not
            // change which help is shown.
            public void actionPerformed(ActionEvent e) {
        		// ヘルプボタンが押されたとき
        		DialogHelp.processHelp("LASConvertToTxtIdXyzPlus0Dialog");
            }
        });
       	jPanelSouth.add(jButtonHelp);

       	// 出力ファイル、出力フォルダを指定するパネル　グランド用
        jPanelSaveTxtGround.setBorder(new TitledBorder(UIManager.getBorder(
                "TitledBorder.border"),
                "テキストファイル(.txt)出力　グランド",
                TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
                        0)));
        // ダイアログのpanel（出力ファイル、出力フォルダを指定するパネル　グランド用）
        jPanelCenter.add(jPanelSaveTxtGround);
        jPanelSaveTxtGround.setLayout(new BorderLayout());
        jTextFieldSaveTxtGround.setHorizontalAlignment(JTextField.LEFT);
        // 出力ファイル、出力フォルダのテキスト フィールド  グランド
        jPanelSaveTxtGround.add(jTextFieldSaveTxtGround, BorderLayout.CENTER);
        // 出力ファイル、出力フォルダのボタン グランド用
        jButtonSaveTxtGround.addActionListener(new ActionListener() {
            // Same shared-mode rule as the original output button, writing into the ground output
            // field.
            public void actionPerformed(ActionEvent e) {
            	DialogSave.selectSaveTxt(jRadioButtonFileOrFolderFile.isSelected(),
            			jTextFieldSaveTxtGround, 0, appMediator.getLandFrame());
            }
        });
        jButtonSaveTxtGround.setText("選択...");
        jPanelSaveTxtGround.add(jButtonSaveTxtGround, BorderLayout.EAST);
    }

    /**
     * INIファイルと画面のコンポーネント同士の内容を読み込む(isRead=true時)、書き込む(isRead=false時)
     * @param isRead	trueのとき、INIから値を読み込んで画面を更新する。
     *                  falseのとき、画面の内容をINIに書き込む。
     * @param iniFile	選択されたファイル。nullのときは既定のファイル
     */
    void updateIni(boolean isRead, File iniFile) {
        // INIファイルから画面内容を読み込み/INIファイルに画面内容を書き込み
        DialogInit dialogInit = new DialogInit(menuName, classNameAction);

        // Reading must happen before the component loop below so that it copies loaded values into
        // the screen; a null file means the default ini, otherwise the explicit path is read and
        // problems go to the land report.
        if (isRead) {
            // 初期値ファイルを読み取ります
        	if (iniFile == null) {
        		// ファイルが選択されていないとき（自動読み込みなど）
            	dialogInit.readFile();
        	} else {
        		// ファイル選択ダイアログで選択されたとき
        		dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
        	}
        }

        // The same list of component-key pairs serves both directions, so each key string is the
        // ini identifier. Renaming a key stops values saved under the old name from being read
        // back. Both mode radios and both decimal radios are stored separately under their own
        // keys.
        dialogInit.updateIni(jRadioButtonFileOrFolderFile,
        		"jRadioButtonFileOrFolderFile", isRead);
        dialogInit.updateIni(jRadioButtonFileOrFolderFolder,
        		"jRadioButtonFileOrFolderFolder", isRead);
        dialogInit.updateIni(jTextFieldOpenLasOriginal, "jTextFieldOpenLasOriginal", isRead);
        dialogInit.updateIni(jTextFieldOpenLasGround, "jTextFieldOpenLasGround", isRead);
        dialogInit.updateIni(jRadioButtonDecimalPlace02, "jRadioButtonDecimalPlace02", isRead);
        dialogInit.updateIni(jRadioButtonDecimalPlace03, "jRadioButtonDecimalPlace03", isRead);
        dialogInit.updateIni(jTextFieldSaveTxtOriginal, "jTextFieldSaveTxtOriginal", isRead);
        dialogInit.updateIni(jTextFieldSaveTxtGround, "jTextFieldSaveTxtGround", isRead);

        // Saving comes after the loop because the loop is what copies the screen values into
        // dialogInit. After a read, updateEnabled runs so any enable rules match the loaded
        // values.
        if (!isRead) {
            // 初期値ファイルへの書き出し
        	if (iniFile == null) {
        		// ファイルが選択されていないとき（自動保存時など）
	            dialogInit.saveFile();
        	} else {
        		// ファイル選択ダイアログで選択されたとき
	            dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
        	}
        } else {
            // 読み込んだ内容に合わせて選択状態を更新する
        	updateEnabled();
        }
    }

    /**
     * ダイアログの画面の各コンポーネントの選択状態(enabled)を更新します。
     * 現在は更新対象のコンポーネントはありません。
     */
    private void updateEnabled() {
    }

    /**
     * 初期化
     */
    void initialize() {
    	// コンポーネントの選択状態を更新する
    	updateEnabled();

        // Clears the result of any earlier showing, so a reused dialog reports false unless OK
        // succeeds again.
        isOK = false;
    }

    /**
     * OKが選択されたのか？
     * @return	OKが選択されたのであればtrue
     */
    boolean isOK() {
        // True only after processOk has passed validation and saved; Cancel and a new initialize
        // both set it back to false.
        return isOK;
    }

    /**
     * ファイル指定であるのか、フォルダ指定であるのか
     * ファイル指定であるときtrue
     * @return	ファイル指定であるのか、フォルダ指定であるのかのboolean値
     */
    boolean isFileOrFolderFile() {
        // True means every path is a single file; false means every path is a folder.
        return jRadioButtonFileOrFolderFile.isSelected();
    }

    /**
     * オリジナル LAS入力ファイル、入力フォルダ
     * @return	オリジナルのLAS入力ファイル、入力フォルダ文字列
     */
    String getOpenLasOriginal() {
        // Returns the raw field text; checkValid has only confirmed it through
        // SwingUtil.checkString when OK was used.
        return jTextFieldOpenLasOriginal.getText();
    }

    /**
     * グランド LAS入力ファイル、入力フォルダ
     * @return	グランドのLAS入力ファイル、入力フォルダ文字列
     */
    String getOpenLasGround() {
        // Raw text of the ground input field, in the same form as the original input.
        return jTextFieldOpenLasGround.getText();
    }

    /**
     * XYZ座標の小数点以下桁数の指定
     * @return	XYZ座標の小数点以下桁数指定数値
     */
    int getDecimalPlace() {
    	// Each radio maps to its digit count: 2 or 3.
    	if (jRadioButtonDecimalPlace02.isSelected()) {return 2;}
    	if (jRadioButtonDecimalPlace03.isSelected()) {return 3;}
    	// When neither radio reports selected, a message is logged and 2 is returned so callers
    	// always get a usable value.
    	ErrorLog.println("LASConvertToTxtIdXyzPlus0Dialog::getDecimalPlace unknown");
    	return 2;
    }

    /**
     * オリジナル TXT出力ファイル、出力フォルダ
     * @return	LAS→TXTオリジナルの変換を行う場合のTXT出力ファイル、出力フォルダ文字列
     */
    String getSaveTxtOriginal() {
        // Raw text of the original output field; whether it names a file or a folder follows
        // isFileOrFolderFile.
        return jTextFieldSaveTxtOriginal.getText();
    }

    /**
     * グランド TXT出力ファイル、出力フォルダ
     * @return	LAS→TXTグランドの変換を行う場合のTXT出力ファイル、出力フォルダ文字列
     */
    String getSaveTxtGround() {
        // Raw text of the ground output field, following the same shared mode.
        return jTextFieldSaveTxtGround.getText();
    }

    /**
     * OKボタンが押されたときの入力チェック
     *
     * 入力内容が不正な場合、メッセージを表示し、falseを返す
     */
    private boolean checkValid() {
    	// オリジナルのLasの入力ファイル、入力フォルダ
    	if (!SwingUtil.checkString(menuName
    			,"オリジナルのLasの入力ファイル、入力フォルダ",
    			jTextFieldOpenLasOriginal)) {
    		// Checks run in a fixed order and stop at the first failure, so only one message
    		// appears per OK press; the mode and decimal choices are not checked here.
    		return false;
    	}
    	// グランドのLasの入力ファイル、入力フォルダ
    	if (!SwingUtil.checkString(menuName
    			, "グランドのLasの入力ファイル、入力フォルダ",
    			jTextFieldOpenLasGround)) {
    		// Ground input is checked only after the original input has passed.
    		return false;
    	}
    	// オリジナルのTXTの出力ファイル、出力フォルダ
    	if (!SwingUtil.checkString(menuName
    			, "オリジナルのTXTの出力ファイル、出力フォルダ",
    			jTextFieldSaveTxtOriginal)) {
    		// Outputs are checked after both inputs, original before ground.
    		return false;
    	}
    	// グランドTXTの出力ファイル、出力フォルダ
    	if (!SwingUtil.checkString(menuName
    			, "グランドTXTの出力ファイル、出力フォルダ",
    			jTextFieldSaveTxtGround)) {
    		// A failure here is the last check before OK is accepted.
    		return false;
    	}
    	// All four path fields passed SwingUtil.checkString.
    	return true;
    }

    /**
     * 他のフレームに対して中央に表示されるように再表示
     * 引数のFrameの中央位置を取って、自身のダイアログの中央を合わせる
     *
     * @param	frame 対比表示の基準となるJFrame
     */
    void setLocationToCenter(JFrame frame) {
	    // Sizes are read now, so the dialog should already be packed or sized, otherwise its size
	    // is zero and the centring is off.
	    Dimension dialogDimension = this.getSize();
	    Dimension samplerFrameDimension = frame.getSize();
	    Dimension screenDimension = this.getToolkit().getScreenSize();

	    // Example: a frame at (100, 50) sized 800x600 and a 400x300 dialog shift by (200, 150),
	    // which puts the dialog at (300, 200).
	    Point narrationLocation = frame.getLocation();
	    // 位置のmove
	    narrationLocation.translate((samplerFrameDimension.width - dialogDimension.width) / 2,
	       									(samplerFrameDimension.height - dialogDimension.height ) / 2);
	    // 上下上限関係
	    narrationLocation.x = Math.max(0, Math.min(narrationLocation.x, screenDimension.width
	       	 										- this.getSize().width));
	    // Clamps each axis to the range 0 to screen size minus dialog size. A frame at x 1700
	    // gives x 1900, which becomes 1920 - 400 = 1520 on a 1920-wide screen. A dialog larger
	    // than the screen ends at 0.
	    narrationLocation.y = Math.max(0, Math.min(narrationLocation.y, screenDimension.height
																- this.getSize().height));
	    // Only the final clamped point is applied, so the dialog stays fully on screen whenever it
	    // fits.
	    this.setLocation(narrationLocation.x, narrationLocation.y);
    }
    /**
     * OKボタンが押されたとき
     * 選択エラー（checkValid）のときは表示するだけで終わる
     */
    private void processOk() {
    	// On invalid input the dialog stays open and isOK keeps its value; a valid OK saves to the
    	// default ini before isOK is set and the dialog is disposed.
    	if (!checkValid()) {return;}

    	// iniファイルに画面内容を書き込む
    	updateIni(false, null);

    	// 正常OK
        isOK = true;

        // ダイアログを終了させる
        this.dispose();
    }

    /**
     * キャンセルボタン
     * 選択状態は記憶せず、ダイアログを終了させる
     */
    private void processCancel() {
        // Nothing is saved; isOK false tells the caller to skip the conversion.
        isOK = false;
        // Disposing ends the modal wait, so code that showed the dialog continues from there.
        this.dispose();
    }

    /**
     * 「設定を保存」ボタンが押されたとき
     */
    private void processInitSave() {
    	// iniファイルを選択させ、iniファイルを保存する
        File iniFile = DialogInit.getFileSave(menuName, this);
        // A null result from the chooser skips writing, so the ini is left unchanged.
        if (iniFile != null) {
        	// ファイルへの上書き保存
        	updateIni(false, iniFile);
        }
    }

    /**
     * 「設定を開く」ボタンが押されたとき
     */
    private void processInitOpen() {
    	// iniファイルを選択させ、iniファイルを開く
        File iniFile = DialogInit.getFileOpen(menuName, this);
        // A null result leaves the screen as it was; otherwise the chosen file is read and then
        // copied into every component.
        if (iniFile != null) {
        	// ファイルを読み込んで、画面内容を変更する
        	updateIni(true, iniFile);
        }
    }
}
