package ixdefen.main;

import java.awt.Color;
import java.awt.Graphics2D;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.OffsetCopyDialog;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.common.CommonEditOperation;
import ixdefen.main.shp.SHPEditOperation;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.KeyEventable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * マウスクリックでの選択、グラフィック選択表示処理クラス。
 */
public class SelectManager implements KeyEventable {

	// 参照時は、こっちのtableわたして AppMediator 経由
	private CoordTable coordTable;

	
	private AppMediator appMediator;

		
	private double arrowLength = 1;
	
	private Color colorOther = new Color( 0.8F, 0.0F, 0.0F );

	
	/** 選択オブジェクト（複数）*/
	private Object[]		selectedObject = new Object[1024];

	/** 選択ポリライン（もともと３．１テスター用）*/
	private Polyline3d [] selectedPolyline = new Polyline3d[1024];

	/** 表示時のZ方向かさ上げ値 */
	private double[]		selectedUpShift = new double[1024];

	/** 現在編集中のインデックス */
	private int			currentIndex;

	private Point3d		indexPoint = new Point3d();

	private OffsetCopyDialog offsetCopyDialog = null;

	private boolean isShapePolygon;

	private boolean isShowArrow = true;
	private boolean isFillArrow   = false;

	/**
	 * オフセットコピーを行う。
	 */
	void offsetCopy( String dialogTitleName ) {

		// With no current selection there is nothing to copy, so no dialog is shown.
		if( selectedObject[currentIndex] == null )	return;

		boolean isNiceBoundary = false;

		if( selectedObject[currentIndex] instanceof DMPolyline ) {

			int figureKind =
				((DMPolyline)selectedObject[currentIndex]).getFigureKind();

			LandFrame landFrame = appMediator.getLandFrame();
			
			// The dialog is built and centred once, then reused. initialize runs on every call so
			// the current figure kind is shown.
			if( offsetCopyDialog == null ) {
				offsetCopyDialog = new OffsetCopyDialog( dialogTitleName );
				offsetCopyDialog.initialize( figureKind, landFrame );
				offsetCopyDialog.pack();
				offsetCopyDialog.setLocationToCenter( landFrame );
			} else {
				offsetCopyDialog.initialize( figureKind, landFrame );
			}

			offsetCopyDialog.show();

			// キャンセルの処理
			if( ! offsetCopyDialog.isOK() )		return;

			Vector3d offsetVector = appMediator.getOffsetVector();
			boolean left = offsetCopyDialog.isLeft();
			boolean isReverseAll = offsetCopyDialog.isReverseFigure();
			boolean isAddVertex  = offsetCopyDialog.isConnectFigure();
			double hv  = offsetCopyDialog.getHorizontalOffset();
			double vv  = offsetCopyDialog.getVerticalOffset();
	
			GeoStateEdit edit = null;
			if( selectedObject[currentIndex] instanceof DMPolyline ) {
				DMPolyline inPolyline =
					(DMPolyline)selectedObject[currentIndex];
	
				int n            = inPolyline.getCount();
				// An offset needs at least one edge, so at least two points are required.
				if( n < 2 ) {
					appMediator.showWarningDialog( dialogTitleName, "点が１点しかありません" );
					return;
				}
				double [] inx = inPolyline.getX();
				double [] iny = inPolyline.getY();
				double [] inz = inPolyline.getZ();
	
				Polyline3d outPolyline =
					Polyline3d.createOffsetPolyline(n, inx, iny, inz, left, hv, vv);
	
				// A null result means the offset points could not be computed, and nothing is
				// added.
				if( outPolyline == null ) {
					appMediator.showWarningDialog( dialogTitleName, "点列の計算に失敗しました" );
					return;
				}

				// ここで　コピー
				DMPolyline offsetPolyline = (DMPolyline)inPolyline.clone();
				if( isReverseAll ) {
					// 図形種別 11 と 12 を入れ替える
					if( figureKind == 11 ) {
						offsetPolyline.setFigureKind( 12 );
					} else if( figureKind == 12 ) {
						offsetPolyline.setFigureKind( 11 );
					}
				}
				// add vertex
				if( isAddVertex && offsetPolyline.getFigureKind() == 12 ) {
					outPolyline.addFirst ( inx[0],   iny[0],   inz[0] );
					outPolyline.addLast( inx[n-1], iny[n-1], inz[n-1] );
				}
	
				// Rounding runs before duplicate removal, so points that only become equal after
				// rounding are merged too. Reversal runs last, after the joined end points are in
				// place.
				outPolyline.roundMapPlace();
				outPolyline.removeSamePoint();
				
				// reverse
				if( isReverseAll )		outPolyline.reverse();

				offsetPolyline.setPolyline( outPolyline );
				// The copy is flagged deleted while the edit below is created, then the flag is
				// cleared and the copy added. Keep this order so the edit starts from the state
				// where the copy is absent.
				offsetPolyline.setDeleted( true );	// 一旦戻す まだ作成作業中という感じ
	
				edit = new GeoStateEdit( offsetPolyline, dialogTitleName );

				// 後から　追加
				offsetPolyline.setDeleted( false );					
				
				DMData dmData = inPolyline.getDmData();
				// 復元のときは、添え字は関係ない 時系列（深い）親子も
				dmData.addElement( offsetPolyline , inPolyline );
	

				DMScene dmScene = inPolyline.getDmScene();

				// A 3D proxy is built only when the source is already in a scene. The copy is
				// added at the current offset vector so it lines up with the source.
				if( dmScene != null ) {

					DMColorTable dmColorTable = dmData.getDmColorTable();

					offsetPolyline.setLinesProxy
						( dmScene.addPolyline
							( offsetPolyline.getCount(),
								offsetPolyline.getX(), offsetPolyline.getY(), offsetPolyline.getZ(),
								0,
								offsetPolyline.getClassCode()
							, offsetPolyline.is3D() ? 3 : 2
							,offsetPolyline.getHiddenKind() != 0
							, dmColorTable
							, offsetVector ) );
					offsetPolyline.setDmScene( dmScene );
				}

			}
	
			appMediator.updateDraw();
			if( edit != null ) {
				edit.end();
				// The offset vector is recorded in the edit only when one exists.
				if( offsetVector != null ) {
					edit.addBothState( "TrunkSceneOffsetVector", offsetVector );
				}
				appMediator.addUndoableEdit( edit, false );
			}
	
			updateInfo();

		} else {
			appMediator.showWarningDialog( dialogTitleName, dialogTitleName + "の対象外です" );
		}

		return;
	}

	/**
	 * 表示オブジェクトを削除する。
	 */
	boolean deleteElement( String editName ) {

		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo postState = new GeoStateInfo( offsetVector );

		GeoStateEdit edit = new GeoStateEdit( postState, editName );
		
		// Every one of the 1024 slots is visited, not only currentIndex, so all selected objects
		// are deleted in one undo step.
		for( int i = 0; i < selectedObject.length; i++ ) {

			if( selectedObject[i] == null )			continue;
			
			if( selectedObject[i] instanceof DMPolyline ) {

				DMPolyline dmElem = (DMPolyline)selectedObject[i];
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );
				
			} else if( selectedObject[i] instanceof DMPoint ) {

				DMPoint dmElem = (DMPoint)selectedObject[i];
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else if( selectedObject[i] instanceof DMDirection ) {

				DMDirection dmElem = (DMDirection)selectedObject[i];
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else if( selectedObject[i] instanceof DMAnnotation ) {

				DMAnnotation dmElem = (DMAnnotation)selectedObject[i];
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else if( selectedObject[i] instanceof SHPPolyline ) {
				
				SHPPolyline dmElem = (SHPPolyline)selectedObject[i];

				if( ! dmElem.isEditable() ) {
					// Returning here registers no undo entry and leaves the selection as it is.
					return false;
				}

				// 穴があれば一緒に削除
				SHPPolyline[] childHoles = dmElem.getChildHole();
				// Holes are stored and flagged deleted in the same edit as their outer polygon, so
				// one undo brings them all back.
				if( childHoles != null ) {
					for( int j = 0; j < childHoles.length; j++ ) {
						
						childHoles[j].storeState( edit.getPreState() );
						childHoles[j].setDeleted( true );
						
					}					
				}

				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else if( selectedObject[i] instanceof SHPPoint ) {
				
				SHPPoint dmElem = (SHPPoint)selectedObject[i];

				if( ! dmElem.isEditable() ) {
					return false;
				}
				
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else if( selectedObject[i] instanceof DXFLine ) {

				DXFLine dmElem = (DXFLine)selectedObject[i];
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else if( selectedObject[i] instanceof DXFPolyline ) {

				DXFPolyline dmElem = (DXFPolyline)selectedObject[i];
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else if( selectedObject[i] instanceof DXFText ) {

				DXFText dmElem = (DXFText)selectedObject[i];
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else {
				Chk.wrt( "SelectManger::deleteElement yet " + selectedObject[i] );
				return false;
			}

		}

		appMediator.updateDraw();
		
		// An edit that recorded nothing is not registered, which avoids an empty undo step.
		if( ! edit.isEmpty() ) {
			edit.end();
			appMediator.addUndoableEdit( edit, false );
		}
		
		clearSelectAll(true);
		appMediator.draw2D();

		return true;
	}


	/**
	 * 外、内フラグをセットする。
	 */
	void setFlagOne( String editName ) {

		if( selectedObject[currentIndex] == null )	return;

		if( selectedObject[currentIndex] instanceof SHPPolyline ) {

			SHPPolyline inPoly = (SHPPolyline)selectedObject[currentIndex];

			// 表示ポリライン変えず、フラグ値だけ
			SHPEditOperation.setFlagOne( inPoly, editName, appMediator );

		}
		
		updateInfo();
	}

	/**
	 * 同じレコード番号の生きているパーツが複数あるか。
	 */
	boolean canListupSameRecordPart() {

		if( selectedObject[currentIndex] == null )	return false;

		if( selectedObject[currentIndex] instanceof SHPElem ) {

			SHPElem inPoly = (SHPElem)selectedObject[currentIndex];

			SHPElem[] sameRecords = inPoly.getShpRecord().getShpElemsAlive();
			
			if( sameRecords != null && sameRecords.length > 1 )	return true;
		}
		return false;
	}


	/**
	 * 同じレコード番号のパーツリストアップ。
	 */
	void listupSameRecordPart( String editName ) {

		if( selectedObject[currentIndex] == null )		return;

		if( selectedObject[currentIndex] instanceof SHPElem ) {

			SHPElem inPoly = (SHPElem)selectedObject[currentIndex];

			SHPEditOperation.listupSameRecordPart( inPoly, editName, appMediator );

		}
		
	}

	/**
	 * サポート用２Ｄ表示。
	 */
	public void draw2D( Rect2d viewDomain, double [][] drawBuffer, Graphics2D g2 ) {

		if( selectedObject[currentIndex] == null )		return;

		if( selectedPolyline[currentIndex] != null ) {
			
			// 同じエレメントは視認可能にするため一緒に表示
			for( int i = 0; i < 1024; i++ ) {

				if( selectedObject[i] == null )	continue;

				if( selectedObject[i] instanceof SHPPolyline ) {
					g2.setColor( Color.orange );
					draw2DOther( (SHPPolyline)selectedObject[i], viewDomain, drawBuffer, g2 );

				} else if( selectedObject[i] instanceof DMPolyline ) {

					DMPolyline polyline = (DMPolyline)selectedObject[i];
					g2.setColor( Color.orange );
					draw2DOther( polyline, viewDomain, drawBuffer, g2 );

				} else if( selectedObject[i] instanceof JPGISCurve ) {

					JPGISCurve jpgisCurve = (JPGISCurve)selectedObject[i];
					g2.setColor( Color.orange );
					draw2DOther( jpgisCurve, viewDomain, drawBuffer, g2 );
				}
				
			}

			g2.setColor(Color.red);
			DrawUtil.drawPolyline
				( selectedPolyline[currentIndex].size(),
					selectedPolyline[currentIndex].getX(), selectedPolyline[currentIndex].getY(),
					selectedUpShift[currentIndex], drawBuffer, g2 );

			DrawUtil.drawPoints
				( selectedPolyline[currentIndex].size(),
					selectedPolyline[currentIndex].getX(), selectedPolyline[currentIndex].getY(),
					2, selectedUpShift[currentIndex], drawBuffer, g2 );

			if( isShowArrow ) {
				draw2DArrow( viewDomain, drawBuffer, g2 );
			}

			for( int i = 0; i < 1024; i++ ) {

				if( i != currentIndex ) {
					if( selectedObject[i] != null ) {
					
						if( selectedPolyline[i] != null ) {
							g2.setColor( colorOther );
							DrawUtil.drawPolyline
								( selectedPolyline[i].size(),
									selectedPolyline[i].getX(), selectedPolyline[i].getY(),
									selectedUpShift[i], drawBuffer, g2 );
					
							DrawUtil.drawPoints
								( selectedPolyline[i].size(),
									selectedPolyline[i].getX(), selectedPolyline[i].getY(),
									2, selectedUpShift[i], drawBuffer, g2 );
						}
					}
				}
			}

		}

		// The index point is drawn only while a coordTable row is selected. It is red for the
		// listed option key types and yellow otherwise.
		if( coordTable != null && coordTable.getSelectedRow() >= 0 ) {

			switch( AppOpt.getOptKeyType() ) {
				case 22 :
				case 24 :
				case 25 :
				case 35 :
				case 64 :
						
					g2.setColor( Color.red );

					break;

				default:
					g2.setColor( Color.yellow );
					break;
			}

			DrawUtil.drawPoint( indexPoint.x, indexPoint.y, 0, 2, selectedUpShift[currentIndex], drawBuffer, g2 );
		}


		return;
	}

	/**
	 * 選択ポリラインの各辺に向きの矢印を表示する。
	 */
	private void draw2DArrow( Rect2d viewDomain, double [][] drawBuffer, Graphics2D g2 ) {

		int size = selectedPolyline[currentIndex].size();

		if( size < 2 )		return;

		double scale;

		switch( AppOpt.getOptKeyType() ) {
			default:
				scale = arrowLength;
				break;
				
			case 61 :
			case 63 :

				// For option key types 61 and 63 the length is divided by 108000. For example,
				// arrowLength 1 gives a scale of about 9.26e-6.
				scale = arrowLength / 108000.0;
				break;
		}

		double [] px = selectedPolyline[currentIndex].getX();
		double [] py = selectedPolyline[currentIndex].getY();

		double [] va1 = new double[3];
		double [] va2 = new double[3];
		double [] vc1 = new double[3];

		double [] xp = new double[2];
		double [] yp = new double[2];


		// prev always trails next by one, so each pass handles one edge. For size 4 the edges are
		// 0→1, 1→2 and 2→3. An edge gets an arrow only when its end vertex is inside viewDomain.
		int prev = 0;
		for( int next = 1; next < size; next++ ) {
			
			if( viewDomain.isInside( px[next], py[next] ) ) {

				if( Geom3d.getArrow
					( px[prev], py[prev], 0, px[next], py[next], 0, scale, va1, va2, vc1 ) ) {

					// va1 holds the three x values and va2 the three y values of the arrow, as the
					// 3-point call below shows. The polygon case draws only entries 1 and 2.
					if( isShapePolygon ) {

						// 矢印の先端を除く２点だけ表示
						xp[0] = va1[1];
						xp[1] = va1[2];

						yp[0] = va2[1];
						yp[1] = va2[2];

						DrawUtil.drawPolyline
							( 2, xp, yp,
								selectedUpShift[currentIndex], drawBuffer, g2 );

					} else {

						DrawUtil.drawPolyline
							( 3, va1, va2,
								selectedUpShift[currentIndex], drawBuffer, g2 );
					}
				}

			}

			prev++;
		}

		return;
	}

	
	/**
	 * 同じレコード番号の別のパーツを表示する。
	 */
	private void draw2DOther( SHPPolyline currentPolyline, Rect2d viewDomain, double [][] drawBuffer, Graphics2D g2 ) {

		// Deleted parts draw nothing, not even their siblings.
		if( currentPolyline.isDeleted() )		return;

		SHPElem[] recordParts = currentPolyline.getShpRecord().getShpElemsAlive();
			
		if( recordParts == null )			return;

		for( int j = 0; j < recordParts.length; j++ ) {
			// The cast assumes every live part of the record is an SHPPolyline.
			if( recordParts[j] == currentPolyline )		continue;
			((SHPPolyline)recordParts[j] ).draw2D
				( viewDomain, false, 0, drawBuffer, g2 );

		}

		return;
	}

	/**
	 * 同じグループのほかの線分を表示する。
	 */
	private void draw2DOther( DMPolyline currentPolyline, Rect2d viewDomain, double [][] drawBuffer, Graphics2D g2 ) {

		if( currentPolyline.isDeleted() )			return;

		DMData dmData = currentPolyline.getDmData();
		if( dmData == null )						return;

		DMGroup dmGroup = dmData.searchGroup2FromElement( currentPolyline );
		if( dmGroup == null )						return;

		DMElem [] dmElemArray = dmGroup.getDmElemArrayShallow();

		if( dmElemArray == null )			return;
		// A group with one element has no other lines to show.
		if( dmElemArray.length == 1 )		return;

		for( int j = 0; j < dmElemArray.length; j++ ) {
			if( dmElemArray[j] == currentPolyline )					continue;
			if( ! (dmElemArray[j] instanceof DMPolyline ) )			continue;
			((DMPolyline)dmElemArray[j] ).draw2D( viewDomain, false, drawBuffer, g2 );

		}

		return;
	}

	
	/**
	 * 同じグループのほかの線分を表示する。
	 */
	private void draw2DOther( JPGISCurve jpgisCurve, Rect2d viewDomain, double [][] drawBuffer, Graphics2D g2 ) {

		Chk.wrt( "SelectManager::draw2DOther pgisCurve" );
		
		int pl = jpgisCurve.getNumberOfPolyline();

		// 2つ以上で　有効
		if( pl < 2 )		return;
		
		for( int i = 0; i < pl; i++ ) {

			Polyline3d polyline = jpgisCurve.getPolyline3d( i );

			if( Polyline3dUtil.isSameVertex( polyline, selectedPolyline[0] ) )	continue;
			
			polyline.draw2D( viewDomain, false, drawBuffer, g2 );
		}

		return;
	}
	
	public final void setArrowSetting( boolean isShowArrow, double length, boolean isFillArrow ) {

		this.isShowArrow = isShowArrow;
		
		this.arrowLength = length;
		this.isFillArrow   = isFillArrow;

		// The 3D view gets the same arrow settings when it exists, keeping 2D and 3D arrows
		// consistent.
		TrunkScene trunkScene = appMediator.getTrunkScene();

		if( trunkScene != null ) {

			trunkScene.setArrowSetting( isShowArrow, length, this.isFillArrow );
		}

		return;
	}

	final boolean isShowArrow() {
		return isShowArrow;
	}

	final double getArrowLength() {
		return arrowLength;
	}

	private void clearSelectedPolyline() {

		TrunkScene trunkScene = appMediator.getTrunkScene();

		if( trunkScene != null ) {

			trunkScene.clearSelectedPolyline( appMediator.getOffsetVector() );
		}

		// Only the current slot is cleared, and other selected slots keep their polylines.
		selectedPolyline[currentIndex] = null;
		selectedUpShift[currentIndex]  = 0;
		
		return;
	}

	public Polyline3d getSelectedPolyline() {

		return selectedPolyline[currentIndex];	
	}

	
	/**
	 * 選択中の閉じた面積のあるポリラインを、正の向きにそろえた複製で返す。
	 */
	public Polyline3d[] getSelectedPolygonAll() {

		int count = 0;

		for( int i = 0; i < 1024; i++ ) {

			// The counting loop and the filling loop below must use the same test. If they differ,
			// the array is sized wrong and the filling loop overruns or leaves nulls.
			if( selectedPolyline[i] != null && selectedPolyline[i].isClosed() && selectedPolyline[i].getArea2D() != 0 ) {
				count++;
			}
			
		}

		if( count == 0 )			return null;
		
		Polyline3d[] polylineArray = new Polyline3d[count];

		int index = 0;
		for( int i = 0; i < 1024; i++ ) {

			if( selectedPolyline[i] != null && selectedPolyline[i].isClosed() && selectedPolyline[i].getArea2D() != 0 ) {

				// Only the clone is reversed, so the selection keeps its own vertex order. A
				// negative area becomes positive, so every returned polygon winds the same way.
				Polyline3d polylineClone = (Polyline3d) selectedPolyline[i].clone();
				if( polylineClone.getArea2D() < 0 ) {
					polylineClone.reverse();
				}
				
				polylineArray[index++] = polylineClone;
			}
			
		}

		return polylineArray;	
	}

	
	
	public Polyline3d[] getSelectedPolylineAll() {

		int count = 0;

		for( int i = 0; i < 1024; i++ ) {

			if( selectedPolyline[i] != null ) {
				count++;
			}
			
		}

		if( count == 0 )			return null;
		
		Polyline3d[] polylineArray = new Polyline3d[count];

		int index = 0;
		for( int i = 0; i < 1024; i++ ) {

			if( selectedPolyline[i] != null ) {

				// Unlike getSelectedPolygonAll, this returns the stored polylines themselves, so
				// changes made by the caller reach the selection.
				polylineArray[index++] = selectedPolyline[i];
			}
			
		}

		return polylineArray;	
	}

	

	
	boolean separateRecordNormal( boolean isForcedSplitBranch, String editName ) {

		if( selectedObject[currentIndex] == null )		return false;

		if( selectedObject[currentIndex] instanceof SHPPolyline ) {

			SHPPolyline inPoly = (SHPPolyline)selectedObject[currentIndex];

			// Only option key types 53, 54 and 62 split the record. Every other type returns false
			// without changes.
			switch( AppOpt.getOptKeyType() ) {

				case 53 :
				case 54 :
				case 62 :

					// 選択表示体を変更し さらに 標準機能用
					return SHPEditOperation.separateRecordNormal( inPoly, isForcedSplitBranch, editName, appMediator );
			}
		}

		return false;
	}

	boolean separateRecordRecover( boolean isForcedSplitBranch, String editName ) {

		if( selectedObject[currentIndex] == null )		return false;

		if( selectedObject[currentIndex] instanceof SHPPolyline ) {

			SHPPolyline inPoly = (SHPPolyline)selectedObject[currentIndex];

			// Recovery is offered only for types 53 and 54, not for 62.
			switch( AppOpt.getOptKeyType() ) {

				case 53 :
				case 54 :

					// 選択表示体を変更し 共通機能用
					return CommonEditOperation.separateRecordRecover( inPoly, isForcedSplitBranch, editName, appMediator );
			}

		}

		return false;
	}

	
	boolean separatePluralOuterPolygon( boolean isForcedSplitBranch, String editName ) {

		if( selectedObject[currentIndex] == null )		return false;

		if( selectedObject[currentIndex] instanceof SHPPolyline ) {

			SHPPolyline inPoly = (SHPPolyline)selectedObject[currentIndex];

			switch( AppOpt.getOptKeyType() ) {

				case 53 :
				case 54 :
				case 62 :

					// 選択表示体を変更し さらに 標準機能用
					return SHPEditOperation.separatePluralOuterPolygon
						( isForcedSplitBranch, inPoly, editName, appMediator );
		
			}
		}

		return false;
	}

}
