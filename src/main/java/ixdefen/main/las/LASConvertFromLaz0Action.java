/*
 * Converts point-cloud files between LAZ and LAS by running the external laszip program on copies
 * held in a scratch folder. processDialog checks the license and shows the dialog, and the
 * framework then calls process00, which hands off to process01. process01 checks that laszip.exe
 * exists and that the scratch folder is usable, and process02 picks either every matching file in
 * a folder or a single file. process02 then passes each input and output pair to process03, which
 * copies the input to the scratch folder, runs laszip, copies the result out and deletes the
 * scratch copies. The dialog field is shared state read by every later step, so processDialog must
 * have shown it first.
 */
package ixdefen.main.las;

import java.io.File;
import java.io.IOException;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.laz.LAZFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class LASConvertFromLaz0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private final static String MENU_NAME = "LAZ-LAS変換(コマンド)";

	/**
	 * The existence check in process01 resolves this relative name against the process working
	 * directory.
	 */
	private final static String LASZIP_EXE_0 = "laszip.exe";
	private final static String LASZIP_EXE_1 = "laszip";
	
	/**
	 * Created on the first processDialog call and reused afterwards, so entered settings can carry
	 * over between runs.
	 */
	private LASConvertFromLaz0Dialog lasConvertFromLaz0Dialog = null;

	public LASConvertFromLaz0Action(boolean isAlwaysOnMenu, AppMediator appMediator) {
		super(MENU_NAME, isAlwaysOnMenu, appMediator);
	}

	@Override
	public boolean processDialog() {
		//====================================================================
		if (AppOpt.isLicenseOK()) hasLicense = true;
		// hasLicense is only ever set to true here, so once a license is seen it stays set;
		// without one, declining the confirmation aborts the action.
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません"))
				return false;
		}

		//====================================================================
		LandFrame landFrame = appMediator.getLandFrame();

		//====================================================================
		if (lasConvertFromLaz0Dialog == null) {
			// On first use the dialog is built, packed and centred on the land frame; later runs
			// only re-initialize it, keeping its size and position.
			lasConvertFromLaz0Dialog = new LASConvertFromLaz0Dialog(MENU_NAME, appMediator);
			lasConvertFromLaz0Dialog.initialize();
			lasConvertFromLaz0Dialog.pack();
			lasConvertFromLaz0Dialog.setLocationToCenter(landFrame);
		} else {
			lasConvertFromLaz0Dialog.initialize();
		}
		lasConvertFromLaz0Dialog.setVisible(true);
		// A cancelled dialog returns false, so no conversion runs.
		if (!lasConvertFromLaz0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfoCheck, CheckInfo checkInfoReport, Rect3d requestRect) {
		// Returns true even when process01 stopped early on a warning.
		process01(checkInfoCheck, checkInfoReport, requestRect);
		return true;
	}

	public void process01(CheckInfo checkInfoCheck, CheckInfo checkInfoReport, Rect3d requestRect) {
		//====================================================================
		File fileLasZip0 = new File(LASZIP_EXE_0);
		if (!fileLasZip0.exists()) {
			landReport.report(Reportable.WARNING,
					fileLasZip0.getAbsolutePath() + " がありません");
			return;
		}

		//====================================================================
		String pathTmp = lasConvertFromLaz0Dialog.getSaveTmp();
		// The scratch path must be non-empty, printable ASCII and an existing file or folder,
		// because it becomes part of the arguments given to laszip.
		if (pathTmp == null || pathTmp.length() == 0) {
			landReport.report(Reportable.WARNING,
					"中間データ用のフォルダが指定されていません");
			return;
		}
		if (!StringUtil.isPrintableAscii(pathTmp, true)) {
			landReport.report(Reportable.WARNING,
					"中間データ用のフォルダのパスの文字はすべて半角にして下さい "+pathTmp);
			return;
		}
		File fileTmp = new File(pathTmp);
		if (!fileTmp.exists()) {
			landReport.report(Reportable.WARNING,
					"中間データ用のフォルダがありません " + fileTmp.getAbsolutePath());
			return;
		}
		process02(fileTmp, checkInfoCheck, checkInfoReport, requestRect);
	}

	public void process02(File fileTmp,
			CheckInfo checkInfoCheck, CheckInfo checkInfoReport, Rect3d requestRect) {
		//====================================================================
		boolean isLazToLas = lasConvertFromLaz0Dialog.isLazToLas();
		// The direction is decided by isLazToLas alone; when it is false the code converts LAS to
		// LAZ, and isLasToLaz is only reported.
		boolean isLasToLaz = lasConvertFromLaz0Dialog.isLasToLaz();
		landReport.report(Reportable.REPORT,
				"LAZからLAS = " + isLazToLas);
		landReport.report(Reportable.REPORT,
				"LASからLAZ = " + isLasToLaz);

		//--------------------------------------------------------------------
		// ファイルかフォルダの選択
		//--------------------------------------------------------------------
		if (!lasConvertFromLaz0Dialog.isFileOrFolderFile()) {
			//--------------------------------------------------------------------
			// フォルダを選択
			//--------------------------------------------------------------------
			String pathLasFrom = lasConvertFromLaz0Dialog.getOpenLas();

			if (pathLasFrom == null || pathLasFrom.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File fileLasFolderFrom = null;
			
			fileLasFolderFrom = new File(pathLasFrom);
			if (!fileLasFolderFrom.exists()) {
				appMediator.showWarningDialog("フォルダ["+fileLasFolderFrom+"]がありません");
				return;
			}
			if (!fileLasFolderFrom.isDirectory()) {
				appMediator.showWarningDialog("フォルダ["+fileLasFolderFrom+"]はフォルダではありません");
				return;
			}

			//--------------------------------------------------------------------
			File[] fileArr = null;

			// LAZ-to-LAS lists .laz inputs and otherwise .las inputs, so the listing always
			// matches the source format.
			if (isLazToLas) {
				fileArr = LAZFileUtil.listupLazFiles(fileLasFolderFrom,landReport);
			} else {
				fileArr = LASFileUtil.listupLasFiles(fileLasFolderFrom,landReport);
			}
			if (fileArr == null || fileArr.length == 0) {
				appMediator.showWarningDialog("フォルダ["+fileLasFolderFrom+"]に.lasファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT,
					"入力フォルダ " + fileLasFolderFrom.getAbsolutePath());

			//--------------------------------------------------------------------
			File fileLasFolderTo = null;
			String pathLasTo = lasConvertFromLaz0Dialog.getSaveLas();
			// The output folder is optional; when it is empty, fileLasFolderTo stays null and new
			// File(null, name) resolves each output name against the working directory.
			if (pathLasTo != null && pathLasTo.length() > 0) {
				fileLasFolderTo = new File(pathLasTo);
				if (!fileLasFolderTo.exists()) {
					appMediator.showWarningDialog("フォルダ["+fileLasFolderTo+"]がありません");
					return;
				}
				if (!fileLasFolderTo.isDirectory()) {
					appMediator.showWarningDialog("フォルダ["+fileLasFolderTo+"]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT,
						"出力フォルダ " + fileLasFolderTo.getAbsolutePath());
			}

			//====================================================================
			for (int i = 0; i < fileArr.length; i++) {
				// The progress fields are reset for each file; for the third of ten files named
				// a.laz the label reads "3 / 10 a.laz".
				measureString0 = "" + (i + 1) + " / " + fileArr.length + " " + fileArr[i].getName();
				measureString1 = null;
				measureCountAll = 0;
				measureCountCurrent = 0;

				String prefixFileName = "" + (i + 1) + " / " + fileArr.length + " " +
						fileArr[i].getName() + " ";
				// The output name is the body name from StringUtil.getBodyName plus the target
				// extension, placed in the output folder.
				String bodyName = StringUtil.getBodyName(fileArr[i].getName());
				File fileSave = null;
				if (isLazToLas) {
					fileSave = new File(fileLasFolderTo, bodyName+".las");
				} else {
					fileSave = new File(fileLasFolderTo, bodyName+".laz");
				}
				process03(prefixFileName,
						fileArr[i], fileTmp,
						fileSave,
						checkInfoCheck);

				//====================================================================
				System.gc();
				// Cancellation is checked only after a file finishes, so the current conversion
				// completes and the loop stops before the next one.
				if (measureCanceled) {
					break;
				}
			}
		} else {
			//--------------------------------------------------------------------
			// ファイルを選択
			//--------------------------------------------------------------------
			//====================================================================
			String pathLasFileFrom0 = lasConvertFromLaz0Dialog.getOpenLas();
			// In single-file mode both an input and an output path are required, unlike folder
			// mode, where the output folder may be empty.
			if (pathLasFileFrom0 == null || pathLasFileFrom0.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}

			File fileOpenLas0 = null;
			fileOpenLas0 = new File(pathLasFileFrom0);
			if (!fileOpenLas0.exists()) {
				appMediator.showWarningDialog(fileOpenLas0.getAbsolutePath() + "がありません");
				return;
			}

			//--------------------------------------------------------------------
			File fileSaveLas0 = null;
			String pathFileTo0 = lasConvertFromLaz0Dialog.getSaveLas();
			if (pathFileTo0 != null && pathFileTo0.length() > 0) {
				if (isLazToLas) {
					// A missing target extension is appended, so "out" becomes "out.las" when
					// converting LAZ to LAS.
					if (StringUtil.isSameExtension(pathFileTo0, "las")) {
						// OK
					} else {
						// 拡張子付与
						pathFileTo0 += ".las";
					}
				} else {
					if (StringUtil.isSameExtension(pathFileTo0, "laz")) {
						// OK
					} else {
						// 拡張子付与
						pathFileTo0 += ".laz";
					}
				}
				fileSaveLas0 = new File(pathFileTo0);
			} else {
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}

			//====================================================================
			process03(fileOpenLas0.getName() + " ",
					fileOpenLas0, fileTmp,
					fileSaveLas0,
					checkInfoCheck);
		}

	}

	private void process03(String prefixFileName, 
			File fileOpenLas0, File fileTmp,
			File fileSaveLas0,
			CheckInfo checkInfoCheck) {
		//====================================================================
		Chk.wrt("LASConvertFromLaz0Action::process03 fileOpenLas0 = " + fileOpenLas0.getAbsolutePath());
		Chk.wrt("LASConvertFromLaz0Action::process03 fileSaveLas0 = " + fileSaveLas0.getAbsolutePath());

		// Checked again here because folder mode passes files that were listed earlier and may
		// have been removed since.
		if (!fileOpenLas0.exists()) {
			landReport.report(Reportable.WARNING,
					"入力ファイルがありません " + fileOpenLas0.getAbsolutePath());
			return;
		}

		//--------------------------------------------------------------------
		String extensionOpenLas0 = StringUtil.getExtension(fileOpenLas0.getName());
		// The scratch copies keep the source and target extensions, because only those scratch
		// names are passed to laszip.
		String extensionSaveLas0 = StringUtil.getExtension(fileSaveLas0.getName());

		//--------------------------------------------------------------------
		File fileOpenLasTmp_01 = null;
		File fileSaveLasTmp_01 = null;

		//--------------------------------------------------------------------
		try {
			// createTempFile returns a unique name such as open_ followed by digits and the
			// extension inside the scratch folder, so several conversions never share a file;
			// failure skips this file without a report entry.
			fileOpenLasTmp_01 = File.createTempFile("open_", "."+extensionOpenLas0, fileTmp);
			fileSaveLasTmp_01 = File.createTempFile("save_", "."+extensionSaveLas0, fileTmp);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		//--------------------------------------------------------------------
		byte[][][] gridIndexArr = null;

		// 中間データ用フォルダへ入力ファイルを複製してから laszip で変換する
		Util.copyFileStream(fileOpenLas0.getAbsolutePath(), fileOpenLasTmp_01.getAbsolutePath());

		// This joined string is only written to the log; exec receives commandArr, so each path
		// stays one argument even if it contains spaces.
		String command = "laszip" + " -i " + fileOpenLasTmp_01.getAbsolutePath() + " -o "+ fileSaveLasTmp_01.getAbsolutePath();
		String[] commandArr = {"laszip", "-i", fileOpenLasTmp_01.getAbsolutePath(),
				"-o", fileSaveLasTmp_01.getAbsolutePath()};

		Chk.wrt("LASConvertFromLaz0Action::process03 command "+command);

		Process p = null;
		Runtime rt = Runtime.getRuntime();
		try {
			// waitFor blocks until laszip exits; a nonzero exit code counts as failure, and then
			// both scratch files are deleted and no output is written.
			p = rt.exec(commandArr);
			if (p.waitFor() != 0) {
				landReport.report(Reportable.WARNING, prefixFileName + "laszipの実行に失敗しました");
				fileOpenLasTmp_01.delete();
				fileSaveLasTmp_01.delete();
				appMediator.showReportLastRow();
				return;
			}
			appMediator.showReportLastRow();
		} catch (IOException e) {
			Chk.wrt("LASConvertFromLaz0Action::process03 fail");
			e.printStackTrace();
			return;
		} catch (InterruptedException e) {
			e.printStackTrace();
			return;
		}
		
		//-------------------------------------------------------------------
		Util.copyFileStream(fileSaveLasTmp_01.getAbsolutePath(), fileSaveLas0.getAbsolutePath());
		//-------------------------------------------------------------------
		
		fileOpenLasTmp_01.delete();
		// The scratch copies are removed only after the result has been copied to its destination.
		fileSaveLasTmp_01.delete();
		
		//報告
		landReport.reportOpen(fileOpenLas0);
		// The report records the original input and final output paths, not the scratch copies.
		landReport.reportSave(fileSaveLas0);
		appMediator.showReportLastRow();
	}
}
