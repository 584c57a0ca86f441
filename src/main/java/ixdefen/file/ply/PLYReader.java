/*
 * Loads the vertex element of a PLY point file, in ASCII or little-endian binary form, into a
 * PLYData of PLYVertex points. readPlyFile parses the header through readHeader, which keeps the
 * header lines and stores the column positions of the time and colour properties in fields. It
 * then reads the vertices either from the same text reader or, for binary files, by reopening the
 * file as a byte stream and skipping the header bytes. Both vertex readers can swap X and Y and
 * negate Z. They also fold every colour value into running minima and maxima, which
 * reprotRgbMinMax reports; the colour and intensity ranges live on the instance and are not reset
 * between reads.
 */
package ixdefen.file.ply;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ProgressMonitorInputStream;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.MeasurableReader;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class PLYReader extends MeasurableReader{
	
	/**
	 * Coordinate modes for readPlyFile: 0 keeps the file's axes; 1 swaps X and Y and negates Z, so
	 * a point (1, 2, 3) is stored as (2, 1, -3).
	 */
	public static final int COORDINATE_XYZ_XYZ=0;
	public static final int COORDINATE_XYZ_XY_YX_MINUS_Z=1;
	
	/**
	 * Second header line for ASCII files; it must match the whole line, ignoring case.
	 */
	private static final String FORMAT_ASCII_1_0="format ascii 1.0";
	/**
	 * Binary marker; the second line only has to start with this text, and the case must match.
	 */
	private static final String FORMAT_BINARY_LITTLE_ENDIAN_1_0="format binary_little_endian 1.0";
	
	
	/**
	 * Matched anywhere in a header line, so any line that contains this text ends the header.
	 */
	private static final String END_HEADER="end_header";
	private static final String ELEMENT_VERTEX="element vertex";
	private static final String ELEMENT_COMMENT="comment";
	
	
	/**
	 * Set by readHeader from the type of the x property and used by readVertexBinary to read all
	 * three coordinates as 4-byte floats or 8-byte doubles; a type other than float or double
	 * leaves the previous value in place.
	 */
	private boolean xyz_is_float=true;

	
	/**
	 * Zero-based positions of properties within an ASCII vertex row, or -1 when the header has no
	 * such property; readHeader resets them on each call.
	 */
	private int columnTime=-1;
	private int columnDiffuseRed=-1;
	private int columnDiffuseGreen=-1;
	private int columnDiffuseBlue=-1;
	
	/**
	 * Intensity range stored by the last ASCII read that had an intensity column; -1 marks a range
	 * that was never set.
	 */
	private float intensityMin=-1;
	private float intensityMax=-1;
	
	/**
	 * Running colour minima and maxima over every vertex this instance reads; they start inverted
	 * so the first value read sets both ends.
	 */
	private short rgbMinR=Short.MAX_VALUE;
	private short rgbMinG=Short.MAX_VALUE;
	private short rgbMinB=Short.MAX_VALUE;
	
	private short rgbMaxR=Short.MIN_VALUE;
	private short rgbMaxG=Short.MIN_VALUE;
	private short rgbMaxB=Short.MIN_VALUE;
	
	
	
	
	
	/**
	 * Returns null when the header is rejected, when no vertex array is built, or when an
	 * IOException occurs; an ASCII header that declares zero vertices also gives null, because no
	 * array is made in that case.
	 */
	public PLYData readPlyFile( final File file ,  final int coordinateMode ,  final boolean keepRowString , final Reportable reportable  , final Component component )  {
		
		final String filePath = file.getAbsolutePath();
		
		PLYData plyData = null;
		
		try {
			FileInputStream fileInputStream = new FileInputStream( file );
			
			ProgressMonitorInputStream progressMonitorInputStream = new ProgressMonitorInputStream(component, "リード "+filePath, fileInputStream);
			InputStreamReader inputStreamReader = new InputStreamReader( progressMonitorInputStream );
			// The text reader decodes bytes with the platform default charset; only the header and
			// ASCII rows are read through it.
			BufferedReader in = new BufferedReader( inputStreamReader );
			
		    
			
			PLYHeader plyHeader = readHeader(file, in, reportable );
			if( plyHeader == null ){
				
				
				in.close();
				return null;
				
			}
			
			
			int vertexSize =  plyHeader.getVertexSize() ; 
			
			PLYVertex[] plyVertex = null ;
			
			// In ASCII files the rows follow the header on this same reader, so the reader must
			// stay open until they have been read.
			if( plyHeader.isAscii() ){
				
				if( vertexSize > 0 ){
					plyVertex = readVertexAscii( file , coordinateMode ,  keepRowString , in , plyHeader , vertexSize , reportable );
				}
				in.close();
			}else{
				// Buffered text reading runs ahead of the header, so the binary path reopens the
				// file and skips the header by its byte count instead of continuing from this
				// reader.
				in.close();
				plyVertex = readVertexBinary( file , coordinateMode ,  plyHeader , vertexSize  , reportable , component );
			}
			
			
			String remarks ="";
			
			if( plyVertex != null ){
				
				reportable.reportOpen( file , "vertexの数="+Fmt.insertComma( plyVertex.length ) );
				
				plyData = new PLYData( plyHeader , plyVertex  );
				
				// Copies the stored intensity range into the result unless intensityMin still
				// holds its -1 marker.
				if( intensityMin != -1 && intensityMin != -1 ){							
					plyData.setIntensity( intensityMin , intensityMax );
				}
				
				
				
			}else{
				ErrorLog.println( "PLYReader::readPlyFile plyVertex is null" );
			}
			
		} catch (IOException e) {
			ErrorLog.println( "PLYReader::readPlyFile IOException " + e );	
		}
		
		return plyData;
		
		
	}
	
	
	/**
	 * Reads lines up to end_header and wraps all of them, including the first two, in a PLYHeader
	 * together with the ASCII flag. Returns null with a warning when the first line is not ply,
	 * when the format line is missing or unsupported, or when the stream ends before end_header.
	 */
	private PLYHeader readHeader( final File file , final BufferedReader in ,  final Reportable reportable ){
		
		ArrayList<String> arrayListString = new ArrayList<String>( 100 );
		
		
		String stringLine;
		
		boolean endHeader = false ;
		
		boolean isAscii = true ;
		
		try {
			stringLine = in.readLine() ;
			arrayListString.add( stringLine );
			
			// Resets the column positions before any check, so a rejected header leaves no indices
			// from an earlier file.
			columnTime=-1;
			columnDiffuseRed=-1;
			columnDiffuseGreen=-1;
			columnDiffuseBlue=-1;
			
			if( stringLine == null || stringLine.compareToIgnoreCase( "ply" ) != 0 ){
				reportable.report( Reportable.WARNING , file.getAbsolutePath() + "　最初の３文字が「ply」ではありません" );	
				return null;
			}
			
			
			stringLine = in.readLine() ;
			arrayListString.add( stringLine );
			
			if( stringLine == null ){
				reportable.report( Reportable.WARNING , file.getAbsolutePath() + " 「end_header」がありません" );
				return null;
			}
			if( stringLine.compareToIgnoreCase( FORMAT_ASCII_1_0 )==0 ){
				isAscii = true;
			}else if( stringLine.indexOf( FORMAT_BINARY_LITTLE_ENDIAN_1_0 ) == 0 ){
				isAscii = false;
			}else{
				reportable.report( Reportable.WARNING , file.getAbsolutePath() + "　2行目の「" + stringLine + "」は未対応です" );	
				return null; 
			}
			
			// Index of the keyword in a split line; a property line reads property <type> <name>,
			// so the type is at index 1 and the name at index 2.
			final int WORD_OF_VERTEX_ELEMENT = 0;
			boolean inElementVertex = false;
			// Counts vertex properties in order and gives each recognised name its zero-based
			// position; for example, x, y, z, time gives time column 3.
			int columnProperty=0 ;
			
			while(true)
			{
				stringLine = in.readLine() ;
				
				if( stringLine == null  ){
					
					Chk.wrt( "PLYReader::readHeader stringLine is null" );
					
					break;
				}
				
				arrayListString.add( stringLine );
				
				if ( stringLine.indexOf( END_HEADER ) >= 0  ){
					Chk.wrt( "PLYReader::readHeader columnTime = " + columnTime );
					Chk.wrt( "PLYReader::readHeader columnDiffuseRed = " + columnDiffuseRed );
					Chk.wrt( "PLYReader::readHeader columnDiffuseGreen = " + columnDiffuseGreen );
					Chk.wrt( "PLYReader::readHeader columnDiffuseBlue = " + columnDiffuseBlue );
					
					endHeader = true;
					break;
				}								
				
				// Only a line that starts with element vertex turns on property counting. Once on,
				// it stays on, so property lines of later elements are also counted and matched by
				// name.
				if( stringLine.indexOf( ELEMENT_VERTEX ) == 0 ){
					String [] element = StringUtil.parseSpaceToStrinng( stringLine );
					if( element.length >= 3 ){
						// The third word is the declared vertex count, reported with comma
						// grouping.
						reportable.report( Reportable.REPORT ,  " vertexの数 = " + Fmt.insertComma( StringUtil.parseInt( element[2] ) ) );
					}
					inElementVertex = true;
				}
				
				String [] stringRow = StringUtil.parseSpaceToStrinng(stringLine);
				
				if( stringRow[WORD_OF_VERTEX_ELEMENT].compareToIgnoreCase( "property" ) == 0 ){
					
					if( inElementVertex ){
						
						
						
						Chk.wrt( "PLYReader::readHeader stringRow[2] = " + stringRow[2] );
						
						if( stringRow[2].compareToIgnoreCase( "x" ) == 0 ){
							if( stringRow[1].compareToIgnoreCase( "float" ) == 0 ){
								xyz_is_float = true;
							}
							else if( stringRow[1].compareToIgnoreCase( "double" ) == 0 ){
								xyz_is_float = false;
							}
							else{
								ErrorLog.println( "PLYReader::readHeader not yet support x type = " + stringRow[1] );
							}
						}
						
						
						
						if( stringRow[2].compareToIgnoreCase( "time" ) == 0 ){
							columnTime = columnProperty;
						}								
						// The diffuse_ names and the plain colour names fill the same fields, so
						// whichever appears later in the header wins.
						if( stringRow[2].compareToIgnoreCase( "diffuse_red" ) == 0 ){
							columnDiffuseRed = columnProperty;
						}
						if( stringRow[2].compareToIgnoreCase( "diffuse_green" ) == 0 ){
							columnDiffuseGreen = columnProperty;
						}
						if( stringRow[2].compareToIgnoreCase( "diffuse_blue" ) == 0 ){
							columnDiffuseBlue = columnProperty;
						}
						
						
						
						if( stringRow[2].compareToIgnoreCase( "red" ) == 0 ){
							columnDiffuseRed = columnProperty;
						}
						if( stringRow[2].compareToIgnoreCase( "green" ) == 0 ){
							columnDiffuseGreen = columnProperty;
						}
						if( stringRow[2].compareToIgnoreCase( "blue" ) == 0 ){
							columnDiffuseBlue = columnProperty;
						}
						
						
						
						columnProperty++;
					}
				}			
				
				
				
				
			}
			
			
			
		} catch (IOException e) {
			
			ErrorLog.println( "PLYReader::readHeader IOException " + e );
			
			return null;
		}
		
		if(  endHeader )
		{
			
			// ArrayListをStringの配列へ
			Object [] headerFileString = arrayListString.toArray(); 
			// Copies the Object array returned by toArray into a String array of the same length
			// for PLYHeader.
			String[] stringArray = new String[ headerFileString.length ];
			System.arraycopy( headerFileString, 0,  stringArray , 0 , headerFileString.length );
			
			PLYHeader plyHeader = new PLYHeader( stringArray , isAscii );
			
			Chk.wrt(  "PLYReader::readHeader vertexFormat = " + plyHeader.getVertexFormat() );
			
			
			return plyHeader;
			
		}else{
			reportable.report( Reportable.WARNING , file.getAbsolutePath() + " 「end_header」がありません" );
			
			return null ;
		}
		
		
		
	}
	

	// バックアップのメソッド
	private PLYHeader readHeader_backup( final File file , final BufferedReader in ,  final Reportable reportable ){
		
		// Builds the same kind of result as readHeader with stricter layout rules. Comment lines
		// may only come directly after the format line, and the next line must start with element
		// vertex. Every later property line of at least three words is counted, whichever element
		// it belongs to. Unlike readHeader, it does not set xyz_is_float, does not reset the
		// column fields and does not match the plain red, green and blue names.
		ArrayList<String> arrayListString = new ArrayList<String>( 100 );
		
		
		String stringLine;
		
		boolean endHeader = false ;
		
		boolean isAscii = true ;
		
		try {
			stringLine = in.readLine() ;
			
			if( stringLine.compareToIgnoreCase( "ply" ) != 0 ){
				reportable.report( Reportable.WARNING , file.getAbsolutePath() + "　最初の３文字が「ply」ではありません" );	
				return null;
			}
			arrayListString.add( stringLine );
			
			
			stringLine = in.readLine() ;
			
			if( stringLine.compareToIgnoreCase( FORMAT_ASCII_1_0 )==0 ){
				isAscii = true;
			}else if( stringLine.indexOf( FORMAT_BINARY_LITTLE_ENDIAN_1_0 ) == 0 ){
				isAscii = false;
			}else{
				reportable.report( Reportable.WARNING , file.getAbsolutePath() + "　2行目の「" + stringLine + "」は未対応です" );	
				return null; 
			}
			
			arrayListString.add( stringLine );
			
			
			
			//コメント
			
			stringLine = in.readLine() ;
			// Skips only a run of comment lines that comes immediately after the format line.
			while( stringLine.indexOf( ELEMENT_COMMENT ) == 0 ){
				arrayListString.add( stringLine );
				stringLine = in.readLine() ;
			}
			
			//				format ascii 1.0
			//				element vertex 1294635
			//				property float x
			//				property float y
			//				property float z
			//				element face 0
			//				property list int int vertex_index
			//				end_header
			
			if ( stringLine.indexOf( ELEMENT_VERTEX ) != 0 ){
				reportable.report( Reportable.WARNING , file.getAbsolutePath() + "　3行目の「" + stringLine + "」は未対応です" );
				
				return null;
			}else{
				
				String [] element = StringUtil.parseSpaceToStrinng( stringLine );
				if( element.length >= 3 ){
					reportable.report( Reportable.REPORT ,  " vertexの数 = " + Fmt.insertComma( StringUtil.parseInt( element[2] ) ) );
				}
			}
			
			
			arrayListString.add( stringLine );
			
			
			final int WORD_OF_VERTEX_ELEMENT = 0;
			int columnProperty=0 ;
			
			while(true)
			{
				stringLine = in.readLine() ;
				
				if( stringLine == null  ){
					break;
				}
				
				arrayListString.add( stringLine );
				
				if ( stringLine.indexOf( END_HEADER ) >= 0  ){
					Chk.wrt( "PLYReader::readHeader columnTime = " + columnTime );
					Chk.wrt( "PLYReader::readHeader columnDiffuseRed = " + columnDiffuseRed );
					Chk.wrt( "PLYReader::readHeader columnDiffuseGreen = " + columnDiffuseGreen );
					Chk.wrt( "PLYReader::readHeader columnDiffuseBlue = " + columnDiffuseBlue );
					
					endHeader = true;
					break;
				}				
				
				String [] stringRow = StringUtil.parseSpaceToStrinng(stringLine);
				// Passes over blank or short lines, so only complete property lines advance the
				// column count.
				if( stringRow == null ){
					continue;
				}
				if( stringRow.length < 3 ){
					continue;
				} 
				
				if( stringRow[WORD_OF_VERTEX_ELEMENT].compareToIgnoreCase( "property" ) != 0 )
				{
					continue;
				}
				
				
				
				if( stringRow[2].compareToIgnoreCase( "time" ) == 0 ){
					columnTime = columnProperty;
				}
				
				if( stringRow[2].compareToIgnoreCase( "diffuse_red" ) == 0 ){
					columnDiffuseRed = columnProperty;
				}
				if( stringRow[2].compareToIgnoreCase( "diffuse_green" ) == 0 ){
					columnDiffuseGreen = columnProperty;
				}
				if( stringRow[2].compareToIgnoreCase( "diffuse_blue" ) == 0 ){
					columnDiffuseBlue = columnProperty;
				}
				
				
				columnProperty++;
				
			}
			
			
			
		} catch (IOException e) {
			
			ErrorLog.println( "PLYReader::readHeader IOException " + e );
			
			return null;
		}
		
		if(  endHeader )
		{
			
			// ArrayListをStringの配列へ
			Object [] headerFileString = arrayListString.toArray(); 
			String[] stringArray = new String[ headerFileString.length ];
			System.arraycopy( headerFileString, 0,  stringArray , 0 , headerFileString.length );
			
			PLYHeader plyHeader = new PLYHeader( stringArray , isAscii );
			
			Chk.wrt(  "PLYReader::readHeader vertexFormat = " + plyHeader.getVertexFormat() );
			
			
			return plyHeader;
			
		}else{
			reportable.report( Reportable.WARNING , file.getAbsolutePath() + " 「end_header」がありません" );
			
			return null ;
		}
		
		
		
	}
	
	/**
	 * Reads vertexSize text rows, taking x, y and z from the first three words and the other
	 * values from the column positions found by readHeader plus the intensity column the header
	 * reports. At an early end of file it stops, leaves the remaining entries null and logs the
	 * shortfall; an IOException returns null.
	 */
	private PLYVertex[] readVertexAscii( final File file , int coordinateMode , final boolean keepRowString , final BufferedReader in , final PLYHeader plyHeader  ,  final int vertexSize ,  final Reportable reportable ) 
	{
		Chk.wrt("PLYReader::readVertexAscii　keepRowString="+keepRowString );
		
		int columnIntensity = plyHeader.getColumnIntensity();
		
		// The local range starts at the infinities so the first intensity sets both ends; it is
		// copied to the fields only when an intensity column exists.
		float intensityMin=Float.POSITIVE_INFINITY;
		float intensityMax=Float.NEGATIVE_INFINITY;
		
		PLYVertex [] vertex = new PLYVertex[ vertexSize  ];
		int countRead = 0;
		
		
		try {
			for( int ii = 0 ; ii < vertexSize ; ii++ ){
				
				String stringLine = in.readLine();
				if( stringLine == null ){
					ErrorLog.println( "PLYReader::readVertexAscii null string0 ii=" + ii + " vertexSize=" + vertexSize );
					break;
				}
				
				
				String[] stringRow = StringUtil.parseSpaceToStrinng( stringLine );
				
				double coordX = StringUtil.parseDouble( stringRow[ 0 ] ); 
				double coordY = StringUtil.parseDouble( stringRow[ 1 ] );
				double coordZ = StringUtil.parseDouble( stringRow[ 2 ] );
				
				// XとYを入れ替え、Zを反転
				if( coordinateMode == PLYReader.COORDINATE_XYZ_XY_YX_MINUS_Z ){			
					
					double temp = coordX;
					coordX = coordY;
					coordY = temp;
					
					coordZ = - coordZ;
				}
				
				
				// タイム　
				double timeValue;
				// Time values are taken as seconds, so 1.5 becomes 1500 milliseconds for the date
				// text; the time is reported only for the first and last rows.
				if( columnTime  >= 0 ){
					timeValue = StringUtil.parseDouble( stringRow[ columnTime ] );
					
					if( (ii==0)  || (ii==vertexSize-1 )  ){
						long millis = (long)(timeValue*1000);
						Chk.wrt("PLYReader::readVertexAscii stringA=[" + new Date( millis ).toString() + "]" );
						String stringB =  Util.getDateTimeSting( millis , true );
						Chk.wrt("PLYReader::readVertexAscii stringB=[" + stringB + "]" );
						
						if( reportable != null ){
							if( ii == 0 ){
								reportable.report( Reportable.REPORT ,  " 始点 time " + stringB );	
							}else{
								reportable.report( Reportable.REPORT ,  " 終点 time " + stringB );	
							}							
						}
					}
					
					
				}else{
					// Marks a missing time with PLYVertex.TIME_UNDEFINED.
					timeValue = PLYVertex.TIME_UNDEFINED ;
				}
				
				
				// -1 stands for no intensity when the header has no intensity column.
				float intensityValue = -1;
				if( columnIntensity >= 0 ){
					intensityValue = StringUtil.parseFloat( stringRow[ columnIntensity ] );
				
					if( intensityValue < intensityMin ){
						intensityMin = intensityValue;
					}
					if( intensityValue > intensityMax ){
						intensityMax = intensityValue;
					}
				}
				
				
				
				// RGB
				short rgbR = -1;
				short rgbG = -1;
				short rgbB = -1;
				
				// A colour component stays -1 unless its column is present, which
				// PLYVertex.hasColor reads as no colour. The values must be integer text, because
				// Short.parseShort throws NumberFormatException otherwise.
				if( columnDiffuseRed >= 0 ){
					rgbR = Short.parseShort( stringRow[ columnDiffuseRed ] );
					
					if( rgbR < rgbMinR ){
						rgbMinR = rgbR;
					}
					if( rgbR > rgbMaxR ){
						rgbMaxR = rgbR;
					}
					
				}
				
				if( columnDiffuseGreen >= 0 ){
					rgbG = Short.parseShort( stringRow[ columnDiffuseGreen ] );
					
					if( rgbG < rgbMinG ){
						rgbMinG = rgbG;
					}
					if( rgbG > rgbMaxG ){
						rgbMaxG = rgbG;
					}
				}
				
				if( columnDiffuseBlue >= 0 ){
					rgbB = Short.parseShort( stringRow[ columnDiffuseBlue ] );
					if( rgbB < rgbMinB ){
						rgbMinB = rgbB;
					}
					if( rgbB > rgbMaxB ){
						rgbMaxB = rgbB;
					}
				}
				
				
				
				// Keeps the raw line only on request; PLYVertex.writeToFile and getStringArray
				// work from it.
				vertex[ ii ] = new PLYVertex( coordX , coordY , coordZ , intensityValue , timeValue , rgbR , rgbG , rgbB , keepRowString? stringLine : null  );
				
				countRead++;
			}
		} catch (IOException e) {
			
			ErrorLog.println( "PLYReader::readVertexAscii IOException " + e );	
			
			return null;
		}
		
		Chk.wrt( "PLYReader::readVertexAscii countRead=" + Fmt.insertComma( countRead ) );
		// A shortfall is only logged; the array is still returned at its full size.
		if( countRead != vertexSize ){
			ErrorLog.println( "PLYReader::readVertexAscii not match countRead=" + countRead + " vertexSize=" + vertexSize );
		}
		
		
		if( columnIntensity >= 0  ){		
			Chk.wrt( "PLYReader::readVertexAscii minIntensity = " + intensityMin );
			Chk.wrt( "PLYReader::readVertexAscii maxIntensity = " + intensityMax );
			
			this.intensityMin = intensityMin;
			this.intensityMax = intensityMax;
		}
		
		return vertex;
		
	}
	
	
	/**
	 * Reads vertexSize records from a fresh byte stream after skipping the header's byte count,
	 * line endings included. The first three properties are taken to be x, y and z, read as floats
	 * or doubles according to xyz_is_float. Each later property is read by its kind or skipped by
	 * its byte count. A missing file or a read error, including a file shorter than its records,
	 * prints the stack trace and returns null.
	 */
	private PLYVertex[] readVertexBinary( final File file , final int coordinateMode , final PLYHeader plyHeader  ,  final int vertexSize ,  final Reportable reportable , Component component ) 
	{
		Chk.wrt("PLYReader::readVertexBinary　vertexSize = " + Fmt.insertComma( vertexSize ) );
		
		boolean keepRowString=false;
		
		Chk.wrt("PLYReader::readVertexBinary　keepRowString = "+keepRowString );
		
		plyHeader.getColumnIntensity();
		
		PLYVertex [] vertex = new PLYVertex[ vertexSize  ];
		int countRead = 0;
		
		
        FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream( file );
			
			BufferedInputStream bufferedInputStream;
			// Without a component, no progress monitor is shown.
			if( component != null ){
				ProgressMonitorInputStream progressMonitorInputStream = new ProgressMonitorInputStream(component, "リード "+file.getName(), fileInputStream);
				bufferedInputStream = new BufferedInputStream( progressMonitorInputStream  );
			}else{
				bufferedInputStream = new BufferedInputStream( fileInputStream  );
			}
			
			
			DataInputStream in = new DataInputStream( bufferedInputStream );
			
			
			int headerSizeByteWithCRLF = plyHeader.getHeaderSizeByteWithCRLF();
			
			Chk.wrt( "PLYReader::readVertexBinary　header size = " +  headerSizeByteWithCRLF );
			byte byteHeader;
			
			// Consumes the header byte by byte so the stream sits on the first vertex record.
			for(int ii=0 ; ii < headerSizeByteWithCRLF ; ii++  ){
				byteHeader = in.readByte();
				byte [] byteTemp = new byte[1];
				byteTemp[0] = byteHeader;
				Chk.wrt( "PLYReader::readVertexBinary header ii=" + ii + " " + new String( byteTemp  )  );
			}
			
			double coordX;
			double coordY;
			double coordZ;
			
			float intensityValue;
			double timeValue;
			short rgbR;
			short rgbG;
			short rgbB;
			
			
			PLYProperty[] property = plyHeader.getPropertyVertex();
			
			for( int ii = 0 ; ii < vertexSize ; ii++ ){
				
				if( xyz_is_float ){
					coordX =  Util.readLittleEndianFloat( in  );
					coordY =  Util.readLittleEndianFloat( in  );
					coordZ =  Util.readLittleEndianFloat( in  );
				}else{
					coordX =  Util.readLittleEndianDouble( in  );
					coordY =  Util.readLittleEndianDouble( in  );	
					coordZ =  Util.readLittleEndianDouble( in  );
				}
				
				
				
				// XとYを入れ替え、Zを反転
				if( coordinateMode == PLYReader.COORDINATE_XYZ_XY_YX_MINUS_Z ){							
					double temp = coordX;
					coordX = coordY;
					coordY = temp;
					
					coordZ = - coordZ;
				}
				
				if( ii<=2 ){
					Chk.wrt( "PLYReader::readVertexBinary ii=" + ii + " coordX = " + coordX  );
					Chk.wrt( "PLYReader::readVertexBinary ii=" + ii + " coordY = " + coordY );
					Chk.wrt( "PLYReader::readVertexBinary ii=" + ii + " coordZ = " + coordZ );
				}
			
				// Resets the values for each vertex, so a property absent from the header leaves
				// its marker: -1, or TIME_UNDEFINED for time.
				intensityValue = -1;
				timeValue = PLYVertex.TIME_UNDEFINED;
				rgbR = -1;
				rgbG = -1;
				rgbB = -1;
				byte byteValue = -1;
				
				
				
				// Starts at index 3 because x, y and z were read above; properties must be
				// consumed in header order to keep the byte stream aligned.
				for( int jj = 3 ; jj < property.length ; jj++ ){
					
					
					// Intensity is always read as a 4-byte float and time as an 8-byte double,
					// whatever types the header declares.
					if( property[ jj ].isIntensity() ){
						intensityValue =  Util.readLittleEndianFloat( in  );	
					}else if( property[ jj ].isTime() ){
						timeValue =  Util.readLittleEndianDouble( in  );
					}else if( property[ jj ].isRgbRed() ){
						// Colour bytes are read unsigned, so each value falls in the range 0 to
						// 255.
						rgbR   =   (short)Util.readUnsignedByte( in  );
						if( rgbR < rgbMinR ){
							rgbMinR = rgbR;
						}
						if( rgbR > rgbMaxR ){
							rgbMaxR = rgbR;
						}
						
					}else if( property[ jj ].isRgbGreen() ){
						rgbG   =  (short)Util.readUnsignedByte( in  );

						if( rgbG < rgbMinG ){
							rgbMinG = rgbG;
						}
						if( rgbG > rgbMaxG ){
							rgbMaxG = rgbG;
						}
						
					}else if( property[ jj ].isRgbBlue() ){
						rgbB   =  (short)Util.readUnsignedByte( in  );
						
						
						if( rgbB < rgbMinB ){
							rgbMinB = rgbB;
						}
						if( rgbB > rgbMaxB ){
							rgbMaxB = rgbB;
						}
						
						
					}else{
						// 未使用のプロパティは読み飛ばす
						int byteCount = property[ jj ].getByteCount();
						
						
						
						// Skips a property this reader does not use by reading and dropping its
						// bytes.
						for(int kk=0 ; kk < byteCount ; kk++  ){
							byteValue = in.readByte();
						}
						
					}
					
					
					
					
				}
				
				
				vertex[ ii ] = new PLYVertex( coordX , coordY , coordZ , intensityValue , timeValue , rgbR, rgbG, rgbB , null );
				
				countRead++;
			}
			
			in.close();
		}catch (FileNotFoundException e) {
			
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			
			e.printStackTrace();
			return null;
		}
		
		
		Chk.wrt( "PLYReader::readVertexBinary countRead=" + Fmt.insertComma( countRead ) );
		if( countRead != vertexSize ){
			ErrorLog.println( "PLYReader::readVertexBinary not match countRead=" + countRead + " vertexSize=" + vertexSize );
		}
		
		return vertex;
		
	}
	
	/**
	 * Reports a channel's range only when some value of that channel has been read. With none, the
	 * maximum stays at Short.MIN_VALUE and the minimum at Short.MAX_VALUE, so the checks fail. The
	 * ranges cover every read this instance has made.
	 */
	public void reprotRgbMinMax( final Reportable reportable ){
		
		if( rgbMaxR >= 0 ){
			if( rgbMinR < 256 ){
				reportable.report( Reportable.REPORT ,  "全点の範囲 R = " + rgbMinR + " ～ " + rgbMaxR );
			}
		}
		
		if( rgbMaxG >= 0 ){
			if( rgbMinG < 256 ){
				reportable.report( Reportable.REPORT ,  "全点の範囲 G = " + rgbMinG + " ～ " + rgbMaxG );
			}
		}
		
		if( rgbMaxB >= 0 ){
			if( rgbMinB < 256 ){
				reportable.report( Reportable.REPORT ,  "全点の範囲 B = " + rgbMinB + " ～ " + rgbMaxB );
			}
		}
		
		
	}

}
