/*
 * Turns SIM survey files into TIN triangle text files, either one chosen file or every SIM file in
 * a folder. processDialog settles the licence flag and shows the reused dialog, and process00 then
 * runs the chain process01, process02, process03, process04. Along that chain the dialog's
 * selections decide which SIM data feed the TINCreator, and the triangles collected in a
 * TriPointTile are written out by TINTxtWriterUtil. processDialog must run before process00,
 * because process02 and process04 read simToTin0Dialog, which only processDialog creates.
 */
package ixdefen.main.sim;

import java.io.File;

import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMFileUtil;
import ixdefen.file.sim.SIMReadUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINTxtWriterUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Monitor;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class SIMToTin0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	/**
	 * Menu name, also used as the dialog title
	 */
	private static final String MENU_NAME = "SIMA\u5171\u901a\u30d5\u30a9\u30fc\u30de\u30c3\u30c8\u304b\u3089TIN\u4f5c\u6210";
	/**
	 * Built on the first processDialog call and reused afterwards; process02 and process04 read
	 * the selected sources and paths from it.
	 */
	private SIMToTin0Dialog simToTin0Dialog;

	/***************************************************************
	 * SIMToTin0Action: constructor
	 **************************************************************/
	public SIMToTin0Action(boolean b, AppMediator mediator) {
		super(MENU_NAME, b, mediator);
	}

	//##############################################
	// SIMToTin0Action body
	
	/****************************************************************
	 * processDialog();
	 ***************************************************************/
	@Override
	public boolean processDialog() {
		// Each of the three checks can only set hasLicense to true; nothing in this method sets it
		// back to false.
		if (OptOpt.option_takasaki_co_jp_20200430())
			this.hasLicense = true;
		if (OptOpt.option_tac_e_co_jp_20241223())
			this.hasLicense = true;
		if (AppOpt.isLicenseOK())
			this.hasLicense = true;

		// Without a licence the user must accept the confirm dialog to go on; declining returns
		// false before any dialog or file work, and the flag is later passed to the writer.
		if (!hasLicense) {
			if (appMediator.showConfirmDialog(MENU_NAME, "\u30e9\u30a4\u30bb\u30f3\u30b9\u304c\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u306a\u3044\u306e\u3067\u3001\u4e00\u90e8\u306e\u4e09\u89d2\u30dd\u30ea\u30b4\u30f3\u3057\u304b\u4fdd\u5b58\u3057\u307e\u305b\u3093")) {
				;
			} else {
				return false;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, initializes, packs and centres the dialog on the land frame;
		// later calls only call initialize on the same dialog.
		if (simToTin0Dialog == null) {
			simToTin0Dialog = new SIMToTin0Dialog(MENU_NAME, appMediator);
			simToTin0Dialog.initialize();
			simToTin0Dialog.pack();
			simToTin0Dialog.setLocationToCenter(landFrame);
		} else {
			simToTin0Dialog.initialize();
		}

		simToTin0Dialog.setVisible(true);
		Chk.wrt("SIMToTin0Action::processDisplay pass 1");
		// Only a dialog that reports isOK lets processing continue.
		if (!simToTin0Dialog.isOK())
			return false;

		return true;
	}

	/****************************************************************
	 * process00();
	 **************************************************************/
	@Override
	public boolean process00(CheckInfo temporaryCheckInfo, CheckInfo checkInfo, Rect3d clipBox) {
		// Always returns true, even when process02 stopped early after a warning or a failed read.
		process01(temporaryCheckInfo, checkInfo, clipBox);
		return true;
	}

	/***************************************************************
	 * process01
	 **************************************************************/
	private void process01(CheckInfo temporaryCheckInfo, CheckInfo checkInfo, Rect3d clipBox) {
		process02();
	}

	/***************************************************************
	 * process02
	 **************************************************************/

	private void process02() {
		// The dialog fills this object's options; process04 feeds fields when option 128 is set
		// and points when option 64 is set.
		TINCreateInfo createInfo = new TINCreateInfo(16);
		simToTin0Dialog.getOptions(createInfo);
		// The run stops with a warning when none of the five sources (option 128, option 64,
		// route, vertical, cross) is selected, so no file is read.
		if (!createInfo.getOption(128)
			&& !createInfo.getOption(64)
			&& (!simToTin0Dialog.isRoute())
			&& (!simToTin0Dialog.isVertical())
			&& (!simToTin0Dialog.isCross())
			) {
			appMediator.showWarningDialog(
				menuName,
				"\u30c0\u30a4\u30a2\u30ed\u30b0\u3067\u3001\u53c2\u7167\u3059\u308b\uff13\u6b21\u5143\u30c7\u30fc\u30bf\u304c\u9078\u629e\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
			return;

		}

		// A false result means folder mode, and in that mode both paths are used as folders.
		if (!simToTin0Dialog.isFileOrFolderFile()) {
			// Folder mode: one output text file per SIM file
			File openDir = new File(simToTin0Dialog.getOpenSim());
			File saveDir = new File(simToTin0Dialog.getSaveTxt());

			// A null list ends the run; no output folder is created or checked here.
			File[] list = SIMFileUtil.listupSimFiles(openDir, landReport);
			if (list == null) {
				return;
			}

			for (int i = 0; i < list.length; i++) {
				// Progress text for the monitor; for the second of five files named a.sim it reads
				// "2 / 5 a.sim".
				measureString0 = (i + 1) + " / " + list.length + " " + list[i].getName();
				String name = StringUtil.getBodyName(list[i].getName());
				// Each output goes into saveDir, named from getBodyName of the SIM file name plus
				// ".txt".
				File outFile = new File(saveDir, name + ".txt");
				process03(createInfo, list[i], outFile);
				// Cancel is checked only after a file finishes, so the remaining files are then
				// skipped.
				if (measureCanceled)
					return;
			}
			return;
		} else {
			// Single file mode
			//=========================
			// Check the input file
			//
			File openFile = new File(simToTin0Dialog.getOpenSim());
			if (!openFile.exists()) {
				appMediator.showWarningDialog(
					"\u5165\u529b\u30d5\u30a1\u30a4\u30eb[" + openFile.getAbsolutePath() + "]\u304c\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			// A path that exists but is not a regular file, such as a folder, is rejected here.
			if (!openFile.isFile()) {
				appMediator.showWarningDialog("\u5165\u529b[" + openFile.getAbsolutePath() + "]\u306f\u30d5\u30a1\u30a4\u30eb\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
				return;
			}
			//==============================
			// Check the output file
			//
			String saveTxt = simToTin0Dialog.getSaveTxt();
			// A path that fails the txt extension check gets ".txt" appended, so "out" becomes
			// "out.txt".
			if (!StringUtil.isSameExtension(saveTxt, "txt")) {
				saveTxt = saveTxt + ".txt";
			}
			File saveFile = new File(saveTxt);
			// Only an existing directory is refused; an existing file at that path is not rejected
			// here.
			if (saveFile.exists() && saveFile.isDirectory()) {
				appMediator.showWarningDialog(
					"\u51fa\u529b[" + saveFile.getAbsolutePath() + "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u3059");
				return;
			}
			process03(createInfo, openFile, saveFile);
		}
	}

	/***************************************************************
	 * process03
	 **************************************************************/
	private void process03(TINCreateInfo createInfo, File simFile, File outFile) {
		SIMData simData = SIMReadUtil.readSimFile(simFile, appMediator.getLandFrame(), landReport);
		// A failed read returns null, and only this file is skipped; in folder mode the loop goes
		// on to the next one.
		if (simData == null) {
			return;
		}
		process04(createInfo, simFile, simData, outFile);
	}

	/****************************************************************
	 * process04
	 **************************************************************/
	private void process04(TINCreateInfo createInfo, File simFile, SIMData simData, File outFile) {
		// The SIM bounding box is merged into an empty Rect3d and then cut down to its X and Y
		// extent, because the TIN and the tile work in 2D.
		Rect3d bBox0 = new Rect3d();
		bBox0.union(simData.getBoundingBox());
		int count = simData.getPointCount();
		Rect2d bBox = new Rect2d(bBox0.minX, bBox0.minY, bBox0.maxX, bBox0.maxY);

		//=========================================
		// Feed the selected SIM data to the TIN creator
		//
		TINCreator tinCreator = new TINCreator(bBox, count, createInfo);
		// The selected sources are added one after another, so several of them can be combined in
		// one TIN.
		if (createInfo.getOption(128)) {
			simData.send3DFieldToProcessor(tinCreator);
		}
		if (createInfo.getOption(64)) {
			simData.send3DPointToProcessor(tinCreator);
		}
		if (simToTin0Dialog.isRoute()) {
			simData.send3DRouteToProcessor(tinCreator);
		}
		if (simToTin0Dialog.isVertical()) {
			simData.sendVerticalToProcessor(tinCreator);
		}
		if (simToTin0Dialog.isCross()){
			simData.sendCrossForTin(tinCreator);
		}

		// This counts the points actually fed in, not the SIM total; with fewer than three there
		// is no triangle, so nothing is written.
		if (tinCreator.getPointCount() < 3) {
			//================================
			// A TIN needs at least three vertices
			//
			landReport.report(
				Reportable.WARNING,
				simFile.getAbsolutePath()
					+ " TIN\u306e\u9802\u70b9\u3068\u306a\u308b\u70b9\u306e\u6570\u304c "
					+ tinCreator.getPointCount()
					+ " \u500b\u306a\u306e\u3067\u3001TIN\u3092\u4f5c\u6210\u3059\u308b\u4e8b\u304c\u3067\u304d\u307e\u305b\u3093");
			return;
		}

		landReport.report(Reportable.REPORT, simFile.getAbsolutePath() + " \u9802\u70b9\u306e\u6570: " + tinCreator.getPointCount());

		// setUp comes before getSideCount and createTIN, which report and use its result.
		tinCreator.setUp();
		{
			//============================================
			// Report the number of sides
			String report1 = simFile.getAbsolutePath() + " \u7dda\u5206\u306e\u6570: " + tinCreator.getSideCount();
			landReport.report(Reportable.REPORT, report1);
		}

		{
			//============================================
			// Progress monitor
			LandFrame landFrame = appMediator.getLandFrame();
			// The monitor watches tinCreator and is spawned before createTIN, so progress and
			// cancel are available during triangulation.
			Monitor monitor = new Monitor(tinCreator, menuName);
			monitor.spawn(landFrame);
		}

		// The tile capacity is twice the SIM point count, for example 2000 for 1000 points.
		TriPointTile tile = new TriPointTile (bBox, count * 2);

		//=============================================
		// create TIN
		//

		if (!tinCreator.createTIN(tile)) {
			if (tinCreator.isCanceled()) {
				landReport.report(Reportable.WARNING, "TIN\u4f5c\u6210\u304c\u30ad\u30e3\u30f3\u30bb\u30eb\u3055\u308c\u307e\u3057\u305f");
			} else {
				landReport.report(Reportable.WARNING, "TIN\u4f5c\u6210\u306b\u5931\u6557\u3057\u307e\u3057\u305f");
			}

			//================================
			// Clear the TIN result

			appMediator.setTinResult(null, null, null, null);
			return;
		}
		tinCreator.delete();

		TriPointUtil.reportAboutCreateTin(tile, this.landReport);

		// endAdd is called before getTriPointArray, which reads the finished triangles.
		tile.endAdd();
		TriPoint[] triPointArray = tile.getTriPointArray();
		// An empty or null triangle array gives a warning and no output file.
		if (triPointArray == null || triPointArray.length == 0) {
			landReport.report(Reportable.WARNING, simFile.getAbsolutePath() + " TIN\u304c\u4f5c\u6210\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f");
			return;
		}
		// The licence state from processDialog is handed to the writer together with the
		// triangles.
		TINTxtWriterUtil.saveTinTxt(triPointArray, outFile, hasLicense, landReport);
	}

}
