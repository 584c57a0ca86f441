/*
 * Collects the settings for the DM line to LOD elevation-difference task: a DM input folder, an
 * LOD file, a positive sampling pitch and tolerance in metres, which of three elevations the DXF
 * points carry, and two optional output folders for shapefile and DXF. The constructor builds the
 * controls in jbInit, loads the stored settings and then packs the window. The dialog is modal, so
 * the caller shows it, checks isOK() once it closes and then reads the getters. OK validates the
 * inputs and conditions, stores the settings and sets the flag, while Cancel only closes. The save
 * and open buttons move the same settings to or from a file the user picks.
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
 * DMの線とLODの標高差 の ダイアログ
 */
class DMDiffPoly2LodDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Passed with menuName to every DialogInit that updateIni creates.
	 */
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Result read through isOK(). It is set true only in processButtonOk after validation and
	 * saving, and it is cleared by Cancel and by initialize.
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
	private final JTextField jTextFieldOpenDm = new JTextField();
	private final JButton jButtonOpenDm = new JButton("選択...");
	private final JPanel jPanelOpenDm = new JPanel();
	private final JLabel jLabelOpenDm = new JLabel("DM入力フォルダ ");
	private final JTextField jTextFieldOpenLod = new JTextField();
	private final JButton jButtonOpenLod = new JButton("選択...");
	private final JPanel jPanelOpenLod = new JPanel();
	/**
	 * This label text is repeated verbatim as the field name in checkValid's message for this
	 * field.
	 */
	private final JLabel jLabelOpenLod = new JLabel("LOD入力ファイル(.0000.lod) ");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "条件", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JLabel jLabelSamplingPitch = new JLabel("サンプリングピッチ ");
	private final JTextField jTextFieldElevDiff = new JTextField();
	private final JPanel jPanelElevDiff = new JPanel();
	private final JLabel jLabelElevDiff = new JLabel("標高差の許容値 ");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "DXFの点の標高", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Makes the three DXF point-elevation choices mutually exclusive. jbInit selects the Elem
	 * button first, so a fresh dialog starts with DM element elevation.
	 */
	private final ButtonGroup buttonGroupDxfPoint = new ButtonGroup();
	private final JPanel jPanelDxfPoint0 = new JPanel();
	private final JRadioButton jRadioButtonDxfPointElem = new JRadioButton("DMの要素の標高");
	private final JRadioButton jRadioButtonDxfPointLod = new JRadioButton("LODの標高");
	private final JRadioButton jRadioButtonDxfPointDiff = new JRadioButton("標高差");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	/**
	 * The blank-allowed note matches checkValid, which never tests either output field.
	 */
	private final JLabel jLabelSaveShp = new JLabel("シェープファイル出力フォルダ (空白可) ");
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JLabel jLabelSaveDxf = new JLabel("DXFファイル出力フォルダ (空白可) ");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DMDiffPoly2LodDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building is only printed, and construction goes on to load settings and
		// pack with whatever was built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Settings are loaded after the controls exist and before pack, so pack sizes the window
		// for the loaded texts, since a text field's preferred width follows its text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until a closing button calls dispose.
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
				DialogHelp.processHelp("DMDiffPoly2LodDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelOpenDm.setLayout(new BorderLayout(0, 0));
		jPanelOpenDm.add(jLabelOpenDm, BorderLayout.WEST);
		jPanelOpenDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jPanelOpenDm.add(jButtonOpenDm, BorderLayout.EAST);
		jButtonOpenDm.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The picker receives the text field itself, with the main frame from appMediator
				// as its parent.
				DialogOpen.selectOpenDm(false, jTextFieldOpenDm, appMediator.getLandFrame());
			}
		});
		jPanelOpenLod.setLayout(new BorderLayout(0, 0));
		jPanelOpenLod.add(jLabelOpenLod, BorderLayout.WEST);
		jPanelOpenLod.add(jTextFieldOpenLod, BorderLayout.CENTER);
		jPanelOpenLod.add(jButtonOpenLod, BorderLayout.EAST);
		jButtonOpenLod.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLod(true, 0, jTextFieldOpenLod, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDm);
		jPanelSection0.add(jPanelOpenLod);
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(jLabelSamplingPitch, BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jPanelSamplingPitch.add(new JLabel(" m"), BorderLayout.EAST);
		// Defaults of 5.0 m pitch and 1.0 m tolerance. Both are set before the settings read in
		// the constructor, so they stay unless that read replaces them.
		jTextFieldSamplingPitch.setText("5.0");
		jTextFieldSamplingPitch.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelElevDiff.setLayout(new BorderLayout(0, 0));
		jPanelElevDiff.add(jLabelElevDiff, BorderLayout.WEST);
		jPanelElevDiff.add(jTextFieldElevDiff, BorderLayout.CENTER);
		jPanelElevDiff.add(new JLabel(" m"), BorderLayout.EAST);
		jTextFieldElevDiff.setText("1.0");
		jTextFieldElevDiff.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelSamplingPitch);
		jPanelSection1.add(jPanelElevDiff);
		// One row with as many columns as there are components, so the three radio buttons sit
		// side by side at equal widths.
		jPanelDxfPoint0.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupDxfPoint.add(jRadioButtonDxfPointElem);
		jPanelDxfPoint0.add(jRadioButtonDxfPointElem);
		// Default choice, made before the settings read, which may replace it.
		jRadioButtonDxfPointElem.setSelected(true);
		buttonGroupDxfPoint.add(jRadioButtonDxfPointLod);
		jPanelDxfPoint0.add(jRadioButtonDxfPointLod);
		buttonGroupDxfPoint.add(jRadioButtonDxfPointDiff);
		jPanelDxfPoint0.add(jRadioButtonDxfPointDiff);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jPanelDxfPoint0);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(jLabelSaveShp, BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Like the DXF picker below, this receives the text field and uses the main frame
				// as parent.
				DialogSave.selectSaveShp(false, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(jLabelSaveDxf, BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(false, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jPanelSaveShp);
		jPanelSection3.add(jPanelSaveDxf);
		jPanelCenter.setLayout(new GridLayout(1, 1, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Each section's maximum height is pinned to its preferred height after its rows are
		// added, so the vertical BoxLayout does not stretch it and the glue absorbs extra height.
		// Pinning earlier would fix a smaller height.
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
		// A fresh DialogInit is made on every call. A null file means the default settings
		// storage; otherwise the file's absolute path is used, with the land report from
		// appMediator.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The file read happens before these calls and the save after them, so the controls see
		// freshly loaded values and a save writes what they have just supplied.
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", isRead);
		dialogInit.updateIni(jTextFieldOpenLod, "jTextFieldOpenLod", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldElevDiff, "jTextFieldElevDiff", isRead);
		// Each of the three radio buttons goes through updateIni under its own key, so the choice
		// is kept as three separate button states rather than as one value.
		dialogInit.updateIni(jRadioButtonDxfPointElem, "jRadioButtonDxfPointElem", isRead);
		dialogInit.updateIni(jRadioButtonDxfPointLod, "jRadioButtonDxfPointLod", isRead);
		dialogInit.updateIni(jRadioButtonDxfPointDiff, "jRadioButtonDxfPointDiff", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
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
		// Clears the result before the dialog is reused, so a second showing cannot report an
		// earlier OK.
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
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	/**
	 * LOD入力ファイル(.0000.lod)
	 * @return String
	 */
	String getOpenLod() {
		return jTextFieldOpenLod.getText();
	}

	/**
	 * サンプリングピッチ
	 * @return double
	 */
	double getSamplingPitch() {
		// Parsed on every call. Read it after isOK() is true, when checkValid has accepted the
		// text as a positive number.
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * 標高差の許容値
	 * @return double
	 */
	double getElevDiff() {
		// Parsed on every call, and accepted by checkValid as positive before OK can succeed.
		return StringUtil.parseDouble(jTextFieldElevDiff.getText());
	}

	/**
	 * DMの要素の標高 の場合true
	 * @return boolean
	 */
	boolean isDxfPointElem() {
		// These three predicates read the grouped radio buttons, so while the group holds a
		// selection exactly one of them returns true.
		return jRadioButtonDxfPointElem.isSelected();
	}

	/**
	 * LODの標高 の場合true
	 * @return boolean
	 */
	boolean isDxfPointLod() {
		return jRadioButtonDxfPointLod.isSelected();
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
	String getSaveShp() {
		// May be empty, because checkValid does not test it, so callers must handle a blank
		// folder.
		return jTextFieldSaveShp.getText();
	}

	/**
	 * DXFファイル出力フォルダ (空白可)
	 * @return String
	 */
	String getSaveDxf() {
		// May be empty, for the same reason as the shapefile folder.
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the two inputs and the two conditions are checked, top to bottom, and the first
		// failure returns at once, so only that field is reported. The output folders and the
		// radio choice are never checked.
		if (!SwingUtil.checkString(menuName, "DM入力フォルダ", jTextFieldOpenDm)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "LOD入力ファイル(.0000.lod)", jTextFieldOpenLod)) {
			return false;
		}
		// The pitch must be a positive number. This is checked before the tolerance, so a bad
		// pitch hides any tolerance error.
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリングピッチ", jTextFieldSamplingPitch)) {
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
		// Example: parent at (0, 0) sized 1000x700, dialog 600x400, screen 1280x720. Translating
		// by (200, 150) gives (200, 150), which needs no clamping.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// AWT's getLocation returns a new Point, so translating it leaves the parent where it is.
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen. For example, a parent at x = 1000 gives x = 1200, which is reduced
		// to 1280 - 600 = 680. A dialog larger than the screen ends at 0 on that axis.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and nothing is stored.
		if (!checkValid()) {
			return;
		}
		// Settings are stored only after validation and before dispose, so the next dialog
		// constructed loads them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// No settings are written on Cancel. Edits live only in this instance's fields.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file leaves everything unchanged.
		File file = DialogInit.getFileSave(menuName, this);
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
			// Loading refreshes the fields and enabled states but does not write the default
			// settings. Only OK does that.
			updateIni(true, file);
		}
	}
}
