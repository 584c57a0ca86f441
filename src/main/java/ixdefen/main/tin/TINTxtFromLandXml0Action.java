/*
 * Converts LandXML TIN surfaces into TIN text files. processDialog must run first: it settles the
 * licence flag, creates or reuses the dialog and checks the input path. process00 then hands off
 * to processFiles, which handles one file or every .xml file in a folder. For each XML document,
 * processXmlFile gathers triangles from every TIN Definition through addTriangles and writes them
 * with TINTxtWriter. The dialog, licence flag, cancel flag, report sink and point counter are
 * instance state shared by these calls.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtWriter;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * LandXML(TIN)からTIN(.txt)を作成する画面を開き、変換を実行する
 */
public class TINTxtFromLandXml0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/**  メニュー名 */
	private static final String MENU_NAME = "LandXML(TIN)からTIN(.txt)";

	/**  入力ダイアログ */
	private TINTxtFromLandXml0Dialog tinTxtFromLandXml0Dialog;

	/** コンストラクタ
	 * @param hasLicense  true:有償版   false：無償版
	 * */
	public TINTxtFromLandXml0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, appMediator);
		// hasLicense is an inherited field, and processDialog can still raise it to true later.
		this.hasLicense = hasLicense;
	}



	/**
	 * ダイアログを表示する<BR>
	 * @return ダイアログでokボタンが押されたときはtrue<BR>
	 */
	@Override
    public boolean processDialog() {

		// If any of these option checks is true, the action runs as licensed. Nothing here sets
		// hasLicense back to false, so once raised it stays true for later runs of this action.
		if (OptOpt.option_socken_jp_20180511())   hasLicense = true;
		if (OptOpt.option_toa_ct_co_jp_20180922())   hasLicense = true;
		if (OptOpt.option_pasco_20201109_1())   hasLicense = true;
		if (OptOpt.option_pasco_20201109_2())   hasLicense = true;
		if (OptOpt.option_pasco_20201109_3())   hasLicense = true;
		if (OptOpt.option_pasco_co_jp_20210917())   hasLicense = true;
		if (OptOpt.option_c_aas_co_jp_20220211())   hasLicense = true;
		if (OptOpt.option_sairs_co_jp_20220519())   hasLicense = true;
		if (OptOpt.option_kyoutou_co_jp_20260219())   hasLicense = true;


		// An unlicensed user must confirm the reduced output. Declining aborts before the dialog
		// is shown.
		if ( !hasLicense) {
		 if (! appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の三角ポリゴンしか保存しません")) {
	        return false;
	     }
	    }


		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred on the frame only the first time. Later calls
		// only reinitialize it, so it keeps its earlier position.
		if (tinTxtFromLandXml0Dialog == null) {
			tinTxtFromLandXml0Dialog = new TINTxtFromLandXml0Dialog(MENU_NAME, appMediator);
			tinTxtFromLandXml0Dialog.initialize();
			tinTxtFromLandXml0Dialog.pack();
			tinTxtFromLandXml0Dialog.setLocationToCenter(landFrame);
		}
		else {
			tinTxtFromLandXml0Dialog.initialize();
		}

		//               ダイアログを表示する
		tinTxtFromLandXml0Dialog.setVisible(true);

		//   OKボタンが押されたか
		if ( ! tinTxtFromLandXml0Dialog.isOK()) {
			return false;
		}

		// The path may name a file or a folder, depending on the dialog mode, so only existence is
		// checked here. The file-versus-folder checks happen in processFiles.
		String bookPath =  tinTxtFromLandXml0Dialog.getOpenXml();
		File xmlFile = new File(bookPath  );
		if ( ! xmlFile.exists()) {
			appMediator.showWarningDialog("入力の[" + bookPath  + "]がありません");
    		return false;
    	}


		return true;
	}







	/**
	 * 各ファイルを処理する<BR>
	 * @param bounds2d 読み込んだ座標の範囲<BR>
	 */
	@Override
    public boolean process00(CheckInfo xxxxxCheckInfo, CheckInfo coordXYInfo, Rect3d bounds2d) {

		 //    ファイルを処理する
        processFiles(xxxxxCheckInfo, coordXYInfo, bounds2d);

		// Returns true even when processFiles stopped early on a warning.
		return true;
	}


	/** [3]Xmlファイルを開いて処理する
	 *   結果をtxtファイルに書き出す
	 */
	private void processFiles(CheckInfo pointInfo, CheckInfo otherInfo, Rect3d bounds) {

		//ダイアログで、ファイル指定になっているとき
		if ( tinTxtFromLandXml0Dialog.isFileOrFolderFile()) {
			// Existence is checked again because processFiles can be reached without going through
			// processDialog's check.
			File xmlFile = new File(tinTxtFromLandXml0Dialog.getOpenXml());
			if ( !xmlFile.exists() ) {
				appMediator.showWarningDialog( "入力ファイル["
				 + xmlFile.getAbsolutePath() + "]がありません");
				return;
			}
			if ( !xmlFile.isFile() ) {
				appMediator.showWarningDialog( "入力["
				 + xmlFile.getAbsolutePath() + "]はファイルではありません");
				return;
			}

			String txtooPath     = tinTxtFromLandXml0Dialog.getSaveTxt();

			// Appends .txt when the extension is not txt. For example "out" becomes "out.txt" and
			// "out.csv" becomes "out.csv.txt".
			if ( ! StringUtil.isSameExtension(txtooPath , "txt")) {
				 txtooPath  = txtooPath + ".txt";
			}
			File txtooFile = new File(txtooPath);

			// An existing directory is rejected. An existing plain file is passed on to the
			// writer.
			if ( txtooFile.exists() && txtooFile.isDirectory()) {
				appMediator.showWarningDialog( "出力["
				 + txtooFile.getAbsolutePath() + "]はフォルダです");
				return;
			}

			processXmlFile(xmlFile, txtooFile, pointInfo, otherInfo, bounds);
		}

		else { //   ダイアログで、フォルダ指定されたとき
			File xmlDir = new File(tinTxtFromLandXml0Dialog.getOpenXml());
			File txtDir = new File(tinTxtFromLandXml0Dialog.getSaveTxt());
			// A null result ends the folder run with no further message here.
			File[] xmlFiles = XMLUtil.listXmlFiles(xmlDir, landReport);
			if (xmlFiles == null) {
				return;
			}
			for (int i = 0; i < xmlFiles.length; i++) {
				 // Builds progress text such as "2 / 5 site.xml" for the progress display.
				 measureString0 = "" + (i + 1) + " / " + xmlFiles.length + " " + xmlFiles[i].getName();

				 // Only names ending in xml are converted. Each output goes into the output folder
				 // under the same base name, so "site.xml" becomes "site.txt".
				 if (StringUtil.isSameExtension(xmlFiles[i].getName(), "xml")) {
					String bodyName = StringUtil.getBodyName(xmlFiles[i].getName());
				    File txtFile = new File(txtDir, bodyName + ".txt");
				    processXmlFile(xmlFiles[i], txtFile, pointInfo, otherInfo, bounds);
				 }

				 // Cancellation is checked only between files, so the current file always finishes
				 // first.
				 if ( measureCanceled) break;
			 }
		 }

		// Runs in both modes, so a cancelled folder run is reported once at the end.
		if ( measureCanceled) {
		   landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
		}

		return ;
	}

	/**  [3]Xmlファイルの中身を読み込み、TINの三角形をtxtファイルに書き出す
	 * */
	private void processXmlFile(File xmlFile, File txtFile, CheckInfo pointInfo, CheckInfo otherInfo, Rect3d bounds) {
			landReport.report(Reportable.REPORT,  xmlFile.getAbsolutePath() + " ... ");

		 //   XMLファイルを読み込む
		Document doc = XMLUtil.readXmlFile(xmlFile, landReport);
		// If reading fails, only a debug line is written and no output file is produced.
		if (doc == null) {
			Chk.wrt( "TINTxtFromLandXml0Action::process02 fail read " + xmlFile.getAbsolutePath() );
			return ;
		}
		Chk.wrt( "TINTxtFromLandXml0Action::process02 OK read " + xmlFile.getAbsolutePath() );

		NodeList nodeList = doc.getElementsByTagName("Definition");
		if (nodeList == null) {
			landReport.report(Reportable.WARNING, xmlFile.getAbsolutePath() + "には要素「Definition」がありません");
			return;
		}

		Chk.wrt( "TINTxtFromLandXml0Action::process02 nodeList.getLength()=" + nodeList.getLength() );

		// One list collects triangles from every TIN Definition in the file, so they all end up in
		// a single output file.
		ArrayList triangles = new ArrayList(1000000);
		for (int ii = 0; ii < nodeList.getLength(); ii++) {
		  Element elm = (Element)nodeList.item(ii);

		  String surfType = XMLUtil.getFirsetAttributeString(elm, "surfType", "");
		  Chk.wrt( "TINTxtFromLandXml0Action::process02　ii=" + ii );
		  // The match ignores case, so "tin" also counts. Definitions with any other surfType are
		  // skipped.
		  if ( surfType != null && surfType.compareToIgnoreCase("TIN") == 0) {
			  addTriangles(xmlFile, elm, triangles, pointInfo, otherInfo, bounds);
		  }
		}

		//   読み込んだ三角形があるとき
		if ( ! triangles.isEmpty()) {
		  TINTxtWriter worker = new TINTxtWriter(triangles);
		  // Without a licence the writer is asked to restrict how many triangles it saves.
		  boolean restrictNumber = ! hasLicense;

		  boolean flag = worker.writeTxtFile(txtFile.getAbsolutePath(), true, false, landReport, restrictNumber);
		  if ( flag ) {
			// The reported count is the size of the whole list, even when restrictNumber was
			// passed to the writer.
			landReport.reportSave(txtFile, "三角ポリゴンの数=" + triangles.size());
		  }
		}

		return ;
	}


	/* 指定した要素の内容から三角形リストを作成して返す */
	private void addTriangles(File xmlFile, Element definElm, ArrayList triangles, CheckInfo pointInfo, CheckInfo otherInfo, Rect3d bounds) {

		// getElementsByTagName searches all descendants of the Definition, not only its direct
		// children.
		NodeList nodeListP = definElm.getElementsByTagName("P");
		if (nodeListP == null) {
			Chk.wrt( "TINTxtFromLandXml0Action::process03 null nodeListP" );
			landReport.report(Reportable.WARNING, xmlFile.getAbsolutePath() + "の要素「Definition」には要素「P」がありません");
		    return ;
		}
		int lengthP = nodeListP.getLength();
		landReport.report(Reportable.REPORT, " 要素「Definition」の要素「P」の数 = " + lengthP);
		Chk.wrt( "TINTxtFromLandXml0Action::process03 lengthP=" + lengthP );

		NodeList nodeListF = definElm.getElementsByTagName("F");
		if (nodeListF == null) {
			Chk.wrt( "TINTxtFromLandXml0Action::process03 null nodeListF" );
			landReport.report(Reportable.WARNING, xmlFile.getAbsolutePath() + "の要素「Definition」には要素「F」がありません");
			return ;
		}
		int lengthF = nodeListF.getLength();
		landReport.report(Reportable.REPORT, " 要素「Definition」の要素「F」の数 = " + lengthF);
		Chk.wrt( "TINTxtFromLandXml0Action::process03 nodeListF.getLength()=" + nodeListF.getLength() );

		boolean listing = tinTxtFromLandXml0Dialog.isListupPoint();

		// Maps each point id to its coordinates. If an id appears twice, the later point replaces
		// the earlier one.
		HashMap pointMap = new HashMap(lengthP);
		for (int i = 0; i < lengthP; i++) {
			Element eleP = (Element)nodeListP.item(i);
			String vertexID = XMLUtil.getFirsetAttributeString(eleP, "id", "");
			  String text = XMLUtil.getTextString(eleP);
			  String[] parsed = StringUtil.parseSpaceToStrinng(text);

				// 1番目の値をy、2番目の値をxとして読む
				double x = StringUtil.parseDouble(  parsed[1]);
				double y = StringUtil.parseDouble(  parsed[0]);
				double z = StringUtil.parseDouble(  parsed[2]);

				Point3d point3d = new Point3d(x, y, z);
				pointMap.put(vertexID, point3d);

				if ( listing ) {
					// consecutiveChecked is an inherited counter that is never reset here. Listed
					// points are therefore numbered continuously across Definitions and files.
					consecutiveChecked++;
					pointInfo.addInfo(consecutiveChecked, "id=" + vertexID, point3d, point3d);

				}
				// Bounds grow with every parsed point, including points that no face uses.
				bounds.expand(x, y, z);
		  }

		for (int i = 0; i < lengthF; i++) {

		   Element eleF = (Element)nodeListF.item(i);
		   String text = XMLUtil.getTextString(eleF);
		   String[] parsed = StringUtil.parseSpaceToStrinng(text);


		   // Each F element holds three point ids, such as "1 2 3", which are looked up in
		   // pointMap.
		   String v1 = parsed[0];
		   String v2 = parsed[1];
		   String v3 = parsed[2];


		   Point3d point3d1 = (Point3d)pointMap.get(v1);
		   Point3d point3d2 = (Point3d)pointMap.get(v2);
		   Point3d point3d3 = (Point3d)pointMap.get(v3);

		   // Each vertex is cloned so every triangle owns its own Point3d instead of sharing the
		   // object stored in pointMap.
		   TriPoint triPoint = new TriPoint((Point3d)point3d1.clone(), (Point3d)point3d2.clone(), (Point3d)point3d3.clone());
		   triangles.add(triPoint);

		}

	}





}
