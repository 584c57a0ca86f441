/*
 * Represents one top-level schema element, a feature, with its flattened member nodes and an
 * optional link to the feature it extends. Member lookups check the feature's own children first,
 * then recurse along baseFeature, so inherited members resolve once JXSData has called setBase. It
 * also resolves slash-separated member paths and gathers required member paths, including
 * inherited ones.
 */
package ixdefen.file.jpgis;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.util.Chk;
import ixdefen.util.StringUtil;

public class JXSFeature {
	private String nameString;
	private String typeString;
	private JXSElem[] jxsElemChild;
	private HashMap hashMapChild;
	/**
	 * Local name from the complexType's extension; baseFeature is filled later by setBase and
	 * stays null if the name could not be resolved.
	 */
	private String baseString;
	private JXSFeature baseFeature;

	JXSFeature(String nameString, String typeString, JXSElem[] jxsElemChild, String baseString) {
		this.nameString = nameString;
		this.typeString = typeString;
		this.jxsElemChild = jxsElemChild;
		this.baseString = baseString;

		if (jxsElemChild != null) {
			hashMapChild = new HashMap(jxsElemChild.length);
			for (int ii = 0; ii < jxsElemChild.length; ii++) {
				hashMapChild.put(jxsElemChild[ii].getName(), jxsElemChild[ii]);
			}
		}
	}

	String getName() { return nameString; }
	String getBaseString() { return baseString; }
	void setBase(JXSFeature feat0) { baseFeature = feat0; }

	void checkWrite(int layer) {
		StringBuffer sb = new StringBuffer("JXSFeature::checkWrite");
		sb.append(" nameString=[" + nameString + "]");
		sb.append(" typeString=[" + typeString + "]");
		sb.append(" baseString=[" + baseString + "]");
		sb.append(" baseFeature=[" + baseFeature + "]");
		Chk.wrt(sb.toString());
		if (jxsElemChild != null) {
			for (int ii = 0; ii < jxsElemChild.length; ii++) {
				jxsElemChild[ii].checkWrite(layer+1);
			}
		}
	}

	String getTypeString() { return typeString; }

	/**
	 * Own children shadow base members with the same name; returns null if no feature in the chain
	 * has elem.
	 */
	String getTypeString(String elem) {
		if (hashMapChild != null) {
			JXSElem jxsElem = (JXSElem)hashMapChild.get(elem);
			if(jxsElem != null){
				return jxsElem.getTypeString();
			}
		}
		if (baseFeature != null) {
			return baseFeature.getTypeString(elem);
		}
		return null;
	}

	/**
	 * Returns 0 if no feature in the chain has elem.
	 */
	int getTypeCode(String elem) {
		if (hashMapChild != null) {
			JXSElem jxsElem = (JXSElem)hashMapChild.get(elem);
			if( jxsElem != null){
				return jxsElem.getTypeCode();
			}
		}
		if (baseFeature != null) {
			return baseFeature.getTypeCode(elem);
		}
		return 0;
	}

	/**
	 * A name without '/' is a direct member lookup. For "a/b/c", "a" is resolved through this
	 * feature and its bases, and "b" and "c" through JXSElem child maps. A TYPE_TM_INSTANT node
	 * along the way is returned at once, and the remaining segments are not checked.
	 */
	public JXSElem getJxsElem(String nameString) {
		if (nameString.indexOf("/") < 0){
			return getJxsElem1(nameString);
		} else {
			ArrayList arrayList = StringUtil.parseAny(nameString, "/");
			int nArray = arrayList.size();
			// A path that splits into fewer than two segments is treated as not found.
			if (nArray < 2) {
				Chk.wrt("JXSFeature::getJxsElem size=" + nArray);
				return null;
			}
			String name0 = (String)arrayList.get(0);
			JXSElem jxsElem1 = getJxsElem1(name0);
			if (jxsElem1 == null) {
				Chk.wrt("JXSFeature::getJxsElem"
				+ " null first " + arrayList.get(0));
				return null;
			}
			// type code 41 stops the descent along the path
			switch (jxsElem1.getTypeCode()) {
				case JPGISInfo.TYPE_TM_INSTANT:
					return jxsElem1;
			}
			JXSElem jxsElem2 = jxsElem1;
			for (int ii = 1; ii < nArray; ii++) {
				jxsElem2 = jxsElem2.getJxsElem((String)arrayList.get(ii));
				if (jxsElem2 == null) {
					Chk.wrt("JXSFeature::getJxsElem"
						+ " null ii=" + ii + " "
						+ arrayList.get(ii));
					return null;
				}
				switch (jxsElem2.getTypeCode()) {
					case JPGISInfo.TYPE_TM_INSTANT:
						return jxsElem2;
				}
			}
			return jxsElem2;
		}
	}

	/**
	 * The base is searched through its public getJxsElem, which comes back here for a slash-free
	 * name, so the whole base chain is walked.
	 */
	private JXSElem getJxsElem1(String nameElem) {
		if (hashMapChild != null) {
			JXSElem jxsElem = (JXSElem)hashMapChild.get(nameElem);
			if (jxsElem != null) {
				return jxsElem;
			}
		}
		if (baseFeature != null) {
			return baseFeature.getJxsElem(nameElem);
		}
		return null;
	}

	/**
	 * Returns null rather than an empty array when nothing is required; the feature's own paths
	 * come before inherited ones.
	 */
	public String[] getIndispensable() {
		ArrayList arrayList = new ArrayList(100);
		getIndispensable(arrayList);
		if (arrayList.isEmpty()) return null;

		Object[] aObj = arrayList.toArray();
		String[] aString = new String[aObj.length];
		System.arraycopy(aObj, 0, aString, 0, aObj.length);
		return aString;
	}

	/**
	 * Each child starts with a null path, so the paths begin at the member name without the
	 * feature name.
	 */
	private void getIndispensable(ArrayList arrayList) {
		if (jxsElemChild != null) {
			for (int ii = 0; ii < jxsElemChild.length; ii++) {
				jxsElemChild[ii].getIndispensable(null, arrayList);
			}
		}
		if (baseFeature != null) {
			baseFeature.getIndispensable(arrayList);
		}
	}
}
