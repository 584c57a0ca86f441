/*
 * Thins contour polylines in DXF files by elevation and saves the result. processDialog shows a
 * reusable dialog for the two contour layer names and the input and output paths. process01 then
 * checks either one file or a folder of .dxf files and passes each input and output pair to
 * process02. process02 reads the file, grows the shared rect3d to its bounding box, calls
 * process03 to keep, move or delete polylines, optionally renames the two chosen layers to fixed
 * names, and writes the output. The dialog field must be set by processDialog before process00
 * runs, because every later step reads its settings from it.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DXFの等高線を間引くアクション
 */
public class DXFCullContour0Action extends WelraTroAction {
	
	/** SerialVersion */
  private static final long serialVersionUID = 1L;

	/**
	 * Used both as the action's menu name and as the title of the license confirmation and of the
	 * dialog.
	 */
	private static final String MENU_NAME = "DXFの等高線を間引く";
	
	/**
	 * Fixed names that the chosen index and main contour layers are renamed to when the dialog
	 * asks for renaming.
	 */
	private static final String LAYER_NAME_7101 = "7101";
	private static final String LAYER_NAME_7102 = "7102";
	
	/**
	 * Created on first use and then kept, so later runs reuse the same window after
	 * re-initializing it.
	 */
	private DXFCullContour0Dialog dxfCullContour0Dialog = null;


	public DXFCullContour0Action(boolean hasLicense, AppMediator appMediator) {
	  super(MENU_NAME, appMediator);
	  this.hasLicense = hasLicense;
  }

	@Override
  public boolean processDialog() {
		// When this option check passes, the license flag is forced on and the confirmation below
		// is skipped.
		if (OptOpt.option_fukken_co_jp_20160723()) {
			hasLicense = true;
		}

		// 注意文
		if (!hasLicense) {
	    // Without a license the user must confirm that only part of the data will be saved;
	    // declining cancels the action.
	    if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
	      return false;
	    }
		}
		
	  LandFrame landFrame = appMediator.getLandFrame();
	  // Only the first creation packs the dialog and centres it on the main frame; later calls
	  // just reset its contents and do not re-centre it.
	  if (dxfCullContour0Dialog == null) {
	  	dxfCullContour0Dialog = new DXFCullContour0Dialog(MENU_NAME, appMediator);
	  	dxfCullContour0Dialog.initialize();
	  	dxfCullContour0Dialog.pack();
	  	dxfCullContour0Dialog.setLocationToCenter(landFrame);
	  }
	  else {
	  	dxfCullContour0Dialog.initialize();
	  }
	  dxfCullContour0Dialog.setVisible(true);
	  if (!dxfCullContour0Dialog.isOK()) {
	  	return false;
	  }
	  
	  return true;
  }

	@Override
	public boolean process00(CheckInfo info, CheckInfo infoSub, Rect3d rect3d) {
    // Always reports success; input problems are shown as warning dialogs inside process01 rather
    // than through the return value.
    process01(info, infoSub, rect3d);
    return true;
	}
	
	public void process01(CheckInfo info, CheckInfo infoSub, Rect3d rect3d) {
    landReport.report(Reportable.REPORT, "計曲線のレイヤ = 「" + dxfCullContour0Dialog.getLayerName7101() + "」"); 
    landReport.report(Reportable.REPORT, "主曲線のレイヤ = 「" + dxfCullContour0Dialog.getLayerName7102() + "」"); 

    // 1ファイルか
    if (dxfCullContour0Dialog.isFileOrFolderFile()) {

      // 1ファイルを処理するとき
      // 入力ファイルが指定されていないか
      String openDxf = dxfCullContour0Dialog.getOpenDxf();
      // The single-file path checks that the input is given, exists and is a file before reading,
      // so a bad path ends with a warning and nothing is written.
      if (openDxf == null || openDxf.length() == 0) {
        appMediator.showWarningDialog("入力ファイルが指定されていません");
        return;
      }

      File openDxfFile = new File(openDxf);

      // 入力ファイルがまだあるか
      if (!openDxfFile.exists()) {
        appMediator.showWarningDialog("ファイル[" + openDxf + "]がありません");
        return;
      }

      // 入力ファイルがファイルか
      if (!openDxfFile.isFile()) {
        appMediator.showWarningDialog("ファイル[" + openDxf + "]はファイルではありません");
        return;
      }

      landReport.report(Reportable.REPORT, "入力ファイル " + openDxfFile.getAbsolutePath());

      String saveDxf = dxfCullContour0Dialog.getSaveDxf();
      // The output path is not checked here; whether it can be written is left to
      // DXFData.writeToFile in process02.
      File saveDxfFile = new File(saveDxf);
      process02(openDxfFile, saveDxfFile, info, infoSub, rect3d);
    }
    else {

      // 複数ファイルを処理するとき

      // DXF入力のフォルダがあるか
      String openDxf = dxfCullContour0Dialog.getOpenDxf();
      if (openDxf == null || openDxf.length() == 0) {
        appMediator.showWarningDialog("入力フォルダが指定されていません");
        return;
      }
      File openDxfFile = new File(openDxf);
      if (!openDxfFile.exists()) {
        appMediator.showWarningDialog("フォルダ[" + openDxf + "]がありません");
        return;
      }

      // 入力ファイルがフォルダか
      if (!openDxfFile.isDirectory()) {
        appMediator.showWarningDialog("フォルダ[" + openDxf + "]はフォルダではありません");
        return;
      }
      // listFiles returns null when the path cannot be listed, and it returns only direct
      // children, so subfolders are not searched.
      File[] dxfFiles = openDxfFile.listFiles();
      if ((dxfFiles == null) || (dxfFiles.length == 0)) {
        appMediator.showWarningDialog("フォルダ[" + openDxf + "]にファイルがありません");
        return;
      }
      landReport.report(Reportable.REPORT, "入力フォルダ " + openDxfFile.getAbsolutePath());

      // フォルダにDXFファイルがあるか
      ArrayList<File> list = new ArrayList<File>(dxfFiles.length);
      for (int i = 0; i < dxfFiles.length; i++) {
        // A file is kept only when StringUtil.isSameExtension matches dxf, so a.dxf is processed
        // and a.txt is skipped.
        if (StringUtil.isSameExtension(dxfFiles[i].getName(), "dxf")) {
          list.add(dxfFiles[i]);
        }
      }
      if (list.isEmpty()) {
        appMediator.showWarningDialog("フォルダ[" + openDxf + "]には拡張子「.dxf」のファイルがありません");
        return;
      }

      Object[] objectArray = list.toArray();
      File[] openDxfFiles = new File[objectArray.length];
      System.arraycopy(objectArray, 0, openDxfFiles, 0, objectArray.length);

      // 出力フォルダがあるか
      String saveDxf = dxfCullContour0Dialog.getSaveDxf();
      File saveDxfFolder = new File(saveDxf);
      // Only the output folder's existence is checked; each output file gets the same name as its
      // input inside this folder.
      if (!saveDxfFolder.exists()) {
        appMediator.showWarningDialog("DXF出力のフォルダ[" + saveDxfFolder.getAbsolutePath() + "]がありません");
        return;
      }
      for (int i = 0; i < openDxfFiles.length; i++) {
        File saveDxfFile = new File(saveDxfFolder, openDxfFiles[i].getName());
        process02(openDxfFiles[i], saveDxfFile, info, infoSub, rect3d);
      }
      if (measureCanceled) {
        return;
      }
    }
	}
  
  /**
   * 1ファイルを読み込み、等高線を間引いて保存する
   */
  private void process02(File openDxfFile, File saveDxfFile, CheckInfo info, CheckInfo infoSub, Rect3d rect3d) {

    // ==== 読み
    
    measureString0 = "リード " + openDxfFile.getAbsolutePath();
    // A null result means the read failed; that file is skipped and a batch continues with the
    // next file.
    DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(openDxfFile, true, appMediator);
    if (dxfData == null) {
      return;
    }
    
    // 図郭矩形を外接させる
    dxfData.getBoundingBox();
    // rect3d is shared by every file of a batch, so it ends up enclosing the bounding boxes of all
    // files read.
    rect3d.expand(dxfData.getBoundingBox());
    
    // === 等高線を間引く
    process03(dxfData, info);

    // === レイヤ名を変更する
    if (dxfCullContour0Dialog.isChangeLayerName()) {
      // Renaming happens after process03 because process03 matches polylines by the user's layer
      // names; renaming first would leave nothing to match.
      String layerName7101 = dxfCullContour0Dialog.getLayerName7101();
      String layerName7102 = dxfCullContour0Dialog.getLayerName7102();
      
      // レイヤがないときは、変更しない
      if (dxfData.hasDxfLayer(layerName7101)) {
        // The rename is reported only when changeLayerName returns true.
        if (dxfData.changeLayerName(layerName7101, LAYER_NAME_7101)) {
          landReport.report(Reportable.REPORT, " レイヤ名「" + layerName7101 + "」を「" + LAYER_NAME_7101 + "」に変更");
        }
      }
      if (dxfData.hasDxfLayer(layerName7102)) {
        if (dxfData.changeLayerName(layerName7102, LAYER_NAME_7102)) {
          landReport.report(Reportable.REPORT, " レイヤ名「" + layerName7102 + "」を「" + LAYER_NAME_7102 + "」に変更");
        }
      }
    }
    
    // Runs whether or not renaming was chosen, so every written file passes through
    // removeSpaceFromLayerName.
    dxfData.removeSpaceFromLayerName(landReport);

    // ==== 保存
    
    ArrayList[][] dxfEntities = null;
    // The unlicensed state is passed to the writer as forTry, matching the partial-save warning
    // confirmed in processDialog; the entity array argument is always null here.
    boolean forTry = (!hasLicense);
    if (dxfData.writeToFile(saveDxfFile.getAbsolutePath(), dxfEntities, forTry, landReport)) {
      landReport.reportSave(saveDxfFile);
    }
  }
  
  /**
   * チェック
   * 
   * @param dxfData
   * @param info
   */
  private void process03(DXFData dxfData, CheckInfo info) {
    // The check counter restarts for each file, so info entries are numbered from 1 again in every
    // file.
    consecutiveChecked = 0;
    
    String layerName7101 = dxfCullContour0Dialog.getLayerName7101();
    String layerName7102 = dxfCullContour0Dialog.getLayerName7102();

    // ポリラインの数
    int cut7101 = 0;
    // Report counters: kept on the index layer, kept on the main layer, moved to the index layer,
    // moved to the main layer, and deleted.
    int onLine7102 = 0;
    int add7101 = 0;
    int add7102 = 0;
    int cut7103 = 0;

    DXFPolyline[] dxfPolyline = dxfData.getPolylineArray();
    if (dxfPolyline != null) {
      measureString0 = dxfData.getFileName() + "ポリラインを図郭別に分割";
      measureCountAll = dxfPolyline.length;
      // 全ポリラインを走査
      for (int i = 0; i < dxfPolyline.length; i++) {
        measureCountCurrent = i;
        measureString1 = (i + 1) + " / " + dxfPolyline.length;
        // Layer names are compared ignoring case, and polylines on any other layer are left
        // untouched.
        String layerName = dxfPolyline[i].getLayerName();
        // 7101または7102のポリラインのみを扱う
        if ((layerName.compareToIgnoreCase(layerName7101) != 0)
            && (layerName.compareToIgnoreCase(layerName7102) != 0)) {
          continue;
        }
        Polyline3d polyline3d = dxfPolyline[i].createPolyline3d();
        
        // A contour must lie at one height; a polyline whose vertices differ in Z is recorded in
        // info at its first point and otherwise left as is.
        if (!polyline3d.isSameZ()) {
          // Z値が異なるポリライン
          Point3d point3d = dxfPolyline[i].getFirstPoint();
          consecutiveChecked ++;
          info.addInfo(consecutiveChecked, "Z値が異なるポリライン レイヤ=" + layerName, polyline3d, point3d, polyline3d);
          continue;
        }
        double elevation0 = polyline3d.getFirstZ();
        // The cast truncates toward zero, so comparing it with the raw Z exposes fractional
        // heights: 42.5 becomes 42, differs by 0.5, and is recorded and skipped, while 42.0
        // passes.
        int elevation1 = (int)elevation0;
        Chk.wrt("DXFCullContour0Action::process03 elevation0 = " + elevation0);
        if (Math.abs(elevation0 - 483) < 0.1) {
          Chk.wrt("DXFCullContour0Action::process03 elevation 483");
        }
        if (elevation1 == 483) {
          Chk.wrt("DXFCullContour0Action::process03 elevation 483");
        }
        if (Math.abs(elevation0 - elevation1) > 0.0000001) {
          // Z値にメートル以下の端数があるポリライン
          Point3d point3d = dxfPolyline[i].getFirstPoint();
          consecutiveChecked ++;
          info.addInfo(consecutiveChecked, "Z値にメートル以下の端数があるポリライン レイヤ=" + layerName + " Z値=" + elevation0, polyline3d, point3d, polyline3d);
          continue;
        }
        // Whole-metre heights are classified by remainder: 40 is a multiple of 10 and belongs on
        // the index layer, 42 is even and belongs on the main layer, and 43 is odd and is deleted.
        // A negative odd height such as -3 gives a remainder of -1 and is deleted too.
        if (elevation1 % 2 == 0) {
          if (elevation1 % 10 == 0) {
            // 10m 間隔の計曲線
            if (layerName.compareToIgnoreCase(layerName7101) == 0) {
              cut7101 ++;
            }
            else {
              // A multiple-of-10 polyline found on the main layer is cloned onto the chosen index
              // layer and the original is marked deleted, so the output holds it once, on the
              // index layer.
              DXFLayer dxfLayer7102 = dxfData.getDxfLayer(layerName7101);
              DXFPolyline dxfPolyline7102 = (DXFPolyline)dxfPolyline[i].clone();
              dxfLayer7102.addEntity(dxfPolyline7102);
              dxfPolyline7102.setDxfLayer(dxfLayer7102);
              // 元のポリラインを削除する
              dxfPolyline[i].setDeleted(true);
              add7101 ++;
            }
          }
          else {
            // 2m 間隔の主曲線
            if (layerName.compareToIgnoreCase(layerName7102) == 0) {
              onLine7102 ++;
            }
            else {
              // Likewise, an even height that is not a multiple of 10, found on the index layer,
              // is cloned onto the main layer and the original is marked deleted.
              DXFLayer dxfLayer7101 = dxfData.getDxfLayer(layerName7102);
              DXFPolyline dxfPolyline7101 = (DXFPolyline)dxfPolyline[i].clone();
              dxfLayer7101.addEntity(dxfPolyline7101);
              dxfPolyline7101.setDxfLayer(dxfLayer7101);
              // 元のポリラインを削除する
              dxfPolyline[i].setDeleted(true);
              add7102 ++;
            }
          }
        }
        else {
          // 間引く1m間隔のポリラインを削除して数を集計する
          dxfPolyline[i].setDeleted(true);
          cut7103 ++;
        }
      }
    }
    
    landReport.report(Reportable.REPORT, " 変更無し レイヤ「" + layerName7101 + "」　ポリライン数=" + cut7101);
    landReport.report(Reportable.REPORT, " 変更無し レイヤ「" + layerName7102 + "」　ポリライン数=" + onLine7102);
    landReport.report(Reportable.REPORT, " レイヤ「" + layerName7101 + "」に変更したポリライン数=" + add7101);
    landReport.report(Reportable.REPORT, " レイヤ「" + layerName7102 + "」に変更したポリライン数=" + add7102);
    landReport.report(Reportable.REPORT, " 削除したポリライン数=" + cut7103);

    // Plain LINE entities on the two layers are not thinned; each one only adds an attention entry
    // to the report.
    DXFLine[] dxfLine = dxfData.getLineArray();
    if (dxfLine != null) {
      for (int i = 0; i < dxfLine.length; i++) {
        String layerName = dxfLine[i].getLayerName();
        // 7101または7102のラインのみを扱う
        if ((layerName.compareToIgnoreCase(layerName7101) != 0)
            && (layerName.compareToIgnoreCase(layerName7102) != 0)) {
          continue;
        }
        Chk.wrt("DXFCullContour0Action::process03 dxfLine.length = " + dxfLine.length);
        landReport.report(Reportable.ATTENTION, dxfData.getActivity() + "にはレイヤ「" + layerName + "」のラインがありますが、まだ対応していません");
      }
    }
    
    appMediator.showReportLastRow();
  }
}
