/*
 * Batch-sets or clears the hidden kind of DM polylines whose class codes the user picks in a
 * dialog. actionPerformed tallies class codes and figure kinds over every loaded DM file, shows
 * the dialog, and on OK calls checkData under a wait cursor. checkData runs up to three optional
 * steps in a fixed order: showing bridge polygons, a figure-kind priority pass that crosses
 * polylines against each other and may split them, and hiding polylines inside bridge polygons.
 * Every change is recorded in one GeoStateEdit, which becomes an undo entry only when something
 * was changed. The two counter fields are shared by the priority methods and reset at the start of
 * each priority run.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.LineSubtract;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMCompareLength;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

// 選択した管コードのDMPolylineの間断区分を一括設定するAction
// 修正した内容はUndo情報として登録する
public class DMHiddenBatchAction extends AbstractAction{
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the menu label with "..." appended, the dialog title, the prefix of the start and
	 * end report lines, and the undo entry name.
	 */
	private static final String MENU_NAME="その他間断区分";
	private AppMediator appMediator;
	/**
	 * Created on the first run and kept; later runs only re-initialize it with fresh counts.
	 */
	private DMHiddenBatchDialog dmHiddenBatchDialog;
	/**
	 * Numbers the entries of polylines skipped for overlapping a bridge polygon; it rises once per
	 * skipped polyline.
	 */
	private int consecutiveNumberCheck=0; // 対象外に追加した数
	/**
	 * Rises once per original polyline that is changed or split, not once per piece produced.
	 */
	private int consecutiveNumberConfirm=0; // 修正した数
	/**
	 * Passed to every CheckSegmentTile built here as its segments-per-tile setting.
	 */
	private final static int SEGMENT_PER_TILE=30;
	
	public DMHiddenBatchAction(AppMediator appMediator) {
		super(MENU_NAME+"...");
		this.appMediator=appMediator;
	 }
	// Actionの実行
	@Override
	public void actionPerformed(ActionEvent e) {
		ArrayList dmMediatorList=appMediator.getDmMediatorList(); 
		int dmCount=dmMediatorList.size();
		if (dmMediatorList==null || dmMediatorList.size()<=0) {
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありませ","DMHiddenBatchDialog",appMediator.getLandFrame());
			return; // DMデータがなければ処理しない
		}
		
		// ダイアログの表示
		int[] classCodeCount=new int[10000];
		// Both arrays are indexed by code and are handed unchanged to every file, so each ends up
		// holding totals summed over all loaded DM data.
		int[] figureKindCount=new int[10000];
		for (int ii=0; ii<dmCount;++ii) {
			DMData dmData=((DMMediator)dmMediatorList.get(ii)).getDmData();
			dmData.getClassCodeCountPolyline(classCodeCount,figureKindCount,true,true);
		}

		appMediator.popReportPanel();
		boolean extend=appMediator.isExtendDm();
		LandFrame landFrame=appMediator.getLandFrame();

		// Pack and centring happen only on first creation; later runs keep the dialog's size and
		// position and only reload its counts.
		if (dmHiddenBatchDialog==null) {
			dmHiddenBatchDialog=new DMHiddenBatchDialog(MENU_NAME,classCodeCount,figureKindCount,extend,landFrame,appMediator);
			dmHiddenBatchDialog.initialize(classCodeCount,figureKindCount,extend);
			dmHiddenBatchDialog.pack();
			dmHiddenBatchDialog.setLocationToCenter(landFrame);
		}else{
			dmHiddenBatchDialog.initialize(classCodeCount,figureKindCount,extend);
		}
		dmHiddenBatchDialog.show();
		// isOK is read as soon as show returns; cancelling leaves the data, report and undo
		// history untouched.
		if (!dmHiddenBatchDialog.isOK()) return; // キャンセルなら終わり
		
		appMediator.messageToStatusbar(null);
		Cursor cursor=landFrame.getCursor();
		// The previous cursor is saved so the finally block can restore it on the normal,
		// out-of-memory and early-return paths.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try{
			checkData();
		}catch(OutOfMemoryError ex){
			System.gc();
			LandReport landReport=appMediator.getLandReport();
			landReport.report(Reportable.WARNING,"メモリ不足のため"+MENU_NAME+"が実行できませんでした");
			landReport.report(Reportable.SEPARATOR,null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}finally{
			landFrame.setCursor(cursor);
		}
	}
	
	/**
	 * Runs the steps the dialog enabled, then publishes the skipped entries (checkedInfo) and
	 * changed entries (confirmInfo) to the mediator and optionally to the report.
	 */
	private void checkData(){
		LandReport landReport=appMediator.getLandReport();
		landReport.report(Reportable.REPORT,MENU_NAME+"開始...");
		appMediator.messageToStatusbar(MENU_NAME+"開始...");
		
		// checkedInfo collects polylines left out of processing, confirmInfo collects the ones
		// changed; both are filled by the steps below.
		CheckInfo checkedInfo=new CheckInfo(1000);
		CheckInfo confirmInfo=new CheckInfo(1000);
		Vector3d offsetVector=appMediator.getOffsetVector();
		GeoStateInfo sceneChangeInfo=new GeoStateInfo(offsetVector);
		// This single edit is shared by every step, so all changes from one run are undone
		// together.
		GeoStateEdit stateEdit=new GeoStateEdit(sceneChangeInfo,MENU_NAME+"による修正");

		// Adds bridge polygons to the scene and report for viewing only; it modifies no polyline.
		if (dmHiddenBatchDialog.isConfirmBridge()) {
			confirmBridgePolygon(checkedInfo,true,appMediator); // 道路橋ポリゴンの確認表示用
		}
		// Runs before the bridge step, so the bridge step sees the hidden kinds this pass has
		// already changed.
		if (dmHiddenBatchDialog.isFigurePriority()) {
			// 山型優先判定
			changeHiddenFigurePriority0(checkedInfo,confirmInfo,stateEdit);
		}
		if (dmHiddenBatchDialog.isBridgeOff()) {
			// ポリゴン内間断区分
			hiddenInsideBridge(checkedInfo,confirmInfo,stateEdit);
		}
		// チェック結果の設定
		appMediator.setCheckInfoChecked(checkedInfo,MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);
		if (dmHiddenBatchDialog.isReport()) {
			checkedInfo.report(landReport);
			confirmInfo.report(landReport);
		}
		landReport.report(Reportable.REPORT,MENU_NAME+"終了");
		landReport.report(Reportable.SEPARATOR,null);
		appMediator.messageToStatusbar(MENU_NAME+"終了");
	
		// A changed run ends and registers the undo edit; end must be called before
		// addUndoableEdit. A run that only skipped items opens the skipped-items list and adds no
		// undo entry.
		if (confirmInfo.size()>0) { // 修正された個所
			appMediator.popCoordListPanelConfirm(); 
			appMediator.updateDraw(); // Polyline表示更新
			stateEdit.end();
			appMediator.addUndoableEdit(stateEdit,false);
			appMediator.getSelectManager().updateInfo();
		}else if (checkedInfo.size()>0) { // 対象外個所
			appMediator.popCoordListPanelChecked(); 
		}
		appMediator.showReportLastRow();
	}
	
	// 道路橋ポリゴンを作成し、確認表示する
	static TriPointTile confirmBridgePolygon(CheckInfo checkInfo,boolean confirm,AppMediator appMediator){
		// 道路橋ポリゴンを作成する
		CheckInfo checkInfoBridge=new CheckInfo(1000);
		// Passing null as the segment tile keeps the bridge polygons out of any crossing index;
		// checkInfoBridge gets one entry per bridge polygon found.
		TriPointTile triPointTileBridge=ContourHiddenAction.createBridgePolygon(null,checkInfo,checkInfoBridge,appMediator);
		// レポートに出力する
		if (confirm) {
			// Scene group 9 is also used by the house and priority methods for their confirmation
			// tiles.
			if (triPointTileBridge!=null) ContourHiddenAction.addSceneGraph(triPointTileBridge,9,"道路橋確認用",appMediator);
			LandReport landReport=appMediator.getLandReport();
			if (checkInfoBridge.size()==0) landReport.report(Reportable.REPORT,"道路橋のポリゴンはありません");
			else landReport.report(Reportable.REPORT,"道路橋ポリゴンが"+checkInfoBridge.size()+"個あります");
		}
		// checkInfo may be null, so callers that only need the tile can skip merging.
		if (checkInfo!=null) checkInfo.merge(checkInfoBridge);
		return triPointTileBridge;
	}
	
	// 建物ポリゴンを作成し、確認表示する
	static TriPointTile confirmHousePolygon(CheckInfo checkInfo,boolean confirm,AppMediator appMediator){
		// 建物ポリゴンを作成する
		CheckInfo checkInfoHouse=new CheckInfo(1000);
		// Same steps as confirmBridgePolygon, but for house polygons.
		TriPointTile triPointTileHouse=ContourHiddenAction.createHousePolygon(checkInfoHouse,appMediator);
		// レポートに出力する
		if (confirm) {
			if (triPointTileHouse!=null) ContourHiddenAction.addSceneGraph(triPointTileHouse,9,"建物確認用",appMediator);
			LandReport landReport=appMediator.getLandReport();
			if (checkInfoHouse.size()==0) landReport.report(Reportable.REPORT,"建物のポリゴンはありません");
			else landReport.report(Reportable.REPORT,"建物ポリゴンが"+checkInfoHouse.size()+"個あります");
		}
		if (checkInfo!=null) checkInfo.merge(checkInfoHouse);
		return triPointTileHouse;
	}
	
	// 間断区分の山型優先による設定
	private void changeHiddenFigurePriority0(CheckInfo checkInfo,CheckInfo confirmInfo,GeoStateEdit stateEdit){
		// 選択項目
		boolean[] selectedCode=new boolean[10000];
		// selectedCode is indexed by class code, so any polyline reached below must have a class
		// code from 0 to 9999.
		dmHiddenBatchDialog.getSelectedCodeFigurePriority(selectedCode);
		// Polylineの配列
		ArrayList dmMediatorList=appMediator.getDmMediatorList();
		int dmMediatorCount=dmMediatorList.size();
		// The box is the union of all files' bounds, and size is the total vertex count, which
		// sizes the crossing indexes built next.
		Rect3d bbox=new Rect3d(); // この範囲で判定を行う
		int size=0;
		for (int ii=0; ii<dmMediatorCount;++ii) {
			DMData dmData=((DMMediator)dmMediatorList.get(ii)).getDmData();
			bbox.union(dmData.getBoundingBox());
			size+=dmData.getVertexCount(false);
		}
		// Fewer than 4 vertices in total ends the pass before any index is built.
		if (size<4) return; // 頂点が少なければ処理しない
		
		Rect2d bbox2=new Rect2d(bbox.minX,bbox.minY,bbox.maxX,bbox.maxY); // 横断判定にはXYのみ
		LineSubtract lineSubtractNone=new LineSubtract(bbox2,size,true); // 非区分
		LineSubtract lineSubtractUpper=new LineSubtract(bbox2,size,true); // 上端線
		LineSubtract lineSubtractLower=new LineSubtract(bbox2,size,true); // 下端線
		// 道路橋の判定
		CheckSegmentTile checkSegmentTile=null;
		TriPointTile triPointTileBridge=null;
		// The bridge tile is built only when the skip-bridge option is on; otherwise it stays null
		// and the bridge check in changeHiddenFigurePriority1 is skipped.
		if (dmHiddenBatchDialog.isFigurePrioritySkipBridge()) {
			checkSegmentTile=new CheckSegmentTile(bbox2,size,SEGMENT_PER_TILE); 
			triPointTileBridge=ContourHiddenAction.createBridgePolygon(checkSegmentTile,checkInfo,null,appMediator);
		}
		
		// Polylineを分析する 山型は上端線、下端線、非区分の3つあるので種類分けして収集する。
		for (int ii=0; ii<dmMediatorList.size();++ii) {
			DMData dmData=((DMMediator)dmMediatorList.get(ii)).getDmData();
			Object[] objArray=dmData.getElementArray();
			// Each selected, non-deleted polyline goes into one of three indexes by figure kind: 0
			// (non-classified), 11 (upper edge line) or 12 (lower edge line). Other figure kinds
			// are ignored.
			for (int jj=0,objCount=objArray.length;jj<objCount;++jj) {
				if ((objArray[jj] instanceof DMPolyline)) {
					DMPolyline dmPolyline=(DMPolyline)objArray[jj];
					if (dmPolyline.isDeleted()) continue;
					int classCode=dmPolyline.getClassCode(); // 管コード
					if (!selectedCode[classCode]) continue; // 選択したコード以外は対象外
					switch (dmPolyline.getFigureKind()) {
					case 0: lineSubtractNone.addPolyline(dmPolyline.getCount(),dmPolyline.getX(),dmPolyline.getY(),dmPolyline.getZ(),dmPolyline); break;
					case 11: lineSubtractUpper.addPolyline(dmPolyline.getCount(),dmPolyline.getX(),dmPolyline.getY(),dmPolyline.getZ(),dmPolyline); break;
					case 12: lineSubtractLower.addPolyline(dmPolyline.getCount(),dmPolyline.getX(),dmPolyline.getY(),dmPolyline.getZ(),dmPolyline); break;
					default: break;
					}
				}
			}
		}
		
		// 横断判定
		CheckInfo confirmInfo0=new CheckInfo(1000);
		CheckInfo confirmInfo1=new CheckInfo(1000);
		CheckInfo confirmInfo2=new CheckInfo(1000);
		// Resetting here restarts the confirm and check numbering at 1 for each priority run.
		consecutiveNumberConfirm=0;
		consecutiveNumberCheck=0;
		// 下端線と横断するもの、上端線で非区分と横断するものは間断区分を解除する
		changeHiddenFigurePriority1(false,0,lineSubtractLower,"非区分-下端線",selectedCode,triPointTileBridge,checkInfo,confirmInfo0,confirmInfo2,stateEdit);
		// Clearing passes: non-classified lines crossing lower lines, and upper lines crossing
		// lower or non-classified lines, have their hidden kind cleared.
		changeHiddenFigurePriority1(false,11,lineSubtractLower,"上端線-下端線",selectedCode,triPointTileBridge,checkInfo,confirmInfo0,confirmInfo2,stateEdit);
		changeHiddenFigurePriority1(false,11,lineSubtractNone,"上端線-非区分",selectedCode,triPointTileBridge,checkInfo,confirmInfo0,confirmInfo2,stateEdit);
		// 上端線と横断するもの、下端線で非区分と横断するものは間断区分を設定する
		changeHiddenFigurePriority1(true,12,lineSubtractUpper,"下端線-上端線",selectedCode,triPointTileBridge,checkInfo,confirmInfo1,confirmInfo2,stateEdit);
		// Setting passes run after the clearing passes, so a non-classified line cleared earlier
		// can be set here if it also crosses upper lines.
		changeHiddenFigurePriority1(true,12,lineSubtractNone,"下端線-非区分",selectedCode,triPointTileBridge,checkInfo,confirmInfo1,confirmInfo2,stateEdit);
		changeHiddenFigurePriority1(true,0,lineSubtractUpper,"非区分-上端線",selectedCode,triPointTileBridge,checkInfo,confirmInfo1,confirmInfo2,stateEdit);
		// The merge order lists removals first, then settings, then pieces split off unchanged.
		confirmInfo.merge(confirmInfo0);
		confirmInfo.merge(confirmInfo1);
		confirmInfo.merge(confirmInfo2);
		
		if (triPointTileBridge!=null) ContourHiddenAction.addSceneGraph(triPointTileBridge,9,"道路橋確認用",appMediator);
		
	}

	/**
	 * Walks every live polyline of the given figure kind and crosses it against one index. The
	 * parts that overlap the index take the new hidden kind (1 when setObj, else 0), and the parts
	 * that do not overlap keep the old one. Pieces added by earlier passes are included, because
	 * the element array is fetched again on each call.
	 */
	private void changeHiddenFigurePriority1(boolean setObj,int figureKind,LineSubtract lineSubtract,String newInfo,
			boolean[] selectedCode,TriPointTile triPointTileBridge,
			CheckInfo checkInfo,CheckInfo confirmInfo,CheckInfo confirmInfo2,GeoStateEdit stateEdit){
		
		Vector3d offsetVector=appMediator.getOffsetVector();
		// 指定した山型のPolylineを横断判定する
		ArrayList diffList=new ArrayList(100); // 重なる部分のPolyline座標
		// These two lists are reused for every polyline and are filled by getSubtractPolyline.
		ArrayList diffList2=new ArrayList(100); // 重なっていない部分のPolyline座標
		ArrayList dmMediatorList=appMediator.getDmMediatorList();
		for (int ii=0,iiSize=dmMediatorList.size(); ii<iiSize; ++ii) {
			DMMediator dmMediator=(DMMediator)dmMediatorList.get(ii);
			DMData dmData=dmMediator.getDmData();
			DMScene dmScene=dmMediator.getDmScene();
			String fileName=dmData.getFileName();
			DMColorTable colorTable=dmData.getDmColorTable();
			Object[] objArray=dmData.getElementArray();
			for (int jj=0,objCount=objArray.length;jj<objCount;++jj) {
				if (objArray[jj] instanceof DMPolyline) {
					DMPolyline dmPolyline=(DMPolyline)objArray[jj];
					if (dmPolyline.isDeleted()) continue;
					int classCode=dmPolyline.getClassCode(); // 管コード
					if (!selectedCode[classCode]) continue; // 選択したコード以外は対象外
					if (figureKind!=dmPolyline.getFigureKind()) continue;
					int hiddenKind=dmPolyline.getHiddenKind(); // 処理前の間断区分
					// 設定したい物と異なるか調べる
					switch (hiddenKind){ 
						// Example: when setting, a polyline that already has hidden kind 2 is
						// skipped. When clearing, one with hidden kind 0 is skipped, since there
						// is nothing to clear.
						case 0: if (!setObj) continue; break; // 間断区分なしは設定する時のみ対象
						default: if (setObj) continue; break; // 間断区分ありは解除する時のみ対象
					}

					if (triPointTileBridge!=null && isOverlapWithBridge(dmPolyline,triPointTileBridge)) {
						// 道路橋ポリゴンと重なる
						boolean hideNumber=AppOpt.hide(consecutiveNumberCheck++);
						Point3d p=dmPolyline.getReferPoint(true);
						String coordStr=Fmt.getCoord(p,dmPolyline.is3D(),hideNumber);
						checkInfo.addInfo(consecutiveNumberCheck,"道路橋のポリゴンと重なるで対象外 "+fileName+" "+DMInfo.getMessage(dmPolyline,false)+" "+coordStr,hideNumber?null:dmPolyline,hideNumber?null:p);
						continue; // 道路橋と重なるものは横断しない
					}
					
					// 横断する
					if (!lineSubtract.getSubtractPolyline(dmPolyline.getCount(),dmPolyline.getX(),dmPolyline.getY(),dmPolyline.getZ(),true,diffList2,diffList)) {
						continue; // 影響なし
					}
					int diffCount=diffList.size();
					int diffCount2=diffList2.size();
					// Both lists empty despite a true return is only logged, and the polyline is
					// skipped.
					if (diffCount==0 && diffCount2==0) {
						ErrorLog.println("DMHiddenBatchAction::changeHiddenFigurePriority1 same diff zero");
						continue; // 結果が両方0個
					}
					
					// Exactly one overlapping piece and no free piece means the whole line
					// overlaps. Only the hidden kind changes, and the geometry is not replaced.
					if (diffCount==1 && diffCount2==0) {
						// 全体が重なるので間断区分だけ変更する
						boolean hideNumber=AppOpt.hide(consecutiveNumberConfirm++);
						Point3d p=dmPolyline.getReferPoint(true);
						// The state is stored before any change so the undo snapshot holds the
						// original hidden kind.
						dmPolyline.storeState(stateEdit.getPreState());
						int confirmInfoSize=confirmInfo.size();
						if (setObj) {
							dmPolyline.setHiddenKind(1,true);
							confirmInfo.addInfo(confirmInfoSize+1,fileName+" : 間断区分を設定 "+newInfo+" "+DMInfo.getMessage(dmPolyline,false)+" "+Fmt.getCoord(p,dmPolyline.is3D(),hideNumber),hideNumber?null:dmPolyline,hideNumber?null:p);
						}else{
							dmPolyline.setHiddenKind(0,true);
							confirmInfo.addInfo(confirmInfoSize+1,fileName+" : 間断区分を解除 "+newInfo+" "+DMInfo.getMessage(dmPolyline,false)+" "+Fmt.getCoord(p,dmPolyline.is3D(),hideNumber),hideNumber?null:dmPolyline,hideNumber?null:p);
						}
						continue;
					}
					// 分割が必要
					boolean hideNumber=AppOpt.hide(consecutiveNumberConfirm++);
					Point3d p;
					dmPolyline.storeState(stateEdit.getPreState());
					// Example: with 3 overlapping and 2 free pieces, the original takes
					// overlapping piece 1 with the new kind, 2 clones take the other overlapping
					// pieces, and 2 clones take the free pieces with the old kind.
					if (diffCount>0) {
						Polyline3d polylineObj=(Polyline3d)diffList.get(0);
						dmPolyline.setPolyline(polylineObj); // 最初のPolyline
						diffList.remove(0); // 最初を削除
						diffCount=diffList.size();
						
						// 変更かつ分割する
						p=dmPolyline.getReferPoint(true);
						int confirmInfoSize=confirmInfo.size();
						// 備考を表示
						if (setObj) {
							dmPolyline.setHiddenKind(1,true);
							confirmInfo.addInfo(confirmInfoSize+1,fileName+" : 間断区分を設定 "+newInfo+" "+DMInfo.getMessage(dmPolyline,false)+" "+Fmt.getCoord(p,dmPolyline.is3D(),hideNumber),hideNumber?null:dmPolyline,hideNumber?null:p);
						}else{
							dmPolyline.setHiddenKind(0,true);
							confirmInfo.addInfo(confirmInfoSize+1,fileName+" : 間断区分を解除 "+newInfo+" "+DMInfo.getMessage(dmPolyline,false)+" "+Fmt.getCoord(p,dmPolyline.is3D(),hideNumber),hideNumber?null:dmPolyline,hideNumber?null:p);
						}
					}else if (diffCount2>0) {
						// 重なる部分がないので、重なっていない部分で分割する
						Polyline3d polylineObj=(Polyline3d)diffList2.get(0);
						// When nothing overlaps, the original takes the first free piece and keeps
						// its hidden kind; the entry goes only to confirmInfo2.
						dmPolyline.setPolyline(polylineObj); // 最初のPolyline
						diffList2.remove(0); // 最初を削除
						diffCount2=diffList2.size();
						// 変更はないが備考を表示する
						p=dmPolyline.getReferPoint(true);
						confirmInfo2.addInfo(confirmInfo2.size()+1,fileName+" : 重なってない部分を分離 "+DMInfo.getMessage(dmPolyline,false)+" "+Fmt.getCoord(p,dmPolyline.is3D(),hideNumber),hideNumber?null:dmPolyline,hideNumber?null:p);
					}
					
					dmPolyline.getSceneType();
					// 分割して,追加,保存,削除
					for (int kk=0; kk<diffCount; ++kk) {
						// diffCount was reduced after the first piece was removed, so this loop
						// covers only the remaining overlapping pieces.
						Polyline3d polylineObj=(Polyline3d)diffList.get(kk);
						// 複製の追加
						DMPolyline dmPolyline2=(DMPolyline)dmPolyline.clone();
						dmPolyline2.setPolyline(polylineObj); 
						p=dmPolyline2.getReferPoint(true);
						int confirmInfoSize=confirmInfo.size();
						// 備考を表示
						if (setObj) {
							dmPolyline2.setHiddenKind(1,false);
							confirmInfo.addInfo(confirmInfoSize+1,fileName+" : 間断区分を設定 "+newInfo+" "+DMInfo.getMessage(dmPolyline2,false)+" "+Fmt.getCoord(p,dmPolyline2.is3D(),hideNumber),hideNumber?null:dmPolyline2,hideNumber?null:p);
						}else{
							dmPolyline2.setHiddenKind(0,false);
							confirmInfo.addInfo(confirmInfoSize+1,fileName+" : 間断区分を解除 "+newInfo+" "+DMInfo.getMessage(dmPolyline2,false)+" "+Fmt.getCoord(p,dmPolyline2.is3D(),hideNumber),hideNumber?null:dmPolyline2,hideNumber?null:p);
						}
						// The scene line for a piece is drawn hidden exactly when the new kind is
						// being set.
						boolean hidden=setObj;
						if (dmScene!=null) { 
							// The scene line is built only when this file has a scene; the clone
							// is then tied to that scene so it draws with the original's class
							// code and color table.
							dmPolyline2.setLinesProxy(dmScene.addPolyline(polylineObj.size(),polylineObj.getX(),polylineObj.getY(),polylineObj.getZ(),0.0,
								dmPolyline.getClassCode(),3,hidden,colorTable,offsetVector));
							dmPolyline2.setDmScene(dmScene);
						}
						// The clone is added with the original passed as the second argument.
						dmData.addElement(dmPolyline2,dmPolyline); // DMDataに追加する
						// StateEdit変更前に主線を一度Undo/Redo対象外にして
						dmPolyline2.setDeleted(true);
						// The pre-state snapshot is taken while the clone is flagged deleted, then
						// the flag is cleared. The recorded before-state therefore has the clone
						// deleted, while the live data shows it.
						dmPolyline2.storeState(stateEdit.getPreState());
						// すぐ戻す
						dmPolyline2.setDeleted(false);
					}
					// Free pieces always keep the hidden kind the polyline had before this call,
					// whatever setObj is.
					for (int kk=0; kk<diffCount2; ++kk) {
						// 重なっていない部分は元の間断区分のまま追加する
						DMPolyline dmPolyline2=(DMPolyline)dmPolyline.clone();
						Polyline3d polylineObj=(Polyline3d)diffList2.get(kk);
						dmPolyline2.setPolyline(polylineObj);
						dmPolyline2.setHiddenKind(hiddenKind,false);
						// Example: an old kind of 2 draws the scene line hidden, and an old kind
						// of 0 draws it visible.
						boolean hidden=(hiddenKind!=0);
						if (dmScene!=null) {
							dmPolyline2.setLinesProxy(dmScene.addPolyline(polylineObj.size(),polylineObj.getX(),polylineObj.getY(),polylineObj.getZ(),0.0,
								dmPolyline.getClassCode(),3,hidden,colorTable,offsetVector));
							dmPolyline2.setDmScene(dmScene);
						}
						dmData.addElement(dmPolyline2,dmPolyline); // DMDataに追加する
						// StateEdit変更前に主線を一度Undo/Redo対象外にして
						dmPolyline2.setDeleted(true);
						dmPolyline2.storeState(stateEdit.getPreState());
						// すぐ戻す
						dmPolyline2.setDeleted(false);
						// 分離した部分を備考に表示
						p=dmPolyline2.getReferPoint(true);
						confirmInfo2.addInfo(confirmInfo2.size()+1,fileName+" : 重なっていない部分を分離 "+DMInfo.getMessage(dmPolyline2,false)+" "+Fmt.getCoord(p,dmPolyline2.is3D(),hideNumber),hideNumber?null:dmPolyline2,hideNumber?null:p);
					}
				}
			}
		}
	}
	
	// 道路橋に該当するか判定する Polylineの中間点を使う。
	private boolean isOverlapWithBridge(DMPolyline dmPolyline,TriPointTile triPointTileBridge){
		// Only XY is tested. Example: the segment (0,0)-(10,4) is tested at its midpoint (5,2).
		// The first midpoint inside any bridge triangle returns true.
		int pCount=dmPolyline.getCount();
		double[] px=dmPolyline.getX();
		double[] py=dmPolyline.getY();
		// A polyline with fewer than 2 vertices has no segment, so it returns false.
		for (int ii=1,jj=0;ii<pCount;++ii,++jj) {
			double xx=(px[jj]+px[ii])/2; // 線分の中間点
			double yy=(py[jj]+py[ii])/2;
			if (triPointTileBridge.isInTriangle(xx,yy)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Builds bridge polygons and lets ContourHiddenAction.process3 set the hidden kind of selected
	 * polylines inside them. Each changed element is then listed in confirmInfo.
	 */
	private void hiddenInsideBridge(CheckInfo checkInfo,CheckInfo confirmInfo,GeoStateEdit stateEdit){
		LandReport landReport=appMediator.getLandReport();
		
		// 選択項目
		boolean[] selectedCode=new boolean[10000];
		// The selection comes from the bridge-off list, which is separate from the priority pass's
		// selection.
		dmHiddenBatchDialog.getSelectedCodeBridgeOff(selectedCode);
		// Polylineの配列
		ArrayList dmMediatorList=appMediator.getDmMediatorList();
		int dmMediatorCount=dmMediatorList.size();
		Rect3d bbox=new Rect3d(); // この範囲で判定を行う
		int size=0;
		for (int ii=0; ii<dmMediatorCount;++ii) {
			DMData dmData=((DMMediator)dmMediatorList.get(ii)).getDmData();
			bbox.union(dmData.getBoundingBox());
			size+=dmData.getVertexCount(false);
		}
		// The total vertex count also sizes the segment tile used by process3.
		if (size<4) return; // 頂点が少なければ処理しない
		
		Rect2d bbox2=new Rect2d(bbox.minX,bbox.minY,bbox.maxX,bbox.maxY); // 横断判定にはXYのみ
		// 道路橋ポリゴンを作成する
		CheckSegmentTile checkSegmentTile=new CheckSegmentTile(bbox2,size,SEGMENT_PER_TILE); 
		TriPointTile triPointTileBridge=ContourHiddenAction.createBridgePolygon(checkSegmentTile,checkInfo,null,appMediator);
		// Having no bridge polygon is reported as a warning, and the step then returns.
		if (triPointTileBridge==null) {
			landReport.report(Reportable.WARNING,"道路橋ポリゴンがありません");
			return;
		}
		
		// 処理 
		ArrayList dmCompareList=new ArrayList(1000); // 間断区分を設定した要素
		// process3 records its changes in the shared stateEdit and fills dmCompareList with one
		// DMCompareLength per element it changed.
		ContourHiddenAction.process3(selectedCode, new TriPointTile[]{triPointTileBridge}, 
			checkSegmentTile, null, dmCompareList, stateEdit, appMediator);
		
		int listCount=dmCompareList.size();
		for (int ii=0; ii<listCount; ++ii) {
			DMPolyline dmPolyline=((DMCompareLength)dmCompareList.get(ii)).getDmPolyline();
			// The entry numbers here restart at 1, independent of the priority pass counters.
			boolean hidden=AppOpt.hide(ii);
			Point3d p=dmPolyline.getReferPoint(true);
			String coordStr=Fmt.getCoord(p,dmPolyline.is3D(),hidden);
			confirmInfo.addInfo(ii+1,"間断区分を設定 "+dmPolyline.getFileName()+" "+DMInfo.getMessage(dmPolyline,false)+" "+coordStr,hidden?null:dmPolyline,hidden?null:p);
		}
		// An empty result is reported, but the bridge polygons are still added to the scene.
		if (listCount==0) {
			landReport.report(Reportable.REPORT,"道路橋ポリゴン内で間断した要素はありません");
		}

		// 道路橋ポリゴンを表示する
		ContourHiddenAction.addSceneGraph(triPointTileBridge,9,"道路橋確認用",appMediator);
	}

}
