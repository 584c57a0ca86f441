/*
 * Writes point data as PLY files and reports failures to an optional Reportable instead of
 * throwing. One overload lets a PLYData object write its own content. The other builds an ASCII
 * header for vertex formats 1 and 2 and writes each vertex as formatted x, y, z followed by that
 * vertex's own row text from column 3 on, publishing progress through a MeasurableAction when one
 * is given. Both overloads check the stream's error flag after closing it and return false if it
 * is set.
 */
package ixdefen.file.ply;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import ixdefen.swing.MeasurableAction;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class PLYWriter {
	/** フィールドのスペース区切り文字列 */
	private static final String SEPARATOR=" ";
	/** 小数位を6桁 */
	private static final int DECIMAL_PLACE_6=6;
	
	public static boolean writePlyFile(PLYData plyData,File file,Reportable reportable) {
		try {
			FileOutputStream fos=new FileOutputStream(file);
			BufferedOutputStream bos=new BufferedOutputStream(fos);
			PrintStream st=new PrintStream(bos);
			// PLYData writes header and body itself; its result is passed back unless the stream
			// shows an error afterwards.
			boolean isSuccess=plyData.writeToFile(file, st,reportable);//書き込み
			// Closing flushes the buffer first, so the checkError call afterwards also sees
			// failures from that final flush; PrintStream records write errors in this flag rather
			// than throwing them.
			st.close();
			if(st.checkError()) {
				if(reportable!=null) reportable.report(Reportable.WARNING,file.getAbsolutePath()+"保存でエラーが発生しました");
				return false;
			}
			return isSuccess;
		}
		catch(FileNotFoundException fnfe) {
			if(reportable!=null) reportable.report(Reportable.WARNING,file.getAbsolutePath()+"を保存のため開くことができません");
			return false;
		}
		catch(IOException ioe) {
			if(reportable!=null) reportable.report(Reportable.WARNING,file.getAbsolutePath()+"保存でエラーが発生しました");
			return false;
		}
	}


	/**
	 * PLYを書き出す（vertexFormat=1,2のみ対応）
	 * @param header　書き出すPLYのヘッダ
	 * @param plyVertex　書き出す点列
	 * @param file　書き出すファイル
	 * @param measurableAction　進捗表示用（nullも可）
	 * @param reportable　報告先
	 * @return　書き出しが成功したか
	 */
	public static boolean writePlyFile(PLYHeader header,PLYVertex[] plyVertex,File file,
			MeasurableAction measurableAction,Reportable reportable) {
		int vertexFormat=header.getVertexFormat();
		// Formats 1 and 2 share the validation and row-writing code below; only their header lines
		// differ.
		switch(vertexFormat) {
			case 1:
			case 2:
				if(plyVertex==null||plyVertex.length==0) {
					ErrorLog.println("PLYWriter::writePlyFile null plyVertex0");
					return false;
				}
				// Points read without their row text (binary PLY) have no columns after z to write.
				if(plyVertex[0].getStringArray()==null) {
					if(reportable!=null) reportable.report(Reportable.WARNING,file.getAbsolutePath()+"への保存は未対応です");
					return false;
				}
				try {
					FileOutputStream fos=new FileOutputStream(file);
					BufferedOutputStream bos=new BufferedOutputStream(fos);
					PrintStream ps=new PrintStream(bos);
					switch(vertexFormat) {
						case 1:
							ps.println("ply");
							ps.println("format ascii 1.0");
							ps.println("element vertex "+plyVertex.length);//ヘッダに点数を書き込む
							ps.println("property double x");
							ps.println("property double y");
							ps.println("property double z");
							ps.println("property float roll");
							ps.println("property float pitch");
							ps.println("property float yaw");
							ps.println("property double time");
							ps.println("end_header");
							break;
						case 2:
							ps.println("ply");
							ps.println("format ascii 1.0");
							ps.println("element vertex "+plyVertex.length);//ヘッダに点数を書き込む
							ps.println("property double x");
							ps.println("property double y");
							ps.println("property double z");
							ps.println("property float intensity");
							ps.println("property double time");
							ps.println("end_header");
							break;
						default:
							ErrorLog.println("PLYWriter::writePlyFile not yet support vertexFormat="+vertexFormat);
							ps.close();
							return false;
					}
					//点列を書き込む
					if(measurableAction!=null) measurableAction.measureCountAll=plyVertex.length;
					// measureCountAll and measureCountCurrent are plain fields set for the
					// progress display; for 3 vertices the current count takes 0, 1, 2.
					for(int i=0;i<plyVertex.length;++i) {
						if(measurableAction!=null) measurableAction.measureCountCurrent=i;
						PLYVertex vertex=plyVertex[i];
						// Only x, y and z are reformatted to 6 decimals, so coordinates changed in
						// memory (for example by PLYVertexUtil.rotate) reach the file, while the
						// remaining columns are copied as text.
						String lineStr= ""+Fmt.fmt(vertex.x,DECIMAL_PLACE_6);
						lineStr+=SEPARATOR;
						lineStr+=Fmt.fmt(vertex.y,DECIMAL_PLACE_6);
						lineStr+=SEPARATOR;
						lineStr+=Fmt.fmt(vertex.z,DECIMAL_PLACE_6);
						String [] strArray=vertex.getStringArray();
						// Index 3 onward of the row text are the columns after z; e.g.
						// ["1","2","3","0.5","12.0"] writes the formatted position followed by "
						// 0.5 12.0". How many columns are copied comes from the row text, not from
						// the header's property list.
						for(int j=3;j<strArray.length;++j) {
							lineStr+=SEPARATOR;
							lineStr+=strArray[j];
						}
						ps.println(lineStr);
					}
					ps.close();
					if(ps.checkError()) {
						if(reportable!=null) reportable.report(Reportable.WARNING,file.getAbsolutePath()+"保存でエラーが発生しました");
						return false;
					}
					// The success message carries the vertex count with thousands separators from
					// Fmt.insertComma.
					reportable.reportSave(file,"ポイント数="+Fmt.insertComma(plyVertex.length));
					return true;
				} catch (FileNotFoundException e) {
					if(reportable!=null) reportable.report(Reportable.WARNING,file.getAbsolutePath()+"を保存のため開くことができません");
					return false;
				} catch (IOException e) {
					if(reportable!=null) reportable.report(Reportable.WARNING,file.getAbsolutePath()+"保存でエラーが発生しました");
					return false;
				}
			default:
				reportable.report(Reportable.WARNING,file.getAbsolutePath()+"への保存は未対応です");
				return false;
		}
	}
	
}
