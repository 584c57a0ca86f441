/*
 * Collects the settings for comparing SIM data with a chosen TIN: which of three TINs to use, an
 * upper and a lower elevation-difference threshold in metres, and whether to report the difference
 * for each point. The constructor builds the components, loads the last saved values through
 * DialogInit and packs the window. A caller then calls initialize with the TINs that exist and its
 * frame, shows the modal dialog, and once it closes reads isOK and the getters. OK validates the
 * inputs, stores them as the saved defaults and closes. The save and open buttons move the same
 * values to or from a file the user picks.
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * SIMデータとTINの標高差表示 の ダイアログ
 */
class LaserSimDiffTinDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the title of validation warnings and as the name given to
	 * DialogInit for storing this dialog's settings.
	 */
	private String menuName;
	/**
	 * Only used to supply getLandReport when settings are read from or written to a file the user
	 * chose.
	 */
	private AppMediator appMediator;

	/**
	 * Set true only by processButtonOk after validation passes; initialize and Cancel clear it, so
	 * a stale true from an earlier use cannot leak.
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
	 * The group keeps at most one of the three TIN radio buttons selected, so exactly one of
	 * isTIN0, isTIN1 and isTIN2 reports true once one has been selected.
	 */
	private final ButtonGroup buttonGroupTIN = new ButtonGroup();
	private final JPanel jPanelTIN = new JPanel();
	private final JRadioButton jRadioButtonTIN0 = new JRadioButton("TIN0");
	private final JRadioButton jRadioButtonTIN1 = new JRadioButton("TIN1");
	private final JRadioButton jRadioButtonTIN2 = new JRadioButton("TIN2");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldLimitUp = new JTextField();
	private final JPanel jPanelLimitUp = new JPanel();
	private final JTextField jTextFieldLimitDown = new JTextField();
	private final JPanel jPanelLimitDown = new JPanel();
	private final JCheckBox jCheckBoxReport = new JCheckBox("点ごとの標高差をレポートに出す");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LaserSimDiffTinDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// Any exception from building the components is only printed, so the dialog is still
			// created, possibly with a partial layout.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the loaded values overwrite the hard-coded defaults, and before
		// pack so the size fits the final content.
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
				DialogHelp.processHelp("LaserSimDiffTinDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelTIN.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTIN.add(jRadioButtonTIN0);
		jPanelTIN.add(jRadioButtonTIN0);
		// Default selection before any saved setting or initialize call changes it.
		jRadioButtonTIN0.setSelected(true);
		buttonGroupTIN.add(jRadioButtonTIN1);
		jPanelTIN.add(jRadioButtonTIN1);
		buttonGroupTIN.add(jRadioButtonTIN2);
		jPanelTIN.add(jRadioButtonTIN2);
		jPanelSection0.setBorder(new TitledBorder(null, "参照するTIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// Weight 1.0 with HORIZONTAL fill stretches the row across the whole width of the section.
		jPanelSection0.add(jPanelTIN, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelLimitUp.setLayout(new BorderLayout(0, 0));
		jPanelLimitUp.add(new JLabel("上側の閾値(メートル) "), BorderLayout.WEST);
		jPanelLimitUp.add(jTextFieldLimitUp, BorderLayout.CENTER);
		// Default upper threshold, replaced by a saved value when one is loaded.
		jTextFieldLimitUp.setText("0.5");
		jPanelLimitDown.setLayout(new BorderLayout(0, 0));
		jPanelLimitDown.add(new JLabel("下側の閾値(メートル) "), BorderLayout.WEST);
		jPanelLimitDown.add(jTextFieldLimitDown, BorderLayout.CENTER);
		jTextFieldLimitDown.setText("-0.5");
		jPanelSection1.setBorder(new TitledBorder(null, "標高差", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelLimitUp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelLimitDown, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jCheckBoxReport, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A new DialogInit is created on every call; reading, field mapping and saving all use
		// this one instance.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				// The file is read before the fields are mapped, so the mapping below copies the
				// loaded values into the components.
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same call reads into or writes from each component depending on isRead; the key
		// strings match saved values to fields, so changing one stops earlier settings from
		// loading into that field.
		dialogInit.updateIni(jRadioButtonTIN0, "jRadioButtonTIN0", isRead);
		dialogInit.updateIni(jRadioButtonTIN1, "jRadioButtonTIN1", isRead);
		dialogInit.updateIni(jRadioButtonTIN2, "jRadioButtonTIN2", isRead);
		dialogInit.updateIni(jTextFieldLimitUp, "jTextFieldLimitUp", isRead);
		dialogInit.updateIni(jTextFieldLimitDown, "jTextFieldLimitDown", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		if (!isRead) {
			if (file == null) {
				// Writing happens only after every field has been copied into dialogInit.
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
		// A TIN that does not exist cannot be chosen.
		jRadioButtonTIN0.setEnabled(hasTin0);
		jRadioButtonTIN1.setEnabled(hasTin1);
		jRadioButtonTIN2.setEnabled(hasTin2);
		// Always selects the first TIN that exists, in the order 0, 1, 2, overriding any choice
		// loaded from settings; if none exists the current selection is left as it is.
		if (hasTin0) {
			jRadioButtonTIN0.setSelected(true);
		} else if (hasTin1) {
			jRadioButtonTIN1.setSelected(true);
		} else if (hasTin2) {
			jRadioButtonTIN2.setSelected(true);
		}
		// Uses the dialog's current size, which the constructor's pack has already set.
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
	boolean isTIN0() {
		return jRadioButtonTIN0.isSelected();
	}

	/**
	 * TIN1 の場合true
	 * @return boolean
	 */
	boolean isTIN1() {
		return jRadioButtonTIN1.isSelected();
	}

	/**
	 * TIN2 の場合true
	 * @return boolean
	 */
	boolean isTIN2() {
		return jRadioButtonTIN2.isSelected();
	}

	/**
	 * 上側の閾値(メートル)
	 * @return double
	 */
	double getLimitUp() {
		// The text is only checked in checkValid, which runs before OK closes the dialog, so read
		// this once isOK returns true.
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
	 * 点ごとの標高差をレポートに出す の場合true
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
		// Both fields are checked as numbers before they are parsed below, and the first failure
		// stops the check.
		if (!SwingUtil.checkDouble(menuName, "上側の閾値(メートル)", jTextFieldLimitUp)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "下側の閾値(メートル)", jTextFieldLimitDown)) {
			return false;
		}
		// Only a lower threshold strictly above the upper one is rejected: upper 0.5 and lower
		// -0.5 pass, equal values pass, and lower 1.0 with upper 0.5 shows the warning.
		if (getLimitDown() > getLimitUp()) {
			JOptionPane.showMessageDialog(this, "下側の閾値が上側の閾値より大きいです", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// The dialog must already have a size, or the centring offset is wrong.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Shifts the parent's corner by half the size difference; with the parent at (100,50),
		// size 800x600, and the dialog 400x300, the point becomes (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen, so on a 1920-wide screen a 400-wide dialog has x of at most 1520;
		// when the dialog is wider than the screen, the upper bound goes negative and max pulls x
		// back to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// An invalid input keeps the dialog open and unchanged, because the warning has already
		// been shown.
		if (!checkValid()) {
			return;
		}
		// Only validated values are stored as the default settings for the next time.
		updateIni(false, null);
		// Set before dispose, so the caller that was blocked by the modal dialog sees true when it
		// resumes.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Closes without storing anything, so the saved defaults keep their earlier values.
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
			// Loading from a file replaces the current field values, including the TIN choice, but
			// leaves the enabled state set by initialize as it is.
			updateIni(true, file);
		}
	}
}
