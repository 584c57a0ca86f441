/*
 * Splits water-related shapefiles into one DXF file per map frame. A frame shapefile is read, and
 * its polygons are grouped by the value of a user-chosen field. Each group gets a DataSet that
 * holds the output file and its DXFData. Each point, polyline and polygon file in the input folder
 * is then matched against those frames through a PolygonChecker and added to every frame it falls
 * in. processDialog only validates the dialog input, and process00 does the work:
 * createPolygonChecker builds the frames, process02 reads each file and dispatches to a process03
 * method by shape type, and finally each DataSet that received entities is written. Each
 * PolygonOutside carries its DataSet via setTemporary, which is how a match finds its output.
 */
package ixdefen.main.shp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action whose dialog input is kept in a field between processDialog and the later process
 * calls, so the dialog must have been shown before process00 runs.
 */
public class SHPWaterPipingShpToDxfAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * メニュー名
	 */
	private static final String MENU_NAME="シェープファイルからDXFファイル";

	/**
	 * 水道関係シェープファイルのフィールド名
	 */
	private final static String FIELD_NAME_ATR3="ATR3";
	/**
	 * ATR3 supplies the DXF text string of a point, and ATR4, when numeric, is passed to addText
	 * as the argument after the two text heights.
	 */
	private final static String FIELD_NAME_ATR4="ATR4";

	/**
	 * DXFの標高
	 */
	private final static double DXF_ELEVATION_ZERO=0.0;

	/**
	 * +1m
	 */
	private final static double TEXT_ELEVATION_PLUS=1.0;

	/**
	 * ダイアログ
	 */
	private SHPWaterPipingShpToDxfDialog  shpWaterPipingShpToDxfDialog;

	/**
	 * 図郭別のDXF出力用クラス
	 */
	private class DataSet{
		/**
		 * Each DataSet is built from the polygons of the first frame record that maps to its file
		 * name; later records with the same name reuse it without enlarging this boundary.
		 */
		DataSet(File fileSaveDxf,PolygonOutside[] polygonOutside) {
			this.fileSaveDxf = fileSaveDxf;

			//Rect3dの初期化
			Rect3d boundary = new Rect3d();
			// The Z range is pinned to 0 before the polygons' boundaries are merged in, matching
			// the flattened entities.
			boundary.minZ=0.0;
			boundary.maxZ=0.0;
			for(int i=0;i<polygonOutside.length;i++){
				boundary.expand(polygonOutside[i].getBoundary());
			}
			dxfData = new DXFData(boundary,fileSaveDxf.getName(),fileSaveDxf.getAbsolutePath());

			//外周の多角形配列を保存
			this.polygonOutside = polygonOutside;

		}
		/**
		 * 保存するDXFファイル
		 */
		File fileSaveDxf;
		/**
		 * DXFデータクラス
		 */
		DXFData dxfData;
		/**
		 * 多角形配列
		 */
		PolygonOutside[] polygonOutside;
	}

	/**
	 * コンストラクタ
	 * @param appMediator
	 */
	public SHPWaterPipingShpToDxfAction(AppMediator appMediator){
		super(MENU_NAME,appMediator);
	}

	/**
	 * ダイアログを表示して入力値を得る
	 * @return true: OK で計測実行、false:キャンセルなど計測中止
	 */
	@Override
	public boolean processDialog() {

		// hasLicense is read again when writing, where it becomes the isUnlicensed flag given to
		// writeToFile.
		if(AppOpt.isLicenseOK()==true){
			hasLicense=true;
		}else{
			appMediator.showWarningDialog(menuName,"ライセンスがないので、一部のデータしか保存しません");
			hasLicense=false;
		}

		LandFrame landFrame=appMediator.getLandFrame();

		// The dialog is built, sized and centered only on the first run; later runs reuse it and
		// just call initialize again.
		if(shpWaterPipingShpToDxfDialog==null){
			//ダイアログ作成
			shpWaterPipingShpToDxfDialog=new SHPWaterPipingShpToDxfDialog(
					MENU_NAME
					,appMediator);

			//初期化
			shpWaterPipingShpToDxfDialog.initialize();

			//サイズ調整
			shpWaterPipingShpToDxfDialog.pack();

			//親フレームの中央に表示
			shpWaterPipingShpToDxfDialog.setLocationToCenter(landFrame);
		}else{
			//初期化
			shpWaterPipingShpToDxfDialog.initialize();
		}

		//ダイアログ表示
		shpWaterPipingShpToDxfDialog.setVisible(true);

		//OK以外は中止
		if(shpWaterPipingShpToDxfDialog.isOK()==false){
			return false;
		}

		//入力フォルダチェック
		String openShpDirectoryPath=shpWaterPipingShpToDxfDialog.getOpenShp1();
		// An empty input path is rejected here, before any file is touched.
		if(openShpDirectoryPath==null||openShpDirectoryPath.length()==0){
			appMediator.showWarningDialog("入力フォルダが指定されていません");
			return false;
		}
		File openShpDirectory=new File(openShpDirectoryPath);
		if(openShpDirectory.exists()==false){
			appMediator.showWarningDialog("フォルダ["+openShpDirectoryPath+"]がありません");
			return false;
		}
		if(openShpDirectory.isDirectory()==false){
			appMediator.showWarningDialog("フォルダ["+openShpDirectoryPath+"]はフォルダではありません");
			return false;
		}
		// listFiles returns null on an I/O error, and an empty folder is also refused; filtering
		// to .shp files happens later in process01.
		File[] openShpFiles=openShpDirectory.listFiles();
		if(openShpFiles==null||openShpFiles.length==0){
			appMediator.showWarningDialog("フォルダ["+openShpDirectoryPath+"]にファイルがありません");
			return false;
		}

		//出力フォルダチェック
		String saveDxfDirectoryPath=shpWaterPipingShpToDxfDialog.getSaveDxf();
		// An empty output path passes here; process01 reports it as a warning and stops without
		// converting anything.
		if(saveDxfDirectoryPath!=null&&saveDxfDirectoryPath.length()>0){
			File saveDxfDirectory=new File(saveDxfDirectoryPath);
			if(saveDxfDirectory.exists()==false){
				appMediator.showWarningDialog("フォルダ["+saveDxfDirectoryPath+"]がありません");
				return false;
			}
			if(saveDxfDirectory.isDirectory()==false){
				appMediator.showWarningDialog("フォルダ["+saveDxfDirectoryPath+"]はフォルダではありません");
				return false;
			}

		}
		return true;
	}

	/**
	 * 変換処理を実行する
	 * @param polygonInfo 変換できなかった箇所の情報, null可
	 * @param landkunInfo 図郭の多角形情報, null可
	 * @param inputDataBox 入力データ全体を囲む直方体
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(
			CheckInfo polygonInfo,
			CheckInfo landkunInfo,
			Rect3d    inputDataBox) {
		// Any failure inside process01 shows up only as landReport warnings, since this always
		// returns true.
		process01(polygonInfo,landkunInfo,inputDataBox);

		return true;
	}

	/**
	 * 変換処理
	 * @param polygonInfo 変換できなかった箇所の情報, null可
	 * @param landkunInfo 図郭の多角形情報, null可
	 * @param inputDataBox 入力データ全体を囲む直方体
	 */
	private void process01(
			CheckInfo polygonInfo,
			CheckInfo landkunInfo,
			Rect3d    inputDataBox) {

		//出力フォルダチェック
		String saveDxfDirectoryPath=shpWaterPipingShpToDxfDialog.getSaveDxf();
		// Checked again because processDialog lets an empty output folder through.
		if(saveDxfDirectoryPath==null||saveDxfDirectoryPath.length()==0){
			landReport.report(
					Reportable.WARNING
					,"DXFを保存するフォルダが指定されていません");
			return;
		}
		File saveDxfDirectory=new File(saveDxfDirectoryPath);
		if(saveDxfDirectory.exists()==false){
			landReport.report(
					Reportable.WARNING
					,"DXFを保存するフォルダ「"+saveDxfDirectoryPath+"がありません");
			return;
		}

		//PolygonChecker作成
		ArrayList<DataSet> dataSetList=new ArrayList<DataSet>(1000);
		// Fills dataSetList as a side effect; null means no usable frame polygon was found, and
		// the run ends with whatever warnings were already reported.
		PolygonChecker polygonChecker=createPolygonChecker(saveDxfDirectory,dataSetList,landkunInfo);
		if(polygonChecker==null){
			return;
		}

		//取込シェープファイル一覧
		String openShpDirectoryPath=shpWaterPipingShpToDxfDialog.getOpenShp1();
		File openShpDirectory=new File(openShpDirectoryPath);
		// Picks the shapefiles out of the folder; a null or empty result ends the run here.
		File[] openShpFiles=SHPUtil.listupShpFiles(openShpDirectory,landReport);
		if(openShpFiles==null||openShpFiles.length==0){
			return;
		}

		//フィールド名
		String fieldName=shpWaterPipingShpToDxfDialog.getFieldName();
		// Null becomes "" only so the report line below prints cleanly.
		if(fieldName==null){
			fieldName="";
		}

		//出力
		landReport.report(
				Reportable.REPORT
				,"図郭のシェープファイル入力ファイル = "+shpWaterPipingShpToDxfDialog.getOpenShp0());
		landReport.report(
				Reportable.REPORT
				,"図郭名のフィールド名 = 「"+fieldName+"]");

		landReport.report(
				Reportable.REPORT
				,"水道関係のシェープファイル入力フォルダ = "+openShpDirectory.getAbsolutePath());
		landReport.report(
				Reportable.REPORT
				,"DXFのテキストに変換するシェープファイル名の文字列 = "+shpWaterPipingShpToDxfDialog.getFielNameText());
		landReport.report(
				Reportable.REPORT
				,"DXFのテキストの文字高="+shpWaterPipingShpToDxfDialog.getTextHeight());
		landReport.report(
				Reportable.REPORT
				,"図郭別のDXFファイル出力フォルダ　=　"+saveDxfDirectory.getAbsolutePath());

		//カウントクリア
		consecutiveChecked=0;

		for(int i=0;i<openShpFiles.length;i++){
			// Progress text such as "2 / 5 valve.shp"; cancellation is checked only after each
			// whole file.
			measureString0=(i+1)+" / "+openShpFiles.length+" "+openShpFiles[i].getName();
			//シェープファイルを読み込んで図郭と照合する
			process02(openShpFiles[i],polygonChecker,landkunInfo,polygonInfo,inputDataBox);
			appMediator.showReportLastRow();
			//キャンセル時にループを抜ける
			if(measureCanceled==true){
				break;
			}
			//再描画
			appMediator.showReportLastRow();
		}

		//キャンセル時にループを抜ける
		if(measureCanceled==true){
			// After a cancel nothing is written, even for frames that already hold entities.
			return;
		}

		//dataSetListを配列化する
		Object[] objects=dataSetList.toArray();
		DataSet[] dataSets=new DataSet[objects.length];
		System.arraycopy(objects, 0, dataSets, 0, objects.length);

		measureString0="図郭別のDXFファイルを保存";
		measureCountAll=dataSets.length;

		ArrayList[][] outline=null;

		for(int i=0;i<dataSets.length;i++){

			// Frames that matched no feature produce no DXF file.
			if(dataSets[i].dxfData.hasEntity()==true){

				measureCountCurrent=i;
				measureString1=dataSets[i].dxfData.getFileName();
				// The data rectangle is recalculated from the added entities before writing.
				dataSets[i].dxfData.updateDataRect();
				boolean isUnlicensed=!(hasLicense);
				boolean ret=dataSets[i].dxfData.writeToFile(dataSets[i].fileSaveDxf.getAbsolutePath(),outline,isUnlicensed,landReport);
				// reportSave is called only when writeToFile reports success.
				if(ret==true){
					landReport.reportSave(dataSets[i].fileSaveDxf);
				}
			}
		}

	}

	/**
	 * 水道関係のシェープファイルをマッチングする
	 * @param openShpFile
	 * @param polygonChecker
	 * @param landkunInfo
	 * @param polygonInfo
	 * @param inputDataBox
	 */
	private void process02(
			File openShpFile,
			PolygonChecker polygonChecker,
			CheckInfo landkunInfo,
			CheckInfo polygonInfo,
			Rect3d    inputDataBox) {

		//実行
		SHPData shpData=SHPReadAction.readShpFile(openShpFile, appMediator);
		// An unreadable file is skipped without a user warning, and the remaining files still run.
		if(shpData==null){
			Chk.wrt("SHPWaterPipingShpToDxfAction::process02 null triPointTile");
			return;
		}
		//入力データ全体の範囲を広げる
		inputDataBox.expand(shpData.getBoundingBox());

		int shapeType=shpData.getShapeType();
		// Plain, Z and M variants share a handler, and their Z values are dropped later.
		switch(shapeType){
		case SHPData.SHAPE_TYPE_POINT_0:
		case SHPData.SHAPE_TYPE_POINT_Z:
			process03Point(shpData,polygonChecker,polygonInfo);
			break;
		case SHPData.SHAPE_TYPE_POLYLINE_0:
		case SHPData.SHAPE_TYPE_POLYLINE_Z:
		case SHPData.SHAPE_TYPE_POLYLINE_M:
			process03Polyline(shpData,polygonChecker,polygonInfo);
			break;
		case SHPData.SHAPE_TYPE_POLYGON_0:
		case SHPData.SHAPE_TYPE_POLYGON_Z:
		case SHPData.SHAPE_TYPE_POLYGON_M:
			process03Polygon(shpData,polygonChecker,polygonInfo);
			break;
		case SHPData.SHAPE_TYPE_MULTI_POINT_0:
		case SHPData.SHAPE_TYPE_MULTI_POINT_Z:
		case SHPData.SHAPE_TYPE_MULTI_POINT_M:
		case SHPData.SHAPE_TYPE_MULTI_PATCH:
			//多面体、多点シェープファイルは未対応
			landReport.report(
					Reportable.WARNING
					,openShpFile.getAbsolutePath()+" 未対応のタイプのシェープファイルです");
			break;
		// Unknown type codes go only to the error log, not to the user report.
		default:
			ErrorLog.println("SHPWaterPipingShpToDxfAction::process02 shapeType="+shapeType);
			break;
		}

	}

	/**
	 * 点
	 * @param shpData
	 * @param polygonChecker
	 * @param polygonInfo
	 */
	private void process03Point(SHPData shpData,PolygonChecker polygonChecker,CheckInfo polygonInfo) {
		// Every entity from this file carries this name, derived by getBodyName from the file
		// name, as its attribute text.
		String attributeText=StringUtil.getBodyName(shpData.getFileName());

		boolean isText=false;

		String fieldNameText=shpWaterPipingShpToDxfDialog.getFielNameText();
		if(fieldNameText!=null&&fieldNameText.length()>0){
			// The file's points become text when its name contains the dialog string anywhere,
			// e.g. a string "TXT" matches "pipe_TXT.shp".
			if(shpData.getFileName().indexOf(fieldNameText)>=0){
				isText=true;
			}
		}

		boolean hasFieldName_ATR3=shpData.hasFieldName(FIELD_NAME_ATR3);
		boolean hasFieldName_ATR4=shpData.hasFieldName(FIELD_NAME_ATR4);

		//テキストにする場合はATR3、ATR4が必要
		if(isText==true){
			// Both fields are checked, so a file missing both gets two warnings before falling
			// back to points.
			if(hasFieldName_ATR3==false){
				landReport.report(
						Reportable.WARNING
						,shpData.getFileName()+"にはフィールド「"+FIELD_NAME_ATR3+"」がないのでテキストに変換しません");
				isText=false;
			}
			if(hasFieldName_ATR4==false){
				landReport.report(
						Reportable.WARNING
						,shpData.getFileName()+"にはフィールド「"+FIELD_NAME_ATR4+"」がないのでテキストに変換しません");
				isText=false;
			}
		}

		if(isText==true){
			landReport.report(
					Reportable.REPORT
					," "+shpData.getFileName()+" テキストへ変換します");
		}else{
			landReport.report(
					Reportable.REPORT
					," "+shpData.getFileName()+" ポイントへ変換します");
		}

		//文字の大きさ
		double textHeight=shpWaterPipingShpToDxfDialog.getTextHeight();

		//点レコード配列を取得
		SHPRecord[] shpRecords=shpData.getRecordArrayAlive();
		if(shpRecords==null){
			return;
		}

		//計測ダイアログ変数
		measureCountAll=shpRecords.length;

		for(int iRecord=0;iRecord<shpRecords.length;iRecord++){
			measureCountCurrent=iRecord;
			//点配列を取得
			SHPPoint[] shpPoints=shpRecords[iRecord].getShpPointAlive();
			if(shpPoints==null){
				continue;
			}
			for(int iPoint=0;iPoint<shpPoints.length;iPoint++){
				double xFeature=shpPoints[iPoint].getCoordX();
				double yFeature=shpPoints[iPoint].getCoordY();
				//多角形内部に位置する点か検査
				PolygonOutside[] inPolygonOutsideArray=
						polygonChecker.getPolygonByPoint(xFeature, yFeature,true/*isDeep*/);
				if(inPolygonOutsideArray!=null){
					String text=null;
					double level=0.0;
					if(isText==true){
						//テキスト文字列を得る
						String field_ATR3=shpRecords[iRecord].getAttributeString(FIELD_NAME_ATR3);
						// An empty ATR3 skips only this point, with a warning and, if a CheckInfo
						// was given, a marker at the point.
						if(field_ATR3==null||field_ATR3.length()==0){
							//テキスト文字列がなければ変換しない
							String message=shpData.getFileName()
									+"の"+(iRecord+1)
									+"番目のレコードのフィールド「"+FIELD_NAME_ATR3+"」が空白です、DXFへ変換しません";
							landReport.report(
									Reportable.WARNING
									,message);
							if(polygonInfo!=null){
								Point3d point3d=new Point3d(xFeature,yFeature,0.0);
								consecutiveChecked++;
								polygonInfo.addInfo(consecutiveChecked,message,point3d,point3d);
							}
							continue;
						}
						text=field_ATR3;

						//ATR4が数値なら取得する
						String field_ATR4=shpRecords[iRecord].getAttributeString(FIELD_NAME_ATR4);
						// level stays 0.0 unless ATR4 is numeric, e.g. "12.5" gives 12.5 while
						// "abc" leaves 0.0 without a warning.
						if(field_ATR4!=null&&field_ATR4.length()>0){
							if(StringUtil.isNumber(field_ATR4)==true){
								level=StringUtil.parseDouble(field_ATR4);
							}
						}
					}

					//回る
					for(int iOutside=0;iOutside<inPolygonOutsideArray.length;iOutside++){
						// The cast relies on createPolygonChecker having attached a DataSet to
						// every registered polygon.
						DataSet dataSet=(DataSet)inPolygonOutsideArray[iOutside].getTemporary();
						if(isText==true){
							//テキスト
							dataSet.dxfData.addText(
									text
									,"STANDARD"/*styleDefault*/
									,xFeature
									,yFeature
									,DXF_ELEVATION_ZERO//elevation
									,textHeight
									,textHeight
									,level
									,false//textUpsideDown
									,attributeText
									,7/*colorCode*/);
						}else{
							//ポイント
							dataSet.dxfData.addPoint(xFeature,yFeature,DXF_ELEVATION_ZERO,attributeText);
						}
					}
				}else{
					//N番目の点が図郭のポリゴン外です
					String message=shpData.getFileName()
							+"の"+(iRecord+1)
							+"番目の点が図郭のポリゴン外です";
					landReport.report(
							Reportable.WARNING
							,message);
					if(polygonInfo!=null){
						Point3d point3d=new Point3d(xFeature,yFeature,0.0);
						consecutiveChecked++;
						polygonInfo.addInfo(consecutiveChecked,message,point3d,point3d);
					}
				}
			}
		}
	}
	/**
	 * ポリライン
	 * @param shpData
	 * @param polygonChecker
	 * @param polygonInfo
	 */
	private void process03Polyline(SHPData shpData,PolygonChecker polygonChecker,CheckInfo polygonInfo) {

		String attributeText=StringUtil.getBodyName(shpData.getFileName());

		landReport.report(
				Reportable.REPORT
				," "+shpData.getFileName()+" ポリラインへ変換します");

		//ポリライン配列を取得
		SHPRecord[] shpRecords=shpData.getRecordArrayAlive();
		if(shpRecords==null){
			return;
		}

		//計測ダイアログ変数
		measureCountAll=shpRecords.length;

		for(int iRecord=0;iRecord<shpRecords.length;iRecord++){
			measureCountCurrent=iRecord;
			//ポリライン配列を取得
			SHPPolyline[] shpPolylines=shpRecords[iRecord].getShpPolylineAlive();
			if(shpPolylines==null){
				continue;
			}
			for(int iPolyline=0;iPolyline<shpPolylines.length;iPolyline++){
				//多角形内部に位置する線か検査
				int pointCount=shpPolylines[iPolyline].getCount();
				double[] xArray=shpPolylines[iPolyline].getX();
				double[] yArray=shpPolylines[iPolyline].getY();
				double[] zArray=shpPolylines[iPolyline].getZ();
				Rect2d boundary=new Rect2d();
				boundary.expand(pointCount,xArray,yArray);

				PolygonOutside[] inPolygonOutsideArray=
						polygonChecker.getPolygonByRectangle(boundary);
				// If candidate frames are found but none yields an inside part, the polyline is
				// dropped without a warning.
				if(inPolygonOutsideArray!=null){
					//回る
					for(int iOutside=0;iOutside<inPolygonOutsideArray.length;iOutside++){
						Polyline3d[] inPolyline=inPolygonOutsideArray[iOutside].getInsidePolyline(pointCount, xArray, yArray, zArray);
						if(inPolyline!=null){
							//回る
							DataSet dataSet=(DataSet)inPolygonOutsideArray[iOutside].getTemporary();
							for(int i=0;i<inPolyline.length;i++){
								//Z値をゼロにする
								Polyline3d poly=(Polyline3d)inPolyline[i].clone();
								poly.setZ(DXF_ELEVATION_ZERO);
								dataSet.dxfData.addPolyline(poly,attributeText);
							}
						}
					}
				}else{
					//N番目のラインが図郭のポリゴン外です
					String message=shpData.getFileName()
							+"の"+(iRecord+1)
							+"番目のポリラインが図郭のポリゴン外です";
					landReport.report(
							Reportable.WARNING
							,message);
					if(polygonInfo!=null){
						// The marker rebuilds the whole polyline from X and Y at Z 0, with its
						// first point as the position.
						Polyline3d polyline=new Polyline3d(pointCount,xArray,yArray,DXF_ELEVATION_ZERO);
						Point3d startPoint3d=polyline.getFirstPoint();
						consecutiveChecked++;
						polygonInfo.addInfo(consecutiveChecked,message,polyline,startPoint3d,polyline);
					}
				}
			}
		}
	}

	/**
	 * 閉じたポリライン
	 * @param shpData
	 * @param polygonChecker
	 * @param polygonInfo
	 */
	private void process03Polygon(SHPData shpData,PolygonChecker polygonChecker,CheckInfo polygonInfo) {

		String attributeText=StringUtil.getBodyName(shpData.getFileName());

		landReport.report(
				Reportable.REPORT
				," "+shpData.getFileName()+" 閉じたポリラインへ変換します");

		//ポリライン配列を取得
		SHPRecord[] shpRecords=shpData.getRecordArrayAlive();
		if(shpRecords==null){
			return;
		}

		//計測ダイアログ変数
		measureCountAll=shpRecords.length;

		for(int iRecord=0;iRecord<shpRecords.length;iRecord++){
			measureCountCurrent=iRecord;
			//ポリライン配列を取得
			SHPPolyline[] shpPolylines=shpRecords[iRecord].getShpPolylineAlive();
			if(shpPolylines==null){
				continue;
			}
			// Same matching as process03Polyline; only the way pieces are written differs.
			for(int iPolyline=0;iPolyline<shpPolylines.length;iPolyline++){
				//多角形内部に位置する線か検査
				int pointCount=shpPolylines[iPolyline].getCount();
				double[] xArray=shpPolylines[iPolyline].getX();
				double[] yArray=shpPolylines[iPolyline].getY();
				double[] zArray=shpPolylines[iPolyline].getZ();
				Rect2d boundary=new Rect2d();
				boundary.expand(pointCount,xArray,yArray);

				PolygonOutside[] inPolygonOutsideArray=
						polygonChecker.getPolygonByRectangle(boundary);
				if(inPolygonOutsideArray!=null){
					//回る
					for(int iOutside=0;iOutside<inPolygonOutsideArray.length;iOutside++){
						Polyline3d[] inPolyline=inPolygonOutsideArray[iOutside].getInsidePolyline(pointCount, xArray, yArray, zArray);
						if(inPolyline!=null){
							//回る
							DataSet dataSet=(DataSet)inPolygonOutsideArray[iOutside].getTemporary();
							for(int i=0;i<inPolyline.length;i++){
								//Z値をゼロにする
								Polyline3d poly=(Polyline3d)inPolyline[i].clone();
								poly.setZ(DXF_ELEVATION_ZERO);
								//書き込み
								if(poly.isClosed()==true){
									dataSet.dxfData.addPolygon(poly,attributeText);
								}else{
									dataSet.dxfData.addPolyline(poly,attributeText);
								}
							}
						}
					}
				}else{
					//N番目のポリゴンが図郭のポリゴン外です
					String message=shpData.getFileName()
							+"の"+(iRecord+1)
							+"番目のポリゴンが図郭のポリゴン外です";
					landReport.report(
							Reportable.WARNING
							,message);
					if(polygonInfo!=null){
						Polyline3d polyline=new Polyline3d(pointCount,xArray,yArray,DXF_ELEVATION_ZERO);
						Point3d startPoint3d=polyline.getFirstPoint();
						consecutiveChecked++;
						polygonInfo.addInfo(consecutiveChecked,message,polyline,startPoint3d,polyline);
					}
				}
			}
		}
	}

	/**
	 * PolygonChecker作成、図郭別のDXF出力先もここで作成する
	 * @param saveDxfDirectory
	 * @param dataSetList
	 * @param polygonInfo
	 * @return
	 */
	private PolygonChecker createPolygonChecker(
			File saveDxfDirectory,
			ArrayList<DataSet> dataSetList,
			CheckInfo polygonInfo){

		String openShpFilePath=shpWaterPipingShpToDxfDialog.getOpenShp0();
		// Only null is caught here; an empty path fails the exists check below.
		if(openShpFilePath==null){
			landReport.report(
					Reportable.WARNING
					,"図郭のシェープファイルが指定されていません");
			return null;
		}
		File openShpFile=new File(openShpFilePath);
		if(openShpFile.exists()==false){
			landReport.report(
					Reportable.WARNING
					,"図郭のシェープファイル「"+openShpFilePath+"」がありません");
			return null;
		}

		//fileを読み込む
		SHPData fileShp=SHPReadAction.readShpFile(openShpFile, appMediator);
		if(fileShp==null){
			return null;
		}

		//フィールド名
		String fieldName=shpWaterPipingShpToDxfDialog.getFieldName();
		if(fieldName==null||fieldName.length()==0){
			landReport.report(
					Reportable.WARNING
					,"図郭のフィールド名が指定されていません");
			return null;
		}
		// Without the name field, no record could be given an output file, so the whole run stops.
		if(fileShp.hasFieldName(fieldName)==false){
			landReport.report(
					Reportable.WARNING
					,"図郭のシェープファイル「"+openShpFilePath+"」にはフィールド「"+fieldName+"」がありません");
			return null;
		}
		SHPRecord[] shpRecords=fileShp.getRecordArrayAlive();
		if(shpRecords==null){
			// This case uses a dialog, while the other failures here only go to the report.
			appMediator.showWarningDialog(MENU_NAME,fileShp.getFileName()+"にレコードがありません");
			return null;
		}

		// The checker gets its own copy of the file rectangle.
		Rect2d boundary=(Rect2d)fileShp.getFileRect().clone();

		PolygonChecker polygonChecker=new PolygonChecker(boundary,shpRecords.length);

		//カウントクリア
		consecutiveConfirm=0;
		int polygonCount=0;

		for(int iRecord=0;iRecord<shpRecords.length;iRecord++){
			String attribute=shpRecords[iRecord].getAttributeString(fieldName);
			// A record with an empty name has no output file, so its polygons are not registered
			// and features there count as outside.
			if(attribute==null||attribute.length()==0){
				landReport.report(
						Reportable.WARNING
						,"図郭のシェープファイル「"+openShpFilePath+"」の"+(iRecord+1)+"番目のレコードのフィールド「"+fieldName+"」が空白です");
				continue;
			}

			//ShapeRecordから外周の多角形を取得
			PolygonOutside[] inPolygonOutsideArray=shpRecords[iRecord].createPolygonOutside();
			if(inPolygonOutsideArray==null){
				continue;
			}
			// The frame field value becomes the file name, e.g. "A01" gives "A01.dxf" in the save
			// folder. Two records with the same value share one DataSet aimed at that path.
			File fileSaveDxf=new File(saveDxfDirectory,attribute+".dxf");
			// The canonical check stops names such as "../x", which would resolve outside the save
			// folder; such records are skipped with a warning.
			if(isInsideDirectory(saveDxfDirectory,fileSaveDxf)==false){
				landReport.report(
						Reportable.WARNING
						,"図郭のシェープファイル「"+openShpFilePath+"」の"+(iRecord+1)+"番目のレコードのフィールド「"+fieldName+"」の値「"+attribute+"」はDXFを保存するフォルダの外を指しています");
				continue;
			}
			DataSet dataSet=null;
			// Paths in the list are unique because a DataSet is added only when none matches, so
			// at most one is found.
			for(int iDataSet=0;iDataSet<dataSetList.size();iDataSet++){
				if(dataSetList.get(iDataSet).fileSaveDxf.equals(fileSaveDxf)){
					dataSet=dataSetList.get(iDataSet);
				}
			}
			if(dataSet==null){
				dataSet=new DataSet(fileSaveDxf,inPolygonOutsideArray);
				dataSetList.add(dataSet);
			}

			//回る
			for(int iOutside=0;iOutside<inPolygonOutsideArray.length;iOutside++){
				// Registration and setTemporary go together; the process03 methods cast
				// getTemporary without a null check.
				polygonChecker.addPolygon(inPolygonOutsideArray[iOutside]);
				inPolygonOutsideArray[iOutside].setTemporary(dataSet);
				++polygonCount;

				// Here polygonInfo is the frame CheckInfo that process01 passes as landkunInfo.
				if(polygonInfo!=null){
					//外周からポリラインを作成する
					Polyline3d poly=inPolygonOutsideArray[iOutside].createPolyline3d();

					//始点を取得
					Point3d point3d=poly.getFirstPoint();

					//Z値をゼロにする
					poly.setZ(DXF_ELEVATION_ZERO);
					// The start point's Z is zeroed as well, so both the marker position and the
					// outline sit at 0.
					point3d.z=DXF_ELEVATION_ZERO;

					//ラインを表示する
					++consecutiveConfirm;
					polygonInfo.addInfo(
							consecutiveConfirm
							,"図郭 "+attribute
							,poly
							,point3d
							,poly);
				}
			}
		}

		// No registered polygon means nothing could be matched, so the caller stops.
		if(polygonCount==0){
			return null;
		}

		landReport.report(
				Reportable.REPORT
				,openShpFile.getName()+"のレコード数="+shpRecords.length);

		return polygonChecker;
	}

	/**
	 * ファイルがフォルダの中にあるか検査する
	 * @param directory フォルダ
	 * @param file ファイル
	 * @return true:フォルダの中
	 */
	private static boolean isInsideDirectory(File directory,File file){
		try{
			// Canonical forms resolve "." and ".." and symbolic links before comparing.
			File base=directory.getCanonicalFile();
			File target=file.getCanonicalFile();
			// Path.startsWith compares whole name elements, so "/out2/a.dxf" is not inside "/out";
			// the folder itself counts as outside.
			return target.equals(base)==false&&target.toPath().startsWith(base.toPath());
		}catch(IOException e){
			// A path that cannot be resolved is treated as outside, and its record is skipped.
			return false;
		}
	}
}
