/*
 * Adds lines that run along the sheet rectangle's border between the ends of open lines in the
 * open DM drawings. processDialog counts the live polylines per class code, shows a dialog reused
 * across runs, and proceeds only on OK. process00 then goes through each drawing, each selected
 * class code, and each path of the network built from that code's polylines. Where an open path
 * starts and ends on the sheet border, the shorter stretch of border between those ends is either
 * added as a new element or joined to the path to replace its first source polyline with a closed
 * face. process01 and process04 read options from the dialog, so processDialog must have created
 * it first; countTotal is reset per run and counts the added lines.
 */
package ixdefen.main.dm;

import java.util.ArrayList;

import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/** 図郭線上に線を追加する */
public class DMCreateLineOnSheetAction extends WelraTroAction {
	/** version defined in {@link java.io.Serializable} */
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "図郭上に線を追加";
	
	/** 追加された三次元線分の個数 */
	private int countTotal;

	/** 図郭線上に線を追加 ダイアログ */
	private DMCreateLineOnSheetDialog dmCreateLineOnSheetDialog = null;
	
	

	/**
	 * コンストラクタ
	 * @param appMediator ランドチェック制御クラス
	 */
	public DMCreateLineOnSheetAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	/**
	 * （処理00の前に）ダイアログを表示する
	 * @return OKボタンが押されたときにはtrueが返る
	 */
	@Override
	public boolean processDialog() {
		// With no open drawings, a notice is shown and false is returned, so processing never
		// starts.
		ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
		if (dmMediatorList == null || dmMediatorList.size() == 0) {
			// 開いた図面がない場合
			OkHelpDialog.showDialog(
					menuName,
					"開いて表示されているDMデータがありません",
					DMCreateLineOnSheetDialog.class.getSimpleName(),
					appMediator.getLandFrame());
			return false;
		}
		
		// 分類コードごとの個数
		int[] classCode2Num = new int[10000];
		// 個数の計測
		this.countClassCode(classCode2Num);
		
		boolean isExtendDM = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログ作成（初回時）または設定値の設定（２回目以降）
		if (this.dmCreateLineOnSheetDialog == null) {
			// The dialog is built, packed and centred only on the first call. Later calls just
			// re-initialize it with freshly counted class-code totals.
			this.dmCreateLineOnSheetDialog = new DMCreateLineOnSheetDialog(
					classCode2Num, isExtendDM, 
					null, landFrame, MENU_NAME, appMediator);
			dmCreateLineOnSheetDialog.initialize(classCode2Num, isExtendDM);
			dmCreateLineOnSheetDialog.pack();
			dmCreateLineOnSheetDialog.setLocationToCenter(landFrame);
		} else {
			dmCreateLineOnSheetDialog.initialize(classCode2Num, isExtendDM);
		}
		
		// ダイアログを表示、OKボタンがクリックされたときだけ次の処理に進む
		dmCreateLineOnSheetDialog.setVisible(true);
		// Only the dialog's OK state decides whether processing continues.
		if (dmCreateLineOnSheetDialog.isOK()) {
			return true;
		} else {
			return false;
		}
	}

	/** 処理00 */
	@Override
	public boolean process00(CheckInfo infoOutside, CheckInfo infoConfirm,
			GeoStateEdit geoStateEdit) {
		// Resetting the counter here makes the reported total cover this run only.
		this.countTotal = 0;
		// データごとに線接続処理
		this.process01(infoOutside, infoConfirm, geoStateEdit);
		landReport.report(Reportable.REPORT, "追加した線の総数=" + this.countTotal);
		return true;
	}

	/**
	 * データごとに線接続処理
	 * @param infoOutside チェック結果 適合外
	 * @param infoConfirm チェック結果 要確認
	 * @param geoStateEdit 処理前の状態を格納する geoStateEdit。
	 */
	private void process01(CheckInfo infoOutside, CheckInfo infoConfirm, GeoStateEdit geoStateEdit) {
		boolean processCreateLine = this.dmCreateLineOnSheetDialog.isProcessCreateLine();
		landReport.report(Reportable.REPORT, "図郭線上に線(E2)を追加する = " + processCreateLine);
		boolean processCloseToE1 = this.dmCreateLineOnSheetDialog.isProcessCloseToE1();
		landReport.report(Reportable.REPORT, "図郭線上に線を追加し、面(E1)にする = " + processCloseToE1);

		// Flags are indexed by class code from 0 to 9999. getClassCodeTarget fills them and
		// returns how many codes were selected.
		boolean[] isClassCodeTarget = new boolean[10000];
		// 対象の分類コードをダイアログから取得
		int classCodeNum = this.dmCreateLineOnSheetDialog.getClassCodeTarget(isClassCodeTarget);
		// With no class code selected, a warning is shown and no drawing is touched.
		if (classCodeNum <= 0) {
			appMediator.showWarningDialog(
					MENU_NAME,
					"対象の分類コードが選択されていません");
			return;
		}
		
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) {
			return;
		}
		
		// DM図面ごとにループ
		for (int i = 0; i < dmDataArray.length; i++) {
			this.process02(dmDataArray[i], isClassCodeTarget, infoOutside, infoConfirm, geoStateEdit);
		}
	}
	
	/**
	 * 図面ごとに接続処理
	 * @param dmData	対象のDM図面
	 * @param isClassCodeTarget 対象とする分類コードかどうかの配列 （図面で共通）
	 * @param infoOutside チェック結果 適合外
	 * @param infoConfirm チェック結果 要確認
	 * @param geoStateEdit 処理前の状態を格納する geoStateEdit。
	 */
	private void process02(DMData dmData, boolean[] isClassCodeTarget, 
			CheckInfo infoOutside, CheckInfo infoConfirm, GeoStateEdit geoStateEdit) {
		Chk.wrt("DMCreateLineOnSheetAction::process03 dmData " + dmData.getFileName());
		// Confirmation numbering restarts for each drawing.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		
		// Each drawing is scanned over every flagged class code, and codes without polylines are
		// skipped.
		for (int classCode = 0; classCode < isClassCodeTarget.length; classCode++) {
			if (!isClassCodeTarget[classCode]) {
				continue;
			}
			// classCodeの対象のフラグが立っているとき
			
			DMPolyline[] dmPolylineArray= dmData.getDmPolylineArray(classCode);
			if (dmPolylineArray == null || dmPolylineArray.length <= 0) {
				// 対象の分類コードの線分要素が存在しない場合
				continue;
			}
			// ネットワークを作りNetPathを集める
			this.process03(dmData, dmPolylineArray, infoOutside, infoConfirm, geoStateEdit);
		}
	}

	/** 
	 * ネットワークを作りNetPathを集める 
	 * @param dmData			DM図面
	 * @param dmPolylineArray   対象の線要素の配列
	 * @param infoOutside 適合外
	 * @param infoConfirm 要確認
	 */
	private void process03(DMData dmData, DMPolyline[] dmPolylineArray, 
			CheckInfo infoOutside, CheckInfo infoConfirm, GeoStateEdit geoStateEdit) {
		Rect2d sheetRect = dmData.getSheetRect();

		// ネットワーク作成
		NetWork netWork = new NetWork(sheetRect, dmPolylineArray.length * 100);
		// Each polyline becomes one link and is passed as its own source, so a path's nodes can
		// lead back to their polyline.
		for (int i = 0; i < dmPolylineArray.length; i++) {
			netWork.addLink(dmPolylineArray[i].getCount(), dmPolylineArray[i].getX(),
					dmPolylineArray[i].getY(), dmPolylineArray[i].getZ(), dmPolylineArray[i]);
		}
		
		// 各ノードを歩き、NetPathを取得する。すべてNodeが通過済みになる
		NetPath[] netPath = netWork.getNetPath();
		if (netPath == null) {
			Chk.wrt("DMCreateLineOnSheetAction::process03 null netPath");
			return;
		}
		
		// 図郭
		Rect2d sheetRect2 = dmData.getSheetRect();
		// 各ネットパスを処理
		for (int j = 0; j < netPath.length; j++) {
			// A closed path has no free ends to join, so it is left alone.
			Polyline3d polyline3d = netPath[j].createPolyline3d();
			if (polyline3d.isClosed()) {// 閉じているときは何もしない
				continue;
			}
			// The source of the path's first node supplies the attributes for a new line, or is
			// the element whose shape is replaced.
			DMPolyline dmPolyline = (DMPolyline) netPath[j].getFirstNode().getSource();
			this.process04(polyline3d, dmPolyline, sheetRect2, infoOutside, infoConfirm, geoStateEdit);
		}
	}
	
	/**
	 * 図郭辺位置に線を追加する
	 * @param polyline3d 接続した線（閉じていない）
	 * @param dmPolyline 線の先頭のもと（もとはDMデータ・DMPolyline）
	 * @param sheetRect 図郭範囲。
	 * @param infoOutside 適合外
	 * @param infoConfirm 要確認
	 */
	private void process04(Polyline3d polyline3d, DMPolyline dmPolyline, Rect2d sheetRect, 
			CheckInfo infoOutside, CheckInfo infoConfirm, GeoStateEdit geoStateEdit) {
		int count = polyline3d.size();
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double[] z = polyline3d.getZ();
		// With fewer than two vertices there are no two ends to link along the border.
		if (count < 2) {
			return;
		}
		
		// 始点終点とも図郭上かチェック
		if(!sheetRect.isOn(x[0], y[0])) {
			return;
		}
		// Both the first and last vertex must lie on the sheet border; otherwise the path is
		// ignored.
		if(!sheetRect.isOn(x[count - 1], y[count - 1])) {
			return;
		}
		Chk.wrt("DMCreateLineOnSheetAction::process03 find");
		
		Polyline3d sheetPolyline = sheetRect.createPolyline3d();
		double[] xxR0 = new double[10];
		double[] yyR0 = new double[10];
		double[] xx = new double[10];
		double[] yy = new double[10];
		// The two calls give the two candidate stretches of the sheet outline: one from the path's
		// start to its end, and one from its end back to its start.
		int ncP0 = Geom2d.getPartPolygon(x[0], y[0], x[count - 1], y[count - 1], 
				sheetPolyline.size(), sheetPolyline.getX(), sheetPolyline.getY(), 
				xxR0, yyR0, true);
		int ncP1 = Geom2d.getPartPolygon(x[count - 1], y[count - 1], x[0], y[0], 
				sheetPolyline.size(), sheetPolyline.getX(), sheetPolyline.getY(), 
				xx, yy, true);
		
		// 始点終点が順序もとのとき
		Polyline3d polyline3dF = new Polyline3d(ncP0, xxR0, yyR0);
		// 始点終点が逆順のとき
		Polyline3d polyline3dR = new Polyline3d(ncP1, xx, yy);

		double length0 = polyline3dF.getLength2D();
		double length1 = polyline3dR.getLength2D();
		Polyline3d polyline3dNew;
        boolean doesReverse;
		// The shorter stretch wins. For example, with lengths 30 and 370 the first is kept. Either
		// way the result runs from the path's last vertex to its first, because the first choice
		// is reversed below and the second already runs that way. If both lengths are equal, no
		// choice is made, and the case is logged and skipped.
		if (length0 < length1) {
			polyline3dNew = new Polyline3d(ncP0, xxR0, yyR0);
			// Only the two end vertices take heights from the path; any corner vertices between
			// them are filled in below.
			polyline3dNew.setZ(0, z[0]);
			polyline3dNew.setZ(ncP0 - 1, z[count - 1]);
			doesReverse = true;
		} else if (length1 < length0) {
			polyline3dNew = new Polyline3d(ncP1, xx, yy);
			polyline3dNew.setZ(0, z[count - 1]);
			polyline3dNew.setZ(ncP1 - 1, z[0]);
			doesReverse = false;
		} else {
			// エラー
			ErrorLog.println("DMCreateLineOnSheetAction::process03 length0=" + length0 + " length1=" + length1);
			return;
		}
		// With just two vertices both heights are already set, so interpolation is needed only
		// when border corners lie between them.
		if (polyline3dNew.size() > 2) {
			Chk.wrt("DMCreateLineOnSheetAction::process0 interpolate polyline3dNew.size()=" + polyline3dNew.size());
			// 中間頂点の標高を補間する
			polyline3dNew.interpolateElevation();
		}
		if (doesReverse) {
			polyline3dNew.reverse();
		}
		
		
		// 処理を行う
		boolean processCreateLine = this.dmCreateLineOnSheetDialog.isProcessCreateLine();
		boolean processCloseToE1 = this.dmCreateLineOnSheetDialog.isProcessCloseToE1(); 
		DMData dmData = dmPolyline.getDmData();
		// If both dialog options are set, adding a line takes precedence and no face is closed.
		if (processCreateLine) {
			// 線追加(E2)のとき
			DMPolyline polyline = new DMPolyline(dmPolyline.getElementRecord(), dmPolyline
					.getClassCode(), polyline3dNew, dmPolyline.is3D(), dmPolyline
					.getDmData());
			// 処理前状態の登録
			polyline.setDeleted(true);
			// The state is stored while the new element is flagged as deleted, so the saved
			// pre-edit state holds it as absent. The flag is cleared afterwards.
			polyline.storeState(geoStateEdit.getPreState());
			polyline.setDeleted(false);
			
			// 追加
			dmData.addElement(polyline, dmPolyline.getDateGet(), dmPolyline.getPreciseKind0());
			this.countTotal++;
			// 画面上に追加
			DMScene dmScene = dmData.getDmScene();
			// Drawings without a scene still get the element; only the on-screen line is skipped.
			if (dmScene != null) {
				Vector3d offsetVector = appMediator.getOffsetVector();
				// The line is drawn as closed when the polyline's hidden kind is non-zero.
				boolean isClosed = (polyline.getHiddenKind() != 0);
				DMColorTable dmColorTable = dmData.getDmColorTable();
				// 線を追加
				polyline.setLinesProxy(dmScene.addPolyline(polyline
						.getCount(), polyline.getX(), polyline.getY(), polyline.getZ(),
						0.0, polyline.getClassCode(), polyline.is3D() ? 3 : 2,
						isClosed, dmColorTable, offsetVector));
				polyline.setDmScene(dmScene);
			}
			// 要確認に入れる
			// 選択用参照点データ
			Point3d referP = polyline.getReferPoint(true);
			// 情報設定用フラグ
			boolean noInfo = AppOpt.hide(consecutiveConfirm++);
			// hide receives the count before the increment and the entry gets the count after it,
			// so the first entry of a drawing is numbered 1. When hide returns true, the element
			// and point are left out of the entry.
			infoConfirm.addInfo(
					consecutiveConfirm,
					polyline.getFileName() + " 図郭上に線を追加　分類コード=" + polyline.getClassCode() + " 頂点数=" + polyline.getCount(),
					noInfo ? null : polyline, noInfo ? null : referP);
		} else if (processCloseToE1) {
			// E2 E1に確定のとき
			if (dmPolyline.getCount() != count) {
				// Closing is done only when the path has exactly as many vertices as its first
				// source polyline. Otherwise the path is listed as out of scope, with its start
				// point and a copy of its shape.
				Point3d start = new Point3d(x[0], y[0], z[0]);
				infoOutside.addInfo(0, "閉じる処理の対象外です"
						+ " 分類コード=" + dmPolyline.getClassCode(), 
						dmPolyline, start, (Polyline3d) polyline3d.clone());
				return;
			}
			
			// polyline3dとpolyline3dNewを接続する
			Polyline3d[]  labelPolylineA = new Polyline3d[2];
			labelPolylineA[0] = polyline3d;
			labelPolylineA[1] = polyline3dNew;
			// The open path and the border stretch are joined. A single resulting polyline means
			// the join succeeded.
			Polyline3d[] polyline3dB = 
				Polyline3dUtil.getConnectPolyline3d(labelPolylineA);
			// ひとつ = 接続成功のとき
			if (polyline3dB.length == 1) {
				// もとのpolylineの形状を置き換える
				// 独立した面とする 外回り
				if (polyline3dB[0].isClosed()) {
					// A ring with positive getArea2D is reversed, so every stored face has
					// non-positive signed area.
					if (polyline3dB[0].getArea2D() > 0) {
						polyline3dB[0].reverse();
					}
					// 処理前状態の登録
					dmPolyline.storeState(geoStateEdit.getPreState());
					// The pre-edit state is stored before the shape is replaced, so the original
					// open line can be restored.
					dmPolyline.setPolyline(polyline3dB[0]);
					dmPolyline.setRecordType(1);
					
					// 選択用参照点データ
					Point3d referP = dmPolyline.getReferPoint(true);
					// 情報設定用フラグ
					boolean noInfo = AppOpt.hide(consecutiveConfirm++);
					infoConfirm.addInfo(
							consecutiveConfirm,
							dmPolyline.getFileName() + " 図郭上に線を追加し、面(E1)にする　分類コード=" + dmPolyline.getClassCode() + " 頂点数=" + dmPolyline.getCount(),
							noInfo ? null : dmPolyline, noInfo ? null : referP);
				} else {
					// A join that does not close is only logged, and the element stays unchanged.
					ErrorLog.println("DMCreateLineOnSheetAction::process04 polyline3dB[0] is not closed");
				}
			} else {
				// A join that leaves more than one polyline is only logged, and the element stays
				// unchanged.
				ErrorLog.println("DMCreateLineOnSheetAction::process04 polyline3dB.length = "
								+ polyline3dB.length);
			}
		} else {
			// With neither option set, nothing is added and the case is only logged.
			ErrorLog.println("DMCreateLineOnSheetAction::process04 unknown process");
		}
	}

	/**
	 * 分類コードごとの個数の計測
	 * @param classCode2Num 分類コードごとの個数の計測配列 分類コードごとの個数を加算していく。0で初期化された配列を設定すること
	 */
	private void countClassCode(int[] classCode2Num) {
		// Without open windows the counts stay at zero, which the caller already handles.
		ArrayList appMediatorList = appMediator.getDmMediatorListForCheck();
		if (appMediatorList == null) {
			// 開いたDMウィンドウがない場合
			return;
		}
		
		// 各DMウィンドウごとに
		int dmFileNum = appMediatorList.size();
		for (int itemTarget = 0; itemTarget < dmFileNum; itemTarget++) {
			// 各DMウィンドウから、DMデータの取得
			DMData dmData = ((DMMediator) appMediatorList.get(itemTarget)).getDmData();
			// 各要素ごとに（最新のDMファイルの構成要素の状態へと更新）
			DMElem[] dmElemArray = dmData.getDmElemArray();
			// A drawing without an element array adds nothing to the counts.
			if (dmElemArray == null) {
				// 最新のDMファイルの構成要素の状態がない場合
				continue;
			} 
			for (int i = 0; i < dmElemArray.length; i++) {
				if (! (dmElemArray[i] instanceof DMPolyline)) {
					continue;
				}
				DMPolyline dmPolyline = (DMPolyline) dmElemArray[i];
				// Deleted polylines are not counted, so the dialog reflects only live elements.
				if (dmPolyline.isDeleted()) {
					// 存在しない、とみなす（削除済み）
					continue;
				}
				int classCode = dmPolyline.getClassCode();
				// Class codes outside the array's range are skipped instead of causing an index
				// error.
				if (0 <= classCode && classCode < classCode2Num.length) {
					classCode2Num[classCode]++;
				}
			}
		}
	}

}
