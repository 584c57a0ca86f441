/*
 * Builds a settings panel that offers two mutually exclusive CSV formats, along with buttons that
 * save the choice to a chosen settings file, load it from one, or open help. The constructor lays
 * out the components in jbInit first and then reads the saved choice through updateIni, so a
 * stored selection replaces the format 0 default. Callers read the result with isType0 or isType1
 * and can store it again with updateIni(boolean), which always uses the default settings file.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.SimpleReport;

/**
 * CSV形式のファイル参照 の 設定パネル (ファイル選択ダイアログに付ける)
 */
class DMCsvToCheckedListPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Set once in the constructor and passed both to every DialogInit created here and to the file
	 * choosers for saving and opening settings.
	 */
	private String menuName;
	private String classNameAction;

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final TitledBorder titledBorder0 = new TitledBorder(null, "CSVの形式", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final ButtonGroup buttonGroupType = new ButtonGroup();
	private final JPanel jPanelType0 = new JPanel();
	private final JRadioButton jRadioButtonType0 = new JRadioButton("形式0 (図面名と要素識別番号)");
	private final JRadioButton jRadioButtonType1 = new JRadioButton("形式1 (分類コードと平面直角座標)");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	DMCsvToCheckedListPanel(String menuName) {
		this.menuName = menuName;
		try {
			// Must run before updateIni so the radio buttons are already grouped and placed when
			// saved values are applied; a failure here is only printed, and construction still
			// goes on to read the settings.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Reads the default settings file, so on first display the panel shows the last stored
		// choice instead of the hard-coded default.
		updateIni(true, null);
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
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
				DialogHelp.processHelp("DMCsvToCheckedListPanel");
			}
		});
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelType0.setLayout(new GridLayout(0, 1, 0, 0));
		buttonGroupType.add(jRadioButtonType0);
		jPanelType0.add(jRadioButtonType0);
		// Format 0 is the starting choice; because both buttons share buttonGroupType, exactly one
		// of isType0 and isType1 is true until updateIni applies stored values.
		jRadioButtonType0.setSelected(true);
		buttonGroupType.add(jRadioButtonType1);
		jPanelType0.add(jRadioButtonType1);
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelType0);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// The cap is taken from the preferred height measured after the buttons have been added,
		// so the vertical BoxLayout keeps the section at its natural height; the glue added next
		// absorbs any spare height.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		setLayout(new BorderLayout(0, 0));
		add(jPanelCenter, BorderLayout.CENTER);
		add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is built on every call. On read, the file is loaded first so the later
		// updateIni calls copy stored values into the buttons; on write, those same calls copy
		// button state in, and the save has to come last.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
		// The key strings match the field names, and saved files are keyed by them, so renaming a
		// key means existing files no longer restore that button.
		dialogInit.updateIni(jRadioButtonType0, "jRadioButtonType0", isRead);
		dialogInit.updateIni(jRadioButtonType1, "jRadioButtonType1", isRead);
		if (isRead) {
			updateEnabled();
		} else {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), new SimpleReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
	}

	/**
	 * 状態を初期化します
	 */
	void initialize() {
		updateEnabled();
	}

	/**
	 * 形式0 (図面名と要素識別番号) の場合true
	 * @return boolean
	 */
	boolean isType0() {
		return jRadioButtonType0.isSelected();
	}

	/**
	 * 形式1 (分類コードと平面直角座標) の場合true
	 * @return boolean
	 */
	boolean isType1() {
		return jRadioButtonType1.isSelected();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, and then nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a chosen file goes through the same read path as the constructor, so the
		// file's values replace the current selection at once.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 設定ファイルの読み書き
	 * @param isRead trueの場合読み込み
	 */
	void updateIni(boolean isRead) {
		// A null file makes updateIni use the default settings file rather than a user-chosen one.
		updateIni(isRead, null);
	}
}
