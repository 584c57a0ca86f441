/*
 * Loads elevation point grids from XML files, either loose in a folder tree or inside zip
 * archives, and answers queries for elevation grids over a latitude/longitude or plane-coordinate
 * rectangle. initialize filters the listed file names by their mesh-code pattern, picks one mesh
 * type from the first kept name, allocates the shared work arrays and walks the folder through
 * readFolder, readFile, readXml0 and readXml1. readXml1 parses each file's type and altitude
 * records into the work arrays and turns them into FGDDem2Data tiles, which initialize stores in
 * fgdDem2Data for every later query. The grid queries pick the tiles that intersect a rectangle
 * and let each one write its points into a new grid. initialize must succeed before any query, and
 * tearDown releases the tiles and the AppMediator reference.
 */
package ixdefen.main.fgd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ProgressMonitorInputStream;

import ixdefen.file.xml.XMLFileUtil;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.BLMesh;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridBLFlowingDown;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAdapter;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

class FGDDem2Mediator {

	//Const
	static final int MESH_TYPE_ALMOST_METER_01 = 1;  
	/**
	 * These values are the keys of every switch on meshTypeAlmostMeter; any other value falls to a
	 * default branch that logs and then either uses the 5 sizes or gives up.
	 */
	static final int MESH_TYPE_ALMOST_METER_05 = 5;  
	static final int MESH_TYPE_ALMOST_METER_10 = 10;  

	/**
	 * Point rows along B and columns along L of one mesh file per type: the 10 and 1 grids share
	 * 750 by 1125 = 843750 points and the 5 grid is 150 by 225 = 33750, exactly one twenty-fifth
	 * of 843750.
	 */
	private static final int NUMBER_B_10 = 750; 
	private static final int NUMBER_L_10 = 1125; 
	private static final int NUMBER_B_05 = 150; 
	private static final int NUMBER_L_05 = 225; 
	private static final int NUMBER_B_01 = 750; 
	private static final int NUMBER_L_01 = 1125; 

	/**
	 * Names matched literally against the type field of each record in readXml1; getTypeName maps
	 * codes back to them, and any unmatched name is stored as code 0.
	 */
	private static final String TYPE_NAME_0 = "UNKNOWN";
	private static final String TYPE_NAME_1 = "地表面";
	private static final String TYPE_NAME_2 = "表層面";
	private static final String TYPE_NAME_3 = "海水面";
	private static final String TYPE_NAME_4 = "内水面";
	private static final String TYPE_NAME_5 = "データなし";
	private static final String TYPE_NAME_6 = "その他";

	/**
	 * One byte per point in workType; code n stands for TYPE_NAME_n in both directions of the
	 * mapping.
	 */
	private static final byte TYPE_CODE_0 = 0;
	private static final byte TYPE_CODE_1 = 1;
	private static final byte TYPE_CODE_2 = 2;
	private static final byte TYPE_CODE_3 = 3;
	private static final byte TYPE_CODE_4 = 4;
	private static final byte TYPE_CODE_5 = 5;
	private static final byte TYPE_CODE_6 = 6;

	/**
	 * Altitude given to every cell no record fills, both in the reset before parsing and in the
	 * gap before the start offset.
	 */
	private static final double UNDEF_ALTI = -9999.0;

	/**
	 * Number of parts each axis is cut into when is5mesh splits one mesh into 5 × 5 tiles.
	 */
	private static final int PART_FIVE = 5;
	/**
	 * Grid spacings for the 5, 1 and 10 types, in the same units as the mesh bounds; PITCH_005 is
	 * exactly half of PITCH_010, which readXml1 uses as the half-cell offset to a 10-type cell
	 * centre.
	 */
	private static final double PITCH_005 = 5.555555555555556e-05;
	private static final double PITCH_001 = 1.1111111111111112e-05;
	private static final double PITCH_010 = 0.00011111111111111112;

	//Field
	private AppMediator appMediator = null; 
	private boolean isSecond = false; //10mに指定データがあるかどうか true:10mを採用 false:5mまたは1mを採用
	private int meshTypeAlmostMeter = -1; //1,5,10 
	private FGDDem2Data[] fgdDem2Data = null; //ファイル名からメッシュコードを得て，BLMesh経由でFGDDem2Dataに格納

	/**
	 * Scratch arrays shared by initialize and readXml1, filled for one file at a time and indexed
	 * row * columns + column; they exist only while initialize runs readFolder and are nulled in
	 * its finally block.
	 */
	private byte workType[] = null; 
	private double workAlti[] = null; 
	
	FGDDem2Mediator(AppMediator appMediator) {
		this.appMediator = appMediator; 
	}


	/**
	 * Releases every loaded tile and drops the work arrays and the AppMediator; the query methods
	 * dereference appMediator, so none may be called afterwards.
	 */
	void tearDown() {
		if (fgdDem2Data != null) {
			for (int ii = 0; ii < fgdDem2Data.length; ii++) {
				fgdDem2Data[ii].tearDown(); 
			}
		}
		workType = null; workAlti = null; 
		appMediator = null; 
	}




	//////////
	//入力データ


	/**
	* targetZipまたはこれらに含まれているXMLデータの読み込み
	*/
	boolean initialize(File targetFile, boolean isSecond, boolean is5mesh, File imageFile, 
			String title, boolean readyFN, 
			MonitorMulti multi) { 
		//////////
		this.isSecond = isSecond; 

		//////////
		//一覧のしぼりこみ
		MeasurableAdapter measurable = new MeasurableAdapter(); 
		// The progress adapter is shown through the monitor; its total is set only after
		// filtering, to the number of kept names.
		multi.changeMeasureable(measurable); 

		ArrayList name0List = new ArrayList(1000); 
		ArrayList name1List = new ArrayList(1000); 
		// Fills name0List with the file names found under targetFile; only name0List is used
		// below.
		FGDDem2Util.listupFileNameFolder(targetFile, true, name0List, name1List); //リストアップ
		// No names at all: the warning is shown only when readyFN is set, and initialize fails
		// either way.
		if (name0List.isEmpty()) {
			if (readyFN) {
				appMediator.showWarningDialog(title, targetFile.getAbsolutePath()+ "以下にXMLファイルがありません"); 
			}
			return false; 
		} //エラー

		/////
		//List名称で，読み込むべきファイルの一覧を作る
		double minBx = Double.POSITIVE_INFINITY; 
		double maxBx = Double.NEGATIVE_INFINITY; 
		double minLx = Double.POSITIVE_INFINITY; 
		double maxLx = Double.NEGATIVE_INFINITY; 
		int countAll = 0; 
		int nn0Len = name0List.size(); 
		HashSet usingSet = new HashSet(nn0Len); //読み込むべきファイル候補の一覧
		// A name is kept only if it starts with FG-JPS- or FG-GML-, is at least 21 characters long
		// and has integers at 7-11 and 12-14. For "FG-GML-5339-45-67-…" nn0 is 5339, nn1 45 and
		// nn2 67; in 10 mode (isSecond) the third field must not be an integer and the mesh
		// "533945" is built, otherwise it must be one and "53394567" is used.
		for (int ii = 0; ii < nn0Len; ii++) {
			String name0 = (String) name0List.get(ii); 
			
			if (name0.indexOf("FG-JPS-") == 0 || name0.indexOf("FG-GML-") == 0) {
			} else {
				Chk.wrt("FGDDem2MediatorFGDDem2Util::initialize pre ii="+ii+" "+name0); 
				continue; 
			}
			if (name0.length() < 21) {
				Chk.wrt("FGDDem2MediatorFGDDem2Util::initialize short ii="+ii+" "+name0); 
				continue; 
			}
			String nn0 = name0.substring(7, 11); 
			String nn1 = name0.substring(12, 14); 
			String nn2 = name0.substring(15, 17); 
			if (StringUtil.isIntegerNumber(nn0) == false || StringUtil.isIntegerNumber(nn1) == false) {
				Chk.wrt("FGDDem2MediatorFGDDem2Util::initialize integer ii="+ii+" "+name0); 
				continue; 
			}
			BLMesh meshx = null; 
			if (isSecond) {
				if (StringUtil.isIntegerNumber(nn2)) {continue;} 
				meshx = BLMesh.createMesh(nn0+nn1); 
				minBx = (meshx.getMinB()<minBx)? meshx.getMinB(): minBx; 
				minLx = (meshx.getMinL()<minLx)? meshx.getMinL(): minLx; 
				maxBx = (meshx.getMaxB()>maxBx)? meshx.getMaxB(): maxBx; 
				maxLx = (meshx.getMaxL()>maxLx)? meshx.getMaxL(): maxLx; 
				countAll++; 
				usingSet.add(name0); 
			} else {
				if (StringUtil.isIntegerNumber(nn2) == false) {
					Chk.wrt("FGDDem2MediatorFGDDem2Util::initialize third integer ii="+ii+" "+name0); 
					continue; 
				}
				meshx = BLMesh.createMesh(nn0+nn1+nn2); 
				minBx = (meshx.getMinB()<minBx)? meshx.getMinB(): minBx; 
				minLx = (meshx.getMinL()<minLx)? meshx.getMinL(): minLx; 
				maxBx = (meshx.getMaxB()>maxBx)? meshx.getMaxB(): maxBx; 
				maxLx = (meshx.getMaxL()>maxLx)? meshx.getMaxL(): maxLx; 
				countAll++; 
				usingSet.add(name0); 
			}
		}

		///////
		if (countAll == 0) {
			if (readyFN) {
				if (isSecond) {
					appMediator.showWarningDialog(title, "10mメッシュのXMLファイルが見つかりませんでした"); 
				} else {
					appMediator.showWarningDialog(title, "1mメッシュ・5mメッシュのXMLファイルが見つかりませんでした"); 
				}
			}
			return false;
		} //読み込むデータがない

		//////////
		//FileName比較
		String file0Name = null; 
		// Takes the first kept name in list order, which the loop above guarantees exists.
		for (int ii = 0; ii < nn0Len && file0Name == null; ii++) {
			if (usingSet.contains(name0List.get(ii))) file0Name = (String) name0List.get(ii); 
		}
		// The mesh type comes from the first listed name that the filter above kept. All files
		// are read with this one setting.
		this.meshTypeAlmostMeter = FGDDem2MediatorUtil.getMsheTypeAlmostMeterFromFileName(file0Name); //10,5,1 

		//////////
		//作業配列確保
		ArrayList dataList1 = new ArrayList(1000); 
		try {
			// In 10 mode the arrays always get 750 by 1125 cells; otherwise the file-name mesh
			// type decides, and an unexpected type is logged and given the 5 size.
			if (isSecond) { 
				workType = new byte[ NUMBER_B_10 * NUMBER_L_10 ]; 
				workAlti = new double[NUMBER_B_10 * NUMBER_L_10 ]; 
			} else {
				switch(meshTypeAlmostMeter) {
				case MESH_TYPE_ALMOST_METER_01: 
					///////
					workType = new byte[NUMBER_B_01 * NUMBER_L_01 ]; //01:843750 05:33750 
					workAlti = new double[NUMBER_B_01 * NUMBER_L_01 ]; //01:843750 05:33750 
					break; 
				case MESH_TYPE_ALMOST_METER_05: 
					///////
					workType = new byte[NUMBER_B_05 * NUMBER_L_05 ]; //01:843750 05:33750 
					workAlti = new double[NUMBER_B_05 * NUMBER_L_05 ]; //01:843750 05:33750 
					break;
				default: 
					ErrorLog.println("FGDDem2MediatorFGDDem2Util::initialize this.meshTypeAlmostMeter = "+meshTypeAlmostMeter); 
					workType = new byte[NUMBER_B_05 * NUMBER_L_05 ]; //01:843750 05:33750 
					workAlti = new double[NUMBER_B_05 * NUMBER_L_05 ]; //01:843750 05:33750 
					break; 
				}
			}

			//////////
			//読み込み 読み取り部分
			measurable.setCountAll(usingSet.size()); 
			measurable.setCountCurrent(0); 
			// A false result, raised when an archive cannot be opened, stops the walk, and
			// initialize fails without storing tiles.
			boolean isAllFine = readFolder(targetFile, usingSet, isSecond, is5mesh, 
							imageFile, dataList1, measurable, appMediator); 
			if(isAllFine == false) {Chk.wrt("FGDDem2MediatorFGDDem2Util::initialize readFolder method return false"); return false;} 
		} finally {
			// Runs on success, failure and exception alike, so the large scratch arrays never
			// outlive loading; tiles built from them already received them through setData.
			workType = null; workAlti = null;  
		}

		//////////
		//読み込み 情報格納部分
		if (dataList1.isEmpty()) {
			ErrorLog.println("FGDDem2MediatorFGDDem2Util::initialize empty arrayListData"); 
			return false;
		}
		// The untyped list is copied into the typed tile array that every query reads.
		Object[] array1 = dataList1.toArray(); 
		this.fgdDem2Data = new FGDDem2Data[array1.length]; 
		System.arraycopy(array1, 0, this.fgdDem2Data, 0, array1.length); 

		return true; 
	}




	/**
	* targetFile(folderのみ)以下のファイル読み込み
	*/
	private boolean readFolder(File folder, HashSet usingSet, boolean is5mesh
		, boolean readyFN, File imageFile, ArrayList dataList, 
		MeasurableAdapter measurable, AppMediator appMediator) {
		// 指定されたフォルダ中のファイル・ディレクトリの一覧を取得する
		File allEntry[] = folder.listFiles();
		// listFiles gives null for a path that is not a readable directory; that, or an empty
		// folder, counts as success with nothing read.
		if (allEntry == null || allEntry.length == 0) {
			return true; 
		}
		// Depth-first recursion; the first false from any file or subfolder aborts the whole walk.
		for(int ii=0; ii < allEntry.length; ii++) {
			if (allEntry[ii].isFile()){
				boolean isAllFine = readFile(allEntry[ii], usingSet, is5mesh, readyFN, 
								imageFile, dataList, measurable, appMediator); 
				if(isAllFine == false) {return false;} 
			}else if (allEntry[ii].isDirectory()){
				boolean isAllFine = readFolder(allEntry[ii], usingSet, is5mesh, readyFN, 
								imageFile, dataList, measurable, appMediator); 
				if(isAllFine == false) {return false;} 
			}
		}
		return true; 
	}

	/**
	* 1ファイル(xmlまたはzip)の読み込み
	*/
	private boolean readFile(File readFile, HashSet usingSet, boolean is5mesh, 
		boolean readyFN, File imageFile, ArrayList dataList, 
		MeasurableAdapter measurable, AppMediator appMediator) {
		/////////
		String extension = StringUtil.getFileExtension(readFile.getName()); 
		// Names without an extension are skipped as success.
		if (extension == null) return true; 

		////////
		if ((extension.compareToIgnoreCase("xml")) == 0) { 
			// A loose XML file is read only if its bare name was kept by initialize; its mesh code
			// is recomputed from the name by getMeshCode.
			if (usingSet.contains(readFile.getName()) == false) {
				return true; 
			} 

			measurable.setString0(measurable.getCountCurrent()+"/"+measurable.getCountAll()+" "+readFile.getName()); 
			readXml0(readFile, null, null
				, is5mesh, getMeshCode(readFile.getName(), is5mesh), 
				readyFN, imageFile, dataList); 
			measurable.incrementCountCurrent(); 

		} else if ((extension.compareToIgnoreCase("zip")) == 0) { 
			// try-with-resources closes the archive after all its entries, even when reading
			// throws. Entries are matched by their full entry name, so an entry stored under a
			// folder path inside the archive does not equal a bare kept name.
			try (ZipFile zipFile = new ZipFile(readFile)) {
				File unzipFolder = new File(readFile.getParent(), StringUtil.getBodyName(readFile.getName())); 
				Enumeration e = zipFile.entries(); 
				while (e.hasMoreElements()) {
					ZipEntry ze = (ZipEntry) e.nextElement(); 
					String zeName = ze.getName(); 
					if (StringUtil.isSameExtension(zeName, "xml") == false) continue; 

					if (usingSet.contains(zeName) == false) continue; 
					measurable.setString0(measurable.getCountCurrent()+"/"+measurable.getCountAll()+" "+zeName); 
					readXml0(readFile, zipFile, ze
						, is5mesh, getMeshCode(zeName, is5mesh), readyFN, imageFile, dataList); 
					measurable.incrementCountCurrent(); 
				}

			} catch (IOException ioe) {
				// An archive that cannot be opened or listed returns false, which readFolder
				// passes up to stop the whole load.
				ErrorLog.println("FGDDem2Util::readXmlZip IOException "+readFile.getAbsolutePath()); return false;
			}
		} 
		return true; 
	}


	/////
	/////
	/////

	private void readXml0(File readFile, ZipFile zipFile, ZipEntry zipEntryXml
		, boolean is5mesh, String meshCode, 
		boolean readyFN, File imageFile, ArrayList dataList) {

		// The frame parents the progress dialog; the report receives start and end messages.
		LandFrame landFrame = appMediator.getLandFrame(); 
		LandReport landReport = appMediator.getLandReport(); 

		////////
		byte workType[]; double workAlti[]; 
		if (is5mesh) {
			workType = new byte[NUMBER_B_10 * NUMBER_L_10 ]; 
			workAlti = new double[NUMBER_B_10 * NUMBER_L_10 ]; 
		} else { 
			switch(meshTypeAlmostMeter) {
			case MESH_TYPE_ALMOST_METER_01: 
				workType = new byte[NUMBER_B_01 * NUMBER_L_01 ]; //01:843750 05:33750 
				workAlti = new double[NUMBER_B_01 * NUMBER_L_01 ]; 
				break; 
			case MESH_TYPE_ALMOST_METER_05: 
				workType = new byte[NUMBER_B_05 * NUMBER_L_05 ]; 
				workAlti = new double[NUMBER_B_05 * NUMBER_L_05 ]; 
				break;
			default: 
				ErrorLog.println("FGDDem2Mediator::readXml0 this.meshTypeAlmostMeter = "+meshTypeAlmostMeter); 
				workType = new byte[NUMBER_B_05 * NUMBER_L_05 ]; 
				workAlti = new double[NUMBER_B_05 * NUMBER_L_05 ]; 
				break;
			}
		}

		//////////
		String encoding = null; 
		String fileDesc = null; 
		ProgressMonitorInputStream inputStream = null; 
		try {
			if (zipFile != null && zipEntryXml != null) {
				encoding = XMLFileUtil.getEncodingFromXmlFile(zipFile, zipEntryXml, landReport); 
				fileDesc = readFile.getAbsolutePath()+"/"+zipEntryXml.getName();
				InputStream zis = zipFile.getInputStream(zipEntryXml); 
				// ProgressMonitorInputStream may pop up a Swing progress dialog over landFrame
				// while the stream is read.
				inputStream = new ProgressMonitorInputStream(landFrame, "リード "+fileDesc, zis); 
			} else {
				encoding = XMLFileUtil.getEncodingFromXmlFile(readFile, landReport); 
				fileDesc = readFile.getAbsolutePath();
				FileInputStream fis2 = new FileInputStream(readFile); 
				inputStream = new ProgressMonitorInputStream(landFrame, "リード "+fileDesc, fis2); 
			}
			BufferedReader br1 = null; 
			// With no detected encoding the reader falls back to the platform default charset.
			InputStreamReader streamReader = (encoding != null) 
				? (new InputStreamReader(inputStream, encoding))
				: (new InputStreamReader(inputStream)); 
			br1 = new BufferedReader(streamReader); 

			///////////
			///ファイル読み込み
			landReport.report(Reportable.REPORT, fileDesc+" リード開始..."); 
			inputStream.getProgressMonitor(); 
			// readXml1 does all parsing and tile building; an IOException anywhere here skips this
			// file silently, no tile is added and the walk goes on.
			this.readXml1(br1, is5mesh, meshCode, readyFN, imageFile, dataList); 
			br1.close();
			landReport.report(Reportable.REPORT, fileDesc+" リード終了"); 
		} catch(IOException ioe) {ioe = null; return;}
	}

	/**
	* 作業配列に標高・種別を読み込み，FGDDem2DataをdataListに追加
	* @param is5mesh trueならメッシュを5×5に分割して格納
	* @param readyFN trueならメッシュを日本測地系に変換
	*/
	private void readXml1(BufferedReader br, boolean is5mesh,  String meshCode, 
		boolean readyFN, File imageFile, ArrayList dataList) {
		/////////
		for (int ii = 0; ii < workType.length; ii++) { 
			// The shared arrays are reused for every file, so each file starts from a full reset
			// to type 0 and altitude UNDEF_ALTI.
			workType[ii] = 0; workAlti[ii] = UNDEF_ALTI; 
		}
		// countXml counts parsed points and is the next write index; drawStart is the flat offset
		// of the first point, read from a start tag.
		int countXml = 0; String line = null; int drawStart = 0; 

		try {
			while ((line = br.readLine()) != null) {
				String trim = null; 
				int xx = 0; int yy = 0; 
				// Lines without <type> handle the compact format, start offsets and the tuple
				// list; every such line ends in continue.
				if (line.indexOf("<type>") < 0) {
					// The offset sits on the next line as "x y" between tags, and the marker must
					// not be at column 0. In the 5 type "3 2" gives 3 + 2 * 225 = 453.
					if (line.indexOf("startSequence") > 0) {
						//次行の<jps:coordValues>x y</jps:coordValues>から開始位置を得る
						String nextLine = br.readLine(); 
						if (nextLine == null) continue; 
						if (nextLine.indexOf("<jps:coordValues>") < 0) continue; 
						trim = nextLine.substring(nextLine.indexOf('>')+1, nextLine.lastIndexOf('<')); 
						int index0 = trim.indexOf(' '); 
						if (index0 <= 0) continue; 
						xx = StringUtil.parseInt(trim.substring(0, index0)); 
						yy = StringUtil.parseInt(trim.substring(index0+1, trim.length())); 
						switch(this.meshTypeAlmostMeter) {
						case MESH_TYPE_ALMOST_METER_10: 
							drawStart = xx+yy*NUMBER_L_10; break; 
						case MESH_TYPE_ALMOST_METER_05: 
							drawStart = xx+yy*NUMBER_L_05; break; 
						case MESH_TYPE_ALMOST_METER_01: 
							drawStart = xx+yy*NUMBER_L_01; break; 
						default: 
							ErrorLog.println("FGDDem2Mediator::readXml1 this.meshTypeAlmostMeter = "+meshTypeAlmostMeter); break; 
						}
					} else if (line.indexOf("<gml:tupleList>") >= 0) {
						//各行 種別,標高
						String nextLine; 
						// Each tuple line is "type,altitude"; the list ends at the first line
						// containing "gml". A line that does not split into exactly two fields
						// abandons the whole file without adding a tile.
						while ((nextLine = br.readLine()) != null) {
							if (nextLine.indexOf("gml") >= 0) break; 
							trim = StringUtil.removeFirstSpace(nextLine); 
							if (trim == null || trim.length() <= 0) continue;  
							String[] coord0 = StringUtil.parseAnyToString(trim, ","); 
							if (coord0 == null || coord0.length != 2) {
								ErrorLog.println("FGDDem2Mediator::readXml1 stromgGml0=["+trim+"] count="+countXml); 
								return ;
							} 

							String type0 = coord0[0]; String alti0 = coord0[1]; 
							if (type0.compareTo(TYPE_NAME_6) == 0) {
								workType[countXml] = TYPE_CODE_6; 
							} else if (type0.compareTo(TYPE_NAME_5) == 0) {
								workType[countXml] = TYPE_CODE_5; 
							} else if (type0.compareTo(TYPE_NAME_4) == 0) {
								workType[countXml] = TYPE_CODE_4; 
							} else if (type0.compareTo(TYPE_NAME_3) == 0) {
								workType[countXml] = TYPE_CODE_3; 
							} else if (type0.compareTo(TYPE_NAME_2) == 0) {
								workType[countXml] = TYPE_CODE_2; 
							} else if (type0.compareTo(TYPE_NAME_1) == 0) {
								workType[countXml] = TYPE_CODE_1; 
							} else {
								workType[countXml] = TYPE_CODE_0; 
							}
							workAlti[countXml] = StringUtil.parseDouble(alti0); 
							countXml++; 
						}
					} else if (line.indexOf("gml:startPoint") >= 0) {
						//<gml:startPoint>1 1</gml:startPoint>
						int start0 = line.indexOf('>')+1; int end0 = line.lastIndexOf('<'); 
						String startPointStr = line.substring(start0, end0); 
						int index0 = startPointStr.indexOf(' '); 
						if (index0 > 0) {
							int xStart = StringUtil.parseInt(startPointStr.substring(0, index0)); 
							int yStart = StringUtil.parseInt(startPointStr.substring(index0+1, startPointStr.length())); 

							switch(this.meshTypeAlmostMeter) {
							case MESH_TYPE_ALMOST_METER_10: 
								drawStart = xStart+yStart*NUMBER_L_10; break; 
							case MESH_TYPE_ALMOST_METER_05: 
								drawStart = xStart+yStart*NUMBER_L_05; break; 
							case MESH_TYPE_ALMOST_METER_01: 
								drawStart = xStart+yStart*NUMBER_L_01; break; 
							default: 
								ErrorLog.println("FGDDem2Mediator::readXml1 this.meshTypeAlmostMeter = "+meshTypeAlmostMeter); break; 
							}
						}
					}
					continue; 
				}

				///////////
				///詳細定義版 <type>の次行に<alti>が続く
				//タイプは 6:その他 1:地表面 4:内水面 2:表層面 3:海水面 5:データなし 0:UNKNOWN
				//値がない場合 -9999 mになる
				/////
				if (line.indexOf("<type>") >= 0) {
					// Detailed format: a <type> line followed directly by an <alti> line is one
					// point. If the next line is not <alti>, the pair is dropped and that consumed
					// line is not examined again.
					String nextLine = br.readLine(); 
					if (nextLine == null) continue; 

					if (nextLine.indexOf("<alti>") >= 0) {
						String type0 = line.substring(line.indexOf('>')+1, line.lastIndexOf('<')); 
						// Reading stops once the array is full, keeping the points parsed so far.
						if (countXml >= workType.length) {
							ErrorLog.println("FGDDem2Mediator::readXml1 count="+countXml+" workType.length="+workType.length); break;
						} 
						if (type0.compareTo(TYPE_NAME_6) == 0) {
							workType[countXml] = TYPE_CODE_6; 
						} else if (type0.compareTo(TYPE_NAME_5) == 0) {
							workType[countXml] = TYPE_CODE_5; 
						} else if (type0.compareTo(TYPE_NAME_4) == 0) {
							workType[countXml] = TYPE_CODE_4; 
						} else if (type0.compareTo(TYPE_NAME_3) == 0) {
							workType[countXml] = TYPE_CODE_3; 
						} else if (type0.compareTo(TYPE_NAME_2) == 0) {
							workType[countXml] = TYPE_CODE_2; 
						} else if (type0.compareTo(TYPE_NAME_1) == 0) {
							workType[countXml] = TYPE_CODE_1; 
						} else {
							workType[countXml] = TYPE_CODE_0; 
						}
						String alti0 = nextLine.substring(nextLine.indexOf('>')+1, nextLine.lastIndexOf('<')); 
						workAlti[countXml] = StringUtil.parseDouble(alti0); 
						countXml++; 

						//続く2行は読み飛ばす
						br.readLine(); 
						br.readLine(); 
					}
				}
			}

		} catch(IOException ioe) { ioe = null; }

		Chk.wrt("FGDDem2Util::readXml1 count="+countXml+" start="+drawStart+" workType.length="+workType.length); 

		//////////
		if (drawStart+countXml > workType.length) {
			ErrorLog.println("FGDDem2Util::readXml1 not match count="+countXml+" start="+drawStart+" workType.length="+workType.length); 
		}
		// Points were parsed from index 0 and are moved to start at drawStart. Copying from the
		// last point backwards is needed because source and target overlap whenever drawStart <
		// countXml; a forward copy would overwrite points not yet moved. With drawStart 453 and
		// 1000 points, point 999 goes to 1452 first. The cells before drawStart are then reset to
		// undefined.
		if (drawStart > 0) {
			for (int ii = countXml-1; ii >= 0; ii--) {
				workType[ii+drawStart] = workType[ii]; workAlti[ii+drawStart] = workAlti[ii]; 
			}
			for (int ii = 0; ii < drawStart; ii++) {
				workType[ii] = 0; workAlti[ii] = UNDEF_ALTI; 
			}
		}

		//////////
		BLMesh mesh = BLMesh.createMesh(meshCode); 
		if (readyFN) {mesh.transformToTokyo97();}
		int bb0 = 0; int ll0 = 0; 
		// bb0 and ll0 are the rows and columns handed to each tile; an unknown type ends here
		// without adding a tile.
		switch(this.meshTypeAlmostMeter) {
		case MESH_TYPE_ALMOST_METER_10: 
			bb0 = NUMBER_B_10; ll0 = NUMBER_L_10; break; 
		case MESH_TYPE_ALMOST_METER_05: 
			bb0 = NUMBER_B_05; ll0 = NUMBER_L_05; break; 
		case MESH_TYPE_ALMOST_METER_01: 
			bb0 = NUMBER_B_01; ll0 = NUMBER_L_01; break; 
		default: 
			ErrorLog.println("FGDDem2Mediator::readXml1 unknown pitch"); return;
		}
		// For is5mesh the 10-type grid is cut into 5 × 5 tiles: stepB and stepL are one fifth of
		// the mesh height and width, and tile (bb, ll) covers the bb-th fifth along B and the
		// ll-th along L.
		if (is5mesh) {
			/////
			///Mesh分割してつくる
			double minBX = mesh.getMinB(); 
			double minLX = mesh.getMinL(); 
			double maxBX = mesh.getMaxB(); 
			double maxLX = mesh.getMaxL(); 
			byte workType0[] = new byte[NUMBER_B_10 * NUMBER_L_10 ]; 
			double workAlti0[] = new double[NUMBER_B_10 * NUMBER_L_10 ]; 
			double stepB = (maxBX-minBX)/PART_FIVE; 
			double stepL = (maxLX-minLX)/PART_FIVE; 

			for (int ll = 0; ll < PART_FIVE; ll++) {
				for (int bb = 0; bb < PART_FIVE; bb++) {
					double minB0 = minBX+stepB*bb; double minL0 = minLX+stepL*ll; 
					double maxB0 = minBX+stepB*(bb+1.0); double maxL0 = minLX+stepL*(ll+1.0); 
					FGDDem2Data fgdDem25 = new FGDDem2Data(minB0, minL0, maxB0, maxL0); 

					//北側の行から順に，分割範囲内の点だけを取り出す
					int index = 0; 
					int row = 0; 
					// b1 runs from 749 down to 0 while row counts up from 0, so array row r is the
					// cell with b1 = 749 - r, the northmost row first. A cell centre is the
					// minimum plus half a 10 pitch plus b1 (or l1) whole pitches; only centres
					// strictly inside the tile are copied.
					for (int b1 = NUMBER_B_10-1; b1 >= 0; b1--) {
						double bd0 = minBX+PITCH_005+PITCH_010*b1; 
						if (minB0 < bd0 && bd0 < maxB0) {
							for (int l1 = 0; l1 < NUMBER_L_10; l1++) {
								double ld0 = minLX+PITCH_005+PITCH_010*l1; 
								if (minL0 < ld0 && ld0 < maxL0) {
									workType0[index] = workType[row*NUMBER_L_10+l1]; 
									workAlti0[index] = workAlti[row*NUMBER_L_10+l1]; 
									index++; 
								}
							}
						}
						row++; 
					}
					// A full tile holds 750 * 1125 / 25 = 33750 points, 150 rows by 225 columns;
					// any other count is only written to the check log.
					if (index != NUMBER_B_10 * NUMBER_L_10/(PART_FIVE*PART_FIVE)) {
						Chk.wrt("FGDDem2Mediator::readXml1 mistake index="+index); 
					}
					fgdDem25.setData(workType0, workAlti0, bb0, ll0, imageFile); 
					dataList.add(fgdDem25); 
				}
			}
		} else {
			// Without splitting, one tile covers the whole mesh and receives the shared work
			// arrays themselves.
			FGDDem2Data fgdDem2 = new FGDDem2Data(
				mesh.getMinB(), mesh.getMinL(), 
				mesh.getMaxB(), mesh.getMaxL()); 
			fgdDem2.setData(this.workType, this.workAlti, bb0, ll0, imageFile); 
			dataList.add(fgdDem2); 
		}

		///////
		appMediator.getLandReport().report(Reportable.REPORT, "DEM構成点数="+countXml+" startSequenceのインデックス="+drawStart); 
	}



	/**
	* rect2dXYを含む範囲で，標高点を設定
	*/
	RectGridBL getRectGridBL(int inputZone, Rect2d rect2dXY) { 
		// Converts the four corners of the plane rectangle in inputZone to degrees with
		// BL2XY.calcBL, which leaves its result in static fields. A corner that fails is left out,
		// and the box around the rest, x as L and y as B, is passed on.
		Rect2d rect2d = new Rect2d(); 
		if (BL2XY.calcBL(rect2dXY.minX, rect2dXY.minY, inputZone)) {
			rect2d.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB)); 
		}
		if (BL2XY.calcBL(rect2dXY.maxX, rect2dXY.minY, inputZone)) {
			rect2d.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB)); 
		}
		if (BL2XY.calcBL(rect2dXY.maxX, rect2dXY.maxY, inputZone)) {
			rect2d.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB)); 
		}
		if (BL2XY.calcBL(rect2dXY.minX, rect2dXY.maxY, inputZone)) {
			rect2d.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB)); 
		}
		return getRectGridBL(rect2d); 
	}


	/**
	 * Returns null if nothing is loaded, no tile touches rect2dBL, or the mesh type is unknown.
	 */
	RectGridBL getRectGridBL(Rect2d rect2dBL) {
		Chk.wrt("FGDDem2Mediator::getRectGridBL this.meshTypeAlmostMeter = "+this.meshTypeAlmostMeter); 
		Chk.wrt("FGDDem2Mediator::getRectGridBL rect2dBL "+rect2dBL.minX +" "+rect2dBL.maxX); 
		Chk.wrt("FGDDem2Mediator::getRectGridBL rect2dBL "+rect2dBL.minY +" "+rect2dBL.maxY); 
		LandReport landReport = appMediator.getLandReport(); 

		if (fgdDem2Data == null) {
			ErrorLog.println("FGDDem2Mediator::getRectGridBL null rect2dBL"); return null;
		}
		// rect2d0 grows to the union of the intersecting tiles' extents, so the grid covers whole
		// tiles rather than just the request.
		Rect2d rect2d0 = new Rect2d(); 
		for (int ii = 0; ii < fgdDem2Data.length; ii++) {
			boolean isIntersect = fgdDem2Data[ii].isIntersect(rect2dBL); 
			if (isIntersect) {
				fgdDem2Data[ii].expandRect2d(rect2d0); 
			}
		}
		if (rect2d0.isValid() == false) return null; 

		//////////
		double pitch = 0.0; int numb0 = 0; int numl0 = 0; 
		switch(this.meshTypeAlmostMeter) {
		case MESH_TYPE_ALMOST_METER_10: 
			pitch = PITCH_010; numb0 = NUMBER_B_10; numl0 = NUMBER_L_10; break; 
		case MESH_TYPE_ALMOST_METER_05: 
			pitch = PITCH_005; numb0 = NUMBER_B_05; numl0 = NUMBER_L_05; break; 
		case MESH_TYPE_ALMOST_METER_01: 
			pitch = PITCH_001; numb0 = NUMBER_B_01; numl0 = NUMBER_L_01; break; 
		default: 
			ErrorLog.println("FGDDem2Mediator::getRectGridBL unknown pitch"); return null;
		}
		// For the 10 type, setPoint gets the 5 type's 150 by 225, the point count of each split
		// tile built in readXml1.
		if (this.meshTypeAlmostMeter == MESH_TYPE_ALMOST_METER_10) {
			numb0 = NUMBER_B_05; numl0 = NUMBER_L_05; 
		}

		//get DemRect0
		double minB0 = rect2d0.minY-pitch/2.0; 
		double minL0 = rect2d0.minX-pitch/2.0; 
		double maxB0 = rect2d0.maxY+pitch/2.0; 
		double maxL0 = rect2d0.maxX+pitch/2.0; 
		RectGridBL rectGridBL = new RectGridBL(minB0, minL0, maxB0, maxL0, pitch); //左下から右上へ enlarged of minB minL maxB maxL

		//////
		for (int ii = 0; ii < fgdDem2Data.length; ii++) {
			boolean isIntersect = fgdDem2Data[ii].isIntersect(rect2dBL); 
			if (isIntersect) {
				fgdDem2Data[ii].setPoint(rectGridBL, numb0, numl0, landReport); 
			}
		}
		return rectGridBL; 
	}
	
	


	/**
	 * Same corner conversion as getRectGridBL, feeding the water variant.
	 */
	RectGridBL getRectGridBLWater(int inputZone, Rect2d rect2dXY, double altitudeForUndef) { 
		Rect2d rect2d = new Rect2d(); 
		if (BL2XY.calcBL(rect2dXY.minX, rect2dXY.minY, inputZone)) {
			rect2d.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB)); 
		}
		if (BL2XY.calcBL(rect2dXY.maxX, rect2dXY.minY, inputZone)) {
			rect2d.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB)); 
		}
		if (BL2XY.calcBL(rect2dXY.maxX, rect2dXY.maxY, inputZone)) {
			rect2d.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB)); 
		}
		if (BL2XY.calcBL(rect2dXY.minX, rect2dXY.maxY, inputZone)) {
			rect2d.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB)); 
		}
		return getRectGridBLWater(rect2d, altitudeForUndef); 
	}


	/**
	 * Unlike getRectGridBL it has no empty-union check: the extent starts as a copy of the request
	 * widened by expandRoundXy with the pitch and only grows with tile extents, so the grid always
	 * covers the request.
	 */
	private RectGridBL getRectGridBLWater(Rect2d rect2dBL, double altitudeForUndef) {
		LandReport landReport = appMediator.getLandReport(); 

		if (fgdDem2Data == null) {
			ErrorLog.println("FGDDem2Mediator::getRectGridBLWater null rect2dBL"); return null;
		}

		//////////
		double pitch = 0.0; int numb0 = 0; int numl0 = 0; 
		switch(this.meshTypeAlmostMeter) {
		case MESH_TYPE_ALMOST_METER_10: 
			pitch = PITCH_010; numb0 = NUMBER_B_10; numl0 = NUMBER_L_10; break; 
		case MESH_TYPE_ALMOST_METER_05: 
			pitch = PITCH_005; numb0 = NUMBER_B_05; numl0 = NUMBER_L_05; break; 
		case MESH_TYPE_ALMOST_METER_01: 
			pitch = PITCH_001; numb0 = NUMBER_B_01; numl0 = NUMBER_L_01; break; 
		default: 
			ErrorLog.println("FGDDem2Mediator::getRectGridBLWater unknown pitch"); return null;
		}
		if (this.meshTypeAlmostMeter == MESH_TYPE_ALMOST_METER_10) {
			numb0 = NUMBER_B_05; numl0 = NUMBER_L_05; 
		}

		//////
		Rect2d rect2d0 = (Rect2d) rect2dBL.clone(); rect2d0.expandRoundXy(pitch, pitch); 
		for (int ii = 0; ii < fgdDem2Data.length; ii++) {
			boolean isIntersect = fgdDem2Data[ii].isIntersect(rect2dBL); 
			if (isIntersect) {
				fgdDem2Data[ii].expandRect2d(rect2d0); 
			}
		}
		//////
		//get DemRect0
		double minB0 = rect2d0.minY-pitch/2.0; 
		double minL0 = rect2d0.minX-pitch/2.0; 
		double maxB0 = rect2d0.maxY+pitch/2.0; 
		double maxL0 = rect2d0.maxX+pitch/2.0; 
		RectGridBL rectGridBL = new RectGridBL(minB0, minL0, maxB0, maxL0, pitch); //左下から右上へ enlarged of minB minL maxB maxL

		//////
		for (int ii = 0; ii < fgdDem2Data.length; ii++) {
			boolean isIntersect = fgdDem2Data[ii].isIntersect(rect2dBL); 
			if (isIntersect) {
				fgdDem2Data[ii].setPoint(rectGridBL, numb0, numl0, landReport); 
			}
		}

		//////
		rectGridBL.setAltitudeForUndef(altitudeForUndef); 
		return rectGridBL; 
	}


	/**
	* rect2dXYを含む範囲で，標高点を設定
	*/
	RectGridBLFlowingDown getRectGridBLFlowingDown(int inputZone, Rect2d rect2dXY) { 
		// Same corner conversion as getRectGridBL, feeding the flowing-down variant.
		Rect2d rect2d = new Rect2d(); 
		if (BL2XY.calcBL(rect2dXY.minX, rect2dXY.minY, inputZone)) {
			rect2d.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB)); 
		}
		if (BL2XY.calcBL(rect2dXY.maxX, rect2dXY.minY, inputZone)) {
			rect2d.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB)); 
		}
		if (BL2XY.calcBL(rect2dXY.maxX, rect2dXY.maxY, inputZone)) {
			rect2d.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB)); 
		}
		if (BL2XY.calcBL(rect2dXY.minX, rect2dXY.maxY, inputZone)) {
			rect2d.expand(Math.toDegrees(BL2XY.radianL), Math.toDegrees(BL2XY.radianB)); 
		}
		return getRectGridBLFlowingDown(rect2d); 
	}




	/**
	 * Same tile selection, pitch, tile sizes and half-pitch bounds as getRectGridBL(Rect2d), but
	 * builds a RectGridBLFlowingDown.
	 */
	RectGridBLFlowingDown getRectGridBLFlowingDown(Rect2d rect2dBL) {
		Chk.wrt("FGDDem2Mediator::getRectGridBLFlowingDown rect2dBL "+rect2dBL.minX +" "+rect2dBL.maxX); 
		Chk.wrt("FGDDem2Mediator::getRectGridBLFlowingDown rect2dBL "+rect2dBL.minY +" "+rect2dBL.maxY); 
		LandReport landReport = appMediator.getLandReport(); 

		if (fgdDem2Data == null) {
			ErrorLog.println("FGDDem2Mediator::getRectGridBLFlowingDown null rect2dBL"); return null;
		}
		Rect2d rect2d0 = new Rect2d(); 
		for (int ii = 0; ii < fgdDem2Data.length; ii++) {
			boolean isIntersect = fgdDem2Data[ii].isIntersect(rect2dBL); 
			if (isIntersect) {
				fgdDem2Data[ii].expandRect2d(rect2d0); 
			}
		}
		if (rect2d0.isValid() == false) return null; 

		//////////
		double pitch = 0.0; int numb0 = 0; int numl0 = 0; 
		switch(this.meshTypeAlmostMeter) {
		case MESH_TYPE_ALMOST_METER_10: 
			pitch = PITCH_010; numb0 = NUMBER_B_10; numl0 = NUMBER_L_10; break; 
		case MESH_TYPE_ALMOST_METER_05: 
			pitch = PITCH_005; numb0 = NUMBER_B_05; numl0 = NUMBER_L_05; break; 
		case MESH_TYPE_ALMOST_METER_01: 
			pitch = PITCH_001; numb0 = NUMBER_B_01; numl0 = NUMBER_L_01; break; 
		default: 
			ErrorLog.println("FGDDem2Mediator::getRectGridBLFlowingDown unknown pitch"); return null;
		}
		if (this.meshTypeAlmostMeter == MESH_TYPE_ALMOST_METER_10) {
			numb0 = NUMBER_B_05; numl0 = NUMBER_L_05; 
		}

		//get DemRect0
		double minB0 = rect2d0.minY-pitch/2.0; 
		double minL0 = rect2d0.minX-pitch/2.0; 
		double maxB0 = rect2d0.maxY+pitch/2.0; 
		double maxL0 = rect2d0.maxX+pitch/2.0; 
		RectGridBLFlowingDown rectGridBL = new RectGridBLFlowingDown(minB0, minL0, maxB0, maxL0, pitch); //左下から右上へ enlarged of minB minL maxB maxL

		//////
		for (int ii = 0; ii < fgdDem2Data.length; ii++) {
			boolean isIntersect = fgdDem2Data[ii].isIntersect(rect2dBL); 
			if (isIntersect) {
				fgdDem2Data[ii].setPoint(rectGridBL, numb0, numl0, landReport); 
			}
		}
		return rectGridBL; 
	}


	/**
	* 全FGDDem2Dataを含む緯度経度範囲を返す
	*/
	Rect2d getRect2dBL() {
		// Union of all tile extents, x as L and y as B, or null when nothing is loaded or the
		// union is not valid.
		if (fgdDem2Data == null) {
			ErrorLog.println("FGDDem2Mediator::getRect2dBL null fgdDem2Data"); return null;
		}

		Rect2d rect2d = new Rect2d(); 
		for (int ii = 0; ii < fgdDem2Data.length; ii++) {
			fgdDem2Data[ii].expandRect2d(rect2d); 
		}
		if (rect2d.isValid() == false) return null; 

		return rect2d; 
	}

	Rect2d getRect2dXY(int inputZone) {
		// Projects the four corners of that box into inputZone with calcXYDegree and returns their
		// bounding box; failed corners are skipped, and an invalid result gives null.
		Rect2d rect2dBL = getRect2dBL(); if (rect2dBL == null) return null; 

		Rect2d rect2dXY = new Rect2d(); 
		if (BL2XY.calcXYDegree(rect2dBL.minX, rect2dBL.minY, inputZone)) {
			rect2dXY.expand(BL2XY.coordinateX, BL2XY.coordinateY); 
		}
		if (BL2XY.calcXYDegree(rect2dBL.maxX, rect2dBL.minY, inputZone)) {
			rect2dXY.expand(BL2XY.coordinateX, BL2XY.coordinateY); 
		}
		if (BL2XY.calcXYDegree(rect2dBL.maxX, rect2dBL.maxY, inputZone)) {
			rect2dXY.expand(BL2XY.coordinateX, BL2XY.coordinateY); 
		}
		if (BL2XY.calcXYDegree(rect2dBL.minX, rect2dBL.maxY, inputZone)) {
			rect2dXY.expand(BL2XY.coordinateX, BL2XY.coordinateY); 
		}

		if (rect2dXY.isValid() == false) {
			ErrorLog.println("FGDDem2Mediator::getRect2dXY invalid rect2dXY"); 
			return null; 
		} //計算エラー

		return rect2dXY; 
	}



	/**
	* ファイル名からメッシュコードを得る 該当しない場合はnull
	*/
	private String getMeshCode(String entryName, boolean is5mesh) {
		// Applies the same name rules as the filter in initialize and returns the mesh code, or
		// null. "FG-GML-5339-45-67-…" gives "533945" when is5mesh and "53394567" otherwise.
		boolean isIn0 = (entryName.indexOf("FG-JPS-") == 0 || entryName.indexOf("FG-GML-") == 0); 
		if (isIn0 == false) {Chk.wrt("FGDDem2Mediator::getMeshCode pre "+entryName); return null;}
		if (entryName.length() < 21) {Chk.wrt("FGDDem2Mediator::getMeshCode short "+entryName); return null;}
		String nn0 = entryName.substring(7, 11); 
		String nn1 = entryName.substring(12, 14); 
		String nn2 = entryName.substring(15, 17); 
		if (StringUtil.isIntegerNumber(nn0) == false || StringUtil.isIntegerNumber(nn1) == false) {
			Chk.wrt("FGDDem2Mediator::getMeshCode integer "+entryName); return null;
		}
		if (is5mesh) {
			if (StringUtil.isIntegerNumber(nn2)) {
				Chk.wrt("FGDDem2Mediator::getMeshCode second integer "+entryName); return null;
			}
			return nn0+nn1; 
		} else {
			if (StringUtil.isIntegerNumber(nn2) == false) {
				Chk.wrt("FGDDem2Mediator::getMeshCode third integer "+entryName); return null;
			}
			return nn0+nn1+nn2; 
		}
	}


	/**
	* 種別コードから種別名を得る
	*/
	static String getTypeName(byte typeCode) {
		// Inverse of the name-to-code mapping in readXml1; an out-of-range code is logged and
		// reported as TYPE_NAME_0.
		switch(typeCode) {
		case TYPE_CODE_0: 
			return TYPE_NAME_0; 
		case TYPE_CODE_1: 
			return TYPE_NAME_1; 
		case TYPE_CODE_2: 
			return TYPE_NAME_2; 
		case TYPE_CODE_3: 
			return TYPE_NAME_3; 
		case TYPE_CODE_4: 
			return TYPE_NAME_4; 
		case TYPE_CODE_5: 
			return TYPE_NAME_5; 
		case TYPE_CODE_6: 
			return TYPE_NAME_6; 
		default: 
			Chk.wrt("FGDDem2Mediator::getTypeName typeCode="+typeCode); 
			return TYPE_NAME_0; 
		}
	}


}
