/*
 * Shows a modal dialog that collects the settings for turning TIN text files into STL files:
 * whether a single file or a folder is given, the input path, one of four coordinate scalings, the
 * output path and a string added to the header line. The constructor builds the controls in
 * jbInit, fills them from the stored settings through updateIni and packs. The caller centres it,
 * shows it and, once it closes, reads isOK and the getters. The one file-or-folder choice drives
 * both the input and the output chooser, so the two paths are always picked in the same mode.
 */
package ixdefen.main.stl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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

/**
 * TIN(.txt)からSTL(.stl)作成 の ダイアログ
 */
class STLConvertFromTinTxt0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as title, as the settings key for DialogInit, as the caption of validation warnings and
	 * as the argument to the settings file choosers.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only after OK passes validation and saving; closing from the window frame leaves it
	 * unchanged, so initialize must be called before the dialog is shown again.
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
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイルを指定");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダを指定");
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupScaling = new ButtonGroup();
	private final JPanel jPanelScaling = new JPanel();
	private final JRadioButton jRadioButtonScalingNone = new JRadioButton("そのままメートルで");
	private final JRadioButton jRadioButtonScaling100000 = new JRadioButton("1 / 10,000");
	private final JRadioButton jRadioButtonScaling200000 = new JRadioButton("1 / 20,000");
	private final JRadioButton jRadioButtonScalingZeroOneX = new JRadioButton("東西に0.0から1.0");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveStl = new JTextField();
	private final JButton jButtonSaveStl = new JButton("選択...");
	private final JPanel jPanelSaveStl = new JPanel();
	private final JTextField jTextFieldHeaderString = new JTextField();
	private final JPanel jPanelHeaderString = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	STLConvertFromTinTxt0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so stored values replace the defaults chosen while building, such as
		// the selected radios and the empty header text.
		updateIni(true, null);
		// Packing after loading lets text fields size to their loaded content, since they have no
		// column count.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) returns only after dispose, when isOK is final.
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
				DialogHelp.processHelp("STLConvertFromTinTxt0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		// The ButtonGroup lets only one of the pair be selected; this makes file mode the default
		// until stored settings say otherwise.
		jRadioButtonFileOrFolderFile.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt)ファイル・フォルダ "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The radio is read at click time, so switching between file and folder after
				// picking a path does not redo the choice; the path stays as picked.
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTxt);
		jPanelCenter.add(jPanelSection0);
		jPanelScaling.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupScaling.add(jRadioButtonScalingNone);
		jPanelScaling.add(jRadioButtonScalingNone);
		// Scaling defaults to plain metres; the four options share one group, so exactly one of
		// the isScal… getters returns true.
		jRadioButtonScalingNone.setSelected(true);
		buttonGroupScaling.add(jRadioButtonScaling100000);
		jPanelScaling.add(jRadioButtonScaling100000);
		buttonGroupScaling.add(jRadioButtonScaling200000);
		jPanelScaling.add(jRadioButtonScaling200000);
		buttonGroupScaling.add(jRadioButtonScalingZeroOneX);
		jPanelScaling.add(jRadioButtonScalingZeroOneX);
		// A single row whose column count grows with the four radios, because GridLayout(1, 0)
		// fixes only the rows.
		jPanelSection1.setBorder(new TitledBorder(null, "STL(.stl)座標のスケーリング", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelScaling);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveStl.setLayout(new BorderLayout(0, 0));
		jPanelSaveStl.add(new JLabel("STL(.stl)ファイル・フォルダ "), BorderLayout.WEST);
		jPanelSaveStl.add(jTextFieldSaveStl, BorderLayout.CENTER);
		jPanelSaveStl.add(jButtonSaveStl, BorderLayout.EAST);
		jButtonSaveStl.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the same input radio as the TIN chooser, so a folder input also means a
				// folder output.
				DialogSave.selectSaveStl(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldSaveStl, appMediator.getLandFrame());
			}
		});
		jPanelHeaderString.setLayout(new BorderLayout(0, 0));
		jPanelHeaderString.add(new JLabel("ヘッダ行に付加する文字列 "), BorderLayout.WEST);
		jPanelHeaderString.add(jTextFieldHeaderString, BorderLayout.CENTER);
		// Starts empty; checkValid never looks at it, so an empty header string is accepted.
		jTextFieldHeaderString.setText("");
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows for the two panels added next; a nonzero row count makes GridLayout add columns
		// when more components than rows are added.
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveStl);
		jPanelSection2.add(jPanelHeaderString);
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
		// A new DialogInit per call keyed only by menuName, so reads and writes always target the
		// settings stored for that menu.
		DialogInit dialogInit = new DialogInit(menuName);
		// Reading must come before the per-control calls so they have values to apply.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Both radios of each group are stored, each under a key equal to its field name; renaming
		// a key makes old settings stop matching.
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jRadioButtonScalingNone, "jRadioButtonScalingNone", isRead);
		dialogInit.updateIni(jRadioButtonScaling100000, "jRadioButtonScaling100000", isRead);
		dialogInit.updateIni(jRadioButtonScaling200000, "jRadioButtonScaling200000", isRead);
		dialogInit.updateIni(jRadioButtonScalingZeroOneX, "jRadioButtonScalingZeroOneX", isRead);
		dialogInit.updateIni(jTextFieldSaveStl, "jTextFieldSaveStl", isRead);
		dialogInit.updateIni(jTextFieldHeaderString, "jTextFieldHeaderString", isRead);
		// Saving comes after the per-control calls so the stored data reflects the controls as
		// they are now.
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
	 * ファイルを指定 の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderFile() {
		// False means the folder radio is selected, since the group holds one of exactly two
		// buttons.
		return jRadioButtonFileOrFolderFile.isSelected();
	}

	/**
	 * TIN(.txt)ファイル・フォルダ
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * そのままメートルで の場合true
	 * @return boolean
	 */
	boolean isScalingNone() {
		return jRadioButtonScalingNone.isSelected();
	}

	/**
	 * 1 / 10,000 の場合true
	 * @return boolean
	 */
	boolean isScaing100000() {
		return jRadioButtonScaling100000.isSelected();
	}

	/**
	 * 1 / 20,000 の場合true
	 * @return boolean
	 */
	boolean isScaing200000() {
		return jRadioButtonScaling200000.isSelected();
	}

	/**
	 * 東西に0.0から1.0 の場合true
	 * @return boolean
	 */
	boolean isScalineZeroOneX() {
		return jRadioButtonScalingZeroOneX.isSelected();
	}

	/**
	 * STL(.stl)ファイル・フォルダ
	 * @return String
	 */
	String getSaveStl() {
		return jTextFieldSaveStl.getText();
	}

	/**
	 * ヘッダ行に付加する文字列
	 * @return String
	 */
	String getHeaderString() {
		return jTextFieldHeaderString.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the two paths are required, and checking stops at the first failure, so at most one
		// field is reported per press.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)ファイル・フォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "STL(.stl)ファイル・フォルダ", jTextFieldSaveStl)) {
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
		// Shifts the parent's origin by half the size difference: parent at (0, 0) sized 1000x800
		// with a 500x400 dialog gives (250, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the right and bottom edges on screen, then floors at 0; a dialog larger than the
		// screen is pinned to the top-left.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check returns without disposing, so the dialog stays open.
		if (!checkValid()) {
			return;
		}
		// Writes the accepted values to the default settings before closing, so the next dialog
		// for this menu opens with them.
		updateIni(false, null);
		isOK = true;
		// Ends the modal wait, which is why isOK is set first.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes only when a file is chosen; a null result changes nothing.
		File file = DialogInit.getFileSave(menuName, this);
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
			// Loads into the controls only; the default settings are rewritten only when OK is
			// pressed.
			updateIni(true, file);
		}
	}
}
