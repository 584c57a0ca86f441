/*
 * Writes one level-2500 map sheet of triangulated terrain, plus optional ortho imagery, into a
 * ZIP-based ".gc6" archive beside a source file, and later reopens that archive to build display
 * cells. Saving runs in order: setTriPointForSave keeps only the triangles whose centres fall in
 * the sheet. saveGc6File0 then calls saveGc6File1, which writes a version entry, an ortho image
 * pyramid, per-cell detail and clipped triangle sets, and a whole-sheet rough set. Displaying
 * starts with setUpForDisplay, which opens the archive and makes a GC6Cell for each clip entry of
 * the chosen level. It indexes those cells in a RectChecker, and the remaining methods pass
 * visibility, colour, texture and memory calls on to every cell. Until setUpForDisplay has indexed
 * at least one cell, those cell methods do nothing, and tearDown drops both the index and the
 * archive reader.
 */
package ixdefen.file.gc6;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import ixdefen.check.RectChecker;
import ixdefen.check.TriPointChecker;
import ixdefen.check.TriPointCheckerUtil;
import ixdefen.file.image.ImageUtil;
import ixdefen.file.ortho.OrthoData;
import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2dUtil;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointSort;
import ixdefen.geometry.TriPointStream;
import ixdefen.geometry.TriPointUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.tin.TINUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

public class GC6Sheet {

	//****************************************************************

	private int coordSystemNumber;

	/**
	 * Sheet name used in three places: the archive file name, the progress lines, and the name of
	 * the rough TIN entry.
	 */
	private String stringSheet2500;
	/**
	 * Sheet bounds. They filter triangles in setTriPointForSave, are split into cells by
	 * SheetUtil.calcSheetRect in every save step, and gate the ortho export through isOverlap.
	 */
	private Rect2d rect2dSheet2500;
	/**
	 * Midpoint of the sheet bounds, computed once in the constructor; for minX 0, maxX 2000, minY
	 * 500, maxY 1500 it is (1000, 1000).
	 */
	private final Point2d point2dCenter;

	/**
	 * Sentinel for "no ortho size known"; hasTexture compares orthoMaxDot against it.
	 */
	static final int ORTHO_MAX_DOT_UNDEF = -1;

	/**
	 * Only read back through hasTexture and getOrthoMaxDot; the ortho export chooses its own image
	 * size from the data resolution instead.
	 */
	private int orthoMaxDot = ORTHO_MAX_DOT_UNDEF;

	/**
	 * Detail triangles inside this sheet; null means nothing to save, and saveGc6File0 then
	 * returns without creating an archive.
	 */
	private TriPoint[] triPointForSaveDetail = null;
	/**
	 * Rough triangles inside this sheet; when null the TIN_ROUGH entry is left out of the archive.
	 */
	private TriPoint[] triPointForSaveRough = null;

	/**
	 * Archive reader opened by setUpForDisplay and handed to every GC6Cell it creates, so all
	 * cells of the sheet share one reader.
	 */
	ZIPMultiInput zipMultiInput;

	/**
	 * Spatial index of the GC6Cell objects built for display; it stays null unless setUpForDisplay
	 * added at least one cell, and every cell-wide method checks for that null.
	 */
	private RectChecker rectCheckerCell = null;

	//****************************************************************
	GC6Sheet(int coordSystemNumber,
			String stringSheet2500, Rect2d rect2dSheet2500,
			int orthoMaxDot) {
		// The rectangle must be non-null, because the centre is derived from it right away.
		this.coordSystemNumber = coordSystemNumber;

		this.stringSheet2500 = stringSheet2500;
		this.rect2dSheet2500 = rect2dSheet2500;
		this.point2dCenter = new Point2d(
				(rect2dSheet2500.minX + rect2dSheet2500.maxX) / 2.0,
				(rect2dSheet2500.minY + rect2dSheet2500.maxY) / 2.0);

		this.orthoMaxDot = orthoMaxDot;
	}
	//****************************************************************

	Point2d getPoint2dCenter() {
		return point2dCenter;
	}
	//****************************************************************

	void setTriPointForSave(TriPoint[] triPoint0_detail, TriPoint[] triPoint0_rough){
		// One scratch point reused for every centre lookup in both loops, so no Point3d is
		// allocated per triangle.
		Point3d wkPoint3d = new Point3d();

		// A null argument leaves the matching field as it was, so one call can update detail and
		// rough on their own.
		if(triPoint0_detail != null){
			ArrayList listTriPoint = new ArrayList(triPoint0_detail.length);
			for(int cc = 0;cc < triPoint0_detail.length;cc ++){
				triPoint0_detail[cc].getCenter(wkPoint3d);
				// 境界上重複回避
				if(rect2dSheet2500.isInsideOnSpecial(wkPoint3d.x, wkPoint3d.y)){
					listTriPoint.add(triPoint0_detail[cc]);
				}
			}
			// An empty result stores null rather than an empty array, which makes saveGc6File0
			// skip the whole sheet.
			if(listTriPoint.isEmpty()){
				Chk.wrt("GC6Sheet::setTriPointForSave detail empty");
				this.triPointForSaveDetail = null;
			} else {
				Chk.wrt("GC6Sheet::setTriPointForSave detail triPoint size = " + listTriPoint.size());
				// The kept triangles are turned into an array; the originals are shared, not
				// duplicated, since only references were added to the list.
				this.triPointForSaveDetail = TriPointUtil.systemArraycopy(listTriPoint);
			}
		}
		if(triPoint0_rough != null){
			ArrayList listTriPoint = new ArrayList(triPoint0_rough.length);
			for(int cc = 0;cc < triPoint0_rough.length;cc ++){
				triPoint0_rough[cc].getCenter(wkPoint3d);
				// 境界上重複回避
				if(rect2dSheet2500.isInsideOnSpecial(wkPoint3d.x, wkPoint3d.y)){
					listTriPoint.add(triPoint0_rough[cc]);
				}
			}
			// Same filter for the rough set; when nothing lies inside, rough is cleared and the
			// early return ends the method.
			if(listTriPoint.isEmpty()){
				Chk.wrt("GC6Sheet::setTriPointForSave rough empty");
				this.triPointForSaveRough = null;
				return;
			}
			Chk.wrt("GC6Sheet::setTriPointForSave rougth triPoint size = " + listTriPoint.size());
			this.triPointForSaveRough = TriPointUtil.systemArraycopy(listTriPoint);
			return;
		}
	}
	//****************************************************************

	/**
	 * ZIPファイル作成して保存
	 *
	 * @param file 2500メッシュファイル
	 * @param mapLevelDetail
	 * @param printStreamProgress
	 * @param prefixProgress
	 * @param measurableActionProgress
	 *
	 * @return true 正常終了(TINが無く保存不要の場合含む)
	 */
	boolean saveGc6File0(
			File file, OrthoData orthoData,
			int mapLevelDetail,
			PrintStream printStreamProgress, String prefixProgress,
			MeasurableAction measurableActionProgress,
			Reportable reportable){

		// With no detail triangles for this sheet, the save counts as a success, so callers
		// looping over many sheets do not report an error for sheets outside the data.
		if(triPointForSaveDetail == null){
			// 範囲外で保存しなかったものとする
			return true;
		}

		// Progress output is written as XML-like opening and closing tags, with the triangle count
		// comma-grouped by Fmt.insertComma.
		printStreamProgress.println(prefixProgress + "<図郭02500 区画名=\"" +
					stringSheet2500 + "\" 三角ポリゴンの数=\"" +
					Fmt.insertComma(triPointForSaveDetail.length) + "\">");
		// The extra tab in the prefix indents the nested progress lines that the ortho and cell
		// savers print between the opening and closing tags.
		boolean result = saveGc6File1(file, orthoData,
				mapLevelDetail,
				printStreamProgress, prefixProgress + "\t",
				measurableActionProgress, reportable);
		printStreamProgress.println(prefixProgress + "</図郭02500>");
		return result;
	}

	boolean saveGc6File1(
			File file, OrthoData orthoData, int mapLevelDetail,
			PrintStream printStreamProgress, String prefixProgress,
			MeasurableAction measurableActionProgress,
			Reportable reportable){

		// Archive name is the source file's body name, then the sheet name, then ".0000.gc6". For
		// a body name "site" and sheet "AB12" that gives "site.AB12.0000.gc6". setUpForDisplay
		// builds the same name, so the two must change together.
		String gc6FileName = StringUtil.getBodyName(file.getName()) +
			"." + stringSheet2500 + ".0000" + ".gc6";

		File fileZip = new File(file.getParentFile(), gc6FileName);
		// All entries go into this one output until it is closed at the end of saveGc6File1.
		ZIPMultiOutput zipMultiOutput = new ZIPMultiOutput(fileZip);

		// ***********************************
		// version
		int version = 0;
		// The version entry is written first, as "GC6/version.int" with value 0.
		ZIPUtil.writeIntToMultiZip(version, "GC6" + '/' + "version.int", zipMultiOutput, reportable);

		// ***********************************

		if ( orthoData != null ) {
			// Ortho images are written only when ortho data was supplied, and before the TIN
			// entries.
			saveOrtho0(orthoData, mapLevelDetail,
					printStreamProgress, prefixProgress, zipMultiOutput, reportable);
		}

		// Detail and clip both come from the same detail triangle set and the same cell split.
		// Their boolean results are not checked, so a failed cell split still lets the archive be
		// closed.
		saveTriPointDetail0(triPointForSaveDetail, coordSystemNumber, mapLevelDetail,
				printStreamProgress, prefixProgress, zipMultiOutput, measurableActionProgress, reportable);
		saveTriPointClip0(triPointForSaveDetail, coordSystemNumber, mapLevelDetail,
				printStreamProgress, prefixProgress, zipMultiOutput, measurableActionProgress, reportable);

		// The rough set is stored whole under the sheet name, without any split into cells.
		if (triPointForSaveRough != null) {
			saveTriPointRough0(triPointForSaveRough, stringSheet2500, rect2dSheet2500, zipMultiOutput, reportable);
		}

		// Closing the output finishes the archive. The method returns true on every path, so write
		// problems only surface through reportable and the log.
		zipMultiOutput.close(reportable);
		return true;
	}


	private boolean saveTriPointDetail0(TriPoint[] triPoint0, int coordSystemNumber, int mapLevelDetail,
			PrintStream printStreamProgress, String prefixProgress,
			ZIPMultiOutput zipMultiOutput,
			MeasurableAction measurableActionProgress,
			Reportable reportable) {

		// Splits the sheet bounds into cells of the detail map level. Then, for each cell, it
		// writes the triangles that the checker finds by centre, whole and unclipped, as one TIN
		// entry.
		Chk.wrt("GC6SaveUtil::saveTriPoint mapLevelDetail = " + mapLevelDetail);

		ArrayList listCellName = new ArrayList(100);
		ArrayList listRect2d = new ArrayList(100);
		// ***********************************
		// 地図の級 で分類
		int countAll = SheetUtil.calcSheetRect(coordSystemNumber, mapLevelDetail,
				false, false,
				this.rect2dSheet2500.minX,
				this.rect2dSheet2500.minY,
				this.rect2dSheet2500.maxX,
				this.rect2dSheet2500.maxY,
				listCellName, listRect2d,
				reportable);

		Chk.wrt("GC6SaveUtil::saveTriPointDetail0 sheet size = " +
				Fmt.insertComma(countAll));
		// When the sheet cannot be split into cells, nothing is written and false is returned.
		if(countAll <= 0){
			ErrorLog.println("GC6Sheet::saveTriPointDetail0 sheet size=" + countAll);
			return false;
		}

		// Rectangles and cell names come from the same calcSheetRect call, so index ii refers to
		// the same cell in both arrays.
		Rect2d[] rect2d0 = Rect2dUtil.systemArraycopy(listRect2d);

		String[] cellName0 = StringUtil.systemArraycopy(listCellName);
		// ***********************************
		// 各セルに

		int countRecord = 0;

		// The lookup structure is built once over all detail triangles and then queried once per
		// cell.
		TriPointChecker triPointChecker = TriPointCheckerUtil.createTriPointChecker(triPoint0);

		// measureCountCurrent is zero-based, while the text shows ii + 1; for 25 cells the last
		// step reads "25 / 25" with the current count at 24.
		measurableActionProgress.measureCountAll = countAll;
		for(int ii = 0;ii < countAll;ii ++){
			measurableActionProgress.measureCountCurrent = ii;
			measurableActionProgress.measureString1 = "保存 TIN " + stringSheet2500 +
					" " + (ii + 1) + " / " + countAll;

			Rect2d rect2d = rect2d0[ii];
			TriPoint[] triPoint = triPointChecker.getCenterInRectangle(
					rect2d.minX,
					rect2d.minY,
					rect2d.maxX,
					rect2d.maxY);

			// A cell with no triangles gets no entry in the archive and adds nothing to
			// countRecord.
			if(triPoint == null){
				continue;
			}

			// Triangles are stored in the order produced by TriPointSort.sortFromLargeArea3D
			// rather than the order of the input.
			TriPoint[] listSort = TriPointSort.sortFromLargeArea3D(triPoint);

			saveTriPointDetail1(listSort, mapLevelDetail, cellName0[ii],
					rect2d,
					printStreamProgress, prefixProgress,
					zipMultiOutput, reportable);
			// countRecord is used only for the debug line after the loop, to compare against the
			// input length.
			countRecord += triPoint.length;
		}//area

		Chk.wrt("GC6Sheet::saveTriPointDetail0 countRecord zzzz = " + Fmt.insertComma(countRecord));

		Chk.wrt("GC6Sheet::saveTriPointDetail0 triPoint0.length = " + Fmt.insertComma(triPoint0.length));

		return true;
	}

	// **********************************************************
	// ****************************************************************
	private void saveTriPointDetail1(
			TriPoint[] triPoint,
			int mapLevelDetail, String cellName,
			Rect2d rect2d,
			PrintStream printStreamProgress, String prefixProgress,
			ZIPMultiOutput zipMultiOutput,
			Reportable reportable) {

		String xmlString = null;
		// The map level picks the tag name for the progress line; any level outside the nine
		// MAP_LEVEL constants logs an error and writes nothing for this cell.
		switch (mapLevelDetail) {

		case MAP_LEVEL_02500:
			xmlString = "図郭02500";
			break;
		case MAP_LEVEL_01000:
			xmlString = "図郭01000";
			break;
		case MAP_LEVEL_00500:
			xmlString = "図郭00500";
			break;
		case MAP_LEVEL_00250:
			xmlString = "図郭00250";
			break;
		case MAP_LEVEL_00100:
			xmlString = "図郭00100";
			break;
		case MAP_LEVEL_00050:
			xmlString = "図郭00050";
			break;
		case MAP_LEVEL_00025:
			xmlString = "図郭00025";
			break;
		case MAP_LEVEL_00010:
			xmlString = "図郭00010";
			break;
		case MAP_LEVEL_00005:
			xmlString = "図郭00005";
			break;
		default:
			ErrorLog.println("GC6Sheet::saveTriPointDetail1 not yet support for mapLevelDetail = " + mapLevelDetail);
			return;
		}

		// The progress line is self-closing, because each cell has no nested output.
		printStreamProgress.println(prefixProgress + "<" + xmlString +
				" 区画名=\"" + cellName +
				"\" 三角ポリゴンの数=\"" + Fmt.insertComma(triPoint.length) +
				"\" />");

		String folder = null;
		// The second switch maps the same nine levels to the entry folder; its default case can
		// only be reached if the two switches ever disagree.
		switch (mapLevelDetail) {

		case MAP_LEVEL_02500:
			folder = "TIN_DETAIL_02500_0";
			break;
		case MAP_LEVEL_01000:
			folder = "TIN_DETAIL_01000_0";
			break;
		case MAP_LEVEL_00500:
			folder = "TIN_DETAIL_00500_0";
			break;
		case MAP_LEVEL_00250:
			folder = "TIN_DETAIL_00250_0";
			break;
		case MAP_LEVEL_00100:
			folder = "TIN_DETAIL_00100_0";
			break;
		case MAP_LEVEL_00050:
			folder = "TIN_DETAIL_00050_0";
			break;
		case MAP_LEVEL_00025:
			folder = "TIN_DETAIL_00025_0";
			break;
		case MAP_LEVEL_00010:
			folder = "TIN_DETAIL_00010_0";
			break;
		case MAP_LEVEL_00005:
			folder = "TIN_DETAIL_00005_0";
			break;
		default:
			ErrorLog.println("GC6Sheet::saveTriPointDetail1 not yet support for mapLevelDetail = " + mapLevelDetail);
			return;
		}

		// Entry path inside the archive; for level 500 and cell "C1" it is
		// "GC6/TIN_DETAIL_00500_0/C1.tin".
		String fileName = "GC6" + '/' + folder + '/' + cellName + ".tin";

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		// The TIN is first serialised into memory, and the ZIP entry is added only if that
		// serialisation reports success.
		if(TriPointStream.writeBinaryFileVer0(
				triPoint,
				byteArrayOutputStream,
				fileName,
				reportable)){
			zipMultiOutput.writeEntry(fileName, byteArrayOutputStream, reportable);
		}
	}

	// **********************************************************
	private boolean saveTriPointClip0(TriPoint[] triPoint0, int coordSystemNumber, int mapLevelDetail,
			PrintStream printStreamProgress, String prefixProgress,
			ZIPMultiOutput zipMultiOutput,
			MeasurableAction measurableActionProgress,
			Reportable reportable) {

		// Same cell split as saveTriPointDetail0. Each cell here receives every triangle whose
		// bounding box touches it, clipped to the cell, so a triangle crossing a cell edge is
		// split between neighbouring cells.
		Chk.wrt("GC6SaveUtil::saveTriPointClip0 mapLevelDetail = " + mapLevelDetail);

		ArrayList listCellName = new ArrayList(100);
		ArrayList listRect2d = new ArrayList(100);
		// ***********************************
		// 地図の級 で分類
		int countAll = SheetUtil.calcSheetRect(coordSystemNumber, mapLevelDetail,
				false, false,
				this.rect2dSheet2500.minX,
				this.rect2dSheet2500.minY,
				this.rect2dSheet2500.maxX,
				this.rect2dSheet2500.maxY,
				listCellName, listRect2d,
				reportable);

		Chk.wrt("GC6SaveUtil::saveTriPointClip0 sheet size = " +
				Fmt.insertComma(countAll));
		// When the sheet cannot be split into cells, nothing is written and false is returned.
		if(countAll <= 0){
			ErrorLog.println("GC6Sheet::saveTriPointClip0 sheet size=" + countAll);
			return false;
		}

		Rect2d[] rect2d0 = Rect2dUtil.systemArraycopy(listRect2d);

		String[] cellName0 = StringUtil.systemArraycopy(listCellName);
		// ***********************************
		int countRecord = 0;

		// The lookup structure is built once over all detail triangles and then queried once per
		// cell.
		TriPointChecker triPointChecker = TriPointCheckerUtil.createTriPointChecker(triPoint0);

		measurableActionProgress.measureCountAll = countAll;
		for(int ii = 0;ii < countAll;ii ++){
			measurableActionProgress.measureCountCurrent = ii;

			measurableActionProgress.measureString1 = "保存 TIN(クリップ) " + stringSheet2500 +
					" " + (ii + 1) + " / " + countAll;

			Rect2d rect2d = rect2d0[ii];

			// Candidates are chosen by bounding box, which is a broader test than the centre test
			// used for detail, and only then clipped.
			TriPoint[] tinRaw = triPointChecker.getBoundingBoxInRectangle(
					rect2d.minX,
					rect2d.minY,
					rect2d.maxX,
					rect2d.maxY);
			if(tinRaw == null){
				continue;
			}

			// *************
			TriPoint[] triPoint = TINUtil.getClippedTriPoint(tinRaw,
				rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY,
				null);

			// Clipping can leave nothing, for example when only the bounding box reached into the
			// cell; such cells are skipped.
			if(triPoint == null){
				continue;
			}

			TriPoint[] listSort = TriPointSort.sortFromLargeArea3D(triPoint);

			saveTriPointClip1(listSort, mapLevelDetail, cellName0[ii],
					rect2d,
					printStreamProgress, prefixProgress,
					zipMultiOutput, reportable);
			// countRecord adds up the candidates found before clipping, and is used only in the
			// debug output below.
			countRecord += tinRaw.length;
		}//area

		Chk.wrt("GC6Sheet::saveTriPointClip0 countRecord countRecord = " + Fmt.insertComma(countRecord));

		Chk.wrt("GC6Sheet::saveTriPointClip0 triPoint0.length = " + Fmt.insertComma(triPoint0.length));

		return true;
	}

	// **********************************************************
	// ****************************************************************
	private void saveTriPointClip1(
			TriPoint[] triPoint,
			int mapLevelDetail, String cellName,
			Rect2d rect2d,
			PrintStream printStreamProgress, String prefixProgress,
			ZIPMultiOutput zipMultiOutput,
			Reportable reportable) {

		String folder = null;
		// Only the folder name is chosen here, because clipped cells print no progress line;
		// unknown levels log an error and write nothing.
		switch (mapLevelDetail) {

		case MAP_LEVEL_02500:
			folder = "TIN_CLIP_02500_0";
			break;
		case MAP_LEVEL_01000:
			folder = "TIN_CLIP_01000_0";
			break;
		case MAP_LEVEL_00500:
			folder = "TIN_CLIP_00500_0";
			break;
		case MAP_LEVEL_00250:
			folder = "TIN_CLIP_00250_0";
			break;
		case MAP_LEVEL_00100:
			folder = "TIN_CLIP_00100_0";
			break;
		case MAP_LEVEL_00050:
			folder = "TIN_CLIP_00050_0";
			break;
		case MAP_LEVEL_00025:
			folder = "TIN_CLIP_00025_0";
			break;
		case MAP_LEVEL_00010:
			folder = "TIN_CLIP_00010_0";
			break;
		case MAP_LEVEL_00005:
			folder = "TIN_CLIP_00005_0";
			break;
		default:
			ErrorLog.println("GC6Sheet::saveTriPointClip1 not yet support for mapLevelDetail = " + mapLevelDetail);
			return;
		}

		String fileName = "GC6" + '/' + folder + '/' + cellName + ".tin";

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		if(TriPointStream.writeBinaryFileVer0(
				triPoint,
				byteArrayOutputStream,
				fileName,
				reportable)){
			zipMultiOutput.writeEntry(fileName, byteArrayOutputStream, reportable);
		}
	}

	//********************************************************************
	private void saveTriPointRough0(TriPoint[] triPoint0, String stringSheet2500
			, Rect2d rect2dSheet2500,
			ZIPMultiOutput zipMultiOutput,
			Reportable reportable) {

		// Rough TIN always sits under the level-2500 folder and is named after the sheet, e.g.
		// "GC6/TIN_ROUGH_02500_0/AB12.tin".
		String folder = "TIN_ROUGH_02500_0";
		String fileName = "GC6" + '/' + folder + '/' + stringSheet2500 + ".tin";

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		if(TriPointStream.writeBinaryFileVer0(
				triPoint0,
				byteArrayOutputStream,
				fileName,
				reportable)){
			zipMultiOutput.writeEntry(fileName, byteArrayOutputStream, reportable);
		}
	}

	//********************************************************************
	private static final int MAP_LEVEL_02500 = 2500;
	private static final int MAP_LEVEL_01000 = 1000;
	private static final int MAP_LEVEL_00500 = 500;
	private static final int MAP_LEVEL_00250 = 250;
	private static final int MAP_LEVEL_00100 = 100;
	private static final int MAP_LEVEL_00050 = 50;
	private static final int MAP_LEVEL_00025 = 25;
	private static final int MAP_LEVEL_00010 = 10;
	private static final int MAP_LEVEL_00005 = 5;

	/**
	 * Background pixel value in 0x00RRGGBB form, i.e. black in a TYPE_INT_RGB image.
	 */
	private static final int RBG_BACKGROUND = 0x00000000;

	private void saveOrtho0(OrthoData orthoData,
			int mapLevelMesh,
			PrintStream printStreamProgress, String prefixProgress,
			ZIPMultiOutput zipOutputStream,
			Reportable reportable
			){
		Chk.wrt("GC6SaveUtil::saveOrtho0 called");

		// 図郭に重ならなければ何もしない
		if(!orthoData.isOverlap(this.rect2dSheet2500)){
			// A sheet outside the ortho data adds no image entries and prints no progress line.
			return;
		}

		// ******************************************

		Chk.wrt("GC6SaveUtil::saveOrtho0 mapLevelDetail = " + mapLevelMesh);

		// The sheet is split into cells of the mesh level, the same way as for the TIN entries, so
		// each image matches a TIN cell of the same name.
		ArrayList listCellName = new ArrayList(100);
		ArrayList listRect2d = new ArrayList(100);
		// ***********************************
		// 地図の級 で分類
		int countAll = SheetUtil.calcSheetRect(coordSystemNumber, mapLevelMesh,
				false, false,
				this.rect2dSheet2500.minX,
				this.rect2dSheet2500.minY,
				this.rect2dSheet2500.maxX,
				this.rect2dSheet2500.maxY,
				listCellName, listRect2d,
				reportable);

		Chk.wrt("GC6SaveUtil::saveOrtho0 sheet size = " +
				Fmt.insertComma(countAll));
		if(countAll <= 0){
			ErrorLog.println("GC6Sheet::saveOrtho0 sheet size=" + countAll);
			return;
		}
		Rect2d[] rect2d0 = Rect2dUtil.systemArraycopy(listRect2d);

		String[] cellName0 = StringUtil.systemArraycopy(listCellName);

		double meterPerDot = orthoData.getMeterPerDot();
		Chk.wrt("GC6SaveUtil::saveOrtho0 meterPerDot = " + meterPerDot);
		// Pixels needed to cover one cell at the data resolution. It is worked out from the first
		// cell only, so it assumes all cells have the same width.
		double dot = (rect2d0[0].maxX - rect2d0[0].minX) / meterPerDot;
		Chk.wrt("GC6SaveUtil::saveOrtho0 dot = " + dot);
		// Rounds dot up to a power of two between 2 and 1024. For a 100 m cell at 0.2 m per dot,
		// dot is 500 and intDot is 512; a value of 1500 is capped at 1024.
		int intDot = 0;
		if(dot > 1024){
			Chk.wrt("GC6SaveUtil::saveOrtho0 dot = " + dot);
			intDot = 1024;
		} else
		if(dot > 512){
			intDot = 1024;
		} else
		if(dot > 256){
			intDot = 512;
		} else
		if(dot > 128){
			intDot = 256;
		} else
		if(dot > 64){
			intDot = 128;
		} else
		if(dot > 32){
			intDot = 64;
		} else
		if(dot > 16){
			intDot = 32;
		} else
		if(dot > 8){
			intDot = 16;
		} else
		if(dot > 4){
			intDot = 8;
		} else
		if(dot > 2){
			intDot = 4;
		} else {
			intDot = 2;
		}

		// Only the top image size is reported; the smaller sizes saved by the halving loop are not
		// printed.
		printStreamProgress.println(prefixProgress + "<オルソ画像 最大幅=\"" + intDot + "\" />");

		// *******************************************
		// 0x00RRGGBB
		for (int ii = 0; ii < rect2d0.length; ii++) {

			// つねにorthoに重なるとは限らない
			if(!orthoData.isOverlap(rect2d0[ii])){
				// Cells are tested one by one, because a sheet that overlaps the ortho data can
				// still have cells outside it.
				continue;
			}

			// A fresh square image is filled with the background value on every pixel, so any part
			// not covered by ortho data stays black.
			BufferedImage buf0 = new BufferedImage(intDot, intDot,
					BufferedImage.TYPE_INT_RGB);
			// 背景色で塗る
			for (int ii0 = 0; ii0 < intDot; ii0++) {
				for (int jj0 = 0; jj0 < intDot; jj0++) {
					buf0.setRGB(jj0, ii0, RBG_BACKGROUND);
				}
			}

			// setRgbToImage fills buf0 for this cell and returns a count; a count of 0 means the
			// cell gets no image entries at all.
			int countRead = orthoData.setRgbToImage(rect2d0[ii], buf0);

			if (countRead == 0) {
				continue;
			}

			Chk.wrt("GC6Sheet::saveOrtho0 ii=" + ii + " count=" + Fmt.insertComma(countRead));

			// ****************************************
			// 縮小しながら保存
			BufferedImage buf1 = buf0;
			// buf1 and widthAndHeight1 must stay in step, because saveOrtho1 picks its folder from
			// the size and not from the image itself.
			int widthAndHeight1 = intDot;
			// Saves the cell at its full size and then at each halved size. Starting at 512, that
			// gives 512, 256, 128, 64, 32 and 16; a limit of 10 rounds is enough for sizes up to
			// 1024.
			for (int cc0 = 0; cc0 < 10; cc0++) {

				saveOrtho1(buf1, widthAndHeight1, mapLevelMesh, cellName0[ii],
						zipOutputStream, reportable);

				// Halving stops once 16 is saved. Starting sizes of 2, 4 or 8 are passed once to
				// saveOrtho1, which has no folder for them, so it logs the size and writes
				// nothing.
				if (widthAndHeight1 <= 16) {
					break;
				}

				if (widthAndHeight1 <= 0) {
					ErrorLog.println("GC6Sheet::saveOrtho0 ii=" + ii +
							" widthAndHeight1=" + widthAndHeight1);
					break;
				}

				// The size is halved with integer division, together with the image, so the two
				// stay equal for the power-of-two sizes chosen above.
				widthAndHeight1 /= 2;
				BufferedImage buf2 = ImageUtil.createHalfSizeBufferedImage(buf1);

				buf1 = buf2;
			}

		}


	}
	//********************************************************************
	// JPEGとして保存
	private void saveOrtho1(BufferedImage image, int widthAndHeight,
			int mapLevelMesh, String cellName1,
			ZIPMultiOutput zipMultiOutput,
			Reportable reportable
			) {

		// Folder depends on both the mesh level and the image size. Only sizes 16 to 1024 at one
		// of the nine levels have a folder; any other pair logs an error and returns without
		// writing.
		String folder = null;
		//*****************************
		if(mapLevelMesh == MAP_LEVEL_00005){
			switch(widthAndHeight){
			case 16:
				folder = "ORTHO_00005_0016_0";
				break;
			case 32:
				folder = "ORTHO_00005_0032_0";
				break;
			case 64:
				folder = "ORTHO_00005_0064_0";
				break;
			case 128:
				folder = "ORTHO_00005_0128_0";
				break;
			case 256:
				folder = "ORTHO_00005_0256_0";
				break;
			case 512:
				folder = "ORTHO_00005_0512_0";
				break;
			case 1024:
				folder = "ORTHO_00005_1024_0";
				break;
			default:
				ErrorLog.println("GC6Sheet::saveOrtho1 not yet support for mapLevelDetail = " + mapLevelMesh + " widthAndHeight=" + widthAndHeight);
				return;
			}

		} else if(mapLevelMesh == MAP_LEVEL_00010){
			switch(widthAndHeight){
			case 16:
				folder = "ORTHO_00010_0016_0";
				break;
			case 32:
				folder = "ORTHO_00010_0032_0";
				break;
			case 64:
				folder = "ORTHO_00010_0064_0";
				break;
			case 128:
				folder = "ORTHO_00010_0128_0";
				break;
			case 256:
				folder = "ORTHO_00010_0256_0";
				break;
			case 512:
				folder = "ORTHO_00010_0512_0";
				break;
			case 1024:
				folder = "ORTHO_00010_1024_0";
				break;
			default:
				ErrorLog.println("GC6Sheet::saveOrtho1 not yet support for mapLevelDetail = " + mapLevelMesh + " widthAndHeight=" + widthAndHeight);
				return;
			}

		} else if(mapLevelMesh == MAP_LEVEL_00025){
			switch(widthAndHeight){
			case 16:
				folder = "ORTHO_00025_0016_0";
				break;
			case 32:
				folder = "ORTHO_00025_0032_0";
				break;
			case 64:
				folder = "ORTHO_00025_0064_0";
				break;
			case 128:
				folder = "ORTHO_00025_0128_0";
				break;
			case 256:
				folder = "ORTHO_00025_0256_0";
				break;
			case 512:
				folder = "ORTHO_00025_0512_0";
				break;
			case 1024:
				folder = "ORTHO_00025_1024_0";
				break;
			default:
				ErrorLog.println("GC6Sheet::saveOrtho1 not yet support for mapLevelDetail = " + mapLevelMesh + " widthAndHeight=" + widthAndHeight);
				return;
			}

		} else if(mapLevelMesh == MAP_LEVEL_00050){
			switch(widthAndHeight){
			case 16:
				folder = "ORTHO_00050_0016_0";
				break;
			case 32:
				folder = "ORTHO_00050_0032_0";
				break;
			case 64:
				folder = "ORTHO_00050_0064_0";
				break;
			case 128:
				folder = "ORTHO_00050_0128_0";
				break;
			case 256:
				folder = "ORTHO_00050_0256_0";
				break;
			case 512:
				folder = "ORTHO_00050_0512_0";
				break;
			case 1024:
				folder = "ORTHO_00050_1024_0";
				break;
			default:
				ErrorLog.println("GC6Sheet::saveOrtho1 not yet support for mapLevelDetail = " + mapLevelMesh + " widthAndHeight=" + widthAndHeight);
				return;
			}

		} else if(mapLevelMesh == MAP_LEVEL_00100){
			switch(widthAndHeight){
			case 16:
				folder = "ORTHO_00100_0016_0";
				break;
			case 32:
				folder = "ORTHO_00100_0032_0";
				break;
			case 64:
				folder = "ORTHO_00100_0064_0";
				break;
			case 128:
				folder = "ORTHO_00100_0128_0";
				break;
			case 256:
				folder = "ORTHO_00100_0256_0";
				break;
			case 512:
				folder = "ORTHO_00100_0512_0";
				break;
			case 1024:
				folder = "ORTHO_00100_1024_0";
				break;
			default:
				ErrorLog.println("GC6Sheet::saveOrtho1 not yet support for mapLevelDetail = " + mapLevelMesh + " widthAndHeight=" + widthAndHeight);
				return;
			}

		} else if(mapLevelMesh == MAP_LEVEL_00250){
			switch(widthAndHeight){
			case 16:
				folder = "ORTHO_00250_0016_0";
				break;
			case 32:
				folder = "ORTHO_00250_0032_0";
				break;
			case 64:
				folder = "ORTHO_00250_0064_0";
				break;
			case 128:
				folder = "ORTHO_00250_0128_0";
				break;
			case 256:
				folder = "ORTHO_00250_0256_0";
				break;
			case 512:
				folder = "ORTHO_00250_0512_0";
				break;
			case 1024:
				folder = "ORTHO_00250_1024_0";
				break;
			default:
				ErrorLog.println("GC6Sheet::saveOrtho1 not yet support for mapLevelDetail = " + mapLevelMesh + " widthAndHeight=" + widthAndHeight);
				return;
			}

		} else if(mapLevelMesh == MAP_LEVEL_00500){
			switch(widthAndHeight){
			case 16:
				folder = "ORTHO_00500_0016_0";
				break;
			case 32:
				folder = "ORTHO_00500_0032_0";
				break;
			case 64:
				folder = "ORTHO_00500_0064_0";
				break;
			case 128:
				folder = "ORTHO_00500_0128_0";
				break;
			case 256:
				folder = "ORTHO_00500_0256_0";
				break;
			case 512:
				folder = "ORTHO_00500_0512_0";
				break;
			case 1024:
				folder = "ORTHO_00500_1024_0";
				break;
			default:
				ErrorLog.println("GC6Sheet::saveOrtho1 not yet support for mapLevelDetail = " + mapLevelMesh + " widthAndHeight=" + widthAndHeight);
				return;
			}

		} else if(mapLevelMesh == MAP_LEVEL_01000){
			switch(widthAndHeight){
			case 16:
				folder = "ORTHO_01000_0016_0";
				break;
			case 32:
				folder = "ORTHO_01000_0032_0";
				break;
			case 64:
				folder = "ORTHO_01000_0064_0";
				break;
			case 128:
				folder = "ORTHO_01000_0128_0";
				break;
			case 256:
				folder = "ORTHO_01000_0256_0";
				break;
			case 512:
				folder = "ORTHO_01000_0512_0";
				break;
			case 1024:
				folder = "ORTHO_01000_1024_0";
				break;
			default:
				ErrorLog.println("GC6Sheet::saveOrtho1 not yet support for mapLevelDetail = " + mapLevelMesh + " widthAndHeight=" + widthAndHeight);
				return;
			}

		} else if(mapLevelMesh == MAP_LEVEL_02500){
			switch(widthAndHeight){
			case 16:
				folder = "ORTHO_02500_0016_0";
				break;
			case 32:
				folder = "ORTHO_02500_0032_0";
				break;
			case 64:
				folder = "ORTHO_02500_0064_0";
				break;
			case 128:
				folder = "ORTHO_02500_0128_0";
				break;
			case 256:
				folder = "ORTHO_02500_0256_0";
				break;
			case 512:
				folder = "ORTHO_02500_0512_0";
				break;
			case 1024:
				folder = "ORTHO_02500_1024_0";
				break;
			default:
				ErrorLog.println("GC6Sheet::saveOrtho1 not yet support for mapLevelDetail = " + mapLevelMesh + " widthAndHeight=" + widthAndHeight);
				return;
			}

		} else {
			ErrorLog.println("GC6Sheet::saveOrtho1 not yet support for mapLevelDetail = " + mapLevelMesh);
			return;
		}

		//*****************************

		String format = "jpg";
		// Entry path, e.g. "GC6/ORTHO_00500_0256_0/C1.jpg" for level 500, size 256 and cell "C1".
		String fileName = "GC6" + '/' + folder + '/' + cellName1 + "." + format;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		// The image is encoded as JPEG into memory first; a failure either in encoding or in
		// adding the entry is reported as a WARNING naming the entry.
		if(ImageUtil.saveImageFile(
				image,
				byteArrayOutputStream,
				format, reportable)){
			if(!zipMultiOutput.writeEntry(fileName, byteArrayOutputStream, reportable)){
				reportable.report(Reportable.WARNING, fileName + "の保存に失敗しました");
				return;
			}

		} else {
			reportable.report(Reportable.WARNING, fileName + "の保存に失敗しました");
			return;
		}
	}



	// **********************************************************************
	// **********************************************************************
	// **********************************************************************

	/**
	 * 表示用
	 * @param file
	 * @param mapLevelDisplay
	 * @param reportable
	 */
	void setUpForDisplay(File file, int mapLevelDisplay, Reportable reportable){

		// クリップの方

		String gc6FileName = StringUtil.getBodyName(file.getName()) +
			"." + this.stringSheet2500 + ".0000" + ".gc6";

		// The same name rule as saveGc6File1, so this finds the archive written for this sheet
		// next to the same source file.
		File fileZip = new File(file.getParentFile(), gc6FileName);

		// A missing archive is reported as a warning rather than logged as an error, and leaves
		// the sheet without any cells.
		if(!fileZip.exists()){
			reportable.report(Reportable.WARNING, "ファイル「" + fileZip.getAbsolutePath() +
					"」がありません");
			return;
		}

		// 圧縮されているかの判定
		try {
			// Opening and closing a ZipFile only checks that the file is a valid ZIP; a
			// ZipException skips the reader creation and falls through to the null check below.
			ZipFile zipFile = new ZipFile(fileZip);
			zipFile.close();
			// The reader is stored on the sheet before the root name checks, so it stays assigned
			// even when those checks return early.
			this.zipMultiInput = new ZIPMultiInput(fileZip, 100000);

			// rootの検査
			String rootName = this.zipMultiInput.getRootName();
			// Archives whose root folder is missing or is not "GC6" are logged and left without
			// cells.
			if(rootName == null || rootName.length() == 0){
				ErrorLog.println("GC6Sheet::setUpForDisplay no rootName fileZip " + fileZip.getAbsolutePath());
				return;
			}
			if(rootName.compareTo("GC6") != 0){
				ErrorLog.println("GC6Sheet::setUpForDisplay diff rootName fileZip " + fileZip.getAbsolutePath());
				return;
			}

		} catch (ZipException e) {
			Chk.wrt("GC6Sheet::setUpForDisplay not zip");

		} catch (IOException e) {
			Chk.wrt("GC6Sheet::setUpForDisplay IOException");
		}

		// Reached after either caught exception; with no reader, no cells can be built.
		if(this.zipMultiInput == null) {
			ErrorLog.println("GC6Sheet::setUpForDisplay null zipMultiInput");
			return;
		}

		String[] entryFileName = zipMultiInput.getEntryFileName();
		if(entryFileName == null || entryFileName.length == 0) {
			ErrorLog.println("GC6Sheet::setUpForDisplay null entryFileName");
			return;
		}

		// セルの大きさ
		double cellWidth = SheetUtil.getWidth(2500);
		// Cell sizes at level 2500 and at the display level, used to size the index below.
		double currentWidth = SheetUtil.getWidth(mapLevelDisplay);
		double cellHeight = SheetUtil.getHeight(2500);
		double currentHeight = SheetUtil.getHeight(mapLevelDisplay);

		// The second argument is how many display cells fit in one sheet; for example, a sheet 4
		// times as wide and 4 times as tall as a display cell gives 16. The sheet bounds are
		// cloned, so the index does not share the sheet's rectangle.
		RectChecker rectCheckerCell = new RectChecker((Rect2d)this.rect2dSheet2500.clone(),
			(int)((cellWidth / currentWidth) * (cellHeight / currentHeight)));

		// ******************************************
		// checker

		String folderTinClip = null;
		// Display level picks which clip folder to load; any level outside the nine constants logs
		// an error and builds no cells.
		switch (mapLevelDisplay) {

		case MAP_LEVEL_02500:
			folderTinClip = "TIN_CLIP_02500_0";
			break;
		case MAP_LEVEL_01000:
			folderTinClip = "TIN_CLIP_01000_0";
			break;
		case MAP_LEVEL_00500:
			folderTinClip = "TIN_CLIP_00500_0";
			break;
		case MAP_LEVEL_00250:
			folderTinClip = "TIN_CLIP_00250_0";
			break;
		case MAP_LEVEL_00100:
			folderTinClip = "TIN_CLIP_00100_0";
			break;
		case MAP_LEVEL_00050:
			folderTinClip = "TIN_CLIP_00050_0";
			break;
		case MAP_LEVEL_00025:
			folderTinClip = "TIN_CLIP_00025_0";
			break;
		case MAP_LEVEL_00010:
			folderTinClip = "TIN_CLIP_00010_0";
			break;
		case MAP_LEVEL_00005:
			folderTinClip = "TIN_CLIP_00005_0";
			break;
		default:
			ErrorLog.println("GC6Sheet::setUpForDisplay not yet support for mapLevelDetail = " + mapLevelDisplay);
			return;
		}

		for(int ii = 0;ii < entryFileName.length;ii ++){
			// Only entries whose names start with the clip folder of the display level are used;
			// detail, rough, ortho and version entries are skipped.
			if(entryFileName[ii].indexOf(folderTinClip) != 0){
				continue;
			}

			int index1 = entryFileName[ii].indexOf("/");
			int length = entryFileName[ii].length();
			// Cell name is the text after the first "/" with the 4-character ".tin" removed, e.g.
			// "TIN_CLIP_00500_0/C1.tin" gives "C1".
			String cellName = entryFileName[ii].substring(index1 + 1, length - 4); // 4 .tin
			ZipEntry entry = this.zipMultiInput.getEntry(entryFileName[ii]);
			// A missing entry stops the whole loop, and since the index is not assigned below, the
			// sheet ends up with no cells.
			if(entry == null){
				ErrorLog.println("GC6Sheet::setUpForDisplay null zipEntry for entryFileName[" + ii + "] = " + entryFileName[ii]);
				return;
			}

			// Each cell receives the shared reader and its own entry, and gives back its own
			// bounds for the index.
			GC6Cell gc6Cell = new GC6Cell(mapLevelDisplay, cellName, this.zipMultiInput, entry);

			Rect2d rect2dCell = gc6Cell.getRect2dSheet();

			rectCheckerCell.addRect(rect2dCell.minX,
				rect2dCell.minY,
				rect2dCell.maxX,
				rect2dCell.maxY,
				gc6Cell);
		}//ii

		// *******************************************
		if(rectCheckerCell.size() > 0){
			// The index is kept only when it holds at least one cell; otherwise rectCheckerCell
			// stays as it was.
			this.rectCheckerCell = rectCheckerCell;
		}
	}

	/**
	 * Sums the clip triangle counts of all cells, skipping counts of zero or below; returns 0 when
	 * no cells are indexed.
	 */
	int getCountTriPointClipWhole(){
		GC6Cell[] gc6Cell = this.getGc6Cell();
		if(gc6Cell == null){
			return 0;
		}

		int countAll = 0;
		for(int ii = 0;ii < gc6Cell.length;ii ++){
			int countWk = gc6Cell[ii].getCountTriPointClipWhole();
			if(countWk > 0){
				countAll += countWk;
			}
		}
		return countAll;
	}

	/**
	 * Returns a new array of every indexed cell, or null before setUpForDisplay has indexed any
	 * and after tearDown.
	 */
	GC6Cell[] getGc6Cell(){
		if(this.rectCheckerCell == null){
			return null;
		}
		Object[] sources = this.rectCheckerCell.referAllSource();
		if(sources == null){
			return null;
		}
		GC6Cell[] gc6Cell = new GC6Cell[sources.length];
		// The copy into a GC6Cell array works because every source added to the index in
		// setUpForDisplay is a GC6Cell.
		System.arraycopy(sources, 0, gc6Cell, 0, sources.length);

		return gc6Cell;
	}

	/**
	 * Adds this sheet's cells to a caller's list, so cells of many sheets can be collected
	 * together; nothing is added when there are none.
	 */
	void getGc6Cell(ArrayList listRet){
		GC6Cell[] gc6Cell = this.getGc6Cell();
		if(gc6Cell == null){
			return;
		}
		for(int ii = 0;ii < gc6Cell.length;ii ++){
			listRet.add(gc6Cell[ii]);
		}
	}

	/**
	 * This and the setters below pass one display setting to every cell, and do nothing when no
	 * cells are indexed.
	 */
	void setVisibleDetail(boolean isVisible){
		GC6Cell[] gc6Cell = this.getGc6Cell();
		if(gc6Cell == null){
			return;
		}
		for(int ii = 0;ii < gc6Cell.length;ii ++){
			gc6Cell[ii].setVisibleDetail(isVisible);
		}
	}
	/**
	 * Depends only on the orthoMaxDot given to the constructor, not on whether any ortho entries
	 * exist in the archive.
	 */
	boolean hasTexture(){
		if(this.orthoMaxDot != ORTHO_MAX_DOT_UNDEF){
			return true;
		} else {
			return false;
		}
	}
	int getOrthoMaxDot(){
		return this.orthoMaxDot;
	}
	void setEnableTexture(boolean isEnableTexture){
		GC6Cell[] gc6Cell = this.getGc6Cell();
		if(gc6Cell == null){
			return;
		}
		for(int ii = 0;ii < gc6Cell.length;ii ++){
			gc6Cell[ii].setEnableTexture(isEnableTexture);
		}
	}
	void setColor(Color3f color3f){
		GC6Cell[] gc6Cell = this.getGc6Cell();
		if(gc6Cell == null){
			return;
		}
		for(int ii = 0;ii < gc6Cell.length;ii ++){
			gc6Cell[ii].setColor(color3f);
		}
	}
	void setPolygonMode(int polygonMode){
		GC6Cell[] gc6Cell = this.getGc6Cell();
		if(gc6Cell == null){
			return;
		}
		for(int ii = 0;ii < gc6Cell.length;ii ++){
			gc6Cell[ii].setPolygonMode(polygonMode);
		}
	}
	void setShadeModel(int shadeMode){
		GC6Cell[] gc6Cell = this.getGc6Cell();
		if(gc6Cell == null){
			return;
		}
		for(int ii = 0;ii < gc6Cell.length;ii ++){
			gc6Cell[ii].setShadeModel(shadeMode);
		}
	}
	void setElevOffset(double elevOffset){
		GC6Cell[] gc6Cell = this.getGc6Cell();
		if(gc6Cell == null){
			return;
		}
		for(int ii = 0;ii < gc6Cell.length;ii ++){
			gc6Cell[ii].setElevOffset(elevOffset);
		}
	}
	/**
	 * Cells are torn down first and only then is the index dropped, because getGc6Cell can only
	 * find cells through the index.
	 */
	void tearDown(){
		GC6Cell[] gc6Cell = this.getGc6Cell();
		if(gc6Cell != null){
			for(int ii = 0;ii < gc6Cell.length;ii ++){
				gc6Cell[ii].tearDown();
			}
		}
		// After this, every cell-wide method does nothing, and setUpForDisplay must run again
		// before the cells come back.
		this.rectCheckerCell= null;
		this.zipMultiInput = null;
	}
	/**
	 * Unlike tearDown, the index and the reader are kept, so the cells can still be reached
	 * afterwards.
	 */
	void freeMemory(){
		Chk.wrt("GC6Sheet::freeMemory called");
		GC6Cell[] gc6Cell = this.getGc6Cell();
		if(gc6Cell != null){
			for(int ii = 0;ii < gc6Cell.length;ii ++){
				gc6Cell[ii].freeMemory();
			}
		}
	}
}
