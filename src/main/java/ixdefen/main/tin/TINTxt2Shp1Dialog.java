/*
 * Collects the options for extracting steep-slope meshes from TIN text files: an input folder, a
 * map information level, an update date, and up to six shapefile outputs split between 5 m and 10
 * m meshes. jbInit builds the layout and sets the defaults (split 2500 level, today's date), and
 * the constructor then reads the default settings file over them. OK checks the folder and date,
 * writes the fields back to the default settings, sets isOK and disposes; Cancel only clears isOK,
 * and initialize resets it for a reused instance. The map level combo has one more entry than
 * there are distinct levels, so callers read it through two getters, getMapLevel for the numeric
 * level and isPart4For2500 for the split variant.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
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

/**
 * TINから急傾斜メッシュを抽出 のダイアログ
 */
class TINTxt2Shp1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Window title and the DialogInit section name, so it selects which stored settings this
	 * dialog uses.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * True only after OK passed checkValid; Cancel and initialize clear it.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/** 地図情報レベル (コンボボックスの順) */
	private static final int[] MAP_LEVEL = {500, 1000, 2500, 2500, 5000, 10000};
	/**
	 * The six labels line up with the six MAP_LEVEL entries by index; indexes 2 and 3 both map to
	 * 2500 because the fourth label is the split variant, so any change to these labels needs the
	 * matching change in MAP_LEVEL and in isPart4For2500, which tests index 3.
	 */
	private final JComboBox<String> jComboBoxMapLevel = new JComboBox<String>(new String[] {"500", "1000", "2500", "2500を4分割", "5000", "10000"});
	private final JPanel jPanelMapLevel = new JPanel();
	private final JPanel jPanelSection0 = new JPanel();
	private final JTextField jTextFieldOpenTxt = new JTextField();
	private final JButton jButtonOpenTxt = new JButton("選択...");
	private final JPanel jPanelOpenTxt = new JPanel();
	/**
	 * The update date is kept as plain text and returned by getYyyyMmDd without being parsed here.
	 */
	private final JTextField jTextFieldYyyyMmDd = new JTextField();
	private final JPanel jPanelYyyyMmDd = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon0 = new JTextField();
	private final JButton jButtonSaveShpPolygon0 = new JButton("選択...");
	private final JPanel jPanelSaveShpPolygon0 = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon1 = new JTextField();
	private final JButton jButtonSaveShpPolygon1 = new JButton("選択...");
	private final JPanel jPanelSaveShpPolygon1 = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon2 = new JTextField();
	private final JButton jButtonSaveShpPolygon2 = new JButton("選択...");
	private final JPanel jPanelSaveShpPolygon2 = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon3 = new JTextField();
	private final JButton jButtonSaveShpPolygon3 = new JButton("選択...");
	private final JPanel jPanelSaveShpPolygon3 = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon4 = new JTextField();
	private final JButton jButtonSaveShpPolygon4 = new JButton("選択...");
	private final JPanel jPanelSaveShpPolygon4 = new JPanel();
	private final JTextField jTextFieldSaveShpPolygon5 = new JTextField();
	private final JButton jButtonSaveShpPolygon5 = new JButton("選択...");
	private final JPanel jPanelSaveShpPolygon5 = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINTxt2Shp1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Exceptions from jbInit are printed and construction continues with the settings read and
		// pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit has set the combo to index 3 and the date to today, so those defaults
		// are in place before the stored settings are applied; null selects the default settings
		// file.
		updateIni(true, null);
		// pack comes last so the size reflects any loaded text.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so a caller's setVisible(true) blocks until OK or Cancel disposes the dialog, and
		// isOK and the getters are read afterwards.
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
				DialogHelp.processHelp("TINTxt2Shp1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelMapLevel.setLayout(new BorderLayout(0, 0));
		jPanelMapLevel.add(new JLabel("地図情報レベル "), BorderLayout.WEST);
		jPanelMapLevel.add(jComboBoxMapLevel, BorderLayout.CENTER);
		// Index 3 is the split 2500 entry, so by default getMapLevel returns 2500 and
		// isPart4For2500 returns true.
		jComboBoxMapLevel.setSelectedIndex(3);
		// Defaults to the current local date as eight digits, year then month then day.
		jTextFieldYyyyMmDd.setText(new SimpleDateFormat("yyyyMMdd").format(new Date()));
		// Two rows: the input section and the output section.
		jPanelCenter.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelOpenTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTxt.add(new JLabel("TIN(.txt)のフォルダ(サブフォルダごと) "), BorderLayout.WEST);
		jPanelOpenTxt.add(jTextFieldOpenTxt, BorderLayout.CENTER);
		jPanelOpenTxt.add(jButtonOpenTxt, BorderLayout.EAST);
		jButtonOpenTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen folder is written straight into the text field that getOpenTxt reads.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelYyyyMmDd.setLayout(new BorderLayout(0, 0));
		jPanelYyyyMmDd.add(new JLabel("更新日(YYYYMMDD) "), BorderLayout.WEST);
		jPanelYyyyMmDd.add(jTextFieldYyyyMmDd, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three input rows in order: folder, map level, update date.
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTxt);
		jPanelSection0.add(jPanelMapLevel);
		jPanelSection0.add(jPanelYyyyMmDd);
		jPanelCenter.add(jPanelSection0);
		jPanelSaveShpPolygon0.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon0.add(new JLabel("5mメッシュ 全て "), BorderLayout.WEST);
		jPanelSaveShpPolygon0.add(jTextFieldSaveShpPolygon0, BorderLayout.CENTER);
		jPanelSaveShpPolygon0.add(jButtonSaveShpPolygon0, BorderLayout.EAST);
		jButtonSaveShpPolygon0.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygon0, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolygon1.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon1.add(new JLabel("10mメッシュ 全て "), BorderLayout.WEST);
		jPanelSaveShpPolygon1.add(jTextFieldSaveShpPolygon1, BorderLayout.CENTER);
		jPanelSaveShpPolygon1.add(jButtonSaveShpPolygon1, BorderLayout.EAST);
		jButtonSaveShpPolygon1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygon1, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolygon2.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon2.add(new JLabel("5mメッシュ 三角形の辺の傾斜 "), BorderLayout.WEST);
		jPanelSaveShpPolygon2.add(jTextFieldSaveShpPolygon2, BorderLayout.CENTER);
		jPanelSaveShpPolygon2.add(jButtonSaveShpPolygon2, BorderLayout.EAST);
		jButtonSaveShpPolygon2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygon2, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolygon3.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon3.add(new JLabel("10mメッシュ 三角形の辺の傾斜 "), BorderLayout.WEST);
		jPanelSaveShpPolygon3.add(jTextFieldSaveShpPolygon3, BorderLayout.CENTER);
		jPanelSaveShpPolygon3.add(jButtonSaveShpPolygon3, BorderLayout.EAST);
		jButtonSaveShpPolygon3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygon3, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolygon4.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon4.add(new JLabel("5mメッシュ 比高 "), BorderLayout.WEST);
		jPanelSaveShpPolygon4.add(jTextFieldSaveShpPolygon4, BorderLayout.CENTER);
		jPanelSaveShpPolygon4.add(jButtonSaveShpPolygon4, BorderLayout.EAST);
		jButtonSaveShpPolygon4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygon4, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPolygon5.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPolygon5.add(new JLabel("10mメッシュ 比高 "), BorderLayout.WEST);
		jPanelSaveShpPolygon5.add(jTextFieldSaveShpPolygon5, BorderLayout.CENTER);
		jPanelSaveShpPolygon5.add(jButtonSaveShpPolygon5, BorderLayout.EAST);
		jButtonSaveShpPolygon5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(false, jTextFieldSaveShpPolygon5, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection1.setBorder(new TitledBorder(null, "出力フォルダ(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six output rows, each pair giving 5 m then 10 m for all meshes, triangle-edge slope and
		// relative height; the numbering Polygon0 to Polygon5 follows this order, and each getter
		// returns the text of the field with the same number.
		jPanelSection1.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection1.add(jPanelSaveShpPolygon0);
		jPanelSection1.add(jPanelSaveShpPolygon1);
		jPanelSection1.add(jPanelSaveShpPolygon2);
		jPanelSection1.add(jPanelSaveShpPolygon3);
		jPanelSection1.add(jPanelSaveShpPolygon4);
		jPanelSection1.add(jPanelSaveShpPolygon5);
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
		// A new DialogInit per call, keyed by menuName; the read precedes the field updates so
		// they take values from the loaded file, and the save follows them so the file receives
		// the current values.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenTxt, "jTextFieldOpenTxt", isRead);
		// The date is stored with the other fields, so a value loaded from settings can replace
		// today's default.
		dialogInit.updateIni(jTextFieldYyyyMmDd, "jTextFieldYyyyMmDd", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon0, "jTextFieldSaveShpPolygon0", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon1, "jTextFieldSaveShpPolygon1", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon2, "jTextFieldSaveShpPolygon2", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon3, "jTextFieldSaveShpPolygon3", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon4, "jTextFieldSaveShpPolygon4", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPolygon5, "jTextFieldSaveShpPolygon5", isRead);
		// The combo box goes through a different updateIni overload with an extra null argument;
		// like the text-field keys, its key must stay unchanged for settings saved earlier to
		// load.
		dialogInit.updateIni(jComboBoxMapLevel, "jComboBoxMapLevel", null, isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				// A user-chosen file is passed by absolute path along with the land report from
				// appMediator.
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Resets only the OK flag; field contents are kept.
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
	 * TIN(.txt)のフォルダ(サブフォルダごと)
	 * @return String
	 */
	String getOpenTxt() {
		return jTextFieldOpenTxt.getText();
	}

	/**
	 * 更新日(YYYYMMDD)
	 * @return String
	 */
	String getYyyyMmDd() {
		return jTextFieldYyyyMmDd.getText();
	}

	/**
	 * 5mメッシュ 全て
	 * @return String
	 */
	String getSaveShpPolygon0() {
		return jTextFieldSaveShpPolygon0.getText();
	}

	/**
	 * 10mメッシュ 全て
	 * @return String
	 */
	String getSaveShpPolygon1() {
		return jTextFieldSaveShpPolygon1.getText();
	}

	/**
	 * 5mメッシュ 三角形の辺の傾斜
	 * @return String
	 */
	String getSaveShpPolygon2() {
		return jTextFieldSaveShpPolygon2.getText();
	}

	/**
	 * 10mメッシュ 三角形の辺の傾斜
	 * @return String
	 */
	String getSaveShpPolygon3() {
		return jTextFieldSaveShpPolygon3.getText();
	}

	/**
	 * 5mメッシュ 比高
	 * @return String
	 */
	String getSaveShpPolygon4() {
		return jTextFieldSaveShpPolygon4.getText();
	}

	/**
	 * 10mメッシュ 比高
	 * @return String
	 */
	String getSaveShpPolygon5() {
		return jTextFieldSaveShpPolygon5.getText();
	}

	/**
	 * 地図情報レベル (2500を4分割も2500)
	 * @return int
	 */
	int getMapLevel() {
		// Looks up MAP_LEVEL by the selected index, e.g. index 3 (the split 2500 entry) gives
		// 2500, the same as index 2, and index 5 gives 10000.
		return MAP_LEVEL[jComboBoxMapLevel.getSelectedIndex()];
	}

	/**
	 * 地図情報レベルが2500を4分割の場合true
	 * @return boolean
	 */
	boolean isPart4For2500() {
		// The only way to tell the split entry from the plain 2500 entry, since getMapLevel
		// returns 2500 for both.
		return jComboBoxMapLevel.getSelectedIndex() == 3;
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// The input folder and update date are the only required fields; checkString shows its own
		// warning under the menuName title when either fails, and the six outputs may stay empty.
		if (!SwingUtil.checkString(menuName, "入力フォルダ", jTextFieldOpenTxt)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "更新日(YYYYMMDD)", jTextFieldYyyyMmDd)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers the dialog on the parent and keeps it on screen: a 400x300 dialog over an
		// 800x600 parent at (100,50) lands at (300,200).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// getLocation returns a new Point, so translating it leaves the parent where it is.
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Math.max runs last, so a dialog larger than the screen is placed at 0 rather than at a
		// negative coordinate.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On invalid input the dialog stays open and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// The default settings file is updated only on a successful OK.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// No settings are written, so a new instance reads whatever was stored by the last OK.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// Nothing is written when getFileSave returns null.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading replaces the current fields and combo selection; nothing happens when
		// getFileOpen returns null.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
