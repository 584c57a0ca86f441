/*
 * Turns a map sheet name into a SheetInfo holding the upper-cased sheet name, the sheet's
 * rectangle and its map level. createSheetInfo0 slides a two-character window over the input until
 * it finds a pair from "01" to "19". It hands everything from that pair onward to
 * createSheetInfoWithPrefix, which drops the pair and calls createSheetInfoFromSuffix. The suffix
 * parser starts from a 40000 by 30000 block named by two letters and narrows it with
 * level-specific codes, one character at a time. The first pair whose suffix parses sets the
 * coordinate system number; if none does, the result is null.
 */
package ixdefen.util;

import ixdefen.geometry.Rect2d;

/**
 * Name, coordinate system and rectangle of a single map sheet.
 */
public class SheetInfo
{
	/**
	 * Stays 0 unless createSheetInfo0 finds a matching pair and a suffix that parses, and then
	 * holds the value parsed from that pair.
	 */
	private int coordSystemNumber = 0;
	/**
	 * Holds only the upper-cased characters the parser accepted, so any trailing characters it
	 * never reads are left out of the name.
	 */
	private String sheetName = "";
	/**
	 * Built step by step in createSheetInfoFromSuffix: each level sets the min corner and then max
	 * = min + that level's cell size.
	 */
	private Rect2d rect2dSheet;
	private int mapLevel;
	/**
	 * Set only when a 2500 name carries a further quarter digit, which shrinks the rectangle to
	 * 1000 by 750.
	 */
	private boolean part4For2500 = false;

	/**
	 * Stores the rectangle reference it is given. The coordinate system number and the 2500 flag
	 * are set afterwards through the private setters.
	 */
	SheetInfo(String aName, Rect2d rect2dSheet, int mapLevel) {
		this.sheetName = aName;
		this.rect2dSheet = rect2dSheet;
		this.mapLevel = mapLevel;
	}
	private void setCoordSystemNumber(int i) { this.coordSystemNumber = i; }

	private void setPart4For2500True() { this.part4For2500 = true; }
	/**
	 * Returns the result of clone() rather than the stored reference.
	 */
	public Rect2d getSheetRect() { return (Rect2d) this.rect2dSheet.clone(); }

	/**
	 * Public entry point. The string must not be null, because length() is called on it straight
	 * away. Worked example at mapLevel 5000: for "09LE12" the pair "09" matches at position 0 and
	 * the suffix "LE12" is parsed. 'L' gives Y -60000..-30000 and 'E' gives X 0..40000. Row '1'
	 * adds 24000, giving Y -36000..-33000, and column '2' adds 8000, giving X 8000..12000. The
	 * result is named "LE12" with coordinate system 9.
	 */
	public static SheetInfo createSheetInfo0(String string, int mapLevel)
	{
		int length = string.length();
		// Checks every pair of adjacent characters from left to right. A string of length 0 or 1
		// skips the loop and reaches the log and null return below.
		for( int indexBeg = 0, indexEnd = 1; indexEnd < length; indexBeg++, indexEnd++) {
			String str = string.substring(indexBeg, indexBeg+2);
			if( str.compareTo("01")==0||str.compareTo("02")==0||str.compareTo("03")==0||str.compareTo("04")==0||
				str.compareTo("05")==0||str.compareTo("06")==0||str.compareTo("07")==0||str.compareTo("08")==0||
				str.compareTo("09")==0||str.compareTo("10")==0||str.compareTo("11")==0||str.compareTo("12")==0||
				str.compareTo("13")==0||str.compareTo("14")==0||str.compareTo("15")==0||str.compareTo("16")==0||
				str.compareTo("17")==0||str.compareTo("18")==0||str.compareTo("19")==0 ) {

				SheetInfo sheetInfo = null;
				try {
					// A suffix that is empty or too short makes charAt throw, which is caught
					// below. The search then moves on to the next pair, which may start inside the
					// same digits.
					sheetInfo = SheetInfo.createSheetInfoWithPrefix(string.substring(indexBeg, length), mapLevel);
				} catch( StringIndexOutOfBoundsException e ) {
					// A name too short for mapLevel counts as no match for this pair.
					sheetInfo = null;
				}
				if( sheetInfo != null ) {
					// The number is set only after a successful parse, so the first matching pair
					// whose suffix parses decides both the sheet and the number.
					sheetInfo.setCoordSystemNumber(StringUtil.parseInt(str));
					return sheetInfo;
				}
			}
		}

		// Reached when no pair from "01" to "19" is followed by a suffix that parses.
		ErrorLog.println("SheetInfo::createSheetInfo0 return null for string0=["+string+"]");
		return null;
	}




	private static SheetInfo createSheetInfoWithPrefix(String string0, int mapLevel)
	{
		// Expects string0 to begin with the two-digit pair found by the caller.
		Chk.wrt("SheetInfo::createSheetInfo1 string0=["+string0+"]");
		// skip the two-digit coordinate system number
		SheetInfo sheetInfo = SheetInfo.createSheetInfoFromSuffix(string0.substring(2, string0.length()), mapLevel, true);
		// The suffix parser's result is returned unchanged, whether it is a sheet or null.
		if( sheetInfo != null )
			return sheetInfo;

		return null;
	}


	/**
	 * Builds the sheet rectangle from a sheet name without the coordinate system number.
	 * @param noErrorLog if true, some parse errors are not logged
	 */
	private static SheetInfo createSheetInfoFromSuffix(String string0, int mapLevel, boolean noErrorLog)
	{
		// Position in nameUpper of the character being read. Each level moves it forward by one or
		// two before reading.
		int index = 0;
		if( index < 0 ) {
			if( noErrorLog == false )
				ErrorLog.println("SheetInfo::createSheetInfo3 name=["+string0+"] mapLevel="+mapLevel);
			return null;
		}


		// Starts from the block picked by the two letters, then adds offsets to the min corner as
		// each finer code is read.
		Rect2d rect2dOfLand = new Rect2d();

		// Upper-casing lets lower-case letters match too. buf collects each accepted character in
		// order to form the stored name.
		String nameUpper = string0.toUpperCase();
		StringBuffer buf = new StringBuffer();
		// 30km band in Y
		switch( nameUpper.charAt(index) ) {
		case 'A':	rect2dOfLand.minY =  270000.0;	break;
		case 'B':	rect2dOfLand.minY =  240000.0;	break;
		case 'C':	rect2dOfLand.minY =  210000.0;	break;
		case 'D':	rect2dOfLand.minY =  180000.0;	break;
		case 'E':	rect2dOfLand.minY =  150000.0;	break;
		case 'F':	rect2dOfLand.minY =  120000.0;	break;
		case 'G':	rect2dOfLand.minY =   90000.0;	break;
		case 'H':	rect2dOfLand.minY =   60000.0;	break;
		case 'I':	rect2dOfLand.minY =   30000.0;	break;
		case 'J':	rect2dOfLand.minY =       0.0;	break;
		case 'K':	rect2dOfLand.minY =  -30000.0;	break;
		case 'L':	rect2dOfLand.minY =  -60000.0;	break;
		case 'M':	rect2dOfLand.minY =  -90000.0;	break;
		case 'N':	rect2dOfLand.minY = -120000.0;	break;
		case 'O':	rect2dOfLand.minY = -150000.0;	break;
		case 'P':	rect2dOfLand.minY = -180000.0;	break;
		case 'Q':	rect2dOfLand.minY = -210000.0;	break;
		case 'R':	rect2dOfLand.minY = -240000.0;	break;
		case 'S':	rect2dOfLand.minY = -270000.0;	break;
		case 'T':	rect2dOfLand.minY = -300000.0;	break;
		case 'U':	rect2dOfLand.minY = -330000.0;	break;
		case 'V':	rect2dOfLand.minY = -360000.0;	break;
		case 'W':	rect2dOfLand.minY = -390000.0;	break;
		case 'X':	rect2dOfLand.minY = -420000.0;	break;
		case 'Y':	rect2dOfLand.minY = -450000.0;	break;
		case 'Z':	rect2dOfLand.minY = -480000.0;	break;
		default:
			if( noErrorLog == false )
				ErrorLog.println("SheetInfo::createSheetInfo3 Y ["+nameUpper.charAt(index)+"] string0=["+string0+"] mapLevel="+mapLevel);
			return null;
		}
		rect2dOfLand.maxY = rect2dOfLand.minY+30000.0;
		buf.append(nameUpper.charAt(index));

		// 40km band in X
		index++;
		// The second letter picks a 40000-wide column. 'A' starts at -160000 and 'K' at 240000.
		// This error is logged whatever noErrorLog says.
		switch( nameUpper.charAt(index) ) {
		case 'A':	rect2dOfLand.minX = -160000.0;	break;
		case 'B':	rect2dOfLand.minX = -120000.0;	break;
		case 'C':	rect2dOfLand.minX =  -80000.0;	break;
		case 'D':	rect2dOfLand.minX =  -40000.0;	break;
		case 'E':	rect2dOfLand.minX =       0.0;	break;
		case 'F':	rect2dOfLand.minX =   40000.0;	break;
		case 'G':	rect2dOfLand.minX =   80000.0;	break;
		case 'H':	rect2dOfLand.minX =  120000.0;	break;
		case 'I':	rect2dOfLand.minX =  160000.0;	break;
		case 'J':	rect2dOfLand.minX =  200000.0;	break;
		case 'K':	rect2dOfLand.minX =  240000.0;	break;
		default:
			ErrorLog.println("SheetInfo::createSheetInfo3 X ["+nameUpper.charAt(index)+"] index="+index);
			return null;
		}
		rect2dOfLand.maxX = rect2dOfLand.minX+40000.0;
		buf.append(nameUpper.charAt(index));

		// Level 25000 splits the block into four 20000 by 15000 quarters: '1' top-left, '2'
		// top-right, '3' bottom-left and '4' bottom-right.
		if( mapLevel == 25000 ) {
			index++;
			// quarter of the 40km x 30km block
			switch( nameUpper.charAt(index) ) {
			case '1':	rect2dOfLand.minY += 15000.0;									break;
			case '2':	rect2dOfLand.minY += 15000.0; rect2dOfLand.minX += 20000.0;	break;
			case '3':																	break;
			case '4':									rect2dOfLand.minX += 20000.0;	break;
			default:
				ErrorLog.println("SheetInfo::createSheetInfo3 25000 ["+nameUpper.charAt(index)+"]");
				return null;
			}
			rect2dOfLand.maxX = rect2dOfLand.minX+20000.0;
			rect2dOfLand.maxY = rect2dOfLand.minY+15000.0;
			buf.append(nameUpper.charAt(index));
			return new SheetInfo(buf.toString(), rect2dOfLand, mapLevel);
		} else if( mapLevel == 10000 ) {
			// Level 10000 looks ahead to the fourth character to choose a scheme. A digit '0'..'3'
			// means a 4 by 4 grid of 10000 by 7500 cells. A letter 'A'..'E' means a 5 by 5 grid of
			// 8000 by 6000 cells, with a digit row and a letter column. In both schemes row '0' is
			// the top.
			if( nameUpper.charAt(index+2) >= '0' && nameUpper.charAt(index+2) <= '3' ) {
				index++;
				switch( nameUpper.charAt(index) ) {
				case '0':	rect2dOfLand.minY += 22500.0;	break;
				case '1':	rect2dOfLand.minY += 15000.0;	break;
				case '2':	rect2dOfLand.minY += 7500.0;	break;
				case '3':									break;
				default:
					ErrorLog.println("SheetInfo::createSheetInfo3 Y 10000 4x4 ["+nameUpper.charAt(index)+"]");
					return null;
				}
				rect2dOfLand.maxY = rect2dOfLand.minY+7500.0;
				buf.append(nameUpper.charAt(index));
				index++;
				switch( nameUpper.charAt(index) ) {
				case '0':									break;
				case '1':	rect2dOfLand.minX += 10000.0;	break;
				case '2':	rect2dOfLand.minX += 20000.0;	break;
				case '3':	rect2dOfLand.minX += 30000.0;	break;
				default:
					ErrorLog.println("SheetInfo::createSheetInfo3 X 10000 4x4 ["+nameUpper.charAt(index)+"]");
					return null;
				}
				rect2dOfLand.maxX = rect2dOfLand.minX+10000.0;
				buf.append(nameUpper.charAt(index));
				return new SheetInfo(buf.toString(), rect2dOfLand, mapLevel);
			} else if( nameUpper.charAt(index+2) >= 'A' && nameUpper.charAt(index+2) <= 'E' ) {
				// Example: "LE2C" has 'C' as its fourth character. Row '2' gives minY -60000+12000
				// = -48000, so Y is -48000..-42000. Column 'C' gives X 16000..24000.
				index++;
				switch( nameUpper.charAt(index) ) {
				case '0':	rect2dOfLand.minY += 24000.0;	break;
				case '1':	rect2dOfLand.minY += 18000.0;	break;
				case '2':	rect2dOfLand.minY += 12000.0;	break;
				case '3':	rect2dOfLand.minY += 6000.0;	break;
				case '4':									break;
				default:
					ErrorLog.println("SheetInfo::createSheetInfo3 Y 10000 ["+nameUpper.charAt(index)+"]");
					return null;
				}
				rect2dOfLand.maxY = rect2dOfLand.minY+6000.0;
				buf.append(nameUpper.charAt(index));
				index++;
				switch( nameUpper.charAt(index) ) {
				case 'A':									break;
				case 'B':	rect2dOfLand.minX += 8000.0;	break;
				case 'C':	rect2dOfLand.minX += 16000.0;	break;
				case 'D':	rect2dOfLand.minX += 24000.0;	break;
				case 'E':	rect2dOfLand.minX += 32000.0;	break;
				default:
					ErrorLog.println("SheetInfo::createSheetInfo3 X 10000 ["+nameUpper.charAt(index)+"]");
					return null;
				}
				rect2dOfLand.maxX = rect2dOfLand.minX+8000.0;
				buf.append(nameUpper.charAt(index));
				return new SheetInfo(buf.toString(), rect2dOfLand, mapLevel);
			}
			// The fourth character is neither '0'..'3' nor 'A'..'E', so no 10000 scheme applies.
			ErrorLog.println("SheetInfo::createSheetInfo3 10000 ["+nameUpper.charAt(index+2)+"]");
			return null;
		}

		// Every other level first reads two digits that split the block into a 10 by 10 grid of
		// 4000 by 3000 cells. Row '0' is the top and column '0' is the left. An unknown mapLevel
		// also passes through these reads, so it may fail here before reaching the unknown-level
		// log below.
		index++;
		switch( nameUpper.charAt(index) ) {
		case '0':	rect2dOfLand.minY += 27000.0;	break;
		case '1':	rect2dOfLand.minY += 24000.0;	break;
		case '2':	rect2dOfLand.minY += 21000.0;	break;
		case '3':	rect2dOfLand.minY += 18000.0;	break;
		case '4':	rect2dOfLand.minY += 15000.0;	break;
		case '5':	rect2dOfLand.minY += 12000.0;	break;
		case '6':	rect2dOfLand.minY += 9000.0;	break;
		case '7':	rect2dOfLand.minY += 6000.0;	break;
		case '8':	rect2dOfLand.minY += 3000.0;	break;
		case '9':									break;
		default:
			ErrorLog.println("SheetInfo::createSheetInfo3 Y 5000 ["+nameUpper.charAt(index)+"] string1=["+nameUpper+"] index="+index);
			return null;
		}
		buf.append(nameUpper.charAt(index));
		rect2dOfLand.maxY = rect2dOfLand.minY + 3000.0;

		index++;
		switch( nameUpper.charAt(index) ) {
		case '0':									break;
		case '1':	rect2dOfLand.minX += 4000.0;	break;
		case '2':	rect2dOfLand.minX += 8000.0;	break;
		case '3':	rect2dOfLand.minX += 12000.0;	break;
		case '4':	rect2dOfLand.minX += 16000.0;	break;
		case '5':	rect2dOfLand.minX += 20000.0;	break;
		case '6':	rect2dOfLand.minX += 24000.0;	break;
		case '7':	rect2dOfLand.minX += 28000.0;	break;
		case '8':	rect2dOfLand.minX += 32000.0;	break;
		case '9':	rect2dOfLand.minX += 36000.0;	break;
		default:
			ErrorLog.println("SheetInfo::createSheetInfo3 X 5000 ["+nameUpper.charAt(index)+"]");
			return null;
		}
		buf.append(nameUpper.charAt(index));
		rect2dOfLand.maxX = rect2dOfLand.minX + 4000.0;

		// At level 5000 the result is the 4000 by 3000 cell itself.
		if( mapLevel == 5000 ) {
			return new SheetInfo(buf.toString(), rect2dOfLand, mapLevel);
		} else if( mapLevel == 2500 ) {
			// Level 2500 quarters the 5000 cell into 2000 by 1500 sheets, using the same 1 to 4
			// layout as level 25000.
			index++;
			switch( nameUpper.charAt(index) ) {
			case '1':	rect2dOfLand.minY += 1500.0;									break;
			case '2':	rect2dOfLand.minY += 1500.0; rect2dOfLand.minX += 2000.0;	break;
			case '3':																break;
			case '4':								rect2dOfLand.minX += 2000.0;	break;
			default:
				ErrorLog.println("SheetInfo::createSheetInfo3 2500 ["+nameUpper.charAt(index)+"]");
				return null;
			}
			rect2dOfLand.maxX = rect2dOfLand.minX+2000.0;
			rect2dOfLand.maxY = rect2dOfLand.minY+1500.0;
			buf.append(nameUpper.charAt(index));

			// an optional further quarter of the 2500 sheet
			int length = nameUpper.length() - (index+1);
			if( length <= 0 ) {
				return new SheetInfo(buf.toString(), rect2dOfLand, mapLevel);
			}
			boolean flag = false;
			// A further digit '1'..'4' quarters the sheet again, into 1000 by 750, and sets the
			// part4 flag. Any other character is only traced and left out of the name.
			switch( nameUpper.charAt(index+1) ) {
			case '1':	rect2dOfLand.minY += 750.0;								flag = true; break;
			case '2':	rect2dOfLand.minY += 750.0; rect2dOfLand.minX += 1000.0;	flag = true; break;
			case '3':															flag = true; break;
			case '4':								rect2dOfLand.minX += 1000.0;	flag = true; break;
			default:
				Chk.wrt("SheetInfo::createSheetInfo3 2500 ["+nameUpper.charAt(index+1)+"]");
				break;
			}
			if( flag ) {
				rect2dOfLand.maxX = rect2dOfLand.minX + 1000.0;
				rect2dOfLand.maxY = rect2dOfLand.minY + 750.0;
				buf.append(nameUpper.charAt(index+1));
				SheetInfo si = new SheetInfo(buf.toString(), rect2dOfLand, mapLevel);
				si.setPart4For2500True();
				return si;
			}
			return new SheetInfo(buf.toString(), rect2dOfLand, mapLevel);
		} else if( mapLevel == 1000 ) {
			// Level 1000 applies the same two schemes as level 10000 inside the 5000 cell, chosen
			// by the character two ahead. The cells are 1000 by 750 for the 4 by 4 grid and 800 by
			// 600 for the 5 by 5 grid.
			if( nameUpper.charAt(index+2) >= '0' && nameUpper.charAt(index+2) <= '3' ) {
				index++;
				switch( nameUpper.charAt(index) ) {
				case '0':	rect2dOfLand.minY += 2250.0;	break;
				case '1':	rect2dOfLand.minY += 1500.0;	break;
				case '2':	rect2dOfLand.minY += 750.0;	break;
				case '3':									break;
				default:
					ErrorLog.println("SheetInfo::createSheetInfo3 Y 1000 4x4 ["+nameUpper.charAt(index)+"]");
					return null;
				}
				rect2dOfLand.maxY = rect2dOfLand.minY+750.0;
				buf.append(nameUpper.charAt(index));
				index++;
				switch( nameUpper.charAt(index) ) {
				case '0':									break;
				case '1':	rect2dOfLand.minX += 1000.0;	break;
				case '2':	rect2dOfLand.minX += 2000.0;	break;
				case '3':	rect2dOfLand.minX += 3000.0;	break;
				default:
					ErrorLog.println("SheetInfo::createSheetInfo3 X 1000 4x4 ["+nameUpper.charAt(index)+"]");
					return null;
				}
				rect2dOfLand.maxX = rect2dOfLand.minX+1000.0;
				buf.append(nameUpper.charAt(index));
				return new SheetInfo(buf.toString(), rect2dOfLand, mapLevel);
			} else if( nameUpper.charAt(index+2) >= 'A' && nameUpper.charAt(index+2) <= 'E' ) {
				index++;
				switch( nameUpper.charAt(index) ) {
				case '0':	rect2dOfLand.minY += 2400.0;	break;
				case '1':	rect2dOfLand.minY += 1800.0;	break;
				case '2':	rect2dOfLand.minY += 1200.0;	break;
				case '3':	rect2dOfLand.minY += 600.0;	break;
				case '4':									break;
				default:
					ErrorLog.println("SheetInfo::createSheetInfo3 Y 1000 ["+nameUpper.charAt(index)+"]");
					return null;
				}
				rect2dOfLand.maxY = rect2dOfLand.minY+600.0;
				buf.append(nameUpper.charAt(index));
				index++;
				switch( nameUpper.charAt(index) ) {
				case 'A':									break;
				case 'B':	rect2dOfLand.minX += 800.0;	break;
				case 'C':	rect2dOfLand.minX += 1600.0;	break;
				case 'D':	rect2dOfLand.minX += 2400.0;	break;
				case 'E':	rect2dOfLand.minX += 3200.0;	break;
				default:
					ErrorLog.println("SheetInfo::createSheetInfo3 X 1000 ["+nameUpper.charAt(index)+"]");
					return null;
				}
				rect2dOfLand.maxX = rect2dOfLand.minX+800.0;
				buf.append(nameUpper.charAt(index));
				return new SheetInfo(buf.toString(), rect2dOfLand, mapLevel);
			}
			ErrorLog.println("SheetInfo::createSheetInfo3 1000 ["+nameUpper.charAt(index+2)+"]");
			return null;
		} else if( mapLevel == 500 ||
				   mapLevel == 250 ||
				   mapLevel == 100 ||
				   mapLevel == 50	) {
		} else {
			// Levels other than the ones listed end here with null.
			ErrorLog.println("SheetInfo::createSheetInfo3 unknown mapLevel="+mapLevel);
			return null;
		}

		// Level 500 splits the 5000 cell into a 10 by 10 grid of 400 by 300 sheets, with row '0'
		// at the top and column '0' at the left.
		if( mapLevel == 500 ) {
			index++;
			switch( nameUpper.charAt(index) ) {
			case '0':	rect2dOfLand.minY += 2700.0;	break;
			case '1':	rect2dOfLand.minY += 2400.0;	break;
			case '2':	rect2dOfLand.minY += 2100.0;	break;
			case '3':	rect2dOfLand.minY += 1800.0;	break;
			case '4':	rect2dOfLand.minY += 1500.0;	break;
			case '5':	rect2dOfLand.minY += 1200.0;	break;
			case '6':	rect2dOfLand.minY += 900.0;	break;
			case '7':	rect2dOfLand.minY += 600.0;	break;
			case '8':	rect2dOfLand.minY += 300.0;	break;
			case '9':									break;
			default:
				ErrorLog.println("SheetInfo::createSheetInfo3 Y 500 ["+nameUpper.charAt(index)+"]");
				return null;
			}
			rect2dOfLand.maxY = rect2dOfLand.minY+300.0;
			buf.append(nameUpper.charAt(index));
			index++;
			switch( nameUpper.charAt(index) ) {
			case '0':									break;
			case '1':	rect2dOfLand.minX += 400.0;	break;
			case '2':	rect2dOfLand.minX += 800.0;	break;
			case '3':	rect2dOfLand.minX += 1200.0;	break;
			case '4':	rect2dOfLand.minX += 1600.0;	break;
			case '5':	rect2dOfLand.minX += 2000.0;	break;
			case '6':	rect2dOfLand.minX += 2400.0;	break;
			case '7':	rect2dOfLand.minX += 2800.0;	break;
			case '8':	rect2dOfLand.minX += 3200.0;	break;
			case '9':	rect2dOfLand.minX += 3600.0;	break;
			default:
				ErrorLog.println("SheetInfo::createSheetInfo3 X 500 ["+nameUpper.charAt(index)+"]");
				return null;
			}
			rect2dOfLand.maxX = rect2dOfLand.minX+400.0;
			buf.append(nameUpper.charAt(index));
			return new SheetInfo(buf.toString(), rect2dOfLand, mapLevel);
		} else if( mapLevel == 250 ) {
			// Level 250 splits the 5000 cell into a 20 by 20 grid of 200 by 150 sheets using
			// letters 'A'..'T'. Row 'A' is the top (+2850) and column 'A' is the left, so "AB"
			// adds 2850 to minY and 200 to minX.
			index++;
			switch( nameUpper.charAt(index) ) {
			case 'A':	rect2dOfLand.minY += 2850.0;	break;
			case 'B':	rect2dOfLand.minY += 2700.0;	break;
			case 'C':	rect2dOfLand.minY += 2550.0;	break;
			case 'D':	rect2dOfLand.minY += 2400.0;	break;
			case 'E':	rect2dOfLand.minY += 2250.0;	break;
			case 'F':	rect2dOfLand.minY += 2100.0;	break;
			case 'G':	rect2dOfLand.minY += 1950.0;	break;
			case 'H':	rect2dOfLand.minY += 1800.0;	break;
			case 'I':	rect2dOfLand.minY += 1650.0;	break;
			case 'J':	rect2dOfLand.minY += 1500.0;	break;
			case 'K':	rect2dOfLand.minY += 1350.0;	break;
			case 'L':	rect2dOfLand.minY += 1200.0;	break;
			case 'M':	rect2dOfLand.minY += 1050.0;	break;
			case 'N':	rect2dOfLand.minY += 900.0;	break;
			case 'O':	rect2dOfLand.minY += 750.0;	break;
			case 'P':	rect2dOfLand.minY += 600.0;	break;
			case 'Q':	rect2dOfLand.minY += 450.0;	break;
			case 'R':	rect2dOfLand.minY += 300.0;	break;
			case 'S':	rect2dOfLand.minY += 150.0;	break;
			case 'T':									break;
			default:
				ErrorLog.println("SheetInfo::createSheetInfo3 Y 250 ["+nameUpper.charAt(index)+"]");
				return null;
			}
			// maxY is not set until after the column is read, just before the sheet is returned.
			buf.append(nameUpper.charAt(index));
			index++;
			switch( nameUpper.charAt(index) ) {
			case 'A':									break;
			case 'B':	rect2dOfLand.minX += 200.0;	break;
			case 'C':	rect2dOfLand.minX += 400.0;	break;
			case 'D':	rect2dOfLand.minX += 600.0;	break;
			case 'E':	rect2dOfLand.minX += 800.0;	break;
			case 'F':	rect2dOfLand.minX += 1000.0;	break;
			case 'G':	rect2dOfLand.minX += 1200.0;	break;
			case 'H':	rect2dOfLand.minX += 1400.0;	break;
			case 'I':	rect2dOfLand.minX += 1600.0;	break;
			case 'J':	rect2dOfLand.minX += 1800.0;	break;
			case 'K':	rect2dOfLand.minX += 2000.0;	break;
			case 'L':	rect2dOfLand.minX += 2200.0;	break;
			case 'M':	rect2dOfLand.minX += 2400.0;	break;
			case 'N':	rect2dOfLand.minX += 2600.0;	break;
			case 'O':	rect2dOfLand.minX += 2800.0;	break;
			case 'P':	rect2dOfLand.minX += 3000.0;	break;
			case 'Q':	rect2dOfLand.minX += 3200.0;	break;
			case 'R':	rect2dOfLand.minX += 3400.0;	break;
			case 'S':	rect2dOfLand.minX += 3600.0;	break;
			case 'T':	rect2dOfLand.minX += 3800.0;	break;
			default:
				ErrorLog.println("SheetInfo::createSheetInfo3 X 250 ["+nameUpper.charAt(index)+"]");
				return null;
			}
			buf.append(nameUpper.charAt(index));
			rect2dOfLand.maxX = rect2dOfLand.minX+200.0;
			rect2dOfLand.maxY = rect2dOfLand.minY+150.0;
			return new SheetInfo(buf.toString(), rect2dOfLand, mapLevel);
		} else if( mapLevel == 100 ) {
			// Levels 100 and 50 pass the level check above but always return null here.
			ErrorLog.println("SheetInfo::createSheetInfo3 not yet defined for map level = "+mapLevel);
			return null;
		} else if( mapLevel == 50 ) {
			ErrorLog.println("SheetInfo::createSheetInfo3 not yet defined for map level = "+mapLevel);
			return null;
		}
		return null;
	}



}
