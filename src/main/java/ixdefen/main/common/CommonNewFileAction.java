/*
 * Creates an empty shape data set for a feature type chosen from the attribute definitions.
 * processDialog lists each definition as "code name", shows a reused dialog and checks that the
 * chosen code exists. process00 then reaches createShapeFile through process01. createShapeFile
 * turns the type's attribute definitions into field arrays, picks a geometry type and folder, and
 * builds the SHPData. It hands the new data to SHPReadAction.process5 and refreshes the file table
 * and edit status. createShapeFile reads the dialog field, which processDialog creates, so
 * processDialog must run first.
 */
package ixdefen.main.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.shp.SHPReadAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;

/**
 * 新規SHPファイル作成
 *
 */
public class CommonNewFileAction extends WelraTroAction {

	private static final long serialVersionUID = 1L;
	private static final String MENU_NAME = "新規 シェープファイル";
	private CommonNewFileDialog commonNewFileDialog;
	
	public CommonNewFileAction(AppMediator appMediator) {
		super(MENU_NAME, appMediator);
	}
	
	public boolean processDialog() {
		ArrayList defList = CommonDefList.getElemList();
		// With no definitions the dialog is not shown and false is returned.
		if (defList == null || defList.size() == 0) {
			OkHelpDialog.showDialog(
				MENU_NAME,
				"AttrDefMain.csvの情報がありません",
				"CommonNewFileDialog",
				appMediator.getLandFrame());
			return false;
		}
		int lineCount = defList.size();
		String lineArray[] = new String[lineCount];
		for (int i = 0; i < lineCount; ++i) {
			CommonDefElem elem = (CommonDefElem) defList.get(i);
			lineArray[i] =
				elem.getFeatureTypeCode()
				+ " "
				+ elem.getFeatureTypeName();
		}
		// The lines are sorted as strings, so a code of 10 comes before a code of 9.
		Arrays.sort(lineArray);
		LandFrame landFrame = appMediator.getLandFrame();
		if (commonNewFileDialog == null) {
			commonNewFileDialog =
				new CommonNewFileDialog(
					MENU_NAME,
					lineArray,
					landFrame,
					appMediator);
			commonNewFileDialog.initialize();
			commonNewFileDialog.pack();
			commonNewFileDialog.setLocationToCenter(landFrame);
		} else {
			commonNewFileDialog.initialize();
		}
		commonNewFileDialog.setVisible(true);
		if (commonNewFileDialog.isOK()) {
			int featureTypeCode = commonNewFileDialog.getFeatureTypeCode();
			boolean isFound = false;
			// The code read back from the dialog is checked again against the definitions. An
			// unknown code gives a warning and false.
			for (int i = 0; i < lineCount; ++i) {
				CommonDefElem elem = (CommonDefElem) defList.get(i);
				if (featureTypeCode == elem.getFeatureTypeCode()) {
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				appMediator.showWarningDialog(
					MENU_NAME,
					"ダイアログで指定された地物型コード[" + featureTypeCode + "]は"
						+ "AttrDefMain.csvにありません");
				return false;
			}
			return true;
		}
		return false;	
	}
	
	public boolean process00(
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit geoStateEdit) {
		process01(checkInfo, confirmInfo, geoStateEdit);
		return true;
	}
	
	public void process01(
		CheckInfo checkInfo,
		CheckInfo confirmInfo,
		GeoStateEdit geoStateEdit) {
		
		createShapeFile();	
	}
	/**
	 * 新しいシェープファイルを作る
	 */
	private void createShapeFile() {
		LandReport landReport = appMediator.getLandReport();
		int featureTypeCode = commonNewFileDialog.getFeatureTypeCode();
		
		CommonDefElem elem =
			CommonDefList.getCommonDefElem(featureTypeCode);
		if (elem == null) { // ここがnullになることはないはず
			appMediator.showWarningDialog(
				MENU_NAME,
				"ダイアログで指定された地物型コード["
					+ featureTypeCode
					+ "]は"
					+ "AttrDefMain.csvにありません");
			return;
		}
		
		// 同じ地物型コードの属性配列を作る
		CommonDefAttr attr[] = elem.getCommonDefAttr();
		if (attr == null) {
			appMediator.showWarningDialog(
				MENU_NAME,
				"AttrDefMain.csvに地物型コード"
					+ featureTypeCode
					+ "の属性が定義されていません");
			return;
		}
		
		// フィールド情報セット
		int attrCount = attr.length;
		String fieldNames[] = new String[attrCount];
		char fieldTypes[] = new char[attrCount];
		int fieldLengths[] = new int[attrCount];
		int fieldDecimalCounts[] = new int[attrCount];
		// indexCCCS and colorCodes are left at their default zeros and passed on as they are.
		int indexCCCS[] = new int[attrCount];
		int colorCodes[] = new int[attrCount];
	
		for (int i = 0; i < attrCount; ++i) {
			// フィールド名
			fieldNames[i] = attr[i].getAttributeName();
			// フィールド型
			int dataTypeCode = attr[i].getDataTypeCode();
			switch (dataTypeCode) {
				case 1 :
					fieldTypes[i] = 'N';
					break;
				case 2 :
					fieldTypes[i] = 'F';
					break;
				case 3 :
					fieldTypes[i] = 'C';
					break;
				case 4 :
					fieldTypes[i] = 'C';
					break;
			}
			// フィールド幅
			fieldLengths[i] = attr[i].getFieldLength();
			// 小数点以下桁数
			int decimalLength = attr[i].getDecimalLength();
			// Decimal counts stay 0 unless the definition gives a positive value.
			if (decimalLength > 0) {
				fieldDecimalCounts[i] = decimalLength;
			}
		}

		// ファイル名はとりあえずそのまま
		String fieldName = elem.getFeatureTypeName() + ".shp";
		
		// フルネームはとりあえず現状ある場所にする
		String fullName = null;
		SHPData[] dataArray = appMediator.getShpDataArray();
		// The folder is taken from the first loaded data only if that file exists on disk.
		// Otherwise fullName stays null.
		if (dataArray != null) {
			File file = new File(dataArray[0].getFullName());
			if (file.exists()) {
				fullName = file.getParent() + File.separator + fieldName;
			}
		}
		
		// 形状種別
		int shapeType;
		// Uses the shapefile type codes: 1 for point, 3 for polyline, and 5 (polygon) when neither
		// is chosen.
		if (commonNewFileDialog.isPoint()) {
			shapeType = 1;
		} else if (commonNewFileDialog.isPolyline()) {
			shapeType = 3;
		} else {
			shapeType = 5;
		}
		
		SHPData data =
			new SHPData(
				shapeType,
				fieldName,
				fullName,
				fieldNames,
				fieldTypes,
				fieldLengths,
				fieldDecimalCounts,
				indexCCCS,
				colorCodes,
				landReport);
		
		// The new data is marked as edited before it is handed to process5 and the panels are
		// refreshed.
		data.incrementEditCount();
		SHPReadAction.process5(
			data,
			0,
			data.getFileName(),
			MENU_NAME,
			0.0f,
			null,
			true,
			null,
			null,
			appMediator,
			false);
			
		appMediator.updateShpFileTablePanel();
		appMediator.updateEditStatus();
	}
}
