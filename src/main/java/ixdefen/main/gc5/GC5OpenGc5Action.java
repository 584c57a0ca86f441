/*
 * Lets the user choose a GC5 file, which is a zip archive, then reads its entries into data cells
 * and a table, and adds the result to the scene and the tree model. processDialog must succeed
 * first: process02 later reads the file still selected in the reused chooser. The chooser and its
 * accessory panel are built on the first dialog and then kept, so the panel's expanding ratio used
 * in process03 and process04 comes from the most recent dialog. Reading runs from process00
 * through process01, process02 (archive and root-name check), process03 (version, box and cell
 * grouping) and process04 (scene rectangle and tree node).
 */
package ixdefen.main.gc5;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;

import ixdefen.file.gc5.GC5FileFilter;
import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.file.zip.ZIPUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class GC5OpenGc5Action extends WelraTroAction {
	
	private static final long serialVersionUID = 1L;

	/* menuName */
	private static final String MENU_NAME = "開く TIN(.0000.gc5)";
	
	/* jFileChooser */
	private JFileChooser jFileChooser;
	
	/* gc5OpenGc5Panel */
	private GC5OpenGc5Panel gc5OpenGc5Panel;
	
	public GC5OpenGc5Action(AppMediator appMediator0) {
		super(MENU_NAME, appMediator0);
	}
	
	// [open]メニューが選択されたとき、値を設定するためのダイアログを表示する。
	@Override
	public boolean processDialog() {
		// A null argument means no dropped files, so the chooser opens on its remembered
		// directory.
		return this.processDialog(null);
	}
	
	// [Drag and Drop]のとき、値を設定するためのダイアログを表示する。
	@Override
	public boolean processDialog(DragAndDropInfo dragAndDropInfo0) {
		super.measureInitialize();
		
		// Built only once, so the chooser keeps its directory and the panel keeps its settings
		// between openings.
		if (this.jFileChooser == null) {
			this.jFileChooser = new JFileChooser();
			this.jFileChooser.setDialogTitle(this.menuName);

			// The same key 430 is passed to LastFolder.setFolderName below, so the folder saved
			// after a successful open is the one restored here.
			LastFolder.updateCurrentDirectory(this.jFileChooser, 430);

			this.gc5OpenGc5Panel = new GC5OpenGc5Panel(this.menuName, this.appMediator);
			this.gc5OpenGc5Panel.initialize();
			this.jFileChooser.setAccessory(this.gc5OpenGc5Panel);
			this.jFileChooser.setFileFilter(new GC5FileFilter());
		}
		// Runs on every call, so a reused panel still reflects the current application state.
		this.gc5OpenGc5Panel.updateEnabled();
		
		// Dropped files are preselected in the chooser, but the user must still confirm the
		// dialog.
		if (dragAndDropInfo0 != null) {
			File[] files = dragAndDropInfo0.getSelectedFile();
			if (files != null && files.length > 0) {
				this.jFileChooser.setCurrentDirectory(files[0].getParentFile());
				this.jFileChooser.setSelectedFiles(files);
			}
		}

		LandFrame landFrame = this.appMediator.getLandFrame();
		// On cancel or error, nothing is saved and the ini and folder are left unchanged.
		if (this.jFileChooser.showOpenDialog(landFrame) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		
		File file = this.jFileChooser.getSelectedFile();
		if (file == null) {
			return false;
		}

		// If the panel's values fail validation, the dialog is rejected before anything is
		// written.
		if (!this.gc5OpenGc5Panel.checkValid(this.menuName, this.appMediator)) {
			return false;
		}

		// iniファイルを更新する。
		this.gc5OpenGc5Panel.updateIni(false, null);

		// The folder is remembered only after every check above has passed.
		LastFolder.setFolderName(file, 430, "gc5");
		
		return true;
	}

	// 主処理
	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d myRect3dPoint) {

		// Returns true even when reading fails, because the later steps report problems through
		// logs and warnings instead of a return value.
		this.process01(myRect3dPoint);

		return true;
	}
	
	private void process01(Rect3d myRect3dPoint) {
		
		// gc5ファイルを読み込む。
		this.process02(myRect3dPoint);
		
		// In the 3D view, a panel with no reference point yet is given the scene centre as its
		// reference. The 2D view is simply redrawn.
		if (this.appMediator.isView3D()) {
			int viewIndex = this.appMediator.getPanelIndex(-1);
			Point3d point3d = this.appMediator.getReferencePoint(viewIndex);
			if (point3d == null) {
				TrunkScene trunkScene = this.appMediator.getTrunkScene();
				point3d = trunkScene.getCenter();

				this.appMediator.updateRefCoord(point3d, 0, viewIndex);
			}
		} else {
			this.appMediator.draw2D();
		}
		
		this.appMediator.updateMemoryStatus();
	}
	
	// gc5ファイルを読み込む。
	private void process02(Rect3d myRect3dPoint) {
		// This is the selection left in the chooser by the last successful processDialog.
		File gc5File = this.jFileChooser.getSelectedFile();
		if (gc5File == null) {
			return;
		}

		/* zipMultiInput */
		ZIPMultiInput zipMultiInput = null;
		try {
			// Opened only to test that the file is a zip archive, then closed at once. A non-zip
			// file throws ZipException, zipMultiInput stays null, and the method stops at the null
			// check below.
			ZipFile zipFile = new ZipFile(gc5File);
			zipFile.close();
			
			/* bufferSize */
			int bufferSize = 100000;
			zipMultiInput = new ZIPMultiInput(gc5File, bufferSize);
			String rootName = zipMultiInput.getRootName();
			if (rootName == null || rootName.length() == 0) {
				this.appMediator.showWarningDialog(gc5File.getName() + "に識別用の文字がないので「GC5」ファイルではありません");
				return;
			}
			// compareTo is case-sensitive, so the root name must be exactly "GC5".
			if (rootName.compareTo("GC5") != 0) {
				String msg = gc5File.getName() + "の識別用の文字「" + rootName + "」は「GC5」と異なります";
				this.appMediator.showWarningDialog(msg);
				return;
			}
		} catch (ZipException e) {
			// ZipException is a subclass of IOException, so it has to be caught first to get its
			// own message.
			Chk.wrt("GC5OpenGc5Action::process02 not zip");
		} catch (IOException e) {
			Chk.wrt("GC5OpenGc5Action::process02 IOException");
		}

		// This check is also reached when the ZIPMultiInput constructor throws an IOException.
		if (zipMultiInput == null) {
			ErrorLog.println("GC5OpenGc5Action::process02 null zipMultiInput");
			return;
		}

		/* entryFileName */
		String[] entryFileName = zipMultiInput.getEntryFileName();
		if (entryFileName == null || entryFileName.length == 0) {
			ErrorLog.println("GC5OpenGc5Action::process02 null entryFileName");
			return;
		}
		
		// gc5ファイルを読み込む。
		this.process03(gc5File, zipMultiInput, entryFileName, myRect3dPoint);
	}
	
	// gc5ファイルを読み込む。
	private void process03(File gc5File, ZIPMultiInput zipMultiInput, String[] entryFileName, Rect3d myRect3dPoint) {
		
		/**********/
		/* version */
		/**********/
		int version = ZIPUtil.readIntFromMultiZip(zipMultiInput, "version.int", this.landReport);
		// Any negative value is treated as a missing version entry, and the load stops.
		if (version < 0) {
			ErrorLog.println("GC5OpenGc5Action::process03 cannot get GC5Define.VERSION_FILE_NAME");
			this.landReport.report(Reportable.WARNING, gc5File.getAbsolutePath() + "には「version.int」がありません");
			return;
		}

		/************/
		/*   box    */
		/************/
		Rect3d wholeBoxOriginal = ZIPUtil.readRect3dFromMultiZip(zipMultiInput, "whole.box", this.landReport);
		if (wholeBoxOriginal == null) {
			ErrorLog.println("GC5OpenGc5Action::process03 cannot get GC5Define.BOX_FILE_NAME");
			this.landReport.report(Reportable.WARNING, gc5File.getAbsolutePath() + "には「whole.box」がありません");
			return;
		}
		
		/* expandingRati */
		double expandingRati = this.gc5OpenGc5Panel.getExpandingRati();
		
		/* hashMapDataCell<String, DataCell> */
		HashMap<String, GC5DataCell> hashMapDataCell = new HashMap<String, GC5DataCell>(entryFileName.length / GC5Define.TRIANGLE_COUNT.length);
		
		/* existJpg */
		boolean existJpg = false;

		// Entries other than version.int, whole.box and jpg files must have a body name of five
		// underscore-separated fields. Entries that share the first four fields go into one cell.
		// For example, "0x00389000_0x0007b000_500_500_0" and "..._500_500_1" share the key
		// "0x00389000_0x0007b000_500_500", and that cell receives indexes 0 and 1.
		for (int ii=0; ii<entryFileName.length; ++ii) {
			
			/* fileName */
			String fileName = entryFileName[ii];

			if (fileName.compareTo("version.int") == 0) {
				continue;
			}
			if (fileName.compareTo("whole.box") == 0) {
				continue;
			}

			/* extension */
			String extension = StringUtil.getExtension(fileName);
			if (extension.compareTo("jpg") == 0) {
				existJpg = true;
				continue;
			}
			
			/* bodyFileName */
			String bodyFileName = StringUtil.getBodyName(fileName);

			// 5つに分解する。
			/* string5 */
			// [ 0] 0x00389000
			// [ 1] 0x0007b000
			// [ 2] 500
			// [ 3] 500
			// [ 4] 0
			String[] string5 = StringUtil.parseAnyToString(bodyFileName, "_");
			// One malformed entry name ends the whole load, and the cells gathered so far are
			// dropped.
			if (string5 == null) {
				ErrorLog.println("GC5OpenGc5Action::process02 null string5 ii=" + ii + " entryFileName=[" + entryFileName[ii] + "]");
				return;
			}
			if (string5.length != 5) {
				ErrorLog.println("GC5OpenGc5Action::process02 string5 length is not five ii=" + ii + " entryFileName[ii]=[" + entryFileName[ii] + "]");
				return;
			}
			
			/* lastUnderBarIndex */
			int lastUnderBarIndex = bodyFileName.lastIndexOf('_');
			if (lastUnderBarIndex < 0) {
				ErrorLog.println("GC5OpenGc5Action::process02 not under bar ii=" + ii + " entryFileName[ii]=[" + entryFileName[ii] + "]");
				return;
			}
			
			/* dimension */
			// [0x00389000_0x0007b000_500_500_0] -> [0x00389000_0x0007b000_500_500]
			String dimString = bodyFileName.substring(0, lastUnderBarIndex);

			/* gc5DataCell */
			GC5DataCell gc5DataCell = hashMapDataCell.get(dimString);
			
			// Position and size are parsed only from the first entry of each group. Later entries
			// with the same key reuse that cell.
			if (gc5DataCell == null) {
				double dimensionX = StringUtil.parseDouble(string5[0]);
				double dimensionY = StringUtil.parseDouble(string5[1]);
				double xSize = StringUtil.parseDouble(string5[2]);
				double ySize = StringUtil.parseDouble(string5[3]);
				gc5DataCell = new GC5DataCell(dimString, dimensionX, dimensionY, xSize, ySize, zipMultiInput, expandingRati);
				hashMapDataCell.put(dimString, gc5DataCell);
			}
			
			/* indexString */
			String indexString = string5[4];
			// A "base" entry creates or reuses its cell but adds no index to it.
			if (indexString.compareTo("base") != 0) {
				int index = StringUtil.parseInt(indexString);
				gc5DataCell.updateIndex(index);
			}
		}

		// The map is empty when the archive holds only version, box and jpg entries.
		if (hashMapDataCell.isEmpty()) {
			ErrorLog.println("GC5OpenGc5Action::process02 empty hashMapDataCell");
			return;
		}
		
		/* dataCellObjectArray */
		Object[] dataCellObjectArray = hashMapDataCell.values().toArray();
		
		/* GC5DataCell[] dataCellArray */
		GC5DataCell[] dataCellArray = new GC5DataCell[dataCellObjectArray.length];
		// arraycopy converts the Object[] from toArray into a typed array, checking each element
		// as it is stored. The order follows HashMap iteration, not the order of entries in the
		// archive.
		System.arraycopy(dataCellObjectArray, 0, dataCellArray, 0, dataCellObjectArray.length);
		for (int ii=0; ii<dataCellArray.length; ++ii) {
			dataCellArray[ii].checkWrite();
		}
		
		/* gc5DataTable */
		GC5DataTable gc5DataTable = new GC5DataTable(dataCellArray, wholeBoxOriginal, existJpg, this.appMediator);
		
		// When the caller collects bounds, its rectangle is grown to include this table's extent.
		if (myRect3dPoint != null) {
			myRect3dPoint.expand(gc5DataTable.getRect3dPoint());
		}
		
		// ツリーモデルに追加する。
		this.process04(gc5File, zipMultiInput, gc5DataTable);
	}
	
	// ツリーモデルに追加する。
	private void process04(File gc5File, ZIPMultiInput zipMultiInput, GC5DataTable gc5DataTable) {
		
		// This local holds the table's own extent, not the caller's rectangle.
		Rect3d myRect3dPoint = gc5DataTable.getRect3dPoint();
		if (myRect3dPoint.isValid()) {
			// The map rectangle is added only while no offset vector is set and a scene exists.
			if (this.appMediator.getOffsetVector() == null) {
				TrunkScene trunkScene = this.appMediator.getTrunkScene();
				if (trunkScene != null) {
					trunkScene.addMapRectangle(myRect3dPoint, false);
				}
			}
		}
		
		/* name (ファイルのbodyName) */
		String name = StringUtil.getBodyName(gc5File.getName());
		// A body name that still contains ".0000" after its first character is reduced a second
		// time. The check is > 0, so a name that begins with ".0000" is left as it is.
		if (name.indexOf(".0000") > 0) {
			name = StringUtil.getBodyName(name);
		}
		
		/* gc5Mediator0 */
		GC5Mediator0 gc5Mediator0 = this.appMediator.getGc5Mediator0();
		
		/* gc5Mediator1 */
		GC5Mediator1 gc5Mediator1 = new GC5Mediator1(gc5DataTable, name, zipMultiInput, gc5Mediator0, this.appMediator);
		// The new mediator is registered with gc5Mediator0 before its operation tree is built, and
		// createOperatoinTree then receives that same gc5Mediator0.
		gc5Mediator0.addGc5Mediator1(gc5Mediator1);
		
		/* expandingRati */
		double expandingRati = this.gc5OpenGc5Panel.getExpandingRati();
		
		/* dataManager */
		DataManager dataManager = this.appMediator.getDataManager();

		// ツリーモデルに追加する。
		dataManager.addGc5Node(gc5Mediator1.createOperatoinTree(name, gc5Mediator0, dataManager.getDefaultTreeModel(), expandingRati));
	}
}
