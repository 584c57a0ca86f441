package ixdefen.file.csv;

/**
 * CSVファイルを一行ずつ処理するもの(CSVDataUtil.readCsvFile から呼ばれる)
 */
public interface CSVRowProcessable {

	/**
	 * 一行を処理する
	 * @param rowNumber ファイルの先頭からの行番号(1起点)
	 * @param stringRow 行の各列。列が無い行は null
	 * @return 処理を続けるなら true、中止するなら false
	 */
	public boolean processCsvRow0(int rowNumber, String[] stringRow);
}
