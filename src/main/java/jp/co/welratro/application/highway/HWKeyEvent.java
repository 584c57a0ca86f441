/*
 * Steps through the points matched to a selected polyline with the right and left arrow keys,
 * showing each point's attributes in the attribute table and a small box around it in the 3D
 * scene. All state is static, and initialize must run first because every key press reads the
 * stored AppMediator and AttrTable. The last polyline and index are kept between presses.
 * processKeyEvent reacts only to KEY_PRESSED, processNode0 chooses and clamps the index, and
 * processNode1 shows the point and saves the new position.
 */
package jp.co.welratro.application.highway;

import java.awt.event.KeyEvent;

import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.AttrTable;
import ixdefen.main.LandReport;
import ixdefen.main.SelectManager;
import ixdefen.util.AttrInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;

public class HWKeyEvent {
	private static AttrTable attrTable=null;
	private static AppMediator appMediator=null;
	
	/**
	 * The polyline and index shown by the last successful step. Only processNode1 sets them, after
	 * the point is displayed, so a failed step keeps the old position.
	 */
	private static SHPPolyline shpPolylinePrevious=null;
	private static int indexPrevious=-1;
	
	public static void initialize(String title, AttrTable attrTable, AppMediator appMediator) {
		Chk.wrt("HWKeyEvent::initialize tabName=[" + title + "]");
		HWKeyEvent.attrTable = attrTable;
		HWKeyEvent.appMediator = appMediator;
	}
	
	public static void processKeyEvent(KeyEvent keyEvent) {
		int keyEventID=keyEvent.getID();
		switch(keyEventID) {
		case KeyEvent.KEY_PRESSED:
			switch (keyEvent.getKeyCode()) {
			case KeyEvent.VK_RIGHT:
				processNode0(true);
				break;
			case KeyEvent.VK_LEFT:
				processNode0(false);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	private static void processNode0(boolean onRight) {
		final String MSG2="ポリラインに地物を選択してから、上下矢印キーを押してください";

		LandReport landReport=appMediator.getLandReport();
		SelectManager selectManager=appMediator.getSelectManager();

		Object object=selectManager.getSelectedObject();
		if (object==null) {
			attrTable.setAttrInfo(null);
			landReport.report(Reportable.WARNING, MSG2);
			appMediator.showReportLastRow();
			return;
		}
		if (!(object instanceof SHPPolyline)) {
			attrTable.setAttrInfo(null);
			landReport.report(Reportable.WARNING, MSG2);
			appMediator.showReportLastRow();
			return;
		}
		
		// 呼び出された時点のSHPPolylineと、そのインデックスを確定
		SHPPolyline shpPolyline=(SHPPolyline)object;
		int count=shpPolyline.getCount();
		shpPolyline.getX();
		shpPolyline.getY();
			
		// A different polyline, or no earlier step, starts from the index the selection manager
		// reports. Otherwise each key press moves one index from the last one shown.
		int index=0;
		if (shpPolylinePrevious==null
				|| shpPolyline!=shpPolylinePrevious
				|| indexPrevious<0) index=selectManager.getSelectedIndex();
		else {
			if (onRight) index=indexPrevious+1;
			else index=indexPrevious-1;
		}
		// Clamps the index to the vertex range. With 5 vertices, a right step from 4 gives 5,
		// which is reset to 4; a left step from 0 gives -1, which is reset to 0.
		if (index<0) index=0;
		else if (index>=count) index=count-1;
		
		processNode1(shpPolyline, index);
	}	
	
	
	private static void processNode1(SHPPolyline shpPolyline, int index) {
		LandReport landReport=appMediator.getLandReport();
		
		// The vertex index is used directly as the index into this point array, so a shorter array
		// is reported rather than indexed.
		SHPPoint[] shpPoint=HWEditShpUtil.getPointForPolyline(shpPolyline, appMediator);
		if (shpPoint==null) {
			attrTable.setAttrInfo(null);
			landReport.report(Reportable.WARNING, "リンクのポリラインに対応するポイントが特定できません");
			appMediator.showReportLastRow();
			return;
		}
		if (shpPoint.length<=index) {
			attrTable.setAttrInfo(null);
			landReport.report(Reportable.WARNING, "リンクのポリラインに対応するポイントが特定できません、ポリラインんのインデックス="+index
					+" ポイント数="+shpPoint.length);
			appMediator.showReportLastRow();
			return;
		}
		appMediator.popNodeAttributePanel();

		AttrInfo attrInfo=shpPoint[index].getAttrInfo(null);
		attrTable.setAttrInfo(attrInfo);

		// 道路ノードにシンボルを表示
		TrunkScene trunkScene=appMediator.getTrunkScene();
		// DELTA 0.5 gives a unit cube centred on the point: (10, 20, 5) gets corners (9.5, 19.5,
		// 4.5) and (10.5, 20.5, 5.5). Earlier confirm polylines are cleared first, so only the
		// current point is marked.
		if (trunkScene!=null) {
			double dx=shpPoint[index].getCoordX();
			double dy=shpPoint[index].getCoordY();
			double dz=shpPoint[index].getCoordZ();
			final double DELTA=.5;
			Rect3d rect3d=new Rect3d(dx-DELTA, dy-DELTA, dz-DELTA, dx+DELTA, dy+DELTA, dz+DELTA);
			Polyline3d[] polyline3d=new Polyline3d[1];
			polyline3d[0]=rect3d.createPolyline3dBox1();
			trunkScene.clearConfirmPolylines();
			trunkScene.addConfirmPolylines(polyline3d);
		}

		shpPolylinePrevious=shpPolyline;
		indexPrevious=index;
	}
}
