/*
 * Checks whether a newer release exists for a product option and returns its update message lines.
 * getUpdateMessage maps the option key to a remote text resource whose first line is an integer
 * version number and whose remaining lines are the message. The message is returned only when that
 * number is greater than the caller's current version and at least one message line follows. Every
 * other outcome, including unknown keys and I/O errors, gives null, so callers need only check for
 * null.
 */
package ixdefen.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class VersionInfo
{
	/**
	 * Per-option version text locations, picked by the switch in getUpdateMessage.
	 */
	private static final String URL_CSV_T = "http://www.product-support.example/info/CSV_T_Version.txt";
	private static final String URL_DEM_C = "http://www.product-support.example/info/DEM_C_Version.txt";
	private static final String URL_DEM_I = "http://www.product-support.example/info/DEM_I_Version.txt";
	private static final String URL_DEM_V = "http://www.product-support.example/info/DEM_V_Version.txt";
	private static final String URL_DEM_Y = "http://www.product-support.example/info/DEM_Y_Version.txt";
	private static final String URL_DM_E = "http://www.product-support.example/info/DM_E_Version.txt";
	private static final String URL_DM_F = "http://www.product-support.example/info/DM_F_Version.txt";
	private static final String URL_DM_P = "http://www.product-support.example/info/DM_P_Version.txt";
	private static final String URL_DM_W = "http://www.product-support.example/info/DM_W_Version.txt";
	private static final String URL_DXF_S = "http://www.product-support.example/info/DXF_S_Version.txt";
	private static final String URL_DXF_T = "http://www.product-support.example/info/DXF_T_Version.txt";
	private static final String URL_FGD_C = "http://www.product-support.example/info/FGD_C_Version.txt";
	private static final String URL_GML_T = "http://www.product-support.example/info/GML_T_Version.txt";
	private static final String URL_GC3D_PRO = "http://www.product-support.example/info/GC3D_PRO_Version.txt";
	private static final String URL_GC3D_TIN = "http://www.product-support.example/info/GC3D_TIN_Version.txt";
	private static final String URL_IMG_W = "http://www.product-support.example/info/IMG_W_Version.txt";
	private static final String URL_LEM_T = "http://www.product-support.example/info/LEM_T_Version.txt";
	private static final String URL_LF2_F = "http://www.product-support.example/info/LF2_F_Version.txt";
	private static final String URL_LF2_T = "http://www.product-support.example/info/LF2_T_Version.txt";
	private static final String URL_LF2_P = "http://www.product-support.example/info/LF2_P_Version.txt";
	private static final String URL_LF2_O = "http://www.product-support.example/info/LF2_O_Version.txt";
	private static final String URL_LSR_S = "http://www.product-support.example/info/LSR_S_Version.txt";
	private static final String URL_NTS_R = "http://www.product-support.example/info/NTS_R_Version.txt";
	private static final String URL_SE_0 = "http://www.product-support.example/info/SE_0_Version.txt";
	private static final String URL_SIMA_LF2 = "http://www.product-support.example/info/SIMA_LF2_Version.txt";
	private static final String URL_SHP_C = "http://www.product-support.example/info/SHP_C_Version.txt";
	private static final String URL_SHP_D = "http://www.product-support.example/info/SHP_D_Version.txt";
	private static final String URL_SHP_E = "http://www.product-support.example/info/SHP_E_Version.txt";
	private static final String URL_SHP_T = "http://www.product-support.example/info/SHP_T_Version.txt";
	
	private static final String URL_JPGIS_T = "http://www.product-support.example/info/JPGIS_T_Version.txt";
	private static final String URL_JPGIS_C = "http://www.product-support.example/info/JPGIS_C_Version.txt";
	private static final String URL_JPGIS_M = "http://www.product-support.example/info/JPGIS_M_Version.txt";
	private static final String URL_JPGIS_S = "http://www.product-support.example/info/JPGIS_S_Version.txt";

	
	/**
	 * Returns the message lines after the version line, or null when there is no newer version, no
	 * message, no known resource or no readable resource.
	 */
	public static ArrayList getUpdateMessage(int optKey, int currentVersion)
	{
		String urlString = null;
		
		// This switch covers more keys than ValidLic's; any key not listed is logged and returns
		// null before any network access.
		switch(optKey) {
			
			case 3 :
				urlString = (URL_CSV_T);
				break;
			case 4 :
				urlString = (URL_DEM_C);
				break;
			case 6 :
				urlString = (URL_DEM_I);
				break;
			case 7 :
				urlString = (URL_DEM_V);
				break;
			case 8 :
				urlString = (URL_DEM_Y);
				break;
			case 10 :
				urlString = (URL_DM_F);
				break;
			case 9 :
				urlString = (URL_DM_E);
				break;
			case 11 :
				urlString = (URL_DM_P);
				break;
			case 13 :
				urlString = (URL_DM_W);
				break;
			case 15 :
				urlString = (URL_DXF_S);
				break;
			case 16 :
				urlString = (URL_DXF_T);
				break;
			case 17 :
				urlString = (URL_FGD_C);
				break;
			case 19 :
				urlString = (URL_GC3D_PRO);
				break;
			case 20 :
				urlString = (URL_GC3D_TIN);
				break;
			case 21 :
				urlString = (URL_GML_T);
				break;
			case 25 :
				urlString = (URL_IMG_W);
				break;
			case 34 :
				urlString = (URL_LF2_F);
				break;
			case 35 :
				urlString = (URL_LF2_O);
				break;
			case 36 :
				urlString = (URL_LF2_P);
				break;
			case 37 :
				urlString = (URL_LF2_T);
				break;
			case 33 :
				urlString = (URL_LEM_T);
				break;
			case 39 :
				urlString = (URL_LSR_S);
				break;
			case 42 :
				urlString = (URL_NTS_R);
				break;
			case 44 :
				urlString = (URL_SE_0);
				break;
			case 48 :
				urlString = (URL_SIMA_LF2);
				break;
			case 53 :
				urlString = (URL_SHP_C);
				break;
			case 54 :
				urlString = (URL_SHP_D);
				break;
			case 55 :
				urlString = (URL_SHP_E);
				break;
			case 62 :
				urlString = (URL_SHP_T);
				break;
			case 26 :
				urlString = (URL_JPGIS_C);
				break;
			case 28 :
				urlString = (URL_JPGIS_M);
				break;
			case 29 :
				urlString = (URL_JPGIS_S);
				break;
			case 30 :
				urlString = (URL_JPGIS_T);
				break;
			default :
				Chk.wrt("VersionInfo::getUpdateMessage not yet optKey=" + optKey);
				return null;
		}
		
		BufferedReader in = null ;
		try {
			
			// The whole resource is read line by line, so the reader stays open until the last
			// line or an early return.
			URL url = new URL ( urlString );
			InputStream is = url.openStream();
			InputStreamReader isr = new InputStreamReader(is);
			in = new BufferedReader(isr);
			String line = null;
			// The first line must be a plain integer; a missing, empty or non-numeric first line
			// means no update information.
			line = in.readLine();
			if(line == null) return null;
			if(line.length() == 0) return null;
			if( ! StringUtil.isIntegerNumber(line)) return null;
			// Only a strictly greater published number counts: published 105 with current 104
			// returns the message, while current 105 or 106 returns null.
			if(currentVersion >= StringUtil.parseInt(line)) return null;
			
			// Every remaining line is kept as-is, empty lines included, up to the end of the
			// stream.
			ArrayList list = new ArrayList(10);
			while((line = in.readLine()) != null) {
				list.add(line);
			}
			
			// A newer version with no message lines is treated as no update.
			if(list.size() == 0) return null;
			
			return list;//更新情報がある場合
			
		} catch ( MalformedURLException ex ) {
			// Both errors are only logged, and control falls through to the null return at the
			// end.
			Chk.wrt("VersionInfo::getUpdateMessage MalformedURLException");
		} catch ( IOException ex ) {
			Chk.wrt("VersionInfo::getUpdateMessage IOException");
		} finally {
			 try {
				 // Closing in finally releases the connection on every path, including the early
				 // null returns.
				 if(in != null) in.close();
			 } catch (IOException e) { }
		}
		
		return null;//更新情報なし
	}
}
