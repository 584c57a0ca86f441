/*
 * Checks one CSV row that describes a dialog field and keeps its type, editability, field name,
 * description and the full row of cells. setUp checks the required cells, maps the column 1
 * keyword to a DATA_TYPE constant and reads column 2 as "true" or "false". Swing components are
 * attached later through setJComponent and setRadioButton. processButtonEvent then colours the
 * radio buttons by their selection state, and getRowCountForDialog tells how many layout rows the
 * field needs.
 */
package ixdefen.main.shp;

import java.awt.Color;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JRadioButton;

import ixdefen.main.LandReport;
import ixdefen.util.Chk;
import ixdefen.util.ColorUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class SHPGeneralEdit1Table2 {
	private static final String DATA_STRING_LABEL="Label";
	private static final String DATA_STRING_TEXT="Text";
	private static final String DATA_STRING_RADIO_BTTON_H="RadioButtonH";
	private static final String DATA_STRING_RADIO_BTTON_V="RadioButtonV";
	private static final String DATA_STRING_COMBO_BOX_1_F="ComboBox1F";
	private static final String DATA_STRING_COMBO_BOX_1_L="ComboBox1L";
	private static final String DATA_STRING_COMBO_BOX_2="ComboBox2";
	static final int DATA_TYPE_LABEL =0;
	static final int DATA_TYPE_TEXT =1;
	static final int DATA_TYPE_RADIO_BTTON_H =2;
	static final int DATA_TYPE_RADIO_BTTON_V =3;
	static final int DATA_TYPE_COMBO_BOX_1_F =4;
	static final int DATA_TYPE_COMBO_BOX_1_L =5;
	static final int DATA_TYPE_COMBO_BOX_2 =6;
	private int dataType;
	private boolean editable;
	private String fieldName;
	private String description;
	private String[] stringLine;

	private JComponent jComponent;
	private JRadioButton[] jRadioButton=null;
	private Color colorDefaultBackground=null;
	
	 SHPGeneralEdit1Table2() {
	}
	/**
	 * columnFirst through columnFourth are CSV columns 1 to 4, the second to fifth columns, which
	 * is why the messages name one column higher. The row is reported as row+1 so that it counts
	 * from one. Each failure returns false after a warning.
	 */
	boolean setUp(final String columnFirst,final String columnSecond,
			final String columnThird,final String columnFourth,final String []stringLine,
			final int row,final File reportFile,final LandReport landReport) {
		if (columnFirst != null) {
			if (columnFirst.length()==0) {
				landReport.report(Reportable.WARNING, reportFile.getAbsolutePath() + " " + (row+1) + "行" + "2列目が空白です");
				Chk.wrt("SHPGeneralEdit1Table2::setUp empty string1");
				return false;
			}
		}
		else {
			landReport.report(Reportable.WARNING, reportFile.getAbsolutePath() + " " + (row+1) + "行" + "2列目が空白です");
			Chk.wrt("SHPGeneralEdit1Table2::setUp empty string1");
			return false;
		}
		if (columnSecond != null) { //第3列が空白ではいけない
			if (columnSecond.length()== 0) {
				landReport.report(Reportable.WARNING, reportFile.getAbsolutePath() + " " + (row+1) + "行" + "3列目が空白です");
				Chk.wrt("SHPGeneralEdit1Table2::setUp empty string2");
				return false;
			}
		}
		else {
			landReport.report(Reportable.WARNING, reportFile.getAbsolutePath() + " " + (row+1) + "行" + "3列目が空白です");
			Chk.wrt("SHPGeneralEdit1Table2::setUp empty string2");
			return false;
		}
		// A Label needs only columns 1 and 2, so its fieldName and description may stay null or
		// empty.
		if( columnFirst.compareToIgnoreCase(DATA_STRING_LABEL) != 0){ //Label以外は第4、5列にデータが必要
			if (columnThird != null) { //第4列が空白ではいけない
				if (columnThird.length()== 0) {
					landReport.report(Reportable.WARNING, reportFile.getAbsolutePath() + " " + (row+1) + "行" + "4列目が空白です");
					Chk.wrt("SHPGeneralEdit1Table2::setUp empty string3");
					return false;
				}
			}
			else {
				landReport.report(Reportable.WARNING, reportFile.getAbsolutePath() + " " + (row+1) + "行" + "4列目が空白です");
				Chk.wrt("SHPGeneralEdit1Table2::setUp empty string3");
				return false;
			}
			if (columnFourth != null) { //第5列が空白ではいけない
				if (columnFourth.length()== 0) {
					landReport.report(Reportable.WARNING, reportFile.getAbsolutePath() + " " + (row+1) + "行" + "5列目が空白です");
					Chk.wrt("SHPGeneralEdit1Table2::setUp empty string4");
					return false;
				}
			}
			else {
				landReport.report(Reportable.WARNING, reportFile.getAbsolutePath() + " " + (row+1) + "行" + "5列目が空白です");
				Chk.wrt("SHPGeneralEdit1Table2::setUp empty string4");
				return false;
			}
		}
		
		// Keywords match ignoring case, so "radiobuttonv" gives DATA_TYPE_RADIO_BTTON_V; an
		// unknown keyword rejects the row.
		if(columnFirst.compareToIgnoreCase(DATA_STRING_LABEL) == 0) {
			dataType=DATA_TYPE_LABEL;
		}
		else if(columnFirst.compareToIgnoreCase(DATA_STRING_TEXT) == 0) {
			dataType=DATA_TYPE_TEXT;
		}
		else if(columnFirst.compareToIgnoreCase(DATA_STRING_RADIO_BTTON_H) == 0) {
			dataType=DATA_TYPE_RADIO_BTTON_H;
		}
		else if(columnFirst.compareToIgnoreCase(DATA_STRING_RADIO_BTTON_V) == 0) {
			dataType=DATA_TYPE_RADIO_BTTON_V;
		}
		else if(columnFirst.compareToIgnoreCase(DATA_STRING_COMBO_BOX_1_F) == 0) {
			dataType=DATA_TYPE_COMBO_BOX_1_F;
		}
		else if(columnFirst.compareToIgnoreCase(DATA_STRING_COMBO_BOX_1_L) == 0) {
			dataType=DATA_TYPE_COMBO_BOX_1_L;
		}
		else if(columnFirst.compareToIgnoreCase(DATA_STRING_COMBO_BOX_2) == 0) {
			dataType=DATA_TYPE_COMBO_BOX_2;
		}
		else {
			landReport.report(Reportable.WARNING,"2列目の"+"「"+columnFirst+"」は未対応です");
			Chk.wrt("SHPGeneralEdit1Table2::setUp unknown string1="+"["+columnFirst+"]");
			return false;
		}
		switch (dataType) {
			case DATA_TYPE_LABEL:
				break;
			case DATA_TYPE_TEXT:
			case DATA_TYPE_RADIO_BTTON_H:
			case DATA_TYPE_RADIO_BTTON_V:
			case DATA_TYPE_COMBO_BOX_1_F:
			case DATA_TYPE_COMBO_BOX_1_L:
			case DATA_TYPE_COMBO_BOX_2:
				// Only "true" or "false", in any case, is accepted. A Label skips this check, so
				// its editable stays false even though column 2 must still be non-empty.
				if (columnSecond.compareToIgnoreCase("true") == 0) {
					editable=true;
				}
				else if (columnSecond.compareToIgnoreCase("false") == 0){
					editable=false;
				}
				else {
					landReport.report(Reportable.WARNING,"3列目の"+"「"+columnSecond+"」は未対応です");
					return false;
				}
				break;
			default:
				Chk.wrt("SHPGeneralEdit1Table2::setUp not yet support dataType="+dataType);
				break;
		}
		this.fieldName=columnThird;
		this.description=columnFourth;
		
		// The whole row is kept so that getRowCountForDialog can read the options from index 6
		// onward.
		this.stringLine = stringLine;
		return true;
		
	}
	int getDataType() {
		return dataType;
	}
	void setJComponent(JComponent jComponent) {
		this.jComponent=jComponent;
	}
	JComponent getJComponent() {
		return jComponent;
	}
	String getFieldName() {
		return fieldName;
	}
	String getDescription() {
		return description;
	}
	String[] getStringLine() {
		return stringLine;
	}
	/**
	 * Padding counts bytes in the platform default charset, not characters. For example, "ab" is 2
	 * bytes and gets 8 spaces to reach 10; a character that takes several bytes counts for more
	 * than one. Names of 10 bytes or more are returned unchanged.
	 */
	String getFieldNameForLabel() { //ラベルは10バイト固定
		byte[] bytes=fieldName.getBytes();
		if (bytes.length >= 10) {
			return fieldName;
		}
		else {
			int i=0,num=10-bytes.length;
			String rc=fieldName;
			for(i=0;i<num;i++) {
				rc+=" ";
			}
			return rc;
		}
	}
	String getStringForTitledBorder() {
		String rc="";
		// Returns an empty string, never null, when description is null or empty.
		if ((description != null && description.length()!= 0)) {
			rc+=description;
		}
		return rc;
	}
	/**
	 * The default background is taken from the first unselected button. If every button is
	 * selected, it stays null and processButtonEvent does nothing. The closing call colours the
	 * buttons to match their current selection.
	 */
	void setRadioButton(JRadioButton[] jRadioButton) {
		this.jRadioButton=jRadioButton;
		for (int i=0; i< jRadioButton.length; i++) {
			if (jRadioButton[i].isSelected()) {
				continue;
			}
			else {
				colorDefaultBackground=jRadioButton[i].getBackground();
				break;
			}
		}
		processButtonEvent();
	}
	/**
	 * Selected buttons get the shared selection colour and the others get the saved default.
	 * Nothing happens until setRadioButton has stored both the buttons and a default colour.
	 */
	void processButtonEvent() {
		if( jRadioButton == null || colorDefaultBackground == null) {
			return;
		}
		for (int i=0; i< jRadioButton.length; i++) {
			if (jRadioButton[i].isSelected()) {
				jRadioButton[i].setBackground(ColorUtil.getColorSelecteBackground());
			}
			else {
				jRadioButton[i].setBackground(colorDefaultBackground);
			}
		}
	}
	
	/**
	 * A vertical radio group needs one layout row per option, and every other type needs one.
	 */
	int getRowCountForDialog() {
		switch (dataType) {
			case DATA_TYPE_LABEL:
				return 1;
				
			case DATA_TYPE_TEXT:
				return 1;
				
			case DATA_TYPE_RADIO_BTTON_H:
				return 1;
				
			case DATA_TYPE_RADIO_BTTON_V:
			{
				//7列目以降の連続した選択肢の数
				int j,rc=0;
				// Counting starts at index 6, the seventh column, and stops at the first null or
				// empty cell. For example, cells "A", "B", "" at indexes 6 to 8 give 2; a row with
				// no options gives 0.
				for (j=6; j< this.stringLine.length; j++) {
					if( this.stringLine[j] != null){
						if( this.stringLine[j].length() > 0) {
							rc++;
							continue;
						}
					}
					break;
				}
				return rc;
			}
				
			case DATA_TYPE_COMBO_BOX_1_F:
				return 1;
				
			case DATA_TYPE_COMBO_BOX_1_L:
				return 1;
				
			case DATA_TYPE_COMBO_BOX_2:
				return 1;
				
			default:
				ErrorLog.println("SHPGeneralEdit1Table2::getRowCountForDialog not yet support dataType="+dataType);
				return 1;
		}
	}
	/**
	 * Button text is compared with pageName exactly and with case, unlike the case-insensitive
	 * keyword matching in setUp.
	 */
	boolean isRadioButtonSelected(final String pageName) {
		if (jRadioButton == null) {
			return false;
		}
		int i;
		for (i=0; i< jRadioButton.length; i++) {
			if (jRadioButton[i].isSelected()) {
				String ss=jRadioButton[i].getText();
				if( ss.compareTo(pageName)==0){
					return true;
				}
			}
		}
		return false;
	}
}
