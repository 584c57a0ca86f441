/*
 * Splits each live record of a chosen target polygon shapefile where it overlaps polygons of a
 * chosen reference polygon shapefile. actionPerformed checks the loaded polygon data and the
 * dialog choice on the calling thread. spawn then runs divideWithMonitor on a new thread, which
 * wraps divideAndReport in a wait cursor and a progress monitor. divideRecords indexes the
 * reference polygons in a PolygonChecker and passes each target record to divideRecord, which uses
 * process4 to cut the record's outer polygons against every candidate reference polygon and writes
 * the pieces back. The inherited measure fields carry progress and cancellation between threads,
 * and every element change is stored into one GeoStateEdit registered for undo.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
  リファレンスのポリゴン(多角形)レコードとオーバーラップしている対象のレコードの
	リファレンスの部分とリファレンス以外の部分で2つのレコードに分割する処理
	多角形対象
*/

public class SHPFileBoolDivideAction extends MeasurableAction {

 	/**
		メニュー表示名
	*/
	static final String MENU_NAME = "地籍のポリゴンを分割する";

		/**
		検索のために1タイルに含まれる長方形の数
	*/
	private static final int RECTANGLE_PER_TILE = 30;

	/**
		属性情報のID(番号)のフィールド名
	*/
	private static final String ATTRIBUTE_ID = "ID";

    /**
   		アプリケーション仲介者
   	*/
   	private AppMediator appMediator;

 	/**
		ダイアログ
		加工される地籍ポリゴンファイルと、参照するための地籍ポリゴンファイルを選択する
	*/
	private SHPFileBoolDivideDialog shpFileBoolDivideDialog;

	//------------------------------------------------------------------------
	// ポリゴンのチェック結果を表示する場合に使用するフィールド
	//------------------------------------------------------------------------

	/**
		分割されたレコードの通し番号(要確認矛盾番号)
		先頭は1から始まる
	*/
	private int consecutiveConfirm;

	/**
 		コンストラクタ
 		@param appMediator アプリケーション仲介者
 	*/
	public SHPFileBoolDivideAction(AppMediator appMediator){
		// The menu label has a trailing ellipsis; MENU_NAME without it titles the dialogs, report
		// lines and status messages.
		super("地籍のポリゴンを分割する...");
		this.appMediator = appMediator;
	}

	/**
		メニューが選択されたことを表す
		@param actionEvent 表示されているメニューを選択すると与えられるイベント
	*/
	public void actionPerformed(ActionEvent actionEvent){
		// 進捗計測の初期化
		super.measureInitialize();

		// With no polygon data loaded the action stops with a warning before any dialog is shown.
		SHPData[] shpDataArrayPolygon = appMediator.getShpDataArrayPolygon();
		if(shpDataArrayPolygon == null){
			appMediator.showWarningDialog(MENU_NAME,"ポリゴンのシェープデータがありません");
			return;
		}

		// Target and reference are both picked from this one array, so fewer than two files cannot
		// supply both.
		if(shpDataArrayPolygon.length < 2){
			appMediator.showWarningDialog(MENU_NAME, "複数のポリゴンシェープデータ(対象と参照)が必要です");
			return;
		}

		//--------------------------------------------------------------------
		// 少なくとも2つのポリゴンシェープデータが存在する
		//--------------------------------------------------------------------
		String[] fileNames = new String[shpDataArrayPolygon.length];
		// Names keep the array order, so the indexes the dialog returns map straight back into
		// shpDataArrayPolygon below.
		for(int ifile=0; ifile < shpDataArrayPolygon.length; ifile++){
			fileNames[ifile] = shpDataArrayPolygon[ifile].getFileName();
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built and centred only once, then reused on later runs.
		if(shpFileBoolDivideDialog == null){
			shpFileBoolDivideDialog = new SHPFileBoolDivideDialog(MENU_NAME,appMediator);
			shpFileBoolDivideDialog.initialize(fileNames);
			shpFileBoolDivideDialog.pack();
			shpFileBoolDivideDialog.setLocationToCenter(landFrame);
		} else{
			// 選択ダイアログで表示しているファイルを更新する必要がある
			shpFileBoolDivideDialog.initialize(fileNames);
		}

		//--------------------------------------------------------------------
		// shpFileBoolDivideDialogにユーザがOKボタンかCancelボタンを
		// 選択して戻ってくる
		//--------------------------------------------------------------------
		shpFileBoolDivideDialog.show();

		// Cancel leaves all data untouched because nothing has been modified yet.
		if(!shpFileBoolDivideDialog.isOK()){
			return;		// ユーザがCancelボタンを選択した場合
		}

		SHPData shpDataTarget =
			shpDataArrayPolygon[shpFileBoolDivideDialog.getIndexTarget()];
		SHPData shpDataRefer =
			shpDataArrayPolygon[shpFileBoolDivideDialog.getIndexRefer()];

		// Both chosen files are checked again with isPolygon, and either failure aborts before any
		// work starts.
		if(!shpDataTarget.isPolygon()){
			appMediator.showWarningDialog(
				MENU_NAME,
				shpDataTarget.getFileName() + "はポリゴンファイルではありません");
			return;
		}


		if(!shpDataRefer.isPolygon()){
			appMediator.showWarningDialog(
				MENU_NAME,
				shpDataRefer.getFileName() + "はポリゴンファイルではありません");
			return;
		}

		// アプリケーションステータスバーに表示している内容を消す
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();				// 記録報告用パネルを前面に移す

		// The work runs off the calling thread so the progress monitor can keep updating and
		// accept a cancel.
		spawn(shpDataTarget, shpDataRefer);
	}

	/**
		別スレッドで処理を実行する
		@param shpDataTarget 対象ファイル
		@param shpDataRefer 参照ファイル
	*/
	private void spawn(final SHPData shpDataTarget,
					final SHPData shpDataRefer){
		// 処理スレッド
		Runnable rnnble = new Runnable(){
	   		public void run(){
	   			divideWithMonitor(shpDataTarget,shpDataRefer);
	   		} /* end of run */
	    };
	    Thread thread = new Thread(rnnble);
	    thread.start();
	}

	/**
		地籍ポリゴンの分割(monitor)
		@param shpDataTarget 対象ファイル
		@param shpDataRefer 参照ファイル
	*/
	private void divideWithMonitor(SHPData shpDataTarget, SHPData shpDataRefer){

		LandFrame landFrame = appMediator.getLandFrame();
		// The current cursor is saved so the finally block can restore it whatever the outcome.
		Cursor cursorOld = landFrame.getCursor();			// 元のカーソル
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	// 砂時計カーソル

		try{
			// The monitor is given this action, so it can read the measure counters that
			// divideRecords updates.
			MonitorMulti monitorMulti = new MonitorMulti(this,MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());		// 監視を開始する
			//----------------------------------------------------------------
			// ここから処理を開始する
			// すべての処理が完了すると measureProcessDone が true になる
			//----------------------------------------------------------------
			divideAndReport(shpDataTarget, shpDataRefer);
		} catch(OutOfMemoryError oome){
			// Only OutOfMemoryError is handled here; it is reported as a warning in the report
			// panel and a dialog, while other throwables propagate after the finally block runs.
			System.gc();		// ガーベッジコレクターに開放を依頼する
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally{
			// Restoring the cursor and setting measureProcessDone in finally lets the monitor stop
			// even when the work throws.
			landFrame.setCursor(cursorOld);			// 砂時計カーソルを戻す
			// 処理の完了を監視側に知らせる
			measureProcessDone = true;
		}
	} /* end of divideWithMonitor */

	/**
		地籍ポリゴンの分割
		@param shpDataTarget 対象ファイル
		@param shpDataRefer 参照ファイル
	*/
	private void divideAndReport(SHPData shpDataTarget, SHPData shpDataRefer){

		//--------------------------------------------------------------------
		// 速度表示
		//--------------------------------------------------------------------
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();

		landReport.report(Reportable.REPORT,MENU_NAME + "開始...");
		appMediator.messageToStatusbar(MENU_NAME + "開始...");

		// Only confirm receives entries in divideRecord; both lists are handed to the mediator at
		// the end of an uncancelled run.
		CheckInfo checked = new CheckInfo(1000);
		CheckInfo confirm = new CheckInfo(1000);

		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		// Every stored element state goes into this single edit, so one undo reverses the whole
		// run.
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo,MENU_NAME);

		divideRecords(shpDataTarget,shpDataRefer, checked, confirm, geoStateEdit);

		// A cancelled run still falls through to redraw and undo registration, so the records
		// already split stay visible and undoable.
		if(measureCanceled) landReport.report(Reportable.REPORT,"処理を途中でキャンセルしました");

		appMediator.updateEditStatus();
		appMediator.draw2D();
		appMediator.updateDraw();

		// 速度表示 終了
		performance.report(landReport);
		landReport.report(Reportable.REPORT,MENU_NAME + "終了");
		landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME + "終了");

		// The result lists are published only for a completed run, and the confirm panel takes
		// precedence over the checked panel.
		if(!measureCanceled){
			appMediator.setCheckInfoChecked(checked,MENU_NAME);
			appMediator.setCheckInfoConfirm(confirm);

			if(confirm.size() > 0){
				appMediator.popCoordListPanelConfirm();
			} else if(checked.size() > 0){
				appMediator.popCoordListPanelChecked();
			}
		}

		appMediator.showReportLastRow();

		// An undo entry is added only if some state was stored; end() closes the edit before it is
		// handed over.
		if(!geoStateEdit.isEmpty()){
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit,false);
		}
	} /* end of divideAndReport */

	/**
		すべての地籍ポリゴンレコード
		@param shpDataTarget 対象ファイル
		@param shpDataRefer 参照ファイル
		@param checked 要確認矛盾番号&要確認矛盾地籍情報リスト(分割完了)
		@param confirm 要確認矛盾番号&処置情報リスト(分割完了)
		@param geoStateEdit 編集情報
	*/
	private void divideRecords(SHPData shpDataTarget , SHPData shpDataRefer,
		CheckInfo checked, CheckInfo confirm, GeoStateEdit geoStateEdit){

		// Reset on every run so the confirm numbers begin at 1.
		consecutiveConfirm = 0;		// 連続要確認矛盾(分割)数

		// The checker is null when the reference file has no live records or none of them yields
		// an outer polygon; only the first case shows a warning.
		PolygonChecker polygonChecker = createPolygonChecker(shpDataRefer);
		if(polygonChecker == null) return;		// 保険

		SHPRecord[] shpRecordArrayAlive = shpDataTarget.getRecordArrayAlive();
		if(shpRecordArrayAlive == null){
			appMediator.showWarningDialog(MENU_NAME,
				shpDataTarget.getFileName() + "にレコードがありません");
			return;
		}

		// The progress total is the live record count, and the current value is the zero-based
		// index of the record being processed.
		measureCountAll = shpRecordArrayAlive.length;

		for(int irecord=0; irecord<shpRecordArrayAlive.length; irecord++){
			measureCountCurrent = irecord;
			divideRecord(shpRecordArrayAlive[irecord], polygonChecker,
				checked, confirm, geoStateEdit);
			// Cancellation is tested only between records, so each record is either fully split or
			// left untouched.
			if(measureCanceled) return;
		}
	} /* end of divideRecords */

	/**
		レコードとポリゴンシェープデータに含まれるポリゴンとの重複を判断する
		@param shpRecord 比較するレコード
		@param polygonChecker ポリゴンチェッカー
		@param checked 要確認矛盾番号&要確認矛盾地籍情報リスト(分割完了)
		@param confirm 要確認矛盾番号&処置情報リスト(分割完了)
		@param geoStateEdit 編集情報
	*/
	private void divideRecord(SHPRecord shpRecord, PolygonChecker polygonChecker,
		CheckInfo checked, CheckInfo confirm, GeoStateEdit geoStateEdit){

		// Candidates come from a bounding box query and may touch the box without overlapping the
		// shape; process4 leaves pieces that do not overlap unchanged.
		Rect2d xyzRect2d = shpRecord.getBoundingBox();
		ArrayList array = new ArrayList(100);
		// 参照データにxyzRectと重なるあるいは接するポリゴンが
		// あるかを調べる
		int count = polygonChecker.getPolygonByRectangle(xyzRect2d,array);
		if(count <= 0) return;		// 1つもない場合

		//--------------------------------------------------------------------
		// 相手の地籍ポリゴン群
		//--------------------------------------------------------------------
		PolygonOutside[] polygonOutsideRef = new PolygonOutside[1];

		PolygonOutside[] polygonOutsideTar = shpRecord.createPolygonOutside();
		if(polygonOutsideTar == null || polygonOutsideTar.length == 0) return;
		int originalPolygonCount = polygonOutsideTar.length;
		// 1つずつ判断
		// 重なり部分を求める
		for(int icount=0; icount<count; icount++){
			polygonOutsideRef[0] = (PolygonOutside)array.get(icount);
			// The list starts non-empty, and process4 returns its input when no pieces result, so
			// polygonOutsideTar never becomes null or empty here.
			polygonOutsideTar = process4(polygonOutsideTar, polygonOutsideRef);
		}

		// Only the piece count is compared. A polygon lying wholly inside a reference gives one
		// intersection and no remainder, so 1 stays 1 and the record is skipped.
		if(polygonOutsideTar.length == originalPolygonCount){
			return;		// 何も変化がなかった
		} else if(polygonOutsideTar.length < originalPolygonCount){
			ErrorLog.println("SHPFileBoolDivideAction::process3 length " +
				originalPolygonCount + " -> " + polygonOutsideTar.length );
		}

		//--------------------------------------------------------------------
		// 新しくポリゴンレコードをつくる
		//--------------------------------------------------------------------

		consecutiveConfirm++;		// 連続要確認矛盾(分割)数
		SHPElem[] shpElemArrayAlive = shpRecord.getShpElemsAlive();
		// The 3D flag of the first live element is applied to every new element of the record.
		boolean is3D = shpElemArrayAlive[0].is3D();
		// 元のポリゴン要素
		for(int ielem=0; ielem<shpElemArrayAlive.length; ielem++){
			Polyline3d polyline3d = ((SHPPolyline)shpElemArrayAlive[ielem]).
					createPolyline3d();
			confirm.addInfo(consecutiveConfirm,
							"分割されたポリゴン(旧) " +
							(ielem + 1) + "/" +
					 		shpElemArrayAlive.length + " " +
					 		shpRecord.getShpData().getFileName() +
							SHPApplicationUtil.getInfoString(shpRecord ,false),
							shpElemArrayAlive[ielem],
			   				 ((SHPPolyline)shpElemArrayAlive[ielem]).
			   				 getInsidePoint(),
			   				 polyline3d);
			shpElemArrayAlive[ielem].storeState(geoStateEdit.getPreState());
			// 元のポリゴン要素を削除
			shpElemArrayAlive[ielem].setDeleted(true);
		}

		boolean isClose = true;			// ポリゴンとして閉じる			

		int allInsideSize = 0;
		// 新しく生成される地籍ポリゴンの数
		int count2 = polygonOutsideTar.length;
		// The denominator counts outer pieces plus their holes. For example, 2 outer pieces where
		// the first has 1 hole give 2 + 1 = 3, and the messages read 1/3, 2/3, 3/3.
		for(int icount2=0; icount2<polygonOutsideTar.length; icount2++){
			allInsideSize += polygonOutsideTar[icount2].getInsideSize();
		}
		count2 += allInsideSize;

		SHPData shpData = shpRecord.getShpData();

		int cumulativeCount = 0;

		SHPRecord newShpRecord = null;			// 新しく生成される地籍レコードデータ
		for(int ipolygonOutside = 0; ipolygonOutside < polygonOutsideTar.length;
		   ipolygonOutside++){

			// The first piece reuses the original record, so its attributes and ID are kept
			// alongside its now-deleted old elements.
			if(ipolygonOutside == 0 ){
				// 1つ目のポリゴンは元のレコードを使う
				newShpRecord = shpRecord;
			} else {
				// Later pieces get new records with copied attributes; the ID becomes the file's
				// current maximum plus 1 only when a numeric ID field exists.
				newShpRecord = shpData.createNewRecord();
				// 属性情報
				newShpRecord.copyAttribute(shpRecord);
				// 一意のIDを設定するため修正する

				if(shpRecord.hasAttributeField(ATTRIBUTE_ID) &&
					shpRecord.isNumberField(ATTRIBUTE_ID)){
					newShpRecord.setAttributeInt(ATTRIBUTE_ID,
						shpData.getMaxInteger(ATTRIBUTE_ID) + 1);
				}
			}

			// 外側のポリゴン線分
			Polyline3d polyline3d =
				polygonOutsideTar[ipolygonOutside].createPolyline3d();

			// Each outer outline is reversed before it is stored; the hole outlines created below
			// are stored as they are.
			polyline3d.reverse();		// 向きを逆にする
			SHPPolyline addShpPolyline =
				new SHPPolyline(polyline3d,is3D,isClose,newShpRecord);

			//----------------------------------------------------------------
			// 追加された要素として、編集前の状態(削除状態)を記録する
			//----------------------------------------------------------------
			addShpPolyline.setDeleted(true);
			addShpPolyline.storeState(geoStateEdit.getPreState());
			addShpPolyline.setDeleted(false);
			newShpRecord.addElement(addShpPolyline);

			cumulativeCount ++;
			String message =
			    "分割されたポリゴン(新) " + cumulativeCount + "/" + count2 + " " +
				newShpRecord.getShpData().getFileName() +
				SHPApplicationUtil.getInfoString(newShpRecord, false);
			    confirm.addInfo(consecutiveConfirm, message, addShpPolyline,
			    				addShpPolyline.getInsidePoint() );

			//----------------------------------------------------------------
			// 内側がある場合
			//----------------------------------------------------------------
			int insideSize =
				polygonOutsideTar[ipolygonOutside].getInsideSize();
			// Holes go into the same record as their outer polygon and advance the shared
			// cumulative count.
			for(int iinside=0; iinside < insideSize; iinside ++){
				Polyline3d insidePolyline3d =
					polygonOutsideTar[ipolygonOutside].createInsidePolyline3d(iinside);
				SHPPolyline addShpInsidePolyline =
					new SHPPolyline(insidePolyline3d,is3D,isClose, newShpRecord);
				addShpInsidePolyline.setDeleted(true);
				addShpInsidePolyline.storeState(geoStateEdit.getPreState());
				addShpInsidePolyline.setDeleted(false);		// Undo編集に影響する
				cumulativeCount ++;

				newShpRecord.addElement(addShpInsidePolyline);

				confirm.addInfo(consecutiveConfirm,
				    "分割されたポリゴン(新) " + cumulativeCount + "/" + count2 + " " +
					newShpRecord.getShpData().getFileName() +
					SHPApplicationUtil.getInfoString(newShpRecord, false),
					addShpInsidePolyline,
					addShpInsidePolyline.getInsidePoint());
			}

			// レコードを追加する
			if(ipolygonOutside > 0){
				// Records after the first are added to the file only once their elements are
				// attached.
				shpData.addRecord(newShpRecord);
			}
		} /* end of ipolygonOutside */
	} /* end of divideRecord */

	/**
		分割した複数のポリゴン情報(ポリゴン参照)を返す
		@param polygonOutsideTar ポリゴン情報(分割対象)
		@param polygonOutsideRef ポリゴン情報(分割参照)
		@return polygonOutsideTarの新しい値
	*/
	private PolygonOutside[] process4(PolygonOutside[] polygonOutsideTar,
		PolygonOutside[] polygonOutsideRef){

		// A null or empty target yields null; the caller never passes one.
		if(polygonOutsideTar == null || polygonOutsideTar.length == 0){
			ErrorLog.println("SHPFileBoolDivideAction::process4 null polygonOutsideTar");
			return null;
		}

		// With no reference polygon the target list is returned unchanged.
		if(polygonOutsideRef == null || polygonOutsideRef.length == 0){
			ErrorLog.println("SHPFileBoolDivideAction::process4 null polygonOutsideRef");
			return polygonOutsideTar;
		}

		// 明確にするために新旧(古い値と新しい値)のpolygonOutsideTarがある
		PolygonOutside[] oldPolygonOutside = polygonOutsideTar;
		PolygonOutside[] newPolygonOutside = null;
		int size = 0;

		Polyline3d[] polygonIntersection = null;
		Polyline3d[] polygonSubtraction = null;
		PolygonOutside[] polygonOutsideTarClipping = null;
		PolygonOutside[] polygonOutsideTarDifference = null;

		// 配列のサイズを任意的に変化させることができる配列
		ArrayList tarList = new ArrayList(100);

		// 1つずつ判断
		// 重なり部分を求める
		PolygonOutside[] polygonOutsideTemp = new PolygonOutside[1];
		// Each piece is tested alone. An overlap adds the intersection pieces first, then any
		// remainder pieces; a piece without overlap is copied through. So when the first piece
		// overlaps, the first element of the new list, which divideRecord writes back into the
		// original record, is an overlapping part.
		for(int ioutside=0; ioutside<oldPolygonOutside.length; ioutside++){
			polygonOutsideTemp[0] = oldPolygonOutside[ioutside];
			polygonIntersection =
				PolygonAreaUtil.getIntersection(polygonOutsideTemp, polygonOutsideRef);
			if(polygonIntersection != null){		// 重なり部分がある場合
				polygonOutsideTarClipping = PolygonCheckerUtil.createPolylgonOutside(
					polygonIntersection);

				for(int iclipping=0; iclipping<polygonOutsideTarClipping.length; iclipping++){
					tarList.add(polygonOutsideTarClipping[iclipping]);
				}

				polygonSubtraction =
					PolygonAreaUtil.getSubtraction(polygonOutsideTemp, polygonOutsideRef);
				// A null subtraction means the piece lies wholly inside the reference, so only its
				// intersection parts are kept.
				if(polygonSubtraction != null){			// まだ差がある場合
					polygonOutsideTarDifference = PolygonCheckerUtil.createPolylgonOutside(
						polygonSubtraction);
						for(int idifference=0; idifference<polygonOutsideTarDifference.length;
						   idifference++){
							tarList.add(polygonOutsideTarDifference[idifference]);
						}
				}

			} else {		// 重なり部分が無いのでそのまま変化させない
				tarList.add(oldPolygonOutside[ioutside]);
			}
		}

		// If no pieces were produced, the old array is returned so the caller never receives an
		// empty list.
		size = tarList.size();
		if(size <= 0){
			ErrorLog.println(
				"SHPFileBoolDivideAction::process4 size=" + size );
			return oldPolygonOutside;
		}

		// The raw list is copied into a typed PolygonOutside array of the same size.
		Object[] objArray = tarList.toArray();
		newPolygonOutside = new PolygonOutside[size];
		// 変更された polygonOutsideTar
		System.arraycopy(objArray,0,/* コピー元 */
						newPolygonOutside,0,/* コピー先 */
						objArray.length);

		return newPolygonOutside;
	} /* end of process4 */

	/**
		ポリゴンチェッカーを生成する
		@param shpData 地籍ポリゴンファイル
		@return ポリゴンチェッカー
	*/
	private PolygonChecker createPolygonChecker(SHPData shpData){
		// Used for the reference file; a file without live records shows a warning and yields no
		// checker.
		SHPRecord[] shpRecordArrayAlive = shpData.getRecordArrayAlive();
		if(shpRecordArrayAlive == null){
			appMediator.showWarningDialog(MENU_NAME,
				shpData.getFileName() + "にレコードがありません");
			return null;
		}

		// FileRect(地籍ファイルの範囲:xyzRect)を得る
		Rect2d xyzRect = (Rect2d)shpData.getFileRect().clone();

		//--------------------------------------------------------------------
		// 地籍ポリゴンチェッカーを生成する
		// 1タイルあたりの長方形数をRECTANGLE_PER_TILEとする
		//--------------------------------------------------------------------
		PolygonChecker polygonChecker =
			new PolygonChecker(xyzRect,shpRecordArrayAlive.length, RECTANGLE_PER_TILE);
		PolygonOutside[] polygonOutsideArray = null;

		int polygonCount = 0;
		for(int irecord=0; irecord<shpRecordArrayAlive.length; irecord++){
			polygonOutsideArray =
				shpRecordArrayAlive[irecord].createPolygonOutside();
			// Records with no outer polygons are skipped, and each outer polygon is indexed
			// separately, so a two-part record gives two candidates.
			if(polygonOutsideArray != null){
				for(int ipolygonOutside=0; ipolygonOutside<polygonOutsideArray.length;
				   ipolygonOutside++){
				   polygonChecker.addPolygon(polygonOutsideArray[ipolygonOutside]);
				   polygonCount ++;
				}
			}
		}
		// No indexed polygon means nothing can overlap, and divideRecords then returns without a
		// warning.
		if(polygonCount == 0){
			return null;
		}

		return polygonChecker;
	} /* end of createPolygonChecker */

}
