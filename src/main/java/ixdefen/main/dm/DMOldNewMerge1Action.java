/*
 * A batch action that first shows a modal dialog for three folders and then, for each DM file in
 * the target folder, looks up a file of the same name in the reference folder. Both files are
 * read, and each tuple and then each polyline of the reference data is passed to DMUtilClone
 * together with the target data. The target data is then saved under its own name in the output
 * folder. processDialog must run before process00 because it creates the dialog whose folder texts
 * process00 reads. A target file with no reference match, or one that cannot be read, is skipped,
 * and the loop goes on.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class DMOldNewMerge1Action extends WelraTroAction
{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Used as the action name and as the dialog title; the dialog also builds its settings key
		 * from that title.
		 */
		private static final String MENU_NAME = "同じ名前のDMの要素をコピー";

		/**
		 * Built lazily on first use and then reused, so the folder texts typed in one run are
		 * still there in the next.
		 */
		private DMOldNewMerge1Dialog dmOldNewMerge1Dialog;
		
		public DMOldNewMerge1Action(boolean b, AppMediator appMediator)
		{
			super(MENU_NAME, b, appMediator);
		}

		@Override
		public boolean processDialog()
		{
			super.measureInitialize();

			// This check can only switch hasLicense on. When it stays false, the save below gets a
			// true limit flag.
			if(AppOpt.isLicenseOK()) hasLicense = true;

			if(!hasLicense) {
				appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので一部の情報しか保存しません" );
			}
			
			LandFrame landFrame = appMediator.getLandFrame();
			
			if(dmOldNewMerge1Dialog == null)
			{
				dmOldNewMerge1Dialog = new DMOldNewMerge1Dialog(MENU_NAME, appMediator);
				dmOldNewMerge1Dialog.initialize();
				dmOldNewMerge1Dialog.pack();
				dmOldNewMerge1Dialog.setLocationToCenter(landFrame);
			}
			else
			{
				// Later runs only reset the OK flag; pack and centring happen once.
				dmOldNewMerge1Dialog.initialize();
			}
			dmOldNewMerge1Dialog.setVisible(true);

			// False when the user cancelled or closed the window, because initialize cleared isOK
			// and only a validated OK sets it.
			if(!dmOldNewMerge1Dialog.isOK()) return false;

			return true;
		}
		
		@Override
		public boolean process00(CheckInfo infomatchInfo, CheckInfo ressourceInfo, Rect3d rect)
		{
			
			File tarDir = new File(dmOldNewMerge1Dialog.getOpenDmTar());
			// A missing folder ends the whole batch after a warning, yet still returns true.
			if(!tarDir.exists()) {
				landReport.report(Reportable.WARNING, tarDir.getAbsolutePath() + " フォルダがありません");
				return true;
			}
			File refDir = new File(dmOldNewMerge1Dialog.getOpenDmRef());
			if(!refDir.exists()) {
				landReport.report(Reportable.WARNING, refDir.getAbsolutePath() + " フォルダがありません");
				return true;
			}
			File saveDir = new File(dmOldNewMerge1Dialog.getSaveDmTar());
			if(!saveDir.exists()) {
				landReport.report(Reportable.WARNING, "フォルダ[" + saveDir.getAbsolutePath() + "]がありません");
				return true;
			}
			
			File[] tarFiles = DMFileUtil.listupDmFiles(tarDir, landReport);
			if(tarFiles == null || tarFiles.length == 0) {
				appMediator.showWarningDialog(MENU_NAME, tarDir.getAbsolutePath() + " にはDMファイルがありません" );
				return true;
			}
			// These progress fields are updated per file; measureCountCurrent is zero-based, so it
			// reaches length - 1, never length.
			measureCountAll = tarFiles.length;
			for(int a=0;a<tarFiles.length;a++)
			{
				measureCountCurrent = a;
				measureString0 = tarFiles[a].getName();

				// The reference folder is listed again for each target file.
				File refDmFile = getRefDmFile(refDir, tarFiles[a]);
				if(refDmFile == null) continue;
				
				doMergeOneFile(tarFiles[a], refDmFile, saveDir, ressourceInfo);
			}
			return true;
		}
		
		// Finds the file in the reference folder whose name matches the target file, ignoring case
		private File getRefDmFile(File refDir, File tarFile)
		{
			File[] refFiles = refDir.listFiles();
			if(refFiles == null || refFiles.length == 0) {
				landReport.report(Reportable.WARNING, refDir.getAbsolutePath() + " にはファイルがありません");
				return null;
			}
			
			String tarFileName = tarFile.getName();
			for(int f=0;f<refFiles.length;f++)
			{		
				String refFileName = refFiles[f].getName();
				if(refFileName.compareToIgnoreCase(tarFileName) == 0) return refFiles[f];
			}
			
			landReport.report(Reportable.WARNING, refDir.getAbsolutePath() + " には" + tarFileName + "がありません");
			return null;
			
		}
		private void doMergeOneFile(File tarFile, File refFile, File saveDir, CheckInfo info)
		{

			// A file that createDmData cannot read skips this pair without a report here.
			DMData tarDmData = DMReadAction.createDmData(tarFile, appMediator);
			if(tarDmData == null) return;
			
			DMData refDmData = DMReadAction.createDmData(refFile, appMediator);
			if(refDmData == null) return;
			
			// Counts taken before merging, so the report can set them against the count after
			// saving.
			int tarNos = tarDmData.getElementCount();
			int refNos = refDmData.getElementCount();
			// Reset for each file so an earlier file's confirmation run does not carry over.
			consecutiveConfirm = 0;
			
			// Tuples are handled in full before any polyline. The target data is changed in place
			// and is what gets saved.
			processTuple(tarDmData, refDmData, info);
			processPolyline0(tarDmData, refDmData, info);
			
			landReport.report(Reportable.REPORT, "対象 " + tarFile.getAbsolutePath());
			landReport.report(Reportable.REPORT, "参照 " + refFile.getAbsolutePath());
			if(saveDir != null)
			{
				File saveFile = new File(saveDir, tarFile.getName());
				// The three counts are reported only when the save returns true.
				if(DMSaveAction.process3(tarDmData, saveFile, null, !hasLicense, appMediator))
				{
					int saveNos = tarDmData.getElementCount();
					landReport.report(Reportable.REPORT, "対象DMの要素数 = " + Fmt.insertComma(tarNos));
					landReport.report(Reportable.REPORT, "参照DMの要素数 = " + Fmt.insertComma(refNos));
					landReport.report(Reportable.REPORT, "保存DMの要素数 = " + Fmt.insertComma(saveNos));
				}
			}
		}

		private void processTuple(DMData tarDmData, DMData refDmData, CheckInfo infomatchInfo)
		{
			Object[] array = refDmData.getElementArray();
			for(int a=0;a<array.length;a++)
			{
				if(array[a] instanceof DMTuple) 
				{
					DMTuple refDmTuple = (DMTuple)array[a];
					DMTuple tarDmTupleNew = DMUtilClone.cloneTuple(refDmTuple, tarDmData, null, null, appMediator);
					// A null clone is only logged, and the loop goes on with the next element.
					if(tarDmTupleNew == null) Chk.wrt("DMOldNewMerge1Action::processTuple null dmTupleNew");
				}
			}
		}
		private void processPolyline0(DMData tarDmData, DMData refDmData, CheckInfo infomatchInfo)
		{
			Object[] array = refDmData.getElementArray();
			for(int a=0;a<array.length;a++)
			{
				if(array[a] instanceof DMPolyline) 
				{
					DMPolyline refDmPolyline = (DMPolyline)array[a];
					DMUtilClone.clonePolyline(refDmPolyline, tarDmData, null, null, appMediator);
				}
			}
		}
}
