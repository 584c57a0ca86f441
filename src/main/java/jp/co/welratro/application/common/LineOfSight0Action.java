/*
 * Sets a new camera eye point and viewing direction from values typed into a dialog, while keeping
 * the eye-to-reference distance the scene already had. processDialog shows the dialog and reports
 * whether the user confirmed it. process00 then reads the current eye and reference points,
 * rescales the dialog's sight line to the old distance, and sets the scene's azimuth and
 * elevation. It then moves the reference point and builds three two-point polylines: the sight
 * line and the left and right edges of the field of view. These may be added as check entries and
 * written to a DXF file.
 */
package jp.co.welratro.application.common;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.FieldOfView;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class LineOfSight0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "視点と視線を設定";

	private LineOfSight0Dialog lineOfSight0Dialog;
	// Constructor

	public LineOfSight0Action(boolean licensed, AppMediator appMediator) {
		super(MENU_NAME, licensed, appMediator);
	}

	@Override
	public boolean processDialog() {

		// forLCC at 200 is derived from hasLicense as its negation.
		hasLicense = true;

		LandFrame landFrame = appMediator.getLandFrame();

		// Only the first call builds, packs and centres the dialog; later calls rerun initialize
		// on the same instance.
		if (lineOfSight0Dialog == null) {
			lineOfSight0Dialog = new LineOfSight0Dialog(MENU_NAME, appMediator);
			lineOfSight0Dialog.initialize();
			lineOfSight0Dialog.pack();
			lineOfSight0Dialog.setLocationToCenter(landFrame);
		} else {
			lineOfSight0Dialog.initialize();
		}
		lineOfSight0Dialog.setVisible(true);
		if (!lineOfSight0Dialog.isOK())
			return false;

		return true;
	}
	@Override
	public boolean process00(
		CheckInfo checkInfo0,
		CheckInfo checkInfo1,
		GeoStateEdit geoStateEdit)
	{
		process01(checkInfo1);
		// Returns true even when process01 stops early because the scene, reference point or eye
		// point is missing.
		return true;
	}
	private void process01(CheckInfo ci) {

		TrunkScene trunkScene = appMediator.getTrunkScene();

		// Check
		if (trunkScene == null)
			return;

		int currentIndex = appMediator.getPanelIndex(-1);

		Point3d referencePoint = appMediator.getReferencePoint(currentIndex);

		// 参照点の事前チェック
		if (referencePoint == null) {
			return;
		}

		// 視点の事前チェック
		Point3d eyePoint = trunkScene.getEyePoint();
		if (eyePoint == null)
			return;

		// Distance from the current eye point to the current reference point
		double dx = referencePoint.x - eyePoint.x;
		double dy = referencePoint.y - eyePoint.y;
		double dz = referencePoint.z - eyePoint.z;
		// The new reference point is placed this same distance from the new eye point.
		double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

		Point3d p0 = new Point3d(
			lineOfSight0Dialog.getVisualPointX(),
			lineOfSight0Dialog.getVisualPointY(),
			lineOfSight0Dialog.getVisualPointZ());
		// Survey X is printed from p0.y and survey Y from p0.x, so the scene's x and y appear
		// swapped under the survey labels.
		landReport.report(Reportable.REPORT, "新しい視点 測量X = " + Fmt.fmt(p0.y, 3));
		landReport.report(Reportable.REPORT, "新しい視点 測量Y = " + Fmt.fmt(p0.x, 3));
		landReport.report(Reportable.REPORT, "新しい視点 標高値 = " + Fmt.fmt(p0.z, 3));

		Point3d p1 = new Point3d(
			lineOfSight0Dialog.getReferencePointX(),
			lineOfSight0Dialog.getReferencePointY(),
			lineOfSight0Dialog.getReferencePointZ());

		dx = p1.x - p0.x;
		dy = p1.y - p0.y;
		dz = p1.z - p0.z;
		double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// Dividing by the sight vector's length leaves (dx, dy, dz) as a unit direction.
		dx = dx / d;
		dy = dy / d;
		dz = dz / d;
		// Example: dialog eye (0,0,0), dialog reference (3,4,0), old distance 10 give unit
		// (0.6,0.8,0) and new p1 (6,8,0).
		p1.x = p0.x + distance * dx;
		p1.y = p0.y + distance * dy;
		p1.z = p0.z + distance * dz;

		landReport.report(Reportable.REPORT, "新しい参照点 測量X = " + Fmt.fmt(p1.y, 3));
		landReport.report(Reportable.REPORT, "新しい参照点 測量Y = " + Fmt.fmt(p1.x, 3));
		landReport.report(Reportable.REPORT, "新しい参照点 標高値 = " + Fmt.fmt(p1.z, 3));
		
		// The azimuth is measured counterclockwise from +x (east), in the range -π to π. For
		// example, unit (0.6,0.8) gives about 53.13°.
		double azimuthRadian = Math.atan2(dy, dx);
		Chk.wrt("LineOfSight0Action::process01 azimuthRadian = " + Math.toDegrees(azimuthRadian));
		landReport.report(Reportable.REPORT, "方位角 = " + Fmt.fmt(Math.toDegrees(azimuthRadian), 3) + " 度(東向きが0度で、反時計回り)");

		// This is the angle above the horizontal plane. For example, dz = 0.5 on a unit vector
		// gives 30°.
		double elevationRadian = Math.atan2(dz, Math.sqrt(dx * dx + dy * dy));
		double elevationDegree = Math.toDegrees(elevationRadian);
		Chk.wrt("LineOfSight0Action::process01 elevationDegree = " + elevationDegree);
		landReport.report(Reportable.REPORT, "仰角 = " + Fmt.fmt(elevationDegree, 3) + " 度");

		// The direction angle is passed in radians, but the camera elevation is passed in degrees.
		trunkScene.setDirectionAngleWorld(azimuthRadian);
		trunkScene.setCameraEyesHorizontal(elevationDegree);

		appMediator.moveReferPoint(p1.x, p1.y, p1.z);

		double fieldOfViewRadian = FieldOfView.getFieldOfView();
		landReport.report(Reportable.REPORT, "視野角(左右) = " + Fmt.fmt(Math.toDegrees(fieldOfViewRadian), 3) + " 度");
		// The left edge adds half the field of view because azimuth grows counterclockwise. For
		// example, azimuth 90° with a 60° field gives 120° left and 60° right. Edge endpoints lie
		// this distance away horizontally, at p1's height.
		double leftViewRadian = azimuthRadian + fieldOfViewRadian / 2.0;
		double rightViewRadian = azimuthRadian - fieldOfViewRadian / 2.0;
		double lx = p0.x + distance * Math.cos(leftViewRadian);
		double ly = p0.y + distance * Math.sin(leftViewRadian);
		double lz = p1.z;
		double rx = p0.x + distance * Math.cos(rightViewRadian);
		double ry = p0.y + distance * Math.sin(rightViewRadian);
		double rz = p1.z;

		Polyline3d p1d = new Polyline3d(2);
		p1d.add(p0.x, p0.y, p0.z);
		p1d.add(p1.x, p1.y, p1.z);

		Polyline3d po3dLeft = new Polyline3d(2);
		po3dLeft.add(p0.x, p0.y, p0.z);
		po3dLeft.add(lx, ly, lz);

		Polyline3d po3dRight = new Polyline3d(2);
		po3dRight.add(p0.x, p0.y, p0.z);
		po3dRight.add(rx, ry, rz);
		// Each check entry gets its own clones, so no entry shares a Point3d or Polyline3d with
		// another entry or with the DXF output.
		Point3d p0Clone = new Point3d(p0.x, p0.y, p0.z);

		if (lineOfSight0Dialog.isDisplayConfirm()) {
			// The counter is bumped before each entry, so the three entries take consecutive
			// numbers after its previous value.
			consecutiveConfirm++;
			ci.addInfo(
				consecutiveConfirm,
				"視線(視点から参照点)",
				(Polyline3d) p1d.clone(),
				(Point3d) p0Clone.clone(),
				(Polyline3d) p1d.clone());

			consecutiveConfirm++;
			ci.addInfo(
				consecutiveConfirm,
				"視野(左)",
				(Polyline3d) po3dLeft.clone(),
				(Point3d) p0Clone.clone(),
				(Polyline3d) po3dLeft.clone());

			consecutiveConfirm++;
			ci.addInfo(
				consecutiveConfirm,
				"視野(右)",
				(Polyline3d) po3dRight.clone(),
				(Point3d) p0Clone.clone(),
				(Polyline3d) po3dRight.clone());
		}
		String saveDxfName = lineOfSight0Dialog.getSaveDxf();

		// A null or empty name skips saving. A name without a dxf extension gets ".dxf" appended,
		// so "sight" becomes "sight.dxf".
		if (saveDxfName == null || saveDxfName.length() <= 0)
			return;
		if (StringUtil.isSameExtension(saveDxfName, "dxf") == false)
			saveDxfName = saveDxfName + ".dxf";
		File dxfFile = new File(saveDxfName);
		Rect3d dxfRect = new Rect3d();
		DXFData dxfData =
			new DXFData(dxfRect, dxfFile.getName(), dxfFile.getAbsolutePath());

		// All three lines go on layer "0", and the data rectangle is recomputed only after they
		// are added.
		dxfData.addPolygon((Polyline3d) p1d.clone(), "0");
		dxfData.addPolygon((Polyline3d) po3dLeft.clone(), "0");
		dxfData.addPolygon((Polyline3d) po3dRight.clone(), "0");
		dxfData.updateDataRect();
		ArrayList[][] al = null;
		boolean forLCC = !hasLicense;
		// The save is reported only when writeToFile returns true.
		if (dxfData.writeToFile(dxfFile.getAbsolutePath(), al, forLCC, landReport))
			landReport.reportSave(dxfFile);
	}
}
