/*
 * Collects the options for converting kilometre-post files into XY and BL point and polyline
 * shapefiles plus KML, and passes them to its caller through getters. The input can be one file or
 * every file in a folder, with a .csv or .txt extension. Construction builds the components in
 * jbInit, restores saved values with updateIni(true, null) and packs. The file-or-folder radio
 * choice is read at click time and passed to the open chooser and every save chooser, so it steers
 * all path selection. The modal dialog returns control after OK or Cancel disposes it, and the
 * caller then reads isOK() and the getters.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
 * キロポストのCSVから変換 の ダイアログ
 */
class CSVKirometerPostToShp0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title, as the argument for each DialogInit, and as the heading argument of the
	 * validation check.
	 */
	private String menuName;
	/**
	 * Provides the frame given to every chooser and the report object used when settings go to or
	 * come from a chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * Read by the caller once the modal wait ends. It is set true only in processButtonOk, after
	 * validation and saving.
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
	/**
	 * Holds the two input-mode buttons so that selecting one clears the other; jbInit selects the
	 * file button by default.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	/**
	 * Holds the two extension buttons; jbInit selects .csv by default.
	 */
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveShpXyPoint = new JTextField(30);
	private final JButton jButtonSaveShpXyPoint = new JButton("選択...");
	private final JPanel jPanelSaveShpXyPoint = new JPanel();
	private final JTextField jTextFieldSaveShpXyPolyline = new JTextField(30);
	private final JButton jButtonSaveShpXyPolyline = new JButton("選択...");
	private final JPanel jPanelSaveShpXyPolyline = new JPanel();
	private final JTextField jTextFieldSaveShpBlPoint = new JTextField(30);
	private final JButton jButtonSaveShpBlPoint = new JButton("選択...");
	private final JPanel jPanelSaveShpBlPoint = new JPanel();
	private final JTextField jTextFieldSaveShpBlPolyline = new JTextField(30);
	private final JButton jButtonSaveShpBlPolyline = new JButton("選択...");
	private final JPanel jPanelSaveShpBlPolyline = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField(30);
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVKirometerPostToShp0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// Must precede updateIni, since the coordinate combo box gets its items and both radio
			// groups get their defaults here. If it throws, the trace is printed and construction
			// continues.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Restored values can replace the default radio selections and the combo choice made in
		// jbInit.
		updateIni(true, null);
		// Sized after restoring so the packed size fits the restored text, which
		// setLocationToCenter relies on.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) blocks until a button handler disposes the
		// dialog.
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
				DialogHelp.processHelp("CSVKirometerPostToShp0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// A row count of 1 with 0 columns makes a single row with as many columns as components:
		// the label and the two radio buttons.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFileOrFolder.add(new JLabel("入力"));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// Selecting the button after it joins the group makes file mode the default whenever no
		// saved setting replaces it.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("ファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the radio state on each click, so switching the mode changes what the
				// chooser is told without rebuilding anything.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("入力ファイルの拡張子"));
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		// With .csv preselected and both buttons in one group, isFormatCsv and isFormatTxt are
		// never both true.
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		// Items are filled here, before updateIni restores a selection; getCoordSystemNumber adds
		// one to the selected position.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力 キロポストのファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: mode, path, extension and coordinate system. A fifth panel would push
		// GridLayout into a second column.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveShpXyPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpXyPoint.add(new JLabel("ポイント(XY)のシェープファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveShpXyPoint.add(jTextFieldSaveShpXyPoint, BorderLayout.CENTER);
		jPanelSaveShpXyPoint.add(jButtonSaveShpXyPoint, BorderLayout.EAST);
		jButtonSaveShpXyPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each save chooser is also given the current input mode, so output paths follow
				// the same file-or-folder choice as the input path.
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpXyPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpXyPolyline.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpXyPolyline.add(new JLabel("ポリライン(XY)のシェープファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveShpXyPolyline.add(jTextFieldSaveShpXyPolyline, BorderLayout.CENTER);
		jPanelSaveShpXyPolyline.add(jButtonSaveShpXyPolyline, BorderLayout.EAST);
		jButtonSaveShpXyPolyline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpXyPolyline, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpBlPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpBlPoint.add(new JLabel("ポイント(BL)のシェープファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveShpBlPoint.add(jTextFieldSaveShpBlPoint, BorderLayout.CENTER);
		jPanelSaveShpBlPoint.add(jButtonSaveShpBlPoint, BorderLayout.EAST);
		jButtonSaveShpBlPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpBlPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpBlPolyline.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpBlPolyline.add(new JLabel("ポリライン(BL)のシェープファイル(フォルダ) "), BorderLayout.WEST);
		jPanelSaveShpBlPolyline.add(jTextFieldSaveShpBlPolyline, BorderLayout.CENTER);
		jPanelSaveShpBlPolyline.add(jButtonSaveShpBlPolyline, BorderLayout.EAST);
		jButtonSaveShpBlPolyline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveShpBlPolyline, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("KML(フォルダ) "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		// The title states that blank outputs are not produced, so checkValid leaves all five save
		// fields unchecked.
		jPanelSection1.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five rows for the five output panels; any added panel needs this count raised to stay in
		// one column.
		jPanelSection1.setLayout(new GridLayout(5, 1, 0, 0));
		jPanelSection1.add(jPanelSaveShpXyPoint);
		jPanelSection1.add(jPanelSaveShpXyPolyline);
		jPanelSection1.add(jPanelSaveShpBlPoint);
		jPanelSection1.add(jPanelSaveShpBlPolyline);
		jPanelSection1.add(jPanelSaveKml);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is created per call, so no state carries over between a read and a
		// write.
		DialogInit dialogInit = new DialogInit(menuName);
		// On a read, the file is loaded before the component calls so that they can fill the
		// widgets. On a write, the calls run first and the save follows.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each button of a group has its own name, so a group's state is handled as two entries.
		// The name strings must stay unchanged for earlier saved values to match.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldSaveShpXyPoint, "jTextFieldSaveShpXyPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveShpXyPolyline, "jTextFieldSaveShpXyPolyline", isRead);
		dialogInit.updateIni(jTextFieldSaveShpBlPoint, "jTextFieldSaveShpBlPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveShpBlPolyline, "jTextFieldSaveShpBlPolyline", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		// Runs after all components have been passed in, so the saved file reflects every field at
		// once.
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
		// Resets only the flag; the paths and selections from the last use remain in place.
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
		// False means folder mode, because the two buttons share one group.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * ファイル(フォルダ)
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * .csv の場合true
	 * @return boolean
	 */
	boolean isFormatCsv() {
		// The two format buttons share a group, so this and isFormatTxt are never both true.
		return jRadioButtonFormatCsv.isSelected();
	}

	/**
	 * .txt の場合true
	 * @return boolean
	 */
	boolean isFormatTxt() {
		return jRadioButtonFormatTxt.isSelected();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// The first item gives 1. With no selection, getSelectedIndex returns -1, so the result is
		// 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * ポイント(XY)のシェープファイル(フォルダ)
	 * @return String
	 */
	String getSaveShpXyPoint() {
		// A blank value means this output is not produced, per the section title.
		return jTextFieldSaveShpXyPoint.getText();
	}

	/**
	 * ポリライン(XY)のシェープファイル(フォルダ)
	 * @return String
	 */
	String getSaveShpXyPolyline() {
		return jTextFieldSaveShpXyPolyline.getText();
	}

	/**
	 * ポイント(BL)のシェープファイル(フォルダ)
	 * @return String
	 */
	String getSaveShpBlPoint() {
		return jTextFieldSaveShpBlPoint.getText();
	}

	/**
	 * ポリライン(BL)のシェープファイル(フォルダ)
	 * @return String
	 */
	String getSaveShpBlPolyline() {
		return jTextFieldSaveShpBlPolyline.getText();
	}

	/**
	 * KML(フォルダ)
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
		// Only the input path is required; the mode, format, coordinate system and every output
		// can be left as they are.
		if (!SwingUtil.checkString(menuName, "ファイル(フォルダ)", jTextFieldOpenCsv)) {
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
		// Example: parent at (0, 0) sized 300x200 and dialog 500x400 gives an offset of (-100,
		// -100). The clamps below then move the point back to (0, 0).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// min keeps the right edge inside the screen width, and the later max keeps x from going
		// negative when the dialog is larger than the screen.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open and the flag unchanged, after the check has shown
		// its warning.
		if (!checkValid()) {
			return;
		}
		// Saves through the null-file path that the constructor reads from, so OK is the only
		// button that updates those stored defaults.
		updateIni(false, null);
		// Set before dispose so the caller sees true once the modal wait ends.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// No settings are written, so a cancelled session leaves the stored values as they were.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result from getFileSave skips the write; otherwise the values go only to the
		// chosen file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file replaces the field values but keeps the dialog open and isOK
		// unchanged.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
