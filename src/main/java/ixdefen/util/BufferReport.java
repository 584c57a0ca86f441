/*
 * Collects report messages in an in-memory buffer, separating them with newlines and skipping null
 * messages. toString returns the collected text, or an empty string when no message went through
 * the report methods.
 */
package ixdefen.util;

import java.io.File;
import java.net.URL;

//		バッファ使用のレポート
public class BufferReport implements Reportable{
	private StringBuffer sb = new StringBuffer();//出力保存
	/**
	 * Set by the first report call so later messages get a leading newline.
	 */
	private boolean hasString;
	@Override
	public void report(String m){
		if(m != null){
			if(hasString){
				sb.append("\n");
			}else{
				hasString = true;// 最初のみ区切り文字なし
			}
			sb.append(m);//バッファに保存
		}
	}
	@Override
	public void report(int sentaku,String m){
		if(m != null){
			if(hasString){
				sb.append("\n");
			}else{
				hasString = true;// 最初のみ区切り文字なし
			}
			sb.append(m);//バッファに保存
		}
	}
	// 指定数のタブで字下げして追加する
	@Override
	public void report(int sentaku,int hazime,String str){
		if(str != null){
			if(hasString){
				sb.append("\n");
			}else{
				hasString = true;// 最初のみ区切り文字なし
			}
			// Indents by hazime tabs; for example, 2 produces "\t\tstr".
			for(int ix=0;ix<hazime;ix++){
				sb.append("\t");
			}
			sb.append(str);//バッファに保存
		}
	}
	//	フィードバック 最終行	
	@Override
	public void showLastRow(){
		// nop
	}
	@Override
	public void reportOpen(File f,String m){
		String r = "リード " + f.getAbsolutePath();
		if(m != null){
			r = r + " " + m;
		}
		// Appends without a leading newline and leaves hasString unchanged.
		sb.append(r);//バッファに保存
	}
	@Override
	public void reportOpen(URL u,String m){
		// The address is rebuilt from protocol, host and file; the port is not included.
		String a = u.getProtocol() + "://" + u.getHost() + "/" + u.getFile();
		String r = "リード " + a;
		if(m != null){
			r = r + " " + m;
		}
		sb.append(r);//バッファに保存
	}
	@Override
	public void reportSave(File f,String m){
		String r = "保存 " + f.getAbsolutePath();
		if(m != null){
			r = r + " " + m;
		}
		sb.append(r);//バッファに保存
	}
	@Override
	public String toString(){
		if(hasString){
			return sb.toString();
		}else{
			return "";
		}
	}
}
