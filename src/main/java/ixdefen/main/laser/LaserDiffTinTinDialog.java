/*
 * Collects the settings for comparing elevations between two of three TINs, numbered 0 to 2: which
 * TIN is the target and which is the reference, a sampling pitch, upper and lower thresholds, and
 * an optional DXF file whose closed polylines limit the area. The constructor builds the widgets
 * and loads the last saved settings through DialogInit under menuName. Before each showing,
 * initialize enables only the TINs that exist, centres the dialog and clears isOK. The modal
 * dialog then blocks until OK or cancel; OK rejects invalid numbers, the same TIN chosen on both
 * sides, and a missing DXF path when the DXF area is on.
 */
package ixdefen.main.laser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TINとTINの標高差表示 の ダイアログ
 */
class LaserDiffTinTinDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to every DialogInit and as the title of every
	 * validation warning, including the same-TIN message.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after all checks pass and settings are saved; initialize
	 * and cancel clear it, and the window's close control leaves it untouched.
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
	private final JRadioButton jRadioButtonTarget0 = new JRadioButton("TIN0");
	private final JRadioButton jRadioButtonTarget1 = new JRadioButton("TIN1");
	private final JRadioButton jRadioButtonTarget2 = new JRadioButton("TIN2");
	private final ButtonGroup buttonGroupRefer = new ButtonGroup();
	private final JPanel jPanelRefer = new JPanel();
	private final JRadioButton jRadioButtonRefer0 = new JRadioButton("TIN0");
	private final JRadioButton jRadioButtonRefer1 = new JRadioButton("TIN1");
	private final JRadioButton jRadioButtonRefer2 = new JRadioButton("TIN2");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldPitch = new JTextField();
	private final JPanel jPanelPitch = new JPanel();
	private final JTextField jTextFieldLimitUp = new JTextField();
	private final JPanel jPanelLimitUp = new JPanel();
	private final JTextField jTextFieldLimitDown = new JTextField();
	private final JPanel jPanelLimitDown = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxAreaDxf = new JCheckBox("DXFの閉じたポリラインの範囲だけ");
	private final JTextField jTextFieldDxfOpen = new JTextField();
	private final JButton jButtonDxfOpen = new JButton("選択...");
	private final JPanel jPanelDxfOpen = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LaserDiffTinTinDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Layout exceptions are printed and swallowed, so the constructor still loads settings and
		// packs.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so saved values replace the defaults (target TIN0, reference TIN1,
		// pitch 1.0, limits 0.5 and -0.5). pack follows so the size is known when initialize
		// centres the dialog.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, showing it blocks the caller until a handler calls dispose.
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
				DialogHelp.processHelp("LaserDiffTinTinDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row of equal-width columns; the label is inserted at index 0 afterwards so it sits
		// before the buttons. The target and reference rows use separate ButtonGroups, so each row
		// has its own single selection.
		jPanelTarget.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTarget0);
		jPanelTarget.add(jRadioButtonTarget0);
		// The defaults TIN0 as target and TIN1 as reference differ, so the same-TIN check in
		// checkValid passes on first use.
		jRadioButtonTarget0.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTarget1);
		jPanelTarget.add(jRadioButtonTarget1);
		buttonGroupTarget.add(jRadioButtonTarget2);
		jPanelTarget.add(jRadioButtonTarget2);
		jPanelTarget.add(new JLabel("対象 "), 0);
		jPanelRefer.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupRefer.add(jRadioButtonRefer0);
		jPanelRefer.add(jRadioButtonRefer0);
		buttonGroupRefer.add(jRadioButtonRefer1);
		jPanelRefer.add(jRadioButtonRefer1);
		jRadioButtonRefer1.setSelected(true);
		buttonGroupRefer.add(jRadioButtonRefer2);
		jPanelRefer.add(jRadioButtonRefer2);
		jPanelRefer.add(new JLabel("参照 "), 0);
		jPanelSection0.setBorder(new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelTarget, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelRefer, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelPitch.setLayout(new BorderLayout(0, 0));
		jPanelPitch.add(new JLabel("標高差を調べる間隔(メートル) "), BorderLayout.WEST);
		jPanelPitch.add(jTextFieldPitch, BorderLayout.CENTER);
		jTextFieldPitch.setText("1.0");
		jPanelLimitUp.setLayout(new BorderLayout(0, 0));
		jPanelLimitUp.add(new JLabel("上側の閾値(メートル) "), BorderLayout.WEST);
		jPanelLimitUp.add(jTextFieldLimitUp, BorderLayout.CENTER);
		jTextFieldLimitUp.setText("0.5");
		jPanelLimitDown.setLayout(new BorderLayout(0, 0));
		jPanelLimitDown.add(new JLabel("下側の閾値(メートル) "), BorderLayout.WEST);
		jPanelLimitDown.add(jTextFieldLimitDown, BorderLayout.CENTER);
		// The lower threshold starts negative; checkValid only requires each limit to be a number
		// and does not compare the two.
		jTextFieldLimitDown.setText("-0.5");
		jPanelSection1.setBorder(new TitledBorder(null, "標高差", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelPitch, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelLimitUp, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelLimitDown, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelDxfOpen.setLayout(new BorderLayout(0, 0));
		jPanelDxfOpen.add(new JLabel("範囲のDXFファイル "), BorderLayout.WEST);
		jPanelDxfOpen.add(jTextFieldDxfOpen, BorderLayout.CENTER);
		jPanelDxfOpen.add(jButtonDxfOpen, BorderLayout.EAST);
		jButtonDxfOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenDxf(true, jTextFieldDxfOpen, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "範囲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		// The check box and the DXF path field are not linked by a listener; the path matters only
		// through the isAreaDxf condition in checkValid and through the caller.
		jPanelSection2.add(jCheckBoxAreaDxf, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelDxfOpen, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A new DialogInit is made on every call. When reading, the file is loaded before the
		// per-widget calls; when writing, the calls gather values first and the save follows.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Keys equal the field names. Each of the six TIN buttons is stored separately, and
		// renaming a key makes its saved value unreachable.
		dialogInit.updateIni(jRadioButtonTarget0, "jRadioButtonTarget0", isRead);
		dialogInit.updateIni(jRadioButtonTarget1, "jRadioButtonTarget1", isRead);
		dialogInit.updateIni(jRadioButtonTarget2, "jRadioButtonTarget2", isRead);
		dialogInit.updateIni(jRadioButtonRefer0, "jRadioButtonRefer0", isRead);
		dialogInit.updateIni(jRadioButtonRefer1, "jRadioButtonRefer1", isRead);
		dialogInit.updateIni(jRadioButtonRefer2, "jRadioButtonRefer2", isRead);
		dialogInit.updateIni(jTextFieldPitch, "jTextFieldPitch", isRead);
		dialogInit.updateIni(jTextFieldLimitUp, "jTextFieldLimitUp", isRead);
		dialogInit.updateIni(jTextFieldLimitDown, "jTextFieldLimitDown", isRead);
		dialogInit.updateIni(jCheckBoxAreaDxf, "jCheckBoxAreaDxf", isRead);
		dialogInit.updateIni(jTextFieldDxfOpen, "jTextFieldDxfOpen", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします
	 * @param hasTin0 TIN0があるか
	 * @param hasTin1 TIN1があるか
	 * @param hasTin2 TIN2があるか
	 * @param owner 親のframe (中央に表示する) */
	void initialize(boolean hasTin0, boolean hasTin1, boolean hasTin2, JFrame owner) {
		// setEnabled only greys a button out; it does not change which button is selected. If the
		// default or loaded selection is TIN0 and hasTin0 is false, TIN0 stays selected while
		// disabled, and checkValid does not look at the enabled state.
		jRadioButtonTarget0.setEnabled(hasTin0);
		jRadioButtonTarget1.setEnabled(hasTin1);
		jRadioButtonTarget2.setEnabled(hasTin2);
		jRadioButtonRefer0.setEnabled(hasTin0);
		jRadioButtonRefer1.setEnabled(hasTin1);
		jRadioButtonRefer2.setEnabled(hasTin2);
		// Centring relies on the size fixed by pack in the constructor; owner must be non-null.
		setLocationToCenter(owner);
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
	 * TIN0 の場合true
	 * @return boolean
	 */
	boolean isTarget0() {
		// The target buttons share one group, so at most one of isTarget0, isTarget1 and isTarget2
		// is true; the same holds for the refer getters.
		return jRadioButtonTarget0.isSelected();
	}

	/**
	 * TIN1 の場合true
	 * @return boolean
	 */
	boolean isTarget1() {
		return jRadioButtonTarget1.isSelected();
	}

	/**
	 * TIN2 の場合true
	 * @return boolean
	 */
	boolean isTarget2() {
		return jRadioButtonTarget2.isSelected();
	}

	/**
	 * TIN0 の場合true
	 * @return boolean
	 */
	boolean isRefer0() {
		return jRadioButtonRefer0.isSelected();
	}

	/**
	 * TIN1 の場合true
	 * @return boolean
	 */
	boolean isRefer1() {
		return jRadioButtonRefer1.isSelected();
	}

	/**
	 * TIN2 の場合true
	 * @return boolean
	 */
	boolean isRefer2() {
		return jRadioButtonRefer2.isSelected();
	}

	/**
	 * 標高差を調べる間隔(メートル)
	 * @return double
	 */
	double getPitch() {
		// Parsed when called; once isOK is true, checkPositiveDouble has already accepted this
		// text.
		return StringUtil.parseDouble(jTextFieldPitch.getText());
	}

	/**
	 * 上側の閾値(メートル)
	 * @return double
	 */
	double getLimitUp() {
		// Parsed on demand; checkValid only ensures it is a number, so any sign or order relative
		// to getLimitDown can come back.
		return StringUtil.parseDouble(jTextFieldLimitUp.getText());
	}

	/**
	 * 下側の閾値(メートル)
	 * @return double
	 */
	double getLimitDown() {
		return StringUtil.parseDouble(jTextFieldLimitDown.getText());
	}

	/**
	 * DXFの閉じたポリラインの範囲だけ の場合true
	 * @return boolean
	 */
	boolean isAreaDxf() {
		return jCheckBoxAreaDxf.isSelected();
	}

	/**
	 * 範囲のDXFファイル
	 * @return String
	 */
	String getDxfOpen() {
		// Returned as typed. A non-empty path is only required when isAreaDxf is true.
		return jTextFieldDxfOpen.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in this order and stop at the first failure: pitch (must be positive),
		// then the two limits (numbers), then the TIN pair, then the DXF path.
		if (!SwingUtil.checkPositiveDouble(menuName, "標高差を調べる間隔(メートル)", jTextFieldPitch)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "上側の閾値(メートル)", jTextFieldLimitUp)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "下側の閾値(メートル)", jTextFieldLimitDown)) {
			return false;
		}
		// The target and reference groups are separate, so both can land on the same index.
		// Example: target TIN1 and reference TIN1 match the middle term, so the warning is shown
		// and the dialog stays open.
		if ((isTarget0() && isRefer0()) || (isTarget1() && isRefer1()) || (isTarget2() && isRefer2())) {
			JOptionPane.showMessageDialog(this, "対象と参照に同じTINが選ばれています", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The DXF path is required only when the area check box is on; with it off, an empty or
		// stale path passes.
		if (isAreaDxf() && !SwingUtil.checkString(menuName, "範囲のDXFファイル", jTextFieldDxfOpen)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the packed size of the dialog; parent must be non-null. Example: a parent at (200,
		// 100) sized 900x700 and a 300x400 dialog give (200 + 300, 100 + 150) = (500, 250).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. For a 300-wide dialog on a 1366-wide screen, x = 1200
		// becomes min(1200, 1066) = 1066. Negative values, including those from a dialog wider
		// than the screen, become 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On a failed check the dialog stays open and nothing is saved; the warning comes from the
		// failing check.
		if (!checkValid()) {
			return;
		}
		// Saved before the flag is set and the dialog disposed, so the accepted values become the
		// starting values of the next constructed dialog.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on cancel. Edits remain only in this instance's widgets.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null result means no file was chosen, and nothing happens.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// The loaded values replace the current entries, including the TIN selections, but do not
		// change which buttons initialize enabled.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
