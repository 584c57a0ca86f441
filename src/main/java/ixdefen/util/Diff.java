/*
 * Compares two text files line by line, reports through Chk.wrt, and returns true only when every
 * line matches and both files end together. With diff_exit set, it stops at the first differing
 * line; otherwise it keeps reporting differences until more than 100 have been seen. readLine
 * drops line terminators, so differences in line endings alone do not count.
 */
package ixdefen.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/** 簡易ファイル比較。<br>
*/
public class Diff {
	public static final boolean diff(String file1,String file2,boolean diff_exit){
		try {
			FileReader fr1 = new FileReader(file1);
			FileReader fr2 = new FileReader(file2);
			BufferedReader br1 = new BufferedReader(fr1);
			BufferedReader br2 = new BufferedReader(fr2);
			int count = 0;
			boolean different = false;
			String ss,tt;
			for(int i=1; ; i++) {
				ss=br1.readLine();
				tt=br2.readLine();
				// Ending together is checked before either single end, so identical files reach
				// the success message.
				if(ss == null && tt == null) {
					Chk.wrt("ファイル["+file1+"]と["+file2+"]は同じです");
					break;
				}
				if(ss == null) {
					Chk.wrt("ファイル["+file1+"]が先に終わりました");
					different = true;
					break;
				}
				if(tt == null) {
					Chk.wrt("ファイル["+file2+"]が先に終わりました");
					different = true;
					break;
				}
				if(ss.compareTo(tt) != 0) {
					Chk.wrt("ファイル["+file1+"]と["+file2+"]は"+i+"行で異なります");
					Chk.wrt(file1+" ["+ss+"]");
					Chk.wrt(file2+" ["+tt+"]");
					different = true;
					if(diff_exit) {
						break;
					} else {
						count++;
						// Stops after the 101st differing line has been reported.
						if (count > 100) {
							break;
						}
					}
				}
			}
			br1.close();
			br2.close();
			return !different;
		} catch (FileNotFoundException ee) {
			Chk.wrt("ファイル["+file1+"]または["+file2+"]が見つかりません");
			ee.printStackTrace();
			return false;
		} catch (IOException ee) {
			ee.printStackTrace();
			return false;
		}
	}

}
