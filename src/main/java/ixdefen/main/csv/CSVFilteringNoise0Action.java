/*
 * Removes isolated points from delimited point text files (csv, txt or dat), either one file or
 * every file with a chosen extension in a folder. processDialog or processDialogForBatch prepares
 * the reused dialog, then the framework calls process00, which runs process01, then process02,
 * then process03 for each input file. process03 reads the points, process04 splits them into noise
 * and kept points with a PointChecker search structure, and process05 writes the noise as DXF
 * circles and/or text rows. The fields hasLicense, the dialog, the measure* progress fields and
 * measureCanceled are shared across these steps, and cancellation is checked between them.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.txt.TXTSavePointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * CSVのノイズを除去　球対応
 */
public class CSVFilteringNoise0Action extends WelraTroAction {
	
	//--------------------------------------------------------------------------
	private static final long serialVersionUID = 1L;
	
	/**メニュー名*/
	private static final String MENU_NAME = "CSVのノイズを除去";
	
	//--------------------------------------------------------------------------
	
	/**コンストラクタ*/
	public  CSVFilteringNoise0Action(boolean isBatch, AppMediator appMediator) {
		
		// The menu name is fixed; isBatch and appMediator go to the superclass unchanged.
		super(MENU_NAME, isBatch, appMediator);
		
		return;
	}
	
	//--------------------------------------------------------------------------
	
	/**ライセンスチェック*/
	private void processCheckLicense() {
		
		//オプション製品ならばlicenseOKとする
		if (OptOpt.optionAerotech()) {
			// In this class hasLicense is only ever set to true, here and below, so once either
			// check passes it stays true for this action instance.
			hasLicense = true;
		}
		
		//ライセンス設定済みならばlicenseOKとする
		if(AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		
		return;
	}
	
	//--------------------------------------------------------------------------
	
	/**ダイアログ*/
	private CSVFilteringNoise0Dialog csvFilteringNoise0Dialog = null;
	
	/**計測ダイアログを表示する 実計測前*/
	@Override
	public boolean processDialog() {
		
		// The license is checked again each time the dialog opens, before the user is asked about
		// unlicensed saving.
		processCheckLicense();
		
		if(!hasLicense) {
			// Declining the confirmation returns false, which cancels the whole action before the
			// dialog is shown.
			boolean ret1 = appMediator.showConfirmDialog(
					MENU_NAME, 
					"ライセンスが設定されていないので、一部のデータが保存されません");
			if (!ret1) {
				return false;
			}
		}
		
		String classNameThis = Util.getClassName();
		
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is created and centred only once; later runs reuse it and only call
		// initialize, so its size and position from the first pack are kept.
		if (csvFilteringNoise0Dialog == null) {
			csvFilteringNoise0Dialog 
				= new CSVFilteringNoise0Dialog(MENU_NAME, classNameThis, null, appMediator);
			csvFilteringNoise0Dialog.initialize();
			csvFilteringNoise0Dialog.pack();
			csvFilteringNoise0Dialog.setLocationToCenter(landFrame);
		} else {
			csvFilteringNoise0Dialog.initialize();
		}
		csvFilteringNoise0Dialog.setVisible(true);

		// The dialog's OK state is returned to the caller as the decision whether to go on to
		// measurement.
		if (!csvFilteringNoise0Dialog.isOK()) {
			return false;
		} else {
			return true;
		}
		
	}
	
	/**計測ダイアログを表示する バッチ用*/
	public void processDialogForBatch(File fileScript, Reportable reportableImport) {
		
		//ライセンスチェック
		processCheckLicense();
		
		// The batch variant never shows the dialog and never asks about licensing; it only loads
		// settings from the script so the process methods can read them from the dialog.
		String classNameThis = Util.getClassName();
		
		//ダイアログを表示する
		LandFrame landFrame = appMediator.getLandFrame();
		
		if (csvFilteringNoise0Dialog == null) {
			csvFilteringNoise0Dialog 
				= new CSVFilteringNoise0Dialog(MENU_NAME, classNameThis, fileScript, appMediator);
			csvFilteringNoise0Dialog.initialize();
			csvFilteringNoise0Dialog.pack();
			csvFilteringNoise0Dialog.setLocationToCenter(landFrame);
		} else {
			//バッチのスクリプトで設定を更新する
			csvFilteringNoise0Dialog.updateIni(true, fileScript);
			csvFilteringNoise0Dialog.initialize();
		}
		
		return;
	}
	
	/**オーバーライド*/
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo noiseResult, Rect3d rectSum) {
		// Always returns true; problems inside are reported through warning dialogs and the
		// report, not through this value.
		process01(checkInfo, noiseResult, rectSum);
		return true;
	}
	/**計測する 実計測中*/
	public void process01(CheckInfo checkInfo, CheckInfo noiseResult, Rect3d rectSum) {
		
		// An unlicensed run still continues; hasLicense is later passed to the save utilities.
		if(!hasLicense) {
			//メッセージ　処理は継続
			landReport.report(Reportable.WARNING,
					menuName + " - " + "ライセンスが設定されていません");
		}

		process02(checkInfo, noiseResult, rectSum);

		return;
	}

	/**計測する 実計測中*/
	public void process02(CheckInfo checkInfo, CheckInfo noiseResult, Rect3d rectSum) {
				
		// These settings are only logged here; process04 and process05 read the radii again from
		// the dialog for each file.
		double radiusSphere = csvFilteringNoise0Dialog.getRadiusSphere();
		landReport.report(Reportable.REPORT, 
				"球の半径（メートル） = " + radiusSphere);

		boolean isCheckOver 
			= csvFilteringNoise0Dialog.isCheckOver();
		landReport.report(Reportable.REPORT, 
				"球の上方に他の点があればノイズとしない = " + isCheckOver);
		
		double radiusCircle = csvFilteringNoise0Dialog.getRadiusCircle();
		landReport.report(Reportable.REPORT, 
				"保存するDXFの円の半径（メートル） = " + radiusCircle);
		
		boolean isFileOrFolder 
			= csvFilteringNoise0Dialog.isFileOrFolderFile();
		
		// When true the open path and all save paths are single files; when false they are all
		// folders.
		if (isFileOrFolder) {
			//ファイルを１つ
			
			String pathCsv = csvFilteringNoise0Dialog.getOpenCsv();
			if (pathCsv == null || pathCsv.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			
			File fileCsv = new File(pathCsv);
			if (!fileCsv.exists()) {
				appMediator.showWarningDialog(
						fileCsv.getAbsolutePath() + "がありません");
				return;
			}
			
			File fileDxf = null;
			String strDxfPath
				= csvFilteringNoise0Dialog.getSaveDxf();
			if (strDxfPath != null 
					&& strDxfPath.length() > 0) {
				String extLocal = "dxf";
				// Only the DXF path gets an extension added, for example "out" becomes "out.dxf"
				// while "out.dxf" stays as is; the noise and filtered paths are used as entered.
				if (!StringUtil.isSameExtension(strDxfPath, extLocal)) {
					strDxfPath += "." + extLocal;
				}
				fileDxf = new File(strDxfPath);
			}
			
			File fileCsvNoise = null;
			String strCsvNoisePath
				= csvFilteringNoise0Dialog.getSaveCsvNoise();
			if (strCsvNoisePath != null 
					&& strCsvNoisePath.length() > 0) {
				fileCsvNoise = new File(strCsvNoisePath);
			}
			
			File fileCsvFiltering = null;
			String strCsvFilteringPath
				= csvFilteringNoise0Dialog.getSaveCsvFiltering();
			if (strCsvFilteringPath != null 
					&& strCsvFilteringPath.length() > 0) {
				fileCsvFiltering = new File(strCsvFilteringPath);
			}
			
			// The file name plus a space serves as the progress prefix, in place of the folder
			// branch's "i / n name " counter.
			process03(fileCsv.getName() + " ", fileCsv, fileDxf, 
					fileCsvNoise, fileCsvFiltering, 
					checkInfo, rectSum);
			
		} else {
			//フォルダ内のファイルすべて
			
			String strFolderPath 
				= csvFilteringNoise0Dialog.getOpenCsv();
			if (strFolderPath == null || strFolderPath.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			
			File folderLas = new File(strFolderPath);
			if (!folderLas.exists()) {
				appMediator.showWarningDialog("フォルダ[" + folderLas + "]がありません");
				return;
			}
			if (!folderLas.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + folderLas + "]はフォルダではありません");
				return;
			}
			File[] fileArr = folderLas.listFiles();
			// listFiles returns null on an I/O error, so both null and an empty folder stop the
			// run here.
			if (fileArr == null || fileArr.length == 0) {
				appMediator.showWarningDialog(
						"フォルダ[" + folderLas + "]に.lasファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, 
					"入力フォルダ " + folderLas.getAbsolutePath());
			
			//拡張子
			String ext = "csv";
			// The checks run in order, so if several flags are set the last one wins (dat over txt
			// over csv); with none set, csv is used.
			if(csvFilteringNoise0Dialog.isExtensionCsv()) {
				ext = "csv";
			}
			if(csvFilteringNoise0Dialog.isExtensionTxt()) {
				ext = "txt";
			}
			if(csvFilteringNoise0Dialog.isExtensionDat()) {
				ext = "dat";
			}
			
			//拡張子フィルタ
			java.util.ArrayList al = new java.util.ArrayList(fileArr.length);
			for (int i = 0; i < fileArr.length; i++) {
				if (StringUtil.isSameExtension(fileArr[i].getName(), ext)) {
					al.add(fileArr[i]);
				}
			}
			if (al.isEmpty()) {
				appMediator.showWarningDialog(
						"フォルダ[" + folderLas.getName() + "]には" 
						+ "拡張子" + ext + "のファイルがありません");
				return;
			}
			Object[] fileObjArr = al.toArray();
			File[] fileCsvArr = new File[fileObjArr.length];
			// The raw list only gives Object[], so the entries are copied into a File[] for
			// process03.
			System.arraycopy(fileObjArr, 0, fileCsvArr, 0, fileObjArr.length);	
			
			//DXF出力フォルダ
			File folderDxf = null;
			String strFolderDxfPath 
				= csvFilteringNoise0Dialog.getSaveDxf();
			// DXF output is optional; a path that is given must already exist as a directory,
			// otherwise the run stops before any file is processed.
			if (strFolderDxfPath != null && strFolderDxfPath.length() > 0) {
				folderDxf = new File(strFolderDxfPath);
				if (!folderDxf.exists()) {
					appMediator.showWarningDialog(
							"フォルダ[" + strFolderDxfPath + "]がありません");
					return;
				}
				if (!folderDxf.isDirectory()) {
					appMediator.showWarningDialog(
							"フォルダ[" + strFolderDxfPath + "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, 
						"DXF出力フォルダ " + folderDxf.getAbsolutePath());
			}
			
			//ノイズCSV出力フォルダ
			File folderCsvNoise = null;
			//後ろにくっつける文字列
			String strPostfix = "";
			String strCsvNoisePath
				= csvFilteringNoise0Dialog.getSaveCsvNoise();
			if (strCsvNoisePath != null 
					&& strCsvNoisePath.length() > 0) {
				folderCsvNoise = new File(strCsvNoisePath);
				if (!folderCsvNoise.exists()) {
					appMediator.showWarningDialog("フォルダ[" + strCsvNoisePath + "]がありません");
					return;
				}
				if (!folderCsvNoise.isDirectory()) {
					appMediator.showWarningDialog("フォルダ[" + strCsvNoisePath + "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, 
						"ノイズ出力フォルダ " + folderCsvNoise.getAbsolutePath());
				// The postfix is read only when a noise folder is set; for example input "a.csv"
				// with postfix "_n" gives "a_n.csv", and an empty postfix gives the input's own
				// name.
				strPostfix 
					= csvFilteringNoise0Dialog.getSaveCsvPostfix();
			}
			
			//フィルタリング後のCSV出力フォルダ
			File folderCsvFiltering = null;
			String strFilteringPath
				= csvFilteringNoise0Dialog.getSaveCsvFiltering();
			if (strFilteringPath != null 
					&& strFilteringPath.length() > 0) {
				folderCsvFiltering = new File(strFilteringPath);
				if (!folderCsvFiltering.exists()) {
					appMediator.showWarningDialog("フォルダ[" + strFilteringPath + "]がありません");
					return;
				}
				if (!folderCsvFiltering.isDirectory()) {
					appMediator.showWarningDialog("フォルダ[" + strFilteringPath + "]はフォルダではありません");
					return;
				}
				landReport.report(Reportable.REPORT, 
						"フィルタリング後のLAS出力フォルダ " + folderCsvFiltering.getAbsolutePath());
			}
			
			//ファイルごとに処理
			for (int i = 0; i < fileCsvArr.length; i++) {
				
				//数表示する
				String strCount 
					= (i + 1)
					+ " / "
					+ fileCsvArr.length
					+ " "
					+ fileCsvArr[i].getName()
					+ " ";
				
				//DXFファイル
				File fileOutNameLocal = null;
				// The DXF name takes the input body name, so "a.csv" gives "a.dxf" in folderDxf.
				if (folderDxf != null) {
					String bodyNameLocal = StringUtil.getBodyName(fileCsvArr[i].getName());
					String strOutPath
						= bodyNameLocal + "." + "dxf";
					fileOutNameLocal = new File(folderDxf, strOutPath);
				}
				
				//ノイズ保存ファイル
				File fileNoiseNameLocal = null;
				if (folderCsvNoise != null) {
					String bodyName = StringUtil.getBodyName(fileCsvArr[i].getName());
					String strOutPath 
						= bodyName 
						+ strPostfix + "." + ext;
					fileNoiseNameLocal = new File(folderCsvNoise, strOutPath);
				}
				
				//フィルタリング後のCSV保存ファイル
				File fileFiltering = null;
				// The filtered file keeps the input's body name and the selected extension, so
				// "a.csv" gives "a.csv" inside folderCsvFiltering.
				if (folderCsvFiltering != null) {
					String nameNoExt
						= StringUtil.getBodyName(fileCsvArr[i].getName());
					String nameLas 
						= nameNoExt + "." + ext;
					fileFiltering = new File(folderCsvFiltering, nameLas);
				}
				
				process03(strCount, fileCsvArr[i], fileOutNameLocal, 
						fileNoiseNameLocal, fileFiltering, 
						checkInfo, rectSum);
				//とりあえずGCぶっこむ
				System.gc();
				
				// In folder mode, cancellation is checked only between files; a file already
				// started runs until its own checks return.
				if (measureCanceled) {
					return;
				}
			}
			
		}
		
		
		
		return;
	}
	
	private void process03(String strCount, File fileCsv, 
			File fileOutDxf, File fileNoiseCsv, File fileFiltering, 
			CheckInfo checkInfo, Rect3d rectSum) {
		
		landReport.report(Reportable.REPORT, fileCsv.getAbsolutePath() + "...");
		
		int indexX = csvFilteringNoise0Dialog.getColumnIndexX();
		int indexY = csvFilteringNoise0Dialog.getColumnIndexY();
		int indexZ = csvFilteringNoise0Dialog.getColumnIndexZ();
		int headerRow = csvFilteringNoise0Dialog.getHeaderRow();
		// The X, Y and Z column indices and the number of header rows come from the dialog; a null
		// result skips this file, and no output is written for it.
		Point3s[] pointS
			= TXTReadPointUtil.readPointFile0(fileCsv, indexX, indexY, indexZ, true, 
					0.0, headerRow, this, landReport);
		if (pointS == null) {
			return;
		}
		
		//矩形加算
		rectSum.expand(pointS);
		
		//プログレス表示
		appMediator.showReportLastRow();
		
		// rectSum has already been expanded by this file's points even when the run is cancelled
		// here.
		if (measureCanceled) {
			return;
		}
		
		//フィルタリング ノイズでない点が返る
		Point3s[] outPointS = process04(strCount, fileCsv, fileOutDxf, 
				fileNoiseCsv, pointS);
		
		if (measureCanceled) {
			return;
		}
		
		//保存有り
		if (outPointS != null 
				&& fileFiltering != null) {
			
			//ヘッダ無ければnullとしておく
			String[] lasHeader = null;
			// Header lines are read again from the input so the filtered file gets the same
			// header; with headerRow 0 a null header is passed.
			if (headerRow > 0) {
				lasHeader = TXTFileUtil.readTxtFileHeader(fileCsv, headerRow, landReport);
			}
			
			String[] lasSave = new String[outPointS.length];
			for (int i = 0; i < outPointS.length; i++) {
				// The object each point carries as its source is cast to String and written as its
				// row; the cast requires that readPointFile0 stored strings there.
				lasSave[i] = (String) outPointS[i].getSource();
			}
			String strProgress = "保存 " + fileFiltering.getAbsolutePath() + " ...";
			// Setting measureString0 changes the progress text to the save step.
			measureString0 = strProgress;
			TXTSavePointUtil.saveTxtFile(lasHeader, lasSave, fileFiltering, 
					hasLicense, this, landReport);
		}
		
		return;
	}
	
	/**
	 * 読み込んだ点をフィルタリングし、ノイズを保存してノイズでない点を返す
	 * @param strCount	進捗表示の接頭文字列
	 * @param fileCsv	入力ファイル
	 * @param fileOutDxf	ノイズのDXF保存先
	 * @param fileOutNoiseCsv	ノイズのCSV保存先
	 * @param inPointS	入力点
	 * @return	ノイズでない点 無ければnull
	 */
	private Point3s[] process04(String strCount, File fileCsv, 
			File fileOutDxf, File fileOutNoiseCsv, Point3s[] inPointS) {
		
		// The checker is built from the XY bounding rectangle of all points and the point count.
		Rect2d rect = new Rect2d();
		rect.expand(inPointS);
		
		PointChecker pcb 
			= new PointChecker(rect, inPointS.length);
		
		measureString0 
			= strCount
			+ "点数="
			+ Fmt.insertComma(inPointS.length)
			+ " "
			+ "検索構造作成...";
		measureCountAll = inPointS.length;
		// Every point is added before any query runs, so each point's sphere test is made against
		// the whole file.
		for (int i = 0; i < inPointS.length; i++) {
			measureCountCurrent = i;
			//点追加 Z値
			pcb.addPoint(inPointS[i].x, inPointS[i].y, inPointS[i].z, 
					inPointS[i], true);
		}
		if (measureCanceled) {
			return null;
		}
		
		double radiusSphere = csvFilteringNoise0Dialog.getRadiusSphere();
		boolean isCheckOver 
			= csvFilteringNoise0Dialog.isCheckOver();
		
		int countNoise = 0;
		java.util.ArrayList gohoAL 
			= new java.util.ArrayList(inPointS.length);
		//最低サイズ
		java.util.ArrayList noiseAL = new java.util.ArrayList(10000);
		int countOver = 0;
		measureString0 
			= strCount
			+ "点数="
			+ Fmt.insertComma(inPointS.length)
			+ " "
			+ "フィルタリング処理...";
		measureCountAll = inPointS.length;
		for (int i = 0; i < inPointS.length; i++) {
			
			String strDisp
				= "検出したノイズの点数="
				+ Fmt.insertComma(countNoise)
				+ " "
				+ "検査状況"
				+ " "
				+ Fmt.insertComma(i)
				+ " / "
				+ Fmt.insertComma(inPointS.length);
			measureString1 = strDisp;
			measureCountCurrent = i;
			
			//半径以内に他の点が有るか
			if (!pcb.isInSphere(inPointS[i].x, inPointS[i].y, inPointS[i].z, 
					radiusSphere, true)) {
				
				boolean isNoise = true;
				if (isCheckOver) {
					//円内の点に上方の点があればノイズとしない
					Point3s[] pointSL 
						= pcb.listInCircleSort(inPointS[i].x, inPointS[i].y, radiusSphere);
					if (pointSL != null) {
						for (int i2 = 0; i2 < pointSL.length; i2++) {
							if (pointSL[i2].z > inPointS[i].z) {
								isNoise = false;
							}
						}
					}
				}
				
				if (isNoise) {
					noiseAL.add(inPointS[i]);
					countNoise++;
				} else {
					gohoAL.add(inPointS[i]);
					// countOver can only grow when isCheckOver is set, so it stays 0 otherwise.
					countOver++;
				}
				
			} else {
				// Points that pass the sphere test are kept but not counted in countOver.
				gohoAL.add(inPointS[i]);
			}
			
			if (measureCanceled) {
				return null;
			}
			
		}
		measureString1 = null;
		if (measureCanceled) {
			return null;
		}
		
		// countOver always goes to the debug output but reaches the report only when isCheckOver
		// is set.
		Chk.wrt("CSVFilteringNoise0Action::process04 countOver = " + Fmt.insertComma(countOver));
		if (isCheckOver) {
			//球の上方に他の点があり、ノイズとしなかった点数
			landReport.report(Reportable.REPORT, 
					fileCsv.getName()
					+ " "
					+ "球の上方に他の点があり、ノイズとしなかった点数 = "
					+ Fmt.insertComma(countOver));
		}
		
		landReport.report(Reportable.REPORT, 
				fileCsv.getName()
				+ " "
				+ "フィルタリングされなかった点数 = "
				+ Fmt.insertComma(gohoAL.size()));
		landReport.report(Reportable.REPORT, 
				fileCsv.getName()
				+ " "
				+ "フィルタリングされた点数 = "
				+ Fmt.insertComma(noiseAL.size()));

		// Noise is saved before the kept points are returned, so noise files are written even when
		// every point is noise.
		if (!noiseAL.isEmpty()) {
			Object[] noiseArr = noiseAL.toArray();
			Point3s[] outPointS = new Point3s[noiseArr.length];
			System.arraycopy(noiseArr, 0, outPointS, 0, noiseArr.length);
			
			//ノイズを保存する
			process05(fileCsv, outPointS, fileOutDxf, fileOutNoiseCsv);
			
		}
		
		//ノイズでない点
		if (gohoAL.isEmpty()) {
			// null here means every point was noise, and process03 then writes no filtered file
			// even when a path was given.
			return null;
		}
		Object[] outAry0 = gohoAL.toArray();
		Point3s[] outPointS = new Point3s[outAry0.length];
		System.arraycopy(outAry0, 0, outPointS, 0, outAry0.length);
		
		return outPointS;
	}
	
	/**
	 * ノイズの点を保存する
	 * @param	fileCsv	入力ファイル
	 * @param outPointS	ノイズの点
	 * @param	fileNoiseDXF	DXF保存先
	 * @param fileNoiseLAS	CSV保存先
	 */
	private void process05(
			File fileCsv, 
			Point3s[] outPointS, 
			File fileNoiseDXF, 
			File fileNoiseLAS) {
		
		// process04 already skips this call for an empty list; this guard also covers null.
		if (outPointS == null || outPointS.length == 0) {
			return;
		}
		
		//DXF保存先有り
		if (fileNoiseDXF != null) {
			
			// Each noise point becomes one circle of radiusCircle centred at its x, y and z on
			// layer "0", so the circle count equals the noise point count.
			double radiusCircle = csvFilteringNoise0Dialog.getRadiusCircle();
			DXFData dxfData 
				= new DXFData(
						null, 
						fileNoiseDXF.getName(), 
						fileNoiseDXF.getAbsolutePath());
			
			for (int i = 0; i < outPointS.length; i++) {
				//半径で登録
				dxfData.addCircle(
						outPointS[i].x, 
						outPointS[i].y, 
						outPointS[i].z, 
						radiusCircle, 
						"0", 
						256, null);
			}
			// The data rectangle is updated after all circles are added and before writing, so it
			// covers every circle.
			dxfData.updateDataRect();
			
			java.util.ArrayList[][] countourA = null;
			// isMovePoint is true only when unlicensed and is passed straight to writeToFile.
			boolean isMovePoint = (hasLicense) ? false : true;
			LandReport landReport0 
				= appMediator.getLandReport();
			String filePath 
				= fileNoiseDXF.getAbsolutePath();
			boolean ret 
				= dxfData.writeToFile(filePath, countourA, 
					isMovePoint, landReport0);
			// The save is reported with the circle count only when writeToFile returns true.
			if (ret) {
				landReport0.reportSave(
						fileNoiseDXF, 
						"円の数="
						+ Fmt.insertComma(outPointS.length));
			}
			
		}
		
		//CSV保存先有り
		if (fileNoiseLAS != null) {
			
			// The header row count is read again from the dialog and the header from the input
			// file, so the noise file gets the same header as the filtered file.
			int headerRow = csvFilteringNoise0Dialog.getHeaderRow();
			
			//ヘッダ無ければnullとしておく
			String[] lasHeader = null;
			if (headerRow > 0) {
				lasHeader = TXTFileUtil.readTxtFileHeader(fileCsv, headerRow, landReport);
			}
			
			String[] lasSave = new String[outPointS.length];
			for (int i = 0; i < outPointS.length; i++) {
				lasSave[i] = (String) outPointS[i].getSource();
			}
			String strProgress = "保存 " + fileNoiseLAS.getAbsolutePath() + " ...";
			measureString0 = strProgress;
			TXTSavePointUtil.saveTxtFile(lasHeader, lasSave, fileNoiseLAS, 
					hasLicense, this, landReport);
		}
		
		return;
	}
	
}
//--------------------------------------------------------------------------
//--------------------------------------------------------------------------
