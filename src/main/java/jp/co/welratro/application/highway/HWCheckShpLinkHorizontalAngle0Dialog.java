/*
 * Builds a modal settings dialog for the horizontal-angle check of links and hands the user's
 * choices to the caller through package-private getters. The constructor lays out the controls
 * with default values, then replaces those values from the stored settings through updateIni, and
 * only then sizes the window. The caller shows the dialog, which blocks until OK or Cancel
 * disposes it, and then reads isOK and the getters. The controls keep their state after dispose,
 * so the getters still answer. OK validates the three thresholds, saves the settings and sets the
 * flag, while the save and open buttons copy the same controls to or from a file the user picks.
 */
package jp.co.welratro.application.highway;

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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * リンクの水平角度の検査 の ダイアログ
 */
class HWCheckShpLinkHorizontalAngle0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag the caller reads after the modal dialog closes; only processButtonOk sets it
	 * true, and initialize and Cancel clear it.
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
	 * Groups the two target radio buttons so that at most one is selected; with the default chosen
	 * in jbInit, isProcessObject and isProcessNetwork return opposite values.
	 */
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JPanel jPanelProcess = new JPanel();
	private final JRadioButton jRadioButtonProcessObject = new JRadioButton("オブジェクトごとのポリライン");
	private final JRadioButton jRadioButtonProcessNetwork = new JRadioButton("計算で求めたネットワーク");
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxCheckLaneLink = new JCheckBox("車線リンク");
	/**
	 * Holds the lane-link threshold in degrees as text; the text is parsed only when
	 * getThresholdLaneLink is called, not on each edit.
	 */
	private final JTextField jTextFieldThresholdLaneLink = new JTextField(10);
	private final JPanel jPanelThresholdLaneLink = new JPanel();
	private final JCheckBox jCheckBoxCheckCompartmentLink = new JCheckBox("区画線リンク");
	private final JTextField jTextFieldThresholdCompartmentLink = new JTextField(10);
	private final JPanel jPanelThresholdCompartmentLink = new JPanel();
	private final JCheckBox jCheckBoxCheckBorderLink = new JCheckBox("境界線リンク");
	private final JTextField jTextFieldThresholdBorderLink = new JTextField(10);
	private final JPanel jPanelThresholdBorderLink = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * Starts unchecked; the dialog never enables or disables the ten code boxes from it, so the
	 * caller receives this switch and the code array as separate values.
	 */
	private final JCheckBox jCheckBoxSelectMaxSpeedCode = new JCheckBox("チェックした最高速度コードの車線リンクだけを検査する");
	/**
	 * The ten code boxes are named by their digit and getMaxSpeedCode lists them in this order, so
	 * array element i is the box for code i.
	 */
	private final JCheckBox jCheckBoxMaxSpeedCode0 = new JCheckBox("コード 0");
	private final JCheckBox jCheckBoxMaxSpeedCode1 = new JCheckBox("コード 1");
	private final JCheckBox jCheckBoxMaxSpeedCode2 = new JCheckBox("コード 2");
	private final JCheckBox jCheckBoxMaxSpeedCode3 = new JCheckBox("コード 3");
	private final JCheckBox jCheckBoxMaxSpeedCode4 = new JCheckBox("コード 4");
	private final JCheckBox jCheckBoxMaxSpeedCode5 = new JCheckBox("コード 5");
	private final JCheckBox jCheckBoxMaxSpeedCode6 = new JCheckBox("コード 6");
	private final JCheckBox jCheckBoxMaxSpeedCode7 = new JCheckBox("コード 7");
	private final JCheckBox jCheckBoxMaxSpeedCode8 = new JCheckBox("コード 8");
	private final JCheckBox jCheckBoxMaxSpeedCode9 = new JCheckBox("コード 9");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	HWCheckShpLinkHorizontalAngle0Dialog(String menuName, AppMediator appMediator) {
		// The same string titles the window, keys the stored settings through DialogInit and is
		// passed to every validation warning.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// If layout throws, the exception is printed and construction continues, so settings
			// are still loaded and the window packed with whatever controls were added.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Loading after jbInit lets stored values override the defaults set there; in the reverse
		// order the dialog would always show the defaults.
		updateIni(true, null);
		// pack comes last so the window size fits the loaded text and all sections;
		// setLocationToCenter relies on this size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until processButtonOk or
		// processButtonCancel calls dispose.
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
				// The help topic key is the class name written as a literal, so renaming the class
				// does not change which help topic opens.
				DialogHelp.processHelp("HWCheckShpLinkHorizontalAngle0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// One row with as many columns as needed puts the two radio buttons side by side.
		jPanelProcess.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupProcess.add(jRadioButtonProcessObject);
		jPanelProcess.add(jRadioButtonProcessObject);
		// Selecting the object option here gives the group a default, so a freshly built dialog
		// never has both buttons unselected.
		jRadioButtonProcessObject.setSelected(true);
		buttonGroupProcess.add(jRadioButtonProcessNetwork);
		jPanelProcess.add(jRadioButtonProcessNetwork);
		jPanelSection0.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelProcess);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxCheckLaneLink.setSelected(true);
		jPanelThresholdLaneLink.setLayout(new BorderLayout(0, 0));
		jPanelThresholdLaneLink.add(new JLabel("車線リンクの角度の閾値(度) "), BorderLayout.WEST);
		jPanelThresholdLaneLink.add(jTextFieldThresholdLaneLink, BorderLayout.CENTER);
		jTextFieldThresholdLaneLink.setText("150.0");
		jCheckBoxCheckCompartmentLink.setSelected(true);
		jPanelThresholdCompartmentLink.setLayout(new BorderLayout(0, 0));
		jPanelThresholdCompartmentLink.add(new JLabel("区画線リンクの角度の閾値(度) "), BorderLayout.WEST);
		jPanelThresholdCompartmentLink.add(jTextFieldThresholdCompartmentLink, BorderLayout.CENTER);
		jTextFieldThresholdCompartmentLink.setText("150.0");
		jCheckBoxCheckBorderLink.setSelected(true);
		jPanelThresholdBorderLink.setLayout(new BorderLayout(0, 0));
		jPanelThresholdBorderLink.add(new JLabel("境界線リンクの角度の閾値(度) "), BorderLayout.WEST);
		jPanelThresholdBorderLink.add(jTextFieldThresholdBorderLink, BorderLayout.CENTER);
		jTextFieldThresholdBorderLink.setText("150.0");
		jPanelSection1.setBorder(new TitledBorder(null, "リンクと角度の閾値(度)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows match the three link check boxes, each followed by its threshold row; a new row
		// here also needs a higher count.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jCheckBoxCheckLaneLink);
		jPanelSection1.add(jPanelThresholdLaneLink);
		jPanelSection1.add(jCheckBoxCheckCompartmentLink);
		jPanelSection1.add(jPanelThresholdCompartmentLink);
		jPanelSection1.add(jCheckBoxCheckBorderLink);
		jPanelSection1.add(jPanelThresholdBorderLink);
		jPanelCenter.add(jPanelSection1);
		jCheckBoxMaxSpeedCode0.setSelected(true);
		jCheckBoxMaxSpeedCode1.setSelected(true);
		jCheckBoxMaxSpeedCode2.setSelected(true);
		jCheckBoxMaxSpeedCode3.setSelected(true);
		jCheckBoxMaxSpeedCode4.setSelected(true);
		jCheckBoxMaxSpeedCode5.setSelected(true);
		jCheckBoxMaxSpeedCode6.setSelected(true);
		jCheckBoxMaxSpeedCode7.setSelected(true);
		jCheckBoxMaxSpeedCode8.setSelected(true);
		jCheckBoxMaxSpeedCode9.setSelected(true);
		jPanelSection2.setBorder(new TitledBorder(null, "車線リンクの最高速度コード(MAX_SPD_C)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eleven rows hold the selection switch on top, then codes 0 through 9.
		jPanelSection2.setLayout(new GridLayout(11, 1, 0, 0));
		jPanelSection2.add(jCheckBoxSelectMaxSpeedCode);
		jPanelSection2.add(jCheckBoxMaxSpeedCode0);
		jPanelSection2.add(jCheckBoxMaxSpeedCode1);
		jPanelSection2.add(jCheckBoxMaxSpeedCode2);
		jPanelSection2.add(jCheckBoxMaxSpeedCode3);
		jPanelSection2.add(jCheckBoxMaxSpeedCode4);
		jPanelSection2.add(jCheckBoxMaxSpeedCode5);
		jPanelSection2.add(jCheckBoxMaxSpeedCode6);
		jPanelSection2.add(jCheckBoxMaxSpeedCode7);
		jPanelSection2.add(jCheckBoxMaxSpeedCode8);
		jPanelSection2.add(jCheckBoxMaxSpeedCode9);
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
		// A new DialogInit keyed by menuName is built on every call, so the constructor, OK and
		// both file buttons all use the same key.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file selects the default settings store; a chosen file is read by its
			// absolute path together with appMediator.getLandReport().
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each control is paired with a key equal to its field name, and the same list serves
		// reading and writing; a new control needs one line here to be both saved and restored.
		dialogInit.updateIni(jRadioButtonProcessObject, "jRadioButtonProcessObject", isRead);
		dialogInit.updateIni(jRadioButtonProcessNetwork, "jRadioButtonProcessNetwork", isRead);
		dialogInit.updateIni(jCheckBoxCheckLaneLink, "jCheckBoxCheckLaneLink", isRead);
		dialogInit.updateIni(jTextFieldThresholdLaneLink, "jTextFieldThresholdLaneLink", isRead);
		dialogInit.updateIni(jCheckBoxCheckCompartmentLink, "jCheckBoxCheckCompartmentLink", isRead);
		dialogInit.updateIni(jTextFieldThresholdCompartmentLink, "jTextFieldThresholdCompartmentLink", isRead);
		dialogInit.updateIni(jCheckBoxCheckBorderLink, "jCheckBoxCheckBorderLink", isRead);
		dialogInit.updateIni(jTextFieldThresholdBorderLink, "jTextFieldThresholdBorderLink", isRead);
		dialogInit.updateIni(jCheckBoxSelectMaxSpeedCode, "jCheckBoxSelectMaxSpeedCode", isRead);
		dialogInit.updateIni(jCheckBoxMaxSpeedCode0, "jCheckBoxMaxSpeedCode0", isRead);
		dialogInit.updateIni(jCheckBoxMaxSpeedCode1, "jCheckBoxMaxSpeedCode1", isRead);
		dialogInit.updateIni(jCheckBoxMaxSpeedCode2, "jCheckBoxMaxSpeedCode2", isRead);
		dialogInit.updateIni(jCheckBoxMaxSpeedCode3, "jCheckBoxMaxSpeedCode3", isRead);
		dialogInit.updateIni(jCheckBoxMaxSpeedCode4, "jCheckBoxMaxSpeedCode4", isRead);
		dialogInit.updateIni(jCheckBoxMaxSpeedCode5, "jCheckBoxMaxSpeedCode5", isRead);
		dialogInit.updateIni(jCheckBoxMaxSpeedCode6, "jCheckBoxMaxSpeedCode6", isRead);
		dialogInit.updateIni(jCheckBoxMaxSpeedCode7, "jCheckBoxMaxSpeedCode7", isRead);
		dialogInit.updateIni(jCheckBoxMaxSpeedCode8, "jCheckBoxMaxSpeedCode8", isRead);
		dialogInit.updateIni(jCheckBoxMaxSpeedCode9, "jCheckBoxMaxSpeedCode9", isRead);
		// Saving comes after every control has been passed to dialogInit, so one save covers the
		// whole list.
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
		// Clears the flag so that a reused dialog closed without OK, for example with the window's
		// close button, does not report an earlier OK.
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
	 * オブジェクトごとのポリライン の場合true
	 * @return boolean
	 */
	boolean isProcessObject() {
		return jRadioButtonProcessObject.isSelected();
	}

	/**
	 * 計算で求めたネットワーク の場合true
	 * @return boolean
	 */
	boolean isProcessNetwork() {
		return jRadioButtonProcessNetwork.isSelected();
	}

	/**
	 * 車線リンク の場合true
	 * @return boolean
	 */
	boolean isCheckLaneLink() {
		return jCheckBoxCheckLaneLink.isSelected();
	}

	/**
	 * 車線リンクの角度の閾値(度)
	 * @return double
	 */
	double getThresholdLaneLink() {
		// Parses the current text with StringUtil.parseDouble; after OK the text has passed
		// checkPositiveDouble, but after Cancel it is whatever was typed. The default text gives
		// 150.0.
		return StringUtil.parseDouble(jTextFieldThresholdLaneLink.getText());
	}

	/**
	 * 区画線リンク の場合true
	 * @return boolean
	 */
	boolean isCheckCompartmentLink() {
		return jCheckBoxCheckCompartmentLink.isSelected();
	}

	/**
	 * 区画線リンクの角度の閾値(度)
	 * @return double
	 */
	double getThresholdCompartmentLink() {
		return StringUtil.parseDouble(jTextFieldThresholdCompartmentLink.getText());
	}

	/**
	 * 境界線リンク の場合true
	 * @return boolean
	 */
	boolean isCheckBorderLink() {
		return jCheckBoxCheckBorderLink.isSelected();
	}

	/**
	 * 境界線リンクの角度の閾値(度)
	 * @return double
	 */
	double getThresholdBorderLink() {
		return StringUtil.parseDouble(jTextFieldThresholdBorderLink.getText());
	}

	/**
	 * チェックした最高速度コードの車線リンクだけを検査する の場合true
	 * @return boolean
	 */
	boolean isSelectMaxSpeedCode() {
		return jCheckBoxSelectMaxSpeedCode.isSelected();
	}

	/**
	 * 最高速度コード(MAX_SPD_C)ごとの選択 (添字がコード)
	 * @return boolean[]
	 */
	boolean[] getMaxSpeedCode() {
		// Element i reports the box for code i; with only codes 0 and 3 checked the result is
		// {true, false, false, true, false, false, false, false, false, false}. A new array is
		// built on each call.
		JCheckBox[] jCheckBoxes = {jCheckBoxMaxSpeedCode0, jCheckBoxMaxSpeedCode1, jCheckBoxMaxSpeedCode2, jCheckBoxMaxSpeedCode3, jCheckBoxMaxSpeedCode4, jCheckBoxMaxSpeedCode5, jCheckBoxMaxSpeedCode6, jCheckBoxMaxSpeedCode7, jCheckBoxMaxSpeedCode8, jCheckBoxMaxSpeedCode9};
		boolean[] selected = new boolean[jCheckBoxes.length];
		for (int i = 0; i < jCheckBoxes.length; i++) {
			selected[i] = jCheckBoxes[i].isSelected();
		}
		return selected;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The thresholds are checked in dialog order, and the first failure returns at once, so
		// one click shows at most one warning; they are checked even when their link box is
		// unchecked.
		if (!SwingUtil.checkPositiveDouble(menuName, "車線リンクの角度の閾値(度)", jTextFieldThresholdLaneLink)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "区画線リンクの角度の閾値(度)", jTextFieldThresholdCompartmentLink)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "境界線リンクの角度の閾値(度)", jTextFieldThresholdBorderLink)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the dialog's current size, so call it after pack. For example, with the parent at
		// (100, 50) sized 800x600, a 400x300 dialog and a 1920x1080 screen, the offset (200, 150)
		// gives (300, 200), which stays. With the parent at x 1700, x becomes 1900 and is clamped
		// to 1920 - 400 = 1520.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Integer division truncates, and a dialog larger than its parent gets a negative offset,
		// which moves it above or to the left of the parent's corner.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// min keeps the right edge on screen, then max keeps x at 0 or more; if the dialog is
		// wider than the screen, max wins and x is 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and the flag is unchanged, so the user can
		// correct the field.
		if (!checkValid()) {
			return;
		}
		// Saving to the default store before closing makes the next dialog built with this menu
		// name start from these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so the next constructed dialog reloads the values last stored by OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result from the file chooser means nothing is written.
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
			// Loaded values replace the controls at once but reach the default store only on OK.
			updateIni(true, file);
		}
	}
}
