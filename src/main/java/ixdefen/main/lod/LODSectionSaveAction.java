/*
 * Collects the polyline the user selected and a CSV file name, then writes the TIN cross-section
 * lines of every LOD to that CSV. processDialog must succeed first, because it fills the
 * polyline3d and fileCsv fields that process00 then reads. process00 passes the polyline's
 * coordinate arrays to LODSectionProcess and writes the resulting name and section lists through
 * writeCsv. It then adds each section line to the check information. Without a license, writeCsv
 * receives limited=true and writes only some rows.
 */
package ixdefen.main.lod;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.JTextField;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.DialogSave;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LOD断面保存。選択したポリラインに沿った TIN の LOD の断面線を、LOD ごとに CSV に保存する。
 * 1行は LOD名,断面線番号,点番号,追加距離,X(南北),Y(東西),標高。追加距離は断面線の始点からの水平距離
 */
public class LODSectionSaveAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LOD断面保存";
	private static final int DECIMAL_PLACE = 3;

	/** 選択したポリライン */
	private Polyline3d polyline3d;
	/** 保存する CSV */
	private File fileCsv;

	public LODSectionSaveAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * 選択したポリラインと TIN の LOD を確かめ、保存する CSV を選ぶ
	 */
	@Override
	public boolean processDialog() {
		// hasLicense is only ever set to true here, so a license found once stays on for this
		// action instance.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		// Without a license the user must confirm that the output will be partial; declining stops
		// the action before any selection is read.
		if (!hasLicense && !appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
			return false;
		}
		super.measureInitialize();
		// The selection is held in a local variable and copied to the field only after every check
		// and the file choice succeed, so a cancel at any step leaves the earlier field values
		// unchanged.
		Polyline3d line = appMediator.getSelectManager().getSelectedPolyline(MENU_NAME, true);
		if (line == null) {
			return false;
		}
		if (!hasLodTin()) {
			appMediator.showWarningDialog(MENU_NAME, "TINのLODデータがありません");
			return false;
		}
		JTextField jTextField = new JTextField();
		if (!DialogSave.selectSaveCsv(true, jTextField, 0, appMediator.getLandFrame())) {
			return false;
		}
		polyline3d = line;
		fileCsv = new File(StringUtil.appendExtension(jTextField.getText(), "csv", true));
		return true;
	}

	/** TIN のある LOD があるか */
	private boolean hasLodTin() {
		// A null mediator or a null list returns false, and so does an empty list; the loop
		// returns true at the first LODMediator1 that reports a TIN.
		LODMediator0 lodMediator0 = appMediator.getLodMediator0();
		if (lodMediator0 == null || lodMediator0.getLodMediator1() == null) {
			return false;
		}
		for (LODMediator1 lodMediator1 : lodMediator0.getLodMediator1()) {
			if (lodMediator1.hasTin()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 断面線を求めて CSV に保存し、断面線をチェック情報に加える
	 */
	@Override
	public boolean process00(CheckInfo checked1, CheckInfo confirm, Rect3d rect3d) {
		LandReport landReport = appMediator.getLandReport();
		// processSection0 must run before getNameList and getSectionList are read; the two lists
		// are parallel, with names.get(i) naming the sections in sections.get(i).
		LODSectionProcess sectionProcess = new LODSectionProcess(appMediator);
		int count = sectionProcess.processSection0(polyline3d.size(), polyline3d.getX(), polyline3d.getY(),
				polyline3d.getZ());
		// A count of 0 ends the action with a warning, before any file is created, so no empty CSV
		// is left behind; returning true treats this as handled.
		if (count == 0) {
			appMediator.showWarningDialog(MENU_NAME, "断面線が取得できません");
			return true;
		}
		PrintStream printStream;
		try {
			printStream = new PrintStream(fileCsv);
		} catch (FileNotFoundException e) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "を作成できません");
			return true;
		}
		ArrayList<String> names = sectionProcess.getNameList();
		ArrayList<ArrayList<Polyline3d>> sections = sectionProcess.getSectionList();
		int rows = writeCsv(names, sections, !hasLicense, printStream);
		// PrintStream does not throw on write errors, so checkError after close is the only way a
		// failed write or close is detected.
		printStream.close();
		if (printStream.checkError()) {
			landReport.report(Reportable.WARNING, fileCsv.getAbsolutePath() + "の保存に失敗しました");
			return true;
		}
		landReport.reportSave(fileCsv, "データの行数=" + rows);
		// Check numbers run on across all LODs from 1, while labels restart per LOD: with 2
		// sections in LOD A and 3 in LOD B the numbers are 1 to 5, and the labels are A 断面線1, A
		// 断面線2, then B 断面線1 to 3.
		int number = 0;
		for (int i = 0; i < names.size(); i++) {
			ArrayList<Polyline3d> list = sections.get(i);
			for (int j = 0; j < list.size(); j++) {
				Polyline3d section = list.get(j);
				checked1.addInfo(++number, names.get(i) + " 断面線" + (j + 1), section,
						section.getFirstPoint(), section);
			}
		}
		return true;
	}

	/**
	 * 断面線を CSV に書く
	 * @param names LOD の名前
	 * @param sections LOD ごとの断面線
	 * @param limited ライセンスが無い場合true (Util.isLicense80Output で約80%の行だけ書く)
	 * @return データの行数
	 */
	static int writeCsv(ArrayList<String> names, ArrayList<ArrayList<Polyline3d>> sections, boolean limited,
			PrintStream printStream) {
		// The header is always written and is not included in the returned row count.
		printStream.println("LOD名,断面線番号,点番号,追加距離,X,Y,標高");
		int rows = 0;
		int index = 0;
		for (int i = 0; i < names.size(); i++) {
			ArrayList<Polyline3d> list = sections.get(i);
			for (int j = 0; j < list.size(); j++) {
				Polyline3d section = list.get(j);
				double[] x = section.getX();
				double[] y = section.getY();
				double[] z = section.getZ();
				// The distance restarts at 0 for each section. It grows before the license check,
				// so skipped points still add their length. For points (0,0), (3,4), (3,10) the
				// distances are 0, 5 and 11.
				double distance = 0.0;
				for (int k = 0; k < section.size(); k++) {
					if (k > 0) {
						distance += Math.hypot(x[k] - x[k - 1], y[k] - y[k - 1]);
					}
					// index counts every point across all LODs and sections, not per section, so
					// the limited selection spans the whole file; rows counts only the lines
					// actually printed.
					if (!Util.isLicense80Output(index++, limited)) {
						continue;
					}
					// The X column is filled from y[k] and the Y column from x[k], which follows
					// the header order X (north-south), Y (east-west); the section and point
					// numbers are 1-based.
					printStream.println(names.get(i) + "," + (j + 1) + "," + (k + 1) + ","
							+ Fmt.fmt(distance, DECIMAL_PLACE) + "," + Fmt.fmt(y[k], DECIMAL_PLACE) + ","
							+ Fmt.fmt(x[k], DECIMAL_PLACE) + "," + Fmt.fmt(z[k], DECIMAL_PLACE));
					rows++;
				}
			}
		}
		return rows;
	}
}
