/*
 * Converts every TIN text file in a folder into a DXF file classified by slope, one DXF per text
 * file in an output folder. process00 runs process01, which maps the dialog's slope type onto the
 * shared TriPointStatic setting. process01 then calls process02, which checks both folders and
 * loops over the .txt files, and afterwards restores the previous type. process03 reads each file
 * through readTinTxt, records its outline in the check info and writes its triangles with
 * TINDxfWriter. A dialog made by processDialog or processDialogForBatch must already exist.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.TINDxfWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPointStatic;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/*
 * TIN(.txt)からDXF(傾斜区分)
 * フォルダ一括
 */
public class TINTxtToTinDxf0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME = "TIN(.txt)からDXF(傾斜区分)";
	/**
	 * Built once and reused; its selections drive every later step.
	 */
	private TINTxtToTinDxf0Dialog tinTxtToTinDxf0Dialog;

	public TINTxtToTinDxf0Action(boolean hasLicense,
			AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// The license flag is set here directly rather than through the superclass constructor.
		this.hasLicense = hasLicense;
	}

	@Override
	public boolean processDialog() {
		// Either option can only turn the license on; without one the user is warned that some
		// data will not be saved and may cancel.
		processCheckLicense();
		if (!hasLicense) { //ライセンスが設定されていない場合には
			if (!appMediator.showConfirmDialog(MENU_NAME,
					"ライセンスが設定されていないので、一部のデータが保存されません")) {
				return false;
			}
		}
		String title = Util.getClassName();
		LandFrame parentFrame = appMediator.getLandFrame();
		if (tinTxtToTinDxf0Dialog == null) {
			tinTxtToTinDxf0Dialog =
			new TINTxtToTinDxf0Dialog(menuName, title, null, appMediator);
			tinTxtToTinDxf0Dialog.initialize();
			tinTxtToTinDxf0Dialog.pack();
			tinTxtToTinDxf0Dialog.setLocationToCenter(parentFrame);
		}
		else {
			tinTxtToTinDxf0Dialog.initialize();
		}
		tinTxtToTinDxf0Dialog.setVisible(true);
		if (tinTxtToTinDxf0Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

/**
 * 制御ファイルから起動
 */
public void processDialogForBatch(File iniFile, Reportable reporter) {
	processCheckLicense();
	String title = Util.getClassName();
	LandFrame parentFrame = appMediator.getLandFrame();
	// As in processDialog the dialog is created once; a reused dialog gets the control file
	// through updateIni before initialize.
	if (tinTxtToTinDxf0Dialog == null) {
		tinTxtToTinDxf0Dialog =
		new TINTxtToTinDxf0Dialog(menuName, title, iniFile, appMediator);
		tinTxtToTinDxf0Dialog.initialize();
		tinTxtToTinDxf0Dialog.pack();
		tinTxtToTinDxf0Dialog.setLocationToCenter(parentFrame);
	}
	else {
		tinTxtToTinDxf0Dialog.updateIni(true, iniFile); //書き込む
		tinTxtToTinDxf0Dialog.initialize();
	}
}

/**
 * ライセンス関係のオプション確認
 */
	private void processCheckLicense() {
		if (OptOpt.option_tamaas_20190710()) {
			hasLicense = true; //ライセンス無視
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true; //ライセンス無視
		}
	}

  @Override
	public boolean process00(CheckInfo checkInfo,
			CheckInfo checkInfoE, Rect3d screenRect3d) {
    // true is returned whatever process01 did, including an early stop.
    process01(checkInfo);
		return true;
  }

  private void process01(CheckInfo checkInfo) {
		if (!hasLicense) { //ライセンスが設定されていない
			landReport.report(Reportable.WARNING,
					menuName + " - ライセンスが設定されていません");
		}

  	// The current slope type is saved first because the chosen one is set on TriPointStatic's
  	// static state and is put back after the conversion.
  	int typeTIN = TriPointStatic.getTinSlopeType();
  	if (tinTxtToTinDxf0Dialog.isType1()) {
  		TriPointStatic.setTinSlopeType(1);
  	}
  	else if (tinTxtToTinDxf0Dialog.isType2()) {
  		TriPointStatic.setTinSlopeType(2);
  	}
  	else if (tinTxtToTinDxf0Dialog.isType3()) {
  		TriPointStatic.setTinSlopeType(3);
  	}
  	else if (tinTxtToTinDxf0Dialog.isType4()) {
  		TriPointStatic.setTinSlopeType(4);
  	}
  	else if (tinTxtToTinDxf0Dialog.isType5()) {
  		TriPointStatic.setTinSlopeType(5);
  	}
  	else if (tinTxtToTinDxf0Dialog.isType6()) {
  		TriPointStatic.setTinSlopeType(6);
  	}
  	else if (tinTxtToTinDxf0Dialog.isType8()) {
  		TriPointStatic.setTinSlopeType(8);
  	}
  	else {
    	ErrorLog.println("TINTxtToTinDxf0Action::process01 unknown");
    	appMediator.showWarningDialog("ダイアログで指定されたタイプに実行部分が対応していません");
    	return;
  	}

  	process02(checkInfo);

  	TriPointStatic.setTinSlopeType(typeTIN); //保存してあった値を復元
	}

/**
 * フォルダ内のTINテキストファイルをDXFに変換
 * @param checkInfo
 */
	private void process02(CheckInfo checkInfo) {
		String pathInFolder = tinTxtToTinDxf0Dialog.getOpen0();
		// Each check below stops the whole run with a warning dialog before any file is written;
		// the input folder is checked first, then the output folder.
		if (pathInFolder == null || pathInFolder.length() == 0) {
			appMediator.showWarningDialog("TINファイルのフォルダが指定されていません");
			return;
		}
		File inFolder = new File(pathInFolder);
		if (!inFolder.exists()) { //フォルダがない
			appMediator.showWarningDialog("フォルダ[" + pathInFolder + "]がありません");
			return;
		}
		if (!inFolder.isDirectory()) { //フォルダではない
			appMediator.showWarningDialog("フォルダ[" + pathInFolder + "]はフォルダではありません");
			return;
		}
		File[] files = inFolder.listFiles();
		if (files == null || files.length == 0) {
			appMediator.showWarningDialog("フォルダ[" + pathInFolder + "]にファイルがありません");
			return;
		}

		String pathDxfFolder = tinTxtToTinDxf0Dialog.getSave0();
		if (pathDxfFolder == null || pathDxfFolder.length() == 0) {
			appMediator.showWarningDialog("TINファイル(全体)のフォルダが指定されていません");
			return;
		}
		File dxfFolder = new File(pathDxfFolder);
		if (!dxfFolder.exists()) { //フォルダがない
			appMediator.showWarningDialog("フォルダ[" + pathDxfFolder + "]がありません");
			return;
		}
		if (!dxfFolder.isDirectory()) { //フォルダではない
			appMediator.showWarningDialog("フォルダ[" + pathDxfFolder + "]はフォルダではありません");
			return;
		}

  	// Check entry numbering restarts at 1 on every run.
  	consecutiveChecked = 0;
		measureCountAll = files.length;
		for (int i = 0; i < files.length; i++) {
			measureCountCurrent = i;
			// Only .txt names are converted, but other files still count toward measureCountAll,
			// so progress is measured over every listed file.
			if (!StringUtil.isSameExtension(files[i].getName(), "txt")) {
				continue;
			}
			process03(files[i], dxfFolder, checkInfo);
		}
	}

	/**
	 *
	 * @param txtFile
	 * @param dxfFolder
	 * @param checkInfo
	 */
	private void process03(File txtFile, File dxfFolder,
			CheckInfo checkInfo) {
		measureString0 = txtFile.getName();
  	TriPointTile tile = readTinTxt(txtFile);
  	if (tile == null) {
  		landReport.report(Reportable.WARNING,
  				txtFile.getAbsolutePath() + "には三角ポリゴンがありません");
  		return;
  	}
  	Rect3d rect3d = tile.getRect3d();
		// The outline is a closed rectangle of five points, with the first repeated at the end,
		// drawn at the lowest elevation; the mark sits at the minimum corner.
		Polyline3d pline = new Polyline3d(5);
		pline.add(rect3d.minX, rect3d.minY, rect3d.minZ);
		pline.add(rect3d.maxX, rect3d.minY, rect3d.minZ);
		pline.add(rect3d.maxX, rect3d.maxY, rect3d.minZ);
		pline.add(rect3d.minX, rect3d.maxY, rect3d.minZ);
		pline.add(rect3d.minX, rect3d.minY, rect3d.minZ);
		Point3d point3dMark = new Point3d(rect3d.minX, rect3d.minY, rect3d.minZ);
		// The check entry is added before the triangle list is checked, so a file with an empty
		// list still appears in the table without a DXF.
		checkInfo.addInfo(++consecutiveChecked, txtFile.getName(),
				pline, point3dMark, pline);

		ArrayList arrayList = tile.getTriPointList();
		if (arrayList.isEmpty()) {
    	ErrorLog.println("TINTxtToTinDxf0Action::process02 empty arrayList0");
    	return;
		}
		String zoneImageName = StringUtil.getBodyName(txtFile.getName());
		// The DXF is named after the text file, so A03.txt becomes A03.dxf in the output folder.
		File dxfFile = new File(dxfFolder, zoneImageName + ".dxf");
		TINDxfWriter dxfWriter = new TINDxfWriter(arrayList.size());
		dxfWriter.addTriPoint(arrayList);

		boolean is0002 = tinTxtToTinDxf0Dialog.isWrite0002();
		double[] slopeAngleMinMax = tinTxtToTinDxf0Dialog.getSlopeAngleMinMax();
		// The unlicensed flag goes to the writer, matching the warning that some data will not be
		// saved.
		boolean isUnlicensed = !hasLicense;
		if (!dxfWriter.writeDxfFile(dxfFile.getAbsolutePath(),
				0, is0002,
				slopeAngleMinMax,
				landReport, isUnlicensed)) {
			return;
		}

		// The save is reported only when writeDxfFile returned true.
		landReport.reportSave(dxfFile);
	}

/**
 * TINテキストファイルを読み込む
 * @param txtFile
 * @return
 */
  private TriPointTile readTinTxt(File txtFile) {
    // Failures are only logged through Chk; process03 reports the missing triangles to the user.
    LandReport reporter = appMediator.getLandReport();
    TINTxtReader reader = new TINTxtReader();
		boolean readOK = reader.readTxtFile(
				txtFile.getAbsolutePath(), true,
				reporter);
		if (!readOK) {
			Chk.wrt("TINTxtToTinDxf0Action::readTinTxt fail "
					+ txtFile.getAbsolutePath());
			return null;
		}
		// A file that reads without error but has no points also yields null.
		if (reader.getCount() <= 0) { //点数が未設定
			Chk.wrt("TINTxtToTinDxf0Action::readTinTxt empty "
					+ txtFile.getAbsolutePath());
			return null;
		}
		TriPointTile tile = reader.createTriPointTile();
		if (tile != null) {
	    reporter.report(Reportable.REPORT,
	    		txtFile.getAbsolutePath() + "をリードしました");
		}
		return tile;
  }

}
