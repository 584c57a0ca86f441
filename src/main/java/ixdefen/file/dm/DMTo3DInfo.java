/*
 * Keeps option flags for converting DM elements as bits of one int, all clear at first, read and
 * changed through masks the caller passes.
 */
package ixdefen.file.dm;

/**
 * DM要素の3次元化・2次元化の設定。設定はビットごとのオプションで保持する。
 */
public class DMTo3DInfo {

	private int options = 0;

	/**
	 * オプションが設定されているか。複数のビットを指定したときはどれか一つでも設定されていれば true
	 */
	public boolean getOption(int bit) {
		return (options & bit) != 0;
	}

	/**
	 * オプションを設定する。指定したビットだけを変える
	 */
	public void setOption(int bit, boolean flag) {
		if (flag) {
			options |= bit;
		} else {
			options &= ~bit;
		}
	}
}
