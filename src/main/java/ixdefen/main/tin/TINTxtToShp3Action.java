/*
 * Reads every .txt TIN file in a chosen folder and, for each polygon record of a range shapefile,
 * samples TIN elevations on a regular grid, then writes the samples as point and square-polygon
 * shapefiles named after that record's attribute value. processDialog validates the dialog input
 * first and keeps the dialog, which every later stage reads for paths, field name and sampling
 * pitch, so it must run before process00. process00 then goes through process01 (folder checks),
 * process02 (loop over polygon records), process03 (one polygon, all TIN files) and process04 (one
 * TIN file into the shared grid). TIN extents go to checkInfo0 and per-polygon sample counts go to
 * checkInfo1.
 */
package ixdefen.main.tin;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * TIN -> チェック用データ
 * まとめてできるように作った。
 */
public class TINTxtToShp3Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "TIN(.txt)からチェック用データ";

	/** フィールド名 標高値 */
	private static final String FIELD_NAME_ELEVATION= "標高値";

	/** ダイアログ */
	private TINTxtToShp3Dialog tinTxtToShp3Dialog= null;

	/**
	 * hasLicense is an inherited field; when it is false the user is warned in processDialog and
	 * the shapefile writers are called in trial mode.
	 */
	public TINTxtToShp3Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		this.hasLicense= hasLicense;
	}

	/** ***************************************************************
        事前ダイアログ
	*
	* @return true: 実行 false:取消
	****************************************************************** */
	@Override
	public boolean processDialog() {
		// Without a license the user must confirm reduced output; declining cancels the action.
		if(!hasLicense) {
			boolean cont= appMediator.showConfirmDialog(MENU_NAME, "ライセンスがないので、一部のデータしか保存しません");
			if(!cont) return false;
		}

		LandFrame landFrame= appMediator.getLandFrame();

	//ファイル選択ダイアログ
		if(tinTxtToShp3Dialog == null) {
			// The dialog is created once and reused, so later runs only re-initialize it and keep
			// its size and position.
			tinTxtToShp3Dialog= new TINTxtToShp3Dialog(MENU_NAME, appMediator);
			tinTxtToShp3Dialog.initialize();
			tinTxtToShp3Dialog.pack();
			tinTxtToShp3Dialog.setLocationToCenter(landFrame);
		}
		else {
			tinTxtToShp3Dialog.initialize();
		}

		tinTxtToShp3Dialog.setVisible(true);
		// Cancelling the dialog or any failed check below returns false, so the action does not
		// run.
		if(!tinTxtToShp3Dialog.isOK()) return false;

		String openTxt= tinTxtToShp3Dialog.getOpenTxt();
		if(openTxt == null || openTxt.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}

		File inFolder= new File(openTxt);
		if(!inFolder.exists()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]がありません");
			return false;
		}

		if(!inFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]はフォルダではありません");
			return false;
		}

		// listFiles gives null on an I/O error, so null and empty are treated alike; any entry
		// passes this check, and the .txt filter is applied only in process01.
		File[] files= inFolder.listFiles();
		if(files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]にファイルがありません");
			return false;
		}

		// The square output folder is optional; an empty value skips square output, and otherwise
		// it must exist and be a directory. The point folder is checked only later, and only for
		// existence.
		String saveShpSquare= tinTxtToShp3Dialog.getSaveShpSquare();
		if(saveShpSquare != null && saveShpSquare.length() > 0) {
			File f= new File(saveShpSquare);
			if(!f.exists()) {
				appMediator.showWarningDialog("フォルダ[" + saveShpSquare + "]がありません");
				return false;
			}

			if(!f.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + saveShpSquare + "]はフォルダではありません");
				return false;
			}
		}

		return true;
	}

	/** ***************************************************************
        CheckInfoによるチェック
	* @param checkInfo0	エラー・アルコール非対象情報あてこみ領域
	* @param checkInfo1	エラー・アルコール情報あてこみ領域
        * @param rect3d_27		範囲
	*
	* @return true: 継続 false:エラーあり中止
	****************************************************************** */
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d_27) {
		// The result of process01 is not used, so this always returns true.
		process01(checkInfo0, checkInfo1, rect3d_27);
		return true;
	}

	/** ***************************************************************
        指定されたフォルダのTINファイルを読み込み、指定された範囲ポリゴンのシェープファイルで
	* 切り抜く。
	*
	* @param checkInfo0	エラー・アルコール非対象
	* @param checkInfo1	エラー・アルコール情報あてこみ領域
	* @param rect3d_27		CheckInfoについては領域は「対象範囲」と読み替え
	****************************************************************** */
	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d_27) {
		// Repeats the input-folder checks from processDialog; each failure here shows a warning
		// and ends the run without signalling an error to the caller.
		String openTxt= tinTxtToShp3Dialog.getOpenTxt();
		if(openTxt == null || openTxt.length() == 0) {
			appMediator.showWarningDialog("TIN(.txt)入力フォルダが指定されていません");
			return;
		}

		File txtFolder= new File(openTxt);
		if(!txtFolder.exists()) {
			appMediator.showWarningDialog("TIN(.txt)フォルダ[" + openTxt + "]がありません");
			return;
		}

		if(!txtFolder.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" +openTxt + "]はフォルダではありません");
			return;
		}

	//txtファイルリスト取得
		File[] txtFiles= TXTFileUtil.listupTxtFiles(txtFolder, landReport);
		// Only the .txt files returned by TXTFileUtil are processed; none found ends the run.
		if(txtFiles == null || txtFiles.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + openTxt + "]に.txtファイルがありません");
			return;
		}

		File pointFolder= null;
		// A null pointFolder or squareFolder means that output is skipped in process03.
		String saveShpPoint= tinTxtToShp3Dialog.getSaveShpPoint();
		if(saveShpPoint != null && saveShpPoint.length() > 0) {
			pointFolder= new File(saveShpPoint);
			if(!pointFolder.exists()) {
				appMediator.showWarningDialog("シェープファイル保存フォルダ「" + pointFolder.getAbsolutePath() + "がありまえん");
				return;
			}
		}

		File squareFolder= null;
		String saveShpSquare= tinTxtToShp3Dialog.getSaveShpSquare();
		if(saveShpSquare != null && saveShpSquare.length() > 0) {
			squareFolder= new File(saveShpSquare);
			if(!squareFolder.exists()) {
				appMediator.showWarningDialog("シェープファイル保存フォルダ「" + squareFolder.getAbsolutePath() + "がありまえん");
				return;
			}
		}

		process02(txtFiles, pointFolder, squareFolder, checkInfo0, checkInfo1, rect3d_27);
	}

	/** ***************************************************************
        メイン処理
	* @param txtFiles		入力txtファイル
	* @param pointFolder	ポイントシェープファイル出力フォルダ
	* @param squareFolder	四角形ポリゴンシェープファイル出力フォルダ
	* @param checkInfo0	エラー・アルコール非対象
        * @param checkInfo1	エラー・アルコール情報あてこみ領域
        * @param rect3d_27		CheckInfoについては領域は「対象範囲」と読み替え
	****************************************************************** */
	private void process02(File[] txtFiles, File pointFolder, File squareFolder, CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d_27) {
	//範囲ポリゴンShape読み取り
		String openShp= tinTxtToShp3Dialog.getOpenShp();
		if(openShp == null || openShp.length() == 0) {
			appMediator.showWarningDialog("範囲指定のシェープファイルが指定されていません");
			return;
		}

		File openShpFile= new File(openShp);
		if(!openShpFile.exists()) {
			appMediator.showWarningDialog(openShpFile.getAbsolutePath() + "がありません");
			return;
		}

		// A null read ends processing with no further message here.
		SHPData shpData= SHPReadAction.readShpFile(openShpFile, appMediator);
		if(shpData == null) return;

		if(!shpData.isPolygon()) {
			appMediator.showWarningDialog(openShpFile.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
			return;
		}

		String fieldName= tinTxtToShp3Dialog.getShpFieldName();
		if(fieldName == null || fieldName.length() == 0) {
			appMediator.showWarningDialog("ダイアログで、シェープファイルのフィールド名が指定されていません");
			return;
		}

		// The dialog's field name must exist in the range shapefile, because its value names the
		// output files.
		if(!shpData.hasFieldName(fieldName)) {
			appMediator.showWarningDialog(openShpFile.getAbsolutePath() + "にはフィールド「" + fieldName + "」がありません");
			return;
		}

		// Only alive records are processed.
		SHPRecord[] shpRecords= shpData.getRecordArrayAlive();
		if(shpRecords == null || shpRecords.length == 0) {
			appMediator.showWarningDialog(openShpFile.getAbsolutePath() + "にはレコードがありません");
			return;
		}

	//レコードをループ
		for(int irec= 0; irec < shpRecords.length; irec++) {
			String fieldValue= shpRecords[irec].getAttributeString(fieldName);
			// Records with an empty attribute value are skipped, since they would give no output
			// file name.
			if(fieldValue == null || fieldValue.length() == 0) continue;

			measureString0= (irec + 1) + " / " + shpRecords.length + " " + fieldName + " = " + fieldValue;
			// Every record samples the same TIN files, so checkInfo0 is passed only for the record
			// at index 0 and the TIN extents are recorded once.
			process03(txtFiles, shpRecords[irec], pointFolder, squareFolder, irec == 0 ? checkInfo0 : null, checkInfo1, rect3d_27);
			appMediator.showReportLastRow();
		}
	}

	/** ***************************************************************
        処理
	* @param txtFiles		キャッシュ用入力txtファイル配列
	* @param record			対象範囲リコーｄ
	* @param pointFolder	ポイントシェープファイル出力フォルダ
	* @param squareFolder	四角形ポリゴンシェープファイル出力フォルダ
	* @param checkInfo0	エラー・アルコール非対象
        * @param checkInfo1	エラー・アルコール情報あてこみ領域
        * @param rect3d_27		CheckInfoについては領域は「対象範囲」と読み替え
	****************************************************************** */
	private void process03(File[] txtFiles, SHPRecord record, File pointFolder, File squareFolder,
					CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d_27) {
		// A record that yields no outer rings or no tile is logged and skipped, and the loop in
		// process02 goes on.
		PolygonOutside[] polygonOutside= record.createPolygonOutside();
		if(polygonOutside == null) {
			ErrorLog.println("TINTxtToShp3Action::process03 null polygonOutside");
			return;
		}

	//キャッシュtinを構築する
		TriPointTile tinCache= PolygonOutsideUtil.createTriPointTile(polygonOutside);
		if(tinCache == null) {
			ErrorLog.println("TINTxtToShp3Action::process03 null triPointTile");
			return;
		}

		// The sampling pitch sets the grid spacing here, in process04 and in the size of each
		// output square.
		double pickupPitch= tinTxtToShp3Dialog.getSamplingPitch();
		double pitchHalf= pickupPitch / 2;

	//格子の範囲にする
		Rect3d polygonRect= tinCache.getRect3d();
		// Sampling uses this 2D rectangle, the polygon tile's extent after expandRound, rather
		// than the polygon outline itself.
		Rect2d rect2dWork= new Rect2d(polygonRect.minX, polygonRect.minY, polygonRect.maxX, polygonRect.maxY);
		rect2dWork.expandRound(pickupPitch, pickupPitch);

	//格子
		RectGridXY rectGridXY= new RectGridXY(rect2dWork.minX - pitchHalf, rect2dWork.minY - pitchHalf,
											rect2dWork.maxX + pitchHalf, rect2dWork.maxY + pitchHalf,
											pickupPitch, false);
	//filesループ
		int pointCount= 0;
		// measureCountAll, measureCountCurrent and measureString1 feed the progress display;
		// measureString0 is set per record in process02.
		measureCountAll= txtFiles.length;
		for(int ifile= 0; ifile < txtFiles.length; ifile++) {
			measureCountCurrent= ifile;
			measureString1= (ifile + 1) + " / " + txtFiles.length + " " + txtFiles[ifile].getName();
			pointCount += process04(txtFiles[ifile], rect2dWork, rectGridXY, checkInfo0, rect3d_27);
			// A cancel stops the whole record without writing any shapefile or check info.
			if(measureCanceled) return;
		}
		Chk.wrt("TINTxtToShp3Action::process03 count=" + pointCount);
		// When no TIN file gave a single sample, nothing is written and no check info is added for
		// this polygon.
		if(pointCount <= 0) return;

	//標高あてこみ済みポイント配列
		Point3s[] point3s= rectGridXY.getPoint3s();
		// Point3s from the grid carry the elevations collected from all TIN files for this
		// polygon.
		if(point3s == null) return;
		Chk.wrt("TINTxtToShp3Action::process03 point3s.length=" + point3s.length);
		landReport.report(Reportable.REPORT, "サンプリング点数=" + Fmt.insertComma(point3s.length));

	//ShpPoint書き込み
		String fieldName= tinTxtToShp3Dialog.getShpFieldName();
		// The attribute value is the base name for both output files, so each folder gets one
		// shapefile per polygon record.
		String fieldValue= record.getAttributeString(fieldName);
		if(pointFolder != null) {
			saveShpPoint(point3s, new File(pointFolder, fieldValue + ".shp"));
		}

	//ShpSquare書き込み
		if(squareFolder != null) {
			saveShpSquare(point3s, new File(squareFolder, fieldValue + ".shp"));
		}

		if(checkInfo1 != null) {
			// consecutiveConfirm is incremented once per polygon record, so all rings of one
			// record share one number.
			consecutiveConfirm++;
			for(int ippp= 0; ippp < polygonOutside.length; ippp++) {
				Polyline3d polyline3d= polygonOutside[ippp].createPolyline3d();
				// The first vertex of each ring serves as the marker point for its check entry.
				Point3d spoit3d= polyline3d.getFirstPoint();

				checkInfo1.addInfo(consecutiveConfirm,
						"範囲指定のポリゴン " + fieldName + "=" + fieldValue + " サンプリング点数 =" + Fmt.insertComma(point3s.length),
						polyline3d, spoit3d, polyline3d);
			}
		}
	}

	/** ***************************************************************
        処理
	* @param file			txtファイル
	* @param rect2d
	* @param rectGridXY
	* @param checkInfo0	エラー・アルコール非対象
        * @param rect3d_27		CheckInfoについては領域は「対象範囲」と読み替え
	*
	* @return サンプリング点数
	****************************************************************** */
	private int process04(File file, Rect2d rect2d, RectGridXY rectGridXY,
						CheckInfo checkInfo0, Rect3d rect3d_27) {
	//まずTIN読み込み
		TINTxtReader tinTxtReader= new TINTxtReader();
		// A read failure or an empty TIN counts as zero samples, and process03 moves on to the
		// next file.
		boolean ok= tinTxtReader.readTxtFile(file.getAbsolutePath(), true, landReport);
		if(!ok) {
			Chk.wrt("TINTxtToShp3Action::process04 fail " + file.getAbsolutePath());
			return 0;
		}

		if(tinTxtReader.getCount() <= 0) {
			Chk.wrt("TINTxtToShp3Action::process04 empty " + file.getAbsolutePath());
			return 0;
		}

	//キャッシュtinを構築する
		TriPointTile tinCache= tinTxtReader.createTriPointTile();
		if(tinCache == null) {
			return 0;
		}

	//範囲チェック情報
		if(checkInfo0 != null) {
			// The TIN extent is recorded as a box outline with a point from the box, and rect3d_27
			// is expanded by it, so it ends up covering all TIN files.
			Rect3d tinRect= tinCache.getRect3d();
			Polyline3d polyline3d= tinRect.createPolyline3dBox1();
			Point3d errPoint= tinRect.createPoint3d();

			consecutiveChecked++;
			checkInfo0.addInfo(consecutiveChecked, file.getName() + "の範囲",
					polyline3d, errPoint, polyline3d);

			rect3d_27.expand(polyline3d);
		}

	//サンプリング間隔を取得
		double pickupPitch= tinTxtToShp3Dialog.getSamplingPitch();
		double pitchHalf= pickupPitch / 2;

	//サンプリング座標
		Point3d point3d= new Point3d();
	//サンプリング点数カウント
		int count= 0;

	//サンプリング
		for(int iYPitch= 0; ; iYPitch++) {
			// Samples sit at cell centres, half a pitch in from the rectangle edge; for example,
			// minY=1000 and pitch=5 give y=1002.5, 1007.5 and so on until y passes maxY.
			double y= rect2d.minY + pickupPitch * iYPitch + pitchHalf;
			if(y > rect2d.maxY) break;

			for(int iXPitch= 0; ; iXPitch++) {
				double x= rect2d.minX + pickupPitch * iXPitch + pitchHalf;
				if(x > rect2d.maxX) break;

				point3d.x= x;
				point3d.y= y;

				// getElevationOnTin fills point3d.z and returns true only where the position lies
				// on this TIN; other positions add nothing.
				if(tinCache.getElevationOnTin(point3d)) {
					// Every TIN file is sampled over the same rectangle into one grid, so
					// overlapping TINs can add points at the same position, and each addition is
					// counted.
					rectGridXY.addPoint(point3d.x, point3d.y, point3d.z, null);
					count++;
				}
			}
		}

		// Counts only the points this file added; process03 sums them over all files.
		return count;
	}

	/** ***************************************************************
        ShapePoint書き込み
	* @param point3s
	* @param shapeFile
	****************************************************************** */
	private void saveShpPoint(Point3s[] point3s, File shapeFile) {
	//フィールド作成
		String[] itemName= new String[1];
		// These are parallel one-element arrays describing a single field: the elevation, numeric,
		// width 10.
		char[] itemType= new char[1];
		int[] itemLen= new int[1];
		int[] itemFlotSize= new int[1];
		int[] itemIndex= new int[1];
		int[] itemOffset= new int[1];

		itemName[0]= FIELD_NAME_ELEVATION;
		itemType[0]= 'N';	//数値
		itemLen[0]= 10;

		// Shape type 11 is PointZ in the shapefile standard.
		SHPData shpData= new SHPData(11, shapeFile.getName(), shapeFile.getAbsolutePath(),
										itemName, itemType, itemLen, itemFlotSize,
										itemIndex, itemOffset, null);
	//点数分のポイント作成
		double pickupPitch= tinTxtToShp3Dialog.getSamplingPitch();
		for(int ipoi= 0; ipoi < point3s.length; ipoi++) {
			SHPRecord shpRecord= shpData.createNewRecord();

			// The elevation is stored both as a text attribute with 3 decimals and as the point's
			// Z value.
			shpRecord.setAttributeString(FIELD_NAME_ELEVATION, Fmt.fmt(point3s[ipoi].z, 3));

			SHPPoint shpPoint= new SHPPoint(point3s[ipoi].x, point3s[ipoi].y, point3s[ipoi].z, true, true, shpRecord);
			shpRecord.addElement(shpPoint);

			shpData.addRecord(shpRecord);

			// The record number is set after addRecord, so records are numbered from 1 in
			// insertion order.
			shpRecord.setRecordNumber(shpData.size());
		}

		// In trial mode, when there is no license, the writer saves only part of the data, as the
		// warning in processDialog says.
		boolean trial= !hasLicense;

	//出力
		SHPWriteUtil.writeShpPoint(shpData.getFullName(), shpData, 0, -1, false, landReport, trial);
	}

	/** ***************************************************************
        ShapePolyline書き込み
	* @param point3s
	* @param shapeFile
	****************************************************************** */
	private void saveShpSquare(Point3s[] point3s, File shapeFile) {
	//フィールド作成
		String[] itemName= new String[1];
		char[] itemType= new char[1];
		int[] itemLen= new int[1];
		int[] itemFlotSize= new int[1];
		int[] itemIndex= new int[1];
		int[] itemOffset= new int[1];

		itemName[0]= FIELD_NAME_ELEVATION;
		itemType[0]= 'N';	//数値
		itemLen[0]= 10;

		// Shape type 15 is PolygonZ in the shapefile standard.
		SHPData shpData= new SHPData(15, shapeFile.getName(), shapeFile.getAbsolutePath(),
										itemName, itemType, itemLen, itemFlotSize,
										itemIndex, itemOffset, null);

		// Each sample becomes a square of side pitch centred on it; for a point at (100, 200) with
		// pitch 10 the corners run from (95, 195) to (105, 205).
		double pitchHalf= tinTxtToShp3Dialog.getSamplingPitch() / 2;

		for(int ipoi= 0; ipoi < point3s.length; ipoi++) {
			SHPRecord shpRecord= shpData.createNewRecord();

		//属性#0は標高値
			shpRecord.setAttributeString(FIELD_NAME_ELEVATION, Fmt.fmt(point3s[ipoi].z, 3));

		//左下
			double xMin= point3s[ipoi].x - pitchHalf;
			double yMin= point3s[ipoi].y - pitchHalf;

		//右上
			double xMax= point3s[ipoi].x + pitchHalf;
			double yMax= point3s[ipoi].y + pitchHalf;

		//時計回りの外側ポリゴン
			Polyline3d polyline3dWork= new Polyline3d(5);
			// All corners take the sample's elevation, so each square is flat at that height.
			polyline3dWork.add(xMin, yMin, point3s[ipoi].z);
			polyline3dWork.add(xMax, yMin, point3s[ipoi].z);
			polyline3dWork.add(xMax, yMax, point3s[ipoi].z);
			polyline3dWork.add(xMin, yMax, point3s[ipoi].z);
			polyline3dWork.add(xMin, yMin, point3s[ipoi].z);
			// The corners are added counterclockwise; reversing makes the ring clockwise, which
			// the shapefile standard uses for outer rings.
			polyline3dWork.reverse();

		//shpPolyline作成
			SHPPolyline shpPolyline= new SHPPolyline(polyline3dWork, true, true, shpRecord);
			shpRecord.addElement(shpPolyline);

			shpData.addRecord(shpRecord);

			shpRecord.setRecordNumber(shpData.size());
		}

		// Trial mode applies here as in saveShpPoint.
		boolean trial= !hasLicense;

	//出力
		SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData, 0, -1, false, landReport, trial);
	}

}
