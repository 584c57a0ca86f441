/*
 * Subtracts the polygons of one reference shapefile from those of one target shapefile and writes
 * the changed target to a chosen output path. processDialog sets the license state and shows a
 * reusable dialog, and process00 then runs process01 to process05 in turn. Reference records are
 * indexed by rectangle so each target record is subtracted only by references whose rectangles
 * overlap it; outlines built for references are cached on their records. Records left without area
 * are marked deleted, changed ones are rebuilt from the subtraction outlines, and the target's
 * extent feeds the scene's map rectangle.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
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
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class SHPBoolSubtract1Action extends WelraTroAction {
   private static final long serialVersionUID = 1L;
   private static final String MENU_NAME = "傾斜別輪郭線ポリゴンから50mバッファポリゴンを引く";
   /**
    * Built on the first processDialog call and reused; process02 reads the paths from it, so
    * processDialog must come first.
    */
   private SHPBoolSubtract1Dialog shpBoolSubtract1Dialog;

   public SHPBoolSubtract1Action(AppMediator appMediator) {
      super(MENU_NAME, appMediator);
   }

   public boolean processDialog() {
      // The license holds when AppOpt reports one or when the OptOpt option is set; otherwise the
      // user is warned and the writer later receives isDemo as true.
      if (AppOpt.isLicenseOK())
         this.hasLicense = true;
      else if (OptOpt.option_fukken_co_jp_20150910() == true) {
         this.hasLicense = true;
      }
      else {
         this.appMediator.showWarningDialog(this.menuName, "ライセンスがないので、一部のデータしか保存しません");
         this.hasLicense = false;
      }

      LandFrame landFrame = this.appMediator.getLandFrame();
      if (this.shpBoolSubtract1Dialog == null) {
         this.shpBoolSubtract1Dialog = new SHPBoolSubtract1Dialog(
            MENU_NAME, this.appMediator);
         this.shpBoolSubtract1Dialog.initialize();
         this.shpBoolSubtract1Dialog.pack();
         this.shpBoolSubtract1Dialog.setLocationToCenter(landFrame);
      }
      else
         this.shpBoolSubtract1Dialog.initialize();

      this.shpBoolSubtract1Dialog.setVisible(true);
      // Unlike the folder variant, no path is checked here; process02 checks only that the two
      // input files exist.
      if (!this.shpBoolSubtract1Dialog.isOK())
         return (false);

      return (true);
   }

   public boolean process00(CheckInfo checkInfo3, CheckInfo boundInfo,
      Rect3d rectTotal, GeoStateEdit geoStateEdit) {
      this.process01(checkInfo3, boundInfo, rectTotal);
      return (true);
   }

   /**
    * Same flow as the folder variant: z fixed at -999.0, the 2D extent grown by process04, then
    * the scene's map rectangle and reference coordinate updated.
    */
   private void process01(CheckInfo checkInfo3, CheckInfo boundInfo,
      Rect3d rectTotal) {
      {
         // 第1回目は初期化
         rectTotal.minZ = rectTotal.maxZ = -999.0;
      }

      this.process02(checkInfo3, boundInfo, rectTotal);

      if (this.measureCanceled) {
         this.landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
      }
      else {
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
      String openShpTar = this.shpBoolSubtract1Dialog.getOpenShpTar();
      File openTarFile = new File(openShpTar);
      if (!openTarFile.exists()) {
         this.appMediator.showWarningDialog("ファイル[" + openShpTar + "]がありません");
         return; // 編集なし
      }

      String openShpRef = this.shpBoolSubtract1Dialog.getOpenShpRef();
      File openRefFile = new File(openShpRef);
      if (!openRefFile.exists()) {
         this.appMediator.showWarningDialog("ファイル[" + openShpRef + "]がありません");
         return; // 編集なし
      }

      String saveShpTar = this.shpBoolSubtract1Dialog.getSaveShpTar();
      // The output path is not checked; its absolute path is passed directly to the writer as the
      // output path.
      File outFolder = new File(saveShpTar);

      this.consecutiveChecked = 0;
      this.consecutiveConfirm = 0;

      this.process03(openTarFile, openRefFile, outFolder, checkInfo3,
         rectTotal);
   }

   /**
    * Only one target and one reference, so this just forwards to process04.
    */
   private void process03(File openTarFile, File openRefFile, File outFolder,
      CheckInfo checkInfo3, Rect3d rectTotal) {
      this.process04(openTarFile, openRefFile, outFolder, checkInfo3, rectTotal);
   }

   private void process04(File openTarFile, File openRefFile, File outFolder,
      CheckInfo checkInfo3, Rect3d rectTotal) {
      SHPData shpDataTar = SHPReadAction.readShpFile(openTarFile, this.appMediator);
      if (shpDataTar == null)
         return;
      if (!shpDataTar.isPolygon()) {
         this.landReport.report(Reportable.WARNING, openTarFile.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
         return;
      }

      // The reference is read once per run, so its record cache is filled at most once during the
      // subtraction.
      SHPData shpDataRef = SHPReadAction.readShpFile(openRefFile, appMediator); 

      if (shpDataRef == null)
         return;
      if (!shpDataRef.isPolygon()) {
         this.landReport.report(Reportable.WARNING, openRefFile.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
         return;
      }

      {
         // The extent is grown before any subtraction, so it covers the whole target even when
         // nothing is written.
         rectTotal.expand(shpDataTar.getBoundingBox()); // ２次元
      }

      // 参照シェープファイルからレクタングルチェッカーを作成
      RectChecker arglistChecker = this.createRectChecker(shpDataRef);
      if (arglistChecker == null)
         return;

      // 干渉計算を実行
      this.process05(shpDataTar, arglistChecker, checkInfo3);
      if (this.measureCanceled)
         return;

      // Nothing is written after cancellation or when the target has no alive shape left.
      if (shpDataTar.hasAliveShape()) {
         // ポリゴン形状データがあるとき
         boolean isDemo = this.hasLicense == false;
         SHPWriteUtil.writeShpPoly(outFolder.getAbsolutePath(), shpDataTar, 0,
            -1, false, this.landReport, isDemo);
      }
   }

   private void process05(SHPData shpDataTar,
      RectChecker arglistChecker, CheckInfo checkInfo3) {
      SHPRecord[] recordsTar = shpDataTar.getRecordArrayAlive();
      if (recordsTar == null)
         return;

      // Squared because it is compared with an area difference; a tolerance of 0.01 gives 0.0001.
      final double tolerance2d = Geom2d.getMapTolerance101()
         * Geom2d.getMapTolerance101();
      ArrayList<Rect2s> list = new ArrayList<Rect2s>(10000);

      this.measureCountAll = recordsTar.length;
      for (int ii = 0; ii < recordsTar.length; ii++) {
         // Cancellation is checked only after a record is finished, so the current record is
         // always completed.
         this.measureCountCurrent = ii;
         this.measureString0 = "レコード " + (ii + 1) + " / " + recordsTar.length;

         if (recordsTar[ii].hasAliveElem() == false)
            continue;

         list.clear();
         Rect2d rect0 = recordsTar[ii].getBoundingBox();
         // Returns the number of reference entries whose rectangles overlap this record's box,
         // filling list with them.
         int listSize = arglistChecker.getRectByRectangle(rect0, list);
          
         {
            Chk.wrt("SHPBoolSubtract1Action::process04 ii=" + ii + " size=" + listSize);
         }
         
         if (listSize == 0)
            continue;

         Polyline3d[] retLines = null;
         PolygonOutside[] solidTar = null;
         PolygonOutside[] solidRef = null;

         // 対象のソリッド
         double areaRec = recordsTar[ii].getArea2D();
         // areaRec is the area before subtraction and solidTar the running shape each candidate
         // reduces.
         solidTar = recordsTar[ii].createPolygonOutside();

         for (int jj = 0; jj < listSize; jj++) {
            // Per-candidate progress such as "干渉計算 3/7", shown next to the record count in
            // measureString0.
            this.measureString1 = "干渉計算 " + (jj + 1) + "/" + listSize;

            // 比較のソリッド
            Rect2s rect2s = list.get(jj);
            SHPRecord recordRef = (SHPRecord) rect2s.getSource();
            // Cached outline of the reference record; built on first use and reused by later
            // target records.
            solidRef = (PolygonOutside[]) recordRef.getTemporary();
            if (solidRef == null) {
               solidRef = recordRef.createPolygonOutside();
               recordRef.setTemporary(solidRef);
            }
            if (solidRef == null)
               continue;

            // A null result marks the record as having no valid shape and skips the remaining
            // candidates.
            retLines = PolygonAreaUtil.getSubtraction(solidTar, solidRef);
            if (retLines == null) {
               solidTar = null; // 無効
               break;
            }
            // Rebuilt so the next candidate subtracts from what is left; retLines keeps the final
            // outlines.
            solidTar = PolygonCheckerUtil.createPolylgonOutside(retLines);
         }

         if (solidTar == null) {
            // 面積が消失したか、ポリゴンではなくなった（目的フォルダに出力しない）
            recordsTar[ii].setDeleted(null);
         }
         else {
            double area4 = PolygonOutsideUtil.getArea(solidTar);

            // An area change within tolerance keeps the record untouched: 500.0 against 499.99995
            // differs by 0.00005, which is below 0.0001.
            if (Math.abs(areaRec - area4) < tolerance2d) {
               // 始めから干渉なし
            }
            else {
               // 干渉箇所を削除
               recordsTar[ii].setDeleted(null);

               // 減算結果の線を反転して追加
               for (int ia = 0; ia < retLines.length; ia++) {
                  // Each outline is reversed before it replaces the record's deleted elements.
                  retLines[ia].reverse();
                  recordsTar[ii].addPolyline(retLines[ia], null);
               }
            }
         }

         if (this.measureCanceled) {
            // 繰り返しループを直ちに抜ける
            return;
         }
      }
   }

   /**
    * Indexes every alive reference record by its rectangle, using a clone of the file rectangle as
    * bounds; returns null after a warning when no alive records exist.
    */
   private RectChecker createRectChecker(SHPData shpData) {
      SHPRecord[] recordArray = shpData.getRecordArrayAlive();
      if (recordArray == null) {
         this.appMediator.showWarningDialog("傾斜別輪郭線ポリゴンから50mバッファポリゴンを引く", "参照のポリゴンがありません");
         return (null);
      }

      Rect2d rect2d1 = (Rect2d) shpData.getFileRect().clone(); // ２次元
      RectChecker arglistChecker = new RectChecker(rect2d1, recordArray.length);

      Rect2d rect2d2 = new Rect2d();
      for (int ii = 0; ii < recordArray.length; ii++) {
         // rect2d2 is reused, and the record is stored as the entry's source so process05 can cast
         // it back.
         recordArray[ii].getRectangle(rect2d2);
         arglistChecker.addRect(rect2d2.minX, rect2d2.minY,
            rect2d2.maxX, rect2d2.maxY, recordArray[ii]);
      }

      return (arglistChecker);
   }

}
