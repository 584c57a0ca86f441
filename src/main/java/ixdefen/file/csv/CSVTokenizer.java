/*
 * Splits one line into columns on demand: each nextToken scans from position to the next unquoted
 * comma and leaves position just past it.
 */
package ixdefen.file.csv;

/**
 * CSVの一行を列に分ける。
 * 区切りはカンマ。空の列は空文字列になる。ダブルクォートで囲まれた列はカンマを含んでよく、
 * 囲みのクォートは除き、列の中の "" は " にする。空の行には列がない。
 */
public class CSVTokenizer {

	private final String line;
	// 次の列の先頭位置。行の末尾を越えたら列はもう無い
	private int position;

	public CSVTokenizer(String line) {
		this.line = (line == null) ? "" : line;
		// An empty or null line starts past its end, so it yields no columns, while a line such as
		// "a," yields "a" and then one empty column.
		this.position = this.line.length() == 0 ? 1 : 0;
	}

	/**
	 * まだ列があるか
	 */
	public boolean hasMoreTokens() {
		return position <= line.length();
	}

	/**
	 * 次の列
	 */
	public String nextToken() {
		if (!hasMoreTokens()) {
			throw new java.util.NoSuchElementException();
		}
		StringBuilder token = new StringBuilder();
		int length = line.length();
		int i = position;
		boolean quoted = false;
		while (i < length) {
			char c = line.charAt(i);
			if (quoted) {
				if (c == '"') {
					if (i + 1 < length && line.charAt(i + 1) == '"') {
						token.append('"');
						i += 2;
						continue;
					}
					quoted = false;
				} else {
					token.append(c);
				}
			} else if (c == ',') {
				break;
			} else if (c == '"') {
				// A quote opens a quoted run anywhere in a column, so ab"c,d"e comes out as the
				// single column abc,de.
				quoted = true;
			} else {
				token.append(c);
			}
			i++;
		}
		// 区切りのカンマの次へ。行末なら位置は長さ+1になり列が尽きる
		position = i + 1;
		return token.toString();
	}
}
