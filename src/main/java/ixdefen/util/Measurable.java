package ixdefen.util;

/**
 * 進捗を計測できる処理のインターフェース(Monitorが定期的に問い合わせる)
 */
public interface Measurable {
	/**
	 * 進捗を返す
	 * @return 0～100、100で終了
	 */
	public int getProgress();

	/**
	 * 進捗表示用の文字列を返す
	 * @return 表示文字列(null可)
	 */
	public String getActivity();

	/**
	 * 処理の中止を要求する
	 */
	public void stopTask();
}
