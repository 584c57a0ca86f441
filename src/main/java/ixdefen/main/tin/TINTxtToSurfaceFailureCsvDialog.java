/*
 * Builds a modal dialog that collects the inputs for making a CSV from a TIN text input. The
 * inputs are a TIN path that may be a file or a folder, a plane coordinate system number, a grid
 * spacing, a grid count per tile side, and four optional outputs. The constructor lays out the
 * components with default grid values and then restores saved values through DialogInit, keyed by
 * the menu name. After the dialog closes, the caller checks isOK() and reads the getters, two of
 * which parse numbers from text. OK succeeds only once checkValid accepts the TIN path and both
 * grid numbers, and it stores the current values before disposing. Settings can also be saved to
 * or loaded from a chosen ini file while the dialog is open.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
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
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TIN(.txt)から表層崩壊予測用のCSV作成 のダイアログ
 */
class TINTxtToSurfaceFailureCsvDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the argument to every DialogInit, and as the title passed to
	 * the validation checks and the settings-file pickers.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this true, and only after validation passes; Cancel sets it false,
	 * and closing the window from its title bar leaves it as it was.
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
	 * Makes the two radio buttons mutually exclusive; jbInit selects Folder by default, and the
	 * TIN chooser reads this choice to decide between picking a file or a folder.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	/**
	 * Its items come from SwingUtil; getCoordSystemNumber turns the selected position into a
	 * number starting at 1.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Holds free text; getGridPitch parses it, and checkValid requires a positive number here
	 * before OK can succeed.
	 */
	private final JTextField jTextFieldGridPitch = new JTextField();
	private final JPanel jPanelGridPitch = new JPanel();
	/**
	 * Holds free text; getGridCount parses it, and checkValid requires a positive integer here
	 * before OK can succeed.
	 */
	private final JTextField jTextFieldGridCount = new JTextField();
	private final JPanel jPanelGridCount = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveKmzPoint = new JTextField();
	private final JButton jButtonSaveKmzPoint = new JButton("選択...");
	private final JPanel jPanelSaveKmzPoint = new JPanel();
	private final JTextField jTextFieldSaveDxfPoint = new JTextField();
	private final JButton jButtonSaveDxfPoint = new JButton("選択...");
	private final JPanel jPanelSaveDxfPoint = new JPanel();
	private final JTextField jTextFieldSaveKmlTile = new JTextField();
	private final JButton jButtonSaveKmlTile = new JButton("選択...");
	private final JPanel jPanelSaveKmlTile = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtToSurfaceFailureCsvDialog(String menuName, AppMediator appMediator) {
		// The order matters: jbInit must create the components and set the defaults (Folder
		// selected, 10.0 and 50) before updateIni reads stored values into them, and pack runs
		// last so the window size fits the final content.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Any exception from building the layout is only printed, and construction still goes on
		// to updateIni and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until OK or Cancel
		// disposes it or the window is closed.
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
				DialogHelp.processHelp("TINTxtToSurfaceFailureCsvDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows: input, grid, and output.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt) "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio state is read at click time, so switching File/Folder after a path has
				// been chosen leaves the text already in the field unchanged.
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows, in this order: File/Folder choice, TIN path, coordinate system.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelGridPitch.setLayout(new BorderLayout(0, 0));
		jPanelGridPitch.add(new JLabel("格子の間隔(m) "), BorderLayout.WEST);
		jPanelGridPitch.add(jTextFieldGridPitch, BorderLayout.CENTER);
		// Default spacing, set before the constructor's updateIni reads any stored value.
		jTextFieldGridPitch.setText("10.0");
		jPanelGridCount.setLayout(new BorderLayout(0, 0));
		jPanelGridCount.add(new JLabel("タイルの一辺の格子の数 "), BorderLayout.WEST);
		jPanelGridCount.add(jTextFieldGridCount, BorderLayout.CENTER);
		// Default count, set before the constructor's updateIni reads any stored value.
		jTextFieldGridCount.setText("50");
		jPanelSection1.setBorder(new TitledBorder(null, "格子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelGridPitch);
		jPanelSection1.add(jPanelGridCount);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSVのフォルダ "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmzPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmzPoint.add(new JLabel("ポイントのKMZのフォルダ "), BorderLayout.WEST);
		jPanelSaveKmzPoint.add(jTextFieldSaveKmzPoint, BorderLayout.CENTER);
		jPanelSaveKmzPoint.add(jButtonSaveKmzPoint, BorderLayout.EAST);
		jButtonSaveKmzPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(false, jTextFieldSaveKmzPoint, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfPoint.add(new JLabel("ポイントのDXFのフォルダ "), BorderLayout.WEST);
		jPanelSaveDxfPoint.add(jTextFieldSaveDxfPoint, BorderLayout.CENTER);
		jPanelSaveDxfPoint.add(jButtonSaveDxfPoint, BorderLayout.EAST);
		jButtonSaveDxfPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxfPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKmlTile.setLayout(new BorderLayout(0, 0));
		jPanelSaveKmlTile.add(new JLabel("タイルのKMLファイル "), BorderLayout.WEST);
		jPanelSaveKmlTile.add(jTextFieldSaveKmlTile, BorderLayout.CENTER);
		jPanelSaveKmlTile.add(jButtonSaveKmlTile, BorderLayout.EAST);
		jButtonSaveKmlTile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the point KMZ chooser, this tile chooser passes true as its first
				// argument.
				DialogSave.selectSaveKml(true, jTextFieldSaveKmlTile, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows. checkValid checks none of these paths, so each may be left blank.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jPanelSaveKmzPoint);
		jPanelSection2.add(jPanelSaveDxfPoint);
		jPanelSection2.add(jPanelSaveKmlTile);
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
		// A fresh DialogInit is made on every call. When reading, the stored values are loaded
		// first and then copied into the components; when writing, the components are copied in
		// first and saved afterwards. The load and the save must therefore stay on either side of
		// the field list.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key is the field's name as a string, so renaming a key stops the value stored under
		// the old key from being found. Each of the two radio buttons has its own key.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		// The combo box uses the four-argument overload, with null as its third argument.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		// The grid values are stored as raw text, so whatever is in the field is saved and later
		// restored unparsed.
		dialogInit.updateIni(jTextFieldGridPitch, "jTextFieldGridPitch", isRead);
		dialogInit.updateIni(jTextFieldGridCount, "jTextFieldGridCount", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveKmzPoint, "jTextFieldSaveKmzPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfPoint, "jTextFieldSaveDxfPoint", isRead);
		dialogInit.updateIni(jTextFieldSaveKmlTile, "jTextFieldSaveKmlTile", isRead);
		// A null file means the default store; otherwise the chosen file is used by its absolute
		// path, together with the land report.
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
		// Call this before each showing: dispose does not reset the flag, and a window closed from
		// its title bar keeps the previous result.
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
	 * TIN(.txt)
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// For example, index 0 gives 1 and index 2 gives 3; if nothing is selected,
		// getSelectedIndex returns -1 and the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 格子の間隔(m)
	 * @return double
	 */
	double getGridPitch() {
		// The field text is parsed on every call, for example "10.0" gives 10.0. The positive
		// check in checkValid applies only on the OK path, so after Cancel the text read here has
		// not been checked.
		return StringUtil.parseDouble(jTextFieldGridPitch.getText());
	}

	/**
	 * タイルの一辺の格子の数
	 * @return int
	 */
	int getGridCount() {
		// The field text is parsed on every call, for example "50" gives 50. The same OK-only
		// validation applies, through checkPositiveInt.
		return StringUtil.parseInt(jTextFieldGridCount.getText());
	}

	/**
	 * CSVのフォルダ
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * ポイントのKMZのフォルダ
	 * @return String
	 */
	String getSaveKmzPoint() {
		return jTextFieldSaveKmzPoint.getText();
	}

	/**
	 * ポイントのDXFのフォルダ
	 * @return String
	 */
	String getSaveDxfPoint() {
		return jTextFieldSaveDxfPoint.getText();
	}

	/**
	 * タイルのKMLファイル
	 * @return String
	 */
	String getSaveKmlTile() {
		return jTextFieldSaveKmlTile.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in order: TIN path, then spacing, then count. The first failure returns
		// at once, so at most one warning is shown and the later fields go unchecked until it is
		// corrected.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "格子の間隔(m)", jTextFieldGridPitch)) {
			return false;
		}
		// The fourth argument false is passed through to SwingUtil unchanged.
		if (!SwingUtil.checkPositiveInt(menuName, "タイルの一辺の格子の数", jTextFieldGridCount, false)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// This relies on the size set by pack in the constructor.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (100, 100) sized 800x600 and a dialog sized 400x300 move the point
		// by (200, 150) to (300, 250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the point so the dialog's far edge stays on screen and its near edge is never
		// negative. On a 1920-wide screen, a 400-wide dialog keeps x between 0 and 1520; a dialog
		// wider than the screen gets 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and isOK is not changed.
		if (!checkValid()) {
			return;
		}
		// Settings are saved before the flag is set and the window disposed, so the values handed
		// to the caller are also the ones stored for the next time.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel neither validates nor writes to the default store, so edits made during this
		// showing are not kept there.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// If no file is returned, nothing is written. Saving here skips checkValid, so unparsable
		// grid text can be stored, and it never closes the dialog.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the field values, grid text included, from the chosen file and leaves
		// the dialog open; if no file is returned, nothing changes.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
