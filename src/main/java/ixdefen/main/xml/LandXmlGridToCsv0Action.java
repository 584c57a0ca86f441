/*
 * Converts each LandXML grid file in a chosen folder into one or more output files, such as an XYZ
 * CSV, a point or polygon shapefile, a SIM file, or a KML outline. processDialog must run first:
 * it settles the license flag and leaves a configured dialog whose getters every later step reads.
 * process00 then checks the input and output folders, and process02 loops over the XML files while
 * updating the inherited progress fields. For each file, process03 reads the grid once and shares
 * it across the selected formats. The hasLicense flag is read by every writer to thin or limit the
 * output.
 */
package ixdefen.main.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.file.xml.LandXmlReader;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * LandXML(grid)のファイル群からCSVファイルを作成する。
 */
public class LandXmlGridToCsv0Action extends WelraTroAction {

	/** 自動生成されたserialVersionUID */
	private static final long serialVersionUID = 1L;
	/** メニューに表示される名前 */
	private static final String MENU_NAME = "LandXML(grid)からCSV";


	//ダイアログ
	/** ダイアログ */
	private LandXmlGridToCsv0Dialog LandXmlGridToCsv0Dialog;

	/** 座標値の小数点以下の桁数 */
	private static final int DECIMAL_PLACE = 3;

	/**
	 * The first name is the single attribute of the point shapefile. Names 1 to 4 label the Z
	 * values of the first four vertices of each polygon.
	 */
	private static final String FIELD_NAME_ELEVATION_0 = "標高値";
	private static final String FIELD_NAME_ELEVATION_1 = "標高値1";
	private static final String FIELD_NAME_ELEVATION_2 = "標高値2";
	private static final String FIELD_NAME_ELEVATION_3 = "標高値3";
	private static final String FIELD_NAME_ELEVATION_4 = "標高値4";



	/** 

	 * KMLファイルに保存するとき、元の標高値からどれだけ引き上げるか。
	 * 標高が0だと地形よりも下に表示されてしまって見えないことがあるので、
	 * 少し上に表示させる。
	 */
	private static final double KML_UP_SHIFT = 10.0;



	/** コンストラクタ */
	public LandXmlGridToCsv0Action(boolean hasLicense, AppMediator appMediator) {
		// The menu text doubles as the action name and as the title of the warning and confirm
		// dialogs.
		super(MENU_NAME, appMediator);

		// The flag is mutable because processDialog can turn it on later, once AppOpt reports a
		// license.
		this.hasLicense = hasLicense;

	}



	/**
	 * ダイアログを表示し、パラメータにセットする。
	 * @return trueのときOK、falseのときキャンセル
	 */
	@Override
	public boolean processDialog() {

		// The license is re-checked on each run, so a license set after construction takes effect.
		// Without one, the user must confirm before a limited export goes ahead, and declining
		// cancels the whole action.
		if(!hasLicense) {
			if(AppOpt.isLicenseOK()) { 
				hasLicense = true; 
			}
			else {
				if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません"))
					return false;
			}
		}


		// The dialog is built, packed and centred only on first use. Later runs reuse it and only
		// call initialize again.
		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログ表示
		if(LandXmlGridToCsv0Dialog == null) {
			LandXmlGridToCsv0Dialog = new LandXmlGridToCsv0Dialog(MENU_NAME, appMediator);
			LandXmlGridToCsv0Dialog.initialize();
			LandXmlGridToCsv0Dialog.pack();
            LandXmlGridToCsv0Dialog.setLocationToCenter(landFrame);
		}
		else {
			LandXmlGridToCsv0Dialog.initialize();
		}

		LandXmlGridToCsv0Dialog.setVisible(true);
		// The action runs only if the dialog reports OK. Any other close counts as a cancel.
		if(LandXmlGridToCsv0Dialog.isOK() == false) {
			return false;
		}

		return true;
	}



	/**
	 * LandXML(grid)のファイル群を読み込み、指定された形式で保存する
	 * @param checkInfo1  処理対象の全データ１
	 * @param checkInfo2  処理対象の全データ２
	 * @param rectRange  処理範囲
	 * @return  正常終了のときtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfo1, CheckInfo checkInfo2, 
			Rect3d rectRange) {
		// True is returned even when process01 stops early on a warning, so callers cannot tell a
		// skipped run from a finished one.
		process01(checkInfo1, checkInfo2, rectRange);
		return true;

	}

	/**
	 * @param checkInfo1  処理対象の全データ１
	 * @param checkInfo2  処理対象の全データ２
	 * @param rectRange  処理範囲
	 */
	private void process01(CheckInfo checkInfo1, CheckInfo checkInfo2, 
			Rect3d rectRange) {

		//フォルダ取得
		String dirpath0 = LandXmlGridToCsv0Dialog.getOpenXml();
		// Each failed check shows a warning and returns before any file is listed or written. The
		// checks run in order: empty path, missing path, then a path that is not a folder.
		if (dirpath0 == null || dirpath0.length() == 0) {
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return;
		}

		//フォルダ取得
		File dir0 = new File(dirpath0);
		if (!dir0.exists()) {
			appMediator.showWarningDialog("フォルダ[" + dirpath0 + "]がありません");
			return;
		}
		if (!dir0.isDirectory()) {
			appMediator.showWarningDialog("フォルダ[" + dirpath0 + "]はフォルダではありません");
			return;
		}


		// A null or empty listing ends the run here with no dialog of its own, so any message must
		// come from listXmlFiles through landReport.
		File[] xmlFiles = XMLUtil.listXmlFiles(dir0, landReport);
		if (xmlFiles == null || xmlFiles.length == 0)
			return;


		//保存先フォルダ
		String saveEtc = LandXmlGridToCsv0Dialog.getSaveEtc();
		// The output folder is only checked for existence before any XML is read.
		File dirSave = new File(saveEtc);
		if (!dirSave.exists()) {
			appMediator.showWarningDialog(MENU_NAME, "保存するフォルダ「" + saveEtc
					+ "」がありません");
			return;
		}

		process02(xmlFiles, dirSave);

	}

	/**
	 * @param xmlFiles
	 * @param dirSave
	 */
	private void process02(File[] xmlFiles, File dirSave) {

		// These progress fields are updated before each file is processed. For three files, the
		// second pass sets the current count to 1 and the label to "2 / 3 name.xml".
		measureCountAll = xmlFiles.length;

		for (int iFile = 0; iFile < xmlFiles.length; iFile++) {

			measureCountCurrent = iFile;
			measureString0 = (iFile + 1) + " / " + xmlFiles.length + " "
					+ xmlFiles[iFile].getName();


			process03(xmlFiles[iFile], dirSave);
		}

	}

	/**
	 * @param xmlFile
	 * @param dirSave
	 */
	private void process03(File xmlFile, File dirSave) {

		//保存なしのときは読み込まない
		RectGridXY gridXY = null;
		// gotCheck records that a read was tried, so readGrid00 runs at most once per file even
		// when it returns null. For example, with CSV and SIM both selected and an unreadable
		// file, the SIM branch skips the second read and writes nothing.
		boolean gotCheck = false;	//trueのとき読み込み済み

		//csv
		if (LandXmlGridToCsv0Dialog.isSaveFormatCsvXyz()) {

			if (gridXY == null && !gotCheck) {
				gridXY = LandXmlReader.readGrid00(xmlFile, landReport);
				gotCheck = true;
			}
			if (gridXY != null)
				processSaveCsv0(xmlFile, gridXY, dirSave);
		}


		//shp
		if (LandXmlGridToCsv0Dialog.isSaveFormatShp()
				&& LandXmlGridToCsv0Dialog.isSaveShapeTypePoint()) {
			
			if (gridXY == null && !gotCheck) {
				gridXY = LandXmlReader.readGrid00(xmlFile, landReport);
				gotCheck = true;
			}
			if (gridXY != null)
				processSaveShpPoint0(xmlFile, gridXY, dirSave);
		}

		if (LandXmlGridToCsv0Dialog.isSaveFormatShp()
				&& LandXmlGridToCsv0Dialog.isSaveShapeTypePolygon()) {

			// The polygon branch reads the file on its own through readGridToPolyline3d0 and does
			// not use the shared gridXY.
			Polyline3d[] polyArray = LandXmlReader.readGridToPolyline3d0(
					xmlFile, landReport);
			if (polyArray != null)
				processSaveShpPolygon0(xmlFile, polyArray, dirSave);
		}

		
		//sim
		if (LandXmlGridToCsv0Dialog.isSaveFormatSim()) {

			if (gridXY == null && !gotCheck) {
				gridXY = LandXmlReader.readGrid00(xmlFile, landReport);
				gotCheck = true;
			}
			if (gridXY != null)
				processSaveSim0(xmlFile, gridXY, dirSave);
		}
		
		//kml
		if (LandXmlGridToCsv0Dialog.isSaveFormatKml()) {

			if (gridXY == null && !gotCheck) {
				gridXY = LandXmlReader.readGrid00(xmlFile, landReport);
				gotCheck = true;
			}
			if (gridXY != null)
				processSaveKml(xmlFile, gridXY, dirSave);
		}
		
	}


	/**
	 * csv(XYZ)ファイルを書き出す
	 * @param xmlFile  読み込んだxmlファイル
	 * @param gridXY  グリッドデータ
	 * @param dirSave  保存先フォルダ
	 */
	private void processSaveCsv0(File xmlFile, RectGridXY gridXY, File dirSave) {

		// The output file takes the XML base name, so files with the same base name in different
		// formats differ only by extension.
		String name1 = StringUtil.getBodyName(xmlFile.getName()); // 名前サンプル.ext → 名前サンプル
		File saveFile = new File(dirSave, name1 + ".csv");

		try {
			FileOutputStream fos0 = new FileOutputStream(saveFile);
			PrintStream PrintStream0 = new PrintStream(fos0);

			int writeLines = processSaveCsv1(gridXY, PrintStream0);


			// The stream is closed before the optional delete, so the file is no longer held open
			// when it is removed.
			PrintStream0.close();
			
			
			// A file holding only the header line has zero data lines and is deleted instead of
			// reported.
			if(writeLines > 0)
				landReport.reportSave(saveFile, "点数=" + writeLines);
			else
				saveFile.delete();

		}
		catch(FileNotFoundException ex) {
			landReport.report(Reportable.WARNING, 
					"ファイル" + saveFile.getAbsolutePath() + "を開くことができません");
		}
		catch(IOException ex) {
			landReport.report(Reportable.WARNING, 
					"ファイル" + saveFile.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
		}
	}


	/**
	 * gridXYをcsv(XYZ)ファイルとして書き出す。
	 * @param gridXY  グリッドデータ
	 * @param printStream0  書き出すための PrintStream
	 * @return 書き出した行数
	 */
	private int processSaveCsv1(RectGridXY gridXY,
			PrintStream printStream0) {

		//1. 見出し
		printStream0.println("数学X(東西),数学Y(南北),標高");

		//座標値を全探索し、csv化
		int xCount = gridXY.getNumberX();
		int yCount = gridXY.getNumberY();
		int lineCount = 0;
		// Rows run from the highest Y index down to 0, with X ascending inside each row. Without a
		// license, rows whose index ends in 9 are dropped. For example, with yCount = 25, rows 19
		// and 9 are skipped and 23 rows are written.
		for (int iY = yCount - 1; iY >= 0; iY--) {
			
			//ライセンスがないときは10行に1行を省く
			if(!hasLicense && iY % 10 == 9)
				continue;

			double newY = gridXY.getCoordY(iY);
			for (int iX = 0; iX < xCount; iX++) {

				double elevation0 = gridXY.getAltitude(iX, iY);

				// Elevations at or below -999.0 are treated as empty grid nodes. They are neither
				// written nor counted.
				if(elevation0 <= -999.0)
					continue;


				double newX = gridXY.getCoordX(iX);

				//データ行
				String dataLine = Fmt.fmt(newX, DECIMAL_PLACE) + ","
						+ Fmt.fmt(newY, DECIMAL_PLACE) + ","
						+ Fmt.fmt(elevation0, DECIMAL_PLACE);

				printStream0.println(dataLine);
				// Only written data lines are counted, so the header is excluded from the returned
				// total.
				lineCount++;
			}
		}

		return lineCount;

	}

	
	/**
	 * 点データのshpファイルを書き出す
	 * @param xmlFile  読み込んだxmlファイル
	 * @param gridXY  グリッドデータ
	 * @param dirSave  保存先フォルダ
	 */
	private void processSaveShpPoint0(File xmlFile, RectGridXY gridXY, File dirSave) {

		String name1 = StringUtil.getBodyName(xmlFile.getName());
		File saveFile = new File(dirSave, name1 + ".shp");
		
		
		
		// These parallel arrays each hold one entry per attribute field. Here the single field is
		// numeric ('N'), 10 characters wide, with DECIMAL_PLACE decimals.
		String[] nameArray = new String[1];
		char[] typeA = new char[1];
		int[] lengthA = new int[1];
		int[] doubleLengthA = new int[1];
		int[] attOffsetA = new int[1];
		int[] miscCodeA = new int[1];
		
		nameArray[0] = FIELD_NAME_ELEVATION_0;
		typeA[0] = 'N';
		lengthA[0] = 10;
		doubleLengthA[0] = DECIMAL_PLACE;
		attOffsetA[0] = 0;
		miscCodeA[0] = 0;
		
		SHPData shpData = new SHPData(11,
				saveFile.getName(),
				saveFile.getAbsolutePath(), nameArray, typeA, lengthA, 
				doubleLengthA, attOffsetA, miscCodeA, landReport);
		// The data is made editable before records are added by processSaveShpPoint1.
		shpData.setEditable();

		
		processSaveShpPoint1(gridXY, shpData);
		
		
		// If no record was added, because every node was at or below -999.0, no shapefile is
		// written.
		if(!shpData.hasAliveShape())
			return;

		// Without a license, the point shapefile is not thinned row by row. Instead, the limit
		// flag is handed to the writer.
		boolean limit = !hasLicense;
		
		// Only the shape geometry is written, so the elevation attribute set on each record does
		// not reach a DBF file.
		boolean writeDbf = false;		//shpのみ
		SHPWriteUtil.writeShpPoint(shpData.getFullName(), shpData,
				0, -1, writeDbf, landReport, limit);
		
		
		return;
	}

	
	
	/**
	 * gridXYを点データのshpファイルとして書き出す。
	 * @param gridXY  グリッドデータ
	 * @param shpData  shapeデータ
	 */
	private void processSaveShpPoint1(RectGridXY gridXY, SHPData shpData) {

		//座標値を全探索
		int xCount = gridXY.getNumberX();
		int yCount = gridXY.getNumberY();

		
		for (int iY = yCount - 1; iY >= 0; iY--) {

			double newY = gridXY.getCoordY(iY);
			
			for (int iX = 0; iX < xCount; iX++) {

				double elevation0 = gridXY.getAltitude(iX, iY);

				if(elevation0 <= -999.0)
					continue;
				
				double newX = gridXY.getCoordX(iX);
				
				// One record, holding one 3D point, is created for each valid grid node. Its
				// attribute repeats the point's Z, formatted to DECIMAL_PLACE decimals.
				SHPRecord newShpRecord = shpData.createNewRecord();
				newShpRecord.setAttributeMisc(FIELD_NAME_ELEVATION_0,
						Fmt.fmt(elevation0, DECIMAL_PLACE), landReport);
				
				//点
				newShpRecord.addElement(new SHPPoint( newX, newY, elevation0, 
						true, true, newShpRecord));
				
				shpData.addRecord(newShpRecord);
				
			}
		}

		return;

	}
	
	
	
	
	
	/**
	 * 面データのshpファイルを書き出す
	 * @param xmlFile  読み込んだxmlファイル
	 * @param Polyline3dArray  ポリゴン配列
	 * @param dirSave  保存先フォルダ
	 */
	private void processSaveShpPolygon0(File xmlFile, Polyline3d[] Polyline3dArray,
			File dirSave) {

		String name1 = StringUtil.getBodyName(xmlFile.getName());
		File saveFile = new File(dirSave, name1 + ".shp");
		
		
		
		String[] nameArray = new String[4];
		char[] typeA = new char[4];
		int[] lengthA = new int[4];
		int[] doubleLengthA = new int[4];
		int[] attOffsetA = new int[4];
		int[] miscCodeA = new int[4];
		
		// All four fields share the same numeric format. Only their names differ, and the switch
		// assigns those names by index.
		for(int i = 0; i < 4; i++) {
			switch(i) {
			case 0:
				nameArray[i] = FIELD_NAME_ELEVATION_1;
				break;
			case 1:
				nameArray[i] = FIELD_NAME_ELEVATION_2;
				break;
			case 2:
				nameArray[i] = FIELD_NAME_ELEVATION_3;
				break;
			case 3:
				nameArray[i] = FIELD_NAME_ELEVATION_4;
				break;
			}

			
			typeA[i] = 'N';
			lengthA[i] = 10;
			doubleLengthA[i] = DECIMAL_PLACE;
			attOffsetA[i] = 0;
			miscCodeA[i] = 0;
		}
		
		SHPData shpData = new SHPData(15,
				saveFile.getName(),
				saveFile.getAbsolutePath(), nameArray, typeA, lengthA, 
				doubleLengthA, attOffsetA, miscCodeA, landReport);
		shpData.setEditable();

		
		processSaveShpPolygon1(Polyline3dArray, shpData);
		
		
		if(!shpData.hasAliveShape())
			return;

		boolean limit = !hasLicense;
		
		boolean writeDbf = false;		//shpのみ
		SHPWriteUtil.writeShpPoly(shpData.getFullName(), shpData,
				0, -1, writeDbf, landReport, limit);
		
		
		return;
	}

	
	
	/**
	 * gridXYを面データのshpファイルとして書き出す。
	 * @param polygonArray  面データの配列
	 * @param shpData  shapeデータ
	 */
	private void processSaveShpPolygon1(Polyline3d[] polygonArray, SHPData shpData) {

		for(int i = 0; i < polygonArray.length; i++) {
			// The orientation change below is applied to the clone. The four attribute values are
			// read from polygonArray[i] by vertex index 0 to 3, so polygonArray[i] must have at
			// least four vertices.
			Polyline3d polygon = (Polyline3d)polygonArray[i].clone();
			
			SHPRecord newShpRecord = shpData.createNewRecord();
			
			newShpRecord.setAttributeMisc(FIELD_NAME_ELEVATION_1,
					Fmt.fmt(polygonArray[i].getZ(0), DECIMAL_PLACE), landReport);
			newShpRecord.setAttributeMisc(FIELD_NAME_ELEVATION_2,
					Fmt.fmt(polygonArray[i].getZ(1), DECIMAL_PLACE), landReport);
			newShpRecord.setAttributeMisc(FIELD_NAME_ELEVATION_3,
					Fmt.fmt(polygonArray[i].getZ(2), DECIMAL_PLACE), landReport);
			newShpRecord.setAttributeMisc(FIELD_NAME_ELEVATION_4,
					Fmt.fmt(polygonArray[i].getZ(3), DECIMAL_PLACE), landReport);
			

			//面積が正のときは向きを反転する
			double area = polygon.getArea2D();
			// Rings whose 2D signed area is positive are reversed, so every written ring has
			// non-positive area as getArea2D measures it.
			if(area > 0)
				polygon.reverse();
			
			//ポリゴン
			newShpRecord.addElement(new SHPPolyline( polygon, 
					true, true, newShpRecord));
			
			shpData.addRecord(newShpRecord);
			
		}

		return;

	}
	
	
	
	/**
	 * simファイルを書き出す
	 * @param xmlFile  読み込んだxmlファイル
	 * @param gridXY  グリッドデータ
	 * @param dirSave  保存先フォルダ
	 */
	private void processSaveSim0(File xmlFile, RectGridXY gridXY, File dirSave) {

		String name1 = StringUtil.getBodyName(xmlFile.getName()); // 名前サンプル.ext → 名前サンプル
		File saveFile = new File(dirSave, name1 + ".sim");

		try {
			FileOutputStream fos0 = new FileOutputStream(saveFile);
			PrintStream PrintStream0 = new PrintStream(fos0);

			int writeLines = processSaveSim1(gridXY, PrintStream0);


			PrintStream0.close();
			
			
			// As in the CSV path, a SIM file with no point lines is deleted. Here the header,
			// "A00," and "A99," lines do not count as point lines.
			if(writeLines > 0)
				landReport.reportSave(saveFile, "点数=" + writeLines);
			else
				saveFile.delete();

		}
		catch(FileNotFoundException ex) {
			landReport.report(Reportable.WARNING, 
					"ファイル" + saveFile.getAbsolutePath() + "を開くことができません");
		}
		catch(IOException ex) {
			landReport.report(Reportable.WARNING, 
					"ファイル" + saveFile.getAbsolutePath() + "の書き出しで何らかの問題が発生しました");
		}
	}



	
	
	/**
	 * gridXYをsimファイルとして書き出す。
	 * @param gridXY  グリッドデータ
	 * @param printStream0  書き出すための PrintStream
	 * @return 書き出した行数
	 */
	private int processSaveSim1(RectGridXY gridXY,
			PrintStream printStream0) {

		//1. 見出し
		SIMWriteUtil.writeHeader(1, null, printStream0);
		// Point lines are placed between this "A00," line and the closing "A99," line.
		printStream0.println("A00,");

		//座標値を全探索し、sim化
		int xCount = gridXY.getNumberX();
		int yCount = gridXY.getNumberY();
		int lineCount = 0;
		// The row order and license thinning match processSaveCsv1, so both files list the same
		// points in the same order.
		for (int iY = yCount - 1; iY >= 0; iY--) {

			//ライセンスがないときは10行に1行を省く
			if(!hasLicense && iY % 10 == 9)
				continue;

			double newY = gridXY.getCoordY(iY);
			for (int iX = 0; iX < xCount; iX++) {

				double elevation0 = gridXY.getAltitude(iX, iY);

				if(elevation0 <= -999.0)
					continue;


				double newX = gridXY.getCoordX(iX);


				// The counter is incremented before the line is built, so point numbers start at
				// 1. Each line takes the form "A01,n,,Y,X,Z", with Y written before X, unlike the
				// CSV.
				lineCount++;

				//simデータ
				String dataLine = "A01," + lineCount + ",," + Fmt.fmt(newY, DECIMAL_PLACE)
						+ "," + Fmt.fmt(newX, DECIMAL_PLACE) + "," 
						+ Fmt.fmt(elevation0, DECIMAL_PLACE);

				printStream0.println(dataLine);
			}
		}

		//終了コード
		printStream0.println("A99,");
		return lineCount;

	}
	
	
	
	/**
	 * KMLファイルを書き出す
	 * @param xmlFile  読み込んだxmlファイル
	 * @param gridXY  グリッドデータ
	 * @param dirSave  保存先フォルダ
	 */
	private void processSaveKml(File xmlFile, RectGridXY gridXY, File dirSave) {

		
		//外周枠を描く
		Polyline3d[] boundary = RectGridXYUtil.createBoundary3D(gridXY);
		// No KML is written when no boundary can be built.
		if(boundary == null)
			return;

		for(int i = 0; i < boundary.length; i++) {
			// Each boundary is raised by KML_UP_SHIFT, so a vertex at 35.2 is written at 45.2.
			boundary[i].shiftZ(KML_UP_SHIFT);
		}
		
		
		

		//フォルダ名、ポリゴン名は同じにする
		String name1 = StringUtil.getBodyName(xmlFile.getName());
		File saveFile = new File(dirSave, name1 + ".kml");
		
		// The coordinate system number is taken from the dialog at save time and passed, along
		// with the raised outlines, to KMLSaveUtil.
		int coordSystemNumber = LandXmlGridToCsv0Dialog.getCoordSystemNumber();
		KMLSaveUtil.saveKmlFile(StringUtil.getBodyName(xmlFile.getName()), 
				boundary, coordSystemNumber, saveFile, landReport);

	}
	
	
}
