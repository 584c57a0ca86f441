/*
 * Measures, at stations spaced along each stream line, the width (間口) between matching contour
 * crossings on both sides and the depth (奥行) to the same contour further along the stream, and
 * writes the results as CSV rows, shapefile records and check info. processDialog collects the
 * settings, then process00 runs a chain from process01 to process05: settings are logged, a
 * segment tile of all contour lines is built once, each stream polyline from a DXF file and/or an
 * SHP file gets its own CSV and shape data, and process05 walks its stations. selectPointIndex0
 * and selectPointIndex1 choose which left and right crossings form the width. The dialog field
 * holds every setting and is read again at several steps, so processDialog must have created it
 * before process00 runs. Progress fields and check counters inherited from the base class are
 * shared across all streams.
 */
package ixdefen.main.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Point4s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 等高線（DXFのポリライン）と渓流線（DXFまたはSHPのポリライン）から、測点毎に渓流線と垂直な線と等高線との交点を求め、
 * 間口・奥行およびその比を計算してCSVファイルやシェープファイルに保存するクラスです。
 *
 * @see ixdefen.main.dxf.DXFContourToValley1Dialog
 */
public class DXFContourToValley1Action extends WelraTroAction {

	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	/** メニュー項目の名前 */
	private static final String MENU_NAME = "等高線から間口と奥行";

	/** SHPファイルにフィールド「ID」があること */
	private static final String SHP_FIELD_NAME_ID = "ID";

	/** 結果を保存するCSV・SHPファイル名の先頭 */
	private static final String SAVE_DXF_SHP_PRE = "間口と奥行";

	/** 出力する数値の小数点以下の桁数 */
	private static final int DECIMAL_PLACE = 3;

	/** 測点の属性フィールド名 */
	private static final String FIELD_NAME_STATION = "測点";
	/** 間口の属性フィールド名 */
	private static final String FIELD_NAME_WIDTH = "間口";
	/** 奥行の属性フィールド名 */
	private static final String FIELD_NAME_DEPTH = "奥行";
	/** 間口/奥行の属性フィールド名 */
	private static final String FIELD_NAME_RATIO = "間口／奥行";

	/** ダイアログ */
	private DXFContourToValley1Dialog dxfContourToValley1Dialog;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator アプリケーションの共通コンポーネント
	 */
	public DXFContourToValley1Action(AppMediator appMediator) {
		// Registers the action under MENU_NAME; the dialog is not built here but on the first
		// processDialog call.
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログを表示します。
	 *
	 * @return true：ダイアログでOKボタンが押され、設定されました。
	 *         false：ダイアログでキャンセルボタンが押されました。
	 */
	@Override
	public boolean processDialog() {

		// 有効化を行う
		hasLicense = true;

		// フレームを取得する
		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログを生成する
		if (dxfContourToValley1Dialog == null) {
			// Built once and kept in the field, so later calls reuse the same dialog; process01 to
			// process05 read their settings from this instance.
			dxfContourToValley1Dialog = new DXFContourToValley1Dialog(MENU_NAME, appMediator);
			dxfContourToValley1Dialog.initialize();
			dxfContourToValley1Dialog.pack();

			// フレームに対してダイアログを中央に配置する
			dxfContourToValley1Dialog.setLocationToCenter(landFrame);

		} else {
			// For a reused dialog only initialize runs again; pack and centering happen only when
			// it is first created.
			dxfContourToValley1Dialog.initialize();
		}

		// ダイアログを表示する
		dxfContourToValley1Dialog.setVisible(true);

		// OKボタンを押したか確認する
		if (!dxfContourToValley1Dialog.isOK()) {
			// Returns false only when the dialog reports it was not confirmed with OK.
			return false;
		}

		return true;
	}

	// WelraTroActionの処理本体
	@Override
	public boolean process00(CheckInfo altInfoForCore, CheckInfo altInfoForConfirm, Rect3d areaMbr) {

		// 処理を開始する
		process01(altInfoForCore, altInfoForConfirm, areaMbr);

		// Returns true even when a later step stops early with a warning, since process01 reports
		// nothing back.
		return true;
	}

	/**
	 * 処理を開始します。
	 *
	 * @param altInfoForCore 等高線との交差の確認情報（nullの場合、出力は行わない）
	 * @param altInfoForConfirm 間口と奥行の確認情報（nullの場合、出力は行わない）
	 * @param areaMbr 対象範囲
	 */
	private void process01(CheckInfo altInfoForCore, CheckInfo altInfoForConfirm, Rect3d areaMbr) {
		// ダイアログの設定値を取得してログに出力する

		// 等高線のDXFフォルダを取得する
		String openDxfContour = dxfContourToValley1Dialog.getOpenDxfContour();
		// 入力確認
		landReport.report(Reportable.REPORT, "等高線のDXFファイルのフォルダ = " + openDxfContour);

		// 測点の間隔を取得する
		double stationPitch = dxfContourToValley1Dialog.getStationPitch();
		// 入力確認
		landReport.report(Reportable.REPORT, "測点の間隔 = " + stationPitch);

		// 間口・奥行の線と等高線の交差数を取得する
		int intersectionCount = dxfContourToValley1Dialog.getIntersectionCount();
		// 入力確認
		landReport.report(Reportable.REPORT, "間口・奥行の線と等高線の交差数 = " + intersectionCount);

		// 渓流から等高線を探す距離を取得する
		double distanceFromStream = dxfContourToValley1Dialog.getDistanceFromStream();
		// 入力確認
		landReport.report(Reportable.REPORT, "渓流から等高線を探す距離 = " + distanceFromStream);

		// 間口と奥行のCSV出力フォルダを取得する
		String saveCsv = dxfContourToValley1Dialog.getSaveCsv();
		// 入力確認
		landReport.report(Reportable.REPORT, "間口と奥行のCSV出力フォルダ = " + saveCsv);

		// 処理を継続する
		process02(altInfoForCore, altInfoForConfirm, areaMbr);
	}

	/**
	 * 渓流線を読み込み、渓流線毎に処理します。
	 *
	 * @param altInfoForCore 等高線との交差の確認情報（nullの場合、出力は行わない）
	 * @param altInfoForConfirm 間口と奥行の確認情報（nullの場合、出力は行わない）
	 * @param areaMbr 対象範囲
	 */
	private void process02(CheckInfo altInfoForCore, CheckInfo altInfoForConfirm, Rect3d areaMbr) {

		// 等高線のセグメントタイルを作成する
		CheckSegmentTile checkSegmentTile = createCheckSegmentTile();
		// Contours are read before any output folder is checked; without the tile no station can
		// be measured, so the whole run ends.
		if (checkSegmentTile == null) {
			return;
		}

		// CSVファイルを保存するディレクトリ
		File saveCsvDir = null;

		// CSVファイル保存フォルダを取得する
		String saveCsv = dxfContourToValley1Dialog.getSaveCsv();
		// An empty or missing CSV folder setting means no CSV output: saveCsvDir stays null and
		// process03 goes straight to process04.
		if (saveCsv != null && saveCsv.length() > 0) {
			// CSVファイルを保存するフォルダ
			saveCsvDir = new File(saveCsv);

			// CSVファイル保存フォルダがあることを確認する
			if (!saveCsvDir.exists()) {
				// A folder that was given but does not exist stops the run before any stream is
				// read, so nothing is written.
				landReport.report(Reportable.WARNING, "間口と奥行のCSVファイル保存フォルダ「" + saveCsv + "」がありません");
				return;
			}
		}

		// SHPファイルを保存するディレクトリ
		File saveShapeDir = null;

		// SHPファイル保存フォルダを取得する
		String saveShp = dxfContourToValley1Dialog.getSaveShp();
		// Same rule for the shapefile folder: an empty setting leaves saveShapeDir null and no
		// shapefile is made.
		if (saveShp != null && saveShp.length() > 0) {
			// SHPファイルを保存するフォルダ
			saveShapeDir = new File(saveShp);

			// SHPファイル保存フォルダがあることを確認する
			if (!saveShapeDir.exists()) {
				landReport.report(Reportable.WARNING, "間口と奥行のシェープファイル保存フォルダ「" + saveShp + "」がありません");
				return;
			}
		}

		// 渓流線のDXFファイルを取得する
		String openDxfValley = dxfContourToValley1Dialog.getOpenDxfValley();
		// The DXF and SHP stream inputs are independent; when both are set, DXF streams are
		// processed first, then SHP streams, with the same tile and folders.
		if (openDxfValley != null && openDxfValley.length() > 0) {
			File openDxfValleyFile = new File(openDxfValley);
			if (!openDxfValleyFile.exists()) {
				landReport.report(Reportable.WARNING, openDxfValleyFile.getAbsolutePath() + "がありません");
				return;
			}

			// DXFファイルを画面表示なしで読み込む
			DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(openDxfValleyFile, appMediator);
			if (dxfData == null) {
				return;
			}

			// レイヤを取得する
			DXFLayer[] dxfLayerArray = dxfData.getDxfLayer();

			// 対象要素数を設定する
			measureCountAll = dxfLayerArray.length;

			// 全レイヤ分、処理する
			for (int iLayer = 0; iLayer < dxfLayerArray.length; iLayer++) {
				// 処理本数を設定する
				measureCountCurrent = iLayer;

				// 処理中を表す文字列を設定する
				measureString0 = "レイヤ " + dxfLayerArray[iLayer].getLayerName();

				// ポリラインを取得する（ポリラインが１本のレイヤのみ対象）
				DXFPolyline[] dxfPolylineArray = dxfLayerArray[iLayer].getPolylineArray();
				// Only layers holding exactly one polyline count as a stream; layers with none or
				// several are skipped silently, and the layer name later names the output files.
				if (dxfPolylineArray == null || dxfPolylineArray.length != 1) {
					continue;
				}

				// 本体の処理を行う
				process03(dxfPolylineArray[0], null, checkSegmentTile, saveCsvDir, saveShapeDir,
						altInfoForCore, altInfoForConfirm, areaMbr);
			}
		}

		// 渓流線のSHPファイルを取得する
		String openShpValley = dxfContourToValley1Dialog.getOpenShpValley();
		// measureCountAll is overwritten here, so progress then counts SHP polylines instead of
		// DXF layers.
		if (openShpValley != null && openShpValley.length() > 0) {
			// SHPファイルを取得する
			File openShpValleyFile = new File(openShpValley);
			if (!openShpValleyFile.exists()) {
				landReport.report(Reportable.WARNING, openShpValleyFile.getAbsolutePath() + "がありません");
				return;
			}

			// SHPファイルを読み込む
			SHPData shpData = SHPReadAction.readShpFile(openShpValleyFile, appMediator);
			// A failed SHP read ends the run; outputs already written for DXF streams remain.
			if (shpData == null) {
				return;
			}

			// ポリラインのシェープであることを確認する
			if (!shpData.isPolyline()) {
				landReport.report(Reportable.WARNING, openShpValleyFile.getAbsolutePath() + "はポリラインのシェープではありません");
				return;
			}

			// フィールド「ID」があることを確認する
			if (!shpData.hasFieldName(SHP_FIELD_NAME_ID)) {
				// The ID field is required because it names each stream's CSV and shapefile and
				// labels its check info.
				landReport.report(Reportable.WARNING, openShpValleyFile.getAbsolutePath() + "にはフィールド「" +
						SHP_FIELD_NAME_ID + "」がありません");
				return;
			}

			// ポリラインの配列を取得する
			SHPPolyline[] shpPolyline = shpData.getPolylineArray();
			if (shpPolyline == null) {
				landReport.report(Reportable.WARNING, openShpValleyFile.getAbsolutePath() + "にはポリラインがありません");
				return;
			}

			// 対象要素数を設定する
			measureCountAll = shpPolyline.length;

			// 全ポリライン分、処理する
			for (int ishp = 0; ishp < shpPolyline.length; ishp++) {
				// 処理本数を設定する
				measureCountCurrent = ishp;

				// フィールド「ID」の値を取得する
				String attributeString = shpPolyline[ishp].getAttributeString(SHP_FIELD_NAME_ID);
				// Records with an empty or missing ID are skipped, since the ID is part of the
				// output file names.
				if (attributeString == null || attributeString.length() <= 0) {
					continue;
				}

				// 処理中を表す文字列を設定する
				measureString0 = SHP_FIELD_NAME_ID + " " + attributeString;

				// 本体の処理を行う
				process03(null, shpPolyline[ishp], checkSegmentTile, saveCsvDir, saveShapeDir,
						altInfoForCore, altInfoForConfirm, areaMbr);
			}
		}
	}

	/**
	 * CSVファイルを開いて、渓流線１本分の処理を行います。
	 *
	 * @param dxfPolyline DXFのポリライン
	 * @param shpPolyline SHPのポリライン
	 * @param checkSegmentTile 等高線のセグメントタイル
	 * @param saveCsvDir CSVファイルを保存するディレクトリ
	 * @param saveShapeDir SHPファイルを保存するディレクトリ
	 * @param altInfoForCore 等高線との交差の確認情報（nullの場合、出力は行わない）
	 * @param altInfoForConfirm 間口と奥行の確認情報（nullの場合、出力は行わない）
	 * @param areaMbr 対象範囲
	 */
	private void process03(DXFPolyline dxfPolyline, SHPPolyline shpPolyline, CheckSegmentTile checkSegmentTile,
			File saveCsvDir, File saveShapeDir, CheckInfo altInfoForCore, CheckInfo altInfoForConfirm, Rect3d areaMbr) {

		// CSVファイルに保存する場合
		if (saveCsvDir != null) {
			// レイヤ
			DXFLayer dxfLayer = null;

			// CSVファイル名
			String saveCsvFileName;

			// DXFのポリラインの場合
			if (dxfPolyline != null) {
				// レイヤを取得する
				dxfLayer = dxfPolyline.getDxfLayer();

				// CSVファイル名を作成する
				saveCsvFileName = SAVE_DXF_SHP_PRE +
				"_" + StringUtil.getBodyName(dxfPolyline.getDxfLayer().getDxfData().getFileName()) +
				"_" + dxfLayer.getLayerName() + ".csv";
			} else
			// SHPのポリラインの場合
			{
				// CSVファイル名を作成する
				saveCsvFileName = SAVE_DXF_SHP_PRE +
				"_" + StringUtil.getBodyName(shpPolyline.getFileName()) +
				"_" + shpPolyline.getAttributeString(SHP_FIELD_NAME_ID) + ".csv";
			}

			// The name joins the prefix, the body name from StringUtil.getBodyName of the source
			// file, and the layer name or ID with underscores; FileOutputStream replaces an
			// existing file of that name.
			File saveCsvFile = new File(saveCsvDir, saveCsvFileName);

			// Only opening the file can raise IOException here; PrintStream keeps later write
			// errors internally instead of throwing, so a failed write still reaches reportSave.
			try {
				// CSVファイルを開く
				FileOutputStream fos = new FileOutputStream(saveCsvFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				PrintStream ps = new PrintStream(bos);

				// 「その他」の列に出力する情報を作成する
				String[] csvTitle = new String[4];
				// csvTitle feeds the "その他" column, one entry per written row, for the first four
				// rows: source file, layer name or ID, station pitch and crossing count.
				if (dxfLayer != null) {
					csvTitle[0] = "ファイル名=" + dxfLayer.getDxfData().getFileName();
					csvTitle[1] = "レイヤ名=" + dxfLayer.getLayerName();
				} else {
					csvTitle[0] = "ファイル名=" + shpPolyline.getFileName();
					csvTitle[1] = "ID=" + shpPolyline.getAttributeString(SHP_FIELD_NAME_ID);
				}
				csvTitle[2] = "測点の間隔 =" + dxfContourToValley1Dialog.getStationPitch();
				csvTitle[3] = "間口・奥行の線と等高線の交差数=" + dxfContourToValley1Dialog.getIntersectionCount();

				// CSVファイルに見出しを追加する
				ps.println("測点,数学X,数学Y,等高線の標高,間口(m),奥行(m),間口/奥行,その他");

				// 本体の処理を行う
				process04(dxfPolyline, shpPolyline, checkSegmentTile, ps, csvTitle, saveShapeDir, altInfoForCore, altInfoForConfirm, areaMbr);

				// CSVファイルを閉じる
				ps.close();

				// 保存したCSVファイルを報告する
				landReport.reportSave(saveCsvFile);

			} catch (IOException ioException) {
				// When the file cannot be opened, process04 is not run for this stream, so its
				// shapefile and check info are skipped too.
				landReport.report(Reportable.WARNING, saveCsvFile.getAbsolutePath() + "の保存でエラーが発生しました");
				ioException.printStackTrace();
			}
		}
		// CSVファイルに保存しない場合
		else {
			// 本体の処理を行う
			process04(dxfPolyline, shpPolyline, checkSegmentTile, null, null, saveShapeDir, altInfoForCore, altInfoForConfirm, areaMbr);
		}
	}

	/**
	 * シェープデータを作成して渓流線１本分の処理を行い、シェープファイルに保存します。
	 *
	 * @param dxfPolyline DXFのポリライン
	 * @param shpPolyline SHPのポリライン
	 * @param checkSegmentTile 等高線のセグメントタイル
	 * @param ps CSVデータを保存するPrintStream
	 * @param csvTitle CSVの「その他」の列に出力する情報
	 * @param saveShapeDir SHPファイルを保存するディレクトリ
	 * @param altInfoForCore 等高線との交差の確認情報（nullの場合、出力は行わない）
	 * @param altInfoForConfirm 間口と奥行の確認情報（nullの場合、出力は行わない）
	 * @param areaMbr 対象範囲
	 */
	private void process04(DXFPolyline dxfPolyline, SHPPolyline shpPolyline, CheckSegmentTile checkSegmentTile, PrintStream ps, String[] csvTitle,
			File saveShapeDir, CheckInfo altInfoForCore, CheckInfo altInfoForConfirm, Rect3d areaMbr) {

		//SHPファイル
		SHPData shpData = null;

		// シェープファイルに保存する場合
		if (saveShapeDir != null) {
			// SHPファイル
			File shpFile = null;

			// DXFのポリラインの場合
			if (dxfPolyline != null) {
				// The shapefile name uses only the prefix and layer name, unlike the CSV name,
				// which also carries the source file body name.
				shpFile = new File(saveShapeDir, SAVE_DXF_SHP_PRE +
						"_" + dxfPolyline.getDxfLayer().getLayerName() + ".shp");
			} else
			// SHPのポリラインの場合
			{
				// For SHP input the record's ID takes the place of the layer name.
				shpFile = new File(saveShapeDir, SAVE_DXF_SHP_PRE +
						"_" + shpPolyline.getAttributeString(SHP_FIELD_NAME_ID) + ".shp");
			}

			// シェープデータを作成する
			shpData = createShpData(shpFile);
		}

		// 本体の処理を行う
		process05(dxfPolyline, shpPolyline, checkSegmentTile, ps, csvTitle, shpData, altInfoForCore, altInfoForConfirm, areaMbr);

		// The file is written only if hasAliveShape reports shapes; process05 adds a record only
		// for fully measured stations.
		if (shpData != null && shpData != null && shpData.hasAliveShape()) {
			// outJdmFile is the inverse of hasLicense; processDialog sets hasLicense to true, so
			// after a dialog run it is false.
			boolean outJdmFile = (hasLicense ? false : true);

			// Writes to the full path given to the SHPData constructor in createShpData.
			SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 3,
					-1, false, appMediator.getLandReport(), outJdmFile);
		}
	}

	/**
	 * 渓流線の測点毎に間口と奥行を計算して、CSV・シェープデータ・確認情報に出力します。
	 *
	 * @param dxfPolyline DXFのポリライン
	 * @param shpPolyline SHPのポリライン
	 * @param checkSegmentTile 等高線のセグメントタイル
	 * @param ps CSVデータを保存するPrintStream
	 * @param csvTitle CSVの「その他」の列に出力する情報
	 * @param shpData SHPデータ
	 * @param altInfoForCore 等高線との交差の確認情報（nullの場合、出力は行わない）
	 * @param altInfoForConfirm 間口と奥行の確認情報（nullの場合、出力は行わない）
	 * @param areaMbr 対象範囲
	 */
	private void process05(DXFPolyline dxfPolyline, SHPPolyline shpPolyline, CheckSegmentTile checkSegmentTile, PrintStream ps, String[] csvTitle,
			SHPData shpData, CheckInfo altInfoForCore, CheckInfo altInfoForConfirm, Rect3d areaMbr) {

		// Debug trace of the layer being measured; SHP streams are not traced.
		if (dxfPolyline != null) {
			Chk.wrt("DXFContourToValley1Action::process05 layer name = " + dxfPolyline.getLayerName());
		}

		// 測点の間隔を取得する
		double stationPitch = dxfContourToValley1Dialog.getStationPitch();

		// 間口・奥行の線と等高線の交差数を取得する
		int intersectionCount = dxfContourToValley1Dialog.getIntersectionCount();

		// 渓流から等高線を探す距離を取得する
		double distanceFromStream = dxfContourToValley1Dialog.getDistanceFromStream();

		// layerName holds the DXF layer name or the SHP ID and prefixes every confirm check-info
		// label.
		Polyline3d polyline3d;
		String layerName;

		// DXFのポリラインの場合
		if (dxfPolyline != null) {
			// レイヤ名を取得する
			layerName = dxfPolyline.getLayerName();

			// 三次元ポリラインを取得する
			polyline3d = dxfPolyline.createPolyline3d();
		} else
		// SHPのポリラインの場合
		{
			// ID名を取得する
			layerName = shpPolyline.getAttributeString(SHP_FIELD_NAME_ID);

			// 三次元ポリラインを取得する
			polyline3d = shpPolyline.createPolyline3d();
		}

		// 線の始点と終点を調べる
		Point3d firstP = polyline3d.getFirstPoint();
		Point3d lastP = polyline3d.getLastPoint();

		// 線の始点と終点から、それぞれ最も近い等高線との交点を求める
		Point4s firstSP = new Point4s();
		Point4s lastSP = new Point4s();
		boolean firstCross = checkSegmentTile.getNearestIntersection(firstP.x, firstP.y,
				lastP.x, lastP.y, false, null, firstSP);
		boolean lastCross = checkSegmentTile.getNearestIntersection(lastP.x, lastP.y,
				firstP.x, firstP.y, false, null, lastSP);

		// 始点側の等高線が高い場合、反転させて渓流線が低い方から高い方へ向くようにする
		if (firstCross && lastCross && firstSP.z > lastSP.z) {
			// Reversal happens only when both ends hit a contour and the start's contour is
			// higher, so stations count from the lower end; e.g. start contour 120 and end contour
			// 100 reverse the line and No.0 moves to the former end. If either end finds no
			// contour, the original direction is kept.
			polyline3d.reverse();
		}

		// ポリラインの構成点数
		int polyline3DNum = polyline3d.size();

		// ポリラインのＸ座標配列
		double[] xi = polyline3d.getX();
		// ポリラインのＹ座標配列
		double[] yi = polyline3d.getY();
		// ポリラインのＺ座標配列を取得する
		polyline3d.getZ();

		// 対象範囲をポリラインで広げる
		areaMbr.expand(polyline3d, false);

		// Shared buffer: each getAllIntersection1 call fills it, so the sorted left array is taken
		// from it before the right-side call fills it again.
		ArrayList<Point3s> interlist = new ArrayList<Point3s>(1000);

		// 測点（間隔毎のポイント）
		Point3d keyP;

		// CSVの「その他」の列に出力する情報の番号（行を追う毎に次の情報を出力する）
		int iNear = 0;

		// 測点の間隔毎に、渓流線と垂直な線と等高線との交点から間口と奥行を計算する
		String attributeString = "";
		// Station keyNo lies at keyNo × stationPitch along the line in plan, e.g. a pitch of 20
		// puts No.3 at 60; the loop ends when getPointDistance2D returns null, with 1,000,000
		// passes as an upper bound.
		for (int keyNo = 0; keyNo < 1000000; keyNo++) {
			// 測点の距離を計算する
			double keyDistance = stationPitch * keyNo;

			// ３次元ポリライン上の測点を計算する
			keyP = polyline3d.getPointDistance2D(keyDistance);
			if (keyP == null) {
				break;
			}

			// 左側に垂直に伸びる点の座標を探す
			boolean side = true; // 左
			// getPerpendicularPoint returns its point through the static fields
			// Geom2d.intersectionX and intersectionY, so they are copied into px0/py0 before the
			// right-side call fills the same fields. A station where either side fails is skipped
			// without any CSV row, unlike the later failures, which still write one.
			if (!Geom2d.getPerpendicularPoint(polyline3DNum, xi, yi, keyDistance, side,
					distanceFromStream)) {
				continue;
			}
			double px0 = Geom2d.intersectionX;
			double py0 = Geom2d.intersectionY;

			// 右側に垂直に伸びる点の座標を探す
			side = false; // 右
			if (!Geom2d.getPerpendicularPoint(polyline3DNum, xi, yi, keyDistance, side,
					distanceFromStream)) {
				continue;
			}
			double px1 = Geom2d.intersectionX;
			double py1 = Geom2d.intersectionY;

			// 測点から左側の線と等高線との交点を計算する
			int interCount0 = checkSegmentTile.getAllIntersection1(keyP.x, keyP.y, px0, py0, null, interlist);
			// No contour crossing on the left: a row with only station and coordinates is written,
			// leaving four empty value columns, so the station still appears in the CSV.
			if (interCount0 <= 0) {
				if (ps != null) {
					// CSVに出力する
					ps.print("No." + keyNo + "," + Fmt.fmt(keyP.x, DECIMAL_PLACE) + "," + Fmt.fmt(keyP.y, DECIMAL_PLACE) + ",,,,");

					// CSVのタイトルがある場合
					if (csvTitle != null) {
						// CSVのタイトルが最後までいったかを調べる
						if (iNear < csvTitle.length) {
							// iNear advances only when a title is printed, so the first four
							// written rows of any kind carry the four csvTitle entries and later
							// rows end after the ratio column.
							ps.print("," + csvTitle[iNear]);
							iNear++;
						}
					}

					// 最後まできたら、改行する
					ps.println();
				}

				continue;
			}

			// 測点から近い順にソートする
			Point3s[] interp0 = Point3sUtil.sortFromXy(interlist, keyP.x, keyP.y);

			// 測点から右側の線と等高線との交点を計算する
			int interCount1 = checkSegmentTile.getAllIntersection1(keyP.x, keyP.y, px1, py1, null, interlist);
			// The right side is handled like the left; the left results are already held in
			// interp0 and interCount0 before interlist is reused.
			if (interCount1 <= 0) {
				if (ps != null) {
					// CSVに出力する
					ps.print("No." + keyNo + "," + Fmt.fmt(keyP.x, DECIMAL_PLACE) + "," + Fmt.fmt(keyP.y, DECIMAL_PLACE) + ",,,,");

					// CSVのタイトルがある場合
					if (csvTitle != null) {
						// CSVのタイトルが最後までいったかを調べる
						if (iNear < csvTitle.length) {
							ps.print("," + csvTitle[iNear]);
							iNear++;
						}
					}

					// 最後まできたら、改行する
					ps.println();
				}

				continue;
			}

			// 測点から近い順にソートする
			Point3s[] interp1 = Point3sUtil.sortFromXy(interlist, keyP.x, keyP.y);

			// 等高線との交差を確認情報に出力する
			if (altInfoForCore != null) {
				// consecutiveChecked rises once per station, so all crossings of one station share
				// one check number; labels number them from 1 in order of distance from the
				// station.
				++consecutiveChecked;

				// 測点から左横の線と等高線との交点
				for (int ip = 0; ip < interCount0; ip++) {
					// 交点を作成する
					Point3d errP0 = new Point3d(interp0[ip].x, interp0[ip].y, interp0[ip].z);
					// 交点を表す属性文字列を作成する
					attributeString = "等高線との交差 " + "左 " + (ip + 1) + " z=" + interp0[ip].z;
					// 確認情報に出力する
					altInfoForCore.addInfo(consecutiveChecked, attributeString, errP0, errP0);
				}

				// 測点から右横の線と等高線との交点
				for (int ip = 0; ip < interCount1; ip++) {
					// 交点を作成する
					Point3d errP0 = new Point3d(interp1[ip].x, interp1[ip].y, interp1[ip].z);
					// 交点を表す属性文字列を作成する
					attributeString = "等高線との交差 " + "右 " + (ip + 1) + " z=" + interp1[ip].z;
					// 確認情報に出力する
					altInfoForCore.addInfo(consecutiveChecked, attributeString, errP0, errP0);
				}
			}

			// 左右で標高が一致する交点のインデックスを選ぶ
			int[] interSP = selectPointIndex0(interp0, interp1, intersectionCount);

			// 左右で標高が一致する交点が無い場合
			if (interSP == null) {
				// No height appears on both sides, so no width can be formed; the station is
				// skipped without a CSV row.
				continue;
			}

			// 測点から終点までの部分ポリラインを取得する
			Polyline3d polyline3d1 = Polyline3dUtil.getPartPolyline(polyline3d, keyP.x, keyP.y,
					xi[polyline3DNum - 1], yi[polyline3DNum - 1]);
			// getPartPolyline cuts the stream from the station to its last vertex, so the depth
			// contour is searched only ahead of the station in the line's current direction.
			if (polyline3d1 == null) {
				Chk.wrt("DXFContourToValley1Action::process05 polyline3d1 is null");

				if (ps != null) {
					// CSVに出力する
					ps.print("No." + keyNo + "," + Fmt.fmt(keyP.x, DECIMAL_PLACE) + "," + Fmt.fmt(keyP.y, DECIMAL_PLACE) + ",,,,");

					// CSVのタイトルがある場合
					if (csvTitle != null) {
						// CSVのタイトルが最後までいったかを調べる
						if (iNear < csvTitle.length) {
							ps.print("," + csvTitle[iNear]);
							iNear++;
						}
					}

					// 最後まできたら、改行する
					ps.println();
				}

				continue;
			}

			// 選ばれた交点の標高値
			double targetZ = interp0[interSP[0]].z;

			// 部分ポリラインと同じ標高値の等高線との交点を求める
			Point4s addZP = new Point4s();
			// getIntersectionContour looks on the partial line for a crossing with a contour of
			// exactly targetZ, the height shared by the chosen left and right points; addZP
			// receives the point and, through getSource, the contour it lies on.
			boolean intersectionStatus = checkSegmentTile.getIntersectionContour(polyline3d1.size(),
					polyline3d1.getX(), polyline3d1.getY(), targetZ, addZP);
			// No contour of that height ahead of the station: a coordinates-only CSV row is
			// written, as in the other failure cases.
			if (intersectionStatus == false) {
				if (ps != null) {
					// CSVに出力する
					ps.print("No." + keyNo + "," + Fmt.fmt(keyP.x, DECIMAL_PLACE) + "," + Fmt.fmt(keyP.y, DECIMAL_PLACE) + ",,,,");

					// CSVのタイトルがある場合
					if (csvTitle != null) {
						// CSVのタイトルが最後までいったかを調べる
						if (iNear < csvTitle.length) {
							ps.print("," + csvTitle[iNear]);
							iNear++;
						}
					}

					// 最後まできたら、改行する
					ps.println();
				}

				continue;
			}

			// 間口（左右の交点間の距離）と奥行（測点から渓流線上の交点までの距離）を計算する
			double divisionDistance = Math.sqrt((interp0[interSP[0]].x - interp1[interSP[1]].x) * (interp0[interSP[0]].x - interp1[interSP[1]].x) +
					(interp0[interSP[0]].y - interp1[interSP[1]].y) * (interp0[interSP[0]].y - interp1[interSP[1]].y));
			// Both distances are planar, using x and y only. Example: left (0, 10) and right (0,
			// -20) give a width of 30; a depth point at (15, 0) from a station at (0, 0) gives a
			// depth of 15 and a ratio of 2.000. A depth of 0 makes the double division yield
			// Infinity or NaN.
			double targetDistance = Math.sqrt((keyP.x - addZP.x) * (keyP.x - addZP.x) +
					(keyP.y - addZP.y) * (keyP.y - addZP.y));

			// 間口・奥行から間口/奥行を計算する
			double frontBack = divisionDistance / targetDistance;

			// CSVに出力する
			if (ps != null) {
				// A complete row holds station, x, y, the shared contour height, width, depth and
				// ratio, each to DECIMAL_PLACE decimals, followed by a csvTitle entry for the
				// first four rows.
				ps.print("No." + keyNo + "," + Fmt.fmt(keyP.x, DECIMAL_PLACE) + "," + Fmt.fmt(keyP.y, DECIMAL_PLACE) + "," +
						Fmt.fmt(targetZ, DECIMAL_PLACE) + "," + Fmt.fmt(divisionDistance, DECIMAL_PLACE) + "," +
						Fmt.fmt(targetDistance, DECIMAL_PLACE) + "," + Fmt.fmt(frontBack, DECIMAL_PLACE));

				// CSVのタイトルがある場合
				if (csvTitle != null) {
					// CSVのタイトルが最後までいったかを調べる
					if (iNear < csvTitle.length) {
						ps.print("," + csvTitle[iNear]);
						iNear++;
					}
				}

				// 最後まできたら、改行する
				ps.println();
			}

			// シェープデータが有る場合
			if (shpData != null) {
				// shpDataからシェープレコードを作成する
				SHPRecord shapeRecord = shpData.createNewRecord();

				// 測点を属性フィールドに追加する
				shapeRecord.setAttributeString(FIELD_NAME_STATION, "No." + keyNo);

				// 間口を属性フィールドに追加する
				shapeRecord.setAttributeString(FIELD_NAME_WIDTH, Fmt.fmt(divisionDistance, DECIMAL_PLACE));

				// 奥行を属性フィールドに追加する
				shapeRecord.setAttributeString(FIELD_NAME_DEPTH, Fmt.fmt(targetDistance, DECIMAL_PLACE));

				// 間口/奥行を属性フィールドに追加する
				shapeRecord.setAttributeString(FIELD_NAME_RATIO, Fmt.fmt(frontBack, DECIMAL_PLACE));

				// 間口のポリラインを作成してSHPレコードに追加する
				Polyline3d pl = new Polyline3d(2);
				// Both ends of the width line take targetZ, the common height of the two chosen
				// crossings.
				pl.add(interp0[interSP[0]].x, interp0[interSP[0]].y, targetZ);
				pl.add(interp1[interSP[1]].x, interp1[interSP[1]].y, targetZ);
				shapeRecord.addElement(new SHPPolyline(pl, true, false, shapeRecord));

				// 奥行のポリラインを作成してSHPレコードに追加する
				Polyline3d pl4RestoreZ = new Polyline3d(2);
				// The depth line is likewise set to targetZ at both ends.
				pl4RestoreZ.add(keyP.x, keyP.y, targetZ);
				pl4RestoreZ.add(addZP.x, addZP.y, targetZ);
				shapeRecord.addElement(new SHPPolyline(pl4RestoreZ, true, false, shapeRecord));

				// 奥行の先の等高線
				Polyline3d intersectionPoly = (Polyline3d) addZP.getSource();
				// The record receives clone() results rather than the polylines held in the tile.
				shapeRecord.addElement(new SHPPolyline((Polyline3d)intersectionPoly.clone(), true, false, shapeRecord));

				// 左側の交点の等高線（奥行の先の等高線と異なる場合）
				Polyline3d counterPoly0 = (Polyline3d) interp0[interSP[0]].getSource();
				// The comparison is by identity: a side contour is added only when it is a
				// different object from the depth contour, so one record holds three to five
				// polylines.
				if (counterPoly0 != intersectionPoly) {
					shapeRecord.addElement(new SHPPolyline((Polyline3d)counterPoly0.clone(), true, false, shapeRecord));
				}
				// 右側の交点の等高線（奥行の先の等高線と異なる場合）
				Polyline3d counterPoly1 = (Polyline3d) interp1[interSP[1]].getSource();
				if (counterPoly1 != intersectionPoly) {
					shapeRecord.addElement(new SHPPolyline((Polyline3d)counterPoly1.clone(), true, false, shapeRecord));
				}

				// shapeDataへシェープレコードを追加する
				shpData.addRecord(shapeRecord);
			}

			// 間口と奥行を確認情報に出力する
			if (altInfoForConfirm != null) {
				// 等高線と渓流線の交点
				Point3d intersectionP = new Point3d(addZP.x, addZP.y, addZP.z);
				// consecutiveConfirm rises once per station, grouping its five entries (depth
				// point, left line, right line, depth line and contour) under one number.
				++consecutiveConfirm;
				// 確認情報に出力する
				attributeString = layerName + " 等高線と渓流線の交点 Z=" + addZP.z;
				altInfoForConfirm.addInfo(consecutiveConfirm, attributeString, intersectionP, intersectionP);

				// 測点から左側の交点への線と点を追加する
				Polyline3d leftLine = new Polyline3d(2);
				leftLine.add(keyP.x, keyP.y, targetZ);
				leftLine.add(interp0[interSP[0]].x, interp0[interSP[0]].y, targetZ);
				Point3d leftPoint = new Point3d(interp0[interSP[0]].x, interp0[interSP[0]].y, targetZ);
				// 確認情報に出力する
				attributeString = layerName + " 等高線との交点 左 Z=" + leftPoint.z;
				altInfoForConfirm.addInfo(consecutiveConfirm, attributeString, leftLine, leftPoint, leftLine);

				// 測点から右側の交点への線と点を追加する
				Polyline3d rightLine = new Polyline3d(2);
				rightLine.add(keyP.x, keyP.y, targetZ);
				rightLine.add(interp1[interSP[1]].x, interp1[interSP[1]].y, targetZ);
				Point3d rightPoint = new Point3d(interp1[interSP[1]].x, interp1[interSP[1]].y, targetZ);
				// 確認情報に出力する
				attributeString = layerName + " 等高線との交点 右 Z=" + rightPoint.z;
				altInfoForConfirm.addInfo(consecutiveConfirm, attributeString, rightLine, rightPoint, rightLine);

				// 奥行の線と点を追加する
				Polyline3d middleLine = new Polyline3d(2);
				middleLine.add(keyP.x, keyP.y, targetZ);
				// Unlike the other lines, the far end of the depth line keeps addZP.z instead of
				// targetZ.
				middleLine.add(addZP.x, addZP.y, addZP.z);
				Point3d middlePoint = new Point3d(addZP.x, addZP.y, addZP.z);
				// 確認情報に出力する
				attributeString = layerName + " 等高線との交点 中 Z=" + middlePoint.z;
				altInfoForConfirm.addInfo(consecutiveConfirm, attributeString, middleLine, middlePoint, middleLine);

				// 奥行の先の等高線とその一番目の点を追加する
				Polyline3d guidePoly = (Polyline3d) ((Polyline3d) addZP.getSource()).clone();
				// The contour's first vertex serves as the point marker and its first z as the
				// height in the label.
				Point3d guidePoint = guidePoly.getFirstPoint();
				// 確認情報に出力する
				attributeString = layerName + " 等高線 標高値=" + guidePoly.getZ(0);
				altInfoForConfirm.addInfo(consecutiveConfirm, attributeString, guidePoly, guidePoint, guidePoly);
			}
		}
	}

	/**
	 * 左右の交点の配列から、標高値が一致する交点の組を指定の交差数目まで探して、そのインデックスを返します。
	 * <p>指定の交差数目まで見つからない場合は、最後に見つかった組を返します。
	 *
	 * @param interSP0 測線の左側と等高線の交点を測点から近い順に並べたPoint3sオブジェクトの配列
	 * @param interSP1 測線の右側と等高線の交点を測点から近い順に並べたPoint3sオブジェクトの配列
	 * @param intersectionCount 間口・奥行の線と等高線の交差数
	 *
	 * @return int型の配列：[0]...interSP0のindex、[1]...interSP1のindex
	 *		   標高値が一致する組が１つも見つからない場合 > null
	 */
	private int[] selectPointIndex0(Point3s[] interSP0, Point3s[] interSP1, int intersectionCount) {

		// 最初に標高値が一致する組を探す
		int interSPArray[] = selectPointIndex1(interSP0, interSP1);

		// 一致する標高が全く見つからない場合
		if (interSPArray == null) {
			return null;
		}
		// 間口・奥行の線と等高線の交差数が１以下の場合
		else if (intersectionCount <= 1) {
			// A crossing count of 1 or less, including zero or negative values, uses the first
			// matching pair from selectPointIndex1.
			return interSPArray;
		}

		// 最後に見つかった組のインデックス
		int[] inter = { interSPArray[0], interSPArray[1] };

		// 一致した組の数
		int interSPCount = 1;

		// 一致した組の次から探す
		interSPArray[0]++;
		// Both indices step past the first match before the walk below; interSPArray was created
		// by selectPointIndex1, so changing it affects nothing else.
		interSPArray[1]++;

		// Equal heights record a new pair and advance both sides; otherwise only the side with the
		// lower height advances. Example: count 2, left z {102,104,106}, right z {100,102,104}:
		// the first pair is (0,1), then left 1 and right 2 both hold 104, giving (1,2); the count
		// reaches 2 and (1,2) is returned.
		while (interSPArray[0] < interSP0.length && interSPArray[1] < interSP1.length) {
			// 標高値が一致する場合
			if (interSP0[interSPArray[0]].z == interSP1[interSPArray[1]].z) {
				// 見つかった組を採用する
				inter[0] = interSPArray[0];
				inter[1] = interSPArray[1];

				// 指定の交差数分見つかった場合
				interSPCount++;
				// With fewer matches than requested, the loop ends when a side runs out and the
				// last match found is returned, so this method returns null only when
				// selectPointIndex1 finds nothing.
				if (interSPCount >= intersectionCount) {
					break;
				}
				// 左右とも次へ進める
				interSPArray[0]++;
				interSPArray[1]++;
			}
			// 左側の標高値が小さい場合、左側を進める
			else if (interSP0[interSPArray[0]].z < interSP1[interSPArray[1]].z) {
				interSPArray[0]++;
			}
			// 右側の標高値が小さい場合、右側を進める
			else {
				interSPArray[1]++;
			}
		}

		return inter;
	}

	/**
	 * 左右の交点の配列から、標高値が一致する最初の交点の組を探して、そのインデックスを返します。
	 * <p>先頭の標高値が大きい側の配列を外側のループとして探します。
	 *
	 * @param interSP0 測線の左側と等高線の交点を測点から近い順に並べたPoint3sオブジェクトの配列
	 * @param interSP1 測線の右側と等高線の交点を測点から近い順に並べたPoint3sオブジェクトの配列
	 *
	 * @return int型の配列：[0]...interSP0のindex、[1]...interSP1のindex
	 *		   １つも見つからない場合 > null
	 */
	private int[] selectPointIndex1(Point3s[] interSP0, Point3s[] interSP1) {
		// 見つかった左右のインデックス
		int[] inter = new int[2];

		// 先頭同士の標高値が一致する場合
		if (interSP0[0].z == interSP1[0].z) {
			// Both arrays must be non-empty; process05 calls this only after both crossing counts
			// were positive. Equal heads mean the nearest crossing on each side already matches.
			inter[0] = 0;
			inter[1] = 0;

			return inter;
		}
		// 左側の先頭の標高値が大きい場合
		else if (interSP0[0].z >= interSP1[0].z) {
			// 外側のループ > 左側の配列数
			for (int interSP0Index = 0; interSP0Index < interSP0.length; interSP0Index++) {
				// 内側のループ > 右側の配列数
				for (int interSP1Index = 0; interSP1Index < interSP1.length; interSP1Index++) {
					// 左側と右側のＺ値を比べて、一致した場合 > ループ打ち切り
					if (interSP0[interSP0Index].z == interSP1[interSP1Index].z) {
						// The equal-head case returned above, so here the left head is strictly
						// higher and left indices drive the outer loop. The first match in that
						// order wins: the earliest matching left crossing, then the earliest
						// matching right one. Example: left {102,104}, right {100,102} gives
						// (0,1).
						inter[0] = interSP0Index;
						inter[1] = interSP1Index;

						return inter;
					}
				}
			}
		}
		// 右側の先頭の標高値が大きい場合
		else {
			// 外側のループ > 右側の配列数
			for (int interSP1Index = 0; interSP1Index < interSP1.length; interSP1Index++) {
				// 内側のループ > 左側の配列数
				for (int interSP0Index = 0; interSP0Index < interSP0.length; interSP0Index++) {
					// 右側と左側のＺ値を比べて、一致した場合 > ループ打ち切り
					if (interSP0[interSP0Index].z == interSP1[interSP1Index].z) {
						// Mirror case: the right head is higher, so right indices drive the
						// search.
						inter[0] = interSP0Index;
						inter[1] = interSP1Index;

						return inter;
					}
				}
			}
		}

		// Null when no height occurs in both arrays; heights are compared with exact double
		// equality.
		return null;
	}

	/**
	 * 等高線のDXFファイルを読み込み、等高線との交差判定に使うセグメントタイルを作成します。
	 *
	 * @return セグメントタイル。作成できない場合はnull
	 */
	private CheckSegmentTile createCheckSegmentTile() {
		String[] dxfContourLayer = dxfContourToValley1Dialog.getLayerContour();
		// Contour layer names are required, since only polylines on those layers are collected.
		if (dxfContourLayer == null) {
			landReport.report(Reportable.WARNING, "ダイアログで等高線のレイヤが指定さ入れていません");
			return null;
		}

		// 等高線のDXFを読み込むフォルダを取得する
		File openDxfContourFile = new File(dxfContourToValley1Dialog.getOpenDxfContour());
		File[] listupDxfFiles = DXFFileUtil.listupDxfFiles(openDxfContourFile, landReport);
		// A null list from listupDxfFiles is reported as a folder without DXF files.
		if (listupDxfFiles == null) {
			landReport.report(Reportable.WARNING, openDxfContourFile.getAbsolutePath() +
					"にDXFファイルがありません");
			return null;
		}

		// DXFポリラインを集める配列リスト
		ArrayList<Polyline3d> polyline3dArray = new ArrayList<Polyline3d>(100000);

		// 測定文字列に「DXF読み込み」を示す文字列を設定する
		measureString0 = "等高線のDXFリード";

		// 対象本数を設定する
		measureCountAll = listupDxfFiles.length;

		// 等高線のDXFを読み込む
		DXFData dxfContour;
		// Every DXF file in the folder is read; a file that fails to read is skipped, not fatal.
		for (int ifile = 0; ifile < listupDxfFiles.length; ifile++) {
			// 測定文字列を設定する
			measureString1 = (ifile + 1) + " / " + listupDxfFiles.length + " " + listupDxfFiles[ifile].getName();
			// 対象本数を設定する
			measureCountCurrent = ifile;

			// DXFファイルオブジェクト
			File dxfFile = listupDxfFiles[ifile];

			// DXFファイルを画面表示なしで読み込む
			dxfContour = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile, appMediator);
			if (dxfContour == null) {
				continue;
			}

			// 等高線のレイヤからポリラインとラインを取得する
			Polyline3d[] polyline3dAll = DXFDataUtil.getPolylineAndLine(dxfContour, dxfContourLayer,
					true, true);
			// Polylines and lines from the chosen layers of all files are pooled into one list, so
			// a single tile covers contours from every file.
			if (polyline3dAll != null) {
				// 配列リストに追加する
				for (int iPoly3d = 0; iPoly3d < polyline3dAll.length; iPoly3d++) {
					polyline3dArray.add(polyline3dAll[iPoly3d]);
				}

				// 処理がキャンセルされたかを調べる／キャンセルされたら、nullを返す
				if (measureCanceled) {
					// Cancellation is checked only after a file contributed lines; the null result
					// makes process02 end without output.
					return null;
				}
			}
		}

		// 等高線のレイヤにポリラインやラインが無い場合、エラーを出力する
		if (polyline3dArray.isEmpty()) {
			// Reached when no file contributed any line on the chosen layers.
			landReport.report(Reportable.WARNING, openDxfContourFile.getAbsolutePath() +
					"のDXFの等高線のレイヤにライン・ポリラインがありません");
			return null;
		}

		// 配列のリストを配列に変換する
		Object[] object = polyline3dArray.toArray();

		// ポリラインの配列を作成する
		Polyline3d[] polyline3d = new Polyline3d[object.length];

		// 配列の要素をコピーする
		System.arraycopy(object, 0, polyline3d, 0, object.length);

		// ログに本数を出力する
		landReport.report(Reportable.REPORT, "等高線の本数 = " + polyline3d.length);

		// 等高線のセグメントタイルを生成する
		return CheckSegmentTileUtil.createCheckSegmentTile(polyline3d);
	}

	/**
	 * シェープデータ（間口と奥行の折れ線用）を作成する
	 *
	 * @param shpFile 作成するシェープファイルオブジェクト
	 *
	 * @return 作成されたシェープデータ
	 */
	private SHPData createShpData(File shpFile) {
		// 作成する属性数を設定する
		int fieldCount = 4;

		//作成するフィールド名を設定する配列
		String[] fieldName = new String[fieldCount];

		// 作成するフィールド型を設定する配列（'C':文字列型、'N':数値型）
		char[] fieldType = new char[fieldCount];

		// 作成するフィールド長さを設定する配列
		int[] fieldLen = new int[fieldCount];

		// 作成するフィールド精度を設定する配列
		int[] fieldDec = new int[fieldCount];

		// 使用しない設定
		int[] hintSHPData = null;

		// 使用しない設定
		int[] hintFieldIdx = null;

		// 測点のフィールドを作成する
		int fieldIndex = 0;
		// The station field is text of width 10; width, depth and ratio are numeric fields of
		// width 10 with DECIMAL_PLACE decimals, matching the strings process05 formats with
		// Fmt.fmt under the same field names.
		fieldName[fieldIndex] = FIELD_NAME_STATION;
		fieldType[fieldIndex] = 'C';
		fieldLen[fieldIndex] = 10;
		fieldDec[fieldIndex] = 0;

		// 間口のフィールドを作成する
		fieldIndex++;
		fieldName[fieldIndex] = FIELD_NAME_WIDTH;
		fieldType[fieldIndex] = 'N';
		fieldLen[fieldIndex] = 10;
		fieldDec[fieldIndex] = DECIMAL_PLACE;

		// 奥行のフィールドを作成する
		fieldIndex++;
		fieldName[fieldIndex] = FIELD_NAME_DEPTH;
		fieldType[fieldIndex] = 'N';
		fieldLen[fieldIndex] = 10;
		fieldDec[fieldIndex] = DECIMAL_PLACE;

		// 間口／奥行のフィールドを作成する
		fieldIndex++;
		fieldName[fieldIndex] = FIELD_NAME_RATIO;
		fieldType[fieldIndex] = 'N';
		fieldLen[fieldIndex] = 10;
		fieldDec[fieldIndex] = DECIMAL_PLACE;

		// 上記の指定でSHPファイルデータを生成する
		SHPData shpData = new SHPData(13,
				shpFile.getName(), shpFile.getAbsolutePath(), fieldName, fieldType,
				fieldLen, fieldDec, hintSHPData, hintFieldIdx, landReport);

		// シェープデータを編集可能にする
		shpData.setEditable();

		// Returned editable, so process05 can add a record for each measured station before
		// process04 writes the file.
		return shpData;
	}
}
