/*
 * Menu action that reads one or more block point CSV files as reference data. processDialog keeps
 * the chooser, which still holds the selection when process00 reads each file through readGik.
 * Each file that loads gets a GIKMediator, which is registered with AppMediator and added to the
 * data tab. Then the 2D area is updated.
 */
package ixdefen.main.gik;

import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.gik.GIKData;
import ixdefen.file.gik.GIKReader;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.SwingUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;

/**
 * 参照 街区点CSV。<br>
 * 街区点・補助点のCSVファイル（名前にHJOを含めば補助点）を読み、参照データとして表示する。
 */
public class GIKReadAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	/** 最後のフォルダの番号 */
	private static final int LAST_FOLDER_ID = 313;

	/** 測地系コードを照合しない */
	private static final int SYSTEM_CODE_ALL = 0;

	private JFileChooser jFileChooser;

	public GIKReadAction(String menuName, AppMediator appMediator) {
		super(menuName, appMediator);
	}

	@Override
	public boolean processDialog() {
		// Built once and reused, so the chooser keeps its folder. The stored last folder is
		// applied only on the first call.
		if (jFileChooser == null) {
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(menuName);
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			LastFolder.updateCurrentDirectory(jFileChooser, LAST_FOLDER_ID);
			jFileChooser.setFileFilter(new CSVFileFilter());
			jFileChooser.setMultiSelectionEnabled(true);
		}
		if (jFileChooser.showOpenDialog(appMediator.getLandFrame()) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File[] files = jFileChooser.getSelectedFiles();
		if (files == null || files.length == 0) {
			return false;
		}
		LastFolder.setFolderName(files[0], LAST_FOLDER_ID, "csv");
		return true;
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		// Taken before any file is read. A null value means no data was loaded before, so
		// update2DArea is asked to fit the view to the new data.
		Rect3d totalDataBox = appMediator.getTotalDataBox();
		// Reads the selection back from the chooser, so processDialog must have been approved
		// first.
		File[] files = jFileChooser.getSelectedFiles();
		int count = 0;
		for (int i = 0; i < files.length && !measureCanceled; i++) {
			measureString0 = (i + 1) + " / " + files.length + " " + files[i].getName();
			GIKData gikData = readGik(files[i], landReport);
			// readGik has already reported why this file failed, so the loop moves on to the next
			// file.
			if (gikData == null) {
				continue;
			}
			GIKMediator gikMediator = new GIKMediator(gikData);
			appMediator.addGikMediator(gikMediator);
			appMediator.getDataManager().addGikNode(files[i].getName(), gikMediator);
			count++;
		}
		if (count > 0) {
			landReport.report(Reportable.REPORT, count + "個の街区点CSVファイルをリードしました");
		}
		// draw2D runs only when update2DArea returns false.
		if (!appMediator.update2DArea(totalDataBox == null)) {
			appMediator.draw2D();
		}
		return true;
	}

	/** 1つの街区点CSVを読む。点が無ければ報告してnull */
	static GIKData readGik(File file, Reportable landReport) {
		GIKData gikData = new GIKData(file.getName());
		try {
			if (!new GIKReader().readFileCsv(file.getAbsolutePath(), SYSTEM_CODE_ALL, null, gikData, landReport, null)) {
				landReport.report(Reportable.WARNING, file.getAbsolutePath() + " を読めません");
				return null;
			}
		}
		catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " がありません");
			return null;
		}
		if (gikData.getPointArray() == null) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " に点がありません");
			return null;
		}
		landReport.reportOpen(file, "点数=" + gikData.getPointArray().length);
		return gikData;
	}
}
