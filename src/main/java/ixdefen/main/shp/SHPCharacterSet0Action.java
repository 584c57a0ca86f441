/*
 * Builds a CSV that lists, for each shapefile, the charset of its DBF header, the charset of its
 * DBF records and the encoding named by its .cpg file, one row per shapefile. processDialog
 * (interactive) or processDialogForBatch (settings file) prepares the one reused dialog that holds
 * the mode, input path and output path. process00 then reads those values down the chain runCheck,
 * runBody, writeCsv, processFiles and processShpFile. One of the dialog methods must run before
 * process00, because writeCsv and processFiles read straight from the dialog.
 */
package ixdefen.main.shp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;

import ixdefen.file.shp.CPGReaderUtil;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * シェープファイルのファイル文字セット
 */
public class SHPCharacterSet0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "シェープファイルの文字セット";

	/**
	 * Built on the first dialog call and reused afterwards, so field contents carry over between
	 * runs; process00 dereferences it without a null check.
	 */
	private SHPCharacterSet0Dialog shpCharacterSet0Dialog;

	public SHPCharacterSet0Action(boolean isDamy, AppMediator appMediator) {
		super(MENU_NAME, isDamy, appMediator);
	}

	/**
	 * Only raises the inherited flag; nothing here clears it once it is true.
	 */
	private void processCheckLicense() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();

		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centres the dialog; later calls only reset its OK flag
		// and keep its size, position and fields.
		if (shpCharacterSet0Dialog == null) {
			shpCharacterSet0Dialog = new SHPCharacterSet0Dialog(menuName, classNameAction, null, appMediator);
			shpCharacterSet0Dialog.initialize();
			shpCharacterSet0Dialog.pack();
			shpCharacterSet0Dialog.setLocationToCenter(landFrame);
		} else {
			shpCharacterSet0Dialog.initialize();
		}
		// The dialog is modal, so this call blocks until OK or Cancel disposes it; isOK then tells
		// which button closed it.
		shpCharacterSet0Dialog.setVisible(true);
		if (!shpCharacterSet0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * バッチ処理用
	 * @param iniFile 設定ファイル
	 */
	public void processDialogForBatch(File iniFile, Reportable iniReport) {
		processCheckLicense();

		String classNameAction = Util.getClassName();

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is never shown here: a new one loads iniFile in its constructor, and a reused
		// one reloads it through updateIni, so process00 sees the batch file's settings.
		if (shpCharacterSet0Dialog == null) {
			shpCharacterSet0Dialog = new SHPCharacterSet0Dialog(MENU_NAME, classNameAction, iniFile, appMediator);
			shpCharacterSet0Dialog.initialize();
			shpCharacterSet0Dialog.pack();
			shpCharacterSet0Dialog.setLocationToCenter(landFrame);
		} else {
			shpCharacterSet0Dialog.updateIni(true, iniFile);
			shpCharacterSet0Dialog.initialize();
		}
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo0, Rect3d viewBound) {
		runCheck(checkInfo, checkInfo0, viewBound);

		return true;
	}

	private void runCheck(CheckInfo checkInfo, CheckInfo checkInfo0, Rect3d viewBound) {
		// A missing license only adds a warning; the listing still runs.
		if (!hasLicense) {
			landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
		}

		runBody(checkInfo, checkInfo0, viewBound);
	}

	/**
	 * 本処理
	 * @param checkInfo
	 * @param checkInfo0
	 * @param viewBound
	 */
	private void runBody(CheckInfo checkInfo, CheckInfo checkInfo0, Rect3d viewBound) {
		writeCsv(checkInfo, checkInfo0);
	}

	/**
	 * CSV出力
	 * @param checkInfo
	 * @param checkInfo0
	 */
	private void writeCsv(CheckInfo checkInfo, CheckInfo checkInfo0) {
		String filePath = shpCharacterSet0Dialog.getSaveCsv();

		File outputFile = null;
		// An empty path leaves outputFile null, so no stream opens and rows are skipped. The
		// extension is added when it differs: "list" becomes "list.csv", while "list.csv" stays as
		// it is.
		if (filePath != null && filePath.length() > 0) {
			if (!StringUtil.isSameExtension(filePath, "csv")) {
				filePath += ".csv";
			}
			outputFile = new File(filePath);
		}

		try {
			PrintStream outputStream = null;
			if (outputFile != null) {
				FileOutputStream fos = new FileOutputStream(outputFile);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				outputStream = new PrintStream(bos);
				outputStream.println("ファイル名,フィールド名,フィールド値,.cpg");
			}

			// 処理
			int processRows = processFiles(outputStream, checkInfo, checkInfo0);

			// Closing flushes the buffered rows, and it happens before the result below is
			// reported or the file is deleted.
			if (outputStream != null) {
				outputStream.close();
			}

			if (outputFile != null) {
				// processRows is -1 when nothing was processed; the file then holds only the
				// header row and is removed.
				if (processRows > 0) {
					landReport.reportSave(outputFile, "データの行数=" + Fmt.insertComma(processRows));
				} else {
					// 出力ファイル消去
					outputFile.delete();
				}
			}
		} catch (FileNotFoundException e) {
			// This exception can only come from opening the FileOutputStream, which happens only
			// when outputFile is non-null.
			landReport.report(Reportable.WARNING,
					outputFile.getAbsolutePath() + "を保存のため開くことができません");
		} catch (IOException e) {
			landReport.report(Reportable.WARNING,
					outputFile.getAbsolutePath() + "保存でエラーが発生しました");
		}
	}

	/**
	 * 処理 - 全ファイルをループ
	 * @param outputStream
	 * @param checkInfo
	 * @param checkInfo0
	 */
	private int processFiles(PrintStream outputStream, CheckInfo checkInfo, CheckInfo checkInfo0) {
		// The return is a row count: file mode gives 1 or -1, folder mode the number of files read
		// or -1.
		if (shpCharacterSet0Dialog.isFileOrFolderFile()) {
			// ファイル指定
			String openShpPath = shpCharacterSet0Dialog.getOpenShp();
			if (openShpPath == null || openShpPath.length() == 0) {
				appMediator.showWarningDialog("入力のファイルが指定されていません");
				return -1;
			}
			File openShpFile = new File(openShpPath);
			if (!openShpFile.exists()) {
				appMediator.showWarningDialog(openShpPath + " がありません");
				return -1;
			}
			if (!openShpFile.isFile()) {
				appMediator.showWarningDialog(openShpPath + " はファイルではありません");
				return -1;
			}

			// An empty output path stops file mode here, before the shapefile is read.
			String saveCsvPath = shpCharacterSet0Dialog.getSaveCsv();
			if (saveCsvPath == null || saveCsvPath.length() == 0) {
				return -1;
			}
			File saveCsvFile = new File(saveCsvPath);

			// Progress label for this run; folder mode sets it per file, e.g. "2 / 5 roads.shp".
			measureString0 = openShpFile.getName();
			boolean isOK = processShpFile(openShpFile, outputStream, checkInfo, checkInfo0);
			return (isOK) ? 1 : -1;

		} else {
			// フォルダ指定
			String openShpPath = shpCharacterSet0Dialog.getOpenShp();
			if (openShpPath == null || openShpPath.length() == 0) {
				return -1;
			}
			File openShpFolder = new File(openShpPath);
			if (!openShpFolder.exists()) {
				landReport.report(Reportable.WARNING, openShpFolder.getAbsolutePath() + "がありません");
				return -1;
			}
			// A null list ends the folder run; an empty array instead falls through and returns -1
			// after the loop.
			File[] list = SHPUtil.listupShpFiles(openShpFolder, landReport);
			if (list == null) {
				return -1;
			}

			String saveCsvPath = shpCharacterSet0Dialog.getSaveCsv();
			if (saveCsvPath == null || saveCsvPath.length() == 0) {
				return -1;
			}

			// In folder mode the output path must already exist.
			File saveCsvFolder = new File(saveCsvPath);
			if (!saveCsvFolder.exists()) {
				landReport.report(Reportable.WARNING, saveCsvFolder.getAbsolutePath() + "がありません");
				return -1;
			}

			int errCount = 0;
			for (int i = 0; i < list.length; i++) {
				measureString0 = (i + 1) + " / " + list.length + " " + list[i].getName();

				String fname = list[i].getName();
				String bodyName = StringUtil.getBodyName(fname);
				File outputFile = new File(saveCsvFolder, bodyName + ".csv");

				// 元ファイルで処理
				boolean isOK = processShpFile(list[i], outputStream, checkInfo, checkInfo0);
				// The counter rises for each shapefile that was read, so the return is the number
				// of readable files, or -1 when none were read.
				if (isOK) {
					errCount++;
				}
			}
			return (errCount > 0) ? errCount : -1;
		}
	}

	/**
	 * 処理 - ファイルをループ
	 * @param shpFile シェープファイル
	 * @param outputStream
	 * @param checkInfo
	 * @param checkInfo0
	 * @return シェープファイルを読み込めたらtrue
	 */
	private boolean processShpFile(File shpFile, PrintStream outputStream, CheckInfo checkInfo, CheckInfo checkInfo0) {
		// SHPファイル読み込み (-> DBF)
		SHPData shpData = SHPReadAction.readShpFile(shpFile, appMediator);
		// Null means the shapefile could not be read; no row is written for it.
		if (shpData == null) {
			return false;
		}

		String bodyName = StringUtil.getBodyName(shpFile.getName());

		// DBF
		DBFData dbfData = shpData.getDbfData();
		Charset headerCS = dbfData.getCharsetHeader();
		Charset recordCS = dbfData.getCharsetRecord();

		// May be null; the last CSV cell is then left empty.
		String cpgCS = CPGReaderUtil.getEncodingString(shpFile, landReport, false);

		if (outputStream != null) {
			// Each null charset leaves its cell empty, e.g. a file with only a header charset
			// gives "roads,UTF-8,,".
			String s = "";
			s += bodyName + ",";
			if (headerCS != null) {
				s += headerCS;
			}
			s += ",";
			if (recordCS != null) {
				s += recordCS;
			}
			s += ",";
			if (cpgCS != null) {
				s += cpgCS;
			}
			outputStream.println(s);
		}

		return true;
	}

}
