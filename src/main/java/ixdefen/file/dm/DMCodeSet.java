/*
 * Immutable holder of three codes, set once in the constructor and read through getters; it has no
 * equals or hashCode, so instances compare by identity.
 */
package ixdefen.file.dm;

/**
 * DM要素の分類コード・図形区分・間断区分の組
 */
public class DMCodeSet {

	private final int classCode;
	private final int figureKind;
	private final int hiddenKind;

	public DMCodeSet(int classCode, int figureKind, int hiddenKind) {
		this.classCode = classCode;
		this.figureKind = figureKind;
		this.hiddenKind = hiddenKind;
	}

	public int getClassCode() {
		return classCode;
	}

	public int getFigureKind() {
		return figureKind;
	}

	public int getHiddenKind() {
		return hiddenKind;
	}
}
