/*
 * Writes world files for rectangular extents taken from the polygon records of a shapefile and
 * from the closed polylines of a DXF file, for use in placing images on the map. processDialog
 * shows the settings dialog, and process00 then checks the save folder and runs the SHP pass
 * followed by the DXF pass. Each pass takes a file name from the data (a record attribute or a DXF
 * text), computes pixel counts from the extent and the dialog's metres per pixel, writes the file
 * through TFWDataUtil, and adds a numbered entry to checkInfo. processDialog must run before
 * process00, because the processing methods read every setting from the dialog field it creates.
 */
package ixdefen.main.image;

import java.io.File;
import java.io.IOException;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/** <p>選択されたSHP,DXFファイルからワールドファイルを作成するための 制御を行う。</p> */
public class ImageWorldFile0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** <p>アクション名が配置されるメニューに表示する名前。</p> */
	private final static String MENU_NAME = "ワールドファイル作成(SHP,DXFから)";

	/**
	 * Created on the first processDialog call and reused afterwards; it stays null until then, so
	 * process01 depends on the dialog having been shown.
	 */
	private ImageWorldFile0Dialog imageWorldFile0Dialog;

	/** <p>アクションのインスタンス化を行う。</p>
	 * @param hasLicense
	 * @param appMediator アプリケーションの調停者。 	 */
	public ImageWorldFile0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}


	////////////////////////////////////////////////////////////////////////////////
	/**
	 * <p>このクラス用のダイアログの表示・実行を制御する.</p>
	 * <p>オプションによってはライセンスの状態を変更する</p>
	 * @return true: OK, false: Cancel
	 */
	@Override
	public boolean processDialog() {
		// With this option the license flag is forced on before the dialog is shown; nothing here
		// turns it back off.
		if(OptOpt.optionAerotech()) {
			this.hasLicense = true;
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// Only the first call builds, packs and centres the dialog; later calls just reset its
		// contents, keeping its size and position.
		if (imageWorldFile0Dialog == null) {
			imageWorldFile0Dialog = new ImageWorldFile0Dialog(MENU_NAME, appMediator);
			imageWorldFile0Dialog.initialize();
			imageWorldFile0Dialog.pack();
			imageWorldFile0Dialog.setLocationToCenter(landFrame);
		} else {
			imageWorldFile0Dialog.initialize();			
		}

		imageWorldFile0Dialog.setVisible(true);
		// Cancelling the dialog returns false; OK returns true.
		if(!imageWorldFile0Dialog.isOK()) {
			return false;
		}

		return true;
	}


	////////////////////////////////////////////////////////////////////////////////
	/**
	 * <p>アプリケーションに依存する処理</p>
	 * @param checkInfoOption 使用しない。
	 * @param checkInfo (out)処理にしたがって情報量が変化する。
	 * @param rectRoot (out)処理にしたがって図面枠情報が変化する。
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfoOption, CheckInfo checkInfo, Rect3d rectRoot) {
		// Problems are reported through landReport rather than through the return value, which is
		// why the result is fixed.
		process01(checkInfo, rectRoot);
		return true;
	}

	/** <p>ワールドファイル作成(SHP,DXFから)の処理を行う。</p> */
	private void process01(CheckInfo checkInfo, Rect3d rectRoot) {
		// World files are two-dimensional, so the Z range of the drawing extent is zeroed.
		rectRoot.minZ = 0.0;
		rectRoot.maxZ = 0.0;
		
		String saveDirectory = imageWorldFile0Dialog.getSaveWorldFile();
		// A missing or absent save folder stops both the SHP and the DXF pass.
		if(saveDirectory == null || saveDirectory.length() == 0) {
			landReport.report(Reportable.WARNING, "ワールドファイルを保存するフォルダが指定されていません");
			return;
		}
		File saveFolder = new File(saveDirectory);
		if(!saveFolder.exists()) {
			landReport.report(Reportable.WARNING, "ワールドファイルを保存するフォルダ「" + saveFolder.getAbsolutePath() + "」がありません");
			return;
		}
		
		// 変換対象のSHP
		process10(saveFolder, checkInfo, rectRoot);

		// 変換対象のDXF
		process20(saveFolder, checkInfo, rectRoot);
	}
	
	/** <p>変換対象のSHP群に関する処理を行う。</p> */
	private void process10(File saveFolder, CheckInfo checkInfo, Rect3d rectRoot) {
		// Counters are reset at the start of each pass, so checkInfo numbering restarts at 1 for
		// the DXF pass.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		
		String openShp = imageWorldFile0Dialog.getOpenShp();
		// An empty SHP path silently skips this pass, whereas a path to a missing file is
		// reported.
		if(openShp == null || openShp.length() == 0) {
			return;
		}
		File shpFile = new File(openShp);
		if(!shpFile.exists()) {
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + "がありません");
			return;
		}
		
		String shpFieldName = imageWorldFile0Dialog.getShpFieldName();
		if(shpFieldName == null || shpFieldName.length() == 0) {
			landReport.report(Reportable.WARNING, "シェープファイルにフィールド名が指定されていません");
			return;
		}
		
		SHPData shpData = SHPReadUtil.readShapeFile(shpFile, landReport, appMediator.getLandFrame());
		if(shpData == null) {
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + " リードできません");
			return;
		}
		if(!shpData.isPolygon()) {
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + " ポリゴンのシェープファイルではありません");
			return;
		}
		
		SHPRecord[] shpRecordArrayAlive = shpData.getRecordArrayAlive();
		if(shpRecordArrayAlive == null) {
			landReport.report(Reportable.WARNING, shpFile.getAbsolutePath() + " レコードがありません");
			return;
		}
		
		// １つの範囲＝１つのレコードに関する処理を行う。
		for(int i = 0; i < shpRecordArrayAlive.length; i++) {
			// Records are numbered from 1 in the warnings, so the first record appears as record
			// 1.
			process11(i + 1, shpRecordArrayAlive[i], saveFolder, checkInfo, rectRoot);
		}
	}

	/** <p>１つのSHPレコードに関する処理を行う。</p> */
	private void process11(int recordNum, SHPRecord shpRecord, File saveFolder, CheckInfo checkInfo, Rect3d rectRoot) {
		// タイプがPolygon
		SHPPolyline[] shpPolylineArrayAlive = shpRecord.getShpPolylineAlive();
		if(shpPolylineArrayAlive == null) {
			landReport.report(Reportable.WARNING, shpRecord.getFileName() + " " + recordNum + "番目のレコードにポリゴンがありません");
			return;
		}
		
		// The extent is the union of the bounding boxes of all parts of the record; null or
		// invalid boxes are skipped, and a record with none left is reported and skipped.
		Rect2d rectAll = new Rect2d();
		for(int j = 0; j < shpPolylineArrayAlive.length; j++) {
			Rect2d rect = shpPolylineArrayAlive[j].getRectangle();
			if(rect != null && rect.isValid()) {
				rectAll.expand(rect);
			}
		}
		if(!rectAll.isValid()) {
			landReport.report(Reportable.WARNING, shpRecord.getFileName() + " " + recordNum + "番目のレコードのポリゴンの範囲が特定できません");
			return;
		}
		
		String fieldName = imageWorldFile0Dialog.getShpFieldName();
		// The world file name is the value of the attribute field chosen in the dialog, with the
		// dialog's extension appended.
		String fileName = shpRecord.getAttributeString(fieldName);
		if(fileName == null || fileName.length() == 0) {
			landReport.report(Reportable.WARNING, shpRecord.getFileName() + " " + recordNum + "番目のレコードのフィールド「" + fieldName + "」が空白です");
			return;
		}
		
		String extensionName = imageWorldFile0Dialog.getExtension();
		
		File saveWorldFile = new File(saveFolder, fileName + "." + extensionName);
		// Because the name comes from data, a value such as "../x" that resolves outside the save
		// folder is refused instead of written.
		if(!isInsideFolder(saveFolder, saveWorldFile)) {
			landReport.report(Reportable.WARNING, shpRecord.getFileName() + " " + recordNum + "番目のレコードのファイル名「" + fileName + "」は保存フォルダの外を指しています");
			return;
		}
		double meterPerPixel = imageWorldFile0Dialog.getMeterPerPixel();
		
		// The division is truncated by the int cast; the small addition keeps an exact result such
		// as 1999.9999999 from dropping to 1999. Example: a width of 1000.3 m at 0.5 m per pixel
		// gives 2000.6, so 2000 columns.
		int nColumn = (int)((rectAll.maxX - rectAll.minX) / meterPerPixel + 0.00001);
		int nRow = (int)((rectAll.maxY - rectAll.minY) / meterPerPixel + 0.00001);
		
		TFWDataUtil.writeWorldFile(saveWorldFile.getAbsolutePath(), rectAll, nColumn, nRow, landReport);
		
		// checkInfoに結果を記録する
		Polyline3d polyline3d = rectAll.createPolyline3d();
		Point3d pntCrossing = rectAll.createPoint3d();				

		// Incremented before use, so the first entry of each pass is numbered 1.
		consecutiveConfirm++;
		checkInfo.addInfo(consecutiveConfirm, fileName + "." + extensionName, polyline3d, pntCrossing, polyline3d);
	}

	

	/** <p>変換対象のDXFに関する処理を行う。</p> */
	private void process20(File saveFolder, CheckInfo checkInfo, Rect3d rectRoot) {
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		String openDxf = imageWorldFile0Dialog.getOpenDxf();
		if(openDxf == null || openDxf.length() == 0) {
			return;
		}
		File dxfFile = new File(openDxf);
		if(!dxfFile.exists()) {
			landReport.report(Reportable.WARNING, dxfFile.getAbsolutePath() + "がありません");
			return;
		}
		
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(dxfFile, appMediator);
		if(dxfData == null) {
			landReport.report(Reportable.WARNING, dxfFile.getAbsolutePath() + "がリードできません");
			return;
		}

		// DXFTextを取得
		DXFText[]dxfTextArrayVisible = dxfData.getTextArrayVisible();
		if(dxfTextArrayVisible == null){
			landReport.report(Reportable.WARNING, dxfFile.getAbsolutePath() + "にはテキストがありません");
			return;
		}
		Chk.wrt("ImageWorldFile0Action::process20 dxfText.length = " + dxfTextArrayVisible.length);

		// DXF閉じたポリラインを取得
		DXFPolyline []dxfPolyline = dxfData.getPolygonArray();
		if(dxfPolyline == null){
			landReport.report(Reportable.WARNING, dxfFile.getAbsolutePath() + "には閉じたポリラインがありません");
			return;
		}			
		Chk.wrt("ImageWorldFile0Action::process20 dxfPolyline.length = " + dxfPolyline.length);
		
		// テキスト１つ１つの処理
		for(int i = 0; i < dxfTextArrayVisible.length; i++){
			double targetX = dxfTextArrayVisible[i].getCoordX();
			double targetY = dxfTextArrayVisible[i].getCoordY();			
			boolean isHit = false ;
			for(int j = 0 ; j < dxfPolyline.length; j++){
				int n = dxfPolyline[j].getCount();
				double []x = dxfPolyline[j].getX();
				double []y = dxfPolyline[j].getY();
				// On a hit the search stops, so later polylines are never examined for this text.
				if(Geom2d.isInsideAngle(targetX, targetY, n, x, y, true, false)){
					process21(dxfTextArrayVisible[i], n, x, y, saveFolder, checkInfo, rectRoot);
					isHit = true;
					break;
				}
			}
			// An unmatched text is reported at attention level, and the remaining texts are still
			// processed.
			if(isHit == false){
				landReport.report(Reportable.ATTENTION, "DXFのテキスト「" + dxfTextArrayVisible[i].getString() + "」に対応する閉じたポリラインがありません");
			}
		}
	}	
	
	/** <p>DXFのテキスト１つに対応する処理を行う。</p> */
	private void process21(DXFText dxfText, int n, double []x, double []y, File saveFolder, CheckInfo checkInfo, Rect3d rectRoot){
		Chk.wrt("ImageWorldFile0Action::process21 start [" + dxfText.getString() + "]");

		// The extent is the bounding box of the polyline's n vertices.
		Rect2d rectAll = new Rect2d();
		rectAll.expand(n, x, y);
		// The text string is used unchanged as the file name, so the folder check below is what
		// keeps it inside the save folder.
		String fileName = dxfText.getString();
		String extensionName = imageWorldFile0Dialog.getExtension();
		File saveWorldFile = new File(saveFolder, fileName + "." + extensionName);
		if(!isInsideFolder(saveFolder, saveWorldFile)) {
			landReport.report(Reportable.WARNING, "DXFのテキスト「" + fileName + "」は保存フォルダの外を指しています");
			return;
		}
		double meterPerPixel = imageWorldFile0Dialog.getMeterPerPixel();
		
		// Pixel counts are computed the same way as in the SHP pass.
		int nColumn = (int)((rectAll.maxX - rectAll.minX) / meterPerPixel + 0.00001);
		int nRow = (int)((rectAll.maxY - rectAll.minY) / meterPerPixel + 0.00001);
		
		TFWDataUtil.writeWorldFile(saveWorldFile.getAbsolutePath(), rectAll, nColumn, nRow, landReport);
		
		// checkInfoに結果を記録する
		Polyline3d polyline3d = rectAll.createPolyline3d();
		Point3d pntCrossing = rectAll.createPoint3d();				

		// The counter is shared with the SHP pass but was reset in process20.
		consecutiveConfirm++;
		checkInfo.addInfo(consecutiveConfirm, fileName + "." + extensionName, polyline3d, pntCrossing, polyline3d);
	}
	
	/** <p>ファイルがフォルダの中にあるかどうかを判定する。</p> */
	private static boolean isInsideFolder(File folder, File file) {
		// Canonical forms resolve ".." and symbolic links before comparing. Path.startsWith
		// compares whole name components, so "/save2/a" is not treated as inside "/save". The
		// folder itself is excluded by the equality test, and any IOException rejects the file.
		try {
			File canonicalFolder = folder.getCanonicalFile();
			File canonicalFile = file.getCanonicalFile();
			return !canonicalFile.equals(canonicalFolder) && canonicalFile.toPath().startsWith(canonicalFolder.toPath());
		} catch (IOException e) {
			return false;
		}
	}
	
}
