/*
 * Shows text labels for shapefile features, built from chosen attribute values, both as 3D
 * annotations and as per-record 2D draw strings. actionPerformed fills a reused dialog with the
 * loaded files and their record counts. After an OK close, work runs on a new thread through
 * process0, process1 and process2 into the static process3, which also accepts a null action and a
 * null CheckInfo. processFileName, processElemName and processClear read the dialog's current
 * selections, so the dialog must already exist when they run. Attribute-value entries carry a
 * record-count suffix that process3 strips before matching.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.check.TextPlacing;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * SHP面に文字情報を表示する
 */
public class SHPBillboardAction extends MeasurableAction {
	private static final long serialVersionUID = 1L;
	
	public static final String MENU_NAME_0
		= "シェープ ラベル表示";

	public static final String MENU_NAME_1
		= "ラベル表示";
	
	/** 属性なし */
	static final String NOT_EXIST = "(属性なし)";
	/** 属性値空白 */
	static final String NULL_VALUE = "(値が空白)";
	/** 地物数 */
	static final String RECORD_COUNT_OPEN = " (地物数=";
	/** 地物数 */
	static final String RECORD_COUNT_CLOSE = ")";
	
	/** 3D利用の場合true */
	private boolean has3D;

	/**
	 * The action text gets a trailing ellipsis, while menuName keeps the bare name for dialog
	 * titles, report lines and the status bar.
	 */
	public SHPBillboardAction(boolean has3D, String name, AppMediator m0) {
		super(name + "...");
		this.has3D = has3D;
		menuName = name;
		appMediator = m0;
	}
	
	private AppMediator appMediator;

	/**
	 * Created on the first invocation and then reused, so later invocations only re-initialize it
	 * with the current file list; the package-level methods below dereference it without a null
	 * check.
	 */
	private SHPBillboardDialog shpBillboardDialog;
	
	/** メニュー名 */
	private String menuName;
	
	public void actionPerformed(ActionEvent e) {
		//計測初期化
		super.measureInitialize();
		
		LandFrame landFrame = appMediator.getLandFrame();

		SHPData[] shpData = appMediator.getShpDataArray();
		// Without loaded shape data only a message is shown and nothing is processed.
		if (shpData == null) {
			OkHelpDialog.showDialog(menuName, "シェープデータがありません",
				"SHPBillboardDialog", landFrame);
			return;
		}

		//ファイル名設定
		String[] fileName = new String[shpData.length];
		for (int i = 0; i < shpData.length; i++) {
			// Each entry looks like name (地物数=count) and keeps the index of its SHPData, which
			// getShpData relies on when it maps selected indices back into the array from
			// getShpDataArray.
			fileName[i] = shpData[i].getFileName()
				+ RECORD_COUNT_OPEN + shpData[i].getRecordSize() + RECORD_COUNT_CLOSE;
		}

		//ダイアログの初期設定とアクション指定
		if (shpBillboardDialog == null) {
			shpBillboardDialog = new SHPBillboardDialog(menuName, this, has3D);
			shpBillboardDialog.initialize(fileName);
			shpBillboardDialog.pack();
			shpBillboardDialog.setLocationToCenter(landFrame);
		} else {
			shpBillboardDialog.initialize(fileName);
		}

		shpBillboardDialog.setVisible(true);
		//DialogがOKにより閉じられた場合
		if (!shpBillboardDialog.isOK()) {
			// isOK is read as soon as setVisible returns; anything other than an OK close ends the
			// action here.
			return;
		}
		
		appMediator.messageToStatusbar(null);
		appMediator.popReportPanel();

		// The labelling work leaves the calling thread, so actionPerformed returns at once.
		spawn();
	}
	
	private void spawn() {
		Runnable r = new Runnable() {
			public void run() {
				process0();
			}
		};
		new Thread(r).start();
	}

	private void process0() {
		LandFrame landFrame = appMediator.getLandFrame();

		//砂時計カーソル
		Cursor currentCursor = landFrame.getCursor();
		// The current cursor is saved first so the finally block can restore it on every exit
		// path.
		landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		try {
			MonitorMulti monitorMulti = new MonitorMulti(this, menuName);
			// The progress monitor is started before process1 so progress can be shown while
			// labels are built.
			monitorMulti.spawn(appMediator.getLandFrame());

			process1();
		} catch (OutOfMemoryError error) {
			// An out-of-memory error is caught and reported in the report panel and a warning
			// dialog instead of propagating; garbage collection is requested before those reports
			// are written.
			System.gc();
			
			LandReport landReport = appMediator.getLandReport();
			landReport.report(Reportable.WARNING,
				"メモリ不足のため" + menuName + "が実行できませんでした");
			landReport.report(Reportable.SEPARATOR, null);//空行
			
			appMediator.showWarningDialog("メモリ不足で処理を中断しました");
			return;
		} finally {
			//砂時計カーソル戻す
			landFrame.setCursor(currentCursor);
			// Set on every exit path, including the out-of-memory one, marking the measured
			// process as finished.
			measureProcessDone = true;
		}
	}
	
	/**
	 * 実質処理開始
	 */
	private void process1() {
		//0:処理時間計測開始
		Performance performance = new Performance();

		//1:処理開始の報告
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, menuName + "開始...");
		appMediator.messageToStatusbar(menuName + "開始...");

		//CheckInfoの作成
		CheckInfo checkInfo = new CheckInfo(100);

		//チェック処理呼び出し
		process2(checkInfo);

		//キャンセルされた場合
		if (measureCanceled) {
			// A cancelled run still writes the timing and end reports below; only the CheckInfo
			// registration and the coordinate list are skipped.
			landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
		}

		//8:処理時間計測終了
		performance.report(landReport);

		//"～終了"の出力
		landReport.report(Reportable.REPORT, menuName + "終了");
		//メモリ状態
		landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
		appMediator.messageToStatusbar(menuName + "終了");

		// Labels set before a cancel stay in the records and scenes, because process3 returns
		// without undoing them.
		if (!measureCanceled) {
			//確認済みIdList設定
			appMediator.setCheckInfoChecked(checkInfo, menuName);
			//座標リストの報告表示
			if (checkInfo.size() > 0) {
				// The coordinate list panel opens only when listing produced entries, which
				// requires the list-up option.
				appMediator.popCoordListPanelChecked();
			}
		}

		appMediator.showReportLastRow();
		//2D描画更新
		appMediator.draw2D();
		appMediator.updateDraw();
	}

	/**
	 * Reads the selections of the closed dialog; a null file or attribute selection ends
	 * processing without any label.
	 */
	private void process2(CheckInfo checkInfo) {
		String[] fileNameArray = shpBillboardDialog.getFileName();
		if (fileNameArray == null) {
			return;
		}

		String[] attrName = shpBillboardDialog.getElemName();
		if (attrName == null) {
			return;
		}

		process3(fileNameArray, attrName,
			shpBillboardDialog.getElemValue(),
			shpBillboardDialog.isPolygonPosCenter(),
			shpBillboardDialog.getTextSize(),
			shpBillboardDialog.isBillboard(),
			shpBillboardDialog.isListup(),
			checkInfo, menuName, this, appMediator);
	}

	/**
	 * 指定ファイルの指定属性に文字
	 */
	public static void process3(
		String[] fileNameArray, String[] attrName0, String attrValue0,
		boolean isPolygonPosCenter,
		double textSize, boolean isBillboard, boolean isListup,
		CheckInfo checkInfo, String menuName,
		MeasurableAction measurableAction,
		AppMediator appMediator
	) {
		//オフセットベクトル
		Vector3d offsetVector = appMediator.getOffsetVector();
		//SHPMediatorのArrayList
		ArrayList shpMediatorList = appMediator.getShpMediatorList();

		//SHPMediatorの要素数
		final int shpMediatorCount = shpMediatorList.size();
		if (shpMediatorCount == 0) {
			return;
		}

		//属性値string
		String attrValue = null;

		// A null value means no value filter: every non-empty value of the chosen attributes is
		// used.
		if (attrValue0 != null) {
			//属性値に地物数が含まれているので分離
			int index = attrValue0.indexOf(RECORD_COUNT_OPEN);
			// The entry must carry the count suffix added by processElemName; for "abc (地物数=3)"
			// the index points at the space before the parenthesis, so attrValue becomes "abc".
			if (index < 0) {
				ErrorLog.println("SHPBillboardAction::process3 attrValue0=["
					+ attrValue0 + "]");
				return;
			}
			//属性値の文字列
			attrValue = attrValue0.substring(0, index);

			boolean isNotExist = attrValue.compareTo(NOT_EXIST) == 0;
			boolean isNull = attrValue.compareTo(NULL_VALUE) == 0;

			// The two placeholder entries stand for records without the attribute or with an empty
			// value, so they cannot be matched as text and the run stops with a warning.
			if (isNotExist) {
				appMediator.showWarningDialog(menuName, "属性値[" + NOT_EXIST
					+ "]は該当する属性がない意味です");
				return;
			}

			if (isNull) {
				appMediator.showWarningDialog(menuName, "属性値[" + NULL_VALUE
					+ "]は該当する文字がない意味なので表示できません");
				return;
			}
		}

		for (int i = 0; i < shpMediatorCount; i++) {
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(i);
			SHPData shpData = shpMediator.getShpData();

			//チェックファイルフラグ設定
			boolean checkFile = false;
			for (int j = 0; j < fileNameArray.length; j++) {
				// A layer is labelled only when its file name equals one of the selected names
				// exactly.
				if (shpData.getFileName().compareTo(fileNameArray[j]) == 0) {
					checkFile = true;
					break;
				}
			}

			if (!checkFile) {
				continue;
			}
			if (measurableAction != null) {
				//進捗表示のファイル名
				measurableAction.measureString0 = shpData.getFileName();
			}
			SHPScene shpScene = shpMediator.getShpScene();

			//有効な地物
			SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
			if (shpRecord != null) {
				//文字列がある物のみのSHPRecordとStringのArrayList
				ArrayList aliveList = new ArrayList(shpRecord.length);
				ArrayList aliveStringList = new ArrayList(shpRecord.length);
				//属性指定条件に合わせて
				for (int j = 0; j < shpRecord.length; j++) {
					String dispString = null;//表示文字

					// The label joins, in attribute order, every selected attribute the record has
					// with a non-empty value, separated by spaces; with a filter only values equal
					// to it count. For A="x" and B="y" the label is "x y" unfiltered and "x" with
					// filter "x".
					for (int k = 0; k < attrName0.length; k++) {
						//項目を含む場合
						if (shpRecord[j].hasFieldName(attrName0[k])) {
							//属性値
							String v = shpRecord[j].getAttributeString(attrName0[k]);
							//文字がある場合
							if (v != null && v.length() > 0) {
								if (attrValue != null) {
									if (v.compareTo(attrValue) == 0) {
										if (dispString == null) {
											dispString = v;
										} else {
											dispString += (" " + v);
										}
									}
								} else {
									if (dispString == null) {
										dispString = v;
									} else {
										dispString += (" " + v);
									}
								}
							}
						}
					}
					// Records that produced no text are dropped, so recordArray, elemString and
					// stringPosition below all index the same records.
					if (dispString != null) {
						aliveList.add(shpRecord[j]);
						aliveStringList.add(dispString);
					}
				}
				if (measurableAction != null && measurableAction.measureCanceled) {
					return;
				}

				int recordCount = aliveList.size();
				if (recordCount == 0) {
					// A layer with no labelled record is skipped without touching its scene.
					continue;
				}
				Object[] aliveObject = aliveList.toArray();
				Object[] aliveStringObject = aliveStringList.toArray();
				SHPRecord[] recordArray = new SHPRecord[recordCount];
				String[] elemString = new String[recordCount];
				System.arraycopy(aliveObject, 0, recordArray, 0, recordCount);
				System.arraycopy(aliveStringObject, 0, elemString, 0, recordCount);

				Point3d[] stringPosition = new Point3d[recordCount];
				if (measurableAction != null) {
					// Progress totals restart for each file and count only labelled records.
					measurableAction.measureCountAll = recordCount;
				}
				for (int j = 0; j < recordCount; j++) {
					if (measurableAction != null) {
						measurableAction.measureCountCurrent = j;
					}

					// Only the record's first alive element decides where the label goes.
					SHPElem shpElem = recordArray[j].getFirstAliveElem();
					if (shpElem instanceof SHPPolyline) {
						SHPPolyline shpPolyline = (SHPPolyline) shpElem;
						int numPoints = shpPolyline.getCount();
						double[] x = shpPolyline.getX();
						double[] y = shpPolyline.getY();
						double[] z = shpPolyline.getZ();

						if (shpPolyline.isPolygon()) {
							// Polygons with at least four points get an inside point, the slower
							// centred one or the fast one depending on the dialog option; smaller
							// polygons and all polylines use the vertex chosen by
							// getMiddlePointIndex.
							if (numPoints >= 4) {
								if (isPolygonPosCenter) {
									stringPosition[j] = TextPlacing
										.getInsidePoint(numPoints, x, y, z);
								} else {
									stringPosition[j] = TextPlacing
										.getInsidePointFast(numPoints, x, y, z);
								}
							} else {
								//中間点の位置
								int ind = Geom2d.getMiddlePointIndex(numPoints, x, y);
								stringPosition[j] = new Point3d(x[ind], y[ind], z[ind]);
							}
						} else {
							//中間点の位置
							int ind = Geom2d.getMiddlePointIndex(numPoints, x, y);
							stringPosition[j] = new Point3d(x[ind], y[ind], z[ind]);
						}
					} else if (shpElem instanceof SHPPoint) {
						// Points use their reference point; any other element type leaves the
						// position null, which skips its 2D string below.
						SHPPoint shpPoint = (SHPPoint) shpElem;
						stringPosition[j] = shpPoint.getReferPoint();
					}

					if (measurableAction != null && measurableAction.measureCanceled) {
						return;
					}
				}

				//Java3D文字列を描画
				if (shpScene != null && shpData.isShow3D()) {
					//文字列指定
					shpScene.addAnnotation(recordArray, elemString, stringPosition,
						textSize, 18, isBillboard, offsetVector);
				}
				// The 3D annotation above is added only when the layer has a scene shown in 3D,
				// while the 2D strings below are stored either way; a cancel from here on leaves
				// that annotation in place.
				if (measurableAction != null && measurableAction.measureCanceled) {
					return;
				}

				//文字列を保持
				for (int j = 0; j < recordCount; j++) {
					if (stringPosition[j] != null) {
						// Only x and y are kept for 2D drawing; a record without a position keeps
						// whatever draw string it already had.
						recordArray[j].setDrawString(elemString[j],
							stringPosition[j].x, stringPosition[j].y);
					}
				}
				if (measurableAction != null && measurableAction.measureCanceled) {
					return;
				}

				//座標リストアップする場合
				if (checkInfo != null && isListup) {
					// Selected attribute names are joined with spaces for the entry text, and
					// numbering restarts at 1 for each file, for example "(1) roads.shp 属性名=[A B]
					// ラベル=[x y]"; the position may be null.
					String attrName = attrName0[0];
					for (int k = 1; k < attrName0.length; k++) {
						attrName += " " + attrName0[k];
					}
					for (int j = 0; j < recordCount; j++) {
						SHPElem firstShpElem = recordArray[j].getFirstAliveElem();
						checkInfo.addInfo("(" + (j + 1) + ") " + shpData.getFileName()
							+ " 属性名=[" + attrName + "] ラベル=[" + elemString[j] + "]",
							firstShpElem, stringPosition[j]);
						if (measurableAction != null && measurableAction.measureCanceled) {
							return;
						}
					}
				}
				if (measurableAction != null && measurableAction.measureCanceled) {
					return;
				}
			} else {
				// A layer whose alive-record array is null is only logged.
				Chk.wrt("SHPBillboardAction::process3 null shpRecord");
			}
		}
	}

	/**
	 * ファイル名設定
	 */
	void processFileName() {
		SHPData[] shpDataArray = getShpData();
		// With no usable file selection both lists are emptied.
		if (shpDataArray == null) {
			shpBillboardDialog.setElemName(new String[0]);
			shpBillboardDialog.setElemValue(new String[0]);
			return;
		}

		// For several files the field names are merged as a set, so a shared name appears once,
		// and then sorted; a single file keeps its own field order.
		if (shpDataArray.length != 1) {
			//全属性名の集合の生成
			HashSet set = new HashSet(1000);
			for (int i = 0; i < shpDataArray.length; i++) {
				//属性名
				String[] eachFieldName = shpDataArray[i].getDbfData().getFieldNames();
				if (eachFieldName != null) {
					for (int j = 0; j < eachFieldName.length; j++) {
						set.add(eachFieldName[j]);
					}
				}
			}
			if (set.isEmpty()) {
				shpBillboardDialog.setElemName(new String[0]);
				shpBillboardDialog.setElemValue(new String[0]);
				return;
			}
			Object[] element = set.toArray();

			//属性名String[]
			String[] attrName = new String[element.length];
			System.arraycopy(element, 0, attrName, 0, element.length);
			Arrays.sort(attrName);
			shpBillboardDialog.setElemName(attrName);
		} else {
			//属性名
			String[] attrName = shpDataArray[0].getDbfData().getFieldNames();
			shpBillboardDialog.setElemName(attrName);
		}
		// The value list is cleared after every attribute-name refresh, because the values depend
		// on the chosen attribute.
		shpBillboardDialog.setElemValue(new String[0]);
	}

	/**
	 * 属性値設定
	 */
	void processElemName() {
		//shpDataを取得
		SHPData[] shpDataArray = getShpData();
		if (shpDataArray == null) {
			Chk.wrt("SHPBillboardAction::processElemName null shpData");
			return;
		}
		//選択された属性名を取得
		String[] attrName = shpBillboardDialog.getElemName();
		// Values are listed only when exactly one attribute is chosen.
		if (attrName == null || attrName.length != 1) {
			//属性名が1つでない場合は属性値なし
			shpBillboardDialog.setElemValue(new String[0]);
			return;
		}

		//選択された属性値設定
		//key属性値、value地物数
		HashMap map = new HashMap();
		//空白地物数
		int nullValueCount = 0;
		//属性なし地物数
		int noAttrCount = 0;

		// Counts are summed over all selected files: records lacking the field, records with a
		// null or empty value, and records per distinct value.
		for (int i = 0; i < shpDataArray.length; i++) {
			SHPRecord[] shpRecord = shpDataArray[i].getRecordArrayAlive();
			if (shpRecord != null) {
				for (int j = 0; j < shpRecord.length; j++) {
					if (shpRecord[j].hasFieldName(attrName[0])) {
						String attrValue = shpRecord[j].getAttributeString(attrName[0]);
						if (attrValue == null || attrValue.length() == 0) {
							nullValueCount++;//空白地物数をカウント
						} else {
							DataSet ds = (DataSet) map.get(attrValue);
							if (ds == null) {
								// The constructor starts the count at 1, so only repeats
								// increment.
								ds = new DataSet(attrValue);
								map.put(attrValue, ds);
							} else {
								ds.increment();
							}
						}
					} else {
						noAttrCount++;
					}
				}
			}
		}

		//属性値String[]の生成
		ArrayList attrValueList = new ArrayList(map.size() + 2);

		// Placeholder entries come first, then the distinct values in DataSet order, each with the
		// count suffix that process3 strips again.
		if (noAttrCount > 0) {
			attrValueList.add(NOT_EXIST + RECORD_COUNT_OPEN
				+ noAttrCount + RECORD_COUNT_CLOSE);
		}

		if (nullValueCount > 0) {
			attrValueList.add(NULL_VALUE + RECORD_COUNT_OPEN
				+ nullValueCount + RECORD_COUNT_CLOSE);
		}

		if (!map.isEmpty()) {
			Object[] value = map.values().toArray();
			//DataSetの比較をして数値とみなせる場合はそのようにして並べ替え
			Arrays.sort(value);
			for (int i = 0; i < value.length; i++) {
				DataSet ds = (DataSet) value[i];
				attrValueList.add(ds.str + RECORD_COUNT_OPEN
					+ ds.count + RECORD_COUNT_CLOSE);
			}
		}

		if (attrValueList.size() == 0) {
			shpBillboardDialog.setElemValue(new String[0]);
		} else {
			Object[] attrValueObject = attrValueList.toArray();
			//属性値String[]
			String[] attrValue = new String[attrValueObject.length];
			System.arraycopy(attrValueObject, 0, attrValue, 0, attrValueObject.length);
			shpBillboardDialog.setElemValue(attrValue);
		}
	}

	/**
	 * Maps the dialog's selected indices onto getShpDataArray; the indices must lie within that
	 * array, which holds when the dialog was filled from the same array in actionPerformed.
	 */
	private SHPData[] getShpData() {
		//選択されたSHPDataのindex
		int[] indexFileName = shpBillboardDialog.getIndexFileName();
		if (indexFileName == null || indexFileName.length == 0) {
			Chk.wrt("SHPBillboardAction::getShpData not selected");
			return null;
		}
		//全SHPData
		SHPData[] shpData0 = appMediator.getShpDataArray();
		if (shpData0 == null) {
			Chk.wrt("SHPBillboardAction::getShpData null shpData0");
			return null;
		}
		//選択されたSHPData
		SHPData[] shpData = new SHPData[indexFileName.length];
		for (int i = 0; i < indexFileName.length; i++) {
			shpData[i] = shpData0[indexFileName[i]];
		}
		return shpData;
	}

	/**
	 * 表示クリア
	 */
	void processClear() {
		// Clears labels on every loaded layer, selected or not: 3D annotations are removed and
		// each alive record's draw string is reset to null at 0,0.
		ArrayList shpMediatorList = appMediator.getShpMediatorList();

		//SHPMediatorの要素数
		final int shpMediatorCount = shpMediatorList.size();
		if (shpMediatorCount == 0) {
			return;
		}

		for (int i = 0; i < shpMediatorCount; i++) {
			//SHPMediatorの取得
			SHPMediator shpMediator = (SHPMediator) shpMediatorList.get(i);

			SHPScene shpScene = shpMediator.getShpScene();
			if (shpScene != null) {
				shpScene.removeAnnotation();
			}

			//SHPDataを取得
			SHPData shpData0 = shpMediator.getShpData();
			//SHPData内の有効なSHPRecord
			SHPRecord[] shpRecord = shpData0.getRecordArrayAlive();
			if (shpRecord != null) {
				for (int j = 0; j < shpRecord.length; j++) {
					shpRecord[j].setDrawString(null, 0.0, 0.0);
				}
			}
		}
		appMediator.draw2D();
		appMediator.updateDraw();
	}

	/**
	 * 属性値と地物数
	 */
	private class DataSet implements Comparable {
		String str;
		int count;
		/**
		 * Strings that StringUtil.isNumber rejects get 0.0.
		 */
		double value;//数値計算のために属性値を数値に変更したもの

		DataSet(String str) {
			this.str = str;
			this.count = 1;
			if (str != null && str.length() > 0 && StringUtil.isNumber(str)) {
				this.value = StringUtil.parseDouble(str);
			} else {
				this.value = 0.0;
			}
		}

		void increment() {
			count++;
		}

		/**
		 * Numeric value decides first and string order breaks ties, so non-numeric strings sort
		 * among numbers as if they were zero; if "9" and "10" count as numbers, then "10", "a",
		 * "9" sort as a, 9, 10.
		 */
		public int compareTo(Object o) {
			DataSet ds = (DataSet) o;
			if (this.value < ds.value) {
				return -1;
			}
			if (this.value > ds.value) {
				return 1;
			}
			return this.str.compareTo(ds.str);
		}
	}
}
