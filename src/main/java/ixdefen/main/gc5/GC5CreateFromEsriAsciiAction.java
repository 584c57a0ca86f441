/*
 * Builds GC5 output from a folder of Esri ASCII raster text files, with optional ortho images,
 * save folders, a GC5 zip and a KML of sheet extents. processDialog shows the option dialog after
 * a license check. process00 then calls process01, which validates every path read from that
 * dialog and narrows the input to Esri raster files. process02 then reads the headers twice,
 * streams each file's points through processXyz into the shared gc5Creater0, and builds a TIN per
 * file plus a final edge pass. processDialog must run before process00, because process01 and
 * processSaveKml read the dialog it creates.
 */
package ixdefen.main.gc5;

import de.micromata.opengis.kml.v_2_2_0.Kml;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.gc5.GC5FileFilter;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.txt.TXTEsriAsciiPointReader;
import ixdefen.file.zip.ZIPMultiOutput;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class GC5CreateFromEsriAsciiAction extends WelraTroAction
	implements PointProcessor
{
	private static final long serialVersionUID = 1L;
	/**
	 * Used as the action name, the dialog title and the title of the license confirmation.
	 */
	private static final String MENU_NAME = "EsriASCIIラスター形式からGC5作成";
	/**
	 * Created lazily on the first processDialog call and reused afterwards; its fields supply
	 * every path and the coordinate system number.
	 */
	private GC5CreateFromEsriAsciiDialog gc5CreateFromEsriAsciiDialog;
	/**
	 * Replaced on each process02 run; processXyz forwards points to it, so it must be built before
	 * any file is read.
	 */
	private GC5Creater0 gc5Creater0;
	public GC5CreateFromEsriAsciiAction(boolean hasLicense, AppMediator appMediator)
	{
		super(MENU_NAME, appMediator);
		this.hasLicense = hasLicense;
	}
	/*--------------------------------------------------------------*/
	/* ジオコーチアクションメソッド									*/
	/*--------------------------------------------------------------*/
	public boolean processDialog()
	{
		// Without a license at construction, the license is checked again here; once it passes,
		// hasLicense stays true and later runs skip the check. If it still fails, the user may
		// continue with partial data or decline, which aborts.
		if(!hasLicense)
		{
			/* ライセンスチェック */
			if(AppOpt.isLicenseOK())
			{
				hasLicense = true;
			}
			else
			{
				String message = "ライセンスが設定されていないので一部のデータ欠けます";
				if(!appMediator.showConfirmDialog(MENU_NAME, message))
				{
					return false;
				}
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		// The first call builds, initializes, packs and centers the dialog over the land frame;
		// later calls only re-initialize the existing one.
		if(gc5CreateFromEsriAsciiDialog == null)
		{
			gc5CreateFromEsriAsciiDialog = new GC5CreateFromEsriAsciiDialog(MENU_NAME, appMediator);
			/* 初期化 */
			gc5CreateFromEsriAsciiDialog.initialize();
			/* パック＝ダイアログの大きさを自動でセットする */
			gc5CreateFromEsriAsciiDialog.pack();
			/* ダイアログの位置決め */
			gc5CreateFromEsriAsciiDialog.setLocationToCenter(landFrame);
		}
		else
		{
			gc5CreateFromEsriAsciiDialog.initialize();
		}
		// isOK is read right after the dialog is shown, so a cancelled dialog ends the action
		// before any processing.
		gc5CreateFromEsriAsciiDialog.setVisible(true);
		/* 取消？ */
		if(!gc5CreateFromEsriAsciiDialog.isOK())
		{
			return false;
		}
		return true;
	}
	/**
	 * Returns true even when process01 stops early on a validation warning.
	 */
	public boolean process00(CheckInfo checkInfoMain, CheckInfo checkInfoSheet,
		Rect3d rect3dWhole)
	{
		process01(checkInfoMain, checkInfoSheet, rect3dWhole);
		return true;
	}
	public void process01(CheckInfo checkInfoMain, CheckInfo checkInfoSheet,
		Rect3d rect3dWhole)
	{
		// Every failed check below shows a warning and returns before process02, so nothing is
		// written.
		String pathOpen = gc5CreateFromEsriAsciiDialog.getOpenTxt();
		if(pathOpen == null || pathOpen.length() == 0)
		{
			String message = "入力フォルダが指定されていません";
			appMediator.showWarningDialog(message);
			return;
		}
		/* 入力フォルダのチェック */
		File fileDirOpen = new File(pathOpen);
		if(!fileDirOpen.exists())
		{
			String message = "フォルダ[" + pathOpen + "]がありません";
			appMediator.showWarningDialog(message);
			return;
		}
		if(!fileDirOpen.isDirectory())
		{
			String message = "フォルダ[" + pathOpen + "]はフォルダではありません";
			appMediator.showWarningDialog(message);
			return;
		}
		// listFiles can return null on an I/O error, which is treated like an empty folder.
		File[] filesOpen = fileDirOpen.listFiles();
		if(filesOpen == null || filesOpen.length == 0)
		{
			String message = "フォルダ[" + pathOpen + "]にファイルがありません";
			appMediator.showWarningDialog(message);
			return;
		}
		// Keeps only names with the txt extension, then copies the raw list into a typed File
		// array.
		ArrayList arrayList = new ArrayList(filesOpen.length);
		/* 拡張子が txt のものを選ぶ */
		for(int i = 0; i < filesOpen.length; i++)
		{
			if(StringUtil.isSameExtension(filesOpen[i].getName(), "txt"))
			{
				arrayList.add(filesOpen[i]);
			}
		}
		if(arrayList.isEmpty())
		{
			String message = "フォルダ[" + pathOpen + "]には拡張子txtのファイルがありません";
			appMediator.showWarningDialog(message);
			return;
		}
		Object[] arrayOpen = arrayList.toArray();
		File[] filesOpenTxt = new File[arrayOpen.length];
		System.arraycopy(arrayOpen, 0, filesOpenTxt, 0, arrayOpen.length);
		/* EsriASCIIラスター形式のファイルを選択する */
		File[] filesEsri = TXTEsriAsciiPointReader.selectEsriAsciiRasterFile(filesOpenTxt);
		if(filesEsri == null)
		{
			String message = "フォルダ[" + pathOpen + "]には EsriASCIIラスター形式のファイルがありません";
			appMediator.showWarningDialog(message);
			return;
		}
		/* オルソ画像のフォルダ */
		File[] filesOpenTif = null;
		// The ortho image folder is optional; a blank path leaves filesOpenTif null. A path that
		// is not a folder is caught by listFiles returning null.
		String pathOrthoImage = gc5CreateFromEsriAsciiDialog.getOpenTif();
		if(pathOrthoImage != null && pathOrthoImage.length() > 0)
		{
			File fileTifDir = new File(pathOrthoImage);
			if(!fileTifDir.exists())
			{
				String message = "オルソ画像のフォルダ[" + pathOrthoImage + "]がありません";
				appMediator.showWarningDialog(message);
				return;
			}
			/* オルソ画像のファイルのリスト */
			File[] filesTif = fileTifDir.listFiles();
			if(filesTif == null)
			{
				String message = "オルソ画像のフォルダ[" + fileTifDir.getAbsolutePath() + "]がありません";
				appMediator.showWarningDialog(message);
				return;
			}
			ArrayList arraylistTif = new ArrayList(filesTif.length);
			/* 拡張子が tif のものを選ぶ */
			for(int i = 0; i < filesTif.length; i++)
			{
				if(StringUtil.isSameExtension(filesTif[i].getName(), "tif"))
				{
					arraylistTif.add(filesTif[i]);
				}
			}
			if(arraylistTif.isEmpty())
			{
				String message = "オルソ画像のフォルダ[" + fileTifDir.getAbsolutePath() + "]に.tifがありません";
				appMediator.showWarningDialog(message);
				return;
			}
			Object[] arrayOpenTif = arraylistTif.toArray();
			filesOpenTif = new File[arrayOpenTif.length];
			System.arraycopy(arrayOpenTif, 0, filesOpenTif, 0, arrayOpenTif.length);
		}
		/* 保存フォルダ０ */
		File fileDirSave0 = null;
		// Both save folders are optional and stay null when their paths are blank; a non-blank
		// path must name an existing directory.
		String pathSave0 = gc5CreateFromEsriAsciiDialog.getSaveTxt0();
		if(pathSave0 != null && pathSave0.length() > 0)
		{
			fileDirSave0 = new File(pathSave0);
			if(!fileDirSave0.exists())
			{
				String message = "フォルダ[" + pathSave0 + "]がありません";
				appMediator.showWarningDialog(message);
				return;
			}
			if(!fileDirSave0.isDirectory())
			{
				String message = "フォルダ[" + pathSave0 + "]はフォルダではありません";
				appMediator.showWarningDialog(message);
				return;
			}
		}
		/* 保存フォルダ１ */
		File fileDirSave1 = null;
		String pathSave1 = gc5CreateFromEsriAsciiDialog.getSaveTxt1();
		if(pathSave1 != null && pathSave1.length() > 0)
		{
			fileDirSave1 = new File(pathSave1);
			if(!fileDirSave1.exists())
			{
				String message = "フォルダ[" + pathSave1 + "]がありません";
				appMediator.showWarningDialog(message);
				return;
			}
			if(!fileDirSave1.isDirectory())
			{
				String message = "フォルダ[" + pathSave1 + "]はフォルダではありません";
				appMediator.showWarningDialog(message);
				return;
			}
		}
		/* 保存GC5 */
		File fileZip = null;
		String pathZip = gc5CreateFromEsriAsciiDialog.getSaveGc5();
		if(pathZip != null && pathZip.length() > 0)
		{
			/* ＧＣ５の出力ファイル名をチェック */
			if(pathZip.indexOf(GC5FileFilter.EXTENSION_GC5) < 0)
			{
				pathZip += GC5FileFilter.EXTENSION_GC5;
			}
			fileZip = new File(pathZip);
		}
		/* GC5出力 */
		process02(filesEsri, filesOpenTif, fileDirSave0, fileDirSave1, fileZip,
			checkInfoMain, checkInfoSheet, rect3dWhole);
	}
	private void process02(File[] filesOpenTxt, File[] filesOpenTif,
		File fileDirSave0, File fileDirSave1, File fileZip,
		CheckInfo checkInfoMain, CheckInfo checkInfoSheet,
		Rect3d rect3dWhole)
	{
		// The first header-only pass unions every file's header rectangle into rect2dWhole.
		// cellSize and cellCenter are overwritten on each pass, so the last file's values are used
		// for all files.
		Rect2d rect2dWhole = new Rect2d();
		double cellSize = 0;
		boolean cellCenter = true;
		/* 全体範囲のヘッダー */
		for(int i = 0; i < filesOpenTxt.length; i++)
		{
			TXTEsriAsciiPointReader pointReader = new TXTEsriAsciiPointReader();
			pointReader.readOnlyHeader(filesOpenTxt[i], landReport);
			cellSize = pointReader.getCellSize();
			rect2dWhole.expand(pointReader.getHeaderRect2d());
			cellCenter = pointReader.isCenter();
		}
		// With no files, or a non-positive cell size, the error is only logged and no GC5 is
		// produced; no warning dialog is shown.
		if(cellSize <= 0)
		{
			String message = "GC5CreateFromEsriAsciiAction::process02 cellSize = " + cellSize;
			ErrorLog.println(message);
			return;
		}
		String message = "GC5CreateFromEsriAsciiAction::process02 cellSize = " + cellSize;
		Chk.wrt(message);
		message = "GC5CreateFromEsriAsciiAction::process02 rect2dWhole " + rect2dWhole.toString();
		Chk.wrt(message);
		// The same cell size is used for both axes, and the center flag is passed inverted.
		gc5Creater0 = new GC5Creater0(true, cellSize, cellSize, rect2dWhole,
			!cellCenter, 0.0, false);
		// A second header pass marks each file's rectangle through step0SetBoundaryTrue before any
		// point is read.
		for(int i = 0; i < filesOpenTxt.length; i++)
		{
			TXTEsriAsciiPointReader pointReader = new TXTEsriAsciiPointReader();
			pointReader.readOnlyHeader(filesOpenTxt[i], landReport);
			Rect2d rect2d = pointReader.getHeaderRect2d();
			gc5Creater0.step0SetBoundaryTrue(rect2d);
		}
		/* ZIPのオープン */
		ZIPMultiOutput zipMultiOutput = null;
		/* ZIPファイルを開く */
		if(fileZip != null)
		{
			zipMultiOutput = new ZIPMultiOutput(fileZip);
		}
		if(zipMultiOutput != null)
		{
			// A version value of 0 is written as the first zip entry, before any TIN output.
			ZIPUtil.writeIntToMultiZip(0, "GC5/version.int", zipMultiOutput, landReport);
		}
		/* ファイル数だけ */
		Rect3d rect3d00 = new Rect3d();
		ArrayList tableDataSet = new ArrayList(filesOpenTxt.length);
		// measureString0 carries the progress text, for example "2 / 5 name.txt リード". A file whose
		// readTxtFile0 returns false is skipped without a message.
		for(int i = 0; i < filesOpenTxt.length; i++)
		{
			measureString0 = (i + 1) + " / " + filesOpenTxt.length + " " + filesOpenTxt[i].getName() + " リード";
			TXTEsriAsciiPointReader pointReader = new TXTEsriAsciiPointReader();
			/* EsriASCIIラスター形式データ読み込み */
			if(pointReader.readTxtFile0(filesOpenTxt[i], false, this, this, landReport))
			{
				/* 表示更新 */
				appMediator.updateMemoryStatus();
				appMediator.showReportLastRow();
				/* キャンセル */
				if(measureCanceled)
				{
					break;
				}
				// Check items and DataSet entries are recorded only when checkInfoSheet is
				// non-null, so the KML output depends on it as well. Each item gets the next
				// consecutiveChecked number and the center of the point box as its mark.
				if(checkInfoSheet != null)
				{
					int pointCount = pointReader.getPointCount();
					Rect3d rect3dPoint = pointReader.getRect3dPoint();
					/* 点群境界範囲マーク */
					Point3d pointMark = new Point3d((rect3dPoint.minX + rect3dPoint.maxX)/2.0,
						(rect3dPoint.minY + rect3dPoint.maxY)/2.0, (rect3dPoint.minZ + rect3dPoint.maxZ)/2.0);
					/* 点群境界範囲 */
					Polyline3d box1Polyline = rect3dPoint.createPolyline3dBox1();
					/* 項目を追加する */
					consecutiveChecked++;
					checkInfoMain.addInfo(consecutiveChecked, filesOpenTxt[i].getName() + " 点数=" + Fmt.insertComma(pointCount),
						box1Polyline, pointMark, box1Polyline);
					tableDataSet.add(new DataSet(filesOpenTxt[i].getName(), pointCount, (Rect3d)rect3dPoint.clone()));
				}
				measureString0 = (i + 1) + " / " + filesOpenTxt.length + " " + filesOpenTxt[i].getName() + " TIN作成";
				/* TIN作成 */
				gc5Creater0.step2CreateTin(0, true, filesOpenTif, fileDirSave0, fileDirSave1,
					zipMultiOutput, this, hasLicense, checkInfoSheet, appMediator);
				Rect3d rect3dSheet = gc5Creater0.getRect3dWhole();
				if(rect3dSheet != null)
				{
					rect3d00.expand(rect3dSheet);
				}
				// Cancellation is checked both after reading and after TIN creation, so a cancel
				// stops before the next file.
				if(measureCanceled)
				{
					break;
				}
			}
		}
		/* キャンセルでなければ */
		if(!measureCanceled)
		{
			/* 端部分を作成する */
			measureString0 = "元のテキストファイルの端部分の TIN作成";
			// The edge pass uses flag false and runs only when the loop was not cancelled.
			gc5Creater0.step2CreateTin(0, false, filesOpenTif, fileDirSave0, fileDirSave1,
				zipMultiOutput, this, hasLicense, checkInfoSheet, appMediator);
		}
		/* 全体範囲を書き込む */
		if(zipMultiOutput != null && rect3d00.isValid())
		{
			ZIPUtil.writeRect3dToMultiZip(rect3d00, "GC5/whole.box", zipMultiOutput, landReport);
		}
		/* ZIPファイルを閉じる */
		if(zipMultiOutput != null)
		{
			zipMultiOutput.close(landReport);
		}
		// The sheets are sorted by file name before the KML is written.
		if(!tableDataSet.isEmpty())
		{
			/* DataSet作成済み */
			Object[] array = tableDataSet.toArray();
			DataSet[] dataSetSheets = new DataSet[array.length];
			System.arraycopy(array, 0, dataSetSheets, 0, array.length);
			/* ファイル名に従ってソート */
			Arrays.sort(dataSetSheets);
			processSaveKml(dataSetSheets);
		}
		// Runs even after a cancel or when no file could be read.
		gc5Creater0.checkWrite();
	}
	/**
	 * Called by the reader, which gets this object as its point processor; each x, y, z it
	 * receives is forwarded unchanged to the current creator.
	 */
	public void processXyz(double x, double y, double z)
	{
		gc5Creater0.step1AddPoint(x, y, z);
	}
	/**
	 * Holds one sheet's name, point count and point box for the KML output.
	 */
	private class DataSet implements Comparable
	{
		String fileName;
		int pointCount;
		Rect3d rect3dSheet;
		DataSet(String fileName, int pointCount, Rect3d rect3dSheet)
		{
			this.fileName = fileName;
			this.pointCount = pointCount;
			this.rect3dSheet = rect3dSheet;
		}
		/**
		 * この DataSet を obj DataSet と比較します。
		 * ファイル名で比較する 
		 */
		public int compareTo(Object obj)
		{
			// Uses plain String.compareTo, so the order is character by character: "a10.txt" sorts
			// before "a2.txt".
			int value = 0;
			DataSet dataSet = (DataSet)obj;
			value = fileName.compareTo(dataSet.fileName);
			return value;
		}
	}
	private void processSaveKml(DataSet[] sheets)
	{
		/* 保存ファイル */
		String pathFile = gc5CreateFromEsriAsciiDialog.getSaveKml();
		// A blank KML path skips the output silently.
		if(pathFile == null || pathFile.length() == 0)
		{
			return;
		}
		landReport.report(Reportable.SEPARATOR, "");
		// A path ending in neither kml nor kmz gains ".kml"; for example, "sheets" becomes
		// "sheets.kml".
		if(!StringUtil.isSameExtension(pathFile, "kml") && !StringUtil.isSameExtension(pathFile, "kmz"))
		{
			pathFile = pathFile + ".kml";
		}
		String[] names = new String[sheets.length];
		Rect3d[] rect3ds = new Rect3d[sheets.length];
		for(int i = 0; i < sheets.length; i++)
		{
			names[i] = sheets[i].fileName + " 点数=" + Fmt.insertComma(sheets[i].pointCount);
			// Each box is rebuilt from the sheet's min and max corners.
			rect3ds[i] = new Rect3d(sheets[i].rect3dSheet.minX, sheets[i].rect3dSheet.minY, sheets[i].rect3dSheet.minZ,
				sheets[i].rect3dSheet.maxX, sheets[i].rect3dSheet.maxY, sheets[i].rect3dSheet.maxZ);
		}
		/* 保存ファイル */
		File fileSaveKml = new File(pathFile);
		Kml kml = new Kml();
		kml.createAndSetFolder();
		// Each label holds the file name and a comma-grouped point count and is paired with its
		// box; the dialog's coordinate system number is used for the export.
		KMLSaveUtil.saveKmlFile(names, rect3ds, gc5CreateFromEsriAsciiDialog.getCoordSystemNumber(), fileSaveKml, landReport);
	}
}
