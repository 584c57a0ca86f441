package ixdefen.util;

/**
 * 数を数えるカウンタ
 */
public class Counter {
	/** 数 */
	private int count;

	/**
	 * 0から数える
	 */
	public Counter() {
		this(0);
	}

	/**
	 * @param count 初期値
	 */
	public Counter(int count) {
		this.count = count;
	}

	/**
	 * 1増やす
	 */
	public void increment() {
		this.count++;
	}

	/**
	 * 数を返す
	 */
	public int getCount() {
		return this.count;
	}
}
