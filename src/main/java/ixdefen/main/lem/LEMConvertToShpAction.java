/*
 * Converts every .lem file in a chosen folder into PointZ and/or square PolygonZ shapefiles, one
 * per input file, with a projection file written after each successful save. processDialog shows
 * the shared dialog and records the license state. process00 then validates the input folder and
 * the two optional output folders and passes the filtered file list to convertEach, which loops
 * over the files and updates progress fields. convertFile reads points through readPoint3s, which
 * applies the dialog's code choices, builds SHPData objects from createShpData, and writes them.
 * The caller's landMaxRect is grown in place with every point read.
 */
package ixdefen.main.lem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParseData;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Point2s;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * LEMからシェープファイルへ変換アクションクラス。
 */
public class LEMConvertToShpAction
	extends WelraTroAction
{
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "LEMからシェープファイルへ変換";
	/**
	 * The single attribute field, holding each point's code string; createShpData declares it and
	 * convertFile fills it under the same name.
	 */
	private static final String FIELD_NAME_ORIGINAL = "value";
	/**
	 * Created on the first processDialog call and reused after that; process00 and readPoint3s
	 * read its choices, so processDialog must run first.
	 */
	private LEMConvertToShpDialog				lemConvertToShpDialog;

	public LEMConvertToShpAction(AppMediator mediator)
	{
		super(MENU_NAME, mediator);
	}

	public boolean processDialog()
	{
		// hasLicense is read later in convertFile, where its negation is passed to the shapefile
		// writer as needAttention.
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		} else {
			appMediator.showWarningDialog(MENU_NAME, 
				"ライセンスが設定されていないので一部の点しか保存しません");
			hasLicense = false;
		}
		LandFrame	frame = appMediator.getLandFrame();

		// The first call builds, sizes and centres the dialog; later calls only re-initialize it,
		// so it keeps its position.
		if (lemConvertToShpDialog == null) {
			lemConvertToShpDialog = new LEMConvertToShpDialog(MENU_NAME, appMediator);
			lemConvertToShpDialog.initialize();
			lemConvertToShpDialog.pack();
			lemConvertToShpDialog.setLocationToCenter(frame);
		} else {
			lemConvertToShpDialog.initialize();
		}
		lemConvertToShpDialog.setVisible(true);
		// Returns false only when the dialog is not confirmed; true lets the caller go on to
		// process00.
		if (!lemConvertToShpDialog.isOK()) {
			return false;
		}
		return true;
	}

	public boolean process00(
						CheckInfo	checkCoord2,
						CheckInfo	checkCoord3,
						Rect3d		landMaxRect,
						GeoStateEdit	edit
						)
	{
		File				lemFolder = null;
		File				shpPointFolder = null;
		File				shpPolygonFolder = null;

		// Every check below shows a warning and returns true, so a bad folder ends the action
		// without a failure result for the caller.
		String	openLem = lemConvertToShpDialog.getOpenLem();
		if ((openLem == null) || (openLem.length() == 0)) {
			appMediator.showWarningDialog(
						"入力フォルダが指定されていません");
			return true;
		}
		lemFolder = new File(openLem);
		if (!lemFolder.exists()) {
			appMediator.showWarningDialog(
						"フォルダ["
						+ openLem
						+ "]"
						+ "がありません"
			);
			return true;
		}
		if (!lemFolder.isDirectory()) {
			appMediator.showWarningDialog(
						"フォルダ["
						+ openLem
						+ "]"
						+ "はフォルダではありません"
			);
			return true;
		}
		File 	lemFiles[] = lemFolder.listFiles();

		if ((lemFiles == null) || (lemFiles.length == 0)) {
			appMediator.showWarningDialog(
						"フォルダ["
						+ openLem
						+ "]"
						+ "にファイルがありません"
			);
			return true;
		}
		List<File>	lemList = new ArrayList<File>(lemFiles.length);

		// Keeps only names whose extension StringUtil matches to "lem"; subfolders and other files
		// are dropped here.
		for (int i = 0; i < lemFiles.length; ++i) {
			String	fileName = lemFiles[i].getName();
			boolean	bval = StringUtil.isSameExtension(fileName, "lem");

			if (bval) {
				lemList.add(lemFiles[i]);
			}
		}
		if (lemList.isEmpty()) {
			appMediator.showWarningDialog(
						"フォルダ["
						+ openLem
						+ "]"
						+ "に.lemファイルがありません"
			);
			return true;
		}
		// Copies the filtered list back into a File array, so convertEach receives only .lem
		// files.
		Object[]	objs = lemList.toArray();

		lemFiles = new File[objs.length];
		System.arraycopy(objs, 0, lemFiles, 0, objs.length);

		String	saveShpPoint = lemConvertToShpDialog.getSaveShpPoint();

		// A null or empty point folder is allowed and leaves shpPointFolder null, which makes
		// convertFile skip point output; the polygon folder below works the same way.
		if ((saveShpPoint != null) && (saveShpPoint.length() > 0)) {
			shpPointFolder = new File(saveShpPoint);
			if (!shpPointFolder.exists()) {
				appMediator.showWarningDialog(
							"フォルダ["
							+ saveShpPoint
							+ "]"
							+ "がありません"
				);
				return true;
			}
			if (!shpPointFolder.isDirectory()) {
				appMediator.showWarningDialog(
							"フォルダ["
							+ saveShpPoint
							+ "]"
							+ "はフォルダではありません"
				);
				return true;
			}
		}

		String	saveShpPolygon = lemConvertToShpDialog.getSaveShpPolygon();

		if ((saveShpPolygon != null) && (saveShpPolygon.length() > 0)) {
			shpPolygonFolder = new File(saveShpPolygon);
			if (!shpPolygonFolder.exists()) {
				appMediator.showWarningDialog(
							"フォルダ["
							+ saveShpPolygon
							+ "]"
							+ "がありません"
				);
				return true;
			}
			if (!shpPolygonFolder.isDirectory()) {
				appMediator.showWarningDialog(
							"フォルダ["
							+ saveShpPolygon
							+ "]"
							+ "はフォルダではありません"
				);
				return true;
			}
		}

		convertEach(
			lemFiles,
			shpPointFolder,
			shpPolygonFolder,
			checkCoord2,
			checkCoord3,
			landMaxRect
		);
		return true;
	}

	private void convertEach(
					File[]		lemFiles,
					File		shpPointFolder,
					File		shpPolygonFolder,
					CheckInfo	checkCoord2,
					CheckInfo	checkCoord3,
					Rect3d		landMaxRect
					)
	{
		// measureCountAll, measureCountCurrent and measureString0 are progress fields from the
		// superclass; for the second of five files the text reads like "2 / 5 name.lem".
		measureCountAll = lemFiles.length;

		for (int i = 0; i < lemFiles.length; ++i) {
			measureCountCurrent = i;
			measureString0 = "" + (i + 1) + " / " + lemFiles.length + " " + lemFiles[i].getName();
			convertFile(
				lemFiles[i],
				shpPointFolder,
				shpPolygonFolder,
				checkCoord2,
				checkCoord3,
				landMaxRect
			);
		}
	}

	private void convertFile(
					File		lemFile,
					File		shpPointFolder,
					File		shpPolygonFolder,
					CheckInfo	checkCoord2,
					CheckInfo	checkCoord3,
					Rect3d		landMaxRect
					)
	{
		Point3s		point3s[] = readPoint3s(lemFile);

		// A file with no usable points is skipped with a debug line and produces no output.
		if (point3s == null) {
			Chk.wrt("LEMConvertToShpAction::process02 null point3s");
			return;
		}
		int	crsCode = LEMFileUtil.getCoordSystemNumber(lemFile);
		Rect3d		rect3d = new Rect3d();

		for (int i = 0; i < point3s.length; ++i) {
			rect3d.expand(point3s[i], false);
			// landMaxRect accumulates across all files, so after the loop it bounds every
			// converted point.
			landMaxRect.expand(point3s[i], false);
		}
		// Half the grid size is the half-width of the square drawn around each point.
		double		rectSize = LEMFileUtil.getGridSize(lemFile) / 2.0;
		String		body = StringUtil.getBodyName(lemFile.getName());

		if (shpPointFolder != null) {
			File	shpFile = new File(shpPointFolder, body + ".shp");
			SHPData		shpData = createShpData(
								true,
								shpFile);

			for (int i = 0 ; i < point3s.length; ++i) {
				// Each point becomes its own record, holding one PointZ element and its code
				// string as the attribute.
				SHPRecord	shpRecord = shpData.createNewRecord();
				SHPPoint	shpPoint = new SHPPoint(
									point3s[i].x,
									point3s[i].y,
									point3s[i].z,
									true,
									false,
									shpRecord
				);
				shpRecord.addElement(shpPoint);
				shpRecord.setAttributeMisc(
						FIELD_NAME_ORIGINAL,
						(String)point3s[i].getSource(),
						landReport
				);
				shpData.addRecord(shpRecord, true);
				// The record number is the data size after the add, so records are numbered in the
				// order their points are added.
				shpRecord.setRecordNumber(shpData.size());
			}
			// Without a license the writer is asked to flag the output; the PRJ file is written
			// only when the shapefile write returns true.
			boolean	needAttention = !hasLicense;
			boolean	bval = SHPWriteUtil.writeShpFile(
				 				shpData,
								shpFile,
								landReport,
								"ポイント数=" + Fmt.insertComma(point3s.length),
								needAttention
			);
			if (bval) {
				PRJWriter.writePrjFile(
					shpData.getFullName(),
					crsCode,
					landReport
				);
			}
		}
		if (shpPolygonFolder != null) {
			File	shpFile = new File(shpPolygonFolder, body + ".shp");
			SHPData		shpData = createShpData(
								false,
								shpFile);

			for (int i = 0 ; i < point3s.length; ++i) {
				// Worked example: a grid size of 5 gives a rectSize of 2.5, so a point at (100,
				// 200) yields the square 97.5..102.5 by 197.5..202.5 at the point's height.
				double	minX = point3s[i].x - rectSize;
				double	minY = point3s[i].y - rectSize;
				double	maxX = point3s[i].x + rectSize;
				double	maxY = point3s[i].y + rectSize;
				Polyline3d	poly = new Polyline3d(5);

				poly.add(minX, minY, point3s[i].z);
				poly.add(minX, maxY, point3s[i].z);
				poly.add(maxX, maxY, point3s[i].z);
				poly.add(maxX, minY, point3s[i].z);
				// The fifth vertex repeats the first to close the ring.
				poly.add(minX, minY, point3s[i].z);

				SHPRecord	shpRecord = shpData.createNewRecord();
				SHPPolyline	shpPolyline = new SHPPolyline(
									poly,
									true,
									false,
									shpRecord);

				shpRecord.addElement(shpPolyline);
				shpRecord.setAttributeMisc(
						FIELD_NAME_ORIGINAL,
					 	(String)point3s[i].getSource(),
						landReport
				);
				shpData.addRecord(shpRecord, true);
				shpRecord.setRecordNumber(shpData.size());
			}
			boolean	needAttention = !hasLicense;
			boolean	bval = SHPWriteUtil.writeShpFile(
								shpData,
								shpFile,
								landReport,
								"ポリゴン数=" + Fmt.insertComma(point3s.length),
								needAttention
			);
			if (bval) {
				PRJWriter.writePrjFile(
					shpData.getFullName(),
					crsCode,
					landReport
				);
			}
		}
	}

	private Point3s[] readPoint3s(File lemFile)
	{
		// The dialog choices are read once per file and decide how the special codes below are
		// handled.
		boolean	codeLandDo = lemConvertToShpDialog.isCodeLandDo();
		lemConvertToShpDialog.isCodeLandNot();
		boolean	code9999Not = lemConvertToShpDialog.isCode9999Not();
		boolean	code9999Zero = lemConvertToShpDialog.isCode9999Zero();
		boolean	code9999Just = lemConvertToShpDialog.isCode9999Just();
		boolean	code8888Not = lemConvertToShpDialog.isCode8888Not();
		boolean	code8888Zero = lemConvertToShpDialog.isCode8888Zero();
		boolean	code8888Just = lemConvertToShpDialog.isCode8888Just();

		LEMParseData	lemParseData = new LEMParseData();

		if (!lemParseData.readLemFile(
						lemFile,
						landReport
			)) {
			return null;
		}
		Point2s[]	point2s = lemParseData.getPoint2s();

		if (point2s == null) {
			return null;
		}

		List<Point3s>		dataList = new ArrayList<Point3s>(point2s.length);
		double	elevation, x, y;
		String		code;
		Point3s		point3s;

		// Each grid point's source string is its code. "-1111" is always dropped. "-9999" and
		// "-8888" are dropped, set to height 0, or set to -999.9 or -888.8, depending on the
		// dialog choice. Not is checked before Zero and Zero before Just, and a point is dropped
		// when none of them is chosen.
		for (int i = 0; i < point2s.length; ++i) {
			x = point2s[i].x;
			y = point2s[i].y;
			code = (String)point2s[i].getSource();
			if (code.compareTo("-1111") == 0) {
				continue;
			}
			if (code.compareTo("-9999") == 0) {
				if (code9999Not) {
					continue;
				}
				if (code9999Zero) {
					point3s = new Point3s(x, y, 0, code);
					dataList.add(point3s);
					continue;
				}
				if (code9999Just) {
					point3s = new Point3s(x, y, -999.9, code);
					dataList.add(point3s);
					continue;
				}
				continue;
			}
			if (code.compareTo("-8888") == 0) {
				if (code8888Not) {
					continue;
				}
				if (code8888Zero) {
					point3s = new Point3s(x, y, 0, code);
					dataList.add(point3s);
					continue;
				}
				if (code8888Just) {
					point3s = new Point3s(x, y, -888.8, code);
					dataList.add(point3s);
					continue;
				}
				continue;
			}
			// Other codes are heights in tenths: "1234" parses to 1234 and becomes 123.4. When
			// codeLandDo is false such points are dropped.
			if (codeLandDo) {
				elevation = StringUtil.parseDouble(code);
				elevation = elevation / 10.0;
				point3s = new Point3s(x, y, elevation, code);
				dataList.add(point3s);
				continue;
			}
		}
		// A null result here, or after a read failure, makes convertFile skip the file.
		if (dataList.isEmpty()) {
			return null;
		}
		Object[]	objects = dataList.toArray();
		Point3s[]	point3ss = new Point3s[objects.length];

		System.arraycopy(objects, 0, point3ss, 0, objects.length);
		return point3ss;
	}

	private SHPData createShpData(
				boolean		isPoint,
				File		shpFile
				)
	{
		// shapefile types: 11 = PointZ, 15 = PolygonZ
		int	shapeType = (isPoint) ? 11 : 15;
		String		layerName = shpFile.getName();
		String		filePath = shpFile.getAbsolutePath();
		String		fieldNames[];
		char		fieldTypes[];
		int			fieldLengths[];
		int			fieldDecimals[];
		int			fieldIndexes[] = null;
		int			indexAttributeFields[] = null;
		int			fieldCount;
		int			fieldIndex;

		// One character field, five wide, with no decimals.
		fieldCount = 1;
		fieldNames = new String[fieldCount];
		fieldTypes = new char[fieldCount];
		fieldLengths = new int[fieldCount];
		fieldDecimals = new int[fieldCount];
		fieldIndex = 0;
		fieldNames[fieldIndex] = FIELD_NAME_ORIGINAL;
		fieldTypes[fieldIndex] = 'C';
		fieldLengths[fieldIndex] = 5;
		fieldDecimals[fieldIndex] = 0;
		++fieldIndex;

		SHPData	shpData = new SHPData(
								shapeType,
								layerName,
								filePath,
								fieldNames,
								fieldTypes,
								fieldLengths,
								fieldDecimals,
								fieldIndexes,
								indexAttributeFields,
								landReport
		);
		shpData.setEditable();
		return shpData;
	}
}
