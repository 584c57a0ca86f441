/*
 * Collects the settings for removing ground data from aerial data: the ground and aerial data
 * folders, a distance in metres from ground points and an output folder. The constructor builds
 * the components, loads the last saved values through DialogInit and packs the window. The caller
 * calls initialize, may call setLocationToCenter, shows the modal dialog, and after it closes
 * reads isOK and the getters. OK validates every field, stores the values as the saved defaults
 * and closes. The save and open buttons move the same values to or from a file the user picks.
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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.SimpleReport;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 航空データから地上データを削除 の ダイアログ
 */
class LaserSubtractDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the title passed to the validation checks and as the name given
	 * to DialogInit for its settings.
	 */
	private String menuName;

	/**
	 * Set true only by processButtonOk after every field passes validation; initialize and Cancel
	 * clear it.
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
	private final JTextField jTextFieldOpenGround = new JTextField();
	private final JButton jButtonOpenGround = new JButton("選択...");
	private final JPanel jPanelOpenGround = new JPanel();
	private final JTextField jTextFieldOpenAero = new JTextField();
	private final JButton jButtonOpenAero = new JButton("選択...");
	private final JPanel jPanelOpenAero = new JPanel();
	private final JTextField jTextFieldDistance = new JTextField();
	private final JPanel jPanelDistance = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveAero = new JTextField();
	private final JButton jButtonSaveAero = new JButton("選択...");
	private final JPanel jPanelSaveAero = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	LaserSubtractDialog(String menuName) {
		setTitle(menuName);
		this.menuName = menuName;
		try {
			// Any exception from building the components is only printed, so construction still
			// goes on to load settings and pack.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// After jbInit so saved values overwrite the default distance, and before pack so the
		// window fits the loaded text.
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
				DialogHelp.processHelp("LaserSubtractDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenGround.setLayout(new BorderLayout(0, 0));
		jPanelOpenGround.add(new JLabel("地上データのフォルダ "), BorderLayout.WEST);
		jPanelOpenGround.add(jTextFieldOpenGround, BorderLayout.CENTER);
		jPanelOpenGround.add(jButtonOpenGround, BorderLayout.EAST);
		jButtonOpenGround.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Lets the user pick a location and puts it into the ground folder field; the
				// field can also be edited by hand, so checkValid still checks it.
				DialogOpen.selectOpenAny(false, jTextFieldOpenGround, LaserSubtractDialog.this);
			}
		});
		jPanelOpenAero.setLayout(new BorderLayout(0, 0));
		jPanelOpenAero.add(new JLabel("航空データのフォルダ "), BorderLayout.WEST);
		jPanelOpenAero.add(jTextFieldOpenAero, BorderLayout.CENTER);
		jPanelOpenAero.add(jButtonOpenAero, BorderLayout.EAST);
		jButtonOpenAero.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(false, jTextFieldOpenAero, LaserSubtractDialog.this);
			}
		});
		jPanelDistance.setLayout(new BorderLayout(0, 0));
		jPanelDistance.add(new JLabel("地上データの点からの距離(メートル) "), BorderLayout.WEST);
		jPanelDistance.add(jTextFieldDistance, BorderLayout.CENTER);
		// Default distance, replaced by a saved value when one is loaded.
		jTextFieldDistance.setText("1.0");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// Each row takes the full width of the section because of weight 1.0 and HORIZONTAL fill.
		jPanelSection0.add(jPanelOpenGround, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenAero, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelDistance, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelSaveAero.setLayout(new BorderLayout(0, 0));
		jPanelSaveAero.add(new JLabel("航空データの出力フォルダ "), BorderLayout.WEST);
		jPanelSaveAero.add(jTextFieldSaveAero, BorderLayout.CENTER);
		jPanelSaveAero.add(jButtonSaveAero, BorderLayout.EAST);
		jButtonSaveAero.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Puts the chosen output location into the field, in the same way as the open
				// buttons.
				DialogSave.selectSaveAny(false, jTextFieldSaveAero, LaserSubtractDialog.this);
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelSaveAero, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// One DialogInit instance handles the read, the field mapping and the save within a single
		// call.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// With a file chosen by the user, a new SimpleReport is passed to the read; this
				// dialog has no shared report of its own.
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// The key strings match stored values to fields, so changing one stops earlier saved
		// settings from loading into that field.
		dialogInit.updateIni(jTextFieldOpenGround, "jTextFieldOpenGround", isRead);
		dialogInit.updateIni(jTextFieldOpenAero, "jTextFieldOpenAero", isRead);
		dialogInit.updateIni(jTextFieldDistance, "jTextFieldDistance", isRead);
		dialogInit.updateIni(jTextFieldSaveAero, "jTextFieldSaveAero", isRead);
		if (!isRead) {
			if (file == null) {
				// Runs only after all four fields have been copied into dialogInit.
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Only the result flag is reset; unlike the other dialog, centring is a separate call that
		// the caller must make before showing it.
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
	 * 地上データのフォルダ
	 * @return String
	 */
	String getOpenGround() {
		return jTextFieldOpenGround.getText();
	}

	/**
	 * 航空データのフォルダ
	 * @return String
	 */
	String getOpenAero() {
		return jTextFieldOpenAero.getText();
	}

	/**
	 * 地上データの点からの距離(メートル)
	 * @return double
	 */
	double getDistance() {
		// Parsed without any check here; the value is only validated by checkValid before OK, so
		// read it once isOK returns true.
		return StringUtil.parseDouble(jTextFieldDistance.getText());
	}

	/**
	 * 航空データの出力フォルダ
	 * @return String
	 */
	String getSaveAero() {
		return jTextFieldSaveAero.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Fields are checked in the order they are shown, and the first failing one stops the
		// check.
		if (!SwingUtil.checkString(menuName, "地上データのフォルダ", jTextFieldOpenGround)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "航空データのフォルダ", jTextFieldOpenAero)) {
			return false;
		}
		// The distance must pass the positive-number check, so text such as 1.0 passes while text
		// that fails checkPositiveDouble keeps the dialog open.
		if (!SwingUtil.checkPositiveDouble(menuName, "地上データの点からの距離(メートル)", jTextFieldDistance)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "航空データの出力フォルダ", jTextFieldSaveAero)) {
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
		// Centres on the parent: a parent at (0,0), size 1000x800, and a dialog of 500x200 give
		// (250,300).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Keeps the dialog on screen; a negative position from a dialog larger than its parent or
		// than the screen is raised to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid field leaves the dialog open with isOK still false.
		if (!checkValid()) {
			return;
		}
		// Stores the validated values as defaults before closing.
		updateIni(false, null);
		// Set before dispose so the blocked caller sees the result as soon as the modal dialog
		// returns.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is stored, so the next dialog loads the previously saved values.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		// A null file from the chooser means nothing is written.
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
			// Loading replaces all four fields with the file's values.
			updateIni(true, file);
		}
	}
}
