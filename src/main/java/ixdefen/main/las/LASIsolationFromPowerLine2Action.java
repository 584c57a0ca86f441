/*
 * Selects the LAS points that lie vertically between a lower TIN surface and one or two upper TIN
 * surfaces, and writes them to a new LAS file. process01 loads the TIN sets named in the dialog
 * into fields, then process02 works out the coordinate conversion settings and runs process03 on
 * one file or on each .las file in a folder. process03 allocates the point list, then reads the
 * file with this object as the container, so each point arrives through processLasPoint, which
 * keeps or drops it. The kept points are then saved with the input header's VLRs and settings. The
 * fields are cleared in finally blocks, so this order of calls must be kept.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Acts both as the menu action and as the LASContainer that receives every point the reader
 * decodes.
 */
public class LASIsolationFromPowerLine2Action
extends WelraTroAction
implements LASContainer
{
	private static final long serialVersionUID = 1L;

	private	static	final	String	MENU_NAME = "LASからTIN間の点を取り出す2";

	private	LASIsolationFromPowerLine2Dialog	lasIsolationFromPowerLine2Dialog;

	/**
	 * Each loaded TIN file gives one tile; a point's elevation is looked up on every tile of the
	 * set.
	 */
	private	TriPointTile[]	triPointTileUpper0 = null;	//上側のTIN
	private	TriPointTile[]	triPointTileUpper1 = null;	//上側のTIN
	private	TriPointTile[]	triPointTileLower0 = null;	//下側のTIN（下角度）
	/**
	 * Created fresh in process03 and set to null afterwards; processLasPoint adds to it, so points
	 * can only be handed in while process03 is reading.
	 */
	private	ArrayList	arrayListLasPoint;				//指定された範囲内のポイント群

	/**
	 * Set in process02 before any file is read, because processLasPoint reads these two fields for
	 * every point.
	 */
	private	boolean	isTransformBlToXy = false;
	private	int		coordSystemNumber = 0;

	//TIN上の標高取得用の作業点
	private	Point3d	point3dPrivate = new Point3d();

	//コンストラクタ
	public LASIsolationFromPowerLine2Action(
		boolean	isBatchIn,
		AppMediator	appMediatorIn
	){
		super(MENU_NAME, isBatchIn, appMediatorIn);
	}

	//ライセンスのチェック
	private	void	processCheckLicense(){
		// Either option grants the licence; nothing shown here sets hasLicense back to false.
		if	(OptOpt.optionAerotech()){
			hasLicense = true;
		}

		if	(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}

	//ダイアログの処理
	@Override
	public	boolean	processDialog()
	{
		processCheckLicense();

		if	(!hasLicense){
			// Without a licence the user may still go on after confirming; returning false cancels
			// the action.
			if	(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")){
				return	false;
			}
		}

		String		classNameString	= Util.getClassName();
		LandFrame	landFrame		= appMediator.getLandFrame();

		// The dialog is built and centred only once and is re-initialized on later runs, so
		// earlier entries persist.
		if	(lasIsolationFromPowerLine2Dialog == null){
			lasIsolationFromPowerLine2Dialog = new LASIsolationFromPowerLine2Dialog(
				MENU_NAME,
				classNameString,
				null,
				appMediator
			);

			lasIsolationFromPowerLine2Dialog.initialize();
			lasIsolationFromPowerLine2Dialog.pack();
			lasIsolationFromPowerLine2Dialog.setLocationToCenter(landFrame);
		}else{
			lasIsolationFromPowerLine2Dialog.initialize();
		}

		lasIsolationFromPowerLine2Dialog.setVisible(true);

		if	(!lasIsolationFromPowerLine2Dialog.isOK()){
			return	false;
		}
		return	true;
	}

	//バッチ処理用にダイアログの処理
	public	void	processDialogForBatch(
		File		iniFile,
		Reportable	landReport
	){
		processCheckLicense();

		String		classNameString	= Util.getClassName();
		LandFrame	landFrame		= appMediator.getLandFrame();

		if	(lasIsolationFromPowerLine2Dialog == null){
			lasIsolationFromPowerLine2Dialog = new LASIsolationFromPowerLine2Dialog(
				MENU_NAME,
				classNameString,
				iniFile,
				appMediator
			);

			lasIsolationFromPowerLine2Dialog.initialize();
			lasIsolationFromPowerLine2Dialog.pack();
			lasIsolationFromPowerLine2Dialog.setLocationToCenter(landFrame);
		}else{
			// In batch mode a reused dialog first reloads its settings from the given ini file,
			// then re-initializes; the dialog is not shown.
			lasIsolationFromPowerLine2Dialog.updateIni(true, iniFile);
			lasIsolationFromPowerLine2Dialog.initialize();
		}
	}

	//処理
	@Override
	public	boolean	process00(
		CheckInfo	checkInfo,
		CheckInfo	checkInfoForCompare,
		Rect3d		aoi
	){
		process01(checkInfo, checkInfoForCompare, aoi);
		return	true;
	}

	/**
	 * TIN files are optional: an empty or null name leaves that set null, which processLasPoint
	 * treats as "no intersection" for that set.
	 */
	public	void	process01(
		CheckInfo	checkInfo,
		CheckInfo	checkInfoForCompare,
		Rect3d		aoi
	){
		if	(!hasLicense){
			landReport.report(
				Reportable.WARNING,
				menuName + " - ライセンスが設定されていません"
			);
		}

		try{
			//上側のTIN0を読込み
			triPointTileUpper0 = null;
			{
				// Each set is reset to null before loading, so a TIN from an earlier run is never
				// reused.
				String	tinFileNameString
					= lasIsolationFromPowerLine2Dialog.getOpenTinTxtUpper0();
				if	(tinFileNameString != null
				&&	tinFileNameString.length() > 0){
					File	tinFile = new File(tinFileNameString);
					triPointTileUpper0 = TriPointTileUtil.readTinTxtEach(
						tinFile, this, landReport);
					if	(triPointTileUpper0 != null){
						landReport.report(
							Reportable.REPORT,
							"上側1のTINのファイル数 = " + triPointTileUpper0.length
						);
					}
				}
			}

			//上側のTIN1を読込み
			triPointTileUpper1 = null;
			{
				String	tinFileNameString
					= lasIsolationFromPowerLine2Dialog.getOpenTinTxtUpper1();
				if	(tinFileNameString != null
				&&	tinFileNameString.length() > 0){
					File	tinFile = new File(tinFileNameString);
					triPointTileUpper1 = TriPointTileUtil.readTinTxtEach(
						tinFile, this, landReport);
					if	(triPointTileUpper1 != null){
						landReport.report(
							Reportable.REPORT,
							"上側2のTINのファイル数 = " + triPointTileUpper1.length
						);
					}
				}
			}

			//下側のTIN（下角度）を読込み
			triPointTileLower0 = null;
			{
				String	tinFileNameString
					= lasIsolationFromPowerLine2Dialog.getOpenTinTxtLower0();
				if	(tinFileNameString != null
				&&	tinFileNameString.length() > 0){
					File	tinFile = new File(tinFileNameString);
					triPointTileLower0 = TriPointTileUtil.readTinTxtEach(
						tinFile, this, landReport);
					if	(triPointTileLower0 != null){
						landReport.report(
							Reportable.REPORT,
							"下側のTINのファイル数 = " + triPointTileLower0.length
						);
					}
				}
			}

			appMediator.showReportLastRow();

			process02(checkInfo, checkInfoForCompare, aoi);
		}finally{
			// Clearing here lets the tile arrays be garbage-collected even when process02 throws.
			triPointTileUpper0	= null;
			triPointTileUpper1	= null;
			triPointTileLower0	= null;
			arrayListLasPoint	= null;
		}
	}

	public	void	process02(
		CheckInfo	checkInfo,
		CheckInfo	checkInfoForCompare,
		Rect3d		aoi
	){
		// coordSystemNumber is forced to 0 when conversion is off, so it only matters while
		// isTransformBlToXy is true.
		isTransformBlToXy =
			lasIsolationFromPowerLine2Dialog.isTransformBlToXy();
		if	(isTransformBlToXy){
			coordSystemNumber
				= lasIsolationFromPowerLine2Dialog.getCoordSystemNumber();
		}else{
			coordSystemNumber = 0;
		}

		if	(isTransformBlToXy){
			landReport.report(Reportable.REPORT,
				"平面直角座標系への変換 = ON");
			landReport.report(Reportable.REPORT,
				"平面直角座標系番号 = " + coordSystemNumber);
		}else{
			landReport.report(Reportable.REPORT,
				"平面直角座標系への変換 = OFF");
		}

		// Folder mode: every failed check on the input or output folder reports a warning and
		// stops before any file is processed.
		if	(!lasIsolationFromPowerLine2Dialog.isFileOrFolderFile()){
			//フォルダーのとき
			String	folderNameString = lasIsolationFromPowerLine2Dialog.getOpenLas();
			if	(folderNameString != null
			&&	folderNameString.length() != 0){
				File	folderFile = new File(folderNameString);
				if	(!folderFile.exists()){
					landReport.report(Reportable.WARNING,
						"フォルダ[" + folderFile + "]がありません");
					return;
				}
				if	(!folderFile.isDirectory()){
					landReport.report(Reportable.WARNING,
						"フォルダ[" + folderFile + "]はフォルダではありません");
					return;
				}
				File[]	lasFileArray
					= LASFileUtil.listupLasFiles(folderFile, landReport);
				if	(lasFileArray == null
				||	lasFileArray.length == 0){
					landReport.report(Reportable.WARNING,
						"フォルダ[" + folderFile + "]に.lasファイルがありません");
					return;
				}
				landReport.report(Reportable.REPORT,
					"入力フォルダ " + folderFile.getAbsolutePath());

				String	saveFolderNameString = lasIsolationFromPowerLine2Dialog.getSaveLas();
				if	(saveFolderNameString == null
				||	saveFolderNameString.length() == 0){
					landReport.report(Reportable.WARNING,
						"出力フォルダが指定されていません");
					return;
				}
				File	saveFolder = new File(saveFolderNameString);
				if	(!saveFolder.exists()){
					landReport.report(Reportable.WARNING,
						"フォルダ[" + saveFolderNameString + "]がありません");
					return;
				}
				if	(!saveFolder.isDirectory()){
					landReport.report(Reportable.WARNING,
						"フォルダ[" + saveFolderNameString + "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT,
					"出力フォルダ " + saveFolder.getAbsolutePath());

				// Each output file keeps the input file's name inside the output folder, so an
				// output folder equal to the input folder would overwrite the originals.
				for	(int i = 0; i < lasFileArray.length; i++){
					File	saveFile = new File(saveFolder, lasFileArray[i].getName());
					process03(lasFileArray[i], saveFile, checkInfo);
				}
				return;
			}else{
				// A missing input folder is the one case shown as a dialog rather than written to
				// the report.
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
		}

		//ファイルだけの処理
		String	lasFileNameString = lasIsolationFromPowerLine2Dialog.getOpenLas();
		if	(lasFileNameString == null
		||	lasFileNameString.length() == 0){
			landReport.report(Reportable.WARNING,
				"入力ファイルが指定されていません");
			return;
		}
		File	inLasFile = new File(lasFileNameString);
		if	(!inLasFile.exists()){
			landReport.report(Reportable.WARNING,
				inLasFile.getAbsolutePath() + "がありません");
			return;
		}
		String	saveLasFileNameString = lasIsolationFromPowerLine2Dialog.getSaveLas();
		if	(saveLasFileNameString == null
		||	saveLasFileNameString.length() == 0){
			landReport.report(Reportable.WARNING,
				"出力ファイルが指定されていません");
			return;
		}
		File	outLasFile = new File(saveLasFileNameString);
		process03(inLasFile, outLasFile, checkInfo);
	}

	private	void	process03(File	inLasFile, File	outLasFile, CheckInfo	checkInfo){
		// The initial capacity is ten million entries, reserved before reading so the list is
		// ready when the reader calls processLasPoint.
		arrayListLasPoint = new ArrayList(10 * 1000 * 1000);	//初期容量1000万個
		try{
			//レポート用仮文字列
			measureString0 = "リード " + inLasFile.getAbsolutePath();
			//読込み
			LASReader	lasReader = new LASReader();
			LandFrame	landFrame = appMediator.getLandFrame();
			// Points come back through processLasPoint on this object; when reading ends,
			// arrayListLasPoint holds only the points kept by the TIN tests.
			lasReader.readLasFile(
				inLasFile,
				this,
				landReport,
				false,
				landFrame);

			// An empty result writes no output file for this input.
			if	(arrayListLasPoint.isEmpty()){
				landReport.report(Reportable.WARNING,
					inLasFile.getAbsolutePath() + " "
					+ "指定された範囲内にポイントがありません");
				return;
			}
			//ポイント群を配列に変換
			Object[]	objectArray = arrayListLasPoint.toArray();
			// A raw ArrayList gives only Object[], so the elements are copied into a typed
			// LASPoint[] for the writer.
			LASPoint[]	lasPointArray = new LASPoint[objectArray.length];
			System.arraycopy(
				objectArray, 0, lasPointArray, 0, objectArray.length);

			landReport.report(Reportable.REPORT,
				"指定された範囲内にポイント数 = " + Fmt.insertComma(lasPointArray.length));

			appMediator.showReportLastRow();

			LASHeader	lasHeader = lasReader.getLasHeader();

			//ソフトウェア名を保存するための対策
			byte[]	generationSoftwareByte = null;
			// The generation software bytes from the input header are passed on only when the
			// dialog option is set; otherwise null is passed.
			if	(lasIsolationFromPowerLine2Dialog.isGenerationSoftwareOpen()){
				generationSoftwareByte
					= lasHeader.getGenerationSoftware0();
			}

			long	planeReservedBlock = 0;
			Object	geoKeyDirectoryTag = null;
			long	vlrCount	= lasHeader.getNumberOfVariableLengthRecords();
			byte[]	vlrByteArray= lasHeader.getValiableLengthRecord();
			int		pointRecordLength	= lasHeader.getPointDataFormatID1();

			//ファイルの保存
			measureString0 = "保存 " + outLasFile.getAbsolutePath();

			LASWriter	lasWriter = new LASWriter();
			// The writer receives the input header, VLR count and bytes, and the licence flag
			// along with the kept points; a save is reported only when it returns a positive point
			// count.
			int	numberOfPointRecords2 = lasWriter.saveLasFile1(
				lasHeader,
				lasPointArray,
				generationSoftwareByte,
				vlrCount,
				pointRecordLength,
				vlrByteArray,
				outLasFile,
				hasLicense,
				this
			);
			if	(numberOfPointRecords2 > 0){
				landReport.reportSave(
					outLasFile,
					"点数=" + Fmt.insertComma(numberOfPointRecords2));
			}
			appMediator.showReportLastRow();
		}finally{
			arrayListLasPoint	= null;
		}
	}

	//LASPointごとの処理
	@Override
	public	void	processLasPoint(
		LASHeader	lasHeader,
		double		xx,
		double		yy,
		double		zz,
		int			intensity,
		byte		numberOfReturnsByte,
		byte		classification,
		byte		scanAngleRank,
		byte		userData,
		byte		scanDirectionFlag,
		short		pointSourceID,
		int			numberOfReturns,
		double		gpsTime,
		int			red,
		int			green,
		int			blue,
		int			nir,
		byte[]		extraBytes
	){
		double		pointX, pointY, pointZ;
		// With conversion on, xx and yy are passed to BL2XY.calcXYDegree with the chosen system
		// number; a failed conversion logs the input and drops the point.
		if	(isTransformBlToXy){
			if	(!BL2XY.calcXYDegree(xx, yy, coordSystemNumber)){
				ErrorLog.println("LASIsolationFromPowerLine2Action::processLasPoint "
					+ "fail coordSystemNumber=" + coordSystemNumber
					+ " xx=" + xx + " yy=" + yy);
				return;
			}
			// The converted result is read from BL2XY's static fields right after the call, before
			// any other conversion can overwrite them.
			pointX = BL2XY.coordinateX;
			pointY = BL2XY.coordinateY;
			pointZ = zz;
		}else{
			pointX = xx;
			pointY = yy;
			pointZ = zz;
		}

		// Only x and y are set here; each tile whose getElevationOnTin returns true leaves its
		// surface height in z, which is read at once before the next tile overwrites it.
		point3dPrivate.x = pointX;
		point3dPrivate.y = pointY;

		//下角度TINの鉛直最小値を検索
		boolean		intersect;
		double		minZZ;
		intersect	= false;
		// The lowest height over all lower tiles is the floor, e.g. tiles giving 12.0 and 15.0
		// make minZZ 12.0.
		minZZ		= Double.POSITIVE_INFINITY;
		if	(triPointTileLower0 != null){
			for	(int fileCount = 0; fileCount < triPointTileLower0.length; fileCount++){
				if	(triPointTileLower0[fileCount]
					 .getElevationOnTin(point3dPrivate)){
					intersect = true;
					if	(point3dPrivate.z < minZZ){
						minZZ = point3dPrivate.z;
					}
				}
			}
		}
		// A point outside every lower tile is dropped, so with no lower TIN loaded no point is
		// ever kept.
		if	(!intersect){
			return;
		}
		// A point exactly on the floor is kept, because only pointZ < minZZ rejects it.
		if	(pointZ < minZZ){
			return;
		}

		//上角度TINの鉛直最大値を検索
		double		maxZZ;
		intersect	= false;
		// Both upper sets feed one ceiling, the highest height found, e.g. 30.0 from the first set
		// and 28.0 from the second give maxZZ 30.0.
		maxZZ		= Double.NEGATIVE_INFINITY;
		if	(triPointTileUpper0 != null){
			for	(int fileCount = 0; fileCount < triPointTileUpper0.length; fileCount++){
				if	(triPointTileUpper0[fileCount]
					 .getElevationOnTin(point3dPrivate)){
					intersect = true;
					if	(point3dPrivate.z > maxZZ){
						maxZZ = point3dPrivate.z;
					}
				}
			}
		}
		// intersect is shared by both upper sets, so a hit in either one is enough.
		if	(triPointTileUpper1 != null){
			for	(int fileCount = 0; fileCount < triPointTileUpper1.length; fileCount++){
				if	(triPointTileUpper1[fileCount]
					 .getElevationOnTin(point3dPrivate)){
					intersect = true;
					if	(point3dPrivate.z > maxZZ){
						maxZZ = point3dPrivate.z;
					}
				}
			}
		}

		if	(!intersect){
			return;
		}
		// With floor 12.0 and ceiling 30.0, z = 20.0 is kept while 11.0 and 31.0 are dropped; z
		// equal to the ceiling is kept.
		if	(pointZ > maxZZ){
			return;
		}

		//指定された範囲にある
		LASPoint	lasPoint = new LASPoint(
			lasHeader,
			pointX,
			pointY,
			pointZ,
			intensity,
			numberOfReturnsByte,
			classification,
			scanAngleRank,
			userData,
			scanDirectionFlag,
			pointSourceID,
			numberOfReturns,
			gpsTime,
			red,
			green,
			blue,
			nir,
			extraBytes);
		// The stored point carries the converted X and Y when conversion is on, so the output
		// holds plane coordinates rather than the input values.
		arrayListLasPoint.add(lasPoint);
	}
}
