/*
 * Holds a table of string cells as a jagged two-dimensional array, fills it from comma separated
 * text, SLK files or space separated text, and writes it back out as comma separated text. The
 * static read methods turn each line into a Vector of tokens through CSVTokenizer and collect the
 * lines into an outer Vector, which readCsvFile then copies into the content array; the Vector
 * form can also be printed or saved directly. The accessors that take indexes check row and column
 * ranges, report bad ones through ErrorLog and return null, 0 or false rather than throwing. Read
 * and save failures go as warnings to an optional Reportable and show up as a null or false
 * result, and selectCsvFile wraps a Swing file chooser for the interactive open and save paths.
 */
package ixdefen.file.csv;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JFileChooser;

import ixdefen.file.slk.SLKData;
import ixdefen.file.slk.SLKReader;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/** Table of string cells read from a CSV, SLK or space separated file. */

public class CSVData {
  public static final char CSV_DATA_COMMENT_CHARACTER = '\'';

  //column indexes by spreadsheet column letters
  public static final int COLUMN_A  = 0;
  public static final int COLUMN_B  = 1;
  public static final int COLUMN_C  = 2;
  public static final int COLUMN_D  = 3;
  public static final int COLUMN_E  = 4;
  public static final int COLUMN_F  = 5;
  public static final int COLUMN_G  = 6;
  public static final int COLUMN_H  = 7;
  public static final int COLUMN_I  = 8;
  public static final int COLUMN_J  = 9;
  public static final int COLUMN_K  = 10;
  public static final int COLUMN_L  = 11;
  public static final int COLUMN_M  = 12;
  public static final int COLUMN_N  = 13;
  public static final int COLUMN_O  = 14;
  public static final int COLUMN_P  = 15;
  public static final int COLUMN_Q  = 16;
  public static final int COLUMN_R  = 17;
  public static final int COLUMN_S  = 18;
  public static final int COLUMN_T  = 19;
  public static final int COLUMN_U  = 20;
  public static final int COLUMN_V  = 21;
  public static final int COLUMN_W  = 22;
  public static final int COLUMN_X  = 23;
  public static final int COLUMN_Y  = 24;
  public static final int COLUMN_Z  = 25;
  public static final int COLUMN_AA = 26;
  public static final int COLUMN_AB = 27;
  public static final int COLUMN_AC = 28;
  public static final int COLUMN_AD = 29;
  public static final int COLUMN_AE = 30;
  public static final int COLUMN_AF = 31;
  public static final int COLUMN_AG = 32;
  public static final int COLUMN_AH = 33;
  public static final int COLUMN_AI = 34;
  public static final int COLUMN_AJ = 35;
  public static final int COLUMN_AK = 36;
  public static final int COLUMN_AL = 37;
  public static final int COLUMN_AM = 38;
  public static final int COLUMN_AN = 39;
  public static final int COLUMN_AO = 40;
  public static final int COLUMN_AP = 41;
  public static final int COLUMN_AQ = 42;
  public static final int COLUMN_AR = 43;
  public static final int COLUMN_AS = 44;
  public static final int COLUMN_AT = 45;
  public static final int COLUMN_AU = 46;
  public static final int COLUMN_AV = 47;
  public static final int COLUMN_AW = 48;
  public static final int COLUMN_AX = 49;
  public static final int COLUMN_AY = 50;
  public static final int COLUMN_AZ = 51;

  /**
   * Two-letter columns follow the spreadsheet rule (first letter position times 26) plus the
   * second letter's index, so BA is 2*26+0 = 52 and CZ at the end is 3*26+25 = 103.
   */
  public static final int COLUMN_BA = 52;
  public static final int COLUMN_BB = 53;
  public static final int COLUMN_BC = 54;
  public static final int COLUMN_BD = 55;
  public static final int COLUMN_BE = 56;
  public static final int COLUMN_BF = 57;
  public static final int COLUMN_BG = 58;
  public static final int COLUMN_BH = 59;
  public static final int COLUMN_BI = 60;
  public static final int COLUMN_BJ = 61;
  public static final int COLUMN_BK = 62;
  public static final int COLUMN_BL = 63;
  public static final int COLUMN_BM = 64;
  public static final int COLUMN_BN = 65;
  public static final int COLUMN_BO = 66;
  public static final int COLUMN_BP = 67;
  public static final int COLUMN_BQ = 68;
  public static final int COLUMN_BR = 69;
  public static final int COLUMN_BS = 70;
  public static final int COLUMN_BT = 71;
  public static final int COLUMN_BU = 72;
  public static final int COLUMN_BV = 73;
  public static final int COLUMN_BW = 74;
  public static final int COLUMN_BX = 75;
  public static final int COLUMN_BY = 76;
  public static final int COLUMN_BZ = 77;

  public static final int COLUMN_CA = 78;
  public static final int COLUMN_CB = 79;
  public static final int COLUMN_CC = 80;
  public static final int COLUMN_CD = 81;
  public static final int COLUMN_CE = 82;
  public static final int COLUMN_CF = 83;
  public static final int COLUMN_CG = 84;
  public static final int COLUMN_CH = 85;
  public static final int COLUMN_CI = 86;
  public static final int COLUMN_CJ = 87;
  public static final int COLUMN_CK = 88;
  public static final int COLUMN_CL = 89;
  public static final int COLUMN_CM = 90;
  public static final int COLUMN_CN = 91;
  public static final int COLUMN_CO = 92;
  public static final int COLUMN_CP = 93;
  public static final int COLUMN_CQ = 94;
  public static final int COLUMN_CR = 95;
  public static final int COLUMN_CS = 96;
  public static final int COLUMN_CT = 97;
  public static final int COLUMN_CU = 98;
  public static final int COLUMN_CV = 99;
  public static final int COLUMN_CW = 100;
  public static final int COLUMN_CX = 101;
  public static final int COLUMN_CY = 102;
  public static final int COLUMN_CZ = 103;

  protected String fullName;   //absolute path
  private   String fileName;   //file name only
  /**
   * The array is jagged: rows can differ in length and a row can be null, for example a CSV line
   * with no tokens or a blank line in a space separated file, so every reader of a row checks for
   * null first.
   */
  protected String content[][];//rows of cells

  public CSVData(){
    super();
  }

  //each element of dataList is one row as String[]
  public CSVData(File file, ArrayList dataList){
    fullName = file.getAbsolutePath();
    fileName = file.getName();
    int size = dataList.size();
    if(size > 0){
      Object object[] = dataList.toArray();
      content = new String[size][];
      for(int i = 0; i < size ; i++){
        String str[] = (String[])object[i];
        content[i] = str;
      }
    }
  }

  /**
   * Reads the file through read(String, Reportable) and copies each token Vector into a String[]
   * row. A missing file gives false, and an empty file gives true with content left as it was
   * before the call. A line with no tokens leaves its row null, so a three-line file whose middle
   * line is empty yields rows 0 and 2 filled and row 1 null.
   */
  public boolean readCsvFile(String path, String name, Reportable rep){
    this.fullName = path;
    this.fileName = name;
    Vector dateVector = read(path, rep);
    if(dateVector == null) return false;
    int size = dateVector.size();
    if(size == 0) return true;
    content = new String[size][];
    for(int i = 0; i < size; i++){
      Vector vstr = (Vector)dateVector.get(i);
      if(vstr == null) continue;
      int vstrSize = vstr.size();
      if(vstrSize == 0) continue;
      content[i] = new String[vstrSize];
      for(int j = 0; j < vstrSize; j++){
        content[i][j] = (String)vstr.get(j);
      }
    }
    return true;
  }

  /**
   * Parsing is delegated to SLKReader, which fills an SLKData built from the given limits and
   * flag; on success content is replaced by that object's table, and on failure content is left
   * unchanged and false is returned.
   */
  public boolean readSlkFile(String path, String name, int maxRow, int maxColumn, boolean add1In, Reportable rep){
    this.fullName = path;
    this.fileName = name;
    SLKData slkData = new SLKData(maxRow, maxColumn, add1In);
    SLKReader reader = new SLKReader();
    boolean result = reader.readSlkFile(path, slkData, rep);
    if(result == false) return false;
    content = slkData.getContent();
    return true;
  }

  public String getFullName(){ return fullName; }
  public String getFileName(){ return fileName; }

  public int getRowCount(){
    // A null content counts as zero rows, so this never logs, unlike the other accessors.
    if(content == null || content.length == 0) return 0;
    return content.length;
  }

  //true when the row has no non-empty cell
  public boolean isEmptyRow(int rowIndex){
    if(content == null){
      ErrorLog.println("CSVData::isEmptyRow null content");
      return false;
    }
    // An index out of range is logged and answered with false, so a caller cannot tell a bad index
    // from a row that has text.
    if(rowIndex >= 0 && content.length > rowIndex){
      return isEmptyStrings(content[rowIndex]);
    }
    ErrorLog.println("CSVData::isEmptyRow rowIndex=" + rowIndex);
    return false;
  }

  public int getColumnCount(int rowIndex){
    if(content == null){
      ErrorLog.println("CSVData::getColumnCount null content");
      return 0;
    }
    if(rowIndex >= 0 && content.length > rowIndex){
      if(content[rowIndex] == null) return 0;
      return content[rowIndex].length;
    }
    ErrorLog.println("CSVData::getColumnCount rowIndex=" + rowIndex);
    return 0;
  }

  //column count up to the last non-empty cell
  public int getColumnCountNotEmpty(int rowIndex){
    if(content == null){
      ErrorLog.println("CSVData::getColumnCountNotEmpty null content");
      return 0;
    }
    if(rowIndex >= 0 && content.length > rowIndex){
      if(content[rowIndex] == null) return 0;
      for(int i = (content[rowIndex].length - 1); i >= 0; i--){
        String str = content[rowIndex][i];
        if(str == null) continue;
        if(str.length() > 0) return i + 1;
      }
      return 0;
    }
    ErrorLog.println("CSVData::getColumnCountNotEmpty rowIndex=" + rowIndex);
    return 0;
  }

  /**
   * Rows can differ in length, so the widest row decides the result; null rows are skipped and a
   * content of only null rows gives 0.
   */
  public int getMaxColumnCount(){
    if(content == null){
      ErrorLog.println("CSVData::getMaxColumnCount null content");
      return 0;
    }
    int max = 0;
    for(int i = 0; i < content.length; i++){
      if(content[i] == null) continue;
      if(content[i].length > max) max = content[i].length;
    }
    return max;
  }

  //largest byte length of each column
  public int[] getMaxClumnByte(){
    // When this is greater than zero content is known to be non-null, which is why the loop below
    // can use content without its own check.
    int columnSize = getMaxColumnCount();
    if(columnSize <= 0){
      ErrorLog.println("CSVData::getMaxClumnByte zero columnSize");
      return null;
    }
    int byteSize[] = new int[columnSize];
    // Every row fits in byteSize because no row is longer than the widest row; lengths come from
    // String.getBytes with the platform default charset, so "abc" counts 3 but a multi-byte
    // character can count more than 1.
    for(int i = 0; i < content.length; i++){
      if(content[i] == null) continue;
      for(int j = 0; j < content[i].length; j++){
        String str = content[i][j];
        if(str == null)continue;
        if(str.length() == 0) continue;
        byte byteData[] = str.getBytes();
        if(byteData.length > byteSize[j]) byteSize[j] = byteData.length;
      }
    }
    // Writes each column's width through Chk.wrt once the maximums are known.
    for(int i = 0; i < byteSize.length; i++){
      Chk.wrt("CSVData::getMaxClumnByte byteSize[" + i + "] = " + byteSize[i]);
    }
    return byteSize;
  }

  public String getString(int rowIndex, int columnIndex){
    if(content   == null){
      ErrorLog.println("CSVData::getString null content");
      return null;
    }
    if(rowIndex >= 0 && content.length > rowIndex){
      if(content[rowIndex] == null){
        ErrorLog.println("CSVData::getString null rowIndex=" + rowIndex);
        return null;
      }
      // A null row and a column beyond the row's end both log and return null, the same result as
      // a stored null cell, so callers cannot tell these cases apart from the return value alone.
      if(columnIndex >= 0 && content[rowIndex].length > columnIndex){
        return content[rowIndex][columnIndex];
      }else{
        ErrorLog.println("CSVData::getString out columnIndex=" + columnIndex + " for rowIndex=" + rowIndex);
        return null;
      }
    }else{
      ErrorLog.println("CSVData::getString out rowIndex=" + rowIndex);
      return null;
    }
  }

  //returns the row array itself, not a copy
  public String[] getString(int rowIndex){
    if(content   == null){
      ErrorLog.println("CSVData::getString null content");
      return null;
    }
    if(rowIndex >= 0 && content.length > rowIndex){
      return content[rowIndex];
    }else{
      ErrorLog.println("CSVData::getString out rowIndex=" + rowIndex);
      return null;
    }
  }

  //row joined with commas, null cells as empty
  public String getStringWithComma(int rowIndex){
    String str[] = getString(rowIndex);
    if(str == null || str.length == 0) return null;
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < str.length; i++){
      if(i > 0) sb.append(",");
      if(str[i] != null) sb.append(str[i]);
    }
    return sb.toString();
  }

  //grows the row when the column is beyond its end
  public void setString(int rowIndex, int columnIndex, String value){
    if(content   == null){
      ErrorLog.println("CSVData::setString null content");
      return;
    }
    if(rowIndex >= 0 && content.length > rowIndex){
      // The row itself must already exist; use appendRow to add one before setting cells in it.
      if(columnIndex < 0){
        ErrorLog.println("CSVData::setString out columnIndex=" + columnIndex);
        return;
      }
      // A null row is created just long enough for the target column.
      if(content[rowIndex] == null) content[rowIndex] = new String[columnIndex + 1];
      // Growing copies the old cells and leaves the new ones null: writing column 4 into a row of
      // length 2 makes a row of length 5 with indexes 2 and 3 null.
      if(content[rowIndex].length <= columnIndex){
        String newStr[] = new String[columnIndex + 1];
        System.arraycopy(content[rowIndex], 0, newStr, 0, content[rowIndex].length);
        content[rowIndex] = newStr;
      }
      content[rowIndex][columnIndex] = value;
      return;
    }else{
      ErrorLog.println("CSVData::setString out rowIndex=" + rowIndex);
      return;
    }
  }

  //A1 style: column letter A-Z and 1-based row number
  public void setStringA1(char columnChar, int rowIndex, String value){
    // Only upper-case A to Z map to a column, and the row is converted to a 0-based index, so
    // ('C', 3) becomes setString(2, 2, value); lower-case or other characters are only logged.
    switch(columnChar){
      case 'A' : setString(rowIndex - 1, COLUMN_A , value); break;
      case 'B' : setString(rowIndex - 1, COLUMN_B , value); break;
      case 'C' : setString(rowIndex - 1, COLUMN_C , value); break;
      case 'D' : setString(rowIndex - 1, COLUMN_D , value); break;
      case 'E' : setString(rowIndex - 1, COLUMN_E , value); break;
      case 'F' : setString(rowIndex - 1, COLUMN_F , value); break;
      case 'G' : setString(rowIndex - 1, COLUMN_G , value); break;
      case 'H' : setString(rowIndex - 1, COLUMN_H , value); break;
      case 'I' : setString(rowIndex - 1, COLUMN_I , value); break;
      case 'J' : setString(rowIndex - 1, COLUMN_J , value); break;
      case 'K' : setString(rowIndex - 1, COLUMN_K , value); break;
      case 'L' : setString(rowIndex - 1, COLUMN_L , value); break;
      case 'M' : setString(rowIndex - 1, COLUMN_M , value); break;
      case 'N' : setString(rowIndex - 1, COLUMN_N , value); break;
      case 'O' : setString(rowIndex - 1, COLUMN_O , value); break;
      case 'P' : setString(rowIndex - 1, COLUMN_P , value); break;
      case 'Q' : setString(rowIndex - 1, COLUMN_Q , value); break;
      case 'R' : setString(rowIndex - 1, COLUMN_R , value); break;
      case 'S' : setString(rowIndex - 1, COLUMN_S , value); break;
      case 'T' : setString(rowIndex - 1, COLUMN_T , value); break;
      case 'U' : setString(rowIndex - 1, COLUMN_U , value); break;
      case 'V' : setString(rowIndex - 1, COLUMN_V , value); break;
      case 'W' : setString(rowIndex - 1, COLUMN_W , value); break;
      case 'X' : setString(rowIndex - 1, COLUMN_X , value); break;
      case 'Y' : setString(rowIndex - 1, COLUMN_Y , value); break;
      case 'Z' : setString(rowIndex - 1, COLUMN_Z , value); break;
      default : ErrorLog.println("CSVData::setString columnChar=[" + columnChar + "]"); break;
    }
  }

  //writes the content as CSV; true on success
  public boolean saveCsvFile(File file, Reportable rep){
    // A FileNotFoundException from opening the stream gives one warning and an IOException the
    // other, each with false; a null rep silences the warning but false is still returned.
    try{
      FileOutputStream fout = new FileOutputStream(file);
      BufferedOutputStream bout = new BufferedOutputStream(fout);
      PrintStream pout = new PrintStream(bout);
      print(pout);
      pout.close();
      return true;
    }catch(FileNotFoundException e){
      if(rep != null) rep.report(Reportable.WARNING, file.getAbsolutePath() + "\u3092\u4fdd\u5b58\u306e\u305f\u3081\u958b\u304f\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
      return false;
    }catch(IOException e2){
      if(rep != null) rep.report(Reportable.WARNING, file.getAbsolutePath() + "\u4fdd\u5b58\u3067\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
      return false;
    }
  }

  //cells containing a comma are quoted; every cell is followed by a comma
  public void print(PrintStream pout){
    if(content == null) return;
    for(int i = 0; i < content.length; i++){
      String strings[] = content[i];
      if(strings != null){
        for(int j = 0; j < strings.length; j++){
          String str = strings[j];
          if(str != null){
            if(str.indexOf(',') >= 0){
              pout.print("\"" + str + "\",");
            }else{
              pout.print(str + ",");
            }
          }else{
            pout.print(",");
          }
        }
      }
      pout.println();
    }
  }

  //lets the user choose a CSV file and reads it as a Vector of row Vectors
  public static Vector open(String title, Reportable rep, Component parent){
    // Passing the title shows the custom-sized dialog in selectCsvFile; a cancelled dialog returns
    // null without any warning.
    File file = selectCsvFile(parent, true, title);
    if(file == null) return null;

    Vector strArray = null;
    try{
      strArray = read(new FileReader(file), rep);
    }catch(FileNotFoundException e){
      String fileName = file.getName();
      if(rep != null) rep.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb[" + fileName + "]\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\n");
      return null;
    }
    return strArray;
  }

  /**
   * A missing path gives a warning and null; otherwise the result comes from read(FileReader,
   * Reportable), which closes the reader.
   */
  public static Vector read(String path, Reportable rep){
    Vector strArray = null;
    try{
      strArray = read(new FileReader(path), rep);
    }catch(FileNotFoundException e){
      if(rep != null) rep.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb[" + path + "]\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\n");
      return null;
    }
    return strArray;
  }

  public static Vector read(File file, Reportable rep){
    Vector strArray = null;
    try{
      strArray = read(new FileReader(file), rep);
    }catch(FileNotFoundException e){
      if(rep != null) rep.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb[" + file.getAbsolutePath() + "]\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093\n");
      return null;
    }
    return strArray;
  }

  /**
   * The reader is closed after reading; an IOException from closing discards the rows and returns
   * null without a warning.
   */
  public static Vector read(FileReader fr, Reportable rep){
    BufferedReader br;
    try{
      br = new BufferedReader(fr);
      Vector strArray = read(br, rep);
      br.close();
      return strArray;
    }catch(IOException e){
      return null;
    }
  }

  //reads lines until the end of the stream or a read error
  public static Vector read(BufferedReader br, Reportable rep){
    Vector strArray = new Vector();
    while(true){
      Vector vector = readLine(br);
      if(vector == null){
        return strArray;
      }
      strArray.add(vector);
    }
  }

  //one line split into tokens; null at the end or on error
  private static Vector readLine(BufferedReader br){
    // An IOException from readLine or a NumberFormatException thrown while tokenizing both give
    // null, which read treats as the end of input.
    try{
      String line = br.readLine();
      if(line == null) return null;
      Vector strArray = new Vector();
      CSVTokenizer st = new CSVTokenizer(line);
      while(st.hasMoreTokens()){
        strArray.add(st.nextToken());
      }
      return strArray;
    }catch(IOException e){
      return null;
    }catch(NumberFormatException ne){
      return null;
    }
  }

  /**
   * Writes the Vector form in the same layout as the instance print method, with each cell
   * followed by a comma and cells containing a comma wrapped in quotes; the elements must be
   * Vectors of Strings or the casts throw ClassCastException.
   */
  public static void print(Vector strArrayVector, PrintStream pout){
    int size = strArrayVector.size();
    for(int row = 0; row < size; row++){
      Vector strArray = (Vector)strArrayVector.get(row);
      if(strArray != null){
        int strArraySize = strArray.size();
        for(int col = 0; col < strArraySize; col++){
          String str = (String)strArray.get(col);
          if(str != null){
            if(str.indexOf(',') >= 0){
              pout.print("\"" + str + "\",");
            }else{
              pout.print(str + ",");
            }
          }else{
            pout.print(",");
          }
        }
      }
      pout.println();
    }
  }

  //lets the user choose the target file and saves
  public static void saveAs(Vector strArrayVector, String title, Reportable rep, Component parent){

    // Cancelling the save dialog returns without writing or reporting anything.
    File file = selectCsvFile(parent, false, title);
    if(file == null) return;

    try{
      saveAs(strArrayVector, file);
    }catch(FileNotFoundException e){
      if(rep != null) rep.report(Reportable.WARNING, file.getName() + "\u4fdd\u7ba1\u6642\u306b\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
    }catch(IOException e2){
      // An IOException is also printed to standard error, while a FileNotFoundException is only
      // reported.
      e2.printStackTrace();
      if(rep != null) rep.report(Reportable.WARNING, file.getName() + "\u4fdd\u7ba1\u6642\u306b\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
    }
  }

  public static void saveAs(Vector strArrayVector, String fullName, Reportable rep){
    File file = new File(fullName);
    try{
      saveAs(strArrayVector, file);
    }catch(FileNotFoundException e){
      if(rep != null) rep.report(Reportable.WARNING, file.getName() + "\u4fdd\u7ba1\u6642\u306b\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
    }catch(IOException e2){
      e2.printStackTrace();
      if(rep != null) rep.report(Reportable.WARNING, file.getName() + "\u4fdd\u7ba1\u6642\u306b\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
    }
  }

  /**
   * Opening with FileOutputStream creates or truncates the file before anything is written, and
   * closing the PrintStream flushes the buffered output and closes the file stream beneath it.
   */
  public static void saveAs(Vector strArrayVector, File file) throws FileNotFoundException, IOException{

    FileOutputStream fout = new FileOutputStream(file);
    BufferedOutputStream bout = new BufferedOutputStream(fout);
    PrintStream pout = new PrintStream(bout);
    print(strArrayVector, pout);
    pout.close();
  }

  //leading spaces are skipped; null, empty or invalid gives 0
  public static int parseInt(String str){
    // Only leading spaces are stripped, so " 42" gives 42 and "-5" gives -5, while "42 " or "4 2"
    // throw inside, print the stack trace and return 0, the same value as a real "0".
    int value = 0;
    if(str == null) return 0;
    try{
      while(str.length() > 0 && str.charAt(0) == ' ') str = str.substring(1);
      if(str.length() == 0) return 0;
      value = Integer.parseInt(str);
    }catch(NumberFormatException e){
      e.printStackTrace();
    }
    return value;
  }

  //true when no element has text
  public static boolean isEmptyStrings(String strings[]){
    if(strings == null) return true;
    if(strings.length == 0) return true;
    for(int i = 0; i < strings.length; i++){
      if(strings[i] == null) continue;
      if(strings[i].length() > 0) return false;
    }
    return true;
  }

  //with a title a custom sized dialog is shown; null when cancelled
  public static File selectCsvFile(Component parent, boolean isOpen, String title){

    // The chooser starts in the working directory given by the user.dir property and filters with
    // CSVFileFilter.
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
    fileChooser.setFileFilter(new CSVFileFilter());
    int result = 0;
    // With a title the dialog is fixed at 625 by 345 and shown through showDialog with a custom
    // approve text made from a prefix and the title; without one the standard open or save dialog
    // is used.
    if(title != null){
      Dimension dim = fileChooser.getPreferredSize();
      dim.width = 625;
      dim.height = 345;
      fileChooser.setPreferredSize(dim);
      if(isOpen){
        result = fileChooser.showDialog(parent, "\u958b\u304f : " + title);
      }else{
        result = fileChooser.showDialog(parent, "\u4fdd\u5b58 : " + title);
      }
    }else{
      if(isOpen){
        result = fileChooser.showOpenDialog(parent);
      }else{
        result = fileChooser.showSaveDialog(parent);
      }
    }
    // Both cancel and error return null, so callers see one result for any non-approved dialog.
    if(result != JFileChooser.APPROVE_OPTION) return null;
    return fileChooser.getSelectedFile();
  }
  
  
  //reads a file whose cells are separated by spaces; blank lines become null rows
  public static CSVData readSpaceFile(File file, Reportable rep){

    // Lines are split by StringUtil.parseSpace; a line giving null or no parts adds a null row, so
    // row numbers keep matching line numbers, for example a blank third line leaves content[2]
    // null.
    ArrayList mList = new ArrayList(100000);
    try{
      FileReader fReader = new FileReader(file);
      BufferedReader bReader = new BufferedReader(fReader);
      while(true){
        String line = bReader.readLine();
        if(line == null) break;
        ArrayList part = StringUtil.parseSpace(line);
        if(part == null || part.isEmpty() == true){
          mList.add(null);
        }else{
          // The parts are copied into a new String[] because the list's toArray returns Object[],
          // which cannot be cast to String[].
          Object object[] = part.toArray();
          String str[] = new String[object.length];
          System.arraycopy(object, 0, str, 0, object.length);
          mList.add(str);
        }
      }
      bReader.close();
    }catch(FileNotFoundException e){
      if(rep != null) rep.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb["
         + file.getAbsolutePath() + "]\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093");
      return null;
    }catch(IOException e2){
      if(rep != null) rep.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb["
         + file.getAbsolutePath() + "]\u306e\u30ea\u30fc\u30c9\u3067\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
      return null;
    }
    
    // An empty file gives null rather than an empty table, and a missing file or read error gives
    // a warning and null.
    if(mList.isEmpty() == true) return null;
    Object obj[] = mList.toArray();
    CSVData file2 = new CSVData();
    file2.fullName = file.getAbsolutePath();
    file2.fileName = file.getName();
    file2.content = new String[obj.length][];
    for(int i = 0; i < obj.length; i++){
      file2.content[i] = (String[])obj[i];
    }
    return file2;
  }
  
  
  //wraps non-empty cells of the marked columns in double quotes
  public void addQuotation(boolean mark[]){
    // For each row only the first min(row length, mark length) cells are checked, so with mark
    // [true, false] the row ["x", "y", "z"] becomes ["\"x\"", "y", "z"]. Empty and null cells stay
    // as they are, and calling twice adds a second pair of quotes.
    CSVData csvData = this;
    if(mark == null){
      ErrorLog.println("CSVData::addQuotation null mark");
      return;
    }
    if(csvData.content == null){
      ErrorLog.println("CSVData::addQuotation null content");
      return;
    }
    for(int i = 0; i < csvData.content.length; i++){
      if(csvData.content[i] == null) continue;
      int columnMax = csvData.content[i].length;
      if(csvData.content[i].length < mark.length) columnMax = csvData.content[i].length;
      else columnMax = mark.length;
      for(int j = 0; j < columnMax; j++){
        if(mark[j] == false) continue;
        String srcString = csvData.content[i][j];
        if(srcString == null || srcString.length() <= 0) continue;
        csvData.content[i][j] = "\"" + srcString + "\"";
      }
    }
  }
  
  
  /**
   * Uses the Windows-31J encoding from Util, while the String-path reader above uses FileReader
   * with the platform default.
   */
  public static CSVData readCsvFile(File file, Reportable rep){
    return readCsvFile(file, Util.ENCODING_WINDOWS_31J, rep);
  }
  
  /**
   * LineNumberReader is a BufferedReader, so this goes to read(BufferedReader, Reportable), and an
   * unsupported encoding name arrives as an IOException and is reported as a read problem. Rows
   * with no tokens stay null, and an empty file returns a CSVData with its names set but content
   * null.
   */
  public static CSVData readCsvFile(File file, String encode, Reportable rep){
    CSVData csvData = new CSVData();
    Vector dateVector;
    try{
      FileInputStream fis = new FileInputStream(file);
      InputStreamReader in = new InputStreamReader(fis, encode);
      LineNumberReader lin = new LineNumberReader(in);
      dateVector = CSVData.read(lin, rep);
      lin.close();
    } catch (FileNotFoundException e) {
      if(rep != null) rep.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + file.getAbsolutePath() + "\u304c\u898b\u3064\u304b\u308a\u307e\u305b\u3093");
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      if(rep != null) rep.report(Reportable.WARNING, "\u30d5\u30a1\u30a4\u30eb" + file.getAbsolutePath() + "\u306e\u30ea\u30fc\u30c9\u3067\u4f55\u3089\u304b\u306e\u554f\u984c\u304c\u767a\u751f\u3057\u307e\u3057\u305f");
      e.printStackTrace();
      return null;
    }
     
    if(dateVector == null){
      return null;
    }
    
    csvData.fullName = file.getAbsolutePath();
    csvData.fileName = file.getName();
  
    int size = dateVector.size();
    if(size == 0) return csvData;
    
    csvData.content = new String[size][];
    for(int i = 0; i < size; i++){
      Vector vstr = (Vector)dateVector.get(i);
      if(vstr == null) continue;
      int vstrSize = vstr.size();
      if(vstrSize == 0) continue;
      csvData.content[i] = new String[vstrSize];
      for(int j = 0; j < vstrSize; j++){
        csvData.content[i][j] = (String)vstr.get(j);
      }
    }
    return csvData;  
  }
  
  
  //removes empty rows and reports each one; returns the number removed
  public int removeEmptyLine(File file, Reportable rep){
    if(content == null) return 0;
    
    int emptyLineSize = 0;
    for(int i = 0; i < content.length; i++){
      if(i == 4706 && content[i] != null && content[i].length > 0) Chk.wrt("CSVData::removeEmptyLine line 4707 length=" + content[i].length + " [" + content[i][0] + "]");
      
      if(content[i] == null){
        emptyLineSize ++;
        continue;
      }
      if(content[i].length == 0){
        emptyLineSize ++;
        continue;
      }
      //a single cell without content also counts as empty
      if(content[i].length == 1){
        if(isEmptyString(content[i][0]) == true) emptyLineSize ++;
      }
    }
    
    if(emptyLineSize == 0) return 0;
    
    String newContent[][] = new String[content.length - emptyLineSize][];
    int newIndex = 0;
    for(int i = 0; i < content.length; i++){
      if(content[i] == null || content[i].length == 0){
        // Each removed row is reported with its 1-based position in the table before removal, and
        // only when both file and rep are given.
        if(file != null && rep != null) rep.report(Reportable.REPORT, file.getAbsolutePath() + " " + (i + 1) + "\u884c\u304c\u7a7a\u767d\u3067\u3059");
        continue;
      }
      if(content[i].length == 1){
        if(isEmptyString(content[i][0]) == true){
          if(file != null && rep != null) rep.report(Reportable.REPORT, file.getAbsolutePath() + " " + (i + 1) + "\u884c\u304c\u7a7a\u767d\u3067\u3059");
          continue;
        }
      }
      newContent[newIndex] = content[i];
      newIndex ++;
    }
    
    content = newContent;
    
    return emptyLineSize;
  }
  
  
  //null, empty, or a single character without numeric value counts as empty
  public static boolean isEmptyString(String str){ 
    if(str == null || str.length() == 0) return true;
    if(str.length() == 1){
      if(Character.getNumericValue(str.charAt(0)) == -1) return true;
    }
    return false;
  }
  
  /**
   * Null elements are skipped, so a Vector holding only nulls and empty strings counts as empty,
   * as does an empty Vector.
   */
  public static boolean isEmptyString(Vector strArray){
    int size = strArray.size();
    for(int i = 0; i < size; i++){
      String str = (String)strArray.get(i);
      if(str == null) continue;
      if(str.length() > 0) return false;
    }
    return true;
  }
  
  
  //adds one null row at the end
  public void appendRow(){
    // A null or zero-length table becomes a table of one null row; otherwise the rows are copied
    // into an array one longer and the new last row is null, so for 3 rows content[3] is null and
    // getColumnCount(3) returns 0 until setString creates it.
    if(content == null || content.length == 0){
      content = new String[1][];
      return;
    }
    String newContent[][] = new String[content.length + 1][];
    for(int i = 0; i < content.length; i++){
      newContent[i] = content[i];
    }
    content = newContent;
  }
  

}
