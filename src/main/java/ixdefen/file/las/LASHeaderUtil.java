package ixdefen.file.las;

import java.util.ArrayList;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class LASHeaderUtil
{
	
	/** pointDataFormatId を RGB付き版に補正する。
	 * @param pointDataFormatId
	 * @param report
	 * @return RGB付きのpointDataFormatId
	 */
	public static int getPointDataFormatIdWithColor(int pointDataFormatId, Reportable report)
	{
		// Formats without RGB are mapped to a format that has it: 0 to 2, 1 to 3, 4 to 5, 6 to 7.
		// Formats that already carry RGB are returned unchanged.
		switch(pointDataFormatId)
		{
		case LASDefine.POINT_DATA_FORMAT_ID_0:
			// The report is optional. The mapped ID is returned whether or not it is given.
			if(report != null)
			{
				report.report(Reportable.ATTENTION, "Point Data Format ID 0 -> 2");
			}
			return LASDefine.POINT_DATA_FORMAT_ID_2;
			 
		case LASDefine.POINT_DATA_FORMAT_ID_1:
			if(report != null)
			{
				report.report(Reportable.ATTENTION, "Point Data Format ID 1 -> 3");
			}
			return LASDefine.POINT_DATA_FORMAT_ID_3;
			
		case LASDefine.POINT_DATA_FORMAT_ID_2:
		case LASDefine.POINT_DATA_FORMAT_ID_3:
		case LASDefine.POINT_DATA_FORMAT_ID_5:
		case LASDefine.POINT_DATA_FORMAT_ID_7:
		case LASDefine.POINT_DATA_FORMAT_ID_8:
 			return pointDataFormatId;
 			
		case LASDefine.POINT_DATA_FORMAT_ID_4:
			if(report != null)
			{
				report.report(Reportable.ATTENTION, "Point Data Format ID 4 -> 5");
			}
			
			return LASDefine.POINT_DATA_FORMAT_ID_5;
			
		case LASDefine.POINT_DATA_FORMAT_ID_6:
			if(report != null)
			{
				report.report(Reportable.ATTENTION, "Point Data Format ID 6 -> 7");	
			}

			return LASDefine.POINT_DATA_FORMAT_ID_7;
			
		// Unknown IDs, such as negative values or values above 8, are only logged and returned
		// unchanged, so the caller gets no other sign of them.
		default:
			ErrorLog.println("LASHeaderUtil::getPointDataFormatIdWithColor not yet suuport pointDataFormatID = "+pointDataFormatId);
			return pointDataFormatId;
		}
	} // getPointDataFormatIdWithColor
	
 	
 	/** LASHeader の集合をArrayListからArrayへコピーする
	 * @param headerArrayList
	 * @return LASHeader[]
	 */
	public static LASHeader[] systemArraycopy(ArrayList<LASHeader> headerArrayList)
	{
		// An empty list gives null, not an empty array.
		if( headerArrayList.isEmpty() ) return null;
		
		Object[] objArray = headerArrayList.toArray();
		LASHeader[] headerArray = new LASHeader[objArray.length];
		System.arraycopy(objArray,0,headerArray,0,objArray.length);
	
		return headerArray;
	}


} // class LASHeaderUtil
