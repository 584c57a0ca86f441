/*
 * Checks the polygons of CityGML files for rings whose first and last points differ, for repeated
 * vertices, and for self-intersection, and writes each finding into CheckInfo lists and the
 * report. processDialog or processDialogForBatch creates the shared dialog, and process00 then
 * runs process01, process02, process03, process04 and process05 in that order. process02 reads the
 * input and output settings from the dialog, process03 loops over the files, process04 parses one
 * file and decodes each Polygon, and process05 runs the checks and returns a DataSet when it finds
 * a crossing. Each file's DataSets are sorted by crossing gap and can be saved as a Shapefile of
 * crossing segments. The dialog must exist before process00 runs, and hasLicense decides whether
 * gml:id values are shown or masked as "***".
 */
package ixdefen.main.gml.city;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.gml.GMLFileUtil;
import ixdefen.file.gml.city.CityGmlDecode;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Plane3d;
import ixdefen.geometry.Plane3dUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * <b>CityGMLのPolygonの自己交差チェック用クラス</b><br>
 * </p>
 */
public class CityGmlCheckPolygon4Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** メニュー名 **/
	private static final String MENU_NAME = "CityGMLのPolygonチェック(自己交差)";

	/** Shapeファイルのフィールド名 */
	private static final String FIELD_NAME_ID = "ID";

	/** Shapeファイルのフィールド名 */
	private static final String FIELD_NAME_DISTANCE = "DISTANCE";

	/** 小数点以下の桁数 */
	private static final int DECIMAL_PLACE_10 = 10;

	/**	ダイアログ */
	private CityGmlCheckPolygon4Dialog cityGmlCheckPolygon4Dialog = null;

	/**
	 *
	 * <b>CityGMLのPolygonチェック(自己交差)のコンストラクタ</b><br />
	 *
	 * @param isEnabled
	 * @param appMedi		AppMediator
	 *
	 */
	public CityGmlCheckPolygon4Action(boolean isEnabled, AppMediator appMedi) {

		super(MENU_NAME, isEnabled, appMedi);

	} // end of CityGmlCheckPolygon4Action(boolean, AppMediator)

	/**
	 * ライセンスチェック
	 */
	private void processCheckLicense() {
		// Either the option flag or the application license check grants the license; nothing here
		// sets hasLicense back to false.
		if (OptOpt.option_kk_grp_jp_20201018() == true){
			hasLicense = true;			
		}
		if (AppOpt.isLicenseOK() == true )hasLicense = true;
	}

	/*
	 * @see ixdefen.main.WelraTroAction#processDialog()
	 */
	@Override
	public boolean processDialog() {
		processCheckLicense();

		// Without a license the user may still continue with partly altered output; answering no
		// cancels the run by returning false.
		if (!hasLicense){
			boolean boo = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、出力の一部を改変します");
			if (!boo) return false;
		}

		String className = Util.getClassName();

		// 親フレーム
		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on first use; later calls reuse it and only
		// call initialize again, so its settings carry over between runs.
		if (cityGmlCheckPolygon4Dialog == null) {

			cityGmlCheckPolygon4Dialog = new CityGmlCheckPolygon4Dialog(menuName, className, null, appMediator);
			cityGmlCheckPolygon4Dialog.initialize();
			cityGmlCheckPolygon4Dialog.pack();
			cityGmlCheckPolygon4Dialog.setLocationToCenter(landFrame);

		}
		else cityGmlCheckPolygon4Dialog.initialize();

		// setVisible on the modal dialog blocks until it closes, so the isOK call after it sees
		// the user's choice.
		cityGmlCheckPolygon4Dialog.setVisible(true);		// モード付ダイアログ

		if (!cityGmlCheckPolygon4Dialog.isOK()) return false;

		return true;

	} // end of processDialog()


	/*
	 * バッチダイアログを起動する
	 */
	public void processDialogForBatch(File fileMdf, Reportable landReport) {

		// The batch variant neither asks for license confirmation nor shows the dialog; when it
		// reuses the dialog, updateIni loads the settings from fileMdf before initialize runs.
		processCheckLicense();

		String className = Util.getClassName();

		// 親フレーム
		LandFrame landFrame = appMediator.getLandFrame();

		if (cityGmlCheckPolygon4Dialog == null) {

			cityGmlCheckPolygon4Dialog = new CityGmlCheckPolygon4Dialog("CityGMLのPolygonチェック(自己交差)", className, fileMdf, appMediator);
			cityGmlCheckPolygon4Dialog.initialize();
			cityGmlCheckPolygon4Dialog.pack();
			cityGmlCheckPolygon4Dialog.setLocationToCenter(landFrame);

		}
		else {
			cityGmlCheckPolygon4Dialog.updateIni(true, fileMdf);
			cityGmlCheckPolygon4Dialog.initialize();
		}

	} // end of processDialogForBatch(File, Reportable)


	/*
	 * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo,
	 *      ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d)
	 */
	@Override
	public boolean process00(CheckInfo infoListCheckBefore, CheckInfo infoListCheckConfirm,
			Rect3d infoRect) {

		// Returns true whether or not any input was found or checked.
		process01(infoListCheckBefore, infoListCheckConfirm, infoRect);

		return true;

	} // end of process00(CheckInfo, CheckInfo, Rect3d)

	/**
	 *
	 * 01
	 *
	 * @param infoListCheckBefore
	 * @param infoListCheckConfirm
	 * @param infoRect
	 *
	 */
	private void process01(CheckInfo infoListCheckBefore, CheckInfo infoListCheckConfirm,
			Rect3d infoRect) {

		// A missing license only adds a warning; processing goes on and later reports mask gml:id
		// values.
		if (!hasLicense) landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");

		process02(infoListCheckBefore, infoListCheckConfirm, infoRect);

	} // end of process01(CheckInfo, CheckInfo, Rect3d)


	/**
	 *
	 * 02
	 *
	 * @param infoListCheckBefore
	 * @param infoListCheckConfirm
	 * @param infoRect
	 *
	 */
	private void process02(CheckInfo infoListCheckBefore, CheckInfo infoListCheckConfirm, Rect3d infoRect) {

		// ダイアログからの情報をレポートにコピーする
		cityGmlCheckPolygon4Dialog.processReport(landReport);

		// dirSaveShp出力先のチェック、無効ならnullにする。
		File dirSaveShp = null;

		// An empty path or a folder that does not exist leaves dirSaveShp null, which turns off
		// Shapefile output without stopping the check.
		String tmp = cityGmlCheckPolygon4Dialog.getSaveShp();

		if (tmp != null && tmp.length() > 0) {
			dirSaveShp = new File(tmp);

			if (!dirSaveShp.exists()) {
				landReport.report(Reportable.WARNING, dirSaveShp.getAbsolutePath() + " シェープファイル保存のフォルダがありません");
				dirSaveShp = null;
			}

		}

		// 全ファイルの自己交差データ
		ArrayList<DataSet> lista = new ArrayList<DataSet>();

		// ファイルからリストアップ
		if (cityGmlCheckPolygon4Dialog.isFileOrFolderFile()) {

			// In single-file mode an empty path, a path that does not exist or a path that is not
			// a regular file shows a warning dialog and ends the run.
			tmp = cityGmlCheckPolygon4Dialog.getOpenGml();
			if (tmp == null || tmp.length() == 0){
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return;
			}

			File inputFile = new File(tmp);

			// ファイルの有無チェック
			if (!inputFile.exists()) {
				appMediator.showWarningDialog("ファイル[" + tmp + "]がありません");
				return;
			}

			if (!inputFile.isFile()) {
				appMediator.showWarningDialog("ファイル[" + tmp + "]はファイルではありません");
				return;
			}

			measureString0 = inputFile.getName();
			File[] checkGmlFiles = { inputFile };

			process03(checkGmlFiles, dirSaveShp, lista,
					infoListCheckBefore, infoListCheckConfirm, infoRect);

		}
		else {

			// 入力GMLファイルフォルダ
			tmp = cityGmlCheckPolygon4Dialog.getOpenGml();
			// In folder mode an empty path returns silently, while a missing folder is reported as
			// a warning; a null file listing also ends the run.
			if (tmp == null || tmp.length() == 0) return;

			File fileTemp = new File(tmp);

			if (!fileTemp.exists()) {
				landReport.report(Reportable.WARNING, fileTemp.getAbsolutePath() + "がありません");
				return;
			}

			// フォルダ内のGMLファイルを列挙
			File[] checkGmlFiles = GMLFileUtil.listupGmlFiles(fileTemp, landReport);
			if (checkGmlFiles == null) return;

			process03(checkGmlFiles, dirSaveShp, lista,
					infoListCheckBefore, infoListCheckConfirm, infoRect);

		}


		if (!lista.isEmpty()) {

			Object[] dataSingleTemp = lista.toArray();
			DataSet[] dataSetSingle = new DataSet[dataSingleTemp.length];
			System.arraycopy(dataSingleTemp, 0, dataSetSingle, 0, dataSingleTemp.length);

			// ソート
			Arrays.sort(dataSetSingle);

		}

	} // end of process02(CheckInfo, CheckInfo, Rect3d)


	/**
	 *
	 * 03
	 *
	 * @param fileOpenGmlArray
	 * @param dirSaveShp
	 * @param lista
	 * @param infoCheck
	 * @param infoConfirm
	 * @param infoRect
	 *
	 */
	private void process03(File[] fileOpenGmlArray, File dirSaveShp, ArrayList<DataSet> lista,
			CheckInfo infoCheck, CheckInfo infoConfirm, Rect3d infoRect) {

		// The progress fields are updated per file: with five files, the second sets
		// measureCountCurrent to 1 and the label to "2 / 5 " plus its name, because the index is
		// zero-based but the label counts from 1.
		measureCountAll = fileOpenGmlArray.length;

		for (int ii = 0; ii < fileOpenGmlArray.length; ++ii) {
			measureCountCurrent = ii;
			measureString0 = (ii + 1) + " / "+ fileOpenGmlArray.length + " " + fileOpenGmlArray[ii].getName();
			process04(fileOpenGmlArray[ii], dirSaveShp, lista, infoCheck, infoConfirm, infoRect);
		}

	} // end of process03(File[], File, ArrayList, CheckInfo, CheckInfo, Rect3d)


	/**
	 *
	 * 04
	 *
	 * @param fileOpenGml
	 * @param dirSaveShp
	 * @param lista
	 * @param infoCheck
	 * @param infoConfirm
	 * @param infoRect
	 *
	 */
	private void process04(File fileOpenGml, File dirSaveShp, ArrayList<DataSet> lista,
			CheckInfo infoCheck, CheckInfo infoConfirm, Rect3d infoRect) {

		// A file that fails to parse is only written to the debug output and skipped, so the
		// remaining files are still checked.
		Document doc0 = XMLUtil.readXmlFile(fileOpenGml, landReport);

		if (doc0 == null) {
			Chk.wrt("CityGmlCheckPolygon4Action::process04 fail read " + fileOpenGml.getAbsolutePath());
			return;
		}

		Element root = doc0.getDocumentElement();

		// Polygon elements are found by their local name; a file with none is noted in the report
		// and skipped.
		Element[] elementPolygonArray = XMLUtil.getElementByLocalName(root, "Polygon");

		if (elementPolygonArray == null) {
			landReport.report(Reportable.REPORT, fileOpenGml.getAbsolutePath() + " 要素「Polygon」がありません");
			return;
		}

		Chk.wrt("CityGmlCheckPolygon4Action::process04 elementPolygon.length = " + Fmt.insertComma(elementPolygonArray.length));

		int coordSystemNumber = cityGmlCheckPolygon4Dialog.getCoordSystemNumber();

		ArrayList<DataSet> datasSetListTemp = new ArrayList<DataSet>();

		for (int ii = 0; ii < elementPolygonArray.length; ++ii) {

			// Decoding uses the dialog's coordinate system number. A null result is skipped, and
			// ii stays the element index that is passed to process05.
			PolygonOutside polygonOutside = CityGmlDecode.processPolygon(elementPolygonArray[ii], true, coordSystemNumber);
			if (polygonOutside == null){
				Chk.wrt("CityGmlCheckPolygon4Action::process04 polygonOutside is null for ii=" + ii);
				continue;
			}

			// Each hit goes both to the list for all files and to this file's list; only the
			// per-file list feeds the Shapefile, so each .shp holds the crossings of one GML file.
			DataSet dataSet = process05(fileOpenGml, ii, elementPolygonArray[ii], polygonOutside, infoCheck, infoConfirm);

			if (dataSet != null) {
				lista.add(dataSet);
				datasSetListTemp.add(dataSet);
			}

		} // for


		// Sorting before saving puts the records with the largest crossing gap first in the
		// Shapefile.
		if (!datasSetListTemp.isEmpty()) {

			Object[] datasSetTemp = datasSetListTemp.toArray();
			DataSet[] datasSet = new DataSet[datasSetTemp.length];
			System.arraycopy(datasSetTemp, 0, datasSet, 0, datasSetTemp.length);

			// ソート
			Arrays.sort(datasSet);

			// Shapeファイル保存あり
			if (dirSaveShp != null) processSaveShp(fileOpenGml, datasSet, dirSaveShp);

		}

	} // end of process04(File, File, ArrayList, CheckInfo, CheckInfo, Rect3d)


	/**
	 *
	 * 05
	 *
	 * @param fileOpenGml
	 * @param indexPolygon
	 * @param elementPolygon
	 * @param polygonOutside
	 * @param info
	 * @param confirmInfo
	 *
	 * @return
	 *
	 */
	private DataSet process05(File fileOpenGml, int indexPolygon, Element elementPolygon, PolygonOutside polygonOutside,
			CheckInfo info, CheckInfo confirmInfo) {

		// 重複座標チェック
		Polyline3d[] polyline3dAll = polygonOutside.getPolyline3dAllWithoutRotate();

		// Each ring polyline is checked in its original coordinates for closure and repeated
		// vertices before the self-intersection test, and a polygon can add several such reports.
		for (int ii = 0; ii < polyline3dAll.length; ++ii) {

			int coordN = polyline3dAll[ii].size();
			double[] X = polyline3dAll[ii].getX();
			double[] Y = polyline3dAll[ii].getY();
			double[] Z = polyline3dAll[ii].getZ();

			// 開始点終了点一致チェック
			if (coordN >= 2) {

				// The comparison is exact double equality, so any difference between the first and
				// last point is reported; the first point becomes the marker position. Rings with
				// fewer than 2 points skip this test.
				if (X[0] != X[coordN - 1] || Y[0] != Y[coordN - 1] || Z[0] != Z[coordN - 1]) {

					Polyline3d polyline3Same = (Polyline3d) polyline3dAll[ii].clone();
					Point3d point3dTarget = polyline3Same.getFirstPoint();

					String reportText = fileOpenGml.getName() + " Polygonの始点と終点が一致しません";

					String strId = elementPolygon.getAttribute("gml:id");

					if (strId != null && strId.length() > 0)
						reportText += " gml:id=" + (hasLicense ? strId : "***");

					// consecutiveChecked is a running counter shared by all polygons and files,
					// and the pre-increment makes the numbers start at 1.
					info.addInfo(++consecutiveChecked, reportText, polyline3Same, point3dTarget,
							polyline3Same, hasLicense);

					landReport.report(Reportable.WARNING, fileOpenGml.getName() + " 始点と終点が一致しないPolygonがあります");

					appMediator.showReportLastRow();

				} // end if

			}


			// 重複座標チェック
			for (int jj = 0; jj < coordN - 2; ++jj) {

				// Both loops stop before the last point, so the closing point that equals the
				// first is not flagged. With coordN=5, jj runs 0..2 and kk runs up to 3. Each
				// equal pair is reported separately, so a point found at indices 0, 2 and 3 gives
				// three reports.
				for (int kk = jj + 1; kk < coordN - 1; ++kk) {

					if (X[jj] == X[kk] && Y[jj] == Y[kk] && Z[jj] == Z[kk]) {

						Polyline3d polyline3Same = (Polyline3d) polyline3dAll[ii].clone();
						Point3d point3dTarget = new Point3d(X[jj], Y[jj], Z[jj]);

						String reportText = fileOpenGml.getName() + " Polygonの始始終点以外の点重複";

						String strId = elementPolygon.getAttribute("gml:id");

						if (strId != null && strId.length() > 0)
							reportText += " gml:id=" + (hasLicense ? strId : "***");

						info.addInfo(++consecutiveChecked, reportText, polyline3Same, point3dTarget,
								polyline3Same, hasLicense);

						Chk.wrt("CityGmlCheckPolygon4Action same coord indexPolygon=" + indexPolygon + " ii=" + ii
								+ " jj=" + jj + " kk=" + kk + " coordN=" + coordN);

						landReport.report(Reportable.WARNING, fileOpenGml.getName() + " 始始終点以外の点が重複するPolygonがあります");

						appMediator.showReportLastRow();

					} // end if

				} // for

			} // for

		} // for


		// The plane fit and the size checks use polygonOutside's own coordinate arrays, not the
		// rings checked above.
		int coordN = polygonOutside.size();
		double[] X = polygonOutside.getX();
		double[] Y = polygonOutside.getY();
		double[] Z = polygonOutside.getZ();

		// 3点同一平面
		if (coordN == 4) return null;

		// A count of exactly 4, three corners plus the closing point, returns null just above
		// without logging; counts below 4 are logged and skipped as well.
		if (coordN < 4) {
			Chk.wrt("CityGmlCheckPolygon4Action::process05 coordN=" + coordN);
			return null;
		}

		// 3点から平面の式を求める
		Plane3d plane3dOri = Plane3dUtil.createPlane3dFromThreePoint(coordN, X, Y, Z);
		// If no plane can be built from the points, the polygon is written to the error log and
		// skipped.
		if (plane3dOri == null){
			ErrorLog.println("CityGmlCheckPolygon4Action::process05 plane3d0 is null");
			return null;
		}

		// The centre of the bounding box is the rotation pivot, so the rotated coordinates stay
		// close to the origin.
		Point3d point3dCenter = polygonOutside.getRect3d().createPoint3d();
		double A = plane3dOri.getParemeterA();
		double B = plane3dOri.getParemeterB();
		double C = plane3dOri.getParemeterC();
		plane3dOri.getParemeterD();

		// 法線ベクトルのXY平面への投影とX軸の角度θ1を得る
		double theta1 = Math.PI * 1.5 - Math.atan2(B, A);

		//XY平面に近くなるように回転
		double cosT1 = Math.cos(theta1);
		double sinT1 = Math.sin(theta1);

		// theta1 turns the normal's horizontal part about Z, and the rotation by -theta2 about X
		// tilts the plane toward horizontal, so the 2D X/Y intersection test makes sense. Example:
		// normal (1,0,0) gives atan2(0,1)=0 and theta1=1.5π, which takes (1,0) to (0,-1) in the Z
		// rotation that follows.
		double theta2 = Geom3d.getPlaneSlopeAngle(A, B, C);
		double cosT2 = Math.cos(-theta2);
		double sinT2 = Math.sin(-theta2);

		Polyline3d[] polylines3DAll = polygonOutside.getPolyline3dAllWithoutRotate();
		Polyline3d[] polylines3DAllRot = new Polyline3d[polylines3DAll.length];

		for (int ii = 0; ii < polylines3DAll.length; ++ii) {

			// Each ring is cloned and its points are rotated in place through setXYZ: moved to the
			// centre, rotated about Z by theta1, then about X by -theta2.
			polylines3DAllRot[ii] = (Polyline3d) polylines3DAll[ii].clone();

			int n = polylines3DAllRot[ii].size();
			double[] x = polylines3DAllRot[ii].getX();
			double[] y = polylines3DAllRot[ii].getY();
			double[] z = polylines3DAllRot[ii].getZ();

			for (int jj = 0; jj < n; ++jj) {

				double tmpX = x[jj];
				double tmpY = y[jj];
				double tmpZ = z[jj];

				// 回転
				double xTemp = tmpX - point3dCenter.x;
				double yTemp = tmpY - point3dCenter.y;
				double zTemp = tmpZ - point3dCenter.z;

				double xTemp2 = xTemp * cosT1 - yTemp * sinT1;
				double yTemp2 = xTemp * sinT1 + yTemp * cosT1;
				double zTemp2 = zTemp;

				double xTemp3 = xTemp2;
				double yTemp3 = yTemp2 * cosT2 - zTemp2 * sinT2;
				double zTemp3 = yTemp2 * sinT2 + zTemp2 * cosT2;

				polylines3DAllRot[ii].setXYZ(jj, xTemp3, yTemp3, zTemp3); // rotate

			}

		}

		// 回転後の各ポリラインで最初に見つかった自己交差の位置を求める
		double[] crossX = null;
		double[] crossY = null;
		double[] crossZ = null;

		int cntPolyline = -1;

		// Only the first ring that intersects is used; the break means a polygon reports at most
		// one crossing.
		for (int ii = 0; ii < polylines3DAllRot.length; ++ii) {

			if (Geom2d.isIntersected(polylines3DAllRot[ii].size(), polylines3DAllRot[ii].getX(),
					polylines3DAllRot[ii].getY())) {
				Chk.wrt("CityGmlCheckPolygon4Action::process05 find intersection");

				crossX = new double[2];
				crossY = new double[2];
				crossZ = new double[2];

				// isIntersected leaves the crossing point in the static fields
				// Geom2d.intersectionX and intersectionY, which must be read right after the call.
				// Both ends of the crossing segment share this XY.
				crossX[0] = Geom2d.intersectionX;
				crossX[1] = Geom2d.intersectionX;
				crossY[0] = Geom2d.intersectionY;
				crossY[1] = Geom2d.intersectionY;

				// ポリラインより標高を算出
				Geom3d.getElevationOnPolyline(crossX[0], crossY[0], polylines3DAllRot[ii].size(), polylines3DAllRot[ii].getX(),
						polylines3DAllRot[ii].getY(), polylines3DAllRot[ii].getZ(), true);
				crossZ[0] = Geom3d.elevation;

				Polyline3d polylineReverse = (Polyline3d) polylines3DAllRot[ii].clone();
				polylineReverse.reverse();
				Geom3d.getElevationOnPolyline(crossX[0], crossY[0], polylineReverse.size(), polylineReverse.getX(),
						polylineReverse.getY(), polylineReverse.getZ(), true);
				crossZ[1] = Geom3d.elevation;

				cntPolyline = ii;

				break;
			}

		} // for

		// With no crossing, only the closure and duplicate reports above remain, and no DataSet is
		// returned.
		if (crossX == null) return null;

		Chk.wrt("CityGmlCheckPolygon4Action::process05 crossX1 = " + crossX);
		Chk.wrt("CityGmlCheckPolygon4Action::process05 crossY1 = " + crossY);

		// 交差位置を回転から戻す
		double cosT1_a = Math.cos(-theta1);
		double sinT1_a = Math.sin(-theta1);

		double cosT2_a = Math.cos(theta2);
		double sinT2_a = Math.sin(theta2);

		Polyline3d polylineCross = new Polyline3d(2);

		for (int ii = 0; ii < 2; ++ii) {

			double tmpX = crossX[ii];
			double tmpY = crossY[ii];
			double tmpZ = crossZ[ii];

			// 回転
			double xTemp1 = tmpX;
			double yTemp1 = tmpY * cosT2_a - tmpZ * sinT2_a;
			double zTemp1 = tmpY * sinT2_a + tmpZ * cosT2_a;

			double xTemp2 = xTemp1 * cosT1_a - yTemp1 * sinT1_a;
			double yTemp2 = xTemp1 * sinT1_a + yTemp1 * cosT1_a;
			double zTemp2 = zTemp1;

			double xTemp = xTemp2 + point3dCenter.x;
			double yTemp = yTemp2 + point3dCenter.y;
			double zTemp = zTemp2 + point3dCenter.z;

			polylineCross.add(xTemp, yTemp, zTemp);

		} // end for


		// Rotation keeps lengths, so this equals the gap between the two heights in the rotated
		// frame. Heights 0.002 and -0.001 give 0.003, and rings that truly cross within the plane
		// give 0.
		double distance3D = polylineCross.getLength3D();

		// 自己交差CheckInfo1

		Polyline3d polyline3D = (Polyline3d) polylines3DAll[cntPolyline].clone();

		Point3d crossPoint1 = polylineCross.getFirstPoint();

		String infoText1 = fileOpenGml.getName() + " 自己交差があるPolygon";

		infoText1 = infoText1 + " 交差位置の離れ=" + Fmt.fmt(distance3D, DECIMAL_PLACE_10);

		String strId = elementPolygon.getAttribute("gml:id");
		if (strId != null && strId.length() > 0)
			infoText1 = infoText1 + " gml:id=" + (hasLicense ? strId : "***");

		// The first report goes to the check list with the whole offending ring in its original
		// coordinates and the crossing's first point as marker.
		info.addInfo(++consecutiveChecked, infoText1, polyline3D, crossPoint1, polyline3D,
				hasLicense);

		// 自己交差CheckInfo2
		Polyline3d polyline3dCross2 = (Polyline3d) polylineCross.clone();

		Point3d crossPoint2 = polyline3dCross2.getFirstPoint();

		String infoText2 = fileOpenGml.getName() + " 自己交差";

		infoText2 = infoText2 + " 交差位置の離れ=" + Fmt.fmt(distance3D, DECIMAL_PLACE_10);

		String strId2 = elementPolygon.getAttribute("gml:id");
		if (strId2 != null && strId2.length() > 0)
			infoText2 = infoText2 + " gml:id=" + (hasLicense ? strId2 : "***");

		// The second report goes to the confirm list with only the two-point crossing segment; it
		// is numbered by consecutiveConfirm, a counter separate from consecutiveChecked.
		confirmInfo.addInfo(++consecutiveConfirm, infoText2, polyline3dCross2, crossPoint2,
				polyline3dCross2, hasLicense);

		// The DataSet keeps the DOM element so that getStringID can read gml:id when the Shapefile
		// is written.
		return new DataSet(fileOpenGml, elementPolygon, polygonOutside, polylineCross, distance3D);

	} // end of process05(File, int, Element, PolygonOutside, CheckInfo, CheckInfo)




	/**
	 * 自己交差チェック情報を修復候補情報にコピーする<br>
	 *
	 * @param dataSetSingle
	 * @param _confirmInfo
	 *
	 */
	private void processConfirmInfo(DataSet[] dataSetSingle, CheckInfo _confirmInfo) {

		// Entries are numbered 1..n in array order, and each marker is the polygon's first vertex.
		for (int ii = 0; ii < dataSetSingle.length; ++ii) {

			PolygonOutside _polygonWithDE = dataSetSingle[ii].getPolygonOutside();

			int coordN = _polygonWithDE.size();
			double[] X = _polygonWithDE.getX();
			double[] Y = _polygonWithDE.getY();
			double[] Z = _polygonWithDE.getZ();

			Polyline3d polyline3D = new Polyline3d(coordN, X, Y, Z);

			Point3d crossPoint = new Point3d(X[0], Y[0], Z[0]);

			String infoText = dataSetSingle[ii].getFileOpenGml().getName();

			infoText = infoText + " 交差位置の離れ=" + Fmt.fmt(dataSetSingle[ii].getDistance3D(), DECIMAL_PLACE_10);

			String strId = dataSetSingle[ii].getStringID();
			if (strId != null && strId.length() > 0)
				infoText = infoText + " gml:id=" + (hasLicense ? strId : "***");

			_confirmInfo.addInfo(ii + 1, infoText, polyline3D, crossPoint, polyline3D, hasLicense);

		}

	} // end of processConfirmInfo(DataSet[], CheckInfo)



	/**
	 * 自己交差の位置を入れたShapeファイルを保存する<br>
	 *
	 * @param fileOpenGml
	 * @param dataSetSingle
	 * @param dirSaveShp
	 *
	 */
	private void processSaveShp(File fileOpenGml, DataSet[] dataSetSingle, File dirSaveShp) {

		// The Shapefile is named after the GML file's name without its extension, so a.gml becomes
		// a.shp in the save folder.
		String shpFileBodyName = StringUtil.getBodyName(fileOpenGml.getName());

		File fileSaveShp = new File(dirSaveShp, shpFileBodyName + ".shp");

		int coordSystemNum = cityGmlCheckPolygon4Dialog.getCoordSystemNumber();
		boolean isJGD2011BL = cityGmlCheckPolygon4Dialog.isSaveXyOrBl_bl();
		boolean isJGD2011XY = cityGmlCheckPolygon4Dialog.isSaveXyOrBl_xy();
		boolean is2D = cityGmlCheckPolygon4Dialog.isSave2DOr3D_2D();
		cityGmlCheckPolygon4Dialog.isSave2DOr3D_3D();


		// strId lengthMax 
		int strIdLengthMax = 1;

		// The ID field is as wide as the longest gml:id, with a minimum of 1. For example, the ids
		// "b_1" and "bldg_22" give a width of 7.
		for (int ii = 0; ii < dataSetSingle.length; ++ii) {

			String strId = dataSetSingle[ii].getStringID();
			if (strId != null) {
				int strid_length = strId.length();
				if (strid_length > strIdLengthMax) strIdLengthMax = strid_length;
			}

		}


		// fieldName 設定
		int fieldCount = 2;
		String[] fieldName = new String[2];
		char[] charType = new char[fieldCount];
		int[] iLength = new int[fieldCount];
		int[] iDec = new int[fieldCount];
		int[] iKeyType = null;
		int[] recordWidthArray = null;

		int jj = 0;
		fieldName[jj] = FIELD_NAME_ID;
		charType[jj] = 'C';
		iLength[jj] = strIdLengthMax; // fieldAttriLength
		iDec[jj] = 0;

		++jj;
		fieldName[jj] = FIELD_NAME_DISTANCE;
		charType[jj] = 'N';
		// DISTANCE is a numeric field 13 wide with 10 decimals, the same precision as the report
		// text.
		iLength[jj] = 13;
		iDec[jj] = DECIMAL_PLACE_10;

		//Polyline3D or Polyline2D
		int shpType = is2D ? 3 : 13;

		// shpType follows the Shapefile type codes: 3 is PolyLine and 13 is PolyLineZ, picked by
		// the dialog's 2D/3D choice.
		SHPData shpDataPolyline = new SHPData(shpType, fileSaveShp.getName(), fileSaveShp.getAbsolutePath(),
				fieldName, charType, iLength, iDec, iKeyType, recordWidthArray, landReport);

		shpDataPolyline.setEditable();


		// 自己交差の入っているGML
		for (int ii = 0; ii < dataSetSingle.length; ++ii) {

			// Each record holds one crossing segment and its gap. The segment is cloned before
			// transformToBL runs for the dialog's coordinate system.
			SHPRecord shpRecord = shpDataPolyline.createNewRecord();

			String strId = dataSetSingle[ii].getStringID();

			if (strId != null) shpRecord.setAttributeString(FIELD_NAME_ID, strId);

			shpRecord.setAttributeDouble(FIELD_NAME_DISTANCE, dataSetSingle[ii].getDistance3D());

			Polyline3d polyline3D = (Polyline3d) dataSetSingle[ii].getPolyline3dCross().clone();

			if (isJGD2011BL) polyline3D.transformToBL(coordSystemNum);

			shpRecord.addElement(new SHPPolyline(polyline3D, true, true, shpRecord));
			shpDataPolyline.addRecord(shpRecord);

		} // end of for


		// The file is written only when it has at least one live record; !hasLicense is passed to
		// the writer, and the .prj is written only after the write succeeds.
		int recordCountAlive = shpDataPolyline.getRecordCountAlive();

		if (recordCountAlive > 0

				&& SHPWriteUtil.writeShpFile(shpDataPolyline, fileSaveShp, landReport, "レコード数="
						+ Fmt.insertComma(recordCountAlive), !hasLicense)) {

			// With XY output the .prj describes the chosen plane coordinate system; otherwise the
			// JGD2011 variant is written.
			if(isJGD2011XY){
					PRJWriter.writePrjFile(fileSaveShp.getAbsolutePath(), coordSystemNum, landReport);
			}else{
					PRJWriter.writePrjFileJgd2011(fileSaveShp.getAbsolutePath(), landReport);
			}

		}

	} // end of processSaveShp(File, DataSet[], File)

	/**
	 * このクラスの各種情報を保持するためのクラスです<br>
	 */
	private class DataSet implements Comparable {

		/**
		 * Holds one self-intersection hit: its source file, its Polygon element, the decoded
		 * polygon, the two-point crossing segment in original coordinates, and the gap between its
		 * ends.
		 */
		private File fileOpenGml = null;

		private Element elementPolygon = null;

		private PolygonOutside polygonOutside = null;

		private Polyline3d polylineCross = null;

		private double distance3D = 0;

		DataSet(File fileOpenGml, Element elementPolygon, PolygonOutside polygonWithDE,
				Polyline3d polylineCross, double distance3D) {

			this.fileOpenGml = fileOpenGml;
			this.elementPolygon = elementPolygon;
			this.polygonOutside = polygonWithDE;
			this.polylineCross = polylineCross;
			this.distance3D = distance3D;

		} // end of DataSet(File, Element, PolygonOutside, Polyline3d, double)

		File getFileOpenGml() {
			return fileOpenGml;
		}

		PolygonOutside getPolygonOutside() {
			return polygonOutside;
		}

		Polyline3d getPolyline3dCross() {
			return polylineCross;
		}

		double getDistance3D() {
			return distance3D;
		}

		/**
		 * gml:id is read from the element on each call; for an element without that attribute, DOM
		 * getAttribute returns an empty string.
		 */
		String getStringID() {
			return elementPolygon.getAttribute("gml:id");
		}

		// 交差位置の離れの降順
		@Override
		public int compareTo(Object another_) {
			DataSet another = (DataSet) another_;
			// Orders by distance3D descending, so gaps of 0.02, 0.5 and 0 sort as 0.5, 0.02, 0.
			if (this.distance3D > another.distance3D) return -1;
			else if (this.distance3D < another.distance3D) return 1;
			else return 0;

		}

	} // end of private class DataSet implements Comparable

} // end of public class CityGmlCheckPolygon4Action extends WelraTroAction {
