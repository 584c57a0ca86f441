/*
 * A modal Swing dialog that collects settings for turning CityGML data into CSV: a file-or-folder
 * choice, the input path, a plane rectangular coordinate system number, an output folder for
 * per-GML CSV files and an output file for a combined CSV. The constructor builds the widgets in
 * jbInit, fills the coordinate combo box through SwingUtil, then loads saved settings with
 * updateIni(true, file). updateIni both reads and writes settings through DialogInit, binding each
 * widget to a key equal to its field name. OK validates, saves to the default settings file, sets
 * isOK and disposes; callers then read isOK and the getters.
 */
package ixdefen.main.gml.city;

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
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * ダイアログ入力
 */
class CityGmlToCsvDem0Dialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Given to every DialogInit built in updateIni, and also used for the title, the validation
	 * message and the settings file choosers.
	 */
	private String menuName;		//メニュー名：ini読み込み用
	private String classNameAction;	//クラス名：ini読み込み用

	/**
	 * Only processButtonOk sets this true, after validation and saving succeed; Cancel and
	 * initialize set it false, and closing the window any other way leaves it unchanged.
	 */
	private boolean isOK;			//「OK」ボタンで終了の判定
	
	/**
	 * Its selected index is offset by one in getCoordSystemNumber, so the first entry means system
	 * 1.
	 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();

	/**
	 * Supplies the main frame used as parent by the file choosers, and the LandReport passed along
	 * when settings go to or come from a chosen file.
	 */
	private AppMediator appMediator;

	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JTextField jTextFieldSaveCsvEach = new JTextField();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSaveCsvEach = new JPanel();
	private final BorderLayout bl_jPanelSaveCsvEach = new BorderLayout();
	private final JButton jButtonSaveCsvEach = new JButton();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JTextField jTextFieldOpenGml = new JTextField();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JButton jButtonHelp = new JButton();
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	/**
	 * Both spacer labels fill otherwise blank rows of the seven-row grid in jPanelCenter.
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSaveCsvWhole = new JPanel();
	private final JTextField jTextFieldSaveCsvWhole = new JTextField();
	private final JButton jButtonSaveCsvWhole = new JButton();
	private final JLabel jLabelSpace1 = new JLabel("");

	/*****************************************
	 * コンストラクタ
	 * @param menuName    	メニュー名：ini読み込み用
	 * @param classNameAction	クラス名：ini読み込み用
	 ****************************************/
	CityGmlToCsvDem0Dialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		
		// A failure in jbInit is only printed; construction goes on, so the combo box setup and
		// the settings load still run on whatever was built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//平面直角座標系番号
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// Runs last, once every widget it writes into exists and the combo box holds its entries;
		// a null file means the default settings file.
		updateIni(true, file);
	}
	
	/*****************************************
	 * 画面構築
	 * @exception Exception 例外
	 ****************************************/
	private void jbInit() throws Exception {
		//コンポーネント設定
		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		// Being modal, setVisible blocks the caller until dispose, so isOK and the getters can be
		// read right after it returns.
		this.setModal(true);
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		//コンポーネント配置
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);

		// Seven rows for exactly the seven children added below (two of them spacer labels), each
		// given equal height.
		jPanelCenter.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelCenter.add(jPanelFileOrFolder);
		//ファイル選択：建築物などＣｉｔｙＧＭＬ選択##########################
		jPanelFileOrFolder.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "ファイル指定あるいはフォルダ指定", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Zero rows lets the grid size itself from its children, placing the two radio buttons
		// side by side.
		jPanelFileOrFolder.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is only the starting default; updateIni overwrites it from saved settings when
		// reading.
		jRadioButtonFileOrFolderFile.setSelected(true);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		//CityGML
		JPanel panel = new JPanel();
		jPanelCenter.add(panel);
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CityGMLファイル入力（ファイルまたはフォルダ）　建築物など", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel.setLayout(new BorderLayout(0, 0));
		jTextFieldOpenGml.setHorizontalAlignment(SwingConstants.LEFT);
		panel.add(jTextFieldOpenGml);
		JButton button = new JButton();
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Reads the radio button at click time, so the mode passed along is whichever one
				// is selected when the button is pressed.
				DialogOpen.selectOpenGml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenGml, appMediator.getLandFrame());
			}
		});
		button.setText("選択...");
		panel.add(button, BorderLayout.EAST);
		jPanelCenter.add(jLabelSpace0);
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "平面直角座標系番号", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber);
		jPanelCenter.add(jLabelSpace1);
		jPanelCenter.add(jPanelSaveCsvEach);
		jPanelSaveCsvEach.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "CSVファイル（出力フォルダ）　GMLファイル別", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelSaveCsvEach.setLayout(bl_jPanelSaveCsvEach);
		jTextFieldSaveCsvEach.setHorizontalAlignment(SwingConstants.LEFT);
		jButtonSaveCsvEach.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Differs from the whole-output chooser below only in its first argument (false
				// here, true there), matching the folder label on this panel and the file label on
				// the other.
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsvEach, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsvEach.setText("選択...");
		jPanelSaveCsvEach.add(jButtonSaveCsvEach, BorderLayout.EAST);
		jPanelSaveCsvEach.add(jTextFieldSaveCsvEach, BorderLayout.CENTER);
		this.getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is a literal string, so renaming the class does not change which
				// help is shown.
				DialogHelp.processHelp("CityGmlToCsvDem0Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		jPanelSaveCsvWhole.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, new Color(255, 255, 255), new Color(160, 160, 160)), "CSVファイル（出力ファイル）　全体", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelSaveCsvWhole);
		jPanelSaveCsvWhole.setLayout(new BorderLayout());
		jTextFieldSaveCsvWhole.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveCsvWhole.add(jTextFieldSaveCsvWhole, BorderLayout.CENTER);
		jButtonSaveCsvWhole.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsvWhole, 0, appMediator.getLandFrame());
			}
		});
		jButtonSaveCsvWhole.setText("選択...");
		jPanelSaveCsvWhole.add(jButtonSaveCsvWhole, BorderLayout.EAST);
	}

	/*****************************************
	 * ＩＮＩ処理
	 * @param read			INIを読み込んでいるときtrue
	 * @param file			ファイル指定（nullのときはデフォルトファイル）
	 ****************************************/
	void updateIni(boolean read, File file) {
		// A fresh DialogInit per call, so each read or save works on its own settings state.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		// When reading, the file is loaded before the per-widget calls below so they have values
		// to apply; when saving, those calls gather values first and the file is written after
		// them.
		if (read) {
			//読み込み時のみ
			if (file == null)
				dialogInit.readFile();
			else
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
		}
		// Each key string matches the field name; changing one leaves values saved under the old
		// key unread.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", read);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", read);
		dialogInit.updateIni(jTextFieldOpenGml, "jTextFieldOpenGml", read);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, read);
		dialogInit.updateIni(jTextFieldSaveCsvEach, "jTextFieldSaveCsvEach", read);
		dialogInit.updateIni(jTextFieldSaveCsvWhole, "jTextFieldSaveCsvWhole", read);
		if (!read) {
			//保存時のみ
			if (file == null)
				dialogInit.saveFile();
			else
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
		}else {
			updateEnabled();
		}
	}
	/*****************************************
	 * 帳票出力設定
	 * @param report 帳票出力設定
	 ****************************************/
	void processReport(LandReport report) {
	}
	/*****************************************
	 * 画面表示有効無効設定
	 ****************************************/
	private void updateEnabled() {
	}

	/*****************************************
	 * 画面初期化
	 ****************************************/
	void initialize(){
		//戻り値初期化
		isOK = false;
	}
	/*****************************************
	 * 外部アクセス用
	 ****************************************/
	boolean isOK() { return isOK; }
	/**
	 * This getter and those below read the live widgets, so they reflect whatever was on screen
	 * when the dialog closed; text comes back exactly as typed.
	 */
	boolean isFileOrFolderFile() { return jRadioButtonFileOrFolderFile.isSelected(); }
	String getOpenGml() { return jTextFieldOpenGml.getText(); }
	/**
	 * For example, the third entry gives 3; with nothing selected the index is -1 and the result
	 * is 0.
	 */
	int getCoordSystemNumber() { return jComboBoxCoordSystemNumber.getSelectedIndex() + 1; }
	String getSaveCsvEach() { return jTextFieldSaveCsvEach.getText(); }
	String getSaveCsvWhole() { return jTextFieldSaveCsvWhole.getText(); }
	
	/*****************************************
	 * 入力チェック
	 * @return エラーなし(true)
	 ****************************************/
	private boolean checkValid() {
		//入力ＧＭＬ
		if(!SwingUtil.checkString(menuName, "入力GML", jTextFieldOpenGml))
			return false;
		// Only the input GML path is checked here; empty output paths pass.
		return true;
	}

	/*****************************************
	 * ダイアログを親フレームに対して中央表示
	 * @param parent 親フレーム
	 ****************************************/
	void setLocationToCenter(JFrame parent) {
		//ダイアログ
		Dimension dialogSize = this.getSize();
		//親フレーム
		Dimension parentSize = parent.getSize();
		//画面
		Dimension screenSize = this.getToolkit().getScreenSize();
		//中央設定
		Point point = parent.getLocation();
		// For a parent at (100, 50) sized 800x600 and a dialog of 400x300, the offset is (200,
		// 150), giving (300, 200); a dialog larger than its parent gets a negative offset.
		point.translate((parentSize.width - dialogSize.width) / 2, (parentSize.height - dialogSize.height) / 2);
		// Clamps to the screen: with a 1920-wide screen, a 400-wide dialog and x = 1700, min gives
		// 1520; if the dialog is wider than the screen, max pins x at 0.
		point.x = Math.max(0, Math.min(point.x, screenSize.width - this.getSize().width));
		point.y = Math.max(0, Math.min(point.y, screenSize.height - this.getSize().height));
		this.setLocation(point.x, point.y);
	}

	/*****************************************
	 * ＯＫボタン押下
	 ****************************************/
	private void processButtonOk() {
		// On a failed check the dialog stays open, nothing is saved and isOK keeps its value.
		if(!checkValid())
			return;
		//ＩＮＩ保存
		updateIni(false, null);
		//ＯＫ
		isOK = true;
		//ダイアログを閉じる
		dispose();
	}

	/*****************************************
	 * キャンセルボタン押下
	 ****************************************/
	private void processButtonCancel() {
		//キャンセル
		isOK = false;
		//ダイアログを閉じる
		dispose();
	}

	/*****************************************
	 * 設定保存押下
	 ****************************************/
	private void processButtonInitSave() {
		//セーブファイル選択
		File iniFile = DialogInit.getFileSave(menuName, this);
		//ＩＮＩ保存
		if(iniFile != null)
			updateIni(false, iniFile);
	}

	/*****************************************
	 * 設定を開く押下
	 ****************************************/
	private void processButtonInitOpen() {
		//オープンファイル選択
		File iniFile = DialogInit.getFileOpen(menuName, this);
		//ＩＮＩ読み込み
		if(iniFile != null)
			updateIni(true, iniFile);
	}
}
