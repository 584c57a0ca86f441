/*
 * Checks dialog text fields, fills combo boxes with fixed choices, gathers files from a file
 * chooser, splits text areas into lines, converts between half-width and full-width ASCII, and
 * writes settings to a Reportable. Each numeric check parses through parseDouble or parseInt,
 * which run checkString first. Every failure goes through warn, so the user sees one warning and
 * the cursor lands in the field at fault.
 */
package ixdefen.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

import ixdefen.file.csv.CSVFileFilter;
import ixdefen.util.ErrorLog;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;

/**
 * ダイアログの入力欄の検査とコンボボックスの初期化などの共通処理。
 * 検査は不正なら警告を表示し、その欄にフォーカスを移して false を返す。
 */
public class SwingUtil {

	public static final Color COLOR_DARKGRAY = Color.darkGray;
	public static final Color COLOR_LIGHTGRAY = Color.lightGray;

	/** 平面直角座標系の系の数 */
	private static final int COORD_SYSTEM_COUNT = 19;
	/** 列の選択肢の数 */
	private static final int COLUMN_COUNT = 50;
	/** ヘッダー行数の選択肢(0から) */
	private static final int HEADER_COUNT = 20;
	/** 桁数の選択肢(0から) */
	private static final int DECIMAL_PLACE_COUNT = 20;
	/** 点の大きさの選択肢(1から) */
	private static final int POINT_SIZE_COUNT = 10;
	/** ファイル選択ダイアログの高さを上げるときの高さ */
	private static final int FILE_CHOOSER_HEIGHT = 600;

	//--------------------------------------------------------------------
	// 入力欄の検査

	/**
	 * 文字列が入力されているか
	 */
	public static boolean checkString(String title, String label, JTextField jTextField) {
		// trim makes a field that holds only spaces count as empty.
		if (jTextField.getText().trim().length() == 0) {
			warn(title, label + "が入力されていません", jTextField);
			return false;
		}
		return true;
	}

	/**
	 * 数値が入力されているか
	 */
	public static boolean checkDouble(String title, String label, JTextField jTextField) {
		return parseDouble(title, label, jTextField) != null;
	}

	/**
	 * 正の数値(0より大きい)が入力されているか
	 */
	public static boolean checkPositiveDouble(String title, String label, JTextField jTextField) {
		Double value = parseDouble(title, label, jTextField);
		if (value == null) {
			return false;
		}
		// Zero is rejected along with negatives, so 0 gets the positive-number message.
		if (value.doubleValue() <= 0) {
			warn(title, label + "には正の数値を入力してください", jTextField);
			return false;
		}
		return true;
	}

	/**
	 * 整数が入力されているか
	 * @param isZeroOK 0を認めるか
	 */
	public static boolean checkInt(String title, String label, JTextField jTextField, boolean isZeroOK) {
		Integer value = parseInt(title, label, jTextField);
		if (value == null) {
			return false;
		}
		if (!isZeroOK && value.intValue() == 0) {
			warn(title, label + "には0以外の整数を入力してください", jTextField);
			return false;
		}
		return true;
	}

	public static boolean checkInt(String title, JLabel jLabel, JTextField jTextField, boolean isZeroOK) {
		return checkInt(title, jLabel.getText(), jTextField, isZeroOK);
	}

	/**
	 * 正の整数が入力されているか
	 * @param isZeroOK 0を認めるか
	 */
	public static boolean checkPositiveInt(String title, String label, JTextField jTextField, boolean isZeroOK) {
		Integer value = parseInt(title, label, jTextField);
		if (value == null) {
			return false;
		}
		int v = value.intValue();
		// Negatives always fail; isZeroOK decides only whether 0 passes and whether the message
		// asks for an integer of 0 or more or for a positive one.
		if (v < 0 || (!isZeroOK && v == 0)) {
			warn(title, label + "には" + (isZeroOK ? "0以上" : "正") + "の整数を入力してください", jTextField);
			return false;
		}
		return true;
	}

	public static boolean checkPositiveInt(String title, JLabel jLabel, JTextField jTextField, boolean isZeroOK) {
		return checkPositiveInt(title, jLabel.getText(), jTextField, isZeroOK);
	}

	private static Double parseDouble(String title, String label, JTextField jTextField) {
		// The empty check comes first, so an empty field gets the not-entered message and not the
		// not-a-number one.
		if (!checkString(title, label, jTextField)) {
			return null;
		}
		try {
			double value = Double.parseDouble(jTextField.getText().trim());
			// Double.parseDouble accepts the words NaN and Infinity, so they are turned into the
			// same failure as text that is not a number.
			if (Double.isNaN(value) || Double.isInfinite(value)) {
				throw new NumberFormatException();
			}
			return Double.valueOf(value);
		} catch (NumberFormatException e) {
			warn(title, label + "には数値を入力してください", jTextField);
			return null;
		}
	}

	private static Integer parseInt(String title, String label, JTextField jTextField) {
		if (!checkString(title, label, jTextField)) {
			return null;
		}
		try {
			// Decimals such as 1.5 and values outside the int range throw NumberFormatException
			// and get the integer message.
			return Integer.valueOf(jTextField.getText().trim());
		} catch (NumberFormatException e) {
			warn(title, label + "には整数を入力してください", jTextField);
			return null;
		}
	}

	/**
	 * 警告を表示して入力欄にフォーカスを移す
	 */
	private static void warn(String title, String message, JTextField jTextField) {
		doWarning(title, message, jTextField);
		// Focus moves to the field and its text is selected, so the user can type over the bad
		// value.
		jTextField.requestFocus();
		jTextField.selectAll();
	}

	/**
	 * 警告を表示する。画面のない環境ではエラーログに書く。
	 * @param parent 親のコンポーネント
	 */
	public static void doWarning(String title, String message, Object parent) {
		// With no display, JOptionPane cannot show a dialog, so the message is logged instead.
		if (GraphicsEnvironment.isHeadless()) {
			ErrorLog.println(title + " : " + message);
			return;
		}
		// A parent that is not a Component is replaced by null, which lets JOptionPane use its
		// default frame.
		Component component = (parent instanceof Component) ? (Component) parent : null;
		JOptionPane.showMessageDialog(component, message, title, JOptionPane.WARNING_MESSAGE);
	}

	//--------------------------------------------------------------------
	// コンボボックス

	/**
	 * 平面直角座標系の1系から19系(選択番号 + 1 が系の番号)
	 */
	public static void initializeComboBoxCoordSystemNumber(JComboBox jComboBox) {
		for (int i = 1; i <= COORD_SYSTEM_COUNT; i++) {
			// Item index i holds system i + 1, running from 1 to 19.
			jComboBox.addItem(i + "系");
		}
	}

	/**
	 * 列の選択(選択番号が0から始まる列番号)
	 */
	public static void initializeComboBoxForColumn(JComboBox jComboBox) {
		for (int i = 1; i <= COLUMN_COUNT; i++) {
			// The item index is the 0-based column number, while the labels run from 1 to 50.
			jComboBox.addItem(i + "列目");
		}
	}

	/**
	 * 桁数の選択(選択番号が桁数)
	 */
	public static void initializeComboBoxForDecimalPlace(JComboBox jComboBox) {
		ComboBoxUtil.initializeForDecimalPlace(jComboBox, DECIMAL_PLACE_COUNT);
	}

	/**
	 * 行数の選択(選択番号が行数、0から)
	 */
	public static void initializeComboBoxForHeader(JComboBox jComboBox) {
		// There are twenty-one items, 0 to 20, so the item index equals the row count.
		for (int i = 0; i <= HEADER_COUNT; i++) {
			jComboBox.addItem(Integer.toString(i));
		}
	}

	/**
	 * 3D表示の点の大きさ(選択番号 + 1 が大きさ)
	 */
	public static void initializeComboBoxForPointSize3D(JComboBox jComboBox) {
		for (int i = 1; i <= POINT_SIZE_COUNT; i++) {
			jComboBox.addItem(Integer.toString(i));
		}
	}

	/**
	 * 選択肢を入れ替える。前の選択は同じ番号が残っていれば保つ。
	 */
	public static void updateComboBox(JComboBox jComboBox, String[] items) {
		// The index is read before removeAllItems clears the selection. For example, index 3 is
		// restored only if the new list has at least 4 items.
		int index = jComboBox.getSelectedIndex();
		jComboBox.removeAllItems();
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			jComboBox.addItem(items[i]);
		}
		if (0 <= index && index < items.length) {
			jComboBox.setSelectedIndex(index);
		}
	}

	//--------------------------------------------------------------------
	// ファイル選択

	/**
	 * ファイル選択ダイアログの高さを上げる
	 */
	public static void increaseFileChooserHeight(JFileChooser jFileChooser) {
		Dimension d = jFileChooser.getPreferredSize();
		// Keeps the width and raises the height to 600 pixels unless the chooser is already
		// taller.
		increaseFileChooserHeight(jFileChooser, d.width, Math.max(d.height, FILE_CHOOSER_HEIGHT));
	}

	/**
	 * ファイル選択ダイアログの大きさを指定する
	 */
	public static void increaseFileChooserHeight(JFileChooser jFileChooser, int width, int height) {
		jFileChooser.setPreferredSize(new Dimension(width, height));
	}

	/**
	 * 選択されたファイル。フォルダはその中のファイルに展開する。
	 * @param isSubFolder フォルダの下のフォルダも探すか
	 * @return ファイルが一つもなければ null
	 */
	public static File[] getSelectedFiles(JFileChooser jFileChooser, boolean isSubFolder) {
		// In single-selection mode getSelectedFiles can be empty, so the single selected file is
		// used instead.
		File[] selected = jFileChooser.getSelectedFiles();
		if (selected == null || selected.length == 0) {
			File file = jFileChooser.getSelectedFile();
			selected = (file == null) ? new File[0] : new File[] { file };
		}
		ArrayList list = new ArrayList();
		for (int i = 0; i < selected.length; i++) {
			// isTop true lets a chosen folder be opened one level down even when isSubFolder is
			// false.
			addFiles(selected[i], isSubFolder, true, list);
		}
		if (list.isEmpty()) {
			return null;
		}
		return (File[]) list.toArray(new File[list.size()]);
	}

	private static void addFiles(File file, boolean isSubFolder, boolean isTop, ArrayList list) {
		if (file.isFile()) {
			list.add(file);
			return;
		}
		// Anything that is neither a file nor a folder, such as a missing path, is skipped, and
		// folders below the top level are entered only when isSubFolder is true.
		if (!file.isDirectory() || (!isTop && !isSubFolder)) {
			return;
		}
		File[] files = file.listFiles();
		// listFiles returns null when the folder cannot be read, and such a folder is skipped.
		if (files == null) {
			return;
		}
		// Sorting by pathname gives a fixed order within each folder.
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			addFiles(files[i], isSubFolder, false, list);
		}
	}

	/**
	 * OKリストのCSVファイルを選択して入力欄に入れる
	 */
	public static void selectCheckedListCsvOpen(JTextField jTextField) {
		JFileChooser jFileChooser = new JFileChooser();
		jFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jFileChooser.setFileFilter(new CSVFileFilter());
		// LastFolder is read before the dialog opens and updated after a choice, both under
		// LAST_FOLDER_CHECKED.
		LastFolder.updateCurrentDirectory(jFileChooser, LastFolder.LAST_FOLDER_CHECKED);
		if (jFileChooser.showOpenDialog(jTextField) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = jFileChooser.getSelectedFile();
		if (file == null) {
			return;
		}
		LastFolder.setFolderName(file, LastFolder.LAST_FOLDER_CHECKED, "csv");
		jTextField.setText(file.getAbsolutePath());
	}

	//--------------------------------------------------------------------
	// 文字列

	/**
	 * テキストエリアの行(前後の空白を除き、空行は飛ばす)
	 * @return 行がなければ null
	 */
	public static String[] getLineString(JTextArea jTextArea) {
		// Splits on CRLF, LF or CR, so text from any platform gives the same lines.
		String[] lines = jTextArea.getText().split("\\r?\\n|\\r");
		ArrayList list = new ArrayList();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.length() > 0) {
				list.add(line);
			}
		}
		if (list.isEmpty()) {
			return null;
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * イベントの元の入力欄の半角英数記号を全角にする
	 */
	public static void toFullString(ActionEvent e) {
		// The event source must be a JTextComponent; otherwise the cast throws.
		JTextComponent field = (JTextComponent) e.getSource();
		field.setText(toFull(field.getText()));
	}

	/**
	 * イベントの元の入力欄の全角英数記号を半角にする
	 */
	public static void toHalfString(ActionEvent e) {
		JTextComponent field = (JTextComponent) e.getSource();
		field.setText(toHalf(field.getText()));
	}

	static String toFull(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A space becomes the ideographic space U+3000, and '!' to '~' move by a fixed offset
			// into U+FF01 to U+FF5E, so 'A' (U+0041) becomes U+FF21. All other characters stay as
			// they are.
			if (c == ' ') {
				c = '\u3000';
			} else if ('!' <= c && c <= '~') {
				c = (char) (c - '!' + '\uff01');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	static String toHalf(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// This reverses toFull's mapping; characters outside U+3000 and U+FF01 to U+FF5E, such
			// as kana, stay unchanged.
			if (c == '\u3000') {
				c = ' ';
			} else if ('\uff01' <= c && c <= '\uff5e') {
				c = (char) (c - '\uff01' + '!');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	//--------------------------------------------------------------------
	// 設定のレポート

	/**
	 * ボタンの選択状態をレポートに書く
	 */
	public static void report(AbstractButton button, Reportable reportable) {
		// Writes a line such as " label = true" at the REPORT level.
		reportable.report(Reportable.REPORT, " " + button.getText() + " = " + button.isSelected());
	}

	/**
	 * 入力欄の値を枠の題名とともにレポートに書く
	 */
	public static void report(JTextField jTextField, TitledBorder titledBorder, Reportable reportable) {
		// The label comes from the border's title, not from the field itself.
		reportable.report(Reportable.REPORT, " " + titledBorder.getTitle() + " = " + jTextField.getText());
	}

} // end of class SwingUtil
