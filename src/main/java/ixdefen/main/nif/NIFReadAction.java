/*
 * Menu action that opens NIF2 files, or folders of .dat files, through a multi-select chooser and
 * loads each into the 2D and 3D views. processDialog shows the chooser, optionally preselected
 * from a drag and drop, and saves the selection to the default settings so batch processing can
 * replay it. processDialogForBatch instead restores that selection from a given settings file.
 * process00 expands folders with listupFiles, reads each file, and hands the data to process04.
 * process04 adds the 3D scene, registers a NIFMediator and tree node, lists the annotations and
 * may move the reference point.
 */
package ixdefen.main.nif;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import ixdefen.file.nif.NIFAnnotation;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFFileFilter;
import ixdefen.file.nif.NIFFileUtil;
import ixdefen.file.nif.NIFReader;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.NIFLoader;
import ixdefen.j3d.loader.NIFScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.LandReport;
import ixdefen.main.NIFMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 開く NIF2(.dat)。
 * 選んだ NIF2 ファイル（フォルダなら直下の .dat）を読み込み、2次元・3次元に表示する。
 */
public class NIFReadAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	/** メニュー表示名 */
	public static final String MENU_NAME = "開く NIF2(.dat)";

	/** ファイルチューザー */
	private JFileChooser jFileChooser;

	/**
	 * コンストラクタ
	 * @param appMediator メディエータ
	 */
	public NIFReadAction(AppMediator appMediator) {
		this(MENU_NAME, appMediator);
	}

	/**
	 * コンストラクタ
	 * @param menuName メニュー表示名
	 * @param appMediator メディエータ
	 */
	public NIFReadAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	/**
	 * ダイアログの処理 コマンドメニューから選択された場合
	 */
	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	/**
	 * ダイアログの処理 ドラッグ＆ドロップから選択された場合
	 * @param dragAndDropInfo ドラッグ＆ドロップ情報（なければ null）
	 * @return true:実行する false:中止する
	 */
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo) {
		// The chooser must exist before dropped files can be preset into it.
		createFileChooser();
		if (dragAndDropInfo != null) {
			File[] files = dragAndDropInfo.getSelectedFile();
			if (files != null && files.length > 0) {
				// The dropped files are only preselected; the user still has to approve the
				// chooser.
				jFileChooser.setCurrentDirectory(files[0].getParentFile());
				jFileChooser.setSelectedFiles(files);
			}
		}
		if (jFileChooser.showOpenDialog(appMediator.getLandFrame()) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		// Only used to detect an empty result and to remember the last folder; process00 reads all
		// selected files.
		File file = jFileChooser.getSelectedFile();
		if (file == null) {
			return false;
		}
		appMediator.setDirectory(file, LastFolder.LAST_FOLDER_NIF_OPEN, "dat");
		// 選んだファイルを設定に保存（バッチ処理の設定ファイルになる）
		updateIni(false, null, null);
		return true;
	}

	/**
	 * バッチ処理の初期処理。設定ファイルに保存されたファイルを選ぶ。
	 * @param fileIni 設定ファイル
	 * @param reportable 報告先
	 */
	public void processDialogForBatch(File fileIni, Reportable reportable) {
		// The chooser is created first because updateIniForOpen restores the stored selection into
		// it.
		createFileChooser();
		updateIni(true, fileIni, reportable);
	}

	/**
	 * ファイルチューザーを生成する（初回のみ）
	 */
	private void createFileChooser() {
		// Reusing the same chooser keeps its current directory and selection between runs.
		if (jFileChooser != null) {
			return;
		}
		jFileChooser = new JFileChooser();
		jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
		SwingUtil.increaseFileChooserHeight(jFileChooser);
		appMediator.updateCurrentDirectory(jFileChooser, LastFolder.LAST_FOLDER_NIF_OPEN);
		jFileChooser.setFileFilter(new NIFFileFilter());
		jFileChooser.setMultiSelectionEnabled(true);
		// Folders may be chosen as well as files; listupFiles later expands each folder into its
		// .dat files.
		jFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	}

	/**
	 * 選んだファイルの設定の読み書き
	 * @param isRead true:読み込み false:保存
	 * @param fileIni 設定ファイル（null なら既定の設定ファイル）
	 * @param reportable 報告先
	 */
	private void updateIni(boolean isRead, File fileIni, Reportable reportable) {
		DialogInit dialogInit = new DialogInit(menuName, Util.getClassName());
		if (isRead) {
			if (fileIni == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileIni.getAbsolutePath(), reportable);
			}
		}
		// The chooser's selection is the only stored entry: reading restores it into the chooser,
		// writing captures it from the chooser.
		dialogInit.updateIniForOpen(jFileChooser, isRead);
		if (!isRead) {
			if (fileIni == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileIni.getAbsolutePath(), reportable);
			}
		}
	}

	/**
	 * 本処理
	 */
	@Override
	public boolean process00(CheckInfo info, CheckInfo info1, Rect3d rect3d) {
		LandReport landReport = appMediator.getLandReport();
		// Captured before anything is loaded, so update2DArea can be told whether a data box
		// existed before this run.
		Rect3d totalDataBox = appMediator.getTotalDataBox();

		File[] files = listupFiles(jFileChooser.getSelectedFiles(), landReport);
		int loadNumber = 0;
		for (int i = 0; i < files.length; i++) {
			// The cancel flag is checked between files; files already loaded stay registered.
			if (measureCanceled) {
				break;
			}
			appMediator.getLandStatusBar().message(menuName + " " + files[i].getName() + "...");
			NIFData nifData = NIFReader.readNifFile(files[i], landReport);
			if (nifData == null) {
				landReport.report(Reportable.WARNING, files[i].getAbsolutePath() + "をリードできませんでした");
				continue;
			}
			// Only files that process04 registered are counted, so a file that hits the
			// out-of-memory path does not count.
			if (process04(nifData, files[i].getName(), true, true, appMediator) != null) {
				loadNumber++;
			}
		}
		// Example: three files with one unreadable produces a warning for that file and a report
		// that two were read.
		if (loadNumber > 0) {
			landReport.report(Reportable.REPORT, loadNumber + "個のNIF2ファイルをリードしました");
		} else {
			landReport.report(Reportable.WARNING, "NIF2ファイルをリードできませんでした");
		}
		// draw2D runs only when update2DArea returns false.
		if (!appMediator.update2DArea(totalDataBox == null)) {
			appMediator.draw2D();
		}
		return true;
	}

	/**
	 * 選んだファイルとフォルダ（直下の .dat）から読み込むファイルを並べる
	 * @param selected 選んだファイル・フォルダ
	 * @param reportable 報告先
	 * @return 読み込むファイル
	 */
	static File[] listupFiles(File[] selected, Reportable reportable) {
		ArrayList<File> list = new ArrayList<File>();
		// A null selection yields an empty array. Folder contents are inserted at the folder's
		// position, so the selection order is kept.
		for (int i = 0; selected != null && i < selected.length; i++) {
			if (selected[i].isDirectory()) {
				File[] files = NIFFileUtil.listupDatFiles(selected[i], reportable);
				if (files != null) {
					for (int j = 0; j < files.length; j++) {
						list.add(files[j]);
					}
				}
			} else if (selected[i].isFile()) {
				list.add(selected[i]);
			} else {
				// A path that is neither a file nor a folder, such as one removed after selection,
				// is reported and skipped.
				reportable.report(Reportable.WARNING, selected[i].getAbsolutePath() + "がありません");
			}
		}
		return list.toArray(new File[list.size()]);
	}

	/**
	 * NIFデータを表示に加える（メディエータ・ツリーへの登録、注記のリストと3次元表示）
	 * @param nifData NIFデータ
	 * @param name ツリーに表示する名前
	 * @param isShowBox 図郭とデータ範囲の矩形を3次元表示する
	 * @param updateRefCoord 参照点座標をデータの中心に更新する
	 * @param appMediator メディエータ
	 * @return 登録したメディエータ（メモリ不足のときは null）
	 */
	public static NIFMediator process04(NIFData nifData, String name,
			boolean isShowBox, boolean updateRefCoord, AppMediator appMediator) {
		NIFScene nifScene = null;
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Without a 3D scene nothing is added in 3D, and nifScene stays null; the mediator and
		// tree node are still registered below.
		if (trunkScene != null) {
			trunkScene.addMapRectangle(nifData.getBoundingBox(), false);
			Vector3d offsetVector = trunkScene.getOffsetVector();
			try {
				// isShowBox is passed twice, so both box flags of the loader follow the same
				// value.
				nifScene = new NIFLoader().load(nifData, isShowBox, isShowBox, offsetVector,
						appMediator.getElevation2D());
				if (nifScene != null) {
					trunkScene.addMapGroup(nifScene.getSceneGroup());
				}
			} catch (OutOfMemoryError ex) {
				System.gc();
				LandReport landReport = appMediator.getLandReport();
				landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
				landReport.report(Reportable.SEPARATOR, null);
				appMediator.showWarningDialog("メモリ不足で処理を中断しました");
				return null;
			}
		}
		NIFMediator nifMediator = new NIFMediator(nifData, nifScene);
		appMediator.addNifMediator(nifMediator);
		appMediator.addNifNode(name, nifMediator);
		// 注記をリスト化（注記がない場合はnull）
		NIFAnnotation[] annotations = nifData.getNifAnnotation();
		// A null annotation array is allowed and simply adds no entries.
		for (int i = 0; annotations != null && i < annotations.length; i++) {
			NIFAnnotation annotation = annotations[i];
			appMediator.addAnnotation(new Point3d(annotation.getCoordX(), annotation.getCoordY(), annotation.getCoordZ()),
					annotation.getAnnotation(), nifData.getFileName(), annotation.getLayerCode(), annotation);
		}

		// The reference point moves only when requested, a 3D scene exists and it returns a
		// center.
		if (updateRefCoord && trunkScene != null) {
			Point3d center = trunkScene.getCenter();
			if (center != null) {
				appMediator.updateRefCoord(center, 0, 0);
			}
		}
		return nifMediator;
	}
}
