/*
 * A static hub for the section views. It holds the loaded section data, its map layer, the
 * computed longitudinal result, the array of cross results and the index of the cross being shown.
 * New data, post moves, map selections and undo/redo all recompute through
 * SectionMiscAction.processDisplaySection0, which hands its results back through setCache.
 * setCache then refreshes the two tab panels. The panels are created lazily by their getters, and
 * updatePanels skips any panel not yet created. OperatePanel turns a drag on the drawing into a
 * post move or a slope measurement.
 */
package ixdefen.main.section;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ixdefen.file.nif.NIFData;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.NIFScene;
import ixdefen.main.AppMediator;
import ixdefen.main.NIFMediator;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandLine;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 堰堤縦横断の調停者。読み込んだ断面情報、その地形(NIF)、縦断と横断の計算結果を持ち、
 * 縦断面・横断面のタブのパネルに描かせる。ポストの移動や元に戻すの後は計算し直す。
 */
public class SectionMediator {

	/** アプリケーション調停者 */
	private static AppMediator appMediator;
	/** 断面情報 */
	private static SectionData sectionData;
	/** 断面情報の線を表示するNIFの調停者 */
	private static NIFMediator nifMediator;
	/** 開いたファイル */
	private static File openFile;
	/** 縦断の計算結果 */
	private static SectionCacheVertical cacheVertical;
	/** 横断の計算結果 (横断番号の順) */
	private static SectionCacheCross[] cacheCross;
	/** 表示している横断 */
	private static int crossIndex;
	/** 縦断面・横断面のパネル */
	private static OperatePanel operatePanelVertical;
	private static OperatePanel operatePanelCross;

	/**
	 * All members are static, and the private constructor keeps the class from being instantiated.
	 */
	private SectionMediator() {
	}

	/**
	 * 縦断面のタブのパネル (最初の呼出しで作る)
	 */
	public static JPanel getSectionOperatePanelVertical() {
		// Created on the first call. Later calls return the same panel, which the static updates
		// then refresh.
		if (operatePanelVertical == null) {
			operatePanelVertical = new OperatePanel(true);
		}
		return operatePanelVertical;
	}

	/**
	 * 横断面のタブのパネル (最初の呼出しで作る)
	 */
	public static JPanel getSectionOperatePanelCross() {
		if (operatePanelCross == null) {
			operatePanelCross = new OperatePanel(false);
		}
		return operatePanelCross;
	}

	public static boolean hasData() {
		return sectionData != null;
	}

	/**
	 * 読み込んだ断面情報を持ち、TINがあれば縦横断を計算して表示する
	 * @param data 断面情報
	 * @param mediator 断面情報の線のNIF (null 可)
	 * @param file 開いたファイル
	 * @param app アプリケーション調停者
	 */
	public static void setSectionData(SectionData data, NIFMediator mediator, File file, AppMediator app) {
		// All caches and the cross index are reset before anything is drawn, so results from the
		// previous file are not shown with the new data.
		appMediator = app;
		sectionData = data;
		nifMediator = mediator;
		openFile = file;
		cacheVertical = null;
		cacheCross = null;
		crossIndex = 0;
		// With a TIN loaded, the computation path ends in setCache, which refreshes the panels.
		// Without a TIN, the panels are refreshed straight away with the now-empty caches.
		if (app.getTriPointTile(0) != null) {
			SectionMiscAction.processDisplaySection0(false, true, true, "開く 断面情報", app, null);
		} else {
			updatePanels(true);
		}
	}

	/**
	 * 断面情報とその表示を削除する
	 */
	public static void clearData(AppMediator app) {
		if (nifMediator != null) {
			// The map layer is removed while nifMediator is still known, before the fields are
			// cleared.
			app.deleteNIF(new NIFMediator[] {nifMediator}, false);
		}
		sectionData = null;
		nifMediator = null;
		openFile = null;
		cacheVertical = null;
		cacheCross = null;
		crossIndex = 0;
		updatePanels(true);
	}

	public static SectionData getSectionData() {
		return sectionData;
	}

	public static File getOpenFile() {
		return openFile;
	}

	/**
	 * 断面情報の線のNIFデータ
	 */
	public static NIFData getNifData() {
		return (nifMediator == null) ? null : nifMediator.getNifData();
	}

	static NIFScene getNifScene() {
		return (nifMediator == null) ? null : nifMediator.getNifScene();
	}

	public static SectionCacheVertical getCacheVertical() {
		return cacheVertical;
	}

	/**
	 * 計算した縦断と横断を設定して表示し直す
	 */
	static void setCache(SectionCacheVertical vertical, SectionCacheCross[] cross) {
		cacheVertical = vertical;
		cacheCross = cross;
		// Keeps the shown cross when it still exists. For example, index 5 stays at 5 when 8
		// crosses come back, but falls back to 0 when only 4 do.
		if (cacheCross == null || crossIndex >= cacheCross.length) {
			crossIndex = 0;
		}
		updatePanels(true);
	}

	/**
	 * 表示している横断
	 */
	public static SectionCacheCross getCacheCrossCurrent() {
		if (cacheCross == null || cacheCross.length == 0) {
			return null;
		}
		// setCache and moveCross keep crossIndex inside the array, so this access is valid
		// whenever the array is non-empty.
		return cacheCross[crossIndex];
	}

	/**
	 * 全ての横断
	 */
	public static SectionCacheCross[] getCrossCacheAll() {
		return cacheCross;
	}

	/**
	 * 表示している横断のポストの位置
	 */
	public static double[] getCrossPostW() {
		SectionCacheCross cross = getCacheCrossCurrent();
		return (cross == null) ? null : cross.getCrossPostW();
	}

	/**
	 * 表示している横断が縦断のポスト1と2の間にあるか (推定縦断線がある範囲)
	 */
	public static boolean isInsideVerticalPost() {
		SectionCacheCross cross = getCacheCrossCurrent();
		if (cross == null || sectionData == null) {
			return false;
		}
		double[] post = sectionData.getVerticalPost();
		int code = cross.getCrossPost().getCode();
		// Works whichever of posts 1 and 2 is larger. With post 1 = 80 and post 2 = 30, codes 30
		// through 80 are inside, both ends included.
		return Math.min(post[1], post[2]) <= code && code <= Math.max(post[1], post[2]);
	}

	/**
	 * 縦断のポストを動かして計算し直す
	 * @param target ポストの番号
	 * @param x 新しい縦断の距離
	 * @param bearing 操作の名前
	 */
	public static void changeVerticalPost(int target, double x, String bearing) {
		if (sectionData == null) {
			return;
		}
		// Writes into the array held by SectionData, so the new position is also what saveToFile
		// writes. The move is reported before recomputing.
		sectionData.getVerticalPost()[target] = x;
		reportStatus(bearing + " ポスト" + target + "=" + Fmt.fmt(x, 3));
		recalculate(bearing);
	}

	/**
	 * 表示している横断のポストを動かして計算し直す
	 * @param target ポストの番号
	 * @param x 新しい横断の距離
	 * @param y 推定河床の標高にする値
	 * @param doMovePostY 推定河床の標高も変える場合true
	 * @param bearing 操作の名前
	 */
	public static void changeCrossPost(int target, double x, double y, boolean doMovePostY, String bearing) {
		SectionCacheCross cross = getCacheCrossCurrent();
		if (cross == null) {
			return;
		}
		SectionCrossPost crossPost = cross.getCrossPost();
		double[] postW = cross.getCrossPostW();
		// Copies the cache's current positions into the stored cross post, replacing only target.
		// With four positions, getCrossPostW on that post becomes non-null, and the post positions
		// are then saved with the file.
		for (int i = 0; i < postW.length; i++) {
			crossPost.setCrossPostW(i, (i == target) ? x : postW[i]);
		}
		String message = bearing + " " + cross.getCrossName() + " ポスト" + target + "=" + Fmt.fmt(x, 3);
		if (doMovePostY) {
			// Index 3 of the cross values is the estimated riverbed elevation, so the dragged
			// height replaces it in the stored array.
			crossPost.getCrossPost()[3] = y;
			message += " 推定河床の標高=" + Fmt.fmt(y, 3);
		}
		reportStatus(message);
		recalculate(bearing);
	}

	/**
	 * ステータスバーとレポートに出す
	 */
	public static void reportStatus(String message) {
		// Does nothing before data has been loaded, because only setSectionData sets appMediator.
		if (appMediator == null) {
			return;
		}
		appMediator.getLandStatusBar().message(message);
		appMediator.getLandReport().report(Reportable.REPORT, message);
	}

	/**
	 * 縦断面・横断面の背景色
	 */
	public static void setBackground(Color color) {
		if (operatePanelVertical != null) {
			operatePanelVertical.sectionPanel.setBackground(color);
		}
		if (operatePanelCross != null) {
			operatePanelCross.sectionPanel.setBackground(color);
		}
	}

	/**
	 * 地図で選ばれた線。断面情報の流心線か天端の線なら計算し直す
	 */
	public static void setSelectedObject(Object object) {
		if (sectionData == null || object == null) {
			return;
		}
		// Compares by identity, so only the exact map elements held by the section data trigger a
		// recomputation.
		if (object == sectionData.getStreamNifPolyline() || object == sectionData.getFlowNifPolygon()) {
			recalculate("縦横断線再作図");
		}
	}

	/**
	 * 元に戻す・やり直しの後、編集された線で計算し直す
	 */
	public static void processAfterUndoRedo(String opName) {
		recalculate(opName);
	}

	private static void recalculate(String menuName) {
		// Without data or a TIN, nothing is recomputed and the panels keep their previous results.
		if (sectionData == null || appMediator == null || appMediator.getTriPointTile(0) == null) {
			return;
		}
		SectionMiscAction.processDisplaySection0(false, true, true, menuName, appMediator, null);
	}

	/**
	 * 表示する横断を前後に移す
	 */
	private static void moveCross(int delta) {
		if (cacheCross == null || cacheCross.length == 0) {
			return;
		}
		// Clamped to the array, so "previous" on the first cross and "next" on the last leave the
		// view unchanged. Only the cross panel is refreshed.
		crossIndex = Math.max(0, Math.min(cacheCross.length - 1, crossIndex + delta));
		updatePanels(false);
	}

	/**
	 * パネルのデータ範囲と表示を更新する
	 * @param withVertical 縦断のパネルも更新する場合true
	 */
	private static void updatePanels(boolean withVertical) {
		if (withVertical && operatePanelVertical != null) {
			Polyline2d present = (cacheVertical == null) ? null : cacheVertical.getPolyline2dPresent();
			operatePanelVertical.update(present, null);
		}
		if (operatePanelCross != null) {
			SectionCacheCross cross = getCacheCrossCurrent();
			// The label shows the name and a one-based position, so index 2 of 7 reads "(3/7)".
			// cacheCross is non-null whenever cross is.
			operatePanelCross.update((cross == null) ? null : cross.getPolyline2dPresent(),
					(cross == null) ? "" : cross.getCrossName() + " (" + (crossIndex + 1) + "/" + cacheCross.length + ")");
		}
	}

	/**
	 * 縦断面・横断面のタブのパネル。拡大縮小、縦方向の倍率、ポストの移動、勾配の計測
	 * (縦断)、表示する横断の切り替え(横断)を行う。
	 */
	static class OperatePanel extends JPanel {
		private static final long serialVersionUID = 1L;

		/**
		 * Chooses which buttons are built and which cached line getPresent returns.
		 */
		private final boolean isVertical;
		private final SectionSectionPanel sectionPanel;
		private final JScrollPane jScrollPane = new JScrollPane();
		private final JLabel jLabelCross = new JLabel();
		private final JCheckBox jCheckBoxMovePostY = new JCheckBox("推定河床の高さも移動");
		/**
		 * The selected text is parsed to a number and passed to the drawing as the vertical scale
		 * ratio.
		 */
		private final JComboBox<String> jComboBoxRatio = new JComboBox<String>(new String[] {"1", "2", "5", "10"});

		OperatePanel(boolean isVertical) {
			this.isVertical = isVertical;
			sectionPanel = new SectionSectionPanel(isVertical);
			setLayout(new BorderLayout());
			JPanel jPanelNorth = new JPanel(new FlowLayout(FlowLayout.LEFT));
			jPanelNorth.add(createButton("２倍拡大", e -> sectionPanel.centerZoom(2.0, null)));
			jPanelNorth.add(createButton("２分の１縮小", e -> sectionPanel.centerZoom(0.5, null)));
			// Refits the view to the current data. The null name leaves the cross label unchanged.
			jPanelNorth.add(createButton("中央へ", e -> update(getPresent(), null)));
			jPanelNorth.add(new JLabel("縦の倍率"));
			jComboBoxRatio.addActionListener(e -> sectionPanel.setVerticalScaleRatio(
					StringUtil.parseDouble((String) jComboBoxRatio.getSelectedItem())));
			jPanelNorth.add(jComboBoxRatio);
			// Each press starts a new drag operation, which installs itself as the drawing's
			// rubber band listener.
			jPanelNorth.add(createButton("ポスト移動", e -> new OperationLine(true)));
			if (isVertical) {
				jPanelNorth.add(createButton("勾配計測", e -> new OperationLine(false)));
			} else {
				jPanelNorth.add(jCheckBoxMovePostY);
				jPanelNorth.add(createButton("前の横断", e -> moveCross(-1)));
				jPanelNorth.add(createButton("次の横断", e -> moveCross(1)));
				jPanelNorth.add(jLabelCross);
			}
			add(jPanelNorth, BorderLayout.NORTH);
			jScrollPane.setViewportView(sectionPanel);
			add(jScrollPane, BorderLayout.CENTER);
			sectionPanel.initialize(jScrollPane);
		}

		private static JButton createButton(String text, ActionListener listener) {
			JButton jButton = new JButton(text);
			jButton.addActionListener(listener);
			return jButton;
		}

		private Polyline2d getPresent() {
			if (isVertical) {
				return (cacheVertical == null) ? null : cacheVertical.getPolyline2dPresent();
			}
			SectionCacheCross cross = getCacheCrossCurrent();
			return (cross == null) ? null : cross.getPolyline2dPresent();
		}

		/**
		 * データの範囲に表示を合わせて描き直す
		 * @param present 現況の線 (null ならデータなし)
		 * @param crossName 横断の名前 (null なら変えない)
		 */
		void update(Polyline2d present, String crossName) {
			if (crossName != null) {
				jLabelCross.setText(crossName);
			}
			// With no data, the previous view rectangle is kept and only a repaint happens.
			if (present != null) {
				Rect2d rect2d = new Rect2d();
				// The rectangle starts empty and is grown to the present line's extent, so the
				// view is fitted to that line.
				rect2d.expand(present);
				sectionPanel.setDataRectangle(rect2d);
			}
			sectionPanel.repaint();
		}

		/**
		 * 断面図の上をドラッグする操作。ポスト移動か勾配計測
		 */
		private class OperationLine implements Rubberbandable {
			private final boolean isMovePost;

			OperationLine(boolean isMovePost) {
				this.isMovePost = isMovePost;
				// The crosshair pushed here is popped in rubberbandEnded.
				sectionPanel.cursorPushCrosshair();
				sectionPanel.setRubberband(new RubberbandLine(), this);
			}

			public void rubberbandEnded(Rubberband rubberband) {
				Point start = rubberband.getAnchor();
				Point end = rubberband.getEnd();
				// The cursor and rubber band are cleared before the points are checked. A drag
				// that ends without both points therefore still leaves the panel in its normal
				// state.
				sectionPanel.cursorPopAll();
				sectionPanel.setRubberband(null, null);
				if (start == null || end == null) {
					return;
				}
				String bearing = isVertical ? "縦断" : "横断";
				if (isMovePost) {
					// The move-height box is added only to the cross panel. On the vertical panel
					// it cannot be ticked, so the height never moves there.
					sectionPanel.movePost(jCheckBoxMovePostY.isSelected(), start.x, start.y, end.x, end.y,
							bearing + " ポスト移動");
				} else {
					sectionPanel.calcSlope(start.x, start.y, end.x, end.y, bearing);
				}
			}
		}
	}
}
