/*
 * Merges points from a base map digital elevation model into a point text file, or into each text
 * file in a folder. processDialog shows the dialog, and process00 then validates the chosen paths
 * in process01. For each text file, process02 reads its points. It then reads the elevation points
 * inside their bounding box, widened by an offset. process03 keeps only the elevation points with
 * no text point within a set distance. Those points are appended to a CSV copy of the text file
 * and written to a DXF. The dialog field is created only in processDialog, and the processing
 * methods read it, so processDialog must run before process00.
 */
package ixdefen.main.fgd;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
  「数値標高モデルをCSVにマージ」Actionクラス。
*/
public class FGDDemMergeToCsv0Action 
extends 
	WelraTroAction
{
	private static final long serialVersionUID = 1L;
	
	/** メニュー名 */
	private static final String MENU_NAME = "数値標高モデルをCSVにマージ";
	/** ダイアログ */
	private FGDDemMergeToCsv0Dialog fgdDemMergeToCsv0Dialog;
	/** 値の小数点以下の桁数。 */
	private static final int DECIMAL_PLACE = 3;
	
	/**
	  「数値標高モデルをCSVにマージ」Actionクラス。
	  <pre>
	  1. 引数変数説明
	  (1) hasLicense ライセンス登録されていたらtrue。
	  (2) mediator メディエータ。
	  </pre>
	*/
	public FGDDemMergeToCsv0Action(
			boolean hasLicense, 
			AppMediator mediator
	) {
		super(MENU_NAME, hasLicense, mediator);
	}
	
	/**
	  ダイアログを処理する。
	  @return 処理したならtrue、処理しなかったらfalseを戻す。
	*/
	@Override
	public boolean processDialog()
	{
		// Without a license the user must confirm before continuing. Declining returns false
		// before the dialog is shown. hasLicense also controls the frame flag passed when writing
		// the DXF.
		if (!hasLicense) {
			boolean yes = appMediator.showConfirmDialog(
					MENU_NAME, "ライセンスが設定されていないので、一部の結果しか出力しません");
			if (!yes) {
				return false;
			}
		}
		
		LandFrame landFrame = appMediator.getLandFrame();
		// On the first call the dialog is built, packed and centred on the main frame. Later calls
		// only reinitialize it, so its size and position stay as they were.
		if (fgdDemMergeToCsv0Dialog == null) {
			fgdDemMergeToCsv0Dialog = new FGDDemMergeToCsv0Dialog(MENU_NAME, appMediator);
			fgdDemMergeToCsv0Dialog.initialize();
			fgdDemMergeToCsv0Dialog.pack();
			fgdDemMergeToCsv0Dialog.setLocationToCenter(landFrame);
		}
		else {
			fgdDemMergeToCsv0Dialog.initialize();
		}
		fgdDemMergeToCsv0Dialog.setVisible(true);
		if (!fgdDemMergeToCsv0Dialog.isOK()) {
			return false;
		}
		
		return true;
	}
	
	/**
	  「数値標高モデルをCSVにマージ」
	*/
	@Override
	public boolean process00(
			CheckInfo checkInfo0, 
			CheckInfo checkInfo1, 
			Rect3d dataRect
	) {
		// Returns true even when process01 stops early on a warning.
		process01(checkInfo0, checkInfo1, dataRect);
		return true;
	}
	
	/**
	  処理メソッド01。
	*/
	private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d dataRect)
	{
		// Both the single-file and folder modes need the elevation model location, so it is
		// checked first.
		String str = fgdDemMergeToCsv0Dialog.getOpenXmlZip();
		if (str == null || str.length() == 0) {
			appMediator.showWarningDialog("基盤地図情報の数値標高モデルのフォルダが指定されていません");
			return;
		}
		File depend = new File(str);
		if (!depend.exists()) {
			appMediator.showWarningDialog("" 
					+ "基盤地図情報の数値標高モデルのフォルダ" 
					+ "「" 
					+ depend.getAbsolutePath() 
					+ "」が指定されていません"
			);
			return;
		}
		
		// Single-file mode. Either output path may be empty, and a null output file makes
		// process02 skip that output.
		if (fgdDemMergeToCsv0Dialog.isFileOrFolderFile()) {
			String fileStr = fgdDemMergeToCsv0Dialog.getOpenCsv();
			if (fileStr == null || fileStr.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File file = new File(fileStr);
			if (!file.exists()) {
				appMediator.showWarningDialog("ファイル[" + fileStr + "]がありません");
				return;
			}
			if (!file.isFile()) {
				appMediator.showWarningDialog("ファイル[" + fileStr + "]はファイルではありません");
				return;
			}
			File saveCsv = null;
			String saveStr = fgdDemMergeToCsv0Dialog.getSaveCsv();
			if (saveStr != null && saveStr.length() > 0) {
				StringUtil.getExtension(saveStr);
				// The CSV path is used exactly as typed; unlike the DXF path, no extension is
				// added.
				saveCsv = new File(saveStr);
			}
			File saveDxf = null;
			saveStr = fgdDemMergeToCsv0Dialog.getSaveDxf();
			if (saveStr != null && saveStr.length() > 0) {
				String ext = StringUtil.getExtension(saveStr);
				// For example "out" becomes "out.dxf", while "out.DXF" is kept because the
				// comparison ignores case.
				if (ext == null || ext.compareToIgnoreCase("dxf") != 0) {
					saveStr += ".dxf";
				}
				saveDxf = new File(saveStr);
			}
			process02(file, depend, saveCsv, saveDxf, checkInfo0, checkInfo1, dataRect);
		}
		else {
			// Folder mode. An empty input path returns without any message, while a missing folder
			// is reported through landReport instead of a dialog.
			String txtfolderStr = fgdDemMergeToCsv0Dialog.getOpenCsv();
			if (txtfolderStr == null || txtfolderStr.length() == 0) {
				return;
			}
			File txtFolder = new File(txtfolderStr);
			if (!txtFolder.exists()) {
				landReport.report(Reportable.WARNING, "" 
						+ txtFolder.getAbsolutePath()
						+ "がありません" 
				);
				return;
			}
			String extensionOfSrc = fgdDemMergeToCsv0Dialog.getExtensioon();
			// A null list ends the whole run.
			File[] txtFile = TXTFileUtil.listupTxtFiles(txtFolder, extensionOfSrc, landReport);
			if (txtFile == null) {
				return;
			}
			String saveStr;
			File saveCsvFolder = null;
			saveStr = fgdDemMergeToCsv0Dialog.getSaveCsv();
			if (saveStr != null && saveStr.length() > 0) {
				saveCsvFolder = new File(saveStr);
				if (!saveCsvFolder.exists()) {
					landReport.report(Reportable.WARNING, "" 
							+ saveCsvFolder.getAbsolutePath() 
							+ "がありません" 
					);
					return;
				}
			}
			File saveDxfFolder = null;
			saveStr = fgdDemMergeToCsv0Dialog.getSaveDxf();
			if (saveStr != null && saveStr.length() > 0) {
				saveDxfFolder = new File(saveStr);
				if (!saveDxfFolder.exists()) {
					landReport.report(Reportable.WARNING, "" 
							+ saveDxfFolder.getAbsolutePath() 
							+ "がありません" 
					);
					return;
				}
			}
			// Each file's CSV keeps the same name inside the CSV folder. Its DXF is named with
			// StringUtil's body name plus ".dxf", so a.txt gives a.txt and a.dxf.
			for (int i = 0; i < txtFile.length; i++) {
				String src = txtFile[i].getName();
				File saveCsv = null;
				if (saveCsvFolder != null) {
					saveCsv = new File(saveCsvFolder, src);
				}
				File saveDxf = null;
				if (saveDxfFolder != null) {
					String bodyName = StringUtil.getBodyName(src);
					saveDxf = new File(saveDxfFolder, bodyName + ".dxf");
				}
				process02(
						txtFile[i], 
						depend, 
						saveCsv, 
						saveDxf, 
						checkInfo0, 
						checkInfo1, 
						dataRect
					);
			}
		}
	}
	
	/**
	  処理メソッド02。
	  @param txtFile テキストファイル。
	*/
	private void process02(
			File txtFile,
			File depend,
			File saveCsv, 
			File saveDxf, 
			CheckInfo checkInfo0, 
			CheckInfo checkInfo1, 
			Rect3d dataRect
	) {
		measureString0 = "リード " + txtFile.getAbsolutePath();
		// Each Point3s keeps its source line, which processSaveCsv1 later writes back unchanged. A
		// null result skips this file.
		Point3s[] point3sCsv = TXTReadPointUtil.readPointFile0(
				txtFile, 
				fgdDemMergeToCsv0Dialog.getColumnIndexX(), 
				fgdDemMergeToCsv0Dialog.getColumnIndexY(), 
				fgdDemMergeToCsv0Dialog.getColumnIndexZ(), 
				true, 
				0.0,  //zLevel
				fgdDemMergeToCsv0Dialog.getHeaderRow(), 
				this, 
				landReport
			);
		if (point3sCsv == null) {
			return;
		}
		Chk.wrt("FGDDemMergeToCsv0Action::process02 point3sCsv.length = " + point3sCsv.length);
		
		// The bounding box and centre of the text points are recorded in checkInfo0 for display.
		Rect3d rect3dCsv = new Rect3d();
		rect3dCsv.expand(point3sCsv);
		Polyline3d dataBox = rect3dCsv.createPolyline3dBox1();
		Point3d dataCenter = rect3dCsv.createPoint3d();
		checkInfo0.addInfo(0, 
				txtFile.getName() + "のポイントの範囲 点数=" 
				+ Fmt.insertComma(point3sCsv.length), 
				dataBox, dataCenter, dataBox);
		
		// Worked example: text points with x from 100 to 200 and an offset of 10 give a filter x
		// range of 90 to 210.
		double delta = fgdDemMergeToCsv0Dialog.getOffset();
		Rect2d filterRect = new Rect2d(
					rect3dCsv.minX - delta, rect3dCsv.minY - delta,
					rect3dCsv.maxX + delta, rect3dCsv.maxY + delta
		);
		
		boolean isMeshType001 = fgdDemMergeToCsv0Dialog.isMeshType001();
		boolean isMeshType005 = fgdDemMergeToCsv0Dialog.isMeshType005();
		// The 010 type is chosen when neither 001 nor 005 is selected. Only this flag reaches the
		// reader, so 001 and 005 both pass false.
		boolean isMeshType010 = !isMeshType001 && !isMeshType005;
		int coordSysNum = fgdDemMergeToCsv0Dialog.getCoordSystemNumber();
		
		Point3s[] point3sXml = FGDDem2MediatorUtil.readPointInRectangle(
				depend, 
				isMeshType010, 
				coordSysNum, 
				filterRect, 
				"数値標高モデルをCSVにマージ", 
				this, 
				appMediator
			);
		
		if (point3sXml == null) {
			Chk.wrt("FGDDemMergeToCsv0Action::process02 point3sXml is null");
			return;
		}
		
		Chk.wrt("FGDDemMergeToCsv0Action::process02 point3sXml.length = " + point3sXml.length);
		
		Rect3d rect3dXml = new Rect3d();
		rect3dXml.expand(point3sXml);
		Polyline3d dataBox1 = rect3dXml.createPolyline3dBox1();
		Point3d dataCenter1 = rect3dXml.createPoint3d();
		checkInfo0.addInfo(0, 
				"マージする範囲内の基盤地図情報のポイントの範囲 点数=" 
				+ Fmt.insertComma(point3sXml.length), 
				dataBox1, dataCenter1, dataBox1);
		
		// outerPoint3s is null when no point is added. The CSV is still written with the original
		// lines, but the DXF is skipped.
		Point3s[] outerPoint3s = process03(point3sCsv, point3sXml, checkInfo1);
		if (saveCsv != null) {
			processSaveCsv0(txtFile, point3sCsv, outerPoint3s, saveCsv);
		}
		if (saveDxf != null && outerPoint3s != null) {
			processSaveDxf0(outerPoint3s, saveDxf);
		}
	}
	
	/**
	  処理メソッド03。
	  CSVの点から距離r以内にない基盤地図情報の点を抽出する。
	*/
	private Point3s[] process03(
			Point3s[] point3sCsv, 
			Point3s[] point3sXml, 
			CheckInfo checkInfo
	) {
		// The checker is built from the text points. An elevation point is kept when isInCircle
		// finds no text point within r of its x and y.
		PointChecker pointChecker = PointCheckerUtil.createPointChecker(point3sCsv);
		double r = fgdDemMergeToCsv0Dialog.getDistance();
		ArrayList list = new ArrayList(point3sXml.length);
		int errCount = 0;
		for (int i = 0; i < point3sXml.length; i++) {
			if (!pointChecker.isInCircle(point3sXml[i].x, point3sXml[i].y, r)) {
				list.add(point3sXml[i]);
				Point3d point3d = new Point3d(point3sXml[i].x, point3sXml[i].y, point3sXml[i].z);
				errCount++;
				// Kept points are numbered from 1 in checkInfo1, each with its own position.
				checkInfo.addInfo(errCount, "追加するポイント", point3d, point3d);
			}
		}
		// Returns null rather than an empty array, and both callers test for null.
		if (list.isEmpty()) {
			return null;
		}
		// The raw list yields Object[], so the elements are copied into a typed Point3s[].
		Object[] objArray = list.toArray();
		Point3s[] p3s = new Point3s[objArray.length];
		System.arraycopy(objArray, 0, p3s, 0, objArray.length);;
		return p3s;
	}
	
	/**
	  ＣＳＶに保存する。
	*/
	private void processSaveCsv0(
			File src, 
			Point3s[] point3ss, 
			Point3s[] outerPoint3ss, 
			File out 
	) {
		if (out == null) {
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(out);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			PrintStream ps = new PrintStream(bos);
			int count = processSaveCsv1(src, point3ss, outerPoint3ss, ps);
			// Closing flushes the buffered stream before the save is reported with the appended
			// row count.
			ps.close();
			landReport.reportSave(out, "追加した点数=" + Fmt.insertComma(count));
		}
		catch (FileNotFoundException ex) {
			landReport.report(Reportable.WARNING, "" 
					+ out.getAbsolutePath() 
					+ "を保存のため開くことができません" 
			);
		}
		catch (IOException ex) {
			landReport.report(Reportable.WARNING, "" 
					+ out.getAbsolutePath() 
					+ "保存でエラーが発生しました" 
			);
		}
	}
	
	/**
	 * ＣＳＶに保存する。
	 * return ＣＳＶ追加数
	 */
	private int processSaveCsv1(
			File src,
			Point3s[] point3ss,
			Point3s[] outerPoint3ss,
			PrintStream ps
	) {
		String[] before = null;
		int headerRow = fgdDemMergeToCsv0Dialog.getHeaderRow();
		// Header lines are read from the source only when a header row count is set, and are
		// written first.
		if (headerRow > 0) {
			before = TXTFileUtil.readTxtFileHeader(src, headerRow, landReport);
		}
		
		// The delimiter is detected from the source file, so appended rows match its format.
		String delimitor = TXTFileUtil.getDelimitorXyz(src, landReport);
		if (before != null) {
			for (int i = 0; i < before.length; i++) {
				ps.println(before[i]);
			}
		}

		// Original data lines are written back verbatim from each point's source string.
		for (int i = 0; i < point3ss.length; i++) {
			ps.println((String) point3ss[i].getSource());
		}
		int count = 0;
		
		if (outerPoint3ss != null) {
			int columnIndexX = fgdDemMergeToCsv0Dialog.getColumnIndexX();
			int columnIndexY = fgdDemMergeToCsv0Dialog.getColumnIndexY();
			int columnIndexZ = fgdDemMergeToCsv0Dialog.getColumnIndexZ();
			// Worked example: X at column 0, Y at 1 and Z at 3 give a maximum of 3. With a comma
			// delimiter each row reads "x,y,,z", leaving column 2 empty.
			int columnIndexMax = Math.max(columnIndexX, columnIndexY);
			columnIndexMax = Math.max(columnIndexMax, columnIndexZ);
			// XYZ以外の列は空のまま区切り文字だけを出力する
			for (int j = 0; j < outerPoint3ss.length; j++) {
				for (int k = 0; k <= columnIndexMax; k++) {
					if (k == columnIndexX) {
						ps.print(Fmt.fmt(outerPoint3ss[j].x, DECIMAL_PLACE));
					}
					else if (k == columnIndexY) {
						ps.print(Fmt.fmt(outerPoint3ss[j].y, DECIMAL_PLACE));
					}
					else if (k == columnIndexZ) {
						ps.print(Fmt.fmt(outerPoint3ss[j].z, DECIMAL_PLACE));
					}
					// A newline replaces the delimiter after the last column, so rows have no
					// trailing delimiter.
					if (k == columnIndexMax) {
						ps.println();
					}
					else {
						ps.print(delimitor);
					}
				}
				count++;
			}
		}
		return count;
	}
	
	/**
	  ＤＸＦに保存する。
	*/
	private void processSaveDxf0(Point3s[] point3ss, File out) {
		// An empty or null array writes no file.
		if (point3ss == null || point3ss.length == 0) {
			return;
		}
		if (out == null) {
			return;
		}
		
		Rect3d rect3d = new Rect3d();
		rect3d.expand(point3ss);
		DXFData dxfData = new DXFData(rect3d, 
				out.getName(), 
				out.getAbsolutePath());
		// Every point is added to layer "0".
		dxfData.addLayer("0", 7, 0);
		for (int i = 0; i < point3ss.length; i++) {
			dxfData.addPoint(point3ss[i].x, point3ss[i].y, point3ss[i].z, "0");
		}
		dxfData.updateDataRect();
		ArrayList[][] polygon2alList = null;
		// Without a license, the frame flag is true.
		boolean hasFrame = !hasLicense;
		// The save is reported only when writeToFile returns true.
		if (dxfData.writeToFile(out.getAbsolutePath(), polygon2alList, hasFrame, landReport)) {
			landReport.reportSave(out, 
					"マージした基盤地図情報の点数=" 
					+ Fmt.insertComma(point3ss.length));
		}
	}
	
}
