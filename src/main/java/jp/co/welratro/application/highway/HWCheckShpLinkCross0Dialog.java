/*
 * Modal dialog for link crossing check options: which crossings to check, a tolerance for the
 * elevation at intersections, and two kinds of links allowed to cross, each picked out by a field
 * name and an integer value. The constructor builds the components with defaults, loads saved
 * settings through DialogInit and packs. A caller calls initialize(), shows the dialog and, when
 * isOK() is true, reads the getters. OK validates the tolerance and the two integer values, saves
 * nine values to the default settings and closes; Save and Open exchange the same values with a
 * chosen file.
 */
package jp.co.welratro.application.highway;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * リンクの交差の検査 の ダイアログ
 */
class HWCheckShpLinkCross0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as window title, settings name and title of validation warnings.
	 */
	private String menuName;
	/**
	 * Used only to obtain the land report for a chosen settings file.
	 */
	private AppMediator appMediator;

	/**
	 * True only after OK passed validation and the save.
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
	private final JCheckBox jCheckBoxCheckIntersectionOne = new JCheckBox("同じ種類のリンクどうしの交差");
	private final JCheckBox jCheckBoxCheckIntersectionAll = new JCheckBox("他の種類のリンクとの交差");
	private final JTextField jTextFieldElevatoinTolerance = new JTextField(10);
	private final JPanel jPanelElevatoinTolerance = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Each allowed-crossing kind is a check box followed by a field-name box and a value box; the
	 * getters return them independently.
	 */
	private final JCheckBox jCheckBoxRubbingFlag = new JCheckBox("擦り付けのフラグのリンク");
	private final JTextField jTextFieldRubbingFlagName = new JTextField(10);
	private final JPanel jPanelRubbingFlagName = new JPanel();
	private final JTextField jTextFieldRubbingFlagValu = new JTextField(10);
	private final JPanel jPanelRubbingFlagValu = new JPanel();
	private final JCheckBox jCheckBoxVirtualFlag = new JCheckBox("仮想線のリンク");
	private final JTextField jTextFieldVirtualFlagName = new JTextField(10);
	private final JPanel jPanelVirtualFlagName = new JPanel();
	private final JTextField jTextFieldVirtualFlagValue = new JTextField(10);
	private final JPanel jPanelVirtualFlagValue = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	HWCheckShpLinkCross0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit, which creates every component handed to DialogInit here.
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
				DialogHelp.processHelp("HWCheckShpLinkCross0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// Both crossing checks start on, while the two allowed-crossing check boxes are never set
		// here and so start off.
		jCheckBoxCheckIntersectionOne.setSelected(true);
		jCheckBoxCheckIntersectionAll.setSelected(true);
		jPanelElevatoinTolerance.setLayout(new BorderLayout(0, 0));
		jPanelElevatoinTolerance.add(new JLabel("交点の標高の許容範囲(メートル) "), BorderLayout.WEST);
		jPanelElevatoinTolerance.add(jTextFieldElevatoinTolerance, BorderLayout.CENTER);
		jTextFieldElevatoinTolerance.setText("0.1");
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jCheckBoxCheckIntersectionOne);
		jPanelSection0.add(jCheckBoxCheckIntersectionAll);
		jPanelSection0.add(jPanelElevatoinTolerance);
		jPanelCenter.add(jPanelSection0);
		jPanelRubbingFlagName.setLayout(new BorderLayout(0, 0));
		jPanelRubbingFlagName.add(new JLabel("擦り付けのフィールド名 "), BorderLayout.WEST);
		jPanelRubbingFlagName.add(jTextFieldRubbingFlagName, BorderLayout.CENTER);
		// The rubbing field name starts empty with value 1; the virtual line field starts as
		// COM_LINE_C with value 0.
		jTextFieldRubbingFlagName.setText("");
		jPanelRubbingFlagValu.setLayout(new BorderLayout(0, 0));
		jPanelRubbingFlagValu.add(new JLabel("擦り付けのフィールドの値 "), BorderLayout.WEST);
		jPanelRubbingFlagValu.add(jTextFieldRubbingFlagValu, BorderLayout.CENTER);
		jTextFieldRubbingFlagValu.setText("1");
		jPanelVirtualFlagName.setLayout(new BorderLayout(0, 0));
		jPanelVirtualFlagName.add(new JLabel("仮想線のフィールド名 "), BorderLayout.WEST);
		jPanelVirtualFlagName.add(jTextFieldVirtualFlagName, BorderLayout.CENTER);
		jTextFieldVirtualFlagName.setText("COM_LINE_C");
		jPanelVirtualFlagValue.setLayout(new BorderLayout(0, 0));
		jPanelVirtualFlagValue.add(new JLabel("仮想線のフィールドの値 "), BorderLayout.WEST);
		jPanelVirtualFlagValue.add(jTextFieldVirtualFlagValue, BorderLayout.CENTER);
		jTextFieldVirtualFlagValue.setText("0");
		jPanelSection1.setBorder(new TitledBorder(null, "交差を許可するリンク", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows: each allowed-crossing check box followed by its field name and value.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jCheckBoxRubbingFlag);
		jPanelSection1.add(jPanelRubbingFlagName);
		jPanelSection1.add(jPanelRubbingFlagValu);
		jPanelSection1.add(jCheckBoxVirtualFlag);
		jPanelSection1.add(jPanelVirtualFlagName);
		jPanelSection1.add(jPanelVirtualFlagValue);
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
		DialogInit dialogInit = new DialogInit(menuName);
		// The file is read before the transfers; a null file means the default settings, otherwise
		// the chosen path with the land report.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// All nine components use their field names as keys, in the same order for reading and
		// writing.
		dialogInit.updateIni(jCheckBoxCheckIntersectionOne, "jCheckBoxCheckIntersectionOne", isRead);
		dialogInit.updateIni(jCheckBoxCheckIntersectionAll, "jCheckBoxCheckIntersectionAll", isRead);
		dialogInit.updateIni(jTextFieldElevatoinTolerance, "jTextFieldElevatoinTolerance", isRead);
		dialogInit.updateIni(jCheckBoxRubbingFlag, "jCheckBoxRubbingFlag", isRead);
		dialogInit.updateIni(jTextFieldRubbingFlagName, "jTextFieldRubbingFlagName", isRead);
		dialogInit.updateIni(jTextFieldRubbingFlagValu, "jTextFieldRubbingFlagValu", isRead);
		dialogInit.updateIni(jCheckBoxVirtualFlag, "jCheckBoxVirtualFlag", isRead);
		dialogInit.updateIni(jTextFieldVirtualFlagName, "jTextFieldVirtualFlagName", isRead);
		dialogInit.updateIni(jTextFieldVirtualFlagValue, "jTextFieldVirtualFlagValue", isRead);
		// Transfers come before the save so it captures the current values.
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
		// Clears a leftover OK; closing by the window frame passes through neither handler.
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
	 * 同じ種類のリンクどうしの交差 の場合true
	 * @return boolean
	 */
	boolean isCheckIntersectionOne() {
		return jCheckBoxCheckIntersectionOne.isSelected();
	}

	/**
	 * 他の種類のリンクとの交差 の場合true
	 * @return boolean
	 */
	boolean isCheckIntersectionAll() {
		return jCheckBoxCheckIntersectionAll.isSelected();
	}

	/**
	 * 交点の標高の許容範囲(メートル)
	 * @return double
	 */
	double getElevatoinTolerance() {
		// Parses the text on every call; validated only when isOK() is true.
		return StringUtil.parseDouble(jTextFieldElevatoinTolerance.getText());
	}

	/**
	 * 擦り付けのフラグのリンク の場合true
	 * @return boolean
	 */
	boolean isRubbingFlag() {
		return jCheckBoxRubbingFlag.isSelected();
	}

	/**
	 * 擦り付けのフィールド名
	 * @return String
	 */
	String getRubbingFlagName() {
		// Returned as typed; no validation looks at it, so it can be empty even when
		// isRubbingFlag() is true.
		return jTextFieldRubbingFlagName.getText();
	}

	/**
	 * 擦り付けのフィールドの値
	 * @return int
	 */
	int getRubbingFlagValu() {
		// Parsed with StringUtil.parseInt on every call, after checkValid accepted it through
		// checkInt.
		return StringUtil.parseInt(jTextFieldRubbingFlagValu.getText());
	}

	/**
	 * 仮想線のリンク の場合true
	 * @return boolean
	 */
	boolean isVirtualFlag() {
		return jCheckBoxVirtualFlag.isSelected();
	}

	/**
	 * 仮想線のフィールド名
	 * @return String
	 */
	String getVirtualFlagName() {
		// Returned as typed and never validated.
		return jTextFieldVirtualFlagName.getText();
	}

	/**
	 * 仮想線のフィールドの値
	 * @return int
	 */
	int getVirtualFlagValue() {
		return StringUtil.parseInt(jTextFieldVirtualFlagValue.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks the tolerance, then the two values, stopping at the first failure with one
		// warning; both values are checked even when their check boxes are off, and the field
		// names never are.
		if (!SwingUtil.checkPositiveDouble(menuName, "交点の標高の許容範囲(メートル)", jTextFieldElevatoinTolerance)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "擦り付けのフィールドの値", jTextFieldRubbingFlagValu, false)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "仮想線のフィールドの値", jTextFieldVirtualFlagValue, false)) {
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
		// Parent at (200, 100) sized 1000x700 with a 400x500 dialog gives (500, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamped to the screen, or to 0 when the dialog is larger than the screen.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open and isOK false.
		if (!checkValid()) {
			return;
		}
		// Saved to the default settings before OK is recorded and the window disposed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved on cancel.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// Only a chosen file is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loaded values reach the default settings only if OK follows.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
