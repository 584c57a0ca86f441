/*
 * A menu action opens one or more TIN text files and keeps only the triangles inside a circle
 * around a reference point. processDialog builds a multi-select file chooser with an accessory
 * panel once, shows it, validates the panel, saves its settings and remembers the folder.
 * process00 then calls process01, which reads the chosen files through
 * TriPointTileUtil.readTinTxtInCircle using the panel's point and radius, appends the result to
 * the scene and reports the triangle count. The chooser and panel fields carry the selection from
 * the dialog phase to the processing phase, so processDialog must run first.
 */
package ixdefen.main.tin;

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
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class TINTxtReadInCircleAction extends WelraTroAction
{

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "開く TIN(.txt) 円内"; // テキストファイル(.txt)からのインポートメニュー(メニュー表示とダイアログ名表示)
	private static final int TIN_SOURCE_ID = 20; // テキストファイル(.txt)からのインポートTINのソースID

	private JFileChooser jFileChooser;
	private String stringNode = ""; // ノード名
	private TINTxtReadInCirclePanel tinTxtReadInCirclePanel; // アクセサリ

	public TINTxtReadInCircleAction(AppMediator appMediator)
	{
		super(MENU_NAME, appMediator); // メニューの表示名を設定
	}
	@Override
	public boolean processDialog()
	{
		super.measureInitialize();

		// The chooser and panel are created once and reused, so the chooser's folder and the
		// panel's values persist between runs.
		if(jFileChooser == null)
		{
			jFileChooser = new JFileChooser();
			// Slot 252 must match the number passed to LastFolder.setFolderName below, or the
			// restored folder will not be the saved one.
			LastFolder.updateCurrentDirectory(jFileChooser, 252); // TIN(.txt)フォルダの番号
			// アクセサリ
			tinTxtReadInCirclePanel = new TINTxtReadInCirclePanel(menuName, jFileChooser, appMediator);
			tinTxtReadInCirclePanel.initialize();
			jFileChooser.setAccessory(tinTxtReadInCirclePanel);
			jFileChooser.setFileFilter(new TXTFileFilter()); // テキストファイル(*.txt)フィルタ
			jFileChooser.setMultiSelectionEnabled(true); // 複数ファイルの選択を可能にする
		}
		// Refreshed on every run, not only on creation, because application state may have changed
		// since the last use.
		tinTxtReadInCirclePanel.updateEnabled(); // 参照点取得ボタンの有効無効を更新

		LandFrame landFrame = appMediator.getLandFrame();

		// 編集用のファイルを指定する
		if(jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION)
		{
			return false;
		}

		// 入力ファイル取得
		File fileTin = jFileChooser.getSelectedFile(); // JFileChooserで選択されたテキストファイル
		if(fileTin == null)
		{
			return false;
		}

		// データ入力チェックする
		if(!tinTxtReadInCirclePanel.checkValid(menuName, appMediator))
		{
			return false;
		}

		// データ保存
		tinTxtReadInCirclePanel.updateIni(false, null);

		// カレントフォルダ保存(TINの.txtフォルダ保存)
		LastFolder.setFolderName(fileTin, 252, "txt");
		return true;
	}
	// 本体処理を呼び出す
	@Override
	public boolean process00(CheckInfo checkInfoProjection, CheckInfo checkInfoHeight, Rect3d rect3d)
	{
		// 本体処理をする
		process01(rect3d);
		return true;
	}
	// 本体処理をする
	public void process01(Rect3d rect3d)
	{
		// 入力ファイル取得
		File[] selects = jFileChooser.getSelectedFiles();
		// Uses the full multi-selection left in the chooser by processDialog, not the single file
		// checked there.
		if(selects == null)
		{
			return;
		}
		// 編集用参照点
		Point3d pointReference = tinTxtReadInCirclePanel.getReferencePoint();
		// Without a reference point, nothing is read and nothing is added.
		if(pointReference == null)
		{
			return;
		}
		// 半径
		double radius = tinTxtReadInCirclePanel.getCircleRadius();

		// TINの読み込み
		LandFrame landFrame = appMediator.getLandFrame();
		TriPointTile rect_tin = TriPointTileUtil.readTinTxtInCircle(selects, pointReference.x, pointReference.y, radius, landFrame, landReport);
		if(rect_tin == null)
		{
			return;
		}

		// The tile's size is reported below as the triangle polygon count.
		int pointCountAll = rect_tin.size();
		// This local hides the field of the same name. The name embeds the radius as Java prints a
		// double, for example 500.0 gives "(半径=500.0)".
		String stringNode = "参照点を中心とする円内(半径=" + radius + ")";
		File parentFolder = selects[0].getParentFile();
		// The scene entry is named after a .txt file in the first selected file's parent folder.
		File file_save = new File(parentFolder, stringNode + ".txt");
		TINOpenUtil.appendToSceneGraph(0, true, true, false, false, tinTxtReadInCirclePanel.getOffsetMeter(), true, file_save, rect_tin, appMediator);

		// 三角形ポリゴン数を報告
		landReport.report(Reportable.REPORT, "「" + stringNode + "」の三角ポリゴン数=" + Fmt.insertComma(pointCountAll));
	}
	@SuppressWarnings("unused")
	private void process02(double radius, Point3d pointReference, TriPointTile rect_tin)
	{
		// java3dの追加
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if(trunkScene == null) return;
		// 前回の追加を削除する
		appMediator.deleteTIN(0, null, TIN_SOURCE_ID);
		trunkScene.addMapRectangle(rect_tin.getRect3d(), false);
		Vector3d offsetVector = appMediator.getOffsetVector();

		// 三角形点データを追加する
		TINScene scene = new TINScene();
		// Walks the 36 tile IDs 0 to 35, skipping any that hold no triangle points.
		for(int rectID = 0; rectID < 36; rectID++) // 0～35
		{
			ArrayList meshList = rect_tin.getTriPointList(rectID);
			if(meshList == null
			|| meshList.size() == 0)
			{
				continue;
			}
			scene.addTriPoint(meshList, rectID, 0, offsetVector);
		}
		// java3dグループにする
		scene.setVisible(true);
		// Compiled before it is attached to the trunk scene.
		scene.getSceneGroup().compile();
		trunkScene.addTinGroup(scene.getSceneGroup());
		int offsetCode = TINMediator.getOffsetCode(scene.getElevOffset());

		stringNode = "参照点を中心とする円内(半径=" + radius + ")";
		TINMediator tinMediator = new TINMediator(rect_tin, scene, TIN_SOURCE_ID, stringNode, null, appMediator);
		appMediator.addTinMediator(0, tinMediator);
		// ツリーにノード追加
		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(0, tinMediator.createOperatoinTree(0, dataManager.getDefaultTreeModel(), offsetCode, false));
	}
}
