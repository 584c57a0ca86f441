/*
 * Merges DM files: a main DM file is read, the elements of each matching extra file are moved into
 * it, its sheet extent can be rounded, its elements are grouped and sorted, and the result is
 * written to one output file. processDialog shows the options dialog and must run first, because
 * every later step reads its settings from that dialog. process00 then hands off to process01,
 * which handles either every DM file in an input folder or a single file, and calls process02 for
 * each output. process02 reads and merges through process03 and process04, and records the
 * bounding rectangles of the inputs in the xy CheckInfo and of the outputs in the z CheckInfo.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;

/**
 * 複数のDMを1ファイルへアクションです。
 * 
 */
public class DMFromFolderToFolder19Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "複数のDMを1ファイルへ";
	/**
	 * Rounding unit passed to expandRoundXy for both the east-west and north-south axes when the
	 * dialog asks to change the sheet rectangle.
	 */
	private static final double EXPAND_ROUND_UNIT_1 = 1.0;

	/**
	 * Built on the first processDialog call and reused afterwards; process01 and process02 read
	 * their options from it, so it must not be null when they run.
	 */
	private DMFromFolderToFolder19Dialog dmFromFolderToFolder19Dialog;

	/**
	 * コンストラクタです。
	 * @param toSave データセーブをする場合にtrue
	 * @param appMediator_ GeoCoachの画面にアクセスするためのクラス
	 */
	public DMFromFolderToFolder19Action(boolean toSave, AppMediator appMediator_) {
		super(MENU_NAME, toSave, appMediator_);
	}

	/**
	 * ダイアログを処理します。
	 * @return 問題なければtrue
	 */
	@Override
	public boolean processDialog() {
		// Nothing in this class sets hasLicense back to false, so once the check passes the flag
		// stays true for this action.
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		// Without a license the user must confirm before going on, and declining cancels the
		// action; process02 later passes the missing license to the writer as the flag that
		// removes forbidden elements.
		if(!hasLicense && !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の要素を出力しません")) {
			return false;
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first call creates, packs and centres the dialog; later calls just
		// re-initialize it, so the window keeps its size and position.
		if(dmFromFolderToFolder19Dialog==null) {
			dmFromFolderToFolder19Dialog = new DMFromFolderToFolder19Dialog(MENU_NAME, appMediator);
			dmFromFolderToFolder19Dialog.initialize();
			dmFromFolderToFolder19Dialog.pack();
			dmFromFolderToFolder19Dialog.setLocationToCenter(landFrame);
		} else {
			dmFromFolderToFolder19Dialog.initialize();
		}
		dmFromFolderToFolder19Dialog.setVisible(true);
		// Returns false when the dialog was cancelled, which stops the action before process00.
		if(!dmFromFolderToFolder19Dialog.isOK()) return false;
		return true;
	}
	
	/**
	 * 処理をします。
	 * @param xy 入力データの範囲を加える確認情報
	 * @param z 出力データの範囲を加える確認情報
	 * @param stateEdit ここでは使わない
	 * @return 問題なければtrue
	 */
	@Override
	public boolean process00(CheckInfo xy, CheckInfo z, GeoStateEdit stateEdit) {
		// process01 reports its problems as warnings and returns nothing, so this method returns
		// true even when no file was written.
		process01(xy, z);
		return true;
	}

	/**
	 * 処理をします。
	 * @param xy 入力データの範囲を加える確認情報
	 * @param zConfirm 出力データの範囲を加える確認情報
	 */
	private void process01(CheckInfo xy, CheckInfo zConfirm) {
		// False selects the folder pattern, where every DM file in a folder is handled; true
		// selects the single-file pattern.
		boolean isFileOrFolderFile = dmFromFolderToFolder19Dialog.isFileOrFolderFile();
		DMWriterOption dmWriterOption = dmFromFolderToFolder19Dialog.getDmWriterOption();

		// フォルダパターン
		if(!isFileOrFolderFile) {
			String sOpenDmCoord = dmFromFolderToFolder19Dialog.getOpenDmTar();
			if(sOpenDmCoord==null || sOpenDmCoord.length()==0) {
				landReport.report(Reportable.WARNING, "対象の入力フォルダが指定されていません");
				return;
			}
			File openDmFolderCoord = new File(sOpenDmCoord);
			if(!openDmFolderCoord.exists()) {
				landReport.report(Reportable.WARNING, openDmFolderCoord.getAbsolutePath() + " フォルダがありません");
				return;
			}
			// A null result ends the run with a warning, while an empty array passes this check
			// and simply gives a loop with no passes.
			File[] openDmCoordFiles = DMFileUtil.listupDmFiles(openDmFolderCoord, landReport);
			if(openDmCoordFiles==null) {
				landReport.report(Reportable.WARNING, openDmFolderCoord.getAbsolutePath() + " DMファイルがありません");
				return;
			}
			
			// Reference folders that may hold extra files with the same names as the target files;
			// this value may be null.
			File[] openDmRefTemps = dmFromFolderToFolder19Dialog.getOpenDmRef();
			
			String sSaveFolderCoord = dmFromFolderToFolder19Dialog.getSaveDmTar();
			if(sSaveFolderCoord==null || sSaveFolderCoord.length()==0) {
				landReport.report(Reportable.WARNING, "対象の出力フォルダが指定されていません");
				return;
			}
			File saveFolderCoord = new File(sSaveFolderCoord);
			if(!saveFolderCoord.exists()) {
				landReport.report(Reportable.WARNING, saveFolderCoord.getAbsolutePath() + " 対象の出力フォルダがありません");
				return;
			}
			if(!saveFolderCoord.isDirectory()) {
				landReport.report(Reportable.WARNING, saveFolderCoord.getAbsolutePath() + " 対象の出力フォルダが、フォルダではありません");
				return;
			}
			
			// Progress fields: the current index is zero-based but the text is one-based, so the
			// third of five files shows as 3 / 5 followed by its name.
			measureCountAll = openDmCoordFiles.length;
			for(int i=0; i<openDmCoordFiles.length; i++) {
				measureCountCurrent = i;
				measureString0 = (i+1) + " / " + openDmCoordFiles.length + " " + openDmCoordFiles[i].getName();
				String fileNameTar = openDmCoordFiles[i].getName();
				File[] openDmRefFiles = null;
				// Each reference folder is searched for a file with exactly the target's name, and
				// only files that exist are kept; if none is found the array stays null and
				// process02 skips the merge.
				if(openDmRefTemps!=null) {
					ArrayList<File> fileList = new ArrayList<File>(openDmRefTemps.length);
					for(int k=0; k<openDmRefTemps.length; k++) {
						File file = new File(openDmRefTemps[k], fileNameTar);
						if(file.exists()) {
							fileList.add(file);
						}
					}
					if(!fileList.isEmpty()) {
						// toArray without an argument gives an Object array, so its entries are
						// copied into a File array.
						Object[] objs = fileList.toArray();
						openDmRefFiles = new File[objs.length];
						System.arraycopy(objs, 0, openDmRefFiles, 0, objs.length);
					}
				}
				// The output keeps the input's file name but is placed in the output folder.
				File saveFileCoord = new File(saveFolderCoord, fileNameTar);
				landReport.report(Reportable.REPORT, "入力  " + openDmCoordFiles[i].getAbsolutePath());
				if(openDmRefFiles!=null) {
					for(int k=0; k<openDmRefFiles.length; k++) {
						landReport.report(Reportable.REPORT, "追加  " + openDmRefFiles[k].getAbsolutePath());
					}
				}
				landReport.report(Reportable.REPORT, "出力 " + saveFileCoord.getAbsolutePath());
				landReport.report(Reportable.SEPARATOR, "");
				// 処理します
				process02(openDmCoordFiles[i], openDmRefFiles, dmWriterOption, saveFileCoord, xy, zConfirm);
				landReport.report(Reportable.SEPARATOR, "");
			}
		}
		// 単独パターン
		else {
			String sOpenDmCoord = dmFromFolderToFolder19Dialog.getOpenDmTar();
			if(sOpenDmCoord==null || sOpenDmCoord.length()==0) {
				landReport.report(Reportable.WARNING, "対象の入力ファイルが指定されていません");
				return;
			}
			File openDmFileCoord = new File(sOpenDmCoord);
			if(!openDmFileCoord.exists()) {
				landReport.report(Reportable.WARNING, openDmFileCoord.getAbsolutePath() + " ありません");
				return;
			}
			
			File[] openDmRef = dmFromFolderToFolder19Dialog.getOpenDmRef();
			
			File saveFileCoord = null;
			String sSaveDmCoord = dmFromFolderToFolder19Dialog.getSaveDmTar();
			// In the single pattern an empty or missing output path leaves saveFileCoord null,
			// which ends the run with a warning.
			if(sSaveDmCoord!=null && sSaveDmCoord.length()>0) {
				saveFileCoord = new File(sSaveDmCoord);
			}
			if(saveFileCoord==null) {
				landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力  " + openDmFileCoord.getAbsolutePath());
			if(openDmRef!=null) {
				for(int k=0; k<openDmRef.length; k++) {
					landReport.report(Reportable.REPORT, "追加  " + openDmRef[k].getAbsolutePath());
				}
			}
			landReport.report(Reportable.REPORT, "出力 " + saveFileCoord.getAbsolutePath());
			landReport.report(Reportable.SEPARATOR, "");
			// 処理します
			process02(openDmFileCoord, openDmRef, dmWriterOption, saveFileCoord, xy, zConfirm);
		}
		// Reached only when no validation step returned early.
		appMediator.showReportLastRow();
	}


	/**
	 * 処理をします。
	 * @param xyConfirm 入力データの範囲を加える確認情報
	 * @param zConfirm 出力データの範囲を加える確認情報
	 */
	private void process02(File f, File[] files, DMWriterOption op, File saveFileXy, CheckInfo xyConfirm, CheckInfo zConfirm) {
		// The counters are reset for each output file, so numbering in both CheckInfo objects
		// restarts at 1 for every file in the folder pattern.
		this.consecutiveChecked = 0;
		this.consecutiveConfirm = 0;
		// メイン
		DMData dmData = DMReadAction.createDmData(f, appMediator);
		if(dmData==null) {
			return;
		}
		
		// 確認範囲を加える
		int elmcnt = dmData.getElementCount();
		landReport.reportOpen(f, "要素数=" + Fmt.insertComma(elmcnt));
		Rect2d checkRect = dmData.getBounding2D();
		if(checkRect!=null && checkRect.isValid()) {
			Polyline3d rectPolyline = checkRect.createPolyline3d();
			Point3d rectPoint = checkRect.createPoint3d();
			consecutiveChecked++;
			// The main file always takes number 1 in xyConfirm, and the extra files added in
			// process04 continue with 2, 3 and so on.
			xyConfirm.addInfo(consecutiveChecked, dmData.getFileName() + " 要素数=" + Fmt.insertComma(elmcnt), rectPolyline, rectPoint, rectPolyline);
		}
		
		// 追加読込
		if(files!=null) {
			process03(dmData, files, xyConfirm);
		}
		
		// 位置調整
		Rect2d rect = dmData.getBounding2D();
		landReport.report(Reportable.REPORT, "要素全体の範囲 東西 " + rect.minX + " " + rect.maxX);
		landReport.report(Reportable.REPORT, "要素全体の範囲 南北 " + rect.minY + " " + rect.maxY);
		if(dmFromFolderToFolder19Dialog.isChangeSheetRect()) {
			// The rounded rectangle replaces the sheet extent recorded in the DM data; without the
			// option the stored extent is left unchanged.
			rect.expandRoundXy(EXPAND_ROUND_UNIT_1, EXPAND_ROUND_UNIT_1);
			landReport.report(Reportable.REPORT, "DMに記録する範囲 東西 " + rect.minX + " " + rect.maxX);
			landReport.report(Reportable.REPORT, "DMに記録する範囲 南北 " + rect.minY + " " + rect.maxY);
			dmData.changeSheetRect(rect);
		}
		
		// ソート
		dmData.moveToProperGroup();
		dmData.sortByClassCode();
		dmData.sortByGroupCode();
		
		boolean cont_is_3D_record = dmData.getContourIs3DRecord();
		boolean point_has_coord_record = dmData.getPointHasCoordRecord();
		boolean typical_point_zero = dmData.getTypicalPointZero();
		boolean attrib_value_space = dmData.getAttributeValueSpace();
		// The writer's record options are copied from the merged data, so the output keeps the
		// main file's format settings.
		DMWriter dmWriter = new DMWriter(dmData, cont_is_3D_record, point_has_coord_record, typical_point_zero, attrib_value_space);
		dmWriter.setUp();
		try {
			// Build value 1 marks data read as extended DM and 0 marks plain DM.
			int appBuild = dmData.isFromExtendDm() ? 1 : 0;
			boolean isRemoveForbiddenElement = !hasLicense;
			// If writing fails, the method returns without adding an output entry to zConfirm.
			if(!dmWriter.writeDmFile(saveFileXy.getAbsolutePath(), appBuild, landReport, isRemoveForbiddenElement))  return;
			
			// 出力結果の確認範囲を加える
			elmcnt = dmData.getElementCount();
			landReport.reportSave(saveFileXy, "要素数=" + Fmt.insertComma(elmcnt));
			checkRect = dmData.getBounding2D();
			if(checkRect!=null && checkRect.isValid()) {
				Polyline3d rectPolyline = checkRect.createPolyline3d();
				Point3d rectPoint = checkRect.createPoint3d();
				consecutiveConfirm++;
				zConfirm.addInfo(consecutiveConfirm, dmData.getFileName() + " 要素数=" + Fmt.insertComma(elmcnt), rectPolyline, rectPoint, rectPolyline);
			}
		} catch (IncorrectFormatException e) {
			e.printStackTrace();
		} catch (ParsingErrorException e) {
			e.printStackTrace();
		} catch(OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
	}
	
	/**
	 * ファイル群を読んで挿入していきます。
	 * @param targetDmData 挿入対象
	 * @param files 入力DMファイル群
	 */
	private void process03(DMData targetDmData, File[] files, CheckInfo xyConfirm) {
		// Extra files are merged in the order given, each through process04.
		for(int i=0; i<files.length; i++) {
			process04(targetDmData, files[i], xyConfirm);
		}
	}

	/**
	 * ファイルを読んで挿入します。
	 * @param targetDmData 挿入対象
	 * @param f 入力DMファイル
	 */
	private void process04(DMData targetDmData, File f, CheckInfo xyConfirm) {
		DMData dmData = DMReadAction.createDmData(f, appMediator);
		if(dmData==null) {
			return;
		}
		int elmcnt = dmData.getElementCount();
		landReport.reportOpen(f, "要素数=" + Fmt.insertComma(elmcnt));
		Rect2d checkRect = dmData.getBounding2D();
		if(checkRect!=null && checkRect.isValid()) {
			Polyline3d rectPolyline = checkRect.createPolyline3d();
			Point3d rectPoint = checkRect.createPoint3d();
			consecutiveChecked++;
			xyConfirm.addInfo(consecutiveChecked, dmData.getFileName() + " 要素数=" + Fmt.insertComma(elmcnt), rectPolyline, rectPoint, rectPolyline);
		}
		// The rectangle is recorded before the elements are moved, so the entry describes only
		// this file's own contents.
		targetDmData.moveAllElement(dmData);
	}
}
