/*
 * Subtracts the polygons of reference shapefiles from the polygons of target shapefiles and writes
 * each changed target to an output folder. processDialog collects the paths through a reusable
 * dialog and checks the input folder, and process00 then runs process01 to process05 in turn. Each
 * target .shp is paired with every reference .shp whose body name matches ignoring case, and the
 * reference records are indexed by rectangle so a target record is subtracted only by references
 * whose rectangles overlap it. Records that lose all area are marked deleted, changed ones are
 * rebuilt from the subtraction outlines, and the targets' extent feeds the scene's map rectangle.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class SHPBoolSubtract0Action extends WelraTroAction {
   private static final long serialVersionUID = 1L;
   private static final String MENU_NAME = "ポリゴンからポリゴンを引く";
   /**
    * Created on the first processDialog call and reused afterwards; process02 reads all paths from
    * it, so processDialog must have run before process00.
    */
   private SHPBoolSubtract0Dialog shpBoolSubtract0Dialog;

   public SHPBoolSubtract0Action(AppMediator appMediator) {
      super(MENU_NAME, appMediator);
   }

   public boolean processDialog() {
      // hasLicense is decided on every call and later becomes the isDemo flag passed to the
      // writer, which the warning says limits how much data is saved.
      if (AppOpt.isLicenseOK())
         this.hasLicense = true;
      else {
         this.appMediator.showWarningDialog(this.menuName, "ライセンスがないので、一部のデータしか保存しません");
         this.hasLicense = false;
      }

      LandFrame landFrame = this.appMediator.getLandFrame();
      // Only the first call builds, packs and centers the dialog; later calls just re-initialize
      // it, keeping its position.
      if (this.shpBoolSubtract0Dialog == null) {
         this.shpBoolSubtract0Dialog = new SHPBoolSubtract0Dialog(
            MENU_NAME, this.appMediator);
         this.shpBoolSubtract0Dialog.initialize();
         this.shpBoolSubtract0Dialog.pack();
         this.shpBoolSubtract0Dialog.setLocationToCenter(landFrame);
      }
      else
         this.shpBoolSubtract0Dialog.initialize();

      this.shpBoolSubtract0Dialog.setVisible(true);
      if (!this.shpBoolSubtract0Dialog.isOK())
         return (false);

      String openFolder = this.shpBoolSubtract0Dialog.getOpenShpTar();
      if (openFolder == null || openFolder.length() == 0) {
         this.appMediator.showWarningDialog("入力フォルダが指定されていません");
         return (false);
      }
      File folder = new File(openFolder);
      if (!folder.exists()) {
         this.appMediator.showWarningDialog("フォルダ[" + openFolder + "]がありません");
         return (false);
      }
      if (!folder.isDirectory()) {
         this.appMediator.showWarningDialog("フォルダ[" + openFolder + "]はフォルダではありません");
         return (false);
      }
      // Any entry counts here, not only .shp files; process02 filters for .shp later. listFiles
      // returns null on an I/O error, which is reported the same as an empty folder.
      File[] openFiles = folder.listFiles();
      if (openFiles == null || openFiles.length == 0) {
         this.appMediator.showWarningDialog("フォルダ[" + openFolder + "]にファイルがありません");
         return (false);
      }

      return (true);
   }

   /**
    * geoStateEdit and the result of the work are not used; the method returns true even after
    * cancellation, which is reported through landReport instead.
    */
   public boolean process00(CheckInfo checkInfo3, CheckInfo boundInfo,
      Rect3d rectTotal, GeoStateEdit geoStateEdit) {
      this.process01(checkInfo3, boundInfo, rectTotal);
      return (true);
   }

   private void process01(CheckInfo checkInfo3, CheckInfo boundInfo,
      Rect3d rectTotal) {
      {
         // 第1回目は初期化
         rectTotal.minZ = rectTotal.maxZ = -999.0;
      }

      // rectTotal's z range is fixed at -999.0 and process04 grows it only in 2D, so its z extent
      // keeps that value.
      this.process02(checkInfo3, boundInfo, rectTotal);

      if (this.measureCanceled) {
         this.landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
      }
      else {
         // The scene gets rectTotal as its map rectangle only when no total data box exists yet,
         // so an existing data extent is not replaced.
         if (this.appMediator.getTotalDataBox() == null) {
            TrunkScene trunkScene = this.appMediator.getTrunkScene();
            if (trunkScene != null) {
               trunkScene.addMapRectangle(rectTotal, false);
               Point3d center = trunkScene.getCenter();
               if (center != null) {
                  this.appMediator.updateRefCoord(center, 0, 0);
               }
            }
         }
      }

      // Runs even after cancellation: if the scene still has no center, the total data box is used
      // to give it one before the reference coordinate is updated.
      TrunkScene trunkScene = this.appMediator.getTrunkScene();
      if (trunkScene != null) {
         Point3d center = trunkScene.getCenter();
         if (center == null) {
            Rect3d totalDataBox = this.appMediator.getTotalDataBox();
            if (totalDataBox != null) {
               trunkScene.addMapRectangle(totalDataBox, false);
               center = trunkScene.getCenter();
            }
         }
         if (center != null) {
            this.appMediator.updateRefCoord(center, 0, 0);
         }
      }
   }

   private void process02(CheckInfo checkInfo3, CheckInfo boundInfo,
      Rect3d rectTotal) {
      String openShpTar = this.shpBoolSubtract0Dialog.getOpenShpTar();
      File[] openTarFiles = SHPUtil.listupShpFiles(new File(openShpTar), this.landReport);
      if (openTarFiles == null || openTarFiles.length == 0) {
         this.appMediator.showWarningDialog("フォルダ[" + openShpTar + "]に.shpファイルがありません");
         return; // 編集なし
      }

      String openShpRef = this.shpBoolSubtract0Dialog.getOpenShpRef();
      File[] openRefFiles = SHPUtil.listupShpFiles(new File(openShpRef), this.landReport);
      if (openRefFiles == null || openRefFiles.length == 0) {
         this.appMediator.showWarningDialog("フォルダ[" + openShpRef + "]に.shpファイルがありません");
         return; // 編集なし
      }

      String saveShpTar = this.shpBoolSubtract0Dialog.getSaveShpTar();
      File outFolder = new File(saveShpTar);
      // The output folder must already exist; it is not created here.
      if (!outFolder.exists()) {
         this.appMediator.showWarningDialog("フォルダ[" + outFolder + "]がありません");
         return; // 編集なし
      }

      // The consecutive counters are reset once per run, before the first file.
      this.consecutiveChecked = 0;
      this.consecutiveConfirm = 0;

      for (int ii = 0; ii < openTarFiles.length; ii++) {
         if (this.measureCanceled)
            break;
         File openTarFile = openTarFiles[ii];
         // Progress text such as "2 / 5 roads.shp".
         this.measureString0 = (ii + 1) + " / " + openTarFiles.length + " "
            + openTarFile.getName();

         this.process03(openTarFile, openRefFiles, outFolder, checkInfo3, rectTotal);
         this.landReport.showLastRow();
      }
   }

   private void process03(File openTarFile, File[] openRefFiles, File outFolder,
      CheckInfo checkInfo3, Rect3d rectTotal) {
      this.landReport.report(Reportable.SEPARATOR, null);
      this.landReport.report(Reportable.REPORT, openTarFile.getName() + "...");

      // 本体名が一致する参照ファイルと組み合わせて処理
      String bodyNameTar = StringUtil.getBodyName(openTarFile.getName());
      for (int jj = 0; jj < openRefFiles.length; jj++) {
         File openRefFile = openRefFiles[jj];
         String bodyNameRef = StringUtil.getBodyName(openRefFile.getName());

         // Every reference with a matching body name is processed, so names such as "Area" and
         // "AREA" pair up; a target with no match writes nothing.
         if (bodyNameTar.compareToIgnoreCase(bodyNameRef) == 0) {
            this.process04(openTarFile, openRefFile, outFolder, checkInfo3,
               rectTotal);
         }
      }
   }

   private void process04(File openTarFile, File openRefFile, File outFolder,
      CheckInfo checkInfo3, Rect3d rectTotal) {
      SHPData shpDataTar = SHPReadAction.readShpFile(openTarFile, this.appMediator);
      if (shpDataTar == null)
         return;
      if (!shpDataTar.isPolygon()) {
         this.landReport.report(Reportable.WARNING, openTarFile.getAbsolutePath()
            + "はポリゴンのシェープファイルではありません");
         return;
      }

      SHPData shpDataRef = SHPReadAction.readShpFile(openRefFile, appMediator);
      if (shpDataRef == null)
         return;
      if (!shpDataRef.isPolygon()) {
         this.landReport.report(Reportable.WARNING, openRefFile.getAbsolutePath()
            + "はポリゴンのシェープファイルではありません");
         return;
      }

      {
         // The extent is grown with the target's box before any subtraction, so targets that later
         // write nothing still count toward it.
         rectTotal.expand(shpDataTar.getBoundingBox()); // ２次元
      }

      // 参照シェープファイルからレクタングルチェッカーを作成
      RectChecker arglistChecker = this.createRectChecker(shpDataRef);
      if (arglistChecker == null)
         return;

      // 干渉計算を実行
      this.process05(shpDataTar, arglistChecker, checkInfo3);
      // After cancellation nothing is written for this pair, so partial edits are dropped.
      if (this.measureCanceled)
         return;

      if (shpDataTar.hasAliveShape()) {
         // ポリゴン形状データがあるとき
         new File(outFolder, shpDataTar.getFileName());
         // The output keeps the target's file name, placed in the output folder.
         File openTarFile2 = new File(outFolder, openTarFile.getName());
         boolean isDemo = this.hasLicense == false;
         SHPWriteUtil.writeShpPoly(openTarFile2.getAbsolutePath(), shpDataTar, 0,
            -1, false, this.landReport, isDemo);
      }
   }

   private void process05(SHPData shpDataTar,
      RectChecker arglistChecker, CheckInfo checkInfo3) {
      // Only alive records take part; with none, the target is left unchanged.
      SHPRecord[] recordsTar = shpDataTar.getRecordArrayAlive();
      if (recordsTar == null)
         return;

      // The tolerance is squared because it is compared against an area difference: a tolerance of
      // 0.01 gives 0.0001.
      final double tolerance2d = Geom2d.getMapTolerance101()
         * Geom2d.getMapTolerance101();
      // One list is reused for every record and cleared before each query.
      ArrayList<Rect2s> list = new ArrayList<Rect2s>(10000);

      this.measureCountAll = recordsTar.length;
      for (int ii = 0; ii < recordsTar.length; ii++) {
         if (this.measureCanceled)
            return;
         this.measureCountCurrent = ii;
         this.measureString1 = "レコード " + (ii + 1) + " / " + recordsTar.length;

         if (recordsTar[ii].hasAliveElem() == false)
            continue;

         list.clear();
         Rect2d rect0 = recordsTar[ii].getBoundingBox();
         // Fills list with the reference entries whose rectangles overlap this record's box and
         // returns how many there are.
         int listSize = arglistChecker.getRectByRectangle(rect0, list);
          
         {
            Chk.wrt("SHPBoolSubtract0Action::process05 ii=" + ii + " size=" + listSize);
         }
         
         // With no overlapping reference the record is left as it is.
         if (listSize == 0)
            continue;

         Polyline3d[] retLines = null;
         PolygonOutside[] solidTar = null;
         PolygonOutside[] solidRef = null;

         // 対象のソリッド
         double areaRec = recordsTar[ii].getArea2D();
         // areaRec is taken before any subtraction so the final area can show whether anything was
         // removed; solidTar is the running shape each candidate subtracts from.
         solidTar = recordsTar[ii].createPolygonOutside();

         for (int jj = 0; jj < listSize; jj++) {
            // 比較のソリッド
            Rect2s rect2s = list.get(jj);
            SHPRecord recordRef = (SHPRecord) rect2s.getSource();
            // A reference's outline is built once and cached on the record, so other target
            // records overlapping it reuse it.
            solidRef = (PolygonOutside[]) recordRef.getTemporary();
            if (solidRef == null) {
               solidRef = recordRef.createPolygonOutside();
               recordRef.setTemporary(solidRef);
            }
            if (solidRef == null)
               continue;

            // A null result ends the loop early and skips the remaining candidates.
            retLines = PolygonAreaUtil.getSubtraction(solidTar, solidRef);
            if (retLines == null) {
               solidTar = null; // 無効
               break;
            }
            // The outlines are rebuilt into a shape so the next candidate subtracts from the
            // reduced area; retLines keeps the last step's outlines, which describe the final
            // shape.
            solidTar = PolygonCheckerUtil.createPolylgonOutside(retLines);
         }

         if (solidTar == null) {
            // 面積が消失したか、ポリゴンではなくなった（目的フォルダに出力しない）
            recordsTar[ii].setDeleted(null);
         }
         else {
            double area4 = PolygonOutsideUtil.getArea(solidTar);

            // With a tolerance of 0.0001, areaRec 500.0 and area4 499.99995 differ by 0.00005, so
            // the record is kept as is; area4 420.0 makes it rebuilt.
            if (Math.abs(areaRec - area4) < tolerance2d) {
               // 始めから干渉なし
            }
            else {
               // 干渉箇所を削除
               recordsTar[ii].setDeleted(null);

               // 減算結果の線を反転して追加
               for (int ia = 0; ia < retLines.length; ia++) {
                  // Each outline's point order is reversed before it replaces the record's old
                  // elements.
                  retLines[ia].reverse();
                  recordsTar[ii].addPolyline(retLines[ia], null);
               }
            }
         }
      }
   }

   /**
    * Builds a rectangle index over the alive reference records, bounded by a clone of the file
    * rectangle so the data's own rectangle object is not handed over; returns null after a warning
    * when there are no alive records.
    */
   private RectChecker createRectChecker(SHPData shpData) {
      SHPRecord[] recordArray = shpData.getRecordArrayAlive();
      if (recordArray == null) {
         this.appMediator.showWarningDialog("ポリゴンからポリゴンを引く", "参照のポリゴンがありません");
         return (null);
      }

      Rect2d rect2d1 = (Rect2d) shpData.getFileRect().clone(); // ２次元
      RectChecker arglistChecker = new RectChecker(rect2d1, recordArray.length);

      Rect2d rect2d2 = new Rect2d();
      for (int ii = 0; ii < recordArray.length; ii++) {
         // rect2d2 is refilled for each record; the record itself is stored as the entry's source,
         // which is why process05 can cast getSource back to SHPRecord.
         recordArray[ii].getRectangle(rect2d2);
         arglistChecker.addRect(rect2d2.minX, rect2d2.minY,
            rect2d2.maxX, rect2d2.maxY, recordArray[ii]);
      }

      return (arglistChecker);
   }

}
