/*
 * Shows a modal form for comparing the elevations of two TINs. It picks an old and a new TIN by
 * list index, a survey rectangle with X and Y spacing and a tolerance, a DXF output path with text
 * height and east and north offsets, and whether every point goes to the checked list. The
 * constructor builds the controls and loads the stored settings. initialize must then fill both
 * combo boxes from the current TIN names before the dialog is shown. Once the modal call returns,
 * the caller checks isOK and reads the getters. OK validates, stores the settings and closes;
 * Cancel closes without storing.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 新旧TINの標高差 の ダイアログ
 */
class DEMMake2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, as the name given to DialogInit, and as the caption of every
	 * warning shown by checkValid.
	 */
	private String menuName;
	/**
	 * Provides the frame for the DXF chooser, the report for file-based settings, and the warning
	 * shown when both TINs are the same.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only after checkValid passes and the settings are stored. It is cleared by
	 * initialize and by Cancel, and it survives dispose.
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
	 * Both combo boxes are refilled by initialize with the same names in the same order. The
	 * selected index of each is therefore a position in the tinNames array last given to
	 * initialize.
	 */
	private final JComboBox<String> jComboBoxTinOld = new JComboBox<String>();
	private final JPanel jPanelTinOld = new JPanel();
	private final JComboBox<String> jComboBoxTinNew = new JComboBox<String>();
	private final JPanel jPanelTinNew = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSurveyMinX = new JTextField();
	private final JPanel jPanelSurveyMinX = new JPanel();
	private final JTextField jTextFieldSurveyMinY = new JTextField();
	private final JPanel jPanelSurveyMinY = new JPanel();
	private final JTextField jTextFieldSurveyMaxX = new JTextField();
	private final JPanel jPanelSurveyMaxX = new JPanel();
	private final JTextField jTextFieldSurveyMaxY = new JTextField();
	private final JPanel jPanelSurveyMaxY = new JPanel();
	private final JTextField jTextFieldSurveyPitchX = new JTextField();
	private final JPanel jPanelSurveyPitchX = new JPanel();
	private final JTextField jTextFieldSurveyPitchY = new JTextField();
	private final JPanel jPanelSurveyPitchY = new JPanel();
	private final JTextField jTextFieldTolerance = new JTextField();
	private final JPanel jPanelTolerance = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldFileDxf = new JTextField();
	private final JButton jButtonFileDxf = new JButton("選択...");
	private final JPanel jPanelFileDxf = new JPanel();
	private final JTextField jTextFieldTextHeight = new JTextField();
	private final JPanel jPanelTextHeight = new JPanel();
	private final JTextField jTextFieldTextShiftX = new JTextField();
	private final JPanel jPanelTextShiftX = new JPanel();
	private final JTextField jTextFieldTextShiftY = new JTextField();
	private final JPanel jPanelTextShiftY = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxCheck = new JCheckBox("全点をチェック済みリストに出す");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DEMMake2Dialog(String menuName, AppMediator appMediator) {
		// jbInit sets the defaults first, and updateIni(true, null) then lets stored values
		// replace them. The combo boxes are still empty at this point, because only initialize
		// fills them. Exceptions from jbInit are printed and construction continues.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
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
		// Modal, so the caller's setVisible(true) returns only after a button handler calls
		// dispose or the window is closed.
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
				DialogHelp.processHelp("DEMMake2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelTinOld.setLayout(new BorderLayout(0, 0));
		jPanelTinOld.add(new JLabel("旧TIN "), BorderLayout.WEST);
		jPanelTinOld.add(jComboBoxTinOld, BorderLayout.CENTER);
		jPanelTinNew.setLayout(new BorderLayout(0, 0));
		jPanelTinNew.add(new JLabel("新TIN "), BorderLayout.WEST);
		jPanelTinNew.add(jComboBoxTinNew, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelTinOld);
		jPanelSection0.add(jPanelTinNew);
		jPanelCenter.add(jPanelSection0);
		jPanelSurveyMinX.setLayout(new BorderLayout(0, 0));
		jPanelSurveyMinX.add(new JLabel("左下 X "), BorderLayout.WEST);
		jPanelSurveyMinX.add(jTextFieldSurveyMinX, BorderLayout.CENTER);
		// Together these defaults give a rectangle from (0, 0) to (100, 100) sampled every 10.0 m
		// in each direction, with a tolerance of 0.1 m; stored settings replace them.
		jTextFieldSurveyMinX.setText("0.0");
		jPanelSurveyMinY.setLayout(new BorderLayout(0, 0));
		jPanelSurveyMinY.add(new JLabel("左下 Y "), BorderLayout.WEST);
		jPanelSurveyMinY.add(jTextFieldSurveyMinY, BorderLayout.CENTER);
		jTextFieldSurveyMinY.setText("0.0");
		jPanelSurveyMaxX.setLayout(new BorderLayout(0, 0));
		jPanelSurveyMaxX.add(new JLabel("右上 X "), BorderLayout.WEST);
		jPanelSurveyMaxX.add(jTextFieldSurveyMaxX, BorderLayout.CENTER);
		jTextFieldSurveyMaxX.setText("100.0");
		jPanelSurveyMaxY.setLayout(new BorderLayout(0, 0));
		jPanelSurveyMaxY.add(new JLabel("右上 Y "), BorderLayout.WEST);
		jPanelSurveyMaxY.add(jTextFieldSurveyMaxY, BorderLayout.CENTER);
		jTextFieldSurveyMaxY.setText("100.0");
		jPanelSurveyPitchX.setLayout(new BorderLayout(0, 0));
		jPanelSurveyPitchX.add(new JLabel("X 方向の間隔(m) "), BorderLayout.WEST);
		jPanelSurveyPitchX.add(jTextFieldSurveyPitchX, BorderLayout.CENTER);
		jTextFieldSurveyPitchX.setText("10.0");
		jPanelSurveyPitchY.setLayout(new BorderLayout(0, 0));
		jPanelSurveyPitchY.add(new JLabel("Y 方向の間隔(m) "), BorderLayout.WEST);
		jPanelSurveyPitchY.add(jTextFieldSurveyPitchY, BorderLayout.CENTER);
		jTextFieldSurveyPitchY.setText("10.0");
		jPanelTolerance.setLayout(new BorderLayout(0, 0));
		jPanelTolerance.add(new JLabel("許容誤差(m) "), BorderLayout.WEST);
		jPanelTolerance.add(jTextFieldTolerance, BorderLayout.CENTER);
		jTextFieldTolerance.setText("0.1");
		jPanelSection1.setBorder(new TitledBorder(null, "測量範囲 (X は北方向)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The row count is fixed at seven, one per field added below. With a nonzero row count,
		// GridLayout adds a column rather than a row, so an eighth component would split the
		// section into two columns unless this number changes too.
		jPanelSection1.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection1.add(jPanelSurveyMinX);
		jPanelSection1.add(jPanelSurveyMinY);
		jPanelSection1.add(jPanelSurveyMaxX);
		jPanelSection1.add(jPanelSurveyMaxY);
		jPanelSection1.add(jPanelSurveyPitchX);
		jPanelSection1.add(jPanelSurveyPitchY);
		jPanelSection1.add(jPanelTolerance);
		jPanelCenter.add(jPanelSection1);
		jPanelFileDxf.setLayout(new BorderLayout(0, 0));
		jPanelFileDxf.add(new JLabel("DXFファイル "), BorderLayout.WEST);
		jPanelFileDxf.add(jTextFieldFileDxf, BorderLayout.CENTER);
		jPanelFileDxf.add(jButtonFileDxf, BorderLayout.EAST);
		jButtonFileDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the save chooser, not the open chooser, because this DXF is an output file.
				DialogSave.selectSaveDxf(true, jTextFieldFileDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelTextHeight.setLayout(new BorderLayout(0, 0));
		jPanelTextHeight.add(new JLabel("文字の高さ "), BorderLayout.WEST);
		jPanelTextHeight.add(jTextFieldTextHeight, BorderLayout.CENTER);
		jTextFieldTextHeight.setText("1.0");
		jPanelTextShiftX.setLayout(new BorderLayout(0, 0));
		jPanelTextShiftX.add(new JLabel("文字のずれ(東) "), BorderLayout.WEST);
		jPanelTextShiftX.add(jTextFieldTextShiftX, BorderLayout.CENTER);
		jTextFieldTextShiftX.setText("0.5");
		jPanelTextShiftY.setLayout(new BorderLayout(0, 0));
		jPanelTextShiftY.add(new JLabel("文字のずれ(北) "), BorderLayout.WEST);
		jPanelTextShiftY.add(jTextFieldTextShiftY, BorderLayout.CENTER);
		jTextFieldTextShiftY.setText("0.5");
		jPanelSection2.setBorder(new TitledBorder(null, "DXFファイル", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows for the path, the text height and the two offsets; keep the count in step with
		// the components added below.
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelFileDxf);
		jPanelSection2.add(jPanelTextHeight);
		jPanelSection2.add(jPanelTextShiftX);
		jPanelSection2.add(jPanelTextShiftY);
		jPanelCenter.add(jPanelSection2);
		jPanelSection3.setBorder(new TitledBorder(null, "チェック", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jCheckBoxCheck);
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made per call. A read loads the file before the controls are
		// updated, and a write updates the stored values from the controls before saving. A null
		// file selects the default store, while a chosen file is passed by absolute path together
		// with the land report.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// When the constructor calls this, the combo boxes are still empty, because initialize
		// fills them only later.
		dialogInit.updateIni(jComboBoxTinOld, "jComboBoxTinOld", null, isRead);
		dialogInit.updateIni(jComboBoxTinNew, "jComboBoxTinNew", null, isRead);
		// Each key must stay as it is; a renamed key no longer matches the value stored under the
		// old name.
		dialogInit.updateIni(jTextFieldSurveyMinX, "jTextFieldSurveyMinX", isRead);
		dialogInit.updateIni(jTextFieldSurveyMinY, "jTextFieldSurveyMinY", isRead);
		dialogInit.updateIni(jTextFieldSurveyMaxX, "jTextFieldSurveyMaxX", isRead);
		dialogInit.updateIni(jTextFieldSurveyMaxY, "jTextFieldSurveyMaxY", isRead);
		dialogInit.updateIni(jTextFieldSurveyPitchX, "jTextFieldSurveyPitchX", isRead);
		dialogInit.updateIni(jTextFieldSurveyPitchY, "jTextFieldSurveyPitchY", isRead);
		dialogInit.updateIni(jTextFieldTolerance, "jTextFieldTolerance", isRead);
		dialogInit.updateIni(jTextFieldFileDxf, "jTextFieldFileDxf", isRead);
		dialogInit.updateIni(jTextFieldTextHeight, "jTextFieldTextHeight", isRead);
		dialogInit.updateIni(jTextFieldTextShiftX, "jTextFieldTextShiftX", isRead);
		dialogInit.updateIni(jTextFieldTextShiftY, "jTextFieldTextShiftY", isRead);
		dialogInit.updateIni(jCheckBoxCheck, "jCheckBoxCheck", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param tinNames TINの名前
	 */
	void initialize(String[] tinNames) {
		// Keeps the previous choices across refills. getSelectedIndex returns -1 on an empty box,
		// as on the first call, and Math.max turns that into 0.
		isOK = false;
		int indexOld = Math.max(0, jComboBoxTinOld.getSelectedIndex());
		int indexNew = Math.max(0, jComboBoxTinNew.getSelectedIndex());
		// Both lists are cleared and rebuilt from the same array, so their indices stay aligned.
		jComboBoxTinOld.removeAllItems();
		jComboBoxTinNew.removeAllItems();
		for (int i = 0; i < tinNames.length; i++) {
			jComboBoxTinOld.addItem(tinNames[i]);
			jComboBoxTinNew.addItem(tinNames[i]);
		}
		// An old index beyond the new list falls back to the first TIN.
		if (indexOld >= tinNames.length) {
			indexOld = 0;
		}
		// The new TIN moves to the entry after the old one, wrapping round, when it is out of
		// range or would equal the old one. Example with three names and previous indices 2 and 3:
		// indexOld stays 2, and indexNew 3 is out of range, so it becomes (2 + 1) % 3 = 0. With a
		// single name both end at 0, and checkValid then refuses OK.
		if (indexNew >= tinNames.length || indexNew == indexOld) {
			indexNew = (indexOld + 1) % tinNames.length;
		}
		jComboBoxTinOld.setSelectedIndex(indexOld);
		jComboBoxTinNew.setSelectedIndex(indexNew);
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 旧TIN
	 * @return int
	 */
	int getIndexTinOld() {
		// After OK the two returned indices differ, because checkValid refused an equal pair.
		return jComboBoxTinOld.getSelectedIndex();
	}

	/**
	 * 新TIN
	 * @return int
	 */
	int getIndexTinNew() {
		return jComboBoxTinNew.getSelectedIndex();
	}

	/**
	 * 左下 X
	 * @return double
	 */
	double getSurveyMinX() {
		// Like the other numeric getters, this parses the text at call time, so the value is
		// checked only when read after OK.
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
	 * X 方向の間隔(m)
	 * @return double
	 */
	double getSurveyPitchX() {
		return StringUtil.parseDouble(jTextFieldSurveyPitchX.getText());
	}

	/**
	 * Y 方向の間隔(m)
	 * @return double
	 */
	double getSurveyPitchY() {
		return StringUtil.parseDouble(jTextFieldSurveyPitchY.getText());
	}

	/**
	 * 許容誤差(m)
	 * @return double
	 */
	double getTolerance() {
		return StringUtil.parseDouble(jTextFieldTolerance.getText());
	}

	/**
	 * DXFファイル
	 * @return String
	 */
	String getFileDxf() {
		return jTextFieldFileDxf.getText();
	}

	/**
	 * 文字の高さ
	 * @return double
	 */
	double getTextHeight() {
		return StringUtil.parseDouble(jTextFieldTextHeight.getText());
	}

	/**
	 * 文字のずれ(東)
	 * @return double
	 */
	double getTextShiftX() {
		return StringUtil.parseDouble(jTextFieldTextShiftX.getText());
	}

	/**
	 * 文字のずれ(北)
	 * @return double
	 */
	double getTextShiftY() {
		return StringUtil.parseDouble(jTextFieldTextShiftY.getText());
	}

	/**
	 * 全点をチェック済みリストに出す の場合true
	 * @return boolean
	 */
	boolean isCheck() {
		return jCheckBoxCheck.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure. The corners, tolerance, text height and offsets need
		// only be numbers. The two spacings must be positive, and the DXF path must pass
		// checkString.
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
		if (!SwingUtil.checkPositiveDouble(menuName, "X 方向の間隔(m)", jTextFieldSurveyPitchX)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "Y 方向の間隔(m)", jTextFieldSurveyPitchY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "許容誤差(m)", jTextFieldTolerance)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DXFファイル", jTextFieldFileDxf)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "文字の高さ", jTextFieldTextHeight)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "文字のずれ(東)", jTextFieldTextShiftX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "文字のずれ(北)", jTextFieldTextShiftY)) {
			return false;
		}
		// This check compares two controls, so it has no SwingUtil helper and shows its warning
		// through appMediator instead. It runs last, so it is reached only when every single field
		// is already valid.
		if (jComboBoxTinOld.getSelectedIndex() == jComboBoxTinNew.getSelectedIndex()) {
			appMediator.showWarningDialog(menuName, "旧TINと新TINが同じです");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Must run after pack, since it reads the dialog's own size. Example: a parent at (0, 0)
		// sized 600x400 with a dialog of 700x500 translates by (-50, -50) to (-50, -50). Math.max
		// then moves it to (0, 0), so the dialog never starts off the left or top of the screen.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid field leaves the dialog open. Storing happens before isOK is set and before
		// dispose, so only accepted values reach the default store.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// The stored settings stay as they were at the last OK, even though this instance's
		// controls keep any edits.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Writes to a user-chosen file and leaves the dialog open. A null result from the chooser
		// skips the write.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads a user-chosen file into the controls. Any combo-box value read this way still
		// meets lists built by initialize, and checkValid re-checks everything on OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
