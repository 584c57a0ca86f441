/*
 * Converts every DXF cross-section drawing in a chosen folder into a same-named copy in a save
 * folder. Each copy is shifted so the center line becomes x = 0 and the DL line sits at its
 * altitude, and it is scaled by a ratio set in the dialog. processDialog checks the license, shows
 * the dialog and validates the input folder. process00 then hands off to process01, which checks
 * both folders, lists the files and runs process02 on each file. process02 reads the file, copies
 * its layers and uses process03 to find the center and DL references, then process04 to transform
 * lines, polylines, points and texts through createPoint3d before writing the result. Every later
 * step reads its settings from the dialog field, and process02 reads hasLicense, so processDialog
 * must run first.
 */
package ixdefen.main.dxf;

import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFOudanCenter;
import ixdefen.file.dxf.DXFOudanDl;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * フォルダ内のＤＸＦの横断図を読み込み、中心線とDL線を基準に
 * 平行移動とメートルへのスケーリングをして保存する。
 * <br>
 * x は中心線からの距離、y はDL線からの距離にDLの高さを加えた値になる。
 * 
 * @see DXFReadAction
 */
public class DXFSectionToMeter0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	/** メニュー名 */
	private static final String MENU_NAME = "横断図をスケーリングと平行移動";

        //ＤＸＦの小数点以下桁数 
        private static final int    DECIMAL_PLACE_DXF         = 6;
        

	/** 横断図変換設定のダイアログ。 */
	private DXFSectionToMeter0Dialog dxfSectionToMeter0Dialog;


	/**
	 * コンストラクタ
	 * 
	 * @param appMediator アプリケーション全体の処理を媒介するオブジェクト
	 */
	public DXFSectionToMeter0Action(AppMediator appMediator) {

		// The menu name is also used as the title of every warning dialog this action shows.
		super(MENU_NAME, appMediator);

	}
	
	/**
	 * 横断図変換設定のダイアログを実行し、
	 * パラメータを入力する。
	 * 
	 * @return trueなら入力OKである
	 */
	@Override
	public boolean processDialog() {

		// hasLicense is kept for process02, which inverts it into the isLicenseKey flag passed to
		// writeToFile; without a license the user is warned that only part of the data is saved.
		if (AppOpt.isLicenseOK()) { 
			hasLicense = true;
		}
		else {
			appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
			hasLicense = false;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is created on the first call and kept in the field, so process01 to process04
		// read their settings from this same instance; later calls skip packing and centering.
		if (dxfSectionToMeter0Dialog == null) {
			//横断図を平行移動スケーリングダイアログの生成
			dxfSectionToMeter0Dialog = new DXFSectionToMeter0Dialog(MENU_NAME, appMediator);
			dxfSectionToMeter0Dialog.initialize(); //変更を表示
			dxfSectionToMeter0Dialog.pack();
			dxfSectionToMeter0Dialog.setLocationToCenter(landFrame);
		}
		else {
			dxfSectionToMeter0Dialog.initialize(); //変更を表示
		}
		dxfSectionToMeter0Dialog.setVisible(true);

		//ダイアログの結果
		if (! dxfSectionToMeter0Dialog.isOK()) return false;

		// The input folder is checked here, before the report panel opens, so a bad path ends the
		// action at the dialog stage.
		String dxfDir = dxfSectionToMeter0Dialog.getOpenDxf();
		File   dxfFile = new File(dxfDir);
		if (! dxfFile.exists()) {
			appMediator.showWarningDialog(MENU_NAME, dxfDir + "がありません");
			return false;
		}
		if (! dxfFile.isDirectory()) {
			appMediator.showWarningDialog(MENU_NAME, dxfDir + "はフォルダではありません");
			return false;
		}

		//報告ログパネル活性化
		appMediator.popReportPanel();

		return true;

	}

	/**
	 * メインメソッド。アクションなので名前が違う。
	 * 
	 * @param checkInfo
	 */
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo infoCL, Rect3d rectLimit) {

		// The result of process01 is not used, so this returns true even when no file was
		// converted.
		process01(checkInfo, infoCL, rectLimit);

		return true;
	}
	
	/**
	 * メインメソッドから呼ばれる、横断図変換メイン処理。
	 * 
	 * @param checkInfo
	 */
	private void process01(CheckInfo checkInfo, CheckInfo infoCL, Rect3d rectLimit) {

		// The same checks are repeated because this runs as a separate step after the dialog has
		// closed.
		String dxfDir = dxfSectionToMeter0Dialog.getOpenDxf();
		File   dxfFile = new File(dxfDir);
		if (! dxfFile.exists()) {
			appMediator.showWarningDialog(MENU_NAME, dxfDir + "がありません");
			return;
		}
		if (! dxfFile.isDirectory()) {
			appMediator.showWarningDialog(MENU_NAME, dxfDir + "はフォルダではありません");
			return;
		}
		
		// A null or empty listing ends the run with a warning dialog rather than a log entry.
		File[] dxfFiles = DXFFileUtil.listupDxfFiles(dxfFile, landReport);

		if (dxfFiles == null || dxfFiles.length == 0) {
			appMediator.showWarningDialog(MENU_NAME, dxfDir + "には.dxfファイルがありません");
			return;
		}

		String dxfDirSave = dxfSectionToMeter0Dialog.getSaveDxf();
		// Only the save folder's name and existence are checked; a missing folder is reported to
		// the log, not to a dialog.
		if (dxfDirSave == null || dxfDirSave.length() == 0) {
			appMediator.showWarningDialog(MENU_NAME, "保存先のフォルダが指定されていません");
			return;
		}
		File   dxfFileSave = new File(dxfDirSave);

		if (! dxfFileSave.exists()) {
			landReport.report(Reportable.WARNING, "保存先のフォルダ「"+
					dxfFileSave.getAbsolutePath()+ "」がありません");
			return;
		}

		// The settings are echoed to the report log so each run's results can be matched to its
		// parameters.
		landReport.report(Reportable.REPORT, "入力フォルダ = "+dxfFile.getAbsolutePath());
		landReport.report(Reportable.REPORT, "中心線の縦のライン = 「"+dxfSectionToMeter0Dialog.getOudanCenter()+"」");
		landReport.report(Reportable.REPORT, "DLの横線 = 「"+dxfSectionToMeter0Dialog.getOudanDlLine()+"」");
		landReport.report(Reportable.REPORT, "DLのテキスト = 「"+dxfSectionToMeter0Dialog.getOudanDlText()+"」");
		landReport.report(Reportable.REPORT, "DXFの単位からメートルにする係数 = "+dxfSectionToMeter0Dialog.getRatioDxfToMeter());

		landReport.report(Reportable.REPORT, "出力フォルダ = "+dxfFileSave.getAbsolutePath());

		//各ファイル処理
		for (int i=0; i<dxfFiles.length; i++) {
			process02(dxfFiles[i], dxfFileSave, checkInfo, rectLimit);
		}

	}

	/**
	 * ＤＸＦファイル１つ処理
	 * 
	 * @param dxfFile      ＤＸＦ名
	 * @param dxfDirSave   ＤＸＦフォルダ名 
	 * @param checkInfo 
	 * @param rectLimit    最大処理範囲
	 */
	private void process02(
			File dxfFile, File dxfDirSave, CheckInfo checkInfo, Rect3d rectLimit) {

		// A null result means the file could not be read, and nothing is saved for it.
		DXFData dxfData = openDxfFile(dxfFile);
		if (dxfData == null) return;

		// The output keeps the input file's name, placed in the save folder.
		File fileSave = new File(dxfDirSave, dxfFile.getName());

		DXFData dxfDataSave = new DXFData(
				null, fileSave.getName(), fileSave.getAbsolutePath());

		// Layers are copied with their name, color and flag first, so entities added later can
		// refer to the same layer names.
		DXFLayer[] dxfLayers = dxfData.getDxfLayer();
		for (int i=0; i<dxfLayers.length; i++) {
			dxfDataSave.addLayer(
					dxfLayers[i].getLayerName(),
					dxfLayers[i].getColorNumber(),
					dxfLayers[i].getStandardFlag70()
					);
		}

		//小数点以下桁数
		dxfDataSave.setDecimals(
		        DECIMAL_PLACE_DXF,
		        DECIMAL_PLACE_DXF,
		        DECIMAL_PLACE_DXF
		        );

		//座標変換処理
		if (! process03(
				dxfFile, dxfData, dxfDataSave)) return;

		//保存するデータの範囲を更新
		dxfDataSave.updateDataRect();

		// The flag is true exactly when no license was found in processDialog.
		boolean isLicenseKey = ! hasLicense;
		if (dxfDataSave.writeToFile(
				fileSave.getAbsolutePath(), null, isLicenseKey, 
				landReport)) {
			landReport.report(Reportable.REPORT, fileSave.getAbsolutePath() + " 保存しました");
		}

	}
	
	
	/**
	 * ＤＸＦファイル１つの座標変換
	 * 
	 * @param dxfFile      ＤＸＦ名
	 * @param dxfData      入力ＤＸＦ
	 * @param dxfDataSave  保存用ＤＸＦ
	 * 
	 * @return true 処理された
	 */
	private boolean process03(
			File dxfFile, DXFData dxfData, DXFData dxfDataSave) {

		//中心線の座標を得る
		String oudanCenter     = dxfSectionToMeter0Dialog.getOudanCenter();
		// The center line is searched for on the layer named in the dialog; null means no vertical
		// line was found, and the file is skipped.
		DXFOudanCenter[] oudanCenters  = DXFOudanCenter.createOudanCenter(
				dxfData, 
				oudanCenter, 
				null, landReport);
		if (oudanCenters == null) {
			Chk.wrt("DXFSectionToMeter0Action::process03 no center line [" + oudanCenter + "] in " + dxfFile.getName());
		
			landReport.report(Reportable.WARNING, 
					dxfFile.getAbsolutePath()+"のレイヤ「" + oudanCenter + "」に垂直なラインがなく、図面の中心線が取得できません");
			return false;
		}
		// With two or more candidates the file is still converted using the first one, so only a
		// warning asking for a check is logged.
		if (oudanCenters.length >= 2) {
			landReport.report(Reportable.WARNING, 
					dxfFile.getName()+"のレイヤ「" + oudanCenter + "」には中心線と思われる縦線が"+oudanCenters.length+"本あります。");
			
			landReport.report(Reportable.WARNING, 
					dxfFile.getName()+"の変換結果を確認してください");
		}


		String oudanDlText     = dxfSectionToMeter0Dialog.getOudanDlText();
		String oudanDlLine     = dxfSectionToMeter0Dialog.getOudanDlLine();
		// The DL is located from both the DL text layer and the DL line layer; null aborts this
		// file.
		DXFOudanDl[] oudanDls = DXFOudanDl.createOudanDl(
				dxfData, oudanDlText, oudanDlLine, landReport);

		if (oudanDls == null) {
			landReport.report(Reportable.WARNING, dxfFile.getAbsolutePath()+ " DLの情報が特定できません");
			landReport.report(Reportable.WARNING, " ダイアログで指定されたレイヤ名 DLの横線 「"+oudanDlLine+"」");
			landReport.report(Reportable.WARNING, " ダイアログで指定されたレイヤ名 DLのテキスト 「"+oudanDlText+"」");
			return false;
		}
		if (oudanDls.length >= 2) {
			landReport.report(Reportable.WARNING, 
					dxfFile.getName()+"にはDL線と思われる横線が"+oudanDls.length+"本あります。");
			
			landReport.report(Reportable.WARNING, 
					dxfFile.getName()+"の変換結果を確認してください");
		}

		
		// Only the first center line and the first DL line are used, matching the warnings above.
		process04(
				dxfData, oudanCenters[0], oudanDls[0], dxfDataSave);

		return true;
	}
	
	
	/**
	 * ＤＸＦファイル１つの座標変換、オブジェクトごとの変換。
	 * 
	 * @param dxfData      入力ＤＸＦ
	 * @param oudanCenter  中心線
	 * @param oudanDl      DL線
	 * @param dxfDataSave  保存用ＤＸＦ
	 * 
	 */
	private void process04(
			DXFData dxfData, 
			DXFOudanCenter oudanCenter, 
			DXFOudanDl oudanDl, 
			DXFData dxfDataSave) {

		//中心線の座標
		double xCenterOrg   = oudanCenter.getCenterCoordOrg();
		
		//DL線の座標
		double yDlOrg   = oudanDl.getDlCoordOrg();

		//DL線座標の高さ
		double zDlOrg   = oudanDl.getAltitude();
		
		//メートルに直す比率
		double ratioMeter = dxfSectionToMeter0Dialog.getRatioDxfToMeter();

		//line
		DXFLine[] lines = dxfData.getLineArray();
		// Each entity kind is null-checked on its own, so a drawing without, say, points still
		// converts its other entities.
		if (lines != null) {
			for (int i=0; i<lines.length; i++) { 
				//座標変換し、line追加
				Point3d pInit = createPoint3d(
						lines[i].getInitX(), lines[i].getInitY(), 
						xCenterOrg, yDlOrg, zDlOrg, ratioMeter); 
				Point3d pTerm = createPoint3d(
						lines[i].getTermX(), lines[i].getTermY(), 
						xCenterOrg, yDlOrg, zDlOrg, ratioMeter); 
				
				dxfDataSave.addLine(
						pInit.x, pInit.y, pInit.z,
						pTerm.x, pTerm.y, pTerm.z,
						lines[i].getLayerName(), lines[i].getColorNumber());
			}
		}
		
		//polyline
		DXFPolyline[] polylines = dxfData.getPolylineArray();
		if (polylines != null) {
			for (int i=0; i<polylines.length; i++) { 
				// The count drives the loop, so each output polyline has as many vertices as its
				// input; the output z values are all 0 from createPoint3d.
				int count  = polylines[i].getCount();
				double[] x = polylines[i].getX();
				double[] y = polylines[i].getY();
				double[] z = polylines[i].getZ();

				double[] xx = new double[count];
				double[] yy = new double[count];
				double[] zz = new double[count];
				
				for (int j=0; j<count; j++) {
					Point3d p = createPoint3d(
							x[j], y[j], xCenterOrg, yDlOrg, zDlOrg, ratioMeter); 
					xx[j] = p.x;
					yy[j] = p.y;
					zz[j] = p.z;
				}
				Polyline3d polyline3d = new Polyline3d(count, xx, yy, zz);
				
				dxfDataSave.addPolyline(
						polyline3d, polylines[i].getLayerName(), 
						                polylines[i].getColorNumber());
			}
		}

		//point
		DXFPoint[] points = dxfData.getPointArray();
		if (points != null) {
			for (int i=0; i<points.length; i++) { 
				Point3d p = createPoint3d(
						points[i].getCoordX(), points[i].getCoordY(), 
						xCenterOrg, yDlOrg, zDlOrg, ratioMeter); 
				
				dxfDataSave.addPoint(p.x, p.y, p.z,
						points[i].getLayerName(), 
						points[i].getColorNumber());
			}
		}

		//text
		DXFText[] texts = dxfData.getTextArray();
		if (texts != null) {
			for (int i=0; i<texts.length; i++) { 
				Point3d p = createPoint3d(
						texts[i].getCoordX(), texts[i].getCoordY(), 
						xCenterOrg, yDlOrg, zDlOrg, ratioMeter); 

				// The text is cloned so the input data stays unchanged; its position is
				// transformed and its size scaled by the same ratio, keeping it in proportion with
				// the geometry.
				DXFText text = (DXFText)texts[i].clone();
				text.setXY(p.x, p.y);
				text.scaleTextSize(ratioMeter);
				
				double angle = text.getAngle(); 
				
				dxfDataSave.addText(text, text.getLayerName(), null); 
			}
		}
	}
	
	/**
	 * 座標変換した点を得る
	 * 
	 * @param x         入力点x
	 * @param y         入力点y
	 * @param xCenterOrg 中心線の座標
	 * @param yDlOrg     DL線の座標
	 * @param zDlOrg     DLの高さ
	 * @param ratio      倍率
	 * 
	 * @return 座標変換した点
	 */
	private Point3d createPoint3d(
			double x, double y, 
			double xCenterOrg, double yDlOrg, double zDlOrg, double ratio) {

		// The offset is removed before scaling, and the DL altitude is added afterwards without
		// scaling. Example: center 1000, DL 500, altitude 10.0, ratio 0.01, point (1250, 800)
		// gives x = 250 × 0.01 = 2.5 and y = 300 × 0.01 + 10 = 13.0.
		return new Point3d((x - xCenterOrg) * ratio, (y - yDlOrg) * ratio +  zDlOrg, 0.0);
		
	}
	
	/**
	 * ＤＸＦファイル１つの読み込み
	 * 
	 * @param dxfFile ＤＸＦ
	 * @return        データ
	 */
	private DXFData openDxfFile(File dxfFile) {
		
		// Reading is delegated to DXFReadAction.process4 with fixed option values, the menu name
		// and the mediator; a null return makes process02 skip the file.
		return DXFReadAction.process4(
				dxfFile, false, 5.0, false, false, false,  null, -9, false, false,
				0.0,    
				false, false, false, false, 
				MENU_NAME, 
				appMediator);
		
	}	
	
}
