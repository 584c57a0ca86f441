/*
 * Gathers the inputs for translating TIN text data: a single file or a folder, source and
 * destination X/Y coordinates in metres, and an output path. The file-or-folder radio buttons
 * decide whether both path choosers pick a file or a folder, and isFileOrFolderFile reports that
 * choice to the caller. jbInit builds the widgets with "0.0" in each coordinate field, and the
 * constructor then loads stored settings over them through updateIni. OK runs checkValid (paths
 * non-empty per checkString, coordinates accepted by checkDouble), saves the settings and
 * disposes; the caller reads isOK and the getters once the modal call returns.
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
 * TIN(.txt)を平行移動 のダイアログ
 */
class TINTxtTranslate2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk after checkValid passes; initialize and Cancel set it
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
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldTranslateX0 = new JTextField();
	private final JPanel jPanelTranslateX0 = new JPanel();
	private final JTextField jTextFieldTranslateY0 = new JTextField();
	private final JPanel jPanelTranslateY0 = new JPanel();
	private final JTextField jTextFieldTranslateX1 = new JTextField();
	private final JPanel jPanelTranslateX1 = new JPanel();
	private final JTextField jTextFieldTranslateY1 = new JTextField();
	private final JPanel jPanelTranslateY1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JButton jButtonSaveTxt = new JButton("選択...");
	private final JPanel jPanelSaveTxt = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtTranslate2Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Exceptions during widget construction are printed and construction carries on to loading
		// and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// After jbInit, so stored values replace the "0.0" defaults and the folder default
		// wherever updateIni loads them.
		updateIni(true, null);
		// Packing after loading lets restored text affect the preferred size that
		// setLocationToCenter uses.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller blocks in setVisible(true) until a handler disposes the dialog.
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
				// Literal help key, independent of the class name at runtime.
				DialogHelp.processHelp("TINTxtTranslate2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three sections top to bottom: input, translation, output.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Folder is the default mode until the file option is selected or loaded from settings.
		jRadioButtonFileOrFolderFolder.setSelected(true);
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt) "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The mode is read when the button is pressed, so switching it afterwards leaves a
				// path already in the field unchanged.
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows: the mode buttons above the path row they control.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTxt);
		jPanelCenter.add(jPanelSection0);
		jPanelTranslateX0.setLayout(new BorderLayout(0, 0));
		jPanelTranslateX0.add(new JLabel("移動元 数学X(m) "), BorderLayout.WEST);
		jPanelTranslateX0.add(jTextFieldTranslateX0, BorderLayout.CENTER);
		// Starting value for each coordinate field; all four begin at 0.0 and are replaced by any
		// stored values loaded in the constructor.
		jTextFieldTranslateX0.setText("0.0");
		jPanelTranslateY0.setLayout(new BorderLayout(0, 0));
		jPanelTranslateY0.add(new JLabel("移動元 数学Y(m) "), BorderLayout.WEST);
		jPanelTranslateY0.add(jTextFieldTranslateY0, BorderLayout.CENTER);
		jTextFieldTranslateY0.setText("0.0");
		jPanelTranslateX1.setLayout(new BorderLayout(0, 0));
		jPanelTranslateX1.add(new JLabel("移動先 数学X(m) "), BorderLayout.WEST);
		jPanelTranslateX1.add(jTextFieldTranslateX1, BorderLayout.CENTER);
		jTextFieldTranslateX1.setText("0.0");
		jPanelTranslateY1.setLayout(new BorderLayout(0, 0));
		jPanelTranslateY1.add(new JLabel("移動先 数学Y(m) "), BorderLayout.WEST);
		jPanelTranslateY1.add(jTextFieldTranslateY1, BorderLayout.CENTER);
		jTextFieldTranslateY1.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "平行移動", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows in the order source X, source Y, destination X, destination Y, the same order
		// checkValid uses.
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelTranslateX0);
		jPanelSection1.add(jPanelTranslateY0);
		jPanelSection1.add(jPanelTranslateX1);
		jPanelSection1.add(jPanelTranslateY1);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt.add(new JLabel("TIN(.txt) "), BorderLayout.WEST);
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
		jButtonSaveTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the same mode as the input chooser, so in folder mode both fields hold
				// folders.
				DialogSave.selectSaveTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力(フォルダを選んだ場合はフォルダ)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTxt);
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
		// A new DialogInit per call; reading loads the file before any widget is updated, and
		// writing saves only after all eight widgets are copied in.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both mode buttons are stored so the saved file-or-folder choice comes back together with
		// the paths.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		// Coordinates are stored as field text; the settings-save button calls updateIni without
		// checkValid, so text that checkDouble would reject can be stored and loaded back.
		dialogInit.updateIni(jTextFieldTranslateX0, "jTextFieldTranslateX0", isRead);
		dialogInit.updateIni(jTextFieldTranslateY0, "jTextFieldTranslateY0", isRead);
		dialogInit.updateIni(jTextFieldTranslateX1, "jTextFieldTranslateX1", isRead);
		dialogInit.updateIni(jTextFieldTranslateY1, "jTextFieldTranslateY1", isRead);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);
		// Written last so the file reflects every widget copied above.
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
		// Call before each showing so only an OK press in that showing makes isOK true.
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
		// false means folder mode, so getOpenTxt and getSaveTxt then return folder paths.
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
	 * 移動元 数学X(m)
	 * @return double
	 */
	double getTranslateX0() {
		// Parses the current text on every call rather than a value captured at OK; checkValid ran
		// checkDouble on this same text before OK closed the dialog.
		return StringUtil.parseDouble(jTextFieldTranslateX0.getText());
	}

	/**
	 * 移動元 数学Y(m)
	 * @return double
	 */
	double getTranslateY0() {
		return StringUtil.parseDouble(jTextFieldTranslateY0.getText());
	}

	/**
	 * 移動先 数学X(m)
	 * @return double
	 */
	double getTranslateX1() {
		// The destination point is returned separately from the source point; getTranslateX0 and
		// getTranslateY0 give the source.
		return StringUtil.parseDouble(jTextFieldTranslateX1.getText());
	}

	/**
	 * 移動先 数学Y(m)
	 * @return double
	 */
	double getTranslateY1() {
		return StringUtil.parseDouble(jTextFieldTranslateY1.getText());
	}

	/**
	 * TIN(.txt)
	 * @return String
	 */
	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run input path, the four coordinates, then output path, and stop at the first
		// failure, so one warning appears per OK press.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "移動元 数学X(m)", jTextFieldTranslateX0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "移動元 数学Y(m)", jTextFieldTranslateY0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "移動先 数学X(m)", jTextFieldTranslateX1)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "移動先 数学Y(m)", jTextFieldTranslateY1)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "出力TIN(.txt)", jTextFieldSaveTxt)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Valid because pack already ran in the constructor.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres over the parent: a parent at (200, 100) sized 600x500 with a 300x400 dialog
		// gives (350, 150).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps into the screen: on a 1920-wide screen, x = 1700 for a 300-wide dialog becomes
		// min(1700, 1620) = 1620; anything below 0 becomes 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open so the user can correct the field named in the
		// warning.
		if (!checkValid()) {
			return;
		}
		// Saves the accepted values as the defaults that the next constructor call loads.
		updateIni(false, null);
		isOK = true;
		// Ends the modal wait; the caller then reads isOK, the mode, the paths and the
		// coordinates.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written, so edits from this showing are not kept in the default settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file means no file was chosen, so nothing is saved.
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
			// Fills the widgets from the chosen file, including the mode buttons; it becomes the
			// default only when OK is pressed.
			updateIni(true, file);
		}
	}
}
