/*
 * Estimates how much sediment can be stored behind a check dam from one longitudinal-profile DXF
 * and a folder of cross-section DXFs. Both kinds of drawing are scaled into metres in one shared
 * frame: x runs across the channel from the section centre, y is the added distance, and z is
 * elevation. The profile yields a deposit line and a ground line. Each section yields a closed
 * ground polygon, which is sliced by horizontal levels stepping down from the deposit line at a
 * fixed pitch. Slice areas and the volumes between neighbouring sections are written as three CSV
 * reports and one DXF per section, after a combined check DXF. The dialog field is the state every
 * step reads its settings from. process72 writes station labels onto the section objects that the
 * per-section reports print later, so the calls must keep the order process10 and process50 use.
 */
package ixdefen.main.dxf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFJudanUtilYz;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFOudanCenter;
import ixdefen.file.dxf.DXFOudanDl;
import ixdefen.file.dxf.DXFOudanStation;
import ixdefen.file.dxf.DXFOudanUtilXz;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3Cs;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Menu action whose title, warning dialogs and DXF reader calls all use MENU_NAME; the dialog it
 * shows is created once and reused on later runs.
 */
public class DXFToSiltingVolumeAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Menu label, also used as the title of every warning dialog and as the caller name handed to
	 * DXFReadAction.process4.
	 */
	private static final String MENU_NAME = "DXFから砂防堰堤の堆積量推定";
    
    /** DXFの値の0.001 == 1mm */
    private static final double RATIO_MM_TO_M = 1000;
    
    /** DXFの値の小数点桁数 */
    private static final int DECIMAL_PLACE_DXF = 8; 
    
    /** 配列のサイズ */
    private static final int ARRAY_SIZE =10000;
    
    /**
     * Per-section report written by process60: for each pair of adjacent levels, the width, a
     * trapezoid area, the polygon area and their difference.
     */
    private static final String FILE_NAME_CSV_0 = "断面別堆砂可能量.csv";

    /**
     * Between-section report written by process70: for each neighbouring pair of sections, the
     * level-by-level areas, volume and the fraction of the gap the slice covers.
     */
    private static final String FILE_NAME_CSV_1 = "断面間堆砂可能量.csv";
    
    /**
     * Per-section report written by process80 from the polygon bands; its body name, taken through
     * StringUtil.getBodyName, also begins the name of each per-section DXF that process83 writes.
     */
    private static final String FILE_NAME_CSV_2 = "断面別堆砂可能量(ポリゴン).csv";
    
    /**
     * Set on the first processDialog call and reused afterwards. Every processing method reads
     * paths, layer names, scales and the pitch from it, so process00 relies on processDialog
     * having run first.
     */
    private DXFToSiltingVolumeDialog 	dxfToSiltingVolumeDialog;
    

    /**
     * Constructor
     * 
     * @param appMediator
     *                  AppMediator
     */
    public DXFToSiltingVolumeAction(AppMediator appMediator) {
        // Registers the action under MENU_NAME; appMediator later supplies the frame, the warning
        // dialogs and the report panel.
        super(MENU_NAME, appMediator);
    }//
    
    //////////////////////////////////////
    // inner class
    
    private class DataSetJudan {
        
        /** 堆砂線の座標リスト */
        Polyline3d[] polyline3dPlanYz;
        
        /** 地盤線の座標リスト */
        Polyline3d[] polyline3dGroundYz;
        
        /**
         * Holds the profile in the y–z plane produced by createPoint3dForJudan, where y is the
         * added distance and z the elevation. The constructor keeps both array references as
         * given.
         */
        DataSetJudan(Polyline3d[] polyline3dSiltingYz, 
                Polyline3d[] polyline3dGroundYz) {
            this.polyline3dPlanYz = polyline3dSiltingYz;
            this.polyline3dGroundYz = polyline3dGroundYz;
        }
        
        /**
         * Finds the deposit-line elevation at an added distance by intersecting a vertical probe
         * from z=+10000 to z=-10000 at y=distance with each plan polyline in turn. The first
         * polyline that crosses wins, and its crossing height is returned in elevation[0]. If the
         * distance lies beyond every plan polyline, or the line lies outside ±10000, it logs and
         * returns false.
         */
        boolean getElevationOfPlan(double distance,
                double[] elevation) {
            // Half-height of the probe; any elevation beyond ±10000 cannot be found.
            final double EXPAND_LENGTH = 10000;
            for ( int pp=0 ; pp<polyline3dPlanYz.length ; pp++ ) {
                if ( Geom2d.getIntersection(distance, +EXPAND_LENGTH, distance, -EXPAND_LENGTH, 
                        polyline3dPlanYz[pp].size(), polyline3dPlanYz[pp].getY(), polyline3dPlanYz[pp].getZ()) ) {
                    // Only the first crossing polyline counts; later plan polylines are not
                    // examined, even if they cross the same distance.
                    elevation[0] = Geom2d.intersectionY;
                    return true;
                }
            }//pp
            Chk.wrt("DXFToSiltingVolumeAction::DataSetJudan::getElevationOfPlan fail"+" distance="+distance);
            return false;
        }//
        
        /**
         * Same vertical probe as getElevationOfPlan, but every ground polyline is tested and the
         * largest crossing z is kept in minElevation. For example, crossings at 102.5 and 98.0
         * give 102.5. process41 uses the result as a floor below which no levels are generated.
         */
        boolean getElevationOfGround(double distance, double[] elevation) {
            final double EXPAND_LENGTH = 10000;
            double minElevation = 0;
            boolean exist=false;
            for ( int pp=0 ; pp<polyline3dGroundYz.length ; pp++ ) {
                if ( Geom2d.getIntersection(distance, +EXPAND_LENGTH, distance, -EXPAND_LENGTH, 
                        polyline3dGroundYz[pp].size(), polyline3dGroundYz[pp].getY(), polyline3dGroundYz[pp].getZ()) ) {
                    final double elevation0 = Geom2d.intersectionY;
                    // The first crossing seeds the result; a later crossing replaces it only when
                    // it is higher.
                    if ( !exist ) {
                        minElevation = elevation0;
                        exist = true;
                    } else if ( elevation0>minElevation ) {
                        minElevation = elevation0;
                    }
                }
            }//pp
            // A false return leaves elevation[0] untouched, so the caller must check the flag
            // before reading it.
            if ( exist ) {
                elevation[0] = minElevation;
                return true;
            }
            Chk.wrt("DXFToSiltingVolumeAction::DataSetJudan::getElevationOfGround fail"+" distance="+distance);
            return false;
        }//
        
        /**
         * 地盤線と指定した線分の交点のうちxが最小のものについて線分上の比率を返す
         * 
         * @param initX 線分の始点の追加距離
         * @param initY 線分の始点の標高値
         * @param termX 線分の終点の追加距離
         * @param termY 線分の終点の標高値
         * @return 交点の比率、交点がなければ null
         */
        double[] getIntersectionRatioGround(
                double initX, double initY, double termX, double termY) {
            double ratioTmp=0, minX=Double.POSITIVE_INFINITY;
            boolean exist=false;
            
            // Each ground polyline is intersected with the given segment. Of all crossings, the
            // one with the smallest x wins, and that x here is the added distance, because the y
            // and z arrays are passed. Its Geom2d.parameterS, the position along the segment,
            // becomes the ratio. process72 passes a segment spanning two sections, so the ratio is
            // the fraction of the gap at which that level meets the ground.
            for ( int pp=0 ; pp<polyline3dGroundYz.length ; pp++ ) {
                final boolean res = Geom2d.getIntersection(
                        initX, initY, termX, termY, 
                        polyline3dGroundYz[pp].size(), 
                        polyline3dGroundYz[pp].getY(), polyline3dGroundYz[pp].getZ());
                if ( res ) {
                    final double intersectionX = Geom2d.intersectionX;
                    final double intersectionY = Geom2d.intersectionY;
                    final double parameterS = Geom2d.parameterS;
                    // Every crossing is compared, not only the first, so the order of the ground
                    // polylines does not affect the result.
                    if ( !exist || intersectionX<minX ) {
                        minX = intersectionX;
                        ratioTmp = parameterS;
                        exist = true;
                    }
                }
            }//pp
            if ( exist ) {
                // The ratio is wrapped in a one-element array so that null can mean no crossing at
                // all.
                final double[] ratio = new double[1];
                ratio[0] = ratioTmp;
                return ratio;
            } else {
                return null;
            }
        }//

        /**
         * 堆砂線と地盤線の交点のうち最も+Yにあるものを返す
         *
         */
        final Point3d getIntersectionLast() {
            boolean exist = false;
            double yMax=Double.NEGATIVE_INFINITY, zAtYmax=Double.NEGATIVE_INFINITY;
            // Every plan polyline is tested against every ground polyline. Each plan polyline is
            // cloned and passed through extendBoth(0.00001) before the tests, as a small tolerance
            // at its ends.
            for ( int pp=0 ; pp<polyline3dPlanYz.length ; pp++ ) {
                Polyline3d polyline0 = (Polyline3d)polyline3dPlanYz[pp].clone();
                polyline0.extendBoth(0.00001);
                for ( int qq=0 ; qq<polyline3dGroundYz.length ; qq++ ) {
                    // Polyline-to-polyline intersection in the y–z plane. Across all pairs, the
                    // crossing with the greatest y, the most +y point where the deposit line meets
                    // the ground, is kept.
                    final boolean res = Geom2d.getIntersection(
                            polyline0.size(), polyline0.getY(), polyline0.getZ(), 
                            polyline3dGroundYz[qq].size(), polyline3dGroundYz[qq].getY(), polyline3dGroundYz[qq].getZ());
                    if ( res ) {
                        final double intersectionX = Geom2d.intersectionX;
                        final double intersectionY = Geom2d.intersectionY;
                        if ( intersectionX>yMax ) {
                            exist = true;
                            yMax = intersectionX;
                            zAtYmax = intersectionY;
                        }
                    }
                }//qq
            }//pp
            if ( exist ) {
                // x is 0 because the profile lies in the y–z plane; process81 prints the y and z
                // of this point.
                return new Point3d(0, yMax, zAtYmax);
            }
            
                // With no crossing, null is returned and process81 leaves out the two intersection
                // rows.
                ErrorLog.println("DXFToSiltingVolumeAction：：DataSetJudan：：getIntersectionLast fail");
            return null;
        }//
        
    }//class
    
    /**
     * One cross-section. Its station name and added distance come from the section DXF's station
     * data. The geometry fields stay null until process30 and process41 fill them, and
     * station0/station1 stay null until process72 runs, so readers test these fields for null
     * before use.
     */
    private class DataSetOudan {
        
        /**
         * Section label, printed in every CSV block and used to name the per-section DXF.
         */
        String stationName;
        
        /** 断面の追加距離 */
        double distance;
        
        /** 地盤線の座標リスト */
        Polyline3d[] polyline3dGroundXz;
        
        /** 地盤線の座標リストからつくったポリゴン */
        Polyline3d polyline3dGroundPolygonXz;
        
        /** 各標高で地盤線と交わる水平な線分 */
        Segment3d[] segment3dLevel;
        
        Segment3d[][] segment3dLevel2;
        
        /**
         * One entry per pitch band, from the deposit line downward. Each entry holds the pieces of
         * the ground polygon that lie between the band's upper and lower elevations, as returned
         * by getPolygonBetweenElevations.
         */
        Polyline3Cs[][] polyline3CsZone;
        
        /**
         * Filled by process72 only on the first section of each neighbouring pair, one label per
         * level index, marking where that level's between-section slice starts; station1 holds
         * where it ends.
         */
        String[]	station0;
        String[]	station1;
        
        /**
         * Only the name and distance are known at creation; all geometry is attached later, and it
         * stays null when process30 stops early.
         */
        DataSetOudan(String stationName, double distance) {
            this.stationName = stationName;
            this.distance = distance;
        }//
        
        /**
         * Casts a horizontal ray at elevation initY from x=0, which is the section centre after
         * createPoint3dForOudan. The ray runs toward +x when isUpStream is true and toward -x
         * otherwise, out to 10000. The crossing with the smallest |x| is returned in
         * zCoordIntersection[0]: the ground point nearest the centre on that side. For example,
         * hits at x=-12 and x=-30 give -12. The stored value is an x coordinate.
         */
        boolean getNearestIntersection(double initY, boolean isUpStream,
                double[] zCoordIntersection) {
            final double EXPAND_LENGTH = 10000;
            double zMin=0;
            boolean exist=false;
            for ( int pp=0 ; pp<polyline3dGroundXz.length ; pp++ ) {
                if ( Geom2d.getIntersection(0, initY, isUpStream?+EXPAND_LENGTH:-EXPAND_LENGTH, initY, 
                        polyline3dGroundXz[pp].size(), polyline3dGroundXz[pp].getX(), polyline3dGroundXz[pp].getZ()) ) {
                    final double intersectionX = Geom2d.intersectionX;
                    // The first hit seeds zMin; a later hit replaces it only when it is closer to
                    // the centre. Comparing absolute values makes the rule work on both sides.
                    if ( !exist || Math.abs(intersectionX)<zMin ) {
                        zCoordIntersection[0] = intersectionX;
                        zMin = Math.abs(intersectionX);
                        exist = true;
                    }
                }
            }//pp
            return exist;
        }//
        
    }//class
    
    //////////////////////////////////////
    // overrides of WelraTroAction Class

    @Override
    public boolean processDialog() {
        // The dialog is built, packed and centred on the frame only once; later runs only call
        // initialize again, so the same instance carries the settings.
        LandFrame parent = appMediator.getLandFrame();
        if ( dxfToSiltingVolumeDialog==null ) {
            dxfToSiltingVolumeDialog = new DXFToSiltingVolumeDialog(MENU_NAME, appMediator);
            dxfToSiltingVolumeDialog.initialize();
            dxfToSiltingVolumeDialog.pack();
            dxfToSiltingVolumeDialog.setLocationToCenter(parent);
        } else {
            dxfToSiltingVolumeDialog.initialize();
        }

        dxfToSiltingVolumeDialog.setVisible(true);

        // isOK is read as soon as setVisible returns; a cancelled dialog ends the action with
        // false.
        if ( !dxfToSiltingVolumeDialog.isOK() ) {
            return false;
        }

        // Only the cross-section folder is validated at this point; process01 checks the profile
        // file and checks the folder again.
        String openDxfOudan = dxfToSiltingVolumeDialog.getOpenDxfOudan();
        File openDxfOudanDir = new File(openDxfOudan);
        if ( !openDxfOudanDir.exists() ) {
            appMediator.showWarningDialog(MENU_NAME, openDxfOudan+"がありません");
            return false;
        }
        if ( !openDxfOudanDir.isDirectory() ) {
            appMediator.showWarningDialog(MENU_NAME, openDxfOudan+"はフォルダではありません");
            return false;
        }
        
        // The report panel is brought up only after the inputs pass, so that the landReport
        // messages from processing are shown.
        appMediator.popReportPanel();

        return true;
    }//

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo lineCheckInfo, Rect3d rectContainingData) {
        // Always returns true; failures inside are reported through landReport, warning dialogs or
        // logs rather than through the return value.
        process01(checkInfo, lineCheckInfo, rectContainingData);
        return true;
    }//
    
    private void process01(
            CheckInfo checkInfo, CheckInfo lineCheckInfo, Rect3d rectContainingData) {
        
        // Paths are read afresh from the dialog, so both the profile file and the section folder
        // are validated again here.
        String openDxfJudan = dxfToSiltingVolumeDialog.getOpenDxfJudan();
        File openDxfJudanFile = new File(openDxfJudan);
        if ( !openDxfJudanFile.exists() ) {
            appMediator.showWarningDialog(MENU_NAME, openDxfJudan+"がありません");
            return;
        }
        landReport.report(Reportable.REPORT, "縦断図のDXF "+openDxfJudanFile.getAbsolutePath());
        
        String openDxfOudan = dxfToSiltingVolumeDialog.getOpenDxfOudan();
        File openDxfOudanDir = new File(openDxfOudan);
        if ( !openDxfOudanDir.exists() ) {
            appMediator.showWarningDialog(MENU_NAME, openDxfOudan+"がありません");
            return;
        }
        if ( !openDxfOudanDir.isDirectory() ) {
            appMediator.showWarningDialog(MENU_NAME, openDxfOudan+"はフォルダではありません");
            return;
        }
        
        // 横断図のフルファイル名のリストを作成する
        final File[] openDxfFile = DXFFileUtil.listupDxfFiles(openDxfOudanDir, landReport);
        // An empty or null listing ends the run without a warning dialog.
        if ( openDxfFile==null || openDxfFile.length==0 ) {
            return;
        }
        final String oudanExtractFileName0 = dxfToSiltingVolumeDialog.getOudanFileName0();
        final String oudanExtractFileName1 = dxfToSiltingVolumeDialog.getOudanFileName1();
        final String nameTmp0;
        // A missing filter becomes an empty string, and an empty filter matches nothing, so at
        // least one non-empty filter is needed for any file to be kept.
        if ( oudanExtractFileName0!=null ) {
            nameTmp0 = oudanExtractFileName0;
        } else {
            nameTmp0 = "";
        }
        final String nameTmp1;
        if ( oudanExtractFileName1!=null ) {
            nameTmp1 = oudanExtractFileName1;
        } else {
            nameTmp1 = "";
        }
        ArrayList<File> arrayListOpenDxfFile = new ArrayList<File>(openDxfFile.length);
        for ( int ii=0 ; ii<openDxfFile.length ; ii++ ) {
            final String fullName = openDxfFile[ii].getName();
            // A file is kept when its name, not its path, contains either filter. For example,
            // filters "A" and "" keep "A_001.dxf" and drop "B_001.dxf". Kept files stay in listing
            // order, and that order later decides which sections are paired as neighbours in
            // process71.
            if ( (nameTmp0.length()>0 && fullName.indexOf(nameTmp0)>=0)
                    || (nameTmp1.length()>0 && fullName.indexOf(nameTmp1)>=0) ) {
                arrayListOpenDxfFile.add(openDxfFile[ii]);
                landReport.report(Reportable.REPORT, "横断図のDXF "+openDxfFile[ii].getAbsolutePath());
            }
        }//ii
        if ( arrayListOpenDxfFile.isEmpty() ) {
            appMediator.showWarningDialog(MENU_NAME, 
                    "横断図のDXFファイルのフォルダに「"+nameTmp0+"」「"+nameTmp1+"」を含むdxfファイルがありません");
            return;
        }
        
        // toArray returns Object[], so the elements are copied with System.arraycopy into a File[]
        // for process10.
        final Object[] objectOpenDxfFile = arrayListOpenDxfFile.toArray();
        final File[] openDxfOudanFile = new File[objectOpenDxfFile.length];
        System.arraycopy(objectOpenDxfFile, 0, openDxfOudanFile, 0, objectOpenDxfFile.length);
        
        process10(openDxfJudanFile, openDxfOudanFile, checkInfo, lineCheckInfo, rectContainingData);
        return;
    }//
    
    private void process10(File openDxfJudanFile, File[] openDxfOudanFile,
            CheckInfo updateCheckInfo, CheckInfo checkInfo1, Rect3d rectContainingData) {
            
        // An empty check-DXF path stops everything. The converted drawing is where the profile
        // layers are read back by process20, and its folder is where the per-section file names
        // are placed.
        String saveDxfCheck = dxfToSiltingVolumeDialog.getSaveDxfCheck();
        if ( saveDxfCheck==null || saveDxfCheck.length()==0 ) {
            return;
        }
        
        final DXFData dxfDataJudan = openDxfFile(openDxfJudanFile);
        if ( dxfDataJudan==null ) {
            landReport.report(Reportable.WARNING, openDxfJudanFile.getAbsolutePath()+"を読み込むことができません");
            return;
        }
        final File fileTmp = new File(saveDxfCheck);
        DXFData dxfDataCheck = new DXFData(null, 
                fileTmp.getName(), fileTmp.getAbsolutePath());
        dxfDataCheck.setDecimals(DECIMAL_PLACE_DXF, DECIMAL_PLACE_DXF, DECIMAL_PLACE_DXF);
        // Every profile layer is recreated with its colour and flag, so converted entities keep
        // their layers and process20 can find the plan and ground layers by name.
        DXFLayer[] dxfLayerTmp = dxfDataJudan.getDxfLayer();
        for( int ii=0 ; ii<dxfLayerTmp.length ; ii++ ) {
            dxfDataCheck.addLayer(dxfLayerTmp[ii].getLayerName(), 
                    dxfLayerTmp[ii].getColorNumber(), dxfLayerTmp[ii].getStandardFlag70() );
        }
        dxfDataJudan.getBoundingBox();

        // 座標の値の変換
        final double ratioX =
                dxfToSiltingVolumeDialog.getJudanScaleHorizontalMeter()
                /dxfToSiltingVolumeDialog.getJudanScaleHorizontalDxf();
        // Metres per drawing unit on each axis, from the paired dialog scales. For example, 100 m
        // drawn as 1000 units gives 0.1.
        final double ratioY =
                dxfToSiltingVolumeDialog.getJudanScaleVerticalMeter()
                /dxfToSiltingVolumeDialog.getJudanScaleVerticalDxf();
        // A drawing y equal to altitudeAtOrigin maps to the elevation altitude; see
        // createPoint3dForJudan for the full mapping.
        final double altitudeAtOrigin = dxfToSiltingVolumeDialog.getJudanElevationOrg();
        final double altitude =  dxfToSiltingVolumeDialog.getJudanElevationDst();
        final double distanceAtOrigin = dxfToSiltingVolumeDialog.getJudanStartX();
        // The drawing x that maps to added distance 0.
        final double offsetX = dxfToSiltingVolumeDialog.getJudanNoZeroX();

        // ポリゴンの登録
        final DXFPolyline[] polyline = dxfDataJudan.getPolylineArray();
        if ( polyline!=null ) {
            // Each profile polyline is rebuilt point by point in metres with x=0, so the profile
            // lies in the y–z plane of the shared frame. Only these polylines widen the drawing's
            // bounding box here.
            for ( int ri=0 ; ri<polyline.length ; ri++ ) {
                final int count = polyline[ri].getCount();
                final double[] xCoord = polyline[ri].getX();
                final double[] yCoord = polyline[ri].getY();
                final Polyline3d polyline3d = new Polyline3d(count);
                for ( int pp=0 ; pp<count ; pp++ ) {
                    Point3d point = createPoint3dForJudan(
                            xCoord[pp], yCoord[pp], 
                            ratioX, ratioY, offsetX, altitudeAtOrigin, altitude);
                    polyline3d.add(point.x, point.y, point.z);
                }//pp
                dxfDataCheck.addPolyline(polyline3d, 
                        polyline[ri].getLayerName(), polyline[ri].getColorNumber());
                dxfDataCheck.expandBoundingBox(polyline3d, false);
            }//ri
        }
        
        // ラインの登録
        final DXFLine[] line = dxfDataJudan.getLineArray();
        // Lines and points are converted with the same mapping as polylines and keep their layer
        // and colour.
        if ( line!=null ) {
            for ( int ri=0 ; ri<line.length ; ri++ ) {
                final Point3d init = createPoint3dForJudan(
                        line[ri].getInitX(), line[ri].getInitY(), 
                        ratioX, ratioY, offsetX, altitudeAtOrigin, altitude);
                final Point3d term = createPoint3dForJudan(
                            line[ri].getTermX(), line[ri].getTermY(), 
                            ratioX, ratioY, offsetX, altitudeAtOrigin, altitude);
                dxfDataCheck.addLine(
                        init.x, init.y, init.z, term.x, term.y, term.z, 
                        line[ri].getLayerName(), line[ri].getColorNumber());
            }//ri
        }
        
        // 点の登録
        final DXFPoint[] point = dxfDataJudan.getPointArray();
        if ( point!=null ) {
            for ( int ri=0 ; ri<point.length ; ri++ ) {
                final Point3d point3d = createPoint3dForJudan(
                        point[ri].getCoordX(), point[ri].getCoordY(), 
                        ratioX, ratioY, offsetX, altitudeAtOrigin, altitude);
                dxfDataCheck.addPoint(
                        point3d.x, point3d.y, point3d.z, 
                        point[ri].getLayerName(), point[ri].getColorNumber());
            }//ri
        }
        

        
        // process20 extracts the plan and ground lines from the converted drawing. A null result
        // means a layer is missing or its lines could not be chained. Processing then stops before
        // any section file is read, and the check DXF is not written.
        DataSetJudan dataSetJudan = process20(dxfDataCheck, updateCheckInfo, rectContainingData);
        if ( dataSetJudan==null ) {
            return;
        }
        
        // Sections are collected across all files in file order, and within a file in the order
        // the helpers return them. Each process11 call also draws its sections into dxfDataCheck,
        // so the check DXF is written only after this loop.
        final ArrayList<DataSetOudan> arrayListDataSetOudan = new ArrayList<DataSetOudan>(1000);
        for ( int bb=0 ; bb<openDxfOudanFile.length ; bb++ ) {
            process11(openDxfOudanFile[bb],  dxfDataCheck, arrayListDataSetOudan, updateCheckInfo, rectContainingData);
        }//bb

        // Recomputes the drawing extent so that it includes the section entities added by
        // process11 before writing.
        dxfDataCheck.updateDataRect();

        if ( dxfDataCheck.writeToFile(fileTmp.getAbsolutePath(), null, false, landReport) ) {
           landReport.report(Reportable.REPORT, 			fileTmp.getAbsolutePath()+" 保存しました");
        }
        // With no sections, nothing is computed and only a log line is written. Otherwise slicing
        // in process40 must finish before process50 reads the slices.
        if ( arrayListDataSetOudan.isEmpty() ) {
               ErrorLog.println("DXFToSiltingVolumeAction::process10 empty arrayListDataSetOudan");
        } else {
            final Object[] objectTmp = arrayListDataSetOudan.toArray();
            final DataSetOudan[] dataSetOudan = new DataSetOudan[objectTmp.length];
            System.arraycopy(objectTmp, 0, dataSetOudan, 0, objectTmp.length);
            
            // Both steps receive the same array, so a section's position stays the same from
            // slicing to reporting.
            process40(dataSetJudan, dataSetOudan, updateCheckInfo, checkInfo1);
            process50(dataSetJudan, dataSetOudan, checkInfo1);
        }
    }//

    /**
     * 横断図のDXFファイルを読み込み、断面ごとのデータを生成してリストに加える
     *
     */
    private void process11(File openDxfOudanFile, 
            DXFData dxfDataJudan,
            ArrayList<DataSetOudan> arrayListDataSetOudan,
            CheckInfo updateCheckInfo, Rect3d rectContainingData) {
        // A file that cannot be read is skipped here; the remaining files are still processed.
        DXFData dxfDataSectionAll = openDxfFile(openDxfOudanFile);
        
        if ( dxfDataSectionAll==null ) {
            return;
        }
        
        DXFLayer[] dxfLayerSection = dxfDataSectionAll.getDxfLayer();
        
        // 堆砂線全体を出力するファイルに断面が存在するレイヤを加える
        
        for ( int ii=0 ; ii<dxfLayerSection.length ; ii++ ) {
            String layerName = dxfLayerSection[ii].getLayerName();
            // A layer is added only when absent, so several section files sharing layer names do
            // not duplicate layers in the combined drawing.
            if ( !dxfDataJudan.hasDxfLayer(dxfLayerSection[ii].getLayerName()) ) {
                dxfDataJudan.addLayer(layerName, dxfLayerSection[ii].getColorNumber(), 
                        dxfLayerSection[ii].getStandardFlag70());
            }
        }
        
        final DXFLine[] lineDxfCenter = dxfDataSectionAll.getLineArray();
        
        final String oudanCenter0 = dxfToSiltingVolumeDialog.getOudanCenter0();
        final String oudanCenter1 = dxfToSiltingVolumeDialog.getOudanCenter1();
        // The centre, DL and station helpers each return one entry per section found in the file,
        // and the entries are paired purely by index below.
        final DXFOudanCenter[] dxfOudanCenter0 = DXFOudanCenter.createOudanCenter(
                dxfDataSectionAll, oudanCenter0, oudanCenter1, landReport); 
        if ( dxfOudanCenter0==null ) {
            Chk.wrt("DXFToSiltingVolumeAction::process11"+" no center line ["+oudanCenter0+"]["+oudanCenter1+"] in "
                    +openDxfOudanFile.getName());
            landReport.report(Reportable.WARNING, openDxfOudanFile.getAbsolutePath()+
                    "のレイヤ「"+oudanCenter0+"」「"+oudanCenter1+"」に垂直なラインがなく、図面の中心線が取得できません");
            return;
        }
        
        final String oudanDlText = dxfToSiltingVolumeDialog.getOudanDlText();
        final String oudanDlLine = dxfToSiltingVolumeDialog.getOudanDlLine();
        final DXFOudanDl[] dxfOudanDl = DXFOudanDl.createOudanDl(
                dxfDataSectionAll, oudanDlText, oudanDlLine, landReport); 
        if ( dxfOudanDl==null ) {
            landReport.report(Reportable.WARNING, openDxfOudanFile.getAbsolutePath()
                    +"DLの情報が特定できません");
            landReport.report(Reportable.WARNING, " ダイアログで指定されたレイヤ名 DLの横線 「"+oudanDlLine+"」");
            landReport.report(Reportable.WARNING, " ダイアログで指定されたレイヤ名 DLのテキスト 「"+oudanDlText+"」");
            return;
        }
       
        // The station helper yields each section's name and added distance, and that distance
        // becomes the y of every converted point of the section.
        final double distanceEP = dxfToSiltingVolumeDialog.getOudanDistanceEP(landReport);
        final DXFOudanStation[] dxfOudanStation =
            DXFOudanStation.createOudanStation(dxfDataSectionAll, distanceEP, landReport);
        if ( dxfOudanStation==null ) {
            landReport.report(Reportable.WARNING, openDxfOudanFile.getAbsolutePath()
                    +"ステーションの情報が特定できません");
            return;
        }
        
        // Any count mismatch rejects the whole file, because index pairing would otherwise join
        // one section's centre line with another section's DL or station.
        if ( dxfOudanCenter0.length!=dxfOudanDl.length || dxfOudanDl.length!=dxfOudanStation.length ) {
            landReport.report(Reportable.WARNING, openDxfOudanFile.getAbsolutePath()
                    +" 中心線とDLとステーションのデータ数が一致していません");
            landReport.report(Reportable.WARNING, openDxfOudanFile.getAbsolutePath()+" 中心線 = "+dxfOudanCenter0.length);
            landReport.report(Reportable.WARNING, openDxfOudanFile.getAbsolutePath()+" DL = "+dxfOudanDl.length);
            landReport.report(Reportable.WARNING, openDxfOudanFile.getAbsolutePath()+" ステーション = "+dxfOudanStation.length);
            return;
        }

        // The index dd and the total count let process12 name per-section files and let
        // selectSectionPolyline pick this section's lines out of the file's drawing.
        for ( int dd=0 ; dd<dxfOudanCenter0.length ; dd++ ) {
            DataSetOudan element = process12(dd, dxfOudanCenter0.length,
                    dxfDataSectionAll, dxfOudanCenter0[dd], dxfOudanDl[dd], 
                    dxfOudanStation[dd], dxfDataJudan, updateCheckInfo, rectContainingData);
            // The element is added even when process30 stopped early; its null geometry then makes
            // later steps skip it.
            arrayListDataSetOudan.add(element);
        }//dd        

    }//
    
    /**
     * １つの断面の図形を座標変換して個別の図面と全体の図面に登録し、
     * 地盤面線の座標リストからできたポリゴンをもつ
     * DataSetOudan インスタンスを返す
     * 
     * @param index process12が呼び出された順番のインデックス
     * @param number process12が呼び出された回数
     * @param dxfDataSectionAll 複数の断面を含むDXFDataインスタンス
     * @param dxfOudanCenter 個別の断面の中心点の情報を含むDXFOudanCenterインスタンス
     * @param dxfOudanDl 個別の断面のDLの情報を含むDXFOudanDlインスタンス
     * @param dxfOudanStation 個別の断面のステーション名の情報を含むDXFOudanStationインスタンス
     * @param dxfDataSectionDst 全断面の図形を登録するDXFDataインスタンス
     */
    private DataSetOudan process12(int index, int number,
            final DXFData dxfDataSectionAll, 
            final DXFOudanCenter dxfOudanCenter, 
            final DXFOudanDl dxfOudanDl, 
            final DXFOudanStation dxfOudanStation, 
            final DXFData dxfDataSectionDst,
            CheckInfo updateCheckInfo, Rect3d rectContainingData) {
        
        // The station name and distance are set now; the ground lines and polygon are attached by
        // process30.
        DataSetOudan ret = new DataSetOudan( dxfOudanStation.getStation0(), dxfOudanStation.getDistance() );
        
        final DXFLayer[] dxfLayerSection = dxfDataSectionAll.getDxfLayer();
        
        // プラン全体の図面に加える情報の登録
        
        final File fileTmp;
        // Per-section drawing name: the source file's body name plus "_" and the section index,
        // for example index 2 of "sec.dxf" gives "sec_2.dxf". It is placed in the folder of the
        // check DXF.
        String fileName = StringUtil.getBodyName(dxfDataSectionAll.getFileName())+"_"+index+".dxf";
        File file = new File(dxfDataSectionDst.getFullName());
        File dirDst = file.getParentFile();
        fileTmp = new File(dirDst, fileName);
        Rect3d sectionRect = null; 
        DXFData dxfDataSection 
            = new DXFData(sectionRect, fileTmp.getName(), fileTmp.getAbsolutePath());
        dxfDataSectionDst.setDecimals(DECIMAL_PLACE_DXF, DECIMAL_PLACE_DXF, DECIMAL_PLACE_DXF);
        // Every layer of the source file is created in the per-section drawing, so process30 can
        // look up the ground and structure layers by name.
        for ( int ii=0 ; ii<dxfLayerSection.length ; ii++ ) {
            dxfDataSection.addLayer(dxfLayerSection[ii].getLayerName(), 
                    dxfLayerSection[ii].getColorNumber(), dxfLayerSection[ii].getStandardFlag70() );
        }
        
        
        
        // ラインとポリラインの登録
        process13(dxfDataSectionAll, dxfOudanCenter, dxfOudanDl, dxfOudanStation, dxfDataSectionDst, dxfDataSection);
        
        // process30 reads the per-section drawing that process13 has just filled, not the source
        // file, so process13 must run first.
        process30(index, number, dxfDataSection, ret, updateCheckInfo, rectContainingData);
        
        return ret;
    }//

    /**
     * 断面の各点の座標をｍ単位の3次元座標に変換し、
     * ラインとポリラインを全体の図面と個別の図面に登録する
     */
    private void process13(
            final DXFData dxfDataSectionAll, 
            final DXFOudanCenter dxfOudanCenter, 
            final DXFOudanDl dxfOudanDl, 
            final DXFOudanStation dxfOudanStation, 
            final DXFData dxfDataSectionPlan,
            final DXFData dxfDataSection) {
         
        // Each section's own centre, station distance and DL are read here. Every line and
        // polyline of the whole source file is then converted with them, so the per-section
        // drawing holds all of the file's entities in this section's frame, and process30 narrows
        // them down later.
        final double oudanCenter = dxfOudanCenter.getCenterCoordOrg();
        
        final double oudanStation = dxfOudanStation.getDistance();
        
        // oudanDl is the drawing y of the DL mark and altitude the elevation it stands for; see
        // createPoint3dForOudan.
        final double oudanDl = dxfOudanDl.getDlCoordOrg();
        final double altitude = dxfOudanDl.getAltitude();
        
        final DXFLine[] line = dxfDataSectionAll.getLineArray();
        if ( line!=null ) {
            for ( int ri=0 ; ri<line.length ; ri++ ) {
                final Point3d point3dInit = createPoint3dForOudan(
                        line[ri].getInitX(), line[ri].getInitY(), oudanStation, oudanCenter, oudanDl, altitude);
                final Point3d point3dTerm = createPoint3dForOudan(
                        line[ri].getTermX(), line[ri].getTermY(), oudanStation, oudanCenter, oudanDl, altitude);
                // The same converted endpoints go to both the combined drawing and the per-section
                // drawing.
                dxfDataSectionPlan.addLine(point3dInit.x, point3dInit.y, point3dInit.z, 
                        point3dTerm.x, point3dTerm.y, point3dTerm.z,   
                        line[ri].getLayerName(), line[ri].getColorNumber());
                dxfDataSection.addLine(point3dInit.x, point3dInit.y, point3dInit.z, 
                        point3dTerm.x, point3dTerm.y, point3dTerm.z,   
                        line[ri].getLayerName(), line[ri].getColorNumber());
            }//ri
        }
        
        final DXFPolyline[] polyline = dxfDataSectionAll.getPolylineArray();
        if ( polyline!=null ) {
            for ( int ri=0 ; ri<polyline.length ; ri++ ) {
                final int count = polyline[ri].getCount();
                final double[] xCoord = polyline[ri].getX();
                final double[] yCoord = polyline[ri].getY();
                final double[] zCoord = polyline[ri].getZ();
                // Converted coordinates are gathered into fresh arrays, which feed both Polyline3d
                // instances below.
                final double[] xCoord0 = new double[count];
                final double[] yCoord0 = new double[count];
                final double[] zCoord0 = new double[count];
                for ( int pp=0 ; pp<count ; pp++ ) {
                    Point3d point3d = createPoint3dForOudan(
                            xCoord[pp], yCoord[pp], oudanStation, oudanCenter, oudanDl, altitude);
                    xCoord0[pp] = point3d.x;
                    yCoord0[pp] = point3d.y;
                    zCoord0[pp] = point3d.z;
                }//pp
                dxfDataSectionPlan.addPolyline(
                        new Polyline3d(count, xCoord0, yCoord0, zCoord0), 
                        polyline[ri].getLayerName(), polyline[ri].getColorNumber());
                dxfDataSection.addPolyline(
                        new Polyline3d(count, xCoord0, yCoord0, zCoord0), 
                        polyline[ri].getLayerName(), polyline[ri].getColorNumber());
            }//ri
        }
 
    }//

    private DataSetJudan process20(DXFData dxfDataCheck, CheckInfo checkInfo1, Rect3d rectContainingData) {

        // 堆砂勾配線のポリライン作成
        
        // 堆砂勾配線を構成するラインがレイヤにどのように配置されているか調べ
        // そのレイヤがみつからない場合、線が構成できない場合はエラー
        String layerNameJudan = dxfToSiltingVolumeDialog.getJudanLayerNamePlan();
        // Layers are looked up in the converted check drawing, so the plan and ground lines are
        // already in metres in the y–z plane.
        DXFLayer dxfLayerJudan = dxfDataCheck.getDxfLayer(layerNameJudan);
        if ( dxfLayerJudan==null ) {
        		landReport.report(Reportable.WARNING, 	"縦断のDXFにレイヤ「"+layerNameJudan+"」がなく、堆砂勾配線が特定できません");
                return null;
        }
        // The layer's entities are chained into one or more polylines; a null result ends the run
        // with a warning.
        Polyline3d[] polyline3dPlan = DXFJudanUtilYz.createPolyline3dFromLinePolyline(dxfLayerJudan, landReport);
        if ( polyline3dPlan==null ) {
        		landReport.report(Reportable.WARNING, "縦断のDXFにレイヤ「"+layerNameJudan
        				+"」のラインからポリラインを作成できず、堆砂勾配線が構成できません");
            return null;
        }
        Chk.wrt( "DXFToSiltingVolumeAction::process20"
            +" polyline3dPlan.length="+polyline3dPlan.length);
        
        {
            // 堆砂面の線が１個のときは地盤面線と確実に交差するようにするためラインの起点を下流に向かって長くする。
            if ( polyline3dPlan.length==1 ) {
                final double EXPAND_LENGTH0 = dxfToSiltingVolumeDialog.getJudanPlanExpandLength();
                final double EXPAND_LENGTH_A = EXPAND_LENGTH0+0.00001;
                // A point EXPAND_LENGTH_A below the first point in y is prepended with addFirst.
                // For example, a dialog value of 50 and a first point at y=120 give a new start at
                // y=69.99999. The report shows the dialog value without the extra 0.00001.
                Point3d pointTmp = polyline3dPlan[0].getFirstPoint();
                pointTmp.y -= EXPAND_LENGTH_A;
                polyline3dPlan[0].addFirst(pointTmp);
                landReport.report(Reportable.REPORT, 
                        "縦断のDXFにレイヤ「"+layerNameJudan+"」のラインから作成した堆砂勾配線を"
                                +Fmt.fmt(EXPAND_LENGTH0, 3)+"mだけ下流側に平行に伸ばします");
            }
        }
        
        // consecutiveChecked is not declared in this class; it numbers check entries from 1 within
        // each group and is reset before each layer.
        consecutiveChecked = 0;
        for ( int bb=0 ; bb<polyline3dPlan.length ; bb++ ) {
            consecutiveChecked++;
            Polyline3d polyline3dCheck = (Polyline3d)polyline3dPlan[bb].clone();
            Point3d pointMin =polyline3dCheck.getFirstPoint();
            checkInfo1.addInfo(consecutiveChecked, 
                    "縦断図のレイヤ「"+layerNameJudan+"」の線を接続したポリライン", 
                    polyline3dCheck, pointMin, polyline3dCheck);
            
            // The check rectangle is widened by each registered polyline so that the check view
            // covers the whole profile.
            rectContainingData.expand(polyline3dCheck, true);
        }//
        
        // 地盤面線のポリライン作成
        String layerNameGround = dxfToSiltingVolumeDialog.getJudanLayerNameGround();
        DXFLayer dxfLayerGround = dxfDataCheck.getDxfLayer(layerNameGround);
        if ( dxfLayerGround==null ) {
        		landReport.report(Reportable.WARNING, 	"縦断のDXFにレイヤ「"+layerNameGround+"」がなく、地盤線が特定できません");
                return null;
        }
        Polyline3d[] polyline3dGround = DXFJudanUtilYz.createPolyline3dFromLinePolyline(dxfLayerGround, landReport);
        if ( polyline3dGround==null ) {
        		landReport.report(Reportable.WARNING, "縦断のDXFにレイヤ「"+layerNameGround
        				+"」のラインからポリラインを作成できず、堆砂勾配線が構成できません");
            return null;
        }
        
        // Ground polylines get their own numbering, starting again at 1.
        consecutiveChecked = 0;
        for ( int bb=0 ; bb<polyline3dGround.length ; bb++ ) {
            consecutiveChecked++;
            Polyline3d polyline3dCheck0 = (Polyline3d)polyline3dGround[bb].clone();
            Point3d pointMin = polyline3dCheck0.getFirstPoint();
            checkInfo1.addInfo(consecutiveChecked, 
                    "縦断図のレイヤ「"+layerNameGround+"」の線を接続したポリライン", 
                    polyline3dCheck0, pointMin, polyline3dCheck0);
            rectContainingData.expand(polyline3dCheck0, true);
        }//bb
        
        // Both arrays are non-null here, and either may hold several pieces; DataSetJudan scans
        // all of them.
        return new DataSetJudan(polyline3dPlan, polyline3dGround);
    }//
    
    /**
     * process11 に引き続き個別の図面の処理
     * 画面で設定した断面を構成するレイヤのポリラインから地盤面を示すポリライン dataSetOudan.polyline3dGroundXz を生成し
     * 地盤面線のポリゴン dataSetOudan.polyline3dGroundPolygonXz を生成する
     */
    private void process30(int index, int number, DXFData dxfDataSection,
            DataSetOudan dataSetOudan, CheckInfo updateCheckInfo, Rect3d rectContainingData) {
        
    		String fileName = dxfDataSection.getFileName();

        // 地盤面線の図形情報抽出
        
        String layerNameGround =  dxfToSiltingVolumeDialog.getOudanLayerNameGround();
        // A missing ground layer leaves the section's geometry null, and process41 then skips the
        // section.
        DXFLayer dxfLayerGround = dxfDataSection.getDxfLayer(layerNameGround);
        if ( dxfLayerGround==null ) {
        		landReport.report(Reportable.WARNING, "横断図「"+fileName+"」のDXFにレイヤ「"+layerNameGround
        				+"」がなく、地形が特定できません");
                return;
        }
        DXFLayer dxfLayerStructure = null;
        
        // The structure layer is optional: a blank name, or a name absent from this drawing,
        // leaves the second layer slot null, and only the ground layer is chained.
        final String layerNameStructure = dxfToSiltingVolumeDialog.getOudanLayerNameStructure();
        if ( layerNameStructure!=null && layerNameStructure.length()>0 ) {
            boolean exist = dxfDataSection.hasDxfLayer(layerNameStructure);
            if ( exist ) {
                dxfLayerStructure = dxfDataSection.getDxfLayer(layerNameStructure);
            } else {
                Chk.wrt("DXFToSiltingVolumeAction::process30　no layerNameStructure="+"["+layerNameStructure+"]"
                        +" for "+dxfDataSection.getFileName());
            }
        }
        
        // 構造物のレイヤがないときは2番目の要素は null
        final DXFLayer[] dxfLayer = new DXFLayer[2];
        dxfLayer[0] = dxfLayerGround;
        dxfLayer[1]= dxfLayerStructure;

        // Ground and structure entities are passed together, so a structure outline is chained
        // into the same terrain polylines used for slicing.
        Polyline3d[] polyline3dGround = DXFOudanUtilXz.createPolyline3dFromLinePolyline(dxfLayer, landReport);
        if ( polyline3dGround==null ) {
            landReport.report(Reportable.WARNING, "横断図「"+fileName+"」のDXFにレイヤ「"+layerNameGround
        				+"」のライン・ポリラインから接続したポリラインを作成できず、堆砂勾配線が構成できません");
            return;
        }
        Chk.wrt( "DXFToSiltingVolumeAction::process30 polyline3dGround0.length="+polyline3dGround.length);
        
        // 1つの横断に関係あるポリラインを選択
        
        Polyline3d[] polyline3dSelected = 
            DXFOudanUtilXz.selectSectionPolyline(index, number, polyline3dGround);
        // index and number select, from the polylines of the whole file, those belonging to this
        // section. The selection is stored before approximation and is what getNearestIntersection
        // later probes.
        dataSetOudan.polyline3dGroundXz = polyline3dSelected;
                    Chk.wrt( "DXFToSiltingVolumeAction::process30 stationName=["+dataSetOudan.stationName
                            +"] dataSetOudan.polyline3dGroundXz.length="+dataSetOudan.polyline3dGroundXz.length);
        
        // 断面のポリゴン構成
        
        Polyline3d polyline3dApprox 
            = DXFOudanUtilXz.createTerrainPolylineApprox(polyline3dSelected, 0.001);
        // 確認情報に追加
        if ( polyline3dApprox!=null ) {
            // consecutiveChecked is set to 0 here, so the approximation's check entry carries
            // number 0.
            consecutiveChecked = 0;
            Polyline3d polyline3dCheck = (Polyline3d)polyline3dApprox.clone();
            Point3d pointMin = polyline3dCheck.getFirstPoint();
            updateCheckInfo.addInfo(consecutiveChecked, 
                    "横断図「"+fileName+"」のレイヤ「"+layerNameGround+"」のポリラインから近似したポリライン", 
                    polyline3dCheck, pointMin, polyline3dCheck);
            rectContainingData.expand(polyline3dCheck, true);
        }

        // With no approximation, polyline3dGroundXz is set but the polygon stays null, and
        // process41 skips the section.
        if ( polyline3dApprox==null ) {
            landReport.report(Reportable.WARNING, "横断図「"+fileName+"」のレイヤ「"+layerNameGround
                    +"」のポリラインから近似したポリラインを作成できません");
            return;
        }

        Polyline3d polyline3d = (Polyline3d)polyline3dApprox.clone();
        Point3d first = polyline3d.getFirstPoint();
        Point3d last = polyline3d.getLastPoint();
        
        // 両端点のうち高い方の標高でポリゴンを閉じる
        double z = first.z>last.z ? first.z : last.z;
        
        // ポリゴンを構成する線群の追加
        if ( last.z!=z ) {
            // For example, ends (-20,105) and (25,110) give a closing elevation of 110. The last
            // end is already at 110, so (-20,110) is added, and then the first point again closes
            // the ring.
            polyline3d.addLast(last.x, last.y, z);
        }
        if ( first.z!=z ) {
            polyline3d.addLast(first.x, first.y, z);
        }
        polyline3d.addLast(first.x, first.y, first.z);
        // The polygon is built on a separate working polyline, and the approximation itself was
        // handed to the check info above.
        dataSetOudan.polyline3dGroundPolygonXz = polyline3d;
        
    }//

    private void process40(DataSetJudan dataSetJudan, 
            DataSetOudan[] dataSetOudan, CheckInfo updateCheckInfo, CheckInfo updateCheckInfo2) {
        
        // Each section is sliced on its own; array order is kept because process71 later pairs
        // neighbours by position.
        Chk.wrt("DXFToSiltingVolumeAction::process40"+" dataSetOudan.length="+dataSetOudan.length);
        for ( int dd=0 ; dd<dataSetOudan.length ; dd++ ) {
            process41(dataSetJudan, dataSetOudan[dd], updateCheckInfo, updateCheckInfo2);
        }//dd
        
    }//

    /**
     * １つの個別断面の図面の処理
     */
    private void process41(
            DataSetJudan dataSetJudan, DataSetOudan dataSetOudan, CheckInfo updateCheckInfo, CheckInfo updateCheckInfo2) {
        
        // process30 returned early for this section, so it has no ground line or polygon.
        if ( dataSetOudan.polyline3dGroundXz==null || dataSetOudan.polyline3dGroundPolygonXz==null ) {
            return;
        }
        
        // 起点の標高値の取得
        double[] elevation0 = new double[1];
        // The deposit-line elevation at the section's added distance is the top level; without it
        // no slices are made.
        final boolean res0 
            = dataSetJudan.getElevationOfPlan(dataSetOudan.distance, elevation0);
        if ( !res0 ) {
            Chk.wrt("DXFToSiltingVolumeAction::process41"+" distance="+dataSetOudan.distance
                    +" cannot get elevation plan");
            return;
        }
        double[] elevation0Ground = new double[1];
        // Profile ground elevation at the same distance; when it is missing, the levels are
        // limited only by the section's own ground.
        boolean getElevationOfGround = dataSetJudan.getElevationOfGround(dataSetOudan.distance, elevation0Ground);
        if ( !getElevationOfGround ) {
            Chk.wrt("DXFToSiltingVolumeAction::process41"+" distance="+dataSetOudan.distance
                    +" cannot get elevation ground");
            elevation0Ground = null;
        }
        
        boolean cancelDivideWhenUnderGround = true;
        
        // 指定間隔の等高線を作成する場合処理
        final double pitch = dxfToSiltingVolumeDialog.getDepthPitch();
        
        final ArrayList<Segment3d> arrayList = new ArrayList<Segment3d>(ARRAY_SIZE);
        final double initZ = elevation0[0];
        
        final double[] coordX = new double[1];
        double[] coordXS = new double[ARRAY_SIZE];
        double[] coordXE = new double[ARRAY_SIZE];
        
        int ii=0;
        int count=0;
        
        consecutiveConfirm = 0;
        for ( ii=0 ; ii<ARRAY_SIZE ; ii++ ) {
            final double elevation1 = initZ-pitch*(ii);
            // Levels go down from initZ in steps of pitch. The first level at or below the profile
            // ground ends the loop, except when the very first level already is: then the floor
            // test is switched off, and levels continue until the section ground runs out. For
            // example, initZ=110, pitch=1 and ground 107.5 give levels 110, 109 and 108.
            if ( cancelDivideWhenUnderGround && elevation0Ground!=null && elevation1<=elevation0Ground[0] ) {
                if ( ii==0 ) {
                    cancelDivideWhenUnderGround = false;
                } else {
                    Chk.wrt("DXFToSiltingVolumeAction::process41 break under ground"
                            +" distance="+dataSetOudan.distance+" elevation1="+elevation1);
                    break;
                }
            }
            // The left edge is found toward -x and the right edge toward +x, each nearest the
            // centre. A level missing either edge ends the loop, so the segments run unbroken from
            // the top level down.
            final boolean res1 = dataSetOudan.getNearestIntersection(elevation1, false, coordX);
            if ( !res1 ) {
                break;
            }
            coordXS[ii] = coordX[0];
            final boolean res2 = dataSetOudan.getNearestIntersection(elevation1, true, coordX);
            if ( !res2 ) {
                break;
            }
            coordXE[ii] = coordX[0];
            
            count++;
            // Each level is stored as a horizontal segment from the left edge to the right edge at
            // y equal to the section distance, so termX-initX is its width.
            Segment3d segment3dTmp = new Segment3d(
                    coordXS[ii], dataSetOudan.distance, elevation1, 
                    coordXE[ii], dataSetOudan.distance, elevation1);
            arrayList.add(segment3dTmp);
            
        }//ii
                Chk.wrt( "DXFToSiltingVolumeAction::process41 coordXS="+count);
        // With no level found, segment3dLevel stays null and the CSV writers print only the
        // section header.
        if ( count>0 ) {
            final Object[] objectTmp = arrayList.toArray();
            final Segment3d[] segment3d = new Segment3d[objectTmp.length];
            System.arraycopy(objectTmp, 0, segment3d, 0, objectTmp.length);
            dataSetOudan.segment3dLevel = segment3d;
        }
        
        // ポリライン線の作成
        
        consecutiveConfirm = 0;
        // Check lines: getInsideSegment returns the parts of each level inside the ground polygon.
        // They are only registered for display, numbered on across levels, and the loop stops at
        // the first level that returns null.
        for ( ii=0 ; ii<ARRAY_SIZE ; ii++ ) {
            final double level0 = initZ-pitch*(ii);
            final Segment3d[] segmentXZXS_XE = 
                DXFOudanUtilXz.getInsideSegment(dataSetOudan.polyline3dGroundPolygonXz, level0);
            if ( segmentXZXS_XE==null ) {
                break;
            }
            for ( int ss=0 ; ss<segmentXZXS_XE.length ; ss++ ) {
                Polyline3d polyline0 = new Polyline3d(2);
                polyline0.add(
                        segmentXZXS_XE[ss].initX, segmentXZXS_XE[ss].initY, segmentXZXS_XE[ss].initZ);
                polyline0.add(
                        segmentXZXS_XE[ss].termX, segmentXZXS_XE[ss].termY, segmentXZXS_XE[ss].termZ);
                Point3d point0 = 
                    new Point3d(segmentXZXS_XE[ss].initX, segmentXZXS_XE[ss].initY, segmentXZXS_XE[ss].initZ);
                consecutiveConfirm++;
                updateCheckInfo2.addInfo(consecutiveConfirm, 
                        "堆砂線下のライン "+dataSetOudan.stationName,
                        polyline0, point0, polyline0);
            }//ss
        }//ii
        
        ArrayList<Polyline3Cs[]> arrayList0 = new ArrayList<Polyline3Cs[]>(ARRAY_SIZE);
        
        {
            // Band bb spans from initZ-pitch*(bb+1) up to initZ-pitch*bb; for example, with
            // initZ=110 and pitch 0.5, band 0 is 109.5–110. Bands ignore the profile ground floor
            // and stop at the first null result, so their count can differ from the level count.
            int bb=0;
            int dd=1;
            // 標高のピッチごとのグループ化
            for ( ; bb<ARRAY_SIZE ; dd++, bb++ ) {
                
                // 上下のレベルのポリゴン切り出し
                final double elevationXS = initZ-pitch*(bb);
                final double elevationXE = initZ-pitch*(dd);
                
                final Polyline3Cs[] polyline3Cs = DXFOudanUtilXz.getPolygonBetweenElevations(
                                dataSetOudan.polyline3dGroundPolygonXz, elevationXE, elevationXS, updateCheckInfo
                           );

                if ( polyline3Cs==null ) {
                    break;
                }
                arrayList0.add(polyline3Cs);
                
            }//bb            
        }//
        
        if ( !arrayList0.isEmpty() ) {
            final Object[] objectTmp = arrayList0.toArray();
            // The Object[] from the list is copied into a typed Polyline3Cs[][] with
            // System.arraycopy.
            final Polyline3Cs[][] polyline3Cs = new Polyline3Cs[objectTmp.length][];
            System.arraycopy(objectTmp, 0, polyline3Cs, 0, objectTmp.length);
            dataSetOudan.polyline3CsZone = polyline3Cs;
                    Chk.wrt("DXFToSiltingVolumeAction::process41　polyline3Cs　"+polyline3Cs.length);
        }
        
    }//
    
    /**
     *  ファイル保存
     */
    private void process50(DataSetJudan dataSetJudan, 
            DataSetOudan[] dataSetOudan, CheckInfo updateCheckInfo2) {

        // An empty path skips all CSV output. process70 runs first, because it sets the station
        // labels that the per-section CSVs print.
        String saveCsvMisc = dxfToSiltingVolumeDialog.getSaveCsvMisc();
        if ( saveCsvMisc==null || saveCsvMisc.length()==0 ) {
            return;
        }
        
        // The folder must already exist; it is not created here.
        File dir = new File(saveCsvMisc);
        if ( !dir.exists() ) {
        		landReport.report(Reportable.WARNING, "保存先のフォルダ「"+dir.getAbsolutePath()+"」がありません");
            return;
        }
        
        process70(dataSetJudan, dataSetOudan, dir, updateCheckInfo2);
        process60(dataSetOudan, dir);
        // process80 also writes one DXF per section with bands into the same folder.
        process80(dataSetJudan, dataSetOudan, dir, updateCheckInfo2);
        
    }//
    
    private void process60(DataSetOudan[] dataSetOudan, File dir) {
        // 断面別
        File fileCSV0 = new File(dir, FILE_NAME_CSV_0);
        FileOutputStream typeCheckFos = null;
        try {
            // Closing the PrintStream also closes the buffered stream and the file under it. The
            // saved message is reported only after that close.
            typeCheckFos = new FileOutputStream(fileCSV0);
            BufferedOutputStream bos = new BufferedOutputStream(typeCheckFos);
            PrintStream printStream = new PrintStream(bos);
            
            process61(dataSetOudan, printStream);
            
            printStream.close();
            
            landReport.report(Reportable.REPORT, fileCSV0.getAbsolutePath()+" 保存しました");
        } catch (FileNotFoundException e) {
        		landReport.report(Reportable.WARNING, fileCSV0.getAbsolutePath()+"を保存のため開くことができません");
                
        } catch (IOException e) {
        		landReport.report(Reportable.WARNING, fileCSV0.getAbsolutePath()+"保存でエラーが発生しました");
        }
    }//
    
    /**
     * The pitch is printed once at the top, followed by one block per section separated by blank
     * lines.
     */
    private void process61( DataSetOudan[] dataSetOudan, PrintStream printStream) {
        
        final double pitch = dxfToSiltingVolumeDialog.getDepthPitch();
        printStream.println("標高差の計算ピッチ(メートル)");
        printStream.println(pitch);
        
        // measureString0 and measureCountAll are not declared in this class; they are set to a
        // label and the section count before the loop.
        measureString0 = "断面別の計算結果をCSVファイル保存:";
        measureCountAll = dataSetOudan.length;
        
        for ( int bb=0 ; bb<dataSetOudan.length ; bb++ ) {
            printStream.println();
            process62(dataSetOudan[bb], printStream);
        }//bb
        
    }//
    
    private void process62( DataSetOudan dataSetOudan, PrintStream printStream) {
        printStream.println("断面名,追加距離");
        printStream.println(
                dataSetOudan.stationName+","+dataSetOudan.distance);
        
        Segment3d[] segment3dLevel = dataSetOudan.segment3dLevel;
        if ( segment3dLevel==null ) {
            return;
        }
        
        final double pitch = dxfToSiltingVolumeDialog.getDepthPitch();
        
        // Header of the level rows; a section without levels has already returned after its name
        // and distance.
        printStream.println(",,番号,標高値,幅,断面積(台形),断面積(ポリゴン),断面積の差(台形-ポリゴン)");
        double volume0;
        double volume1;
        int ii=0;
                // Each row pairs level ii with the next lower level bb=ii+1. The width is
                // termX-initX. The trapezoid area is the mean of the two widths times pitch, for
                // example widths 40 and 36 with pitch 1 give 38. The polygon area comes from
                // getArea between the two levels. The last level has no lower partner, so it gets
                // one extra row with only its number, elevation and width.
                for ( int bb=1 ; bb<segment3dLevel.length ; ii++,bb++ ) {
            volume0 = segment3dLevel[ii].termX-segment3dLevel[ii].initX;
            volume1 = segment3dLevel[bb].termX-segment3dLevel[bb].initX;
            final double volume = 0.5*(volume0+volume1)*pitch;
            double areaTmp = DXFOudanUtilXz.getArea(dataSetOudan.polyline3dGroundPolygonXz, 
                    segment3dLevel[bb].initZ, segment3dLevel[ii].initZ);
            printStream.print(",,"+(bb)+","
                    +Fmt.fmt(segment3dLevel[ii].initZ, 3)+","
                    +Fmt.fmt(volume0, 3)
                    +","+Fmt.fmt(volume, 5)
                    +","+Fmt.fmt(areaTmp, 5)
                    +","+Fmt.fmt(volume-areaTmp, 5)
                    );
            // 断面間の区分けのステーション名称
            if ( dataSetOudan.station0!=null && dataSetOudan.station0.length>ii ) {
                // The labels come from process72, which fills them only on the first section of
                // each pair, so the last section in the list prints none.
                printStream.print(","+dataSetOudan.station0[ii]);
                printStream.print(","+dataSetOudan.station1[ii]);
            }
            printStream.println();
            if ( bb==segment3dLevel.length-1 ) {
                printStream.print(",,"+(bb+1)+","+Fmt.fmt(segment3dLevel[bb].initZ, 3)+","
                        +Fmt.fmt(volume1, 3)
                        );
                printStream.println();
            }
        }//bb
        
    }//
    
    private void process70(DataSetJudan dataSetJudan, DataSetOudan[] dataSetOudan, File dir, CheckInfo updateCheckInfo) {
        // 断面間
        File fileCSV = new File(dir, FILE_NAME_CSV_1);
        FileOutputStream typeCheckFos = null;
        
        try {
            // Same stream handling as process60; process71 writes the whole between-section body.
            typeCheckFos = new FileOutputStream(fileCSV);
            BufferedOutputStream bos = new BufferedOutputStream(typeCheckFos);
            PrintStream printStream = new PrintStream(bos);
            
            process71(dataSetJudan, dataSetOudan, printStream, updateCheckInfo);
            
            printStream.close();
            
            landReport.report(Reportable.REPORT, fileCSV.getAbsolutePath()+" 保存しました");
        } catch (FileNotFoundException e) {
        		landReport.report(Reportable.WARNING, fileCSV.getAbsolutePath()+"を保存のため開くことができません");
                
        } catch (IOException e) {
        		landReport.report(Reportable.WARNING, fileCSV.getAbsolutePath()+"保存でエラーが発生しました");
        }
        
    }//
    
    private void process71( DataSetJudan dataSetJudan, DataSetOudan[] dataSetOudan, PrintStream printStream, CheckInfo updateCheckInfo) {
        final double pitch = dxfToSiltingVolumeDialog.getDepthPitch();
        
        printStream.println("標高差の計算ピッチ(メートル)");
        printStream.println(pitch);
        
        int ii=0;
        int bb=1;
        // Sections are paired in list order as (0,1), (1,2), and so on, so n sections give n-1
        // blocks and a single section gives only the pitch header.
        for ( ; bb<dataSetOudan.length ; ii++,bb++ ) {
            printStream.println();
            process72(dataSetJudan, dataSetOudan[ii], dataSetOudan[bb], printStream, updateCheckInfo);
        }//bb
        
    }//
    
    private void process72(DataSetJudan dataSetJudan, DataSetOudan dataSetOudan0, DataSetOudan dataSetOudan1, PrintStream printStream, CheckInfo updateCheckInfo) {

        // consecutiveConfirm restarts at 0 so that each pair's check lines are numbered from 1.
        consecutiveConfirm = 0;
        
        printStream.println("断面名,追加距離");
        printStream.println(
                dataSetOudan0.stationName+","+dataSetOudan0.distance);
        printStream.println(
                dataSetOudan1.stationName+","+dataSetOudan1.distance);
        
        Segment3d[] segment3dLevel0 = dataSetOudan0.segment3dLevel;
        Segment3d[] segment3dLevel1 = dataSetOudan1.segment3dLevel;
        // When either section has no levels, the block ends after the two name rows and the first
        // section keeps null labels.
        if ( segment3dLevel0==null || segment3dLevel1==null ) {
            return;
        }

        final double pitch = dxfToSiltingVolumeDialog.getDepthPitch();

        // 断面間の体積計算と堆砂線と地盤線の交点を求めるプロセス
        
        final double distanceLength = dataSetOudan1.distance-dataSetOudan0.distance;

        printStream.print(",,番号");
        printStream.print(",断面積("+dataSetOudan0.stationName+")");
        printStream.print(",断面積("+dataSetOudan1.stationName+")");
        printStream.print(",体積");
        printStream.print(",パラメータ("+dataSetOudan0.stationName+")");
        printStream.print(",パラメータ("+dataSetOudan1.stationName+")");
        
        printStream.println();
        double volume0;
        double volume1;
        double areaTmp0;
        double areaTmp1;
        
        // i0/ii0 and i1/ii1 are the upper and lower level indices of each section. All four
        // advance together, so both sections are walked at the same level number. The loop runs
        // max(len0,len1)-1 times.
        int i0=0;
        int ii0=1;
        int i1=0;
        int ii1=1;

        // Both label arrays take the longer level count, but index i0 reaches at most that count
        // minus 2, so the last entry stays null.
        final String[] station0 = new String[segment3dLevel0.length>segment3dLevel1.length ? segment3dLevel0.length : segment3dLevel1.length];
        final String[] station1 = new String[segment3dLevel0.length>segment3dLevel1.length ? segment3dLevel0.length : segment3dLevel1.length];
        
        while ( ii0<segment3dLevel0.length || ii1<segment3dLevel1.length ) {
            
            double phase0;
            // While a section still has a level pair, its area is the ground-polygon area between
            // the two levels, and its phase is fixed at 0 for the first section or 1 for the
            // second, meaning the slice reaches that section.
            if ( ii0<segment3dLevel0.length ) {
                volume0 = segment3dLevel0[i0].termX-segment3dLevel0[i0].initX;
                volume1 = segment3dLevel0[ii0].termX-segment3dLevel0[ii0].initX;
                phase0 = 0;
                areaTmp0 = DXFOudanUtilXz.getArea(dataSetOudan0.polyline3dGroundPolygonXz, 
                        segment3dLevel0[ii0].initZ, segment3dLevel0[i0].initZ);
                
            } else {
                // Once the first section has run out of levels, the slice is taken to start
                // between the sections. The phase is the ratio at which the straight segment
                // joining this level at both sections first meets the profile ground, and the area
                // is 0. Without a crossing the phase stays 0.
                double[] ratio0 = dataSetJudan.getIntersectionRatioGround(
                        dataSetOudan0.distance, segment3dLevel0[0].initZ-pitch*(i0), 
                        dataSetOudan1.distance, segment3dLevel1[0].termZ-pitch*(i0)
                        );
                if ( ratio0!=null ) {
                    phase0 = ratio0[0];
                } else {
                    phase0 = 0;
                }
                areaTmp0 = 0;
            }
           
            double phase1; 
            if ( ii1<segment3dLevel1.length ) {
                volume0 = segment3dLevel1[i1].termX-segment3dLevel1[i1].initX;
                volume1 = segment3dLevel1[ii1].termX-segment3dLevel1[ii1].initX;
                phase1 = 1;
                areaTmp1 = DXFOudanUtilXz.getArea(dataSetOudan1.polyline3dGroundPolygonXz, 
                        segment3dLevel1[ii1].initZ, segment3dLevel1[i1].initZ);
            } else {
                // Mirror case for the second section, with the same level index, because i1 equals
                // i0; without a crossing the phase stays 1.
                double[] ratio1 = dataSetJudan.getIntersectionRatioGround(
                        dataSetOudan0.distance, segment3dLevel0[0].initZ-pitch*(i1), 
                        dataSetOudan1.distance, segment3dLevel1[0].termZ-pitch*(i1)
                        );
                if ( ratio1!=null ) {
                    phase1 = ratio1[0];
                } else {
                    phase1 = 1;
                }
                areaTmp1 = 0;
            }            
            
            // Average-end-area rule over the covered fraction of the gap. For example, with L=20,
            // A0=30 and A1=10 at phases 0 and 1 the volume is 400. If the second section had run
            // out and the ground is met at phase 0.4, it is 0.5*0.4*20*30=120.
            final double volume = 0.5*(phase1-phase0)*distanceLength*(areaTmp0+areaTmp1);
            double phase0Length = distanceLength*phase0;
            double phase1Length = distanceLength*phase1;
            
            // A phase at 0 or 1 keeps the section's own name. Otherwise the label is the first
            // section's name plus the metres along the gap, for example phase 0.4 over 20 m gives
            // the first name plus "+" and 8 formatted to three decimals.
            station0[i0] = dataSetOudan0.stationName
                +(phase0==0 ? "" : "+"+Fmt.fmt(phase0Length, 3));
            station1[i0] = phase1==1 
                ? dataSetOudan1.stationName : dataSetOudan0.stationName+"+"+Fmt.fmt(phase1Length, 3);
            
            // The row number is ii0, the lower level index, so the first row is 1, matching the
            // numbering in process62.
            printStream.println(",,"+(ii0)
                    +","+Fmt.fmt(areaTmp0, 5)
                    +","+Fmt.fmt(areaTmp1, 5)
                    +","+Fmt.fmt(volume, 3)
                    +","+Fmt.fmt(phase0, 5)
                    +","+Fmt.fmt(phase1, 5)
                    +","+station0[i0]
                    +","+station1[i0]
                    );
            
            // 断面間の区間を示す確認用の線
            final double level0 = segment3dLevel0[0].initZ-pitch*(i0);
            // Check line from the slice start to its end in the y–z plane. y is interpolated
            // between the two distances by phase, and z along the straight line between the two
            // sections' top levels. It is registered with its midpoint as the marker.
            final double distanceAll = dataSetOudan1.distance-dataSetOudan0.distance;
            final double diffElevation = segment3dLevel1[0].initZ-segment3dLevel0[0].initZ;
            final double initX0 = dataSetOudan0.distance+distanceAll*phase0;
            final double initZ0 = level0+diffElevation*phase0;
            final double termX0 = dataSetOudan0.distance+distanceAll*phase1;
            final double termZ0 = level0+diffElevation*phase1;
            {
                Polyline3d polyline0 = new Polyline3d(2);
                polyline0.add(0, initX0, initZ0);
                polyline0.add(0, termX0, termZ0);
                Point3d point0 = new Point3d(
                        0, 0.5*(initX0+termX0), 0.5*(initZ0+termZ0));
                consecutiveConfirm++;
                updateCheckInfo.addInfo(consecutiveConfirm, 
                        dataSetOudan0.stationName+"-"+dataSetOudan1.stationName,
                        polyline0, point0, polyline0);
            }
            
            ii0++;
            i0++;
            ii1++;
            i1++;
        }//
        // The labels are stored on the first section of the pair for process62 and process82; each
        // pair writes only to its own first section.
        dataSetOudan0.station0 = station0;
        dataSetOudan0.station1 = station1;
        
    }//process72
    
    /**
     *  断面別堆砂可能量を台形ではなくポリゴンの面積として算出しファイル保存
     */
    private void process80(DataSetJudan dataSetJudan, DataSetOudan[] dataSetOudan, File dir, CheckInfo updateCheckInfo) {
        // 断面別
        File fileCSV = new File(dir, FILE_NAME_CSV_2);
        FileOutputStream typeCheckFos = null;
        
        try {
            // Same stream handling as process60; process81 writes the band areas and the profile
            // intersection.
            typeCheckFos = new FileOutputStream(fileCSV);
            BufferedOutputStream bos = new BufferedOutputStream(typeCheckFos);
            PrintStream printStream = new PrintStream(bos);
            
            process81(dataSetJudan, dataSetOudan, printStream, dir, updateCheckInfo);
            
            printStream.close();
            
            landReport.report(Reportable.REPORT, fileCSV.getAbsolutePath()+" 保存しました");
        } catch (FileNotFoundException e) {
        		landReport.report(Reportable.WARNING, fileCSV.getAbsolutePath()+"を保存のため開くことができません");
                
        } catch (IOException e) {
        		landReport.report(Reportable.WARNING, fileCSV.getAbsolutePath()+"保存でエラーが発生しました");
        }
        
    }//
    
    private void process81(DataSetJudan dataSetJudan, DataSetOudan[] dataSetOudan, PrintStream printStream, File dir, CheckInfo updateCheckInfo) {
        
        final double pitch = dxfToSiltingVolumeDialog.getDepthPitch();
        
        printStream.println("標高差の計算ピッチ(メートル)");
        printStream.println(pitch);
        
        measureString0 = "断面別の計算結果をCSVファイル保存:";
        measureCountAll = dataSetOudan.length;
        
        // Blocks appear in section order, each preceded by a blank line, as in the other reports.
        for ( int bb=0 ; bb<dataSetOudan.length ; bb++ ) {
            printStream.println();
            process82(dataSetOudan[bb], printStream, dir);
        }//bb

        // After all sections, the most +y crossing of the deposit and ground lines on the profile
        // is appended as two rows, and it is added to the check info with number 1 when a check
        // info is given.
        Point3d point3d = dataSetJudan.getIntersectionLast();
        if ( point3d!=null ) {
            printStream.println();
            printStream.println("堆砂線と地形の交点の追加距離,"+Fmt.fmt(point3d.y, 3));
            printStream.println("堆砂線と地形の交点の標高値,"+Fmt.fmt(point3d.z, 3));

            if ( updateCheckInfo!=null ) {
                updateCheckInfo.addInfo(1, 
                        "堆砂線と地形の交点"
                                +" 追加距離="+point3d.y+" 標高値="+point3d.z
                        , point3d, point3d);
            }
        }
        
    }//
    
    private void process82( DataSetOudan dataSetOudan, PrintStream printStream, File dir) {
        printStream.println("断面名,追加距離");
        printStream.println(
                dataSetOudan.stationName+","+dataSetOudan.distance);
        
        Polyline3Cs[][] polyline3CsZone = dataSetOudan.polyline3CsZone;
        if ( polyline3CsZone!=null ) {
            final double pitch = dxfToSiltingVolumeDialog.getDepthPitch();
            printStream.println(",,番号,標高値,断面積");
            // Row bb+1 is the band running from initZ-pitch*bb down one pitch, and its area is the
            // sum of getArea over the band's pieces. Band rows need not match the level rows of
            // process62, because bands ignore the profile ground floor.
            for ( int bb=0 ; bb<polyline3CsZone.length ; bb++ ) {
                final Polyline3Cs[] polyline3Cs = polyline3CsZone[bb];
                // A null band ends the rows for this section, and the later bands are not printed.
                if ( polyline3Cs==null ) {
                    ErrorLog.println("DXFToSiltingVolumeAction::process82 null polyline3Cs for ii="+bb);
                    break;
                }
                double areaTmp=0;
                for ( int dd=0 ; dd<polyline3Cs.length ; dd++ ) {
                    areaTmp += polyline3Cs[dd].getArea();
                }//dd
                printStream.print(",,"+(bb+1)
                        +","+Fmt.fmt(areaTmp, 5)
                        );
                // 断面間の区分けのステーション名称
                if ( dataSetOudan.station0!=null 
                        && dataSetOudan.station0.length>bb 
                        && dataSetOudan.station0[bb]!=null ) {
                    // Labels are looked up by band index bb, the same index process72 used for
                    // levels, and skipped where process72 left the slot null.
                    printStream.print(","+dataSetOudan.station0[bb]);
                    printStream.print(","+dataSetOudan.station1[bb]);
                }
                printStream.println();
            }//bb
        }

        // The per-section DXF is written only for sections that have bands.
        if ( polyline3CsZone!=null ) {
            process83(dataSetOudan, dir);
        }
    }//
    
    private void process83(DataSetOudan dataSetOudan, File dir) {

        // File name: the body of FILE_NAME_CSV_2, a space and the station name. Two sections with
        // the same station name therefore write to the same path.
        final String fileName = 
            StringUtil.getBodyName(FILE_NAME_CSV_2)+" "+dataSetOudan.stationName;
        File fileDxf = new File(dir, fileName+".dxf");
        
        DXFData dxfData = new DXFData(null, fileDxf.getName(), fileDxf.getAbsolutePath());
        Rect3d rect = new Rect3d();
        
        // The band walk stops at the first null entry, as in process82, so the drawing and the CSV
        // hold the same bands.
        for ( int bb=0 ; bb<dataSetOudan.polyline3CsZone.length ; bb++ ) {
            final Polyline3Cs[] polyline3Cs = dataSetOudan.polyline3CsZone[bb];
            if ( polyline3Cs==null ) {
                ErrorLog.println("DXFToSiltingVolumeAction::process83 null polyline3Cs for ii="+bb);
                break;
            }
            for ( int dd=0 ; dd<polyline3Cs.length ; dd++ ) {
                // Each band piece becomes a Polyline3d via createPolyline3dZ(0) on layer "0", and
                // rect collects their extent for the baseline and label below.
                Polyline3d polyline0 = polyline3Cs[dd].createPolyline3dZ(0);
                dxfData.addPolyline(polyline0, "0");
                rect.expand(polyline0, false);
            }//dd
        }//bb
        
        // A baseline at x=0 and z=0 spans the pieces' y range with 1 unit of margin on each side.
        final Polyline3d polyline0 = new Polyline3d(2);
        polyline0.add(0, rect.minY-1, 0);
        polyline0.add(0, rect.maxY+1, 0);
        dxfData.addPolyline(polyline0, "0");
        
        final double textHeight = 1;
        // The station name goes on layer "0" with height 1 at y=maxY+2, just beyond the baseline's
        // end.
        dxfData.addText(dataSetOudan.stationName, "STANDARD",  
                0, rect.maxY+2, 0, textHeight, textHeight, 0,  
                false, "0", 256);
        
        dxfData.updateDataRect();
        
        if ( dxfData.writeToFile(fileDxf.getAbsolutePath(), null, false, landReport) ) {
           landReport.report(Reportable.REPORT, fileDxf.getAbsolutePath()+" 保存しました");
        }
        
    }//
    
    ////////////////////////////////////////////////////////////
    // private methods 
    
    private Point3d createPoint3dForJudan(
            double coordX, double coordY, 
            double ratioX, double ratioY, double offsetX,  
            double altitudeAtOrigin, double altitude) {
        // Profile mapping: x=0, y=(coordX-offsetX)*ratioX,
        // z=(coordY-altitudeAtOrigin)*ratioY+altitude. For example, ratioX=0.1, offsetX=500 and
        // coordX=1700 give y=120. ratioY=0.1, altitudeAtOrigin=2000, altitude=100 and coordY=2300
        // give z=130.
        return new Point3d(
                0, 
                (coordX-offsetX)*ratioX,
                (coordY-altitudeAtOrigin)*ratioY+altitude
                );
    }//
    
    private Point3d createPoint3dForOudan(
            double coordX, double coordY, 
            double distance, 
            double oudanCenter, double oudanDl, double altitude) {
        // Section mapping at a fixed 1/1000 scale: x=(coordX-centre)/1000, y is the station
        // distance, z=(coordY-DL)/1000 plus the DL elevation. For example, with the centre at
        // 15000 and the DL at drawing y 2000 standing for 95 m, drawing point (18500, 4500) maps
        // to (3.5, distance, 97.5).
        return new Point3d(
                (coordX-oudanCenter)/RATIO_MM_TO_M, 
                distance,
                (coordY-oudanDl)/RATIO_MM_TO_M+altitude
                );
    }//

    /**
     * 指定されたファイルを読み込んで DXFData インスタンスを生成する
     * 
     * @param file 読み込むDXFファイル
     */
    private DXFData openDxfFile(File file) {
        // Delegates to DXFReadAction.process4 with fixed arguments; process10 and process11 both
        // treat a null result as an unreadable file.
        return DXFReadAction.process4(
                file, false, 5, false, false, 
                false, null, -9, false, false, 0, false, false, false, false,
                MENU_NAME, appMediator
                );
    }//

}//class
