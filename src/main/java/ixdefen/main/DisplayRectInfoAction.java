/*
 * Menu action that adds the world-coordinate extent of each 2D panel holding map data to a result
 * list as a closed rectangle with a centre point and a label. processDialog opens the options
 * dialog and must run before process00, because process01 reads the destination choice and the KML
 * file name from that dialog. Each rectangle is also merged into the caller's Rect3d. The first
 * panel's rectangle can be saved as KML, and the 2D view is redrawn at the end.
 */
package ixdefen.main;

import java.io.File;

import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 【表示の範囲確認】の処理
 */
public class DisplayRectInfoAction extends WelraTroAction
{
    private static final long serialVersionUID = 1L;

	// 表示用の名前
    private static final String MENU_NAME = "2D表示の範囲確認";
	// 表示の範囲確認 ダイアログ
	private DisplayRectInfoDialog displayRectInfoDialog;

    public DisplayRectInfoAction(
    	AppMediator appMediator
    	)
    {
        super(MENU_NAME, appMediator);
    }

    // ユーザ操作により処理開始するときに呼び出される
    public boolean processDialog()
	{
		super.measureInitialize();
		LandFrame topFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only once. Later calls only re-run initialize,
        // so the dialog keeps its size and position.
        if (displayRectInfoDialog == null)
    	{
        	displayRectInfoDialog = new DisplayRectInfoDialog(
        		MENU_NAME,
        		appMediator
        		);
        	// ダイアログの初期化
        	displayRectInfoDialog.initialize();
        	// ダイアログのサイズを確定
        	displayRectInfoDialog.pack();
        	// ダイアログを表示するとき、親ウィンドウの中央に配置
        	displayRectInfoDialog.setLocationToCenter(topFrame);
    	}
    	else
    	{
        	displayRectInfoDialog.initialize();
    	}

		// ダイアログを開く
		displayRectInfoDialog.setVisible(true);
		// False means the user closed the dialog without confirming, and the caller should not go
		// on to process00.
		if (!displayRectInfoDialog.isOK())
			return false;

        return true;
    }

	// 処理の実行
	public boolean process00(
		CheckInfo resultCheck,
		CheckInfo resultConfirm,
		Rect3d rect3d)
	{
		// 範囲確認処理
		process01(resultCheck, resultConfirm, rect3d);
		return true;
    }

	// 範囲確認処理
	private void process01(
		CheckInfo resultCheck,
		CheckInfo resultConfirm,
		Rect3d rect3d)
	{
		// Only the Z bounds are reset here, to match the z=0 vertices added below. X and Y start
		// from whatever the caller put in rect3d.
		rect3d.minZ = 0;
		rect3d.maxZ = 0;
		// すべての2D表示パネルを得る
		Map2DPanel[] map2DPanelAll = appMediator.getMap2DPanelAll();
		if (map2DPanelAll == null)
			return;
		// 2D表示パネルの中に有効な図面があれば
		int count = 0;
		// count numbers only the panels that have map data and a non-null world rectangle,
		// starting at 1. For example, if only panels 0 and 2 qualify, they get ids 1 and 2.
		for (int i = 0; i < map2DPanelAll.length; i++)
		{
			Map2DPanel map2DPanel = map2DPanelAll[i];
			if (map2DPanel == null)
				continue;
			// 図面が設定されているなら
			if (map2DPanel.isMapDataSet())
			{
				// 世界座標系の範囲を得る
				Rect2d worldRect = map2DPanel.getWorldRect();
				// 世界座標系の範囲が有効なら
				if (worldRect != null)
				{
					count++;
					// 矩形から四角形を作成
					Polyline3d polyline3d = new Polyline3d(5);
					polyline3d.add(worldRect.minX, worldRect.minY, 0);
					polyline3d.add(worldRect.maxX, worldRect.minY, 0);
					polyline3d.add(worldRect.maxX, worldRect.maxY, 0);
					polyline3d.add(worldRect.minX, worldRect.maxY, 0);
					polyline3d.add(worldRect.minX, worldRect.minY, 0);
					// 矩形の中心点を作成する
				    Point3d point3d = new Point3d(
						(worldRect.minX + worldRect.maxX)/2,
						(worldRect.minY + worldRect.maxY)/2,
						0
						);
					// 名前を作成する
					String name = "";
					// The label lists the east-west and then the north-south bounds, each with 3
					// decimals.
					name += "表示範囲"
						+ " 東西 "  + Fmt.fmt(worldRect.minX, 3) + ", " + Fmt.fmt(worldRect.maxX, 3);
					name += " 南北 " + Fmt.fmt(worldRect.minY, 3) + ", " + Fmt.fmt(worldRect.maxY, 3);

					// The same polyline is passed as both the third and fifth arguments. The
					// destination list follows the dialog's check or confirm choice.
					if (displayRectInfoDialog.isDestCheck())
					{
						resultCheck.addInfo(
							count,
							name,
							polyline3d,
							point3d,
							polyline3d
							);
					}
					else
					{
						resultConfirm.addInfo(
							count,
							name,
							polyline3d,
							point3d,
							polyline3d
							);
					}
					// A KML file is written only when the panel at index 0 itself qualifies. If
					// panel 0 is null or has no map, nothing is saved, even when other panels
					// qualify.
					if (i == 0)
					{
						// KMLのファイルに保存
						processSaveKml((Rect2d)worldRect.clone());
					}
					// 境界オブジェクトに追加する
					rect3d.expand(polyline3d, false);
				}
			}
		}

		// 表示範囲が有効
		if (count > 0)
		{
			if (displayRectInfoDialog.isDestCheck())
				appMediator.popCoordListPanelChecked();
			else
				appMediator.popCoordListPanelConfirm();
		}
		// 表示
		appMediator.draw2D();
	}

	// KMLのファイルに保存
	private void processSaveKml(Rect2d rect2d)
	{
		// 保存するKMLのファイル名を得る
		String saveKml = displayRectInfoDialog.getSaveKml();
		// A null or empty file name turns the save off.
		if (saveKml == null || saveKml.length() == 0)
			return;
		// KMLファイルの拡張子がないなら
		if (!StringUtil.isSameExtension(saveKml, "kml") &&
			!StringUtil.isSameExtension(saveKml, "kmz")
			)
			saveKml = StringUtil.appendExtension(saveKml, "kml", true);

		// KMLのファイルに保存
		File fileKml = new File(saveKml);
		KMLSaveUtil.saveKmlFile(
			MENU_NAME,
			rect2d,
			displayRectInfoDialog.getCoordSystemNumber(),
			fileKml,
			landReport
			);
	}
}
