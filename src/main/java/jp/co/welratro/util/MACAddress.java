/*
 * Reads this machine's hardware addresses and compares them with address strings used for
 * licensing. getMacAddressWithSpace is the single source of local addresses: it returns them as
 * space-separated hex bytes, deduplicated and sorted, or null when none qualify.
 * getMacAddressForLicense joins those addresses, with spaces removed, into one '|'-separated
 * string. isMatchForLicense splits such a string and tests each entry against the current
 * addresses, and isMatchSimple does the same for a comma-separated list. The public methods log
 * and return false or null when given null or empty input.
 */
package jp.co.welratro.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

public class MACAddress {

	/**
	 * ライセンス用文字列で複数の MAC アドレスを区切る記号
	 */
	private static final char VERTIACAL_BAR_FOR_LICENSE = '|';

	/**
	 * 簡便なマック・アドレスのチェックをする
	 * コンマ区切りのいずれかがこのPCのMACアドレスと一致すればtrue
	 */
	public static boolean isMatchSimple(String string1) {

		int ii, jj;

		if(string1 == null || string1.length()==0) {
			ErrorLog.println("MACAddress::isMatchSimple null string");
			return false;
		}

		String[] string_array1 = StringUtil.parseCommaToString(string1);
		if(string_array1 == null || string_array1.length==0) {
			ErrorLog.println("MACAddress::isMatchSimple cannot separate [" + string1 + "]");
			return false;
		}

		String string2;
		String[] string_array2 = new String[string_array1.length];
		// Both the listed entries and the local addresses pass through StringUtil.removeSpace
		// before the case-insensitive comparison, so they are compared in the same form.
		for(ii = 0; ii < string_array1.length; ii++) {
			string2 = StringUtil.removeSpace(string_array1[ii]);
			string_array2[ii] = string2;
		}

		String[] string_array_pc = getMacAddressWithSpace();
		if(string_array_pc == null) {
			ErrorLog.println("MACAddress::isMatchSimple null macAddres0");
			return false;
		}

		String[] string_array_pc1 = new String[string_array_pc.length];

		String string1_pc;
		for(ii = 0; ii < string_array_pc.length; ii++) {
			string1_pc = StringUtil.removeSpace(string_array_pc[ii]);
			string_array_pc1[ii] = string1_pc;
		}

		// Every listed entry is tried against every local address, and the first pair that is
		// equal ignoring case returns true.
		for(ii = 0; ii < string_array2.length; ii++) {
			for(jj = 0; jj < string_array_pc1.length; jj++) {
				if(string_array2[ii].compareToIgnoreCase(string_array_pc1[jj]) == 0) {
					Chk.wrt("MACAddress::isMatchSimple match for string2=[" + string_array2[ii] + "]");
					return true;
				}
			}
		}

		ErrorLog.println("MACAddress::isMatchSimple not match [" + string1 + "]");

		return false;
	}

	/**
	 * ライセンスファイルの作成時に必要となるマック・アドレスの配列を
	 * マックアドレスに含まれる空白を削除したもののみを
	 * 区切り文字として"|"バーチカル・バーを使い文字列１つとして返す
	 * 返す直前にコンソールにも表示
	 *
	 * @return MacアドレスをMacアドレス１つ１つの空白を除去した文字列を"|"バーチカル・バーで区切った１つの文字列
	 */
	public static String getMacAddressForLicense() {

		String[] mac_address_list = getMacAddressWithSpace();

		if(mac_address_list == null) {
			ErrorLog.println("MACAddress::getMacAddressForLicense null string");
			return null;
		}
		// Sorting keeps the joined order stable for a given set of addresses.
		Arrays.sort(mac_address_list);

		String string1 = "";

		// A bar goes between entries but not after the last, so two addresses A and B give "A|B".
		for (int ii=0; ii<mac_address_list.length; ii++) {
			string1 = string1 + StringUtil.removeSpace(mac_address_list[ii]);
			if (ii<mac_address_list.length-1) {
				string1 = string1 + VERTIACAL_BAR_FOR_LICENSE;
			}
		}

		Chk.wrt("MACAddress::getMacAddressForLicense string1=[" + string1 + "]");

		return string1;
	}

	/**
	 * 有効なマック・アドレス配列を返す
	 * ループバック、ポイント・ツー・ポイント、仮想インタフェースは除く
	 *
	 * @return ＭＡＣアドレスの配列
	 */
	public static String[] getMacAddressWithSpace() {

		HashSet<String> hashSet1 = new HashSet<String>();

		boolean flag_address_valid;
		NetworkInterface network_interface;
		byte mac_address[];

	    try {
	      Enumeration<NetworkInterface> enumeration1 = NetworkInterface.getNetworkInterfaces();

	      while (enumeration1.hasMoreElements())   {
	        network_interface = enumeration1.nextElement();
	        // An interface is kept only when it is not loopback, not point-to-point and not
	        // virtual, and also reports a non-empty hardware address.
	        flag_address_valid = true;

	        String string1 = "";

	        if (network_interface.isLoopback())  {
	        	string1 = string1 + " 1";
	        	flag_address_valid = false;
	        } else {
	        	string1 = string1 + " 0";
	        }

	        if (network_interface.isPointToPoint())  {
	          string1 = string1 + " 1";
	        	flag_address_valid = false;
	        }else {
	        	string1 = string1 + " 0";
	        }

	        if (network_interface.isVirtual())  {
	          string1 = string1 + " 1";
	        	flag_address_valid = false;
	        }else {
	        	string1 = string1 + " 0";
	        }

	        String string2 = "";
	        mac_address = network_interface.getHardwareAddress();

	        if (mac_address != null) {
	          // Each byte is printed as two uppercase hex digits plus a space; %X on a negative
	          // Byte prints its unsigned value, so -1 shows as FF.
	          for (byte b : mac_address)
	            string2 = string2 + String.format("%02X ", b);
	        }

	        if(flag_address_valid && string2.length()>0) {
	        	string2 = StringUtil.removeLastSpace(string2);

	        	// The set drops an address reported by more than one interface, so each appears
	        	// once.
	        	if(!hashSet1.contains(string2)) hashSet1.add(string2);
	        }
	      }

	    } catch (SocketException socketException) {
	    	// A SocketException, including one thrown by the flag queries inside the loop, ends
	    	// the enumeration; addresses already gathered are still returned.
	    	Chk.wrt("MACAddress::getMacAddressWithSpace\u3000SocketException");
	    }

	    // null rather than an empty array signals that no usable address was found, and each
	    // caller here checks for it.
	    if(hashSet1.isEmpty()) {
	    	ErrorLog.println("MACAddress::getMacAddressWithSpace hashSet is empty");
	    	return null;
	    }

	    Object[] object0 = hashSet1.toArray();

	    String[] string0 = new String[object0.length];

	    System.arraycopy(object0, 0, string0, 0, object0.length);
	    Arrays.sort(string0);

	    return string0;
	}

    /**
     * マック・アドレス文字列を渡して
     * このPCのマック・アドレスと一致するものがあるかのチェックをする
     * 文字列中の複数のマック・アドレス区切り記号は VERTIACAL_BAR_FOR_LICENSE
     * @param string1 マック・アドレス文字列
     * @return あったときtrue;なきときfalse
     */
    public static boolean isMatchForLicense(String string1){

		if(string1 == null || string1.length()==0) {
			ErrorLog.println("MACAddress::isMatchForLicense null stringFile0");
			return false;
		}

		String[] string_array_file = StringUtil.parseAnyToString(
				string1, Character.toString(VERTIACAL_BAR_FOR_LICENSE));

		if(string_array_file == null || string_array_file.length==0) {
			ErrorLog.println("MACAddress::isMatchForLicense cannot separate [" + string1 + "]");
			return false;
		}

		String[] string_array_pc = getMacAddressWithSpace();
		if(string_array_pc == null) {
			ErrorLog.println("MACAddress::getMacAddressForLicense null stringPc0");
			return false;
		}

		String[] string_array_pc1 = new String[string_array_pc.length];

		String string1_pc;
		// Local addresses lose their spaces to match the form getMacAddressForLicense writes; the
		// entries parsed from string1 are compared exactly as parsed.
		for(int ii = 0; ii < string_array_pc.length; ii++) {
			string1_pc = StringUtil.removeSpace(string_array_pc[ii]);
			string_array_pc1[ii] = string1_pc;
		}

		for(int ii = 0; ii < string_array_file.length; ii++) {
			for(int jj = 0; jj < string_array_pc1.length; jj++) {

				if(string_array_file[ii].compareToIgnoreCase(string_array_pc1[jj]) == 0) {
					Chk.wrt("MACAddress::isMatchForLicense match ii=" + ii + " jj=" + jj + " " + string_array_file[ii]);
					return true;
				}
			}
		}

		Chk.wrt("MACAddress::isMatchForLicense not match for " + string1);

		return false;
	}

    /**
     * ハードウェア情報に自動で記帳される内容か否かのチェックをする
     * "|" を含めばtrue、"-" を含めばfalse、それ以外はtrue
     */
	public static boolean isHardwareProfileMacAddress(String string1) {

		if(string1 == null) {
			ErrorLog.println("MACAdress::isHardwareProfileMacAddress string is null");
			return false;
		}
		if(string1.length() == 0) {
			ErrorLog.println("MACAdress::isHardwareProfileMacAddress string length is zero");
			return false;
		}

	    // indexOf > 0 ignores a match at index 0, so "|AB" skips this branch and "-AB" skips the
	    // next one, and both reach the final return true; "A|B" gives true and "A-B" gives false.
	    if(string1.indexOf('|') > 0) {
	    	return true;
	    }
	    else if(string1.indexOf('-') > 0) {
	    	return false;
	    } else {
	    	Chk.wrt("MACAdress::isHardwareProfileMacAddress string=[" + string1 + "]");
	    }

		return true;
	}
}
