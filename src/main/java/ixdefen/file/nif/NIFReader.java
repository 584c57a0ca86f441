/*
 * Parses a fixed-column NIF2 text file into a NIFData holding the sheet rectangle, scale,
 * polylines, polygons, symbols and annotations, and reports read progress through Measurable. The
 * public entry methods open the file and hand a LineNumberReader to the private loop. That loop
 * reads one record per line, decodes the element, layer, key and line-type columns, and dispatches
 * on the element code. Polyline heads go to readPolyline, which consumes the vertex records that
 * follow and returns the first line it did not use. A code 10 record sets keyOffset, which widens
 * the key column and shifts every later column. Counters, keyOffset and byteCount are never reset,
 * so they accumulate if one instance reads two files.
 */
package ixdefen.file.nif;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * NIFデータを読み込むクラスです。
 * @see NIFData
 */
public class NIFReader implements Measurable {

    private String		nifFullName;
	/**
	 * Extra key-code digits beyond six, set by the most recent code 10 record; each later record
	 * shifts its key width and all following columns by this amount.
	 */
	private int		keyOffset           = 0;
	/**
	 * Per-kind element counts, incremented while parsing and printed by reportCount when not in
	 * batch mode.
	 */
	private int		polyline2DCount     = 0;
	private int		polyline3DCount     = 0;
	private int		polygon2DCount      = 0;
	private int		polygon3DCount      = 0;
	private int		symbol2DCount       = 0;
	private int		symbol3DCount       = 0;
	private int		annotationCount     = 0;
	/**
	 * Reusable vertex buffer for readPolyline, cleared for each polyline; its contents are cloned
	 * into each stored NIFPolyline so elements do not share it.
	 */
	private Polyline3d	workPolyline	= new Polyline3d(1000);
    /**
     * Character-based progress counter measured against the file length; see readOneLine.
     */
    private long	byteCount			= 0;
    private long	fileSize			= 0;
    private boolean	isCanceled			= false;
    private boolean	isReadDone			= false;

    /**
     * NIFファイルを読み込みます。
     * @param nifFullName NIFファイルの絶対パス
     * @param nifName NIFファイルの名前(拡張子を含む)
     * @param isBatchRepair 処理中の情報を報告しない場合true、する場合false
     * @param messageGroup 処理中の情報を受け取るメッセージグループ
     * @return NIFデータ
     */
    public NIFData readNifFile(String nifFullName, String nifName, boolean isBatchRepair,
        Reportable messageGroup) {
        NIFData nif	= null;

    	// A null reporter is replaced by a SimpleReport so the rest of the read can report without
    	// null checks.
    	if(messageGroup == null) {
    		ErrorLog.println("NIFReader::readNifFile null reportable");
    		messageGroup = new SimpleReport();
    	}

		// Taken before reading so getProgress has a denominator; File.length gives 0 for a missing
		// file, which getProgress shows as 0%.
		fileSize = new File(nifFullName).length();
        try {
            FileInputStream fi     = new FileInputStream(nifFullName);
            InputStreamReader isr  = new InputStreamReader(fi);
            LineNumberReader reader= new LineNumberReader(isr);
            nif	= readNifFile(reader, nifFullName, nifName, isBatchRepair, messageGroup);
            reader.close();
            // Interactive loads set the map tolerance after reading; batch loads leave it as it
            // was.
            if (!isBatchRepair) {
                Geom2d.setMapTolerance(0.001, 0.001);
		    }
        } catch (FileNotFoundException exc) {
        	messageGroup.report(Reportable.WARNING,
        			"ファイル" + nifFullName + "が見つかりません");
			exc.printStackTrace();
        } catch (IOException exc) {
        	messageGroup.report(Reportable.WARNING,
					"ファイル" + nifFullName + "のリードで何らかの問題が発生しました");
			exc.printStackTrace();
        } catch (Throwable exc) {
        	// その他の例外は無視する
        }
        // Set on every path, failures included, so getProgress reports 100 once this method
        // returns.
        isReadDone	= true;
		return nif;
    }

    /**
     * NIFファイルを読み込みます。 具体的な読み込みはこのメソッド内で行われます。
     * @param file NIFファイルの文字ストリーム
     * @param nifFullName NIFファイルの絶対パス
     * @param nifName NIFファイルの名前(拡張子を含む)
     * @param isBatchRepair 処理中の情報を報告しない場合true、する場合false
     * @param messageGroup 処理中の情報を受け取るメッセージグループ
     * @return NIFデータ
     */
    private NIFData readNifFile(LineNumberReader file,
			  					String nifFullName, String nifName,
			  					boolean isBatchRepair, Reportable messageGroup) {
    	String	line;
		NIFData nif	= new NIFData(nifFullName, nifName);

	    boolean	isFirstRead	= true;

	    try {
			line	= readOneLine(file);

			while(line != null) {
			    int	len	= line.length();
			    // Columns 1 to 18 hold the element code, layer, a six-digit key and the line type,
			    // so a shorter line cannot carry a record header.
			    if(len < 18) {
					line	= readOneLine(file);
			    	continue;		// 短すぎる行は読み飛ばす
				}

				// Only the first header-length line is format-checked: if its first 70 characters
				// fail Util.isSpaceNumber, the file is rejected as not NIF2 and null is returned.
				if(isFirstRead) {
					String	s	= line.substring(0, len<70? len : 70);
					if(!Util.isSpaceNumber(s)) {
						messageGroup.report(Reportable.WARNING, "数値とスペース以外の文字が入っています: 行番号=" + file.getLineNumber() + " [" + line + "]");
						messageGroup.report(Reportable.WARNING, "NIF2フォーマットではないと判断し、読み込みを中断します");
						return null;
					}
					isFirstRead	= false;
				}

			    int		elemCode		= getIntValue(line, 1, 4);
				// Codes 10 and 14 are always read with the base six-digit key layout; all other
				// codes use the offset set by the last code 10 record.
				int		actualKeyOffset	= keyOffset;
				switch(elemCode) {
				  case 10:
				  case 14:
				  	actualKeyOffset	= 0;
				  	break;
				  default:
				}
				int		layerCode	= getIntValue(line, 5, 4);
				// Example: with keyOffset 2 the key spans columns 9 to 16 and the line type starts
				// at column 17.
				long	keyCode		= getLongValue(line, 9, 6 + actualKeyOffset);
				int		lineType	= getIntValue(line, 15 + actualKeyOffset, 4);

				// Layer numbers are clamped to 0 to 9999 with a warning, matching the 10000-entry
				// table used by reportCount.
				if(layerCode < 0) {
					messageGroup.report(Reportable.WARNING, "レイヤー番号=" + layerCode +
									" 行番号=" + file.getLineNumber());
					layerCode	= 0;
				} else
				if(layerCode >= 10000) {
					messageGroup.report(Reportable.WARNING, "レイヤー番号=" + layerCode +
									" 行番号=" + file.getLineNumber());
					layerCode	= 9999;
				}

				double	x1, y1, x2, y2;
				double	z;
				switch(elemCode) {
				  case 10:
					// On a code 10 record the layer field gives the key-code digit count: a value
					// of 8 sets keyOffset to 2 for all later records, while 0 keeps the six-digit
					// layout.
					if(layerCode == 0) {
						keyOffset	= 0;
					} else {
						keyOffset	= layerCode - 6;	// キーコードの桁数(6桁との差)
					}
					// The sheet corners sit at the fixed 13-wide columns 19, 32, 45 and 58,
					// because actualKeyOffset is 0 for this code.
					x1		= getDoubleValue(line, 19+actualKeyOffset, 13, nifName, file.getLineNumber(), messageGroup);
					y1		= getDoubleValue(line, 32+actualKeyOffset, 13, nifName, file.getLineNumber(), messageGroup);
					x2		= getDoubleValue(line, 45+actualKeyOffset, 13, nifName, file.getLineNumber(), messageGroup);
					y2		= getDoubleValue(line, 58+actualKeyOffset, 13, nifName, file.getLineNumber(), messageGroup);
					nif.setSheetRect(new Rect2d(x1, y1, x2, y2));
					if(!isBatchRepair) {
						messageGroup.report(Reportable.REPORT, "図面の左下座標 (" + Fmt.fmt(x1, 3) + ", " + Fmt.fmt(y1, 3) + ")");
						messageGroup.report(Reportable.REPORT, "図面の右上座標 (" + Fmt.fmt(x2, 3) + ", " + Fmt.fmt(y2, 3) + ")");
					}
					line	= readOneLine(file);
					break;

				case 14:
					// Scale values are read at columns 19 and 32 without any key offset, since
					// code 14 always uses the base layout.
					double	scaleX	= getDoubleValue(line, 19, 13, nifName, file.getLineNumber(), messageGroup);
					double	scaleY	= getDoubleValue(line, 32, 13, nifName, file.getLineNumber(), messageGroup);
					if(!isBatchRepair) {
						messageGroup.report(Reportable.REPORT, "図面のX方向のスケール " + Fmt.fmt(scaleX, 0));
						messageGroup.report(Reportable.REPORT, "図面のY方向のスケール " + Fmt.fmt(scaleY, 0));
					}
					nif.setScale(scaleX, scaleY);
					line	= readOneLine(file);
					break;

				  case 1:
				  case 61:
				  case 101:
				  case 161:
				  	// readPolyline consumes the vertex records after this head and returns the
				  	// first line it did not use, so the loop must not read another line here.
				  	line	= readPolyline(nifName, file, line, elemCode, layerCode, keyCode, lineType,
				  							nif, messageGroup);
					break;

				  case 20:
				  case 21:
				  case 22:
				  case 23:
					x1		= getDoubleValue(line, 19+actualKeyOffset, 13, nifName, file.getLineNumber(), messageGroup);
					y1		= getDoubleValue(line, 32+actualKeyOffset, 13, nifName, file.getLineNumber(), messageGroup);
					x2		= getDoubleValue(line, 45+actualKeyOffset, 13, nifName, file.getLineNumber(), messageGroup);
					y2		= getDoubleValue(line, 58+actualKeyOffset, 13, nifName, file.getLineNumber(), messageGroup);
					// Annotation text runs from column 72 plus the offset to the line end; a line
					// no longer than 71 plus the offset gives empty text.
					String	value	= (len > 71+actualKeyOffset) ? line.substring(71+actualKeyOffset, len) : "";
					// Codes 22 and 23 are the left-adjusted variants of codes 20 and 21.
					boolean	isLeftAdjust	= (elemCode == 22 ||
											   elemCode == 23);
					nif.addElem(new NIFAnnotation(layerCode, keyCode, lineType,
												  x1, y1, x2, y2, value, isLeftAdjust));
					annotationCount++;
					line	= readOneLine(file);
					break;

				  case 27:
					x1		= getDoubleValue(line, 19+actualKeyOffset, 13, nifName, file.getLineNumber(), messageGroup);
					y1		= getDoubleValue(line, 32+actualKeyOffset, 13, nifName, file.getLineNumber(), messageGroup);
					// A 2D symbol stores z as -999, the same z value readPolyline gives 2D
					// vertices.
					nif.addElem(new NIFSymbol(layerCode, keyCode, lineType,
											  x1, y1, -999, false, null));
					symbol2DCount++;
					line	= readOneLine(file);
					break;

				  case 127:
					x1		= getDoubleValue(line, 19+actualKeyOffset, 13, nifName, file.getLineNumber(), messageGroup);
					y1		= getDoubleValue(line, 32+actualKeyOffset, 13, nifName, file.getLineNumber(), messageGroup);
					z		= getDoubleValue(line, 45+actualKeyOffset, 13, nifName, file.getLineNumber(), messageGroup);
					nif.addElem(new NIFSymbol(layerCode, keyCode, lineType,
											  x1, y1, z, true, null));
					symbol3DCount++;
					line	= readOneLine(file);
					break;

				  default:
				  	// An unsupported code is logged and warned about, then only this one line is
				  	// skipped.
				  	Chk.wrt("NIFReader::readNifFile [" + line + "]");
                    messageGroup.report(Reportable.WARNING, "コード " + elemCode +
                    				" にはまだ対応していません " + nifName + " " + file.getLineNumber() + "行");
					line	= readOneLine(file);
				}
			}
		} catch(IOException exc) {
        	messageGroup.report(Reportable.WARNING,
	        		"ファイル" + this.nifFullName + "リードで何らかの問題が発生しました");
			return null;
		}
        if (!isBatchRepair) {
            reportCount(nif, messageGroup);
        }
		return nif;
    }

	/**
	 * Builds one polyline or polygon from a head record and the vertex records after it. Codes 1
	 * and 101 become segType 1 lines, codes 61 and 161 become segType 61 polygons, and the
	 * 100-series codes are 3D with a z column at 45. Columns use keyOffset, which equals the
	 * caller's actualKeyOffset here because only codes 10 and 14 reset it. The method returns the
	 * first non-vertex line, or null at end of file or on a read error, and the caller treats null
	 * as the end of input.
	 */
	private String readPolyline(String nifName, LineNumberReader file,
								String line, int elemCode, int layerCode, long keyCode,
								int lineType, NIFData nif, Reportable messageGroup) {
		boolean	is3D	= false;
		int		segType	= -1;
		switch (elemCode) {
			case 1     : segType = 1 ; break;
			case 61    : segType = 61; break;
			case 101   : segType = 1 ; is3D = true; break;
			case 161   : segType = 61; is3D = true; break;
			default:
			    ErrorLog.println("NIFReader::readPolyline elemCode=" + elemCode);
			              return line;
		}
		double	x	= getDoubleValue(line, 19 + keyOffset, 13,
						nifName, file.getLineNumber(), messageGroup);
		double	y	= getDoubleValue(line, 32 + keyOffset, 13,
						nifName, file.getLineNumber(), messageGroup);
		double	z	= -999;
		if(is3D) {
			z	= getDoubleValue(line, 45 + keyOffset, 13,
						nifName, file.getLineNumber(), messageGroup);
		}

		workPolyline.clear();
		workPolyline.add(x, y, z);
		try {
			line	= readOneLine(file);
			while(line != null) {
				// Any of the four vertex codes continues the current polyline, whichever head code
				// started it.
				int	type	= getIntValue(line, 1, 4);
				if(!(type == 2 ||
					 type == 62   ||
					 type == 102  ||
					 type == 162)) {
					break;		// ベクトル値以外
				}
				x	= getDoubleValue(line, 19 + keyOffset, 13,
							nifName, file.getLineNumber(), messageGroup);
				y	= getDoubleValue(line, 32 + keyOffset, 13,
							nifName, file.getLineNumber(), messageGroup);
				// 2D vertices keep the z value of -999 set for the head.
				if (is3D) {
					z = getDoubleValue(line, 45 + keyOffset, 13,
							nifName, file.getLineNumber(), messageGroup);
				}
				workPolyline.add(x, y, z);
				line	= readOneLine(file);
			}
			// A head with no vertex records is dropped without a warning and is not counted.
			if(workPolyline.size() > 1) {			// 2つ以上で折れ線が構成できる
				nif.addElem(new NIFPolyline(
							layerCode, keyCode, lineType, segType,
							(Polyline3d)workPolyline.clone(), is3D));
				if (segType == 1) {
					if (is3D) {
						polyline3DCount++;
					} else {
						polyline2DCount++;
					}
				} else {
					if (is3D) {
						polygon3DCount++;
					} else {
						polygon2DCount++;
					}
				}
			}
		} catch(IOException exc) {
        	messageGroup.report(Reportable.WARNING,
	        		"ファイル" + nifFullName + "の線かポリゴンのリードで何らかの問題が発生しました");
			return null;
		}
		return line;
	}

    /**
     * Prints the per-kind totals with a per-layer breakdown for each nonzero kind; annotations are
     * always broken down, even when none were read.
     */
    private void reportCount(NIFData nif, Reportable messageGroup) {
        messageGroup.report(Reportable.REPORT, "要素の個数");
        messageGroup.report(Reportable.REPORT, " 線分(2D) : " + polyline2DCount);
        if (polyline2DCount > 0) {
            reportCount(1, false, nif, messageGroup);
        }
        messageGroup.report(Reportable.REPORT, " 線分(3D) : " + polyline3DCount);
        if (polyline3DCount > 0) {
            reportCount(1, true, nif, messageGroup);
        }
        messageGroup.report(Reportable.REPORT, " ポリゴン(2D) : " + polygon2DCount);
        if (polygon2DCount > 0) {
            reportCount(61, false, nif, messageGroup);
        }
        messageGroup.report(Reportable.REPORT, " ポリゴン(3D) : " + polygon3DCount);
        if (polygon3DCount > 0) {
            reportCount(61, true, nif, messageGroup);
        }
        messageGroup.report(Reportable.REPORT, " シンボル(2D) : " + symbol2DCount);
        if (symbol2DCount > 0) {
            reportCount(27, false, nif, messageGroup);
        }
        messageGroup.report(Reportable.REPORT, " シンボル(3D) : " + symbol3DCount);
        if (symbol3DCount > 0) {
            reportCount(27, true, nif, messageGroup);
        }
        messageGroup.report(Reportable.REPORT, " 注記 : " + annotationCount);
        reportCount(20, false, nif, messageGroup);
    }

    private void reportCount(int elemCode, boolean is3D, NIFData nif, Reportable messageGroup) {
        // One slot per clamped layer number 0 to 9999, filled by NIFData.getLayerCount.
        int[]   count   = new int[10000];
        nif.getLayerCount(elemCode, is3D, count);
        for(int i = 0; i < 10000; i++) {
            if (count[i] > 0) {
                messageGroup.report(Reportable.REPORT,
                                    " レイヤー " + i + " 個数 : " + count[i]);
            }
        }
    }

    /**
     * Columns are 1-based: start 19 with length 13 passes indices 18 to 31 to Util.substring. The
     * field is trimmed, and if it is not numeric a warning names the file, line and column and 0
     * is returned, so a bad coordinate becomes 0 rather than stopping the read.
     */
    private double getDoubleValue(String line, int start, int length,
    								String filename, int lineNumber,
    								Reportable messageGroup) {
		String	str	= Util.substring(line, start - 1, start - 1 + length);
		String	str2	= StringUtil.removeLastSpace(
							StringUtil.removeFirstSpace(str));
		if(!StringUtil.isNumber(str2)) {
    	    messageGroup.report(Reportable.WARNING,
    	    		filename + "の" + lineNumber + "行の" + start
					+ "カラム目から" + length + "個の文字列[" + str + "]は実数ではありません");
    	    return 0;
    	}
		return Util.parseDouble(str2);
    }

    /**
     * Uses the same 1-based column slicing as getDoubleValue, but the text goes to Util.parseInt
     * with no numeric check or warning.
     */
    private int getIntValue(String line, int start, int length) {
		String	str	= Util.substring(line, start - 1, start - 1 + length);
		return Util.parseInt(str);
    }

    private long getLongValue(String line, int start, int length) {
		String	str	= Util.substring(line, start - 1, start - 1 + length);
		return StringUtil.parseLong(str);
    }

    private final String readOneLine(LineNumberReader file) throws IOException {
		String	line	= file.readLine();
		if(line != null) {
			// Progress counts characters plus two for a line terminator, so byteCount only
			// approximates the bytes consumed.
			byteCount	+= line.length() + 2;
		}
		return line;
    }

	public int getProgress() {
		if(isReadDone) {
			return 100;
		}
		// Example: 500 counted of 1000 gives 50; the value is held at 99 until isReadDone, so 100
		// only appears after reading finishes.
		if(fileSize == 0) {
			return 0;
		}
		long	r	= byteCount * 100 / fileSize;
		if(r >= 100) {
			r	= 99;		// 読み込み終了で100にする
		}
		return (int)r;
	}
    public String getActivity() {
		if(fileSize == 0) {
			return "0%";
		}
		// Unlike getProgress this value is not capped and ignores isReadDone, so it can show over
		// 100% or stay below 100% after the read ends.
		long	r	= byteCount * 100 / fileSize;
		return r + "%";
	}
    public void stopTask() {
		Chk.wrt("NIFReader::stopTask invoked");
		isCanceled	= true;
	}

    /** NIFファイルを読み込む
     * @param file ファイル
     * @param reportable 処理中の情報を受け取る
     * @return NIFデータ
     */
    public static NIFData readNifFile(File file, Reportable reportable) {
        // Uses a fresh reader in batch mode, so no counts are reported and the map tolerance is
        // left unchanged; the opened file and its element count are reported only when parsing
        // produced data.
        try {
            NIFData	nif	= (new NIFReader()).readNifFile(
				file.getAbsolutePath(), file.getName(), true, reportable);
	    	if(nif != null) {
        		reportable.reportOpen(file, "要素数=" + nif.countElem());
	    	}
	    	return nif;

        } catch(Exception exc) {
			reportable.report(Reportable.WARNING, file.getName() + "リードで" +
											"エラーが発生しました");
		}
		return null;
    }
}
