/*
 * Adds GPS position and image direction to the EXIF data of each JPEG in a folder, and can also
 * write one small KML per image that shows the position and a short direction line. The values
 * come from a comma-separated log file whose first column is the image file name. processDialog
 * (interactive) or processDialogForBatch (settings from a batch file) must run first, because it
 * creates and fills the shared ImageExifAddBl0Dialog whose getters feed the later steps. process00
 * then runs a fixed chain: process01 loads the imaging library, process02 checks the paths,
 * process03 matches images to the log rows built by processOpenTxt, and process04 writes the
 * outputs for one image.
 */
package ixdefen.main.image;

import java.io.File;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.exif.ExifUpdateUtil;
import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.SystemUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

public class ImageExifAddBl0Action extends WelraTroAction
{
	private final static long serialVersionUID = 1L;
	
    private final static String MENU_NAME = "写真EXIFに緯度経度をセット";
	/**
	 * One arc-second expressed in degrees; it is added to longitude and latitude to set the length
	 * of the direction line in the KML.
	 */
	private final static double KML_LINE_LENGTH = 1.0/3600.0;//KMLの方向線の長さ
	/**
	 * Created on the first call of processDialog or processDialogForBatch and reused afterwards,
	 * so the later steps read whatever paths its fields hold at that moment.
	 */
	private ImageExifAddBl0Dialog imageExifAddBl0Dialog;

	/**
	 * コンストラクタ
	 * @param isMenu   メニューがアプリ側から実行しているときは true
	 * @param appMediator    AppMediator
	 */
	public ImageExifAddBl0Action(boolean isMenu, AppMediator appMediator)
	{
		super(MENU_NAME, isMenu, appMediator);
	}
	
	//ライセンス判定処理
	private void processCheckLicense()
	{
		// Only ever sets the inherited flag to true; nothing here resets it to false.
		if(AppOpt.isLicenseOK()) {
			this.hasLicense = true;//ライセンスOK
		}
	}

	/**
	 * ○ダイアログ表示*****************************************************************************
	 * <ul>
	 * <li>ユーザが実行する際に、処理を開始するきっかけのダイアログを表示します
	 * </ul>
	 * @return   「OK」ボタンが押されたときはtrueを返す
	 */
	@Override
	public boolean processDialog()
	{
		//ライセンス判定処理
		processCheckLicense();//ライセンス判定処理
		// Without a license the user may still go on after confirming; declining ends the run
		// before the dialog is shown.
		if(!this.hasLicense) {
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部改変します")) {
				return false;
			}
		}
		
		//クラス名を取得
		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログを表示する処理
		if(imageExifAddBl0Dialog == null) {
			imageExifAddBl0Dialog = new ImageExifAddBl0Dialog(MENU_NAME, classNameAction, null, appMediator);
			imageExifAddBl0Dialog.initialize();
			imageExifAddBl0Dialog.pack();
			imageExifAddBl0Dialog.setLocationToCenter(landFrame);
 		}
		else {//2回目以降の起動時
			// A reused dialog keeps its field values and only has its OK flag reset.
			imageExifAddBl0Dialog.initialize();
		}
		// The dialog is modal, so this call blocks until OK, Cancel or closing disposes it; isOK
		// is true only after OK passed validation.
		imageExifAddBl0Dialog.setVisible(true);
		if(!imageExifAddBl0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	/**
	 * ○ダイアログ準備(バッチファイルが指定された場合)*****************************************************************************
	 * <ul>
	 * <li>ダイアログを表示せずに、バッチファイルから設定を読み込みます
	 * </ul>
	 * @param xmlFile バッチファイル
	 * @param callerProgram コール元のレポート出力先
	 */
	public void processDialogForBatch(File xmlFile, Reportable callerProgram)
	{
		//ライセンス判定処理
		processCheckLicense();//ライセンス判定処理
		
		//クラス名を取得
		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログを準備する処理
		if(imageExifAddBl0Dialog == null) {
			imageExifAddBl0Dialog = new ImageExifAddBl0Dialog(MENU_NAME, classNameAction, xmlFile, appMediator);
			imageExifAddBl0Dialog.initialize();
			imageExifAddBl0Dialog.pack();
			imageExifAddBl0Dialog.setLocationToCenter(landFrame);
 		}
		else {//2回目以降の起動時
			imageExifAddBl0Dialog.updateIni(true, xmlFile);
			imageExifAddBl0Dialog.initialize();
		}
	}

	/**
	 * ○processDialogによって開始された処理の内容*****************************************************************************
	 * <ul>
	 * <li>ユーザが実行する場合も、バッチファイルを使って実行する場合も、同一の処理を通るようにします
	 * </ul>
	 * @param checkInfoOrigin CheckInfo
	 * @param checkInfoDerivative CheckInfo
	 * @param geoStateEdit GeoStateEdit
	 * @return 常にtrue
	 */
	@Override
	public boolean process00 (CheckInfo checkInfoOrigin, CheckInfo checkInfoDerivative, GeoStateEdit geoStateEdit)
	{
		// Both the interactive and the batch path arrive here; the check objects and the edit
		// state are not used by this action.
		process01();
		return true;
	}

	/**
	 * ○処理その１*****************************************************************************
	 * <ul>
	 * <li>ライセンスを確認し、必要なライブラリを読み込みます
	 * </ul>
	 */
	private void process01()
	{
		if(!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}
		
		//必要なライブラリを読み込む
		String libraryName = "commons-imaging-1.0-20140718.072703-11.jar";
		String errorClass = "org.apache.commons.imaging.ImagingException";
		// Loads the JPEG metadata library by file name at run time, before any EXIF work in
		// process04.
		SystemUtil.loadLibraly(libraryName, errorClass);
		
		//次の処理へ
		process02();
	}
	
	/**
	 * ○処理その２*****************************************************************************
	 * <ul>
	 * <li>ダイアログから入力値を取得
	 * </ul>
	 */
	private void process02()
	{
		//入力ファイル取得
		String openJpg = imageExifAddBl0Dialog.getOpenJpg();
		// An empty or non-existent input path stops the whole run after a warning.
		if(openJpg == null || openJpg.length() == 0) {
			landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
			return;
		}
		File inputDir = new File(openJpg);
		if(!inputDir.exists()) {
			landReport.report(Reportable.WARNING, openJpg + " ファイルがありません");
			return;
		}
		
		//JPG保存
		File saveJpgDir = null;
		String saveJpg = imageExifAddBl0Dialog.getSaveJpg();
		// Each output folder is optional: an empty field skips that output, and a path that is
		// missing or is not a folder is reported and also skipped while the run goes on. If both
		// end null, the images are still walked but nothing is written.
		if(saveJpg != null && saveJpg.length() > 0) {
			saveJpgDir = new File(saveJpg);
			if(saveJpgDir.exists()) {
				if(!saveJpgDir.isDirectory()) {
					landReport.report(Reportable.WARNING, saveJpgDir.getAbsolutePath() + " フォルダではありません");
					saveJpgDir = null;
				}
			}
			else {
				landReport.report(Reportable.WARNING, saveJpgDir.getAbsolutePath() + " フォルダがありません");
				saveJpgDir = null;
			}
		}

		//KML保存
		File saveKmlDir = null;
		String saveKml = imageExifAddBl0Dialog.getSaveKml();
		if(saveKml != null && saveKml.length() > 0) {
			saveKmlDir = new File(saveKml);
			if(saveKmlDir.exists()) {
				if(!saveKmlDir.isDirectory()) {
					landReport.report(Reportable.WARNING, saveKmlDir.getAbsolutePath() + " フォルダではありません");
					saveKmlDir = null;
				}
			}
			else {
				landReport.report(Reportable.WARNING, saveKmlDir.getAbsolutePath() + " フォルダがありません");
				saveKmlDir = null;
			}
		}
		
		//jpgの取得
		process03(inputDir, saveJpgDir, saveKmlDir);

		//最後の行が見えるようにしておく
		appMediator.showReportLastRow();
	}

	/**
	 * ○処理その３*****************************************************************************
	 * <ul>
	 * <li>.jpgをリストアップし、ログの設定があるものを順に処理します
	 * </ul>
	 */
	private void process03(File inputDir, File saveJpgDir, File saveKmlDir)
	{
		//.jpgのリストアップ
		File[] listJpg = ImageFileUtil.listupImageFiles("jpg", inputDir, landReport);
		// A null list stops with a warning; the log file is read only after images were found.
		if(listJpg == null) {
			landReport.report(Reportable.WARNING, inputDir.getAbsolutePath() + "に.jpgがありません");
			return;
		}
		//ログファイルを読む
		HashMap hashMap = processOpenTxt();
		// processOpenTxt has already reported why it returned null, so this returns quietly.
		if(hashMap == null) {
			return;
		}

		// Progress values shared with the base class: the total, the current index and the current
		// file name are set before each image is handled.
		measureCountAll = listJpg.length;
		for(int ii=0; ii<listJpg.length; ++ii) {
			measureCountCurrent = ii;
			this.measureString0 = listJpg[ii].getName();

			String fileName = listJpg[ii].getName();
			// The lookup uses the exact file name text, so the first log column must match the
			// JPEG name including extension and letter case.
			DataSet dataSet = (DataSet)hashMap.get(fileName);
			if(dataSet == null) {
				landReport.report(Reportable.WARNING, "「" + fileName + "」の設定がログのテキストファイルにありません");
				continue;
			}
			
			//jpgを処理
			process04(listJpg[ii], dataSet, saveJpgDir, saveKmlDir);
			// The cancel flag is checked after each image, so the image in progress is finished
			// before the loop stops.
			if(measureCanceled) {//中止ボタンが押されたとき
				return;
			}
		}
	}

	/**
	 * ○処理その４*****************************************************************************
	 * <ul>
	 * <li>1枚のjpgにGPSタグを設定し、確認用のKMLを保存します
	 * </ul>
	 */
	private void process04(File jpg, DataSet dataSet, File saveJpgDir, File saveKmlDir)
	{
		// These EXIF fields are passed to setExifGPSTag as null together with the GPS values.
		final Integer orientation = null;
		final String cameraMaker = null;
		final String modelName = null;
		final Double janlLength = null;
		final Short numberFiles = null;
		// Each getter parses its value from the log row on every call; columns 1, 2, 3 and 6 hold
		// latitude, longitude, elevation and azimuth in degrees.
		double latitude = dataSet.getDegreeB();
		double longitude = dataSet.getDegreeL();
		double elevation = dataSet.getElevation();
		double azimuthDegree = dataSet.getAzimuthDegree();

		//JPG保存する場合は、ExifにGPSのタグを設定する
		if(saveJpgDir != null) {
			// The output keeps the input file name inside the output folder; the open and save
			// report lines are written only when setExifGPSTag returns true.
			File saveJpg = new File(saveJpgDir, jpg.getName());
			if(ExifUpdateUtil.setExifGPSTag(jpg,
					orientation, cameraMaker, modelName, janlLength, numberFiles,
					latitude, longitude, new Double(elevation), new Double(azimuthDegree),
					saveJpg)) {
				landReport.reportOpen(saveJpg);
				landReport.reportSave(saveJpg);
			}
		}
		
		//KML保存
		if(saveKmlDir != null) {
			String name = jpg.getName();
			String addId = StringUtil.getBodyName(jpg.getName());
			File saveKml = new File(saveKmlDir, addId + ".kml");
			
			// x holds longitude and y latitude, so the line is built in degree coordinates, with
			// the elevation kept for both ends.
			Point3d point3d = new Point3d(longitude, latitude, elevation);
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(point3d.x, point3d.y, point3d.z);
			// Turns a compass azimuth, clockwise from north, into a math angle, counterclockwise
			// from east. For azimuth 0 the angle is 90 degrees, so the end point moves by (0,
			// +1/3600), due north; for azimuth 90 it is 0, moving by (+1/3600, 0), due east.
			double radian = Math.toRadians(90.0 - azimuthDegree);
			polyline3d.add(point3d.x + KML_LINE_LENGTH * Math.cos(radian),
							point3d.y + KML_LINE_LENGTH * Math.sin(radian),
							point3d.z);
			// The point and the two-point line go together in one array, with the image name as
			// the KML name and the license flag passed through.
			Object[] polygonStyle = new Object[2];
			polygonStyle[0] = point3d;
			polygonStyle[1] = polyline3d;
			KMLSaveUtil.saveKmlFile(name, polygonStyle, 0, saveKml, landReport, hasLicense);
		}
	}

	/**
	 * ログファイルを読み込む*****************************************************************************
	 * @return HashMap  ログファイル　<ファイル名, DataSet>
	 */
	private HashMap processOpenTxt ()
	{
		// Each failure path reports a warning and returns null, except a failed CSV read, which
		// returns null directly.
		String openTxt = imageExifAddBl0Dialog.getOpenTxt();
		if(openTxt == null || openTxt.length() == 0) {
			landReport.report(Reportable.WARNING, "ログのテキストファイルが指定されていません");
			return null;
		}
		File openTxtFile = new File(openTxt);
		if(!openTxtFile.exists()) {
			landReport.report(Reportable.WARNING, "ログのテキストファイル「" + openTxtFile.getAbsolutePath() + "」がありません");
			return null;
		}
		
		//ログのテキストファイルを読み込む
		CSVData csvData = new CSVData();
		if(!csvData.readCsvFile(openTxtFile.getAbsolutePath(), openTxtFile.getName(), landReport)) {
			return null;
		}
		
		//行数取得
		int rows = csvData.getRowCount();
		if(rows <= 0) {
			landReport.report(Reportable.WARNING, openTxtFile.getAbsolutePath() + " 行数がゼロです");
			return null;
		}

		//データ取得
		HashMap hashMap = new HashMap(rows);
		// Rows with fewer than two columns, fewer than seven fields or an empty first field are
		// skipped without a message; seven fields are needed because the azimuth is taken from
		// index 6.
		for(int ii=0; ii<rows; ++ii) {
			int columns = csvData.getColumnCount(ii);//行ごとに列数取得
			if(columns < 2) {
				continue;//列が足りないとき
			}
			String[] stringRow = csvData.getString(ii);
			if(stringRow.length < 7) {
				continue;
			}
			
			//1列目はhashMapのキーになる文字列
			String stringFileName = stringRow[0];
			if(stringFileName == null || stringFileName.length() == 0) {
				continue;
			}

			//データ取得
			DataSet dataSet = new DataSet(stringRow);

			// When a file name appears twice, the first row is kept and each later one only
			// produces a warning.
			if(hashMap.containsKey(stringFileName)) {
				landReport.report(Reportable.WARNING, "ログのテキストファイル「" + openTxtFile.getAbsolutePath()+ "」の1列目「"
						+ stringFileName + "」が重複しています");
			}
			else {
				hashMap.put(stringFileName,dataSet);
			}
		}
		//HashMapが空の場合
		if(hashMap.isEmpty()) {
			landReport.report(Reportable.WARNING, "ログのテキストファイル「" + openTxtFile.getAbsolutePath() + "」に有効な設定がありません");
			return null;
		}
		// The reported count is the number of distinct file names kept, not the number of lines
		// read.
		landReport.reportOpen(openTxtFile, "行数=" + Fmt.insertComma(hashMap.size()));
		return hashMap;
	}

	//****************************************************************************
	//データセット(ログの1行分)
	private class DataSet implements Comparable {
		private String[] stringRow;

		String stringFileName;
		
		DataSet(String[] stringRow)
		{
			this.stringRow = stringRow;

			//最初の項目を取得
			stringFileName = stringRow[0];
		}
		
		double getDegreeB()
		{
			return StringUtil.parseDouble(stringRow[1]);
		}

		double getDegreeL()
		{
			return StringUtil.parseDouble(stringRow[2]);
		}
		
		double getElevation()
		{
			return StringUtil.parseDouble(stringRow[3]);
		}

		double getAzimuthDegree()
		{
			return StringUtil.parseDouble(stringRow[6]);
		}

		//Comparable interface
		@Override
		public int compareTo(Object o)
		{
			DataSet dataSet = (DataSet)o;
			return this.stringFileName.compareTo(dataSet.stringFileName);
		}
	}
}
