/*
 * Builds a triangulated surface (TIN) from gridded point files and writes the triangles to TXT,
 * DXF and SHP outputs. processDialog runs first; it settles the license state and fills the shared
 * dialog field that every later method reads. process00 hands off to process01, which resolves the
 * input to one file or to each file in a folder with the chosen extension, and passes each to
 * process02. process02 reads the points and snaps them to a grid, then triangulates them. It logs
 * outer and inner outlines to the check infos, optionally fills holes, and passes the final
 * triangles to the three save methods. Each save method is skipped when its output path is empty,
 * and hasLicense decides whether DXF and SHP output carry a watermark.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/** CSVグリッドからTIN作成
 * TINをTXT、DXF、SHPに保存する。
 * SHPには三角ポリゴンの傾斜角を属性として付与する。
 * */
public class CSVGridToTinTxt0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー文字列 */
	private static final String MENU_NAME = "グリッドからTIN作成";

	/** SHPファイルのフィールド名：傾斜角 */
	private static final String SHAPE_FILED_NAME_ANGLE = "傾斜角";

	/** ダイアログ */
	private CSVGridToTinTxt0Dialog csvGridToTinTxt0Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param inHasLicense　ライセンスの有無（true=あり/false=なし）
	 * @param inAppMediator　アプリケーションクラス
	 */
	public CSVGridToTinTxt0Action(boolean inHasLicense, AppMediator inAppMediator) {
		//親クラスのコンストラクタにアプリケーションクラスを渡す
		super(MENU_NAME, inAppMediator);
		
		//ライセンス状態変数にライセンス情報を格納
		hasLicense = inHasLicense;
		
	}

	/** ダイアログによるパラメータの取得をする.
	 * falseは処理を中断する（cancel）
	 * */
	@Override
	public boolean processDialog(){
		//オプション指定時はライセンスありとして扱う
		if (OptOpt.option_tgt_co_jp_20170501()) {
			// Nothing in this class sets hasLicense back to false, so once the option forces it
			// true it stays true for later runs of the same action object.
			hasLicense = true;
		}

		// Without a license the user must confirm before going on; declining returns false and
		// cancels the action before the parameter dialog is shown.
		if( hasLicense == false ){
			if (!this.appMediator.showConfirmDialog(MENU_NAME, 
					"ライセンスが設定されていないので、８０％のデータしか保存しません")) {
				return false;
			}
		}

		LandFrame landFrame = this.appMediator.getLandFrame();		// フレームをアプリケーションクラスから取得

		// The dialog is built, packed and centred on the land frame only on first use; later runs
		// reuse the same instance and only call initialize again.
		if (this.csvGridToTinTxt0Dialog == null) {
			this.csvGridToTinTxt0Dialog = new CSVGridToTinTxt0Dialog(MENU_NAME, this.appMediator);
			this.csvGridToTinTxt0Dialog.initialize();
			this.csvGridToTinTxt0Dialog.pack();
			this.csvGridToTinTxt0Dialog.setLocationToCenter(landFrame);
		} else {
			this.csvGridToTinTxt0Dialog.initialize();
		}
		this.csvGridToTinTxt0Dialog.setVisible(true);

		// Returning false when the user did not confirm the dialog cancels the run; process01 and
		// process02 read all their settings from this dialog, so they must not run without it.
		if (!this.csvGridToTinTxt0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	@Override
	public boolean process00( CheckInfo csvGridToDxfCheckInfo,CheckInfo dxfSelectCheckInfo,Rect3d putRect3d )	
	{
		// Any early return inside process01 is not passed back: this always reports true, even
		// when a warning stopped the work.
		process01( csvGridToDxfCheckInfo,dxfSelectCheckInfo, putRect3d );
		return true;
	}
	
	/** 入力ファイル、または入力フォルダ内のファイルを処理する
	 * @param csvCheckInfo
	 * @param csvDxfCheckInfo
	 * @param csvrect3d
	 */
	public void process01 (CheckInfo csvCheckInfo,CheckInfo csvDxfCheckInfo,Rect3d csvrect3d )
	{
		//入力ファイル
		if ( this.csvGridToTinTxt0Dialog.isFileOrFolderFile () == false ){
			//フォルダを読み込み
			String openCsv = this.csvGridToTinTxt0Dialog.getOpenCsv ();	// 入力フォルダ
			// Folder mode: an empty path, a missing path, a non-directory or an empty listing each
			// show a warning and stop before any file is processed.
			if ((openCsv == null) || (openCsv.length() == 0)) {
				this.appMediator.showWarningDialog ("入力フォルダが指定されていません");
				return;
			}
			File inFolser = new File (openCsv);
			if (!inFolser.exists()) {
				this.appMediator.showWarningDialog ("フォルダ[" + openCsv + "]がありません");
				return;
			}
			if (!inFolser.isDirectory()) {
				this.appMediator.showWarningDialog ("フォルダ[" + openCsv + "]はフォルダではありません");
				return;
			}
			// listFiles returns null on an I/O error, which the next check treats the same as an
			// empty folder.
			File[] txtFiles = inFolser.listFiles();										//入力フォルダ内のファイルリスト
			if ((txtFiles == null) || (txtFiles.length == 0)) {
				this.appMediator.showWarningDialog ("フォルダ[" + openCsv + "]にファイルがありません");
				return;
			}
			landReport.report (Reportable.REPORT, "入力フォルダ " + inFolser.getAbsolutePath());									// フォルダを報告
			
			//拡張子をオプションによる選択
			String extension = "csv";				//txt、csv、dat
			// The three checks run in order, so if more than one format flag were true the last
			// match wins (dat over txt over csv); with none set, the csv default stays.
			if( this.csvGridToTinTxt0Dialog.isFormatCsv ()){ extension = "csv";	}
			if( this.csvGridToTinTxt0Dialog.isFormatTxt ()){ extension = "txt";	}
			if( this.csvGridToTinTxt0Dialog.isFormatDat ()){ extension = "dat";	}
			
			// Only names whose extension matches are kept; listFiles gives no ordering guarantee,
			// so files are processed in whatever order the file system returns them.
			ArrayList<File> txtList = new ArrayList<File>(txtFiles.length);
			for( int i = 0; i < txtFiles.length; i++){										// 指定の拡張子のみリストに入れる
				if( StringUtil.isSameExtension(txtFiles[i].getName(), extension) == true ) {
					txtList.add(txtFiles[i]);
				}
			}

			if( txtList.isEmpty() == true ){
				this.appMediator.showWarningDialog ("フォルダ[" + openCsv + "]には拡張子" + extension + "のファイルがありません");
				return;
			}
			// The kept files are copied from Object[] into a File[] of the same length and order
			// before processing.
			Object[] txtParts = txtList.toArray();
			File[] points = new File[txtParts.length];
			System.arraycopy(txtParts, 0, points, 0, txtParts.length);
			// Each file goes through process02 on its own; when process02 returns early for one
			// file, the loop still continues with the next.
			for( int i = 0; i < points.length; i++ ){
				
				process02( points[i],  csvCheckInfo,csvDxfCheckInfo,csvrect3d );
			} 
			
		} else {
			//ファイルを読み込み
			String openCsv = this.csvGridToTinTxt0Dialog.getOpenCsv ();	// 入力ファイル
			if ((openCsv == null) || (openCsv.length() == 0)) {
				this.appMediator.showWarningDialog ("入力ファイルが指定されていません");
				return;
			}
			// File mode: an empty path, a missing path or a path that is not a regular file each
			// show a warning and stop.
			File inFile = new File (openCsv);
			if (!inFile.exists()) {
				this.appMediator.showWarningDialog ("ファイル[" + openCsv + "]がありません");
				return;
			}
			if (!inFile.isFile()) {
				this.appMediator.showWarningDialog ("ファイル[" + openCsv + "]はファイルではありません");
				return;
			}
			landReport.report (Reportable.REPORT, "入力ファイル " + inFile.getAbsolutePath());
	
			//１つのファイルを読み込む
			File[] points = new File[1];
			// The single file is wrapped in a one-element array so the same loop form as folder
			// mode calls process02.
			points[0] = inFile;
			for( int i = 0; i < points.length; i++ ){
				
				process02( points[i],  csvCheckInfo,csvDxfCheckInfo,csvrect3d );
			} 
		}
			

	}	
	
	
	public void process02 ( File inFile,CheckInfo csvCheckInfo,CheckInfo csvDxfCheckInfo,Rect3d csvrect3d )
	{
		// The path being read is stored in the inherited measureString1 field before any reading
		// starts.
		this.measureString1 = "リード " + inFile.getAbsolutePath();
		
		int columnIndexMathX = this.csvGridToTinTxt0Dialog.getColumnIndexMathX ();
		int columnIndexMathY = this.csvGridToTinTxt0Dialog.getColumnIndexMathY ();
		int columnIndexMathZ = this.csvGridToTinTxt0Dialog.getColumnIndexMathZ ();

		// The same gridSize is passed to the point reader and to RectGridXY, so both steps work
		// with the same cell spacing.
		double gridSize = this.csvGridToTinTxt0Dialog.getGridSize();	

		//CSV点ファイルを読み込む
		Point3s[] point3ss = TXTReadPointUtil.readPointFile0(
				inFile,									//CSVファイル
				columnIndexMathX, columnIndexMathY, columnIndexMathZ,	//読み込みファイルの【x、y、z】の列INDEX番号
				true,
				gridSize,								//グリッドサイズ
				this.csvGridToTinTxt0Dialog.hasHeader () ? 1 : 0,	//見出しありのとき1
				this,
				landReport );
		// When the reader returns null, this file is abandoned and no output is written for it.
		if( point3ss == null )
		{
			return;
		}

		Chk.wrt ("CSVGridToTinTxt0Action::process02 point3s.length = " + Fmt.insertComma (point3ss.length));
		
		//範囲矩形を取得
		Rect3d rect3d = new Rect3d();
		// The bounding rectangle of all points gives the grid's minimum and maximum X and Y, which
		// fix its origin and extent.
		rect3d.expand(point3ss);
		
		RectGridXY rectGrid = new RectGridXY( rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY, gridSize, false );
		for( int ii = 0; ii < point3ss.length; ii++)
		{
			// The first point that addPoint rejects logs its index and abandons the whole file: no
			// triangles, check entries or outputs are produced for it.
			if (rectGrid.addPoint( point3ss[ii].x, point3ss[ii].y, point3ss[ii].z, null ) == false)
			{
				ErrorLog.println ("CSVGridToTinTxt0Action::process02 not on grid ii=" + ii );
				return;
			}
		}
		
		landReport.report (Reportable.REPORT, "TIN作成で参照するポイント数=" + Fmt.insertComma (point3ss.length ));
		
		landReport.report (Reportable.REPORT, "TIN作成開始...");
		appMediator.showReportLastRow ();	
				
		//グリッドから三角ポリゴンを作成
		TriPoint[] triPoint0 = rectGrid.createTriPoint();

		// Without triangles there is nothing to outline or save, so the file ends here with a
		// warning in the report.
		if( triPoint0 == null )
		{
			Chk.wrt ("DEMTinCreate2Action::process10Grid null triPoint0");
			landReport.report (Reportable.WARNING, "グリッドからTINが作成できません");
			return;}
		
		Chk.wrt ("DEMTinCreate2Action::process10Grid　triPoint0.length = " + triPoint0.length);
			
		landReport.report (Reportable.REPORT, "TIN作成終了 三角ポリゴン数=" + Fmt.insertComma (triPoint0.length ));

		// The tile structure built from the triangles supplies the outline that is split into
		// outer and inner rings below.
		TriPointTile triPointTile = TriPointTile.createTriPointTile( triPoint0 );
		if( triPointTile == null )
		{
			ErrorLog.println ("DEMTinCreate2Action::process10Grid null triPointTile");
			return;
		}
		
		//三角ポリゴンのアウトライン処理
		PolygonOutside[] fullOutline = PolygonCheckerUtil.createPolylgonOutside( triPointTile.createOutline() );

		
		// Each outer ring is added to csvCheckInfo under number ii+1, and its inner rings reuse
		// the same number; numOutside and numInside count the two kinds for the summary.
		int numOutside = 0;
		int numInside = 0;
		for (int ii = 0; ii < fullOutline.length; ii++) {
			Polyline3d polyline3d = fullOutline[ii].createPolyline3d ();
			
			csvCheckInfo.addInfo(
					ii+1, 
					"TINの外周　面積=" + Fmt.fmt (polyline3d.getArea2D (), 3),
					polyline3d,
					polyline3d.getFirstPoint (),
					polyline3d);
			
			numOutside++;
			
			int insideSize = fullOutline[ii].getInsideSize ();
			for (int jj = 0; jj < insideSize; jj++) {
				Polyline3d polyline3d2 = fullOutline[ii].createInsidePolyline3d (jj);
				csvCheckInfo.addInfo(
						ii+1, 
						"TINの内周　面積=" + Fmt.fmt (polyline3d2.getArea2D (), 3),
						polyline3d2,
						polyline3d2.getFirstPoint (),
						polyline3d2);
				numInside++;
			}
		}
		
		String fullOutlineString = "　　外周の数 = " + Fmt.insertComma (numOutside);
		String fullInnerString   = "　　内周の数 = " + Fmt.insertComma (numInside);
		this.landReport.report (Reportable.REPORT, fullOutlineString);
		// Any inner ring means a gap in the grid, so a non-zero count is reported at ATTENTION
		// level, while zero stays a plain REPORT line.
		if( numInside == 0 ){
			this.landReport.report (Reportable.REPORT, fullInnerString);
		} else {
			this.landReport.report (Reportable.ATTENTION, fullInnerString);	//エラー
		}
		
		// csvDxfCheckInfo may be null, and then no range entry is made. consecutiveConfirm is
		// raised before each use, so in a folder run the entries keep counting up across files.
		if( csvDxfCheckInfo != null ){
			//作成したTINの範囲矩形
			Rect3d demRect = new Rect3d();
			demRect.expand(triPoint0);
			Polyline3d demPolyline3d = demRect.createPolyline3dBox1 ();
			Point3d point3d = demRect.createPoint3d ();
			String demString = inFile.getName() + " 作成したTINの範囲　三角ポリゴン数=" + Fmt.insertComma (triPoint0.length);

			consecutiveConfirm++;
			csvDxfCheckInfo.addInfo(
					consecutiveConfirm,
					demString,
					demPolyline3d, point3d, demPolyline3d);
		}	

		// csvrect3d collects the extent of the input points of every processed file, not the
		// extent of the triangles.
		csvrect3d.expand (point3ss);
		
		//内周（グリッドの抜け）を三角ポリゴンで補う
		boolean fillHole = this.csvGridToTinTxt0Dialog.isFillHole ();
		TriPoint[] fullTriPoint;
		// Holes are filled only when at least one inner ring exists and the option is on. If hole
		// triangulation returns null, the error is logged and only the grid triangles are saved.
		if( numInside > 0 && fillHole ){
			TriPoint[] holeTriPoint = PolygonOutsideUtil.createTriPointFromHole( fullOutline );
			if( holeTriPoint != null ){
				fullTriPoint = TriPointUtil.mergeTriPoint( triPoint0, holeTriPoint );
				landReport.report (Reportable.REPORT, "グリッドの抜けを三角ポリゴンで補う = ON");
				landReport.report (Reportable.REPORT, "　　三角ポリゴンの数　グリッドから作成 = " + Fmt.insertComma (triPoint0.length));
				landReport.report (Reportable.REPORT, "　　三角ポリゴンの数　内周の内側に作成 = " + Fmt.insertComma (holeTriPoint.length));
				landReport.report (Reportable.REPORT, "　　三角ポリゴンの数　合計 = " + Fmt.insertComma (fullTriPoint.length));
			} else {
				ErrorLog.println ("CSVGridToTinTxt0Action::process02 null triPoint1");
				fullTriPoint = triPoint0;
			}
		} else {
			fullTriPoint = triPoint0;
		}
		// The report and memory display are refreshed after each heavy step so progress shows
		// between outputs.
		appMediator.showReportLastRow ();				//レポート更新
		appMediator.updateMemoryStatus ();				//メモリ更新
		
		// All outputs are written from fullTriPoint, which includes any hole-fill triangles.
		processSaveTxt( inFile, fullTriPoint );			// TIN内容をTXTに保存
		appMediator.showReportLastRow ();				//レポート更新
		appMediator.updateMemoryStatus ();				//メモリ更新

		
		processSaveDxf( inFile, fullTriPoint );			// TIN内容をDXFに保存
		this.appMediator.showReportLastRow ();			//レポート更新
		this.appMediator.updateMemoryStatus ();			//メモリ更新
		
		processSaveShp( inFile, fullTriPoint );			// TIN内容をSHPに保存
		this.appMediator.showReportLastRow ();			//レポート更新
		this.appMediator.updateMemoryStatus ();			//メモリ更新
	}
	
	/** TIN内容をTXTファイルに保存する */
	private void processSaveTxt( File inFile, TriPoint[] fullTriPoint3d ){
		// An empty TXT path means TXT output was not requested.
		String saveTxt = this.csvGridToTinTxt0Dialog.getSaveTxt ();	// TXT保存
		if ((saveTxt == null) || (saveTxt.length() == 0)) {
			return;
		}
		File saveFile = null;
		// In file mode the path names the output file and gets .txt appended when its extension
		// differs. In folder mode the path is a folder, and the file name is the input's body name
		// from StringUtil.getBodyName plus .txt.
		if (this.csvGridToTinTxt0Dialog.isFileOrFolderFile ()) {
			//ファイルに保存
			if (StringUtil.isSameExtension (saveTxt, "txt") == false) {
				saveTxt = saveTxt + ".txt";
			}
			saveFile = new File (saveTxt);
		} else {
			// フォルダに保存
			String saveName = StringUtil.getBodyName(inFile.getName());			// デフォルトのファイル名　インポートファイルの名前
			File folderFile = new File (saveTxt);
			saveFile = new File (folderFile, saveName + ".txt");				// フォルダにファイル名をつなげる
		}
		
		// The DXF and SHP methods below build their output path the same way with their own
		// extensions.
		TINTxtWriter.saveFiie( fullTriPoint3d, saveFile, landReport );	// TXT保存

	}
	
	/** TIN内容をDXFファイルに保存する */
	private void processSaveDxf ( File inFile, TriPoint[] fullTriPoint3d )
	{
		String saveDxf = this.csvGridToTinTxt0Dialog.getSaveDxf ();	// DXF保存
		if ((saveDxf == null) || (saveDxf.length() == 0)) {
			return;
		}
		File saveFile = null;
		if (this.csvGridToTinTxt0Dialog.isFileOrFolderFile ()) {
			//ファイルに保存
			if (StringUtil.isSameExtension (saveDxf, "dxf") == false) {
				saveDxf = saveDxf + ".dxf";
			}
			saveFile = new File (saveDxf);
		} else {
			// フォルダに保存
			String saveName = StringUtil.getBodyName(inFile.getName());			// デフォルトのファイル名　インポートファイルの名前
			File folderFile = new File (saveDxf);
			saveFile = new File (folderFile, saveName + ".dxf");				// フォルダにファイル名をつなげる
		}
		
		// The writer is created with the triangle count, and the same count is used in the success
		// report.
		int triPointSize = fullTriPoint3d.length;
		TINDxfWriter tinDxfWriter = new TINDxfWriter (triPointSize);
		tinDxfWriter.addTriPoint (fullTriPoint3d);
		
		// A null extents array passes no explicit drawing range to the writer.
		double[] extentsArray = null;	// 範囲指定無し
		
		// The watermark flag is simply the inverse of the license state, and the SHP output below
		// computes it the same way.
		boolean putWatermark = (this.hasLicense == false);
		
		boolean saveResult = 
			tinDxfWriter.writeDxfFile (
					saveFile.getAbsolutePath (), 	//ファイル名
					1,
					true,
					extentsArray,
					this.landReport,
					putWatermark);							//ウォーターマーク付加ライセンスが無いときtrue
			// Only a successful write is reported here; on false nothing is added to the report by
			// this method.
			if (saveResult) {
			this.landReport.reportSave (saveFile, "三角ポリゴン数=" + Fmt.insertComma (triPointSize));
		}
	}
	
	/** TIN内容をSHPファイルに保存する */
	private void processSaveShp ( File inFile, TriPoint[] triPoint3s )
	{
		String saveShp = this.csvGridToTinTxt0Dialog.getSaveShp ();	// SHP保存
		if ((saveShp == null) || (saveShp.length() == 0)) {
			return;
		}
		File saveFile = null;
		if (this.csvGridToTinTxt0Dialog.isFileOrFolderFile ()) {
			//ファイルに保存
			if (StringUtil.isSameExtension (saveShp, "shp") == false) {
				saveShp = saveShp + ".shp";
			}
			saveFile = new File (saveShp);
		} else {
			// フォルダに保存
			String saveName = StringUtil.getBodyName(inFile.getName());			// デフォルトのファイル名　インポートファイルの名前
			File folderFile = new File (saveShp);
			saveFile = new File (folderFile, saveName + ".shp");				// フォルダにファイル名をつなげる
		}
		
		//SHPデータを新規作成
		int shapeType = 15;		// ３次元（Z付き）ポリゴン
		// The record layout has one numeric field of length 8 holding the slope angle; decimals,
		// indexes and sizes are passed as null.
		String[] fieldNames = new String[1];
		char[] fieldTypes = new char[1];
		int[] fieldLengths = new int[1];
		int[] fieldDecimals = null;
		int[] fieldIndexs = null;
		int[] fieldSizes = null;
		
		fieldNames[0] = SHAPE_FILED_NAME_ANGLE;
		fieldTypes[0] = 'N';					// 数値
		fieldLengths[0] = 8;
						
		SHPData shpData = 
			new SHPData (shapeType, saveFile.getName(), saveFile.getAbsolutePath(), 
				fieldNames, fieldTypes, fieldLengths, fieldDecimals, fieldIndexs , fieldSizes, this.landReport);
		shpData.setEditable();

		// One record per triangle. Its attribute is the slope angle in degrees, formatted to three
		// decimals, and its outline is reversed before being stored, so the ring is written in the
		// opposite winding to the one createPolyline3d returns.
		for( int i = 0; i < triPoint3s.length; i++ ){
			SHPRecord shpRecord = shpData.createNewRecord ();	// 新しいレコードを作成
			shpRecord.setAttributeString (SHAPE_FILED_NAME_ANGLE, Fmt.fmt( triPoint3s[i].getSlopeAngleDegree() , 3));
			Polyline3d polyline3d = triPoint3s[i].createPolyline3d ();
			polyline3d.reverse();	// 向きを反転する
			shpRecord.addElement (new SHPPolyline (polyline3d, true, false,shpRecord));
			
			shpData.addRecord (shpRecord);
		}

		
		boolean putWatermark = (this.hasLicense == false);

		// The file is written to the full name given to SHPData, with the watermark flag set when
		// there is no license.
		SHPWriteUtil.writeShpPoly( shpData.getFullName(), shpData, 	//ファイル名, SHPデータ
				0,
				-1,
				false,
				landReport, 
				putWatermark );	//ウォーターマーク付加ライセンスが無いときtrue
		
	}
	
}
