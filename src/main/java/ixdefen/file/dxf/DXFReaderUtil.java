/*
 * Loads DXF drawings into DXFData objects, either from one file or from every file that
 * DXFFileUtil.listupDxfFiles returns for a folder, and stops at the first file that fails. Each
 * file goes through a DXFReader, which can be watched by a Monitor spawned on a Swing owner frame,
 * and is read with a five-degree block threshold. Format errors, parsing errors, running out of
 * memory and cancellation all become a null result. Package-level helpers look at the first lines
 * of a file: one checks for the binary sentinel, one checks for a $DWGCODEPAGE of ANSI_932, and
 * one maps $ACADVER codes to small integers.
 */
package ixdefen.file.dxf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import javax.swing.JFrame;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class DXFReaderUtil{
	// fileOrFolder is File OR Folder
	public static DXFData[] readDxfFile(boolean isSingleFile , File fileOrFolder,Reportable report,
										 JFrame owner){
		// A null argument is logged and gives null rather than an empty array, so callers must
		// treat null as failure in both modes.
		if(null==fileOrFolder){
			ErrorLog.println("DXFReaderUtil::readDxfFile fileOrFolder is null");
			return null;
		}
		if(isSingleFile){
			// single file mode
			File file=fileOrFolder;
			DXFData data=DXFReaderUtil.readDxfFile(file,report,owner);
			if(null==data)return null;
			// The open is reported only after a successful read, and with no extra message.
			report.reportOpen(file,null);
			DXFData[] results=new DXFData[1];
			results[0]=data;
			return results;
		}else{
			File folder=fileOrFolder;
			if(!folder.exists()){
				report.report(Reportable.WARNING,"フォルダ["+folder.getAbsolutePath()+"]がありません");
				return null;
			}
			// listupDxfFiles decides which files in the folder count as DXF; a null list from it
			// ends the call with null.
			File[] files=DXFFileUtil.listupDxfFiles(folder,report);
			if(null==files)return null;
			// There is one slot per listed file, and a failed read returns at once, so a non-null
			// result never holds null entries.
			DXFData[] results=new DXFData[files.length];
			for(int i=0;i<files.length;i++){
				results[i]=DXFReaderUtil.readDxfFile(files[i],report,owner);
				// One failed file throws away everything read so far, even though the earlier
				// files were already reported open.
				if(null==results[i])
					return null;
				report.reportOpen(files[i],null);
			}
			return results;
		}
	}
	/**
	 * With no report and no owner, no progress Monitor is shown and no out-of-memory warning can
	 * be sent.
	 */
	public static DXFData readDxfFile(File file){
		return readDxfFile(file,null,null);
	}
	public static DXFData readDxfFile(File file,Reportable report){
		return readDxfFile(file,report,null);
	}
	public static DXFData readDxfFile(File file,Reportable report,JFrame owner){
		if(null==file){
			ErrorLog.println("DXFReaderUtil::readDxfFile file is null");
			return null;
		}
		// isFile rejects both missing paths and directories, and the path is logged in either
		// case.
		if(!file.isFile()){
			ErrorLog.println("DXFReaderUtil::readDxfFile not File "+
										 file.getAbsolutePath());
			return null;
		}
		
		DXFReader reader=new DXFReader();
		// The Monitor is bound to the reader and spawned only when an owner frame is given, so
		// calls without a frame read with no progress window.
		if(owner!=null) {
			Monitor mon=new Monitor(reader,file.getAbsolutePath());
			mon.spawn(owner);
		}
		try{
			// 5.0 degrees becomes about 0.0873 radians, which is passed as the block threshold.
			double blockThresholdInRadian=Math.toRadians(5.0);
			DXFData datax=reader.readDxfFileAscii(file.getAbsolutePath(),true,
												  blockThresholdInRadian,null,report,true);
			try {
				// A read that was cancelled returns null even if the reader produced data.
				if(reader.isCanceled()) {
					return null;
				}
				if (datax != null)
					return datax;
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}catch(IncorrectFormatException e){
			e.printStackTrace();
			return null;
		}catch(ParsingErrorException e){
			e.printStackTrace();
			return null;
		}catch(OutOfMemoryError e){
			System.gc();
			if(report!=null) {
				report.report(Reportable.WARNING,"メモリ不足で処理を中断しました");
				report.report(Reportable.SEPARATOR,null);
			}
			return null;
		}
	}
	// true when the first line marks a binary DXF file
	static boolean isBinaryDxf(String path,Reportable report){
		// The test is a case-insensitive match on the prefix of the first line, so text after the
		// sentinel does not matter; an empty file or a shorter first line gives false.
		final String BINDXF="AutoCAD Binary DXF";
		try{
			FileInputStream  fin=new FileInputStream(path);
			InputStreamReader sr=new InputStreamReader(fin);
			LineNumberReader lr=new LineNumberReader(sr);
			String string=lr.readLine();
			boolean ret_bin=false;
			if(string!=null && string.length()>=BINDXF.length() && 
			   string.substring(0,BINDXF.length()).compareToIgnoreCase(BINDXF)==0)
				ret_bin=true;
			lr.close();
			return ret_bin;
	    }catch (FileNotFoundException e) {
			// Both failures send a warning and count as not binary.
			report.report(Reportable.WARNING,"ファイル「"+path+"」が見つかりません");
			e.printStackTrace();
			return false;
	    }catch(IOException e){
			report.report(Reportable.WARNING,"ファイル「"+path+"」のリードで何らかの問題が発生しました");
			e.printStackTrace();
			return false;
	    }
	}
	
	static boolean isShiftJIS(String filename,Reportable report){
		
 	    File file=new File(filename);
 	    if(!file.exists()){
 		    ErrorLog.println("DXFReaderUtil::isShiftJIS no file "+
 									    file.getAbsolutePath());
		    return false;
	    }

	    BufferedReader br=null;
	    try{
		    FileReader  fr=new FileReader(file);
		    br=new BufferedReader(fr);

		    // "$DWGCODEPAGE"
		    //  3
		    //ANSI_932
		    String key="$DWGCODEPAGE";
		    String val="ANSI_932";
		    // At most ten pairs of group-code and value lines are scanned, so the header variable
		    // must appear near the start of the file.
		    for(int i=0;i<10;i++){
			    String s1=br.readLine();
			    String s2=br.readLine();

			    String string1=StringUtil.removeFirstSpace(s1);
			    String string2=StringUtil.removeFirstSpace(s2);
			    // This matches a code line starting with 9 followed by a line starting with the
			    // key, for example "  9" then "$DWGCODEPAGE" once leading spaces are stripped.
			    if(string1.indexOf("9")==0&&string2.indexOf(key)==0){
				    String s3=br.readLine(); // 3
				    String s4=br.readLine(); // val ANSI_932

				    String string3=StringUtil.removeFirstSpace(s3);
				    String string4=StringUtil.removeFirstSpace(s4);

				    // Group code 3 followed by a value starting with ANSI_932 gives true; any
				    // other value is only written to Chk, and scanning goes on with the next pair.
				    if(string3.indexOf("3")==0){
					    if(string4.indexOf(val)==0){
						    if(report!=null)
							    report.reportOpen(file,key+"="+
									                    val+"(ShiftJIS)");
						    return true;
					    }else{
						    Chk.wrt("DXFReaderUtil::isShiftJIS string3 = ["+
 										    string4+"]");
					    }
				    }
				}
			}
	    }catch(FileNotFoundException e){
	    }catch(IOException ie){
	    }finally{
		    if(br!=null){
			    try{
				    br.close();
			    }catch(IOException e){
				    e.printStackTrace();
			    }
		    }
	    }
	    // Read errors and no matching header within the scanned lines both end here with false.
	    return false;
	}
	
	final static int readDxfVersion(String filename,Reportable report,boolean isPrintMessage){
		// 9 is the fallback returned for a missing file, for an unknown code, or when no $ACADVER
		// is found in the scanned lines.
		int ret_version=9; // 初期値
	    File file=new File(filename);
 	    if(!file.exists()){
 		    ErrorLog.println("DXFReaderUtil::readDxfVersion no file "+
							 file.getAbsolutePath());
		    return ret_version;
	    }
		BufferedReader br=null;
		try{
		    FileReader  fr=new FileReader(file);
		    br=new BufferedReader(fr);
		    //9
		    //$ACADVER
		    //  1
		    //AC1018    
		    String key="$ACADVER";
		    // Ten pairs are scanned, and a null value line stops the scan at end of file.
		    for(int i=0;i<10;i++){
			    String s1=br.readLine();
			    String s2=br.readLine();
			    if(s2==null)break; // ファイルの終わり

			    String string1=StringUtil.removeFirstSpace(s1);
			    String string2=StringUtil.removeFirstSpace(s2);
			    if(string1.indexOf("9")==0&&string2.indexOf(key)==0){
				    String s3=br.readLine(); // 1
				    String s4=br.readLine(); // val AC1018

				    String string3=StringUtil.removeFirstSpace(s3);
				    String string4=StringUtil.removeFirstSpace(s4);

				    // With group code 1, the value is reported if isPrintMessage is set, then
				    // mapped by prefix to its last two digits, so AC1018 gives 18 and AC1009 gives
				    // 9.
				    if(string3.indexOf("1")==0){
					    if(report!=null&&isPrintMessage)
						    report.reportOpen(file,key+"="+
												string4);
					    if(string4.indexOf("AC1009")==0){
							return ret_version=9;
					    }else if(string4.indexOf("AC1012")==0){
							return ret_version=12;
					    }else if(string4.indexOf("AC1014")==0){
							return ret_version=14;
					    }else if(string4.indexOf("AC1015")==0){
							return ret_version=15;
					    }else if(string4.indexOf("AC1018")==0){
							return ret_version=18;
					    }else if(string4.indexOf("AC1021")==0){
							return ret_version=21;
					    }else if(string4.indexOf("AC1024")==0){
							return ret_version=24;
					    }else if (string4.indexOf("AC1027")==0){
							return ret_version=27;
						}else if (string4.indexOf("AC1032")==0){
							return ret_version=32;
						}else{
							// An unrecognised code is logged and scanning continues, so 9 is
							// returned unless a later pair matches.
							ErrorLog.println("DXFReaderUtil::readDxfVersion not yet ["+string4+"]");
						}
				    }
				}
			}
	    }catch(FileNotFoundException e){
	    }catch(IOException ie){
	    }finally{
		    if(br!=null){
			    try{
				    br.close();
			    }catch(IOException e){
				    e.printStackTrace();
			    }
		    }
	    }
	    return ret_version;
	}
}
