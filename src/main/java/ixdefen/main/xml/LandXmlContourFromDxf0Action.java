/*
 * Converts contour polylines taken from chosen DXF layers into LandXML, either one DXF file to one
 * XML file or every DXF file in a folder to a matching XML file in an output folder. processDialog
 * settles hasLicense and shows a reused dialog, and process00 then runs process01. process01
 * checks that at least one output kind is selected and resets consecutiveConfirm, then process02
 * validates the paths and calls process03 once per input file. process03 reads the DXF, gathers
 * polylines layer by layer, optionally derives vertices and a TIN, adds a bounding-box entry to
 * detailCheckInfo and writes the XML. processDialog must have created the dialog before process00
 * runs, because every later step reads its settings.
 */
package ixdefen.main.xml;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.xml.LandXmlWriter;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
  「DXFから…」

 */
public class LandXmlContourFromDxf0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DXFからLandXML(Contour)";

	private LandXmlContourFromDxf0Dialog landXmlContourFromDxf0Dialog;

	public LandXmlContourFromDxf0Action(boolean license, AppMediator appMediator) {
		super(MENU_NAME, license, appMediator);
	}

	@Override
	public boolean processDialog() {

		// Any one of these three checks sets the license, and nothing here clears a flag that is
		// already true.
		if (OptOpt.option_ajiko_co_jp_20200318()) {
			hasLicense = true;
		}
		if (OptOpt.option_ajiko_co_jp_20210421()) {
			hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}

		// Without a license the user may still go on after confirming; hasLicense is later handed
		// to LandXmlWriter, and the prompt warns that some data will not be saved.
		if (! hasLicense) {
			if (! appMediator.showConfirmDialog(MENU_NAME
				, "ライセンスが設定されていないので、一部のデータを保存しません") ) {
				return false;
			}
		}

		LandFrame parent = appMediator.getLandFrame();

		// The dialog is built, packed and centred only on first use; later calls just re-run
		// initialize and keep the existing window.
		if (landXmlContourFromDxf0Dialog == null) {
			landXmlContourFromDxf0Dialog = new LandXmlContourFromDxf0Dialog(MENU_NAME, appMediator);
			landXmlContourFromDxf0Dialog.initialize();
			landXmlContourFromDxf0Dialog.pack();
			landXmlContourFromDxf0Dialog.setLocationToCenter(parent);
		} else {
			landXmlContourFromDxf0Dialog.initialize();
		}

		landXmlContourFromDxf0Dialog.setVisible(true);

		// A dialog that was not accepted with OK yields false.
		if (! landXmlContourFromDxf0Dialog.isOK()) {
			return false;
		}

		return true;

	}

	@Override
	public boolean process00(CheckInfo summaryCheckInfo, CheckInfo detailCheckInfo, Rect3d rectDataExpand) {
		// Returns true even when process01 or process02 stops early on a warning.
		process01(summaryCheckInfo, detailCheckInfo, rectDataExpand);
		return true;
	}

	/**
	 *   process00から呼び出される。
	 *
	 *   @param summaryCheckInfo
	 *   @param detailCheckInfo
	 */
	public void process01(CheckInfo summaryCheckInfo, CheckInfo detailCheckInfo, Rect3d rectDataExpand) {

		boolean outputContour = landXmlContourFromDxf0Dialog.isOutputContour();
		boolean outputVertex = landXmlContourFromDxf0Dialog.isOutputVertex();
		boolean outputTin = landXmlContourFromDxf0Dialog.isOutputTin();

		landReport.report(Reportable.REPORT, "LandXMLに出力する地物");
		landReport.report(Reportable.REPORT, " 等高線 = " + outputContour);
		landReport.report(Reportable.REPORT, " 等高線の頂点 = " + outputVertex);
		landReport.report(Reportable.REPORT, " 等高線から作成したTIN = " + outputTin);

		// With all three output kinds off there is nothing to write, so the run stops before any
		// DXF file is read.
		if ( !outputContour && !outputVertex && !outputTin) {
			landReport.report(Reportable.WARNING, "LandXMLに出力する地物が指定されていません");
			return;
		}

		// consecutiveConfirm numbers the detailCheckInfo entries. Resetting it here makes each run
		// start at 1, and process03 increments it once for each file that yields contours.
		consecutiveConfirm = 0;

		process02(summaryCheckInfo, detailCheckInfo, rectDataExpand);

	}

	/**
	 *      process01から呼び出される。
	 *      出力ファイルの指定漏れ
	 *        ファイル名指定モードの場合にDXFファイルが指定されていない。
	 *        フォルダ名指定モードの場合にDXFフォルダが設定されていない。
	 *  @param summaryCheckInfo
	 *  @param detailCheckInfo
	 */
	public void process02(CheckInfo summaryCheckInfo, CheckInfo detailCheckInfo, Rect3d rectDataExpand) {

		// The layer names are checked here for both modes; process03 reads them again from the
		// dialog and relies on this check having passed.
		String dwgLayerNameContour[] = landXmlContourFromDxf0Dialog.getLayerNameContour();
		if ( dwgLayerNameContour == null || dwgLayerNameContour.length == 0) {
			appMediator.showWarningDialog("ダイアログに等高線のレイヤ名が指定されていません");
			return;
		}
		else {
			for (int ii=0; ii<dwgLayerNameContour.length; ii++) {
				landReport.report(Reportable.REPORT, "等高線のレイヤ名　「" + dwgLayerNameContour[ii] + "」");
			}
		}

		// When fileOrFolderFile is false, folder mode is used: the open path must be an existing
		// directory, and the save path becomes the parent of every output file.
		boolean fileOrFolderFile = landXmlContourFromDxf0Dialog.isFileOrFolderFile();
		if ( !fileOrFolderFile ) {
			String openDxf;
			openDxf = landXmlContourFromDxf0Dialog.getOpenDxf();
			if ( openDxf == null || openDxf.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File fileOpenDxf = new File(openDxf);
			if ( ! fileOpenDxf.exists() ) {
				appMediator.showWarningDialog("フォルダ[" + openDxf + "]がありません");
				return;
			}
			if ( !fileOpenDxf.isDirectory() ) {
				appMediator.showWarningDialog("フォルダ[" + openDxf + "]はフォルダではありません");
				return;
			}

			File arrayOpenDxfFile[] = DXFFileUtil.listupDxfFiles(fileOpenDxf, landReport);
			// A null list ends the run without a warning dialog.
			if ( arrayOpenDxfFile == null ) {
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + fileOpenDxf.getAbsolutePath());

			String saveXml;
			saveXml = landXmlContourFromDxf0Dialog.getSaveXml();
			if ( saveXml == null || saveXml.length() == 0) {
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}
			File saveXmlFile = new File(saveXml);
			// Only existence is checked here; each output file is created inside this path.
			if ( ! saveXmlFile.exists() ) {
				appMediator.showWarningDialog("出力ファイル 「" + saveXmlFile.getAbsolutePath() +"」がありません");
				return;
			}
			landReport.report(Reportable.REPORT, "出力フォルダ " + saveXmlFile.getAbsolutePath());

			// These fields feed the progress display; for the third of 5 files, ii=2 gives
			// measureCountCurrent 2 and the text "3 / 5 name.dxf".
			measureCountAll = arrayOpenDxfFile.length;
			for (int ii=0; ii<arrayOpenDxfFile.length; ii++) {
				measureCountCurrent = ii;
				measureString0 = "" + (ii + 1) + " / " + arrayOpenDxfFile.length + " " + arrayOpenDxfFile[ii].getName();

				// The output is the body name from getBodyName plus ".xml", placed in the save
				// folder; for a body name of site this gives site.xml.
				String sorceFileNameWithoutExtension
					= StringUtil.getBodyName(arrayOpenDxfFile[ii].getName());
				File outputFile = new File(saveXmlFile, sorceFileNameWithoutExtension + ".xml");

				process03(arrayOpenDxfFile[ii], outputFile, summaryCheckInfo, detailCheckInfo, rectDataExpand);

				// Cancellation is checked only after each file, so a cancel takes effect once the
				// current file has finished.
				if (measureCanceled) {
					return;
				}
			}
			return;

		}
		else {
			String openDxf;
			openDxf = landXmlContourFromDxf0Dialog.getOpenDxf();
			if ( openDxf == null || openDxf.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}
			File fileOpenDxf = new File(openDxf);
			if ( ! fileOpenDxf.exists() ) {
				appMediator.showWarningDialog("ファイル[" + openDxf + "]がありません");
				return;
			}
			if ( ! fileOpenDxf.isFile() ) {
				appMediator.showWarningDialog("ファイル[" + openDxf + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + fileOpenDxf.getAbsolutePath());

			String saveXml;
			saveXml = landXmlContourFromDxf0Dialog.getSaveXml();
			if ( saveXml == null || saveXml.length() == 0) {
				appMediator.showWarningDialog("出力ファイルが指定されていません");
				return;
			}

			// When the path lacks the xml extension, one is appended, so "out" becomes "out.xml".
			// The output file is not required to exist.
			if ( !StringUtil.isSameExtension(saveXml, "xml") ) {
				saveXml+= ".xml";
			}
			File saveXmlFile = new File(saveXml);
			landReport.report(Reportable.REPORT, "出力ファイル " + saveXmlFile.getAbsolutePath());

			process03(fileOpenDxf, saveXmlFile, summaryCheckInfo, detailCheckInfo, rectDataExpand);

		}

	}


	/**
	 * @param fileOpenDxf
	 * @param saveXmlFile
	 * @param summaryCheckInfo
	 * @param detailCheckInfo
	 * @param rectDataExpand
	 */
	private void process03(File fileOpenDxf, File saveXmlFile
		, CheckInfo summaryCheckInfo, CheckInfo detailCheckInfo, Rect3d rectDataExpand) {

		String dwgLayerNameContour[] = landXmlContourFromDxf0Dialog.getLayerNameContour();

		// A null read ends work on this file only; in folder mode the loop goes on to the next
		// file.
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(fileOpenDxf, true, appMediator);
		if ( dxfData == null ) {
			return;
		}
		landReport.reportOpen(fileOpenDxf);

		// Holds one array per layer that yields polylines. A layer name missing from the DXF is
		// skipped without a report, while a layer with no polyline array gets an ATTENTION line.
		ArrayList<Polyline3s[]> arrayList = new ArrayList<Polyline3s[]>(dwgLayerNameContour.length);

		for (int ii=0; ii<dwgLayerNameContour.length; ii++) {

			String layerNameContour = dwgLayerNameContour[ii];
			DXFLayer dxfLayer = dxfData.getDxfLayer(layerNameContour);

			if (dxfLayer != null) {
				DXFPolyline[] dxfPolyline = dxfLayer.getPolylineArray();
				if ( dxfPolyline != null ) {
					Chk.wrt("LandXmlContourFromDxf0Action::process03"
						+ " ii=" + ii
						+ " layerNameContour=[" + layerNameContour + "]"
						+ " dxfPolyline.length=" + Fmt.insertComma(dxfPolyline.length)
					);

					ArrayList<Polyline3s> listPolyline3s = new ArrayList<Polyline3s>(dxfPolyline.length);
					for (int jj=0; jj<dxfPolyline.length; jj++) {
						// Polylines with zero 2D length are dropped. Each one kept is tagged with
						// its layer name and passed through removeSamePointExactly before it is
						// stored.
						if (dxfPolyline[jj].getLength2D() <= 0) {
							continue;
						}
						Polyline3s polyline3s = new Polyline3s(dxfPolyline[jj].getCount()
								, dxfPolyline[jj].getX(), dxfPolyline[jj].getY(), dxfPolyline[jj].getZ()
								, layerNameContour);
						polyline3s.removeSamePointExactly();
						listPolyline3s.add(polyline3s);
					}

					Polyline3s arrayPolyline3s[] = Polyline3sUtil.systemArraycopy(listPolyline3s);
					// A null array adds nothing for this layer, and no count is reported.
					if ( arrayPolyline3s != null ) {
						landReport.report(Reportable.REPORT, " " + dxfData.getFileName() + " "
							+ "レイヤ=[" + layerNameContour + "] "
							+ "ポリライン数=" + Fmt.insertComma(arrayPolyline3s.length));

						arrayList.add(arrayPolyline3s);
					}
				}
				else {
					landReport.report(Reportable.ATTENTION, dxfData.getFileName() + " レイヤ「" + layerNameContour + "」にはポリラインがありません");
				}
			}
		}//end for (int ii=0; ii<dwgLayerNameContour.length; ii++) {

		// When no layer produced polylines, a warning is reported and no XML file is written for
		// this input.
		if (arrayList.isEmpty()) {
			landReport.report(Reportable.WARNING, fileOpenDxf.getName() + "には等高線として指定されたレイヤにポリラインがありません");
			return;
		}

		Object arrayObject[] = arrayList.toArray();
		// arrayContour keeps the dialog's layer order, with one row per layer that produced
		// polylines.
		Polyline3s arrayContour[][] = new Polyline3s[arrayObject.length][];
		//ArrayListのtoArrayメソッドの戻り値はObject配列であり、
		//そのままキャストすると「ClassCastException」例外が発生するため、要素をコピーする。
		System.arraycopy(arrayObject, 0, arrayContour, 0, arrayObject.length);

		boolean outputContour = landXmlContourFromDxf0Dialog.isOutputContour();
		boolean outputVertex = landXmlContourFromDxf0Dialog.isOutputVertex();
		boolean outputTin = landXmlContourFromDxf0Dialog.isOutputTin();

		Point3s arrayVertex[] = null;
		// Vertices and the TIN are computed only when requested; otherwise they stay null for the
		// writer.
		if (outputVertex) {
			arrayVertex = Point3sUtil.createPoint3sFromPolyline3s(arrayContour, true);
		}

		TriPoint arrayTin[] = null;
		// The TIN is built from all layers' polylines merged into one array. If no tile is
		// returned, arrayTin stays null and the write still goes ahead.
		if (outputTin) {
			TriPointTile triPointTile = TINUtil.createTriPointTile(
				Polyline3sUtil.toSingleArray(arrayContour)
				, null, false, false
				, appMediator.getLandFrame()
			);
			if ( triPointTile != null ) {
				arrayTin = triPointTile.getTriPointArray();
			}
		}

		// Totals the polylines across layers for the check-info label; layers of 120 and 35
		// polylines give 155.
		int polyline3sCountAll = 0;
		for (int ii=0; ii<arrayContour.length; ii++) {
			Chk.wrt("LandXmlContourFromDxf0Action::process03 polyline3s.length = " + Fmt.insertComma(arrayContour[ii].length));
			polyline3sCountAll+= arrayContour[ii].length;
		}

		// The box spans every contour in the file. Its rectangle and the point from createPoint3d
		// are recorded under the current consecutiveConfirm number; rectDataExpand is not widened
		// here.
		Rect3d rect3d = new Rect3d();
		for (int ii=0; ii<arrayContour.length; ii++) {
			rect3d.expand(arrayContour[ii]);
		}
		Polyline3d boxRectangle = rect3d.createPolyline3dBox1();
		Point3d argb = rect3d.createPoint3d();
		consecutiveConfirm++;
		detailCheckInfo.addInfo(
			consecutiveConfirm
			, fileOpenDxf.getName()
				+ " 等高線の総数=" + Fmt.insertComma(polyline3sCountAll)
			, boxRectangle
			, argb, boxRectangle);

		// Contours are passed only when outputContour is set, while vertices and the TIN are
		// already null when their options are off. hasLicense is passed through to the writer.
		LandXmlWriter.writeLandXml(
			arrayVertex
			, null
			, (outputContour ? arrayContour : null)
			, arrayTin
			, null

			, landXmlContourFromDxf0Dialog.getSchemaVersion()
			, landXmlContourFromDxf0Dialog.getStringDate()
			, landXmlContourFromDxf0Dialog.getStringTime()
			, null
			, hasLicense
			, saveXmlFile
			, landReport
		);

	}

}
