/*
 * Compares LEM elevation grids with gridded point text files that share the same base name and
 * reports each cell where the two elevations differ. processDialog collects the paths through a
 * reusable dialog. process00 then passes through process01 and process02, which check the inputs,
 * and process03 pairs the files by body name. process04 reads each pair into RectGridXY grids and
 * records both extents in confirmInfo. The two process05 passes walk each grid's own cells, and
 * every mismatch adds a warning with a numbered entry. process02 reads the dialog field, so
 * processDialog must have run first.
 */
package ixdefen.main.lem;

import java.io.File;

import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class LEMDiffFromGridTxt0Action extends WelraTroAction {

	private static final long   serialVersionUID  = 1L;
	private static final String MENU_NAME         = "グリッド(.txt)とLEMを比較";

	/**
	 * Created on the first processDialog call and reused afterwards; process02 dereferences it
	 * without a null check.
	 */
	private LEMDiffFromGridTxt0Dialog lemDiffFromGridTxt0Dialog;

	public LEMDiffFromGridTxt0Action(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {

		// Only a warning is shown; the run still continues without a license.
		if(!AppOpt.isLicenseOK()){
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します");
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog over the main frame; later calls
		// reuse the same window and only call initialize again.
		if(lemDiffFromGridTxt0Dialog == null) {
			this.lemDiffFromGridTxt0Dialog = new LEMDiffFromGridTxt0Dialog(MENU_NAME, this.appMediator);
			this.lemDiffFromGridTxt0Dialog.initialize();
			this.lemDiffFromGridTxt0Dialog.pack();
			this.lemDiffFromGridTxt0Dialog.setLocationToCenter(landFrame);
		} else {
			this.lemDiffFromGridTxt0Dialog.initialize();
		}
		this.lemDiffFromGridTxt0Dialog.setVisible(true);

		if(!this.lemDiffFromGridTxt0Dialog.isOK()) return false;
		return true;
	}

	@Override
	public boolean process00(CheckInfo warnInfo, CheckInfo confirmInfo, Rect3d bounds) {

		// bounds is not used, and true is returned even when process02 stopped early on a warning.
		process01(warnInfo,confirmInfo);

		return true;
	}

	public void process01(CheckInfo warnInfo, CheckInfo confirmInfo) {

		process02(warnInfo,confirmInfo);


	}

	public void process02(CheckInfo warnInfo, CheckInfo confirmInfo) {

		final String openLem   = lemDiffFromGridTxt0Dialog.getOpenLem();

		// A missing or nonexistent input stops the run here with a warning, and no comparison
		// takes place.
		if(openLem == null || openLem.length() == 0 ){
			appMediator.showWarningDialog("入力LEMファイルが指定されていません");
			return;
		}

		File openLemFile = new File(openLem);
		if(!openLemFile.exists()) {
			appMediator.showWarningDialog("ファイル["+openLem+"]がありません");
			return;
		}


		final String openTxt   = lemDiffFromGridTxt0Dialog.getOpenTxt();

		if(openTxt == null || openTxt.length() == 0 ){
			appMediator.showWarningDialog("入力フTXTァイルが指定されていません");
			return;
		}
		File openTxtFile = new File(openTxt);
		if(!openTxtFile.exists()) {
			appMediator.showWarningDialog("ファイル["+openTxt+"]がありません");
			return;
		}

		//保存を指定したフォルダを取得
		String saveLem = lemDiffFromGridTxt0Dialog.getSaveLem();
		File saveLemFile = new File (saveLem);

		process03(openLemFile,openTxtFile,saveLemFile,warnInfo,confirmInfo);

	}

	private void process03(File openLemFile,File openTxtFile, File saveLemFile,
			CheckInfo warnInfo,CheckInfo confirmInfo){

		File [] lemFiles = LEMFileUtil.listupLemFiles(openLemFile,landReport);
		// Null or empty listings end the run without a warning of their own; any message would
		// come from the listing utility through landReport.
		if(lemFiles == null || lemFiles.length == 0) {
			return;
		}

		File [] txtFiles = TXTFileUtil.listupTxtFiles(openTxtFile,landReport);
		if(txtFiles == null || txtFiles.length == 0) {
			return;
		}

		for(int i = 0; i < lemFiles.length; i++){

			// Progress text such as "2 / 5 a.lem", 1-based.
			measureString0 = (i+1)+" / "+lemFiles.length + " "+ lemFiles[i].getName();

			String bodyNameLem = StringUtil.getBodyName(lemFiles[i].getName());

			for(int j = 0; j < txtFiles.length; j++){

				//lemファイルと名前が同じもののみ扱う
				String bodyNameTxt = StringUtil.getBodyName(txtFiles[j].getName());
				// Pairing is an exact body-name match, so a.lem pairs with a.txt, and every text
				// file with that body name is compared.
				if( bodyNameLem.compareTo(bodyNameTxt) != 0 ) continue;
				process04(lemFiles[i],txtFiles[j],warnInfo,confirmInfo);
			}

			// Cancel is checked only after all text files for the current LEM are done, so it
			// takes effect between LEM files.
			if(measureCanceled) return;

		}

	}

	private void process04 (File lemFile,File txtFile,CheckInfo warnInfo,CheckInfo confirmInfo){

		boolean elevMask = true;
		boolean attrMask = true;
		boolean waterMask = true;
		double validNumber = -888.8d;
		double elevLand   = -999.9d;

		RectGridXY rectGridXyLem = LEMReadUtil.readLemFileToRectGridXY(
			lemFile,
			elevMask,attrMask,waterMask,
			validNumber, elevLand,
			landReport);

		if(rectGridXyLem == null) return;
		Chk.wrt("LEMDiffFromGridTxt0Action::process04 read " + lemFile.getAbsolutePath());


		Rect3d rect3dLem = rectGridXyLem.getRect3d();
		Point3d minLem = rect3dLem.createPoint3d();
		Polyline3d boxPolylineLem = rect3dLem.createPolyline3dBox1();

		// Incremented once per LEM file read, so the LEM box and the TXT box below share one
		// confirm number.
		consecutiveConfirm++;
		confirmInfo.addInfo(
				consecutiveConfirm,
				"標高値が定義されているポイントの範囲"+lemFile.getName(),
				boxPolylineLem,minLem,
				boxPolylineLem);

		// The text points are gridded at the LEM X pitch so both grids use the same cell spacing;
		// with a pitch of 5.0, for example, text cells are 5.0 apart.
		double p = rectGridXyLem.getPitchX();
		Point3s[] ps = TXTReadPointUtil.readPointFile0(
				txtFile,
				1, 2, 3, true,
				p,
				0,this,
				landReport);
		if(ps == null) return;
		appMediator.showReportLastRow();

		Chk.wrt("LEMDiffFromGridTxt0Action::process04 point3d.length="+Fmt.insertComma(ps.length));

		RectGridXY rectGridXyTxt = RectGridXY.createRectGridXY(ps,p);

		// A null grid from the points ends this pair only; the loop in process03 continues.
		if(rectGridXyTxt == null) {
			Chk.wrt("DEMToFlowingDown3Action::process3 null rectGridXyTxt");
			return;
		}
		Chk.wrt("LEMDiffFromGridTxt0Action::process04 ok rectGridXyTxt");

		Rect3d r = rectGridXyTxt.getRect3d();
		Point3d min = r.createPoint3d();
		Polyline3d p3 = r.createPolyline3dBox1();

		confirmInfo.addInfo(
				consecutiveConfirm,
				"標高値が定義されているポイントの範囲"+txtFile.getName()+"点数="+Fmt.insertComma(ps.length),
				p3,min,
				p3);

		//格子の一致判定
		//格子の数値が同じかどうかも判定

		process05_lem_txt(lemFile,txtFile,rectGridXyLem,rectGridXyTxt,warnInfo,confirmInfo);

		// The second pass reaches text cells outside the LEM extent that the first pass never
		// visits; a mismatch inside both extents is reported once in each pass.
		process05_txt_lem(lemFile,txtFile,rectGridXyLem,rectGridXyTxt,warnInfo,confirmInfo);

	}

	private void process05_lem_txt(File lemFile,File txtFile,RectGridXY rectGridXyLem,RectGridXY rectGridXyTxt,
			CheckInfo warnInfo,CheckInfo confirmInfo){

		int numberX = rectGridXyLem.getNumberX();
		int numberY = rectGridXyLem.getNumberY();

		Chk.wrt("LEMDiffFromGridTxt0Action::process05_lem_txt numberX = "+numberX);
		Chk.wrt("LEMDiffFromGridTxt0Action::process05_lem_txt numberY = "+numberY);

		// p1 is filled from the LEM grid and p2 from the TXT grid at the same x,y; getAltitudeJust
		// writes z and returns false when the cell has no value.
		Point3d p1 = new Point3d();
		Point3d p2 = new Point3d();

		int countCh = 0;
		int countOk = 0;

		for(int i = 0; i < numberY; i++){
			for(int j = 0; j < numberX; j++){

				p1.x = p2.x = rectGridXyLem.getCoordX(j);
				p1.y = p2.y = rectGridXyLem.getCoordY(i);

				//lemの標高値がある
				if(rectGridXyLem.getAltitudeJust(p1) == false) continue;
				// An elevation of -999.0 is treated as no data and is left out of the checked
				// count.
				if(Geom3d.isSameZ(p1.z , -999.0)) continue;

				// A cell counted here but missing in the TXT grid is neither OK nor warned, so
				// countCh minus countOk minus warnings gives the cells missing in the text grid.
				countCh++;

				//同じ位置に、TXTで標高値がある

				if(rectGridXyTxt.getAltitudeJust(p2) == false) continue;

				// Elevations are compared with Geom3d.isSameZ rather than with ==.
				if(Geom3d.isSameZ(p1.z , p2.z)){
					countOk++;
					continue;
				}
				else{

					Chk.wrt("LEMDiffFromGridTxt0Action::process05_lem_txt not match elev for xx="+j+" yy="+i+" elevLem="+p1.z+" "+p2.z);

					// For LEM 12.30 and TXT 12.10 the reported difference is about 0.2, always
					// positive.
					double diff = Math.abs(p1.z - p2.z);
					Point3d po = new Point3d(p1.x,p1.y,p1.z);
					// A two-point vertical segment from the LEM z to the TXT z at the same x,y
					// marks where the gap is.
					Polyline3d pl = new Polyline3d(2);
					pl.add(p1.x,p1.y,p1.z);
					pl.add(p2.x,p2.y,p2.z);

					// The counter is shared by both passes, so every mismatch gets its own
					// sequence number.
					consecutiveChecked++;
					warnInfo.addInfo(
						consecutiveChecked,
						txtFile.getName()+"lemと異なるZ値があります Z値の差="+diff,
						pl,po,pl);

					continue;

				}

			}
		}

		Chk.wrt("LEMDiffFromGridTxt0Action::process05_lem_txt countCh = "+Fmt.insertComma(countCh));
		Chk.wrt("LEMDiffFromGridTxt0Action::process05_lem_txt countOk = "+Fmt.insertComma(countOk));

	}

	private void process05_txt_lem(File lemFile,File txtFile,RectGridXY rectGridXyLem,RectGridXY rectGridXyTxt,
			CheckInfo warnInfo,CheckInfo confirmInfo){

		// The walk uses the TXT grid's own dimensions and coordinates; points outside the LEM grid
		// fail the LEM lookup and are skipped.
		int numberX = rectGridXyTxt.getNumberX();
		int numberY = rectGridXyTxt.getNumberY();

		Chk.wrt("LEMDiffFromGridLem0Action::process05_txt_lem numberX = "+numberX);
		Chk.wrt("LEMDiffFromGridLem0Action::process05_txt_lem numberY = "+numberY);

		Point3d p1 = new Point3d();
		Point3d p2 = new Point3d();

		int countCh = 0;
		int countOk = 0;

		for(int i = 0; i < numberY; i++){
			for(int j = 0; j < numberX; j++){

				p2.x = p1.x = rectGridXyTxt.getCoordX(j);
				p2.y = p1.y = rectGridXyTxt.getCoordY(i);

				//txtの標高値がある
				if(rectGridXyTxt.getAltitudeJust(p2) == false) continue;

				//属性の5番目が-9999なら水域としてログに出す
				String tx = rectGridXyTxt.getAttribute(j,i);
				// A fifth comma field of "-9999" is only logged; the cell is still checked.
				if(tx != null){
					String [] t = StringUtil.parseCommaToString(tx);
					if(t.length >= 5) {
						if(t[4].compareTo("-9999") == 0){
							Chk.wrt("LEMDiffFromGridLem0Action::process05_txt_lem water");
						}
					}
				}

				// This no-data test runs after the water log, so a -999.0 cell can still log
				// water.
				if(Geom3d.isSameZ(p2.z , -999.0)) continue;

				countCh++;

				//同じ位置に、lemの標高値がある
				if(rectGridXyLem.getAltitudeJust(p1) == false) continue;

				if(Geom3d.isSameZ(p2.z , p1.z)){
					countOk++;
					continue;
				}
				else{

					Chk.wrt("LEMDiffFromGridLem0Action::process05_txt_lem not match elev for xx="+j+" yy="+i+" elevTxt="+p2.z+" "+p1.z);

					// Same absolute difference, but the segment below starts at the TXT point.
					double diff = Math.abs(p1.z - p2.z);
					Point3d po = new Point3d(p2.x,p2.y,p2.z);
					Polyline3d pl = new Polyline3d(2);
					pl.add(p2.x,p2.y,p2.z);
					pl.add(p1.x,p1.y,p1.z);

					consecutiveChecked++;
					warnInfo.addInfo(
						consecutiveChecked,
						lemFile.getName()+" txtと異なるZ値があります Z値の差="+diff,
						pl,po,pl);

					continue;

				}

			}
		}

		Chk.wrt("LEMDiffFromGridLem0Action::process05_txt_lem countCh = "+Fmt.insertComma(countCh));
		Chk.wrt("LEMDiffFromGridLem0Action::process05_txt_lem countOk = "+Fmt.insertComma(countOk));

	}


}
