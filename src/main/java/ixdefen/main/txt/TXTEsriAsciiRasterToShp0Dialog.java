/*
 * Modal dialog that collects the settings for converting ASCII raster grids into point shapefiles,
 * cell-polygon shapefiles and LAS output. It gathers an input file or folder, the extension used
 * when a folder is given, a plane rectangular coordinate system, attribute and exclusion options,
 * and three output paths. The constructor lays out the controls, loads the last saved settings,
 * then packs. OK validates the fields, saves them as the new defaults, sets the OK flag and
 * disposes; the caller then reads isOK and the getters. The save and open buttons write or read
 * the same keys to a file the user picks.
 */
package ixdefen.main.txt;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * EsriASCIIラスターをシェープに変換 の ダイアログ
 */
class TXTEsriAsciiRasterToShp0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used both as the window title and as the key DialogInit uses for default settings and for
	 * the settings-file choosers.
	 */
	private String menuName;
	/**
	 * Supplies the frame that file choosers open over, and the report used when a user-chosen
	 * settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation passes; cleared by initialize and by
	 * Cancel.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldOpenAny = new JTextField(30);
	private final JButton jButtonOpenAny = new JButton("選択...");
	private final JPanel jPanelOpenAny = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton(".dat");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxAddID = new JCheckBox("フィールド「ID」を付ける");
	private final JTextField jTextFieldFieldFieldNameValue = new JTextField(10);
	private final JPanel jPanelFieldFieldNameValue = new JPanel();
	private final JCheckBox jCheckBoxExcludeValue = new JCheckBox("この値のセルを除く");
	private final JTextField jTextFieldExcludeValue = new JTextField(10);
	private final JPanel jPanelExcludeValue = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShpPoint = new JTextField(30);
	private final JButton jButtonSaveShpPoint = new JButton("選択...");
	private final JPanel jPanelSaveShpPoint = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon = new JTextField(30);
	private final JButton jButtonSaveShpPolygon = new JButton("選択...");
	private final JPanel jPanelSaveShpPolygon = new JPanel();
	private final JTextField jTextFieldSaveLas = new JTextField(30);
	private final JButton jButtonSaveLas = new JButton("選択...");
	private final JPanel jPanelSaveLas = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TXTEsriAsciiRasterToShp0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A layout failure is printed and construction continues, so settings are still loaded and
		// the dialog is still packed.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must come after jbInit, because updateIni writes into the components jbInit has
		// configured and added.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until a button disposes it; isOK is only
		// meaningful after that return.
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("TXTEsriAsciiRasterToShp0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// File mode is the starting choice; the state of this button is passed to the input
		// chooser and to all three output choosers below.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenAny.setLayout(new BorderLayout(0, 0));
		jPanelOpenAny.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenAny.add(jTextFieldOpenAny, BorderLayout.CENTER);
		jPanelOpenAny.add(jButtonOpenAny, BorderLayout.EAST);
		jButtonOpenAny.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio button is read at click time, so switching between file and folder
				// affects the next chooser opened but leaves any path already typed unchanged.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenAny, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("フォルダ指定時の拡張子"));
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		// Only one extension can be selected because both buttons share buttonGroupFormat; .txt is
		// the starting choice.
		jRadioButtonFormatTxt.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatDat);
		// Item order matters here, because getCoordSystemNumber turns the selected index into the
		// system number by adding one.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 Esri ASCII ラスター形式", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows, one for each panel added below; with a fifth child, GridLayout would add a
		// second column rather than a row.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenAny);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelFieldFieldNameValue.setLayout(new BorderLayout(0, 0));
		jPanelFieldFieldNameValue.add(new JLabel("標高のフィールド名 "), BorderLayout.WEST);
		jPanelFieldFieldNameValue.add(jTextFieldFieldFieldNameValue, BorderLayout.CENTER);
		// Starting value only; any value saved under the same key replaces it when updateIni
		// reads.
		jTextFieldFieldFieldNameValue.setText("Z");
		jPanelExcludeValue.setLayout(new BorderLayout(0, 0));
		jPanelExcludeValue.add(new JLabel("除く値 "), BorderLayout.WEST);
		jPanelExcludeValue.add(jTextFieldExcludeValue, BorderLayout.CENTER);
		// Starting value only; checkValid rejects text that is not a number even when the exclude
		// box is clear.
		jTextFieldExcludeValue.setText("-9999");
		jPanelSection1.setBorder(new TitledBorder(null, "属性・除外", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jCheckBoxAddID);
		jPanelSection1.add(jPanelFieldFieldNameValue);
		jPanelSection1.add(jCheckBoxExcludeValue);
		jPanelSection1.add(jPanelExcludeValue);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShpPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPoint.add(new JLabel("ポイントのシェープファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		jButtonSaveShpPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The point and polygon choosers make the same call and differ only in the text
				// field they fill; the 0 is passed unchanged to DialogSave.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolygon.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon.add(new JLabel("セルのポリゴンのシェープファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveShpPolygon.add(jTextFieldSaveShpPolygon, BorderLayout.CENTER);
		jPanelSaveShpPolygon.add(jButtonSaveShpPolygon, BorderLayout.EAST);
		jButtonSaveShpPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpPolygon, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveLas.setLayout(new BorderLayout(0, 0));
		jPanelSaveLas.add(new JLabel("LAS(フォルダ) "), BorderLayout.WEST);
		jPanelSaveLas.add(jTextFieldSaveLas, BorderLayout.CENTER);
		jPanelSaveLas.add(jButtonSaveLas, BorderLayout.EAST);
		jButtonSaveLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveLas(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveLas, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three output rows; the border tells users that blank paths produce no output, and
		// checkValid does not check any of these fields.
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShpPoint);
		jPanelSection2.add(jPanelSaveShpPolygon);
		jPanelSection2.add(jPanelSaveLas);
		jPanelCenter.add(jPanelSection2);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Each key equals the component's field name, so files written by the save button, the
		// default file and files read by the open button all share one key set; renaming a key
		// strands values already saved. The order is: read the file first, then push its values
		// into the controls; or pull values from the controls first, then save.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenAny, "jTextFieldOpenAny", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxAddID, "jCheckBoxAddID", isRead);
		dialogInit.updateIni(jTextFieldFieldFieldNameValue, "jTextFieldFieldFieldNameValue", isRead);
		dialogInit.updateIni(jCheckBoxExcludeValue, "jCheckBoxExcludeValue", isRead);
		dialogInit.updateIni(jTextFieldExcludeValue, "jTextFieldExcludeValue", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon, "jTextFieldSaveShpPolygon", isRead);
		dialogInit.updateIni(jTextFieldSaveLas, "jTextFieldSaveLas", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Call this before each show of a reused instance; otherwise a true left from an earlier
		// OK survives a later close by the window frame, which goes through neither button.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * ファイル の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * ファイル(フォルダ)
	 * @return String
	 */
	String getOpenAny() {
		return jTextFieldOpenAny.getText();
	}

	/**
	 * .txt の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * .dat の場合true
	 * @return boolean
	 */
	boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Index 0 becomes system 1 and index 8 becomes 9; with no selection, getSelectedIndex
		// returns -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * フィールド「ID」を付ける の場合true
	 * @return boolean
	 */
	boolean isAddID() {
		return jCheckBoxAddID.isSelected();
	}

	/**
	 * 標高のフィールド名
	 * @return String
	 */
	String getFieldFieldNameValue() {
		return jTextFieldFieldFieldNameValue.getText();
	}

	/**
	 * この値のセルを除く の場合true
	 * @return boolean
	 */
	boolean isExcludeValue() {
		return jCheckBoxExcludeValue.isSelected();
	}

	/**
	 * 除く値
	 * @return double
	 */
	double getExcludeValue() {
		// Meaningful after checkValid has passed, since that check confirms the text parses as a
		// number.
		return StringUtil.parseDouble(jTextFieldExcludeValue.getText());
	}

	/**
	 * ポイントのシェープファイル(フォルダ)
	 * @return String
	 */
	String getSaveShpPoint() {
		return jTextFieldSaveShpPoint.getText();
	}

	/**
	 * セルのポリゴンのシェープファイル(フォルダ)
	 * @return String
	 */
	String getSaveShpPolygon() {
		return jTextFieldSaveShpPolygon.getText();
	}

	/**
	 * LAS(フォルダ)
	 * @return String
	 */
	String getSaveLas() {
		return jTextFieldSaveLas.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, so one warning appears per OK press; the output paths
		// and check boxes are never checked.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenAny)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "標高のフィールド名", jTextFieldFieldFieldNameValue)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "除く値", jTextFieldExcludeValue)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// The offset centres the dialog on the parent; the next two lines then clamp it to the
		// screen. For example, with the parent at (1700,100) and size 800x600, a 400x300 dialog
		// and a 1920x1080 screen, the point becomes (1900,250), and x is clamped to 1920-400=1520.
		// If the dialog is larger than the screen, the min goes negative and the max pulls it back
		// to 0.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid entry leaves the dialog open, with nothing saved and isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Valid entries become the defaults that the next construction loads via updateIni(true,
		// null).
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Edits are not saved, but they remain in the controls if the same instance is shown
		// again.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the chooser was cancelled, and nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loaded values replace the controls' contents, but they become the defaults only if
			// OK is pressed afterwards.
			updateIni(true, file);
		}
	}
}
