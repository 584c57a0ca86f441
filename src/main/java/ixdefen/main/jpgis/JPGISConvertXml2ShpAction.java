/*
 * Converts a batch of JPGIS XML files into shapefiles, driven by a CSV table that maps each
 * feature local name to a list of tag-to-field definitions. The menu action checks the license,
 * shows the settings dialog, then runs the work on a new thread. process2 lists the XML files and
 * reads the table. process3 scans attributes to settle shape types and widen field lengths, builds
 * one SHPData per table entry, fills it through process4 and process6, and writes the shapefiles,
 * plus a projection file when coordinates are transformed. The DataSet objects held in the table
 * map are shared mutable state: process3 and createShpData set their shapeType, fieldLength and
 * columnIndex before process6 reads them.
 */
package ixdefen.main.jpgis;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ixdefen.file.csv.CSVData;
import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.jpgis.JPGISRectifiedGrid;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.OptOpt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class JPGISConvertXml2ShpAction extends MeasurableAction {

	private static final long serialVersionUID = 1;

	/**
	 * Menu labels; the one passed to the constructor becomes the action text with "..." appended,
	 * and it prefixes report, status and dialog messages.
	 */
	public static final String MENU_NAME_DEFAULT = "XMLからシェープファイルへ変換";
	public static final String MENU_NAME_MINJI = "法務局の地図XMLをシェープに変換";

	private JPGISConvertXml2ShpDialog jpgisConvertXml2ShpDialog;
	private String menuName;
	/**
	 * Prefixes removed from attribute values when the dialog's remove option is on; each is
	 * stripped only when the value starts with it, and fgoid is checked before fmdid, so
	 * "fgoid:fmdid:9" becomes "9".
	 */
	private static final String PRE_FGOID = "fgoid:";
	private static final String PRE_FMDID = "fmdid:";
	private AppMediator appMediator;

	public JPGISConvertXml2ShpAction(String menuName, AppMediator appMediator) {
		super(menuName + "...");
		this.menuName = menuName;
		this.appMediator = appMediator;
	}

	/**
	 * Runs on a menu click: decides whether output is limited by the license, shows the dialog,
	 * and starts the background conversion only if the dialog ends with OK.
	 */
	public void actionPerformed(ActionEvent event) {
		super.measureInitialize();

		boolean license80 = false;
		final int keyType = AppOpt.getOptKeyType();
		// For key types 27 and 44 the break is reached only when one of the listed option checks
		// is true; otherwise control falls through into default, so those key types still get the
		// license check.
		switch (keyType) {
		case 27:
		case 44:
			if (OptOpt.optionNikkoct()
					|| OptOpt.option_iwate_nss_kk()
					|| OptOpt.option_aozora_chousashi()
					|| OptOpt.option_techno_tohoku_co_jp()
					|| OptOpt.option_ai_line_co_jp()
					|| OptOpt.option_nss_kk_fukushima()
					|| OptOpt.optionSurveyCoJp()
					|| OptOpt.option_shinrin_pref_shimane_lg_jp()
					|| OptOpt.option_pasco_20140627()
					|| OptOpt.option_kk_grp_20140821()
					|| OptOpt.option_sanyu_con_20140901()
					|| OptOpt.option_hiroki_hatsuo_20140916()
					|| OptOpt.option_kochi_prefecture_20150306()
					|| OptOpt.option_hiroshima_prefecture_20150525()
					|| OptOpt.option_takasaki_20150706()
					|| OptOpt.option_hokkaido_prefecture_20150828()
					|| OptOpt.option_dokairen_okinawa_20150919()
					|| OptOpt.option_ibaraki_prefecture_20151013()
					|| OptOpt.option_asahi_con_20160114()
					|| OptOpt.option_nagano_prefecture_20151013()
					|| OptOpt.option_saitama_pref_20170208a()
					|| OptOpt.option_saitama_pref_20170208b()
					|| OptOpt.option_saitama_pref_20170208c()
					|| OptOpt.option_saitama_pref_20170208d()
					|| OptOpt.option_kanal_co_jp_20170510()
					|| OptOpt.option_geo_labo_jp_20170831()
					|| OptOpt.option_janus_co_jp_20180529()
					|| OptOpt.option_kantey_com_20200205()
					|| OptOpt.option_survey_5gru_20230216()
					) {
				; // OK
				break;
			}
		// Without a valid license the user is asked to confirm, because the message says only
		// about 80% of the data will be saved.
		default:
			// dongle
			if (!AppOpt.isLicenseOK()) {
				String message = "ライセンスが設定されていないので、約80%のデータしか保存しません";

				if (!appMediator.showConfirmDialog(menuName, message)) {
					return;
				}
				// The flag travels through spawn, process3 and process4 down to the SHPWriteUtil
				// writers, which receive it as their last argument.
				license80 = true;
			}
			break;
		}
		Chk.wrt("JPGISConvertXml2ShpAction::actionPerformed license80 = "
				+ license80); // debug

		LandFrame landFrame = appMediator.getLandFrame();

		// The dialog is built, packed and centred only once and then reused; initialize runs on
		// every open so the fields are reset each time.
		if (jpgisConvertXml2ShpDialog == null) {
			jpgisConvertXml2ShpDialog = new JPGISConvertXml2ShpDialog(menuName,
					appMediator);
			jpgisConvertXml2ShpDialog.initialize();
			jpgisConvertXml2ShpDialog.pack();
			jpgisConvertXml2ShpDialog.setLocationToCenter(landFrame);

		} else {
			jpgisConvertXml2ShpDialog.initialize();
		}
		jpgisConvertXml2ShpDialog.setVisible(true);

		// isOK is read right after setVisible returns; any other ending of the dialog stops here
		// without converting.
		if (!jpgisConvertXml2ShpDialog.isOK()) {
			return;
		}

		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);

		// The conversion runs off the calling thread, so actionPerformed returns at once.
		spawn(license80);
	}

	/**
	 * Starts a new plain Thread that calls process0; nothing joins it, so completion is signalled
	 * only through the report, status bar and measure flags.
	 */
	private void spawn(final boolean license80) {
		Runnable runnable = new Runnable() {
			public void run() {
				process0(license80);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Wraps process1 with a wait cursor and a progress monitor, and turns an OutOfMemoryError into
	 * a report entry and a warning dialog instead of letting the thread die silently.
	 */
	private void process0(final boolean license80) {
		// wait cursor
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor originalCursor = landFrame.getCursor();
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			// monitor
			MonitorMulti monitorMulti = new MonitorMulti(this, menuName);
			monitorMulti.spawn(appMediator.getLandFrame());

			// process
			process1(license80);

		} catch (OutOfMemoryError error) {
			error.printStackTrace();
			// Requests a collection so the dialog and report below have memory to work with after
			// the failure.
			System.gc();

			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName
					+ "が実行できませんでした");

			landReport.report(Reportable.SEPARATOR, null);

			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			// The finally block still runs after this return, restoring the saved cursor and
			// setting measureProcessDone, so the done flag is raised on success and on memory
			// failure alike.
			return;

		} finally {
			// wait cursor
			landFrame.setCursor(originalCursor);

			// measure
			measureProcessDone = true;
		}
	}

	//
	private void process1(final boolean license80) {
		// Times the run, reports start and end, and redraws the views after process2, even when
		// the user cancelled partway.
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, menuName + "開始...");
		appMediator.messageToStatusbar(menuName + "開始...");

		// process
		CheckInfo checkInfo = new CheckInfo(1000);
		// The CheckInfo is handed through process2 to process3 unchanged.
		process2(checkInfo, license80);

		// measureCanceled is inherited from MeasurableAction; it is only reported here, and the
		// redraw and summary below still run.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		// draw
		appMediator.updateDraw();
		appMediator.draw2D();

		// performance
		performance.report(landReport);

		landReport.report(Reportable.REPORT, menuName + "終了");
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));

		appMediator.messageToStatusbar(menuName + "終了");

		appMediator.showReportLastRow();
	}

	//
	private void process2(CheckInfo checkInfo, final boolean license80) {
		// Gathers the XML file list and the conversion table, then reads each XML with
		// JPGISReadAction.process4 and passes the results to process3, either one file at a time
		// or all together.
		LandReport landReport = appMediator.getLandReport();

		// 入力フォルダ
		File inputFolder = new File(jpgisConvertXml2ShpDialog.getInputFolderXml());

		// 入力フォルダのファイル名リストを取得
		File[] files;
		// The recursive option also lists XML files in subfolders; both listing helpers get the
		// report, and a null result ends the run with no further message here.
		if (jpgisConvertXml2ShpDialog.isFolderRecursive()) {
			files = XMLUtil.listXmlFilesRecursive(inputFolder, landReport);
		} else {
			files = XMLUtil.listXmlFiles(inputFolder, landReport);
		}
		if (files == null) {
			return;
		}

		// 出力フォルダ
		File outputFolder = new File(jpgisConvertXml2ShpDialog
				.getOutputFolderShp());
		// The output folder must already exist; it is not created.
		if (!outputFolder.exists()) {
			landReport.report(Reportable.WARNING, "シェープファイル保存フォルダ"
					+ outputFolder.getAbsolutePath() + "がありません");
			return;
		}

		//
		// 対応表の読み込み
		//
		HashMap map = readNameTableCsv();
		// The table is read once per run and shared by every file, so in one-to-one mode the
		// DataSet state set for one file carries over to the next.
		if (map == null || map.size() == 0) {
			return;
		}

		// Passed to the reader as its separate-outer-and-inner flag.
		boolean separateToOuterAndInnder = jpgisConvertXml2ShpDialog
				.isSeparateToOuterAndInnder();

		//
		// 一つのXMLを一つのシェープファイルに出力
		//
		if (jpgisConvertXml2ShpDialog.isOneToOne()) {
			// One-to-one mode: each readable XML becomes a one-element array, and its body name
			// prefixes the output file names, so file "abc" and feature "X" give "abc_X.shp".
			for (int i = 0; i < files.length; i++) {
				//
				// XMLをJPGISDataに読み込み
				//

				// zipファイルから読む場合
				ZipFile zipFile = null;
				ZipEntry zipEntry = null; // entry in zipFile

				// 変換
				boolean transform = jpgisConvertXml2ShpDialog.isTransform();
				int coordNumber = jpgisConvertXml2ShpDialog.getCoordNumber();
				String[] tagAZone = { "標高値", "alti" };

				// Both zip arguments are null, so the XML is read straight from files[i]; the
				// elevation tag names "標高値" and "alti" are passed along, and a null result skips
				// the file without a warning.
				JPGISData jpgisData = JPGISReadAction.process4(files[i],
						zipFile, zipEntry, transform, coordNumber, tagAZone,
						separateToOuterAndInnder, false, false, appMediator);
				if (jpgisData == null) {
					continue;
				}

				JPGISData[] jpgisDataArray = new JPGISData[1];
				jpgisDataArray[0] = jpgisData;

				//
				process3(StringUtil.getBodyName(files[i].getName()),
						jpgisDataArray, map, outputFolder, checkInfo,
						license80);
			}
			return;
		}

		//
		// 複数のXMLを一つのシェープファイルに出力
		//
		ArrayList al = new ArrayList(files.length);
		// Merged mode: every readable XML is collected and all of them are written into one set of
		// shapefiles named after the feature alone.
		for (int i = 0; i < files.length; i++) {
			//
			// 複数のXMLをJPGISDataに読み込み
			//

			// zipファイルから読む場合
			ZipFile zipFile = null;
			ZipEntry zipEntry = null; // entry in zipFile

			// 変換
			boolean transform = jpgisConvertXml2ShpDialog.isTransform();
			int coordNumber = jpgisConvertXml2ShpDialog.getCoordNumber();
			String[] tagAZone = { "標高値", "alti" };

			JPGISData jpgisData = JPGISReadAction.process4(files[i], zipFile,
					zipEntry, transform, coordNumber, tagAZone,
					separateToOuterAndInnder, false, false, appMediator);
			if (jpgisData == null) {
				continue;
			}

			al.add(jpgisData);

			// debug
			String[] featureName = jpgisData.getFeatureName();
			if (featureName != null && featureName.length > 0) {
				for (int jj = 0; jj < featureName.length; jj++) {
					Chk.wrt("JPGISConvertXml2ShpAction::process2"
							+ " jj=" + jj + " name=[" + featureName[jj] + "]");
				}
			}
		}

		// JPGISDataArrayに変換
		JPGISData[] jpgisDataArray;
		// The raw ArrayList is copied into a typed array for process3; when no file could be read
		// the user gets a warning dialog and nothing is written.
		if (!al.isEmpty()) {
			// not null
			Object[] objArray = al.toArray();
			jpgisDataArray = new JPGISData[objArray.length];
			System.arraycopy(objArray, 0, jpgisDataArray, 0, objArray.length);

		} else {
			appMediator
					.showWarningDialog(menuName, inputFolder.getAbsolutePath()
							+ "には対象となるXMLファイルがありません");
			return;
		}

		//
		process3(null, jpgisDataArray, map, outputFolder, checkInfo, license80);
	}

	//
	private void process3(String inputFileName, JPGISData[] jpgisData,
			HashMap map, File outputFolder, CheckInfo checkInfo,
			final boolean license80) {
		// Two passes over the data: first attributes are checked against the table to fix shape
		// types and field widths, then SHPData objects are created with those settings, filled and
		// written.
		LandReport landReport = appMediator.getLandReport();

		// fgoid,fmdid削除
		boolean remove_fgoid_fmdid = jpgisConvertXml2ShpDialog.isRemove_fgoid_fmdid();

		// check unregisterd atttribute
		HashSet hs = new HashSet();
		// hs collects unknown tag names for one data file at a time and is cleared per file, so
		// each name is reported at most once per file.
		for (int i = 0; i < jpgisData.length; i++) {
			hs.clear();

			// Features without attributes are skipped by this scan, so they never set a shape type
			// or widen a field.
			JPGISFeature[] jpgisFeature = jpgisData[i].getFeatureArrayAlive();
			if (jpgisFeature == null) {
				continue;
			}

			for (int j = 0; j < jpgisFeature.length; j++) {
				JPGISAttribute[] attribute = jpgisFeature[j].getAttribute();
				if (attribute == null) {
					continue;
				}

				//
				String featureName = jpgisFeature[j].getLocalName();

				// The table is looked up by the feature's local name; a feature missing from the
				// table is reported once per feature occurrence.
				DataSet[] dataSet = (DataSet[]) map.get(featureName);
				if (dataSet == null) {
					landReport.report(Reportable.WARNING, jpgisData[i]
							.getFileName()
							+ "の地物[" + featureName + "]の変換が定義されていません");
					continue;
				}

				// initialize shpType member of dataSet
				if (dataSet[0].shapeType == -1) {
					// The shape type is taken once per table entry, from the first alive geometry
					// of the first matching feature that has attributes, and then copied into
					// every DataSet of the entry; a later feature with a different geometry does
					// not change it.
					int shpType = -1;
					JPGISGeom jpgisGeom = jpgisFeature[j].getFirstAliveGeom();
					if (jpgisGeom != null) {
						if (jpgisGeom instanceof JPGISPoint) {
							// The codes follow the shapefile standard: 1 is point, 3 is polyline
							// and 5 is polygon.
							shpType = 1;

						} else if (jpgisGeom instanceof JPGISCurve) {
							if (((JPGISCurve) jpgisGeom).isCurve()) {
								// A curve that reports isCurve becomes a polyline; any other
								// curve, such as a surface boundary, becomes a polygon.
								shpType = 3;
							} else {
								shpType = 5;
							}

						} else if (jpgisGeom instanceof JPGISRectifiedGrid) {
							// A grid is written as polygons by its own writeToShape in process6.
							shpType = 5;

						} else {
							Chk
									.wrt("JPGISConvertXml2ShpAction::process3 jpgisGeom"
											+ jpgisGeom);
						}
					}

					// set it to all DataSets of this feature
					if (shpType != -1) {
						for (int k = 0; k < dataSet.length; k++) {
							dataSet[k].shapeType = shpType;
						}
					}
				}

				// Rebuilt for each feature so attributes can be matched to their DataSet by tag
				// name.
				HashMap attributeMap = new HashMap(dataSet.length);
				for (int k = 0; k < dataSet.length; k++) {
					attributeMap.put(dataSet[k].tagName, dataSet[k]);
				}

				//
				String attributeName;
				for (int k = 0; k < attribute.length; k++) {
					attributeName = attribute[k].getLocalName();

					// 属性辞書にあるか
					DataSet ds = (DataSet) attributeMap.get(attributeName);
					// Known tags only widen their column: updateLength raises fieldLength to the
					// byte length of the longest value, measured after prefix removal so the width
					// matches what process6 stores.
					if (ds != null) {
						// string length
						String attributeString = attribute[k].getTextString();
						if (attributeString != null) {
							// fgoid,fmdid削除
							if (remove_fgoid_fmdid) {
								// fgoid
								int idx = attributeString.indexOf(PRE_FGOID);
								if (idx == 0) {
									int st = PRE_FGOID.length();
									int en = attributeString.length();
									attributeString = attributeString
											.substring(st, en);
								}
								// fmdid
								idx = attributeString.indexOf(PRE_FMDID);
								if (idx == 0) {
									int st = PRE_FMDID.length();
									int en = attributeString.length();
									attributeString = attributeString
											.substring(st, en);
								}
							}
							ds.updateLength(attributeString);
						}

					} else {
						// idref?
						String idref = attribute[k].getIdref();
						// Tags that only reference another element through idref are not counted
						// as unknown.
						if (idref == null || idref.length() == 0) {
							// XML内原素の引用(idref)以外のローカル属性名が
							// 定義されていない
							int compareTo;

							// These grid-description names are also accepted without a table
							// entry; any other unknown name is collected in hs.
							compareTo = attributeName.compareTo("offsetVectors");
							if (compareTo == 0) {
								continue;
							}

							compareTo = attributeName.compareTo("axisNames");
							if (compareTo == 0) {
								continue;
							}

							compareTo = attributeName.compareTo("dimension");
							if (compareTo == 0) {
								continue;
							}

							compareTo = attributeName
									.compareTo("origin/coordinate");
							if (compareTo == 0) {
								continue;
							}

							compareTo = attributeName
									.compareTo("origin/dimension");
							if (compareTo == 0) {
								continue;
							}

							compareTo = attributeName.compareTo("dataType");
							if (compareTo == 0) {
								continue;
							}

							compareTo = attributeName.compareTo("dataFormat");
							if (compareTo == 0) {
								continue;
							}

							compareTo = attributeName.compareTo("orgName");
							if (compareTo == 0) {
								continue;
							}

							//
							hs.add(attributeName);
						}
					}
				}

				//
			}

			// summary
			if (!hs.isEmpty()) {
				// The table file name is put into each warning so the user knows where to add the
				// missing tag.
				Object[] obj = hs.toArray();
				for (int j = 0; j < obj.length; j++) {
					File englishCsv = new File(jpgisConvertXml2ShpDialog
							.getInputFileCsv());

					landReport.report(Reportable.WARNING, jpgisData[i]
							.getFileName()
							+ "のタグ[" + obj[j] + "]の変換設定が["
							+ englishCsv.getName() + "]にありません");
				}
			}
		}

		// HashMap
		// key=地物名(shapeName)
		// value=SHPData
		Object[] keyObj = map.keySet().toArray();
		HashMap shpData = new HashMap(keyObj.length);
		for (int i = 0; i < keyObj.length; i++) {
			String featureName = (String) keyObj[i];
			DataSet[] data = (DataSet[]) map.get(featureName);

			// createShpData also assigns each DataSet its columnIndex, which process6 needs, so
			// this loop must run before the fill loop below.
			if (data[0].shapeType != -1) {
				SHPData newData = createShpData(inputFileName, featureName,
						data, data[0].shapeType, outputFolder);
				shpData.put(featureName, newData);
			} else {
				Chk
						.wrt("JPGISCenvertXml2ShpAction::process3 unknown shape type for featureName=["
								+ featureName + "]");
			}
		}

		// Fills the shared SHPData objects from every data file; in merged mode records from all
		// files end up in the same shapefiles.
		for (int i = 0; i < jpgisData.length; i++) {
			if (jpgisData[i] != null) {
				//
				// 変換
				//
				boolean transform = jpgisConvertXml2ShpDialog.isTransform();
				int coordNumber = jpgisConvertXml2ShpDialog.getCoordNumber();
				//
				String[] tagAZone = { "標高値", "alti" };

				process4(jpgisData[i], shpData, map, license80);
			}
		}

		// write shape
		Object[] shpDataObj = shpData.values().toArray();
		// Only SHPData objects that received at least one alive shape are written, so table
		// entries absent from the input produce no files.
		for (int i = 0; i < shpDataObj.length; i++) {
			SHPData shpDatum = (SHPData) shpDataObj[i];

			if (shpDatum.hasAliveShape()) {
				// Point type goes to the point writer; polyline and polygon both go to the poly
				// writer, which reads the type from the SHPData.
				if (shpDatum.getShapeType() == 1) {
					SHPWriteUtil.writeShpPoint(shpDatum.getFullName(),
							shpDatum, 0, -1, false,
							landReport, license80);
				} else {
					SHPWriteUtil.writeShpPoly(shpDatum.getFullName(),
							shpDatum, 0, -1, false,
							landReport, license80);
				}

				// The projection file is written only when the coordinates were transformed, using
				// the same coordinate number chosen in the dialog.
				if (jpgisConvertXml2ShpDialog.isTransform()) {
					int coordNumber = jpgisConvertXml2ShpDialog.getCoordNumber();
					PRJWriter.writePrjFile(shpDatum.getFullName(), coordNumber,
							landReport);
				}
			}
		}
	}

	//
	private void process4(JPGISData jpgisData, HashMap shpData, HashMap map,
			final boolean license80) {
		// Routes each alive feature of one data file to the SHPData for its local name, with an
		// attribute map built from that entry's DataSets.
		LandReport landReport = appMediator.getLandReport();

		//

		JPGISFeature[] jpgisFeature = jpgisData.getFeatureArrayAlive();
		if (jpgisFeature == null) {
			return;
		}

		//
		String fileNameWithoutExtension = jpgisData.getFullName();

		// Features whose name has no SHPData are reported and skipped.
		for (int i = 0; i < jpgisFeature.length; i++) {
			String name = jpgisFeature[i].getLocalName();
			SHPData shpDatum = (SHPData) shpData.get(name);
			if (shpDatum == null) {
				landReport.report(Reportable.WARNING, jpgisData.getFileName()
						+ "の地物[" + name + "]を出力するシェープファイルが指定されていません");
				continue;
			}

			DataSet[] dataSet = (DataSet[]) map.get(name);
			if (dataSet == null) {
				landReport.report(Reportable.WARNING, name + "の変換設定が"
						+ jpgisConvertXml2ShpDialog.getInputFileCsv()
						+ "にありません");
				// This return ends the whole loop, so the remaining features of this data file are
				// not processed.
				return;
			}

			// fgoid,fmdid削除
			boolean remove_fgoid_fmdid = jpgisConvertXml2ShpDialog.isRemove_fgoid_fmdid();

			//
			HashMap attributeMap = new HashMap(dataSet.length);
			// Keyed by tag name, which is how process6 finds the DataSet, and so the columnIndex,
			// for each attribute.
			for (int j = 0; j < dataSet.length; j++) {
				attributeMap.put(dataSet[j].tagName, dataSet[j]);
			}

			process6(jpgisFeature[i], attributeMap, fileNameWithoutExtension,
					shpDatum);
		}
	}

	//
	private void process5(String inputFileName, JPGISData[] jpgisData,
			HashMap map, SHPData shpData) {
		// Sends every alive feature of every data file to a single SHPData, using map directly as
		// the tag-to-DataSet lookup that process6 expects.
		for (int i = 0; i < jpgisData.length; i++) {
			JPGISFeature[] jpgisFeature = jpgisData[i].getFeatureArrayAlive();
			if (jpgisFeature == null) {
				continue;
			}

			//
			String fileNameWithoutExtension = jpgisData[i].getFullName();

			for (int j = 0; j < jpgisFeature.length; j++) {
				process6(jpgisFeature[j], map, fileNameWithoutExtension,
						shpData);
			}
		}
	}

	/**
	 * Builds one SHPRecord from a feature's alive geometries, fills its attribute columns through
	 * map, which is keyed by tag name, and adds the record to shpData only if a point or curve was
	 * added.
	 */
	private void process6(JPGISFeature jpgisFeature, HashMap map,
			String fileNameWithoutExtension, SHPData shpData) {
		LandReport landReport = appMediator.getLandReport();

		JPGISGeom[] jpgisGeom = jpgisFeature.getJpgisGeomsAlive();
		// A feature without alive geometry adds no record at all, not even an attribute-only one.
		if (jpgisGeom == null) {
			Chk.wrt("JPGISConvertXml2ShpAction::process6 null jpgisGeom");
			return;
		}

		//
		SHPRecord shpRecord = shpData.createNewRecord();

		//
		boolean bExist = false;

		//
		if (jpgisGeom.length > 1) {
			Chk.wrt("JPGISConvertXml2ShpAction::process6 jpgisGeom.length="
					+ jpgisGeom.length);
		}

		// Every geometry of the feature goes into the same record as a separate element, so one
		// record can hold several points or polylines.
		for (int i = 0; i < jpgisGeom.length; i++) {
			if (jpgisGeom[i] instanceof JPGISPoint) {
				// instanceof JPGISPoint
				JPGISPoint jpgisPoint = (JPGISPoint) jpgisGeom[i];

				// Z is kept; both draw flags are off because these shapes are written out, not
				// drawn.
				shpRecord
						.addElement(new SHPPoint(jpgisPoint.getCoordX(),
								jpgisPoint.getCoordY(), jpgisPoint.getCoordZ(),
								false, // draw2D
								false, // drawMarker
								shpRecord));

				bExist = true;

			} else if (jpgisGeom[i] instanceof JPGISCurve) {
				JPGISCurve jpgisCurve = (JPGISCurve) jpgisGeom[i];

				// alive geomのIDが重複する場合がある（複数ポリラインと
				// 一つのポリラインが）
				int numberOfPolyline = jpgisCurve.getNumberOfPolyline();
				// A curve holding several polylines adds each as its own element, and only closed
				// ones are treated as polygon rings.
				if (numberOfPolyline != 1) {
					Chk
							.wrt("JPGISConvertXml2ShpAction::process6 numberOfPolyline="
									+ numberOfPolyline);

					for (int k = 0; k < numberOfPolyline; k++) {
						// Builds the polyline from the k-th coordinate arrays of the curve.
						Polyline3d polyline = new Polyline3d(jpgisCurve
								.size(k), jpgisCurve.getX(k), jpgisCurve
								.getY(k), jpgisCurve.getZ(k));

						// polygon
						if (jpgisCurve.isSurface() && polyline.isClosed2D()) {
							// Surface rings are reversed; then, for a feature with a single
							// geometry whose reversed ring has a positive getArea2D, only features
							// named "筆" are reversed back, so those keep their input orientation.
							polyline.reverse();

							if (jpgisGeom.length == 1) {
								double area = polyline.getArea2D();

								// singleにある
								if (area > 0.0) {
									//
									int compareTo = jpgisFeature
											.getLocalName().compareTo("筆");
									if (compareTo == 0) {
										// 筆だけreverse
										polyline.reverse();
									}
								}
							}
						}

						shpRecord.addElement(new SHPPolyline(polyline, false, // draw2D
								false, // drawMarker
								shpRecord
								));
					}

				} else {
					// Single-polyline path: same orientation rule as above, but a surface ring is
					// reversed without checking that it is closed.
					Polyline3d polyline = new Polyline3d(jpgisCurve.size(),
							jpgisCurve.getX(), jpgisCurve.getY(), jpgisCurve
									.getZ());

					// polygon
					if (jpgisCurve.isSurface()) {
						polyline.reverse();

						if (jpgisGeom.length == 1) {
							double area = polyline.getArea2D();

							// singleにある
							if (area > 0.0) {
								//
								int compareTo = jpgisFeature.getLocalName()
										.compareTo("筆");
								if (compareTo == 0) {
									// 筆だけreverse
									polyline.reverse();
								}
							}
						}
					}

					shpRecord.addElement(new SHPPolyline(polyline, false, // draw2D
							false, // drawMarker
							shpRecord));
				}

				bExist = true;

				//
			} else if (jpgisGeom[i] instanceof JPGISRectifiedGrid) {
				// The grid writes its own polygons into shpData and does not set bExist, so a
				// feature with only a grid adds no record here.
				JPGISRectifiedGrid jpgisRectifiedGrid = (JPGISRectifiedGrid) jpgisGeom[i];

				// ポリゴン化座標を地物名別に保存
				jpgisRectifiedGrid.writeToShape(shpData);

				//
			} else {
				// Any other geometry type is logged and left out of the record.
				ErrorLog.println("JPGISConvertXml2ShpAction::process6 unknown "
						+ jpgisGeom[i]);
			}
		}

		//
		if (bExist == false) {
			// Records without a point or curve are dropped before any attribute work.
			return;
		}

		// fgoid,fmdid削除
		boolean remove_fgoid_fmdid = jpgisConvertXml2ShpDialog.isRemove_fgoid_fmdid();

		// addAttribute
		// HashMap(key=attributeName value=DataSet)
		String attributeName;
		// Only tags found in map fill columns; empty values are skipped and a column already
		// holding text is not overwritten, so when a tag repeats, its first non-empty value wins.
		JPGISAttribute[] attribute = jpgisFeature.getAttribute();
		if (attribute != null) {
			for (int i = 0; i < attribute.length; i++) {
				attributeName = attribute[i].getLocalName();

				// 属性辞書にあるか
				DataSet dataSet = (DataSet) map.get(attributeName);
				if (dataSet != null) {
					String attributeString = attribute[i].getTextString();

					//
					if (attributeString == null || attributeString.length() == 0) {
						continue;
					}

					// already exists
					// このフィールドにすでにデータがある場合は上書きしない
					String string0 = shpRecord
							.getAttributeString(dataSet.columnIndex);
					// The check reads the column by index, the same index createShpData assigned
					// in table order.
					if (string0 != null && string0.length() > 0) {
						continue;
					}

					// fgoid,fmdid削除
					if (remove_fgoid_fmdid) {
						// fgoid
						int idx = attributeString.indexOf(PRE_FGOID);
						if (idx == 0) {
							int st = PRE_FGOID.length();
							int en = attributeString.length();
							attributeString = attributeString.substring(st, en);
						}
						// fmdid
						idx = attributeString.indexOf(PRE_FMDID);
						if (idx == 0) {
							int st = PRE_FMDID.length();
							int en = attributeString.length();
							attributeString = attributeString.substring(st, en);
						}
					}

					//
					switch (dataSet.fieldType) {
					// C columns store the text as is; setAttributeMisc also receives the report.
					case 'C':
						// attributeTable
						shpRecord.setAttributeMisc(dataSet.columnIndex,
								attributeString, landReport);
						break;

					case 'F':
						// F columns accept only values StringUtil.isNumber approves; otherwise a
						// warning names the file, the feature's "地物ID" value when present, the tag
						// and the bad text, and the column stays empty.
						if (StringUtil.isNumber(attributeString)) {
							double attributeDouble = StringUtil
									.parseDouble(attributeString);
							shpRecord.setAttributeDouble(dataSet.columnIndex,
									attributeDouble);
						} else {
							JPGISAttribute jpgisAttribute = jpgisFeature
									.getAttributeByLocalName("地物ID");
							if (jpgisAttribute != null) {
								landReport.report(Reportable.WARNING,
										fileNameWithoutExtension + "の地物ID["
												+ jpgisAttribute.getTextString()
												+ "]のタグ[" + attributeName
												+ "]の内容["
												+ attributeString + "]が実数(F)"
												+ "ではありません");
							} else {
								landReport.report(Reportable.WARNING,
										fileNameWithoutExtension + "の"
												+ "タグ[" + attributeName
												+ "]の内容["
												+ attributeString + "]が実数(F)"
												+ "ではありません");
							}
						}
						break;
					case 'N':
						// N columns follow the same rule with integer parsing, so "12" is stored
						// but "12.5" leaves the column empty with a warning.
						if (StringUtil.isIntegerNumber(attributeString)) {
							int attributeInt = StringUtil
									.parseInt(attributeString);

							shpRecord.setAttributeInt(dataSet.columnIndex,
									attributeInt);
						} else {
							JPGISAttribute jpgisAttribute = jpgisFeature
									.getAttributeByLocalName("地物ID");
							if (jpgisAttribute != null) {
								landReport.report(Reportable.WARNING,
										fileNameWithoutExtension + "の地物ID["
												+ jpgisAttribute.getTextString()
												+ "]のタグ[" + attributeName
												+ "]の内容["
												+ attributeString + "]が"
												+ "整数(N)ではあり"
												+ "ません");
							} else {
								landReport.report(Reportable.WARNING,
										fileNameWithoutExtension + "の"
												+ "タグ[" + attributeName
												+ "]の内容["
												+ attributeString + "]が整数"
												+ "(N)ではありませ" + "ん");
							}
						}
						break;
					// An unknown type is logged and stored as text like C; readNameTableCsv only
					// produces N, F or C, so this applies only to other sources of map.
					default:
						Chk.wrt("JPGISConvertXml2ShpAction::process6"
								+ " unknown fieldType " + dataSet.fieldType);

						// same as case 'C'
						shpRecord.setAttributeMisc(dataSet.columnIndex,
								attributeString, landReport);
					}
				}
			}
		}

		// final process
		DataSet dataSet = (DataSet) map.get("図郭地図番号");
		// After the attributes, a table entry with tag "図郭地図番号" gets a value looked up from
		// related features, and then the record is appended to shpData.
		if (dataSet != null) {
			process7Sheet(jpgisFeature, dataSet, shpRecord);
		}

		//
		shpData.addRecord(shpRecord);
	}

	//
	private void process7Sheet(JPGISFeature jpgisFeature, DataSet dataSet,
			SHPRecord shpRecord) {
		// Fills the field from the "図郭" features of the same data: the first one with a non-empty
		// "地図番号" whose "筆参照" idref equals this feature's string ID supplies that text.
		String fieldName = dataSet.fieldName;

		// The lookup is by field name, unlike process6 which uses columnIndex; a value already set
		// from the feature's own attributes is kept.
		String string0 = shpRecord.getAttributeString(fieldName);
		if (string0 != null && string0.length() > 0) {
			Chk
					.wrt("JPGISConvertXml2ShpAction::process7Sheet already string0=["
							+ string0 + "]");
			return;
		}

		String stringID = jpgisFeature.getStringID();
		if (stringID == null || stringID.length() == 0) {
			Chk
					.wrt("JPGISConvertXml2ShpAction::process7Sheet null stringID"); // debug
			return;
		}

		// Only alive "図郭" features of the feature's own JPGISData are searched, so a sheet feature
		// in another XML file is never matched even in merged mode.
		JPGISFeature[] jpgisFeature0 = jpgisFeature.getJpgisData()
				.getFeatureArrayAlive("図郭");
		if (jpgisFeature0 == null || jpgisFeature0.length == 0) {
			Chk
					.wrt("JPGISConvertXml2ShpAction::process7Sheet no 図郭 feature"); // debug
			return;
		}

		for (int i = 0; i < jpgisFeature0.length; i++) {
			JPGISAttribute attribute = jpgisFeature0[i]
					.getAttributeByLocalName("地図番号");
			if (attribute == null) {
				continue;
			}

			String textString = attribute.getTextString();
			if (textString == null || textString.length() == 0) {
				continue;
			}

			// check surface ID
			JPGISAttribute[] jpgisAttribute = jpgisFeature0[i].getAttribute();
			// A sheet can carry several "筆参照" references; each is compared with the feature's ID,
			// and references without an idref are skipped.
			for (int j = 0; j < jpgisAttribute.length; j++) {
				JPGISAttribute attribute0 = jpgisAttribute[j];
				int compareTo = attribute0.getLocalName()
						.compareTo("筆参照");
				if (compareTo == 0) {
					String idref = attribute0.getIdref();
					if (idref == null || idref.length() == 0) {
						continue;
					}

					// The search returns at the first match; when nothing matches the field stays
					// empty and only a debug line is written.
					if (stringID.compareTo(idref) == 0) {
						// shape
						shpRecord.setAttributeString(fieldName, textString);
						return;
					}
				}
			}

		}

		Chk.wrt("JPGISConvertXml2ShpAction::process7Sheet fail");
	}

	//
	private SHPData createShpData(String inputFileName, String name,
			DataSet[] dataSet, int shapeType, File outputFolder) {
		// Turns one table entry into an SHPData whose columns follow the DataSet order, and
		// records that order in each DataSet's columnIndex for process6.
		LandReport landReport = appMediator.getLandReport();

		int datumLength = dataSet.length;

		String[] fieldNames = new String[datumLength];
		char[] fieldTypes = new char[datumLength];
		int[] fieldLengths = new int[datumLength];
		int[] fieldDecimalLengths = new int[datumLength];
		int[] fieldHeirarchies = new int[datumLength];
		int[] fieldAddresses = new int[datumLength];
		for (int i = 0; i < datumLength; i++) {
			fieldNames[i] = dataSet[i].fieldName;
			fieldTypes[i] = dataSet[i].fieldType;

			// F columns get one extra byte for the decimal point plus the decimal digits:
			// fieldLength 6 and decimalLength 3 give 1 + 6 + 3 = 10.
			if (dataSet[i].fieldType == 'F') {
				// field length for 'F' is
				// "小数点"+"整数部"+"小数部"
				fieldLengths[i] = 1 + dataSet[i].fieldLength
						+ dataSet[i].decimalLength;
			} else {
				fieldLengths[i] = dataSet[i].fieldLength;
			}

			// fieldLength here already includes any widening done by updateLength in process3, so
			// it is at least the byte length of the longest value seen so far.
			fieldDecimalLengths[i] = dataSet[i].decimalLength;

			// columnIndexを初期化
			dataSet[i].columnIndex = i;
		}

		//
		File file = new File(outputFolder, (inputFileName == null ? ""
				: inputFileName + "_")
				+ name + ".shp");

		// The hierarchy and address arrays are passed zero-filled; in merged mode inputFileName is
		// null, so feature "X" gives "X.shp".
		SHPData shpData = new SHPData(shapeType, // 地物から判断
				file.getName(), file.getAbsolutePath(), fieldNames,
				fieldTypes, fieldLengths, fieldDecimalLengths,
				fieldHeirarchies, fieldAddresses, landReport);

		return shpData;
	}

	//
	private HashMap readNameTableCsv() {
		// Reads the conversion table named in the dialog into a map from feature local name to its
		// DataSet array; returns null, after a warning where one applies, when the file cannot be
		// read or yields no entries.
		LandReport landReport = appMediator.getLandReport();

		// csvファイル名
		String inputFileCsv = jpgisConvertXml2ShpDialog.getInputFileCsv();

		// 設定
		File file = new File(inputFileCsv);
		if (file == null) {
			return null;
		}

		// CSVData.read returns rows as Vectors of cell strings; row 0 is treated as a header and
		// skipped.
		Vector vector = CSVData.read(file, landReport);
		if (vector == null) {
			return null;
		}

		int size = vector.size();
		// A file with only the header row, or fewer rows, has no entries.
		if (size < 2) {
			landReport.report(Reportable.WARNING, file.getAbsolutePath()
					+ "に設定データがありません");
			return null;
		}

		// HashMap
		// key=XML内の地物型名(localName)
		// value=DataSet[]
		HashMap map = new HashMap();

		// ArrayList of DataSet
		// この仮のArrayListをmapに移し、
		// 次のgroup分のDataSetを入れる
		ArrayList al = new ArrayList(1000);

		Vector vector0;
		int itemSize;
		String string;
		String fieldName;
		String tagName;
		int fieldLength;
		char fieldType;
		int decimalLength;

		String keyName = null;
		// Columns are: 0 feature name, 1 tag name, 2 field name, 3 type N/F/C, 4 field length, 5
		// decimal length; a blank column 0 continues the previous feature, so rows "A,t1,F1" and
		// ",t2,F2" both go under A.
		for (int i = 1; i < size; i++) {
			// detect empty row
			vector0 = (Vector) vector.get(i);
			itemSize = vector0.size();
			if (itemSize == 0) {
				continue;
			}

			// get key
			string = (String) vector0.get(0);
			if (string != null && string.length() > 0) {
				//
				if (keyName != null && keyName.compareTo(string) != 0) {
					// When column 0 names a different feature, the rows gathered so far are stored
					// under the previous name; if a name appears again in a later group, that
					// group replaces the earlier one in the map.
					if (!al.isEmpty()) {
						// HashMapに入れる
						map.put(keyName, getDataSetArray(al));
						al.clear();
					}
				}

				//
				keyName = string;
			}

			// Rows with fewer than three cells, or before any feature name, only change the
			// current key and add no field.
			if (itemSize >= 3 && keyName != null) {
				//
				tagName = (String) vector0.get(1);
				fieldName = (String) vector0.get(2);

				if (tagName == null || tagName.length() == 0) {
					continue;
				}
				if (fieldName == null || fieldName.length() == 0) {
					continue;
				}

				// 11bytes以内
				if (fieldName.getBytes().length > 11) {
					// Field names over 11 bytes in the platform's default encoding are reported
					// and skipped, since getBytes uses that encoding.
					landReport
							.report(Reportable.WARNING, file.getAbsolutePath()
									+ "の地物[" + keyName + "]のフィールド名["
									+ fieldName + "]のバイト数が11を超えて"
									+ "います");

					continue;
				}

				// fieldType
				if (itemSize <= 3) {
					// A missing or empty type cell means C, and an unknown type is reported and
					// also becomes C.
					fieldType = 'C';
				} else {
					string = (String) vector0.get(3);

					if (string == null || string.length() <= 0) {
						fieldType = 'C';
					} else {
						if (string.compareTo("N") == 0) {
							fieldType = 'N';
						} else if (string.compareTo("F") == 0) {
							fieldType = 'F';
						} else if (string.compareTo("C") == 0) {
							fieldType = 'C';
						} else {

							landReport.report(Reportable.WARNING, file
									.getAbsolutePath()
									+ "の地物[" + keyName + "]の"
									+ "フィールド名["
									+ fieldName
									+ "]のフィールド型["
									+ string
									+ "]には対応"
									+ "していません");

							fieldType = 'C';
						}
					}
				}

				// fieldLength
				if (itemSize <= 4) {
					// A missing, empty or non-integer length becomes 1; process3 can still widen
					// it from the data.
					fieldLength = 1;
				} else {
					string = (String) vector0.get(4);
					if (string == null || string.length() <= 0) {
						fieldLength = 1;
					} else {
						if (StringUtil.isIntegerNumber(string)) {
							fieldLength = StringUtil.parseInt(string);
						} else {
							landReport
									.report(Reportable.WARNING, file
											.getAbsolutePath()
											+ "の地物["
											+ keyName
											+ "]の"
											+ "フィールド名["
											+ fieldName
											+ "]の"
											+ "フィールド長["
											+ string
											+ "]が"
											+ "整数では"
											+ "ありません");

							fieldLength = 1;
						}
					}
				}

				// decimalLength
				if (itemSize <= 5) {
					// Decimal length defaults to 0 under the same rules.
					decimalLength = 0;
				} else {
					string = (String) vector0.get(5);
					if (string == null || string.length() <= 0) {
						decimalLength = 0;
					} else {
						if (StringUtil.isIntegerNumber(string)) {
							decimalLength = StringUtil.parseInt(string);
						} else {
							landReport.report(Reportable.WARNING, file
									.getAbsolutePath()
									+ "の地物["
									+ keyName
									+ "]の"
									+ "フィールド名["
									+ fieldName
									+ "]の"
									+ "小数部の長さ["
									+ string
									+ "]が"
									+ "整数では"
									+ "ありません");

							decimalLength = 0;
						}
					}
				}

				// DataSet
				DataSet ds = new DataSet(tagName, fieldName, fieldType,
						fieldLength, decimalLength);

				// add
				al.add(ds);
			}
		}

		// HashMap
		if (keyName != null && !al.isEmpty()) {
			// HashMapに入れる
			map.put(keyName, getDataSetArray(al));
			al.clear();
		}

		//
		if (map.isEmpty()) {
			// The group still open at the end of the file is stored first; a map that is still
			// empty means no row defined a usable field.
			landReport.report(Reportable.WARNING, file.getAbsolutePath()
					+ "に設定データがありません");
			return null;
		}

		// log
		landReport.report(Reportable.REPORT, file.getAbsolutePath()
				+ "をリードしました");

		return map;
	}

	//
	private DataSet[] getDataSetArray(ArrayList al) {
		// Copies the collected DataSets into a typed array; the caller clears the list afterwards,
		// so the array does not share it.
		int size = al.size();
		if (size == 0) {
			return null;
		}

		Object[] objArray = al.toArray();

		DataSet[] dataSet = new DataSet[size];
		System.arraycopy(objArray, 0, dataSet, 0, size);

		return dataSet;
	}

	//
	//
	private class DataSet {
		/**
		 * One field definition from the table: tagName is the XML tag it reads, fieldName the
		 * column name in the shapefile.
		 */
		String tagName;
		String fieldName;
		/**
		 * Starts from the table and only grows, through updateLength, as longer values are seen.
		 */
		int fieldLength;
		char fieldType;
		int decimalLength;
		/**
		 * -1 until process3 sets it; only element 0 of an entry is checked, but process3 sets
		 * every element of the entry to the same value.
		 */
		int shapeType = -1;
		/**
		 * Set by createShpData each time an SHPData is built from this entry.
		 */
		int columnIndex; // index of AttributeField in SHPRecord

		DataSet(String tagName, String fieldName, char fieldType,
				int fieldLength, int decimalLength) {
			this.tagName = tagName;
			this.fieldName = fieldName;
			this.fieldType = fieldType;
			this.fieldLength = fieldLength;
			this.decimalLength = decimalLength;
		}

		//
		void updateLength(String newValue) {
			if (newValue == null || newValue.length() <= 0) {
				return;
			}

			// Length is measured in bytes of the default encoding, so a multi-byte character
			// counts as several; e.g. a 4-byte value raises a fieldLength of 1 to 4, and a shorter
			// value never lowers it.
			byte[] bytes = newValue.getBytes();
			if (bytes.length > fieldLength) {
				fieldLength = bytes.length;
			}
		}
	}
}
