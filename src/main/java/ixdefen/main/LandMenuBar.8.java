package ixdefen.main;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import ixdefen.main.dm.DM10000From2500Action;
import ixdefen.main.dm.DM3DCheck2Action;
import ixdefen.main.dm.DM3DCheckAction;
import ixdefen.main.dm.DMAddGridFromTiffElev0Action;
import ixdefen.main.dm.DMAndErrorCsvToShp0Action;
import ixdefen.main.dm.DMAnnotationCheck2Action;
import ixdefen.main.dm.DMAnnotationCheck3Action;
import ixdefen.main.dm.DMAnnotationCheckAction;
import ixdefen.main.dm.DMAnnotationDensityAction;
import ixdefen.main.dm.DMAnnotationPointAction;
import ixdefen.main.dm.DMAnnotationToCsv0Action;
import ixdefen.main.dm.DMBatchCheckAction;
import ixdefen.main.dm.DMBreaklineAction;
import ixdefen.main.dm.DMCheckHiddenKindAction;
import ixdefen.main.dm.DMCheckSubjectAction;
import ixdefen.main.dm.DMCodeAction;
import ixdefen.main.dm.DMContour3DCheckAction;
import ixdefen.main.dm.DMContourCheck2Action;
import ixdefen.main.dm.DMContourCheckAction;
import ixdefen.main.dm.DMContourCheckTinAction;
import ixdefen.main.dm.DMCountElem2Action;
import ixdefen.main.dm.DMCountElem3Action;
import ixdefen.main.dm.DMCountElemAction;
import ixdefen.main.dm.DMDirectionCheckAction;
import ixdefen.main.dm.DMElementGroupHeaderRecord0Action;
import ixdefen.main.dm.DMFigureKindCheck0Action;
import ixdefen.main.dm.DMFromFolderToFolder0Action;
import ixdefen.main.dm.DMFromFolderToFolder10Action;
import ixdefen.main.dm.DMFromFolderToFolder11Action;
import ixdefen.main.dm.DMFromFolderToFolder12Action;
import ixdefen.main.dm.DMFromFolderToFolder13Action;
import ixdefen.main.dm.DMFromFolderToFolder14Action;
import ixdefen.main.dm.DMFromFolderToFolder15Action;
import ixdefen.main.dm.DMFromFolderToFolder16Action;
import ixdefen.main.dm.DMFromFolderToFolder17Action;
import ixdefen.main.dm.DMFromFolderToFolder18Action;
import ixdefen.main.dm.DMFromFolderToFolder19Action;
import ixdefen.main.dm.DMFromFolderToFolder1Action;
import ixdefen.main.dm.DMFromFolderToFolder20Action;
import ixdefen.main.dm.DMFromFolderToFolder21Action;
import ixdefen.main.dm.DMFromFolderToFolder24Action;
import ixdefen.main.dm.DMFromFolderToFolder29Action;
import ixdefen.main.dm.DMFromFolderToFolder2Action;
import ixdefen.main.dm.DMFromFolderToFolder3Action;
import ixdefen.main.dm.DMFromFolderToFolder4Action;
import ixdefen.main.dm.DMFromFolderToFolder5Action;
import ixdefen.main.dm.DMFromFolderToFolder6Action;
import ixdefen.main.dm.DMFromFolderToFolder7Action;
import ixdefen.main.dm.DMFromFolderToFolder8Action;
import ixdefen.main.dm.DMFromFolderToFolder9Action;
import ixdefen.main.dm.DMFromFolderToFolderUtf8Action;
import ixdefen.main.dm.DMFromFolderToTin1Action;
import ixdefen.main.dm.DMGroupCheckAction;
import ixdefen.main.dm.DMHachuresCheckAction;
import ixdefen.main.dm.DMHouseCheckAction;
import ixdefen.main.dm.DMIncludeOverlapAction;
import ixdefen.main.dm.DMIndexFile1Action;
import ixdefen.main.dm.DMIndexFile2Action;
import ixdefen.main.dm.DMIntersectionAction;
import ixdefen.main.dm.DMLengthAction;
import ixdefen.main.dm.DMMiscCheckAction;
import ixdefen.main.dm.DMNearCheckAction;
import ixdefen.main.dm.DMNetworkCheck2Action;
import ixdefen.main.dm.DMNetworkCheckAction;
import ixdefen.main.dm.DMNodeCheck0Action;
import ixdefen.main.dm.DMNodeCheck1Action;
import ixdefen.main.dm.DMOldNewGetDate2Action;
import ixdefen.main.dm.DMOverlapCheck2Action;
import ixdefen.main.dm.DMOverlapCheckAction;
import ixdefen.main.dm.DMOverlapHiddenAction;
import ixdefen.main.dm.DMParallelAction;
import ixdefen.main.dm.DMPatchJgdToSampling0Action;
import ixdefen.main.dm.DMPatchJgdTransform0Action;
import ixdefen.main.dm.DMPointAnnotationCheckAction;
import ixdefen.main.dm.DMPointCheckAction;
import ixdefen.main.dm.DMPolygonAnnotationCheckAction;
import ixdefen.main.dm.DMPolygonOverlapAction;
import ixdefen.main.dm.DMProjectionCheckAction;
import ixdefen.main.dm.DMRiverCheckAction;
import ixdefen.main.dm.DMRoadCheck2Action;
import ixdefen.main.dm.DMRoadCheckAction;
import ixdefen.main.dm.DMRoadPolygonAction;
import ixdefen.main.dm.DMSameTermAction;
import ixdefen.main.dm.DMSheet2DxfAction;
import ixdefen.main.dm.DMSheetCheck2Action;
import ixdefen.main.dm.DMSheetCheckAction;
import ixdefen.main.dm.DMSheetToHorizontalAction;
import ixdefen.main.dm.DMShootCheck0Action;
import ixdefen.main.dm.DMShootCheck1Action;
import ixdefen.main.dm.DMSlopeCheckAction;
import ixdefen.main.dm.DMStandardCheckAction;
import ixdefen.main.dm.DMTinFromBuilding0Action;
import ixdefen.main.dm.DMTinFromRiver0Action;
import ixdefen.main.dm.DMToLandUse0Action;
import ixdefen.main.image.ImageAppendTifTagAction;
import ixdefen.main.image.ImageCompressTifAction;
import ixdefen.main.image.ImageTifToTagXmlAction;
import ixdefen.main.jpgis.JPGISConvertXml2ShpAction;
import ixdefen.main.jpgis.JPGISMinjiXmlToCsvAction;
import ixdefen.main.kml.KMLFromDm0Action;
import ixdefen.main.las.LASToSheetTin1Action;
import ixdefen.main.nts.NTSCheckDiffNtsAction;
import ixdefen.main.nts.NTSFromShp0Action;
import ixdefen.main.nts.NTSToShp0Action;
import ixdefen.main.shp.SHPPatchJgdFromAction;
import ixdefen.main.shp.SHPPatchJgdToAction;
import ixdefen.main.tif.TIFFElevFromDmGrid0Action;
import ixdefen.main.tif.TIFFElevToDmGrid0Action;
import ixdefen.main.tif.TIFFElevToDmGrid1Action;
import ixdefen.util.AppOpt;

/**
 * Main menu bar; builds the menus, each menu holding the actions for one group of tasks.
 */
public class LandMenuBar extends JMenuBar {

	/**
	 * NTS-SHP交換メニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	protected JMenu createNtsShpMenu(boolean pro, AppMediator mediator) {
		JMenu menu = new JMenu("NTS-SHP");
		// Items are added only for option key type 42. For every other key type the menu is still
		// created and returned, but it is empty, so callers never receive null.
		switch (AppOpt.getOptKeyType()) {
		case 42:
			menu.add(new NTSToShp0Action(mediator));
			menu.add(new NTSFromShp0Action(mediator));
			menu.add(new NTSCheckDiffNtsAction(mediator));
			break;
		default:
			break;
		}

		return menu;
	}
	
	/**
	 * DMからDMへメニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	private JMenu createFromDmToDm(AppMediator mediator) {
		JMenu menu = new JMenu("DMからDM");
		// Only key types 9 and 11 fill this menu. Any other value falls through the switch and
		// returns an empty "DMからDM" menu.
		switch (AppOpt.getOptKeyType()) {
		// Items appear in the order they are added here, and the separators split the menu into
		// groups. Moving a line therefore changes where the entry shows up for the user.
		case 9:
			menu.add(new DMFromFolderToFolder21Action(false, mediator));
			menu.add(new DMFromFolderToFolder3Action(mediator));
			menu.add(new DMFromFolderToFolder0Action(mediator));
			menu.addSeparator();
			menu.add(new DMSheetToHorizontalAction(mediator));				// シートを横にくっつける
			menu.add(new DMFromFolderToFolder1Action(mediator));
			menu.add(new DMFromFolderToFolder4Action(mediator));
			menu.add(new DMFromFolderToFolder5Action(mediator));
			menu.add(new DMFromFolderToFolder19Action(false, mediator));
			menu.add(new DMFromFolderToFolder8Action(mediator));
			menu.add(new DMFromFolderToFolder11Action(false, mediator));
			menu.add(new DMFromFolderToFolder24Action(false, mediator));
			menu.add(new DMFromFolderToFolder9Action(mediator));
			menu.add(new DMFromFolderToFolder12Action(mediator));
			menu.add(new DMFromFolderToFolder14Action(mediator));
			menu.add(new DMFromFolderToFolder20Action(mediator));
			menu.add(new DMOldNewGetDate2Action(false, mediator));
			menu.add(new DM10000From2500Action(false, mediator));			// 1/2500地図 -> 1/10000地図
			menu.add(new DMFromFolderToFolder29Action(mediator));
			menu.addSeparator();
			menu.add(new DMFromFolderToFolder15Action(mediator));
			menu.add(new DMFromFolderToFolderUtf8Action(false, mediator));	// DMの文字コードを変換
			menu.addSeparator();
			menu.add(new DMFromFolderToFolder16Action(mediator));
			menu.add(new DMFromFolderToFolder17Action(mediator));
			menu.addSeparator();
			menu.add(new DMPatchJgdToSampling0Action(false, mediator));
			menu.add(new DMPatchJgdTransform0Action(false, mediator));
			break;
		// This is a smaller set than case 9. It adds DMFromFolderToFolder6, 7, 10 and 18, which
		// case 9 does not have. Items that appear in both cases are listed in a different order
		// here.
		case 11:
			menu.add(new DMSheetToHorizontalAction(mediator));				// シートを横にくっつける
			menu.add(new DMFromFolderToFolder6Action(mediator));
			menu.add(new DMFromFolderToFolder7Action(mediator));
			menu.add(new DMFromFolderToFolder10Action(mediator));
			menu.add(new DMFromFolderToFolder5Action(mediator));
			menu.add(new DMFromFolderToFolder20Action(mediator));
			menu.add(new DMFromFolderToFolder19Action(false, mediator));
			menu.add(new DMFromFolderToFolder18Action(false, mediator));

			menu.add(new DMFromFolderToFolder29Action(mediator));
			menu.addSeparator();
			menu.add(new DMFromFolderToFolder16Action(mediator));
			menu.add(new DMFromFolderToFolder17Action(mediator));
			menu.addSeparator();
			// Both cases end with the same two PatchJGD DM actions after a separator.
			menu.add(new DMPatchJgdToSampling0Action(false, mediator));
			menu.add(new DMPatchJgdTransform0Action(false, mediator));
			break;
		}
		return menu;
	}

	/**
	 * DMから変換メニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	private JMenu createFromDmToMisc(boolean pro, AppMediator mediator) {
		JMenu menu = new JMenu("DMから変換");
		// Only the error-CSV-to-SHP action and the KML action receive this flag. It is true only
		// when the license check passes. The other actions in this menu are built the same way
		// whatever the license state.
		boolean enable = false;
		
		if (AppOpt.isLicenseOK()) {
			enable = true;
		}

		// As in the DM-to-DM menu, only key types 9 and 11 add items. Any other value returns an
		// empty "DMから変換" menu rather than null.
		switch (AppOpt.getOptKeyType()) {
		case 9:
			menu.add(new DMCountElemAction(mediator));							// 個数集計
			menu.add(new DMCountElem2Action(mediator));							// 個数集計2
			menu.add(new DMCountElem3Action(mediator));
			menu.add(new DMSheet2DxfAction(mediator));							// DMをDXFに変換
			menu.add(new DMFromFolderToFolder2Action(mediator));
			menu.add(new DMFromFolderToFolder13Action(mediator));
			menu.add(new DMIndexFile2Action(mediator));							// インデックスファイル作成2
			menu.add(new DMIndexFile1Action(mediator));							// インデックスファイル作成1
			menu.addSeparator();
			menu.add(new DMAndErrorCsvToShp0Action(enable, mediator));			// エラーCSVをSHPに変換
			menu.addSeparator();
			menu.add(new DMAnnotationToCsv0Action(mediator));					// 注記をCSVファイルに変換
			menu.add(new KMLFromDm0Action(enable, mediator));					// DMからKMLファイルを作る
			break;
		// This list matches case 9 except that DMFromFolderToFolder2Action is left out. The order
		// of the remaining items is the same.
		case 11:
			menu.add(new DMCountElemAction(mediator));							// 個数集計
			menu.add(new DMCountElem2Action(mediator));							// 個数集計2
			menu.add(new DMCountElem3Action(mediator));
			menu.add(new DMSheet2DxfAction(mediator));							// DMをDXFに変換
			menu.add(new DMFromFolderToFolder13Action(mediator));
			menu.add(new DMIndexFile2Action(mediator));							// インデックスファイル作成2
			menu.add(new DMIndexFile1Action(mediator));							// インデックスファイル作成1
			menu.addSeparator();
			menu.add(new DMAndErrorCsvToShp0Action(enable, mediator));			// エラーCSVをSHPに変換
			menu.addSeparator();
			menu.add(new DMAnnotationToCsv0Action(mediator));					// 注記をCSVファイルに変換
			menu.add(new KMLFromDm0Action(enable, mediator));					// DMからKMLファイルを作る
			break;
		}
		return menu;
	}

	/**
	 * SHP Patch JGDメニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	private JMenu createShpPatchJGD(AppMediator mediator) {
		// This menu does not depend on the option key type or the license. It is always built with
		// these two items.
		JMenu menu = new JMenu("PatchJGD");

		menu.add(new SHPPatchJgdToAction(false, mediator));
		menu.add(new SHPPatchJgdFromAction(false, mediator));

		return menu;
	}

	/**
	 * TIF to TIFメニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	public static JMenu createMenuFromTifToTif(AppMediator mediator) {
		JMenu menu = new JMenu("TIFからTIF");

		menu.add(new ImageCompressTifAction(mediator));				// tif圧縮
		menu.add(new ImageAppendTifTagAction(mediator));			// TAG追加
		
		return menu;
	}

	/**
	 * TIF to Miscメニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	public static JMenu createMenuFromTifToMisc(AppMediator mediator) {
		JMenu menu = new JMenu("TIFから変換");

		menu.add(new ImageTifToTagXmlAction(true, mediator));	// TIFに付与されたTAG情報を取得
		
		return menu;
	}

	/**
	 * 新しいトップレベルメニューの追加
	 * 
	 * @param menu 新しいメニュー
	 */
	public void appendMainManu(JMenu menu) {
		// The new menu is appended after any menus already on the bar. It is added directly,
		// without the key-type switches used by the menu builders in this class.
		this.add(menu);
		// JComponent.updateUI resets the bar's UI delegate from the current look and feel, so the
		// bar is redrawn with the menu it now holds.
		this.updateUI();
	}
	
	/**
	 * DM チェックメニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	private JMenu[] createDmCheckMenu(boolean pro, AppMediator mediator) {
		// The array always holds three menus in this order: チェック1, チェック2, チェック3. The caller
		// receives all three even if one of them ends up short.
		JMenu[] menuArray = new JMenu[3];

		menuArray[0] = new JMenu("チェック1");
		menuArray[1] = new JMenu("チェック2");
		menuArray[2] = new JMenu("チェック3");
		JMenu menu = menuArray[0];

		menu.add(new DMCheckSubjectAction(mediator));
		menu.addSeparator();
		
		// Stays null unless the option key type is 9. It is still passed to the batch action
		// below, so that action receives a null standard check under key type 11 and any other key
		// type.
		DMStandardCheckAction standardCheckAction = null;
		switch (AppOpt.getOptKeyType()) {
		case 9:
			standardCheckAction = new DMStandardCheckAction(mediator);
			menu.add(standardCheckAction);
			break;
		case 11:
			break;
		}
		// From here on, every check is added to "チェック1" for all key types. Only the standard check
		// above depends on the key type.
		DMCodeAction codeCheckAction = new DMCodeAction(mediator);
		menu.add(codeCheckAction);										// コードチェック
		DMNearCheckAction nearCheckAction = new DMNearCheckAction(mediator);
		menu.add(nearCheckAction);
		DMSheetCheckAction sheetCheckAction = new DMSheetCheckAction(mediator);
		menu.add(sheetCheckAction);
		DMSheetCheck2Action sheetCheck2Action = new DMSheetCheck2Action(mediator);
		menu.add(sheetCheck2Action);
		DMContourCheckAction contourCheckAction = new DMContourCheckAction(mediator);
		menu.add(contourCheckAction);									// 等高線チェック
		DMContourCheckTinAction contourCheckTinAction = new DMContourCheckTinAction(mediator);
		menu.add(contourCheckTinAction);								// 等高線・TINチェック
		DMContourCheck2Action contourCheck2Action = new DMContourCheck2Action(mediator);
		menu.add(contourCheck2Action);									// 等高線チェック2
		DMContour3DCheckAction contour3DCheckAction = new DMContour3DCheckAction(mediator);
		menu.add(contour3DCheckAction);									// 等高線点列３次元チェック
		DMShootCheck0Action shootCheck0Action = new DMShootCheck0Action(mediator);
		menu.add(shootCheck0Action);
		DMShootCheck1Action shootCheck1Action = new DMShootCheck1Action(mediator);
		menu.add(shootCheck1Action);
		DMNodeCheck0Action nodeCheck0Action = new DMNodeCheck0Action(mediator);
		menu.add(nodeCheck0Action);
		DMNodeCheck1Action nodeCheck1Action = new DMNodeCheck1Action(mediator);
		menu.add(nodeCheck1Action);
		DMNetworkCheckAction networkCheckAction = new DMNetworkCheckAction(mediator);
		menu.add(networkCheckAction);
		DMNetworkCheck2Action networkCheck2Action = new DMNetworkCheck2Action(mediator);
		menu.add(networkCheck2Action);
		DMIncludeOverlapAction includeOverlapAction = new DMIncludeOverlapAction(mediator);
		menu.add(includeOverlapAction);									// 包含・重複チェック
		DMOverlapCheckAction overlapCheckAction = new DMOverlapCheckAction(mediator);
		menu.add(overlapCheckAction);
		DMOverlapCheck2Action overlapCheck2Action = new DMOverlapCheck2Action(mediator);
		menu.add(overlapCheck2Action);
		DMOverlapHiddenAction overlapHiddenAction = new DMOverlapHiddenAction(mediator);
		menu.add(overlapHiddenAction);
		DMPolygonOverlapAction polygonOverlapAction = new DMPolygonOverlapAction(mediator);
		menu.add(polygonOverlapAction);									// 面の重なりチェック
		DMIntersectionAction intersectionAction = new DMIntersectionAction(mediator);
		menu.add(intersectionAction);									// 線のクロスチェック
		DMParallelAction parallelAction = new DMParallelAction(mediator);
		menu.add(parallelAction);
		DM3DCheckAction DMCheck3DAction = new DM3DCheckAction(mediator);
		menu.add(DMCheck3DAction);
		DM3DCheck2Action DMCheck3D2Action = new DM3DCheck2Action(mediator);
		menu.add(DMCheck3D2Action);
		
		// The remaining checks go to "チェック2". The batch action must be created after all checks
		// from both menus exist, so it comes last in this menu.
		menu = menuArray[1];

		DMRoadCheckAction roadCheckAction = new DMRoadCheckAction(mediator);
		menu.add(roadCheckAction);										// 道路チェック
		DMRoadCheck2Action roadCheck2Action = new DMRoadCheck2Action(false, mediator);
		menu.add(roadCheck2Action);										// 道路チェック2
		DMRiverCheckAction riverCheckAction = new DMRiverCheckAction(mediator);
		menu.add(riverCheckAction);										// 河川・水路チェック
		DMBreaklineAction breaklineAction = new DMBreaklineAction(mediator);
		menu.add(breaklineAction);										// 地形補助線チェック
		DMHouseCheckAction houseCheckAction = new DMHouseCheckAction(mediator);
		menu.add(houseCheckAction);										// 家屋チェック
		DMPointCheckAction pointCheckAction = new DMPointCheckAction(mediator);
		menu.add(pointCheckAction);
		DMDirectionCheckAction directionCheckAction = new DMDirectionCheckAction(mediator);
		menu.add(directionCheckAction);
		DMSameTermAction sameTermAction = new DMSameTermAction(mediator);
		menu.add(sameTermAction);										// 同一語チェック
		DMProjectionCheckAction projectionCheckAction = new DMProjectionCheckAction(mediator);
		menu.add(projectionCheckAction);
		DMCheckHiddenKindAction checkHiddenKindAction = new DMCheckHiddenKindAction(mediator);
		menu.add(checkHiddenKindAction);
		DMHachuresCheckAction hachuresCheckAction = new DMHachuresCheckAction(mediator);
		menu.add(hachuresCheckAction);
		DMLengthAction lengthAction = new DMLengthAction(mediator);
		menu.add(lengthAction);											// 線長チェック
		DMSlopeCheckAction slopeCheckAction = new DMSlopeCheckAction(mediator);
		menu.add(slopeCheckAction);
		DMAnnotationCheckAction annotationCheckAction = new DMAnnotationCheckAction(mediator);
		menu.add(annotationCheckAction);								// 注記チェック
		DMAnnotationCheck2Action annotationCheck2Action = new DMAnnotationCheck2Action(mediator);
		menu.add(annotationCheck2Action);								// 注記チェック2
		DMAnnotationCheck3Action annotationCheck3Action = new DMAnnotationCheck3Action(mediator);
		menu.add(annotationCheck3Action);								// 注記チェック3
		DMAnnotationPointAction annotationPointAction = new DMAnnotationPointAction(mediator);
		menu.add(annotationPointAction);
		DMPolygonAnnotationCheckAction polygonAnnotationCheckAction = new DMPolygonAnnotationCheckAction(mediator);
		menu.add(polygonAnnotationCheckAction);
		DMPointAnnotationCheckAction pointAnnotationCheckAction = new DMPointAnnotationCheckAction(mediator);
		menu.add(pointAnnotationCheckAction);							// 点上の注記チェック
		DMGroupCheckAction groupCheckAction = new DMGroupCheckAction(mediator);
		menu.add(groupCheckAction);
		DMAnnotationDensityAction annotationDensityAction = new DMAnnotationDensityAction(mediator);
		menu.add(annotationDensityAction);								// 注記の密度チェック
		DMMiscCheckAction miscCheckAction = new DMMiscCheckAction(mediator);
		menu.add(miscCheckAction);										// その他チェック
		menu.addSeparator();
		// The batch action gets the very same instances that were added to the check menus above.
		// That is why each check is kept in a local instead of being added inline. The arguments
		// are positional, so adding, removing or reordering a check here must follow the
		// constructor's parameter order exactly.
		DMBatchCheckAction dmBatchCheckAction = new DMBatchCheckAction(
				standardCheckAction, codeCheckAction, nearCheckAction, sheetCheckAction, sheetCheck2Action, 
				contourCheckAction, contourCheck2Action, contour3DCheckAction, shootCheck0Action, shootCheck1Action, 
				nodeCheck0Action, nodeCheck1Action, networkCheckAction, networkCheck2Action, 
				includeOverlapAction, overlapCheckAction, overlapCheck2Action, overlapHiddenAction, 
				polygonOverlapAction, intersectionAction, parallelAction, DMCheck3DAction, DMCheck3D2Action, 
				roadCheckAction, roadCheck2Action, riverCheckAction, breaklineAction, houseCheckAction, 
				pointCheckAction, directionCheckAction, sameTermAction, projectionCheckAction, checkHiddenKindAction, 
				hachuresCheckAction, lengthAction, slopeCheckAction, annotationCheckAction, annotationCheck2Action, 
				annotationCheck3Action, annotationPointAction, polygonAnnotationCheckAction, pointAnnotationCheckAction, 
				groupCheckAction, annotationDensityAction, miscCheckAction,
				mediator);

		menu.add(dmBatchCheckAction);
		// The multi-menu batch entry appears only when pro is true. Nothing else in the check
		// menus depends on pro.
		if (pro) {
			menu.add(new BatchProcess0Action("バッチ処理(複数メニュー指定)", false, mediator));
														// バッチ処理
		}

		// "チェック3" holds only these two items. They are not part of the batch check above.
		menu = menuArray[2];
		menu.add(new DMElementGroupHeaderRecord0Action(false, mediator));
														// 要素・グループ・ヘッダーレコード
		menu.add(new DMFigureKindCheck0Action(false, mediator));

		return menuArray;
	}

	/**
	 * 法務局XMLメニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	protected JMenu createMinjiMenu(AppMediator mediator) {
		// Both entries are always present. The menu does not depend on the option key type or the
		// license.
		JMenu minjiMenu = new JMenu("法務局の地図XML");

		minjiMenu.add(new JPGISConvertXml2ShpAction("法務局の地図XMLをシェープに変換", mediator));	// 法務局の地図XMLをシェープに変換
		minjiMenu.add(new JPGISMinjiXmlToCsvAction(mediator));	// 法務局の地図XMLをcsvに変換
		
		return minjiMenu;
	}

	/**
	 * 設計用数値地形図用のメニューの作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	protected JMenu createDmForDesign(AppMediator mediator) {
		JMenu designMenu = new JMenu("設計用数値地形図");

		designMenu.add(new DMTinFromRiver0Action(mediator));			// 河川からTINを作成
		designMenu.add(new DMRoadPolygonAction("TIN表示(道路)", mediator));
																		// 道路からTINを作成
		designMenu.add(new DMTinFromBuilding0Action(mediator));			// 建物からTINを作成

		// The separator splits the TIN actions built from a single kind of feature from the
		// folder-based TIN action and the land-use action below it.
		designMenu.addSeparator();
		designMenu.add(new DMFromFolderToTin1Action(false, mediator));
		designMenu.add(new DMToLandUse0Action(false, mediator));
		
		return designMenu;
	}

	/**
	 * グリッド用のメニュー作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	protected JMenu createDmForGrid(AppMediator mediator) {
		JMenu gridMenu = new JMenu("グリッド");

		gridMenu.add(new TIFFElevToDmGrid0Action(false, mediator));
		gridMenu.add(new TIFFElevToDmGrid1Action(false, mediator));
		gridMenu.add(new TIFFElevFromDmGrid0Action(false, mediator));
		
		// The first three actions come from the TIFF grid classes. The action below the separator
		// comes from the DM package.
		gridMenu.addSeparator();
		gridMenu.add(new DMAddGridFromTiffElev0Action(false, mediator));
		
		return gridMenu;
	}

	/**
	 * 三次元点群用のメニュー作成
	 * 
	 * @param mediator AppMediatorインスタンス
	 * @return メニュー（JMenu）
	 */
	protected JMenu createDmForLas(AppMediator mediator) {
		// The point-cloud menu holds one action, and it is the same for every option key type.
		JMenu lasMenu = new JMenu("三次元点群");

		lasMenu.add(new LASToSheetTin1Action(false, mediator));

		return lasMenu;
	}
}
