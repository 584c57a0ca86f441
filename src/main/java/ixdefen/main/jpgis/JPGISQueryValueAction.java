/*
 * Lists the features of the loaded JPGIS-XML data whose chosen attribute exists and, optionally,
 * equals a given text. processDialog builds one label per data set and shows the shared modal
 * dialog. The dialog's file-list listener calls back into processFileName to fill the element-name
 * list. process00 then reads the dialog's choices, scans each selected file's live features with
 * getMatchedValue and adds every match to checkInfo0. The dialog is kept in a field, so
 * processFileName and process00 depend on processDialog having run first.
 */
package ixdefen.main.jpgis;

import java.util.Arrays;
import java.util.TreeSet;

import ixdefen.file.jpgis.JPGISAttribute;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

/**
 * JPGIS-XML 地物リストアップ。<br>
 * 開いているJPGIS-XMLのうち選んだファイルで、選んだ要素（日本語名または要素名）を持ち、
 * その値が指定した要素値に等しい（指定が無ければすべての）地物を座標リストに一覧にする。
 */
public class JPGISQueryValueAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME = "JPGIS-XML 地物リストアップ";

	/**
	 * Created on the first processDialog call and reused afterwards; processFileName,
	 * getSelectedJpgisData and process00 all dereference it.
	 */
	private JPGISQueryValueDialog jpgisQueryValueDialog;

	public JPGISQueryValueAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}

	@Override
	public boolean processDialog() {
		LandFrame landFrame = appMediator.getLandFrame();
		JPGISData[] jpgisData = appMediator.getJpgisDataArray();
		if (jpgisData == null) {
			OkHelpDialog.showDialog(MENU_NAME, "JPGIS-XMLデータがありません", "JPGISQueryValueDialog", landFrame);
			return false;
		}
		// Labels are built in the same order as the data array, so a list index chosen in the
		// dialog is also an index into getJpgisDataArray.
		String[] fileNames = new String[jpgisData.length];
		for (int i = 0; i < jpgisData.length; i++) {
			fileNames[i] = jpgisData[i].getFileName() + " (地物数=" + jpgisData[i].getFeatureSize() + ")";
		}
		// Only the first showing packs and centres the dialog. Later showings keep its size and
		// position and just reload the file list, which also clears the OK flag and the element
		// names.
		if (jpgisQueryValueDialog == null) {
			jpgisQueryValueDialog = new JPGISQueryValueDialog(MENU_NAME, this, appMediator);
			jpgisQueryValueDialog.initialize(fileNames);
			jpgisQueryValueDialog.pack();
			jpgisQueryValueDialog.setLocationToCenter(landFrame);
		}
		else {
			jpgisQueryValueDialog.initialize(fileNames);
		}
		jpgisQueryValueDialog.setVisible(true);
		// The dialog is modal, so setVisible blocks until OK or Cancel disposes it.
		return jpgisQueryValueDialog.isOK();
	}

	/**
	 * ファイル選択時の処理。選んだファイルの要素名の一覧をダイアログに設定する
	 */
	void processFileName() {
		JPGISData[] jpgisData = getSelectedJpgisData();
		// A TreeSet merges names from several files without duplicates and sorts them; for
		// example, files with {B, A} and {A, C} yield A, B, C.
		TreeSet<String> names = new TreeSet<String>();
		for (int i = 0; i < jpgisData.length; i++) {
			String[] localNames = jpgisData[i].getLocalName();
			if (localNames != null) {
				names.addAll(Arrays.asList(localNames));
			}
		}
		jpgisQueryValueDialog.setElemName(names.toArray(new String[names.size()]));
	}

	/** ダイアログで選んだファイルのデータ */
	private JPGISData[] getSelectedJpgisData() {
		JPGISData[] jpgisData0 = appMediator.getJpgisDataArray();
		int[] index = jpgisQueryValueDialog.getIndexFileName();
		// Returning an empty array lets callers loop without a null check. Each index is used as
		// is, which relies on the data array not having changed since the list was filled.
		if (jpgisData0 == null || index == null) {
			return new JPGISData[0];
		}
		JPGISData[] jpgisData = new JPGISData[index.length];
		for (int i = 0; i < index.length; i++) {
			jpgisData[i] = jpgisData0[index[i]];
		}
		return jpgisData;
	}

	@Override
	public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d rect3d) {
		String elemName = jpgisQueryValueDialog.getElemName();
		String elemValue = jpgisQueryValueDialog.getElemValue();
		landReport.report(Reportable.REPORT, "要素名 = " + elemName + (elemValue == null ? "" : " 要素値 = " + elemValue));
		JPGISData[] jpgisData = getSelectedJpgisData();
		int countAll = 0;
		// Cancellation is checked only between files, so the current file's features are always
		// scanned to the end.
		for (int i = 0; i < jpgisData.length && !measureCanceled; i++) {
			measureString0 = (i + 1) + " / " + jpgisData.length + " " + jpgisData[i].getFileName();
			JPGISFeature[] features = jpgisData[i].getFeatureArrayAlive();
			// A file without live features is skipped before its per-file count line, so it gets
			// no report line at all.
			if (features == null) {
				continue;
			}
			// The counter restarts for each file, so the entry numbers shown in the list begin at
			// (1) per file.
			int count = 0;
			for (int j = 0; j < features.length; j++) {
				String value = getMatchedValue(features[j], elemName, elemValue);
				if (value != null) {
					count++;
					checkInfo0.addInfo("(" + count + ") " + jpgisData[i].getFileName() + " 地物=[" + features[j].getLocalName()
							+ "] " + elemName + "=[" + value + "]", features[j].getFirstAliveGeom(), features[j].createReferPoint());
				}
			}
			landReport.report(Reportable.REPORT, jpgisData[i].getFileName() + " 該当する地物の数 = " + count);
			countAll += count;
		}
		landReport.report(Reportable.REPORT, "該当する地物の数 = " + countAll);
		return true;
	}

	/**
	 * 地物の要素（日本語名、無ければ要素名で探す）の値が、指定した値に等しければ（指定が無ければ要素があれば）その値を返す
	 * @param elemValue 要素値、nullならすべて
	 * @return 該当しなければnull
	 */
	static String getMatchedValue(JPGISFeature feature, String elemName, String elemValue) {
		// The Japanese name is tried first and the local element name is the fallback, so a name
		// matching both picks the Japanese-named attribute.
		JPGISAttribute attribute = feature.getAttributeByJapanName(elemName);
		if (attribute == null) {
			attribute = feature.getAttributeByLocalName(elemName);
		}
		if (attribute == null) {
			return null;
		}
		String text = attribute.getTextString();
		// Missing text becomes "", so with no value given, an attribute without text still counts
		// as a match and is listed with an empty value.
		if (text == null) {
			text = "";
		}
		// compareTo is zero only for identical strings, so the test is exact and case-sensitive.
		// The dialog turns an empty field into null, so an empty elemValue never arrives from it.
		if (elemValue != null && elemValue.compareTo(text) != 0) {
			return null;
		}
		return text;
	}
}
