/*
 * Gathers options for checking covering areas against lane links and lane points. There are four
 * check switches, two distance thresholds in metres and a switch for skipping lane points on link
 * ends. jbInit sets the defaults: every checkbox on and the distances at 0.1 and 0.01. The
 * constructor's updateIni then runs, so stored values it reads land on top of those defaults, and
 * pack sizes the dialog. OK requires both distances to pass the positive-double check, saves every
 * widget back, sets isOK and disposes, after which callers read isOK and the getters. There is no
 * file input; appMediator is used only for named settings files.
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
 * 覆い物と車線リンクの検査 の ダイアログ
 */
class HWCheckShpCoveringAreaLink0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Used only through getLandReport when a named settings file is read or written.
	 */
	private AppMediator appMediator;

	/**
	 * Only a validated OK sets this true. Cancel and initialize reset it, and closing from the
	 * window frame leaves it unchanged.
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
	private final JCheckBox jCheckBoxCheckLaneLinkFlag = new JCheckBox("車線リンクの「トンネルフラグ」と覆い物をチェック");
	private final JCheckBox jCheckBoxCheckLanePointCoveringArea = new JCheckBox("覆い物の中にある車線ポイントをチェック");
	/**
	 * Holds text, not a number; getDistanceLanePointCoveringArea parses it on every call.
	 */
	private final JTextField jTextFieldDistanceLanePointCoveringArea = new JTextField(10);
	private final JPanel jPanelDistanceLanePointCoveringArea = new JPanel();
	private final JCheckBox jCheckBoxCheckLaneLinkTunnel = new JCheckBox("トンネルフラグ=1の車線リンクの端点と覆い物の距離をチェック");
	private final JTextField jTextFieldDistanceLaneLinkTunnel = new JTextField(10);
	private final JPanel jPanelDistanceLaneLinkTunnel = new JPanel();
	private final JCheckBox jCheckBoxCheckLaneLinkLanePoint = new JCheckBox("「トンネルフラグ」と「覆い物フラグ」の一致をチェック");
	private final JCheckBox jCheckBoxSkipInitTerm = new JCheckBox("リンクの端点上の車線ポイントは除外する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	HWCheckShpCoveringAreaLink0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building is printed and construction still continues.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so any value read here replaces the default that jbInit set.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks until it is disposed or closed.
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
				DialogHelp.processHelp("HWCheckShpCoveringAreaLink0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// These defaults only stand until the constructor's updateIni runs after jbInit.
		jCheckBoxCheckLaneLinkFlag.setSelected(true);
		jCheckBoxCheckLanePointCoveringArea.setSelected(true);
		jPanelDistanceLanePointCoveringArea.setLayout(new BorderLayout(0, 0));
		jPanelDistanceLanePointCoveringArea.add(new JLabel("覆い物の縁からの許容距離(メートル) "), BorderLayout.WEST);
		jPanelDistanceLanePointCoveringArea.add(jTextFieldDistanceLanePointCoveringArea, BorderLayout.CENTER);
		// Default 0.1 m. checkValid requires a positive double here even when the matching
		// checkbox is off.
		jTextFieldDistanceLanePointCoveringArea.setText("0.1");
		jCheckBoxCheckLaneLinkTunnel.setSelected(true);
		jPanelDistanceLaneLinkTunnel.setLayout(new BorderLayout(0, 0));
		jPanelDistanceLaneLinkTunnel.add(new JLabel("端点と覆い物の縁の距離の閾値(メートル) "), BorderLayout.WEST);
		jPanelDistanceLaneLinkTunnel.add(jTextFieldDistanceLaneLinkTunnel, BorderLayout.CENTER);
		// Default 0.01 m, ten times smaller than the lane-point tolerance above.
		jTextFieldDistanceLaneLinkTunnel.setText("0.01");
		jCheckBoxCheckLaneLinkLanePoint.setSelected(true);
		jCheckBoxSkipInitTerm.setSelected(true);
		jPanelSection0.setBorder(new TitledBorder(null, "検査", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Seven rows for the seven components added below. With the row count fixed, an eighth
		// component would make GridLayout add a second column (ceil(8/7) = 2) instead of an eighth
		// row.
		jPanelSection0.setLayout(new GridLayout(7, 1, 0, 0));
		jPanelSection0.add(jCheckBoxCheckLaneLinkFlag);
		jPanelSection0.add(jCheckBoxCheckLanePointCoveringArea);
		jPanelSection0.add(jPanelDistanceLanePointCoveringArea);
		jPanelSection0.add(jCheckBoxCheckLaneLinkTunnel);
		jPanelSection0.add(jPanelDistanceLaneLinkTunnel);
		jPanelSection0.add(jCheckBoxCheckLaneLinkLanePoint);
		jPanelSection0.add(jCheckBoxSkipInitTerm);
		jPanelCenter.add(jPanelSection0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is built per call, so state passes only through its files and the
		// widgets.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A named file uses its absolute path together with appMediator.getLandReport.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Reading precedes these transfers and saving follows them. Each key must stay identical
		// in both directions for saved values to find their widget again.
		dialogInit.updateIni(jCheckBoxCheckLaneLinkFlag, "jCheckBoxCheckLaneLinkFlag", isRead);
		dialogInit.updateIni(jCheckBoxCheckLanePointCoveringArea, "jCheckBoxCheckLanePointCoveringArea", isRead);
		dialogInit.updateIni(jTextFieldDistanceLanePointCoveringArea, "jTextFieldDistanceLanePointCoveringArea", isRead);
		dialogInit.updateIni(jCheckBoxCheckLaneLinkTunnel, "jCheckBoxCheckLaneLinkTunnel", isRead);
		dialogInit.updateIni(jTextFieldDistanceLaneLinkTunnel, "jTextFieldDistanceLaneLinkTunnel", isRead);
		dialogInit.updateIni(jCheckBoxCheckLaneLinkLanePoint, "jCheckBoxCheckLaneLinkLanePoint", isRead);
		dialogInit.updateIni(jCheckBoxSkipInitTerm, "jCheckBoxSkipInitTerm", isRead);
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
	 * 車線リンクの「トンネルフラグ」と覆い物をチェック の場合true
	 * @return boolean
	 */
	boolean isCheckLaneLinkFlag() {
		// Like the other flags, this reads the checkbox at call time.
		return jCheckBoxCheckLaneLinkFlag.isSelected();
	}

	/**
	 * 覆い物の中にある車線ポイントをチェック の場合true
	 * @return boolean
	 */
	boolean isCheckLanePointCoveringArea() {
		return jCheckBoxCheckLanePointCoveringArea.isSelected();
	}

	/**
	 * 覆い物の縁からの許容距離(メートル)
	 * @return double
	 */
	double getDistanceLanePointCoveringArea() {
		// Parses the current text on each call. After OK the text has passed checkPositiveDouble,
		// so text 0.1 yields 0.1.
		return StringUtil.parseDouble(jTextFieldDistanceLanePointCoveringArea.getText());
	}

	/**
	 * トンネルフラグ=1の車線リンクの端点と覆い物の距離をチェック の場合true
	 * @return boolean
	 */
	boolean isCheckLaneLinkTunnel() {
		return jCheckBoxCheckLaneLinkTunnel.isSelected();
	}

	/**
	 * 端点と覆い物の縁の距離の閾値(メートル)
	 * @return double
	 */
	double getDistanceLaneLinkTunnel() {
		// Also parsed on every call. The default text 0.01 yields 0.01 once it has passed the
		// positive-double check at OK.
		return StringUtil.parseDouble(jTextFieldDistanceLaneLinkTunnel.getText());
	}

	/**
	 * 「トンネルフラグ」と「覆い物フラグ」の一致をチェック の場合true
	 * @return boolean
	 */
	boolean isCheckLaneLinkLanePoint() {
		return jCheckBoxCheckLaneLinkLanePoint.isSelected();
	}

	/**
	 * リンクの端点上の車線ポイントは除外する の場合true
	 * @return boolean
	 */
	boolean isSkipInitTerm() {
		// Reads the checkbox directly; no other option depends on it in this dialog.
		return jCheckBoxSkipInitTerm.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Both distances are checked whatever the checkboxes say, so a blank or non-positive
		// distance blocks OK even for a check that is switched off. The first failure returns at
		// once, so only one warning appears per press.
		if (!SwingUtil.checkPositiveDouble(menuName, "覆い物の縁からの許容距離(メートル)", jTextFieldDistanceLanePointCoveringArea)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "端点と覆い物の縁の距離の閾値(メートル)", jTextFieldDistanceLaneLinkTunnel)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Relies on the size set by pack in the constructor.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (50, 40) sized 900x700 and a dialog of 500x320 moves by (200, 190),
		// giving (250, 230) before clamping.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen. When the dialog is larger than the screen, max forces the
		// edge to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// A failed check leaves the dialog open with nothing saved.
		if (!checkValid()) {
			return;
		}
		// Stores the validated values as defaults before the flag is set and the dialog is
		// disposed.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written, so the default settings keep what they had before.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file does nothing. Saving to a file keeps the dialog open and leaves isOK
		// unchanged.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		// Loaded distances are not checked until OK is pressed.
		if (file != null) {
			updateIni(true, file);
		}
	}
}
