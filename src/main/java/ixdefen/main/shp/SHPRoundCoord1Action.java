/*
 * Rounds the X and Y coordinates of the live records in a shapefile, or in every shapefile listed
 * from a folder, to the number of decimal places set in the dialog. processDialog confirms the
 * license state and shows the dialog, which must exist before process00 runs. process02 checks the
 * input path in file or folder mode and calls process03 once per file. process03 reads the file,
 * has process04 round each point and polyline vertex in place, and writes the result. The PRJ file
 * is copied only after a successful write. Z values are not rounded.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SHPRoundCoord1Action - シェープファイルのXY座標を丸める
 */
public class SHPRoundCoord1Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;

  /** メニュー項目の名前 */
  private static final String MENU_NAME = "シェープのXY座標を丸める";

  // ダイアログ
  private SHPRoundCoord1Dialog shpRoundCoord1Dialog;

  /*===========================================================================
   * メソッド
   ===========================================================================*/
  
  /**
   * コンストラクタ
   * @param hasLicense    ライセンス有無（true=あり、false=無し）
   * @param appMediator   アプリケーションメディエータ
   */
  public SHPRoundCoord1Action(
      final boolean hasLicense,
      final AppMediator appMediator
      ) {
    // This constructor does not pass the license to the superclass, so the flag is set on the
    // field afterwards.
    super(MENU_NAME, appMediator);
    this.hasLicense = hasLicense;
  }

  /**
   * ダイアログ
   * @return OK=true NG=false
   */
  @Override
  public boolean processDialog() {

    //ライセンスの有無でデータを保存できる、できないを判定
    if (AppOpt.isLicenseOK()) {
      //ライセンス OK
      this.hasLicense = true;
    }
    // Without a license the user must confirm. Any answer other than OK ends the action before the
    // dialog is shown.
    if (!this.hasLicense) {
      //ライセンス無しの場合は一部のデータしか保存しない
      final boolean isOK = appMediator.showConfirmDialog(
          MENU_NAME,
          "ライセンスが設定されていないので、一部のデータしか保存しません");
      if (!isOK) {
        //OK以外を押された場合、終了
        return false;
      }
    }
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built once and reused. Later runs only reset it with initialize.
    if (this.shpRoundCoord1Dialog == null) {
      this.shpRoundCoord1Dialog = new SHPRoundCoord1Dialog(
          MENU_NAME, appMediator);
      this.shpRoundCoord1Dialog.initialize();
      this.shpRoundCoord1Dialog.pack();
      this.shpRoundCoord1Dialog.setLocationToCenter(landFrame);
    } else {
      this.shpRoundCoord1Dialog.initialize();
    }

    // ダイアログを表示
    this.shpRoundCoord1Dialog.setVisible(true);
    if (!this.shpRoundCoord1Dialog.isOK()) {
      //中断、
      return false;
    }
    //OK押下処理へ
    return true;
  }

  /**
   * process00
   * @param checkInfo チェック情報
   * @param checkInfo0 チェック情報０
   * @param rect3d3 外接直方体
   * @return OK=true NG=false
   */
  @Override
  public boolean process00(
      final CheckInfo checkInfo,
      final CheckInfo checkInfo0,
      final Rect3d rect3d3
      ) {
    //シェープファイルの四捨五入
    process01(
        checkInfo,
        checkInfo0,
        rect3d3
        );
    return true;
  }

  /**
   * シェープのXY座標を丸める
   * @param checkInfo チェック情報
   * @param checkInfo0 チェック情報０
   * @param rect3d3 外接直方体
   */
  public void process01(
      final CheckInfo checkInfo,
      final CheckInfo checkInfo0,
      final Rect3d rect3d3
      ) {
    //ShpFile かShpFolderに拠る処理をする
    process02(
        checkInfo,
        checkInfo0,
        rect3d3
        );
  }

  /**
   * 入力ファイルと保存ファイルの処理
   * @param checkInfo チェック情報
   * @param checkInfo0 チェック情報０
   * @param rect3d3 外接直方体
   */
  public void process02(
      final CheckInfo checkInfo,
      final CheckInfo checkInfo0,
      final Rect3d rect3d3
      ) {
    // The same getOpenShp and getSaveShp values are read as file names or folder names, depending
    // on the mode chosen in the dialog.
    if (this.shpRoundCoord1Dialog.isFileOrFolderFile()) {
      //シェープ・ファイル

      //入力ファイル
      String openFileName = this.shpRoundCoord1Dialog.getOpenShp();
      // Each input failure is written to the report and ends the run without saving.
      if (openFileName == null || openFileName.length() == 0) {
        //入力ファイル無し
        this.landReport.report(
            Reportable.REPORT,
            "入力ファイルが指定されていません");
        return;
      }
      File openFile = new File(openFileName);
      if(!openFile.exists()) {
        //入力ファイルが存在しない
        this.landReport.report(
            Reportable.REPORT,
            "ファイル[" + openFileName + "]がありません");
        return;
      }
      if(!openFile.isFile()) {
        //入力ファイルがファイルではない
        this.landReport.report(
            Reportable.REPORT,
            "ファイル[" + openFileName + "]はファイルではありません");
        return;
      }
      //ログに書き込み:入力ファイル名を表示
      this.landReport.report(
          Reportable.REPORT,
          "入力ファイル " + openFile.getAbsolutePath());

      File saveFile = null;
      String saveFileName = this.shpRoundCoord1Dialog.getSaveShp();
      // The save name is optional. If it lacks the shp extension, one is appended, so "out"
      // becomes "out.shp".
      if (saveFileName != null && saveFileName.length() > 0) {
        //保存ファイルあり
        if(!StringUtil.isSameExtension(saveFileName, "shp")) {
          //拡張子がshpでない
          saveFileName = saveFileName + ".shp";
        }
        saveFile = new File(saveFileName);
      }
      //ShpFileの処理
      this.process03(
          openFile,
          saveFile,
          checkInfo,
          checkInfo0,
          rect3d3
          );
    } else {
      //シェープ・フォルダ

      //入力フォルダ名
      String openFolderName = this.shpRoundCoord1Dialog.getOpenShp();
      if (openFolderName == null || openFolderName.length() == 0) {
        //指定無し
        this.landReport.report(
            Reportable.REPORT,
            "入力フォルダが指定されていません");
        return;
      }
      File openFolder = new File(openFolderName);
      if(!openFolder.exists()) {
        //入力フォルダが存在しない
        this.landReport.report(
            Reportable.REPORT,
            "フォルダ[" +
            openFolderName +
            "]がありません");
        return;
      }
      if(!openFolder.isDirectory()) {
        //入力フォルダがファイル
        this.landReport.report(
            Reportable.REPORT,
            "フォルダ[" +
            openFolderName +
            "]はフォルダではありません");
        return;
      }

      //入力フォルダのシェープ・ファイルのリストアップ
      File[] openFiles = SHPUtil.listupShpFiles(
          openFolder,
          this.landReport);
      // A null list stops the folder run without writing anything.
      if(openFiles == null) {
        return;
      }

      File saveFolder = null;
      String folderName = this.shpRoundCoord1Dialog.getSaveShp();
      // When no output folder is given, saveFolder stays null. new File(null, name) then resolves
      // the input's name against the working directory.
      if(folderName != null && folderName.length() > 0) {
        saveFolder = new File(folderName);
        if(!saveFolder.exists()) {
          this.landReport.report(
              Reportable.REPORT,
              "SHP出力のフォルダ[" +
              saveFolder.getAbsolutePath() +
              "]がありません");
          return;
        }
      }

      // Each output keeps its input file's name inside the output folder.
      for(int i = 0; i < openFiles.length; i++) {
        //出力ファイル
        File saveFile = new File(saveFolder, openFiles[i].getName());

        //ShpFileの処理
        this.process03(
            openFiles[i],
            saveFile,
            checkInfo,
            checkInfo0,
            rect3d3
            );

        // The cancel flag is checked between files, so the current file is finished before the run
        // stops.
        if(this.measureCanceled) {
          //処理中断
          return;
        }
      }
    }
  }

  /**
   * 個別のシェープファイルの処理
   * @param openFile  入力ファイル
   * @param saveFile  保存ファイル
   * @param checkInfo チェック情報
   * @param checkInfo0 チェック情報０
   * @param rect3d3 外接直方体
   */
  private void process03(
      final File openFile,
      final File saveFile,
      final CheckInfo checkInfo,
      final CheckInfo checkInfo0,
      final Rect3d rect3d3
      ) {
    //処理中の表示:ファイル名
    this.measureString1 = "リード " + openFile.getAbsolutePath();

    //シェープファイルの読み込み、SHPDataオブジェクトに格納
    SHPData shpData = SHPReadUtil.readShapeFile(
    		openFile,
    		this.landReport,
    		this.appMediator.getLandFrame());
    // A file that cannot be read is skipped without saving.
    if(shpData == null) {
      return;
    }

    //シェープファイルの丸め
    if (!this.process04(openFile, shpData)) {
      return;
    }
    //処理
    this.measureString1 = "保存 " + openFile.getAbsolutePath();

    //保存
    final int recordCount = shpData.getRecordCountAlive();

    //ライセンスが無い場合は一部のデータのみ保存
    final boolean isObsolate = !hasLicense;

    // The write result decides whether the projection file is copied alongside the output.
    final boolean isSaved = SHPWriteUtil.writeShpFile(
        shpData,
        saveFile,
        this.landReport,
        "レコード数=" + Fmt.insertComma(recordCount),
        isObsolate
        );
    if (isSaved) {
      //PRJのコピー
      PRJWriter.copyPrjFile(openFile, saveFile, this.landReport);
    }
  }

  /**
   * 個別のシェープ・データの処理
   * @param openFile 入力ファイル
   * @param shpData シェープファイルデータ
   */
  private boolean process04(
      final File openFile,
      final SHPData shpData
      ) {
    //生きているレコードの配列を取得
    SHPRecord[] shpRecords = shpData.getRecordArrayAlive();
    // A null record array produces a warning and returns false.
    if (shpRecords == null) {
      //レコードが無い
        this.landReport.report(
            Reportable.WARNING,
            shpData.getFullName() +
            "にレコードがありません");
      return false;
    }
    Chk.wrt("SHPRoundCoord1Action::process04 "
      + "shpRecord.length = " + shpRecords.length);
    //ログ
    this.landReport.report(
        Reportable.REPORT,
        openFile.getName() + " " +
        "レコード数=" + Fmt.insertComma(shpRecords.length));

    //XY座標の小数点指定
    final int decimaPlace = shpRoundCoord1Dialog.getDecimaPlace();
    //XY座標の四捨五入
    for(int i = 0; i < shpRecords.length; i++) {
      //図形要素の配列を取得
      SHPElem[] shpElems = shpRecords[i].getShpElemsAlive();
      // A record with no live elements is left unchanged.
      if(shpElems == null) {
        continue;
      }
      for(int j = 0; j < shpElems.length; j++) {
        // Only point and polyline elements are rounded. Elements of any other type keep their
        // coordinates.
        if(shpElems[j] instanceof SHPPoint) {
          //型を合わせてキャスト
          SHPPoint shpPoint = (SHPPoint)shpElems[j];
          //XY座標の設定
          double x = shpPoint.getCoordX();
          double y = shpPoint.getCoordY();

          // Both coordinates are passed to Geom1d.roundDecimal with the dialog's decimal count and
          // set back on the same point.
          shpPoint.setXY(
              Geom1d.roundDecimal(x, decimaPlace),
              Geom1d.roundDecimal(y, decimaPlace),
              false);
        } else if(shpElems[j] instanceof SHPPolyline) {
          //型を合わせてキャスト
          SHPPolyline shpPolyline = (SHPPolyline)shpElems[j];
          //点数の取得
          int pointCount = shpPolyline.getCount();
          //XY座標の配列を取得
          double[] x = shpPolyline.getX();
          double[] y = shpPolyline.getY();
          shpPolyline.getZ();

          //点数分回す
          for (int k = 0; k < pointCount; k++) {
            //XY座標の設定
            double setX = x[k];
            double setY = y[k];

            // Each vertex is replaced in place with its rounded X and Y. Its Z is not changed.
            shpPolyline.setXY(
                k,
                Geom1d.roundDecimal(setX, decimaPlace),
                Geom1d.roundDecimal(setY, decimaPlace));
          } // forループ
        }

      } // forループ

    }
    // Returns true once every record has been visited, even if no element was a point or polyline.
    return true;
  }

} //SHPRoundCoord1Action
