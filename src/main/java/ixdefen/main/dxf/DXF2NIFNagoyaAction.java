/*
 * Converts every DXF file in a chosen folder into a NIF2 ".dat" file, using a CSV table that maps
 * each DXF layer name to a NIF2 type, layer, line type and key code. actionPerformed shows a
 * dialog and checks the three paths, then starts a background thread. On that thread createTable
 * builds the table once, and convertFile handles each DXF: it reads the file, fills a NIFData
 * through convertLayers and convertLayer, and writes it with saveNifFile. Entities that cannot be
 * mapped go into a "checked" CheckInfo list, and polygon edges that coincide with a paired layer's
 * segments go into a "confirm" list. The dialog field is reused and is read during conversion for
 * the scale and the overlap option.
 */
package ixdefen.main.dxf;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.AbstractAction;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFWriter;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;

/*
	DXFフォルダ内のファイルをCSV変換表に従ってNIF2ファイルに変換する
	アノテーション半角限定全角限定
 */

public class DXF2NIFNagoyaAction extends AbstractAction
{
	/**
	 * Used as the menu label (with "...") and as the title or prefix of warning dialogs and report
	 * lines.
	 */
	private static final String MENU_NAME = "DXFからNIF2へ変換";
	/**
	 * Entity codes parsed from CSV column 2 and stored in DataSet.dxfEntity.
	 */
	private static final int DXF_ENTITY_NOT = 0;
	private static final int DXF_ENTITY_POLYGON = 1;
	private static final int DXF_ENTITY_POLYLINE = 2;
	/**
	 * Type codes parsed from CSV column 3 ("P", "L", "A", "AA"). In convertLayer, P emits closed
	 * polylines as polygons, L emits polylines and lines as polylines, A emits texts that pass the
	 * ASCII check, and AA emits texts that pass the full-width check.
	 */
	private static final int NIF_TYPE_P = 0;
	private static final int NIF_TYPE_L = 1;
	private static final int NIF_TYPE_A = 2;
	private static final int NIF_TYPE_AA = 3;
	/**
	 * Paired NIF2 layers for the overlap option: polygons mapped to layer 01 are compared against
	 * segments of the DXF layer mapped to 24, and layer 49 against 65.
	 */
	private static final int NIF_LAYER_01 = 1;
	private static final int NIF_LAYER_24 = 24;
	private static final int NIF_LAYER_49 = 49;
	private static final int NIF_LAYER_65 = 65;
	/**
	 * Line type written for a polygon edge found to coincide with a segment of the paired layer.
	 */
	private static final int NIF_LINETYPE_999 = 999;
	/**
	 * Passed as the last argument of the CheckSegmentTile constructor, after the total segment
	 * count.
	 */
	private static final int SEGMENT_PER_TILE = 30;
	
	// 変数
	private AppMediator appMediator;
	/**
	 * Created on the first action and kept. convertFile and convertLayers read its scale and
	 * overlap setting while the background thread runs.
	 */
	private DXF2NIFNagoyaDialog dxf2nifNagoyaDialog;
	/**
	 * Running numbers for checked entries and confirm entries. They are pre-incremented, so from 0
	 * the first entry gets 1. convertFolder resets consecutiveChecked to 0 at the start of each
	 * run.
	 */
	private int consecutiveChecked;
	private int consecutiveConfirm;
		
	/**
	 * Only stores the mediator; the dialog is built on first use in actionPerformed.
	 */
	public DXF2NIFNagoyaAction(AppMediator appMediator) 
	{
		super(MENU_NAME  + "...");
		this.appMediator = appMediator;
	}

	/**
	 * Shows the dialog modally and validates its three paths. The conversion thread starts only if
	 * the dialog was confirmed and every check passes.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		LandFrame parentView = appMediator.getLandFrame();
		if (dxf2nifNagoyaDialog == null)
		{
			dxf2nifNagoyaDialog = new DXF2NIFNagoyaDialog(MENU_NAME, appMediator);
			dxf2nifNagoyaDialog.initialize();
			dxf2nifNagoyaDialog.pack();
			dxf2nifNagoyaDialog.setLocationToCenter(parentView);
		}
		else dxf2nifNagoyaDialog.initialize(); // 前回の終了時の残骸をクリア
		
		dxf2nifNagoyaDialog.show();
		// A cancelled dialog ends the action here, with no report or thread.
		if (!dxf2nifNagoyaDialog.isOK()) return;
		String dxf = dxf2nifNagoyaDialog.getDxf();
		String csv = dxf2nifNagoyaDialog.getCsv();
		String nif = dxf2nifNagoyaDialog.getNif();
		
		File folderDxf = new File(dxf);
		File fileCsv = new File(csv);
		File folderNif = new File(nif);
		// Existence is tested for all three paths before their kind, so a missing path is reported
		// as missing rather than as the wrong kind. Each failing check shows one warning and
		// returns, so only the first problem found is reported.
		if (!folderDxf.exists() )
		{
			appMediator.showWarningDialog(MENU_NAME, dxf + "がありません");
			return;
		}
		if (!fileCsv.exists() )
		{
			appMediator.showWarningDialog(MENU_NAME, csv + "がありません");
			return;
		}
		if (!folderNif.exists() )
		{
			appMediator.showWarningDialog(MENU_NAME, nif + "がありません");
			return;
		}
		if (!folderDxf.isDirectory() )
		{
			appMediator.showWarningDialog(MENU_NAME, dxf + "はフォルダではありません");
			return;
		}
		if (!fileCsv.isFile() )
		{
			appMediator.showWarningDialog(MENU_NAME, csv + "はファイルではありません");
			return;
		}
		if (!folderNif.isDirectory() )
		{
			appMediator.showWarningDialog(MENU_NAME, nif + "はフォルダではありません");
			return;
		}
		// The report panel is shown before the thread starts. This path always passes false for
		// license80, which reaches NIFWriter.writeNifFile unchanged.
		appMediator.popReportPanel();
		spawn(folderDxf, fileCsv, folderNif, false);
	}
	
	/**
	 * Runs runConversion on a new Thread and returns at once, so actionPerformed finishes before
	 * any file is converted.
	 */
	private void spawn(
		final File folderDxf, final File fileCsv, final File folderNif, final boolean license80)
	{
		Runnable runner = new Runnable()
		{
			public void run()
			{
				runConversion(folderDxf, fileCsv, folderNif, license80);
			}
		};
		Thread thread = new Thread(runner);
		thread.start();
	}


	/**
	 * Brackets the work with a report header, a status bar message and a wait cursor. The finally
	 * block restores the cursor, clears the status bar and reports timing and memory on both
	 * success and failure. OutOfMemoryError is reported to the user; other exceptions are only
	 * printed.
	 */
	private void runConversion(File folderDxf, File fileCsv, File folderNif, boolean license80)
	{
		Performance performance = new Performance();
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(false));
		landReport.report(Reportable.REPORT, MENU_NAME + "開始...");	
	
		LandStatusBar statusbar = appMediator.getLandStatusBar();
		statusbar.message(MENU_NAME + "...");
		
		LandFrame parent = appMediator.getLandFrame();
		Cursor oldCursor = parent.getCursor();
		parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		try // catchしてもfinallyに飛ぶ
		{
			runAndShowResults(folderDxf, fileCsv, folderNif, license80);
		}
		catch(OutOfMemoryError er)
		{
			System.gc();
			landReport.report(Reportable.WARNING,"メモリ不足でファイル保存処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			parent.setCursor(oldCursor);
			statusbar.message(null);
			landReport.report(Reportable.SEPARATOR, null);
			performance.report(landReport);
			landReport.report(Reportable.REPORT, MENU_NAME + "終了");
			landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
			appMediator.showReportLastRow();
		}
	}
	
	private void runAndShowResults(File folderDxf, File fileCsv, File folderNif, boolean license80)
	{	
		// Both lists are created with the argument 10000. They are filled during conversion and
		// only then handed to the mediator.
		CheckInfo checkedInfo = new CheckInfo(10000);
		CheckInfo confirmInfo = new CheckInfo(10000);
		convertFolder(folderDxf, fileCsv, folderNif, license80, checkedInfo, confirmInfo);
		appMediator.setCheckInfoChecked(checkedInfo, MENU_NAME);
		appMediator.setCheckInfoConfirm(confirmInfo);
		// Shows the checked panel when it has entries; otherwise it shows the confirm panel when
		// that has entries; otherwise it shows neither.
		if (checkedInfo.size() > 0) appMediator.popCoordListPanelChecked();
		else if (confirmInfo.size() > 0) appMediator.popCoordListPanelConfirm();
	}

	// 戻り値なし、レポートのみ
	private void convertFolder(File folderDxf, File fileCsv, File folderNif, boolean license80,
					CheckInfo checkedInfo, CheckInfo confirmInfo)
	{
		// No result is returned, and all outcomes go to the report. A null table means the CSV was
		// unreadable or had no valid row; createTable has already warned, so the run ends here.
		LandReport landReport = appMediator.getLandReport();
	

		// CSVファイルをリードして変換表を作成
		HashMap dataSetTable = createTable(fileCsv);
		if (dataSetTable == null) return;
				
		// listFiles gives null only when the path cannot be listed. An empty folder gives an empty
		// array, so the loop does nothing and the report says 0 files were saved.
		File[] fileList = folderDxf.listFiles();
		if (fileList == null)
		{
			appMediator.showWarningDialog(MENU_NAME, folderDxf.getAbsolutePath() + "にはファイルがありません");
			return;
		}
		// Resetting here makes checked entries number from 1 in every run.
		consecutiveChecked = 0;
		int nSaved = 0;
		for (int i = 0; i < fileList.length; i++)
		{
			// Files whose extension StringUtil does not match to "dxf" are skipped silently.
			// nSaved counts only files for which convertFile returned true.
			if (StringUtil.isSameExtension(fileList[i].getName(), "dxf") )
			{
				if(convertFile(fileList[i], dataSetTable, folderNif, 
										license80, checkedInfo, confirmInfo))
					nSaved++;
			}
		}
		landReport.report(Reportable.REPORT, nSaved + "個のNIF2ファイルを保存しました");
	}
	
	private boolean convertFile(File fileDxf, HashMap dataSetTable, File folderNif, 
					boolean license80, CheckInfo checkedInfo, CheckInfo confirmInfo)
	{
		LandReport landReport = appMediator.getLandReport();
		// Reads the DXF with a fixed set of options. A null result shows one warning for this
		// file, and convertFolder goes on with the next file.
		DXFData data = DXFReadAction.process4(
			fileDxf, false, 5.0, false, false, false, null, -9, false, false, 0.0, 
			false, false, false, false, MENU_NAME, appMediator);
		if (data == null) 
		{
			appMediator.showWarningDialog(fileDxf.getAbsolutePath() + "のリードに失敗しました");
			return false;
		}
		landReport.report(Reportable.REPORT, fileDxf.getAbsolutePath() + "をリードしました");

		// The single scale value from the dialog is set for both axes.
		int scale = dxf2nifNagoyaDialog.getScaleNif();
				
		// The output keeps the DXF body name with a ".dat" extension in the NIF folder; for
		// example "a.dxf" becomes "a.dat".
		File fileNif = new File(folderNif,  StringUtil.getBodyName(fileDxf.getName()) + ".dat");

		// The sheet rectangle is the DXF bounding box projected to X and Y, with Z dropped.
		Rect3d rect3d = data.getBoundingBox();
		Rect2d rect2d = new Rect2d(
			rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
			
			
			
		NIFData nifData = new NIFData(fileNif.getAbsolutePath(), fileNif.getName());
		nifData.setSheetRect(rect2d);
		nifData.setScale(scale, scale);
		convertLayers(data, dataSetTable, nifData, checkedInfo, confirmInfo);
		
		boolean result = false;
		// A file that produced no elements is only warned about, not written, and returns false,
		// so it is not counted as saved.
		if (nifData.countElem()== 0) // 要素がなければ警告
		{
			landReport.report(Reportable.WARNING,
				fileNif.getAbsolutePath() + "にはデータがありません");
		}
		else result = saveNifFile(fileNif, nifData, license80);
		return result;
	}
	
	
	private void convertLayers(DXFData data, HashMap dataSetTable, NIFData nifData, 
									CheckInfo checkedInfo, CheckInfo confirmInfo)
	{
		LandReport landReport = appMediator.getLandReport();

		// A DXF with no layer array adds nothing to nifData, and convertFile then reports it as
		// having no data.
		DXFLayer[] dxfLayer = data.getDxfLayer();
		if(dxfLayer == null)
		{
			landReport.report(Reportable.WARNING, data.getFullName() + "にはレイヤがありません");
			return;
		}
		
		
		CheckSegmentTile tile24 = null;
		CheckSegmentTile tile65 = null;
		// The first pass builds the segment tiles only when the overlap option is on; otherwise
		// both stay null. When several DXF layers map to 24 (or to 65), each one replaces the
		// previous tile, so the last one in layer order is used.
		if(dxf2nifNagoyaDialog.isOverlap999())
		{
			// 1回目のループ
			for(int i = 0; i < dxfLayer.length; i++)
			{
				DataSet dataSet = (DataSet)dataSetTable.get(dxfLayer[i].getLayerName());
				if(dataSet == null) continue;
				if(dataSet.nifLayer == NIF_LAYER_24)
				{
					tile24 = createCheckSegmentTile(data, dxfLayer[i]);
				}
				else if(dataSet.nifLayer == NIF_LAYER_65)
				{
					tile65 = createCheckSegmentTile(data, dxfLayer[i]);
				}
			}
		}
		
		// 2回目のループ
		for(int i = 0; i < dxfLayer.length; i++)
		{
			// ポリライン・ライン・テキストが0ならば対応表に登録してなくてもOK
			String layerName = dxfLayer[i].getLayerName();
			// Layers not in the table are skipped. A warning is given only when such a layer holds
			// polylines, lines or texts, and it includes their count.
			DataSet dataSet = (DataSet)dataSetTable.get(layerName);
			if(dataSet == null) 
			{
				int count = countEntity(dxfLayer[i]);
				if(count > 0)
				{
					landReport.report(Reportable.WARNING, data.getFullName() + "のレイヤ[" 
						+ layerName + "]が対応表に定義されていません"
						+ "(ポリラインとラインとテキストの数=" + count + ")");
				}
				continue;
			}
			CheckSegmentTile tile = null;
			// Only NIF2 layers 01 and 49 get a tile; every other layer gets null and keeps its
			// default line types in createLineTypeArray.
			switch(dataSet.nifLayer)
			{
				case NIF_LAYER_01: tile = tile24; break;
				case NIF_LAYER_49: tile = tile65; break;
				default: break;
			}
			convertLayer(dxfLayer[i], dataSet, tile, nifData, checkedInfo, confirmInfo);
		}
	}
	
	/**
	 * Emits the entities that the row's nifType accepts into nifData. Every other entity on the
	 * layer becomes a checked entry with its file, layer and coordinate, so nothing on a mapped
	 * layer is dropped silently.
	 */
	private void convertLayer(DXFLayer dxfLayer, DataSet dataSet, CheckSegmentTile checkSegmentTile, 
							NIFData nifData, CheckInfo checkedInfo, CheckInfo confirmInfo)
	{
		DXFPolyline[] polylineArray = dxfLayer.getPolylineArray();
		DXFLine[] lineArray = dxfLayer.getLineArray();
		DXFText[] textArray = dxfLayer.getTextArray();
		
		if(dataSet.nifType == NIF_TYPE_P)
		{
			if(polylineArray != null)
			{
				for (int i = 0; i < polylineArray.length; i++)
				{
					// Only closed polylines become polygons. An open one is logged at its first
					// point and not converted.
					if (polylineArray[i].isClosed())
					{
						// Builds one line type per vertex, and the array goes to addPolygon
						// together with the row's default line type.
						int[] lineType = createLineTypeArray(
							polylineArray[i], dataSet.nifLineType, checkSegmentTile, confirmInfo);
						
						// ポリゴンを出カバッファにセットする
						nifData.addPolygon(dataSet.nifLayer, dataSet.nifKeyCode, 
							dataSet.nifLineType, polylineArray[i].getCount(),
							polylineArray[i].getX(),polylineArray[i].getY(),polylineArray[i].getZ(),
							lineType, false);
					}
					else
					{
						Point3d coord = polylineArray[i].getFirstPoint();
						checkedInfo.addInfo(++consecutiveChecked, 
							dxfLayer.getDxfData().getFileName() + " レイヤ[" + dxfLayer.getLayerName() 
							+ "]のポリラインが閉じていません "
							+ Fmt.getCoord(coord, false), null, coord);
					}
						
				}
			}
		}
		else if(dataSet.nifType == NIF_TYPE_L)
		{
			if(polylineArray != null)
			{
				// For type L every polyline is emitted, whether closed or open.
				for (int i = 0; i < polylineArray.length; i++)
				{
					// ポリラインを出カバッファにセットする
					nifData.addPolyline(dataSet.nifLayer, dataSet.nifKeyCode, 
						dataSet.nifLineType, polylineArray[i].getCount(),
						polylineArray[i].getX(),polylineArray[i].getY(),
						polylineArray[i].getZ(), false);
				}
			}
			if(lineArray != null)
			{
				// The three arrays are allocated once and overwritten for each line, which becomes
				// a two-point polyline from its start to its end.
				double[] x = new double[2];
				double[] y = new double[2];
				double[] z = new double[2];
				for (int i = 0; i < lineArray.length; i++)
				{
					x[0] = lineArray[i].getInitX(); 
					y[0] = lineArray[i].getInitY(); 
					z[0] = lineArray[i].getInitZ();
					x[1] = lineArray[i].getTermX(); 
					y[1] = lineArray[i].getTermY(); 
					z[1] = lineArray[i].getTermZ();
					nifData.addPolyline(dataSet.nifLayer, dataSet.nifKeyCode, 
						dataSet.nifLineType, 2, x, y, z, false);
				}
			}
		}
		else if(dataSet.nifType == NIF_TYPE_A)
		{
			if(textArray != null)
			{
				for (int i = 0; i < textArray.length; i++)
				{
					String str = textArray[i].getString();
					// Texts that fail the ASCII check are logged with their string and not
					// emitted. Those that pass keep their vertical flag and their angle in
					// radians.
					if(StringUtil.isPrintableAscii(str, true))
					{
						boolean sateji = textArray[i].isVertical();
						double angle = textArray[i].getAngleRadian();
						
						nifData.addAnnotation(dataSet.nifLayer, dataSet.nifKeyCode,
							dataSet.nifLineType, textArray[i].getCoordX(), 
							textArray[i].getCoordY(), str, sateji, angle);
					}
					else
					{
						Point3d coord = new Point3d(textArray[i].getCoordX(), 
								textArray[i].getCoordY(), textArray[i].getCoordZ());
						checkedInfo.addInfo(++consecutiveChecked, 
							dxfLayer.getDxfData().getFileName() + " レイヤ[" + dxfLayer.getLayerName() 
							+ "]のテキスト[" + str + "]が半角以外を含んでいます "
							+ Fmt.getCoord(coord, false), null, coord);
					}
				}
			}
		}
		else if(dataSet.nifType == NIF_TYPE_AA)
		{
			if(textArray != null)
			{
				for (int i = 0; i < textArray.length; i++)
				{
					String str = textArray[i].getString();
					// Same as the A branch, except the text must pass StringUtil.isFullString.
					if(StringUtil.isFullString(str))
					{
						boolean sateji = textArray[i].isVertical();
						double angle = textArray[i].getAngleRadian();
						
						nifData.addAnnotation(dataSet.nifLayer, dataSet.nifKeyCode,
							dataSet.nifLineType, textArray[i].getCoordX(), 
							textArray[i].getCoordY(), str, sateji, angle);
					}
					else
					{
						Point3d coord = new Point3d(textArray[i].getCoordX(), 
								textArray[i].getCoordY(), textArray[i].getCoordZ());
						checkedInfo.addInfo(++consecutiveChecked, 
							dxfLayer.getDxfData().getFileName() + " レイヤ[" + dxfLayer.getLayerName() 
							+ "]のテキスト[" + str + "]が全角以外を含んでいます "
							+ Fmt.getCoord(coord, false), null, coord);
					}
				}
			}
		}
	
		// Rejects entities that the type does not accept. Polylines on A or AA layers, lines on P,
		// A or AA layers, and texts on P or L layers are each logged as checked entries.
		if((dataSet.nifType == NIF_TYPE_A || dataSet.nifType == NIF_TYPE_AA) && polylineArray != null) 
		{
			for (int i = 0; i < polylineArray.length; i++)
			{
				Point3d coord = polylineArray[i].getFirstPoint();
				checkedInfo.addInfo(++consecutiveChecked, 
					dxfLayer.getDxfData().getFileName() + " レイヤ[" + dxfLayer.getLayerName() 
					+ "]のポリラインエンティティ "
					+ Fmt.getCoord(coord, false), null, coord);
			}
		}
		if((dataSet.nifType == NIF_TYPE_P || dataSet.nifType == NIF_TYPE_A || dataSet.nifType == NIF_TYPE_AA)
			&& lineArray != null) 
		{
			double[] x = new double[2];
			double[] y = new double[2];
			double[] z = new double[2];
			for (int i = 0; i < lineArray.length; i++)
			{
				Point3d coord = new Point3d(lineArray[i].getInitX(), 
				lineArray[i].getInitY(), lineArray[i].getInitZ());
				checkedInfo.addInfo(++consecutiveChecked, 
					dxfLayer.getDxfData().getFileName() + " レイヤ[" + dxfLayer.getLayerName() 
					+ "]のラインエンティティ "
					+ Fmt.getCoord(coord, false), null, coord);
			}
		}
		if((dataSet.nifType == NIF_TYPE_P || dataSet.nifType == NIF_TYPE_L)
			&& textArray != null) 
		{
			for (int i = 0; i < textArray.length; i++)
			{
				Point3d coord = new Point3d(textArray[i].getCoordX(), 
					textArray[i].getCoordY(), textArray[i].getCoordZ());
				checkedInfo.addInfo(++consecutiveChecked, 
					dxfLayer.getDxfData().getFileName() + " レイヤ[" + dxfLayer.getLayerName() 
					+ "]のテキスト[" + textArray[i].getString() + "] "
					+ Fmt.getCoord(coord, false), null, coord);
			}
		}
	}
	
	/**
	 * Writes nifData with a Monitor shown over the frame. Returns false when the writer reports
	 * failure, or on a format error, a parsing error or OutOfMemoryError. Returns true only after
	 * the GOODNEWS line has been reported.
	 */
	private boolean saveNifFile(File fileNif, NIFData nifData, boolean license80)
	{
		LandReport landReport = appMediator.getLandReport();
		LandFrame parent = appMediator.getLandFrame();
		NIFWriter nifWriter = new NIFWriter();
		Monitor m = new Monitor(nifWriter, fileNif.getName());
		m.spawn(parent);
			
		try
		{
			if(!nifWriter.writeNifFile(
		 		fileNif.getAbsolutePath(), nifData, landReport, license80) )
		 	{
		 		return false;
		 	}
			landReport.report(Reportable.GOODNEWS, fileNif.getAbsolutePath() + "を保存しました");
		}
		catch(IncorrectFormatException e)
		{
			e.printStackTrace();
			return false;
		}
		catch(ParsingErrorException e)
		{
			e.printStackTrace();
			return false;
		}
		catch(OutOfMemoryError eo)
		{
			System.gc();
			landReport.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return false;
		}
		finally
		{
			nifWriter = null;
		}
		return true;
	}
	
	// 変換表作成
	
	/**
	 * CSVを読み取り、HashMapを作成して戻す
	 * CSVのレイヤをkeyにして、DataSetを収容する
	 *
	 */
	
	final HashMap createTable(File fileCsv)
	{
		// Row 0 is taken as the header. Rows with fewer than 6 columns, or with a blank column 1,
		// 3, 4, 5 or 6 (CSV numbering), are skipped without a message; column 2 may be blank. For
		// example, the row "road,ポリゴン,P,1,0,100" gives DataSet(road, POLYGON, P, 1, 0, 100).
		LandReport landReport = appMediator.getLandReport();
		CSVData csvData = new CSVData();
		if(!csvData.readCsvFile(fileCsv.getAbsolutePath(), fileCsv.getName(), landReport))
		{
			appMediator.showWarningDialog(MENU_NAME, "変換表CSV[" + fileCsv.getAbsolutePath()
				 + "]がリードできませんでした");
			return null;
		}
		
		HashMap result = new HashMap();
		int nRows = csvData.getRowCount();
		for(int row = 1; row < nRows; row++) // row=0はヘッダ
		{
			// 列数が足りない行はとばす
			if(csvData.getColumnCount(row) < 6) continue;
			
			// レイヤもしくはkeyが空白はキャンセル
			String dxfLayer = csvData.getString(row, 0);
			String dxfEntity = csvData.getString(row, 1);
			String nifTypeStr = csvData.getString(row, 2);
			String nifLayerStr = csvData.getString(row, 3);
			String nifLineTypeStr = csvData.getString(row, 4);
			String nifKeyCodeStr = csvData.getString(row, 5);
			
			if(dxfLayer == null || dxfLayer.length() == 0) continue;
			if(nifTypeStr == null || nifTypeStr.length() == 0) continue;
			if(nifLayerStr == null || nifLayerStr.length() == 0) continue;
			if(nifLineTypeStr == null || nifLineTypeStr.length() == 0) continue;
			if(nifKeyCodeStr == null || nifKeyCodeStr.length() == 0) continue;

			// status collects every failure in the row, so all its problems are reported, with
			// 1-based row and column numbers, before the row is rejected.
			boolean status = true;
			String dxfLayerKey = dxfLayer;
			int dxfEntityInt = DXF_ENTITY_NOT;
			int nifTypeInt = NIF_TYPE_P;
			int nifLayerInt = 0;
			int nifLineTypeInt = 0;
			int nifKeyCodeInt = 0;

			// 空白の場合は確認しない
			if(dxfEntity == null || dxfEntity.length() == 0) ; 
			else if(dxfEntity.indexOf("ポリゴン") >= 0)
			{
				dxfEntityInt = DXF_ENTITY_POLYGON;	
			}
			else if(dxfEntity.indexOf("ポリライン") >= 0)
			{
				dxfEntityInt = DXF_ENTITY_POLYLINE;
			}
			else
			{
				landReport.report(Reportable.WARNING, fileCsv.getName() + " "
				+ (row + 1) + "行2列の[" + dxfEntity + "]が空白[ポリゴン][ポリライン]以外です");
				status = false;
			}

			// The type must match exactly and case-sensitively; "p" or " P" is rejected.
			if(nifTypeStr.compareTo("P") == 0)
			{
				nifTypeInt = NIF_TYPE_P;	
			}
			else if(nifTypeStr.compareTo("L") == 0)
			{
				nifTypeInt = NIF_TYPE_L;
			}
			else if(nifTypeStr.compareTo("A") == 0)
			{
				nifTypeInt = NIF_TYPE_A;
			}
			else if(nifTypeStr.compareTo("AA") == 0)
			{
				nifTypeInt = NIF_TYPE_AA;
			}
			else
			{
				landReport.report(Reportable.WARNING,fileCsv.getName() + " "
				+ (row + 1) + "行3列の[" + nifTypeStr + "]が[P][L][A][AA]以外です");
				status = false;
			}

			// When the text is not an integer the value stays 0, so the range check below passes
			// and only the format warning appears.
			if(StringUtil.isIntegerNumber(nifLayerStr))
			{
				nifLayerInt = StringUtil.parseInt(nifLayerStr);	
			}
			else
			{
				landReport.report(Reportable.WARNING,fileCsv.getName() + " "
				+ (row + 1) + "行4列のNIF2レイヤ[" + nifLayerStr + "]が数値ではありません");
				status = false;
			}

			if(StringUtil.isIntegerNumber(nifLineTypeStr))
			{
				nifLineTypeInt = StringUtil.parseInt(nifLineTypeStr);	
			}
			else
			{
				landReport.report(Reportable.WARNING,fileCsv.getName() + " "
				+ (row + 1) + "行5列のNIF2ラインタイプ[" + nifLineTypeStr + "]が数値ではありません");
				status = false;
			}

			if(StringUtil.isIntegerNumber(nifKeyCodeStr))
			{
				nifKeyCodeInt = StringUtil.parseInt(nifKeyCodeStr);	
			}
			else
			{
				landReport.report(Reportable.WARNING,fileCsv.getName() + " " 
				+ (row + 1) + "行6列のNIF2キーコード[" + nifKeyCodeStr + "]が数値ではありません");
				status = false;
			}
			
			// NIFレイヤ、NIFラインタイプ、NIFキーコード範囲外のキャンセル
			if(nifLayerInt < 0 || 999 < nifLayerInt)
			{
				landReport.report(Reportable.WARNING,fileCsv.getName() + " " + (row + 1) 
				+ "行4列のNIF2レイヤ=" + nifLayerInt + "が範囲外です");
				status = false;
			}
			if(nifLineTypeInt < 0 || 999 < nifLineTypeInt)
			{
				landReport.report(Reportable.WARNING,fileCsv.getName() + " " + (row + 1) 
				+ "行5列のNIF2ラインタイプ=" + nifLineTypeInt + "が範囲外です");
				status = false;
			}
			if(nifKeyCodeInt < 0 || Integer.MAX_VALUE < nifKeyCodeInt)
			{
				landReport.report(Reportable.WARNING,fileCsv.getName() + " " + (row + 1) 
				+ "行6列のNIF2キーコード=" + nifKeyCodeInt + "が範囲外です");
				status = false;
			}

			// Only accepted rows are in result, so the first valid row for a layer wins and later
			// rows are rejected. A duplicate can still be accepted when the earlier row was itself
			// invalid.
			if(result.containsKey(dxfLayerKey))
			{
				landReport.report(Reportable.WARNING,fileCsv.getName() + " "
				+ (row + 1) + "行1列のレイヤ[" + dxfLayerKey + "]はすでに定義されています");
				status = false;
			}
			if(status)
			{
				result.put(dxfLayerKey, new DataSet(
					 dxfLayerKey, dxfEntityInt, nifTypeInt, nifLayerInt, nifLineTypeInt, nifKeyCodeInt));
				 landReport.report(Reportable.REPORT, "変換設定 DXFレイヤ=[" + dxfLayerKey 
				 +"] NIF2レイヤ=" + nifLayerInt + " NIF2ラインタイプ=" + nifLineTypeInt
				 + " NIF2キーコード=" + nifKeyCodeInt);
			}
		}
		// A table with no accepted row is treated like an unreadable CSV, and the run stops.
		if(result.isEmpty())
		{
			appMediator.showWarningDialog("DXFからNIF2へ変換",
				 fileCsv.getAbsolutePath() + "に有効な指定がありませんでした");
			return null;
		}
		return result;
	}
	
	/**
	 * Builds a segment index over every polyline segment and line of one layer, sized by counting
	 * segments first. For example, polylines of 5 and 3 points plus 2 lines give 4 + 2 + 2 = 8.
	 * Returns null when the layer has no polylines or lines, or no segments.
	 */
	private CheckSegmentTile createCheckSegmentTile(DXFData data, DXFLayer dxfLayer)
	{
		DXFPolyline[] polylineArray = dxfLayer.getPolylineArray();
		DXFLine[] lineArray = dxfLayer.getLineArray();	
		if(polylineArray == null && lineArray == null) return null;
	
		int maxSegment = 0;
		if(polylineArray != null) 
		{
			for (int i = 0; i < polylineArray.length; i++)
			{
				maxSegment += polylineArray[i].getCount() - 1;
			}
		}
		if(lineArray != null) maxSegment += lineArray.length;
		if(maxSegment == 0) return null;
		
		// The tile area spans the whole file's bounding box, not just this layer, so any polygon
		// of the file falls inside it.
		Rect3d rect3d = data.getBoundingBox();
		Rect2d rect2d = new Rect2d(
			rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY);
		CheckSegmentTile result = new CheckSegmentTile(rect2d, maxSegment, SEGMENT_PER_TILE);
		if(polylineArray != null) 
		{
			for (int i = 0; i < polylineArray.length; i++)
			{
				// Each entity is passed as the last argument together with its coordinates.
				result.addPolyline(polylineArray[i].getCount(), 
					polylineArray[i].getX(), polylineArray[i].getY(), polylineArray[i].getZ(), 
					polylineArray[i]);
			}
		}
		if(lineArray != null) 
		{
			for (int i = 0; i < lineArray.length; i++)
			{
				result.addSegment(
					lineArray[i].getInitX(), lineArray[i].getInitY(), lineArray[i].getInitZ(), 
					lineArray[i].getTermX(), lineArray[i].getTermY(), lineArray[i].getTermZ(), 
					lineArray[i]);
			}
		}
		return result;
	}
	
	/**
	 * Fills one entry per vertex with the default line type, then tests each segment from vertex i
	 * to j = i + 1 in X and Y only. A match sets entry i to 999 and logs a confirm entry numbered
	 * by j. For example, with 4 vertices and a match on segment 2 (vertex 1 to 2), the result is
	 * {d, 999, d, d}; the last entry always keeps the default.
	 */
	private final int[] createLineTypeArray(
		DXFPolyline polyline, int defaultLineType, CheckSegmentTile checkSegmentTile, CheckInfo confirmInfo)
	{
		int[] lineTypes = new int[polyline.getCount()];
		int i;
		for (i = 0; i < lineTypes.length; i++) lineTypes[i] = defaultLineType;
		// Without a tile (option off, or a layer other than 01 and 49) every edge keeps the
		// default.
		if(checkSegmentTile == null) return lineTypes;
		
		int num = polyline.getCount();
		double[] x = polyline.getX();
		double[] y = polyline.getY();
		double[] z = polyline.getZ();
		
		i = 0;
		for(int j = 1; j < num; j++)
		{
			if(checkSegmentTile.hasSameSegment(x[i], y[i], x[j], y[j], false))
			{
				lineTypes[i] = NIF_LINETYPE_999;
				Point3d coord1 =  new Point3d(x[i], y[i], z[i]);
				Point3d coord2 = new Point3d(x[j], y[j], z[j]);
				confirmInfo.addInfo(++consecutiveConfirm, 
					polyline.getDxfLayer().getDxfData().getFileName() + " レイヤ[" 
					+ polyline.getDxfLayer().getLayerName() 
					+ "]のポリゴンの" + j + "番目の線分のラインタイプを999にしました "
					+ Fmt.getCoord(coord1, false) + "-" + Fmt.getCoord(coord2, false), null, coord1);
			}
			i++;
		}
		return lineTypes;
	}
	
	/**
	 * Counts polylines, lines and texts; a null array counts as 0. Used only to decide whether an
	 * unmapped layer deserves a warning.
	 */
	private int countEntity(DXFLayer dxfLayer)
	{
		DXFPolyline[] polylineArray = dxfLayer.getPolylineArray();
		DXFLine[] lineArray = dxfLayer.getLineArray();
		DXFText[] textArray = dxfLayer.getTextArray();	
		int result = 0;
		if(polylineArray != null) result += polylineArray.length;
		if(lineArray != null) result += lineArray.length;
		if(textArray != null) result += textArray.length;
		return result;
	}
	
	// 内部クラス
	private class DataSet
	{
		/**
		 * One accepted CSV row, stored in the table under its DXF layer name. nifKeyCode is a
		 * long, although it is parsed and passed in as an int.
		 */
		String dxfLayer;
		int dxfEntity;
		int nifType;
		int nifLayer;
		int nifLineType;
		long nifKeyCode;
		
		/**
		 * The int key code widens to long on assignment.
		 */
		DataSet(String dxfLayer,
			int dxfEntity, int nifType, int nifLayer, int nifLineType, int nifKeyCode )
		{
			this.dxfLayer = dxfLayer;
			this.dxfEntity = dxfEntity;
			this.nifType = nifType;
			this.nifLayer = nifLayer;
			this.nifLineType = nifLineType;
			this.nifKeyCode = nifKeyCode;
		}
	}
}
