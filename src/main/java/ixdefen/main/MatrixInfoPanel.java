/*
 * Accessory panel for a file chooser that describes the selected eye-information file. When it is
 * added to the component tree, addNotify walks up to the enclosing JFileChooser and registers one
 * listener for selection changes. Each change replaces the text with the result of describe.
 * describe reads at most eight lines and reports whether the header matches, whether lines are
 * missing, or the stored reference point.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * 視線情報ファイル(gc3)を選ぶファイル選択画面の付属パネル。
 * 選んだファイルが視線情報か、どの参照点で保存したかを示す。
 */
public class MatrixInfoPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** 視線情報ファイルの見出し行 */
	private static final String HEADER = "WelraTro3D-eye,1";

	/** 見出し・行列6行・参照点の行数 */
	private static final int ROW_COUNT = 8;

	private final JTextArea jTextArea = new JTextArea();

	/** 監視しているファイル選択画面 */
	private JFileChooser fileChooser;

	public MatrixInfoPanel() {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("視線情報"));
		jTextArea.setEditable(false);
		jTextArea.setOpaque(false);
		setPreferredSize(new Dimension(200, 120));
		add(jTextArea, BorderLayout.CENTER);
	}

	/**
	 * ファイル選択画面に付けられたら、ファイルの選択を監視する
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		// Guards against registering a second listener when the panel is removed and added again.
		if (fileChooser != null) {
			return;
		}
		Container parent = getParent();
		// Walks up the parents because the accessory may sit inside intermediate containers of the
		// chooser.
		while (parent != null && !(parent instanceof JFileChooser)) {
			parent = parent.getParent();
		}
		if (parent != null) {
			fileChooser = (JFileChooser) parent;
			fileChooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY,
					e -> jTextArea.setText(describe((File) e.getNewValue())));
		}
	}

	/**
	 * 選んだファイルの内容を説明する文字列
	 *
	 * @param file ファイル（null 可）
	 */
	static String describe(File file) {
		// Null, directories and missing files clear the text.
		if (file == null || !file.isFile()) {
			return "";
		}
		ArrayList<String> lines = new ArrayList<>();
		try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			String line;
			// Stops after ROW_COUNT lines, so a large file is never read in full.
			while (lines.size() < ROW_COUNT && (line = reader.readLine()) != null) {
				// Trimmed, so surrounding whitespace does not break the header comparison or the
				// numbers.
				lines.add(line.trim());
			}
		} catch (IOException e) {
			return "読めません\n" + e.getMessage();
		}
		// An empty file and a file with any other first line are rejected alike.
		if (lines.isEmpty() || !HEADER.equals(lines.get(0))) {
			return "視線情報ファイルではありません";
		}
		if (lines.size() < ROW_COUNT) {
			return "行が足りません(" + lines.size() + "行)";
		}
		// The eighth line holds the reference point. Example: "1.0,2.0,3.0" is shown as X=2.0,
		// Y=1.0, Z=3.0.
		String[] xyz = lines.get(ROW_COUNT - 1).split(",");
		if (xyz.length < 3) {
			return "参照点の行がありません";
		}
		// 参照点は内部座標(x,y,z)で保存されている。測量座標のXは内部座標のy
		return "参照点\n X=" + xyz[1].trim() + "\n Y=" + xyz[0].trim() + "\n Z=" + xyz[2].trim();
	}
}
