/*
 * Modal dialog that collects the search radius, the allowed difference from the median, the pass
 * count and two display options for cancelling protruding DEM points. The constructor lays out the
 * components with default texts and then overwrites them from the saved settings for this menu
 * name. OK validates the fields, saves them, sets the OK flag and disposes the dialog. The action
 * reads isOK once setVisible returns and then calls the getters, which parse the field text on
 * every call. The save and open buttons write and read the same keys in a file chosen by the user.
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

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.SimpleReport;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 突出したDEM点の取り消し の ダイアログ
 */
class LaserFilterCancelDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the settings section name for DialogInit and as the title of
	 * validation warnings.
	 */
	private String menuName;

	/**
	 * Set only by OK after validation succeeds. Cancel and initialize clear it, and closing the
	 * window leaves it as initialize set it, so only OK counts as accepted.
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
	private final JTextField jTextFieldRadius = new JTextField();
	private final JPanel jPanelRadius = new JPanel();
	private final JTextField jTextFieldHeightDifference = new JTextField();
	private final JPanel jPanelHeightDifference = new JPanel();
	private final JTextField jTextFieldLoopCount = new JTextField();
	private final JPanel jPanelLoopCount = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JCheckBox jCheckBoxShowDem = new JCheckBox("DEM点を表示する");
	private final JCheckBox jCheckBoxShowTin = new JCheckBox("DEMのTINを表示する");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	LaserFilterCancelDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		try {
			// A layout error is only printed; construction goes on to load settings and pack.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are read after jbInit so saved values replace the defaults typed in there.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so the caller's setVisible(true) waits until a button disposes the dialog.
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
				DialogHelp.processHelp("LaserFilterCancelDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelRadius.setLayout(new BorderLayout(0, 0));
		jPanelRadius.add(new JLabel("まわりのDEM点を探す半径(メートル) "), BorderLayout.WEST);
		jPanelRadius.add(jTextFieldRadius, BorderLayout.CENTER);
		// Default radius 3.0 m, allowed difference 0.5 m and 3 passes, used until saved settings
		// replace them.
		jTextFieldRadius.setText("3.0");
		jPanelHeightDifference.setLayout(new BorderLayout(0, 0));
		jPanelHeightDifference.add(new JLabel("まわりのDEM点の標高の中央値との差(メートル) "), BorderLayout.WEST);
		jPanelHeightDifference.add(jTextFieldHeightDifference, BorderLayout.CENTER);
		jTextFieldHeightDifference.setText("0.5");
		jPanelLoopCount.setLayout(new BorderLayout(0, 0));
		jPanelLoopCount.add(new JLabel("繰り返しの回数 "), BorderLayout.WEST);
		jPanelLoopCount.add(jTextFieldLoopCount, BorderLayout.CENTER);
		jTextFieldLoopCount.setText("3");
		jPanelSection0.setBorder(new TitledBorder(null, "取り消し", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelRadius, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelHeightDifference, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelLoopCount, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		// Both display options start selected.
		jCheckBoxShowDem.setSelected(true);
		jCheckBoxShowTin.setSelected(true);
		jPanelSection1.setBorder(new TitledBorder(null, "表示", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jCheckBoxShowDem, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxShowTin, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A new DialogInit for each call. When reading, the file is loaded before the components
		// are updated; when writing, the components are copied first and the file is saved last.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// These key strings link the stored values to the fields. Changing one makes earlier saved
		// values stop loading for that field.
		dialogInit.updateIni(jTextFieldRadius, "jTextFieldRadius", isRead);
		dialogInit.updateIni(jTextFieldHeightDifference, "jTextFieldHeightDifference", isRead);
		dialogInit.updateIni(jTextFieldLoopCount, "jTextFieldLoopCount", isRead);
		dialogInit.updateIni(jCheckBoxShowDem, "jCheckBoxShowDem", isRead);
		dialogInit.updateIni(jCheckBoxShowTin, "jCheckBoxShowTin", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Only the OK flag is reset; the field values and checkbox states are kept.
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
	 * まわりのDEM点を探す半径(メートル)
	 * @return double
	 */
	double getRadius() {
		// Parsed fresh from the text on every call. Only OK validates the fields, so a value
		// loaded from a file is not checked until OK is pressed.
		return StringUtil.parseDouble(jTextFieldRadius.getText());
	}

	/**
	 * まわりのDEM点の標高の中央値との差(メートル)
	 * @return double
	 */
	double getHeightDifference() {
		return StringUtil.parseDouble(jTextFieldHeightDifference.getText());
	}

	/**
	 * 繰り返しの回数
	 * @return int
	 */
	int getLoopCount() {
		return StringUtil.parseInt(jTextFieldLoopCount.getText());
	}

	/**
	 * DEM点を表示する の場合true
	 * @return boolean
	 */
	boolean isShowDem() {
		return jCheckBoxShowDem.isSelected();
	}

	/**
	 * DEMのTINを表示する の場合true
	 * @return boolean
	 */
	boolean isShowTin() {
		return jCheckBoxShowTin.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first invalid field, and that field's warning is the one shown. The
		// radius must be positive because the action divides coordinates by it.
		if (!SwingUtil.checkPositiveDouble(menuName, "まわりのDEM点を探す半径(メートル)", jTextFieldRadius)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "まわりのDEM点の標高の中央値との差(メートル)", jTextFieldHeightDifference)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "繰り返しの回数", jTextFieldLoopCount, false)) {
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
		// Centres the dialog on the parent. A parent at (100, 100) sized 800x600 and a dialog
		// sized 400x300 give (300, 250).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The dialog's right and bottom edges are kept on screen, and then the top-left corner is
		// kept at 0 or more. A dialog larger than the screen is therefore placed at 0.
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
		// Values are saved only after they pass validation, so Cancel or a failed check never
		// writes settings.
		updateIni(false, null);
		isOK = true;
		// Disposing ends the modal wait in the caller.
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
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// A null file means the chooser was cancelled, and nothing is written.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loaded values replace the field contents at once but are not validated until OK.
			updateIni(true, file);
		}
	}

	/**
	 * 設定をレポートします
	 * @param reportable 報告先
	 */
	void report(Reportable reportable) {
		// Only the three numeric settings are reported; the display checkboxes are left out.
		reportable.report(Reportable.REPORT, "まわりのDEM点を探す半径(メートル) = " + getRadius());
		reportable.report(Reportable.REPORT, "まわりのDEM点の標高の中央値との差(メートル) = " + getHeightDifference());
		reportable.report(Reportable.REPORT, "繰り返しの回数 = " + getLoopCount());
	}
}
