/*
 * Holds TIN sides and hands them out one at a time for processing.
 */
package ixdefen.tin;

/**
 * TIN作成時の辺(TriSide)の入れ物
 */
public interface TriSideContainer {

	/**
	 * 辺を追加し、処理待ちに入れる
	 */
	TriSide addSide(TriApex apex0, TriApex apex1, int doneStatus, Object source);

	/**
	 * 次に処理する辺。無ければ null
	 */
	TriSide getNext();

	int size();
}
