/*
 * Builds a modal form that gathers the inputs for estimating sediment volume behind a sabo dam
 * (砂防堰堤) from DXF drawings. These are a profile drawing with its layer names, the drawing's scale
 * and origin, a folder of cross-section drawings with filename filters and layer names, and the
 * calculation pitch and outputs. The constructor lays out the widgets in jbInit, always loads the
 * default settings through updateIni and packs the window. OK runs checkValid, saves the values as
 * the default settings and sets isOK before disposing; Cancel only disposes. Getters return raw
 * text or numbers parsed by StringUtil.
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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * DXFから砂防堰堤の堆積量推定 の ダイアログ
 */
class DXFToSiltingVolumeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * menuName is the window title, the section given to DialogInit and its file choosers, and the
	 * caption of every validation warning.
	 */
	private String menuName;
	/**
	 * Supplies the parent frame for the browse choosers and the land report used when reading or
	 * writing an explicitly chosen settings file.
	 */
	private AppMediator appMediator;

	/**
	 * Stays false until OK passes validation; initialize clears it before the dialog is reused.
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
	private final JTextField jTextFieldOpenDxfJudan = new JTextField();
	private final JButton jButtonOpenDxfJudan = new JButton("選択...");
	private final JPanel jPanelOpenDxfJudan = new JPanel();
	private final JTextField jTextFieldJudanLayerNamePlan = new JTextField();
	private final JPanel jPanelJudanLayerNamePlan = new JPanel();
	private final JTextField jTextFieldJudanLayerNameGround = new JTextField();
	private final JPanel jPanelJudanLayerNameGround = new JPanel();
	/**
	 * Labelled as the length to extend downstream when there is only one sediment-slope line;
	 * checkValid only requires a number, so zero and negative values pass.
	 */
	private final JTextField jTextFieldJudanPlanExpandLength = new JTextField();
	private final JPanel jPanelJudanPlanExpandLength = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	/**
	 * Horizontal and vertical scale are each entered as a pair, a DXF length against a real length
	 * in metres, with defaults of 1000 to 1.0; checkValid requires all four values to be positive.
	 */
	private final JTextField jTextFieldJudanScaleHorizontalDxf = new JTextField();
	private final JPanel jPanelJudanScaleHorizontalDxf = new JPanel();
	private final JTextField jTextFieldJudanScaleHorizontalMeter = new JTextField();
	private final JPanel jPanelJudanScaleHorizontalMeter = new JPanel();
	private final JTextField jTextFieldJudanScaleVerticalDxf = new JTextField();
	private final JPanel jPanelJudanScaleVerticalDxf = new JPanel();
	private final JTextField jTextFieldJudanScaleVerticalMeter = new JTextField();
	private final JPanel jPanelJudanScaleVerticalMeter = new JPanel();
	/**
	 * Sets the DXF X coordinate of NO.0 and its added distance; both default to 0.0 and accept any
	 * number.
	 */
	private final JTextField jTextFieldJudanNoZeroX = new JTextField();
	private final JPanel jPanelJudanNoZeroX = new JPanel();
	private final JTextField jTextFieldJudanStartX = new JTextField();
	private final JPanel jPanelJudanStartX = new JPanel();
	/**
	 * Pairs a DXF Y coordinate with the real elevation of the reference elevation line; both
	 * default to 0.0 and may be negative.
	 */
	private final JTextField jTextFieldJudanElevationOrg = new JTextField();
	private final JPanel jPanelJudanElevationOrg = new JPanel();
	private final JTextField jTextFieldJudanElevationDst = new JTextField();
	private final JPanel jPanelJudanElevationDst = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldOpenDxfOudan = new JTextField();
	private final JButton jButtonOpenDxfOudan = new JButton("選択...");
	private final JPanel jPanelOpenDxfOudan = new JPanel();
	/**
	 * Both filename substrings are optional: checkValid checks neither, and the second one
	 * defaults to empty.
	 */
	private final JTextField jTextFieldOudanFileName0 = new JTextField();
	private final JPanel jPanelOudanFileName0 = new JPanel();
	private final JTextField jTextFieldOudanFileName1 = new JTextField();
	private final JPanel jPanelOudanFileName1 = new JPanel();
	/**
	 * Only the first centre-line layer name is required; the second defaults to empty and is not
	 * validated.
	 */
	private final JTextField jTextFieldOudanCenter0 = new JTextField();
	private final JPanel jPanelOudanCenter0 = new JPanel();
	private final JTextField jTextFieldOudanCenter1 = new JTextField();
	private final JPanel jPanelOudanCenter1 = new JPanel();
	/**
	 * The DL line and DL text layers both default to "DL" and both must be non-empty.
	 */
	private final JTextField jTextFieldOudanDlLine = new JTextField();
	private final JPanel jPanelOudanDlLine = new JPanel();
	private final JTextField jTextFieldOudanDlText = new JTextField();
	private final JPanel jPanelOudanDlText = new JPanel();
	/**
	 * The EP added distance defaults to 0.0; it is checked last in checkValid and read through the
	 * getter that takes a LandReport.
	 */
	private final JTextField jTextFieldOudanDistanceEP = new JTextField();
	private final JPanel jPanelOudanDistanceEP = new JPanel();
	private final JTextField jTextFieldOudanLayerNameGround = new JTextField();
	private final JPanel jPanelOudanLayerNameGround = new JPanel();
	/**
	 * The label states that an empty structure layer name means the layer is not used, so it is
	 * not validated.
	 */
	private final JTextField jTextFieldOudanLayerNameStructure = new JTextField();
	private final JPanel jPanelOudanLayerNameStructure = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	/**
	 * The depth pitch defaults to 0.5 m and must be positive.
	 */
	private final JTextField jTextFieldDepthPitch = new JTextField();
	private final JPanel jPanelDepthPitch = new JPanel();
	/**
	 * This check-output DXF path is required by checkValid, unlike the CSV folder below.
	 */
	private final JTextField jTextFieldSaveDxfCheck = new JTextField();
	private final JButton jButtonSaveDxfCheck = new JButton("選択...");
	private final JPanel jPanelSaveDxfCheck = new JPanel();
	/**
	 * An empty CSV folder means no CSV output, per its label, so it is not validated.
	 */
	private final JTextField jTextFieldSaveCsvMisc = new JTextField();
	private final JButton jButtonSaveCsvMisc = new JButton("選択...");
	private final JPanel jPanelSaveCsvMisc = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	DXFToSiltingVolumeDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		// A failure in jbInit is only printed, and construction still goes on to load settings and
		// pack.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Always loads from the default settings store, because the constructor takes no file; a
		// specific file can be loaded only through the 設定を開く button.
		updateIni(true, null);
		// Packing after loading lets the text fields size themselves to the loaded text.
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, showing the dialog blocks the caller until OK or Cancel disposes it.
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
				DialogHelp.processHelp("DXFToSiltingVolumeDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The four titled sections are stacked vertically in the centre panel.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelOpenDxfJudan.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfJudan.add(new JLabel("縦断図のDXFファイル "), BorderLayout.WEST);
		jPanelOpenDxfJudan.add(jTextFieldOpenDxfJudan, BorderLayout.CENTER);
		jPanelOpenDxfJudan.add(jButtonOpenDxfJudan, BorderLayout.EAST);
		jButtonOpenDxfJudan.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passing true, the value the file radio supplies in the file-or-folder dialogs,
				// fixes the chooser to a single file.
				DialogOpen.selectOpenDxf(true, jTextFieldOpenDxfJudan, 0, appMediator.getLandFrame());
			}
		});
		jPanelJudanLayerNamePlan.setLayout(new BorderLayout(0, 0));
		jPanelJudanLayerNamePlan.add(new JLabel("堆砂勾配線のレイヤ名 "), BorderLayout.WEST);
		jPanelJudanLayerNamePlan.add(jTextFieldJudanLayerNamePlan, BorderLayout.CENTER);
		// Default layer names for the sediment-slope line and the ground line; stored settings
		// loaded afterwards may replace them.
		jTextFieldJudanLayerNamePlan.setText("堆砂線");
		jPanelJudanLayerNameGround.setLayout(new BorderLayout(0, 0));
		jPanelJudanLayerNameGround.add(new JLabel("地盤線のレイヤ名 "), BorderLayout.WEST);
		jPanelJudanLayerNameGround.add(jTextFieldJudanLayerNameGround, BorderLayout.CENTER);
		jTextFieldJudanLayerNameGround.setText("地盤線");
		jPanelJudanPlanExpandLength.setLayout(new BorderLayout(0, 0));
		jPanelJudanPlanExpandLength.add(new JLabel("堆砂勾配線が1本の場合に下流側へ伸ばす長さ(m) "), BorderLayout.WEST);
		jPanelJudanPlanExpandLength.add(jTextFieldJudanPlanExpandLength, BorderLayout.CENTER);
		jTextFieldJudanPlanExpandLength.setText("10.0");
		jPanelSection0.setBorder(new TitledBorder(null, "縦断図", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows match the four components added below; with a nonzero row count, an extra
		// component would make GridLayout add a second column.
		jPanelSection0.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection0.add(jPanelOpenDxfJudan);
		jPanelSection0.add(jPanelJudanLayerNamePlan);
		jPanelSection0.add(jPanelJudanLayerNameGround);
		jPanelSection0.add(jPanelJudanPlanExpandLength);
		jPanelCenter.add(jPanelSection0);
		jPanelJudanScaleHorizontalDxf.setLayout(new BorderLayout(0, 0));
		jPanelJudanScaleHorizontalDxf.add(new JLabel("横方向 DXFの長さ "), BorderLayout.WEST);
		jPanelJudanScaleHorizontalDxf.add(jTextFieldJudanScaleHorizontalDxf, BorderLayout.CENTER);
		// 1000 DXF units to 1.0 m is the default horizontal scale, and the vertical pair below
		// uses the same default.
		jTextFieldJudanScaleHorizontalDxf.setText("1000");
		jPanelJudanScaleHorizontalMeter.setLayout(new BorderLayout(0, 0));
		jPanelJudanScaleHorizontalMeter.add(new JLabel("横方向 実際の長さ(m) "), BorderLayout.WEST);
		jPanelJudanScaleHorizontalMeter.add(jTextFieldJudanScaleHorizontalMeter, BorderLayout.CENTER);
		jTextFieldJudanScaleHorizontalMeter.setText("1.0");
		jPanelJudanScaleVerticalDxf.setLayout(new BorderLayout(0, 0));
		jPanelJudanScaleVerticalDxf.add(new JLabel("縦方向 DXFの長さ "), BorderLayout.WEST);
		jPanelJudanScaleVerticalDxf.add(jTextFieldJudanScaleVerticalDxf, BorderLayout.CENTER);
		jTextFieldJudanScaleVerticalDxf.setText("1000");
		jPanelJudanScaleVerticalMeter.setLayout(new BorderLayout(0, 0));
		jPanelJudanScaleVerticalMeter.add(new JLabel("縦方向 実際の長さ(m) "), BorderLayout.WEST);
		jPanelJudanScaleVerticalMeter.add(jTextFieldJudanScaleVerticalMeter, BorderLayout.CENTER);
		jTextFieldJudanScaleVerticalMeter.setText("1.0");
		jPanelJudanNoZeroX.setLayout(new BorderLayout(0, 0));
		jPanelJudanNoZeroX.add(new JLabel("NO.0 のDXFのX座標 "), BorderLayout.WEST);
		jPanelJudanNoZeroX.add(jTextFieldJudanNoZeroX, BorderLayout.CENTER);
		jTextFieldJudanNoZeroX.setText("0.0");
		jPanelJudanStartX.setLayout(new BorderLayout(0, 0));
		jPanelJudanStartX.add(new JLabel("NO.0 の追加距離(m) "), BorderLayout.WEST);
		jPanelJudanStartX.add(jTextFieldJudanStartX, BorderLayout.CENTER);
		jTextFieldJudanStartX.setText("0.0");
		jPanelJudanElevationOrg.setLayout(new BorderLayout(0, 0));
		jPanelJudanElevationOrg.add(new JLabel("基準の標高線のDXFのY座標 "), BorderLayout.WEST);
		jPanelJudanElevationOrg.add(jTextFieldJudanElevationOrg, BorderLayout.CENTER);
		jTextFieldJudanElevationOrg.setText("0.0");
		jPanelJudanElevationDst.setLayout(new BorderLayout(0, 0));
		jPanelJudanElevationDst.add(new JLabel("基準の標高線の標高(m) "), BorderLayout.WEST);
		jPanelJudanElevationDst.add(jTextFieldJudanElevationDst, BorderLayout.CENTER);
		jTextFieldJudanElevationDst.setText("0.0");
		jPanelSection1.setBorder(new TitledBorder(null, "縦断図の縮尺と原点", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows, one per scale or origin field added below.
		jPanelSection1.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection1.add(jPanelJudanScaleHorizontalDxf);
		jPanelSection1.add(jPanelJudanScaleHorizontalMeter);
		jPanelSection1.add(jPanelJudanScaleVerticalDxf);
		jPanelSection1.add(jPanelJudanScaleVerticalMeter);
		jPanelSection1.add(jPanelJudanNoZeroX);
		jPanelSection1.add(jPanelJudanStartX);
		jPanelSection1.add(jPanelJudanElevationOrg);
		jPanelSection1.add(jPanelJudanElevationDst);
		jPanelCenter.add(jPanelSection1);
		jPanelOpenDxfOudan.setLayout(new BorderLayout(0, 0));
		jPanelOpenDxfOudan.add(new JLabel("横断図のDXFファイルのフォルダ "), BorderLayout.WEST);
		jPanelOpenDxfOudan.add(jTextFieldOpenDxfOudan, BorderLayout.CENTER);
		jPanelOpenDxfOudan.add(jButtonOpenDxfOudan, BorderLayout.EAST);
		jButtonOpenDxfOudan.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passing false opens the chooser in folder mode, matching the label that asks for
				// a folder.
				DialogOpen.selectOpenDxf(false, jTextFieldOpenDxfOudan, 0, appMediator.getLandFrame());
			}
		});
		jPanelOudanFileName0.setLayout(new BorderLayout(0, 0));
		jPanelOudanFileName0.add(new JLabel("対象の横断図のファイル名に含む文字列1 "), BorderLayout.WEST);
		jPanelOudanFileName0.add(jTextFieldOudanFileName0, BorderLayout.CENTER);
		// Only cross-section files whose names contain this text are meant to be selected; it
		// defaults to 横断.
		jTextFieldOudanFileName0.setText("横断");
		jPanelOudanFileName1.setLayout(new BorderLayout(0, 0));
		jPanelOudanFileName1.add(new JLabel("対象の横断図のファイル名に含む文字列2 "), BorderLayout.WEST);
		jPanelOudanFileName1.add(jTextFieldOudanFileName1, BorderLayout.CENTER);
		jTextFieldOudanFileName1.setText("");
		jPanelOudanCenter0.setLayout(new BorderLayout(0, 0));
		jPanelOudanCenter0.add(new JLabel("中心線のレイヤ名1 "), BorderLayout.WEST);
		jPanelOudanCenter0.add(jTextFieldOudanCenter0, BorderLayout.CENTER);
		jTextFieldOudanCenter0.setText("中心線");
		jPanelOudanCenter1.setLayout(new BorderLayout(0, 0));
		jPanelOudanCenter1.add(new JLabel("中心線のレイヤ名2 "), BorderLayout.WEST);
		jPanelOudanCenter1.add(jTextFieldOudanCenter1, BorderLayout.CENTER);
		jTextFieldOudanCenter1.setText("");
		jPanelOudanDlLine.setLayout(new BorderLayout(0, 0));
		jPanelOudanDlLine.add(new JLabel("DLの横線のレイヤ名 "), BorderLayout.WEST);
		jPanelOudanDlLine.add(jTextFieldOudanDlLine, BorderLayout.CENTER);
		jTextFieldOudanDlLine.setText("DL");
		jPanelOudanDlText.setLayout(new BorderLayout(0, 0));
		jPanelOudanDlText.add(new JLabel("DLのテキストのレイヤ名 "), BorderLayout.WEST);
		jPanelOudanDlText.add(jTextFieldOudanDlText, BorderLayout.CENTER);
		jTextFieldOudanDlText.setText("DL");
		jPanelOudanDistanceEP.setLayout(new BorderLayout(0, 0));
		jPanelOudanDistanceEP.add(new JLabel("EP の追加距離(m) "), BorderLayout.WEST);
		jPanelOudanDistanceEP.add(jTextFieldOudanDistanceEP, BorderLayout.CENTER);
		jTextFieldOudanDistanceEP.setText("0.0");
		jPanelOudanLayerNameGround.setLayout(new BorderLayout(0, 0));
		jPanelOudanLayerNameGround.add(new JLabel("地盤線のレイヤ名 "), BorderLayout.WEST);
		jPanelOudanLayerNameGround.add(jTextFieldOudanLayerNameGround, BorderLayout.CENTER);
		jTextFieldOudanLayerNameGround.setText("地盤線");
		jPanelOudanLayerNameStructure.setLayout(new BorderLayout(0, 0));
		jPanelOudanLayerNameStructure.add(new JLabel("構造物のレイヤ名（空の場合は使わない） "), BorderLayout.WEST);
		jPanelOudanLayerNameStructure.add(jTextFieldOudanLayerNameStructure, BorderLayout.CENTER);
		jTextFieldOudanLayerNameStructure.setText("");
		// The section title states that the cross-section DXF drawings are in millimetres.
		jPanelSection2.setBorder(new TitledBorder(null, "横断図（DXFの単位はmm）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Ten rows, matching the ten cross-section components added below.
		jPanelSection2.setLayout(new GridLayout(10, 1, 0, 0));
		jPanelSection2.add(jPanelOpenDxfOudan);
		jPanelSection2.add(jPanelOudanFileName0);
		jPanelSection2.add(jPanelOudanFileName1);
		jPanelSection2.add(jPanelOudanCenter0);
		jPanelSection2.add(jPanelOudanCenter1);
		jPanelSection2.add(jPanelOudanDlLine);
		jPanelSection2.add(jPanelOudanDlText);
		jPanelSection2.add(jPanelOudanDistanceEP);
		jPanelSection2.add(jPanelOudanLayerNameGround);
		jPanelSection2.add(jPanelOudanLayerNameStructure);
		jPanelCenter.add(jPanelSection2);
		jPanelDepthPitch.setLayout(new BorderLayout(0, 0));
		jPanelDepthPitch.add(new JLabel("深さ方向の計算ピッチ(m) "), BorderLayout.WEST);
		jPanelDepthPitch.add(jTextFieldDepthPitch, BorderLayout.CENTER);
		// The default depth pitch of 0.5 m must stay positive to pass validation.
		jTextFieldDepthPitch.setText("0.5");
		jPanelSaveDxfCheck.setLayout(new BorderLayout(0, 0));
		jPanelSaveDxfCheck.add(new JLabel("確認用の3DのDXFファイル "), BorderLayout.WEST);
		jPanelSaveDxfCheck.add(jTextFieldSaveDxfCheck, BorderLayout.CENTER);
		jPanelSaveDxfCheck.add(jButtonSaveDxfCheck, BorderLayout.EAST);
		jButtonSaveDxfCheck.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// File mode, because a single DXF file is written.
				DialogSave.selectSaveDxf(true, jTextFieldSaveDxfCheck, 0, appMediator.getLandFrame());
			}
		});
		jPanelSaveCsvMisc.setLayout(new BorderLayout(0, 0));
		jPanelSaveCsvMisc.add(new JLabel("堆砂可能量のCSVファイルのフォルダ（空の場合は出力しない） "), BorderLayout.WEST);
		jPanelSaveCsvMisc.add(jTextFieldSaveCsvMisc, BorderLayout.CENTER);
		jPanelSaveCsvMisc.add(jButtonSaveCsvMisc, BorderLayout.EAST);
		jButtonSaveCsvMisc.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Folder mode, because this output is a folder of CSV files.
				DialogSave.selectSaveCsv(false, jTextFieldSaveCsvMisc, 0, appMediator.getLandFrame());
			}
		});
		jPanelSection3.setBorder(new TitledBorder(null, "計算と出力", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows for pitch, check DXF and CSV folder.
		jPanelSection3.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection3.add(jPanelDepthPitch);
		jPanelSection3.add(jPanelSaveDxfCheck);
		jPanelSection3.add(jPanelSaveCsvMisc);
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
		// Unlike dialogs that also pass an action class name, this one builds DialogInit from
		// menuName alone; the file is read before the per-widget calls and saved after them.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Each key matches its field name exactly, and stored values are found by this string, so
		// renaming a key detaches values saved under the old one.
		dialogInit.updateIni(jTextFieldOpenDxfJudan, "jTextFieldOpenDxfJudan", isRead);
		dialogInit.updateIni(jTextFieldJudanLayerNamePlan, "jTextFieldJudanLayerNamePlan", isRead);
		dialogInit.updateIni(jTextFieldJudanLayerNameGround, "jTextFieldJudanLayerNameGround", isRead);
		dialogInit.updateIni(jTextFieldJudanPlanExpandLength, "jTextFieldJudanPlanExpandLength", isRead);
		dialogInit.updateIni(jTextFieldJudanScaleHorizontalDxf, "jTextFieldJudanScaleHorizontalDxf", isRead);
		dialogInit.updateIni(jTextFieldJudanScaleHorizontalMeter, "jTextFieldJudanScaleHorizontalMeter", isRead);
		dialogInit.updateIni(jTextFieldJudanScaleVerticalDxf, "jTextFieldJudanScaleVerticalDxf", isRead);
		dialogInit.updateIni(jTextFieldJudanScaleVerticalMeter, "jTextFieldJudanScaleVerticalMeter", isRead);
		dialogInit.updateIni(jTextFieldJudanNoZeroX, "jTextFieldJudanNoZeroX", isRead);
		dialogInit.updateIni(jTextFieldJudanStartX, "jTextFieldJudanStartX", isRead);
		dialogInit.updateIni(jTextFieldJudanElevationOrg, "jTextFieldJudanElevationOrg", isRead);
		dialogInit.updateIni(jTextFieldJudanElevationDst, "jTextFieldJudanElevationDst", isRead);
		dialogInit.updateIni(jTextFieldOpenDxfOudan, "jTextFieldOpenDxfOudan", isRead);
		dialogInit.updateIni(jTextFieldOudanFileName0, "jTextFieldOudanFileName0", isRead);
		dialogInit.updateIni(jTextFieldOudanFileName1, "jTextFieldOudanFileName1", isRead);
		dialogInit.updateIni(jTextFieldOudanCenter0, "jTextFieldOudanCenter0", isRead);
		dialogInit.updateIni(jTextFieldOudanCenter1, "jTextFieldOudanCenter1", isRead);
		dialogInit.updateIni(jTextFieldOudanDlLine, "jTextFieldOudanDlLine", isRead);
		dialogInit.updateIni(jTextFieldOudanDlText, "jTextFieldOudanDlText", isRead);
		dialogInit.updateIni(jTextFieldOudanDistanceEP, "jTextFieldOudanDistanceEP", isRead);
		dialogInit.updateIni(jTextFieldOudanLayerNameGround, "jTextFieldOudanLayerNameGround", isRead);
		dialogInit.updateIni(jTextFieldOudanLayerNameStructure, "jTextFieldOudanLayerNameStructure", isRead);
		dialogInit.updateIni(jTextFieldDepthPitch, "jTextFieldDepthPitch", isRead);
		dialogInit.updateIni(jTextFieldSaveDxfCheck, "jTextFieldSaveDxfCheck", isRead);
		dialogInit.updateIni(jTextFieldSaveCsvMisc, "jTextFieldSaveCsvMisc", isRead);
		// The save happens only after every widget has been copied into dialogInit.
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
	 * 縦断図のDXFファイル
	 * @return String
	 */
	String getOpenDxfJudan() {
		return jTextFieldOpenDxfJudan.getText();
	}

	/**
	 * 堆砂勾配線のレイヤ名
	 * @return String
	 */
	String getJudanLayerNamePlan() {
		return jTextFieldJudanLayerNamePlan.getText();
	}

	/**
	 * 地盤線のレイヤ名
	 * @return String
	 */
	String getJudanLayerNameGround() {
		return jTextFieldJudanLayerNameGround.getText();
	}

	/**
	 * 堆砂勾配線が1本の場合に下流側へ伸ばす長さ(m)
	 * @return double
	 */
	double getJudanPlanExpandLength() {
		// Parses the current text on each call; only an OK that passed checkValid guarantees the
		// text is numeric.
		return StringUtil.parseDouble(jTextFieldJudanPlanExpandLength.getText());
	}

	/**
	 * 横方向 DXFの長さ
	 * @return double
	 */
	double getJudanScaleHorizontalDxf() {
		// The four scale getters return positive values only after a validated OK, since
		// checkValid enforces positivity.
		return StringUtil.parseDouble(jTextFieldJudanScaleHorizontalDxf.getText());
	}

	/**
	 * 横方向 実際の長さ(m)
	 * @return double
	 */
	double getJudanScaleHorizontalMeter() {
		return StringUtil.parseDouble(jTextFieldJudanScaleHorizontalMeter.getText());
	}

	/**
	 * 縦方向 DXFの長さ
	 * @return double
	 */
	double getJudanScaleVerticalDxf() {
		return StringUtil.parseDouble(jTextFieldJudanScaleVerticalDxf.getText());
	}

	/**
	 * 縦方向 実際の長さ(m)
	 * @return double
	 */
	double getJudanScaleVerticalMeter() {
		return StringUtil.parseDouble(jTextFieldJudanScaleVerticalMeter.getText());
	}

	/**
	 * NO.0 のDXFのX座標
	 * @return double
	 */
	double getJudanNoZeroX() {
		return StringUtil.parseDouble(jTextFieldJudanNoZeroX.getText());
	}

	/**
	 * NO.0 の追加距離(m)
	 * @return double
	 */
	double getJudanStartX() {
		return StringUtil.parseDouble(jTextFieldJudanStartX.getText());
	}

	/**
	 * 基準の標高線のDXFのY座標
	 * @return double
	 */
	double getJudanElevationOrg() {
		return StringUtil.parseDouble(jTextFieldJudanElevationOrg.getText());
	}

	/**
	 * 基準の標高線の標高(m)
	 * @return double
	 */
	double getJudanElevationDst() {
		return StringUtil.parseDouble(jTextFieldJudanElevationDst.getText());
	}

	/**
	 * 横断図のDXFファイルのフォルダ
	 * @return String
	 */
	String getOpenDxfOudan() {
		return jTextFieldOpenDxfOudan.getText();
	}

	/**
	 * 対象の横断図のファイル名に含む文字列1
	 * @return String
	 */
	String getOudanFileName0() {
		return jTextFieldOudanFileName0.getText();
	}

	/**
	 * 対象の横断図のファイル名に含む文字列2
	 * @return String
	 */
	String getOudanFileName1() {
		return jTextFieldOudanFileName1.getText();
	}

	/**
	 * 中心線のレイヤ名1
	 * @return String
	 */
	String getOudanCenter0() {
		return jTextFieldOudanCenter0.getText();
	}

	/**
	 * 中心線のレイヤ名2
	 * @return String
	 */
	String getOudanCenter1() {
		return jTextFieldOudanCenter1.getText();
	}

	/**
	 * DLの横線のレイヤ名
	 * @return String
	 */
	String getOudanDlLine() {
		return jTextFieldOudanDlLine.getText();
	}

	/**
	 * DLのテキストのレイヤ名
	 * @return String
	 */
	String getOudanDlText() {
		return jTextFieldOudanDlText.getText();
	}

	/**
	 * 地盤線のレイヤ名
	 * @return String
	 */
	String getOudanLayerNameGround() {
		return jTextFieldOudanLayerNameGround.getText();
	}

	/**
	 * 構造物のレイヤ名（空の場合は使わない）
	 * @return String
	 */
	String getOudanLayerNameStructure() {
		return jTextFieldOudanLayerNameStructure.getText();
	}

	/**
	 * 深さ方向の計算ピッチ(m)
	 * @return double
	 */
	double getDepthPitch() {
		// After a validated OK this returns a positive value.
		return StringUtil.parseDouble(jTextFieldDepthPitch.getText());
	}

	/**
	 * 確認用の3DのDXFファイル
	 * @return String
	 */
	String getSaveDxfCheck() {
		return jTextFieldSaveDxfCheck.getText();
	}

	/**
	 * 堆砂可能量のCSVファイルのフォルダ（空の場合は出力しない）
	 * @return String
	 */
	String getSaveCsvMisc() {
		return jTextFieldSaveCsvMisc.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks follow the form order except that the EP distance comes last; the first failure
		// shows its own warning and stops.
		if (!SwingUtil.checkString(menuName, "縦断図のDXFファイル(入力)", jTextFieldOpenDxfJudan)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "堆砂勾配線のレイヤ名", jTextFieldJudanLayerNamePlan)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "地盤線のレイヤ名", jTextFieldJudanLayerNameGround)) {
			return false;
		}
		// checkDouble accepts any number, including zero and negative values, while
		// checkPositiveDouble below rejects both.
		if (!SwingUtil.checkDouble(menuName, "堆砂勾配線が1本の場合に下流側へ伸ばす長さ(m)", jTextFieldJudanPlanExpandLength)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "横方向 DXFの長さ", jTextFieldJudanScaleHorizontalDxf)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "横方向 実際の長さ(m)", jTextFieldJudanScaleHorizontalMeter)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "縦方向 DXFの長さ", jTextFieldJudanScaleVerticalDxf)) {
			return false;
		}
		if (!SwingUtil.checkPositiveDouble(menuName, "縦方向 実際の長さ(m)", jTextFieldJudanScaleVerticalMeter)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "NO.0 のDXFのX座標", jTextFieldJudanNoZeroX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "NO.0 の追加距離(m)", jTextFieldJudanStartX)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "基準の標高線のDXFのY座標", jTextFieldJudanElevationOrg)) {
			return false;
		}
		if (!SwingUtil.checkDouble(menuName, "基準の標高線の標高(m)", jTextFieldJudanElevationDst)) {
			return false;
		}
		// The cross-section folder is required even though the filename filters are not.
		if (!SwingUtil.checkString(menuName, "横断図のDXFファイルのフォルダ(入力)", jTextFieldOpenDxfOudan)) {
			return false;
		}
		// Only layer name 1 is checked, so the centre-line name 2 may be left empty.
		if (!SwingUtil.checkString(menuName, "中心線のレイヤ名1", jTextFieldOudanCenter0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DLの横線のレイヤ名", jTextFieldOudanDlLine)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DLのテキストのレイヤ名", jTextFieldOudanDlText)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "地盤線のレイヤ名", jTextFieldOudanLayerNameGround)) {
			return false;
		}
		// A non-positive pitch would be rejected here before any calculation starts.
		if (!SwingUtil.checkPositiveDouble(menuName, "深さ方向の計算ピッチ(m)", jTextFieldDepthPitch)) {
			return false;
		}
		// The 3D check DXF must be given; only the CSV folder may be left empty among the outputs.
		if (!SwingUtil.checkString(menuName, "確認用の3DのDXFファイル(出力)", jTextFieldSaveDxfCheck)) {
			return false;
		}
		// The EP distance is validated last even though its row sits mid-form.
		if (!SwingUtil.checkDouble(menuName, "EP の追加距離(m)", jTextFieldOudanDistanceEP)) {
			return false;
		}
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
		// When the dialog is larger than its parent the offset is negative: a parent at (0, 0)
		// sized 600×400 with an 800×700 dialog gives (-100, -150), which the clamps below raise to
		// (0, 0).
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open and writes nothing to the settings.
		if (!checkValid()) {
			return;
		}
		// Saves to the default settings before isOK is set, so the next constructor call loads
		// these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel discards the edits without saving; the widgets keep their values until the dialog
		// is rebuilt.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result from the chooser means nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loaded values overwrite the widgets in place without repacking.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * EP の追加距離（数値でない場合は報告する）
	 * @param landReport 報告先
	 * @return double
	 */
	double getOudanDistanceEP(LandReport landReport) {
		// Unlike the other numeric getters, this one passes landReport to StringUtil.parseDouble,
		// so the caller must have a report target at hand; after a validated OK the text is
		// already known to be numeric.
		return StringUtil.parseDouble(jTextFieldOudanDistanceEP.getText(), landReport);
	}
}
