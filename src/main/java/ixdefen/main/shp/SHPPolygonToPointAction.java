/*
 * Converts every polygon shapefile in a chosen folder into a multipoint shapefile with one record
 * per polygon, placed at the points returned by getInsidePointMulti. processDialog checks the
 * licence and the folders first. process00 then runs the chain process01 → process02 (each file) →
 * process03 (read, check the type, build the output) → process04 (records). The shared dataBox
 * grows with each file's bounding box and is then used to set the reference point. Records whose
 * polygon has several outer parts go to confirmInfo, and single-centre multipart records go to
 * checkInfo, each numbered by counters that are reset on every run.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * ポリゴンのシェープからポイントのシェープへ処理の実行クラス
 *
 */

public class SHPPolygonToPointAction extends WelraTroAction{

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "ポリゴンのシェープからポイントのシェープへ";
	private SHPPolygonToPointDialog shpPolygonToPointDialog;
	
	// ライセンス制限のフラグ
	private boolean license80 = false;
	
	// コンストラクタ
	public SHPPolygonToPointAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}
	
	@Override
	public boolean processDialog() {
		// ライセンスのチェック
		if (AppOpt.isLicenseOK() == false) {
			if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません") == true) {
				// 制限版動作
				license80 = true;
			} else {
				// 何もしない
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later runs reuse it and only call
		// initialize again.
		if (shpPolygonToPointDialog == null) {
			shpPolygonToPointDialog = new SHPPolygonToPointDialog(MENU_NAME, appMediator);
			shpPolygonToPointDialog.initialize();
			shpPolygonToPointDialog.pack();
			shpPolygonToPointDialog.setLocationToCenter(landFrame);
		} else {
			shpPolygonToPointDialog.initialize();
		}
		shpPolygonToPointDialog.setVisible(true);
		if (shpPolygonToPointDialog.isOK() == false) {
			return false;
		}
		
		// process02 reads this path again without re-checking it, so these checks are its
		// precondition.
		String inputFolder = shpPolygonToPointDialog.getOpenShp();
		if ((inputFolder == null) || (inputFolder.length() == 0) ) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File iFolder = new File(inputFolder);
		if (iFolder.exists()==false) {
			appMediator.showWarningDialog("フォルダ[" + inputFolder + "]がありません");
			return false;
		}
		if (iFolder.isDirectory()==false) {
			appMediator.showWarningDialog("フォルダ[" + inputFolder + "]はフォルダではありません");
			return false;
		}
		
		File[] files = iFolder.listFiles();
		// listFiles returns null on an I/O error, so null and an empty folder are both rejected.
		if ((files == null) || (files.length == 0)) {
			appMediator.showWarningDialog("フォルダ[" + inputFolder+ "]にファイルがありません");
			return false;
		}
		
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d dataBox, GeoStateEdit geoStateEdit) {
		
		process01(checkInfo, confirmInfo, dataBox);
		return true;
		
	}

	private void process01(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d dataBox) {
		
		// 標高の初期値 Z=-999
		dataBox.minZ = -999;
		dataBox.maxZ = -999;
		
		
		// ポリゴンのシェープファイルからポイントのシェープファイルの処理
		process02(checkInfo, confirmInfo, dataBox);
				
		if (measureCanceled == true) {
			landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}
		else if (appMediator.getTotalDataBox() == null) {
			// 基準点を求める
			TrunkScene trunkScene = appMediator.getTrunkScene();
			if (trunkScene != null) {
				// とりあえず図郭を加える
				trunkScene.addMapRectangle(dataBox, false);
				
				// 基準点の取得
				Point3d refPoint = trunkScene.getCenter();
				if (refPoint != null) {
					appMediator.updateRefCoord(refPoint, 0, 0);
				}
			}
		}
		
		// 全ファイルのXYの中心
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene != null) {
			Point3d refPoint = trunkScene.getCenter();
			// A null centre means the scene has no extent yet, so the app's total data box is
			// added to give one; if that box is also null, the reference point is left unchanged.
			if (refPoint == null) {
				// 基準点を考慮する必要がある
				dataBox = appMediator.getTotalDataBox();
				if (dataBox != null) {
					trunkScene.addMapRectangle(dataBox, false);
					refPoint = trunkScene.getCenter();
				}
			}
			if (refPoint != null) {
				appMediator.updateRefCoord(refPoint, 0, 0);
			}
		}
	}
	
	
	// ポリゴンのシェープファイルからポイントのシェープファイルの処理
	private void process02(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d dataBox) {
		
		// ポリゴンのシェープファイルの入力
		String inputFolder = shpPolygonToPointDialog.getOpenShp();
		File iFolder = new File(inputFolder);
		File[] shpFiles = SHPUtil.listupShpFiles(iFolder, landReport);
		if ((shpFiles != null) && (shpFiles.length != 0)) {

			// ポイントのシェープファイルの出力フォルダ
			String outputFolder = shpPolygonToPointDialog.getSaveShp();
			File oFolder = new File(outputFolder);
			// Only existence is checked for the output folder, and this warning ends the whole run
			// before any file is read.
			if (oFolder.exists()==false) {
				appMediator.showWarningDialog("フォルダ[" + oFolder + "]がありません");
				return;
			}
			
		
			landReport.report(Reportable.REPORT, "SHPファイル入力フォルダ=「" + iFolder.getAbsolutePath() + "」");
			landReport.report(Reportable.REPORT, "シェープファイル名に付加する文字列=「" + shpPolygonToPointDialog.getPostString() + "」");
			landReport.report(Reportable.REPORT, "SHPファイル出力フォルダ=「" + oFolder.getAbsolutePath() + "」");


			// 連番の初期化
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			
			// 全てのシェープファイルの処理
			for (int i = 0; i < shpFiles.length; i++) {
				
	            // Progress text, e.g. the 2nd of 5 files named a.shp gives "2 / 5 a.shp".
	            measureString0 = (i + 1) + " / " + shpFiles.length + " " + shpFiles[i].getName();
				
				// シェープ読み込み
				process03(shpFiles[i], oFolder, checkInfo, confirmInfo, dataBox);
				
				landReport.showLastRow();

			}
		
		} else {
			appMediator.showWarningDialog("フォルダ[" + inputFolder + "]に.shpファイルがありません");
		}
	}

	// 一つのシェープファイルを処理
	private void process03(
			File iShpFile, // 入力シェープファイル
			File oFolder, // 出力フォルダ
			CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d dataBox) {
		
		landReport.report(Reportable.SEPARATOR, null);
		landReport.report(Reportable.REPORT, iShpFile.getName() + "...");
		
		SHPData iShpData = SHPReadAction.readShpFile(iShpFile, appMediator);
		if (iShpData == null) {
			return;
		}
		// Files that fail to read or are not polygons are skipped without a warning; the switch
		// below warns only for other polygon variants.
		if (iShpData.isPolygon() == false) {
			return;
		}
		
		// タイプによる分岐
		switch (iShpData.getShapeType()) {
		case SHPData.SHAPE_TYPE_POLYGON_0:
		case SHPData.SHAPE_TYPE_POLYGON_Z:
		case SHPData.SHAPE_TYPE_POLYGON_M:
			break;
		default:
			String shapeTypeName = iShpData.getShapeTypeName(true);
			landReport.report(Reportable.WARNING, iShpFile.getAbsolutePath() + "のタイプ「" + shapeTypeName + "」は対象外です");
			return;
		}
		
		// 図郭更新
		dataBox.expand(iShpData.getBoundingBox());		
		
		// 出力ファイル名を生成
		String postString = shpPolygonToPointDialog.getPostString();
		String outputFileBody = StringUtil.getBodyName(iShpFile.getName());
		// E.g. input "parcel.shp" with the suffix "_pt" gives "parcel_pt.shp" in the output
		// folder; an existing file of that name is the target of the write.
		File oShpFile = new File(oFolder, outputFileBody + postString + ".shp");
		
		// 出力データの生成
		SHPData oShpData = createShpData(iShpData, oShpFile);
		if (oShpData == null) {
			return;
		}

		// 処理本体
		int recordCount = process04(iShpData, oShpData, checkInfo, confirmInfo);
		
		// The file is written only when at least one record was produced, so an input without
		// usable centres creates no output.
		if (recordCount > 0) {
			// ファイル出力
			SHPWriteUtil.writeShpMultiPoint2D(oShpFile.getAbsolutePath(),
					oShpData, 0, -1, false, landReport, license80);
		}
	}
	
	// 処理本体
	private int process04(SHPData iShpData, SHPData oShpData, CheckInfo checkInfo, CheckInfo confirmInfo)  {
		
		// ポリゴンのデータを取得
		SHPRecord[] poligonRecords = iShpData.getRecordArrayAlive();
		if (poligonRecords == null) {
			return 0;
		}

		int recordCount = 0;
		// These inherited progress fields are set per record, so progress is reported within the
		// current file.
		measureCountAll = poligonRecords.length;
		for (int i = 0; i < poligonRecords.length; i++) {
			measureCountCurrent = i;
			Point3d[] p3ds = poligonRecords[i].getInsidePointMulti();
			if (p3ds == null) {
				landReport.report(Reportable.WARNING, iShpData.getFileName()
						+ " " + (i + 1) + "番目のレコードのポリゴンの中心が取得できまえん");
				// A skipped polygon does not increase recordCount, so output record numbers stay
				// consecutive (1..n) even when inputs are skipped.
				continue;
			}
			
			if (p3ds.length > 1) {
				Chk.wrt("SHPPolygonToPointAction::process04 point3d.length=" + p3ds.length);
			}
			
			// 出力シェープファイルへレコードの追加
			SHPRecord record = oShpData.createNewRecord();
			
			// ポリゴンの属性のコピー
			record.copyAttribute(poligonRecords[i]);
			
			
			// ポイントの座標をSHPElemとして登録
			for (int j = 0; j < p3ds.length; j++) {

				SHPPoint shpPoint = new SHPPoint(p3ds[j].x, p3ds[j].y, p3ds[j].z, true, true, record);
				record.addElement(shpPoint);
				
				// Several points mean several outer parts; e.g. 3 parts give confirm entries
				// ending "1/3", "2/3" and "3/3", each with its own number.
				if (p3ds.length > 1) {
					// 複数の外周線のパートの中心を確認情報へ登録
					Point3d confirmP3d = (Point3d) p3ds[j].clone();
				
					consecutiveConfirm = consecutiveConfirm + 1;
					confirmInfo.addInfo(
							consecutiveConfirm, 
							iShpData.getFileName() + " 複数の外周線のパートの中心 "
							+ (j + 1) + "/" + p3ds.length,
							confirmP3d,
							confirmP3d);
	
				} else {
				
					if (poligonRecords[i].hasMultiPart() == false) {
						// This continue only ends the inner loop, which has a single point here;
						// the record is still added below.
						continue;
					}
				
					// マルチパートをチェック情報へ登録
					Point3d checkP3d = (Point3d) p3ds[j].clone();
										
					consecutiveChecked = consecutiveChecked + 1;
					checkInfo.addInfo(
							consecutiveChecked,
							iShpData.getFileName() + " マルチパート",
							checkP3d,
							checkP3d);
				}
			}

			
			// レコードを登録
			oShpData.addRecord(record);
			recordCount = recordCount + 1;
			// The number is set from the incremented count after adding, so the first stored
			// record is 1.
			record.setRecordNumber(recordCount);
			
			
		}
		return recordCount;
	}
	
	private SHPData createShpData(SHPData iShpData, File oFile) {
		
		int multiPointType = -1;
		
		// In the shapefile type codes, Polygon (5), PolygonZ (15) and PolygonM (25) map to
		// MultiPoint (8), MultiPointZ (18) and MultiPointM (28); any other code gives null, and
		// process03 then skips the file.
		int shpTypeOpen = iShpData.getShapeType();
		switch (shpTypeOpen) {
		case 5:
			multiPointType = 8;
			break;
		case 15:
			multiPointType = 18;
			break;
		case 25:
			multiPointType = 28;
			break;
		default:
			ErrorLog.println("SHPPolygonToPointAction::createShpData unknown shpTypeOpen=" + shpTypeOpen);
			break;
		}
		
		if (multiPointType == -1) {
			ErrorLog.println("SHPPolygonToPointAction::createShpData not support shpTypeOpen=" + shpTypeOpen);
			return null;
		}
		
		// 出力属性のフィールド
		DBFData iDbfData = iShpData.getDbfData();
		// 出力属性のフィールド数はポリゴン側と同じ
		iDbfData.getFieldCount();
		// The output takes the input's field names, types, lengths and decimals unchanged, so
		// copyAttribute can copy values field by field.
		String[] fieldNames = iDbfData.getFieldNames();
		char[] fieldTypes = iDbfData.getFieldType();
		int[] fieldLengths = iDbfData.getFieldLength();
		int[] decimalLengths = iDbfData.getDecimalLength();
		
		// DBF関係
		int[] ids = iDbfData.getWorkAreaID();
		int[] mdxFields = iDbfData.getMdxField();
		
		SHPData oShpData = new SHPData(multiPointType, oFile.getName(), oFile.getAbsolutePath(),
				fieldNames, fieldTypes, fieldLengths, decimalLengths, ids, mdxFields, landReport);
		// Marked editable so process04 can create and add records to it.
		oShpData.setEditable();
		return oShpData;
	}
	
}
