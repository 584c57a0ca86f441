/*
 * Opens one or more PLY point-cloud files chosen in a file dialog, reads their vertices, and adds
 * each file to the 3D scene as a point cloud with its own DEM map entry. processDialog or
 * processDialogForBatch first builds the shared chooser and its accessory panel. process00 then
 * goes through process02, which reads each selected file with process10 into a DataSet. process20
 * fixes the height range for hue colouring, and process21 thins, clips, colours and registers each
 * file's points. Settings are read from the panel at every stage, so the dialog step must run
 * before process00.
 */
package ixdefen.main.ply;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.dem.DEMData;
import ixdefen.file.ply.PLYData;
import ixdefen.file.ply.PLYFileFilter;
import ixdefen.file.ply.PLYReader;
import ixdefen.file.ply.PLYVertex;
import ixdefen.file.ply.PLYVertexUtil;
import ixdefen.geometry.Point3c;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DEMLoader;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DEMMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * PLY(点群)ファイル(vertex要素のみ処理) を Action処理する
 * 
 */
public class PLYOpenVertex0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    /**
     * These menu names pick the last-folder slot used for this action: 740 to 743, in order.
     */
    public static final String MENU_NAME_0 = "開く PLY(.ply)" ;
    public static final String MENU_NAME_1 = "開く PLY(.ply) 1" ;
    public static final String MENU_NAME_2 = "開く PLY(.ply) 2" ;
    public static final String MENU_NAME_3 = "開く PLY(.ply) 3" ;

    /**
     * Used only in the intensity colour mode of process21, as the second argument to
     * PLYVertexUtil.createPoint3c.
     */
    private static final int OFFSET_RGB_32 = 32 ;

    /** ファイル選択ダイアログ */
    private JFileChooser jFileChooser;
    /** ダイアログアクセサリ */
    private PLYOpenVertex0Panel plyOpenVertex0Panel;

    /**
     * コンストラクタ
     * 
     */
    public PLYOpenVertex0Action(String menuName, AppMediator mppMediator) {
        super(menuName, mppMediator);
    }

    /**
     * ライセンス確認(現在は何もしない)
     */
    private void processCheckLicense() {
    }

    @Override
    public boolean processDialog() {
        return processDialog(null);
    }

    @Override
    public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
        processCheckLicense();
        super.measureInitialize() ;     // ★必須★経過時間計測初期化
        // Any menu name other than the four constants keeps the default slot 740; the same mapping
        // is repeated in createFileChooser.
        int folderKind = 740;
        if (0 == menuName.compareTo(MENU_NAME_0)) {
            folderKind = 740;
        }
        if (0 == menuName.compareTo(MENU_NAME_1)) {
            folderKind = 741;
        }
        if (0 == menuName.compareTo(MENU_NAME_2)) {
            folderKind = 742;
        }
        if (0 == menuName.compareTo(MENU_NAME_3)) {
            folderKind = 743;
        }

        /* ファイル選択プロフェッショナルFileChooserを生成する */
        createFileChooser(null);
        // アクセサリパネル更新
        plyOpenVertex0Panel.updateEnabled();
        // ドラッグ＆ドロップ情報からファイル選択
        if (dragAndDropInfo != null) {
            // Dropped files preselect the chooser, and its folder is set to the first file's
            // parent, but the dialog is still shown for confirmation.
            File[] files = dragAndDropInfo.getSelectedFile();
            if (files != null && files.length > 0) {
                jFileChooser.setCurrentDirectory(files[0].getParentFile());
                jFileChooser.setSelectedFiles(files);
            }
        }

        LandFrame landFrame = appMediator.getLandFrame();
        /* ファイル選択ダイアログを表示する */
    	if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        /* 選択されたファイルを取り込む */
        File fileOpen = jFileChooser.getSelectedFile();
        if (fileOpen == null) {
            return false;
        }

        /* ダイアログが有効な条件か？ */
        if (!plyOpenVertex0Panel.checkValid(menuName, appMediator)) {
            return false;
        }
        // iniファイル退避
        plyOpenVertex0Panel.updateIni(false, null);
        
        // Only the single selected file is stored as the last folder, even when several files are
        // selected.
        LastFolder.setFolderName(fileOpen, folderKind, "ply");

        return true;
    }

    /**
     * まとめファイルでのダイアログ処理
     */
    public void processDialogForBatch(File batchFile, Reportable reportable) {
        processCheckLicense();
        createFileChooser(batchFile);
        // アクセサリパネル更新
        plyOpenVertex0Panel.updateEnabled();
    }

    /**
     * ダイアログ
     */
    private void createFileChooser(File batchFile) {
        int folderKind = 740;
        if (0 == menuName.compareTo(MENU_NAME_0)) {
            folderKind = 740;
        }
        if (0 == menuName.compareTo(MENU_NAME_1)) {
            folderKind = 741;
        }
        if (0 == menuName.compareTo(MENU_NAME_2)) {
            folderKind = 742;
        }
        if (0 == menuName.compareTo(MENU_NAME_3)) {
            folderKind = 743;
        }
        // The chooser, title, filter and accessory panel are built only on the first call; later
        // calls for any batch file reuse them.
        if (jFileChooser == null) {
            /* ファイル選択プロフェッショナルFileChooserを生成する */
            jFileChooser = new JFileChooser();
            jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
            jFileChooser.setFileFilter(new PLYFileFilter());
            // Multiple selection lets process02 read several PLY files in one run through
            // getSelectedFiles.
            jFileChooser.setMultiSelectionEnabled(true);
            // 前回フォルダ
            LastFolder.updateCurrentDirectory(jFileChooser, folderKind);
            // ダイアログアクセサリ
            String className = Util.getClassName();
            plyOpenVertex0Panel = new PLYOpenVertex0Panel(menuName,
                    className, batchFile, jFileChooser, appMediator);
            jFileChooser.setAccessory(plyOpenVertex0Panel);
            // 初期化
            plyOpenVertex0Panel.initialize();
        }
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoBatch,
            Rect3d rect3dMap) {
        process01(checkInfo, checkInfoBatch, rect3dMap);
        return true;
    }

    private void process01(CheckInfo checkInfo, CheckInfo checkInfoBatch,
            Rect3d rect3dMap) {
        process02(checkInfo, checkInfoBatch, rect3dMap);
    }

    /* 選択されたファイルの取り込み処理をする */
    public void process02(CheckInfo checkInfo, CheckInfo checkInfoBatch,
            Rect3d rect3dMap) {
        plyOpenVertex0Panel.reportCoordinateXyz(landReport) ;

        int samplingPitch = plyOpenVertex0Panel.getSamplingPitch();
        landReport.report(Reportable.REPORT, "サンプリングピッチ = 1/"
                + samplingPitch);
        
        // The files come from the chooser kept by the dialog step, so jFileChooser must already
        // exist or this call throws.
        File[] plyFile = jFileChooser.getSelectedFiles();
        // 正常にPLYファイルをリードした件数
        int normalCount = 0;

        ArrayList<DataSet> plyList = new ArrayList<DataSet>(plyFile.length) ;
        for (int ii = 0; ii < plyFile.length; ii++) {
            // Selected files without the ply extension are skipped silently and do not stop the
            // loop.
            boolean sameExtension = StringUtil.isSameExtension(plyFile[ii]
                    .getName(), "ply") ;
            if (sameExtension) {
                // Progress text such as "2 / 5 a.ply", counting the position in the whole
                // selection.
                measureString0 = "" + (ii+1) + " / " + plyFile.length + " " + plyFile[ii].getName() ;
                DataSet plyDataSet = process10(plyFile[ii]);
                if (plyDataSet == null) {
                    // The first file that cannot be read stops the loop, so later files in the
                    // selection are not read; files read before it are still displayed.
                    break;
                }
                normalCount++;
                plyList.add(plyDataSet) ;

                appMediator.updateMemoryStatus();
            }
        }
        
        // 読み込んだファイルを表示し、まとめ情報に登録する
        if (!plyList.isEmpty()) {
            // Copies the list into a typed array; arraycopy works because every element is a
            // DataSet.
            Object[] objArray = plyList.toArray() ;
            DataSet[] plyDataArray = new DataSet[objArray.length] ;
            System.arraycopy(objArray, 0, plyDataArray, 0, objArray.length);
            process20(plyDataArray) ;
            
            // まとめファイル
            for (int ii = 0; ii < plyDataArray.length; ii++) {
                // A file is added to the summary only when it has a valid bounding box; its box
                // outline is used for both polyline arguments, with the box centre as its point.
                if (plyDataArray[ii].rect3dVetex != null &&
                        plyDataArray[ii].rect3dVetex.isValid()) {
                    Polyline3d polyline3d = plyDataArray[ii].rect3dVetex.createPolyline3dBox1();
                    Point3d center3d = plyDataArray[ii].rect3dVetex.createPoint3d() ;
                    checkInfo.addInfo(ii+1, plyDataArray[ii].fileOpenPly.getName(), 
                        polyline3d, center3d, polyline3d);
                }
            }
        }

        // ログ
        if (normalCount > 0) {
            landReport.report(Reportable.REPORT, ""
                    + normalCount + "個のPLYファイルをリードしました");
        }
        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();
    }

    /**
     * 1つのPLYファイル取り込み
     * @param plyFile PLYファイル
     * @return データセット
     */
    private DataSet process10(File plyFile) {
        // Reads one file and reports its point count and X/Y/Z ranges; returns null when the
        // reader gives no data, which makes process02 stop.
        landReport
                .report(Reportable.REPORT, plyFile.getAbsolutePath() + " リード…");
        appMediator.showReportLastRow();
        // The DataSet is built before reading, so its clipping rectangle uses the reference point
        // as it is at this moment.
        DataSet dataSet = new DataSet(plyFile) ;
        // xyz 入れ替えタイプ
        int coordinateXyz = plyOpenVertex0Panel.getCoordinateXyz() ;
        // PLY読み込み
        LandFrame landFrame = appMediator.getLandFrame();
        PLYReader plyReader = new PLYReader() ;
        // The axis-swap setting from the panel is applied while reading, so the reported ranges
        // and all later steps use the swapped axes.
        PLYData plyData = plyReader.readPlyFile(plyFile, coordinateXyz, false, landReport, landFrame);
        if (plyData == null) {
            landReport.report(Reportable.WARNING, plyFile.getAbsolutePath()
                    + " 未対応あるいはリードエラー");
            return null;
        }
        dataSet.plyData = plyData ;
        // 輝度分布をダンプ
        if (plyOpenVertex0Panel.isReportIntensity()) {
            plyData.reportIntensityDistribution(landReport) ;
        }
        // 全体の矩形範囲、全点の数
        landReport.report(Reportable.REPORT, "点(vertex)の数=" + Fmt.insertComma(plyData.getVertexSize()));
        Rect3d rect3dVertex = plyData.getRect3dVertex();
        if (rect3dVertex != null) {
            landReport.report(Reportable.REPORT,
                    "全点の範囲 X = " + rect3dVertex.minX + " ～ " + rect3dVertex.maxX
                            + " 東西=" + (rect3dVertex.maxX - rect3dVertex.minX));
            landReport.report(Reportable.REPORT,
                    "全点の範囲 Y = " + rect3dVertex.minY + " ～ " + rect3dVertex.maxY
                            + " 南北=" + (rect3dVertex.maxY - rect3dVertex.minY));
            landReport.report(Reportable.REPORT,
                    "全点の範囲 Z = " + rect3dVertex.minZ + " ～ " + rect3dVertex.maxZ
                            + " 標高差=" + (rect3dVertex.maxZ - rect3dVertex.minZ));
            // Without a range from the reader, the DataSet keeps its default empty Rect3d, and
            // process02 later checks isValid on it.
            dataSet.rect3dVetex = rect3dVertex ;
        }

        plyReader.reprotRgbMinMax(landReport);
        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();
        return dataSet;
    }

    /**
     * 疑似HUE表示する際の標高最大最小、増幅数を決め、
     * 各ファイルを表示する
     * @param plyDataArray 読み込んだデータセット
     */
    private void process20(DataSet[] plyDataArray) {
        // 全体の標高最大・最小
        double globalMinZ = Double.MAX_VALUE ;
        // Starts at the extreme opposite values so the first file's range replaces both bounds.
        double globalMaxZ = -Double.MAX_VALUE ;
        // HUE増幅数
        int numAltitudeTints = 1 ;
        // RGB, intensity and single-colour modes do not use the height range, so the start values
        // pass through unused.
        if (plyOpenVertex0Panel.isPointColorRgb() ||
            plyOpenVertex0Panel.isPointColorIntensity() || 
            plyOpenVertex0Panel.isPointColorSingle()) {
            // 何もしない
        } else if (plyOpenVertex0Panel.isPointColorHue0()) {
            // 全部を擬似HUE表示
            for (int ii = 0; ii < plyDataArray.length; ii++) {
                if (plyDataArray[ii].rect3dVetex.minZ < globalMinZ) {
                    globalMinZ = plyDataArray[ii].rect3dVetex.minZ ;
                }
                if (plyDataArray[ii].rect3dVetex.maxZ > globalMaxZ) {
                    globalMaxZ = plyDataArray[ii].rect3dVetex.maxZ ;
                }
            }
        } else if (plyOpenVertex0Panel.isPointColorHue1()) {
            // 手動設定標高
            globalMinZ = plyOpenVertex0Panel.getHueMinZ() ;
            globalMaxZ = plyOpenVertex0Panel.getHueMaxZ() ;
            numAltitudeTints = plyOpenVertex0Panel.getNnumberOfAltitudeTints() ;
        } else {
            ErrorLog.println("PLYOpenVertex0Action::process21 unknown color style") ;
        }

        for (int ii = 0; ii < plyDataArray.length; ii++) {
            // メモリ不足なら中断
            if (!process21(plyDataArray[ii], globalMinZ, globalMaxZ, numAltitudeTints)) {
                break;
            }
        }
    }

    // メモリ不足で処理を中断したとき false
    private boolean process21(DataSet plyDataSet, double globalMinZ, 
            double globalMaxZ, int numAltitudeTints) {
        // Returns true when there is nothing to show, so that the next file is still processed;
        // only a memory shortage returns false.
        PLYVertex[] plyVertexArray = plyDataSet.plyData.getVertexArray();
        if (plyVertexArray == null) {
            return true;
        }
        // A copy is registered, so the scene does not share the DataSet's own box.
        Rect3d rect3dVertex = (Rect3d)plyDataSet.rect3dVetex.clone() ;  
        // 表示
        TrunkScene trunkScene_ = appMediator.getTrunkScene();
        // The centre is read before this file's box is added, so a null value marks the first data
        // in the scene and is checked at the end.
        Point3d startPoint3d_ = trunkScene_.getCenter();
        // 全点の範囲を、まとめ矩形に登録する
        trunkScene_.addMapRectangle(rect3dVertex, false);
        Vector3d offsetVector_ = trunkScene_.getOffsetVector();
        // 点サイズ
        int pointSize = plyOpenVertex0Panel.getPointSize();
        // サンプリング後のxyz
        Point3d[] plyVertexArray2 = null; 
        // サンプリング ピックアップ
        int samplingPitch = plyOpenVertex0Panel.getSamplingPitch();
        // Keeps the points at indices 0, p, 2p and so on; for example 10 points with pitch 3 keep
        // indices 0, 3, 6 and 9, which is 4 points.
        if (samplingPitch > 1) {
            ArrayList<PLYVertex> plyVertexList = new ArrayList<PLYVertex>(plyVertexArray.length);
            for (int ii = 0; ii < plyVertexArray.length; ii++) {
                if ((ii % samplingPitch) != 0) {
                    continue;
                }
                plyVertexList.add(plyVertexArray[ii]);
            }
            // Index 0 is always kept, so the list is empty only when the file had no vertices.
            if (plyVertexList.isEmpty()) {
                landReport.report(Reportable.WARNING, plyDataSet.fileOpenPly.getAbsolutePath()
                        + " サンプリングの結果、ポイントが残りません");
                return true;
            }
            // list → array[]
            Object[] objArray = plyVertexList.toArray() ;
            plyVertexArray2 = new Point3d[objArray.length] ;
            // The elements are PLYVertex objects, which fit in a Point3d array, so
            // toPlyVertexArray can later copy them back.
            System.arraycopy(objArray, 0, plyVertexArray2, 0, objArray.length);
            landReport.report(Reportable.REPORT, "サンプリング後のポイント数 = " + Fmt.insertComma(plyVertexArray2.length));
        } else {
            plyVertexArray2 = plyVertexArray; // そのまま
        }
            
        // 参照座標点からの矩形領域があるなら作用させる
        Point3d[] vertexRefArray = null;
        // Keeps only points whose x and y fall in the square around the reference point; z is not
        // tested.
        if (plyDataSet.rect2dRectangleRegion != null) {
            Rect2d rect2dRectangle = plyDataSet.rect2dRectangleRegion;
            ArrayList<Point3d> vertexList2 = new ArrayList<Point3d>(plyVertexArray2.length);
            for (int ii = 0; ii < plyVertexArray2.length; ii++) {
                if (!rect2dRectangle.isInsideOn(plyVertexArray2[ii].x, plyVertexArray2[ii].y)) {
                    continue;
                }
                vertexList2.add(plyVertexArray2[ii]);
            }
            if (vertexList2.isEmpty()) {
                landReport.report(Reportable.WARNING, plyDataSet.fileOpenPly.getAbsolutePath()
                        + " 参照点を中心とする矩形内に、ポイントが残りません");
                return true;
            }
            // list → array[]
            Object[] objArray = vertexList2.toArray() ;
            vertexRefArray = new Point3d[objArray.length] ;
            System.arraycopy(objArray, 0, vertexRefArray, 0, objArray.length);
            landReport.report(Reportable.REPORT, "参照点を中心とする矩形内のポイント数 = " + Fmt.insertComma(vertexRefArray.length));
        } else {
            vertexRefArray = plyVertexArray2;   // そのまま
        }
        
        // Every colour branch builds the scene group inside the try, so an OutOfMemoryError there
        // is caught and reported.
        DEMScene demScene_ = null;
        try {
            DEMLoader demLoader = new DEMLoader();            
            if (plyOpenVertex0Panel.isPointColorRgb()) {
                // Checks colour on the first point of the full unsampled array and uses that
                // answer for every point kept.
                if (plyVertexArray[0].hasColor()) { // リードした1つ目の点にカラーあり
                    Point3c[] point3cArray = PLYVertexUtil.createPoint3cRgb(toPlyVertexArray(vertexRefArray));
                    demScene_ = demLoader.loadColor(point3cArray, pointSize, offsetVector_);
                } else {
                    // カラーが無ければ単色表示
                    demScene_ = demLoader.load(vertexRefArray, Color.LIGHT_GRAY,
                            pointSize, offsetVector_);
                }
            } else if (plyOpenVertex0Panel.isPointColorIntensity()) {
                // An intensity value of -1.0F on the first vertex is taken as "no intensity", and
                // the cloud is then drawn in light gray.
                if (plyVertexArray[0].getIntensityValue() != -1.0F) {
                    Point3c[] point3cArray = PLYVertexUtil.createPoint3c(toPlyVertexArray(vertexRefArray), OFFSET_RGB_32);
                    demScene_ = demLoader.loadColor(point3cArray, pointSize, offsetVector_);
                } else {
                    // なんらかの色に縮退表示
                    demScene_ = demLoader.load(vertexRefArray, Color.LIGHT_GRAY, pointSize, offsetVector_);
                }
            } else if (plyOpenVertex0Panel.isPointColorSingle()) {
                demScene_ = demLoader.load(vertexRefArray, plyOpenVertex0Panel.getPointColor(), pointSize, offsetVector_);
            } else if (plyOpenVertex0Panel.isPointColorHue0() ||
                       plyOpenVertex0Panel.isPointColorHue1()) {
                ArrayList<Point3c> altitudeList = new ArrayList<Point3c>(vertexRefArray.length);
                // loadMulti fills altitudeList with coloured points, which then replace the plain
                // points stored in the DEM data.
                demScene_ = demLoader.loadMulti(vertexRefArray, globalMinZ, globalMaxZ, numAltitudeTints, 
                    pointSize, offsetVector_, altitudeList);
                if (!altitudeList.isEmpty()) {
                    Object[] objArray = altitudeList.toArray() ;
                    Point3c[] point3cArray = new Point3c[objArray.length] ;
                    System.arraycopy(objArray, 0, point3cArray, 0, objArray.length);
                    vertexRefArray = point3cArray;   // 色付きの点に置き換える
                }
            } else {
                ErrorLog.println("PLYOpenVertex0Action::process21 unknown color style") ;
                demScene_ = demLoader.load(vertexRefArray, plyOpenVertex0Panel.getPointColor(),
                    pointSize, offsetVector_);
            }

            trunkScene_.addMapGroup(demScene_.getSceneGroup());
        } catch (OutOfMemoryError e) {
            // The warning goes to the log and a dialog, and false is returned so that process20
            // stops.
            System.gc();
            landReport.report(Reportable.WARNING,
                    "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return false;
        }

        // マップ登録
        File fileOpenPly = plyDataSet.fileOpenPly;
        // The DEM data holds the points after sampling, clipping and any hue colouring, not the
        // full file.
        DEMData demData = new DEMData(fileOpenPly.getName(), vertexRefArray);
        DEMMediator demMed = new DEMMediator(demData, demScene_);
        appMediator.addDemMediator(demMed);
		// ユーザーデータ表示
		appMediator.getDataManager().addDemNode(fileOpenPly.getName(), pointSize, demMed);
        // 初回の参照座標設定
        if (startPoint3d_ == null) {
            startPoint3d_ = trunkScene_.getCenter();
            appMediator.updateRefCoord(startPoint3d_, 0, 0);
        }
        return true;
    }

    /**
     * サンプリング・矩形領域適用後の点(PLYVertex)を PLYVertex配列にする
     */
    private static PLYVertex[] toPlyVertexArray(Point3d[] points) {
        // Every element comes from a PLYVertex array, so the copy never meets a plain Point3d; a
        // plain Point3d would make arraycopy throw ArrayStoreException.
        PLYVertex[] vertices = new PLYVertex[points.length];
        System.arraycopy(points, 0, vertices, 0, points.length);
        return vertices;
    }

    /**
     * データセット
     */
    private class DataSet {
        /** ファイル */
        File fileOpenPly ;
        /** 全体の矩形範囲 */
        Rect3d rect3dVetex = new Rect3d() ;
        /** 読み込みデータ */
        PLYData plyData ;
        /** 参照座標点から矩形領域 */
        Rect2d rect2dRectangleRegion = null ;
        /**
         * @param plyFile ファイル
         */
        DataSet(File plyFile) {
            // DataSet is an inner class, so it reads the enclosing action's panel and mediator
            // when it is built.
            this.fileOpenPly = plyFile ;
            if (plyOpenVertex0Panel.isRectangleRegion()) {
                Point3d refPoint3d = appMediator.getReferencePoint(0) ;
                double rectangleRegion = plyOpenVertex0Panel.getRectangleRegion();
                // The square is centred on reference point 0 with side rectangleRegion; for
                // example a reference point of (100, 200) and a side of 50 give x 75..125 and y
                // 175..225.
                double half = rectangleRegion/2.0 ;
                rect2dRectangleRegion = new Rect2d(refPoint3d.x - half, refPoint3d.y - half, 
                        refPoint3d.x + half, refPoint3d.y + half) ;
            }
        }
    } 

}
