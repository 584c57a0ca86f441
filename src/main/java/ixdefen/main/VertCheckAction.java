/*
 * Runs the 3D check from the menu, choosing the data source by AppOpt.getOptKeyType(): key types 4
 * and 9–13 use the DM mediator list, 46–50 use the SIM mediator list, and any other type is logged
 * and ignored. actionPerformed checks that data exists, counts 3D class codes, shows a dialog that
 * is kept between runs, and builds a per-code check mask. It then calls checkData under a wait
 * cursor. checkData collects bounding boxes and point counts, builds a VertChecker, feeds it the
 * elements, runs doCheck and sends the results to the report and mediator. checkVerticalAngle is a
 * separate profile-fold scan over DM 3D polylines that needs vertCheckDialog.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.check.VertCheckDialog;
import ixdefen.check.VertCheckInfo;
import ixdefen.check.VertCheckSimaDialog;
import ixdefen.check.VertChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.sim.SIMData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.sim.SIMMediator;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 3次元チェックを行うクラスです
 */
public class VertCheckAction extends AbstractAction {

	private static final int ANGLE_PLACE = 1; // 角度上限値のインフォ表示桁数
	/**
	 * Size of the count and mask arrays, which are indexed directly by class code, so codes must
	 * lie in 0..9999.
	 */
	private static final int CLASS_CODE_COUNT = 10000; // 分類コード数
	public  static final String MENU_NAME = "3Dチェック";
	private AppMediator appMediator;
	/**
	 * Never reassigned in this class, so checkData always passes true to VertChecker.
	 */
	private boolean useMapTolerance = true;
	/**
	 * Both dialogs are created on first use and reused on later runs, being re-initialized each
	 * time.
	 */
	private VertCheckDialog vertCheckDialog;
	private VertCheckSimaDialog vertCheckSimaDialog;

	/** 3Dチェックアクションクラスを構築します */
	public VertCheckAction(AppMediator appMediator) {
		super("3Dチェック...");
		this.appMediator = appMediator;
	}

	/**
	 * ボタンのイベント処理を行います
	 * @param event ボタンイベント
	 */
	public void actionPerformed(ActionEvent event) {
		LandReport report = appMediator.getLandReport();
		ArrayList list = appMediator.getDmMediatorList();
		ArrayList slist = appMediator.getSimMediatorList();
		int n = list.size();
		int m = slist.size();
		switch (AppOpt.getOptKeyType()) {
		case 4:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		    // Only the DM list is checked for these key types; the SIM list is not required.
		    if(list == null || n <= 0){
                // データがないときに警告メッセージを表示する
                appMediator.showWarningDialog(MENU_NAME,"データがありません");
				return;
			}
			break;
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
	        if(slist == null || m <= 0){
		    	// データがないときに警告メッセージを表示する
		    	appMediator.showWarningDialog(MENU_NAME,"データがありません");
		    	return;
		    }
			break;
		default:
			ErrorLog.println("VertCheckAction::actionPerformed unknown option");
			return;
		}
		// The report panel is brought forward before any dialog is shown, so later report lines
		// are visible.
		appMediator.popReportPanel();

		// 3次元に含まれる、分類コードのカウントを取得する
		// 道路橋かどうかの判定に使用する
        int[] classCodeCount = new int[CLASS_CODE_COUNT];
		boolean isDoro3DImported = false;
		
		switch (AppOpt.getOptKeyType()) {
		case 4:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		    for(int i = 0; i < n; i ++) {
		        DMMediator mediator = (DMMediator)list.get(i);
		        // Counts from every loaded DM data set are added into the one shared array.
		        mediator.getDmData().getClassCodeCount3D(classCodeCount, true, false);
		    }
		    
		    int dorokyo3DCode = 2203;
		    // Code 2203 is the one reportInfo labels as road bridge; if any loaded set has it, the
		    // dialog is told so through isDoro3DImported.
		    if (classCodeCount[dorokyo3DCode] > 0)
		        isDoro3DImported = true;
			break;
		default:
            break;
        }
		
		// 入力パラメータを取得する
		LandFrame landapp = appMediator.getLandFrame();
		VertCheckInfo vertCheckInfo = new VertCheckInfo();
		switch (AppOpt.getOptKeyType()) {
		case 4:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		    boolean isExtendDML = appMediator.isExtendDm();
		    // On the first run the dialog is built with the counts, packed and centered once; on
		    // later runs it is only re-initialized, so it keeps its size and position.
		    if(vertCheckDialog == null) {
				vertCheckDialog = new VertCheckDialog(MENU_NAME, classCodeCount, isExtendDML, landapp, report);
			    // 初期化する
			    vertCheckDialog.initialize(isDoro3DImported, classCodeCount, isExtendDML);
			    vertCheckDialog.pack();
			    vertCheckDialog.setLocationToCenter(landapp);
			} else {
			    vertCheckDialog.initialize(isDoro3DImported, classCodeCount, isExtendDML);
			}
			vertCheckDialog.show();
			// Cancelling the dialog ends the action with no check and no report.
			if(!vertCheckDialog.isOK())
				return;
			vertCheckDialog.getOptions(vertCheckInfo);
			break;
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
            // 3Dフィールド、単独点のあるなしを求める
            boolean hasField3D = false;
            boolean hasStandalonePoint3D = false;
            // 条件に合うSIMを抽出する
            for (int i = 0; i < m; i++) {
                SIMMediator mediator = (SIMMediator)slist.get(i);
                SIMData simData = mediator.getSimData();
                // The flags are OR-ed over all SIM data sets, so one set with 3D fields or
                // standalone points is enough to continue.
                if (simData.hasField(true))
                    hasField3D = true;
                if (simData.hasStandalonePoint(true))
                    hasStandalonePoint3D = true;
            }

            if (!hasField3D && !hasStandalonePoint3D) {
                appMediator.showWarningDialog(MENU_NAME,"３次元の画地も単独点もありません");
                return;
            }
            if(vertCheckSimaDialog == null) {
                vertCheckSimaDialog = new VertCheckSimaDialog(MENU_NAME);
                // 初期化する
                vertCheckSimaDialog.initialize(hasField3D, hasStandalonePoint3D, landapp);
                vertCheckSimaDialog.pack();
                vertCheckSimaDialog.setLocationToCenter(landapp);
            } else {
                vertCheckSimaDialog.initialize(hasField3D, hasStandalonePoint3D, landapp);
            }
            vertCheckSimaDialog.show();
            if(!vertCheckSimaDialog.isOK())
                return;
            vertCheckSimaDialog.getOptions(vertCheckInfo);
            // 両方チェックしない場合は警告して終了
            if(!vertCheckInfo.getOption(1024) &&
               !vertCheckInfo.getOption(2048)) {
                appMediator.showWarningDialog(MENU_NAME,"参照する３次元要素が選択されていません");
                return;
            }
            break;
		default:
            break;
        }

		// チェック対象の分類コードを決める
        boolean[] isCheckCode = new boolean[CLASS_CODE_COUNT];
		switch (AppOpt.getOptKeyType()) {
		case 4:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		    // Bit 512 means codes were picked in the dialog; getSelectedCode fills the mask and
		    // returns how many were picked, and zero aborts with a warning.
		    if(vertCheckInfo.getOption(512)) {
		        int cnt = vertCheckDialog.getSelectedCode(isCheckCode);
				if (cnt <= 0) {
					//警告ダイヤログ表示
					appMediator.showWarningDialog(MENU_NAME,"[要素]-[分類コードで指定]でひとつ以上の要素を選択してください");
					return;
				}
			} else {
				// Bit 256 checks every code except 2203; otherwise every code is checked. For SIM
				// key types the mask stays all false, and the SIM send calls do not take it.
				if(vertCheckInfo.getOption(256)) {// 道路橋以外のみ
					for (int i = 0; i < isCheckCode.length; i++)
						isCheckCode[i] = true;
					isCheckCode[2203] = false;
				} else {
					for (int i = 0; i < isCheckCode.length; i++)
						isCheckCode[i] = true;
				}
			}
			break;
		default:
            break;
        }

		appMediator.messageToStatusbar(null);
		// マウスカーソルを砂時計にする
		Cursor oldcursor = landapp.getCursor();
		landapp.setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
		
		// An OutOfMemoryError is reported as a warning and a dialog instead of propagating; the
		// finally block restores the cursor whether the check succeeds, runs out of memory or
		// throws.
		try {
			checkData(vertCheckInfo, isCheckCode, classCodeCount);
		} catch (OutOfMemoryError oome) {
			System.gc();
			// チェック中止を通知する
			report.report(Reportable.WARNING, "メモリ不足のため3Dチェックが実行できませんでした");
		    report.report(Reportable.SEPARATOR, null);
		    appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		} finally {
			// マウスカーソルを元に戻す			
			landapp.setCursor(oldcursor);
		}
	}

	/**
	 * 3次元チェックを行います
	 * @param vertCheckInfo 3次元チェックに使用する情報
	 * @param isCheckCode true:チェックする false:チェックしない 
	 * @param classCodeCount 各分類コード数   
	 */
	private void checkData(VertCheckInfo vertCheckInfo, boolean[] isCheckCode, int[] classCodeCount) {
		// Writes the title and option summary, then collects extents and point totals from the
		// same source chosen in actionPerformed, before building and running the checker.
		LandReport report = appMediator.getLandReport();
		
	    // タイトルを表示する
	    report.report(Reportable.REPORT,"3Dチェック...");

	    // 指定したオプションをレポートする
	    reportInfo(vertCheckInfo, isCheckCode, classCodeCount);
        
        // チェック範囲の境界線Boxのリスト
		ArrayList boxlist = new ArrayList(10);
        // 境界線BoxのWSENを求めるための初期値
        Rect3d unionBox = new Rect3d();
        // 3次元点の合計数を求める
        int pointCount = 0;
        
        ArrayList list = appMediator.getDmMediatorList();
        int n = list.size();
        ArrayList slist = appMediator.getSimMediatorList();
        int m = slist.size();
        
        switch (AppOpt.getOptKeyType()) {
        case 4:
        case 9:
        case 10:
        case 11:
		case 12:
        case 13:
		    for(int i = 0; i < n; i++) {
		        DMMediator mediator = (DMMediator)list.get(i);
		        DMData dmData = mediator.getDmData();
		        Rect3d box = dmData.getBoundingBox();
		        boxlist.add(box);
		        unionBox.union(box);
		        // DM sets contribute their 3D vertex count, while SIM sets below contribute
		        // getPointCount().
		        pointCount += dmData.getVertexCount(true);
		    }
		    break;
        case 46:
        case 47:
        case 48:
        case 49:
        case 50:
            for(int i = 0; i < m; i++) {
                SIMMediator mediator = (SIMMediator)slist.get(i);
                SIMData simData = mediator.getSimData();
                Rect3d box = simData.getBoundingBox();
                boxlist.add(box);
                unionBox.union(box);
                pointCount += simData.getPointCount();
            }
            break;
        default:
            break;
		}


	    // With no points, the run ends with a warning and a separator before any checker is built,
	    // and no check info is registered.
	    if(pointCount < 1) {
            report.report(Reportable.WARNING, "3次元の点の数が" + pointCount + "なので、チェックすることができません");
            report.report(Reportable.SEPARATOR, null);
            return;
        }

		// 垂直な面をチェックするオプションを設定する
		boolean isCheckVertFace = vertCheckInfo.getOption(32);
		// 地図図郭交点のチェック許容値を設定する
		boolean useMapTolerance = this.useMapTolerance;
		// 点要素、点・線分の標高差の許容値を設定する
		double tolerencePoint = vertCheckInfo.getTorelancePoint();
		// 線分と線分の標高差の許容値を設定する
		double tolerenceSegment = vertCheckInfo.getTorelanceSegment();

        // チェッククラスの初期化
        // バケットの範囲設定
        Rect2d wsen = new Rect2d(unionBox.minX, unionBox.minY, unionBox.maxX, unionBox.maxY);
        VertChecker vc = new VertChecker(wsen, pointCount, isCheckVertFace, useMapTolerance, tolerencePoint, tolerenceSegment);
        // 境界範囲をセットする
        for(int i = 0, size = boxlist.size(); i < size; i++) {
            vc.addBoundaryBox((Rect3d)boxlist.get(i));
        }

		// データを登録する
	    switch (AppOpt.getOptKeyType()) {
        case 4:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
			for(int i = 0; i < list.size(); i ++) {
				DMMediator mediator = (DMMediator)list.get(i);
				DMData dmData = mediator.getDmData();

				// 3D点要素を送る
				dmData.send3DPointToProcessor(vc, isCheckCode);

                // 3D線要素を送る
				dmData.send3DPolylineToVertChecker(vc, isCheckCode,
				        vertCheckDialog.isIgnoreHiddenContour());
			}
			break;
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
            for(int i = 0; i < slist.size(); i++) {
                SIMMediator mediator = (SIMMediator)slist.get(i);
                SIMData simData = mediator.getSimData();
                // 3Dフィールドを送る
                if (vertCheckInfo.getOption(1024))
                    simData.send3DFieldToProcessor(vc);
                // 単独点を送る
                if (vertCheckInfo.getOption(2048))
                    simData.send3DPointToProcessor(vc);
            }

            break;
		default:
            break;
		}
	    // These counts reflect what was actually sent, after the code mask and option bits were
	    // applied.
	    report.report(Reportable.REPORT,"単独点数: " + vc.getSinglePointCount()); //$NON-NLS-1$
	    report.report(Reportable.REPORT,"線分数: " + vc.getSegmentCount()); //$NON-NLS-1$
	    report.report(Reportable.REPORT,"線分点数: " + vc.getTermPointCount()); //$NON-NLS-1$
	    
		CheckInfo checkInfo = new CheckInfo(1000);
		// 3次元情報をチェックし、エラーを返す
		vc.doCheck(vertCheckInfo, checkInfo, report);
		
        // The detailed list goes to the report only when vertCheckDialog exists and asks for it;
        // that dialog is created only on the DM path.
        if (vertCheckDialog != null && vertCheckDialog.isReport() == true) {
			checkInfo.report(report);
		}

		report.report(Reportable.REPORT,"3Dチェック終了");
		report.report(Reportable.SEPARATOR, null);

		// 処理を終了したことをメッセージに表示する
		appMediator.messageToStatusbar("3Dチェック終了");

		// The results are registered with the mediator, and the coordinate list panel is raised
		// only when at least one entry was found.
		appMediator.setCheckInfoChecked(checkInfo, "3Dチェック");
		if(checkInfo.size() > 0)
			appMediator.popCoordListPanelChecked();
        // 報告書をチェック情報があるところまでスクロールする
		appMediator.showReportLastRow();
	}

	/**
	 * 指定された3Dチェックオプションをレポートに出力します
	 * @param vertCheckInfo 3Dチェックオプション
	 * @param isCheckCode 各分類コードのチェック対象か否か　true:対象 false:対象外
	 * @param classCodeCount 各分類コード数
	 */
	private void reportInfo(VertCheckInfo vertCheckInfo, boolean[] isCheckCode, int[] classCodeCount) {
		// With no DM dialog ever created, no option summary is written.
		if(vertCheckDialog == null)
			return;
	    LandReport report = appMediator.getLandReport();
	    // パラメータを再度報告しておく
	    report.report(Reportable.REPORT,"ダイアログでの設定...");

	    // 要素選択状態の送信
	    report.report(Reportable.REPORT, ((vertCheckInfo.getOption(128) ? "■":"□")+ " すべての３次元要素"));
	    report.report(Reportable.REPORT, ((vertCheckInfo.getOption(256) ? "■":"□")+ " 道路橋(2203)以外の３次元要素"));
	    report.report(Reportable.REPORT, ((vertCheckInfo.getOption(512) ? "■":"□")+ " 分類コードで指定"));
	    
        // チェック対象として選択された分類コード
	    report.report(Reportable.REPORT,"チェック対象分類コード");
        // Only codes that are both selected and present in the loaded data are listed, so unused
        // codes in the 10000-entry mask are not printed.
        for(int i = 0; i < isCheckCode.length; i++) {
            if (isCheckCode[i] && classCodeCount[i] > 0)
                report.report(Reportable.REPORT," " + i);
        }
	    report.report(Reportable.REPORT, ((vertCheckDialog.isIgnoreHiddenContour()? "■":"□")+ " 等高線の陰線(間断区分=1)は対象外"));

	    // 点要素(E5)と点要素(E5)の重複
	    report.report(Reportable.REPORT,((vertCheckInfo.getOption(1) ? "■":"□")+ "点要素(E5)と点要素(E5)"));
	    // 点要素(E5)と面・線要素の重複
	    report.report(Reportable.REPORT,((vertCheckInfo.getOption(4) ? "■":"□")+ "点要素(E5)と面・線要素"));
	    // 線要素(E2)の端点と端点の重複
	    report.report(Reportable.REPORT,((vertCheckInfo.getOption(2) ? "■":"□")+ "線要素(E2)の端点と端点"));
        // 面・線要素の線分と線分の重複
	    report.report(Reportable.REPORT,((vertCheckInfo.getOption(8) ? "■":"□")+ "面・線要素の線分と線分"));
	    // 交差部にノードがある
	    report.report(Reportable.REPORT,((vertCheckInfo.getOption(16) ? "■":"□")+ "交差部にノードがある"));
	    // 垂直な面がある
	    report.report(Reportable.REPORT, ((vertCheckInfo.getOption(32) ? "■":"□")+ "垂直な面がある"));
	    //	標高差の許容値
	    report.report(Reportable.REPORT,"標高差の許容値 点と点・線分 " + vertCheckInfo.getTorelancePoint() + " m");
	    report.report(Reportable.REPORT,"標高差の許容値 線分と線分　 " + vertCheckInfo.getTorelanceSegment() + " m");
	}

	/**
	 * 各線分の角度をチェックし、途中切れの可能性が高いものを報告する
	 * @param isCheckCode 各分類コードのチェック対象か否か
	 * @param checkInfo 折れを登録するチェック情報
	 */
	private void checkVerticalAngle(boolean[] isCheckCode, CheckInfo checkInfo) {
		// Without the dialog the scan is skipped and only a log line is written, so no fold
		// entries are added.
		if(vertCheckDialog == null) {
			ErrorLog.println("VertCheckAction::checkVerticalAngle null dialog");
			return;
		}

		Vector3d vector1 = new Vector3d();
		Vector3d vector2 = new Vector3d();
		int foldNumber = 0;

		ArrayList list = appMediator.getDmMediatorList();
		int n = list.size();
		for(int i = 0; i < n; i ++) {
			DMMediator mediator = (DMMediator)list.get(i);
			ArrayList polyline = mediator.getDmData().getPolyline3dList();
			int size = polyline.size();
			Object[] a = polyline.toArray();
			for(int j = 0; j < size; j ++) {
				DMPolyline pl = (DMPolyline)a[j];
				// 形状をチェックする必要があるもののみチェックする
				if(!isCheckCode[pl.getClassCode()])
					continue;

				int pos = pl.getCount();
				// A fold angle needs a middle vertex, so polylines with fewer than three points
				// are skipped.
				if (pos < 3)
					continue;
				double xv[] = pl.getX();
				double yv[] = pl.getY();
				double zv[] = pl.getZ();

				// 連続する3点で折れ角を求める
				int index1 = 0;
				int index2 = 1;
				// index1 and index2 advance on every path through the loop, so they always stay at
				// k-2 and k-1.
				for(int k = 2; k < pos; k ++) {
					// 重複点を含む場合は角度を求めない
					if((xv[index1] == xv[index2] && yv[index1] == yv[index2] && zv[index1] == zv[index2]) ||
					   (xv[k] == xv[index2] && yv[k] == yv[index2] && zv[k] == zv[index2])) {
						index1 ++;
						index2 ++;
						continue;
					}

					// 二つの点の各線分をベクトルに変換する
					double dx = xv[index1] - xv[index2];
					double dy = yv[index1] - yv[index2];
					// Only the horizontal distance is used, so the angle is measured in the
					// vertical profile along the line rather than in plan.
					double distance1 = Math.sqrt(dx*dx + dy*dy);
					dx = xv[k] - xv[index2];
					dy = yv[k] - yv[index2];
					double distance2 = Math.sqrt(dx*dx + dy*dy);

					// XZでの角度をみるために、Y=0のベクトルとに変換する
					vector1.x = -distance1;
					vector1.y = 0;
					vector1.z = zv[index1] - zv[index2];
					vector2.x = distance2;
					vector2.y = 0;
					vector2.z = zv[k] - zv[index2];
					double angle = vector1.angle(vector2); // ラジアン

					// 角度チェック 80度より大きい場合は折れとしない
					if(angle > 1.3962634015954636) {
						index1 ++;
						index2 ++;
						continue;
					}

					// 折れがあったことを報告する
					foldNumber ++;
					// When AppOpt.hide returns true for this index, the entry carries no polyline
					// or point and the coordinate text is formatted with the folded flag.
					boolean folded = AppOpt.hide(foldNumber - 1);
					checkInfo.addInfo(
							foldNumber,
							"角度 " + Fmt.fmt((angle*180.0/Math.PI), 1) + "°" + " " +
								DMInfo.getCodeName(pl) + " " +
								Fmt.getCoord(xv[index2], yv[index2], zv[index2], folded),
							(folded ? null : pl),
							(folded ? null : new Point3d(xv[index2], yv[index2], zv[index2])));

					index1 ++;
					index2 ++;
				}
			}
		}

		// A positive message is written only when no fold at all was found across every data set.
		if(foldNumber == 0) {
			appMediator.getLandReport().report(Reportable.GOODNEWS,
					"指定された角度" + Fmt.fmt(80.0, ANGLE_PLACE) + "°" + "より小さい折れはありません");
		}
		return;
	}
}
