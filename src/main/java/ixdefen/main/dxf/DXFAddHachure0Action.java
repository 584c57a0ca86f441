/*
 * Adds short tick lines along contour polylines in DXF files, using a TIN to tell which side of
 * each contour is higher. processDialog or processDialogForBatch prepares the dialog, then
 * process00 runs the chain process01 → process02 → process03 → process04 → process05 → process06.
 * process02 may load one TIN for all inputs; otherwise process04 reads only the TIN near each DXF.
 * process05 joins each chosen layer's polylines into paths and orients them, and process06 places
 * the ticks. All steps share the dialog, the consecutiveChecked counter, the CheckInfo list and
 * the bounding rectangle that grows with each file.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFPolylineUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector2d;
import org.jogamp.vecmath.Vector3d;

/**
 * Menu action whose settings all come from the dialog field, so processDialog or
 * processDialogForBatch must run before process00.
 */
public class DXFAddHachure0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "DXFの等高線にケバ";

	/**
	 * Created on first use and then reused; later calls only re-initialize it.
	 */
	private DXFAddHachure0Dialog dxfAddHachure0Dialog;

	public DXFAddHachure0Action(boolean hasLicense, AppMediator appMedi0) {
		super(MENU_NAME, appMedi0);
		// Starts from the caller's flag; processCheckLicense can later set it to true.
		this.hasLicense = hasLicense;
	}

	/**
	 * Only ever sets the flag to true, never clears it, so an earlier grant lasts for the life of
	 * this action.
	 */
	private void processCheckLicense() {
		if (OptOpt.optionAerotech()) {
			this.hasLicense = true;
		}

		if (AppOpt.isLicenseOK()) {
			this.hasLicense = true;
		}
	}

	@Override
	public boolean processDialog() {
		processCheckLicense();
		// Without a license the user must confirm going on with reduced output; declining cancels
		// the whole action.
		if (!this.hasLicense) {
			if (!this.appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
				return false;
			}
		}

		String helpTag = Util.getClassName();

		LandFrame landFrame = this.appMediator.getLandFrame();
		// The dialog is built, packed and centred only once; later runs only re-initialize it, so
		// it keeps its position and size.
		if (this.dxfAddHachure0Dialog == null) {
			this.dxfAddHachure0Dialog = new DXFAddHachure0Dialog(MENU_NAME, helpTag, null, this.appMediator);
			this.dxfAddHachure0Dialog.initialize();
			this.dxfAddHachure0Dialog.pack();
			this.dxfAddHachure0Dialog.setLocationToCenter(landFrame);
		} else {
			this.dxfAddHachure0Dialog.initialize();
		}

		this.dxfAddHachure0Dialog.setVisible(true);
		// Returns false when the user closes the dialog without OK, so nothing is processed.
		if (!this.dxfAddHachure0Dialog.isOK()) {
			return false;
		}

		return true;
	}

	/**
	 * Batch variant: it shows no license confirmation and no dialog, and reads settings from
	 * bFile.
	 */
	public void processDialogForBatch(File bFile, Reportable reportable) {
		processCheckLicense();

		String helpTag = Util.getClassName();

		LandFrame landFrame = this.appMediator.getLandFrame();
		if (this.dxfAddHachure0Dialog == null) {
			this.dxfAddHachure0Dialog = new DXFAddHachure0Dialog(MENU_NAME, helpTag, bFile, this.appMediator);
			this.dxfAddHachure0Dialog.initialize();
			this.dxfAddHachure0Dialog.pack();
			this.dxfAddHachure0Dialog.setLocationToCenter(landFrame);
		} else {
			// On reuse, the dialog reloads its settings from the new batch file before initialize,
			// so each batch file gets its own settings.
			this.dxfAddHachure0Dialog.updateIni(true, bFile);
			this.dxfAddHachure0Dialog.initialize();
		}

	}

	@Override
	public boolean process00(CheckInfo measureInfo0, CheckInfo heightInfo0, Rect3d boundingRect0) {
		// Always reports success, even when a later step returns early after a warning.
		process01(measureInfo0, heightInfo0, boundingRect0);
		return true;
	}

	public void process01(CheckInfo measureInfo0, CheckInfo heightInfo0, Rect3d boundingRect0) {
		// Without a license it only warns and goes on; the reduced output is applied at write time
		// in process04.
		if (!this.hasLicense) {
			this.landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
		}

		process02(measureInfo0, heightInfo0, boundingRect0);
	}

	public void process02(CheckInfo measureInfo0, CheckInfo heightInfo0, Rect3d boundingRect0) {
		String[] layerName = this.dxfAddHachure0Dialog.getLayerName();
		// A null layer list stops everything, because process05 needs the names to choose layers.
		if (layerName == null) {
			this.landReport.report(Reportable.WARNING, "DXFのレイヤ名が指定されていません");
			return;
		}

		for (int ii = 0; ii < layerName.length; ++ii) {
			this.landReport.report(Reportable.REPORT, "レイヤ名 = " + layerName[ii]);
		}

		String dirName = this.dxfAddHachure0Dialog.getOpenTinTxt();
		// An empty TIN folder setting ends the run with no message.
		if (dirName == null || dirName.length() == 0) {
			return;
		}

		File loadFolder = new File(dirName);
		File[] file = TXTFileUtil.listupTxtFiles(loadFolder, this.landReport);
		if (file == null) {
			this.landReport.report(Reportable.WARNING, "フォルダ「" + dirName + "」に拡張子.txtのファイルがありません");
			return;
		}
		this.landReport.report(Reportable.REPORT, "TIN(.txt)のファイル数 = " + Fmt.insertComma(file.length));
		this.appMediator.showReportLastRow();

		TriPointTile triPointTile = null;
		// When the whole TIN is small enough to load at once, it is read once here and shared by
		// every DXF file; otherwise triPointTile stays null and process04 reads a local part for
		// each file.
		if (this.dxfAddHachure0Dialog.isTotalTriangleFew()) {
			triPointTile = TriPointTileUtil.readTinTxt(loadFolder, this, this.landReport);
			if (triPointTile == null) {
				this.landReport.report(Reportable.WARNING, "フォルダ「" + dirName + "」からTIN(.txt)が取得できません");
				return;
			}

			this.landReport.report(Reportable.REPORT, "TIN(.txt)の三角ポリゴンの総数 = " + Fmt.insertComma(triPointTile.size()));

			Rect3d triPointRect = triPointTile.getRect3d();
			Polyline3d polyline3d = triPointRect.createPolyline3dBox1();
			Point3d point3d = triPointRect.createPoint3d();

			// consecutiveChecked numbers every CheckInfo entry across the run, so it is increased
			// before each addInfo.
			++this.consecutiveChecked;
			measureInfo0.addInfo(this.consecutiveChecked, "TINのポリゴンの範囲", polyline3d, point3d, polyline3d);
		}

		process03(loadFolder, triPointTile, measureInfo0, heightInfo0, boundingRect0);
	}

	public void process03(File tinFolderFile, TriPointTile triPointTile_, CheckInfo measureInfo0, CheckInfo heightInfo0, Rect3d boundingRect0) {
		// The dialog chooses folder mode (every .dxf in a folder) or single-file mode.
		if (!this.dxfAddHachure0Dialog.isFileOrFolderFile()) {
			String dirName = this.dxfAddHachure0Dialog.getOpenDxf();
			if (dirName == null || dirName.length() == 0) {
				this.appMediator.showWarningDialog("入力フォルダが指定されていません");
				return;
			}

			File dxfInFolderFile = new File(dirName);
			if (!dxfInFolderFile.exists()) {
				this.appMediator.showWarningDialog("フォルダ[" + dirName + "]がありません");
				return;
			} else if (!dxfInFolderFile.isDirectory()) {
				this.appMediator.showWarningDialog("フォルダ[" + dirName + "]はフォルダではありません");
				return;
			}

			File[] files = dxfInFolderFile.listFiles();
			if (files == null || files.length == 0) {
				this.appMediator.showWarningDialog("フォルダ[" + dirName + "]にファイルがありません");
				return;
			}

			this.landReport.report(Reportable.REPORT, "入力フォルダ " + dxfInFolderFile.getAbsolutePath());
			ArrayList<File> dxfInList = new ArrayList<File>(files.length);
			for (int ii = 0; ii < files.length; ++ii) {
				String name = files[ii].getName();
				// Only files with a .dxf extension are kept; other files in the folder are
				// ignored.
				if (StringUtil.isSameExtension(name, "dxf")) {
					dxfInList.add(files[ii]);
				}
			}

			if (dxfInList.isEmpty()) {
				this.appMediator.showWarningDialog("フォルダ[" + dirName + "]には拡張子「.dxf」のファイルがありません");
				return;
			}

			Object[] toArray = dxfInList.toArray();
			File[] dxfInFolderFiles = new File[toArray.length];
			// Copies the list into a typed File array.
			System.arraycopy(toArray, 0, dxfInFolderFiles, 0, toArray.length);

			dirName = this.dxfAddHachure0Dialog.getSaveDxf();
			File dxfOutFolder = new File(dirName);
			// In folder mode the output path must be an existing folder, and each output keeps its
			// input's file name.
			if (!dxfOutFolder.exists()) {
				this.appMediator.showWarningDialog("DXF出力のフォルダ[" + dxfOutFolder.getAbsolutePath() + "]がありません");
				return;
			}

			for (int ii = 0; ii < dxfInFolderFiles.length; ++ii) {
				File dxfOutFolderFile = new File(dxfOutFolder, dxfInFolderFiles[ii].getName());
				process04(dxfInFolderFiles[ii], tinFolderFile, triPointTile_, dxfOutFolderFile, measureInfo0, heightInfo0, boundingRect0);
			}

			if (this.measureCanceled) {
				return;
			}
		} else {
			String dirName = this.dxfAddHachure0Dialog.getOpenDxf();
			if (dirName == null || dirName.length() == 0) {
				this.appMediator.showWarningDialog("入力ファイルが指定されていません");
				return;
			}

			File dxfInFolderFile = new File(dirName);
			if (!dxfInFolderFile.exists()) {
				this.appMediator.showWarningDialog("ファイル[" + dirName + "]がありません");
				return;
			} else if (!dxfInFolderFile.isFile()) {
				this.appMediator.showWarningDialog("ファイル[" + dirName + "]はファイルではありません");
				return;
			}
			this.landReport.report(Reportable.REPORT, "入力ファイル " + dxfInFolderFile.getAbsolutePath());

			// In single-file mode the save setting is used directly as the output file path.
			dirName = this.dxfAddHachure0Dialog.getSaveDxf();
			File dxfOutFolderrFile = new File(dirName);
			process04(dxfInFolderFile, tinFolderFile, triPointTile_, dxfOutFolderrFile, measureInfo0, heightInfo0, boundingRect0);
		}

	}

	private void process04(File dxfInFolderFile_, File tinFolderFile, TriPointTile defaultTriPointTile,
			File dxfOutFolderFile, CheckInfo measureInfo0, CheckInfo heightInfo0, Rect3d boundingRect0) {

		// Records the current file in the step text before the read.
		this.measureString0 = "リード " + dxfInFolderFile_.getAbsolutePath();

		DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(dxfInFolderFile_, true, this.appMediator);
		// A DXF that cannot be read is skipped, and nothing is written for it.
		if (dxfData == null) {
			return;
		}
		this.landReport.reportOpen(dxfInFolderFile_);

		Rect3d dxfDataRect = dxfData.getBoundingBox();

		// The shared bounding rectangle grows with every file's extent across the whole run.
		boundingRect0.expand(dxfDataRect);

		Polyline3d polyline3d = dxfDataRect.createPolyline3dBox1();
		Point3d point3d = dxfDataRect.createPoint3d();

		String descript = dxfInFolderFile_.getName() + "のエンティティの範囲";
		// The entry text holds the file name plus the extent's width and height.
		descript += " 東西=" + Fmt.fmt(dxfDataRect.maxX - dxfDataRect.minX, 3);
		descript += " 南北=" + Fmt.fmt(dxfDataRect.maxY - dxfDataRect.minY, 3);

		++this.consecutiveChecked;
		measureInfo0.addInfo(this.consecutiveChecked, descript, polyline3d, point3d, polyline3d);

		TriPointTile triPointTile = defaultTriPointTile;
		if (triPointTile == null) {
			// read only the TIN around the DXF extent, with a margin of 1
			Rect2d rect2d0 = new Rect2d(dxfDataRect.minX-1, dxfDataRect.minY-1, dxfDataRect.maxX+1, dxfDataRect.maxY+1);

			// Reads only the TIN triangles inside the widened rectangle, so large TIN folders are
			// not fully loaded for each file.
			triPointTile = TriPointTileUtil.readTinTxtInRectangle(tinFolderFile, false, rect2d0, this, this.appMediator.getLandFrame(), this.landReport);

			if (triPointTile == null) {
				this.landReport.report(Reportable.WARNING, "フォルダ「" + tinFolderFile.getAbsolutePath() + "」からTIN(.txt)が取得できません");
				return;
			}

			Rect3d triPointRect = triPointTile.getRect3d();
			polyline3d = triPointRect.createPolyline3dBox1();
			point3d = triPointRect.createPoint3d();

			++this.consecutiveChecked;
			measureInfo0.addInfo(this.consecutiveChecked, dxfInFolderFile_.getName() + "について、リードしたTINのポリゴンの範囲", polyline3d, point3d, polyline3d);

			this.landReport.report(Reportable.REPORT, "TIN(.txt)の三角ポリゴンの総数 = " + Fmt.insertComma(triPointTile.size()));
		}

		// The file is written only when at least one tick was added; a file with no matching layer
		// or no oriented contour gives no output.
		int hachuCount = process05(dxfData, triPointTile, measureInfo0, heightInfo0);
		if (hachuCount > 0) {

			// Entities were added, so the data rectangle is recomputed before the write.
			dxfData.updateDataRect();

			ArrayList[][] lightCheckDataArrays = null;
			// The missing-license case is passed to the writer as the flag that limits what is
			// saved.
			boolean isExeMode = !this.hasLicense;
			boolean ret = dxfData.writeToFile(dxfOutFolderFile.getAbsolutePath(), lightCheckDataArrays, isExeMode, this.landReport);
			if (ret) {
				this.landReport.reportSave(dxfOutFolderFile, "追加したケバの数=" + Fmt.insertComma(hachuCount));
				this.appMediator.showReportLastRow();
			}
		}
	}

	/**
	 * Returns the total number of ticks added on all matching layers of one DXF.
	 */
	private int process05(DXFData dxfData, TriPointTile triPointTile, CheckInfo measureInfo0, CheckInfo heightInfo0) {
		DXFLayer[] dxfLayers = dxfData.getDxfLayer();
		if (dxfLayers == null) {
			return 0;
		}

		String[] layerBrobe0 = this.dxfAddHachure0Dialog.getLayerName();

		int hachureCount = 0;

		for (int ii = 0; ii < dxfLayers.length; ++ii) {
			String layerName = dxfLayers[ii].getLayerName();

			boolean isProbeLayer = false;
			for (int jj = 0; jj < layerBrobe0.length; ++jj) {
				// Layer names match without regard to case, and any entry in the dialog's list
				// selects the layer.
				if (layerName.compareToIgnoreCase(layerBrobe0[jj]) == 0) {
					isProbeLayer = true;
				}
			}

			if (!isProbeLayer) {
				continue;
			}

			DXFPolyline[] dxfPolyline = dxfLayers[ii].getPolylineArray();
			if (dxfPolyline != null) {
				// The layer's separate polylines are joined into connected paths, so a contour
				// split into pieces gets ticks spaced along its whole length.
				NetPath[] netPath = DXFPolylineUtil.createNetWork(dxfPolyline).getNetPath();
				Chk.wrt("DXFAddHachure0Action::process05 layer=[" + dxfLayers[ii].getLayerName() + "] dxfPolyline.length=" + dxfPolyline.length + " netPath.lengt=" + netPath.length);
				for (int jj = 0; jj < netPath.length; ++jj) {
					Polyline3d polyline3d0 = netPath[jj].createPolyline3d();

					// Asks the TIN which side of the path is higher; only 1 and -1 count as
					// resolved results.
					int status = triPointTile.whichSideIsHigh(polyline3d0);

					// orient the contour so that the high side is always on the same side
					if (status == -1) {
						polyline3d0.reverse();
					} else if (status != 1) {
						Chk.wrt("DXFAddHachure0Action::process05 side status = " + status);
					}

					// Every joined path is added to the layer, even unresolved ones, but only
					// paths with a resolved side get ticks.
					dxfData.addPolyline(polyline3d0, layerName);
					if (status == 1 || status == -1) {
						hachureCount += process06(layerName, polyline3d0, dxfData, triPointTile, measureInfo0, heightInfo0);
					}
				}

				// The original pieces are marked deleted, so the joined paths added above replace
				// them.
				for (int jj = 0; jj < dxfPolyline.length; ++jj) {
					dxfPolyline[jj].setDeleted(true);
				}
			}
		}

		return hachureCount;
	}

	/**
	 * Returns the number of ticks placed on one oriented contour.
	 */
	private int process06(String layerName, Polyline3d polyline3d0, DXFData dxfData, TriPointTile triPointTile, CheckInfo measureInfo0, CheckInfo heightInfo0) {
		double interval = this.dxfAddHachure0Dialog.getHachureInterval();
		double hachuLength = this.dxfAddHachure0Dialog.getHachureLength();
		boolean hachuMethod = this.dxfAddHachure0Dialog.isHachureDirectionOrthogonal();
		this.dxfAddHachure0Dialog.isHachureDirectionsSeepest();
		double length2d = polyline3d0.getLength2D();

		// The 2D length is split into equal steps no longer than needed to fit whole intervals.
		// Example: length 105, interval 10 gives num 10, step 10.5, ticks at 5.25, 15.75, … 99.75.
		// Length 3 gives num 0, raised to 1, so one tick at the midpoint 1.5.
		int num = (int) (length2d / interval);
		if (num <= 0) {
			num = 1;
		}

		double interval2 = length2d / num;
		double dist2d0 = interval2 / 2;

		int hachureCount = 0;

		for (int ii = 0; ii < num; ++ii) {
			double dist2d_ = dist2d0 + interval2 * ii;

			Point3d point3d0 = polyline3d0.getPointDistance2D(dist2d_);
			// A point that cannot be found ends tick placement for the rest of this contour.
			if (point3d0 == null) {
				ErrorLog.println("DXFAddHachure0Action::process06 point3d0 is null for ii=" + ii);
				break;
			}

			Point3d point3d1 = null;
			if (hachuMethod) {
				// 垂直方向
				boolean ret = Geom2d.getPerpendicularPoint(polyline3d0.size(), polyline3d0.getX(), polyline3d0.getY(), dist2d_, true, hachuLength);
				if (ret) {
					point3d1 = new Point3d(Geom2d.intersectionX, Geom2d.intersectionY, point3d0.z);
				} else {
					ErrorLog.println("DXFAddHachure0Action::process06 point3d0 is null for ii=" + ii);
					break;
				}
			} else {
				// 最急勾配方向
				Point3d pointInp = (Point3d) point3d0.clone();
				Vector3d vector3d = new Vector3d();

				if (triPointTile.getGetMostSlopeVector(true, pointInp, vector3d) != null) {
					Vector2d vect2d0 = new Vector2d(vector3d.x, vector3d.y);
					// Normalizing the horizontal part makes the tick's plan length equal
					// hachuLength, whatever the slope.
					vect2d0.normalize();

					point3d1 = new Point3d(point3d0.x + hachuLength * vect2d0.x, point3d0.y + hachuLength * vect2d0.y, point3d0.z);

				} else {
					// no slope vector at this point; skip it
					continue;
				}
			}

			// Both ends keep the contour's height, so each tick is a flat line at the contour
			// level.
			Polyline3d polyline3d = new Polyline3d(2);
			polyline3d.add(point3d0.x, point3d0.y, point3d0.z);
			polyline3d.add(point3d1.x, point3d1.y, point3d0.z);

			dxfData.addPolyline(polyline3d, layerName);

			++hachureCount;
		}

		return hachureCount;
	}
}
