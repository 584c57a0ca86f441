/*
 * Holds one attribute as a name, a value, a unit note and two flags. The value and note can change
 * later, while the name and flags are fixed at construction. compareTo orders by name, so arrays
 * of these sort by attribute name.
 */
package ixdefen.util;

/**
 * 属性の組(名称、値、単位メモ、表示・編集フラグ)。名称の順に並ぶ
 */
public class AttrSet implements Comparable {
	/** 属性名 */
	private String attributeName;
	/** 属性値 */
	private String attributeValue;
	/** 単位メモ */
	private String attributeNote;
	/** 番号を表示するか */
	private boolean showNumber;
	/** 編集可能か */
	private boolean editable;

	public AttrSet(String attributeName, String attributeValue, String attributeNote, boolean showNumber,
			boolean editable) {
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
		this.attributeNote = attributeNote;
		this.showNumber = showNumber;
		this.editable = editable;
	}

	public String getAttributeName() {
		return this.attributeName;
	}

	public String getAttributeValue() {
		return this.attributeValue;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}

	public String getAttributeNote() {
		return this.attributeNote;
	}

	public void setAttributeNote(String attributeNote) {
		this.attributeNote = attributeNote;
	}

	public boolean isShowNumber() {
		return this.showNumber;
	}

	public boolean isEditable() {
		return this.editable;
	}

	/**
	 * 属性名の順、nullは先頭
	 */
	@Override
	public int compareTo(Object o) {
		// The cast throws ClassCastException when o is not an AttrSet.
		String other = ((AttrSet) o).attributeName;
		// Null names sort before every other name and compare equal to each other, so null, "A",
		// "B" is already in order.
		if (this.attributeName == null) {
			return (other == null) ? 0 : -1;
		}
		if (other == null) {
			return 1;
		}
		// String.compareTo compares UTF-16 units, so case matters and "B" sorts before "a".
		return this.attributeName.compareTo(other);
	}
}
