/*
 * Offsets the polygon rings of one shapefile, or of each shapefile listed in a folder, by a
 * distance taken from a dialog, and can save the result as SHP and DXF. processDialog must run
 * first, because the later steps read every setting from the dialog it creates. process00 then
 * passes through process01 to process02, which resolves input and output paths and calls process03
 * once per input file. process03 reads the file and hands each live record to process04, which
 * swaps each ring for its offset copy. The dialog, the removal counter and the inherited check
 * counters are shared by these steps.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.dxf.DXFFileFromShpData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class SHPParallelDisplacement0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "シェープのポリゴンを拡大・縮小";
	private SHPParallelDisplacement0Dialog shpParallelDisplacement0Dialog;
	/**
	 * Counts rings deleted as inner rings in the current file; process03 resets it before the
	 * records are walked and reports it afterwards.
	 */
	private int countInnerRemove_private = 0;

	public SHPParallelDisplacement0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を出力しません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (shpParallelDisplacement0Dialog == null) {
			shpParallelDisplacement0Dialog = new SHPParallelDisplacement0Dialog(MENU_NAME, appMediator);
			shpParallelDisplacement0Dialog.initialize();
			shpParallelDisplacement0Dialog.pack();
			shpParallelDisplacement0Dialog.setLocationToCenter(landFrame);
		} else {
			shpParallelDisplacement0Dialog.initialize();
		}
		shpParallelDisplacement0Dialog.setVisible(true);
		if (!shpParallelDisplacement0Dialog.isOK()) {
			return false;
		}
		return true;// 処理する
	}

	@Override
	public boolean process00(CheckInfo pointsBefore, CheckInfo pointsAfter, Rect3d rect3d) {
		process01(pointsBefore, pointsAfter, rect3d);
		return true;
	}

	private void process01(CheckInfo pointsBefore, CheckInfo pointsAfter, Rect3d rect3d) {
		process02(pointsBefore, pointsAfter, rect3d);
	}

	private void process02(CheckInfo pointsBefore, CheckInfo pointsAfter, Rect3d rect3d) {
		double offsetDistance = shpParallelDisplacement0Dialog.getOffsetDistance();
		landReport.report(Reportable.REPORT, "ポリゴンを拡大・縮小する幅（メートル） = " + offsetDistance);
		boolean innerDefault = shpParallelDisplacement0Dialog.isProcessInnerDefault();
		boolean innerRemove = shpParallelDisplacement0Dialog.isProcessInnerRemove();
		landReport.report(Reportable.REPORT, "内周の処理：縮小点拡大する = " + innerDefault);
		landReport.report(Reportable.REPORT, "内周の処理：内周を削除する = " + innerRemove);
		if (!shpParallelDisplacement0Dialog.isFileOrFolderFile()) {
			// フォルダ指定のとき
			String openShpFolderPath = shpParallelDisplacement0Dialog.getOpenShp();
			if (openShpFolderPath == null || openShpFolderPath.length() == 0) {
				return;// 処理しない
			}
			File openShpFolder = new File(openShpFolderPath);
			if (!openShpFolder.exists()) {
				landReport.report(Reportable.WARNING, openShpFolder.getAbsolutePath() + "がありません");
				return;// 処理しない
			}
			File[] openShpFiles = SHPUtil.listupShpFiles(openShpFolder, landReport);
			if (openShpFiles == null) {
				return;// 処理しない
			}
			File saveShpFolder = null;
			String saveShpFolderPath = shpParallelDisplacement0Dialog.getSaveShp();
			// An empty output path means that format is not saved, but a folder that is given and
			// missing aborts the whole run before any file is processed.
			if (saveShpFolderPath != null && saveShpFolderPath.length() > 0) {
				saveShpFolder = new File(saveShpFolderPath);
				if (!saveShpFolder.exists()) {
					landReport.report(Reportable.WARNING, saveShpFolder.getAbsolutePath() + "がありません");
					return;// 処理しない
				}
			}
			File saveDxfFolder = null;
			String saveDxfFolderPath = shpParallelDisplacement0Dialog.getSaveDxf();
			if (saveDxfFolderPath != null && saveDxfFolderPath.length() > 0) {
				saveDxfFolder = new File(saveDxfFolderPath);
				if (!saveDxfFolder.exists()) {
					landReport.report(Reportable.WARNING, saveDxfFolder.getAbsolutePath() + "がありません");
					return;// 処理しない
				}
			}
			for (int file = 0; file < openShpFiles.length; ++file) {
				// Progress text, for example "2 / 5 roads.shp" for the second of five files.
				measureString0 = (file + 1) + " / " + openShpFiles.length + " " + openShpFiles[file].getName();
				String bodyName = StringUtil.getBodyName(openShpFiles[file].getName());
				File saveShpFile = null;
				if (saveShpFolder != null) {
					saveShpFile = new File(saveShpFolder, bodyName + ".shp");// 保存するとき
				}
				File saveDxfFile = null;
				if (saveDxfFolder != null) {
					saveDxfFile = new File(saveDxfFolder, bodyName + ".dxf");// 保存するとき
				}
				process03(openShpFiles[file], saveShpFile, saveDxfFile, pointsBefore, pointsAfter, rect3d);
			}
		} else {
			// ファイル指定のとき
			String openShp_Path = shpParallelDisplacement0Dialog.getOpenShp();
			if (openShp_Path == null || openShp_Path.length() == 0) {
				appMediator.showWarningDialog("入力のTIN(.txt)ファイルが指定されていません");
				return;// 処理しない
			}
			File openShp_File = new File(openShp_Path);
			if (!openShp_File.exists()) {
				appMediator.showWarningDialog("ファイル[" + openShp_Path + "]がありません");
				return;// 処理しない
			}
			if (!openShp_File.isFile()) {
				appMediator.showWarningDialog("ファイル[" + openShp_Path + "]はファイルではありません");
				return;// 処理しない
			}
			File saveShp_File = null;
			String saveShp_Path = shpParallelDisplacement0Dialog.getSaveShp();
			// The extension check appends ".shp" unless it is already there in any case, so "out"
			// becomes "out.shp" and "out.txt" becomes "out.txt.shp".
			if (saveShp_Path != null && saveShp_Path.length() > 0) {
				String extension = StringUtil.getExtension(saveShp_Path);
				if (extension == null || extension.compareToIgnoreCase("shp") != 0) {
					saveShp_Path = saveShp_Path + "." + "shp";
				}
				saveShp_File = new File(saveShp_Path);
			}
			File saveDxf_File = null;
			String saveDxf_Path = shpParallelDisplacement0Dialog.getSaveDxf();
			if (saveDxf_Path != null && saveDxf_Path.length() > 0) {
				String extension = StringUtil.getExtension(saveDxf_Path);
				if (extension == null || extension.compareToIgnoreCase("dxf") != 0) {
					saveDxf_Path = saveDxf_Path + "." + "dxf";
				}
				saveDxf_File = new File(saveDxf_Path);
			}
			measureString0 = openShp_File.getName();
			process03(openShp_File, saveShp_File, saveDxf_File, pointsBefore, pointsAfter, rect3d);
		}
	}

	private void process03(File openShp_File, File saveShp_File, File saveDxf_File, CheckInfo pointsBefore,
			CheckInfo pointsAfter, Rect3d rect3d) {
		SHPData shpData = SHPReadAction.readShpFile(openShp_File, appMediator);
		if (shpData == null) {
			return;
		}
		if (!shpData.isPolygon()) {
			landReport.report(Reportable.WARNING, shpData.getFileName() + "はポリゴンのシェープファイルではありません");
			return;
		}
		// Only records still alive are processed; null means none are left and nothing is saved.
		SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
		if (shpRecord == null) {
			landReport.report(Reportable.WARNING, shpData.getFileName() + "にはレコードがありません");
			return;
		}
		double offsetDistance = shpParallelDisplacement0Dialog.getOffsetDistance();
		shpParallelDisplacement0Dialog.isProcessInnerDefault();
		boolean innerRemove = shpParallelDisplacement0Dialog.isProcessInnerRemove();
		countInnerRemove_private = 0;
		// A zero distance leaves the records untouched, yet the file is still written to the
		// chosen outputs unchanged.
		if (offsetDistance != 0.0) {
			consecutiveChecked = 0;
			consecutiveConfirm = 0;
			for (int record = 0; record < shpRecord.length; ++record) {
				process04(shpRecord[record], pointsBefore, pointsAfter);
			}
		}
		if (innerRemove) {
			landReport.report(Reportable.REPORT, "削除した内周の数 = " + Fmt.insertComma(countInnerRemove_private));
		}
		processSaveShp(openShp_File, shpData, saveShp_File);
		processSaveDxf(shpData, saveDxf_File);
	}

	private void process04(SHPRecord shpRecord, CheckInfo pointsBefore, CheckInfo pointsAfter) {
		double offsetDistance = shpParallelDisplacement0Dialog.getOffsetDistance();
		SHPElem[] shpElem = shpRecord.getShpElemsAlive();
		if (shpElem == null) {
			return;
		}
		shpParallelDisplacement0Dialog.isProcessInnerDefault();
		boolean innerRemove = shpParallelDisplacement0Dialog.isProcessInnerRemove();
		// The check counter advances once per record that has live rings, so all rings of one
		// record share one check entry index.
		consecutiveChecked++;
		for (int elem = 0; elem < shpElem.length; ++elem) {
			SHPPolyline shpPolyline = (SHPPolyline) shpElem[elem];
			double signedArea2d = shpPolyline.getArea2D();
			// With inner removal on, a ring whose signed 2D area is zero or positive is counted as
			// an inner ring and only marked deleted, without being offset.
			if (innerRemove && signedArea2d >= 0) {
				shpPolyline.setDeleted(true);// 削除する
				countInnerRemove_private++;
				continue;
			}
			boolean isRight;
			// The side is set by the sign of the distance and the width by its magnitude, for
			// example -2.5 gives isRight false and a width of 2.5.
			if (signedArea2d < 0) {
				if (offsetDistance >= 0.0) {
					isRight = true;
				} else {
					isRight = false;
				}
			} else {
				if (offsetDistance >= 0.0) {
					isRight = true;
				} else {
					isRight = false;
				}
			}
			Polyline3d old = shpPolyline.createPolyline3d();
			int pointCount = shpPolyline.getCount();
			double[] x = shpPolyline.getX();
			double[] y = shpPolyline.getY();
			double[] z = shpPolyline.getZ();
			// 点数が変わることに注意
			double[] x2 = new double[pointCount * 2];
			double[] y2 = new double[pointCount * 2];
			double[] z2 = new double[pointCount * 2];
			int pointCount2 = Geom3d.getParallelPolyline(pointCount, x, y, z, isRight, Math.abs(offsetDistance), 0.0// resolution
					, x2, y2, z2);
			Polyline3d polyline3d2 = new Polyline3d(pointCount2, x2, y2, z2);
			// Duplicate points are removed, then self loops, then duplicates again, so points left
			// adjacent after loop removal are also merged.
			polyline3d2.removeSamePoint(true);
			polyline3d2.removeSelfLoop(0, true);
			polyline3d2.removeSamePoint(true);
			Point3d point = shpPolyline.getFirstPoint();
			Polyline3d polyline3d1 = (Polyline3d) old.clone();
			// Clones are stored so later edits to the record's geometry do not change the before
			// and after views kept for checking.
			pointsBefore.addInfo(consecutiveChecked, "元のポリゴン " + (elem + 1) + "/" + shpElem.length + " 頂点数=" + pointCount, polyline3d1, point, polyline3d1);
			point = polyline3d2.getFirstPoint();
			polyline3d1 = (Polyline3d) polyline3d2.clone();
			pointsAfter.addInfo(consecutiveConfirm, "拡大・縮小したポリゴン " + (elem + 1) + "/" + shpElem.length + " 頂点数=" + pointCount2, polyline3d1, point, polyline3d1);
			// The offset ring is added to the same record and the source ring is marked deleted
			// instead of removed, so only the new ring counts as alive when saving.
			shpRecord.addElement(new SHPPolyline(polyline3d2, shpPolyline.is3D(), true, shpRecord));
			shpPolyline.setDeleted(true);// 削除する
		}
	}

	private void processSaveShp(File openShp_File, SHPData shpData, File saveShp_File) {
		if (saveShp_File == null) {
			return;// 保存しない SHP
		}
		// The live record count is passed as the summary text written with the file.
		int pointCount = shpData.getRecordCountAlive();
		boolean isLicenseOK = !hasLicense;
		if (SHPWriteUtil.writeShpFile(shpData, saveShp_File, landReport, "レコード数=" + pointCount, isLicenseOK)) {
			// The projection file of the input is copied only after the shapefile was written
			// successfully.
			PRJWriter.copyPrjFile(openShp_File, saveShp_File, landReport);
		}
	}

	private void processSaveDxf(SHPData shpData, File saveDxf_File) {
		if (saveDxf_File == null) {
			return;// 保存しない DXF
		}
		String shpFieldName = shpParallelDisplacement0Dialog.getFieldName();
		if (shpFieldName == null || shpFieldName.length() == 0) {
			landReport.report(Reportable.REPORT, "ダイアログでフィールド名が指定されていないので、DXFファイルが保存できません");
			return;
		}
		// DXF output needs a field name from the dialog that exists in the data; otherwise only a
		// report line is written and no DXF file is created.
		if (!shpData.hasFieldName(shpFieldName)) {
			landReport.report(Reportable.REPORT, shpData.getFileName() + "にはダイアログで指定されたフィールド名「" + shpFieldName + "」がないいないので、DXFファイルが保存できません");
			return;
		}
		DXFFileFromShpData.saveDxfFile(shpData, shpFieldName, saveDxf_File, landReport, hasLicense);
	}
}
