/*
 * Modal Swing dialog that collects the inputs for correcting TIN text files with a PatchJGD HV
 * .out file. It asks for the source TIN folder, the .out file, whether horizontal or height
 * components are corrected, the .out grid spacing and the output folder. jbInit builds three
 * stacked sections and wires the buttons, and the constructor then loads the last saved values
 * over those defaults. OK validates the three paths, writes every widget value back as the default
 * settings, sets isOK and disposes the dialog. A caller blocked in setVisible can then read the
 * getters. The same mechanism saves settings to, or loads them from, a user-chosen file.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * TIN(.txt)からTIN(.txt)(PatchJGD) のダイアログ
 */
class TINTxtPatchJgdTransform0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only a validated OK sets this; Cancel and initialize clear it, so a window closed by other
	 * means counts as not OK.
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
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	private final JTextField jTextFieldOpenOut = new JTextField();
	private final JButton jButtonOpenOut = new JButton("選択...");
	private final JPanel jPanelOpenOut = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupCorrectionCategory = new ButtonGroup();
	private final JPanel jPanelCorrectionCategory = new JPanel();
	private final JRadioButton jRadioButtonCorrectionCategoryXy = new JRadioButton("補正区分: 水平成分のみ");
	private final JRadioButton jRadioButtonCorrectionCategoryZz = new JRadioButton("補正区分: 標高成分のみ");
	private final JComboBox<String> jComboBoxGridSize = new JComboBox<String>();
	private final JPanel jPanelGridSize = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final JButton jButtonSaveTxt = new JButton("選択...");
	private final JPanel jPanelSaveTxt = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxtPatchJgdTransform0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Exceptions from building the layout are printed and construction carries on.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Must follow jbInit: the saved radio choice and combo selection replace the Xy and 100
		// defaults set there.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modality makes the caller's setVisible wait until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("TINTxtPatchJgdTransform0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three equal-height rows hold the input, correction and output sections.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// false selects a folder here; in the gap dialog this argument is the file radio's
				// state.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenOut.setLayout(new BorderLayout(0, 0));
		jPanelOpenOut.add(new JLabel("PatchJGD HV から出力された .out ファイル "), BorderLayout.WEST);
		jPanelOpenOut.add(jTextFieldOpenOut, BorderLayout.CENTER);
		jPanelOpenOut.add(jButtonOpenOut, BorderLayout.EAST);
		jButtonOpenOut.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenOut(true, jTextFieldOpenOut, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelOpenOut);
		jPanelCenter.add(jPanelSection0);
		jPanelCorrectionCategory.setLayout(new GridLayout(1, 0, 0, 0));
		// Both radios share one group, so at most one is selected at a time, and Xy starts
		// selected.
		buttonGroupCorrectionCategory.add(jRadioButtonCorrectionCategoryXy);
		jPanelCorrectionCategory.add(jRadioButtonCorrectionCategoryXy);
		jRadioButtonCorrectionCategoryXy.setSelected(true);
		buttonGroupCorrectionCategory.add(jRadioButtonCorrectionCategoryZz);
		jPanelCorrectionCategory.add(jRadioButtonCorrectionCategoryZz);
		// Fixed spacing choices in metres; index 1 makes 100 the default until saved settings are
		// applied.
		jComboBoxGridSize.addItem("50");
		jComboBoxGridSize.addItem("100");
		jComboBoxGridSize.addItem("200");
		jComboBoxGridSize.addItem("500");
		jComboBoxGridSize.addItem("1000");
		jComboBoxGridSize.setSelectedIndex(1);
		jPanelGridSize.setLayout(new BorderLayout(0, 0));
		jPanelGridSize.add(new JLabel(".outのグリッドの間隔(m) "), BorderLayout.WEST);
		jPanelGridSize.add(jComboBoxGridSize, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "補正", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelCorrectionCategory);
		jPanelSection1.add(jPanelGridSize);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTxt.setLayout(new BorderLayout(0, 0));
		jPanelSaveTxt.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
		jPanelSaveTxt.add(jButtonSaveTxt, BorderLayout.EAST);
		jButtonSaveTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes false, so the output is picked as a folder even though its label repeats
				// the input folder's wording.
				DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelSaveTxt);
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
		// A new DialogInit is made on every call; a read loads the file before setting the
		// widgets, and a write copies the widgets before saving.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The strings are storage keys that must match between read and write; each radio's state
		// is stored under its own key.
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenOut, "jTextFieldOpenOut", isRead);
		dialogInit.updateIni(jRadioButtonCorrectionCategoryXy, "jRadioButtonCorrectionCategoryXy", isRead);
		dialogInit.updateIni(jRadioButtonCorrectionCategoryZz, "jRadioButtonCorrectionCategoryZz", isRead);
		// The combo's selection is stored and restored here, so a saved spacing overrides the
		// default chosen in jbInit.
		dialogInit.updateIni(jComboBoxGridSize, "jComboBoxGridSize", null, isRead);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", isRead);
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
		// Cleared before each showing so that an earlier OK is not reported again.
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
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * PatchJGD HV から出力された .out ファイル
	 * @return String
	 */
	String getOpenOut() {
		return jTextFieldOpenOut.getText();
	}

	/**
	 * 補正区分: 水平成分のみ の場合true
	 * @return boolean
	 */
	boolean isCorrectionCategoryXy() {
		// The two radios share a group, so at most one of this getter and isCorrectionCategoryZz
		// returns true.
		return jRadioButtonCorrectionCategoryXy.isSelected();
	}

	/**
	 * 補正区分: 標高成分のみ の場合true
	 * @return boolean
	 */
	boolean isCorrectionCategoryZz() {
		return jRadioButtonCorrectionCategoryZz.isSelected();
	}

	/**
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the three paths are checked; the spacing is not, as it is chosen from the combo's
		// fixed list.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)のフォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, ".outファイル", jTextFieldOpenOut)) {
			return false;
		}
		// The warning calls this field the output folder, not by its label.
		if (!SwingUtil.checkString(menuName, "出力フォルダ", jTextFieldSaveTxt)) {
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
		// Example: a parent at (0, 0) sized 1000x700 and a dialog sized 500x300 place the dialog
		// at (250, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamped so the dialog stays on screen, with 0 taking priority when the dialog is wider
		// or taller than the screen.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open and no settings are written.
		if (!checkValid()) {
			return;
		}
		// Saves before setting isOK and disposing; disposing releases the caller's modal wait.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// No settings are saved, and the reused dialog keeps its edited fields for the next
		// showing.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Ignored when no file comes back; the dialog stays open and isOK is untouched.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loads the chosen file into the widgets while the dialog stays open.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * .outのグリッドの間隔(m)
	 * @return double
	 */
	double getGridSize() {
		// The cast is needed because getSelectedItem returns Object; choosing "200" gives 200.0.
		return StringUtil.parseDouble((String) jComboBoxGridSize.getSelectedItem());
	}
}
