/*
 * Converts a folder of shapefile pairs into NTI text files, one per "-polyline.shp" file and its
 * matching "-point.shp". actionPerformed handles the license confirmation and the settings dialog,
 * then spawn runs process0 on a new thread. process0 sets the wait cursor, starts the progress
 * monitor and guards against OutOfMemoryError, while process1 reports the start and the end and
 * redraws. process2 selects the input files and process3 writes each UTF-8 output, polyline
 * records first and point records second. Every record becomes one comma-separated line in which
 * the coordinate columns hold converted coordinates, and each interior polyline vertex adds an HK
 * line; progress and cancellation pass through the inherited measure fields.
 */
package ixdefen.main.nti;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

/*****************************************************************
NTIFromShp0Action class
*****************************************************************/
/**
* SHPデータをNTIデータにする処理。
* <br>フォルダ内の「-polyline.shp」と対応する「-point.shp」を読み込み、
* 1組ごとに1つのNTIファイルを書き出す。
*/
public class NTIFromShp0Action extends MeasurableAction {
	public static final String MENU_NAME = "SHP(30秒)からNTI(30秒)へ変換";
	private static final String ENCODING_UTF8 = "UTF8";
	/**
	 * Basic columns written for every point line, whether or not they are blank.
	 */
	private static final int MIN_LENGTH_POINT = 16; // ポイントの基本属性の列数
	/**
	 * Basic columns written for every polyline line.
	 */
	private static final int MIN_LENGTH_POLYLINE = 20; // ポリラインの基本属性の列数
	/**
	 * First field of each interior-vertex line written after its polyline record.
	 */
	private static final String CLASS_HK = "HK";
	private static final String CLASS_LA = "LA";
	private static final String CLASS_NA = "NA";
	private static final String CLASS_PT = "PT";
	/**
	 * Basic-column indexes whose values are replaced by the converted point coordinate.
	 */
	private static final int COLUMN_POINT_X = 13;
	private static final int COLUMN_POINT_Y = 14;
	/**
	 * For polylines, columns 13/14 take the first vertex and 17/18 take the last vertex.
	 */
	private static final int COLUMN_INIT_X = 13;
	private static final int COLUMN_INIT_Y = 14;
	private static final int COLUMN_TERM_X = 17;
	private static final int COLUMN_TERM_Y = 18;
	private static final int COLUMN_MID_X = 1;
	private static final int COLUMN_MID_Y = 2;


	private AppMediator appMediator;
	private NTIFromShp0Dialog ntiFromShp0Dialog;

	public NTIFromShp0Action(AppMediator appMediator) {
		super(MENU_NAME+"...");

		this.appMediator = appMediator;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		super.measureInitialize();

		boolean license80 = false;
		// Without a license the user may still continue after confirming, and declining ends the
		// action.
		if (! AppOpt.isLicenseOK()) {
			if (! appMediator.showConfirmDialog("SHP(30秒)からNTI(30秒)へ変換",
								"ライセンスが設定されていないので、一部のデータしか保存しません"))
				return;
			license80 = true;
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on first use; later runs only re-initialize
		// it, so it keeps its position.
		if (ntiFromShp0Dialog == null) {
			ntiFromShp0Dialog = new NTIFromShp0Dialog(MENU_NAME, appMediator);
			ntiFromShp0Dialog.initialize();
			ntiFromShp0Dialog.pack();
			ntiFromShp0Dialog.setLocationToCenter(landFrame);
		} else {
			ntiFromShp0Dialog.initialize();
		}
		ntiFromShp0Dialog.show();
		// Cancelling the dialog leaves before the report panel or status bar is touched.
		if (! ntiFromShp0Dialog.isOK()) {
			return;
		}

		appMediator.popReportPanel();
		appMediator.messageToStatusbar(null);
		// The conversion runs off the event thread so the monitor and the window stay responsive.
		spawn(license80);
	} // actionPerformed

	private void spawn(final boolean license80) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				process0(license80);
			}
		};
		new Thread(runnable).start();
	}

	private void process0(boolean license80) {
		LandFrame landFrame = appMediator.getLandFrame();
		Cursor oldCursor = landFrame.getCursor();
		// The previous cursor is restored in the finally block, even after an OutOfMemoryError.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		try {
			// The monitor is started before process1 so the measure fields it watches are shown
			// while files are converted.
			MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
			monitorMulti.spawn(appMediator.getLandFrame());

			process1(license80);
		} catch (OutOfMemoryError err) {
			err.printStackTrace();
			System.gc();
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING, "メモリ不足のため"+MENU_NAME+"が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
			landFrame.setCursor(oldCursor);
			// Set on every exit path, including the memory failure.
			measureProcessDone = true;
		}
	}

	private void process1(boolean license80) {
		Performance performance = new Performance();

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, MENU_NAME+"開始...");
		appMediator.messageToStatusbar(MENU_NAME+"開始...");

		process2(new CheckInfo(1000), license80);

		// Cancellation is reported once, after process2 has stopped at a file boundary.
		if (measureCanceled) {
			landReport.report(Reportable.REPORT,
											"処理を途中でキャンセルしました");
		}
		appMediator.updateDraw();
		appMediator.draw2D();

		performance.report(landReport);
		landReport.report(Reportable.REPORT,
					MENU_NAME+"終了");
		landReport.report(Reportable.SEPARATOR,
				performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(MENU_NAME+"終了");
		appMediator.showReportLastRow();
	}

		private void process2(CheckInfo checkInfo, boolean license80) {
			LandReport landReport = appMediator.getLandReport();

			File dirShp = new File(ntiFromShp0Dialog.getInputShp());
			if (! dirShp.exists()) {
				landReport.report(Reportable.WARNING,
					"フォルダ「"+dirShp.getAbsolutePath()+"]がありません");
				return;
			}
			// listFiles returns null when the path is not a directory or cannot be listed.
			File[] fileArr = dirShp.listFiles();
			if (fileArr == null) {
				landReport.report(Reportable.WARNING,
					"フォルダ「"+dirShp.getAbsolutePath()+"]にファイルがありません");
				return;
			}
			// Only polyline files are collected; each point file is found later from the polyline
			// file's prefix.
			ArrayList arrayList = new ArrayList(fileArr.length);
			for (int jj = 0; jj < fileArr.length; jj++) {
				String fileName0 = fileArr[jj].getName();
				// The name must end with the marker, after at least one character. A
				// name such as "a-polyline.shp.xml" is not selected.
				if (fileName0.endsWith("-polyline.shp") && fileName0.indexOf("-polyline.shp") > 0) {
					arrayList.add(fileArr[jj]);
				}
			}
			if (arrayList.isEmpty()) {
				landReport.report(Reportable.WARNING,
					"フォルダ「"+dirShp.getAbsolutePath()+"]に「-polyline.shp」で終わるファイルがありません");
				return;
			}

			// The output folder must already exist, because it is never created here.
			File dirNti = new File(ntiFromShp0Dialog.getOutputNti());
			if (! dirNti.exists()) {
				landReport.report(Reportable.WARNING,
					"電子国土地図情報(NTI)データファイル保存フォルダ"+dirNti.getAbsolutePath()+"がありません");
				return;
			}

			int lengthFile = arrayList.size();
			// The progress total is the number of polyline files found.
			measureCountAll = lengthFile;
			for (int jj = 0; jj < lengthFile; jj++) {
				// Cancellation is checked only between files, so a file already started is
				// finished.
				if (measureCanceled) {
					break;
				}
				File fileA = (File) arrayList.get(jj);

				measureCountCurrent = jj;
				measureString0 = measureCountCurrent+" / "+(jj+1)+" "+fileA.getName();

				process3(fileA, dirNti);
			}
		}

			private void process3(File filePolyline, File dirNti) {
				LandReport landReport = appMediator.getLandReport();

				String fileName1 = filePolyline.getName();
				// For example "map01-polyline.shp" gives the prefix "map01", the point file
				// "map01-point.shp" and the output "map01.nti".
				int posCut = fileName1.lastIndexOf("-polyline.shp");
				if (posCut < 0) {
					ErrorLog.println("NTIFromShp0Action::process3 fileName1=["+fileName1+"]");
					return;
				}
				String fileNamePrefix = fileName1.substring(0, posCut);

				File filePoint = new File(filePolyline.getParent(), fileNamePrefix+"-point.shp");

				File fileOut = new File(dirNti, fileNamePrefix+".nti");
				try {
					// Opening the stream creates or truncates the output before any input is read,
					// so an existing .nti file is overwritten.
					FileOutputStream fos = new FileOutputStream(fileOut);
					OutputStreamWriter osw = new OutputStreamWriter(fos, ENCODING_UTF8);
					PrintWriter printWriter = new PrintWriter(osw);

					// ポリライン処理
					if (filePolyline.exists()) {
						process4Polyline(filePolyline, printWriter);
					}

					// ポイント処理
					if (filePoint.exists()) {
						process4Point(filePoint, printWriter);
					}

					// Closing flushes the buffered text; PrintWriter does not throw on write
					// errors, so the IOException catch mainly covers the writer setup.
					printWriter.close();
					landReport.report(Reportable.GOODNEWS,
								fileOut.getAbsolutePath()+"を保存しました");
				} catch (FileNotFoundException ex) {
					landReport.report(Reportable.WARNING,
						"ファイル"+fileOut.getAbsolutePath()+"を開くことができません");
				} catch (IOException ex) {
					landReport.report(Reportable.WARNING,
						"ファイル"+fileOut.getAbsolutePath()+"の書き出しで何らかの問題が発生しました");
				}
			} // process3

				private void process4Point(File filePoint, PrintWriter printWriter) {
					// When reading fails, the points are skipped but the output file is still
					// saved.
					SHPData shpData = SHPReadAction.readShpFile(filePoint, false, appMediator);
					if (shpData == null) return;
					SHPRecord[] recArr = shpData.getRecordArrayAlive();
					if (recArr == null) return;

					String[] fieldNameArr = shpData.getDbfData().getFieldNames();

					int ftrLen = MIN_LENGTH_POINT;
					for (; ftrLen < fieldNameArr.length; ftrLen++) {
						if (fieldNameArr[ftrLen].charAt(0) == '+')
							break;
					}

					boolean cod0 = ntiFromShp0Dialog.isTransNone();
					boolean cod1 = ntiFromShp0Dialog.isTransBL();
					boolean cod2 = ntiFromShp0Dialog.isTransXY();
					int num3 = ntiFromShp0Dialog.getCoordNumber();
					int basicFieldLengthPoint = NTIUtil.getBasicFieldLengthPoint(shpData);

					// Each alive record yields exactly one line; a record with no element or with
					// an unconvertible coordinate is logged and skipped.
					for (int ii = 0; ii < recArr.length; ii++) { // recordごとに
						SHPPoint shpPoint = (SHPPoint) recArr[ii].getFirstAliveElem();
						if (shpPoint == null) {
							ErrorLog.println("NTIFromShp0Action::process4Point null shpPoint");
							continue;
						}
						String[] coordinateStr = NTIUtil.getCoorinateString(shpPoint.getCoordX(), shpPoint.getCoordY(),
								cod0, cod1, cod2, num3);
						if (coordinateStr == null) {
							ErrorLog.println("NTIFromShp0Action::process4Point null coord");
							continue;
						}

						// 基本属性
						for (int jj = 0; jj < MIN_LENGTH_POINT; jj++) {
							String attributeValue;
							if (jj == COLUMN_POINT_X)
								attributeValue = coordinateStr[0];
							else if (jj == COLUMN_POINT_Y)
								attributeValue = coordinateStr[1];
							else
								attributeValue = recArr[ii].getAttributeString(jj);
							// 属性が null or ""の場合はプリントしない。
							if (jj > 0) printWriter.print(',');
							if (attributeValue != null && attributeValue.length() >= 0) {
								printWriter.print(attributeValue);
							}
						}

						// 追加属性
						int posLastNonnilField = MIN_LENGTH_POINT-1;
						for (int jj = basicFieldLengthPoint-1; jj >= MIN_LENGTH_POINT; jj--) {
							String attributeValue = recArr[ii].getAttributeString(jj);
							if (attributeValue != null && attributeValue.length() > 0) {
								posLastNonnilField = jj;
								break;
							}
						}
						for (int jj = MIN_LENGTH_POINT; jj <= posLastNonnilField; jj++) {
							String attributeValue = recArr[ii].getAttributeString(jj);
							if (attributeValue != null && attributeValue.length() > 0)
								printWriter.print(","+attributeValue);
							else
								printWriter.print(',');
						}
						printWriter.println();
					}
				}

				private void process4Polyline(File filePolyline, PrintWriter printWriter) {
					LandReport landReport = appMediator.getLandReport();

					SHPData shpData = SHPReadAction.readShpFile(filePolyline, false, appMediator);
					if (shpData == null) return;
					SHPRecord[] recArr = shpData.getRecordArrayAlive();
					if (recArr == null) return;

					String[] fieldNameArr = shpData.getDbfData().getFieldNames();

					int ftrLen = MIN_LENGTH_POINT;
					for (; ftrLen < fieldNameArr.length; ftrLen++) {
						if (fieldNameArr[ftrLen].charAt(0) == '+')
							break;
					}

					int basicFieldLengthPolyline = NTIUtil.getBasicFieldLengthPolyline(shpData);
					boolean cod0 = ntiFromShp0Dialog.isTransNone();
					boolean cod1 = ntiFromShp0Dialog.isTransBL();
					boolean cod2 = ntiFromShp0Dialog.isTransXY();
					int num3 = ntiFromShp0Dialog.getCoordNumber();
					// 描画順にソート
					DataSet[] dataSetArr = new DataSet[recArr.length];
					for (int ii = 0; ii < recArr.length; ii++) {
						dataSetArr[ii] = new DataSet(recArr[ii]);
					}
					Arrays.sort(dataSetArr);

					SHPRecord[] recArr2 = new SHPRecord[dataSetArr.length];
					for (int ii = 0; ii < dataSetArr.length; ii++) {
						recArr2[ii] = dataSetArr[ii].shpRecord;
					}

					for (int ii = 0; ii < recArr2.length; ii++) { // recordごとに
						SHPPolyline shpPolyline = (SHPPolyline) recArr2[ii].getFirstAliveElem();
						if (shpPolyline == null) {
							ErrorLog.println("NTIFromShp0Action::process4Polyline null shpPolyline");
							continue;
						}

						// 始点と終点
						int count = shpPolyline.getCount();
						// A polyline with fewer than two vertices has no distinct ends, so it is
						// warned about and skipped; ii+1 counts positions after sorting.
						if (count < 2) {
							landReport.report(Reportable.WARNING,
									filePolyline.getName()+"の"+(ii+1)+"番目のレコードのポリラインの頂点数が"+count+"です");
							continue;
						}
						double[] xArr = shpPolyline.getX();
						double[] yArr = shpPolyline.getY();
						// The ends are the vertices at index 0 and count-1 of the coordinate
						// arrays.
						String[] coordinateStrIni = NTIUtil.getCoorinateString(xArr[0], yArr[0],
								cod0, cod1, cod2, num3);
						String[] coordinateStrTer = NTIUtil.getCoorinateString(xArr[count-1], yArr[count-1],
								cod0, cod1, cod2, num3);
						if (coordinateStrIni == null || coordinateStrTer == null) {
							ErrorLog.println("NTIFromShp0Action::process4Polyline null coord");
							continue;
						}

						for (int jj = 0; jj < MIN_LENGTH_POLYLINE; jj++) {
							String attributeValue;
							if (jj == COLUMN_INIT_X)
								attributeValue = coordinateStrIni[0];
							else if (jj == COLUMN_INIT_Y)
								attributeValue = coordinateStrIni[1];
							else if (jj == COLUMN_TERM_X)
								attributeValue = coordinateStrTer[0];
							else if (jj == COLUMN_TERM_Y)
								attributeValue = coordinateStrTer[1];
							else
								attributeValue = recArr2[ii].getAttributeString(jj);
							// 属性が null or ""の場合はプリントしない。
							if (jj > 0) printWriter.print(',');
							if (attributeValue != null && attributeValue.length() >= 0) {
								printWriter.print(attributeValue);
							}
						}

						// 追加属性
						int posLastNonnilField = MIN_LENGTH_POLYLINE-1;
						// Same trailing trim as for points, starting after the 20 basic columns.
						for (int jj = basicFieldLengthPolyline-1; jj >= MIN_LENGTH_POLYLINE; jj--) {
							String attributeValue = recArr2[ii].getAttributeString(jj);
							if (attributeValue != null && attributeValue.length() > 0) {
								posLastNonnilField = jj;
								break;
							}

						}
						for (int jj = MIN_LENGTH_POLYLINE; jj <= posLastNonnilField; jj++) {
							String attributeValue = recArr2[ii].getAttributeString(jj);
							if (attributeValue != null && attributeValue.length() > 0)
								printWriter.print(","+attributeValue);
							else
								printWriter.print(',');
						}
						printWriter.println();

						// 中間点：HK
						for (int jj = 1; jj < count-1; jj++) {
							String[] coordinateStrMid = NTIUtil.getCoorinateString(xArr[jj], yArr[jj],
															cod0, cod1, cod2, num3);
							if (coordinateStrMid == null) {
								ErrorLog.println("NTIFromShp0Action::process4Polyline null mid coord jj="+jj);
								continue;
							}
							printWriter.println(CLASS_HK+","+coordinateStrMid[0]+","+coordinateStrMid[1]);
						}
					}
				}

		/**
		 * Sort key for polyline records, built from the record's attributes.
		 */
		private class DataSet implements Comparable {
			SHPRecord shpRecord;
			boolean polygon;
			int drawOrder;
			int graphicCode;

			DataSet(SHPRecord shpRecord) {
				this.shpRecord = shpRecord;
				// A record counts as a polygon when its class column equals "NA", ignoring case.
				String attributeValue = shpRecord.getAttributeString("区分コード");
				if (attributeValue != null
						&& attributeValue.compareToIgnoreCase(CLASS_NA) == 0)
					polygon = true;
				else
					polygon = false;

				drawOrder = shpRecord.getAttributeInt("描画順");

				graphicCode = shpRecord.getAttributeInt("図式コード");
				// For code 1601 the effective code comes from 属性01: a two-digit value is scaled,
				// so 15 becomes 1500; a four-digit value such as 1234 is used as is; any other
				// value is logged and 1601 is kept.
				if (graphicCode == 1601) {
					int attribute01 = shpRecord.getAttributeInt("属性01");
					if (10 <= attribute01 && attribute01 <= 99) // 2ケタの場合は100倍して図式コードとする
						graphicCode = attribute01 * 100;
					else if (1000 <= attribute01 && attribute01 <= 9999)
						graphicCode = attribute01;
					else {
						Chk.wrt("NTIFromShp0Action::DataSet::DataSet attribute01="+attribute01);
					}
				}
			} // ctor

			@Override
			public int compareTo(Object obj) {
				DataSet another = (DataSet) obj;

				// 図式コード1501は常に先頭
				if (this.graphicCode == 1501 && another.graphicCode != 1501)
					return -1;
				if (another.graphicCode == 1501 && this.graphicCode != 1501)
					return 1;

				if (this.drawOrder < another.drawOrder) // 描画順優先
					return -1;
				else if (this.drawOrder > another.drawOrder)
					return 1;

				if (this.polygon && !another.polygon) // 線よりポリゴン優先
					return -1;
				else if (!this.polygon && another.polygon)
					return 1;

				if (this.graphicCode < another.graphicCode)
					return -1;
				else if (this.graphicCode > another.graphicCode)
					return 1;

				return 0;
			}
		} // class DataSet
} // class NTIFromShp0Action
