/*
 * Batch-writes a DXF for each file in an input folder, containing the outline of a map sheet and
 * latitude/longitude tick marks with labels along its edges. processDialog gathers the settings
 * and must run first, because process00 and every step after it read the dialog held in the field.
 * For each file, process01 picks the file, process02 takes the coordinate system number and sheet
 * name from the file name, and process03 declares the layers and writes the file. process04,
 * process10, process11 and process12 build the entities: outline, then one pass per side, then one
 * tick per whole-second step. BL2XY returns its results in static fields, which are read right
 * after each call.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

/** 図郭DXF作成*/
public class DXFCreateSheetDxfAction extends WelraTroAction{
    private static final long serialVersionUID = 1L;
    /** メニュー名*/
    private static final String MENU_NAME = "図郭線等のDXFを作成";
    /** 出力DXFファイル名の後半*/
    private static final String POST_DXF_NAME = "_図郭情報";
    /** 図郭の地図レベル*/
    private static final int MAP_LEVEL = 2500;
    /** DXFの頂点のZ値*/
    private static final double DXF_ENTITY_Z = 0.0;
    /** 図郭角を拡張*/
    private static final double EXPAND_LENGTH = 100.0;
    /** 東西方向の2次線の秒単位の間隔*/
    private static final int SECOND_PITCH_EAST_WEST = 45;
    /** 南北方向の2次線の秒単位の間隔*/
    private static final int SECOND_PITCH_SOUTH_NORTH = 30;
    /** ライン長さ*/
    private static final double LENGTH_LINE = 37.5;
    /** テキスト高さ*/
    private static final double TEXT_HEIGHT = 4.0;
    /** テキストの外側方向への移動*/
    private static final double TEXT_OFFSET = 0.5;
    /** DXF図郭情報作成ダイアログ*/
    private DXFCreateSheetDxfDialog dxfCreateSheetDxfDialog;
    /** コンストラクタ
    @param hasLicense ライセンスが設定されていればtrue。
    @param appMediator アプリケーションの仲介者*/
    public DXFCreateSheetDxfAction(
            boolean hasLicense,
            AppMediator appMediator){
        // hasLicense is an inherited field; it is set here and later sent negated to writeToFile
        // as the limited-save flag.
        super(MENU_NAME,appMediator);
        this.hasLicense = hasLicense;
    }
    /** ハンドルするオブジェクト選択とか編集とか
    @return ダイアログでOKが押されたらtrue*/
    public boolean processDialog(){
        // Once an option check or AppOpt.isLicenseOK succeeds, hasLicense stays true for later
        // runs; otherwise the user must agree to a limited save, and declining ends the action
        // before the dialog opens.
        if(!hasLicense ){
    		if(OptOpt.optionFukkenCoJp() ){
    			hasLicense = true;
    		}else if(AppOpt.isLicenseOK() ){
                hasLicense = true;
            }else{
                if(!appMediator.showConfirmDialog(MENU_NAME,
                        "ライセンスが設定されていないので、一部のデータしか保存しません")){
                    return false;
                }
            }
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only on the first call; later calls just re-run
        // initialize on the same instance.
        if(dxfCreateSheetDxfDialog == null){
            dxfCreateSheetDxfDialog = new DXFCreateSheetDxfDialog(
                    MENU_NAME,appMediator);
            dxfCreateSheetDxfDialog.initialize();
            dxfCreateSheetDxfDialog.pack();
            dxfCreateSheetDxfDialog.setLocationToCenter(landFrame);
        }else{
            dxfCreateSheetDxfDialog.initialize();
        }
        dxfCreateSheetDxfDialog.show();
        // Returning false when the dialog was not confirmed keeps process00 from running with its
        // settings.
        if(!dxfCreateSheetDxfDialog.isOK()){
            return false;
        }
        return true;
    }
    /** ハンドルするオブジェクト選択とか編集とか*/
    public boolean process00(
            CheckInfo hukuInfo,
            CheckInfo tyouchoInfo,
            GeoStateEdit geoStateEdit){
        // process01 reports problems itself and returns nothing, so this method always returns
        // true.
        process01(hukuInfo);
        return true;
    }
    /** ハンドルするオブジェクト選択とか編集とか*/
    private void process01(CheckInfo hukuInfo){
        // exists() is also true for a plain file; listFiles returns null in that case, which the
        // next check catches.
        File inFile = new File(dxfCreateSheetDxfDialog.getOpenEtc());
        if(!inFile.exists()){
            landReport.report(Reportable.WARNING,
                    "入力フォルダ" + inFile.getAbsolutePath() + "がありません");
            return;
        }
        File[] fileChecks = inFile.listFiles();
        if(fileChecks == null){
            landReport.report(Reportable.WARNING,
                    "入力フォルダ" + inFile.getAbsolutePath() + "にファイルがありません");
            return;
        }
        
        // The output folder is never created here; a missing folder stops the whole run before any
        // file is processed.
        File outFile = new File(dxfCreateSheetDxfDialog.getSaveDxf());
        if(!outFile.exists()){
            landReport.report(Reportable.WARNING,
                    "出力DXFファイル保存フォルダ" + outFile.getAbsolutePath() + "がありません");
            return;
        }
        // Progress is set before the skip test, so skipped entries still advance the counter; for
        // the third of ten files the label reads "3 / 10 name".
        measureCountAll = fileChecks.length;
        for(int i = 0;i < fileChecks.length;i++){
            measureCountCurrent = i;
            measureString0 = (i + 1) + " / " + fileChecks.length + " " + fileChecks[i].getName(); 
            // Skips subfolders and this action's own outputs (names containing the suffix plus
            // ".dxf"), so outputs saved into the input folder are not processed again on a later
            // run.
            if(!fileChecks[i].isFile() || fileChecks[i].getName().indexOf(POST_DXF_NAME + ".dxf") >= 0){
                continue;
            }
            process02(fileChecks[i],outFile,hukuInfo);
            // Cancel is checked only after a file finishes, so the current output is always
            // completed first.
            if(measureCanceled ){
                break;
            }
            appMediator.showReportLastRow();
        }
    }
    /** 図郭DXFを1件作成
    @param fileIn 入力ファイル
    @param dirWrite 出力フォルダ
    @param hukuInfo チェック情報*/
    private void process02(
            File fileIn,
            File dirWrite,
            CheckInfo hukuInfo){
        landReport.report(Reportable.SEPARATOR, "");
        landReport.report(Reportable.REPORT, fileIn.getAbsolutePath() );
        String nameIn = fileIn.getName();
        // The name must hold two characters for the coordinate system number and five for the
        // sheet name. For "09ABCDE_x.dxf", substring(0,2) is "09" and substring(2,7) is "ABCDE";
        // the length check keeps substring(2,7) from throwing.
        if(nameIn.length() < 7){
            landReport.report(Reportable.REPORT, 
                    "ファイル名「" + fileIn + "」は平面直角座標系番号と図郭名の組み合わせより短いです");
            return;
        }
        String strHeikinChokukakuNo = nameIn.substring(0,2);
        if(!StringUtil.isIntegerNumber(strHeikinChokukakuNo)){
            landReport.report(Reportable.REPORT, 
                    "ファイル名「" + fileIn + "」の最初の2文字が数値ではありません");
            return;
        }
        int heikinChokukakuNo = StringUtil.parseInt(strHeikinChokukakuNo);
        landReport.report(Reportable.REPORT, 
                fileIn.getName() + " 平面直角座標系番号=" + heikinChokukakuNo);
        String drawingName = nameIn.substring(2,7);
        landReport.report(Reportable.REPORT, 
                fileIn.getName() + " 図郭名=" + drawingName);
        // A null result means the sheet name and level could not be resolved; the file is reported
        // and skipped, and nothing is written for it.
        Rect2d sheetRect = SheetUtil.getSheetRect(drawingName,MAP_LEVEL);
        if(sheetRect == null){
            landReport.report(Reportable.REPORT, 
                    "ファイル名「" + fileIn + "」の「" + drawingName + "」から図郭の範囲が特定できません");
            return;
        }
        landReport.report(Reportable.REPORT, 
                fileIn.getName() + " 図郭の西側(m)=" + sheetRect.minX );
        landReport.report(Reportable.REPORT, 
                fileIn.getName() + " 図郭の南側(m)=" + sheetRect.minY );
        process03(fileIn,heikinChokukakuNo,sheetRect,dirWrite,hukuInfo);
    }
    /** 出力DXFを作成
    @param fileIn 入力ファイル
    @param heikinChokukakuNo 平面直角座標系番号
    @param sheetRect Drawing area
    @param dirWrite 出力フォルダ
    @param hukuInfo チェック情報*/
    private void process03(
            File fileIn,
            int heikinChokukakuNo,
            Rect2d sheetRect,
            File dirWrite,
            CheckInfo hukuInfo){
        // The output name is StringUtil.getBodyName of the input name plus the suffix and ".dxf";
        // it is built in the output folder, not the input folder.
        String nameOut = StringUtil.getBodyName(fileIn.getName()) + POST_DXF_NAME + ".dxf";
        File fileWrite = new File(dirWrite, nameOut);
        // The data rectangle starts as the flat sheet area with Z fixed at 0; updateDataRect
        // recomputes it after the entities are added.
        Rect3d wakuRect3d = new Rect3d();
        wakuRect3d.expand(sheetRect);
        wakuRect3d.minZ = DXF_ENTITY_Z;
        wakuRect3d.maxZ = DXF_ENTITY_Z;
        DXFData dxfOut = new DXFData(wakuRect3d,
                fileWrite.getName(),fileWrite.getAbsolutePath() );
        { // このアプリでのデフォルトのレイヤーを追加します。
            // Layer "0" with colour 7 is always declared. The other two layers are added under the
            // same dialog flags that process04 checks, so every entity it adds has a declared
            // layer.
            dxfOut.addLayer("0",
                    7,
                    0);
        }
        if(dxfCreateSheetDxfDialog.isSheetRect() ){
            dxfOut.addLayer(dxfCreateSheetDxfDialog.getLayerNameSheet(),
                    dxfCreateSheetDxfDialog.getColorNumberSheet(),
                    0);
        }
        if(dxfCreateSheetDxfDialog.isBlText() ){
            dxfOut.addLayer(dxfCreateSheetDxfDialog.getLayerNameBl(),
                    dxfCreateSheetDxfDialog.getColorNumberBl(),
                    0);
        }
        process04(heikinChokukakuNo,sheetRect,dxfOut);
        dxfOut.updateDataRect();
        // The array argument is passed as null; the license flag is inverted because writeToFile
        // expects the limited-save condition.
        ArrayList[][] poiLinTriCir = null;
        if(!dxfOut.writeToFile(dxfOut.getFullName(),
                poiLinTriCir,
                !hasLicense,
                landReport) ){
            // On a failed write the "saved" message is skipped.
            return;
        }
        landReport.report(Reportable.REPORT, 
                "ファイル[" + dxfOut.getFullName() + "]を保存しました");
    }
    /** 出力DXFを作成
    @param heikinChokukakuNo 平面直角座標系番号
    @param sheetRect Drawing area
    @param dxfOut 出力DXF*/
    private void process04(
            int heikinChokukakuNo,
            Rect2d sheetRect,
            DXFData dxfOut){
        if(dxfCreateSheetDxfDialog.isSheetRect() ){
            String layerName = dxfCreateSheetDxfDialog.getLayerNameSheet();
            // The outline is a closed ring of five vertices, SW, SE, NE, NW, then SW again, so the
            // first vertex is repeated to close it.
            Polyline3d waku3d = new Polyline3d(5);
            waku3d.add(sheetRect.minX,sheetRect.minY,DXF_ENTITY_Z);
            waku3d.add(sheetRect.maxX,sheetRect.minY,DXF_ENTITY_Z);
            waku3d.add(sheetRect.maxX,sheetRect.maxY,DXF_ENTITY_Z);
            waku3d.add(sheetRect.minX,sheetRect.maxY,DXF_ENTITY_Z);
            waku3d.add(sheetRect.minX,sheetRect.minY,DXF_ENTITY_Z);
            dxfOut.addPolyline(waku3d,layerName);
        }
        if(dxfCreateSheetDxfDialog.isBlText() ){
            process10(heikinChokukakuNo,sheetRect,dxfOut);
        }
    }
    /** 出力DXFを作成
    @param heikinChokukakuNo 平面直角座標系番号
    @param sheetRect Drawing area
    @param dxfOut 出力DXF*/
    private void process10(
            int heikinChokukakuNo,
            Rect2d sheetRect,
            DXFData dxfOut){
        // Compass codes: 0 east, 1 west, 2 south, 3 north. Each side is passed with its start at
        // the smaller coordinate: north and south run minX to maxX, east and west run minY to
        // maxY. process11 relies on this to count seconds upward from start to end.
        process11(heikinChokukakuNo,sheetRect.minX,sheetRect.maxY,sheetRect.maxX,sheetRect.maxY,3,dxfOut);
        process11(heikinChokukakuNo,sheetRect.minX,sheetRect.minY,sheetRect.maxX,sheetRect.minY,2,dxfOut);
        process11(heikinChokukakuNo,sheetRect.maxX,sheetRect.minY,sheetRect.maxX,sheetRect.maxY,0,dxfOut);
        process11(heikinChokukakuNo,sheetRect.minX,sheetRect.minY,sheetRect.minX,sheetRect.maxY,1,dxfOut);
    }
    /** 出力DXFを作成
    @param heikinChokukakuNo 平面直角座標系番号
    @param x0,y0 図郭の辺の始点の座標X値Y値
    @param x1,y1 図郭の辺の終点の座標X値Y値
    @param compass 東、西、南、北のいずれかの辺
    @param dxfOut 出力DXF*/
    private void process11(
            int heikinChokukakuNo,
            double x0,
            double y0,
            double x1,
            double y1,
            int compass,
            DXFData dxfOut){
        double lat0 = 0.0;
        double lon0 = 0.0;
        // BL2XY keeps its latest result in static radianB/radianL, so each corner's values are
        // copied before the next calcBL overwrites them.
        if(!BL2XY.calcBL(x0,y0,heikinChokukakuNo) ){
            ErrorLog.println("DXFCreateSheetDxfAction::process11 fail calc BL 0");
            return;
        }
        lat0 = BL2XY.radianB;
        lon0 = BL2XY.radianL;
        double lat1 = 0.0;
        double lon1 = 0.0;
        if(!BL2XY.calcBL(x1,y1,heikinChokukakuNo) ){
            ErrorLog.println("DXFCreateSheetDxfAction::process11 fail calc BL 1");
            return;
        }
        lat1 = BL2XY.radianB;
        lon1 = BL2XY.radianL;
        double degreeLat0 = Math.toDegrees(lat0);
        double degreeLon0 = Math.toDegrees(lon0);
        double degreeLat1 = Math.toDegrees(lat1);
        double degreeLon1 = Math.toDegrees(lon1);
        // Degrees are turned into arc seconds so ticks can fall on whole-second multiples; 36.5°
        // gives 131400 s.
        double secondLat0 = degreeLat0 * 60.0 * 60.0;
        double secondLon0 = degreeLon0 * 60.0 * 60.0;
        double secondLat1 = degreeLat1 * 60.0 * 60.0;
        double secondLon1 = degreeLon1 * 60.0 * 60.0;
        switch(compass){
            case 0: // 東
            case 1: // 西
                // Truncated start to truncated end plus one, keeping multiples of 30. For 131395.2
                // to 131425.7 s, b runs 131395 to 131426 and only 131400 passes. The extra second
                // can yield a value just past the edge, which process12 checks.
                for(int b = (int)secondLat0;b <= (int)secondLat1 + 1;b++){
                    if(b % SECOND_PITCH_SOUTH_NORTH != 0){
                        continue;
                    }
                    process12(heikinChokukakuNo,x0,y0,x1,y1,
                            degreeLat0,degreeLon0,degreeLat1,degreeLon1,compass,b,dxfOut);
                }
                break;
            case 2: // 南
            case 3: // 北
                // The same scan over longitude uses a 45-second pitch; for 503985.0 to 504030.0 s
                // only 504000 passes, since 504045 exceeds 504031.
                for(int b = (int)secondLon0;b <= (int)secondLon1 + 1;b++){
                    if(b % SECOND_PITCH_EAST_WEST != 0){
                        continue;
                    }
                    process12(heikinChokukakuNo,x0,y0,x1,y1,
                            degreeLat0,degreeLon0,degreeLat1,degreeLon1,compass,b,dxfOut);
                }
                break;
            default:
                ErrorLog.println("DXFCreateSheetDxfAction::process11 not yet compass=" + compass);
                break;
        }
    }
    /** 出力DXFを作成
    @param heikinChokukakuNo 平面直角座標系番号
    @param x0,y0 図郭の辺の始点の座標X値Y値
    @param x1,y1 図郭の辺の終点の座標X値Y値
    @param degreeLat0,degreeLon0 始点の度単位の緯度経度
    @param degreeLat1,degreeLon1 終点の度単位の緯度経度
    @param compass 東、西、南、北のいずれかの辺
    @param secondValue 書き込む秒単位の値
    @param dxfOut 出力DXF*/
    private void process12(
            int heikinChokukakuNo,
            double x0,
            double y0,
            double x1,
            double y1,
            double degreeLat0,
            double degreeLon0,
            double degreeLat1,
            double degreeLon1,
            int compass,
            int secondValue,
            DXFData dxfOut){
        // The label is built as whole degrees, then minutes and seconds padded to two digits;
        // degree 36, minute 30, second 0 gives 36°30′00", nine characters.
        Degree degree = new Degree(secondValue);
        String strDegree = Integer.toString(degree.getDegree()) + "°"
                + Fmt.fmtZero(degree.getMinute(),2) + "′"
                + Fmt.fmtZero((int)degree.getSecond(),2) + "\"";
        // The tick value in decimal degrees is used as latitude on east/west sides and as
        // longitude on south/north sides. calcXYDegree takes longitude first in every case. East
        // uses the NE corner's longitude, west the SW corner's longitude, south the SW corner's
        // latitude, and north the NE corner's latitude.
        double antipodeDegree = degree.getValueDegree();
        double posX = 0.0;
        double posY = 0.0;
        switch(compass){
            case 0: // 東
                if(!BL2XY.calcXYDegree(degreeLon1,antipodeDegree,heikinChokukakuNo) ){
                    ErrorLog.println("DXFCreateSheetDxfAction::process12 fail calc XY north");
                    return;
                }
                posX = BL2XY.coordinateX;
                posY = BL2XY.coordinateY;
                break;
            case 1: // 西
                if(!BL2XY.calcXYDegree(degreeLon0,antipodeDegree,heikinChokukakuNo) ){
                    ErrorLog.println("DXFCreateSheetDxfAction::process12 fail calc XY north");
                    return;
                }
                posX = BL2XY.coordinateX;
                posY = BL2XY.coordinateY;
                break;
            case 2: // 南
                if(!BL2XY.calcXYDegree(antipodeDegree,degreeLat0,heikinChokukakuNo) ){
                    ErrorLog.println("DXFCreateSheetDxfAction::process12 fail calc XY north");
                    return;
                }
                posX = BL2XY.coordinateX;
                posY = BL2XY.coordinateY;
                break;
            case 3: // 北
                if(!BL2XY.calcXYDegree(antipodeDegree,degreeLat1,heikinChokukakuNo) ){
                    ErrorLog.println("DXFCreateSheetDxfAction::process12 fail calc XY north");
                    return;
                }
                posX = BL2XY.coordinateX;
                posY = BL2XY.coordinateY;
                break;
            default:
                ErrorLog.println("DXFCreateSheetDxfAction::process12 not yet compass=" + compass);
                return;
        }
        switch(compass){
            case 0: // 東
            case 1: // 西
                // On east/west sides an out-of-range Y is only logged and the tick is still drawn.
                // On south/north sides an out-of-range X is logged and the tick is dropped.
                if(posY < y0 ||
                        y1 < posY){
                    Chk.wrt("DXFCreateSheetDxfAction::process12 out posY=" + posY + " y0=" + y0 + " y1=" + y1);
                }
                break;
            case 2: // 南
            case 3: // 北
                if(posX < x0 ||
                        x1 < posX){
                    Chk.wrt("DXFCreateSheetDxfAction::process12 out posX=" + posX + " x0=" + x0 + " x1=" + x1);
                    return;
                }
                break;
            default:
                break;
        }
        String layerNameBl = dxfCreateSheetDxfDialog.getLayerNameBl();
        int colorNumberBl = dxfCreateSheetDxfDialog.getColorNumberBl();
        switch(compass){
            case 0: // 東
                // The east tick runs 37.5 outward from the edge at x1. The text sits 0.5 right of
                // and above the tick start, and its width factor is 37.5 divided by the label
                // length, so a nine-character label gets about 4.17.
                dxfOut.addLine(x1, posY, DXF_ENTITY_Z, x1 + LENGTH_LINE, posY, DXF_ENTITY_Z, layerNameBl);
                dxfOut.addText(strDegree,"STANDARD",
                        x1 + TEXT_OFFSET, posY + TEXT_OFFSET,DXF_ENTITY_Z,
                        LENGTH_LINE/strDegree.length(),TEXT_HEIGHT,0.0,false,layerNameBl,colorNumberBl);
                break;
            case 1: // 西
                // The west tick starts 37.5 outside and ends exactly on the west edge x0, with the
                // text placed from its outer end.
                double lineX0 = x0 - LENGTH_LINE;
                dxfOut.addLine(lineX0, posY, DXF_ENTITY_Z, lineX0 + LENGTH_LINE, posY, DXF_ENTITY_Z,layerNameBl);
                dxfOut.addText(strDegree,"STANDARD",
                        lineX0 + TEXT_OFFSET, posY + TEXT_OFFSET, DXF_ENTITY_Z,
                        LENGTH_LINE/strDegree.length(),TEXT_HEIGHT,0.0,false,layerNameBl,colorNumberBl);
                break;
            case 2: // 南
                // On the south side y1 equals minY, so the tick rises from 37.5 below up to the
                // edge. The text is rotated 90° and shifted 0.5 west of the tick.
                double lineY0 = y1 - LENGTH_LINE;
                dxfOut.addLine(posX,lineY0, DXF_ENTITY_Z, posX, lineY0 + LENGTH_LINE,DXF_ENTITY_Z,layerNameBl);
                dxfOut.addText(strDegree,"STANDARD",
                        posX - TEXT_OFFSET,lineY0 + TEXT_OFFSET,DXF_ENTITY_Z,
                        LENGTH_LINE/strDegree.length(),TEXT_HEIGHT,90.0,false,layerNameBl,colorNumberBl);
                break;
            case 3: // 北
                // The north tick rises 37.5 above the north edge y1, with its label rotated 90°
                // like the south side.
                dxfOut.addLine(posX,y1, DXF_ENTITY_Z, posX, y1 + LENGTH_LINE, DXF_ENTITY_Z,layerNameBl);
                dxfOut.addText(strDegree,"STANDARD",
                        posX - TEXT_OFFSET, y1 + TEXT_OFFSET,DXF_ENTITY_Z,
                        LENGTH_LINE/strDegree.length(),TEXT_HEIGHT,90.0,false,layerNameBl,colorNumberBl);
                break;
            default:
                ErrorLog.println("DXFCreateSheetDxfAction::process12 not yet compass=" + compass);
                break;
        }
    }
}
