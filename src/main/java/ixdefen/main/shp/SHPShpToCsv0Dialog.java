/*
 * Modal dialog that collects the settings for writing CSV from shapefiles: an input shapefile
 * folder, a CSV output folder, how many polyline/polygon coordinates to write, the number of
 * decimal places for XY coordinates, and whether text fields are wrapped in double quotes. The
 * constructor builds the components in jbInit and then loads the last stored settings through
 * updateIni(true, null). OK validates both paths, writes the current settings back to the default
 * settings file, sets isOK and disposes. The caller then reads isOK and the getters. The settings
 * save and open buttons write to, or read from, a settings file the user picks.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import ixdefen.util.ErrorLog;

/**
 * シェープファイルからCSVファイルを出力するダイアログ
 */
class SHPShpToCsv0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Set only by processOk after validation passes. Cancel, initialize and closing the window
	 * leave it false, so callers must check it before using the getters.
	 */
	private boolean isOK;

	/**
	 * Supplies the parent frame for the file choosers and the report passed when a named settings
	 * file is read or written.
	 */
	private AppMediator appMediator;

	private final JTextField jTextFieldOpenShp = new JTextField();
	private final JTextField jTextFieldSaveCsv = new JTextField();

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();

	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelOpenShp = new JPanel();
	private final JButton jButtonSelectOpenShp = new JButton();
	private final BorderLayout borderLayout2 = new BorderLayout();
	private final JButton jButtonSelectSaveCsv = new JButton();
	private final JPanel jPanelSaveCsv = new JPanel();
	private final BorderLayout bl_jPanelSaveCsv = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JPanel jPanelDecimalPlace = new JPanel();
	/**
	 * The five decimal-place buttons share one ButtonGroup. getDecimalPlace maps them to the
	 * numbers 3 to 7.
	 */
	private final JRadioButton jRadioButtonDecimalPlace03 = new JRadioButton("3");
	private final JRadioButton jRadioButtonDecimalPlace04 = new JRadioButton("4");
	private final JRadioButton jRadioButtonDecimalPlace05 = new JRadioButton("5");
	private final ButtonGroup buttonGroupDecimalPlace = new ButtonGroup();
	private final JRadioButton jRadioButtonDecimalPlace06 = new JRadioButton("6");
	private final JRadioButton jRadioButtonDecimalPlace07 = new JRadioButton("7");
	private final JPanel jPanelOption = new JPanel();
	private final JCheckBox jCheckBoxDoubleQuotation = new JCheckBox("テキストのフィールドの文字列をダブルクォーテーション「\"」で囲んで出力する");

	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JLabel jLabelSpace0 = new JLabel("");
	private final JPanel jPanelCoordPoly = new JPanel();
	/**
	 * The four coordinate-output buttons are exclusive through buttonGroupCoordPoly and are
	 * exposed separately through the isCoordPoly* getters.
	 */
	private final JRadioButton jRadioButtonCoordPolyNot = new JRadioButton("なし");
	private final JRadioButton jRadioButtonCoordPolyFirstOnly = new JRadioButton("始点のみ");
	private final JRadioButton jRadioButtonCoordPolyFirstSecond = new JRadioButton("始点と次点");
	private final JRadioButton jRadioButtonCoordPolyFirstLast = new JRadioButton("始点と終点");
	private final ButtonGroup buttonGroupCoordPoly = new ButtonGroup();

	SHPShpToCsv0Dialog(String title, AppMediator appMediator) {
		setTitle(title);
		this.appMediator = appMediator;
		// A failure while building the layout is only printed. The constructor still goes on to
		// load settings, so the dialog may appear partly built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after jbInit so that every component exists. The defaults chosen there ("始点と次点" and
		// 3 decimal places) are what is shown before any stored values are applied.
		updateIni(true, null);
	}

	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});
		// Together with setModal(true), setVisible on this dialog blocks the caller until
		// processOk or processCancel disposes it.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setModal(true);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jButtonSelectOpenShp.setText("選択...");
		jButtonSelectOpenShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(false, jTextFieldOpenShp, 0, appMediator.getLandFrame());
			}
		});
		// Six rows, filled in the order the panels are added below: input folder, a blank spacer
		// label, coordinate output, decimal places, options, output folder. Adding a panel means
		// raising this row count.
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelOpenShp.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "シェープファイル入力フォルダ", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOpenShp.setLayout(borderLayout2);
		jTextFieldOpenShp.setHorizontalAlignment(JTextField.LEFT);
		jPanelOpenShp.add(jTextFieldOpenShp, BorderLayout.CENTER);
		jPanelOpenShp.add(jButtonSelectOpenShp, BorderLayout.EAST);
		jPanelCenter.add(jPanelOpenShp);
		jPanelCenter.add(jLabelSpace0);
		jPanelCoordPoly.setBorder(new TitledBorder(null,
				"ポリライン・ポリゴンの座標出力", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelCoordPoly);
		jPanelCoordPoly.setLayout(new GridLayout(0, 4, 0, 0));
		buttonGroupCoordPoly.add(jRadioButtonCoordPolyNot);
		jPanelCoordPoly.add(jRadioButtonCoordPolyNot);
		buttonGroupCoordPoly.add(jRadioButtonCoordPolyFirstOnly);
		jPanelCoordPoly.add(jRadioButtonCoordPolyFirstOnly);
		buttonGroupCoordPoly.add(jRadioButtonCoordPolyFirstSecond);
		jRadioButtonCoordPolyFirstSecond.setSelected(true);
		jPanelCoordPoly.add(jRadioButtonCoordPolyFirstSecond);
		buttonGroupCoordPoly.add(jRadioButtonCoordPolyFirstLast);
		jPanelCoordPoly.add(jRadioButtonCoordPolyFirstLast);
		jPanelDecimalPlace.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "XY座標の小数点以下桁数", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelCenter.add(jPanelDecimalPlace);
		jPanelDecimalPlace.setLayout(new GridLayout(0, 5, 0, 0));
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace03);
		jRadioButtonDecimalPlace03.setSelected(true);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace03);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace04);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace04);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace05);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace05);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace06);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace06);
		buttonGroupDecimalPlace.add(jRadioButtonDecimalPlace07);
		jPanelDecimalPlace.add(jRadioButtonDecimalPlace07);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("SHPShpToCsv0Dialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter,  BorderLayout.CENTER);
		jButtonSelectSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsv, 0, appMediator
						.getLandFrame());
			}
		});
		jPanelOption.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "オプション",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
						0)));
		jPanelCenter.add(jPanelOption);
		jPanelOption.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelOption.add(jCheckBoxDoubleQuotation);
		jButtonSelectSaveCsv.setText("選択...");
		jTextFieldSaveCsv.setHorizontalAlignment(JTextField.LEFT);
		jPanelSaveCsv.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "CSVファイル出力フォルダ",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0,
						0)));
		jPanelSaveCsv.setLayout(bl_jPanelSaveCsv);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSelectSaveCsv, BorderLayout.EAST);
		jPanelCenter.add(jPanelSaveCsv);
	}

	/**
	 * 設定をiniファイルと更新する
	 */
	private void updateIni(boolean saveToCon, File initFile) {
		// 設定ファイルを読み込む
		DialogInit dialogInit = new DialogInit(getTitle());
		// When loading, the file must be read before the per-component calls below so that they
		// have values to apply.
		if (saveToCon == true) {
			if (initFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(initFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each string key is the name a component's value is stored under. Reading and writing
		// share this one list, so a key changed here changes both directions together.
		dialogInit.updateIni(jTextFieldOpenShp, "jTextFieldOpenShp", saveToCon);
		dialogInit.updateIni(jRadioButtonCoordPolyNot, "jRadioButtonCoordPolyNot", saveToCon);
		dialogInit.updateIni(jRadioButtonCoordPolyFirstOnly, "jRadioButtonCoordPolyFirstOnly", saveToCon);
		dialogInit.updateIni(jRadioButtonCoordPolyFirstSecond, "jRadioButtonCoordPolyFirstSecond", saveToCon);
		dialogInit.updateIni(jRadioButtonCoordPolyFirstLast, "jRadioButtonCoordPolyFirstLast", saveToCon);

		dialogInit.updateIni(jRadioButtonDecimalPlace03, "jRadioButtonDecimalPlace03", saveToCon);
		dialogInit.updateIni(jRadioButtonDecimalPlace04, "jRadioButtonDecimalPlace04", saveToCon);
		dialogInit.updateIni(jRadioButtonDecimalPlace05, "jRadioButtonDecimalPlace05", saveToCon);
		dialogInit.updateIni(jRadioButtonDecimalPlace06, "jRadioButtonDecimalPlace06", saveToCon);
		dialogInit.updateIni(jRadioButtonDecimalPlace07, "jRadioButtonDecimalPlace07", saveToCon);

		dialogInit.updateIni(jCheckBoxDoubleQuotation, "jCheckBoxDoubleQuotation", saveToCon);
		
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", saveToCon);

		// Only after every component has been copied into dialogInit is it written out. On the
		// load path, the enabled state is refreshed instead.
		if (saveToCon == false) {
			if (initFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(initFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		else {
			updateEnabled();
		}
	}

	/**
	 * コンポーネントの状態を現在のモードに合わせて更新する
	 */
	private void updateEnabled() {
		// とくになし
	}

	/**
	 * ダイアログの初期化を行う
	 */
	void initialize() {
		// Resets the result before the dialog is shown again, so a stale true from an earlier OK
		// is not read back.
		isOK = false;
	}

	/**
	 * 入力が正しいかをチェックする
	 */
	private boolean checkValid() {
		// Checks run in order and stop at the first failure, so at most one message appears. The
		// input folder is checked before the output folder.
		if (SwingUtil.checkString(getTitle(), "シェープファイル入力フォルダ", jTextFieldOpenShp) == false) {
			return false;
		}
		if (SwingUtil.checkString(getTitle(), "CSVファイル出力フォルダ", jTextFieldSaveCsv) == false) {
			return false;
		}
		return true;
	}

	/**
	 * OK ボタンが押されたかどうかを返す
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * シェープファイルフォルダを返す
	 */
	String getOpenShp() {
		return jTextFieldOpenShp.getText();
	}

	/**
	 * ポリライン・ポリゴンの座標出力が「なし」が指定されているかを返す
	 */
	boolean isCoordPolyNot() {
		return jRadioButtonCoordPolyNot.isSelected();
	}

	/**
	 * ポリライン・ポリゴンの座標出力が「始点のみ」が指定されているかを返す
	 */
	boolean isCoordPolyFirstOnly() {
		return jRadioButtonCoordPolyFirstOnly.isSelected();
	}

	/**
	 * ポリライン・ポリゴンの座標出力が「始点と次点」が指定されているかを返す
	 */
	boolean isCoordPolyFirstSecond() {
		return jRadioButtonCoordPolyFirstSecond.isSelected();
	}

	/**
	 * ポリライン・ポリゴンの座標出力が「始点と終点」が指定されているかを返す
	 */
	boolean isCoordPolyFirstLast() {
		return jRadioButtonCoordPolyFirstLast.isSelected();
	}

	/**
	 * XY座標の小数点以下桁数を返す
	 */
	int getDecimalPlace() {
		// Checked from 3 upward; the first selected button decides the result.
		if (jRadioButtonDecimalPlace03.isSelected()) {
			return 3;
		}
		else if (jRadioButtonDecimalPlace04.isSelected()) {
			return 4;
		}
		else if (jRadioButtonDecimalPlace05.isSelected()) {
			return 5;
		}
		else if (jRadioButtonDecimalPlace06.isSelected()) {
			return 6;
		}
		else if (jRadioButtonDecimalPlace07.isSelected()) {
			return 7;
		}
		// Reached only if no button in the group is selected. It logs the condition and falls back
		// to 3, the same value as the default choice.
		ErrorLog.println("SHPShpToCsv0Dialog::getDecimalPlace unknown");
		return 3;
	}
	
	/**
	 * テキストのフィールドの文字列をダブルクォーテーション「"」で囲んで出力するを返す
	 */
	boolean isDoubleQuotation() {
		return jCheckBoxDoubleQuotation.isSelected();
	}
	
	/**
	 * CSVファイル出力フォルダを返す
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	void setLocationToCenter(JFrame frame) {
		// ダイアログを親の中央に表示させる
		Dimension dialogSize = getSize();
		Dimension frameSize = frame.getSize();
		Dimension scSize = getToolkit().getScreenSize();
		Point frameLocation = frame.getLocation();
		frameLocation.translate((frameSize.width - dialogSize.width) / 2,
				(frameSize.height - dialogSize.height) / 2);
		// Keeps x between 0 and screen width minus dialog width. For a 1920-wide screen, min(300,
		// 1520) = 300, so x stays 300. A frame hanging off the left edge gives a negative value,
		// which becomes 0.
		frameLocation.x = Math.max(0, Math.min(frameLocation.x, scSize.width
				- getSize().width));
		frameLocation.y = Math.max(0, Math.min(frameLocation.y, scSize.height
				- getSize().height));
		setLocation(frameLocation.x, frameLocation.y);
	}

	private void processOk() {
		// On invalid input, the dialog stays open and isOK keeps its previous value, so the user
		// can correct the fields.
		if (checkValid() == false) {
			return;
		}
		// Settings are persisted to the default file only on a confirmed OK. Cancel discards
		// changes made in this session.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	private void processCancel() {
		isOK = false;
		dispose();
	}

	private void processInitSave() {
		// A null result means no file was chosen, so nothing is written.
		File initFile = DialogInit.getFileSave(getTitle(), this);
		if (initFile != null) {
			updateIni(false, initFile);
		}
	}

	private void processInitOpen() {
		// Loading a named file overwrites the current component values. These become the defaults
		// only once OK saves them to the default file.
		File initFile = DialogInit.getFileOpen(getTitle(), this);
		if (initFile != null) {
			updateIni(true, initFile);
		}
	}
}
