/*
 * Holds the folder, application and company names as static values. initialize stores the given
 * application name and then lets command-line options -folderName=, -applicationName= and
 * -companyName= override any of the three. Arguments that do not start with '-' are joined with a
 * space to the preceding option, so values containing spaces survive shell splitting.
 */
package ixdefen.util;

import java.util.ArrayList;

/************************************************************
 *	アプリ情報
 * 		－フォルダ名　引数でセット可
 * 		－アプリ名　　引数でセット可
 * 		－会社名      引数でセット可
 ************************************************************/
public class AppInfo {

	//	コマンドラインの引数
	private static final String ARG_FOLDER_NAME = "-folderName=";
	private static final String ARG_APPLICATION_NAME = "-applicationName=";
	private static final String ARG_COMPANY_NAME = "-companyName=";

	//	パラメータ
	public static String folderName
		= "ExampleVendor";
	public static String applicationName;
	public static String companyName
		= "有限会社エグザンプル";

	public static final void initialize(String appName,String args[]){
		applicationName = appName;
		if(args==null || args.length==0){
			return;
		}else{
			//	文字列を引数やスペースで切り出し
			ArrayList arrayList = new ArrayList(args.length);
			// The first argument always starts a token. For example, ["-companyName=A", "B",
			// "-folderName=C"] becomes "-companyName=A B" and "-folderName=C".
			String w = args[0];
			for(int ix=1;ix<args.length;ix++){
				if(args[ix].charAt(0)=='-'){
					arrayList.add(w);
					w = args[ix];
				}else{
					w = w + " " + args[ix];
				}
			}
			arrayList.add(w);
			int n = arrayList.size();// 実数
			for(int ix=0;ix<n;ix++){
				w=(String)arrayList.get(ix);
				// A match at index 0 means the token starts with the option prefix; the rest of
				// the token is the value. A token matching no prefix is ignored.
				if(w.indexOf(ARG_FOLDER_NAME) == 0){
					folderName = w.substring(ARG_FOLDER_NAME.length(),w.length());
					Chk.wrt("AppInfo::initialize set folderName=["
							+ folderName + "]");
				}else if(w.indexOf(ARG_APPLICATION_NAME) == 0){
					applicationName
						= w.substring(
							ARG_APPLICATION_NAME.length(),w.length());
					Chk.wrt("AppInfo::initialize set applicationName=["
							+ applicationName + "]");
				}else if(w.indexOf(ARG_COMPANY_NAME) == 0){
					companyName = w.substring(ARG_COMPANY_NAME.length(),w.length());
					Chk.wrt("AppInfo::initialize set companyName=["
							+ companyName + "]");
				}
			}
		}
	}

	//------------------------------------------
	//	public static final
	//------------------------------------------
	public static final String getFolderName(){
		return folderName;
	}
	public static final String getApplicationName(){
		return applicationName;
	}
	public static final String getCompanyName(){
		return companyName;
	}
}
