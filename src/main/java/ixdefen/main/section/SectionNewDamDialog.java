/*
 * A modal dialog that collects the settings for creating a dam shape. It asks which drawn line was
 * entered (the dam centre line or its downstream line), then the dam's number, name, description,
 * crest elevation, height, crest thickness, existing slope and cross width. The constructor builds
 * the widgets with their defaults and then loads the last saved values over them through
 * updateIni. The caller clears the result with initialize, positions and shows the dialog, and
 * after it closes reads isOK and then the getters. OK validates, stores the values as the default
 * settings and closes; the save and open buttons write or read a settings file the user picks.
 */
package ixdefen.main.section;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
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
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 堰堤シェープ作成 のダイアログ
 */
class SectionNewDamDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the name handed to DialogInit, as the label for the settings
	 * file choosers, and as the title of validation warnings, which ties all of them to one menu
	 * entry.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Result flag that the caller reads after the modal dialog closes. Only processButtonOk sets
	 * it to true, and only after checkValid has passed.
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
	 * Groups the two method radio buttons so that selecting one clears the other. Because the
	 * centre line starts selected, exactly one is always on, and isMethodCenter and isMethodFace
	 * always return opposite values.
	 */
	private final ButtonGroup buttonGroupMethod = new ButtonGroup();
	private final JPanel jPanelMethod = new JPanel();
	private final JRadioButton jRadioButtonMethodCenter = new JRadioButton("堰堤の中心線");
	private final JRadioButton jRadioButtonMethodFace = new JRadioButton("堰堤の下流側の線");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldDamNo = new JTextField();
	private final JPanel jPanelDamNo = new JPanel();
	private final JTextField jTextFieldDamName = new JTextField();
	private final JPanel jPanelDamName = new JPanel();
	private final JTextField jTextFieldDamEx = new JTextField();
	private final JPanel jPanelDamEx = new JPanel();
	private final JTextField jTextFieldDamEle = new JTextField();
	private final JPanel jPanelDamEle = new JPanel();
	private final JTextField jTextFieldDamHeight = new JTextField();
	private final JPanel jPanelDamHeight = new JPanel();
	private final JTextField jTextFieldDamThickness = new JTextField();
	private final JPanel jPanelDamThickness = new JPanel();
	private final JTextField jTextFieldDamSlope = new JTextField();
	private final JPanel jPanelDamSlope = new JPanel();
	private final JTextField jTextFieldDamCross = new JTextField();
	private final JPanel jPanelDamCross = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SectionNewDamDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// If building the widgets fails, the exception is only printed, and construction still
		// goes on to load the settings and pack the window.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit has set the field defaults, so any stored values replace them. pack
		// comes last so the window is sized for the loaded contents.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Because the dialog is modal, the caller's setVisible(true) blocks until a button
		// disposes the dialog, and only then can the result be read.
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
				DialogHelp.processHelp("SectionNewDamDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Stacks the two titled sections vertically, each at its own preferred height.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelMethod.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupMethod.add(jRadioButtonMethodCenter);
		jPanelMethod.add(jRadioButtonMethodCenter);
		// The centre line is the choice shown whenever no stored setting overrides it.
		jRadioButtonMethodCenter.setSelected(true);
		buttonGroupMethod.add(jRadioButtonMethodFace);
		jPanelMethod.add(jRadioButtonMethodFace);
		jPanelSection0.setBorder(new TitledBorder(null, "入力した線", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelMethod);
		jPanelCenter.add(jPanelSection0);
		jPanelDamNo.setLayout(new BorderLayout(0, 0));
		jPanelDamNo.add(new JLabel("番号(NO) "), BorderLayout.WEST);
		jPanelDamNo.add(jTextFieldDamNo, BorderLayout.CENTER);
		// Defaults shown until stored settings replace them; for example, height 10.00 m, crest
		// thickness 3.00 m and slope n = 20.000 of 1/n.
		jTextFieldDamNo.setText("1");
		jPanelDamName.setLayout(new BorderLayout(0, 0));
		jPanelDamName.add(new JLabel("名前(NAME) "), BorderLayout.WEST);
		jPanelDamName.add(jTextFieldDamName, BorderLayout.CENTER);
		jTextFieldDamName.setText("");
		jPanelDamEx.setLayout(new BorderLayout(0, 0));
		jPanelDamEx.add(new JLabel("説明(EX) "), BorderLayout.WEST);
		jPanelDamEx.add(jTextFieldDamEx, BorderLayout.CENTER);
		jTextFieldDamEx.setText("");
		jPanelDamEle.setLayout(new BorderLayout(0, 0));
		jPanelDamEle.add(new JLabel("天端の標高(ELE)(m) "), BorderLayout.WEST);
		jPanelDamEle.add(jTextFieldDamEle, BorderLayout.CENTER);
		jTextFieldDamEle.setText("100.00");
		jPanelDamHeight.setLayout(new BorderLayout(0, 0));
		jPanelDamHeight.add(new JLabel("堰堤高(HEIGHT)(m) "), BorderLayout.WEST);
		jPanelDamHeight.add(jTextFieldDamHeight, BorderLayout.CENTER);
		jTextFieldDamHeight.setText("10.00");
		jPanelDamThickness.setLayout(new BorderLayout(0, 0));
		jPanelDamThickness.add(new JLabel("天端の厚さ(THICKNESS)(m) "), BorderLayout.WEST);
		jPanelDamThickness.add(jTextFieldDamThickness, BorderLayout.CENTER);
		jTextFieldDamThickness.setText("3.00");
		jPanelDamSlope.setLayout(new BorderLayout(0, 0));
		jPanelDamSlope.add(new JLabel("現況勾配(SLOPE)(1/nのn) "), BorderLayout.WEST);
		jPanelDamSlope.add(jTextFieldDamSlope, BorderLayout.CENTER);
		jTextFieldDamSlope.setText("20.000");
		jPanelDamCross.setLayout(new BorderLayout(0, 0));
		jPanelDamCross.add(new JLabel("横断幅(CROSS)(m) "), BorderLayout.WEST);
		jPanelDamCross.add(jTextFieldDamCross, BorderLayout.CENTER);
		jTextFieldDamCross.setText("50.00");
		jPanelSection1.setBorder(new TitledBorder(null, "堰堤の属性", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows for the eight attribute panels. With a fixed row count, GridLayout adds a
		// column rather than a row when a ninth panel is added, so this count must grow with the
		// panel list.
		jPanelSection1.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection1.add(jPanelDamNo);
		jPanelSection1.add(jPanelDamName);
		jPanelSection1.add(jPanelDamEx);
		jPanelSection1.add(jPanelDamEle);
		jPanelSection1.add(jPanelDamHeight);
		jPanelSection1.add(jPanelDamThickness);
		jPanelSection1.add(jPanelDamSlope);
		jPanelSection1.add(jPanelDamCross);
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
		// Creates a fresh DialogInit on each call. When reading, the store is loaded before the
		// widget loop so that values can be copied into the widgets. When writing, the widgets are
		// copied into the store first and the store is saved afterwards. A null file means the
		// default settings; otherwise the chosen path is used together with the land report from
		// appMediator.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each widget is paired with a fixed key, and the same list serves both reading and
		// writing, so a value saved under a key comes back into the same widget. A new field is
		// remembered only if it gets an entry here.
		dialogInit.updateIni(jRadioButtonMethodCenter, "jRadioButtonMethodCenter", isRead);
		dialogInit.updateIni(jRadioButtonMethodFace, "jRadioButtonMethodFace", isRead);
		dialogInit.updateIni(jTextFieldDamNo, "jTextFieldDamNo", isRead);
		dialogInit.updateIni(jTextFieldDamName, "jTextFieldDamName", isRead);
		dialogInit.updateIni(jTextFieldDamEx, "jTextFieldDamEx", isRead);
		dialogInit.updateIni(jTextFieldDamEle, "jTextFieldDamEle", isRead);
		dialogInit.updateIni(jTextFieldDamHeight, "jTextFieldDamHeight", isRead);
		dialogInit.updateIni(jTextFieldDamThickness, "jTextFieldDamThickness", isRead);
		dialogInit.updateIni(jTextFieldDamSlope, "jTextFieldDamSlope", isRead);
		dialogInit.updateIni(jTextFieldDamCross, "jTextFieldDamCross", isRead);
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
		// Clears the result before the dialog is shown again. If the window is then closed from
		// its frame instead of a button, it does not report the previous OK.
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
	 * 堰堤の中心線 の場合true
	 * @return boolean
	 */
	boolean isMethodCenter() {
		// Reads the live selection, so it reflects the last click or the last settings loaded.
		return jRadioButtonMethodCenter.isSelected();
	}

	/**
	 * 堰堤の下流側の線 の場合true
	 * @return boolean
	 */
	boolean isMethodFace() {
		return jRadioButtonMethodFace.isSelected();
	}

	/**
	 * 番号(NO)
	 * @return String
	 */
	String getDamNo() {
		return jTextFieldDamNo.getText();
	}

	/**
	 * 名前(NAME)
	 * @return String
	 */
	String getDamName() {
		return jTextFieldDamName.getText();
	}

	/**
	 * 説明(EX)
	 * @return String
	 */
	String getDamEx() {
		return jTextFieldDamEx.getText();
	}

	/**
	 * 天端の標高(ELE)(m)
	 * @return double
	 */
	double getDamEle() {
		// Parsed from the text on every call by StringUtil.parseDouble. checkValid has accepted
		// this field whenever isOK is true, so the value is meant to be read after an OK.
		return StringUtil.parseDouble(jTextFieldDamEle.getText());
	}

	/**
	 * 堰堤高(HEIGHT)(m)
	 * @return double
	 */
	double getDamHeight() {
		return StringUtil.parseDouble(jTextFieldDamHeight.getText());
	}

	/**
	 * 天端の厚さ(THICKNESS)(m)
	 * @return double
	 */
	double getDamThickness() {
		return StringUtil.parseDouble(jTextFieldDamThickness.getText());
	}

	/**
	 * 現況勾配(SLOPE)(1/nのn)
	 * @return double
	 */
	double getDamSlope() {
		return StringUtil.parseDouble(jTextFieldDamSlope.getText());
	}

	/**
	 * 横断幅(CROSS)(m)
	 * @return double
	 */
	double getDamCross() {
		return StringUtil.parseDouble(jTextFieldDamCross.getText());
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The checks run in display order and stop at the first failure, each showing its own
		// warning titled with menuName, so the user sees one message per OK press. ELE only has to
		// pass checkDouble; height, thickness, slope and cross width must pass
		// checkPositiveDouble.
		if (!SwingUtil.checkString(menuName, "番号(NO)", jTextFieldDamNo)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "名前(NAME)", jTextFieldDamName)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "天端の標高(ELE)(m)", jTextFieldDamEle)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "堰堤高(HEIGHT)(m)", jTextFieldDamHeight)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "天端の厚さ(THICKNESS)(m)", jTextFieldDamThickness)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "現況勾配(SLOPE)(1/nのn)", jTextFieldDamSlope)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "横断幅(CROSS)(m)", jTextFieldDamCross)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Relies on the dialog already being packed, so that getSize returns its real size rather
		// than zero.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres on the parent, then clamps to the screen. Example: a parent at (100, 50) sized
		// 800×600 with a 400×300 dialog moves by (200, 150) to (300, 200), which a 1920×1080
		// screen leaves unchanged. A dialog wider than the screen gets a negative x from min, and
		// max pulls it back to 0 so the top-left corner stays visible.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation comes first, so invalid input is neither stored as the default settings nor
		// reported as OK.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		// Set before dispose, so the flag is already true when the caller's blocking setVisible
		// returns.
		isOK = true;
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
		// A null file from the chooser means nothing was picked, so nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file replaces the widget values in place, without closing the dialog or
		// changing isOK.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
