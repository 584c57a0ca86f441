/*
 * Builds an elevation grid from a folder tree of DEM XML files, which may be loose or packed
 * inside zip archives, and provides helpers for SHP point output and for range-check SHP, DXF and
 * KML output. createRectGridBl0 works in two passes over the same folder. The first pass lists
 * every XML name and every zip entry name, keeps those whose names match the expected pattern and
 * mesh type, and merges their mesh bounds to size a RectGridBL. The second pass walks the folder
 * again and reads only the kept names through JPGISReadAction. It adds each point to the grid and
 * replaces placeholder heights by category. The set of kept names and one MeasurableAdapter for
 * progress are shared by every level of that recursion.
 */
package ixdefen.main.fgd;

import de.micromata.opengis.kml.v_2_2_0.Folder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISDem;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.BLMesh;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAdapter;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Package-private holder of static helpers only; it keeps no state between calls, so callers pass
 * every setting, grid, progress adapter and output container explicitly.
 */
class FGDDem2Util {
	// メッシュの大きさ
	// 1m メッシュ
	static final int MESH_TYPE_001 = 0;
	// 5m メッシュ
	static final int MESH_TYPE_005 = 1;
	// 10m メッシュ
	static final int MESH_TYPE_010 = 2;

	// 1m メッシュの緯度経度間隔
	private static final double PITCH_001 = 1.0 / 90000;
	// 5m メッシュ
	private static final double PITCH_005 = 1.0 / 18000;
	// 10m メッシュ
	private static final double PITCH_010 = 1.0 / 9000;

	// データの小数点下桁数
	private static final int DECIMAL_PLACE = 2;

	// 編集結果確認用
	// 図郭レイヤ名
	private static final String LAYER_SHEET = "図郭線";
	// 範囲レイヤ名
	private static final String LAYER_RECT = "範囲";
	// 図郭名レイヤ名
	private static final String LAYER_TEXT = "図郭名";

	/**
	 * 大メッシュ XMLフォルダから RectGridBLを作成
	 *
	 * @param fileDem
	 *            XMLフォルダ
	 * @param meshType
	 *            メッシュ種類
	 * @param dialogTitle
	 *            ダイアログタイトル
	 * @param useSea
	 *            海の高さ利用フラグ
	 * @param seaLevel
	 *            海の高さ
	 * @param useInland
	 *            内水面の高さ利用フラグ
	 * @param inlandLevel
	 *            内水面の高さ
	 * @param useNoData
	 *            データなしの高さ利用フラグ
	 * @param noDataLevel
	 *            データなしの高さ
	 * @param showWarning
	 *            警告表示フラグ
	 * @param monitor
	 *            MonitorMulti
	 * @param mediator
	 *            AppMediator
	 * @return RectGridBL
	 */
	static RectGridBL createRectGridBl0(File fileDem, int meshType,
			String dialogTitle, //
			boolean useSea, double seaLevel, //
			boolean useInland, double inlandLevel, //
			boolean useNoData, double noDataLevel, //
			boolean showWarning, MonitorMulti monitor, AppMediator mediator) {
		// プログレスモニタの変化
		MeasurableAdapter ma = new MeasurableAdapter();
		// The adapter is attached to the monitor first, but its totals are only set after the
		// first pass has counted the files to read.
		monitor.changeMeasureable(ma);

		// 全メッシュ矩形範囲
		double minB = Double.POSITIVE_INFINITY;
		// Bounds start at the opposite infinities so that the first accepted mesh replaces all
		// four values.
		double minL = Double.POSITIVE_INFINITY;
		double maxB = Double.NEGATIVE_INFINITY;
		double maxL = Double.NEGATIVE_INFINITY;
		// 各メッシュ矩形範囲
		BLMesh blMesh = null;
		// 外部ファイル情報
		ArrayList arrayListXml, arrayListZip;
		String strName;
		HashSet setFileName;

		// Only the three mesh types are accepted; any other value is logged and yields null before
		// any file access.
		switch (meshType) {
		case FGDDem2Util.MESH_TYPE_005:
		case FGDDem2Util.MESH_TYPE_001:
		case FGDDem2Util.MESH_TYPE_010:
			// 外部ファイル取得
			arrayListXml = new ArrayList(1000);
			arrayListZip = new ArrayList(1000);
			// Fills two parallel lists: entry i of the second list is the zip file name that holds
			// XML name i, or null when the XML lies directly in a folder.
			FGDDem2Util.listupFileNameFolder(fileDem, true, arrayListXml,
					arrayListZip);

			Chk.wrt("FGDDem2Util::createRectGridBL arrayListXml = "
					+ Fmt.insertComma(arrayListXml.size()));
			Chk.wrt("FGDDem2Util::createRectGridBL arrayListZip = "
					+ Fmt.insertComma(arrayListZip.size()));

			// 外部ファイルなし
			if (arrayListXml.isEmpty()) {
				// 警告指定ありの場合警告
				if (showWarning) {
					mediator.showWarningDialog(dialogTitle,
							fileDem.getAbsolutePath() + "以下にXMLファイルがありません");
				}
				// With no XML names found, the method gives null, and a warning is shown only when
				// the caller asks for one.
				return null;
			}

			// 外部ファイル情報からファイル名選定
			int count = 0;
			int sizeXml = arrayListXml.size();
			// Names that pass every check below go into this set, and the second pass reads only
			// XML files or zip entries whose name is in it.
			setFileName = new HashSet(sizeXml);
			for (int i = 0; i < sizeXml; i++) {
				// A name must start exactly at index 0 with one of the two prefixes; names that
				// only contain them elsewhere are skipped.
				strName = (String) arrayListXml.get(i);
				if (strName.indexOf("FG-JPS-") == 0
						|| strName.indexOf("FG-GML-") == 0) {
					// FG-GML対応
				} else {
					Chk.wrt("FGDDem2Util::createRectGridBl0 pre ii=" + i + " "
							+ strName);
					continue;
				}
				// ファイル名確認
				if (strName.length() < 21) {
					Chk.wrt("FGDDem2Util::createRectGridBl0 short ii=" + i + " "
							+ strName);
					continue;
				}

				// ファイル名分解
				String strPrefecture = strName.substring(7, 11);
				// Names of 21 characters or more are cut at fixed offsets, so for a name such as
				// FG-GML-5339-45-12-DEM5A-… the groups are "5339", "45" and "12"; the characters
				// at offsets 11 and 14 are not checked.
				String strB = strName.substring(12, 14);
				String strL = strName.substring(15, 17);
				// ファイル名確認
				if (!StringUtil.isIntegerNumber(strPrefecture)
						|| !StringUtil.isIntegerNumber(strB)) {
					Chk.wrt("FGDDem2Util::createRectGridBl0 integer ii=" + i
							+ " " + strName);
					continue;
				}

				// Reset so a mesh from an earlier name cannot survive when the inner switch builds
				// nothing.
				blMesh = null;
				switch (meshType) {
				// For 1m and 5m meshes the third group must also be an integer, and the three
				// groups are joined into one 8-character code, for example "53394512".
				case MESH_TYPE_005:
				case MESH_TYPE_001:
					// 10メッシュ部分確認
					if (!StringUtil.isIntegerNumber(strL)) {
						Chk.wrt("FGDDem2Util::createRectGridBl0 third integer ii="
								+ i + " " + strName);
						continue;
					}
					blMesh = BLMesh.createMesh(strPrefecture + strB + strL);
					break;
				// For 10m meshes the third group must not be an integer, and only the first two
				// groups form a 6-character code, for example "533945".
				case MESH_TYPE_010:
					// 9メッシュ部分と思われるが確認
					if (StringUtil.isIntegerNumber(strL)) {
						Chk.wrt("FGDDem2Util::createRectGridBl0 second integer ii="
								+ i + " " + strName);
						continue;
					}
					blMesh = BLMesh.createMesh(strPrefecture + strB);
					break;
				}
				// メッシュ作成失敗
				if (blMesh == null) {
					// Names whose code BLMesh cannot turn into a mesh are logged and skipped, so
					// they add nothing to the bounds or the name set.
					ErrorLog.println("FGDDem2Util::createRectGridBl0 fail BLMesh ii="
							+ i + " " + strName);
					continue;
				}

				// 全メッシュ矩形更新
				minB = (blMesh.getMinB() < minB ? blMesh.getMinB() : minB);
				minL = (blMesh.getMinL() < minL ? blMesh.getMinL() : minL);
				maxB = (blMesh.getMaxB() > maxB ? blMesh.getMaxB() : maxB);
				maxL = (blMesh.getMaxL() > maxL ? blMesh.getMaxL() : maxL);
				count++;

				// The set removes duplicate names, so a name that appears both loose and in a zip,
				// or in several zips, is counted once.
				setFileName.add(strName);
			}

			// 該当メッシュなし
			if (count == 0) {
				// Names were found, but none passed the checks for the chosen mesh type, so the
				// warning names the mesh size that was asked for.
				if (showWarning) {
					switch (meshType) {
					case MESH_TYPE_001:
						mediator.showWarningDialog(dialogTitle,
								"1mメッシュのXMLファイルが見つかりませんでした");
						break;
					case MESH_TYPE_005:
						mediator.showWarningDialog(dialogTitle,
								"5mメッシュのXMLファイルが見つかりませんでした");
						break;
					case MESH_TYPE_010:
						mediator.showWarningDialog(dialogTitle,
								"10mメッシュのXMLファイルが見つかりませんでした");
						break;
					}
				}
				return null;
			}
			Chk.wrt("FGDDem2Util::createRectGridBl0 minB=" + minB);
			Chk.wrt("FGDDem2Util::createRectGridBl0 maxB=" + maxB);
			Chk.wrt("FGDDem2Util::createRectGridBl0 minL=" + minL);
			Chk.wrt("FGDDem2Util::createRectGridBl0 maxL=" + maxL);
			break;
		default:
			ErrorLog.println("FGDDem2Util::createRectGridBl0 meshType="
					+ meshType);
			return null;
		}

		// 格子矩形作成
		// ピッチ取得
		double pitch = 0;
		// The pitch is the grid cell size in degrees (1/90000, 1/18000 or 1/9000, that is 0.04,
		// 0.2 or 0.4 arc seconds). The grid built below extends the merged bounds by half a pitch
		// on every side; for a 10m mesh each edge moves out by 1/18000 degree.
		switch (meshType) {
		case MESH_TYPE_001:
			pitch = FGDDem2Util.PITCH_001;
			break;
		case MESH_TYPE_005:
			pitch = FGDDem2Util.PITCH_005;
			break;
		case MESH_TYPE_010:
			pitch = FGDDem2Util.PITCH_010;
			break;
		}
		// 格子矩形作成
		RectGridBL rectGridBL = new RectGridBL(minB - pitch / 2, minL - pitch
				/ 2, maxB + pitch / 2, maxL + pitch / 2, pitch);

		// プログレス設定
		ma.setCountAll(setFileName.size());
		// Progress runs from 0 up to the number of distinct kept names; each XML that is actually
		// read adds one in the read methods below.
		ma.setCountCurrent(0);

		// XMLフォルダからRectGridBLのデータ追加
		boolean result = createRectGridBl1Folder(fileDem, setFileName, //
				useSea, seaLevel, //
				useInland, inlandLevel, //
				useNoData, noDataLevel, //
				rectGridBL, ma, mediator);

		// 結果
		if (result) {
			// The grid is returned only when every selected file was read; a single failed read
			// discards the whole grid.
			return rectGridBL;
		} else {
			return null;
		}
	}

	/**
	 * フォルダ内のファイル一覧を取得
	 *
	 * @param folder
	 *            フォルダ
	 * @param flagRecursive
	 *            再帰的に検索する場合はtrue
	 * @param arrayListXml
	 *            XMLファイル一覧 ArrayList
	 * @param arrayListZip
	 *            ZIPファイル一覧 ArrayList
	 */
	static void listupFileNameFolder(File folder, boolean flagRecursive, //
			ArrayList arrayListXml, ArrayList arrayListZip) {
		// listFiles gives null for a path that is not a directory or cannot be listed, and such a
		// folder then simply adds nothing.
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		if (files.length == 0) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			// Files go to the extension check; subfolders are visited only when recursion is
			// requested, so deeper levels are otherwise ignored.
			if (files[i].isFile()) {
				FGDDem2Util.listupFileNameFile(files[i], //
						arrayListXml, arrayListZip);
			} else if (files[i].isDirectory()) {
				if (flagRecursive) {
					FGDDem2Util.listupFileNameFolder(files[i], //
							flagRecursive, arrayListXml, arrayListZip);
				}
			}
		}
	}

	/**
	 * フォルダ内のファイル一覧を取得、対象ファイル処理
	 * 
	 * 拡張子がxmlの場合はnullをarrayListZipに追加
	 * 
	 * 拡張子がzipの場合は各ファイルに繰り返し(listupFileNameZip)
	 * 
	 * 上記以外(非対応ファイルなど)は何もしない
	 * 
	 * @param file
	 *            ファイル
	 * @param arrayListXml
	 *            XMLファイル一覧 ArrayList
	 * @param arrayListZip
	 *            ZIPファイル一覧 ArrayList
	 */
	private static void listupFileNameFile(File file, ArrayList arrayListXml,
			ArrayList arrayListZip) {
		// 拡張子取得
		String strExtension = StringUtil.getFileExtension(file.getName());
		// Files without an extension are ignored.
		if (strExtension == null) {
			return;
		}

		// Extension matching ignores case, so "XML" and "Xml" count as XML; null is added to the
		// zip list to keep the two lists the same length.
		if (strExtension.compareToIgnoreCase("xml") == 0) {
			// XMLファイルの場合
			arrayListXml.add(file.getName());
			// ZIPに含まれていないのでnullを追加(listupFileNameZipを参考のこと)
			arrayListZip.add(null);
		} else if (strExtension.compareToIgnoreCase("zip") == 0) {
			// zipファイル
			FGDDem2Util.listupFileNameZip(file, //
					arrayListXml, arrayListZip);
		}
	}

	/**
	 * フォルダ内のファイル一覧を取得、対象ZIPファイル処理
	 *
	 * ZipFile::entries()の結果の個々についてgetNameし、arrayListXmlに追加、
	 * arrayListZipにはZIPファイル名を追加
	 *
	 * ZipFileを閉じる
	 *
	 * @param file
	 *            ZIPファイル
	 * @param arrayListXml
	 *            XMLファイル一覧 ArrayList
	 * @param arrayListZip
	 *            ZIPファイル一覧 ArrayList
	 */
	private static void listupFileNameZip(File file, ArrayList arrayListXml,
			ArrayList arrayListZip) {
		try {
			// Every zip entry name is recorded, whatever its extension, and paired with the zip's
			// own file name; the prefix checks in createRectGridBl0 filter them later.
			ZipFile zipFile = new ZipFile(file);
			Enumeration enumeration = zipFile.entries();
			while (enumeration.hasMoreElements()) {
				Object object = enumeration.nextElement();
				if (object instanceof ZipEntry) {
					arrayListXml.add(((ZipEntry) object).getName());
					// 含まれているZIPのファイル名を保持
					arrayListZip.add(file.getName());
					continue;
				}
				Chk.wrt("FGDDem2Util::listupFileNameZip unknown object "
						+ object);
			}
			zipFile.close();
		} catch (IOException e) {
			// An unreadable zip is only logged here, so the listing goes on and that zip simply
			// adds no names.
			ErrorLog.println("FGDDem2Util::listupFileNameFile IOException "
					+ file.getAbsolutePath());
		}
	}

	/**
	 * XMLフォルダからRectGridBLのデータ追加
	 *
	 * forでFileを1つずつ処理
	 *
	 * Fileフォルダの場合、再帰的にこのメソッド
	 *
	 * Fileファイルの場合、createRectGridBl2Fileへ
	 *
	 * @param fileDem
	 *            DEMフォルダ
	 * @param setFileName
	 *            有効なファイル名 HashSet
	 * @param useSea
	 *            海の高さ利用フラグ
	 * @param seaLevel
	 *            海の高さ
	 * @param useInland
	 *            内水面の高さ利用フラグ
	 * @param inlandLevel
	 *            内水面の高さ
	 * @param useNoData
	 *            データなしの高さ利用フラグ
	 * @param noDataLevel
	 *            データなしの高さ
	 * @param rectGridBL
	 *            格子矩形
	 * @param ma
	 *            MeasurableAdapter
	 * @param mediator
	 *            AppMediator
	 * @return true:成功 false:失敗
	 */
	private static boolean createRectGridBl1Folder(File fileDem,
			HashSet setFileName, //
			boolean useSea, double seaLevel, //
			boolean useInland, double inlandLevel, //
			boolean useNoData, double noDataLevel, //
			RectGridBL rectGridBL, MeasurableAdapter ma, AppMediator mediator) {
		// Walks the directory tree again rather than reusing the listing lists, so files are
		// matched against the name set by name only. A folder that cannot be listed or is empty
		// counts as success.
		File[] files = fileDem.listFiles();
		if (files == null) {
			return true;
		}
		if (files.length == 0) {
			return true;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				// ファイル
				if (!createRectGridBl2File(files[i], setFileName, //
						useSea, seaLevel, //
						useInland, inlandLevel, //
						useNoData, noDataLevel, //
						rectGridBL, ma, mediator)) {
					// The first failed file or subfolder stops the whole walk and passes false
					// back up, so files after it are not read.
					return false;
				}
			} else if (files[i].isDirectory()) {
				// フォルダ
				if (!createRectGridBl1Folder(files[i], setFileName, //
						useSea, seaLevel, //
						useInland, inlandLevel, //
						useNoData, noDataLevel, //
						rectGridBL, ma, mediator)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * XMLフォルダからRectGridBLのデータ追加 ファイル単体
	 *
	 * 拡張子により処理を振り分け
	 *
	 * 拡張子がxmlの場合、ファイル名・設定表示し、JpgisReadActionで読み込んでcreateRectGridBl4Process.
	 *
	 * 拡張子がzipの場合、createRectGridBl3Zip.
	 *
	 * それ以外、処理はしない
	 *
	 * @param fileXml
	 *            DEM XMLファイル
	 * @param setFileName
	 *            有効なファイル名 HashSet
	 * @param useSea
	 *            海の高さ利用フラグ
	 * @param seaLevel
	 *            海の高さ
	 * @param useInland
	 *            内水面の高さ利用フラグ
	 * @param inlandLevel
	 *            内水面の高さ
	 * @param useNoData
	 *            データなしの高さ利用フラグ
	 * @param noDataLevel
	 *            データなしの高さ
	 * @param rectGridBL
	 *            格子矩形
	 * @param ma
	 *            MeasurableAdapter
	 * @param mediator
	 *            AppMediator
	 * @return true:成功 false:失敗
	 */
	private static boolean createRectGridBl2File(File fileXml,
			HashSet setFileName, //
			boolean useSea, double seaLevel, //
			boolean useInland, double inlandLevel, //
			boolean useNoData, double noDataLevel, //
			RectGridBL rectGridBL, MeasurableAdapter ma, AppMediator mediator) {
		// 拡張子取得
		String strExtension = StringUtil.getFileExtension(fileXml.getName());
		// Files without an extension are skipped and treated as success.
		if (strExtension == null) {
			return true;
		}

		// A loose XML file is read only when its bare file name is in the kept set; any other XML
		// is skipped without error.
		if (strExtension.compareToIgnoreCase("xml") == 0) {
			// XMLファイル

			if (!setFileName.contains(fileXml.getName())) {
				// 対象外となる場合がありえる
				return true;
			}

			Chk.wrt("FGDDem2Util::createRectGridBl2File xml "
					+ fileXml.getAbsolutePath());

			// プログレス表示
			ma.setString0(fileXml.getName());
			// Progress shows the current file name and a "current/total" counter, for example
			// "3/12" after the third read.
			ma.incrementCountCurrent();
			ma.setString1(ma.getCountCurrent() + "/" + ma.getCountAll());
			// XMLファイル読込
			JPGISData jpgisData = JPGISReadAction.process4(fileXml, null, null,
					false, -1, new String[] { "標高値", "alti" }, true, false,
					useNoData, mediator);
			// A failed parse returns false, which aborts the remaining walk and makes
			// createRectGridBl0 return null.
			if (jpgisData == null) {
				return false;
			}

			// XMLファイルの情報をcreateRectGridBl4ProcessでまとめてRectGridBLへ追加
			FGDDem2Util.createRectGridBl4Process(jpgisData, //
					useSea, seaLevel, useInland, inlandLevel, //
					useNoData, noDataLevel, rectGridBL);

			// 解放
			jpgisData.delete();
			// The parsed data is released once its points are in the grid, so only one file's data
			// is held at a time.
			jpgisData = null;

			// レポート最終行表示
			mediator.showReportLastRow();

		} else if (strExtension.compareToIgnoreCase("zip") == 0) {
			// ZIPファイル
			if (!FGDDem2Util.createRectGridBl3Zip(fileXml, setFileName, //
					useSea, seaLevel, useInland, inlandLevel, //
					useNoData, noDataLevel, rectGridBL, ma, mediator)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * XMLフォルダからRectGridBLのデータ追加 ZIP単体
	 *
	 * fileZipと同名のフォルダのFileを作成
	 *
	 * ZipFileのインスタンス生成（zip解凍のような作業はしない。）
	 *
	 * ZipFile::entries()の結果の個々についてgetNameし、拡張子を見てxmlであればfileXmlを作成
	 * ファイル名・設定表示
	 *
	 * JpgisReadActionのprocess4に前述のZipFile、ZipEntryを設定して読込
	 *
	 * 読込終了後にcloseする。
	 *
	 * XMLファイルの情報をcreateRectGridBl4ProcessでまとめてRectGridBLへ追加
	 *
	 * @param fileZip
	 *            DEM ZIPファイル
	 * @param setFileName
	 *            有効なファイル名 HashSet
	 * @param useSea
	 *            海の高さ利用フラグ
	 * @param seaLevel
	 *            海の高さ
	 * @param useInland
	 *            内水面の高さ利用フラグ
	 * @param inlandLevel
	 *            内水面の高さ
	 * @param useNoData
	 *            データなしの高さ利用フラグ
	 * @param noDataLevel
	 *            データなしの高さ
	 * @param rectGridBL
	 *            格子矩形
	 * @param ma
	 *            MeasurableAdapter
	 * @param mediator
	 *            AppMediator
	 * @return true:成功 false:失敗
	 */
	private static boolean createRectGridBl3Zip(File fileZip, //
			HashSet setFileName, //
			boolean useSea, double seaLevel, //
			boolean useInland, double inlandLevel, //
			boolean useNoData, double noDataLevel, //
			RectGridBL rectGridBL, MeasurableAdapter ma, AppMediator mediator) {
		// Unlike the listing pass, an unreadable zip here fails the whole build.
		// zip読込用 (tryを出るときにcloseする)
		try (ZipFile zipFile = new ZipFile(fileZip)) {
			// zipファイルと同名のフォルダ
			File folderZip = new File(fileZip.getParent(), StringUtil
					.getBodyName(fileZip.getName()));

			String strName;
			// Entries are read in place through the open ZipFile; nothing is extracted to disk.
			Enumeration enumeration = zipFile.entries();
			while (enumeration.hasMoreElements()) {
				// The cast needs no check here because ZipFile.entries yields ZipEntry objects.
				ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
				// zip entry名
				strName = zipEntry.getName();
				// Only entries with an xml extension are looked at; all other entries are passed
				// over.
				if (StringUtil.isSameExtension(strName, "xml")) {
					// ファイル名追加・表示用に
					File fileXml = new File(folderZip, strName);

					// The lookup uses the full entry name, including any folder part inside the
					// zip, so it matches only when the listing pass kept exactly that string.
					if (!setFileName.contains(strName)) {
						// 対象外となる場合がありえる
						continue;
					}

					// プログレス表示
					ma.setString0(strName);
					ma.incrementCountCurrent();
					ma.setString1(ma.getCountCurrent() + "/" + ma.getCountAll());

					// XMLファイル読込
					JPGISData jpgisData = JPGISReadAction.process4(fileXml,
							zipFile, zipEntry, //
							false, -1, new String[] { "標高値", "alti" }, //
							true, false, useNoData, mediator);
					// Returning from inside the try still closes the zip, because the ZipFile is
					// opened as a try-with-resources.
					if (jpgisData == null) {
						return false;
					}
					// XMLファイルの情報をcreateRectGridBl4ProcessでまとめてRectGridBLへ追加
					FGDDem2Util.createRectGridBl4Process(jpgisData, //
							useSea, seaLevel, useInland, inlandLevel, //
							useNoData, noDataLevel, rectGridBL);

					// 解放
					jpgisData.delete();
					jpgisData = null;
					// レポート最終行表示
					mediator.showReportLastRow();

				}
			}

		} catch (IOException e) {
			ErrorLog.println("FGDDem2Util::createRectGridBl3Zip IOException "
					+ fileZip.getAbsolutePath());
			return false;
		}
		return true;
	}

	/**
	 * XMLフォルダからRectGridBLのデータ追加 JPGISXMLデータ毎処理
	 *
	 * jpgisData.getDemArrayで、JpgisXMLあたりjpgisDemが複数取得できる（5m/10mメッシュ対応）
	 *
	 * @param jpgisData
	 *            JPGISXMLデータ
	 * @param useSea
	 *            海の高さ利用フラグ
	 * @param seaLevel
	 *            海の高さ
	 * @param useInland
	 *            内水面の高さ利用フラグ
	 * @param inlandLevel
	 *            内水面の高さ
	 * @param useNoData
	 *            データなしの高さ利用フラグ
	 * @param noDataLevel
	 *            データなしの高さ
	 * @param rectGridBL
	 *            格子矩形
	 */
	private static void createRectGridBl4Process(JPGISData jpgisData, //
			boolean useSea, double seaLevel, //
			boolean useInland, double inlandLevel, //
			boolean useNoData, double noDataLevel, //
			RectGridBL rectGridBL) {
		// 標高値
		double height;
		// 種別
		String type;

		// A file with no DEM array adds nothing but is not treated as a failure.
		JPGISDem[] jpgisDems = jpgisData.getDemArray();
		if (jpgisDems == null) {
			Chk.wrt("FGDDem2Util::createRectGridBl4Process null jpgisDem");
			return;
		}

		for (int i = 0; i < jpgisDems.length; i++) {
			Point3s[] point3sArray = jpgisDems[i].getPoint();
			if (point3sArray != null) {
				for (int j = 0; j < point3sArray.length; j++) {
					if (point3sArray[j] != null) {
						height = point3sArray[j].z;
						// Heights of -999 or lower are placeholders. Their source string picks
						// what happens: for example z = -9999 with source "海水面" is stored at
						// seaLevel when useSea is set and dropped otherwise. Real heights skip
						// this block and keep their own z.
						if (height <= -999) {
							type = (String) point3sArray[j].getSource();
							// A placeholder point with no source cannot be classed, so it is
							// dropped.
							if (type == null) {
								Chk.wrt("FGDDem2Util::createRectGridBl4Process type is null");
								continue;
							} else if (type.compareTo("海水面") == 0) {
								// Sea placeholders must match the source string exactly.
								if (useSea) {
									height = seaLevel;
								} else {
									continue;
								}
							} else if (type.contains("内水面")) {
								// Inland water is matched by substring, so any source that
								// contains "内水面" gets inlandLevel.
								if (useInland) {
									height = inlandLevel;
								} else {
									continue;
								}
							} else if (type.compareTo("データなし") == 0) {
								// "No data" placeholders also need an exact match and are kept
								// only when useNoData is set.
								if (useNoData) {
									height = noDataLevel;
								} else {
									continue;
								}
							} else {
								// Placeholders with any other source are logged and dropped rather
								// than stored at a placeholder height.
								Chk.wrt("FGDDem2Util::createRectGridBl4Process type is "
										+ type);
								continue;
							}
						}
						// The point's y is passed in the first (B) position and x in the second
						// (L) position, the same order as minB and minL in the RectGridBL
						// constructor; the source string goes along unchanged.
						rectGridBL.addPoint(point3sArray[j].y,
								point3sArray[j].x, height, (String) point3sArray[j].getSource());
					}
				}
			}
		}
	}

	/**
	 * ShpDataデータ作成 点
	 *
	 * @param stem
	 *            ファイル名語幹
	 * @param lasFile
	 *            出力フォルダ
	 * @param hasZ
	 *            Z値処理フラグ
	 * @param useNeighbor
	 *            近傍データ処理用フラグ
	 * @param strNeighbor
	 *            近傍データ処理用文字
	 * @param useHeight
	 *            高さ利用フラグ
	 * @param strHeight
	 *            高さフィールド名
	 * @return 新規SHPデータ
	 */
	static SHPData createShpDataPoint(String stem, //
			File lasFile, boolean hasZ, //
			boolean useNeighbor, String strNeighbor, //
			boolean useHeight, String strHeight) {

		// フィールド数
		int fieldN = 0;
		// One attribute field per enabled option, so the table has zero, one or two columns.
		if (useNeighbor) {
			fieldN++;
		}
		if (useHeight) {
			fieldN++;
		}

		// With both options off there would be no attribute field, so no SHP data is built and
		// null is returned.
		if (fieldN == 0) {
			ErrorLog.println("FGDDem2Util::createShpDataPoint zero length");
			return null;
		}

		// 新規SHPデータのフィールド情報
		String[] attName = new String[fieldN];
		char[] attType = new char[fieldN];
		int[] attLength = new int[fieldN];
		int[] attDecimal = new int[fieldN];
		int[] initialOrder = new int[fieldN];
		int[] initialPosition = new int[fieldN];
		// The running index keeps the field order fixed: the neighbour field comes first when
		// enabled, then the height field. addPointToShpData must be called with the same flags so
		// that its indices line up.
		int ii = 0;

		// Neighbour field: character type, 6 wide, no decimals.
		if (useNeighbor) {
			attName[ii] = strNeighbor;
			attType[ii] = 'C';
			attLength[ii] = 6;
			attDecimal[ii] = 0;
			ii++;
		}
		// Height field: numeric type, 8 wide, with DECIMAL_PLACE (2) decimals; with only useHeight
		// on it is field 0.
		if (useHeight) {
			attName[ii] = strHeight;
			attType[ii] = 'N';
			attLength[ii] = 8;
			attDecimal[ii] = FGDDem2Util.DECIMAL_PLACE;
			ii++;
		}
		// SHPファイル名
		File shpFile = new File(lasFile, stem + ".shp");
		// SHPデータ作成
		return new SHPData(hasZ ? 11 : 1, // 種類
				shpFile.getName(), // ファイル名
				shpFile.getAbsolutePath(), // フルパス
				attName, attType, attLength, attDecimal, //
				initialOrder, initialPosition, //
				null);
	}

	/**
	 * ShpDataデータに追加 点
	 *
	 * @param x
	 *            X座標
	 * @param y
	 *            Y座標
	 * @param h
	 *            標高
	 * @param useNeighbor
	 *            近傍データフラグ
	 * @param strNeighbor
	 *            近傍データ
	 * @param useHeight
	 *            高さフラグ
	 * @param shpData
	 *            SHPデータ
	 * @param reportable
	 *            Reportable
	 */
	static void addPointToShpData(double x, double y, double h, //
			boolean useNeighbor, String strNeighbor, //
			boolean useHeight, SHPData shpData, Reportable reportable) {
		// SHPレコード作成
		SHPRecord shpRecord = shpData.createNewRecord();
		// SHP点を追加
		shpRecord.addElement(new SHPPoint(x, y, h, false, false, shpRecord));
		// 属性追加
		int ii = 0;
		// Attribute indices follow the same order as the fields built in createShpDataPoint, so
		// the flags must match those used when the SHPData was created.
		if (useNeighbor) {
			shpRecord.setAttributeMisc(ii, strNeighbor, reportable);
			ii++;
		}
		if (useHeight) {
			// The height is stored as text formatted to DECIMAL_PLACE digits, the same number of
			// decimals as the field definition.
			shpRecord.setAttributeMisc(ii, Fmt.fmt(h, FGDDem2Util.DECIMAL_PLACE),
					reportable);
			ii++;
		}
		// 属性表データにSHPレコード追加
		shpData.addRecord(shpRecord);
	}

	/**
	 * DXFデータ作成 範囲確認用
	 *
	 * @param file
	 *            フォルダ
	 * @return DXFデータ
	 */
	static DXFData createDxfDataConfirm(File file) {
		// The DXF is always named 範囲確認用.dxf inside the given folder, matching the SHP name from
		// createShpDataConfirm.
		return FGDDem2Util.createDxfDataConfirmFile(new File(file, "範囲確認用.dxf"));
	}

	/**
	 * DXFデータ作成 ポリゴン
	 * 
	 * レイヤを0・図郭線・範囲・図郭名の4つを作成
	 *
	 * @param dxfFile
	 *            DXFファイル
	 * @return DXFデータ
	 */
	static DXFData createDxfDataConfirmFile(File dxfFile) {
		// The range starts empty; showConfirm calls updateDataRect before writing, so the bounds
		// follow the entities that were added.
		Rect3d rect3d = new Rect3d();

		// DXFデータ作成
		DXFData dxfData = new DXFData(rect3d, // 範囲
				dxfFile.getName(), // ファイル名
				dxfFile.getAbsolutePath()); // フルパス
		// Layer "0" plus the three layers used by addConfirmToData; entities added there refer to
		// these layers by name.
		dxfData.addLayer("0", 7, 0);
		dxfData.addLayer(FGDDem2Util.LAYER_SHEET, 7, 0);
		dxfData.addLayer(FGDDem2Util.LAYER_RECT, 5, 0);
		dxfData.addLayer(FGDDem2Util.LAYER_TEXT, 7, 0);
		return dxfData;
	}

	/**
	 * ShpDataデータ作成 ポリゴン
	 *
	 * @param file
	 *            フォルダ
	 * @return SHPデータ
	 */
	static SHPData createShpDataConfirm(File file) {
		// フィールド数
		int fieldN = 1;

		// 新規SHPデータのフィールド情報
		String[] attName = new String[fieldN];
		char[] attType = new char[fieldN];
		int[] attLength = new int[fieldN];
		int[] attDecimal = new int[fieldN];
		int[] initialOrder = new int[fieldN];
		int[] initialPosition = new int[fieldN];
		int ii = 0;

		// The single attribute is the title, in a character field 8 wide, which addConfirmToData
		// fills at index 0.
		attName[ii] = "図郭";
		attType[ii] = 'C';
		attLength[ii] = 8;
		attDecimal[ii] = 0;
		ii++;

		// SHPファイル名
		File shpFile = new File(file, "範囲確認用.shp");
		// SHPデータ作成
		return new SHPData(13, // 種類
				shpFile.getName(), // ファイル名
				shpFile.getAbsolutePath(), // フルパス
				attName, attType, attLength, attDecimal, //
				initialOrder, initialPosition, //
				null);
	}

	/**
	 * ShpData、DXFデータ、KMLフォルダに追加 ポリゴン
	 *
	 * @param title
	 *            タイトル
	 * @param rect2d
	 *            狭い範囲
	 * @param rect3d
	 *            広い範囲
	 * @param shpData
	 *            SHPデータ
	 * @param dxfData
	 *            DXFデータ
	 * @param kmlOption
	 *            KMLオプション
	 * @param folder
	 *            KMLフォルダ
	 * @param reportable
	 *            Reportable
	 */
	static final void addConfirmToData(String title, //
			Rect2d rect2d, Rect3d rect3d, //
			SHPData shpData, DXFData dxfData, //
			int kmlOption, Folder folder, Reportable reportable) {
		// SHPデータ
		SHPRecord shpRecord = shpData.createNewRecord();

		boolean closed;
		Polyline3d polyline3d;
		// 上
		closed = true;
		// The top ring at maxZ is added first and closed by repeating the first corner, giving 5
		// points. showConfirm reads the first element of each record and requires exactly 5
		// points, so this order must stay.
		polyline3d = new Polyline3d(5);
		polyline3d.add(rect3d.minX, rect3d.minY, rect3d.maxZ);
		polyline3d.add(rect3d.maxX, rect3d.minY, rect3d.maxZ);
		polyline3d.add(rect3d.maxX, rect3d.maxY, rect3d.maxZ);
		polyline3d.add(rect3d.minX, rect3d.maxY, rect3d.maxZ);
		polyline3d.add(rect3d.minX, rect3d.minY, rect3d.maxZ);
		shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));
		// 下
		polyline3d = new Polyline3d(5);
		// The bottom ring repeats the same rectangle at minZ.
		polyline3d.add(rect3d.minX, rect3d.minY, rect3d.minZ);
		polyline3d.add(rect3d.maxX, rect3d.minY, rect3d.minZ);
		polyline3d.add(rect3d.maxX, rect3d.maxY, rect3d.minZ);
		polyline3d.add(rect3d.minX, rect3d.maxY, rect3d.minZ);
		polyline3d.add(rect3d.minX, rect3d.minY, rect3d.minZ);
		shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));
		// 側
		polyline3d = new Polyline3d(2);
		// Four vertical 2-point edges join the rings at each corner, so the record draws the range
		// as a wireframe box.
		polyline3d.add(rect3d.minX, rect3d.minY, rect3d.minZ);
		polyline3d.add(rect3d.minX, rect3d.minY, rect3d.maxZ);
		shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));
		polyline3d = new Polyline3d(2);
		polyline3d.add(rect3d.maxX, rect3d.minY, rect3d.minZ);
		polyline3d.add(rect3d.maxX, rect3d.minY, rect3d.maxZ);
		shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));
		polyline3d = new Polyline3d(2);
		polyline3d.add(rect3d.maxX, rect3d.maxY, rect3d.minZ);
		polyline3d.add(rect3d.maxX, rect3d.maxY, rect3d.maxZ);
		shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));
		polyline3d = new Polyline3d(2);
		polyline3d.add(rect3d.minX, rect3d.maxY, rect3d.minZ);
		polyline3d.add(rect3d.minX, rect3d.maxY, rect3d.maxZ);
		shpRecord.addElement(new SHPPolyline(polyline3d, true, false, shpRecord));
		// 属性追加
		int ii = 0;
		// Index 0 is the only field that createShpDataConfirm defines.
		shpRecord.setAttributeMisc(ii, title, reportable);
		ii++;
		// SHPデータに追加
		shpData.addRecord(shpRecord);

		// DXFデータ
		if (dxfData != null) {
			// DXF rings are sent with closed set to false but still end on their first corner, so
			// they are drawn closed by geometry.
			closed = false;
			// ポリライン 図郭線
			polyline3d = new Polyline3d(5);
			polyline3d.add(rect2d.minX, rect2d.minY, 0);
			polyline3d.add(rect2d.maxX, rect2d.minY, 0);
			polyline3d.add(rect2d.maxX, rect2d.maxY, 0);
			polyline3d.add(rect2d.minX, rect2d.maxY, 0);
			polyline3d.add(rect2d.minX, rect2d.minY, 0);
			dxfData.addPolyline( //
					new DXFPolyline( //
							polyline3d, //
							closed, true, //
							256, 0), //
					FGDDem2Util.LAYER_SHEET //
			);
			// ポリライン 範囲
			polyline3d = new Polyline3d(5);
			// The wider range is drawn flat at z 0 on its own layer, next to the narrower sheet
			// outline.
			polyline3d.add(rect3d.minX, rect3d.minY, 0);
			polyline3d.add(rect3d.maxX, rect3d.minY, 0);
			polyline3d.add(rect3d.maxX, rect3d.maxY, 0);
			polyline3d.add(rect3d.minX, rect3d.maxY, 0);
			polyline3d.add(rect3d.minX, rect3d.minY, 0);
			dxfData.addPolyline( //
					new DXFPolyline( //
							polyline3d, //
							closed, //
							true, //
							256, 0), //
					FGDDem2Util.LAYER_RECT //
			);
			// テキスト
			double height = (rect2d.maxX - rect2d.minX) / 10;
			// Text height is a tenth of the sheet width, for example 10 for a width of 100, and
			// the text sits at the sheet's lower-left corner.
			dxfData.addText(new DXFText(title, // 文字列
					"STANDARD", // スタイル名
					rect2d.minX, rect2d.minY, 0, // x,y,z
					height, height, 0, // 文字幅，文字高，回転角
					false, //
					256), // 色
					FGDDem2Util.LAYER_TEXT, // レイヤ名
					null //
			);
		}

		// KMLフォルダに追加
		if (folder == null) {
			// KML output is optional; when a folder is given it gets only the narrower rect2d as a
			// line and as a point, not rect3d.
			return;
		}
		// 線
		KMLSaveUtil.addPlacemarkPolylineToFolder(title, true, //
				rect2d.createPolyline3d(), false, kmlOption, folder);
		// 点
		KMLSaveUtil.addPlacemarkPointToFolderDefault(title, true, //
				rect2d.createPoint3d(), false, kmlOption, folder);
	}

	/**
	 * 範囲表示 polyline確認メッセージ
	 *
	 * 範囲のSHPデータ表示、確認用データ作成
	 *
	 * 範囲をDXFファイル作成
	 *
	 * @param shpData
	 *            SHPファイル
	 * @param dxfData
	 *            DXFファイル
	 * @param title
	 *            タイトル
	 * @param mediator
	 *            AppMediator
	 */
	static void showConfirm(SHPData shpData, DXFData dxfData, String title,
			AppMediator mediator) {
		// 数チェック
		if (shpData.getRecordSize() <= 0) {
			// An empty SHP dataset is neither displayed nor written.
			return;
		}

		// 範囲
		Rect3d rect3dOld = mediator.getTotalDataBox();
		// SHPファイル表示
		SHPReadAction.process5(shpData, //
				8, //
				shpData.getFileName(), title, 0, null, //
				false, null, null, mediator, false);
		// SHPテーブル更新
		mediator.updateShpFileTablePanel();
		// 編集ツール -> 縮尺更新
		mediator.updateEditStatus();
		// 範囲表示
		if (!mediator.update2DArea(rect3dOld == null)) {
			// The range is captured before the layer is added, so update2DArea gets true when
			// there was no data before; when it reports no area change, the view is redrawn
			// directly.
			mediator.draw2D();
		}

		// 情報
		SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
		// Only records still alive are checked, and their numbers start at 1 in the check list.
		if (shpRecordArray == null) {
			ErrorLog.println("FGDDem2Util::showConfirm null shpRecord");
			return;
		}
		CheckInfo checkInfo = new CheckInfo(shpRecordArray.length);
		// ポリライン
		SHPPolyline shpPolyline;
		// X座標
		double[] x;
		// Y座標
		double[] y;
		// Z座標
		double[] z;
		// 範囲
		Rect3d rect3d;

		double dx, dy;
		int coordN;

		// 各レコードの最初のポリラインで確認
		for (int i = 0; i < shpRecordArray.length; i++) {
			// The first alive element is cast to a polyline; for records from addConfirmToData
			// this is the top ring.
			shpPolyline = //
			(SHPPolyline) shpRecordArray[i].getFirstAliveElem();
			if (shpPolyline == null) {
				ErrorLog.println("FGDDem2Util::showConfirm null shpPolyline");
				continue;
			}
			// 座標点数
			coordN = shpPolyline.getCount();
			// Records whose first polyline does not have exactly 5 points are logged and left out
			// of the check list.
			if (coordN != 5) {
				ErrorLog.println("FGDDem2Util::showConfirm coordN=" + coordN);
				continue;
			}
			// XYZ点
			x = shpPolyline.getX();
			y = shpPolyline.getY();
			z = shpPolyline.getZ();
			// 外殻形成点座標中心
			dx = (x[0] + x[1]) / 2;
			// The marker point is the middle of the ring: for x = [0,10,10,0,0] and y =
			// [0,0,20,20,0] it is (5, 10), and z[0] is the ring height.
			dy = (y[1] + y[2]) / 2;

			// 範囲作成
			rect3d = new Rect3d();
			// The range comes from this one ring only. In the text, X= shows the record's Y extent
			// and Y= shows its X extent, each to 3 decimals.
			rect3d.expand(coordN, x, y, z, true);

			// 情報蓄積
			checkInfo.addInfo(i + 1, //
					shpRecordArray[i].getAttributeString(0) + //
							" X=[" + Fmt.fmt(rect3d.minY, 3) + //
							"," + Fmt.fmt(rect3d.maxY, 3) + "]" + //
							" Y=[" + Fmt.fmt(rect3d.minX, 3) + //
							"," + Fmt.fmt(rect3d.maxX, 3) + "]" + //
							" Z=[" + Fmt.fmt(rect3d.minZ, 3) + //
							"," + Fmt.fmt(rect3d.maxZ, 3) + "]", //
					shpPolyline, //
					new Point3d(dx, dy, z[0]));
		}

		// 確認情報設定
		mediator.setCheckInfoConfirm(checkInfo);

		// LandReportインスタンス
		LandReport reportProcess = mediator.getLandReport();

		// dxf出力
		if (dxfData != null) {
			// 範囲更新
			dxfData.updateDataRect();
			// 書き出し
			if (dxfData.writeToFile(dxfData.getFullName(), null, false, //
					reportProcess)) {
				// The save is reported only when the DXF write succeeds.
				reportProcess.reportSave(new File(dxfData.getFullName()));
			}
		}
	}

	/**
	 * 対象xmlファイルか判定
	 *
	 * @param fileName
	 *            ファイル名
	 * @return true:xmlファイルとみなせる場合
	 */
	static final boolean isDemXml(String fileName) {
		// Names that do not start with "FG-JPS-" are accepted when they are 21 characters or
		// longer and the groups at offsets 7–10 and 12–13 are integers.
		if (fileName.indexOf("FG-JPS-") != 0) {
			// The length check also keeps both substring calls inside the string's bounds.
			if (fileName.length() < 21) {
				return false;
			}
			// ファイル名分解
			String strPrefecture = fileName.substring(7, 11);
			String strB = fileName.substring(12, 14);
			if (!StringUtil.isIntegerNumber(strPrefecture)) {
				return false;
			}
			if (!StringUtil.isIntegerNumber(strB)) {
				return false;
			}
			// No mesh type or third group is checked here, unlike the selection in
			// createRectGridBl0.
			return true;
		}
		// FG-JPSで始まる場合
		if (fileName.indexOf("FG-GML-") != 0) {
			if (fileName.length() < 21) {
				return false;
			}
			// ファイル名分解
			String strPrefecture = fileName.substring(7, 11);
			String strB = fileName.substring(12, 14);
			if (!StringUtil.isIntegerNumber(strPrefecture)) {
				return false;
			}
			if (!StringUtil.isIntegerNumber(strB)) {
				return false;
			}
			Chk.wrt("FGDDem2Util::isDemXml is GML ... return true");
			return true;
		}

		return false;
	}
}
