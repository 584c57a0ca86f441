/*
 * Finds the map sheets that cover the extent of the loaded data and turns each sheet into a closed
 * outline at an altitude the user chooses. processDialog shows a dialog that is created once and
 * reused; process01 later reads its coordinate number, map level, altitude, destinations and
 * output paths, so the dialog must have been shown first. process01 gets sheet names and
 * rectangles from SheetUtil and sorts them by name. It then adds each outline to the check info,
 * the confirm info or both, and grows the given box. Finally it passes the same sorted array to
 * the optional DXF, SHP and KML writers.
 */
package ixdefen.main;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.CheckInfo;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

//--------------------------------------------------------
// 図郭線を表示
//--------------------------------------------------------
public class SheetToCheckInfoAction extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "図郭線を表示";

	/**
	 * Stays null until the first processDialog call and is kept afterwards; process01 dereferences
	 * it without a check.
	 */
	private SheetToCheckInfoDialog sheetToCheckInfoDialog;

	//--------------------------------------------------------
	// コンストラクタ
	//--------------------------------------------------------
	public SheetToCheckInfoAction(
			AppMediator am)
	{
		super(MENU_NAME, am);
	}

	//--------------------------------------------------------
	// メニュー⇒ダイアログ
	//--------------------------------------------------------
	@Override
	public boolean processDialog()
	{
		LandFrame f = appMediator.getLandFrame();
		// Only the first call packs and centres the dialog; later calls just re-initialize the
		// existing instance so its fields are refreshed.
		if(sheetToCheckInfoDialog == null){
			sheetToCheckInfoDialog = new SheetToCheckInfoDialog(MENU_NAME,appMediator);
			sheetToCheckInfoDialog.initialize();
			sheetToCheckInfoDialog.pack();

			sheetToCheckInfoDialog.setLocationToCenter(f);
		}else{
			sheetToCheckInfoDialog.initialize();
		}
		sheetToCheckInfoDialog.setVisible(true);
		// The result tells the caller whether the user confirmed the dialog or cancelled it.
		if(!sheetToCheckInfoDialog.isOK()){
			return false;
		}
		return true;
	}

	//--------------------------------------------------------
	// 処理呼び出し 1
	//--------------------------------------------------------
	@Override
	public boolean process00(
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		Rect3d rect3d)
	{
		process01(checkInfo,confirmInfo,rect3d);
		return true;
	}

	//--------------------------------------------------------
	// 処理 1
	//--------------------------------------------------------
	private void process01(
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		Rect3d rect3d)
	{
		Rect3d resultRect3d = appMediator.getTotalDataBoxWithoutCheck(0);

		// With no extent, or one whose XY range is invalid, nothing is added and no file is
		// written.
		if(resultRect3d == null){
			return;
		}
		if(!resultRect3d.isValidXY()){
			return;
		}
		// Pulls each edge 0.001 inward before the sheet search, e.g. minX 100.0 becomes 100.001
		// and maxX 200.0 becomes 199.999.
		Rect2d rect2d = new Rect2d(
			resultRect3d.minX + 0.001,
			resultRect3d.minY + 0.001,
			resultRect3d.maxX - 0.001, 
			resultRect3d.maxY - 0.001);

		int coordNumber = sheetToCheckInfoDialog.getCoordNumber();
		int mapLevel = sheetToCheckInfoDialog.getMapLevel();
		boolean mapLevel2500Four = sheetToCheckInfoDialog.getMapLevel2500Four();
		boolean mapLevel1000Four = sheetToCheckInfoDialog.getMapLevel1000Four();

		ArrayList<String> stringList = new ArrayList<String>(100);
		ArrayList<Rect2d> rectList = new ArrayList<Rect2d>(100);
		// Fills stringList and rectList in parallel, index for index, and returns how many sheets
		// it found; zero or less ends the process.
		int sheetNumber = SheetUtil.calcSheetRect(
			coordNumber,mapLevel,
			mapLevel2500Four,mapLevel1000Four,
			rect2d.minX,rect2d.minY,
			rect2d.maxX,rect2d.maxY,
			stringList,rectList,
			landReport);
		if(sheetNumber <= 0){
			return;
		}

		DataSet[] dataSetArray = new DataSet[sheetNumber];
		for(int i=0;i<sheetNumber;i++){
			dataSetArray[i] = new DataSet(stringList.get(i),rectList.get(i));
		}
		// Sorts by sheet name, so the ids i+1 and the order of every export follow name order
		// rather than search order.
		Arrays.sort(dataSetArray);

		double altitude = sheetToCheckInfoDialog.getAltitude();
		for(int i=0;i<sheetNumber;i++){
			String string = dataSetArray[i].string;
			Rect2d r2d = dataSetArray[i].rect2d;
			// Five points, with the last repeating the first, so the outline closes back on
			// itself.
			Polyline3d p3d = new Polyline3d(5);
			p3d.add(r2d.minX,r2d.minY,altitude);
			p3d.add(r2d.maxX,r2d.minY,altitude);
			p3d.add(r2d.maxX,r2d.maxY,altitude);
			p3d.add(r2d.minX,r2d.maxY,altitude);
			p3d.add(r2d.minX,r2d.minY,altitude);
			// The centre of the sheet, e.g. a rectangle from (0,0) to (400,300) gives (200,150),
			// is passed along with the outline.
			Point3d p = new Point3d(
				(r2d.minX+r2d.maxX)/2.0,
				(r2d.minY+r2d.maxY)/2.0,
				altitude);
			// Both destinations may be selected, and then the same sheet is added to both infos
			// with the same 1-based id.
			if(sheetToCheckInfoDialog.isDestinationChecked()){
				checkInfo.addInfo(i+1,string,p3d,p,p3d);
			}
			if(sheetToCheckInfoDialog.isDestinationConfirm()){
				confirmInfo.addInfo(i+1,string,p3d,p,p3d);
			}
			// Only sheet centres expand the caller's box, not the sheet corners.
			rect3d.expand(p.x,p.y,p.z);
		}

		// Each writer returns at once if its path in the dialog is empty.
		processSaveDxf(dataSetArray);
		processSaveShp(dataSetArray);
		processSaveKml(dataSetArray);
	}

	//--------------------------------------------------------
	// 処理 DXFファイル保存
	//--------------------------------------------------------
	private void processSaveDxf(DataSet[] dataSetArray)
	{
		String saveDxf = sheetToCheckInfoDialog.getSaveDxf();
		if(saveDxf == null || saveDxf.length() == 0){
			return;
		}
		if(!StringUtil.isSameExtension(saveDxf,"dxf")){
			saveDxf += ".dxf";
		}
		File file = new File(saveDxf);
		double altitude = sheetToCheckInfoDialog.getAltitude();
		// Text height is 10% of the first sheet's height, e.g. a 300-unit-tall sheet gives 30. The
		// array is non-empty because sheetNumber was positive.
		double height = (dataSetArray[0].rect2d.maxY -
			dataSetArray[0].rect2d.minY) * 0.1;
		DXFData dxf = new DXFData(file);
		for(int i=0;i<dataSetArray.length;i++){
			Polyline3d line = dataSetArray[i].rect2d.createPolyline3d();
			line.setZ(altitude);
			String layerName = dataSetArray[i].string;
			// Each sheet gets its own layer, named after the sheet, holding both its outline and
			// its label.
			dxf.addPolygon(line,layerName);
			Point3d p = line.getFirstPoint();
			// The label starts one text height right of and above the first point of the outline.
			dxf.addText(dataSetArray[i].string,"STANDARD",
				p.x+height,p.y+height,p.z,height, 
				height,0.0,false,layerName,
				256);
		}
		// Recomputes the extent of the DXF data before it is written.
		dxf.updateDataRect();
		
		boolean fSave = dxf.writeToFile(file.getAbsolutePath(),
			null,false,landReport);
		// The save is reported only when the write succeeded.
		if(fSave){
			String s = "閉じたポリラインの数="+dataSetArray.length;
			landReport.reportSave(file, s);
		}
	}

	//--------------------------------------------------------
	// 処理 SHPファイル保存
	//--------------------------------------------------------
	private void processSaveShp(DataSet[] dataSetArray)
	{
		String saveShp = sheetToCheckInfoDialog.getSaveShp();
		if(saveShp == null || saveShp.length() == 0){
			return;
		}
		if(!StringUtil.isSameExtension(saveShp,"shp")){
			saveShp += ".shp";
		}
		File file = new File(saveShp);

		// There are two character fields, and both hold the sheet name; their width is the length
		// of the first name.
		String[] fieldStringArray = new String[2];
		char[] fieldTypeArray = new char[2];
		int[] fieldLengthArray = new int[2];
		int[] fieldDecimalArray = new int[2];

		fieldStringArray[0] = "ID";
		fieldTypeArray[0] = 'C';
		fieldLengthArray[0] = dataSetArray[0].string.length();
		fieldDecimalArray[0] = 0;

		fieldStringArray[1] = "図郭";
		fieldTypeArray[1] = 'C';
		fieldLengthArray[1] = dataSetArray[0].string.length();
		fieldDecimalArray[1] = 0;

		// 5 = ポリゴン
	    SHPData shpData = new SHPData(
			5,
			file.getName(),
			file.getAbsolutePath(),
			fieldStringArray,fieldTypeArray,
			fieldLengthArray,fieldDecimalArray,
			null,null,appMediator.getLandReport());
		shpData.setEditable();

		for(int i=0;i<dataSetArray.length;i++){
			SHPRecord shpRecord = shpData.createNewRecord();
			shpRecord.setAttributeString(0,dataSetArray[i].string);
			shpRecord.setAttributeString(1,dataSetArray[i].string);
			Polyline3d line = dataSetArray[i].rect2d.createPolyline3d();
			// Reverses rings whose signed 2D area is positive, so every ring written has the
			// orientation of a ring with non-positive area.
			if(line.getArea2D() > 0.0){
				line.reverse();
			}
			SHPPolyline shpPoly = new SHPPolyline(line,true,false,shpRecord);
			shpRecord.addElement(shpPoly);
			shpData.addRecord(shpRecord);
		}

		SHPWriteUtil.writeShpPoly(
			shpData.getFullName(),shpData,0,-1,
			false,appMediator.getLandReport(),false);
	}

	//--------------------------------------------------------
	// 処理 KMLファイル保存
	//--------------------------------------------------------
	private void processSaveKml(DataSet[] dataSetArray)
	{
		
		String saveKml = sheetToCheckInfoDialog.getSaveKml();
		if(saveKml == null || saveKml.length() == 0){
			return;
		}
		// A path already ending in kmz is kept as given; any other path gets .kml appended.
		if(!StringUtil.isSameExtension(saveKml,"kml")
		&& !StringUtil.isSameExtension(saveKml,"kmz")){
			saveKml += ".kml";
		}
		String[] stringArray = new String[dataSetArray.length];
		Rect2d[] rectArray = new Rect2d[dataSetArray.length];

		for(int i=0;i<dataSetArray.length;i++){
			stringArray[i] = dataSetArray[i].string;
			// Copies each rectangle into a new Rect2d rather than passing the DataSet's own
			// instance.
			rectArray[i] = new Rect2d(
				dataSetArray[i].rect2d.minX,
				dataSetArray[i].rect2d.minY,
				dataSetArray[i].rect2d.maxX,
				dataSetArray[i].rect2d.maxY);
		}
		File file = new File(saveKml);
		Kml kml = new Kml();
		kml.createAndSetFolder();
		KMLSaveUtil.saveKmlFile(stringArray,rectArray,
			sheetToCheckInfoDialog.getCoordNumber(),file,landReport);
	}

	//--------------------------------------------------------
	//
	// 内部クラス
	//
	//--------------------------------------------------------
	private class DataSet implements Comparable
	{
		/**
		 * The sheet name serves as the sort key, the DXF layer name and the text of both SHP
		 * attributes.
		 */
		final String string;
		final Rect2d rect2d;

		DataSet(
			String string,
			Rect2d rect2d)
		{
			this.string = string;
			this.rect2d = rect2d;
		}
		//------------------------------------------------
		// Comparableのメソッド
		//------------------------------------------------
		public int compareTo(Object obj)
		{
			DataSet dataSet = (DataSet)obj;
			// Compares names lexicographically by UTF-16 code units, so "10" sorts before "9".
			return this.string.compareTo(dataSet.string);
		}
	}
}
