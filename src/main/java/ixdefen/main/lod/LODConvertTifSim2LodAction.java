/*
 * Builds a multi-level terrain set from a folder of georeferenced TIFF images and a folder of SIM
 * point files, writing textured triangle meshes per image tile. actionPerformed validates the
 * dialog's folders and starts a worker thread. The worker goes through process0 (cursor, monitor,
 * error handling), process1 (check lists) and process2 (one pass per TIFF). process3 then cuts
 * each image into square tiles, process4 builds level 0 of a tile from the original points, and
 * process5 builds levels 1 to 6 from resampled grid points and a shrunk texture. Output goes to
 * LEVEL-n subfolders as .tin, .jpg and .gc2 files per tile, plus one .gc1 summary per run. The
 * dialog instance and the inherited progress and cancel fields are the state shared across all
 * these steps.
 */
package ixdefen.main.lod;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import ixdefen.check.PointChecker;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.sim.SIMWriteUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointStream;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Progress text, counts, the cancel flag and the done flag used below are fields inherited from
 * MeasurableAction. The monitor created in process0 is handed this action.
 */
public class LODConvertTifSim2LodAction extends MeasurableAction implements PolylineProcessable {
    /**
     * Used as the menu label with an ellipsis, as the dialog and monitor title, and as the
     * check-info label.
     */
    private static final String MENU_NAME="TIFとSIMからLOD作成";
    /**
     * Number of detail levels written, 0 through 6. Level i shrinks the texture side by 2^i and
     * widens the point grid spacing by 2^i. process4 also uses this count for its point margin
     * (2^7).
     */
    static final int LOD_LEVEL_COUNT = 7;
    private static final int DECIMAL_PLACE = 3;

    /**
     * Bucket size handed to PointChecker when it indexes the points around a tile.
     */
    private static final int POINT_PER_TILE = 30;

    /**
     * Created on first use and reused. The worker thread keeps reading folders, sizes and options
     * from it after the dialog closes, so it must still hold the values actionPerformed accepted.
     */
    private LODConvertTifSim2LodDialog lodConvertTifSim2LodDialog;

    private AppMediator appMediator;

    public LODConvertTifSim2LodAction (AppMediator appMediator) {
        super (MENU_NAME+"...");

        this.appMediator = appMediator;

    }

    public void actionPerformed (ActionEvent e) {
        super.measureInitialize();


        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is packed and centred only once; later runs only call initialize again.
        if (lodConvertTifSim2LodDialog == null) {
            lodConvertTifSim2LodDialog = new LODConvertTifSim2LodDialog(MENU_NAME, appMediator);
            lodConvertTifSim2LodDialog.initialize();
            lodConvertTifSim2LodDialog.pack();
            lodConvertTifSim2LodDialog.setLocationToCenter(landFrame);
        } else {
        	lodConvertTifSim2LodDialog.initialize();
        }

        lodConvertTifSim2LodDialog.show();

        if (lodConvertTifSim2LodDialog.isOK() == false) {
            return;
        }

        String sOpenSim = lodConvertTifSim2LodDialog.getOpenSim();
        if (sOpenSim == null || sOpenSim.length() == 0) {
            appMediator.showWarningDialog("入力フォルダ(SIM)が指定されていません");
            return;
        }
        File sim0 = new File(sOpenSim);
        if (sim0.exists() == false) {
            appMediator.showWarningDialog("フォルダ["+sOpenSim+"]がありません");
            return;
        }
        if (sim0.isDirectory() == false) {
            appMediator.showWarningDialog("フォルダ["+sOpenSim+"]はフォルダではありません");
            return;
        }
        // Only emptiness is checked here; the .sim extension filter is applied per file in
        // readSimFile0.
        File[] sims = sim0.listFiles();
        if (sims == null || sims.length == 0) {
            appMediator.showWarningDialog("フォルダ["+sOpenSim+"]にファイルがありません");
            return;
        }

        String sOpenTif = lodConvertTifSim2LodDialog.getOpenTif();
        if (sOpenTif == null || sOpenTif.length() == 0) {
            appMediator.showWarningDialog("入力フォルダ(TIF)が指定されていません");
            return;
        }
        File tif0 = new File(sOpenTif);
        if (tif0.exists() == false) {
            appMediator.showWarningDialog("フォルダ["+sOpenTif+"]がありません");
            return;
        }
        if (tif0.isDirectory() == false) {
            appMediator.showWarningDialog("フォルダ["+sOpenTif+"]はフォルダではありません");
            return;
        }
        // Any file counts here; process2 later keeps only .tif or .tiff names and warns if none
        // remain.
        File[] lods = tif0.listFiles();
        if (lods == null || lods.length == 0) {
            appMediator.showWarningDialog("フォルダ["+sOpenTif+"]にファイルがありません");
            return;
        }

        String sSaveLod = lodConvertTifSim2LodDialog.getSaveLod();
        if (sSaveLod == null || sSaveLod.length() == 0) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }
        // The output folder is not created, so it must already exist; its LEVEL-n subfolders are
        // made on demand during the run.
        File tin0 = new File(sSaveLod);
        if (tin0.exists() == false) {
            appMediator.showWarningDialog("フォルダ["+sSaveLod+"]がありません");
            return;
        }
        if (tin0.isDirectory() == false) {
            appMediator.showWarningDialog("フォルダ["+sSaveLod+"]はフォルダではありません");
            return;
        }

        appMediator.popReportPanel();

        spawn();
    }

    /**
     * The whole conversion runs on a new thread, so actionPerformed returns at once; process0
     * handles all cleanup on that thread.
     */
    private void spawn () {
        Runnable runner = new Runnable() {
            public void run() {
                process0();
            }
        };
        Thread thread = new Thread(runner);
        thread.start();
    }
    /**
     * Sets a wait cursor, opens the progress monitor and calls process1. An OutOfMemoryError is
     * reported and shown as a warning; any other exception is only printed. The finally block
     * restores the cursor, writes timing and memory figures and sets measureProcessDone on every
     * exit path.
     */
    private void process0() {
        Performance performance = new Performance();

        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(false));
        LandStatusBar landStatusBar = appMediator.getLandStatusBar();
        landStatusBar.message("TIFとSIMからLOD作成開始...");

        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        MonitorMulti monitor = null;
        try {
            monitor = new MonitorMulti(this , MENU_NAME);
            monitor.spawn(appMediator.getLandFrame());
            process1(monitor);
        } catch (OutOfMemoryError ex) {
            System.gc();
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            landFrame.setCursor (cursor);

            performance.report(landReport);
            landReport.report(Reportable.REPORT,"TIFとSIMからLOD作成終了");
            landReport.report(Reportable.SEPARATOR,performance.getMemoryInformation(true));
            landStatusBar.message("TIFとSIMからLOD作成終了");
            appMediator.showReportLastRow();

            // Set last, after the report lines, as the finished signal in the inherited progress
            // state.
            measureProcessDone = true;
        }
    }

    /**
     * Gathers two check-info lists during conversion and then hands them to the mediator, together
     * with the report and the checked-coordinate panel.
     */
    private void process1(MonitorMulti monitor) {
        LandReport landReport = appMediator.getLandReport();

        // Receives the outline of every TIFF sheet and every texture tile, in processing order.
        CheckInfo lastCheckInfo = new CheckInfo(1000);

        CheckInfo confirmInfo = new CheckInfo(1000);

        process2(lastCheckInfo, confirmInfo);

        if (measureCanceled) {
            String s = "処理が途中でキャンセルされました";
            landReport.report(Reportable.REPORT,s);
        }

        // Published even after a cancel, so the tiles finished so far can be inspected.
        appMediator.setCheckInfoChecked (lastCheckInfo, MENU_NAME);

        appMediator.setCheckInfoConfirm (confirmInfo);

        appMediator.popCoordListPanelChecked();

        appMediator.showReportLastRow();
    }

    /**
     * Lists the TIFFs, converts them one by one and then writes the summary .gc1. stepRecord
     * starts empty and grows with the level-0 triangle extent of every tile that produced
     * triangles.
     */
    private void process2 (CheckInfo lastCheckInfo, CheckInfo confirmInfo) {
        LandReport landReport = appMediator.getLandReport();

        String sOpenTif = lodConvertTifSim2LodDialog.getOpenTif();
        File tif0 = new File(sOpenTif);
        // The folder is listed again here, so the set of files may differ from what
        // actionPerformed checked.
        File[] lods = tif0.listFiles();
        ArrayList alod1 = new ArrayList(lods.length);
        for (int i=0; i<lods.length; i++) {
            String name = lods[i].getName();
            // Matched by extension on .tif or .tiff; every other file is ignored.
            if (StringUtil.isSameExtension(name, ".tif") || StringUtil.isSameExtension(name, ".tiff")) {
                alod1.add(lods[i]);
            }
        }
        if (alod1.isEmpty()) {
            appMediator.showWarningDialog(MENU_NAME, sOpenTif+"にはTIFFファイルがありません");
            // Returning here skips the .gc1 file entirely.
            return;
        }
        Object[] alods = alod1.toArray();
        File[] tifs = new File[alods.length];
        System.arraycopy(alods, 0, tifs, 0, alods.length);

        String sOpenSim = lodConvertTifSim2LodDialog.getOpenSim();
        File sims = new File(sOpenSim);

        String sSaveLod = lodConvertTifSim2LodDialog.getSaveLod();
        File tins = new File(sSaveLod);

        Rect3d stepRecord = new Rect3d();
        for (int i=0; i<tifs.length; i++) {
            // Progress label, e.g. 3/12 followed by the body name of the current TIFF.
            measureString0 = (i+1)+"/"+tifs.length+" "+StringUtil.getBodyName(tifs[i].getName());
            process3(tifs[i], sims, tins, stepRecord, lastCheckInfo, confirmInfo);
            appMediator.showReportLastRow();

            // A cancel stops after the current TIFF, and the .gc1 is still written with the
            // extents gathered so far.
            if (measureCanceled) {
                break;
            }
        }

        // Named after the output folder itself: an output folder named out gives out/out.gc1.
        File gc1 = new File(tins, tins.getName()+".gc1");
        saveGc1File(gc1, stepRecord, tif0, sims);
    }

    /**
     * Finds the world rectangle of one TIFF and confirms that at least one SIM point lies inside
     * it. It then loads the image and walks it in square texture tiles, handing each tile to
     * process4.
     */
    private void process3(File tif1, File sims, File tins, Rect3d stepRecord, CheckInfo lastCheckInfo, CheckInfo confirmInfo) {
        LandReport landReport = appMediator.getLandReport();

        String tfw;
        Rect2d rect = null;
        // Map level 0 means the extent comes from the world file beside the TIFF. Any other level
        // derives the extent from the TIFF body name as a sheet name.
        int mapLevelTif = this.lodConvertTifSim2LodDialog.getMapLevelTif();
        if (mapLevelTif == 0) {
            // Same path as the TIFF with the extension replaced by tfw.
            tfw = StringUtil.getChangedExtension(tif1.getAbsolutePath(), "tfw");
            TFWData tfwData = new TFWData();
            if (tfwData.readWorldFile(tfw,landReport) == false) {
                return;
            }

            rect = tfwData.getWorldRectangle(tif1);
            if (rect == null) {
                String s = tif1.getAbsolutePath()+"とワールドファイルから範囲が特定できません";
                landReport.report (Reportable.REPORT,s);
                Chk.wrt("LODConvertTifSim2LodAction::process3 null rect2dSheet "+tif1.getAbsolutePath());
                return;
            }
        } else {
            rect = getSheetRect(tif1, mapLevelTif, landReport);
            if (rect == null) {
                String s = tif1.getAbsolutePath()+"の名称から図郭が特定できません";
                landReport.report (Reportable.REPORT,s);
                Chk.wrt("LODConvertTifSim2LodAction::process3 null rect2dSheet "+tif1.getAbsolutePath());
                return;
            }
        }

        // A cheap probe: with multi false the reader stops at the first point found, so this only
        // proves the range has data. The actual points are read per tile in process4.
        Point3d[] point3d0 = readSimFile0(rect, sims, false);
        if (point3d0 == null) {
            String s = tif1.getAbsolutePath()+"の範囲内に点データがありません";
            landReport.report(Reportable.REPORT, s);
            return;
        }

        // The sheet outline is recorded before the image is read, so a sheet whose TIFF fails to
        // load still appears in the check list.
        Polyline3d convex = rect.createPolyline3d();

        Point3d imagePoint = rect.createPoint3d();
        lastCheckInfo.addInfo(0, tif1.getAbsolutePath(), convex, imagePoint, convex);



        measureString1 = "TIFFリード";
        BufferedImage image = null;
        try {
            // The whole image is decoded into memory at once.
            image = ImageIO.read(tif1);
        } catch (IOException ex) {
            String s = tif1.getAbsolutePath()+"のリードでエラーが発生しました";
            landReport.report (Reportable.WARNING, s);
            return;
        }
        if (image == null) {
            String s = tif1.getAbsolutePath()+"のリードできませんでした";
            landReport.report (Reportable.WARNING, s);
            return;
        }
        if (measureCanceled) {
            return;
        }

        int imageX = image.getWidth();
        int imageY = image.getHeight();
        Chk.wrt("LODConvertTifSim2LodAction::process3 imageX="+imageX+" imageY="+imageY);
        Chk.wrt("LODConvertTifSim2LodAction::process3 stepX="+ ((rect.maxX - rect.minX)/imageX)+" stepY="+ ((rect.maxY - rect.minY)/imageY));


        int textureSize = this.lodConvertTifSim2LodDialog.getTextureSize();
        // One extra column and row cover a partial last tile. Example: width 1000 and textureSize
        // 256 give 4 columns starting at 0, 256, 512 and 768. Width 1024 gives 5 columns, and the
        // fifth, starting at 1024, is stopped by the check below.
        int numberX= imageX/textureSize+1;
        int numberY= imageY/textureSize+1;
        Chk.wrt("LODConvertTifSim2LodAction::process3 numberX="+numberX+" numberY="+numberY);

        // Progress is counted in tiles of this TIFF. The counter is bumped before the row check,
        // so a skipped row still advances it.
        measureCountAll = numberX*numberY;
        measureCountCurrent = 0;

        for (int ix=0; ix<numberX; ix++) {
            int minX = ix*textureSize;
            if (minX >= imageX) {
                break;
            }
            for (int iy=0; iy<numberY; iy++) {
                measureCountCurrent++;
                int minY = iy*textureSize;
                if (minY >= imageY) {
                    break;
                }

                // The tile name is the TIFF body name plus the column and row indices passed
                // through Fmt.fmtZero with width 3. The same name is reused at every level, each
                // in its own LEVEL-n folder.
                String fileName = StringUtil.getBodyName(tif1.getName())+"-" + Fmt.fmtZero(ix,3)+ "-" +Fmt.fmtZero(iy,3);

                process4(minX, minY, image, rect, tif1, sims, tins, fileName, stepRecord, lastCheckInfo, confirmInfo);

                appMediator.showReportLastRow();
            }
        }
    }




    /**
     * Builds level 0 of one texture tile. It maps the tile to world coordinates, gathers points
     * around it, triangulates them, and writes the TIN, the cropped texture and the side files. It
     * then calls process5 for the higher levels, passing the same point index and texture.
     */
    private void process4(int minX, int minY, BufferedImage image, Rect2d rect, File tif1, File sims, File tins, String fileName, Rect3d stepRecord, CheckInfo lastCheckInfo, CheckInfo confirmInfo) {
        Chk.wrt("LODConvertTifSim2LodAction::process4 begin fileName="+fileName);
        Chk.wrt("LODConvertTifSim2LodAction::process4 minX="+minX+" minY="+minY);
        LandReport landReport = appMediator.getLandReport();

        int imageX = image.getWidth();
        int imageY = image.getHeight();

        // Affine pixel-to-world map from three point pairs: the pixel origin goes to (minX,minY),
        // (width,0) to (maxX,minY) and (0,height) to (minX,maxY). Pixel y therefore grows with
        // world y, so pixel row 0 here is the bottom of the image, which is why the copy loop
        // below flips rows.
        double[][] matrixWorld0 = Geom2d.getMatrix(0,0,
                                                    imageX,0,
                                                    0,imageY,
                                                    rect.minX,rect.minY,
                                                    rect.maxX,rect.minY,
                                                    rect.minX,rect.maxY);

        int textureSize = this.lodConvertTifSim2LodDialog.getTextureSize();

        // Tile square in those bottom-up pixel coordinates; a last tile may reach past the image
        // edge.
        Rect2d rect2dTex = new Rect2d(minX,minY,minX+textureSize,minY+textureSize);

        rect2dTex.transform(matrixWorld0);


        Polyline3d convex = rect2dTex.createPolyline3d();
        Point3d imagePoint = rect2dTex.createPoint3d();
        // Recorded before the intersection check, so every tile outline is listed even if the tile
        // later yields nothing.
        lastCheckInfo.addInfo(0, fileName, convex, imagePoint, convex);

        // rect11 is the part of the tile that lies on the image, and the TIN output is clipped to
        // it.
        Rect2d rect11 = rect2dTex.intersection(rect);
        if (rect11 == null) {
            return;
        }





        // Gives 2^7 = 128, one doubling beyond the coarsest level's factor of 2^6.
        int scale = 1;
        for (int cx=0; cx < LOD_LEVEL_COUNT; cx++) {
            scale *= 2;
        }

        double gridAero = this.lodConvertTifSim2LodDialog.getGridSize();


        // Margin for reading points, wide enough for the coarsest grid. Example: grid 0.5 gives
        // 64, unless the dialog offset is larger, in which case the offset is used.
        double bigOffset = gridAero * scale;

        double aerialOffset = this.lodConvertTifSim2LodDialog.getOffset();
        if (bigOffset < aerialOffset) {
            bigOffset = aerialOffset;
        }

        Chk.wrt("LODConvertTifSim2LodAction::process4 offset1="+bigOffset);


        Rect2d rect12 = new Rect2d(rect11.minX - bigOffset, rect11.minY- bigOffset, rect11.maxX+bigOffset, rect11.maxY+bigOffset);

        // Every SIM file whose sheet meets the widened rectangle is read, and every point inside
        // that rectangle is kept.
        Point3d[] point3d0 = readSimFile0(rect12, sims, true);
        if (point3d0 == null) {
            Chk.wrt("LODConvertTifSim2LodAction::process3 zero point");
            return;
        }
        if (measureCanceled) {
            return;
        }

        Chk.wrt("LODConvertTifSim2LodAction::process4 point3d0.lenth="+point3d0.length);
        // Fewer than three points cannot form a triangle, so the tile is skipped with no output.
        if (point3d0.length < 3) {
            return;
        }

        // The index covers the widened rectangle and is shared by all levels of this tile.
        PointChecker pointChecker = createPointChecker(point3d0,rect12);

        // Level 0 uses the original points within the tile plus the dialog offset, a narrower band
        // than the one indexed.
        Point3d[] point3d1 = getInsidePoints(pointChecker, new Rect2d(rect11.minX - aerialOffset, rect11.minY- aerialOffset, rect11.maxX+aerialOffset, rect11.maxY+aerialOffset));
        if (point3d1 == null) {
            return;
        }
        if (point3d1.length < 3) {
            return;
        }

        // Base for the long-side limit: the grid size when the grid option is on, otherwise the
        // dialog offset.
        TriPointTile triPointTile1 = createTriPointTile(point3d1, (this.lodConvertTifSim2LodDialog.isGridTrue() ? gridAero : aerialOffset));
        if (triPointTile1 == null) {
            landReport.report(Reportable.WARNING, tif1.getAbsolutePath()+"に対応するグリッド点からTINができません");
            return;
        }

        int tinLevel = 0;

        // Level 0 files go to LEVEL-0 under the output folder, which is created on first need.
        File tinDir = new File(tins, "LEVEL-"+tinLevel);
        if (tinDir.exists() == false) {
            tinDir.mkdir();
        }
        Rect3d stepRecord0 = new Rect3d();

        File txt1 = new File(tinDir, fileName+".txt");
        // stepRecord0 gathers only this tile's level-0 triangle extent. It is merged into the run
        // total only when triangles were written, and every level's .gc2 reuses it as the extent.
        int tinCount0 = saveTinFile (triPointTile1, rect11, txt1, rect2dTex, stepRecord0);
        if (tinCount0 <= 0) {
            return;
        }

        stepRecord.expand(stepRecord0);

        landReport.report (Reportable.REPORT, txt1.getAbsolutePath()+" 保存しました 三角形の数="+tinCount0);





        BufferedImage image2;
        // TYPE_INT_RGB drops any alpha in the source. The side is the full textureSize even for
        // edge tiles.
        BufferedImage image3 = new BufferedImage (textureSize, textureSize, BufferedImage.TYPE_INT_RGB);

        // copy the tile upside down; pixels past the image edge repeat the last column or row
        int iy0 = imageY - minY - 1;

        // Texture row textureSize-1 receives image row imageY-minY-1, the tile's bottom row.
        // Example: with imageY 1000, minY 768 and textureSize 256, texture rows 255 down to 24
        // take image rows 231 down to 0. Rows 23 down to 0 find iy0 negative and copy row 0.
        for (int iy=textureSize-1; iy>=0; --iy ) {
            if (iy0 < 0) {
                int ix1 = minX;
                for (int ix=0; ix<textureSize; ix++) {
                    if (ix1 < imageX) {
                        image3.setRGB(ix, iy, image.getRGB(ix1, 0));
                    } else {
                        image3.setRGB(ix, iy, image.getRGB(imageX-1, 0));
                    }
                    ix1++;
                }
            } else {
                int ix1 = minX;
                for (int ix=0; ix<textureSize; ix++) {
                    if (ix1 < imageX) {
                        image3.setRGB(ix, iy, image.getRGB(ix1, iy0));
                    } else {
                        image3.setRGB(ix, iy, image.getRGB(imageX-1, iy0));
                    }
                    ix1++;
                }
            }
            iy0--;
        }
        image2 = image3;




        // The optional TIFF copy is written before the JPEG. If it fails, the tile stops there
        // without the JPEG, the .gc2 or the higher levels, although the TIN files are already on
        // disk.
        if (this.lodConvertTifSim2LodDialog.isOptionSaveTif()) {
            File tif2 = new File(tinDir, fileName+".tif");

            boolean ie = ImageUtil.saveImageFile (image2, tif2, landReport);
            if (ie == false) {
                landReport.report (Reportable.WARNING, tif2.getAbsolutePath()+"の保存に失敗しました");
                return;
            }
            if (this.lodConvertTifSim2LodDialog.isOptionSaveTfw()) {
                File tfw2 = new File(tinDir, fileName+".tfw");

                // The world file describes rect2dTex at textureSize pixels, so its pixel size
                // matches the texture, including any part beyond the image.
                boolean ok = TFWDataUtil.writeWorldFile(tfw2.getAbsolutePath(), rect2dTex, textureSize, textureSize, landReport);
                if (ok) {
                    landReport.report(Reportable.REPORT, tfw2.getAbsolutePath()+" 保存しました");
                }
            }
        }
        // The JPEG is always written, matching the jpg texture type named in the .gc2.
        File jpg = new File(tinDir, fileName+".jpg");

        boolean ie = ImageUtil.saveImageFile (image2, jpg, landReport);
        if (ie == false) {
            landReport.report (Reportable.WARNING, jpg.getAbsolutePath()+"の保存に失敗しました");
            return;
        }
        if (this.lodConvertTifSim2LodDialog.isOptionSaveJgw()) {
            File jgw = new File(tinDir, fileName+".jgw");

            boolean ok = TFWDataUtil.writeWorldFile(jgw.getAbsolutePath(), rect2dTex, textureSize, textureSize, landReport);
            if (ok) {
                landReport.report(Reportable.REPORT, jgw.getAbsolutePath()+" 保存しました");
            }
        }
        if (this.lodConvertTifSim2LodDialog.isOptionSaveSim()) {
            File sim2 = new File(tinDir, fileName+".sim");
            // point3d0 holds the whole widened read; saveSimFile keeps only the points inside
            // rect11.
            saveSimFile(point3d0, rect11, sim2);
        }

        File gc2b = new File(tinDir, fileName+".gc2");
        saveGc2File(gc2b, rect2dTex, stepRecord0);

        appMediator.showReportLastRow();

        // Each level starts from the level-0 texture image2 and the same point index, not from the
        // previous level's output.
        for (int i=1; i<LOD_LEVEL_COUNT; i++) {
            process5(i, image2, pointChecker, rect2dTex, rect11, tif1, tins, fileName, stepRecord0);
        }
    }

    /**
     * Builds level tinLevel of one tile. It resamples the indexed points onto a grid of spacing
     * gridSize*2^level, triangulates them, writes the TIN, and shrinks the level-0 texture by
     * 2^level. Example with grid 0.5 and texture 256: level 3 uses spacing 4 and a 32 pixel
     * texture.
     */
    private void process5(int tinLevel, BufferedImage image1, PointChecker pointChecker, Rect2d rect2dTex, Rect2d rect11, File tif1, File tins, String fileName, Rect3d stepRecord) {
        LandReport landReport = appMediator.getLandReport();

        int scale = 1;
        for (int cx=0; cx<tinLevel; cx++) {
            scale *= 2;
        }

        double gridAero = this.lodConvertTifSim2LodDialog.getGridSize();


        double gridRough = gridAero * scale;

        // Null when fewer than three grid nodes have points near them, which skips this level for
        // the tile.
        Point3d[] point3d0 = getRoughPoints(pointChecker, rect11, gridRough);
        if (point3d0 == null) {
            return;
        }

        double aerialOffset = this.lodConvertTifSim2LodDialog.getOffset();

        // With the grid option on, the edge limit follows this level's own spacing, so coarser
        // levels allow longer sides.
        TriPointTile triPointTile1 = createTriPointTile(point3d0, (this.lodConvertTifSim2LodDialog.isGridTrue() ? gridRough : aerialOffset));
        if (triPointTile1 == null) {
            return;
        }


        File tinDir = new File(tins, "LEVEL-"+tinLevel);
        if (tinDir.exists() == false) {
            tinDir.mkdir();
        }
        File txt1 = new File(tinDir, fileName+".txt");

        // Null here, so coarser levels leave the recorded extent alone; the .gc2 below reuses the
        // level-0 extent.
        int tinCount = saveTinFile (triPointTile1, rect11, txt1, rect2dTex, null);
        if (tinCount <= 0) {
            return;
        }

        landReport.report (Reportable.REPORT, txt1.getAbsolutePath()+" 保存しました 三角形の数="+tinCount);

        // Integer division: a textureSize smaller than 2^level gives 0 here.
        int newTextureSize = this.lodConvertTifSim2LodDialog.getTextureSize() / scale;

        String jpxName = fileName;

        // Scales the image passed in, which is always the level-0 texture from process4.
        image1 = ImageUtil.getScaledInstance(image1, newTextureSize, newTextureSize, Image.SCALE_SMOOTH);

        if (image1 == null) {
            landReport.report (Reportable.WARNING, "レベル"+tinLevel+"用の画像が作成できません");
            return;
        }


        if (this.lodConvertTifSim2LodDialog.isOptionSaveTif()) {
            File tif2 = new File(tinDir, jpxName+".tif");

            boolean ie = ImageUtil.saveImageFile (image1, tif2, landReport);
            if (ie == false) {
                landReport.report (Reportable.WARNING, tif2.getAbsolutePath()+"の保存に失敗しました");
                return;
            }
            if (this.lodConvertTifSim2LodDialog.isOptionSaveTfw()) {
                File tfw2 = new File(tinDir, jpxName+".tfw");

                // Same world rectangle as level 0 over fewer pixels, so each pixel covers 2^level
                // times the ground distance.
                boolean ok = TFWDataUtil.writeWorldFile(tfw2.getAbsolutePath(), rect2dTex, newTextureSize, newTextureSize, landReport);
                if (ok) {
                    landReport.report(Reportable.REPORT, tfw2.getAbsolutePath()+" 保存しました");
                }
            }
        }

        File jpg = new File(tinDir, jpxName+".jpg");

        boolean ie = ImageUtil.saveImageFile (image1, jpg, landReport);
        if (ie == false) {
            landReport.report (Reportable.WARNING, jpg.getAbsolutePath()+"の保存に失敗しました");
            return;
        }
        if (this.lodConvertTifSim2LodDialog.isOptionSaveJgw()) {
            File jgw = new File(tinDir, jpxName+".jgw");

            boolean ok = TFWDataUtil.writeWorldFile(jgw.getAbsolutePath(), rect2dTex, newTextureSize, newTextureSize, landReport);
            if (ok) {
                landReport.report(Reportable.REPORT, jgw.getAbsolutePath()+" 保存しました");
            }
        }
        if (this.lodConvertTifSim2LodDialog.isOptionSaveSim()) {
            File sim2 = new File(tinDir, jpxName+".sim");
            // point3d0 here is the resampled grid, so this .sim holds grid nodes inside rect11,
            // not original survey points.
            saveSimFile(point3d0, rect11, sim2);
        }

        File gc2b = new File(tinDir, fileName+".gc2");
        saveGc2File(gc2b, rect2dTex, stepRecord);

        appMediator.showReportLastRow();
    }

    /**
     * Writes the per-tile description as comma-separated label lines: the triangle extent in X, Y
     * and Z, the texture rectangle bounds with its width and height, and the texture format. If
     * the file cannot be opened, nothing is written and nothing is reported.
     */
    private void saveGc2File(File gc2b, Rect2d rect2dTex, Rect3d stepRecord) {
        LandReport landReport = appMediator.getLandReport();

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(gc2b);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            PrintStream printStream = new PrintStream(bufferedOutputStream);

            printStream.println ("範囲X,"+stepRecord.minX+","+stepRecord.maxX+",m(数学座標)");
            printStream.println ("範囲Y,"+stepRecord.minY+","+stepRecord.maxY+",m(数学座標)");
            printStream.println ("範囲Z,"+stepRecord.minZ+","+stepRecord.maxZ+",m(数学座標)");

            printStream.println ("画像X,"+rect2dTex.minX+","+rect2dTex.maxX+",m(数学座標)");
            printStream.println ("画像Y,"+rect2dTex.minY+","+rect2dTex.maxY+",m(数学座標)");
            printStream.println ("画像W,"+(rect2dTex.maxX-rect2dTex.minX)+",m(数学座標)");
            printStream.println ("画像H,"+(rect2dTex.maxY-rect2dTex.minY)+",m(数学座標)");

            printStream.println ("テクスチャ,jpg");

            printStream.close();

            landReport.report (Reportable.REPORT, gc2b.getAbsolutePath()+" 保存しました");
        } catch (FileNotFoundException ex) {
            ;
        }
    }

    /**
     * Writes the run summary once, after all TIFFs: level count, texture size, overall extent with
     * its width and height, and the two source folders.
     */
    private void saveGc1File(File gc1, Rect3d stepRecord, File tif0, File sims) {
        LandReport landReport = appMediator.getLandReport();

        int textureSize = this.lodConvertTifSim2LodDialog.getTextureSize();

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(gc1);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            PrintStream printStream = new PrintStream(bufferedOutputStream);

            printStream.println ("レベル数,"+LOD_LEVEL_COUNT);
            printStream.println ("テクスチャサイズ,"+textureSize);

            printStream.println ("範囲X,"+stepRecord.minX+","+stepRecord.maxX+",(数学座標)");
            printStream.println ("範囲Y,"+stepRecord.minY+","+stepRecord.maxY+",(数学座標)");
            printStream.println ("範囲Z,"+stepRecord.minZ+","+stepRecord.maxZ+",(数学座標)");

            printStream.println ("範囲幅,"+(stepRecord.maxX - stepRecord.minX)+",(数学座標)");
            printStream.println ("範囲高さ,"+(stepRecord.maxY - stepRecord.minY)+",(数学座標)");

            printStream.println ("元の画像データ,"+tif0.getAbsolutePath());
            printStream.println ("元の点データ,"+sims.getAbsolutePath());

            printStream.close();

            landReport.report (Reportable.REPORT, gc1.getAbsolutePath()+" 保存しました");
        } catch (FileNotFoundException ex) {
            ;
        }
    }


    /**
     * Collects the points inside rect from every .sim file whose sheet rectangle, derived from its
     * name at the SIM map level, meets rect. With multi false it stops after the first file that
     * yields a point, so the result holds one point. Returns null when no point was found, the
     * folder cannot be listed, or the run was cancelled.
     */
    private Point3d[] readSimFile0(Rect2d rect, File sims, boolean multi) {

        LandReport landReport = appMediator.getLandReport();

        File[] simDir = sims.listFiles();
        if (simDir == null) {
            return null;
        }

        Rect2d rect2dSheet = null;
        int mapLevelSim = this.lodConvertTifSim2LodDialog.getMapLevelSim();


        ArrayList alPoint = new ArrayList (3000000);

        for (int i=0; i<simDir.length; i++) {
            if (StringUtil.isSameExtension(simDir[i].getName(),"sim") == false) {
                continue;
            }

            // Called with the report, so a .sim name that is not a valid sheet name raises a
            // warning on every call, once per TIFF and once per tile.
            rect2dSheet = getSheetRect(simDir[i], mapLevelSim, landReport);
            if (rect2dSheet == null) {
                continue;
            }

            if (rect.isIntersect(rect2dSheet)) {

                int nRead = readSimFile1(simDir[i], rect, alPoint, multi);
                // In probe mode one point is enough, so later files are not opened.
                if (multi == false && nRead > 0) {
                    break;
                }

                if (measureCanceled) {
                    return null;
                }
            }
        }

        if (alPoint.isEmpty()) {
            return null;
        }

        Object[] objects = alPoint.toArray();
        alPoint = null;

        Point3d[] point3da = new Point3d[objects.length];
        System.arraycopy (objects,0, point3da, 0, objects.length);

        return point3da;
    }

    /**
     * Appends each A01 record whose position lies inside rect2d to alPoint and returns how many
     * were added. Column 4 becomes x, column 3 becomes y and column 5 the height. With multi false
     * it stops after the first match.
     */
    private int readSimFile1 (File file, Rect2d rect2d, ArrayList alPoint, boolean multi) {
        LandReport landReport = appMediator.getLandReport();

        measureString1 = "リード "+file.getAbsolutePath();

        // Progress is counted in characters: each line adds its length plus 2 for the line break,
        // so the total is only approximate against the byte length.
        measureCountAll = file.length();
        measureCountCurrent = 0;
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);

            String string = null;
            int nRead = 0;

            while ((string = bufferedReader.readLine()) != null) {
                measureCountCurrent = measureCountCurrent + string.length() + 2;

                if (string.regionMatches(0,"A01", 0, 3) == false) {
                    continue;
                }
                ArrayList arrayList = StringUtil.parseComma(string);
                // A size of 5 or less means index 5, the height, would be missing.
                if (arrayList.size() <= 5) {
                    continue;
                }

                String s1 = (String)arrayList.get(4);
                String s3 = (String)arrayList.get(3);

                double d1 = StringUtil.parseDouble(s1);
                double d3 = StringUtil.parseDouble(s3);

                // x from column 4 and y from column 3, the same order saveSimFile writes.
                boolean b = rect2d.isInside(d1,d3);
                if (b == false) {
                    continue;
                }

                s1 = (String)arrayList.get(5);

                double d5 = StringUtil.parseDouble(s1);

                Point3d point3d = new Point3d(d1, d3, d5);



                alPoint.add(point3d);

                nRead++;


                if (multi == false) {
                    break;
                }
            }
            bufferedReader.close();

            return nRead;
    } catch (IOException ex) {
        // On a read error 0 is returned, but the points already appended stay in alPoint.
        return 0;
    }
    }

    /**
     * Derives a sheet rectangle from the file's body name at the given map level. Passing a null
     * landReport suppresses the warning.
     */
    private Rect2d getSheetRect(File jpgx, int mapLevel, LandReport landReport) {
        String sCore = StringUtil.getBodyName(jpgx.getName());

        Rect2d rect0 = SheetUtil.getSheetRect(sCore, mapLevel);
        if (rect0 == null) {
            if (landReport != null) {
                landReport.report(Reportable.WARNING, "図郭名から範囲が計算できません "+jpgx.getAbsolutePath());
            }
            return null;
        }
        return rect0;
    }


    /**
     * Writes the points inside rect as a SIM file: a header from SIMWriteUtil, an A00 line, one
     * A01 line per point numbered from 1, and an A99 line. Example: the point x 10, y 20, z 3
     * becomes A01,1,,20.0,10.0,3.0, with y before x, so readSimFile1 reads it back unchanged.
     */
    private void saveSimFile(Point3d[] point3d, Rect2d rect, File file) {
        LandReport landReport = appMediator.getLandReport();

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            PrintStream printStream = new PrintStream(fileOutputStream);

            SIMWriteUtil.writeHeader(1, null, printStream);

            String header = "A00,";
            printStream.println(header);

            int nWrite = 0;

            for (int i=0; i<point3d.length; i++) {
                // isOutside false also keeps points lying on the boundary.
                if (rect.isOutside(point3d[i].x, point3d[i].y) == false) {
                    nWrite++;



                    StringBuffer sb = new StringBuffer();
                    sb.append("A01,");
                    sb.append(nWrite);
                    sb.append(",");
                    sb.append(",");
                    sb.append(point3d[i].y);

                    sb.append(",");

                    sb.append(point3d[i].x);
                    sb.append(",");

                    sb.append(point3d[i].z);
                    sb.append(",");



                    printStream.println(sb.toString());

                }
            }


            header = "A99,";
            printStream.println(header);

            printStream.close();

            landReport.report (Reportable.REPORT,file.getAbsolutePath()+" 保存しました 点数="+nWrite);
        } catch (FileNotFoundException ex) {
            String s = "ファイル"+file.getAbsolutePath()+"を開くことができません";
            landReport.report(Reportable.WARNING, s);
        } catch (IOException ex) {
            String s = "ファイル"+file.getAbsolutePath()+"の保存で何らかの問題が発生しました";
            landReport.report(Reportable.WARNING, s);
        }

    }

    /**
     * Produces the triangles through a text file. TINWriteAction writes the tile clipped to
     * rect2dSheet, readTinTxt loads it back, each vertex gets texture coordinates from rect2dTex,
     * and the triangles are written as a binary .tin beside the text file. Returns the triangle
     * count, or 0 on any failure.
     */
    private int saveTinFile(TriPointTile triPointTile, Rect2d rect2dSheet, File txt, Rect2d rect2dTex, Rect3d stepRecord) {
        LandReport landReport = appMediator.getLandReport();

        boolean ok = TINWriteAction.saveDivideArea1(
                0,
                rect2dSheet.minX, rect2dSheet.minY, rect2dSheet.maxX, rect2dSheet.maxY,
                triPointTile,
                txt.getAbsolutePath(),
                true, false, true, null, null,
                false,null,null, null,
                appMediator.getLandFrame(),false,
                appMediator);

        if (ok == false) {
            return 0;
        }

        try {
            TriPointTile tile = readTinTxt (txt);
            if (tile == null) {
                return 0;
            }

            TriPoint[] triPointa = tile.getTriPointArray();
            if (triPointa == null || triPointa.length == 0) {
                return 0;
            }

            for (int i=0; i<triPointa.length; i++) {
                // Texture coordinates are taken relative to the full tile square rect2dTex, not
                // the clipped rect2dSheet, which matches the texture image layout.
                triPointa[i].setTextureCoord(rect2dTex);
                // stepRecord is null for levels 1 to 6, so only level 0 feeds the extent.
                if (stepRecord != null) {
                    stepRecord.expand(triPointa[i]);
                }
            }

            String con = StringUtil.getBodyName(txt.getName());
            File tin = new File(txt.getParent(), con+".tin");
            ok = TriPointStream.writeBinaryFile(triPointa, rect2dTex, tin, landReport);
            if (ok == false) {
                return 0;
            }
            landReport.report (Reportable.REPORT, tin.getAbsolutePath()+" 保存しました");

            return triPointa.length;
        } finally {
            // Runs on every exit once the text file exists, so the .txt is removed unless the keep
            // option is set, even when reading it back or writing the .tin failed.
            if (this.lodConvertTifSim2LodDialog.isOptionSaveTinTxt() == false) {
                txt.delete();
            }
        }
    }

    /**
     * Null when the text cannot be parsed or the reader reports a count of zero.
     */
    private TriPointTile readTinTxt(File txt) {
        LandReport landReport = appMediator.getLandReport();

        boolean ok = true;

        TINTxtReader tinReader = new TINTxtReader();

        ok = tinReader.readTxtFile(txt.getAbsolutePath(), true, landReport);
        if (ok == false) {
            Chk.wrt("LODConvertTifSim2LodAction::readTinTxt fail "+txt.getAbsolutePath());
            return null;
        }
        if (tinReader.getCount() <= 0) {
            Chk.wrt("LODConvertTifSim2LodAction::readTinTxt empty "+txt.getAbsolutePath());
            return null;
        }

        return tinReader.createTriPointTile();
    }

    public void addPolyline(Polyline3d convex, Object object) {

    }


    /**
     * Indexes the points by position over rect2d1, with each point stored as its own payload.
     */
    private PointChecker createPointChecker(Point3d[] point3d1, Rect2d rect2d1) {
        PointChecker pointChecker = new PointChecker((Rect2d)rect2d1.clone(), point3d1.length, POINT_PER_TILE);

        for (int i=0; i<point3d1.length; i++) {
            pointChecker.addPoint(point3d1[i], point3d1[i]);
        }

        return pointChecker;
    }

    /**
     * Resamples the indexed points onto a square grid of spacing gridAero, the level's spacing,
     * over rect2d2 widened by two spacings. The grid starts at the minimum corner of a cover
     * rectangle and steps by the spacing up to its maximum. Returns null unless at least three
     * nodes are kept.
     */
    private Point3d[] getRoughPoints(PointChecker pointChecker, Rect2d rect2d2, double gridAero) {
        LandReport landReport = appMediator.getLandReport();

        int scale = 1;
        // The loop starts at 1, so this gives 2^6 = 64, the factor of the coarsest level.
        for (int cx=1; cx<LOD_LEVEL_COUNT; cx++) {
            scale *= 2;
        }

        double offset = this.lodConvertTifSim2LodDialog.getGridSize();



        double offset1 = gridAero * 2;
        rect2d2 = new Rect2d(rect2d2.minX-offset1, rect2d2.minY-offset1, rect2d2.maxX+offset1, rect2d2.maxY+offset1);

        double per = gridAero;

        // The cover unit is gridSize*64, or 64 when gridSize is below 1. Example: grid 0.5 gives
        // 64, and grid 2 gives 128.
        Rect2d rect2d3 = rect2d2.createCoverRect2d((offset >= 1 ? offset * scale : 1.0 * scale), (offset >= 1 ? offset * scale : 1.0 * scale));


        double measure = 0.1;
        // Half the spacing plus 0.1, so the search boxes of adjacent nodes overlap by 0.2.
        // Example: spacing 4 searches from node-2.1 to node+2.1.
        measure += per/2;

        ArrayList alSearch = new ArrayList (pointChecker.getPointCount());
        ArrayList resultRtn = new ArrayList (pointChecker.getPointCount());


        double target = offset * 1.1;

        // Closeness radius: the base grid size when the grid option is on, otherwise the dialog
        // offset. It is compared squared, so no square root is needed.
        double offset2 = (this.lodConvertTifSim2LodDialog.isGridTrue() ? offset : this.lodConvertTifSim2LodDialog.getOffset());

        double offsetsq2 = offset2 * offset2;

        // a grid node is kept only when an original point lies near it; it takes the lowest height around it
        for (int ix=0; rect2d3.minX + ix*per <= rect2d3.maxX; ix++) {
            double cx = rect2d3.minX + ix*per;
            for (int iy=0; rect2d3.minY + iy*per <= rect2d3.maxY; iy++) {
                double cy = rect2d3.minY + iy*per;

                double cx0 = cx - measure;
                double cy0 = cy - measure;
                double cx1 = cx + measure;
                double cy1 = cy + measure;

                int c9 = pointChecker.listInRectangle(cx0, cy0, cx1, cy1, alSearch);


                if (c9 == 0) {
                    continue;
                }

                Object[] cuta = alSearch.toArray();


                boolean overflow = false;

                for (int i9=0; i9<cuta.length; i9++) {
                    double d0 = ((Point3s)cuta[i9]).x - cx;
                    double d1 = ((Point3s)cuta[i9]).y - cy;
                    d0 = d0*d0+d1*d1;
                    // A node needs at least one point strictly within the radius. Example: radius
                    // 0.5 and a nearest point 0.6 away skips the node, even though that point is
                    // in the box.
                    if (d0 < offsetsq2) {
                        overflow = true;
                        break;
                    }
                }

                if (overflow == false) {
                    continue;
                }

                // The height is the minimum over the whole search box, not only over points within
                // the radius. Example: box heights 12.4, 11.9 and 12.8 give 11.9.
                double lading = ((Point3s)cuta[0]).z;

                for (int i9=1; i9<cuta.length; i9++) {
                    double lad = ((Point3s)cuta[i9]).z;

                    if (lad < lading) {
                        lading = lad;
                    }
                }
                double rtnZ = lading;

                Point3d point3d = new Point3d(cx, cy, rtnZ);

                resultRtn.add(point3d);

            }
        }

        // Both an empty result and one with fewer than three nodes make the caller skip the level.
        if (resultRtn.isEmpty()) {
            return null;
        }

        Object[] outa = resultRtn.toArray();
        if (outa.length < 3) {
            return null;
        }
        Point3d[] out = new Point3d[outa.length];
        System.arraycopy (outa, 0, out, 0, outa.length);

        return out;
    }

    /**
     * Returns the indexed points inside rect, or null when there are none.
     */
    private Point3d[] getInsidePoints(PointChecker pointChecker, Rect2d rect) {
        ArrayList ar = new ArrayList(pointChecker.getPointCount());

        pointChecker.listInRectangle(rect.minX, rect.minY, rect.maxX, rect.maxY, ar);

        if (ar.isEmpty()) {
            return null;
        }

        Object[] ao = ar.toArray();
        Point3d[] pa = new Point3d[ao.length];
        System.arraycopy (ao, 0, pa, 0, ao.length);

        return pa;
    }

    /**
     * Triangulates the points, then passes offset*(sqrt2+0.1), about 1.514*offset, to
     * TriPointTile.removeLongSide as the side limit.
     */
    private TriPointTile createTriPointTile(Point3d[] point3d1, double offset) {
        measureString1 = "TIN作成";

        TriPointTile triPointTile1 = TINUtil.createPointTIN(point3d1, appMediator.getLandFrame());
        if (triPointTile1 == null) {
            return null;
        }
        // Example: offset 0.5 gives about 0.757. A grid cell diagonal of 0.707 is under this
        // limit, while a span of 1.0 across a missing node exceeds it.
        double offset2 = offset * (Math.sqrt(2) + 0.1);
        triPointTile1 = TriPointTile.removeLongSide (triPointTile1, offset2);
        if (triPointTile1 == null) {
            return null;
        }

        return triPointTile1;
    }
}
