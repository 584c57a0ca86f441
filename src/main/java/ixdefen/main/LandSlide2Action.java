/*
 * Converts line elements of all open DM data toward a 2D form by changing their hidden kind, using
 * settings picked in a modal dialog. actionPerformed counts point and line elements per class code
 * across every open DM, builds or reuses the dialog with those counts and, on OK, runs checkData
 * under a wait cursor. checkData runs the selected change, lists each changed element in a
 * CheckInfo for the confirmation panel, and records the prior element states in one GeoStateEdit.
 * That edit is registered for undo only when something changed.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * INFO:２次元ＤＭ化Action関連
 */
public class LandSlide2Action extends AbstractAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Length of the two per-class-code count arrays that every DM fills through
	 * getClassCodeCountPoint.
	 */
	private static final int CLASS_CODE_COUNT = 10000;					//分類コード最大数

	/**
	 * Used as the action label with "..." appended, as the dialog title, as the report and warning
	 * heading, and as the undo edit name text.
	 */
	public static final String menuName = "２次元ＤＭ化";
	
	private AppMediator appMediator;
	/**
	 * Built on the first run and kept, so later runs only re-initialize it with fresh counts and
	 * keep its size and position.
	 */
	private LandSlide2Dialog landSlide2Dialog;
	
	/**
	 * ２次元ＤＭ化アクションを生成するコンストラクタ
	 * @param appMediator メディエーター
	 */
	public LandSlide2Action(AppMediator appMediator) {
		super(menuName + "..." );
		this.appMediator = appMediator;
	}
	
	/**
	 * [２次元ＤＭ化]ダイアログを表示する
	 * ＯＫのときは,[OK]ボタンのアクションを実行する
	 */
	@Override
	public void actionPerformed( ActionEvent e ) {
		
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();		//開いているＤＭ数
		
		if( dmMediatorList == null || dmMediatorList.size() <= 0 ) {
			OkHelpDialog.showDialog( menuName, "DMデータがありません", "LandSlide2Dialog", appMediator.getLandFrame() );
			return;
		}

		//1.ダイアログ取得
		int[] classCodeCountPoint = new int[ CLASS_CODE_COUNT ];	//分類コード別点要素数
		int[] classCodeCountLine = new int[ CLASS_CODE_COUNT ];		//分類コード別線要素数
		
		//分類コード別要素数を集計
		for( int iDm = 0; iDm < dmCount; iDm++ ) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get( iDm );
			DMData dmData = dmMediator.getDmData();
			dmData.getClassCodeCountPoint( classCodeCountPoint, classCodeCountLine, true );
		}

		//レポートパネル表示
		appMediator.popReportPanel();
		
		LandFrame landFrame = appMediator.getLandFrame();
		// Only the first run packs and centers the dialog; later runs call initialize alone with
		// the new counts.
		if( landSlide2Dialog == null ) {
			landSlide2Dialog = new LandSlide2Dialog( menuName, classCodeCountPoint, classCodeCountLine, landFrame, appMediator );
			landSlide2Dialog.initialize( classCodeCountPoint, classCodeCountLine );
			landSlide2Dialog.pack();
			landSlide2Dialog.setLocationToCenter( landFrame );
		} else {
			landSlide2Dialog.initialize( classCodeCountPoint, classCodeCountLine );
		}
		// The dialog is modal, so this call blocks until it closes and isOK is read only
		// afterwards.
		landSlide2Dialog.setVisible( true );	//モーダル

		if( landSlide2Dialog.isOK() == false ) {
			return;	
		}
		appMediator.messageToStatusbar( null );

		// The previous cursor is kept so the finally block restores it whether checkData returns
		// normally or runs out of memory.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );

		//2.[OK]ボタンのアクションを実行する
		try {
			checkData( );
		} catch( OutOfMemoryError ex ){
			//メモリ不足エラー処理
			System.gc();
			// On OutOfMemoryError a collection is requested first, then a warning and a separator
			// go to the report and a warning dialog is shown.
			LandReport landReport = appMediator.getLandReport();
			landReport.report( Reportable.WARNING,	"メモリ不足のため２次元ＤＭ化が実行できませんでした" );
			landReport.report( Reportable.SEPARATOR, null );
			appMediator.showWarningDialog( "メモリ不足で処理を中断しました" );
		} finally {
			landFrame.setCursor( cursor );
		}
		
	}
	
	/**
	 * ２次元ＤＭ化各種メソッドへのすべての処理の流れ
	 * DMデータのチェックを行う
	 */
	private void checkData() {
	
		LandReport landReport = appMediator.getLandReport();
		
		landReport.report( Reportable.REPORT,	 "２次元ＤＭ化開始..." );
		appMediator.messageToStatusbar( "２次元ＤＭ化開始..." );

		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo( offsetVector );
		// Each modified element stores its pre-change state into this edit, so one undo step
		// reverts the whole run.
		GeoStateEdit stateEdit = new GeoStateEdit( stateInfo, "２次元ＤＭ化" );

		CheckInfo checkInfo = new CheckInfo( 1000 );

		// This is the only change run here, and only when its option is checked; otherwise
		// checkInfo stays empty and no undo entry is made.
		if( landSlide2Dialog.isChangeLineKandan() == true ) {
			checkInfo.merge( changeLineKandan( stateEdit, landReport ) );
		}

		// The confirmation list is set even when empty; the panel is popped only when at least one
		// element changed.
		appMediator.setCheckInfoConfirm( checkInfo );

		landReport.report( Reportable.REPORT, "２次元ＤＭ化終了" );
		landReport.report( Reportable.SEPARATOR, null );
		appMediator.messageToStatusbar( "２次元ＤＭ化終了" );
		if( checkInfo.size() > 0 ) {
			appMediator.popCoordListPanelConfirm();
		}
		appMediator.updateDraw();
		
		//UNDO/REDO登録
		if( stateEdit.isEmpty() == false ) {
			stateEdit.end();
			appMediator.addUndoableEdit( stateEdit, false );
			appMediator.getSelectManager().updateInfo( );
		}

		//レポート出力
		appMediator.showReportLastRow();
	}

	/**
	 * 線要素の間断区分を変更する
	 * @param stateEdit 要素を変更で使用する
	 * ＤＭ要素一括変更
	 */
	private CheckInfo changeLineKandan( GeoStateEdit stateEdit, LandReport landReport ) {
		
		// Source and target hidden kinds from the dialog; for example from 1 and drop 0 sets every
		// live polyline with hidden kind 1 to 0, and each entry ends with "[1 -> 0]".
		int from = landSlide2Dialog.getKandanSrc();
		int drop = landSlide2Dialog.getKandanDst();
		CheckInfo checkInfo = new CheckInfo( 1000 );
		
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		
		//ＤＭ別ループ
		for( int iDm = 0; iDm < dmCount; iDm++ ) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get( iDm );
			DMData dmData = dmMediator.getDmData();
			String fileName = dmData.getFileName();
			
			Object[] elementArray = dmData.getElementArray();
			int elementCount = elementArray.length;
			
			//要素別ループ
			for( int iElement = 0; iElement < elementCount; iElement++ ) {
				if( !( elementArray[ iElement ] instanceof DMPolyline ) ) {
					continue;	//線以外処理しない
				}
				DMPolyline element = (DMPolyline)elementArray[ iElement ];
				//削除要素は無視
				if( element.isDeleted() == true ) {
					continue;
				}
				if( element.getHiddenKind() != from ) {
					continue;
				}
				
				//要素属性変更
				Point3d referPoint = element.getReferPoint( true );
				// Entries are numbered size()+1, giving 1, 2, 3 in the order found across DMs and
				// elements.
				checkInfo.addInfo( checkInfo.size() + 1, fileName + " : 間断区分を変更 " + DMInfo.getMessage( element, false ) + "　[" + from + " -> " + drop + "]", element, referPoint );
				// The state is stored before setHiddenKind so the undo edit holds the old value;
				// in the reverse order it would record the new one.
				element.storeState( stateEdit.getPreState() );
				element.setHiddenKind( drop, true );
			}
		}
		
		//指定なし
		if( checkInfo.size() == 0 ) {
			landReport.report( Reportable.GOODNEWS,	"間断区分を変更した要素はありません" );
		}
		
		return checkInfo;
		
	}

	/**
	 * 河川(分類コード5101)の陰線を解除する
	 */
	private CheckInfo clearRiverHidden( GeoStateEdit stateEdit, LandReport landReport ) {

		CheckInfo checkInfo = new CheckInfo( 1000 );
		
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		
		//ＤＭ別ループ
		for( int iDm = 0; iDm < dmCount; iDm++ ) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get( iDm );
			DMData dmData = dmMediator.getDmData();
			String fileName = dmData.getFileName();
			
			Object[] elementArray = dmData.getElementArray();
			int elementCount = elementArray.length;
			
			//要素別ループ
			for( int iElement = 0; iElement < elementCount; iElement++ ) {
				
				if( !( elementArray[ iElement ] instanceof DMPolyline ) ) {
					continue;	//線以外処理しない
				}
				DMPolyline element = (DMPolyline)elementArray[ iElement ];
				//削除要素は無視
				if( element.isDeleted() == true ) {
					continue;
				}
				// Only non-deleted polylines of class code 5101 with a non-zero hidden kind
				// qualify; each is set to 0.
				if( element.getClassCode() != 5101 || element.getHiddenKind() == 0 ) {
					continue;
				}

				//要素属性変更
				Point3d referPoint = element.getReferPoint( true );
				checkInfo.addInfo( checkInfo.size() + 1, fileName + " : 河川の陰線を解除 " + DMInfo.getMessage( element, false ), element, referPoint );
				element.storeState( stateEdit.getPreState() );
				element.setHiddenKind( 0, true );
			}
		}
		
		//指定なし
		if( checkInfo.size() == 0 ) {
			landReport.report( Reportable.GOODNEWS,	"陰線を解除した河川はありません" );
		}
		
		return checkInfo;
	}

	/**
	 * 射影部(分類コード6101,図形区分12)の下端を陰線に変更する
	 */
	private CheckInfo hiddenFigureUnder( GeoStateEdit stateEdit, LandReport landReport ) {

		CheckInfo checkInfo = new CheckInfo( 1000 );
		
		ArrayList dmMediatorList = appMediator.getDmMediatorList();
		int dmCount = dmMediatorList.size();
		
		//ＤＭ別ループ
		for( int iDm = 0; iDm < dmCount; iDm++ ) {
			DMMediator dmMediator = (DMMediator)dmMediatorList.get( iDm );
			DMData dmData = dmMediator.getDmData();
			String fileName = dmData.getFileName();
			
			Object[] elementArray = dmData.getElementArray();
			int elementCount = elementArray.length;
			
			//要素別ループ
			for( int iElement = 0; iElement < elementCount; iElement++ ) {
				
				if( !( elementArray[ iElement ] instanceof DMPolyline ) ) {
					continue;	//線以外処理しない
				}
				DMPolyline element = (DMPolyline)elementArray[ iElement ];
				//削除要素は無視
				if( element.isDeleted() == true ) {
					continue;
				}
				
				// Only class code 6101 with figure kind 12 and hidden kind 0 qualifies; it is set
				// to 1, and lines already non-zero are left unlisted.
				if( element.getClassCode() != 6101 || element.getFigureKind() != 12 || element.getHiddenKind() != 0 ) {
					continue;
				}

				//要素属性変更
				Point3d referPoint = element.getReferPoint( true );
				checkInfo.addInfo( checkInfo.size() + 1, fileName + " : 射影部の下端を陰線 " + DMInfo.getMessage( element, false ), element, referPoint );
				element.storeState( stateEdit.getPreState() );
				element.setHiddenKind( 1, true );
			}
			
		}
		
		//指定なし
		if( checkInfo.size() == 0 ) {
			landReport.report( Reportable.GOODNEWS,	"陰線に変更した射影部の下端はありません" );
		}
		
		return checkInfo;
	}

}
