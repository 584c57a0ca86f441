/*
 * Modal Swing form for computing volumes from TIN text files inside a range polygon. Inputs are
 * the polygon (DXF or KML, with the plane coordinate system used for KML), the folder of TIN .txt
 * files, and an elevation range from minimum to maximum with a step. Outputs are a required CSV
 * file and an optional shapefile. jbInit builds the widgets with defaults, the constructor then
 * loads saved settings through updateIni and packs. OK runs checkValid, which adds a cross-field
 * rule that the minimum elevation lies below the maximum, saves to the default settings file and
 * sets isOK for the caller to read after the modal dialog closes.
 */
package ixdefen.main.dxf;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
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
import ixdefen.util.StringUtil;

/**
 * TIN(.txt)から体積計算 の ダイアログ
 */
class DXFGetVolumeFromTinDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * True only after OK passed validation and saved the settings; Cancel and initialize clear it.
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
	private final JTextField jTextFieldOpenDxf = new JTextField();
	private final JButton jButtonOpenDxf = new JButton("選択...");
	private final JPanel jPanelOpenDxf = new JPanel();
	/**
	 * Coordinate system for a KML polygon; getCoordSystemNumber maps its index to a 1-based
	 * number.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JTextField jTextFieldOpenTin = new JTextField();
	private final JButton jButtonOpenTin = new JButton("選択...");
	private final JPanel jPanelOpenTin = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldElevationMax = new JTextField();
	private final JPanel jPanelElevationMax = new JPanel();
	private final JTextField jTextFieldElevationMin = new JTextField();
	private final JPanel jPanelElevationMin = new JPanel();
	private final JTextField jTextFieldElevationPitch = new JTextField();
	private final JPanel jPanelElevationPitch = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFGetVolumeFromTinDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		try {
			// If building the components throws, the trace is printed and construction continues
			// with a possibly partial form.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// After jbInit so saved values can replace the elevation defaults; pack then sizes the
		// window to the loaded text.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Modal, so showing the dialog blocks the caller until OK or Cancel disposes it.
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
				DialogHelp.processHelp("DXFGetVolumeFromTinDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenDxf.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxf.add(new JLabel("範囲のポリゴンのDXFあるいはKMLファイル "), BorderLayout.WEST);
		jPanelOpenDxf.add(jTextFieldOpenDxf, BorderLayout.CENTER);
		jPanelOpenDxf.add(jButtonOpenDxf, BorderLayout.EAST);
		jButtonOpenDxf.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// selectOpenAny lets the one field take either a DXF or a KML polygon file, as the
				// label says.
				DialogOpen.selectOpenAny(true, jTextFieldOpenDxf, appMediator.getLandFrame());
			}
		});
		// Items are added here, before the constructor's updateIni call restores a saved choice.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("KMLの平面直角座標系 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelOpenTin.setLayout(new BorderLayout(0, 0));
		jPanelOpenTin.add(new JLabel("TIN(.txt)ファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenTin.add(jTextFieldOpenTin, BorderLayout.CENTER);
		jPanelOpenTin.add(jButtonOpenTin, BorderLayout.EAST);
		jButtonOpenTin.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// false picks a folder, so getOpenTin returns a folder path rather than a single
				// TIN file.
				DialogOpen.selectOpenTxt(false, jTextFieldOpenTin, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDxf);
		jPanelSection0.add(jPanelCoordSystemNumber);
		jPanelSection0.add(jPanelOpenTin);
		jPanelCenter.add(jPanelSection0);
		jPanelElevationMax.setLayout(new BorderLayout(0, 0));
		jPanelElevationMax.add(new JLabel("最高標高(m) "), BorderLayout.WEST);
		jPanelElevationMax.add(jTextFieldElevationMax, BorderLayout.CENTER);
		// Defaults span 0 to 100 m in 1 m steps, which already satisfy checkValid's rule that the
		// minimum is below the maximum.
		jTextFieldElevationMax.setText("100.0");
		jPanelElevationMin.setLayout(new BorderLayout(0, 0));
		jPanelElevationMin.add(new JLabel("最低標高(m) "), BorderLayout.WEST);
		jPanelElevationMin.add(jTextFieldElevationMin, BorderLayout.CENTER);
		jTextFieldElevationMin.setText("0.0");
		jPanelElevationPitch.setLayout(new BorderLayout(0, 0));
		jPanelElevationPitch.add(new JLabel("標高別の計算ピッチ(m) "), BorderLayout.WEST);
		jPanelElevationPitch.add(jTextFieldElevationPitch, BorderLayout.CENTER);
		jTextFieldElevationPitch.setText("1.0");
		jPanelSection1.setBorder(new TitledBorder(null, "標高別の体積", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection1.add(jPanelElevationMax);
		jPanelSection1.add(jPanelElevationMin);
		jPanelSection1.add(jPanelElevationPitch);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("体積のCSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		// An empty shapefile path means no shapefile is written, so checkValid does not require
		// it.
		jPanelSaveShp.add(new JLabel("シェープファイル（空の場合は出力しない） "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection2.add(jPanelSaveCsv);
		jPanelSection2.add(jPanelSaveShp);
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
		// A fresh DialogInit per call; when reading, the file is loaded before the per-field calls
		// so they can copy stored values into the widgets.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key string is shared by read and write, so renaming one makes earlier saved values
		// unreachable, and a new field needs one line here.
		dialogInit.updateIni(jTextFieldOpenDxf, "jTextFieldOpenDxf", isRead);
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldOpenTin, "jTextFieldOpenTin", isRead);
		dialogInit.updateIni(jTextFieldElevationMax, "jTextFieldElevationMax", isRead);
		dialogInit.updateIni(jTextFieldElevationMin, "jTextFieldElevationMin", isRead);
		dialogInit.updateIni(jTextFieldElevationPitch, "jTextFieldElevationPitch", isRead);
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		// Saving waits until all field values have been handed over; a null file means the default
		// settings file used by OK.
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
	 * 範囲のポリゴンのDXFあるいはKMLファイル
	 * @return String
	 */
	String getOpenDxf() {
		return jTextFieldOpenDxf.getText();
	}

	/**
	 * KMLの平面直角座標系
	 * @return int
	 */
	int getCoordSystemNumber() {
		// Index 0 maps to 1; with no selection, getSelectedIndex returns -1 and this returns 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * TIN(.txt)ファイルのフォルダ
	 * @return String
	 */
	String getOpenTin() {
		return jTextFieldOpenTin.getText();
	}

	/**
	 * 最高標高(m)
	 * @return double
	 */
	double getElevationMax() {
		// Parsed on every call; only after a validated OK is it a number greater than the minimum.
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
		// Parsed on every call; checkValid requires it to be positive before OK succeeds.
		return StringUtil.parseDouble(jTextFieldElevationPitch.getText());
	}

	/**
	 * 体積のCSVファイル
	 * @return String
	 */
	String getSaveCsv() {
		return jTextFieldSaveCsv.getText();
	}

	/**
	 * シェープファイル（空の場合は出力しない）
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks stop at the first failure, so one warning is shown per OK press. The polygon file
		// and the TIN folder are required.
		if (!SwingUtil.checkString(menuName, "範囲のポリゴンのファイル(入力)", jTextFieldOpenDxf)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "TIN(.txt)ファイルのフォルダ(入力)", jTextFieldOpenTin)) {
			return false;
		}
		// Both elevations accept any parseable number, negatives included; only the step must be
		// positive.
		if (!SwingUtil.checkDouble(menuName, "最高標高(m)", jTextFieldElevationMax)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "最低標高(m)", jTextFieldElevationMin)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "標高別の計算ピッチ(m)", jTextFieldElevationPitch)) {
			return false;
		}
		// The CSV output is required, while the shapefile may stay empty.
		if (!SwingUtil.checkString(menuName, "体積のCSVファイル(出力)", jTextFieldSaveCsv)) {
			return false;
		}
		// Placed after both elevations passed checkDouble, so the getters parse valid numbers
		// here. Equal values are rejected too: min 50 and max 50 fails, while min 0 and max 100
		// passes.
		if (getElevationMin() >= getElevationMax()) {
			// Shows the warning through appMediator; returning false keeps the dialog open, as the
			// other checks do.
			appMediator.showWarningDialog(menuName, "最低標高は最高標高より小さくしてください");
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers on the parent, then clamps to the screen. Example: parent at (1500, 800) sized
		// 400x300, dialog 600x500, screen 1920x1080: the shift gives (1400, 700), and the clamps
		// give min(1400, 1320) = 1320 and min(700, 580) = 580.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		// getLocation returns a new Point, so translating it leaves the parent in place.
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
		// Invalid input keeps the dialog open without saving.
		if (!checkValid()) {
			return;
		}
		// The default settings file is written before the flag is set, so the next dialog built
		// starts from these values; Cancel skips this.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, but this instance keeps the edited text if shown again.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result does nothing; otherwise the current values, validated or not, go to the
		// chosen file.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values replace the fields unvalidated. The elevation rules are only enforced when
		// OK is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
