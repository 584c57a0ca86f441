package ixdefen.util;

/**
 * メモリ使用状況の表示を更新できるオブジェクトのインターフェース
 */
public interface MemoryStatable {
	/**
	 * メモリ使用状況の表示を更新する
	 */
	public void updateMemoryStatus();
}
