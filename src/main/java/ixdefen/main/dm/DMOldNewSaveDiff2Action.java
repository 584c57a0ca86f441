/*
 * Compares each DM file in a target folder with the file of the same name in a reference folder,
 * and sorts the target's live elements into those found in the reference and those not found. Each
 * non-empty group can be written as a DM file, under the target's name, into an optional output
 * folder. Control runs from process00 through reportLicense, reportOptions, checkFoldersAndRun,
 * processFiles, processMatchingFile and processDataPair to processDiffOutput, which calls
 * process08 to classify elements and processCopyElements to build the output data. Polylines are
 * matched through LineSubtract buckets keyed by createKey, and tuples of record kinds 3 to 7 are
 * matched through a PointChecker built per kind. Every step reads its options from the shared
 * dialog field, so processDialog or processDialogForBatch must run before process00.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.LineSubtract;
import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.dm.DMWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * Relies on inherited state: hasLicense, landReport, menuName, the measure progress fields and
 * consecutiveChecked.
 */
public class DMOldNewSaveDiff2Action extends WelraTroAction
{
	private static final long serialVersionUID =1L;
	private static final String MENU_NAME = "DMとDMの同一要素を抽出";

	/**
	 * Largest gap between the 2D lengths of a target polyline and its single matched reference
	 * piece for checkPolyline to still count the polyline as the same.
	 */
	private static final double LENGTH_1_MM = 0.001;


	/**
	 * Angle tolerances passed to DMDirection.isSamePointsAngle for the E6 options of under one
	 * degree and under five degrees.
	 */
	private static final double	DEGREE_ONE = 1.0;
	private static final double	DEGREE_FIVE = 5.0;

	/**
	 * Tile capacity handed to each PointChecker that processCreatePointChecker builds.
	 */
	private static final int COUNT_PER_TILE = 30;


	//----------------------
	private DMOldNewSaveDiff2Dialog dmOldNewSaveDiff2Dialog;

	public DMOldNewSaveDiff2Action(boolean _licence, AppMediator _appMediator)
	{
		super(MENU_NAME, _licence, _appMediator);

	}
	/**
	 * Only ever sets hasLicense to true, so once a license has been seen it stays granted for the
	 * life of this action.
	 */
	private void processCheckLicense()
	{
		if (AppOpt.isLicenseOK()){
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog()
	{
		processCheckLicense();
		if(!hasLicense){//アクセス権なし
			appMediator.showWarningDialog(MENU_NAME,
								"ライセンスが設定されていないので一部の情報しか保存しません");
		}
		String selfName = Util.getClassName();
		String captionText = MENU_NAME;
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later calls reuse it and only
		// re-initialize it, so its fields keep the options between runs.
		if (dmOldNewSaveDiff2Dialog==null){
			dmOldNewSaveDiff2Dialog = new DMOldNewSaveDiff2Dialog
									(captionText, selfName, null, appMediator);
			dmOldNewSaveDiff2Dialog.initialize();
			dmOldNewSaveDiff2Dialog.pack();
			dmOldNewSaveDiff2Dialog.setLocationToCenter(landFrame);
		}	else{
			dmOldNewSaveDiff2Dialog.initialize();
		}
		// The dialog is shown here, and processing goes ahead only when the user confirms it with
		// OK.
		dmOldNewSaveDiff2Dialog.setVisible(true);
		if(!dmOldNewSaveDiff2Dialog.isOK()){
			return false;
		}
		return true;
	}

	/**
	 * Batch form of processDialog: it prepares the dialog from classFile but never shows it, so no
	 * OK check is made and no warning is shown when the license is missing.
	 */
	public void processDialogForBatch(File classFile, Reportable reportable)
	{
		processCheckLicense();
		String selfName = Util.getClassName();
		String captionText = MENU_NAME;
		LandFrame landFrame = appMediator.getLandFrame();
		if (dmOldNewSaveDiff2Dialog==null){
			dmOldNewSaveDiff2Dialog = new DMOldNewSaveDiff2Dialog
									(captionText, selfName, classFile, appMediator);
			dmOldNewSaveDiff2Dialog.initialize();
			dmOldNewSaveDiff2Dialog.pack();
			dmOldNewSaveDiff2Dialog.setLocationToCenter(landFrame);
		}	else{
			// On reuse the settings are reloaded from classFile before initialize; a newly built
			// dialog gets classFile through its constructor instead.
			dmOldNewSaveDiff2Dialog.updateIni(true, classFile);
			dmOldNewSaveDiff2Dialog.initialize();
		}

	}

	/**
	 * Entry point for the actual comparison; it always returns true, and every problem goes to
	 * landReport as a warning rather than into the return value.
	 */
	@Override
	public boolean process00(CheckInfo referInfo1, CheckInfo referInfo2, Rect3d rect)
	{
 		reportLicense(referInfo1,referInfo2,rect);

 		return true;
	}
	private void reportLicense(CheckInfo referInfo1, CheckInfo referInfo2, Rect3d rect)
	{
		// Without a license the run still goes ahead; the only difference is the noDisclose flag
		// passed to the writer later.
		if(!hasLicense){//アクセス権なし
	    	landReport.report(Reportable.WARNING, menuName + " - " + "ライセンスが設定されていません");
		}

		reportOptions(referInfo1, referInfo2, rect);

	}

	/**
	 * Writes every dialog option to the report so the log records how matching was set up, then
	 * starts the folder checks.
	 */
	private void reportOptions(CheckInfo referInfo1, CheckInfo referInfo2, Rect3d rect)
	{
		boolean bIsTypeE1E2Each = dmOldNewSaveDiff2Dialog.isTypeE1E2Each();
		boolean bIsTypeE1E2E2Bitt = dmOldNewSaveDiff2Dialog.isTypeE1E2E2Bitt();
		landReport.report(Reportable.REPORT,"面(E1)と線(E2)を区別する = " + bIsTypeE1E2Each);
		landReport.report(Reportable.REPORT,"面(E1)と線(E2)を区別しない = " + bIsTypeE1E2E2Bitt);

		boolean bIsDiffFigure = dmOldNewSaveDiff2Dialog.isDiffFigure();
		boolean bIsDiffHidden = dmOldNewSaveDiff2Dialog.isDiffHidden();
		boolean bIsDiffAttribute = dmOldNewSaveDiff2Dialog.isDiffAttribute();
		landReport.report(Reportable.REPORT,"図形区分が異なる場合も対象 = " + bIsDiffFigure);
		landReport.report(Reportable.REPORT,"間断区分が異なる場合も対象 = " + bIsDiffHidden);
		landReport.report(Reportable.REPORT,"属性数値が異なる場合も対象 = " + bIsDiffAttribute);

		boolean typeE6SameCoordinate = dmOldNewSaveDiff2Dialog.isTypeE6SameCoordinate();
		boolean typeE6DegreeLessThanOne = dmOldNewSaveDiff2Dialog.isTypeE6DegreeLessThanOne();
		boolean typeE6DegreeLessThanFive = dmOldNewSaveDiff2Dialog.isTypeE6DegreeLessThanFive();
		landReport.report(Reportable.REPORT,"方向を示す座標が同じ = " + typeE6SameCoordinate);
		landReport.report(Reportable.REPORT,"方向を示す座標の角度の差が１度以下 = " + typeE6DegreeLessThanOne);
		landReport.report(Reportable.REPORT,"方向を示す座標の角度の差が5度以下 = " + typeE6DegreeLessThanFive);

		checkFoldersAndRun(referInfo1, referInfo2, rect);

	}

	private void checkFoldersAndRun(CheckInfo referInfo1, CheckInfo referInfo2, Rect3d rect)
	{
		// Both input folders must exist, or the run stops with a warning before any file is read.
		String openDmTarget = dmOldNewSaveDiff2Dialog.getOpenDmTarget();
		File openDmFolderTarget = new File(openDmTarget);
		if (!openDmFolderTarget.exists()){
			landReport.report(Reportable.WARNING,
				openDmFolderTarget.getAbsolutePath() + " フォルダがありません");
			return;
		}
		String openDmRefer = dmOldNewSaveDiff2Dialog.getOpenDmRefer();
		File openDmFolderRefer = new File(openDmRefer);
		if (!openDmFolderRefer.exists()){
			landReport.report(Reportable.WARNING,
				openDmFolderRefer.getAbsolutePath()+ "フォルダがありません");
			return;
		}


		// An output folder is optional: a null or empty path leaves its File null, and
		// processDiffOutput then skips that output. A path that is given must already exist,
		// because nothing here creates it.
		File dmFolderCommon = null;
		String saveDmTargetCommon = dmOldNewSaveDiff2Dialog.getSaveDmTargetCommon();
		if ((saveDmTargetCommon != null) && (saveDmTargetCommon.length() > 0)){
			dmFolderCommon = new File(saveDmTargetCommon);
			if (!dmFolderCommon.exists()){
				landReport.report(Reportable.WARNING,
						dmFolderCommon.getAbsolutePath() + " フォルダがありません");
				return;
			}
		}



		File dmFolderDifferent = null;
		String saveDmTargetDifferent = dmOldNewSaveDiff2Dialog.getSaveDmTargetDifferent();
		if ((saveDmTargetDifferent != null) && (saveDmTargetDifferent.length() > 0)){
			dmFolderDifferent = new File(saveDmTargetDifferent);
			if (!dmFolderDifferent.exists()){
				landReport.report(Reportable.WARNING,
						dmFolderDifferent.getAbsolutePath() + " フォルダがありません");
				return;
			}
		}

		processFiles(openDmFolderTarget, openDmFolderRefer,
				dmFolderCommon, dmFolderDifferent,
				referInfo1, referInfo2);

	}

	private void processFiles
		(
		File openDmFolderTarget,
		File openDmFolderRefer,
		File dmFolderCommon,
		File dmFolderDifferent,
		CheckInfo referInfo1,
		CheckInfo referInfo2
		)
	{
		// Either input folder with no DM files ends the run with a warning.
		File filesTarget[] = DMFileUtil.listupDmFiles(openDmFolderTarget, landReport);
		if ((filesTarget ==null) || (filesTarget.length == 0)){
			landReport.report(Reportable.WARNING,
					openDmFolderTarget.getAbsolutePath() + " フォルダにはDMファイルがありません");
			return;
		}

		File filesRefer[] = DMFileUtil.listupDmFiles(openDmFolderRefer, landReport);
		if ((filesRefer ==null) || (filesRefer.length == 0)){
			landReport.report(Reportable.WARNING,
					openDmFolderRefer.getAbsolutePath() + " フォルダにはDMファイルがありません");
			return;
		}

		// The progress fields track the loop over target files, so the progress count follows the
		// target folder and not the reference folder.
		measureCountAll = filesTarget.length;
		for (int ii=0; ii<filesTarget.length; ii++){
			measureCountCurrent = ii;
			measureString0 = filesTarget[ii].getName();
			processMatchingFile(filesTarget[ii], openDmFolderRefer, filesRefer,
								dmFolderCommon, dmFolderDifferent, referInfo1, referInfo2);
		}

	}
	/**
	 * Looks for the reference file with the same name, ignoring case, and stops at the first
	 * match. For example, target ABC.dm pairs with abc.DM. A target with no match is reported and
	 * skipped.
	 */
	private void processMatchingFile(
			File fileTarget,
			File openDmFolderRefer,
			File[] filesRefer,
			File dmFolderCommon,
			File dmFolderDifferent,
			CheckInfo referInfo1,
			CheckInfo referInfo2)
	{
		String nameTarget = fileTarget.getName();
		for (int jj=0; jj<filesRefer.length; jj++){
			String nameRefer = filesRefer[jj].getName();
			if (nameRefer.compareToIgnoreCase(nameTarget) == 0){
				processDataPair(fileTarget,  filesRefer[jj],
						dmFolderCommon, dmFolderDifferent, referInfo1, referInfo2);
				return;
			}
		}
		landReport.report(Reportable.WARNING,
				"フォルダ " + openDmFolderRefer.getAbsolutePath() +
				" には " + nameTarget + " がありません");
		return;
	}
	private void processDataPair( File fileTarget,  File fileRefer,
							File dmFolderCommon, File dmFolderDifferent,
							CheckInfo referInfo1, CheckInfo referInfo2)
	{
		// If either file cannot be read, the pair is skipped without writing anything.
		DMData dmDataTarget = DMReadAction.createDmData(fileTarget, appMediator);
		if (dmDataTarget ==null){
			return;
		}
		DMData dmDataRefer = DMReadAction.createDmData(fileRefer, appMediator);
		if (dmDataRefer ==null){
			return;
		}


		// Records the target's bounding box as one check entry, numbered by the running
		// consecutiveChecked counter, so each compared pair can be located.
		Rect3d rect3d = dmDataTarget.getBoundingBox();
		Polyline3d polyline3d = rect3d.createPolyline3dBox1();
		Point3d pt3 = rect3d.createPoint3d();
		consecutiveChecked++;
		referInfo1.addInfo(consecutiveChecked,"比較 "+ dmDataTarget.getFileName(), polyline3d, pt3, polyline3d);


		processDiffOutput(dmDataTarget, dmDataRefer, dmFolderCommon, dmFolderDifferent,
								referInfo1, referInfo2);

	}


	private void processDiffOutput(DMData dmDataTarget, DMData dmDataRefer,
							File dmFolderCommon, File dmFolderDifferent,
							CheckInfo referInfo1, CheckInfo referInfo2)
	{
		landReport.report(Reportable.SEPARATOR,"" );
		landReport.report(Reportable.REPORT,"対象DMデータファイル(入力) : " + dmDataTarget.getFullName());
		landReport.report(Reportable.REPORT,"参照DMデータファイル(入力) : " + dmDataRefer.getFullName());

		// Filled by process08: arrayListSame gets matched elements and arrayListDifferent gets
		// unmatched ones. Each holds polylines first and then tuples in kind order 3 to 7.
		ArrayList arrayListSame = new ArrayList();
		ArrayList arrayListDifferent = new ArrayList();
		process08(dmDataTarget, dmDataRefer, arrayListSame, arrayListDifferent,
								referInfo1 );

		// These format flags come from the target data and are reused for both output files, so
		// the written files follow the target's record layout.
		boolean bExt = dmDataTarget.getContourIs3DRecord();
		boolean bExtT = dmDataTarget.getPointHasCoordRecord();
		boolean bTypicalZero = dmDataTarget.getTypicalPointZero();
		boolean bIsAttrSpace = dmDataTarget.getAttributeValueSpace();

		if (dmFolderCommon != null){
			if (arrayListSame.isEmpty()){
				landReport.report(Reportable.REPORT, "共通した要素はありません");
			}  else  {
				// Output data is built from the target via createForTin and then filled with
				// clones of the matched elements.
				DMData outDmData = dmDataTarget.createForTin();
				processCopyElements(arrayListSame, outDmData, null );

				int elemSize = outDmData.getElementCount();
				String outDmName = dmDataTarget.getFileName();
				// The output keeps the target's file name inside the chosen folder.
				File fileOutTarget = new File(dmFolderCommon, outDmName);
				String outDmFullNameTarget = fileOutTarget.getAbsolutePath();
				DMWriter dmWriter = new DMWriter(outDmData,
												bExt, bExtT, bTypicalZero, bIsAttrSpace);
				// Files read from extended DM are written at level 1, and all others at level 0.
				int techLevelTarget = dmDataTarget.isFromExtendDm() ? 1 : 0;
				boolean noDisclose = !hasLicense;
				boolean bOK = dmWriter.writeDmFile(
							outDmFullNameTarget, techLevelTarget, landReport, noDisclose);
				if (bOK){
					landReport.reportSave(fileOutTarget,   "要素数=" + Fmt.insertComma(elemSize) );
				}  else  {
					landReport.report(Reportable.REPORT, fileOutTarget + " 保存できませんでした");
				}
			}
		}

		Chk.wrt("DMOldNewSaveDiff2Action::process07 arrayListDifferent.size() = " + arrayListDifferent.size());

		// Same write sequence as for the common group, but with the unmatched elements and the
		// different-output folder.
		if (dmFolderDifferent != null){
			if (arrayListDifferent.isEmpty()){
				landReport.report(Reportable.REPORT, "同一でない要素はありません");
			}  else  {
				DMData outDmData = dmDataTarget.createForTin();
				processCopyElements(arrayListDifferent, outDmData, null );
				int elemSize = outDmData.getElementCount();
				String outDmName = dmDataTarget.getFileName();
				File fileOutTarget = new File(dmFolderDifferent, outDmName);
				String outDmFullNameTarget = fileOutTarget.getAbsolutePath();
				DMWriter dmWriter = new DMWriter(outDmData,
												bExt, bExtT, bTypicalZero, bIsAttrSpace);
				int techLevelTarget = dmDataTarget.isFromExtendDm() ? 1 : 0;
				boolean noDisclose = !hasLicense;
				boolean bOK = dmWriter.writeDmFile(
							outDmFullNameTarget, techLevelTarget, landReport, noDisclose);
				if (bOK){
					landReport.reportSave(fileOutTarget,   "要素数=" + Fmt.insertComma(elemSize) );
				}  else  {
					landReport.report(Reportable.REPORT, fileOutTarget + " 保存できませんでした");
				}
			}
		}


	}


	/**対象DMの要素を参照DMと比較し,同一の要素と同一でない要素に振り分ける */
	public void process08(DMData dmDataTarget, DMData dmDataRefer,
									ArrayList arrayListMs, ArrayList arrayListDifferent,
									CheckInfo referInfo1 )
	{

		// The reference polylines are grouped by the same key options that processPolylines uses
		// for target polylines, so a target line is compared only with reference lines in its own
		// key group.
		HashMap hashMapLineSubtract = processCreateLineSubtract(dmDataRefer,
				dmOldNewSaveDiff2Dialog.isTypeE1E2Each(), dmOldNewSaveDiff2Dialog.isDiffFigure(),
				dmOldNewSaveDiff2Dialog.isDiffHidden(), dmOldNewSaveDiff2Dialog.isDiffAttribute() );

		processPolylines(dmDataTarget, hashMapLineSubtract, arrayListMs, arrayListDifferent,
						referInfo1  );

		// Tuples are checked one record kind at a time, and each kind builds its own PointChecker
		// over the reference, so the reference is scanned once per kind.
		checkPoints(3, dmDataTarget, dmDataRefer,
				referInfo1, arrayListMs, arrayListDifferent  );
		checkPoints(4, dmDataTarget, dmDataRefer,
				referInfo1, arrayListMs, arrayListDifferent  );
		checkPoints(5, dmDataTarget, dmDataRefer,
				referInfo1, arrayListMs, arrayListDifferent  );
		checkPoints(6, dmDataTarget, dmDataRefer,
				referInfo1, arrayListMs, arrayListDifferent  );
		checkPoints(7, dmDataTarget, dmDataRefer,
				referInfo1, arrayListMs, arrayListDifferent  );


	}
	private void processPolylines(DMData dmDataTarget, HashMap hashMapLineSubtract2,
									ArrayList arrayListMs, ArrayList arrayListDifferent,
									CheckInfo referInfo1  )
	{
		// The flags are read again from the dialog and must equal those given to
		// processCreateLineSubtract, or the keys would not line up with the buckets.
		boolean bIsTypeE1E2Each = dmOldNewSaveDiff2Dialog.isTypeE1E2Each();
		boolean bIsDiffFigure = dmOldNewSaveDiff2Dialog.isDiffFigure();
		boolean bIsDiffHidden = dmOldNewSaveDiff2Dialog.isDiffHidden();
		boolean bIsDiffAttribute = dmOldNewSaveDiff2Dialog.isDiffAttribute();


		String name = dmDataTarget.getFileName();

		Object[] allObjects = dmDataTarget.getElementArray();
		for (int ii=0, size=allObjects.length; ii<size; ii++){
			if (allObjects[ii] instanceof DMPolyline){
				DMPolyline dmPolyline = (DMPolyline)allObjects[ii];
				if (!dmPolyline.isDeleted()){
					String key = createKey(dmPolyline, bIsTypeE1E2Each, bIsDiffFigure,
											bIsDiffHidden, bIsDiffAttribute);
					// No bucket for the key means the reference has no polyline with the same key,
					// and checkPolyline then counts the target line as different.
					LineSubtract ms = (LineSubtract)hashMapLineSubtract2.get(key);
					checkPolyline(dmPolyline, ms, name,
							arrayListMs, arrayListDifferent, referInfo1  );
				}
			}
		}
	}
	/**
	 * Lines with fewer than two points, and two-point lines whose ends share the same X and Y, are
	 * left out of both lists, so they appear in neither output.
	 */
	private void checkPolyline(DMPolyline dmPolyline, LineSubtract ms, String nameRefer,
									ArrayList arrayListMs, ArrayList arrayListDifferent,
									CheckInfo referInfo1)
	{
		int pointCount0 = dmPolyline.getCount();
		if (pointCount0 <= 1){
			return;
		}
		double x0[] =  dmPolyline.getX();
		double y0[] =  dmPolyline.getY();
		double z0[] =  dmPolyline.getZ();


		if (pointCount0 == 2){
			//始点と終点が同じ2点の線は対象外
			if ((x0[0] == x0[1]) && (y0[0] == y0[1]) ){
				return;
			}
		}

		if (ms == null){
			arrayListDifferent.add(dmPolyline);
			return;
		}

		ArrayList arrayListShure = new ArrayList();
		ArrayList arrayListInner = new ArrayList();

		boolean bIsDetour = true;//迂回
		// Asks the bucket to split the target line against the reference lines and fills the two
		// result lists, with detour set on.
		boolean bRet = ms.getSubtractPolyline(
							pointCount0,x0, y0, z0, bIsDetour,
							arrayListShure, arrayListInner);
		if (bRet){
			//全部又は部分 同じ
			boolean bIsSame = true;
			// Same only when arrayListShure stays empty and arrayListInner holds exactly one piece
			// whose 2D length is within LENGTH_1_MM of the whole line. For example, lengths
			// 12.3456 and 12.3452 differ by 0.0004, which is below 0.001, so the line counts as
			// same.
			if (arrayListShure.size() > 0){
				bIsSame = false;
			}  else  {
				if (arrayListInner.size() != 1){
					bIsSame = false;
				}  else  {
					double len0 = dmPolyline.getLength2D();
					Polyline3d polyline3d = (Polyline3d)arrayListInner.get(0);
					double len1 = polyline3d.getLength2D();
					double dist = Math.abs(len1-len0);
					if (dist < LENGTH_1_MM){
						bIsSame = true;
					}  else  {
						bIsSame = false;
					}
				}
			}

			if (bIsSame){
				//全部同じ
				arrayListMs.add(dmPolyline);
			}  else   {
				Chk.wrt("DMOldNewSaveDiff2Action::processCheckPolyline1 different part"
								+ " for " + dmPolyline.getClassCode() );
				arrayListDifferent.add(dmPolyline);
			}

		}  else  {
			arrayListDifferent.add(dmPolyline);
		}
	}


	/**
	 * Classifies every live target tuple of record type iRecordKind. A tuple counts as same when
	 * any reference tuple picked near its coordinates passes that kind's comparison.
	 */
	private void checkPoints(
			int iRecordKind,
			DMData dmDataTarget,
			DMData dmDataRefer,
			CheckInfo referInfo1,
			ArrayList arrayListMs,
			ArrayList arrayListDifferent )
	{
		PointChecker pointCheckerRefer = processCreatePointChecker(iRecordKind, dmDataRefer);
		String name = dmDataTarget.getFileName();
		Object[] allObjects = dmDataTarget.getElementArray();

		boolean typeE6SameCoordinate = dmOldNewSaveDiff2Dialog.isTypeE6SameCoordinate();
		boolean typeE6DegreeLessThanOne = dmOldNewSaveDiff2Dialog.isTypeE6DegreeLessThanOne();
		boolean typeE6DegreeLessThanFive = dmOldNewSaveDiff2Dialog.isTypeE6DegreeLessThanFive();

		int countE6SameCoordinate = 0;
		int countTypeE6DegreeLessThanOne = 0;

		int countSame = 0;
		int countDifferent = 0;


		for (int ii=0, size=allObjects.length; ii<size; ii++){
			if (allObjects[ii] instanceof DMTuple){
				DMTuple dmTuple = (DMTuple)allObjects[ii];
				if (!dmTuple.isDeleted()){
					switch(iRecordKind){
					case 3:		//E3
					case 4:		//E4
					case 5:		//E5
					case 6:	//E6
					case 7:	//E7

						if (dmTuple.getRecordType() == iRecordKind){
							//参照側のいずれかと一致すれば同一とする
							boolean bIsSame = false;
							double coordX = dmTuple.getCoordX();
							double coordY = dmTuple.getCoordY();
							double coordZ = dmTuple.getCoordZ();
							// A null pick means no reference tuple lies near the coordinates, so
							// the tuple is different at once.
							Object[] source = pointCheckerRefer.pickSourceArray(coordX, coordY, coordZ);
							if (source==null){
								arrayListDifferent.add(dmTuple);
								continue;
							}

							// Every candidate is tested, with no early exit; one success is
							// enough. An empty candidate array leaves bIsSame false.
							for (int jj=0; jj<source.length; jj++){
								switch(iRecordKind){
								case 3:		//E3
								case 4:		//E4
									Chk.wrt("DMOldNewSaveDiff2Action::processCheckPoint circle jj="+jj);
									// Kinds 3 and 4 are compared as arcs by their points, so
									// candidates of these kinds are cast to DMArc.
									boolean isSame = ((DMArc)dmTuple).isSamePoints((DMArc)source[jj]);
									if (isSame){
										bIsSame = true;
									}
									break;
								case 6:	//E6
									DMDirection dmDirection_Target = (DMDirection)dmTuple;
									DMDirection dmDirection_Source = (DMDirection)source[jj];
									// Only the first E6 option that is set applies, checked in
									// this order: same coordinates, within one degree, within five
									// degrees.
									if (typeE6SameCoordinate){
										//同座標
										boolean isSameE6 = dmDirection_Target.isSamePoints(dmDirection_Source);
										if (isSameE6){
											bIsSame = true;
											countE6SameCoordinate++;	//参考値
										}
									}  else  if (typeE6DegreeLessThanOne){
										//方向が一定の範囲
										boolean isSame2 = dmDirection_Target.isSamePointsAngle(dmDirection_Source, DEGREE_ONE);
										if (isSame2){
											bIsSame = true;
											countTypeE6DegreeLessThanOne++;
										}

									}  else  if (typeE6DegreeLessThanFive){
										//方向が一定の範囲
										boolean isSame2 = dmDirection_Target.isSamePointsAngle(dmDirection_Source, DEGREE_FIVE);
										if (isSame2){
											bIsSame = true;
											countTypeE6DegreeLessThanOne++;
										}

									}  else  {
										//異常
										ErrorLog.println("DMOldNewSaveDiff2Action::processCheckPoint unknown");
										// When no E6 option is set, the error is logged and the
										// method returns at once, so the rest of this kind is
										// neither sorted nor reported.
										return;
									}
									break;
								case 7:	//E7
									DMAnnotation dmAnnotation_Target = (DMAnnotation)dmTuple;
									DMAnnotation dmAnnotation_Source = (DMAnnotation)source[jj];
									boolean isSame3 = dmAnnotation_Target.isSame(dmAnnotation_Source);
									if (isSame3){
										bIsSame = true;
									}
									break;
								// Kind 5 has no case in this inner switch and reaches here, so any
								// non-empty candidate array marks it as same.
								default:	//未知
									bIsSame = true;
									break;
								}
							}//for jj

							if (bIsSame){
								arrayListMs.add(dmTuple);
								countSame++;
							}  else  {
								arrayListDifferent.add(dmTuple);
								countDifferent++;
							}

						}
						break;
					default:
						Chk.wrt("DMOldNewSaveDiff2Action::processCheckPoint recordType=" + iRecordKind);
						break;
					}
				}

			}
		}

		// Only kind 6 reports its same and different counts; the other kinds are counted but not
		// reported.
		switch(iRecordKind){
		case 6:	//E6
			Chk.wrt("DMOldNewSaveDiff2Action::processCheckPoint countE6SameCoordinate = "
								+ Fmt.insertComma(countE6SameCoordinate));
			Chk.wrt("DMOldNewSaveDiff2Action::processCheckPoint countTypeE6DegreeLessThanOne = "
								+ Fmt.insertComma(countTypeE6DegreeLessThanOne));
			landReport.report(Reportable.REPORT," 方向(E6) 同一の要素数 = " + Fmt.insertComma(countSame));
			landReport.report(Reportable.REPORT," 方向(E6) 事なる要素数 = " + Fmt.insertComma(countDifferent));
			break;
		}

	}


	/**
	 * Builds a spatial index of the live reference tuples of one record kind. It is sized from the
	 * reference's whole 2D bounding box and its total vertex count, whatever the kind.
	 */
	private PointChecker processCreatePointChecker(int iRecordKind, DMData dmDataRefer)
	{
		int pointCount = dmDataRefer.getVertexCount(false);
		Rect3d rect3d = dmDataRefer.getBoundingBox();
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		PointChecker pointChecker = new PointChecker(rect2d, pointCount, COUNT_PER_TILE);
		Object[] allObjects = dmDataRefer.getElementArray();
		for (int ii=0, size=allObjects.length; ii<size; ii++){
			if (allObjects[ii] instanceof DMTuple){
				DMTuple dmTuple = (DMTuple)allObjects[ii];
				if (!dmTuple.isDeleted()){
					switch(iRecordKind){
					case 3:		//E3
					case 4:		//E4
					case 5:		//E5
					case 6:	//E6
					case 7:	//E7

						if (dmTuple.getRecordType() == iRecordKind){
							int classCode = dmTuple.getClassCode();
							boolean bIsDetour = true;
							pointChecker.addPoint(dmTuple.getCoordX(), dmTuple.getCoordY(), dmTuple.getCoordZ(),
													dmTuple, bIsDetour);
						}
						break;
					default:
						Chk.wrt("DMOldNewSaveDiff2Action::processCreatePointChecker recordType=" + iRecordKind);
					break;
					}
				}

			}
		}
		return pointChecker;
	}




	/**
	 * Clones each listed element into outDmData. The rect parameter is not read, and an empty list
	 * leaves the data unchanged.
	 */
	private void processCopyElements(ArrayList arrayList, DMData outDmData, CheckInfo rect)
	{
		if (arrayList.size() == 0){
			return;
		}

		// The output's polyline, point and tuple arrays are read once before the loop, and the
		// anchor search below looks only at these arrays.
		Object[] allPolylines = outDmData.getPolylineArray();
		Object[] allPoints = outDmData.getPointArray();
		Object[] allTuples = outDmData.getTupleArray();
		ArrayList arrayListAnnotation = new ArrayList(100);

		int size = arrayList.size();
		for (int ii=0; ii<size; ii++){
			DMElem otherElem = (DMElem)arrayList.get(ii);
			int classCode = otherElem.getClassCode();

			DMElem sameElem = null;
			//カレントより後ろから検索する
			//同一のデータの場所に追加

			if (otherElem instanceof DMPolyline){
				if (allPolylines != null){
					for (int jj=allPolylines.length-1; jj>=0; jj--){
						DMElem elem= (DMElem)allPolylines[jj];
						if (elem.getClassCode()==classCode){
							sameElem = elem;
							break;
						}
					}
				}
			}  else  if (otherElem instanceof DMPoint){
				if (allPoints != null){
					for (int jj=allPoints.length-1; jj>=0; jj--){
						DMElem elem= (DMElem)allPoints[jj];
						if (elem.getClassCode()==classCode){
							sameElem = elem;
							break;
						}
					}
				}
			}  else  {//TUPLE
				if (allTuples != null){
					for (int jj=allTuples.length-1; jj>=0; jj--){
						DMElem elem= (DMElem)allTuples[jj];
						if (elem.getClassCode()==classCode){
							sameElem = elem;
							break;
						}
					}
				}
			}


			DMElem elem =null;

			// Each branch clones the element so the target data's own objects are never put into
			// the output. The branch order matters because the instanceof tests are checked in
			// turn.
			if (otherElem instanceof DMPolyline){
				DMPolyline dmPolylineOther = (DMPolyline)otherElem;
				DMPolyline dmPolyline = (DMPolyline)dmPolylineOther.clone();
				dmPolylineOther.getSceneType();
				int hiddenKind = dmPolylineOther.getHiddenKind();
				boolean bIs3D = dmPolylineOther.is3D();
				elem = dmPolyline;
				Point3d pt = dmPolyline.getReferPoint(true);
			}  else if (otherElem instanceof DMPoint){
				DMPoint dmPointOther = (DMPoint)otherElem;
				DMPoint dmPoint = (DMPoint)dmPointOther.clone();
				dmPoint.getSceneType();
				boolean bIs3D = dmPointOther.is3D();
				elem = dmPoint;

				Point3d pt = new Point3d(dmPoint.getCoordX(), dmPoint.getCoordY(), dmPoint.getCoordZ());
			}  else if (otherElem instanceof DMDirection){
				DMDirection dmDirectionOther = (DMDirection)otherElem;
				DMDirection dmDirection = (DMDirection)dmDirectionOther.clone();
				dmDirection.getSceneType();
				boolean bIs3D = dmDirectionOther.is3D();
				elem = dmDirection;

				Point3d pt = new Point3d(dmDirection.getCoordX(), dmDirection.getCoordY(), dmDirection.getCoordZ());
			} else if (otherElem instanceof DMArc){
				DMArc dmArcOther = (DMArc)otherElem;
				DMArc dmArc = (DMArc)dmArcOther.clone();
				Polyline3d polyline = dmArc.getApproxPolyline();
				int pointCount = polyline.size();
				double x[] = polyline.getX();
				double y[] = polyline.getY();
				double z[] = polyline.getZ();
				int hiddenKind = dmArc.getHiddenKind();

				elem = dmArc;
				Point3d pt = new Point3d(dmArc.getCoordX(), dmArc.getCoordY(), dmArc.getCoordZ());
			} else if (otherElem instanceof DMAnnotation){// dmTuple
				DMAnnotation dmAnnotationOther = (DMAnnotation)otherElem;
				DMAnnotation dmAnnotation  = (DMAnnotation)dmAnnotationOther.clone();
				elem = dmAnnotation;

				Point3d pt = new Point3d(dmAnnotation.getCoordX(), dmAnnotation.getCoordY(), dmAnnotation.getCoordZ());
				arrayListAnnotation.add(dmAnnotation);
			}  else  {
				//DMKaisenなど

				ErrorLog.println("DMOldNewSaveDiff2Action::append3DTo2D unknown elem");
				continue;
			}
			// Ties the clone to the output data before it is added, and takes its date and
			// precision kind for the fallback add.
			elem.setDmData(outDmData);
			String strDate = elem.getDateGet();
			int preciseKind = elem.getPreciseKind0();
			if (sameElem != null){
				// Adds after the class-code anchor when one was found; if that add fails, the
				// clone is added on its own with its date and precision.
				boolean bAddOK = outDmData.addElement(elem, sameElem);
				if (!bAddOK){
					ErrorLog.println("DMOldNewSaveDiff2Action::append3DTo2D fail addElement");
					outDmData.addElement(elem, strDate, preciseKind);
				}
			}  else  {
				outDmData.addElement(elem, strDate, preciseKind);
			}

		}





	}





	/**
	 * Builds the grouping key: always the class code, then one underscore-separated part for each
	 * option that is enabled. For example, class 2101 with record type 2 and figure kind 1, when
	 * only the E1/E2 and figure options are on, gives 2101_2_1.
	 */
	private String createKey(DMPolyline dmPolyline,
			boolean bIsTypeE1E2Each,
			boolean bIsDiffFigure,
			boolean bIsDiffHidden,
			boolean bIsDiffAttribute)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(dmPolyline.getClassCode());
		if (bIsTypeE1E2Each){
			sb.append('_');
			sb.append(dmPolyline.getRecordType());
		}


		if (bIsDiffFigure){
			sb.append('_');
			sb.append(dmPolyline.getFigureKind());
		}

		if (bIsDiffHidden){
			sb.append('_');
			sb.append(dmPolyline.getHiddenKind());
		}

		if (bIsDiffAttribute){
			sb.append('_');
			sb.append(dmPolyline.getAttributeString());
		}

		return sb.toString();
	}

	/**
	 * Debug dump of each bucket key, in string sort order, with its segment count.
	 */
	private void dumpHashMap(HashMap hashMap)
	{
		if (hashMap.isEmpty()){
			return;
		}

		// Keys sort as strings, so 10_2 comes before 9_2.
		Object[] allKey = hashMap.keySet().toArray();
		Arrays.sort(allKey);
		for (int ii=0; ii<allKey.length; ii++){
			String key = (String)allKey[ii];
			LineSubtract lineSubtract = (LineSubtract)hashMap.get(key);
			int segmentCount = lineSubtract.getSegmentCount();
			Chk.wrt("DMOldNewSaveDiff2Action::dumpHashMap " + key + " " + segmentCount);
		}
	}

	/**
	 * Groups the live reference polylines by key, one LineSubtract per key. Every bucket is sized
	 * from the whole reference bounding box and total vertex count, and is created the first time
	 * its key appears.
	 */
	private HashMap processCreateLineSubtract(DMData dmDataRefer,
				boolean bIsTypeE1E2Each,
				boolean bIsDiffFigure,
				boolean bIsDiffHidden,
				boolean bIsDiffAttribute)
	{
		int pointCount = dmDataRefer.getVertexCount(false);
		Rect3d rect3d = dmDataRefer.getBoundingBox();
		Rect2d rect2d = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		HashMap hashMap = new HashMap();
		Object[] allObjects = dmDataRefer.getElementArray();
		for (int ii=0, size=allObjects.length; ii<size; ii++){
			if (allObjects[ii] instanceof DMPolyline){
				DMPolyline dmPolyline= (DMPolyline)allObjects[ii];
				if (!dmPolyline.isDeleted()){
					int classCode = dmPolyline.getClassCode();

					// Only class codes from 0 to 9999 go into buckets; others are logged and
					// skipped, so target lines with such codes find no bucket.
					if ((0 <= classCode) &&(10000 > classCode)){
						String key = createKey(dmPolyline,
											bIsTypeE1E2Each,
											bIsDiffFigure,
											bIsDiffHidden,
											bIsDiffAttribute);
						LineSubtract lineSubtract = (LineSubtract)hashMap.get(key);
						if (lineSubtract == null){
							boolean bInit_isDetour_Set = true;
							lineSubtract = new LineSubtract(rect2d, pointCount, bInit_isDetour_Set);
							hashMap.put(key, lineSubtract);
						}

						// The polyline passes its own geometry into the bucket, where it joins
						// every earlier line with the same key.
						dmPolyline.sendPolylineToProcessor(lineSubtract);
					}  else  {
						ErrorLog.println("DMOldNewSaveDiff2Action::processCreateLineSubtract classCode="+classCode);
					}
				}
			}
		}

		return hashMap;
	}

}
