/*
 * Keeps only the parts of a target polygon layer that overlap a reference polygon layer.
 * processDialog lets the user pick the target and the reference from the loaded shape data, and
 * requires both to be polygon layers. process00 then calls process01, which looks up the same
 * picks again and hands them to process02. process02 builds a PolygonChecker from every reference
 * polygon and passes each alive target record to process03, which either deletes the record or
 * replaces its elements with the overlap. Each changed element first stores its prior state into
 * the GeoStateEdit, and the two counters number the deleted and shaved log entries.
 */
package ixdefen.main.shp;

import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;

/**
 *目標ポリゴンのうち参照ポリゴン群と重なっている部分だけを残す.<br>
 *<ul>
 *<li>参照ポリゴン群からPolygonCheckerを作る<br>
 *<li>目標レコードごとに重なる参照ポリゴンとの交差を求め、交差が無ければ削除、あれば交差部分に置き換える<br>
 *</ul>
 */
public class SHPFileBoolIntersectionAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/**
	 * The menu name also serves as the heading of every warning and help dialog this action shows.
	 */
	static final String MENU_NAME = "ポリゴンの重なりを残す(ファイル間)";
	
	/**
	 * PolygonCheckerで分割するときの、一分割あたりの矩形の個数.<br>
	 */
	private static final int RECTANGLE_PER_TILE = 30;

	/**
	 * 重なりを残す(ファイル間)のダイアログ.<br>
	 */
	private SHPFileBoolIntersectionDialog shpFileBoolIntersectionDialog;
	
	/**消したレコードの連番*/
	private int consecutiveDelete;
	
	/**削ったレコードの連番*/
	private int consecutiveShave;
	
	/**
	 * constructor.<br>
	 * @param appMediator アプリ司令塔
	 */
	public SHPFileBoolIntersectionAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * ダイアログによる必要情報の収集.<br>
	 * 戻り値：情報収集OKして処理を進める(true)/処理をしない(false,キャンセルとか必要情報なし).
	 * @return 情報収集がOKか.true:OK.false:処理無し.
	 */
	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();

		SHPData[] shpDataArray=appMediator.getShpDataArray(false);
		// A null array and an array with fewer than two entries get the same help dialog, because
		// a target and a reference are both needed.
		if(shpDataArray==null){
			OkHelpDialog.showDialog(MENU_NAME,
					"複数のシェープデータ(対象と参照)が必要です"
					,"SHPFileBoolIntersectionDialog", landFrame);
			return false;
		}
		if(shpDataArray.length<2){
			OkHelpDialog.showDialog(MENU_NAME,
					"複数のシェープデータ(対象と参照)が必要です"
					,"SHPFileBoolIntersectionDialog", landFrame);
			return false;
		}

		String[] fileNames= new String[shpDataArray.length];
		for(int i=0;i<shpDataArray.length;i++){
			fileNames[i]=shpDataArray[i].getFileName();
		}
		
		// The dialog is created, packed and centred only on first use; later runs reuse it and
		// call initialize with false, refilling it with the names of the currently loaded files.
		if(shpFileBoolIntersectionDialog==null){
			shpFileBoolIntersectionDialog
					= new SHPFileBoolIntersectionDialog(
							MENU_NAME, appMediator);
			shpFileBoolIntersectionDialog.initialize(fileNames,true);
			shpFileBoolIntersectionDialog.pack();
			shpFileBoolIntersectionDialog.setLocationToCenter(landFrame);
		}else{
			shpFileBoolIntersectionDialog.initialize(fileNames,false);
		}
		//ダイアログ表示
		shpFileBoolIntersectionDialog.setVisible(true);
		if(!shpFileBoolIntersectionDialog.isOK()){
			return false;
		}
		
		// The dialog's indexes point straight into shpDataArray, so the fileNames order built
		// above must match the array order.
		SHPData shpDataTarget=shpDataArray[shpFileBoolIntersectionDialog.getIndexTarget()];
		SHPData shpDataRefer=shpDataArray[shpFileBoolIntersectionDialog.getIndexRefer()];
		
		// Rejecting a non-polygon layer here makes processDialog return false, so process00 is
		// never reached for it.
		if(shpDataTarget.isPolygon()==false){
			appMediator.showWarningDialog(MENU_NAME,shpDataTarget.getFileName()+"はポリゴンファイルではありません");
			return false;
		}
		if(shpDataRefer.isPolygon()==false){
			appMediator.showWarningDialog(MENU_NAME,shpDataRefer.getFileName()+"はポリゴンファイルではありません");
			return false;
		}
		
		return true;
	}
	/**
	 * 処理の本体.<br>
	 * @param checkInfoSeverity 表示情報
	 * @param checkInfoInformation 実効情報
	 * @param geoStateEdit 履歴編集
	 * @return 常にtrue
	 */
	@Override
	public boolean process00(CheckInfo checkInfoSeverity,
			CheckInfo checkInfoInformation, GeoStateEdit geoStateEdit) {
		
		// true is returned even when process01 stops early on a warning.
		process01(checkInfoSeverity,checkInfoInformation,geoStateEdit);
		return true;
	}
	
	/**
	 * 処理の本体.<br>
	 * @param checkInfoSeverity 表示情報
	 * @param checkInfoInformation 実効情報
	 * @param geoStateEdit 履歴編集
	 */
	public void process01(CheckInfo checkInfoSeverity,
			CheckInfo checkInfoInformation, GeoStateEdit geoStateEdit) {
		
		// The array is fetched again and the dialog's indexes are reused, so this relies on the
		// loaded data not changing after processDialog; the polygon checks are repeated for the
		// same reason.
		SHPData[] shpDataArray=appMediator.getShpDataArray(false);
		if(shpDataArray==null){
			appMediator.showWarningDialog(MENU_NAME,"シェープデータがありません");
			return;
		}
		SHPData shpDataTarget=shpDataArray[shpFileBoolIntersectionDialog.getIndexTarget()];
		SHPData shpDataRefer=shpDataArray[shpFileBoolIntersectionDialog.getIndexRefer()];
		
		if(shpDataTarget.isPolygon()==false){
			appMediator.showWarningDialog(MENU_NAME,
					shpDataTarget.getFileName()+"はポリゴンファイルではありません");
			return;
		}
		if(shpDataRefer.isPolygon()==false){
			appMediator.showWarningDialog(MENU_NAME,
					shpDataRefer.getFileName()+"はポリゴンファイルではありません");
			return;
		}

		CheckInfo checkInfo=checkInfoInformation;
		// Shaved records are logged into this separate CheckInfo, while deleted records go
		// straight into checkInfo; the two are merged once every record is done.
		CheckInfo checkInfoClone=new CheckInfo(1000);
		process02(shpDataTarget,shpDataRefer,checkInfoSeverity,checkInfo
				,checkInfoClone,geoStateEdit);
		
		//削った情報を実効情報へまとめる.
		checkInfo.merge(checkInfoClone);
	}
	
	/**
	 * 目標データの各レコードを処理する.<br>
	 * @param shpDataTarget 目標ポリゴン
	 * @param shpDataRefer 参照ポリゴン
	 * @param checkInfoSeverity 表示情報
	 * @param checkInfoInformation 実効情報
	 * @param checkInfoDelete 削り情報
	 * @param geoStateEdit 履歴編集
	 */
	private void process02(SHPData shpDataTarget, SHPData shpDataRefer,
			CheckInfo checkInfoSeverity, CheckInfo checkInfoInformation,
			CheckInfo checkInfoDelete, GeoStateEdit geoStateEdit) {
		
		// Resetting the counters makes each list's numbering start again at 1 on every run.
		consecutiveDelete=0;
		consecutiveShave=0;
		
		//参照データからPolygonChecker作成
		PolygonChecker polygonChecker= createPolygonChecker(shpDataRefer);
		// A null checker means the reference has no records or no buildable polygons, so no target
		// record is touched.
		if(polygonChecker==null){
			return;
		}
		
		//-------------------
		//目標データを処理
		//-------------------

		//目標シェープデータ各レコード
		SHPRecord[] shpRecords = shpDataTarget.getRecordArrayAlive();
		if(shpRecords==null){
			appMediator.showWarningDialog(MENU_NAME,
					shpDataTarget.getFileName()+"にレコードがありません");
			return ;
		}
		// measureCountAll and measureCountCurrent report progress; measureCanceled is checked
		// after each record, so a cancel leaves the records already processed changed.
		measureCountAll=shpRecords.length;

		//目標シェープデータ各レコードで参照データとの交差を処理.
		for(int i=0;i<shpRecords.length;i++){
			measureCountCurrent=i;
			process03(shpRecords[i],polygonChecker,checkInfoSeverity
					,checkInfoInformation,checkInfoDelete,geoStateEdit);
			
			if(measureCanceled==true){
				//キャンセルボタン反応があれば抜ける.
				return;
			}
		}
	
	}

	/**
	 * レコードとポリゴン群で交差を求め、削除もしくは削りを行う処理の本体.<br>
	 * @param shpRecord 目標データ
	 * @param polygonChecker 参照データから作成されたポリゴンチェックデータ
	 * @param checkInfoSeverity 表示情報
	 * @param checkInfoInformation 実効情報
	 * @param checkInfoDelete 削り情報
	 * @param geoStateEdit 履歴編集
	 */
	private void process03(SHPRecord shpRecord
			, PolygonChecker polygonChecker
			, CheckInfo checkInfoSeverity, CheckInfo checkInfoInformation
			, CheckInfo checkInfoDelete, GeoStateEdit geoStateEdit) {
		
		
		//---------------------------------
		//目標レコードと参照ポリゴンの計算
		//---------------------------------

		PolygonOutside polygonOutsideArray[] = null;
		
		//目標レコードの外接矩形と重なる参照ポリゴンがあるか
		Rect2d recordMinimum= shpRecord.getBoundingBox();
		ArrayList<PolygonOutside> arrayList = new ArrayList<PolygonOutside>(100);
		// Candidates are chosen by bounding-box overlap only, so a hit need not really touch the
		// record; the intersection below decides that.
		int polygonHitSize=polygonChecker.getPolygonByRectangle(recordMinimum,arrayList);
		// Several hits are merged into one area with PolygonArea before intersecting, so places
		// where reference polygons overlap each other are not counted twice in the intersection
		// area; if the merge yields no polyline, the array stays null.
		if(polygonHitSize==1){
			//該当ポリゴン1個なのでそのまま利用.
			polygonOutsideArray =new PolygonOutside[1];
			polygonOutsideArray[0]=arrayList.get(0);
		}
		else if(polygonHitSize>1){
			//該当ポリゴン複数のためorしたポリゴン作成.
			Object[] objects = arrayList.toArray();
			PolygonArea polygonAreaOr = new PolygonArea();
			for(int i=0;i<objects.length;i++){
				polygonAreaOr.add((PolygonOutside)objects[i]);
			}
			Polyline3d[] polyline3dOr =polygonAreaOr.getPolyline3d();
			if(polyline3dOr!=null){
				polygonOutsideArray=PolygonCheckerUtil.createPolylgonOutside(polyline3dOr);
			}
		}
		//該当ポリゴンが無ければ配列はnullのまま.
		
		PolygonOutside[] polygonOutsidesIntersection = null;
		// The record ends up deleted when there is no candidate, when it cannot form a polygon, or
		// when the intersection comes back null.
		if(polygonOutsideArray!=null){
			//レコードの交差対象を作成.
			PolygonOutside[] polygonOutsidesTarget = shpRecord.createPolygonOutside();
			
			if(polygonOutsidesTarget!=null){
				//交差ポリゴン作成
				Polyline3d[] polyline3dInterspection=
						PolygonAreaUtil.getIntersection(
								polygonOutsidesTarget,polygonOutsideArray);
				if(polyline3dInterspection!=null){
					polygonOutsidesIntersection = PolygonCheckerUtil.createPolylgonOutside(polyline3dInterspection);
				}
			}
		}
		
		//---------------------------------------------------
		//目標レコードに反映.削除もしくは交差部分に置き換え.
		//---------------------------------------------------

		if(polygonOutsidesIntersection==null){
			//参照ポリゴンと重ならないので削除.
			
			//カウント
			consecutiveDelete++;
			//情報記録
			checkInfoInformation.addInfo(consecutiveDelete
					,"消えたレコード "+shpRecord.getShpData().getFileName()
					+ SHPApplicationUtil.getInfoString(shpRecord, false)
					+ " 面積=" + Fmt.fmt(shpRecord.getArea2D(),1)
					+" レコード番号="+shpRecord.getRecordNumber()
					,shpRecord.getFirstAliveElem(),shpRecord.getInsidePoint());
			//実データ削除.
			SHPElem[] shpElems = shpRecord.getShpElemsAlive();
			// Elements are only marked deleted after their state is stored, so undo can restore
			// them; the record itself stays in the data.
			for(int i=0;i<shpElems.length;i++){
				shpElems[i].storeState(geoStateEdit.getPreState());
				shpElems[i].setDeleted(true);
			}
			
			return;
		}

		//交差前面積
		double areaTarget=shpRecord.getArea2D();

		//交差領域面積計算
		double areaInterspection=0;
		// The summed area of the intersection pieces is compared with the record's original 2D
		// area.
		for(int i=0;i<polygonOutsidesIntersection.length;i++){
			areaInterspection+=polygonOutsidesIntersection[i].getArea();
		}

		// A difference under 0.00001 means the record already lies inside the reference. For
		// example, 250.0 against 249.999995 leaves the record unchanged and unlogged.
		if(Math.abs(areaInterspection-areaTarget)<0.00001){
			//面積ほとんど同じなので何もせず抜ける.
			return;
		}
		
		//既存ポリゴンすべて消す.
		SHPElem[] shpElems=shpRecord.getShpElemsAlive();
		// The old elements are marked deleted rather than removed; the intersection rings are then
		// appended to the same record.
		for(int j=0;j<shpElems.length;j++){
			//元に戻せるよう状態を記録
			shpElems[j].storeState(geoStateEdit.getPreState());
			//ポリゴン削除.
			shpElems[j].setDeleted(true);
		}
		//交差ポリゴンをレコードに追加
		boolean isClockWise=true;
		for(int i=0;i<polygonOutsidesIntersection.length;i++){
			//外周
			Polyline3d polyline3dOutside = polygonOutsidesIntersection[i].createPolyline3d();
			// Each outer ring's point order is reversed before it is stored with the clockwise
			// flag set to true.
			polyline3dOutside.reverse();
			SHPPolyline polyOutside
					= new SHPPolyline(polyline3dOutside,isClockWise
							,true,shpRecord);
			shpRecord.addElement( polyOutside );
			
			//内周があれば内周(もう逆回転で計算されているので回転調整いらない).
			int insideSize=polygonOutsidesIntersection[i].getInsideSize();
			// Each hole is added right after its outer ring, so an outer ring and its holes stay
			// together in element order.
			for(int j=0;j<insideSize;j++){
				Polyline3d polyline3dInside = polygonOutsidesIntersection[i].createInsidePolyline3d(j);
				SHPPolyline polyInside
					= new SHPPolyline(polyline3dInside,isClockWise
					,true,shpRecord);
				//内周設定.
				shpRecord.addElement( polyInside );
			}
		}
		
		//カウント
		consecutiveShave++;
		//情報記録
		checkInfoDelete.addInfo(consecutiveShave
				,"削られたレコード "+shpRecord.getShpData().getFileName()
				+ SHPApplicationUtil.getInfoString(shpRecord, false)
				+ " 面積=" + Fmt.fmt(areaTarget,1)+"->"+Fmt.fmt(areaInterspection,1)+"(差="+Fmt.fmt((areaTarget-areaInterspection),3)+")"
				+ " レコード番号="+shpRecord.getRecordNumber()
				,shpRecord.getFirstAliveElem(),shpRecord.getInsidePoint());
		
	}

	/**
	 * シェープデータからポリゴンチェッカー作成.
	 * @param shpData 変換元シェープデータ
	 * @return ポリゴンチェッカー.ポリゴンが無ければnull
	 */
	private PolygonChecker createPolygonChecker(SHPData shpData){

		SHPRecord[] shpRecords =shpData.getRecordArrayAlive();
		// A reference with no alive records warns and yields null, which stops process02.
		if(shpRecords==null){
			appMediator.showWarningDialog(MENU_NAME,
					shpData.getFileName()+"にレコードがありません");
			return null;
		}

		// The PolygonChecker gets a clone of the file rectangle, not the rectangle object the
		// shape data returns.
		Rect2d fileRect=(Rect2d)(shpData.getFileRect().clone());
		PolygonChecker polyChecker=new PolygonChecker(fileRect,shpRecords.length,RECTANGLE_PER_TILE);
		
		//ポリゴンカウント
		int count=0;
		for(int i=0;i<shpRecords.length;i++){
			PolygonOutside[] poly=shpRecords[i].createPolygonOutside();
			// Records that cannot build polygons are skipped without a warning; a record with
			// several parts adds each part as its own polygon.
			if(poly==null){
				//ポリゴンを作れないレコード.
				continue;
			}else{
				//1ポリゴンをpolygonCheckerに追加
				for(int p=0;p<poly.length;p++){
					polyChecker.addPolygon(poly[p]);
					//ポリゴンカウント
					count+=1;
				}
			}
		}
		// With no polygon added, null is returned without a warning, so process02 ends quietly.
		if(count==0){
			return null;
		}
		return polyChecker;
	}
	
}
