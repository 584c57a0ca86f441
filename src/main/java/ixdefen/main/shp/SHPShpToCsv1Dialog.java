/*
 * Collects, in a modal dialog, a shapefile input folder, up to three TIN text folders each paired
 * with an elevation column name, a decimal-place count, a double-quotation flag and a CSV output
 * folder. The constructor builds the components in jbInit and then loads the last saved settings
 * through updateIni, so stored values replace the built-in defaults. The OK button runs
 * checkValid, writes the current values back through updateIni and sets isOK before disposing. The
 * caller then reads isOK and the getters. Settings can also be saved to or loaded from a file the
 * user picks, using the same updateIni key list.
 */
package ixdefen.main.shp;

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
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * シェープからCSV作成(TINからの標高値を付加) の ダイアログ
 */
class SHPShpToCsv1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag the caller reads after the modal dialog closes. Only processButtonOk sets it
	 * true, and only after validation and saving. Closing the window by its frame does not change
	 * it, so a reused dialog keeps the previous value unless initialize() is called first.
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
	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JButton jButtonOpenShp = new JButton("選択...");
	private final JPanel jPanelOpenShp = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenTinTxt0 = new JTextField();
	private final JButton jButtonOpenTinTxt0 = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt0 = new JPanel();
	private final JTextField jTextFieldColumnName0 = new JTextField();
	private final JPanel jPanelColumnName0 = new JPanel();
	private final JTextField jTextFieldOpenTinTxt1 = new JTextField();
	private final JButton jButtonOpenTinTxt1 = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt1 = new JPanel();
	private final JTextField jTextFieldColumnName1 = new JTextField();
	private final JPanel jPanelColumnName1 = new JPanel();
	private final JTextField jTextFieldOpenTinTxt2 = new JTextField();
	private final JButton jButtonOpenTinTxt2 = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt2 = new JPanel();
	private final JTextField jTextFieldColumnName2 = new JTextField();
	private final JPanel jPanelColumnName2 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldDecimalPlace = new JTextField();
	private final JPanel jPanelDecimalPlace = new JPanel();
	private final JCheckBox jCheckBoxDoubleQuotation = new JCheckBox("文字列をダブルクォーテーションで囲む");
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPShpToCsv1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If building the components throws, the trace is printed and construction carries on, so
		// the settings load and pack below still run.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so that saved values overwrite the defaults set there, such as 標高1 or
		// 3 decimal places. A null file selects the default settings location rather than a
		// user-chosen file.
		updateIni(true, null);
		// Sized last so the preferred size takes in the text just loaded into the fields.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, setVisible(true) blocks the caller until one of the button
		// handlers calls dispose. That is why the caller can read isOK and the getters right
		// afterwards.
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
				DialogHelp.processHelp("SHPShpToCsv1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Sections stack vertically in the order input, TIN, output. Each row inside a section is
		// a label on the west, the field in the centre and, for paths, a chooser button on the
		// east, so only the field stretches.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenShp.setLayout(new BorderLayout(0, 0));
		jPanelOpenShp.add(new JLabel("シェープファイルの入力フォルダ "), BorderLayout.WEST);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonOpenShp, BorderLayout.EAST);
		jButtonOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// weightx 1.0 with HORIZONTAL fill lets each row take the full section width. Rows are
		// ordered by gridy, starting at 0.
		jPanelSection0.add(jPanelOpenShp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelOpenTinTxt0.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt0.add(new JLabel("TIN(.txt)の入力フォルダ 1 "), BorderLayout.WEST);
		jPanelOpenTinTxt0.add(jTextFieldOpenTinTxt0, BorderLayout.CENTER);
		jPanelOpenTinTxt0.add(jButtonOpenTinTxt0, BorderLayout.EAST);
		jButtonOpenTinTxt0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt0, 0, appMediator.getLandFrame());
			}
		});
		jPanelColumnName0.setLayout(new BorderLayout(0, 0));
		jPanelColumnName0.add(new JLabel("標高の列名 1 "), BorderLayout.WEST);
		jPanelColumnName0.add(jTextFieldColumnName0, BorderLayout.CENTER);
		// Default column name. A value stored under the matching key replaces it when the
		// constructor calls updateIni.
		jTextFieldColumnName0.setText("標高1");
		jPanelOpenTinTxt1.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt1.add(new JLabel("TIN(.txt)の入力フォルダ 2 "), BorderLayout.WEST);
		jPanelOpenTinTxt1.add(jTextFieldOpenTinTxt1, BorderLayout.CENTER);
		jPanelOpenTinTxt1.add(jButtonOpenTinTxt1, BorderLayout.EAST);
		jButtonOpenTinTxt1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt1, 0, appMediator.getLandFrame());
			}
		});
		jPanelColumnName1.setLayout(new BorderLayout(0, 0));
		jPanelColumnName1.add(new JLabel("標高の列名 2 "), BorderLayout.WEST);
		jPanelColumnName1.add(jTextFieldColumnName1, BorderLayout.CENTER);
		jTextFieldColumnName1.setText("標高2");
		jPanelOpenTinTxt2.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt2.add(new JLabel("TIN(.txt)の入力フォルダ 3 "), BorderLayout.WEST);
		jPanelOpenTinTxt2.add(jTextFieldOpenTinTxt2, BorderLayout.CENTER);
		jPanelOpenTinTxt2.add(jButtonOpenTinTxt2, BorderLayout.EAST);
		jButtonOpenTinTxt2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt2, 0, appMediator.getLandFrame());
			}
		});
		jPanelColumnName2.setLayout(new BorderLayout(0, 0));
		jPanelColumnName2.add(new JLabel("標高の列名 3 "), BorderLayout.WEST);
		jPanelColumnName2.add(jTextFieldColumnName2, BorderLayout.CENTER);
		jTextFieldColumnName2.setText("標高3");
		jPanelSection1.setBorder(new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelOpenTinTxt0, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelColumnName0, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenTinTxt1, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelColumnName1, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelOpenTinTxt2, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelColumnName2, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelDecimalPlace.setLayout(new BorderLayout(0, 0));
		jPanelDecimalPlace.add(new JLabel("小数点以下の桁数 "), BorderLayout.WEST);
		jPanelDecimalPlace.add(jTextFieldDecimalPlace, BorderLayout.CENTER);
		// Default of 3 decimal places, also replaced by a stored value if one is present.
		jTextFieldDecimalPlace.setText("3");
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSVファイルの出力フォルダ "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelDecimalPlace, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jCheckBoxDoubleQuotation, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveCsv, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A fresh DialogInit is made on each call. When reading, it is filled from storage before
		// the fields are updated. When writing, it is saved only after every field has been copied
		// in, so the three phases must keep this order.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string pairs one component with its stored entry. The same list serves both
		// directions, so a component added to the dialog needs a line here to be restored and
		// saved.
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt0, "jTextFieldOpenTinTxt0", isRead);
		dialogInit.updateIni(jTextFieldColumnName0, "jTextFieldColumnName0", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt1, "jTextFieldOpenTinTxt1", isRead);
		dialogInit.updateIni(jTextFieldColumnName1, "jTextFieldColumnName1", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt2, "jTextFieldOpenTinTxt2", isRead);
		dialogInit.updateIni(jTextFieldColumnName2, "jTextFieldColumnName2", isRead);
		dialogInit.updateIni(jTextFieldDecimalPlace, "jTextFieldDecimalPlace", isRead);
		dialogInit.updateIni(jCheckBoxDoubleQuotation, "jCheckBoxDoubleQuotation", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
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
		// Resets only the result flag; field contents stay as the user left them.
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
	 * シェープファイルの入力フォルダ
	 * @return String
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * 小数点以下の桁数
	 * @return int
	 */
	int getDecimalPlace() {
		// Parsed from the raw text on each call. When OK was accepted, checkValid had already run
		// checkInt on this field, so the text passed that check.
		return StringUtil.parseInt(jTextFieldDecimalPlace.getText());
	}

	/**
	 * 文字列をダブルクォーテーションで囲む の場合true
	 * @return boolean
	 */
	boolean isDoubleQuotation() {
		return jCheckBoxDoubleQuotation.isSelected();
	}

	/**
	 * CSVファイルの出力フォルダ
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failing field, which shows its own warning. The TIN folders and
		// column names are not checked here, so getOpenTinTxt and getColumnName can return empty
		// text.
		if (!SwingUtil.checkString(menuName, "シェープファイルの入力フォルダ", jTextFieldOpenShp)) {
			return false;
		}
		if (!SwingUtil.checkInt(menuName, "小数点以下の桁数", jTextFieldDecimalPlace, true)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "CSVファイルの出力フォルダ", jTextFieldSaveCsv)) {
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
		// Centres over the parent by shifting the parent's top-left corner by half the size
		// difference. Example: a parent at (100, 50) sized 800x600 with a 400x300 dialog gives
		// (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen. On a 1920x1080 screen, a computed (1900, 1050) for a 400x300
		// dialog becomes (1520, 780). When the dialog is larger than the screen, the upper bound
		// is negative and max(0, …) pins it to the left or top edge.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input leaves the dialog open with isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Saving happens before isOK is set and before dispose, so the next construction of this
		// dialog loads the values accepted here.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not save, so edits made in this session are not restored by the next
		// construction.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// When getFileSave returns null, nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a file replaces the field values but neither closes the dialog nor touches
		// isOK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * TIN(.txt)の入力フォルダ
	 * @param index 番号 (0, 1, 2)
	 * @return String
	 */
	String getOpenTinTxt(int index) {
		// Index 0, 1 or 2 maps to the rows labelled 1, 2 and 3; for example, index 1 returns the
		// second TIN folder. Any other index throws ArrayIndexOutOfBoundsException.
		JTextField[] textFields = {jTextFieldOpenTinTxt0, jTextFieldOpenTinTxt1, jTextFieldOpenTinTxt2};
		return textFields[index].getText();
	}

	/**
	 * 標高の列名
	 * @param index 番号 (0, 1, 2)
	 * @return String
	 */
	String getColumnName(int index) {
		// Same index mapping as getOpenTinTxt: index 2 gives the column name whose default is 標高3.
		JTextField[] textFields = {jTextFieldColumnName0, jTextFieldColumnName1, jTextFieldColumnName2};
		return textFields[index].getText();
	}
}
