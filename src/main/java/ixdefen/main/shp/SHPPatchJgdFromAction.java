/*
 * Applies coordinate replacements from a folder of ".out" text files to a folder of shapefiles and
 * writes the changed shapefiles to a save folder. processDialog must run first: it shows the
 * dialog and checks the input folder, and process02 later reads its paths from that same dialog.
 * For each .shp file, process03 finds the .out file with the same body name and turns it into a
 * key-to-point map with createHashMap. It then reads the shapefile and sends it to the point or
 * poly routine. That routine swaps every vertex for the mapped point, reports the spread of the
 * shifts and writes the file. Progress, cancel state, the license flag and the report all live in
 * fields inherited from WelraTroAction.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/** <p>
 *  Shape File PatchJGDからのoutファイルの座標配列の前後を取り換えるもの
 *       新規ファイル名の先頭にHは付加しない
 *
 *  注意 2座標版のみ対応する
 */
public class SHPPatchJgdFromAction extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * Passed to the superclass as the menu name and also used as the dialog title.
     */
    private static final String MENU_NAME =
      "シェープファイルにPatchJGDからのoutファイルを反映";

	// ★ダイアログ
	private SHPPatchJgdFromDialog shpPatchJgdFromDialog;

	/**
	 * コンストラクタ
	 * @param ismain
	 * @param appMediator
	 */
	public SHPPatchJgdFromAction(
			final boolean ismain,
			final AppMediator appMediator) {

		super(MENU_NAME, ismain, appMediator);
	}


	/**
	 * ダイアログ処理<br>
	 * ★ダイアログ処理
	 * @return
	 */
	@Override
	public boolean processDialog() {

		// hasLicense is only set to true here and never cleared, so once a license check passes it
		// stays true for later runs of this action.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			appMediator.showWarningDialog(
					menuName,
					"ライセンスがないので、一部のデータしか保存しません");
		}

		LandFrame frame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once. Later runs reuse it and call only
		// initialize, so it keeps the position and size from the first time.
		if (shpPatchJgdFromDialog == null) {
			shpPatchJgdFromDialog = new SHPPatchJgdFromDialog(MENU_NAME, appMediator);
			shpPatchJgdFromDialog.initialize();

			// 画面を中央にする
			shpPatchJgdFromDialog.pack();
			shpPatchJgdFromDialog.setLocationToCenter(frame);
		} else {
			shpPatchJgdFromDialog.initialize();
		}
		// Modalなので、戻ってきたら処理を継続する
		shpPatchJgdFromDialog.setVisible(true);
		// Cancelling the dialog ends the action before any folder checks or file work.
		if (!shpPatchJgdFromDialog.isOK()) {
			return false;
		}

		String openShp = shpPatchJgdFromDialog.getOpenShp();
		// Only the input shapefile folder is checked here. The .out and save folders are checked
		// later in process02, after the dialog has closed.
		if ((openShp == null) || (openShp.length() == 0)) {
			appMediator.showWarningDialog(
					"入力フォルダが指定されていません");
			return false;
		}
		File shpDir = new File(openShp);
		if (!shpDir.exists()) {
			appMediator.showWarningDialog(
					"フォルダ[" + openShp + "]がありません");
			return false;
		}
		if (!shpDir.isDirectory()) {
			appMediator.showWarningDialog(
					"フォルダ[" + openShp + "]はフォルダではありません");
			return false;
		}

		// listFiles returns null on an I/O error. This accepts a folder holding any files at all,
		// and the check for actual .shp files comes in process02.
		File[] files = shpDir.listFiles();
		if ((files == null) || (files.length == 0)) {
			appMediator.showWarningDialog(
					"フォルダ[" + openShp + "]にファイルがありません");
			return false;
		}
		return true;
	}

	/**
	 * 処理1
	 * @return
	 */
	 @Override
	 public boolean process00(
			 final CheckInfo ci,
			 final CheckInfo ciForCheckRib,
			 final Rect3d tBox,
			 final GeoStateEdit edit) {

		 // Always returns true whatever happens in process01. Failures only show up as warning
		 // dialogs and report lines.
		 process01(
				 ci, ciForCheckRib, tBox);

		 return true;
	 }

	/**
	 * 処理1<br>
	 */
	 private void process01(
			 final CheckInfo ci,
			 final CheckInfo ciForCheckRib,
			 final Rect3d totalBox) {

		 // Both Z bounds are set to the same value before process02 grows the box with each
		 // shapefile's bounding box.
		 totalBox.minZ = -999;
		 totalBox.maxZ = -999;
		 //------------------------------------------------------
		 // 座標リスト設定
		 //------------------------------------------------------
		 process02(
				 ci, ciForCheckRib, totalBox);

		 // measureCanceled is inherited and can be set during the file loop. When it is set, only
		 // the cancel message is reported and the first-time scene setup below is skipped.
		 if (measureCanceled) {
			 landReport.report(
					 Reportable.REPORT,
					 "処理が途中でキャンセルされました");
		 } else if (appMediator.getTotalDataBox() == null) {
			 TrunkScene trunkScene
			 	= appMediator.getTrunkScene();
			 if (trunkScene != null) {
				trunkScene.addMapRectangle(
						totalBox, false);
				Point3d point3d = trunkScene.getCenter();
				if (point3d != null) {
					appMediator.updateRefCoord(
							point3d, 0, 0);
				}
			 }
		 }

		 //------------------------------------------------------
		 // 作業後処理
		 //------------------------------------------------------
		 TrunkScene trunkScene
		 	= appMediator.getTrunkScene();
		 // Runs whether or not the run was cancelled. If the scene still has no centre, it falls
		 // back to the application's total data box, so updateRefCoord may run a second time with
		 // the same centre.
		 if (trunkScene != null) {
			 Point3d point3d = trunkScene.getCenter();
			 if (point3d ==null) {
				 Rect3d rect3d = appMediator.getTotalDataBox();
				 if (rect3d != null) {
					 trunkScene.addMapRectangle(
							 rect3d, false);
					 point3d = trunkScene.getCenter();
				 }
			 }
			 if (point3d != null) {
				 appMediator.updateRefCoord(
						 point3d, 0, 0);
			 }
		 }
	 }

    /**
     * 処理2 入力フォルダの.shpファイルごとにoutファイルを反映する<br>
     * @param ci
     * @param ciForCheckRib
     * @param totalBox
     */
    private void process02(
    		final CheckInfo ci,
    		final CheckInfo ciForCheckRib,
    		final Rect3d totalBox) {

  		// The paths are read again from the dialog, so the dialog must still hold the values
  		// confirmed in processDialog.
  		String openShp = shpPatchJgdFromDialog.getOpenShp();
		File shpDir = new File(openShp);
		File[] inFiles = SHPUtil.listupShpFiles(
				shpDir, landReport);
	    if ((inFiles == null) || (inFiles.length == 0)) {
	         appMediator.showWarningDialog(
	     			"フォルダ[" + openShp + "]に.shpファイルがありません");
	         return;
	    }

	    String openTxt = shpPatchJgdFromDialog.getOpenTxt();
		File outDir = new File(openTxt);
		// Only existence is tested. If the path is a plain file, listFiles returns null and the
		// next check rejects it.
		if (!outDir.exists()) {
			appMediator.showWarningDialog(
					"フォルダ[" + outDir + "]がありません");
			return;
		}
		File[] outFiles = outDir.listFiles();
		if ((outFiles == null) || (outFiles.length == 0)) {
			appMediator.showWarningDialog(
					"フォルダ[" + openTxt + "]にファイルがありません");
			return;
		}

	    String saveShp = shpPatchJgdFromDialog.getSaveShp();
		File saveDir = new File(saveShp);
		// Only existence is tested. Each output takes its input's file name, so a save folder
		// equal to the input folder overwrites the source files.
		if (!saveDir.exists()) {
			appMediator.showWarningDialog(
					"フォルダ[" + saveDir + "]がありません");
			return;
		}

    	// Inherited counters are reset so that each run starts its confirmations fresh.
    	consecutiveChecked = 0;
    	consecutiveConfirm = 0;

   		// measureCountAll, measureCountCurrent and measureString0 feed the inherited progress
   		// display. The current index is zero-based, while the shown text counts from 1, e.g. "1 /
   		// 3 a.shp".
   		measureCountAll = inFiles.length;
    	for (int i = 0; i < inFiles.length; i++) {
    		measureCountCurrent = i;
			measureString0 = (i + 1) + " / " +
					inFiles.length + " " + inFiles[i].getName();

    		String inFileName = inFiles[i].getName();
    		process03(
    				inFiles[i], outDir, saveDir,
    				ci, totalBox);

     		// Brings the latest report row into view after each file.
     		landReport.showLastRow();
    	}
    }

    /**
     * 処理3
     * @param inFile
     * @param outDir
     * @param saveDir
     * @param ci
     * @param totalBox
     */
    private void process03(
    		final File inFile,
    		final File outDir,
    		final File saveDir,
    		final CheckInfo ci,
    		final Rect3d totalBox) {

		landReport.report(Reportable.SEPARATOR,
				null);

		// "ファイル名..."
		landReport.report(Reportable.REPORT,
				inFile.getName() + "...");

		// 入力ファイルに対してoutファイル
		String body = StringUtil.getBodyName(inFile.getName());
    	// The .out file is paired with its input only by body name, e.g. body "road" looks for
    	// "road.out" in outDir. A missing one skips that shapefile with a warning.
    	File outFile = new File(outDir, body + ".out");
        if (!outFile.exists()) {
            landReport.report(
            	Reportable.WARNING,
            	outFile.getAbsolutePath() + "がありません");
            return;
        }
        // Debug trace of the matched .out file name.
        Chk.wrt("SHPPatchJgdFromAction::process03 matxh " + outFile.getName());

        // The map is built before the shapefile is read, so a bad .out file means the shapefile is
        // never opened.
        HashMap hashMap = createHashMap(
        		outFile);
        if (hashMap == null) {
        	return;
        }

		// A null result means the read failed. That file is skipped and the loop in process02
		// moves on to the next one.
		SHPData shpData = SHPReadAction.readShpFile(inFile, appMediator);
    	if (shpData == null) {
    		return;
    	}
    	// 外接矩形
    	totalBox.expand(shpData.getBoundingBox());

    	// Poly types go first. Any other type that is not a point type is reported and not
    	// written.
    	if (shpData.isPoly()) {
    		process04Poly(
    				shpData, hashMap, saveDir, ci);
    	} else if (shpData.isPoint()) {
    		process04Point(
    				shpData, hashMap, saveDir, ci);
    	} else {
            landReport.report(
                    Reportable.WARNING,
                    "未対応のシェープタイプ=" + shpData.getShapeType() + "です");
    	}
    }

    /**
     * 処理4Point
     * @param shpData
     * @param hashMap
     * @param saveDir
     * @param ci
     * @return
     */
    private boolean process04Point(
    		final SHPData shpData,
    		final HashMap hashMap,
    		final File saveDir,
    		final CheckInfo ci) {

        // recordNo and partNo are positions inside the alive arrays, so the .out keys must use the
        // same positions for lookups to match.
        SHPRecord[] array = shpData.getRecordArrayAlive();
        if ((array == null) || (array.length == 0)) {
        	return false;
        }

        int xyCount = 0;
        // The extremes start at the infinities. With no converted points they stay infinite in the
        // report.
        double minDx = Double.POSITIVE_INFINITY;
        double minDy = Double.POSITIVE_INFINITY;
        double maxDx = Double.NEGATIVE_INFINITY;
        double maxDy = Double.NEGATIVE_INFINITY;
        for (int recordNo = 0; recordNo < array.length; recordNo++) {
    		SHPPoint[] shpPoint = array[recordNo].getShpPointAlive();
    		if (shpPoint == null) {
    			continue;
    		}
    		for (int partNo = 0; partNo < shpPoint.length; partNo++) {
    			double pointX = shpPoint[partNo].getCoordX();
    			double pointY = shpPoint[partNo].getCoordY();

    	        String key = SHPPatchJgdToAction.createKey2(
    	        		recordNo, partNo);
    	        Point2d point2d = (Point2d)hashMap.get(key);
    	        // One missing key stops the whole file without writing it. Points already replaced
    	        // earlier in the loop stay changed in the in-memory data.
    	        if (point2d == null) {
    	            landReport.report(
    	                Reportable.WARNING,
    	                shpData.getFileName() + "の変換でoutファイルに「" + key + "」がありません");
    	            landReport.report(
    	                Reportable.WARNING,
    	                shpData.getFileName() + "の変換を中止します");
    	            return false;
    	        }

    	        // The shift is new minus old, e.g. old X 1000.00 and mapped X 1000.25 give dx
    	        // 0.25. X is reported as the east shift and Y as the north shift.
    	        double dx = point2d.x - pointX;
    	        double dy = point2d.y - pointY;
    	        minDx = (dx < minDx) ? dx : minDx;
    	        minDy = (dy < minDy) ? dy : minDy;
    	        maxDx = (dx > maxDx) ? dx : maxDx;
    	        maxDy = (dy > maxDy) ? dy : maxDy;
    	        shpPoint[partNo].setXY(
    	        		point2d.x, point2d.y, false);

                xyCount++;
   			}
        }
        landReport.report(Reportable.REPORT,
        		shpData.getFileName() + " 変換したXY座標の数=" + xyCount);
        landReport.report(Reportable.REPORT,
        		shpData.getFileName() + " 東への移動の最大値=" + Fmt.fmt(maxDx, 4));
        landReport.report(Reportable.REPORT,
        		shpData.getFileName() + " 東への移動の最小値=" + Fmt.fmt(minDx, 4));
        landReport.report(Reportable.REPORT,
        		shpData.getFileName() + " 北への移動の最大値=" + Fmt.fmt(maxDy, 4));
        landReport.report(Reportable.REPORT,
        		shpData.getFileName() + " 北への移動の最小値=" + Fmt.fmt(minDy, 4));

        // The output keeps the input's file name and goes into saveDir.
        File outFile = new File(saveDir, shpData.getFileName());
		// The export flag passed to the writer is true exactly when there is no license.
		boolean isExportShp = !(hasLicense);

		return SHPWriteUtil.writeShpPoint(
				outFile.getAbsolutePath(), shpData, 0, -1,
				false, landReport, isExportShp);
    }

    /**
     * 処理4Poly<br>
     * @param shpData
     * @param hashMap
     * @param saveDir
     * @param ci
     * @return
     */
    private boolean process04Poly(
    		final SHPData shpData,
    		final HashMap hashMap,
    		final File saveDir,
    		final CheckInfo ci) {

        // Unlike the point routine, an empty record set is reported here before the routine gives
        // up.
        SHPRecord[] array = shpData.getRecordArrayAlive();
        if ((array == null) || (array.length == 0)) {
  			landReport.report(Reportable.WARNING,
        			shpData.getFileName() + "にはレコードがありません");
  			landReport.report(Reportable.WARNING,
        			shpData.getFileName() + "の変換を中止します");
            return false;
        }

        int xyCount = 0;
        double minDx = Double.POSITIVE_INFINITY;
        double minDy = Double.POSITIVE_INFINITY;
        double maxDx = Double.NEGATIVE_INFINITY;
        double maxDy = Double.NEGATIVE_INFINITY;
        for (int recordNo = 0; recordNo < array.length; recordNo++) {
    		SHPPolyline[] shpPolyline = array[recordNo].getShpPolylineAlive();
    		if (shpPolyline == null) {
    			continue;
    		}
    		for (int partNo = 0; partNo < shpPolyline.length; partNo++) {
    			// count drives the vertex loop. The old X and Y are read from the arrays before
    			// setXY replaces vertex i, so dx and dy compare the old value with the new one.
    			int count = shpPolyline[partNo].getCount();
    			double[] xArray = shpPolyline[partNo].getX();
    			double[] yArray = shpPolyline[partNo].getY();
    			for (int i = 0; i < count; i++) {
    				// Each vertex key is built from record, part and vertex index, e.g. record 2,
    				// part 0, vertex 5. A lookup only matches if the .out file used the same
    				// scheme.
    				String key = SHPPatchJgdToAction.createKey3(
    						recordNo, partNo, i);
    		        Point2d point2d = (Point2d)hashMap.get(key);
    		        if (point2d == null) {
    		            landReport.report(
    		                Reportable.WARNING,
    		                shpData.getFileName() + "の変換でoutファイルに「" + key + "」がありません");
    		            landReport.report(
    		                Reportable.WARNING,
    		                shpData.getFileName() + "の変換を中止します");
    		            // Vertices already replaced in this shapefile stay changed in memory, but
    		            // the file is not written.
    		            return false;
    		        }

    		        double dx = point2d.x - xArray[i];
    		        double dy = point2d.y - yArray[i];
    		        minDx = (dx < minDx) ? dx : minDx;
    		        minDy = (dy < minDy) ? dy : minDy;
    		        maxDx = (dx > maxDx) ? dx : maxDx;
    		        maxDy = (dy > maxDy) ? dy : maxDy;
    		        shpPolyline[partNo].setXY(
    		        		i, point2d.x, point2d.y);

     	            xyCount++;
    			}
    		}
        }
        landReport.report(Reportable.REPORT,
        		shpData.getFileName() + " 変換したXY座標の数=" + xyCount);
        landReport.report(Reportable.REPORT,
        		shpData.getFileName() + " 東への移動の最大値=" + Fmt.fmt(maxDx, 4));
        landReport.report(Reportable.REPORT,
        		shpData.getFileName() + " 東への移動の最小値=" + Fmt.fmt(minDx, 4));
        landReport.report(Reportable.REPORT,
        		shpData.getFileName() + " 北への移動の最大値=" + Fmt.fmt(maxDy, 4));
        landReport.report(Reportable.REPORT,
        		shpData.getFileName() + " 北への移動の最小値=" + Fmt.fmt(minDy, 4));

     	//----------------------------------------
        // writer
        //----------------------------------------
     	File outFile = new File(saveDir, shpData.getFileName());
		// The export flag passed to the writer is true exactly when there is no license.
		boolean isExportShp = !(hasLicense);
		return SHPWriteUtil.writeShpPoly(
				outFile.getAbsolutePath(), shpData, 0, -1,
				false, landReport, isExportShp);
    }


    /**
     * Reads the .out file as whitespace-separated columns and maps each row's key column to a
     * point built from two numeric columns. Returns null only when the file cannot be read.
     */
    private HashMap createHashMap(
    		final File outFile) {

    	CSVData csvData = TXTFileUtil.readTxtOfSpace(
    			outFile, landReport);
    	if (csvData == null) {
    		return null;
    	}
    	int nRows = csvData.getRowCount();
       	landReport.report(Reportable.REPORT,
    			outFile.getName() + " 行数=" + nRows);

        HashMap<String, Point2d> hashMap
        	= new HashMap<String, Point2d>(nRows);
        for (int row = 0; row < nRows; row++) {
    		int nCol = csvData.getColumnCount(row);

    		String keyString = null;
    		String pointXString = null;
    		String pointYString = null;
    		// With three columns the first is read as Y and the second as X, which swaps their
    		// order. For example, "35.5 139.7 k" maps k to (139.7, 35.5).
    		if (nCol == 3) {
    			pointXString = csvData.getString(row, 1);
    			pointYString = csvData.getString(row, 0);
    			keyString = csvData.getString(row, 2);
    		} else if (nCol == 5) {
    			pointXString = csvData.getString(row, 3);
    			pointYString = csvData.getString(row, 2);
    			keyString = csvData.getString(row, 4);
    		} else {
        		// 2座標のみとする
    			continue;
    		}
    		// Missing or empty fields drop the row without any message, so the final point count
    		// can be lower than the row count.
    		if ((pointXString == null) || (pointYString == null)
    				|| (keyString == null)) {
    			// 未対応
    			continue;
    		}
    		if ((pointXString.length() == 0) || (pointYString.length() == 0)
    				|| (keyString.length() == 0)) {
    			// 未対応
    			continue;
    		}

    		double dx = 0;
    		double dy = 0;
    		// A non-numeric coordinate drops the row and leaves only a debug trace, not a report
    		// warning.
    		if (!StringUtil.isNumber(pointXString)) {
    			Chk.wrt("SHPPatchJgdFromAction::createHashMap stringX " + pointXString);

    			continue;
    		}
    		if (!StringUtil.isNumber(pointYString)) {
    			Chk.wrt("SHPPatchJgdFromAction::createHashMap stringY " + pointYString);
    			continue;
    		}
    		dx = StringUtil.parseDouble(pointXString);
			dy = StringUtil.parseDouble(pointYString);

    		Point2d point2d = new Point2d(dx, dy);
    		// A repeated key overwrites the earlier point, so the later row wins.
    		hashMap.put(keyString, point2d);
        }
    	// Reports how many distinct keys were kept, which can be fewer than the row count reported
    	// above.
    	landReport.report(Reportable.REPORT,
    			outFile.getName() + " 点数=" + hashMap.size());

    	return hashMap;
    }
}
