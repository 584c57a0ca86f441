/*
 * Measures the storage volume of a dam reservoir from a triangulated terrain and saves the results
 * as a table and a polygon shapefile. The dialog supplies the dam line, the crest elevation, the
 * terrain source and the output paths, so processDialog must run before process00, which reads
 * them. Control then passes down a chain: process01 gets the dam polyline, process02 gets the
 * triangle tile, and process03 builds lake polygons one metre at a time downward from the crest.
 * process04 then turns those polygons into areas and volumes and hands them to the CSV and SHP
 * writers. Each step reports a problem as a warning and ends the chain early.
 */
package ixdefen.main.tin;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.contour.ContourCreatorUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 堆砂量測定（簡易）コマンド
 *   = ダム湖による堆砂状況測定
 */
public class TINGetVolumeSimple0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	/** 堆砂量測定（簡易）コマンド */
	private static final String MENU_NAME = "堆砂量・貯水量(簡易)";

	/** ダイアログ */
	private TINGetVolumeSimple0Dialog tinGetVolumeSimple0Dialog;

	/** 標高のピッチ[m] */
	private static final double ELEVATION_PITCH = 1.0;

	/** SHPファイル用のフィールド名「ELEVATION」 */
	private static final String SHP_FIELD_NAME_ELEVATION = "ELEVATION";
	/** SHPファイル用のフィールド名「AREA」 */
	private static final String SHP_FIELD_NAME_AREA = "AREA";

	/** 小数点以下1桁 */
	private static final int DECIMAL_PLACE_1 = 1;

	/** 小数点以下3桁 */
	private static final int DECIMAL_PLACE_3 = 3;

	/**
	 * コンストラクタ
	 */
	public TINGetVolumeSimple0Action(boolean hasLicense,
			AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 *  処理を選択するダイアログを表示する
	 */
	@Override
	public boolean processDialog() {

		// A license recognized by AppOpt sets hasLicense for this run and later runs; nothing here
		// clears it again, and saveShpFile0 later uses it to decide noSave.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			// Without a license the user may still continue; declining the confirmation cancels
			// the command before the dialog opens.
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, sized and centered only once and then reused; later calls just
		// reinitialize it, and process01 to process03 read their inputs from this instance.
		if (tinGetVolumeSimple0Dialog == null) {
			tinGetVolumeSimple0Dialog = new TINGetVolumeSimple0Dialog(
					MENU_NAME, appMediator);
			tinGetVolumeSimple0Dialog.initialize();
			tinGetVolumeSimple0Dialog.pack();
			tinGetVolumeSimple0Dialog.setLocationToCenter(landFrame);
		} else {
			tinGetVolumeSimple0Dialog.initialize();
		}
		tinGetVolumeSimple0Dialog.setVisible(true);
		// Returning false when the dialog is not confirmed stops the command, so process00 only
		// runs with confirmed input.
		if (!tinGetVolumeSimple0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * 処理レベル00の処理
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoClose,
			Rect3d rectAll) {
		// process00 returns true even when the chain stops early, because failures are reported
		// inside the chain as warnings.
		process01(checkInfo, checkInfoClose, rectAll);
		return true;
	}

	/**
	 * 処理レベル01の処理
	 */
	private void process01(CheckInfo checkInfo, CheckInfo checkInfoClose,
			Rect3d rectAll) {

		/* ダムの位置を読み込むベクタデータを保持する変数 */
		Polyline3d damPolyline3d = null;
		// The crest elevation becomes the z of both ends of a typed dam line, and process03 reads
		// it again as the first contour level.
		double damElevation = tinGetVolumeSimple0Dialog.getDamElevation();
		if (tinGetVolumeSimple0Dialog.isDamInputCoord()) {
			/* ダムの位置を座標値入力した場合 */

			/* 座標値をPolyline3dに変換する */
			double x1 = tinGetVolumeSimple0Dialog.getCoordInitX();
			double y1 = tinGetVolumeSimple0Dialog.getCoordInitY();

			double x2 = tinGetVolumeSimple0Dialog.getCoordTermX();
			double y2 = tinGetVolumeSimple0Dialog.getCoordTermY();

			// Two points form a straight dam segment from (x1,y1) to (x2,y2), both at
			// damElevation.
			Polyline3d polyline3dLine = new Polyline3d(2);
			polyline3dLine.add(x1, y1, damElevation);
			polyline3dLine.add(x2, y2, damElevation);

			// A clone goes to checkInfo for display, while the original instance is kept for the
			// calculation.
			Polyline3d polyline3dLineClone = (Polyline3d) polyline3dLine
					.clone();
			Point3d point3dLineClone = polyline3dLineClone.getFirstPoint();

			// consecutiveChecked numbers the checkInfo entries and is incremented before use, so
			// each dam entry gets a new number.
			consecutiveChecked += 1;
			checkInfo.addInfo(
					consecutiveChecked,
					"ダイアログで指定されたダムの位置　標高=" + Fmt.fmt(damElevation, 3)
							+ "m", polyline3dLineClone, point3dLineClone,
					polyline3dLineClone);

			damPolyline3d = polyline3dLine;
		} else if (tinGetVolumeSimple0Dialog.isDamInputSelect()) {
			/* ダムの位置をオブジェクト選択した場合 */

			/* ベクタデータを取得する */
			Polyline3d polyline3d = appMediator.getSelectManager()
					.getSelectedPolyline();
			if (polyline3d == null) {
				appMediator
						.showWarningDialog("ダムを指定する地物（ポリライン）が選択されていません");
				return;
			}

			// The calculation uses a clone of the selected polyline, not the instance returned by
			// the select manager.
			damPolyline3d = (Polyline3d) polyline3d.clone();
			Polyline3d damPolyline3dClone = (Polyline3d) damPolyline3d.clone();
			Point3d damPoint3dClone = damPolyline3dClone.getFirstPoint();
			consecutiveChecked += 1;
			checkInfo.addInfo(
					consecutiveChecked,
					"オブジェクトで指定されたダムの位置", damPolyline3dClone,
					damPoint3dClone, damPolyline3dClone);
		} else {
			// If neither input mode is chosen, the case is logged and the command ends with no
			// output.
			ErrorLog
					.println("TINGetVolumeSimple0Action::process01 not yet");
			return;
		}

		// rectAll grows to cover the dam; process03 later adds each outer polygon to it in the
		// same way.
		rectAll.expand(damPolyline3d);

		process02(damPolyline3d, checkInfo, checkInfoClose, rectAll);
	}

	/**
	 * 処理レベル02の処理
	 */
	private void process02(Polyline3d damPolyline3d, CheckInfo checkInfo,
			CheckInfo checkInfoClose, Rect3d rectAll) {

		TriPointTile triPointTile = null;

		if (tinGetVolumeSimple0Dialog.isTinInputFolder()) {

			/* TIN(.txt)のフォルダが指定されていれば */

			String dirPath = tinGetVolumeSimple0Dialog.getOpenTinTxt();

			if (dirPath == null || dirPath.length() == 0) {
				landReport.report(Reportable.WARNING,
						"TIN(.txt)のフォルダが指定されていません");
				return;
			}

			File dir = new File(dirPath);
			if (!dir.exists()) {
				landReport.report(Reportable.WARNING, "TIN(.txt)のフォルダ「"
						+ dir.getAbsolutePath() + "」がありません");
				return;
			}

			/* .txtファイルの配列を作成する */
			File[] txtFiles = TXTFileUtil.listupTxtFiles(dir, landReport);
			// A null list means the folder holds no .txt files, so the chain stops here.
			if (txtFiles == null) {
				landReport.report(Reportable.WARNING, "TIN(.txt)のフォルダ「"
						+ dir.getAbsolutePath() + "」には.txtファイルがありません");
				return;
			}

			/*
			 * .txtファイルからTriPointTileに変換する TINではなく、TriPointTileを生成する
			 */
			triPointTile = TINTxtReader.createTriPointTile(txtFiles, null, this,
					landReport);
			// A null tile from the reader means the files held no triangles.
			if (triPointTile == null) {
				landReport
						.report(Reportable.WARNING, "TIN(.txt)のフォルダ「"
								+ dir.getAbsolutePath()
								+ "」の.txtファイルには三角ポリゴンがありません");
				return;
			}

			int size = triPointTile.size();

			landReport.report(Reportable.REPORT, "TIN(.txt)のフォルダ「"
					+ dir.getAbsolutePath() + "」のTINの三角ポリゴンの総数="
					+ Fmt.insertComma(size));

			appMediator.showReportLastRow();
		} else if (tinGetVolumeSimple0Dialog.isTinInputOpened()) {
			/* 開いたTIN地物を使用することになっている場合 */

			/* 先頭のTIN地物を取得する */
			triPointTile = appMediator.getTriPointTile(0);
			// Only the first opened TIN, at index 0, is used.
			if (triPointTile == null) {
				appMediator.showWarningDialog("開いて表示されているTINがありません");
				return;
			}
		}

		process03(damPolyline3d, triPointTile, checkInfo, checkInfoClose, rectAll);
	}

	/**
	 * 処理レベル03の処理
	 */
	private void process03(Polyline3d damPolyline3d,
			TriPointTile triPointTile, CheckInfo checkInfo,
			CheckInfo checkInfoClose, Rect3d rectAll) {

		/* DataSetのArrayListを作成する */
		ArrayList dataSetArr = new ArrayList(100);

		/* 一時的に保存しておく多角形群 */
		PolygonOutside[] polygonOutsideTmp = null;

		/* TIN地物から3角ポリゴンの配列を取得する */
		TriPoint[] triPoint = triPointTile.getTriPointArray();

		/* ダムの標高 */
		double damElevation = tinGetVolumeSimple0Dialog.getDamElevation();

		/* 最大でも1000回までにする */
		for (int i = 0; i < 1000; i++) {

			/* 今回の標高をダムの標高から求める */
			double z = damElevation - i * ELEVATION_PITCH;

			/* 等高線を求める */
			Polyline3d[] polyline3dControur = ContourCreatorUtil
					.createContour0(triPoint, z);

			// The levels step down by ELEVATION_PITCH from the crest, for at most 1000 passes; a
			// crest of 250.0 gives 250, 249, 248 and so on. A null contour array ends the loop: at
			// the crest it is warned, and below it the levels already collected are kept.
			if (polyline3dControur != null) {

				Chk.wrt("TINGetVolumeSimple0Action::process03 polyline3dControur.length = " + polyline3dControur.length);

				/* 等高線をチェックモードに表示する */
				for (int j = 0; j < polyline3dControur.length; j++) {
					Polyline3d polyline3dControurClone = (Polyline3d) polyline3dControur[j]
							.clone();
					Point3d point3dControurClone = polyline3dControurClone
							.getFirstPoint();
					// Contour entries are numbered j+1, so numbering restarts at 1 for every level
					// instead of using consecutiveChecked.
					checkInfo
							.addInfo(j + 1, "標高=" + Fmt.fmt(z, 3) + "mの等高線",
									polyline3dControurClone,
									point3dControurClone,
									polyline3dControurClone);
				}

				/* 新しく作成する湖と堆砂範囲の多角形 */
				PolygonOutside[] polygonOutside = null;

				/* 外周の多角形を何mを超えて拡張するか */
				double extensionLength = tinGetVolumeSimple0Dialog.getExtensionLength();

				// The crest level builds one polygon from its contours and the dam line; each
				// lower level builds on the previous level's polygons kept in polygonOutsideTmp.
				if (i == 0) {
					/* ダムの最上段の場合 */

					/* 多角形の数＝1に設定する */
					polygonOutside = new PolygonOutside[1];

					/*
					 * 始めに取得した等高線と等高線群からダムの位置を含む多角形を求める
					 */
					PolygonOutside polygonOutsideTmp1 = ContourCreatorUtil
							.createDamLakePolygonInit(
									z, extensionLength,
									damPolyline3d, polyline3dControur);

					// If the crest polygon cannot be formed, dataSetArr stays empty and process03
					// returns before process04, so nothing is saved.
					if (polygonOutsideTmp1 == null) {

						/* 場合によってはnullになることがある */

						landReport
								.report(Reportable.WARNING,
										"ダム湖・堆砂範囲のポリゴンが取得できませんでした");
						ErrorLog
								.println("TINGetVolumeSimple0Action::process03 polygonOutsideTmp is null");
						break;
					}
					polygonOutside[0] = polygonOutsideTmp1;
				} else {
					/* 2段目以降の場合 */

					/*
					 * 次の等高線を取得し、既存の多角形と合成する
					 */
					polygonOutside = ContourCreatorUtil
							.createDamLakePolygonNext(
									z, extensionLength,
									damPolyline3d, polyline3dControur,
									polygonOutsideTmp);
					// A null at a lower level ends the loop and keeps the levels already
					// collected.
					if (polygonOutside == null) {
						break;
					}
				}

				// One consecutiveConfirm number is shared by all outer and inner rings of this
				// level.
				consecutiveConfirm += 1;
				for (int j = 0; j < polygonOutside.length; j++) {
					Polyline3d polyline3dOutsideClone = polygonOutside[j]
							.createPolyline3d();
					double areaOutsideClone = polygonOutside[j].getArea();
					Point3d point3dOutsideClone = polyline3dOutsideClone
							.getFirstPoint();

					checkInfoClose
							.addInfo(consecutiveConfirm, "堆砂範囲・ダム湖のポリゴン　標高="
									+ Fmt.fmt(z, 3) + "m　外周　面積="
									+ Fmt.fmt(areaOutsideClone, 1) + "平方メートル",
									polyline3dOutsideClone, point3dOutsideClone,
									polyline3dOutsideClone);

					rectAll.expand(polyline3dOutsideClone);

					if (polygonOutside[j].hasInside()) {
						int size = polygonOutside[j].getInsideSize();

						for (int k = 0; k < size; k++) {
							Polyline3d polyline3dInside = polygonOutside[j]
									.createInsidePolyline3d(k);
							// Inner ring areas are taken as absolute values of getArea2D, so they
							// are shown as positive whatever sign that call returns.
							double areaAbsInside = Math.abs(polyline3dInside
									.getArea2D());
							Point3d point3dInside = polyline3dInside
									.getFirstPoint();

							checkInfoClose
									.addInfo(consecutiveConfirm, "堆砂範囲・ダム湖のポリゴン　標高="
											+ Fmt.fmt(z, 3) + "m　内周　面積="
											+ Fmt.fmt(areaAbsInside, 1)
											+ "平方メートル", polyline3dInside,
											point3dInside, polyline3dInside);
						}
					}
				}

				// Each level that yields polygons adds one DataSet; its area and volume are filled
				// in later by process04.
				DataSet dataSet = new DataSet(z, polygonOutside);
				dataSetArr.add(dataSet);

				/*
				 * 多角形群（面積計算などの情報を持つもの）を一時的に保存するための多角形群にコピーする
				 */
				polygonOutsideTmp = polygonOutside;
			} else {
				/* 等高線が取得できない場合 */

				if (i == 0) {
					landReport.report(Reportable.WARNING, "TINからZ=" + z
							+ "の等高線が取得できませんでした");
				}
				break;
			}
		}

		/* DataSetのArrayListをDataSet[]に変換する */
		if (dataSetArr.isEmpty()) {
			return;
		}

		// The list is copied into a typed array that keeps its order, so dataSet[0] is the crest
		// level and later entries are lower.
		Object[] object = dataSetArr.toArray();
		DataSet[] dataSet = new DataSet[object.length];
		System.arraycopy(object, 0, dataSet, 0, object.length);

		process04(dataSet, checkInfo, checkInfoClose);
	}

	/**
	 * 処理レベル04の処理
	 */
	private void process04(DataSet[] dataSet, CheckInfo checkInfo,
			CheckInfo checkInfoClose) {

		Chk.wrt("TINGetVolumeSimple0Action::process03 dataSet.length = "
				+ dataSet.length);

		/* 面積の合計を取得する */
		for (int i = 0; i < dataSet.length; i++) {
			// A level's area is the sum of getArea over all its polygons; for example, polygons of
			// 1200.0 and 300.0 give 1500.0.
			double areaSum = 0.0;
			for (int j = 0; j < dataSet[i].polygonOutside.length; j++) {
				double area = dataSet[i].polygonOutside[j].getArea();
				areaSum += area;
			}

			dataSet[i].area = areaSum;
		}

		/* 体積を取得する */
		for (int i = 0, j = 1; j < dataSet.length; i++, j++) {
			// The trapezoid rule gives the slab between adjacent levels as the mean area times the
			// pitch, stored on the lower level j. Areas of 1500.0 and 1100.0 give 1300.0 cubic
			// metres for dataSet[1]. dataSet[0] keeps the default volume of 0.0.
			double sectionArea = (dataSet[i].area + dataSet[j].area) / 2.0;
			double volumeSectionArea = sectionArea * ELEVATION_PITCH;

			dataSet[j].volume = volumeSectionArea;
		}

		// Each writer returns at once if its path in the dialog is empty, so either output can be
		// skipped.
		saveCsvFile0(dataSet);
		saveShpFile0(dataSet);
	}

	/**
	 * CSVファイルを保存する
	 */
	private void saveCsvFile0(DataSet[] dataSet) {

		String destination = tinGetVolumeSimple0Dialog.getSaveCsv();

		if (destination == null || destination.length() == 0) {
			return;
		}
		// An extension is added only when the path has none; a path with any other extension is
		// kept as it is.
		if (!StringUtil.hasExtension(destination)) {
			destination += ".csv";
		}
		File fileWithout3dExtension = new File(destination);

		try {
			// FileNotFoundException is thrown here when the file cannot be created or opened, and
			// it is caught below.
			FileOutputStream csvBos = new FileOutputStream(fileWithout3dExtension);
			BufferedOutputStream bos = new BufferedOutputStream(csvBos);
			PrintStream printStream = new PrintStream(bos);

			/* ＣＳＶファイルに保存する */
			this.saveCsvFile1(dataSet, printStream);

			// Closing the print stream flushes the buffered output before the save is reported.
			printStream.close();
			landReport.reportSave(fileWithout3dExtension);

		} catch (FileNotFoundException ex) {
			/* 書き込み可能ではない場合 */
			landReport.report(Reportable.WARNING, fileWithout3dExtension.getAbsolutePath()
					+ "を保存のため開くことができません");
		} catch (IOException ex) {
			/* 書き込み可能ではない場合 */
			landReport.report(Reportable.WARNING, fileWithout3dExtension.getAbsolutePath()
					+ "保存でエラーが発生しました");
		}
	}

	/**
	 * CSVファイルを保存する
	 */
	private void saveCsvFile1(DataSet[] dataSet, PrintStream printStream) {

		printStream.println("標高,面積,体積,体積の累計");

		double volumeSum = 0.0;
		for (int i = 0; i < dataSet.length; i++) {
			// Each volume is rounded to one decimal, and the running total adds those rounded
			// values back. Volumes of 1300.04 and 900.06 print as 1300.0 and 900.1, with a total
			// of 2200.1, matching the printed column.
			String volumeStr = Fmt.fmt(dataSet[i].volume, DECIMAL_PLACE_1);
			volumeSum += StringUtil.parseDouble(volumeStr);

			// Rows run from the crest downward, with elevation to three decimals and area, volume
			// and total to one; the first row's volume is 0.0.
			printStream.println(
					Fmt.fmt(dataSet[i].elevation, DECIMAL_PLACE_3) +
						"," + Fmt.fmt(dataSet[i].area, DECIMAL_PLACE_1) +
						"," + volumeStr + "," + Fmt.fmt(volumeSum, DECIMAL_PLACE_1));
		}
	}

	/**
	 * SHPファイルを保存する
	 */
	private void saveShpFile0(DataSet[] dataSet) {

		String dest = tinGetVolumeSimple0Dialog.getSaveShp();

		if (dest == null || dest.length() == 0) {
			return;
		}

		/* shp拡張子だけ判断することにする */
		if (!StringUtil.isSameExtension(dest, "shp")) {
			// Any path whose extension is not shp gets .shp appended, so a path ending in .txt
			// becomes one ending in .txt.shp.
			dest += ".shp";
		}
		File file = new File(dest);

		/* フィールド名等を作成する */
		String[] fieldNameArr = new String[2];
		char[] fieldTypeArr = new char[2];
		int[] fieldWidthArr = new int[2];
		int[] fieldDecimalArr = new int[2];
		int[] fieldCodePageArr = null;
		int[] controlFieldIndexsArr = null;

		// There are two numeric attribute fields, ELEVATION and AREA, each of width 10 with 3
		// decimals; volume is not stored in the shapefile.
		int i = 0;
		fieldNameArr[i] = SHP_FIELD_NAME_ELEVATION;
		fieldTypeArr[i] = 'N';
		fieldWidthArr[i] = 10;
		fieldDecimalArr[i] = 3;
		i++;
		fieldNameArr[i] = SHP_FIELD_NAME_AREA;
		fieldTypeArr[i] = 'N';
		fieldWidthArr[i] = 10;
		fieldDecimalArr[i] = 3;

		SHPData shpData = new SHPData(
				15, file.getName(), file.getAbsolutePath(),
				fieldNameArr, fieldTypeArr, fieldWidthArr, fieldDecimalArr,
				fieldCodePageArr, controlFieldIndexsArr, landReport);

		// The data is made editable before any records are added.
		shpData.setEditable();

		for (i = 0; i < dataSet.length; i++) {
			SHPRecord shpRecord = shpData.createNewRecord();

			shpRecord.setAttributeDouble(SHP_FIELD_NAME_ELEVATION, dataSet[i].elevation);
			shpRecord.setAttributeDouble(SHP_FIELD_NAME_AREA, dataSet[i].area);

			// Each record holds every polygon of one level, including its inner rings through the
			// PolygonOutside objects.
			SHPRecordUtil.addPolygonOutside(shpRecord, dataSet[i].polygonOutside);
			shpData.addRecord(shpRecord);
		}

		int getColorLevel = 0;
		int colorIndex = -1;
		boolean checkTopology = false;
		boolean noSave = false;

		// Without a license, noSave is set to true and passed to writeShpPoly.
		if (!hasLicense) {
			/* ライセンスがない場合 */
			noSave = true;
		}

		SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, getColorLevel,
				colorIndex, checkTopology, landReport, noSave);
	}

	/**
	 * DataSetクラス
	 */
	private class DataSet {
		/** 標高[m] */
		double elevation;
		/** 湖・堆砂範囲の多角形 */
		PolygonOutside[] polygonOutside;
		/** 面積[平方メートル] */
		double area;
		/** 体積[立方メートル] */
		double volume;

		/**
		 * Holds one level: elevation and polygons are set here, while area and volume are filled
		 * in by process04 and default to 0.0.
		 */
		DataSet(double elevation, PolygonOutside[] polygonOutside) {
			this.elevation = elevation;
			this.polygonOutside = polygonOutside;
		}
	}
}
