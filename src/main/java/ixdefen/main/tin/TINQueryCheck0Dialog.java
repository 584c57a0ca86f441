/*
 * Builds a modal dialog that sets up a search for TIN triangles meeting every checked condition: a
 * 2D area range, a vertex-to-opposite-side distance limit and a slope-angle range. Three grouped
 * radio buttons choose the source: the open TIN, one TIN text file, or a folder of them. Matching
 * triangles can be written as DXF to a folder. jbInit builds the controls with default values,
 * then the constructor loads stored values through updateIni and packs. After the modal show
 * returns, the caller checks isOK and reads the mode flags, checkbox flags, parsed numbers and
 * paths. OK closes the dialog only once checkValid passes and the settings are saved.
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
import javax.swing.JCheckBox;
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
 * TIN 三角形をリストアップ のダイアログ
 */
class TINQueryCheck0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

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
	 * Keeps at most one source mode selected. Open starts selected in jbInit, and updateIni stores
	 * and restores all three buttons.
	 */
	private final ButtonGroup buttonGroupFileOrFolder = new ButtonGroup();
	private final JPanel jPanelFileOrFolder = new JPanel();
	private final JRadioButton jRadioButtonFileOrFolderOpen = new JRadioButton("開いているTIN");
	private final JRadioButton jRadioButtonFileOrFolderFile = new JRadioButton("ファイル");
	private final JRadioButton jRadioButtonFileOrFolderFolder = new JRadioButton("フォルダ");
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxProcessArea2D = new JCheckBox("面積(2D)");
	private final JTextField jTextFieldProcessArea2DMin = new JTextField();
	private final JPanel jPanelProcessArea2DMin = new JPanel();
	private final JTextField jTextFieldProcessArea2DMax = new JTextField();
	private final JPanel jPanelProcessArea2DMax = new JPanel();
	private final JCheckBox jCheckBoxProcessUltraFine = new JCheckBox("極細(頂点と対辺の距離が小さい)");
	private final JTextField jTextFieldProcessUltraFine = new JTextField();
	private final JPanel jPanelProcessUltraFine = new JPanel();
	private final JCheckBox jCheckBoxProcessAngleDegree = new JCheckBox("傾斜角");
	private final JTextField jTextFieldProcessAngleDegreeMin = new JTextField();
	private final JPanel jPanelProcessAngleDegreeMin = new JPanel();
	private final JTextField jTextFieldProcessAngleDegreeMax = new JTextField();
	private final JPanel jPanelProcessAngleDegreeMax = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINQueryCheck0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so the defaults set there are in place first and can then be replaced
		// by stored values. pack follows so the size covers the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("TINQueryCheck0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows: input, conditions and output. Adding a section means raising the row count,
		// or GridLayout adds a column.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		// Zero columns with one row lets the row grow to fit every component added.
		jPanelFileOrFolder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderOpen);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderOpen);
		jRadioButtonFileOrFolderOpen.setSelected(true);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFile);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFile);
		buttonGroupFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		jPanelFileOrFolder.add(jRadioButtonFileOrFolderFolder);
		// Inserted at index 0 after the radio buttons, so the label still shows first in the row.
		jPanelFileOrFolder.add(new JLabel("対象 "), 0);
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt) "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reads the File option at click time. The argument is true only when File is
				// selected; otherwise it is the same false that the folder fields in the
				// layered-save dialog pass.
				DialogOpen.selectOpenTxt(jRadioButtonFileOrFolderFile.isSelected(), jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFileOrFolder);
		jPanelSection0.add(jPanelOpenTxt);
		jPanelCenter.add(jPanelSection0);
		// The area condition starts checked and the other two start unchecked. These and the text
		// defaults below are set before the constructor's updateIni call, which may replace them.
		jCheckBoxProcessArea2D.setSelected(true);
		jPanelProcessArea2DMin.setLayout(new BorderLayout(0, 0));
		jPanelProcessArea2DMin.add(new JLabel("面積の最小値(平方メートル) "), BorderLayout.WEST);
		jPanelProcessArea2DMin.add(jTextFieldProcessArea2DMin, BorderLayout.CENTER);
		jTextFieldProcessArea2DMin.setText("0.0");
		jPanelProcessArea2DMax.setLayout(new BorderLayout(0, 0));
		jPanelProcessArea2DMax.add(new JLabel("面積の最大値(平方メートル) "), BorderLayout.WEST);
		jPanelProcessArea2DMax.add(jTextFieldProcessArea2DMax, BorderLayout.CENTER);
		jTextFieldProcessArea2DMax.setText("0.01");
		jPanelProcessUltraFine.setLayout(new BorderLayout(0, 0));
		jPanelProcessUltraFine.add(new JLabel("距離(m) "), BorderLayout.WEST);
		jPanelProcessUltraFine.add(jTextFieldProcessUltraFine, BorderLayout.CENTER);
		jTextFieldProcessUltraFine.setText("0.01");
		jPanelProcessAngleDegreeMin.setLayout(new BorderLayout(0, 0));
		jPanelProcessAngleDegreeMin.add(new JLabel("傾斜角の最小値(度) "), BorderLayout.WEST);
		jPanelProcessAngleDegreeMin.add(jTextFieldProcessAngleDegreeMin, BorderLayout.CENTER);
		jTextFieldProcessAngleDegreeMin.setText("80.0");
		jPanelProcessAngleDegreeMax.setLayout(new BorderLayout(0, 0));
		jPanelProcessAngleDegreeMax.add(new JLabel("傾斜角の最大値(度) "), BorderLayout.WEST);
		jPanelProcessAngleDegreeMax.add(jTextFieldProcessAngleDegreeMax, BorderLayout.CENTER);
		jTextFieldProcessAngleDegreeMax.setText("90.0");
		jPanelSection1.setBorder(new TitledBorder(null, "条件(チェックした条件をすべて満たす三角ポリゴン)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows, one per component added below: each condition is a checkbox followed by its
		// one or two value rows.
		jPanelSection1.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection1.add(jCheckBoxProcessArea2D);
		jPanelSection1.add(jPanelProcessArea2DMin);
		jPanelSection1.add(jPanelProcessArea2DMax);
		jPanelSection1.add(jCheckBoxProcessUltraFine);
		jPanelSection1.add(jPanelProcessUltraFine);
		jPanelSection1.add(jCheckBoxProcessAngleDegree);
		jPanelSection1.add(jPanelProcessAngleDegreeMin);
		jPanelSection1.add(jPanelProcessAngleDegreeMax);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("三角ポリゴンのDXFのフォルダ "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the DXF chooser with a fixed false, unlike the TIN field, whose argument
				// follows the File option.
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		// The DXF path is optional. checkValid never looks at it, and the section title says a
		// blank field means no output.
		jPanelSection2.setBorder(new TitledBorder(null, "出力(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveDxf);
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
		// Every control, including all three radio buttons and the three condition checkboxes, is
		// paired with a key equal to its field name. These keys must stay in step with the fields,
		// because a renamed key no longer finds its stored value.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// Reading comes before the per-control sync so the loaded values exist when each
			// control copies its own. A chosen file is read with the land report passed along.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonFileOrFolderOpen, "jRadioButtonFileOrFolderOpen", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFile, "jRadioButtonFileOrFolderFile", isRead);
		dialogInit.updateIni(jRadioButtonFileOrFolderFolder, "jRadioButtonFileOrFolderFolder", isRead);
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jCheckBoxProcessArea2D, "jCheckBoxProcessArea2D", isRead);
		dialogInit.updateIni(jTextFieldProcessArea2DMin, "jTextFieldProcessArea2DMin", isRead);
		dialogInit.updateIni(jTextFieldProcessArea2DMax, "jTextFieldProcessArea2DMax", isRead);
		dialogInit.updateIni(jCheckBoxProcessUltraFine, "jCheckBoxProcessUltraFine", isRead);
		dialogInit.updateIni(jTextFieldProcessUltraFine, "jTextFieldProcessUltraFine", isRead);
		dialogInit.updateIni(jCheckBoxProcessAngleDegree, "jCheckBoxProcessAngleDegree", isRead);
		dialogInit.updateIni(jTextFieldProcessAngleDegreeMin, "jTextFieldProcessAngleDegreeMin", isRead);
		dialogInit.updateIni(jTextFieldProcessAngleDegreeMax, "jTextFieldProcessAngleDegreeMax", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		// Saving comes after the sync, so the file receives the current control states.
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
		// Closing the window by its frame bypasses both buttons and leaves isOK unchanged.
		// Clearing it before the dialog is shown again stops an earlier OK from being read.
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
	 * 開いているTIN の場合true
	 * @return boolean
	 */
	boolean isFileOrFolderOpen() {
		// There is no getter for the Folder option, so it shows up only as both this method and
		// isFileOrFolderFile returning false.
		return jRadioButtonFileOrFolderOpen.isSelected();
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
	 * 面積(2D) の場合true
	 * @return boolean
	 */
	boolean isProcessArea2D() {
		return jCheckBoxProcessArea2D.isSelected();
	}

	/**
	 * 面積の最小値(平方メートル)
	 * @return double
	 */
	double getProcessArea2DMin() {
		// Parses the current text with StringUtil.parseDouble. After OK, this text has already
		// passed checkDouble in checkValid.
		return StringUtil.parseDouble(jTextFieldProcessArea2DMin.getText());
	}

	/**
	 * 面積の最大値(平方メートル)
	 * @return double
	 */
	double getProcessArea2DMax() {
		return StringUtil.parseDouble(jTextFieldProcessArea2DMax.getText());
	}

	/**
	 * 極細(頂点と対辺の距離が小さい) の場合true
	 * @return boolean
	 */
	boolean isProcessUltraFine() {
		return jCheckBoxProcessUltraFine.isSelected();
	}

	/**
	 * 距離(m)
	 * @return double
	 */
	double getProcessUltraFine() {
		// This distance is the one field checkValid passes through checkPositiveDouble rather than
		// checkDouble.
		return StringUtil.parseDouble(jTextFieldProcessUltraFine.getText());
	}

	/**
	 * 傾斜角 の場合true
	 * @return boolean
	 */
	boolean isProcessAngleDegree() {
		return jCheckBoxProcessAngleDegree.isSelected();
	}

	/**
	 * 傾斜角の最小値(度)
	 * @return double
	 */
	double getProcessAngleDegreeMin() {
		return StringUtil.parseDouble(jTextFieldProcessAngleDegreeMin.getText());
	}

	/**
	 * 傾斜角の最大値(度)
	 * @return double
	 */
	double getProcessAngleDegreeMax() {
		return StringUtil.parseDouble(jTextFieldProcessAngleDegreeMax.getText());
	}

	/**
	 * 三角ポリゴンのDXFのフォルダ
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failing field, so at most one warning appears per OK press. The
		// numeric fields are tested even when their checkbox is cleared, so bad text in an unused
		// condition still blocks OK.
		if (!SwingUtil.checkDouble(menuName, "面積の最小値(平方メートル)", jTextFieldProcessArea2DMin)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "面積の最大値(平方メートル)", jTextFieldProcessArea2DMax)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "距離(m)", jTextFieldProcessUltraFine)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "傾斜角の最小値(度)", jTextFieldProcessAngleDegreeMin)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "傾斜角の最大値(度)", jTextFieldProcessAngleDegreeMax)) {
			return false;
		}
		// The TIN path is required only when the source is a file or folder. With the open TIN
		// selected, its text is ignored.
		if (!isFileOrFolderOpen() && !SwingUtil.checkString(menuName, "TIN(.txt)", jTextFieldOpenTxt)) {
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
		// Integer division centres the dialog, truncating odd differences. For a parent at (0, 0)
		// sized 1000x801 and a dialog sized 500x600, the offsets are 250 and 100, giving (250,
		// 100).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Limits x so the right edge stays on screen and the left edge at or above 0. A dialog
		// wider than the screen makes the upper bound negative, and max pins it to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open with nothing saved and isOK untouched.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		// Set before dispose, because dispose ends the modal wait and the caller reads the flag
		// right after.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// No settings are written here; only OK and the settings-save button write them.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file leaves everything unchanged. Otherwise the current fields are written
		// without running checkValid.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loading overwrites the controls but saves nothing. The default settings change only on
		// OK.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
