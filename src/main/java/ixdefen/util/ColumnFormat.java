/*
 * Formats numbers right-aligned in a fixed character width. A DecimalFormat built from the
 * constructor arguments produces the digits, and the private format(String) pads them on the left
 * with spaces up to column characters.
 */
package ixdefen.util;

import java.text.DecimalFormat;

public class ColumnFormat {

    private DecimalFormat decimalFormat;
    private int column;

    public ColumnFormat(int column, int keta){

        // The pattern gets column - keta - 2 '#' signs, then "0." and keta zeros; column 8 and
        // keta 2 give "####0.00". A negative width is only logged.
        int baikaku = column-keta-1;
        if(baikaku < 0){
            ErrorLog.println("ColumnFormat::ColumnFormat"
                    + " column="+column
                    + " fraction="+keta);
        }

        StringBuffer sb = new StringBuffer();
        for(int k=0;k<baikaku-1;k++){
            sb.append("#");
        }
        sb.append("0.");
        for(int k=0;k<keta;k++){
            sb.append("0");
        }
        decimalFormat = new DecimalFormat(sb.toString());
        this.column = column;
    }

    public ColumnFormat(int column){

        if(column <= 0){
            ErrorLog.println("ColumnFormat::ColumnFormat column="+column);
        }

        StringBuffer sb = new StringBuffer();
        // An all-'#' pattern with no decimal point, so doubles print with no fraction digits.
        for(int k=0;k<column;k++){
            sb.append("#");
        }
        decimalFormat = new DecimalFormat(sb.toString());
        this.column = column;
    }

    public final String format(double d){

        String strNumber = decimalFormat.format(d);
        return this.format(strNumber);
    }

    public final String format(int i){
        String strNumber = decimalFormat.format(i);
        return this.format(strNumber);
    }

    private final String format(String str){

        int strlen = str.length();

        // Padding is column minus text length; column 8 and "12.35" give three leading spaces.
        int diff = column - strlen;
        // Text wider than column is logged and returned untruncated, so aligned output can
        // overflow its width.
        if(diff < 0){
            ErrorLog.println("ColumnFormat::format diff="+diff);
            return str;
        }else if(diff == 0){
            return str;
        }else{
            StringBuffer sb = new StringBuffer();
            for(int k=0;k<diff;k++){
                sb.append(" ");
            }

            sb.append(str);
            return sb.toString();
        }
    }

}
