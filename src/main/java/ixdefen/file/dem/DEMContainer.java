package ixdefen.file.dem;

/**
 * 標高点(x, y, z)を受け取って保持するもの
 */
public interface DEMContainer {

	/**
	 * 標高点を追加する
	 */
	public void addPoint(double x, double y, double z);
}
