/*
 * Converts one polygon shapefile, or every shapefile in a folder, into an XML map document with
 * spatial and subject sections, plus optional sheet elements taken from a second polygon
 * shapefile. The flow runs processDialog, then process00 and process01, which choose single-file
 * or folder mode, then process02, which reads the file. The process10–process13 chain builds
 * shared points, then two-point curves, then one surface per ring. The process20–process23 chain
 * writes the XML. The point, curve and surface counters are instance fields that the inner-class
 * constructors advance to form IDs. process10 resets them, so IDs restart for every output file.
 * Sheet references are collected while the subject section is written and are emitted only
 * afterwards.
 */
package ixdefen.main.jpgis;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.check.PolygonChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;

/**
 *法務省ＧＩＳに準拠したXMLファイルを作成する。
 */
public class JPGISMinjiXmlFromShp0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME="法務局の地図XMLへ筆のシェープから変換";//メニュー名
	private static final String ENCODING_UTF_8="UTF-8";
	private static final int INITIAL_ZERO = 0;//カウンターの初期値
	/**
	 * The constructors of DataSetPoint, DataSetCurve and DataSetSurface increment these three
	 * counters, and each object takes the new value as its ID number. Because process10 resets
	 * them to 0, the first point, curve and surface of each file all get number 1.
	 */
	private int counterPoint = INITIAL_ZERO;
	private int counterCurve = INITIAL_ZERO;
	private int counterSurface = INITIAL_ZERO;
	/**
	 * This counter is reset at the start of process22_subject and incremented once for each
	 * polygon element written. That gives consecutive H numbers even when records are skipped.
	 */
	private int countorCadastral = INITIAL_ZERO;
	private int counterNew = INITIAL_ZERO;
	private int counterSame = INITIAL_ZERO;
	/**
	 * Indexes here line up with the array returned by the dialog's getFieldName(). process23 reads
	 * fieldName[i] for every index i of this array, so that array must have at least 11 entries.
	 * The shape reference is written right after index 8.
	 */
	private static final String[] XML_TAG_NAME = {//XML要素名
		"大字コード",//0
		"丁目コード",
		"小字コード",
		"予備コード",
		"大字名",//4
		"丁目名",
		"小字名",
		"予備名",
		"地番",//8
		"精度区分",
		"座標値種別"//10
	};
	/**
	 * This array is parallel to XML_TAG_NAME. When a tag is mapped to a field but the value is
	 * empty, true writes an empty element and false omits the element.
	 */
	private static final boolean[] XML_TAG_NESSESARY = {//タグが必須かどうか
		true,true,true,true,false,
		false,false,false,true,false,
		false//10
	};
	/**
	 * The dialog is created on the first processDialog call and reused afterwards. process01
	 * through process23 read their settings from it, so processDialog must have run before
	 * process00.
	 */
	private JPGISMinjiXmlFromShp0Dialog jpgisMinjiXmlFromShp0Dialog;
	
	//############################################################
	/**
	 *コンストラクタ
	 */
	public JPGISMinjiXmlFromShp0Action(//
			boolean arg_flagMac,//
			AppMediator arg_appMediator//
	) {
		super(MENU_NAME,arg_flagMac,arg_appMediator);
	}
	//############################################################
	/**
	 *ダイアログ
	 */
	public boolean processDialog() {//継承
		// 測定開始前の初期化
		super.measureInitialize();
		// When this option flag is set, hasLicense is forced on. Otherwise an unlicensed user must
		// confirm the warning, and declining returns false. An unlicensed run later skips some
		// records in process22_subject.
		if(OptOpt.option_geo_labo_jp_20170831())hasLicense = true;
		if((!hasLicense)//
				&&(!appMediator.showConfirmDialog(menuName,//
						"ライセンスが設定されていないので、一部のデータが保存されません"))) {
			return false;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		//ダイアログ
		if(jpgisMinjiXmlFromShp0Dialog == null) {
			jpgisMinjiXmlFromShp0Dialog = new JPGISMinjiXmlFromShp0Dialog(//
					MENU_NAME,appMediator
			);
			jpgisMinjiXmlFromShp0Dialog.initialize();
			jpgisMinjiXmlFromShp0Dialog.pack();
			jpgisMinjiXmlFromShp0Dialog.setLocationToCenter(landFrame);
		}else {
			jpgisMinjiXmlFromShp0Dialog.initialize();
		}
		jpgisMinjiXmlFromShp0Dialog.setVisible(true);
		// Returns false unless the dialog was closed with OK.
		if(jpgisMinjiXmlFromShp0Dialog.isOK()) {}else return false;
		return true;
	}
	//############################################################
	/**
	 *実処理
	 */
	public boolean process00(CheckInfo ci0,//
			CheckInfo ci1,//
			Rect3d abstractRect//
	) {//継承,必須
		// The result is always true. Failures inside process01 are reported through landReport or
		// warning dialogs instead.
		process01(ci0,ci1,abstractRect);
		return true;//継承,必須
	}
	private void process01(CheckInfo ci0,//
			CheckInfo ci1,//
			Rect3d abstractRect//
	) {
		//########################################
		if(!jpgisMinjiXmlFromShp0Dialog.isFileOrFolderFile()) {//フォルダを開く
			//########################################
			File[] fileShp = SHPUtil.listupShpFiles(//
					new File(jpgisMinjiXmlFromShp0Dialog.getOpenShpFude()),//
					landReport);
			// A null listing ends the run without converting anything.
			if(fileShp==null)return;
			File[] fileShpSheet = null;
			String shpSheetName = jpgisMinjiXmlFromShp0Dialog.getOpenShpSheet();
			// The sheet folder is optional. A null or empty name leaves fileShpSheet null, so no
			// file gets sheet elements.
			if((shpSheetName!=null)&&(shpSheetName.length()>0)) {//「A地図座標_H19_準備.shp」など
				File shpSheetFode = new File(shpSheetName);
				if(!shpSheetFode.exists()) {
					landReport.report(Reportable.WARNING,//
							"図郭のシェープファイルのフォルダ「"//
							+shpSheetFode.getAbsolutePath()//
							+"」がありません");
					return;
				}
				fileShpSheet = SHPUtil.listupShpFiles(//
						shpSheetFode,//
						landReport);//
				if(fileShpSheet==null)return;
			}
			String savePath = jpgisMinjiXmlFromShp0Dialog.getSaveXml();
			File saveFolder = new File(savePath);
			// Only the existence of the save path is checked before the loop. Output names are
			// built from each input's body name.
			if(!saveFolder.exists()) {//保存するフォルダ
				appMediator.showWarningDialog("XMLを保存するフォルダが"
						+ "指定されていません");
				return;
			}
			//################################################
			for(int ii=0;ii<fileShp.length;++ii) {
				String bodyName = StringUtil.getBodyName(fileShp[ii].getName());
				//==============================================
				if(jpgisMinjiXmlFromShp0Dialog.isRemovePostfix()) {
					int index0 = bodyName.indexOf("_筆");
					if(index0>0) {
						int length = bodyName.length();
						Chk.wrt("JPGISMinjiXmlFromShp0Action::process01"+//
								" index="+index0+
								" length="+length);
						if(length-2==index0)bodyName=
							bodyName.substring(0,index0);
					}
				}
				//==============================================
				File shpSheetFile0 = null;
				if(fileShpSheet != null) {
					// The matching sheet file is the body name plus "_図郭.shp", compared without
					// regard to case, and the first match wins. With no match, shpSheetFile0 stays
					// null and this file gets no sheet elements.
					String shpSheetName1 = bodyName+"_図郭.shp";
					for(int jj=0;jj<fileShpSheet.length;++jj) {
						if(fileShpSheet[jj].getName().compareToIgnoreCase(//
								shpSheetName1)==0) {
							shpSheetFile0 = fileShpSheet[jj];
							landReport.report(Reportable.REPORT,//
									"筆ーー"+fileShp[ii].getAbsolutePath());
							landReport.report(Reportable.REPORT,//
									"図郭ー"+shpSheetFile0.getAbsolutePath());
							break;
						}
					}
				}
				//==============================================
				File saveFile = new File(saveFolder,bodyName+".xml");
				//==============================================
				process02(fileShp[ii],//
						shpSheetFile0,//
						saveFile,//
						ci0,//
						ci1,//
						abstractRect//
				);
			}
			return;
		}
		//########################################
		/////////////////////////////////////////////
		//筆のSHPファイル
		File shpFile = new File(jpgisMinjiXmlFromShp0Dialog.getOpenShpFude());
		if(!shpFile.exists()) {
			appMediator.showWarningDialog(//
					"筆の入力シェープファイル「"//
					+shpFile.getAbsolutePath()//
					+"」がありません");
			return;
		}
		/////////////////////////////////////////////
		//図郭のSHPファイル
		File shpSheetFile = null;
		String sheetFode = jpgisMinjiXmlFromShp0Dialog.getOpenShpSheet();
		// An empty or null sheet name means no sheet file, so shpSheetFile stays null.
		if((sheetFode==null)||(sheetFode.length()==0)) {}
		else {//「A地図座標_H19_準備.shp」など
			shpSheetFile = new File(sheetFode);
			if(!shpSheetFile.exists()) {
				appMediator.showWarningDialog(//
						"図郭の入力シェープファイル「"//
						+shpSheetFile.getAbsolutePath()//
						+"」がありません");
				return;
			}
		}
		//########################################
		//保存するXMLファイル
		File saveFile = new File(//
				jpgisMinjiXmlFromShp0Dialog.getSaveXml());
		//########################################
		process02(shpFile,//
				shpSheetFile,//
				saveFile,//
				ci0,//
				ci1,//
				abstractRect
		);
	}
	//############################################################
	private void process02(//
			File shpFile,//
			File shpSheetFile,//
			File saveFile,//
			CheckInfo ci0,//
			CheckInfo ci1,//
			Rect3d abstractRect
	) {
		//########################################
		SHPData shpData = SHPReadAction.readShpFile(shpFile,appMediator);
		// A null result means reading failed, and this file is dropped without a further message
		// here.
		if(shpData == null)return;
		//########################################
		///////////////////////////////////////////
		if(!shpData.isPolygon()) {
			landReport.report(Reportable.WARNING,//
					shpFile.getAbsolutePath()+//
					" ポリゴンのシェープファイルではありません");
			return;
		}
		///////////////////////////////////////////
		String[] fieldName = jpgisMinjiXmlFromShp0Dialog.getFieldName();
		// Every non-empty field name chosen in the dialog must exist in the shapefile, and the
		// first missing one aborts this file. Null or empty entries mean the tag is unmapped and
		// are skipped.
		for(int xx=0;xx<fieldName.length;++xx) {
			if((fieldName[xx]==null) || (fieldName[xx].length() == 0)
			){}else if(!shpData.hasFieldName(fieldName[xx])) {
				landReport.report(Reportable.WARNING,//
						shpFile.getAbsolutePath()+//
						" ダイアログで指定されたフィールド「"+fieldName[xx]+//
						"」がありません");
				return;
			}
		}
		///////////////////////////////////////////
		///////////////////////////////////////////
		//SHPファイルのpolylineから点線面を作る
		ArrayList arrayListPoint = new ArrayList(1000000);
		ArrayList arrayListCurve = new ArrayList(1000000);
		ArrayList arrayListSurface = new ArrayList(1000000);
		// The boolean result is ignored. Whether any surface was built is what decides below
		// whether to continue.
		if(process10(shpData,//
				arrayListPoint,//
				arrayListCurve,//
				arrayListSurface
		) == false) {}
		// This covers files with no live records and files whose rings were all rejected in
		// process12. In both cases no XML is written.
		if(arrayListSurface.isEmpty()) {
			landReport.report(Reportable.WARNING,//
					shpFile.getAbsolutePath()+//
					" 保存のためのポリゴンのシェープがありません");
			return;
		}
		//===========================
		Object[] objects = arrayListPoint.toArray();
		DataSetPoint[] dataSetPoint = new DataSetPoint[objects.length];
		System.arraycopy(objects, 0, dataSetPoint, 0, objects.length);
		//===========================
		objects = arrayListCurve.toArray();
		DataSetCurve[] dataSetCurve = new DataSetCurve[objects.length];
		System.arraycopy(objects, 0, dataSetCurve, 0, objects.length);
		//===========================
		objects = arrayListSurface.toArray();
		DataSetSurface[] dataSetSurface = new DataSetSurface[objects.length];
		System.arraycopy(objects, 0, dataSetSurface, 0, objects.length);
		//########################################
		//図郭シェープファイルのdataSetSheet
		DataSetSheet[] dataSetSheet = createDataSetSheet(shpSheetFile);//can be null
		//########################################
		//図郭シェープファイル
		PolygonChecker polygonChecker = createPolygonChecker(//
				dataSetSheet);
		process20(shpFile,//
				shpData,//
				dataSetPoint,//
				dataSetCurve,//
				dataSetSurface,//
				dataSetSheet,
				polygonChecker,
				saveFile
		);
	}
	//############################################################
	private boolean process10(SHPData shpDataF,//
			ArrayList arrayListPoint,//
			ArrayList arrayListCurve,//
			ArrayList arrayListSurface
	) {
		// The counters are reset for each input file so that IDs, and the new and shared point
		// tallies, start over.
		counterPoint = 0;
		counterCurve = 0;
		counterSurface = 0;
		counterNew = 0;
		counterSame = 0;
		//==========================
		SHPRecord[] shpRecord = shpDataF.getRecordArrayAlive();
		// With no live records, false is returned and all three lists stay empty.
		if((shpRecord == null) || (shpRecord.length == 0))return false;
		//==========================
		Rect3d rect = shpDataF.getBoundingBox();
		// One PointChecker is built from the file's 2D bounding box and the total vertex count of
		// all live records. It is shared by every record, so points can be matched across
		// polygons.
		Rect2d rect2d = new Rect2d(rect.minX,rect.minY,rect.maxX,rect.maxY);
		//==========================
		int vertexn_all=0;
		for(int ii=0;ii<shpRecord.length;++ii) {
			int vertexn = shpRecord[ii].getVertexCount();
			vertexn_all += vertexn;
		}
		PointChecker pointChecker = new PointChecker(rect2d,vertexn_all);
		//==========================
		for(int ii=0;ii<shpRecord.length;++ii) {
			process11(shpRecord[ii],//
					pointChecker,//
					arrayListPoint,//
					arrayListCurve,//
					arrayListSurface
			);
		}
		Chk.wrt("JPGISMinjiXmlFromShp0Action::process10 counterPoint="+counterPoint);
		Chk.wrt("JPGISMinjiXmlFromShp0Action::process10 counterCurve="+counterCurve);
		Chk.wrt("JPGISMinjiXmlFromShp0Action::process10 counterSurface="+counterSurface);
		Chk.wrt("JPGISMinjiXmlFromShp0Action::process10 counterNew="+counterNew);
		Chk.wrt("JPGISMinjiXmlFromShp0Action::process10 counterSame="+counterSame);
		return true;
	}
	//############################################################
	private void process11(SHPRecord shpRecord0,//
			PointChecker pointChecker,//
			ArrayList arrayListPoint,//
			ArrayList arrayListCurve,//
			ArrayList arrayListSurface
	) {
		// Each live part of the record becomes its own ring and surface. A record with no live
		// parts adds nothing.
		SHPPolyline[] shpPolyline = shpRecord0.getShpPolylineAlive();
		if((shpPolyline == null) || (shpPolyline.length == 0))return;
		///////////////////////////////////////
		for(int ii=0;ii<shpPolyline.length;++ii) {
			process12(shpPolyline[ii],//
					pointChecker,//
					arrayListPoint,//
					arrayListCurve,//
					arrayListSurface
			);
		}
	}
	//############################################################
	//ポリライン
	private void process12(SHPPolyline shpPolyline0,//
			PointChecker pointChecker,//
			ArrayList arrayListPoint,//
			ArrayList arrayListCurve,//
			ArrayList arrayListSurface
	) {
		Polyline2d polyline2d = shpPolyline0.createPolyline2d();
		polyline2d.removeSamePoint();
		int coordN = polyline2d.size();
		// The count is taken after removeSamePoint. A closed triangle A,B,C,A has 4 coordinates,
		// so anything below 4 cannot form a ring. It is warned about and skipped, and it gets no
		// surface.
		if(coordN < 4) {
			landReport.report(Reportable.WARNING,//
					shpPolyline0.getFileName()+//
					" シェープのポリゴンの頂点数="+coordN);
			ErrorLog.println("JPGISMinjiXmlFromShp0Action::process12"+//
					" coordN="+coordN);
			return;
		}
		double[] xx = polyline2d.getX();
		double[] yy = polyline2d.getY();
		//======================
		ArrayList arrayList2 = new ArrayList(coordN);
		DataSetPoint dataSetPoint0 =//
				process13(xx[0],yy[0],//
						pointChecker,//
						arrayListPoint);
		arrayList2.add(dataSetPoint0);
		for(int ii=1;ii<coordN-1;++ii) {
			DataSetPoint dataSetPoint1 =//
					process13(xx[ii],yy[ii],//
							pointChecker,//
							arrayListPoint);
			arrayList2.add(dataSetPoint1);
		}
		//======================
		if(Geom2d.isSame(xx[0],yy[0],//
				xx[coordN-1],yy[coordN-1])
		) {
			arrayList2.add(dataSetPoint0);
		}else {
			landReport.report(Reportable.WARNING,//
					shpPolyline0.getFileName()+//
					" シェープのポリゴンが閉じていない　レコード番号="+shpPolyline0.getRecordNumber());
			ErrorLog.println("JPGISMinjiXmlFromShp0Action::process12"+//
					" not closed");
			DataSetPoint dataSetPoint1 =//
					process13(xx[coordN-1],yy[coordN-1],//
							pointChecker,//
							arrayListPoint);
			arrayList2.add(dataSetPoint1);
		}
		//======================
		Object[] objects = arrayList2.toArray();
		DataSetPoint[] dataSetPoint2 = new DataSetPoint[objects.length];
		System.arraycopy(objects, 0, dataSetPoint2, 0, objects.length);
		//======================
		if(dataSetPoint2.length != coordN)ErrorLog.println(//
				"JPGISMinjiXmlFromShp0Action::process12 "+//
				"dataSetPoint2.length="+dataSetPoint2.length+" coordN="+coordN);
		// coordN points give coordN-1 curves joining consecutive points. For example, A,B,C,A
		// gives A-B, B-C and C-A. Curves are created for each ring, so an edge shared by two
		// polygons yields two curve elements.
		DataSetCurve[] dataSetCurve = new DataSetCurve[//
	                   dataSetPoint2.length-1
		];
		for(int jj=0,kk=1;kk<dataSetPoint2.length;++jj,++kk) {
			dataSetCurve[jj] = new DataSetCurve(//
					dataSetPoint2[jj],//
					dataSetPoint2[kk]
			);
		}
		DataSetSurface dataSetSurface = new DataSetSurface(dataSetCurve);
		for(int ii=0;ii<dataSetCurve.length;++ii) {
			arrayListCurve.add(dataSetCurve[ii]);
		}
		arrayListSurface.add(dataSetSurface);
		// The surface is stored on the polyline so that process23 can find its shape ID. Polylines
		// rejected above never get a surface here, and process23 skips those whose temporary is
		// null.
		shpPolyline0.setTemporary(dataSetSurface);
	}
	//############################################################
	private DataSetPoint process13(//
			double arg_x,//
			double arg_y,//
			PointChecker pointChecker,
			ArrayList pointArray
	) {
		// This looks for an earlier point at these coordinates. Whether two coordinates count as
		// the same is decided inside PointChecker.
		Point3s point3s = pointChecker.searchPoint(//
				arg_x, arg_y,//
				null,//
				false //
		);
		if(point3s == null){
			DataSetPoint dataSetPoint = new DataSetPoint(//
					arg_x,
					arg_y
			);
			// The new point is registered with its DataSetPoint as the source, so later matching
			// lookups return this same object through getSource().
			pointChecker.addPoint(//
					arg_x,
					arg_y,
					-999,//
					dataSetPoint,//
					true
			);
			// Only new points go into the list, so every point is written once even when many
			// rings use it.
			pointArray.add(dataSetPoint);
			counterNew ++;
			return dataSetPoint;
		}else {
			// The cast holds because process13 is the only code adding points to this checker, and
			// it always passes a DataSetPoint.
			DataSetPoint dataSetPoint =
					(DataSetPoint)point3s.getSource();
			counterSame ++;
			return dataSetPoint;
		}
	}
	//############################################################
	/**
	 *21,22,23でTextFileを作る
	 */
	private void process20(//
			File shpFile,//
			SHPData shpData,
			DataSetPoint[] dataSetPoint,//
			DataSetCurve[] dataSetCurve,//
			DataSetSurface[] dataSetSurface,//
			DataSetSheet[] dataSetSheet,//
			PolygonChecker polygonChecker,
			File mifFile //
	) {
		// The output is written as UTF-8 text, matching the encoding declared in the XML header.
		// PrintWriter does not throw on write errors, so the IOException branch catches what the
		// stream constructors throw, such as an unsupported encoding.
		try {
			FileOutputStream fos = new FileOutputStream(mifFile);// ファイルを開く
			DataOutputStream dos = new DataOutputStream(fos);
			OutputStreamWriter osw;
			osw = new OutputStreamWriter(dos, ENCODING_UTF_8);
			PrintWriter writer = new PrintWriter(osw);
			// ==============================
			int cadastraln=process21(shpData,//
					dataSetPoint,dataSetCurve,dataSetSurface,dataSetSheet,//
					writer,polygonChecker);
			// ==============================
			writer.close();// 閉じる
			landReport.reportSave(mifFile,"筆の数="+cadastraln);
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING,
					mifFile.getAbsolutePath() + "を保存のため開くことができません");
			return;
		} catch (IOException e) {
			landReport.report(Reportable.WARNING,
					mifFile.getAbsolutePath() + "保存でエラーが発生しました");
			return;
		}
	}
	//############################################################
	/**
	 *21でPrintWriterを使う
	 */
	private int process21(SHPData shpData,//
			DataSetPoint[] dataSetPoint,//
			DataSetCurve[] dataSetCurve,//
			DataSetSurface[] dataSetSurface,//
			DataSetSheet[] dataSetSheet,//
			PrintWriter writer,//
			PolygonChecker polygonChecker
	) {
		//===========================
		printLine0(writer,0,"<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		printLine0(writer,0,"<地図 xmlns=\"http://www.moj.go.jp/MINJI/tizuxml\" "+//
				"xmlns:zmn=\"http://www.moj.go.jp/MINJI/tizuzumen\" "+//
				"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "+//
				"xsi:schemaLocation=\"http://www.moj.go.jp/MINJI/tizuxml tizuxml.xsd\">");
		String cityCode = jpgisMinjiXmlFromShp0Dialog.getCityCode();
		//=====市区町村コードは5桁
		cityCode=getZeroPadding(cityCode,5);
		//=====
		printLine0(writer,1,"<version>ver1.0</version>");
		printLine1(writer,1,"地図名",jpgisMinjiXmlFromShp0Dialog.getMapName());
		printLine1(writer,1,"市区町村コード",cityCode);
		printLine1(writer,1,"市区町村名",jpgisMinjiXmlFromShp0Dialog.getCityName());
		printLine1(writer,1,"座標系",
				jpgisMinjiXmlFromShp0Dialog.getCoordSystemNumber()
				);
			// Optional header elements are written only when the dialog value is non-empty.
			String sokuchikankei = jpgisMinjiXmlFromShp0Dialog.getDatumDiscrimination();
			if((sokuchikankei == null)
					|| (sokuchikankei.length() == 0)
			){
			}else {
				String sokuchi = "測地系判別";
				printLine1(writer,1,sokuchi,sokuchikankei);
			}
		String henkanProgram = jpgisMinjiXmlFromShp0Dialog.getConvertProgram();
		String henkanPVersion = jpgisMinjiXmlFromShp0Dialog.getProgramVersion();
		String henkanParameterVersion = jpgisMinjiXmlFromShp0Dialog.getParamterVersion();
		if((henkanProgram == null)
				 ||(henkanProgram.length() == 0)
		){
		}else {
			String henkanString = "変換プログラム";
			printLine1(writer,1,henkanString,henkanProgram);
		}
		if((henkanPVersion == null)
				 ||(henkanProgram.length() == 0)
		){
		}else {
			String henkanString = "変換プログラムバージョン";
			printLine1(writer,1,henkanString,henkanPVersion);
		}
		if((henkanParameterVersion != null)
				 &&(henkanProgram.length()> 0)
		){
			String henkanString = "変換パラメータバージョン";
			printLine1(writer,1,henkanString,henkanParameterVersion);
		}
		// The section order is fixed: spatial, then subject, then sheets. Sheet references are
		// filled while the subject section is written, so the sheet section must come last.
		printLine0(writer,1,"<空間属性>");
		process22_space(dataSetPoint,
				dataSetCurve,
				dataSetSurface,
				2,//
				writer);
		printLine0(writer,1,"</空間属性>");
		printLine0(writer,1,"<主題属性>");
		int cadastraln=process22_subject(shpData,
				dataSetPoint,
				dataSetCurve,
				2,//
				writer,
				polygonChecker);
		printLine0(writer,1,"</主題属性>");
		if(dataSetSheet != null) {
			process22_sheet0(shpData,
					dataSetSheet,
					1,
					writer);
		}
		printLine0(writer,0,"</地図>");
		return cadastraln;
	}
	//############################################################
	/**
	 *22の空間属性
	 */
	private void process22_space(DataSetPoint[] dataSetPoint,
			DataSetCurve[] dataSetCurve,
			DataSetSurface[] dataSetSurface,
			int tabn,//
			PrintWriter writer) {
		// All points are written first, then all curves, then all surfaces. Curves refer to point
		// IDs, and surfaces refer to curve IDs.
		for(int ii=0;ii<dataSetPoint.length;++ii) {
			printLine0(writer,tabn+0,"<zmn:GM_Point id=\""+dataSetPoint[ii].stringID+"\">");
			printLine0(writer,tabn+1,"<zmn:GM_Point.position>");
			printLine0(writer,tabn+2,"<zmn:DirectPosition>");
			//XにはY座標、YにはX座標を書く
			printLine1(writer,tabn+3,
					"zmn:X",
					Fmt.fmt(dataSetPoint[ii].point2d.y,3));
			printLine1(writer,tabn+3,
					"zmn:Y",
					Fmt.fmt(dataSetPoint[ii].point2d.x,3));
			printLine0(writer,tabn+2,"</zmn:DirectPosition>");
			printLine0(writer,tabn+1,"</zmn:GM_Point.position>");
			printLine0(writer,tabn+0,"</zmn:GM_Point>");
		}
		//===================
		for(int ii=0;ii<dataSetCurve.length;++ii) {
			// Each curve is written with orientation "+" and a primitive idref pointing to its own
			// ID. It has two control points referencing the IDs of its start and end points.
			printLine0(writer,tabn+0,"<zmn:GM_Curve id=\""+dataSetCurve[ii].stringID+"\">");
			printLine0(writer,tabn+1,"<zmn:GM_OrientablePrimitive.orientation>+</zmn:GM_OrientablePrimitive.orientation>");
			printLine0(writer,tabn+1,"<zmn:GM_OrientablePrimitive.primitive idref=\""+dataSetCurve[ii].stringID+"\"/>");
			printLine0(writer,tabn+1,"<zmn:GM_Curve.segment>");
			printLine0(writer,tabn+2,"<zmn:GM_LineString>");
			printLine0(writer,tabn+3,"<zmn:GM_LineString.controlPoint>");
			printLine0(writer,tabn+4,"<zmn:GM_PointArray.column>");
			printLine0(writer,tabn+5,"<zmn:GM_Position.indirect>");
			printLine0(writer,tabn+6,"<zmn:GM_PointRef.point idref=\""+
				dataSetCurve[ii].dataSetPoint0.stringID+"\"/>");
			printLine0(writer,tabn+5,"</zmn:GM_Position.indirect>");
			printLine0(writer,tabn+4,"</zmn:GM_PointArray.column>");
			printLine0(writer,tabn+4,"<zmn:GM_PointArray.column>");
			printLine0(writer,tabn+5,"<zmn:GM_Position.indirect>");
			printLine0(writer,tabn+6,"<zmn:GM_PointRef.point idref=\""+
						dataSetCurve[ii].dataSetPoint1.stringID+"\"/>");
			printLine0(writer,tabn+5,"</zmn:GM_Position.indirect>");
			printLine0(writer,tabn+4,"</zmn:GM_PointArray.column>");
			printLine0(writer,tabn+3,"</zmn:GM_LineString.controlPoint>");
			printLine0(writer,tabn+2,"</zmn:GM_LineString>");
			printLine0(writer,tabn+1,"</zmn:GM_Curve.segment>");
			printLine0(writer,tabn+0,"</zmn:GM_Curve>");
		}
		//===================
		for(int ii=0;ii<dataSetSurface.length;++ii) {
			printLine0(writer,tabn+0,"<zmn:GM_Surface id=\""+dataSetSurface[ii].stringID+"\">");
			printLine0(writer,tabn+1,"<zmn:GM_Surface.patch>");
			printLine0(writer,tabn+2,"<zmn:GM_Polygon>");
			printLine0(writer,tabn+3,"<zmn:GM_Polygon.boundary>");
			printLine0(writer,tabn+4,"<zmn:GM_SurfaceBoundary>");
			printLine0(writer,tabn+5,"<zmn:GM_SurfaceBoundary.exterior>");
			printLine0(writer,tabn+6,"<zmn:GM_Ring>");
			// Only an exterior boundary is written. Every shapefile part was made a separate
			// surface, so each part appears as its own polygon here.
			for(int jj=0;jj<dataSetSurface[ii].dataSetCurve.length;++jj) {
				printLine0(writer,tabn+7,"<zmn:GM_CompositeCurve.generator idref=\""+
							dataSetSurface[ii].dataSetCurve[jj].stringID+
							"\"/>");
			}
			printLine0(writer,tabn+6,"</zmn:GM_Ring>");
			printLine0(writer,tabn+5,"</zmn:GM_SurfaceBoundary.exterior>");
			printLine0(writer,tabn+4,"</zmn:GM_SurfaceBoundary>");
			printLine0(writer,tabn+3,"</zmn:GM_Polygon.boundary>");
			printLine0(writer,tabn+2,"</zmn:GM_Polygon>");
			printLine0(writer,tabn+1,"</zmn:GM_Surface.patch>");
			printLine0(writer,tabn+0,"</zmn:GM_Surface>");
		}
	}
	//############################################################
	/**
	 *22の主題属性
	 */
	private int process22_subject(SHPData shpData,
			DataSetPoint[] dataSetPoint,
			DataSetCurve[] dataSetCurve,
			int tabn,//
			PrintWriter writer,
			PolygonChecker polygonChecker
	) {
		//======================
		if(dataSetPoint != null)for(int ii=0;ii<dataSetPoint.length;++ii) {
			printLine0(writer,tabn+0,"<筆界点>");
			printLine0(writer,tabn+1,"<点番名>"+dataSetPoint[ii].integerID+"</点番名>");
			printLine0(writer,tabn+1,"<形状 idref=\""+dataSetPoint[ii].stringID+"\"/>");
			printLine0(writer,tabn+0,"</筆界点>");
		}
		//======================
		if(dataSetCurve != null)for(int ii=0;ii<dataSetCurve.length;++ii) {
			printLine0(writer,tabn+0,"<筆界線>");
			printLine0(writer,tabn+1,"<形状 idref=\""+dataSetCurve[ii].stringID+"\"/>");
			printLine0(writer,tabn+1,"<線種別>筆界線</線種別>");
			printLine0(writer,tabn+0,"</筆界線>");
		}
		//================================
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		// -1 is returned when there are no live records, and process20 reports that value as the
		// polygon count.
		if((shpRecord==null) || (shpRecord.length == 0))return -1;
		countorCadastral=INITIAL_ZERO;
		int cadastraln=0;
		for(int ii=0;ii<shpRecord.length;++ii) {
			SHPPolyline[] shpPolyline = shpRecord[ii].getShpPolylineAlive();
			if(shpPolyline == null)continue;
			// Without a license, record indexes where ii % 5 == 4 are skipped, that is 4, 9, 14
			// and so on. Their surfaces still appear in the spatial section, but they get no
			// subject element and no sheet reference.
			if(hasLicense || (ii % 5 != 4)) {//ライセンスがなければ5件に1件は保存しない
				for(int jj=0;jj<shpPolyline.length;++jj) {
					if(process23(shpPolyline[jj],
							tabn,
							writer,
							polygonChecker)) {
						cadastraln++;
					}
				}
			}
		}
		return cadastraln;
	}
	//############################################################
	/**
	 *23の主題属性
	 */
	private boolean process23(SHPPolyline shpPolyline,
			int tabn,//
			PrintWriter writer,
			PolygonChecker polygonChecker
	) {
		// Polylines without a surface are skipped before the counter is advanced, so they use up
		// no H number and are not counted.
		if(shpPolyline.getTemporary() == null)return false;
		countorCadastral++;
		String prefixF="H";
		// The ID is "H" plus the polygon counter passed to Fmt.fmtZero with 9. It is distinct from
		// the surface's F ID, which stringID1 references.
		String stringID0 = prefixF+Fmt.fmtZero(countorCadastral, 9);//
		DataSetSurface dataSetSurface = (DataSetSurface)shpPolyline.getTemporary();
		String stringID1 = dataSetSurface.stringID;
		printLine0(writer,tabn+0,"<筆 id=\""+stringID0+"\">");
		String[] fieldName = jpgisMinjiXmlFromShp0Dialog.getFieldName();
		// A null or empty field name means the tag is unmapped, so no element is written even for
		// a required tag. Only a mapped field whose value is empty falls back to
		// XML_TAG_NESSESARY.
		for(int iiXml=0;iiXml<XML_TAG_NAME.length;++iiXml) {
			if(fieldName[iiXml]==null) {}
			else if(fieldName[iiXml].length() > 0) {
				String stringX = shpPolyline.getAttributeString(//
						fieldName[iiXml]);
				//======================================
				if(XML_TAG_NAME[iiXml].compareTo("大字コード")==0) {
					stringX=getZeroPadding(stringX,3);
				}else if(XML_TAG_NAME[iiXml].compareTo("丁目コード")==0) {
					stringX=getZeroPadding(stringX,3);
				}else if(XML_TAG_NAME[iiXml].compareTo("小字コード")==0) {
					stringX=getZeroPadding(stringX,4);
				}else if(XML_TAG_NAME[iiXml].compareTo("予備コード")==0) {
					stringX=getZeroPadding(stringX,2);
				}
				//======================================
				if((stringX != null) && (stringX.length() > 0)
				){
					printLine1(writer,tabn+1,XML_TAG_NAME[iiXml],stringX);
				}else if(XML_TAG_NESSESARY[iiXml]){
					Chk.wrt("JPGISMinjiXmlFromShp0Action::process23 print empty");
					printLine1(writer,tabn+1,XML_TAG_NAME[iiXml],"");
				}
			}
			// The shape reference sits after index 8 and outside the mapping check, so it is
			// written even when 地番 is unmapped.
			if(iiXml == 8) {
				printLine0(writer,tabn+1,"<形状 idref=\""+stringID1+"\"/>");
			}
		}
		printLine0(writer,tabn+0,"</筆>");
		// Sheet links are made only for polygons that received an element, using the new H ID.
		addReferenceToSheet(stringID0,shpPolyline,polygonChecker);
		return true;
	}
	//############################################################
	private void printLine1(PrintWriter pw,//
			int tabn,//
			String nameString,//
			String stringX//
	) {
		printLine0(pw,tabn,"<"+nameString+">"+stringX+"</"+nameString+">");
	}
	//############################################################
	private void printLine0(PrintWriter pw,int tabn,String string) {
		// Indentation is one tab per level before the text.
		for(int ii=0;ii<tabn;++ii)pw.print("\t");
		pw.println(string);
	}
	//############################################################
	private String getZeroPadding(String argString,int argTarget) {
		int iValue=0;
		if((argString == null) || (argString.length() == 0)){}
		else if(!StringUtil.isIntegerNumber(argString)) {
			ErrorLog.println("JPGISMinjiXmlFromShp0Action::getZeroPadding not integer"+" ["+argString+"]");
			return argString;
		}else {
			iValue=StringUtil.parseInt(argString);
		}
		return Fmt.fmtZero(iValue, argTarget);
	}
	//############################################################
	private class DataSetSurface{
		String stringID;
		DataSetCurve[] dataSetCurve;//outer
		DataSetSurface(//
				DataSetCurve[] arg_dataSetCurve//
		){
			counterSurface++;
			String prefixF="F";
			stringID = prefixF+Fmt.fmtZero(counterSurface, 9);
			this.dataSetCurve = arg_dataSetCurve;
		}
	}
	//############################################################
	/**
	 *筆界線の線分
	 */
	private class DataSetCurve{
		String stringID;
		DataSetPoint dataSetPoint0;
		DataSetPoint dataSetPoint1;
		DataSetCurve(DataSetPoint argPoint0,DataSetPoint argPoint1){
			counterCurve++;
			String prefixCurve="C";
			stringID = prefixCurve+Fmt.fmtZero(counterCurve, 9);
			dataSetPoint0 = argPoint0;
			dataSetPoint1 = argPoint1;
		}
	}
	//############################################################
	/**
	 *筆界点
	 */
	private class DataSetPoint{
		int integerID;
		String stringID;
		Point2d point2d;
		DataSetPoint(double argx,double argy){
			counterPoint++;
			integerID=counterPoint;
			String prefixPoint="P";
			stringID = prefixPoint+Fmt.fmtZero(counterPoint, 9);
			point2d = new Point2d(argx,argy);
		}
	}
	//############################################################
	private DataSetSheet[] createDataSetSheet(File shpFile) {
		// This creates one DataSetSheet per live record of the sheet shapefile. null is returned
		// when there is no file, reading fails or the file is not polygon type.
		if(shpFile == null)return null;
		///////////////////////////////////////////
		//SHPファイルの読み込み
		SHPData shpData = SHPReadAction.readShpFile(shpFile,appMediator);
		if(shpData == null)return null;
		if(!shpData.isPolygon()) {
			landReport.report(Reportable.WARNING,//
					shpFile.getAbsolutePath()+//
					" ポリゴンのシェープファイルではありません");
			return null;
		}
		///////////////////////////////////////////
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		DataSetSheet[] dataSetSheet = new DataSetSheet[shpRecord.length];
		for(int ii=0;ii<shpRecord.length;++ii) {
			dataSetSheet[ii] = new DataSetSheet(shpRecord[ii]);
		}
		return dataSetSheet;
	}
	//############################################################
	
	/**
	 *dataSetSheetから作る
	 */
	private PolygonChecker createPolygonChecker(//
			DataSetSheet[] dataSetSheet
	) {
		if(dataSetSheet == null)return null;
		// The checker's extent is the union of all sheet records' boxes, gathered with expandBox.
		Rect3d rect3d = new Rect3d();
		for(int ii=0;ii<dataSetSheet.length;++ii) {
			dataSetSheet[ii].shpRecord.expandBox(rect3d,true);
		}
		Rect2d rect2d = new Rect2d(rect3d.minX,rect3d.minY,//
				rect3d.maxX,rect3d.maxY);
		PolygonChecker polygonChecker = new PolygonChecker(rect2d,
				dataSetSheet.length);
		///////////////////////////////////////////
		int polygonOutsiden=0;
		// A sheet record can yield several outside polygons. Each one is tagged with its
		// DataSetSheet, so a later match can be traced back to the sheet.
		for(int ii=0;ii<dataSetSheet.length;++ii) {
			PolygonOutside[] polygonOutside=dataSetSheet[ii].//
					shpRecord.createPolygonOutside();
			for(int jj=0;jj<polygonOutside.length;++jj) {
				polygonOutside[jj].setTemporary(dataSetSheet[ii]);
				polygonChecker.addPolygon(polygonOutside[jj]);
				polygonOutsiden++;
			}
		}
		Chk.wrt("JPGISMinjiXmlFromShp0Action::createPolygonChecker"+//
				" count="+polygonOutsiden);
		///////////////////////////////////////////
		return polygonChecker;
	}
	//############################################################
	private void addReferenceToSheet(//
			String stringID,//
			SHPPolyline shpPolyline,//
			PolygonChecker polygonChecker) {
		// Without sheets, nothing is linked.
		if(polygonChecker == null)return;//図郭がないとき
		// Sheets are first narrowed by bounding rectangle, then checked by actual overlap area
		// below.
		PolygonOutside[] polygonOutside = polygonChecker.//
				getPolygonByRectangle(shpPolyline.getRectangle());
		if(polygonOutside == null) {
			Chk.wrt("JPGISMinjiXmlFromShp0Action::addReferenceToSheet null polygonOuside");
			return;
		}
		Chk.wrt("JPGISMinjiXmlFromShp0Action::addReferenceToSheet"+//
				" polygonOutside.length = "+polygonOutside.length);
		//###################################
		Polyline2d prevPolyline2d = shpPolyline.createPolyline2d();
		prevPolyline2d.reverse();
		for(int ii=0;ii<polygonOutside.length;++ii) {
			PolygonArea polygonArea = new PolygonArea();
			polygonArea.add(polygonOutside[ii]);
			polygonArea.intersect(prevPolyline2d.size(),prevPolyline2d.getX(),prevPolyline2d.getY());
			Polyline3d[]polyline3d = polygonArea.getPolyline3d();
			if(polyline3d == null)continue;
			double area = Polyline3dUtil.getArea2D(polyline3d);
			Chk.wrt("JPGISMinjiXmlFromShp0Action::addReferenceToSheet"+//
				" ii="+ii+" area="+area);
			// Only a strictly positive intersection area links the polygon to the sheet. A polygon
			// overlapping two sheets is referenced by both.
			if(area > 0) {
				DataSetSheet dataSetSheet = (DataSetSheet)polygonOutside[ii].getTemporary();
				dataSetSheet.addStringID(stringID);
			}
		}
	}
	//############################################################
	/**
	 *図郭を保存する
	 */
	private void process22_sheet0(SHPData shpData,//
			DataSetSheet[] dataSetSheet,//
			int tabN,//
			PrintWriter pw) {
		int tabN1 = tabN + 1;
		int tabN2 = tabN + 2;
		for(int ii=0;ii<dataSetSheet.length;++ii) {
			printLine0(pw,tabN,"<図郭>");
			SHPRecord shpRecord = dataSetSheet[ii].shpRecord;
			SHPData shpData0 = shpRecord.getShpData();
			// Corners come only from the record's first live part.
			SHPPolyline shpPolyline =
					(SHPPolyline)shpRecord.getFirstAliveElem();
			int count = shpPolyline.getCount();
			// A sheet ring with fewer than 4 vertices still produces an empty sheet element, with
			// no fields, corners or references.
			if(count < 4) {
				ErrorLog.println("JPGISMinjiXmlFromShp0Action::process22_sheet0"+//
						" coordN="+count);
				printLine0(pw,tabN,"</図郭>");
				continue;
			}
			double[] x = shpPolyline.getX();
			double[] y = shpPolyline.getY();
			//################
			process22_sheet1(shpRecord,tabN1,pw,"地図番号","地図番号");
			process22_sheet1(shpRecord,tabN1,pw,"縮尺分母","縮尺分母");
			process22_sheet1(shpRecord,tabN1,pw,"方位不明フ","方位不明フラグ");
			//******* X Y 逆
			printLine0(pw,tabN1,"<左下座標>");
			printLine0(pw,tabN2,"<zmn:X>"+Fmt.fmt(y[0],3)+"</zmn:X>");
			printLine0(pw,tabN2,"<zmn:Y>"+Fmt.fmt(x[0],3)+"</zmn:Y>");
			printLine0(pw,tabN1,"</左下座標>");

			printLine0(pw,tabN1,"<左上座標>");
			printLine0(pw,tabN2,"<zmn:X>"+Fmt.fmt(y[1],3)+"</zmn:X>");
			printLine0(pw,tabN2,"<zmn:Y>"+Fmt.fmt(x[1],3)+"</zmn:Y>");
			printLine0(pw,tabN1,"</左上座標>");

			printLine0(pw,tabN1,"<右下座標>");
			printLine0(pw,tabN2,"<zmn:X>"+Fmt.fmt(y[3],3)+"</zmn:X>");
			printLine0(pw,tabN2,"<zmn:Y>"+Fmt.fmt(x[3],3)+"</zmn:Y>");
			printLine0(pw,tabN1,"</右下座標>");

			printLine0(pw,tabN1,"<右上座標>");
			printLine0(pw,tabN2,"<zmn:X>"+Fmt.fmt(y[2],3)+"</zmn:X>");
			printLine0(pw,tabN2,"<zmn:Y>"+Fmt.fmt(x[2],3)+"</zmn:Y>");
			printLine0(pw,tabN1,"</右上座標>");
			//################
			process22_sheet1(shpRecord,tabN1,pw,"地図種類","地図種類");
			process22_sheet1(shpRecord,tabN1,pw,"地図分類","地図分類");
			process22_sheet1(shpRecord,tabN1,pw,"地図材質","地図材質");//
			printLine0(pw,tabN1,"<地図作成年月日>");
			process22_sheet1(shpRecord,tabN2,pw,"地図作成年","年");
			process22_sheet1(shpRecord,tabN2,pw,"地図作成月","月");
			process22_sheet1(shpRecord,tabN2,pw,"地図作成日","日");
			printLine0(pw,tabN1,"</地図作成年月日>");
			printLine0(pw,tabN1,"<備付地図年月日>");
			process22_sheet1(shpRecord,tabN2,pw,"備付地図年","年");
			process22_sheet1(shpRecord,tabN2,pw,"備付地図月","月");
			process22_sheet1(shpRecord,tabN2,pw,"備付地図日","日");
			printLine0(pw,tabN1,"</備付地図年月日>");
			//***** 備付地図年月日が正値でなければ報告する
			String[] fieldName = {"備付地図年","備付地図月","備付地図日",};
			for(int jj=0;jj<fieldName.length;++jj) {
				if(!shpRecord.hasFieldName(fieldName[jj]))continue;
				int value = shpRecord.getAttributeInt(fieldName[jj]);
				if(value > 0)continue;
				landReport.report(Reportable.ATTENTION,//
				shpData0.getFullName()+//
				" フィールド「"+fieldName[jj]+"」の値「"+value+//
				"」が正値ではありません");
			}
			///////////////////////////////////////
			String[] strings9 = dataSetSheet[ii].getStringID();
			if(strings9==null) {
			}else for(int sss=0;sss<strings9.length;++sss) {
				// The leading whitespace in the literal is added on top of the tabN1 indentation.
				printLine0(pw,tabN1,"	<筆参照 idref=\""+strings9[sss]+"\"/>");
			}
			//===============
			printLine0(pw,tabN,"</図郭>");
		}
	}
	//############################################################
	private void process22_sheet1(SHPRecord shpRecord,
			int tabn,
			PrintWriter pw,
			String fieldName,String elementName) {
		// A missing field gives a warning and no element, while an empty value is omitted without
		// a message.
		if(!shpRecord.hasFieldName(fieldName)){
			Chk.wrt("JPGISMinjiXmlFromShp0Action::process22_sheet1"+//
					" no fieldName ["+fieldName+"]");
			SHPData shpData = shpRecord.getShpData();
			landReport.report(Reportable.WARNING,//
					shpData.getFullName()+//
					" フィールド「"+fieldName+"」がありません");
			return;
		}
		String string = shpRecord.getAttributeString(fieldName);
		if(string==null||string.length()<=0) {
			return;
		}
		printLine0(pw,tabn,"<"+elementName+">"+string+"</"+elementName+">");
	}
	//############################################################
	private class DataSetSheet{
		/**
		 * The H IDs are appended during process23 and read in process22_sheet0, so the subject
		 * section must be written before the sheets.
		 */
		SHPRecord shpRecord;
		ArrayList arrayListStringID = new ArrayList(10000);
		DataSetSheet(SHPRecord arg_shpRecord) {
			super();
			this.shpRecord = arg_shpRecord;
		}
		void addStringID(String string) {
			Chk.wrt("JPGISMinjiXmlFromShp0Action::DataSetSheet::addStringID"+//
			" stringID=["+string+"]");
			arrayListStringID.add(string);
		}
		/**
		 * Returns null when empty, which process22_sheet0 treats as having no references.
		 */
		String[] getStringID() {
			if(arrayListStringID.isEmpty())return null;
			Object[] objects = arrayListStringID.toArray();
			String[] strings9 = new String[objects.length];
			System.arraycopy(objects,0,strings9,0,objects.length);
			Arrays.sort(strings9);
			return strings9;
		}
	}
}
