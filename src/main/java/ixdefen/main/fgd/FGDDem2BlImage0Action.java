/*
 * Converts digital elevation model XML files, found loose or inside ZIP archives under an input
 * folder, into one-pixel-per-grid-cell longitude/latitude PNG images and a per-file CSV summary.
 * processDialog gathers the settings; process01 validates the folders and walks the files;
 * process02 turns each parsed file into points and writes its outputs. The nested Grid maps each
 * point's longitude and latitude to a pixel, with north at the top. The measure* fields are
 * updated as files are processed, and measureCanceled stops both loops.
 */
package ixdefen.main.fgd;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISDem;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import jp.co.welratro.util.AltitudeTints;

/**
 * 基盤地図情報の数値標高モデル(XML)を、1格子1画素の緯度経度の画像(.png)にする。<br>
 * 標高値で段彩した画像と、DEM構成点種別で色分けした画像を、XMLファイル毎に作る。
 * 一覧のCSVにはファイル毎の範囲・点数・標高・種別毎の点数を書く。
 */
public class FGDDem2BlImage0Action extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "数値標高モデルを画像(緯度経度)へ変換";

	/** 格子の間隔(度) 1mメッシュ 0.04秒 */
	private static final double PITCH_001 = 0.04 / 3600.0;
	/** 格子の間隔(度) 5mメッシュ 0.2秒 */
	private static final double PITCH_005 = 0.2 / 3600.0;
	/** 格子の間隔(度) 10mメッシュ 0.4秒 */
	private static final double PITCH_010 = 0.4 / 3600.0;

	/** DEM構成点種別 と その色 */
	static final String[] TYPES = {
		JPGISDem.TYPE_DEM, JPGISDem.TYPE_DSM, JPGISDem.TYPE_SEA,
		JPGISDem.TYPE_LAKE, JPGISDem.TYPE_ETC, JPGISDem.TYPE_NO_DATA };
	/**
	 * Matched to TYPES by index, so both arrays must keep the same order and length; the last
	 * type, no data, is drawn black.
	 */
	static final Color[] TYPE_COLORS = {
		new Color(0, 160, 0), new Color(255, 160, 0), new Color(0, 64, 255),
		new Color(0, 200, 255), new Color(255, 0, 255), Color.BLACK };

	/** 標高の無い点の値 */
	private static final double Z_NULL = -999.0;

	/**
	 * Decimal places for the CSV: latitude and longitude bounds use 8, elevations use 2.
	 */
	private static final int DECIMAL_PLACE_BL = 8;
	private static final int DECIMAL_PLACE_Z = 2;

	/**
	 * Created on first use and kept, so later runs reuse the same dialog after calling
	 * initialize() again.
	 */
	private FGDDem2BlImage0Dialog fgdDem2BlImage0Dialog;

	public FGDDem2BlImage0Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		// A valid license option upgrades hasLicense for this run. Without one the user must agree
		// to altered output, or the action is cancelled.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		if (fgdDem2BlImage0Dialog == null) {
			fgdDem2BlImage0Dialog = new FGDDem2BlImage0Dialog(MENU_NAME, appMediator);
			fgdDem2BlImage0Dialog.initialize();
			fgdDem2BlImage0Dialog.pack();
			fgdDem2BlImage0Dialog.setLocationToCenter(landFrame);
		}
		else {
			fgdDem2BlImage0Dialog.initialize();
		}
		fgdDem2BlImage0Dialog.setVisible(true);
		return fgdDem2BlImage0Dialog.isOK();
	}

	/**
	 * The check arguments and rectangle are not used; this always reports success, and any
	 * problems are reported through landReport instead.
	 */
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		process01();
		return true;
	}

	/**
	 * 入力と出力を確認して、XMLファイル毎に処理する
	 */
	private void process01() {
		// Nothing is read or written unless the input folder exists.
		File folderXml = new File(fgdDem2BlImage0Dialog.getOpenXml());
		if (!folderXml.isDirectory()) {
			landReport.report(Reportable.WARNING, "XML入力フォルダ" + folderXml.getAbsolutePath() + "がありません");
			return;
		}
		File folderPng00 = getFolder(fgdDem2BlImage0Dialog.getSavePng00());
		File folderPng01 = getFolder(fgdDem2BlImage0Dialog.getSavePng01());
		String saveCsv = fgdDem2BlImage0Dialog.getSaveCsv00();
		// At least one of the two PNG folders or the CSV path must be usable. A PNG folder that is
		// set but missing was already reported and counts as unset.
		if (folderPng00 == null && folderPng01 == null && (saveCsv == null || saveCsv.length() == 0)) {
			landReport.report(Reportable.WARNING, "出力が指定されていません");
			return;
		}

		boolean is10m = fgdDem2BlImage0Dialog.isMeshType010();
		// The 10 m choice takes priority, then 1 m, otherwise 5 m. For 10 m the pitch is 0.4/3600
		// degrees, and the report line multiplies it back to seconds and prints "0.40".
		double pitch = is10m ? PITCH_010 : (fgdDem2BlImage0Dialog.isMeshType001() ? PITCH_001 : PITCH_005);
		landReport.report(Reportable.REPORT, "格子の間隔 = " + Fmt.fmt(pitch * 3600.0, 2) + "秒");

		ArrayList<File> listXml = new ArrayList<File>();
		ArrayList<File> listZip = new ArrayList<File>();
		// Subfolders are searched recursively; plain XML files are handled first, then every ZIP.
		listupFiles(folderXml, listXml, listZip);

		PrintStream psCsv = null;
		try {
			if (saveCsv != null && saveCsv.length() > 0) {
				if (!StringUtil.isSameExtension(saveCsv, "csv")) {
					saveCsv += ".csv";
				}
				// The path gets ".csv" added when its extension is not csv. The file is written in
				// Windows-31J with auto-flush, and the header goes out before any row.
				psCsv = new PrintStream(new FileOutputStream(saveCsv), true, "Windows-31J");
				psCsv.println(createListHeader());
			}
			int count = 0;
			measureCountAll = listXml.size();
			for (int i = 0; i < listXml.size() && !measureCanceled; i++) {
				measureCountCurrent = i;
				File fileXml = listXml.get(i);
				// A file whose name does not fit the chosen mesh type is skipped without a report
				// and does not count.
				if (!isTargetName(fileXml.getName(), is10m)) {
					continue;
				}
				measureString0 = fileXml.getName();
				// 種別毎の点数と色分けのため「データなし」の点も読む(最後の引数)
				JPGISData jpgisData = JPGISReadAction.process4(fileXml, null, null, false, -1,
						new String[] { "標高値", "alti" }, true, false, true, appMediator);
				if (process02(fileXml.getName(), jpgisData, pitch, folderPng00, folderPng01, psCsv)) {
					count++;
				}
			}
			// ZIP results add to the same count, and their rows go to the same CSV after the loose
			// XML rows.
			for (int i = 0; i < listZip.size() && !measureCanceled; i++) {
				count += processZip(listZip.get(i), is10m, pitch, folderPng00, folderPng01, psCsv);
			}
			landReport.report(Reportable.REPORT, "処理したXMLファイルの数 = " + count);
			if (psCsv != null) {
				psCsv.close();
				landReport.reportSave(new File(saveCsv), "XMLファイル数=" + count);
			}
		}
		catch (IOException e) {
			landReport.report(Reportable.WARNING, saveCsv + " を保存できません");
		}
		appMediator.showReportLastRow();
	}

	/** 出力フォルダ。指定が無ければnull、フォルダでなければ報告してnull */
	private File getFolder(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		File folder = new File(name);
		if (!folder.isDirectory()) {
			landReport.report(Reportable.WARNING, "出力フォルダ" + folder.getAbsolutePath() + "がありません");
			return null;
		}
		return folder;
	}

	/** フォルダ以下のXMLファイルとZIPファイルを集める */
	private static void listupFiles(File folder, ArrayList<File> listXml, ArrayList<File> listZip) {
		// listFiles returns null for unreadable folders, which are silently skipped.
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				listupFiles(files[i], listXml, listZip);
			}
			else if (StringUtil.isSameExtension(files[i].getName(), "xml")) {
				listXml.add(files[i]);
			}
			else if (StringUtil.isSameExtension(files[i].getName(), "zip")) {
				listZip.add(files[i]);
			}
		}
	}

	/**
	 * メッシュの種類に合うDEMのXMLの名前か。
	 * 10mメッシュは2次メッシュ単位（3番目の部分が数字でない）、1m・5mメッシュは3次メッシュ単位。
	 */
	static boolean isTargetName(String name, boolean is10m) {
		// Names shorter than 17 characters, or not recognised as DEM XML, are rejected before the
		// substring.
		if (!FGDDem2Util.isDemXml(name) || name.length() < 17) {
			return false;
		}
		// If the two characters at indexes 15–16 are digits, the name is at third-level mesh;
		// otherwise it is at second-level mesh. For example, with is10m true and digits there, the
		// result is true != true, which is false, so the file is skipped.
		return StringUtil.isIntegerNumber(name.substring(15, 17)) != is10m;
	}

	/** ZIPの中のXMLを処理し、処理した数を返す */
	private int processZip(File fileZip, boolean is10m, double pitch, File folderPng00, File folderPng01, PrintStream psCsv) {
		int count = 0;
		try {
			ZipFile zipFile = new ZipFile(fileZip);
			// This is a virtual folder beside the archive, named after the ZIP without its
			// extension. It is combined with the entry path to give the reader a file name, while
			// the data itself comes from zipFile and zipEntry.
			File folderZip = new File(fileZip.getParent(), StringUtil.getBodyName(fileZip.getName()));
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements() && !measureCanceled) {
				ZipEntry zipEntry = entries.nextElement();
				// Only the entry's last path component is used for filtering, for progress text
				// and, through process02, for the PNG and CSV names.
				String name = new File(zipEntry.getName()).getName();
				if (!StringUtil.isSameExtension(name, "xml") || !isTargetName(name, is10m)) {
					continue;
				}
				measureString0 = fileZip.getName() + " " + name;
				JPGISData jpgisData = JPGISReadAction.process4(new File(folderZip, zipEntry.getName()), zipFile, zipEntry,
						false, -1, new String[] { "標高値", "alti" }, true, false, true, appMediator);
				if (process02(name, jpgisData, pitch, folderPng00, folderPng01, psCsv)) {
					count++;
				}
			}
			zipFile.close();
		}
		catch (IOException e) {
			landReport.report(Reportable.WARNING, fileZip.getAbsolutePath() + " を読めません");
		}
		return count;
	}

	/**
	 * XML1つ分の画像と一覧の行を作る
	 */
	private boolean process02(String name, JPGISData jpgisData, double pitch,
			File folderPng00, File folderPng01, PrintStream psCsv) {
		// A file that could not be read gives null here and is not counted.
		if (jpgisData == null) {
			return false;
		}
		// The points are copied out before delete() releases the parsed data, so this order must
		// be kept.
		Point3s[] points = collectPoints(jpgisData.getDemArray());
		jpgisData.delete();
		if (points.length == 0) {
			landReport.report(Reportable.WARNING, name + " 標高の点がありません");
			return false;
		}
		// Only points with an elevation are altered; no-data points keep their type for the type
		// image and counts.
		if (!hasLicense) {
			Point3sUtil.processNoLicense(selectValid(points));
		}
		String body = StringUtil.getBodyName(name);
		// Both images take the XML's base name plus ".png", each in its own folder.
		if (folderPng00 != null) {
			savePng(createImageElevation(points, pitch), new File(folderPng00, body + ".png"));
		}
		if (folderPng01 != null) {
			savePng(createImageType(points, pitch), new File(folderPng01, body + ".png"));
		}
		if (psCsv != null) {
			psCsv.println(createListLine(name, points));
		}
		return true;
	}

	/**
	 * A failed write is reported and the remaining outputs still go ahead.
	 */
	private void savePng(BufferedImage image, File file) {
		try {
			ImageIO.write(image, "png", file);
			landReport.reportSave(file, image.getWidth() + "×" + image.getHeight());
		}
		catch (IOException e) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath() + " を保存できません");
		}
	}

	/** DEMの点を1つの配列にする（x=経度、y=緯度、ソース=DEM構成点種別） */
	static Point3s[] collectPoints(JPGISDem[] dems) {
		// Missing point arrays and null entries are dropped, so every returned point is non-null.
		ArrayList<Point3s> list = new ArrayList<Point3s>();
		if (dems != null) {
			for (int i = 0; i < dems.length; i++) {
				Point3s[] point3s = dems[i].getPoint();
				if (point3s == null) {
					continue;
				}
				for (int j = 0; j < point3s.length; j++) {
					if (point3s[j] != null) {
						list.add(point3s[j]);
					}
				}
			}
		}
		return list.toArray(new Point3s[list.size()]);
	}

	/** 標高の有る点 */
	private static Point3s[] selectValid(Point3s[] points) {
		ArrayList<Point3s> list = new ArrayList<Point3s>(points.length);
		for (int i = 0; i < points.length; i++) {
			// A point is valid only if its z is strictly greater than -999; a z of exactly -999
			// counts as no elevation.
			if (points[i].z > Z_NULL) {
				list.add(points[i]);
			}
		}
		return list.toArray(new Point3s[list.size()]);
	}

	/**
	 * 点の経度・緯度から画素の列と行を求める器。北が上。
	 */
	private static final class Grid {
		/**
		 * The western edge and northern edge are the origin for columns and rows.
		 */
		final double minL;
		final double maxB;
		final double pitch;
		final int width;
		final int height;

		Grid(Point3s[] points, double pitch) {
			Rect3d rect = new Rect3d();
			for (int i = 0; i < points.length; i++) {
				rect.expand(points[i].x, points[i].y);
			}
			this.minL = rect.minX;
			this.maxB = rect.maxY;
			this.pitch = pitch;
			// Cells are counted inclusively. For example, points spanning 224 pitches east–west
			// give round(224) + 1 = 225 columns; a single point gives a 1×1 image.
			this.width = (int) Math.round((rect.maxX - rect.minX) / pitch) + 1;
			this.height = (int) Math.round((rect.maxY - rect.minY) / pitch) + 1;
		}

		int column(Point3s point) {
			// Rounding snaps each point to the nearest cell, so points slightly off the lattice
			// still land inside the image.
			return (int) Math.round((point.x - minL) / pitch);
		}

		int row(Point3s point) {
			// Measured down from the maximum latitude, so the northernmost points fall in row 0.
			return (int) Math.round((maxB - point.y) / pitch);
		}

		/**
		 * New ARGB pixels are zero, that is fully transparent, so cells without a point stay
		 * transparent.
		 */
		BufferedImage createImage() {
			return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}
	}

	/**
	 * 標高値で段彩した画像（低い青から高い赤）。標高の無い格子は透明。
	 */
	static BufferedImage createImageElevation(Point3s[] points, double pitch) {
		// The grid is sized from all points, including no-data points, so this image lines up
		// pixel for pixel with the type image of the same file.
		Grid grid = new Grid(points, pitch);
		BufferedImage image = grid.createImage();
		Point3s[] valid = selectValid(points);
		if (valid.length == 0) {
			return image;
		}
		Rect3d rect = new Rect3d();
		rect.expand(valid);
		// The colour range runs from the file's own lowest to highest valid elevation, so colours
		// cannot be compared across files.
		AltitudeTints tints = new AltitudeTints(rect.minZ, rect.maxZ, 1);
		for (int i = 0; i < valid.length; i++) {
			image.setRGB(grid.column(valid[i]), grid.row(valid[i]), tints.getColor(valid[i].z).getRGB());
		}
		return image;
	}

	/**
	 * DEM構成点種別で色分けした画像。点の無い格子は透明。
	 */
	static BufferedImage createImageType(Point3s[] points, double pitch) {
		Grid grid = new Grid(points, pitch);
		BufferedImage image = grid.createImage();
		for (int i = 0; i < points.length; i++) {
			// Points whose type matches no entry are left transparent.
			int index = indexOfType(points[i]);
			if (index >= 0) {
				image.setRGB(grid.column(points[i]), grid.row(points[i]), TYPE_COLORS[index].getRGB());
			}
		}
		return image;
	}

	/** DEM構成点種別の番号。内水面は「内水面-…」も含む。該当しなければ-1 */
	private static int indexOfType(Point3s point) {
		// The point's source carries the type string; a missing or non-string source gives -1.
		Object source = point.getSource();
		if (!(source instanceof String)) {
			return -1;
		}
		String type = (String) source;
		for (int i = 0; i < TYPES.length; i++) {
			// Prefix matching lets subtypes such as "内水面-…" fall into the lake category; the first
			// match in TYPES order wins.
			if (type.startsWith(TYPES[i])) {
				return i;
			}
		}
		return -1;
	}

	/** 一覧のヘッダ */
	static String createListHeader() {
		// The type columns follow TYPES order, which createListLine relies on for its counts.
		StringBuilder sb = new StringBuilder("ファイル名,最小緯度,最小経度,最大緯度,最大経度,点数,最低標高,最高標高");
		for (int i = 0; i < TYPES.length; i++) {
			sb.append(',').append(TYPES[i]);
		}
		return sb.toString();
	}

	/** 一覧の1行（ファイル毎） */
	static String createListLine(String name, Point3s[] points) {
		// The bounds cover all points, including those without elevation.
		Rect3d rect = new Rect3d();
		for (int i = 0; i < points.length; i++) {
			rect.expand(points[i].x, points[i].y);
		}
		// The elevation range uses valid points only; the point count column counts all points.
		Point3s[] valid = selectValid(points);
		Rect3d rectZ = new Rect3d();
		rectZ.expand(valid);
		int[] counts = new int[TYPES.length];
		for (int i = 0; i < points.length; i++) {
			int index = indexOfType(points[i]);
			if (index >= 0) {
				counts[index]++;
			}
		}
		StringBuilder sb = new StringBuilder(name);
		// Columns are written latitude first: minimum y is latitude and minimum x is longitude,
		// matching the header order.
		sb.append(',').append(Fmt.fmt(rect.minY, DECIMAL_PLACE_BL));
		sb.append(',').append(Fmt.fmt(rect.minX, DECIMAL_PLACE_BL));
		sb.append(',').append(Fmt.fmt(rect.maxY, DECIMAL_PLACE_BL));
		sb.append(',').append(Fmt.fmt(rect.maxX, DECIMAL_PLACE_BL));
		sb.append(',').append(points.length);
		// When no point has an elevation, both elevation cells are left empty rather than holding
		// the values of an empty rectangle.
		sb.append(',').append(valid.length > 0 ? Fmt.fmt(rectZ.minZ, DECIMAL_PLACE_Z) : "");
		sb.append(',').append(valid.length > 0 ? Fmt.fmt(rectZ.maxZ, DECIMAL_PLACE_Z) : "");
		for (int i = 0; i < counts.length; i++) {
			sb.append(',').append(counts[i]);
		}
		return sb.toString();
	}
}
