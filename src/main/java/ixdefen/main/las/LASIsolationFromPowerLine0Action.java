/*
 * Computes clearance envelopes beneath a power line and saves them as TIN text files and a DXF.
 * processDialog gathers the endpoints, catenary parameter, separations, maximum swing angle and
 * sampling pitch, then process00 runs the chain through process03 and process04. process03 builds
 * the catenary and records check items; processSaveDxf writes the geometry; process04 samples
 * points below the line and triangulates them. Every step reads the single dialog instance, so
 * processDialog must have run first.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Catenary3d;
import ixdefen.geometry.Catenary3dUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

public class LASIsolationFromPowerLine0Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;
	
	private static final String MENU_NAME = "送電線からの離隔";
	
	/**
	 * Minimum sag in metres, measured from the straight chord down to the catenary; vertices whose
	 * sag is below this get no sampling points.
	 */
	private double SAG_MIN = 1.0;
	
	/**
	 * Angular step of the swing fan in degrees; for example a 30 degree maximum gives 30/5 = 6
	 * steps each side.
	 */
	private static final int PITCH_DEGREE = 5;

	private LASIsolationFromPowerLine0Dialog lasIsolationFromPowerLine0Dialog;

	public LASIsolationFromPowerLine0Action(boolean enabled, AppMediator appMediator) {
		super(MENU_NAME, enabled, appMediator);
		
		
	}
	

	@Override
	public boolean processDialog() {
		
		// Any one of these three checks grants the license; without one, the user must confirm,
		// and DXF output is written with a size limit.
		if (OptOpt.option_freescale_biz_20200623()) {
			hasLicense = true;
		}
		
		if (OptOpt.optionAerotech()) {
			hasLicense = true;
		}
		
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		//ライセンスがない場合、保存が制限されることを確認する
		if (!hasLicense) {
			if(!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		
		LandFrame parent = appMediator.getLandFrame();
		// The dialog is created and centred only once, then re-initialised on each later call so
		// earlier inputs are reset.
		if(lasIsolationFromPowerLine0Dialog == null) {
			String str = MENU_NAME;
			lasIsolationFromPowerLine0Dialog = new LASIsolationFromPowerLine0Dialog(str, appMediator);
			lasIsolationFromPowerLine0Dialog.initialize();
			lasIsolationFromPowerLine0Dialog.pack();
			lasIsolationFromPowerLine0Dialog.setLocationToCenter(parent);
		} else {
			lasIsolationFromPowerLine0Dialog.initialize();
		}
		lasIsolationFromPowerLine0Dialog.setVisible(true);
		if(!lasIsolationFromPowerLine0Dialog.isOK()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo pointInfo, Rect3d rect3dStage) {
		process01(checkInfo, pointInfo, rect3dStage);
		return true;
	}

	private void process01(CheckInfo checkInfo, CheckInfo pointInfo, Rect3d rect3dStage) {
		
		process02(checkInfo, pointInfo, rect3dStage);
		
	}
	
	private void process02(CheckInfo checkInfo, CheckInfo pointInfo, Rect3d rect3dStage) {
		
		landReport.report(Reportable.REPORT, "カテナリ―係数 = " + lasIsolationFromPowerLine0Dialog.getParameterA());
		landReport.report(Reportable.REPORT, "離隔（メートル） = " + lasIsolationFromPowerLine0Dialog.getSeparation0());
		landReport.report(Reportable.REPORT, "離隔（メートル） = " + lasIsolationFromPowerLine0Dialog.getSeparation1());
		landReport.report(Reportable.REPORT, "電線最大横振れ角（度） = "
				+ lasIsolationFromPowerLine0Dialog.getMaxDegree(landReport));
		landReport.report(Reportable.REPORT, "サンプリング点の間隔 = " + lasIsolationFromPowerLine0Dialog.getSamplingPitch());
		
		process03(checkInfo, pointInfo, rect3dStage);
	}

	private void process03(CheckInfo checkInfo, CheckInfo pointInfo, Rect3d rect3dStage) {
		
		double x0 = lasIsolationFromPowerLine0Dialog.getCoordInitX();
		double y0 = lasIsolationFromPowerLine0Dialog.getCoordInitY();
		double z0 = lasIsolationFromPowerLine0Dialog.getCoordInitZ();
		double x1 = lasIsolationFromPowerLine0Dialog.getCoordTermX();
		double y1 = lasIsolationFromPowerLine0Dialog.getCoordTermY();
		double z1 = lasIsolationFromPowerLine0Dialog.getCoordTermZ();
		
		//検査対象のチェックのIDに割り振る
		consecutiveChecked = 0;
		
		{//送電線の始点と終点を結ぶ直線
			consecutiveChecked++;
			Point3d point3dCheck = new Point3d(x0, y0, z0);
			
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(x0, y0, z0);
			polyline3d.add(x1, y1, z1);
			
			String message = "送電線の始点と終点を結ぶ直線";
			checkInfo.addInfo(consecutiveChecked, message, polyline3d, point3dCheck, polyline3d);
			
			
		}
		
		//2点からカテナリー点列を取得する
		Catenary3d catenary3d = Catenary3dUtil.createCatenary10(x0, y0, z0, x1, y1, z1, lasIsolationFromPowerLine0Dialog.getParameterA(),
				lasIsolationFromPowerLine0Dialog.getSamplingPitch());
		if(catenary3d == null) {
			ErrorLog.println("LASIsolationFromPowerLine0Action::process01 catenary3d is null");
			return;
		}
		
		Polyline3d polyline3dCatenary = catenary3d.createPolyline3dApprox();
		// The lowest vertex serves as the marker point of the second check item.
		Point3d point3dLowest = polyline3dCatenary.createPoint3dLowest();
		
		{
			consecutiveChecked++;
			String message = "送電線のポリライン";
			
			checkInfo.addInfo(consecutiveChecked, message, polyline3dCatenary, point3dLowest, polyline3dCatenary);
			
			
		}
		
		// A second approximation of the same catenary drives the stage bounds, the DXF and the
		// sampling.
		Polyline3d polyline3dSilhouette = catenary3d.createPolyline3dApprox();
		
		//カテナリー点列と矩形を合わせる
		rect3dStage.expand(polyline3dSilhouette);
		
		Point3d point3dInit = new Point3d(x0, y0, z0);
		Point3d point3dTerm = new Point3d(x1, y1, z1);
		
		processSaveDxf(point3dInit, point3dTerm, polyline3dSilhouette);
		
		//サンプリング点を取得する

		process04(point3dInit, point3dTerm, polyline3dSilhouette, checkInfo, pointInfo);
	}
	
	private void process04(Point3d point3dInit, Point3d point3dTerm, Polyline3d polyline3dCatenary, CheckInfo checkInfo, CheckInfo pointInfo) {
		
		int ii, jj, kk;
		
		int np = polyline3dCatenary.size();
		double[] x = polyline3dCatenary.getX();
		double[] y = polyline3dCatenary.getY();
		double[] z = polyline3dCatenary.getZ();
		
		//水平距離と高さの2次元ポリラインに変換する
		Polyline2d polyline2dCatenary = new Polyline2d(np);
		// Unrolls the line into (cumulative horizontal distance, height) pairs, so the last x2d is
		// the plan length of the polyline.
		double x2d = 0.0;
		for(ii = 0; ii < np; ii++) {
			if(ii > 0) {
				double xx = x[ii] - x[ii - 1];
				double yy = y[ii] - y[ii - 1];
				x2d += Math.sqrt(xx * xx + yy * yy);
			}
			polyline2dCatenary.add(x2d, z[ii]);
		}
		
		double xt = x2d;
		// The chord in the same 2D frame; its height minus the catenary's height at a given
		// distance is the sag there.
		Polyline2d polyline2dBaseLine = new Polyline2d(2);
		polyline2dBaseLine.add(0.0, point3dInit.z);
		polyline2dBaseLine.add(xt, point3dTerm.z); 
		
		// Both arrays come from the catenary, so sampling happens at the catenary's own vertex
		// distances.
		double[] xBaseLine = polyline2dCatenary.getX();
		double[] yBaseLine = polyline2dCatenary.getY();
		
		double maxDegree = lasIsolationFromPowerLine0Dialog.getMaxDegree(landReport);
		
		double maxRadian = Math.toRadians(maxDegree);
		
		// Truncates toward zero; a maximum below 5 degrees gives nn = 0, no fan points, and every
		// output set is skipped as empty.
		int nn = (int)(maxDegree / PITCH_DEGREE);
		double delta_radian = maxRadian / nn;
		double separation0 = lasIsolationFromPowerLine0Dialog.getSeparation0();
		double separation1 = lasIsolationFromPowerLine0Dialog.getSeparation1();
		
		// Three distances are measured from the chord: the sag itself, sag plus separation0, and
		// sag plus both separations.
		int nkk = 3; //離隔0, separation0, separation0 + separation1
		ArrayList<Point3d> arrayListPoint3d[] = new ArrayList[nkk];
		for(kk = 0; kk < arrayListPoint3d.length; kk++) {
			// Capacity is one fan of 2*nn+1 points for each vertex.
			arrayListPoint3d[kk] = new ArrayList<>(np * (2 * nn + 1));
		}
				
		for(ii = 0; ii < np; ii++) {
			Point2d point2dBaseLine = polyline2dBaseLine.getPointDistanceX(xBaseLine[ii]);
			if(point2dBaseLine == null) {
				ErrorLog.println("LASIsolationFromPowerLine0Action::process04 null point2d0");
				continue;
			}
			Point2d point2dCatenary = polyline2dCatenary.getPointDistanceX(xBaseLine[ii]);
			if(point2dCatenary == null) {
				ErrorLog.println("LASIsolationFromPowerLine0Action::process04 null point2d1");
				continue;
			}
			// Positive when the catenary hangs below the chord, for example chord 20.0 and
			// catenary 16.0 give a sag of 4.0.
			double yDistance = point2dBaseLine.y - point2dCatenary.y;
			
			if(yDistance < SAG_MIN) {
				continue; //たるみが SAG_MIN 未満の箇所は、サンプリングポイントを作らない
			}
			
			for(kk = 0; kk < arrayListPoint3d.length; kk++) {//離隔の分だけループを回す
				double yDistance2 = 0.0; //ベースラインからの距離
				switch(kk) {
				case 0:
					yDistance2 += yDistance;
					break;
				case 1: //セパレーション0
					yDistance2 += yDistance + separation0;
					break;
				case 2: //セパレーション1
					yDistance2 += yDistance + separation0 + separation1;
					break;
				default:
					ErrorLog.println("LASIsolationFromPowerLine0Action::process04 index jj=" + kk);
					break;
				}
				//ベースライン上の点を中心に、真下から横振れ角の範囲で点を取る
				for(jj = -nn; nn > 0 && jj <= nn; jj++) {
					// Each point lies on a circle of radius yDistance2 around the chord point. At
					// jj = 0 the angle is 90 degrees, so the point is straight below. With a sag
					// of 4, separation0 of 2 and jj = 6 at a 5 degree step, the angle is 120
					// degrees: the lateral offset is 6*cos(120) = -3 and the drop is 6*sin(120) ≈
					// 5.196.
					double yDistance3 = yDistance2 * Math.cos(Math.PI / 2 + delta_radian * jj);
					double zDistance3 = yDistance2 * Math.sin(Math.PI / 2 + delta_radian * jj);
					// Local frame: x runs along the span, y is the sideways offset, and z is
					// absolute height.
					Point3d point3dSampling2 = new Point3d(xBaseLine[ii], yDistance3, point2dBaseLine.y - zDistance3);
					arrayListPoint3d[kk].add(point3dSampling2);
				}
				
			}
		}
				
		for(int ii2 = 0; ii2 < arrayListPoint3d.length; ii2++) {
			
			if(arrayListPoint3d[ii2].isEmpty()) {
				ErrorLog.println("LASIsolationFromPowerLine0Action::process04 arrayListPoint3d is empty ii=" + ii2);
				continue;
			}
			
			// Copies the list into a typed array for the rotate, translate and TIN calls.
			Object[] point3dObjectArray = arrayListPoint3d[ii2].toArray();
			Point3d[] point3dSampling = new Point3d[point3dObjectArray.length];
			System.arraycopy(point3dObjectArray, 0, point3dSampling, 0, point3dObjectArray.length);
			
			
			//TINに変換できるように回転と平行移動を行う
			double dx = point3dTerm.x - point3dInit.x;
			// The span's plan angle from start to end; rotating the local points by this angle and
			// then shifting them by the start's x and y places them in world coordinates.
			double angleRad2 = Math.atan2(point3dTerm.y - point3dInit.y, dx);
			Point3dUtil.rotate(point3dSampling, angleRad2);
			Point3dUtil.translate(point3dSampling, point3dInit.x, point3dInit.y);
			
			String name = "";
			switch(ii2) {
			case 0:
				name += "離隔=0";
				break;
			case 1:
				name += "離隔=" + Fmt.fmt(separation0, 3);
				break;
			case 2:
				name += "離隔=" + Fmt.fmt(separation0 + separation1, 3);
				break;
			default:
				break;
			}
			
			
			for(kk = 0; kk < point3dSampling.length; kk++) {
				Point3d point3dCheck = (Point3d)point3dSampling[kk].clone();
				// Point IDs restart at 1 for each distance set, and the set's name tells them
				// apart.
				pointInfo.addInfo(kk + 1, name, point3dCheck, point3dCheck);
			}
			
			TriPointTile triPointTile = TINUtil.createPointTIN(point3dSampling, appMediator.getLandFrame());
			// A failed triangulation ends the whole loop, so any later distance sets are neither
			// triangulated nor saved.
			if(triPointTile == null) {
				ErrorLog.println("LASIsolationFromPowerLine0Action::process04 null triPointTile");
				return;
			}
			
			// Each distance set has its own output file; a null or empty name skips saving that
			// set.
			String fileName = lasIsolationFromPowerLine0Dialog.getSaveTinTxt(ii2);
			if(fileName != null && fileName.length() > 0) {
				// The .txt suffix is appended only when the name has a different extension.
				if( !StringUtil.isSameExtension(fileName, "txt")) {
					fileName = fileName + ".txt";
				}
				File file = new File(fileName);
				TINTxtWriter.saveFiie(triPointTile.getTriPointArray(), file, landReport);
			}

		}
		
	}

	private void processSaveDxf(Point3d point3dInit, Point3d point3dTerm, Polyline3d polyline3dSilhouette) {
		
		String fileName = lasIsolationFromPowerLine0Dialog.getSaveDxf();
		// DXF output is optional; with no file name, nothing is written.
		if(fileName == null || fileName.length() == 0) {
			return;
		}
		if( !StringUtil.isSameExtension(fileName, "dxf")) {
			fileName = fileName + ".dxf";
		}
		
		File file = new File(fileName);
		
		//dXFデータを作る
		Rect3d rect3dDxf = new Rect3d();
		DXFData dXFData = new DXFData(rect3dDxf, file.getName(), file.getAbsolutePath());
		
		Polyline3d polyline3dBaseLine = new Polyline3d(2);
		polyline3dBaseLine.add(point3dInit.x, point3dInit.y, point3dInit.z);
		polyline3dBaseLine.add(point3dTerm.x, point3dTerm.y, point3dTerm.z); 
		dXFData.addPolyline(polyline3dBaseLine, "0"); // レイヤー「0」
		
		// Both the chord and a clone of the catenary go on layer 0, which matches the count of two
		// in the save report.
		dXFData.addPolyline((Polyline3d)polyline3dSilhouette.clone(), "0"); // レイヤー「0」
		
		dXFData.updateDataRect();
		
		ArrayList<String> arrayListLog2D[][] = null;
		// Output is size-limited exactly when no license was found in processDialog.
		boolean isSizeLimit = hasLicense ? false : true;
		boolean isOK = dXFData.writeToFile(file.getAbsolutePath(), arrayListLog2D, isSizeLimit, landReport);
		if(isOK) {
			landReport.reportSave(file, "ポリラインの数=2");
		}
	}
	

}
