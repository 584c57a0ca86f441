/*
 * A menu action that turns the 2D polylines in every loaded DXF into 3D ones in a single batch,
 * using the elevations of reference-layer contours and, optionally, a TIN. processDialog refuses
 * to run without DXF data and shows a reusable options dialog. process00 reads that dialog,
 * reports the settings, builds one ContourIntersect and passes everything to process01, which
 * walks every file, layer and polyline. The per-polyline work and the undo entries come from
 * DXFTo3DUtil; process01 only filters, counts, and records in checkInfo each polyline that
 * produced no undo entry.
 */
package ixdefen.main.dxf;

import java.util.ArrayList;
import java.util.HashSet;

import ixdefen.contour.ContourIntersect;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * DXFを一括で三次元化
 * <p>
 * 読み込んだDXFの２次元のポリラインを、参照するレイヤの３次元の等高線と交わる位置の標高で、
 * 一括して三次元化します(Undo可能)。交点を頂点として加え、交点の無い頂点は前後の標高で補間します。
 * 指定すればTINの標高でも補います。
 * @see DXFTo3DUtil
 */
public class DXFTo3DBatchAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DXFを一括で三次元化";

	/**
	 * Built on first use and kept, so later runs show the previous inputs.
	 */
	private DXFTo3DBatchDialog dxfTo3DBatchDialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスがあるか
	 * @param appMediator 本アプリのインスタンス
	 */
	public DXFTo3DBatchAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		// A license found at run time only ever raises hasLicense to true; it is never reset here.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		if (dxfDataArray == null || dxfDataArray.length == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DXFファイルがありません", "DXFTo3DBatchDialog", landFrame);
			return false;
		}
		// Creation, pack and centring happen once; initialize runs on both paths before every
		// showing.
		if (dxfTo3DBatchDialog == null) {
			dxfTo3DBatchDialog = new DXFTo3DBatchDialog(MENU_NAME, Util.getClassName(), null, appMediator);
			dxfTo3DBatchDialog.initialize();
			dxfTo3DBatchDialog.pack();
			dxfTo3DBatchDialog.setLocationToCenter(landFrame);
		} else {
			dxfTo3DBatchDialog.initialize();
		}
		dxfTo3DBatchDialog.setVisible(true);
		return dxfTo3DBatchDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		String[] referLayers = splitLayerName(dxfTo3DBatchDialog.getReferLayer());
		String[] targetLayers = splitLayerName(dxfTo3DBatchDialog.getTargetLayer());
		// When the TIN option is on but no TIN exists, the value stays null and a warning is
		// reported, so only contours are used.
		TriPointTile tinPointTile = dxfTo3DBatchDialog.isUseTin() ? appMediator.getTriPointTile(0) : null;
		if (dxfTo3DBatchDialog.isUseTin() && tinPointTile == null) {
			landReport.report(Reportable.WARNING, "TINがないので、等高線だけを参照します");
		}
		landReport.report(Reportable.REPORT, "参照する等高線のレイヤ = " + dxfTo3DBatchDialog.getReferLayer());
		landReport.report(Reportable.REPORT, "三次元化するレイヤ = "
				+ (targetLayers.length == 0 ? "参照以外のすべて" : dxfTo3DBatchDialog.getTargetLayer()));
		// Built once and shared by every polyline of every file in process01.
		ContourIntersect contourIntersect = DXFTo3DUtil.createContourIntersect(referLayers, tinPointTile,
				dxfTo3DBatchDialog.isGridInterpolation(), appMediator);
		int[] count = process01(appMediator.getDxfDataArray(), referLayers, targetLayers, contourIntersect,
				tinPointTile, dxfTo3DBatchDialog.isFillUndef(), dxfTo3DBatchDialog.isFillByUndefEdge(),
				checkInfo, geoStateEdit);
		landReport.report(Reportable.REPORT, "三次元化したポリライン数 = " + count[0] + " / " + count[1]);
		return true;
	}

	/**
	 * 対象のレイヤの２次元のポリラインを三次元化する
	 * @param checkInfo 三次元化できなかったポリラインを挙げる
	 * @return [0] 三次元化したポリライン数、[1] 対象のポリライン数
	 */
	static int[] process01(DXFData[] dxfDataArray, String[] referLayers, String[] targetLayers,
			ContourIntersect contourIntersect, TriPointTile tinPointTile, boolean isFillUndef,
			boolean isFillByUndefEdge, CheckInfo checkInfo, GeoStateEdit geoStateEdit) {
		HashSet<String> referSet = toSet(referLayers);
		HashSet<String> targetSet = toSet(targetLayers);
		ArrayList listUndo = new ArrayList();
		int countTarget = 0;
		for (int i = 0; dxfDataArray != null && i < dxfDataArray.length; i++) {
			DXFLayer[] layers = dxfDataArray[i].getDxfLayer();
			for (int j = 0; layers != null && j < layers.length; j++) {
				String layerName = layers[j].getLayerName();
				// Example: with reference "CONT" and no targets, layer "ROAD" is processed and
				// "CONT" is skipped; with targets "ROAD", only "ROAD" is processed, whatever the
				// reference list holds.
				if (targetSet.isEmpty() ? referSet.contains(layerName) : !targetSet.contains(layerName)) {
					continue;
				}
				DXFPolyline[] polylines = layers[j].getPolylineArray();
				for (int k = 0; polylines != null && k < polylines.length; k++) {
					// Polylines that are already 3D, or have fewer than two points, are neither
					// counted nor processed.
					if (polylines[k].is3D() || polylines[k].getCount() < 2) {
						continue;
					}
					countTarget++;
					// Detects success by the growth of listUndo: if the call added no undo entry,
					// the polyline is recorded in checkInfo with a 1-based sequence number.
					int sizeUndo = listUndo.size();
					DXFTo3DUtil.processDxfPolylineContour(polylines[k], isFillUndef, isFillByUndefEdge,
							tinPointTile != null, true, true, false, contourIntersect, tinPointTile, geoStateEdit,
							listUndo, false);
					if (listUndo.size() == sizeUndo) {
						// 交わる等高線が無い
						checkInfo.addInfo(checkInfo.size() + 1, dxfDataArray[i].getFileName() + " レイヤ=「" + layerName
								+ "」 等高線と交わらないので三次元化できません", polylines[k],
								polylines[k].getFirstPoint(), polylines[k].createPolyline3d());
					}
				}
			}
		}
		// The first value is the total size of listUndo, and the second is the count of eligible
		// 2D polylines.
		return new int[] { listUndo.size(), countTarget };
	}

	/** カンマ区切りのレイヤ名 */
	static String[] splitLayerName(String names) {
		ArrayList<String> list = new ArrayList<String>();
		// Names must not be null. Example: " A, ,B " gives ["A", "B"], and an empty string gives
		// an empty array, which process01 reads as no target layers.
		for (String name : names.split(",")) {
			if (name.trim().length() > 0) {
				list.add(name.trim());
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Duplicate names collapse into one entry; matching is exact and case-sensitive.
	 */
	private static HashSet<String> toSet(String[] names) {
		HashSet<String> set = new HashSet<String>();
		for (int i = 0; i < names.length; i++) {
			set.add(names[i]);
		}
		return set;
	}
}
