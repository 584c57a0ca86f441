/*
 * Joins polylines that share attributes end to end, as a Swing action whose work runs on a
 * background thread. After the user confirms, process0 shows a wait cursor and reports running out
 * of memory, while process1 collects every change in one GeoStateEdit and posts a check list of
 * junctions. processTermConnect0 visits each polyline layer, and for each layer a NetWork of its
 * links is built. Polylines with exactly one end on a terminal or branch point are extended first,
 * then those with neither end on one. Each join appends the matching line's points to the chain,
 * records a check entry and marks the match deleted.
 */
package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPMediator;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

//==============================================================================
/*
	端点での接続

	同一属性のポリラインを端点で接続する．
*/

public class CommonConnectAction extends AbstractAction
{
	/**
	 * Used as the title of the confirmation dialog.
	 */
	public final static String MENU_NAME = "端点での接続";
	
//==============================================================================
	
	// 1 枚のタイルを構成する点数
	
	private final static int POINT_PER_TILE = 30;

	
	/**
	 * Upper bound on joins appended to one chain in processTermConnect4, so its search loop ends
	 * even if matches keep being found.
	 */
	private final static int MAX_LOOP = 1000000;
	
//==============================================================================
	
	private AppMediator appMediator;
	
	/**
	 * Running join number for the whole run, reset in processTermConnect0; it is passed to
	 * AppOpt.hide before each increment, so check entries are numbered from 1.
	 */
	private int connectCount;
	
	/**
	 * Scratch point for the chain's current end in processTermConnect4, overwritten each step;
	 * that is why each check entry receives its own Point3d copy.
	 */
	private Point3d workPoint3dL = new Point3d();
	
	public CommonConnectAction(AppMediator appMediator)
	{super("端点での接続...");this.appMediator = appMediator;}

//------------------------------------------------------------------------------
	
	public void actionPerformed(ActionEvent event)
	{
		appMediator.popReportPanel();
		
		// Cancelling leaves the data untouched and starts no thread.
		if(!appMediator.showConfirmDialog(MENU_NAME, "同一属性のポリラインを端点で接続します"))return;

		appMediator.messageToStatusbar(null);
		spawn();
	}
	
//------------------------------------------------------------------------------
	
	private void spawn()
	{
		Runnable runnable = new Runnable()
		{
			public void run(){CommonConnectAction.this.process0();}
		};
		// The work runs on a new thread, so actionPerformed returns at once.
		new Thread(runnable).start();
	}

	private void process0()
	{
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor saveCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try
		{
			process1();
		}
		catch(OutOfMemoryError oe)
		{
			// An error thrown before addUndoableEdit in process1 leaves the partial edit
			// unregistered; only a report entry and a warning dialog follow.
			System.gc();
			LandReport LR = appMediator.getLandReport();
			LR.report(Reportable.WARNING,
				"メモリ不足のため端点での接続が実行できませんでした");
			LR.report(Reportable.SEPARATOR,null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		finally{landFrame.setCursor(saveCursor);}
	}
//------------------------------------------------------------------------------
	
	private void process1()
	{
		// 処理時間の計測開始
		
		Performance performance = new Performance();
		
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT,"端点での接続開始...");
		appMediator.messageToStatusbar("端点での接続開始...");

		// 入れ物の作成
		
		Vector3d offsetVector = appMediator.getOffsetVector();
		// Each polyline's state is stored into this edit before it is reversed, extended or
		// deleted, so one undo step reverts the whole run.
		GeoStateInfo geostate = new GeoStateInfo(offsetVector);
		GeoStateEdit geoEdit = new GeoStateEdit(geostate,"端点での接続");

		// メイン処理
		
		CheckInfo checkInfo = process2(geoEdit);
		
		// 後処理
		
		appMediator.updateDraw();
		performance.report(landReport);
		
		landReport.report(Reportable.REPORT,"端点での接続終了");
		landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));
		appMediator.messageToStatusbar("端点での接続終了");
		
		// A null result means no joins were made, so the check list is left as it was.
		if(checkInfo != null)
		{
			appMediator.setCheckInfoChecked(null,"端点での接続");
			appMediator.setCheckInfoConfirm(checkInfo);
			if(checkInfo.size() > 0) appMediator.popCoordListPanelConfirm();
		}
		
		// Only a run that stored some state is registered for undo.
		if(!geoEdit.isEmpty())
		{
			geoEdit.end();
			appMediator.addUndoableEdit(geoEdit,false);
		}
		
		appMediator.showReportLastRow();
	}

	private CheckInfo process2(GeoStateEdit geoEdit)
	{
		CheckInfo checkInfo = null;

		LandReport landReport = appMediator.getLandReport();
		
		checkInfo = processTermConnect0(geoEdit,landReport);
		
		return checkInfo;
	}

//------------------------------------------------------------------------------
	
	private CheckInfo processTermConnect0(GeoStateEdit geoEdit, LandReport landReport)
	{
		// Reset so entry numbers start at 1 on each run.
		connectCount = 0;

		CheckInfo checkInfo = new CheckInfo(1000);

		ArrayList shpMediatorList = appMediator.getShpMediatorList();
		int shpCount = shpMediatorList.size();
		for(int i = 0; i < shpCount; i++)
		{
			SHPMediator shpMediator = (SHPMediator)shpMediatorList.get(i);
			SHPData shpData = shpMediator.getShpData();
			// Layers that are not polylines are skipped.
			if(shpData.isPolyline())
				processTermConnect1(shpData,geoEdit,checkInfo,landReport);
		}
		
		// With no joins, null is returned so process1 skips the check list.
		if(checkInfo.size() == 0)
		{
			landReport.report(Reportable.REPORT,"端点で接続した要素はありません");
			return null;
		}
		
		landReport.report(Reportable.REPORT,checkInfo.size()+"箇所の端点で接続しました");
		return checkInfo;
	}
//------------------------------------------------------------------------------
	
	private void processTermConnect1
	(SHPData shpData,GeoStateEdit geoEdit,CheckInfo checkInfo,LandReport landReport)
	{
		processTermConnect2(shpData,geoEdit,checkInfo,landReport);
	}
//------------------------------------------------------------------------------
	
	private void processTermConnect2
	(SHPData shpData,GeoStateEdit geoEdit,CheckInfo checkInfo,LandReport landReport)
	{
		// ポリラインを収集
		
		ArrayList arrayList =
			new ArrayList(1000);
		
		SHPPolyline[] array0 = shpData.getPolylineArray();
		// A layer without a polyline array is skipped.
		if(array0 == null) return;
		for(SHPPolyline obj : array0) arrayList.add(obj);
		
		int size = arrayList.size();
		if(size == 0)return;
		
		SHPPolyline[] array = new SHPPolyline[size];
		for(int i = 0; i < size; i++)
			array[i] = (SHPPolyline)arrayList.get(i);
		
		// ネットワークの作成
		
		int vertexCount = shpData.getVertexCount();
		Rect3d extent = shpData.getBoundingBox();
		// Only X and Y of the layer's extent bound the network.
		Rect2d boundingBox = new Rect2d(extent.minX,extent.minY,extent.maxX,extent.maxY);
		
		NetWork network = new NetWork(boundingBox,vertexCount,POINT_PER_TILE);
		
		for(int i = 0; i < size; i++)
		{
			SHPPolyline pline = array[i];
			network.addLink(pline.getCount(),pline.getX(),pline.getY(),pline.getZ(),array0);
		}
		
		processTermConnect3(array,shpData,network,geoEdit,checkInfo);
	}
	
//------------------------------------------------------------------------------
	
	private void processTermConnect3
	(SHPPolyline[] array,SHPData shpData,NetWork network,GeoStateEdit geoEdit,CheckInfo checkInfo)
	{
		// ポリラインを結合する
		
		int size = array.length;
		ArrayList arrayList = new ArrayList(size);
		for(int i = 0; i < size; i++) arrayList.add(array[i]);
		Object[] objArray = arrayList.toArray();

		// 一方の端だけが端点・分岐点上にあるポリラインを，もう一方の端から延長する
		
		int arraySize = objArray.length;
		// First pass: a polyline with exactly one anchored end is grown from its other end. For
		// example, if the start is on a branch point and the end is free, it is extended from its
		// end as is. If the start is free and the end is on a terminal point, it is reversed so
		// the free start becomes the last point.
		for(int i = 0; i < arraySize; i++)
		{
			SHPPolyline pline = (SHPPolyline)objArray[i];
			
			// Deleted lines were already absorbed by an earlier join, and closed lines have no
			// free end.
			if(pline.isDeleted() || pline.isClosed()) continue;
			
			// ポリラインの始点・終点の座標を取得する
			
			int count = pline.getCount();
			double[] coordX = pline.getX();
			double[] coordY = pline.getY();

			int i1 = count - 1;
			
			// An end counts as anchored if it lies on a terminal point or, failing that, on a
			// branch point.
			boolean start = network.isOnTerminalPoint(coordX[0],coordY[0]);
			boolean end   = network.isOnTerminalPoint(coordX[i1],coordY[i1]);
			
			if(!start) start = network.isOnBranchPoint(coordX[0],coordY[0]);
			if(!end) end = network.isOnBranchPoint(coordX[i1],coordY[i1]);

			// 両端とも端点・分岐点上にある場合は対象外
			
			if(start && end) continue;
			
			// 始点側を延長する場合は向きを反転して処理する
			
			boolean reverse = false;
			
			if(!start)
			{
				if(end) reverse = true;
				else continue;
			}
			
			// アンドゥ用に状態を保存する
			
			pline.storeState(geoEdit.getPreState());

			// processTermConnect4 grows a chain only at its last point, hence the reversal. The
			// second reversal restores the original direction after setPolyline has stored the
			// extended chain.
			if(reverse) pline.reversePolyline();
			processTermConnect4(pline,objArray,shpData,geoEdit,checkInfo,false);
			if(reverse) pline.reversePolyline();
		}

		// 両端とも端点・分岐点上にないポリラインを延長する
		
		for(int i = 0; i < arraySize; i++)
		{
			// Second pass: polylines with both ends free, grown from their last point only; their
			// check entries are labelled as closed elements.
			SHPPolyline pline = (SHPPolyline)objArray[i];
			if(pline.isDeleted() || pline.isClosed()) continue;
			
			// ポリラインの始点・終点の座標を取得する
			
			int count = pline.getCount();
			double[] coordX = pline.getX();
			double[] coordY = pline.getY();

			int i1 = count - 1;
			
			boolean start = network.isOnTerminalPoint(coordX[0],coordY[0]);
			boolean end   = network.isOnTerminalPoint(coordX[i1],coordY[i1]);

			if(!start) start = network.isOnBranchPoint(coordX[0],coordY[0]);
			if(!end) end = network.isOnBranchPoint(coordX[i1],coordY[i1]);

			if(start && end) continue;
			
			if(start || end) continue;

			// State must be saved before processTermConnect4 overwrites the points.
			pline.storeState(geoEdit.getPreState());

			processTermConnect4(pline,objArray,shpData,geoEdit,checkInfo,true);
		}
	}
//------------------------------------------------------------------------------
	
	private void processTermConnect4
	(SHPPolyline polyline,Object[] objArray,SHPData shpData,GeoStateEdit geoEdit,CheckInfo checkInfo,boolean close)
	{
		// Works on a copy; polyline is overwritten by setPolyline only once the chain stops
		// growing.
		Polyline3d polyline3d = new Polyline3d(polyline.getCount(),polyline.getX(),polyline.getY(),polyline.getZ());

		int objCount = objArray.length;
		
		for(int k = 0; k < MAX_LOOP; k++)
		{
			// polyline3d の終点の座標（3次元）を取得する
			
			polyline3d.getLast(workPoint3dL);
	
			// 終点に始点か終点が一致する同一属性のポリラインを検索する
			
			SHPPolyline match = null;
			boolean matchReversed = false;
			
			// The first candidate in array order wins, and for each candidate a start-point match
			// is tested before an end-point match.
			for(int i = 0; i < objCount; i++)
			{
				SHPPolyline other = (SHPPolyline)objArray[i];

				// The chain's own line and lines already merged are excluded, so no line is
				// appended twice.
				if(other == polyline) continue;
				if(other.isDeleted()) continue;

				if(!polyline.isSameAttribute(other)) continue;

				// other の始点・終点の座標（3次元）を取得する
				
				int count = other.getCount();
				double[] coordX = other.getX();
				double[] coordY = other.getY();
				double[] coordZ = other.getZ();

				int i1 = count - 1;
				
				// Matching needs both 2D coincidence and equal Z, so lines meeting at different
				// heights are not joined.
				if(Geom2d.isSame(workPoint3dL.x,workPoint3dL.y,coordX[0],coordY[0])
				&& Geom3d.isSameZ(workPoint3dL.z,coordZ[0]))
				{
					match = other;
					break;
				}
				else if(Geom2d.isSame(workPoint3dL.x,workPoint3dL.y,coordX[i1],coordY[i1])
					 && Geom3d.isSameZ(workPoint3dL.z,coordZ[i1]))
				{
					// Its last point is the junction, so the copy below reads it backwards.
					matchReversed = true;
					match = other;
					break;
				}
			}
			
			// When no candidate meets the current end, the chain is complete.
			if(match == null) break;
			
			// 重複する点を除いて polyline3d に追加する
			
			int count = match.getCount();
			double[] coordX = match.getX();
			double[] coordY = match.getY();
			double[] coordZ = match.getZ();

			// The junction point equals the chain's current end and is skipped. Example: a chain
			// ending at P joined to P,Q,R or to R,Q,P gains Q,R.
			for(int i = 1; i < count; i++)
			{
				int j = matchReversed ? count - 1 - i : i;
				polyline3d.add(coordX[j],coordY[j],coordZ[j]);
			}

			// 座標を隠すかどうか
			
			boolean coordOn = AppOpt.hide(connectCount++);
			
			// 検査情報を作成する
			
			checkInfo.addInfo(
					"("+connectCount+") "+shpData.getFileName()
					+" : 接続点　"+SHPInfo.getMessage(polyline)+"　"+Fmt.getCoord(workPoint3dL,coordOn)
					+(close?"　閉じた要素":""),
					coordOn?null:polyline,
					coordOn?null:new Point3d(workPoint3dL.x,workPoint3dL.y,workPoint3dL.z));

			// 接続した match をアンドゥ情報に登録して削除する
			
			match.storeState(geoEdit.getPreState());
			// Saving the match's state first lets undo restore it; the deleted flag removes it
			// from later searches and from both passes in processTermConnect3.
			match.setDeleted(true);
		}
		
		// polyline3d を polyline に反映する
		
		polyline.setPolyline(polyline3d);
	}

//------------------------------------------------------------------------------

}
