/*
 * Handles the KML/KMZ open menu. It shows a multi-select file chooser with a KMLRead0Panel
 * accessory, remembers the last folder under a key chosen from the menu name, then converts each
 * chosen file to DXFData and registers it with the 3D scene and the data manager. processDialog or
 * processDialogForBatch must run before process00, because the read path uses the chooser and
 * panel they create. Reading stops at the first file that cannot be read.
 */
package ixdefen.main.kml;

import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.kml.KMLFileFilter;
import ixdefen.file.kml.KMLOpenUtil;
import ixdefen.file.kml.KMZFileFilter;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DXFLoader;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Vector3d;

/** KMLファイル読み込み メニュー処理 */
public class KMLRead0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_0 = "開く KML(.kml .kmz)";
	public static final String MENU_NAME_1 = "開く KML(.kml .kmz) 1";
	public static final String MENU_NAME_2 = "開く KML(.kml .kmz) 2";
	public static final String MENU_NAME_3 = "開く KML(.kml .kmz) 3";

	public KMLRead0Action(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	/**
	 * Created once by createFileChooser and reused on later calls. Its selected files drive
	 * processReadSelectedFiles.
	 */
	private JFileChooser jFileChooser;

	/** ライセンスチェック */
	private void processCheckLicense() {
	}

	/** ダイアログ処理。false（キャンセル）なら終了 */
	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	/** ドラッグアンドドロップ対応 ダイアログ処理。false（キャンセル）なら終了 */
	@Override
	public boolean processDialog(DragAndDropInfo dndInfo) {
		// ライセンスチェック
		processCheckLicense();

		// 画面用
		createFileChooser(null);

		// ドラッグアンドドロップ処理
		if (dndInfo != null) {
			// Dropped files are preselected, and the chooser opens in the first file's folder; a
			// null or empty array leaves the restored folder in place.
			File[] files = dndInfo.getSelectedFile();
			if (files != null) {
				if (files.length > 0) {
					jFileChooser.setCurrentDirectory(files[0].getParentFile());
					jFileChooser.setSelectedFiles(files);
				}
			}
		}

		// ファイル選択ダイアログ
		LandFrame parentWindow = appMediator.getLandFrame();
		// Any result other than approve, such as cancel or an error, ends the action with false.
		if (this.jFileChooser.showOpenDialog(parentWindow) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		// キャンセルか
		if (jFileChooser.getSelectedFile() == null) {
			return false;
		}

		// initファイルの最終使用者保存
		kmlRead0Panel.updateIni(false, null);

		// 最後のフォルダ保存
		if (menuName.compareToIgnoreCase(MENU_NAME_1) == 0) {
			// Names are matched ignoring case. Menus 1, 2 and 3 store the folder under keys 721,
			// 722 and 723, and any other name, MENU_NAME_0 included, uses 720; createFileChooser
			// reads back with the same keys.
			LastFolder.setFolderName(jFileChooser.getSelectedFile(), 721, null);
		} else if (menuName.compareToIgnoreCase(MENU_NAME_2) == 0) {
			LastFolder.setFolderName(jFileChooser.getSelectedFile(), 722, null);
		} else if (menuName.compareToIgnoreCase(MENU_NAME_3) == 0) {
			LastFolder.setFolderName(jFileChooser.getSelectedFile(), 723, null);
		} else {
			LastFolder.setFolderName(jFileChooser.getSelectedFile(), 720, null);
		}

		return true;
	}

	/** バッチ処理メニュー対応 ダイアログ処理 */
	public void processDialogForBatch(File initFile, Reportable landReport) {
		// ライセンスチェック
		processCheckLicense();

		// バッチ処理用
		createFileChooser(initFile);
	}

	/** ファイルオープンダイアログ */
	private void createFileChooser(File initFile) {
		if (jFileChooser == null) {// 既に作成済み（2回目） でなければ作る
			// Because the chooser and panel are built only on the first call, an initFile passed
			// on a later call is not applied to the panel.
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");

			if (menuName.compareToIgnoreCase(MENU_NAME_1) == 0) {
				LastFolder.updateCurrentDirectory(jFileChooser, 721);
			} else if (menuName.compareToIgnoreCase(MENU_NAME_2) == 0) {
				LastFolder.updateCurrentDirectory(jFileChooser, 722);
			} else if (menuName.compareToIgnoreCase(MENU_NAME_3) == 0) {
				LastFolder.updateCurrentDirectory(jFileChooser, 723);
			} else {
				LastFolder.updateCurrentDirectory(jFileChooser, 720);
			}
			// setFileFilter also adds each filter to the choosable list, so both stay available
			// and the later KML filter is the one selected.
			jFileChooser.setFileFilter(new KMZFileFilter());
			jFileChooser.setFileFilter(new KMLFileFilter());
			// Multi-selection matches processReadSelectedFiles, which reads getSelectedFiles
			// rather than a single file.
			jFileChooser.setMultiSelectionEnabled(true);

			String classNameAction = Util.getClassName();

			kmlRead0Panel = new KMLRead0Panel(menuName, classNameAction, initFile, jFileChooser, appMediator);
			kmlRead0Panel.initialize();
			jFileChooser.setAccessory(kmlRead0Panel);
		}
	}

	/** 指定した複数のKMLファイル読み込み 実行 */
	@Override
	public boolean process00(//
			CheckInfo threeDMode, CheckInfo recalcName, Rect3d totalDataBox) {
		// Returns true whether or not any file was read.
		processReadKml(threeDMode, totalDataBox);
		return true;
	}

	/** KMLファイル取り込み開始 */
	private void processReadKml(CheckInfo threeDMode, Rect3d totalDataBox) {
		// 以前に1つでも図形が存在したか
		Rect3d oldTotalDataBox = appMediator.getTotalDataBox();

		// 選択された複数のkmlファイル取り込み。1つでも取り込めなければ中断
		processReadSelectedFiles(threeDMode, totalDataBox);

		// 2D全体
		if (!appMediator.update2DArea(oldTotalDataBox == null)) {
			// 再描画（エリアを設定しなければ、再計算しない）
			appMediator.draw2D();
		}
	}

	/** 複数ファイルを指定してKMLファイル読み込み。1つでも取り込めなければ中断 */
	private void processReadSelectedFiles(CheckInfo threeDMode, Rect3d totalDataBox) {
		// Files before a failing one stay loaded. Example: with three files where the second
		// fails, only the first is read and the report says 1.
		File[] files = jFileChooser.getSelectedFiles();
		// 何個読み込めたか
		int count = 0;
		// ファイル毎処理
		for (int i = 0; i < files.length; i++) {
			// 取り込めなかった
			if (!processReadKmlFile(files[i])) {
				break;
			}
			count++;
		} // for
		
		// 取り込んだファイルが1つ以上なら、件数報告
		if (count > 0) {
			landReport.report(Reportable.REPORT, "リードしたkml・kmzファイルの数 = " + Fmt.insertComma(count));
		}
	}

	/** 単一KMLファイル読み込み。取り込めたらtrue */
	private boolean processReadKmlFile(File file) {
		// KMLファイル読み込み
		DXFData dxfData = KMLOpenUtil.createDxfFromKml0(file, //
				kmlRead0Panel.getCoordSystemNumber(),//
				kmlRead0Panel.getElevation2D(), landReport);
		// Both a null result and data without entities count as failure, which stops the loop in
		// the caller.
		if (dxfData == null) {
			return false;
		}
		if (!dxfData.hasEntity()) {
			return false;
		}

		// ファイル名（フルパス）報告
		landReport.reportOpen(file);

		// The node name comes from the DXFData's full name, not from the file the user picked;
		// addDxfNode receives only its last path element.
		String fileNameAndExtension = dxfData.getFullName();
		File fileCopy = new File(fileNameAndExtension);
		processAddToScene(fileCopy, dxfData);

		return true;
	}

	/** 3D ノードに追加 */
	private void processAddToScene(File file, DXFData dxfData) {
		// 3D パネルにMapRectangle 追加 レイヤリストに追加
		Rect3d boundingBox = (Rect3d) dxfData.getBoundingBox().clone();
		// Zが無効なら固定値をセット
		if (!boundingBox.isValidZ()) {
			// Invalid Z bounds get the same fixed value for min and max, and the change is made on
			// the cloned box rather than on the one dxfData returns.
			boundingBox.minZ = -999.0;
			boundingBox.maxZ = -999.0;
		}

		DXFScene dxfScene = null;
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Without a trunk scene nothing is added in 3D and dxfScene stays null, but the mediator
		// and data-manager node are still created below.
		if (trunkScene != null) {
			// ソリッド以外
			trunkScene.addMapRectangle(boundingBox, false);

			// 3DTab レイヤの線形画像追加
			Vector3d offsetVector = trunkScene.getOffsetVector();

			try {
				// 2Dの標高
				double elevation2D = appMediator.getElevation2D();

				// 3DLoader
				DXFLoader dxfLoader = new DXFLoader();
				// The loader gets the trunk scene's offset vector and the application's current 2D
				// elevation.
				dxfScene = dxfLoader.load(dxfData, false, offsetVector, //
						elevation2D, true, true, true, 0.0, null);

				trunkScene.addMapGroup(dxfScene.getSceneGroup());

				dxfData.setDxfScene(dxfScene);
			} catch (OutOfMemoryError err) {
				// After running out of memory the method returns early. The map rectangle added
				// above remains, no mediator or node is registered, and processReadKmlFile still
				// reports success for this file.
				System.gc();
				landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
				landReport.report(Reportable.SEPARATOR, null);
				appMediator.showWarningDialog("メモリ不足で処理を中断しました");
				return;
			}

		}

		// 3DTab
		DXFMediator dxfMediator = new DXFMediator(dxfData, dxfScene);
		// The mediator is registered with appMediator before its node is added to the data
		// manager.
		appMediator.addDxfMediator(dxfMediator);

		appMediator.getDataManager().addDxfNode(file.getName(), dxfMediator);
	}

	/**
	 * Set in createFileChooser. It supplies the coordinate system number and 2D elevation for each
	 * conversion and saves its settings once the chooser is approved.
	 */
	private KMLRead0Panel kmlRead0Panel;
}
