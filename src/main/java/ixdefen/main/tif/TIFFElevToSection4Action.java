/*
 * Derives a deepest-bed longitudinal line for each polyline record in one or more shapefiles,
 * using elevation grids built from TIFF files. A dialog supplies every setting, so processDialog
 * or processDialogForBatch must run first to create it. After that, process00 passes control
 * through process02 to process08, which orients each polyline by the elevations at its two ends
 * and hands it to process20. process20 walks stations at a fixed interval along the line, samples
 * elevation profiles on left and right cross lines, and flags the lowest sample at each station.
 * The flagged points form the longitudinal line, and the samples of each station are written to
 * two CSV files per record.
 */
package ixdefen.main.tif;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFSaveUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMVertical;
import ixdefen.file.sim.SIMWriter;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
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

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

public class TIFFElevToSection4Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Created on the first call to processDialog or processDialogForBatch and reused after that.
	 * Every later step reads its settings from here at the moment it needs them, so this must not
	 * be null when process00 runs.
	 */
	private TIFFElevToSection4Dialog tiffTiffElevToSection4Dialog;

	public static final String MENU_NAME = "TIFF(標高)から最深河床(shp指定)";

	// CSV出力の小数点以下の桁数
	private final static int DECIMAL_PLACE_3 = 3;

	// 中心点の中心からの距離
	private final static double DISTANCE_FROM_CENTER_ZERO = 0.0;

	public TIFFElevToSection4Action(boolean enabled, AppMediator appMediator) {
		// メニュー、ツールバーに表示される文字列。 メニューと同じ。
		super(MENU_NAME, enabled, appMediator);
	}

	// ライセンスのチェック
	private void processCheckLicense() {

		// This only ever sets hasLicense to true. When neither check passes, hasLicense keeps the
		// value it already had.
		if (OptOpt.option_aratani_co_jp_20231106())
			hasLicense = true;

		if (AppOpt.isLicenseOK())
			hasLicense = true;

	}

	/**
	 * 使い方ダイアログ
	 * @return OKを押せば true を返す
	 */
	@Override
	public boolean processDialog() {
		// ライセンスのチェック
		processCheckLicense();
		// Without a license the user is only warned, and the method goes on to show the dialog.
		if (!hasLicense) {
			// 一部の情報を変更します、とメッセージが出てくる
			appMediator.showWarningDialog(
					menuName,
					"ライセンスが設定されていないので、一部の情報を改変します");
		}

		super.measureInitialize();

		// メニューであれば
		String C_CLASS_NAME = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred on the main frame only once. Later calls just
		// initialize it again, so it keeps its size and position.
		if (tiffTiffElevToSection4Dialog == null) {
			tiffTiffElevToSection4Dialog = new TIFFElevToSection4Dialog(menuName, C_CLASS_NAME, null, appMediator);

			tiffTiffElevToSection4Dialog.initialize();
			tiffTiffElevToSection4Dialog.pack();
			tiffTiffElevToSection4Dialog.setLocationToCenter(landFrame);
		} else {
			tiffTiffElevToSection4Dialog.initialize();
		}
		tiffTiffElevToSection4Dialog.setVisible(true);

		// The choice is read after setVisible(true) returns. Any answer other than OK makes the
		// caller skip processing.
		boolean isOK = tiffTiffElevToSection4Dialog.isOK();
		if (isOK == false)
			return false;

		return true;
	}

	/**
	 * バッチ処理用にダイアログを準備する
	 */
	public void processDialogForBatch(File openFile,Reportable reportable) {
		// ライセンスのチェック
		processCheckLicense();

		// メニューであれば
		String C_CLASS_NAME = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();
		// Unlike processDialog, this never shows the dialog or warns about the license. The given
		// file goes to the constructor on first use, and through updateIni before initialize when
		// the dialog is reused.
		if (tiffTiffElevToSection4Dialog == null) {
			tiffTiffElevToSection4Dialog = new TIFFElevToSection4Dialog(menuName, C_CLASS_NAME, openFile, appMediator);

			tiffTiffElevToSection4Dialog.initialize();
			tiffTiffElevToSection4Dialog.pack();
			tiffTiffElevToSection4Dialog.setLocationToCenter(landFrame);
		} else {
			tiffTiffElevToSection4Dialog.updateIni(true, openFile);
			tiffTiffElevToSection4Dialog.initialize();
		}

	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rectTotal) {

		// Returns true whatever happens below, because failures are reported through landReport
		// and ErrorLog rather than through the return value.
		process01(checkInfo0, checkInfo1, rectTotal);

		return true;
	}

	public void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rectTotal) {

		process02(checkInfo0, checkInfo1, rectTotal);
	}

	public void process02(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rectTotal) {
		// 入力するshpファイルのフィールド名
		String fieldNameOpen = tiffTiffElevToSection4Dialog.getFieldNameOpen();
		// A missing field name stops the run here, before any file is read, because each record's
		// ID comes from this attribute.
		if (fieldNameOpen == null || fieldNameOpen.length() == 0) {
			landReport.report(Reportable.WARNING, "入力のシェープファイルのフィールド名が指定されていません");
			return;
		}
		landReport.report(Reportable.REPORT, "入力のシェープファイルのフィールド名 = " + fieldNameOpen);

		// These settings are only reported here. process08 and process20 read them from the dialog
		// again when they use them.
		boolean polylineOrderDefault = this.tiffTiffElevToSection4Dialog.isPolylineOrderDefault();
		boolean polylineOrderUpward = this.tiffTiffElevToSection4Dialog.isPolylineOrderUpward();
		boolean polylineOrderDownward = this.tiffTiffElevToSection4Dialog.isPolylineOrderDownward();
		landReport.report(Reportable.REPORT, "ファイルに記録されている順 = " + polylineOrderDefault);
		landReport.report(Reportable.REPORT, "低いほうから高い方の順 = " + polylineOrderUpward);
		landReport.report(Reportable.REPORT, "高い方から低い方への順" + polylineOrderDownward);

		// 何メートルごとに最深位置を抜き出すのか
		double sectionAcquisitionInterval = tiffTiffElevToSection4Dialog.getSectionAcquisitionInterval();
		landReport.report(Reportable.REPORT, "断面の取得間隔 = " + sectionAcquisitionInterval);

		// 何メートル左右の横断線を考慮するのか
		double widthOfTransverseLine = tiffTiffElevToSection4Dialog.getWidthOfTransverseLine();
		landReport.report(Reportable.REPORT, "横断線の幅 = " + widthOfTransverseLine);

		boolean doInsertCrossPoint = this.tiffTiffElevToSection4Dialog.doInsertCrossPoint();
		landReport.report(Reportable.REPORT, "横断線と断面取得線の交差位置を挿入する = " + doInsertCrossPoint);

		process03(checkInfo0, checkInfo1, rectTotal);

	}

	public void process03(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rectTotal) {

		// ファイルか? フォルダか?
		boolean isFileOrFolderFile = this.tiffTiffElevToSection4Dialog.isFileOrFolderFile();

		// 入力のシェープファイル
		String fileNameShp = this.tiffTiffElevToSection4Dialog.getOpenShp();
		File fileShp = new File(fileNameShp);
		// readShpFile is given the file-or-folder choice, so one path may yield several SHPData
		// entries. A null array stops the run, while individual null entries are skipped in the
		// loop below.
		SHPData[] shpData = SHPReadUtil.readShpFile(isFileOrFolderFile, fileShp, landReport, appMediator.getLandFrame());
		if (shpData == null)
			return;

		// 入力のTIFF
		String fileNameTif = this.tiffTiffElevToSection4Dialog.getOpenTif();
		// The TIFF setting names a folder, which must exist. listupTifFiles collects the files in
		// it, and a null list ends the run.
		if (fileNameTif == null || fileNameTif.length() == 0) {
			landReport.report(Reportable.WARNING, "TIFF(標高)ファイルのフォルダが指定されていません");
			return;
		}
		File dirTif = new File(fileNameTif);
		if (!dirTif.exists()) {
			landReport.report(Reportable.WARNING, fileNameTif + " フォルダがありません");
			return;
		}
		File[] listTif = TIFFileUtil.listupTifFiles(dirTif, landReport);
		if (listTif == null)
			return;

		// 入力のシェープファイルのフィールド名
		String fieldNameOpen = this.tiffTiffElevToSection4Dialog.getFieldNameOpen();

		// Each shapefile is checked on its own. A null entry, a non-polyline type or a missing
		// field skips only that shapefile, and the others are still processed.
		for (int i = 0; i < shpData.length; i++) {

			if (shpData[i] == null)
				continue;

			if (!shpData[i].isPolyline()) {
				landReport.report(Reportable.WARNING, shpData[i].getFullName() + " ポリラインのシェープファイルではありません");
				continue;
			}

			if (!shpData[i].hasFieldName(fieldNameOpen)) {
				landReport.report(Reportable.WARNING, shpData[i].getFullName() + " フィールド " + fieldNameOpen + " がありません");
				continue;
			}

			// 以下でメインの内容
			process04(shpData[i], listTif, checkInfo0, checkInfo1, rectTotal);

		}

	}

	private void process04(SHPData shpData, File[] listTif, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rectTotal) {

		// ここでメイン
		DataSetVerticalLine[] dataSetVerticalLine = process05(shpData, listTif, checkInfo0, checkInfo1, rectTotal);
		if (dataSetVerticalLine == null)
			return;

		// CSVファイルの保存
		// 全体及び最深位置だけ
		processSaveCsv0(dataSetVerticalLine, true);
		processSaveCsv0(dataSetVerticalLine, false);

	}

	public DataSetVerticalLine[] process05(SHPData shpData, File[] listTif, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rectTotal) {
		// 1つのシェープファイルに含まれる有効なレコードすべて
		SHPRecord[] shpRecord0 = shpData.getRecordArrayAlive();
		if (shpRecord0 == null) {
			ErrorLog.println("TIFFElevToSection4Action::process05 null shpRecord0");
			return null;
		}

		// すべてのレコードを含む矩形範囲
		Rect2d rect = new Rect2d();

		// 有効なレコード
		ArrayList listRecord = new ArrayList(shpRecord0.length);

		// Records without alive elements are left out of both the bounding rectangle and the array
		// passed on. The record numbers reported in process08 are therefore positions in this
		// filtered list, not in the file.
		for (int i = 0; i < shpRecord0.length; i++) {

			// 生きている要素があるものに限る
			if (!shpRecord0[i].hasAliveElem())
				continue;

			// すべてのレコードを含む矩形範囲
			rect.expand(shpRecord0[i].getBoundingBox());

			// 有効なレコード
			listRecord.add(shpRecord0[i]);

		}

		// isValid on the accumulated rectangle decides whether any usable polyline was found for
		// this shapefile.
		if (!rect.isValid()) {
			landReport.report(Reportable.WARNING, shpData.getFullName() + "　有効なポリラインがありません");
			return null;
		}

		// 縦断図作成に必要なレコード
		SHPRecord[] shpRecord = SHPRecordUtil.systemArraycopy(listRecord);

		// xy平面の矩形の大きさも横断線の幅だけ拡大する
		double widthTransverseLine = this.tiffTiffElevToSection4Dialog.getWidthOfTransverseLine();
		// Each side grows by the cross-line width so that tiles under the ends of the cross lines
		// are selected too. For example, bounds (100, 200) to (500, 800) with width 30 become (70,
		// 170) to (530, 830).
		Rect2d rect5 = new Rect2d(
				rect.minX - widthTransverseLine,
				rect.minY - widthTransverseLine,
				rect.maxX + widthTransverseLine,
				rect.maxY + widthTransverseLine
		);
		// 座標系に注意して、指定矩形範囲に重なるTIFF(標高)ファイルに限定する。
		int coordSystemNumber = this.tiffTiffElevToSection4Dialog.getCoordSystemNumber();
		// The coordinate system number from the dialog is passed along with the rectangle. A null
		// result ends this shapefile with a warning.
		listTif = TIFElevReadUtil.selectTifFileRect(listTif, rect5, coordSystemNumber, landReport, false);
		if (listTif == null) {
			landReport.report(Reportable.WARNING, shpData.getFullName() + "　シェープのポリラインに重なるTIFF(標高)がありません");
			return null;
		}

		return process06(shpData, shpRecord, listTif, checkInfo0, checkInfo1, rectTotal);

	}

	public DataSetVerticalLine[] process06(SHPData shpData, SHPRecord[] shpRecord, File[] listTif, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rectTotal) {
		Chk.wrt("TIFFElevToSection4Action::process06 start");
		// TIFファイルから取得された標高データ
		RectGridXY rectGridXyBas = TIFElevReadUtil.createRectGridXy(listTif, checkInfo0, landReport, false);
		if (rectGridXyBas == null) {
			ErrorLog.println("TIFFElevToSection4Action::process06 null rectGridXyBas");
			return null;
		}
		// メッセージの最終行を改めて表示する
		appMediator.showReportLastRow();

		// 標高データの矩形範囲を確認用に保存
		Rect3d rect3d = rectGridXyBas.getRect3d();
		Polyline3d polyLine = rect3d.createPolyline3dBox1();
		Point3d keyPoint = rect3d.createPoint3d();
		// consecutiveConfirm is an inherited counter. It is increased before each use, so each
		// grid outline gets its own number in checkInfo1.
		consecutiveConfirm++;
		checkInfo1.addInfo(consecutiveConfirm, "TIFF(標高)を囲む矩形範囲 : " + shpData.getFileName(), polyLine, keyPoint, polyLine);

		// 確認用の画像を格納する矩形範囲を拡大
		rectTotal.expand(rect3d);

		// 以下の内容が主な処理
		return process07(shpData, shpRecord, rectGridXyBas, checkInfo0, checkInfo1);

	}

	public DataSetVerticalLine[] process07(SHPData shpData, SHPRecord[] shpRecord, RectGridXY rectGridXyBas, CheckInfo checkInfo0, CheckInfo checkInfo1) {

		ArrayList list = new ArrayList();

		process08(shpData, shpRecord, rectGridXyBas, list, checkInfo0, checkInfo1);

		// An empty list means no record produced a deepest-bed line, so this shapefile yields null
		// and gets no CSV.
		if (list.isEmpty()) {
			landReport.report(Reportable.ATTENTION, shpData.getFileName() + " 断面が取得できません");
			return null;
		}

		// toArray returns Object[], so the elements are copied into a typed array for the caller.
		Object[] obj = list.toArray();
		DataSetVerticalLine[] dataSetVerticalLineAll = new DataSetVerticalLine[obj.length];
		System.arraycopy(obj, 0, dataSetVerticalLineAll, 0, obj.length);
		return dataSetVerticalLineAll;

	}

	public void process08(SHPData shpData, SHPRecord[] shpRecord, RectGridXY rectGridXyBas, ArrayList list,
			CheckInfo checkInfo0, CheckInfo checkInfo1) {

		// 入力のシェープファイルのフィールド名
		String fieldNameOpen = this.tiffTiffElevToSection4Dialog.getFieldNameOpen();

		// デフォルト (ファイルに記録されている順)
		// 低いほうから高い方の順
		// 高い方から低い方への順
		boolean polylineOrderDefault =
				this.tiffTiffElevToSection4Dialog.isPolylineOrderDefault();
		boolean polylineOrderUpward =
				this.tiffTiffElevToSection4Dialog.isPolylineOrderUpward();
		boolean polylineOrderDownward =
				this.tiffTiffElevToSection4Dialog.isPolylineOrderDownward();

		String fieldValue = null;
		Polyline2d[] polyline2d = null;
		for (int i = 0; i < shpRecord.length; i++) {

				// Each record must hold exactly one alive polyline part. A null result or a
				// multi-part record is logged and skipped.
				polyline2d = shpRecord[i].createPolyline2dAlive();
				if (polyline2d == null) {
					ErrorLog.println("TIFFElevToSection4Action::process08 null polyline2d");
					continue;
				}
				if (polyline2d.length != 1) {
					// レコード内に含まれているマルチポリラインが1であること
					ErrorLog.println("TIFFElevToSection4Action::process08 polyline2d length is not one");
					continue;
				}

				// point3dFirst takes the polyline's first vertex and point3dLast its last vertex.
				// Both start with z = -999.0 before getAltitude is asked for their elevations;
				// okLast goes with the first vertex and okFirst with the last.
				Point2d point2dLast = polyline2d[0].getFirstPoint();
				Point2d pointFirst = polyline2d[0].getLastPoint();

				Point3d point3dFirst = new Point3d(point2dLast.x, point2dLast.y, -999.0);
				Point3d point3dLast = new Point3d(pointFirst.x, pointFirst.y, -999.0);

				// 始点と終点の標高が取得できることを確認
				boolean okLast = rectGridXyBas.getAltitude(point3dFirst);
				boolean okFirst = rectGridXyBas.getAltitude(point3dLast);
				// A missing elevation at either end skips only this record; the remaining
				// records of this shapefile still run.
				if (!okLast || !okFirst) {
					landReport.report(Reportable.WARNING, shpData.getFileName()
							+ " レコード番号=" + (i + 1) + " TIFF(標高)からZ値が取得できず、低い方と高い方が判定できません");
					continue;
				}

				// 指定された順に並べ、始点側が高いかどうかを決める
				boolean isShapeFileLowest = true;
				// isShapeFileLowest ends up true when the line, as passed to process20, runs from
				// its higher end to its lower end, and false when it runs low to high. Upward
				// reverses a line whose start is higher. With equal end elevations the line is
				// kept as it is and the flag is still false.
				if (polylineOrderUpward) {

					// 始点が高いときは
					if (point3dFirst.z > point3dLast.z) {
						// 反転
						polyline2d[0].reverse();
					}
					isShapeFileLowest = false;
				} else if (polylineOrderDownward) {
					// Downward is the mirror case: a start lower than the end is reversed so the
					// line runs high to low. Equal ends are kept as they are, with the flag true.
					if (point3dFirst.z < point3dLast.z) {
						// 反転
						polyline2d[0].reverse();
					}
					isShapeFileLowest = true;
				} else if (polylineOrderDefault) {
					// The default order never reverses the line; it only reads the direction from
					// the end elevations, so start 12.5 and end 8.0 give true. Equal elevations
					// leave the direction undecided, so the record is skipped with a warning.
					if (point3dFirst.z > point3dLast.z) {
						// 始点が高いとき
						isShapeFileLowest = true;
					} else {
						if(point3dFirst.z < point3dLast.z) {
							// 始点が低いとき
							isShapeFileLowest = false;
						} else {
							landReport.report(Reportable.WARNING, shpData.getFileName()
									+ " レコード番号=" + (i + 1) + " TIFF(標高)からZ値が同じで、低い方と高い方が判定できません");
							continue;
						}
					}
				} else {
					// When no order option is set, this returns from the method, so records after
					// this one are not processed either.
					ErrorLog.println("TIFFElevToSection4Action::process08 unknown polyline order");
					return;
				}

				// The attribute value becomes the record's ID in CSV rows and file names.
				fieldValue = shpRecord[i].getAttributeString(fieldNameOpen);

				DataSetVerticalLine dataSetVerticalLine = new DataSetVerticalLine(shpData.getFileName(), fieldValue);

				// process20 stores the samples of each station and, when deepest points were
				// collected, the longitudinal line. The null check below then decides whether the
				// record is kept.
				process20(polyline2d[0], isShapeFileLowest, rectGridXyBas, dataSetVerticalLine, checkInfo0, checkInfo1);

				// polyline3dVerticalLine が正常にできた場合だけ追加する
				if (dataSetVerticalLine.polyline3dVerticalLine != null) {
					list.add(dataSetVerticalLine);
				}

				Polyline3d poly0 = dataSetVerticalLine.getPolyline3dVerticalLine();
				// 成功したものだけを表示
				if (poly0 != null) {
					// checkInfo1 entries are numbered i + 1, the position in the filtered record
					// array. Each shows the longitudinal line with its first vertex as the key
					// point.
					Point3d point = poly0.getFirstPoint();

					checkInfo1.addInfo(i + 1, "断面" + shpData.getFileName() + " フィールド値=「" + fieldValue + "」 頂点数=" + Fmt.insertComma(poly0.size()),
							poly0, point, poly0);
				}

		}

	}

	private void process10(Polyline2d polyline2d, RectGridXY rectGridXyBas, DataSetVerticalLine dataSetVerticalLine,
			CheckInfo dataCollection2, CheckInfo checkInfo1) {

		double length0 = polyline2d.getLength();

		// 何メートルごとに最深位置を抜き出すのか
		double sectionAcquisitionInterval = this.tiffTiffElevToSection4Dialog.getSectionAcquisitionInterval();
		// 何メートル左右の横断線を考慮するのか
		double oneSideWidth = this.tiffTiffElevToSection4Dialog.getWidthOfTransverseLine();

		// 何メートルごとに横断線上の標高を取るのか
		double pitch = 1.0;

		Polyline3d polyline3d = null;

		// 片側の点の数
		int numObject = (int) (oneSideWidth / pitch);
		// 左右の横断があるので
		numObject = (numObject) * 2;

		Point3d pointWork = new Point3d();
		ArrayList listPoint3dLowest = new ArrayList();
		ArrayList listDataSetCrossingPoint = new ArrayList(); // 横断と指定範囲の交差点を格納する

		for (int jj = 0; ; jj++) {
			double distanceFromEstuaryCenter = jj * sectionAcquisitionInterval;
			if (distanceFromEstuaryCenter > length0)
				break;

			// 中心点を求める
			if (!Geom2d.getPointDistance(
					polyline2d.size(), polyline2d.getX(), polyline2d.getY(),
					// 中心線の始点から
					distanceFromEstuaryCenter
			)) {
				continue;
			}

			Point3d point3dOnCenter0 = new Point3d();
			point3dOnCenter0.x = Geom2d.intersectionX;
			point3dOnCenter0.y = Geom2d.intersectionY;

			// 標高を取得
			boolean okZCo = rectGridXyBas.getAltitude(point3dOnCenter0);
			if (!okZCo) {
				continue;
			}

			// 中心点の標高が得られたので、横断の三次元線を作成
			polyline3d = new Polyline3d(numObject + 1);

			// 指定間隔で横断線上の位置を算出する
			for (int tei = 0; tei < 2; tei++) {
				for (int kk = 0; kk < numObject / 2; kk++) {

					if (!Geom2d.getPerpendicularPoint(
							polyline2d.size(), polyline2d.getX(), polyline2d.getY(),
							// 中心線の始点から、
							distanceFromEstuaryCenter,
							tei == 0,
							// 中心線から横断方向の距離
							pitch * (kk + 1)
					)) {
						continue;
					}

					pointWork.x = Geom2d.intersectionX;
					pointWork.y = Geom2d.intersectionY;

					// 標高を取得
					boolean okZCo100 = rectGridXyBas.getAltitude(pointWork);
					if (!okZCo100) {
						break;
					}

					polyline3d.add(pointWork.x, pointWork.y, pointWork.z);
					listDataSetCrossingPoint.add(new DataSetCrossingPoint(distanceFromEstuaryCenter, pointWork.x, pointWork.y, pointWork.z));

				}
				if (tei == 0) {
					// 左側の線を反転
					polyline3d.reverse();
					Util.reverse(listDataSetCrossingPoint);

					// 中心点を左右の間に入れる
					polyline3d.add(point3dOnCenter0.x, point3dOnCenter0.y, point3dOnCenter0.z);

					listDataSetCrossingPoint.add(new DataSetCrossingPoint(distanceFromEstuaryCenter, point3dOnCenter0.x, point3dOnCenter0.y, point3dOnCenter0.z));

				}
			}

			// 確認のために画像に追記するように登録する
			Polyline3d poly0 = (Polyline3d) polyline3d.clone();
			dataCollection2.addInfo(jj + 1, "section", poly0, (Point3d) point3dOnCenter0.clone(), poly0);

			// 近傍の凹部分でZ値が最も低い頂点
			int index = Polyline3dUtil.searchLowestIndex0(
					polyline3d,
					point3dOnCenter0.x, point3dOnCenter0.y
					);

			Point3d point3dLowest0 = polyline3d.createPoint3d(index);
			listPoint3dLowest.add(point3dLowest0);

			Point3d point3d = (Point3d) point3dLowest0.clone();
			checkInfo1.addInfo(jj + 1, "近傍の凹部分でZ値が最も低い頂点", point3d, point3d);

			int size0 = listDataSetCrossingPoint.size();
			if (size0 > 0) {
				DataSetCrossingPoint[] point3dCros = new DataSetCrossingPoint[size0];

				Object[] obj0 = listDataSetCrossingPoint.toArray();
				System.arraycopy(obj0, 0, point3dCros, 0, obj0.length);
			}

		}

		Point3d[] p3dl = Point3dUtil.systemArraycopy(listPoint3dLowest);

		if (p3dl != null) {
			Polyline3d polyline3dLowest = Point3dUtil.createPolyline3d(p3dl);
			if (polyline3dLowest != null) {
				dataSetVerticalLine.setPolyline3dVerticalLine(polyline3dLowest);
			} else {
				ErrorLog.println("TIFFElevToSection4Action::process10 polyline3dLowest is null");
			}
		} else {
			ErrorLog.println("TIFFElevToSection4Action::process10 point3dLowest is null");
		}

	}

	/**
	 * 一定間隔で横断線を作成し、各横断の最深位置を求める
	 */
	private void process20(
			Polyline2d polyline2d,
			boolean isShapeFileLowest,
			RectGridXY rectGridXyBas,
			DataSetVerticalLine dataSetVerticalLine,
			CheckInfo dataCollection2,
			CheckInfo checkInfo1) {

		double length0 = polyline2d.getLength();

		// 何メートルごとに最深位置を抜き出すのか
		double sectionAcquisitionInterval = this.tiffTiffElevToSection4Dialog.getSectionAcquisitionInterval();
		// 何メートル左右の横断線を考慮するのか
		double oneSideWidth = this.tiffTiffElevToSection4Dialog.getWidthOfTransverseLine();

		// 端点の標高を取得する
		double zPolyFirst = -999.0;
		double zPolyLast = -999.0;
		int count = polyline2d.size();
		double[] x = polyline2d.getX();
		double[] y = polyline2d.getY();
		for(int i = 0; i < count; i++) {
			Point3d point3d = new Point3d(x[i], y[i], -999.0);

			// Z値を取得
			boolean isOK = rectGridXyBas.getAltitude(point3d);
			// 有効値が最初に出現したものを使う
			if(isOK) {
				zPolyFirst = point3d.z;
				break;
			}
		}
		for(int i = count - 1; i >= 0; i--) {
			Point3d point3d = new Point3d(x[i], y[i], -999.0);

			// Z値を取得
			boolean isOK = rectGridXyBas.getAltitude(point3d);
			// 有効値が最初に出現したものを使う
			if(isOK) {
				zPolyLast = point3d.z;
				break;
			}
		}

		// 指定間隔で横断を取得
		ArrayList listPoint3dLowest = new ArrayList();
		double distanceFromEstuary = 0.0;

		// 交差点を挿入するかどうか
		boolean doInsertCrossPoint =
				this.tiffTiffElevToSection4Dialog.doInsertCrossPoint();

		// Stations run from 0 along the oriented line every sectionAcquisitionInterval, and a
		// station exactly at the line length is still taken. For example, length 250 and interval
		// 100 give stations at 0, 100 and 200, and 300 ends the loop. Each cross line reaches
		// oneSideWidth to each side of the centre.
		for (int jj = 0; ; jj++) {
			distanceFromEstuary = jj * sectionAcquisitionInterval;
			if (distanceFromEstuary > length0)
				break;

			// 左岸側の端点
			boolean ok = Geom2d.getPerpendicularPoint(
					polyline2d.size(), polyline2d.getX(), polyline2d.getY(),
					// 中心線の始点から、
					distanceFromEstuary,
					true,
					oneSideWidth
			);
			// If the left end, right end or centre cannot be computed, the station is logged and
			// skipped, so it adds no samples and no deepest point.
			if (!ok) {
				ErrorLog.println("TIFFElevToSection4Action::process20 fail left");
				continue;
			}
			// Geom2d returns each point through its static intersectionX and intersectionY fields.
			// They are copied at once because the next Geom2d call replaces them.
			Point3d point3dLeft = new Point3d();
			point3dLeft.x = Geom2d.intersectionX;
			point3dLeft.y = Geom2d.intersectionY;

			ok = Geom2d.getPerpendicularPoint(
					polyline2d.size(), polyline2d.getX(), polyline2d.getY(),
					// 中心線の始点から、
					distanceFromEstuary,
					false, 		// 右岸側
					oneSideWidth
			);
			if (!ok) {
				ErrorLog.println("TIFFElevToSection4Action::process20 fail right");
				continue;
			}
			Point3d point3dRight = new Point3d();
			point3dRight.x = Geom2d.intersectionX;
			point3dRight.y = Geom2d.intersectionY;

			// 横断面線が通る中心点を求める
			boolean okCenter = Geom2d.getPointDistance(
					polyline2d.size(), polyline2d.getX(), polyline2d.getY(),
					// 中心線の始点から
					distanceFromEstuary
			);
			if (!okCenter) {
				ErrorLog.println("TIFFElevToSection4Action::process20 fail center");
				continue;
			}

			Point3d point3dOnCenter = new Point3d();
			point3dOnCenter.x = Geom2d.intersectionX;
			point3dOnCenter.y = Geom2d.intersectionY;

			// 左側と右側の横断線
			Polyline2d rect []= new Polyline2d[2];
			// The cross line is split at the centre into a left half (left end to centre) and a
			// right half (centre to right end). The samples therefore come out ordered from the
			// left end to the right end.
			rect[0] = new Polyline2d(2);
			rect[0].add(point3dLeft.x, point3dLeft.y);
			rect[0].add(point3dOnCenter.x, point3dOnCenter.y);

			rect[1] = new Polyline2d(2);
			rect[1].add(point3dOnCenter.x, point3dOnCenter.y);
			rect[1].add(point3dRight.x, point3dRight.y);

			// Collects this station's samples from both halves in order. The list starts empty at
			// each station.
			ArrayList listDataSetCrossingPoint0 = new ArrayList();

			for(int jj0 = 0; jj0 < 2; jj0++) {

				// 横断線に沿った断面
				Polyline3d profile =
						RectGridXYProfile.getProfile0(rectGridXyBas, rect[jj0]
						);
				// A half with no profile is logged and skipped, and the other half may still
				// supply samples.
				if(profile == null) {
					ErrorLog.println("TIFFElevToSection4Action::process20 cannot get crosssection for jj");
					continue;
				}

				int count0 = profile.size();
				double[] x0 = profile.getX();
				double[] y0 = profile.getY();
				double[] z0 = profile.getZ();
				for(int c0 = 0; c0 < count0; c0++) {
					double dx0 = x0[c0] - point3dOnCenter.x;
					double dy0 = y0[c0] - point3dOnCenter.y;
					double distanceFromCenter0 = Math.sqrt(dx0 * dx0 + dy0 * dy0);

					// A sample within 1e-05 of the centre is the centre point itself, which ends
					// the left half and starts the right half. It is kept at most once, from the
					// left half, and only when crossing points are to be inserted. Its offset is
					// set to exactly zero.
					if(distanceFromCenter0 < 1e-05) {
						// 中心点は左側の断面の分だけ記録する
						if(doInsertCrossPoint && jj0 == 0) {
							DataSetCrossingPoint dataSetCrossingPoint0 = new DataSetCrossingPoint(
									distanceFromEstuary, x0[c0], y0[c0], z0[c0]);
							dataSetCrossingPoint0.setDistanceFromCenter(DISTANCE_FROM_CENTER_ZERO);
							listDataSetCrossingPoint0.add(
									dataSetCrossingPoint0
									);
						}
					} else {
						// Offsets are signed by side and by the orientation flag. Left-half
						// samples are negative and right-half samples positive when
						// isShapeFileLowest is true, and the signs swap when it is false. For
						// example, a left sample 3.2 from the centre gets -3.2 on a line running
						// high to low and 3.2 on one running low to high.
						DataSetCrossingPoint dataSetCrossingPoint0 = new DataSetCrossingPoint(
								distanceFromEstuary, x0[c0], y0[c0], z0[c0]);
						if(jj0 == 0) {
							if(isShapeFileLowest) {
								dataSetCrossingPoint0.setDistanceFromCenter(
										-distanceFromCenter0
								);
							} else {
								dataSetCrossingPoint0.setDistanceFromCenter(
										distanceFromCenter0
								);
							}
						} else {
							if(isShapeFileLowest) {
								dataSetCrossingPoint0.setDistanceFromCenter(
										distanceFromCenter0
								);
							} else {
								dataSetCrossingPoint0.setDistanceFromCenter(
										-distanceFromCenter0
								);
							}
						}
						listDataSetCrossingPoint0.add(
								dataSetCrossingPoint0
						);
					}
				}

			}

			// 左右の断面をマージ
			if (!listDataSetCrossingPoint0.isEmpty()) {

				Object[] obj0 = listDataSetCrossingPoint0.toArray();
				DataSetCrossingPoint[] dataSetCrossingPoint = new DataSetCrossingPoint[obj0.length];

				System.arraycopy(obj0, 0, dataSetCrossingPoint, 0, obj0.length);

				// 最深位置を求める
				int index = -1;
				// The search keeps the first sample with the smallest z because the comparison is
				// strict. With z values 5.2, 3.1, 3.1 and 4.0, the sample at position 1 is chosen.
				double z = Double.MAX_VALUE;
				for(int i = 0; i < dataSetCrossingPoint.length; i++) {
					if(dataSetCrossingPoint[i].z < z) {
						z = dataSetCrossingPoint[i].z;
						index = i;
					}
				}
				// One sample per station gets the deepest flag, which the lowest-only CSV later
				// filters on.
				dataSetCrossingPoint[index].setFlagLowestTrue();

				// 交差点の配列を1つのオブジェクトとして追加する
				dataSetVerticalLine.addDataSetCrossingPoint(dataSetCrossingPoint);

				// The station's samples are also drawn as a 3D line in dataCollection2. It is
				// numbered by station, labelled with the record ID, and uses the deepest sample as
				// its key point.
				Polyline3d polyline3d = Point3dUtil.createPolyline3d(dataSetCrossingPoint);
				Point3d pt0 = new Point3d(
						dataSetCrossingPoint[index].x,
						dataSetCrossingPoint[index].y,
						dataSetCrossingPoint[index].z);

				dataCollection2.addInfo(jj + 1,
						dataSetVerticalLine.getFileNameForSave() + " " + (jj + 1),
						polyline3d, pt0, polyline3d
						);

				// 最深位置
				listPoint3dLowest.add(new Point3d(
						dataSetCrossingPoint[index].x,
						dataSetCrossingPoint[index].y,
						dataSetCrossingPoint[index].z)
				);

			}

		}

		// The deepest points, one for each station that produced samples, are joined in station
		// order to form the longitudinal line. A null at either step is logged and leaves the line
		// unset, which makes process08 drop the record.
		Point3d[] p3dl = Point3dUtil.systemArraycopy(listPoint3dLowest);

		if (p3dl != null) {
			// 最深位置を結んだ線
			Polyline3d polyline3dLowest = Point3dUtil.createPolyline3d(p3dl);
			if (polyline3dLowest != null) {
				dataSetVerticalLine.setPolyline3dVerticalLine(polyline3dLowest);
			} else {
				ErrorLog.println("TIFFElevToSection4Action::process20 polyline3dLowest is null");
			}
		} else {
			ErrorLog.println("TIFFElevToSection4Action::process20 point3dLowest is null");
		}

	}

	// 一度配列に入れてからCSV出力を行う
	private void processSaveCsv0(DataSetVerticalLine[] dataSetVerticalLine, boolean isAll) {

		// 現在の状況をCSVファイルに保存
		String filePathSaveCsv = "";

		// isAll picks the output folder setting: the first for every sample, the second for
		// deepest samples only.
		if (isAll) {
			filePathSaveCsv = this.tiffTiffElevToSection4Dialog.getSaveCsv0();
		} else {
			filePathSaveCsv = this.tiffTiffElevToSection4Dialog.getSaveCsv1();
		}

		// An empty folder setting turns this variant off without any message, while a folder that
		// does not exist is reported.
		if (filePathSaveCsv == null || filePathSaveCsv.length() == 0) {
			return;
		}

		File dirCsv = new File(filePathSaveCsv);
		if (!dirCsv.exists()) {
			landReport.report(Reportable.WARNING, dirCsv.getAbsolutePath() + "　CSV保存のフォルダがありませ");
			return;
		}

		// Each record gets its own file in the folder. Records with equal IDs share a file name,
		// so the one written later replaces the earlier one.
		for (int i = 0; i < dataSetVerticalLine.length; i++)
			processSaveCsv1(dataSetVerticalLine[i], isAll, dirCsv);

		return;
	}

	private void processSaveCsv1(DataSetVerticalLine dataSetVerticalLine, boolean isAll, File dirCsv) {

		// 交差点の配列
		DataSetCrossingPoint[][] dataSetCrossingPoint0 = dataSetVerticalLine.getDataSetCrossingPoint();

		// A record with no stored station samples writes no file.
		if (dataSetCrossingPoint0 == null)
			return;

		// ファイル名
		String fieldValue = dataSetVerticalLine.getFileNameForSave();

		// For example, ID A1 gives A1.csv for every sample and A1_lowest.csv for deepest samples
		// only.
		File fileCsv = new File(dirCsv, fieldValue + (isAll ? ".csv" : "_lowest.csv"));

		processSaveCsv2(dataSetVerticalLine, dataSetCrossingPoint0, isAll, fileCsv);

	}

	private void processSaveCsv2(DataSetVerticalLine dataSetVerticalLine, DataSetCrossingPoint[][] dataSetCrossingPoint0, boolean isAll, File fileCsv) {

		try {
			// FileOutputStream creates the file or truncates an existing one. Closing the
			// PrintStream below flushes the buffer through to it.
			FileOutputStream fos = new FileOutputStream(fileCsv);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);

			StringBuilder sb = new StringBuilder(100);

			// The header has seven columns matching the row order below: ID, distance along the
			// line, signed offset from the centre, X, Y, elevation and the deepest flag.
			sb.setLength(0);
			sb.append("ID");
			sb.append(",");
			sb.append("距離(縦断)");
			sb.append(",");
			sb.append("距離(横断)");
			sb.append(",");
			sb.append("数学X");
			sb.append(",");
			sb.append("数学Y");
			sb.append(",");
			sb.append("標高");
			sb.append(",");
			sb.append("最深判定");
			ps.println(sb.toString());

			// Rows follow station order and, within a station, the left-to-right sample order
			// built in process20. Null station arrays are skipped.
			for (int jj = 0; jj < dataSetCrossingPoint0.length; jj++) {

				DataSetCrossingPoint[] dataSetCrossingPoint = dataSetCrossingPoint0[jj];
				if (dataSetCrossingPoint == null)
					continue;
				for (int ii = 0; ii < dataSetCrossingPoint.length; ii++) {

					DataSetCrossingPoint crossingPoint = dataSetCrossingPoint[ii];

					boolean istMainLine = crossingPoint.getFlagLowert();
					// 全点出力でない時は最深位置だけ出力する
					if (isAll == false && !istMainLine)
						continue;

					sb.setLength(0);

					sb.append(dataSetVerticalLine.getFileNameForSave());
					sb.append(",");

					sb.append(Fmt.fmt(crossingPoint.getDistanceFromEstuary(), DECIMAL_PLACE_3));
					sb.append(",");

					sb.append(Fmt.fmt(crossingPoint.getDistanceFromCenter(), DECIMAL_PLACE_3));
					sb.append(",");

					sb.append(Fmt.fmt(crossingPoint.x, DECIMAL_PLACE_3));
					sb.append(",");
					sb.append(Fmt.fmt(crossingPoint.y, DECIMAL_PLACE_3));
					sb.append(",");
					sb.append(Fmt.fmt(crossingPoint.z, DECIMAL_PLACE_3));

					sb.append(",");
					// The flag column is 1 for the deepest sample of its station and 0 for the
					// others. The lowest-only file therefore holds one row per station, all with
					// 1.
					sb.append(istMainLine ? "1" : "0");

					ps.println(sb.toString());

				}

			}

			ps.close();

			// The reported count is the number of stations with samples, not the number of rows
			// written.
			landReport.reportSave(fileCsv, "横断の数=" + Fmt.insertComma(dataSetCrossingPoint0.length));

		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "保存でエラーが発生しました");
		}

	}

	@SuppressWarnings("unused")
	private void processSaveDxf2D1(DataSetVerticalLine dataSetVerticalLine, File dirDxf) {

		// ファイル名
		String fieldValue = dataSetVerticalLine.getFileNameForSave();

		File fileDxf = new File(dirDxf, fieldValue + ".dxf");

		DXFSaveUtil.saveDxfFile2D(dataSetVerticalLine.getPolyline3dVerticalLine(), fileDxf, landReport);

	}

	@SuppressWarnings("unused")
	private void processSaveDxf3D1(DataSetVerticalLine dataSetVerticalLine, File dirDxf) {

		// ファイル名
		String fieldValue = dataSetVerticalLine.getFileNameForSave();

		File fileDxf = new File(dirDxf, fieldValue + ".dxf");

		DXFSaveUtil.saveDxfFile(dataSetVerticalLine.getPolyline3dVerticalLine(), fileDxf, landReport);

	}

	private void processSaveSim1(DataSetVerticalLine dataSetVerticalLine, File dirSim) {

		String fieldValue = dataSetVerticalLine.getFileNameForSave();

		File fileSim = new File(dirSim, fieldValue + ".sim");

		Polyline3d polyline3d = dataSetVerticalLine.getPolyline3dVerticalLine();

		SIMData simData = new SIMData(fileSim.getName(), fileSim.getAbsolutePath());

		Polyline2d polyline2d = Polyline3dUtil.createPolyline2dSection(polyline3d);
		if (polyline2d == null) {
			ErrorLog.println("TIFFElevToSection4Action::processSaveSim1 null polyline2d");
			return;
		}

		// 三次元線をYZ上の2次元座標に変換
		int count0 = polyline2d.size();
		double[] x0 = polyline2d.getX();
		double[] y0 = polyline2d.getY();

		Polyline3d polyline3dYZ = new Polyline3d(count0);

		for (int k = 0; k < count0; k++)
			polyline3dYZ.add(0.0, x0[k], y0[k]);

		int[] polECode = new int[polyline2d.size()];
		for (int i = 0; i < polECode.length; i++)
			polECode[i] = 2;

		SIMVertical vertical = new SIMVertical("1", fieldValue, polyline2d, polyline3dYZ, null,
				polECode,
				simData, 0);

		simData.addVertical(vertical);

		SIMWriter tyu2SimFile = new SIMWriter();

		// ライセンスチェック
		boolean isTrial = false;
		if (!hasLicense)
			isTrial = true;
		tyu2SimFile.writeSimFile(fileSim.getAbsolutePath(), simData, landReport, isTrial);

		landReport.reportSave(fileSim);

	}

	private void processSaveKml1(DataSetVerticalLine dataSetVerticalLine, File dirKml) {

		// 識別名
		String id = dataSetVerticalLine.getFileNameForSave();

		File fileKml = new File(dirKml, id + ".kml");

		int coordSystemNumber = this.tiffTiffElevToSection4Dialog.getCoordSystemNumber();

		KMLSaveUtil.saveKmlFile(
				dataSetVerticalLine.getFileNameForSave(), // ファイル名を識別名と考える
				dataSetVerticalLine.getPolyline3dVerticalLine().createPolyline2d(),
				coordSystemNumber,
				fileKml,
				landReport);

	}

	/**
	 * Holds one record's results: the shapefile name and field value that make its ID, the sample
	 * array of every station added by process20, and the deepest-bed longitudinal line, which
	 * stays null when none could be built. As a non-static inner class, it reads the dialog of the
	 * enclosing action.
	 */
	private class DataSetVerticalLine {

		private final String fileNameOpenShp;
		private final String stringFieldValue;

		// 交差点の配列を格納する配列
		private ArrayList arrayListDataSetCrossingPoint;

		private Polyline3d polyline3dVerticalLine;

		// コンストラクタ
		DataSetVerticalLine(
				String fileNameOpenShp,
				String stringFieldValue) {
			arrayListDataSetCrossingPoint = new ArrayList();

			this.fileNameOpenShp = fileNameOpenShp;
			this.stringFieldValue = stringFieldValue;

		}

		@SuppressWarnings("unused")
		String getStringFieldValue() {
			return this.stringFieldValue;
		}

		/**
		 * ファイル保存時に使用する「ID」
		 */
		String getFileNameForSave() {
			// The naming depends on the dialog's file-or-folder choice at call time. A single file
			// uses the field value alone, while folder mode puts the shapefile's body name and an
			// underscore in front, so records from different files stay apart.
			if (TIFFElevToSection4Action.this.tiffTiffElevToSection4Dialog
					.isFileOrFolderFile()) {
				// 1つのファイルなのでフィールド値だけ
				return this.stringFieldValue;
			} else {
				return StringUtil.getBodyName(this.fileNameOpenShp)
						+ "_"
						+ this.stringFieldValue;
			}
		}

		void setPolyline3dVerticalLine(Polyline3d polyline3dVerticalLine) {
			this.polyline3dVerticalLine = polyline3dVerticalLine;
		}

		/**
		 * Returns a clone, so callers cannot change the stored line through the result. Returns
		 * null when no line was set.
		 */
		Polyline3d getPolyline3dVerticalLine() {
			if (this.polyline3dVerticalLine != null)
				return (Polyline3d) this.polyline3dVerticalLine.clone();
			return null;
		}

		void addDataSetCrossingPoint(DataSetCrossingPoint[] dataSetCrossingPoint) {
			this.arrayListDataSetCrossingPoint.add(dataSetCrossingPoint);
		}

		DataSetCrossingPoint[][] getDataSetCrossingPoint() {

			// 無ければ null
			if (this.arrayListDataSetCrossingPoint.isEmpty()) {
				return null;
			}

			// あれば、配列にして返す
			Object[] obj0 = this.arrayListDataSetCrossingPoint.toArray();

			// Holds one inner array per station, in the order process20 added them. The method
			// returns null when no station produced samples, which processSaveCsv1 relies on to
			// skip the record.
			DataSetCrossingPoint[][] point =
					new DataSetCrossingPoint[obj0.length][];

			System.arraycopy(obj0, 0, point, 0, obj0.length);

			return point;
		}

	}

	/**
	 * 横断線上の点を、中心線の始点からの距離と中心からの距離とともに保持する
	 */
	private class DataSetCrossingPoint extends Point3d {

		// 中心線の始点からの距離
		private final double distanceFromEstuary;

		// 中心から見た距離 (左右で符号が異なる)
		private double distanceFromCenter;

		// 最深位置かどうか
		private boolean flagLowert = false;

		// コンストラクタ
		DataSetCrossingPoint(
				double distanceFromEstuary,
				double x,
				double y,
				double z
				) {
			// distanceFromCenter is not set here and stays 0.0 until setDistanceFromCenter is
			// called. The deepest flag starts false.
			super(x, y, z);

			this.distanceFromEstuary = distanceFromEstuary;

		}

		double getDistanceFromEstuary() {
			return this.distanceFromEstuary;
		}

		void setDistanceFromCenter(double distanceFromCenter) {
			this.distanceFromCenter = distanceFromCenter;
		}

		double getDistanceFromCenter() {
			return this.distanceFromCenter;
		}

		/**
		 * The flag can only be set, never cleared; process20 sets it on one sample per station.
		 */
		void setFlagLowestTrue() {
			this.flagLowert = true;
		}

		boolean getFlagLowert() {
			return this.flagLowert;
		}
	}

}
