/*
 * Reads polyline shapefiles and a folder of elevation TIFFs, builds an elevation profile along
 * each single-line record, and takes left and right cross sections at a fixed pitch along that
 * line. Each side is rebuilt at the centre elevation plus a relative elevation when possible. The
 * results are written as DXF, SIM points, KML and shapefile polygons. processDialog or
 * processDialogForBatch must run first, because every later step reads its settings from the
 * dialog field. Control then runs process00 through process09 for each shapefile, and process04
 * calls the save methods on the DataSetStream objects collected for that file. landReport,
 * consecutiveConfirm and hasLicense are shared inherited state used throughout.
 */
package ixdefen.main.tif;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMWriter;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYProfile;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/*! @class TIFFElevToSection3Action
 *	@brief TIFF(標高)から横断面をSHP(範囲)毎に取得します。
 */
public class TIFFElevToSection3Action extends WelraTroAction{
    /*! シリアル番号
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Passed to the superclass constructor as the menu name; the dialog and warnings later use the
     * inherited menuName.
     */
    public static final String MENU_NAME =  "TIFF(標高)から横断面と比高5m範囲";
    
    /*! ダイアログ
     */
    private TIFFElevToSection3Dialog tiffElevToSection3Dialog;
    
    /*! newシェープファイルのフィールド名 ID
     */
    private static final String FIELD_NAME_ID = "ID";
    
    /*! newシェープファイルのレイヤ名
     */
    private static final String LAYER_NEME_1 = "1";

    /*!
     * @param hasLicense ライセンス有無
     * @param appMediator アプリ媒介者
     */
    public TIFFElevToSection3Action(final boolean hasLicense,
    		                          final AppMediator appMediator){
        // The hasLicense given here can later be raised to true by processCheckLicense, but
        // nothing in this class lowers it again.
        super(MENU_NAME, hasLicense, appMediator);
    }

    /*! ライセンスを設定
     */
    private void processCheckLicense(){
    	// 特別オプション
		if(OptOpt.option_aratani_co_jp_20231106()){
			// Either of the two checks sets the inherited hasLicense to true; neither resets it to
			// false, so once true it stays true for this action instance.
			hasLicense = true;
		}
		if(AppOpt.isLicenseOK()){
			hasLicense = true;
		}
    }
    
    /*! ダイアログ 処理
     *	@return true=OK
     */
    @Override
    public boolean processDialog(){
    	// ライセンスを確認
    	this.processCheckLicense();
        
    	// ライセンスがない場合
    	if(hasLicense == false){
			// Without a license the run still continues; hasLicense false is later passed as the
			// trial or limit flag to the shapefile and SIM writers.
			appMediator.showWarningDialog(menuName, "ライセンスが設定されていないので、一部の情報を改変します");
    	}
    	
        super.measureInitialize();
        
        final String className = Util.getClassName();  // クラス名
        final LandFrame landFrame = appMediator.getLandFrame(); // 本体フレーム
        // ダイアログの準備
        if(tiffElevToSection3Dialog == null){
            // The dialog is built, packed and centred only on first use; later calls reuse the
            // same instance and only call initialize again.
            tiffElevToSection3Dialog
                = new TIFFElevToSection3Dialog(menuName, className, null, appMediator);
            tiffElevToSection3Dialog.initialize();  // 初期化
            tiffElevToSection3Dialog.pack();        // ダイアログサイズ決定
            tiffElevToSection3Dialog.setLocationToCenter(landFrame); // ダイアログ位置
        } else {
            tiffElevToSection3Dialog.initialize();  // 初期化
        }
        // モード
        tiffElevToSection3Dialog.setVisible(true);
        
        // OKがクリックされたとき
        if(tiffElevToSection3Dialog.isOK() == false){
            // Returns false unless the dialog reports OK after being shown modally, so no
            // processing settings are taken from a cancelled dialog.
            return false;
        }
    
        return true;
    }
    
    /*! ダイアログ処理 バッチモード用
     *	@param iniFile iniファイル
     *	@param reportable 利用不可
     */
    public void processDialogForBatch(final File iniFile,
    	                                final Reportable reportable){
    	// ライセンスを確認
    	this.processCheckLicense();
    	
    	// Batch variant: the ini file goes to the dialog constructor on first use, or through
    	// updateIni before initialize on reuse. The dialog is never made visible here.
    	final String className = Util.getClassName();   // クラス名
        final LandFrame landFrame = appMediator.getLandFrame(); // 本体フレーム
        // ダイアログの準備
        if(tiffElevToSection3Dialog == null){
        	tiffElevToSection3Dialog
                = new TIFFElevToSection3Dialog( menuName, className, iniFile, appMediator);
        	tiffElevToSection3Dialog.initialize();  // 初期化
        	tiffElevToSection3Dialog.pack();        // ダイアログサイズ決定
        	tiffElevToSection3Dialog.setLocationToCenter(landFrame); // ダイアログ位置
        } else {
        	tiffElevToSection3Dialog.updateIni(true, iniFile);
        	tiffElevToSection3Dialog.initialize();  // 初期化
        }
    }

    /*! ダイアログ 実処理
     *	@param errorInfo 利用しない
     *	@param resultInfo 利用しない
     *	@param totalRect3d 利用しない
     *	@return true=OK
     */
    @Override
    public boolean process00(final CheckInfo errorInfo,
                             final CheckInfo resultInfo,
                             final Rect3d totalRect3d){
        
        // Returns true whatever happens in later steps; problems are reported only through
        // landReport, errorInfo and ErrorLog.
        this.process01(errorInfo, resultInfo, totalRect3d);
        
        return true;
    }
    
    /*! ダイアログ 実処理 分離1
     *	@param errorInfo 利用しない
     *	@param resultInfo 断面
     *	@param totalRect3d 範囲(3次元)
     */
    public void process01(final CheckInfo errorInfo,
    	             final CheckInfo resultInfo,
    	             final Rect3d totalRect3d){
    	
    	// process01 and process02 pass the same three arguments straight through; process02 only
    	// validates and logs settings before process03.
    	this.process02(errorInfo, resultInfo, totalRect3d);
    }
    
    /*! ダイアログ 実処理 分離2
     *	@param errorInfo 利用しない
     *	@param resultInfo 断面
     *	@param totalRect3d 範囲(3次元)
     */
    public void process02(final CheckInfo errorInfo,
    	             final CheckInfo resultInfo,
    	             final Rect3d totalRect3d){
    	
    	// 入力のシェープファイルのフィールド名
    	final String fieldNameOpen = tiffElevToSection3Dialog.getFieldNameOpen();
    	// An empty input field name stops the whole run before any file is read; process03 and
    	// process08 read the same name again from the dialog.
    	if(fieldNameOpen == null || fieldNameOpen.length() == 0){
    		landReport.report(Reportable.WARNING, "入力のシェープファイルのフィールド名が指定されていません");
    		return;
    	}
    	// These report lines only log the settings; process08 and process09 re-read the values
    	// from the dialog when they use them.
    	landReport.report(Reportable.REPORT, "入力のシェープファイルのフィールド名 = " + fieldNameOpen);
    	
    	//ファイルに記録されている順
    	final boolean polylineOrderDefault = tiffElevToSection3Dialog.isPolylineOrderDefault();
    	landReport.report(Reportable.REPORT, "ファイルに記録されている順 = " + polylineOrderDefault);
    	
    	//低いほうから高い方の順
    	final boolean polylineOrderUpward = tiffElevToSection3Dialog.isPolylineOrderUpward();
    	landReport.report(Reportable.REPORT, "低いほうから高い方の順 = " + polylineOrderUpward);
    	
    	//高い方から低い方への順
    	final boolean polylineOrderDownward = tiffElevToSection3Dialog.isPolylineOrderDownward();
    	landReport.report(Reportable.REPORT, "高い方から低い方への順" + polylineOrderDownward);
    	
    	// 横断面の取得間隔（メートル）
    	final double crossSectionPitch = tiffElevToSection3Dialog.getCrossSectionPitch();
    	landReport.report(Reportable.REPORT, "横断面の取得間隔（メートル） = " + crossSectionPitch);
    	
    	// 横断面の取得幅（片側）（メートル））
    	final double crossSectionWidth = tiffElevToSection3Dialog.getCrossSectionWidth();
    	landReport.report(Reportable.REPORT, "横断の取得幅（片側）（メートル）） = " + crossSectionWidth);
    	
    	// 比高
    	final double relativeElevation = tiffElevToSection3Dialog.getRelativeElevation();
    	landReport.report(Reportable.REPORT, "比高 = " + relativeElevation);
    	
    	this.process03(errorInfo, resultInfo, totalRect3d);
    }
    
    /*! ダイアログ処理 03 シェープファイルとTIFFファイルの読み込み
     *	@param errorInfo 利用しない
     *	@param resultInfo 断面
     *	@param totalRect3d 範囲(3次元)
     */
    public void process03(final CheckInfo errorInfo,
    	                            final CheckInfo resultInfo,
    	                            final Rect3d totalRect3d){
        
		// The file-or-folder flag decides whether openShp is read as one file or as a folder, and
		// DataSetStream.getFileNameForSave uses the same flag to choose output names.
		final boolean isFileOrFolderFile = tiffElevToSection3Dialog.isFileOrFolderFile();  // ファイルorフォルダ
		final String openShp = tiffElevToSection3Dialog.getOpenShp();  // 入力のシェープファイル
		// 最初のシェープファイル全部読み込み
		final File[] shpFolderFile = new File[1];
		shpFolderFile[0] = new File(openShp);
		final SHPData[] shpData
		        = SHPReadUtil.readShpFile(isFileOrFolderFile,
		        		                  shpFolderFile[0],
		        		                  landReport,
		        		                  appMediator.getLandFrame());
		// A null result from the reader ends the run here without any further report from this
		// method.
		if(shpData == null){
			return;
		}
		
        // TIFFファイルのフォルダ
        final String openTif = tiffElevToSection3Dialog.getOpenTif();
		// The TIFF folder is checked only after the shapefiles have been read, so a missing TIFF
		// setting is reported after shapefile loading.
		if(openTif == null || openTif.length() == 0){
            landReport.report(Reportable.WARNING, "TIFF(標高)ファイルのフォルダが指定されていません");
            return;
        }
        final File tifFolderFile = new File(openTif);
        if(tifFolderFile.exists() == false){
            landReport.report(Reportable.WARNING, openTif + " フォルダがありません");
            return;
        }
        
        // フォルダにある全てのTIFDファイルをリストアップする
        final File[] tifFile =
            TIFFileUtil.listupTifFiles(tifFolderFile, landReport);
        // A null list from TIFFileUtil ends the run; this method adds no warning of its own for
        // that case.
        if(tifFile == null){
            return;
        }
        
        // 入力のシェープファイルのフィールド名
        final String fieldNameOpen = tiffElevToSection3Dialog.getFieldNameOpen();

        
        // Each shapefile is handled on its own and produces its own outputs. Null entries are
        // skipped silently, and non-polyline files or files without the field are skipped with a
        // warning.
        for(int ii = 0; ii < shpData.length; ii++){
            if(shpData[ii] == null){
                continue;
            }
            if(shpData[ii].isPolyline() == false){
                landReport.report(
                    Reportable.WARNING, shpData[ii].getFullName() + " ポリラインのシェープファイルではありません");
                continue;
            }
            if(shpData[ii].hasFieldName(fieldNameOpen) == false){
                landReport.report(
                    Reportable.WARNING, shpData[ii].getFullName() + " フィールド " 
                               + fieldNameOpen
                               + " がありません");
                continue;
            }
            // Only shapefiles that passed all three checks reach process04.
            this.process04(shpData[ii], tifFile,
            	             errorInfo, resultInfo, totalRect3d);
        }
    
    }
    
    /*! ダイアログ 実処理 分離4
     *	@param shpData 入力のシェープファイル
     *	@param tifFile TIFF(標高)ファイルの配列
     *	@param errorInfo エラー情報(利用しない)
     *	@param resultInfo 横断面一覧
     *	@param totalRect3d 範囲(3次元)
     */
    private void process04(final SHPData shpData,
                           final File[] tifFile,
                           final CheckInfo errorInfo,
                           final CheckInfo resultInfo,
                           final Rect3d totalRect3d){
    
    	// 各断面に対して処理する
    	final DataSetStream[] stream =
    	    this.process05(shpData, tifFile, errorInfo, resultInfo, totalRect3d);
    	// A null stream array means nothing usable was found. Otherwise the outputs are saved in
    	// the order DXF, SIM, KML, shapefile polygon, and each saver returns early when its own
    	// folder setting is empty.
    	if(stream == null){
    	    return;
    	}
    	
    	// DXF(3D)保存
    	this.processSaveDxf3D0(stream);
    	
    	// SIM点保存
    	this.processSaveSimPoint0(stream);
    	
        // kml保存
        this.processSaveKml0(stream);
    	
    	// シェープファイルのポリゴン保存
    	this.processSaveShpPolygon0(stream);
        
    	
    }
    
    
    /*! ダイアログ 実処理 分離5 断面に対して処理する
     *	@param shpData 入力のシェープファイル
     *	@param tifFile TIFF(標高)ファイルの配列
     *	@param errorInfo エラー情報(利用しない)
     *	@param resultInfo 横断面一覧
     *	@param totalRect3d 範囲(3次元)
     *	@return DataSetStream j断面
     */
    public DataSetStream[] process05(final SHPData shpData,
                                     final File[] tifFile,
                                     final CheckInfo errorInfo,
                                     final CheckInfo resultInfo,
                                     final Rect3d totalRect3d){
        
        // Only the alive records are fetched; a null array is logged and ends this shapefile.
        final SHPRecord[] shpRecord0 = shpData.getRecordArrayAlive();
        if(shpRecord0 == null){
            ErrorLog.println(
                "TIFFElevToSection3Action::process05 null shpRecord0");
            return null;
        }
        
        // 全範囲と有効なレコードの一時配列
        final Rect2d rect2d = new Rect2d();
        // Collects records that have an alive element, and at the same time widens rect2d to the
        // union of their bounding boxes.
        final ArrayList aliveRecordList = new ArrayList(shpRecord0.length);
        for(int ii = 0; ii < shpRecord0.length; ii++){
            // Records without an alive element are left out of both the list and the combined
            // bounding box.
            if(shpRecord0[ii].hasAliveElem() == false){
                continue;
            }
            // 入力範囲
            rect2d.expand(shpRecord0[ii].getBoundingBox());
            aliveRecordList.add(shpRecord0[ii]);
        }
        // If no record contributed a bounding box, rect2d stays invalid and the file is skipped
        // with a warning.
        if(rect2d.isValid() == false){
            landReport.report(Reportable.WARNING, shpData.getFullName()
                             + "　有効なポリラインがありません");
            return null;
        }
        
        // 有効なレコーッド
        final SHPRecord[] shpRecord1 = SHPRecordUtil.systemArraycopy(aliveRecordList);
        
        // TIFを選択する(2次元範囲)
        final File[] tifFile0 =
            TIFElevReadUtil.selectTifFileRect(
            	tifFile,
                rect2d,
                this.tiffElevToSection3Dialog.getCoordSystemNumber(), // 座標系番号
                landReport,
                false);
        // The TIFFs are filtered against the combined 2D bounding box in the dialog's coordinate
        // system; a null result means none overlap the polylines.
        if(tifFile0 == null){
            landReport.report(Reportable.WARNING, shpData.getFullName()
                               + "　シェープのポリラインに重なるTIFF(標高)がありません");
            return null;
        }
        
        // process06 receives only the alive records and the overlapping TIFFs.
        final DataSetStream[] stream =
            this.process06(shpData, shpRecord1, tifFile0,
                errorInfo, resultInfo, totalRect3d);
        
      return stream;
    }
    
    /*! ダイアログ 実処理 分離6
     *	@param shpData 入力のシェープファイル
     *	@param shpRecord 有効なシェープファイルのレコード配列
     *	@param tifFile 選択済みのTIFFファイル
     *	@param errorInfo エラー情報(利用しない)
     *	@param resultInfo 横断面一覧
     *	@param totalRect3d 範囲(3次元)
     *	@return DataSetStream j断面
     */
    public DataSetStream[] process06(final SHPData shpData,
                                     final SHPRecord[] shpRecord,
                                     File[] tifFile,
                                     final CheckInfo errorInfo,
                                     final CheckInfo resultInfo,
                                     final Rect3d totalRect3d){
    
        // Debug trace marking the start of grid building.
        Chk.wrt("TIFFElevToSection3Action::process06 start");
        // TIF配列の全領域を含む矩形基本を作成し、表示する
        final RectGridXY rectGridXyBas = TIFElevReadUtil.createRectGridXy(
            tifFile, errorInfo, landReport, false);
        // One grid is built from all selected TIFFs; it serves every altitude lookup and profile
        // for this shapefile.
        if(rectGridXyBas == null){
            ErrorLog.println(
                "TIFFElevToSection3Action::process06 null rectGridXyBas");
            return null;
        }
        
		// Scrolls the report view to its last row so messages from grid building are visible.
		appMediator.showReportLastRow();  // ログ表示
        
        // The grid's 3D extent is drawn as a box in resultInfo under a newly incremented
        // consecutiveConfirm number. The extent is also merged into the caller's totalRect3d.
        final Rect3d rect3d = rectGridXyBas.getRect3d();
        
        final Polyline3d polyline3d = rect3d.createPolyline3dBox1();
        final Point3d point3d = rect3d.createPoint3d();
        // ポリライン/制限の範囲描画
        consecutiveConfirm++;
        resultInfo.addInfo(
        		consecutiveConfirm,
        		"TIFF(標高)を囲む矩形範囲 : " + shpData.getFileName(),
        		polyline3d, point3d, polyline3d);
        // totalRect3d accumulates across all shapefiles because the same object is passed for
        // every file.
        totalRect3d.expand(rect3d);
        
        final DataSetStream[] stream =
            this.process07(shpData, shpRecord, rectGridXyBas,
                            errorInfo, resultInfo);
        // The grid is attached to each stream only after process07 returns. createPolygonOutside
        // uses it to set Z values, and it stays null on any stream that does not pass through this
        // loop.
        if(stream != null){
        	for(int ii = 0; ii < stream.length; ii++){
                // 基本のRectGridXYを設定する
                stream[ii].setRectGridXy(rectGridXyBas);
            }
        }
        
    return stream;
    }
    
    /*! ダイアログ 実処理 分離7
     *	@param shpData 入力のシェープファイル
     *	@param shpRecord 有効なシェープファイルのレコード配列
     *	@param rectGridXyBas 基本の矩形
     *	@param errorInfo エラー情報(利用しない)
     *	@param resultInfo 横断面一覧
     *	@return DataSetStream[] 断面
     */
    public DataSetStream[] process07(final SHPData shpData,
                                      final SHPRecord[] shpRecord,
                                      final RectGridXY rectGridXyBas,
                                      final CheckInfo errorInfo,
                                      final CheckInfo resultInfo){

    	// process08 fills this list. An empty list gives an attention message and a null return,
    	// so process04 saves nothing for the file.
    	final ArrayList dataSetStream = new ArrayList();
        this.process08(shpData, shpRecord, rectGridXyBas, dataSetStream,
            errorInfo, resultInfo);
        if(dataSetStream.isEmpty()){
            landReport.report(
                Reportable.ATTENTION, shpData.getFileName() + " 断面が取得できません");
            return null;
        }
        
        // The raw list is copied into a typed array through Object[] and System.arraycopy.
        final Object[] dataSetStreamOb = dataSetStream.toArray();
        final DataSetStream[] stream = new DataSetStream[dataSetStreamOb.length];
        System.arraycopy(// 配列をコピーする
            dataSetStreamOb, 0,
            stream, 0, dataSetStreamOb.length);
        
        return stream;
    }
    
    /*! ダイアログ 実処理 分離8
     *	@param shpData 入力のシェープファイル(情報)
     *	@param shpRecord 有効なシェープファイルのレコード配列
     *	@param rectGridXyBas 作成済みの基本の矩形
     *	@param dataSetStream 断面を追加するリスト
     *	@param errorInfo エラー情報
     *	@param resultInfo 横断面一覧
     */
    public void process08(final SHPData shpData,
                                      final SHPRecord[] shpRecord,
                                      final RectGridXY rectGridXyBas,
                                      final ArrayList dataSetStream,
                                      final CheckInfo errorInfo,
                                      final CheckInfo resultInfo){
    	
    	// 入力のシェープファイルのフィールド名
    	final String fieldNameOpen = tiffElevToSection3Dialog.getFieldNameOpen();
    	
    	//ファイルに記録されている順
    	final boolean polylineOrderDefault = tiffElevToSection3Dialog.isPolylineOrderDefault();
    	
    	//低いほうから高い方の順
    	final boolean polylineOrderUpward = tiffElevToSection3Dialog.isPolylineOrderUpward();
    	
    	//高い方から低い方への順
    	final boolean polylineOrderDownward = tiffElevToSection3Dialog.isPolylineOrderDownward();
    	
    	// Each alive record becomes at most one DataSetStream, with its cross sections filled in
    	// by process09.
    	for(int ii = 0; ii < shpRecord.length; ii++){
    		// シェープファイルのラインをポリライン配列にする
    		final Polyline2d[] polyline2dBas = shpRecord[ii].createPolyline2dAlive();
    		if(polyline2dBas == null){
                ErrorLog.println(
                    "TIFFElevToSection3Action::process08 null polyline2d");
                continue;
    		}
    		// Only records whose alive geometry forms exactly one polyline are used; multi-part
    		// records are logged and skipped.
    		if(polyline2dBas.length != 1){  //1要素（1つのライン）
                ErrorLog.println(
                    "TIFFElevToSection3Action::process08 polyline2d length is not one");
                continue;
    		}
    		
    		// 逆順処理
            if(polylineOrderUpward == true || polylineOrderDownward == true){
            	
            	// The endpoint Z values start at -999. getAltitude writes the grid elevation into
            	// each point and returns whether it found one, and the z fields are read only when
            	// both calls succeed.
            	final Point2d firstPoint2d = polyline2dBas[0].getFirstPoint();
            	final Point2d lastPoint2d = polyline2dBas[0].getLastPoint();
            	
            	final Point3d firstPoint3d = new Point3d(
            		firstPoint2d.x, firstPoint2d.y, -999d);
            	final Point3d lastPoint3d = new Point3d(
            			lastPoint2d.x, lastPoint2d.y, -999d);
            	final boolean hasFirstPoint = rectGridXyBas.getAltitude(firstPoint3d);
            	final boolean hasLastPoint = rectGridXyBas.getAltitude(lastPoint3d);
            	// Upward order reverses the line when its first point is higher. For example,
            	// first z=120 and last z=80 means a reversal, so the line starts at 80. Downward
            	// order does the opposite, and equal heights are never reversed.
            	if(hasFirstPoint && hasLastPoint){
            		
            		// 低いほうから高い方の順
            		if(polylineOrderUpward == true){
            			// Reverses in place, so the profile and every cross-section station below
            			// follow the new direction.
            			if(firstPoint3d.z > lastPoint3d.z){
                            // 逆順処理
                            polyline2dBas[0].reverse();
            			}
            		} else {
            			// Downward order: a first point lower than the last triggers the reversal.
            			if(firstPoint3d.z < lastPoint3d.z){
                            // 逆順処理
                            polyline2dBas[0].reverse();
            			}
            		}
            		
            	} else {
            		// If either endpoint has no elevation, the polyline keeps its file order and
            		// only this warning is added. The record number is 1-based.
            		landReport.report(
                		Reportable.WARNING, shpData.getFileName()
                		     + " レコード番号=" + (ii + 1)
                		     + " 低い方と高い方が判定できません");
            	}
            }
            
    		// 実際の標高データによる縦断面
    		final Polyline3d polyline3dL0 =
    			RectGridXYProfile.getProfile0(rectGridXyBas, polyline2dBas[0]);
    		// The profile follows the possibly reversed line; a null profile skips the record, and
    		// no stream is created for it.
    		if(polyline3dL0 == null){
    			continue;
    		}
    		// 断面1個
    		final DataSetStream stream0 = new DataSetStream(
    			shpData.getFileName(),
    			shpRecord[ii].getAttributeString(fieldNameOpen),  //↑入力のシェープファイルのフィールド名
    			polyline3dL0);
    		// The stream is keyed by the shapefile name and the record's field value, which later
    		// become its output file name. Two records with the same value therefore get the same
    		// output name.
    		dataSetStream.add(stream0);
    		
    		// 縦断面 ポリライン 表示
    		final Polyline3d polyline3d = (Polyline3d)polyline3dL0.clone();
    		// A clone goes to resultInfo, so the display entry is a separate object from the
    		// stream's stored profile.
    		final Point3d point3d = polyline3d.getFirstPoint(); 
    		// The row number here is the 1-based record index, not consecutiveConfirm.
    		resultInfo.addInfo(
    				ii + 1,
    				"断面" + shpData.getFileName()
    				+ " フィールド値=「" + shpRecord[ii].getAttributeString(fieldNameOpen) + "」"
    				+ " 頂点数=" + Fmt.insertComma(polyline3d.size()),
    				polyline3d, point3d, polyline3d);
    		
    		// 横断面の取得開始
    		this.process09(polyline2dBas[0], rectGridXyBas, stream0,
    			             errorInfo, resultInfo);
    	}
    }
    
    /*! ダイアログ 実処理 分離9
     *	@param polyline2d 横断の中心となるポリライン(2次元)
     *	@param rectGridXyBas 作成済みの基本の矩形
     *	@param stream 断面
     *	@param errorInfo エラー情報
     *	@param resultInfo 横断面の結果情報
     */
    private void process09(final Polyline2d polyline2d,
    	                    final RectGridXY rectGridXyBas,
    	                    final DataSetStream stream,
    	                    final CheckInfo errorInfo,
    	                    final CheckInfo resultInfo){
    	
    	// 横断面の取得間隔（メートル）
    	final double crossSectionPitch = tiffElevToSection3Dialog.getCrossSectionPitch();
    	
    	// 横断面の取得幅（片側）（メートル））
    	final double crossSectionWidth = tiffElevToSection3Dialog.getCrossSectionWidth();
    	
    	// 比高
    	final double relativeElevation = tiffElevToSection3Dialog.getRelativeElevation();
    	
        
    	// Stations lie at 0, pitch, 2×pitch… from the line start. For example, with pitch 20 the
    	// distances are 0, 20, 40 and so on, and the loop ends when Geom2d.getPointDistance
    	// returns false.
    	int ii = 0;
    	while(true){
			final double pointDistance = ii * crossSectionPitch;  // 開始点からの距離
			final boolean hasTerminal
			      = Geom2d.getPointDistance(
			          polyline2d.size(),
			          polyline2d.getX(),
			          polyline2d.getY(),
			          pointDistance);
			if(hasTerminal == false){
				break;
			}
			
			// Geom2d returns its point through the static fields intersectionX and intersectionY.
			// They are read right after each call because the next Geom2d call reports through the
			// same fields.
			final double centerX = Geom2d.intersectionX;  // 中心
			final double centerY = Geom2d.intersectionY;
			final Point3d centerPoint3d = new Point3d(
				centerX, centerY, -999d); // 中心
			
			// 中心Zを取得する
			final boolean hasAltitude = rectGridXyBas.getAltitude(centerPoint3d);
			// A centre without elevation ends the whole traversal for this line, not just this
			// station. The point goes to errorInfo, and cross sections already added stay in the
			// stream.
			if(hasAltitude == false){
				ErrorLog.println(
					"TIFFElevToSection3Action::process09 cannot get z for ii = " + ii);
				
				errorInfo.addInfo(
					0,
					"TIFF(標高)からZ値が取得できません",
					centerPoint3d, centerPoint3d);
				
				return;
			}
			// centerZ is the grid elevation written into centerPoint3d by getAltitude.
			final double centerZ = centerPoint3d.z;
			
			// 左右端点の設定(左から)
			final boolean hasLeftTerminal // 左端
			    = Geom2d.getPerpendicularPoint(
			    	polyline2d.size(),
			    	polyline2d.getX(),
			    	polyline2d.getY(),
			    	pointDistance // 開始点からの距離
			    	, true
			    	, crossSectionWidth);
			// The true argument selects the left side, and crossSectionWidth is the one-sided
			// distance from the centre. A failure ends the traversal.
			if(hasLeftTerminal == false){
				ErrorLog.println(
					"TIFFElevToSection3Action::process09 cannot get left terminal ii = " + ii);
				return;
			}
			// The left end is read from the same static Geom2d fields the centre was read from,
			// which now hold the newer result.
			final double leftX = Geom2d.intersectionX;  // 左端
			final double leftY = Geom2d.intersectionY;
			// 断面ポリライン配列
			final Polyline2d polyline2dL0 = new Polyline2d(2);
			// Each side runs from the centre outward, so its first point is the centre and its
			// last point is the outer end.
			polyline2dL0.add(centerX, centerY);  // 中心から
			polyline2dL0.add(leftX, leftY);      // 左端へ
			// 断面ポリライン配列 補間された2次元ポリラインの3次元ポリラインを返す
			final Polyline3d polyline3dL1 =
				RectGridXYProfile.getProfile0(rectGridXyBas, polyline2dL0);
			// A null side profile skips only this station. ii is incremented before continue so
			// the loop moves on to the next distance instead of repeating this one.
			if(polyline3dL1 == null){
				ErrorLog.println(
					"TIFFElevToSection3Action::process09 polyline3dL0 is null for ii = " + ii);
				ii++;
				continue;
			}
			
			// The false argument selects the right side, using the same width and distance as the
			// left.
			final boolean hasRightTerminal // 右端
		        = Geom2d.getPerpendicularPoint(
		                polyline2d.size(),
		                polyline2d.getX(),
		                polyline2d.getY(),
		                pointDistance
		                , false
		                , crossSectionWidth);
	        if(hasRightTerminal == false){
                ErrorLog.println(
                        "TIFFElevToSection3Action::process09 cannot get left terminal ii = " + ii);
				return;
			}
	        // Read immediately after the right-side call, before the static fields can change.
	        final double rightX = Geom2d.intersectionX;  // 右端
	        final double rightY = Geom2d.intersectionY;
	        // 断面ポリライン配列
	        final Polyline2d polyline2dR0 = new Polyline2d(2);
	        polyline2dR0.add(centerX, centerY);  // 中心から
	        polyline2dR0.add(rightX, rightY);    // 右端へ
	        // 断面ポリライン配列 補間された2次元ポリラインの3次元ポリラインを返す
	        final Polyline3d polyline3dR1 =
	            RectGridXYProfile.getProfile0(rectGridXyBas, polyline2dR0);
	        // As on the left, a null profile skips this station only, and neither side is stored
	        // for it.
	        if(polyline3dR1 == null){
	            ErrorLog.println(
	                "TIFFElevToSection3Action::process09 polyline3dR0 is null for ii = " + ii);
                ii++;
                continue;
	        }
			
	        // 比高の標高で横断面を作成する(作成できないときは元の横断面)
			final double centerRelativeZ = centerZ + relativeElevation;  // 比高 中心Z
			// The left and right sides fall back independently, so one side can be rebuilt while
			// the other keeps its full width.
			Polyline3d polyline3dL = polyline3dL1.createPolyline3dAtElevation(centerRelativeZ);  // 比高 左端
			if(polyline3dL == null){
				polyline3dL = polyline3dL1;
			}
			Polyline3d polyline3dR = polyline3dR1.createPolyline3dAtElevation(centerRelativeZ);  // 比高 右端
			if(polyline3dR == null){
				polyline3dR = polyline3dR1;
			}
			
			
			
			// 表示 左

			// 1行追加
			consecutiveConfirm++;
	        // 表示する
			final Polyline3d polyline3d0
			    = (Polyline3d)polyline3dL.clone();  // 中心から左端
			// The left and right rows share one consecutiveConfirm number, so the two sides of a
			// station are listed as a pair.
			final Point3d point3d0 = polyline3d0.getFirstPoint();
            // The reported width is the 2D length of the possibly shortened side, formatted to
            // three decimals, for example 12.345.
            final double polylineLength0 = polyline3d0.getLength2D();  // 2次元の長さ
			resultInfo.addInfo(
			        consecutiveConfirm,
			          "左側 幅=" + Fmt.fmt(polylineLength0, DECIMAL_PLACE_3),
                                polyline3d0,
					point3d0,
					polyline3d0);
			
			// 表示 右
			
			final Polyline3d polyline3d1
			    = (Polyline3d)polyline3dR.clone();    // 中心から右端
			final Point3d point3d1 = polyline3d1.getFirstPoint();
            final double polylineLength1 = polyline3d1.getLength2D();  // 2次元の長さ
            resultInfo.addInfo(
                    consecutiveConfirm,
                      "右側 幅=" + Fmt.fmt(polylineLength1, DECIMAL_PLACE_3),
					polyline3d1,
					point3d1,
					polyline3d1);
			
            // The stream stores the uncloned polylines; the clones above are only for display, and
            // all save methods read these stored ones.
            stream.addPolyline3dCross(polyline3dL, polyline3dR);
            
            // Advances to the next station only after both sides have been stored.
            ii++;
    	}
    	
    	// This trace is reached only when the loop breaks; the early returns above skip it.
    	Chk.wrt("TIFFElevToSection3Action::process09 end");
    }
    
    /**
     * Three decimal places, used for reported widths and for SIM coordinate strings.
     */
    private static final int DECIMAL_PLACE_3 = 3;  // 小数点以下の桁数
    
    /**
     * Passed as the line number to every SIMPoint built in processSaveSimPoint1.
     */
    private static final int SIM_LINE_NUMBER_ZERO = 0;  // SIM点を保存する場合の線番
    
    
    /*! 横断面のシェープファイルのポリゴンを保存する
     *	@param stream j断面
     */
    private void processSaveShpPolygon0(
    	final DataSetStream[] stream){
    	
    	// シェープファイルのポリゴンを保存する場合のシェープファイル保存のフォルダ
        final String saveShpPolygon = this.tiffElevToSection3Dialog.getSaveShpPolygon();
		// An empty setting means shapefile polygon output was not requested, and the method
		// returns silently.
		if(saveShpPolygon == null || saveShpPolygon.length() == 0){
			return;
		}
		
		final File saveShpPolygonFolder = new File(saveShpPolygon);
		// A missing folder gives one warning and no stream is saved.
		if(saveShpPolygonFolder.exists() == false){
	            landReport.report(
	            Reportable.WARNING, saveShpPolygonFolder.getAbsolutePath() + "　ポリゴンのシェープファイル保存のフォルがありませ");
			return;
		}
		
		// 断面からシェープファイルのマルチポリゴンを保存する
		for(int ii = 0; ii < stream.length; ii++){
			// Each stream writes its own shapefile into the same folder.
			this.processSaveShpPolygon1(stream[ii], saveShpPolygonFolder);
		}
    }
    
    /*! 断面からシェープファイルのマルチポリゴンを保存する
     *	@param stream j断面
     *	@param saveFolder 保存のフォルダ
     */	
    private void processSaveShpPolygon1(
    	final DataSetStream stream,
    	final File saveFolder){
    	
    	// マルチポリゴンを作成する
    	final PolygonOutside[] polygonOutside = stream.createPolygonOutside(null);
        // Null when the stream has fewer than two cross sections or when any polygon-building step
        // fails; no file is written then.
        if(polygonOutside == null){
           return;
        }
       
        // 出力ファイル名
        final String saveShpFileName = 
			stream.getFileNameForSave(); // 出力シェープファイル名
	// The output name comes from getFileNameForSave with ".shp" appended.
	final File saveShpFile = 
		new File(saveFolder, saveShpFileName + ".shp");  // シェープファイル
		
    	// Builds a one-field schema: field ID, type 'N', width 9, no decimals, with both
    	// digital-map flags set to 0.
    	final String[] fieldNameOpen = new String[1];
    	final char[] fieldType = new char[1];
    	final int[] width = new int[1];
    	final int[] decimalOpen = new int[1];
    	final int[] digitiSudeko = new int[1];  // デジタル測平図用 0か1
    	final int[] digitiLaySudeko = new int[1]; // デジタル測平図用 0か1
    	
    	// 0 ID(Integer)
    	fieldNameOpen[0] = FIELD_NAME_ID;
    	fieldType[0]  = 'N';
    	width[0] = 9;
    	decimalOpen[0] = 0;
    	digitiSudeko[0] = 0;
    	digitiLaySudeko[0] = 0;
    	
        final SHPData newShpData = new SHPData(
        	15,
        	saveShpFile.getName(),
        	saveShpFile.getAbsolutePath(),
        	fieldNameOpen,
        	fieldType,
        	width,
        	decimalOpen,
            digitiSudeko,
            digitiLaySudeko,
        	landReport);
        // The new data is made editable before any records are added.
        newShpData.setEditable();  // 編集可能にする
        
        // 新規シェープファイル作成
        for(int ii = 0; ii < polygonOutside.length; ii++){
            // Each polygon becomes one record, with IDs numbered 1, 2, 3… in polygon order.
            final SHPRecord record = newShpData.createNewRecord();
            // フィールドの属性セット
            record.setAttributeInt(FIELD_NAME_ID, ii + 1);
            // マルチポリゴン追加
            SHPRecordUtil.addPolygonOutside(record, polygonOutside[ii]);
            newShpData.addRecord(record);
        }
        
        // Only alive records are counted; with zero records no shapefile and no PRJ are written.
        final int recordCount = newShpData.getRecordCountAlive();
        if(recordCount > 0){
            // The writer's trial flag is true exactly when hasLicense is false.
            final boolean writeSoryokuban = hasLicense == false;  // 試用のときtrue
            // 保存
	            final boolean writeSHPFile = SHPWriteUtil.writeShpFile(
	                newShpData,
	                saveShpFile,
	                landReport,
	                "レコード数=" + recordCount,  // 幾何図形ファイル保存のときのみ表示する文字列
	                writeSoryokuban);
            // The PRJ is written only after a successful shapefile write, using the new data's
            // full name and the dialog's coordinate system number.
            if(writeSHPFile == true){
                // PRJファイル書き出し
                final int coordinateSystemNumber
                    = this.tiffElevToSection3Dialog.getCoordSystemNumber();  // 座標系番号
                PRJWriter.writePrjFile(
                    newShpData.getFullName(), coordinateSystemNumber, landReport);
            }
        }
    }
    
    /*! DXF(3D)保存
     *	@param stream j断面
     */
    private void processSaveDxf3D0(
    	final DataSetStream[] stream){
    	
    	// DXF(3D)保存のフォルダ
        final String saveDxf3D = this.tiffElevToSection3Dialog.getSaveDxf3D();
		// As with the other savers, an empty folder setting means DXF output was not requested.
		if(saveDxf3D == null || saveDxf3D.length() == 0){
			return;
		}
		
		final File saveDxf3DFolder = new File(saveDxf3D);
		// A missing folder gives one warning and skips DXF output for every stream.
		if(saveDxf3DFolder.exists() == false){
	            landReport.report(
	            Reportable.WARNING, "DXF(3D)保存のフォルダ「" + saveDxf3DFolder.getAbsolutePath() + "」がありませ");
			return;
		}
		
		// 断面全部にDXF(3D)保存する
		for(int ii = 0; ii < stream.length; ii++){
			// Each stream is written to its own DXF file.
			this.processSaveDxf3D1(stream[ii], saveDxf3DFolder);
		}
    }
    
    /*! DXF(3D)保存
     *	@param stream 断面
     *	@param saveDxf3DFolder DXF(3D)保存のフォルダ
     */
    private void processSaveDxf3D1(
    	final DataSetStream stream, final File saveDxf3DFolder){
    	
    	// The name is shared with the other outputs; only the extension ".dxf" differs.
    	final String saveShpFileName = 
			stream.getFileNameForSave(); // 出力シェープファイル名
	    final File saveShpFile = 
		    new File(saveDxf3DFolder, saveShpFileName + ".dxf");  // 出力ですDXFファイル
	    
	    // getPolyline3dLongitudinal returns a clone of the stored profile.
	    final Polyline3d polyline3dLongitudinal = stream.getPolyline3dLongitudinal();  // 縦断面ポリライン
	    
	    
	    // 全部 クラスに追加
	    final DXFData dxfData
	        = new DXFData(null, saveShpFile.getName(), saveShpFile.getAbsolutePath());
	    // Layer "0" holds the profile and layer LAYER_NEME_1 holds every cross section.
	    dxfData.addLayer("0", 7, 0); // レイヤ0
	    dxfData.addLayer(LAYER_NEME_1, 5, 0); // レイヤ1
	    
	    // 縦断面 追加
	    int polylineCount = 0;
	    // polylineCount counts every added polyline: one profile plus two per station, for example
	    // 1 + 2×10 = 21 for ten stations.
	    dxfData.addPolyline(polyline3dLongitudinal, "0");  // レイヤ0
	    polylineCount++;
	    
	    
	    // 横断面 追加(リストからラインを取得)
        final DataSetCross[] dataSetCross = stream.getDataSetCross(); 
        // getDataSetCross returns null for fewer than two stations, so such a stream writes only
        // the profile.
        if(dataSetCross != null){
        	for(int ii = 0; ii < dataSetCross.length; ii++){
        		dxfData.addPolyline(dataSetCross[ii].polyline3dL, LAYER_NEME_1); // レイヤ1
        		polylineCount++;
        		dxfData.addPolyline(dataSetCross[ii].polyline3dR, LAYER_NEME_1); // レイヤ1
        		polylineCount++;
        	}
        }
        
        // The data extent is updated after all polylines are added and before writing.
        dxfData.updateDataRect();
        
        // 保存 レポート表示あり
	    final boolean writeDXF = dxfData.writeToFile(
	    	dxfData.getFullName(), null, false, landReport);
	    	
	    // On success the save is reported with the polyline count; on failure only ErrorLog
	    // receives the path.
	    if(writeDXF == true){
	    	landReport.reportSave(
	    		saveShpFile, "ポリライン数=" + Fmt.insertComma(polylineCount));
	    } else {
            ErrorLog.println(
                    "TIFFElevToSection3Action::processSaveDxf3D1 cannot save " + saveShpFile.getAbsolutePath());
	    }
	    
	    
	    
    }
    
    /*! SIM点保存
     *	@param stream j断面
     */
    private void processSaveSimPoint0(
    	final DataSetStream[] stream){
    	
    	// SIM点保存のフォルダ
        final String saveSimPoint = this.tiffElevToSection3Dialog.getSaveSimPoint();
		// An empty setting means SIM output was not requested.
		if(saveSimPoint == null || saveSimPoint.length() == 0){
			return;
		}
		
		final File saveSimPointFolder = new File(saveSimPoint);
		// A missing folder gives one warning and skips SIM output for all streams.
		if(saveSimPointFolder.exists() == false){
	            landReport.report(
	            Reportable.WARNING, "SIM保存のフォルダ「" + saveSimPointFolder.getAbsolutePath() + "」がありませ");
			return;
		}
		
		// 断面全部に対してSIMファイルを保存する
		for(int ii = 0; ii < stream.length; ii++){
			// Each stream produces its own SIM file.
			this.processSaveSimPoint1(stream[ii], saveSimPointFolder);
		}
    }
    
    /*! 断面1個SIM点保存
     *	@param stream 断面
     *	@param saveSimPointFolder SIM点保存のフォルダ
     */
    private void processSaveSimPoint1(
    		final DataSetStream stream, final File saveSimPointFolder){
    	
    	// The same base name as the other outputs, with ".sim" appended.
    	final String saveShpFileName = 
			stream.getFileNameForSave(); // 出力シェープファイル名
	    final File saveShpFile = 
		    new File(saveSimPointFolder, saveShpFileName + ".sim");  // 出力ですSIMファイル
	    
		final DataSetCross[] dataSetCross = stream.getDataSetCross();
		// With fewer than two stations no SIM file is created and nothing is reported.
		if(dataSetCross == null){
			return;
		}
		
		// SIMデータ
	    final SIMData simData = new SIMData(
	    	saveShpFile.getName(), saveShpFile.getAbsolutePath());

	    // pointIdCount runs across both sides. For example, station 1 gives ids 1 (L_1) and 2
	    // (R_1), and station 2 gives 3 (L_2) and 4 (R_2). pointCount tracks the same total.
	    int pointCount = 0;
	    int pointIdCount = 0;
	    for(int ii = 0; ii < dataSetCross.length; ii++){
	    	// The last point of each side polyline is used, which is the side's outer end because
	    	// each side was built from the centre outward.
	    	final Point3d pLeft  = dataSetCross[ii].polyline3dL.getLastPoint();
	    	final Point3d pRight = dataSetCross[ii].polyline3dR.getLastPoint();
	    	if(pLeft != null){
	    		pointIdCount++;
                final String idName = "L_" + (ii + 1);
                
                // Each point carries coordinates formatted to three decimals as well as the raw
                // doubles.
                final SIMPoint simPoint = new SIMPoint(
                	pointIdCount,
                	idName,
                	Fmt.fmt(pLeft.x, DECIMAL_PLACE_3),
                	Fmt.fmt(pLeft.y, DECIMAL_PLACE_3),
                	Fmt.fmt(pLeft.z, DECIMAL_PLACE_3), 
			    pLeft.x,
			    pLeft.y,
			    pLeft.z,
                	simData,
		        SIM_LINE_NUMBER_ZERO);
                simData.addPoint(simPoint);
                pointCount++;
	    	}
	    	if(pRight != null){
	    		pointIdCount++;
                final String idName = "R_" + (ii + 1);
                
                final SIMPoint simPoint = new SIMPoint(
                   	    pointIdCount,
                   	    idName,
                   	    Fmt.fmt(pRight.x, DECIMAL_PLACE_3),
                   	    Fmt.fmt(pRight.y, DECIMAL_PLACE_3),
                   	    Fmt.fmt(pRight.z, DECIMAL_PLACE_3),
				pRight.x,
				pRight.y,
				pRight.z,
                   	    simData,
		        SIM_LINE_NUMBER_ZERO);
                simData.addPoint(simPoint);
                pointCount++;
	    	}
	    }
	    
	    // SIM保存
        final SIMWriter simWriter = new SIMWriter();
        
	    // The limit flag is true exactly when hasLicense is false.
	    final boolean withLimit // true=制限あり
	        = hasLicense == false;
	        
        simWriter.writeSimFile(
	    	saveShpFile.getAbsolutePath(),
        	simData,
        	landReport,
        	withLimit);
        // The save is reported with the point count after writeSimFile; no result from the write
        // is checked here.
        landReport.reportSave(saveShpFile, "A01の数=" + Fmt.insertComma(pointCount));
    }
    
    
    /*! 斜め端検討用kmlを保存する
     *	@param dataSetStream j断面
     */
    private void processSaveKml0(
    	final DataSetStream[] dataSetStream){
    	
    	// kml保存
        final String saveKml = this.tiffElevToSection3Dialog.getSaveKml();
		// An empty setting means KML output was not requested.
		if(saveKml == null || saveKml.length() == 0){
			return;
		}
		
		final File saveKmlFolder = new File(saveKml);
		// A missing folder gives one warning and skips KML output for every stream.
		if(saveKmlFolder.exists() == false){
	            landReport.report(
	            Reportable.WARNING, "kml保存のフォルダ「" + saveKmlFolder.getAbsolutePath() + "」がありませ");
			return;
		}
		
		// 断面全部に対してkmlファイルを保存する
		for(int ii = 0; ii < dataSetStream.length; ii++){
			// Each stream gets its own KML file.
			this.processSaveKml1(dataSetStream[ii], saveKmlFolder);
		}
    }
    
    /*! 横断面の斜め端kmlを保存する
     *	@param dataSetStream j断面
     *	@param saveKmlFolder kml保存のフォルダ
     */
    private void processSaveKml1(final DataSetStream dataSetStream,
                                 final File saveKmlFolder){
        // 出力ファイル名
        final String saveShpFileName = 
	    		dataSetStream.getFileNameForSave(); // 出力シェープファイル名
        // The same base name as the other outputs, with ".kml" appended.
        final File saveFileKml = new File(
        	saveKmlFolder, saveShpFileName + ".kml");
        // KMLの配列
        final ArrayList tmp = new ArrayList(10000);
        
        // 縦断面 追加
        tmp.add(dataSetStream.getPolyline3dLongitudinal().clone());  // 縦断面ポリラインを追加する
        
        // Cross sections are appended after the profile, left then right for each station; with
        // fewer than two stations only the profile is written.
        final DataSetCross[] dataSetCross =
        	  dataSetStream.getDataSetCross();
    	if(dataSetCross != null){
       	    for(int ii = 0; ii < dataSetCross.length; ii++){
    	    	tmp.add(dataSetCross[ii].polyline3dL.clone());  // 横断面ポリラインを追加する
       	    	tmp.add(dataSetCross[ii].polyline3dR.clone());  // 横断面ポリラインを追加する
    	    }
    	}
    	
    	// All collected polylines go into one KML together with the dialog's coordinate system
    	// number.
    	KMLSaveUtil.saveKmlFile(
        	saveShpFileName, 
        	Polyline3dUtil.systemArraycopy(tmp),
        	this.tiffElevToSection3Dialog.getCoordSystemNumber(), // 座標系番号,
        	saveFileKml,
    	        landReport);
    }
    
    /*! 断面
     */
    private class DataSetStream{
   		
        /*！ファイル名
         */
    	String fileNameOpenShp;
    	
        /*！入力のシェープファイルのフィールド名
         */
    	String stringFieldValue;
   		
        /*！縦断面ポリライン
         */
   	    Polyline3d polyline3dLongitudinal;
    	    
    	/*！DataSetCrossのArrayList
    	 */
    	private ArrayList arrayListDataSetCross
    	    = new ArrayList(1000);
    	
    	/*！基本の矩形
    	 */
    	private RectGridXY rectGridXy;
    	    
    	/*! コンストラクタ
    	 */
    	DataSetStream(final String fileNameOpenShp,
    		            final String stringFieldValue,
    		            final Polyline3d polyline3dLongitudinal){
    		// The constructor stores the values as given; cross sections are added later through
    		// addPolyline3dCross, and the grid through setRectGridXy.
    		this.fileNameOpenShp = fileNameOpenShp;
    		this.stringFieldValue = stringFieldValue;
    		this.polyline3dLongitudinal = polyline3dLongitudinal;
    	}
    	
    	/*! 基本の矩形
    	 */
    	void setRectGridXy(final RectGridXY rectGridXy){
    		// Set by process06 after all streams for the file are built; createPolygonOutside
    		// reads it for Z values.
    		this.rectGridXy = rectGridXy;
    	}
    	
        /*! 保存用のファイル名前
         *	@return 保存用のファイル名前
         */
    	String getFileNameForSave(){
    		// This inner class reads the outer dialog, so names follow the dialog's current mode.
    		// In file mode the field value alone is used; otherwise the name is
    		// StringUtil.getBodyName of the shapefile name, then "_", then the value.
    		if(tiffElevToSection3Dialog.isFileOrFolderFile()){  // ファイルorフォルダ
    			return this.stringFieldValue;
    		}
    		final String fileName = 
        		StringUtil.getBodyName(this.fileNameOpenShp) + "_" + this.stringFieldValue;
    		return fileName;
    	}
    	
        /*! 縦断面Polyline3d
         *	@return 縦断面Polyline3d
         */
    	Polyline3d getPolyline3dLongitudinal(){
    		// Returns a clone rather than the stored polyline, so callers such as the DXF and KML
    		// savers never receive the stored reference.
    		return (Polyline3d)this.polyline3dLongitudinal.clone();
    	}
    	
        /*! リストから横断面 2次元
         *  @param polyline3dL 左
         *  @param polyline3dR 右
         */
    	void addPolyline3dCross(
    		final Polyline3d polyline3dL,
    		final Polyline3d polyline3dR){
    		
    		// Stations are appended in traversal order; createPolygonOutside relies on this order
    		// to join neighbouring stations.
    		final DataSetCross cross = new DataSetCross(polyline3dL, polyline3dR); 
    		this.arrayListDataSetCross.add(cross);
    		
    	}
    	
        /*! 横断面
         *  @return 横断面 配列
         */
    	DataSetCross[] getDataSetCross(){
    		// Zero stations and one station both return null, because the savers need at least two
    		// stations.
    		if(this.arrayListDataSetCross.isEmpty()){
    			return null;
    		}
    		if(this.arrayListDataSetCross.size() <= 1){
    			return null;
    		}
    		// The list is copied into a typed array; later changes to the list do not affect the
    		// returned array.
    		final Object[] obj = this.arrayListDataSetCross.toArray();
    		final DataSetCross[] dataSetCross = new DataSetCross[obj.length];
    		System.arraycopy(obj, 0, dataSetCross, 0, obj.length);
    		
    		return dataSetCross;
    	}
    	
    	
        /*! 面的考慮のマルチポリゴンを作成する
         *	@param info ポリラインの解析情報
         *  @return 面的考慮のマルチポリゴン
         */
    	PolygonOutside[] createPolygonOutside(final CheckInfo info){
    		// Polygons join neighbouring stations, so zero or one station gives null.
    		if(this.arrayListDataSetCross.isEmpty()){
    		    return null;
    		}
    		final int crossCount = this.arrayListDataSetCross.size();
    		if(crossCount <= 1){
    			return null;
    		}
		
    		// The stations are copied into a typed array for indexed access.
    		final Object[] obj1 = this.arrayListDataSetCross.toArray();
    		final DataSetCross[] dataSetCross = new DataSetCross[obj1.length];
    		System.arraycopy(obj1, 0, dataSetCross, 0, obj1.length);
    		
	        // 面的考慮のポリゴン(MP) 作成する
	        final ArrayList tmp1 = new ArrayList(crossCount * 2);  //横断の本数は倍になる
			// polylineIndex always equals ii-1, so each quadrilateral joins station ii-1 to
			// station ii. For example, four stations give three quadrilaterals.
			int polylineIndex = 0;
			for(int ii = 1; ii < crossCount; ii++){
			    // The outer ends are taken in the order L0, L1, R1, R0, which walks around the
			    // strip between the two stations.
			    final Point3d pointL0 = dataSetCross[polylineIndex].polyline3dL.getLastPoint();
			    final Point3d pointL1 = dataSetCross[ii].polyline3dL.getLastPoint();
			    final Point3d pointR1 = dataSetCross[ii].polyline3dR.getLastPoint();
			    final Point3d pointR0 = dataSetCross[polylineIndex].polyline3dR.getLastPoint();
			    
			    // 四角を作る
			    final Polyline3d polyline3d0 = new Polyline3d(5);
				polyline3d0.add(pointL0);
				polyline3d0.add(pointL1);
				polyline3d0.add(pointR1);
				polyline3d0.add(pointR0);
				// The first point is repeated so the ring is closed.
				polyline3d0.add(pointL0);  // 閉じるようにする
				// 自己交差の考慮をする null
				final Polyline3d[] polyline3dDivide
				    = Polyline3dUtil.divideAtSelfIntersection1(polyline3d0, null);
				// 右回りを調べる
				for(int jj = 0; jj < polyline3dDivide.length; jj++){
				    // Pieces with negative signed 2D area are reversed, so every ring is oriented
				    // the same way before Area2Util.getAdd combines them.
				    final double area2d = polyline3dDivide[jj].getArea2D();
				    if(area2d < 0d){ // 右回り
					    polyline3dDivide[jj].reverse();  // 左回りにする
				    }
					// Every piece is kept, whether or not it was reversed.
					tmp1.add(polyline3dDivide[jj]);
				}
    			// Advances the previous-station index together with ii.
    			polylineIndex++;
    		}
    		
            // 面的考慮のポリゴン(MP) 配列にする
            final Polyline3d[] polyline3d2 = Polyline3dUtil.systemArraycopy(tmp1);
            // A null array is logged and ends polygon creation for this stream.
            if(polyline3d2 == null){
            	ErrorLog.println(
            			"TIFFElevToSection3Action::DataSetStream::createPolygonOutside "
            			+ "polyline3d2 is null");
            	return null;
            }
    		
    		// 面積を加えていった結果を配列で取得する
    		final Polyline3d[] polyline3d3 = Area2Util.getAdd(polyline3d2);
            if(polyline3d3 == null){
            	ErrorLog.println("TIFFElevToSection3Action::DataSetStream::createPolygonOutside "
            			+ "polyline3d3 is null");
            	return null;
            }
            Chk.wrt("TIFFElevToSection3Action::DataSetStream::createPolygonOutside "
            		+ "polyline3d3.length = " + polyline3d3.length);
    		
            // デバッグ
            if(info != null){  // デバッグによるマルチポリゴン保存
        		for(int jj = 0; jj < polyline3d3.length; jj++){
        			final Polyline3d polyline3d
        			    = (Polyline3d)polyline3d3[jj].clone();
        			final Point3d point3d = polyline3d.getFirstPoint();
        			info.addInfo(jj + 1, (jj + 1) + "/" + polyline3d3.length + " 合成したポリゴン",
        				polyline3d, point3d, polyline3d);
        		}
            }
            
            
    		// 面的考慮のポリゴン(MP)配列にする
    		final PolygonOutside[] polygonOutside1
    		    = PolygonCheckerUtil.createPolylgonOutside(polyline3d3);
    		// A null result is logged, and the stream writes no shapefile.
    		if(polygonOutside1 == null){
    			ErrorLog.println(
    				"TIFFElevToSection3Action::DataSetStream::createPolygonOutside "
    				+ "polygonOutside is null");
    			return null;
    		}
    		Chk.wrt("TIFFElevToSection3Action::DataSetStream::createPolygonOutside "
    				+ "polygonOutside.length = " + polygonOutside1.length);
    		
            // 基本の矩形により、マルチポリゴンのZ値を更新する
            if(this.rectGridXy != null){
                // Z values are set from the grid only when process06 attached one; otherwise the
                // polygons keep their existing Z values.
                PolygonOutsideUtil.setZ(polygonOutside1, this.rectGridXy);
            }
    		
    		return polygonOutside1;
    	}
    	   
    	
    }
    
    
    /*! 横断
     */
    private class DataSetCross{
    	/**
    	 * The left and right sides of one station, each running from the centre outward; they are
    	 * final and set once in the constructor.
    	 */
    	final Polyline3d polyline3dL;
    	final Polyline3d polyline3dR;
    	DataSetCross(final Polyline3d polyline3dL, final Polyline3d polyline3dR){
    		this.polyline3dL = polyline3dL;
    		this.polyline3dR = polyline3dR;
    	}
    }
    
    
    
}
