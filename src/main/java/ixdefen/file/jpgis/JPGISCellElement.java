/*
 * Builds and walks a tree of JPGIS grid cells. A parent holds child cells, and a leaf holds a
 * 1-based grid column and row plus a record element. Parsed cells hold only idref strings until
 * initialize resolves them through id tables; cells built in code get their children from
 * addChildCell. setUpForSave must run before writeToXml so that every cell and record has an id to
 * write and refer to. getRect2d, draw2D and writeToShape turn each leaf position into a rectangle
 * one pixel size wide and high, measured from a minimum corner.
 */
package ixdefen.file.jpgis;

import java.awt.Graphics2D;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.xml.XMLUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * JPGISのセル要素
 */
class JPGISCellElement {
	/**
	 * Marks a cell with no grid position; parent cells and cells parsed without coordinates keep
	 * it.
	 */
	private static final int UNDEF_COORDINATE = Integer.MIN_VALUE;
	/**
	 * 親セルと子セルのidの接頭辞
	 */
	private static final String ID_PREFIX_PARENT = "cell_";
	private static final String ID_PREFIX_CHILD = "cell";

	private String idSelf;
	/**
	 * JPGISCellElementが葉の場合に有効
	 */
	private int positionX = UNDEF_COORDINATE, positionY = UNDEF_COORDINATE;
	private String idrefRecord;
	private JPGISRecordElement jpgisRecordElement;
	/**
	 * Ids from parsing; turned into jpgisCellElement objects by initialize.
	 */
	private String idrefCell[];
	private JPGISCellElement jpgisCellElement[];

	/**
	 * XML入力用
	 * @param xCoord
	 * @param yCoord
	 * @param recordID
	 * @param cellID
	 */
	private JPGISCellElement(int xCoord, int yCoord, String recordID, String cellID[]) {
		positionX = xCoord;
		positionY = yCoord;
		idrefRecord = recordID;
		idrefCell = cellID;
		Chk.wrt("JPGISCellElement::JPGISCellElement positionX=" + xCoord + " positionY=" + yCoord + " idrefRecord=" + recordID + " idrefCell=" + cellID);
	}

	/**
	 * 注釈用コンストラクタ
	 * @param xCoord
	 * @param yCoord
	 * @param refString
	 * @param scaleX
	 * @param scaleY
	 */
	JPGISCellElement(int xCoord, int yCoord, String refString, String scaleX, String scaleY) {
		positionX = xCoord;
		positionY = yCoord;
		jpgisRecordElement = new JPGISRecordElement(refString, scaleX, scaleY);
		Chk.wrt("JPGISCellElement::JPGISCellElement positionX=" + xCoord);
	}

	/**
	 * Starts with no position, record or children; addChildCell fills it as a parent.
	 */
	JPGISCellElement() {
		Chk.wrt("JPGISCellElement::JPGISCellElement called with no arg");
	}

	/**
	 * XML出力用の準備
	 */
	public void setUpForSave(int cellCounter[], int childCounter[], int recordCounter[]) {
		// The counters are one-element arrays so increments made in the recursion carry over. A
		// parent is numbered before its children: a parent with two leaves gets "cell_1" and its
		// leaves "cell1" and "cell2". The parent's own record, if any, is numbered after all of
		// its children.
		if (jpgisCellElement != null) {
			idSelf = ID_PREFIX_PARENT + ++cellCounter[0];
			for (int i = 0; i < jpgisCellElement.length; i++)
				jpgisCellElement[i].setUpForSave(cellCounter, childCounter, recordCounter);
		} else
			idSelf = ID_PREFIX_CHILD + ++childCounter[0];
		if (jpgisRecordElement != null)
			jpgisRecordElement.setUpForSave(recordCounter);
	}

	/**
	 * 関連付け
	 */
	void initialize(HashMap cellTable, HashMap recordTable) {
		// Children are resolved by id and initialized recursively. An unknown id is logged and
		// left out, so every slot of jpgisCellElement holds a child.
		if (idrefCell != null) {
			ArrayList<JPGISCellElement> children = new ArrayList<JPGISCellElement>(idrefCell.length);
			for (int i = 0; i < idrefCell.length; i++) {
				JPGISCellElement child = (JPGISCellElement)cellTable.get(idrefCell[i]);
				if (child != null) {
					// A child is initialized each time an id refers to it.
					child.initialize(cellTable, recordTable);
					children.add(child);
				} else
					Chk.wrt("JPGISCellElement::initialize null jpgisCellElement[" + i + "] idrefCell=[" + idrefCell[i] + "]");
			}
			jpgisCellElement = children.toArray(new JPGISCellElement[children.size()]);
		}
		if (idrefRecord != null) {
			// An unknown record id leaves the record null, and writeToXml and writeToShape then
			// fail for that leaf.
			jpgisRecordElement = (JPGISRecordElement)recordTable.get(idrefRecord);
			if (jpgisRecordElement == null)
				Chk.wrt("JPGISCellElement::initialize null jpgisRecordElement idrefRecord=[" + idrefRecord + "]");
		}
	}

	/**
	 * 子のJPGISCellElementの追加
	 */
	void addChildCell(int xPosition, int yPosition, String refString, String scaleX, String scaleY) {
		int numCell;
		// The array grows by one slot per call, so the existing children are copied each time.
		if (jpgisCellElement == null) {
			numCell = 1;
			jpgisCellElement = new JPGISCellElement[numCell];
		} else {
			numCell = jpgisCellElement.length + 1;
			JPGISCellElement celly[] = new JPGISCellElement[numCell];
			System.arraycopy(jpgisCellElement, 0, celly, 0, jpgisCellElement.length);
			jpgisCellElement = celly;
		}
		jpgisCellElement[numCell - 1] = new JPGISCellElement(xPosition, yPosition, refString, scaleX, scaleY);
	}

	/**
	 * @return idSelf
	 */
	String getIdSelf() {
		return idSelf;
	}

	/**
	 *
	 * @param minX
	 * @param minY
	 * @param pixelSizeX
	 * @param pixelSizeY
	 * @param list
	 */
	void getRect2d(double minX, double minY, double pixelSizeX, double pixelSizeY, ArrayList list) {
		if (positionX != UNDEF_COORDINATE && positionY != UNDEF_COORDINATE) {
			// Positions are 1-based. Example: minX 100, pixelSizeX 10, positionX 3 give xx0 = 100
			// + 2*10 = 120 and xx1 = 130. min and max keep the rectangle ordered when a pixel size
			// is negative, such as pixelSizeY -10.
			double xx0 = minX + (positionX - 1) * pixelSizeX;
			double yy0 = minY + (positionY - 1) * pixelSizeY;
			double xx1 = xx0 + pixelSizeX, yy1 = yy0 + pixelSizeY;
			list.add(new Rect2d(Math.min(xx0, xx1), Math.min(yy0, yy1),
					Math.max(xx0, xx1), Math.max(yy0, yy1)));
		}
		// Children add their rectangles to the same list, so one call on a parent gathers the
		// whole subtree.
		if (jpgisCellElement != null) {
			for (int i = 0; i < jpgisCellElement.length; i++) {
				jpgisCellElement[i].getRect2d(minX, minY, pixelSizeX, pixelSizeY, list);
			}
		}
	}

	/**
	 * XML入力用
	 * 標準のparse関数
	 * @param element
	 * @return
	 */
	static JPGISCellElement parseCellElement(Element element) {
		// value
		NodeList nodeList = element.getElementsByTagName("JP_Cell.value");
		// The name with the JP_ prefix is tried first, then the plain name. getElementsByTagName
		// searches every descendant, so exactly one match must exist anywhere under the element.
		if (nodeList.getLength() == 0)
			nodeList = element.getElementsByTagName("value");
		if (nodeList.getLength() != 1) {
			Chk.wrt("JPGISCellElement::parseCellElement value length=" + nodeList.getLength());
			return null;
		}
		// DOM returns an empty string for a missing attribute, which leaves recordID null.
		String valueAttrString = ((Element)nodeList.item(0)).getAttribute("idref");
		String recordID = null;
		if (valueAttrString != null && valueAttrString.length() > 0)
			recordID = valueAttrString;

		// element
		nodeList = element.getElementsByTagName("JP_Cell.element");
		if (nodeList.getLength() == 0)
			nodeList = element.getElementsByTagName("element");
		String cellID[] = null;
		// Empty idref values are dropped; with none left, cellID stays null and the cell is read
		// as a leaf.
		if (nodeList.getLength() > 0) {
			ArrayList arrayList = new ArrayList(nodeList.getLength());
			for (int i = 0, n = nodeList.getLength(); i < n; i++) {
				valueAttrString = ((Element)nodeList.item(i)).getAttribute("idref");
				if (valueAttrString != null && valueAttrString.length() > 0)
					arrayList.add(valueAttrString);
			}
			if (!arrayList.isEmpty()) {
				Object cellKeys[] = arrayList.toArray();
				 cellID = new String[cellKeys.length];
				 System.arraycopy(cellKeys, 0, cellID, 0, cellKeys.length);
			}
		}

		// coordinate(coordValues)
		int xCoord = UNDEF_COORDINATE, yCoord = UNDEF_COORDINATE;
		// idrefがない場合
		if (cellID == null) {
			// Grid coordinates are read only when there are no child references.
			nodeList = element.getElementsByTagName("JP_GridCoordinate.coordValues");
			if (nodeList.getLength() == 0)	// namespaceを付けない場合
				nodeList = element.getElementsByTagName("coordValues");
			if (nodeList.getLength() != 1) {
				Chk.wrt("JPGISCellElement::parseCellElement coord length=" + nodeList.getLength());
				return null;
			}
			int xyCoord[] = XMLUtil.parseInt((Element)nodeList.item(0));
			// The first value is the row and the second the column: "3 5" gives yCoord 3 and
			// xCoord 5. With fewer than two values both stay undefined.
			if (xyCoord != null && xyCoord.length >= 2) {
				xCoord = xyCoord[1];
				yCoord = xyCoord[0];
			}
		}
		return new JPGISCellElement(xCoord, yCoord, recordID, cellID);
	}

	/**
	 *
	 * @param currentRect
	 * @param back
	 * @param select
	 * @param matrix
	 * @param minX
	 * @param minY
	 * @param pixelSizeX
	 * @param pixelSizeY
	 * @param g
	 */
	void draw2D(Rect2d currentRect, boolean back, boolean select, double matrix[][],
			double minX, double minY, double pixelSizeX, double pixelSizeY, Graphics2D g) {
		// Only cells with a position are drawn, with the record's value as a label at the
		// rectangle's minimum corner.
		if (positionX != UNDEF_COORDINATE && positionY != UNDEF_COORDINATE) {
			double xx0 = minX + (positionX - 1) * pixelSizeX;
			double yy0 = minY + (positionY - 1) * pixelSizeY;
			double xx1 = xx0 + pixelSizeX, yy1 = yy0 + pixelSizeY;
			DrawUtil.drawRect(Math.min(xx0, xx1), Math.min(yy0, yy1),
					Math.max(xx0, xx1), Math.max(yy0, yy1), 0, matrix, g);
			if (jpgisRecordElement != null) {
				String attributeValue = jpgisRecordElement.getAttributeValue();
				if (attributeValue != null && attributeValue.length() > 0)
					DrawUtil.drawString(attributeValue, Math.min(xx0, xx1), Math.min(yy0, yy1),
							3, matrix, g);
			}
		}
		if (jpgisCellElement != null) {
			for (int i = 0; i < jpgisCellElement.length; i++)
				jpgisCellElement[i].draw2D(currentRect, back, select, matrix, minX, minY,
						pixelSizeX, pixelSizeY, g);
		}
	}

	/**
	 *
	 * @param nameSpaceJpgis
	 * @param xmlString
	 * @param numSpace
	 * @param ps
	 * @return
	 */
	boolean writeToXml(String nameSpaceJpgis, String xmlString, int numSpace, PrintWriter ps) {
		if (jpgisCellElement != null) {
			// A parent is written with fixed coordValues "1 1", an empty value, and one element
			// reference per child using the ids from setUpForSave.
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 0, nameSpaceJpgis + ":JP_Cell id=\"" + idSelf + "\"");
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 1, "gridCoord");
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 2, "grid");
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 3, "coordValues>1 1</coordValues");
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 2, "/grid");
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 1, "/gridCoord");
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 1, "value/");
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 1, "scanDirection/");
			for (int i = 0; i < jpgisCellElement.length; i++)
				XMLUtil.printLineFeed(ps, xmlString, numSpace + 1, "element idref=\"" + jpgisCellElement[i].idSelf + "\"/");
			XMLUtil.printLineFeed(ps, xmlString, numSpace, "/" + nameSpaceJpgis + ":JP_Cell");
			// 子を書き込む
			for (int i = 0; i < jpgisCellElement.length; i++) {
				jpgisCellElement[i].writeToXml(nameSpaceJpgis, xmlString, numSpace, ps);
			}
		} else {
			// A leaf needs a position, a record, and a record id from setUpForSave; otherwise
			// details are logged and false is returned.
			if (positionX == UNDEF_COORDINATE || positionY == UNDEF_COORDINATE || jpgisRecordElement == null || jpgisRecordElement.getIdSelf() == null) {
				Chk.wrt("JPGISCellElement::writeToXml nameSpaceJpgis=[" + nameSpaceJpgis + "]");
				Chk.wrt("JPGISCellElement::writeToXml preSpace=[" + xmlString + "]");
				Chk.wrt("JPGISCellElement::writeToXml positionX=" + positionX);
				Chk.wrt("JPGISCellElement::writeToXml positionY=" + positionY);
				ErrorLog.println("JPGISCellElement::writeToXml unknown");
				return false;
			}
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 0, nameSpaceJpgis + ":JP_Cell id=\"" + idSelf + "\"");
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 1, "gridCoord");
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 2, "grid");
			// Row is written before column, the same order parseCellElement reads.
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 3, "coordValues>" + positionY + " " + positionX + "</coordValues");
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 2, "/grid");
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 1, "/gridCoord");
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 1, "value idref=\"" + jpgisRecordElement.getIdSelf() + "\"/");
			XMLUtil.printLineFeed(ps, xmlString, numSpace + 1, "scanDirection/");
			XMLUtil.printLineFeed(ps, xmlString, numSpace, "/" + nameSpaceJpgis + ":JP_Cell");

			// record
			if (jpgisRecordElement.writeToXml(nameSpaceJpgis, xmlString, numSpace, ps) == false)
				return false;
		}
		return true;
	}

	/**
	 * 
	 * @param originX
	 * @param originY
	 * @param pixelSizeX
	 * @param pixelSizeY
	 * @param shpData
	 * @return
	 */
	boolean writeToShape(double originX, double originY, double pixelSizeX, double pixelSizeY, SHPData shpData) {
		if (jpgisCellElement != null) {
			for (int i = 0; i < jpgisCellElement.length; i++) {
				jpgisCellElement[i].writeToShape(originX, originY, pixelSizeX, pixelSizeY, shpData);
			}
		} else {
			if (positionX == UNDEF_COORDINATE || positionY == UNDEF_COORDINATE || jpgisRecordElement == null) {
				ErrorLog.println("JPGISCellElement::writeToShape unknown");
				return false;
			}
			// A two-field record is made and then filled in by the record element.
			String record[] = new String[2];
			SHPRecord shpRecord = new SHPRecord(record, shpData);
			jpgisRecordElement.writeToShape(shpRecord);

			// ジオメトリ
			double xx0 = originX + (positionX - 1) * pixelSizeX;
			double yy0 = originY + (positionY - 1) * pixelSizeY;
			double xx1 = xx0 + pixelSizeX, yy1 = yy0 + pixelSizeY;
			Rect2d rect = new Rect2d(Math.min(xx0, xx1), Math.min(yy0, yy1),
					Math.max(xx0, xx1), Math.max(yy0, yy1));
			Polyline3d polyline3d = new Polyline3d(5);
			// The five points close the ring by repeating the first corner and run clockwise when
			// Y points up. Z is -999.0, the value that JPGISAnnotation treats as an undefined
			// elevation.
			polyline3d.add(rect.minX, rect.minY, -999.0);
			polyline3d.add(rect.minX, rect.maxY, -999.0);
			polyline3d.add(rect.maxX, rect.maxY, -999.0);
			polyline3d.add(rect.maxX, rect.minY, -999.0);
			polyline3d.add(rect.minX, rect.minY, -999.0);
			shpRecord.addElement(new SHPPolyline(polyline3d, false, false, shpRecord));
			shpData.addRecord(shpRecord);
		}
		return true;
	}
}
