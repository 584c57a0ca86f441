/*
 * Modal dialog that collects the settings for turning shapefiles into KML or KMZ. It gathers a
 * file or folder to read, whether coordinates are plane rectangular or longitude-latitude, the
 * coordinate system number, an optional field name for splitting placemarks, and the output type
 * and path. The constructor builds the controls in jbInit, then updateIni(true, null) applies
 * stored settings over the defaults set there, then pack sizes the window. OK validates with
 * checkValid, writes the current values back through updateIni(false, null), sets isOK and
 * disposes; the caller then reads the getters. Cancel clears isOK and disposes without saving
 * anything.
 */
package ixdefen.main.kml;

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

/**
 * シェープからKML・KMZ の ダイアログ (シェープファイルの点と線をKML・KMZにする)
 */
class KMLFromShp0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name handed to every DialogInit and settings file chooser,
	 * and as the title passed to the validation helpers.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the file choosers and the report object passed when a named
	 * settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Result flag read by the caller through isOK(). Only processButtonOk sets it to true, and
	 * only after validation passes and the settings are saved; cancel and initialize reset it to
	 * false.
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
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final ButtonGroup buttonGroupXyOrBl = new ButtonGroup();
	private final JPanel jPanelXyOrBl = new JPanel();
	private final JRadioButton jRadioButtonXyOrBlXy = new JRadioButton("平面直角座標");
	private final JRadioButton jRadioButtonXyOrBlBl = new JRadioButton("経度緯度");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxFieldName = new JCheckBox("フィールドの文字列ごとにプレイスマークを分ける");
	private final JTextField jTextFieldFieldName = new JTextField();
	private final JPanel jPanelFieldName = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final ButtonGroup buttonGroupKmlOrKmz = new ButtonGroup();
	private final JPanel jPanelKmlOrKmz = new JPanel();
	private final JRadioButton jRadioButtonKmlOrKmzKml = new JRadioButton("kml");
	private final JRadioButton jRadioButtonKmlOrKmzKmz = new JRadioButton("kmz");
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	KMLFromShp0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the stack trace is printed and construction still goes on to updateIni
		// and pack, whatever controls were wired by then.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must run after jbInit, so that stored values replace the defaults chosen there (File,
		// plane rectangular, kml) instead of being overwritten by them.
		updateIni(true, null);
		// Sizes the window after stored values are applied, so restored text can affect the
		// preferred size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, a setVisible(true) call blocks until dispose(), so the caller can read
		// isOK() and the getters right after showing the dialog.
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
				// The dialog's class name is the key passed to the help lookup; renaming the class
				// does not change this string.
				DialogHelp.processHelp("KMLFromShp0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row and zero columns: GridLayout makes as many columns as there are children, so the
		// label and both radio buttons share the row equally.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// The ButtonGroup makes the two radios exclusive, and this line gives the group a starting
		// selection of File.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("シェープファイル (フォルダの場合はシェープファイルのフォルダ) "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is told whether a single file or a folder is wanted from the File
				// radio as it stands at the moment of the click, so switching the radio later does
				// not change an already chosen path.
				DialogOpen.selectOpenShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelXyOrBl.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupXyOrBl.add(jRadioButtonXyOrBlXy);
		jPanelXyOrBl.add(jRadioButtonXyOrBlXy);
		jRadioButtonXyOrBlXy.setSelected(true);
		buttonGroupXyOrBl.add(jRadioButtonXyOrBlBl);
		jPanelXyOrBl.add(jRadioButtonXyOrBlBl);
		// Index 0 inserts the label before the two radio buttons already added, so it shows at the
		// left of the row.
		jPanelXyOrBl.add(new JLabel("座標 "), 0);
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系番号 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows for the four child panels added next; a fifth child would make GridLayout open
		// a second column.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenShp);
		jPanelSection0.add(jPanelXyOrBl);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelFieldName.setLayout(new BorderLayout(0, 0));
		jPanelFieldName.add(new JLabel("フィールド名 "), BorderLayout.WEST);
		jPanelFieldName.add(jTextFieldFieldName, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "プレイスマーク", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jCheckBoxFieldName);
		jPanelSection1.add(jPanelFieldName);
		jPanelCenter.add(jPanelSection1);
		jPanelKmlOrKmz.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupKmlOrKmz.add(jRadioButtonKmlOrKmzKml);
		jPanelKmlOrKmz.add(jRadioButtonKmlOrKmzKml);
		jRadioButtonKmlOrKmzKml.setSelected(true);
		buttonGroupKmlOrKmz.add(jRadioButtonKmlOrKmzKmz);
		jPanelKmlOrKmz.add(jRadioButtonKmlOrKmzKmz);
		jPanelKmlOrKmz.add(new JLabel("出力ファイルの拡張子 "), 0);
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("KML・KMZファイル (フォルダの場合は保存するフォルダ) "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The output chooser reads the same input File/Folder radio, so choosing a folder
				// of shapefiles also asks for a folder to save into.
				DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelKmlOrKmz);
		jPanelSection2.add(jPanelSaveKml);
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
		// A fresh DialogInit keyed by menuName is made on each call, so no state is carried over
		// between reads and writes.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default settings store; a non-null file comes from the
			// Open/Save settings buttons and is addressed by its absolute path.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same list of calls serves both directions. When isRead is true, values flow from the
		// loaded settings into the controls; otherwise they flow from the controls into
		// dialogInit. Each string is the key under which that control is kept, so a control added
		// to the dialog needs its own line here to be remembered.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jRadioButtonXyOrBlXy, "jRadioButtonXyOrBlXy", isRead);
		dialogInit.updateIni(jRadioButtonXyOrBlBl, "jRadioButtonXyOrBlBl", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jCheckBoxFieldName, "jCheckBoxFieldName", isRead);
		dialogInit.updateIni(jTextFieldFieldName, "jTextFieldFieldName", isRead);
		dialogInit.updateIni(jRadioButtonKmlOrKmzKml, "jRadioButtonKmlOrKmzKml", isRead);
		dialogInit.updateIni(jRadioButtonKmlOrKmzKmz, "jRadioButtonKmlOrKmzKmz", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		// Writing happens only after every control has been collected above; moving this block
		// before the updateIni calls would save the values without the current control states.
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
		// Lets the caller clear a previous OK result before showing the dialog again.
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
	 * シェープファイル (フォルダの場合はシェープファイルのフォルダ)
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 平面直角座標 の場合true
	 * @return boolean
	 */
	boolean isXyOrBlXy() {
		return jRadioButtonXyOrBlXy.isSelected();
	}

	/**
	 * 平面直角座標系番号
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The combo index is zero-based while the returned number starts at 1: index 0 gives 1 and
		// index 8 gives 9. With no selection the index is -1, so this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * フィールドの文字列ごとにプレイスマークを分ける の場合true
	 * @return boolean
	 */
	boolean isFieldName() {
		return jCheckBoxFieldName.isSelected();
	}

	/**
	 * フィールド名
	 * @return String
	 */
	String getFieldName() {
		return jTextFieldFieldName.getText();
	}

	/**
	 * kmz の場合true
	 * @return boolean
	 */
	boolean isKmlOrKmzKmz() {
		return jRadioButtonKmlOrKmzKmz.isSelected();
	}

	/**
	 * KML・KMZファイル (フォルダの場合は保存するフォルダ)
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run top to bottom and stop at the first failure, so with both paths empty only
		// the input path is reported.
		if (!SwingUtil.checkString(menuName, "シェープファイル (フォルダの場合はシェープファイルのフォルダ)", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "KML・KMZファイル (フォルダの場合は保存するフォルダ)", jTextFieldSaveKml)) {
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
		// Centres on the parent: parent at (100, 50), 800x600, dialog 400x300 gives an offset of
		// (200, 150) and a position of (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps so the dialog stays on screen: on a 1920-wide screen a 400-wide dialog at x =
		// 1700 moves to 1520. If the dialog is wider than the screen, the upper bound goes
		// negative and max pins x to 0, keeping the left edge visible.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// On a validation failure the method has already returned, leaving the dialog open with
		// isOK unchanged. Only valid settings are stored as the defaults for next time.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel never calls updateIni, so edits made in this session are dropped and the next
		// dialog starts from the last saved settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means the chooser was closed without choosing, and the method then does
		// nothing.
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
			updateIni(true, file);
		}
	}
}
