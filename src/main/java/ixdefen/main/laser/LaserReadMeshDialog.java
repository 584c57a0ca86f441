/*
 * Collects the inputs for reading one SIMA common-format file sampled on a mesh: the .sim path, a
 * mesh size of at least 0.1 metre, and an optional cloud filter that drops points higher than a
 * given height above TIN0. The modal dialog builds its widgets in jbInit and then loads the stored
 * settings through DialogInit, so saved values replace the defaults. The caller runs initialize
 * before each showing, then shows the dialog, and after setVisible returns reads isOK and the
 * getters. OK validates, stores the settings and disposes, while Cancel only disposes; two more
 * buttons save or load the same four settings to a file the user picks.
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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 開く SIMA共通フォーマット(メッシュによるサンプリング) の ダイアログ
 */
class LaserReadMeshDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Serves as the window title, the caption of every warning, and the key under which DialogInit
	 * keeps this dialog's settings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag read by the caller once the modal setVisible call returns; initialize resets it
	 * to false, and only processButtonOk sets it to true.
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
	private final JTextField jTextFieldFullName = new JTextField();
	private final JButton jButtonFullName = new JButton("選択...");
	private final JPanel jPanelFullName = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldMeshSize = new JTextField();
	private final JPanel jPanelMeshSize = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JCheckBox jCheckBoxCloud = new JCheckBox("TIN0より上の点を雲とみなして除く");
	private final JTextField jTextFieldDifference = new JTextField();
	private final JPanel jPanelDifference = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LaserReadMeshDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building the widgets is only printed, so the dialog is still created and
		// packed, possibly with missing parts.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that stored values overwrite the defaults set there ("1.0" for the
		// mesh and "10.0" for the height).
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal makes setVisible(true) block the caller until processButtonOk or
		// processButtonCancel disposes the dialog.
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
				DialogHelp.processHelp("LaserReadMeshDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The three titled sections stack top to bottom: input file, mesh, cloud.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFullName.setLayout(new BorderLayout(0, 0));
		jPanelFullName.add(new JLabel("SIMA共通フォーマットファイル(.sim) "), BorderLayout.WEST);
		jPanelFullName.add(jTextFieldFullName, BorderLayout.CENTER);
		jPanelFullName.add(jButtonFullName, BorderLayout.EAST);
		jButtonFullName.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser writes the chosen path into jTextFieldFullName and uses the land
				// frame as its parent.
				DialogOpen.selectOpenSim(true, jTextFieldFullName, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelFullName, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelMeshSize.setLayout(new BorderLayout(0, 0));
		jPanelMeshSize.add(new JLabel("メッシュの大きさ(メートル 0.1以上) "), BorderLayout.WEST);
		jPanelMeshSize.add(jTextFieldMeshSize, BorderLayout.CENTER);
		jTextFieldMeshSize.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "メッシュ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelMeshSize, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelDifference.setLayout(new BorderLayout(0, 0));
		jPanelDifference.add(new JLabel("TINからの高さ(メートル) "), BorderLayout.WEST);
		jPanelDifference.add(jTextFieldDifference, BorderLayout.CENTER);
		// Default height above the TIN, used when no stored value replaces it.
		jTextFieldDifference.setText("10.0");
		jPanelSection2.setBorder(new TitledBorder(null, "雲", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jCheckBoxCloud, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelDifference, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A new DialogInit is built on each call, so reading and writing always start from the
		// settings of this menu name.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				// With no file, the settings come from the store kept for this menu; a chosen file
				// reports its problems to the land report.
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The string keys must stay as they are, or settings saved earlier no longer reach these
		// widgets; reading and writing go through the same calls, with isRead choosing the
		// direction.
		dialogInit.updateIni(jTextFieldFullName, "jTextFieldFullName", isRead);
		dialogInit.updateIni(jTextFieldMeshSize, "jTextFieldMeshSize", isRead);
		dialogInit.updateIni(jCheckBoxCloud, "jCheckBoxCloud", isRead);
		dialogInit.updateIni(jTextFieldDifference, "jTextFieldDifference", isRead);
		// Saving happens only after every widget has been copied into dialogInit, so the written
		// file holds the current screen values.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします
	 * @param hasTin TIN0があるか */
	void initialize(boolean hasTin) {
		// Without a TIN0 the cloud option cannot apply, so it is cleared as well as greyed out;
		// with a TIN0 the previous choice is kept.
		if (!hasTin) {
			jCheckBoxCloud.setSelected(false);
		}
		jCheckBoxCloud.setEnabled(hasTin);
		// Clears any OK left over from the last showing, so a window closed without OK or Cancel
		// still reads as not confirmed.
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
	 * SIMA共通フォーマットファイル(.sim)
	 * @return String
	 */
	String getFullName() {
		return jTextFieldFullName.getText();
	}

	/**
	 * メッシュの大きさ(メートル 0.1以上)
	 * @return double
	 */
	double getMeshSize() {
		// The text is parsed on every call; it has been checked only if the dialog was closed with
		// OK.
		return StringUtil.parseDouble(jTextFieldMeshSize.getText());
	}

	/**
	 * TIN0より上の点を雲とみなして除く の場合true
	 * @return boolean
	 */
	boolean isCloud() {
		return jCheckBoxCloud.isSelected();
	}

	/**
	 * TINからの高さ(メートル)
	 * @return double
	 */
	double getDifference() {
		// Read by the caller whether or not the cloud box is ticked.
		return StringUtil.parseDouble(jTextFieldDifference.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in field order and stop at the first failure, so only one warning is shown at
		// a time.
		if (!SwingUtil.checkString(menuName, "SIMA共通フォーマットファイル(.sim)", jTextFieldFullName)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "メッシュの大きさ(メートル 0.1以上)", jTextFieldMeshSize)) {
			return false;
		}
		// The positive check alone would pass a value such as 0.05, so this second test enforces
		// the 0.1 metre floor, warns and moves the focus back to the field.
		if (getMeshSize() < 0.1) {
			SwingUtil.doWarning(menuName, "メッシュの大きさ(メートル 0.1以上)には0.1以上の数値を入力してください", jTextFieldMeshSize);
			jTextFieldMeshSize.requestFocus();
			return false;
		}
		// The height is validated even when the cloud box is unticked, so an invalid height blocks
		// OK in either case.
		if (!SwingUtil.checkPositiveDouble(menuName, "TINからの高さ(メートル)", jTextFieldDifference)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog over the parent, then clamps it on screen. Example: parent at (100,
		// 50) sized 800x600 and dialog 400x300 give (100 + 200, 50 + 150) = (300, 200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamping keeps the dialog fully visible: a parent at x = 1700 on a 1920-wide screen
		// would put the 400-wide dialog at 1900, which is cut back to 1920 - 400 = 1520, and a
		// negative result becomes 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and isOK stays false, so the user can correct the
		// field.
		if (!checkValid()) {
			return;
		}
		// Only a confirmed OK writes the settings to the default store; Cancel leaves the previous
		// settings as they were.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait in the caller, which then reads isOK.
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
		// A null file means no file was chosen, so nothing is written; the dialog stays open after
		// saving.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file overwrites all four widgets at once, including the cloud box even when
		// initialize disabled it.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
