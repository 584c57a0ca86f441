/*
 * Turns the polygons and annotations of all open NIF2 data into parcel records and shared boundary
 * points, then writes .pnt and .pol files derived from the chosen path. processDialog must run
 * first: it checks that NIF2 data is open, asks about the license, and shows a reused
 * NIFToLF2Dialog whose fields process00 reads. createLf2Data filters by layer through parseLayers
 * and isLayer, names each polygon from the first annotation inside it, and merges vertices through
 * one shared point map. Polygons without a name annotation are collected in checkInfo.
 */
package ixdefen.main;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2PntRec;
import ixdefen.file.lf2.LF2PolWriter;
import ixdefen.file.lf2.LF2Writer;
import ixdefen.file.nif.NIFAnnotation;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 筆・長狭物図形情報ファイル等作成(NIF2から)
 * 開いているNIF2のポリゴンを筆・長狭物とし、ポリゴンの中にある注記を地番として、
 * 地籍フォーマット2000の筆・長狭物図形情報ファイル(.pol)と筆界点情報ファイル(.pnt)を作成する。
 * 同じ位置の頂点は1つの筆界点にする。NIF2のファイル名が「大字コード_小字コード.dat」なら、そのコードを筆に設定する。
 */
public class NIFToLF2Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Created on first use and kept, so field values from one run appear in the next; process00
	 * reads from it and needs processDialog to have created it.
	 */
	private NIFToLF2Dialog nifToLf2Dialog;

	/**
	 * コンストラクタ
	 * @param menuName メニュー名
	 * @param hasLicense ライセンスがある場合true
	 * @param appMediator AppMediator
	 */
	public NIFToLF2Action(String menuName, boolean hasLicense, AppMediator appMediator) {
		super(menuName, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		ArrayList nifMediatorList = appMediator.getNifMediatorList();
		if (nifMediatorList == null || nifMediatorList.size() == 0) {
			OkHelpDialog.showDialog(menuName, "NIF2ファイルが開かれていません", "NIFToLF2Dialog", landFrame);
			return false;
		}
		// Without a license the user may still go on; process00 then passes removeLicense to the
		// .pol writer.
		if (!hasLicense && !AppOpt.isLicenseOK()) {
			if (!appMediator.showConfirmDialog(menuName, "ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}
		// Packing and centering happen only when the dialog is first built; later runs reset the
		// OK flag and keep the old position.
		if (nifToLf2Dialog == null) {
			nifToLf2Dialog = new NIFToLF2Dialog(menuName, Util.getClassName(), null, appMediator);
			nifToLf2Dialog.initialize();
			nifToLf2Dialog.pack();
			nifToLf2Dialog.setLocationToCenter(landFrame);
		} else {
			nifToLf2Dialog.initialize();
		}
		// Blocks here because the dialog is modal; isOK is read only after it is disposed.
		nifToLf2Dialog.setVisible(true);
		return nifToLf2Dialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, Rect3d rect3d) {
		ArrayList nifMediatorList = appMediator.getNifMediatorList();
		// One NIFData per open mediator, in list order, which also sets the order in which points
		// are numbered.
		NIFData[] nifDataArray = new NIFData[nifMediatorList.size()];
		for (int i = 0; i < nifDataArray.length; i++) {
			nifDataArray[i] = ((NIFMediator) nifMediatorList.get(i)).getNifData();
		}
		// The path is the dialog field as typed; the dialog's checkValid has required it to pass
		// SwingUtil.checkString.
		File file = new File(nifToLf2Dialog.getSaveLf2());
		LF2Data lf2Data = createLf2Data(nifDataArray, parseLayers(nifToLf2Dialog.getPolygonLayer()),
				parseLayers(nifToLf2Dialog.getAnnotationLayer()), file, checkInfo);
		landReport.report(Reportable.REPORT, "筆・長狭物の数 = " + lf2Data.getFieldList().size() + " 筆界点の数 = " + lf2Data.getPntList().size());
		if (checkInfo.size() > 0) {
			landReport.report(Reportable.WARNING, "地番の注記が無い筆・長狭物の数 = " + checkInfo.size());
		}
		// With no polygons nothing is written, yet true is returned after the warning.
		if (lf2Data.getFieldList().size() == 0) {
			landReport.report(Reportable.WARNING, "筆・長狭物にするポリゴンがありません");
			return true;
		}
		boolean removeLicense = !hasLicense && !AppOpt.isLicenseOK();
		String savePnt = StringUtil.getChangedExtension(file.getAbsolutePath(), "pnt");
		// Each writer's boolean only decides whether the success message is reported; process00
		// returns true either way.
		if (new LF2Writer().writePntFile(savePnt, lf2Data, 0, false, true, true, landReport)) {
			landReport.report(Reportable.REPORT, savePnt + "(筆界点情報ファイル)を保存しました");
		}
		String savePol = StringUtil.getChangedExtension(file.getAbsolutePath(), "pol");
		if (new LF2PolWriter().writePolFile(savePol, lf2Data, false, true, removeLicense, landReport)) {
			landReport.report(Reportable.REPORT, savePol + "(筆・長狭物図形情報ファイル)を保存しました");
		}
		return true;
	}

	/**
	 * カンマ区切りのレイヤコード
	 * @return レイヤコード (空欄はnull = 全て)
	 */
	static int[] parseLayers(String string) {
		if (string == null || string.trim().length() == 0) {
			return null;
		}
		// Separators are runs of commas, ideographic commas and whitespace, so "1, 2、3" gives {1,
		// 2, 3}. A leading separator yields an empty first token that the length check drops; text
		// made only of separators gives an empty array, which matches no layer, unlike null, which
		// matches all.
		String[] tokens = string.split("[,、\\s]+");
		ArrayList<Integer> list = new ArrayList<Integer>(tokens.length);
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].length() > 0) {
				list.add(StringUtil.parseInt(tokens[i]));
			}
		}
		int[] layers = new int[list.size()];
		for (int i = 0; i < layers.length; i++) {
			layers[i] = list.get(i);
		}
		return layers;
	}

	/**
	 * Null means every layer; otherwise a linear scan, so an empty array matches nothing.
	 */
	private static boolean isLayer(int layerCode, int[] layers) {
		if (layers == null) {
			return true;
		}
		for (int i = 0; i < layers.length; i++) {
			if (layers[i] == layerCode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * NIF2のポリゴンと注記から筆・長狭物と筆界点を作る
	 * @param nifDataArray NIF2
	 * @param polygonLayers 筆・長狭物にするポリゴンのレイヤ (nullは全て)
	 * @param annotationLayers 地番にする注記のレイヤ (nullは全て)
	 * @param file 保存するファイル
	 * @param checkInfo 地番の注記が無い筆を加える
	 * @return 地籍フォーマット2000のデータ
	 */
	static LF2Data createLf2Data(NIFData[] nifDataArray, int[] polygonLayers, int[] annotationLayers, File file,
			CheckInfo checkInfo) {
		LF2Data lf2Data = new LF2Data(file.getName(), file.getAbsolutePath());
		// 位置(丸めた座標の文字列) → 筆界点
		HashMap<String, LF2PntRec> pointMap = new HashMap<String, LF2PntRec>();
		// pointMap is created once before this loop, so vertices shared by neighbouring polygons,
		// even across different NIF2 files, become one point record.
		for (int i = 0; i < nifDataArray.length; i++) {
			// Codes come from the NIF2 file name and are the same for every polygon of that file;
			// {0, 0} when the name does not fit.
			int[] codes = getBigSmallCode(nifDataArray[i].getFileName());
			NIFPolyline[] polylines = nifDataArray[i].getNifPolyline();
			if (polylines == null) {
				continue;
			}
			NIFAnnotation[] annotations = nifDataArray[i].getNifAnnotation();
			for (int j = 0; j < polylines.length; j++) {
				if (!polylines[j].isPolygon() || !isLayer(polylines[j].getLayerCode(), polygonLayers)) {
					continue;
				}
				Polyline3d polyline = polylines[j].createPolyline3d();
				// Duplicate vertices are removed before the size test; fewer than three remaining
				// cannot enclose an area, so the polygon is skipped.
				polyline.removeSamePoint();
				if (polyline.size() < 3) {
					continue;
				}
				if (!polyline.isClosed2D()) {
					// An open ring is closed by repeating its first vertex, so from here on the
					// last point equals the first.
					polyline.add(polyline.getX()[0], polyline.getY()[0], polyline.getZ()[0]);
				}
				// 筆・長狭物は右回り
				if (polyline.getArea2D() > 0.0) {
					polyline.reverse();
				}
				String placeName = getPlaceName(polyline, annotations, annotationLayers);
				if (placeName == null) {
					placeName = "";
					// Each unnamed polygon gets the next sequence number in checkInfo and an empty
					// name, and is still stored.
					checkInfo.addInfo(checkInfo.size() + 1, nifDataArray[i].getFileName() + " 地番の注記が無いポリゴン",
							polylines[j], polyline.getFirstPoint(), polyline);
				}
				int n = polyline.size();
				LF2PntRec[] pntRecs = new LF2PntRec[n];
				// Only the first n-1 vertices are looked up because the last repeats the first; a
				// closed square of 5 points makes 4 lookups, and pntRecs[4] is the same object as
				// pntRecs[0].
				for (int k = 0; k < n - 1; k++) {
					pntRecs[k] = getPntRec(polyline.getX()[k], polyline.getY()[k], polyline.getZ()[k], pointMap, lf2Data);
				}
				pntRecs[n - 1] = pntRecs[0];
				// 補助点フラグ (最後の点以外)
				int[] auxiliary = new int[n];
				// For that 5-point square, indices 0 to 3 get 1 and index 4 keeps the array
				// default 0.
				for (int k = 0; k < n - 1; k++) {
					auxiliary[k] = 1;
				}
				lf2Data.addField(new LF2Field(LF2Field.FIELD_TYPE_FIELD, codes[0], codes[1], null, null, placeName,
						pntRecs, auxiliary, 0, polyline, lf2Data));
			}
		}
		return lf2Data;
	}

	/**
	 * ファイル名「大字コード_小字コード.dat」のコード
	 * @return {大字コード, 小字コード} (その形でなければ {0, 0})
	 */
	static int[] getBigSmallCode(String fileName) {
		// If getBodyName yields "123_45", index is 3 and the codes are {123, 45}. A body starting
		// with an underscore (index 0) or lacking one (index -1) gives {0, 0}, as does a part that
		// fails StringUtil.isNumber.
		String body = StringUtil.getBodyName(new File(fileName).getName());
		int index = body.indexOf('_');
		if (index <= 0 || !StringUtil.isNumber(body.substring(0, index)) || !StringUtil.isNumber(body.substring(index + 1))) {
			return new int[] { 0, 0 };
		}
		return new int[] { StringUtil.parseInt(body.substring(0, index)), StringUtil.parseInt(body.substring(index + 1)) };
	}

	/** ポリゴンの中にある最初の注記の文字列 (無ければnull) */
	private static String getPlaceName(Polyline3d polyline, NIFAnnotation[] annotations, int[] layers) {
		if (annotations == null) {
			return null;
		}
		// Annotations are tested in array order and the first inside match wins, so one label may
		// name several overlapping polygons, and extra labels inside one polygon are ignored.
		PolygonOutside polygon = new PolygonOutside(polyline);
		for (int i = 0; i < annotations.length; i++) {
			String text = annotations[i].getAnnotation();
			if (text == null || text.trim().length() == 0 || !isLayer(annotations[i].getLayerCode(), layers)) {
				continue;
			}
			if (polygon.isInsideAngle(annotations[i].getCoordX(), annotations[i].getCoordY(), false)) {
				return text.trim();
			}
		}
		return null;
	}

	/** 同じ位置の筆界点を探し、無ければ作る */
	private static LF2PntRec getPntRec(double x, double y, double z, HashMap<String, LF2PntRec> pointMap,
			LF2Data lf2Data) {
		// The key uses x and y only, each rounded and formatted to the same number of decimals, so
		// vertices that format alike share one record even if z differs; the first vertex met
		// supplies the stored coordinates and z.
		String key = Fmt.fmt(Geom2d.roundMapPlace(x), Geom2d.getDecimalPlace()) + ","
				+ Fmt.fmt(Geom2d.roundMapPlace(y), Geom2d.getDecimalPlace());
		LF2PntRec pntRec = pointMap.get(key);
		if (pntRec == null) {
			// Names count up from the map size, so points are numbered 1, 2, 3 in the order first
			// met across all files, then passed through getFullString.
			String pointName = StringUtil.getFullString(String.valueOf(pointMap.size() + 1));
			// X,Y の文字列は座標値から作られる
			String strZ = (z > -999.0) ? Fmt.fmt(z, 3) : "";
			pntRec = new LF2PntRec(x, y, z, pointName, null, null, strZ, 1, 0, 0, "", 0, 1, null, null, -1);
			lf2Data.addPntRec(pntRec);
			pointMap.put(key, pntRec);
		}
		return pntRec;
	}
}
