/*
 * Drapes the vertices of one shapefile, or of every shapefile in a folder, onto TIN tiles read
 * from text files and stores per-record elevation statistics as new numeric attributes.
 * processDialog must run first, because process02 reads every path and option from the dialog it
 * creates. For each shapefile, process03 makes the data 3D, sets every z to -999 and attaches a
 * DataSet to each record. process04 and process05 then pass each tile to process06, which writes
 * TIN heights into the vertices and widens that DataSet's max/min. Finally process03 appends the
 * chosen fields, can reverse polylines to run low to high, writes the shapefile and copies its
 * .prj.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 
 * SHPAddField17Action
 * 
 * 標高最大値と最低値のフィールドを追加するクラス
 * 
 *  処理するシェープファイルのデータ型は3Dに変更する
 *  (これは座標点にTINのz座標を与える必要があるため)
 */
public class SHPAddField17Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Used both as the action's menu name and as the dialog title.
	 */
	private static final String MENU_NAME = "シェープにフィールドを追加(TINの最高値と最低値)";
	
	/**
	 * Width and decimals for the elevation fields (max, min, difference); a value such as 1234.567
	 * fills all eight characters.
	 */
	private static final int FIELD_LENGTH_8 = 8;
	private static final int DECIMAL_PLACE_3 = 3;
	
	/**
	 * Width and decimals for the tilt-angle fields in degrees; for example 45.3 is written with
	 * one decimal.
	 */
	private static final int FIELD_LENGTH_6 = 6;
	private static final int DECIMAL_PLACE_1 = 1;
	
	/**
	 * Length of the stretch from the lower end used for the second tilt field, measured with
	 * getLength2D in the shape's horizontal units.
	 */
	private static final double METER_200 = 200;

	/**
	 * Built on the first processDialog call and reused afterwards; process02 and process03 read
	 * every option from it.
	 */
	private SHPAddField17Dialog shpAddField17Dialog;
	
	public SHPAddField17Action(boolean hasLicense_,
			AppMediator appMediator_) {
		super(MENU_NAME, hasLicense_, appMediator_);
	}

	@Override
	public boolean processDialog() {
		// The license flag can only be switched on here, never back off.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			appMediator.showWarningDialog(menuName,
				"ライセンスがないので、一部のデータが改変されます");
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, packs and centres the dialog; later calls only re-initialize the
		// same instance.
		if (shpAddField17Dialog == null) {
			shpAddField17Dialog =
				new SHPAddField17Dialog(MENU_NAME, appMediator);
			shpAddField17Dialog.initialize();
			shpAddField17Dialog.pack();
			shpAddField17Dialog.setLocationToCenter(landFrame);
		} else {
			shpAddField17Dialog.initialize();
		}
		shpAddField17Dialog.setVisible(true);
		if (!shpAddField17Dialog.isOK()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Always returns true; outcomes go to the report, the two CheckInfo lists and the expanded
	 * rect3d.
	 */
	@Override
	public boolean process00(CheckInfo info, CheckInfo infoSub, Rect3d rect3d) {
		process01(info, infoSub, rect3d);
		return true;
	}

	private void process01(CheckInfo info, CheckInfo infoSub, Rect3d rect3d) {
		process02(info, infoSub, rect3d);
	}
	
	private void process02(CheckInfo info, CheckInfo infoSub, Rect3d rect3d) {
		//オープンするTIN(txt)
		String openTxt = shpAddField17Dialog.getOpenTxt();
		File tinFolder = new File(openTxt);
		if (tinFolder.exists() == false) {
			landReport.report(Reportable.WARNING,
				tinFolder.getAbsolutePath() +
				"TIN(.txt)のフォルダがありません");
			return;
		}
		//オープンするTIN(txt)のリストアップ
		File[] tinFiles = TXTFileUtil.listupTxtFiles(tinFolder, landReport);
		// A null or empty TIN list stops before any shapefile is read.
		if (tinFiles == null || tinFiles.length == 0) {
			return;
		}

		//オープンTINフォルダ(結果表示のみ)
		landReport.report(Reportable.REPORT,
			tinFolder.getAbsolutePath() + " .txtファイル数=" +
			Fmt.insertComma(tinFiles.length));
		//追加のフィールド名(結果表示のみ)
		if (shpAddField17Dialog.isFieldNameElevMax()) {
			String s = shpAddField17Dialog.getFieldNameElevMax();
			landReport.report(Reportable.REPORT,
				"追加のフィールド名 = 「" + s + "」");
		}
		if (shpAddField17Dialog.isFieldNameElevMin()) {
			String s = shpAddField17Dialog.getFieldNameElevMin();
			landReport.report(Reportable.REPORT,
				"追加のフィールド名 = 「" + s + "」");
		}
		if (shpAddField17Dialog.isFieldNameElevDiff()) {
			String s = shpAddField17Dialog.getFieldNameElevDiff();
			landReport.report(Reportable.REPORT,
				"追加のフィールド名 = 「" + s + "」");
		}
		if (shpAddField17Dialog.isFieldNameTiltAngleAverage()) {
			String s = shpAddField17Dialog.getFieldNameTiltAngleAverage();
			landReport.report(Reportable.REPORT,
				"追加のフィールド名 = 「" + s + "」");
		}
		if (shpAddField17Dialog.isFieldNameTiltAngle200()) {
			String s = shpAddField17Dialog.getFieldNameTiltAngle200();
			landReport.report(Reportable.REPORT,
				"追加のフィールド名 = 「" + s + "」");
		}
		//ポリラインの頂点列の順序(結果表示のみ)
		if (shpAddField17Dialog.isSequenceOfPointKeep()) {
			landReport.report(Reportable.REPORT,
				"ポリラインの点列の順序 = 変更なし");
		}
		if (shpAddField17Dialog.isSequenceOfPointLowHigh()) {
			landReport.report(Reportable.REPORT,
				"ポリラインの点列の順序 = 低い方から高い方へ");
		}
		appMediator.showReportLastRow();

		// Folder mode processes every .shp in the folder into a save folder; file mode processes
		// one file into one named output.
		if (shpAddField17Dialog.isFileOrFolderFile() == false) {
			//オープンするシェープ(フォルダ)
			String openShp = shpAddField17Dialog.getOpenShp();
			File shpFolder = new File(openShp);
			if (shpFolder.exists() == false) {
				landReport.report(Reportable.WARNING,
						"フォルダ[" + openShp + "]がありません");
				return;
			}

			//フォルダ内のshpファイルの一覧
			File[] shpFiles = SHPUtil.listupShpFiles(shpFolder, landReport);
			// Only null stops here; an empty array just runs the loop zero times.
			if (shpFiles == null) {
				return;
			}
			//保存するshpファイルのフォルダ
			String saveShp = shpAddField17Dialog.getSaveShp();
			if (saveShp == null || saveShp.length() == 0) {
				landReport.report(Reportable.WARNING,
						"保存するシェープファイルのフォルダが指定されていません");
				return;
			}
			File saveFolder = new File(saveShp);
			if (saveFolder.exists() == false) {
				landReport.report(Reportable.WARNING,
						"保存するシェープファイルのフォルダ " +
						saveFolder.getAbsolutePath() + "　がありません");
				return;
			}

			//オープンするshpファイルの数だけ作業する
			for (int i = 0; i < shpFiles.length; i++) {
				//出力SHPファイル名
				String shpBodyName = StringUtil.getBodyName(shpFiles[i].getName());
				// Each output keeps the input's body name but is placed in the save folder.
				File saveShp2 = new File(saveFolder, shpBodyName + ".shp");
				// Per-file counters, so the info numbering restarts for each input;
				// consecutiveChecked numbers the 200 m entries and consecutiveConfirm the reversed
				// lines.
				consecutiveChecked = 0;
				consecutiveConfirm = 0;
				process03(shpFiles[i], tinFiles, saveShp2, info, infoSub, rect3d);
				// A cancel inside process03 stops the remaining shapefiles too.
				if (measureCanceled) {
					return;
				}
			}

		} else {
			//オープンするshpファイル
			String shpFn = shpAddField17Dialog.getOpenShp();
			File shpFile1 = new File(shpFn);
			if (shpFile1.exists() == false) {
				landReport.report(Reportable.WARNING,
					"ファイル[" + shpFn + "]がありません");
				return;
			}
			//保存するshpファイル
			String saveShp = shpAddField17Dialog.getSaveShp();
			if (saveShp == null || saveShp.length() == 0) {
				landReport.report(Reportable.WARNING,
						"保存するシェープファイルが指定されていません");
				return;
			}
			// A save name without the shp extension gets it appended, for example "out" becomes
			// "out.shp".
			if (StringUtil.isSameExtension(saveShp, "shp") == false) {
				saveShp = saveShp + ".shp";
			}
			File saveShp2 = new File(saveShp);
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			process03(shpFile1, tinFiles, saveShp2, info, infoSub, rect3d);
		}
	}

	private void process03(File shpFile,
		File[] tinFiles, File saveShp, CheckInfo info, CheckInfo infoSub,
		Rect3d rect3d) {
		
		// Shown as the current file in the progress display.
		measureString0 = shpFile.getName();

		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		if (shpData == null) {
			//メッセージは中で出力
			return;
		}
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		if (shpRecordArray == null) {
			return;
		}
		
		landReport.report(Reportable.REPORT,
				shpFile.getName() + " レコード数=" +
				Fmt.insertComma(shpRecordArray.length));
		appMediator.showReportLastRow();

		// The input's bounding box is registered as info entry 0 before any z values change.
		Rect3d shpRect3d = shpData.getBoundingBox();
		Polyline3d shpRect =
			shpRect3d.createPolyline3dBox1();
		Point3d shpPoint = shpRect3d.createPoint3d();
		info.addInfo(0, shpFile.getName() + " オリジナル",
			shpRect, shpPoint, shpRect);
		
		//データ型を3Dにする
		shpData.changeTypeTo3D();
		//z座標を一括で-999にする
		shpData.setZ(-999);
		
		//レコード毎の一時退避データのセット
		for (int i = 0; i < shpRecordArray.length; i++) {
			// Each alive record gets its own DataSet; every later cast of getTemporary relies on
			// this.
			DataSet dSet = new DataSet();
			shpRecordArray[i].setTemporary(dSet);
		}
		
		//TIN(.txt)ファイルの数だけ作業する
		process04(shpData, shpRecordArray, tinFiles, info, infoSub);
		// On cancel the shapefile is not written and rect3d is not expanded.
		if (measureCanceled) {
			return;
		}
		
		//標高最大値フィールドを追加する
		if (shpAddField17Dialog.isFieldNameElevMax()) {
			String va1 = shpAddField17Dialog.getFieldNameElevMax();
			// A ticked option with an empty field name adds no field.
			if (va1 != null && va1.length() > 0) {
				shpData.appendAttribute(va1, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
				int countSet = 0;
				int countUnset = 0;
				for (int ii = 0; ii < shpRecordArray.length; ii++) {
					DataSet ds = (DataSet) shpRecordArray[ii].getTemporary();
					// statusMax stays false when none of the record's vertices fell on any tile,
					// so the field is left unset.
					if (ds.statusMax) {
						shpRecordArray[ii].setAttributeDouble(va1, ds.elevationMax);
						countSet++;
					} else {
						countUnset++;
					}
				}
				landReport.report(Reportable.REPORT,
					"最高値をセットしたレコード数 = " + Fmt.insertComma(countSet));
				landReport.report(Reportable.REPORT,
					"最高値をセットできなかったしたレコード数 = " +
					Fmt.insertComma(countUnset));
			}
		}
		
		//標高最低値フィールドを追加する
		if (shpAddField17Dialog.isFieldNameElevMin()) {
			String va1 = shpAddField17Dialog.getFieldNameElevMin();
			if (va1 != null && va1.length() > 0) {
				shpData.appendAttribute(va1, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
				int countSet = 0;
				int countUnset = 0;
				for (int ii = 0; ii < shpRecordArray.length; ii++) {
					DataSet ds = (DataSet) shpRecordArray[ii].getTemporary();
					if (ds.statusMin) {
						shpRecordArray[ii].setAttributeDouble(va1, ds.elevationMin);
						countSet++;
					} else {
						countUnset++;
					}
				}
				landReport.report(Reportable.REPORT,
					"最低値をセットしたレコード数 = " + Fmt.insertComma(countSet));
				landReport.report(Reportable.REPORT,
					"最低値をセットできなかったしたレコード数 = " +
					Fmt.insertComma(countUnset));
			}
		}
		
		//標高差フィールドを追加する
		if (shpAddField17Dialog.isFieldNameElevDiff()) {
			String va1 = shpAddField17Dialog.getFieldNameElevDiff();
			if (va1 != null && va1.length() > 0) {
				shpData.appendAttribute(va1, 'N', FIELD_LENGTH_8, DECIMAL_PLACE_3, null);
				int countSet = 0;
				int countUnset = 0;
				for (int ii = 0; ii < shpRecordArray.length; ii++) {
					DataSet ds = (DataSet) shpRecordArray[ii].getTemporary();
					// Needs both ends of the range; for example max 152.3 and min 120.1 give 32.2.
					if (ds.statusMin && ds.statusMax) {
						double elevDiff = ds.elevationMax - ds.elevationMin;
						shpRecordArray[ii].setAttributeDouble(va1, elevDiff);
						countSet++;
					} else {
						countUnset++;
					}
				}
				landReport.report(Reportable.REPORT,
					"標高差をセットしたレコード数 = " + Fmt.insertComma(countSet));
				landReport.report(Reportable.REPORT,
					"標高差をセットできなかったしたレコード数 = " +
					Fmt.insertComma(countUnset));
			}
		}
		
		//平均傾斜角(deg)フィールドを追加する
		//以下の処理内容は全ての座標点のz座標変更処理よりも
		//後に実行しないとただしい全点との差にならない
		if (shpData.isPolyline()) {
			if (shpAddField17Dialog.isFieldNameTiltAngleAverage()) {
				String va1 = shpAddField17Dialog.getFieldNameTiltAngleAverage();
				if (va1 != null && va1.length() > 0) {
					shpData.appendAttribute(va1, 'N',
						FIELD_LENGTH_6, DECIMAL_PLACE_1, null);
					int countSet = 0;
					int countUnset = 0;
					for (int ii = 0; ii < shpRecordArray.length; ii++) {
						DataSet ds = (DataSet) shpRecordArray[ii].getTemporary();
						// Uses the record's whole 2D length; for example a 100 rise over 1000
						// gives atan(0.1), about 5.7 degrees. A zero length with a positive rise
						// gives 90 degrees.
						if (ds.statusMin && ds.statusMax) {
							double elevDiff = ds.elevationMax - ds.elevationMin;
							double len2d = shpRecordArray[ii].getLength2D();
							double tiltAngleAverage =
								Math.toDegrees(Math.atan2(elevDiff, len2d));
							shpRecordArray[ii].setAttributeDouble(va1, tiltAngleAverage);
							countSet++;
						} else {
							countUnset++;
						}
					}
					landReport.report(Reportable.REPORT,
						"平均傾斜角をセットしたレコード数 = " + Fmt.insertComma(countSet));
					landReport.report(Reportable.REPORT,
						"平均傾斜角をセットできなかったしたレコード数 = " +
						Fmt.insertComma(countUnset));
				}
			}
			//低い側の端から200mの平均傾斜角(deg)
			if (shpAddField17Dialog.isFieldNameTiltAngle200()) {
				String va1 = shpAddField17Dialog.getFieldNameTiltAngle200();
				if (va1 != null && va1.length() > 0) {
					shpData.appendAttribute(va1, 'N',
						FIELD_LENGTH_6, DECIMAL_PLACE_1, null);
					int countSet = 0;
					int countUnset = 0;
					for (int ii = 0; ii < shpRecordArray.length; ii++) {
						// Only the first alive polyline of each record is measured.
						SHPPolyline shpLine =
							(SHPPolyline) shpRecordArray[ii].getFirstAliveElem();
						if (shpLine != null) {
							// Works on a clone, so reversing here does not change the record's
							// geometry.
							Polyline3d poly = (Polyline3d) shpLine.getPolyline3d().clone();
							//最初の点の標高
							double eleFirst = poly.getFirstZ();
							//最後の座標点が先頭より低い場合は、座標点順序を逆にする
							double eleLast = poly.getLastZ();
							// Orients the copy so it starts at its lower end, judged only by the
							// two end z values, which may still be -999 where no tile matched.
							if (eleLast < eleFirst) {
								poly.reverse();
							}
							//先頭側から200mの傾斜角の線のPolyline3d
							Polyline3d tgt;
							// Lines shorter than 200 are measured whole; for example a 150-long
							// line uses all 150.
							if (poly.getLength2D() >= METER_200) {
								//先頭側から200mのPolyline3d
								tgt = Polyline3dUtil.getPartPolylineFirst(
									poly, METER_200);
							} else {
								tgt = poly;
							}
							double len2d = tgt.getLength2D();
							//最初の点の標高
							double eleFirst2 = tgt.getFirstZ();
							//最後の座標点の標高
							double eleLast2 = tgt.getLastZ();
							//先頭側から200mの傾斜角(deg)
							double tiltAngle200 =
								Math.toDegrees(Math.atan2(
									Math.abs(eleLast2 - eleFirst2), len2d));
							shpRecordArray[ii].setAttributeDouble(va1, tiltAngle200);
							countSet++;
							//info
							Polyline3d t2 = (Polyline3d) tgt.clone();
							Point3d pp = t2.getFirstPoint();
							consecutiveChecked++;
							info.addInfo(consecutiveChecked,
								"平均傾斜角(200m)=" + Fmt.fmt(tiltAngle200, 1),
								t2, pp, t2);
						} else {
							countUnset++;
						}
					}
					landReport.report(Reportable.REPORT,
						"平均傾斜角(200m)をセットしたレコード数 = " +
						Fmt.insertComma(countSet));
					landReport.report(Reportable.REPORT,
						"平均傾斜角(200m)をセットできなかったしたレコード数 = " +
						Fmt.insertComma(countUnset));
				}
			}
		}

		//頂点列の順序の変更
		if (shpData.isPolyline() && shpAddField17Dialog.isSequenceOfPointLowHigh()) {
			int countReverseLine = 0;
			for (int ii = 0; ii < shpRecordArray.length; ii++) {
				//レコード内の生きているポリラインの配列を取り出す
				SHPPolyline[] shpLineDoubleArray =
					shpRecordArray[ii].getShpPolylineAlive();
				if (shpLineDoubleArray != null) {
					//配列のすべてのポリラインに対し、反転するかどうかを
					//調べ、反転
					for (int jj = 0; jj < shpLineDoubleArray.length; jj++) {
						//最初の点の標高
						double eleFirst = shpLineDoubleArray[jj].getFirstZ();
						//最後の座標点が先頭より低い場合は、座標点順序を逆にする
						double eleLast = shpLineDoubleArray[jj].getLastZ();
						if (eleLast < eleFirst) {
							shpLineDoubleArray[jj].reversePolyline();
							countReverseLine++;
							//info
							Polyline3d t2 = shpLineDoubleArray[jj].createPolyline3d();
							Point3d pp = t2.getFirstPoint();
							consecutiveConfirm++;
							infoSub.addInfo(consecutiveConfirm,
								"ポリラインの点列を反転 頂点数=" + t2.size(),
								t2, pp, t2);
						}
					}
				}
			}
			landReport.report(Reportable.REPORT,
				"頂点列の順序を低い方から高い方に変更したポリラインの数 = " +
				Fmt.insertComma(countReverseLine));
		}
		
		// Nothing is written when no alive shape remains.
		if (shpData.hasAliveShape()) {
			int shpCount = shpData.getRecordCountAlive();
			// Without a license the writer is called with is25D set to true.
			boolean is25D = (hasLicense) ? false : true;
			if (SHPWriteUtil.writeShpFile(shpData, saveShp, landReport,
				"レコード数=" + Fmt.insertComma(shpCount), is25D) == true) {
				
				// The .prj is copied only when the write succeeded.
				PRJWriter.copyPrjFile(shpFile, saveShp, landReport);
				
			}
		}
		
		//範囲のextension
		rect3d.expand(shpData.getBoundingBox());
		
	}
	
	/**
	 * shpDataとtinFilesの統合を図る
	 * @param shpData
	 * @param shpRecordArray
	 * @param tinFiles
	 * @param info
	 * @param infoSub
	 */
	private void process04(SHPData shpData, SHPRecord[] shpRecordArray,
		File[] tinFiles, CheckInfo info, CheckInfo infoSub) {

		// The shapefile's 2D extent, used to skip tiles whose sheet rectangle lies elsewhere.
		Rect2d shpRect = shpData.getRect2d();
		
		int countTriNg = 0;
		int countTriOk = 0;
				
		// Progress counters read by the measuring display; measureCountCurrent is zero-based.
		measureCountAll = tinFiles.length;

		for (int ii = 0; ii < tinFiles.length; ii++) {
			measureCountCurrent = ii;
			measureString1 = (ii + 1) + " / " + tinFiles.length +
				" " + tinFiles[ii].getName();
			
			//SHPファイルの座標範囲と、txtファイルの図郭が重なっていない場合、
			//処理しない
			Rect2d sheetRect = SheetUtil.getSheetRectMultiple(
				StringUtil.getBodyName(tinFiles[ii].getName()));
			if (sheetRect != null) {
				if (sheetRect.isIntersect(shpRect) == false) {
					Polyline3d sheetPoly = sheetRect.createPolyline3d();
					Point3d sheetPoint = sheetRect.createPoint3d();
					countTriNg++;
					info.addInfo(countTriNg,
						shpData.getFileName()
						+ "の範囲の矩形と交わらない図郭 " +
						tinFiles[ii].getName(),
						sheetPoly, sheetPoint, sheetPoly);
					continue;
				}
			}
			
			//ii番目のtxt(TIN)から三角ポリゴンオブジェクトを取り出す
			TriPointTile triPointTile =
				TINTxtReader.createTriPointTile(tinFiles[ii], landReport);
			// Tiles that fail to load are skipped and counted in neither total of the final
			// report.
			if (triPointTile == null) {
				//動作確認用
				Chk.wrt("SHPAddField17Action::process04 triPointTile is null for ii=" + ii);
				continue;
			}
			Rect3d triRect3d = triPointTile.getRect3d();
			Polyline3d triRect0 = triRect3d.createPolyline3dBox1();
			Point3d triPoint = triRect3d.createPoint3d();
			countTriOk++;
			infoSub.addInfo(countTriOk,
				shpData.getFileName()
				+ "とチェックした三角ポリゴンの範囲 " +
				tinFiles[ii].getName(),
				triRect0, triPoint, triRect0);

			// Every record is tested against every loaded tile, so a vertex can gain heights from
			// any tile that covers it.
			process05(shpData, shpRecordArray, triPointTile, info);
			if (measureCanceled) {
				return;
			}

			appMediator.updateMemoryStatus();
		}
		
		// Reported as tiles read over tiles read plus tiles skipped for not overlapping.
		landReport.report(Reportable.REPORT,
				"リードしたTIN(.txt)ファイル数 = " +
				Fmt.insertComma(countTriOk) + " / " +
				Fmt.insertComma(countTriNg + countTriOk));
	}
	
	/**
	 * Applies one tile to every record; process04 calls this once per tile.
	 */
	private void process05(SHPData shpData, SHPRecord[] shpRecordArray,
		TriPointTile triPointTile, CheckInfo info) {
		
		//オブジェクト毎にZ値を入れる
		for (int ii = 0; ii < shpRecordArray.length; ii++) {
			process06(shpData, shpRecordArray[ii], triPointTile, info);
		}
		
	}
	
	/**
	 * shpRecordにtriPointTileのZ値をはめる
	 * 
	 * SHPで点、ポリライン、ポリゴンの場合に、Zを書き換える
	 * また、一時保存領域(temporary)に最高値・最低値をはめる(点も含む)
	 * @param shpData
	 * @param shpRecord
	 * @param triPointTile
	 * @param info
	 */
	private void process06(SHPData shpData, SHPRecord shpRecord,
		TriPointTile triPointTile, CheckInfo info) {
		
		// The same DataSet is reused across all tiles, so max and min cover every tile.
		DataSet ds = (DataSet) shpRecord.getTemporary();
		
		Point3d p3d = new Point3d();
		
		if (shpData.isPoly()) {
			SHPPolyline[] spa = shpRecord.getShpPolylineAlive();
			if (spa == null) {
				return;
			}
			for (int i = 0; i < spa.length; i++) {
				int cnt = spa[i].getCount();
				double[] xx = spa[i].getX();
				double[] yy = spa[i].getY();
				
				for (int j = 0; j < cnt; j++) {
					p3d.x = xx[j];
					p3d.y = yy[j];
					// getElevationOnTin fills p3d.z when the vertex lies on the tile; vertices off
					// the tile keep their z. A vertex covered by several tiles ends with the
					// height of the last one read, but each hit counts toward max and min.
					if (triPointTile.getElevationOnTin(p3d) == true) {
						//最大値
						if (ds.statusMax == false || p3d.z > ds.elevationMax) {
							ds.elevationMax = p3d.z;
							ds.statusMax = true;
						}
						//最小値
						if (ds.statusMin == false || p3d.z < ds.elevationMin) {
							ds.elevationMin = p3d.z;
							ds.statusMin = true;
						}
						//Z値のセット
						spa[i].setZ(j, p3d.z);
					}
				}
			}
			
		} else if (shpData.isPoint()) {
			SHPPoint[] shpPointArray = shpRecord.getShpPointAlive();
			if (shpPointArray == null) {
				return;
			}
		
			for (int i = 0; i < shpPointArray.length; i++) {
				
				double xx = shpPointArray[i].getCoordX();
				double yy = shpPointArray[i].getCoordY();
				p3d.x = xx;
				p3d.y = yy;
				if (triPointTile.getElevationOnTin(p3d) == true) {
					//最大値
					if (ds.statusMax == false || p3d.z > ds.elevationMax) {
						ds.elevationMax = p3d.z;
						ds.statusMax = true;
					}
					//最小値
					if (ds.statusMin == false || p3d.z < ds.elevationMin) {
						ds.elevationMin = p3d.z;
						ds.statusMin = true;
					}
					//Z値のセット
					shpPointArray[i].setZ(p3d.z);
				}
			}
		}
	}

	/**
	 * Per-record accumulator; each status flag tells whether its elevation has ever been set,
	 * since the infinities are only starting values.
	 */
	private class DataSet {
		boolean statusMax = false;
		double elevationMax = Double.NEGATIVE_INFINITY;
		boolean statusMin = false;
		double elevationMin = Double.POSITIVE_INFINITY;
	}

}
