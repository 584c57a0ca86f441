/*
 * Saves the current shape data as a shapefile from a menu action. actionPerformed runs the checks
 * on the calling thread: records must exist, the shape type must be supported (M and MultiPointZ
 * types get a warning that they are saved as plain types), and the license decides whether the
 * output is limited. It then shows a save dialog that is created once and reused, and starts a new
 * thread for writeProcess0. writeProcess0 wraps writeProcess1 with the wait cursor, status bar
 * messages and report output. writeProcess1 may sort the records and back up old files, then picks
 * an SHPWriteUtil writer by shape type and resets the edit count on success.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class SHPWriteAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	// 名前
	private final static String MENU_NAME = "保存 シェープファイル";
	/**
	 * Column names looked up in the DBF so the common accessory panel knows which fields exist.
	 */
	private final static String NAME_ID = "ID";					// DBFフィールド名
	private final static String NAME_IFLAG = "IFLAG";			// DBFフィールド名
	// 桁数
	private final static int DECIMAL_PLACE = 3;
	// データ
	private SHPData shpData;
	private AppMediator appMediator;
	// GUI
	private JFileChooser jFileChooser;
	/**
	 * At most one of the two panels is created, on the first action. A non-null
	 * shpWritePanelCommon is used everywhere as the switch for sorting, backup and IFLAG handling.
	 */
	private SHPWritePanelCommon shpWritePanelCommon;
	private SHPWritePanelDefault shpWritePanelDefault;

	// Constructor
	public SHPWriteAction(SHPData shpData, AppMediator appMediator) {
		super(MENU_NAME + "...");

		this.shpData = shpData;
		this.appMediator = appMediator;
	}

	// actionPerformed
	public void actionPerformed(ActionEvent e) {
		// レコードの存在
		if (shpData.hasAliveShape() == false) {
			// Stops before any dialog when no shape is still alive.
			appMediator.showWarningDialog(MENU_NAME, "レコードがありません");
			return;
		}

		// タイプ判定
		int shapeType = shpData.getShapeType();
		// Plain and Z types pass silently. The four M and MultiPointZ cases warn that they will be
		// written as the plain type and then continue. Any other type warns and stops.
		switch (shapeType) {
			case SHPData.SHAPE_TYPE_POINT_0:			// Point
			case SHPData.SHAPE_TYPE_POLYLINE_0:			// Polyline
			case SHPData.SHAPE_TYPE_POLYGON_0:			// Polygon
			case SHPData.SHAPE_TYPE_MULTI_POINT_0:			// MultiPoint
			case SHPData.SHAPE_TYPE_POINT_Z:		// PointZ
			case SHPData.SHAPE_TYPE_POLYLINE_Z:		// PolylineZ
			case SHPData.SHAPE_TYPE_POLYGON_Z:		// PolygonZ
				break;
			case SHPData.SHAPE_TYPE_MULTI_POINT_Z:		// MultiPointZ
				appMediator.showWarningDialog(MENU_NAME, "シェープタイプ[MultiPointZ]は[MultiPoint]として保存します");
				break;
			case SHPData.SHAPE_TYPE_POLYLINE_M:		// PolylineM
				appMediator.showWarningDialog(MENU_NAME, "シェープタイプ[PolylineM]は[Polyline]として保存します");
				break;
			case SHPData.SHAPE_TYPE_POLYGON_M:		// PolygonM
				appMediator.showWarningDialog(MENU_NAME, "シェープタイプ[PolygonM]は[Polygon]として保存します");
				break;
			case SHPData.SHAPE_TYPE_MULTI_POINT_M:		// MultiPointM
				appMediator.showWarningDialog(MENU_NAME, "シェープタイプ[MultiPointM]は[MultiPoint]として保存します");
				break;
			default:
				appMediator.showWarningDialog(MENU_NAME, "シェープタイプ[" + SHPInfo.getShapeTypeName(shapeType) + "]の保存はまだ対応していません");
				return;
		}

		// 制限
		boolean needLimit = false;
		// The listed key types are never limited. Type 27 is limited unless OptOpt.optionHdn() is
		// true, and any other type is limited unless the license is OK. The flag travels through
		// spawn to every writer.
		switch (AppOpt.getOptKeyType()) {
			case 7:
			case 51:
			case 57:
			case 58:
			case 59:
			case 61:
			case 63:
				break;
			case 27:
				if (OptOpt.optionHdn() == false)
					needLimit = true;
				break;
			default:
				if (AppOpt.isLicenseOK() == false)
					needLimit = true;
				break;
		}
		if (needLimit == true)
			appMediator.showWarningDialog(MENU_NAME, "ライセンスが設定されていないので約80%の要素を出力します");

		// last folder
		int folderType = 0;
		// A folderType of 0 means the chosen folder is not recorded through LastFolder after
		// saving; the listed key types use 230.
		switch (AppOpt.getOptKeyType()) {
			case 51:
			case 52:
			case 57:
			case 58:
			case 59:
				folderType = 230;
				break;
			default:
				folderType = 0;
				break;
		}
		// new JFileChooser（１回だけ）
		if (jFileChooser == null) {
			// Built only on the first action, so later saves reuse the same chooser with its
			// accessory, filter and last selection; the directory and selected file are set only
			// here.
			jFileChooser = new JFileChooser();
			jFileChooser.setDialogTitle(MENU_NAME);
			// アクセサリ
			switch (AppOpt.getOptKeyType()) {
				case 53:
					shpWritePanelCommon = new SHPWritePanelCommon(MENU_NAME);
					jFileChooser.setAccessory(shpWritePanelCommon);
					break;
				default:
					shpWritePanelDefault = new SHPWritePanelDefault(MENU_NAME);
					jFileChooser.setAccessory(shpWritePanelDefault);
					break;
			}
			SwingUtil.increaseFileChooserHeight(jFileChooser);
			// Directory
			appMediator.updateCurrentDirectory(jFileChooser, folderType);
			// FileFilter
			jFileChooser.setFileFilter(new SHPFileFilter());
			String currentFileName = shpData.getFullName();
			File file = new File(currentFileName);
			jFileChooser.setSelectedFile(file);
		}

		// フィールド存在判定・アクセサリの更新
		if (shpWritePanelCommon != null) {
			// IFLAG counts as present only when the column exists and is not a number field.
			// Example: an ID column plus a numeric IFLAG gives initialize(true, false).
			boolean existID = false;
			boolean existIFLAG = false;
			DBFData dbfData = shpData.getDbfData();
			if (dbfData != null) {
				// ID
				int index = dbfData.getColumnIndex(NAME_ID);
				if (index >= 0)
					existID = true;
				// IFLAG
				index = dbfData.getColumnIndex(NAME_IFLAG);
				if (index >= 0) {
					if (dbfData.isNumberField(index) == false)
						existIFLAG = true;
				}
			}
			// Runs on every action, so the panel reflects the DBF as it is now, not as it was when
			// the chooser was created.
			shpWritePanelCommon.initialize(existID, existIFLAG);
		}
	
		// dialog - save
		int ret = jFileChooser.showSaveDialog(appMediator.getLandFrame());
		// Cancel or an error in the chooser returns without writing anything.
		if (ret != JFileChooser.APPROVE_OPTION)
			return;

		// ファイル確定
		File file = jFileChooser.getSelectedFile();
		if (file == null)
			return;

		// The panel settings are saved only after the user has approved a file.
		if (shpWritePanelCommon != null)
			shpWritePanelCommon.updateIni(false);

		if (folderType != 0)
			LastFolder.setFolderName(file, folderType, "shp");

		// The write runs on a new thread so the event thread returns right away.
		spawn(file, needLimit);
	}

	private void spawn(File file, boolean needLimit) {
		// Runnable
		Runnable runnable = new Runnable() {
			public void run() {
				writeProcess0(file, needLimit);
			}
		};
		// new Thread
		new Thread(runnable).start();
	}

	/**
	 * The finally block restores the cursor, ends the status message and closes the report, even
	 * after the catch blocks return.
	 */
	public void writeProcess0(File file, boolean needLimit) {
		Performance performance = new Performance();

		// Report
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		// StatusBar
		LandStatusBar landStatusBar = appMediator.getLandStatusBar();
		landStatusBar.message("保存 シェープファイル " + file.getName() + "...");
		// wait cursor
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor backupCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			writeProcess1(file, needLimit);
		}
		catch (OutOfMemoryError e) {
			// Runs the collector before reporting, so memory is freed for the warning dialog and
			// the report.
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足でファイル保存処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
		catch (Exception e) {
			e.printStackTrace();
			landReport.report(Reportable.WARNING, "ファイル保存処理でエラーが発生しました");
			appMediator.showWarningDialog(MENU_NAME, "ファイル保存処理でエラーが発生しました");
			return;
		}
		finally {
			// wait cursor
			landFrame.setCursor(backupCursor);
			// StatusBar
			landStatusBar.message("保存 シェープファイル " + file.getName() + " 終了 (" + performance.getMemoryInformation(true) + ")");
			// Report
			landReport.report(Reportable.SEPARATOR, null);
			performance.report(landReport);
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.showReportLastRow();
		}
	}

	/**
	 * nameIndex stays -1 and is passed to every writer. numberIFLAG is false unless the common
	 * panel is present.
	 */
	private void writeProcess1(File file, boolean needLimit) {
		appMediator.popReportPanel();
		// report
		LandReport landReport = appMediator.getLandReport();

		// 並び替え
		int nameIndex = -1;
		// Sorting runs before the shape type is read and before any writer sees shpData, so the
		// records are written in sorted order.
		if (shpWritePanelCommon != null && shpWritePanelCommon.isSortRecord() == true) {
			landReport.report(Reportable.REPORT, "属性値について並び替えます");
			shpData.sortByAttribute();
		}

		// 型式
		boolean numberIFLAG = false;
		if (shpWritePanelCommon != null)
			numberIFLAG = shpWritePanelCommon.isNumberIFLAG();

		try {
			// ファイル名の拡張子を補完
			String fileName = StringUtil.appendExtension(file.getAbsolutePath(), "shp", false);
			// backup
			if (shpWritePanelCommon != null && shpWritePanelCommon.isBackup() == true) {
				// All three sibling files (.shp, .shx, .dbf) are backed up, each name derived from
				// fileName, which already has its extension added.
				Util.renameToBackup(fileName, true, landReport);
				Util.renameToBackup(StringUtil.getChangedExtension(fileName, "shx"), true, landReport);
				Util.renameToBackup(StringUtil.getChangedExtension(fileName, "dbf"), true, landReport);
			}

			// タイプ判定
			int shapeType = shpData.getShapeType();
			// The Z and M variants share the writer of their base shape, and every multipoint type
			// goes to the 2D writer. When a writer returns false, the method returns early and
			// skips the edit-count reset below.
			switch (shapeType) {
				case SHPData.SHAPE_TYPE_POINT_0:			// Point
				case SHPData.SHAPE_TYPE_POINT_Z:		// PointZ
					if (SHPWriteUtil.writeShpPoint(fileName, shpData, DECIMAL_PLACE, nameIndex, numberIFLAG, landReport, needLimit) == false)
						return;
					break;
				case SHPData.SHAPE_TYPE_POLYLINE_0:			// Polyline
				case SHPData.SHAPE_TYPE_POLYGON_0:			// Polygon
				case SHPData.SHAPE_TYPE_POLYLINE_Z:		// PolylineZ
				case SHPData.SHAPE_TYPE_POLYGON_Z:		// PolygonZ
				case SHPData.SHAPE_TYPE_POLYLINE_M:		// PolylineM
				case SHPData.SHAPE_TYPE_POLYGON_M:		// PolygonM
					if (SHPWriteUtil.writeShpPoly(fileName, shpData, DECIMAL_PLACE, nameIndex, numberIFLAG, landReport, needLimit) == false)
						return;
					break;
				case SHPData.SHAPE_TYPE_MULTI_POINT_0:			// MultiPoint
				case SHPData.SHAPE_TYPE_MULTI_POINT_Z:		// MultiPointZ
				case SHPData.SHAPE_TYPE_MULTI_POINT_M:		// MultiPointM
					if (SHPWriteUtil.writeShpMultiPoint2D(fileName, shpData, DECIMAL_PLACE, nameIndex, numberIFLAG, landReport, needLimit) == false)
						return;
					break;
				default:
					ErrorLog.println("SHPWriteAction::writeProcess1 shapeType=" + shapeType);
					return;
			}
			// Reached only after a writer succeeds, so the data is marked unedited only once a
			// save has completed.
			shpData.resetEditCount();	// ここで編集回数をリセット
			appMediator.updateEditStatus();
		}
		catch (IncorrectFormatException e) {
			e.printStackTrace();
			landReport.report(Reportable.WARNING, "ファイル保存処理でエラーが発生しました");
			appMediator.showWarningDialog(MENU_NAME, "ファイル保存処理でエラーが発生しました");
			return;
		}
		catch (ParsingErrorException e) {
			e.printStackTrace();
			landReport.report(Reportable.WARNING, "ファイル保存処理でエラーが発生しました");
			appMediator.showWarningDialog(MENU_NAME, "ファイル保存処理でエラーが発生しました");
			return;
		}
		catch (OutOfMemoryError e) {
			System.gc();
			landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		}
	}

}
