/*
 * Builds an elevation scale at dialog-given X and Y: a vertical line spanning ten intervals, with
 * short crossing ticks and a text label at each interval level. The scale is optionally written to
 * a new DXF file and optionally added as confirmation entries. processDialog must run first,
 * because process00, process01 and process02 read the coordinates, interval, file name and display
 * flag from its dialog. process01 generates the geometry and hands each tick to process02, which
 * adds it to the DXF and to the confirmation list when either exists.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/** 標高チェックの前処理 標高スケールを表示 */
public class DXFElevationScale0Action extends WelraTroAction
{

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME          = "標高スケールを表示";
	
	/** 横線の分割数 */
	private int HORIZONTAL_SEGMENT_NUMBER = 10;
	
	private DXFElevationScale0Dialog dxfElevationScale0Dialog;

	
	/** チェックの前処理： 標高スケールを表示 */
	public DXFElevationScale0Action(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, hasLicense, appMediator);
	}



	/** ダイアログを表示し処理を開始する */
	public boolean processDialog()
	{
		// The license flag is set to true on every run, so the value later negated and passed to
		// writeToFile is false.
		hasLicense = true;
		LandFrame landFrame = appMediator.getLandFrame();
		if (dxfElevationScale0Dialog == null) {
			dxfElevationScale0Dialog =
				new DXFElevationScale0Dialog(MENU_NAME, appMediator);
			dxfElevationScale0Dialog.initialize();
			dxfElevationScale0Dialog.pack();
			dxfElevationScale0Dialog.setLocationToCenter(landFrame);
		} else {
			dxfElevationScale0Dialog.initialize();
		}
		dxfElevationScale0Dialog.setVisible(true);
		if (!dxfElevationScale0Dialog.isOK()) {
			return false;
		}

		return true;
	}


	
	/** チェックを実行する */
	public boolean process00(CheckInfo info, CheckInfo confirmInfo, GeoStateEdit geoStateEdit)
	{
		// When display is off, null is passed, and process01 and process02 then skip all
		// confirmation entries.
		if (dxfElevationScale0Dialog.isDisplayConfirm()) {
			process01(confirmInfo);
		} else {  // 確認用に表示しない
			process01(null);
		}

		return true;
	}

	



	/** 標高スケールを表示 */
	private void process01(CheckInfo confirmInfo)
	{
		// 標高スケールが作られる位置のX, Y, Z座標
		double x = dxfElevationScale0Dialog.getCoordinateX();
		double y = dxfElevationScale0Dialog.getCoordinateY();
		double z = dxfElevationScale0Dialog.getCoordinateZ();

		File fileSave = null;
		DXFData dxfData = null;
		
		String s = dxfElevationScale0Dialog.getSaveDxf();
		// A null or empty name means no DXF is built or written. A missing extension is appended,
		// so "scale" becomes "scale.dxf".
		if (s != null && s.length() > 0) {
			if (!StringUtil.isSameExtension(s, "dxf")) {
				s += ".dxf";
			}
			fileSave = new File(s);
			
			Rect3d rect3d = new Rect3d();
			dxfData = new DXFData(rect3d, fileSave.getName(), fileSave.getAbsolutePath());
		}
		
		double interval = dxfElevationScale0Dialog.getScaleMeter();  // 標高スケールの間隔 [m]

		// Z値をスケール間隔の整数倍に丸める
		double z0 = ((int)(z / interval)) * interval;
		// The (int) cast truncates toward zero. For example, z = 123.4 with interval 10 gives z0 =
		// 120 and z1 = 220, while z = -123.4 gives z0 = -120.
		double z1 = z0 + interval * (double)HORIZONTAL_SEGMENT_NUMBER;
		
		// 縦線表示
		Polyline3d polyline3d = new Polyline3d(2);
		polyline3d.add(x, y, z0);
		polyline3d.add(x, y, z1);
		if (dxfData != null) {
			dxfData.addPolygon((Polyline3d)polyline3d.clone(), "0");
		}
		if (confirmInfo != null) {
			Polyline3d polyline3dComp = (Polyline3d)polyline3d.clone();
			// The marker uses the unrounded input Z, not z0.
			Point3d point3d = new Point3d(x, y, z);
			confirmInfo.addInfo(
				++consecutiveConfirm,
				"縦線 (縦のメモリの間隔は" + Fmt.fmt(interval, 0) + "メートル",
				polyline3dComp,
				point3d,
				polyline3dComp);
		}
		
		// The tick half-length is a tenth of the interval; with interval 10, ticks run from x-1 to
		// x+1. The loop covers i = 0..9, so ticks sit at 120..210 while the line reaches 220, and
		// the top end gets no tick.
		double width = interval / 10.0;
		for (int i = 0; i < HORIZONTAL_SEGMENT_NUMBER; i++) {
			double z_ = z0 + interval * (double)i;
			Polyline3d polyline3d1 = new Polyline3d(2);
			polyline3d1.add(x - width, y, z_);
			polyline3d1.add(x + width, y, z_);
			process02(polyline3d1, dxfData, confirmInfo);

			Polyline3d polyline3d2 = new Polyline3d(2);
			polyline3d2.add(x, y - width, z_);
			polyline3d2.add(x, y + width, z_);
			process02(polyline3d2, dxfData, confirmInfo);
			
			if (dxfData != null) {
				// The text height and width equal the tick half-length, so labels scale with the
				// interval.
				double charInterval = width * 1.;
				dxfData.addText(
					Fmt.fmt(z_, 0),
					"STANDARD",
					x,
					y,
					z_,
					charInterval,
					charInterval,
					0.,  // ローテーション
					false,
					"0",
					7);
			}
		}

		// DXFファイルに出力
		if (dxfData != null) {
			// The data was created with an empty Rect3d, so its extent must be recomputed before
			// writing.
			dxfData.updateDataRect();
			ArrayList[][] intersectionList = null;

			boolean hasLicense = !this.hasLicense;

			// The save is reported only when writeToFile returns true.
			if (dxfData.writeToFile(fileSave.getAbsolutePath(), intersectionList, hasLicense, landReport)) {
				landReport.reportSave(fileSave);
			}
		}
	}

	
	
	/** 標高スケールを表示 処理２
	 *     line3d 作った線 添字 0 始点です
	 *     dxfData 転記先
	 *     confirmInfo 確認用セーブファイルを作成する場合に使用
	 */
	private void process02(Polyline3d line3d, DXFData dxfData, CheckInfo confirmInfo)
	{
		if (dxfData != null) {
			// ライン
			dxfData.addPolygon((Polyline3d)line3d.clone(), "0");
		}

		if (confirmInfo != null) {
			// 　標高チェックの確認保存
			//    　標高値を書く位置を設定 線分の真ん中
			//    真ん中に文章を書くための情報作成
			double[] x = line3d.getX();
			double[] y = line3d.getY();
			double[] z = line3d.getZ();
			Polyline3d polyline3dComp = (Polyline3d)line3d.clone();
			// The marker is placed at the segment midpoint. Both ends share one Z, so z[0] is the
			// tick's elevation.
			Point3d point3d = new Point3d((x[0] + x[1]) / 2., (y[0] + y[1]) / 2., (z[0] + z[1]) / 2.);
			confirmInfo.addInfo(
				++consecutiveConfirm,
				"横線 標高=" + Fmt.fmt(z[0], 0) + "メートル",
				polyline3dComp,
				point3d,
				polyline3dComp);
		}
	}

	
}
