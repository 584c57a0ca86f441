/*
 * Lets the user shorten the decimal part of numeric fields in a shape dataset's DBF. It builds one
 * entry per field, giving N and F fields a text made from the declared decimal length and the
 * largest decimal count found in the data, and passes these entries to a dialog that is created
 * once and reused. After OK, process0 reads each entry's note from the same info object; a
 * non-empty note is parsed as that field's new decimal length. The first pass rewrites the
 * declared lengths, then process1 reformats the stored values in alive records whose fraction is
 * longer than the new length.
 */
package ixdefen.main.shp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.util.AttrInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class SHPChangeFieldDecimalAction extends AbstractAction
{
	/** メニュー名 */
	public static final String MENU_NAME = "小数部の長さ変更";

	//Target Obj
	private SHPData shpDataTarget;

	private SHPChangeFieldDecimalDialog shpChangeFieldDecimalDialog;

	private AppMediator appMediator;

	//コンストラクタ
	public SHPChangeFieldDecimalAction(SHPData shpDataTarget, AppMediator appMediator)
	{
		super(MENU_NAME+"...");

		this.shpDataTarget = shpDataTarget;
		this.appMediator = appMediator;
	}

	//ACTION
	public void actionPerformed(ActionEvent e)
	{
		DBFData data = shpDataTarget.getDbfData();
		if(data.getFieldCount() == 0) {
			appMediator.showWarningDialog("小数部の長さ変更", "フィールドがありません");
			return;
		}
		//データの各フィールドの最大小数部桁数
		int[] destDecimalLength = shpDataTarget.getMaxDecimal();
		if(destDecimalLength == null) {
			ErrorLog.println("SHPChangeFieldDecimal::actionPerformed null bytes");
			return;
		}
		String[] fieldNames = data.getFieldNames();
		char[] fieldType = data.getFieldType();
		//フィールドの現在の小数部の長さ
		int[] currentDecimalLength = data.getDecimalLength();

		AttrInfo info = new AttrInfo(fieldNames.length);
		for(int i=0; i<fieldNames.length; i++) {
			// Only N and F fields carry the decimal text; every other type gets a null entry.
			switch(fieldType[i]) {
			case 'N':
			case 'F':
				info.addAttribute(fieldNames[i],
					currentDecimalLength[i]
					+ "(" + destDecimalLength[i] + ")", //小数部の最大桁数
					null, false, true);  
				break;
			default:
				//他のタイプは何もしない
				info.addAttribute(fieldNames[i], null, null, false, true);  
				break;
			}
		}

		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is packed and centered only the first time; later runs just load the new
		// info, keeping its size and position.
		if(shpChangeFieldDecimalDialog == null) {
			shpChangeFieldDecimalDialog = new SHPChangeFieldDecimalDialog(MENU_NAME, appMediator);
			shpChangeFieldDecimalDialog.initialize(info);  //データを設定
			shpChangeFieldDecimalDialog.pack();
			shpChangeFieldDecimalDialog.setLocationToCenter(landFrame);
		}
		else {
			shpChangeFieldDecimalDialog.initialize(info);  //データを設定
		}
		
		//ダイアログ出力
		shpChangeFieldDecimalDialog.show();

		// On cancel, neither the field definitions nor the values are touched.
		if(!shpChangeFieldDecimalDialog.isOK()) {
			return;
		}

		process0(info, data);
		appMediator.showReportLastRow();
		return;
	}

	private void process0(AttrInfo attrInfo, DBFData data)
	{
		appMediator.popReportPanel();
		LandReport report = appMediator.getLandReport();

		//１．DBFの各フィールドの小数部の長さを変更
		for(int i=0; i<attrInfo.size(); i++) {
			String note = attrInfo.getAttributeNote(i);
			// An empty note leaves the field unchanged in both passes, which check it the same
			// way.
			if(note == null || note.length() == 0) {
				//何もしない
				continue;
			}
			int length0 = data.getDecimalLength(i);
			int length1 = StringUtil.parseInt(note);

			//各フィールドの小数部の長さを変更
			data.setDecimalLength(i, length1);

			report.report(Reportable.GOODNEWS, (i+1) + "番目のフィールド["+
				data.getFieldName(i)+"]の小数部の桁数を"+
				length0+"から"+note+"に変更しました");
		}

		//２．レコード内のデータの値を変更
		for(int i=0; i<attrInfo.size(); i++) {
			String note = attrInfo.getAttributeNote(i);
			if(note == null || note.length() == 0) {
				//何もしない
				continue;
			}
			//小数部の長さ
			int decimalLength = StringUtil.parseInt(note);
			//当該フィールドの小数部の長さ変更
			process1(i, decimalLength);
		}

		return;
	}

	/**
	 * DBFの当該レコードの当該フィールドの値の小数部の長さを変更
	 * @param attributeIndex 当該フィールドインデックス
	 * @param decimalLength 小数部の長さ
	 */
	private void process1(int attributeIndex, int decimalLength)
	{
		LandReport report = appMediator.getLandReport();

		// Only alive records are changed; with none, the method returns before reading a field
		// name.
		SHPRecord[] records = shpDataTarget.getRecordArrayAlive();
		if(records == null || records.length == 0) {
			return;
		}
		// The field name for the reports is read from the first record's DBF.
		String fieldName = records[0].getDbfData().getFieldName(attributeIndex);

		for(int i=0; i<records.length; i++) {
			//当該フィールドのデータの値
			String value0 = records[i].getAttributeString(attributeIndex);
			// The index i + 1 in the report counts alive records, so it can differ from the
			// record's position in the file.
			if(value0 != null) {
				int length = value0.length(); 
				// A one-character value cannot hold both a dot and a fraction digit, so it is
				// skipped.
				if(length < 2) {
					continue;
				}
				//数字（小数点も含んでいてもよい）のチェック
				if(!StringUtil.isFloatNumberWithDot(value0)) {
					continue;
				}
				int indexDot = value0.indexOf(".");
				// Integer values without a dot are left as they are, even if the field now
				// declares decimals.
				if(indexDot < 0) {
					continue;
				}
				//当該フィールドの値の小数部の長さチェック
				if((length - indexDot - 1) > decimalLength) {
					double dd = StringUtil.parseDouble(value0);
					String value1 = Fmt.fmt(dd, decimalLength);
					//当該レコードの当該フィールドに値をセット
					records[i].setAttributeString(attributeIndex, value1);

					report.report(Reportable.REPORT,
						records[i].getFileName() +" "+ (i+1) + "番目のレコードの" +
						"フィールド「"+ fieldName + "」の値を" +
						"「"+value0+"」から「"+value1+"」に変更");
						
				}
			}
		}//for
	}//process1


}
