/*
 * Converts elevation grid data from an input folder into one TIN file per map sheet, plus optional
 * confirmation shapes, a DXF, a KML/KMZ and section-line shapes. After the dialog is accepted,
 * process00 passes through a fixed chain: process01 resets shared state, process02 reports the
 * options, and process03 opens a 5m and a 10m mediator. process10 splits their combined XY extent
 * into sheets, and process11 gets each sheet's tile from process12, saves it and optionally cuts
 * section lines. Cut lines arrive through addPolyline into the shared arrayListPolyline3d, and
 * addRecordSection then stores them. report_done_private makes the mesh and edge reports appear
 * only for the first sheet of a run.
 */
package ixdefen.main.fgd;

import de.micromata.opengis.kml.v_2_2_0.Folder;
import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * 数値標高モデル(XML)からTINファイル(XY)へ変換する<br>
 */
public class FGDDem2XyTinAction extends WelraTroAction implements PolylineProcessable {

	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public final static String MENU_NAME_0 = "XMLをTINファイル(XY)へ変換";
	/** メニュー名 */
	public final static String MENU_NAME_1 = "数値標高モデルからTIN作成";
	/** メニュー名 */
	public final static String MENU_NAME_2 = "DEMデータ作成";
	
	/** ダイアログ */
	private FGDDem2XyTinDialog fgdDem2XyTinDialog;

	/** 同じシートコードの場合reportメッセージは出さない */
	private boolean report_done_private = false;
	
	/** クリップ矩形の大きさ */
	private final static double EXPAND_SHEET = 50.0;
	
	/** 対角線をそのまま採用する場合に余裕があったほうがいい(m) */
	private final static double EXPAND_DIAGONAL = 1.0;

	/** 画面切り出し１つあたりの点数 */
	private static final int POINT_PER_TILE = 30;
	
	/** 画面切り出し１つあたりの三角形数 */
	private static final int TRIANGLE_PER_TILE = 30;
	
	/**
	 * 小数点以下の位置
	 * TINファイルに保存するとき桁数を決める
	 */
	private static final int DECIMAL_PLACE_3 = 3;
	
	/**
	 * 小数点以下３桁
	 */
	private final static double VALUE_OF_DECIMAL_PLACE = 0.001;
	
	/** ポリライン収集用 */
	private ArrayList arrayListPolyline3d;
	
	/**
	 * コンストラクタ
	 * @param strName 該当のメニューの名前
	 * @param appMediator AppMediator
	 */
	public FGDDem2XyTinAction(String strName, boolean needsLicense, 
			AppMediator appMediator) {
		super(strName, needsLicense, appMediator);
	}

	/**
	 * ダイアログの処理を行う
	 * @return 処理したか
	 */
	@Override
	public boolean processDialog() {
		super.measureInitialize();
		
		// processCheckLicense can only raise hasLicense to true. When it stays false, the user
		// must agree to continue with partial saving, or nothing runs.
		processCheckLicense();
		if ( ! hasLicense ) {
			// ライセンスされていなければ保存できない
			if ( ! appMediator.showConfirmDialog(menuName, 
					"ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}
		
		String strClassName = Util.getClassName();
		
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only once. Later runs reuse it and only
		// re-initialize it, so the earlier placement is kept.
		if ( fgdDem2XyTinDialog == null ) {
			fgdDem2XyTinDialog = new FGDDem2XyTinDialog(
					menuName, strClassName, null, appMediator);
			fgdDem2XyTinDialog.initialize();
			fgdDem2XyTinDialog.pack();
			fgdDem2XyTinDialog.setLocationToCenter(landFrame);
			
		} else {
			fgdDem2XyTinDialog.initialize();
		}
		fgdDem2XyTinDialog.setVisible(true);
		// Processing continues only when the dialog reports OK. A false return tells the caller
		// that nothing was done.
		if ( ! fgdDem2XyTinDialog.isOK() ) {
			return false;
		}

		// The report panel is brought forward and the status bar cleared before any sheet is
		// processed.
		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		return true;
	}

	/**
	 * バッチ処理用のダイアログ処理
	 * 
	 * @param fileApp バッチ処理用設定ファイル
	 * @param report 出力メッセージの格納先
	 */
	public void processDialogForBatch(File fileApp, Reportable report) {
		// The batch path shows no dialog and asks no confirmation. Settings come from fileApp
		// instead of user input.
		processCheckLicense();

		String strClassName = Util.getClassName();
		LandFrame landFrame = appMediator.getLandFrame();
		
		if ( fgdDem2XyTinDialog == null ) {
			fgdDem2XyTinDialog = new FGDDem2XyTinDialog(
					menuName, strClassName, fileApp, appMediator);
			fgdDem2XyTinDialog.initialize();
			fgdDem2XyTinDialog.pack();
			fgdDem2XyTinDialog.setLocationToCenter(landFrame);
			
		} else {
			// updateIni with the batch file runs before initialize, so a reused dialog
			// re-initializes from the new file's settings.
			fgdDem2XyTinDialog.updateIni(true, fileApp);
			fgdDem2XyTinDialog.initialize();
		}
	}

	/** ライセンスチェック */
	private void processCheckLicense() {
		// Each option flag, and the general license check, can only set hasLicense to true.
		// Nothing here ever clears it.
		if ( OptOpt.option_akiyama_20170222() ) {
			hasLicense = true;
		}
		if ( OptOpt.option_ogura_20171119() ) {
			hasLicense = true;
		}
		if ( OptOpt.option_wesco_co_jp_20190520() ) {
			hasLicense = true;
		}
		if ( OptOpt.option_fukken_co_jp_20161212() ) {
			hasLicense = true;
		}
		if ( OptOpt.option_aec_inc_jp_20231006() ) {
			hasLicense = true;
		}
		if ( OptOpt.option_kikuchi_con_co_jp_20231222() ) {
			hasLicense = true;
		}
		
		if ( AppOpt.isLicenseOK() ) {
			hasLicense = true;
		}
	}

	/**
	 * 保存処理
	 * @param cmdEvent コマンドイベント
	 * @param info コマンドイベントに対する引数
	 * @param rect 保存したデータの範囲
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(
			CheckInfo cmdEvent, CheckInfo info, Rect3d rect) {
		// Returns true whether the run finished, was canceled or stopped early on a warning.
		process01(cmdEvent, info, rect);
		return true;
	}
	
	/**
	 * 保存処理
	 * @param cmdEvent コマンドイベント
	 * @param info コマンドイベントに対する引数
	 * @param rect3d 保存したデータの範囲
	 */
	private void process01(CheckInfo cmdEvent, CheckInfo info, Rect3d rect3d) {
		// Clearing the flag first lets the first sheet of this run report its mesh diagonal and
		// maximum edge again.
		report_done_private = false;
		try {
			// The finally block releases the section-line list and resets the flag even when
			// processing throws.
			process02(cmdEvent, info, rect3d);
			
		} finally {
			// 最後に断面線のリストを解放する
			arrayListPolyline3d = null;
			report_done_private = false;
		}
	}

	/**
	 * ダイアログの情報処理
	 * @param cmdEvent コマンドイベント
	 * @param info コマンドイベントに対する引数
	 * @param rect3d 保存したデータの範囲
	 */
	private void process02(CheckInfo cmdEvent, CheckInfo info, Rect3d rect3d) {
		
		// 地図情報レベル
		int mapLevel = fgdDem2XyTinDialog.getMapLevel();
		landReport.report(Reportable.REPORT, "地図情報レベル = " + mapLevel);
		
		boolean sheetClipTrue = fgdDem2XyTinDialog.isSheetClipTrue ();
		boolean sheetClipFalse = fgdDem2XyTinDialog.isSheetClipFalse ();
		landReport.report(Reportable.REPORT, "図郭線で三角形を分割する = " + sheetClipTrue);
		landReport.report(Reportable.REPORT, "三角形の重心で図郭を決める = " + sheetClipFalse);
	
		boolean edgeLength0 = fgdDem2XyTinDialog.isEdgeLength0();
		boolean edgeLength1 = fgdDem2XyTinDialog.isEdgeLength1();
		// dEdgeLength stays 0 unless a maximum edge was chosen. Here it is only reported;
		// process12 reads the dialog again.
		double dEdgeLength = 0;
		if ( edgeLength1 ) {
			dEdgeLength = fgdDem2XyTinDialog.getEdgeLength();
		}
		
		landReport.report(Reportable.REPORT, "メッシュの対角線程度 = " + edgeLength0);
		landReport.report(Reportable.REPORT, "最大辺長を指定(m) = " + edgeLength1);
		if ( edgeLength1 ) {
			landReport.report(Reportable.REPORT, "最大辺長を指定(m) = " + dEdgeLength);
		}
		
		process03(cmdEvent, info, rect3d);
	}

	/**
	 * ファイル保存の処理
	 * @param cmdEvent コマンドイベント
	 * @param info コマンドイベントに対する引数
	 * @param rect3d 保存したデータの範囲
	 */
	private void process03(CheckInfo cmdEvent, CheckInfo info, Rect3d rect3d) {
	
		File fileOutputDir = new File(fgdDem2XyTinDialog.getOutputFolderName());
		// A missing output folder stops the run before any mediator is opened.
		if ( ! fileOutputDir.exists() ) {
			landReport.report(Reportable.WARNING, 
					"TINファイル保存フォルダ"+fileOutputDir.getAbsolutePath()+"がありません");
			return;
		}
		
		// 入力フォルダ
		File fileInputDir = new File(fgdDem2XyTinDialog.getInputFolderName());

		// Both mediators read the same input folder. The second argument of initialize separates
		// them: false for the 5m mediator and true for the 10m one.
		FGDDem2Mediator fgdDem2Mediator5m = new FGDDem2Mediator(appMediator);
		FGDDem2Mediator fgdDem2Mediator10m = new FGDDem2Mediator(appMediator);
		
		boolean bTransformToTokyo97 = fgdDem2XyTinDialog.isTransformToTokyo97();
		
		// The 336m removal option is always off in this conversion.
		boolean bRemove336m = false;
		boolean b5mOK = fgdDem2Mediator5m.initialize(fileInputDir,
				false, bTransformToTokyo97, fileOutputDir, menuName, bRemove336m, monitorMulti);
		// A mediator that fails to initialize is set to null, and every later step treats null as
		// "this mesh size is absent".
		if ( ! b5mOK ) {
			fgdDem2Mediator5m = null;
		}
		boolean b10mOK = fgdDem2Mediator10m.initialize(fileInputDir,
				true, bTransformToTokyo97, fileOutputDir, menuName, bRemove336m, monitorMulti);
		if ( ! b10mOK ) {
			fgdDem2Mediator10m = null;
		}
		
		monitorMulti.changeMeasureable(this);
		if ( fgdDem2Mediator5m == null && fgdDem2Mediator10m == null ) {
			appMediator.showWarningDialog(menuName, 
					"5mメッシュ(標高)・10mメッシュ(標高)のどちらもありませんでした");
			return;
		}

		// The finally block tears down whichever mediators exist, whether the sheets finished,
		// were canceled or threw.
		try {
			process10(fileOutputDir, fgdDem2Mediator5m, fgdDem2Mediator10m,
					rect3d);
			if ( ! measureCanceled ) {
				return;
			}
			
		} finally {
			if ( fgdDem2Mediator5m != null ) {
				fgdDem2Mediator5m.tearDown();
				fgdDem2Mediator5m = null;
			}
			if ( fgdDem2Mediator10m != null ) {
				fgdDem2Mediator10m.tearDown();
				fgdDem2Mediator10m = null;
			}
		}
	}

	/**
	 * 図葉ごとにTINファイルを作成する処理
	 * @param outputFolder 保存フォルダ
	 * @param fgdDem2Mediator5m FGDDem2Mediator 5m
	 * @param fgdDem2Mediator10m FGDDem2Mediator 10m
	 * @param rect3d 最終的な外形
	 */
	private void process10(File outputFolder, 
			FGDDem2Mediator fgdDem2Mediator5m, 
			FGDDem2Mediator fgdDem2Mediator10m, Rect3d rect3d) {
		
		// 座標系の番号
		int coordinateNumber = fgdDem2XyTinDialog.getCoordNumber();
		
		// 描画データの最小矩形を計算する
		Rect2d rect2d5m = null; 
		// Each available mediator gives its extent in the chosen plane coordinate system. With
		// neither extent there is nothing to convert.
		if ( fgdDem2Mediator5m != null ) {
			rect2d5m = fgdDem2Mediator5m.getRect2dXY(coordinateNumber);
		}
		Rect2d rect2d10m = null; 
		if ( fgdDem2Mediator10m != null ) {
			rect2d10m = fgdDem2Mediator10m.getRect2dXY(coordinateNumber);
		}
		if ( rect2d5m == null && rect2d10m == null ) {
			return;
		}

		// rect2dTotal becomes the union of the available extents, and the sheet grid covers it.
		Rect2d rect2dTotal = new Rect2d();
		rect2dTotal.expand(rect2d5m);
		rect2dTotal.expand(rect2d10m);
		
		// 地図情報レベル
		int mapLevel = fgdDem2XyTinDialog.getMapLevel();
		
		ArrayList arrayListSheet = new ArrayList(1000);
		
		ArrayList arrayListRect2d = new ArrayList(1000);
		
		// SheetUtil fills two parallel lists, sheet codes and sheet rectangles. Index ii refers to
		// the same sheet in both.
		int nSheet = SheetUtil.calcSheetRect(coordinateNumber, mapLevel, 
				false, false, 
				rect2dTotal.minX, rect2dTotal.minY, rect2dTotal.maxX, rect2dTotal.maxY, 
				arrayListSheet, arrayListRect2d, landReport);
		if ( nSheet == 0 ) {
			Chk.wrt("FGDDem2XyTinAction::process10 zero size");
			return;
		}
		
		// 確認用シェイプ
		SHPData confirmShpData = FGDDem2Util.createShpDataConfirm(outputFolder);
		
		// 確認用DXF
		String strSaveDxf = fgdDem2XyTinDialog.getSaveDxf();
		DXFData dxfData = null;
		// A DXF is written only when a name is given. A name without the dxf extension gets one
		// appended, e.g. "check" becomes "check.dxf".
		if ( strSaveDxf != null && strSaveDxf.length() > 0 ) {
			if ( ! StringUtil.isSameExtension(strSaveDxf, "dxf") )  {
				strSaveDxf += ".dxf";
			}
			dxfData = FGDDem2Util.createDxfDataConfirmFile(new File(strSaveDxf));
		}
		
		// 断面線のシェイプ
		SHPData shpDataSection = null;
		if ( fgdDem2XyTinDialog.isSection() ) {
			shpDataSection = createShpDataSection(outputFolder);
		}
		
		// 確認用KML
		File fileKml = null;
		Kml kml = null;
		Folder folder = null;
		String strSaveKml = fgdDem2XyTinDialog.getSaveKml();
		// A name ending in kml or kmz is kept. Any other name gets ".kml", e.g. "area" becomes
		// "area.kml".
		if ( strSaveKml != null && strSaveKml.length() > 0 ) {
			if ( (! StringUtil.isSameExtension(strSaveKml, "kml"))
					&& ( ! StringUtil.isSameExtension(strSaveKml, "kmz")) ) {
				strSaveKml += ".kml";
			}
			// kml 出力ファイル
			fileKml = new File(strSaveKml);
			kml = new Kml();
			folder = kml.createAndSetFolder();
		}
		int nTriPointCountTotal = 0;
		int nSheetCount = nSheet;
		// measureCountAll, measureCountCurrent and measureString0 carry the per-sheet progress,
		// e.g. "3/12" for the third of twelve sheets.
		measureCountAll = nSheetCount;
		for (int ii=0; ii<nSheet; ii++) {
			String strSheet = (String)arrayListSheet.get(ii);
			Rect2d rect2dSheet = (Rect2d)arrayListRect2d.get(ii);

			// A fresh box per sheet is filled only when process11 builds a tile. A sheet without a
			// tile leaves it invalid and is left out of the total extent and the confirmation
			// data.
			Rect3d rect3dSaved = new Rect3d();
			measureString0 = "TINファイル作成 " + (ii + 1) +"/"+ nSheetCount+" " + strSheet;
			measureCountCurrent = ii;
			nTriPointCountTotal += process11(strSheet, rect2dSheet, 
					fgdDem2Mediator5m, fgdDem2Mediator10m, outputFolder, 
					shpDataSection, rect3dSaved);
			if ( rect3dSaved.isValid() ) {
				rect3d.expand(rect3dSaved);
				FGDDem2Util.addConfirmToData(strSheet, rect2dSheet, rect3dSaved, 
						confirmShpData, dxfData, coordinateNumber, folder, landReport);
			}
			// Cancel is checked after each sheet, so the sheet in progress is always finished and
			// saved.
			if ( measureCanceled ) {
				break;
			}
		}
		landReport.report(Reportable.REPORT, "保存した三角ポリゴンの総数=" + 
				Fmt.insertComma(nTriPointCountTotal));
		
		// Confirmation data is shown even after a cancel and covers the sheets done so far.
		FGDDem2Util.showConfirm(confirmShpData, dxfData, menuName, appMediator);

		// 断面線を作成した場合の処理
		if ( shpDataSection != null && shpDataSection.getRecordCountAlive() > 0 ) {
			float areaMinimum = 0;
			
			SHPReadAction.process5(shpDataSection, 8, 
					shpDataSection.getFileName(), menuName, areaMinimum, null, 
					false, null, null, appMediator, false);
			appMediator.updateShpFileTablePanel();
			
			appMediator.updateEditStatus();
		}
		
		// 最後にKml保存
		if ( fileKml != null ) {
			try {
				if ( StringUtil.isSameExtension(strSaveKml, "kmz") ) {
					kml.marshalAsKmz(fileKml.getPath());
				} else {
					kml.marshal(fileKml);
				}
				landReport.reportSave(fileKml);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 図葉のTINを作成してファイルに保存し、必要なら断面線を追加する
	 * 
	 * @param strSheet 図葉
	 * @param rect2dSheet 図郭
	 * @param fgdDem2Mediator5m FGDDem2Mediator 5m
	 * @param fgdDem2Mediator10m FGDDem2Mediator 10m
	 * @param outputFolder 出力先フォルダ
	 * @param shpDataSection 断面線のシェイプファイル
	 * @param rect3dSaved 保存した結果のTIN全体の矩形
	 * @return 保存したTriPointの数
	 */
	private int process11(String strSheet, 
			Rect2d rect2dSheet, 
			FGDDem2Mediator fgdDem2Mediator5m,
			FGDDem2Mediator fgdDem2Mediator10m,
			File outputFolder, SHPData shpDataSection, Rect3d rect3dSaved) {
		
		
		// 断面線の範囲用に図郭を拡大する
		Rect2d rect2dClipValue = new Rect2d(
				rect2dSheet.minX-EXPAND_SHEET, 
				rect2dSheet.minY-EXPAND_SHEET, 
				rect2dSheet.maxX+EXPAND_SHEET, 
				rect2dSheet.maxY+EXPAND_SHEET);
		
		// These values, and the nulls below, are fixed arguments to TINWriteAction.saveOneFile.
		// Only bTxtCounter and wrlRotate change with the dialog.
		Component component = null;
		boolean bTxtCounter = true;
		File fileReturn = null;

		// A null tile means the sheet had too few points or no usable triangles. No file is
		// written and 0 is counted.
		TriPointTile triPointTile = process12(strSheet, rect2dSheet, 
				fgdDem2Mediator5m, fgdDem2Mediator10m);
		if ( triPointTile == null ) {
			return 0;
		}
		
		// Filling rect3dSaved here makes it valid, which lets process10 add this sheet to the
		// extent and the confirmation output.
		triPointTile.getRect3d(rect3dSaved);
		
		// 出力形式 0:txt 1:dxf 2:wrl 3:obj
		int formatType = 0;
		// The format is the first dialog flag found true, checked in the order txt, wrl, dxf, obj.
		// The matching codes are 0, 2, 1, 3.
		boolean wrlRotate = true;
		if ( fgdDem2XyTinDialog.isFormatTxt() ) {
			fileReturn = new File(outputFolder, strSheet+".txt");
			formatType = 0;
			bTxtCounter = fgdDem2XyTinDialog.isTxtCounter();
		} else if ( fgdDem2XyTinDialog.isFormatWrl() ) {
			fileReturn = new File(outputFolder, strSheet+".wrl");
			formatType = 2;
			wrlRotate = fgdDem2XyTinDialog.isWrlRotate();
		} else if ( fgdDem2XyTinDialog.isFormatDxf() ) {
			fileReturn = new File(outputFolder, strSheet+".dxf");
			formatType = 1;
		} else if ( fgdDem2XyTinDialog.isFormatObj() ) {
			fileReturn = new File(outputFolder, strSheet+".obj");
			formatType = 3;
		} else {
			// When no format flag is set, nothing is saved and the sheet counts 0 triangles, but
			// the tile's extent is already in rect3dSaved.
			ErrorLog.println("FGDDem2XyTinAction::process11 unknown file type");
			return 0;
		}
		int nTriPoint = triPointTile.size();
		
		DMData dmDataReturn = null;
		String strSliver = null;
		Reportable reportable = null;
		// isProcess is true exactly when no license is held.
		boolean isProcess = ( ! hasLicense);
		boolean correctXY = TINWriteAction.saveOneFile(formatType, 
				triPointTile, fileReturn.getAbsolutePath(), bTxtCounter, false, 
				wrlRotate, dmDataReturn, strSliver, reportable, component, 
				isProcess, appMediator);
		// The save is reported only when saveOneFile returns true. The returned triangle count is
		// the tile size either way.
		if ( correctXY ) {
			landReport.reportSave(fileReturn, 
					"三角ポリゴン数=" + Fmt.insertComma(nTriPoint));
		}

		if ( shpDataSection != null ) {
			int nSection = fgdDem2XyTinDialog.getSection();
			// 断面線の間隔
			double xInterval = (rect2dSheet.maxY-rect2dSheet.minY)/nSection;
			// xInterval divides the sheet's Y span and spaces the lines of constant Y; yInterval
			// divides the X span and spaces the lines of constant X. For example, a 300 m tall
			// sheet with nSection 10 gives 30 m spacing, with lines at minY+15, 45, … 285. The
			// line counts below are each span divided by its interval, nominally nSection.
			double yInterval = (rect2dSheet.maxX-rect2dSheet.minX)/nSection;
			
			double xInterval2 = xInterval/2;
			double yInterval2 = yInterval/2;
			
			// 断面線の本数
			int nTateSection = (int)((rect2dSheet.maxY-rect2dSheet.minY)/xInterval);
			int nYokoSection = (int)((rect2dSheet.maxX-rect2dSheet.minX)/yInterval);
			
			// A fresh list per sheet collects the lines that addPolyline receives while this
			// action is the tile's destination.
			arrayListPolyline3d = new ArrayList(10000);
			// PolylineProcessableを設定する
			int nMode = 2;
			triPointTile.set3DPolylineDestination(this);
			double valueMinMax[] = new double[2];
			double valueMinMax2[] = new double[2];
			
			// For the constant-Y cuts, the X range runs from the sheet widened by EXPAND_SHEET,
			// plus 1 more on each side. Y min and max are set equal to each line's position.
			valueMinMax[0] = rect2dClipValue.minX-1;
			valueMinMax[1] = rect2dClipValue.maxX+1;
			for (int ii=0; ii<nTateSection; ii++) {
				double offsetYPosi = rect2dSheet.minY+xInterval2+ii*xInterval;
				// This guard stops a line that would fall past the sheet's top edge.
				if ( offsetYPosi > rect2dSheet.maxY ) {
					break;
				}
				valueMinMax2[0] = offsetYPosi;
				valueMinMax2[1] = offsetYPosi;
				triPointTile.processTo3DMulti(
						nMode, valueMinMax, valueMinMax2, null);
			}
			
			// valueMinMax2 now holds the widened Y range, and valueMinMax holds each constant X
			// position.
			valueMinMax2[0] = rect2dClipValue.minY-1;
			valueMinMax2[1] = rect2dClipValue.maxY+1;
			
			for (int ii=0; ii<nYokoSection; ii++) {
				double offsetXPosi = rect2dSheet.minX+yInterval2+ii*yInterval;
				if ( offsetXPosi > rect2dSheet.maxX ) {
					break;
				}
				valueMinMax[0] = offsetXPosi;
				valueMinMax[1] = offsetXPosi;
				triPointTile.processTo3DMulti(
						nMode, valueMinMax, valueMinMax2, null);
			}
			
			// All lines of this sheet become one record. The destination is then cleared so later
			// tile operations send nothing to this action.
			addRecordSection(strSheet, shpDataSection);
			triPointTile.set3DPolylineDestination(null);
		}

		appMediator.showReportLastRow();
		return nTriPoint;
	}
	
	/**
	 * 図郭のTINタイルを作成する
	 * @param strSheet 図葉
	 * @param rect2dSheet 図郭
	 * @param fgdDem2Mediator5m FGDDem2Mediator 5m
	 * @param fgdDem2Mediator10m FGDDem2Mediator 10m
	 * @return 作成したTINタイル、作成できなければnull
	 */
	private TriPointTile process12(String strSheet, 
			Rect2d rect2dSheet, 
			FGDDem2Mediator fgdDem2Mediator5m,
			FGDDem2Mediator fgdDem2Mediator10m) {
		
		Rect2d rectRect2d;
		
		// どこを通るかわからないので
		boolean edgeLength0 = fgdDem2XyTinDialog.isEdgeLength0();
		boolean edgeLength1 = fgdDem2XyTinDialog.isEdgeLength1();
		// dMaxEdge stays 0 unless a maximum edge was chosen. So in diagonal mode the test below
		// always uses the 50 m margin.
		double dMaxEdge = 0;
		if ( edgeLength1 ) {
			dMaxEdge = fgdDem2XyTinDialog.getEdgeLength();
		}
		
		// 最大辺長が大きすぎれば少し拡大しなきゃいけない
		if ( edgeLength0 || ( dMaxEdge < EXPAND_SHEET ) ) {
			// The margin is EXPAND_SHEET (50 m) in diagonal mode or when the given edge is under
			// 50. Otherwise the given edge is used, e.g. 80 gives an 80 m margin on every side, so
			// points beyond the sheet take part in triangulation.
			rectRect2d = new Rect2d(rect2dSheet.minX-EXPAND_SHEET, 
					rect2dSheet.minY-EXPAND_SHEET, 
					rect2dSheet.maxX+EXPAND_SHEET, 
					rect2dSheet.maxY+EXPAND_SHEET);
		} else {
			rectRect2d = new Rect2d(rect2dSheet.minX-dMaxEdge, 
					rect2dSheet.minY-dMaxEdge, 
					rect2dSheet.maxX+dMaxEdge, 
					rect2dSheet.maxY+dMaxEdge);
		}
		
		// 座標系の番号
		int coordinateNumber = fgdDem2XyTinDialog.getCoordNumber();

		// fgdDem2Mediator5mから候補が抽出されたらfgdDem2Mediator10mからは除く

		RectGridBL rectGridBL5m = null;
		// Each available mediator gives a grid covering the widened rectangle. Every later stage
		// returns null when both levels come up empty.
		if ( fgdDem2Mediator5m != null ) {
			rectGridBL5m = fgdDem2Mediator5m.getRectGridBL(coordinateNumber, rectRect2d);
		}
		RectGridBL rectGridBL10m = null; 
		if ( fgdDem2Mediator10m != null ) {
			rectGridBL10m = fgdDem2Mediator10m.getRectGridBL(coordinateNumber, rectRect2d);
		}
		if ( rectGridBL5m == null && rectGridBL10m == null ) {
			return null;
		}

		// These XY extents are used only to check that at least one grid has data.
		Rect2d rect2d5m = null;
		if ( rectGridBL5m != null ) {
			rect2d5m = rectGridBL5m.getRect2dXY(coordinateNumber);
		}
		Rect2d rect2d10m = null;
		if ( rectGridBL10m != null ) {
			rect2d10m = rectGridBL10m.getRect2dXY(coordinateNumber);
		}
		if ( rect2d5m == null && rect2d10m == null ) {
			return null;
		}

		Point3s[] point3sArray5m = null;
		if ( rectGridBL5m != null ) {
			point3sArray5m = rectGridBL5m.getPoint3sXY(
					coordinateNumber, rectRect2d, true, false);
		}
		Point3s[] point3sArray10m = null; 
		if ( rectGridBL10m != null ) {
			point3sArray10m = rectGridBL10m.getPoint3sXY(
					coordinateNumber, rectRect2d, true, false);
		}
		if ( point3sArray5m == null && point3sArray10m == null ) {
			return null;
		}

		// メッシュの対角線の長さを出す
		double meshMinLength;
		// meshMinLength5 stays 0 without a 5m grid. meshMinLength takes the 10m diagonal whenever
		// a 10m grid exists and falls back to the 5m one otherwise.
		double meshMinLength5 = 0;
		
		if ( rectGridBL5m != null ) {
			meshMinLength5 = rectGridBL5m.getDiagonalLength(coordinateNumber);
		}
		// 10mがあれば10mの対角線を使う
		meshMinLength = meshMinLength5;
		if ( rectGridBL10m != null ) {
			meshMinLength = rectGridBL10m.getDiagonalLength(coordinateNumber);
		}
		// This and the two reports below run only until report_done_private is set, so only the
		// first sheet reaching this point in a run reports them.
		if ( ! report_done_private ) {
			landReport.report(Reportable.REPORT, strSheet + " メッシュの対角線の長さ=" + meshMinLength + "m");
		}

		// In diagonal mode the limit is the diagonal plus EXPAND_DIAGONAL, e.g. 14.1 becomes 15.1.
		// A given edge that is not longer than the diagonal is replaced the same way, with a
		// warning, e.g. 10 against 14.1 becomes 15.1.
		if ( edgeLength0 ) {
			// メッシュの対角線に余裕を持たせる
			dMaxEdge = meshMinLength + EXPAND_DIAGONAL;
		} else {
			if ( dMaxEdge <= meshMinLength ) {
				if ( ! report_done_private ) {
					landReport.report(Reportable.WARNING, strSheet 
							+ " 指定された最大辺長(=" + dMaxEdge 
							+ ")はメッシュの対角線(=" + meshMinLength 
							+ ")より短いので、メッシュの対角線を使用します");
				}
				
				dMaxEdge = meshMinLength + EXPAND_DIAGONAL;
			} else {
				// ダイアログから指定された最大辺を採用する
			}
		}
		if ( ! report_done_private ) {
			landReport.report(Reportable.REPORT, strSheet 
					+ " 保存する三角形の最大辺長=" + dMaxEdge + "m");
		}
		report_done_private = true;

		// The grids are torn down once their points and diagonals have been read.
		if ( rectGridBL5m != null ) {
			rectGridBL5m.tearDown();
			rectGridBL5m = null;
		}
		if ( rectGridBL10m != null ) {
			rectGridBL10m.tearDown();
			rectGridBL10m = null;
		}
		int nPoint5m = 0;
		if ( point3sArray5m != null ) {
			nPoint5m = point3sArray5m.length;
		}
		int nPoint10m = 0;
		if ( point3sArray10m != null ) {
			nPoint10m = point3sArray10m.length;
		}
		// The combined point count, with POINT_PER_TILE, sizes the XY lookup grid.
		int nPointO = nPoint5m + nPoint10m;
		
		// xy格子を作る
		PointChecker pointChecker = new PointChecker(rectRect2d, nPointO, POINT_PER_TILE);
		
		// All 5m points go in first, so the 10m points can be tested against them.
		if ( point3sArray5m != null ) {
			// 5mの点をすべて追加する
			for (int ii=0; ii<point3sArray5m.length; ii++) {
				// 格子は2Dなのでxyを使う
				pointChecker.addPoint(point3sArray5m[ii], point3sArray5m[ii]);
			}
		}
		
		// 10mの点は5mの点の近くにあるものを除いて追加する
		if ( point3sArray10m != null ) {
			ArrayList arrayListNear = new ArrayList(100);
			int countSame = 0;
			// A 10m point is skipped when at least 3 points already in the checker lie within the
			// 5m diagonal; those points include 10m points added earlier. Without 5m data, or with
			// meshMinLength5 at 0, every 10m point is kept.
			for (int ii=0; ii<point3sArray10m.length; ii++) {
				if ( point3sArray5m != null ) {
					// 近くに5mの点が既に存在しないか
					int nSize = pointChecker.listNearPoint2D(
							point3sArray10m[ii].x, point3sArray10m[ii].y, meshMinLength5, 
							arrayListNear);
					if ( nSize >= 3 ) {
						countSame++;
						continue;
					}
				}
				pointChecker.addPoint(point3sArray10m[ii], point3sArray10m[ii]);
			}
			Chk.wrt("FGDDem2XyTinAction::process10 countSame " + countSame);
		}
		// The arrays are dropped because the checker now holds every point that will be used.
		point3sArray5m = point3sArray10m = null;
		
		// ------------------------------
		// 三角形生成
		// ------------------------------
		// 範囲内の点を取り出す
		ArrayList arrayListFind = new ArrayList(480000);
		// Only points inside the widened rectangle are triangulated. Fewer than 3 cannot form a
		// triangle, so the result is null.
		int nFind = pointChecker.listInRectangle(
				rectRect2d.minX, rectRect2d.minY, 
				rectRect2d.maxX, rectRect2d.maxY, arrayListFind);
		// 三角形を作るには3点以上必要
		if ( nFind < 3 ) {
			return null;
		}
		
		// The raw list gives Object[], so arraycopy moves the points into a typed Point3s array.
		Object[] objectArray = arrayListFind.toArray();
		Point3s[] point3sArray0 = new Point3s[objectArray.length];
		System.arraycopy(objectArray, 0, point3sArray0, 0, objectArray.length);
		
		Chk.wrt("FGDDem2XyTinAction::process12 round xyz for " + strSheet 
				+ " point3s0.length=" + Fmt.insertComma(point3sArray0.length));
		
		// 座標を丸める
		Point3sUtil.roundXyz(point3sArray0, VALUE_OF_DECIMAL_PLACE);

		// 北から並べる
		point3sArray0 = Point3sUtil.sortFromNorth(point3sArray0);
		
		// By this point the coordinates have been rounded to 0.001 and the points sorted from
		// north, as createPointTIN receives them.
		TriPointTile triPointTile = 
				TINUtil.createPointTIN(point3sArray0, null);
		if ( triPointTile == null ) {
			Chk.wrt("FGDDem2XyTinAction::process12 null triPoint sheetName " + strSheet);
			return null;
		}
		
		// A null or empty triangle list yields no tile for this sheet.
		ArrayList arrayListTri = triPointTile.getTriPointList();
		if ( arrayListTri == null ) {
			Chk.wrt("FGDDem2XyTinAction::process12 null arrayListTri sheetName " + strSheet);
			return null;
		}
		if ( arrayListTri.isEmpty() ) {
			Chk.wrt("FGDDem2XyTinAction::process12 empty arrayListTri sheetName " + strSheet);
			return null;
		}
		
		// 図郭線で三角形を分割するか
		boolean sheetClipTrue = fgdDem2XyTinDialog.isSheetClipTrue ();
		
		// point3d is reused for every centroid, to avoid an allocation per triangle.
		Point3d point3d = new Point3d();
		Object[] objectArray2 = arrayListTri.toArray();
		Rect3d rect3d = triPointTile.getRect3d();
		// The triangulation's XY extent sizes the filtered tile, with TRIANGLE_PER_TILE triangles
		// per cell.
		Rect2d rect2dHtg = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		
		// 含まれる三角形のみ選ぶ
		TriPointTile triPointTile2 = new TriPointTile(rect2dHtg, objectArray2.length, TRIANGLE_PER_TILE);
		for (int ii=0; ii<objectArray2.length; ii++) {
			TriPoint triPoint = (TriPoint)objectArray2[ii];
			{
				// A triangle whose longest 2D edge exceeds dMaxEdge is dropped. These are
				// typically the long triangles spanning gaps in the grid.
				double dMax = triPoint.getLengthMax2D();
				if ( dMax > dMaxEdge ) {
					// 最大辺長を超える三角形は使わない
					continue;
				}
			}
			// Without boundary clipping, a triangle is kept only when its centroid passes
			// isInsideOn for the sheet. With clipping, triangles reaching past the sheet are kept
			// here and cut below.
			if ( ! sheetClipTrue ) {
				// 重心が図郭内にある三角形のみ使う
				triPoint.getCenter(point3d);
				if ( ! rect2dSheet.isInsideOn(point3d.x, point3d.y) ) {
					continue;
				}
			}
			triPointTile2.addTriPoint(triPoint); 
		}
		// When every triangle was filtered out, the sheet has no tile.
		if ( triPointTile2.size() == 0 ) {
			return null;
		}

		// ------------------------------
		// 矩形クリップ
		// ------------------------------
		// 図郭でクリップする
		TriPointTile triPointTile3;
		// In clip mode every triangle is sent to TriPointClipRect, which builds a new tile cut at
		// the sheet rectangle.
		if ( sheetClipTrue ) {
			TriPointClipRect clipRect = new TriPointClipRect(
					rect2dSheet.minX, rect2dSheet.minY,
					rect2dSheet.maxX, rect2dSheet.maxY, 
					triPointTile2.size(), null);
			triPointTile2.sendTriPointToProcessable(clipRect);
			triPointTile3 = clipRect.createTriPointTile();
			if ( triPointTile3 == null ) {
				return null;
			}
		} else {
			triPointTile3 = triPointTile2;
		}
		
		// 面積がゼロ以下の三角形を取り除く
		TriPoint[] triPointArray = triPointTile3.getTriPointArray();

		// Vertices are rounded to DECIMAL_PLACE_3 before zero- and negative-area triangles are
		// removed. A null result means none remain.
		TriPointUtil.roundXyz(triPointArray, DECIMAL_PLACE_3);
		triPointArray = TriPointUtil.removeZeroAndNegativeArea(triPointArray);
		if ( triPointArray == null ) {
			Chk.wrt("FGDDem2XyTinAction::process12 triPoint1 is null for sheetName " + strSheet);
			return null;
		}
		
		// TINタイルを作成
		return TriPointTileUtil.createTriPointTile(triPointArray);
	}
	
	/**
	 * @see ixdefen.geometry.PolylineProcessable#addPolyline(ixdefen.geometry.Polyline3d, java.lang.Object)
	 */
	@Override
	public void addPolyline(Polyline3d polyline3d, Object object) {
		// Called back by the tile while this action is its polyline destination in process11. Null
		// lines and lines with fewer than 2 points are ignored.
		if ( polyline3d == null ) {
			return;
		}
		if ( polyline3d.size() < 2 ) {
			return;
		}
		arrayListPolyline3d.add(polyline3d);
	}
	
	/**
	 * 断面線を保存するシェイプファイルを作成する
	 * @param outputFolder 出力先フォルダ
	 * @return 断面線のシェイプファイルのデータ
	 */
	private SHPData createShpDataSection(File outputFolder) {

		//	属性データ項目の定義
		int	featureCount = 1;
		// One character attribute field, "図郭", 8 wide with no decimals, holds the sheet code. keta
		// and fieldIndex are passed as all-zero arrays.
		String[] fieldNameArray = new String[featureCount];
		char[] fieldType = new char[featureCount];
		int[] fieldDecimal = new int[featureCount];
		int[] fieldSize = new int[featureCount];
		int[] keta = new int[featureCount];
		int[] fieldIndex = new int[featureCount];
		int ii0 = 0;
		fieldNameArray[ii0] = "図郭";
		fieldType[ii0] = 'C';
		fieldSize[ii0] = 8;
		fieldDecimal[ii0] = 0;

		String fileName = "断面線.shp";
		// The file name is fixed, so every sheet's lines go into one shapefile in the output
		// folder.
		File fileSHPData = new File(outputFolder, fileName);
		
		// 13: ポリライン
		SHPData shpData = new SHPData(13, 
				fileSHPData.getName(), fileSHPData.getAbsolutePath(), 
				fieldNameArray, fieldType, fieldSize, fieldDecimal, 
				keta, fieldIndex, null);
		return shpData;
	}
	
	/**
	 * 集めた断面線をレコードとして追加する
	 * @param strSheet 図葉
	 * @param shpData シェープファイルのデータ
	 */
	private void addRecordSection(String strSheet, SHPData shpData) {

		// No record is created without shape data or without collected lines.
		if( shpData == null ){
			return;
		}
		if( arrayListPolyline3d == null || arrayListPolyline3d.isEmpty() ){
			return;
		}
		
		Object[] objectArray = arrayListPolyline3d.toArray();

		//	ポリライン作成
		SHPRecord shpRecord = shpData.createNewRecord();
		boolean isReverse = true;
		for (int ii=0; ii<objectArray.length; ii++) {
			Polyline3d polyline3d = (Polyline3d)objectArray[ii];
			shpRecord.addElement(new SHPPolyline(polyline3d, isReverse, false, shpRecord));
		}

		//	属性の登録
		int	fldIndex = 0;
		String strValue = strSheet;
		// Field 0 stores the sheet code, so each record can be traced back to its sheet.
		shpRecord.setAttributeMisc(fldIndex, strValue, landReport);
		
		shpData.addRecord(shpRecord);
	}
}
