/*
 * Builds a modal dialog that gathers the options for a link gradient-rattle check across three
 * sections, each with an on/off choice and a degree threshold typed as text. The constructor lays
 * out the components with default thresholds of 1.0, loads the saved settings over them, then
 * packs. OK runs checkValid over all three thresholds, writes the settings to the default store,
 * sets the OK flag and disposes; Cancel only clears the flag and disposes. Save and Open pass a
 * user-chosen file through the same updateIni method. The threshold getters parse the field text
 * on every call rather than holding a number.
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
 * リンクのがたつきの検査 の ダイアログ
 */
class HWCheckShpLinkRattle0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Set true only in processButtonOk, after all threshold checks pass and the settings are
	 * saved; processButtonCancel and initialize set it false.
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
	private final JCheckBox jCheckBoxCheckLaneLinkNode = new JCheckBox("車線リンクとノードの勾配");
	/**
	 * Holds the threshold as typed text; it is parsed only by its getter and checked only when OK
	 * is pressed.
	 */
	private final JTextField jTextFieldThresholdLaneLinkNode = new JTextField(10);
	private final JPanel jPanelThresholdLaneLinkNode = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxCheckRelLaneLinkCompartmentLink = new JCheckBox("勾配の差を検査する");
	/**
	 * Separate from the check option above it, so the relation can be displayed for confirmation
	 * whether or not the gradient difference is checked.
	 */
	private final JCheckBox jCheckBoxConfirmRelLaneLinkCompartmentLink = new JCheckBox("関連を確認用に表示する");
	private final JTextField jTextFieldThresholdRelLaneLinkCompartmentLink = new JTextField(10);
	private final JPanel jPanelThresholdRelLaneLinkCompartmentLink = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxCheckRelBorderLink = new JCheckBox("勾配の差を検査する");
	private final JCheckBox jCheckBoxConfirmRelBorderLink = new JCheckBox("関連を確認用に表示する");
	private final JTextField jTextFieldThresholdRelBorderLink = new JTextField(10);
	private final JPanel jPanelThresholdRelBorderLink = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	HWCheckShpLinkRattle0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If jbInit throws, the exception is only printed, so construction still reaches the
		// settings load and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so stored values, including threshold text, replace the defaults set
		// there.
		updateIni(true, null);
		// Packing after the load sizes the dialog to its final contents; setLocationToCenter uses
		// this size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until a button handler disposes it.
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
				DialogHelp.processHelp("HWCheckShpLinkRattle0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// All three check options start selected and both confirm options start off, before any
		// stored settings are read.
		jCheckBoxCheckLaneLinkNode.setSelected(true);
		jPanelThresholdLaneLinkNode.setLayout(new BorderLayout(0, 0));
		jPanelThresholdLaneLinkNode.add(new JLabel("勾配の差の閾値(度) "), BorderLayout.WEST);
		jPanelThresholdLaneLinkNode.add(jTextFieldThresholdLaneLinkNode, BorderLayout.CENTER);
		// Each threshold defaults to 1.0, which passes checkValid; a loaded setting may replace it
		// with text that does not.
		jTextFieldThresholdLaneLinkNode.setText("1.0");
		jPanelSection0.setBorder(new TitledBorder(null, "車線リンクとノード", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Two rows here, check option and threshold; the other two sections use three rows because
		// they add a confirm option.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jCheckBoxCheckLaneLinkNode);
		jPanelSection0.add(jPanelThresholdLaneLinkNode);
		jPanelCenter.add(jPanelSection0);
		jCheckBoxCheckRelLaneLinkCompartmentLink.setSelected(true);
		jPanelThresholdRelLaneLinkCompartmentLink.setLayout(new BorderLayout(0, 0));
		jPanelThresholdRelLaneLinkCompartmentLink.add(new JLabel("勾配の差の閾値(度) "), BorderLayout.WEST);
		jPanelThresholdRelLaneLinkCompartmentLink.add(jTextFieldThresholdRelLaneLinkCompartmentLink, BorderLayout.CENTER);
		jTextFieldThresholdRelLaneLinkCompartmentLink.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "車線リンクと区画線リンクの関連", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jCheckBoxCheckRelLaneLinkCompartmentLink);
		jPanelSection1.add(jCheckBoxConfirmRelLaneLinkCompartmentLink);
		jPanelSection1.add(jPanelThresholdRelLaneLinkCompartmentLink);
		jPanelCenter.add(jPanelSection1);
		jCheckBoxCheckRelBorderLink.setSelected(true);
		jPanelThresholdRelBorderLink.setLayout(new BorderLayout(0, 0));
		jPanelThresholdRelBorderLink.add(new JLabel("勾配の差の閾値(度) "), BorderLayout.WEST);
		jPanelThresholdRelBorderLink.add(jTextFieldThresholdRelBorderLink, BorderLayout.CENTER);
		jTextFieldThresholdRelBorderLink.setText("1.0");
		jPanelSection2.setBorder(new TitledBorder(null, "車線リンクと境界線リンクの関連", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jCheckBoxCheckRelBorderLink);
		jPanelSection2.add(jCheckBoxConfirmRelBorderLink);
		jPanelSection2.add(jPanelThresholdRelBorderLink);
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
		// A new DialogInit keyed by menuName is built on every call, so no state is held between
		// reads and writes.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			// A null file means the default store, used at construction and on OK; a non-null file
			// comes from the Save or Open chooser and is passed with the land report from
			// appMediator.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Loading happens before this list and saving after it, so on read the components take the
		// loaded values and on write the data is filled from the components before it is saved.
		// Text fields are stored as text, so an invalid threshold loaded from a file is caught
		// only when OK is pressed.
		dialogInit.updateIni(jCheckBoxCheckLaneLinkNode, "jCheckBoxCheckLaneLinkNode", isRead);
		dialogInit.updateIni(jTextFieldThresholdLaneLinkNode, "jTextFieldThresholdLaneLinkNode", isRead);
		dialogInit.updateIni(jCheckBoxCheckRelLaneLinkCompartmentLink, "jCheckBoxCheckRelLaneLinkCompartmentLink", isRead);
		dialogInit.updateIni(jCheckBoxConfirmRelLaneLinkCompartmentLink, "jCheckBoxConfirmRelLaneLinkCompartmentLink", isRead);
		dialogInit.updateIni(jTextFieldThresholdRelLaneLinkCompartmentLink, "jTextFieldThresholdRelLaneLinkCompartmentLink", isRead);
		dialogInit.updateIni(jCheckBoxCheckRelBorderLink, "jCheckBoxCheckRelBorderLink", isRead);
		dialogInit.updateIni(jCheckBoxConfirmRelBorderLink, "jCheckBoxConfirmRelBorderLink", isRead);
		dialogInit.updateIni(jTextFieldThresholdRelBorderLink, "jTextFieldThresholdRelBorderLink", isRead);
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
		// Clears a true left by an earlier OK, since closing the window frame instead of pressing
		// a button leaves the flag unchanged.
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
	 * 車線リンクとノードの勾配 の場合true
	 * @return boolean
	 */
	boolean isCheckLaneLinkNode() {
		return jCheckBoxCheckLaneLinkNode.isSelected();
	}

	/**
	 * 勾配の差の閾値(度)
	 * @return double
	 */
	double getThresholdLaneLinkNode() {
		// Parses the current text on each call instead of returning a value captured on OK, so it
		// reflects the text that passed checkValid only if nothing changed after OK.
		return StringUtil.parseDouble(jTextFieldThresholdLaneLinkNode.getText());
	}

	/**
	 * 勾配の差を検査する の場合true
	 * @return boolean
	 */
	boolean isCheckRelLaneLinkCompartmentLink() {
		return jCheckBoxCheckRelLaneLinkCompartmentLink.isSelected();
	}

	/**
	 * 関連を確認用に表示する の場合true
	 * @return boolean
	 */
	boolean isConfirmRelLaneLinkCompartmentLink() {
		return jCheckBoxConfirmRelLaneLinkCompartmentLink.isSelected();
	}

	/**
	 * 勾配の差の閾値(度)
	 * @return double
	 */
	double getThresholdRelLaneLinkCompartmentLink() {
		return StringUtil.parseDouble(jTextFieldThresholdRelLaneLinkCompartmentLink.getText());
	}

	/**
	 * 勾配の差を検査する の場合true
	 * @return boolean
	 */
	boolean isCheckRelBorderLink() {
		return jCheckBoxCheckRelBorderLink.isSelected();
	}

	/**
	 * 関連を確認用に表示する の場合true
	 * @return boolean
	 */
	boolean isConfirmRelBorderLink() {
		return jCheckBoxConfirmRelBorderLink.isSelected();
	}

	/**
	 * 勾配の差の閾値(度)
	 * @return double
	 */
	double getThresholdRelBorderLink() {
		return StringUtil.parseDouble(jTextFieldThresholdRelBorderLink.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so at most one warning appears per OK
		// press. Every threshold is checked whether or not its section is selected, so a bad value
		// in an unselected section still keeps the dialog open.
		if (!SwingUtil.checkPositiveDouble(menuName, "勾配の差の閾値(度)", jTextFieldThresholdLaneLinkNode)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "勾配の差の閾値(度)", jTextFieldThresholdRelLaneLinkCompartmentLink)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "勾配の差の閾値(度)", jTextFieldThresholdRelBorderLink)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers on the parent, then clamps to the screen. Example: parent at (0, 0) sized
		// 1000x800 with a 400x300 dialog gives (300, 250); on a 1280x720 screen the y bound is
		// 720-300 = 420, so 250 stays. A dialog taller than the screen gets a negative bound and
		// is pinned at y = 0 by max.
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
		if (!checkValid()) {
			return;
		}
		// Saves to the default store before setting the flag, so the next construction of this
		// dialog starts from these values.
		updateIni(false, null);
		isOK = true;
		// dispose ends the modal wait of the caller; the components keep their state, so the
		// getters still answer afterwards.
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
		// A null file from the chooser writes nothing; the dialog stays open and isOK is
		// unchanged.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file replaces the component values, thresholds included, without checking
		// them; they are checked only on OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
