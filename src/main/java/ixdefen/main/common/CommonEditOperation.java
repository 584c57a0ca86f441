/*
 * Provides two static polyline edits on shapefile data, each recorded as one undoable GeoStateEdit
 * through the AppMediator. One joins an open polyline to another polyline in the same data whose
 * endpoint coincides and whose record attributes match apart from the first, and marks that other
 * polyline deleted instead of removing it. The other moves the longer parts of a record whose live
 * parts mix two-vertex and longer polylines into a new record; called with doAction false, it only
 * reports whether that edit applies. Both store each touched element's pre-edit state before
 * changing it, then end the edit and register it.
 */
package ixdefen.main.common;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;

import org.jogamp.vecmath.Vector3d;

public class CommonEditOperation {

	/**
	 * ポリラインの端点を別のポリラインの端点に非破壊的に接合する
	 * @param polyline 接合元ポリライン
	 * @param fromStart true:接合元ポリラインの始点、false:終点
	 * @param operationName 動作名
	 * @param mediator 親フレームのミディエータ
	 * @return false:接合失敗
	 */
	public static boolean connectTouchPolyline(SHPPolyline polyline,
			boolean fromStart, String operationName, AppMediator mediator) {

		// 閉じたポリラインは接合しない
		if( polyline.isClosed() ) {
			// A closed polyline has no free end to join, so it is left unchanged.
			return false;
		}
		
		SHPRecord shpRecord = polyline.getShpRecord();
		int count = polyline.getCount();
		double x[] = polyline.getX();
		double y[] = polyline.getY();
		double z[] = polyline.getZ();
		
		// The end to join is the first vertex when fromStart is true and the last vertex
		// otherwise, so count must be at least 1.
		double nx = (fromStart)? x[0]: x[count - 1];
		double ny = (fromStart)? y[0]: y[count - 1];
		double nz = (fromStart)? z[0]: z[count - 1];

		SHPPolyline[] polylineArray = polyline.getShpData().getPolylineArray();
		if(polylineArray == null) {
			return false;
		}
		
		/*
		 * 同じ座標の端点を探す
		 */
		
		boolean sameStart = true;
		SHPPolyline touchPolyline = null;
		int touchCount = 0;
		double tx[] = null;
		double ty[] = null;
		double tz[] = null;
		
		int length = polylineArray.length;
		boolean findSame = false;
		String noTouchMsg = "同じファイル内に同一座標の端点のポリラインが見つかりません";
		// Accepts the first other polyline whose start or end coincides with that vertex and whose
		// record attributes match; once one is accepted, later candidates are not examined.
		for(int i = 0; i < length; i++) {
			touchPolyline = polylineArray[i];
			if(touchPolyline == polyline)
				continue;
			
			touchCount = touchPolyline.getCount();
			tx = touchPolyline.getX();
			ty = touchPolyline.getY();
			tz = touchPolyline.getZ();
			
			/*
			 *接合対象ポリラインのどちらの端点が一致するか判定
			 */
			
			if(Geom3d.isSame(tx[0], ty[0], tz[0], nx, ny, nz)) {
				sameStart = true;
			}else if(Geom3d.isSame(tx[touchCount - 1],  ty[touchCount - 1], tz[touchCount - 1], nx, ny, nz)) {
				sameStart = false;
			}else {
				continue;
			}
			
			if(shpRecord.isSameAttributeWithoutFirst(touchPolyline.getShpRecord())) {
				findSame = true;
				break;
			}
			// Reached only when an endpoint coincides but the attributes differ, so the final
			// report separates that case from finding no coincident endpoint at all.
			noTouchMsg = "同一座標の端点のポリラインにID以外で異なる属性があります";
		}
		
		if(!findSame) {
			if(noTouchMsg != null)
				mediator.reportReport(operationName + " : " + noTouchMsg);
			return false;
		}

		/*
		 * 接合後の頂点列を作成(共有する端点は1つにする)
		 */
		Polyline3d newPolyline = new Polyline3d(count + touchCount - 1);
		if(fromStart) {
			for(int i = count - 1; i >= 0; i--) {
				newPolyline.add(x[i], y[i], z[i]);
			}
		}else {
			for(int i = 0; i < count; i++) {
				newPolyline.add(x[i], y[i], z[i]);
			}
		}
		// Appends the touching polyline from the shared end outward and skips the shared vertex;
		// with the end matching, touch X Y C after A B C adds Y X to give A B C Y X.
		if(sameStart) {
			for(int i = 1; i < touchCount; i++) {
				newPolyline.add(tx[i], ty[i], tz[i]);
			}
		}else {
			for(int i = touchCount - 2; i >= 0; i--) {
				newPolyline.add(tx[i], ty[i], tz[i]);
			}
		}
		
		/*
		 * 接合元POLYLINEがfromStartの場合,逆順にする
		 */
		if(fromStart) {
			// Restores the source's own direction: C B A D E becomes E D A B C, so the source
			// keeps its vertex order and the new vertices come before its start.
			newPolyline.reverse();
		}
		
		/*
		 * 履歴情報をつける
		 */
		Vector3d offsetVector = mediator.getOffsetVector();
		GeoStateInfo stateInfo =  new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(stateInfo, operationName);

		//接合元と接合先のPOLYLINEの編集前状態を保存
		polyline.storeState(geoStateEdit.getPreState());
		touchPolyline.storeState(geoStateEdit.getPreState());

		//POLYLINEを接合し、接合先は削除フラグで非破壊的に削除
		polyline.setPolyline(newPolyline);
		touchPolyline.setDeleted(true);
		
		//履歴情報を終了し,UNDO,REDOに登録
		geoStateEdit.end();
		mediator.addUndoableEdit(geoStateEdit, false);
		
		//Redraw/Update
		mediator.updateDraw();
		mediator.getSelectManager().updateInfo();

		return true;
	}
	//end connectTouchPolyline
	
	public static boolean separateRecordRecover(SHPPolyline polyline, boolean doAction,
			String operationName, AppMediator mediator) {
		// Returns false without any change unless the polyline is editable, its record has live
		// parts, and those parts include at least one two-vertex part and at least one part of
		// three or more vertices; parts with fewer than two vertices count as neither.
		if( !polyline.isEditable()) {
			return false;
		}
		
		//レコード内のALIVEなパートを取得
		SHPElem[] shpElemsAlive = polyline.getShpRecord().getShpElemsAlive();
		if(shpElemsAlive == null)
			return false;
		
		//2頂点のポリラインが混在することが必須条件
		int count = 0;
		int pathCount = 0;
		int pathPartCount = 0;
		int length = shpElemsAlive.length;
		for(int i = 0; i < length; i++) {
			count = ((SHPPolyline)shpElemsAlive[i]).getCount();
			if(count == 2) {
				pathCount++;
			}else if(count >= 3){
				pathPartCount++;
			}
		}
		
		if(pathCount == 0 || pathPartCount == 0) {
			return false;
		}
		
		// With doAction false the method stops here, having checked applicability without touching
		// data or history.
		if(!doAction)
			return true;
		
		//履歴情報をつける
		Vector3d offsetVector = mediator.getOffsetVector();
		GeoStateInfo stateInfo =  new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(stateInfo, operationName);

		//３頂点以上のポリラインを複製して配列に溜め込む
		SHPPolyline[] newPolylineArray = new SHPPolyline[pathPartCount];
		int recordCount = 0;
		// Each part of three or more vertices is cloned for the new record, and the original is
		// stored and then marked deleted so undo restores it; two-vertex parts stay in the
		// original record.
		for(int i = 0; i < length; i++) {
			SHPPolyline pathPartPolyline = (SHPPolyline)shpElemsAlive[i];
			if(pathPartPolyline.getCount() >= 3) {
				newPolylineArray[recordCount++] = (SHPPolyline)pathPartPolyline.clone();
				//元を削除
				pathPartPolyline.storeState(geoStateEdit.getPreState());
				pathPartPolyline.setDeleted(true);
			}
		}
		mediator.reportReport(operationName + " : " + newPolylineArray.length +
				"個のパートを別レコードに分離しました");
		
		/*
		 * 属性情報を作成
		 * 　IDの最大値＋１、CD_KUBUNが6101なら6110にする
		 */
		SHPData shpData = polyline.getShpData();
		SHPRecord originalRecord = polyline.getShpRecord();
		// The new record takes the original record's attributes and holds only the cloned parts.
		SHPRecord newRecord = new SHPRecord(originalRecord, newPolylineArray);
		
		//IDの最大値＋１
		if(originalRecord.hasAttributeField("ID")) {
			// The new ID is one above the largest ID in the whole data, for example 57 when the
			// largest is 56.
			int maxInteger = shpData.getMaxInteger("ID");
			newRecord.setAttributeInt("ID", maxInteger + 1);
		}
		//CD_KUBUNが6101なら6110に変更
		if(originalRecord.hasAttributeField("CD_KUBUN")) {
			// Only the code value 6101 is replaced, by 6110; any other value stays as copied.
			if(originalRecord.getAttributeInt("CD_KUBUN") == 6101) {
				newRecord.setAttributeInt("CD_KUBUN", 6110);
				mediator.reportReport(operationName + " : 分離したレコードのCD_KUBUNを人工斜面(6010)から被覆(6110)に変更しました");
			}
		}
		
		//新たなレコードを追加
		shpData.addRecord(newRecord);
		
		//JAVA3Dの形状に反映
		SHPScene shpScene = polyline.getShpScene();
		// Without a scene only the data changes; with one, each cloned part is also added to the
		// 3D shapes using the current offset.
		if(shpScene != null) {
			for(int i = 0; i < newPolylineArray.length; i++) {
				SHPLoader.addPolyline(newPolylineArray[i], shpScene, offsetVector);
			}
		}

		//新たなパートは編集前に存在しなかった状態として履歴に保存
		for(int i = 0; i < newPolylineArray.length; i++) {
			// Storing the pre-state as deleted makes undo remove the new parts and redo bring them
			// back; the flag is then cleared so the parts show now.
			newPolylineArray[i].setDeleted(true);
			newPolylineArray[i].storeState(geoStateEdit.getPreState());
			newPolylineArray[i].setDeleted(false);
		}
		
		//再描画
		mediator.updateDraw();
		mediator.draw2D();
		
		//履歴情報を終了し,UNDO,REDOに登録
		geoStateEdit.end();
		mediator.addUndoableEdit(geoStateEdit, false);
		return true;
	}
	//end separateRecordRecover
	
	
}
