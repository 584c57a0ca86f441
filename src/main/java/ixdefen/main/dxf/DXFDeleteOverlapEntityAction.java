/*
 * Removes duplicate texts, lines and circles from DXF drawings, either from one file or from every
 * .dxf file in a folder. processDialog collects the options through a reused dialog. process00
 * then runs process01, which checks the paths and calls process02 for each file. process02 reads
 * the file, widens the progress rectangle, runs process03 and writes the result. Each enabled pass
 * keeps the first occurrence in a tile index over the drawing's XY bounding box, flags later
 * matches as deleted and logs them to infoInfo, numbered by consecutiveConfirm.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.dxf.DXFCircle;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * DXF重複エンティティを削除するアクション。<br>
 *
 */
public class DXFDeleteOverlapEntityAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private final static String MENU_NAME = "重複したエンティティを削除";

	/**
	 * Created on the first processDialog call and reused after that; process01 reads its settings,
	 * so processDialog must have run first or this is still null.
	 */
	private DXFDeleteOverlapEntityDialog dxfDeleteOverlapEntityDialog = null;

	/**
	 * コンストラクタ<br>
	 *
	 * @param isAdvanced
	 * @param appMediator
	 */
	public DXFDeleteOverlapEntityAction(boolean isAdvanced, AppMediator appMediator) {
		super(MENU_NAME, isAdvanced, appMediator);
	}

	@Override
	public boolean processDialog() {
		// The option grants the license; without a license the user must accept that only part of
		// the data is saved, and declining stops before the dialog opens.
		if (OptOpt.optionAym()) {
			hasLicense = true;
		}
		if (!hasLicense) {
			if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();

		// The first call builds, packs and centers the dialog; later calls only re-initialize it,
		// so it stays where it was last placed.
		if (dxfDeleteOverlapEntityDialog == null) {
			dxfDeleteOverlapEntityDialog = new DXFDeleteOverlapEntityDialog(
					MENU_NAME, appMediator);
			dxfDeleteOverlapEntityDialog.initialize();
			dxfDeleteOverlapEntityDialog.pack();
			dxfDeleteOverlapEntityDialog.setLocationToCenter(landFrame);
		}
		else {
			dxfDeleteOverlapEntityDialog.initialize();
		}

		dxfDeleteOverlapEntityDialog.setVisible(true);
		// False when the dialog was closed without OK, so no processing follows.
		if (!dxfDeleteOverlapEntityDialog.isOK()) {
			// キャンセルが押された
			return false;
		}

		return true;
	}

	@Override
	public boolean process00(CheckInfo errorInfo, CheckInfo infoInfo, Rect3d progressRect3d) {
		// Returns true even when process01 stopped early on a warning.
		process01(errorInfo, infoInfo, progressRect3d);
		return true;
	}

	/**
	 * その１処理<br>
	 * 単独のファイル又はフォルダを処理する<br>
	 *
	 * @param errorInfo エラー
	 * @param infoInfo 情報
	 * @param progressRect3d 展開領域
	 */
	public void process01(CheckInfo errorInfo, CheckInfo infoInfo, Rect3d progressRect3d) {

		// 対象のエンティティ
		landReport.report(Reportable.REPORT, "対象のエンティティ");
		landReport.report(Reportable.REPORT, " テキスト　：　" + dxfDeleteOverlapEntityDialog.isDeleteText());
		landReport.report(Reportable.REPORT, " ライン　：　" + dxfDeleteOverlapEntityDialog.isDeleteLine());
		landReport.report(Reportable.REPORT, " 円　：　" + dxfDeleteOverlapEntityDialog.isDeleteCircle());

		// In folder mode getOpenDxf and getSaveDxf hold folder paths; in file mode they hold file
		// paths.
		if (!dxfDeleteOverlapEntityDialog.isFileOrFolderFile()) {
			// フォルダの処理
			// 入力のフォルダから、拡張子「dxf」を全て読み込む
			String inputFolderPath = dxfDeleteOverlapEntityDialog.getOpenDxf();
			if (inputFolderPath == null || inputFolderPath.length() == 0) {
				appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}

			File inputFolder = new File(inputFolderPath);
			if (!inputFolder.exists()) {
				appMediator.showWarningDialog("フォルダ[" + inputFolderPath + "]がありません");
				return;
			}
			if (!inputFolder.isDirectory()) {
				appMediator.showWarningDialog("フォルダ[" + inputFolderPath + "]はフォルダではありません");
				return;
			}
			// listFiles gives null on an I/O error, and both null and an empty listing stop here
			// with a warning.
			File[] inputFiles = inputFolder.listFiles();
			if (inputFiles == null || inputFiles.length == 0) {
				appMediator.showWarningDialog("フォルダ[" + inputFolderPath + "]にファイルがありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力フォルダ " + inputFolder.getAbsolutePath());

			// 拡張子「dxf」の対象ファイルのみを取り出す
			ArrayList<File> dxfFileList = new ArrayList<File>(inputFiles.length);
			for (int ii = 0; ii < inputFiles.length; ii++) {
				// Only direct children with a dxf extension are taken; subfolders are not
				// searched.
				if (StringUtil.isSameExtension(inputFiles[ii].getName(), "dxf")) {
					dxfFileList.add(inputFiles[ii]);
				}
			}
			if (dxfFileList.isEmpty()) {
				appMediator.showWarningDialog("フォルダ[" + inputFolderPath + "]には拡張子「.dxf」のファイルがありません");
				return;
			}

			Object[] dxfObjArray = dxfFileList.toArray();
			File[] dxfFileArray = new File[dxfObjArray.length];
			System.arraycopy(dxfObjArray, 0, dxfFileArray, 0, dxfObjArray.length);

			String saveFolderPath = dxfDeleteOverlapEntityDialog.getSaveDxf();
			// The save folder is not created here. Each output file takes its input file's name
			// inside it.
			File saveFolder = new File(saveFolderPath);
			if (!saveFolder.exists()) {
				appMediator.showWarningDialog("DXF出力のフォルダ[" + saveFolder.getAbsolutePath() + "]がありません");
				return;
			}

			for (int ii = 0; ii < dxfFileArray.length; ii++) {
				// Cancellation is checked between files, so a file already being processed runs to
				// the end.
				if (measureCanceled) {
					return;
				}
				File saveFile = new File(saveFolder, dxfFileArray[ii].getName());
				process02(dxfFileArray[ii], saveFile, errorInfo, infoInfo, progressRect3d);
			}

			if (measureCanceled) {
				return;
			}
		}
		else {
			// ファイルの処理

			String inputFilePath = dxfDeleteOverlapEntityDialog.getOpenDxf();
			if (inputFilePath == null || inputFilePath.length() == 0) {
				appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}

			// 読み込みファイルの有無をチェック
			File inputFile = new File(inputFilePath);
			if (!inputFile.exists()) {
				appMediator.showWarningDialog("ファイル[" + inputFilePath + "]がありません");
				return;
			}
			if (!inputFile.isFile()) {
				appMediator.showWarningDialog("ファイル[" + inputFilePath + "]はファイルではありません");
				return;
			}
			landReport.report(Reportable.REPORT, "入力ファイル " + inputFile.getAbsolutePath());

			String outputFilePath = dxfDeleteOverlapEntityDialog.getSaveDxf();
			// The output path is passed on as given, with no existence check on its folder.
			File outputFile = new File(outputFilePath);
			process02(inputFile, outputFile, errorInfo, infoInfo, progressRect3d);
		}
	}

	/**
	 * その２処理<br>
	 * 単独のファイルを処理する<br>
	 *
	 * @param errorInfo エラー
	 * @param infoInfo 情報
	 * @param progressRect3d 展開領域
	 */
	private void process02(File inputFile, File outputFile, CheckInfo errorInfo, CheckInfo infoInfo, Rect3d progressRect3d) {

		measureString0 = "リード " + inputFile.getAbsolutePath();

		// A null result skips only this file; in folder mode the loop moves on to the next one.
		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(inputFile, true, appMediator);
		if (dxfData == null) {
			return;
		}

		dxfData.getBoundingBox();
		// The progress rectangle grows to cover the extent of every file read so far.
		progressRect3d.expand(dxfData.getBoundingBox());

		process03(dxfData, errorInfo, infoInfo);

		ArrayList[][] errorPointListArray2 = null;
		boolean isSimpleMode = !hasLicense;
		// No error points are passed. Without a license the file is written in simple mode, which
		// matches the earlier confirmation. The save is reported only when writeToFile returns
		// true.
		if (dxfData.writeToFile(outputFile.getAbsolutePath(), errorPointListArray2, isSimpleMode, landReport)) {
			landReport.reportSave(outputFile);
		}
	}

	/**
	 * その３処理<br>
	 * メイン処理<br>
	 *
	 * @param dxfData ＤＸＦデータ
	 * @param errorInfo エラー
	 * @param infoInfo 情報
	 */
	private void process03(DXFData dxfData, CheckInfo errorInfo, CheckInfo infoInfo) {

		landReport.report(Reportable.REPORT, dxfData.getFileName());
		// Reset for each file, so log record numbers start again at 1 for every drawing.
		consecutiveConfirm = 0;

		// The passes run in this order (text, line, circle) and are independent; each reads only
		// its own entity array.
		if (dxfDeleteOverlapEntityDialog.isDeleteText()) {
			processText0(dxfData, errorInfo, infoInfo);
		}

		if (dxfDeleteOverlapEntityDialog.isDeleteLine()) {
			processLine0(dxfData, errorInfo, infoInfo);
		}

		if (dxfDeleteOverlapEntityDialog.isDeleteCircle()) {
			processCircle0(dxfData, errorInfo, infoInfo);
		}
	}

	/**
	 * テキストの重なりを処理する<br>
	 *
	 * @param dxfData ＤＸＦデータ
	 * @param errorInfo エラー
	 * @param infoInfo 情報
	 */
	private void processText0(DXFData dxfData, CheckInfo errorInfo, CheckInfo infoInfo) {

		DXFText[] dxfTextArray = dxfData.getTextArray();
		if (dxfTextArray == null) {
			return;
		}

		// Only X and Y of the bounding box set the tile extent, so Z plays no part in the lookup.
		Rect3d boundingBox = dxfData.getBoundingBox();
		Rect2d  tileExtentRect2d = new Rect2d(
				boundingBox.minX,
				boundingBox.minY,
				boundingBox.maxX,
				boundingBox.maxY);

		// 簡易的なタイル
		PointChecker pointChecker = new PointChecker(tileExtentRect2d, dxfTextArray.length);
		// Reused for every query; the count returned by listInRectangle says how many entries to
		// read.
		ArrayList<Point3s> findPointList = new ArrayList<Point3s>(100);

		int numOfText = 0;
		for (int ii = 0; ii < dxfTextArray.length; ii++) {
			DXFText dxfText = dxfTextArray[ii];

			double ix = dxfText.getCoordX();
			double iy = dxfText.getCoordY();
			double iz = dxfText.getCoordZ();

			// 前後の単位距離考えたときに同じ文字列のやつがあるか
			final double confirmDistance = 0.00001;
			// Searches a square of ±0.00001 around the insertion point. A text at (10, 20) matches
			// one at (10.000005, 20) but not one at (10.00002, 20), and Z is not compared.
			int hitPointNum = pointChecker.listInRectangle(
					ix - confirmDistance,
					iy - confirmDistance,
					ix + confirmDistance,
					iy + confirmDistance,
					findPointList);
			if (hitPointNum == 0) {
				// 前後にテキストがないからこれ単純
				pointChecker.addPoint(ix, iy, iz, dxfText, true);
				continue;
			}

			// 前後にあったので文字列比較
			boolean isDifferent = true;
			String iTextString = dxfText.getString();
			for (int jj = 0; jj < hitPointNum; jj++) {
				Point3s point3s = findPointList.get(jj);
				DXFText jjDXFText = (DXFText)point3s.getSource();
				String jTextString = jjDXFText.getString();

				// compareTo gives exact equality, so case and spaces count, and only the string is
				// compared.
				if (iTextString.compareTo(jTextString) == 0) {
					Chk.wrt("DXFDeleteOverlapEntityAction::processText0 find same ii=" + ii + " jj=" + jj + " " + jTextString);

					Point3d deletePoint = new Point3d(ix, iy, iz);
					// Pre-increment makes the first record of a file number 1.
					int record = ++consecutiveConfirm;
					infoInfo.addInfo(record, dxfData.getFileName() + " 同じ位置同じ文字列のテキストを削除 文字列=「" + jTextString + "」", deletePoint, deletePoint);
					dxfText.setDeleted(true);
					numOfText++;
					isDifferent = false;
					break;
				}
			}
			// A nearby text with a different string is still indexed, so later copies of this
			// string can match it.
			if (isDifferent) {
				pointChecker.addPoint(ix, iy, iz, dxfText, true);
			}
		}
		// The count is reported at ATTENTION level only when something was deleted.
		if (numOfText == 0) {
			landReport.report(Reportable.REPORT, "  削除したテキストの数 = " + numOfText);
		}
		else {
			landReport.report(Reportable.ATTENTION, "  削除したテキストの数 = " + numOfText);
		}
	}

	/**
	 * ラインの重なりを処理する<br>
	 *
	 * @param dxfData ＤＸＦデータ
	 * @param errorInfo エラー
	 * @param infoInfo 情報
	 */
	private void processLine0(DXFData dxfData, CheckInfo errorInfo, CheckInfo infoInfo) {

		DXFLine[] dxfLineArray = dxfData.getLineArray();
		if (dxfLineArray == null) {
			return;
		}

		Rect3d boundingBox = dxfData.getBoundingBox();
		Rect2d tileExtentRect2d = new Rect2d(
				boundingBox.minX,
				boundingBox.minY,
				boundingBox.maxX,
				boundingBox.maxY);

		// 簡易的なタイル
		CheckSegmentTile checkSegmentTile = new CheckSegmentTile(tileExtentRect2d, dxfLineArray.length);
		new ArrayList<Object>(100);

		int numOfLine = 0;
		for (int ii = 0; ii < dxfLineArray.length; ii++) {
			DXFLine dxfLine = dxfLineArray[ii];

			double startInitX = dxfLine.getInitX();
			double startInitY = dxfLine.getInitY();
			double startInitZ = dxfLine.getInitZ();
			double endTermX = dxfLine.getTermX();
			double endTermY = dxfLine.getTermY();
			double endTermZ = dxfLine.getTermZ();

			// 既存のラインと重複があるか
			boolean isDuplicateSegment = checkSegmentTile.hasSameSegment(
					startInitX, startInitY, startInitZ,
					endTermX, endTermY, endTermZ,
					false);
			// Duplicates are not added, so the index holds only surviving lines and each later
			// line is checked against those.
			if (isDuplicateSegment) {
				Polyline3d line = new Polyline3d(2);
				line.add(startInitX, startInitY, startInitZ);
				line.add(endTermX, endTermY, endTermZ);

				Point3d deletePoint = new Point3d(startInitX, startInitY, startInitZ);
				int record = ++consecutiveConfirm;
				// The log entry carries the segment as a two-point polyline, marked at its start
				// point, with its 2D length shown to three decimals.
				infoInfo.addInfo(record, dxfData.getFileName() + " 同じ位置のラインを削除 長さ=" + Fmt.fmt(line.getLength2D(), 3), line, deletePoint, line);
				dxfLine.setDeleted(true);
				numOfLine++;
			}
			else {
				checkSegmentTile.addSegment(
						startInitX, startInitY, startInitZ,
						endTermX, endTermY, endTermZ,
						dxfLine);
			}
		}
		if (numOfLine == 0) {
			landReport.report(Reportable.REPORT, "  削除したラインの数 = " + numOfLine);
		}
		else {
			landReport.report(Reportable.ATTENTION, "  削除したラインの数 = " + numOfLine);
		}
	}

	/**
	 * 円の重なりを処理する<br>
	 *
	 * @param dxfData ＤＸＦデータ
	 * @param errorInfo エラー
	 * @param infoInfo 情報
	 */
	private void processCircle0(DXFData dxfData, CheckInfo errorInfo, CheckInfo infoInfo) {

		DXFCircle[] dxfCircleArray = dxfData.getCircleArray();
		if (dxfCircleArray == null) {
			return;
		}

		Rect3d boundingBox = dxfData.getBoundingBox();
		Rect2d  tileExtentRect = new Rect2d(
				boundingBox.minX,
				boundingBox.minY,
				boundingBox.maxX,
				boundingBox.maxY);

		// 簡易的なタイル
		PointChecker pointChecker = new PointChecker(tileExtentRect, dxfCircleArray.length);
		ArrayList<Point3s> findPointList = new ArrayList<Point3s>(100);

		int numOfCircle = 0;
		for (int ii = 0; ii < dxfCircleArray.length; ii++) {
			DXFCircle dxfCircle = dxfCircleArray[ii];

			double ix = dxfCircle.getCoordX();
			double iy = dxfCircle.getCoordY();
			double iz = dxfCircle.getCoordZ();

			// 前後の単位距離考えたときに同じ位置の円があるか
			final double confirmDistance = 0.00001;
			// Uses the same ±0.00001 window around the center as the text pass.
			int hitPointNum = pointChecker.listInRectangle(
					ix - confirmDistance,
					iy - confirmDistance,
					ix + confirmDistance,
					iy + confirmDistance,
					findPointList);
			if (hitPointNum == 0) {
				// 前後に円がないからこれ単純
				pointChecker.addPoint(ix, iy, iz, dxfCircle, true);
				continue;
			}

			// 前後にあったので半径チェック
			boolean isDifferent = true;
			// A radius of 5.0 against 5.000004 differs by 0.000004, which is under the limit, so
			// the circle is deleted; against 5.00002 it is kept.
			final double diffRadius = 0.00001;
			double iRadius = dxfCircle.getRadius();
			for (int jj = 0; jj < hitPointNum; jj++) {
				Point3s point3s = findPointList.get(jj);
				DXFCircle jjDXFCircle = (DXFCircle)point3s.getSource();

				double jRadius = jjDXFCircle.getRadius();
				if (Math.abs(jRadius - iRadius) < diffRadius) {
					Chk.wrt("DXFDeleteOverlapEntityAction::processCircle0 find same ii=" + ii + " jj=" + jj + " " + jRadius);

					// The outline drawn is taken from the kept circle, which matches the deleted
					// one within the tolerances.
					Polyline3d polyline3d = jjDXFCircle.getApproxPolyline();
					Point3d deletePoint = new Point3d(ix, iy, iz);
					int record = ++consecutiveConfirm;
					infoInfo.addInfo(record, dxfData.getFileName() + " 同じ位置同じ半径の円を削除 半径=" + Fmt.fmt(jRadius, 3), polyline3d, deletePoint, polyline3d);
					dxfCircle.setDeleted(true);
					numOfCircle++;
					isDifferent = false;
					break;
				}
			}
			// Concentric circles with clearly different radii both survive and both stay in the
			// index.
			if (isDifferent) {
				pointChecker.addPoint(ix, iy, iz, dxfCircle, true);
			}
		}
		// As with the other passes, ATTENTION is used only when circles were deleted.
		if (numOfCircle == 0) {
			landReport.report(Reportable.REPORT, "  削除した円の数 = " + numOfCircle);
		}
		else {
			landReport.report(Reportable.ATTENTION, "  削除した円の数 = " + numOfCircle);
		}

	}
}
