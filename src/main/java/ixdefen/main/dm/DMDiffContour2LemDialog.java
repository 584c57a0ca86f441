/*
 * Shows a modal dialog that collects two input folders, three numeric limits, a choice of which
 * elevation goes on each DXF point, and two optional output folders, for comparing DM contours
 * against LEM elevations. The constructor builds the layout, loads the last saved values from the
 * default settings file and sizes the window to fit. OK checks the inputs, saves them as the new
 * defaults, sets isOK and closes the dialog; Cancel closes it without saving. Because the dialog
 * is modal, the caller regains control after dispose and should check isOK before reading the
 * getters, calling initialize first when the dialog is reused.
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DMの等高線とLEMの標高差 の ダイアログ
 */
class DMDiffContour2LemDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Set once in the constructor; it is the window title, the prefix of validation warnings and
	 * the identifier passed to DialogInit and the settings file choosers.
	 */
	private String menuName;
	private String classNameAction;
	/**
	 * Supplies the parent frame for the folder choosers and the report that receives messages when
	 * reading or writing a chosen settings file.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by processButtonOk after validation passes; Cancel and initialize reset it
	 * to false.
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
	private final TitledBorder titledBorder0 = new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldFolderDm = new JTextField();
	private final JButton jButtonFolderDm = new JButton("選択...");
	private final JPanel jPanelFolderDm = new JPanel();
	private final JLabel jLabelFolderDm = new JLabel("DM入力フォルダ ");
	private final JTextField jTextFieldFolderLem = new JTextField();
	private final JButton jButtonFolderLem = new JButton("選択...");
	private final JPanel jPanelFolderLem = new JPanel();
	private final JLabel jLabelFolderLem = new JLabel("LEM入力フォルダ ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldContourElev = new JTextField();
	private final JPanel jPanelContourElev = new JPanel();
	private final JLabel jLabelContourElev = new JLabel("調べる等高線の標高の上限 ");
	private final JTextField jTextFieldContourPitch = new JTextField();
	private final JPanel jPanelContourPitch = new JPanel();
	private final JLabel jLabelContourPitch = new JLabel("等高線を分割するピッチ ");
	private final JTextField jTextFieldElevDiff = new JTextField();
	private final JPanel jPanelElevDiff = new JPanel();
	private final JLabel jLabelElevDiff = new JLabel("標高差の許容値 ");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "DXFの点の標高", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final ButtonGroup buttonGroupDxfPoint = new ButtonGroup();
	private final JPanel jPanelDxfPoint0 = new JPanel();
	private final JRadioButton jRadioButtonDxfPointContour = new JRadioButton("等高線の標高");
	private final JRadioButton jRadioButtonDxfPointLem = new JRadioButton("LEMの標高");
	private final JRadioButton jRadioButtonDxfPointDiff = new JRadioButton("標高差");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldFolderSaveShp = new JTextField();
	private final JButton jButtonFolderSaveShp = new JButton("選択...");
	private final JPanel jPanelFolderSaveShp = new JPanel();
	private final JLabel jLabelFolderSaveShp = new JLabel("シェープファイル出力フォルダ (空白可) ");
	private final JTextField jTextFieldFolderSaveDxf = new JTextField();
	private final JButton jButtonFolderSaveDxf = new JButton("選択...");
	private final JPanel jPanelFolderSaveDxf = new JPanel();
	private final JLabel jLabelFolderSaveDxf = new JLabel("DXFファイル出力フォルダ (空白可) ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMDiffContour2LemDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// Components are created and wired before updateIni reads stored values into them; a
			// thrown exception is only printed, so the dialog may still appear partly built.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		// pack comes after the settings are loaded, so the window is sized to the preferred sizes
		// of the components with their restored contents.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks the caller until one of the buttons calls dispose.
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
				DialogHelp.processHelp("DMDiffContour2LemDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelFolderDm.setLayout(new BorderLayout(0, 0));
		jPanelFolderDm.add(jLabelFolderDm, BorderLayout.WEST);
		jPanelFolderDm.add(jTextFieldFolderDm, BorderLayout.CENTER);
		jPanelFolderDm.add(jButtonFolderDm, BorderLayout.EAST);
		jButtonFolderDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen DM folder is written straight into the text field, so the typed text
				// remains the only source that getFolderDm reads.
				DialogOpen.selectOpenDm(false, jTextFieldFolderDm, appMediator.getLandFrame());
			}
		});
		jPanelFolderLem.setLayout(new BorderLayout(0, 0));
		jPanelFolderLem.add(jLabelFolderLem, BorderLayout.WEST);
		jPanelFolderLem.add(jTextFieldFolderLem, BorderLayout.CENTER);
		jPanelFolderLem.add(jButtonFolderLem, BorderLayout.EAST);
		jButtonFolderLem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLem(false, jTextFieldFolderLem, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelFolderDm);
		jPanelSection0.add(jPanelFolderLem);
		jPanelContourElev.setLayout(new BorderLayout(0, 0));
		jPanelContourElev.add(jLabelContourElev, BorderLayout.WEST);
		jPanelContourElev.add(jTextFieldContourElev, BorderLayout.CENTER);
		jPanelContourElev.add(new JLabel(" m"), BorderLayout.EAST);
		// This and the next two defaults apply only when the settings file holds no stored value,
		// because updateIni runs later and overwrites them.
		jTextFieldContourElev.setText("9999.0");
		jTextFieldContourElev.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelContourPitch.setLayout(new BorderLayout(0, 0));
		jPanelContourPitch.add(jLabelContourPitch, BorderLayout.WEST);
		jPanelContourPitch.add(jTextFieldContourPitch, BorderLayout.CENTER);
		jPanelContourPitch.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldContourPitch.setText("5.0");
		jTextFieldContourPitch.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelElevDiff.setLayout(new BorderLayout(0, 0));
		jPanelElevDiff.add(jLabelElevDiff, BorderLayout.WEST);
		jPanelElevDiff.add(jTextFieldElevDiff, BorderLayout.CENTER);
		jPanelElevDiff.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldElevDiff.setText("1.0");
		jTextFieldElevDiff.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelContourElev);
		jPanelSection1.add(jPanelContourPitch);
		jPanelSection1.add(jPanelElevDiff);
		jPanelDxfPoint0.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupDxfPoint.add(jRadioButtonDxfPointContour);
		jPanelDxfPoint0.add(jRadioButtonDxfPointContour);
		// Contour elevation is the starting choice; buttonGroupDxfPoint keeps exactly one of the
		// three DXF point options selected.
		jRadioButtonDxfPointContour.setSelected(true);
		buttonGroupDxfPoint.add(jRadioButtonDxfPointLem);
		jPanelDxfPoint0.add(jRadioButtonDxfPointLem);
		buttonGroupDxfPoint.add(jRadioButtonDxfPointDiff);
		jPanelDxfPoint0.add(jRadioButtonDxfPointDiff);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelDxfPoint0);
		jPanelFolderSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelFolderSaveShp.add(jLabelFolderSaveShp, BorderLayout.WEST);
		jPanelFolderSaveShp.add(jTextFieldFolderSaveShp, BorderLayout.CENTER);
		jPanelFolderSaveShp.add(jButtonFolderSaveShp, BorderLayout.EAST);
		jButtonFolderSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both output choosers fill text fields that checkValid never checks, matching the
				// labels that allow them to be blank.
				DialogSave.selectSaveShp(false, jTextFieldFolderSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelFolderSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelFolderSaveDxf.add(jLabelFolderSaveDxf, BorderLayout.WEST);
		jPanelFolderSaveDxf.add(jTextFieldFolderSaveDxf, BorderLayout.CENTER);
		jPanelFolderSaveDxf.add(jButtonFolderSaveDxf, BorderLayout.EAST);
		jButtonFolderSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldFolderSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jPanelFolderSaveShp);
		jPanelSection3.add(jPanelFolderSaveDxf);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Each section's maximum height is set to its preferred height right after its contents
		// are added, so BoxLayout stacks the four sections at their natural heights and the
		// trailing glue takes the rest.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection3);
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
		// Reading loads the file before the updateIni calls copy values into the components;
		// writing copies component values in first and saves at the end, so moving the save above
		// them would store stale values.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// A chosen file reports through the application's land report, while a null file
				// uses the default settings file.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The key strings equal the field names, and previously saved files are keyed by them, so
		// a renamed key leaves that component at its default on the next load.
		dialogInit.updateIni(jTextFieldFolderDm, "jTextFieldFolderDm", isRead);
		dialogInit.updateIni(jTextFieldFolderLem, "jTextFieldFolderLem", isRead);
		dialogInit.updateIni(jTextFieldContourElev, "jTextFieldContourElev", isRead);
		dialogInit.updateIni(jTextFieldContourPitch, "jTextFieldContourPitch", isRead);
		dialogInit.updateIni(jTextFieldElevDiff, "jTextFieldElevDiff", isRead);
		dialogInit.updateIni(jRadioButtonDxfPointContour, "jRadioButtonDxfPointContour", isRead);
		dialogInit.updateIni(jRadioButtonDxfPointLem, "jRadioButtonDxfPointLem", isRead);
		dialogInit.updateIni(jRadioButtonDxfPointDiff, "jRadioButtonDxfPointDiff", isRead);
		dialogInit.updateIni(jTextFieldFolderSaveShp, "jTextFieldFolderSaveShp", isRead);
		dialogInit.updateIni(jTextFieldFolderSaveDxf, "jTextFieldFolderSaveDxf", isRead);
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
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 */
	void initialize() {
		// Clears the result of a previous run so a reused dialog does not report OK before the
		// user has pressed anything.
		isOK = false;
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
	 * DM入力フォルダ
	 * @return String
	 */
	String getFolderDm() {
		return jTextFieldFolderDm.getText();
	}

	/**
	 * LEM入力フォルダ
	 * @return String
	 */
	String getFolderLem() {
		return jTextFieldFolderLem.getText();
	}

	/**
	 * 調べる等高線の標高の上限
	 * @return double
	 */
	double getContourElev() {
		// Parses the field text as it stands; after OK has passed validation it holds a parseable
		// number, for example "9999.0" gives 9999.0.
		return StringUtil.parseDouble(jTextFieldContourElev.getText());
	}

	/**
	 * 等高線を分割するピッチ
	 * @return double
	 */
	double getContourPitch() {
		// Read after OK, this value has passed the positive-number check, so it is above zero.
		return StringUtil.parseDouble(jTextFieldContourPitch.getText());
	}

	/**
	 * 標高差の許容値
	 * @return double
	 */
	double getElevDiff() {
		return StringUtil.parseDouble(jTextFieldElevDiff.getText());
	}

	/**
	 * 等高線の標高 の場合true
	 * @return boolean
	 */
	boolean isDxfPointContour() {
		return jRadioButtonDxfPointContour.isSelected();
	}

	/**
	 * LEMの標高 の場合true
	 * @return boolean
	 */
	boolean isDxfPointLem() {
		return jRadioButtonDxfPointLem.isSelected();
	}

	/**
	 * 標高差 の場合true
	 * @return boolean
	 */
	boolean isDxfPointDiff() {
		return jRadioButtonDxfPointDiff.isSelected();
	}

	/**
	 * シェープファイル出力フォルダ (空白可)
	 * @return String
	 */
	String getFolderSaveShp() {
		return jTextFieldFolderSaveShp.getText();
	}

	/**
	 * DXFファイル出力フォルダ (空白可)
	 * @return String
	 */
	String getFolderSaveDxf() {
		return jTextFieldFolderSaveDxf.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run top to bottom and stop at the first failure, so only one warning appears per
		// press and it concerns the earliest bad field in the layout.
		if (!SwingUtil.checkString(menuName, "DM入力フォルダ", jTextFieldFolderDm)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LEM入力フォルダ", jTextFieldFolderLem)) {
			return false;
		}
		// The contour elevation limit goes through checkDouble, whereas the pitch and the
		// tolerance below must pass checkPositiveDouble.
		if (!SwingUtil.checkDouble(menuName, "調べる等高線の標高の上限", jTextFieldContourElev)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "等高線を分割するピッチ", jTextFieldContourPitch)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "標高差の許容値", jTextFieldElevDiff)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres the dialog on the parent and then clamps it to the screen. Example: parent at
		// (100, 50) sized 800×600, dialog 400×300, screen 1920×1080; the offset is (200, 150),
		// giving (300, 200), which is inside the screen and kept. With the parent at x = 1700, x
		// becomes 1900 and is clamped to 1920 − 400 = 1520.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Integer division truncates, and when the dialog is larger than the parent the offset is
		// negative, so the dialog starts above or left of the parent's corner.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// min is applied before max, so a dialog wider than the screen ends up at x = 0, keeping
		// its left edge visible rather than its right.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// If validation fails, a warning has already been shown and the dialog stays open with
		// isOK unchanged.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings file only after validation, so invalid input never becomes
		// the next run's defaults.
		updateIni(false, null);
		// isOK is set before dispose because dispose releases the modal caller, which reads isOK
		// straight away.
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes nothing, so the defaults stay as they were the last time the dialog was
		// loaded or accepted.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A cancelled chooser returns null and nothing is written; otherwise the current field
		// values go to the chosen file without validation.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Values from the chosen file replace the current field contents at once but are not saved
		// as defaults until OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
