/*
 * Modal dialog that collects the options for several DM checks: point direction in projection
 * parts, sharply bent lines, height points near face or line elements, random points, building
 * elevation differences on a TIN, and output. The caller constructs it, calls initialize with
 * whether a TIN exists, shows it, then reads isOK and the getters. Settings are loaded from the
 * default settings file or a given ini file at construction and saved to the default file on OK.
 * They can also be saved to or opened from a chosen file.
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * その他のチェック の ダイアログ
 */
class DMMiscCheckDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the title, in validation warnings and as a DialogInit key.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Set only by initialize; while false, the building elevation check box is disabled and its
	 * threshold is not validated.
	 */
	private boolean isTin;

	/**
	 * Becomes true only after OK passes validation; initialize and Cancel clear it.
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
	 * Each section panel gets one of these titled borders, which groups its controls under a
	 * heading.
	 */
	private final TitledBorder titledBorder0 = new TitledBorder(null, "射影部", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxDirection = new JCheckBox("射影部の点列の方向をチェックする");
	private final JCheckBox jCheckBoxReverseDirection = new JCheckBox("逆向きの点列を反転する");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "角度", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxAngleHorizontal = new JCheckBox("水平方向に鋭角に折れている線");
	/**
	 * Holds the angle threshold as text; getAngleHorizontal parses it, and checkValid checks it
	 * only when its box is selected.
	 */
	private final JTextField jTextFieldAngleHorizontal = new JTextField();
	private final JPanel jPanelAngleHorizontal = new JPanel();
	private final JLabel jLabelAngleHorizontal = new JLabel("角度 ");
	private final JPanel jPanelAngleHorizontalValue = new JPanel();
	private final JCheckBox jCheckBoxAngleVertical = new JCheckBox("鉛直方向に鋭角に折れている線");
	private final JTextField jTextFieldAngleVertical = new JTextField();
	private final JPanel jPanelAngleVertical = new JPanel();
	private final JLabel jLabelAngleVertical = new JLabel("角度 ");
	private final JPanel jPanelAngleVerticalValue = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "点", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxHeightPoint = new JCheckBox("近傍に面・線要素がある標高点");
	private final JTextField jTextFieldHeightPoint = new JTextField();
	private final JPanel jPanelHeightPoint = new JPanel();
	private final JLabel jLabelHeightPoint = new JLabel("距離 ");
	private final JPanel jPanelHeightPointValue = new JPanel();
	private final JCheckBox jCheckBoxRandamPoint = new JCheckBox("面・線要素の点と一致しないランダムポイント");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "TIN", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxHouseElev = new JCheckBox("建物のTIN上での標高差");
	private final JTextField jTextFieldHouseElev = new JTextField();
	private final JPanel jPanelHouseElev = new JPanel();
	private final JLabel jLabelHouseElev = new JLabel("標高差 ");
	private final JPanel jPanelHouseElevValue = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	private final TitledBorder titledBorder4 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出力する");
	/**
	 * Path of an OK list CSV, kept as plain text; an empty field means none.
	 */
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param appMediator AppMediator
	 */
	DMMiscCheckDialog(String menuName, File file, AppMediator appMediator) {
		// menuName is stored before updateIni runs, because DialogInit is keyed by it.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// jbInit sets the defaults first, so the ini read that follows overrides them with saved
		// values; pack runs last so the size fits the loaded state.
		try {
			jbInit();
		}
		catch (Exception exc) {
			// A layout failure is only printed; the dialog is still created and the ini is still
			// read.
			exc.printStackTrace();
		}
		updateIni(true, file);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until OK or Cancel disposes the dialog, and
		// isOK is ready when it returns.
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
				// Help opens the topic named after this dialog class.
				DialogHelp.processHelp("DMMiscCheckDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One listener on every check box, so any toggle refreshes which fields are enabled.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jCheckBoxDirection.addActionListener(listenerEnabled);
		jCheckBoxReverseDirection.addActionListener(listenerEnabled);
		jCheckBoxAngleHorizontal.addActionListener(listenerEnabled);
		jCheckBoxAngleVertical.addActionListener(listenerEnabled);
		jCheckBoxHeightPoint.addActionListener(listenerEnabled);
		jCheckBoxRandamPoint.addActionListener(listenerEnabled);
		jCheckBoxHouseElev.addActionListener(listenerEnabled);
		jCheckBoxReport.addActionListener(listenerEnabled);
		// The direction check is on by default; a saved setting replaces this.
		jCheckBoxDirection.setSelected(true);
		jPanelSection0.setBorder(titledBorder0);
		// Two rows: direction check and reverse direction.
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jCheckBoxDirection);
		jPanelSection0.add(jCheckBoxReverseDirection);
		jPanelAngleHorizontal.setLayout(new BorderLayout(0, 0));
		jPanelAngleHorizontal.add(jCheckBoxAngleHorizontal, BorderLayout.WEST);
		jPanelAngleHorizontal.add(jLabelAngleHorizontal, BorderLayout.CENTER);
		jPanelAngleHorizontalValue.setLayout(new BorderLayout(0, 0));
		jPanelAngleHorizontalValue.add(jTextFieldAngleHorizontal, BorderLayout.CENTER);
		jPanelAngleHorizontalValue.add(new JLabel(" 度以下"), BorderLayout.EAST);
		jPanelAngleHorizontal.add(jPanelAngleHorizontalValue, BorderLayout.EAST);
		jTextFieldAngleHorizontal.setColumns(8);
		// Default thresholds are 10.0 degrees for both angle checks and 1.0 m for height points
		// and building elevation.
		jTextFieldAngleHorizontal.setText("10.0");
		jTextFieldAngleHorizontal.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelAngleVertical.setLayout(new BorderLayout(0, 0));
		jPanelAngleVertical.add(jCheckBoxAngleVertical, BorderLayout.WEST);
		jPanelAngleVertical.add(jLabelAngleVertical, BorderLayout.CENTER);
		jPanelAngleVerticalValue.setLayout(new BorderLayout(0, 0));
		jPanelAngleVerticalValue.add(jTextFieldAngleVertical, BorderLayout.CENTER);
		jPanelAngleVerticalValue.add(new JLabel(" 度以下"), BorderLayout.EAST);
		jPanelAngleVertical.add(jPanelAngleVerticalValue, BorderLayout.EAST);
		jTextFieldAngleVertical.setColumns(8);
		jTextFieldAngleVertical.setText("10.0");
		jTextFieldAngleVertical.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelAngleHorizontal);
		jPanelSection1.add(jPanelAngleVertical);
		jPanelHeightPoint.setLayout(new BorderLayout(0, 0));
		jPanelHeightPoint.add(jCheckBoxHeightPoint, BorderLayout.WEST);
		jPanelHeightPoint.add(jLabelHeightPoint, BorderLayout.CENTER);
		jPanelHeightPointValue.setLayout(new BorderLayout(0, 0));
		jPanelHeightPointValue.add(jTextFieldHeightPoint, BorderLayout.CENTER);
		jPanelHeightPointValue.add(new JLabel(" m以内"), BorderLayout.EAST);
		jPanelHeightPoint.add(jPanelHeightPointValue, BorderLayout.EAST);
		jTextFieldHeightPoint.setColumns(8);
		jTextFieldHeightPoint.setText("1.0");
		jTextFieldHeightPoint.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelHeightPoint);
		jPanelSection2.add(jCheckBoxRandamPoint);
		jPanelHouseElev.setLayout(new BorderLayout(0, 0));
		jPanelHouseElev.add(jCheckBoxHouseElev, BorderLayout.WEST);
		jPanelHouseElev.add(jLabelHouseElev, BorderLayout.CENTER);
		jPanelHouseElevValue.setLayout(new BorderLayout(0, 0));
		jPanelHouseElevValue.add(jTextFieldHouseElev, BorderLayout.CENTER);
		jPanelHouseElevValue.add(new JLabel(" m以上"), BorderLayout.EAST);
		jPanelHouseElev.add(jPanelHouseElevValue, BorderLayout.EAST);
		jTextFieldHouseElev.setColumns(8);
		jTextFieldHouseElev.setText("1.0");
		jTextFieldHouseElev.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection3.setBorder(titledBorder3);
		// A single row holding the building elevation control.
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jPanelHouseElev);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen file path is written into the text field.
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection4.setBorder(titledBorder4);
		jPanelSection4.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection4.add(jCheckBoxReport);
		jPanelSection4.add(jPanelOkListCsv);
		// One column that stacks the sections top to bottom.
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Width may stretch but height is capped at the preferred size, so BoxLayout keeps each
		// section compact instead of spreading them over extra space.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection3);
		jPanelSection4.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection4.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection4);
		// Glue takes the leftover height below the last section.
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made on each call, keyed by menuName and classNameAction.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			// A null file means the default settings file; otherwise the chosen ini file is used,
			// with messages going to the land report.
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The same key strings are used for reading and writing; renaming one means values saved
		// under the old key are no longer found for that control.
		dialogInit.updateIni(jCheckBoxDirection, "jCheckBoxDirection", isRead);
		dialogInit.updateIni(jCheckBoxReverseDirection, "jCheckBoxReverseDirection", isRead);
		dialogInit.updateIni(jCheckBoxAngleHorizontal, "jCheckBoxAngleHorizontal", isRead);
		dialogInit.updateIni(jTextFieldAngleHorizontal, "jTextFieldAngleHorizontal", isRead);
		dialogInit.updateIni(jCheckBoxAngleVertical, "jCheckBoxAngleVertical", isRead);
		dialogInit.updateIni(jTextFieldAngleVertical, "jTextFieldAngleVertical", isRead);
		dialogInit.updateIni(jCheckBoxHeightPoint, "jCheckBoxHeightPoint", isRead);
		dialogInit.updateIni(jTextFieldHeightPoint, "jTextFieldHeightPoint", isRead);
		dialogInit.updateIni(jCheckBoxRandamPoint, "jCheckBoxRandamPoint", isRead);
		dialogInit.updateIni(jCheckBoxHouseElev, "jCheckBoxHouseElev", isRead);
		dialogInit.updateIni(jTextFieldHouseElev, "jTextFieldHouseElev", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		// After a read, the enabled states must follow the loaded check boxes; after a write, the
		// values are stored to the file.
		if (isRead) {
			updateEnabled();
		} else {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
		// Each value field follows its check box; reverse direction stays enabled only while
		// direction checking is on.
		jCheckBoxReverseDirection.setEnabled(jCheckBoxDirection.isSelected());
		jTextFieldAngleHorizontal.setEnabled(jCheckBoxAngleHorizontal.isSelected());
		jLabelAngleHorizontal.setEnabled(jCheckBoxAngleHorizontal.isSelected());
		jTextFieldAngleVertical.setEnabled(jCheckBoxAngleVertical.isSelected());
		jLabelAngleVertical.setEnabled(jCheckBoxAngleVertical.isSelected());
		jTextFieldHeightPoint.setEnabled(jCheckBoxHeightPoint.isSelected());
		jLabelHeightPoint.setEnabled(jCheckBoxHeightPoint.isSelected());
		// The building elevation controls need both a TIN and a ticked box; without a TIN even the
		// box is disabled.
		jCheckBoxHouseElev.setEnabled(isTin);
		jTextFieldHouseElev.setEnabled(isTin && jCheckBoxHouseElev.isSelected());
		jLabelHouseElev.setEnabled(isTin && jCheckBoxHouseElev.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param isTin TINがある場合true (TINを使うチェックが選べる)
	 */
	void initialize(boolean isTin) {
		// Call before each display: it clears a previous OK and sets the TIN state that the
		// enabled states depend on.
		isOK = false;
		this.isTin = isTin;
		updateEnabled();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 射影部の点列の方向をチェックする の場合true
	 * @return boolean
	 */
	boolean isDirection() {
		return jCheckBoxDirection.isSelected();
	}

	/**
	 * 逆向きの点列を反転する の場合true
	 * @return boolean
	 */
	boolean isReverseDirection() {
		// Returns the tick even while the box is disabled because direction checking is off.
		return jCheckBoxReverseDirection.isSelected();
	}

	/**
	 * 水平方向に鋭角に折れている線 の場合true
	 * @return boolean
	 */
	boolean isAngleHorizontal() {
		return jCheckBoxAngleHorizontal.isSelected();
	}

	/**
	 * 水平方向に鋭角に折れている線 角度
	 * @return double
	 */
	double getAngleHorizontal() {
		// checkValid ensures this text is a positive number only when its box is selected.
		return StringUtil.parseDouble(jTextFieldAngleHorizontal.getText());
	}

	/**
	 * 鉛直方向に鋭角に折れている線 の場合true
	 * @return boolean
	 */
	boolean isAngleVertical() {
		return jCheckBoxAngleVertical.isSelected();
	}

	/**
	 * 鉛直方向に鋭角に折れている線 角度
	 * @return double
	 */
	double getAngleVertical() {
		return StringUtil.parseDouble(jTextFieldAngleVertical.getText());
	}

	/**
	 * 近傍に面・線要素がある標高点 の場合true
	 * @return boolean
	 */
	boolean isHeightPoint() {
		return jCheckBoxHeightPoint.isSelected();
	}

	/**
	 * 近傍に面・線要素がある標高点 距離
	 * @return double
	 */
	double getHeightPoint() {
		return StringUtil.parseDouble(jTextFieldHeightPoint.getText());
	}

	/**
	 * 面・線要素の点と一致しないランダムポイント の場合true
	 * @return boolean
	 */
	boolean isRandamPoint() {
		return jCheckBoxRandamPoint.isSelected();
	}

	/**
	 * 建物のTIN上での標高差 の場合true
	 * @return boolean
	 */
	boolean isHouseElev() {
		// Returns the tick even while the box is disabled for lack of a TIN.
		return jCheckBoxHouseElev.isSelected();
	}

	/**
	 * 建物のTIN上での標高差 標高差
	 * @return double
	 */
	double getHouseElev() {
		return StringUtil.parseDouble(jTextFieldHouseElev.getText());
	}

	/**
	 * 結果をレポートに出力する の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * OKリストCSV (チェック済みとする項目のCSVファイル、空の場合なし)
	 * @return String
	 */
	String getOkListCsv() {
		// Returned as typed, with no trimming and no check that the file exists.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only selected checks are validated, in screen order, and the first bad field ends the
		// check; the building threshold also needs a TIN.
		if (jCheckBoxAngleHorizontal.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "水平方向に鋭角に折れている線 角度", jTextFieldAngleHorizontal)) {
			return false;
		}
		if (jCheckBoxAngleVertical.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "鉛直方向に鋭角に折れている線 角度", jTextFieldAngleVertical)) {
			return false;
		}
		if (jCheckBoxHeightPoint.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "近傍に面・線要素がある標高点 距離", jTextFieldHeightPoint)) {
			return false;
		}
		if (isTin && jCheckBoxHouseElev.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "建物のTIN上での標高差 標高差", jTextFieldHouseElev)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Example: a parent at (100, 50) sized 800 x 600 and a dialog of 400 x 300 give (100 +
		// 200, 50 + 150) = (300, 200). Each coordinate is then clamped between 0 and screen size
		// minus dialog size; when the dialog is larger than the screen, max keeps it at 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open. Valid input is saved to the default settings, then
		// isOK is set before dispose, so the blocked setVisible call sees the result.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is written to the settings file; edits stay in the fields of this dialog object.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing is saved when no file is returned; saving neither closes the dialog nor changes
		// isOK.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the current values and refreshes the enabled states through updateIni.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
