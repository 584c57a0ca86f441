package ixdefen.file.dxf;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline4d;
import ixdefen.geometry.Rect3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Measurable;
import ixdefen.util.Reportable;
import ixdefen.util.RunEnvironment;
import ixdefen.util.SimpleReport;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * Implements Measurable so that a progress display can poll getProgress and getActivity during the
 * read and can stop it through stopTask.
 */
public class DXFReader implements Measurable {

	/**
	 * Version numbers as returned by DXFReaderUtil.readDxfVersion and switched on in
	 * readDxfFileMain; any other value falls to the default branches, which keep the Windows-31J
	 * encoding and only log.
	 */
	static final int DXF_VERSION_AC1009 = 9;
	static final int DXF_VERSION_AC1012 = 12;
	static final int DXF_VERSION_AC1014 = 14;
	static final int DXF_VERSION_AC1015 = 15;

	static final int DXF_VERSION_AC1018 = 18;	//2004
	static final int DXF_VERSION_AC1021 = 21;
	static final int DXF_VERSION_AC1024 = 24;	//2010
	static final int DXF_VERSION_AC1027 = 27;
	static final int DXF_VERSION_AC1032 = 32;	//2018

	/**
	 * Used for AC1009 files, for listed newer versions that DXFReaderUtil.isShiftJIS accepts, and
	 * for any version number the switch does not list.
	 */
	private static final String ENCODING_DEFAULT = "Windows-31J";
	/**
	 * Chosen only for AC1012 to AC1032 files that isShiftJIS rejects.
	 */
	private static final String ENCODING_UTF8 = "UTF8";

	static final String AUTOCAD_BINARY_DXF = "AutoCAD Binary DXF";

	/**
	 * Set by readDxfFileMain and used only to name the file in the warnings that the readers
	 * report.
	 */
	private String fullName;
	/**
	 * Current group pair: readTwoLine fills codeRow and valueRow and parses groupCode from
	 * codeRow, and every reader switches on these fields rather than on arguments, so any extra
	 * read in a reader moves all of them on.
	 */
	private String codeRow;
	private String valueRow;
	private int groupCode;	//コード番号の分析結果

	/*変数初期化*/
	private double minX = Double.POSITIVE_INFINITY;	//データのXの最小
	/**
	 * Together with minX above, these start at opposite infinities so that the first coordinate
	 * read sets both ends of its axis; after that they only widen. Coordinates read after a group
	 * 67 value of 1 in the same entity are left out. readMain copies them into the DXFData box at
	 * end of file, and getBoundingBox returns them.
	 */
	private double minY = Double.POSITIVE_INFINITY;	//データのYの最小
	private double minZ = Double.POSITIVE_INFINITY;	//データのZの最小
	private double maxX = Double.NEGATIVE_INFINITY;	//データのXの最大
	private double maxY = Double.NEGATIVE_INFINITY;	//データのYの最大
	private double maxZ = Double.NEGATIVE_INFINITY;	//データのZの最大

	private Point3d workPoint3d = new Point3d();
	/**
	 * Receives the first vertex when readPOLYLINE closes a polyline.
	 */
	private Point4d workPoint4d = new Point4d();
	/**
	 * Scratch vertex buffer that keeps the bulge in w. readLWPOLYLINE, readPOLYLINE and
	 * readHatchPolyline each clear it at their start; none of them runs inside another, so they
	 * can share one buffer.
	 */
	private Polyline4d workPolyline4d = new Polyline4d(10000);

	/**
	 * byteCount is advanced by readOneLine for every line read. Together with fileSize, which
	 * readDxfFileMain sets from the file length, it gives the percentage in getProgress and
	 * getActivity.
	 */
	private long byteCount = 0;
	private long fileSize = 0;
	/**
	 * isCanceled is raised by stopTask and polled by readMain between pairs. isReadDone is set in
	 * readDxfFileMain's finally block so that getProgress then reports 100. Nothing here clears
	 * either flag.
	 */
	private boolean isCanceled = false;
	private boolean isReadDone = false;

	//座標値の最大桁数
	private int numberDigitX = 0;
	/**
	 * Each field keeps the largest StringUtil.getNumberDigit result seen for its axis, updated
	 * next to the extent through the updateNumberDigit methods.
	 */
	private int numberDigitY = 0;
	private int numberDigitZ = 0;

	/**
	 * Character spacing ratios for DM annotations. 0 means none was detected, -4 and -2 stand for
	 * 1:4 and 1:2, and a positive n stands for n:1. readOneLineBinary1 picks one per line, and
	 * readTEXT and readMTEXT attach a non-default one to the text they add.
	 */
	public static final int DM_ANNOTATION_SPACE_RATIO_DEFAULT = 0;
	public static final int DM_ANNOTATION_SPACE_RATIO_QUARTER = -4;	//DM注記の出力（1:4）
	public static final int DM_ANNOTATION_SPACE_RATIO_HALF = -2;	//DM注記の出力（1:2）
	public static final int DM_ANNOTATION_SPACE_RATIO_1 = 1;	//DM注記の出力（1:1）
	public static final int DM_ANNOTATION_SPACE_RATIO_2 = 2;	//DM注記の出力（2:1）
	public static final int DM_ANNOTATION_SPACE_RATIO_3 = 3;	//DM注記の出力（3:1）
	public static final int DM_ANNOTATION_SPACE_RATIO_4 = 4;	//DM注記の出力（4:1）
	public static final int DM_ANNOTATION_SPACE_RATIO_5 = 5;	//DM注記の出力（5:1）

	/**
	 * Holds the ratio detected for the line most recently read by readOneLineBinary1. It is
	 * overwritten for every non-empty binary line and is never set on the ASCII path, so a text
	 * reader must copy it right after reading the value line it belongs to.
	 */
	private int dmAnnotationSpaceRatioG = DM_ANNOTATION_SPACE_RATIO_DEFAULT;

	/**
	 * DXFファイル読み込み （ASCII形式用）
	 * @param String fullName ファイルパス
	 * @param boolean assignDefaultElevation 不明値に既定値割り付け
	 * @param double stepRadian 円弧のステップ
	 * @param DXFColorTable dxfColorTable レイヤ色の登録先
	 * @param Reportable reportable
	 * @return DXFData DXFファイルの入力データ
	 */

	public DXFData readDxfFileAscii(String fullName, boolean assignDefaultElevation,
			double stepRadian, DXFColorTable dxfColorTable, Reportable reportable){
		// Same as the six-argument form with verbose set to true.
		return readDxfFileAscii(fullName, assignDefaultElevation, stepRadian, dxfColorTable, reportable, true);
	}

	/**
	 * DXFファイル読み込み （ASCII形式用）
	 * @param String fullName ファイルパス
	 * @param boolean assignDefaultElevation 不明値に既定値割り付け
	 * @param double stepRadian 円弧のステップ
	 * @param DXFColorTable dxfColorTable レイヤ色の登録先
	 * @param Reportable reportable
	 * @param boolean verbose DXFVersion表示の是非
	 * @return DXFData DXFファイルの入力データ
	 */

	public DXFData readDxfFileAscii(String fullName, boolean assignDefaultElevation,
			double stepRadian, DXFColorTable dxfColorTable, Reportable reportable, boolean verbose){
		return readDxfFileMain(fullName, assignDefaultElevation, stepRadian, dxfColorTable, true, reportable, verbose);
	}

	/**
	 * DXFファイル読み込み （バイナリ形式用）
	 * @param String fullName ファイルパス
	 * @param boolean assignDefaultElevation 不明値に既定値割り付け
	 * @param double stepRadian 円弧のステップ
	 * @param DXFColorTable dxfColorTable レイヤ色の登録先
	 * @param Reportable reportable
	 * @param boolean verbose DXFVersion表示の是非
	 * @return DXFData DXFファイルの入力データ
	 */

	public DXFData readDxfFileBinary(String fullName, boolean assignDefaultElevation,
			double stepRadian, DXFColorTable dxfColorTable, Reportable reportable, boolean verbose){
		// Routes to readDxfFileMain with isAscii false, which splits lines at CR LF bytes through
		// readOneLineBinary0. readDxfFileMain still returns null first for any file that
		// DXFReaderUtil.isBinaryDxf reports as binary.
		return readDxfFileMain(fullName, assignDefaultElevation, stepRadian, dxfColorTable, false, reportable, verbose);
	}

	/** DXFファイル読み込み メインルーチン
	 *
	 * @param fullName ファイルパス
	 * @param assignDefaultElevation 不明値に既定値割り付け
	 * @param stepRadian 円弧のステップ
	 * @param dxfColorTable レイヤ色の登録先
	 * @param isAscii DXFファイルの形式（ASCIIならtrue、バイナリならfalse）
	 * @param reportable
	 * @param verbose DXFVersion表示の是非
	 * @return 入力データ
	 *
	 */

	private DXFData readDxfFileMain(String fullName, boolean assignDefaultElevation,
			double stepRadian, DXFColorTable dxfColorTable, boolean isAscii, Reportable reportable, boolean verbose){

		LineNumberReader lineNumberReader;	//ファイル読み込み用バッファリーダ
		DataInputStream dataInputStream;

		DXFData dxfData;

		// A null reportable is logged and replaced by a SimpleReport, so every later report call
		// can go ahead without null checks.
		if(reportable == null){
			ErrorLog.println("DXFReader::readDxfFileMain null reportable");
			reportable = new SimpleReport();
		}

		// バイナリDXFは対象外
		if(DXFReaderUtil.isBinaryDxf(fullName, reportable) == true){
			// This return comes before the try block, so no stream is opened and isReadDone stays
			// false.
			reportable.report(Reportable.WARNING, fullName + "はバイナリのDXFで、対応していません");
			return null;
		}

		// バージョン読み込み
		int readDxfVersion = DXFReaderUtil.readDxfVersion(fullName, reportable, verbose);

		// The encoding stays Windows-31J for AC1009 and for unlisted version numbers. AC1012 to
		// AC1032 files are checked with isShiftJIS and fall back to UTF-8 when it says no.
		String encoding = ENCODING_DEFAULT;		//初期値（バージョン不明の時）

		switch(readDxfVersion){
		case DXF_VERSION_AC1009:
			encoding = ENCODING_DEFAULT;
			break;
		case DXF_VERSION_AC1012:	//AutoCAD R13J
		case DXF_VERSION_AC1014:	//AutoCAD R14
		case DXF_VERSION_AC1015:	//AutoCAD2000/2000i/2002
		case DXF_VERSION_AC1018:	//AutoCAD2004/2005/2006
		case DXF_VERSION_AC1021:	//AutoCAD2007/2008/2009
		case DXF_VERSION_AC1024:	//AutoCAD2010/2011/2012
		case DXF_VERSION_AC1027:	//AutoCAD2013/2014/2015/2016/2017
		case DXF_VERSION_AC1032:	//AutoCAD2018/2019/2020
			if(DXFReaderUtil.isShiftJIS(fullName, reportable) == true){
				encoding = ENCODING_DEFAULT;
			}else{
				encoding = ENCODING_UTF8;
			}
			break;
		default:
			// An unknown version is only logged; reading goes on with the default encoding.
			ErrorLog.println("DXFReader::readDxfFileMain not yot version = " + readDxfVersion);
			break;
		}

		// Prefix for the version reports below; AC1009 files get no version report at all.
		String header = " " + fullName + " ";

		switch(readDxfVersion){
		case DXF_VERSION_AC1009:
			break;

		case DXF_VERSION_AC1012:	//AutoCAD R13J
			reportable.report(Reportable.REPORT, header + "バージョン AC1012 AutoCAD R13J");
			break;
		case DXF_VERSION_AC1014:	//AutoCAD R14
			reportable.report(Reportable.REPORT, header + "バージョン AC1014 AutoCAD R14");
			break;
		case DXF_VERSION_AC1015:	//AutoCAD2000/2000i/2002
			reportable.report(Reportable.REPORT, header + "バージョン AC1015 AutoCAD 2000/2000i/2002");
			break;
		case DXF_VERSION_AC1018:	//AutoCAD2004/2005/2006
			reportable.report(Reportable.REPORT, header + "バージョン AC1018 AutoCAD 2004/2005/2006");
			break;
		case DXF_VERSION_AC1021:	//AutoCAD2007/2008/2009
			reportable.report(Reportable.REPORT, header + "バージョン AC1021 AutoCAD 2007/2008/2009");
			break;
		case DXF_VERSION_AC1024:	//AutoCAD2010/2011/2012
			reportable.report(Reportable.REPORT, header + "バージョン AC1024 AutoCAD 2010/2011/2012");
			break;
		case DXF_VERSION_AC1027:	//AutoCAD2013/2014/2015/2016/2017
			reportable.report(Reportable.REPORT, header + "バージョン AC1027 AutoCAD 2013/2014/2015/2016/2017");
			break;
		case DXF_VERSION_AC1032:	//AutoCAD2018/2019/2020
			reportable.report(Reportable.REPORT, header + "バージョン AC1032 DWG AutoCAD 2018/2019/2020");
			break;
		default:
			ErrorLog.println("DXFReader::readDxfFileMain not yot version = " + readDxfVersion);
			break;
		}

		// fileSize is taken before opening the file so that getProgress has a denominator from the
		// first line on. File.length gives 0 for a missing file, and getProgress treats 0 as no
		// progress.
		File dxfFile = new File(fullName);
		fileSize = dxfFile.length();
		this.fullName = fullName;

		try {
			lineNumberReader = null;
			dataInputStream = null;

			//ファイル読み込み用バッファリーダの初期化
			if(isAscii == true){
				// Only one of the two sources is opened. readMain and readOneLine use whichever is
				// non-null, and the line reader takes precedence.
				lineNumberReader = new LineNumberReader(new InputStreamReader(new FileInputStream(fullName), encoding));
			}else{
				// Binary mode reads raw bytes, and readOneLineBinary0 decodes each line with the
				// platform default charset, so the encoding chosen above plays no part here.
				dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(fullName)));
			}

			// readMain catches its own IOExceptions and returns null for them, so the close calls
			// below run whether or not the data was read.
			dxfData = readMain(assignDefaultElevation, stepRadian, dxfColorTable, lineNumberReader, dataInputStream, dxfFile.getName(), fullName, reportable);

			if(lineNumberReader != null){
				lineNumberReader.close();
			}

			if(dataInputStream != null){
				dataInputStream.close();
			}

			return dxfData;

		} catch (FileNotFoundException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "が見つかりません");
			e.printStackTrace();
			return null;
		} catch (IOException e1) {
			// An unsupported encoding name surfaces as an IOException from the InputStreamReader
			// constructor and also lands in this handler.
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			e1.printStackTrace();
			return null;
		}finally{
			// Runs after success and after both handlers, so a progress display reaches 100
			// however the read ends once the try block has started.
			isReadDone = true;
		}

	}	//--------readDxfFileMain ここまで

	/**
	 * DXFファイル読み込み メインルーチン
	 *
	 * @param assignDefaultElevation 不明値に既定値割り付け
	 * @param stepRadian 円弧のステップ
	 * @param dxfColorTable レイヤ色の登録先
	 * @param lineNumberReader ファイル読み込み用バッファリーダ（ASCII用）
	 * @param dataInputStream ファイル読み込み用ストリーム（バイナリ用）
	 * @param shortName ファイル名のみ（パスなし）
	 * @param fullName フルパスのファイル名
	 * @param reportable
	 * @return 入力データ
	 */

	private DXFData readMain(boolean assignDefaultElevation,
			double stepRadian, DXFColorTable dxfColorTable, LineNumberReader lineNumberReader, DataInputStream dataInputStream, String shortName, String fullName, Reportable reportable){

		// The box is handed to DXFData empty. It is filled from the running extent only when the
		// entity loop reaches end of file, which is the only path that returns the data.
		Rect3d entityBoundingBox = new Rect3d();
		DXFData dxfData = new DXFData(entityBoundingBox, shortName, fullName);

		/*ファイルの読み込みループ*/
		try {

			//ファイルの先頭の2行を予め読み込む。
			if(readTwoLine(lineNumberReader, dataInputStream) == false){
				// An empty file, or one whose first code line has no value line, yields null.
				return null;
			}

			// The outer loop covers everything before the ENTITIES section name. It reads LAYER
			// and STYLE table entries and steps over every other pair; reaching end of file here,
			// with no ENTITIES seen, returns null.
			eofBreak : while(true){	//ファイルが終わるまで繰り返す

				//まず、対象GROUPコードを判別
				//物体以外のGroupも含む

				switch(groupCode){

					case 0:		//属性・エンティティーを判別する
						//読込後は次のグループが読まれているので、そのまま判別に戻る
						if(valueRow.compareTo("LAYER") == 0){
							if(readLAYER(lineNumberReader, dataInputStream, dxfData, dxfColorTable, reportable) == false){
								return null;
							}
							// readLAYER returns with the next group-0 pair already loaded, so the
							// loop goes back to the switch without reading, and consecutive LAYER
							// entries are caught one after another.
							continue eofBreak;
						}else if(valueRow.compareTo("STYLE") == 0){
							if(readSTYLE(lineNumberReader, dataInputStream, dxfData, reportable) == false){
								return null;
							}
							continue eofBreak;
						}
						break;

					// A group 2 pair names a section or table. Only the value ENTITIES enters the
					// entity loop, and that loop leaves only by return, so control never falls
					// through to default.
					case 2:		//ENTITIES
						if(valueRow.compareTo("ENTITIES") != 0){	//エンティティ以外のグループPASS
							break;
						}

						// The entity loop runs to end of file, so entity names in any section
						// after ENTITIES are dispatched too, while LAYER and STYLE entries found
						// there are stepped over.
						while(true){	//ENTITIESセクションの読込ループ（EOFで終了）
							if(groupCode == 0){
								//読込後は次のエンティティが読まれているので、そのまま判別に戻る
								if(valueRow.compareTo("LWPOLYLINE") == 0){
									// Each reader consumes its entity's pairs and stops at the
									// next group 0 without consuming it, and continue re-enters
									// the dispatch on that pair. A false return means end of file
									// or a read error inside the entity, and it discards the whole
									// drawing.
									if(readLWPOLYLINE(assignDefaultElevation, stepRadian, lineNumberReader, dataInputStream, dxfData, reportable) == false){
										return null;
									}
									continue;
								}else if(valueRow.compareTo("POLYLINE") == 0){
									if(readPOLYLINE(assignDefaultElevation, stepRadian, lineNumberReader, dataInputStream, dxfData, reportable) == false){
										return null;
									}
									continue;
								}else if(valueRow.compareTo("LINE") == 0){
									if(readLINE(lineNumberReader, dataInputStream, dxfData, reportable) == false){
										return null;
									}
									continue;
								}else if(valueRow.compareTo("POINT") == 0){
									if(readPOINT(lineNumberReader, dataInputStream, dxfData, reportable) == false){
										return null;
									}
									continue;
								}else if(valueRow.compareTo("SOLID") == 0){
									if(readSOLID(lineNumberReader, dataInputStream, dxfData, reportable) == false){
										return null;
									}
									continue;
								}else if(valueRow.compareTo("3DFACE") == 0){
									if(read3DFACE(lineNumberReader, dataInputStream, dxfData, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("HATCH") == 0){
									if(readHATCH(assignDefaultElevation, stepRadian, lineNumberReader, dataInputStream, dxfData, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("CIRCLE") == 0){
									if(readCIRCLE(lineNumberReader, dataInputStream, dxfData, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("ARC") == 0){
									if(readARC(lineNumberReader, dataInputStream, dxfData, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("MTEXT") == 0){
									if(readMTEXT(lineNumberReader, dataInputStream, dxfData, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("TEXT") == 0){
									if(readTEXT(lineNumberReader, dataInputStream, dxfData, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("INSERT") == 0){
									if(readINSERT(lineNumberReader, dataInputStream, dxfData, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("DIMENSION") == 0){
									// Entities from here on are consumed only to report their type
									// and layer; nothing is added to the data.
									if(readUnsupportedEntity("寸法", lineNumberReader, dataInputStream, reportable) == false){
										return null;
									}
									continue;
								}else if(valueRow.compareTo("LEADER") == 0){
									if(readUnsupportedEntity("引き出し線", lineNumberReader, dataInputStream, reportable) == false){
										return null;
									}
									continue;
								}else if(valueRow.compareTo("TOLERANCE") == 0){
									if(readUnsupportedEntity("幾何公差", lineNumberReader, dataInputStream, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("SPLINE") == 0){
									if(readUnsupportedEntity("スプライン", lineNumberReader, dataInputStream, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("XLINE") == 0){
									if(readUnsupportedEntity("直線", lineNumberReader, dataInputStream, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("RAY") == 0){
									if(readUnsupportedEntity("半直線", lineNumberReader, dataInputStream, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("MLINE") == 0){
									if(readUnsupportedEntity("マルチライン", lineNumberReader, dataInputStream, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("TRACE") == 0){
									if(readUnsupportedEntity("太線", lineNumberReader, dataInputStream, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("ELLIPSE") == 0){
									if(readUnsupportedEntity("楕円", lineNumberReader, dataInputStream, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("REGION") == 0){
									if(readUnsupportedEntity("リージョン", lineNumberReader, dataInputStream, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("IMAGE") == 0){
									if(readUnsupportedEntity("イメージ", lineNumberReader, dataInputStream, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("3DSOLID") == 0){
									if(readUnsupportedEntity("3DSOLID", lineNumberReader, dataInputStream, reportable) == false){
										return null;
									}
									continue;

								}else if(valueRow.compareTo("BODY") == 0){
									if(readUnsupportedEntity("BODY", lineNumberReader, dataInputStream, reportable) == false){
										return null;
									}
									continue;
								}

							}

							// Cancellation is checked only here and in the outer loop, between
							// pairs, so a reader that is part way through an entity always
							// finishes it first.
							if(isCanceled == true){
								reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードがキャンセルされました");
								return null;
							}

							// Pairs that no reader takes, such as ENDSEC or SEQEND markers and
							// entity types not listed above, are stepped over here one pair at a
							// time. End of file is the normal finish: the extent gathered so far
							// becomes the data's bounding box.
							if(readTwoLine(lineNumberReader, dataInputStream) == false){
								// 読込範囲の更新
								entityBoundingBox.minX = minX;
								entityBoundingBox.minY = minY;
								entityBoundingBox.minZ = minZ;
								entityBoundingBox.maxX = maxX;
								entityBoundingBox.maxY = maxY;
								entityBoundingBox.maxZ = maxZ;
								return dxfData;
							}
						}// EOF判定を含む読込ループ

					default:	//TABLES等のグループのPASS
						break;
				}// switch

				if(isCanceled == true){
					reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードがキャンセルされました");
					return null;
				}

				// End of file before any ENTITIES section ends the read with null.
				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return null;
				}

			}// EOF判定を含むファイルの読み込みループ

		} catch (IOException e2) {
			// An IOException from readTwoLine at this level discards the partial data.
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			return null;
		}

	}//--------readMain ここまで

	/** Layerテーブル読み込み */
	private final boolean readLAYER(LineNumberReader lineNumberReader, DataInputStream dataInputStream, DXFData dxfData, DXFColorTable dxfColorTable, Reportable reportable){

		// Called with the (0, LAYER) pair loaded. It reads the entry's pairs until the next group
		// 0 and leaves that pair for readMain.
		String layerName = null;		//新たに登録されるレイヤの名前
		// Colour 7 is kept when the entry has no group 62.
		int color = 7;	//新たに登録されるレイヤの色
		int lineWidth = -3;	//線幅（-3は未指定）
		String lineKind = null;
		int lineFlags = 0;

		DXFLayer dxfLayer;

		try {

			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					// End of file inside a layer entry returns false, which makes readMain abandon
					// the whole read.
					return false;
				}

				switch(groupCode){
				case 0:	//Layer情報　終了
					// An entry without a group 2 name adds nothing to the data or to the color
					// table.
					if(layerName == null){
						return true;
					}

					dxfLayer = dxfData.addLayer(layerName, color, lineFlags);

					if(lineWidth != -3){
						dxfLayer.setLineWidth(lineWidth);
					}

					if(lineKind != null){
						dxfLayer.setLineKind(lineKind);
					}

					// The color table is optional. When one is given, it receives the same name
					// and color as the layer.
					if(dxfColorTable != null){
						dxfColorTable.addColorNumber(layerName, color);
					}


					return true;
				case 2: //レイヤ名
					layerName = valueRow;
					break;
				case 6: //線種
					lineKind = valueRow;
					break;
				case 62: //色
					color = StringUtil.parseInt(valueRow);
					break;
				case 70: //レイヤフラグ（凍結・ロック等）
					lineFlags = StringUtil.parseInt(valueRow);
					break;
				case 370: //LineWeight
					lineWidth = StringUtil.parseInt(valueRow);
					break;
				default:
					//不要なグループは飛ばす（PASS処理）
					break;
				}	//switch

			}	//while

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			return false;
		}

	}//--------readLAYER ここまで

	/** STYLEテーブル読み込み */
	private final boolean readSTYLE(LineNumberReader lineNumberReader, DataInputStream dataInputStream, DXFData dxfData, Reportable reportable){

		// The guard fires only when the group code is non-zero and the value is not STYLE at the
		// same time. readMain always arrives with (0, STYLE), which passes.
		if(groupCode != 0 && valueRow.compareTo("STYLE") != 0){
			ErrorLog.println("DXFReader::readSTYLE groupCode=" + groupCode + " valueRow=[" + valueRow + "]");
			return true;
		}

		String styleName = null;		//新たに登録されるスタイルの名前
		String fontFile = null;
		String bigFont = null;
		boolean isVerticalFlag = false;

		try {

			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return false;
				}

				switch(groupCode){
				case 0:	//STYLE情報　終了
					// Entries with a missing or empty name are dropped, while the font file names
					// may stay null.
					if(styleName != null && styleName.length() > 0){
						dxfData.addStyle(styleName, fontFile, bigFont, isVerticalFlag);
					}

					return true;
				case 2: //スタイル名
					styleName = valueRow;
					break;
				case 3: //フォントファイル名
					fontFile = valueRow;
					break;
				case 4: //ビッグフォントファイル
					bigFont = valueRow;
					break;
				case 70: //フラグ（4は縦書き）
					// Only the bit with value 4 is tested: flags 4 or 5 set vertical writing,
					// flags 1 do not.
					if((StringUtil.parseInt(valueRow) & 0b100) != 0){
						isVerticalFlag = true;
					}
					break;
				default:
					//不要なグループは飛ばす（PASS処理）
					break;
				}	//switch

			}	//while

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のSTYLEのリードで何らかの問題が発生しました");
			return false;
		}

	}//--------readSTYLE ここまで

	/** LWPOLYLINE読み込み */
	private final boolean readLWPOLYLINE(boolean assignDefaultElevation, double stepRadian,  LineNumberReader lineNumberReader, DataInputStream dataInputStream, DXFData dxfData, Reportable reportable){

		// Builds one polyline from an LWPOLYLINE. Group 38 sets the elevation for vertices added
		// after it, each group 20 appends a vertex from the latest x and y, and each group 42 sets
		// the bulge of the vertex just added, so the pairs must come in the order 10, 20, then 42.
		double polylineX = 0.0;
		double polylineY = 0.0;
		double polylineZ = 0.0;
		// Captured from the first vertex so that a closed polyline can repeat it at the end.
		double startX = 0.0;	//始点X
		double startY = 0.0;	//始点Y
		boolean isElevated = false;	//　高さ付与の有無

		boolean isClosed = false;	//　閉合ポリラインの有無
		int numberOfVertex = 0;

		// Set when group 67 is 1. Coordinates read after it stay out of the extent, and the
		// finished entity is dropped with a warning.
		boolean isPlastra = false;	//ペーパー空間フラグ
		// Any non-zero extrusion component, the Z one included, makes the entity be dropped with a
		// warning when it ends.
		double exd210X = 0.0;	//210の値
		double exd220Y = 0.0;	//220の値
		double exd230Z = 0.0;	//230の値

		String lineLayerName = null;
		// 256 is kept when the entity has no group 62; every entity reader here uses the same
		// default.
		int color = 256;	//ポリラインのカラーインデックス値
		workPolyline4d.clear();

		try {
			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return false;
				}

				switch(groupCode){
				case 0:	//ポリライン情報　終了
					// Paper-space and extruded entities are reported and skipped but return true,
					// so reading continues with the next entity.
					if(isPlastra == true){
						reportable.report(Reportable.WARNING, fullName + " ライトウェイトポリライン(レイヤ=" + lineLayerName + ")のペーパー空間には対応していません");
						return true;
					}

					if(exd210X != 0.0 || exd220Y != 0.0 || exd230Z != 0.0){
						reportable.report(Reportable.WARNING, fullName + " ライトウェイトポリライン(レイヤ=" + lineLayerName + ")の押し出しには対応していません");
						return true;
					}

					if(isClosed == true ){
						// The closing vertex repeats the start at the current elevation with bulge
						// 0, so the bulge stored on the last real vertex now shapes the closing
						// segment. For example, a closed square of four vertices becomes five
						// points before its arcs are expanded.
						workPolyline4d.add(startX, startY, polylineZ, 0);
					}
					Polyline3d polyline3d = calcBulgePolyline(stepRadian, workPolyline4d);

					// Coinciding neighbours are merged before the check, so a polyline whose
					// vertices all coincide shrinks to one point and is skipped with a warning.
					polyline3d.removeSamePoint();
					if(polyline3d.size() == 1){
						Point3d point3d = polyline3d.getFirstPoint();
						reportable.report(Reportable.WARNING, fullName + " ライトウェイトポリライン(レイヤ=" + lineLayerName + ")は一点に縮退しています(読み飛ばします) " + Fmt.getCoord(point3d, false));
						return true;
					}

					// Without group 38 the default elevation is applied only on request. An
					// all-zero Z becomes -999, a Z already marked undefined is left as it is, and
					// any other Z counts as elevated.
					if(isElevated == false && assignDefaultElevation == true){
						if(polyline3d.isZeroElevation() == true){
							polyline3d.setZ(-999.0);
						}else if(polyline3d.isUndefElevation() == true){
							//既定値イベレーションの保持は無理なので無視
						}else{
							isElevated = true;
						}
					}

					// The last argument is 0.0 here, whereas readPOLYLINE passes its header
					// elevation from group 30.
					dxfData.addPolyline(new DXFPolyline(polyline3d, isElevated, isClosed, color, 0.0), lineLayerName);

					return true;
				case 8: //レイヤ名
					lineLayerName = valueRow;
					break;
				case 10: //座標x

					polylineX = StringUtil.parseDouble(valueRow);
					if(numberOfVertex == 0){
						startX = polylineX;
					}

					if(isPlastra == false){
						if(polylineX < minX){		//データの最小値更新
							minX = polylineX;
						}
						if(polylineX > maxX){		//データの最大値更新
							maxX = polylineX;
						}
						updateNumberDigitX(valueRow);	//桁数のチェック
					}

					break;
				case 20: //座標y
					polylineY = StringUtil.parseDouble(valueRow);
					if(numberOfVertex == 0){
						startY = polylineY;
					}

					if(isPlastra == false){
						if(polylineY < minY){		//データの最小値更新
							minY = polylineY;
						}
						if(polylineY > maxY){		//データの最大値更新
							maxY = polylineY;
						}
						updateNumberDigitY(valueRow);	//桁数のチェック
					}

					// A vertex is appended only when its Y arrives, using the X seen last and the
					// elevation read so far, so a 38 that follows some vertices does not change
					// them.
					workPolyline4d.add(polylineX, polylineY, polylineZ, 0);
					numberOfVertex++;

					break;

				case 38: //高度z
					polylineZ = StringUtil.parseDouble(valueRow);
					isElevated = true;

					if(isPlastra == false){
						if(polylineZ < minZ){		//データの最小値更新
							minZ = polylineZ;
						}
						if(polylineZ > maxZ){		//データの最大値更新
							maxZ = polylineZ;
						}

						updateNumberDigitZ(valueRow);	//桁数のチェック
					}

				break;
				case 42: //Bulge（「0」なら直線）
					double w4d = StringUtil.parseDouble(valueRow);
					// setLastW puts the bulge on the most recent vertex. calcBulgePolyline reads
					// it as describing the segment from that vertex to the next one.
					workPolyline4d.setLastW(w4d);
					break;

				case 62:
					color = StringUtil.parseInt(valueRow);
					break;

				case 67:
					if(StringUtil.parseInt(valueRow) == 1){
						isPlastra = true;
					}
					break;

				case 70:
					// Only the lowest bit is tested, so flags 129 close the polyline too; the
					// other LWPOLYLINE flag bits are ignored.
					int polyLineFlags = StringUtil.parseInt(valueRow);
					//1ビット目が閉合フラグ
					if((polyLineFlags & 1) != 0){
						isClosed = true;
					}
					break;
				case 90: //頂点の数
					StringUtil.parseInt(valueRow);
					break;

				case 210: //押出方向
					Chk.wrt("DXFReader::readLWPOLYLINE 210 " + valueRow);
					exd210X = StringUtil.parseDouble(valueRow);
					break;

				case 220: //押出方向
					Chk.wrt("DXFReader::readLWPOLYLINE 220 " + valueRow);
					exd220Y = StringUtil.parseDouble(valueRow);
					break;

				case 230: //押出方向
					Chk.wrt("DXFReader::readLWPOLYLINE 230 " + valueRow);
					exd230Z = StringUtil.parseDouble(valueRow);
					break;

				default:
					break;
				}

			}

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			return false;
		}
	}//--------readLWPOLYLINE ここまで


	/** POLYLINE読み込み
	 *  フィットカーブ、スプライン、3次元メッシュ等は対象外。 */
	private final boolean readPOLYLINE(boolean assignDefaultElevation, double stepRadian, LineNumberReader lineNumberReader, DataInputStream dataInputStream, DXFData dxfData, Reportable reportable){

		// Group 30 of the POLYLINE header is the polyline's own elevation. It is applied only when
		// no vertex carries a Z, and it is also handed to DXFPolyline.
		double layerElevation = 0.0;
		boolean isClosed = false;	//　閉合ポリラインの有無
		boolean zElevated = false;	//　高さ付与の有無
		int polyMeshFlag = 0;			//	ポリメッシュ用フラグ

		String lineLayerName = null;
		int color = 256;	//ポリラインのカラーインデックス値

		boolean isPlastra = false;
		double exd210X = 0.0;	//210の値
		double exd220Y = 0.0;	//220の値
		double exd230Z = 0.0;	//230の値

		workPolyline4d.clear();

		try {
			// Unlike the other readers, this one reads its first pair before the loop and the next
			// pair at the bottom of the loop, because the VERTEX branch has to skip that bottom
			// read.
			if(readTwoLine(lineNumberReader, dataInputStream) == false){
				return false;
			}

			while(true) {	// イベントループ

				switch(groupCode){
				case 0: //次のVERTEXの先頭
					if(valueRow != null && valueRow.compareTo("VERTEX") == 0){	//
						// readVERTEX consumes one vertex and returns with the next group 0, either
						// VERTEX or SEQEND, loaded. The continue skips the bottom read so that
						// this pair is dispatched here.
						if(readVERTEX(isPlastra, lineNumberReader, dataInputStream, workPolyline4d) == false){
							return false;
						}

						//VERTEX毎にz値があるか否かを判断する
						if(workPolyline4d.isAllZeroZ() == false){
							// Z is checked after every vertex, and a single non-zero Z anywhere in
							// the buffer marks the whole polyline as elevated.
							zElevated = true;
						}

						//次のグループは読込済みなので、そのまま判別に戻る
						continue;
					}

					//以下VERTEXが無くなった場合の処理

					if(isPlastra == true){
						// Reaching this point means the group 0 was not VERTEX, normally SEQEND,
						// which stays loaded for readMain to step over. Paper-space and extruded
						// polylines are then reported and dropped.
						reportable.report(Reportable.WARNING, fullName + " ポリライン(レイヤ=" + lineLayerName + ")のペーパー空間には対応していません");
						return true;
					}

					if(exd210X != 0.0 || exd220Y != 0.0 || exd230Z != 0.0){
						reportable.report(Reportable.WARNING, fullName + " ポリライン(レイヤ=" + lineLayerName + ")の押し出しには対応していません");
						return true;
					}

					if(isClosed == true){
						// A closed polyline repeats its first vertex with bulge 0, so the bulge of
						// the last real vertex shapes the closing segment.
						workPolyline4d.getFirst(workPoint4d);
						workPolyline4d.add(workPoint4d.x, workPoint4d.y, workPoint4d.z, 0);
					}

					Polyline3d polyline3d = calcBulgePolyline(stepRadian, workPolyline4d);
					// The count before exact duplicates are removed is kept for the warning; for
					// example, three identical vertices report 3 and leave 1 point.
					int countUncompressed = polyline3d.size();
					polyline3d.removeSamePointExactly();
					if(polyline3d.size() == 1){
						Point3d point3d = polyline3d.getFirstPoint();
						reportable.report(Reportable.WARNING, fullName + " ポリライン(レイヤ=" + lineLayerName + ")(点数=" + countUncompressed + ")は一点に縮退しています(読み飛ばします) " + Fmt.getCoord(point3d, false));
						return true;
					}

					// The header elevation is tried first: it applies only to a polyline with no Z
					// of its own, a non-zero group 30 and all-zero points. The -999 default below
					// then runs only when this did not apply.
					if(zElevated == false && layerElevation != 0.0 && polyline3d.isZeroElevation() == true){
						polyline3d.setZ(layerElevation);
						zElevated = true;
					}
					if(zElevated == false && assignDefaultElevation == true){
						if(polyline3d.isZeroElevation() == true){
							polyline3d.setZ(-999.0);
						}else if(polyline3d.isUndefElevation() == true){
							//既定値イベレーションの保持は無理なので無視
						}else{
							zElevated = true;
						}
					}

					// A polymesh (flag 64) is not stored as a line. Each of its points, after
					// duplicate removal and elevation handling, is added as a separate point
					// entity.
					if(polyMeshFlag != 0){
						//ポリメッシュは頂点を点として登録する
						int numberOfVertex = polyline3d.size();

						double [] xArray = polyline3d.getX();
						double [] yArray = polyline3d.getY();
						double [] zArray = polyline3d.getZ();

						for(int i = 0; i < numberOfVertex; i++){
							dxfData.addPoint(xArray[i], yArray[i], zArray[i], lineLayerName, color, null);
						}

						return true;
					}

					dxfData.addPolyline(new DXFPolyline(polyline3d, zElevated, isClosed, color, layerElevation), lineLayerName);

					return true;

				case 8:
					lineLayerName = valueRow;
					break;
				case 30:
					layerElevation = StringUtil.parseDouble(valueRow);
					break;
				case 62:
					color = StringUtil.parseInt(valueRow);
					break;
				case 67:
					if(StringUtil.parseInt(valueRow) == 1){
						isPlastra = true;
					}
					break;
				case 70:
					// Each flag bit is tested on its own, so one value can raise several warnings.
					// For example, 9 closes the polyline and marks it 3D without any warning,
					// while 66 warns twice and switches to point output.
					int flags = StringUtil.parseInt(valueRow);
					//1ビット目が閉合フラグ
					if((flags & 1) == 1){
						isClosed = true;
					}
					if((flags & 2) == 2){
						reportable.report(Reportable.WARNING, fullName + " ポリライン(レイヤ=" + lineLayerName + ")のフィットカーブには対応していません");
					}
					if((flags & 4) == 4){
						reportable.report(Reportable.WARNING, fullName + " ポリライン(レイヤ=" + lineLayerName + ")のスプラインには対応していません");
					}
					if((flags & 8) == 8){
						zElevated = true;	//3Dポリライン
					}
					if((flags & 16) == 16){
						reportable.report(Reportable.WARNING, fullName + " ポリライン(レイヤ=" + lineLayerName + ")の３次元多角形メッシュには対応していません");
					}
					if((flags & 32) == 32){
						reportable.report(Reportable.WARNING, fullName + " ポリライン(レイヤ=" + lineLayerName + ")のN方向に閉じた多角形メッシュには対応していません");
					}
					if((flags & 64) == 64){
						reportable.report(Reportable.WARNING, fullName + " ポリライン(レイヤ=" + lineLayerName + ")のポリメッシュには対応していません");
						polyMeshFlag = 1;
					}
					break;

				case 210: //押出方向
					Chk.wrt("DXFReader::readPOLYLINE 210 " + valueRow);
					exd210X = StringUtil.parseDouble(valueRow);
					break;

				case 220: //押出方向
					Chk.wrt("DXFReader::readPOLYLINE 220 " + valueRow);
					exd220Y = StringUtil.parseDouble(valueRow);
					break;

				case 230: //押出方向
					Chk.wrt("DXFReader::readPOLYLINE 230 " + valueRow);
					exd230Z = StringUtil.parseDouble(valueRow);
					break;
				}

				// The bottom read keeps the loop moving through the header pairs; end of file
				// before SEQEND returns false.
				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return false;
				}
			}	//while

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			return true;
		}
	}//--------readPOLYLINE ここまで


	/**
	 * VERTEX読み込み。読み込んだ頂点はpolyline4dに追加する */
	private final boolean readVERTEX(boolean isPlastra, LineNumberReader lineNumberReader, DataInputStream dataInputStream, Polyline4d polyline4d) throws IOException{

		// Fields that a vertex lacks stay 0, so a VERTEX without group 42 gets bulge 0, which is a
		// straight segment to the next vertex.
		double polyx = 0.0;
		double polyy = 0.0;
		double polyz = 0.0;
		double bulge = 0.0;

		while(true){

			if(readTwoLine(lineNumberReader, dataInputStream) == false){
				// End of file returns false without appending the pending vertex, and an
				// IOException propagates to readPOLYLINE's handler.
				return false;
			}

			switch(groupCode){
			case 0:
				// The vertex is appended only once the next group 0 shows it is complete, and that
				// pair is left loaded for readPOLYLINE.
				polyline4d.add(polyx, polyy, polyz, bulge);
				return true;

			case 10:
				polyx = StringUtil.parseDouble(valueRow);

				if(isPlastra == false){
					if(polyx < minX){		//データの最小値更新
						minX = polyx;
					}
					if(polyx > maxX){		//データの最大値更新
						maxX = polyx;
					}

					updateNumberDigitX(valueRow);	//桁数のチェック
				}

				break;
			case 20:
				polyy = StringUtil.parseDouble(valueRow);

				if(isPlastra == false){
					if(polyy < minY){		//データの最小値更新
						minY = polyy;
					}
					if(polyy > maxY){		//データの最大値更新
						maxY = polyy;
					}

					updateNumberDigitY(valueRow);	//桁数のチェック
				}

				break;
			case 30:
			// Both 30 and 38 are taken as the vertex Z; whichever of them comes last wins.
			case 38:
				polyz = StringUtil.parseDouble(valueRow);

				if(isPlastra == false){
					if(polyz < minZ){		//データの最小値更新
						minZ = polyz;
					}
					if(polyz > maxZ){		//データの最大値更新
						maxZ= polyz;
					}

					updateNumberDigitZ(valueRow);	//桁数のチェック
				}

				break;

			case 42:	//円弧の繋ぎ点ではbulgeに値が入る
				bulge = StringUtil.parseDouble(valueRow);
				break;
			}

		}

	}//--------readVERTEX ここまで


	/** LINE読み込み */
	private final boolean readLINE(LineNumberReader lineNumberReader, DataInputStream dataInputStream, DXFData dxfData, Reportable reportable){

		// Endpoints default to the origin when a group is missing, so a LINE without group 31 gets
		// Z 0 at its second end.
		double lineX1 = 0.0, lineY1 = 0.0, lineZ1 = 0.0, lineX2 = 0.0, lineY2 = 0.0, lineZ2 = 0.0;
		String lineLayerName  = null;
		int color = 256;	//ラインのカラーインデックス値

		boolean isPlastra = false;
		double exd210X = 0.0;	//210の値
		double exd220Y = 0.0;	//220の値
		double exd230Z = 0.0;	//230の値

		try {
			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return false;
				}

				// The switch has no default case: groups other than those listed, such as handles
				// or line types, are read and ignored.
				switch(groupCode){
					case 0: //ライン情報　終了

						if(isPlastra == true){
							reportable.report(Reportable.WARNING, fullName + " ライン(レイヤ=" + lineLayerName + ")のペーパー空間には対応していません");
							return true;
						}

						// An extruded or paper-space line is dropped here, but any coordinates
						// read before its 67 flag were already counted in the extent as they
						// arrived; the same holds in every entity reader.
						if(exd210X != 0.0 || exd220Y != 0.0 || exd230Z != 0.0){
							reportable.report(Reportable.WARNING, fullName + " ライン(レイヤ=" + lineLayerName + ")の押し出しには対応していません");
							return true;
						}
						dxfData.addLine(lineX1, lineY1, lineZ1, lineX2, lineY2, lineZ2, lineLayerName, color, null);

						return true;

					case 8: //レイヤ名
						lineLayerName = valueRow;
						break;

					case 10: //X1
						lineX1 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(lineX1 < minX){		//データの最小値更新
								minX = lineX1;
							}
							if(lineX1 > maxX){		//データの最大値更新
								maxX = lineX1;
							}

							updateNumberDigitX(valueRow);	//桁数のチェック
						}

						break;
					case 20: //Y1
						lineY1 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(lineY1 < minY){		//データの最小値更新
								minY = lineY1;
							}
							if(lineY1 > maxY){		//データの最大値更新
								maxY = lineY1;
							}

							updateNumberDigitY(valueRow);	//桁数のチェック
						}

						break;
					case 30:
						lineZ1 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(lineZ1 < minZ){		//データの最小値更新
								minZ = lineZ1;
							}
							if(lineZ1 > maxZ){		//データの最大値更新
								maxZ = lineZ1;
							}

							updateNumberDigitZ(valueRow);	//桁数のチェック
						}

						break;
					case 11: //X2
						lineX2 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(lineX2 < minX){		//データの最小値更新
								minX = lineX2;
							}
							if(lineX2 > maxX){		//データの最大値更新
								maxX = lineX2;
							}

							updateNumberDigitX(valueRow);	//桁数のチェック
						}

						break;
					case 21: //Y2
						lineY2 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(lineY2 < minY){		//データの最小値更新
								minY = lineY2;
							}
							if(lineY2 > maxY){		//データの最大値更新
								maxY = lineY2;
							}

							updateNumberDigitY(valueRow);	//桁数のチェック
						}

						break;
					case 31:
						lineZ2 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(lineZ2 < minZ){		//データの最小値更新
								minZ = lineZ2;
							}
							if(lineZ2 > maxZ){		//データの最大値更新
								maxZ = lineZ2;
							}

							updateNumberDigitZ(valueRow);	//桁数のチェック
						}

						break;
					case 62:
						color = StringUtil.parseInt(valueRow);
						break;
					case 67:
						if(StringUtil.parseInt(valueRow) == 1){
							isPlastra = true;
						}
						break;

					case 210: //押出方向
						Chk.wrt("DXFReader::readLINE 210 " + valueRow);
						exd210X = StringUtil.parseDouble(valueRow);
						break;

					case 220: //押出方向
						Chk.wrt("DXFReader::readLINE 220 " + valueRow);
						exd220Y = StringUtil.parseDouble(valueRow);
						break;

					case 230: //押出方向
						Chk.wrt("DXFReader::readLINE 230 " + valueRow);
						exd230Z = StringUtil.parseDouble(valueRow);
						break;
					}	//switch

				}	//while

			} catch (IOException e) {
				reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
				return false;
			}

	}//--------readLINE ここまで

	/** SOLID読み込み */
	private final boolean readSOLID(LineNumberReader lineNumberReader, DataInputStream dataInputStream, DXFData dxfData, Reportable reportable){

		// Groups 10/20/30, 11/21/31, 12/22/32 and 13/23/33 fill corners 1 to 4. A corner that the
		// entity does not write stays at the origin and is passed to addSolid that way.
		double vx1 = 0.0, vy1 = 0.0, vz1 = 0.0;
		double vx2 = 0.0, vy2 = 0.0, vz2 = 0.0;
		double vx3 = 0.0, vy3 = 0.0, vz3 = 0.0;
		double vx4 = 0.0, vy4 = 0.0, vz4 = 0.0;

		String lineLayerName  = null;
		int color = 256;	//塗りつぶしのカラーインデックス値

		boolean isPlastra = false;

		double exd210X = 0.0;	//210の値
		double exd220Y = 0.0;	//220の値
		double exd230Z = 0.0;	//230の値

		try {
			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return false;
				}

				switch(groupCode){
					case 0: //SOLID情報　終了

						if(isPlastra == true){
							reportable.report(Reportable.WARNING, fullName + " 塗りつぶし(レイヤ=" + lineLayerName + ")のペーパー空間には対応していません");
							return true;
						}

						if(exd210X != 0.0 || exd220Y != 0.0 || exd230Z != 0.0){
							reportable.report(Reportable.WARNING, fullName + " 塗りつぶし(レイヤ=" + lineLayerName + ")の押し出しには対応していません");
							return true;
						}
						dxfData.addSolid(vx1, vy1, vz1, vx2, vy2, vz2, vx3, vy3, vz3, vx4, vy4, vz4, lineLayerName, color, null);

						return true;

					case 8: //レイヤ名
						lineLayerName = valueRow;
						break;

					case 10: //X1
						vx1 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vx1 < minX){		//データの最小値更新
								minX = vx1;
							}
							if(vx1 > maxX){		//データの最大値更新
								maxX = vx1;
							}

							updateNumberDigitX(valueRow);	//桁数のチェック
						}

						break;
					case 20: //Y1
						vy1 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vy1 < minY){		//データの最小値更新
								minY = vy1;
							}
							if(vy1 > maxY){		//データの最大値更新
								maxY = vy1;
							}

							updateNumberDigitY(valueRow);	//桁数のチェック
						}

						break;
					case 30:
						vz1 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vz1 < minZ){		//データの最小値更新
								minZ = vz1;
							}
							if(vz1 > maxZ){		//データの最大値更新
								maxZ = vz1;
							}

							updateNumberDigitZ(valueRow);	//桁数のチェック
						}

						break;

					case 11: //X2
						vx2 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vx2 < minX){		//データの最小値更新
								minX = vx2;
							}
							if(vx2 > maxX){		//データの最大値更新
								maxX = vx2;
							}

							updateNumberDigitX(valueRow);	//桁数のチェック
						}

						break;
					case 21: //Y2
						vy2 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vy2 < minY){		//データの最小値更新
								minY = vy2;
							}
							if(vy2 > maxY){		//データの最大値更新
								maxY = vy2;
							}

							updateNumberDigitY(valueRow);	//桁数のチェック
						}

						break;
					case 31:
						vz2 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vz2 < minZ){		//データの最小値更新
								minZ = vz2;
							}
							if(vz2 > maxZ){		//データの最大値更新
								maxZ = vz2;
							}

							updateNumberDigitZ(valueRow);	//桁数のチェック
						}

						break;

					case 12: //X3
						vx3 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vx3 < minX){		//データの最小値更新
								minX = vx3;
							}
							if(vx3 > maxX){		//データの最大値更新
								maxX = vx3;
							}

							updateNumberDigitX(valueRow);	//桁数のチェック
						}

						break;

					case 22: //Y3
						vy3 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vy3 < minY){		//データの最小値更新
								minY = vy3;
							}
							if(vy3 > maxY){		//データの最大値更新
								maxY = vy3;
							}

							updateNumberDigitY(valueRow);	//桁数のチェック
						}

						break;

					case 32:
						vz3 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vz3 < minZ){		//データの最小値更新
								minZ = vz3;
							}
							if(vz3 > maxZ){		//データの最大値更新
								maxZ = vz3;
							}

							updateNumberDigitZ(valueRow);	//桁数のチェック
						}

						break;

					case 13: //X4
						vx4 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vx4 < minX){		//データの最小値更新
								minX = vx4;
							}
							if(vx4 > maxX){		//データの最大値更新
								maxX = vx4;
							}

							updateNumberDigitX(valueRow);	//桁数のチェック
						}

						break;

					case 23: //Y4
						vy4 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vy4 < minY){		//データの最小値更新
								minY = vy4;
							}
							if(vy4 > maxY){		//データの最大値更新
								maxY = vy4;
							}

							updateNumberDigitY(valueRow);	//桁数のチェック
						}

						break;
					case 33:
						vz4 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vz4 < minZ){		//データの最小値更新
								minZ = vz4;
							}
							if(vz4 > maxZ){		//データの最大値更新
								maxZ = vz4;
							}

							updateNumberDigitZ(valueRow);	//桁数のチェック
						}

						break;
					case 62:
						color = StringUtil.parseInt(valueRow);
						break;
					case 67:
						if(StringUtil.parseInt(valueRow) == 1){
							isPlastra = true;
						}
						break;

					case 210: //押出方向
						Chk.wrt("DXFReader::readSOLID 210 " + valueRow);
						exd210X = StringUtil.parseDouble(valueRow);
						break;

					case 220: //押出方向
						Chk.wrt("DXFReader::readSOLID 220 " + valueRow);
						exd220Y = StringUtil.parseDouble(valueRow);
						break;

					case 230: //押出方向
						Chk.wrt("DXFReader::readSOLID 230 " + valueRow);
						exd230Z = StringUtil.parseDouble(valueRow);
						break;

					}	//switch

				}	//while

			} catch (IOException e) {
				reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
				return false;
			}

	}//--------readSOLID ここまで

	/** 3DFACE読み込み */
	private final boolean read3DFACE(LineNumberReader lineNumberReader, DataInputStream dataInputStream, DXFData dxfData, Reportable reportable){

		// Uses the same corner groups as SOLID, and any corner the entity omits reaches add3DFace
		// at the origin.
		double vx1 = 0.0, vy1 = 0.0, vz1 = 0.0;
		double vx2 = 0.0, vy2 = 0.0, vz2 = 0.0;
		double vx3 = 0.0, vy3 = 0.0, vz3 = 0.0;
		double vx4 = 0.0, vy4 = 0.0, vz4 = 0.0;

		String lineLayerName  = null;
		int color = 256;	//３次元面のカラーインデックス値

		boolean isPlastra = false;

		double exd210X = 0.0;	//210の値
		double exd220Y = 0.0;	//220の値
		double exd230Z = 0.0;	//230の値

		try {
			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return false;
				}

				switch(groupCode){
					case 0: //3DFACE情報　終了

						if(isPlastra == true){
							reportable.report(Reportable.WARNING, fullName + " ３次元面(レイヤ=" + lineLayerName + ")のペーパー空間には対応していません");
							return true;
						}

						if(exd210X != 0.0 || exd220Y != 0.0 || exd230Z != 0.0){
							reportable.report(Reportable.WARNING, fullName + " ３次元面(レイヤ=" + lineLayerName + ")の押し出しには対応していません");
							return true;
						}

						// The layer name is still null here when the entity had no group 8, and it
						// is passed on unchanged, as in the other readers.
						dxfData.add3DFace(vx1, vy1, vz1, vx2, vy2, vz2, vx3, vy3, vz3, vx4, vy4, vz4, lineLayerName, color, null);

						return true;

					case 8: //レイヤ名
						lineLayerName = valueRow;
						break;

					case 10: //X1
						vx1 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vx1 < minX){		//データの最小値更新
								minX = vx1;
							}
							if(vx1 > maxX){		//データの最大値更新
								maxX = vx1;
							}

							updateNumberDigitX(valueRow);	//桁数のチェック
						}

						break;
					case 20: //Y1
						vy1 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vy1 < minY){		//データの最小値更新
								minY = vy1;
							}
							if(vy1 > maxY){		//データの最大値更新
								maxY = vy1;
							}

							updateNumberDigitY(valueRow);	//桁数のチェック
						}

						break;
					case 30:
						vz1 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vz1 < minZ){		//データの最小値更新
								minZ = vz1;
							}
							if(vz1 > maxZ){		//データの最大値更新
								maxZ = vz1;
							}

							updateNumberDigitZ(valueRow);	//桁数のチェック
						}

						break;

					case 11: //X2
						vx2 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vx2 < minX){		//データの最小値更新
								minX = vx2;
							}
							if(vx2 > maxX){		//データの最大値更新
								maxX = vx2;
							}

							updateNumberDigitX(valueRow);	//桁数のチェック
						}

						break;
					case 21: //Y2
						vy2 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vy2 < minY){		//データの最小値更新
								minY = vy2;
							}
							if(vy2 > maxY){		//データの最大値更新
								maxY = vy2;
							}

							updateNumberDigitY(valueRow);	//桁数のチェック
						}

						break;
					case 31:
						vz2 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vz2 < minZ){		//データの最小値更新
								minZ = vz2;
							}
							if(vz2 > maxZ){		//データの最大値更新
								maxZ = vz2;
							}
							updateNumberDigitZ(valueRow);	//桁数のチェック
						}

						break;

					case 12: //X3
						vx3 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vx3 < minX){		//データの最小値更新
								minX = vx3;
							}
							if(vx3 > maxX){		//データの最大値更新
								maxX = vx3;
							}
							updateNumberDigitX(valueRow);	//桁数のチェック
						}

						break;

					case 22: //Y3
						vy3 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vy3 < minY){		//データの最小値更新
								minY = vy3;
							}
							if(vy3 > maxY){		//データの最大値更新
								maxY = vy3;
							}
							updateNumberDigitY(valueRow);	//桁数のチェック
						}

						break;

					case 32:
						vz3 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vz3 < minZ){		//データの最小値更新
								minZ = vz3;
							}
							if(vz3 > maxZ){		//データの最大値更新
								maxZ = vz3;
							}
							updateNumberDigitZ(valueRow);	//桁数のチェック
						}

						break;

					case 13: //X4
						vx4 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vx4 < minX){		//データの最小値更新
								minX = vx4;
							}
							if(vx4 > maxX){		//データの最大値更新
								maxX = vx4;
							}
							updateNumberDigitX(valueRow);	//桁数のチェック
						}

						break;

					case 23: //Y4
						vy4 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vy4 < minY){		//データの最小値更新
								minY = vy4;
							}
							if(vy4 > maxY){		//データの最大値更新
								maxY = vy4;
							}
							updateNumberDigitY(valueRow);	//桁数のチェック
						}

						break;
					case 33:
						vz4 = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(vz4 < minZ){		//データの最小値更新
								minZ = vz4;
							}
							if(vz4 > maxZ){		//データの最大値更新
								maxZ = vz4;
							}
							updateNumberDigitZ(valueRow);	//桁数のチェック
						}

						break;
					case 62:
						color = StringUtil.parseInt(valueRow);
						break;
					case 67:
						if(StringUtil.parseInt(valueRow) == 1){
							isPlastra = true;
						}
						break;

					case 210: //押出方向
						Chk.wrt("DXFReader::read3DFACE 210 " + valueRow);
						exd210X = StringUtil.parseDouble(valueRow);
						break;

					case 220: //押出方向
						Chk.wrt("DXFReader::read3DFACE 220 " + valueRow);
						exd220Y = StringUtil.parseDouble(valueRow);
						break;

					case 230: //押出方向
						Chk.wrt("DXFReader::read3DFACE 230 " + valueRow);
						exd230Z = StringUtil.parseDouble(valueRow);
						break;

					}	//switch

				}	//while

			} catch (IOException e) {
				reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
				return false;
			}

	}//--------read3DFACE ここまで


	/** POINT読み込み.*/
	private final boolean readPOINT(LineNumberReader lineNumberReader, DataInputStream dataInputStream, DXFData dxfData, Reportable reportable){

		// Coordinates default to 0, so a POINT with only 10 and 20 is stored at Z 0.
		double x = 0.0, y = 0.0, z = 0.0;
		String lineLayerName;
		int color = 256;	//ポイントのカラーインデックス値

		boolean isPlastra = false;

		double exd210X = 0.0;	//210の値
		double exd220Y = 0.0;	//220の値
		double exd230Z = 0.0;	//230の値

		lineLayerName = null;
		try {
			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return false;
				}

				switch(groupCode){
				case 0: //POINT情報　終了

					if(isPlastra == true){
						reportable.report(Reportable.WARNING, fullName + " 点(レイヤ=" + lineLayerName + ")のペーパー空間には対応していません");
						return true;
					}

					if(exd210X != 0.0 || exd220Y != 0.0 || exd230Z != 0.0){
						reportable.report(Reportable.WARNING, fullName + " 点(レイヤ=" + lineLayerName + ")の押し出しには対応していません");
						return true;
					}

					dxfData.addPoint(x, y, z, lineLayerName, color, null);

					return true;

				case 8: //レイヤ名
					lineLayerName = valueRow;
					break;

				case 10: //X
					x = StringUtil.parseDouble(valueRow);

					if(isPlastra == false){
						if(x < minX){		//データの最小値更新
							minX = x;
						}
						if(x > maxX){		//データの最大値更新
							maxX = x;
						}

						updateNumberDigitX(valueRow);	//桁数のチェック
					}

					break;
				case 20: //Y
					y = StringUtil.parseDouble(valueRow);

					if(isPlastra == false){
						if(y < minY){		//データの最小値更新
							minY = y;
						}
						if(y > maxY){		//データの最大値更新
							maxY = y;
						}

						updateNumberDigitY(valueRow);	//桁数のチェック
					}

					break;
				case 30:
					z = StringUtil.parseDouble(valueRow);

					if(isPlastra == false){
						if(z < minZ){		//データの最小値更新
							minZ = z;
						}
						if(z > maxZ){		//データの最大値更新
							maxZ = z;
						}

						updateNumberDigitZ(valueRow);	//桁数のチェック
					}

					break;
				case 62:
					color = StringUtil.parseInt(valueRow);
					break;
				case 67:
					if(StringUtil.parseInt(valueRow) == 1){
						isPlastra = true;
					}
					break;

				case 210: //押出方向
					Chk.wrt("DXFReader::readPOINT 210 " + valueRow);
					exd210X = StringUtil.parseDouble(valueRow);
					break;

				case 220: //押出方向
					Chk.wrt("DXFReader::readPOINT 220 " + valueRow);
					exd220Y = StringUtil.parseDouble(valueRow);
					break;

				case 230: //押出方向
					Chk.wrt("DXFReader::readPOINT 230 " + valueRow);
					exd230Z = StringUtil.parseDouble(valueRow);
					break;

				}	//switch

			}	//while

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			return false;
		}

	}//--------readPOINT ここまで

	/** CIRCLE読み込み */
	private final boolean readCIRCLE(LineNumberReader lineNumberReader, DataInputStream dataInputStream, DXFData dxfData, Reportable reportable){

		// Only the center counts toward the extent; the radius does not widen it, so a circle near
		// the edge of the drawing can reach outside the box.
		double cx = 0.0, cy = 0.0, cz = 0.0;	//中心座標
		double radius = 0.0;
		String lineLayerName  = null;
		int color = 256;	//円のカラーインデックス値

		boolean isPlastra = false;

		double exd210X = 0.0;	//210の値
		double exd220Y = 0.0;	//220の値
		double exd230Z = 0.0;	//230の値

		try {
			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return false;
				}

				switch(groupCode){
					case 0: //CIRCLE情報　終了

						if(isPlastra == true){
							reportable.report(Reportable.WARNING, fullName + " 円(レイヤ=" + lineLayerName + ")のペーパー空間には対応していません");
							return true;
						}

						if(exd210X != 0.0 || exd220Y != 0.0 || exd230Z != 0.0){
							reportable.report(Reportable.WARNING, fullName + " 円(レイヤ=" + lineLayerName + ")の押し出しには対応していません");
							return true;
						}

						dxfData.addCircle(cx, cy, cz, radius, lineLayerName, color, null);

						return true;

					case 8: //レイヤ名
						lineLayerName = valueRow;
						break;

					case 10: //X
						cx = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(cx < minX){		//データの最小値更新
								minX = cx;
							}
							if(cx > maxX){		//データの最大値更新
								maxX = cx;
							}

							updateNumberDigitX(valueRow);	//桁数のチェック
						}

						break;

					case 20:
						cy = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(cy < minY){		//データの最小値更新
								minY = cy;
							}
							if(cy > maxY){		//データの最大値更新
								maxY = cy;
							}

							updateNumberDigitY(valueRow);	//桁数のチェック
						}

						break;

					case 30:
						cz = StringUtil.parseDouble(valueRow);

						if(isPlastra == false){
							if(cz < minZ){		//データの最小値更新
								minZ = cz;
							}
							if(cz > maxZ){		//データの最大値更新
								maxZ = cz;
							}

							updateNumberDigitZ(valueRow);	//桁数のチェック
						}

						break;

					case 40:
						// The radius is stored as read, 0 included.
						radius = StringUtil.parseDouble(valueRow);
						break;

					case 62:
						color = StringUtil.parseInt(valueRow);
						break;

					case 67:
						if(StringUtil.parseInt(valueRow) == 1){
							isPlastra = true;
						}
						break;

					case 210: //押出方向
						Chk.wrt("DXFReader::readCIRCLE 210 " + valueRow);
						exd210X = StringUtil.parseDouble(valueRow);
						break;

					case 220: //押出方向
						Chk.wrt("DXFReader::readCIRCLE 220 " + valueRow);
						exd220Y = StringUtil.parseDouble(valueRow);
						break;

					case 230: //押出方向
						Chk.wrt("DXFReader::readCIRCLE 230 " + valueRow);
						exd230Z = StringUtil.parseDouble(valueRow);
						break;

				}	//switch

			}

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			return false;
		}

	}//--------readCIRCLE ここまで


	/** ARC読み込み */
	private final boolean readARC(LineNumberReader lineNumberReader, DataInputStream dataInputStream, DXFData dxfData, Reportable reportable){

		double arcX = 0.0;
		double arcY = 0.0;
		double arcZ = 0.0;
		double arcRadius = 0.0;
		double arcStartAngle = 0.0;
		double arcEndAngle = 0.0;

		String lineLayerName = null;
		int color = 256;

		boolean isPlastra = false;
		double exd210X = 0.0;	//210の値
		double exd220Y = 0.0;	//220の値
		double exd230Z = 0.0;	//230の値

		try {
			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return false;
				}

				switch(groupCode){
				case 0: //ARC情報　終了

					if(isPlastra == true){
						reportable.report(Reportable.WARNING, fullName + " 円弧(レイヤ=" + lineLayerName + ")のペーパー空間には対応していません");
						return true;
					}

					if(exd210X != 0.0 || exd220Y != 0.0 || exd230Z != 0.0){
						reportable.report(Reportable.WARNING, fullName + " 円弧(レイヤ=" + lineLayerName + ")の押し出しには対応していません");
						return true;
					}

					// The angles from groups 50 and 51 reach addArc unconverted, and as with
					// CIRCLE only the center widened the extent.
					dxfData.addArc(arcX, arcY, arcZ, arcRadius, arcStartAngle, arcEndAngle, lineLayerName, color, null);

					return true;
				case 8: //レイヤ名
					lineLayerName = valueRow;
					break;

				case 10: //X
					arcX = StringUtil.parseDouble(valueRow);

					if(isPlastra == false){
						if(arcX < minX){		//データの最小値更新
							minX = arcX;
						}
						if(arcX > maxX){		//データの最大値更新
							maxX = arcX;
						}

						updateNumberDigitX(valueRow);	//桁数のチェック
					}

					break;
				case 20: //Y
					arcY = StringUtil.parseDouble(valueRow);

					if(isPlastra == false){
						if(arcY < minY){		//データの最小値更新
							minY = arcY;
						}
						if(arcY > maxY){		//データの最大値更新
							maxY = arcY;
						}

						updateNumberDigitY(valueRow);	//桁数のチェック
					}

					break;
				case 30:
					arcZ = StringUtil.parseDouble(valueRow);

					if(isPlastra == false){
						if(arcZ < minZ){		//データの最小値更新
							minZ = arcZ;
						}
						if(arcZ > maxZ){		//データの最大値更新
							maxZ = arcZ;
						}

						updateNumberDigitZ(valueRow);	//桁数のチェック
					}

					break;

				case 40:
					arcRadius = StringUtil.parseDouble(valueRow);
					break;

				case 50:
					arcStartAngle = StringUtil.parseDouble(valueRow);
					break;
				case 51:
					arcEndAngle = StringUtil.parseDouble(valueRow);
					break;

				case 62:
					color = StringUtil.parseInt(valueRow);
					break;
				case 67:
					if(StringUtil.parseInt(valueRow) == 1){
						isPlastra = true;
					}
					break;

				case 210: //押出方向
					Chk.wrt("DXFReader::readARC 210 " + valueRow);
					exd210X = StringUtil.parseDouble(valueRow);
					break;

				case 220: //押出方向
					Chk.wrt("DXFReader::readARC 220 " + valueRow);
					exd220Y = StringUtil.parseDouble(valueRow);
					break;

				case 230: //押出方向
					Chk.wrt("DXFReader::readARC 230 " + valueRow);
					exd230Z = StringUtil.parseDouble(valueRow);
					break;

				default:
					break;
				}	//switch

			}	//while

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			return false;
		}


	}//--------readARC ここまで

	/** MTEXT読み込み */
	private final boolean readMTEXT(LineNumberReader lineNumberReader, DataInputStream dataInputStream, DXFData dxfData, Reportable reportable){

		// Builds one text from an MTEXT. Its string arrives as group 1 and optional group 3
		// chunks, which are appended in file order.
		String textLayer = null, textStyle = null;
		String textString = null;

		double textHeight = 0.0;
		double textAngle = 0.0;

		double textInsertX = 0.0, textInsertY = 0.0, textInsertZ = 0.0;

		int tinColorNo = 256;

		// Direction vector from groups 11 and 21. When both stay 0, the angle keeps its default of
		// 0 degrees.
		double textAngleCos = 0.0, textAngleSin = 0.0;
		DXFText dxfText;

		boolean isPlastra = false;
		double exd210X = 0.0;	//210の値
		double exd220Y = 0.0;	//220の値
		double exd230Z = 0.0;	//230の値
		int dmAnnotationSpaceRatio = DM_ANNOTATION_SPACE_RATIO_DEFAULT;

		try {
			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return false;
				}

				switch(groupCode){
				case 0:		//MTEXT最終の仕事
					if(isPlastra == true){
						reportable.report(Reportable.WARNING, fullName + " マルチテキスト(レイヤ=" + textLayer + ")のペーパー空間には対応していません");
						return true;
					}

					if(exd210X != 0.0 || exd220Y != 0.0 || exd230Z != 0.0){
						reportable.report(Reportable.WARNING, fullName + " マルチテキスト(レイヤ=" + textLayer + ")の押し出しには対応していません");
						return true;
					}

					if(textAngleCos != 0 || textAngleSin != 0){
						// The result of Geom2d.getAngle is converted from radians to degrees; for
						// example, a result of π/2 becomes 90.
						textAngle = Geom2d.getAngle(textAngleCos, textAngleSin) * 180.0 / Math.PI;	//X軸方向ベクトルから角度(度)を求める
					}

					// The height is passed as both width and height because no width ratio is read
					// for MTEXT, and vertical writing is always false here.
					dxfText = dxfData.addText(textString, textStyle, textInsertX, textInsertY, textInsertZ,
							textHeight, textHeight, textAngle, false, textLayer, tinColorNo);

					// A ratio is attached only when the last group 1 line was read in binary mode
					// and matched a pattern in readOneLineBinary1.
					if(dmAnnotationSpaceRatio != DM_ANNOTATION_SPACE_RATIO_DEFAULT){
						dxfText.setDmAnnotationSpaceRatio(dmAnnotationSpaceRatio);
					}

					return true;

				case 1:		//文字列
					// Only group 1 chunks pass through processSpecialCharactor0, so a code split
					// across a 3 chunk and a 1 chunk is not converted.
					textString = (textString == null ? "" : textString) + processSpecialCharactor0(valueRow, lineNumberReader);	//特殊文字を変換する
					// Copied at once because the field describes the line just read and the next
					// readTwoLine replaces it; each later group 1 overwrites this copy.
					dmAnnotationSpaceRatio = dmAnnotationSpaceRatioG;
					break;

				case 3:		//追加文字列
					// Group 3 chunks are appended raw, with no special-character conversion.
					textString = (textString == null ? "" : textString) + valueRow;		//1と3の連続を考慮して結合
					break;

				case 7:		// style name
					textStyle = valueRow;
					break;

				case 8:		//レイヤ名
					textLayer = valueRow;
					break;

				case 10:	//テキストの挿入点．x
					textInsertX = StringUtil.parseDouble(valueRow);

					if(isPlastra == false){
						if(textInsertX < minX){		//データの最小値更新
							minX = textInsertX;
						}
						if(textInsertX > maxX){		//データの最大値更新
							maxX = textInsertX;
						}

						updateNumberDigitX(valueRow);	//桁数のチェック
					}

					break;

				case 11:	//X軸方向ベクトルのX
					textAngleCos = StringUtil.parseDouble(valueRow);
					break;

				case 20:	//テキストの挿入点．y
					textInsertY = StringUtil.parseDouble(valueRow);

					if(isPlastra == false){
						if(textInsertY < minY){		//データの最小値更新
							minY = textInsertY;
						}
						if(textInsertY > maxY){		//データの最大値更新
							maxY = textInsertY;
						}

						updateNumberDigitY(valueRow);	//桁数のチェック
					}

					break;

				case 21:	//X軸方向ベクトルのY
					textAngleSin = StringUtil.parseDouble(valueRow);
					break;

				case 30:	//テキストの挿入点．z
					textInsertZ = StringUtil.parseDouble(valueRow);

					if(isPlastra == false){
						if(textInsertZ < minZ){		//データの最小値更新
							minZ = textInsertZ;
						}
						if(textInsertZ > maxZ){		//データの最大値更新
							maxZ = textInsertZ;
						}

						updateNumberDigitZ(valueRow);	//桁数のチェック
					}

					break;

				case 40:	//文字高さのdouble値
					textHeight = StringUtil.parseDouble(valueRow);
					break;

				case 62:	//色情報
					tinColorNo = StringUtil.parseInt(valueRow);
					break;

				case 67: //ペーパー空間フラグ
					if(StringUtil.parseInt(valueRow) == 1){
						isPlastra = true;
					}
					break;

				case 210: //押出方向
					Chk.wrt("DXFReader::readMTEXT 210 " + valueRow);
					exd210X = StringUtil.parseDouble(valueRow);
					break;

				case 220: //押出方向
					Chk.wrt("DXFReader::readMTEXT 220 " + valueRow);
					exd220Y = StringUtil.parseDouble(valueRow);
					break;

				case 230: //押出方向
					Chk.wrt("DXFReader::readMTEXT 230 " + valueRow);
					exd230Z = StringUtil.parseDouble(valueRow);
					break;

				}	//switch

			}	//while

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のMTEXTのリードで何らかの問題が発生しました");
			return false;
		}

	}//--------readMTEXT ここまで

	/** TEXT読み込み */
	private final boolean readTEXT(LineNumberReader lineNumberReader, DataInputStream dataInputStream, DXFData dxfData, Reportable reportable){

		// Builds one single-line text, taking its width from the group 41 ratio and its vertical
		// flag from the STYLE table.
		String textStyle = null;	//テキストスタイルの名前
		String textString = null;	//入力される文字列

		double textInsertX = 0.0, textInsertY = 0.0, textInsertZ = 0.0, widthRatio = 1.0;
		double textHeight = 0.0, textAngle = 0.0;
		boolean isVertical = false;
		String textLayer = null;
		int tinColorNo = 256;	//テキストの色情報

		int textAlign1 = 0, textAlign2 = 0;	//テキストの整列情報 72/73の情報
		boolean isPlastra = false;
		double exd210X = 0.0;	//210の値
		double exd220Y = 0.0;	//220の値
		double exd230Z = 0.0;	//230の値
		int dmAnnotationSpaceRatio = DM_ANNOTATION_SPACE_RATIO_DEFAULT;

		DXFText dxfText;

		try {
			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return false;
				}

				switch(groupCode){
				case 0:		//TEXT最終の仕事
					if(isPlastra == true){
						reportable.report(Reportable.WARNING, fullName + " テキスト(レイヤ=" + textLayer + ")のペーパー空間には対応していません");
						return true;
					}

					if(exd210X != 0.0 || exd220Y != 0.0 || exd230Z != 0.0){
						reportable.report(Reportable.WARNING, fullName + " テキスト(レイヤ=" + textLayer + ")の押し出しには対応していません");
						return true;
					}

					// Groups 72 and 73 only choose a label for the attention report; the text is
					// always placed at its 10/20/30 point. Only the pairs 3/0 and 5/0 set isRef
					// and get reported; for example, 72=1 with 73=2 picks a label but reports
					// nothing.
					if(textAlign1 != 0 || textAlign2 != 0){
						String align = "?";
						boolean isRef = false;

						switch(textAlign1){
						case 0:	//左寄せ
							switch(textAlign2){
							case 0:
								align = "左";
								break;
							case 1:
								align = "左下";
								break;
							case 2:
								align = "左中央";
								break;
							case 3:
								align = "左上";
								break;
							}
							break;
						case 1:	//中心
							switch(textAlign2){
							case 0:
								align = "中心";
								break;
							case 1:
								align = "下中心";
								break;
							case 2:
								align = "中央中心";
								break;
							case 3:
								align = "上中心";
								break;
							}
							break;
						case 2:	//右寄せ
							switch(textAlign2){
							case 0:
								align = "右";
								break;
							case 1:
								align = "右下";
								break;
							case 2:
								align = "右中央";
								break;
							case 3:
								align = "右上";
								break;
							}
							break;

						case 3:
							switch(textAlign2){
							case 0:	//両端
								align = "両端";
								isRef = true;
								break;
							}
							break;

						case 4:
							switch(textAlign2){
							case 0:	//中央
								align = "中央";
							}
							break;

						case 5:
							switch(textAlign2){
							case 0:	//フィット
								align = "フィット";
								isRef = true;
							}
							break;
						}

						if(isRef == true){
							reportable.report(Reportable.ATTENTION, fullName + " レイヤ「" + textLayer + "」の文字の位置あわせ「" + align + "」は未サポートです（左のみ参照します）");
						}
					}

					// Width is the height times the group 41 ratio, for example 2.5 × 0.8 = 2.0;
					// without group 41 the ratio stays 1 and width equals height.
					dxfText = dxfData.addText(textString, textStyle, textInsertX, textInsertY, textInsertZ,
							textHeight * widthRatio, textHeight, textAngle, isVertical, textLayer, tinColorNo);

					if(dmAnnotationSpaceRatio != DM_ANNOTATION_SPACE_RATIO_DEFAULT){
						dxfText.setDmAnnotationSpaceRatio(dmAnnotationSpaceRatio);
					}

					return true;

				case 1:		//文字列
					// A second group 1 replaces the first here, unlike MTEXT, which appends.
					textString = processSpecialCharactor0(valueRow, lineNumberReader);	//特殊文字を変換する
					dmAnnotationSpaceRatio = dmAnnotationSpaceRatioG;

					break;
				case 7:		//Style名
					textStyle = valueRow;
					// Vertical writing comes from the STYLE entry of that name, so it takes effect
					// only if the style table was read before this entity; an unknown style leaves
					// the text horizontal.
					DXFStyle dxfStyle = dxfData.searchDxfStyle(textStyle);
					if(dxfStyle != null){
						isVertical = dxfStyle.isVerticalFlag();
					}
					break;

				case 8:		//レイヤ名
					textLayer = valueRow;
					break;

				case 10:	//テキストの挿入点．x
					textInsertX = StringUtil.parseDouble(valueRow);

					if(isPlastra == false){
						if(textInsertX < minX){		//データの最小値更新
							minX = textInsertX;
						}
						if(textInsertX > maxX){		//データの最大値更新
							maxX = textInsertX;
						}

						updateNumberDigitX(valueRow);	//桁数のチェック
					}

					break;

				case 20:	//テキストの挿入点．y
					textInsertY = StringUtil.parseDouble(valueRow);

					if(isPlastra == false){
						if(textInsertY < minY){		//データの最小値更新
							minY = textInsertY;
						}
						if(textInsertY > maxY){		//データの最大値更新
							maxY = textInsertY;
						}

						updateNumberDigitY(valueRow);	//桁数のチェック
					}

					break;

				case 30:	//テキストの挿入点．z
					textInsertZ = StringUtil.parseDouble(valueRow);

					if(isPlastra == false){
						if(textInsertZ < minZ){		//データの最小値更新
							minZ = textInsertZ;
						}
						if(textInsertZ > maxZ){		//データの最大値更新
							maxZ = textInsertZ;
						}

						updateNumberDigitZ(valueRow);	//桁数のチェック
					}

					break;

				case 40:	//文字高さのdouble値
					textHeight = StringUtil.parseDouble(valueRow);
					break;

				case 41: // 文字の幅の比率
					widthRatio = StringUtil.parseDouble(valueRow);
					break;

				case 50: // 文字の回転角
					textAngle = StringUtil.parseDouble(valueRow);

					break;

				case 62:	//色情報
					tinColorNo = StringUtil.parseInt(valueRow);
					break;

				case 67: //ペーパー空間フラグ
					if(StringUtil.parseInt(valueRow) == 1){
						isPlastra = true;
					}
					break;

				case 72:	//水平位置
					textAlign1 = StringUtil.parseInt(valueRow);
					break;
				case 73:	//垂直位置
					textAlign2 = StringUtil.parseInt(valueRow);
					break;

				case 210: //押出方向
					Chk.wrt("DXFReader::readTEXT 210 " + valueRow);
					exd210X = StringUtil.parseDouble(valueRow);
					break;

				case 220: //押出方向
					Chk.wrt("DXFReader::readTEXT 220 " + valueRow);
					exd220Y = StringUtil.parseDouble(valueRow);
					break;

				case 230: //押出方向
					Chk.wrt("DXFReader::readTEXT 230 " + valueRow);
					exd230Z = StringUtil.parseDouble(valueRow);
					break;

				}	//switch

			}	//while

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のTEXTのリードで何らかの問題が発生しました");
			return false;
		}

	}//--------readTEXT ここまで

	/** INSERT読み込み */
	private final boolean readINSERT(LineNumberReader lineNumberReader, DataInputStream dataInputStream, DXFData dxfData, Reportable reportable){

		// Only group 41 is read as the scale. The insertion point never enters the extent, so a
		// drawing made only of block references keeps the infinite initial extent.
		double insertX = 0.0;
		double insertY = 0.0;
		double insertZ = 0.0;

		double insertScale = 1.0;
		double insertAngle = 0.0;

		String insertLayer = null;
		String insertBlockName = null;

		int tinColorNo = 256;
		int insertAttributeFlag = 0;
		int insertColumnNumber = 0;
		int insertRowNumber = 0;

		boolean isPlastra = false;

		double exd210X = 0.0;	//210の値
		double exd220Y = 0.0;	//220の値
		double exd230Z = 0.0;	//230の値

		try {
			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return false;
				}

				switch(groupCode){
				case 0: //INSERT情報　終了
					if(isPlastra == true){
						// Paper space is reported at ATTENTION level here, whereas the other
						// readers report it as WARNING.
						reportable.report(Reportable.ATTENTION, fullName + " ブロック(レイヤ=" + insertLayer + ")のペーパー空間には対応していません");
						return true;
					}

					if(exd210X != 0.0 || exd220Y != 0.0 || exd230Z != 0.0){
						reportable.report(Reportable.WARNING, fullName + " ブロック(レイヤ=" + insertLayer + ")の押し出しには対応していません");
						return true;
					}

					// Array counts and attributes are only reported; the block is still added
					// once, at its insertion point.
					if(insertColumnNumber > 0 || insertRowNumber > 0){
						reportable.report(Reportable.WARNING, fullName + " レイヤ" + insertLayer + "のブロック[" + insertBlockName + "]の列(=" + insertColumnNumber + ")列(=" + insertRowNumber + ")は未サポートです");
					}

					if(insertAttributeFlag == 1){
						reportable.report(Reportable.WARNING, fullName + " レイヤ" + insertLayer + "のブロック[" + insertBlockName + "]の属性は未サポートです");
					}

					dxfData.addInsert(insertBlockName, insertX, insertY, insertZ, insertScale, insertAngle, insertLayer, tinColorNo, null);

					return true;

				case 2: //ブロック名
					insertBlockName = valueRow;
					break;

				case 8: //レイヤー名
					insertLayer = valueRow;
					break;

				case 10: //インサート点のX座標
					insertX = StringUtil.parseDouble(valueRow);
					break;

				case 20: //インサート点のY座標
					insertY = StringUtil.parseDouble(valueRow);
					break;

				case 30: //インサート点のZ座標
					insertZ = StringUtil.parseDouble(valueRow);
					break;

				case 41: //X方向への比率
					insertScale = StringUtil.parseDouble(valueRow);
					break;

				case 50: //回転角
					insertAngle = StringUtil.parseDouble(valueRow);
					break;

				case 62: //色
					tinColorNo = StringUtil.parseInt(valueRow);
					break;

				case 66: //属性フラグ
					insertAttributeFlag = StringUtil.parseInt(valueRow);
					break;

				case 67: //ペーパー空間フラグ
					if(StringUtil.parseInt(valueRow) == 1){
						isPlastra = true;
					}
					break;

				case 70: //列カウント
					insertRowNumber = StringUtil.parseInt(valueRow);
					break;

				case 71: //行カウント
					insertColumnNumber = StringUtil.parseInt(valueRow);
					break;

				case 210: //押出方向
					exd210X = StringUtil.parseDouble(valueRow);
					break;

				case 220: //押出方向
					exd220Y = StringUtil.parseDouble(valueRow);
					break;

				case 230: //押出方向
					exd230Z = StringUtil.parseDouble(valueRow);
					break;

				}	// switch

			}	// while

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のINSERTのリードで何らかの問題が発生しました");
			return false;
		}

	}//--------readINSERT ここまで

	/** 未サポート図形読み込み */
	private final boolean readUnsupportedEntity(String entityName, LineNumberReader lineNumberReader, DataInputStream dataInputStream, Reportable reportable){

		// Reads past the pairs of an entity it does not handle, keeping only the layer name, and
		// reports the entity once when the next group 0 arrives.
		String entityLayer = null;	//対象外エンティティのレイヤ名

		try {
			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return false;
				}

				switch(groupCode){
				case 0: //対象外エンティティの判別　終了
					reportable.report(Reportable.ATTENTION, fullName + " " + entityName + "(レイヤ=" + entityLayer + ")は未サポートです");
					return true;

				case 8: //レイヤ名
					entityLayer = valueRow;
					break;
				}

			}	// while

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "の" + entityName + "のリードで何らかの問題が発生しました");
			return false;
		}

	}//--------readUnsupportedEntity ここまで

	/** 2個のlineを読み込むメソッド(コード行と値行) */
	private final boolean readTwoLine(LineNumberReader lineNumberReader, DataInputStream dataInputStream) throws IOException{

		// Reads the code line and then the value line. If either is missing, that means end of
		// file and the method returns false, leaving groupCode from the previous pair.
		codeRow = readOneLine(lineNumberReader, dataInputStream);
		if(codeRow == null){
			return false;
		}

		valueRow = readOneLine(lineNumberReader, dataInputStream);
		if(valueRow == null){
			return false;
		}

		// Only the code line is parsed here; each reader parses value lines according to the
		// group.
		groupCode = StringUtil.parseInt(codeRow);

		return true;

	}

	/** １行読み込みメソッド */
	private final String readOneLine(LineNumberReader lineNumberReader, DataInputStream dataInputStream) throws IOException{

		String line;

		// The line reader is used when present; otherwise lines come from readOneLineBinary0.
		if(lineNumberReader != null){
			line = lineNumberReader.readLine();
			if(line != null){
				// This is a progress estimate only: it counts characters rather than bytes and
				// adds 2 for every line whatever its line end, so it can pass fileSize, which
				// getProgress then caps at 99.
				byteCount += line.length() + 2;	//改行は\rと\n分で+2する
			}

			return line;
		}

		line = readOneLineBinary0(dataInputStream);

		if(line != null){
			byteCount += line.length() + 2;	//改行は\rと\n分で+2する
		}

		return line;

	}// readOneLine

	/** １行読み込みメソッド バイナリファイル用（CR LFまでを1行とする） */
	private String readOneLineBinary0(DataInputStream dataInputStream) throws IOException{

		try{

			// The loop keeps one byte of look-ahead. bCurrent is stored unless it is CR and the
			// byte after it is LF, so a CR LF pair ends the line with both bytes consumed, while a
			// lone CR or LF stays in the line.
			byte[] array = new byte[4096];
			int n = 0;

			byte bCurrent = 0;
			// Any EOFException, including one in the middle of a line, returns null, so a last
			// line without CR LF is not returned.
			byte bNext = dataInputStream.readByte();

			// At most 4096 bytes are gathered per call.
			for(int jj = 0; jj < array.length; jj++){

				bCurrent = bNext;
				bNext = dataInputStream.readByte();

				if(bCurrent == 13 && bNext == 10){
					break;
				}

				array[n] = bCurrent;
				n++;
			}

			// An empty line returns the empty string without the annotation check, so
			// dmAnnotationSpaceRatioG keeps the value from the previous line.
			if(n == 0){
				return "";
			}

			readOneLineBinary1(array, n);
			// The line is decoded with the platform default charset.
			String string = new String(array, 0, n);

			return string;

		}catch(EOFException e0){
			//ファイルエンドにきた場合
			return null;
		}

	}// readOneLineBinary0 ここまで


	/** １行読み込みメソッド バイナリファイル用 DM注記の文字間隔比率を判定する */
	private void readOneLineBinary1(byte[] array, int lengthByte) throws IOException{

		// Reset first so that each line starts with no ratio; every early return below leaves the
		// default in place.
		dmAnnotationSpaceRatioG = DM_ANNOTATION_SPACE_RATIO_DEFAULT;

		if(lengthByte == 0){
			return;
		}

		// A line shorter than 2 bytes cannot hold a byte pair.
		if(lengthByte < 2){
			return;
		}

		int count0 = 0; // 0x87 0xB8 の組のカウンタ
		int jj = 0;

		// jj trails ii by one, so every adjacent byte pair is tested. The int constants match
		// because Java widens the signed byte before comparing: byte 0x87 is -121, which as an int
		// is 0xffffff87. The first pair whose second byte is 0xA6 or 0xAC decides at once, while
		// pairs with 0xB8 are only counted.
		for(int ii = 1; ii < lengthByte; ii++){

			if((array[jj] == 0xffffff87) && (array[ii] == 0xffffffa6)){
				dmAnnotationSpaceRatioG = DM_ANNOTATION_SPACE_RATIO_QUARTER;	// -4
				return;

			}else if((array[jj] == 0xffffff87) && (array[ii] == 0xffffffac)){
				dmAnnotationSpaceRatioG = DM_ANNOTATION_SPACE_RATIO_HALF;	// -2
				return;

			}else if(array[jj] == 0xffffff87) {
				if(array[ii] == 0xffffffb8){
					count0++;
				}
			}

			jj++;
		}

		if(count0 == 0){
			return;
		}

		// The count of 0xB8 pairs is compared with the character length of the line decoded with
		// the default charset.
		String string = new String(array, 0, lengthByte);
		int lengthStr = string.length();

		// Integer division: 7 characters with 3 counted pairs give 3 / (7 - 3 - 1) = 1, ratio 1,
		// and 10 characters with 6 pairs give 6 / 3 = 2. A zero denominator or a result outside 1
		// to 5 is only logged and keeps the default.
		int denominator = lengthStr - count0 - 1;
		int ratio = (denominator != 0) ? count0 / denominator : 0;	// 0除算の場合は判定不能として扱う
		switch(ratio){

		case 1 :	//ratio = 1

			dmAnnotationSpaceRatioG = DM_ANNOTATION_SPACE_RATIO_1;
			break;

		case 2 :

			dmAnnotationSpaceRatioG = DM_ANNOTATION_SPACE_RATIO_2;
			break;

		case 3 :

			dmAnnotationSpaceRatioG = DM_ANNOTATION_SPACE_RATIO_3;
			break;

		case 4 :

			dmAnnotationSpaceRatioG = DM_ANNOTATION_SPACE_RATIO_4;
			break;

		case 5 :

			dmAnnotationSpaceRatioG = DM_ANNOTATION_SPACE_RATIO_5;
			break;

		default:
			ErrorLog.println("DXFReader::readOneLineBinary1 lengthByte=" + lengthByte + " string=[" + string + "]\u3000lengthStr=" + lengthStr + " count0=" + count0);
			break;
		}

	}// readOneLineBinary1 ここまで


	/** 読込範囲の取得 */
	public final Rect3d getBoundingBox(){
		// Before any coordinate has been read, the minima are positive infinity and the maxima
		// negative infinity.
		return new Rect3d(minX, minY, minZ, maxX, maxY, maxZ);
	}

	/**
	 * Polyline4d(wはbulge)をstepRadianで円弧を分割してPolyline3dを返す。
	 * @param stepRadian 円弧の分割角度
	 * @param polyline4d
	 * @return
	 */
	private Polyline3d calcBulgePolyline(double stepRadian, Polyline4d polyline4d){

		// Fewer than two vertices are only logged; the arrays are still turned into a polyline of
		// that size.
		int numberOfVertex = polyline4d.size();
		if(numberOfVertex <= 1){
			Chk.wrt("DXFReader::calcBulgePolyline size=" + numberOfVertex);
		}

		double [] array = polyline4d.getW();

		int lastIndex = numberOfVertex - 1;

		int countBulge = 0;
		// The last vertex's bulge is not counted because no segment follows it.
		for(int ii = 0; ii < lastIndex; ii++){	//最終点を除く
			if(array[ii] != 0.0){
				countBulge++;
			}
		}

		if(countBulge == 0){	//直線のみの場合
			// With no arcs, the coordinate arrays go straight into a new Polyline3d of the same
			// size.
			return new Polyline3d(numberOfVertex, polyline4d.getX(), polyline4d.getY(), polyline4d.getZ());
		}


		/*以下bulgeありの場合*/

		int polyline3dCapaticy = numberOfVertex + countBulge * 90;	// 円弧1つ当たり90点の余裕を見る
		double[] x = polyline4d.getX();
		double[] y = polyline4d.getY();
		double[] z = polyline4d.getZ();

		// The capacity allows 90 extra points per arc; for example, 3 vertices with 1 bulge give 3
		// + 90 = 93, and trimToSize below drops the unused room.
		Polyline3d polyline3d = new Polyline3d(polyline3dCapaticy);

		int ii = 0;
		int jj = 1;

		for(jj = 1; jj < numberOfVertex; jj++){

			// Each segment contributes its start vertex, followed by the interior arc points when
			// its bulge is non-zero. The end vertex comes from the next pass, or from the final
			// add for the last segment.
			polyline3d.add(x[ii], y[ii], z[ii]);

			// When calcBulgeArc rejects an arc it adds nothing, and that segment stays straight.
			if(array[ii] != 0.0){	//次の点までの円弧を補間する
				calcBulgeArc(x[ii], y[ii], z[ii], x[jj], y[jj], z[jj], array[ii], stepRadian, polyline3d);
			}
			ii++;
		}

		// 最終点
		polyline3d.add(x[lastIndex], y[lastIndex], z[lastIndex]);
		polyline3d.trimToSize();

		return polyline3d;

	}// calcBulgePolyline ここまで

	/**
	 * バルジの円弧を計算する（両端点を除く中間点を追加する）
	 * @param x1
	 * @param y1
	 * @param z1
	 * @param x2
	 * @param y2
	 * @param z2
	 * @param bulge
	 * @param stepRadian
	 * @param polyline3d 計算結果を添加していくポリライン（デスティネーション）
	 */
	private void calcBulgeArc(double x1, double y1, double z1, double x2, double y2, double z2, double bulge, double stepRadian, Polyline3d polyline3d){

		// Every rejection below logs and returns without adding points, which leaves a straight
		// segment in the result.
		if(stepRadian <= 0.0){
			ErrorLog.println("DXFReader::calcBulgeArc stepRadian=" + stepRadian);
			return;
		}

		if(bulge == 0){	//念のため
			ErrorLog.println("DXFReader::calcBulgeArc zero bulge");
			return;
		}

		// The chord is measured in XY only; Z is interpolated separately further down.
		double chord2D = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		if(chord2D == 0){
			ErrorLog.println("DXFReader::calcBulgeArc two point is same");
			return;
		}

		// 中心角
		double sita = 4 * Math.atan(bulge);

		// -2π以下 または +2π以上 の sita は処理しない
		if((sita <= -2 * Math.PI) || (2 * Math.PI <= sita)){
			// The included angle is four times the arctangent of the bulge, so bulge 1 gives π, a
			// half circle, and finite bulges keep it inside the open range from -2π to 2π.
			ErrorLog.println("DXFReader::calcBulgeArc sita=" + sita);
			return;
		}

		double absSin = Math.abs(Math.sin(sita / 2));
		if(absSin == 0){
			// sin(sita/2) is 0 only when sita is 0, and the zero-bulge check above already
			// excludes that.
			ErrorLog.println("DXFReader::calcBulgeArc zero denominator");
			return;
		}

		// 半径
		double hankei = chord2D / 2 / absSin;

		// 弦の中点の算出
		double chudenX = (x1 + x2) / 2;
		// The radius is half the chord over |sin(sita/2)|, and the center lies radius ×
		// |cos(sita/2)| from the chord midpoint. A chord of 2 with sita = π gives radius 1 and a
		// center at the midpoint.
		double chudenY = (y1 + y2) / 2;

		// 弦の中点から中心までの距離
		double chusenDistant = hankei * Math.abs(Math.cos(sita / 2));

		//	半円の時は弦の中点を中心とする
		double chusenX;
		double chusenY;

		// For bulge 1, cos(sita/2) in doubles is about 6e-17 rather than 0, so even that half
		// circle normally takes the offset branch with a negligible distance.
		if(chusenDistant == 0){
			chusenX = chudenX;
			chusenY = chudenY;

		}else{
			boolean isLeft = false;

			// For a positive bulge below 1 (sita < π) the center is on the left of the chord, and
			// for a bulge of 1 or more it is on the right; negative bulges mirror this. For
			// example, bulge 0.5 gives sita ≈ 1.85 < π, so left.
			if(bulge > 0){
				if(sita < Math.PI){
					isLeft = true;
				}else{
					isLeft = false;
				}
			}else{	//bulge < 0
				if(sita > -Math.PI){
					isLeft = false;
				}else{
					isLeft = true;
				}
			}

			// Geom2d returns the offset point through its static fields parallelX1 and parallelY1,
			// which are read straight after the call.
			boolean isCalc = Geom2d.getParallelSegment(x1, y1, chudenX, chudenY, isLeft, chusenDistant);
			if(isCalc == false){
				ErrorLog.println("DXFReader::calcBulgeArc fail parallel segment");
				return;
			}
			chusenX = Geom2d.parallelX1;
			chusenY = Geom2d.parallelY1;
		}

		// 分割数算出
		int insertCount = (int)(Math.abs(sita) / stepRadian) + 1;

		// The number of segments is floor(|sita| / stepRadian) + 1, raised to at least 2 so that
		// even a small arc gets one interior point. For example, sita = π with stepRadian 0.5
		// gives 6 + 1 = 7 segments and 6 interior points π/7 apart.
		if(insertCount == 1){
			insertCount = 2;
		}

		// Z rises linearly with the step index; for example, from 0 to 7 over 7 segments it grows
		// by 1 per interior point.
		double dZ = z2 - z1;

		// 始点の絶対角度を算出
		double sin3 = Geom2d.getAngle(x1 - chusenX, y1 - chusenY);
		// zoubun keeps the sign of sita, so a negative bulge walks clockwise from the start angle.
		// The end point itself is not added here.
		double zoubun = sita / insertCount;
		double rad = sin3 + zoubun;
		double insertX, insertY, insertZ;

		// 座標を追加
		for (int i = 1; i < insertCount; i++) {

			insertX = chusenX + hankei * Math.cos(rad);
			insertY = chusenY + hankei * Math.sin(rad);
			insertZ = z1 + dZ * i / insertCount;

			polyline3d.add(insertX, insertY, insertZ);
			rad += zoubun;
		}

	}//--------------calcBulgeArc ここまで

	/**
	 * DXFの特殊文字コード（\U+xxxx、%%x）を変換する
	 * @param string	読込行文字列
	 * @return	変換後の文字列
	 */
	private String processSpecialCharactor0(String string, LineNumberReader lineNumberReader){

		if(string == null){
			return string;
		}

		int length = string.length();

		// Strings under 3 characters cannot hold any of the codes and are returned unchanged.
		if(length < 3){
			return string;
		}

		// Each pass replaces one code and restarts the search from the beginning. Every
		// replacement shortens the string, so the original length bounds the number of passes.
		for(int ii = 0; ii < length; ii++){

			int index;

			//	\U+2205 (∅) は φ に置換
			index = string.indexOf("\\U+2205")	;	// \\はバックスラッシュの意味
			if(index >= 0){
				//	\U+2205は7文字
				StringBuffer stringBuffer = new StringBuffer(string);
				// Replaces the 7-character escape with the single character shown; the next two
				// escapes work the same way.
				stringBuffer.replace(index, index + 7, "φ");
				string = stringBuffer.toString();
				continue;
			}

			//	\U+00B0 (°)
			index = string.indexOf("\\U+00B0")	;	// \\はバックスラッシュの意味
			if(index >= 0){
				//	\U+00B0は7文字
				StringBuffer stringBuffer = new StringBuffer(string);
				stringBuffer.replace(index, index + 7, "°");
				string = stringBuffer.toString();
				continue;
			}

			//	\U+00B1 (±)
			index = string.indexOf("\\U+00B1")	;	// \\はバックスラッシュの意味
			if(index >= 0){
				//	\U+00B1は7文字
				StringBuffer stringBuffer = new StringBuffer(string);
				stringBuffer.replace(index, index + 7, "±");
				string = stringBuffer.toString();
				continue;
			}

			//	%%制御コード
			index = string.indexOf("%%")	;
			// Once no %% is left the string is finished, since all \U+ escapes were handled in
			// earlier passes.
			if(index < 0){
				//	未検知
				return string;
			}

			int length1 = string.length();
			if(length1 < 3){
				return string;
			}

			// A trailing %% with nothing after it is left in place and ends the processing.
			if(index == length1 - 2){
				//	%%の後に文字が無い場合
				return string;
			}

			StringBuffer stringBuffer = new StringBuffer(string);

			// The character after %% picks the replacement, in either case. For example, "R%%c10"
			// becomes "Rφ10" and "50%%%" becomes "50%". Underline and overline codes are simply
			// removed.
			switch(string.charAt(index + 2)){

			case 'D':
			case 'd':
				//	°
				stringBuffer.replace(index, index + 3, "°");
				break;

			case 'P':
			case 'p':
				//	±
				stringBuffer.replace(index, index + 3, "±");
				break;

			case 'C':
			case 'c':
				//	φ
				stringBuffer.replace(index, index + 3, "φ");
				break;

			case '%':
				//	%
				stringBuffer.replace(index, index + 3, "%");
				break;

			case 'U':
			case 'u':
				//	下線は無視
				stringBuffer.replace(index, index + 3, "");
				break;

			case 'O':
			case 'o':
				//	上線は無視
				stringBuffer.replace(index, index + 3, "");
				break;

				default:
				// Any other code, a numeric one for instance, stops the processing and leaves that
				// code and everything after it unconverted.
				ErrorLog.println("DXFReader::processSpecialCharactor0 string=[" + string + "]");
				return string;
			}
			string = stringBuffer.toString();
		}

		ErrorLog.println("DXFReader::processSpecialCharactor0 final string=[" + string + "]");

		return string;

	}	//------processSpecialCharactor0 ここまで


	/**
	 * 置換文字(U+FFFD)を含む文字列について、読込行の文字を調査出力する
	 * @param string	読込行文字列
	 * @return	文字列（変更なし）
	 */
	@SuppressWarnings("unused")
	private String processSpecialCharactor1(String string, LineNumberReader lineNumberReader){

		if(string == null){
			return string;
		}

		if(string.length() < 2){
			return string;
		}

		int indexSjis = string.indexOf(65533);

		if(indexSjis < 0){
			return string;
		}

		switch(RunEnvironment.getJavaVersion()){

		case 3:
		case 4:
		case 5:
			return string;

		case 6:
		case 7:
		case 8:
		case 11:
		case 25:
			Chk.wrt("DXFReader::processSpecialCharactor1 string0=[" + string + "]");

			try {
				lineNumberReader.reset();

				int lineEnd = '\n';
				int eof = -1;

				while(true) {
					int tmpI = lineNumberReader.read();	//	一文字読む

					if(tmpI == lineEnd || tmpI == eof) {
						break;
					}

					char[] tmpC = Character.toChars(tmpI);	//	文字のキャラクター配列変換
					for (int ii = 0; ii < tmpC.length; ii++) {
						Chk.wrt("DXFReader::processSpecialCharactor1 tmpC[" + ii + "]=[" + tmpC[ii] + "]");
					}
				}

			} catch (IOException e10) {
				Chk.wrt("DXFReader::processSpecialCharactor1 IOException");
				e10.printStackTrace();
				return string;
			}

			return string;

		default:
			ErrorLog.println("DXFReader::processSpecialCharactor1 unknown java version");
			return string;
		}

	}	//--------processSpecialCharactor1 ここまで


	/** キャンセルされたか否か */
	public boolean isCanceled(){
		return isCanceled;
	}

	/** プログレスバー部 */
	@Override
	public int getProgress() {

		// Returns 100 once the read is over, 0 while the size is unknown, and otherwise byteCount
		// / fileSize as a percentage capped at 99; for example, 5,000 of 20,000 gives 25.
		if(isReadDone == true){
			return 100;
		}

		if(fileSize == 0){
			return 0;
		}

		long progress = byteCount * 100 / fileSize;

		if(progress >= 100){
			progress = 99L;	//読込中に100%にいかないようにする
		}

		return (int)progress;
	}

	/** 進捗率の文字列 */
	@Override
	public String getActivity() {
		// Same percentage, but without the cap and without the switch to 100 after completion, so
		// it can differ from getProgress.
		if(fileSize == 0){
			return 0 + "%";
		}

		return (byteCount * 100 / fileSize) + "%";
	}

	/** canceledフラグを上げて読込を停止させる */
	@Override
	public void stopTask(){
		Chk.wrt("DXFReader::stopTask invoked");
		// Only raises the flag. readMain notices it at its next pair outside an entity reader,
		// reports a warning and returns null.
		isCanceled = true;
	}

	/**
	 * HATCH読み込み */
	private final boolean readHATCH(boolean assignDefaultElevation, double stepRadian, LineNumberReader lineNumberReader, DataInputStream dataInputStream, DXFData dxfData, Reportable reportable){

		// Gathers the boundary paths of one HATCH into a DXFHatch. The elevation point, the
		// pattern data and the seed points have no case in the switch and are read and ignored;
		// only the next group 0 ends the entity.
		String layerName = null;		//レイヤ名
		int color = 256;	//HATCH色
		ArrayList<Polyline3d> polyline3dList = null;

		try {
			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return false;
				}

				switch(groupCode){

				case 0:	//HATCH情報　終了

					// A hatch with no usable path adds nothing. The list is created only when the
					// first path succeeds.
					if(polyline3dList == null){
						//有効な境界が無いもの
						return true;
					}

					int size = polyline3dList.size();
					Polyline3d [] polyline3ds = new Polyline3d[size];
					for(int ii = 0; ii < size; ii++){
						polyline3ds[ii] = polyline3dList.get(ii);
					}

					dxfData.addHatch(new DXFHatch(polyline3ds, color), layerName);

					return true;

				case 8:	//レイヤ名
					layerName = valueRow;
					break;

				case 62:	//カラーインデックス
					color = StringUtil.parseInt(valueRow);
					break;

				case 67:	//ペーパー空間フラグ
					// Returns at once with this pair loaded. readMain then steps over the rest of
					// the hatch pair by pair until the next group 0, so none of it is stored.
					if(StringUtil.parseInt(valueRow) == 1){
						reportable.report(Reportable.WARNING, fullName + " ハッチング(レイヤ=" + layerName + ")のペーパー空間には対応していません");
						return true;
					}
					break;

				case 75:	//ハッチングスタイル
					int hatchingStyle = StringUtil.parseInt(valueRow);
					if(hatchingStyle != 0){
						Chk.wrt("DXFReader::readHATCH hatchingStyle=" + hatchingStyle);
					}
					break;

				case 91:	//境界パス数
					// Exactly pathNumber paths are read one after another. A path that fails is
					// left out after some of its pairs have been consumed, and a zero or negative
					// count reads none.
					int pathNumber = StringUtil.parseInt(valueRow);

					if(pathNumber != 1){
						Chk.wrt("DXFReader::readHATCH pathNumber=" + pathNumber);
					}

					for(int ii = 0; ii < pathNumber; ii++){
						Polyline3d polyline3d = readHatchPath(stepRadian, layerName, lineNumberReader, dataInputStream, reportable);
						if(polyline3d != null){
							if(polyline3dList == null){
								//初回の実体化
								polyline3dList = new ArrayList<Polyline3d>();
							}
							polyline3dList.add(polyline3d);
						}
					}

					break;


				// Extrusion groups are parsed and discarded, so unlike the other entities an
				// extruded hatch is not rejected.
				case 210:	//押出方向X
					StringUtil.parseDouble(valueRow);
					break;
				case 220:	//押出方向Y
					StringUtil.parseDouble(valueRow);
					break;
				case 230:	//押出方向Z
					StringUtil.parseDouble(valueRow);
					break;

				}	//switch

			}	//while

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			return false;
		}

	}//--------readHATCH

	/**
	 * HATCHの境界パス読み込み */
	private final Polyline3d readHatchPath(double stepRadian, String layerName, LineNumberReader lineNumberReader, DataInputStream dataInputStream, Reportable reportable){

		try {

			// Steps over pairs until the group 92 flag, reads one boundary, then fixes its
			// orientation. The 97 and 330 groups that end the previous path are met and skipped
			// here.
			int pathType = 0;
			Polyline3d polyline3d = null;

			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					ErrorLog.println("DXFReader::readHatchPath eof");
					return null;
				}

				switch(groupCode){

				case 92:	//境界パスタイプフラグ
					pathType = StringUtil.parseInt(valueRow);

					if(pathType == 0){
						Chk.wrt("DXFReader::readHatchPath zero pathType=" + pathType);
					}

					if((pathType & 0b1000) != 0){
						Chk.wrt("DXFReader::readHatchPath pathType 文字ボックス");
					}

					if((pathType & 0b10000000) != 0){
						Chk.wrt("DXFReader::readHatchPath pathType 詳細不明");
					}

					// Flag bit 2 selects a polyline boundary; without it the boundary is read as a
					// list of edges.
					if((pathType & 0b10) != 0){
						//ポリライン境界
						polyline3d = readHatchPolyline(stepRadian, layerName, lineNumberReader, dataInputStream, reportable);

					}else{
						//エッジ境界
						polyline3d = readHatchEdge(layerName, lineNumberReader, dataInputStream, reportable);
					}

					// A null from either boundary reader drops this path, and readHATCH leaves it
					// out of the hatch.
					if(polyline3d == null){
						Chk.wrt("DXFReader::readHatchPath null polyline3d");
						return null;
					}

					double polylineArea2D = polyline3d.getArea2D();
					// A boundary with zero area, such as one whose points all lie on a line, is
					// dropped.
					if(polylineArea2D == 0){
						Chk.wrt("DXFReader::readHatchPath zero area");
						return null;
					}

					if(polyline3d.isClosedStrict() == false){
						Point3d startPoint = polyline3d.getFirstPoint();
						Point3d endPoint = polyline3d.getLastPoint();
						double dx = endPoint.x - startPoint.x;
						double dy = endPoint.y - startPoint.y;
						double distance2D = Math.sqrt(dx * dx + dy * dy);
						// When Geom2d.isSame treats the gap between end and start as none, the
						// last point is set exactly onto the start. A larger gap is only logged,
						// and the boundary is kept open.
						if(Geom2d.isSame(dx, dy, 0.0, 0.0, true)){
							polyline3d.setXYZ(polyline3d.size() - 1, startPoint);
						}else{
							Chk.wrt("DXFReader::readHatchPath polyline3d not closed pathType=" + pathType + " dist=" + distance2D);
						}
					}

					// Paths with bit 16 are reversed when their area is positive, and all others
					// when it is negative, so the two kinds end up wound in opposite directions.
					// The area used is the one measured before the end point was snapped.
					if((pathType & 0b10000) != 0){
						//面積が正なら向きを反転する
						if(polylineArea2D > 0){
							polyline3d.reverse();
						}
						polyline3d.getFirstPoint();
						return polyline3d;
					}

					if((pathType & 0b1) == 0){
						Chk.wrt("DXFReader::readHatchPath not 1 not 16 pathType=" + pathType);
					}

					//面積が負なら向きを反転する
					if(polylineArea2D < 0){
						polyline3d.reverse();
					}

					return polyline3d;

				case 97:
				case 330:
					//	使用しない情報のPass
					break;

				default :
					// Groups other than 92, 97 and 330 are logged and skipped. The search for 92
					// continues until end of file, which returns null.
					Chk.wrt("DXFReader::readHatchPath groupCode=" + groupCode);
				}

			}	//while

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			return null;
		}

	}//--------readHatchPath


	/**
	 * HATCHのポリライン境界読み込み */
	private final Polyline3d readHatchPolyline(double stepRadian, String layerName, LineNumberReader lineNumberReader, DataInputStream dataInputStream, Reportable reportable){

		// Reads a polyline boundary until its vertex count is met. Without bulges the count is
		// compared with the vertices read, with bulges with the 42 groups read, so the last
		// vertex's bulge is taken in before the method returns. Any other group code aborts the
		// boundary with null.
		int edgeCount = 0;

		double x = 0.0;
		double y = 0.0;
		double z = -999.0;	//高さ不明
		double partX = 0.0;
		double partY = 0.0;

		boolean isClosed = false;
		boolean hasBulge = false;

		int posXyCount = 0;
		int bulgeCount = 0;

		workPolyline4d.clear();

		try {
			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return null;
				}

				switch(groupCode){
				case 72:	//BULGEフラグ
					if(StringUtil.parseInt(valueRow) == 1){
						hasBulge = true;
					}
					break;

				case 73:	//閉合フラグ
					if(StringUtil.parseInt(valueRow) == 1){
						isClosed = true;
					}
					break;

				case 93:	//頂点数
					edgeCount = StringUtil.parseInt(valueRow);
					break;

				case 10:	//X座標
					x = StringUtil.parseDouble(valueRow);

					if(posXyCount == 0){
						partX = x;
					}

					// These coordinates widen the extent with no paper-space test, because
					// readHATCH has already returned for a hatch whose 67 flag came earlier.
					if(x < minX){		//データの最小値更新
						minX = x;
					}
					if(x > maxX){		//データの最大値更新
						maxX = x;
					}
					updateNumberDigitX(valueRow);	//桁数のチェック
					break;

				case 20:	//Y座標

					y = StringUtil.parseDouble(valueRow);

					if(posXyCount == 0){
						partY = y;
					}

					if(y < minY){		//データの最小値更新
						minY = y;
					}
					if(y > maxY){		//データの最大値更新
						maxY = y;
					}
					updateNumberDigitY(valueRow);	//桁数のチェック

					// As in readLWPOLYLINE, a vertex is appended when its Y arrives, and a
					// following 42 sets its bulge.
					workPolyline4d.add(x, y, z, 0.0);
					posXyCount++;
					break;

				case 42:	//BULGE

					double bulge = StringUtil.parseDouble(valueRow);
					workPolyline4d.setLastW(bulge);

					bulgeCount++;
					break;

				default :
					Chk.wrt("DXFReader::reasHatchPolyline unknown groupCode=" + groupCode);
					return null;

				}	//switch


				//頂点数に達したら終了（bulgeありの場合はbulgeの数で判定）
				if(edgeCount > 0){
					// Until a 93 count has been read, nothing ends the boundary except an unknown
					// group or end of file.
					if(hasBulge == true){
						if(bulgeCount >= edgeCount){

							if(isClosed == true){
								// Closing appends the first vertex with bulge 0, so a bulge on the
								// last vertex shapes the closing segment.
								workPolyline4d.add(partX, partY, z, 0.0);
							}

							Polyline3d polyline3d = calcBulgePolyline(stepRadian, workPolyline4d);

							// Coinciding neighbours are merged before the one-point check.
							polyline3d.removeSamePoint();
							if(polyline3d.size() == 1){
								Point3d point3d = polyline3d.getFirstPoint();
								reportable.report(Reportable.WARNING, fullName + " ハッチング(レイヤ=" + layerName + ")は一点に縮退しています(読み飛ばします) " + Fmt.getCoord(point3d, false));
								return null;
							}

							return polyline3d;
						}

					}else{	//hasBulge == false
						if(posXyCount >= edgeCount){

							if(isClosed == true){
								workPolyline4d.add(partX, partY, z, 0.0);
							}

							Polyline3d polyline3d = calcBulgePolyline(stepRadian, workPolyline4d);

							polyline3d.removeSamePoint();
							if(polyline3d.size() == 1){
								Point3d point3d = polyline3d.getFirstPoint();
								reportable.report(Reportable.WARNING, fullName + " ハッチング(レイヤ=" + layerName + ")は一点に縮退しています(読み飛ばします) " + Fmt.getCoord(point3d, false));
								return null;
							}

							return polyline3d;
						}

					}	//if(hasBulge == true) else

				}

			}	//while

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			return null;
		}


	}//--------readHatchPolyline


	/**
	 * HATCHのエッジ境界読み込み（ライン以外のエッジは対象外）
	 * */
	private final Polyline3d readHatchEdge(String layerName, LineNumberReader lineNumberReader, DataInputStream dataInputStream, Reportable reportable){

		int edgeCount = 0;

		try {
			if(readTwoLine(lineNumberReader, dataInputStream) == false){
				return null;
			}

			// The first pair must be the 93 edge count; anything else is logged and the path
			// yields null with that pair already consumed.
			if(groupCode == 93){
				edgeCount = StringUtil.parseInt(valueRow);

				// 初期容量はファイルの残りサイズを上限とする（各頂点は少なくとも1バイト以上を要する）
				long remainingBytes = Math.max(0L, fileSize - byteCount);
				// Capacity is twice the edge count, since each line edge adds two points, but
				// never more than the bytes left in the file and never negative. For example, 4
				// edges with 1,000 bytes left give 8, and a count of -5 gives 0 and no edges.
				int capacity = (int)Math.max(0L, Math.min((long)edgeCount * 2, remainingBytes));

				Polyline3d polyline3d = new Polyline3d(capacity);
				int edgeType = 0;

				for(int ii = 0; ii < edgeCount; ii++){

					if(readTwoLine(lineNumberReader, dataInputStream) == false){
						return null;
					}

					// Every edge must start with its 72 type; any other group drops the whole
					// path.
					if(groupCode == 72){
						edgeType = StringUtil.parseInt(valueRow);
					}else{
						Chk.wrt("DXFRader::readHatchEdge not 72 groupCode=" + groupCode);
						return null;
					}

					switch(edgeType){
					case 1:	//ライン
						// Only line edges are read. Any other type, arcs included, drops the whole
						// path with a warning.
						readHatchEdgeLine(lineNumberReader, dataInputStream, polyline3d, reportable);
						break;

					case 2:	//円弧
					case 3:	//楕円
					case 4:	//スプライン

					default:

						Chk.wrt("DXFRader::readHatchEdge edgeType=" + edgeType);

						reportable.report(Reportable.WARNING, fullName + " ハッチング(レイヤ=" + layerName + ")のエッジタイプ[" + edgeType + "]は対象外です");

						return null;


					}
				}

				// A path that produced no points yields null, while an open one is only logged.
				if(polyline3d.size() == 0){
					return null;
				}

				if(polyline3d.isClosed() == false){
					Chk.wrt("DXFRader::readHatchEdge not closed");
				}

				return polyline3d;

			}else{
				Chk.wrt("DXFRader::readHatchEdge not 93 groupCode=" + groupCode);
			}

		} catch (IOException e) {
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
			return null;
		}

		return null;

	}//--------readHatchEdge


	private final void readHatchEdgeLine(LineNumberReader lineNumberReader, DataInputStream dataInputStream, Polyline3d polyline3d, Reportable reportable){

		// Reads one line edge: each 10 or 11 sets x, and each 20 or 21 adds a point with the
		// latest x, so both endpoints are added and the method returns after the second.
		// Neighbouring edges therefore pass their shared corner to add twice.
		double x = 0.0;
		double y = 0.0;
		double z = -999.0;	//高さ不明

		int count = 0;

		try {
			while(true){

				if(readTwoLine(lineNumberReader, dataInputStream) == false){
					return;
				}

				switch(groupCode){

				case 10:	//始点のX座標
				case 11:	//終点のX座標
					x = StringUtil.parseDouble(valueRow);

					if(x < minX){		//データの最小値更新
						minX = x;
					}
					if(x > maxX){		//データの最大値更新
						maxX = x;
					}

					updateNumberDigitX(valueRow);	//桁数のチェック
					break;

				case 20:	//始点のY座標
				case 21:	//終点のY座標

					y = StringUtil.parseDouble(valueRow);

					if(y < minY){		//データの最小値更新
						minY = y;
					}
					if(y > maxY){		//データの最大値更新
						maxY = y;
					}

					updateNumberDigitY(valueRow);	//桁数のチェック

					polyline3d.add(x, y, z, false);	//始点と終点は両方とも入れる

					count++;
					if(count >= 2){
						return;
					}

					break;

				default:
					// Any other group ends the edge early, and that pair is not handed back, so
					// the next read starts after it.
					Chk.wrt("DXFReader::reasHatchEdgeLine unknown groupCode=" + groupCode + " line=");

					return;

				}	//switch

			}	//while

		} catch (IOException e) {
			// A read error is reported but not passed up; readHatchEdge carries on with the next
			// edge.
			reportable.report(Reportable.WARNING, "ファイル" + fullName + "のリードで何らかの問題が発生しました");
		}

	}


	/**
	 * X座標値の最大桁数の更新
	 */
	private final void updateNumberDigitX(String value){

		// Keeps the largest digit count seen for X; the Y and Z versions below work the same way.
		int digit = StringUtil.getNumberDigit(value);
		if(digit > numberDigitX){
			numberDigitX = digit;
		}
	}

	/**
	 * Y座標値の最大桁数の更新
	 */
	private final void updateNumberDigitY(String value){

		int digit = StringUtil.getNumberDigit(value);
		if(digit > numberDigitY){
			numberDigitY = digit;
		}
	}

	/**
	 * Z座標値の最大桁数の更新
	 */
	private final void updateNumberDigitZ(String value){

		int digit = StringUtil.getNumberDigit(value);
		if(digit > numberDigitZ){
			numberDigitZ = digit;
		}
	}

	/**
	 * バイト値の比較確認用の出力
	 **/

	private void checkWriteCode(){
		Chk.wrt("DXFReader::checkWriteCode Byte.MIN_VALUE = " + Byte.MIN_VALUE);
		Chk.wrt("DXFReader::checkWriteCode Byte.MAX_VALUE = " + Byte.MAX_VALUE);
		Chk.wrt("DXFReader::checkWriteCode 0xffffff87 = " + (byte)0xFFFFFF87);

		Chk.wrt("DXFReader::checkWriteCode uFFFD = \uFFFD");
	}

}
