/*
 * Collects, in a modal dialog, the two end points of a power line, catenary settings, two
 * clearance distances and four output paths, and hands them to a caller through package-private
 * getters. The constructor builds the layout in jbInit, loads stored settings over the built-in
 * defaults through updateIni, then packs. OK runs checkValid, writes the current fields to the
 * default settings, sets isOK and disposes, while Cancel only clears isOK. The getters parse the
 * text fields on every call, so a caller reads isOK after the modal dialog closes and only then
 * reads values that checkValid has already accepted.
 */
package ixdefen.main.las;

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

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 送電線からの離隔(カテナリー) の ダイアログ
 */
class LASIsolationFromPowerLine0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name given to DialogInit for settings, and as the heading
	 * passed to validation and settings-file choosers.
	 */
	private String menuName;
	/**
	 * Supplies the land frame that owns the path choosers and the land report target passed when
	 * settings come from an explicit file.
	 */
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this true; it keeps its last value across showings until
	 * initialize or Cancel sets it false.
	 */
	private boolean isOK;
	/**
	 * The center panel stacks the three titled sections vertically, and the south panel holds the
	 * five buttons in a row.
	 */
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	/**
	 * Each text field below sits in the JPanel declared right after it, with its label on the
	 * left, and the field's own name string is paired with it in updateIni.
	 */
	private final JTextField jTextFieldCoordInitX = new JTextField();
	private final JPanel jPanelCoordInitX = new JPanel();
	private final JTextField jTextFieldCoordInitY = new JTextField();
	private final JPanel jPanelCoordInitY = new JPanel();
	private final JTextField jTextFieldCoordInitZ = new JTextField();
	private final JPanel jPanelCoordInitZ = new JPanel();
	private final JTextField jTextFieldCoordTermX = new JTextField();
	private final JPanel jPanelCoordTermX = new JPanel();
	private final JTextField jTextFieldCoordTermY = new JTextField();
	private final JPanel jPanelCoordTermY = new JPanel();
	private final JTextField jTextFieldCoordTermZ = new JTextField();
	private final JPanel jPanelCoordTermZ = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldParameterA = new JTextField();
	private final JPanel jPanelParameterA = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JTextField jTextFieldMaxDegree = new JTextField();
	private final JPanel jPanelMaxDegree = new JPanel();
	private final JTextField jTextFieldSeparation0 = new JTextField();
	private final JPanel jPanelSeparation0 = new JPanel();
	private final JTextField jTextFieldSeparation1 = new JTextField();
	private final JPanel jPanelSeparation1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	/**
	 * getSaveTinTxt indexes the three TIN path fields 0, 1 and 2 in this declaration order.
	 */
	private final JTextField jTextFieldSaveTinTxt0 = new JTextField();
	private final JButton jButtonSaveTinTxt0 = new JButton("選択...");
	private final JPanel jPanelSaveTinTxt0 = new JPanel();
	private final JTextField jTextFieldSaveTinTxt1 = new JTextField();
	private final JButton jButtonSaveTinTxt1 = new JButton("選択...");
	private final JPanel jPanelSaveTinTxt1 = new JPanel();
	private final JTextField jTextFieldSaveTinTxt2 = new JTextField();
	private final JButton jButtonSaveTinTxt2 = new JButton("選択...");
	private final JPanel jPanelSaveTinTxt2 = new JPanel();
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	LASIsolationFromPowerLine0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is only printed, and construction goes on to load settings and
		// pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit because the components and their default text must exist before stored
		// values can be written into them.
		updateIni(true, null);
		// pack comes last so the size covers the loaded text; setLocationToCenter uses this packed
		// size.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so making the dialog visible blocks the caller until OK or Cancel calls dispose.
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
				DialogHelp.processHelp("LASIsolationFromPowerLine0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// A Y-axis BoxLayout stacks the sections in the order they are added: end points,
		// catenary, outputs.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelCoordInitX.setLayout(new BorderLayout(0, 0));
		jPanelCoordInitX.add(new JLabel("始点 X "), BorderLayout.WEST);
		jPanelCoordInitX.add(jTextFieldCoordInitX, BorderLayout.CENTER);
		jTextFieldCoordInitX.setText("0.0");
		jPanelCoordInitY.setLayout(new BorderLayout(0, 0));
		jPanelCoordInitY.add(new JLabel("始点 Y "), BorderLayout.WEST);
		jPanelCoordInitY.add(jTextFieldCoordInitY, BorderLayout.CENTER);
		jTextFieldCoordInitY.setText("0.0");
		jPanelCoordInitZ.setLayout(new BorderLayout(0, 0));
		jPanelCoordInitZ.add(new JLabel("始点 Z "), BorderLayout.WEST);
		jPanelCoordInitZ.add(jTextFieldCoordInitZ, BorderLayout.CENTER);
		jTextFieldCoordInitZ.setText("0.0");
		jPanelCoordTermX.setLayout(new BorderLayout(0, 0));
		jPanelCoordTermX.add(new JLabel("終点 X "), BorderLayout.WEST);
		jPanelCoordTermX.add(jTextFieldCoordTermX, BorderLayout.CENTER);
		// With these defaults the line runs from the origin to X = 100 at height 0, giving a
		// 100-unit span along X.
		jTextFieldCoordTermX.setText("100.0");
		jPanelCoordTermY.setLayout(new BorderLayout(0, 0));
		jPanelCoordTermY.add(new JLabel("終点 Y "), BorderLayout.WEST);
		jPanelCoordTermY.add(jTextFieldCoordTermY, BorderLayout.CENTER);
		jTextFieldCoordTermY.setText("0.0");
		jPanelCoordTermZ.setLayout(new BorderLayout(0, 0));
		jPanelCoordTermZ.add(new JLabel("終点 Z "), BorderLayout.WEST);
		jPanelCoordTermZ.add(jTextFieldCoordTermZ, BorderLayout.CENTER);
		jTextFieldCoordTermZ.setText("0.0");
		// Every row in the sections uses weightx 1.0 with HORIZONTAL fill, so each labelled field
		// stretches to the section width; gridy alone sets the row.
		jPanelSection0.setBorder(new TitledBorder(null, "送電線の両端(数学座標)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		jPanelSection0.add(jPanelCoordInitX, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelCoordInitY, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelCoordInitZ, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelCoordTermX, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelCoordTermY, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelCoordTermZ, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelParameterA.setLayout(new BorderLayout(0, 0));
		jPanelParameterA.add(new JLabel("カテナリー係数 "), BorderLayout.WEST);
		jPanelParameterA.add(jTextFieldParameterA, BorderLayout.CENTER);
		// Defaults are coefficient 1000, pitch 1 metre, maximum swing 45 degrees and both
		// clearances 1 metre.
		jTextFieldParameterA.setText("1000.0");
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリング点の間隔(メートル) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jTextFieldSamplingPitch.setText("1.0");
		jPanelMaxDegree.setLayout(new BorderLayout(0, 0));
		// The maximum swing angle is the third row here but the last field checked by checkValid.
		jPanelMaxDegree.add(new JLabel("電線最大横振れ角(度) "), BorderLayout.WEST);
		jPanelMaxDegree.add(jTextFieldMaxDegree, BorderLayout.CENTER);
		jTextFieldMaxDegree.setText("45.0");
		jPanelSeparation0.setLayout(new BorderLayout(0, 0));
		jPanelSeparation0.add(new JLabel("離隔1(メートル) "), BorderLayout.WEST);
		jPanelSeparation0.add(jTextFieldSeparation0, BorderLayout.CENTER);
		jTextFieldSeparation0.setText("1.0");
		jPanelSeparation1.setLayout(new BorderLayout(0, 0));
		jPanelSeparation1.add(new JLabel("離隔2(メートル) "), BorderLayout.WEST);
		jPanelSeparation1.add(jTextFieldSeparation1, BorderLayout.CENTER);
		jTextFieldSeparation1.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "カテナリー", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelParameterA, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelSamplingPitch, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelMaxDegree, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelSeparation0, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelSeparation1, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelSaveTinTxt0.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinTxt0.add(new JLabel("TIN(.txt) 離隔=0 "), BorderLayout.WEST);
		jPanelSaveTinTxt0.add(jTextFieldSaveTinTxt0, BorderLayout.CENTER);
		jPanelSaveTinTxt0.add(jButtonSaveTinTxt0, BorderLayout.EAST);
		jButtonSaveTinTxt0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each select button passes its own text field, so the chooser is tied to that
				// row; the three TIN rows pass identical other arguments and differ only in the
				// field.
				DialogSave.selectSaveTxt(true, jTextFieldSaveTinTxt0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinTxt1.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinTxt1.add(new JLabel("TIN(.txt) 離隔1 "), BorderLayout.WEST);
		jPanelSaveTinTxt1.add(jTextFieldSaveTinTxt1, BorderLayout.CENTER);
		jPanelSaveTinTxt1.add(jButtonSaveTinTxt1, BorderLayout.EAST);
		jButtonSaveTinTxt1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldSaveTinTxt1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveTinTxt2.setLayout(new BorderLayout(0, 0));
		jPanelSaveTinTxt2.add(new JLabel("TIN(.txt) 離隔1+離隔2 "), BorderLayout.WEST);
		jPanelSaveTinTxt2.add(jTextFieldSaveTinTxt2, BorderLayout.CENTER);
		jPanelSaveTinTxt2.add(jButtonSaveTinTxt2, BorderLayout.EAST);
		jButtonSaveTinTxt2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTxt(true, jTextFieldSaveTinTxt2, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXFファイル(.dxf) "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The DXF row uses selectSaveDxf instead of selectSaveTxt and otherwise matches
				// the TIN rows.
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (空欄の場合は保存しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelSaveTinTxt0, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveTinTxt1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveTinTxt2, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelSaveDxf, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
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
		// A fresh DialogInit named by menuName is made on every call, so this class keeps no
		// settings object between calls.
		DialogInit dialogInit = new DialogInit(menuName);
		// On read, the store is loaded before the per-field transfer so the fields receive loaded
		// values; on write, the fields are transferred first and the store is saved afterwards.
		if (isRead) {
			// A null file selects the default store, and a chosen file goes through the overload
			// that also receives the land report target.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Reading and writing use this one list of component-name pairs, so load and save stay
		// symmetric; a field left out here is neither restored nor saved.
		dialogInit.updateIni(jTextFieldCoordInitX, "jTextFieldCoordInitX", isRead);
		dialogInit.updateIni(jTextFieldCoordInitY, "jTextFieldCoordInitY", isRead);
		dialogInit.updateIni(jTextFieldCoordInitZ, "jTextFieldCoordInitZ", isRead);
		dialogInit.updateIni(jTextFieldCoordTermX, "jTextFieldCoordTermX", isRead);
		dialogInit.updateIni(jTextFieldCoordTermY, "jTextFieldCoordTermY", isRead);
		dialogInit.updateIni(jTextFieldCoordTermZ, "jTextFieldCoordTermZ", isRead);
		dialogInit.updateIni(jTextFieldParameterA, "jTextFieldParameterA", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldMaxDegree, "jTextFieldMaxDegree", isRead);
		dialogInit.updateIni(jTextFieldSeparation0, "jTextFieldSeparation0", isRead);
		dialogInit.updateIni(jTextFieldSeparation1, "jTextFieldSeparation1", isRead);
		dialogInit.updateIni(jTextFieldSaveTinTxt0, "jTextFieldSaveTinTxt0", isRead);
		dialogInit.updateIni(jTextFieldSaveTinTxt1, "jTextFieldSaveTinTxt1", isRead);
		dialogInit.updateIni(jTextFieldSaveTinTxt2, "jTextFieldSaveTinTxt2", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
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
		// Clears isOK before another showing; closing the window through its frame control changes
		// neither isOK nor the saved settings.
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
	 * 始点 X
	 * @return double
	 */
	double getCoordInitX() {
		// Each coordinate getter parses the field text at call time with StringUtil.parseDouble;
		// checkValid accepted that text only if it has not changed since OK.
		return StringUtil.parseDouble(jTextFieldCoordInitX.getText());
	}

	/**
	 * 始点 Y
	 * @return double
	 */
	double getCoordInitY() {
		return StringUtil.parseDouble(jTextFieldCoordInitY.getText());
	}

	/**
	 * 始点 Z
	 * @return double
	 */
	double getCoordInitZ() {
		return StringUtil.parseDouble(jTextFieldCoordInitZ.getText());
	}

	/**
	 * 終点 X
	 * @return double
	 */
	double getCoordTermX() {
		return StringUtil.parseDouble(jTextFieldCoordTermX.getText());
	}

	/**
	 * 終点 Y
	 * @return double
	 */
	double getCoordTermY() {
		return StringUtil.parseDouble(jTextFieldCoordTermY.getText());
	}

	/**
	 * 終点 Z
	 * @return double
	 */
	double getCoordTermZ() {
		return StringUtil.parseDouble(jTextFieldCoordTermZ.getText());
	}

	/**
	 * カテナリー係数
	 * @return double
	 */
	double getParameterA() {
		// checkValid requires this coefficient to pass checkPositiveDouble, like the sampling
		// pitch.
		return StringUtil.parseDouble(jTextFieldParameterA.getText());
	}

	/**
	 * サンプリング点の間隔(メートル)
	 * @return double
	 */
	double getSamplingPitch() {
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 離隔1(メートル)
	 * @return double
	 */
	double getSeparation0() {
		// Both clearances pass only checkDouble, unlike the coefficient and the pitch.
		return StringUtil.parseDouble(jTextFieldSeparation0.getText());
	}

	/**
	 * 離隔2(メートル)
	 * @return double
	 */
	double getSeparation1() {
		return StringUtil.parseDouble(jTextFieldSeparation1.getText());
	}

	/**
	 * DXFファイル(.dxf)
	 * @return String
	 */
	String getSaveDxf() {
		// Returns the text as typed, possibly empty; the output section title says an empty path
		// means no file is saved.
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in a fixed order and stop at the first failure, so one OK press shows at
		// most one warning and later fields go unchecked until that one passes.
		if (!SwingUtil.checkDouble(menuName, "始点 X", jTextFieldCoordInitX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "始点 Y", jTextFieldCoordInitY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "始点 Z", jTextFieldCoordInitZ)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "終点 X", jTextFieldCoordTermX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "終点 Y", jTextFieldCoordTermY)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "終点 Z", jTextFieldCoordTermZ)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "カテナリー係数", jTextFieldParameterA)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリング点の間隔(メートル)", jTextFieldSamplingPitch)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "離隔1(メートル)", jTextFieldSeparation0)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "離隔2(メートル)", jTextFieldSeparation1)) {
			return false;
		}
		// Here the angle only has to be a number; getMaxDegree later clamps it to 0 through 90
		// instead of rejecting it.
		if (!SwingUtil.checkDouble(menuName, "電線最大横振れ角(度)", jTextFieldMaxDegree)) {
			return false;
		}
		// Output paths are not checked, so each may be empty.
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// getSize returns the packed size, which the constructor has already set.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Example: a parent at (100,50) sized 800x600 and a dialog of 400x300 shift by
		// ((800-400)/2, (600-300)/2) = (200,150), giving (300,200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// The min keeps the right and bottom edges on screen, for example x at most 1520 on a
		// 1920-wide screen, and the max then keeps the corner at 0 or more; a dialog wider than
		// the screen makes the min negative and is pulled back to 0.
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
		// Only validated input reaches the default settings, which the next constructor reads
		// back.
		updateIni(false, null);
		// isOK is set before dispose so the caller, resumed when the modal dialog closes, sees
		// true.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// The default settings are not written, so edits made in this showing are not stored.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file changes nothing; a chosen file is written from the current fields without
		// running checkValid.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file replaces the field text at once, and the default store is written
		// only on a later OK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 電線最大横振れ角(度) 0から90の範囲外は範囲内にして報告します
	 * @param reportable 報告先
	 * @return double
	 */
	double getMaxDegree(Reportable reportable) {
		// Example: 120 becomes min(90,120) = 90 and then max(0,90) = 90, with a WARNING that names
		// 120.0 and 90.0; -5 becomes 0.0. Values already in 0 through 90 return unchanged with no
		// report.
		double degree = StringUtil.parseDouble(jTextFieldMaxDegree.getText());
		if (degree < 0.0 || degree > 90.0) {
			double degreeIn = Math.max(0.0, Math.min(90.0, degree));
			reportable.report(Reportable.WARNING, "電線最大横振れ角(度) " + degree + " は0から90の範囲外なので " + degreeIn + " にします");
			degree = degreeIn;
		}
		return degree;
	}

	/**
	 * TIN(.txt)の出力ファイル
	 * @param index 0:離隔=0 1:離隔1 2:離隔1+離隔2
	 * @return String
	 */
	String getSaveTinTxt(int index) {
		// Index 0 is clearance 0, 1 is clearance 1 and 2 is clearance 1 plus clearance 2, matching
		// the row labels; any other index throws ArrayIndexOutOfBoundsException. The text is
		// returned as typed and may be empty.
		JTextField[] jTextFields = {jTextFieldSaveTinTxt0, jTextFieldSaveTinTxt1, jTextFieldSaveTinTxt2};
		return jTextFields[index].getText();
	}
}
