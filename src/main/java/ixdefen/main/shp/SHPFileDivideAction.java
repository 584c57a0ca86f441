/*
 * Splits one loaded polygon shapefile into two new shapefiles, one for records inside a closed
 * polygon the user has selected and one for records outside it. actionPerformed checks the loaded
 * data and the selection, makes a clockwise copy of the selected polyline, and asks through a
 * dialog which file to split. It then starts a background thread. On that thread process0 manages
 * the cursor and out-of-memory handling, and process1 reports and redraws. process2 triangulates
 * the reference polygon, builds both outputs with createShpData and sends each record to process3,
 * which picks a side and copies the record with addRecord. Cancellation is read from the inherited
 * measureCanceled flag between steps and after each record.
 */
package ixdefen.main.shp;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.SelectManager;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * シェープファイル分割
 */
public class SHPFileDivideAction extends MeasurableAction {
    private static final long serialVersionUID=1L;
    private static final String MENU_NAME="ファイル分割";
    private AppMediator appMediator;
    /**
     * Created on first use and kept afterwards, so later runs reuse the same dialog window and
     * only reinitialise its file list.
     */
    private SHPFileDivideDialog shpFileDivideDialog;
    /**
     * コンストラクタ
     */
    public SHPFileDivideAction(AppMediator appMediator) {
        super(MENU_NAME+"...");
        this.appMediator=appMediator;
        return;
    }
    /**
     * 処理
     */
    public void actionPerformed(ActionEvent e) {
        // Measurement state is initialised first, before any of the early returns below.
        super.measureInitialize(); //計測用初期化
        SHPData [] shpDataArray=appMediator.getShpDataArray(true); //シェープデータ
        if (shpDataArray==null) {
            OkHelpDialog.showDialog(
                MENU_NAME,
                "シェープデータがありません",
                "SHPFileDivideDialog",
                appMediator.getLandFrame());
            return;
        }
        //ポリゴンのみ1次元配列へ転記
        ArrayList<SHPData> arrayList=new ArrayList<SHPData>(shpDataArray.length);
        for (int i=0;i<shpDataArray.length;++i) {
            if (shpDataArray[i].isPolygon()) arrayList.add(shpDataArray[i]);
        }
        int size=arrayList.size();
        if (size==0) {
            OkHelpDialog.showDialog(
                MENU_NAME,
                "ポリゴンのシェープデータがありません",
                "SHPFileDivideDialog",
                appMediator.getLandFrame());
            return;
        }
        String [] fileNames=new String[size];
        for (int i=0;i<size;++i) fileNames[i]=arrayList.get(i).getFileName();
        SelectManager selectManager=appMediator.getSelectManager();
        // Two separate checks: one for nothing selected at all, and one for a selection that
        // yields no polyline.
        if (selectManager.getSelectedObject()==null) {
            appMediator.showWarningDialog(MENU_NAME,"参照するポリゴンが選択されていません");
            return;
        }
        //*-----------------------------------
        //* 選択されているポリゴンを得る
        //*-----------------------------------
        Polyline3d selectedPolyline=selectManager.getSelectedPolyline(); //選択されている線形を得る
        if (selectedPolyline==null) {
            appMediator.showWarningDialog(MENU_NAME,"参照するポリゴンが選択されていません");
            return;
        }
        if (!selectedPolyline.isClosed()) {
            appMediator.showWarningDialog(MENU_NAME,"選択されている図形は閉じたポリゴンになっていません");
            return;
        }
        // The signed area does two jobs: zero rejects degenerate shapes, and the sign gives the
        // winding. For example, a unit square listed one way gives +1.0 and listed the other way
        // gives -1.0.
        double area=selectedPolyline.getArea2D(); //線形の符号付面積
        if (area==0.0) {
            appMediator.showWarningDialog(MENU_NAME,"選択されている図形の面積がゼロです");
            return;
        }
        Polyline3d refPolyline=(Polyline3d)selectedPolyline.clone(); //選択された線形
        // The reversal is applied to the clone, not to selectedPolyline, so that later steps
        // always receive a reference polygon in one fixed winding.
        if (area<0.0) refPolyline.reverse(); //逆順(反時計回り)の場合は時計回りにする
        //*-----------------------------------
        //* ダイアログ表示
        //*-----------------------------------
        LandFrame landFrame=appMediator.getLandFrame();
        // Only the first creation packs and centres the window, so a dialog the user has moved
        // stays where it was on later runs.
        if (shpFileDivideDialog==null) {
            shpFileDivideDialog=new SHPFileDivideDialog(MENU_NAME,appMediator);
            shpFileDivideDialog.initialize(fileNames); //ダイアログ初期化
            shpFileDivideDialog.pack(); //ウインドウの自然なサイズ取得
            shpFileDivideDialog.setLocationToCenter(landFrame); //位置調整
        } else {
            shpFileDivideDialog.initialize(fileNames); //ダイアログ初期化
        }
        // The isOK check that follows relies on this call returning only after the dialog has been
        // closed.
        shpFileDivideDialog.setVisible(true);
        //*-----------------------------------
        //* SHPデータを得る
        //*-----------------------------------
        if (!shpFileDivideDialog.isOK()) return; //キャンセル時
        // getIndex refers to positions in arrayList, the polygon-only list, not to positions in
        // shpDataArray.
        SHPData shpDataSrc=arrayList.get(shpFileDivideDialog.getIndex()); //分割する元のシェープファイル
        appMediator.messageToStatusbar(null); //ステータスバークリア
        //*-----------------------------------
        //* 処理
        //*-----------------------------------
        appMediator.popReportPanel(); //レポートパネルを前面に出す
        // The split runs off the event thread, so this method returns at once while the work
        // continues in the background.
        spawn(shpDataSrc,refPolyline); //シェープファイル分割
        return;
    }
    /**
     * 分割処理実行
     */
    private void spawn(final SHPData shpDataSrc,final Polyline3d polyline3dRef) {
        Runnable runnable=new Runnable() {
            public void run() {process0(shpDataSrc,polyline3dRef);}
        };
        Thread thread=new Thread(runnable);
        thread.start();
        return;
    }
    /**
     * 分割処理
     */
    private void process0(SHPData shpDataSrc,Polyline3d polyline3dRef) {
        LandFrame landFrame=appMediator.getLandFrame();
        // The caller's cursor is saved so that the finally block can restore it whether the split
        // ends normally, is cancelled, or runs out of memory.
        Cursor keepCursor=landFrame.getCursor(); //カーソルキープ
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR)); //待ちカーソル
        try {
            // The monitor thread is started before the work begins, so progress fields set in
            // process2 can be shown while records are processed.
            MonitorMulti monitorMulti=new MonitorMulti(this,MENU_NAME);
            monitorMulti.spawn(appMediator.getLandFrame()); //モニタースレッド実行
            process1(shpDataSrc,polyline3dRef,monitorMulti); //*** 分割 ***
        } catch (OutOfMemoryError e) {
            System.gc();
            LandReport landReport=appMediator.getLandReport();
            landReport.report(Reportable.WARNING,"メモリ不足のためファイル分割が実行できませんでした");
            landReport.report(Reportable.SEPARATOR,null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(keepCursor);
            // Set in finally so the done flag is raised on every exit path, including after an
            // out-of-memory error.
            measureProcessDone=true;
        }
        return;
    }
    /**
     * 分割処理１
     */
    private void process1(
        final SHPData shpDataSrc,
        final Polyline3d polyline3dRef,
        final MonitorMulti monitorMulti) {

        Performance performance=new Performance(); //パフォーマンスインスタンス
        LandReport landReport=appMediator.getLandReport(); //レポート出力用
        landReport.report(Reportable.REPORT,"ファイル分割開始...");
        appMediator.messageToStatusbar("ファイル分割開始..."); //ステータスバーに経過表示
        CheckInfo checkInfo=new CheckInfo(100);
        process2(
            shpDataSrc,         //シェープファイル
            polyline3dRef,      //参照ポリゴン(時計回り)
            checkInfo,          //チェック結果
            monitorMulti);      //モニタマルチ
        //計測・報告
        if (measureCanceled) landReport.report(Reportable.REPORT,"処理を途中でキャンセルしました");
        appMediator.draw2D(); //2D表示
        appMediator.updateDraw(); //3D表示
        performance.report(landReport); //パフォーマンス報告
        landReport.report(Reportable.REPORT,"ファイル分割終了"); //終了報告
        landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true)); //メモリ状況報告
        appMediator.messageToStatusbar("ファイル分割終了"); //ステータスバーに経過表示
        if (!measureCanceled) { //キャンセルされていない場合にチェック実行
            appMediator.setCheckInfoChecked(checkInfo,MENU_NAME); //チェック結果登録
            // The check list panel is brought forward only when at least one check entry was
            // recorded.
            if (checkInfo.size()>0) appMediator.popCoordListPanelChecked(); //チェックリストを前面に出す
        }
        appMediator.showReportLastRow(); //レポートの最後の行を表示
        return;
    }
    /**
     * 分割処理２
     */
    private void process2(
        final SHPData shpDataSrc,
        final Polyline3d polyline3dRef,
        final CheckInfo checkInfo,
        final MonitorMulti monitorMulti) {

        LandReport landReport=appMediator.getLandReport(); //レポート出力用

        //*-----------------------------------
        //* レコードの確認
        //*-----------------------------------
        SHPRecord [] shpRecordArray=shpDataSrc.getRecordArrayAlive(); //処理対象のSHPレコード(ゼロの場合はnull)
        // A source with no alive records stops here, before any output data is created.
        if (shpRecordArray==null) {
            appMediator.showWarningDialog(MENU_NAME,shpDataSrc.getFileName()+"にはレコードがありません");
            return;
        }
        //*-----------------------------------
        //* 参照データのTIN化
        //*-----------------------------------
        //--- 参照ポリゴンの矩形を得る
        Rect2d rectPolyline=new Rect2d();
        polyline3dRef.getRectangle(rectPolyline); //参照ポリゴンの矩形
        //--- 参照ポリゴンのTIN化
        TriPointTile tableTIN=TINUtil.createLoopTIN( //内部TIN
            polyline3dRef.size(),polyline3dRef.getX(),polyline3dRef.getY(),  //ぐるっと一周の線形
            null,rectPolyline,0.0);  // 高さなし、参照ポリゴンの矩形、パディングなし
        if (tableTIN==null) {
            landReport.report(Reportable.WARNING,"ポリゴン内部のTINが作成できませんでした");
            return;
        }
        // Cancellation is checked after the triangulation, which may take some time, and before
        // the output data is built.
        if (measureCanceled) return;
        //*-----------------------------------
        //* 内側シェープ・外側シェープ
        //*-----------------------------------
        SHPData shpDataInside=createShpData(shpDataSrc,true); //内側シェープ
        SHPData shpDataOutside=createShpData(shpDataSrc,false); //外側シェープ

        //*-----------------------------------
        //* 分割処理
        //*-----------------------------------
        measureString0=shpDataSrc.getFileName(); //説明
        measureCountAll=shpRecordArray.length; //データ個数
        for (int i=0;i<shpRecordArray.length;++i) {
            // The counter is set before each record is processed. With 10 records it runs from 0
            // to 9 inside the loop and never equals measureCountAll there.
            measureCountCurrent=i; //現在カウンタ
            process3(
                shpRecordArray[i],  //SHPレコード
                tableTIN,           //参照ポリゴン内部TIN
                polyline3dRef,      //参照ポリゴン
                rectPolyline,       //参照ポリゴンの矩形
                shpDataInside,      //内部シェープ
                shpDataOutside);    //外部シェープ
            // On cancel the method returns before saving, so neither output is written and the
            // table panel is not refreshed.
            if (measureCanceled) return; //キャンセル処理
        }
        //*-----------------------------------
        //* 内外のシェープを保存
        //*-----------------------------------
        Color color=null; //未使用
        CheckInfo localCheckInfo=null; //未使用
        SHPReadPanel shpReadPanel=null; //未使用
        int n; //レコード数
        n=shpDataInside.getRecordSize(); //内部ポリゴン数
        landReport.report(Reportable.REPORT,shpDataInside.getFileName()+"のポリゴン数="+n);
        // The edit count is raised just before saving, and only for a side that received at least
        // one record.
        if (n>0) {
            shpDataInside.incrementEditCount(); //出力データとする
            SHPReadAction.process5( //*** 保存 ***
                shpDataInside, //内部ポリゴン
                8, //保存モード
                shpDataInside.getFileName(), //ファイル名
                MENU_NAME, //タイトル
                0f, //マッチング幅
                color, //色(未使用)
                true, //クローズ要チェック
                localCheckInfo, //チェック結果(未使用)
                shpReadPanel, //シェープ読み込みパネル(未使用)
                appMediator, //アプリケーション間連絡
                false); //マルチスレッドでない場合
        }
        n=shpDataOutside.getRecordSize(); //外部ポリゴン数
        landReport.report(Reportable.REPORT,shpDataOutside.getFileName()+"のポリゴン数="+n);
        // The outside side is saved with the same arguments as the inside side; only the data and
        // its file name differ.
        if (n>0) {
            shpDataOutside.incrementEditCount(); //出力データとする
            SHPReadAction.process5( //*** 保存 ***
                shpDataOutside, //外部ポリゴン
                8, //保存モード
                shpDataOutside.getFileName(), //ファイル名
                MENU_NAME, //タイトル
                0f, //マッチング幅
                color, //色(未使用)
                true, //クローズ要チェック
                localCheckInfo, //チェック結果(未使用)
                shpReadPanel, //シェープ読み込みパネル(未使用)
                appMediator, //アプリケーション間連絡
                false); //マルチスレッドでない場合
        }
        //*-----------------------------------
        //* タブを生み出す
        //*-----------------------------------
        appMediator.updateShpFileTablePanel(); //編集タブ初期化
        appMediator.updateEditStatus();
        return;
    }
    /**
     * 分割処理３
     */
    private void process3(
        SHPRecord shpRecord,    //SHPデータのレコード(ポリゴン)
        TriPointTile tableTIN,  //参照ポリゴンのTIN
        Polyline3d polyline3dRef,  //参照ポリゴン
        Rect2d rectPolyline,    //参照ポリゴンの矩形
        SHPData shpDataInside,  //内部
        SHPData shpDataOutside) { //外部

        //*-----------------------------------
        //* そもそも重なっているかをBoundingBoxで確認
        //*-----------------------------------
        if (!shpRecord.getBoundingBox().isIntersect(rectPolyline)) {
            addRecord(shpRecord,shpDataOutside); //外部レコード加算
            return;
        }
        //*-----------------------------------
        //* 各ポリゴンの判定
        //*-----------------------------------
        SHPElem [] shpElems=shpRecord.getShpElemsAlive(); //SHP要素を得る
        // A record without alive elements is logged and dropped, so it goes into neither output.
        if (shpElems==null) {
            ErrorLog.println("SHPFileDivideAction::process3 null shpElem");
            return;
        }
        // Counts are taken over every vertex of every part of the record, not per part.
        int inCount=0;  //tableTINの内側(三角柱の中)の点数
        int outCount=0; //tableTINの外側(三角柱の外)の点数
        //--- 各ポリゴン
        for (int i=0;i<shpElems.length;++i) {
            SHPPolyline shpPolyline=(SHPPolyline)shpElems[i]; //i番目のポリゴン
            int count=shpPolyline.getCount(); //構成点数
            double [] x=shpPolyline.getX(); //X座標
            double [] y=shpPolyline.getY(); //Y座標
            //--- 各点
            for (int j=0;j<count;++j) {
                if (tableTIN.isInTriangle(x[j],y[j])) { //TIN内部の点
                    ++ inCount;
                } else { //TIN外部の点
                    ++ outCount;
                }
            }
        }
        // Only mixed records reach the clipping below. For example, 0 in and 7 out goes outside, 7
        // in and 0 out goes inside, and 3 in and 4 out gets clipped.
        if (inCount==0&&outCount==0) {
            ErrorLog.println("SHPFileDivideAction::process3 both zero");
            return;
        } else if (inCount==0) {
            addRecord(shpRecord,shpDataOutside);
            return;
        } else if (outCount==0) {
            addRecord(shpRecord,shpDataInside);
            return;
        }
        //*-----------------------------------
        //* クリッピング
        //*-----------------------------------
        PolygonArea polygonArea=new PolygonArea(); //ポリゴン格納・処理用
        // The record's polygon is intersected with the reference loop, and the resulting pieces
        // are what lies inside the reference polygon.
        polygonArea.add(shpRecord.createPolygonOutside()); //外幅ポリゴンを追加
        polygonArea.intersect(   //ポリゴンのintersect(クリッピング)
            polyline3dRef.size(),polyline3dRef.getX(),polyline3dRef.getY()); //内部ポリゴン
        Polyline3d [] intersect=polygonArea.getPolyline3d(); //(多重)交差ポリゴン
        if (intersect!=null) { //交差ポリゴンの面積の合計=内部の面積
            //交差ポリゴンの面積の合計を求める
            double areaIntersect=0.0; //intersectの面積の合計
            for (int i=0;i<intersect.length;++i) {
                areaIntersect+=intersect[i].getArea2D();
            }
            // The test compares the inside part with the remaining part, so the record goes inside
            // when at least half its area is inside. For example, with a record area of 100, an
            // intersection of 50 gives 50>=50 (inside), while 49 gives 49>=51 (outside). An exact
            // tie goes inside.
            if (areaIntersect>=shpRecord.getArea2D()-areaIntersect) {
                addRecord(shpRecord,shpDataInside); //内部の面積が半分以上なら内部に入れる
            } else {
                addRecord(shpRecord,shpDataOutside); //それ以外は外部に入れる
            }
        } else { //交差ポリゴンなし 内部に含まれていない=外部とする
            addRecord(shpRecord,shpDataOutside); //外部レコード加算
        }
        return;
    }
    /**
     * 内側・外側シェープファイルを作成
     */
    private SHPData createShpData(SHPData shpDataSrc,boolean inside) {
        LandReport landReport=appMediator.getLandReport(); //レポート出力用
        //--- DBFデータを得る
        DBFData dbfData=shpDataSrc.getDbfData();
        int fieldCount=dbfData.getFieldCount(); //フィールド数
        String [] fieldName=dbfData.getFieldNames(); //各フィールドの名前(JIS)
        char [] fieldType=dbfData.getFieldType(); //各フィールドの属性型
        int [] fieldLength=dbfData.getFieldLength(); //各フィールドの長さ
        int [] decimalLength=dbfData.getDecimalLength(); //小数部の長さ
        int [] workAreaID=dbfData.getWorkAreaID(); //ワークエリアID
        int [] mdxField=dbfData.getMdxField(); //dBIIIのMDXフィールドの指定
        String [] fieldName2=new String[fieldCount];
        char [] fieldType2=new char[fieldCount];
        int [] fieldLength2=new int[fieldCount]; //元がnullの場合はゼロのまま
        int [] decimalLength2=new int[fieldCount]; //元がnullの場合はゼロのまま
        int [] workAreaID2=new int[fieldCount]; //元がnullの場合はゼロのまま
        int [] mdxField2=new int[fieldCount]; //元がnullの場合はゼロのまま
        for (int i=0;i<fieldCount;++i) {
            fieldName2[i]=fieldName[i];
            fieldType2[i]=fieldType[i];
            if (fieldLength!=null) fieldLength2[i]=fieldLength[i];
            if (decimalLength!=null) decimalLength2[i]=decimalLength[i];
            if (workAreaID!=null) workAreaID2[i]=workAreaID[i];
            if (mdxField!=null) mdxField2[i]=mdxField[i];
        }
        //--- ファイル名生成
        File pathname=new File(shpDataSrc.getFullName());
        // The output file sits in the source's directory. Its name is the source name's body from
        // StringUtil.getBodyName plus (内側) or (外側) and .shp, so the inside and outside files never
        // share a name.
        String fileName=StringUtil.getBodyName(pathname.getName())
            +(inside?"(内側)":"(外側)")+".shp";
        String fullName=pathname.getParent()+File.separator+fileName;
        //--- 新しいSHPデータ生成
        SHPData shpDataDest=new SHPData(
            SHPData.SHAPE_TYPE_POLYGON_0, //ポリゴン
            fileName, //ファイル名
            fullName, //フルファイル名
            fieldName2, //各フィールドの名前(JIS)
            fieldType2, //各フィールドの属性型
            fieldLength2, //各フィールドの長さ
            decimalLength2, //小数部の長さ
            workAreaID2, //ワークエリアID
            mdxField2, //dBIIIのMDXフィールドの指定
            landReport); //レポート出力用
        // The new data is marked editable so that it can receive the records added by addRecord.
        shpDataDest.setEditable(); //編集オプションを付ける
        return shpDataDest;
    }
    /**
     * レコードを登録する
     */
    private void addRecord(SHPRecord shpRecord,SHPData shpData) {
        // The new record gets the source attributes, and each alive part is rebuilt as a new
        // SHPPolyline created with the destination record as its owner.
        SHPRecord shpRecordDest=shpData.createNewRecord(); //空のレコード生成
        shpRecordDest.copyAttribute(shpRecord); //属性をコピーする
        SHPElem [] shpElems=shpRecord.getShpElemsAlive(); //有効な要素のみ取り出す
        for (int i=0;i<shpElems.length;++i) {
            SHPPolyline shpPolyline=(SHPPolyline)shpElems[i]; //i番目のポリゴン
            Polyline3d polyline3d=shpPolyline.createPolyline3d(); //線形生成
            shpPolyline=new SHPPolyline(polyline3d,false,true,shpRecordDest);
            shpRecordDest.addElement(shpPolyline); //追加
        }
        shpData.addRecord(shpRecordDest); //レコード加算
        // The record number is taken from the size after adding, so numbers run from 1 in the
        // order of adding. For example, the third record added to a side gets number 3.
        shpRecordDest.setRecordNumber(shpData.size()); //レコード番号設定(レコード数を入れる)
        return;
    }
}
