/*
 * Modal Swing dialog that collects the inputs for producing inundation output from TIN text files:
 * a TIN folder, an optional range file, a plane rectangular coordinate system, an elevation range
 * with two pitches, and output paths for shapefile, DXF, KML, TIFF and CSV. The constructor builds
 * the components in jbInit, then applies stored settings through updateIni(true, null), then
 * packs. OK runs checkValid, writes the settings back to the default store, sets isOK and
 * disposes; Cancel clears isOK and disposes. The getters read the live component values, so they
 * reflect whatever was on screen when the dialog closed.
 */
package ixdefen.main.tin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import ixdefen.util.StringUtil;

/**
 * TIN(.txt)から浸水想定 のダイアログ
 */
class TINAnticipatedInundation0Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the window title, as the key handed to every DialogInit for stored settings and
	 * chooser dialogs, and as the title of validation warnings.
	 */
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Becomes true only after OK passes validation; Cancel and initialize set it false, and
	 * closing the window any other way leaves its previous value untouched.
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
	private final JTextField jTextFieldOpenTin = new JTextField();
	private final JButton jButtonOpenTin = new JButton("選択...");
	private final JPanel jPanelOpenTin = new JPanel();
	private final JTextField jTextFieldOpenFile = new JTextField();
	private final JButton jButtonOpenFile = new JButton("選択...");
	private final JPanel jPanelOpenFile = new JPanel();
	/**
	 * Filled by SwingUtil.initializeComboBoxCoordSystemNumber; getCoordSystemNumber maps the
	 * selected index to a one-based system number.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldElevationMax = new JTextField();
	private final JPanel jPanelElevationMax = new JPanel();
	private final JTextField jTextFieldElevationMin = new JTextField();
	private final JPanel jPanelElevationMin = new JPanel();
	private final JTextField jTextFieldElevationPitch = new JTextField();
	private final JPanel jPanelElevationPitch = new JPanel();
	private final JTextField jTextFieldSamplingPitch = new JTextField();
	private final JPanel jPanelSamplingPitch = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JCheckBox jCheckBoxShpPartMulti = new JCheckBox("標高ごとに1レコード(マルチパート)");
	private final JTextField jTextFieldSaveDxf = new JTextField();
	private final JButton jButtonSaveDxf = new JButton("選択...");
	private final JPanel jPanelSaveDxf = new JPanel();
	private final JTextField jTextFieldSaveKml = new JTextField();
	private final JButton jButtonSaveKml = new JButton("選択...");
	private final JPanel jPanelSaveKml = new JPanel();
	private final JTextField jTextFieldSaveTif = new JTextField();
	private final JButton jButtonSaveTif = new JButton("選択...");
	private final JPanel jPanelSaveTif = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	TINAnticipatedInundation0Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure while building components is only printed, so construction continues and the
		// dialog may show with an incomplete layout.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit so the default texts set there already exist before stored settings
		// are applied; pack comes last so the size fits the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until processButtonOk or
		// processButtonCancel calls dispose.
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
				// The help key is a fixed class-name string, not menuName, so help does not change
				// with the menu that opened the dialog.
				DialogHelp.processHelp("TINAnticipatedInundation0Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Three rows, one per titled section: input, elevation and output, added in that order
		// below.
		jPanelCenter.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelOpenTin.setLayout(new BorderLayout(0, 0));
		jPanelOpenTin.add(new JLabel("TIN(.txt)のフォルダ "), BorderLayout.WEST);
		jPanelOpenTin.add(jTextFieldOpenTin, BorderLayout.CENTER);
		jPanelOpenTin.add(jButtonOpenTin, BorderLayout.EAST);
		jButtonOpenTin.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTin, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenFile.setLayout(new BorderLayout(0, 0));
		jPanelOpenFile.add(new JLabel("範囲指定のファイル(省略可) "), BorderLayout.WEST);
		jPanelOpenFile.add(jTextFieldOpenFile, BorderLayout.CENTER);
		jPanelOpenFile.add(jButtonOpenFile, BorderLayout.EAST);
		jButtonOpenFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenAny(true, jTextFieldOpenFile, appMediator.getLandFrame());
			}
		});
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenTin);
		jPanelSection0.add(jPanelOpenFile);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jPanelSection0);
		jPanelElevationMax.setLayout(new BorderLayout(0, 0));
		jPanelElevationMax.add(new JLabel("最高標高(m) "), BorderLayout.WEST);
		jPanelElevationMax.add(jTextFieldElevationMax, BorderLayout.CENTER);
		// The defaults (max 100.0, min 0.0, both pitches 1.0) already satisfy every rule in
		// checkValid, so an untouched dialog can be accepted once a TIN folder is given.
		jTextFieldElevationMax.setText("100.0");
		jPanelElevationMin.setLayout(new BorderLayout(0, 0));
		jPanelElevationMin.add(new JLabel("最低標高(m) "), BorderLayout.WEST);
		jPanelElevationMin.add(jTextFieldElevationMin, BorderLayout.CENTER);
		jTextFieldElevationMin.setText("0.0");
		jPanelElevationPitch.setLayout(new BorderLayout(0, 0));
		jPanelElevationPitch.add(new JLabel("標高別の計算ピッチ(m) "), BorderLayout.WEST);
		jPanelElevationPitch.add(jTextFieldElevationPitch, BorderLayout.CENTER);
		jTextFieldElevationPitch.setText("1.0");
		jPanelSamplingPitch.setLayout(new BorderLayout(0, 0));
		jPanelSamplingPitch.add(new JLabel("サンプリングピッチ(m) "), BorderLayout.WEST);
		jPanelSamplingPitch.add(jTextFieldSamplingPitch, BorderLayout.CENTER);
		jTextFieldSamplingPitch.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "標高", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection1.add(jPanelElevationMax);
		jPanelSection1.add(jPanelElevationMin);
		jPanelSection1.add(jPanelElevationPitch);
		jPanelSection1.add(jPanelSamplingPitch);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("シェープ "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		// Multipart output is on by default; a stored value read in updateIni can override it.
		jCheckBoxShpPartMulti.setSelected(true);
		jPanelSaveDxf.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxf.add(new JLabel("DXF "), BorderLayout.WEST);
		jPanelSaveDxf.add(jTextFieldSaveDxf, BorderLayout.CENTER);
		jPanelSaveDxf.add(jButtonSaveDxf, BorderLayout.EAST);
		jButtonSaveDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxf, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveKml.setLayout(new BorderLayout(0, 0));
		jPanelSaveKml.add(new JLabel("KML "), BorderLayout.WEST);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		jPanelSaveKml.add(jButtonSaveKml, BorderLayout.EAST);
		jButtonSaveKml.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveKml(true, jTextFieldSaveKml, appMediator.getLandFrame());
			}
		});
		jPanelSaveTif.setLayout(new BorderLayout(0, 0));
		jPanelSaveTif.add(new JLabel("TIFF "), BorderLayout.WEST);
		jPanelSaveTif.add(jTextFieldSaveTif, BorderLayout.CENTER);
		jPanelSaveTif.add(jButtonSaveTif, BorderLayout.EAST);
		jButtonSaveTif.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveTif(true, jTextFieldSaveTif, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSV "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		// Nothing here requires any output path, so checkValid accepts a dialog whose output
		// fields are all blank.
		jPanelSection2.setBorder(new TitledBorder(null, "出力(空欄は出力しない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection2.add(jPanelSaveShp);
		jPanelSection2.add(jCheckBoxShpPartMulti);
		jPanelSection2.add(jPanelSaveDxf);
		jPanelSection2.add(jPanelSaveKml);
		jPanelSection2.add(jPanelSaveTif);
		jPanelSection2.add(jPanelSaveCsv);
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
		// A fresh DialogInit per call; reading happens before the field updates and saving after,
		// so one list of key and component pairs serves both directions.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key equals the field name; renaming a key means settings saved under the old key
		// are no longer matched.
		dialogInit.updateIni(jTextFieldOpenTin, "jTextFieldOpenTin", isRead);
		dialogInit.updateIni(jTextFieldOpenFile, "jTextFieldOpenFile", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldElevationMax, "jTextFieldElevationMax", isRead);
		dialogInit.updateIni(jTextFieldElevationMin, "jTextFieldElevationMin", isRead);
		dialogInit.updateIni(jTextFieldElevationPitch, "jTextFieldElevationPitch", isRead);
		dialogInit.updateIni(jTextFieldSamplingPitch, "jTextFieldSamplingPitch", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jCheckBoxShpPartMulti, "jCheckBoxShpPartMulti", isRead);
		dialogInit.updateIni(jTextFieldSaveDxf, "jTextFieldSaveDxf", isRead);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", isRead);
		dialogInit.updateIni(jTextFieldSaveTif, "jTextFieldSaveTif", isRead);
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
		// Clears only the OK flag; field contents are kept, so a reused dialog shows the last
		// entered values.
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
	 * TIN(.txt)のフォルダ
	 * @return String
	 */
	String getOpenTin() {
		return jTextFieldOpenTin.getText();
	}

	/**
	 * 範囲指定のファイル(省略可)
	 * @return String
	 */
	String getOpenFile() {
		return jTextFieldOpenFile.getText();
	}

	/**
	 * 平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Index 0 becomes system 1; for example the third entry (index 2) gives 3. With no
		// selection getSelectedIndex returns -1, which yields 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 最高標高(m)
	 * @return double
	 */
	double getElevationMax() {
		// Parses the text on every call rather than caching; checkValid verifies each numeric
		// field before OK is accepted, so after a successful OK these parse checked text.
		return StringUtil.parseDouble(jTextFieldElevationMax.getText());
	}

	/**
	 * 最低標高(m)
	 * @return double
	 */
	double getElevationMin() {
		return StringUtil.parseDouble(jTextFieldElevationMin.getText());
	}

	/**
	 * 標高別の計算ピッチ(m)
	 * @return double
	 */
	double getElevationPitch() {
		return StringUtil.parseDouble(jTextFieldElevationPitch.getText());
	}

	/**
	 * サンプリングピッチ(m)
	 * @return double
	 */
	double getSamplingPitch() {
		return StringUtil.parseDouble(jTextFieldSamplingPitch.getText());
	}

	/**
	 * シェープ
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 標高ごとに1レコード(マルチパート) の場合true
	 * @return boolean
	 */
	boolean isShpPartMulti() {
		return jCheckBoxShpPartMulti.isSelected();
	}

	/**
	 * DXF
	 * @return String
	 */
	String getSaveDxf() {
		return jTextFieldSaveDxf.getText();
	}

	/**
	 * KML
	 * @return String
	 */
	String getSaveKml() {
		return jTextFieldSaveKml.getText();
	}

	/**
	 * TIFF
	 * @return String
	 */
	String getSaveTif() {
		return jTextFieldSaveTif.getText();
	}

	/**
	 * CSV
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
		// Checks run in order and stop at the first failure; the SwingUtil checks show their own
		// warning. The range file and output paths are not checked here.
		if (!SwingUtil.checkString(menuName, "TIN(.txt)のフォルダ", jTextFieldOpenTin)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "最高標高(m)", jTextFieldElevationMax)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "最低標高(m)", jTextFieldElevationMin)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "標高別の計算ピッチ(m)", jTextFieldElevationPitch)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "サンプリングピッチ(m)", jTextFieldSamplingPitch)) {
			return false;
		}
		// Runs after both elevations passed checkDouble so the comparison uses parsed values;
		// equal values are allowed, e.g. min 5.0 and max 5.0 pass while min 6.0 and max 5.0 are
		// rejected.
		if (getElevationMin() > getElevationMax()) {
			appMediator.showWarningDialog(menuName, "最低標高が最高標高より大きいです");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Uses the current size, so it gives a meaningful result only after pack, which the
		// constructor already performs.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centres over the parent; for example a parent at (100, 50) sized 800x600 and a dialog
		// sized 400x300 gives (100 + 200, 50 + 150) = (300, 200).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps so the right edge stays on screen; the outer max is applied last, so when the
		// dialog is wider than the screen the left edge is pinned at 0 rather than going negative.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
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
		// Settings are written to the default store only after validation, so rejected values are
		// never saved there.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel writes no settings, so edits made during this session are not stored in the
		// default settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means no file was chosen, and nothing is written.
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
			// Loading only replaces the field values from the chosen file; it neither validates
			// them nor changes isOK, so OK must still be pressed to accept them.
			updateIni(true, file);
		}
	}
}
