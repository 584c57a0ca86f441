/*
 * Turns every .shp file in a chosen input folder into a 3D shapefile in an output folder, taking
 * heights from a TIN. The menu action looks for a TIN, preferring an LOD node and otherwise the
 * first of three TIN tiles, then shows a settings dialog and runs the work on a new thread with a
 * wait cursor and a progress monitor. processFolder reads each file. processFile builds an output
 * SHPData with the Z shape type and the copied DBF header. processRecord drapes each polyline or
 * point on the TIN, and the result is written as a poly or point shapefile. Progress and cancel
 * state reach the monitor through the measure fields inherited from MeasurableAction.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.lod.LODDataNode;
import ixdefen.main.lod.LODMediator1;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * シェープファイル3次元化処理
 */
public class SHPTo3DAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;
	final static String MENU_NAME = "シェープファイル3次元化";

	/** 地図の値を有効にする丸め位置1mm */
	private static final double MAP_PLACE = 0.001;

	private AppMediator appMediator;
	/**
	 * Created on the first run and reused afterwards; processFolder reads both folder paths from
	 * it, so it must be set before spawn runs.
	 */
	private SHPTo3DDialog shpTo3DDialog;


	/**
	 * 作成
	 * @param appMediator メディエータ
	 */
	public SHPTo3DAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	/**
	 * シェープファイル3次元化処理
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// Resets the inherited progress and cancel state before a new run.
		super.measureInitialize();
		appMediator.popReportPanel();

		// TIN検索する
		LODDataNode lodDataNode = null;
		TriPointTile triPointTile = null;
		// Takes the LOD node of the first LODMediator1 that has a TIN and ignores the rest.
		if (appMediator.hasLodTin()) {
			// LODのTINが有効なら検索する
			LODMediator1[] lodMediator1Array =
				appMediator.getLodMediator0().getLodMediator1();
			for (int i = 0; i < lodMediator1Array.length; i++) {
				if (lodMediator1Array[i].hasTin()) {
					lodDataNode = lodMediator1Array[i].getLODDataNode();
					break;
				}
			}
		}
		
		// Falls back to the TIN tiles only when no LOD node was found, keeping the first non-null
		// one among indices 0 to 2.
		if (lodDataNode == null) {
			for (int i = 0; i < 3; i++) {
				triPointTile = appMediator.getTriPointTile(i);
				if (triPointTile != null) {
					break;
				}
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// After this check at least one source is non-null, which processRecord relies on when it
		// uses triPointTile whenever lodDataNode is null.
		if (lodDataNode == null && triPointTile == null) {
			OkHelpDialog.showDialog(MENU_NAME, "TINデータがありません、TINが表示された状態でこのメニューを開始して下さい", "SHPTo3DDialog", landFrame);
			return;
		}

		// 設定を指定するダイアログを表示する
		if (shpTo3DDialog == null) {
			shpTo3DDialog = new SHPTo3DDialog(MENU_NAME, appMediator);
			shpTo3DDialog.initialize();
			shpTo3DDialog.pack();
			shpTo3DDialog.setLocationToCenter(landFrame);
		} else {
			// データはここでセットする
			shpTo3DDialog.initialize();
		}
		shpTo3DDialog.setVisible(true);
		// Closing the dialog without OK ends the action before any thread starts.
		if (!shpTo3DDialog.isOK()) {
			return;
		}

		appMediator.messageToStatusbar(null);
		// 処理実行
		spawn(lodDataNode, triPointTile);
	}

	/**
	 * 別スレッド生成
	 * @param lodDataNode LODノード 3次元化処理で使用
	 * @param triPointTile TIN化ノード 3次元化処理で使用
	 */
	private void spawn(
		final LODDataNode lodDataNode, final TriPointTile triPointTile) {

		Runnable doRun = new Runnable() {
			public void run() {
				processWithCursor(lodDataNode, triPointTile);
			}
		};

		// もうThreadが動いているかもしれないがチェックしない
		Thread thread = new Thread(doRun);
		thread.start();
	}

	/**
	 * 砂時計を表示し処理実行
	 * @param lodDataNode LODノード 3次元化処理で使用
	 * @param triPointTile TIN化ノード 3次元化処理で使用
	 */
	private void processWithCursor(LODDataNode lodDataNode, TriPointTile triPointTile) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor saveCursor = landFrame.getCursor();
		// The wait cursor is set from the worker thread and restored in the finally block.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// 進捗モニタ表示
		new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
		try {
			// 実際の処理
			processAll(lodDataNode, triPointTile);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(
				Reportable.WARNING,
				"メモリ不足のためシェープファイル3次元化が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			landFrame.setCursor(saveCursor);
			measureProcessDone = true;
		}
	}

	/**
	 * 処理実行
	 * @param lodDataNode LODノード 3次元化処理で使用
	 * @param triPointTile TIN化ノード 3次元化処理で使用
	 */
	private void processAll(LODDataNode lodDataNode, TriPointTile triPointTile) {
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(
			Reportable.REPORT,
			MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		CheckInfo segmentErrorInfo = new CheckInfo(1000);

		// 3次元化 処理実行
		processFolder(lodDataNode, triPointTile, segmentErrorInfo);
		// 停止の場合
		if (measureCanceled) {
			landReport.report(
				Reportable.WARNING, "処理が途中でキャンセルされました");
		} else {
			// ここでチェック情報をクリアする
			appMediator.setCheckInfoChecked2(null);
			appMediator.setCheckInfoChecked1(
				segmentErrorInfo,
				MENU_NAME);
			if (segmentErrorInfo.size() > 0) {
				appMediator.popCoordListPanelChecked1();
			}
		}

		// 停止に関わらずすべて再表示
		appMediator.updateDraw();
		appMediator.draw2D();

		// 処理完了時間を出力
		performance.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

		appMediator.messageToStatusbar(MENU_NAME + "終了");

		appMediator.showReportLastRow();
	}

	/**
	 * シェープファイル集合体
	 * @param lodDataNode LODノード 3次元化処理で使用
	 * @param triPointTile TIN化ノード 3次元化処理で使用
	 * @param toTwoDException チェック情報
	 */
	private void processFolder(
		LODDataNode lodDataNode,
		TriPointTile triPointTile,
		CheckInfo toTwoDException) {

		LandReport landReport = appMediator.getLandReport();
		// フォルダチェック
		String inputFolderShp = shpTo3DDialog.getInputFolderShp();
		File inputFolder = new File(inputFolderShp);
		if (!inputFolder.exists()) {
			landReport.report(
				Reportable.WARNING, "フォルダ" + inputFolderShp + "がありません");
			return;
		}

		// フォルダ下のシェープファイル一覧にする
		File[] childrenArray = inputFolder.listFiles();
		// File.listFiles returns null when the path is not a directory or cannot be read, so both
		// that case and an empty folder end here.
		if (childrenArray == null || childrenArray.length == 0) {
			landReport.report(
				Reportable.WARNING, "フォルダ" + inputFolderShp + "にはファイルがありません");
			return;
		}

		List<File> shpFileList = new ArrayList<File>(childrenArray.length);
		for (int i = 0; i < childrenArray.length; i++) {
			// Only .shp files are listed; their companion files, such as the .dbf, are not handled
			// as separate inputs.
			if (StringUtil.isSameExtension(childrenArray[i].getName(), ".shp")) {
				shpFileList.add(childrenArray[i]);
			}
		}

		int count = shpFileList.size();
		if (count == 0) {
			landReport.report(
				Reportable.WARNING,
				"フォルダ" + inputFolderShp + "にはシェープファイルがありません");
			return;
		}

		// 出力先フォルダ
		String outputFolder = shpTo3DDialog.getOutputFolderShp();
		File outputFolderFile = new File(outputFolder);
		// The output folder is checked only after at least one input shapefile is found.
		if (!outputFolderFile.exists()) {
			landReport.report(
				Reportable.WARNING, "フォルダ" + outputFolder + "がありません");
			return;
		}

		// フォルダ下のファイル数だけループ
		for (int i = 0; i < count; i++) {
			File shpFile = shpFileList.get(i);

			// For example, the second of five files gives i = 1 and count = 5, so the text reads
			// "2/5 " followed by the file name.
			measureString0 = (i + 1) + "/" + count + " " + shpFile.getName();

			// シェープファイルを読み込み
			SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
			// A file that fails to read is skipped, and the loop goes on to the next one.
			if (shpData != null) {
				processFile(
					lodDataNode, triPointTile, shpData, outputFolderFile, toTwoDException);
			}

			// キャンセルボタンによる中断の場合
			if (measureCanceled) return;
		}
	}

	/**
	 * シェープファイル毎の3次元化処理
	 * @param lodDataNode LODノード 3次元化処理で使用
	 * @param triPointTile TIN化ノード 3次元化処理で使用
	 * @param shpData シェープファイル
	 * @param outputFolder 出力先フォルダ
	 * @param toTwoDException チェック情報
	 */
	private void processFile(
		LODDataNode lodDataNode,
		TriPointTile triPointTile,
		SHPData shpData,
		File outputFolder,
		CheckInfo toTwoDException) {

		LandReport landReport = appMediator.getLandReport();

		// 有効なレコードを取得
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		// When the records come back null, no output file is created.
		if (shpRecordArray == null) {
			return;
		}

		// シェープファイル作成
		SHPData outshpData = createShpData(new File(outputFolder, shpData.getFileName()), shpData);
		if (outshpData == null) {
			return;
		}
		
		// 処理進捗率を更新
		measureCountAll = shpRecordArray.length;
		// リストの数だけループ
		for (int i = 0; i < shpRecordArray.length; i++) {
			// 処理進捗率を更新
			measureCountCurrent = i;
			measureString1 = (i + 1) + "/" + shpRecordArray.length;

			processRecord(lodDataNode, triPointTile, shpRecordArray[i], outshpData, toTwoDException);
		}

		// shpの種別でポリゴンかポイントかを判定する
		boolean writed;
		// isPoly decides the writer. Point data goes to writeShpPoint, which also receives
		// landReport.
		if (outshpData.isPoly()) {
			writed = SHPWriteUtil.writeShpPoly(
				outshpData.getFullName(),
				outshpData,
				0,
				-1,
				false,
				landReport,
				false);
		} else {
			writed = SHPWriteUtil.writeShpPoint(
				outshpData.getFullName(),
				outshpData,
				0,
				-1,
				false,
				landReport,
				false);
		}

		// 保存成功時にレポート出力
		if (writed) {
			landReport.report(
				Reportable.REPORT,
				outshpData.getFullName() + "を保存しました レコード数=" + outshpData.getRecordSize());
		}

	}

	/**
	 * シェープレコード毎の3次元化処理
	 * @param lodDataNode LODノード 3次元化処理で使用
	 * @param triPointTile TIN化ノード 3次元化処理で使用
	 * @param shpRecord 対象とするレコード
	 * @param outshpData 出力シェープファイル
	 * @param toTwoDException チェック情報
	 */
	private void processRecord(
		LODDataNode lodDataNode,
		TriPointTile triPointTile,
		SHPRecord shpRecord,
		SHPData outshpData,
		CheckInfo toTwoDException) {

		appMediator.getLandReport();

		// The record is filled first and added to outshpData after all its elements are built.
		SHPRecord outShpRecord = outshpData.createNewRecord();
		// 有効な要素
		SHPElem[] shpElemArray = shpRecord.getShpElemsAlive();

		// SHPElemのリストをそのまま新規SHPDataへ
		if (outshpData.isPoly()) {
			// A one-element array, because lodDataNode.processTo3D takes an array of polylines.
			Polyline3d polylines[] = new Polyline3d[1];
			for (int i = 0; i < shpElemArray.length; i++) {
				// The cast relies on a poly file holding only SHPPolyline elements.
				polylines[0] = ((SHPPolyline)shpElemArray[i]).createPolyline3d();

				polylines[0].roundMapPlace(MAP_PLACE, MAP_PLACE);
				polylines[0].removeSamePoint();

				if (lodDataNode != null) {
					// LODのTINデータで処理する
					polylines[0].setZ(-999.0); // 未指定へリセット
					lodDataNode.processTo3D(polylines);
				} else {
					// TIN化のデータで処理する
					polylines[0] = triPointTile.processTo3DSingle(
						polylines[0].size(), 
						polylines[0].getX(),
						polylines[0].getY(),
						null,
						true);
				}

				// Zがセットされた新しい座標を登録したセグメント作成へ
				outShpRecord.addElement(
					new SHPPolyline(polylines[0], true, true, outShpRecord));
			}
		} else if (outshpData.isPoint()) {
			// One Point3d is reused. Each failure sets z explicitly, and SHPPoint receives the
			// coordinates as plain doubles.
			Point3d point3d = new Point3d();
			for (int i = 0; i < shpElemArray.length; i++) {
				SHPPoint shpPoint = (SHPPoint)shpElemArray[i];
				point3d.x = shpPoint.getCoordX();
				point3d.y = shpPoint.getCoordY();
				if (lodDataNode != null) {
					// LODのTINデータで処理する
					if (!lodDataNode.getAltitude(point3d, false)) {
						point3d.z = -999.0; // 未指定
					}
				} else {
					// TIN化のデータで処理する
					if (!triPointTile.getElevationOnTin(point3d)) {
						point3d.z = -999.0; // 未指定
					}
				}
				outShpRecord.addElement(new SHPPoint(
					point3d.x, point3d.y, point3d.z, true, true, outShpRecord));
			}
		}
		
		// SHPDataにレコードをセット
		outshpData.addRecord(outShpRecord);

		// レコード番号をセットする
		outShpRecord.setRecordNumber(outshpData.size());
		// DBF情報をデータがある分だけコピーする
		outShpRecord.copyAttribute(shpRecord);
	}
	
	/**
	 * シェープファイル作成、種別指定無し
	 * @param currentFile 新規作成ファイル
	 * @param baseshpData 種別が現在のデータを元にするのでここにも渡す
	 * @return 作成したシェープファイル
	 */
	private SHPData createShpData(File currentFile, SHPData baseshpData) {
		LandReport landReport = appMediator.getLandReport();
		// 種別は3次元で作る
		int shapeType;
		// The 2D and Z variants of point, polyline and polygon all map to the Z type. Any other
		// type is reported and returns null, so its file is skipped.
		switch (baseshpData.getShapeType()) {
			case SHPData.SHAPE_TYPE_POINT_0:
			case SHPData.SHAPE_TYPE_POINT_Z:
				shapeType = SHPData.SHAPE_TYPE_POINT_Z;
				break;
			case SHPData.SHAPE_TYPE_POLYLINE_0:
			case SHPData.SHAPE_TYPE_POLYLINE_Z:
				shapeType = SHPData.SHAPE_TYPE_POLYLINE_Z;
				break;
			case SHPData.SHAPE_TYPE_POLYGON_0:
			case SHPData.SHAPE_TYPE_POLYGON_Z:
				shapeType = SHPData.SHAPE_TYPE_POLYGON_Z;
				break;
			default:
				landReport.report(
					Reportable.WARNING,
					baseshpData.getFullName() +
					"のタイプ[" + SHPInfo.getShapeTypeName(baseshpData.getShapeType()) + "]は未サポートです");
				return null;
		}

		DBFData dbfData = baseshpData.getDbfData();
		int fieldCount = dbfData.getFieldCount();
		String[] fieldNames = dbfData.getFieldNames();
		char[] fieldType = dbfData.getFieldType();
		int[] fieldLength = dbfData.getFieldLength();
		int[] decimalLength = dbfData.getDecimalLength();
		int[] workAreaID = dbfData.getWorkAreaID();
		int[] mdxField = dbfData.getMdxField();

		// The DBF field metadata is copied into new arrays of fieldCount entries, so the new
		// SHPData does not share arrays with the source DBF. Only the header is copied here, not
		// the rows.
		String[] workFieldNames = new String[fieldCount];
		char[] workFieldType = new char[fieldCount];
		int[] workFieldLength = new int[fieldCount];
		int[] workDecimalLength = new int[fieldCount];
		int[] workWorkAreaID = new int[fieldCount];
		int[] workMdxField = new int[fieldCount];
		for (int i = 0; i < fieldCount; i++) {
			workFieldNames[i] = fieldNames[i];
			workFieldType[i] = fieldType[i];
			workFieldLength[i] = fieldLength[i];
			workDecimalLength[i] = decimalLength[i];
			workWorkAreaID[i] = workAreaID[i];
			workMdxField[i] = mdxField[i];
		}

		SHPData shpDataNew =
			new SHPData(
				shapeType,
				currentFile.getName(),
				currentFile.getAbsolutePath(),
				// DBFのヘッダ情報のみをセットする
				workFieldNames,
				workFieldType,
				workFieldLength,
				workDecimalLength,
				workWorkAreaID,
				workMdxField,
				landReport);

		// エディットモードへ
		shpDataNew.setEditable();

		return shpDataNew;
	}
}
