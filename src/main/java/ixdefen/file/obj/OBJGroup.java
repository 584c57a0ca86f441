/*
 * Keeps the faces of one named group with an optional material while a model is built, and lets
 * groups be sorted by name.
 */
package ixdefen.file.obj;

import java.util.ArrayList;

/**
 * OBJのグループ(g)　名前、マテリアル名(usemtl)と面を持つ
 * グループ名の順に並べる
 */
public class OBJGroup implements Comparable<OBJGroup> {

	// グループ名
	private String groupName;
	// マテリアル名 (null可)
	private String mtlName;
	// 面 (OBJFace)
	private ArrayList<OBJFace> faceList = new ArrayList<OBJFace>();

	public OBJGroup(String groupName, String mtlName) {
		this.groupName = groupName;
		this.mtlName = mtlName;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getMtlName() {
		return mtlName;
	}

	public void addFace(OBJFace face) {
		faceList.add(face);
	}

	public int sizeFace() {
		return faceList.size();
	}

	/**
	 * 面の配列　面が無ければnull
	 */
	public OBJFace[] getFaceArray() {
		// Null rather than an empty array when no face was added, so callers must check.
		if (faceList.isEmpty()) {
			return null;
		}
		return faceList.toArray(new OBJFace[faceList.size()]);
	}

	/**
	 * グループ名で比べる
	 */
	public int compareTo(OBJGroup other) {
		// Only the name counts, so two groups with equal names compare as 0 even when their
		// materials differ.
		return groupName.compareTo(other.groupName);
	}
}
