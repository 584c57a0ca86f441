/*
 * Menu action that lists SIMA common-format data from every open SIMMediator. When at least one
 * file is open, it shows SIMListupDialog. On OK, a new thread collects fields (D00), coordinate
 * points (A01) and cross-section centres (I01) as the dialog selects, and sorts each group by the
 * key the dialog chose. Each item goes into a shared CheckInfo with a numbered description and a
 * coordinate. The CheckInfo is handed to appMediator and optionally reported, and the coordinate
 * list panel is brought up when anything was found. The dialog instance is kept and reused, and
 * the worker thread reads its options after it closes.
 */
package ixdefen.main.sim;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.file.sim.SIMCross;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SortDouble;
import ixdefen.util.SortObject;
import ixdefen.util.SortString;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * SIMＡ共通フォーマットファイル  チェック項目リストアップ メニュー
 *   
 *
 */
public class SIMListupAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	public final static String MENU_NAME_0 = "データリストアップ";
    public final static String MENU_NAME_1 = "SIM " + MENU_NAME_0;

    private AppMediator appMediator;
    private String menuName;
	/**
	 * Created on first use and re-initialized on later runs. process1 and the listup methods read
	 * the selected options from it.
	 */
	private SIMListupDialog simListupDialog;

    public SIMListupAction( String menuName, AppMediator appMediator ) {
		super(menuName + "...");
		this.menuName      = menuName;
		this.appMediator    = appMediator;
    }
	/*----------------------*/
	/* actionPerformed      */
	/*----------------------*/
    @Override
    public void actionPerformed(ActionEvent ev) {
		LandFrame landFrame = appMediator.getLandFrame();
		ArrayList simMediatorList = appMediator.getSimMediatorList();
		// With no SIMA file open, a message is shown and nothing else happens.
		if ( simMediatorList.size() <= 0 ) {
			OkHelpDialog.showDialog( menuName,
				"SIMA共通フォーマットファイルが開かれていません",
				"SIMListupDialog", landFrame );
			return;
		}
		appMediator.popReportPanel();
		// The dialog is packed before it is centered because centering uses its size.
		if (simListupDialog == null) {
			simListupDialog = new SIMListupDialog( menuName );
			simListupDialog.initialize(landFrame);
			simListupDialog.pack();
			simListupDialog.setLocationToCenter(landFrame);
		}
		else simListupDialog.initialize(landFrame);
		simListupDialog.show();

		// Nothing is listed unless the dialog reports OK.
		if (simListupDialog.isOK() == false) return;
		spawn();
    }
	/*----------*/
	/* spawn    */
	/*----------*/
    private void spawn() {
		// The listing runs on a new thread so that actionPerformed returns straight away.
		Runnable runnable = new Runnable() {
            @Override
			public void run() {
				process0();
            }
        };
        Thread thread = new Thread( runnable );
        thread.start();
    }
	/*----------*/
	/* process0 */
	/*----------*/
	private void process0(){
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// Shows the wait cursor; the finally block restores the previous cursor even when process1
		// fails.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			process1();
		} catch ( OutOfMemoryError ex ){
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report( Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした" );
			landReport.report( Reportable.SEPARATOR, null );
			appMediator.showWarningDialog( "メモリ不足で処理を中断しました");
		}finally {
			landFrame.setCursor( cursor );
		}
   }
	/*----------*/
	/* process1 */
	/*----------*/
	private void process1() {
		LandReport landReport = appMediator.getLandReport();
		landReport.report( Reportable.REPORT, menuName + "開始...");
		appMediator.messageToStatusbar( menuName + "開始..." );
		CheckInfo checkInfo = new CheckInfo( 1000 );

		// Each selected category appends to the same checkInfo. Numbering restarts at (1) in each
		// category, because each listup method numbers by its own sorted position.
		if (simListupDialog.isListupField())listupField( checkInfo, landReport );
		
		if (simListupDialog.isListupPoint())listupPoint( checkInfo, landReport );
		
		if (simListupDialog.isListupCross())listupCross( checkInfo, landReport );


		appMediator.setCheckInfoChecked(checkInfo, menuName);
		if ( simListupDialog.isReport() == true ) {
			checkInfo.report( landReport );
		}
		// Zero entries across every category gives the "no matching data" report line.
		if ( checkInfo.size() == 0 ) {
			landReport.report( Reportable.REPORT, "該当するデータはありませんでした");
		}
		landReport.report( Reportable.REPORT, menuName + "終了");
		landReport.report( Reportable.SEPARATOR, null );
		appMediator.messageToStatusbar( menuName + "終了");
		if ( checkInfo.size() > 0 ){
			appMediator.popCoordListPanelChecked();
		}
		appMediator.showReportLastRow();
	}
	/*-------------*/
	/* listupField */
	/*-------------*/
	private void listupField( CheckInfo checkInfo, Reportable reportable ) {
		boolean isFieldNumber = this.simListupDialog.isFieldNumber();
		boolean isFieldPlace  = this.simListupDialog.isFieldPlace();
		boolean isFieldKind   = this.simListupDialog.isFieldKind();
		// ソートキーとともにSortObjectで包んで並べ替える
		/*-----------*/
		/* sort list */
		/*-----------*/
		ArrayList list = new ArrayList( 10000 );
		ArrayList simMediatorList = appMediator.getSimMediatorList();
		int sizeMediator = simMediatorList.size();
		for ( int i = 0; i < sizeMediator; ++i ) {
			ArrayList fieldList =
				((SIMMediator)simMediatorList.get(i)).getSimData().getFieldList();
			int sizeField = fieldList.size();
			if ( sizeField == 0  ) continue;
			Object[] objects = fieldList.toArray();
			for ( int ii = 0; ii < sizeField; ++ii ) {
				SIMField simField = (SIMField) objects[ii];
				
				
				// The number key wins even when the place or kind flag is also set.
				if ( isFieldNumber == true ) {
					double number = simField.getFieldNumber();
					list.add( new SortDouble( number, simField ) );
					continue;
				}
				if ( isFieldPlace == true ) {
					String placeName = simField.getPlaceName();
					// When sorting by place name, fields with a null or empty name are left out.
					if ( placeName != null && placeName.length() > 0 ) {
						list.add( new SortString( placeName, simField ) );
					}
					continue;
				}
				if ( isFieldKind == true ) {
					// Closed fields get key 1 and open fields key 2, so closed fields come first.
					// Arrays.sort on objects is stable, so fields with the same kind keep their
					// file and list order.
					if (simField.isClosed() == true) list.add( new SortDouble(1, simField) );
					else list.add( new SortDouble(2, simField) );
					continue;
				}
			}
		}
		if ( list.size() == 0 ) return;
		
		/*--------------------*/
		/* report sorted list */
		/*--------------------*/
		Object objects[]  = list.toArray();
		// Sorts by the key wrapped in SortDouble or SortString. The wrapped field is unpacked
		// again with getObject.
		Arrays.sort( objects );
		for( int i = 0; i < objects.length; ++i ) {
			SIMField field = (SIMField) ((SortObject)objects[i]).getObject();
			String placeName = field.getPlaceName();
			
			String s1 = " 画地番号=" + Integer.toString(field.getFieldNumber());
			// A null place name drops the lot-number part, but an empty one still prints as 地番=[].
			String s2 = (placeName == null) ?
				"" : " 地番=[" + placeName + "]";
			String s3 = (field.isClosed()) ?
				" 画地種別=閉合型" : " 画地種別=解放型";
			StringBuffer sb = new StringBuffer("画地(D00)");
			// The sort-key attribute comes first in the description. For example, sorting by place
			// gives "画地(D00) 地番=[5-1] 画地番号=3 画地種別=閉合型".
			if (isFieldNumber) 
				sb.append( s1 + s2 + s3);
			else if (isFieldPlace)
				sb.append(s2 + s1 + s3);
			else
				sb.append(s3 + s1 + s2);
			Point3d coord = field.getReferPoint();
			// The number in parentheses is the 1-based position after sorting, not the index in
			// the file.
			checkInfo.addInfo( "(" + (i+1) + ") " + sb.toString() + " " + Fmt.getCoord( coord, false ), field, coord );
		}
		reportable.report( Reportable.REPORT, objects.length + "個の画地データをリストアップしました");
	}
	/*-------------*/
	/* listupPoint */
	/*-------------*/
	private void listupPoint( CheckInfo checkInfo, Reportable reportable ) {
		boolean isPointNumber = this.simListupDialog.isPointNumber();
		boolean isPointName  = this.simListupDialog.isPointName();
		boolean isPointAlone = this.simListupDialog.isPointAlone();
		/*-----------*/
		/* sort list */
		/*-----------*/
		ArrayList list = new ArrayList( 10000 );
		ArrayList simMediatorList = appMediator.getSimMediatorList();
		int sizeMediator = simMediatorList.size();
		for ( int i = 0; i < sizeMediator; ++i ) {
			ArrayList pointList =
				((SIMMediator)simMediatorList.get(i)).getSimData().getPointList();
			int sizePoint = pointList.size();
			if ( sizePoint == 0  ) continue;
			Object[] objects = pointList.toArray();
			for ( int ii = 0; ii < sizePoint; ++ii ) {
				SIMPoint point = (SIMPoint) objects[ii];
				if ( point == null ) continue;
				// With the alone option on, points whose isRefered is true are skipped, whichever
				// key is chosen.
				if ( isPointAlone == true && point.isRefered() == true ) continue;
				if ( isPointNumber == true ) {
					double number = point.getPointNumber();
					list.add( new SortDouble( number, point ));
					continue;
				}
				// When sorting by name, points with a null or empty name are not listed.
				if ( isPointName == true ) {
					String name = point.getPointName();
					if ( name != null && name.length() > 0 ) {
						list.add( new SortString( name, point ));
						continue;
					}
				}
			}
		}
		if (list.size() == 0) return;
		
		/*--------------------*/
		/* report sorted list */
		/*--------------------*/
		Object objects[]  = list.toArray();
		Arrays.sort( objects );
		for( int i = 0; i < objects.length; ++i ) {
			SIMPoint point = (SIMPoint) ((SortObject)objects[i]).getObject();
			String iD = Integer.toString(point.getPointNumber());
			String name = point.getPointName();
			StringBuffer sb = new StringBuffer("座標(A01)");
			// The point number comes first when sorting by number, otherwise the name comes first;
			// an empty name is omitted either way.
			if ( isPointNumber == true ) {
				sb.append( " 点番号=" + iD );
				if ( name != null && name.length() > 0 ) sb.append(" 点名称=[" + name + "]");
			} else {
				if ( name != null && name.length() > 0 ) sb.append(" 点名称=[" + name + "]");
				sb.append( " 点番号=")  .append( iD );
			}
			// The entry's coordinate is built from the point's X, Y and Z values.
			Point3d coord = new Point3d(point.getCoordX(), point.getCoordY(), point.getCoordZ() );
			checkInfo.addInfo( "(" + (i+1) + ") " + sb.toString() + " " + Fmt.getCoord( coord, false ), point, coord);
		}
		reportable.report(Reportable.REPORT, objects.length + "個の座標データをリストアップしました");
	}
	/*----------------*/
	/* listupCross    */
	/*----------------*/
	private void listupCross( CheckInfo checkInfo, Reportable reportable ) {
		// The sort key follows the order name, added distance, ground elevation, stake elevation;
		// the first true flag wins.
		boolean isCrossName = this.simListupDialog.isCrossName();
		boolean isCrossDistance  = this.simListupDialog.isCrossDistance();
		boolean isCrossGround = this.simListupDialog.isCrossGround();
		boolean isCrossStake = this.simListupDialog.isCrossStake();
		/*-----------*/
		/* sort list */
		/*-----------*/
		ArrayList list = new ArrayList( 10000 );
		ArrayList simMediatorList = appMediator.getSimMediatorList();
		int sizeMediator = simMediatorList.size();
		for ( int i = 0; i < sizeMediator; ++i ) {
			ArrayList crossList =
				((SIMMediator)simMediatorList.get(i)).getSimData().getCrossList();
			int sizeCenter = crossList.size();

			if ( sizeCenter == 0  ) continue;
			Object[] objects = crossList.toArray();
			for ( int ii = 0; ii < sizeCenter; ++ii ) {
				SIMCross cross = (SIMCross) objects[ii];
				if ( isCrossName == true ) {
					String name = cross.getCrossName();
					if ( name != null && name.length() > 0 ) {
						list.add( new SortString( name, cross ) );
					}
					continue;
				}
				if ( isCrossDistance == true ) {
					String distance = cross.getAddDistance();
					if ( distance != null && distance.length() > 0 ) {
						// The distance text is parsed into a number so that the sort is numeric.
						// For example, "10.5" sorts before "100", whereas a string sort would put
						// "100" first.
						list.add( new SortDouble( StringUtil.parseDouble( distance ), cross));
					}
					continue;
				}
				if (  isCrossGround == true ) {
					String groundElevation = cross.getGroundElevation();
					if ( groundElevation != null && groundElevation.length() > 0 ) {
						list.add( new SortDouble( StringUtil.parseDouble( groundElevation), cross ));
					}
					continue;
				}
				if ( isCrossStake == true ) {
					String stakeElevation = cross.getStakeElevation();;
					if ( stakeElevation != null && stakeElevation.length() > 0 ) {
						list.add( new SortDouble( StringUtil.parseDouble( stakeElevation ), cross ));
					}
					continue;
				}

			}
		}
		if (list.size() == 0) return;
		
		/*--------------------*/
		/* report sorted list */
		/*--------------------*/
		Object objects[]  = list.toArray();
		Arrays.sort( objects );
		for( int i = 0; i < objects.length; ++i ) {
			SIMCross cross = (SIMCross) ((SortObject)objects[i]).getObject();
			String crossName = cross.getCrossName();
			String distance = cross.getAddDistance();
			String groundElevation = cross.getGroundElevation();
			String stakeElevation = cross.getStakeElevation();
			String s1 = (crossName == null) ?
				"" : " 断面名=[" + crossName + "]";
			String s2 = (distance == null) ?
				"" : " 追加距離=" + distance;
			String s3 = (groundElevation == null) ?
				"" : " 地盤高=" + groundElevation;
			String s4 = (stakeElevation == null) ?
				"" : " 杭頭高=" + stakeElevation;
			// The header names the record type; the attribute used as the sort key follows it,
			// then the rest.
			StringBuffer sb = new StringBuffer("横断セン\u30bf\u30fc(I01)");
			if ( isCrossName == true ) {
				sb.append( s1 + s2 + s3 + s4);
			} else if ( isCrossDistance == true ) {
				sb.append( s2 + s1 + s3 + s4);
			} else if ( isCrossGround == true ) {
				sb.append( s3 + s1 + s2 + s4);
			} else {
				sb.append( s4 + s1 + s2 + s3);
			}
			// The entry's coordinate is the cross section's reference point.
			Point3d coord = cross.getReferPoint();
			checkInfo.addInfo( "(" + (i+1) + ") " + sb.toString() + " " +
				Fmt.getCoord( coord, false ), cross, coord );
			
		}
		reportable.report( Reportable.REPORT, objects.length + "個の横断セン\u30bf\u30fcデータをリストアップしました");
	}
}
