/*
 * Opens one or more verification-result CSV files picked in a file chooser, finds a coordinate for
 * each recognised result row, and sends each hit to the report, the check-info list, an in-memory
 * DXF text layer and a point SHP layer, as the accessory panel's options select. processDialog or
 * processDialogForBatch must run before process00, because they build the shared chooser and panel
 * that process02 and process04 later read for the selected files and options. The run goes
 * process00 → process01 → process02, which builds the outputs and loops over files, → process03,
 * which reads one CSV, → process04, which parses its rows; the DXF and SHP results are then
 * displayed and the 2D view redrawn. The menu name picks which remembered-folder slot is read and
 * written.
 */
package ixdefen.main.csv;

import java.awt.Color;
import java.io.File;

import javax.swing.JFileChooser;

import ixdefen.file.csv.CSVData;
import ixdefen.file.csv.CSVFileFilter;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DXFLoader;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DragAndDropInfo;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.main.shp.SHPReadPanel;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * WelraTroAction派生  [csv] [開く CSV(検査結果)]<br>
 */
public class CSVOpenVerifiedResult0Action extends WelraTroAction {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Any menu name other than the three numbered ones, including this one, uses folder slot 1000
	 * in both processDialog and createFileChooser.
	 */
	public static final String MENU_NAME_0 = "開く CSV(検査結果)";
	/** [開く CSV(検査結果) 1] */
	public static final String MENU_NAME_1 = "開く CSV(検査結果) 1";
	/** [開く CSV(検査結果) 2] */
	public static final String MENU_NAME_2 = "開く CSV(検査結果) 2";
	/** [開く CSV(検査結果) 3] */
	public static final String MENU_NAME_3 = "開く CSV(検査結果) 3";

	/** 「開く」ダイアログに貼り付けるパネル */
	private CSVOpenVerifiedResult0Panel csvOpenVerifiedResult0Panel;
	
	/** csvFileChooser */
	private JFileChooser jFileChooser ;
	
    /**
     * コンストラクタ
     * @param strName メニュー名
     * @param mdt 通信boss
     */
	public CSVOpenVerifiedResult0Action(String strName, AppMediator mdt) {
        super(strName, mdt);
    }
	
	private void processCheckLicense() {
	}

	/**
	 * D&Dなしで開くダイアログ
	 * @return 成立したか?
	 */
	@Override
	public boolean processDialog() {
		return processDialog(null);
	}

	/**
	 * 開くダイアログ
	 * @param info D&D用
	 * @return 成立したか?
	 */
	@Override
    public boolean processDialog(DragAndDropInfo info) {
		processCheckLicense();
		
		// The chooser is built only on the first call, so later dialogs reuse it and keep its
		// previous directory and filter.
		createFileChooser(null);
		if (info != null) {
			File[] files = info.getSelectedFile();
			if (files != null && files.length > 0) {
				// For drag and drop, the dialog opens in the first dropped file's folder with
				// every dropped file preselected.
				jFileChooser.setCurrentDirectory(files[0].getParentFile());
				jFileChooser.setSelectedFiles(files);
			}
		}

		LandFrame frmF = appMediator.getLandFrame();

		// ダイアログを開く
		int state = jFileChooser.showOpenDialog(frmF);
		if (state != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		// With multi-selection this checks only that something was chosen; process02 reads the
		// full list through getSelectedFiles.
		File fileT = jFileChooser.getSelectedFile();
		if (fileT == null) {
			return false;
		}
		csvOpenVerifiedResult0Panel.updateIni(false, null);

		// The slot numbers match those in createFileChooser: menu 2 stores the chosen file under
		// 1002 and its chooser reads 1002, menus 1 and 3 use 1001 and 1003, and all others use
		// 1000.
		if (menuName.compareToIgnoreCase(MENU_NAME_1) == 0) {
			LastFolder.setFolderName(fileT, 1001, null);

		} else if (menuName.compareToIgnoreCase(MENU_NAME_2) == 0) {
			LastFolder.setFolderName(fileT, 1002, null);

		} else if (menuName.compareToIgnoreCase(MENU_NAME_3) == 0) {
			LastFolder.setFolderName(fileT, 1003, null);

		} else {
			LastFolder.setFolderName(fileT, 1000, null);
		}
		return	true;
	}

	/** 
	 * 「コマンドライン」「モーダレス」
	 * @param folderT フォルダ
	 * @param report 状況報告
	 */
	public void processDialogForBatch(File folderT, Reportable report) {
		// The batch path builds the chooser and panel with the given folder but shows no dialog.
		processCheckLicense();
		createFileChooser(folderT);
	}
	
	/**
	 * ファイルチューザーを初回のみ作成する
	 * @param folderT パネルに渡すフォルダ
	 */
	private void createFileChooser(File folderT) {
		// folderT only reaches the panel on this first build; folders passed on later calls are
		// ignored.
		if (jFileChooser == null) {
			jFileChooser = new javax.swing.JFileChooser();
			jFileChooser.setDialogTitle(menuName + " --- 「開く バッチ処理(複数メニュー指定)」対応");
			if (menuName.compareToIgnoreCase(MENU_NAME_1) == 0) {
				LastFolder.updateCurrentDirectory(jFileChooser, 1001);
			} else if (menuName.compareToIgnoreCase(MENU_NAME_2) == 0) {
				LastFolder.updateCurrentDirectory(jFileChooser, 1002);
			} else if (menuName.compareToIgnoreCase(MENU_NAME_3) == 0) {
				LastFolder.updateCurrentDirectory(jFileChooser, 1003);
			} else {
				LastFolder.updateCurrentDirectory(jFileChooser, 1000);
			}
			CSVFileFilter fileFilter = new CSVFileFilter();
			jFileChooser.setFileFilter(fileFilter);
			// Multi-selection lets process02 load every chosen CSV in one run.
			jFileChooser.setMultiSelectionEnabled(true);

			String classNameT = Util.getClassName();
			csvOpenVerifiedResult0Panel = new CSVOpenVerifiedResult0Panel(
					menuName, classNameT, folderT, jFileChooser, appMediator);
			csvOpenVerifiedResult0Panel.initialize();
			// The accessory panel holds the options read later: DXF and SHP output, report and
			// check-info switches, default elevation and text height.
			jFileChooser.setAccessory(csvOpenVerifiedResult0Panel);
		}
	} // createFileChooser

	// ***************************************************************************************************************
	// ***************************************************************************************************************
	// ***************************************************************************************************************
	// ***************************************************************************************************************
	/**
	 * 開く 検査結果csv
	 * @param geoRectD 指定矩形
	 */
	@Override
	public boolean process00(CheckInfo info, CheckInfo co2, Rect3d geoRectD) {
		// Returns true however many files or rows produced results.
		process01(info, geoRectD);
		return	true;
	}
	
	private void process01(CheckInfo info, Rect3d geoRectD) {
		// The data box is taken before loading, so update2DArea is told whether there was no data
		// beforehand.
		Rect3d rect3d_2DmapT = appMediator.getTotalDataBox();
		process02(info, geoRectD);
		
		// draw2D runs only when update2DArea returns false.
		if (appMediator.update2DArea(rect3d_2DmapT == null)) {
			;
		} else {
			appMediator.draw2D();
		}
	}

	/**
	 * 開く
	 * @param info 
	 * @param geoRectD0
	 */
	private void process02(CheckInfo info, Rect3d geoRectD0) {
		DXFData dxfData = null;
		// One DXF collects text from every selected file; its name and path fall under
		// Util.getCurrentDirector.
		if (csvOpenVerifiedResult0Panel.isToDxf()) {
			File path = Util.getCurrentDirector();
			File fileD = new File(path, "検査結果.dxf");
			Rect3d rect3d = new Rect3d();
			dxfData = new DXFData(rect3d, fileD.getName(), fileD
					.getAbsolutePath());

		}
		SHPData shpData = null;
		if (csvOpenVerifiedResult0Panel.jisToShpPoint()) {
			File path = Util.getCurrentDirector();
			File fileD = new File(path, "検査結果.shp");
			
			// Four character fields ROW_1 to ROW_4, each 254 long, receive columns 0 to 3 of each
			// located row in process04.
			String[] fields = new String[4];
			char[] type = new char[4];
			int[] length = new int[4];
			int[] digit = new int[4];
			int[] cntRS = new int[4];
			int[] st4_9  = new int[4];
			
			for (int ii = 0; ii < 4; ii++) {
				fields[ii] = "ROW_" + (ii + 1);
				type[ii] = 'C';
				length[ii] = 254;
			}
			shpData =  new SHPData(11,
					fileD.getName(), fileD.getAbsolutePath(), fields, type, length
					, digit, cntRS, st4_9, landReport);
		}

		// cntFile counts only files with at least one located row.
		int retPoint = 0;
		int cntFile = 0;
		File[] fileS = jFileChooser.getSelectedFiles();
		for (int ii = 0; ii < fileS.length; ii++) {
			retPoint = process03(fileS[ii], dxfData, shpData, info);
			if (retPoint > 0) {
				cntFile++;
			}
		} // for

		// DXF。
		if ((dxfData != null) && dxfData.hasEntity()) {
			processDisplyDxf(dxfData); // 3Dウィンドウとdxfパネルへの表示 
		}
		if (shpData != null) {
			processDisplyShp(shpData); // 3Dウィンドウとshpパネルへの表示 
		}
		if (cntFile > 0) {
			landReport.report(Reportable.REPORT, "検査結果を特定したファイルの数 = " + Fmt.insertComma(cntFile));
		}
	}

	/**
	 * @param csvFileT 検査結果csvファイル
	 * @param dxfData 出力先DXF(null可)
	 * @param shpData 出力先SHP(null可)
	 * @param crs チェック情報
	 * @return 検査結果を特定した行数
	 */
	private int process03(File csvFileT, DXFData dxfData, SHPData shpData, CheckInfo crs) {
		CSVData csvData = new CSVData();
		if (!csvData.readCsvFile(csvFileT.getAbsolutePath(), csvFileT.getName(), landReport)) {
			return	0;
		}
		if (csvData.getRowCount() <= 0) {
			return	0;
		}
		return process04(csvFileT, csvData, dxfData, shpData, crs) ;
	}

	/**
	 * @param csvFileT 検査結果csvファイル
	 * @param csvData 読み込んだcsv
	 * @param dxfData 出力先DXF(null可)
	 * @param shpData 出力先SHP(null可)
	 * @param crs チェック情報
	 * @return 検査結果を特定した行数
	 */
	private int process04(File csvFileT, CSVData csvData, DXFData dxfData, SHPData shpData, CheckInfo crs) {
		// This elevation stays as Z for the codes that give only X and Y: LS0511, LS0609 and
		// LS0728.
		double elevD = csvOpenVerifiedResult0Panel.getElevation(); // 地盤高の既定値
		int cntRS = 0; // 行数
		// consecutiveChecked is reset for each file, so check-info numbering restarts at 1 in
		// every file.
		consecutiveChecked = 0;

		int rowCount = csvData.getRowCount();
		for (int ii = 0; ii < rowCount; ii++) {
			int columnCount = csvData.getColumnCount(ii);
			// Rows with fewer than three columns are skipped.
			if (columnCount >= 3) {;} else {
				continue;
			}
			String string0 = csvData.getString(ii, 0);
			String string1 = csvData.getString(ii, 1);
			// Column 1 holds the error code for most branches; a row with it empty is skipped.
			if (string1 == null || string1.length() == 0) { continue; }
			String string2 = csvData.getString(ii, 2);
			if (string2 == null || string2.length() == 0) {
				// A row with an empty column 2 whose column 1 starts with "総数" is reported as a
				// summary line, using a one-based row number.
				if (string1.indexOf("総数") == 0) {
					landReport.report(Reportable.REPORT, csvFileT.getName() 
							+ " " + (ii + 1) + "行1列= 「" + string1 + "」");	
				}
				continue;
			}
			String string3 = null;
			if (columnCount >= 3) {
				string3 = csvData.getString(ii, 3);
			}
			double v0 = 0.0;
			double v1 = 0.0;
			double v2 = elevD;
			int iFound = 0; 

			// Branches are tried in order. LS0309 and LS0407 are matched on column 0, and the
			// other codes on column 1.
			if (string1.compareToIgnoreCase("LS0212") == 0) {
				// 末尾の3列が座標値
				int columnCount2 = csvData.getColumnCount(ii);
				String str0_1 = csvData.getString(ii, columnCount2 - 3); 
				String str1_1 = csvData.getString(ii, columnCount2 - 2); 
				String str2_1 = csvData.getString(ii, columnCount2 - 1); 
				v0 = StringUtil.parseDouble(str0_1);
				v1 = StringUtil.parseDouble(str1_1);
				v2 = StringUtil.parseDouble(str2_1);
				iFound = 1;

			} else if (string1.compareToIgnoreCase("LS0306") == 0) {
				// LS0306, LS0309, LS0508, LS0725 and LS0726 rows are skipped without being counted
				// or reported.
				continue;
				
			} else if (string0 != null && string0.compareToIgnoreCase("LS0309") == 0) {
				continue;

			} else if (string0 != null && string0.compareToIgnoreCase("LS0407") == 0) {
				// LS0407 reads X, Y and Z from column 3. If that fails, the row is only logged
				// through Chk.wrt and is not counted.
				Point3d a0 = Point3dUtil.parseString0(string3);
				if (a0 != null) {
					v0   = a0.x;
					v1   = a0.y;
					v2   = a0.z;
					iFound = 1;
				} else {
					Chk.wrt("CSVOpenVerifiedResult0Action::process04 ii = " + ii + " string3 = " + string3);
				}

			} else if (string1.compareToIgnoreCase("LS0508") == 0) {
				continue;
			

			} else if (string1.compareToIgnoreCase("LS0511") == 0) {
				// LS0511 needs at least three parts with parts 1 and 2 numeric; parts
				// {"p","10.5","20.0"} give X=10.5 and Y=20.0.
				String[] strS = StringUtil.parseColonToString(string2); 
				if (strS.length <= 2) { // 要素数が分割できているか?
					;
				} else if (!StringUtil.isNumber(strS[1]) || !StringUtil.isNumber(strS[2])) { // 要素が数値か?
					;
				} else { 
					v0 = StringUtil.parseDouble(strS[1]);
					v1 = StringUtil.parseDouble(strS[2]);
					iFound = 1;
				}
				
			} else if (string1.compareToIgnoreCase("LS0513") == 0) {
				// LS0513 splits on the "[:]" pattern and needs four parts with parts 1 to 3
				// numeric, giving X, Y and Z.
				String[] strS = StringUtil.parseAnyToString(string2, "[:]"); 
				if (strS.length <= 3) { // 要素数が分割できているか?
					;
				} else if (!StringUtil.isNumber(strS[1]) || !StringUtil.isNumber(strS[2]) || !StringUtil.isNumber(strS[3])) { // 要素が数値か?
					;
				} else { 
					v0 = StringUtil.parseDouble(strS[1]);
					v1 = StringUtil.parseDouble(strS[2]);
					v2 = StringUtil.parseDouble(strS[3]);
					iFound = 1;
				}
					
			} else if (string1.compareToIgnoreCase("LS0609") == 0) {
				// An index of 0 is treated like not found, so "CSV=" at the very start of the text
				// is rejected.
				int iPoint = string2.indexOf("CSV=");
				if (iPoint <= 0) { // CSV=発見不能
					;
				} else {
					// For "e CSV=1:2", indexOf gives 2, the substring from 6 is "1:2", and X=1,
					// Y=2 if it splits into two numeric parts.
					String str = string2.substring(iPoint + 4, string2.length()); // "CSV=" は4文字
					String[] strS = StringUtil.parseColonToString(str); 
					if (strS.length <= 1) { // 要素数が分割できているか?
						;
					} else if (!StringUtil.isNumber(strS[0]) || !StringUtil.isNumber(strS[1])) { // 要素が数値か?
						;
					} else { 
						v0 = StringUtil.parseDouble(strS[0]);
						v1 = StringUtil.parseDouble(strS[1]);
						iFound = 1;
					}
				}
				
			} else if (string1.compareToIgnoreCase("LS0725") == 0) {
				continue;
			
			} else if (string1.compareToIgnoreCase("LS0726") == 0) {
				continue;
			} else if (string1.compareToIgnoreCase("LS0728") == 0) {
				// LS0728 takes the second bracketed group; with fewer than two groups, the row is
				// skipped.
				String[] strS = StringUtil.getInsideSquareBracket(string2);
				if (strS == null || strS.length < 2) {
					continue;
				}
				
				strS = StringUtil.parseColonToString(strS[1]);
				if (strS.length <= 1) { // 要素数が分割できているか?
					;
				} else if (!StringUtil.isNumber(strS[0]) || !StringUtil.isNumber(strS[1])) { // 要素が数値か?
					;
				} else { 
					v0 = StringUtil.parseDouble(strS[0]);
					v1 = StringUtil.parseDouble(strS[1]);
					iFound = 1;
				}
			
			} else {
				// Unknown codes are logged, reported as an attention item and skipped.
				Chk.wrt("CSVOpenVerifiedResult0Action::process04 not yet " + csvFileT.getName() + " ii=" + ii + " " + string1 + " [" + string2 + "]");
				landReport.report(Reportable.ATTENTION, csvFileT.getName() + " 未対応のエラーコードです " + string1);	
				continue;
			}
							
			// Rows left with iFound at 0 fall through uncounted.
			if (iFound != 0) {
				cntRS++;

				String str = csvData.getStringWithComma(ii);
				// The row number in this text is the zero-based index ii, unlike the one-based
				// number in the "総数" report.
				String strReport = csvFileT.getName() 
						+ " " + ii + "行 " 
						+ str ;

				
				if (csvOpenVerifiedResult0Panel.isToReport()) {
					landReport.report(Reportable.REPORT, strReport);	
				}
				if (csvOpenVerifiedResult0Panel.isToCheckInfo()) {
					// The same point is passed as both points of the check entry.
					Point3d geoPointD_S = new Point3d(v0, v1, v2);
					consecutiveChecked++;
					crs.addInfo(consecutiveChecked, strReport, geoPointD_S, geoPointD_S);
				}
				if (dxfData != null) {
					double textHeight = csvOpenVerifiedResult0Panel.getDxfTextHeight(); // 文字の高さ
					// The text is placed at the located point with textHeight used for both height
					// arguments, style "STANDARD", rotation 0.0 and layer "0".
					dxfData.addText(strReport, "STANDARD",
							v0, v1, v2, textHeight, textHeight, 
							0.0, false, "0",
							256);
				}
				if (shpData != null) {
					SHPRecord record = shpData.createNewRecord();
					// The four attributes copy columns 0 to 3 of the row into ROW_1 to ROW_4.
					record.setAttributeString(0, string0);
					record.setAttributeString(1, string1);
					record.setAttributeString(2, string2);
					record.setAttributeString(3, string3);
					SHPRecordUtil.addPoint3d(record, new Point3d(v0, v1, v2));
					shpData.addRecord(record);	
				}
			}
		} // for(ii

		String strReport = "検査結果を特定した行数 = " + Fmt.insertComma(cntRS);
		// Each file gets its own located-row summary, even when the count is zero.
		landReport.reportOpen(csvFileT, strReport);
		return cntRS;
	}

	/**
	 * DXFDataを3D表示し、データツリーに追加
	 * @param dxfDataS
	 */
	private void processDisplyDxf(DXFData dxfDataS) {

		// The box is cloned so the Z adjustment below leaves the data's own bounding box
		// unchanged.
		Rect3d dxfBox = (Rect3d) dxfDataS.getBoundingBox().clone();
		if (!dxfBox.isValidZ()) {
			dxfBox.minZ = -999.0;
			dxfBox.maxZ = -999.0;
		}
		DXFScene dxf3DScene = null;
		TrunkScene trunkSceneX = appMediator.getTrunkScene();
		
		// Without a trunk scene, no 3D load happens, and the mediator below is built with a null
		// scene.
		if (trunkSceneX != null) {
			trunkSceneX.addMapRectangle(dxfBox, false);
			Vector3d vector3dTotal = trunkSceneX.getOffsetVector();

			try {
				boolean dxfReadDuplcude = false;
				double wui_txtScale = 0.0; // 文字の縮図
				double elevationD = appMediator.getElevation2D();
				dxf3DScene = new DXFLoader().load(dxfDataS, 
						dxfReadDuplcude, vector3dTotal, elevationD, 
						true, true, true, 
						wui_txtScale, 
						null);
				trunkSceneX.addMapGroup(dxf3DScene.getSceneGroup());
				dxfDataS.setDxfScene(dxf3DScene);
				
			} catch (OutOfMemoryError out) {
				// On running out of memory the method returns before registering a mediator, so
				// the DXF gets no data-tree node.
				System.gc();
				landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
				landReport.report(Reportable.SEPARATOR, null);		
				appMediator.showWarningDialog("メモリ不足で処理を中断しました");	
				return;
			}
		}
		// The mediator is recorded with the app and also added to the data tree under the DXF's
		// file name.
		DXFMediator dxfMediatorU = new DXFMediator(dxfDataS, dxf3DScene);
		appMediator.addDxfMediator(dxfMediatorU); // 記録
		// データツリーに記載
		appMediator.getDataManager().addDxfNode(dxfDataS.getFileName(), dxfMediatorU);
	}

	/**
	 * SHPDataを表示し、ファイル表と編集状態を更新
	 * @param shpData
	 */
	private void processDisplyShp(SHPData shpData) {
		// Nothing is displayed or counted as an edit when no alive shapes were added.
		if (!shpData.hasAliveShape()) {
			return; // 生存レコード無し
		}
		Color colorT = null;
		CheckInfo info = null;
		SHPReadPanel shpReadPanel = null;
		// The edit count is raised before handing off to process5, which gets no colour, check
		// info or panel.
		shpData.incrementEditCount(); // 開く処理
		SHPReadAction.process5(shpData, 8, shpData.getFileName(), menuName, 0, colorT, true, info, 
				shpReadPanel, appMediator, false);
		// The SHP file table and edit status are refreshed after process5 returns.
		appMediator.updateShpFileTablePanel();
		appMediator.updateEditStatus();
	}

}
