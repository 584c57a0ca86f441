/*
 * Modal dialog that collects the settings for deleting, from target point files, the points that
 * overlap points in reference files. A point counts as overlapping either by an identical X, Y, Z
 * or by lying within a sphere of a given radius. Input is a single file or every file in a folder,
 * with a chosen extension and the survey X, Y and Z columns. Output goes to a folder, with an
 * optional second folder for the deleted points. The constructor builds the widgets in jbInit,
 * loads settings from the given file or from the default settings, then packs. OK validates, saves
 * to the default settings and sets isOK, which the caller reads with the getters after the modal
 * dialog closes.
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
import ixdefen.util.StringUtil;

/**
 * CSVの同じXYZ行を削除 の ダイアログ
 */
class CSVDeleteSameXyzDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title prefix and passed to DialogInit and to the validation and settings-file
	 * helpers.
	 */
	private String menuName;
	/**
	 * Passed to DialogInit with menuName on every read and write; nothing else in this class uses
	 * it.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * True only after OK has passed checkValid and saved the settings; cancel and initialize set
	 * it back to false.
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
	 * The file/folder choice decides whether the two select buttons open a file chooser or a
	 * folder chooser.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ (フォルダ内の全ファイル)");
	/**
	 * Holds the file or folder whose points may be deleted.
	 */
	private final JTextField jTextFieldOpenCsvTarget = new JTextField(30);
	private final JButton jButtonOpenCsvTarget = new JButton("選択...");
	private final JPanel jPanelOpenCsvTarget = new JPanel();
	/**
	 * Holds the file or folder whose points are compared against the target points.
	 */
	private final JTextField jTextFieldOpenCsvRefer = new JTextField(30);
	private final JButton jButtonOpenCsvRefer = new JButton("選択...");
	private final JPanel jPanelOpenCsvRefer = new JPanel();
	private final ButtonGroup buttonGroupFormat = new ButtonGroup();
	private final JPanel jPanelFormat = new JPanel();
	private final JRadioButton jRadioButtonFormatCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonFormatTxt = new JRadioButton(".txt");
	private final JRadioButton jRadioButtonFormatDat = new JRadioButton(".dat");
	private final JComboBox<String> jComboBoxCoordXYX = new JComboBox<String>();
	private final JPanel jPanelCoordXYX = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYY = new JComboBox<String>();
	private final JPanel jPanelCoordXYY = new JPanel();
	private final JComboBox<String> jComboBoxCoordXYZ = new JComboBox<String>();
	private final JPanel jPanelCoordXYZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessDeleteSame = new JRadioButton("同一XYZ座標のポイントを削除");
	private final JRadioButton jRadioButtonProcessDeleteSphere = new JRadioButton("球内のポイントを削除");
	/**
	 * Read by getSphereRadius; checkValid requires it to be positive whichever process is
	 * selected.
	 */
	private final JTextField jTextFieldSphereRadius = new JTextField(10);
	private final JPanel jPanelSphereRadius = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField(30);
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	/**
	 * May be left blank: checkValid does not check it, and its label says blank means the deleted
	 * points are not written.
	 */
	private final JTextField jTextFieldSaveCsvDeleted = new JTextField(30);
	private final JButton jButtonSaveCsvDeleted = new JButton("選択...");
	private final JPanel jPanelSaveCsvDeleted = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param classNameAction actionクラス名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	CSVDeleteSameXyzDialog(String menuName, String classNameAction, File file, AppMediator appMediator) {
		// The file argument is passed straight to updateIni, so null loads the default settings
		// and any other file loads that file. jbInit must run first because updateIni writes into
		// the widgets it creates. Loading after jbInit lets saved values replace defaults such as
		// the 0.01 radius, and pack comes last so the size fits the loaded text.
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");
		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// An exception from jbInit is only printed; construction goes on, so a partly built
			// dialog can still be shown.
			exc.printStackTrace();
		}
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until OK or Cancel disposes
		// it, so isOK and the getters can be read right after it closes.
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
				// The help key is a fixed string, so renaming the class does not change which help
				// is shown.
				DialogHelp.processHelp("CSVDeleteSameXyzDialog");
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
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenCsvTarget.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvTarget.add(new JLabel("対象の点のファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsvTarget.add(jTextFieldOpenCsvTarget, BorderLayout.CENTER);
		jPanelOpenCsvTarget.add(jButtonOpenCsvTarget, BorderLayout.EAST);
		jButtonOpenCsvTarget.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The file/folder radio is read when the button is clicked, not when the dialog is
				// built, so switching modes changes the next chooser but leaves an already entered
				// path as it is.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsvTarget, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsvRefer.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvRefer.add(new JLabel("参照の点のファイル(フォルダ) "), BorderLayout.WEST);
		jPanelOpenCsvRefer.add(jTextFieldOpenCsvRefer, BorderLayout.CENTER);
		jPanelOpenCsvRefer.add(jButtonOpenCsvRefer, BorderLayout.EAST);
		jButtonOpenCsvRefer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the same file/folder radio as the target, so target and reference are
				// always chosen in the same mode.
				DialogOpen.selectOpenAny(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenCsvRefer, appMediator.getLandFrame());
			}
		});
		// GridLayout(1, 0) means one row with as many equal-width columns as there are components.
		jPanelFormat.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelFormat.add(new JLabel("入力ファイルの拡張子"));
		// Each button joins buttonGroupFormat, so selecting one clears the others; .csv stays the
		// default only until saved settings replace it.
		buttonGroupFormat.add(jRadioButtonFormatCsv);
		jPanelFormat.add(jRadioButtonFormatCsv);
		jRadioButtonFormatCsv.setSelected(true);
		buttonGroupFormat.add(jRadioButtonFormatTxt);
		jPanelFormat.add(jRadioButtonFormatTxt);
		buttonGroupFormat.add(jRadioButtonFormatDat);
		jPanelFormat.add(jRadioButtonFormatDat);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYX);
		jPanelCoordXYX.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYX.add(new JLabel("X列 (測量X、南北) "), BorderLayout.WEST);
		jPanelCoordXYX.add(jComboBoxCoordXYX, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYY);
		// The Y column starts at index 1 and the Z column at index 2 below, counting columns from
		// 0.
		jComboBoxCoordXYY.setSelectedIndex(1);
		jPanelCoordXYY.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYY.add(new JLabel("Y列 (測量Y、東西) "), BorderLayout.WEST);
		jPanelCoordXYY.add(jComboBoxCoordXYY, BorderLayout.CENTER);
		SwingUtil.initializeComboBoxForColumn(jComboBoxCoordXYZ);
		jComboBoxCoordXYZ.setSelectedIndex(2);
		jPanelCoordXYZ.setLayout(new BorderLayout(0, 0));
		jPanelCoordXYZ.add(new JLabel("Z列 (標高) "), BorderLayout.WEST);
		jPanelCoordXYZ.add(jComboBoxCoordXYZ, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count 7 matches the seven panels added below; an eighth panel without raising it
		// would make GridLayout open a second column.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenCsvTarget);
		jPanelSection0.add(jPanelOpenCsvRefer);
		jPanelSection0.add(jPanelFormat);
		jPanelSection0.add(jPanelCoordXYX);
		jPanelSection0.add(jPanelCoordXYY);
		jPanelSection0.add(jPanelCoordXYZ);
		jPanelCenter.add(jPanelSection0);
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessDeleteSame);
		jPanelProcess.add(jRadioButtonProcessDeleteSame);
		// Deleting identical points is the default until saved settings replace it; the two
		// process buttons share one group, so exactly one stays selected once either is chosen.
		jRadioButtonProcessDeleteSame.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessDeleteSphere);
		jPanelProcess.add(jRadioButtonProcessDeleteSphere);
		jPanelSphereRadius.setLayout(new BorderLayout(0, 0));
		jPanelSphereRadius.add(new JLabel("球の半径(メートル) "), BorderLayout.WEST);
		jPanelSphereRadius.add(jTextFieldSphereRadius, BorderLayout.CENTER);
		// Default radius of 0.01 m, kept only until updateIni loads a saved value.
		jTextFieldSphereRadius.setText("0.01");
		jPanelSection1.setBorder(new TitledBorder(null, "処理 (対象の点から参照の点と重なる点を削除)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: the process choice and the radius field.
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelProcess);
		jPanelSection1.add(jPanelSphereRadius);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("出力フォルダ "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveCsv, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvDeleted.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvDeleted.add(new JLabel("削除した点の出力フォルダ (空欄の場合 出力しない) "), BorderLayout.WEST);
		jPanelSaveCsvDeleted.add(jTextFieldSaveCsvDeleted, BorderLayout.CENTER);
		jPanelSaveCsvDeleted.add(jButtonSaveCsvDeleted, BorderLayout.EAST);
		jButtonSaveCsvDeleted.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(false, jTextFieldSaveCsvDeleted, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: the output folder and the deleted-points folder.
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jPanelSaveCsvDeleted);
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
		// One method covers both directions so the list of keys stays in one place. On read, the
		// file is loaded before any widget is set; on write, every widget is gathered before the
		// file is saved. Keys are the field names, so renaming one drops the value saved under the
		// old name.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each radio button gets its own key rather than one key per group.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvTarget, "jTextFieldOpenCsvTarget", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvRefer, "jTextFieldOpenCsvRefer", isRead);
		dialogInit.updateIni(jRadioButtonFormatCsv, "jRadioButtonFormatCsv", isRead);
		dialogInit.updateIni(jRadioButtonFormatTxt, "jRadioButtonFormatTxt", isRead);
		dialogInit.updateIni(jRadioButtonFormatDat, "jRadioButtonFormatDat", isRead);
		dialogInit.updateIni(jComboBoxCoordXYX, "jComboBoxCoordXYX", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYY, "jComboBoxCoordXYY", null, isRead);
		dialogInit.updateIni(jComboBoxCoordXYZ, "jComboBoxCoordXYZ", null, isRead);
		dialogInit.updateIni(jRadioButtonProcessDeleteSame, "jRadioButtonProcessDeleteSame", isRead);
		dialogInit.updateIni(jRadioButtonProcessDeleteSphere, "jRadioButtonProcessDeleteSphere", isRead);
		// The radius is stored as the raw text, so on save it holds whatever is in the field,
		// including text that would fail checkValid.
		dialogInit.updateIni(jTextFieldSphereRadius, "jTextFieldSphereRadius", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvDeleted, "jTextFieldSaveCsvDeleted", isRead);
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
		// Clears a previous OK so that reusing this instance does not report the last answer as
		// the current one.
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
		// false means folder mode, in which the target and reference paths are folders whose files
		// are all taken as input.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * 対象の点のファイル(フォルダ)
	 * @return String
	 */
	String getOpenCsvTarget() {
		return jTextFieldOpenCsvTarget.getText();
	}

	/**
	 * 参照の点のファイル(フォルダ)
	 * @return String
	 */
	String getOpenCsvRefer() {
		return jTextFieldOpenCsvRefer.getText();
	}

	/**
	 * .csv の場合true
	 * @return boolean
	 */
	boolean isFormatCsv() {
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
	 * .dat の場合true
	 * @return boolean
	 */
	boolean isFormatDat() {
		return jRadioButtonFormatDat.isSelected();
	}

	/**
	 * 数学X(測量Y、東西)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathX() {
		// Math X is the east-west axis, so this reads the survey Y combo. With survey X, survey Y
		// and Z in columns 0, 1 and 2, this returns 1, getColumnIndexMathY returns 0 and
		// getColumnIndexMathZ returns 2.
		return jComboBoxCoordXYY.getSelectedIndex();
	}

	/**
	 * 数学Y(測量X、南北)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathY() {
		return jComboBoxCoordXYX.getSelectedIndex();
	}

	/**
	 * Z(標高)の列 (0から)
	 * @return int
	 */
	int getColumnIndexMathZ() {
		// The Z column maps directly; no axis swap applies to elevation.
		return jComboBoxCoordXYZ.getSelectedIndex();
	}

	/**
	 * 同一XYZ座標のポイントを削除 の場合true
	 * @return boolean
	 */
	boolean isProcessDeleteSame() {
		return jRadioButtonProcessDeleteSame.isSelected();
	}

	/**
	 * 球内のポイントを削除 の場合true
	 * @return boolean
	 */
	boolean isProcessDeleteSphere() {
		return jRadioButtonProcessDeleteSphere.isSelected();
	}

	/**
	 * 球の半径(メートル)
	 * @return double
	 */
	double getSphereRadius() {
		// Parses the field's text each time it is called. After OK, the text has passed
		// checkPositiveDouble, so the value is above zero, for example 0.01 by default.
		return StringUtil.parseDouble(jTextFieldSphereRadius.getText());
	}

	/**
	 * 出力フォルダ
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 削除した点の出力フォルダ (空欄の場合 出力しない)
	 * @return String
	 */
	String getSaveCsvDeleted() {
		// An empty string is the blank case that the label says means the deleted points are not
		// output.
		return jTextFieldSaveCsvDeleted.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, whose warning the SwingUtil helper
		// shows. The radius is checked even when identical-point deletion is selected, so a
		// missing or non-positive radius blocks OK in that mode too. The deleted-points folder is
		// not checked.
		if (!SwingUtil.checkString(menuName, "対象の点のファイル(フォルダ)", jTextFieldOpenCsvTarget)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "参照の点のファイル(フォルダ)", jTextFieldOpenCsvRefer)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "球の半径(メートル)", jTextFieldSphereRadius)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveCsv)) {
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
		// Offsets the parent's corner by half the size difference. Example: a parent at (0, 0)
		// sized 600×400 and a dialog sized 700×500 give (−50, −50), which the clamping below
		// raises to (0, 0).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps so the dialog stays on screen, with the left and top edges winning. On a
		// 1920×1080 screen a 700×500 dialog is limited to x ≤ 1220 and y ≤ 580.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open and isOK unchanged, so the user can correct it.
		if (!checkValid()) {
			return;
		}
		// Always saves to the default settings, even when the dialog was built from another file,
		// so the next dialog built with a null file starts from these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings; the edits stay only in this instance's widgets.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file skips the save; saving neither closes the dialog nor changes isOK.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading overwrites the current widget values without validating them; validation happens
		// only when OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
