package ixdefen.main;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import jp.co.welratro.application.powerline0.PowerLine0ToDxf0Action;
import jp.co.welratro.application.powerline1.PowerLine1ToDxf1Action;
import ixdefen.main.csv.CSVAddRgbFromOrtho0Action;
import ixdefen.main.csv.CSVAddTinTxtFileName0Action;
import ixdefen.main.csv.CSVCatenaryFromDxf0Action;
import ixdefen.main.csv.CSVCatenaryToIsolation0Action;
import ixdefen.main.csv.CSVCatenaryToVariousFormats0Action;
import ixdefen.main.csv.CSVCatenaryToVariousFormats1Action;
import ixdefen.main.csv.CSVCatenaryToVariousFormats2Action;
import ixdefen.main.csv.CSVCsvToCsv1Action;
import ixdefen.main.csv.CSVCsvToCsv2Action;
import ixdefen.main.csv.CSVCsvToCsv3Action;
import ixdefen.main.csv.CSVCsvToDxf0Action;
import ixdefen.main.csv.CSVCsvToPartCsv2Action;
import ixdefen.main.csv.CSVDeleteSameXyzAction;
import ixdefen.main.csv.CSVFilteringNoise0Action;
import ixdefen.main.csv.CSVFilteringNoise1Action;
import ixdefen.main.csv.CSVSheetToGridMeh0Action;
import ixdefen.main.csv.CSVSheetUpdateElev0Action;
import ixdefen.main.csv.CSVToFilteringCsv0Action;
import ixdefen.main.csv.CSVToFilteringCsv1Action;
import ixdefen.main.csv.CSVToImage01Action;
import ixdefen.main.csv.CSVToPowerLineCsv0Action;
import ixdefen.main.csv.CSVToPowerLineCsv2Action;
import ixdefen.main.csv.CSVToSheetCsv0Action;
import ixdefen.main.csv.CSVToSheetCsv1Action;
import ixdefen.main.csv.CSVToSheetInfo0Action;
import ixdefen.main.csv.CSVToSheetTin0Action;
import ixdefen.main.csv.CSVTransformFromBl0Action;
import ixdefen.main.csv.CSVTransformToBl0Action;
import ixdefen.main.dxf.DXFAddHachure0Action;
import ixdefen.main.dxf.DXFApproximatePolyline2Action;
import ixdefen.main.dxf.DXFConnectPolyline2Action;
import ixdefen.main.dxf.DXFConnectPolylineAction;
import ixdefen.main.dxf.DXFCreateTinLayerAction;
import ixdefen.main.dxf.DXFDangleCheck0Action;
import ixdefen.main.dxf.DXFDangleCheck1Action;
import ixdefen.main.dxf.DXFEditLayerPolylineAction;
import ixdefen.main.dxf.DXFFromFolderToFolder01Action;
import ixdefen.main.dxf.DXFInsidePolygon0Action;
import ixdefen.main.dxf.DXFPolygonUnion0Action;
import ixdefen.main.dxf.DXFPolylineToSheetShp0Action;
import ixdefen.main.dxf.DXFRecoverEntityAction;
import ixdefen.main.dxf.DXFRecoverPolylineAction;
import ixdefen.main.dxf.DXFShootCheck0Action;
import ixdefen.main.dxf.DXFTo3DFile0Action;
import ixdefen.main.dxf.DXFToImage0Action;
import ixdefen.main.dxf.DXFToImage1Action;
import ixdefen.main.dxf.DXFToSheetDxf1Action;
import ixdefen.main.dxf.DXFToSheetInfo0Action;
import ixdefen.main.dxf.DXFTransform2DAction;
import ixdefen.main.dxf.DXFTransformBl2XyAction;
import ixdefen.main.dxf.DXFTransformElevAction;
import ixdefen.main.dxf.DXFTransformHelmert0Action;
import ixdefen.main.dxf.DXFTranslate3DAction;
import ixdefen.main.dxf.DXFUnifyOneFile0Action;
import ixdefen.main.fgd.FGDDem2XyCsvAction;
import ixdefen.main.image.ImageOrthoAndPolygon0Action;
import ixdefen.main.image.ImageSplitToSheetAction;
import ixdefen.main.image.ImageToPowerLineImage0Action;
import ixdefen.main.image.ImageToPowerLineImage1Action;
import ixdefen.main.image.ImageToPowerLineImage2Action;
import ixdefen.main.image.ImageToPowerLineImageAction;
import ixdefen.main.image.ImageWorldFile0Action;
import ixdefen.main.kml.KMLFromDxf0Action;
import ixdefen.main.las.LASConvertFromCsv0Action;
import ixdefen.main.las.LASConvertFromCsv1Action;
import ixdefen.main.las.LASConvertToCsvAttr0Action;
import ixdefen.main.las.LASConvertToDxf0Action;
import ixdefen.main.las.LASDeleteSameXyz0Action;
import ixdefen.main.las.LASDeleteSameXyz1Action;
import ixdefen.main.las.LASDivideByClassification0Action;
import ixdefen.main.las.LASDivideByReturnNumber2Action;
import ixdefen.main.las.LASFilteringNoise0Action;
import ixdefen.main.las.LASFilteringNoise1Action;
import ixdefen.main.las.LASFilteringNoise2Action;
import ixdefen.main.las.LASFilteringNoise4Action;
import ixdefen.main.las.LASGetAltitudeDifference0Action;
import ixdefen.main.las.LASGetHighestPoint0Action;
import ixdefen.main.las.LASGetPointOverTin0Action;
import ixdefen.main.las.LASInsidePolygon0Action;
import ixdefen.main.las.LASIsolationFromPowerLine0Action;
import ixdefen.main.las.LASIsolationFromPowerLine1Action;
import ixdefen.main.las.LASIsolationFromPowerLine2Action;
import ixdefen.main.las.LASIsolationFromPowerLine3Action;
import ixdefen.main.las.LASIsolationFromPowerLine4Action;
import ixdefen.main.las.LASSetClassification0Action;
import ixdefen.main.las.LASToImage01Action;
import ixdefen.main.las.LASToMissingData0Action;
import ixdefen.main.las.LASToOneFile0Action;
import ixdefen.main.las.LASToPowerLineLas0Action;
import ixdefen.main.las.LASToSheetLas0Action;
import ixdefen.main.las.LASToSheetTin0Action;
import ixdefen.main.las.LASTranslate1Action;
import ixdefen.main.rnd.RNDFilteringNoise0Action;
import ixdefen.main.shp.SHPConvertCsv2SheetShpAction;
import ixdefen.main.shp.SHPCreateTinInsideSheetAction;
import ixdefen.main.shp.SHPListupFieldInfoAction;
import ixdefen.main.shp.SHPSheetToSheetTin0Action;
import ixdefen.main.tin.TINToImage0Action;
import ixdefen.main.tin.TINTxtFromLandXml0Action;
import ixdefen.main.tin.TINTxtToCheckedTxt0Action;
import ixdefen.main.tin.TINTxtToGridTxt0Action;
import ixdefen.main.tin.TINTxtToInclineInfo0Action;
import ixdefen.main.tin.TINTxtToLandXml0Action;
import ixdefen.main.tin.TINTxtToShp2Action;
import ixdefen.main.tin.TINTxtToSteepSlope2Action;
import ixdefen.main.tin.TINTxtToSteepSlopeAction;
import ixdefen.main.tin.TINTxtToTinDxf0Action;
import ixdefen.main.txt.TXTToMissingData0Action;
import ixdefen.main.txt.TXTToOneFile0Action;
import ixdefen.util.Chk;
import ixdefen.util.OptOpt;

/**
* ランドチェック使用者タイプ別のメニューを出力するためのクラス
*
*/
public class LandMenuBarSE_0 {

	/**
	 * Passed to every action constructor, so it has to hold its intended value before any add
	 * method is called.
	 */
	private AppMediator appMediator = null;

	/**
	* 傾斜区分メニューを追加する <br>
	*/
	private void add0059_SlopeDivision(JMenuBar mb, boolean test){

		// 試験時は強制的にtrue
		boolean b00 = false;
		// With test false, b00 stays false, so this group gets the enabling flag and the "＋"
		// marker only in test mode. The log line is written only in that case.
		if(test){
			Chk.wrt("LandMenuBarSE_0::add0059_SlopeDivision samplevendor20041022 is true");
			b00 = true;
		}

		String s00;
		if(b00) s00 = "＋";
		else s00 = "￤";

		// メニューを作成
		JMenu jm00 = new JMenu(s00 + "傾斜区分");

		jm00.add(new TINTxtToTinDxf0Action(b00, appMediator));
		jm00.add(new TINTxtToShp2Action(b00, appMediator));
		jm00.add(new TINTxtToSteepSlopeAction(b00, appMediator));
		jm00.add(new TINTxtToSteepSlope2Action(b00, appMediator));
		jm00.add(new TINTxtToInclineInfo0Action(b00, appMediator));
		jm00.add(new TINToImage0Action(b00, appMediator));

		// JMenuBar.add appends, so the order of these calls sets the left-to-right order of menus
		// in the bar. Every call builds new menus, so calling an add method twice on one bar adds
		// its menus twice.
		mb.add(jm00);
	}

	/**
	* レーザ差分解析用のメニューを追加する <br>
	*/
	private void add0060_LaserDifference(JMenuBar mb, boolean test){

		// オプション指定またはoptionAerotechで有効
		boolean b00 = false;
		// This group is enabled when the option check (44, 64) passes or optionAerotech() returns
		// true. The test flag below can only raise b00 to true, never reset it to false.
		if(OptOpt.hasOption(44, 64) ) b00 = true;
		// Only called when the option check failed; once b00 is true it stays true.
		if(b00 == false && OptOpt.optionAerotech()) b00 = true;

		// 試験時は強制的にtrue
		if(test) b00 = true;

		// Every menu title in this group carries this marker: "＋" when b00 is true, "￤" otherwise.
		String s00;
		if(b00) s00 = "＋";
		else s00 = "￤";


		// メニューを作成
		JMenu jm00 = new JMenu(s00 + "前処理");

		jm00.add(new LASToMissingData0Action(b00, appMediator));
		jm00.add(new TXTToMissingData0Action(b00, appMediator));
		jm00.add(new LASFilteringNoise0Action(b00, appMediator));
		jm00.add(new LASFilteringNoise4Action(b00, appMediator));
		jm00.add(new LASFilteringNoise1Action(b00, appMediator));
		jm00.add(new CSVFilteringNoise0Action(b00, appMediator));
		jm00.add(new CSVFilteringNoise1Action(b00, appMediator));

		// Separators only group items visually. Moving an action across one changes the layout,
		// not what the action receives.
		jm00.addSeparator();

		jm00.add(new LASConvertToDxf0Action(b00, appMediator));
		jm00.add(new CSVCsvToDxf0Action(b00, appMediator));

		jm00.addSeparator();

		jm00.add(new LASTranslate1Action(b00, appMediator));
		jm00.add(new CSVCsvToPartCsv2Action(b00, appMediator));
		jm00.add(new LASInsidePolygon0Action(b00, appMediator));

		jm00.addSeparator();

		jm00.add(new CSVCsvToCsv2Action(b00, appMediator));
		jm00.add(new CSVCsvToCsv3Action(b00, appMediator));

		jm00.addSeparator();

		jm00.add(new CSVToFilteringCsv1Action(b00, appMediator));
		jm00.add(new LASGetPointOverTin0Action(b00, appMediator));

		jm00.addSeparator();

		jm00.add(new LASConvertToCsvAttr0Action(b00, appMediator));
		jm00.add(new LASConvertFromCsv0Action(b00, appMediator));
		jm00.add(new LASConvertFromCsv1Action(b00, appMediator));

		jm00.add(new CSVAddRgbFromOrtho0Action(b00, appMediator));

		jm00.addSeparator();

		jm00.add(new CSVCsvToCsv1Action(b00, appMediator));

		jm00.addSeparator();

		jm00.add(new LASFilteringNoise2Action(b00, appMediator));
		jm00.add(new LASToOneFile0Action(b00, appMediator));

		// The label is passed explicitly here, while the other actions in this menu are built
		// without one.
		jm00.add(new CSVToFilteringCsv0Action("TXTを簡易フィルタリング", b00, appMediator));
		jm00.add(new TXTToOneFile0Action(b00, appMediator));
		jm00.add(new RNDFilteringNoise0Action(b00, appMediator));

		// Items appear in the order they were added, top to bottom.
		mb.add(jm00);

		// メニューを作成
		JMenu jm01 = new JMenu(s00 + "図郭情報");

		jm01.add(new CSVToSheetInfo0Action(b00, appMediator));
		jm01.add(new DXFToSheetInfo0Action(b00, appMediator));
		jm01.add(new CopyFileName1Action(b00, appMediator));

		jm01.addSeparator();

		jm01.add(new ImageWorldFile0Action(b00, appMediator));

		mb.add(jm01);

		// メニューを作成
		JMenu jm02 = new JMenu(s00 + "図郭別に分割");

		jm02.add(new CSVToSheetCsv0Action(b00, appMediator));
		jm02.add(new CSVToSheetCsv1Action(b00, appMediator));
		jm02.add(new DXFPolylineToSheetShp0Action(b00, appMediator));
		jm02.add(new DXFToSheetDxf1Action(b00, appMediator));
		jm02.add(new CSVToImage01Action(b00, appMediator));
		jm02.add(new ImageSplitToSheetAction(b00, appMediator));
		jm02.add(new LASToSheetLas0Action(b00, appMediator));

		jm02.addSeparator();
		// Another instance of this action class is already in 前処理. Each add builds its own object,
		// so the two menu items do not share one action instance.
		jm02.add(new LASToOneFile0Action(b00, appMediator));

		mb.add(jm02);

		// メニューを作成
		JMenu jm03 = new JMenu(s00 + "TIN作成");

		jm03.add(new SHPSheetToSheetTin0Action(b00, appMediator));
		jm03.add(new CSVToSheetTin0Action(b00, appMediator));
		jm03.add(new LASToSheetTin0Action(b00, appMediator));

		jm03.addSeparator();
		jm03.add(new TINToImage0Action(b00, appMediator));
		jm03.add(new TINTxtToInclineInfo0Action(b00, appMediator));

		jm03.addSeparator();
		jm03.add(new TINTxtToCheckedTxt0Action(b00, appMediator));

		mb.add(jm03);

		JMenu dMenu = new JMenu(s00 + "DEM作成");
		dMenu.add(new TINTxtToGridTxt0Action(b00, appMediator));
		dMenu.add(new CSVSheetUpdateElev0Action(b00, appMediator));
		mb.add(dMenu);

		// 差分解析メニュー
		{
			JMenu jm00最終差分を取得する_国プロ = new JMenu(s00 + "差分取得");
			jm00最終差分を取得する_国プロ.add(new CSVSheetToGridMeh0Action(b00, appMediator));
			mb.add(jm00最終差分を取得する_国プロ);
		}

		// 送電線メニュー
		{
			// Unlike b00, this check is not forced by the test flag. Without optionAerotech() the
			// 送電線 menu is left out even in test mode. When it is shown and the call returns what
			// it did above, b00 is already true here.
			if(OptOpt.optionAerotech()){
				JMenu tMenu = new JMenu(s00 + "送電線");
				tMenu.add(new CSVCatenaryFromDxf0Action(b00, appMediator));
				tMenu.add(new CSVCatenaryToVariousFormats0Action(b00, appMediator));
				tMenu.add(new CSVCatenaryToVariousFormats1Action(b00, appMediator));
				tMenu.add(new CSVCatenaryToVariousFormats2Action(b00, appMediator));
				tMenu.add(new CSVCatenaryToIsolation0Action(b00, appMediator));
				tMenu.add(new LASIsolationFromPowerLine2Action(b00, appMediator));
				tMenu.addSeparator();

				tMenu.add(new LASIsolationFromPowerLine0Action(b00, appMediator));
				tMenu.add(new LASIsolationFromPowerLine1Action(b00, appMediator));
				tMenu.addSeparator();
				tMenu.add(new CSVAddTinTxtFileName0Action(b00, appMediator));
				mb.add(tMenu);
			}
		}
		{
			// Classification用メニュー
			JMenu jm060 = new JMenu(s00 + "Classification");
			jm060.add(new LASSetClassification0Action(b00, appMediator));
			jm060.add(new LASDivideByClassification0Action(b00, appMediator));

			mb.add(jm060);

		}

		{
			JMenu jm060 = new JMenu(s00 + "その他");

			jm060.add(new CSVDeleteSameXyzAction(b00, appMediator));
			jm060.add(new LASDeleteSameXyz0Action(b00, appMediator));
			jm060.add(new LASDeleteSameXyz1Action(b00, appMediator));

			jm060.add(new LASDivideByReturnNumber2Action(b00, appMediator));

			// 送電線のXYZ座標列をCSVへ
			jm060.add(new CSVToPowerLineCsv0Action(b00, appMediator));
			jm060.add(new CSVToPowerLineCsv2Action(b00, appMediator));

			jm060.add(new SHPCreateTinInsideSheetAction(b00, appMediator));
			jm060.add(new SHPConvertCsv2SheetShpAction(b00, appMediator));

			jm060.add(new DXFToImage0Action(b00, appMediator));
			jm060.add(new DXFToImage1Action(b00, appMediator));
			jm060.add(new DXFPolygonUnion0Action(b00, appMediator));

			jm060.add(new DXFUnifyOneFile0Action(b00, appMediator));
			jm060.add(new DXFInsidePolygon0Action(b00, appMediator));
			jm060.add(new DXFTo3DFile0Action(b00, appMediator));

			// 送電線用画像切り出し
			jm060.add(new ImageToPowerLineImageAction(b00, appMediator));
			jm060.add(new ImageToPowerLineImage0Action(b00, appMediator));
			jm060.add(new LASToPowerLineLas0Action(b00, appMediator));
			jm060.add(new LASToImage01Action(b00, appMediator));
			jm060.add(new ImageToPowerLineImage1Action(b00, appMediator));

			jm060.add(new ImageToPowerLineImage2Action(b00, appMediator));

			jm060.add(new ImageOrthoAndPolygon0Action(b00, appMediator));


			jm060.addSeparator();
			{
				jm060.add(new PowerLine0ToDxf0Action(b00, appMediator));
				jm060.add(new PowerLine1ToDxf1Action(b00, appMediator));
			}

			jm060.addSeparator();
			// FGD DEMからCSV形式に変換
			jm060.add(new FGDDem2XyCsvAction(b00, appMediator));

			jm060.addSeparator();
			jm060.add(new BatchProcess0Action("バッチ処理(複数メニュー指定)", b00, appMediator));

			jm060.addSeparator();
			jm060.add(new LASGetHighestPoint0Action(b00, appMediator));
			jm060.add(new LASGetAltitudeDifference0Action(b00, appMediator));

			jm060.add(new DXFAddHachure0Action(b00, appMediator));

			jm060.addSeparator();
			jm060.add(new CSVTransformToBl0Action(b00, appMediator));
			jm060.add(new CSVTransformFromBl0Action(b00, appMediator));

			mb.add(jm060);
		}

		{
			// SHPメニュー
			JMenu shpMenu = new JMenu(s00 + "SHP");
			// This action is built without b00, so it is constructed the same way whatever the
			// option and test flags are.
			shpMenu.add(new SHPListupFieldInfoAction("シェープ フィールドのリストアップ", appMediator));
			mb.add(shpMenu);
		}

		// Same rule as the 送電線 menu: the DXF menu depends only on optionAerotech(), never on test.
		if(OptOpt.optionAerotech()){
			// 応用メニュー
			JMenu appMenu = new JMenu(s00 + "DXF");
			{
				// bb1 is a copy of b00 and is not changed afterwards, so the actions below get the
				// same flag whichever of the two variables they are built with.
				boolean bb1 = b00;
				appMenu.add(new DXFApproximatePolyline2Action(bb1, appMediator));
				appMenu.add(new DXFFromFolderToFolder01Action(bb1, appMediator));
				appMenu.addSeparator();

				appMenu.add(new DXFShootCheck0Action(bb1, appMediator));
				appMenu.add(new DXFConnectPolylineAction(b00, appMediator));
				appMenu.add(new DXFDangleCheck0Action(bb1, appMediator));
				appMenu.add(new DXFDangleCheck1Action(b00, appMediator));
			}

			mb.add(appMenu);
		}
	}

	/**
	 * 送電線メニューを追加する <br>
	 */
	private void add0065_PowerLine(JMenuBar mb, boolean test){

		// 試験時は強制的にtrue
		boolean b00 = false;
		// Same rule as add0059_SlopeDivision: only the test flag enables this group.
		if(test){
			Chk.wrt("LandMenuBarSE_0::add0065_PowerLine samplevendor20041022 is true");
			b00 = true;
		}

		String s00;
		if(b00) s00 = "＋";
		else s00 = "￤";

		{
			// The same four catenary action classes are also added by add0060_LaserDifference.
			// When both methods run on one bar, each menu gets its own instances.
			JMenu jm = new JMenu(s00 + "カテナリ―係数");

			jm.add(new CSVCatenaryFromDxf0Action(b00, appMediator));
			jm.add(new CSVCatenaryToVariousFormats0Action(b00, appMediator));
			jm.add(new CSVCatenaryToVariousFormats1Action(b00, appMediator));
			jm.add(new CSVCatenaryToVariousFormats2Action(b00, appMediator));

			mb.add(jm);
		}
		{
			JMenu jm = new JMenu(s00 + "離隔");

			jm.add(new CSVCatenaryToIsolation0Action(b00, appMediator));

			jm.add(new LASIsolationFromPowerLine0Action(b00, appMediator));
			jm.add(new LASIsolationFromPowerLine3Action(b00, appMediator));
			jm.add(new LASIsolationFromPowerLine4Action(b00, appMediator));

			jm.add(new LASIsolationFromPowerLine1Action(b00, appMediator));

			jm.add(new LASIsolationFromPowerLine2Action(b00, appMediator));

			mb.add(jm);
		}

		{
			// その他メニュー
			JMenu jm = new JMenu(s00 + "その他");
			jm.add(new CSVToPowerLineCsv0Action(b00, appMediator));
			jm.add(new CSVToPowerLineCsv2Action(b00, appMediator));

			jm.add(new ImageToPowerLineImageAction(b00, appMediator));
			jm.add(new ImageToPowerLineImage0Action(b00, appMediator));
			jm.add(new LASToPowerLineLas0Action(b00, appMediator));

			jm.add(new LASGetHighestPoint0Action(b00, appMediator));

			mb.add(jm);
		}

	}

	/**
	 * 座標変換・DXF編集などのメニューを追加する <br>
	 */
	private void add0070(JMenuBar mb, boolean test){

		boolean b00 = false;
		// Only the option check (44, 128) or the test flag sets b00 here; optionAerotech() plays
		// no part in this group.
		if(OptOpt.hasOption(44, 128)) b00 = true;

		// 試験時は強制的にtrue
		if(test) b00 = true;

		String s00;
		if(b00) s00 = "＋";
		else s00 = "￤";


		// 座標変換
		JMenu hMenu = new JMenu(s00 + "座標変換");
		// The Helmert, 2D, BL-XY and elevation actions take no flag, and neither do the recovery
		// and layer-edit actions further down. They are built the same whatever b00 is; only the
		// menu title marker reflects it.
		hMenu.add(new DXFTransformHelmert0Action(appMediator));
		hMenu.add(new DXFTransform2DAction(appMediator));
		hMenu.add(new DXFTransformBl2XyAction("DXF BL-XY,XY-BL変換", appMediator));
		hMenu.add(new DXFTranslate3DAction(b00, appMediator));
		hMenu.addSeparator();
		hMenu.add(new DXFTransformElevAction(appMediator));
		mb.add(hMenu);

		JMenu dMenu = new JMenu(s00 + "DXFからDXF");
		dMenu.add(new DXFConnectPolyline2Action(b00, appMediator));
		dMenu.add(new DXFRecoverPolylineAction(appMediator));
		dMenu.add(new DXFRecoverEntityAction(appMediator));
		dMenu.add(new DXFTo3DFile0Action(b00, appMediator));
		mb.add(dMenu);

		// DXF編集
		JMenu tMenu = new JMenu(s00+"DXFを編集");
		tMenu.add(new DXFConnectPolylineAction(b00, appMediator));
		tMenu.add(new DXFEditLayerPolylineAction(appMediator));

		mb.add(tMenu);

		// TIN作成
		JMenu kMenu = new JMenu(s00+"TIN作成");
		kMenu.add(new DXFCreateTinLayerAction(b00, appMediator));
		kMenu.addSeparator();
		kMenu.add(new TINTxtToLandXml0Action(b00, appMediator));
		kMenu.add(new TINTxtFromLandXml0Action(b00, appMediator));
		mb.add(kMenu);


		//	「DXFからKMLへ」
		{
			JMenu mi = new JMenu(s00 + "DXFから変換");
			mi.add(new KMLFromDxf0Action(b00, appMediator));
			mb.add(mi);
		}
	}

}
