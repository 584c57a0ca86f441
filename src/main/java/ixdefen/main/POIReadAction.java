/*
 * Swing action that lets the user pick one or more waypoint files (.pot or .csv) and then reads
 * them on a new thread. For each file, it builds a 3D scene group and registers the result with
 * the application mediator. actionPerformed builds the file chooser once and reuses it. process0
 * wraps readSelectedFiles with a wait cursor, status messages and a memory report. readFile parses
 * one file into POIData, adds its bounding box and scene group to the trunk scene, creates a
 * POIMediator and lists the point names. The chooser's multi-selection is read on the worker
 * thread.
 */
package ixdefen.main;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.poi.POIData;
import ixdefen.file.poi.POIPoint;
import ixdefen.file.poi.POIReader;
import ixdefen.file.poi.POTFileFilter;
import ixdefen.j3d.loader.POILoader;
import ixdefen.j3d.loader.POIScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 開く ウェイポイント のためのアクション
 * data→scene→mediator
 */
public class POIReadAction extends AbstractAction {

static final String MENU_NAME = "開く ウェイポイント";

private AppMediator appMediator;

private JFileChooser fileChooser;

//コンストラクタ

public POIReadAction(AppMediator appMediator) {
	super(MENU_NAME + "...");
	this.appMediator = appMediator;
}
/**
 * 開くのアクションメソッド
 */
public void actionPerformed(ActionEvent e) {
	appMediator.popReportPanel();
	LandReport report = appMediator.getLandReport();
	report.report(Reportable.REPORT, MENU_NAME);
	report.report(Reportable.REPORT, "数値地図25000(空間データ基盤)の.poiファイルあるいはフォルダを選択してください");
	report.report(Reportable.REPORT, "フォルダの選択は、フォルダ階層の全ての.poiファイル選択となります");
	// The chooser is created on the first invocation and kept in the field, so later opens reuse
	// its filters and selection settings.
	if (fileChooser == null) {
		fileChooser = new JFileChooser();
		SwingUtil.increaseFileChooserHeight(fileChooser);
		String directory;
		directory = appMediator.updateCurrentDirectory(fileChooser, 8);
		// addChoosableFileFilter also makes the added filter the active one, so the filter added
		// last is selected: POT when the returned string equals "pot" ignoring case, CSV
		// otherwise.
		if (directory != null 
			&& directory.compareToIgnoreCase("pot")==0) {//POTのカレントディレクトリの場合、POTとCSVをフィルタに設定
			fileChooser.addChoosableFileFilter(new CSVFileFilter());
			fileChooser.addChoosableFileFilter(new POTFileFilter());
		} else {
			fileChooser.addChoosableFileFilter(new POTFileFilter());
			fileChooser.addChoosableFileFilter(new CSVFileFilter());			
		}
		fileChooser.setMultiSelectionEnabled(true);
	}
	LandFrame parent = appMediator.getLandFrame();
	if (fileChooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
		return;//キャンセルボタン
	}
	// The single selected file serves only as a null check and to record the directory under slot
	// 8; the full selection is read later in readSelectedFiles.
	File file = fileChooser.getSelectedFile();
	if (file == null) return;
	appMediator.setDirectory(file, 8, null);
	spawn();//新スレッドでの処理開始
}

/**
 * 新スレッドで読み込み処理を行う
 */
private void spawn() {
	Runnable spawnHelper = new Runnable() {
		public void run() {
			process0();
		}
	};
	new Thread(spawnHelper).start();
}

/**
 * POI読み込み処理
 */
public void process0() {//newThreadから呼び出される
	Performance performance = new Performance();
	LandReport report = appMediator.getLandReport();
	report.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
	LandStatusBar statusBar = appMediator.getLandStatusBar();
	statusBar.message("開く ウェイポイント...");
    LandFrame parent = appMediator.getLandFrame();
    Cursor saveCursor = parent.getCursor();
    // The current cursor is saved so the finally block can restore it on every exit, including the
    // out-of-memory and unexpected-exception returns.
    parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
	try {
		readSelectedFiles();	
	} catch(OutOfMemoryError e) {
		System.gc();
		report.report(Reportable.WARNING, "メモリ不足でファイル読み込み処理を中断しました");
		report.report(Reportable.SEPARATOR, null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		return;
    } catch(Exception e) {//予期しない例外
    	e.printStackTrace();
    	return;
	} finally {
		parent.setCursor(saveCursor);
		statusBar.message( "開く ウェイポイント" + " 終了" + " (" + performance.getMemoryInformation(true) + ")");	
		performance.report(report);
		report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));	
		appMediator.showReportLastRow();
	}
}

/**
 * 選択されている複数のファイルを読み込む
 */
private void readSelectedFiles() {
	LandReport report = appMediator.getLandReport();
	int fileCount = 0;
	File selectedFiles[] = fileChooser.getSelectedFiles();
	// Files are read one at a time in selection order; a file that fails only makes readFile
	// return false, and the loop goes on.
	for (int i=0; i<selectedFiles.length; ++i) {
		readFile(selectedFiles[i]);
		++fileCount;
	}
	// fileCount rises for every selected file whatever readFile returns, so the warning appears
	// only when the selection is empty.
	if (fileCount > 0) {
		report.report(Reportable.REPORT, fileCount + "組の数値地図25000データをリードしました");	
	} else {
		report.report(Reportable.WARNING, "数値地図25000データをリードできませんでした");
	}
}

/**
 * 1つのファイルを読み込む
 */
private boolean readFile(File file) {
	appMediator.getLandFrame();
	LandReport report = appMediator.getLandReport();
	report.report(Reportable.REPORT, "ウェイポイント " + file.getAbsolutePath() + " など");
	POIData poiData = new POIData(file.getName());
	POIReader poiReader = new POIReader();
	try {
		// The extension chooses the parser: csv goes to readFileCsv, pot to readFilePot, and
		// anything else is reported and skipped. A false return from either reader ends this file
		// before the scene is touched.
		if(StringUtil.isSameExtension(file.getName(), "csv")) {
			if (!poiReader.readFileCsv(file.getAbsolutePath(), poiData, report, null)) return false;
		} else if (!StringUtil.isSameExtension(file.getName(), "pot")) {
			report.report(Reportable.WARNING, file.getAbsolutePath() + "の拡張子" 
							+ StringUtil.getFileExtension(file.getName()) + "には対応していません");
			return false;
		} else {
			if (!poiReader.readFilePot(file.getAbsolutePath(), poiData, report, null)) return false;	
		}
	} catch (FileNotFoundException e) {
		report.report(Reportable.WARNING, file.getAbsolutePath() + "がありません");
		e.printStackTrace();
		return false;
	} catch (IncorrectFormatException e) {
		e.printStackTrace();
		return false;
	} catch (ParsingErrorException e) {
		e.printStackTrace();
		return false;
	} catch(OutOfMemoryError e) {
		System.gc();
		report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
		report.report(Reportable.SEPARATOR, null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		return false;
	}
	// 矩形追加
	TrunkScene trunkScene = appMediator.getTrunkScene();
	// The bounding box is added first, and the trunk scene's offset vector is then passed to the
	// loader along with the data.
	trunkScene.addMapRectangle(poiData.getBoundingBox(), false);
	Vector3d baseVector = trunkScene.getOffsetVector();
	POILoader poiLoader;
	POIScene poiScene;
	try {
		poiLoader = new POILoader();
		poiScene = poiLoader.load(poiData, baseVector);
		trunkScene.addMapGroup(poiScene.getSceneGroup());
	} catch(OutOfMemoryError e) {
		System.gc();
		report.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
		report.report(Reportable.SEPARATOR, null);
		appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		return false;
    }
	//1つの.poiファイルに対して1つのノードを割り当てる
	POIMediator poiMediator = new POIMediator(poiData, poiScene);
	appMediator.addPoiMediator(poiMediator);
	appMediator.getDataManager().addPoiNode(file.getName(), poiMediator);
	setNameToList(poiData);
	Point3d trunkCenter = trunkScene.getCenter();
	// Reference coordinates are refreshed from the trunk centre after each file, so with several
	// files the centre after the last one wins.
	appMediator.updateRefCoord(trunkCenter, 0, 0);	
	return true;
}

/**
 * ポイントの名称をリストに入れる
 */
private void setNameToList(POIData poiData) {
	POIPoint pois[] = poiData.getPointArray();
	// A null point array adds nothing, and points with a null name are skipped.
	if (pois == null) return;
	for (int i=0; i<pois.length; ++i) {
		String name = pois[i].getPointName();
		if (name == null)continue;
		// The point object is passed as both the first and the last argument.
		appMediator.addPoiName(pois[i], name, null, pois[i]);
	}
}

}//end of class POIReadAction
