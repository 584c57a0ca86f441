package ixdefen.file.las;

/**
 * LASReaderで読み込んだ点をLASPointとして一点ずつ受け取るInterface。
 */
public interface LASPointProcessable {
	/**
	 * 読み込んだ点ごとに呼び出される。
	 * @param lasPoint 読み込んだ点
	 */
	public void processLasPoint(LASPoint lasPoint);
}
