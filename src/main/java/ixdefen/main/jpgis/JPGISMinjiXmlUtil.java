/*
 * Reads a parsed map XML Document and turns its "基準点", "筆界点" and "筆界線" elements into Point2s[] and
 * Polyline3s[] arrays. Each feature element has a "形状" child whose idref attribute names its
 * geometry. getGmPoint and getGmCurve resolve that id, first through the caller's id-to-Element
 * map and then by searching the whole document, and getGmCurve calls getGmPoint for every vertex.
 * The three feature readers follow one pattern: they write progress into the passed
 * MeasurableAction, skip entries whose name or geometry does not resolve, and log through Chk.wrt.
 * No state is kept between calls.
 */
package ixdefen.main.jpgis;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Point2s;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point2d;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 JPGIS版地図XMLのDocumentを入力して、Point2s[]、Polyline3s[]等を返すユーティリティクラス。
 */
public class JPGISMinjiXmlUtil
{
	private final static String STRING_筆界線 = "筆界線";

	/**
	 @return 基準点のPoint2s[]が返る。
	 */
	static Point2s[] getReferencePoint(Document document, HashMap mapIDElement,
																			MeasurableAction measurableAction)
	{
		// Every "基準点" element in the document is a candidate, at any depth, in document order.
		NodeList nodeList = document.getElementsByTagName("基準点");
		if (nodeList == null)
		{
			Chk.wrt("JPGISMinjiXmlUtil::getReferencePoint null nodeList");
			return null;
		}
		int iMaxNodeList = nodeList.getLength();
		Chk.wrt("JPGISMinjiXmlUtil::getReferencePoint length="
								+ iMaxNodeList);

		// The list is sized to the element count because each element adds at most one point.
		ArrayList arrayList = new ArrayList(iMaxNodeList);

		// MeasurableAction
		measurableAction.measureCountAll = iMaxNodeList;
		int ii = 0;
		Element element;
		for (ii = 0; ii < iMaxNodeList; ii++)
		{
			// measureCountCurrent is zero-based while the text is one-based: with 3 elements, the
			// first pass sets 0 and shows "1 / 3".
			measurableAction.measureCountCurrent = ii;
			measurableAction.measureString1 = "地図XMLの基準点 "
						+ Fmt.insertComma(ii + 1)
						+ " / " + Fmt.insertComma(iMaxNodeList);

			element = (Element)nodeList.item(ii);

			// 名称
			Element elementMeishou = XMLUtil.getFirstElement(element, "名称");
			String strMeishou = null;
			if (elementMeishou != null)
			{
				strMeishou = XMLUtil.getTextString(elementMeishou);
			}

			// 形状
			Element elementKeijou = XMLUtil.getFirstElement(element, "形状");
			Point2d gmPoint = null;
			if (elementKeijou != null)
			{
				String stringID = XMLUtil.getAttributeValue(elementKeijou, "idref");
				gmPoint = getGmPoint(document, mapIDElement, stringID);
			}
			// An entry is kept only when both the name text and the coordinates resolve, so the
			// result can be shorter than the element count.
			if (strMeishou == null || gmPoint == null)
			{
				continue;
			}

			arrayList.add(new Point2s(gmPoint.x, gmPoint.y, strMeishou));
		}
		// When no entry is usable, the method returns null rather than an empty array, so callers
		// must check for null.
		if (arrayList.isEmpty())
		{
			return null;
		}
		// Copies the untyped list into a typed Point2s[] whose length is the number of kept
		// entries.
		Object[] object1 = arrayList.toArray();
		Point2s[] point2s = new Point2s[object1.length];
		System.arraycopy(object1, 0, point2s, 0, object1.length);

		Chk.wrt("JPGISMinjiXmlUtil::getReferencePoint length=" + iMaxNodeList
									+ " point2s.length=" + point2s.length);
		return point2s;
	}

	/**
	 @return 筆界点のPoint2s[]が返る。
	 */
	static Point2s[] getBoundaryPoint(Document document, HashMap mapIDElement,
																			MeasurableAction measurableAction)
	{
		Chk.wrt("JPGISMinjiXmlUtil::getBoundaryPoint start");

		// Same flow as getReferencePoint, but the point name comes from "点番名" instead of "名称".
		NodeList nodeListRef = document.getElementsByTagName("筆界点");
		if (nodeListRef == null)
		{
			Chk.wrt("JPGISMinjiXmlUtil::getBoundaryPoint null nodeList");
			return null;
		}
		int iMaxNodeList = nodeListRef.getLength();
		Chk.wrt("JPGISMinjiXmlUtil::getBoundaryPoint length　=　"
									+ Fmt.insertComma(iMaxNodeList));

		ArrayList arrayList = new ArrayList(iMaxNodeList);

		// MeasurableAction
		measurableAction.measureCountAll = iMaxNodeList;
		int ii = 0;
		Element element;
		for (ii = 0; ii < iMaxNodeList; ii++)
		{
			measurableAction.measureCountCurrent = ii;
			measurableAction.measureString1 = "地図XMLの筆界点 "
						+ Fmt.insertComma(ii + 1)
						+ " / " + Fmt.insertComma(iMaxNodeList);

			element = (Element)nodeListRef.item(ii);

			// 点番名
			Element elementMeishou = XMLUtil.getFirstElement(element, "点番名");
			String strMeishou = null;
			if (elementMeishou != null)
			{
				strMeishou = XMLUtil.getTextString(elementMeishou);
			}

			// 形状
			Element elementKeijou = XMLUtil.getFirstElement(element, "形状");
			Point2d gmPoint = null;
			if (elementKeijou != null)
			{
				String stringID = XMLUtil.getAttributeValue(elementKeijou, "idref");
				gmPoint = getGmPoint(document, mapIDElement, stringID);
			}
			if (strMeishou == null || gmPoint == null)
			{
				continue;
			}

			arrayList.add(new Point2s(gmPoint.x, gmPoint.y, strMeishou));
		}
		if (arrayList.isEmpty())
		{
			return null;
		}
		Object[] object1 = arrayList.toArray();
		Point2s[] point2s = new Point2s[object1.length];
		System.arraycopy(object1, 0, point2s, 0, object1.length);

		Chk.wrt("JPGISMinjiXmlUtil::getBoundaryPoint length = " + Fmt.insertComma(iMaxNodeList)
									+ " point2s.length = " + Fmt.insertComma(point2s.length));
		return point2s;
	}

	/**
	 @return GM_Pointが返る。
	 */
	static Point2d getGmPoint(Document document, HashMap mapIDElement, String stringID)
	{
		// --------------------------------------
		// element0;
		// <GM_Point gml:id="ID10">
		// 	<GM_Point.position>
		// 		<DirectPosition>
		// 			<Y>-16708.12</Y>
		// 			<X>-9397.34</X>
		// 		</DirectPosition>
		// 	</GM_Point.position>
		// </GM_Point>

		// XMLのIDREFの検出。
		Element element0 = null;
		// The id map is optional. A null map or a miss falls back to searching the document for a
		// matching "id" attribute. Map values must be Elements, or the cast throws
		// ClassCastException.
		if (mapIDElement != null)
		{
			Object object = mapIDElement.get(stringID);
			if (object != null)
			{
				element0 = (Element)object;
			}
			else
			{
				Chk.wrt("JPGISMinjiXmlUtil::getGmPoint object is null for stringID = " + stringID);
			}
		}
		if (element0 == null)
		{
			element0 = XMLUtil.searchFirstElementByAttribute(
				document.getDocumentElement(), "id", stringID);
		}
		// Each missing level of the GM_Point.position, DirectPosition and X/Y chain returns null
		// with a log line naming the id, so one broken point does not stop the caller's loop.
		if (element0 == null)
		{
			Chk.wrt("JPGISMinjiXmlUtil::getGmPoint null element0 stringID=[" + stringID);
			return null;
		}

		// --------------------------------------
		// element1
		// <GM_Point.position>
		// 	<DirectPosition>
		// 		<Y>-16708.12</Y>
		// 		<X>-9397.34</X>
		// 	</DirectPosition>
		// </GM_Point.position>
		Element element1 =
			XMLUtil.getFirstElement(element0, "GM_Point.position");
		if (element1 == null)
		{
			Chk.wrt("JPGISMinjiXmlUtil::getGmPoint null element1 stringID=[" + stringID);
			return null;
		}

		// --------------------------------------
		// element2
		// <DirectPosition>
		//	 <Y>-16708.12</Y>
		//	 <X>-9397.34</X>
		// </DirectPosition>
		Element element2 = XMLUtil.getFirstElement(element1, "DirectPosition");
		if (element2 == null)
		{
			Chk.wrt("JPGISMinjiXmlUtil::getGmPoint null element2 stringID=[" + stringID);
			return null;
		}

		// --------------------------------------
		// -16708.12
		Element elementY = XMLUtil.getFirstElement(element2, "Y");
		Element elementX = XMLUtil.getFirstElement(element2, "X");
		if (elementY == null || elementX == null)
		{
			Chk.wrt("JPGISMinjiXmlUtil::getGmPoint null elementX elementY stringID=[" + stringID);
			return null;
		}

		// <Y>-16708.12</Y>
		// <X>-9397.34</X>
		String strY = XMLUtil.getTextString(elementY);
		String strX = XMLUtil.getTextString(elementX);
		// How malformed text is converted depends on StringUtil.parseDouble.
		double yy = StringUtil.parseDouble(strY);
		double xx = StringUtil.parseDouble(strX);
		// The Y text becomes the x field and the X text the y field. With the sample above, x =
		// -16708.12 and y = -9397.34, and callers read them back as gmPoint.x and gmPoint.y.
		return new Point2d(yy, xx);
	}

	/**
	 @return 筆界線のPolyline3s[]が返る。各要素の属性は[0]が形状のidref、[1]が線種別。
	 */
	static Polyline3s[] getPropertyLine(Document document, HashMap mapIDElement,
																			MeasurableAction measurableAction)
	{
		// Each "筆界線" element yields at most one polyline, built from the curve it references.
		NodeList nodeList = document.getElementsByTagName("筆界線");
		if (nodeList == null)
		{
			Chk.wrt("JPGISMinjiXmlUtil::getReferencePoint null nodeList");
			return null;
		}
		int iMaxNodeList = nodeList.getLength();
		Chk.wrt("JPGISMinjiXmlUtil::getPropertyLine nodeList length = "
								+ iMaxNodeList);

		ArrayList arrayList = new ArrayList(iMaxNodeList);

		// MeasurableAction
		measurableAction.measureCountAll = iMaxNodeList;
		int ii = 0;
		Element element;
		for (ii = 0; ii < iMaxNodeList; ii++)
		{
			measurableAction.measureCountCurrent = ii;
			measurableAction.measureString1 = "地図XMLの筆界線 "
						+ Fmt.insertComma(ii + 1)
						+ " / " + Fmt.insertComma(iMaxNodeList);

			element = (Element)nodeList.item(ii);

			// 形状
			Element elementKeijou = XMLUtil.getFirstElement(element, "形状");
			// A missing "形状" element or an empty idref skips the element, because there is no
			// curve id to resolve.
			if (elementKeijou == null)
			{
				Chk.wrt("JPGISMinjiXmlUtil::getReferencePoint elementShape is null for ii = " + ii);
				continue;
			}
			String stringID = XMLUtil.getAttributeValue(elementKeijou, "idref");
			if (stringID == null || stringID.length() == 0)
			{
				Chk.wrt("JPGISMinjiXmlUtil::getReferencePoint stringID is null for ii = " + ii);
				continue;
			}
			// getGmCurve returns null for unresolved curves and for curves with fewer than two
			// usable vertices, so only lines with at least two points are kept.
			Polyline2d gmCurve = getGmCurve(document, mapIDElement, stringID);
			if (gmCurve == null)
			{
				Chk.wrt("JPGISMinjiXmlUtil::getReferencePoint stripolyline2dngID is null for ii = " + ii);
				continue;
			}

			// Attribute [0] keeps the curve id. [1] stays null when the element has no "線種別"
			// child.
			String[] strAttribute = new String[2];
			strAttribute[0] = stringID;
			// 線種別
			Element elementSenshubetsu = XMLUtil.getFirstElement(element, "線種別");
			if (elementSenshubetsu != null)
			{
				strAttribute[1] = XMLUtil.getTextString(elementSenshubetsu);
			}
			arrayList.add(new Polyline3s(gmCurve.size(), gmCurve.getX(), gmCurve.getY(), strAttribute));
		}
		// Unlike the point readers, this method has no empty-list check of its own; the result of
		// Polyline3sUtil.systemArraycopy is returned as is.
		Polyline3s[] polyline3s = Polyline3sUtil.systemArraycopy(arrayList);

		Chk.wrt("JPGISMinjiXmlUtil::getReferencePoint polyline3s.length = "
									+ Fmt.insertComma(polyline3s.length));
		return polyline3s;
	}

	/**
	 @return GM_Curveの点列が返る。点が2点未満ならnull。
	 */
	static Polyline2d getGmCurve(Document document, HashMap mapIDElement, String stringID)
	{
		// XMLのIDREFの検出。
		Element element0 = null;
		if (mapIDElement != null)
		{
			Object object = mapIDElement.get(stringID);
			if (object != null)
			{
				element0 = (Element)object;
			}
			else
			{
				Chk.wrt("JPGISMinjiXmlUtil::getGmCurve object is null for stringID = " + stringID);
			}
		}
		if (element0 == null)
		{
			element0 = XMLUtil.searchFirstElementByAttribute(
				document.getDocumentElement(), "id", stringID);
		}
		if (element0 == null)
		{
			Chk.wrt("JPGISMinjiXmlUtil::getGmCurve null element0 stringID=[" + stringID);
			return null;
		}

		// Gathers the "GM_Position.indirect" elements under the curve by local name. Each one is
		// expected to reference a single vertex point.
		Element[] element1 = XMLUtil.getElementByLocalName(element0, "GM_Position.indirect");
		if (element1 == null)
		{
			Chk.wrt("JPGISMinjiXmlUtil::getGmCurve null element1 stringID = " + stringID);
			return null;
		}

		Polyline2d polyline2d = new Polyline2d(2);
		int ii = 0;
		// A vertex that lacks "GM_PointRef.point", has an empty idref, or is not resolved by
		// getGmPoint is skipped, and the remaining vertices keep their document order.
		for (ii = 0; ii < element1.length; ii++)
		{
			Element element2 = XMLUtil.getFirstElement(element1[ii], "GM_PointRef.point");
			if (element2 == null)
			{
				Chk.wrt("JPGISMinjiXmlUtil::getGmCurve null element2 is null");
				continue;
			}
			String stringID2 = XMLUtil.getAttributeValue(element2, "idref");
			if (stringID2 == null || stringID2.length() == 0)
			{
				Chk.wrt("JPGISMinjiXmlUtil::getReferencePoint stringID2 is null for ii = " + ii);
				continue;
			}
			Point2d gmPoint = getGmPoint(document, mapIDElement, stringID2);
			if (gmPoint == null)
			{
				Chk.wrt("JPGISMinjiXmlUtil::getReferencePoint point2d is null for ii = " + ii);
				continue;
			}
			// getGmPoint's x and y are used unchanged, so the same Y-then-X ordering carries into
			// the polyline.
			polyline2d.addLast(gmPoint.x, gmPoint.y);
		}
		int iSize = polyline2d.size();
		// A line needs two vertices. With three references of which one fails, two points remain
		// and the curve is returned; if only one resolves, the method returns null.
		if (iSize < 2)
		{
			Chk.wrt("JPGISMinjiXmlUtil::getReferencePoint size = " + iSize);
			return null;
		}
		return polyline2d;
	}
}
