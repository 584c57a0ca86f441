/*
 * Computes left and right sediment extent lines for four elevation types (normal sediment level,
 * planned sediment level, planned high water level, planned freeboard) and shows them as
 * polylines, TIN scenes and check-list entries. actionPerformed checks the loaded section and
 * terrain data, looks for branch CSV files, and collects options through SectionExtentDialog. It
 * then starts a worker thread that runs process0, process1 and process2 in turn. For each
 * elevation, process4 offsets the center slope line into parallel lines and triangulates them into
 * a strip TIN. It then takes that TIN's boundary against terrain tile 0, and makeExtentPolyline0/1
 * split the boundary into left and right lines trimmed by the flow polygon. Results live in the
 * shared SectionCacheVertical, where they may be merged with branch extents by polygon union and
 * compared against each cross section to list elevation differences.
 */
package ixdefen.main.section;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.file.nif.NIFColor;
import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Area3d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.TINMediator;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
* 堆砂範囲線計算Action
*/
public class SectionExtentAction extends AbstractAction
{
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** メニュー名 */
	private static final String MENU_NAME = "堆砂範囲線計算";

	/** 平行線のピッチ (m) */
	private static final double OFFSET_PITCH = 2.0;

	private static final double APPROX_DISTANCE = 0.001;

	/** 標高差の表示桁数 */
	private static final int DIGIT_PLACE = 5;

	/** AppMediator */
	private AppMediator appMediator;

	/** SectionExtentDialog */
	private SectionExtentDialog sectionExtentDialog;

	/**
	* コンストラクタ
	* @param mediator AppMediator
	*/
	public SectionExtentAction(AppMediator mediator)
	{
		// The menu label is MENU_NAME plus an ellipsis; the bare MENU_NAME titles every warning,
		// the dialog and the status and report messages.
		super(MENU_NAME+"...");
		this.appMediator = mediator;
	}

	/**
	* Action実行
	*/
	public void actionPerformed(ActionEvent e)
	{
		// LandReport
		LandReport report = appMediator.getLandReport();

		// 初期チェック
		if (!SectionMediator.hasData())
		{
			// Each pre-check shows a warning and returns before the dialog opens, so a refused run
			// computes, clears and redraws nothing.
			appMediator.showWarningDialog(MENU_NAME, "断面情報断面情報データがありません");
			return;
		}

		// Only tile 0 is tested here, and tile 0 is also the only terrain tile process4 uses to
		// build the boundary.
		if (appMediator.getTriPointTile(0) == null)
		{
			appMediator.showWarningDialog(MENU_NAME, "TINデータがありません");
			return;
		}

		// 勾配をチェックする
		SectionData sectionData = SectionMediator.getSectionData();
		// A slope of exactly 0.0 is treated as not set; the same value is later passed to
		// processDisplaySection1 when each branch cache is built.
		if (sectionData.getPresentSlope() == 0.0)
		{
			appMediator.showWarningDialog(MENU_NAME, "断面情報に勾配が設定されてりません");
			return;
		}

		// 計算幅をチェックする
		double extentWidth = sectionData.getExtentWidth();
		// A zero or negative width is refused here. process4 repeats the check, which matters when
		// the public process0 is called without going through this method.
		if (extentWidth <= 0.0)
		{
			appMediator.showWarningDialog(MENU_NAME, "断面情報の計算幅="+extentWidth+"で、問題があります");
			return;
		}

		// With several terrain tiles the user may still go on, but the calculation reads tile 0
		// alone.
		if (appMediator.getTriPointTileCount() > 1)
		{
			if (!appMediator.showConfirmDialog(MENU_NAME,
				"地形のTINデータが２個以上あります\n範囲が重複している場合、堆砂範囲線が正常に計算できない可能性があります"))
			{
				return;
			}
		}

		// 支川読み込み
		File[] fileBranch = searchBranch(report);
		// searchBranch returns null rather than an empty array when nothing matches, so a null
		// test alone tells whether branches exist.
		boolean hasBranch = (fileBranch != null);

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred on the frame once and then reused; initialize is
		// called on every run so that branch availability is current.
		if (sectionExtentDialog == null)
		{
			sectionExtentDialog = new SectionExtentDialog(MENU_NAME);
			sectionExtentDialog.pack();
			sectionExtentDialog.setLocationToCenter(landFrame);
		}

		sectionExtentDialog.initialize(hasBranch);
		// The result is read right after show; if the user does not confirm, the action ends with
		// nothing computed.
		sectionExtentDialog.show();

		if (!sectionExtentDialog.isOK()) return;

		if (fileBranch != null)
		{
			// Branch files found on disk are used only when the mix option is ticked; otherwise a
			// null array makes process2 skip both branch reading and mixBranch.
			if (!sectionExtentDialog.isMixBranch())
			{
				fileBranch = null;
			}
		}

		// The calculation runs on a separate thread, so actionPerformed returns as soon as the
		// thread is started.
		spawn(fileBranch);
	}

	/**
	* スレッド起動
	* @param fileBranch 支川のファイル配列
	*/
	private void spawn(final File[] fileBranch)
	{
		// fileBranch is final so the anonymous Runnable can capture it; each call starts a new
		// thread running process0.
		Runnable runnable = new Runnable(){
			public void run(){
				process0(fileBranch);
			}
		};
		(new Thread(runnable)).start();
	}

	/**
	* メイン処理0
	* @param fileBranch 支川のファイル配列
	*/
	public void process0(File[] fileBranch)
	{
		// Performance is created first so that the finally block can report the memory and timing
		// of the whole run.
		Performance performance = new Performance();

		LandReport report = appMediator.getLandReport();
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));

		LandStatusBar statusBar = appMediator.getLandStatusBar();
		statusBar.message(MENU_NAME+"...");
		report.report(Reportable.REPORT, MENU_NAME+"...");

		LandFrame landFrame = appMediator.getLandFrame();
		Cursor cursor = landFrame.getCursor();
		// The current cursor is saved so the finally block can put it back however process1 ends.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try
		{
			process1(fileBranch);
		}
		catch(OutOfMemoryError error)
		{
			// On running out of memory, garbage collection is requested and a warning is reported.
			// Any other exception is only printed to standard error. In both cases the finally
			// block still restores the cursor and writes the closing report lines.
			System.gc();
			report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			report.report(Reportable.SEPARATOR, null);
		}
		catch(Exception error)
		{
			error.printStackTrace();
		}
		finally
		{
			landFrame.setCursor(cursor);

			statusBar.message(MENU_NAME+" 終了 ("+performance.getMemoryInformation(true)+")");
			report.report(Reportable.REPORT, MENU_NAME+"終了");
			report.report(Reportable.SEPARATOR, null);
			performance.report(report);
			report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.showReportLastRow();
		}
	}

	/**
	* メイン処理1
	* @param fileBranch 支川のファイル配列
	*/
	private void process1(File[] fileBranch)
	{
		// 画面変更
		appMediator.popReportPanel();

		// Two lists are filled by every later step: checkedInfo gathers problems and elevation
		// differences, and confirmInfo gathers lines to inspect. They reach the mediator only
		// after process2 has returned.
		CheckInfo checkedInfo = new CheckInfo(1000);
		CheckInfo confirmInfo = new CheckInfo(1000);

		// 1.calc
		process2(fileBranch, checkedInfo, confirmInfo);

		// 2.set check info
		appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);

		// The checked panel takes priority; the confirm panel is shown only when there are no
		// checked entries at all.
		if (checkedInfo.size() > 0)
		{
			appMediator.popCoordListPanelChecked();
		}
		else if (confirmInfo.size() > 0)
		{
			appMediator.popCoordListPanelConfirm();
		}

		try
		{
			// The worker thread waits three seconds before redrawing. An interrupt is only logged,
			// and the redraw still follows.
			Thread.sleep(3000);
		}
		catch(InterruptedException e)
		{
			Chk.wrt("SectionExtentAction::process3 InterruptedException");
		}

		appMediator.updateDraw();
		appMediator.draw2D();
	}

	/**
	* メイン処理2
	* @param fileBranch 支川のファイル配列
	* @param checkedInfo チェック済み情報
	* @param confirmInfo 確認情報
	*/
	private void process2(File[] fileBranch, CheckInfo checkedInfo, CheckInfo confirmInfo)
	{
		// LandReport
		LandReport report = appMediator.getLandReport();

		// 本川データ取得
		SectionData sectionData = SectionMediator.getSectionData();

		// 支川データ
		SectionCacheVertical[] branchVertical = null;

		// 支川の取得
		double presentSlope = sectionData.getPresentSlope();
		// Each branch file is read and gets its own vertical cache, built with the main river's
		// slope. Its extents are then computed with nifData null, so no NIF layer is cleared or
		// drawn for a branch.
		if (fileBranch != null)
		{
			int branchN = fileBranch.length;
			branchVertical = new SectionCacheVertical[branchN];
			SectionData branchSectionData = null;

			for (int i=0; i<branchN; i++)
			{
				// A branch that cannot be read leaves a null slot in branchVertical, which
				// mixBranch skips.
				branchSectionData = SectionReadAction.readProcess2(fileBranch[i], false, appMediator);
				if (branchSectionData == null)
				{
					report.report(Reportable.WARNING, "支川"+fileBranch[i].getAbsolutePath()+"がリードできませんでした");
					continue;
				}

				branchVertical[i] = new SectionCacheVertical();
				SectionMiscAction.processDisplaySection1(false, presentSlope, branchSectionData,
					branchVertical[i], false, false, false, null, appMediator, null);

				// 支川で計算
				process3(branchSectionData, branchVertical[i], null, checkedInfo, confirmInfo);
			}
		}

		// Layers 20 to 23 are marked deleted before the main section is displayed again; process3
		// does the same for layers 30 to 33 before computing the extents.
		NIFData nifData = SectionMediator.getNifData();
		nifData.setPolylineDeleted(20);
		nifData.setPolylineDeleted(21);
		nifData.setPolylineDeleted(22);
		nifData.setPolylineDeleted(23);

		// The main cache is fetched only after processDisplaySection0 has run. process3 then
		// writes the extents into that same object, which the cross-section checks later read back
		// through SectionMediator.
		SectionMiscAction.processDisplaySection0(sectionExtentDialog.isShowCenter(), true, true,
			MENU_NAME, appMediator, null);
		SectionCacheVertical sectionCacheVertical = SectionMediator.getCacheVertical();

		// 本川計算
		process3(sectionData, sectionCacheVertical, nifData, checkedInfo, confirmInfo);

		// When branches were read, mixBranch may replace the main cache's extents with merged
		// ones, so it must run after the main process3.
		if (branchVertical != null)
		{
			mixBranch(sectionCacheVertical, branchVertical, sectionData, checkedInfo, confirmInfo);
		}

		// These are read after mixBranch, so when branches were merged they are the merged lines.
		Polyline3d[][] polyline3dExtent = sectionCacheVertical.getPolyline3dExtent();
		if (polyline3dExtent != null)
		{
			String[] nameList = {"平常時堆砂高", "計画堆砂高", "計画高水位", "計画余裕高"};

			boolean showPolylineX = false;
			int layer = 0;

			// Type i uses layer 30+i and its own isShowN flag. Types that could not be computed
			// (null) or that are not selected are skipped.
			for (int i=0; i<4; i++)
			{
				if (polyline3dExtent[i] == null) continue;

				// 堆砂高を抜き出す
				switch(i)
				{
				case 0: layer = 30; break;
				case 1: layer = 31; break;
				case 2: layer = 32; break;
				case 3: layer = 33; break;
				}

				switch(i)
				{
				case 0: showPolylineX = sectionExtentDialog.isShow0(); break;
				case 1: showPolylineX = sectionExtentDialog.isShow1(); break;
				case 2: showPolylineX = sectionExtentDialog.isShow2(); break;
				case 3: showPolylineX = sectionExtentDialog.isShow3(); break;
				}

				if (!showPolylineX) continue;

				// Index 0 is the left line and 1 the right, as ordered by makeExtentPolyline0.
				// Each line gets two confirm entries, one at its first point and one at its last,
				// labelled with the point count.
				for (int j=0; j<2; j++) // left, right
				{
					Polyline3d polyline3d = polyline3dExtent[i][j];
					SectionMiscAction.displayPolyline(layer, 2L, j, polyline3d);

					String s = "堆砂範囲線 "+nameList[i]+((j == 0) ? " 左側" : " 右側")+" 点数="+polyline3d.size();

					confirmInfo.addInfo(s+" 堰堤側を見る", polyline3d, polyline3d.getFirstPoint());
					confirmInfo.addInfo(s+" 上流側を見る", polyline3d, polyline3d.getLastPoint());
				}
			}
		}

		// checkWithCross0 fills the list with DataSet entries. Arrays.sort uses DataSet.compareTo,
		// so the largest absolute difference comes first and is numbered 1.
		if (sectionExtentDialog.isShowDiff())
		{
			ArrayList list = new ArrayList(1000);
			checkWithCross0(list, null);
			if (list.size() > 0)
			{
				Object[] oa = list.toArray();
				Arrays.sort(oa);

				int n = oa.length;
				for (int i=0; i<n; i++)
				{
					DataSet dataSet = (DataSet)oa[i];
					Point3d pointC = dataSet.point3dC;
					Point3d pointE = dataSet.point3dE;
					// Each entry becomes a three-point L-shaped path. It runs from the center
					// point, horizontally at center elevation to the extent point's plan position,
					// then vertically to the extent point's elevation; the marker sits at the
					// corner.
					Point3d point = new Point3d(pointE.x, pointE.y, pointC.z);

					Polyline3d polyline3d = new Polyline3d(3);
					polyline3d.add(pointC.x, pointC.y, pointC.z);
					polyline3d.add(pointE.x, pointE.y, pointC.z);
					polyline3d.add(pointE.x, pointE.y, pointE.z);
					checkedInfo.addInfo(i+1, dataSet.string, polyline3d, point, polyline3d);
				}

				return;
			}
		}
	}

	/**
	* メイン処理3
	* @param sectionData SectionData
	* @param sectionCacheVertical SectionCacheVertical
	* @param nifData NIFData
	* @param checkedInfo チェック済み情報
	* @param confirmInfo 確認情報
	*/
	private void process3(SectionData sectionData, SectionCacheVertical sectionCacheVertical,
		NIFData nifData, CheckInfo checkedInfo, CheckInfo confirmInfo)
	{
		LandReport report = appMediator.getLandReport();

		// 下流に向かうflow polygon
		Polyline3d flowPolygon = sectionData.getFlowPolygon();

		// nifData is non-null only for the main river, so branch runs leave layers 30 to 33
		// untouched.
		if (nifData != null)
		{
			nifData.setPolylineDeleted(30);
			nifData.setPolylineDeleted(31);
			nifData.setPolylineDeleted(32);
			nifData.setPolylineDeleted(33);
		}

		boolean show = false;     // ダイアログの属性
		boolean showPolyline = false;
		boolean showTin = false;
		int     layer = 0;        // NIFの属性
		String  elevationName = null;     // 表示名
		Polyline3d[] polyline3d0 = null;  // 左右の堆砂範囲線

		Polyline3d[][] polyline3dExtent = new Polyline3d[4][];

		// The four types are handled in the fixed order 0 to 3. The index selects the dialog flag,
		// layer and label here, and in process4 it also selects the center line, the touch flag
		// and the TIN status.
		for (int i=0; i<4; i++)
		{
			switch(i)
			{
			case 0: show = sectionExtentDialog.isShow0(); break;
			case 1: show = sectionExtentDialog.isShow1(); break;
			case 2: show = sectionExtentDialog.isShow2(); break;
			case 3: show = sectionExtentDialog.isShow3(); break;
			}
			// Parallel-line and TIN display are allowed only for types whose own show flag is set.
			showPolyline = show ? sectionExtentDialog.isShowPolyline() : false;
			showTin = show ? sectionExtentDialog.isShowTin() : false;

			switch(i)
			{
			case 0: layer = 30; break;
			case 1: layer = 31; break;
			case 2: layer = 32; break;
			case 3: layer = 33; break;
			}

			switch(i)
			{
			case 0: elevationName = "平常時堆砂高"; break;
			case 1: elevationName = "計画堆砂高"; break;
			case 2: elevationName = "計画高水位"; break;
			case 3: elevationName = "計画余裕高"; break;
			}

			// A null result from any failed step is stored as is; all later code treats a null
			// entry as a type that was not computed.
			polyline3d0 = process4(i, layer, elevationName, show, showPolyline, showTin, sectionData,
				sectionCacheVertical, nifData, checkedInfo, confirmInfo);

			polyline3dExtent[i] = polyline3d0;
		}

		// The whole four-entry array, nulls included, replaces the cache's earlier extents.
		sectionCacheVertical.setPolyline3dExtent(polyline3dExtent);
	}

	/**
	* メイン処理4
	* @param i 堆砂高の種類0=平常時堆砂高、1=計画堆砂高、2=計画高水位、3=計画余裕高
	* @param layer NIFの属性
	* @param elevationName 表示名
	* @param show 属性を表示するかどうか=SectionExtentDialog::isShowX
	* @param showPolyline ポリゴンを表示するかどうか=SectionExtentDialog::isShowPolyline
	* @param showTin TINを表示するかどうか=SectionExtentDialog::isShowTin
	* @param sectionData SectionData
	* @param sectionCacheVertical SectionCacheVertical
	* @param nifData NIFData
	* @param checkedInfo チェック済み情報
	* @param confirmInfo 確認情報
	* @return 左右におけるポリゴン
	*/
	private Polyline3d[] process4(int i, int layer, String elevationName, boolean show,
		boolean showPolyline, boolean showTin,
		SectionData sectionData, SectionCacheVertical sectionCacheVertical,
		NIFData nifData, CheckInfo checkedInfo, CheckInfo confirmInfo)
	{
		// TriPointTile
		TriPointTile tile = appMediator.getTriPointTile(0);
		// Tile 0 is the terrain against which the strip TIN's boundary is taken.
		if (tile == null)
		{
			ErrorLog.println("SectionExtentAction::process4 null sectionCacheVertical0");
			return null;
		}

		// 1.mid polyline中心線
		Polyline3d[] slopePolyline3d = sectionCacheVertical.getPolyline3dCenter();
		if (slopePolyline3d == null)
		{
			ErrorLog.println("SectionExtentAction::process4 null slopePolyline3d");
			return null;
		}

		// 2.堆砂線がTINまで到達しているかどうか
		boolean[] touchTin = sectionCacheVertical.getTouchTin();
		// A false touchTin[i] means this elevation line does not reach the terrain. A checked
		// entry is added at the line's last point and no extent is made for this type.
		if (!touchTin[i])
		{
			checkedInfo.addInfo(elevationName+"の堆砂線がTINまで到達していないので、堆砂範囲線が計算できません",
				null, slopePolyline3d[i].getLastPoint());
			return null;
		}

		// 3.calc extent width
		double extentWidth = sectionData.getExtentWidth();
		if (extentWidth <= 0.0)
		{
			ErrorLog.println("SectionExtentAction::process4 extentWidth="+extentWidth);
			return null;
		}

		// 4.make parallel polyline3d plural
		Polyline3d[] parallelPolyline3d0 = makeParallelPolyline0(slopePolyline3d[i], extentWidth, true);
		Polyline3d[] parallelPolyline3d1 = makeParallelPolyline0(slopePolyline3d[i], extentWidth, false);
		if (parallelPolyline3d0 == null)
		{
			ErrorLog.println("SectionExtentAction::process4 fail parallel polyline L");
			return null;
		}
		if (parallelPolyline3d1 == null)
		{
			ErrorLog.println("SectionExtentAction::process4 fail parallel polyline R");
			return null;
		}

		// 5.display parallel polyline
		if (showPolyline)
		{
			if (nifData != null)
			{
				int n0 = parallelPolyline3d0.length;
				for (int j=0; j<n0; j++)
				{
					// Left lines are drawn with 0L and right lines with 1L, with j numbering the
					// offset; process2 uses 2L for the final extent lines.
					SectionMiscAction.displayPolyline(layer, 0L, j, parallelPolyline3d0[j]);
				}

				int n1 = parallelPolyline3d1.length;
				for (int j=0; j<n1; j++)
				{
					SectionMiscAction.displayPolyline(layer, 1L, j, parallelPolyline3d1[j]);
				}
			}
		}

		// 6.make TIN
		TriPointTile triPointTileX = makeTin(parallelPolyline3d0, parallelPolyline3d1);
		if (triPointTileX == null)
		{
			ErrorLog.println("SectionExtentAction::process4 fail create TIN");
			return null;
		}

		// 7.get boundary polyline
		Polyline3d[] boundary = tile.getTinTinBoundary(triPointTileX, true);
		if (boundary == null)
		{
			ErrorLog.println("SectionExtentAction::process4 fail create boundary");
			return null;
		}

		// 8.scene graph
		if (showTin)
		{
			// addSceneGraph is called either way. With null it only deletes the earlier TIN of
			// this type, so unticking the TIN option still clears an old display.
			addSceneGraph(triPointTileX, i, layer, elevationName);
		}
		else
		{
			addSceneGraph(null, i, layer, elevationName);
		}

		// 9.create polyline3d
		Polyline3d flowPolygon = sectionData.getFlowPolygon();
		String fileName = sectionData.getFileName();

		// The flow polygon trims each side; a null result here is passed back to process3
		// unchanged.
		Polyline3d[] polyline3d0 = makeExtentPolyline0(slopePolyline3d[i], boundary, flowPolygon,
			show, layer, elevationName, fileName, nifData, checkedInfo, confirmInfo);

		return polyline3d0;
	}

	/**
	* 境界ポリゴンから堆砂範囲線を作り、左右に分ける
	* @param slopePolyline3d 堆砂線
	* @param boundary 境界ポリゴン
	* @param flowPolygon 下流に向かうflow polygon
	* @param show show polygon
	* @param layer レイヤ
	* @param elevationName 表示名
	* @param fileName ファイル名
	* @param nifData NIFData
	* @param checkedInfo チェック済み情報
	* @param confirmInfo 確認情報
	* @return 左右におけるポリゴン
	*/
	private Polyline3d[] makeExtentPolyline0(Polyline3d slopePolyline3d, Polyline3d[] boundary,
		Polyline3d flowPolygon, boolean show, int layer, String elevationName, String fileName,
		NIFData nifData, CheckInfo checkedInfo, CheckInfo confirmInfo)
	{
		// 堰堤端
		Point3d point3d = new Point3d();
		// The last point of the center line is the reference, and the extent starts at the
		// boundary vertex nearest to it in 3D.
		slopePolyline3d.getLast(point3d);
		double x = point3d.x;
		double y = point3d.y;
		double z = point3d.z;

		// 最も堰堤端に近いポリゴンを抽出する
		double minimumDistance = Double.POSITIVE_INFINITY;
		int nearIndex = -1; // 境界ポリゴン上で最も堰堤端に近い位置、すなわち、堆砂範囲線の起点位置
		Polyline3d selectedBoundaryPolyline3d = null; // 選択された境界ポリゴン

		int m = boundary.length;
		for (int i=0; i<m; i++)
		{
			int n = boundary[i].size();
			double[] xList = boundary[i].getX();
			double[] yList = boundary[i].getY();
			double[] zList = boundary[i].getZ();

			for (int j=0; j<n; j++)
			{
				// get distance
				double dx = xList[j]-x;
				double dy = yList[j]-y;
				double dz = zList[j]-z;
				// Squared distance is enough for the comparison. The strict < keeps the first
				// vertex on a tie, so the earliest polyline and index win.
				double d = dx*dx+dy*dy+dz*dz;

				if (d < minimumDistance)
				{
					selectedBoundaryPolyline3d = boundary[i];
					nearIndex = j;

					minimumDistance = d;
				}
			}
		}

		// No vertex is chosen only when every boundary polyline is empty.
		if (selectedBoundaryPolyline3d == null)
		{
			ErrorLog.println("SectionExtentAction::createExtentPolyline get base polyline3d");
			return null;
		}

		// get area
		double area2d = selectedBoundaryPolyline3d.getArea2D();

		// The signed plan area fixes orientation: its sign decides which piece or direction
		// becomes the left line (index 0) and which the right (index 1).
		Polyline3d Polyline3d0, Polyline3d1;

		// An open boundary is cut at nearIndex into two pieces that both start at the nearest
		// vertex, one running forward to the end and one backward to index 0. For example, with
		// size 10 and nearIndex 3, the forward piece holds indices 3 to 9 (7 points) and the
		// backward piece holds 3, 2, 1, 0 (4 points).
		if (!selectedBoundaryPolyline3d.isClosed())
		{
			// 堆砂範囲線を2つに分ける
			int n = selectedBoundaryPolyline3d.size();
			double[] xList = selectedBoundaryPolyline3d.getX();
			double[] yList = selectedBoundaryPolyline3d.getY();
			double[] zList = selectedBoundaryPolyline3d.getZ();

			Polyline3d lowerPolyline3d = new Polyline3d(n);
			Polyline3d upperPolyline3d = new Polyline3d(n);

			for (int j=nearIndex; j<n; j++)
			{
				lowerPolyline3d.add(xList[j], yList[j], zList[j]);
			}

			for (int j=nearIndex; j>=0; j--)
			{
				upperPolyline3d.add(xList[j], yList[j], zList[j]);
			}

			// 面積の符号で左右を決める
			if (area2d > 0.0)
			{
				Polyline3d0 = makeExtentPolyline1(lowerPolyline3d, flowPolygon, show, layer,
					2L, true, elevationName, fileName, nifData, checkedInfo, confirmInfo);

				Polyline3d1 = makeExtentPolyline1(upperPolyline3d, flowPolygon, show, layer,
					2L, false, elevationName, fileName, nifData, checkedInfo, confirmInfo);
			}
			else
			{
				Polyline3d0 = makeExtentPolyline1(upperPolyline3d, flowPolygon, show, layer,
					2L, true, elevationName, fileName, nifData, checkedInfo, confirmInfo);

				Polyline3d1 = makeExtentPolyline1(lowerPolyline3d, flowPolygon, show, layer,
					2L, false, elevationName, fileName, nifData, checkedInfo, confirmInfo);
			}
		}
		else
		{
			// A closed boundary is rotated to start at the nearest vertex, oriented by the area
			// sign, and walked once in each direction. Both reverse calls change the passed
			// boundary in place; in mixBranch that boundary is the merged loop.
			selectedBoundaryPolyline3d.shiftStartPoint(nearIndex);
			if (area2d < 0.0) selectedBoundaryPolyline3d.reverse();
			Polyline3d0 = makeExtentPolyline1(selectedBoundaryPolyline3d, flowPolygon, show, layer,
				2L, true, elevationName, fileName, nifData, checkedInfo, confirmInfo);

			selectedBoundaryPolyline3d.reverse();
			Polyline3d1 = makeExtentPolyline1(selectedBoundaryPolyline3d, flowPolygon, show, layer,
				2L, false, elevationName, fileName, nifData, checkedInfo, confirmInfo);
		}

		Polyline3d[] polyline3d = new Polyline3d[2];
		polyline3d[0] = Polyline3d0;
		polyline3d[1] = Polyline3d1;

		return polyline3d;
	}

	/**
	* 堆砂範囲ポリゴンroutine
	* @param polyline3d 境界ポリゴン
	* @param flowPolygon 下流に向かうflow polygon
	* @param show show polygon
	* @param layer レイヤ
	* @param nameIndex 名称インデックス
	* @param isLeftSide 左右=true:左側、false:右側
	* @param elevationName 表示名
	* @param fileName ファイル名
	* @param nifData NIFData
	* @param checkedInfo チェック済み情報
	* @param confirmInfo 確認情報
	* @return Polyline3d
	*/
	private Polyline3d makeExtentPolyline1(Polyline3d polyline3d, Polyline3d flowPolygon, boolean show, int layer,
		long nameIndex, boolean isLeftSide, String elevationName, String fileName, NIFData nifData, CheckInfo checkedInfo, CheckInfo confirmInfo)
	{
		// 境界ポリゴン
		int n = polyline3d.size();
		// The boundary is walked from its first vertex, the one chosen in makeExtentPolyline0.
		// Vertices are kept until a boundary segment crosses or touches the flow polygon, and the
		// walk stops there.
		double[] boundX = polyline3d.getX();
		double[] boundY = polyline3d.getY();
		double[] boundZ = polyline3d.getZ();

		// flowPolygon
		int m = flowPolygon.size();
		double[] flowX = flowPolygon.getX();
		double[] flowY = flowPolygon.getY();

		// 堆砂範囲ポリゴン (path0)
		Polyline3d path0 = new Polyline3d(n);
		path0.add(boundX[0], boundY[0], boundZ[0]);

		// 境界ポリゴンを延ばしていって、flowPolygonと交差が最初に見つかる位置
		int iStart = 0;

		boolean found = false;
		// iStart always equals i-1 inside the loop, so each step tests segment (i-1, i) against
		// every flow-polygon edge (j-1, j).
		for (int i=1; i<n; i++)
		{
			for (int j=1; j<m; j++)
			{
				// 始点
				int j0 = j-1;

				// 終点
				int j1 = j;

				// 交差のケース
				if (Geom2d.getIntersection(boundX[iStart], boundY[iStart], boundX[i], boundY[i],
					flowX[j0], flowY[j0], flowX[j1], flowY[j1], true))
				{
					found = true;
					// The crossing's elevation is interpolated along the boundary segment using
					// Geom2d.parameterS. That value and intersectionX/Y are static results of the
					// call above, so no other Geom2d call may come between.
					double elevation = Geom3d.calcElevation(boundZ[iStart], boundZ[i], Geom2d.parameterS);

					path0.add(Geom2d.intersectionX, Geom2d.intersectionY, elevation);
					break;
				}

				// 境界ポリゴンの点がflowPolygonの点と一致
				double dx2 = flowX[j0]-boundX[i];
				double dy2 = flowY[j0]-boundY[i];
				// A boundary vertex within 0.01 in plan (squared distance below 0.0001) of a flow
				// edge's start vertex also ends the walk, and the vertex is kept as is.
				if (dx2*dx2+dy2*dy2 < 0.0001)
				{
					found = true;
					path0.add(boundX[i], boundY[i], boundZ[i]);
					break;
				}
			}

			if (found) break;

			// Vertices before the crossing are kept; when a crossing is found, the crossing point
			// is the last one added.
			path0.add(boundX[i], boundY[i], boundZ[i]);
			iStart = i;
		}

		// 交差が見つからない
		if (!found)
		{
			// 境界ポリゴン上から最も近い位置を探す
			int nearIndex = -1;
			// This is the fallback when nothing crosses: Geom2d.getNearestPoint gives, through
			// Geom2d.intersectionX/Y, the flow-polygon point nearest each boundary vertex in plan,
			// and the closest vertex overall is chosen.
			double minimumDistance = Double.POSITIVE_INFINITY;
			for (int i=0; i<n; i++)
			{
				// 2次元で最も近い位置を求める
				boolean hasNearest = Geom2d.getNearestPoint(boundX[i], boundY[i], m, flowX, flowY);
				if (hasNearest)
				{
					double dx2p = Geom2d.intersectionX-boundX[i];
					double dy2p = Geom2d.intersectionY-boundY[i];

					double d = dx2p*dx2p+dy2p*dy2p;
					if (d < minimumDistance)
					{
						nearIndex = i;
						minimumDistance = d;
					}
				}
			}

			// Index 0 is refused, as it would leave a single point. Otherwise the boundary up to
			// and including nearIndex is kept only when it lies within 10 of the flow polygon. For
			// example, nearIndex 5 at distance 3 gives a 6-point path and counts as found.
			if (nearIndex > 0)  // index0はだめ
			{
				if (Math.sqrt(minimumDistance) < 10.0)
				{
					path0 = new Polyline3d(nearIndex+1, boundX, boundY, boundZ);
					found = true;
				}
				else
				{
					Chk.wrt("SectionExtentAction::makeExtentPolyline1 no near index="+nearIndex);
				}
			}
			else
			{
				Chk.wrt("SectionExtentAction::makeExtentPolyline1 no near index="+nearIndex);
			}
		}

		// 向きを逆にする
		path0.reverse();

		// By here path0 has been reversed, so its first point is the trimmed end and its last
		// point is the start vertex from makeExtentPolyline0.
		LandReport report = appMediator.getLandReport();

		// 見つからないとき
		if (!found)
		{
			// When neither a crossing nor a near vertex was found, the path still holds every
			// boundary vertex and is returned, with a checked entry and a warning.
			checkedInfo.addInfo(fileName+" 堆砂範囲線 "+elevationName+" 堰堤まで到達せずに途中で切れています",
				path0, path0.getFirstPoint());

			report.report(Reportable.WARNING, fileName+" 堆砂範囲線 "+
				elevationName+" 堰堤まで到達せずに途中で切れています");
		}

		String dirName = isLeftSide ? " 左側" : " 右側";
		// A null fileName is printed as an empty string.
		report.report(Reportable.REPORT, ((fileName != null) ? fileName : "")+
			" 堆砂範囲線 "+elevationName+dirName+" 計算しました");

		return path0;
	}

	/**
	* 左右それぞれの平行線からTINを作る
	* @param parallelPolyline3d0 左側
	* @param parallelPolyline3d1 右側
	* @return TriPointTile
	*/
	private TriPointTile makeTin(Polyline3d[] parallelPolyline3d0, Polyline3d[] parallelPolyline3d1)
	{
		// 範囲
		Rect2d boundingRect = new Rect2d();
		// n counts every vertex of both sides. It sizes the TIN creator and, doubled, the result
		// tile.
		int n = 0;

		int n0 = parallelPolyline3d0.length;
		for (int i=0; i<n0; i++)
		{
			boundingRect.expand(parallelPolyline3d0[i]);
			n += parallelPolyline3d0[i].size();
		}

		int n1 = parallelPolyline3d1.length;
		for (int i=0; i<n1; i++)
		{
			boundingRect.expand(parallelPolyline3d1[i]);
			n += parallelPolyline3d1[i].size();
		}

		TINCreateInfo createInfo = new TINCreateInfo(1);

		TINCreator tinCreator = new TINCreator(boundingRect, n, createInfo);
		for (int i=0; i<n0; i++)
		{
			// Only the outermost line of each side is tagged, 1 on the left and 2 on the right;
			// inner offsets get 0. With a single line per side, the center line itself is tagged
			// 1.
			int typeAttr = (i == n0-1) ? 1 : 0;
			tinCreator.addPolyline0(parallelPolyline3d0[i].size(), parallelPolyline3d0[i].getX(),
				parallelPolyline3d0[i].getY(), parallelPolyline3d0[i].getZ(), typeAttr, null);
		}

		// 先頭は左側と共通の中心線なので飛ばす
		for (int i=1; i<n1; i++)
		{
			int typeAttr = (i == n1-1) ? 2 : 0;
			tinCreator.addPolyline0(parallelPolyline3d1[i].size(), parallelPolyline3d1[i].getX(),
				parallelPolyline3d1[i].getY(), parallelPolyline3d1[i].getZ(), typeAttr, null);
		}

		TriPointTile triPointTile = new TriPointTile(boundingRect, n*2, 1);

		// A failed creation and a TIN with no triangles both give null, which process4 reports as
		// a TIN failure.
		boolean result = tinCreator.createTIN(triPointTile);
		if (result)
		{
			if (triPointTile.size() == 0)
			{
				ErrorLog.println("SectionExtentAction::makeTin no trianlge");
				return null;
			}
		}
		else
		{
			ErrorLog.println("SectionExtentAction::makeTin fail");
			return null;
		}

		return triPointTile;
	}

	/**
	* シーングラフ追加
	* @param triPointTile 左右のTIN
	* @param index 0=平常時堆砂高、1=計画堆砂高、2=計画高水位、3=計画余裕高
	* @param layer レイヤ
	* @param elevationName 表示名
	*/
	private void addSceneGraph(TriPointTile triPointTile, int index, int layer, String elevationName)
	{
		// TINの状態
		int tinStatus;
		// Each type has its own TIN status (4, 5, 6, and 9 for index 3 or higher). The same status
		// is used to delete the old TIN and to register the new one.
		switch(index)
		{
		case 0: tinStatus = 4; break;
		case 1: tinStatus = 5; break;
		case 2: tinStatus = 6; break;
		default: tinStatus = 9; break;
		}

		// TINシーングラフ削除
		appMediator.deleteTIN(0, null, tinStatus);

		// 新しくTINを作った場合
		if (triPointTile != null)
		{
			Vector3d offset = appMediator.getOffsetVector();
			Color color = NIFColor.getColor(layer, false);

			// TINScene作成
			TINScene tinScene = new TINScene(color);
			// Triangle lists are read from slots 0 to 35. Missing or empty slots are skipped, and
			// the slot number is passed on to addTriPoint.
			for (int i=0; i<36; i++)
			{
				ArrayList triangleList = triPointTile.getTriPointList(i);

				if (triangleList == null) continue;
				if (triangleList.size() == 0) continue;

				tinScene.addTriPoint(triangleList, i, 0, offset);
			}

			// The scene group is compiled before it is attached to the trunk scene.
			tinScene.getSceneGroup().compile();

			// TrunkSceneに追加
			appMediator.getTrunkScene().addTinGroup(tinScene.getSceneGroup());

			// TINMediatorを追加
			int offsetN = TINMediator.getOffsetCode(tinScene.getElevOffset());
			TINMediator tinMediator = new TINMediator(triPointTile, tinScene, tinStatus,
				elevationName, null, appMediator);

			appMediator.addTinMediator(0, tinMediator);

			DataManager dataManager = appMediator.getDataManager();
			dataManager.addTinNode(0, tinMediator.createOperatoinTree(0,
				dataManager.getDefaultTreeModel(), offsetN, false));
		}
	}

	/**
	* 中心線からOFFSET_PITCHおきに計算幅まで平行線を作成する
	* @param polyline3d 中心線
	* @param extentWidth 計算幅
	* @param isLeftSide 左右=true:左側、false:右側
	* @return 平行線
	*/
	private Polyline3d[] makeParallelPolyline0(Polyline3d polyline3d, double extentWidth, boolean isLeftSide)
	{
		// At least two points are needed, because both end segments are used for the extensions.
		int n = polyline3d.size();
		double[] coordX = polyline3d.getX();
		double[] coordY = polyline3d.getY();
		double[] coordZ = polyline3d.getZ();

		// 安全性のため
		if (n < 2)
		{
			ErrorLog.println("SectionExtentAction::makeParallelPolyline0 coordN="+n);
			return null;
		}

		// The first line is the center line itself, lengthened by extentWidth before its first
		// point and after its last along the end segments, so the strip reaches past both ends.
		Polyline3d parallelPolyline3d = new Polyline3d(polyline3d.size(), polyline3d.getX(), polyline3d.getY(), polyline3d.getZ());

		// 1.先頭
		if (Geom3d.getExtendPoint(coordX[1], coordY[1], coordZ[1], coordX[0], coordY[0], coordZ[0], extentWidth))
		{
			parallelPolyline3d.addFirst(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
		}

		// 2.終点
		if (Geom3d.getExtendPoint(coordX[n-2], coordY[n-2], coordZ[n-2], coordX[n-1], coordY[n-1], coordZ[n-1], extentWidth))
		{
			parallelPolyline3d.addLast(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
		}

		ArrayList list = new ArrayList();
		list.add(parallelPolyline3d); // 平行線追加

		// Each offset is taken OFFSET_PITCH from the previous line, not from the center, while w
		// stays below extentWidth. For example, extentWidth 7 gives offsets at 2, 4 and 6, so four
		// lines per side; extentWidth 2 gives the center line only.
		for (double w=OFFSET_PITCH; w<extentWidth; w+=OFFSET_PITCH)
		{
			// 直前の平行線からさらに平行線を作る
			parallelPolyline3d = makeParallelPolyline1(isLeftSide, parallelPolyline3d.size(),
				parallelPolyline3d.getX(), parallelPolyline3d.getY(), parallelPolyline3d.getZ(), false, OFFSET_PITCH);

			// A failed offset ends the series, and the lines made so far are kept.
			if (parallelPolyline3d == null) break;

			list.add(parallelPolyline3d); // 平行線追加
		}

		int listN = list.size();
		Polyline3d[] parallelPolyline3d2 = new Polyline3d[listN];
		System.arraycopy(list.toArray(), 0, parallelPolyline3d2, 0, listN);

		return parallelPolyline3d2;
	}

	/**
	* 平行線を求める
	* @param isLeftSide 左右=true:左側、false:右側
	* @param n Polyline0.length
	* @param x polyline0 X座標
	* @param y polyline0 Y座標
	* @param z polyline0 Z座標
	* @param isSection 断面加工かどうか
	* @param extentWidth パラメータ
	* @return Polyline3d
	*/
	private Polyline3d makeParallelPolyline1(boolean isLeftSide, int n,
		double[] x, double[] y, double[] z, boolean isSection, double extentWidth)
	{
		double[] parallelX = new double[n*2]; // *2 for self-looped
		double[] parallelY = new double[n*2];
		double[] parallelZ = new double[n*2];
		int coordN = Geom3d.getParallelPolyline(n, x, y, z, isLeftSide,
			extentWidth, isSection, 0, parallelX, parallelY, parallelZ, true);

		// A count of zero from getParallelPolyline means no offset line could be made.
		if (coordN == 0) return null;

		// removeSelfLoop shortens the point count within the same arrays, and only the first
		// coordN entries go into the result.
		coordN = Geom3d.removeSelfLoop(coordN, parallelX, parallelY, parallelZ, 0, true);
		Polyline3d polyline3d = new Polyline3d(coordN, parallelX, parallelY, parallelZ);

		return polyline3d;
	}

	/**
	* 横断ごとに堆砂範囲線との標高差を求める
	* @param arrayList 交差点候補を格納するリスト
	* @param checkInfo 確認情報
	*/
	private void checkWithCross0(ArrayList arrayList, CheckInfo checkInfo)
	{
		// SectionCacheCross
		SectionCacheCross[] sectionCacheCross = SectionMediator.getCrossCacheAll();
		// With no cross-section cache, no difference entries are added; otherwise each cross
		// section is checked in turn.
		if (sectionCacheCross == null)
		{
			Chk.wrt("SectionExtentAction::checkWidthCross0 null sectionCacheCross");
			return;
		}

		int crossN = sectionCacheCross.length;
		for (int i=0; i<crossN; i++)
		{
			checkWithCross1(sectionCacheCross[i], arrayList, checkInfo);
		}
	}

	/**
	* 横断と堆砂範囲線との標高差を求める
	* @param sectionCacheCross 対象の横断断面
	* @param arrayList 交差点候補を格納するリスト
	* @param checkInfo 確認情報
	*/
	private void checkWithCross1(SectionCacheCross sectionCacheCross, ArrayList arrayList, CheckInfo checkInfo)
	{
		// polyline3d
		Polyline3d[][] sectionExtentPolyline3d = SectionMediator.getCacheVertical().getPolyline3dExtent();
		// The extents are read from the main cache as process3 and mixBranch left them, so this
		// check has to run after both.
		if (sectionExtentPolyline3d == null)
		{
			return;
		}

		// get polyline
		Polyline3d polyline3dL = sectionCacheCross.getPolyline3dPresentL();
		Polyline3d polyline3dR = sectionCacheCross.getPolyline3dPresentR();

		// The left present line's first point is the cross section's reference point. Its last
		// point and the right line's last point are the two outer ends passed on as left and
		// right.
		Point3d pointL0 = polyline3dL.getFirstPoint();
		Point3d pointL1 = polyline3dL.getLastPoint();
		Point3d pointR0 = polyline3dR.getLastPoint();

		// Dialogのフラグ
		boolean show = false;

		for (int i=0; i<4; i++)
		{
			// polyline
			Polyline3d[] polyline3d = sectionExtentPolyline3d[i];

			// 計算できなかった場合はnull
			if (polyline3d == null) continue;

			// SectionExtentDialogの表示/非表示
			switch(i)
			{
			case 0: show = sectionExtentDialog.isShow0(); break;
			case 1: show = sectionExtentDialog.isShow1(); break;
			case 2: show = sectionExtentDialog.isShow2(); break;
			case 3: show = sectionExtentDialog.isShow3(); break;
			}

			if (show)
			{
				checkWithCross2(sectionCacheCross.getCrossName(), pointL0, pointL1, pointR0,
					i, arrayList, checkInfo);
			}
		}
	}

	/**
	* 横断の中心点と堆砂範囲線との標高差を求める
	* @param crossName 横断名
	* @param point3dX 基準点座標
	* @param pointL 左点座標
	* @param pointR 右点座標
	* @param typeIndex 堆砂高の種類
	* @param arrayList 交差点候補を格納するリスト
	* @param checkInfo 確認情報
	*/
	private void checkWithCross2(String crossName, Point3d point3dX, Point3d pointL, Point3d pointR, int typeIndex,
		ArrayList arrayList, CheckInfo checkInfo)
	{
		// 中心線取得
		SectionCacheVertical sectionCacheVertical = SectionMediator.getCacheVertical();
		if (sectionCacheVertical == null)
		{
			Chk.wrt("SectionExtentAction::checkWidthCross2 null Vertical");
			return;
		}

		// The center line of the same type is intersected with the plan segment from the left end
		// to the right end. The first crossing segment gives pointCenter with its interpolated
		// elevation, and no crossing skips this type.
		Polyline3d[] polyline3dCenter = sectionCacheVertical.getPolyline3dCenter();

		// 中央
		int n0 = polyline3dCenter[typeIndex].size();
		double[] x0 = polyline3dCenter[typeIndex].getX();
		double[] y0 = polyline3dCenter[typeIndex].getY();
		double[] z0 = polyline3dCenter[typeIndex].getZ();

		Point3d pointCenter = null;

		// 中心線と横断線の交点
		int index = 0;
		for (int i=1; i<n0; i++)
		{
			// 交差点チェック
			boolean result = Geom3d.getIntersection(x0[index], y0[index], z0[index],
				x0[i], y0[i], z0[i], pointL.x, pointL.y, pointR.x, pointR.y, true);

			if (result)
			{
				pointCenter = new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
				break;
			}

			index++;
		}

		if (pointCenter == null)
		{
			return;
		}

		// 種類名称
		String typeString = "";
		switch(typeIndex)
		{
		case 0: typeString = "平常時堆砂高"; break;
		case 1: typeString = "計画堆砂高"; break;
		case 2: typeString = "計画高水位"; break;
		case 3: typeString = "計画余裕高"; break;
		}

		// 堆砂範囲線との交点を求める
		Point3d pointLX = checkWithCross3(point3dX, pointL, typeIndex);
		Point3d pointRX = checkWithCross3(point3dX, pointR, typeIndex);

		// 左側チェック
		if (pointLX != null)
		{
			// Each side's extent point is found along the segment from the reference point to that
			// end. The difference is extent elevation minus center elevation, formatted with
			// DIGIT_PLACE digits.
			String string = crossName+" 左 "+typeString+" 標高差="+Fmt.fmt(pointLX.z-pointCenter.z, DIGIT_PLACE);
			DataSet dataSet = new DataSet(string, pointCenter, pointLX);
			arrayList.add(dataSet);

			// process2 passes null here, so in that path only the list is filled and no entry is
			// added directly.
			if (checkInfo != null)
			{
				Point3d point = new Point3d(pointLX.x, pointLX.y, pointCenter.z);
				Polyline3d polyline3d = new Polyline3d(3);
				polyline3d.add(pointCenter.x, pointCenter.y, pointCenter.z);
				polyline3d.add(pointLX.x, pointLX.y, pointCenter.z);
				polyline3d.add(pointLX.x, pointLX.y, pointLX.z);

				checkInfo.addInfo(0, string, null, point, polyline3d);
			}
		}

		// 右側チェック
		if (pointRX != null)
		{
			String string = crossName+" 右 "+typeString+" 標高差="+Fmt.fmt(pointRX.z-pointCenter.z, DIGIT_PLACE);
			DataSet dataSet = new DataSet(string, pointCenter, pointRX);
			arrayList.add(dataSet);

			if (checkInfo != null)
			{
				Point3d point = new Point3d(pointRX.x, pointRX.y, pointCenter.z);
				Polyline3d polyline3d = new Polyline3d(3);
				polyline3d.add(pointCenter.x, pointCenter.y, pointCenter.z);
				polyline3d.add(pointRX.x, pointRX.y, pointCenter.z);
				polyline3d.add(pointRX.x, pointRX.y, pointRX.z);

				checkInfo.addInfo(0, string, null, point, polyline3d);
			}
		}
	}

	/**
	* 線分と堆砂範囲線との交点を求める
	* @param pointA 始点座標
	* @param pointB 終点座標
	* @param typeIndex 堆砂高の種類
	* @return pointAに最も近い交点、なければnull
	*/
	private Point3d checkWithCross3(Point3d pointA, Point3d pointB, int typeIndex)
	{
		SectionCacheVertical sectionCacheVertical = SectionMediator.getCacheVertical();
		if (sectionCacheVertical == null)
		{
			Chk.wrt("SectionExtentAction::checkWidthCross3 null Vertical");
			return null;
		}

		Polyline3d[][] sectionExtentPolyline3d = sectionCacheVertical.getPolyline3dExtent();
		if (sectionExtentPolyline3d == null)
		{
			return null;
		}

		// polyline
		Polyline3d[] polyline3d = sectionExtentPolyline3d[typeIndex];
		if (polyline3d == null)
		{
			return null;
		}

		// 線から点を求める
		Point3d point = null;
		// Both the left and right extent lines are searched. A smaller Geom3d.parameterT replaces
		// the kept point, which the inline note describes as nearer pointA; for example, crossings
		// at 0.7 and then 0.3 keep the 0.3 point.
		double parameterT = 0.0;

		for (int i=0; i<2; i++)
		{
			if (polyline3d[i] == null) continue;

			int n0 = polyline3d[i].size();
			double[] x0 = polyline3d[i].getX();
			double[] y0 = polyline3d[i].getY();
			double[] z0 = polyline3d[i].getZ();

			int index = 0;
			for (int j=1; j<n0; j++)
			{
				// 交差点チェック
				boolean result = Geom3d.getIntersection(x0[index], y0[index], z0[index],
					x0[j], y0[j], z0[j], pointA.x, pointA.y, pointB.x, pointB.y, true);
				if (result)
				{
					if (point == null)
					{
						point = new Point3d(Geom3d.intersectionX, Geom3d.intersectionY, Geom3d.intersectionZ);
						parameterT = Geom3d.parameterT;
					}
					else
					{
						// pointAに近い位置
						if (Geom3d.parameterT < parameterT)
						{
							point.x = Geom3d.intersectionX;
							point.y = Geom3d.intersectionY;
							point.z = Geom3d.intersectionZ;

							parameterT = Geom3d.parameterT;
						}
					}
				}

				index++;
			}
		}

		return point;
	}

	/**
	* 支川csv検索
	* @param report ログ出力先
	* @return File配列
	*/
	final File[] searchBranch(Reportable report)
	{
		// 本川csvファイル
		File mainFile = SectionMediator.getOpenFile();
		// This works only when the open main file's name contains 本川.csv or 本川.CSV; the text
		// before it plus 支川 becomes the prefix. For example, A本川.csv gives the prefix A支川, which
		// matches A支川2.csv.
		if (mainFile == null) return null;

		String name = mainFile.getName();
		int index = name.indexOf("本川.csv");
		if (index == -1) index = name.indexOf("本川.CSV");
		if (index == -1) return null;

		String branchPrefix = name.substring(0, index)+"支川";

		// 同じフォルダの一個上のフォルダを全て検索する
		File parentFile0 = mainFile.getParentFile();
		// Every subfolder of the main file's grandparent folder is scanned one level deep, and
		// that includes the main file's own folder. A match must start with the prefix and have a
		// .csv or .CSV extension.
		File parentFile1 = parentFile0.getParentFile();
		File[] parentFileX = parentFile1.listFiles();

		ArrayList list = new ArrayList(10);
		for (int i=0; i<parentFileX.length; i++)
		{
			if (!parentFileX[i].isDirectory()) continue;

			File[] fileX = parentFileX[i].listFiles();
			if (fileX == null) continue;

			for (int j=0; j<fileX.length; j++)
			{
				String fileName = fileX[j].getName();

				// 拡張子チェック
				boolean flag = StringUtil.isSameExtension(fileName, ".csv") ||
					StringUtil.isSameExtension(fileName, ".CSV");

				if (!flag) continue;

				// 支川チェック
				index = fileName.indexOf(branchPrefix);
				// An indexOf result of 0 means the name begins with the prefix; a match further
				// inside the name is rejected.
				if (index != 0) continue;

				list.add(fileX[j]);
			}
		}

		int n = list.size();
		// With no match the method returns null, which actionPerformed reads as having no
		// branches.
		if (n == 0) return null;

		// log
		report.report(Reportable.REPORT, "本川から支川を特定");
		report.report(Reportable.REPORT, "本川 "+mainFile.getAbsolutePath());

		// 支川ファイル
		File[] branchFile = new File[n];
		for (int i=0; i<n; i++)
		{
			branchFile[i] = (File)list.get(i);

			// log
			report.report(Reportable.REPORT, "支川 "+branchFile[i].getAbsolutePath());
		}

		return branchFile;
	}

	/**
	* 支川と合成
	* @param sectionCacheVerticalMain 本川SectionCacheVertical
	* @param sectionCacheVerticalBranch 支川SectionCacheVertical
	* @param sectionData 本川SectionData
	* @param checkedInfo チェック済み情報
	* @param confirmInfo 確認情報
	*/
	private void mixBranch(SectionCacheVertical sectionCacheVerticalMain,
		SectionCacheVertical[] sectionCacheVerticalBranch, SectionData sectionData,
		CheckInfo checkedInfo, CheckInfo confirmInfo)
	{
		if (sectionCacheVerticalBranch == null) return;

		// Main and branch extents are each closed into one loop per type. Each branch loop is then
		// unioned into the main loop, so the main loop grows one branch at a time.
		Polyline3d[][] mainExtentPolyline3d = sectionCacheVerticalMain.getPolyline3dExtent();
		Polyline3d[] mainExtentLoop = makeExtentLoop(mainExtentPolyline3d);
		if (mainExtentLoop == null) return;

		boolean showOriginal = sectionExtentDialog.isShowOriginal();

		String[] nameList = {"平常時堆砂高", "計画堆砂高", "計画高水位", "計画余裕高"};
		boolean[] showX = new boolean[4];
		showX[0] = sectionExtentDialog.isShow0();
		showX[1] = sectionExtentDialog.isShow1();
		showX[2] = sectionExtentDialog.isShow2();
		showX[3] = sectionExtentDialog.isShow3();

		if (showOriginal)
		{
			for (int i=0; i<4; i++)
			{
				if (mainExtentPolyline3d[i] == null || mainExtentLoop[i] == null || !showX[i])
				{
					continue;
				}

				// The unmerged loops are listed only when the original-display option is on and
				// the type is selected.
				confirmInfo.addInfo(0, "本川の堆砂範囲線 "+nameList[i],
					mainExtentLoop[i], mainExtentPolyline3d[i][0].getLastPoint(), mainExtentLoop[i]);
			}
		}

		boolean mixed = false;

		int n = sectionCacheVerticalBranch.length;
		for (int j=0; j<n; j++)
		{
			if (sectionCacheVerticalBranch[j] == null) continue;

			Polyline3d[][] branchExtentPolyline3d = sectionCacheVerticalBranch[j].getPolyline3dExtent();
			Polyline3d[] branchExtentLoop = makeExtentLoop(branchExtentPolyline3d);
			if (branchExtentLoop == null) continue;

			if (showOriginal)
			{
				for (int i=0; i<4; i++)
				{
					if (branchExtentLoop[i] == null || !showX[i]) continue;

					confirmInfo.addInfo(0, "支川の堆砂範囲線 "+nameList[i],
						branchExtentLoop[i], branchExtentPolyline3d[i][0].getLastPoint(), branchExtentLoop[i]);
				}
			}

			for (int i=0; i<4; i++)
			{
				if (mainExtentLoop[i] == null || branchExtentLoop[i] == null) continue;

				// polygon union
				Area3d area3d = new Area3d(mainExtentLoop[i].size(), mainExtentLoop[i].getX(), mainExtentLoop[i].getY(), mainExtentLoop[i].getZ());
				Polyline3d[] unionPolyline3d = area3d.union(branchExtentLoop[i].size(),
					branchExtentLoop[i].getX(), branchExtentLoop[i].getY(), branchExtentLoop[i].getZ());

				if (unionPolyline3d == null)
				{
					Chk.wrt("SectionExtentAction::mixBranch null union");
					// A null union abandons the whole merge, leaving the extents that process3
					// stored in the main cache.
					return;
				}

				if (unionPolyline3d.length != 1)
				{
					Chk.wrt("SectionExtentAction::mixBranch union length"+unionPolyline3d.length);
				}

				// The polygon in the last position after sortByArea becomes the new main loop for
				// this type, including when the union returns several polygons.
				Polyline3d.sortByArea(unionPolyline3d);
				mainExtentLoop[i] = unionPolyline3d[unionPolyline3d.length-1];
				mixed = true;
			}
		}

		if (!mixed)
		{
			Chk.wrt("SectionExtentAction::mixBranch cannot mix branch");
			return;
		}

		// 中心線
		Polyline3d[] slopePolyline3d = sectionCacheVerticalMain.getPolyline3dCenter();

		// 下流に向かうflow polygon
		Polyline3d flowPolygon = sectionData.getFlowPolygon();

		String fileName = sectionData.getFileName();

		// 新しく計算
		final int layer = 0;
		// Each merged loop goes to makeExtentPolyline0 as a one-element boundary array. It is
		// split again into left and right lines from the vertex nearest the center line's end,
		// using layer 0 and no NIF data.
		final NIFData nifData = null;
		Polyline3d[] buffer = new Polyline3d[1];
		Polyline3d[][] polyline3dExtent = new Polyline3d[4][];
		for (int i=0; i<4; i++)
		{
			// Types without a merged loop stay null in the new array, and that array replaces
			// everything process3 stored.
			if (mainExtentLoop[i] == null) continue;

			buffer[0] = mainExtentLoop[i];

			Polyline3d[] polyline3d0 = makeExtentPolyline0(slopePolyline3d[i], buffer, flowPolygon,
				showX[i], layer, nameList[i], fileName, nifData, checkedInfo, confirmInfo);
			polyline3dExtent[i] = polyline3d0;
		}

		sectionCacheVerticalMain.setPolyline3dExtent(polyline3dExtent);
	}

	/**
	* 堆砂範囲線から閉じているポリゴンを作る
	* @param mainExtentPolyline3d 左右の堆砂範囲線
	* @return Polyline3d[]
	*/
	private Polyline3d[] makeExtentLoop(Polyline3d[][] mainExtentPolyline3d)
	{
		if (mainExtentPolyline3d == null)
		{
			Chk.wrt("SectionExtentAction::makeExtentLoop null polyline3d");
			return null;
		}

		// Each type gets a closed ring: the right line forward, then the left line backward from
		// its second-to-last point, then the right line's first point again. With a 4-point left
		// line and a 5-point right line, the ring has 5+3+1 = 9 points. The left line's last point
		// is skipped because, for an open boundary, both lines end at the same vertex.
		Polyline3d[] extentLoop = new Polyline3d[4];
		for (int i=0; i<4; i++)
		{
			if (mainExtentPolyline3d[i] == null ||
				mainExtentPolyline3d[i][0] == null ||
				mainExtentPolyline3d[i][1] == null)
			{
				continue;
			}

			int n0 = mainExtentPolyline3d[i][0].size();
			double[] x0 = mainExtentPolyline3d[i][0].getX();
			double[] y0 = mainExtentPolyline3d[i][0].getY();
			double[] z0 = mainExtentPolyline3d[i][0].getZ();

			int n1 = mainExtentPolyline3d[i][1].size();
			double[] x1 = mainExtentPolyline3d[i][1].getX();
			double[] y1 = mainExtentPolyline3d[i][1].getY();
			double[] z1 = mainExtentPolyline3d[i][1].getZ();

			extentLoop[i] = new Polyline3d(n0+n1);

			// 左右別に追加
			for (int j=0; j<n1; j++) extentLoop[i].add(x1[j], y1[j], z1[j]);
			for (int j=n0-2; j>=0; j--) extentLoop[i].add(x0[j], y0[j], z0[j]);
			extentLoop[i].add(x1[0], y1[0], z1[0]);
		}

		return extentLoop;
	}

	/////////////////////////////////////////////////////////////
	// DataSet
	/////////////////////////////////////////////////////////////
	/**
	* DataSet
	*/
	private class DataSet implements Comparable
	{
		/**
		 * Each entry holds one difference: its label, the center point C and the extent point E.
		 */
		String string;
		Point3d point3dC;
		Point3d point3dE;
		private double diffAbs;

		/**
		* コンストラクタ
		*/
		DataSet(String string, Point3d point3dC, Point3d point3dE)
		{
			this.string = string;
			this.point3dC = point3dC;
			this.point3dE = point3dE;

			// The absolute difference is fixed at construction, and later changes to either
			// point's z are not reflected.
			diffAbs = Math.abs(point3dE.z-point3dC.z);
		}

		/**
		* 降順
		*/
		public int compareTo(Object object)
		{
			DataSet dataSet = (DataSet)object;

			// Equal differences compare as 0, and the larger difference sorts first, giving
			// descending order; for example, 0.8, 2.5 and 1.1 sort to 2.5, 1.1, 0.8.
			if (diffAbs == dataSet.diffAbs) return 0;
			return (diffAbs > dataSet.diffAbs) ? -1 : 1;
		}
	}
}
