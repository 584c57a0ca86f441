/*
 * Modal Swing dialog that collects the options for a CSV-to-CSV conversion: an input folder, an
 * output folder, one of three file extensions and one of two row-deletion rules. The dialog itself
 * converts nothing. The constructor builds the controls in jbInit and then loads saved values
 * through updateIni. A caller is expected to call initialize, show the dialog, and afterwards read
 * isOK and the getters. OK runs checkValid, writes the settings back through updateIni, sets isOK
 * and disposes; the two settings buttons send a user-chosen file through that same updateIni path.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * CSVcsvtocsv4ダイアログ
 *
 */
class CSVCsvToCsv4Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	// メインフレーム
	private AppMediator appMediator;

	// 情報
	private boolean isOK; // true:OK false:cancel

	/**
	 * Hold the input and output folder paths; the getters return this text unchanged, and
	 * updateIni stores it under keys equal to the field names.
	 */
	private final JTextField jTextFieldOpenCsv = new JTextField();
	private final JTextField jTextFieldSaveCsv = new JTextField();

	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelOpenCsv = new JPanel();
	private final JButton jButtonOpenCsv = new JButton();
	private final BorderLayout bl_jPanelOpenCsv = new BorderLayout();
	private final BorderLayout bl_jPanelSaveCsv = new BorderLayout();
	private final JButton jButtonSaveCsv = new JButton();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final GridLayout gl_jPanelDelete = new GridLayout();
	private final JPanel jPanelDelete = new JPanel();
	private final JPanel jPanelExtension = new JPanel();
	private final GridLayout gl_jPanelExtension = new GridLayout();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton();
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton();
	private final JRadioButton jRadioButtonDelete_row_4_is_minus_1111 = new JRadioButton();
	private final JRadioButton jRadioButtonExtensionDat = new JRadioButton();
	private final JButton jButtonHelp = new JButton ("ヘルプ");
	private final JPanel jPanelCenterSouth = new JPanel();
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JRadioButton jRadioButtonDelete_row_3_is_not_zero = new JRadioButton();



	/**
	 * コンストラクタ
	 */
	CSVCsvToCsv4Dialog(String strTitle, AppMediator appMediator) {
		// 初期化
		this.setTitle(strTitle);
		// Kept for the file choosers' parent frame, the same-folder warning, and the report object
		// passed when settings are read from or written to a chosen file.
		this.appMediator = appMediator;

		// UI初期化
		try {
			// A failure while building the UI is only printed; construction goes on and still
			// loads the saved settings into whatever controls were set up.
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// iniファイル読み込み
		updateIni(true, null);
	}

	/**
	 * UI初期化
	 * @throws Exception 例外
	 */
	private void jbInit() throws Exception {

		// jButtonOK
		jButtonOK.setText("OK");
		// The button listeners only forward to the process methods further down, so the behaviour
		// of each button lives there.
		jButtonOK.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			processButtonOK();
		}});

		// jButtonCancel
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			processButtonCancel();
		}});

		// this
		this.setModal(true);

		// jButtonInitSave
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});

		// jButtonInitOpen
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});

		// jPanelCenter
		jPanelCenter.setLayout(new BorderLayout(0, 0));

		// jPanelDelete
		gl_jPanelDelete.setRows(2);
		gl_jPanelDelete.setColumns(1);
		jPanelDelete.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				"行削除の条件", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
				0)));
		// The two-row, one-column grid stacks the two deletion rules vertically.
		jPanelDelete.setLayout(gl_jPanelDelete);
		jPanelCenter.add(jPanelDelete, java.awt.BorderLayout.CENTER);

		// jRadioButtonDelete_row_4_is_minus_1111
		jRadioButtonDelete_row_4_is_minus_1111.setText("5列(E列)の値が -1111 の行を削除する");
		// This default can be replaced by the saved value that updateIni loads at the end of the
		// constructor.
		jRadioButtonDelete_row_4_is_minus_1111.setSelected(true);
		jPanelDelete.add(jRadioButtonDelete_row_4_is_minus_1111);

		// jPanelSouth
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);

		// this
		getContentPane().add(jPanelCenter, java.awt.BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, java.awt.BorderLayout.SOUTH);

		// jButtonHelp
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("CSVCsvToCsv4Dialog");
			}
		});

		// 無名
		final ButtonGroup buttonGroup = new ButtonGroup();
		// buttonGroup groups the extension buttons and buttonGroup_1 groups the deletion rules;
		// within each group, selecting one button clears the others.
		final ButtonGroup buttonGroup_1 = new ButtonGroup();


		// jPanelNorth
		final JPanel jPanelNorth = new JPanel();
		jPanelCenter.add(jPanelNorth, java.awt.BorderLayout.NORTH);
		jPanelNorth.setLayout(new GridLayout(3, 0, 0, 0));

		// jTextFieldOpenCsv
		jTextFieldOpenCsv.setHorizontalAlignment(JTextField.LEFT);

		// jPanelOpenCsv
		jPanelNorth.add(jPanelOpenCsv);
		jPanelOpenCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV形式ファイル（.csv .txt .dat）入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenCsv.setLayout(bl_jPanelOpenCsv);

		// jButtonOpenCsv
		jButtonOpenCsv.addActionListener(new ActionListener() {
			// The text field itself is handed to the chooser helper, so the picked path lands in
			// jTextFieldOpenCsv without further code here.
			public void actionPerformed(ActionEvent e) {
				// 開くダイアログ
				DialogOpen.selectOpenAny(false, jTextFieldOpenCsv, appMediator.getLandFrame());
			}
		});
		jButtonOpenCsv.setText("選択...");
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);

		// jPanelExtension
		jPanelNorth.add(jPanelExtension);
		jPanelExtension.setBorder(new TitledBorder(null, "拡張子", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelExtension.setLayout(gl_jPanelExtension);
		// With rows set to 0, GridLayout sizes by columns alone, so the three extension buttons
		// sit side by side in one row of three.
		gl_jPanelExtension.setColumns(3);
		gl_jPanelExtension.setRows(0);

		// jRadioButtonExtensionCsv
		jRadioButtonExtensionCsv.setSelected(true);
		jRadioButtonExtensionCsv.setText(".csv");
		// Each extension change calls updateEnabled, the same hook used after loading settings and
		// in initialize.
		jRadioButtonExtensionCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		// jRadioButtonExtensionTxt
		jRadioButtonExtensionTxt.setText(".txt");
		jRadioButtonExtensionTxt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});

		// jRadioButtonExtensionDat
		jRadioButtonExtensionDat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonExtensionDat.setText(".dat");
		jPanelExtension.add(jRadioButtonExtensionCsv, null);
		jPanelExtension.add(jRadioButtonExtensionTxt, null);
		jPanelExtension.add(jRadioButtonExtensionDat, null);

		// 無名
		buttonGroup.add(jRadioButtonExtensionCsv);
		buttonGroup.add(jRadioButtonExtensionTxt);
		buttonGroup.add(jRadioButtonExtensionDat);

		// jPanelSouth
		jPanelSouth.add(jButtonHelp);

		// 無名
		buttonGroup_1.add(jRadioButtonDelete_row_4_is_minus_1111);
		buttonGroup_1.add(jRadioButtonDelete_row_3_is_not_zero);

		// jRadioButtonDelete_row_3_is_not_zero
		jRadioButtonDelete_row_3_is_not_zero.setText("4列(D列)の値が0.0以外の行を削除する");
		jPanelDelete.add(jRadioButtonDelete_row_3_is_not_zero);

		// jPanelCenterSouth
		jPanelCenter.add(jPanelCenterSouth, BorderLayout.SOUTH);
		// Two rows: the blank label fills the first and the output folder panel the second, so the
		// output folder sits below a spacer row.
		jPanelCenterSouth.setLayout(new GridLayout(2, 0, 0, 0));

		// jLabelSpace0
		jPanelCenterSouth.add(jLabelSpace0);

		// jTextFieldSaveCsv
		jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);

		// jButtonSaveCsv
		jButtonSaveCsv.setText("選択...");
		jButtonSaveCsv.addActionListener(new ActionListener() {
			// Works like the open button: the helper writes the chosen path straight into
			// jTextFieldSaveCsv.
			public void actionPerformed(ActionEvent e) {
				// 保存ダイアログ
				DialogSave.selectSaveAny(false, jTextFieldSaveCsv, appMediator.getLandFrame());
			}
		});
		jPanelCenterSouth.add(jPanelSaveCsv);
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "CSV形式ファイル（.csv .txt .dat）出力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));

		// jPanelSaveCsv
		jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
	}

	/**
	 * iniファイル読み込み、保存
	 */
	private void updateIni(boolean update, File file) {
		// ダイアログ初期化
		final DialogInit dialogInit = new DialogInit(this.getTitle());

		// 読み込み
		if(update) {
			// A null file means the default settings for the dialog named by its title; otherwise
			// the absolute path of the chosen file is used.
			if(file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// 入力項目更新
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", update);
		// One key list serves both directions, and the update flag selects reading into the
		// controls or writing from them; the keys must stay the same for settings written earlier
		// to load back.
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", update);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", update);
		dialogInit.updateIni(jRadioButtonExtensionDat, "jRadioButtonExtensionDat", update);
		dialogInit.updateIni(jRadioButtonDelete_row_4_is_minus_1111, "jRadioButtonDelete_row_4_is_minus_1111", update);
		dialogInit.updateIni(jRadioButtonDelete_row_3_is_not_zero, "jRadioButtonDelete_row_3_is_not_zero", update);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", update);

		// 書き込み
		if(!update) {
			if(file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// After loading, the enabled state is refreshed, because values set from code do not
			// pass through the radio button listeners.
			updateEnabled();
		}
	}

	/**
	 * 活性更新
	 */
	private void updateEnabled() {
	}

	/**
	 * 初期化
	 */
	void initialize() {
		// 活性更新
		updateEnabled();

		// 情報
		isOK = false; // true:OK false:cancel
	}

	/**
	 * OKかキャンセルか
	 */
	boolean isOK() {
		// Stays false unless OK passes validation; initialize resets it to false, so it should be
		// called before each showing.
		return isOK;
	}

	/**
	 * 入力フォルダ
	 */
	String getOpenCsv() {
		// Returns the raw field text; it is checked only when OK is pressed, not here.
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * .csvか
	 */
	boolean isExtensionCsv() {
		return jRadioButtonExtensionCsv.isSelected();
	}

	/**
	 * .txtか
	 */
	boolean isExtensionTxt() {
		return jRadioButtonExtensionTxt.isSelected();
	}

	/**
	 * .datか
	 */
	boolean isExtensionDat() {
		return jRadioButtonExtensionDat.isSelected();
	}

	/**
	 * 行を削除するか
	 */
	boolean isDelete_row_4_is_minus_1111() {
		// The two deletion rules share one button group, so a caller normally sees at most one of
		// these two getters return true.
		return jRadioButtonDelete_row_4_is_minus_1111.isSelected();
	}

	/**
	 * 行を削除するか
	 */
	boolean isDelete_row_3_is_not_zero() {
		return jRadioButtonDelete_row_3_is_not_zero.isSelected();
	}

	/**
	 * 出力フォルダ
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	//----------------------------------------
	// 有効チェック
	//----------------------------------------
	/**
	 * 有効チェック
	 *
	 * @return true:有効 false:無効
	 */
	private boolean checkValid() {
		// 入力フォルダ
		if(!SwingUtil.checkString(this.getTitle(), "入力フォルダ", jTextFieldOpenCsv)) {
			// Checks stop at the first failing field, so one click reports one problem.
			return false;
		}

		// 出力フォルダ
		if(!SwingUtil.checkString(this.getTitle(), "出力フォルダ", jTextFieldSaveCsv)) {
			return false;
		}
		// compareTo equal to 0 means exact string equality: "C:\data" and "C:\data\" differ and
		// pass this check, while identical text is rejected.
		if(jTextFieldOpenCsv.getText().compareTo(jTextFieldSaveCsv.getText()) == 0) {
			appMediator.showWarningDialog("入力フォルダと出力フォルダが同じです");
			return false;
		}
		return true;
	}

	/**
	 * this が親ノードの中心にくるようにしてください
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: parent at (100,100) with size 800x600 and this dialog 400x300 gives (100+200,
		// 100+150) = (300,250).
		Dimension sizeMe = this.getSize();
		Dimension sizeParent = parent.getSize();
		Dimension sizeScreen = this.getToolkit().getScreenSize();
		// 設定値
		Point pointParent = parent.getLocation();
		pointParent.translate((sizeParent.width - sizeMe.width) / 2, (sizeParent.height - sizeMe.height) / 2);
		// 補正
		pointParent.x = Math.max(0, Math.min(pointParent.x, sizeScreen.width - this.getSize().width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, sizeScreen.height - this.getSize().height));
		// 設定値
		this.setLocation(pointParent.x, pointParent.y);
	}

	//----------------------------------------
	// イベント
	//----------------------------------------
	/**
	 * OK
	 */
	private void processButtonOK() {
		// 有効チェック
		if(!checkValid()) {
			// On invalid input the dialog stays open, isOK keeps its value and no settings are
			// written.
			return;
		}

		// iniファイル書き込み
		updateIni(false, null);

		// 終了
		isOK = true; // true:OK false:cancel
		// The settings were written just before this, so the next construction starts from them;
		// dispose ends the modal wait so the caller can read the result.
		dispose();
	}

	/**
	 * キャンセル
	 */
	private void processButtonCancel() {

		// 終了
		isOK = false; // true:OK false:cancel
		// Cancel writes no settings; edits stay in the controls but are not saved.
		dispose();
	}

	/**
	 * 設定保存
	 */
	private void processButtonInitSave() {
		// iniファイル保存
		File file = DialogInit.getFileSave(this.getTitle(), this);
		// A null file means the chooser was dismissed, and nothing is written.
		if(file != null) {
			this.updateIni(false, file);
		}
	}

	/**
	 * 設定を開く
	 */
	private void processButtonInitOpen() {
		// iniファイル開く
		File file = DialogInit.getFileOpen(this.getTitle(), this);
		if(file != null) {
			// Loading a chosen file replaces the current control values, and the default settings
			// are left unchanged until OK is pressed.
			this.updateIni(true, file);
		}
	}

}
