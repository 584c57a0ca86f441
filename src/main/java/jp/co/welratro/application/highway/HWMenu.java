/*
 * Adds five menus to the application's menu bar, labelled CSV, data conversion, SHP inspection,
 * SHP editing and TIN. Each menu holds action objects built with true and the shared AppMediator.
 * Items appear in the order they are added, and addSeparator splits the conversion, inspection and
 * editing menus into groups.
 */
package jp.co.welratro.application.highway;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

import ixdefen.main.AppMediator;
import ixdefen.main.txt.TXTCompareToTxtAction;

public class HWMenu {
	/**
	 * Every call appends a further full set of menus with new action instances, so it is meant to
	 * run once per menu bar.
	 */
	public static void addMenuToMenubar(JMenuBar menuBar, AppMediator appMediator) {
		// < csv > -----------------------------------------------------------------------------------
		JMenu menuCsv=new JMenu("CSV");
		menuCsv.add(new HWCheckCsvDomain0Action(true, appMediator));
		menuBar.add(menuCsv);

		// < csvToshp > -----------------------------------------------------------------------------------
		JMenu menuConvertFormat=new JMenu("データ変換");
		menuConvertFormat.add(new HWCsvToShp0Action(true, appMediator));
		menuConvertFormat.add(new HWShpToCsv0Action(true, appMediator));
		menuConvertFormat.addSeparator();
		// This item comes from the ixdefen.main.txt package, unlike the other items, which belong
		// to this package.
		menuConvertFormat.add(new TXTCompareToTxtAction(true, appMediator));
		menuBar.add(menuConvertFormat);

		// < shpVerify > -----------------------------------------------------------------------------------
		JMenu menuShpVerify=new JMenu("SHP検査");
		menuShpVerify.add(new HWCheckShpDangle0Action(true, appMediator));
		menuShpVerify.add(new HWCheckShpLinkNetwork0Action(true, appMediator));
		menuShpVerify.add(new HWCheckShpLinkCross0Action(true, appMediator));
		menuShpVerify.add(new HWCheckShpLinkNode0Action(true, appMediator));
		menuShpVerify.add(new HWCheckShpLinkOverlap0Action(true, appMediator));
		menuShpVerify.add(new HWCheckShpNodeNear0Action(true, appMediator));
		menuShpVerify.add(new HWCheckShpLinkRattle0Action(true, appMediator));
		menuShpVerify.add(new HWCheckShpLinkHorizontalAngle0Action(true, appMediator));
		menuShpVerify.add(new HWCheckShpLinkSegmentLength0Action(true, appMediator));
		menuShpVerify.add(new HWCheckShpCoveringAreaLink0Action(true, appMediator));
		menuShpVerify.add(new HWCheckShpLotJoining0Action(true, appMediator));
		menuShpVerify.addSeparator();
		// The items after this separator form a second group in the inspection menu.
		menuShpVerify.add(new HWCheckShpDuplicateId0Action(true, appMediator));
		menuShpVerify.add(new HWCheckShpLanePointWidth0Action(true, appMediator));
		menuBar.add(menuShpVerify);
		
		// < editShpFile > -----------------------------------------------------------------------------------
		JMenu menuEditShpFile=new JMenu("SHP編集");
        menuEditShpFile.add(new HWEditShpInsertPoint0Action(true, appMediator));
		menuEditShpFile.add(new HWEditShpDividePolyline0Action(true, appMediator));
		menuEditShpFile.add(new HWEditShpConnect0Action(true, appMediator));
		menuEditShpFile.addSeparator();
        // This item sits in the editing menu, below a separator, even though its class name
        // follows the check naming used in the inspection menu.
        menuEditShpFile.add(new HWCheckShpDiffPoly0Action(true, appMediator));
		menuBar.add(menuEditShpFile);

		// < tin > -----------------------------------------------------------------------------------
        JMenu menuTin=new JMenu("TIN");
        menuTin.add(new HWTinCreate2Action(true, appMediator));
        menuBar.add(menuTin);

	}
}
