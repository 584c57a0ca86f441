/*
 * Lets the user pick a folder, map scale, reference point and square size in a dialog, works out
 * which sheet names fall inside that square, and reads the .txt TIN files in the folder whose
 * names end with one of those sheet names. Files already open in the target mesh group are
 * skipped, and the rest are listed in a confirm dialog before reading. Reading runs on a new
 * thread: process2 handles the wait cursor, memory and performance reporting, process3 loops over
 * the files and reports how many meshes were added, and process4 reads one file and adds it to the
 * scene. The dialog is built once, reused on later calls, and its offset is read again for each
 * file.
 */
package ixdefen.main.tin;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * アクション(TIN)：フォルダ中のTINファイル（.txt）を読み込む
 *  参照点を中心とする矩形範囲内の図郭名に合うファイルだけを対象とする
 */
public class TINReadSheetAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	/**
	 * The reference and open menus each come in groups 0, 1 and 2, and the name given to the
	 * constructor decides which mesh group the files go into.
	 */
	public static final String MENU_NAME_0
		="参照 TXT(矩形範囲内の図郭)";
	public static final String MENU_NAME_1
		="参照 TXT(矩形範囲内の図郭) 1";
	public static final String MENU_NAME_2
		="参照 TXT(矩形範囲内の図郭) 2";
	public static final String MENU_NAME_OPEN_0
		="開く TIN(.txt) 矩形範囲内の図郭";
	public static final String MENU_NAME_OPEN_1
		="開く TIN(.txt) 矩形範囲内の図郭 1";
	public static final String MENU_NAME_OPEN_2
		="開く TIN(.txt) 矩形範囲内の図郭 2";

	// 処理の名称
	private String menuName;

	/** 全体メディエータ */
	private AppMediator appMediator;

	// 対話ダイアログ
	private TINReadSheetDialog tinReadSheetDialog;

	/**
	 * コンストラクタ
	 * @param name 処理の名称
	 * @param appMediator 全体メディエータ
	 */
	public TINReadSheetAction(
		String name,
		AppMediator appMediator
		) {
		// The visible label gets "..." added, while menuName keeps the bare name, which must match
		// one of the MENU_NAME constants exactly for the group lookup below.
		super(name + "...");
		this.menuName=name;
		this.appMediator=appMediator;
	}

	/**
	 *  TINファイル（.txt）読み込みのメイン関数
	 *  ダイアログでフォルダを選択して読み込むか否かを決定する。
	 * 　読み込む場合実際の処理を別スレッドで開始する。
	 */
	public void actionPerformed(ActionEvent e) {
		// 出力クラス
		LandReport report=appMediator.getLandReport();

		// メインウィンドウ
		LandFrame landFrame=appMediator.getLandFrame(); 

	    // ダイアログをnewして初期化
	    if (tinReadSheetDialog==null) {
	    	// On the first call the dialog is created, sized and centred on the main window; later
	    	// calls only re-initialize it, so it keeps its position.
	    	tinReadSheetDialog=
					new TINReadSheetDialog(menuName,appMediator);
	    	tinReadSheetDialog.initialize(); 
	    	tinReadSheetDialog.pack();
	    	tinReadSheetDialog.setLocationToCenter(landFrame);
	    }
	    else {
	    	tinReadSheetDialog.initialize(); 
	    }

	    // ダイアログを表示
		tinReadSheetDialog.setVisible(true);
		// Any result other than OK ends the action without reading anything.
		if (tinReadSheetDialog.isOK()==false) { return; }

		// 読み込む場合の処理
		String folder=tinReadSheetDialog.getFolder();
		if (folder==null || folder.length()==0) {
			report.report(Reportable.WARNING,
				 "TINファイルのフォルダが指定されていません");
			return;
		}

		// インスタンスを作成
		File dir=new File(folder);

		// フォルダの存在をチェック
		if (dir.exists()==false) {
			report.report(Reportable.WARNING,
				"フォルダ["+folder+"]がありません");
			return;
		}

		// フォルダかどうかをチェック
		if (dir.isDirectory()==false) {
			report.report(Reportable.WARNING,
				"フォルダ["+folder+"]はフォルダではありません");
			return;
		}

		// フォルダから全ファイルを獲得
		File[] files=dir.listFiles();
		// listFiles returns null on an I/O error, so null and an empty folder both stop here with
		// the same warning.
		if (files==null || files.length==0) {
			report.report(Reportable.WARNING,
				"フォルダ["+folder+"]にファイルがありません");
			return;
		}

		// 縮尺計算のための初期化
		boolean isFourSection=false; // 4分割の図か
		int mapLevel;                // 地図縮尺
		// The 1/2500 scale has two choices, four-section and whole sheet; only the four-section
		// choice sets isFourSection. If no scale matches, the error is logged and the whole 1/2500
		// sheet is used.
		if (tinReadSheetDialog.isScale500()) {
			mapLevel=500;
		}
		else if (tinReadSheetDialog.isScale1000()) {
			mapLevel=1000;
		}
		else if (tinReadSheetDialog.isScale2500Four()) {
			mapLevel=2500;
			isFourSection=true;
		}
		else if (tinReadSheetDialog.isScale2500Whole()) {
			mapLevel=2500;
		}
		else if (tinReadSheetDialog.isScale5000()) {
			mapLevel=5000;
		}
		else if (tinReadSheetDialog.isScale10000()) {
			mapLevel=10000;
		}
		else {
			ErrorLog.println(
				"TINReadSheetAction::actionPerformed unknown map level");
			mapLevel=2500;
		}

		// 参照点の座標を取得
		Point3d ptRef=tinReadSheetDialog.getReferencePoint();
		if (ptRef==null) {
			report.report(Reportable.WARNING,
				"参照点の座標が設定されていません");
			return;
		}

		// 矩形を計算
		double range=tinReadSheetDialog.getRectSize();
		// The dialog value is the side length, so half of it is used on each side of the reference
		// point; for example, a size of 1000 at (2000,3000) gives a rectangle from (1500,2500) to
		// (2500,3500).
		range=range/2.0;
		Rect2d rect2d=new Rect2d(
			ptRef.x-range,
			ptRef.y-range,
			ptRef.x+range,
			ptRef.y+range
			);

		// Rect2d（矩形）内の図郭名などを取得する
		ArrayList nameList=new ArrayList(10); // 戻り値
		ArrayList ymList=new ArrayList(10);   // 戻り値
		// calcSheetRect appends the sheet names to nameList. A count of 0 stops the action and
		// goes only to the error log, with no warning shown to the user.
		int count=SheetUtil.calcSheetRect(
			0,
		   	mapLevel,
		   	isFourSection,
		   	false,
		   	rect2d.minX,
		   	rect2d.minY,
		   	rect2d.maxX,
		   	rect2d.maxY,
			nameList, // 計算された図郭名のリストが戻りとして追加される
			ymList,
			report
			);
		Chk.wrt("TINReadSheetAction::actionPerformed count="+count);
		if (count==0) {
			ErrorLog.println("TINReadSheetAction::actionPerformed "
				+"fail nameList "+rect2d);
			return;
		}

	    // 追加で読み込むメッシュグループの番号を設定
		int tinGroupID;
		// The open and reference menus with the same suffix use the same group; an unknown name is
		// logged and falls back to group 0.
		if (menuName.compareTo(MENU_NAME_0)==0) { 
			tinGroupID=0;
		}
		else if (menuName.compareTo(MENU_NAME_1)==0) { 
			tinGroupID=1;
		}
		else if (menuName.compareTo(MENU_NAME_2)==0) { 
			tinGroupID=2;
		}
		else if (menuName.compareTo(MENU_NAME_OPEN_0)==0) { 
			tinGroupID=0;
		}
		else if (menuName.compareTo(MENU_NAME_OPEN_1)==0) { 
			tinGroupID=1;
		}
		else if (menuName.compareTo(MENU_NAME_OPEN_2)==0) { 
			tinGroupID=2;
		}
		else {
			ErrorLog.println("TINReadSheetAction::actionPerformed "
				+"menuName=["+menuName+"]");
			tinGroupID=0;
		}

		// フォルダのファイルが計算された図郭名に合うかをチェック
		// ファイルの拡張子は.txtのみとする
		ArrayList matchList=new ArrayList(nameList.size());
		int matchCount=0;                     // マッチしたファイルの総数
		Object[] nameArray=nameList.toArray();
		// The tail length comes from the first sheet name only. A file body "abcXYZ12" with
		// nameLen 5 gives the tail "XYZ12", which is compared against every sheet name without
		// regard to case.
		int nameLen=((String)nameArray[0]).length();
		for (int i=0; i<files.length; i++) {
			if (files[i].isFile()==false) {
				continue; // ファイルでない
			}
			String name=files[i].getName();
			if (StringUtil.isSameExtension(name,".txt")
				==false) {
				continue; // TINのテキストファイルでない
			}
			String body=StringUtil.getBodyName(name);
			int nBodyLen=body.length();
			if (nBodyLen<nameLen) {
				continue; // 図郭名に使いようがない
			}
			// ファイル名の末尾を図郭名と比較する
			String tail=body.substring(
					nBodyLen-nameLen,
					nBodyLen
					);
			for (int j=0; j<nameArray.length; j++) {
				String name2=(String)nameArray[j];
				if (tail.compareToIgnoreCase(name2)==0) {
					matchCount++;
					// matchCount counts every matching file, including ones already read, so the
					// two checks below can tell "nothing in range" apart from "everything already
					// read".
					if (isDoneRead(tinGroupID,files[i])==true) {
						// すでに読み込まれている
						break;
					}
					matchList.add(files[i]); // マッチ
					break;
				}
			}
		}

		// 対象ファイルが無い場合のメッセージ
		if (matchCount==0) {
			report.report(Reportable.WARNING,
				"指定された範囲に該当するTINファイルはありません");
			return;
		}

		// 全てのファイルが読み込み済みの場合
		int matchFiles=matchList.size();
		if (matchFiles==0) {
			report.report(Reportable.WARNING,
				"指定された範囲に"+matchCount+"個のTINファイルが該当しますが、"
				+"既に読み込まれています");
			return;
		}

		// 読み込まれるファイルを表示させる
		File[] readFiles=new File[matchFiles];
		for (int i=0; i<matchFiles; i++) {
			readFiles[i]=(File)matchList.get(i);
		}
		String msg="以下の"+matchFiles+"個のTINファイルをリードします";
		for (int i=0; i<matchFiles; i++) {
			// The file names in the confirm message are put five to a line.
			if (i%5==0) {
				msg+="\n"; // 改行
			}
			msg+=" "+readFiles[i].getName();
		}
		// Declining here stops the action before any thread is started.
		if (appMediator.showConfirmDialog(menuName,msg)==false) {
			return;
		}

	    // 実際の処理
		process1(tinGroupID,readFiles);

	}

	/**
	 *  TINファイル読み込み１
	 *  別スレッドで開始するためにここまでのパートを区切っておく。
	 * @param tinGroupID
	 * @param files
	 */
	private void process1(int tinGroupID, File[] files) {
		// The worker thread takes the group and the file array, so the event handler returns as
		// soon as the thread starts.
		Runnable runnable=new Runnable() {
			public void run() {
				process2(tinGroupID,files);
			}
		};

		Thread th=new Thread(runnable);
		th.start();
	}

	/**
	 * TINファイル読み込み２
	 * 性能情報を含んだ実際の処理
	 * @param tinGroupID
	 * @param files
	 */
	private void process2(int tinGroupID, File[] files) {

		// 性能情報の開始
		Performance perform=new Performance();

		// 必要なmediator
		LandReport report=appMediator.getLandReport();

		// メモリ情報
		report.report(Reportable.SEPARATOR,
			perform.getMemoryInformation(false));

		// 読み込み開始の通知
		LandStatusBar statusBar=appMediator.getLandStatusBar();
		statusBar.message(menuName+"開始...");
		LandFrame landFrame=appMediator.getLandFrame();

		// マウスを「待機」に
		Cursor currentCursor=landFrame.getCursor();
		// The current cursor is saved so the finally block can restore it, whether reading ends
		// normally or with an error.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		// OutOfMemoryErrorをtry/catch
		try {
			// 実際の処理
			process3(tinGroupID,files);
		}
		catch (OutOfMemoryError e) {
			// After an OutOfMemoryError the code asks for garbage collection and warns the user;
			// the return still runs the finally block, so the cursor is restored and the end is
			// reported.
			System.gc();
			report.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			report.report(Reportable.SEPARATOR,null);
			report.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			return;
		}
		catch (Exception e) {
			// Other exceptions are only printed to the console, and the finally block still
			// reports the end.
			e.printStackTrace();
			return;
		}
		finally {
			// 性能情報をレポートし，マウスを元に戻す
			landFrame.setCursor(currentCursor);
			perform.report(report);

			// 読み込み終了
			report.report(Reportable.REPORT,menuName+"終了");
			report.report(Reportable.SEPARATOR,
				perform.getMemoryInformation(true));
			statusBar.message(menuName+"終了");
			appMediator.showReportLastRow();
		}
	}

	/**
	 *  TINファイル読み込み実質的な処理
	 * @param tinGroupID
	 * @param files
	 */
	private void process3(int tinGroupID, File[] files) {

		// 実際に読み込まれるファイル数をカウント
		ArrayList meshList=appMediator.getTinMediatorList(tinGroupID);
		// The mesh count before reading is kept so that the report below gives the growth of this
		// group's mesh list, not files.length.
		int meshCount=meshList.size();

		// TINファイルを読み込む
		for (int i=0; i<files.length; i++) {
			// The result of process4 is not used; a failed file shows up only as a lower count in
			// the final report.
			process4(tinGroupID,files[i]);
		}

		// 再描画
		appMediator.draw2D();

		// 読み込んだ数をレポート
		meshList=appMediator.getTinMediatorList(tinGroupID);
		int meshAfter=meshList.size();
		appMediator.getLandReport().report(Reportable.REPORT,
			""+(meshAfter-meshCount)
			+"個のTINフォーマットファイルをリードしました"
			);
	}

	/**
	 *  1つのファイルの読み込み
	 * @param tinGroupID
	 * @param file
	 * @return true:読み込めた  false:読み込めなかった
	 */
	private boolean process4(
		int tinGroupID,
		File file)
	{
		// インスタンスを作成
		LandFrame landFrame=appMediator.getLandFrame();
		LandReport report=appMediator.getLandReport();

		// TIN座標を読み込み
		TriPointTile tin
			=TINTxtReader.createTriPointTile(
				file,
				landFrame,
				file.getName(),
				report);
		// A null tile means the file could not be read; it is skipped without being added to the
		// scene.
		if (tin==null) {
			return false; // 読み込み失敗
		}

	    // 編集データに加える
		boolean useSnap=true;
		boolean useArrow=true;
		boolean resetOffset=false;
		boolean enableIndirectCurve=false;
		// Snap and arrows are switched on, and offset reset and indirect curves are switched off.
		// The offset in meters is taken from the dialog at the time each file is read.
		TINOpenUtil.appendToSceneGraph(
			tinGroupID,
			useSnap,
			useArrow,
			resetOffset,
			enableIndirectCurve,
			tinReadSheetDialog.getOffsetMeter(),
			true,
			file,                    // 読み込んだファイル
			tin,                     // 追加されるTIN
			appMediator
		);

		return true;
	}

	/**
	 * すでにリードされているファイルかをチェック
	 * @param tinGroupID メッシュグループの番号
	 * @param file 判断の対象となるファイル
	 * @return true:リード済み false:未リード
	 */
	private boolean isDoneRead(
		int tinGroupID,
		File file)
	{
		// TINMediatorのリストを取得
		String filePath=file.getAbsolutePath();
		// Each mediator in the group is checked in turn. Mediators with no open file are skipped,
		// and paths are compared as absolute path strings with compareTo, so they must match
		// exactly, including case.
		ArrayList tinMediatorList
			=appMediator.getTinMediatorList(tinGroupID);
		int n=tinMediatorList.size();
		for (int i=0; i<n; i++) {
			TINMediator tinMediator
				=(TINMediator)tinMediatorList.get(i);
			File openFile=tinMediator.getOpenFile();
			if (openFile==null) { continue; } // 読み込まれたファイルが無い
			String openFilePath=openFile.getAbsolutePath();
			if (openFilePath.compareTo(filePath)==0) {
				return true; // 同じファイルが見つかった
			}
		}

		return false;
	}

}
