/*
 * Checks the end points of the selected target polylines against nearby points of reference
 * polylines, and reports each end point whose elevation differs from the nearest reference point
 * by at least a set amount. The dialog is created once and reused. processDialog or
 * initializeDialog must run before process00, because the check reads its codes, distances and
 * options from that dialog. process00 calls collectAndCheck, which fills boolean arrays indexed by
 * class code for targets and references. checkTargetCodes then builds a search tile from the
 * references, and checkTargetEndpoints searches it for each target end point, adding each mismatch
 * to checkInfo.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMCheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * 近傍点チェック
 *
 */
public class DM3DCheck2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	public static final String MENU_NAME = "3Dチェック(近傍)";

	// 近傍点チェックダイアログ
	private DM3DCheck2Dialog dm3DCheck2Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param appMediator メディエータ
	 */
	public DM3DCheck2Action(AppMediator appMediator) {
		// スーパークラスのコンストラクタを呼び出す
		super("3Dチェック(近傍)", appMediator);
	}

	@Override
	public boolean processDialog() {
		// ダイアログ表示処理
		// DMデータ配列
		DMData[] dmAry = appMediator.getDmDataArray();
		// With no DM data loaded, the dialog is never built, so a later process00 would find the
		// field still null.
		if (dmAry == null) {
			// DMデータがありません
			OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DM3DCheck2Dialog", appMediator
					.getLandFrame());
			return false; // 処理を継続しない
		}

		// 線の個数集計
		int[] plCodeCountAry = new int[10000]; // 分類コードごとの線の個数
		// Counts are indexed directly by class code, so the array covers codes 0 to 9999; the
		// dialog uses them to offer only the codes that exist.
		DMDataUtil.getClassCodeCountPolyline(dmAry, plCodeCountAry);

		// DMデータが拡張DMかどうか
		boolean isExt = appMediator.isExtendDm();

		// 親フレーム
		LandFrame parent = appMediator.getLandFrame();

		// 近傍点チェックダイアログの状態を確認する
		if (dm3DCheck2Dialog == null) {
			// DM3DCheck2Dialogを生成する
			dm3DCheck2Dialog = new DM3DCheck2Dialog(plCodeCountAry, isExt, null, //
					parent, MENU_NAME, appMediator);

			// Called on both paths so the code list always reflects the data loaded now; pack and
			// centring run only when the dialog is first created.
			dm3DCheck2Dialog.initialize(plCodeCountAry, isExt); // ダイアログの初期化

			dm3DCheck2Dialog.pack(); // ダイアログの大きさを設定する
			dm3DCheck2Dialog.setLocationToCenter(parent); // ダイアログを、ウィンドウの中心に表示する
		}
		else {
			// 近傍点チェックダイアログを初期化する
			dm3DCheck2Dialog.initialize(plCodeCountAry, isExt); // ダイアログの初期化
		}

		dm3DCheck2Dialog.setVisible(true); // ダイアログを表示する
		// Only an OK close lets the caller continue to the check; cancelling returns false.
		if (!dm3DCheck2Dialog.isOK()) {
			return false; // 処理を継続しない
		}
		// 処理を継続する
		return true;
	}

	/**
	 * Batch counterpart of processDialog: it prepares the dialog with a work directory but never
	 * shows it.
	 */
	void initializeDialog(File wkDir, Reportable reportable) {
		// バッチ処理を有効にチェックを初期化する
		super.measureInitialize();

		// ダイアログ表示処理
		// DMデータ配列
		DMData[] dmAry = appMediator.getDmDataArray();
		if (dmAry == null) {
			// DMデータがありません
			appMediator.showWarningDialog(MENU_NAME, "DMデータがありません");
			return;
		}

		// 線の個数集計
		int[] plCodeCountAry = new int[10000]; // 分類コードごとの線の個数
		DMDataUtil.getClassCodeCountPolyline(dmAry, plCodeCountAry);

		// DMデータが拡張DMかどうか
		boolean isExt = appMediator.isExtendDm();

		// 親フレーム
		LandFrame parent = appMediator.getLandFrame();

		// 近傍点チェックダイアログの状態を確認する
		if (dm3DCheck2Dialog == null) {
			// DM3DCheck2Dialogを生成する
			dm3DCheck2Dialog = new DM3DCheck2Dialog(plCodeCountAry, isExt, wkDir, //
					parent, MENU_NAME, appMediator);

			// A new dialog gets wkDir through its constructor, so updateIni is needed only when an
			// existing dialog is reused.
			dm3DCheck2Dialog.initialize(plCodeCountAry, isExt); // ダイアログの初期化

			dm3DCheck2Dialog.pack(); // ダイアログの大きさを設定する
			dm3DCheck2Dialog.setLocationToCenter(parent); // ダイアログを、ウィンドウの中心に表示する
		}
		else {
			// 近傍点チェックダイアログを初期化する
			dm3DCheck2Dialog.initialize(plCodeCountAry, isExt); // ダイアログの初期化
			// 処理初期化(近傍点チェック)
			dm3DCheck2Dialog.updateIni(true, wkDir);
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkReferInfo, GeoStateEdit stateEdit) {

		// 対象の端点と参照との比較
		collectAndCheck(checkInfo, checkReferInfo, stateEdit);
		// Returns true even when collectAndCheck stops early after a warning.
		return true;
	}

	/**
	 * 近傍点チェック
	 * 
	 * @param checkInfo チェック結果出力情報(結果用)
	 * @param checkReferInfo チェック結果出力情報(参照用)
	 * @param stateEdit アンドゥ編集情報
	 */
	private void collectAndCheck(CheckInfo checkInfo, //
			CheckInfo checkReferInfo, GeoStateEdit stateEdit) {

		DMData[] dmAry = appMediator.getDmDataArray();

		// 処理時対象種別指定
		boolean[] targetCodes = new boolean[10000];
		// When the user has not chosen target codes, the fixed range 7101 to 7108 is used instead.
		if (dm3DCheck2Dialog.isTargetSelect()) {
			int cnt = dm3DCheck2Dialog.getTargetCode(targetCodes);
			// A count of zero means nothing was ticked, so the check stops with a warning and
			// reports nothing.
			if (cnt <= 0) {
				// 対象の分類コードが選択されていません
				appMediator.showWarningDialog(MENU_NAME, "対象の分類コードが選択されていません");
				return;
			}
		}
		else {
			// 既定の対象分類コード 7101～7108
			targetCodes[7101] = true;
			targetCodes[7102] = true;
			targetCodes[7103] = true;
			targetCodes[7104] = true;
			targetCodes[7105] = true;
			targetCodes[7106] = true;
			targetCodes[7107] = true;
			targetCodes[7108] = true;
		}

		// 参照注記指定
		boolean[] referCodes = new boolean[10000];
		// Without an explicit reference choice, every code that has at least one polyline becomes
		// a reference, except contour codes.
		if (!dm3DCheck2Dialog.isReferSelect()) {
			// 全線(等高線以外)
			// 存在するコードのみ対象とする。
			int[] plCodeCountAry = new int[10000]; // 分類コードごとの線の個数
			DMDataUtil.getClassCodeCountPolyline(dmAry, plCodeCountAry);

			// For example, a code with 12 polylines that is not a contour becomes true, and a code
			// with 0 polylines stays false.
			for (int i = 0; i < referCodes.length; i++) {
				if (DMInfo.isContour(i)) {
					// 等高線は処理しない
					referCodes[i] = false;
				}
				else if (plCodeCountAry[i] > 0) {
					// 分類コードの線が存在する
					referCodes[i] = true;
				}
				else {
					// 分類コードの線が存在しない
					referCodes[i] = false;
				}
			}
		}
		else {
			// 種別で選択
			int cnt = dm3DCheck2Dialog.getReferCode(referCodes);
			if (cnt <= 0) {
				// 対象注記の分類コードが選択されていません
				appMediator.showWarningDialog(MENU_NAME, "対象注記の分類コードが選択されていません");
				return;
			}
		}

		// チェック実行
		checkAgainstRefer(dmAry, targetCodes, referCodes, //
				checkInfo, checkReferInfo, stateEdit);
	}

	/**
	 * 分類種別ごとのチェック
	 * 
	 * @param dmAry DMデータ配列
	 * @param targetCodes 処理時対象種別指定
	 * @param referCodes 参照注記指定
	 * @param checkInfo チェック結果出力情報(結果用)
	 * @param checkReferInfo チェック結果出力情報(参照用)
	 * @param stateEdit アンドゥ編集情報
	 */
	private void checkAgainstRefer(DMData[] dmAry, boolean[] targetCodes, //
			boolean[] referCodes, CheckInfo checkInfo, CheckInfo checkReferInfo, //
			GeoStateEdit stateEdit) {
		// 分類種別ごとのチェック
		checkTargetCodes(dmAry, targetCodes, referCodes, //
				checkInfo, checkReferInfo, stateEdit);
	}

	/**
	 * 分類種別ごとのチェック
	 * 
	 * @param dmAry DMデータ配列
	 * @param targetCodes 処理時対象種別指定
	 * @param referCodes 参照注記指定
	 * @param checkInfo チェック結果出力情報(結果用)
	 * @param checkReferInfo チェック結果出力情報(参照用)
	 * @param stateEdit アンドゥ編集情報
	 */
	private void checkTargetCodes(DMData[] dmAry, boolean[] targetCodes, //
			boolean[] referCodes, CheckInfo checkInfo, CheckInfo checkReferInfo, //
			GeoStateEdit stateEdit) {

		// 参照の面(E1)線(E2)の頂点で、最近傍点を処理するためのタイルを作成する。
		CheckSegmentTile segTile = //
		DMCheckSegmentTile.createCheckSegmentTileByClassCode(dmAry, referCodes, true);
		// A null tile means no reference polylines matched the chosen codes, so there is nothing
		// to compare against.
		if (segTile == null) {
			// 参照の分類コードの面(E1)線(E2)がありません
			landReport.report(Reportable.WARNING, //
					"参照の分類コードの面(E1)線(E2)がありません");
			return;
		}

		// 処理対象が間断区分＝1を有効とするか
		boolean isTargetIkitiOn = dm3DCheck2Dialog.isTargetHiddenOne();

		for (int i = 0; i < targetCodes.length; i++) {
			if (!targetCodes[i]) {
				continue;
			}
			// Hidden kind 0 is always checked; kind 1 is added only when the dialog option is on,
			// so each target code is searched once or twice.
			int hideTarget = 0; // 間断区分＝0
			{
				// 分類コードi、間断区分hideTargetの始終点が処理対象
				checkTargetEndpoints(dmAry, i, hideTarget, segTile, //
						checkInfo, checkReferInfo, stateEdit);
			}
			if (isTargetIkitiOn) {
				hideTarget = 1; // 間断区分＝1
				// 分類コードi、間断区分hideTargetの始終点が処理対象
				checkTargetEndpoints(dmAry, i, hideTarget, segTile, //
						checkInfo, checkReferInfo, stateEdit);
			}
		}
	}

	/**
	 * 分類コードi、間断区分hideDivの始終点が処理対象
	 * 
	 * @param dmAry DMデータ配列
	 * @param i 対象の分類コード
	 * @param hideDiv 間断区分値
	 * @param segTile 参照面(E1)線(E2)
	 * @param checkInfo チェック結果出力情報(結果用)
	 * @param checkReferInfo チェック結果出力情報(参照用)
	 * @param stateEdit アンドゥ編集情報
	 */
	private void checkTargetEndpoints(DMData[] dmAry, int i, int hideDiv, //
			CheckSegmentTile segTile, CheckInfo checkInfo, CheckInfo checkReferInfo, //
			GeoStateEdit stateEdit) {

		// 近傍距離（水平）
		double neighborDist = dm3DCheck2Dialog.getNearDiffXy();
		// Z差
		double zdelta = dm3DCheck2Dialog.getNearDiffZz();

		// 近傍距離の半径
		double radius = neighborDist / 2.0;

		// 最近傍点をチェックする
		Point3d nearPoint3d = new Point3d(); // 分類種別による最近傍点の計算結果

		// nearPoint3d is one reused buffer for every search in these loops.
		for (int j = 0; j < dmAry.length; j++) {

			// 対象の面(E1)線(E2)として処理する
			DMPolyline[] dmPls = dmAry[j].getDmPolylineArray(i);
			if (dmPls == null) {
				// 対象が存在しない
				continue;
			}
			for (int k = 0; k < dmPls.length; k++) {
				// 処理対象は、間断区分による
				if (dmPls[k].getHiddenKind() != hideDiv) {
					continue;
				}
				// 始終点と参照点とをチェックする。
				int pointCount = dmPls[k].getCount();
				// Polylines with fewer than two points are skipped, so the first and last indices
				// always differ.
				if (pointCount < 2) {
					// ２点以上の線のみ処理対象
					continue;
				}
				double[] xx = dmPls[k].getX();
				double[] yy = dmPls[k].getY();
				double[] zz = dmPls[k].getZ();
				// 始終点１，始終点２を順に処理する。
				for (int m = 0; m < 2; m++) {
					// 始終点１，始終点２の順
					int k2 = (m == 0) ? //
							0 : pointCount - 1;
					// 始端または終端の位置
					double ex = xx[k2];
					double ey = yy[k2];
					double ez = zz[k2];

					// A null return means no reference point lies inside the circle; otherwise the
					// code goes on to read the found point from nearPoint3d.
					if (segTile.pickNearestByCircle(ex, ey, radius, nearPoint3d) == null) {
						// 近傍点ありません。
						continue; // for (int m = 0; ...
					}

					// 標高なし
					if (nearPoint3d.z <= -999.0) {
						// 近傍点ありません。
						continue; // for (int m = 0; ...
					}

					// 標高差がZ差以内か
					if (Math.abs(nearPoint3d.z - ez) < zdelta) {
						// 標高差がZ差以内
						continue; // for (int m = 0; ...
					}

					// 標高差がZ差を超えている
					// コピー
					Point3d nearPt3d = (Point3d) nearPoint3d.clone();

					// 平面距離(m)
					double dx = nearPt3d.x - ex;
					double dy = nearPt3d.y - ey;
					// Horizontal distance only; for example, dx 3 and dy 4 give 5.
					double dist = Math.sqrt(dx * dx + dy * dy); // 平面距離(m)

					// 座標差線ポリライン
					Polyline3d dxyLine = new Polyline3d(2);
					// A two-point line from the target end point to the reference point shows the
					// offset in 3D.
					dxyLine.add(ex, ey, ez);
					dxyLine.add(nearPt3d.x, nearPt3d.y, nearPt3d.z);

					// 結果の図形を非表示にするか
					boolean onlyPoint = AppOpt.hide(consecutiveChecked++);
					// When onlyPoint is true, the polyline, point and offset line are all passed
					// as null, so only the text and coordinates are recorded.
					checkInfo.addInfo(consecutiveChecked, //
							// 対象の端点と参照とのずれ
							"対象の端点と参照とのずれ " + dmAry[j].getFileName() // ファイル名
									+ " 分類コード=" + i // 元の分類コード
									+ " 間断区分=" + hideDiv // 間断区分
									+ " 水平方向のずれ=" + Fmt.fmt(dist, 3) // 水平距離(m)
									+ " 標高差=" + Fmt.fmt(Math.abs(ez - nearPt3d.z), 3) // 標高差
									+ " " + Fmt.getCoord(nearPt3d, onlyPoint), //
							onlyPoint ? null : dmPls[k], // チェック対象ポリライン
							onlyPoint ? null : nearPt3d, // ずれ点
							onlyPoint ? null : dxyLine // 座標差線ポリライン
					);
				}
			}
		}
	}

}
