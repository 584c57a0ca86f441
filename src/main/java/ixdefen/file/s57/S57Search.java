/*
 * Indexes records by the record name and record number in their VRID field, with one map for each
 * of the names 110, 120, 130 and 140, so that getVectorRecord can find a record from that pair of
 * numbers.
 */
package ixdefen.file.s57;

import java.util.HashMap;

import ixdefen.util.Chk;

public class S57Search {
	private HashMap hashMapVI; //	110 isolated node
	private HashMap hashMapVC; //	120 connected node
	private HashMap hashMapVE; //	130 edge
	private HashMap hashMapVF; //	140 face

	public S57Search() {
		hashMapVI = new HashMap();
		hashMapVC = new HashMap();
		hashMapVE = new HashMap();
		hashMapVF = new HashMap();
	}

	void putRecord(S57Record record) {
		S57Object[] objects = record.getS57Object();
		for (int j = 0; j < objects.length; ++j) {
			// Only the first VRID field of a record counts, other record names are not indexed,
			// and a repeated number replaces the earlier record.
			if (objects[j] instanceof S57VRID) {
				S57VRID vrid = (S57VRID) objects[j];
				switch (vrid.getRecordName()) {
					case 110:
						hashMapVI.put(
							new Integer(vrid.getRecordNumber()),
							record);
						break;
					case 120:
						hashMapVC.put(
							new Integer(vrid.getRecordNumber()),
							record);
						break;
					case 130:
						hashMapVE.put(
							new Integer(vrid.getRecordNumber()),
							record);
						break;
					case 140:
						hashMapVF.put(
							new Integer(vrid.getRecordNumber()),
							record);
						break;
				}
				break;
			}
		}
	}

	S57Record getVectorRecord(int recordName, int recordNumber) {
		// Returns null for an unknown name or for a number that was never put.
		switch (recordName) {
			case 110:
				return (S57Record) hashMapVI.get(new Integer(recordNumber));
			case 120:
				return (S57Record) hashMapVC.get(new Integer(recordNumber));
			case 130:
				return (S57Record) hashMapVE.get(new Integer(recordNumber));
			case 140:
				return (S57Record) hashMapVF.get(new Integer(recordNumber));
		}
		Chk.wrt("S57Search::getVectorRecord recordName=" + recordName);
		return null;
	}
}
