/*
 * Checks, per product option, whether this machine's licence is still valid against a CSV table
 * fetched from a remote location, and reports the outcome. isValid picks the table by option key,
 * reads it with CSVData.read, finds the first row whose host name and hardware profile (or MAC
 * address) match this machine, and turns that row's status cell into one of the STATUS_CODE
 * values. A matching row with an 8-digit status also records its number in the shared lastDate
 * field. canMessageUpdate reads lastDate later, so it only gives a real answer after isValid has
 * run. Any failure to fetch or parse the table ends in STATUS_CODE_OK.
 */
package ixdefen.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import jp.co.welratro.util.MACAddress;

import ixdefen.file.csv.CSVData;

public class ValidLic
{
	/**
	 * Cell positions within a table row; a row is used only when it has at least four cells, so
	 * all four indexes are present.
	 */
	private static final int COLUMN_0_COMPUTER_NAME		= 0;
	private static final int COLUMN_1_HARDWARE_PROFILE	= 1;
	private static final int COLUMN_2_STATUS			= 2;
	private static final int COLUMN_4_REASON			= 3;
	
	/**
	 * Per-option table locations; isValid's switch picks one of these by option key, and keys with
	 * no entry here are never checked.
	 */
	private static final String URL_CSV_T = "https://www.product-support.example/info/Valid_CSV_T.csv";
	private static final String URL_DEM_V = "https://www.product-support.example/info/Valid_DEM_V.csv";
	private static final String URL_DM_P = "https://www.product-support.example/info/Valid_DM_P.csv";
	private static final String URL_DM_E = "https://www.product-support.example/info/Valid_DM_E.csv";
	private static final String URL_DM_W = "https://www.product-support.example/info/Valid_DM_W.csv";
	private static final String URL_DXF_S = "https://www.product-support.example/info/Valid_DXF_S.csv";
	private static final String URL_DXF_T = "https://www.product-support.example/info/Valid_DXF_T.csv";
	private static final String URL_FGD_C = "https://www.product-support.example/info/Valid_FGD_C.csv";
	private static final String URL_GML_T = "https://www.product-support.example/info/Valid_GML_T.csv";
	private static final String URL_GC3D_PRO = "https://www.product-support.example/info/Valid_GC3D_PRO.csv";
	private static final String URL_GC3D_TIN = "https://www.product-support.example/info/Valid_GC3D_TIN.csv";
	private static final String URL_IMG_W = "https://www.product-support.example/info/Valid_IMG_W.csv";
	private static final String URL_LEM_T = "https://www.product-support.example/info/Valid_LEM_T.csv";
	private static final String URL_JPGIS_C = "https://www.product-support.example/info/Valid_JPGIS_C.csv";
	private static final String URL_JPGIS_M = "https://www.product-support.example/info/Valid_JPGIS_M.csv";
	private static final String URL_JPGIS_S = "https://www.product-support.example/info/Valid_JPGIS_S.csv";
	private static final String URL_JPGIS_T = "https://www.product-support.example/info/Valid_JPGIS_T.csv";
	private static final String URL_LF2_P = "https://www.product-support.example/info/Valid_LF2_P.csv";
	private static final String URL_LF2_O = "https://www.product-support.example/info/Valid_LF2_O.csv";
	private static final String URL_LSR_S = "https://www.product-support.example/info/Valid_LSR_L.csv";
	private static final String URL_NTS_R = "https://www.product-support.example/info/Valid_NTS_R.csv";
	private static final String URL_SE_0 = "https://www.product-support.example/info/Valid_SE_0.csv";
	private static final String URL_SIMA_LF2 = "https://www.product-support.example/info/Valid_SIMA_LF2.csv";
	private static final String URL_SHP_C = "https://www.product-support.example/info/Valid_SHP_C.csv";
	private static final String URL_SHP_D = "https://www.product-support.example/info/Valid_SHP_D.csv";
	private static final String URL_SHP_E = "https://www.product-support.example/info/Valid_SHP_E.csv";
	private static final String URL_SHP_T = "https://www.product-support.example/info/Valid_SHP_T.csv";

	/**
	 * Status cells are matched exactly with compareTo, so the case and spelling must match these
	 * strings.
	 */
	private static final String STATUS_STRING_INVALID		= "invalid";
	private static final String STATUS_STRING_OK			= "OK";
	
	/**
	 * Results of isValid: OK also covers every case where no decision could be made, INVALID a row
	 * marked invalid, and DATE a passed expiry number.
	 */
	static final int STATUS_CODE_OK = 0;
	static final int STATUS_CODE_INVALID = 1;
	static final int STATUS_CODE_DATE = 2;
	
	private static final String FILE_INVALID = "lastFolderTmp.txt";
	
	/**
	 * Expiry number from the last matching row whose status was an 8-digit integer; it is never
	 * reset, so it keeps that value across later isValid calls, and 0 means none was ever read.
	 */
	private static int lastDate = 0;
	/**
	 * Returns STATUS_CODE_INVALID or STATUS_CODE_DATE only when a matching row says so, writing
	 * the reason to rpt; every other path, including I/O errors and no matching row, returns
	 * STATUS_CODE_OK.
	 */
	static int isValid(int optKey, int date, Reportable rpt)
	{
		BufferedReader in = null ;
		try {
			
			URL url = null;
			
			// Keys without a case leave url null, which the next check turns into an immediate OK.
			switch(optKey) {
			
				case 3 :
					url = new URL(URL_CSV_T);
					break;
				case 7 :
					url = new URL(URL_DEM_V);
					break;
				case 9 :
					url = new URL(URL_DM_E);
					break;
				case 11 :
					url = new URL(URL_DM_P);
					break;
				case 13 :
					url = new URL(URL_DM_W);
					break;
				case 15 :
					url = new URL(URL_DXF_S);
					break;
				case 16 :
					url = new URL(URL_DXF_T);
					break;
				case 17 :
					url = new URL(URL_FGD_C);
					break;
				case 19 :
					url = new URL(URL_GC3D_PRO);
					break;
				case 20 :
					url = new URL(URL_GC3D_TIN);
					break;
				case 21 :
					url = new URL(URL_GML_T);
					break;
				case 25 :
					url = new URL(URL_IMG_W);
					break;
				case 26 :
					url = new URL(URL_JPGIS_C);
					break;
				case 28 :
					url = new URL(URL_JPGIS_M);
					break;
				case 29 :
					url = new URL(URL_JPGIS_S);
					break;
				case 30 :
					url = new URL(URL_JPGIS_T);
					break;
				case 35 :
					url = new URL(URL_LF2_O);
					break;
				case 36 :
					url = new URL(URL_LF2_P);
					break;
				case 33 :
					url = new URL(URL_LEM_T);
					break;
				case 39 :
					url = new URL(URL_LSR_S);
					break;
				case 42 :
					url = new URL(URL_NTS_R);
					break;
				case 44 :
					url = new URL(URL_SE_0);
					break;
				case 48 :
					url = new URL(URL_SIMA_LF2);
					break;
				case 53 :
					url = new URL(URL_SHP_C);
					break;
				case 54 :
					url = new URL(URL_SHP_D);
					break;
				case 55 :
					url = new URL(URL_SHP_E);
					break;
				case 62 :
					url = new URL(URL_SHP_T);
					break;
			}
			
			// Options with no table are treated as valid without any network access.
			if(url == null) return STATUS_CODE_OK;
			
			InputStream is = url.openStream();
			InputStreamReader isr = new InputStreamReader(is);
			in = new BufferedReader(isr);
			
			Vector table = CSVData.read(in, rpt);
			// An unreadable table is logged and treated as valid rather than blocking the user.
			if(table == null) {
				Chk.wrt("ValidLic::isValid table is null");
				return STATUS_CODE_OK;
			}
			
			// Three local identity values: computerName is the value from
			// Native.getHardWareProfile, macAddress may be null, and machineName is the host name
			// matched against column 0.
			String computerName = Native.getHardWareProfile();
			String macAddress = MACAddress.getMacAddressForLicense();
			String machineName = Util.getHostName();
			
			int size = table.size();
			Chk.wrt("ValidLic::isValid table size = " + Fmt.insertComma(size));
			
			// Scanning starts at index 2, so the first two rows are never matched; the first row
			// that passes every filter decides the result and ends the loop.
			for(int i = 2 ; i < size ; ++ i) {
				
				Vector row = (Vector)table.get(i);
				// Short rows are skipped so that reading the reason cell at index 3 cannot go out
				// of range.
				if(row.size() < 4) continue;
				String tgtMachineName = (String)row.get(COLUMN_0_COMPUTER_NAME);
				if(tgtMachineName == null) continue;
				// Host names must match exactly, case included, before the second column is looked
				// at.
				if(machineName.compareTo(tgtMachineName) != 0) continue;
				
				String tgtComputerName = (String)row.get(COLUMN_1_HARDWARE_PROFILE);
				if(tgtComputerName == null) continue;
				
				// When the second column is in MAC-address form and no local MAC can be read, the
				// comparison is skipped and the row matches on host name alone.
				if(MACAddress.isHardwareProfileMacAddress(tgtComputerName)) {//MACアドレス形式のときは
					if(macAddress != null) {//MacAddressが取得可能な場合のみ比較する
						if(macAddress.compareTo(tgtComputerName) != 0) continue;
					}
				}else {
					if(computerName.compareTo(tgtComputerName) != 0) continue;
				}
				
				String status = (String)row.get(COLUMN_2_STATUS);
				// A matched row with no status counts as valid.
				if(status == null) return STATUS_CODE_OK;
				
				//無効
				if(status.compareTo(STATUS_STRING_INVALID) == 0) {
					
					// The warning shows the hardware profile value, even when the row was matched
					// by MAC address.
					rpt.report(Reportable.WARNING, "コンピューター名[" + machineName + "]"
							+ " ハードウェアプロフィール[" + computerName + "]は以下の理由で無効になっています");
					
					// An empty or missing reason is shown as an unknown-reason marker instead of
					// blank brackets.
					String reason = (String)row.get(COLUMN_4_REASON);
					if(reason == null || reason.length() == 0) {
						rpt.report(Reportable.WARNING, "【不明】");
					}else {
						rpt.report(Reportable.WARNING, "【" + reason + "】");
					}
					return STATUS_CODE_INVALID;
				}
				//有効
				else if(status.compareTo(STATUS_STRING_OK) == 0) {
					
					//無効情報ファイルを削除
					AppLic.removeInvalidFile();
					// An explicit OK row also removes the saved invalid-state file through AppLic
					// before returning.
					return STATUS_CODE_OK;
				}
				//有効期限日付チェック
				else if((status.length() == 8) && StringUtil.isIntegerNumber(status)) {
					// The status is stored in lastDate before the comparison, so canMessageUpdate
					// sees it even when this call returns OK.
					lastDate = StringUtil.parseInt(status);
					// A date equal to the stored number still passes: status 12345678 with date
					// 12345678 falls through to OK, while date 12345679 returns STATUS_CODE_DATE.
					if(date > lastDate) {
						
						rpt.report(Reportable.WARNING, "コンピューター名[" + machineName + "]"
								+ " ハードウェアプロフィール[" + computerName + "]は以下の理由で無効になっています");
						
						String reason = (String)row.get(COLUMN_4_REASON);
						if(reason == null || reason.length() == 0) {
							// With no reason in the row, an expiry row gets a default message
							// about the maintenance contract running out.
							rpt.report(Reportable.WARNING, "【保守契約期限切れ】期限が切れる前のバージョンをインストールしてください");
						}else {
							rpt.report(Reportable.WARNING, "【" + reason + "】");
						}
						return STATUS_CODE_DATE;
					}
				}
				
				//一致した行で判定を終える
				return STATUS_CODE_OK;
			}
			
		} catch ( MalformedURLException ex ) {
			// Both errors are only logged; control falls to the final return, so an unreachable
			// table never blocks the user.
			Chk.wrt("ValidLic::isValid MalformedURLException");
		} catch ( IOException ex ) {
			Chk.wrt("ValidLic::isValid IOException");
		} finally {
			 try {
				 // Closing in finally releases the connection on every path, including the early
				 // returns inside the loop.
				 if(in != null) in.close();
			 } catch (IOException e) { }
		}
		
		// Reached when no row matches or an exception was caught.
		return STATUS_CODE_OK;
	}
	
	/**
	 * 有効期限日付が取得されていない、または
	 * 指定日付が有効期限日付以内の場合は true を返す
	 */
	public static final boolean canMessageUpdate(int date)
	{
		// lastDate is set only by isValid, so calling this first always returns true.
		if(lastDate == 0) return true;//有効期限日付を取得できなかった場合
		
		// With lastDate 12345678, date 12345678 gives true and 12345679 gives false.
		if(date <= lastDate) {
			return true;
		}
		
		return false;
	}
}
