/*
 * Routes files dropped onto an AWT component to the application's file-open actions, choosing the
 * action from each file's extension. initialize attaches a drop listener to the component. Its
 * drop handler turns the dropped file list into a File array and passes it to processOpenFile,
 * which sorts the files into one list per known extension and calls one processOpen method for
 * each non-empty list. Each of those methods wraps its list in a DragAndDropInfo and then either
 * runs a fixed action or first shows a dialog whose selection picks the action; every action is
 * built with the shared AppMediator. All of this runs inside the drop callback, so the drop is
 * reported complete only after every dialog and action has returned.
 */
package ixdefen.main;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.welratro.application.geojson.GeoJsonRead0Action;

import ixdefen.file.txt.TXTEsriAsciiPointReaderUtil;
import ixdefen.main.csv.CSVOpenVerifiedResult0Action;
import ixdefen.main.csv.CSVOpenVerticalLine0Action;
import ixdefen.main.dem.DEM0ReadAction;
import ixdefen.main.dem.DEM1ReadAction;
import ixdefen.main.dem.DEM2ReadAction;
import ixdefen.main.dm.DMReadAction;
import ixdefen.main.dxf.DXFReadAction;
import ixdefen.main.edem.EDEMOpenToDem0Action;
import ixdefen.main.edem.EDEMOpenToShp0Action;
import ixdefen.main.gc5.GC5OpenGc5Action;
import ixdefen.main.gc6.GC6OpenGc6Action;
import ixdefen.main.gml.city.CityGmlOpen0Action;
import ixdefen.main.gml.city.CityGmlOpen1Action;
import ixdefen.main.image.ImageReadPictureExifAction;
import ixdefen.main.image.ImageReadTiffAction;
import ixdefen.main.jpgis.JPGISReadAction;
import ixdefen.main.kml.KMLRead0Action;
import ixdefen.main.las.LASOpenPart0Action;
import ixdefen.main.lem.LEMReadAction;
import ixdefen.main.lem.LEMReadToImageAction;
import ixdefen.main.lf2.LF2ReadAction;
import ixdefen.main.lod.LODReadLodAction;
import ixdefen.main.mem.MEMOpen1Action;
import ixdefen.main.nif.NIFReadAction;
import ixdefen.main.nmea0183.NMEA0183OpenToShp0Action;
import ixdefen.main.obj.OBJReadAction;
import ixdefen.main.ply.PLYOpenVertex0Action;
import ixdefen.main.rnd.RNDOpenToDem0Action;
import ixdefen.main.rnd.RNDOpenToShp0Action;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.sim.SIMReadAction;
import ixdefen.main.sl2.SL2Open0Action;
import ixdefen.main.sl2.SL2OpenToShp0Action;
import ixdefen.main.stl.STLReadAsTinTxt0Action;
import ixdefen.main.tif.TIFOpenElevation0Action;
import ixdefen.main.tin.TINOpenDxf0Action;
import ixdefen.main.tin.TINOpenDxf1Action;
import ixdefen.main.tin.TINOpenObj0Action;
import ixdefen.main.tin.TINOpenTxt0Action;
import ixdefen.main.tin.TINOpenWrl0Action;
import ixdefen.main.txt.TXTOpenEsriAsciiRaster0Action;
import ixdefen.main.xml.LandXmlOpenPart0Action;
import ixdefen.swing.DialogUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

/**
 * 土地の管理人<br>
 * ドラッグ＆ドロップ処理
 */
public class DragAndDropProcess {
	/**
	 * Passed to every action created here and used to find the frame that each choice dialog is
	 * centered on. It is set once in the constructor and is not reassigned anywhere in this class.
	 */
	private AppMediator appMediator;

	/**
	 * 土地の管理人<br>
	 * ドラッグ＆ドロップ処理
	 */
	DragAndDropProcess(AppMediator appMediator) {
		// Only stores the mediator; no component receives drops until initialize is called.
		this.appMediator = appMediator;
	}
	/**
	 * Makes the given component accept copy drops. The DropTarget is not kept in a field: its
	 * constructor registers it on the component, which holds the reference, and the final true
	 * makes it active at once.
	 */
	void initialize(Component component) {
		Chk.wrt("DragAndDropProcess::initialize component " + component.toString());
		// The listener holds no state of its own; as an inner class it calls back into this
		// instance's processOpenFile.
		DataSet dataSet = new DataSet();
		new DropTarget(component, DnDConstants.ACTION_COPY, dataSet, true);
	}

	/**
	 * Sorts the dropped files by extension, then opens each group in turn. A null array is logged
	 * and ignored. Files without an extension, or with one not tested below, are skipped with no
	 * message. The lists are local, so nothing carries over from one drop to the next.
	 */
	private void processOpenFile(File[] selectedFile) {
		if (selectedFile == null) {
			Chk.wrt("DragAndDropProcess::processOpen null file");
			return;
		}
		Chk.wrt("DragAndDropProcess::processOpen file " + selectedFile.length);
		ArrayList<File> fileAsc = new ArrayList<File>();
		ArrayList<File> fileCsv = new ArrayList<File>();
		ArrayList<File> fileDat = new ArrayList<File>();
		ArrayList<File> fileDem = new ArrayList<File>();
		ArrayList<File> fileDm = new ArrayList<File>();
		ArrayList<File> fileDxf = new ArrayList<File>();
		ArrayList<File> fileEdem = new ArrayList<File>();
		ArrayList<File> fileGc3 = new ArrayList<File>();
		ArrayList<File> fileGc5 = new ArrayList<File>();
		ArrayList<File> fileGc6 = new ArrayList<File>();
		ArrayList<File> fileGeojson = new ArrayList<File>();
		ArrayList<File> fileGml = new ArrayList<File>();
		ArrayList<File> fileHed = new ArrayList<File>();
		ArrayList<File> fileJpg = new ArrayList<File>();
		ArrayList<File> fileKih = new ArrayList<File>();
		ArrayList<File> fileKml = new ArrayList<File>();
		ArrayList<File> fileLas = new ArrayList<File>();
		ArrayList<File> fileLem = new ArrayList<File>();
		ArrayList<File> fileLod = new ArrayList<File>();
		ArrayList<File> fileMem = new ArrayList<File>();
		ArrayList<File> fileNmea = new ArrayList<File>();
		ArrayList<File> fileObj = new ArrayList<File>();
		ArrayList<File> fileRnd = new ArrayList<File>();
		ArrayList<File> filePly = new ArrayList<File>();
		ArrayList<File> filePng = new ArrayList<File>();
		ArrayList<File> fileShp = new ArrayList<File>();
		ArrayList<File> fileSim = new ArrayList<File>();
		ArrayList<File> fileSlm = new ArrayList<File>();
		ArrayList<File> fileSl2 = new ArrayList<File>();
		ArrayList<File> fileStl = new ArrayList<File>();
		ArrayList<File> fileTif = new ArrayList<File>();
		ArrayList<File> fileTxt = new ArrayList<File>();
		ArrayList<File> fileWrl = new ArrayList<File>();
		ArrayList<File> fileXml = new ArrayList<File>();
		ArrayList<File> fileXyz = new ArrayList<File>();

		// Extensions are compared without regard to case, so "Site.TIF" and "site.tiff" both land
		// in fileTif. Every test checks equality with a different word, so each file lands in at
		// most one list even though the tests are separate ifs rather than else-ifs.
		for (int loop = 0; loop < selectedFile.length; loop++) {
			String extension = StringUtil.getExtension(selectedFile[loop].getName());
			// Skipping here means compareToIgnoreCase is never called on a null extension.
			if (extension == null || extension.length() == 0) {
				continue;
			}
			if (extension.compareToIgnoreCase("asc") == 0) {
				fileAsc.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("csv") == 0) {
				fileCsv.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("dat") == 0) {
				fileDat.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("dem") == 0) {
				fileDem.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("dm") == 0) {
				fileDm.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("dxf") == 0) {
				fileDxf.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("edem") == 0) {
				fileEdem.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("gc3") == 0) {
				fileGc3.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("gc5") == 0) {
				fileGc5.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("gc6") == 0) {
				fileGc6.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("geojson") == 0) {
				fileGeojson.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("gml") == 0) {
				fileGml.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("hed") == 0) {
				fileHed.add(selectedFile[loop]);
			}
			// Two spellings share one list and therefore one dialog; kml/kmz and tif/tiff below
			// are handled the same way.
			if (extension.compareToIgnoreCase("jpg") == 0
			|| extension.compareToIgnoreCase("jpeg") == 0) {
				fileJpg.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("kih") == 0) {
				fileKih.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("kml") == 0
			|| extension.compareToIgnoreCase("kmz") == 0) {
				fileKml.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("las") == 0) {
				fileLas.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("lem") == 0) {
				fileLem.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("lod") == 0) {
				fileLod.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("mem") == 0) {
				fileMem.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("nmea") == 0) {
				fileNmea.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("obj") == 0) {
				fileObj.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("rnd") == 0) {
				fileRnd.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("ply") == 0) {
				filePly.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("png") == 0) {
				filePng.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("shp") == 0) {
				fileShp.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("sim") == 0) {
				fileSim.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("slm") == 0) {
				fileSlm.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("sl2") == 0) {
				fileSl2.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("stl") == 0) {
				fileStl.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("tif") == 0
			|| extension.compareToIgnoreCase("tiff") == 0) {
				fileTif.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("txt") == 0) {
				fileTxt.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("wrl") == 0) {
				fileWrl.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("xml") == 0) {
				fileXml.add(selectedFile[loop]);
			}
			if (extension.compareToIgnoreCase("xyz") == 0) {
				fileXyz.add(selectedFile[loop]);
			}
		}

		// Groups are opened in this fixed order, with one call per non-empty group, and each call
		// may show its own dialog. Dropping a .csv, a .dxf and a .tif together can therefore show
		// three dialogs one after another. This order differs slightly from the sorting order
		// above: dem comes before dat, and ply and png come before rnd. Cancelling one group's
		// dialog ends only that group; the groups after it are still opened.
		if (!fileAsc.isEmpty()) {
			processOpenAsc(fileAsc);
		}
		if (!fileCsv.isEmpty()) {
			processOpenCsv(fileCsv);
		}
		if (!fileDem.isEmpty()) {
			processOpenDem(fileDem);
		}
		if (!fileDat.isEmpty()) {
			processOpenDat(fileDat);
		}
		if (!fileDm.isEmpty()) {
			processOpenDm(fileDm);
		}
		if (!fileDxf.isEmpty()) {
			processOpenDxf(fileDxf);
		}
		if (!fileEdem.isEmpty()) {
			processOpenEdem(fileEdem);
		}
		if (!fileGc3.isEmpty()) {
			processOpenGc3(fileGc3);
		}
		if (!fileGc5.isEmpty()) {
			processOpenGc5(fileGc5);
		}
		if (!fileGc6.isEmpty()) {
			processOpenGc6(fileGc6);
		}
		if (!fileGeojson.isEmpty()) {
			processOpenGeojson(fileGeojson);
		}
		if (!fileGml.isEmpty()) {
			processOpenGml(fileGml);
		}
		if (!fileHed.isEmpty()) {
			processOpenHed(fileHed);
		}
		if (!fileJpg.isEmpty()) {
			processOpenJpg(fileJpg);
		}
		if (!fileKih.isEmpty()) {
			processOpenKih(fileKih);
		}
		if (!fileKml.isEmpty()) {
			processOpenKml(fileKml);
		}
		if (!fileLas.isEmpty()) {
			processOpenLas(fileLas);
		}
		if (!fileLem.isEmpty()) {
			processOpenLem(fileLem);
		}
		if (!fileLod.isEmpty()) {
			processOpenLod(fileLod);
		}
		if (!fileMem.isEmpty()) {
			processOpenMem(fileMem);
		}
		if (!fileNmea.isEmpty()) {
			processOpenNmea(fileNmea);
		}
		if (!fileObj.isEmpty()) {
			processOpenObj(fileObj);
		}
		if (!filePly.isEmpty()) {
			processOpenPly(filePly);
		}
		if (!filePng.isEmpty()) {
			processOpenPng(filePng);
		}
		if (!fileRnd.isEmpty()) {
			processOpenRnd(fileRnd);
		}
		if (!fileShp.isEmpty()) {
			processOpenShp(fileShp);
		}
		if (!fileSim.isEmpty()) {
			processOpenSim(fileSim);
		}
		if (!fileSlm.isEmpty()) {
			processOpenSlm(fileSlm);
		}
		if (!fileSl2.isEmpty()) {
			processOpenSl2(fileSl2);
		}
		if (!fileStl.isEmpty()) {
			processOpenStl(fileStl);
		}
		if (!fileTif.isEmpty()) {
			processOpenTif(fileTif);
		}
		if (!fileTxt.isEmpty()) {
			processOpenTxt(fileTxt);
		}
		if (!fileWrl.isEmpty()) {
			processOpenWrl(fileWrl);
		}
		if (!fileXml.isEmpty()) {
			processOpenXml(fileXml);
		}
		if (!fileXyz.isEmpty()) {
			processOpenXyz(fileXyz);
		}
	}
	
	/**
	 * Drop listener created by initialize. The four drag callbacks do nothing, so all checking
	 * happens in drop when the files are released.
	 */
	private class DataSet implements DropTargetListener {
		@Override
		public void dragEnter(DropTargetDragEvent event) {
		}
		@Override
		public void dragExit(DropTargetEvent event) {
		}
		@Override
		public void dragOver(DropTargetDragEvent event) {
		}
		@Override
		public void dropActionChanged(DropTargetDragEvent event) {
		}
		@Override
		public void drop(DropTargetDropEvent dtde) {
			// Only drops that offer a Java file list are taken; any other drop is rejected.
			if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				// The drop is accepted before the transferable's data is read, as the AWT
				// drag-and-drop sequence requires.
				dtde.acceptDrop(DnDConstants.ACTION_COPY);
				Transferable tra = dtde.getTransferable();
				List<File> list = null;

				// If reading the data throws, the error is logged, list stays null and nothing is
				// opened, but the drop is still marked complete below.
				try {
					// The cast does not check element types at run time; the instanceof test below
					// is what keeps only File entries.
					list = (List<File>) tra.getTransferData(DataFlavor.javaFileListFlavor);
				} catch (UnsupportedFlavorException e) {
					ErrorLog.println("DragAndDropProcess::dataSet::drop UnsupportedFlavorException");
					e.printStackTrace();
				} catch (IOException e) {
					ErrorLog.println("DragAndDropProcess::dataSet::drop IOException");
					e.printStackTrace();
				}

				// An empty or unreadable list opens nothing.
				if (list != null && list.isEmpty() == false) {
					// ドラッグ&ドロップでselectedFile追加
					int total = list.size();
					// Sized to the dropped count, but it ends up shorter when some entries are not
					// File objects. For example, a list of three with one non-File entry gives two
					// files.
					ArrayList<File> droppedFiles = new ArrayList<File>(total);
					for (int loop = 0; loop < total; loop++) {
						Object obj = list.get(loop);
						if (obj instanceof File) {
							droppedFiles.add((File)obj);
						}
					}
					if (droppedFiles.isEmpty() == false) {
						// toArray returns Object[], so the elements are copied into a File[] of
						// the same length. The copy succeeds because every element has already
						// passed the File check.
						Object[] array = droppedFiles.toArray();
						File[] selectedFile = new File[array.length];
						System.arraycopy(array, 0, selectedFile, 0, array.length);
						// Every dialog and action for this drop runs before this call returns.
						processOpenFile(selectedFile);
					}
				}
				// Marked successful whenever the file-list flavor was offered, whether or not any
				// file was actually opened.
				dtde.dropComplete(true);
			} else {
				dtde.rejectDrop();
			}
		}
	}
	/**
	 * ASCII raster files go straight to the Esri ASCII raster action with no dialog. The null
	 * check is the empty-group guard that most methods below share through createDragAndDropInfo.
	 */
	private void processOpenAsc(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		TXTOpenEsriAsciiRaster0Action action = new TXTOpenEsriAsciiRaster0Action("開く EsriASCIIラスター", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * Asks which reader to use for .csv files. updateIni(true) runs before the dialog is shown,
	 * and updateIni(false) runs only after the user confirms with OK; a cancel returns before that
	 * second call and before any action is built. The is_ methods are tested in order and the
	 * first true one wins. If none is true, nothing is opened and nothing is logged.
	 */
	private void processOpenCsv(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		DragAndDropCsvDialog dialog = new DragAndDropCsvDialog();
		dialog.updateIni(true);
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, appMediator.getLandFrame());
		dialog.setVisible(true);
		if (dialog.isOk() == false) {
			return;
		}
		dialog.updateIni(false);
		if (dialog.is_DEM0ReadAction()) {
			DEM0ReadAction action = new DEM0ReadAction("開く DEM(中規模データ)", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_DEM2ReadAction()) {
			DEM2ReadAction action = new DEM2ReadAction("開く DEMファイル", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_CSVOpenVerticalLine0Action()) {
			CSVOpenVerticalLine0Action action = new CSVOpenVerticalLine0Action("開く CSV(複数のZ)", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_CSVOpenVerifiedResult0Action()) {
			CSVOpenVerifiedResult0Action action = new CSVOpenVerifiedResult0Action("開く CSV(検査結果)", appMediator);
			action.actionPerformed(dragAndDropInfo);
		}
	}
	/**
	 * Chooses a reader for .dat files, either by content or through a dialog. Unlike csv, a
	 * confirmed dialog with no recognized choice is logged as unknown.
	 */
	private void processOpenDat(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		// Only the first file is inspected, and its result decides for the whole group. If it
		// passes isEsriAsciiPoint, every .dat file goes to the raster action without a dialog,
		// even files that would not pass on their own.
		if (TXTEsriAsciiPointReaderUtil.isEsriAsciiPoint(dragAndDropInfo.getSelectedFileFirst())) {
			TXTOpenEsriAsciiRaster0Action action = new TXTOpenEsriAsciiRaster0Action("開く EsriASCIIラスター", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else {
			DragAndDropDatDialog dialog = new DragAndDropDatDialog();
			dialog.updateIni(true);
			dialog.pack();
			DialogUtil.setLocationToCenter(dialog, appMediator.getLandFrame());
			dialog.setVisible(true);
			if (dialog.isOk() == false) {
				return;
			}
			dialog.updateIni(false);
			if (dialog.is_NIF2ReadAction()) {
				NIFReadAction action = new NIFReadAction(appMediator);
				action.actionPerformed(dragAndDropInfo);
			} else if (dialog.is_DEM0ReadAction()) {
				DEM0ReadAction action = new DEM0ReadAction("開く DEM(中規模データ)", appMediator);
				action.actionPerformed(dragAndDropInfo);
			} else if (dialog.is_DEM2ReadAction()) {
				DEM2ReadAction action = new DEM2ReadAction("開く DEMファイル", appMediator);
				action.actionPerformed(dragAndDropInfo);
			} else {
				ErrorLog.println("DragAndDropProcess::processOpenDat unknown ");
			}
		}
	}
	/**
	 * Same dialog sequence as csv with two readers. A confirmed dialog where neither is_ method is
	 * true opens nothing and logs nothing.
	 */
	private void processOpenDem(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		DragAndDropDemDialog dialog = new DragAndDropDemDialog();
		dialog.updateIni(true);
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, appMediator.getLandFrame());
		dialog.setVisible(true);
		if (dialog.isOk() == false) {
			return;
		}
		dialog.updateIni(false);
		if (dialog.is_DEM0ReadAction()) {
			DEM0ReadAction action = new DEM0ReadAction("開く DEM(中規模データ)", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_DEM1ReadAction()) {
			DEM1ReadAction action = new DEM1ReadAction(appMediator);
			action.actionPerformed(dragAndDropInfo);
		}
	}
	/**
	 * .dm files always use DMReadAction; .kih files below use the same action.
	 */
	private void processOpenDm(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		DMReadAction action = new DMReadAction("開く DM・拡張DM", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * Builds the DragAndDropInfo inline with the same empty check and array copy as
	 * createDragAndDropInfo, then lets a dialog choose among three DXF and TIN readers.
	 */
	private void processOpenDxf(ArrayList<File> selectedFile) {
		if (selectedFile == null || selectedFile.isEmpty()) {
			return;
		}
		Object[] array = selectedFile.toArray();
		File[] stringArray = new File[array.length];
		System.arraycopy(array, 0, stringArray, 0, array.length);
		
		DragAndDropInfo dragAndDropInfo = new DragAndDropInfo(stringArray);
		
		DragAndDropDxfDialog dialog = new DragAndDropDxfDialog();
		dialog.updateIni(true);
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, appMediator.getLandFrame());
		dialog.setVisible(true);
		if (dialog.isOk() == false) {
			return;
		}
		dialog.updateIni(false);
		if (dialog.is_DXFReadAction()) {
			DXFReadAction action = new DXFReadAction("開く DXF", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_TINOpenDxf0Action()) {
			TINOpenDxf0Action action = new TINOpenDxf0Action("開く TIN(.dxf)", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_TINOpenDxf1Action()) {
			TINOpenDxf1Action action = new TINOpenDxf1Action("開く TIN(.dxf) レイヤ別表示", appMediator);
			action.actionPerformed(dragAndDropInfo);
		}
	}
	/**
	 * A dialog picks one of the two E-DEM actions; cancel or no choice opens nothing.
	 */
	private void processOpenEdem(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		DragAndDropEdemDialog dialog = new DragAndDropEdemDialog();
		dialog.updateIni(true);
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, appMediator.getLandFrame());
		dialog.setVisible(true);
		if (dialog.isOk() == false) {
			return;
		}
		dialog.updateIni(false);
		if (dialog.is_EDEMOpenToShp0Action()) {
			EDEMOpenToShp0Action action = new EDEMOpenToShp0Action("開く E-DEM(.edem)shp", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_EDEMOpenToDem0Action()) {
			EDEMOpenToDem0Action action = new EDEMOpenToDem0Action("開く E-DEM(.edem)dem", appMediator);
			action.actionPerformed(dragAndDropInfo);
		}
	}
	/**
	 * .gc3 files are opened with MatrixInfoAction, with no dialog.
	 */
	private void processOpenGc3(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		MatrixInfoAction action = new MatrixInfoAction("視線情報開く", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * .gc5 files always use GC5OpenGc5Action, which is built with the mediator only.
	 */
	private void processOpenGc5(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		GC5OpenGc5Action action = new GC5OpenGc5Action(appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * .gc6 files always use GC6OpenGc6Action.
	 */
	private void processOpenGc6(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		GC6OpenGc6Action action = new GC6OpenGc6Action("開く TIN(.gc6)", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * .geojson files always use GeoJsonRead0Action.
	 */
	private void processOpenGeojson(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		GeoJsonRead0Action action = new GeoJsonRead0Action("開く GeoJSON(.geojson)", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * A dialog picks one of the two CityGML actions; no choice opens nothing.
	 */
	private void processOpenGml(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		DragAndDropGmlDialog dialog = new DragAndDropGmlDialog();
		dialog.updateIni(true);
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, appMediator.getLandFrame());
		dialog.setVisible(true);
		if (dialog.isOk() == false) {
			return;
		}
		dialog.updateIni(false);
		if (dialog.is_CityGmlOpen0Action()) {
			CityGmlOpen0Action action = new CityGmlOpen0Action("開く CityGML(.gml)", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_CityGmlOpen1Action()) {
			CityGmlOpen1Action action = new CityGmlOpen1Action("開く CityGML(.gml)DM", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} 
	}
	/**
	 * .hed files are opened with LF2ReadAction, with no dialog.
	 */
	private void processOpenHed(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		LF2ReadAction action = new LF2ReadAction("開く 地籍フォーマット2000", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * .jpg and .jpeg files get a dialog offering ImageReadTiffAction or
	 * ImageReadPictureExifAction. By contrast, .png files below always take ImageReadTiffAction.
	 */
	private void processOpenJpg(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		DragAndDropJpgDialog dialog = new DragAndDropJpgDialog();
		dialog.updateIni(true);
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, appMediator.getLandFrame());
		dialog.setVisible(true);
		if (dialog.isOk() == false) {
			return;
		}
		dialog.updateIni(false);
		if (dialog.is_ImageReadTiffAction()) {
			ImageReadTiffAction action = new ImageReadTiffAction("開く オルソ(2D表示)", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_ImageReadPictureExifAction()) {
			ImageReadPictureExifAction action = new ImageReadPictureExifAction("開く 写真Exif", appMediator);
			action.actionPerformed(dragAndDropInfo);
		}
	}
	/**
	 * Uses the same action and title as .dm. The two groups are still opened by separate calls, so
	 * a drop containing both kinds runs DMReadAction twice.
	 */
	private void processOpenKih(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		DMReadAction action = new DMReadAction("開く DM・拡張DM", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * .kml and .kmz files share this one action, since both were sorted into fileKml.
	 */
	private void processOpenKml(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		KMLRead0Action action = new KMLRead0Action("開く KML(.kml .kmz)", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * Builds the info inline, exactly as createDragAndDropInfo would, and opens the group with the
	 * LAS action without a dialog.
	 */
	private void processOpenLas(ArrayList<File> selectedFile) {
		if (selectedFile == null || selectedFile.isEmpty()) {
			return;
		}
		Object[] array = selectedFile.toArray();
		File[] stringArray = new File[array.length];
		System.arraycopy(array, 0, stringArray, 0, array.length);
		
		DragAndDropInfo dragAndDropInfo = new DragAndDropInfo(stringArray);
		LASOpenPart0Action action = new LASOpenPart0Action("開く LAS(.las)", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * A dialog picks between the two LEM actions; no choice opens nothing.
	 */
	private void processOpenLem(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		DragAndDropLemDialog dialog = new DragAndDropLemDialog();
		dialog.updateIni(true);
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, appMediator.getLandFrame());
		dialog.setVisible(true);
		if (dialog.isOk() == false) {
			return;
		}
		dialog.updateIni(false);
		if (dialog.is_LEMReadAction()) {
			LEMReadAction action = new LEMReadAction("開く LEM", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_LEMReadToImageAction()) {
			LEMReadToImageAction action = new LEMReadToImageAction("開く LEM(画像表示)", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} 
	}
	/**
	 * Opens only the .lod files whose names carry the ".0000.lod" marker; the remaining .lod files
	 * of the drop are ignored.
	 */
	private void processOpenLod(ArrayList<File> selectedFile) {
		if (selectedFile == null || selectedFile.isEmpty()) {
			return;
		}
		// ファイル名に".0000.lod"を含むファイルのみ対象
		ArrayList<File> lodFiles = new ArrayList<File>();
		int total = selectedFile.size();
		for (int loop = 0; loop < total; loop++) {
			File file = selectedFile.get(loop);
			// indexOf(...) > 0 needs the marker to appear after at least one character, and the
			// match is case-sensitive even though the extension test was not. For example,
			// "area.0000.lod" (index 4) is kept, while "area.0001.lod" (-1), "A.0000.LOD" (-1) and
			// a file named exactly ".0000.lod" (index 0) are all dropped.
			if (file.getName().indexOf(".0000.lod") > 0) {
				lodFiles.add(file);
			}
		}
		// If no file survived the ".0000.lod" filter, lodFiles is empty, createDragAndDropInfo returns
		// null and nothing is opened, with no message.
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(lodFiles);
		if (dragAndDropInfo == null) {
			return;
		}
		LODReadLodAction action = new LODReadLodAction("開く LOD(.lod)", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * .mem files always use MEMOpen1Action.
	 */
	private void processOpenMem(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		MEMOpen1Action action = new MEMOpen1Action("開く 数値地図50mメッシュ(標高)(.mem)", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * .nmea files always use NMEA0183OpenToShp0Action.
	 */
	private void processOpenNmea(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		NMEA0183OpenToShp0Action action = new NMEA0183OpenToShp0Action("開く NMEA0183(GGA)", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * A dialog picks between OBJReadAction and the TIN reader for .obj files.
	 */
	private void processOpenObj(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		DragAndDropObjDialog dialog = new DragAndDropObjDialog();
		dialog.updateIni(true);
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, appMediator.getLandFrame());
		dialog.setVisible(true);
		if (dialog.isOk() == false) {
			return;
		}
		dialog.updateIni(false);
		if (dialog.is_OBJReadAction()) {
			OBJReadAction action = new OBJReadAction("参照 Wavefront(.obj)", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_TINOpenObj0Action()) {
			TINOpenObj0Action action = new TINOpenObj0Action("開く TIN(.obj)", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} 
	}
	/**
	 * .ply files always use PLYOpenVertex0Action.
	 */
	private void processOpenPly(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		PLYOpenVertex0Action action = new PLYOpenVertex0Action("開く PLY(.ply)", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * .png files skip the dialog and take ImageReadTiffAction, the first choice offered for jpg
	 * and tif files.
	 */
	private void processOpenPng(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		ImageReadTiffAction action = new ImageReadTiffAction("開く オルソ(2D表示)", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * A dialog picks between the two RND actions; no choice opens nothing.
	 */
	private void processOpenRnd(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		DragAndDropRndDialog dialog = new DragAndDropRndDialog();
		dialog.updateIni(true);
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, appMediator.getLandFrame());
		dialog.setVisible(true);
		if (dialog.isOk() == false) {
			return;
		}
		dialog.updateIni(false);
		if (dialog.is_RNDOpenToDem0Action()) {
			RNDOpenToDem0Action action = new RNDOpenToDem0Action("開く RND(.rnd)dem", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_RNDOpenToShp0Action()) {
			RNDOpenToShp0Action action = new RNDOpenToShp0Action("開く RND(.rnd)shp", appMediator);
			action.actionPerformed(dragAndDropInfo);
		}
	}
	/**
	 * Builds the info inline and opens it with SHPReadAction. The third constructor argument is
	 * false here; its effect is defined in SHPReadAction.
	 */
	private void processOpenShp(ArrayList<File> selectedFile) {
		if (selectedFile == null || selectedFile.isEmpty()) {
			return;
		}
		Object[] array = selectedFile.toArray();
		File[] stringArray = new File[array.length];
		System.arraycopy(array, 0, stringArray, 0, array.length);
		
		DragAndDropInfo dragAndDropInfo = new DragAndDropInfo(stringArray);
		SHPReadAction action = new SHPReadAction("開く シェープファイル", appMediator, false);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * Builds the info inline and opens it with SIMReadAction, with no dialog.
	 */
	private void processOpenSim(ArrayList<File> selectedFile) {
		if (selectedFile == null || selectedFile.isEmpty()) {
			return;
		}
		Object[] array = selectedFile.toArray();
		File[] stringArray = new File[array.length];
		System.arraycopy(array, 0, stringArray, 0, array.length);
		
		DragAndDropInfo dragAndDropInfo = new DragAndDropInfo(stringArray);
		SIMReadAction action = new SIMReadAction(appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * A dialog picks between the two SL2 actions; no choice opens nothing.
	 */
	private void processOpenSl2(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		DragAndDropSl2Dialog dialog = new DragAndDropSl2Dialog();
		dialog.updateIni(true);
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, appMediator.getLandFrame());
		dialog.setVisible(true);
		if (dialog.isOk() == false) {
			return;
		}
		dialog.updateIni(false);
		if (dialog.is_SL2Open0Action()) {
			SL2Open0Action action = new SL2Open0Action("開く SL2(.sl2)", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_SL2OpenToShp0Action()) {
			SL2OpenToShp0Action action = new SL2OpenToShp0Action("開く SL2(.sl2)shp", appMediator);
			action.actionPerformed(dragAndDropInfo);
		}
	}
	/**
	 * .slm files always use SLMReadAction, built with the mediator only.
	 */
	private void processOpenSlm(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		SLMReadAction action = new SLMReadAction(appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * .stl files always go to STLReadAsTinTxt0Action.
	 */
	private void processOpenStl(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		STLReadAsTinTxt0Action action = new STLReadAsTinTxt0Action("開く TIN(.stl)", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * A dialog picks between the image action and the elevation action for .tif and .tiff files.
	 */
	private void processOpenTif(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		DragAndDropTifDialog dialog = new DragAndDropTifDialog();
		dialog.updateIni(true);
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, appMediator.getLandFrame());
		dialog.setVisible(true);
		if (dialog.isOk() == false) {
			return;
		}
		dialog.updateIni(false);
		if (dialog.is_ImageReadTiffAction()) {
			ImageReadTiffAction action = new ImageReadTiffAction("開く オルソ(2D表示)", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_TIFOpenElevation0Action()) {
			TIFOpenElevation0Action action = new TIFOpenElevation0Action("開く TIFF(標高)", appMediator);
			action.actionPerformed(dragAndDropInfo);
		}
	}
	/**
	 * Follows the same flow as processOpenDat, but the dialog's third choice is the TIN text
	 * reader instead of NIF, and an unmatched choice is logged as unknown.
	 */
	private void processOpenTxt(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		// As with .dat, only the first file decides whether the whole group skips the dialog and
		// goes to the raster action.
		if (TXTEsriAsciiPointReaderUtil.isEsriAsciiPoint(dragAndDropInfo.getSelectedFileFirst())) {
			TXTOpenEsriAsciiRaster0Action action = new TXTOpenEsriAsciiRaster0Action("開く EsriASCIIラスター", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else {
			DragAndDropTxtDialog dialog = new DragAndDropTxtDialog();
			dialog.updateIni(true);
			dialog.pack();
			DialogUtil.setLocationToCenter(dialog, appMediator.getLandFrame());
			dialog.setVisible(true);
			if (dialog.isOk() == false) {
				return;
			}
			dialog.updateIni(false);
			if (dialog.is_DEM0ReadAction()) {
				DEM0ReadAction action = new DEM0ReadAction("開く DEM(中規模データ)", appMediator);
				action.actionPerformed(dragAndDropInfo);
			} else if (dialog.is_DEM2ReadAction()) {
				DEM2ReadAction action = new DEM2ReadAction("開く DEMファイル", appMediator);
				action.actionPerformed(dragAndDropInfo);
			} else if (dialog.is_TINReadAction()) {
				TINOpenTxt0Action action = new TINOpenTxt0Action("開く TIN(.txt)", appMediator);
				action.actionPerformed(dragAndDropInfo);
			} else {
				ErrorLog.println("DragAndDropProcess::processOpenTxt unknown ");
			}
		}
	}
	/**
	 * .wrl files always go to TINOpenWrl0Action.
	 */
	private void processOpenWrl(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		TINOpenWrl0Action action = new TINOpenWrl0Action("開く TIN(.wrl)", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * A dialog picks between LandXmlOpenPart0Action and JPGISReadAction; no choice opens nothing.
	 */
	private void processOpenXml(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		DragAndDropXmlDialog dialog = new DragAndDropXmlDialog();
		dialog.updateIni(true);
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, appMediator.getLandFrame());
		dialog.setVisible(true);
		if (dialog.isOk() == false) {
			return;
		}
		dialog.updateIni(false);
		if (dialog.is_LandXmlOpenPart0Action()) {
			LandXmlOpenPart0Action action = new LandXmlOpenPart0Action(appMediator);
			action.actionPerformed(dragAndDropInfo);
		} else if (dialog.is_JPGISReadAction()) {
			JPGISReadAction action = new JPGISReadAction("開く JPGIS-XML", appMediator);
			action.actionPerformed(dragAndDropInfo);
		} 
	}
	/**
	 * .xyz files skip any dialog and go to DEM0ReadAction, the reader also offered in the csv,
	 * dat, dem and txt dialogs.
	 */
	private void processOpenXyz(ArrayList<File> selectedFile) {
		DragAndDropInfo dragAndDropInfo = createDragAndDropInfo(selectedFile);
		if (dragAndDropInfo == null) {
			return;
		}
		DEM0ReadAction action = new DEM0ReadAction("開く DEM(中規模データ)", appMediator);
		action.actionPerformed(dragAndDropInfo);
	}
	/**
	 * Wraps one group in a DragAndDropInfo, or returns null for a null or empty list, which every
	 * caller treats as "open nothing". The files are copied into a new File array, so the info
	 * does not share the array with the list.
	 */
	private DragAndDropInfo createDragAndDropInfo(ArrayList<File> selectedFile) {
		if (selectedFile == null || selectedFile.isEmpty()) {
			return null;
		}
		Object[] array = selectedFile.toArray();
		File[] stringArray = new File[array.length];
		System.arraycopy(array, 0, stringArray, 0, array.length);
		return new DragAndDropInfo(stringArray);
	}
}
