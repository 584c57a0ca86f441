/*
 * Loads elevation mesh XML files from a chosen folder, keeping only those whose names contain a
 * mesh code that covers a square around a reference point. The dialog must first be built by
 * processDialog or processDialogForBatch, because every later step reads its settings. process00
 * then runs a chain of steps. It checks the folder, builds the square and its second- or
 * third-order mesh codes, and draws them into checkInfo. It then walks the files (XML, zip
 * entries, and optionally subfolders), skipping names already loaded, and hands each match to
 * JPGISReadAction. The inherited measureCanceled flag stops the walk at the next check.
 */
package ixdefen.main.jpgis;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMesh;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * JPGIS-XML DEMを開くメニュークラス
 */
public class JPGISReadMeshAction extends WelraTroAction 
{
	private static final long serialVersionUID = 1L;

	public 			static 		final String MENU_NAME_0_0 			= "開く JPGIS-XML DEM";

	/**
	 * These names, compared exactly in createDialog, choose the help ID shown with the dialog.
	 */
	public 			static 		final String MENU_NAME_1_0 			= "開く 基盤地図情報 数値標高モデル";
	public 			static 		final String MENU_NAME_1_1 			= "開く 基盤地図情報 数値標高モデル 1";
	public 			static 		final String MENU_NAME_1_2 			= "開く 基盤地図情報 数値標高モデル 2";
	public 			static 		final String MENU_NAME_1_3 			= "開く 基盤地図情報 数値標高モデル 3";

	//  内部変数宣言 ///////////////////////////////////////////////////////////////////////////////
	private	JPGISReadMeshDialog	jpgisReadMeshDialog;

	/*------------------------------------------------------------------------------------*/
	public JPGISReadMeshAction(
		String menuName, AppMediator appMediator)
	{
		super(menuName, appMediator);
	}

	/*------------------------------------------------------------------------------------*/
	private void processCheckLicense()
	{
	}

	/*------------------------------------------------------------------------------------*/
	@Override
	public boolean processDialog()
	{
		// ライセンスチェック
		processCheckLicense();
			
		// 条件設定ダイアログを作成
		createDialog(null);
		jpgisReadMeshDialog.setVisible(true);
			
		// Returns whether the user confirmed the dialog; on false the caller is told not to go on.
		if (!jpgisReadMeshDialog.isOK()) return false;
		return true;
	}

	/*------------------------------------------------------------------------------------*/
	//バッチ
	public void processDialogForBatch(File folder, Reportable applfrm)
	{
		// ライセンスチェック
		processCheckLicense();
			
		// 条件設定ダイアログを作成
		createDialog(folder);
	}

	/*------------------------------------------------------------------------------------*/
	private void createDialog(File folder)
	{
		// メニュー名に応じたヘルプID
		int helpID = 50;
		// The help ID defaults to 50 for MENU_NAME_0_0 or any unmatched name, and each exact match
		// overrides it. For example, MENU_NAME_1_2 gives 982.
		if (menuName.compareTo(MENU_NAME_1_0) == 0) helpID = 980;
		if (menuName.compareTo(MENU_NAME_1_1) == 0) helpID = 981;
		if (menuName.compareTo(MENU_NAME_1_2) == 0) helpID = 982;
		if (menuName.compareTo(MENU_NAME_1_3) == 0) helpID = 983;

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built once and reused, and later calls only re-initialize it. The folder
		// argument therefore only reaches the dialog on the first call.
		if (jpgisReadMeshDialog == null)
		{
			String className = Util.getClassName();
			jpgisReadMeshDialog = new JPGISReadMeshDialog(menuName, className, folder, helpID, appMediator);
			jpgisReadMeshDialog.initialize();
			jpgisReadMeshDialog.pack();
			jpgisReadMeshDialog.setLocationToCenter(landFrame);
		}
		else
		{
			jpgisReadMeshDialog.initialize();
		}
	}

	/*------------------------------------------------------------------------------------*/
	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoTmp, Rect3d rect3d)
	{
		// Always returns true, even when process02 stopped early after showing a warning.
		process01(checkInfo, checkInfoTmp, rect3d);

		return true;
	}

	/*------------------------------------------------------------------------------------*/
	private void process01(CheckInfo checkInfo, CheckInfo checkInfoTmp, Rect3d rect3d)
	{
		// 詳細を取得し、そのフォルダのファイルを得る
		process02(checkInfo, checkInfoTmp, rect3d);
	}

	/*------------------------------------------------------------------------------------*/
	private void process02(CheckInfo checkInfo, CheckInfo checkInfoTmp, Rect3d rect3d)
	{
		// The checks run in order: empty, missing, not a directory, no entries. The first failure
		// shows a warning and ends the run without reading anything.
		String folder = jpgisReadMeshDialog.getFolder();
		if (folder == null  ||  folder.length() == 0)
		{
			appMediator.showWarningDialog("フォルダが指定されていません");
			return;
		}

		File file = new File(folder);
		if (!file.exists())
		{
			appMediator.showWarningDialog("フォルダ[" + folder + "]がありません");
			return;
		}

		if (!file.isDirectory())
		{
			appMediator.showWarningDialog("フォルダ[" + folder + "]はフォルダではありません");
			return;
		}

		// listFiles returns null on an I/O error, so null is treated the same as an empty folder.
		File[] files = file.listFiles();
		if (files == null  ||  files.length == 0)
		{
			appMediator.showWarningDialog("フォルダ[" + folder + "]にファイルがありません");
			return;
		}

		// ファイルからデータを取り出し処理
		process03(files, checkInfo);
	}

	// 教示から候補となるメッシュコードを得る
	/*------------------------------------------------------------------------------------*/
	private void process03(File[] files, CheckInfo checkInfo)
	{
		LandReport report = appMediator.getLandReport();

		Point3d point3dRef;

		point3dRef = jpgisReadMeshDialog.getReferencePoint();
		double squareSize = jpgisReadMeshDialog.getSquareSize();

		// The square is centred on the reference point. For example, a point at (1000, 2000) with
		// size 500 gives x 750..1250 and y 1750..2250.
		Rect2d bound2d = new Rect2d(
			point3dRef.x - squareSize/2, point3dRef.y - squareSize/2,
			point3dRef.x + squareSize/2, point3dRef.y + squareSize/2);
		Polyline3d boundPolyline3d = bound2d.createPolyline3d();
		// The outline is drawn at the reference height so it lines up with the candidate meshes
		// added below.
		boundPolyline3d.setZ(point3dRef.z);

		checkInfo.addInfo(
			0,
			"参照点を中心とする1辺=" + squareSize + "mの正方形の範囲",
			boundPolyline3d,
			point3dRef,
			boundPolyline3d);

		// 候補となるメッシュコードを挙げる
		int coordSystemNumber = jpgisReadMeshDialog.getCoordSystemNumber();
		double[] b = new double[4];
		double[] l = new double[4];
		double radianB, radianL;

		// calcBL leaves its result in the static fields radianB and radianL. Each call must
		// therefore be read straight away, before the next corner overwrites the fields.
		BL2XY.calcBL(bound2d.minX, bound2d.minY, coordSystemNumber);
		radianB = BL2XY.radianB;
		radianL = BL2XY.radianL;
		b[0] = Math.toDegrees(radianB);
		l[0] = Math.toDegrees(radianL);

		BL2XY.calcBL(bound2d.maxX, bound2d.minY, coordSystemNumber);
		radianB = BL2XY.radianB;
		radianL = BL2XY.radianL;
		b[1] = Math.toDegrees(radianB);
		l[1] = Math.toDegrees(radianL);

		BL2XY.calcBL(bound2d.maxX, bound2d.maxY, coordSystemNumber);
		radianB = BL2XY.radianB;
		radianL = BL2XY.radianL;
		b[2] = Math.toDegrees(radianB);
		l[2] = Math.toDegrees(radianL);

		BL2XY.calcBL(bound2d.minX, bound2d.maxY, coordSystemNumber);
		radianB = BL2XY.radianB;
		radianL = BL2XY.radianL;
		b[3] = Math.toDegrees(radianB);
		l[3] = Math.toDegrees(radianL);

		// The min and max are taken over all four corners because the projected square is not
		// axis-aligned in latitude and longitude. The box in degrees encloses it.
		double minB, minL, maxB, maxL;
		minB = b[0];
		minL = l[0];
		maxB = b[0];
		maxL = l[0];
		for (int ii = 1; ii < 4; ii++)
		{
			if (b[ii] < minB) minB = b[ii];
			if (l[ii] < minL) minL = l[ii];
			if (b[ii] > maxB) maxB = b[ii];
			if (l[ii] > maxL) maxL = l[ii];
		}

		String[] meshs = null;

		if (jpgisReadMeshDialog.isMesh2() == true)
		{
			report.report(Reportable.REPORT, "メッシュコード = 2次");
			meshs = BLMesh.getSecondMeshCode(minB, minL, maxB, maxL, true);
		}

		// If both options are set, the third-order codes replace the second-order ones.
		if (jpgisReadMeshDialog.isMesh3() == true)
		{
			report.report(Reportable.REPORT, "メッシュコード = 3次");
			meshs = BLMesh.getThirdMeshCode(minB, minL, maxB, maxL, true);
		}

		// Null here means neither mesh option was chosen or no codes came back, so nothing is
		// read.
		if (meshs == null)
		{
			ErrorLog.println("JPGISReadMeshAction::process03 null meshCode");
			return;
		}
		
		report.report(Reportable.REPORT, "候補のメッシュコード 数=" + meshs.length);
		for (int ii=0; ii<meshs.length; ii++)
		{
			report.report(Reportable.REPORT, " " + meshs[ii]);
		}

		for (int ii=0; ii<meshs.length; ii++)
		{
			BLMesh mesh = BLMesh.createMesh(meshs[ii]);

			Chk.wrt("JPGISReadMeshAction::process03 ii=" + ii + " " + mesh);

			Polyline2d polylineB = mesh.createPolyline2d(coordSystemNumber);
			Point2d pointB = mesh.createPoint2d(coordSystemNumber);
			// Meshes without geometry in this coordinate system are not drawn, but their codes are
			// still used to match files. Index ii+1 keeps 0 for the square.
			if (polylineB == null || pointB == null) continue;

			Polyline3d polyline3d = polylineB.createPolyline3d(point3dRef.z);
			Point3d point3d = new Point3d(pointB.x, pointB.y, point3dRef.z);

			checkInfo.addInfo(
				ii+1,
				"候補のメッシュコード " + meshs[ii],
				polyline3d,
				point3d,
				polyline3d);
		}

		// '-'ではさむ
		for (int ii=0; ii<meshs.length; ii++)
		{
			// This runs after the drawing loop so that the labels show bare codes. The hyphens
			// make a match require delimiters. For example, "-533946-" matches "X-533946-DEM" but
			// not "X-5339461-DEM".
			meshs[ii] = "-" + meshs[ii] + "-";
		}

		for (int ii=0; ii<files.length; ii++)
		{
			process04(files[ii], meshs);

			// Cancellation is checked after each top-level entry, and process04 also checks it
			// inside zips and subfolders.
			if (measureCanceled)
			{
				return;
			}
		}
	}

	/*------------------------------------------------------------------------------------*/
	private void process04(
		File file,
		String[] meshs)
	{
		if (file.isFile())
		{
			String fileName = file.getName();
			// Already-loaded names are skipped before matching, and a note is reported for each
			// one.
			if (StringUtil.isSameExtension(fileName, "xml"))
			{
				//既に入力されているか
				if (isDoneRead(fileName))
				{
					return;
				}

				for (int ii=0; ii<meshs.length; ii++)
				{
					// The first matching code triggers a single read, and break stops the same
					// file from being read again by another code.
					int index = fileName.indexOf(meshs[ii]);
					if (index >= 0)
					{
						// JPGIS-XMLを読み込み
						process05(file, null, null);
						break;
					}
				}
			}
			else if (StringUtil.isSameExtension(fileName, "zip"))
			{
				try (ZipFile zipFile = new ZipFile(file))
				{
					// メッシュコードらしいXMLがあれば読み込み
					File pickDir = new File(file.getParent(), StringUtil.getBodyName(file.getName()));
					for (Enumeration e = zipFile.entries(); e.hasMoreElements(); )
					{
						ZipEntry zipEntry = (ZipEntry)e.nextElement();
						// The entry name may include a directory path inside the zip. That full
						// name is what isDoneRead compares and what indexOf searches.
						fileName = zipEntry.getName();

						//既に入力されているものは除く
						if (StringUtil.isSameExtension(fileName, "xml") && !isDoneRead(fileName))
						{
							//該当する名前のファイルを検索
							for (int ii=0; ii<meshs.length; ii++)
							{
								int index = fileName.indexOf(meshs[ii]);
								if (index >= 0)
								{
									// JPGIS-XMLを読み込み
									File file2 = new File(pickDir, fileName);
									process05(file2, zipFile, zipEntry);
									break;
								}
							}
						}

						// Checking cancellation per entry lets a large zip stop part-way. The
						// try-with-resources still closes it.
						if (measureCanceled)
						{
							return;
						}
					}
				}
				catch (IOException e)
				{
					// A zip that fails to open or read is logged and skipped, and the remaining
					// files are still processed.
					ErrorLog.println("JPGISReadMeshAction::process04 IOException " + file.getAbsolutePath());
				}
			}
		}
		else if (file.isDirectory())
		{
			// Subfolders are entered only when the dialog option is set, and then recursively to
			// any depth.
			if (!jpgisReadMeshDialog.isChildFolder())
			{
				return;
			}

			File[] files = file.listFiles();

			if (files != null)
			{
				for (int ii=0; ii<files.length; ii++)
				{
					process04(files[ii], meshs);

					if (measureCanceled)
					{
						return;
					}
				}
			}
		}
	}

	/*------------------------------------------------------------------------------------*/
	private void process05(
		File file,
		ZipFile zipFile, ZipEntry zipEntry)
	{
		// The coordinate system and the no-data option come from the dialog. A null result means
		// nothing is passed to process5.
		JPGISData jpgisData = JPGISReadAction.process4(
			file,
			zipFile, zipEntry,
			true,
			jpgisReadMeshDialog.getCoordSystemNumber(),
			new String[] {"標高値", "alti"},
			false, false,
			jpgisReadMeshDialog.isReadDemNoData(),
			appMediator);

		if (jpgisData != null) JPGISReadAction.process5(jpgisData, true, true, appMediator);
	}

	/*------------------------------------------------------------------------------------*/
	private boolean isDoneRead(
		String fileName)
	{
		// A linear scan over the loaded mediators compares file names exactly and
		// case-sensitively. The first hit reports an attention message and returns true.
		LandReport report = appMediator.getLandReport();
		ArrayList jpgisMediatorList = appMediator.getJpgisMediatorList();
		int size = jpgisMediatorList.size();
		for (int ii=0; ii<size; ii++)
		{
			JPGISMediator jpgisMediator = (JPGISMediator)jpgisMediatorList.get(ii);
			JPGISData jpgisData = jpgisMediator.getJpgisData();
			String fileName_ = jpgisData.getFileName();
			if (fileName_.compareTo(fileName) == 0)
			{
				report.report(Reportable.ATTENTION, fileName + "は既にリードされています");
				return true;
			}
		}
		return false;
	}
}
