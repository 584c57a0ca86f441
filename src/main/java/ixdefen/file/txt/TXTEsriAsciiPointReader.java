/*
 * Reads an ESRI ASCII grid as a set of loose points, not as a grid. readTxtFile0 opens the file,
 * and readTxtFile1 parses the fixed header lines into instance fields: ncols, nrows, the x and y
 * lower-left values (centre or corner form), cellsize and an optional NODATA_value. Unless only
 * the header is wanted, readTxtFile1 hands the first non-header line to readTxtFile2. That method
 * turns each value into an (x, y, z) point at its cell centre and passes it to a PointProcessor.
 * Header fields stay on the instance after a read, so the header getters give meaningful results
 * only once a read has run.
 */
package ixdefen.file.txt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import ixdefen.geometry.PointProcessor;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ESRI社のASCIIグリッドを点群として読む.
 * ASCIIグリッドでありながらグリッドとしては扱わない.
 */
public class TXTEsriAsciiPointReader {
	/** ヘッダに現れる浮き小数点値の未設定値 */
	private static double UNDEF_DOUBLE = Double.MAX_VALUE;

	/** 書き式はESRI ASCII形式を準拠. */
	private int private_ncols = -1;
	private int private_nrows = -1;
	/**
	 * A field stays at UNDEF_DOUBLE when its header line used the other form. getHeaderRect2d and
	 * isCenter pick the centre or corner form by testing only the x field.
	 */
	private double private_xllcenter = UNDEF_DOUBLE;
	private double private_xllcorner = UNDEF_DOUBLE;
	private double private_yllcenter = UNDEF_DOUBLE;
	private double private_yllcorner = UNDEF_DOUBLE;
	/**
	 * Stays 0.0 until the fifth header line is parsed.
	 */
	private double private_cellsize = 0.0;
	/**
	 * Kept when the sixth line is not a NODATA_value pair; in that case the -9999 default decides
	 * which values readTxtFile2 skips.
	 */
	private double private_NODATA_value = -9999.0;
	

	/** NODATAの値を飛ばす. */
	private boolean is_skip_nodata = true;
	/** 点の数. */
	private int private_point_count = 0;
	/** 点の3次元範囲. */
	private Rect3d private_rect3d = new Rect3d();

	/** NODATAの値も点として読む. */
	public void set_is_skip_nodata_false(){
		// Takes effect only if called before readWhole, because readTxtFile2 checks this flag on
		// every value.
		this.is_skip_nodata = false;
	}
		
	/**
	 * Succeeds once the five mandatory header lines parse. Value lines are never read, and REPORT
	 * messages are suppressed, but WARNING messages are still sent.
	 */
	public boolean readOnlyHeader(File fileOpen,Reportable reportable){
		if( readTxtFile0(fileOpen, true, null, null,reportable)){
			return true; }
		return false;
	}

	/**
	 * pp may be null; the point count and the 3D range are still updated for every kept value.
	 */
	public boolean readWhole(File fileOpen,PointProcessor pp,MeasurableAction readAction,Reportable reportable){

		return readTxtFile0(fileOpen, false,pp,readAction,reportable);
	}
	/** ESRI AsciiRasterを読む.
	 * header_onlyの場合はヘッダ部分のみ読む.
	 */
	public boolean readTxtFile0(File fileOpen,final boolean header_only, final PointProcessor pp,
		final MeasurableAction readAction,Reportable reportable){

		// The total is the file length, and readTxtFile2 advances the current count only by the
		// length of each data row. Header lines and line terminators are not counted, so the
		// current count finishes below the total.
		if( readAction != null ){ readAction.measureCountAll = fileOpen.length(); readAction.measureCountCurrent=0;}

		int valueLength = 0 ;
		try{
			FileReader fr = new FileReader(fileOpen);
			BufferedReader br = new BufferedReader(fr);
			valueLength = readTxtFile1(fileOpen, header_only, br,pp,readAction,reportable);
			br.close();
		}catch(IOException e){
			// An I/O failure gives the same false result as a malformed header.
			return false;
		}
		// -1 comes from a header line that failed its check or from a header whose lower-left form
		// is unknown; a short data section still returns its partial count.
		if(valueLength < 0 )return false;

		// Files that produce zero points return true but are not reported as opened.
		if(valueLength > 0 && reportable != null && header_only == false) reportable.reportOpen(fileOpen,"値の数="+Fmt.insertComma(valueLength));
		return true;
	}
	/** ヘッダ部をリードし、標準ヘッダ部指定の「長方形左下座標」「セルサイズ」「値の行数」をセットする.
	 * 標準ヘッダ：<br>
	 * ncols xx <br>
	 * nrows xx <br>
	 * xllcenter xx<br>
	 * yllcenter xx<br>
	 * cellsize xx<br>
	 * NODATA_value xx<br>
	 *
	 * @return 値の数(ヘッダの場合=0)、不正の場合=-1
	 */
	private int readTxtFile1(File fileOpen,boolean header_only,
		BufferedReader br,final PointProcessor pp,final MeasurableAction readAction,Reportable reportable) throws IOException {

		if(reportable != null && header_only == false )reportable.report(Reportable.REPORT,fileOpen.getAbsolutePath());

		{
			// ii is the 1-based header line number and is used only in warning text.
			int ii = 1;
			String string1[] = readHeaderTwoString(fileOpen,br ,ii,reportable);
			if( string1== null)return -1;
			if(string1[0].compareToIgnoreCase("ncols") != 0 ){
				if(reportable !=null )reportable.report(Reportable.WARNING,
					fileOpen.getAbsolutePath()+" "+ii+"行目の最初の文字列が「ncols」ではありません");
				return -1;
			}
			this.private_ncols = StringUtil.parseInt(string1[1]);
			if(reportable != null && header_only == false )reportable.report(Reportable.REPORT,"  ncols = "+this.private_ncols);
		}
		{
			int ii = 2;
			String string2[] = readHeaderTwoString(fileOpen,br ,ii,reportable);
			if( string2== null)return -1;
			if(string2[0].compareToIgnoreCase("nrows") != 0 ){
				if(reportable !=null )reportable.report(Reportable.WARNING,
					fileOpen.getAbsolutePath()+" "+ii+"行目の最初の文字列が「nrows」ではありません");
				return -1;
			}
			this.private_nrows = StringUtil.parseInt(string2[1]);
			if(reportable != null && header_only == false )reportable.report(Reportable.REPORT,"  nrows = "+this.private_nrows);
		}
		{
			int ii = 3;
			String string3[] = readHeaderTwoString(fileOpen,br ,ii,reportable);
			if( string3== null)return -1;
			// The match ignores case, so "XLLCENTER" and "xllcenter" are both accepted.
			if(string3[0].compareToIgnoreCase("xllcenter") == 0 ){
				this.private_xllcenter = StringUtil.parseDouble(string3[1]);
				if(reportable != null&& header_only == false  )reportable.report(Reportable.REPORT,"  xllcenter = "+this.private_xllcenter);
			}else if(string3[0].compareToIgnoreCase("xllcorner") == 0 ){
				this.private_xllcorner = StringUtil.parseDouble(string3[1]);
				if(reportable != null && header_only == false  )reportable.report(Reportable.REPORT,"  xllcorner = "+this.private_xllcorner);
			}else{
				if(reportable !=null )reportable.report(Reportable.WARNING,
					fileOpen.getAbsolutePath()+" "+ii+"行目の最初の文字列が「xllcenter」「xllcorner」ではありません");
				return -1;
			}
		}
		{
			int ii = 4;
			String string4[] = readHeaderTwoString(fileOpen,br ,ii,reportable);
			if( string4 == null)return -1;
			if(string4[0].compareToIgnoreCase("yllcenter") == 0 ){
				this.private_yllcenter = StringUtil.parseDouble(string4[1]);
				if(reportable != null && header_only == false  )reportable.report(Reportable.REPORT,"  yllcenter = "+this.private_yllcenter);
			}else if(string4[0].compareToIgnoreCase("yllcorner") == 0 ){
				this.private_yllcorner = StringUtil.parseDouble(string4[1]);
				if(reportable != null && header_only == false  )reportable.report(Reportable.REPORT,"  yllcorner = "+this.private_yllcorner);
			}else{
				if(reportable !=null )reportable.report(Reportable.WARNING,
					fileOpen.getAbsolutePath()+" "+ii+"行目の最初の文字列が「yllcenter」「yllcorner」ではありません");
				return -1;
			}
		}
		{
			int ii = 5;
			String string5[] =readHeaderTwoString(fileOpen,br ,ii,reportable);
			if( string5 == null)return -1;
			if(string5[0].compareToIgnoreCase("cellsize") != 0 ){
				if(reportable !=null )reportable.report(Reportable.WARNING,
					fileOpen.getAbsolutePath()+" "+ii+"行目の最初の文字列が「cellsize」ではありません");
				return -1;
			}
			this.private_cellsize = StringUtil.parseDouble(string5[1]);
			if(reportable != null && header_only == false  )reportable.report(Reportable.REPORT,"  cellsize = "+this.private_cellsize);
		}
		{
			// The NODATA_value line is optional. If this line is not exactly that key and a value,
			// it is treated as the first data row. If it is, the following line becomes the first
			// data row instead.
			String string6 = br.readLine();

			if(string6 != null && string6.length() > 0 ){
				String string61[] =StringUtil.parseSpaceToStrinng(string6);
				if(string61 != null && string61.length ==2 &&
					string61[0] != null && string61[0].compareToIgnoreCase("NODATA_value") == 0
					 ){
					this.private_NODATA_value =StringUtil.parseDouble(string61[1]);
					if(reportable != null && header_only == false  )reportable.report(Reportable.REPORT,"  NODATA_value = "+this.private_NODATA_value);
					string6 = br.readLine();
				}
			}
			// After the optional NODATA line has been consumed, a header-only read returns 0,
			// which readTxtFile0 treats as success.
			if(header_only) return 0;
			return readTxtFile2(fileOpen,br,string6,pp,readAction,reportable);
		}
	}

	private int readTxtFile2(File fileOpen,BufferedReader br,String string,
		final PointProcessor pp,final MeasurableAction readAction,Reportable reportable) throws IOException {

		// The rectangle comes from the header alone, not from the values that follow it.
		Rect2d rect2d = this.getHeaderRect2d();
		if(rect2d == null ){
			ErrorLog.println("TXTEsriAsciiPointReader::readTxtFile2 null rect2d");
			return -1;
		}

		double cs = this.private_cellsize;
		// Rows run from top to bottom and columns from left to right. Example: corner form with
		// xll 100, yll 200, cellsize 10 and nrows 3 gives maxY 230. Row 0 then gets yy 225, row 2
		// gets yy 205, and column 1 gets xx 115.
		double css2 = cs/2.0;

		//ii番目の行
		int maxRetsu = 0;
		int ninzuu_jissoku = 0;
		int valueLength = 0 ;
		for(int ii=0;ii<this.private_nrows;ii++){
			String string2;
			if( ii == 0 ){
				string2 = string; //ヘッダ時に読み込んだのを引き継ぐ.
			}else{
				string2 = br.readLine();
			}
			// A missing or empty row ends the loop early and returns the points read so far, so a
			// truncated file still counts as a successful read.
			if(string2 == null || string2.length() == 0 ){
				ErrorLog.println("TXTEsriAsciiPointReader::readTxtFile2 null string0 ii="+ii);
				return valueLength;
			}
			if( readAction != null ) readAction.measureCountCurrent += string2.length();
			String string1[]= StringUtil.parseSpaceToStrinng(string2);
			if( string1 == null){
				ErrorLog.println("TXTEsriAsciiPointReader::readTxtFile2 null string1 ii="+ii);
				return valueLength;
			}
			// A row whose token count differs from ncols also stops reading and keeps the partial
			// count.
			if(this.private_xllcenter != UNDEF_DOUBLE && string1.length != this.private_ncols ){
				ErrorLog.println("TXTEsriAsciiPointReader::readTxtFile2"+
					" string1.length="+string1.length+" is not "+this.private_ncols );
				return valueLength;
			}
			if(this.private_xllcorner != UNDEF_DOUBLE && string1.length != this.private_ncols ){
				ErrorLog.println("TXTEsriAsciiPointReader::readTxtFile2"+
					" string1.length="+string1.length+" is not "+this.private_ncols );
				return valueLength;
			}
			// maxRetsu and ninzuu_jissoku are used only in the final report of how many columns
			// and rows were actually present.
			if(string1.length > maxRetsu) maxRetsu = string1.length;


			double yy = rect2d.maxY - (cs*ii) - css2;
			//jj番目の0からsize-1まで
			for(int jj=0;jj<string1.length;jj++){
				double zz0 = StringUtil.parseDouble(string1[jj]);
				//NODATAの値は飛ばす
				if( this.is_skip_nodata && Math.abs(zz0-this.private_NODATA_value) < 0.0001 ){
					continue;
				}else{
					double xx = rect2d.minX + (cs*jj) + css2;
					if( pp != null ) pp.processXyz(xx,yy,zz0);

					// The point count and the 3D range are never reset, so they keep growing
					// across repeated reads on the same instance.
					this.private_rect3d.expand(xx,yy,zz0);
					this.private_point_count++;

					valueLength++;
				}
			}
			ninzuu_jissoku++;
		}
		if(reportable != null){
			reportable.report(Reportable.REPORT," 実際に記録されてる値の列数の最大値="+Fmt.insertComma(maxRetsu));
			reportable.report(Reportable.REPORT," 実際に記録されてる値の行数="+Fmt.insertComma(ninzuu_jissoku));
		}

		return valueLength;

	}
	/** ヘッダの1行を読み、2つの文字列に分ける. */
	private String[] readHeaderTwoString(File fileOpen,BufferedReader br,int ii,Reportable reportable) throws IOException {
		// Returns null on end of file, an empty line, a line with no tokens, or a line whose token
		// count is not exactly two. Each null case sends a warning that names line ii.
		String string2 = br.readLine();
		if(string2 == null || string2.length() == 0 ){
			if(reportable !=null )reportable.report(Reportable.WARNING,fileOpen.getAbsolutePath()+" "+ii+"行目が空白です" );
			return null;
		}
		String string1[]= StringUtil.parseSpaceToStrinng(string2);
		if(string1 == null ){
			if(reportable !=null )reportable.report(Reportable.WARNING,fileOpen.getAbsolutePath()+" "+ii+"行目に文字列がありません" );
			return null;
		}else if(string1.length != 2){
			if(reportable !=null )reportable.report(Reportable.WARNING,
				fileOpen.getAbsolutePath()+" "+ii+"行目の文字列「"+string2+"」の文字列数が2ではありません" );
			return null;
		}
		return string1;
	}
	public Rect2d getHeaderRect2d(){

		// Centre example: xllcenter 100.5, cellsize 1 and ncols 4 give minX 100.0 and maxX 104.0.
		// The corner branch uses the corner values directly as minimums.
		if(this.private_xllcenter != UNDEF_DOUBLE ){
		//セルの中心の座標が指定されているので、セルの半分の大きさを引く
			double minX = this.private_xllcenter - (private_cellsize/2.0);
			double minY = this.private_yllcenter - (private_cellsize/2.0);
			double maxX = minX + this.private_cellsize * this.private_ncols;
			double maxY = minY + this.private_cellsize * this.private_nrows;
			return new Rect2d(minX,minY,maxX,maxY);
		}else if(this.private_xllcorner != UNDEF_DOUBLE ){
		//セルの左下のコーナーの座標
			double minX = this.private_xllcorner;
			double minY = this.private_yllcorner;
			double maxX = minX + this.private_cellsize * this.private_ncols;
			double maxY = minY + this.private_cellsize * this.private_nrows;
			return new Rect2d(minX,minY,maxX,maxY);
		}
		ErrorLog.println("TXTEsriAsciiPointReader::getHeaderRect2d unknown");
		return null;
	}
	public double getCellSize(){
		return this.private_cellsize;
	}
	/**
	 * Returns false both for the corner form and for a header that has not been read; only the
	 * second case is logged.
	 */
	public boolean isCenter(){
		if(this.private_xllcenter != UNDEF_DOUBLE )
			return true;
		else if(private_xllcorner != UNDEF_DOUBLE )
			return false;
		else
		ErrorLog.println("TXTEsriAsciiPointReader::isCenter unknown");
		return false;
	}
	public int getPointCount(){
		return this.private_point_count;
	}
	/**
	 * Returns the instance's own Rect3d field, the same object that later reads keep expanding.
	 */
	public Rect3d getRect3dPoint(){
		return this.private_rect3d;
	}

	/**
	 * ESRI AsciiRasterらしいファイルを選択.
	 */
	public static File[] selectEsriAsciiRasterFile(File [] files){
		// Each file gets a fresh reader and a header-only read with no reporter, so file state is
		// not shared. Returns null rather than an empty array when no file passes.
		ArrayList arrayList = new ArrayList(files.length );
		for(int ii = 0 ; ii< files.length ; ii++ ){
			boolean isEast = (new TXTEsriAsciiPointReader()).readTxtFile0(files[ii], true,null,null,null);
			if(isEast) arrayList.add( files[ii] );
		}
		if( arrayList.isEmpty() ) return null;
		else{
			Object[] object2 = arrayList.toArray();
			File[] files2 = new File[object2.length];
			System.arraycopy(object2, 0, files2, 0, object2.length);
			return files2;
		}
	}

}
