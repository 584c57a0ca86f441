/*
 * Runs one of several test checks or corrections over every DM data set held by the mediator,
 * chosen by matching the menu name given to the constructor against the MENU_NAME constants.
 * actionPerformed refuses an empty list, shows a wait cursor and calls checkData, which dispatches
 * to the matching routine. Listing routines add entries to a "checked" CheckInfo. Modifying
 * routines add entries to a "confirm" CheckInfo and save each element's prior state into one
 * shared GeoStateEdit before changing it. After the routine returns, a non-empty confirm list
 * triggers a redraw and registers that GeoStateEdit as a single undoable edit; otherwise a
 * non-empty checked list is shown.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.AbstractAction;

import ixdefen.check.HoriChecker;
import ixdefen.check.LineSubtract;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.DMScene;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * DMファイル内部チェックアクション<br>
 * 全DMファイル対象
 */
public class DMTestCheckAction extends AbstractAction {

	/** テスト 陰線の道路リストアップ */
	static final String MENU_NAME_HIDDEN_ROAD = "テスト：陰線の道路リストアップ" ;

	/** テスト 陰線の河川リストアップ */
	static final String MENU_NAME_HIDDEN_RIVER = "テスト：陰線の河川リストアップ" ;

	/** テスト 道路の間断区分解除 */
	static final String MENU_NAME_ROAD_HIDDEN = "テスト：道路の間断区分解除" ;

	/** テスト TINの最急傾斜(下) */
	static final String MENU_NAME_TIN_SLOPE_DOWN = "テスト：TINの最急傾斜(下)" ;

	/** テスト TINの最急傾斜(上) */
	static final String MENU_NAME_TIN_SLOPE_UP = "テスト：TINの最急傾斜(上)" ;

	/** テスト 9999の端点値フィット */
	static final String MENU_NAME_FIT_Z_9999 = "テスト：9999の端点Ｚ一致" ;

	/**
	 * 相当のメニュー項目名<br>
	 * Constructor で設定
	 */
	private final String menuName ;

	/**
	 * メディエータ
	 */
	private AppMediator appMediator ;

	/**
	 * 番号
	 */
	private int consecutiveNumber ;


	/**
	 * コンストラクタ
	 * @param mn 相当のメニュー項目名(...が付いて無い名称)
	 * @param am メディエータ
	 */
	public DMTestCheckAction(String mn, AppMediator am) {
		// The action text gets a trailing ellipsis, while menuName keeps the bare name because
		// checkData compares it exactly against the MENU_NAME constants.
		super(mn + "...");
		this.menuName = mn ;
		this.appMediator = am ;
	}

	/**
	 * アクションが実行されたときの処理
	 * @param evt イベント
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		ArrayList ld = this.appMediator.getDmMediatorList() ;
		int size = ld.size() ;
		// The routines below cast each entry of this list to DMMediator; an empty list stops here
		// with a warning dialog and nothing is reported.
		if (ld == null || ld.size() <= 0) {
			this.appMediator.showWarningDialog(this.menuName, "データがありません");
			return ;
		}
		// レポートを前面にする
		this.appMediator.popReportPanel();

		LandFrame landFrame = this.appMediator.getLandFrame() ;
		this.appMediator.messageToStatusbar(null);
		// The current cursor is saved so that the finally block can restore it however checkData
		// ends, including when it throws.
		Cursor cursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			this.checkData();
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError a collection is requested before the warning text and dialog are
			// built. The method then returns without the end-of-run reporting that checkData would
			// do.
			System.gc();
			LandReport report = this.appMediator.getLandReport() ;
			report.report(Reportable.WARNING, "メモリ不足のため" + this.menuName + "が実行できませんでした");
			report.report(Reportable.SEPARATOR, null);
			this.appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return ;
		} finally {
			landFrame.setCursor(cursor);
		}
	}

	/**
	 * チェックをする<br>
	 */
	private void checkData() {
		LandReport report = this.appMediator.getLandReport() ;
		report.report(Reportable.REPORT, this.menuName + "開始...");
		this.appMediator.messageToStatusbar(this.menuName + "開始...");
		// checked gathers entries from the listing routines and confirm gathers entries from the
		// routines that modify data; which of them is non-empty decides the closing steps below.
		CheckInfo checked = new CheckInfo(1000) ; // 終了時設定
		CheckInfo confirm = new CheckInfo(1000) ; // 終了時設定
		// 変更時追加用
		Vector3d offset = this.appMediator.getOffsetVector() ;
		GeoStateInfo state = new GeoStateInfo(offset) ;
		// A single GeoStateEdit is shared by the modifying routines, which store an element's
		// state into its pre-state before changing it, so the whole run undoes as one step.
		GeoStateEdit geoStateEdit = new GeoStateEdit(state, this.menuName + "による修正") ;
	    // compareTo(...) == 0 is an exact string match. A name matching no constant is logged and
	    // returns before the end message, so the report keeps the start line with no closing line.
	    if (menuName.compareTo(MENU_NAME_TIN_SLOPE_DOWN) == 0) {
			this.testTinSlope(true, checked) ;
	    } else if (menuName.compareTo(MENU_NAME_TIN_SLOPE_UP) == 0) {
			this.testTinSlope(false, checked) ;
	    } else if (menuName.compareTo(MENU_NAME_HIDDEN_ROAD) == 0) {
			// 2101 and 5101 are the class codes listed for the road and river menu entries
			// respectively.
			this.listupHiddenPolyline(2101, checked) ;
	    } else if (menuName.compareTo(MENU_NAME_HIDDEN_RIVER) == 0) {
			this.listupHiddenPolyline(5101, checked) ;
	    } else if (menuName.compareTo(MENU_NAME_ROAD_HIDDEN) == 0) {
			// The two modifying routines receive confirm and the shared edit; the listing routines
			// above receive checked.
			this.changeRoadHidden(confirm, geoStateEdit) ;
	    } else if (menuName.compareTo(MENU_NAME_FIT_Z_9999) == 0) {
			this.fitElevation9999(confirm, geoStateEdit) ;
	    } else {
		    ErrorLog.println("DMTextCheckAction::checkData menuName=" + this.menuName) ;
		    return ;
	    }
		// 出来事をレポート
		this.appMediator.setCheckInfoChecked(checked, this.menuName);
		this.appMediator.setCheckInfoConfirm(confirm);
		report.report(Reportable.REPORT, this.menuName + "終了");
		report.report(Reportable.SEPARATOR, null);
		this.appMediator.messageToStatusbar(this.menuName + "終了");
		// The GeoStateEdit is closed with end() and pushed to undo only when something was
		// modified. Modifications take precedence over listed items when choosing which coordinate
		// list panel to bring forward.
		if (confirm.size() > 0) {
			this.appMediator.popCoordListPanelConfirm() ;
			this.appMediator.updateDraw();
	        geoStateEdit.end();
			this.appMediator.addUndoableEdit(geoStateEdit, false);
			this.appMediator.getSelectManager().updateInfo();
		} else if (checked.size() > 0){
			this.appMediator.popCoordListPanelChecked() ;
		}
		// レポートの最終行を選択
		this.appMediator.showReportLastRow();
	}

	/**
	 * Pairs a polyline with its smallest Y so Arrays.sort orders entries by ascending minY. Equal
	 * values compare as 0, and a NaN minY also compares as 0 against anything, because both tests
	 * fail.
	 */
	private class DataSetMinY implements Comparable {
		DataSetMinY(DMPolyline pl, double minY) {
		    super() ;
		    this.dmPolyline = pl ;
		    this.minY = minY;
		}
		DMPolyline dmPolyline ;
		double minY ;
		public int compareTo(Object obj) {
			DataSetMinY dats = (DataSetMinY) obj ;
			if (this.minY < dats.minY) {
				return -1;
			} else if (this.minY > dats.minY) {
				return 1 ;
			} else {
				return 0 ;
			}
		}
	} ;

	/**
	 * 水平なブレークラインを検出する
	 */
	private void checkLevelBreakline(CheckInfo info) {
		// バッファを作成
		ArrayList bidInfo = new ArrayList(100) ;
		// リストを取得
		ArrayList ld = this.appMediator.getDmMediatorList() ;
		int count = ld.size() ;
		// チェック
		for (int loop = 0 ; loop < count ; loop++) {
			DMMediator li = (DMMediator) ld.get(loop) ;
			ArrayList array = li.getDmData().getPolylineList() ;
			int size = array.size() ;
			Object[] dList = array.toArray() ;
			for (int index = 0 ; index < size ; index++) {
				DMPolyline pl = (DMPolyline) dList[index] ;
				// ブレークラインのみ対象
				int code = pl.getClassCode();
				if (code != 7521) {
					continue;
				}
				// 頂点数が2点以上の場合のみ
				int vCount = pl.getCount() ;
				// Lines with fewer than two vertices are skipped, so the flatness test has a
				// second vertex to compare and a single point is not reported as a horizontal
				// line.
				if (vCount < 2) {
					continue ;
				}
				double yArray[] = pl.getY();
				double zArray[] = pl.getZ();
				// Ｚ値が一定か検査
				boolean isSame = true ;
				// This is exact floating comparison against the first vertex: Z values 12.3, 12.3,
				// 12.30001 fail, so only lines whose Z values are identical qualify.
				for (int pnt = 1 ; pnt < vCount ; pnt++) {
					if (zArray[pnt] != zArray[0]) {
						isSame = false ;
						break ;
					}
				}
				if (! isSame) {
					continue ;
				}
				// Ｙ値の最小値を取得
				double minY = yArray[0] ;
				for (int pnt = 1 ; pnt < vCount ; pnt++) {
					if (yArray[pnt] < minY) {
						minY = yArray[pnt] ;
					}
				}
				// バッファに登録
				bidInfo.add(this.new DataSetMinY(pl, minY)) ;
			}
		}
		// 検出が無い場合
		if (bidInfo.size() == 0) {
			this.appMediator.getLandReport().report(
				Reportable.GOODNEWS, "水平なブレークラインはありません") ;
			return ;
		}
		// 表示
		Object[] array = bidInfo.toArray() ;
		// Sorting with DataSetMinY numbers the found lines by ascending minimum Y.
		Arrays.sort(array) ;
		int length = array.length ;
		for (int index = 0 ; index < length ; index++) {
			DataSetMinY dbi = (DataSetMinY) array[index] ;
			// 対象ブレークライン
			DMPolyline pl = dbi.dmPolyline ;
			double xArray[] = pl.getX();
			double yArray[] = pl.getY();
			double zArray[] = pl.getZ();
			// AppOpt.hide(index) decides per ranked entry whether the polyline and plot point are
			// dropped, leaving only the text line for that entry.
			boolean hide = AppOpt.hide(index) ;
			info.addInfo(
				"(" + (index + 1)
				+ ") 水平なブレークライン 頂点数=" + pl.getCount()
				, (hide ? null : pl)
				, (hide ? null : new Point3d(xArray[0], yArray[0], zArray[0]))
				) ;
		}
	}

	/**
	 * 主曲線・等高線の判定をする
	 */
	private void doContour2500(CheckInfo info) {
		// バッファを作成
		ArrayList ld = new ArrayList(100) ;
		ArrayList list = this.appMediator.getDmMediatorList() ;
		int count = list.size() ;
		// チェック
		int countToContour = 0 ;
		int countToCurve = 0 ;
		int countToRemove = 0 ;
		for (int loop = 0 ; loop < count ; loop++) {
			DMMediator li = (DMMediator) list.get(loop) ;
			ArrayList array = li.getDmData().getPolylineList() ;
			int size = array.size() ;
			Object[] dList = array.toArray() ;
			for (int index = 0 ; index < size ; index++) {
				DMPolyline pl = (DMPolyline) dList[index] ;
				// 等高線のみ対象
				if (! pl.isContour()) {
					continue;
				}
				int code = pl.getClassCode();
				// 整数を取る
				double fElm = pl.getFirstZ() ;
				// Adding 0.001 before truncating absorbs elevations stored slightly under an
				// integer: 19.9996 becomes 20, not 19.
				int elm = (int) (fElm + 0.001) ;
				int remain10 = elm%10 ;
				// Multiples of 10 get code 7101, other even values 7102, and odd values are marked
				// deleted; for example 30 gives 7101, 32 gives 7102 and 33 is deleted. Lines
				// already holding their target code are neither changed nor listed.
				if (remain10 == 0) {
					if (code != 7101) {
						pl.changeClassCode(7101, true);
						countToContour ++ ;
						info.addInfo(
							"計曲線に変更"
							, pl
							, pl.getReferPoint(true)
							);
					}
				} else {
					int remain2 = elm%2 ;
					if (remain2 == 0) {
						if (code != 7102) {
							pl.changeClassCode(7102, true);
							countToCurve ++ ;
							info.addInfo(
								"主曲線に変更"
								, pl
								, pl.getReferPoint(true)
								);
						}
					} else {
						pl.setDeleted(true);
						countToRemove ++ ;
						info.addInfo(
							"等高線を削除"
							, pl
							, pl.getReferPoint(true)
							);
					}
				}
			}
		}
		// 結果をレポート
		LandReport report = this.appMediator.getLandReport() ;
		report.report(Reportable.REPORT, "計曲線に変更 " + countToContour);
		report.report(Reportable.REPORT, "主曲線に変更 " + countToCurve);
		report.report(Reportable.REPORT, "等高線を削除 " + countToRemove);
	}

	/**
	 * 9990と9991を削除する <br>
	 */
	private void delete9990And9991(CheckInfo info) {
		// バッファを作成
		ArrayList ld = new ArrayList(100) ;
		// リストを取得
		ArrayList list = this.appMediator.getDmMediatorList() ;
		int count = list.size() ;
		// チェック
		for (int loop = 0 ; loop < count ; loop++) {
			DMMediator li = (DMMediator) list.get(loop) ;
			Object[] elmArray = li.getDmData().getElementArray() ;
		    int size = elmArray.length ;
			for (int index = 0 ; index < size ; index++) {
				DMElem elm = (DMElem) elmArray[index] ;
				// Already deleted elements are skipped so they are not deleted and listed a second
				// time.
				if (elm.isDeleted()) {
					continue ;
				}
				// 判定
				int code = elm.getClassCode();
				if (code != 9990 && code != 9991) {
					continue ;
				}
				// 対象を削除
				if (elm instanceof DMPolyline) {
					DMPolyline pl = (DMPolyline) elm ;
					pl.setDeleted(true);
					info.addInfo(
						"面・線要素を削除"
						, pl
						, pl.getReferPoint(true)
						);
				} else if (elm instanceof DMPoint) {
					DMPoint pnt = (DMPoint) elm ;
					pnt.setDeleted(true);
					info.addInfo(
						"点要素を削除"
						, pnt
						, new Point3d(pnt.getCoordX(), pnt.getCoordY(), pnt.getCoordZ())
						);
				} else if (elm instanceof DMArc) {
					DMArc arc = (DMArc) elm ;
					arc.setDeleted(true);
					info.addInfo(
						"円・円弧要素を削除"
						, arc
						, new Point3d(arc.getCoordX(), arc.getCoordY(), arc.getCoordZ())
						);
				} else {
					// An element of any other kind with code 9990 or 9991 is left undeleted and
					// only logged.
					Chk.wrt("DMTestCheckAction::delete9990And9991 unknown element") ;
				}
			}
		}
	}

	/**
	 * 2Dの要素をリストアップする
	 */
	private void listupMisc2D(CheckInfo info) {
		// バッファを作成
		ArrayList ld = new ArrayList(100) ;
		// リストを取得
		ArrayList list = this.appMediator.getDmMediatorList() ;
		int count = list.size() ;
		// チェック
		for (int loop = 0 ; loop < count ; loop++) {
			DMMediator li = (DMMediator) list.get(loop) ;
			Object[] elmArray = li.getDmData().getElementArray() ;
		    int size = elmArray.length ;
			for (int index = 0 ; index < size ; index++) {
				DMElem elm = (DMElem) elmArray[index] ;
				if (elm.isDeleted()) {
					continue ;
				}
				// ３Ｄの場合は対象外
				if (elm.is3D()) {
					continue ;
				}
				// 判定
				switch(elm.getClassCode()) {
					case 3001:
					case 3002:
					case 9990:
					case 9991:
						continue ;
					default:
						{}
						break ;
				}
				// 面・線要素
				if (elm instanceof DMPolyline) {
					DMPolyline pl = (DMPolyline) elm ;
					info.addInfo(
						"2Dの面・線要素"
						, pl
						, pl.getReferPoint(true)
						);
					continue ;
				}
				// 点要素
				if (elm instanceof DMPoint) {
					DMPoint pnt = (DMPoint) elm ;
					info.addInfo(
						"2Dの点要素"
						, pnt
						, new Point3d(pnt.getCoordX(), pnt.getCoordY(), pnt.getCoordZ())
						);
					continue ;
				}
				// 円、円弧要素
				if (elm instanceof DMArc) {
					// Polylines and points are only listed, but a 2D arc is also marked deleted.
					// Its plot point is captured before setDeleted is called.
					DMArc arc = (DMArc) elm ;
					// 削除
					Point3d pnt = new Point3d(arc.getCoordX(), arc.getCoordY(), arc.getCoordZ()) ;
					arc.setDeleted(true);
					info.addInfo(
						"2Dの円・円弧要素---削除"
						, arc, pnt
						);
					continue ;
				}
				// 注記
				if (elm instanceof DMAnnotation) {
					// Annotations are neither listed nor logged.
					continue ;
				}
				Chk.wrt("DMTestCheckAction::listupMisc2D unknown element") ;
			}
		}
	}

	/**
	 * 陰線を含むポリラインのリストアップをする<br>
	 * @param code リストアップするクラスコード
	 */
	private void listupHiddenPolyline(int code, CheckInfo info) {
		// リストを取得
		ArrayList list = this.appMediator.getDmMediatorList() ;
		int count = list.size() ;
		// 領域を設定
		Rect3d bbox = new Rect3d() ;
		Rect3d bboxTmp ;
		int sumCount = 0 ;
		for (int loop = 0 ; loop < count ; loop++) {
			DMMediator li = (DMMediator) list.get(loop) ;
			DMData dmData = li.getDmData() ;
			bboxTmp = dmData.getBoundingBox() ;
			bbox.union(bboxTmp) ;
			int onePolylineCount = dmData.getVertexCount(false) ;
			sumCount += onePolylineCount ;
		}
		Rect2d rect2d = new Rect2d(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY) ;
		// 線分交差判定器を作成
		HoriChecker checker = new HoriChecker(rect2d, sumCount, true);
		// 9999を設定
		for (int loop = 0 ; loop < list.size() ; loop++) {
			DMMediator li = (DMMediator) list.get(loop) ;
			Object[] elmArray = li.getDmData().getElementArray() ;
			int size = elmArray.length ;
			for (int index = 0 ; index < size ; index++) {
				if (! (elmArray[index] instanceof DMPolyline)) {
					continue ;
				}
				// Ｂ側を登録・設定
				DMPolyline plB = (DMPolyline) elmArray[index] ;
				if (plB.isDeleted()) {
					continue ;
				}
				// 種別判定
				int codeB = plB.getClassCode() ;
				if (codeB != 9999) {
					continue ;
				}
				// チェッカに登録
				int countB = plB.getCount() ;
				double[] arrayXB = plB.getX();
				double[] arrayYB = plB.getY();
				double[] arrayZB = plB.getZ();
				checker.addPolyline(countB, arrayXB, arrayYB, arrayZB, plB);
			}
		}
		// 対象を検出
		ArrayList idList = new ArrayList(100) ;
		for (int loop = 0 ; loop < count ; loop++) {
			DMMediator dmMedA = (DMMediator) list.get(loop) ;
			DMData dmData = dmMedA.getDmData();
			String localFile = dmData.getFileName() ;
			Object[] elmArray = dmData.getElementArray() ;
			int size = elmArray.length ;
			for (int indexA = 0 ; indexA < size ; indexA++) {
				DMElem elmA = (DMElem) elmArray[indexA] ;
				if (! (elmA instanceof DMPolyline)) {
					continue ;
				}
				DMPolyline plA = (DMPolyline) elmA ;
				// 削除は対象外
				if (plA.isDeleted()) {
					continue ;
				}
				// 種別判定
				int codeA = plA.getClassCode() ;
				// 道路・水部
				if (codeA != code) {
					continue ;
				}
				// 陰線のみ対象
				int hKind  = plA.getHiddenKind() ;
				// A hidden kind of 0 is treated as a line that is not hidden, and it is skipped.
				if (hKind == 0) {
					continue ;
				}
				// 線分上の領域かを確認
				int countA = plA.getCount() ;
				double[] arrayXA = plA.getX();
				double[] arrayYA = plA.getY();
				boolean allHit = true ;
				// index2 trails index1 by one, so each pass tests one segment. A polyline with
				// fewer than two vertices has no segment, keeps allHit true and is never listed.
				for (int index2 = 0, index1 = 1 ; index1 < countA ; index2++, index1++) {
					double startX = arrayXA[index2] ;
					double startY = arrayYA[index2] ;
					double endX = arrayXA[index1] ;
					double endY = arrayYA[index1] ;
					// The first segment that isSegmentOnSegmentWhole rejects marks the polyline
					// for listing, and the remaining segments are not tested.
					boolean on = checker.isSegmentOnSegmentWhole(startX, startY, endX, endY);
					if (! on) {
						allHit = false ;
						break ;
					}
				}
				if (! allHit) {
					// 領域外があったので、対象
					DataSetLength dsl = new DataSetLength(plA) ;
					idList.add(dsl) ;
				}
			}
		}
		// 検出数判定
		int cntId = idList.size() ;
		if (cntId == 0) {
			return ;
		}
		// 表示情報を設定
		Object[] dslsArray = idList.toArray() ;
		// DataSetLength sorts by descending 3D length, so the longest flagged lines get the lowest
		// numbers.
		Arrays.sort(dslsArray) ;
		int order = 0 ;
		// 長さ順
		for (int loop = 0 ; loop < cntId ; loop++) {
			DataSetLength idData = (DataSetLength) dslsArray[loop] ;
			DMPolyline pl = idData.dmPolyline ;
			order ++ ;
			// Each label uses the polyline's own file name, since entries from every file are
			// ranked together.
			String localFile = pl.getFileName() ;
			Point3d pPlot = pl.getReferPoint(true) ;
			info.addInfo(
				"(" + order + ") "
				+ localFile + " : 陰線 長さ=" + Fmt.fmtX(idData.length3D) + " "
				+ DMInfo.getMessage(pl, false)
				, pl
				, pPlot
				) ;
		}
	}

	/**
	 * Caches getLength3D at construction so sorting does not recompute it. compareTo returns -1
	 * when this is longer, which gives longest-first order.
	 */
	private class DataSetLength implements Comparable {
		DMPolyline dmPolyline ;
		double length3D ;
		DataSetLength(DMPolyline p) {
		    super() ;
		    this.dmPolyline = p ;
		    this.length3D = p.getLength3D() ;
		}
		public int compareTo(Object obj) {
			DataSetLength dls = (DataSetLength) obj ;
			if (this.length3D > dls.length3D) {
				return -1;
			} else if (this.length3D < dls.length3D) {
				return 1 ;
			} else {
				return 0 ;
			}
		}
	} ;

	/**
	 * 道路の間断区分を設定する<br>
	 */
	private void changeRoadHidden(CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		// リストを取得
		ArrayList list = this.appMediator.getDmMediatorList() ;
		int count = list.size() ;
		// 領域を設定
		Rect3d bbox = new Rect3d() ;
		Rect3d bboxTmp ;
		int sumCount = 0 ;
		for (int loop = 0 ; loop < count ; loop++) {
			DMMediator li = (DMMediator) list.get(loop) ;
			DMData dmData = li.getDmData() ;
			bboxTmp = dmData.getBoundingBox() ;
			bbox.union(bboxTmp) ;
			int onePolylineCount = dmData.getVertexCount(false) ;
			sumCount += onePolylineCount ;
		}
		// A total under four vertices ends the method with no changes, before the LineSubtract is
		// built.
		if (sumCount < 4) {
			return ;
		}
		Rect2d rect2d = new Rect2d(bbox.minX, bbox.minY, bbox.maxX, bbox.maxY) ;
		// 線分引算器を作成
		LineSubtract lineSubtract = new LineSubtract(rect2d, sumCount, true);
		// 設定
		for (int loop = 0 ; loop < list.size() ; loop++) {
			DMMediator li = (DMMediator) list.get(loop) ;
			Object[] elmArray = li.getDmData().getElementArray() ;
			int size = elmArray.length ;
			for (int index = 0 ; index < size ; index++) {
				if (! (elmArray[index] instanceof DMPolyline)) {
					continue ;
				}
				// Ｂ側を登録・設定
				DMPolyline plB = (DMPolyline) elmArray[index] ;
				if (plB.isDeleted()) {
					continue ;
				}
				// 種別判定
				switch (plB.getFigureKind()) {
				case 11:
				case 12:
					{}
					break ;
				default:
					continue ;
				}
				// 種別判定
				switch (plB.getClassCode()) {
				case 2101:
					continue ;
				}
				// チェッカに登録
				int countB = plB.getCount() ;
				double[] arrayXB = plB.getX();
				double[] arrayYB = plB.getY();
				double[] arrayZB = plB.getZ();
				lineSubtract.addPolyline(countB, arrayXB, arrayYB, arrayZB, plB);
			}
		}
		CheckInfo diffInfo = new CheckInfo(1000) ; // 終了時設定
		CheckInfo remainInfo = new CheckInfo(1000) ; // 終了時設定
		// 変更時追加用
		Vector3d offset = this.appMediator.getOffsetVector() ;
		// 対象を設定
		ArrayList remainList = new ArrayList(100) ;
		ArrayList diffList = new ArrayList(100) ;
		for (int loop = 0 ; loop < count ; loop++) {
			DMMediator dmMedA = (DMMediator) list.get(loop) ;
			DMData dmData = dmMedA.getDmData();
			DMColorTable dmColorTable = dmData.getDmColorTable() ;
			DMScene dmScene = dmMedA.getDmScene() ;
			String localFile = dmData.getFileName() ;
			Object[] elmArray = dmData.getElementArray() ;
			int size = elmArray.length ;
			for (int indexA = 0 ; indexA < size ; indexA++) {
				if (! (elmArray[indexA] instanceof DMPolyline)) {
					continue ;
				}
				// チェック対象を取得
				DMPolyline plA = (DMPolyline) elmArray[indexA] ;
				if (plA.isDeleted()) {
					continue ;
				}
				int codeA = plA.getClassCode() ;
				switch (codeA) {
					// 道路のみ対象
					case 2101:
						break ;
					default:
						continue ;
				}
				// 陰線のみ対象
				int hKind  = plA.getHiddenKind() ;
				if (hKind == 0) {
					continue ;
				}
				// 引算する
				boolean anySubtracted = lineSubtract.getSubtractPolyline(
					plA.getCount(), plA.getX(), plA.getY(), plA.getZ(),
					true,
					remainList,
					diffList
				) ;
				if (! anySubtracted) {
					continue ;
				}
				// 対象が無い場合
				int diffCount = diffList.size() ;
				int remainCount = remainList.size() ;
				if (diffCount == 0 && remainCount == 0) {
					ErrorLog.println("DMTextCheckAction::changeRoadHidden same diff zero");
					continue ;
				}
				// 状態を退避
				plA.storeState(geoStateEdit.getPreState());
				// 差分がオーバーラップの場合とします
				if (diffCount > 0) {
					// Geometry is replaced only when there are several overlap pieces or some
					// remaining part. With exactly one overlap piece and no remainder, plA keeps
					// its current vertices and only loses its hidden kind.
					if (diffCount != 1 || remainCount != 0) {
						plA.setPolyline((Polyline3d) diffList.get(0)) ;
					}
					plA.setHiddenKind(0, true);
					// Removing the piece plA took and recounting makes the clone loop cover only
					// the leftover overlap pieces. remainCount is not reduced in this branch, so
					// every remaining piece becomes a clone.
					diffList.remove(0) ;
					diffCount = diffList.size() ;
					Point3d pPlot = plA.getReferPoint(true) ;
					// info
					diffInfo.addInfo(
						"(" + (diffInfo.size() + 1) + ") "
						+ localFile  + " : 間断区分を解除 "
						+ DMInfo.getMessage(plA, false) + " "
						+ Fmt.getCoord(pPlot, plA.is3D(), false)
						, plA
						, pPlot
					) ;
				}
				// 手前が残ったとします
				else if (remainCount > 0) {
					plA.setPolyline((Polyline3d) remainList.get(0)) ;
					plA.setHiddenKind(hKind, true);
					remainList.remove(0) ;
					remainCount = remainList.size() ;
					Point3d pPlot = plA.getReferPoint(true) ;
					// info
					remainInfo.addInfo(
						"(" + (remainInfo.size() + 1) + ") "
						+ localFile  + " : 重なっていない部分 "
						+ DMInfo.getMessage(plA, false) + " "
						+ Fmt.getCoord(pPlot, plA.is3D(), false)
						, plA
						, pPlot
					) ;
				}
				int controlPoint = plA.getSceneType() ;
				// 残った差分
				for (int loop2 = 0 ; loop2 < diffCount ; loop2++) {
					// 追加
					Polyline3d pl = (Polyline3d) diffList.get(loop2) ;
					// Each extra piece becomes a clone of plA holding that piece's geometry, so it
					// inherits plA's attributes. When a scene is loaded the clone also gets its
					// own drawn lines.
					DMPolyline cloneDmPl = (DMPolyline) plA.clone() ;
					cloneDmPl.setPolyline(pl);
					// マップ描画
					cloneDmPl.setHiddenKind(0, false);
					if (dmScene != null) {
						cloneDmPl.setLinesProxy(dmScene.addPolyline(
							pl.size(), pl.getX(), pl.getY(), pl.getZ(),
							0.0D,
							plA.getClassCode(),
							3,
							false,
							dmColorTable,
							offset
						));
						cloneDmPl.setDmScene(dmScene);
					}
					// エレメントを登録
					dmData.addElement(cloneDmPl, plA);
					// Undo用に登録
					cloneDmPl.setDeleted(true);
					cloneDmPl.storeState(geoStateEdit.getPreState());
					cloneDmPl.setDeleted(false);
					// info
					Point3d pPlot = cloneDmPl.getReferPoint(true) ;
					diffInfo.addInfo(
						"(" + (diffInfo.size() + 1) + ") "
						+ localFile  + " : 間断区分を解除 分割 "
						+ DMInfo.getMessage(cloneDmPl, false) + " "
						+ Fmt.getCoord(pPlot, cloneDmPl.is3D(), false)
						, cloneDmPl
						, pPlot
					) ;
				}
				// 残った手前
				for (int loop2 = 0 ; loop2 < remainCount ; loop2++) {
					// 追加
					Polyline3d pl = (Polyline3d) remainList.get(loop2);
					DMPolyline cloneDmPl = (DMPolyline) plA.clone() ;
					cloneDmPl.setPolyline(pl) ;
					// マップ描画
					cloneDmPl.setHiddenKind(hKind, false);
					if (dmScene != null) {
						cloneDmPl.setLinesProxy(dmScene.addPolyline(
							pl.size(), pl.getX(), pl.getY(), pl.getZ(),
							0.0D,
							plA.getClassCode(),
							3,
							true,
							dmColorTable,
							offset
						));
						cloneDmPl.setDmScene(dmScene);
					}
					dmData.addElement(cloneDmPl, plA) ;
					// Undo用に登録
					cloneDmPl.setDeleted(true);
					cloneDmPl.storeState(geoStateEdit.getPreState());
					cloneDmPl.setDeleted(false);
					// info
					Point3d pPlot = cloneDmPl.getReferPoint(true) ;
					remainInfo.addInfo(
						"(" + (remainInfo.size() + 1) + ") "
						+ localFile  + " : 重なっていない部分 分割 "
						+ DMInfo.getMessage(cloneDmPl, false) + " "
						+ Fmt.getCoord(pPlot, cloneDmPl.is3D(), false)
						, cloneDmPl
						, pPlot
					) ;
				}
			}
		}
		// 重なっていない部分、解除した部分の順にまとめる
		confirmInfo.merge(remainInfo) ;
		confirmInfo.merge(diffInfo) ;
	}

	/**
	 * TINの最急傾斜線を作成する<br>
	 * @param isDown true=降下、false=上昇
	 * @param info CheckInfoへ追加
	 */
	private void testTinSlope(boolean isDown, CheckInfo info) {
		// 領域を設定
		TriPointTile triPointTile = this.appMediator.getTriPointTile(0) ;
		// Without a TIN tile at index 0 nothing is traced and no entries are added.
		if (triPointTile == null) {
			return ;
		}
		HashSet triSet = new HashSet() ;
		Point3d start = new Point3d() ;
		Point3d endPoint = new Point3d() ;
		int count = 0 ;
		Rect3d mBox = new Rect3d() ;
		triPointTile.getRect3d(mBox) ;
		// The tile extent is split into a 10 by 10 grid and a slope line starts at each cell
		// centre. For example, an X range of 0 to 1000 gives an xStep of 100 and starts at 50,
		// 150, and so on up to 950.
		int hDiv = 10 ;
		int vDiv = 10 ;
		double xStep = (mBox.maxX - mBox.minX) / hDiv ;
		double yStep = (mBox.maxY - mBox.minY) / vDiv ;
		double xPos = mBox.minX + xStep / 2 ;
		double yPos = mBox.minY + yStep / 2 ;
		// Y
		for (int loopY = 0 ; loopY < vDiv ; loopY ++) {
			// X is reset at the start of each row, while yPos advances once per row.
			xPos = mBox.minX + xStep / 2 ;
			// X
			for (int loopX = 0 ; loopX < hDiv ; loopX ++) {
				// 傾斜線を設定
				start.x = xPos ;
				start.y = yPos ;
				// triSet holds the triangles already passed by the current line only. Clearing it
				// for each start point lets separate lines cross the same triangles.
				triSet.clear() ;
				Polyline3d geom = null ;
				// Each line takes at most 100 steps. geom is created with 101 slots, enough for
				// the start point plus one point per step.
				for (int loop = 0 ; loop < 100 ; loop++) {
					// 最急な先の三角形を特定
					TriPoint triPoint = triPointTile.getMostSlopeOn(isDown, start, endPoint, triSet) ;
					if (triPoint == null) {
						// 先の三角形が無ければ終了
						break ;
					}
					// 線分情報を作成(minimum)
					if (geom == null) {
						geom = new Polyline3d(101) ;
						geom.add(start.x, start.y, start.z) ;
					}
					// 継続して線データ作成(minimum)
					geom.add(endPoint.x, endPoint.y, endPoint.z) ;
					// 次回の始点に
					start.x = endPoint.x ;
					start.y = endPoint.y ;
					start.z = endPoint.z ;
					// 登録済み三角形に
					triSet.add(triPoint) ;
				}
				// A start point that yields no step produces no entry, but xPos must still advance
				// before continue or the row would shift.
				if (geom == null) {
					xPos += xStep ;
					continue ;
				}
				Point3d endP = new Point3d() ;
				geom.getLast(endP);
				count ++ ;
				// Entries are numbered only for lines that were produced. Each is labelled with
				// its vertex count and end coordinate and carries the traced line with no DM
				// element.
				info.addInfo(
					count,
					"count=" + geom.size() + " " + Fmt.getCoord(endP, false)
					, null
					, endP
					, geom
					);
				xPos += xStep ;
			}
			yPos += yStep ;
		}
	}

	/**
	 * 9999の端点の高さをフィットする<br>
	 * ２頂点以上で構成される９９９９の線が対象
	 * @param confirm 修正情報の追加先
	 * @param geoStateEdit Undo用の編集
	 */
	private void fitElevation9999(CheckInfo confirm, GeoStateEdit geoStateEdit) {
		// バッファを作成
		ArrayList ld = new ArrayList(100) ;
		// リストを取得
		ArrayList list = this.appMediator.getDmMediatorList() ;
		int count = list.size() ;
		// 線をバッファへ設定
		for (int loop = 0 ; loop < count ; loop++) {
			DMMediator li = (DMMediator) list.get(loop) ;
			ArrayList array = li.getDmData().getPolyline3dList() ;
			int size = array.size() ;
			Object[] dList = array.toArray() ;
			for (int index = 0 ; index < size ; index++) {
				DMPolyline pl = (DMPolyline) dList[index] ;
				// ９９９９の線のみ対象
				int code = pl.getClassCode();
				if (code != 9999) {
					continue;
				}
				// ２頂点未満は対象外
				int vCount = pl.getCount() ;
				// At least two vertices are needed because the pair routine reads the neighbour of
				// each end point.
				if (vCount < 2) {
					continue ;
				}
				// バッファに登録
				ld.add(pl) ;
			}
		}
		// 検出が無い場合
		int lineCount = ld.size() ;
		if (lineCount == 0) {
			this.appMediator.getLandReport().report(
				Reportable.GOODNEWS, "9999の線はありません") ;
			return ;
		}
		// ソート
		Object[] array = ld.toArray() ;
		// Arrays.sort uses DMPolyline's natural ordering. The result fixes the order in which
		// pairs are tried and numbered.
		Arrays.sort(array) ;
		// consecutiveNumber restarts here and is incremented by the pair routine once per fit.
		this.consecutiveNumber = 0 ;
		Chk.wrt("DMTestCheckAction::fitElevation9999 length=" + array.length) ;
		// 総当り
		for (int loopA = 0 ; loopA < array.length ; loopA++) {
			DMPolyline plA = (DMPolyline) array[loopA] ;
			for (int loopB = loopA + 1 ; loopB < array.length ; loopB++) {
				DMPolyline plB = (DMPolyline) array[loopB] ;
				// 端点の組み合わせ4通り
				this.fitElevation9999(true, true, plA, plB, confirm, geoStateEdit) ;
				this.fitElevation9999(true, false, plA, plB, confirm, geoStateEdit) ;
				this.fitElevation9999(false, true, plA, plB, confirm, geoStateEdit) ;
				this.fitElevation9999(false, false, plA, plB, confirm, geoStateEdit) ;
			}
		}
	}

	/**
	 * 2本の９９９９の線について、端点値をフィットする<br>
	 * @param startA plAの調査対象が始点ならtrue
	 * @param startB plBの調査対象が始点ならtrue
	 */
	private void fitElevation9999(
		boolean startA,
		boolean startB,
		DMPolyline plA,
		DMPolyline plB,
		CheckInfo confirm,
		GeoStateEdit geoStateEdit
	) {
		int countA = plA.getCount() ;
		// indexA and indexB are the last vertex indices, used when an end point rather than a
		// start point is examined.
		int indexA = countA - 1 ;
		double[] xArrayA = plA.getX() ;
		double[] yArrayA = plA.getY() ;
		double[] zArrayA = plA.getZ() ;
		int countB = plB.getCount() ;
		int indexB = countB - 1 ;
		double[] xArrayB = plB.getX() ;
		double[] yArrayB = plB.getY() ;
		double[] zArrayB = plB.getZ() ;
		double pntAX = (startA ? xArrayA[0]  : xArrayA[indexA]) ;
		double pntAY = (startA ? yArrayA[0]  : yArrayA[indexA]) ;
		double pntBX = (startB ? xArrayB[0]  : xArrayB[indexB]) ;
		double pntBY = (startB ? yArrayB[0]  : yArrayB[indexB]) ;
		// 一致以外は対象外
		if (! Geom2d.isSame(pntAX, pntAY, pntBX, pntBY)) {
			return ;
		}
		// すでに一致しているなら対象外
		double z0 = (startA ? zArrayA[0]  : zArrayA[indexA]) ;
		double z1 = (startB ? zArrayB[0]  : zArrayB[indexB]) ;
		if (Geom2d.isSame(z0, z1)) {
			return ;
		}
		// Ｚ値を算出
		// 隣接点のＺ値を距離の逆比で加重平均する
		double pnt1AX = (startA ? xArrayA[1]  : xArrayA[indexA - 1]) ;
		double pnt1AY = (startA ? yArrayA[1]  : yArrayA[indexA - 1]) ;
		double z1A = (startA ? zArrayA[1]  : zArrayA[indexA - 1]) ;
		double pnt1BX = (startB ? xArrayB[1]  : xArrayB[indexB - 1]) ;
		double pnt1BY = (startB ? yArrayB[1]  : yArrayB[indexB - 1]) ;
		double z1B = (startB ? zArrayB[1]  : zArrayB[indexB - 1]) ;
		double legA = pnt1AX - pntAX ;
		double legB = pnt1AY - pntAY ;
		double lenA = Math.sqrt(legA * legA + legB * legB) ;
		double legAX = pnt1BX - pntBX ;
		double legAY = pnt1BY - pntBY ;
		double lenB = Math.sqrt(legAX * legAX + legAY * legAY) ;
		// If both legs are zero the weighted average below would divide by zero, so the pair is
		// skipped.
		if (lenA == 0 && lenB == 0) {
			return ;
		}
		// Each neighbour's Z is weighted by the other line's leg length, so the nearer neighbour
		// counts more. With lenA=1, z1A=10 and lenB=3, z1B=14 the result is (14*1+10*3)/4 = 11. If
		// one leg is zero, the result equals the Z of that line's own neighbour.
		double z = (z1B * lenA + z1A * lenB) / (lenA + lenB) ;
		// 丸める
		z = Geom3d.roundMapPlace(z) ;
		// 状態を退避
		plA.storeState(geoStateEdit.getPreState());
		plB.storeState(geoStateEdit.getPreState());
		// The shared point of both lines receives the same Z, so later pairs involving either line
		// see the updated value.
		plA.setZ(startA ? 0  : indexA, z) ;
		plB.setZ(startB ? 0  : indexB, z) ;
		// info用
		Point3d point = new Point3d(pntAX, pntAY, z) ;
		// info
		this.consecutiveNumber ++ ;
		// The entry records plA and the shared plan position at the new Z value.
		confirm.addInfo(
			"(" + this.consecutiveNumber + ") 9999の端点Ｚ値フィット "
			+ DMInfo.getMessage(plA, false) + " " + Fmt.getCoord(point, false)
			, plA
			, point
			) ;
	}
}
