/*
 * Turns E-DEM text files into in-memory data and derives other structures from it. readEdemFile
 * picks the format from the file name, splits each line on commas into an EDEMPoint, and then
 * links every point back to the new EDEMData. createShpData turns that data into a PointZ shape
 * dataset with one record per row, copying the text columns as attributes and optionally adding a
 * colour derived from format, attribute and precision. The two createRectGridBL overloads build
 * latitude/longitude grids, one filled with the file's points and one covering a mesh code with an
 * empty Counter per cell.
 */
package ixdefen.file.edem;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridBL;
import ixdefen.util.Chk;
import ixdefen.util.Counter;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class EDEMDataUtil {
	/**
	 * readEdemFile accepts only rows with exactly one of these field counts.
	 */
	public static final int COLUMN_COUNT_08 = 8;
	public static final int COLUMN_COUNT_10 = 10;

	/**
	 * Name of the optional extra attribute column that createShpData fills.
	 */
	private static final String FIELD_NAME_COLOR = "COLOR";

	/**
	 * .edemfileからEDEMDataを読み取ります。
	 * フォーマットはファイル名のDEM5A/DEM1Aで判定します。
	 * @return EDEMData
	 */
	public static EDEMData readEdemFile(
		File file,
		Reportable reportable) {
		String fileName = file.getName();
		int edemFormat;
		// The tag must occur after the first character and be all upper or all lower case: a name
		// like "x_DEM5A.edem" gives DEM5A, while one containing "Dem5a" is rejected.
		if ((fileName.indexOf("DEM5A") > 0) || (fileName.indexOf("dem5a") > 0)) {
			edemFormat = EDEMDefine.EDEM_FORMAT_0_DEM5A;
		} else if ((fileName.indexOf("DEM1A") > 0) || (fileName.indexOf("dem1a") > 0)) {
			edemFormat = EDEMDefine.EDEM_FORMAT_1_DEM1A;
		} else {
			ErrorLog.println("EDEMDataUtil.readEdemFile cannot get format for " + file.getAbsolutePath());
			return null;
		}

		String[] string0 = TXTFileUtil.readTxtToStrings(file, reportable);
		if (string0 == null) {
			ErrorLog.println(
				"EDEMDataUtil.readEdemFile string0 is null for" + file.getAbsolutePath());
			return null;
		}
		Chk.wrt(
			"EDEMDataUtil::fileOpenEdem string0.length = "
				+ Fmt.insertComma(string0.length));
		// Holds the column count of the first row only; later rows may have either 8 or 10 fields.
		int edemColumnCount = 0;

		EDEMPoint[] edemPoint = new EDEMPoint[string0.length];

		for (int ii = 0; ii < string0.length; ii++) {
			String string1[] = StringUtil.parseCommaToString(string0[ii]);
			// A single line that cannot be split aborts the whole read and returns null.
			if (string1 == null) {
				ErrorLog.println(
					"EDEMDataUtil.readEdemFile string1 is null for"
						+ " ii="
						+ ii
						+ " "
						+ file.getAbsolutePath());
				return null;
			}
			switch (string1.length) {
				case COLUMN_COUNT_08 :
					if (edemColumnCount == 0) {
						edemColumnCount = COLUMN_COUNT_08;
					}
					break;
				case COLUMN_COUNT_10 :
					if (edemColumnCount == 0) {
						edemColumnCount = COLUMN_COUNT_10;
					}
					break;
				default :
					ErrorLog.println(
						"EDEMDataUtil.readEdemFile string1 length is not"
							+ " eight, ten for ii="
							+ ii
							+ " "
							+ file.getAbsolutePath());
					return null;
			}
			edemPoint[ii] = new EDEMPoint(string1);
		}

		// The back link is set after construction because EDEMPoint reads the format through it,
		// e.g. in getAttributeDescription.
		EDEMData edemData = new EDEMData(file, edemFormat, edemPoint);
		for (int ii = 0; ii < edemPoint.length; ii++) {
			edemPoint[ii].setEdemData(edemData);
		}

		// reportable may be null; it is used here only for the summary and is also handed to the
		// text reader.
		if (reportable != null) {
			reportable.reportOpen(file, "行数=" + Fmt.insertComma(edemPoint.length));
		}
		return edemData;
	}

	/**
	 * Builds a new shape dataset from edemData; a COLOR field is appended only when inputColor is
	 * true.
	 */
	public static SHPData createShpData(
		EDEMData edemData,
		boolean inputColor,
		Reportable reportable) {
		Chk.wrt("EDEMDataUtil::createShpData start");

		File fileEdem = edemData.getFileEdem();
		File folder = fileEdem.getParentFile();
		// The shapefile takes the body name of the E-DEM file and sits in the same folder.
		String baseName = StringUtil.getBodyName(fileEdem.getName());
		File shapefile = new File(folder, baseName + ".shp");
		int edemFormat = edemData.getEdemFormat();
		// The column count comes from the first point, so records supplies names for at most ten
		// columns and an 8-column file uses only the first eight.
		int size0 = edemData.getStringRowLength();
		Chk.wrt("EDEMDataUtil::createShpData size0 = " + size0);

		String[] records =
			{
				"ROW",
				"COLUMN",
				"L",
				"B",
				"Z",
				"ATTRIBUTE",
				"PRECISION",
				"ID",
				"START_DATE",
				"END_DATE" };
		int sizeColor = 0;
		if (inputColor) {
			sizeColor = 1;
		}

		int size = size0 + sizeColor;
		String[] fieldName = new String[size];
		char[] fieldType = new char[size];
		int[] byteCount = new int[size];
		int[] decimalCount = new int[size];
		int[] newByteCountX = null;
		int[] newDecimalCountX = null;

		for (int ii = 0; ii < size0; ii++) {
			fieldName[ii] = records[ii];
		}
		// Only the ID column is text; all others, including the two dates, are numeric.
		for (int ii = 0; ii < size0; ii++) {
			// 'C':文字型, 'N':数値型
			if (records[ii].compareToIgnoreCase("ID") == 0) {
				fieldType[ii] = 'C';
			} else {
				fieldType[ii] = 'N';
			}
		}
		// Each width is the widest byte length of that column over all rows.
		for (int ii = 0; ii < size0; ii++) {
			byteCount[ii] = edemData.getByteCount(ii);
		}
		// 現在は決め打ちです。
		decimalCount[2] = 2; //L
		// Only L, B and Z get two decimals; every other field keeps 0.
		decimalCount[3] = 2; //B
		decimalCount[4] = 2; //Z
		// idx0 ends as size0, the first slot after the copied columns; for a 10-column file with
		// colour, size is 11 and COLOR lands at index 10.
		int idx0 = size0 - 1;
		idx0++;
		if (inputColor) {
			fieldName[idx0] = FIELD_NAME_COLOR;
			fieldType[idx0] = 'C';
			// Ten bytes fits the longest colour name used, "lightgray" with nine.
			byteCount[idx0] = 10;
		}

		// 11: PointZ
		SHPData shpData =
			new SHPData(
				11,
				shapefile.getName(),
				shapefile.getAbsolutePath(),
				fieldName,
				fieldType,
				byteCount,
				decimalCount,
				newByteCountX,
				newDecimalCountX,
				reportable);
		// The dataset is made editable before any record is created or added.
		shpData.setEditable();
		EDEMPoint[] edemPoint = edemData.getEdemPoint();

		for (int ii = 0; ii < edemPoint.length; ii++) {
			SHPRecord shpRecord = shpData.createNewRecord();

			for (int jj = 0; jj < size0; jj++) {
				// Every copied value is written as text, whatever field type was declared.
				shpRecord.setAttributeString(jj, edemPoint[ii].getStringRow(jj));
			}
			int attribute = edemPoint[ii].getAttributeInt();
			int precision = edemPoint[ii].getPrecisionInt();
			// Attribute 0 becomes green when precision is PRECISION_1 and brown otherwise; other
			// attributes get a fixed colour per format. An unknown attribute or format only logs
			// and leaves COLOR unset.
			if (inputColor) {
				switch (edemFormat) {
					case EDEMDefine.EDEM_FORMAT_0_DEM5A :
						switch (attribute) {
							case EDEMDefine
								.GROUND_SURFACE_ATTRIBUT_0_GROUND_SURFACE :
								switch (precision) {
									case EDEMDefine.PRECISION_1 :
										shpRecord.setAttributeString(
											FIELD_NAME_COLOR,
											"green");
										break;
									default :
										shpRecord.setAttributeString(
											FIELD_NAME_COLOR,
											"brown");
										break;
								}
								break;
							case EDEMDefine.GROUND_SURFACE_ATTRIBUT_1_SURFACE_SURFACE :
								shpRecord.setAttributeString(FIELD_NAME_COLOR, "yellow");
								break;
							case EDEMDefine.GROUND_SURFACE_ATTRIBUT_2_SEA_LEVEL :
								shpRecord.setAttributeString(FIELD_NAME_COLOR, "blue");
								break;
							case EDEMDefine
								.GROUND_SURFACE_ATTRIBUT_3_INLAND_WATER_SURFACE :
								shpRecord.setAttributeString(FIELD_NAME_COLOR, "cyan");
								break;
							case EDEMDefine.GROUND_SURFACE_ATTRIBUT_4_SEAWATER_BOTTOM :
								shpRecord.setAttributeString(FIELD_NAME_COLOR, "lightgray");
								break;
							case EDEMDefine
								.GROUND_SURFACE_ATTRIBUT_5_INLAND_WATER_BOTTOM :
								shpRecord.setAttributeString(FIELD_NAME_COLOR, "darkgray");
								break;
							default :
								ErrorLog.println(
									"EDEMDataUtil::createShpData"
										+ " unknown attribute = "
										+ attribute);
								break;
						}
						break;
					// Under DEM1A, attributes 4 and 5 reuse blue and cyan, while 8 and 9 take
					// darkgray and lightgray.
					case EDEMDefine.EDEM_FORMAT_1_DEM1A :
						switch (attribute) {
							case EDEMDefine
								.GROUND_SURFACE_ATTRIBUT_0_GROUND_SURFACE :
								switch (precision) {
									case EDEMDefine.PRECISION_1 :
										shpRecord.setAttributeString(FIELD_NAME_COLOR, "green");
										break;
									default :
										shpRecord.setAttributeString(FIELD_NAME_COLOR, "brown");
										break;
								}
								break;
							case EDEMDefine.GROUND_SURFACE_ATTRIBUT_1_SURFACE_SURFACE :
								shpRecord.setAttributeString(FIELD_NAME_COLOR, "yellow");
								break;
							case EDEMDefine.GROUND_SURFACE_ATTRIBUT_2_SEA_LEVEL :
								shpRecord.setAttributeString(FIELD_NAME_COLOR, "blue");
								break;
							case EDEMDefine
								.GROUND_SURFACE_ATTRIBUT_3_INLAND_WATER_SURFACE :
								shpRecord.setAttributeString(FIELD_NAME_COLOR, "cyan");
								break;
							case EDEMDefine
								.GROUND_SURFACE_ATTRIBUT_4_SEAWATER_BOTTOM :
								shpRecord.setAttributeString(
									FIELD_NAME_COLOR,
									"blue");
								break;
							case EDEMDefine
								.GROUND_SURFACE_ATTRIBUT_5_INLAND_WATER_BOTTOM :
								shpRecord.setAttributeString(
									FIELD_NAME_COLOR,
									"cyan");
								break;
							case EDEMDefine.GROUND_SURFACE_ATTRIBUT_8_NO_DATA :
								shpRecord.setAttributeString(
									FIELD_NAME_COLOR,
									"darkgray");
								break;
							case EDEMDefine.GROUND_SURFACE_ATTRIBUT_9_OTHER :
								shpRecord.setAttributeString(
									FIELD_NAME_COLOR,
									"lightgray");
								break;
							default :
								ErrorLog.println(
									"EDEMDataUtil::createShpData"
										+ " unknown attribute = "
										+ attribute);
								break;
						}
						break;
					default :
						Chk.wrt(
							"EDEMDataUtil::createShpData not yet for color");
						break;
				}
			}

			// X and Y are degrees unless transformToXy has run, in which case they are plane
			// coordinates.
			double coordX = edemPoint[ii].getCoordX();
			double coordY = edemPoint[ii].getCoordY();
			double coordZ = edemPoint[ii].getCoordZ();

			shpRecord.addElement(new SHPPoint(coordX, coordY, coordZ, true, true, shpRecord));
			// Record numbers start at 1, so row index 0 becomes record 1.
			shpRecord.setRecordNumber(ii + 1);
			shpData.addRecord(shpRecord);
		}

		Chk.wrt("EDEMDataUtil::createShpData end");
		return shpData;
	}

	/**
	 *中心が格子点となります。
	 * @return RectGridBL
	 * @param edemData ixdefen.file.edem.EDEMData
	 * @param reportable ixdefen.util.Reportable
	 */
	public static RectGridBL createRectGridBL(
		EDEMData edemData,
		Reportable reportable) {
		int edemFormat = edemData.getEdemFormat();
		double samplingPitch;
		// The sampling pitch depends on the format; any other format code yields null.
		switch (edemFormat) {
			case EDEMDefine.EDEM_FORMAT_0_DEM5A :
				samplingPitch = EDEMDefine.SAMPLING_PITCH_DEGREE_020;
				break;
			case EDEMDefine.EDEM_FORMAT_1_DEM1A :
				samplingPitch = EDEMDefine.SAMPLING_PITCH_DEGREE_004;
				break;
			default :
				ErrorLog.println(
					"EDEMDataUtil::createRectGridBL not yet supprt edemFormat = "
						+ edemFormat);
				return null;
		}
		Rect2d rect2d = edemData.getRect2dFromPoint();
		// The constructor takes latitude bounds before longitude bounds, hence minY before minX.
		RectGridBL rectGridBL =
			new RectGridBL(rect2d.minY, rect2d.minX, rect2d.maxY, rect2d.maxX,
					samplingPitch);
		rectGridBL.initializeTemporaryObject();
		EDEMPoint[] edemPoint = edemData.getEdemPoint();
		for (int ii = 0; ii < edemPoint.length; ii++) {
			// Each point is placed by latitude, then longitude, with its elevation, and the point
			// itself is passed along as the object.
			rectGridBL.addPointWithObject(
				edemPoint[ii].getDegreeB(),
				edemPoint[ii].getDegreeL(),
				edemPoint[ii].getCoordZ(),
				edemPoint[ii]);
		}

		return rectGridBL;
	}

	/**
	 * @return RectGridBL
	 */
	public static RectGridBL createRectGridBL(BLMeshCode blMeshCode) {
		// メッシュの範囲を格子間隔の半分だけ内側に寄せます
		Rect2d rect2d =
			new Rect2d(
				blMeshCode.getMinL() + 2.777777777777778e-05,
				blMeshCode.getMinB() + 2.777777777777778e-05,
				blMeshCode.getMaxL() - 2.777777777777778e-05,
				blMeshCode.getMaxB() - 2.777777777777778e-05);
		// The inset 2.777777777777778e-05 used above is exactly half of SAMPLING_PITCH_DEGREE_020,
		// the pitch this grid is built with.
		RectGridBL rectGridBL =
			new RectGridBL(
				rect2d.minY,
				rect2d.minX,
				rect2d.maxY,
				rect2d.maxX,
				EDEMDefine.SAMPLING_PITCH_DEGREE_020);
		int numberB = rectGridBL.getNumberB();
		int numberL = rectGridBL.getNumberL();
		Chk.wrt("EDEMDataUtil::createRectGridBL numberB = " + numberB);
		Chk.wrt("EDEMDataUtil::createRectGridBL numberL = " + numberL);

		rectGridBL.initializeTemporaryObject();

		// Each of the numberB by numberL cells gets its own new Counter, so no two cells share a
		// count object.
		for (int ii = 0; ii < numberB; ii++) {
			for (int jj = 0; jj < numberL; jj++) {
				rectGridBL.setTemporaryObject(ii, jj, new Counter());
			}
		}

		return rectGridBL;
	}
}
