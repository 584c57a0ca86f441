/*
 * Runs a batch job over the .txt files listed from an input folder. For each file it clips the TIN
 * triangles to the map sheet rectangle derived from the file name, and writes the result under the
 * same name into an output folder. processDialog shows the shared modal dialog and returns whether
 * the user confirmed with OK. process00 then passes through process01, process02 and process03 in
 * a fixed chain, and process03 calls process10 once per file. The dialog field is read throughout
 * processing, so processDialog must run first. Each file adds one checked entry (the original
 * extent) and, when clipping leaves triangles, one confirm entry (the sheet outline).
 */
package ixdefen.main.tin;

import java.io.File;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TINUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * TIN(.txt)の三角形をファイル名の図郭でクリッピングしてTIN(.txt)に保存するアクション
 */
public class TINTxtToTinTxtClipping0Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Used as the action's menu name and as the dialog title. The dialog builds its DialogInit
	 * from that title, so changing this text changes which saved settings are loaded.
	 */
	private static final String MENU_NAME = "TIN(.txt)\u304b\u3089TIN(.txt)(\u56f3\u90ed\u5916\u3092\u30af\u30ea\u30c3\u30d4\u30f3\u30b0)";
	
	/** コンストラクタ */
    public TINTxtToTinTxtClipping0Action(boolean hasLicense, AppMediator appMediator) {
    	super(MENU_NAME, hasLicense, appMediator);
    }

	/**
	 * Created on the first processDialog call and kept for later runs. process02, process03 and
	 * process10 read their options from it and assume it is not null.
	 */
	private TINTxtToTinTxtClipping0Dialog tinTxtToTinTxtClipping0Dialog;
    /** ダイアログを開く */
    @Override
    public boolean processDialog() {
    	// A license reported by AppOpt raises the flag for this and later runs. A negative answer
    	// does not clear a flag that is already true.
    	if (AppOpt.isLicenseOK()) {
    		hasLicense = true;
    	}
    	// Without a license the run still goes ahead after the warning, and hasLicense is later
    	// handed to the writer.
    	if (!hasLicense) {
    		appMediator.showWarningDialog(menuName, "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u3057\u304b\u4fdd\u5b58\u3057\u307e\u305b\u3093");
    	}
    	LandFrame landFrame = appMediator.getLandFrame();
    	// The first showing builds, packs and centres the dialog. Later showings only reset isOK,
    	// so the position and the field values from the last use are kept.
    	if(tinTxtToTinTxtClipping0Dialog == null) {
    		tinTxtToTinTxtClipping0Dialog = new TINTxtToTinTxtClipping0Dialog(MENU_NAME, appMediator);
    		tinTxtToTinTxtClipping0Dialog.initialize();
    		tinTxtToTinTxtClipping0Dialog.pack();
			tinTxtToTinTxtClipping0Dialog.setLocationToCenter(landFrame);
    	} else {
    		tinTxtToTinTxtClipping0Dialog.initialize();
    	}
    	// The dialog is modal, so this call returns only after OK, Cancel or the window close has
    	// disposed it.
    	tinTxtToTinTxtClipping0Dialog.setVisible(true);
    	// Closing the window without OK leaves the false set by initialize, so it counts as a
    	// cancel.
    	if (!tinTxtToTinTxtClipping0Dialog.isOK()) {
    		return false;
    	}
    	return true;
    }

	/**
     * 処理00(abstract)
     * @see CheckInfo
	 * @see Rect3d
     * @param checkInfoChecked 確認すべきチェック
     * @param checkInfoConfirm ユーザによって確認されたチェック
     * @param rect3dMaxMesh メッシュ全体の範囲
     * @return 常にtrueを返す
     */
    @Override
    public boolean process00(CheckInfo checkInfoChecked,
							   CheckInfo checkInfoConfirm,
							   Rect3d rect3dMaxMesh
							   ) {
    	// The mesh range is not passed on. The result is true even when a folder check below stops
    	// the run early; problems go only to landReport.
    	process01(checkInfoChecked, checkInfoConfirm);
    	return true;
    }
    
    /**
     * 処理01
     * @param checkInfoChecked 確認すべきチェック
     * @param checkInfoConfirm ユーザによって確認されたチェック
     */
    private void process01(CheckInfo checkInfoChecked,
							   CheckInfo checkInfoConfirm
							   ) {
    	// Only a report line is written; processing continues with the unlicensed flag.
    	if (!hasLicense) {
    		landReport.report(Reportable.WARNING, menuName + " - \u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
    	}
        process02(checkInfoChecked, checkInfoConfirm);
    }
    
    /**
     * 処理02(ユーザダイアログから情報を取得する)
     * @param checkInfoChecked 確認すべきチェック
     * @param checkInfoConfirm ユーザによって確認されたチェック
     */
    private void process02(CheckInfo checkInfoChecked,
							   CheckInfo checkInfoConfirm
							   ) {
        // The option is written to the report only; the clipping in process10 does not branch on
        // it.
        boolean isProcessRemoveSteepSlope = tinTxtToTinTxtClipping0Dialog.isProcessRemoveSteepSlope();
        landReport.report(Reportable.REPORT, "\u30d5\u30a1\u30a4\u30eb\u540d\u304b\u3089\u306e\u56f3\u90ed\u306e\u5916\u5074\u3092\u524a\u9664\u3059\u308b = " + isProcessRemoveSteepSlope);
		appMediator.showReportLastRow(); 
        process03(checkInfoChecked, checkInfoConfirm);
    }
    
    /**
     * 処理03(入力フォルダに入っている*.txtすべてに対して処理する)
     * @param checkInfoChecked 確認すべきチェック
     * @param checkInfoConfirm ユーザによって確認されたチェック
     */
    private void process03(CheckInfo checkInfoChecked,
						   CheckInfo checkInfoConfirm
						   ) {
        // フォルダ名を取得する
        String openTxt = tinTxtToTinTxtClipping0Dialog.getOpenTxt();
        // Each folder check from here on reports a warning and returns before any file is read or
        // the progress total is set.
        if (openTxt == null || openTxt.length() == 0) {
            landReport.report(Reportable.WARNING,
                    "\u5165\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
            return;
        }
        // 入力フォルダを取得する
        File folderOpenTxt = new File(openTxt);
        if (!folderOpenTxt.exists()) {
            landReport.report(Reportable.WARNING, 
                    folderOpenTxt.getAbsolutePath() + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");
            return;
        }
        // フォルダかどうかチェックする
        if (!folderOpenTxt.isDirectory()) {
            landReport.report(Reportable.WARNING, 
                    folderOpenTxt.getAbsolutePath() + " \u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
            return;
        }
        // 入力フォルダからテキストファイルをリストアップする
        File[] fileOpenTxtArray = TXTFileUtil.listupTxtFiles(folderOpenTxt, landReport);
        // A null or empty listing ends the run in the same way.
        if (fileOpenTxtArray == null || fileOpenTxtArray.length == 0) {
            landReport.report(Reportable.WARNING,
                              folderOpenTxt.getAbsolutePath() +
                    " \u306b.txt\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
            return;
        }
        // 保存フォルダ名を取得する
        String saveTxt = tinTxtToTinTxtClipping0Dialog.getSaveTxt();
		// The output folder is checked only after the input listing succeeds, so input problems
		// are reported first.
		if (saveTxt == null || saveTxt.length() == 0) {
			landReport.report(Reportable.WARNING, 
					"\u51fa\u529b\u30d5\u30a9\u30eb\u30c0\u304c\u6307\u5b9a\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;
		}
        // 保存フォルダを取得する
        File folderSaveTxt = new File(saveTxt);
        // 保存フォルダがあるかチェックする
        if (!folderSaveTxt.exists()) {
            landReport.report(Reportable.WARNING, 
                    folderSaveTxt.getAbsolutePath() + " \u30d5\u30a9\u30eb\u30c0\u304c\u3042\u308a\u307e\u305b\u3093");
            return;
        }
        // フォルダかどうかチェックする
        if (!folderSaveTxt.isDirectory()) {
            landReport.report(Reportable.WARNING, 
                    folderSaveTxt.getAbsolutePath() + " \u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
            return;
        }
        // 進捗の最大数を設定する
        measureCountAll = fileOpenTxtArray.length;
        // 入力フォルダからリストアップされたテキストファイルの数だけ繰り返す
        for (int iFile = 0; iFile < fileOpenTxtArray.length; iFile++) {
       	    // 進捗の番号を設定する
   	        measureCountCurrent = iFile;
   	        // Progress text. For example, the second of five files named a.txt gives "2 / 5
   	        // a.txt", while measureCountCurrent holds the zero-based index 1.
   	        measureString1 = (iFile + 1) + " / " + fileOpenTxtArray.length + " " +
   	        		 fileOpenTxtArray[iFile].getName();
        	// テキストファイルから保存
    		process10(
    				fileOpenTxtArray[iFile], 
    				folderSaveTxt,
    				checkInfoChecked, 
    				checkInfoConfirm
    				);
    		// 中断判定
            if (measureCanceled) {
                // Cancellation is checked only between files, so the file in progress is finished
                // and written before the loop stops.
                break;
            }
        }
        // 中断されたかどうか判定する
        if (measureCanceled) {
            landReport.report(Reportable.REPORT, 
            		"\u51e6\u7406\u304c\u9014\u4e2d\u3067\u30ad\u30e3\u30f3\u30bb\u30eb\u3055\u308c\u307e\u3057\u305f"); 
        } 
   }
    
    /**
     * 処理10(テキストファイルから保存)
     * @param fileOpenTxt 読み込みファイル
     * @param folderSaveTxt 保存フォルダ
     * @param checkInfoChecked 確認すべきチェック
     * @param checkInfoConfirm ユーザによって確認されたチェック
     */
    private void process10(
    		File fileOpenTxt,
    		File folderSaveTxt,
    		CheckInfo checkInfoChecked,
			CheckInfo checkInfoConfirm
			) {
        String fileTxtName = fileOpenTxt.getName();
        Chk.wrt("TINTxtToTinTxtClipping0Action::process10 fileName=[" + fileTxtName + "]");
        // TIN(.txt)ファイル名から地図情報の表題部を得る
        String headerSheet = StringUtil.getBodyName(fileTxtName);
		Chk.wrt("TINDivideByAltitudeAction::process10 bodyName=[" + headerSheet + "]");
		// 先頭のTINを取り去る
        if (headerSheet.indexOf("Tin") == 0 || headerSheet.indexOf("TIN") == 0) {
        	headerSheet = headerSheet.substring(3, headerSheet.length());
		}
		// 地図レベルを取得する
		boolean isMapLevel002500Four = tinTxtToTinTxtClipping0Dialog.isMapLevel002500Four();
		boolean isMapLevelNormal = tinTxtToTinTxtClipping0Dialog.isMapLevelNormal();
		// 地図レベルから矩形領域を設定する
		Rect2d rect2dSheet = null;
		// Any map level selection other than the 2500 four-way split falls through to
		// getSheetRectMultiple.
		if (isMapLevel002500Four) {
			rect2dSheet = SheetUtil.getSheetRect2500Four(headerSheet, true);
		} else {
			rect2dSheet = SheetUtil.getSheetRectMultiple(headerSheet);
		}

		// A name that yields no rectangle skips only this file, and process03 continues with the
		// next one.
		if (rect2dSheet == null) {
		    Chk.wrt("TINTxtToTinTxtClipping0Action::processSaveJpg null rect2d");
		    landReport.report(Reportable.WARNING, 
                		              fileOpenTxt.getAbsolutePath() + " の " +
                		              headerSheet +
                		              " \u304b\u3089\u56f3\u90ed\u304c\u7279\u5b9a\u3067\u304d\u307e\u305b\u3093");
		    return;
		}
		Chk.wrt("TINTxtToTinTxtClipping0Action::process10 rect2dSheet " + rect2dSheet);
		// TIN(.txt)ファイルから三角形の配列を取得する
		TriPoint[] triPointAll = TINTxtReader.createTriPointArray(fileOpenTxt, landReport, true);
		// A null triangle array also skips the file; this method adds no warning of its own for
		// that case.
		if (triPointAll == null) {
			return;
		}
		Chk.wrt("TINTxtToTinTxtClipping0Action::process10 triPoint0.length=" + triPointAll.length);
		// TIN(.txt)ファイルから三角形の範囲を取得する
		Rect3d rect3dOrg = new Rect3d();
		// The bounding box of all input triangles, taken before clipping, gives the checked entry
		// its outline and icon position.
		rect3dOrg.expand(triPointAll);
		String checkpointTitle0 = "TIN\u306e\u4e09\u89d2\u5f62\u306e\u7bc4\u56f2" + " " + fileOpenTxt.getName();
        String labelBullet = checkpointTitle0 + 
			" \u4e09\u89d2\u5f62\u306e\u6570=" + Fmt.insertComma(triPointAll.length);
        Polyline3d polyline3dBox1 = rect3dOrg.createPolyline3dBox1(); 
        Point3d point3dIcon = rect3dOrg.createPoint3d();
        // The counter is incremented before use and is not reset in this method, so entries are
        // numbered consecutively across the whole batch.
        consecutiveChecked++;
        checkInfoChecked.addInfo(
                consecutiveChecked, 
                labelBullet, // point3dIconのラベル  
                polyline3dBox1, // 確認すべき幾何図形
                point3dIcon, // 確認アイコン
                polyline3dBox1); // 説明用幾何図形
		// 図郭の範囲で三角形をクリッピングする
		RoundNumber roundNumberInput = new RoundNumber(3,3,3);
		// Clips against the sheet's minX, minY, maxX and maxY in plan, passing the RoundNumber
		// built just above.
		TriPoint[] triPointClipAll = TINUtil.getClippedTriPoint(
				triPointAll, 
				rect2dSheet.minX, 
				rect2dSheet.minY, 
				rect2dSheet.maxX, 
				rect2dSheet.maxY, 
				roundNumberInput);
		// Only a null result is treated as "nothing inside". In that case a warning is reported,
		// and neither a confirm entry nor an output file is produced for this file.
		if (triPointClipAll == null) {
			landReport.report(Reportable.WARNING, 
					              fileOpenTxt.getAbsolutePath() + " には " +
					              headerSheet + " \u306e\u56f3\u90ed\u5185\u306b\u5165\u308b\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u304c\u3042\u308a\u307e\u305b\u3093");
			return;
		}
		String checkpointTitle1 = "\u30d5\u30a1\u30a4\u30eb\u540d\u304b\u3089\u306e\u7bc4\u56f2" + " " + fileOpenTxt.getName();
        labelBullet = checkpointTitle1 + 
			" \u4e09\u89d2\u5f62\u306e\u6570=" + Fmt.insertComma(triPointClipAll.length);
        // Unlike the checked entry, the confirm entry outlines the sheet rectangle and carries the
        // clipped triangle count.
        Polyline3d polyline3dBox2 = rect2dSheet.createPolyline3d(); 
        Point3d point3dIcon1 = rect2dSheet.createPoint3d();
        consecutiveConfirm++;
        checkInfoConfirm.addInfo(
                consecutiveConfirm, 
                labelBullet, // point3dIconのラベル  
                polyline3dBox2, // 確認すべき幾何図形
                point3dIcon1, // 確認アイコン
                polyline3dBox2); // 説明用幾何図形
	   
		// The input file is examined once more, and the result is passed to the writer as its
		// format flag.
		boolean isFirstClassCode = TXTFileUtil.isTinTxtFile_10(fileOpenTxt, landReport);
		Chk.wrt("TINTxtToTinTxtClipping0Action::process10 isFirstClassCode = " + isFirstClassCode);
		
	    // TIN(.txt)ファイルに保存する	
		File targetFile = new File(folderSaveTxt, fileOpenTxt.getName());
		TINTxtWriterUtil.saveTinTxt(triPointClipAll, targetFile, isFirstClassCode, hasLicense, landReport);

	}
    
	
}
