/*
 * A modal dialog that collects the options for aligning vertex coordinates across elements: the
 * target elements, which clean-up steps to run, two tolerances in millimetres and whether to write
 * a report. The constructor builds the widgets and then reads the saved settings, and that read
 * also creates the classification-code selector. The caller calls initialize before each reuse,
 * shows the dialog, and then reads isOK and the getters. OK validates the input, saves the
 * settings and closes; Cancel only closes. Both buttons for a settings file leave the dialog open.
 */
package ixdefen.main;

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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 座標のずれ対応 の ダイアログ
 */
class RoundReviseDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title and passed to DialogInit, the file choosers and the warning dialog
	 * each time settings are read, written or checked.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true, and only after validation and saving succeed; Cancel
	 * and initialize clear it.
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
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetAll = new JRadioButton("すべての要素");
	private final JRadioButton jRadioButtonTargetSelect = new JRadioButton("分類コードで指定");
	/**
	 * Built anew on every settings read in updateIni, so it is null until the constructor's read
	 * finishes and is replaced whenever a settings file is opened.
	 */
	private ElemSelectDialog elemSelectDialogTargetCode;
	private final JButton jButtonTargetCode = new JButton("分類コード選択...");
	private final JPanel jPanelTargetCode = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxRemoveSame = new JCheckBox("同じ位置の頂点を削除する");
	private final JCheckBox jCheckBoxIgnore2D = new JCheckBox("２次元の要素は除く");
	private final JCheckBox jCheckBoxIgnore999 = new JCheckBox("標高値が-999の頂点は除く");
	private final JCheckBox jCheckBoxInsertPoint = new JCheckBox("線上にある他の要素の頂点を挿入する");
	private final JCheckBox jCheckBoxMovePointXY = new JCheckBox("近い頂点をXYで合わせる");
	private final JCheckBox jCheckBoxMovePointZ = new JCheckBox("同じ位置の頂点の標高値を合わせる");
	private final JCheckBox jCheckBoxDeleteOnePoint = new JCheckBox("１点だけの線を削除する");
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxToleranceSpecify = new JCheckBox("許容値を指定する (しない場合は地図情報レベルの値)");
	private final JTextField jTextFieldToleranceMoveMM = new JTextField();
	private final JPanel jPanelToleranceMoveMM = new JPanel();
	private final JTextField jTextFieldToleranceInsertMM = new JTextField();
	private final JPanel jPanelToleranceInsertMM = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出す");
	/**
	 * Per-code counts passed to the code selector; initialize swaps them so that the selector
	 * reflects the current data.
	 */
	private int[] pointCount;
	private int[] lineCount;
	private boolean isExtend;

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param pointCount 分類コード毎の2次元の要素の数
	 * @param lineCount 分類コード毎の3次元の要素の数
	 * @param isExtend 拡張DMの場合true
	 * @param frame 親のフレーム
	 * @param appMediator AppMediator
	 */
	RoundReviseDialog(String menuName, int[] pointCount, int[] lineCount, boolean isExtend, JFrame frame, AppMediator appMediator) {
		// Order matters: jbInit must create and add the widgets before updateIni loads saved
		// values into them, and pack comes last so that the size fits the loaded state.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.pointCount = pointCount;
		this.lineCount = lineCount;
		this.isExtend = isExtend;
		try {
			jbInit();
		}
		catch (Exception exc) {
			// The exception is only printed, so construction goes on to read the settings and
			// pack.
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
		// Being modal, setVisible(true) blocks the caller until OK or Cancel disposes the dialog,
		// and only then are isOK and the getters read.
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
				DialogHelp.processHelp("RoundReviseDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelTarget.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetAll);
		jPanelTarget.add(jRadioButtonTargetAll);
		// All elements is the default target, and saved settings may override it.
		jRadioButtonTargetAll.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTargetSelect);
		jPanelTarget.add(jRadioButtonTargetSelect);
		jPanelTargetCode.setLayout(new BorderLayout(0, 0));
		jPanelTargetCode.add(new JLabel("対象の分類コード "), BorderLayout.CENTER);
		jPanelTargetCode.add(jButtonTargetCode, BorderLayout.EAST);
		jButtonTargetCode.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Seeds the selector with its own current ticks, so reopening keeps the user's
				// choice while the counts come from the fields that initialize may have replaced.
				boolean[] codes = new boolean[10000];
				elemSelectDialogTargetCode.getSelectedCode(codes);
				elemSelectDialogTargetCode.initialize(pointCount, lineCount, codes, isExtend);
				elemSelectDialogTargetCode.setLocationRelativeTo(RoundReviseDialog.this);
				elemSelectDialogTargetCode.setVisible(true);
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelTarget);
		jPanelSection0.add(jPanelTargetCode);
		jPanelCenter.add(jPanelSection0);
		// Default ticks apply before saved settings; excluding 2D elements and matching Z start
		// off.
		jCheckBoxRemoveSame.setSelected(true);
		jCheckBoxIgnore999.setSelected(true);
		jCheckBoxInsertPoint.setSelected(true);
		jCheckBoxMovePointXY.setSelected(true);
		jCheckBoxDeleteOnePoint.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "処理", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows, one for each check box added below; this count must change whenever a box is
		// added or removed.
		jPanelSection1.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection1.add(jCheckBoxRemoveSame);
		jPanelSection1.add(jCheckBoxIgnore2D);
		jPanelSection1.add(jCheckBoxIgnore999);
		jPanelSection1.add(jCheckBoxInsertPoint);
		jPanelSection1.add(jCheckBoxMovePointXY);
		jPanelSection1.add(jCheckBoxMovePointZ);
		jPanelSection1.add(jCheckBoxDeleteOnePoint);
		jPanelCenter.add(jPanelSection1);
		jPanelToleranceMoveMM.setLayout(new BorderLayout(0, 0));
		jPanelToleranceMoveMM.add(new JLabel("頂点を合わせる許容値(mm) "), BorderLayout.WEST);
		jPanelToleranceMoveMM.add(jTextFieldToleranceMoveMM, BorderLayout.CENTER);
		// Both tolerances start at 5.0 mm until saved settings replace them.
		jTextFieldToleranceMoveMM.setText("5.0");
		jPanelToleranceInsertMM.setLayout(new BorderLayout(0, 0));
		jPanelToleranceInsertMM.add(new JLabel("頂点を挿入する許容値(mm) "), BorderLayout.WEST);
		jPanelToleranceInsertMM.add(jTextFieldToleranceInsertMM, BorderLayout.CENTER);
		jTextFieldToleranceInsertMM.setText("5.0");
		jPanelSection2.setBorder(new TitledBorder(null, "許容値", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxToleranceSpecify);
		jPanelSection2.add(jPanelToleranceMoveMM);
		jPanelSection2.add(jPanelToleranceInsertMM);
		jPanelCenter.add(jPanelSection2);
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jCheckBoxReport);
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
		// On read, the whole settings set is loaded first, from the default store or the chosen
		// file, and then each widget is filled from it. On write, each widget is copied out and
		// the set is saved at the end. The same string keys serve both directions, so they must
		// stay unchanged for saved values to be found again.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// The file branch calls appMediator, which the constructor has already set.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonTargetAll, "jRadioButtonTargetAll", isRead);
		dialogInit.updateIni(jRadioButtonTargetSelect, "jRadioButtonTargetSelect", isRead);
		// On read this all-false array is given to DialogInit under the key below. On write it is
		// first filled from the current selector, and the null guard covers a write before any
		// selector exists.
		boolean[] codesTargetCode = new boolean[10000];
		if (!isRead && elemSelectDialogTargetCode != null) {
			elemSelectDialogTargetCode.getSelectedCode(codesTargetCode);
		}
		dialogInit.updateIni(codesTargetCode, "elemSelectDialogTargetCode", isRead);
		if (isRead) {
			// The selector is rebuilt only after the codes are read, so it opens with the loaded
			// choice and the current counts.
			elemSelectDialogTargetCode = new ElemSelectDialog(3, getTitle());
			elemSelectDialogTargetCode.initialize(pointCount, lineCount, codesTargetCode, isExtend);
			elemSelectDialogTargetCode.pack();
		}
		dialogInit.updateIni(jCheckBoxRemoveSame, "jCheckBoxRemoveSame", isRead);
		dialogInit.updateIni(jCheckBoxIgnore2D, "jCheckBoxIgnore2D", isRead);
		dialogInit.updateIni(jCheckBoxIgnore999, "jCheckBoxIgnore999", isRead);
		dialogInit.updateIni(jCheckBoxInsertPoint, "jCheckBoxInsertPoint", isRead);
		dialogInit.updateIni(jCheckBoxMovePointXY, "jCheckBoxMovePointXY", isRead);
		dialogInit.updateIni(jCheckBoxMovePointZ, "jCheckBoxMovePointZ", isRead);
		dialogInit.updateIni(jCheckBoxDeleteOnePoint, "jCheckBoxDeleteOnePoint", isRead);
		dialogInit.updateIni(jCheckBoxToleranceSpecify, "jCheckBoxToleranceSpecify", isRead);
		dialogInit.updateIni(jTextFieldToleranceMoveMM, "jTextFieldToleranceMoveMM", isRead);
		dialogInit.updateIni(jTextFieldToleranceInsertMM, "jTextFieldToleranceInsertMM", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		// Saving waits until every widget has been copied out, so each save holds the full dialog
		// state.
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
	 * @param pointCount 分類コード毎の2次元の要素の数
	 * @param lineCount 分類コード毎の3次元の要素の数
	 * @param isExtend 拡張DMの場合true
	 */
	void initialize(int[] pointCount, int[] lineCount, boolean isExtend) {
		// Clearing the flag keeps a previous OK from counting for this showing; the new counts
		// reach the selector the next time the code button is pressed.
		isOK = false;
		this.pointCount = pointCount;
		this.lineCount = lineCount;
		this.isExtend = isExtend;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * すべての要素 の場合true
	 * @return boolean
	 */
	boolean isTargetAll() {
		return jRadioButtonTargetAll.isSelected();
	}

	/**
	 * 分類コードで指定 の場合true
	 * @return boolean
	 */
	boolean isTargetSelect() {
		return jRadioButtonTargetSelect.isSelected();
	}

	/**
	 * 対象の分類コード (選択された分類コードに true を入れる)
	 * @return int
	 */
	int getSelectedCode(boolean[] codes) {
		// Fills codes through the selector and returns its result, which checkValid treats as no
		// selection when it is zero or less.
		return elemSelectDialogTargetCode.getSelectedCode(codes);
	}

	/**
	 * 同じ位置の頂点を削除する の場合true
	 * @return boolean
	 */
	boolean isRemoveSame() {
		return jCheckBoxRemoveSame.isSelected();
	}

	/**
	 * ２次元の要素は除く の場合true
	 * @return boolean
	 */
	boolean isIgnore2D() {
		return jCheckBoxIgnore2D.isSelected();
	}

	/**
	 * 標高値が-999の頂点は除く の場合true
	 * @return boolean
	 */
	boolean isIgnore999() {
		return jCheckBoxIgnore999.isSelected();
	}

	/**
	 * 線上にある他の要素の頂点を挿入する の場合true
	 * @return boolean
	 */
	boolean isInsertPoint() {
		return jCheckBoxInsertPoint.isSelected();
	}

	/**
	 * 近い頂点をXYで合わせる の場合true
	 * @return boolean
	 */
	boolean isMovePointXY() {
		return jCheckBoxMovePointXY.isSelected();
	}

	/**
	 * 同じ位置の頂点の標高値を合わせる の場合true
	 * @return boolean
	 */
	boolean isMovePointZ() {
		return jCheckBoxMovePointZ.isSelected();
	}

	/**
	 * １点だけの線を削除する の場合true
	 * @return boolean
	 */
	boolean isDeleteOnePoint() {
		return jCheckBoxDeleteOnePoint.isSelected();
	}

	/**
	 * 許容値を指定する (しない場合は地図情報レベルの値) の場合true
	 * @return boolean
	 */
	boolean isToleranceSpecify() {
		return jCheckBoxToleranceSpecify.isSelected();
	}

	/**
	 * 頂点を合わせる許容値(mm)
	 * @return double
	 */
	double getToleranceMoveMM() {
		// The text is parsed as typed; checkValid has already passed it through
		// SwingUtil.checkPositiveDouble before OK can succeed.
		return StringUtil.parseDouble(jTextFieldToleranceMoveMM.getText());
	}

	/**
	 * 頂点を挿入する許容値(mm)
	 * @return double
	 */
	double getToleranceInsertMM() {
		// Gets the same check as the move tolerance before OK is accepted.
		return StringUtil.parseDouble(jTextFieldToleranceInsertMM.getText());
	}

	/**
	 * 結果をレポートに出す の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, so the user sees one warning at a time, with the move
		// tolerance checked first.
		if (!SwingUtil.checkPositiveDouble(menuName, "頂点を合わせる許容値(mm)", jTextFieldToleranceMoveMM)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "頂点を挿入する許容値(mm)", jTextFieldToleranceInsertMM)) {
			return false;
		}
		// A code choice is required only for the by-code target, and the fresh array receives the
		// selector's ticks so they can be counted.
		if (jRadioButtonTargetSelect.isSelected()) {
			boolean[] codes = new boolean[10000];
			if (elemSelectDialogTargetCode.getSelectedCode(codes) <= 0) {
				appMediator.showWarningDialog(menuName, "分類コードが選択されていません");
				return false;
			}
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres on the parent and then clamps to the screen. Example: a parent at (900, 0) sized
		// 800x600, a dialog sized 400x300 and a 1024x768 screen give (1100, 150), and x is then
		// clamped to 1024-400=624.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Math.max comes last, so a dialog larger than the screen pins to 0 and does not go
		// negative.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input is neither saved nor accepted, and the dialog stays open for correction.
		if (!checkValid()) {
			return;
		}
		// Accepted values become the default settings that the constructor reads the next time a
		// dialog is built.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Writes no settings and only clears the flag before closing.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result means the chooser was dismissed. Otherwise the current values go to that
		// file, and the dialog stays open with isOK unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Opening a file overwrites every widget's value and rebuilds the code selector from it.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
