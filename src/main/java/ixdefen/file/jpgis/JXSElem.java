/*
 * One node of the schema-derived member tree: a named element with its local type name, JPGISInfo
 * type code and minOccurs, plus either child nodes from an expanded complex type or a set of
 * allowed enumeration values. JXSData.processElement builds these bottom-up. Children are indexed
 * by name so that JXSFeature can resolve slash paths, and getIndispensable walks the tree to list
 * required leaf paths.
 */
package ixdefen.file.jpgis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class JXSElem {
	private String nameString;
	private String typeString;
	private int typeCode;

	private int minOccurs;
	private JXSElem[] jxsElemChild;
	/**
	 * Null when the node has no children. If two children share a name, the map keeps the last one
	 * while the array keeps both.
	 */
	private HashMap hashMapChild;
	/**
	 * Null when values are unrestricted; can be empty if every facet value was empty.
	 */
	private HashSet hashSetEnumeration;

	private String nameEnumeration;


	JXSElem(String nameString, String typeString, int typeCode, int minOccurs,
		JXSElem[] jxsElemChild, HashSet hashSetEnumeration, String nameEnumeration)
	{
		this.nameString = nameString;
		this.typeString = typeString;
		this.typeCode = typeCode;
		this.minOccurs = minOccurs;
		this.jxsElemChild = jxsElemChild;
		this.hashSetEnumeration = hashSetEnumeration;
		this.nameEnumeration = nameEnumeration;

		if (jxsElemChild != null) {
			hashMapChild = new HashMap(jxsElemChild.length);
			for (int ii = 0; ii < jxsElemChild.length; ii++) {
				hashMapChild.put(jxsElemChild[ii].getName(), jxsElemChild[ii]);
			}
		}
	}

	public String getName() { return nameString; }

	/**
	 * Each level of nesting adds one tab after the prefix.
	 */
	void checkWrite(int layer) {
		StringBuffer sb = new StringBuffer("JXSElem::checkWrite");
		for (int ii = 0; ii < layer; ii++) sb.append("\t");
		sb.append(" nameString=[" + nameString + "]");
		sb.append(" typeString=[" + typeString + "]");
		sb.append(" typeCode=[" + typeCode + "]");
		sb.append(" minOccurs=[" + minOccurs + "]");
		if (hashSetEnumeration != null) {
			sb.append(" hashSet=");
			Object[] aObj = hashSetEnumeration.toArray();
			for (int ii = 0; ii < aObj.length; ii++) {
				sb.append("[" + aObj[ii] + "]");
			}
		}
		Chk.wrt(sb.toString());
		if (jxsElemChild != null) {
			for (int ii = 0; ii < jxsElemChild.length; ii++) {
				jxsElemChild[ii].checkWrite(layer+1);
			}
		}
	}

	String getTypeString() { return typeString; }
	int getTypeCode() { return typeCode; }

	int getMinOccurs() { return minOccurs; }

	/**
	 * Logs and returns null when called on a node that has no children.
	 */
	public JXSElem getJxsElem(String nameElem) {
		if (hashMapChild == null) {
			ErrorLog.println("JXSElem::getJxsElem null hashMapChild");
			return null;
		}
		return (JXSElem)hashMapChild.get(nameElem);
	}

	public boolean isValueRestricted() {
		return (hashSetEnumeration != null);
	}

	/**
	 * Returns false for an unrestricted node and for a null or empty string; otherwise it is an
	 * exact, case-sensitive set lookup.
	 */
	public boolean isValueMatched(String string) {
		if (hashSetEnumeration == null) {
			Chk.wrt("JXSElem::isValueMatched"
				+ " null hashSetEnumeration");
			return false;
		}
		if (string == null || string.length() == 0) {
			Chk.wrt("JXSElem::isValueMatched null string");
			return false;
		}
		return hashSetEnumeration.contains(string);
	}

	public String getNameEnumeration() {
		return nameEnumeration;
	}

	/**
	 * Returns the allowed values sorted and bracketed; for example, {b, a} gives "[a][b]". Returns
	 * "" when unrestricted or empty.
	 */
	public String getEnumerationValue() {
		if (hashSetEnumeration == null) {
			Chk.wrt("JXSElem::getEnumerationValue"
				+ " null hashSetEnumeration");
			return "";
		}
		if (hashSetEnumeration.isEmpty()) {
			Chk.wrt("JXSElem::getEnumerationValue empty hashSetEnumeration");
			return "";
		}

		Object[] aObj = hashSetEnumeration.toArray();
		Arrays.sort(aObj);
		StringBuffer value = new StringBuffer();
		for (int ii = 0; ii < aObj.length; ii++) {
			value.append("[");
			value.append(aObj[ii]);
			value.append("]");
		}


		return value.toString();
	}

	/**
	 * Appends the slash paths of required leaves to arrayList. A minOccurs of 0 prunes the whole
	 * subtree. For example, a required "loc" with a required child "pos" and an optional child
	 * "note", called with a null path, adds only "loc/pos".
	 */
	void getIndispensable(String pathString, ArrayList arrayList) {
		if (minOccurs == 0) return;

		// these type codes are never reported as required
		switch (typeCode) {
			case JPGISInfo.TYPE_GM_POINT:
			case JPGISInfo.TYPE_GM_CURVE:
			case JPGISInfo.TYPE_GM_SURFACE:
			case JPGISInfo.TYPE_GM_POLYHEDRAL_SURFACE:
				return;
		}
		if(jxsElemChild != null) {
			String path0;
			if (pathString == null) {
				path0 = nameString;
			} else {
				path0 = pathString + "/" + nameString;
			}
			for (int ii = 0; ii < jxsElemChild.length; ii++) {
				jxsElemChild[ii].getIndispensable(path0, arrayList);
			}
		}else {
			if (pathString == null) {
				arrayList.add(nameString);
			} else {
				arrayList.add(pathString + "/" + nameString);
			}
		}
	}
}
