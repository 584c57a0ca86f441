/*
 * A menu action that saves the application's reference point to a KML or KMZ file as a point, a
 * cross or a cube outline. processDialog refuses to open when reference point 0 is undefined.
 * Otherwise it creates the options dialog once, reuses it on later runs, and re-initialises it
 * with the current point each time. process00 runs process01 and then process02, which reads every
 * setting from that same dialog instance, so the dialog must exist before process00 is called.
 */
package ixdefen.main.kml;

import java.io.File;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline2dUtil;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * 参照点をKMLファイルに保存します
 */
public class KMLSaveReferPointKmlAction extends WelraTroAction
{
    private static final long serialVersionUID = 1;

    private static final String MENU_NAME = "参照点をKMLに保存";

    /**
     * This is created on the first processDialog call that finds a defined reference point, and is
     * kept afterwards, so its field values carry over between runs.
     */
    private KMLSaveReferPointKmlDialog kmlSaveReferPointKmlDialog;


    public KMLSaveReferPointKmlAction(AppMediator appMediator)
    {
        super(MENU_NAME, appMediator);
    }


    /**
     * ダイアログを表示します。参照点が未定義の場合はメッセージを表示します。
     * @return true:OKが押された場合
     */
    @Override
    public boolean processDialog()
    {
        Point3d refPoint = appMediator.getReferencePoint(0);
        if (refPoint == null) {
            OkHelpDialog.showDialog(menuName, "参照点の座標が未定義です", "KMLSaveReferPointKmlDialog", appMediator.getLandFrame());
            return false;
        }
        
        // Dialog
        final LandFrame landFrame      = appMediator.getLandFrame();
        // pack and centring happen only when the dialog is first created. Later runs keep the
        // earlier size and position.
        if (kmlSaveReferPointKmlDialog == null) {
            kmlSaveReferPointKmlDialog = new KMLSaveReferPointKmlDialog(MENU_NAME, appMediator);
            kmlSaveReferPointKmlDialog.initialize(refPoint);
            kmlSaveReferPointKmlDialog.pack();
            kmlSaveReferPointKmlDialog.setLocationToCenter(landFrame);
        } else {
            kmlSaveReferPointKmlDialog.initialize(refPoint);
        }
        kmlSaveReferPointKmlDialog.setVisible(true);
        // The result tells whether the dialog reported OK once setVisible returns.
        if (!kmlSaveReferPointKmlDialog.isOK()) {
            return false;
        }
        return true;
    }

    
    /**
     * @return 常にtrue
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoDxf, Rect3d envelopeLand)
    {
        // This returns true even when process02 skipped the save because the path was empty or the
        // size was not positive.
        process01(checkInfo, checkInfoDxf, envelopeLand);
        return true;
    }


    public void process01(CheckInfo checkInfo, CheckInfo checkInfoDxf, Rect3d envelopeLand)
    {
        process02(checkInfo, checkInfoDxf, envelopeLand);
    }


    /**
     * ダイアログで指定した種類の図形をKMLファイルに保存します
     */
    public void process02(CheckInfo checkInfo, CheckInfo checkInfoDxf, Rect3d envelopeLand)
    {
        // All values are read from the dialog at save time, so they reflect its fields as they
        // stood when it closed.
        final double coordX      = kmlSaveReferPointKmlDialog.getCoordX();
        final double coordY      = kmlSaveReferPointKmlDialog.getCoordY();
        final double coordZ      = kmlSaveReferPointKmlDialog.getCoordZ();
        final int coordSystemNumber = kmlSaveReferPointKmlDialog.getCoordSystemNumber();
        final String placementName  = kmlSaveReferPointKmlDialog.getPlacemarkName();

        final String saveKml_kmz = kmlSaveReferPointKmlDialog.getSaveKml();
        // A null or empty path ends the save with no file written and no warning.
        if (saveKml_kmz == null || saveKml_kmz.length() == 0) {
            return;
        }

        final Point3d coord3d = new Point3d(coordX, coordY, coordZ);
        String saveKml; 
        // A name that ends in neither kml nor kmz gets a kml extension through
        // StringUtil.appendExtension. A name that already ends in kmz is kept as is.
        if (!(StringUtil.isSameExtension(saveKml_kmz, "kml")) && !(StringUtil.isSameExtension(saveKml_kmz, "kmz"))) {
            saveKml = StringUtil.appendExtension(saveKml_kmz, "kml", true);
        } else {
            saveKml = saveKml_kmz;
        }
        final File  fileSaveKml = new File(saveKml);

        // zが-999以下の場合は2次元として保存する
        if (kmlSaveReferPointKmlDialog.isTypePoint()) {
            // The same -999 threshold chooses 3D or 2D geometry in the cross and cube branches
            // below.
            if (coord3d.z > -999) {
                KMLSaveUtil.saveKmlFile(placementName, coord3d,                      coordSystemNumber, fileSaveKml, landReport);
            } else {
                KMLSaveUtil.saveKmlFile(placementName, new Point2d(coord3d.x, coord3d.y), coordSystemNumber, fileSaveKml, landReport);
            }
            
        } else if (kmlSaveReferPointKmlDialog.isTypeCross()) {
            final double size = kmlSaveReferPointKmlDialog.getMarkSize();
            // A zero or negative size writes no file. It only sends a warning to the land report.
            if (size > 0.0) {
                if (coord3d.z > -999) {
                    KMLSaveUtil.saveKmlFile(placementName, Polyline3dUtil.createCrossPolyline3d1(coord3d.x, coord3d.y, coord3d.z ,size), coordSystemNumber, fileSaveKml, landReport);
                } else {
                    KMLSaveUtil.saveKmlFile(placementName, Polyline2dUtil.createCrossPolyline2d1(coord3d.x, coord3d.y, size), coordSystemNumber, fileSaveKml, landReport);
                }
            } else {
                landReport.report(Reportable.WARNING, "図形のサイズに正の数値を指定して下さい");
            }
        
        } else if (kmlSaveReferPointKmlDialog.isTypeCube()) {
            final double size = kmlSaveReferPointKmlDialog.getMarkSize();
            if (size > 0.0) {
                // Half the size is placed on each side of the centre, so size 10 at x = 100 spans
                // 95 to 105 on each axis, including z in the 3D case.
                final double lenH = size / 2.0;
                if (coord3d.z > -999) {
                    KMLSaveUtil.saveKmlFile(placementName, (new Rect3d(coord3d.x - lenH, coord3d.y - lenH, coord3d.z - lenH, coord3d.x + lenH, coord3d.y + lenH, coord3d.z + lenH)).createPolyline3dBox1(),
                                                                                         coordSystemNumber, fileSaveKml, landReport);
                } else {
                    KMLSaveUtil.saveKmlFile(placementName, (new Rect2d(coord3d.x - lenH, coord3d.y - lenH, coord3d.x + lenH, coord3d.y + lenH)).createPolyline2d(),
                                                                                         coordSystemNumber, fileSaveKml, landReport);
                }
            } else {
                landReport.report(Reportable.WARNING, "図形のサイズに正の数値を指定して下さい");
            }

        } else {
            // This is reached when the dialog reports none of point, cross or cube. Nothing is
            // saved, and the only record is a line in ErrorLog.
            ErrorLog.println("KMLSaveReferPointKmlAction::process02 unknown type");
        }
    }
}
