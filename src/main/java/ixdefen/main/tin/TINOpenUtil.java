/*
 * Finds and loads an ortho image to texture a TIN, then builds the Java 3D TIN scene and registers
 * it with the application. appendToSceneGraph is the entry point: it adds the TIN's bounding
 * rectangle to the trunk scene and, on request, calls processSheet to get the textures and their
 * world rectangle. It then fills a TINScene from the tile's 36 triangle lists and adds the
 * compiled group to the trunk scene. Finally it wraps tile and scene in a TINMediator stored under
 * the file index, adds an operation-tree node, and sets the reference coordinate when no map data
 * is loaded.
 */
package ixdefen.main.tin;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

import ixdefen.file.image.ImageFileUtil;
import ixdefen.file.tfw.TFWData;
import ixdefen.file.tfw.TFWDataUtil;
import ixdefen.file.tif.TIFUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.NodeUtil;
import ixdefen.j3d.node.PartTextures;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DataProcess;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.TINMediator;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.Texture2D;
import org.jogamp.vecmath.Vector3d;

/**---------------------------------------------------------------------
 * TINMediatorを中心とするユーティリティ
 * --------------------------------------------------------------------- */
public class TINOpenUtil {

  /**---------------------------------------------------------------------
   * シート設定をする
   * @param fileTin           TINファイル
   * @param rect3d            TINのサイズ、オフセットされていない
   * @param highTexture       高解像度？
   * @param partTextureArray  （出力）頂点シフト用テクスチャ情報
   * @param rects             （出力）領域、メートル、メッシュサイズに合う
   * @param appMediator       アプリメディエータ
   * @return                  テクスチャ
   * --------------------------------------------------------------------- */
  static Texture2D[] processSheet(
      File           fileTin,
      Rect3d         rect3d,
      boolean        highTexture,
      PartTextures[] partTextureArray,
      Rect2d[]       rects,
      AppMediator    appMediator
  ) {
    // processSheet returns null when no texture can be made. Its outputs go through the
    // one-element arrays: partTextureArray[0] is set only when world-file data is found, and
    // rects[0] whenever textures are returned.
    LandReport landReport = appMediator.getLandReport();
    LandFrame  landFrame  = appMediator.getLandFrame();

    // The output slot is cleared first so that a null return leaves no stale PartTextures.
    partTextureArray[0] = null;
    File fileTexture = null;  // 初期設定なし
    
    String nameTin = StringUtil.getBodyName(fileTin.getName());
    int    mapLevel = 0;
    String sheetName = null;

    // fileTinはシート名を含むか？
    if (SheetUtil.hasSheetName(nameTin)) {
      mapLevel = SheetUtil.getMapLevel();
      sheetName = SheetUtil.getSheetName();

      // 同じフォルダを検索する
      File[] files = fileTin.getParentFile().listFiles();

      //ファイル名に同じシート名があるか
      for (int ii = 0; ii < files.length; ii++) {
        String name = files[ii].getName();
        // The first image in listing order with a tif, tiff or jpg extension and the sheet name in
        // its file name wins; the match is a substring test, so a longer name containing the sheet
        // name also matches.
        if ((StringUtil.isSameExtension(name, "tif")
            || StringUtil.isSameExtension(name, "tiff")
            || StringUtil.isSameExtension(name, "jpg")
            ) && sheetName != null
            && name.indexOf(sheetName) >= 0) {
          fileTexture = files[ii];
          break;
        }
      }
    }

    // シート名で見つからないとき、オルソ画像を検索
    if (fileTexture == null) {
      // A TIN without a sheet name in its name, or with no matching image, falls back to the
      // general ortho search.
      fileTexture = ImageFileUtil.searchOrthoForTexture(fileTin, landReport);
    }
    
    // 見つからないときはnullを返す
    if (fileTexture == null) {
      return null;
    }
    
    Dimension dimension = TIFUtil.getImageSize(fileTexture);
    landReport.reportOpen(
        fileTexture, "幅=" + dimension.getWidth()
            + " 高さ=" + dimension.getHeight() + " ・・・テクスチャ作成・・・");
    // The report's last row is shown right away, before texture loading starts.
    appMediator.showReportLastRow();

    // ワールドファイル情報を読み込む
    TFWData tFWData = TFWDataUtil.createTfwDataFromTif(
        fileTexture, landReport);
    
    // ワールドファイル情報がある場合
    if (tFWData != null) {
      // With world-file data, the texture rectangle comes from the image's georeference rather
      // than from the sheet name.
      Rect2d rect2dTexture = tFWData.getWorldRectangle(fileTexture);
      
      // TINの領域
      Rect2d rect2dTin = new Rect2d(
          rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);

      //処理クラスを初期化する
      partTextureArray[0] = new PartTextures(
          (Rect2d) rect2dTexture.clone());

      // テクスチャの作成
      Texture2D[] texture2ds = partTextureArray[0].loadTexture(
          fileTexture, highTexture, rect2dTin, landFrame);

      //ワールド座標系の領域を設定する
      rects[0] = (Rect2d) rect2dTexture.clone();
      return texture2ds;
    }
    
    // ワールドファイル情報がない時
    Texture2D texture2d0 = NodeUtil.loadTexture(fileTexture, appMediator.getLandFrame());
    // Without world-file data only a single texture is loaded, and partTextureArray[0] stays null.
    if (texture2d0 == null) {
      Chk.wrt("TINOPenUtil::processSheet null texture2D0");
      return null;
    }

    if (sheetName != null) {
        // The rectangle is taken from the sheet name and map level found above. With no sheet
        // name, rects[0] keeps the caller's value, which appendToSceneGraph passes in as null.
        rects[0] = SheetUtil.getSheetRect(sheetName, mapLevel);
    }
    if (rects[0] == null) {
        Chk.wrt("TINOpenUtil::processSheet null rect2dWork");
        return null;
    }

    Texture2D[] textureReturn = new Texture2D[1];
    textureReturn[0] = texture2d0;
    
    return textureReturn;
  }
  
  /** -------------------------------------------------------------------------
   * 読み込んだTINからTrunkSceneにつなぐ
   * @param index   ファイルのインデックス
   * @param isVertexArray   点を追加する？
   * @param isShowTin TINSceneに渡すフラグ
   * @param isLoadTexture テクスチャを読み込む？
   * @param isHighTexture 高解像度テクスチャ？
   * @param elevOffset    オフセット（メートル）、通常は負値
   * @param isReportDetail    TINの読込結果をレポートする？
   * @param fileTin       TINファイル
   * @param triPointTile  TIN
   * @param appMediator   アプリメディエータ
   * ------------------------------------------------------------------------- */
  public static void appendToSceneGraph(
      int index,
      boolean isVertexArray,
      boolean isShowTin,
      boolean isLoadTexture,
      boolean isHighTexture,
      double  elevOffset,
      boolean isReportDetail,
      File fileTin,
      TriPointTile triPointTile,
      AppMediator appMediator
  ) {
    // The TIN is added to the scene only after its rectangle is registered and textures are
    // prepared; the mediator and tree node come afterwards.
    TrunkScene trunkScene = appMediator.getTrunkScene();

    // TINを包む領域を作成する
    Rect3d rect3dOrig = triPointTile.getRect3d();
    trunkScene.addMapRectangle(rect3dOrig, false);
    
    // テクスチャ作成
    Texture2D[] texture2ds = null;
    Rect2d[] rects         = new Rect2d[1];
    PartTextures partTextures = null;

    if (isLoadTexture && texture2ds == null) {
      PartTextures[] partTexturesArray = new PartTextures[1];
      texture2ds  = processSheet(
          fileTin,
          (Rect3d)rect3dOrig.clone(),
          isHighTexture,
          partTexturesArray,      // 出力
          rects,                  // 出力
          appMediator
      );
      if (texture2ds != null) {
        partTextures = partTexturesArray[0];
      }
    }

    // TINパーツ図形を作成する
    TINScene tinScene = new TINScene(
        null,
        texture2ds,
        isShowTin,
        true
    );
    tinScene.setPickable(true);
    Vector3d vector3dRef = appMediator.getOffsetVector();
    
    // 点を追加する場合（36個のリスト）
    if (isVertexArray) {
      // The tile holds 36 triangle lists; empty or null lists are skipped, and the list number i
      // is passed to the scene.
      for (int i=0; i<36; i++) {
        ArrayList arr = triPointTile.getTriPointList(i);
        if (arr == null || arr.size() == 0) {
          continue;
        }

        // 座標をテクスチャ座標に設定する
        if (isLoadTexture && texture2ds != null && rects[0] != null) {
          // 座標をテクスチャ座標として定義する
          TriPointUtil.setTextureCoordinate(arr, rects[0]);
        }
        
        // With a PartTextures, texture coordinates are shifted so each part of one split image
        // lines up; otherwise the lists go in unshifted through the other overload.
        if (partTextures != null) {
          // テクスチャ位置シフトしてシーンに追加
          // 1枚のテクスチャから複数分割で読み出す場合の頂点シフト用
          tinScene.addTriPoint(partTextures.shiftTexCoord(arr, null), i, vector3dRef);
        } else {
          tinScene.addTriPoint(arr, i, 0, vector3dRef);
        }
      }
    }
    
    // 表示するかどうか
    tinScene.setVisible(true);
    
    // オフセットを保存する
    tinScene.setElevOffset(elevOffset);
    
    // コンパイルする（圧縮する）
    tinScene.getSceneGroup().compile();

    // 作成中のTrunkSceneに追加する
    trunkScene.addTinGroup(tinScene.getSceneGroup());

    if (triPointTile == null) {
      return;
    }
    triPointTile.setReadFromFile();
    
    // レポートする
    if (isReportDetail) {
      TriPointUtil.reportAboutCreateTin(triPointTile, appMediator.getLandReport());
    }

    // The offset code is derived from the value the scene stored, so tree node and scene stay
    // consistent.
    int offsetCode = TINMediator.getOffsetCode(tinScene.getElevOffset());

    // TINMediatorを作成して保存する
    TINMediator tinMediator = new TINMediator(
        triPointTile, tinScene, 2,
        fileTin.getName(),
        fileTin, appMediator);
    // The mediator is stored under the file index, and the tree node below uses the same index, so
    // both stay in file order.
    appMediator.addTinMediator(index, tinMediator);

    // オペレーションツリーを作成し、ファイルインデックス順にTINノードを保存する
    DataManager dataManager = appMediator.getDataManager();
    dataManager.addTinNode(index, tinMediator.createOperatoinTree(
        index, dataManager.getDefaultTreeModel(), offsetCode, false, true));

    // 参照座標系を設定する(地図データがない場合)
    if (!DataProcess.hasMapData(appMediator)) {
      // With no map data loaded, the reference coordinate is taken from the trunk scene's center,
      // which now includes this TIN.
      appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
    }
    
  }
}
