package ixdefen.main;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.lf2.LF2Point;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.nif.NIFTuple;
import ixdefen.file.poi.POIPoint;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.sim.SIMPoint;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.dm.To3DUtil;
import ixdefen.main.shp.SHPEditOperation;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.tin.TriPointTile;
import ixdefen.util.ErrorLog;
import ixdefen.util.KeyEventable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 選択されたオブジェクト(lf2,dmデータ,shpデータ等)の管理
 * 　　TrunkSceneに選択点(球)・選択ポリラインを表示する
 * 　　選択点の座標変更等の編集はundo可能とする
 */
public class SelectManager implements KeyEventable {
	private AppMediator appMediator;
	// 選択対象の配列インデックス
	private int currentIndex;
	/**
	 * selectedObject, selectedPolyline and selectedUpShift are parallel arrays addressed by the
	 * same currentIndex.
	 */
	private Object[] selectedObject=new Object[1024];
	private Polyline3d[] selectedPolyline=new Polyline3d[1024];
	// 選択ポリラインの上方シフト量
	private double[] selectedUpShift=new double[1024];
	// 選択点の座標
	private Point3d indexPoint=new Point3d(); 
	private boolean vectorMapped=false;// ベクトルマップとして選択点表示
	
	/**
	 * 選択ポリラインをTrunkSceneに表示し、選択ポリラインとして保持する
	 */
	private void highlightPolyline(int count,double[] coordX,double[] coordY,double[] coordZ,double upShift,
			int lineWidth,boolean worldMap,int pointWidth,boolean vectorMap){
		TrunkScene trunkScene=appMediator.getTrunkScene();
		if(trunkScene!=null){
			trunkScene.addSelectedPolyline(count,coordX,coordY,coordZ,upShift,
					lineWidth,worldMap,pointWidth,vectorMap);
		}
		// The polyline is stored even when no TrunkScene exists, so the selection survives without
		// a display.
		selectedPolyline[currentIndex]=new Polyline3d(count,coordX,coordY,coordZ);
		selectedUpShift[currentIndex]=upShift;
	}
	
	/** 選択点の表示
	 * 
	 * @param x 選択点のX座標
	 * @param y 選択点のY座標
	 * @param z 選択点の標高値
	 */
	
	void highlightPoint(double x,double y,double z,boolean vectorMapped){ 
		// With nothing selected, neither the display nor indexPoint changes.
		if(selectedObject[currentIndex]==null) return;
		
		// 2次元要素の場合は2次元表示用の標高で表示する
		double elevation=z;
		double shift2D=0.0,shift=0.0;
		if(selectedObject[currentIndex] instanceof DMElem){
			DMElem dmElem=(DMElem)selectedObject[currentIndex];
			if(!dmElem.is3D()){
				elevation=appMediator.getElevation2D();
			}
			shift=dmElem.getUpShift();			
		}else if(selectedObject[currentIndex] instanceof SHPElem){
			SHPElem shpElem=(SHPElem)selectedObject[currentIndex];
			shift=shpElem.getUpShift();
			shift2D=shpElem.getShiftDisplay();
			if(!shpElem.is3D()){
				elevation=appMediator.getElevation2D();
			}
		}else if(selectedObject[currentIndex] instanceof SIMPoint){
			SIMPoint simPoint=(SIMPoint)selectedObject[currentIndex];
			if(!simPoint.is3D()){
				elevation=appMediator.getElevation2D();
			}
		}else if(selectedObject[currentIndex] instanceof POIPoint){
			// POIPointは標高値をそのまま使う
		}else if(selectedObject[currentIndex] instanceof LF2Point){
			LF2Point lf2Point=(LF2Point)selectedObject[currentIndex];
			if(!lf2Point.is3D()){
				elevation=appMediator.getElevation2D();
			}
		}else if(selectedObject[currentIndex] instanceof NIFTuple){
			NIFTuple nifTuple=(NIFTuple)selectedObject[currentIndex];
			if(!nifTuple.is3D()){
				elevation=appMediator.getElevation2D();
			}
			shift=nifTuple.getUpShift();
		}
		TrunkScene trunkScene=appMediator.getTrunkScene();
		if(trunkScene!=null){
			// 球の表示
			trunkScene.addSelectedPoint(x,y,elevation,shift+shift2D,vectorMapped);
		}
		
		// A one-point polyline is stored only when none exists for this slot, so an existing
		// selected polyline is kept.
		if(selectedPolyline[currentIndex]==null){
			selectedPolyline[currentIndex]=new Polyline3d(1);
			selectedPolyline[currentIndex].add(x, y, z);
		}
		
		// indexPoint holds the raw z, which updateInfo passes back to setSelectedObject.
		indexPoint.x=x;
		indexPoint.y=y;
		indexPoint.z=z;
	}
	
		
	
	/** 選択点の座標を変更する(undo可能)
	 * @param coordCount 選択点のインデックス
	 * @param coord 変更後の座標	 
	 * @param coordKind 座標軸の種類(0:Y,1:X,2:Z)
	 * 
	 */
	void updateCoord(int coordCount,Point3d coord,int coordKind){
		// 選択オブジェクトが無い場合は何もしない
		if(selectedObject[currentIndex]==null) return;
		
		String editName;
		// Kind 0 is Y and 1 is X. Any other value is logged and nothing is edited.
		switch(coordKind){
			case 0:
				editName="Y座標変更";
				break;
			case 1:
				editName="X座標変更";
				break;
			case 2:
				editName="Z座標変更";
				break;
			default:
			    ErrorLog.println("SelectManager::updateCoord xyzIndex="+coordKind);
			    return;
		}
		Vector3d transVector=appMediator.getOffsetVector();
	
		// 等高線の始点のZ座標変更は等高線全体の標高値変更とする
		if(selectedObject[currentIndex] instanceof DMPolyline){
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
		
			// The name is switched before the GeoStateEdit is built because the edit receives it
			// at construction.
			if(coordCount==0&&(coordKind==2)&&dmPolyline.isContour()){	
				editName="等高線の標高値変更";	
			}	
			// The edit is opened before the object changes and closed with end() after the change
			// and redraw, so it spans exactly the modification. Every editing branch below keeps
			// this order.
			GeoStateEdit edit=new GeoStateEdit(dmPolyline,editName);
			if(coordCount==0&&(coordKind==2)&&dmPolyline.isContour()){	
			    // Only point 0 of a contour treats a Z change as a new height for the whole line.
			    // Other indices or axes move just that point.
			    dmPolyline.setZ(coord.z);
			}else{
				dmPolyline.setXYZ(coordCount,coord);
			}
			appMediator.updateDraw();		
			edit.end();
		
			if(transVector!=null){
			    // The offset vector is attached to both states only when one is set.
			    edit.addBothState("TrunkSceneOffsetVector",transVector);	
			}	
			appMediator.addUndoableEdit(edit,false);
			// 選択点の座標・標高値も変更する
			highlightPoint(coord.x,coord.y,coord.z,false);
			
		}else
			// 点状オブジェクトdmElemの形状点
			if(coordCount==0&&(selectedObject[currentIndex] instanceof DMPoint)){				
				DMPoint dmPoint=(DMPoint)selectedObject[currentIndex];
				GeoStateEdit edit=new GeoStateEdit(dmPoint,editName);			
				dmPoint.setXYZ(coord.x,coord.y,coord.z,true);
				appMediator.updateDraw();
			
				edit.end();		
				if(transVector!=null){
					edit.addBothState("TrunkSceneOffsetVector",transVector);	
				}	
				appMediator.addUndoableEdit(edit,false);
				highlightPoint(coord.x, coord.y, coord.z,true);
				
		}else
			// 方向ベクトルオブジェクトdmElemの形状点
			if(coordCount==0&&(selectedObject[currentIndex] instanceof DMDirection)){				
					DMDirection dmVector=(DMDirection)selectedObject[currentIndex];
					GeoStateEdit edit=new GeoStateEdit(dmVector,editName);
					dmVector.setXYZ(coord.x,coord.y,coord.z,true);
					appMediator.updateDraw();
				
					edit.end();		
					if(transVector!=null){
						edit.addBothState("TrunkSceneOffsetVector",transVector);	
					}	
					appMediator.addUndoableEdit(edit,false);
					highlightPoint(coord.x,coord.y,coord.z,true);	
			}else
				// 円弧形状オブジェクトの形状点
				if(coordCount==0&&(selectedObject[currentIndex] instanceof DMArc)){				
					DMArc dmArc=(DMArc)selectedObject[currentIndex];
					GeoStateEdit edit=new GeoStateEdit(dmArc,editName);
					
					dmArc.setXYZ(coord.x,coord.y,coord.z,true);
					appMediator.updateDraw();
				
					edit.end();		
					if(transVector!=null){
						edit.addBothState("TrunkSceneOffsetVector",transVector);	
					}
					appMediator.addUndoableEdit(edit,false);
					highlightPoint(coord.x,coord.y,coord.z,true);
			}else
				// 注記
				if(coordCount==0&&(selectedObject[currentIndex] instanceof DMAnnotation)){				
					DMAnnotation dmAnno=(DMAnnotation)selectedObject[currentIndex];
					GeoStateEdit edit=new GeoStateEdit(dmAnno,editName);
					
					// The annotation also receives the offset vector, unlike the other point
					// types.
					dmAnno.setXYZ(coord.x,coord.y,coord.z,true,transVector);
					appMediator.updateDraw();
				
					edit.end();		
					if(transVector!=null){
						edit.addBothState("TrunkSceneOffsetVector",transVector);	
					}	
					appMediator.addUndoableEdit(edit,false);
					highlightPoint(coord.x,coord.y,coord.z,true);				
				}else

					// shpポリライン,ポリゴン
				if(selectedObject[currentIndex] instanceof SHPPolyline){
						
						SHPPolyline shpPolyline=(SHPPolyline)selectedObject[currentIndex];

					// A non-editable polyline warns and returns before the highlight and info
					// refresh.
					if(!shpPolyline.isEditable()){
						appMediator.showWarningDialog(editName,
                                "このポリライン・ポリゴンは編集できません");
						return;	
					}	
					GeoStateEdit edit=new GeoStateEdit(shpPolyline,editName);
					shpPolyline.setXYZ(coordCount,coord);
					appMediator.updateDraw(); 
					edit.end();
					if(transVector!=null){
						edit.addBothState("TrunkSceneOffsetVector",transVector);	
					}
					appMediator.addUndoableEdit(edit,false);
					highlightPoint(coord.x,coord.y,coord.z,false);
				}else
					// shp点状オブジェクトshpElemの形状点
					if(coordCount==0&&(selectedObject[currentIndex] instanceof SHPPoint)){			
						SHPPoint shpPoint=(SHPPoint)selectedObject[currentIndex];
						if(!shpPoint.isEditable()){
							appMediator.showWarningDialog(editName,
			                                 "このポイントは編集できません");
							return;	
						}	
						GeoStateEdit edit=new GeoStateEdit(shpPoint,editName);
						shpPoint.setXYZ(coord.x,coord.y,coord.z,
								true);
						appMediator.updateDraw();
					
						edit.end();	
						if(transVector!=null){
							edit.addBothState("TrunkSceneOffsetVector",transVector);	
						}
						appMediator.addUndoableEdit(edit,false);
						highlightPoint(coord.x, coord.y, coord.z,true);
				}
	    
		// This runs after whichever branch ran, including when none matched.
		highlightPolyline(selectedObject[currentIndex],coordCount);
		
		// 座標表示(InfoPanel)の更新
		updateInfo();			
	}
	
	/**
	 * 選択点の座標情報の更新
	 */
	public void updateInfo(){
		if(selectedObject[currentIndex]!=null){
			setSelectedObject(selectedObject[currentIndex],indexPoint,false,vectorMapped);
		
		}
	}
	/** 選択ポリラインの全点を同じ標高値にする(undo可能)
	 * @param coordValue 同じ値とする標高値
	 */
	void toSameElevation(double coordValue,String editName){
		// 選択オブジェクトが無い場合は何もしない
		if(selectedObject[currentIndex]==null) return;
		
		Vector3d transVector=appMediator.getOffsetVector();
		
		// Only DMPolyline is changed. Other types just get an info refresh.
		if(selectedObject[currentIndex] instanceof DMPolyline){
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
			
			GeoStateEdit edit=new GeoStateEdit(dmPolyline,editName);
						
			dmPolyline.setZ(coordValue);
			appMediator.updateDraw();
			
			edit.end();	
			
			if(transVector!=null){
			    edit.addBothState("TrunkSceneOffsetVector",transVector);	
			}	
			appMediator.addUndoableEdit(edit,false);
		}	
		
		updateInfo();	
	}
	
	/** ポリライン点の削除(undo可能)
	 * 
	 * @param u　削除する点のインデックス 
	 */
	boolean removePoint(int u,String editName){
		// 選択オブジェクトが無い場合は何もしない
		if(selectedObject[currentIndex]==null) return false;
		Vector3d transVector=appMediator.getOffsetVector();
		
		if(selectedObject[currentIndex] instanceof DMPolyline){
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
			// 点が2以下の場合は削除できない
			if(dmPolyline.getCount()<=2){
				appMediator.showWarningDialog(
						"２点以下の要素の点は削除できません");
				return false;
			}
			
			GeoStateEdit edit=new GeoStateEdit(dmPolyline,editName);
			dmPolyline.removePoint(u);
			
			appMediator.updateDraw();
			
			edit.end();	
			if(transVector!=null){
				edit.addBothState("TrunkSceneOffsetVector",transVector);	
			}
			appMediator.addUndoableEdit(edit,false);
					
		}else if(selectedObject[currentIndex] instanceof NIFPolyline){
			NIFPolyline nifPolyline=(NIFPolyline)selectedObject[currentIndex];
			if(!nifPolyline.isEditable()){
				appMediator.showWarningDialog("編集対象外です");
				return false;		
			}
			// 点が2以下の場合は削除できない
			if(nifPolyline.getCount()<=2){
				appMediator.showWarningDialog(
						"２点以下の要素の点は削除できません");
				return false;
			}
			
			GeoStateEdit edit=new GeoStateEdit(nifPolyline,editName);
			
			nifPolyline.removePoint(u);
			
			appMediator.updateDraw();
			
			edit.end();			
			if(transVector!=null){
				edit.addBothState("TrunkSceneOffsetVector",transVector);	
			}
			appMediator.addUndoableEdit(edit,false);	

		}else
			if(selectedObject[currentIndex] instanceof SHPPolyline){
				SHPPolyline shpPolyline=(SHPPolyline)selectedObject[currentIndex];
				if(!shpPolyline.isEditable()){
					appMediator.showWarningDialog("編集対象外です");
					return false;		
				}
				// 点が2以下の場合は削除できない
				if(shpPolyline.getCount()<=2){
					appMediator.showWarningDialog(
							"２点以下の要素の点は削除できません");
					return false;
				}		
			
				GeoStateEdit edit=new GeoStateEdit(shpPolyline,editName);
				
				shpPolyline.removePoint(u);
				
				appMediator.updateDraw();
				
				edit.end();	
				if(transVector!=null){
					edit.addBothState("TrunkSceneOffsetVector",transVector);	
				}
				appMediator.addUndoableEdit(edit,false);
			}else{
				// Unsupported types return false without refreshing the info panel.
				return false;
			}
		// 座標表示(InfoPanel)の更新
		updateInfo();	
		return true;
	}
	/** 選択したポリライン・ポリゴンの点列を逆順とする(undo可能)
	 */
	void reversePolyline(String editName){
		// 選択オブジェクトが無い場合は何もしない
		if(selectedObject[currentIndex]==null) return;
		Vector3d transVector=appMediator.getOffsetVector();
		if(selectedObject[currentIndex] instanceof DMPolyline){
			
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
			
			GeoStateEdit edit=new GeoStateEdit(dmPolyline,editName);
						
			dmPolyline.reversePolyline();
				
			appMediator.updateDraw();
		
			edit.end();	
		    if(transVector!=null){
				edit.addBothState("TrunkSceneOffsetVector",transVector);	
			}
			appMediator.addUndoableEdit(edit,false);
					
		}else if(selectedObject[currentIndex] instanceof SHPPolyline){
			SHPPolyline shpPolyline=(SHPPolyline)selectedObject[currentIndex];
			
			// The SHP reversal is passed to SHPEditOperation, and no edit is recorded here.
			SHPEditOperation.reversePolyline(shpPolyline,editName,appMediator);
		}
		// 座標表示(InfoPanel)の更新
		updateInfo();		
	}

	/**
	 * ポリラインを指定点で分割可能か判定する
	 * @param u 分割インデックス
	 * @return 分割可能ならtrue
	 */
	boolean canDividePolyline(int u){
		// 選択オブジェクトが無い場合は分割しない
		if(selectedObject[currentIndex]==null) return false;
		// 始点と終点では無効とする
		if(selectedObject[currentIndex] instanceof DMPolyline){
			
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
			// End points cannot be split points. An index outside the range is not rejected here.
			if(u==0||u==dmPolyline.getCount()-1) return false;
			else
				return true;	
					
		}else if(selectedObject[currentIndex] instanceof SHPPolyline){
			
			SHPPolyline shpPolyline=(SHPPolyline)selectedObject[currentIndex];
			if(!shpPolyline.isEditable()) return false;
			if(u==0||u==shpPolyline.getCount()-1) return false;
			else{
				// ポリゴンの場合は分割不可能とする
				if(shpPolyline.getShpData().isPolygon()) return false;
				else 
					return true;
			}
		}else 
			return false;
	}

	/**
	 * 前後の点による比例標高値への変更が可能か判定する
	 * @param u 変更点インデックス
	 */
	boolean canMoveProportionalZ(int u){
		// Point 0 has no previous neighbour, so it is rejected even before the selection check.
		if(u==0) return false;
		// 選択オブジェクトが無い場合は変更しない
		if(selectedObject[currentIndex]==null) return false;
		
		if(!(selectedObject[currentIndex] instanceof DMPolyline)) return false;
		
		DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
		if(!dmPolyline.is3D()) return false;
		// 等高線は非対応
		if(dmPolyline.isContour()) return false;
		
		// Together with the check above, this limits u to 1..count-2, so both neighbours exist.
		if(u>=dmPolyline.getCount()-1) return false;
		
		return true;
	}
	/** 前後の点との平面距離の比で点の標高値を補間する(undo可能)
	 * @param u 変更点インデックス
	 * @param editName　Undoの呼び出し名称
	 */
	void moveProportionalZ(int u,String editName){		
		if(!canMoveProportionalZ(u)) return;
		
		if(selectedObject[currentIndex] instanceof DMPolyline){
			
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
			double coordX[]=dmPolyline.getX();
			double coordY[]=dmPolyline.getY();
			double coordZ[]=dmPolyline.getZ();
			
			// Plan (XY) distances to the previous and next points, ignoring Z.
			double l1=coordX[u-1]-coordX[u];
			double m1=coordY[u-1]-coordY[u];
			double length1=Math.sqrt(l1*l1+m1*m1);
			double l2=coordX[u+1]-coordX[u];
			double m2=coordY[u+1]-coordY[u];
			double length2=Math.sqrt(l2*l2+m2*m2);
			double z;
			// A point that coincides in plan with a neighbour takes that neighbour's height.
			// Testing length1 first also means the ratio is never computed with a zero sum.
			if(length1==0){
				z=coordZ[u-1];
			}else{
				if(length2==0){
					z=coordZ[u+1];
				}else{
					// The ratio is the plan distance to the previous point over the sum. Example:
					// distances 3 and 1 give 3/(3+1)=0.75.
					z=Geom3d.calcElevation(coordZ[u-1],coordZ[u+1],length1/(length1+length2));
				}	
			}	
			z=Geom3d.roundMapPlace(z);
		
			Vector3d transVector=appMediator.getOffsetVector();
			
			GeoStateEdit edit=new GeoStateEdit(dmPolyline,editName);
			dmPolyline.setZ(u,z);
			appMediator.updateDraw();
			edit.end();
			if(transVector!=null){
				edit.addBothState("TrunkSceneOffsetVector",transVector);
			}
			appMediator.addUndoableEdit(edit,false);
			
			// 座標表示(InfoPanel)の更新
			updateInfo();	
		
		}
	}

	/**
	 * Requires a 3D non-contour DMPolyline. The point count is checked by setSameSlope itself.
	 */
	boolean canSetSameSlope(){
		// 選択オブジェクトが無い場合は変更しない
				if(selectedObject[currentIndex]==null) return false;
				// この機能はポリライン点列のみ
				if(!(selectedObject[currentIndex] instanceof DMPolyline)) return false;
				
				DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
                if(!dmPolyline.is3D()) return false;
				// 等高線不可
				if(dmPolyline.isContour()) return false;
				
		return true;
	
	}
	/**
	 * 中間点の標高値を始点と終点を結ぶ一定勾配の値とする(undo可能)
	 * @param editName　Undoの呼び出し名称
	 */
	void setSameSlope(String editName){		
		if(!canSetSameSlope()) return;
		if(selectedObject[currentIndex] instanceof DMPolyline){
						
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
			
			// u is the point count here, not an index.
			int u=dmPolyline.getCount();
			// 中間点が無い場合は行わない
			if(u<3) return;
			
			Vector3d transVector=appMediator.getOffsetVector();
			// The edit opens before the loop writes any heights.
			GeoStateEdit edit=new GeoStateEdit(dmPolyline,editName);
						
			double coordX[]=dmPolyline.getX();
			double coordY[]=dmPolyline.getY();
			double coordZ[]=dmPolyline.getZ();
			
			int i=0;
			int s=0; 
			double length=0;
			// 点列の平面長さの合計
			for(i=1;i<u;i++){
				double l1=coordX[i]-coordX[s];
				double m1=coordY[i]-coordY[s];
				length+=Math.sqrt(l1*l1+m1*m1);
				s++;
			}
			double slopeBaseHeight=coordZ[0];
			double slopeHeight=coordZ[u-1]-coordZ[0];
			
			double partLength=0;
			
			i=0;
			s=0;
			// Only the interior points 1..u-2 are rewritten, so both end points keep their
			// heights. partLength is the plan distance from the start to point i+1. Example:
			// z0=10, zLast=14, partLength 3 of total 4 gives 10+4*3/4=13.
			while(i<u-2){				
				double l1=coordX[i+1]-coordX[s];
				double m1=coordY[i+1]-coordY[s];
				partLength+=Math.sqrt(l1*l1+m1*m1);
				
				double z=Geom3d.roundMapPlace(slopeBaseHeight+slopeHeight*partLength/length);
				dmPolyline.setZ(i+1,z);	
				s++;
				i++;
			}			
		
			appMediator.updateDraw();	
		
			edit.end();
			if(transVector!=null){
				edit.addBothState("TrunkSceneOffsetVector",transVector);
			}
		
			appMediator.addUndoableEdit(edit,false);
		
			// 座標表示(InfoPanel)の更新
			updateInfo();	
		
			}
	}
	/** 選択点の標高値をTIN上の標高値にする(undo可能)
	 * @param pointIndex　選択点のインデックス
	 */
	void moveOnTIN(int pointIndex,String editName){
		// 選択オブジェクトが無い場合は何もしない
		if(selectedObject[currentIndex]==null) return;
		// Only tile 0 is consulted. Without it the call returns silently.
		TriPointTile triPointTile=appMediator.getTriPointTile(0);
		if(triPointTile==null) return;
		
		if(selectedObject[currentIndex] instanceof DMPolyline){
			DMPolyline dmPolyline=
				(DMPolyline)selectedObject[currentIndex];
			
			Point3d basicCoord=new Point3d();
			dmPolyline.getPoint(pointIndex,basicCoord);
			
			// On success basicCoord.z holds the TIN height. On failure a warning is shown and
			// nothing is edited.
			if(!triPointTile.getElevationOnTin(basicCoord)){
				appMediator.showWarningDialog(editName,
						"TIN上の標高値が取得できませんでした");
				return;
			}
			
			double z=basicCoord.z;		
			z=Geom3d.roundMapPlace(z);		
		
			Vector3d transVector=appMediator.getOffsetVector();
			GeoStateEdit edit=new GeoStateEdit(dmPolyline,editName);
						
			dmPolyline.setZ(pointIndex,z);
			appMediator.updateDraw();
		
			edit.end();
		
			if(transVector!=null){
				edit.addBothState("TrunkSceneOffsetVector",transVector);
			}
			appMediator.addUndoableEdit(edit,false);			
		
		}else if(selectedObject[currentIndex] instanceof DMPoint){
			
			DMPoint dmPoint=(DMPoint)selectedObject[currentIndex];
			
			Point3d basicCoord=new Point3d(
					dmPoint.getCoordX(),dmPoint.getCoordY(),dmPoint.getCoordZ());
			
			if(!triPointTile.getElevationOnTin(basicCoord)){
				appMediator.showWarningDialog(editName,
						"TIN上の標高値が取得できませんでした");
				return;
			}
			
			double z=basicCoord.z;		
			z=Geom3d.roundMapPlace(z);		
		
			Vector3d transVector=appMediator.getOffsetVector();
			GeoStateEdit edit=new GeoStateEdit(dmPoint,editName);
			
			// X and Y are kept, and only Z is replaced.
			dmPoint.setXYZ(dmPoint.getCoordX(),dmPoint.getCoordY(),z,true);
			appMediator.updateDraw();
		
			edit.end();		
			
			if(transVector!=null){
				edit.addBothState("TrunkSceneOffsetVector",transVector);
			}
			appMediator.addUndoableEdit(edit,false);			
		}
		// 座標表示(InfoPanel)の更新
		updateInfo();	
	}
	
	/** 選択ポリラインの点を最近傍の位置へ移動する(undo可能)
	 * @param shiftAndAdjust 移動方法の指定
	 * @param u 選択点のインデックス
	 * @param editName Undoの呼び出し名称
	 */
	void moveToNearest(boolean shiftAndAdjust,int u,String editName){	
		// 選択オブジェクトが無い場合は何もしない
		if(selectedObject[currentIndex]==null) return;
		// ポリライン,ポリゴンの場合のみとする
		if(selectedObject[currentIndex] instanceof DMPolyline){	
			
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
			Vector3d preTransVector=appMediator.getOffsetVector();
			GeoStateInfo geoInfo=new GeoStateInfo(preTransVector);
					
			// For DMPolyline the edit wraps a GeoStateInfo of the current offset rather than the
			// polyline, and To3DUtil receives the edit.
			GeoStateEdit edit=new GeoStateEdit(geoInfo,editName);
			if(!To3DUtil.moveToNearest(dmPolyline,u,
					shiftAndAdjust,edit,appMediator)){				
				// On failure the method returns without end(), undo registration or info refresh.
				appMediator.showWarningDialog(editName,"点が移動できませんでした");
				return;
			}		
		
			appMediator.updateDraw();		
			edit.end();
					
			appMediator.addUndoableEdit(edit,false);
		
		}else if(selectedObject[currentIndex] instanceof SHPPolyline){
			SHPPolyline shpPolyline=(SHPPolyline)selectedObject[currentIndex];
			
			// SHP moves are delegated entirely, including their undo handling.
			SHPEditOperation.moveToNearest(shpPolyline,u,shiftAndAdjust,editName,appMediator);
		}
		// 座標表示(InfoPanel)の更新
		updateInfo();	
	}

}
