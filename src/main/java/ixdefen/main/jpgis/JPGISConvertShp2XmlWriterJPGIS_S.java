/*
 * Writes XML element lines for shapefile field values, one element per line through printLineFeed,
 * which adds the indent, the tabs and the outer angle brackets. processElementValues0 picks the
 * form by element name. chosaKikan gets a codeSpace attribute, jusho is split into four child
 * elements by processElementValues1, gaikyo and meisai are only logged, and any other name becomes
 * a plain element. Text content passes through escapeText before it is written.
 */
package ixdefen.main.jpgis;

import java.io.PrintWriter;

import ixdefen.file.shp.SHPRecord;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * SHPからXMLへの変換で要素の書き込みをするクラス
 */
public class JPGISConvertShp2XmlWriterJPGIS_S {
	/** 住所、概況の要素名と属性 */
	private static final String FIELD_NAME_JUSHO[] = { "shichoCode", "choAza", "koaza", "chiban", };
	/**
	 * Indexed in step with FIELD_NAME_JUSHO; only shichoCode carries a codeSpace attribute, and
	 * the other entries add nothing.
	 */
	private static final String ATTRIBUTE_JUSHO[] = { " codeSpace=\"SityoCd.xml\"", "", "", "", };
	private static final String FIELD_NAME_GAIKYO[] = { "kasenjiki", "kokuyurin", "kominyurin", "doro", "kokuyuchi",
			"kominyuchi", };
	private static final String ATTRIBUTE_GAIKYO[] = { "", "", "", "", "", "", };

	/**
	 * フィールド名とフィールド値を調べて、必要な要素の書き込みをする。<br>
	 * 「住所」は１個のフィールドが複数の要素の集合体になっている<br>
	 * @param featureName 要素名
	 * @param fieldValue フィールド値
	 * @param record SHPレコード
	 * @param indent 行頭に出力する文字列
	 * @param writer 出力するストリームのライター
	 * @param r 調査結果の報告先
	 */
	static void processElementValues0(String featureName, String fieldValue, SHPRecord record, String indent,
			PrintWriter writer, Reportable r) {
		// A null or empty name is logged and nothing is written.
		if (featureName == null || featureName.length() == 0) {
			ErrorLog.println("JPGISConvertShp2XmlWriterJPGIS_S::processElementValues0 name=[" + featureName + "]");
			return;
		}
		// printLineFeed adds the outer < and >, so passing name>text</name yields a whole element.
		// For example, the value A&B gives <chosaKikan
		// codeSpace="chosaKikanCd.xml">A&amp;B</chosaKikan>.
		if (featureName.compareTo("chosaKikan") == 0) {
			printLineFeed(1,
					featureName + " codeSpace=\"chosaKikanCd.xml\">" + escapeText(fieldValue) + "</" + featureName,
					indent, writer);
		} else if (featureName.compareTo("jusho") == 0) {
			/* 住所は要素ではなく文字列を展開する */
			processElementValues1(featureName, fieldValue, record, indent, writer, r);
		} else if (featureName.compareTo("gaikyo") == 0) {
			/* ここはログ出力のみ行う */
			Chk.wrt("JPGISConvertShp2XmlWriterJPGIS_S::processElementValues name=[" + featureName + "] value=["
					+ fieldValue + "]");
			// Nothing reaches the writer for gaikyo; the split parts go only to the check log.
			String strings[] = StringUtil.parseColonToString(fieldValue);
			for (int i = 0; i < strings.length; i++) {
				Chk.wrt("JPGISConvertShp2XmlWriterJPGIS_S::processElementValues strings[" + i + "]=[" + strings[i]
						+ "]");
			}
		} else if (featureName.compareTo("meisai") == 0) {
			/* ここはログ出力のみ行う */
			Chk.wrt("JPGISConvertShp2XmlWriterJPGIS_S::processElementValues name=[" + featureName + "] value=["
					+ fieldValue + "]");
			// As with gaikyo, meisai produces log lines only.
			String strings[] = StringUtil.parseColonToString(fieldValue);
			for (int i = 0; i < strings.length; i++) {
				Chk.wrt("JPGISConvertShp2XmlWriterJPGIS_S::processElementValues strings[" + i + "]=[" + strings[i]
						+ "]");
			}
		} else {
			printLineFeed(1,
					featureName + ">" + escapeText(fieldValue) + "</" + featureName, indent, writer);
		}
	}

	/** 住所の要素の書き込みをする */
	static void processElementValues1(String featureName, String fieldValue, SHPRecord record, String indent,
			PrintWriter writer, Reportable r) {
		Chk.wrt("JPGISConvertShp2XmlWriterJPGIS_S::processElementValues1 name=[" + featureName + "] value=["
				+ fieldValue + "]");
		String strings[] = StringUtil.parseColonToString(fieldValue);
		// The field is expected to split into exactly four parts; a different count is reported as
		// a warning, but the parts that exist are still written.
		if (strings.length != FIELD_NAME_JUSHO.length) {
			r.report(Reportable.WARNING, record.getFileName() + "の" + record.getRecordNumber() + "番目のレコードの"
					+ "フィールド「jusho」の文字列「" + fieldValue + "」にコロンが3個ありません");
		}
		// The opening and closing jusho tags sit at one tab and each child element at two tabs.
		printLineFeed(1, featureName, indent, writer);
		// Parts past the fourth are dropped and empty parts are skipped, so for parts X, (empty),
		// Y, Z the output holds shichoCode, koaza and chiban but no choAza.
		for (int i = 0; i < strings.length && i < FIELD_NAME_JUSHO.length; i++) {
			Chk.wrt("JPGISConvertShp2XmlWriterJPGIS_S::processElementValues1 strings[" + i + "]=[" + strings[i]
					+ "]");
			if (strings[i] == null || strings[i].length() <= 0)
				continue;
			printLineFeed(2, FIELD_NAME_JUSHO[i] + ATTRIBUTE_JUSHO[i] + ">" + escapeText(strings[i]) + "</"
					+ FIELD_NAME_JUSHO[i], indent, writer);
		}
		printLineFeed(1, "/" + featureName, indent, writer);
	}

	/**
	 * 行頭の文字列とタブ文字を出力し、タグを出力して改行する<br>
	 * @param tab タブ文字の数
	 * @param str タブの後に出力する文字列
	 * @param indent 行頭に出力する文字列
	 * @param out 出力ストリームのライタ
	 */
	private static void printLineFeed(int tab, String str, String indent, PrintWriter out) {
		out.print(indent);
		for (int i = 0; i < tab; i++)
			out.print('\t');
		// str carries everything between the brackets, so passing "/jusho" gives the closing tag
		// </jusho>.
		out.println("<" + str + ">");
	}

	/** 要素の内容として出力する文字列のXML特殊文字を実体参照に置き換える */
	private static String escapeText(String s) {
		// Null input is returned unchanged.
		if (s == null)
			return null;
		// The builder starts at the input length and grows as entities lengthen the text; for
		// example a<b becomes a&lt;b, six characters from three.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			// All five predefined XML entities are replaced, so data text such as &lt; stays
			// literal instead of being read as markup.
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
