/*
 * Prints a fixed test line three times to standard output, only when isTest is true.
 */
package ixdefen.util;

/**
 * JISコードでのテスト用のクラス。
 */
public class StringJIS {

	public static void printByJisCode(boolean isTest) {
		if (isTest){
			System.out.println("JISコードでの出力テスト");
			System.out.println("JISコードでの出力テスト");
			System.out.println("JISコードでの出力テスト");
		}
	}
}
