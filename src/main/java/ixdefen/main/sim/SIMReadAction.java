/*
 * Opens SIMA common-format files picked in a file dialog, by drag and drop, or during batch setup,
 * and loads each into the application's 2D and 3D views. The dialog methods build one shared file
 * chooser with an options panel, and the panel's settings are read back when loading. process00
 * leads to process02, which walks the selected files and folders, then to process04, which wraps
 * each read with a wait cursor and out-of-memory handling, and on to the static process06, which
 * parses, builds the scene, registers a mediator and adds annotations. A dialog method must create
 * the chooser before process00 runs, since loading reads its selection.
 */
package ixdefen.main.sim;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.sim.SIMCross;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMFileFilter;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMReader;
import ixdefen.file.sim.SIMRoute;
import ixdefen.file.sim.SIMVertical;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.SIMLoader;
import ixdefen.j3d.loader.SIMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

// ************************************************************************
// *** SIMA共通フォーマットを開くアクション
// ************************************************************************
/**
* SIMA共通フォーマットを開くアクション
*/
public class SIMReadAction extends WelraTroAction {

	// *** 定数 ***
	/** シリアルバージョンID */
	private static final long serialVersionUID= 1L;

	/** メニュー表示名 */
	private static final String MENU_NAME= "開く SIMA共通フォーマット";

	// *** メンバ変数 ***
	/** ファイルチューザー */
	private JFileChooser jFileChooser;

	/** 追加パネル */
	private SIMReadPanel simReadPanel;

	// ************************************************************************
	// public SIMReadAction(AppMediator)
	// ************************************************************************
	/**
	* コンストラクタ
	* @param appMediator メディエータ
	*/
	public SIMReadAction(AppMediator appMediator) {
		// Passes the fixed menu name so the action appears as that menu entry; the mediator is
		// kept by the superclass and used through appMediator in every later step.
		super(MENU_NAME, appMediator);
		return;
	}

	/**
	 * ライセンスを確認する（処理なし）
	 */
	private void processCheckLicense() {
		return;
	}

	// ************************************************************************
	// *** ダイアログの処理
	// ************************************************************************
	/**
	* ダイアログの処理 コマンドメニューから選択された場合に呼び出される
	* @return true:実行する false:中止する
	*/
	@Override
	public boolean processDialog() {
		// Menu use reuses the drag-and-drop path with null, so no files are preselected and the
		// chooser opens on its stored current directory.
		return processDialog(null);
	}

	// ************************************************************************
	// *** ダイアログの処理
	// ************************************************************************
	/**
	* ダイアログの処理 ドラッグ＆ドロップから選択された場合に呼び出される
	* @param dragAndDropInfo ドラッグ＆ドロップ情報
	* @return true:実行する false:中止する
	*/
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		// *** ライセンスを確認する ***
		processCheckLicense();

		// *** ファイルチューザーを生成する ***
		createFileChooser(null);

		// *** ドラッグ＆ドロップしたファイルをファイルチューザーに追加する ***
		if(dragAndDropInfo != null) {
			// Dropped files are preselected, and the chooser moves to the folder of the first one
			// so the selection is visible; a null or empty array leaves the chooser as it was.
			File[] files= dragAndDropInfo.getSelectedFile();
			if(files != null && files.length > 0) {
				jFileChooser.setCurrentDirectory(files[0].getParentFile());
				jFileChooser.setSelectedFiles(files);
			}
		}

		// *** 開くダイアログを表示する ***
		LandFrame landFrame= appMediator.getLandFrame();
		// Cancelling or closing the dialog returns false, so the action stops before process00
		// runs.
		if(jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		// Checked here only for null to confirm a choice was made; the full selection is read
		// later in process02.
		File file= jFileChooser.getSelectedFile();
		if(file == null) {
			return false;
		}
		// *** カレントディレクトリを設定する ***
		appMediator.setDirectory(file,
				43, "sim");
		simReadPanel.updateIni(false, null);
		// Returning true lets the caller go on to process00, which loads using the selection and
		// the panel options now set.
		return true;
	}

	// ************************************************************************
	// *** バッチ処理などを開始する時の初期処理
	// ************************************************************************
	/**
	 * バッチ処理などを開始する時の初期処理
	 *
	 * @param importFolder
	 *            インポートフォルダ
	 * @param warning
	 *            警告表示
	 */
	public void processDialogForBatch(File importFolder, Reportable warning) {

		// *** ライセンスを確認する ***
		processCheckLicense();

		// *** ファイルチューザーを生成する（追加パネルの初期化含む） ***
		createFileChooser(importFolder);

		// *** 追加パネルの使用可否を設定する ***
		simReadPanel.updateEnabled();
		// No dialog is shown on this path; only the chooser and panel are prepared, so the options
		// the panel holds are the ones process05 reads later.
		return;
	}

	// ************************************************************************
	// *** ファイルチューザーを生成する
	// ************************************************************************
	/**
	 * ファイルチューザーを生成する（追加パネルの初期化含む）
	 *
	 * @param importFolder
	 *            インポートフォルダ
	 */
	private void createFileChooser(File importFolder) {

		// *** ファイルチューザが未生成の場合のみ生成する ***
		if(jFileChooser == null) {
			// The chooser and its panel are built only on the first call and reused afterwards, so
			// importFolder takes effect only then; later calls with another folder leave the
			// existing panel unchanged.
			jFileChooser= new JFileChooser();
			jFileChooser.setDialogTitle
			("開く SIMA共通フォーマット --- 「開く バッチ処理(複数メニュー指定)」対応");
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			appMediator.updateCurrentDirectory
				(jFileChooser, 43);
			jFileChooser.setFileFilter(new SIMFileFilter());
			// Multi-selection and directory selection together let the user pick several files and
			// folders at once; process02 expands the folders through process03.
			jFileChooser.setMultiSelectionEnabled(true);
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			String className= Util.getClassName();
			simReadPanel=
				new SIMReadPanel(MENU_NAME, className, importFolder, jFileChooser, appMediator);
			// On tablets the same panel is wrapped in a tablet accessory, so simReadPanel stays
			// the object whose options are read in either case.
			if(RunEnvironment.isTablet()) {
				// *** タブレット版は専用の追加パネルを使用する ***
				jFileChooser.setAccessory
					(new AccessoryPanelForTablet(jFileChooser, simReadPanel));
			} else {
				jFileChooser.setAccessory(simReadPanel);
			}
		}
		return;
	}

	// ************************************************************************
	// public boolean process00(CheckInfo, CheckInfo, Rect3d)
	// ************************************************************************
	/**
	 * 本処理
	 *
	 * @param info
	 *            チェック情報
	 * @param info1
	 *            チェック情報
	 * @param rect3d
	 *            範囲
	 * @return true:処理を続行
	 */
	@Override
	public boolean process00(CheckInfo info, CheckInfo info1, Rect3d rect3d) {
		// The loading result is not passed back and true is always returned, so per-file failures
		// show up only through reports, not through this return value.
		process01(info, info1, rect3d);
		return true; //処理を続行
	}

	private void process01(CheckInfo info, CheckInfo info1, Rect3d rect3d) {
		// プロセス呼び出し
		process02();
	}

	// ************************************************************************
	// private void process02()
	// ************************************************************************
	/**
	 * 本処理
	 */
	private void process02() {
		LandReport landReport= appMediator.getLandReport();

		// *** バウンディングボックスを取得する データ無し・データ有りの判定に使用する ***
		Rect3d totalDataBox= appMediator.getTotalDataBox();

		// *** 複数ファイルを選択した場合 ***
		int loadNumber= 0; // ロード個数
		// Folders are scanned recursively and only successful .sim reads inside them are counted,
		// while a directly selected file is read whatever its extension and counted after the read
		// attempt. Example: selecting a.sim plus a folder holding b.sim and c.txt gives a count of
		// 2 when both .sim reads succeed.
		if(jFileChooser.isMultiSelectionEnabled()) {
			File[] files= jFileChooser.getSelectedFiles();
			for(int index= 0; index < files.length; index++) {
				if(files[index].isDirectory()) {
					loadNumber+= process03(files[index]);
				} else if(files[index].isFile()) {
					process04(files[index]);
					loadNumber++;
				} else {
					// Entries that are neither a file nor a directory, such as a path that no
					// longer exists, are only logged and leave the count unchanged.
					ErrorLog.println("SIMReadAction::process1 unknown file " + files[index].getAbsolutePath());
				}
			}
			// The total across all files and folders is reported once; a zero total gives a single
			// warning instead.
			if(loadNumber > 0) {
				landReport.report(Reportable.REPORT, loadNumber + "個のSIMA共通ファイルをリードしました");
			} else {
				landReport.report(Reportable.WARNING, "SIMA共通ファイルをリードできませんでした");
			}
		// *** １つのファイルを選択した場合 ***
		} else {
			File file= jFileChooser.getSelectedFile();
			// The single-selection path reports a warning naming the path when the read returns
			// false.
			if(!process04(file)) {
				landReport.report(Reportable.WARNING, file.getAbsolutePath() + "をリードできませんでした");
			}
		}

		// *** ２次元エリアの表示更新 ***
		if(!appMediator.update2DArea(totalDataBox == null)) {
			appMediator.draw2D();
		}
		return;
	}

	// ************************************************************************
	// private int process03(File)
	// ************************************************************************
	/**
	 * フォルダが選択された場合再帰的に処理する
	 *
	 * @param folder
	 *            フォルダ
	 * @return ロード個数
	 */
	private int process03(File folder) {
		int loadNumber= 0; // ロード個数

		// listFiles returns null when the path cannot be listed as a directory, so such a folder
		// counts as 0 instead of failing.
		File[] files= folder.listFiles();
		if(files == null) {
			return 0;
		}
		int length= files.length;
		if(length == 0) {
			return 0;
		}
		for(int index= 0; index < length; index++) {
			if(files[index].isDirectory()) {
				// Subfolders are descended depth-first, and their counts are added into this
				// folder's total.
				loadNumber+= process03(files[index]);
			} else if(files[index].isFile()) {
				// 拡張子simのファイルのみ処理する
				if(Util.isSameExtension(files[index], "sim")) {
					// Inside folders only .sim files are tried, and only reads returning true are
					// counted.
					if(process04(files[index])) {
						loadNumber++;
					}
				}
			}
		}
		return loadNumber;
	}

	// ************************************************************************
	// private boolean process04(File)
	// ************************************************************************
	/**
	 * 本処理
	 *
	 * @param file
	 *            ファイルインスタンス
	 * @return true:リード成功 false:リード失敗
	 */
	private boolean process04(File file) {
		LandReport landReport= appMediator.getLandReport();

		// The status message is shown before the read so the user can see which file is loading
		// during a long read.
		appMediator.getLandStatusBar()
			.message("開く SIMA共通フォーマット " + file.getName() + "...");

		LandFrame landFrame= appMediator.getLandFrame();
		Cursor currentCursor= landFrame.getCursor();
		// The previous cursor is saved and restored in finally, so it comes back even when the
		// read fails or runs out of memory.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			return process05(file);
		} catch(OutOfMemoryError ex) {
			// Covers out-of-memory in stages not guarded inside process06, such as adding
			// annotations. The collector is requested, the failure is reported with a separator,
			// and false is returned so a folder scan goes on with the next file.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足でファイル読み込み処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return false;
		} catch(Exception ex) {
			// Any other exception is printed and treated as a failed read, so it does not end the
			// multi-file loop.
			ex.printStackTrace();
			return false;
		} finally {
			landFrame.setCursor(currentCursor);
			// showReportLastRow runs in finally, so the report view moves to the newest message
			// whether or not the read succeeded.
			appMediator.showReportLastRow();
		}
	}

	// ************************************************************************
	// private boolean process05(File)
	// ************************************************************************
	/**
	 * 本処理
	 *
	 * @param file
	 *            ファイルインスタンス
	 * @return true:リード成功 false:リード失敗
	 */
	private boolean process05(File file) {
		LandFrame landFrame= appMediator.getLandFrame();

		// Reads started from this action always update the reference coordinate.
		boolean updateRefCoord= true;

		// Panel options are read at load time, once per file, so the settings made in the
		// chooser's panel apply to every file of the selection.
		return process06(file, simReadPanel.isListupPoint(),
			simReadPanel.getLimitPointCount(), simReadPanel.isListAttribute(),
			simReadPanel.isShowBox(), updateRefCoord, landFrame, appMediator);
	}

	// ************************************************************************
	// public static boolean process06(File, boolean, ...)
	// ************************************************************************
	/**
	* 本処理
	* @param file ファイル
	* @param listup ポイントリストアップ
	* @param limitPointCount 上限値
	* @param listAttribute 属性リストアップ
	* @param showBox 共通フォーマット範囲を表示
	* @param updateRefCoord 参照点座標を更新する
	* @param component 親コンポーネント
	* @param appMediator メディエータ
	* @return true:リード成功 false:リード失敗
	*/
	public static boolean process06(File file, boolean listup, int limitPointCount,
		boolean listAttribute, boolean showBox, boolean updateRefCoord,
		Component component, AppMediator appMediator) {

		// Static and given every option as a parameter, so it uses no instance state of the
		// action. Steps run in a fixed order: parse into SIMData, report its contents, add its
		// bounding box to the 2D map, build and attach the 3D group, register the mediator and
		// data-manager node, then add annotations.
		LandReport landReport= appMediator.getLandReport();

		// ======== SIMAのデータ構造のインスタンスを生成する
		SIMData simData= new SIMData(file.getName(), file.getAbsolutePath());
		// ======== SIMAファイルをリードする
		SIMReader simReader= new SIMReader();
		try {
			// リードでエラーが発生した場合失敗（false）を返す
			if(!simReader.read(file.getAbsolutePath(), simData, landReport, component)) {
				return false;
			}
		} catch(FileNotFoundException ex) {
			ex.printStackTrace();
			return false;
		} catch(IncorrectFormatException ex) {
			ex.printStackTrace();
			return false;
		} catch(ParsingErrorException ex) {
			ex.printStackTrace();
			return false;
		} catch(OutOfMemoryError ex) {
			// On out of memory the collector is requested and the user is warned both in the
			// report and with a dialog.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return false;
		}
		// ======== SIMAファイルの情報を表示する
		simData.report(landReport);

		// ======== 2次元範囲を追加する ========
		TrunkScene trunkScene= appMediator.getTrunkScene();
		trunkScene.addMapRectangle(simData.getBoundingBox(), false);
		// ======== ３次元用トランクグループにマップを追加する ========
		Vector3d offset= trunkScene.getOffsetVector();
		SIMScene simScene;
		try { // OutOfMemoryError
			SIMLoader simLoader= new SIMLoader();
			simScene= simLoader.load(simData, showBox, offset);
			trunkScene.addMapGroup(simScene.getSceneGroup());
		} catch(OutOfMemoryError ex) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return false;
		}

		// ======== SIMA共通フォーマットメディエータを生成する
		SIMMediator simMediator= new SIMMediator(simData, simScene);
		// ======== SIMAメディエータをリストに追加する
		appMediator.addSimMediator(simMediator);
		// ======== ２次元データ管理ノードのサブノードとしてSIMAノードを追加する
		appMediator.getDataManager().addSimaNode(file.getName(), simMediator, showBox);
		// ======== ポイント、属性データをAnnotation（属性表示）に設定する
		setAnnotationToList(simData, file, listup, limitPointCount, listAttribute, appMediator);

		// ======== データ表示視座参照点座標を更新する
		if(updateRefCoord) {
			// Runs after the new map group was added, so the center taken from the trunk scene
			// includes the file just loaded.
			appMediator.updateRefCoord(trunkScene.getCenter(), 0, 0);
		}
		return true;
	}

	// ************************************************************************
	// private static void setAnnotationToList(SIMData,
	// File, boolean, int, boolean, AppMediator)
	// ************************************************************************
	/**
	 * ポイント、属性データをアノテーション（属性表示）に設定する
	 * @param simData SIMAデータ
	 * @param file ファイル
	 * @param listupPoint ポイントリストアップ
	 * @param limitPointCount 制限値
	 * @param listAttribute 属性リストアップ
	 * @param appMediator アプリケーションメディエータ
	 */
	private static void setAnnotationToList
		(SIMData simData, File file, boolean listupPoint, int limitPointCount,
			boolean listAttribute, AppMediator appMediator) {

		// *** ポイントをアノテーションに表示する ***
		if(listupPoint) {
			// ********************************************************************
			// *** POINTコマンドリスト
			// ********************************************************************
			SIMPoint[] simPoints= simData.getSimPointArray();
			// Points are listed only when their count is strictly below the limit; the list is
			// skipped whole, not truncated. Example: with a limit of 1000, 999 points are all
			// annotated but 1000 points give none.
			if(simPoints != null && simPoints.length < limitPointCount) {
				for(int i= 0; i < simPoints.length; i++) {
					appMediator.addAnnotation
					(new Point3d(simPoints[i].getCoordX(),
						simPoints[i].getCoordY(), simPoints[i].getCoordZ()),
						simPoints[i].getPointName(),
						file.getName(),
						0,
						simPoints[i]);
				}
			}
		}
		// ********************************************************************
		// *** ATTRIBUTEリスト 画地・路線・縦断・横断
		// ********************************************************************
		if(listAttribute) {
			// *** 画地 ***
			ArrayList fieldList= simData.getFieldList();
			if(fieldList != null && fieldList.size() > 0) {
				// １万を越える場合はリストアップするか確認する
				int fieldListSize= fieldList.size();
				// More than 10000 fields triggers a confirmation, and exactly 10000 does not.
				// Answering no returns from the whole method, so routes, verticals and crosses are
				// not annotated either.
				if(fieldListSize > 10000) {
					if(!appMediator.showConfirmDialog("開く SIMA共通フォーマット",
						file.getName() + "の画地の数が" + fieldListSize +
						"と大きく、" +
						"[画地など]リストアップに時間とメモリを消費しますが、" +
						"表示しますか？")) { // *** いいえの場合 ***
						return;
					}
				}
				SIMField simField;
				int fieldNumber;
				String placeNumber;
				Polyline3d polyline3d;
				Point3d point3d;
				String displayInfo;
				for(int i= 0; i < fieldListSize; i++) {
					simField= (SIMField)fieldList.get(i);
					fieldNumber= simField.getFieldNumber();
					placeNumber= simField.getPlaceName();
					polyline3d= simField.getPolyline3d();
					point3d= new Point3d();
					// The annotation is anchored at the polyline's first vertex, which getFirst
					// writes into point3d as an out parameter.
					polyline3d.getFirst(/*out*/ point3d);
					// Example: field number 5 with place name 12-3 gives "画地番号=5 地番=[12-3] "; a
					// null or empty place name leaves just "画地番号=5".
					displayInfo= "画地番号=" + fieldNumber;
					if(placeNumber != null && placeNumber.length() > 0) {
						displayInfo += " 地番=[" + placeNumber + "] ";
					}
					appMediator.addAnnotation
					(point3d, displayInfo, file.getName(),
						0, simField);
				}
			}
			// *** 路線,縦断,横断 ***
			ArrayList routeList= simData.getRouteList();
			if(routeList != null && routeList.size() > 0) {
				int routeListSize= routeList.size();
				SIMRoute simRoute;
				int number; // 番号
				int groupNumber; // グループ番号
				String nane; // 名称
				int type;
				Polyline3d polyline3d;
				Point3d point3d;
				String displayInfo;
				for(int i= 0; i < routeListSize; i++) {
					simRoute= (SIMRoute)routeList.get(i);
					number= simRoute.getRouteNumber();
					groupNumber= simRoute.getGroupNumber();
					nane= simRoute.getRouteName();
					type= simRoute.getRouteKind();
					polyline3d= simRoute.getPolyline3d();
					point3d= new Point3d();
					polyline3d.getFirst(/*out*/ point3d);
					// Routes are anchored at their first vertex like fields. Number, group and
					// kind are always shown and the name only when non-empty, e.g. "路線 番号=1 グループ=2
					// 種別=3" for a route without a name.
					displayInfo= "路線 番号=" + number + " グループ=" + groupNumber;
					if(nane != null && nane.length() > 0) {
						displayInfo += " 名称=[" + nane + "]";
					}
					displayInfo += " 種別=" + type;
					appMediator.addAnnotation
					(point3d, displayInfo, file.getName(),
					0, simRoute);
				}
			}
			ArrayList verticalList= simData.getVerticalList();
			if(verticalList != null && verticalList.size() > 0) {
				int verticalListSize= verticalList.size();
				SIMVertical simVertical;
				String routeNumber; // 番号
				String routeName; // 名称
				Point3d referPoint;
				String displayInfo;
				for(int i= 0; i < verticalListSize; i++) {
					simVertical= (SIMVertical)verticalList.get(i);
					routeNumber= simVertical.getRouteNumber();
					routeName= simVertical.getRouteName();
					// Vertical results use their reference point as the anchor instead of a
					// polyline, and route number and name are appended only when non-null and
					// non-empty.
					referPoint= simVertical.getReferPoint();
					displayInfo= "縦断成果";
					if(routeNumber != null && routeNumber.length() > 0) {
						displayInfo += " 路線番号=[" + routeNumber + "]";
					}
					if(routeName != null && routeName.length() > 0) {
						displayInfo += " 路線名称=[" + routeName + "]";
					}
					appMediator.addAnnotation
					(referPoint, displayInfo, file.getName(),
						0, simVertical);
				}
			}
			ArrayList crossList= simData.getCrossList();
			if(crossList != null && crossList.size() > 0) {
				int crossListSize= crossList.size();
				SIMCross simCross;
				String cossName;
				String addDistance;
				String groundElevation;
				String stakeElevation;
				Point3d referPoint;
				String displayInfo;
				for(int i= 0; i < crossListSize; i++) {
					simCross= (SIMCross)crossList.get(i);
					cossName= simCross.getCrossName();
					addDistance= simCross.getAddDistance();
					groundElevation= simCross.getGroundElevation();
					stakeElevation= simCross.getStakeElevation();
					// Cross sections also use their reference point. Each of the four text values
					// is appended only when non-null and non-empty, in the fixed order name, added
					// distance, ground elevation and stake elevation.
					referPoint= simCross.getReferPoint();
					displayInfo= "横断成果";
					if(cossName != null && cossName.length() > 0) {
						displayInfo += " 断面名=[" + cossName + "]";
					}
					if(addDistance != null && addDistance.length() > 0) {
						displayInfo += " 追加距離=[" + addDistance + "]";
					}
					if(groundElevation != null && groundElevation.length() > 0) {
						displayInfo += " 地盤高=[" + groundElevation + "]";
					}
					if(stakeElevation != null && stakeElevation.length() > 0) {
						displayInfo += " 杭頭高=[" + stakeElevation + "]";
					}
					appMediator.addAnnotation
					(referPoint, displayInfo, file.getName(),
						0, simCross);
				}
			}
		}
		return;
	}
}
