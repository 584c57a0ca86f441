/*
 * Builds the modal dialog that collects the range, mesh spacing, check-list option and output file
 * for saving a mesh from the open TIN. The caller passes the TIN's extent to initialize, which
 * fills the range fields in survey coordinates by swapping X and Y. The caller then shows the
 * dialog and, after it closes, reads isOK and the getters. OK validates, stores the settings and
 * disposes; Cancel disposes without storing. updateIni loads or stores every control in one pass,
 * using the default settings store or a user-chosen file.
 */
package ixdefen.main.laser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 開いているTINからメッシュファイル保存 の ダイアログ
 */
class LaserSaveMeshDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the key given to DialogInit for stored settings, and as the
	 * title of validation warnings.
	 */
	private String menuName;
	/**
	 * Supplies the land frame that parents the file chooser, and the land report passed along when
	 * a chosen settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this true, after validation; Cancel and initialize clear it.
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
	 * The range fields hold survey coordinates, where X and Y are swapped relative to the TIN's
	 * mathematical coordinates.
	 */
	private final JTextField jTextFieldSurveyMinX = new JTextField();
	private final JPanel jPanelSurveyMinX = new JPanel();
	private final JTextField jTextFieldSurveyMinY = new JTextField();
	private final JPanel jPanelSurveyMinY = new JPanel();
	private final JTextField jTextFieldSurveyMaxX = new JTextField();
	private final JPanel jPanelSurveyMaxX = new JPanel();
	private final JTextField jTextFieldSurveyMaxY = new JTextField();
	private final JPanel jPanelSurveyMaxY = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldPitch = new JTextField();
	private final JPanel jPanelPitch = new JPanel();
	private final JCheckBox jCheckBoxCheck = new JCheckBox("メッシュの点をチェックリストに出す");
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldFileName = new JTextField();
	private final JButton jButtonFileName = new JButton("選択...");
	private final JPanel jPanelFileName = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LaserSaveMeshDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Layout failures are printed and swallowed, so construction continues and stored settings
		// are still read.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reads stored settings after the defaults are in place. The range values restored here
		// are replaced whenever initialize is called.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) blocks until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("LaserSaveMeshDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSurveyMinX.setLayout(new BorderLayout(0, 0));
		jPanelSurveyMinX.add(new JLabel("左下 X "), BorderLayout.WEST);
		jPanelSurveyMinX.add(jTextFieldSurveyMinX, BorderLayout.CENTER);
		// Placeholder range values; initialize normally fills all four from the TIN extent.
		jTextFieldSurveyMinX.setText("0.0");
		jPanelSurveyMinY.setLayout(new BorderLayout(0, 0));
		jPanelSurveyMinY.add(new JLabel("左下 Y "), BorderLayout.WEST);
		jPanelSurveyMinY.add(jTextFieldSurveyMinY, BorderLayout.CENTER);
		jTextFieldSurveyMinY.setText("0.0");
		jPanelSurveyMaxX.setLayout(new BorderLayout(0, 0));
		jPanelSurveyMaxX.add(new JLabel("右上 X "), BorderLayout.WEST);
		jPanelSurveyMaxX.add(jTextFieldSurveyMaxX, BorderLayout.CENTER);
		jTextFieldSurveyMaxX.setText("0.0");
		jPanelSurveyMaxY.setLayout(new BorderLayout(0, 0));
		jPanelSurveyMaxY.add(new JLabel("右上 Y "), BorderLayout.WEST);
		jPanelSurveyMaxY.add(jTextFieldSurveyMaxY, BorderLayout.CENTER);
		jTextFieldSurveyMaxY.setText("0.0");
		jPanelSection0.setBorder(new TitledBorder(null, "範囲(測量座標)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelSurveyMinX, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelSurveyMinY, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelSurveyMaxX, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelSurveyMaxY, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelPitch.setLayout(new BorderLayout(0, 0));
		jPanelPitch.add(new JLabel("メッシュの間隔(メートル) "), BorderLayout.WEST);
		jPanelPitch.add(jTextFieldPitch, BorderLayout.CENTER);
		// Default spacing of 1.0 metre. This dialog parses the spacing as a double, so fractional
		// spacing is accepted.
		jTextFieldPitch.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "メッシュ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelPitch, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxCheck, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelFileName.setLayout(new BorderLayout(0, 0));
		jPanelFileName.add(new JLabel("メッシュファイル "), BorderLayout.WEST);
		jPanelFileName.add(jTextFieldFileName, BorderLayout.CENTER);
		jPanelFileName.add(jButtonFileName, BorderLayout.EAST);
		jButtonFileName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveAny(true, jTextFieldFileName, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelFileName, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A fresh DialogInit keyed by menuName is built on every call, so no state is kept between
		// calls.
		DialogInit dialogInit = new DialogInit(menuName);
		// The store is loaded before the per-control calls so they have values to copy in. A null
		// file means the default store; otherwise the chosen file's absolute path is used.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Fixed keys paired with controls; the same calls serve reading and writing, so a changed
		// key stops the old stored value from being restored.
		dialogInit.updateIni(jTextFieldSurveyMinX, "jTextFieldSurveyMinX", isRead);
		dialogInit.updateIni(jTextFieldSurveyMinY, "jTextFieldSurveyMinY", isRead);
		dialogInit.updateIni(jTextFieldSurveyMaxX, "jTextFieldSurveyMaxX", isRead);
		dialogInit.updateIni(jTextFieldSurveyMaxY, "jTextFieldSurveyMaxY", isRead);
		dialogInit.updateIni(jTextFieldPitch, "jTextFieldPitch", isRead);
		dialogInit.updateIni(jCheckBoxCheck, "jCheckBoxCheck", isRead);
		dialogInit.updateIni(jTextFieldFileName, "jTextFieldFileName", isRead);
		// Written only after every control has been copied in, so the stored result holds the
		// whole current state.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします
	 * @param rect2d TINの範囲(数学座標) 測量座標にして範囲に入れる */
	void initialize(Rect2d rect2d) {
		// Survey X takes the mathematical Y and survey Y takes the mathematical X. For example, a
		// TIN with minX 100.0 and minY 200.0 shows left-bottom X "200.0" and Y "100.0", the text
		// coming from string concatenation of the double.
		jTextFieldSurveyMinX.setText("" + rect2d.minY);
		jTextFieldSurveyMinY.setText("" + rect2d.minX);
		jTextFieldSurveyMaxX.setText("" + rect2d.maxY);
		jTextFieldSurveyMaxY.setText("" + rect2d.maxX);
		// Cleared after the range is filled, so a stale OK from a previous run is never read.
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
	 * 左下 X
	 * @return double
	 */
	double getSurveyMinX() {
		// The range getters return values as entered, in survey order, without swapping back to
		// mathematical coordinates.
		return StringUtil.parseDouble(jTextFieldSurveyMinX.getText());
	}

	/**
	 * 左下 Y
	 * @return double
	 */
	double getSurveyMinY() {
		return StringUtil.parseDouble(jTextFieldSurveyMinY.getText());
	}

	/**
	 * 右上 X
	 * @return double
	 */
	double getSurveyMaxX() {
		return StringUtil.parseDouble(jTextFieldSurveyMaxX.getText());
	}

	/**
	 * 右上 Y
	 * @return double
	 */
	double getSurveyMaxY() {
		return StringUtil.parseDouble(jTextFieldSurveyMaxY.getText());
	}

	/**
	 * メッシュの間隔(メートル)
	 * @return double
	 */
	double getPitch() {
		// The text is parsed on every call; the value is meaningful once checkValid has accepted
		// it, which holds whenever isOK is true.
		return StringUtil.parseDouble(jTextFieldPitch.getText());
	}

	/**
	 * メッシュの点をチェックリストに出す の場合true
	 * @return boolean
	 */
	boolean isCheck() {
		return jCheckBoxCheck.isSelected();
	}

	/**
	 * メッシュファイル
	 * @return String
	 */
	String getFileName() {
		return jTextFieldFileName.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in field order and stop at the first failure, which has already shown its
		// warning. Each range value only has to parse as a number, the spacing must be positive,
		// and the file name must pass the string check.
		if (!SwingUtil.checkDouble(menuName, "左下 X", jTextFieldSurveyMinX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "左下 Y", jTextFieldSurveyMinY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "右上 X", jTextFieldSurveyMaxX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "右上 Y", jTextFieldSurveyMaxY)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "メッシュの間隔(メートル)", jTextFieldPitch)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "メッシュファイル", jTextFieldFileName)) {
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
		// Shifts the parent's corner by half the size difference so the centres line up. For
		// example, a 400x300 dialog over an 800x600 parent at (100, 50) lands at (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position to the screen. If the dialog is larger than the screen, the upper
		// bound goes negative and max pins the coordinate to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Settings are stored only on a valid OK, before the flag is set and the dialog closes.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing to the settings store.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means no file was chosen and nothing is written; the dialog stays open.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the controls in place, including the range, which stays until
		// initialize is called again.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
