/*
 * Gathers, in a modal Swing dialog, the inputs for building cross sections from a kilometer-post
 * CSV. These are up to three TIN text folders, each paired with a prefix used as a DXF layer name,
 * an optional LAS folder with a distance from the post line, the section offset and DXF scales,
 * and three output paths. Construction builds the widgets in jbInit and then restores the last
 * stored values through updateIni. OK validates with checkValid, stores the settings, sets the
 * flag and disposes, after which the caller reads isOK and the getters. Settings can also be
 * written to or read from a file the user picks.
 */
package ixdefen.main.csv;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * キロポストのCSVから断面 の ダイアログ
 */
class CSVKirometerPostToCrossSection0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the DialogInit settings name, and as the first argument of each
	 * validation check.
	 */
	private String menuName;
	/**
	 * Source of the parent frame for the choosers, of the report object for explicitly chosen
	 * settings files, and nothing else in this class.
	 */
	private AppMediator appMediator;

	/**
	 * Set to true only by a valid OK and set to false by Cancel or initialize. A close through the
	 * window frame leaves it unchanged.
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
	private final JTextField jTextFieldOpenCsv = new JTextField(30);
	private final JButton jButtonOpenCsv = new JButton("選択...");
	private final JPanel jPanelOpenCsv = new JPanel();
	/**
	 * The three folder and prefix pairs, numbered 0 to 2, keep the same positions in getOpenTinTxt
	 * and getPrefixTinTxt.
	 */
	private final JTextField jTextFieldOpenTinTxt0 = new JTextField(30);
	private final JButton jButtonOpenTinTxt0 = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt0 = new JPanel();
	private final JTextField jTextFieldPrefixTinTxt0 = new JTextField(10);
	private final JPanel jPanelPrefixTinTxt0 = new JPanel();
	private final JTextField jTextFieldOpenTinTxt1 = new JTextField(30);
	private final JButton jButtonOpenTinTxt1 = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt1 = new JPanel();
	private final JTextField jTextFieldPrefixTinTxt1 = new JTextField(10);
	private final JPanel jPanelPrefixTinTxt1 = new JPanel();
	private final JTextField jTextFieldOpenTinTxt2 = new JTextField(30);
	private final JButton jButtonOpenTinTxt2 = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt2 = new JPanel();
	private final JTextField jTextFieldPrefixTinTxt2 = new JTextField(10);
	private final JPanel jPanelPrefixTinTxt2 = new JPanel();
	/**
	 * May be left blank. checkValid never looks at it.
	 */
	private final JTextField jTextFieldOpenLas = new JTextField(30);
	private final JButton jButtonOpenLas = new JButton("選択...");
	private final JPanel jPanelOpenLas = new JPanel();
	/**
	 * Read by getDistanceFromSection. checkValid requires a positive value here whether or not an
	 * LAS folder is given.
	 */
	private final JTextField jTextFieldDistanceFromSection = new JTextField(10);
	private final JPanel jPanelDistanceFromSection = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSectionOffset = new JTextField(10);
	private final JPanel jPanelSectionOffset = new JPanel();
	private final JTextField jTextFieldSectionScaleX = new JTextField(10);
	private final JPanel jPanelSectionScaleX = new JPanel();
	private final JTextField jTextFieldSectionScaleY = new JTextField(10);
	private final JPanel jPanelSectionScaleY = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShpLeftRight = new JTextField(30);
	private final JButton jButtonSaveShpLeftRight = new JButton("選択...");
	private final JPanel jPanelSaveShpLeftRight = new JPanel();
	private final JTextField jTextFieldSaveDxfPlane = new JTextField(30);
	private final JButton jButtonSaveDxfPlane = new JButton("選択...");
	private final JPanel jPanelSaveDxfPlane = new JPanel();
	private final JTextField jTextFieldSaveDxfSection = new JTextField(30);
	private final JButton jButtonSaveDxfSection = new JButton("選択...");
	private final JPanel jPanelSaveDxfSection = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	CSVKirometerPostToCrossSection0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// An exception from jbInit is printed, and construction still goes on with whatever layout
		// was already built.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Placed after jbInit so stored values replace defaults such as TIN1 and 0.5. Swapping the
		// two calls would make the defaults win.
		updateIni(true, null);
		// setLocationToCenter uses getSize, so call it only after this pack.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so setVisible(true) blocks the caller until dispose is called by OK or Cancel.
		// The widgets keep their text after that.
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
				// The help key is a fixed string and does not change if the class is renamed.
				DialogHelp.processHelp("CSVKirometerPostToCrossSection0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenCsv.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsv.add(new JLabel("キロポストのCSV "), BorderLayout.WEST);
		jPanelOpenCsv.add(jTextFieldOpenCsv, BorderLayout.CENTER);
		jPanelOpenCsv.add(jButtonOpenCsv, BorderLayout.EAST);
		jButtonOpenCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenTinTxt0.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt0.add(new JLabel("TIN(.txt)のフォルダ1 "), BorderLayout.WEST);
		jPanelOpenTinTxt0.add(jTextFieldOpenTinTxt0, BorderLayout.CENTER);
		jPanelOpenTinTxt0.add(jButtonOpenTinTxt0, BorderLayout.EAST);
		jButtonOpenTinTxt0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt0, 0, appMediator.getLandFrame());
			}
		});
		jPanelPrefixTinTxt0.setLayout(new BorderLayout(0, 0));
		jPanelPrefixTinTxt0.add(new JLabel("フォルダ1のTINの接頭辞(DXFのレイヤ名) "), BorderLayout.WEST);
		jPanelPrefixTinTxt0.add(jTextFieldPrefixTinTxt0, BorderLayout.CENTER);
		// Distinct default prefixes TIN1 to TIN3 give each folder its own layer name. Stored
		// settings loaded afterwards may replace them.
		jTextFieldPrefixTinTxt0.setText("TIN1");
		jPanelOpenTinTxt1.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt1.add(new JLabel("TIN(.txt)のフォルダ2 "), BorderLayout.WEST);
		jPanelOpenTinTxt1.add(jTextFieldOpenTinTxt1, BorderLayout.CENTER);
		jPanelOpenTinTxt1.add(jButtonOpenTinTxt1, BorderLayout.EAST);
		jButtonOpenTinTxt1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt1, 0, appMediator.getLandFrame());
			}
		});
		jPanelPrefixTinTxt1.setLayout(new BorderLayout(0, 0));
		jPanelPrefixTinTxt1.add(new JLabel("フォルダ2のTINの接頭辞(DXFのレイヤ名) "), BorderLayout.WEST);
		jPanelPrefixTinTxt1.add(jTextFieldPrefixTinTxt1, BorderLayout.CENTER);
		jTextFieldPrefixTinTxt1.setText("TIN2");
		jPanelOpenTinTxt2.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt2.add(new JLabel("TIN(.txt)のフォルダ3 "), BorderLayout.WEST);
		jPanelOpenTinTxt2.add(jTextFieldOpenTinTxt2, BorderLayout.CENTER);
		jPanelOpenTinTxt2.add(jButtonOpenTinTxt2, BorderLayout.EAST);
		jButtonOpenTinTxt2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTinTxt2, 0, appMediator.getLandFrame());
			}
		});
		jPanelPrefixTinTxt2.setLayout(new BorderLayout(0, 0));
		jPanelPrefixTinTxt2.add(new JLabel("フォルダ3のTINの接頭辞(DXFのレイヤ名) "), BorderLayout.WEST);
		jPanelPrefixTinTxt2.add(jTextFieldPrefixTinTxt2, BorderLayout.CENTER);
		jTextFieldPrefixTinTxt2.setText("TIN3");
		jPanelOpenLas.setLayout(new BorderLayout(0, 0));
		jPanelOpenLas.add(new JLabel("LASのフォルダ (空欄の場合 使わない) "), BorderLayout.WEST);
		jPanelOpenLas.add(jTextFieldOpenLas, BorderLayout.CENTER);
		jPanelOpenLas.add(jButtonOpenLas, BorderLayout.EAST);
		jButtonOpenLas.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenLas(false, jTextFieldOpenLas, 0, appMediator.getLandFrame());
			}
		});
		jPanelDistanceFromSection.setLayout(new BorderLayout(0, 0));
		jPanelDistanceFromSection.add(new JLabel("キロポストを結ぶ線からの距離(メートル) (LASの点) "), BorderLayout.WEST);
		jPanelDistanceFromSection.add(jTextFieldDistanceFromSection, BorderLayout.CENTER);
		jTextFieldDistanceFromSection.setText("0.5");
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The nine rows match the nine inputs added below. A tenth component without a new count
		// makes GridLayout use two columns.
		jPanelSection0.setLayout(new GridLayout(9, 1, 0, 0));
		jPanelSection0.add(jPanelOpenCsv);
		jPanelSection0.add(jPanelOpenTinTxt0);
		jPanelSection0.add(jPanelPrefixTinTxt0);
		jPanelSection0.add(jPanelOpenTinTxt1);
		jPanelSection0.add(jPanelPrefixTinTxt1);
		jPanelSection0.add(jPanelOpenTinTxt2);
		jPanelSection0.add(jPanelPrefixTinTxt2);
		jPanelSection0.add(jPanelOpenLas);
		jPanelSection0.add(jPanelDistanceFromSection);
		jPanelCenter.add(jPanelSection0);
		jPanelSectionOffset.setLayout(new BorderLayout(0, 0));
		jPanelSectionOffset.add(new JLabel("断面のオフセット(メートル) "), BorderLayout.WEST);
		jPanelSectionOffset.add(jTextFieldSectionOffset, BorderLayout.CENTER);
		// The offset starts at 0.0, while both DXF scales start at 1.0.
		jTextFieldSectionOffset.setText("0.0");
		jPanelSectionScaleX.setLayout(new BorderLayout(0, 0));
		jPanelSectionScaleX.add(new JLabel("断面のDXFの横の倍率 "), BorderLayout.WEST);
		jPanelSectionScaleX.add(jTextFieldSectionScaleX, BorderLayout.CENTER);
		jTextFieldSectionScaleX.setText("1.0");
		jPanelSectionScaleY.setLayout(new BorderLayout(0, 0));
		jPanelSectionScaleY.add(new JLabel("断面のDXFの縦の倍率 "), BorderLayout.WEST);
		jPanelSectionScaleY.add(jTextFieldSectionScaleY, BorderLayout.CENTER);
		jTextFieldSectionScaleY.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "断面", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The three rows hold the offset and the two DXF scales.
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelSectionOffset);
		jPanelSection1.add(jPanelSectionScaleX);
		jPanelSection1.add(jPanelSectionScaleY);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShpLeftRight.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpLeftRight.add(new JLabel("断面の左右のシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpLeftRight.add(jTextFieldSaveShpLeftRight, BorderLayout.CENTER);
		jPanelSaveShpLeftRight.add(jButtonSaveShpLeftRight, BorderLayout.EAST);
		jButtonSaveShpLeftRight.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpLeftRight, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfPlane.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfPlane.add(new JLabel("平面のDXF "), BorderLayout.WEST);
		jPanelSaveDxfPlane.add(jTextFieldSaveDxfPlane, BorderLayout.CENTER);
		jPanelSaveDxfPlane.add(jButtonSaveDxfPlane, BorderLayout.EAST);
		jButtonSaveDxfPlane.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfPlane, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveDxfSection.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfSection.add(new JLabel("断面のDXF "), BorderLayout.WEST);
		jPanelSaveDxfSection.add(jTextFieldSaveDxfSection, BorderLayout.CENTER);
		jPanelSaveDxfSection.add(jButtonSaveDxfSection, BorderLayout.EAST);
		jButtonSaveDxfSection.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfSection, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力 (空欄の項目は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// The three rows hold the shapefile and the two DXF paths. The title says blank entries
		// produce no output.
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShpLeftRight);
		jPanelSection2.add(jPanelSaveDxfPlane);
		jPanelSection2.add(jPanelSaveDxfSection);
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
		// A new DialogInit is built on each call, so nothing carries over between reads and
		// writes.
		DialogInit dialogInit = new DialogInit(menuName);
		// On a read, the file is loaded before any widget is filled. A null file means the default
		// settings location.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key equals the field name. Renaming a key loses the value stored under the old one,
		// and any widget not listed here is neither restored nor saved.
		dialogInit.updateIni(jTextFieldOpenCsv, "jTextFieldOpenCsv", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt0, "jTextFieldOpenTinTxt0", isRead);
		dialogInit.updateIni(jTextFieldPrefixTinTxt0, "jTextFieldPrefixTinTxt0", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt1, "jTextFieldOpenTinTxt1", isRead);
		dialogInit.updateIni(jTextFieldPrefixTinTxt1, "jTextFieldPrefixTinTxt1", isRead);
		dialogInit.updateIni(jTextFieldOpenTinTxt2, "jTextFieldOpenTinTxt2", isRead);
		dialogInit.updateIni(jTextFieldPrefixTinTxt2, "jTextFieldPrefixTinTxt2", isRead);
		dialogInit.updateIni(jTextFieldOpenLas, "jTextFieldOpenLas", isRead);
		dialogInit.updateIni(jTextFieldDistanceFromSection, "jTextFieldDistanceFromSection", isRead);
		dialogInit.updateIni(jTextFieldSectionOffset, "jTextFieldSectionOffset", isRead);
		dialogInit.updateIni(jTextFieldSectionScaleX, "jTextFieldSectionScaleX", isRead);
		dialogInit.updateIni(jTextFieldSectionScaleY, "jTextFieldSectionScaleY", isRead);
		dialogInit.updateIni(jTextFieldSaveShpLeftRight, "jTextFieldSaveShpLeftRight", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfPlane, "jTextFieldSaveDxfPlane", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfSection, "jTextFieldSaveDxfSection", isRead);
		// On a write, saving happens only after all fifteen fields have been copied out.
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
		// Call this before showing the same instance again, so that a true from an earlier OK does
		// not survive a close through the window frame.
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
	 * キロポストのCSV
	 * @return String
	 */
	String getOpenCsv() {
		return jTextFieldOpenCsv.getText();
	}

	/**
	 * LASのフォルダ (空欄の場合 使わない)
	 * @return String
	 */
	String getOpenLas() {
		return jTextFieldOpenLas.getText();
	}

	/**
	 * キロポストを結ぶ線からの距離(メートル) (LASの点)
	 * @return double
	 */
	double getDistanceFromSection() {
		// Parsed on every call. After a valid OK this field has passed checkPositiveDouble, even
		// if the LAS folder is blank.
		return StringUtil.parseDouble(jTextFieldDistanceFromSection.getText());
	}

	/**
	 * 断面のオフセット(メートル)
	 * @return double
	 */
	double getSectionOffset() {
		// Checked only with checkDouble, unlike the two scales, which go through
		// checkPositiveDouble.
		return StringUtil.parseDouble(jTextFieldSectionOffset.getText());
	}

	/**
	 * 断面のDXFの横の倍率
	 * @return double
	 */
	double getSectionScaleX() {
		// After a valid OK this has passed checkPositiveDouble. The default is 1.0.
		return StringUtil.parseDouble(jTextFieldSectionScaleX.getText());
	}

	/**
	 * 断面のDXFの縦の倍率
	 * @return double
	 */
	double getSectionScaleY() {
		// The vertical scale is independent of the horizontal one, so 1.0 and 5.0 stretch heights
		// fivefold relative to widths.
		return StringUtil.parseDouble(jTextFieldSectionScaleY.getText());
	}

	/**
	 * 断面の左右のシェープファイル
	 * @return String
	 */
	String getSaveShpLeftRight() {
		return jTextFieldSaveShpLeftRight.getText();
	}

	/**
	 * 平面のDXF
	 * @return String
	 */
	String getSaveDxfPlane() {
		return jTextFieldSaveDxfPlane.getText();
	}

	/**
	 * 断面のDXF
	 * @return String
	 */
	String getSaveDxfSection() {
		return jTextFieldSaveDxfSection.getText();
	}

	/**
	 * TIN(.txt)のフォルダ
	 * @return String[]
	 */
	String[] getOpenTinTxt() {
		// Builds a new three-element array on each call, ordered folder 1 to 3. Entries can be
		// empty strings, because checkValid never examines these fields.
		return new String[] {jTextFieldOpenTinTxt0.getText(), jTextFieldOpenTinTxt1.getText(), jTextFieldOpenTinTxt2.getText()};
	}

	/**
	 * TINの接頭辞 (getOpenTinTxt()と同じ順)
	 * @return String[]
	 */
	String[] getPrefixTinTxt() {
		// Has the same length and order as getOpenTinTxt, so index i pairs folder i with its
		// prefix. With the defaults this is TIN1, TIN2, TIN3.
		return new String[] {jTextFieldPrefixTinTxt0.getText(), jTextFieldPrefixTinTxt1.getText(), jTextFieldPrefixTinTxt2.getText()};
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in screen order and stop at the first failure, so each OK press shows at most
		// one warning.
		if (!SwingUtil.checkString(menuName, "キロポストのCSV", jTextFieldOpenCsv)) {
			return false;
		}
		// Runs even when the LAS folder is blank, so this field must always pass.
		if (!SwingUtil.checkPositiveDouble(menuName, "キロポストを結ぶ線からの距離(メートル) (LASの点)", jTextFieldDistanceFromSection)) {
			return false;
		}
		// The offset goes through checkDouble rather than checkPositiveDouble.
		if (!SwingUtil.checkDouble(menuName, "断面のオフセット(メートル)", jTextFieldSectionOffset)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "断面のDXFの横の倍率", jTextFieldSectionScaleX)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "断面のDXFの縦の倍率", jTextFieldSectionScaleY)) {
			return false;
		}
		// The TIN folders, prefixes, LAS folder and output paths are not checked here. They reach
		// the caller as typed.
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
		// Shifts the parent's corner by half the size difference. A parent at (0, 0) sized
		// 1000x800 with a 500x400 dialog lands at (250, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps the position to the screen. If the dialog is wider than the screen, the upper
		// bound goes negative and Math.max pins x to 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		// Same clamp vertically: a 400-high dialog on a 1080 screen may start at y 680 at most.
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// Settings are stored only after validation passes, so a rejected OK leaves the stored
		// values unchanged.
		updateIni(false, null);
		isOK = true;
		// dispose releases the modal wait, and the caller then sees isOK as true.
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// The stored settings are not written here. A new instance starts from the values saved by
		// the last valid OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file leaves everything unchanged. Otherwise the widgets are saved to that file,
		// and the default location is left as it was.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the current widget values with those read from the chosen file.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
