/*
 * Lets the user pick SL2 files or folders in a file chooser that carries an option panel, then
 * reads each SL2 file into point data and adds it to the application as a shape layer.
 * processDialog or processDialogForBatch must run before process00, because createFileChooser
 * builds the chooser and panel on first use, and the reading steps take the selected files and
 * every option from them. process00 walks the selection, descending into folders, and hands each
 * .sl2 file to process05. process05 reads the file, builds SHPData, optionally projects it to
 * plane coordinates and registers it. The chooser, the panel, the inherited report and the cancel
 * flag are shared by all steps.
 */
package ixdefen.main.sl2;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.shp.SHPData;
import ixdefen.file.sl2.SL2FileFilter;
import ixdefen.file.sl2.SL2Point;
import ixdefen.file.sl2.SL2PointUtil;
import ixdefen.file.sl2.SL2ReadUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.swing.AccessoryPanelForTablet;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * 「開く SL2」メニューのアクション
 */
public class SL2OpenToShp0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME_0 = "開く SL2(.sl2)shp";
	public static final String MENU_NAME_1 = "開く SL2(.sl2)shp 1";
	public static final String MENU_NAME_2 = "開く SL2(.sl2)shp 2";
	public static final String MENU_NAME_3 = "開く SL2(.sl2)shp 3";

	/**
	 * Built once by createFileChooser and then reused; its current selection is what process02
	 * reads, so a dialog or batch call must set it first.
	 */
	private JFileChooser jFileChooser;
	/**
	 * Created together with jFileChooser and shown as its accessory; it holds every read option
	 * that process02 and process05 query.
	 */
	private SL2OpenToShp0Panel sl2OpenToShp0Panel;

	/**
	 * コンストラクタ
	 * 
	 * @param menuName   メニュー名(スーパークラスにはmenuNameとして)
	 * @param appMediator
	 */
	public SL2OpenToShp0Action(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	/**
	 * ライセンスをチェックする
	 */
	private void processCheckLicense() {
	}

	/**
	 * ファイル選択ダイアログを表示する
	 * 
	 * @return boolean ファイルが選択されればtrue
	 */
	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	/**
	 * ファイル選択ダイアログを表示する
	 *
	 * @param dragAndDropInfo ドラッグアンドドロップで反映するファイル情報(無い場合はnull)
	 */
	@Override
	public boolean processDialog(final DragAndDropInfo dragAndDropInfo) {
		processCheckLicense();

		// Builds the chooser and panel only on the first call, so later calls keep earlier
		// selections and option values. This must come before initialize, since the panel is null
		// until it runs.
		createFileChooser(null);

		// ファイルを開くダイアログを表示する直前に初期化
		sl2OpenToShp0Panel.initialize();

		// ドラッグアンドドロップで反映するファイル
		if (null != dragAndDropInfo) {
			final File[] file = dragAndDropInfo.getSelectedFile();
			// A null or empty file array leaves the chooser's previous directory and selection
			// unchanged.
			if ((null != file) && (file.length > 0)) {
				// 最初のファイルのディレクトリをカレントディレクトリに設定
				jFileChooser.setCurrentDirectory(file[0].getParentFile());
				// 全てのファイルを選択状態にする
				jFileChooser.setSelectedFiles(file);
			}
		}

		LandFrame frame = appMediator.getLandFrame();

		int returnVal = jFileChooser.showOpenDialog(frame);

		// Cancelling or closing the dialog returns false, so the reading steps are not started.
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return false;
		}

		final File selectedFile = jFileChooser.getSelectedFile();
		if (null == selectedFile) {
			return false;
		}

		// フィールドのバリデーションチェック。
		if (!sl2OpenToShp0Panel.checkValid()) {
			return false;
		}

		// Each of the four menu names stores the chosen location under its own key, so the four
		// menus remember separate folders; any other name stores nothing.
		if (menuName.compareTo(MENU_NAME_0) == 0) {
			appMediator.setDirectory(selectedFile, 2030, null);
		} else if (menuName.compareTo(MENU_NAME_1) == 0) {
			appMediator.setDirectory(selectedFile, 2031, null);
		} else if (menuName.compareTo(MENU_NAME_2) == 0) {
			appMediator.setDirectory(selectedFile, 2032, null);
		} else if (menuName.compareTo(MENU_NAME_3) == 0) {
			appMediator.setDirectory(selectedFile, 2033, null);
		}

		// Writes the current option values to the default settings file after a successful choice,
		// so the next dialog starts with them.
		sl2OpenToShp0Panel.updateIni(false, null);

		return true;
	}

	/**
	 * コマンドラインからのバッチ処理においてオープンファイルダイアログを表示しない場合にここが呼ばれる。
	 * エラーメッセージの表示も行わない。また、checkValid()も行わない。
	 * 
	 * @param fileBatchAction 初期設定ファイル(無い場合はnull)
	 * @param launcher ログ画面を持つクラス
	 */
	public void processDialogForBatch(final File fileBatchAction, final Reportable launcher) {
		// No dialog, validation or directory saving happens here, and fileBatchAction only takes
		// effect if this call is the one that builds the panel, because createFileChooser ignores
		// it once the chooser exists.
		processCheckLicense();

		createFileChooser(fileBatchAction);

		// ファイルを開くダイアログを表示する直前に初期化
		sl2OpenToShp0Panel.initialize();
	}

	/**
	 * ファイル選択ダイアログ生成
	 */
	private void createFileChooser(final File fileBatchAction) {

		if (null == jFileChooser) {
			// Passed to the panel as its action class name, which the panel hands to DialogInit
			// together with the title.
			String selectedFilterDescription = Util.getClassName();

			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
			jFileChooser.setMultiSelectionEnabled(true); // 複数ファイルを選択出来るようにする
			// Directories are allowed so that a whole folder tree can be read; process03 then
			// picks out only the .sl2 files.
			jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES); // ディレクトリも選択対象にする

			jFileChooser.setFileFilter(new SL2FileFilter());

			sl2OpenToShp0Panel = new SL2OpenToShp0Panel(menuName, selectedFilterDescription, fileBatchAction, jFileChooser, landReport);

			// On a tablet the panel is wrapped in AccessoryPanelForTablet instead of being set as
			// the accessory directly.
			if (RunEnvironment.isTablet()) {
				AccessoryPanelForTablet tabletFileFilterAccessoryPanel = new AccessoryPanelForTablet(jFileChooser, sl2OpenToShp0Panel);
				jFileChooser.setAccessory(tabletFileFilterAccessoryPanel);
			} else {
				jFileChooser.setAccessory(sl2OpenToShp0Panel);
			}

			// sl2OpenToShp0Panelで使うデータを設定
			sl2OpenToShp0Panel.setJFrame(appMediator.getLandFrame());
			sl2OpenToShp0Panel.setJFileChooser(jFileChooser);

			SwingUtil.increaseFileChooserHeight(jFileChooser);

			// Restores the folder that processDialog last stored under this menu's key.
			if (menuName.compareTo(MENU_NAME_0) == 0) {
				appMediator.updateCurrentDirectory(jFileChooser, 2030);
			} else if (menuName.compareTo(MENU_NAME_1) == 0) {
				appMediator.updateCurrentDirectory(jFileChooser, 2031);
			} else if (menuName.compareTo(MENU_NAME_2) == 0) {
				appMediator.updateCurrentDirectory(jFileChooser, 2032);
			} else if (menuName.compareTo(MENU_NAME_3) == 0) {
				appMediator.updateCurrentDirectory(jFileChooser, 2033);
			}
		}
	}

	/**
	 * 選択されたSL2ファイルをリードする
	 * 
	 * @return boolean 常にtrue
	 */
	@Override
	public boolean process00(final CheckInfo ownMediation, final CheckInfo otherMediation, final Rect3d totalBox) {
		// The result of the reading steps is not passed back; success or failure is only written
		// to the report.
		process01(ownMediation, otherMediation, totalBox);

		return true;
	}

	/**
	 * プロセス01
	 * 
	 * @param checkInfo
	 * @param otherMediation
	 * @param totalBox
	 */
	private void process01(final CheckInfo checkInfo, final CheckInfo otherMediation, final Rect3d totalBox) {
		process02(checkInfo);

		return;
	}

	/**
	 * プロセス02
	 * 
	 * @param checkInfo
	 */
	private void process02(final CheckInfo checkInfo) {

		// These options are read here only for the report lines; process05 reads them again for
		// each file.
		boolean waterDepthToElevaion = sl2OpenToShp0Panel.isWaterDepthToElevaion();
		boolean waterDepthIsDepth = sl2OpenToShp0Panel.isWaterDepthIsDepth();
		// Stays 0.0 unless the water-surface option is chosen.
		double elevationOfWaterSurface = 0.0;
		if (waterDepthIsDepth) {
			elevationOfWaterSurface = sl2OpenToShp0Panel.getElevationOfWaterSurface();
		}

		if (waterDepthToElevaion) {
			landReport.report(Reportable.REPORT, "水深を標高として表示 = true");
		}
		if (waterDepthIsDepth) {
			landReport.report(Reportable.REPORT, "水面の標高値を指定 = true 基準の標高値 = " + elevationOfWaterSurface);
		}

		appMediator.showReportLastRow();

		// Taken before any file is added, so a null box means no data existed yet; this becomes
		// the initialized flag for update2DArea below.
		Rect3d totalBox = appMediator.getTotalDataBox();

		// 選択されたファイル・ディレクトリをリードする
		int fileCount = 0;
		boolean isLead;
		File[] selectedFile = jFileChooser.getSelectedFiles();
		// A file selected directly is counted only when process04 accepts it, while a folder adds
		// the count returned by process03.
		for (int i = 0; i < selectedFile.length; i++) {
			if (selectedFile[i].isDirectory()) {
				fileCount += process03(selectedFile[i], checkInfo);
			} else if (selectedFile[i].isFile()) {
				isLead = process04(selectedFile[i], checkInfo);
				if (isLead) {
					fileCount++;
				}
			} else {
				ErrorLog.println("SL2OpenToShp0Action::process1 unknown file " + selectedFile[i].getAbsolutePath());
			}
			// measureCanceled is the inherited cancel flag. Once it is set, the remaining
			// selections are skipped, but the 2D update and the report below still run for the
			// files already read.
			if (measureCanceled) {
				break;
			}
		}

		// 2D領域を更新
		boolean initialized = (totalBox == null);
		// When update2DArea returns false, the view is redrawn with draw2D instead.
		if (!appMediator.update2DArea(initialized)) {
			appMediator.draw2D();
		}

		// Example: selecting one folder that holds three readable .sl2 files and one .txt file
		// gives fileCount 3 and the count message, while a count of zero gives the warning.
		if (fileCount > 0) {
			// ShpFileTablePanelを更新
			appMediator.updateShpFileTablePanel();
			landReport.report(Reportable.REPORT, (fileCount + "個のSL2ファイルをリードしました"));
		} else
			landReport.report(Reportable.WARNING, "SL2ファイルをリードできませんでした");

		return;
	}

	/**
	 * ディレクトリをリードする
	 * 
	 * @param directory
	 * @param checkInfo
	 * @return リードした数
	 */
	private int process03(final File directory, final CheckInfo checkInfo) {

		int fileCount = 0;

		// ディレクトリ内の全てのファイルを得る
		File[] subFile = directory.listFiles();
		// listFiles returns null when the path is not a readable directory, so that case and an
		// empty folder both count as 0.
		if (null == subFile) {
			return 0;
		}

		int count = subFile.length;
		if (count == 0) {
			return 0;
		}

		for (int i = 0; i < count; i++) {
			// Subfolders are read recursively at any depth, and their counts are added.
			if (subFile[i].isDirectory()) {
				// ディレクトリ
				fileCount += process03(subFile[i], checkInfo);
			} else if (subFile[i].isFile()) {
				// Only files with the sl2 extension are passed on; all others are ignored without
				// a message.
				if (Util.isSameExtension(subFile[i], "sl2")) {
					boolean isRead = process04(subFile[i], checkInfo);
					if (isRead)
						++fileCount;
				}
			}

			// Checked after each entry, so a cancel also stops the enclosing loops as each
			// recursion level returns.
			if (measureCanceled)
				break;
		}

		return fileCount;
	}

	/**
	 * SL2ファイルのリード処理
	 * 
	 * @param file
	 * @param checkInfo
	 * @return 成功したらtrue, 失敗したらfalse
	 */
	private boolean process04(final File file, final CheckInfo checkInfo) {
		// Directly chosen files reach here without the folder filter, so the extension is checked
		// again; any other file gives false and is not counted.
		if (!StringUtil.isSameExtension(file.getName(), "sl2"))
			return false;

		return process05(file, checkInfo);
	}

	/**
	 * SL2ファイルのリード処理
	 * 
	 * @param file
	 * @param checkInfo
	 * @return 成功したらtrue, 失敗したらfalse
	 */
	private boolean process05(final File file, final CheckInfo checkInfo) {

		// The action itself and the report are passed to the reader. A null result means the file
		// could not be read, so it is not counted.
		SL2Point[] slwPoint = SL2ReadUtil.readSl2File0(file,this, landReport);
		if (null == slwPoint) {
			ErrorLog.println("SL2OpenToShp0Action::process05 slwPoint is null for " + file.getAbsolutePath());
			return false;
		}
		Chk.wrt("SL2OpenToShp0Action::process05 after read sl2");
		appMediator.showReportLastRow();

		boolean waterDepthToElevaion = sl2OpenToShp0Panel.isWaterDepthToElevaion();
		boolean waterDepthIsDepth = sl2OpenToShp0Panel.isWaterDepthIsDepth();
		// Used only when the water-surface option is selected; otherwise 0.0 is passed on.
		double elevationOfWaterSurface = 0.0;
		if (waterDepthIsDepth) {
			elevationOfWaterSurface = sl2OpenToShp0Panel.getElevationOfWaterSurface();
		}

		// Builds the shape data from the points using the depth options; a null result makes this
		// file fail without a log line.
		SHPData shpData = SL2PointUtil.createShpData(file, slwPoint, waterDepthToElevaion, waterDepthIsDepth, elevationOfWaterSurface,
				landReport);
		if (null == shpData) {
			return false;
		}
		Chk.wrt("SL2OpenToShp0Action::process05 after create shpData");

		// 緯度経度を平面直角座標系に変換
		int recordCount = 0;
		boolean isTransform = sl2OpenToShp0Panel.isTransformToXy();
		// When this option is chosen, the latitude/longitude points are projected to plane
		// rectangular coordinates in the zone picked in the panel's combo, numbered from 1, with
		// altitude output turned off.
		if (isTransform) {
			int coordSystemNumber = sl2OpenToShp0Panel.getCoordSystemNumber();
			boolean outputAltitude = false;
			shpData.transformBL2XY(outputAltitude, coordSystemNumber);
			Chk.wrt("SL2OpenToShp0Action::process05 after transfotm to xy");
		}
		// Read after any transform, so it reflects the data actually registered.
		recordCount = shpData.getRecordSize();

		// A file with no records still returns true and is counted, but it adds no layer and no
		// per-file report.
		if (0 < recordCount) {

			// 色
			Color color = null; // 元データの色をそのまま使う

			boolean isAltitude = false;
			CheckInfo checkInfoRead = null;
			SHPReadPanel shpReadPanel = null; // このアクションでは不要
			boolean showBox = sl2OpenToShp0Panel.isShowBox();
			// Registers the shape data under its file name and this menu name, using the panel's
			// box option.
			SHPReadAction.process5(shpData, 8, shpData.getFileName(), menuName, 0.0f,
					color, showBox, checkInfoRead, shpReadPanel, appMediator, isAltitude);

			// ShpFileTablePanelを更新
			appMediator.updateShpFileTablePanel();
			// Reports the opened file together with its formatted record count.
			landReport.reportOpen(file, "ポイント数=" + Fmt.fmt(recordCount));
		}

		return true;
	}

}
