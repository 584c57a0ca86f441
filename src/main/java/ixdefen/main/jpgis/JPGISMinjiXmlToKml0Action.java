/*
 * Converts every XML map file found at the chosen input location into one KML or KMZ file of
 * parcel outlines, optionally adding lot-number label points. The dialog supplies the input path,
 * output folder, plane rectangular coordinate system number, lot-number flag and KML/KMZ choice,
 * so processDialog must run before process00. process00 passes through process01 and process02 to
 * process03, which loops over the files and calls process04 for each one. process04 reads the
 * file, collects curves from "筆" features, writes the output file and records the polylines'
 * bounding rectangle in checkInfo. The progress fields and the cancel flag are shared with the
 * base class.
 */
package ixdefen.main.jpgis;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point2s;
import ixdefen.geometry.Point2sUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
* JPGIS地図XMLファイルの筆データをKMLファイルに保存する
*/
public class JPGISMinjiXmlToKml0Action extends WelraTroAction
{

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "法務局の地図XMLからKML・KMZ";

	/**
	 * Built on the first processDialog call and reused after that; process02 to process04 read
	 * their settings from it, so it must not be null when they run.
	 */
	private JPGISMinjiXmlToKml0Dialog jpgisMinjiXmlToKml0Dialog;

	/**
	* コンストラクタ
	* @param isCheck  trueの場合、対話形式で実測値と読み込みデータを検査する
	* @param appMediator  アプリ調停者。
	*/
	public JPGISMinjiXmlToKml0Action(boolean isCheck, AppMediator appMediator)
	{
		super(MENU_NAME, isCheck, appMediator);
	}

	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense()
	{
        if (OptOpt.option_survey_5gru_20230216()) hasLicense = true;
        if (OptOpt.option_ituro_sa_email_ne_jp_20230226()) hasLicense = true;
        if (OptOpt.option_oki_k_yoronchosashi_com_20230301()) hasLicense = true;
        if (OptOpt.option_hamada_chosashi_com_20230308()) hasLicense = true;
        if (OptOpt.option_sunsun_mtd_biglobe_ne_jp_20230320()) hasLicense = true;
        if (OptOpt.option_t_k_c_minami_clock_ocn_ne_jp_20230331()) hasLicense = true;

		if (AppOpt.isLicenseOK()) hasLicense = true;
		hasLicense = true;
	}

	/**
	* ダイアログで入力値を指定する
	*/
	@Override
	public boolean processDialog()
	{
		super.measureInitialize();

		// ライセンスチェック
		processCheckLicense();
		// Without a license the user must confirm to continue; declining ends the action before
		// the dialog is shown.
		if (!hasLicense)
		{
			if (!appMediator.showConfirmDialog(menuName,  "ライセンスが設定されていないので、"
					+ "一部のデータしか保存しません")) return false;
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centers the dialog; later calls only reinitialize it,
		// so it keeps its current position.
		if (jpgisMinjiXmlToKml0Dialog == null) {
			jpgisMinjiXmlToKml0Dialog = new JPGISMinjiXmlToKml0Dialog(MENU_NAME, appMediator);
			jpgisMinjiXmlToKml0Dialog.initialize();
			jpgisMinjiXmlToKml0Dialog.pack();
			jpgisMinjiXmlToKml0Dialog.setLocationToCenter(landFrame);
		} else {
			jpgisMinjiXmlToKml0Dialog.initialize();
		}

		// ダイアログを表示する
		jpgisMinjiXmlToKml0Dialog.setVisible(true);
		// If the dialog was not confirmed, false is returned and no conversion runs.
		if (!jpgisMinjiXmlToKml0Dialog.isOK()) return false;

		return true;
	}

	/**
	* データ変換・検査
	* <p/>
	* @param  checkInfo  全て統合された仮設杭情報。
	* @param  checkInfoSub  各ファイル毎に設定される仮設杭情報。
	* @param  checkRect3d  各ファイル毎に設定される外形。
	* @return  常にtrue
	*/
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d checkRect3d)
	{
		// Whatever process01 does, this method always reports success.
		process01(checkInfo, checkInfoSub, checkRect3d);

		return true;
	}

	/**
	* 処理01
	* @param  checkInfo  チェック情報。
	* @param  checkInfoSub  チェック情報を格納する。
	* @param  checkRect3d  外形。
	*/
	public void process01(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d checkRect3d)
	{

		if (!hasLicense)
		{
			landReport.report(Reportable.WARNING, this.menuName + " - "
					+ "ライセンスが設定されていません");
		}

		process02(checkInfo, checkInfoSub, checkRect3d);
	}

	/**
	* 処理02
	* @param  checkInfo  チェック情報。
	* @param  checkInfoSub  チェック情報を格納する。
	* @param  checkRect3d  外形。
	*/
	public void process02(CheckInfo checkInfo, CheckInfo checkInfoSub, Rect3d checkRect3d)
	{
		// 平面直角座標系番号
		int coordSystemNumber = this.jpgisMinjiXmlToKml0Dialog.getCoordSystemNumber();
		landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);

		// checkInfoSub is not passed on from here, so per-file check info is never filled.
		process03(checkInfo, checkRect3d);
	}

	/**
	 * 処理03
	 * JPGIS地図XMLファイル毎の処理
	 * @param  checkInfo  チェック情報を格納する。
	 * @param  checkRect3d  外形。
	 */
	private void process03(CheckInfo checkInfo, Rect3d checkRect3d)
	{
		checkRect3d.minZ = -999.0; // チェックする外形指標は平面の2次元のXY座標だけ
		checkRect3d.maxZ = -999.0; // 外形指標に高さZを含まないのでminZとmaxZは無効

		LandReport landReport = appMediator.getLandReport();

		File outXmlFile = new File(jpgisMinjiXmlToKml0Dialog.getOpenXml());
		// A null list means there is nothing to read, so the method returns before checking the
		// output folder.
		File[] jpgisMinjiXmlFiles = XMLUtil.listXmlFiles(outXmlFile, landReport);
		if (jpgisMinjiXmlFiles == null) return;
		
		String outKmlPath = this.jpgisMinjiXmlToKml0Dialog.getSaveKml();
		File outKmlDir = new File(outKmlPath);
		// The output folder is not created here; if it is missing, no files are processed at all.
		if (!outKmlDir.exists()) {
			landReport.report(Reportable.WARNING, outKmlDir.getAbsolutePath() + " 出力フォルダがありません");
			return;
		}

		// 読み込むxmlファイル数をセットする
		measureCountAll = jpgisMinjiXmlFiles.length;

		// For the second of three files, the progress text becomes "2 / 3 name.xml" and the
		// current count is 1. Cancellation is checked only after a file is finished.
		for (int ii = 0; ii < jpgisMinjiXmlFiles.length; ++ii)
		{
			measureString0 = (ii + 1) + " / "
					+ jpgisMinjiXmlFiles.length + " " + jpgisMinjiXmlFiles[ii].getName();
			measureCountCurrent = ii;
			process04(jpgisMinjiXmlFiles[ii], outKmlDir, checkInfo);

			if (measureCanceled) break;

			appMediator.showReportLastRow();
		}
	}

	/**
	* 各JPGIS地図XMLファイル毎の処理
	* <p/>
	* @param jpgisMinjiXmlFile JPGIS地図XMLファイル
	* @param outkmlDir 出力するKMLファイルのディレクトリ
	* @param checkInfo チェック情報を格納する。
	*/
	private void process04(File jpgisMinjiXmlFile, File outkmlDir, CheckInfo checkInfo)
	{
		// A null result means the file could not be read; it is skipped without writing output or
		// adding check info.
		JPGISData minjiData = JPGISReadAction.process4(jpgisMinjiXmlFile, null,
				null, false, 0, new String[] {"標高値", "alti"}, false, false, false,
				appMediator);
		if (minjiData == null) return;

		JPGISFeature[] jpgisFeatures = minjiData.getFeatureArrayAlive("筆");
		if (jpgisFeatures == null)
		{
			landReport.report(Reportable.REPORT, minjiData.getFileName() + "には「筆」がありません");
			return;
		}

		landReport.report(Reportable.REPORT, jpgisMinjiXmlFile.getName() + " 筆の数=" + jpgisFeatures.length);

		ArrayList<Polyline3s> polyline3sList = new ArrayList<Polyline3s>(1000);
		boolean isAppendLotNumber = jpgisMinjiXmlToKml0Dialog.isAppendLotNumber();
		ArrayList<Point2s> pointList = null;
		// pointList exists only when lot numbers are wanted, and every later use is guarded by the
		// same flag.
		if (isAppendLotNumber) pointList = new ArrayList<Point2s>(1000);

		JPGISGeom[] jpgisGeoms;
		String placeName;
		JPGISAttribute[] jpgisAttributes;
		for (int ii = 0; ii < jpgisFeatures.length; ++ii)
		{
			jpgisAttributes = jpgisFeatures[ii].getAttribute();
			if (jpgisAttributes == null)
			{
				Chk.wrt("JPGISMinjiXmlToKml0Action::process04 jpgisAttribute is null ii = " + ii);
				continue;
			}

			// 地番
			placeName = null;
			// The first attribute whose local name is "地番" supplies the lot number.
			for (int jj = 0; jj < jpgisAttributes.length; ++jj)
			{
				if (jpgisAttributes[jj].getLocalName().compareTo("地番") == 0)
				{
					placeName = jpgisAttributes[jj].getTextString();
					break;
				}
			}
			// Features with a missing or empty lot number are skipped entirely, including their
			// geometry.
			if (placeName == null)
			{
				Chk.wrt("JPGISMinjiXmlToKml0Action::process04 placeName is null ii = " + ii);
				continue;
			}
			if (placeName.length() == 0)
			{
				Chk.wrt("JPGISMinjiXmlToKml0Action::process04 placeName length is zero ii = " + ii);
				continue;
			}

			jpgisGeoms = jpgisFeatures[ii].getJpgisGeoms();
			if (jpgisGeoms == null)
			{
				Chk.wrt("JPGISMinjiXmlToKml0Action::process04 placeName is jpgisGeom ii = " + ii);
				continue;
			}

			// Only curve geometries are used, and each one becomes its own polyline, so a single
			// feature can add several entries.
			for (int jj = 0; jj < jpgisGeoms.length; ++jj)
			{
				if (jpgisGeoms[jj] instanceof JPGISCurve)
				{
					JPGISCurve jpgisCurve = (JPGISCurve)jpgisGeoms[jj];
					jpgisCurve.isClosed();
					Polyline3d polyline3d = jpgisCurve.createPolyline3d();

					// A polyline with fewer than two points cannot form a line, so it is dropped.
					if (polyline3d.size() < 2)
					{
						Chk.wrt("JPGISMinjiXmlToKml0Action::process04 polyline3d.size()="
								+ polyline3d.size());
						continue;
					}

					polyline3sList.add(new Polyline3s(polyline3d, null));
				}
			}

			// 地区外、別図の場合は地番を表示しない
			if (isAppendLotNumber == true
					&& placeName.indexOf("地区外") < 0
					&& placeName.indexOf("別図") < 0)
			{
				// One label point is added for each outside polygon that yields an inside point,
				// and the lot number is stored as its source.
				PolygonOutside[] polygonOutsideArray = jpgisFeatures[ii].createPolygonOutside();
				if (polygonOutsideArray != null)
				{
					Point3d point3d;
					for (int kk = 0; kk < polygonOutsideArray.length; ++kk)
					{
						point3d = polygonOutsideArray[kk].getInsidePoint();
						if (point3d != null) pointList.add(new Point2s(point3d.x, point3d.y, placeName));
					}
				}
			}
		}

		// When this is null, no file is written and nothing is added to checkInfo.
		Polyline3s[] polyline3sArray = Polyline3sUtil.systemArraycopy(polyline3sList);
		Point2s[] point2sArray = null;
		if (isAppendLotNumber) point2sArray = Point2sUtil.systemArraycopy(pointList);
		if (polyline3sArray != null)
		{
			String fileHead = StringUtil.getBodyName(jpgisMinjiXmlFile.getName());
			// Polylines come first, followed by label points, and sourceArray runs parallel to
			// them. With 5 polylines and 3 points, indexes 0–4 hold 2D polylines tagged with the
			// file's base name, and 5–7 hold points tagged with their lot numbers.
			Object[] objects = new Object[polyline3sArray.length + (point2sArray != null ? point2sArray.length : 0)];
			String[] sourceArray = new String[objects.length];
			int count = 0;
			for (int jj = 0; jj < polyline3sArray.length; ++jj)
			{
				sourceArray[count] = fileHead;
				objects[count ++] = polyline3sArray[jj].createPolyline2d();
			}
			if (point2sArray != null)
			{
				for (int jj = 0; jj < point2sArray.length; ++jj)
				{
					sourceArray[count] = (String)point2sArray[jj].getSource();
					objects[count ++] = point2sArray[jj];
				}
			}

			// 平面直角座標系番号を取得する
			int coordSystemNumber = jpgisMinjiXmlToKml0Dialog.getCoordSystemNumber();
			// ファイル名を作成する
			String extension = null;
			if (jpgisMinjiXmlToKml0Dialog.isKmlOrKmzKmz()) extension = ".kmz";
			else extension = ".kml";
			// The output is named after the input's base name, so "a.xml" becomes "a.kml" or
			// "a.kmz" in the output folder.
			File outKmlFile = new File(outkmlDir, fileHead + extension);
			KMLSaveUtil.saveKmlFile(sourceArray, objects, coordSystemNumber, outKmlFile, landReport);
		}

		if (polyline3sArray != null)
		{
			// 全points範囲を算出する
			Rect2d rect2d = new Rect2d();
			// The rectangle spans every polyline in the file; its outline and point form the check
			// entry for the whole file.
			rect2d.expand(polyline3sArray);
			Polyline3d polyline3d = rect2d.createPolyline3d();
			Point3d point3d = rect2d.createPoint3d();

			// 実測値保存のための情報を追加する
			String explanation = jpgisMinjiXmlFile.getName()
					+ " 筆のポリラインの数=" + Fmt.insertComma(polyline3sArray.length);
			// The counter is incremented before use, so entries are numbered from one more than
			// its starting value, in file order across the whole run.
			++ consecutiveChecked;
			checkInfo.addInfo(consecutiveChecked, explanation, polyline3d, point3d, polyline3d);
		}
	}

	/**
	* データセット
	*/
	private class DataSet
	{
		Polyline3d polyline3d;
	}
}
