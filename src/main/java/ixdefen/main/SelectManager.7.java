package ixdefen.main;
import java.util.ArrayList;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.common.CommonEditOperation;
import ixdefen.main.dm.DMMiscCheckAction;
import ixdefen.main.shp.SHPEditOperation;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.KeyEventable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector2d;
import org.jogamp.vecmath.Vector3d;

//////////////////////////////////////////////////////////////////////////////
//
//	対象選択・表示管理部分の処理実装クラス
//			class ： SelectManager
//			implements	KeyEventable
//
//////////////////////////////////////////////////////////////////////////////
public class SelectManager implements KeyEventable {

	private AppMediator appMediator;
	private int currentIndex;

	//	選択済み対象
	private Object[] selectedObject = new Object[1024];
	//	選択済み対象の頂点添字
	private int selectedIndex = -1;
	//	対象線、面以外の選択点
	private Point3d indexPoint = new Point3d();


	//////////////////////////////////////////////////////////////////////////////
	//	現在の選択対象をラインの指定添字で分割処理
	//
	//	引数	int index		: 頂点添字
	//			String title	: 処理名タイトル
	//	戻り値	なし
	//////////////////////////////////////////////////////////////////////////////
	void dividePolyline(int index, String title){
		
		if (selectedObject[currentIndex] == null) return;

		// A split at the first vertex would leave one side with a single vertex. This check runs
		// before the type check, so it covers SHP lines as well.
		if (index == 0){
			appMediator.showWarningDialog(title, "始点では分割できません");
			return;
		}

		//	対象がＤＭライン
		if (selectedObject[currentIndex] instanceof DMPolyline){
			
			DMPolyline targetObj = (DMPolyline)selectedObject[currentIndex];
			int cnt = targetObj.getCount();
			// A split at the last vertex would leave the new line with a single vertex.
			if (index == cnt - 1){
				appMediator.showWarningDialog(title, "終点では分割できません");
				return;
			}
			
			//	編集後回復用情報の登録
			Vector3d	offsetVec = appMediator.getOffsetVector();
			GeoStateInfo	geoState = new GeoStateInfo(offsetVec);
			GeoStateEdit	geoEdit = new GeoStateEdit(geoState, title);

			//	クローン作成、座標移動
			DMPolyline clonePolyline = (DMPolyline)targetObj.clone();
			double[] newX = clonePolyline.getX();
			double[] newY = clonePolyline.getY();
			double[] newZ = clonePolyline.getZ();
			int sta = index;
			int end = cnt;
			int wcnt = 0;
			// Shift the vertices from index to the end down to the front of the clone's arrays.
			// For cnt=5 and index=2, the clone keeps vertices 2, 3 and 4, and the original keeps
			// 0, 1 and 2, so both halves share the split vertex.
			for ( int s = sta; s < end; ++s ){
				newX[wcnt] = newX[s];	newY[wcnt] = newY[s];	newZ[wcnt] = newZ[s];
				++wcnt;
			}

			//	追加
			DMData dmData = targetObj.getDmData();
			clonePolyline.setPolyline(new Polyline3d(end-sta, newX, newY, newZ));
			if (!dmData.addElement(clonePolyline, targetObj))	ErrorLog.println("SelectManager::" +
									"dividePolyline fail addElement");

			//	３Ｄ描画の処理
			DMScene dmScene = targetObj.getDmScene();
			clonePolyline.getSceneType();
			boolean isClipping = targetObj.getHiddenKind() != 0;
			DMColorTable dmColorTable = dmData.getDmColorTable();
			if (dmScene != null){
				clonePolyline.setLinesProxy(dmScene.addPolyline(clonePolyline.getCount(),
									clonePolyline.getX(), clonePolyline.getY(), clonePolyline.getZ(),
									0.0, clonePolyline.getClassCode(),
									clonePolyline.is3D() ? 3 : 2,
									isClipping, dmColorTable, offsetVec));
				clonePolyline.setDmScene(dmScene);
			}
			//	取消し状態に変更
			targetObj.storeState(geoEdit.getPreState());
			clonePolyline.setDeleted(true);
			clonePolyline.storeState(geoEdit.getPreState());
			clonePolyline.setDeleted(false);

			//	既存ラインの修正
			sta = 0;
			end = index+1;
			double[] nextX = targetObj.getX();
			double[] nextY = targetObj.getY();
			double[] nextZ = targetObj.getZ();
			// The original keeps only its first index+1 vertices, ending at the split vertex.
			targetObj.setPolyline(new Polyline3d(end-sta, nextX, nextY, nextZ));
			
			appMediator.updateDraw();
			geoEdit.end();
			appMediator.addUndoableEdit(geoEdit, false);

		}
		//	対象がＳＨＰライン
		else if (selectedObject[currentIndex] instanceof SHPPolyline){
			SHPPolyline targetObj = (SHPPolyline)selectedObject[currentIndex];
			SHPEditOperation.dividePolyline(targetObj, index, null, title, appMediator);
		}

		// This also runs when the selection is neither line type.
		updateInfo();
	}

	//	指定添字が選択線要素の端点かどうかを判定
	boolean canConnectTouchPolyline(int index){

		if (selectedObject[currentIndex] == null) return false;

		//	対象がＤＭライン
		if (selectedObject[currentIndex] instanceof DMPolyline){
			DMPolyline targetObj = (DMPolyline)selectedObject[currentIndex];
			// Only the first or last vertex can join with a touching line.
			if (index == 0 || index == targetObj.getCount() - 1)
				return true;
		}
		//	対象がＳＨＰライン
		else if (selectedObject[currentIndex] instanceof SHPPolyline){
			SHPPolyline targetObj = (SHPPolyline)selectedObject[currentIndex];
			if (index == 0 || index == targetObj.getCount() - 1)
				return true;
		}
		return false;
	}

	//	選択線要素の指定端点に接する線要素を接続
	void connectTouchPolyline(int index, String call_func){
		if (!canConnectTouchPolyline(index))	return;

		boolean isFront = (index == 0);
		//	対象がＤＭライン
		if (selectedObject[currentIndex] instanceof DMPolyline){
			DMPolyline targetObj = (DMPolyline)selectedObject[currentIndex];
			if ( !DMMiscCheckAction.connectTouchPolyline(targetObj, isFront, call_func,
								appMediator) )
				appMediator.showWarningDialog(call_func,
								"端点を同じくする同じ属性の要素が見つかりませんでした");
		}
		//	対象がＳＨＰライン
		else if (selectedObject[currentIndex] instanceof SHPPolyline){
			SHPPolyline targetObj = (SHPPolyline)selectedObject[currentIndex];

			//	オプションキー種別による
			switch (AppOpt.getOptKeyType()){

			case 53:		case 54:
			case 59:
			case 62:
				CommonEditOperation.connectTouchPolyline(targetObj, isFront, call_func, appMediator);
				break;
			default:
				break;
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	//	選択点の位置に点要素を生成
	//
	//	引数	int classCode	: 未使用（9999固定で作成）
	//			String title	: 処理名タイトル
	//	戻り値	なし
	//////////////////////////////////////////////////////////////////////////////
	void createPointElement(int classCode, String title){
		if (selectedObject[currentIndex] == null) return;
		// A point can only be made when a vertex position is selected, because it is placed at
		// indexPoint.
		if (selectedIndex == -1) return;

		//	対象がＤＭ要素
		if (selectedObject[currentIndex] instanceof DMElem){
			DMElem targetObj = (DMElem)selectedObject[currentIndex];
			// The classCode argument is always replaced by 9999.
			classCode = 9999;

			//	作成(追加)
			DMMiscCheckAction.createPointElement(classCode, indexPoint.x, indexPoint.y, indexPoint.z,
							targetObj.getDmData(), title, appMediator);

		}
	}

	//	選択線要素の指定端点から図郭までの延長が可能かどうかを判定
	boolean canExpandToSheetRect(int index){

		if (selectedObject[currentIndex] == null) return false;
		//	選択対象がラインではない場合
		if (!(selectedObject[currentIndex] instanceof DMPolyline))	return false;
		DMPolyline targetObj = (DMPolyline)selectedObject[currentIndex];
		//	ラインの頂点数が２未満の場合
		int cnt = targetObj.getCount();
		// An end needs a neighbouring vertex to give the direction of the extension.
		if (cnt < 2)	return false;
		//	選択対象の指定添字が端点ではない場合
		if (index != 0 && index != cnt - 1)	return false;

		return true;
	}

	//	選択線要素の指定端点から図郭まで延長した点を追加処理
	void expandToSheetRect(int index, String call_func){

		// Only DM lines with at least two vertices, selected at an end, get this far.
		if (!canExpandToSheetRect(index))	return;

		//	延長点自動追加
		if (selectedObject[currentIndex] instanceof DMPolyline){
			DMPolyline targetObj = (DMPolyline)selectedObject[currentIndex];
			if ( !DMMiscCheckAction.expandToSheetRect(targetObj, (index == 0), call_func, appMediator) )
				appMediator.showWarningDialog(call_func, "図郭まで延長した点を追加できませんでした");
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	//	選択中の要素が複写可能かどうかを判定
	//
	//	引数	なし
	//	戻り値	複写可能ならtrue
	//////////////////////////////////////////////////////////////////////////////
	boolean canCopyElement(){
		if (selectedObject[currentIndex] == null) return false;

		if (selectedObject[currentIndex] instanceof DMPolyline){	//	ライン系要素
			return true;
		}
		if (selectedObject[currentIndex] instanceof DMPoint){	//	点要素
			return true;
		}
		if (selectedObject[currentIndex] instanceof DMDirection){	//	方位要素
			return true;
		}
		if (selectedObject[currentIndex] instanceof DMAnnotation){	//	注釈要素
			return true;
		}
		if (selectedObject[currentIndex] instanceof DMArc){	//	弧要素
			return true;
		}
		if (selectedObject[currentIndex] instanceof SHPPolyline){	//	ポリライン
			return true;
		}
		if (selectedObject[currentIndex] instanceof SHPPoint){	//	点
			return true;
		}
		return false;
	}


	//////////////////////////////////////////////////////////////////////////////
	//	選択中の要素を複写処理
	//
	//	引数	String title	: 処理名タイトル
	//	戻り値	なし
	//////////////////////////////////////////////////////////////////////////////
	void copyElement(String title){
		if (selectedObject[currentIndex] == null) return;

		if (selectedObject[currentIndex] instanceof DMPolyline){	//	ライン系要素

			DMPolyline targetPolyline = (DMPolyline)selectedObject[currentIndex];
			DMPolyline	copyPolyline;

			copyPolyline = (DMPolyline)targetPolyline.clone();
			DMData dmData = targetPolyline.getDmData();
			if (!dmData.addElement(copyPolyline, targetPolyline))
					ErrorLog.println("SelectManager::copyElement fail addElement");

			//	３Ｄ描画の処理
			Vector3d	offsetVec = appMediator.getOffsetVector();
			DMScene dmScene = targetPolyline.getDmScene();
			copyPolyline.getSceneType();
			boolean isClipping = targetPolyline.getHiddenKind() != 0;
			DMColorTable dmColorTable = dmData.getDmColorTable();
			if (dmScene != null){
				copyPolyline.setLinesProxy(dmScene.addPolyline(copyPolyline.getCount(),
									copyPolyline.getX(), copyPolyline.getY(), copyPolyline.getZ(),
									0.0, copyPolyline.getClassCode(),
									copyPolyline.is3D() ? 3 : 2,
									isClipping, dmColorTable, offsetVec));
				copyPolyline.setDmScene(dmScene);
			}
			
			//	取消し状態に変更
			GeoStateInfo	geoState = new GeoStateInfo(offsetVec);
			GeoStateEdit	geoEdit = new GeoStateEdit(geoState, title);
			// Save the copy as deleted in the pre-edit state, so undo removes it. Then mark it
			// live again.
			copyPolyline.setDeleted(true);
			copyPolyline.storeState(geoEdit.getPreState());
			copyPolyline.setDeleted(false);

			appMediator.messageToStatusbar(DMInfo.getCodeName(copyPolyline) +
									"を複製しました。 頂点数=" + copyPolyline.getCount());
			appMediator.updateDraw();
			geoEdit.end();
			appMediator.addUndoableEdit(geoEdit, false);
		}
		else if (selectedObject[currentIndex] instanceof DMPoint){	//	点要素
			DMPoint targetObj = (DMPoint)selectedObject[currentIndex];
			DMMiscCheckAction.createPointElement(targetObj.getClassCode(),
								targetObj.getCoordX(), targetObj.getCoordY(), targetObj.getCoordZ(),
								targetObj.getDmData(), title, appMediator);
			appMediator.messageToStatusbar(DMInfo.getCodeName(targetObj) + "を複製しました");
		}
		else if (selectedObject[currentIndex] instanceof DMDirection){	//	方位要素
			DMDirection targetObj = (DMDirection)selectedObject[currentIndex];
			DMMiscCheckAction.copyDirectionElement(targetObj, title, appMediator);
			appMediator.messageToStatusbar(DMInfo.getCodeName(targetObj) + "を複製しました");
		}
		else if (selectedObject[currentIndex] instanceof DMAnnotation){	//	注釈要素
			DMAnnotation targetObj = (DMAnnotation)selectedObject[currentIndex];
			DMMiscCheckAction.copyAnnotationElement(targetObj, title, appMediator);
			appMediator.messageToStatusbar(DMInfo.getCodeName(targetObj) + "を複製しました");
		}
		else if (selectedObject[currentIndex] instanceof DMArc){	//	弧要素
			DMArc targetObj = (DMArc)selectedObject[currentIndex];
			DMMiscCheckAction.copyArcElement(targetObj, title, appMediator);
			appMediator.messageToStatusbar(DMInfo.getCodeName(targetObj) + "を複製しました");
		}
		else if (selectedObject[currentIndex] instanceof SHPPolyline){	//	ポリライン
			SHPPolyline targetObj = (SHPPolyline)selectedObject[currentIndex];
			SHPEditOperation.copyPolyline(targetObj, title, appMediator);
		}
		else if (selectedObject[currentIndex] instanceof SHPPoint){	//	点
			SHPPoint targetObj = (SHPPoint)selectedObject[currentIndex];
			SHPEditOperation.copyPoint(targetObj, title, appMediator);
		}
		else
			appMediator.showWarningDialog(title, title + " : " + "未サポートのオブジェクトです");
	}

	//////////////////////////////////////////////////////////////////////////////
	//	選択中のＤＭラインの頂点位置に連結してＤＭ線要素を作成
	//
	//	引数	int index			: 頂点添字
	//			String title	: 処理名タイトル
	//	戻り値	なし
	//////////////////////////////////////////////////////////////////////////////
	boolean canCreatePolylineElement(){
		if (selectedObject[currentIndex] == null) return false;
		if (!(selectedObject[currentIndex] instanceof DMPolyline))	return false;
		return true;
	}

	void createPolylineElement(int index, String title){
		if (selectedObject[currentIndex] == null) return;
		if (!(selectedObject[currentIndex] instanceof DMPolyline))	return;

		//	生成線追加
		DMPolyline targetPolyline = (DMPolyline)selectedObject[currentIndex];
		int cnt = targetPolyline.getCount();
		// An index outside the vertex range is logged and ignored.
		if(index < 0 || cnt <= index){	// error
			ErrorLog.println("SelectManager::createPolylineElement index=" + index);
			return;
		}

		double[] line3dX = targetPolyline.getX();
		double[] line3dY = targetPolyline.getY();
		double[] line3dZ = targetPolyline.getZ();
		// Both vertices are the same point, so the new line starts with zero length at the chosen
		// vertex.
		Polyline3d	newPolyline = new Polyline3d(2);
		newPolyline.add(line3dX[index], line3dY[index], line3dZ[index]);
		newPolyline.add(line3dX[index], line3dY[index], line3dZ[index]);
		Point3d p3d = new Point3d(line3dX[index], line3dY[index], line3dZ[index]);

		//	データの追加
		DMPolyline	polyline = (DMPolyline)targetPolyline.clone();
		polyline.setPolyline(newPolyline);
		DMData dmData = targetPolyline.getDmData();
		if (!dmData.addElement(polyline, targetPolyline))
					ErrorLog.println("SelectManager::createPolylineElement fail addElement");
		//	３Ｄ描画の処理
		Vector3d	offsetVec = appMediator.getOffsetVector();
		DMScene dmScene = targetPolyline.getDmScene();
		polyline.getSceneType();
		boolean isClipping = targetPolyline.getHiddenKind() != 0;
		DMColorTable dmColorTable = dmData.getDmColorTable();
		if (dmScene != null){
			polyline.setLinesProxy(dmScene.addPolyline(polyline.getCount(),
								polyline.getX(), polyline.getY(), polyline.getZ(),
								0.0, polyline.getClassCode(),
								polyline.is3D() ? 3 : 2,
								isClipping, dmColorTable, offsetVec));
			polyline.setDmScene(dmScene);
		}

		//	取消し状態に変更
		GeoStateInfo	geoState = new GeoStateInfo(offsetVec);
		GeoStateEdit	geoEdit = new GeoStateEdit(geoState, title);
		// Same as for a copy: undo removes the new line.
		polyline.setDeleted(true);
		polyline.storeState(geoEdit.getPreState());
		polyline.setDeleted(false);

		appMediator.messageToStatusbar(DMInfo.getCodeName(polyline) + "を作成しました。 頂点数=" + polyline.getCount());
		appMediator.updateDraw();
		geoEdit.end();
		appMediator.addUndoableEdit(geoEdit, false);

		// The selection moves to the new line, at the vertex it started from.
		setSelectedObject(polyline, p3d, false, false);
	}

	//////////////////////////////////////////////////////////////////////////////
	//	選択中のＤＭライン対象（等高線要素以外）を延長点を追加処理（断面図用）
	//
	//	引数	String title	: 処理名タイトル
	//	戻り値	なし
	//////////////////////////////////////////////////////////////////////////////
	void extendPolylineForSection(String title){

		if (selectedObject[currentIndex] == null){
			appMediator.showWarningDialog(title, "線要素が選択されていません");
			return;
		}
		// Only DM lines can be extended. SHP lines get the same warning as no selection.
		if (!(selectedObject[currentIndex] instanceof DMPolyline)){
			appMediator.showWarningDialog(title, "線要素が選択されていません");
			return;
		}
		DMPolyline targetObj = (DMPolyline)selectedObject[currentIndex];

		//	等高線要素の場合
		if (targetObj.isContour()){
			appMediator.showWarningDialog(title, "等高線は対象外です");
			return;
		}

		//	ライン要素が閉ループの場合
		if (targetObj.isClosed()){
			appMediator.showWarningDialog(title, "閉ループになっています");
			return;
		}

		//	頂点数が２未満の場合
		int cnt = targetObj.getCount();
		// Both ends need a neighbouring vertex to give a direction.
		if ( cnt < 2 ){
			appMediator.showWarningDialog(title, "線要素の頂点数が２未満です");
			return;
		}

		//	TIN内挿用
		TriPointTile triPointTile = appMediator.getTriPointTile(0);

		//	３次元点列情報コピー
		double[] x = targetObj.getX();
		double[] y = targetObj.getY();
		double[] z = targetObj.getZ();
		Point3d newPoint = new Point3d();
		Polyline3d	newPolyline = new Polyline3d(cnt, x, y, z);
		boolean isAdded = false;

		//	線の方向を検知(標高が低い方をFirstにする)
		if (z[0] > z[cnt - 1])
			newPolyline.reverse();

		//	最大延長距離を求める
		double maxDistance = z[cnt - 1] - z[0];

		//	Firstのラインを延長判断
		if ( Geom2d.getExtendPoint(x[1], y[1], x[0], y[0], maxDistance + 5.0) ){
			newPoint.x = Geom2d.intersectionX;
			newPoint.y = Geom2d.intersectionY;

			//	TINを使って標高を入れる
			if (triPointTile == null || !triPointTile.getElevationOnTin(newPoint))
				newPoint.z = z[0];
			newPolyline.addFirst(newPoint.x, newPoint.y, newPoint.z);
		}

		//	Endのラインを延長判断
		DMPolyline crossPolyline = null;
		double param = 0;
		double ex, ey;
		ex = x[cnt - 1];
		ey = y[cnt - 1];

		ArrayList dmMediatorlist = appMediator.getDmMediatorList();
		int medSize = dmMediatorlist.size();

		// Only the first other line found, across all DM data, that is not deleted and passes
		// through the end point is used. Both loops stop at that match.
		for ( int md = 0; md < medSize; ++ md ){
			DMMediator dmMediator = (DMMediator)dmMediatorlist.get(md);
			DMData data = dmMediator.getDmData();
			ArrayList polylist3d = data.getPolyline3dList();
			int num = polylist3d.size();
			boolean eflag = false;

			Object[] element = polylist3d.toArray();
			for (int i = 0; i < num; ++i){
				DMPolyline polyline = (DMPolyline)element[i];
				if (polyline != targetObj && !polyline.isDeleted()){
					int vtCount = polyline.getCount();
					if (vtCount >= 2){
						if (Geom2d.getParameterOnPolyline(ex, ey,
								vtCount, polyline.getX(), polyline.getY(), true)){
							param = Geom2d.parameterS;
							crossPolyline = polyline;
							eflag = true;
						}
					}
				}
				if (eflag)	break;
			}
			if (eflag)	break;
		}
		if (crossPolyline != null){
			int vtCount = crossPolyline.getCount();
			double[] pox = crossPolyline.getX();
			double[] poy = crossPolyline.getY();
			// Take the segment number from the parameter, with a small tolerance so that a value
			// like 2.99999999999 counts as vertex 3 and not as a point on segment 2.
			int paramBen = (int)(param + 1e-11);
			double spx = 0;
			double spy = 0;
			//	交点が頂点上
			if (paramBen > 0 && paramBen < vtCount - 1 && Geom2d.isSame(paramBen, param)){
				if (Geom2d.getIsoscelesLine(pox[paramBen - 1], poy[paramBen - 1], pox[paramBen], poy[paramBen],
						pox[paramBen + 1], poy[paramBen + 1])){
					spx = Geom2d.coefficientA;
					spy = Geom2d.coefficientB;
					isAdded = true;
				}
			}
			//	交点が始点上
			else if (paramBen == 0 && Geom2d.isSame(paramBen, param)){
				if (Geom2d.getPerpendicularLineInit(pox[0], poy[0], pox[1], poy[1])){
					spx = Geom2d.coefficientA;
					spy = Geom2d.coefficientB;
					isAdded = true;
				}
			}
			//	交点が終点上
			else if (paramBen == vtCount - 1 && Geom2d.isSame(paramBen, param)){
				if (Geom2d.getPerpendicularLineTerm(pox[vtCount - 2], poy[vtCount - 2],
						pox[vtCount - 1], poy[vtCount - 1])){
					spx = Geom2d.coefficientA;
					spy = Geom2d.coefficientB;
					isAdded = true;
				}
			}
			//	線分上
			else{
				double vx = pox[paramBen + 1] - pox[paramBen];
				double vy = poy[paramBen + 1] - poy[paramBen];
				double ix = pox[paramBen] + vx*(param - paramBen);
				double iy = poy[paramBen] + vy*(param - paramBen);
				if (Geom2d.getIsoscelesLine(pox[paramBen], poy[paramBen], ix, iy, pox[paramBen + 1], poy[paramBen + 1])){
					spx = Geom2d.coefficientA;
					spy = Geom2d.coefficientB;
				}
			}
			// A zero direction means no usable crossing, so the end falls back to a straight
			// extension below.
			if (spx != 0 || spy != 0){
				Vector2d	extVec = new Vector2d(spx, spy);
				extVec.normalize();
				extVec.x *= 15;		extVec.y *= 15;
				//	延長される点の候補
				double sp0x = x[cnt - 1] + extVec.x;
				double sp0y = y[cnt - 1] + extVec.y;
				double sp1x = x[cnt - 1] - extVec.x;
				double sp1y = y[cnt - 1] - extVec.y;
				double sp0dx = sp0x - x[cnt - 2];		double sp0dy = sp0y - y[cnt - 2];
				double sp0len = sp0dx*sp0dx + sp0dy*sp0dy;
				double sp1dx = sp1x - x[cnt - 2];		double sp1dy = sp1y - y[cnt - 2];
				double sp1len = sp1dx*sp1dx + sp1dy*sp1dy;
				//	手前の頂点から遠い方の候補を採用
				if (sp0len > sp1len){
					newPoint.x = sp0x;		newPoint.y = sp0y;
				}
				else{
					newPoint.x = sp1x;		newPoint.y = sp1y;
				}
				isAdded = true;
			}
		}
		// With no crossing line, or no direction from it, extend the last segment by 15 along its
		// own direction.
		if (!isAdded){
			if (Geom2d.getExtendPoint(x[cnt - 2], y[cnt - 2], x[cnt - 1], y[cnt - 1], 15)){
				newPoint.x = Geom2d.intersectionX;
				newPoint.y = Geom2d.intersectionY;
				isAdded = true;
			}
		}
		if (isAdded){
			//	TINを使って標高を入れる
			if (triPointTile == null || !triPointTile.getElevationOnTin(newPoint))
				newPoint.z = z[cnt - 1];
			newPolyline.addLast(newPoint.x, newPoint.y, newPoint.z);
		}

		//	変更
		Vector3d offsetVec = appMediator.getOffsetVector();
		//	編集後復元情報登録
		GeoStateInfo	geoState = new GeoStateInfo(offsetVec);
		GeoStateEdit	geoEdit = new GeoStateEdit(geoState, title);
		// Save the state before the vertices are replaced, so undo restores the line without its
		// extensions.
		targetObj.storeState(geoEdit.getPreState());
		targetObj.setPolyline(newPolyline);
		targetObj.roundMapPlace(false);

		//	画面表示の変更
		appMediator.updateDraw();
		geoEdit.end();
		appMediator.addUndoableEdit(geoEdit, false);

		//	変更を反映
		new Point3d(indexPoint.x, indexPoint.y, indexPoint.z);

		// newPoint holds the last point added (the end, or the start if only that was added), or
		// the origin if nothing was added.
		setSelectedObject(targetObj, newPoint, false, false);
	}
}
