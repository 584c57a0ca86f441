/*
 * Menu action that creates new section data from the selected polyline and the dam shapefile
 * records. `actionPerformed` checks the selection and finds the `entei_pnt.shp` record nearest
 * either end of the polyline. It asks before replacing existing data, then reads the NO, NAME,
 * CROSS, ELE, HEIGHT and SLOPE attributes. `createSectionData` orients the stream, places the flow
 * point, stream line and crown line in a new NIF, and sets the posts and crosses. The result is
 * registered through `SectionReadAction.addSceneGraph` and `SectionMediator`.
 */
package ixdefen.main.section;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.NIFMediator;

import org.jogamp.vecmath.Point3d;

/**
 * 新規の堰堤縦横断情報を作る。選択したポリラインを流心線、その始点に最も近い
 * 堰堤のポイント(entei_pnt.shp)を代表点とし、ポイントの属性から堰堤の諸元を決める。
 * 天端の線は同じ NO と NAME の堰堤のポリゴン・ポリラインで、なければ流心線に直交する線。
 */
public class SectionCreateAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "新規 断面情報";

	/** 横断の間隔(メートル) */
	static final int CROSS_PITCH = 20;

	/** 横断幅の属性がないときの横断の片側の幅(メートル) */
	private static final double DEFAULT_WIDTH = 50.0;

	private final AppMediator appMediator;

	public SectionCreateAction(AppMediator appMediator) {
		super(MENU_NAME + "...");
		this.appMediator = appMediator;
	}

	public void actionPerformed(ActionEvent e) {
		Polyline3d stream = appMediator.getSelectManager().getSelectedPolyline();
		// Two points are required, since `createCrossLine` reads the first two points.
		if (stream == null || stream.size() < 2) {
			appMediator.showWarningDialog(MENU_NAME, "流心線にするポリラインを選択してから、このメニューを起動してください");
			return;
		}
		SHPRecord damRecord = searchDamPoint(stream.getFirstPoint(), stream.getLastPoint());
		if (damRecord == null) {
			appMediator.showWarningDialog(MENU_NAME, "entei_pnt.shpの堰堤のポイントがありません");
			return;
		}
		// Cancelling leaves the existing data untouched.
		if (SectionMediator.hasData()) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "現在の断面情報を削除します")) {
				return;
			}
			SectionMediator.clearData(appMediator);
		}
		Point3d refer = damRecord.getReferPoint();
		String no = damRecord.getAttributeString("NO");
		String name = damRecord.getAttributeString("NAME");
		Polyline3d crown = searchDamLine(no, name);
		// CROSS is the full cross width, so it is halved to give one side; the negated test also
		// sends NaN to the default.
		double width = damRecord.getAttributeDouble("CROSS") / 2.0;
		if (!(width > 0.0)) {
			width = DEFAULT_WIDTH;
		}
		// The elevation comes from ELE and becomes the crest elevation the vertical uses for its
		// sediment lines.
		Point3d point = new Point3d(refer.x, refer.y, damRecord.getAttributeDouble("ELE"));
		NIFData nifData = new NIFData(null, null);
		SectionData sectionData = createSectionData(nifData, name, no, point, stream, crown, width,
				damRecord.getAttributeDouble("HEIGHT"), damRecord.getAttributeDouble("SLOPE"));
		NIFMediator nifMediator = SectionReadAction.addSceneGraph(nifData, appMediator);
		SectionMediator.setSectionData(sectionData, nifMediator, null, appMediator);
		appMediator.reportReport(MENU_NAME + " " + sectionData.getFileName() + " 横断の数="
				+ sectionData.getCrossPostArray().length);
		appMediator.updateDraw();
	}

	/**
	 * 堰堤縦横断情報を作る
	 * @param nifData 代表点と線を加えるNIF
	 * @param point 代表点 (標高は天端)
	 * @param stream 流心線
	 * @param crown 天端の線 (null なら流心線に直交する線)
	 * @param width 横断の片側の幅
	 */
	static SectionData createSectionData(NIFData nifData, String title, String subTitle, Point3d point, Polyline3d stream,
			Polyline3d crown, double width, double damHeight, double presentSlope) {
		Polyline3d streamLine = (Polyline3d) stream.clone();
		Point3d first = streamLine.getFirstPoint();
		Point3d last = streamLine.getLastPoint();
		// The stream is stored running from the end nearer the dam point.
		if (point.distanceSquared(last) < point.distanceSquared(first)) {
			streamLine.reverse();
		}
		SectionData sectionData = new SectionData(title, subTitle);
		sectionData.setFileName(title);
		sectionData.setDamHeight(damHeight);
		sectionData.setPresentSlope(presentSlope);
		sectionData.setDefaultWidth(width);
		// The extent width is twice the one-side width, for example 100 for the default 50.
		sectionData.setExtentWidth(2 * width);
		sectionData.setCrossPitch(CROSS_PITCH);

		sectionData.setFlowPoint(nifData.addSymbol(0, 0L, 0, point.x, point.y, point.z, true));
		NIFPolyline streamPolyline = nifData.addPolyline(1, 0L, 0, streamLine.size(), streamLine.getX(),
				streamLine.getY(), streamLine.getZ(), true);
		// The stream polyline is marked editable; the flow point and crown line are added without
		// that call.
		streamPolyline.setEditable(true);
		sectionData.setStreamPolyline(streamPolyline);
		Polyline3d crownLine = (crown != null) ? crown : createCrossLine(point, streamLine, width);
		sectionData.setFlowPolygon(nifData.addPolyline(0, 0L, 0, crownLine.size(), crownLine.getX(),
				crownLine.getY(), crownLine.getZ(), true));

		// ポスト: 下流の横断、堰堤、流心線の中ほど、上流の端
		double along = SectionCacheVertical.getDistanceAlong(streamLine, point.x, point.y);
		double upstream = streamLine.getLength2D() - along;
		sectionData.setVerticalPost(new double[] {-CROSS_PITCH, 0.0, upstream / 2.0, upstream});
		// 横断: 堰堤から上流へ横断の間隔ごと
		for (int code = 0; code <= upstream; code += CROSS_PITCH) {
			// All-zero values make each cross use the width row or default width and take its
			// estimate from the vertical.
			sectionData.addCrossPost(code, new double[4]);
		}
		return sectionData;
	}

	/**
	 * 代表点を通り流心線の始めの向きに直交する線
	 */
	private static Polyline3d createCrossLine(Point3d point, Polyline3d stream, double width) {
		double dx = stream.getX()[1] - stream.getX()[0];
		double dy = stream.getY()[1] - stream.getY()[0];
		double length = Math.hypot(dx, dy);
		// (−dy, dx) is the first segment's direction turned a quarter turn; a zero-length first
		// segment falls back to the x axis.
		double ux = (length == 0.0) ? 1.0 : -dy / length;
		double uy = (length == 0.0) ? 0.0 : dx / length;
		Polyline3d line = new Polyline3d(2);
		line.add(point.x - ux * width, point.y - uy * width, point.z);
		line.add(point.x + ux * width, point.y + uy * width, point.z);
		return line;
	}

	/**
	 * 流心線の端に最も近い堰堤のポイント
	 */
	private SHPRecord searchDamPoint(Point3d first, Point3d last) {
		SHPRecord found = null;
		double best = Double.POSITIVE_INFINITY;
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		for (int i = 0; shpDataArray != null && i < shpDataArray.length; i++) {
			if (!"entei_pnt.shp".equals(shpDataArray[i].getFileName())) {
				continue;
			}
			SHPRecord[] records = shpDataArray[i].getRecordArrayAlive();
			for (int j = 0; records != null && j < records.length; j++) {
				Point3d refer = records[j].getReferPoint();
				// Plan distance to the nearer end; on ties, the first record found is kept.
				double d = Math.min(distance2(refer, first), distance2(refer, last));
				if (d < best) {
					best = d;
					found = records[j];
				}
			}
		}
		return found;
	}

	/**
	 * 同じ NO と NAME の堰堤のポリゴン(entei_plg.shp)かポリライン(entei_pll.shp)の線
	 */
	private Polyline3d searchDamLine(String no, String name) {
		SHPData[] shpDataArray = appMediator.getShpDataArray();
		for (int i = 0; shpDataArray != null && i < shpDataArray.length; i++) {
			String fileName = shpDataArray[i].getFileName();
			if (!"entei_plg.shp".equals(fileName) && !"entei_pll.shp".equals(fileName)) {
				continue;
			}
			SHPRecord[] records = shpDataArray[i].getRecordArrayAlive();
			for (int j = 0; records != null && j < records.length; j++) {
				// The helper requires a non-empty first argument, so an empty NO or NAME never
				// matches, and the crossing line is then used instead.
				if (equals(no, records[j].getAttributeString("NO"))
						&& equals(name, records[j].getAttributeString("NAME"))) {
					SHPElem[] elems = records[j].getShpElemsAlive();
					// The first matching record that has a live polyline as its first element
					// supplies the crown line.
					if (elems != null && elems.length > 0 && elems[0] instanceof SHPPolyline) {
						return ((SHPPolyline) elems[0]).createPolyline3d();
					}
				}
			}
		}
		return null;
	}

	private static boolean equals(String a, String b) {
		return a != null && a.length() > 0 && a.equals(b);
	}

	private static double distance2(Point3d p, Point3d q) {
		return (p.x - q.x) * (p.x - q.x) + (p.y - q.y) * (p.y - q.y);
	}
}
