/*
 * Swing action that rewrites pulse numbers in a folder of comma-separated point text files, using
 * a reference folder of same-named files as the lookup source. actionPerformed shows the dialog
 * and validates the three folders on the calling thread, then spawn runs process0 on a new thread.
 * For each target file, process3 gets a sheet rectangle from the file name and builds a
 * PointChecker from the matching reference file. process4 then copies the target line by line into
 * the output folder, appending the pulse looked up at the same XY. Progress and cancellation pass
 * through inherited measure fields; the monitor created in process0 is given this action itself.
 */
package ixdefen.main.dem;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

//******************************************************************************************
/**	[パルス番号の書き換え]アクションです。
*/
public class DEMRecoverPulseNumberAction extends MeasurableAction{

	private static final long	serialVersionUID		= 1L;
	private static final String	MENU_NAME				= "パルス番号の書き換え";
	/**
	 * Passed to the PointChecker constructor together with POINT_PER_TILE when each reference file
	 * is loaded.
	 */
	private static final int 	COUNT_POINT				= 10000000;	// 1000万点
	/**
	 * Passed with the sheet number to SheetUtil.getSheetRect in getSheetRect.
	 */
	private static final int 	MAP_LEVEL				= 2500;
	private static final int	POINT_PER_TILE			= 30;	// タイルあたりの点数
	private AppMediator			appMediator;		//　調停者
	/**
	 * Created lazily on the first run and reused afterwards; initialize is called again on every
	 * run.
	 */
	private DEMRecoverPulseNumberDialog demRecoverPulseNumberDialog;	// ダイアログ

//-----------------------------------------------------------------------------------------
/**	コンストラクタ
*/
	public DEMRecoverPulseNumberAction(AppMediator appMediator){
		super(MENU_NAME+"...");
		this.appMediator		= appMediator;
	}

//-----------------------------------------------------------------------------------------
/**	検査アクション実行
*/
	@Override
	public void actionPerformed(ActionEvent e){
		// Resets the inherited measure state, so a previous run's cancel or done flags do not
		// carry over.
		super.measureInitialize();	// インスタンス変数初期化

		LandFrame landFrame	= appMediator.getLandFrame();
		// ダイアログのインスタンス
		if(demRecoverPulseNumberDialog == null){
			// ダイアログのインスタンス生成
			demRecoverPulseNumberDialog	= new DEMRecoverPulseNumberDialog(MENU_NAME, appMediator);
			// ダイアログの初期化
			demRecoverPulseNumberDialog.initialize();
			// ダイアログパックとセンタリング
			demRecoverPulseNumberDialog.pack();
			// Centering happens only when the dialog is first created; later runs show it wherever
			// it was left.
			demRecoverPulseNumberDialog.setLocationToCenter(landFrame);
		}else{
			// ダイアログの初期化
			demRecoverPulseNumberDialog.initialize();
		}
		// ダイアログを表示
		demRecoverPulseNumberDialog.setVisible(true);
		// isOK is read right after setVisible returns; if the dialog was not confirmed, the action
		// ends before any thread is started.
		if(!demRecoverPulseNumberDialog.isOK()){
			return;
		}

		// All three folders are checked here, on the calling thread, so problems appear as warning
		// dialogs rather than report lines. process2 reads the folders from the dialog again.
		String folderTarget	= demRecoverPulseNumberDialog.getFolderTarget();
		if(folderTarget==null || folderTarget.length()==0){
			appMediator.showWarningDialog("対象フォルダが指定されていません");
			return;
		}
		File fileTarget	= new File(folderTarget);
		if(!fileTarget.exists()){
			appMediator.showWarningDialog("対象フォルダ["+folderTarget+"]がありません");
			return;
		}
		if(!fileTarget.isDirectory()){
			appMediator.showWarningDialog("対象フォルダ["+folderTarget+"]はフォルダではありません");
			return;
		}
		// listFiles returns null on an I/O error, so null and an empty array are treated alike.
		File[] filesTarget	= fileTarget.listFiles();
		if(filesTarget==null || filesTarget.length==0){
			appMediator.showWarningDialog("対象フォルダ["+folderTarget+"]にファイルがありません");
			return;
		}
		String folderRefer	= demRecoverPulseNumberDialog.getFolderRefer();
		if(folderRefer==null || folderRefer.length()==0){
			appMediator.showWarningDialog("参照フォルダが指定されていません");
			return;
		}
		File fileRefer	= new File(folderRefer);
		if(!fileRefer.exists()){
			appMediator.showWarningDialog("参照フォルダ["+folderRefer+"]がありません");
			return;
		}
		if(!fileRefer.isDirectory()){
			appMediator.showWarningDialog("参照フォルダ["+folderRefer+"]はフォルダではありません");
			return;
		}
		File[] filesRefer	= fileRefer.listFiles();
		if(filesRefer==null || filesRefer.length==0){
			appMediator.showWarningDialog("参照フォルダ["+folderRefer+"]にファイルがありません");
			return;
		}
		// The output folder must exist but may be empty, since it is only written to.
		String folderOutput	= demRecoverPulseNumberDialog.getFolderOutput();
		if(folderOutput==null || folderOutput.length()==0){
			appMediator.showWarningDialog("出力フォルダが指定されていません");
			return;
		}
		File fileOutput	= new File(folderOutput);
		if(!fileOutput.exists()){
			appMediator.showWarningDialog("出力フォルダ["+folderOutput+"]がありません");
			return;
		}
		if(!fileOutput.isDirectory()){
			appMediator.showWarningDialog("出力フォルダ["+folderOutput+"]はフォルダではありません");
			return;
		}

		appMediator.popReportPanel();	// メッセージ表示用ペインを表示
		// The work runs off the calling thread so the UI stays responsive while files are read and
		// written.
		spawn();
	}

//-----------------------------------------------------------------------------------------
/**	スレッド起動
*/
	private void spawn(){
		Runnable r	= new Runnable(){
			public void run(){
				process0();
			}
		};
		Thread t	= new Thread(r);
		t.start();
	}

//-----------------------------------------------------------------------------------------
/**	メインスレッド処理
*/
	private void process0(){
		Performance performance	= new Performance();
		LandReport  landReport	= appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(false));
		landReport.report(Reportable.REPORT,MENU_NAME+"開始…");

		LandStatusBar	landStatusBar	= appMediator.getLandStatusBar();
		landStatusBar.message(MENU_NAME+"開始...");

		// カーソル変更
		LandFrame landFrame	= appMediator.getLandFrame();
		// The current cursor is saved so that the finally block can restore it whatever happens.
		Cursor backCursor	= landFrame.getCursor();
		Cursor hourglassCursor	= new Cursor(Cursor.WAIT_CURSOR);
		landFrame.setCursor(hourglassCursor);

		try{
			// 計測ダイアログ表示とメインスレッド処理開始
			MonitorMulti monitorMulti	= new MonitorMulti(this,MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());
			process1(monitorMulti);
		}catch(OutOfMemoryError e){
			System.gc();
			landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR,null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}catch(Exception e){
			// Other exceptions are only printed; the finally block still writes the end lines to
			// the report.
			e.printStackTrace();
		}finally{
			landFrame.setCursor(backCursor);	// カーソルを元に戻す
			performance.report(landReport);		// カウンターを表示
			landReport.report(Reportable.REPORT,MENU_NAME+"終了");
			landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));

			landStatusBar.message(MENU_NAME+"終了");
			appMediator.showReportLastRow();	// カウンターの下の検査結果へ

			// Marks the measured process as finished for the inherited MeasurableAction state.
			measureProcessDone	= true;
		}
	}

//-----------------------------------------------------------------------------------------
/**	検査処理1
*/
	private void process1(MonitorMulti monitorMulti){
		LandReport  landReport	= appMediator.getLandReport();
		// Both lists are passed through process2 and registered with the mediator only when the
		// run was not cancelled.
		CheckInfo	info		= new CheckInfo(1000);
		CheckInfo	infoConfirm	= new CheckInfo(1000);

		// Z limits are preset to -999. The box is added to the scene as a map rectangle only when
		// the mediator has no total data box yet.
		Rect3d box	= new Rect3d();
		box.minZ	= -999;
		box.maxZ	= -999;

		// メイン処理
		process2(info,infoConfirm,box);

		// On cancel, nothing is registered, but the scene re-display below still runs.
		if(measureCanceled){
			landReport.report(Reportable.REPORT,"処理が途中でキャンセルされました");
		}else{
			// 範囲を更新(基準値として現在値を退避)
			if(appMediator.getTotalDataBox	()==null){
				TrunkScene trunkScene	= appMediator.getTrunkScene();
				if(trunkScene!=null){
					trunkScene.addMapRectangle(box,false);
					Point3d point3d	= trunkScene.getCenter();
					if(point3d!=null){
						appMediator.updateRefCoord(point3d,0,0);
					}
				}
			}
			// 検査エラーズを登録
			appMediator.setCheckInfoChecked	(info       ,MENU_NAME);
			appMediator.setCheckInfoConfirm	(infoConfirm        );

			// 座標点リストを表示
			if(info.size()>0){
				// The detected-point list takes priority; the confirm list opens only when there
				// are no detected points.
				appMediator.popCoordListPanelChecked();		// 検出点リストを開く
			}else
			if(infoConfirm.size()>0){
				appMediator.popCoordListPanelConfirm();		// 要確認点リストを開く
			}
		}

		// （再）表示
		TrunkScene trunkScene	= appMediator.getTrunkScene();
		if(trunkScene!=null){
			Point3d centerPointNew	= trunkScene.getCenter();
			// When the scene has no center, the total data box is added to obtain one.
			if(centerPointNew==null){
				Rect3d totalDataBox	= appMediator.getTotalDataBox();
				if(totalDataBox!=null){
					trunkScene.addMapRectangle(totalDataBox,false);
					centerPointNew	= trunkScene.getCenter();
				}
			}
			if(centerPointNew!=null){
				appMediator.updateRefCoord(centerPointNew,0,0);		// センター表示更新
			}
		}
	}

//-----------------------------------------------------------------------------------------
/**	検査処理2（メイン処理）

	@param	info		エラーを通知するDataRecord情報
	@param	infoConfirm	要確認を通知するDataRecord情報
	@param	box			データBOX
*/
	private void process2(CheckInfo info,CheckInfo infoConfirm,Rect3d box){
		LandReport  landReport	= appMediator.getLandReport();

		// 対象フォルダのファイルリストを作成
		String folderTarget	= demRecoverPulseNumberDialog.getFolderTarget();
		File fileTarget		= new File(folderTarget);
		// The folders are listed again rather than reusing the arrays from actionPerformed, so
		// files added or removed since validation are picked up.
		File[] filesTarget	= fileTarget.listFiles();
		if(filesTarget==null || filesTarget.length==0){
			ErrorLog.println("DEMRecoverPulseNumberAction::process2 null fileTarget");
			return;
		}

		// 参照フォルダのファイルリストを作成
		String folderRefer	= demRecoverPulseNumberDialog.getFolderRefer();
		File fileRefer		= new File(folderRefer);
		File[] filesRefer	= fileRefer.listFiles();
		if(filesRefer==null || filesRefer.length==0){
			ErrorLog.println("DEMRecoverPulseNumberAction::process2 null fileRefer");
			return;
		}

		// 出力フォルダ
		String folderOutput	= demRecoverPulseNumberDialog.getFolderOutput();
		File fileOutput		= new File(folderOutput);

		// 対象ファイルごとに処理
		for(int ii=0; ii<filesTarget.length; ii++){
			// Cancellation is checked only between files, so a file already in progress is
			// finished and saved.
			if(measureCanceled){
				break;
			}
			// Progress label such as "2 / 5 53392958_org.txt".
			measureString0	= (ii+1)+" / "+filesTarget.length+" "+filesTarget[ii].getName();
			process3(filesTarget[ii],filesRefer,fileOutput,info,infoConfirm);
		}
	}

//-----------------------------------------------------------------------------------------
/**	検査処理3（メイン処理）

	単独ファイル処理

	@param	fileTarget	単独ファイル
	@param	filesRefer	参照フォルダのファイル一覧
	@param	fileOutput	出力フォルダを格納したオブジェクト
	@param	info		エラーを通知するDataRecord情報
	@param	infoConfirm	要確認を通知するDataRecord情報
*/
	private void process3(
		File		fileTarget,
		File[]		filesRefer,
		File		fileOutput,
		CheckInfo	info,
		CheckInfo	infoConfirm)
	{
		LandReport landReport	= appMediator.getLandReport();

		// ファイル名から図郭名を取得
		String sheetName	= getSheetName(fileTarget);
		// Files whose names yield no sheet name, such as non-txt files, are skipped with a
		// warning.
		if(sheetName==null){
			landReport.report(Reportable.WARNING,"ファイル名「"+fileTarget.getName()+"」から図郭名が取得できません");
			return;
		}

		// getSheetRect calls getSheetName again internally, so the same name rules apply.
		Rect2d rect	= getSheetRect(fileTarget);
		if(rect==null){
			landReport.report(Reportable.WARNING,"ファイル名「"+fileTarget.getName()+"」の図郭名から範囲が取得できません");
			return;
		}

		landReport.report(Reportable.REPORT,fileTarget.getName()+"…");
		appMediator.showReportLastRow();	// カウンターの下の検査結果へ

		// 参照ファイル名と同じ名前のファイルを検索
		PointChecker pointChecker	= null;
		for(int ii=0; ii<filesRefer.length; ii++){
			// Names are matched case-insensitively and the first match wins.
			if(filesRefer[ii].getName().compareToIgnoreCase(fileTarget.getName())==0){
				// Returns null on a read error, which is then reported the same way as a missing
				// reference file.
				pointChecker	= createPointChecker(filesRefer[ii],rect);	// 参照ファイルから座標点チェックを生成
				break;
			}
		}
		if(pointChecker==null){
			landReport.report(Reportable.WARNING,"ファイル名「"+fileTarget.getName()+"」と同じファイルが参照フォルダにありません");
			return;
		}

		// パルス番号を書き換えて保存
		process4(fileTarget,pointChecker,fileOutput,info,infoConfirm);

	}

//-----------------------------------------------------------------------------------------
/**	検査処理4（メイン処理）

	単独ファイルのパルス番号を書き換えて保存

*/
	private void process4(
		File		fileTarget,
		PointChecker pointChecker,
		File		feleOutput,
		CheckInfo	info,
		CheckInfo	infoConfirm)
	{
		LandReport landReport	= appMediator.getLandReport();

		// ファイル設定
		File 	fileOut			= new File(feleOutput,fileTarget.getName());

		// コンテキストの初期化
		int		record			= 0;		// レコード数
		int		countNotFound	= 0;		// マッチングしなかった数
		int		countPulseM9999	= 0;		// パルス番号＝-9999の数
		int		countPulseM8888	= 0;		// パルス番号＝-8888の数
		// Only positive pulses 1 to 99 fit this array; higher values are still written but are
		// left out of the per-pulse report.
		int[]	countPulse		= new int[100];	// パルス番号の点数カウント用

		// パラメータ値の取得
		boolean			isPositive	= demRecoverPulseNumberDialog.isProcessPositive();

		measureString1	= "対象ファイルリードと保存";
		// Progress uses the file length in bytes against characters read plus two per line, so the
		// bar is approximate for non-CRLF or multibyte files.
		measureCountAll	= fileTarget.length(); 	// ファイルの文字数へ
		measureCountCurrent	= 0;				// カウンタクリア

		// ファイルリードして文字数登録によるカウント
		BufferedReader 		bufferReader= null;
		PrintStream 		printStream = null;
		try{
			FileReader 			fileReader 	= new FileReader(fileTarget);
			bufferReader= new BufferedReader(fileReader);
			FileOutputStream 	fileStream 	= new FileOutputStream(fileOut);
			printStream = new PrintStream(fileStream);

			String 				lineString;
			while((lineString=bufferReader.readLine())!=null){
				measureCountCurrent	+= lineString.length() +2;	// +2はCR+LF
				record++;

				ArrayList<String> array = StringUtil.parseComma(lineString);
				// Lines with four or fewer fields, such as headers, are copied unchanged.
				if(array.size() <= 4){
					printStream.println(lineString);
					continue;
				}
				// Only the first four fields are kept as their original strings; any fields from
				// the fifth on are replaced by the pulse.
				String mesh12		= array.get(0);
				String m12xString	= array.get(1);
				String m12yString	= array.get(2);
				String m12zString	= array.get(3);
				double m12x			= StringUtil.parseDouble(m12xString);
				double m12y			= StringUtil.parseDouble(m12yString);
				// Searches a ±1e-05 box around the target XY, so only reference points with
				// effectively identical coordinates match.
				Point3s pointFound	= pointChecker.pickPoint(
										m12x-1e-05,m12y-1e-05,m12x+1e-05,m12y+1e-05,true);
				// Unmatched lines are copied unchanged and counted in countNotFound.
				if(pointFound==null){	// 見つからなかったとき
					printStream.println(lineString);
					countNotFound++;
					continue;
				}

				int pulseNumber;
				if(isPositive){		// 正パルスのとき
					// Adding 0.1 before truncation absorbs floating error: z=2.9999 gives 3, and
					// z=-0.5 gives 0, which is then skipped.
					pulseNumber	= (int)(pointFound.z+0.1);				// +0.1は誤差吸収
					// Non-positive pulses leave the line unchanged and are counted neither as not
					// found nor in countPulse.
					if(pulseNumber<=0){
						printStream.println(lineString);
						continue;
					}
					// カウンタ処理
					if(pulseNumber >= 0 && pulseNumber < countPulse.length){
						countPulse[pulseNumber]++;
					}
				}else{				// 負パルスのとき
					// In negative mode, only Z within 0.1 of -9999 or -8888 is used; any other
					// value, including positive pulses, leaves the line unchanged.
					if(Math.abs(pointFound.z+9999)<0.1){
						pulseNumber	= -9999;
						countPulseM9999++;
					}else
					if(Math.abs(pointFound.z+8888)<0.1){
						pulseNumber	= -8888;
						countPulseM8888++;
					}else{
						printStream.println(lineString);
						continue;
					}
				}

				// Rebuilt from the original strings, so the coordinates keep their exact text; for
				// example, "A,1.5,2.5,10.0,0" with pulse 3 becomes "A,1.5,2.5,10.0,3".
				String newCrlfString	= mesh12+","+m12xString+","+m12yString+","+m12zString+","+pulseNumber;
				printStream.println(newCrlfString);
			}
			bufferReader.close();
			printStream.close();
			// Reported only on success; the summary for each file follows it.
			landReport.report(Reportable.REPORT," 参照に同一XY座標がなかった点数="+countNotFound);

			if(isPositive){
				for(int ii=0; ii<countPulse.length; ii++){
					if(countPulse[ii]>0){
						landReport.report(Reportable.REPORT," パルス番号="+ii+"の点数="+countPulse[ii]);
					}
				}
			}else{
				landReport.report(Reportable.REPORT," パルス番号=-9999の点数="+countPulseM9999);
				landReport.report(Reportable.REPORT," パルス番号=-8888の点数="+countPulseM8888);
			}

			// record counts every line read, including those copied unchanged.
			landReport.report(Reportable.REPORT,fileTarget.getName()+"保存しました 点数="+record);
			landReport.report(Reportable.SEPARATOR,"");

			appMediator.showReportLastRow();	// カウンターの下の検査結果へ

		}catch (IOException ex){
			landReport.report(Reportable.WARNING,fileTarget.getName()+"の処理中にエラーが発生しました "+ex.getMessage());
			try{
				if(bufferReader!=null) bufferReader.close();
			}catch(IOException ex2){
			}
			if(printStream!=null){
				printStream.close();
				// On a read or write error, the partly written output file is deleted so that no
				// truncated result remains.
				fileOut.delete();
			}
		}

	}

//-----------------------------------------------------------------------------------------
/**	参照ファイルから座標点チェックを生成

	@param	file		参照ファイル
	@param	rect		図郭の範囲
*/
	private PointChecker createPointChecker(File file,Rect2d rect){
		// PointChecker生成
		PointChecker 	pointChecker	= new PointChecker(rect, COUNT_POINT, POINT_PER_TILE);

		measureString1	= "参照の点の検索構造作成 "+file.getAbsolutePath();
		measureCountAll	= file.length(); 	// ファイルの文字数へ
		measureCountCurrent	= 0;			// カウンタクリア

		// ファイルリードして文字数登録によるカウント
		try{
			FileReader 			fileReader 	= new FileReader(file);
			BufferedReader 		bufferReader= new BufferedReader(fileReader);
			String 				lineString;
			while((lineString=bufferReader.readLine())!=null){
				// Progress here adds one byte per line for LF only, unlike process4.
				measureCountCurrent	+= lineString.length() +1;	// 1増えるのはLFコードのサイズ
				ArrayList<String> array = StringUtil.parseComma(lineString);
				// At least five fields are needed: X from the second field, Y from the third and
				// the pulse from the fifth. The fourth field is not read.
				if(array.size() >= 5){
					String m12xs	= array.get(1);
					String m12ys	= array.get(2);
					String m12zs	= array.get(4);
					double m12x		= StringUtil.parseDouble(m12xs);
					double m12y		= StringUtil.parseDouble(m12ys);
					int    m12z		= StringUtil.parseInt(m12zs);
					Point3d m12Point= new Point3d(m12x,m12y,m12z);
					// The pulse is stored as the point's Z, which process4 reads back as
					// pointFound.z; the same point is given as both arguments.
					pointChecker.addPoint(m12Point,m12Point);	// パルス番号をZ値として登録
				}
			}
			bufferReader.close();

		}catch(IOException ex){
			// A read error discards any points loaded so far.
			return null;
		}
		return pointChecker;
	}

//-----------------------------------------------------------------------------------------
/**	ファイル名から図郭名を取得

	@param	file		単独ファイル
*/
	private String getSheetName(File file){
		LandReport  landReport	= appMediator.getLandReport();

		// The name must end in .txt; _org, _grd, _zzz and then .txt are tried in that order as the
		// end of the sheet name.
		String fileName	= file.getName();	// ex.53392958_org.txt
		String ext		= StringUtil.getFileExtension(fileName);
		if(ext==null)					return null;
		// compareTo is case-sensitive, so a name ending in "TXT" is rejected.
		if(ext.compareTo("txt")!=0)		return null;

		int indexOrg	= fileName.indexOf("_org");
		if(indexOrg<0){
			indexOrg	= fileName.indexOf("_grd");
		}
		if(indexOrg<0){
			indexOrg	= fileName.indexOf("_zzz");
		}
		if(indexOrg<0){
			indexOrg	= fileName.indexOf(".txt");	// 拡張子の前を取得
		}
		// A stem shorter than seven characters is rejected. For example, "53392958_org.txt" gives
		// index 8 and sheet name "53392958", and "5339295.txt" gives index 7 and is accepted.
		if(indexOrg<7){	// ex.53392958_org.txt indexOrg<(8-1)
			Chk.wrt("DEMRecoverPulseNumberAction::getSheetName index="+indexOrg+" fileName=["+fileName+"]");
			return null;				// 拡張子を除く名前が短過ぎる or indexOrg が見つからない
		}
		String sheetName= fileName.substring(0,indexOrg);	// ex.53392958
		return sheetName;
	}

//-----------------------------------------------------------------------------------------
/**	ファイル名から範囲を取得

	@param	file		単独ファイル
*/
	private Rect2d getSheetRect(File file){
		LandReport  landReport	= appMediator.getLandReport();

		String sheetName	= getSheetName(file);	// ex.53392958
		if(sheetName==null)	return null;
		// The first two characters are dropped and the rest upper-cased; for example, "53392958"
		// becomes "392958". A name shorter than two characters cannot reach here, since
		// getSheetName requires at least seven.
		String sheetNumber	= sheetName.substring(2,sheetName.length());	// 先頭2文字を除く
		sheetNumber			= sheetNumber.toUpperCase();
		Rect2d rect	= SheetUtil.getSheetRect(sheetNumber, MAP_LEVEL);
		if(rect==null){
			landReport.report(Reportable.WARNING,"図郭名から範囲が計算できません "+file.getAbsolutePath());
			return null;
		}
		return rect;
	}


}
