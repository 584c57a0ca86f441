/*
 * Converts the X, Y and Z columns of delimited text files with a coordinate transform built from
 * three source points and three destination points entered in a dialog. The other columns of each
 * row are kept. processDialog must run first, because it creates the dialog that every later step
 * reads its settings from. process01 builds and reports the Matrix33PlusZ and can save it as KML.
 * process02 then picks one file or every file with a given extension in a folder. The active path
 * goes process03 → process20 → process21, and the reader calls back into addPoint once per data
 * row. That path uses the private_ fields as shared state for one output file at a time.
 */
package ixdefen.main.csv;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.txt.TXTSavePointUtil;
import ixdefen.geometry.Matrix33PlusZ;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.PointProcessable;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * CSVのXYZ座標を変換をダイアログから行う
 */
public class CSVTransform0Action extends WelraTroAction implements PointProcessable {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "CSVのXYZ座標を変換";

	/**
	 * Number of decimal places passed to Fmt.fmt for every rewritten X, Y and Z value.
	 */
	private static final int DECIMAL_PLACE = 3;

	/**
	 * CSV側のデリミタ(区切り文字)
	 */
	private String private_delimitor;
	/**
	 * ３次元の座標変換用の行列
	 */
	private Matrix33PlusZ private_matrix33PlusZ = null;
	/**
	 * 出力ファイル
	 */
	private PrintStream private_printStream = null;

	/**
	 * Created on the first processDialog call and reused afterwards, so the column indexes, header
	 * row count and paths read during processing all come from the last time the dialog was shown.
	 */
	private CSVTransform0Dialog csvTransform0Dialog;

	/**
	 * コンストラクタ
	 * 
	 * @param hasLicense ライセンス有り
	 * @param appMediator アプリケーションコントローラ
	 */
	public CSVTransform0Action(final boolean hasLicense, final AppMediator appMediator) {
		// The menu name becomes the action's label, and the license flag and mediator are kept by
		// the superclass.
		super(MENU_NAME, hasLicense, appMediator);
	}

	/**
	 * 設定ダイアログ入力
	 * 
	 * @return OKならばTrue、CANCELならFalse
	 */
	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		// An unlicensed action first rechecks AppOpt, which can upgrade it permanently. Otherwise
		// the user may still continue, but hasLicense stays false, and that value later reaches
		// TXTSavePointUtil.saveTxtFile.
		if (this.hasLicense == false) {
			if (AppOpt.isLicenseOK() == true) {
				this.hasLicense = true;
			} else {
				boolean result = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません");
				if (result == false) {
					return false;
				}
			}
		}
		// Only the first call packs and centers the dialog; later calls just reinitialize its
		// fields, so the window keeps wherever it was last placed.
		if (csvTransform0Dialog == null) {
			csvTransform0Dialog = new CSVTransform0Dialog(MENU_NAME, appMediator);
			csvTransform0Dialog.initialize();
			csvTransform0Dialog.pack();
			csvTransform0Dialog.setLocationToCenter(landFrame);
		} else {
			csvTransform0Dialog.initialize();
		}
		csvTransform0Dialog.setVisible(true);
		// Reached after setVisible returns; isOK decides whether processing starts.
		if (csvTransform0Dialog.isOK() == false) {
			return false;
		}
		return true;
	}

	/**
	 * 1個のファイル、または入力フォルダの中の1種類の拡張子のファイルを処理
	 * 
	 * @param checkInfo チェック結果の格納
	 * @param checkPoint 隣の座標との離れをチェック
	 * @param rect3d 範囲をレポート
	 * @return 結果 OK ならTRUE NGならFALSE
	 */
	@Override
	public boolean process00(final CheckInfo checkInfo, final CheckInfo checkPoint, final Rect3d rect3d) {
		// Returns true whatever happens below, because missing paths and failed files are reported
		// through warning dialogs or landReport instead.
		process01(checkInfo, checkPoint, rect3d);
		return true;
	}

	public void process01(final CheckInfo checkInfo, final CheckInfo checkPoint, final Rect3d rect3d) {
		//ダイアログから変換前後の3点を読み出し
		double srcX0 = csvTransform0Dialog.getCoordFrom0x();
		double srcY0 = csvTransform0Dialog.getCoordFrom0y();
		double srcZ0 = csvTransform0Dialog.getCoordFrom0z();
		Point3d src0 = new Point3d(srcX0, srcY0, srcZ0);
		double srcX1 = csvTransform0Dialog.getCoordFrom1x();
		double srcY1 = csvTransform0Dialog.getCoordFrom1y();
		double srcZ1 = csvTransform0Dialog.getCoordFrom1z();
		Point3d src1 = new Point3d(srcX1, srcY1, srcZ1);
		double srcX2 = csvTransform0Dialog.getCoordFrom2x();
		double srcY2 = csvTransform0Dialog.getCoordFrom2y();
		double srcZ2 = csvTransform0Dialog.getCoordFrom2z();
		Point3d src2 = new Point3d(srcX2, srcY2, srcZ2);
		double desX0 = csvTransform0Dialog.getCoordTo0x();
		double desY0 = csvTransform0Dialog.getCoordTo0y();
		double desZ0 = csvTransform0Dialog.getCoordTo0z();
		Point3d des0 = new Point3d(desX0, desY0, desZ0);
		double desX1 = csvTransform0Dialog.getCoordTo1x();
		double desY1 = csvTransform0Dialog.getCoordTo1y();
		double desZ1 = csvTransform0Dialog.getCoordTo1z();
		Point3d des1 = new Point3d(desX1, desY1, desZ1);
		double desX2 = csvTransform0Dialog.getCoordTo2x();
		double desY2 = csvTransform0Dialog.getCoordTo2y();
		double desZ2 = csvTransform0Dialog.getCoordTo2z();
		Point3d des2 = new Point3d(desX2, desY2, desZ2);
		// The matrix is derived from the three point pairs, src0 to des0, src1 to des1 and src2 to
		// des2, in that order.
		Matrix33PlusZ matrix33PlusZ = new Matrix33PlusZ(src0, src1, src2, des0, des1, des2);
		//変換行列を初期化してレポート
		matrix33PlusZ.initailize(csvTransform0Dialog.isTransformXYandZ());
		matrix33PlusZ.reportToCheckInfo(checkInfo, checkPoint);
		matrix33PlusZ.reportToReportable0(landReport);
		appMediator.showReportLastRow();
		//kmlファイルが指定されていれば保存
		String saveKml = csvTransform0Dialog.getSaveKml();
		// A KML path without a kml or kmz extension gets ".kml" appended, so "site" is saved as
		// "site.kml" while "site.kmz" is left as is. An empty or null path skips KML output
		// entirely.
		if (saveKml != null && saveKml.length() > 0) {
			if (StringUtil.isSameExtension(saveKml, "kml") == false && StringUtil.isSameExtension(saveKml, "kmz") == false) {
				saveKml = saveKml + ".kml";
			}
			matrix33PlusZ.saveKml(new File(saveKml), csvTransform0Dialog.getCoordSystemNumber(), landReport);
		}
		//座標変換処理を実施
		process02(matrix33PlusZ, checkInfo, checkPoint, rect3d);

	}

	/**
	 * 変換情報から座標変換処理を実施
	 * 
	 * @param matrix33PlusZ 座標変換行列
	 * @param checkInfo チェック結果の格納
	 * @param checkPoint 隣の座標との離れをチェック
	 * @param rect3d 範囲をレポート
	 */
	public void process02(final Matrix33PlusZ matrix33PlusZ, final CheckInfo checkInfo, final CheckInfo checkPoint, final Rect3d rect3d) {
		// isFileOrFolderFile false means folder mode: both paths must name existing directories,
		// otherwise a warning dialog is shown and nothing is processed.
		if (csvTransform0Dialog.isFileOrFolderFile() == false) {
			//ファイルモードがフォルダモードの場合
			String openCsv = csvTransform0Dialog.getOpenCsv();
			if (openCsv == null || openCsv.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}
			File openFolder = new File(openCsv);
			if (openFolder.exists() == false) {
				appMediator.showWarningDialog("フォルダ[" + openFolder + "]がありません");
				return;
			}
			if (openFolder.isDirectory() == false) {
				appMediator.showWarningDialog("フォルダ[" + openFolder + "]はフォルダではありません");
				return;
			}
			File[] openFiles = FileFileUtil.listupFileWithExtension(openFolder, csvTransform0Dialog.getExtension(), landReport);
			// A null list from listupFileWithExtension ends the run without touching the output
			// folder.
			if (openFiles == null) {
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());

			String saveCsv = csvTransform0Dialog.getSaveCsv();
			if (saveCsv == null || saveCsv.length() == 0) {
				appMediator.showWarningDialog("出力フォルダが指定されていません");
				return;
			}
			File saveFolder = new File(saveCsv);
			if (saveFolder.exists() == false) {
				appMediator.showWarningDialog("フォルダ[" + saveCsv + "]がありません");
				return;
			}
			if (saveFolder.isDirectory() == false) {
				appMediator.showWarningDialog("フォルダ[" + saveCsv + "]はフォルダではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolder.getAbsolutePath());
			// Each output keeps its input's file name, for example in/a.csv → out/a.csv. If both
			// folders are the same, the same-file check in process20 refuses to overwrite the
			// input.
			for (int i = 0; i < openFiles.length; i++) {
				File saveFile = new File(saveFolder, openFiles[i].getName());
				process03(matrix33PlusZ, openFiles[i], saveFile, checkInfo);
			}
			return;
		}
		//ファイルモードがファイルモードの処理
		String openCsv = csvTransform0Dialog.getOpenCsv();
		if (openCsv == null || openCsv.length() == 0) {
			appMediator.showWarningDialog("入力ファイルが指定されていません");
			return;
		}
		File openFile = new File(openCsv);
		if (openFile.exists() == false) {
			appMediator.showWarningDialog(openFile.getAbsolutePath() + "がありません");
			return;
		}
		String saveCsv = csvTransform0Dialog.getSaveCsv();
		if (saveCsv == null || saveCsv.length() == 0) {
			appMediator.showWarningDialog("出力ファイルが指定されていません");
			return;
		}
		// In file mode, only an empty output path is rejected here; an output that cannot be
		// opened is reported by process20.
		File saveFile = new File(saveCsv);
		process03(matrix33PlusZ, openFile, saveFile, checkInfo);
	}

	private void process03(final Matrix33PlusZ matrix33PlusZ, final File openFile, final File saveFile, final CheckInfo checkInfo) {
		// Every file goes through the streaming path process20.
		process20(matrix33PlusZ, openFile, saveFile, checkInfo);
	}

	/**
	 * Reads the whole point file into memory, transforms every point in place, then hands the
	 * array to process11 for writing. measureString0 and the measureCount fields are updated along
	 * the way for progress display.
	 */
	private void process10(final Matrix33PlusZ matrix33PlusZ, final File openFile, final File saveFile, final CheckInfo checkInfo) {
		measureString0 = "リード " + openFile.getAbsolutePath();
		//点群の読み込み
		Point3s[] point3s0 = TXTReadPointUtil.readPointFile0(openFile, csvTransform0Dialog.getColumnIndexMathX(), csvTransform0Dialog.getColumnIndexMathY(), csvTransform0Dialog.getColumnIndexMathZ(), true, 0, csvTransform0Dialog.getHeaderRow(), this, landReport);
		if (point3s0 == null) {
			return;
		}
		Chk.wrt("CSVTransform0Action::process02 point3s0.length=" + point3s0.length);
		//点群の変換
		measureString0 = openFile.getName() + " 座標変換";

		measureCountAll = point3s0.length;
		for (int i = 0; i < point3s0.length; i++) {
			measureCountCurrent = i;
			matrix33PlusZ.transform(point3s0[i]);
		}
		//ファイルへの書き込み
		process11(openFile, point3s0, saveFile);
	}

	private void process11(final File srcFile, final Point3s[] point3s, final File desFile) {

		// The delimiter is detected from the source file and reused for splitting and rejoining,
		// so output rows keep the input's separator.
		String delimitor = TXTFileUtil.getDelimitorXyz(srcFile, landReport);
		if (delimitor == null) {
			landReport.report(Reportable.WARNING, srcFile.getAbsolutePath() + "の列の区切り文字が判定できません");
			return;
		}
		if (delimitor.compareTo(",") == 0) {
			landReport.report(Reportable.REPORT, srcFile.getName() + " 列の区切り文字はカンマです");
		} else if (delimitor.compareTo(" ") == 0) {
			landReport.report(Reportable.REPORT, srcFile.getName() + " 列の区切り文字はスペースです");
		} else if (delimitor.compareTo("\t") == 0) {
			landReport.report(Reportable.REPORT, srcFile.getName() + " 列の区切り文字はタブです");
		} else {
			Chk.wrt("CSVTransform0Action::process11 delimitor = [" + delimitor + "]");
		}
		//前の3列を座標で置換
		int columnIndexMathX = csvTransform0Dialog.getColumnIndexMathX();
		int columnIndexMathY = csvTransform0Dialog.getColumnIndexMathY();
		int columnIndexMathZ = csvTransform0Dialog.getColumnIndexMathZ();
		int headerRow = csvTransform0Dialog.getHeaderRow();

		String[] rows = new String[point3s.length];
		measureString0 = "座標の計算 " + srcFile.getName();
		measureCountAll = point3s.length;
		for (int i = 0; i < point3s.length; i++) {
			measureCountCurrent = i;
			Point3s point3 = point3s[i];
			double x = point3.x;
			double y = point3.y;
			double z = point3.z;
			// Each point's source holds its original line. The line is split, the X, Y and Z
			// columns are replaced by their configured indexes, and the row is rejoined. For
			// example, "A,1,2,3" with indexes 1, 2 and 3 becomes "A,x,y,z" with the transformed
			// values. Null columns leave an empty field between delimiters.
			String[] columns = StringUtil.parseAnyToString((String) point3.getSource(), delimitor);
			columns[columnIndexMathX] = Fmt.fmt(x, DECIMAL_PLACE);
			columns[columnIndexMathY] = Fmt.fmt(y, DECIMAL_PLACE);
			columns[columnIndexMathZ] = Fmt.fmt(z, DECIMAL_PLACE);
			String row = columns[0] == null ? "" : columns[0];
			for (int j = 1; j < columns.length; j++) {
				row += delimitor;
				if (columns[j] == null) {
				} else {
					row += columns[j];
				}
			}
			rows[i] = row;
		}
		String[] header = null;
		// The header lines are read from the source and reported only when the dialog's header row
		// count is above zero; otherwise header stays null.
		if (headerRow > 0) {
			header = TXTFileUtil.readTxtFileHeader(srcFile, headerRow, landReport);
			for (int i = 0; i < header.length; i++) {
				landReport.report(Reportable.REPORT, srcFile.getName() + " ヘッダー " + (i + 1) + "行 「" + header[i] + "」");
			}
		}
		//ファイルへの保存
		measureString0 = "保存 " + desFile.getAbsolutePath();
		TXTSavePointUtil.saveTxtFile(header, rows, desFile, this.hasLicense, this, landReport);
	}

	/**
	 * Sets the shared fields that addPoint depends on: the matrix first, and the delimiter only
	 * after detection and the same-file check succeed. The finally block clears them together with
	 * the stream, so a later file starts from a clean state.
	 */
	private void process20(final Matrix33PlusZ matrix33PlusZ, final File srcFile, final File desFile, final CheckInfo checkInfo) {
		private_matrix33PlusZ = matrix33PlusZ;
		String delimitor = TXTFileUtil.getDelimitorXyz(srcFile, landReport);
		if (delimitor == null) {
			landReport.report(Reportable.WARNING, srcFile.getAbsolutePath() + "の列の区切り文字が判定できません");
			return;
		}
		if (delimitor.compareTo(",") == 0) {
			landReport.report(Reportable.REPORT, srcFile.getName() + " 列の区切り文字はカンマです");
		} else if (delimitor.compareTo(" ") == 0) {
			landReport.report(Reportable.REPORT, srcFile.getName() + " 列の区切り文字はスペースです");
		} else if (delimitor.compareTo("\t") == 0) {
			landReport.report(Reportable.REPORT, srcFile.getName() + " 列の区切り文字はタブです");
		} else {
			Chk.wrt("CSVTransform0Action::process11 delimitor = [" + delimitor + "]");
		}
		try {
			// isSameFile is only asked when the output exists, since it cannot compare a missing
			// file. Refusing here stops FileOutputStream from truncating the input before it is
			// read.
			if (desFile.exists() == true && Files.isSameFile(srcFile.toPath(), desFile.toPath()) == true) {
				landReport.report(Reportable.WARNING, "入力ファイル" + srcFile.getAbsolutePath() + "と出力ファイルが同じです");
				return;
			}
		} catch (IOException e) {
			landReport.report(Reportable.WARNING, "ファイル" + desFile.getAbsolutePath() + "を確認できません");
			return;
		}
		private_delimitor = delimitor;
		private_printStream = null;
		try {
			@SuppressWarnings("resource")
			FileOutputStream fileOutputStream = new FileOutputStream(desFile); //リソースリークの警告の抑制のコメント
			// Opening the stream creates or truncates desFile. The stream is closed in finally
			// through private_printStream, so no try-with-resources is used.
			private_printStream = new PrintStream(fileOutputStream);
			int count = process21(srcFile, checkInfo);
			landReport.reportSave(desFile, "ポイント数=" + Fmt.insertComma(count));
		} catch (FileNotFoundException e) {
			if (landReport != null) {
				landReport.report(Reportable.WARNING, "ファイル" + desFile.getAbsolutePath() + "を開くことができません");
			}
		} finally {
			if (private_printStream != null) {
				private_printStream.close();
				private_printStream = null;
				private_delimitor = null;
				private_matrix33PlusZ = null;
			}
		}
	}

	/**
	 * Header lines are written to the stream before any data row, so the output keeps the input's
	 * layout. The reader then gets this object as its PointProcessable and calls addPoint for each
	 * row. Its count is returned for the save report.
	 */
	private int process21(final File srcFile, final CheckInfo checkInfo) {
		//ヘッダーの保存
		int headerRow = csvTransform0Dialog.getHeaderRow();
		if (headerRow > 0) {
			String[] header = TXTFileUtil.readTxtFileHeader(srcFile, headerRow, landReport);
			for (int i = 0; i < header.length; i++) {
				landReport.report(Reportable.REPORT, srcFile.getName() + " ヘッダー " + (i + 1) + "行 「" + header[i] + "」");
				private_printStream.println(header[i]);
			}
		}
		measureString0 = "リード " + srcFile.getAbsolutePath();
		// The same header row count is passed to the reader as was used to copy the header above.
		int count = TXTReadPointUtil.readPointFileToPointProcessable(srcFile, csvTransform0Dialog.getColumnIndexMathX(), csvTransform0Dialog.getColumnIndexMathY(), csvTransform0Dialog.getColumnIndexMathZ(), true, 0, headerRow, this, this, landReport);
		Chk.wrt("CSVTransform0Action::process02 count=" + count);
		return count;
	}

	/**
	 * 1点を処理
	 * 
	 * @param point 変換前の1点
	 */
	@Override
	public void addPoint(final Point3d point, final Object src) {
		// Called by the reader for each row. src is cast to String because it carries the original
		// text line that process22 rewrites.
		process22(point, (String) src);
	}

	private void process22(final Point3d point, final String src) {
		// Transforms the point in place, so x, y and z below are already in the destination
		// coordinates.
		private_matrix33PlusZ.transform(point);

		int columnIndexMathX = csvTransform0Dialog.getColumnIndexMathX();
		int columnIndexMathY = csvTransform0Dialog.getColumnIndexMathY();
		int columnIndexMathZ = csvTransform0Dialog.getColumnIndexMathZ();

		double x = point.x;
		double y = point.y;
		double z = point.z;
		// Uses the same split, replace and rejoin as process11, but each row goes straight to the
		// open stream, so only one line is held at a time. Callers must have set
		// private_delimitor, private_matrix33PlusZ and private_printStream first, as process20
		// does.
		String[] columns = StringUtil.parseAnyToString(src, private_delimitor);
		columns[columnIndexMathX] = Fmt.fmt(x, DECIMAL_PLACE);
		columns[columnIndexMathY] = Fmt.fmt(y, DECIMAL_PLACE);
		columns[columnIndexMathZ] = Fmt.fmt(z, DECIMAL_PLACE);
		String row = columns[0] == null ? "" : columns[0];
		for (int j = 1; j < columns.length; j++) {
			row += private_delimitor;
			if (columns[j] == null) {
			} else {
				row += columns[j];
			}
		}
		private_printStream.println(row);
	}
}
