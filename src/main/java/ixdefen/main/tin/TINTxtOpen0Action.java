/*
 * Opens one or more TIN text files and shows them as semi-transparent surfaces in the 3D scene.
 * processDialog builds a file chooser once, with an accessory panel for colour, transparency,
 * elevation offset and a circle option, and keeps it. It then validates the choice and saves the
 * panel settings. process00 or process01 reads the files chosen in that chooser, either file by
 * file or clipped to a circle around reference point 0. process02 turns each resulting tile into a
 * scene node, a TIN mediator and a node in the operation tree.
 */
package ixdefen.main.tin;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.txt.TXTFileFilter;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.swing.SwingUtil;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class TINTxtOpen0Action extends WelraTroAction {
	/**
	 * シリアルバージョンID
	 */
	private static final long serialVersionUID = 1L;	
	public static final String MENU_NAME = "開く TIN(.txt) 半透明表示";	
	/**
	 * Kept across calls because process01 reads getSelectedFiles() from this same instance, so
	 * processDialog must run first.
	 */
	private JFileChooser jFileChooser;	
	private TINTxtOpen0Panel tinTxtOpen0Panel;	
	/**コンストラクタ
	 * @param menuName メニュー名
	 * @param mediator アプリケーション・メディエータ
	 */
	public TINTxtOpen0Action(String menuName, AppMediator mediator) {
		super(menuName, mediator);		
	}
	/**ダイアログの処理
	 * @return true = ダイアログの入力結果の取得を実行、false = 取得中止
	 */
	public boolean processDialog() {
		super.measureInitialize();
		//ファイル選択ダイアログの初期化
		if (jFileChooser == null) {
			// Built only on the first call. Later calls reuse the chooser and its panel, which
			// keeps the previous folder and settings.
			this.jFileChooser = new JFileChooser();
			this.jFileChooser.setDialogTitle(menuName);// ダイアログのタイトルを設定
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			//前回選択したフォルダに変更する
			LastFolder.updateCurrentDirectory(jFileChooser, 1);
			//拡張パネルの設定
			tinTxtOpen0Panel = new TINTxtOpen0Panel(menuName, jFileChooser,
					appMediator);
			tinTxtOpen0Panel.initialize();
			jFileChooser.setAccessory(tinTxtOpen0Panel);// 拡張パネルを追加						
			this.jFileChooser.setFileFilter(new TXTFileFilter());
			//複数選択を許可
			jFileChooser.setMultiSelectionEnabled(true);
		}
		// Refreshed before every showing, because panel state may have changed since the last
		// call.
		tinTxtOpen0Panel.updateEnabled();		
		LandFrame landFrame = appMediator.getLandFrame();		
		//ファイル選択ダイアログのオープン
		if (jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		// A null selection is treated like a cancel.
		File file = jFileChooser.getSelectedFile();// ファイル選択
		if (file == null) {
			return false;
		}
		//有効値のチェック
		if (!tinTxtOpen0Panel.checkValid(menuName, appMediator)) return false;
		//初期設定ファイルの更新
		tinTxtOpen0Panel.updateIni(false, null);		
		//開く最後のフォルダを設定
		LastFolder.setFolderName(file, 1, "txt");
		return true;
	}
	/** 処理(座標変換の前実行)
	 * @param infoFrom  変換元系のInfo
	 * @param infoTo  変換先系のInfo
	 * @param rect3d 範囲
	 * @return 正常に実行したらtrue
	 */
	public boolean process00(CheckInfo infoFrom, CheckInfo infoTo, Rect3d rect3d) {
		// The coordinate-system infos are ignored. Only the range is passed on, and the result is
		// always true.
		process01(rect3d);
		return true;
	}
	

	/** 処理（バッチ処理用）
	 * 
	 * @param rect3d
	 */
	public void process01(Rect3d rect3d) {
		//選択したファイルの配列の取得
		File[] files = jFileChooser.getSelectedFiles();
		if (files == null) return;
		// Without the circle option, each file is read on its own and shown as a separate layer,
		// with its file name as the legend.
		if (!tinTxtOpen0Panel.isInsideCircle()) {
			//選択した各ファイルに対して処理
			for (int i = 0; i < files.length; i++) {								
				// A file that yields no tile is skipped silently, and the remaining files are
				// still processed.
				TriPointTile tile = TINTxtReader.createTriPointTile(files[i], landReport);
				if (tile != null) {					
					this.process02(files[i].getName(), tile);	
				}				
			}
		}
		//参照点中心の円の半径が指定された場合
		else {
			// When reference point 0 is unset, nothing is read and no warning is given.
			Point3d basePt = appMediator.getReferencePoint(0);
			if (basePt == null) return;
			double circleRadius = tinTxtOpen0Panel.getCircleRadius();
			//円内のTIN(.txt)を読み込む
			measureString0 = "TIN(.txt)をリード";
			// In this mode all selected files are merged into one tile that keeps only triangles
			// inside the circle.
			TriPointTile tile = TriPointTileUtil.readTinTxtInCircle(
					files, basePt.x, basePt.y, circleRadius,  appMediator.getLandFrame(), landReport);
			if (tile == null) {
				landReport.report(Reportable.WARNING, "参照点を中心とする円内に、TINの三角ポリゴンがありません");
				return;
			}
			this.landReport.report(Reportable.REPORT, "参照点を中心とする円内のTINの三角ポリゴン数 = " + Fmt.insertComma(tile.size()));
			measureString0 = "表示処理";
			// With a radius of 50.0, the legend reads 参照点を中心とする円内(半径=50.0).
			this.process02("参照点を中心とする円内(半径="+circleRadius + ")", tile);
			
		}
	}
	/** TINを半透明表示する
	 * @param legendStr 凡例の文字列
	 * @param tile TINデータ
	 */
	private void process02(String legendStr, TriPointTile tile) {						
		//シーングラフエリアの範囲(地図単位での系)の保存
	    Rect3d rectOrig = (Rect3d)tile.getRect3d().clone();
	    // A clone of the tile's rectangle is passed, so the map rectangle does not share the
	    // tile's own Rect3d object.
	    TrunkScene trunkScene = appMediator.getTrunkScene();
	    trunkScene.getCenter();
		trunkScene.addMapRectangle(rectOrig, false);
		//地図座標系のオフセット値を求める
		Vector3d offsetVction3d = appMediator.getOffsetVector();
		// Without an offset vector the scene cannot be placed, so nothing is added for this tile.
		// The map rectangle has already been added by this point.
		if (offsetVction3d == null) {
			ErrorLog.println("TINTxtToWaterVolume0Action::addSceneGraph null offsetVector");			
			return;
		}
		//ノード用パラメータ
		Color color = tinTxtOpen0Panel.getColorColor();
		float transparency = tinTxtOpen0Panel.getTransparency();
		TINScene opCsScene = new TINScene(color, transparency, true);			
		// The tile is walked over 36 sections, indexed 0 to 35, and sections with no triangle list
		// or an empty one add nothing to the scene.
		for (int section = 0; section < 36; section++) {			
			ArrayList triPointList = tile.getTriPointList(section);
			//３角形がない場合は除外			
			if (triPointList == null || triPointList.size() == 0) continue;
			opCsScene.addTriPoint(triPointList, section, 0, offsetVction3d);		
		}
		//可視にする
		opCsScene.setVisible(true);
		//ピック可に指定
		opCsScene.setPickable(true);
		//標高オフセット値の保存
		opCsScene.setElevOffset(tinTxtOpen0Panel.getOffsetMeter());							
		// Compiled only after the visibility, pickability and elevation offset have all been set.
		opCsScene.getSceneGroup().compile();
		trunkScene.addTinGroupTransparent(opCsScene.getSceneGroup());	
		// The code derived from the elevation offset is passed on to the tree node created below.
		int offsetCode = TINMediator.getOffsetCode(opCsScene.getElevOffset());
		TINMediator operationMediator = new TINMediator(tile, opCsScene,
				1, legendStr, 
				null, 
				appMediator);
		//アプリケーションのメディエータ(appMediator)にTINのメディエータを保存
		appMediator.addTinMediator(0,operationMediator);
		//手順ツリーの最上位ノードにノードを追加		
		DataManager dataManager = appMediator.getDataManager();
		// Every tile is registered both as mediator 0 and as a tree node at index 0, so each
		// opened file adds another entry under the same top-level position.
		dataManager.addTinNode(
				0,					
				operationMediator.createOperatoinTree(0,
							dataManager.getDefaultTreeModel(),
							offsetCode, 
							false, true
						)
		);
	}
}
