/*
 * Saves the loaded shapefile sets from a menu action, running the work on a separate thread.
 * actionPerformed checks that shape data exists and that a license is set, then shows a reused
 * options dialog. It then calls spawn, which starts a thread that runs process0. process0 wraps
 * saveAll with a wait cursor, memory reports and start/end messages. saveAll can first rename
 * existing files to backups, then calls saveData per set; saveData picks a writer by shape type.
 * saveAll reads the dialog's choices, so it relies on the dialog having been shown and confirmed
 * first.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
 * シェープファイルすべて上書き保存 アクション
 */
public class SHPSaveAction extends AbstractAction  {
	/**
	 * Used as the action label (with "..." appended in the constructor), as the warning dialog
	 * title and as the prefix of the start and end messages.
	 */
	private static final String MENU_NAME = "すべて上書き保存";
	
/*########################################################################
 *		クラス変数
 *########################################################################
 */
	/** 小数点以下桁数 */
	private static final int DECIMAL_PLACE = 3;	 

/*########################################################################
 *		インスタンス変数
 *########################################################################
 */
	/** シェープファイルすべて保存ダイアログ */
	private SHPSaveDialog		shpSaveDialog;

	/** 本体とのやり取り用 メディエイタ */
	private AppMediator		appMediator;

	
/*########################################################################
 */
/*########################################################################
 *		initialize メソッド群
 */
/*########################################################################
	/**
	 * アクションオブジェクト(サブクラス)を生成するコンストラクタ
	 * @param _appMediator アプリケーション構成部品間を取り持つメディエータを設定
	 */
	public SHPSaveAction(AppMediator _appMediator) {
		super(MENU_NAME+"...");
		appMediator = _appMediator;
	}
	/**
	 * アクションオブジェクトが呼び出されるメソッド(コールバック)
	 */
	public void actionPerformed(ActionEvent e) {
		ArrayList list = appMediator.getShpMediatorList();
		// A null or empty list shows a warning and returns before the license check or the dialog.
		if(list==null||list.size()==0) {
			appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
			return;
		}
		boolean licenseOK = AppOpt.isLicenseOK();
		if(!licenseOK) {
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、この機能は使えません");
			return;
		}
		
		LandFrame landFrame = appMediator.getLandFrame();

		//ダイアログオブジェクトがない場合は生成する。あれば全項目を初期化する
		if(shpSaveDialog==null) {
			// The first call builds, packs and centres the dialog on the frame; later calls only
			// re-initialize its fields, so it keeps its size and position.
			shpSaveDialog = new SHPSaveDialog( MENU_NAME );
			shpSaveDialog.initialize();
			shpSaveDialog.pack();
			shpSaveDialog.setLocationToCenter(landFrame);
		} else {
			shpSaveDialog.initialize();
		}
		shpSaveDialog.show();
		// Only the run button continues. The option passed on is always false from this path.
		if(!shpSaveDialog.isOK()) return;	//実行ボタン以外が押された時処理中止
		//スレッドで処理実行
		spawn(false);
	}

	/**
	 * 処理を実行スレッドを生成して起動する。
	 */
	private void spawn(final boolean option) {
		// The save runs on a new thread that is never joined, so actionPerformed returns at once
		// while saving continues.
		Runnable executer = new Runnable() {
			public void run() {
				process0(option);
			}
		};
		Thread thread = new Thread(executer);
		thread.start();
		
	}	

/*########################################################################
 */
/*########################################################################
 *		processメソッド群
 */
/*########################################################################
	/**
	 * 処理実行
	 */
	public void process0(boolean option) {
		Performance perform = new Performance();
		LandReport landReport = appMediator.getLandReport();
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();

		landReport.report(Reportable.SEPARATOR, perform.getMemoryInformation(false));
		landReport.report(Reportable.REPORT,	MENU_NAME+"開始...");
		landStatusBar.message(MENU_NAME+"開始...");
		LandFrame frame = appMediator.getLandFrame();
		Cursor defCursor = frame.getCursor();
		// The finally block restores this cursor, and it also runs after the early returns in the
		// catch blocks.
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));	//カーソル砂時計へ
		try {
			saveAll(option);
		} catch(OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足でファイル保存処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} catch(Exception e) {
			e.printStackTrace();
			return;
		} finally {
			frame.setCursor(defCursor);	//カーソルを元の形状へ
			perform.report(landReport);
			landReport.report(Reportable.SEPARATOR, perform.getMemoryInformation(true));
			landReport.report(Reportable.REPORT,	MENU_NAME+"終了");
			landReport.report(Reportable.SEPARATOR, null);
			landStatusBar.message(MENU_NAME+"終了");
			appMediator.showReportLastRow();
		}
	}

	/**
	 * シェープファイルすべてデータ保存処理
	 * @param option 書き出し処理へ渡すオプション
	 */
	private void saveAll(boolean option) {
		LandReport landReport = appMediator.getLandReport();
		appMediator.popReportPanel();	//レポートをアクティブに
		ArrayList list = appMediator.getShpMediatorList();
		int size = list.size();

		// Read from the dialog state left by the last confirmed show.
		boolean onlyChanged = shpSaveDialog.isOnlyChanged();
		
		//バックアップファイルのリネーム処理
		if(shpSaveDialog.isMakeBackup()) {
			for(int i=0; i<size; i++) {
				SHPMediator shpMtr = (SHPMediator)list.get(i);
				SHPData shpData = shpMtr.getShpData();
				//編集なし時バックアップしない条件に合うかどうかのチェック
				if((onlyChanged) && (shpData.getEditCount()==0)) {
					continue;
				}
				String baseFullName = shpData.getFullName();
				Util.renameToBackup(baseFullName, true, landReport);	//.shp
				// The .shx and .dbf files share the base name and differ only in extension.
				String fileName = StringUtil.getChangedExtension(baseFullName, "shx");
				Util.renameToBackup(fileName, true, landReport);			//.shx
				fileName = StringUtil.getChangedExtension(baseFullName, "dbf");
				Util.renameToBackup(fileName, true, landReport);			//.dbf
			}
		}
		//shp,shx,dbfファイルのセーブ処理
		int count = 0;
		for(int i=0; i<size; i++) {
			SHPMediator shpMtr = (SHPMediator)list.get(i);
			SHPData shpData = shpMtr.getShpData();
			//編集なし時保存しない条件に合うかどうかのチェック
			if((onlyChanged) && (shpData.getEditCount()==0)) {
				continue;
			}
			saveData(shpData, option);
			// The count includes every set handed to saveData, whatever happened inside it.
			count++;
		}
		// Runs after the loop, so the edit status shows the edit counts reset by successful
		// writes.
		appMediator.updateEditStatus();
		landReport.report(Reportable.REPORT, count+"組のシェープファイルを保存しました");
	}

	/**
	 * シェープファイルすべて保存処理
	 * @param option 書き出し処理へ渡すオプション
	 */
	private void saveData(SHPData shpData, boolean option) {
		LandReport landReport = appMediator.getLandReport();
		try {
			String baseFullName = shpData.getFullName();
			int shapeType = shpData.getShapeType();
			// This first switch only filters and warns. The M types and MultiPointZ are announced
			// as written in a simpler form, and any other type returns without writing and keeps
			// its edit count.
			switch(shapeType) {	//出力可能shapeTypeに
			case SHPData.SHAPE_TYPE_POINT_0:		//Point
			case SHPData.SHAPE_TYPE_POLYLINE_0:		//PolyLine
			case SHPData.SHAPE_TYPE_POLYGON_0:		//Polygon
			case SHPData.SHAPE_TYPE_MULTI_POINT_0:		//MultiPoint
			case SHPData.SHAPE_TYPE_POINT_Z:	//PointZ
			case SHPData.SHAPE_TYPE_POLYLINE_Z:	//PolyLineZ
			case SHPData.SHAPE_TYPE_POLYGON_Z:	//PolygonZ
				break;
			case SHPData.SHAPE_TYPE_MULTI_POINT_Z:	//MultiPointZ
				landReport.report(Reportable.WARNING, "シェープタイプ[MultiPointZ]は[MultiPoint]として保存します");
				break;
			case SHPData.SHAPE_TYPE_POLYLINE_M:	//PolyLineM
				landReport.report(Reportable.WARNING, "シェープタイプ[PolylineM]は[Polyline]として保存します");
				break;
			case SHPData.SHAPE_TYPE_POLYGON_M:	//PolygonM
				landReport.report(Reportable.WARNING, "シェープタイプ[PolygonM]は[Polygon]として保存します");
				break;
			case SHPData.SHAPE_TYPE_MULTI_POINT_M:	//MultiPointM
				landReport.report(Reportable.WARNING, "シェープタイプ[MultiPointM]は[MultiPoint]として保存します");
				break;
			default:
				//このメッセージがでたら未実装
				landReport.report(Reportable.WARNING, "シェープタイプ["+SHPInfo.getShapeTypeName(shapeType)+"]の保存はまだ対応していません");
				return;
			}
			// Every type that passes the first switch has a case here. PolylineM and PolygonM use
			// the poly writer, and all multipoint variants use writeShpMultiPoint2D. All writers
			// get three decimal places.
			switch(shapeType) {
			case SHPData.SHAPE_TYPE_POINT_0:
			case SHPData.SHAPE_TYPE_POINT_Z:
				// A false return skips resetEditCount, so the set still counts as edited and will
				// be saved again when only changed sets are saved.
				if(!SHPWriteUtil.writeShpPoint(baseFullName, shpData, DECIMAL_PLACE, -1, false, landReport, option)) return;
				break;
			case SHPData.SHAPE_TYPE_POLYLINE_0:
			case SHPData.SHAPE_TYPE_POLYGON_0:
			case SHPData.SHAPE_TYPE_POLYLINE_Z:
			case SHPData.SHAPE_TYPE_POLYGON_Z:
			case SHPData.SHAPE_TYPE_POLYLINE_M:
			case SHPData.SHAPE_TYPE_POLYGON_M:
				if(!SHPWriteUtil.writeShpPoly(baseFullName, shpData, DECIMAL_PLACE, -1, false, landReport, option)) return;
				break;
			case SHPData.SHAPE_TYPE_MULTI_POINT_0: 
			case SHPData.SHAPE_TYPE_MULTI_POINT_Z: 
			case SHPData.SHAPE_TYPE_MULTI_POINT_M: 
				if(!SHPWriteUtil.writeShpMultiPoint2D(baseFullName, shpData, DECIMAL_PLACE, -1, false, landReport, option)) return;
				break;
			default:
				// Only logs, because the first switch has already returned for every type not
				// listed here.
				ErrorLog.println("SHPSaveAction::process2 shapeType="+shapeType);
				return;
			}
			//編集回数をリセット
			shpData.resetEditCount();
		} catch(IncorrectFormatException e) {
			// A format or parse failure returns before the edit count reset, leaving the set
			// marked as edited.
			e.printStackTrace();
			return;
		} catch(ParsingErrorException e) {
			e.printStackTrace();
			return;
		} catch(OutOfMemoryError e) {
			// Handling the memory error here ends only this set's save, and saveAll goes on to the
			// next set.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
	}

}
