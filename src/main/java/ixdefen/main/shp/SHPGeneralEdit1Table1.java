/*
 * Reads one table section of a CSV sheet, starting at a given row, into an array of
 * SHPGeneralEdit1Table2 row objects, and keeps the table's page name and an optional font size.
 * The constructor takes the font size from a "fontSize=N" attribute, and setUp then builds the
 * rows. The radio-button methods work on a button stored by setRadioButton, so that call must come
 * before them. isRadioButtonSelected(String) hands the check to each row's own radio buttons.
 */
package ixdefen.main.shp;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JRadioButton;

import ixdefen.file.csv.CSVData;
import ixdefen.main.LandReport;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

public class SHPGeneralEdit1Table1 {
	private String pageName=null;
	private JRadioButton jRadioButton;
	private Color colorRadioButon;
	private SHPGeneralEdit1Table2[] shpGeneralEdit1Table2;

	private static final String TABLE_NAME_FONT_SIZE = "fontSize";
	private int fontSize = 0;
	  
	/**
	 * The font size is set only when the attribute splits on "=" into exactly two parts, the first
	 * equals "fontSize" ignoring case, and the second is an integer. For example, "FONTSIZE=14"
	 * gives 14; any other input leaves 0, which getFontSize treats as "use the default".
	 */
	SHPGeneralEdit1Table1(final String pageName,final String fontSizeAttribute) {
		this.pageName = pageName;
		 //fontSize判定 = | TABLE_NAME_FONT_SIZEのとき
		
		if( fontSizeAttribute != null){
			if( fontSizeAttribute.length() >0){
				String data[] = StringUtil.parseAnyToString(fontSizeAttribute, "=");
				if( data != null){
					if( data.length == 2){
						if( data[0].compareToIgnoreCase(TABLE_NAME_FONT_SIZE) == 0){
							if( data[1] != null){
								if( data[1].length() > 0){
									if( StringUtil.isIntegerNumber(data[1])){
										this.fontSize = StringUtil.parseInt(data[1]) ;
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * @return 0列分をを除いた行数を戻す。データがない時は-1を戻す
	 * */
	int setUp(final CSVData inCSVData, int offsetRow,  final File reportFile, LandReport landReport) {
		// The count includes rows whose column 1 is blank, so the result is the number of rows
		// this table spans from offsetRow. For example, with offsetRow 5, rows 5 to 8 scanned and
		// row 9 holding a value in column 0, the result is 4.
		int dataInRowN=0;
		boolean rc;
		ArrayList<SHPGeneralEdit1Table2> arrayList=new ArrayList<SHPGeneralEdit1Table2>(100);
		final int endRowsSize = inCSVData.getRowCount();
		String columnZero,columnFirst,columnSecond,columnThird,columnFourth,dataInLine[];
		SHPGeneralEdit1Table2 shpGeneralEdit1Table2Tmp;
		for (int row = offsetRow; row<endRowsSize; row++) {
			columnZero=inCSVData.getString(row, 0);
			if( columnZero != null){
				if( columnZero.length() > 0){
					// The row that starts the next table ends the scan and is not counted.
					break; //0列目に値が入っていたら次テーブルだと考える
				}
			}
			columnFirst=inCSVData.getString(row, 1);
			if( columnFirst != null){
				if (columnFirst.length() != 0) {
					columnSecond=inCSVData.getString(row, 2);
					columnThird=inCSVData.getString(row, 3);
					columnFourth=inCSVData.getString(row, 4);
					dataInLine=inCSVData.getString(row);
					shpGeneralEdit1Table2Tmp=new SHPGeneralEdit1Table2();
					rc=shpGeneralEdit1Table2Tmp.setUp(columnFirst,columnSecond,columnThird,columnFourth,dataInLine,row,reportFile,landReport);
					// One invalid row discards the whole table, and the shpGeneralEdit1Table2
					// field is left unassigned.
					if (!rc) {
						ErrorLog.println("SHPGeneralEdit1Table1::setUp faile shpGeneralEdit1Table2Tmp.setUp pageName="+"["+this.pageName+"]");
						return -1;
					}
					arrayList.add(shpGeneralEdit1Table2Tmp);
					dataInRowN++;
				}
				else {
					dataInRowN++;
				}
			}
			else {
				dataInRowN++;
			}
		}
		// A table whose rows all have a blank column 1 also fails, even though rows were counted.
		if( arrayList.isEmpty()){
			ErrorLog.println("SHPGeneralEdit1Table1::setUp empty arrayList");
			return -1;
		}
		Object objects[]=arrayList.toArray();
		shpGeneralEdit1Table2=new SHPGeneralEdit1Table2[objects.length];
		System.arraycopy(objects, 0, shpGeneralEdit1Table2, 0, objects.length);
		return dataInRowN;
	}
	void checkWrite() {
		Chk.wrt("SHPGeneralEdit1Table1::checkWrite pageName="+"["+pageName+"]");
		Chk.wrt("SHPGeneralEdit1Table1::checkWrite shpGeneralEdit1Table2.length="+shpGeneralEdit1Table2.length);
	}
	String getPageName() {
		return pageName;
	}
	
	SHPGeneralEdit1Table2[] getShpGeneralEdit1Table2() {
		return shpGeneralEdit1Table2;
	}
	
	/**
	 * The original background is saved so that resetRadioButtonColor can restore it when the
	 * button is not selected.
	 */
	void setRadioButton(JRadioButton jRadioButton) {
		this.jRadioButton=jRadioButton;
		this.colorRadioButon = jRadioButton.getBackground();
	}

	boolean isRadioButtonSelected() {
		return jRadioButton.isSelected();
	}
	
	void setRadioButtonSelected() {
		jRadioButton.setSelected(true);
	}
	
	void resetRadioButtonColor() {
		if (jRadioButton.isSelected()) {
			jRadioButton.setBackground(ColorUtil.getColorSelecteBackground());
		}
		else {
			jRadioButton.setBackground(this.colorRadioButon);
		}
	}
	
	/**
	 * Any value of zero or less, the constructor's default, falls back to defaultFont.
	 */
	int getFontSize( int defaultFont) {
		if( this.fontSize > 0){
			return this.fontSize ;
		}
		return defaultFont;
	}
	
	/**
	 * Returns true if any row has a selected radio button whose text equals pageName, and false
	 * before setUp has filled the rows.
	 */
	boolean isRadioButtonSelected(final String pageName) {
		if (shpGeneralEdit1Table2 == null) {
			return false;
		}
		for (int i=0; i<shpGeneralEdit1Table2.length; i++) {
			if( shpGeneralEdit1Table2[i].isRadioButtonSelected(pageName)) {
				return true;
			}
		}
		return false;
	}
}
