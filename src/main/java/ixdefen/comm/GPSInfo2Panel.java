/*
 * Swing panel that takes a latitude, longitude and accuracy triple from clipboard text, converts
 * it to plane rectangular coordinates in the zone chosen in the combo box, and can move the
 * application's reference point there. The clipboard button checks and converts the text, fills
 * the text fields, and reports distances to the current reference point through AppMediator. The
 * reference-point button reads the converted fields back and rejects points far outside the data
 * box. It then picks an elevation in getCoordZ and draws a cross and circle sized by the accuracy
 * in the TrunkScene. Field values are restored through DialogInit when the panel is built, and
 * written back after each action that passes its input checks.
 */
package ixdefen.comm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLPoint;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogInit;
import ixdefen.swing.WidthComboBox;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.ReferPointable;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * GPSの緯度経度を表示するパネルです。
 * 表示は平面直角座標系のXY座標に対応する値と、XY座標中に記号を
 * 表示するようにしています。
 */
public class GPSInfo2Panel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Section name given to DialogInit, so every stored field value of this panel is kept under
	 * this title.
	 */
	private static final String TITLE = "GPS情報パネル";
	private AppMediator appMediator;
	/**
	 * May be null; updateReferPoint checks it before drawing the accuracy circle.
	 */
	private TrunkScene trunkScene;

	private JTextField jTextFieldLatitude = new JTextField();
	private JTextField jTextFieldLongitude = new JTextField();
	/**
	 * Accuracy in meters as read from the clipboard; updateReferPoint uses it as the radius of the
	 * drawn circle.
	 */
	private JTextField jTextFieldAccuracy = new JTextField();
	/**
	 * Holds the east-west value (labelled survey Y), while jTextFieldCoordY holds the north-south
	 * value (labelled survey X). Both stay editable, so updateReferPoint uses whatever the user
	 * typed.
	 */
	private JTextField jTextFieldCoordX = new JTextField();
	private JTextField jTextFieldCoordY = new JTextField();

	/**
	 * Items come from BLPoint's coordinate system descriptions in order; getCoordNumber turns the
	 * selected index into a zone number.
	 */
	private WidthComboBox jComboBoxCoordNumber = new WidthComboBox();

	private JPanel jPanelMain = new JPanel();
	private JPanel jPanelPosition = new JPanel();
	private TitledBorder titledBorder1;
	private JPanel jPanelLatitude = new JPanel();
	private JLabel jLabelLatitude = new JLabel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JPanel jPanelLongitude = new JPanel();
	private JLabel jLabelLongitude = new JLabel();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JPanel jPanelAccuracy = new JPanel();
	private JLabel jLabelAccuracy = new JLabel();
	private BorderLayout borderLayout3 = new BorderLayout();
	private GridLayout gridLayout1 = new GridLayout();
	private TitledBorder titledBorder2;
	private JButton jButtonStartInternetExplorer = new JButton();
	private JButton jButtonGetFromClipBoard = new JButton();

	private JPanel jPanelCoordX = new JPanel();
	private JLabel jLabelCoordX = new JLabel();
	private BorderLayout bl_jPanelCoordX = new BorderLayout();
	private JPanel jPanelCoordY = new JPanel();
	private JLabel jLabelCoordY = new JLabel();
	private BorderLayout bl_jPanelCoordY = new BorderLayout();
	private TitledBorder titledBorder3;


	/**
	 * コンストラクタ
	 * @param pointable この値は未使用
	 * @param reportable この値は未使用
	 * @param trScene TINクラス
	 * @param parent この値は未使用
	 * @param appMeditatorSrc アプリケーションのメディエータークラス
	 */
	public GPSInfo2Panel(ReferPointable pointable, Reportable reportable,
			TrunkScene trScene, JFrame parent, AppMediator appMeditatorSrc) {
		super();

		// Both references are set before jbInit registers listeners, so no handler can run against
		// null fields.
		trunkScene = trScene;
		appMediator = appMeditatorSrc;

		// A failure while building components is only printed, and construction goes on with
		// whatever was built.
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The combo is filled after jbInit; the order of these descriptions defines the zone
		// numbering used by getCoordNumber.
		String[] title = BLPoint.getCoordinateSystemDescription();
		int n = title.length;
		for (int i=0; i<n; i++) {
			jComboBoxCoordNumber.addItem(title[i]);
		}

		// Runs after the combo is filled, so the stored selection is restored against the full
		// item list.
		updateIni(true);
		updateEnabled();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		titledBorder1 = new TitledBorder("");
		titledBorder2 = new TitledBorder("");
		titledBorder3 = new TitledBorder("");
		titledBorder1.setTitle("GPS情報");
		titledBorder2.setTitle("通信");
		titledBorder3.setTitle("表示");
		// Five rows, top to bottom: zone combo, browser button, clipboard button, GPS field panel,
		// reference-point button.
		GridBagLayout gridBagLayout1 = new GridBagLayout();
		gridBagLayout1.columnWidths = new int[] {177, 0};
		gridBagLayout1.rowHeights = new int[] {52, 32, 32, 130, 32, 0};
		gridBagLayout1.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout1.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		jPanelMain.setLayout(gridBagLayout1);
		JButton btnNewButton = new JButton();
		// This button moves the reference point to the converted coordinates; it is labelled
		// further down.
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateReferPoint();
			}
		});
		JPanel jPanelCoordNumber = new JPanel();
		jPanelCoordNumber.setBorder(new TitledBorder(null, "平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_jPanelCoordNumber = new GridBagConstraints();
		gbc_jPanelCoordNumber.fill = GridBagConstraints.BOTH;
		gbc_jPanelCoordNumber.insets = new Insets(0, 0, 5, 0);
		gbc_jPanelCoordNumber.gridx = 0;
		gbc_jPanelCoordNumber.gridy = 0;
		jPanelMain.add(jPanelCoordNumber, gbc_jPanelCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		GridBagConstraints gbc_jButtonStartInternetExplorer = new GridBagConstraints();
		gbc_jButtonStartInternetExplorer.fill = GridBagConstraints.BOTH;
		gbc_jButtonStartInternetExplorer.insets = new Insets(0, 0, 5, 0);
		gbc_jButtonStartInternetExplorer.gridx = 0;
		gbc_jButtonStartInternetExplorer.gridy = 1;
		jPanelMain.add(jButtonStartInternetExplorer, gbc_jButtonStartInternetExplorer);
		jButtonStartInternetExplorer.setText("インターネットエクスプローラを開く");
		jButtonStartInternetExplorer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startInternetExplore();
			}
		});
		GridBagConstraints gbc_jButtonGetFromClipBoard = new GridBagConstraints();
		gbc_jButtonGetFromClipBoard.fill = GridBagConstraints.BOTH;
		gbc_jButtonGetFromClipBoard.insets = new Insets(0, 0, 5, 0);
		gbc_jButtonGetFromClipBoard.gridx = 0;
		gbc_jButtonGetFromClipBoard.gridy = 2;
		jPanelMain.add(jButtonGetFromClipBoard, gbc_jButtonGetFromClipBoard);
		jButtonGetFromClipBoard.setText("クリップボードから緯度経度をコピー");
		jButtonGetFromClipBoard.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getFromClipBoard();
			}
		});

		// Leading FlowLayout keeps jPanelMain at its preferred size at the top left instead of
		// stretching it.
		setLayout(new FlowLayout(FlowLayout.LEADING,5,5));
		jPanelPosition.setBorder(titledBorder1);
		jPanelPosition.setLayout(gridLayout1);
		jPanelLatitude.setLayout(borderLayout1);
		jLabelLatitude.setText("緯度");
		// Latitude, longitude and accuracy are read-only; only getFromClipBoard or the stored ini
		// values change them.
		jTextFieldLatitude.setEditable(false);
		// These default texts are replaced by stored values when updateIni(true) finds any.
		jTextFieldLatitude.setText("34.385291");
		jTextFieldLatitude.setBackground(Color.lightGray);
		jTextFieldLongitude.setEditable(false);
		jTextFieldLongitude.setText("132.45497");
		jTextFieldLongitude.setBackground(Color.lightGray);
		jPanelLongitude.setLayout(borderLayout2);
		jLabelLongitude.setText("経度");
		jTextFieldAccuracy.setText("6");
		jTextFieldAccuracy.setBackground(Color.lightGray);
		jTextFieldAccuracy.setEditable(false);
		jPanelAccuracy.setLayout(borderLayout3);
		jLabelAccuracy.setText("精度");
		// One column of five rows, filled in add order: latitude, longitude, accuracy,
		// north-south, east-west.
		gridLayout1.setColumns(1);
		gridLayout1.setRows(5);
		jTextFieldCoordX.setText("26511.376");
		jTextFieldCoordX.setBackground(Color.WHITE);
		jPanelCoordX.setLayout(bl_jPanelCoordX);
		jLabelCoordX.setToolTipText("");
		jLabelCoordX.setText("測量Y(東西)");
		jTextFieldCoordY.setText("-179086.904");
		jTextFieldCoordY.setBackground(Color.WHITE);
		jPanelCoordY.setLayout(bl_jPanelCoordY);
		jLabelCoordY.setToolTipText("");
		jLabelCoordY.setText("測量X(南北)");
		jPanelLatitude.add(jLabelLatitude, BorderLayout.WEST);
		jPanelLatitude.add(jTextFieldLatitude, BorderLayout.CENTER);
		jPanelLongitude.add(jLabelLongitude, BorderLayout.WEST);
		jPanelLongitude.add(jTextFieldLongitude, BorderLayout.CENTER);
		jPanelAccuracy.add(jLabelAccuracy, BorderLayout.WEST);
		jPanelAccuracy.add(jTextFieldAccuracy, BorderLayout.CENTER);
		jPanelCoordX.add(jLabelCoordX, BorderLayout.WEST);
		jPanelCoordX.add(jTextFieldCoordX, BorderLayout.CENTER);
		jPanelPosition.add(jPanelLatitude, null);
		jPanelPosition.add(jPanelLongitude, null);
		jPanelPosition.add(jPanelAccuracy, null);
		jPanelPosition.add(jPanelCoordY, null);
		jPanelPosition.add(jPanelCoordX, null);
		jPanelCoordY.add(jLabelCoordY, BorderLayout.WEST);
		jPanelCoordY.add(jTextFieldCoordY, BorderLayout.CENTER);
		GridBagConstraints gbc_jPanelPosition = new GridBagConstraints();
		gbc_jPanelPosition.fill = GridBagConstraints.BOTH;
		gbc_jPanelPosition.insets = new Insets(0, 0, 5, 0);
		gbc_jPanelPosition.gridx = 0;
		gbc_jPanelPosition.gridy = 3;
		jPanelMain.add(jPanelPosition, gbc_jPanelPosition);
		btnNewButton.setText("参照点にする(測量XY)");
		GridBagConstraints gbc_btnNewButton = new GridBagConstraints();
		gbc_btnNewButton.fill = GridBagConstraints.BOTH;
		gbc_btnNewButton.gridx = 0;
		gbc_btnNewButton.gridy = 4;
		jPanelMain.add(btnNewButton, gbc_btnNewButton);
		add(jPanelMain);
	}

	/**
	 * iniファイルを利用して値を初期化したり、値を保存したりします。
	 * @param isInitialize trueなら値を読み込み、falseなら値を保存します
	 */
	private void updateIni(boolean isInitialize) {
		// A new DialogInit is made on each call, so reading and saving never share in-memory state
		// between calls.
		DialogInit dialogInit = new DialogInit(TITLE);
		if (isInitialize) {
			dialogInit.readFile();//初期化時には値をDialogInitに読み込む
		}

		// Each key is used for both loading and saving; renaming a key orphans the value already
		// stored under the old one.
		dialogInit.updateIni(jTextFieldLatitude,
				"jTextFieldLatitude",isInitialize);
		dialogInit.updateIni(jTextFieldLongitude,
				"jTextFieldLongitude",isInitialize);
		dialogInit.updateIni(jTextFieldAccuracy,
				"jTextFieldAccuracy",isInitialize);
		// Passes a null default for the combo.
		dialogInit.updateIni(jComboBoxCoordNumber,
				"jComboBoxCoordNumber",(String)null,isInitialize);
		dialogInit.updateIni(jTextFieldCoordY,
				"jTextFieldCoordY",isInitialize);
		dialogInit.updateIni(jTextFieldCoordX,
				"jTextFieldCoordX",isInitialize);

		if (!isInitialize) {
			dialogInit.saveFile();//値の保存時には最後に書き込む
		}
	}

	/**
	 * コンポーネントの有効・使用不可モードを設定します。
	 */
	private void updateEnabled() {
	}

	/**
	 * コンボボックスで設定された平面直角座標系の系番号を返します。
	 * 値は1から始まります。
	 * @return　平面直角座標系番号
	 */
	final int getCoordNumber() {
		// Zone numbers start at 1, so the first item gives zone 1 and the third gives zone 3.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	/**
	 * 設定フォルダにあるGPSInfo2Panel.htmlをインターネットエクスプローラで開きます。
	 */
	private void startInternetExplore() {
		// Looks the page up in the settings folder; when it is absent the method only logs and
		// returns.
		File file = RunEnvironment.getSettingFile("GPSInfo2Panel.html", null);

		if (!file.exists()) {
			ErrorLog.println("GPSInfo2Panel::startInternetExplore no GPSInfo2Panel.html");
			return;
		}

		// Starts the browser at a fixed Windows path with the page as argument; the process is not
		// waited on, and a launch failure is only logged.
		String command[] = { "C:\\Program Files\\Internet Explorer\\iexplore.exe", file.getAbsolutePath() };
		Runtime runtime = Runtime.getRuntime();
		try {
			runtime.exec(command);
		} catch (IOException e) {
			Chk.wrt("GPSInfo2Panel::invokeExplore fail");
			e.printStackTrace();
		}
	}

	/**
	 * クリップボードの「BLA,緯度,経度,精度」形式の文字列から緯度経度を取得します。
	 */
	private void getFromClipBoard() {
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable data = cb.getContents(null);
		String text = "";
		try {
			// If the clipboard holds no text, the exceptions are printed and text stays empty, so
			// the check below shows the empty-clipboard warning.
			text = (String)data.getTransferData(DataFlavor.stringFlavor);
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (text == null || text.length() == 0) {
			JOptionPane.showMessageDialog(this,
					"クリップボードは空白です", "WelraTro3D",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		//カンマで区切る
		String[] strArray = StringUtil.parseCommaToString(text);
		// At least four fields are needed and any beyond the fourth are ignored, e.g.
		// "BLA,35.0,139.0,6" gives tag, latitude, longitude and accuracy.
		if (strArray == null || strArray.length < 4 || strArray[0] == null) {
			JOptionPane.showMessageDialog(this,
					"クリップボードの文字列「" + text +
					"」は「BLA,緯度,経度,精度」の形式ではありません",
					"WelraTro3D", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// The tag must equal "BLA" exactly, case included.
		if (strArray[0].compareTo("BLA") != 0) {
			JOptionPane.showMessageDialog(this,
					"クリップボードの文字列「" + text + "」は「BLA,緯度,経度,精度」の形式ではありません",
					"WelraTro3D", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Checks fields 1 to 3; the message counts positions from 1, so a bad latitude is reported
		// as the 2nd string.
		for (int i=1; i<4; i++) {
			if (!StringUtil.isNumber(strArray[i])) {
				JOptionPane.showMessageDialog(this,
						"クリップボードの文字列「" + text + "」の" + (i + 1) +
						"番目の文字列は数値ではありません",
						"WelraTro3D", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}

		double loc_b = StringUtil.parseDouble(strArray[1]);
		double loc_l = StringUtil.parseDouble(strArray[2]);
		double loc_za = StringUtil.parseDouble(strArray[3]);

		//緯度の範囲チェック
		if (loc_b < -90.0 || 90.0 < loc_b) {
			JOptionPane.showMessageDialog(this,
				"クリップボードの文字列「" + text + "」の2番目の緯度が範囲外です",
					"WelraTro3D", JOptionPane.WARNING_MESSAGE);
			return;
		}

		//経度の範囲チェック
		if (loc_l < -180.0 || 360.0 < loc_l) {
			JOptionPane.showMessageDialog(this,
				"クリップボードの文字列「" + text + "」の3番目の経度が範囲外です",
					"WelraTro3D", JOptionPane.WARNING_MESSAGE);
			return;
		}

		//テキストフィールドに表示
		jTextFieldLatitude.setText(strArray[1]);
		jTextFieldLongitude.setText(strArray[2]);
		jTextFieldAccuracy.setText(strArray[3]);

		//平面直角座標系に変換
		if (BL2XY.calcXYDegree(loc_l, loc_b, getCoordNumber())) {
			double utmx = BL2XY.coordinateX;
			double utmy = BL2XY.coordinateY;
			String strUtmX = Fmt.fmt(utmx,3);
			String strUtmY = Fmt.fmt(utmy,3);
			// utmx, the east-west value, goes into jTextFieldCoordX and utmy into
			// jTextFieldCoordY, matching the field labels.
			jTextFieldCoordX.setText(strUtmX);
			jTextFieldCoordY.setText(strUtmY);

			LandReport report = appMediator.getLandReport();
			// Reported values are rounded to whole meters; the north-south line uses utmy and the
			// east-west line utmx.
			report.report(Reportable.REPORT,
					"「GPS」パネルの測量X(m)(南北) = " + Fmt.fmt(utmy,0));
			report.report(Reportable.REPORT,
					"「GPS」パネルの測量Y(m)(東西) = " + Fmt.fmt(utmx,0));
			Point3d referPoint = appMediator.getReferencePoint(0);
			if (referPoint != null) {
				// Offsets run from the GPS point to the reference point: reference x 1000 and GPS
				// x 990 give dx = 10.
				double dx = referPoint.x - utmx;
				double dy = referPoint.y - utmy;
				report.report(Reportable.REPORT,
						"「GPS」パネルの座標から参照点までの距離(m) = " + Fmt.fmt(Math.sqrt(dx*dx+dy*dy),0));
				report.report(Reportable.REPORT,
						"「GPS」パネルの座標から参照点までの距離(m)(南北) = " + Fmt.fmt(dy,0));
				report.report(Reportable.REPORT,
						"「GPS」パネルの座標から参照点までの距離(m)(東西） = " + Fmt.fmt(dx,0));
			}
			// Scrolls the report view so the rows just added are visible.
			appMediator.showReportLastRow();
		}
		else {
			// Clearing both fields makes a later updateReferPoint return early instead of using
			// stale coordinates.
			jTextFieldCoordX.setText("");
			jTextFieldCoordY.setText("");
		}

		// Reached whether or not conversion succeeded, so the new GPS fields are saved even when
		// the XY fields were cleared.
		updateIni(false);//設定値を保存
	}

	/**
	 * 平面直角座標系の座標値を参照点に設定し、精度を半径とする円を表示します。
	 * 標高に関しては、
	 * <ol>
	 * <li>TINがあるときにはTINの標高</li>
	 * <li>TINがないときには、ベクターから求めた標高値</li>
	 * <li>それもなければ前にセットされた参照点の標高値</li>
	 * <li>それもなければバウンダリーの標高値</li>
	 * </ol>
	 * という優先順位で使用します。
	 */
	private void updateReferPoint() {
		String strX = jTextFieldCoordX.getText();
		String strY = jTextFieldCoordY.getText();
		// Empty coordinate fields, such as after a failed conversion, make the button do nothing.
		if (strX == null || strX.length() == 0 || strY == null || strY.length() == 0) {
			return;
		}

		double coordX = StringUtil.parseDouble(strX);
		double coordY = StringUtil.parseDouble(strY);
		// XY座標の範囲チェック
		Rect3d rect = appMediator.getTotalDataBox();
		// Without a data box there is nothing to check against, so the reference point stays where
		// it is.
		if (rect == null) {
			Chk.wrt("GPSInfo2Panel::updateReferPoint null rect3d");
			return;
		}

		Chk.wrt("GPSInfo2Panel::updateReferPoint rect3d " + rect.toString());

		double widthRect = rect.maxX - rect.minX;
		double heightRect = rect.maxY - rect.minY;

		Chk.wrt("GPSInfo2Panel::updateReferPoint rect3d sizeX=" + widthRect);
		Chk.wrt("GPSInfo2Panel::updateReferPoint rect3d sizeY=" + heightRect);

		//「GPS」パネルに入る値のうち、対象地区を3つ並べた範囲より、外側は省く
		double r = 1.0;
		Rect2d rect2 = new Rect2d(rect.minX - widthRect*r, rect.minY - heightRect*r,
				rect.maxX + widthRect*r, rect.maxY + heightRect*r);

		// Points outside the enlarged box only raise a warning; the reference point and saved
		// values stay unchanged.
		if (!rect2.isInsideOn(coordX, coordY)) {
			appMediator.showWarningDialog("「GPS」パネルの座標は地図データの範囲外です");
			return;
		}
		// getCoordZ is called here and again inside createCirclePolyline, both times with the same
		// coordinates.
		double coordZ = getCoordZ(coordX, coordY);
		appMediator.moveReferPoint(coordX, coordY, coordZ);

		// 精度の円を確認用ポリラインとして表示する
		if (trunkScene != null && trunkScene.getOffsetVector() != null) {
			String strPrecision = jTextFieldAccuracy.getText();
			if (strPrecision != null && strPrecision.length() > 0
					&& StringUtil.isNumber(strPrecision)) {
				double precision = StringUtil.parseDouble(strPrecision);
				Polyline3d[] polyline = createCirclePolyline(coordX, coordY, precision);
				// Old confirmation lines are cleared first so only the newest circle shows; a
				// non-numeric accuracy just clears them.
				trunkScene.clearConfirmPolylines();
				trunkScene.addConfirmPolylines(polyline);
			}
			else {
				trunkScene.clearConfirmPolylines();
			}
		}

		updateIni(false);//設定値を保存
	}

	/**
	 * 指定された座標を中心とし、精度を半径とする円と×印のポリラインを作ります。
	 * @param coordX 測量X(m)
	 * @param coordY 測量Y(m)
	 * @param precision 精度(m)
	 * @return ×印の2本と円のポリラインが格納された3つのポリライン配列
	 */
	private Polyline3d[] createCirclePolyline(double coordX, double coordY, double precision) {
		//標高値を指定する。
		double z = getCoordZ(coordX, coordY);

		Polyline3d[] polyline = new Polyline3d[3];

		// ×印を描きます。
		int index = 0;
		// Scaling by cos 45° puts the cross ends on the circle: precision 6 gives r ≈ 4.243, and
		// √(4.243² + 4.243²) ≈ 6.
		double r = precision * Math.cos(0.25 * Math.PI);
		polyline[index] = new Polyline3d(2);
		polyline[index].add(coordX - r, coordY - r, z);
		polyline[index].add(coordX + r, coordY + r, z);
		index++;
		polyline[index] = new Polyline3d(2);
		polyline[index].add(coordX + r, coordY - r, z);
		polyline[index].add(coordX - r, coordY + r, z);
		index++;

		// 10度刻みの円を描きます。
		polyline[index] = new Polyline3d(37);
		for (int i=0; i<=36; i++) {
			double th = Math.PI / 180.0 * 10.0 * i;
			double x = coordX + precision * Math.cos(th);
			double y = coordY + precision * Math.sin(th);
			polyline[index].add(x,y,z);
		}
		return polyline;
	}

	/**
	 * TINがあるときにはTINの標高
	 * TINがないときには、ベクターから求めた標高値
	 * それもなければ前にセットされた参照点の標高値
	 * それもなければバウンダリーの標高値(total map databox)
	 * という優先順位で使用します。
	 * @param coordX 測量X(m)
	 * @param coordY 測量Y(m)
	 * @return 標高値。求められないときは-999.0
	 */
	private double getCoordZ(double coordX, double coordY) {
		Chk.wrt("GPSInfo2Panel.getCoordZ called");
		// The z of -999.0 is only a start value; it is returned only when the TIN lookup succeeds
		// and writes a new z.
		Point3d pointTin = new Point3d(coordX, coordY, -999.0);
		if (appMediator.getAltitudeFormTin(pointTin,true)) {
			Chk.wrt("GPSInfo2Panel.getCoordZ get elevation from TIN");
			return pointTin.z;
		}
		//ベクターから標高値を求める。
		Point4d pointVector = appMediator.getAltitudeFromVector(coordX,coordY);
		if (pointVector != null) {
			Chk.wrt("GPSInfo2Panel.getCoordZ return point4d.z=" + pointVector.z);
			return pointVector.z;
		}
		//それもなければ前にセットされた参照点の標高値
		Point3d referPoint = appMediator.getReferencePoint(0);
		if (referPoint != null) {
			// The TIN lookup gets a copy, so referPoint keeps its own z for the fallback return
			// below.
			Point3d referPoint2 = new Point3d(referPoint.x, referPoint.y, referPoint.z);
			if (appMediator.getAltitudeFormTin(referPoint2, true)) {
				Chk.wrt("GPSInfo2Panel.getCoordZ return on TIN");
				return referPoint2.z;
			}
			Chk.wrt("GPSInfo2Panel.getCoordZ return reference point z");
			return referPoint.z;
		}
		//それもなければバウンダリーの標高値(total map databox)
		Rect3d rect = appMediator.getTotalDataBox();
		if (rect != null) {
			// Uses the middle of the data box's elevation range: minZ 10 and maxZ 30 give 20.
			return (rect.minZ + rect.maxZ) / 2.0;
		}
		Chk.wrt("GPSInfo2Panel.getCoordZ return UNDEF_ELEVATION");
		// -999.0 marks that no elevation source was available.
		return -999.0;
	}
}
