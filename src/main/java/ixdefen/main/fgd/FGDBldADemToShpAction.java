/*
 * Converts building features read from 基盤地図情報 XML files into a shapefile whose records hold
 * statistics of the elevation points that fall inside each building polygon, and can also write a
 * DXF of extruded blocks. The menu action checks the license, collects settings through a reused
 * dialog, then does all the work on a new thread. Matching XML files are parsed and a per-feature
 * field table from a settings CSV sizes the attribute columns. One shape record is built per
 * feature, and rows from the elevation CSV files are matched to polygons through a search
 * structure. The matched points are summarised into attribute fields before the shapefile, its
 * .prj and the optional DXF are written. The dialog, the chosen settings-file name and the
 * inherited measure fields are instance state shared by these steps.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import ixdefen.check.PolygonChecker;
import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFColorTable;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.fgd.FGDSetup;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.PolygonInside;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;

//
// 基盤地図情報のDEMの標高値を建物のシェープファイルのzに設定する
//
public class FGDBldADemToShpAction extends MeasurableAction{
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the dialog title, as the confirm and warning dialog caption and as the prefix of
	 * start, end and memory messages in the report.
	 */
	public static final String MENU_NAME = "基盤地図情報の建築物をシェープファイルに変換";

	/**
	 * Passed to the PolygonChecker constructor along with the record count when the polygon search
	 * structure is built.
	 */
	private static final int RECTANGLE_PER_TILE = 30;

	/**
	 * Settings CSV chosen by readNameTableCsv when the dialog's isFgdDld is true; the other file
	 * is used otherwise, and both are looked up through RunEnvironment.getSettingFile.
	 */
	private static final String FILE_NAME_FGDDLD2SHP_CSV = "FGDDLD2SHP.csv";
	private static final String FILE_NAME_FGDCDB2SHP_CSV = "FGDCDB2SHP.csv";

	private static final String PRE_FGOID = "fgoid:";	// 基盤地図情報
	private static final String PRE_FMDID = "fmdid:";	// 基盤地図情報

	/**
	 * Both tag name and field name of the DataSet that getDataSetArray puts first in every
	 * feature's array, so a feature's string ID is written to a column named id.
	 */
	private static final String FIELD_NAME_ID									= "id";

	/**
	 * The 地上高 names are used only on the false side of IS_NEW_TYPE, except 地上高最高, which
	 * createShpData always adds as the sixth column.
	 */
	private static final String FIELD_NAME_0_ELEM_MAX							= "地上高最高";
	private static final String FIELD_NAME_0_ELEM_MIN							= "地上高最低";
	private static final String FIELD_NAME_0_ELEM_MID							= "地上高中央";
	private static final String FIELD_NAME_0_ELEM_AVE							= "地上高平均";
	private static final String FIELD_NAME_0_ELEM_CNT							= "地上高個数";
	/**
	 * The 標高差 names label the five statistic columns while IS_NEW_TYPE is true; processDxf0 and
	 * processDxf1 read 標高差平均 directly.
	 */
	private static final String FIELD_NAME_1_ELEM_MAX							= "標高差最高";
	private static final String FIELD_NAME_1_ELEM_MIN							= "標高差最低";
	private static final String FIELD_NAME_1_ELEM_MID							= "標高差中央";
	private static final String FIELD_NAME_1_ELEM_AVE							= "標高差平均";
	private static final String FIELD_NAME_1_ELEM_CNT							= "標高差個数";

	/**
	 * Never reassigned in this class, so the true paths run: the statistics go under the 標高差
	 * names, every elevation CSV row needs six values, and 地上高最高 receives the highest zOver.
	 */
	private boolean IS_NEW_TYPE = true;

	/**
	 * Set by the constructor and switched to true in actionPerformed whenever AppOpt reports a
	 * valid license; nothing here sets it back to false.
	 */
	private boolean hasLicense = false;

	private AppMediator appMediator;
	private FGDBldADemToShpDialog fgdBldADemToShpDialog;	// ファイル等設定ダイアログ
	/**
	 * Assigned in readNameTableCsv before any lookup, and then quoted in process3's warnings about
	 * missing settings.
	 */
	private String fileNameFgdXxx2ShpCsv;	// FGDDLD2SHP.csv or FGDCDB2SHP.csv

	public FGDBldADemToShpAction(boolean hasLicense, AppMediator appMediator){
		super("基盤地図情報の建築物をシェープファイルに変換...");
		this.hasLicense = hasLicense;
		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent ev){
		// Runs before any early return, so the inherited measure state is initialised even when
		// the user cancels.
		super.measureInitialize();

		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
		// Without a license the user must accept that only part of the data will be saved;
		// declining ends the action before the dialog opens.
		if(!hasLicense){
			// 基盤地図情報の建築物をシェープファイルに変換
			if(!appMediator.showConfirmDialog(
					MENU_NAME
					,"ライセンスが設定されていないので、一部のデータしか保存しません"
					)
			){
				return;
			}
		}
		// This flag is passed down to SHPWriteUtil and DXFData.writeToFile, which receive the
		// limited-save decision.
		boolean limited = !hasLicense;

		LandFrame landFrame = appMediator.getLandFrame();

		// ダイアログを開く
		if(fgdBldADemToShpDialog==null){
			fgdBldADemToShpDialog = new FGDBldADemToShpDialog(MENU_NAME, appMediator);

			fgdBldADemToShpDialog.initialize();
			fgdBldADemToShpDialog.pack();
			fgdBldADemToShpDialog.setLocationToCenter(landFrame);
		}
		else{
			fgdBldADemToShpDialog.initialize();
		}
		fgdBldADemToShpDialog.setVisible(true);
		// Closing the dialog without OK stops here, before the report panel or status bar changes.
		if(!fgdBldADemToShpDialog.isOK()){
			return;
		}

		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		// The heavy work runs off the event thread; the worker reads the dialog's values after it
		// has closed.
		spawn(limited);
	}

	private void spawn(final boolean limited){
		Runnable runnable = new Runnable(){
			@Override
			public void run(){
				process0(limited);
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Catches only OutOfMemoryError, reporting it and showing a warning, while the finally block
	 * restores the cursor and sets measureProcessDone on every exit path, including other
	 * exceptions.
	 */
	private void process0(boolean limited){
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor orgCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			// The monitor gets this action and is spawned on the frame before process1 starts
			// changing the measure fields.
			new MonitorMulti(
				this
				,MENU_NAME
			).spawn(appMediator.getLandFrame());

			process1(limited);
		}
		catch(OutOfMemoryError ex){
			ex.printStackTrace();
			// A collection is requested after the failure so the report and dialog that follow
			// have memory to work with.
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally{
			landFrame.setCursor(orgCursor);
			measureProcessDone = true;
		}
	}

	/**
	 * Wraps process2 with timing, start and end messages and a redraw, so the report gets its
	 * closing lines even when process2 returns early.
	 */
	private void process1(boolean limited){
		Performance perform = new Performance();
		LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");
		process2(new CheckInfo(1000), limited);

		// measureCanceled is inherited state; it is only reported here, after process2 has
		// returned.
		if(measureCanceled){
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}
		appMediator.updateDraw();
		appMediator.draw2D();

		perform.report(landReport);
		landReport.report(Reportable.REPORT, MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");
		appMediator.showReportLastRow();
	}

	/**
	 * Checks that the XML list, the elevation CSV list and the save folder all exist, and that the
	 * settings table loads. It then reads the XML files for the building type and hands the parsed
	 * data to process3.
	 */
	private void process2(CheckInfo checkInfo, boolean limited){
		LandReport landReport = appMediator.getLandReport();

		File[] filesXml = FGDSetup.listFiles(new File(fgdBldADemToShpDialog.getOpenXml()), landReport);
		// A null result from either listing helper ends the run without a message of its own here.
		if(filesXml==null){
			return;
		}

		File[] filesCsv = TXTFileUtil.listupTxtFiles(new File(fgdBldADemToShpDialog.getOpenCsv()), landReport);
		if(filesCsv==null){
			return;
		}

		File saveDir = new File(fgdBldADemToShpDialog.getSaveShp());
		// The save folder is never created; a missing folder is reported and the run stops.
		if(!saveDir.exists()){
			landReport.report(Reportable.WARNING,
					"シェープファイル保存フォルダ" + saveDir.getAbsolutePath() + "がありません"
			);
			return;
		}

		// Maps feature name to DataSet array. Null means the settings CSV was missing or held
		// nothing usable, and readNameTableCsv has already reported why.
		HashMap map = readNameTableCsv();
		if(map==null){
			return;
		}
		// Type indices run from 0 to 32, but only index 19, marked as buildings, gets past the
		// filter.
		for(int ii = 0; ii<33; ii++){
			if(ii!=19){	// 建築物
				continue;
			}
			{
				JPGISData[] jpgisDataArray = null;
				// Null means no XML file in the list belongs to this feature type.
				File[] matchFileXml = FGDSetup.selectMatchXml(ii, filesXml);
				if(matchFileXml==null){
					continue;
				}

				try{
					ArrayList arrayList = new ArrayList(matchFileXml.length);
					for(int jj = 0; jj<matchFileXml.length; jj++){
						// Shows the path of the file being parsed through the inherited measure
						// string.
						measureString0 = matchFileXml[jj].getAbsolutePath();
						int coordNumber = fgdBldADemToShpDialog.getCoordNumber();
						// Each matching file is parsed with the coordinate number chosen in the
						// dialog. Files that yield null are skipped, and the type is skipped if
						// none parse.
						JPGISData jpgisData = JPGISReadAction.process4(
								matchFileXml[jj]
								,null
								,null
								,true, coordNumber
								,new String[]{"標高値", "alti"}
								,true
								,false
								,false
								,appMediator
							);
						if(jpgisData!=null){
							arrayList.add(jpgisData);
						}
					}
					if(arrayList.isEmpty()){
						continue;
					}
					jpgisDataArray = new JPGISData[arrayList.size()];
					for(int jj = 0; jj<jpgisDataArray.length; jj++){
						jpgisDataArray[jj] = (JPGISData)arrayList.get(jj);
					}
				}
				catch(OutOfMemoryError ex){
					System.gc();
					String featureName = FGDSetup.getTypeNameJ(ii);
					appMediator.showWarningDialog(MENU_NAME, featureName + "のチェックはメモリ不足により中断します");
					continue;
				}

				process3(ii, jpgisDataArray, map, saveDir, limited);
			}
		}
	}

	/**
	 * Looks up the feature's settings and scans every alive feature twice: once to fix the shape
	 * type and widen field lengths, then to fill records. It then adds the elevation statistics
	 * and writes the .shp, the .prj and optionally the DXF.
	 */
	private void process3(int featureType, JPGISData[] jpgisDataArray, HashMap map, File saveDir, boolean limited){
		LandReport landReport = appMediator.getLandReport();
		String featureName;

		// The English or Japanese type name is picked by the same isFgdDld flag that chose the
		// settings CSV, so the key matches that file's first column.
		if(fgdBldADemToShpDialog.isFgdDld()){
			featureName = FGDSetup.getTypeNameE(featureType);
		}
		else{
			featureName = FGDSetup.getTypeNameJ(featureType);
		}
		if(featureName==null){
			ErrorLog.println("FGDBldADemToShpAction::process3 null featureName featureType=" + featureType);
			return;
		}
		DataSet[] dataSetArray = (DataSet[])map.get(featureName);
		if(dataSetArray==null){
			landReport.report(Reportable.WARNING, featureName	+ "の変換設定が" + fileNameFgdXxx2ShpCsv + "にありません");
			return;
		}	// CSVから読み込んだデータ

		// Keyed by tag name, so a tag listed twice for one feature keeps only its later DataSet.
		HashMap hashMap = new HashMap(dataSetArray.length);
		for(int ii = 0; ii<dataSetArray.length; ii++){
			hashMap.put(dataSetArray[ii].tagName,dataSetArray[ii]);
		}

		boolean dimension2dShp = fgdBldADemToShpDialog.isShpDimension2();

		// シェープのタイプ 1:point 3:polyline 5:polygon (+10でZ付き)
		int shapeType = -1;
		HashSet tagNameHashSet = new HashSet();	// jpgisDataArray中の属性タグ名でCSVにないもの
		for(int ii = 0; ii<jpgisDataArray.length; ii++){
			JPGISFeature[] jpgisFeatureArray = jpgisDataArray[ii].getFeatureArrayAlive();
			if(jpgisFeatureArray==null){
				continue;	// for ii
			}
			for(int jj = 0; jj<jpgisFeatureArray.length; jj++){
				if(shapeType==-1){
					// シェープファイルのタイプをJPGISFeatureから判定
					JPGISGeom jpgisGeom = jpgisFeatureArray[jj].getFirstAliveGeom();
					if(jpgisGeom!=null){
						if(jpgisGeom instanceof JPGISPoint){
							if(dimension2dShp){
								shapeType = 1;
							}
							else{
								shapeType = 11;
							}
						}
						else if(jpgisGeom instanceof JPGISCurve){
							if(((JPGISCurve)jpgisGeom).isCurve()){
								if(dimension2dShp){
									shapeType = 3;
								}
								else{
									shapeType = 13;
								}
							}
							else{
								if(dimension2dShp){
									shapeType = 5;
								}
								else{
									shapeType = 15;
								}
							}
						}
					}
				}

				String stringId = jpgisFeatureArray[jj].getStringID();
				// Widens the id column to the longest string ID in bytes before the fields are
				// created.
				if(stringId!=null&&stringId.length()>0){
					DataSet dataSet = (DataSet)hashMap.get(FIELD_NAME_ID);
					if(dataSet!=null){
						dataSet.updateLength(stringId);
					}
				}
				// 属性のフィールド長を更新
				JPGISAttribute[] jpgisAttributeArray = jpgisFeatureArray[jj].getAttribute();
				if(jpgisAttributeArray!=null){
					for(int kk = 0; kk<jpgisAttributeArray.length; kk++){
						String tagName = jpgisAttributeArray[kk].getLocalName();
						DataSet dataSet = (DataSet)hashMap.get(tagName);
						if(dataSet!=null){
							String textString = jpgisAttributeArray[kk].getTextString();
							// Null text leaves the width alone. Tags with no DataSet go into a
							// set, so each unknown tag is warned about once, however often it
							// occurs.
							if(textString==null){
								continue;
							}
							dataSet.updateLength(textString);
						}
						else{
							tagNameHashSet.add(tagName);
						}
					}
				}

			}
		}
		Object[] tagObject = tagNameHashSet.toArray();
		if(tagObject!=null){
			for(int ii = 0; ii<tagObject.length; ii++){
				landReport.report(Reportable.WARNING, featureName	+ "のタグ[" + tagObject[ii]	+ "]の変換設定が" + fileNameFgdXxx2ShpCsv + "にありません");
			}
		}
		// No feature had an alive point or curve geometry, so no shapefile is written for this
		// type.
		if(shapeType==-1){
			landReport.report(Reportable.WARNING, featureName	+ "についてシェープのタイプが決まりません");
			return;
		}

		// Must run before process4, because createShpData sets each DataSet's columnIndex, which
		// process5 uses to place attribute values.
		SHPData shp = createShpData(featureName, dataSetArray, shapeType, saveDir);

		process4(featureName, jpgisDataArray, hashMap, shp);
		// Runs after all records exist, because it builds its polygon search structure from the
		// records and stores matched points on them.
		processShape0(shp);
		// Type 1 is written with the point writer and every other type code with the poly writer.
		if(shapeType==1){
			SHPWriteUtil.writeShpPoint(shp.getFullName(), shp, 0, -1, false, landReport, limited);
		}
		else{
			SHPWriteUtil.writeShpPoly(shp.getFullName(), shp, 0, -1, false, landReport, limited);
		}

		int coordNumber = fgdBldADemToShpDialog.getCoordNumber();
		// Writes the projection file next to the shapefile using the same coordinate number used
		// for parsing.
		PRJWriter.writePrjFile(shp.getFullName(), coordNumber, landReport);

		// Comes last because it reads the 標高差平均 field and the per-record point lists that
		// processShape0 leaves on the records.
		processDxf0(shp, limited);
	}
	/**
	 * Passes each source file's full name on to process5, which uses it only in warnings about bad
	 * numeric attributes.
	 */
	private void process4(String featureName, JPGISData[] jpgisDataArray, HashMap map, SHPData shp){
		for(int ii = 0; ii<jpgisDataArray.length; ii++){
			JPGISFeature[] jpgisFeatureArray = jpgisDataArray[ii].getFeatureArrayAlive();
			if(jpgisFeatureArray==null){
				continue;	// for ii
			}
			String name = jpgisDataArray[ii].getFullName();
			for(int jj = 0; jj<jpgisFeatureArray.length; jj++){
				process5(jpgisFeatureArray[jj], map, name, shp);
			}
		}
	}
	/**
	 * Builds one record for a feature that has alive geometries. Points become SHPPoint elements
	 * with x, y and z, and curves become SHPPolyline elements. The XML attributes are copied into
	 * the settings columns only when the dialog asks for them.
	 */
	private void process5(JPGISFeature jpgisFeature, HashMap map, String fullName, SHPData shp){
		LandReport landReport = appMediator.getLandReport();
		JPGISGeom[] jpgisGeomArray = jpgisFeature.getJpgisGeomsAlive();
		if(jpgisGeomArray==null){
			Chk.wrt("FGDBldADemToShpAction::process5 null jpgisGeom");
			return;
		}
		// The record is created before the geometry loop, so geometries that are neither points
		// nor curves are dropped, but the record is still added.
		SHPRecord shpRecord = shp.createNewRecord();
		for(int ii = 0; ii<jpgisGeomArray.length; ii++){
			if(jpgisGeomArray[ii] instanceof JPGISPoint){
				JPGISPoint jpgisPoint = (JPGISPoint)jpgisGeomArray[ii];
				SHPPoint shpPoint = new SHPPoint(
					jpgisPoint.getCoordX()
					,jpgisPoint.getCoordY()
					,jpgisPoint.getCoordZ()
					,false
					,false
					,shpRecord
				);
				shpRecord.addElement(shpPoint);
			}
			else if(jpgisGeomArray[ii] instanceof JPGISCurve){
				JPGISCurve jpgisCurve = (JPGISCurve)jpgisGeomArray[ii];
				Polyline3d polyline3d = new Polyline3d(jpgisCurve.size(), jpgisCurve.getX(), jpgisCurve.getY(), jpgisCurve.getZ());
				// Only surfaces are reversed; open curves keep their vertex order.
				if(jpgisCurve.isSurface()){	// polygonを時計回りに変換
					polyline3d.reverse();
				}
				SHPPolyline shpPolyline = new SHPPolyline(polyline3d, false, false, shpRecord);
				shpRecord.addElement(shpPolyline);
			}
		}

		// When this is off, the record carries geometry plus only the six statistic columns, which
		// matches the field count in createShpData.
		if(fgdBldADemToShpDialog.isAppendXmlAttribute()){
			String stringId = jpgisFeature.getStringID();
			if(stringId!=null&&stringId.length()>0){
				DataSet dataSet = (DataSet)map.get(FIELD_NAME_ID);
				if(dataSet!=null){
					shpRecord.setAttributeMisc(dataSet.columnIndex, stringId, landReport);
				}
			}
			// DataSetArrayから情報を属性にセット
			JPGISAttribute[] jpgisAttr = jpgisFeature.getAttribute();
			if(jpgisAttr!=null){
				for(int ii = 0; ii<jpgisAttr.length; ii++){
					String tagName = jpgisAttr[ii].getLocalName();
					DataSet dataSet = (DataSet)map.get(tagName);
					if(dataSet!=null){
						String textString = jpgisAttr[ii].getTextString();
						// Empty or null text leaves the field unset rather than writing an empty
						// value.
						if(textString==null||textString.length()==0){
							continue;
						}
						// readNameTableCsv only produces C, N or F, and the id DataSet is C.
						// Numeric text is checked before parsing, and text that fails the check is
						// reported with the feature's 地物ID attribute text, or an empty string when
						// that attribute is absent.
						switch(dataSet.fieldType){
						case 'C':
							shpRecord.setAttributeMisc(dataSet.columnIndex, textString, landReport);
							break;
						case 'N':
							if(StringUtil.isIntegerNumber(textString)){
								int integer = StringUtil.parseInt(textString);
								shpRecord.setAttributeInt(dataSet.columnIndex, integer);
							}
							else{
								landReport.report(Reportable.WARNING, fullName + "の地物ID[" + (jpgisFeature.getAttributeByLocalName("地物ID") != null ? jpgisFeature.getAttributeByLocalName("地物ID").getTextString() : "") + "]のタグ[" + tagName + "]の内容[" + textString + "]が整数(N)ではありません");
							}
							break;
						case 'F':
							if(StringUtil.isNumber(textString)){
								double d = StringUtil.parseDouble(textString);
								shpRecord.setAttributeDouble(dataSet.columnIndex, d);
							}
							else{
								landReport.report(Reportable.WARNING, fullName + "の地物ID[" + (jpgisFeature.getAttributeByLocalName("地物ID") != null ? jpgisFeature.getAttributeByLocalName("地物ID").getTextString() : "") + "]のタグ[" + tagName + "]の内容[" + textString + "]が実数(F)ではありません");
							}
							break;
						default:
							Chk.wrt("FGDBldADemToShpAction::process5 unknown fieldType " + dataSet.fieldType);
							shpRecord.setAttributeMisc(dataSet.columnIndex, textString, landReport);
							break;
						}
					}
				}
			}
		}

		// The record is added even when no element was attached to it.
		shp.addRecord(shpRecord);
	}
	/**
	 * Builds the column layout: five statistic columns, then 地上高最高, then one column per DataSet
	 * when XML attributes are appended. For example, a feature with two settings rows has three
	 * DataSets with id, giving nine fields with id at index 6.
	 */
	private SHPData createShpData(String fileName, DataSet[] dataSetArray, int shapeType, File saveDir){
		LandReport landReport = appMediator.getLandReport();
		boolean appendXmlAttr = fgdBldADemToShpDialog.isAppendXmlAttribute();
		// Six fixed columns are always present; the settings columns are added only when the
		// dialog asks for them.
		int fieldNumber = 6 + (appendXmlAttr?dataSetArray.length:0);
		String[] fieldNameArray = new String[fieldNumber];
		char[] fieldTypeArray = new char[fieldNumber];
		int[] fieldLengthArray = new int[fieldNumber];
		int[] decimalLengthArray = new int[fieldNumber];
		// The two reserved arrays are passed through to SHPData with all entries left at zero.
		int[] reserved1Array = new int[fieldNumber];
		int[] reserved2Array = new int[fieldNumber];
		int index = 0;

		// Each statistic column is numeric, six wide with one decimal, while the count column
		// below is five wide with no decimals.
		fieldNameArray[index] = IS_NEW_TYPE?FIELD_NAME_1_ELEM_MAX:FIELD_NAME_0_ELEM_MAX;
		fieldTypeArray[index] = 'N';
		fieldLengthArray[index] = 6;
		decimalLengthArray[index++] = 1;

		fieldNameArray[index] = IS_NEW_TYPE?FIELD_NAME_1_ELEM_MIN:FIELD_NAME_1_ELEM_MIN;
		fieldTypeArray[index] = 'N';
		fieldLengthArray[index] = 6;
		decimalLengthArray[index++] = 1;

		fieldNameArray[index] = IS_NEW_TYPE?FIELD_NAME_1_ELEM_MID:FIELD_NAME_1_ELEM_MID;
		fieldTypeArray[index] = 'N';
		fieldLengthArray[index] = 6;
		decimalLengthArray[index++] = 1;

		fieldNameArray[index] = IS_NEW_TYPE?FIELD_NAME_1_ELEM_AVE:FIELD_NAME_1_ELEM_AVE;
		fieldTypeArray[index] = 'N';
		fieldLengthArray[index] = 6;
		decimalLengthArray[index++] = 1;

		fieldNameArray[index] = IS_NEW_TYPE?FIELD_NAME_1_ELEM_CNT:FIELD_NAME_1_ELEM_CNT;
		fieldTypeArray[index] = 'N';
		fieldLengthArray[index] = 5;
		decimalLengthArray[index++] = 0;

		// Always present; processShape0 fills it with the highest zOver of the points inside the
		// polygon.
		fieldNameArray[index] = FIELD_NAME_0_ELEM_MAX;
		fieldTypeArray[index] = 'N';
		fieldLengthArray[index] = 6;
		decimalLengthArray[index++] = 1;

		if(appendXmlAttr){
			for(int ii = 0; ii<dataSetArray.length; ii++){
				fieldNameArray[index] = dataSetArray[ii].fieldName;
				fieldTypeArray[index] = dataSetArray[ii].fieldType;
				if(dataSetArray[ii].fieldType=='F'){
					// F width adds the decimal point and the decimals to the widest text. For
					// example, widest text 5 bytes with 2 decimals gives 5 + 1 + 2 = 8.
					fieldLengthArray[index] = dataSetArray[ii].fieldLength + 1 + dataSetArray[ii].decimalLength;
				}
				else{
					fieldLengthArray[index] = dataSetArray[ii].fieldLength;
				}
				decimalLengthArray[index] = dataSetArray[ii].decimalLength;
				// Set only when appendXmlAttr is true, which is also the only case in which
				// process5 reads columnIndex.
				dataSetArray[ii].columnIndex = index;
				index++;
			}
		}
		// The output is named after the feature type name, for example a name X becomes X.shp
		// inside the save folder.
		File saveFile = new File(saveDir, fileName + ".shp");
		SHPData ret = new SHPData(
			shapeType
			,saveFile.getName()
			,saveFile.getAbsolutePath()
			,fieldNameArray
			,fieldTypeArray
			,fieldLengthArray
			,decimalLengthArray
			,reserved1Array
			,reserved2Array
			,landReport
		);
		return ret;
	}
	/**
	 * Reads the settings CSV into a map from feature name to DataSet array. Row 0 is a header and
	 * skipped. Column 0 is the feature name, and a blank there continues the previous feature.
	 * Columns 1 to 4 give the tag name, field name, type (N, F or C, default C) and decimal length
	 * (default 0).
	 */
	private HashMap readNameTableCsv(){
		LandReport landReport = appMediator.getLandReport();
		if(fgdBldADemToShpDialog.isFgdDld()){
			fileNameFgdXxx2ShpCsv = FILE_NAME_FGDDLD2SHP_CSV;
		}
		else{
			fileNameFgdXxx2ShpCsv = FILE_NAME_FGDCDB2SHP_CSV;
		}

		File csvFile = RunEnvironment.getSettingFile(fileNameFgdXxx2ShpCsv, landReport);
		if(csvFile==null){
			return null;
		}
		Vector table = CSVData.read(csvFile, landReport);
		if(table==null){
			return null;
		}

		int tableSize = table.size();
		// One row or fewer means only a header, so nothing can be configured.
		if(tableSize<2){
			landReport.report(Reportable.WARNING,
					csvFile.getAbsolutePath() + "に設定データがありません");
			return null;
		}

		HashMap hashMap = new HashMap();
		ArrayList arrayList = new ArrayList(1000);	// 1データセット分の変換設定
		String dataSetName = null;	// arraylist中のデータの地物名
		for(int ii = 1; ii<tableSize; ii++){	// 行
			Vector rows = (Vector)table.get(ii);
			int rowsSize = rows.size();
			if(rowsSize==0){
				continue;
			}
			String featureNameJ = (String)rows.get(0);	// 地物名
			// 地物名の列が空欄の場合、前の地物の続きとみなす

			if(featureNameJ!=null&&featureNameJ.length()>0){
				// The collected rows are stored only when a different, non-empty name appears and
				// the list is not empty. For example, rows A a1, blank a2, B b1 store a1 and a2
				// under A when B is reached. A name that reappears later replaces its earlier
				// entry.
				if(	// 新しい地物が現れるときdataSetArrayにする
					dataSetName==null
					||dataSetName.compareTo(featureNameJ)==0	// 同じ地物の項目が続く場合
					||arrayList.isEmpty()
				){
					;
				}
				else{
					hashMap.put(dataSetName, getDataSetArray(arrayList));
					arrayList.clear();
				}
				dataSetName = featureNameJ;
			}
			else{
				;
			}

			// ここから変換設定情報 listへ
			if(rowsSize>=3&&dataSetName!=null){
				String propertyName = (String)rows.get(1);	// プロパティ名
				String fieldName = (String)rows.get(2);	// フィールド名
				if(propertyName==null||propertyName.length()==0){
					continue;
				}
				if(fieldName==null||fieldName.length()==0){
					continue;
				}
				// getBytes uses the platform default charset, so the limit depends on it. For
				// example, four kana are 12 bytes in UTF-8 and rejected, but 8 bytes in Shift_JIS
				// and accepted. The dBase field-name slot is 11 bytes.
				if(fieldName.getBytes().length>11){	// フィールド名のバイト数をチェック
					landReport.report(Reportable.WARNING,
						csvFile.getAbsolutePath() + "の地物[" + dataSetName + "]のフィールド名[" + fieldName	+ "]のバイト数が11を超えています");
					continue;
				}
				// Held as an int and cast to char when the DataSet is built.
				int fieldType = 'C';	// デフォルト
				if(rowsSize>3){
					String fieldTypeString = (String)rows.get(3);
					if(fieldTypeString!=null&&fieldTypeString.length()>0){
						if(fieldTypeString.compareTo("N")==0){
							fieldType = 'N';
						}
						else if(fieldTypeString.compareTo("F")==0){
							fieldType = 'F';
						}
						else if(fieldTypeString.compareTo("C")==0){
							fieldType = 'C';
						}
						else{
							landReport.report(Reportable.WARNING,
								csvFile.getAbsolutePath()
									+ "の地物[" + dataSetName + "]のフィールド名[" + fieldName + "]のフィールド型[" + fieldTypeString + "]には対応していません");
						}
					}
				}
				int decimalLength = 0;	// デフォルト
				if(rowsSize>4){
					String decimalLengthString = (String)rows.get(4);
					if(decimalLengthString!=null&&decimalLengthString.length()>0){
						if(StringUtil.isIntegerNumber(decimalLengthString)){
							decimalLength = StringUtil.parseInt(decimalLengthString);
						}
						else{
							landReport.report(Reportable.WARNING,
								csvFile.getAbsolutePath()
								+ "の地物[" + dataSetName + "]のフィールド名[" + fieldName + "]の小数部の長さ[" + decimalLengthString + "]が整数ではありません");
						}
					}
				}
				arrayList.add(new DataSet(propertyName, fieldName, (char)fieldType, decimalLength));
			}
		}	// 行のfor

		// Stores the last feature's rows, which no following name flushed.
		if(dataSetName!=null&&!arrayList.isEmpty()){
			hashMap.put(dataSetName, getDataSetArray(arrayList));
			arrayList.clear();
		}

		// Every feature name had no usable rows, so the table counts as empty.
		if(hashMap.isEmpty()){ 
			landReport.report(Reportable.WARNING, csvFile.getAbsolutePath() + "に設定データがありません");
			return null;
		}

		landReport.report(Reportable.REPORT, csvFile.getAbsolutePath() + "をリードしました");
		return hashMap;
	}
	/**
	 * Prepends the id DataSet, so each returned array holds the id entry plus at least one
	 * settings row. It inserts into the caller's list, which the caller clears straight after.
	 */
	private DataSet[] getDataSetArray(ArrayList arrayList){
		if(arrayList.size()==0){
			return null;
		}
		arrayList.add(0, new DataSet(FIELD_NAME_ID, FIELD_NAME_ID, 'C', 0));	// dataSetArrayの0に地物IDの列でつける
		Object[] oo = arrayList.toArray();
		DataSet[] ret = new DataSet[oo.length];
		System.arraycopy(oo, 0, ret, 0, oo.length);
		return ret;
	}
	/**
	 * Matches every elevation CSV row against the building polygons. It then turns each record's
	 * matched points into attribute values and, for 3D output, a z value.
	 */
	private void processShape0(SHPData shp){	// ポリゴン内部の標高点を抽出
		LandReport landReport = appMediator.getLandReport();
		PolygonChecker polygonChecker =  createPolygonChecker(shp);
		if(polygonChecker==null){
			return;
		}

		// Lists the same CSV folder that process2 checked, listing it again here.
		File[] fileArray = TXTFileUtil.listupTxtFiles(new File(fgdBldADemToShpDialog.getOpenCsv()), landReport);
		if(fileArray==null){
			return;
		}
		for(int ii = 0; ii<fileArray.length; ii++){	// csvの数
			measureString0 = "建物の中の点を抽出 " + (ii + 1) + "/" + fileArray.length	+  " " + fileArray[ii].getName();
			// The count is reset per file because processShape1 counts characters against each
			// file's own length.
			measureCountCurrent = 0;
			processShape1(fileArray[ii], polygonChecker);
		}

		boolean dimension2dShp = fgdBldADemToShpDialog.isShpDimension2();
		SHPRecord[] shpRecordArray = shp.getRecordArrayAlive();
		measureString0 = "建築物のシェープに情報をセット";
		measureCountAll = shpRecordArray.length;
		for(int ii = 0; ii<shpRecordArray.length; ii++){
			measureCountCurrent = ii;
			ArrayList arrayList = (ArrayList)shpRecordArray[ii].getTemporary();
			// Null means no point fell inside this record's polygons. Its statistic fields stay
			// unset, and its z becomes -999.0 for 3D output.
			if(arrayList==null){
				if(!dimension2dShp){
					shpRecordArray[ii].setZ(-999.0);
				}
				continue;
			}
			int pointNumber = arrayList.size();
			DataPnt dataPnt = (DataPnt)arrayList.get(0);
			// Seeds the running values from the first point, so the loop starts at index 1; a
			// stored list always holds at least one point.
			double elevationMax = dataPnt.zDiff;
			double elevationMin = dataPnt.zDiff;
			double elevationSum = dataPnt.zDiff;
			double elevation1Min = dataPnt.zUnder;
			double elevation2Max = dataPnt.zOver;

			for(int jj = 1; jj<pointNumber; jj++){
				dataPnt = (DataPnt)arrayList.get(jj);
				if(dataPnt.zDiff>elevationMax){
					elevationMax = dataPnt.zDiff;
				}
				if(dataPnt.zDiff<elevationMin){
					elevationMin = dataPnt.zDiff;
				}
				elevationSum += dataPnt.zDiff;
				elevation1Min += dataPnt.zUnder;
				if(dataPnt.zOver>elevation2Max){
					elevation2Max = dataPnt.zOver;
				}
			}
			// Middle is the midpoint of max and min, not a median. For example, zDiff 3.0, 5.0 and
			// 10.0 give max 10.0, min 3.0, middle 6.5, average 6.0 and count 3.
			double elevationMiddle = (elevationMax + elevationMin)/2;
			double elevationAverage = elevationSum/pointNumber;
			double elevation1Average = elevation1Min/pointNumber;

			// IS_NEW_TYPE==true : 「標高差」、false : 「地上高」
			shpRecordArray[ii].setAttributeString(IS_NEW_TYPE?FIELD_NAME_1_ELEM_MAX:FIELD_NAME_0_ELEM_MAX, Fmt.fmt(elevationMax, 1));
			shpRecordArray[ii].setAttributeString(IS_NEW_TYPE?FIELD_NAME_1_ELEM_MIN:FIELD_NAME_0_ELEM_MIN, Fmt.fmt(elevationMin, 1));
			shpRecordArray[ii].setAttributeString(IS_NEW_TYPE?FIELD_NAME_1_ELEM_MID:FIELD_NAME_0_ELEM_MID, Fmt.fmt(elevationMiddle, 1));
			shpRecordArray[ii].setAttributeString(IS_NEW_TYPE?FIELD_NAME_1_ELEM_AVE:FIELD_NAME_0_ELEM_AVE, Fmt.fmt(elevationAverage, 1));
			shpRecordArray[ii].setAttributeInt(IS_NEW_TYPE?FIELD_NAME_1_ELEM_CNT:FIELD_NAME_0_ELEM_CNT, pointNumber);
			if(!dimension2dShp){
				// 3D output takes the highest zOver among the record's points as its z.
				shpRecordArray[ii].setZ(elevation2Max);
			}
			if(IS_NEW_TYPE){
				shpRecordArray[ii].setAttributeString(FIELD_NAME_0_ELEM_MAX, Fmt.fmt(elevation2Max, 1));
			}
		}
	}
	/**
	 * Reads one elevation CSV line by line with the default charset and passes each line on. A
	 * missing file or a read error is reported, and processing goes on with the next file.
	 */
	private void processShape1(File file2, PolygonChecker polygonChecker){
		LandReport landReport = appMediator.getLandReport();

		try{
			FileInputStream fileInputStream = new FileInputStream(file2);
			InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
			LineNumberReader lineNumberReader = new LineNumberReader(inputStreamReader);

			String line = null;
			measureCountAll = file2.length();
			measureCountCurrent = 0;
			while(true){
				line = lineNumberReader.readLine();
				if(line==null){
					break;
				}
				processShape2(line, polygonChecker);
				// Adds two per line ending so the running count approximates the position within
				// the file length.
				measureCountCurrent += line.length() + 2;	// 改行分+2
			}
			lineNumberReader.close();
		}
		catch(FileNotFoundException ex){
			landReport.report(Reportable.WARNING, "ファイル" + file2.getAbsolutePath() + "が見つかりません");
			ex.printStackTrace();
		}
		catch(IOException ex){
			landReport.report(Reportable.WARNING, "ファイル" + file2.getAbsolutePath() + "のリードで何らかの問題が発生しました");
			ex.printStackTrace();
		}
	}
	/**
	 * Needs at least six comma-separated values while IS_NEW_TYPE is true. Value 0 is ignored, x
	 * and y are values 1 and 2, and zOver, zUnder and zDiff are values 3 to 5. For example,
	 * a,100.0,200.0,12.5,10.0,2.5 gives point (100.0, 200.0) with zDiff 2.5.
	 */
	private void processShape2(String line, PolygonChecker polygonChecker){
		// CSVの1行から点の座標と値を取り出す
		String[] values = StringUtil.parseCommaToString(line);

		if(values==null
			||(IS_NEW_TYPE&&values.length<6)
			||(!IS_NEW_TYPE&&values.length<4)
		){
			return;
		}
		double x = StringUtil.parseDouble(values[1]);
		double y = StringUtil.parseDouble(values[2]);
		double zOver = StringUtil.parseDouble(values[3]);
		double zUnder = StringUtil.parseDouble(values[4]);
		double zDiff = StringUtil.parseDouble(values[5]);
		processShape3(x, y, zOver, zUnder, zDiff, polygonChecker);
	}
	/**
	 * getPolygonByPoint returns how many outer polygons contain the point and adds them to the
	 * list. A point covered by polygons of several records is stored on each of them.
	 */
	private void processShape3(double x, double y, double zOver, double zUnder, double zDiff, PolygonChecker polygonChecker){	// 点を抽出
		ArrayList arrayList = new ArrayList(1);
		int count = polygonChecker.getPolygonByPoint(x, y, false, arrayList);
		if(count<=0){
			return;
		}

		for(int ii = 0; ii<count; ii++){
			// DataPntをSHPRecordのArrayListに格納
			SHPRecord shpRecord = (SHPRecord)((PolygonOutside)arrayList.get(ii)).getTemporary();
			ArrayList arrayList2 = (ArrayList)shpRecord.getTemporary();
			if(arrayList2==null){
				// The point list is created lazily, so records that receive no point keep a null
				// temporary, which processShape0 checks for.
				arrayList2 = new ArrayList(100);
				shpRecord.setTemporary(arrayList2);
			}
			arrayList2.add(new DataPnt(x, y, zOver, zUnder, zDiff));
		}
	}
	/**
	 * Builds the search structure from every alive record's outer polygons, tagging each with its
	 * record. It returns null when there are no records or no polygons, and processShape0 then
	 * skips point matching.
	 */
	private PolygonChecker createPolygonChecker(SHPData shp){
		SHPRecord[] shpRecordArray = shp.getRecordArrayAlive();
		if(shpRecordArray==null){
			appMediator.showWarningDialog(MENU_NAME, shp.getFileName() + "にレコードがありません");
			return null;
		}
		// Cloned so the checker works on its own rectangle object rather than the one held by the
		// shapefile data.
		Rect2d shpRect = (Rect2d)shp.getFileRect().clone();
		PolygonChecker polygonChecker = new PolygonChecker(shpRect, shpRecordArray.length, RECTANGLE_PER_TILE);
		int polygonAddedSize = 0;
		measureString0 = "ポリゴンの検索構造作成";
		measureCountAll = shpRecordArray.length;
		for(int ii = 0; ii<shpRecordArray.length; ii++){
			measureCountCurrent = ii;
			PolygonOutside[] polygonOutsideArray = shpRecordArray[ii].createPolygonOutside();
			if(polygonOutsideArray==null){
				continue;
			}
			for(int jj = 0; jj<polygonOutsideArray.length; jj++){
				polygonOutsideArray[jj].setTemporary(shpRecordArray[ii]);
				polygonChecker.addPolygon(polygonOutsideArray[jj]);
				polygonAddedSize++;
			}
		}
		if(polygonAddedSize==0){
			return null;
		}
		return polygonChecker;
	}
	/**
	 * One settings row. tagName matches an XML attribute's local name, fieldName names the column,
	 * fieldLength starts at 1 and is widened by updateLength, and columnIndex is set by
	 * createShpData.
	 */
	private class DataSet{
		String tagName;
		String fieldName;
		int fieldLength = 1;
		char fieldType;
		int decimalLength;
		int columnIndex;
		DataSet(String tagName, String fieldName, char fieldType, int decimalLength){
			this.tagName = tagName;
			this.fieldName = fieldName;
			this.fieldType = fieldType;
			this.decimalLength = decimalLength;
		}
		/**
		 * Widens only, to the longest byte length in the default charset. For example, 東京 is 6
		 * bytes in UTF-8, so a width of 4 becomes 6.
		 */
		void updateLength(String textString){
			if(textString==null||textString.length()<=0){
				return;
			}
			byte[] b = textString.getBytes();
			if(b.length>fieldLength){
				fieldLength = b.length;
			}
		}
	}

	/**
	 * One elevation row found inside a building; zOver, zUnder and zDiff come from CSV values 3, 4
	 * and 5.
	 */
	private class DataPnt{
		double x;
		double y;	// polygon中のpoint座標
		double zOver;
		double zUnder;
		double zDiff;
		DataPnt(double x, double y, double z0, double z1, double z2){
			this.x = x;
			this.y = y;
			zOver = z0;
			zUnder = z1;
			zDiff = z2;
		}
	}

	/**
	 * Writes a DXF only when the dialog gives a path and at least one record received the 標高差平均
	 * value. Each such record becomes extruded faces inside bounds taken from the shapefile's
	 * bounding box.
	 */
	private void processDxf0(SHPData shp, boolean limited){
		LandReport landReport = appMediator.getLandReport();
		String saveDxf = fgdBldADemToShpDialog.getSaveDxf();
		if(saveDxf==null||saveDxf.length()==0){
			return;
		}
		SHPRecord[] shpRecordArray = shp.getRecordArrayAlive();
		if(shpRecordArray==null||shpRecordArray.length==0){
			return;
		}

		boolean b = false;
		for(int ii = 0; ii<shpRecordArray.length; ii++){
			// Only records that matched at least one point get this field written, so an empty
			// value means the record has no point.
			String strValue = shpRecordArray[ii].getAttributeString(FIELD_NAME_1_ELEM_AVE);
			if(strValue!=null&&strValue.length()>0){
				b = true;
				break;
			}
		}
		if(!b){
			landReport.report(Reportable.WARNING, "標高値が有効なポリゴンがないのでDXFファイルを出力しません");
			return;
		}

		File xyzFile = new File(saveDxf);
		Rect3d rect3d = (Rect3d)shp.getBoundingBox().clone();
		DXFData dxfData = new DXFData(rect3d, xyzFile.getName(), xyzFile.getAbsolutePath());

		for(int ii = 0; ii<shpRecordArray.length; ii++){
			processDxf1(FIELD_NAME_1_ELEM_AVE, shpRecordArray[ii], dxfData);
		}

		{
			Monitor monitor = null;
			try{
				// The monitor is given the DXF data and spawned on the frame while writeToFile
				// runs.
				monitor = new Monitor(dxfData, "保存 " + saveDxf);
				monitor.spawn(appMediator.getLandFrame());
				if(dxfData.writeToFile(saveDxf, null, limited, landReport)){
					landReport.report(Reportable.REPORT, saveDxf + "を保存しました");
				}
			}
			finally{
				monitor = null;
			}
		}
	}
	/**
	 * The top height is the average zOver of the record's points, and the base is the lowest
	 * zUnder. For example, zOver 20 and 22 with zUnder 10 and 11 give top 21 and base 10. Each
	 * outer polygon is then drawn at these heights.
	 */
	private void processDxf1(String strHeightFieldName, SHPRecord shpRecord, DXFData dxfData){
		LandReport landReport = appMediator.getLandReport();
		String strHeight = shpRecord.getAttributeString(strHeightFieldName);
		if(strHeight==null||strHeight.length()==0){	// 標高値がないとき
			return;
		}
		double dHeight = StringUtil.parseDouble(strHeight);

		ArrayList arrayList0 = (ArrayList)shpRecord.getTemporary();
		if(arrayList0==null){
			Chk.wrt("FGDBldADemToShpAction::processDxf1 null arrayList");
			return;
		}
		int coordN = arrayList0.size();
		DataPnt dataPnt = (DataPnt)arrayList0.get(0);
		double avgSum = dataPnt.zOver;
		double minValue = dataPnt.zUnder;
		for(int ii = 1; ii<coordN; ii++){
			dataPnt = (DataPnt)arrayList0.get(ii);
			avgSum += dataPnt.zOver;
			minValue = dataPnt.zUnder<minValue?dataPnt.zUnder:minValue;
		}
		double avg = avgSum/coordN;

		PolygonOutside[] polygonOutsideArray = shpRecord.createPolygonOutside();
		if(polygonOutsideArray==null||polygonOutsideArray.length==0){
			Chk.wrt("FGDBldADemToShpAction::processDxf1 null polygonOutsideList");
			return;
		}

		for(int ii = 0; ii<polygonOutsideArray.length; ii++){
			processDxf2(polygonOutsideArray[ii], minValue, avg, dxfData);
		}
	}

	/**
	 * Draws a flat top at avg, then walls from minValue to avg along the outer ring and each inner
	 * ring. A ring of four coordinates without holes becomes one triangle from its first three,
	 * and five coordinates give one quadrilateral from its first four. Any other ring, or any ring
	 * with holes, is triangulated through TriPointTile.
	 */
	private void processDxf2(PolygonOutside polygonOutside, double minValue, double avg, DXFData dxfData){
		LandReport landReport = appMediator.getLandReport();
		boolean make3DFace = false;
		DXFColorTable colorTable = null;

		int coordN = polygonOutside.size();
		double[] xx = polygonOutside.getX();
		double[] yy = polygonOutside.getY();

		if(polygonOutside.getInsideSize()==0){
			if(coordN<3){
				Chk.wrt("FGDBldADemToShpAction::processDxf1 coordN=" + coordN);
				return;
			}
			// make3DFace
			if(coordN==4){
				// Repeating the third vertex as the fourth makes the 3DFACE a triangle.
				dxfData.add3DFace(xx[0], yy[0], avg, xx[1], yy[1], avg, xx[2], yy[2], avg, xx[2], yy[2], avg, "0", 256, colorTable);
				make3DFace = true;
			}
			else if(coordN==5){
				dxfData.add3DFace(xx[0], yy[0], avg, xx[1], yy[1], avg, xx[2], yy[2], avg, xx[3], yy[3], avg, "0", 256, colorTable);
				make3DFace = true;
			}
		}

		if(!make3DFace){
			TriPointTile triPointTile = polygonOutside.createTriPointTile();
			if(triPointTile==null){
				Chk.wrt("FGDBldADemToShpAction::processDxf1 null triPointTile");
				return;
			}
			TriPoint[] triPointArray = triPointTile.getTriPointArray();
			if(triPointArray==null||triPointArray.length==0){
				Chk.wrt("FGDBldADemToShpAction::processDxf1 null triPoint");
				return;
			}
			for(int ii = 0; ii<triPointArray.length; ii++){
				dxfData.add3DFace(triPointArray[ii].apex0.x, triPointArray[ii].apex0.y, avg, triPointArray[ii].apex1.x, triPointArray[ii].apex1.y, avg, triPointArray[ii].apex2.x, triPointArray[ii].apex2.y, avg, triPointArray[ii].apex2.x, triPointArray[ii].apex2.y, avg, "0", 256, colorTable);
			}
		}

		// 側面
		int index0 = 0;
		// A ring of n coordinates gives n-1 walls, one per consecutive pair, with no extra wall
		// from the last coordinate back to the first.
		for(int ii = 1; ii<coordN; ii++){
			processDxf3(xx[index0], yy[index0], xx[ii], yy[ii], minValue, avg, dxfData);
			index0++;
		}

		// 中抜き処理
		PolygonInside[] polygonInsideArray = polygonOutside.getPolygonInside();
		if(polygonInsideArray==null){
			return;
		}
		for(int ii = 0; ii<polygonInsideArray.length; ii++){
			coordN = polygonInsideArray[ii].size();
			xx = polygonInsideArray[ii].getX();
			yy = polygonInsideArray[ii].getY();
			index0 = 0;
			for(int jj = 1; jj<coordN; jj++){
				// Endpoints are swapped compared with the outer ring, so hole walls are wound the
				// opposite way.
				processDxf3(xx[jj], yy[jj], xx[index0], yy[index0], minValue, avg, dxfData);
				index0++;
			}
		}
	}
	/**
	 * Adds a wall quadrilateral whose bottom edge runs at minValue from the first point to the
	 * second and whose top returns at avg. It uses layer 0 and colour 256, which DXF reads as
	 * BYLAYER.
	 */
	private void processDxf3(double x0, double y0, double x1, double y1, double minValue, double avg, DXFData dxfData){
		LandReport landReport = appMediator.getLandReport();
		dxfData.add3DFace(x0, y0, minValue, x1, y1, minValue, x1, y1, avg, x0, y0, avg, "0", 256, null);
	}
}
