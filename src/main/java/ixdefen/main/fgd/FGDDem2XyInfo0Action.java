/*
 * Turns a folder of elevation-model files into one boundary outline per file, expressed in the
 * coordinate system chosen in the dialog. The outlines feed the check list and, when the dialog
 * gives a name for each, DXF, SHP and KML output files. processDialog must run before process00,
 * because process01 and every save step read their folder, options and file names from the dialog
 * field that processDialog creates. The main path is process00 → process01 →
 * FGDDem2InfoUtil.createFGDDem2Info → processCheckInfo → processSaveDxf → processSaveShp →
 * processSaveKml, all sharing the same info array. Without a licence, DXF and SHP writing is
 * passed a limited flag.
 */
package ixdefen.main.fgd;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * <h3>数値標高モデルの範囲情報</h3>
 */
public class FGDDem2XyInfo0Action extends WelraTroAction {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "数値標高モデルの範囲情報";

	/** 数値標高モデルの範囲情報ダイアログ */
	private FGDDem2XyInfo0Dialog fgdDem2XyInfo0Dialog;

	/** Zの値 */
	private static final double COORDINATE_Z = -999.0;

	/** SHPの属性項目名XML */
	private static final String FIELD_NAME_XML = "XML";

	/** SHPの属性項目名ZIP */
	private static final String FIELD_NAME_ZIP = "ZIP";

	/**
	 * コンストラクタ
	 *
	 * @param hasLicense ライセンス有(true)／無(false)
	 * @param am         アプリケーション・メディエーター
	 */
	public FGDDem2XyInfo0Action(boolean hasLicense, AppMediator am) {
		// The menu name doubles as the action title used in the dialogs below.
		super(MENU_NAME, hasLicense, am);
	}

	/**
	 * ダイアログを表示して処理オプションを選択する
	 * </p>
	 * 実装したサブクラスのみ使用できる
	 * <br>親クラスの処理が先に実行される
	 *
	 * @return 成功時はtrue
	 */
	@Override
	public boolean processDialog() {

		// 親クラスの処理を最初に実行する
		super.measureInitialize();

		// Without a licence the user is asked to confirm first; declining returns false before any
		// dialog is created or shown.
		if (!hasLicense) {
			// 製品評価版の場合は警告を表示する
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報しか保存しません")) {
				return false;
			}
		}

		LandFrame lf = appMediator.getLandFrame();

		// 設定ダイアログを生成する
		if (fgdDem2XyInfo0Dialog == null) {
			// The dialog is built, packed and centred only on the first call; later calls reuse it
			// and only reinitialise it, so its window position is kept.
			fgdDem2XyInfo0Dialog = new FGDDem2XyInfo0Dialog(MENU_NAME, appMediator);
			fgdDem2XyInfo0Dialog.initialize();
			fgdDem2XyInfo0Dialog.pack();
			// ダイアログの位置をフレームの中央に設定する
			fgdDem2XyInfo0Dialog.setLocationToCenter(lf);
		}
		else {
			// ダイアログを初期化する
			fgdDem2XyInfo0Dialog.initialize();
		}

		// ダイアログをモーダルとして表示する
		fgdDem2XyInfo0Dialog.setVisible(true);
		// setVisible on a modal dialog blocks until it closes, so isOK reflects the button that
		// was pressed.
		if (!fgdDem2XyInfo0Dialog.isOK())
			// キャンセルされた場合はfalseを返す
			return false;

		// OKされた場合はtrueを返す
		return true;
	}

	/**
	 * コアとなる処理を実装する
	 *
	 * @param targetFile           チェック情報
	 * @param informationArray     情報部
	 * @param targetDirectoryState 範囲
	 * @return 成功時はtrue
	 */
	@Override
	public boolean process00(CheckInfo targetFile, CheckInfo informationArray, Rect3d targetDirectoryState) {

		// コアとなる処理を実行する
		process01(targetFile, informationArray, targetDirectoryState);

		// process01 has no result value, so true is returned whether it finished or stopped early
		// at a missing folder or an interrupted read.
		return true;
	}

	/**
	 * コアとなる処理を実行する
	 *
	 * @param targetFile           チェック情報
	 * @param informationArray     情報部
	 * @param targetDirectoryState 範囲
	 */
	private void process01(CheckInfo targetFile, CheckInfo informationArray, Rect3d targetDirectoryState) {

		// If the folder named in the dialog is missing, a warning is shown and nothing is
		// reported, checked or saved.
		File openXml = new File(fgdDem2XyInfo0Dialog.getOpenXml());

		if (!openXml.exists()) {
			appMediator.showWarningDialog(MENU_NAME, "基盤地図情報の数値標高モデルのフォルダ「"
					+ openXml.getAbsolutePath() + "」がありません");
			return;
		}

		// ディレクトリ処理を報告する
		landReport.reportOpen(openXml);

		// 基盤地図情報数値標高モデルの拡張子による分類を参照生成する
		new FGDDem2Mediator(appMediator);

		// The flag passed as the third argument of createFGDDem2Info is the negation of the
		// dialog's isMeshSize_01_05 choice.
		boolean ok10mOr5m;

		if (fgdDem2XyInfo0Dialog.isMeshSize_01_05()) {
			ok10mOr5m = false;
		}
		else {
			ok10mOr5m = true;
		}

		// A null array means reading was interrupted, and every later step is skipped; an empty
		// array instead runs all steps with zero entries.
		FGDDem2Info[] fgdDem2InfoArray = FGDDem2InfoUtil.createFGDDem2Info(openXml, false, ok10mOr5m, true,
				landReport);

		// 中断する
		if (fgdDem2InfoArray == null) {
			return;
		}

		// チェック情報を作成する
		processCheckInfo(fgdDem2InfoArray, targetFile);

		// DXFに保存する
		processSaveDxf(fgdDem2InfoArray);

		// SHPに保存する
		processSaveShp(fgdDem2InfoArray);

		// KMLに保存する
		processSaveKml(fgdDem2InfoArray);
	}

	/**
	 * チェック情報を作成する
	 *
	 * @param fgdDem2InfoArray 数値標高モデルの情報部
	 * @param targetFile       チェック情報
	 */
	private void processCheckInfo(FGDDem2Info[] fgdDem2InfoArray, CheckInfo targetFile) {

		// The trace text names process02 although it is written from processCheckInfo.
		Chk.wrt("FGDDem2XyInfo0Action::process02 called");

		// ポリゴン描画する座標系の番号
		int coordNo = fgdDem2XyInfo0Dialog.getCoordSystemNumber();
		int fgdLength = fgdDem2InfoArray.length;

		// Entries are numbered from one (fgd + 1), in the order of the info array.
		for (int fgd = 0; fgd < fgdLength; fgd++) {

			// XMLファイル名
			String fileNameXml = fgdDem2InfoArray[fgd].getFileNameXml();

			// ZIPファイル名
			String fileNameZip = fgdDem2InfoArray[fgd].getFileNameZip();

			// ファイル表示名
			String fileNameView = fileNameXml;
			// When the file came from an archive the ZIP name is shown in brackets, for example
			// "a.xml (b.zip)".
			if (fileNameZip != null) {
				fileNameView += (" (" + fileNameZip + ")");
			}

			// ポリライン
			Polyline3d polyline3d = fgdDem2InfoArray[fgd].createPolyline2d(coordNo).createPolyline3d(COORDINATE_Z);

			// 始点座標
			Point2d point2d = fgdDem2InfoArray[fgd].createPoint2d(coordNo);

			// チェック情報を作成する
			targetFile.addInfo(fgd + 1, fileNameView, polyline3d,
					new Point3d(point2d.x, point2d.y, COORDINATE_Z), polyline3d);
		}
	}

	/**
	 * DXFファイルを作成する
	 *
	 * @param fgdDem2InfoArray 数値標高モデルの情報部
	 */
	private void processSaveDxf(FGDDem2Info[] fgdDem2InfoArray) {

		// DXF保存名
		String fileNameSave = fgdDem2XyInfo0Dialog.getSaveDxf();

		// A null or empty name means no DXF is wanted.
		if ((fileNameSave == null) || (fileNameSave.length() == 0)) {
			// 保存しない
			return;
		}

		// フル保存名を指定した拡張子に変換する
		if (!StringUtil.isSameExtension(fileNameSave, "dxf")) {
			// A missing extension is appended, so "out" becomes "out.dxf".
			fileNameSave = fileNameSave + ".dxf";
		}

		// 座標系番号
		int coordNo = fgdDem2XyInfo0Dialog.getCoordSystemNumber();

		// 文字の高さ
		double textHeight = fgdDem2XyInfo0Dialog.getDxfTextHeight();

		File dxf;

		// ファイル名から出力リストファイルを構成する
		dxf = new File(fileNameSave);

		// ファイル群の範囲を設定する
		Rect3d targetDirectoryState = new Rect3d();

		// DXFを作成する
		DXFData bldDxf = new DXFData(targetDirectoryState, dxf.getName(), dxf.getAbsolutePath());

		// Each file gets its own layer, a closed polygon at Z 0.0 and a label.
		int fgdLength = fgdDem2InfoArray.length;

		for (int fgd = 0; fgd < fgdLength; fgd++) {

			// XMLファイル名
			String fileNameXml = fgdDem2InfoArray[fgd].getFileNameXml();

			// レイヤー名
			String layerName = StringUtil.getBodyName(fileNameXml);

			// レイヤー名が長過ぎる場合は丸める
			if (layerName.length() > 31) {
				// Layer names are cut to their first 31 characters, so a 40-character body name
				// keeps only its first 31.
				layerName = layerName.substring(0, 31);
			}

			// レイヤーを作成する
			bldDxf.addLayer(layerName, 7, 0);

			// ポリライン
			Polyline3d polyline3d = fgdDem2InfoArray[fgd].createPolyline2d(coordNo).createPolyline3d(0.0);

			//　ポリライン(ポリゴン)を作成する
			bldDxf.addPolygon(polyline3d, layerName);

			// 始点座標
			Point3d point = polyline3d.getFirstPoint();
			// The label is placed one text height right of and above the outline's first point;
			// with the point at (100, 200) and height 2.5 it sits at (102.5, 202.5).
			bldDxf.addText(StringUtil.getBodyName(fileNameXml), "STANDARD",
					point.x + textHeight, point.y + textHeight, point.z,
					textHeight, textHeight, 0.0, false, layerName, 7);
		}

		// DXFのファイル範囲を更新する
		bldDxf.updateDataRect();

		// 属性名配列
		ArrayList[][] attributeArray = null;

		// ライセンスが無い場合は情報量を制限する
		boolean limited = !hasLicense;

		// DXFファイルを作成する
		if (bldDxf.writeToFile(dxf.getAbsolutePath(), attributeArray, limited, landReport)) {

			// 保存を報告する
			landReport.reportSave(dxf, "閉じたポリラインの数=" + fgdDem2InfoArray.length);

		}

	}

	/**
	 * SHPファイルを作成する
	 *
	 * @param fgdDem2InfoArray 数値標高モデルの情報部
	 */
	private void processSaveShp(FGDDem2Info[] fgdDem2InfoArray) {

		// SHP保存名
		String fileNameSave = fgdDem2XyInfo0Dialog.getSaveShp();

		if ((fileNameSave == null) || (fileNameSave.length() == 0)) {
			// 保存しない
			return;
		}
		// フル保存名を指定した拡張子に変換する
		if (!StringUtil.isSameExtension(fileNameSave, "shp")) {
			fileNameSave = fileNameSave + ".shp";
		}

		// 出力リストファイルを生成する
		File shp = new File(fileNameSave);

		// 座標系番号
		int coordNo = fgdDem2XyInfo0Dialog.getCoordSystemNumber();

		// XMLファイル名の最大バイト数と、ZIPファイル名の最大バイト数を求める
		int maxFileNameXml = 1;
		// Both widths start at 1, so each attribute field is at least one byte wide even when no
		// file has a ZIP name.
		int maxFileNameZip = 1;
		int dem2InfoLength = fgdDem2InfoArray.length;
		// Widths are measured in bytes with the platform default charset, not in characters; a
		// three-character Japanese name takes 9 bytes in UTF-8.
		for (int c = 0; c < dem2InfoLength; c++) {

			// XMLファイル名
			String fileNameXml = fgdDem2InfoArray[c].getFileNameXml();

			// ZIPファイル名
			String fileNameZip = fgdDem2InfoArray[c].getFileNameZip();

			// XMLファイル名
			int fileNameXmlLength = fileNameXml.getBytes().length;
			if (fileNameXmlLength > maxFileNameXml) {
				maxFileNameXml = fileNameXmlLength;
			}

			// ZIPファイル名
			if (fileNameZip != null) {
				int fileNameZipLength = fileNameZip.getBytes().length;
				if (fileNameZipLength > maxFileNameZip) {
					maxFileNameZip = fileNameZipLength;
				}
			}
		}

		// 属性情報の項目名、書式、長さ、小数点未満の長さを設定する
		String[] fieldName = new String[2];
		// Two character fields, XML and ZIP, are defined, each sized to its longest value and with
		// no decimals.
		char[] fieldKind = new char[2];
		int[] fieldLength = new int[2];
		int[] decimal = new int[2];
		int fieldIndex = 0;

		// 名称用・数値用の項目番号は使わない
		int[] indexFieldForName = null;
		int[] indexFieldForNumber = null;

		// XMLファイル名
		fieldName[fieldIndex] = FIELD_NAME_XML;
		// 'C' is the dBase character field type.
		fieldKind[fieldIndex] = 'C';
		fieldLength[fieldIndex] = maxFileNameXml;
		decimal[fieldIndex] = 0;
		fieldIndex++;

		// ZIPファイル名
		fieldName[fieldIndex] = FIELD_NAME_ZIP;
		fieldKind[fieldIndex] = 'C';
		fieldLength[fieldIndex] = maxFileNameZip;
		decimal[fieldIndex] = 0;

		// データ格納部を設定する (シェープタイプ5)
		SHPData shpData = new SHPData(5, shp.getName(), shp.getAbsolutePath(),
				fieldName, fieldKind, fieldLength, decimal, indexFieldForName, indexFieldForNumber, landReport);

		// 編集の必要があるためSHPDataは編集に設定されている必要がある
		shpData.setEditable();

		// The data object was created with shape type 5, the shapefile Polygon type. Each file
		// gets one record, whose outline is reversed before being wrapped as the record's
		// geometry.
		for (int fgd = 0; fgd < dem2InfoLength; fgd++) {

			// SHPRecordを作成する
			SHPRecord shpRecord = shpData.createNewRecord();

			// XMLファイル名
			String fileNameXml = fgdDem2InfoArray[fgd].getFileNameXml();

			// ZIPファイル名
			String fileNameZip = fgdDem2InfoArray[fgd].getFileNameZip();

			// XMLファイル名
			shpRecord.setAttributeString(FIELD_NAME_XML, fileNameXml);

			// ZIPファイル名
			if (fileNameZip != null) {
				// The ZIP attribute is left unset for files that did not come from an archive.
				shpRecord.setAttributeString(FIELD_NAME_ZIP, fileNameZip);
			}

			// ポリライン(Z)
			Polyline3d polyline3d = fgdDem2InfoArray[fgd].createPolyline2d(coordNo).createPolyline3d(0.0);

			// 向きを反転する
			polyline3d.reverse();

			// SHPPolylineを作成する
			shpRecord.addElement(new SHPPolyline(polyline3d, false, false, shpRecord));

			// SHPRecordをSHPDataに登録する
			shpData.addRecord(shpRecord);
		}

		// ライセンスが無い場合は情報量を制限する
		boolean limited = !hasLicense;

		// The polygon count in the report message is the total number of files, whatever the
		// limited flag does to the written output.
		SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport, "ポリゴンの数=" + dem2InfoLength, limited);
	}

	/**
	 * KMLファイルを作成する
	 *
	 * @param fgdDem2InfoArray 数値標高モデルの情報部
	 */
	private void processSaveKml(FGDDem2Info[] fgdDem2InfoArray) {

		// A null or empty name means no KML is wanted.
		String fileNameSave = fgdDem2XyInfo0Dialog.getSaveKml();

		if ((fileNameSave == null) || (fileNameSave.length() == 0)) {
			// 保存しない
			return;
		}
		// フル保存名を指定した拡張子に変換する
		if (!StringUtil.isSameExtension(fileNameSave, "kml") &&
				!StringUtil.isSameExtension(fileNameSave, "kmz")) {
			// A .kml or .kmz name is kept as given; any other name gets ".kml" appended.
			fileNameSave = fileNameSave + ".kml";
		}
		// 出力リストファイルを生成する
		File kml = new File(fileNameSave);

		// 座標系番号
		int coordNo = fgdDem2XyInfo0Dialog.getCoordSystemNumber();

		// KMLオブジェクトを作成する
		Kml kmlFile = new Kml();

		// The document holds one top-level folder with a subfolder per file, and each subfolder
		// holds that file's outline and its first point.
		Folder docFolder = kmlFile.createAndSetFolder();

		int fgdLength = fgdDem2InfoArray.length;

		Folder[] fileFolderArray = new Folder[fgdLength];

		for (int fgd = 0; fgd < fgdLength; fgd++) {

			// XMLファイル名
			String fileNameXml = fgdDem2InfoArray[fgd].getFileNameXml();

			// ポリライン
			Polyline2d polyline2d = fgdDem2InfoArray[fgd].createPolyline2d(coordNo);

			// 始点座標
			Point2d firstPoint2d = fgdDem2InfoArray[fgd].createPoint2d(coordNo);

			// フォルダーを作成する
			fileFolderArray[fgd] = docFolder.createAndAddFolder();
			// The folder is named after the XML file alone, without the ZIP name used in the check
			// list.
			fileFolderArray[fgd].setName(fileNameXml);

			// ポリラインを作成する コメントは無い
			KMLSaveUtil.addPlacemarkPolylineToFolder(fileNameXml, true, polyline2d.createPolyline3d(COORDINATE_Z),
					false, coordNo, fileFolderArray[fgd]);

			// ポイントを作成する コメントは無い
			KMLSaveUtil.addPlacemarkPointToFolderDefault(fileNameXml, true,
					new Point3d(firstPoint2d.x, firstPoint2d.y, COORDINATE_Z), false, coordNo, fileFolderArray[fgd]);
		}

		try {
			// The chosen extension decides the format: a .kmz name is written as a zipped KMZ, and
			// anything else as plain KML.
			if (StringUtil.isSameExtension(kml.getName(), "kmz")) {
				kmlFile.marshalAsKmz(kml.getAbsolutePath());
			}
			else {
				kmlFile.marshal(kml);
			}
			// The save is reported only if writing did not throw.
			landReport.reportSave(kml);

		} catch (Exception ex) {
			// Any write failure is only printed to standard error, with no dialog or report shown.
			ex.printStackTrace();
		}
	}

}
