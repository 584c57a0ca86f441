/*
 * Changes the classification and/or the Z value of LAS points selected by whether their XY lies
 * inside or outside a polygon area read from a range file. It handles one LAS file or every LAS
 * file in a folder, can save the changed points, and records each file's bounding box in the
 * result info. processDialog or processDialogForBatch must run first: they set the license flag
 * and prepare the dialog that every later step reads its settings from. process00 then runs a
 * fixed chain: process01 warns about the license, process02 logs the options, process03 builds the
 * polygon tile, process04 resolves inputs and outputs, and process05 handles each file.
 */
package ixdefen.main.las;

import java.io.File;

import ixdefen.file.las.LASFileFilter;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DifferentExtensions;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.DialogSave;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * LASの属性を変更(ポリゴン内)
 * LASChangePointRecord0Action
 */
public class LASChangePointRecord0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "LASの属性を変更(ポリゴン内)";
	
	/**
	 * LASの属性を変更(ポリゴン内)ダイアログ
	 */
	private LASChangePointRecord0Dialog lasChangePointRecord0Dialog;
	
	/**
	 * コンストラクタ
	 * @param add
	 * @param appMediator
	 */
	public LASChangePointRecord0Action(
		final boolean add,
		final AppMediator appMediator
	) {
		super(
			MENU_NAME,
			add,
			appMediator
		);
	}
	
	/**
	 * ライセンス確認
	 */
	private final void processCheckLicense() {
		// Either check can set the license flag to true; this method never clears it.
		if (OptOpt.option_kk_atec_jp_20191210()) {
			this.hasLicense = true;
		}
		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}
	
	/**
	 * ダイアログ
	 * @return OK Cancel
	 */
	@Override
	public boolean processDialog(
	)	{
		this.processCheckLicense();
		
		// Without a license the user must confirm that some information will be altered; declining
		// returns false before the dialog is shown.
		if (this.hasLicense == false) {
			if (this.appMediator.showConfirmDialog(
				"LASの属性を変更(ポリゴン内)",
				"ライセンスが設定されていないので、一部の情報を改変します"
			) == false)	{
				return false;
			}
		}
		final String commandName = Util.getClassName();
		final LandFrame frame = this.appMediator.getLandFrame();
		// The dialog is built once and reused. On the first call it is packed and centred on the
		// frame; later calls only re-initialize it, so its size and position carry over.
		if (this.lasChangePointRecord0Dialog == null) {
			this.lasChangePointRecord0Dialog = new LASChangePointRecord0Dialog(
				MENU_NAME,
				commandName,
				null,
				this.appMediator
			);
			this.lasChangePointRecord0Dialog.initialize();
			this.lasChangePointRecord0Dialog.pack();
			this.lasChangePointRecord0Dialog.setLocationToCenter(frame);
		} else {
			this.lasChangePointRecord0Dialog.initialize();
		}
		
		// 入力画面
		this.lasChangePointRecord0Dialog.setVisible(true);
		// Closing the dialog without OK returns false.
		if (this.lasChangePointRecord0Dialog.isOK() == false) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * ダイアログ（バッチ）
	 * @param shpFile
	 * @param landReport
	 */
	public void processDialogForBatch(
		final File shpFile,
		final Reportable landReport
	) {
		// The batch variant asks for no license confirmation and never shows the dialog; it only
		// prepares it with the given shpFile.
		this.processCheckLicense();
		final String commandName = Util.getClassName();
		final LandFrame frame = this.appMediator.getLandFrame();
		if (this.lasChangePointRecord0Dialog == null) {
			this.lasChangePointRecord0Dialog = new LASChangePointRecord0Dialog(
				MENU_NAME,
				commandName,
				shpFile,
				this.appMediator
			);
			this.lasChangePointRecord0Dialog.initialize();
			this.lasChangePointRecord0Dialog.pack();
			this.lasChangePointRecord0Dialog.setLocationToCenter(frame);
		} else {
			// A reused dialog is first updated from shpFile and then re-initialized, so a new
			// batch file replaces the previous settings. A new dialog receives shpFile through its
			// constructor instead.
			this.lasChangePointRecord0Dialog.updateIni(
				true,
				shpFile
			);
			this.lasChangePointRecord0Dialog.initialize();
		}
	}

	/* (非 Javadoc)
	 * @see ixdefen.main.WelraTroAction#process00(CheckInfo, CheckInfo, Rect3d)
	 */
	@Override
	public boolean process00(
		final CheckInfo sourceInfo,
		final CheckInfo resultInfo,
		final Rect3d explorerRect
	) {
		// Returns true whatever happens; problems are reported only through landReport.
		this.process01(
			sourceInfo,
			resultInfo,
			explorerRect
		);
		return true;
	}
	
	/**
	 * @param sourceInfo
	 */
	private final void process01(
		final CheckInfo sourceInfo,
		final CheckInfo resultInfo,
		final Rect3d explorerRect
	) {
		// A missing license only adds a warning; processing still continues.
		if (this.hasLicense == false) {
			this.landReport.report(
				Reportable.WARNING,
				this.menuName + " - ライセンスが設定されていません"
			);
		}
		this.process02(
			sourceInfo,
			resultInfo,
			explorerRect	
		);
	}
	
	/**
	 * @param sourceInfo
	 */
	private final void process02(
		final CheckInfo sourceInfo,
		final CheckInfo resultInfo,
		final Rect3d explorerRect
	) {
		// Classificationを変更する
		final boolean changeClassification = this.lasChangePointRecord0Dialog.isChangeClassification();
		
		this.landReport.report(
			Reportable.REPORT,
			"Classificationを変更する = " + changeClassification
		);
		
		// The value is logged only when its option is on. process05 reads the dialog again rather
		// than reusing these values.
		if (changeClassification) {
			final byte changeClassificationValue = this.lasChangePointRecord0Dialog.getChangeClassification();
			
			this.landReport.report(
				Reportable.REPORT,
				"Classificationを変更する、値 = " + changeClassificationValue
			);
		}
		
		// Z値を指定した値に変更する
		final boolean changeElevation = this.lasChangePointRecord0Dialog.isChangeElevation();
		
		this.landReport.report(
			Reportable.REPORT,
			"Z値を指定した値に変更する = " + changeElevation
		);
		
		if (changeElevation) {
			final double changeElevationValue = this.lasChangePointRecord0Dialog.getChangeElevation();
			
			this.landReport.report(
				Reportable.REPORT,
				"Z値を指定した値に変更する、値 = " + changeElevationValue
			);
		}
		
		this.process03(
			sourceInfo,
			resultInfo,
			explorerRect
		);
	}
	
	/**
	 * @param sourceInfo
	 */
	private final void process03(
		final CheckInfo sourceInfo,
		final CheckInfo resultInfo,
		final Rect3d explorerRect
	) {
		final String openRange = this.lasChangePointRecord0Dialog.getOpenFile();
		// Without a range file nothing is processed; the chain stops here with a warning.
		if (openRange == null || openRange.length() == 0) {
			this.landReport.report(
				Reportable.WARNING,
				"範囲指定のファイルが指定されていません"
			);
			return;
		}
		
		this.landReport.report(
			Reportable.REPORT,
			"範囲指定 = " + openRange
		);
		
		// The coordinate system number is passed with the range path to build the polygon tile
		// used for all point tests.
		final int coodSystemNumber = this.lasChangePointRecord0Dialog.getCoordSystemNumber();
		
		this.landReport.report(
			Reportable.REPORT,
			"平面直角座標系 = " + coodSystemNumber
		);
		
		// 指定範囲ポリゴンを取得
		final TriPointTile triPointTile = DifferentExtensions.createTriPointTile(
			2,
			openRange,
			coodSystemNumber,
			sourceInfo,
			this.appMediator
		);
		
		// A null tile ends the run without any further report from this class.
		if (triPointTile == null) {
			return;
		}	
		
		// These flags are only logged here; process05 reads them again for each file.
		final boolean polygonInside = this.lasChangePointRecord0Dialog.isPolygonInside();		// ポリゴンの内側
		final boolean polygonOutside = this.lasChangePointRecord0Dialog.isPolygonOutside();		// ポリゴンの外側
		
		this.landReport.report(
			Reportable.REPORT,
			"ポリゴンの内側 = " + polygonInside
		);
		
		this.landReport.report(
			Reportable.REPORT,
			"ポリゴンの外側 = " + polygonOutside
		);
		
		// 次へ
		this.process04(
			triPointTile,
			sourceInfo,
			resultInfo,
			explorerRect
		);
	}
	
	/**
	 * @param triPointTile
	 */
	private final void process04(
		final TriPointTile triPointTile,
		final CheckInfo sourceInfo,
		final CheckInfo resultInfo,
		final Rect3d explorerRect
	) {
		final String openLas = this.lasChangePointRecord0Dialog.getOpenLas();
		// An empty input path stops processing before either the folder or the file branch.
		if (openLas == null || openLas.length() == 0) {
			this.landReport.report(
				Reportable.WARNING,
				"入力のLASが指定されていません"
			);
			return;
		}
		
		// フォルダを処理する場合
		if (this.lasChangePointRecord0Dialog.isFileOrFolderFile() == false) {
			// LASフォルダ
			final File inFolderFile = new File(openLas);
			
			// LASが入っているフォルダ
			final File[] listFiles = LASFileFilter.listLasFiles(
				inFolderFile,
				this.landReport
			);
			
			// A null list ends folder processing.
			if (listFiles == null) {
				return;
			}
			
			this.landReport.report(
				Reportable.REPORT,
				"入力フォルダ = " + inFolderFile.getAbsolutePath()
			);
			
			// LASの出力フォルダ
			File outFolderFile = null;
			
			// The output folder is optional. When it is empty, points are changed in memory and
			// counted, but nothing is saved.
			final String saveLas = this.lasChangePointRecord0Dialog.getSaveLas();
			if (saveLas != null && saveLas.length() > 0) {
				outFolderFile = new File(saveLas);
				// The output folder must already exist; it is not created here.
				if (outFolderFile.exists() == false) {
					this.landReport.report(
						Reportable.WARNING,
						outFolderFile.getAbsolutePath() + " フォルダがありません"
					);
					return;
				}
				this.landReport.report(
					Reportable.REPORT,
					"LASの出力フォルダ = " + outFolderFile.getAbsolutePath()
				);
			}
			
			// 件数を設定
			this.measureCountAll = listFiles.length;
			for (int i = 0; i < listFiles.length; i ++) {
				this.measureCountCurrent = i;
				this.measureString0 = ((i + 1) + " / " + listFiles.length) + " " + listFiles[i].getName();
				
				// LASの出力ファイル
				final File file1 = outFolderFile == null ? null : new File(outFolderFile, listFiles[i].getName());

				this.process05(
					listFiles[i],
					triPointTile,
					file1,
					sourceInfo,
					resultInfo,
					explorerRect
				);
			}
		} else {
			// フォルダを処理しない場合
			final File file0 = new File(openLas);
			
			// A single input must exist and be a regular file; otherwise a warning is reported and
			// nothing is read.
			if (file0.exists() == false) {
				this.landReport.report(
					Reportable.WARNING,
					openLas + " ファイルがありません"
				);
				return;
			}
			
			if (file0.isFile() == false) {
				this.landReport.report(
					Reportable.WARNING,
					openLas + " ファイルではありません"
				);
				return;
			}
			
			// LASの出力ファイル
			File outFile = null;
			final String saveLas = this.lasChangePointRecord0Dialog.getSaveLas();
			if (saveLas != null && saveLas.length() > 0) {
				// The save path is resolved against the input. If it does not end in the las
				// extension, ".las" is appended, so "out.txt" becomes "out.txt.las".
				final String pathName = DialogSave.processSaveIsFolder(
					openLas,
					saveLas
				);
				String saveLasx = pathName;
				final boolean isExtensionLas = StringUtil.isSameExtension(
					saveLasx,
					"las"
				);
				if (isExtensionLas == false) {
					saveLasx += ".las";
				}
				outFile = new File(saveLasx);
			}
			
			this.process05(
				file0,
				triPointTile,
				outFile,
				sourceInfo,
				resultInfo,
				explorerRect
			);
		}
	}
	
	/**
	 * @param lasFile
	 * @param triPointTile
	 */
	private final void process05(
		final File lasFile,
		final TriPointTile triPointTile,
		final File outFile,
		final CheckInfo sourceInfo,
		final CheckInfo resultInfo,
		final Rect3d explorerRect
	) {
		final boolean polygonInside = this.lasChangePointRecord0Dialog.isPolygonInside();			// ポリゴンの内側
		final boolean polygonOutside = this.lasChangePointRecord0Dialog.isPolygonOutside();		// ポリゴンの外側
		
		final boolean changeClassification = this.lasChangePointRecord0Dialog.isChangeClassification();
		// Both change values default to 0, but they are applied only when their flag is set.
		byte changeClassificationValue = 0;
		if (changeClassification) {
			changeClassificationValue = this.lasChangePointRecord0Dialog.getChangeClassification();
		}
		final boolean changeElevation = this.lasChangePointRecord0Dialog.isChangeElevation();
		double changeElevationValue = 0;
		if (changeElevation) {
			changeElevationValue = this.lasChangePointRecord0Dialog.getChangeElevation();
		}
		final boolean isCancelReader = false;
		final LandFrame landFrame = this.appMediator.getLandFrame();
		
		// LASの読み込み
		final LASPoint[] lasPoint0 = LASReaderUtil.readLasFile(
			lasFile,
			null,
			this.landReport,
			isCancelReader,
			landFrame
		).getLasPoint();
		
		// A file whose points cannot be read is logged to the error log and skipped: it gets no
		// save and no result info entry.
		if (lasPoint0 == null) {
			ErrorLog.println("LASChangePointRecord0Action::process05 null lasPoint0 for " + lasFile.getAbsolutePath());
			return;
		}
		
		// countX counts every point that matches the inside/outside selection, not only points
		// inside the polygon.
		int countX = 0;
		this.measureCountAll = lasPoint0.length;
		this.measureString1 = "処理";
		for (int i = 0; i < lasPoint0.length; i ++) {
			this.measureCountCurrent = i;
			
			final LASPoint lasPoint1 = lasPoint0[i];
			// Only X and Y are tested against the tile's triangles; Z plays no part in the
			// selection.
			final boolean isXY = triPointTile.isInTriangle(
				lasPoint1.x,
				lasPoint1.y
			);
			
			// A point inside the polygon is changed when polygonInside is on, and a point outside
			// when polygonOutside is on. With both flags on, every point is changed; with neither,
			// none is.
			if (isXY ? polygonInside : polygonOutside) {
				// 一致した場合
				// ここまで来た点
				countX ++;
				
				if (changeClassification) {
					// Points are changed in place in lasPoint0, so both the save and the bounding
					// box below see the new values.
					lasPoint1.setClassification(changeClassificationValue);
				}
				
				if (changeElevation) {
					lasPoint1.setZ(changeElevationValue);
				}
			}
		}

		this.landReport.report(
			Reportable.REPORT,
			"処理した点数（ポリゴン内の点数） = " + Fmt.insertComma(countX)
		);
		
		// 保存
		if (outFile != null) {
			// LASVariableLengthRecord
			final LASHeader header1 = LASReaderUtil.readLasHeader(
				lasFile,
				this.landReport
			);
			// The header is read again from the input file so that the output keeps its point
			// format, generating software and variable length records.
			final int pointDataFormatID1 = header1.getPointDataFormatID1();
			final byte[] generationSoftware0 = header1.getGenerationSoftware0();
			final long numberOfVariableLengthRecords = header1.getNumberOfVariableLengthRecords();
			final byte[] valiableLengthRecord = header1.getValiableLengthRecord();
			
			this.measureString0 = "保存 " + outFile.getAbsolutePath();
			// The license flag is passed to the writer, and this action is passed along with it.
			final int pointCount = new LASWriter().saveLasFile1(
				header1,
				lasPoint0,
				generationSoftware0,
				numberOfVariableLengthRecords,
				pointDataFormatID1,
				valiableLengthRecord,
				outFile,
				this.hasLicense,
				this
			);
			
			// The save is reported only when the writer returns a positive count, and the reported
			// count is the full number of points read.
			if (pointCount > 0) {			
				this.landReport.reportSave(
					outFile,
					"点数 = " + Fmt.insertComma(lasPoint0.length)
				);
			}
		}
		
		// CheckInfo
		final Rect3d rect3d = new Rect3d();
		// The box is built from the changed points, so a new Z value shifts its vertical extent.
		rect3d.expand(lasPoint0);
		final Polyline3d polyline3d = rect3d.createPolyline3dBox1();
		final Point3d point3d = rect3d.createPoint3d();
		// consecutiveConfirm rises once for each processed file and serves as the entry number in
		// resultInfo.
		this.consecutiveConfirm ++;
		// 出力ファイルが無い場合は入力ファイル名を使う
		final File infoFile = outFile != null ? outFile : lasFile;
		resultInfo.addInfo(
			this.consecutiveConfirm,
			infoFile.getName() + " 点数=" + Fmt.insertComma(lasPoint0.length),
			polyline3d,
			point3d,
			polyline3d
		);
	}
}
