/*
 * Runs a modal dialog that gathers the settings for building a grid of road roughness
 * coefficients: a TIN text file or a road polygon shapefile, an optional centre-line shapefile, a
 * latitude/longitude range, a plane-rectangular coordinate system number, cell spacing in seconds,
 * a road-share percentage and three output paths. Field values are loaded from and saved to
 * settings through DialogInit, keyed by the menu name. OK stores the current values as the
 * defaults and closes the dialog, but only after checkValid passes. isOK and the getters then
 * expose the result. The degree-based getters turn the typed text into a Rect2d and into cell
 * sizes in degrees.
 */
package ixdefen.main.shp;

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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 道路ポリゴンから粗度係数(BL)1 の ダイアログ
 */
class SHPRoughnessCoefficientBl1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * True only after processButtonOk has validated and saved; cancel and initialize reset it to
	 * false. If initialize is not called before the dialog is shown again, the previous result is
	 * kept.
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
	 * When this field is non-empty, checkValid accepts it in place of the polygon path. The dialog
	 * only requires that at least one of the two is filled in; any precedence between them is left
	 * to whoever reads the getters.
	 */
	private final JTextField jTextFieldOpenTinTxt = new JTextField();
	private final JButton jButtonOpenTinTxt = new JButton("選択...");
	private final JPanel jPanelOpenTinTxt = new JPanel();
	private final JTextField jTextFieldOpenShpPolygon = new JTextField();
	private final JButton jButtonOpenShpPolygon = new JButton("選択...");
	private final JPanel jPanelOpenShpPolygon = new JPanel();
	private final JTextField jTextFieldOpenShpPolyline = new JTextField();
	private final JButton jButtonOpenShpPolyline = new JButton("選択...");
	private final JPanel jPanelOpenShpPolyline = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldMinB = new JTextField();
	private final JPanel jPanelMinB = new JPanel();
	private final JTextField jTextFieldMinL = new JTextField();
	private final JPanel jPanelMinL = new JPanel();
	private final JTextField jTextFieldMaxB = new JTextField();
	private final JPanel jPanelMaxB = new JPanel();
	private final JTextField jTextFieldMaxL = new JTextField();
	private final JPanel jPanelMaxL = new JPanel();
	/**
	 * Selection index is zero-based; getCoordSystemNumber adds one to it.
	 */
	private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldTileSizeEWSecond = new JTextField();
	private final JPanel jPanelTileSizeEWSecond = new JPanel();
	private final JTextField jTextFieldTileSizeSNSecond = new JTextField();
	private final JPanel jPanelTileSizeSNSecond = new JPanel();
	private final JTextField jTextFieldJudgePercent = new JTextField();
	private final JPanel jPanelJudgePercent = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	private final JTextField jTextFieldSaveShp = new JTextField();
	private final JButton jButtonSaveShp = new JButton("選択...");
	private final JPanel jPanelSaveShp = new JPanel();
	private final JTextField jTextFieldSaveShpPoint = new JTextField();
	private final JButton jButtonSaveShpPoint = new JButton("選択...");
	private final JPanel jPanelSaveShpPoint = new JPanel();
	private final JTextField jTextFieldSaveCsv = new JTextField();
	private final JButton jButtonSaveCsv = new JButton("選択...");
	private final JPanel jPanelSaveCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	SHPRoughnessCoefficientBl1Dialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// Any exception from building the components is printed and swallowed, so the constructor
		// still goes on to load settings and pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Runs after jbInit, so the combo box already has its items and values stored under this
		// menu name can replace the defaults typed into the fields there.
		updateIni(true, null);
		// pack must come after loading so the preferred size reflects the final contents.
		// setLocationToCenter reads getSize, so it only gives a sensible position after this call.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks until one of the buttons calls dispose, so isOK can
		// be read as soon as it returns.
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
				// The help topic is selected by this fixed class-name string, not by menuName.
				DialogHelp.processHelp("SHPRoughnessCoefficientBl1Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// Stacks the four titled sections vertically, in the order they are added below.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenTinTxt.setLayout(new BorderLayout(0, 0));
		jPanelOpenTinTxt.add(new JLabel("TINのテキストファイル (指定した場合はポリゴンより優先) "), BorderLayout.WEST);
		jPanelOpenTinTxt.add(jTextFieldOpenTinTxt, BorderLayout.CENTER);
		jPanelOpenTinTxt.add(jButtonOpenTinTxt, BorderLayout.EAST);
		jButtonOpenTinTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first argument is fixed to true here; in SHPRoundCoord1Dialog the same slot
				// follows the file/folder radio button.
				DialogOpen.selectOpenTxt(true, jTextFieldOpenTinTxt, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShpPolygon.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpPolygon.add(new JLabel("道路ポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelOpenShpPolygon.add(jTextFieldOpenShpPolygon, BorderLayout.CENTER);
		jPanelOpenShpPolygon.add(jButtonOpenShpPolygon, BorderLayout.EAST);
		jButtonOpenShpPolygon.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpPolygon, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenShpPolyline.setLayout(new BorderLayout(0, 0));
		jPanelOpenShpPolyline.add(new JLabel("道路中心線のシェープファイル (省略可) "), BorderLayout.WEST);
		jPanelOpenShpPolyline.add(jTextFieldOpenShpPolyline, BorderLayout.CENTER);
		jPanelOpenShpPolyline.add(jButtonOpenShpPolyline, BorderLayout.EAST);
		jButtonOpenShpPolyline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenShp(true, jTextFieldOpenShpPolyline, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "入力 (道路)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridBagLayout());
		// Each row sits in column 0 at increasing gridy, with weightx 1.0 and HORIZONTAL fill, so
		// every label/field row stretches to the section width. All later sections use the same
		// pattern.
		jPanelSection0.add(jPanelOpenTinTxt, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenShpPolygon, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection0.add(jPanelOpenShpPolyline, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection0);
		jPanelMinB.setLayout(new BorderLayout(0, 0));
		jPanelMinB.add(new JLabel("南端の緯度(度) "), BorderLayout.WEST);
		jPanelMinB.add(jTextFieldMinB, BorderLayout.CENTER);
		// The defaults 35.0 to 35.01 and 139.0 to 139.01 already satisfy the min < max test in
		// checkValid.
		jTextFieldMinB.setText("35.0");
		jPanelMinL.setLayout(new BorderLayout(0, 0));
		jPanelMinL.add(new JLabel("西端の経度(度) "), BorderLayout.WEST);
		jPanelMinL.add(jTextFieldMinL, BorderLayout.CENTER);
		jTextFieldMinL.setText("139.0");
		jPanelMaxB.setLayout(new BorderLayout(0, 0));
		jPanelMaxB.add(new JLabel("北端の緯度(度) "), BorderLayout.WEST);
		jPanelMaxB.add(jTextFieldMaxB, BorderLayout.CENTER);
		jTextFieldMaxB.setText("35.01");
		jPanelMaxL.setLayout(new BorderLayout(0, 0));
		jPanelMaxL.add(new JLabel("東端の経度(度) "), BorderLayout.WEST);
		jPanelMaxL.add(jTextFieldMaxL, BorderLayout.CENTER);
		jTextFieldMaxL.setText("139.01");
		// The items must be added before updateIni runs in the constructor; otherwise there would
		// be no entries for a stored selection to match.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordSystemNumber.add(new JLabel("平面直角座標系番号 "), BorderLayout.WEST);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelSection1.setBorder(new TitledBorder(null, "範囲 (十進緯度経度)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridBagLayout());
		jPanelSection1.add(jPanelMinB, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelMinL, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelMaxB, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelMaxL, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection1.add(jPanelCoordSystemNumber, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection1);
		jPanelTileSizeEWSecond.setLayout(new BorderLayout(0, 0));
		jPanelTileSizeEWSecond.add(new JLabel("東西の間隔(秒) "), BorderLayout.WEST);
		jPanelTileSizeEWSecond.add(jTextFieldTileSizeEWSecond, BorderLayout.CENTER);
		// The default 2.25 seconds becomes 2.25 / 3600 = 0.000625 degrees in getTileSizeEWDegree.
		// The 1.5 seconds set below becomes about 0.0004167 degrees.
		jTextFieldTileSizeEWSecond.setText("2.25");
		jPanelTileSizeSNSecond.setLayout(new BorderLayout(0, 0));
		jPanelTileSizeSNSecond.add(new JLabel("南北の間隔(秒) "), BorderLayout.WEST);
		jPanelTileSizeSNSecond.add(jTextFieldTileSizeSNSecond, BorderLayout.CENTER);
		jTextFieldTileSizeSNSecond.setText("1.5");
		jPanelJudgePercent.setLayout(new BorderLayout(0, 0));
		jPanelJudgePercent.add(new JLabel("道路と判定する割合(パーセント) "), BorderLayout.WEST);
		jPanelJudgePercent.add(jTextFieldJudgePercent, BorderLayout.CENTER);
		// checkPositiveDouble in checkValid requires this value to parse and be positive.
		jTextFieldJudgePercent.setText("50.0");
		jPanelSection2.setBorder(new TitledBorder(null, "グリッド", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridBagLayout());
		jPanelSection2.add(jPanelTileSizeEWSecond, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelTileSizeSNSecond, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection2.add(jPanelJudgePercent, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection2);
		jPanelSaveShp.setLayout(new BorderLayout(0, 0));
		jPanelSaveShp.add(new JLabel("グリッドのポリゴンのシェープファイル "), BorderLayout.WEST);
		jPanelSaveShp.add(jTextFieldSaveShp, BorderLayout.CENTER);
		jPanelSaveShp.add(jButtonSaveShp, BorderLayout.EAST);
		jButtonSaveShp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// All three output paths go through save choosers and are not checked by
				// checkValid, so an empty output field is accepted.
				DialogSave.selectSaveShp(true, jTextFieldSaveShp, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveShpPoint.setLayout(new BorderLayout(0, 0));
		jPanelSaveShpPoint.add(new JLabel("グリッドの中心のポイントのシェープファイル "), BorderLayout.WEST);
		jPanelSaveShpPoint.add(jTextFieldSaveShpPoint, BorderLayout.CENTER);
		jPanelSaveShpPoint.add(jButtonSaveShpPoint, BorderLayout.EAST);
		jButtonSaveShpPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveShp(true, jTextFieldSaveShpPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsv.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsv.add(new JLabel("CSVファイル "), BorderLayout.WEST);
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jButtonSaveCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridBagLayout());
		jPanelSection3.add(jPanelSaveShp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelSaveShpPoint, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelSection3.add(jPanelSaveCsv, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanelCenter.add(jPanelSection3);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A fresh DialogInit is built on every call, so nothing carries over between a read and a
		// later save except what the Swing fields hold.
		DialogInit dialogInit = new DialogInit(menuName);
		// Loading has to happen before the per-field updateIni calls so they can copy loaded
		// values into the fields. Saving happens after them, so the fields are copied out first.
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each string is the key a value is stored under; changing one leaves earlier saved
		// settings for that field unmatched.
		dialogInit.updateIni(jTextFieldOpenTinTxt, "jTextFieldOpenTinTxt", isRead);
		dialogInit.updateIni(jTextFieldOpenShpPolygon, "jTextFieldOpenShpPolygon", isRead);
		dialogInit.updateIni(jTextFieldOpenShpPolyline, "jTextFieldOpenShpPolyline", isRead);
		dialogInit.updateIni(jTextFieldMinB, "jTextFieldMinB", isRead);
		dialogInit.updateIni(jTextFieldMinL, "jTextFieldMinL", isRead);
		dialogInit.updateIni(jTextFieldMaxB, "jTextFieldMaxB", isRead);
		dialogInit.updateIni(jTextFieldMaxL, "jTextFieldMaxL", isRead);
		// The combo box overload takes an extra argument, passed as null here.
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);
		dialogInit.updateIni(jTextFieldTileSizeEWSecond, "jTextFieldTileSizeEWSecond", isRead);
		dialogInit.updateIni(jTextFieldTileSizeSNSecond, "jTextFieldTileSizeSNSecond", isRead);
		dialogInit.updateIni(jTextFieldJudgePercent, "jTextFieldJudgePercent", isRead);
		dialogInit.updateIni(jTextFieldSaveShp, "jTextFieldSaveShp", isRead);
		dialogInit.updateIni(jTextFieldSaveShpPoint, "jTextFieldSaveShpPoint", isRead);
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
		// Call this before each display so that a closed window, which never fires either button,
		// still reads as not OK.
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
	 * TINのテキストファイル (指定した場合はポリゴンより優先)
	 * @return String
	 */
	String getOpenTinTxt() {
		return jTextFieldOpenTinTxt.getText();
	}

	/**
	 * 道路ポリゴンのシェープファイル
	 * @return String
	 */
	String getOpenShpPolygon() {
		return jTextFieldOpenShpPolygon.getText();
	}

	/**
	 * 道路中心線のシェープファイル (省略可)
	 * @return String
	 */
	String getOpenShpPolyline() {
		return jTextFieldOpenShpPolyline.getText();
	}

	/**
	 * 平面直角座標系番号
	 * @return int
	 */
	int getCoordSystemNumber() {
		// For example, index 0 gives system 1 and index 8 gives 9. With no selection the index is
		// -1, so the result is 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 東西の間隔(秒)
	 * @return double
	 */
	double getTileSizeEWSecond() {
		// The text is only validated by checkValid when OK is pressed, so these parsed getters are
		// reliable once isOK() is true.
		return StringUtil.parseDouble(jTextFieldTileSizeEWSecond.getText());
	}

	/**
	 * 南北の間隔(秒)
	 * @return double
	 */
	double getTileSizeSNSecond() {
		return StringUtil.parseDouble(jTextFieldTileSizeSNSecond.getText());
	}

	/**
	 * 道路と判定する割合(パーセント)
	 * @return double
	 */
	double getJudgePercent() {
		return StringUtil.parseDouble(jTextFieldJudgePercent.getText());
	}

	/**
	 * グリッドのポリゴンのシェープファイル
	 * @return String
	 */
	String getSaveShp() {
		return jTextFieldSaveShp.getText();
	}

	/**
	 * グリッドの中心のポイントのシェープファイル
	 * @return String
	 */
	String getSaveShpPoint() {
		return jTextFieldSaveShpPoint.getText();
	}

	/**
	 * CSVファイル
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
		// Checks run in this order and stop at the first failure, so only one warning is shown per
		// press of OK.
		if (!SwingUtil.checkDouble(menuName, "南端の緯度(度)", jTextFieldMinB)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "西端の経度(度)", jTextFieldMinL)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "北端の緯度(度)", jTextFieldMaxB)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "東端の経度(度)", jTextFieldMaxL)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "東西の間隔(秒)", jTextFieldTileSizeEWSecond)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "南北の間隔(秒)", jTextFieldTileSizeSNSecond)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "道路と判定する割合(パーセント)", jTextFieldJudgePercent)) {
			return false;
		}
		// Both input paths are treated as missing only when both are empty strings. The optional
		// centre-line path is not checked.
		if (jTextFieldOpenTinTxt.getText().length() == 0 && jTextFieldOpenShpPolygon.getText().length() == 0) {
			JOptionPane.showMessageDialog(this, "TINのテキストファイルか道路ポリゴンのシェープファイルを指定してください", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// The rectangle is built only after the four numeric checks, so parsing sees valid
		// numbers. The test is strict, so equal edges such as minB = maxB = 35.0 are rejected.
		Rect2d rect = getRecangleBlDegree();
		if (!(rect.minX < rect.maxX && rect.minY < rect.maxY)) {
			JOptionPane.showMessageDialog(this, "範囲の南端は北端より、西端は東端より小さくしてください", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// For example, a parent at (100, 100) of 800x600 with a 400x300 dialog places it at (100 +
		// 200, 100 + 150) = (300, 250).
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		// Clamps to the screen; when the dialog is larger than the screen, max(0, …) wins and the
		// top-left corner is kept at 0.
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// On failure the dialog stays open with isOK unchanged, and nothing is saved.
		if (!checkValid()) {
			return;
		}
		// Only validated values are written to the default settings, so the next dialog for this
		// menu opens with them.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancelling never saves, so edits made in this session are lost unless they were saved
		// through the settings button.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file skips the write entirely.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading from a chosen file overwrites the current fields; nothing is validated until OK
		// is pressed.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 範囲の長方形 (度) X は経度、Y は緯度
	 * @return Rect2d
	 */
	Rect2d getRecangleBlDegree() {
		// Arguments go in the order minX = west longitude, minY = south latitude, maxX = east
		// longitude, maxY = north latitude; checkValid compares exactly these fields.
		return new Rect2d(StringUtil.parseDouble(jTextFieldMinL.getText()), StringUtil.parseDouble(jTextFieldMinB.getText()),
				StringUtil.parseDouble(jTextFieldMaxL.getText()), StringUtil.parseDouble(jTextFieldMaxB.getText()));
	}

	/**
	 * 東西の間隔(度)
	 * @return double
	 */
	double getTileSizeEWDegree() {
		// 3600 seconds per degree; 2.25 seconds gives 0.000625 degrees.
		return getTileSizeEWSecond() / 3600.0;
	}

	/**
	 * 南北の間隔(度)
	 * @return double
	 */
	double getTileSizeSNDegree() {
		return getTileSizeSNSecond() / 3600.0;
	}
}
