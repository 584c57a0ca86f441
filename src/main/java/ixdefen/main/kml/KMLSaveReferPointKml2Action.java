/*
 * Menu action that takes one X/Y pair from a dialog and writes a KML file holding that pair
 * converted under each coordinate system listed by BLPoint, with one point per system.
 * processDialog must show the dialog and report OK first. process00 then passes through process01
 * to process02, which reads the dialog's values.
 */
package ixdefen.main.kml;

import java.io.File;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLPoint;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;

public class KMLSaveReferPointKml2Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "参照点をKMLに保存(1系から19系)";

	private KMLSaveReferPointKml2Dialog kmlSaveReferPointKml2Dialog;

	public KMLSaveReferPointKml2Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		LandFrame frame = appMediator.getLandFrame();
		// The dialog is built, sized and centred only once. On later runs it is reused and only
		// re-initialized.
		if (kmlSaveReferPointKml2Dialog == null) {
			kmlSaveReferPointKml2Dialog = new KMLSaveReferPointKml2Dialog(MENU_NAME, appMediator);
			kmlSaveReferPointKml2Dialog.initialize();
			kmlSaveReferPointKml2Dialog.pack();
			kmlSaveReferPointKml2Dialog.setLocationToCenter(frame);
		} else {
			kmlSaveReferPointKml2Dialog.initialize();
		}
		kmlSaveReferPointKml2Dialog.setVisible(true);
		if (!kmlSaveReferPointKml2Dialog.isOK()) return false;
		
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo,
			CheckInfo checkInfoBackup, Rect3d rect3d) {
		process01(checkInfo, checkInfoBackup, rect3d);
		return true;
	}

	public void process01(CheckInfo checkInfo,
			CheckInfo checkInfoBackup, Rect3d rect3d) {
		process02(checkInfo, checkInfoBackup, rect3d);
	}

	public void process02(CheckInfo checkInfo,
			CheckInfo checkInfoBackup, Rect3d rect3d) {
		
		landReport.report(Reportable.REPORT,
				"X = "+kmlSaveReferPointKml2Dialog.getCoordX());
		landReport.report(Reportable.REPORT,
				"Y = "+kmlSaveReferPointKml2Dialog.getCoordY());
		landReport.report(Reportable.REPORT,
				"数学座標 = "+kmlSaveReferPointKml2Dialog.isCoordMath());	
		landReport.report(Reportable.REPORT,
				"測量座標 = "+kmlSaveReferPointKml2Dialog.isCoordSurvey());	

		double x,y;
		// Math mode uses X and Y as entered. Otherwise they are swapped before conversion, so
		// X=10, Y=20 becomes x=20, y=10.
		if (kmlSaveReferPointKml2Dialog.isCoordMath()) {
			x = kmlSaveReferPointKml2Dialog.getCoordX();
			y = kmlSaveReferPointKml2Dialog.getCoordY();
		} else {
			x = kmlSaveReferPointKml2Dialog.getCoordY();
			y = kmlSaveReferPointKml2Dialog.getCoordX();
		}
		
		String str = kmlSaveReferPointKml2Dialog.getSaveKml();
		// An empty path ends the action without writing a file. Any other name lacking a kml or
		// kmz extension is given kml.
		if (str==null || str.length()==0) return;
		if (!(StringUtil.isSameExtension(str, "kml") ||
				StringUtil.isSameExtension(str, "kmz")))
			str = StringUtil.appendExtension(str, "kml", true);
		File fileKml = new File(str);

		int len = BLPoint.getCoordinateSystemDescription().length;
		String[] pointNames = new String[len];
		Point2d[] points = new Point2d[len];
		for (int i=0; i<len; ++i) {
			int coordNum = i+1;
			// A failure for any single system aborts the whole action, so no file is written.
			if (!BL2XY.calcBL(x, y, coordNum)) {
				ErrorLog.println("KMLSaveReferPointKml2Action::process02 fail ii="+i);
				return;
			}

			// calcBL leaves its result in static fields, which must be read here before the next
			// iteration overwrites them.
			double ptBLRadX = BL2XY.radianB;
			double ptBLRadY = BL2XY.radianL;
			double ptBLDegX = Math.toDegrees(ptBLRadX);
			double ptBLDegY = Math.toDegrees(ptBLRadY);

			pointNames[i] = Integer.toString(coordNum);
			// The point holds the L degrees first and the B degrees second. Its name is the system
			// number, so index 0 becomes "1".
			points[i] = new Point2d(ptBLDegY, ptBLDegX);
		}
		
		KMLSaveUtil.saveKmlFile(pointNames, points, 0, fileKml, landReport, true);
	}

}
