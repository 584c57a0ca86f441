/*
 * Menu actions for the section data, plus the shared computation that draws the results on the
 * map. processDisplaySection0 checks for data and a TIN, then calls processDisplaySection1. That
 * call clears the section layers, computes and draws the longitudinal profile, and builds one
 * cross result per cross post. The results are then handed to SectionMediator.setCache.
 * displayPolyline adds each line to the section's NIF data and, when a scene exists, to its 3D
 * view. The DXF and DM save actions write every current polyline in that NIF data.
 */
package ixdefen.main.section;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JMenu;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileFilter;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.NIFScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 堰堤縦横断のその他のメニュー(縦横断線再作図、縦横断線のDXF・DM保存)と、
 * 縦横断を計算して地図に表示する処理、縦横断のメニューの作成。
 * <p>
 * 地図の線のレイヤ: 2 現況縦断線、3 現況横断線、20-23 堆砂線、30-33 堆砂範囲線
 */
public class SectionMiscAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME_DISPLAY = "縦横断線再作図";
	static final String MENU_NAME_DXF = "DXF保存 縦横断線";
	static final String MENU_NAME_DM = "DM保存 縦横断線";

	/** 地図の線のレイヤ */
	static final int LAYER_VERTICAL = 2;
	static final int LAYER_CROSS = 3;
	/**
	 * Center lines use LAYER_CENTER plus the type index, giving one layer per type below
	 * SectionCacheVertical.TYPE_COUNT.
	 */
	static final int LAYER_CENTER = 20;

	/** DM保存の分類コード */
	private static final int DM_CLASS_CODE = 9999;

	private final String menuName;
	private final AppMediator appMediator;
	/**
	 * Created on the first save and reused afterwards. Its title and filter are set once, and each
	 * action owns its own chooser.
	 */
	private JFileChooser fileChooser;

	/**
	 * @param menuName メニュー名 (MENU_NAME_*)
	 * @param appMediator アプリケーション調停者
	 */
	SectionMiscAction(String menuName, AppMediator appMediator) {
		// The menu text adds an ellipsis but menuName stays bare, because actionPerformed compares
		// it with the MENU_NAME constants.
		super(menuName + "...");
		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	/**
	 * 縦横断のメニュー: 縦横断線再作図、堆砂範囲線計算
	 */
	public static JMenu createSectionMenu(AppMediator appMediator) {
		JMenu jMenu = new JMenu("縦横断");
		jMenu.add(new SectionMiscAction(MENU_NAME_DISPLAY, appMediator));
		jMenu.add(new SectionExtentAction(appMediator));
		return jMenu;
	}

	/**
	 * DMのメニュー: 縦横断線のDM保存
	 */
	public static JMenu createDmMenu(AppMediator appMediator) {
		JMenu jMenu = new JMenu("DM");
		jMenu.add(new SectionMiscAction(MENU_NAME_DM, appMediator));
		return jMenu;
	}

	/**
	 * DXFのメニュー: 縦横断線のDXF保存
	 */
	public static JMenu createDxfMenu(AppMediator appMediator) {
		JMenu jMenu = new JMenu("DXF");
		jMenu.add(new SectionMiscAction(MENU_NAME_DXF, appMediator));
		return jMenu;
	}

	public void actionPerformed(ActionEvent e) {
		// Every item on these menus needs loaded section data first.
		if (!SectionMediator.hasData()) {
			appMediator.showWarningDialog(menuName, "断面情報データがありません");
			return;
		}
		if (menuName.equals(MENU_NAME_DISPLAY)) {
			processDisplaySection0(true, true, true, menuName, appMediator, null);
			// Redraws the map here. The automatic recomputes through SectionMediator do not call
			// updateDraw.
			appMediator.updateDraw();
		} else if (menuName.equals(MENU_NAME_DXF)) {
			File file = selectFile("dxf", new DXFFileFilter(12));
			if (file != null) {
				saveDxf(file);
			}
		} else if (menuName.equals(MENU_NAME_DM)) {
			DMData[] dmDataArray = appMediator.getDmDataArray();
			if (dmDataArray == null) {
				appMediator.showWarningDialog(menuName, "図郭と座標系を決めるDMを参照してください");
				return;
			}
			File file = selectFile("dm", new DMFileFilter());
			if (file != null) {
				// The first DM supplies the frame and the coordinate system of the saved file.
				saveDm(dmDataArray[0], file);
			}
		}
	}

	private File selectFile(String extension, javax.swing.filechooser.FileFilter fileFilter) {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			fileChooser.setDialogTitle(menuName);
			SwingUtil.increaseFileChooserHeight(fileChooser);
			appMediator.updateCurrentDirectory(fileChooser, 4);
			fileChooser.setFileFilter(fileFilter);
		}
		if (fileChooser.showSaveDialog(appMediator.getLandFrame()) != JFileChooser.APPROVE_OPTION
				|| fileChooser.getSelectedFile() == null) {
			// A cancelled dialog or an empty selection returns null, and nothing is saved.
			return null;
		}
		// The extension is added to the chosen path before the File is created.
		return new File(StringUtil.appendExtension(fileChooser.getSelectedFile().getAbsolutePath(), extension, false));
	}

	/**
	 * 地図に表示している縦横断の線 (削除されていない線)
	 */
	private static NIFPolyline[] getSectionPolyline() {
		NIFData nifData = SectionMediator.getNifData();
		return (nifData == null) ? null : nifData.getNifPolyline();
	}

	/**
	 * 縦横断の線をレイヤ別(SECTION_レイヤ番号)に3次元のDXFで保存する
	 */
	private void saveDxf(File file) {
		NIFPolyline[] polyline = getSectionPolyline();
		if (polyline == null) {
			appMediator.showWarningDialog(menuName, "保存する縦横断線がありません");
			return;
		}
		Rect3d rect3d = new Rect3d();
		// The same Rect3d given to DXFData is expanded by every line in the loop below.
		DXFData dxfData = new DXFData(rect3d, file.getName(), file.getAbsolutePath());
		for (int i = 0; i < polyline.length; i++) {
			int layerCode = polyline[i].getLayerCode();
			String layerName = "SECTION_" + layerCode;
			// Colors cycle from 1 to 7 by layer: layer 2 gets 3, layer 3 gets 4, layer 20 gets 7
			// and layer 21 gets 1.
			int colorNumber = layerCode % 7 + 1;
			dxfData.addLayer(layerName, colorNumber, 0);
			Polyline3d polyline3d = polyline[i].createPolyline3d();
			dxfData.addPolyline(polyline3d, layerName, colorNumber);
			rect3d.expand(polyline3d);
		}
		LandReport landReport = appMediator.getLandReport();
		if (dxfData.writeToFile(file.getAbsolutePath(), null, !AppOpt.isLicenseOK(), landReport)) {
			// The save is reported only when writeToFile returns true.
			landReport.reportSave(file, menuName + " 線の数=" + polyline.length);
		}
	}

	/**
	 * 縦横断の線を参照しているDMの図郭と座標系で拡張DMに保存する
	 * @param dmData 図郭と座標系のDM
	 */
	private void saveDm(DMData dmData, File file) {
		NIFPolyline[] polyline = getSectionPolyline();
		if (polyline == null) {
			appMediator.showWarningDialog(menuName, "保存する縦横断線がありません");
			return;
		}
		DMData saveData = dmData.createForTin();
		// All lines go into a single group under DM_CLASS_CODE, inside a DM built from the
		// referenced one by createForTin.
		DMGroup dmGroup = new DMGroup(DM_CLASS_CODE, 1, null, dmData.getFirstDigitalKind(), saveData);
		for (int i = 0; i < polyline.length; i++) {
			dmGroup.addElement(new DMPolyline(null, DM_CLASS_CODE, polyline[i].createPolyline3d(), true, saveData));
		}
		saveData.addGroup1(dmGroup);
		saveData.setDataRect3d();
		DMWriter dmWriter = new DMWriter(saveData, dmData.getPointHasCoordRecord(), dmData.getPointHasCoordRecord(),
				dmData.getTypicalPointZero(), dmData.getAttributeValueSpace());
		dmWriter.setUp();
		LandReport landReport = appMediator.getLandReport();
		// The format argument follows the referenced DM: 1 when it came from extended DM,
		// otherwise 2.
		if (dmWriter.writeDmFile(file.getAbsolutePath(), dmData.isFromExtendDm() ? 1 : 2, landReport, false)) {
			landReport.reportSave(file, menuName + " 線の数=" + polyline.length);
		}
	}

	/**
	 * 開いている断面情報と最初のTINで縦横断を計算し、地図に表示する
	 * @param showCenter 堆砂線を表示する場合true
	 * @param showVertical 現況縦断線を表示する場合true
	 * @param showCross 現況横断線を表示する場合true
	 * @param menuName メニュー名 (レポート用)
	 * @param appMediator アプリケーション調停者
	 * @param checkInfo 計算できない横断を加える (null 可)
	 */
	public static void processDisplaySection0(boolean showCenter, boolean showVertical, boolean showCross,
			String menuName, AppMediator appMediator, CheckInfo checkInfo) {
		SectionData sectionData = SectionMediator.getSectionData();
		if (sectionData == null) {
			return;
		}
		if (appMediator.getTriPointTile(0) == null) {
			appMediator.showWarningDialog(menuName, "TINデータがありません");
			return;
		}
		SectionCacheVertical cacheVertical = new SectionCacheVertical();
		// Uses the data's own present slope, always computes crosses, and draws into the
		// mediator's NIF data.
		SectionCacheCross[] cacheCross = processDisplaySection1(showCenter, sectionData.getPresentSlope(), sectionData,
				cacheVertical, showVertical, true, showCross, checkInfo, appMediator, SectionMediator.getNifData());
		// setCache runs even when cacheCross is null after a failed longitudinal step, so the
		// panels still refresh.
		SectionMediator.setCache(cacheVertical, cacheCross);
		appMediator.getLandReport().report(Reportable.REPORT, menuName + " 横断の数=" + (cacheCross == null ? 0 : cacheCross.length));
	}

	/**
	 * 断面情報の縦断と横断を計算し、NIFに表示する
	 * @param showCenter 堆砂線を表示する場合true
	 * @param presentSlope 堆砂勾配を求める現況勾配 (1/n の n)
	 * @param sectionData 断面情報
	 * @param cacheVertical 縦断の計算結果を入れる
	 * @param showVertical 現況縦断線を表示する場合true
	 * @param isCross 横断も計算する場合true
	 * @param showCross 現況横断線を表示する場合true
	 * @param checkInfo 計算できない横断を加える (null 可)
	 * @param appMediator アプリケーション調停者
	 * @param nifData 表示するNIF (null なら表示しない)
	 * @return 計算できた横断 (横断番号の順)、計算しない場合や縦断ができない場合 null
	 */
	public static SectionCacheCross[] processDisplaySection1(boolean showCenter, double presentSlope,
			SectionData sectionData, SectionCacheVertical cacheVertical, boolean showVertical, boolean isCross,
			boolean showCross, CheckInfo checkInfo, AppMediator appMediator, NIFData nifData) {
		TriPointTile tile = appMediator.getTriPointTile(0);
		if (nifData != null) {
			// Old section lines are marked deleted before computing, so a failed computation
			// leaves none of them on the map.
			nifData.setPolylineDeleted(LAYER_VERTICAL);
			nifData.setPolylineDeleted(LAYER_CROSS);
			for (int k = 0; k < SectionCacheVertical.TYPE_COUNT; k++) {
				nifData.setPolylineDeleted(LAYER_CENTER + k);
			}
		}
		// The crosses depend on the longitudinal result. If it cannot be built, a warning is
		// reported and null is returned with no crosses.
		if (tile == null || !cacheVertical.calculate(sectionData, presentSlope, tile)) {
			appMediator.getLandReport().report(Reportable.WARNING, sectionData.getFileName() + " 流心線の縦断がTINの上で作れません");
			return null;
		}
		if (nifData != null && showVertical) {
			displayPolyline(LAYER_VERTICAL, 0L, 0, cacheVertical.getPolyline3dPresent());
		}
		Polyline3d[] center = cacheVertical.getPolyline3dCenter();
		if (nifData != null && showCenter && center != null) {
			for (int k = 0; k < center.length; k++) {
				displayPolyline(LAYER_CENTER + k, 0L, 0, center[k]);
			}
		}
		// A caller that wants only the longitudinal result stops here after drawing.
		if (!isCross) {
			return null;
		}
		SectionCrossPost[] crossPost = sectionData.getCrossPostArray();
		ArrayList list = new ArrayList(crossPost.length);
		for (int i = 0; i < crossPost.length; i++) {
			// A null result is reported with its code and skipped. The returned array can
			// therefore be shorter than crossPost, and its indices need not match.
			SectionCacheCross cross = SectionCacheCross.create(sectionData, crossPost[i], cacheVertical, tile);
			if (cross == null) {
				String message = sectionData.getFileName() + " 横断" + crossPost[i].getCode()
						+ " 流心線の範囲外かTINの外で作れません";
				appMediator.getLandReport().report(Reportable.WARNING, message);
				if (checkInfo != null) {
					// The check entry is placed at the reference point.
					checkInfo.addInfo(message, null, sectionData.getFlowPoint());
				}
				continue;
			}
			list.add(cross);
			if (nifData != null && showCross) {
				// The left half is cloned before reversing so the cached line is not changed. The
				// right half is then appended from index 1, skipping its first point. For example,
				// 3 left points and 4 right points give one 6-point line keyed by the cross code.
				Polyline3d line = (Polyline3d) cross.getPolyline3dPresentL().clone();
				line.reverse();
				Polyline3d right = cross.getPolyline3dPresentR();
				for (int j = 1; j < right.size(); j++) {
					line.add(right.getX()[j], right.getY()[j], right.getZ()[j]);
				}
				displayPolyline(LAYER_CROSS, crossPost[i].getCode(), 0, line);
			}
		}
		// The list follows crossPost, so the result is in code order.
		return (SectionCacheCross[]) list.toArray(new SectionCacheCross[list.size()]);
	}

	/**
	 * 縦横断の線をNIFのレイヤに加え、3次元表示にも加える
	 * @param layer レイヤ
	 * @param keyCode キーコード
	 * @param lineType ラインタイプ
	 * @param polyline3d 線
	 */
	public static void displayPolyline(int layer, long keyCode, int lineType, Polyline3d polyline3d) {
		NIFData nifData = SectionMediator.getNifData();
		// Returns without drawing when there is no NIF data, no line, or fewer than two points.
		if (nifData == null || polyline3d == null || polyline3d.size() < 2) {
			return;
		}
		NIFPolyline polyline = nifData.addPolyline(layer, keyCode, lineType, polyline3d.size(),
				polyline3d.getX(), polyline3d.getY(), polyline3d.getZ(), true);
		NIFScene nifScene = SectionMediator.getNifScene();
		if (nifScene != null) {
			// The 3D proxy and the scene are attached to the new polyline only when a scene
			// exists, so lines in a layer without a scene are kept in the NIF data alone.
			polyline.setLinesProxy(nifScene.addPolyline(polyline.getTypeCode(), layer, 3, polyline.getCount(),
					polyline.getX(), polyline.getY(), polyline.getZ(), polyline.getUpShift()));
			polyline.setNifScene(nifScene);
		}
	}
}
