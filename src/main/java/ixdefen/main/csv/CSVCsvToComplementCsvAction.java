/*
 * Reads every point file of one chosen type from an input folder, re-samples its heights on a grid
 * five times finer than the read grid, and writes the filled points to a file of the same name in
 * an output folder. processDialog shows and checks the dialog, and process00 then runs the chain
 * process01, process02, process03, process04 and saveCsv0/saveCsv1 in that order. The dialog field
 * is the shared state: each step reads its folders, columns, grid size and format again. The
 * dialog is only built in processDialog, so that must run before process00. Progress goes out
 * through the inherited measure fields, and results go to landReport.
 */
package ixdefen.main.csv;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * One dialog instance is kept for the action's lifetime, so later runs reinitialize it instead of
 * building and placing it again.
 */
public class CSVCsvToComplementCsvAction extends WelraTroAction {

	/**
    * <p>シリアルバージョン</p>
    */
    private static final long serialVersionUID = 1L;
    
	/**
	 * <p>メニューに表示される文字列</p>
	 */
	private static final String MENU_NAME = "グリッドのポイントを補間";

	/**
	 * CSVファイルからCSVファイルへの変換ダイアログ
	 */
	private CSVCsvToComplementCsvDialog csvCsvToComplementCsvDialog = null;
	
	/**
	 * <p>コンストラクター(1)</p>
	 * @param hasLicense ライセンスがある場合はtrue
	 * @param appMediator アプリケーションモーダレータ
	 */
	public CSVCsvToComplementCsvAction(final boolean hasLicense, final AppMediator appMediator) {

		// The menu label is also passed to the dialog as its title in processDialog.
		super(MENU_NAME, appMediator);
	
		//ライセンスの設定
		this.hasLicense = hasLicense;
		//アプリケーションモーダレータの設定
		this.appMediator = appMediator;
	}
	
	/**
	 * Returns true only when OK was pressed, both folders exist as directories, and the input
	 * folder holds at least one file of the chosen format. Each failed check shows a warning and
	 * returns false.
	 */
	@Override
	public boolean processDialog() {
		
		// The frame is needed only to center the dialog the first time it is built.
		LandFrame landFrame = appMediator.getLandFrame();
		
	    //最初の呼び出し
		if (csvCsvToComplementCsvDialog == null) {

			// (A)ダイアログの生成
			csvCsvToComplementCsvDialog = new CSVCsvToComplementCsvDialog(MENU_NAME, appMediator);
			
			//(B)ダイアログの初期化
			csvCsvToComplementCsvDialog.initialize();
		
			//(C)ダイアログの大きさを確定(初回だけ行う)
			csvCsvToComplementCsvDialog.pack();
			
			//(D)ダイアログの出現位置補正(初回だけ行う)
			csvCsvToComplementCsvDialog.setLocationToCenter(landFrame);
			
		//(X)↑以外
		} else {

		    //ダイアログの初期化
			csvCsvToComplementCsvDialog.initialize();
		}

		//ダイアログの表示
		csvCsvToComplementCsvDialog.setVisible(true);
		
		//OKボタンが押されていなければ戻る
		if(!csvCsvToComplementCsvDialog.isOK())
		{
		    
			// On cancel, this returns before the report panel is shown or the status bar is
			// cleared.
			return false;
		}
        
		//----------------------------------------------------------------
		//このへんから先はOKボタンが押されたときだけ実行される
		//----------------------------------------------------------------

		//報告画面を表示
		appMediator.popReportPanel();

		//状態表示の初期化
		appMediator.messageToStatusbar(null);
		
		
		
		//対象フォルダ
		String openCsv = csvCsvToComplementCsvDialog.getOpenCsv();
		//出力し先フォルダ
		String saveCsv = null;
		
		//--------------------------------------------------------------------------
		//▽前処理
		//--------------------------------------------------------------------------
		//パラメーターのチェック
		if (openCsv == null ||
		    openCsv.length() == 0) {

			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File openDir = new File(openCsv);
		if (!openDir.exists()) {

			appMediator.showWarningDialog("フォルダ[" + openCsv + "]がありません");
			return false;
		}
		if (!openDir.isDirectory()) {

			appMediator.showWarningDialog("フォルダ[" + openCsv + "]はフォルダではありません");
			return false;
		}

		//対象ファイル配列
		File[] inFiles = openDir.listFiles();
		// listFiles gives null when the path cannot be listed, so null and an empty array are
		// treated alike.
		if (inFiles == null || inFiles.length == 0) {
			
			appMediator.showWarningDialog("フォルダ[" + openCsv + "]にファイルがありません");
			return false;
		}
		

		saveCsv = csvCsvToComplementCsvDialog.getSaveCsv();
		if (saveCsv == null ||
		    saveCsv.length() == 0) {

			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return false;
		}
		//出力先フォルダ
		File saveDir = new File(saveCsv);
		if (!saveDir.exists()) {

			appMediator.showWarningDialog("フォルダ[" + saveCsv + "]がありません");
			return false;
		}
		if (!saveDir.isDirectory()) {

			appMediator.showWarningDialog("フォルダ[" + saveCsv + "]はフォルダではありません");
			return false;
		}

		//ファイル選別
        String extension = "csv";
        // The format flags are tested in order and the last true one wins. For example, if both
        // txt and dat were set, the extension ends up as dat. If no flag is set it stays csv.
        if (csvCsvToComplementCsvDialog.isFormatCsv()) {
            
            extension = "csv";
        }
        if (csvCsvToComplementCsvDialog.isFormatTxt()) {
            
            extension = "txt";
        }
        if (csvCsvToComplementCsvDialog.isFormatDat()) {
            
            extension = "dat";
        }
        if (csvCsvToComplementCsvDialog.isFormatSim()) {
            
            extension = "sim";
        }
        ArrayList<File> fileList = new ArrayList<File>(inFiles.length);
	    for (int i = 0; i < inFiles.length; i++) {
        
	        if(StringUtil.isSameExtension(inFiles[i].getName(), extension)) {

	            fileList.add(inFiles[i]);
	        }
	    }

		// Other files and subfolders in the input folder are ignored, so a folder with no file of
		// the chosen extension is rejected here.
		if (fileList.isEmpty()) {
			
			appMediator.showWarningDialog("フォルダ[" + openCsv + "]には拡張子" + extension + "のファイルがありません");
			return false;
		}
		
		//正常終了
		return true;
	}
	
	//======================================================================
	//実行処理
	//======================================================================

	/**
	 * メイン処理呼び出し部(1)
	 */
	@Override
	public boolean process00(CheckInfo plane, CheckInfo verticalPlanes, Rect3d boundingRect) {

	    //メイン処理呼び出し
	    process01(plane, verticalPlanes, boundingRect);
        
		//正常終了
		return true;
	}
	
	//------------------------------------------------------------
	/**
	 * メイン処理呼び出し部(2)
	 * @param plane 処理に渡す情報
	 * @param verticalPlanes 未使用
	 * @param boundingRect 未使用
	 */
	public void process01(CheckInfo plane, CheckInfo verticalPlanes, Rect3d boundingRect) {
		

		

		//対象フォルダ
		String openCsv = csvCsvToComplementCsvDialog.getOpenCsv();
		// Repeats every check of processDialog, reading the dialog again. A folder that was
		// removed or emptied in the meantime stops the run with a warning instead of failing
		// during reading or saving.
		if (openCsv == null || openCsv.length() == 0) {

			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}
		File openDir = new File(openCsv);
		if (!openDir.exists()) {

			appMediator.showWarningDialog("フォルダ[" + openCsv + "]がありません");
			return;
		}
		if (!openDir.isDirectory()) {

			appMediator.showWarningDialog("フォルダ[" + openCsv + "]はフォルダではありません");
			return;
		}
        
		//対象ファイル配列
		File[] inFiles = openDir.listFiles();
		if (inFiles == null || inFiles.length == 0) {
			
			appMediator.showWarningDialog("フォルダ[" + openCsv + "]にファイルがありません");
			return;
		}

		//ファイル選別
        String extension = "csv";
        if (csvCsvToComplementCsvDialog.isFormatCsv()) {
            
            extension = "csv";
        }
        if (csvCsvToComplementCsvDialog.isFormatTxt()) {
            
            extension = "txt";
        }
        if (csvCsvToComplementCsvDialog.isFormatDat()) {
            
            extension = "dat";
        }
        if (csvCsvToComplementCsvDialog.isFormatSim()) {
            
            extension = "sim";
        }
        ArrayList<File> fileList = new ArrayList<File>(inFiles.length);
	    for (int i = 0; i < inFiles.length; i++) {
        
	        if(StringUtil.isSameExtension(inFiles[i].getName(), extension)) {

	            fileList.add(inFiles[i]);
	        }
	    }

		if (fileList.isEmpty()) {
			
			appMediator.showWarningDialog("フォルダ[" + openCsv + "]には拡張子" + extension + "のファイルがありません");
			return;
		}

		// toArray gives Object[], and arraycopy copies it into a File[]. The copy succeeds because
		// the list holds only File objects.
		Object[] inFileObject = fileList.toArray(); 
		
		//File配列に変換する
		File[] targetFiles = new File[inFileObject.length];

		System.arraycopy(inFileObject, 0, targetFiles, 0, inFileObject.length);

		//パラメーターのチェック
		String saveCsv = csvCsvToComplementCsvDialog.getSaveCsv();
		if (saveCsv == null ||
		    saveCsv.length() == 0) {

			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File saveDir = new File(saveCsv);
		if (!saveDir.exists()) {

			appMediator.showWarningDialog("フォルダ[" + saveCsv + "]がありません");
			return;
		}
		if (!saveDir.isDirectory()) {

			appMediator.showWarningDialog("フォルダ[" + saveCsv + "]はフォルダではありません");
			return;
		}
		// Only the filtered files reach the per-file loop. The plane argument is passed along but
		// unused by the later steps.
		process02(targetFiles, saveDir, plane);

	}


	
	//------------------------------------------------------------
	/**
	 * <p>メイン処理</p>
	 * @param inFiles 読み込み対象となるテキストファイルの配列
	 * @param saveDir 出力先フォルダ
	 */

	private void process02(File[] inFiles, File saveDir, CheckInfo plane){
		
		
		
		String saveName;
		// Files are handled one at a time in listing order. The progress text reads, for example,
		// "2 / 5 a.csv".
		for (int i = 0; i < inFiles.length; i++) {

		    //---------------------------------------------------------------
			//報告パネルのメッセージを更新
		    measureString0 = (i + 1) + " / " + inFiles.length + " "
                                                    + inFiles[i].getName();
		    //---------------------------------------------------------------
			
		    saveName = StringUtil.getBodyName(inFiles[i].getName());
		    // The output keeps the full input name and extension. FileOutputStream truncates any
		    // existing file of that name in the output folder.
		    File saveFile = new File(saveDir, inFiles[i].getName());
		    process03(inFiles[i], saveFile, plane);
		}

	}
	
	//------------------------------------------------------------

	
	private void process03(File inFile, File saveFile, CheckInfo plane) {

		//状態表示の初期化
		measureString0 = "リード " + inFile.getAbsolutePath();
	
		//点データ
		Point3s[] calcPoints = null;
		
		//読み込み列
		int readColumnY = csvCsvToComplementCsvDialog.getColumnIndexY();
		// Each column index comes from the dialog on every file, so all files in one run share the
		// same layout and grid size.
		int readColumnX = csvCsvToComplementCsvDialog.getColumnIndexX();
		int readColumnZ = csvCsvToComplementCsvDialog.getColumnIndexZ();
	
		//読み込みグリッドサイズ
		double gridSize = csvCsvToComplementCsvDialog.getGridSize();
		
		// ＴＸＴファイルを読み込み 
	    calcPoints = TXTReadPointUtil.readPointFile0(inFile,
	                                                 readColumnY, 
	                                                 readColumnX, 
	                                                 readColumnZ,
	                                                 true,
	                                                 gridSize,
	                                                 csvCsvToComplementCsvDialog.hasHeader() ? 1 : 0, 
	                                                 this,
	                                                 landReport);
		
		// A null result skips this file without writing any output, and the loop in process02 goes
		// on to the next file.
		if (calcPoints == null) {

			return;
		}
		// The bounds span the x and y of all read points. Both grids are built on these same
		// bounds, so the fine grid covers exactly the area of the coarse one.
		Rect2d bound2d = new Rect2d();
		bound2d.expand(calcPoints);
		
		// グリッドを作る 読み込んだxyzから作成
		RectGridXY readRectGridXY = new RectGridXY(bound2d.minX, bound2d.minY, bound2d.maxX, bound2d.maxY, gridSize, true);
		// Each read point goes into the coarse grid, which process04 then queries for heights.
		for (int i = 0; i < calcPoints.length; i++) {
	    
			readRectGridXY.addPoint(calcPoints[i].x, calcPoints[i].y, calcPoints[i].z, null);
		}
		
		// 出力するグリッド
		double gridSizeFill = gridSize / 5.0d; // 読み込みグリッドの1/5

		// The fine spacing is a fifth of the read spacing. For example, a grid size of 10.0 gives
		// 2.0, so each coarse cell spans about 5 × 5 = 25 fine cells.
		RectGridXY outRectGridXY = new RectGridXY(bound2d.minX, bound2d.minY, bound2d.maxX, bound2d.maxY, gridSizeFill, true);

		//値のセット
		process04(readRectGridXY, outRectGridXY);
		
		//CSVファイル保存
		saveCsv0(outRectGridXY, saveFile);

	}
	//------------------------------------------------------------
	/**
	 * <p>点の補完</p>
	 * @param readRectGridXY グリッドごとに標高を保持するクラス
	 * @param outRectGridXY 点データ
	 */
    private void process04(RectGridXY readRectGridXY, RectGridXY outRectGridXY) {
        
        // Visits every fine grid position row by row and asks the coarse grid for a height there.
        // Positions where it finds one are stored back into the same fine grid.
        int countX = outRectGridXY.getNumberX();
        int countY = outRectGridXY.getNumberY();
        
        //補完した点数
        int pointCount = 0;

        //作業用の座標
        Point3d tempPos = new Point3d(0.0d, 0.0d, 0.0d);

        //報告
        measureString1 = "補完する点の座標を計算";
        // Progress is counted in rows, with countY as the total and i as the current row.
        measureCountAll = countY;
        
        for (int i = 0; i < countY; i++) {

			measureCountCurrent = i;
        	
        	//Y座標の計算
            tempPos.y = outRectGridXY.getCoordY(i);

            for (int j = 0; j < countX; j++) {

                tempPos.x = outRectGridXY.getCoordX(j);

                // On success the code takes tempPos.z as the height. A position the coarse grid
                // cannot answer is left empty and is later skipped when saving.
                boolean isFound = readRectGridXY.getAltitude(tempPos, false, null);
                if (isFound) {
                    
                    //座標と標高を登録
                    outRectGridXY.addPoint(tempPos.x, tempPos.y, tempPos.z, null);
					
                    pointCount++;
                }
            }
        }
        // Writes the number of filled positions to the check log only; the saved count is reported
        // separately by saveCsv0.
        Chk.wrt("CSVCsvToComplementCsvAction::process04 count=" + pointCount);
    }    
	
	//------------------------------------------------------------
	/**
	 * <p>CSVファイルを保存する</p>
	 * @param outRectGridXY 出力する点たちのラッパーとして利用するグリッド
	 * @param saveFile 保存するファイル
	 */
	private void saveCsv0(RectGridXY outRectGridXY, File saveFile) {

	    //報告パネルのメッセージを更新
	    measureString1 = "保存" + saveFile.getAbsolutePath();
	    
	    // FileNotFoundException must be caught before IOException because it is a subclass of it.
	    // A file that cannot be opened is therefore reported as an open failure, not as a write
	    // error.
	    try {
	    
	        //出力先ファイルに対するPrintStreamを開く
	        FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
	        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
	        // Output is buffered, so data reaches the file only when ps.close() flushes and closes
	        // the underlying streams.
	        PrintStream ps = new PrintStream(bufferedOutputStream);
	        
	        //保存
	        int count = saveCsv1(outRectGridXY, ps);
	    
	        //ファイルを閉じる
	        ps.close();
	        
	        //保存報告 
	        landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(count));
	    }
	    catch (FileNotFoundException e) {
		
	        //ファイルが開けませんでした。
	        landReport.report(
	                Reportable.WARNING, 
					saveFile.getAbsolutePath() + "を保存のため開くことができません");
	    }
	    catch (IOException e) {

	        //ファイルが出力エラーです。
	        landReport.report(
	                Reportable.WARNING, 
					saveFile.getAbsolutePath() + "保存でエラーが発生しました");
	    }		
	}
	
	//------------------------------------------------------------

	private int saveCsv1(RectGridXY outRectGridXY, PrintStream ps) {
	    
        // Writes one "x,y,z" line per filled cell, with three decimals and no header. The outer
        // loop is rows, so y changes slowest and x fastest.
        int countX = outRectGridXY.getNumberX();
        int countY = outRectGridXY.getNumberY();
        
        double x;
        double y;
        double z;
        
        int count = 0;
        
        //報告
        measureCountAll = countY;
        
        for (int i = 0; i < countY; i++) {

        	//報告
			measureCountCurrent = i;
        	
        	y = outRectGridXY.getCoordY(i);

            for (int j = 0; j < countX; j++) {

                x = outRectGridXY.getCoordX(j);
                
                // The altitude is looked up by column j and row i, the same order in which
                // process04 filled the grid. Only heights above -999 are written, which is how
                // cells left empty are told apart from filled ones.
                z = outRectGridXY.getAltitude(j,i);

				// 標高が設定されている点だけ保存
				if (z > -999.0d) {

                    //点の保存
                    ps.println(Fmt.fmt(x, 3) + "," + Fmt.fmt(y, 3) + "," + Fmt.fmt(z, 3));
					
					// The count covers only written lines and is returned for the save report.
					count++;
                }
            }
        }
        return count;
	}
	 
}
