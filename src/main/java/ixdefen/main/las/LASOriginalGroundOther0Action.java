/*
 * Splits the points of an original LAS file into those that match a ground LAS file and all the
 * rest, and writes each group to its own LAS file. A run enters through process00 and passes
 * through process01 and process02 to process03 and process04. process02 reads the dialog settings
 * and pairs the input files, process03 builds a point checker from the ground file, and process04
 * sorts the original points against it and hands each non-empty group to processSaveLas. The
 * dialog field is built by processDialog or processDialogForBatch and read again at later steps,
 * so one of those must run before process00. The hasLicense flag set during the dialog step
 * decides the warning in process01 and is passed to the writer.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 ＊　LASのオリジナルからグラウンドを引く
 */
public class LASOriginalGroundOther0Action extends WelraTroAction{
	
	private	static final long serialVersionUID = 1;

	/** LASのオリジナルからグラウンドを引く */
	private	static final String	MENU_NAME =
		"LASのオリジナルからグラウンドを引く";
	
	/** ダイアログ */
	private	LASOriginalGroundOther0Dialog	lasOriginalGroundOther0Dialog;

	/**
	 * Constructor
	 * @param isIcon アイコンの使用有無
	 */
	public	LASOriginalGroundOther0Action(boolean isIcon, AppMediator appMediator){
		super(MENU_NAME, isIcon, appMediator);
	}
	
	/**
	 * ライセンスをチェックする
	 */
	private void processCheckLicense(){
		// Only ever sets hasLicense to true and never clears it, so once it is set it stays set
		// for later runs.
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}
	
	@Override
	public	boolean	processDialog(){
		processCheckLicense();
		if(!hasLicense){
			// Without a license the user may still go on by confirming that some data will not be
			// saved; declining ends the action here.
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")){
				return false;
			}
		}
		
		String className = Util.getClassName();
		LandFrame	landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred on the main frame only the first time; later
		// calls reuse the same dialog and just run initialize again.
		if(lasOriginalGroundOther0Dialog == null){
			lasOriginalGroundOther0Dialog =
				new	LASOriginalGroundOther0Dialog(MENU_NAME, className,
					null,	appMediator);
			lasOriginalGroundOther0Dialog.initialize();
			lasOriginalGroundOther0Dialog.pack();
			lasOriginalGroundOther0Dialog.setLocationToCenter(landFrame);
		}else{
			lasOriginalGroundOther0Dialog.initialize();
		}
		// isOK is read after setVisible returns, so the result follows the user's choice in the
		// dialog.
		lasOriginalGroundOther0Dialog.setVisible(true);
		
		//ＯＫかキャンセルかを判定する
		if(!lasOriginalGroundOther0Dialog.isOK()){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Batch counterpart of processDialog: it prepares the dialog with the batch's current
	 * directory but never shows it or asks about the license, so the run uses whatever settings
	 * the dialog holds.
	 */
	public	void	processDialogForBatch(File currentDirectory, Reportable report){
		processCheckLicense();
		String className = Util.getClassName();
		LandFrame	landFrame = appMediator.getLandFrame();
		if(lasOriginalGroundOther0Dialog == null){
			lasOriginalGroundOther0Dialog =
				new	LASOriginalGroundOther0Dialog(MENU_NAME, className,
					currentDirectory,	appMediator);
			lasOriginalGroundOther0Dialog.initialize();
			lasOriginalGroundOther0Dialog.pack();
			lasOriginalGroundOther0Dialog.setLocationToCenter(landFrame);
		}else{
			// On reuse the current directory is handed to updateIni before initialize runs again.
			lasOriginalGroundOther0Dialog.updateIni(true, currentDirectory);
			lasOriginalGroundOther0Dialog.initialize();
		}
	}
	

	@Override
	public	boolean	process00(CheckInfo	checkInfo,
		CheckInfo	originalInfo, Rect3d	inRectBatch){
		// Returns true even when a later step stops early after reporting a warning.
		process01(checkInfo, originalInfo, inRectBatch);
		return true;
	}

	public	void	process01(CheckInfo	checkInfo,
		CheckInfo	originalInfo, Rect3d	inRectBatch){
		
		// A missing license does not stop the run; only a warning is reported here.
		if(!hasLicense){
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		
		process02(checkInfo, originalInfo, inRectBatch);
	}

	/**
	 * ２　ダイアログの設定を確認してファイルごとに処理する
	 */
	public	void	process02(CheckInfo	checkInfo,
		CheckInfo	originalInfo, Rect3d	inRectBatch){

		boolean	isProcessDeleteSame =
			lasOriginalGroundOther0Dialog.isProcessDeleteSame();
		boolean	isProcessDeleteSphere =
			lasOriginalGroundOther0Dialog.isProcessDeleteSphere();
			
		landReport.report(Reportable.REPORT, "同一XYZ座標のポイントを引く = " + isProcessDeleteSame);
		landReport.report(Reportable.REPORT, "球内のポイントを引く = " + isProcessDeleteSphere);
		
		/*
		 * #1 球の半径
		 */
		double	sphereRadius = 0;
		// A sphere radius of zero or less stops the whole run before any file is read; for
		// example, a radius of 0 with the sphere option on reports a warning and returns.
		if(isProcessDeleteSphere){
			sphereRadius = lasOriginalGroundOther0Dialog.getSphereRadius();
			if(sphereRadius <= 0){
				landReport.report(Reportable.WARNING, "ダイアログで指定されている半径が" + sphereRadius + "です");
				return;
			}else{
				landReport.report(Reportable.REPORT, "球の半径 = " + sphereRadius);
			}
		}
		
		String	openLasOriginal = lasOriginalGroundOther0Dialog.getOpenLasOriginal();
		if(openLasOriginal == null || openLasOriginal.length() == 0){
			landReport.report(Reportable.WARNING, "対象のLASファイルが指定されていません");
			return;
		}
		
		String	openLasGround = lasOriginalGroundOther0Dialog.getOpenLasGround();
		if(openLasGround == null || openLasGround.length() == 0){
			landReport.report(Reportable.WARNING, "参照のLASファイルが指定されていません");
			return;
		}
		
		/*
		 * #2 抽出対象のLASファイル：Open LAS Original File
		 */
		if(lasOriginalGroundOther0Dialog.isFileOrFolderFile()){
			File	openLasOriginalFile = new File(openLasOriginal);
			if(!openLasOriginalFile.exists()){
				landReport.report(Reportable.WARNING, openLasOriginalFile.getAbsolutePath() + "がありません");
				return;
			}
			
			if(!FileFileUtil.isExistFile(openLasOriginalFile, landReport)){
				return;
			}
			
			/*
			 * #4 デームのLASファイル：Open LAS Ground File
			 */
			File	openLasGroundFile = new File(openLasGround);
			if(! openLasGroundFile.exists()){
				landReport.report(Reportable.WARNING, openLasGroundFile.getAbsolutePath() + "がありません");
				return;
			}
			
			if(!FileFileUtil.isExistFile(openLasGroundFile, landReport)){
				return;
			}
				
			/*
			 * #5 抽出されたLASファイル：Save LAS OTher File
			 */
			File	saveLasOtherFile = null;
			String	saveLasOther = lasOriginalGroundOther0Dialog.getSaveLasOther();
			// An output path is optional, and when it is empty that group is not saved. A path
			// whose extension is not las gets .las appended, so out becomes out.las.
			if(saveLasOther != null && saveLasOther.length() > 0){
				if(!StringUtil.isSameExtension(saveLasOther, "las")){
					saveLasOther = saveLasOther + ".las";
				}
				saveLasOtherFile = new File(saveLasOther);
			}
			
			/*
			 * #6 引かれたグラウンド：Save LAS Ground File
			 */
			File	saveLasGroundFile = null;
			String	saveLasGround = lasOriginalGroundOther0Dialog.getSaveLasGround();
			if(saveLasGround != null && saveLasGround.length() > 0){
				if(!StringUtil.isSameExtension(saveLasGround, "las")){
					saveLasGround = saveLasGround + ".las";
				}
				saveLasGroundFile = new File(saveLasGround);
			}
			
			process03(openLasOriginalFile, openLasGroundFile, saveLasOtherFile,
				saveLasGroundFile,
				checkInfo, originalInfo);
		
			return;
		}
		
		// Folder mode: both inputs are treated as folders and their LAS files are listed, and a
		// null list ends the run.
		File	openLasOriginalFolder = new File(openLasOriginal);
		if(!openLasOriginalFolder.exists()){
			landReport.report(Reportable.WARNING, openLasOriginalFolder.getAbsolutePath() + "がありません");
			return;
		}
		
		/*
		 * #3 lasファイルのリストアップ
		 */
		File[]	openLasOriginalArray =
			LASFileUtil.listupLasFiles(openLasOriginalFolder, landReport);
		if(openLasOriginalArray == null){
			return;
		}
		
		/*
		 * #4 デームのLASファイル：Open LAS Ground File
		 */
		File	openLasGroundFolder = new File(openLasGround);
		if(! openLasGroundFolder.exists()){
			landReport.report(Reportable.WARNING, openLasGroundFolder.getAbsolutePath() + "がありません");
			return;
		}
		
		File[]	openLasGroundArray =
			LASFileUtil.listupLasFiles(openLasGroundFolder, landReport);
		if(openLasGroundArray == null){
			return;
		}
		
		/*
		 * #5 抽出されたLASファイル：Save LAS OTher File
		 */
		File	saveLasOtherFolder = null;
		String	saveLasOther = lasOriginalGroundOther0Dialog.getSaveLasOther();
		// Output folders must already exist; a missing one stops the run instead of being created.
		if(saveLasOther != null && saveLasOther.length() > 0){
			saveLasOtherFolder = new File(saveLasOther);
			if(!saveLasOtherFolder.exists()){
				landReport.report(Reportable.WARNING, saveLasOtherFolder.getAbsolutePath() + " 出力フォルがありまえん");
				return;
			}
		}
		
		/*
		 * #6 引かれたグラウンド：Save LAS Ground File
		 */
		File	saveLasGroundFolder = null;
		String	saveLasGround = lasOriginalGroundOther0Dialog.getSaveLasGround();
		if(saveLasGround != null && saveLasGround.length() > 0){
			saveLasGroundFolder = new File(saveLasGround);
			if(!saveLasGroundFolder.exists()){
				landReport.report(Reportable.WARNING, saveLasGroundFolder.getAbsolutePath() + " 出力フォルがありまえん");
				return;
			}
		}
		
		
		// Each original file is paired with the first ground file whose name without extension
		// matches, ignoring case, so A01.las pairs with a01.las. Originals with no match are
		// skipped, and both outputs reuse the original's body name plus .las.
		for(int i = 0; i < openLasOriginalArray.length; i++){
			String	bodyNameOriginal =
				StringUtil.getBodyName(openLasOriginalArray[i].getName());
			
			for(int j = 0; j < openLasGroundArray.length; j++){

				String	bodyNameGround =
					StringUtil.getBodyName(openLasGroundArray[j].getName());
					
				int comp = bodyNameOriginal.compareToIgnoreCase(bodyNameGround);
				if(comp == 0){
					//同じファイル名があれば処理する
					
					File saveOtherFile = null;
					if(saveLasOtherFolder != null){
						saveOtherFile = new File(saveLasOtherFolder, bodyNameOriginal + ".las");
					}
					File saveGroundFile = null;
					if(saveLasGroundFolder != null){
						saveGroundFile = new File(saveLasGroundFolder, bodyNameOriginal + ".las");
					}

					process03(openLasOriginalArray[i],
						openLasGroundArray[j], saveOtherFile,
						saveGroundFile,
						checkInfo, originalInfo);
					
					// Stopping at the first match means each original is processed at most once.
					break;
				}
			}
		}
	}
	
	/**
	 * グラウンドのLASから点のチェッカーを作成して処理する
	 */
	public	void	process03(File openLasOriginalFile,
		File openLasGroundFile, File saveLasOtherFile, File saveLasGroundFile,
		CheckInfo	checkInfo, CheckInfo	originalInfo){
		
		double	pitch = 1;
		
		// The ground file is loaded into a point checker with a fixed pitch of 1, and a null
		// result skips this file pair without saving anything.
		PointChecker	outArray =
			LASReaderUtil.createPointChecker(
				openLasGroundFile, pitch, landReport, this, appMediator.getLandFrame());
		if(outArray == null){
			return;
		}
		
		/**
		 * #1 レポート
		 */
		Rect3d rectList = outArray.getRect3d();
		// The ground extent is always added to checkInfo under number 1, unlike the originals,
		// which get successive numbers.
		if(rectList != null){
			Polyline3d	polyRect = rectList.createPolyline3dBox1();
			Point3d		originPoint = rectList.createPoint3d();
			checkInfo.addInfo(1, "グラウンドのLAS全体の範囲　" +
				openLasGroundFile.getName(),
				polyRect, originPoint ,polyRect);
		}
		
		process04(openLasOriginalFile, outArray,
			saveLasOtherFile, saveLasGroundFile,
			checkInfo, originalInfo);
	}
	
	/**
	 * 04 対象のLPointをarray listに追加する
	 */
	public	void	process04(File openLasOriginalFile,
		PointChecker outArray,
		File saveLasOtherFile, File saveLasHoleFile,
		CheckInfo	checkInfo, CheckInfo	originalInfo){
		
		/**
		 * #1 オリジナルのLASを読み込む
		 */
		LASData orijinalLasData =
			LASReaderUtil.readLasFile(
				openLasOriginalFile, null ,landReport, false, appMediator.getLandFrame());
		// If the original cannot be read, a note is written through Chk and this pair is skipped.
		if(orijinalLasData == null){
			Chk.wrt("LASMergeLasToLasAction::process04 for " + openLasOriginalFile.getAbsolutePath());
			return;
		}
		
		/**
		 * #4 レポート
		 */
		Rect3d rect = orijinalLasData.getRect3d();
		if(rect != null){
			Polyline3d	polyRect = rect.createPolyline3dBox1();
			Point3d		originPoint = rect.createPoint3d();
			// consecutiveConfirm is incremented before use, so each original file's extent gets
			// the next number in originalInfo.
			consecutiveConfirm++;
			originalInfo.addInfo(consecutiveConfirm, "オリジナルのLASの範囲 " +
				openLasOriginalFile.getName(),
				polyRect, originPoint ,polyRect);
		}
		
		// The flags and radius are read again from the dialog rather than passed down, so they
		// must still match what process02 checked.
		boolean	isProcessDeleteSame =
			lasOriginalGroundOther0Dialog.isProcessDeleteSame();
		boolean	isProcessDeleteSphere =
			lasOriginalGroundOther0Dialog.isProcessDeleteSphere();
		
		double	sphereRadius = 0;
		if(isProcessDeleteSphere){
			sphereRadius = lasOriginalGroundOther0Dialog.getSphereRadius();
		}
		
		/**
		 * #3 グラウンドに該当する点とその他の点に分ける
		 */
		LASPoint[]	inPoints = orijinalLasData.getLasPoint();
		// Both lists are sized to the full point count, since either may end up holding every
		// point.
		ArrayList	arrayListHole = new ArrayList(inPoints.length);
		ArrayList	arrayListOther = new ArrayList(inPoints.length);

		for(int i = 0; i < inPoints.length; i++){
			double	x = inPoints[i].x;
			double	y = inPoints[i].y;
			double	z = inPoints[i].z;
			
			// A point for which searchPoint returns a ground point goes to the ground list.
			// Otherwise the same-coordinate option wins: with it on, the point goes to the other
			// list and the sphere test is never used, even if it is also enabled. With only the
			// sphere option on, isInSphere with the dialog radius decides between the two lists.
			// With neither option on, unmatched points are only logged and left out of both
			// outputs.
			Point3d pointA = outArray.searchPoint(x, y, z);
			if(pointA != null){
				arrayListHole.add(inPoints[i]);
			}else if(isProcessDeleteSame){
				arrayListOther.add(inPoints[i]);
			}else if(isProcessDeleteSphere){
				if(outArray.isInSphere(
					x, y, z, sphereRadius, true)){
					arrayListHole.add(inPoints[i]);
				}else{
					arrayListOther.add(inPoints[i]);
				}
			}else{
				ErrorLog.println("LASOriginalGroundOther0Action::process04 unknown");
			}
		}
		Chk.wrt("LASMergeLasToLasAction::process04 arrayListOther.size = " + Fmt.insertComma(arrayListOther.size()));
		Chk.wrt("LASMergeLasToLasAction::process04 arrayListGround.size = " + Fmt.insertComma(arrayListHole.size()));
		
		// A group is written only when its output file is set and it holds at least one point, so
		// an empty group leaves no file; both outputs use the original file's header.
		if(saveLasOtherFile != null && arrayListOther.isEmpty() == false){
			LASPoint[] lasFilePointArray = LASPointUtil.systemArraycopy(arrayListOther);
			String	numberOfPoint = "点数=" + Fmt.insertComma(lasFilePointArray.length);
			
			processSaveLas(lasFilePointArray, orijinalLasData.getLasHeader(),
				saveLasOtherFile, numberOfPoint);
		}
		
		if(saveLasHoleFile != null && arrayListHole.isEmpty() == false){
			LASPoint[] lasFilePointArray = LASPointUtil.systemArraycopy(arrayListHole);
			String	numberOfPoint = "点数=" + Fmt.insertComma(lasFilePointArray.length);
		
			
			processSaveLas(lasFilePointArray, orijinalLasData.getLasHeader(),
				saveLasHoleFile, numberOfPoint);
		}

	}
	
	/**
	 * 保存
	 */
	private	void	processSaveLas(LASPoint[] lasFilePointArray,
		LASHeader lasHeaderOriginal, File saveLasFile, String numberOfPoint){
		// The generation software bytes are copied from the original header only when the dialog
		// option is on; otherwise null is passed to the writer.
		byte[]	generationSoftware = null;
		
		boolean	isGenerationSoftwareOpen =
			lasOriginalGroundOther0Dialog.isGenerationSoftwareOpen();
		
		if(isGenerationSoftwareOpen){
			generationSoftware = lasHeaderOriginal.getGenerationSoftware0();
		}
		String	annotation = null;
		long	dataRecordLengthBatch = 0;
		// The variable length record count, the record bytes and the point data format ID all come
		// from the original header, so each output keeps the original's point format.
		long	numberOfVariableLengthRecordsBatch =
			lasHeaderOriginal.getNumberOfVariableLengthRecords();
		byte[]	vlrMinusLasSpecification =
			lasHeaderOriginal.getValiableLengthRecord();
		int		pointDataFormatID =
			lasHeaderOriginal.getPointDataFormatID1();
		LASWriter	writer = new LASWriter();
		measureString0 = "保存 " + saveLasFile.getAbsolutePath();
		
		int	status = writer.saveLasFile1(lasHeaderOriginal, lasFilePointArray, 
			generationSoftware, 
			numberOfVariableLengthRecordsBatch, 
			pointDataFormatID, vlrMinusLasSpecification,
			saveLasFile, hasLicense, this);
		
		// A positive status counts as success and is reported with the point count; other values
		// add no save line, but the report's last row is shown in both cases.
		if(status > 0){
			//保存成功
			landReport.reportSave(saveLasFile, numberOfPoint);
		}
		
		appMediator.showReportLastRow();
	}
	
}
