/*
 * Appends colour-coded lines to a read-only text pane and makes the path part of read and save
 * lines clickable. Every report call ends in appendLine or appendTarget, which queue an insert
 * task. insertInOrder and runPendingInserts drain that queue on the event dispatch thread, or at
 * once before the pane is displayable, so lines appear in the order they were requested from any
 * thread. Each line carries a SimpleAttributeSet from createAttribute. File and URL heads also
 * store their target under ATTR_OPEN_TARGET, which the mouse listeners read back through
 * getOpenTarget to set the cursor and open the target.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.net.URL;
import java.util.ArrayDeque;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * レポート画面。各処理の経過・結果を色分けして追加表示する。
 * 読込・保存したファイルは行をクリックすると開く。
 */
public class LandReport extends JTextPane implements Reportable {
	private static final long serialVersionUID = 1L;

	/** 区切り線 */
	public static final int REPORT_02_HORIZONTAL_LINE = SEPARATOR;
	/** 通知 */
	public static final int REPORT_03_NOTIFICATION = REPORT;
	/** 警告 */
	public static final int REPORT_04_WARNING = WARNING;
	/** 成功 */
	public static final int REPORT_05_SUCCESS = GOODNEWS;

	/** 区切り線の文字列 */
	static final String SEPARATOR_LINE = "---------*---------*---------*---------*---------*---------*---------*---------";

	/** 開く対象(File か URL)を文字属性に持たせるキー */
	private static final String ATTR_OPEN_TARGET = "LandReport.openTarget";

	/** 文書への挿入を待つ処理（求められた順） */
	private final ArrayDeque<Runnable> pendingInserts = new ArrayDeque<>();

	/** 表示モードごとの文字色（NONE は表示しない） */
	private static final Color[] MODE_COLOR = {
			null, // NONE
			Color.gray, // DEBUG
			Color.darkGray, // SEPARATOR
			Color.black, // REPORT
			Color.red, // WARNING
			new Color(0, 0, 192), // GOODNEWS
			new Color(192, 96, 0), // ATTENTION
	};

	/**
	 * コンストラクタ
	 */
	public LandReport() {
		setEditable(false);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Object target = getOpenTarget(e);
				if (target != null) {
					openTarget(target);
				}
			}
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				// Recomputed on every move: the hand cursor shows over a clickable head and the
				// text cursor elsewhere, and the cursor is replaced only when its type changes.
				int type = (getOpenTarget(e) != null) ? Cursor.HAND_CURSOR : Cursor.TEXT_CURSOR;
				if (getCursor().getType() != type) {
					setCursor(Cursor.getPredefinedCursor(type));
				}
			}
		});
	}

	// ********************************************************************************************
	// ********** Reportable
	// ********************************************************************************************

	@Override
	public void report(final String message) {
		report(REPORT, 0, message);
	}

	@Override
	public void report(final int colorMode, final String message) {
		report(colorMode, 0, message);
	}

	/**
	 * レポートに1行追加する
	 *
	 * @param colorMode 表示モード（NONE は表示しない、SEPARATOR は区切り線の後に文字列）
	 * @param indent    字下げのタブ数
	 * @param message   文字列（null は区切り線以外では何も追加しない）
	 */
	@Override
	public void report(final int colorMode, final int indent, final String message) {
		if (colorMode == NONE) {
			return;
		}
		// An out-of-range mode falls back to REPORT, so report(99, "x") prints "x" in black
		// instead of indexing past the colour table.
		int mode = (colorMode < 0 || colorMode >= SIZE) ? REPORT : colorMode;
		// SEPARATOR prints the dashed line in its own colour, then the message, if any, as a
		// second line in REPORT style; report(SEPARATOR, 1, "done") adds the dashes and then
		// "\tdone".
		if (mode == SEPARATOR) {
			appendLine(SEPARATOR_LINE, createAttribute(mode, null));
			if (message == null || message.isEmpty()) {
				return;
			}
			mode = REPORT;
		} else if (message == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		// A zero or negative indent adds no tabs.
		for (int i = 0; i < indent; i++) {
			sb.append('\t');
		}
		sb.append(message);
		appendLine(sb.toString(), createAttribute(mode, null));
	}

	@Override
	public void reportOpen(final File sourceFile, final String rowBuffer) {
		appendTarget("リード " + sourceFile.getAbsolutePath(), rowBuffer, sourceFile);
	}

	@Override
	public void reportOpen(final URL urlPath, final String rowBuffer) {
		appendTarget("リード " + urlPath.toExternalForm(), rowBuffer, urlPath);
	}

	@Override
	public void reportSave(final File outputFile, final String rowBuffer) {
		appendTarget("保存 " + outputFile.getAbsolutePath(), rowBuffer, outputFile);
	}

	/**
	 * 読み込んだファイルを追加する（付記なし）
	 */
	public void reportOpen(final File sourceFile) {
		reportOpen(sourceFile, null);
	}

	/**
	 * 保存したファイルを追加する（付記なし）
	 */
	public void reportSave(final File outputFile) {
		reportSave(outputFile, null);
	}

	@Override
	public void showLastRow() {
		// Once the pane is displayable the caret is moved only on the event dispatch thread;
		// before that it is set directly from any thread. Putting the caret at the document end
		// scrolls the pane to the last row.
		if (SwingUtilities.isEventDispatchThread() || !isDisplayable()) {
			setCaretPosition(getDocument().getLength());
		} else {
			SwingUtilities.invokeLater(this::showLastRow);
		}
	}

	// ********************************************************************************************
	// ********** 補助メソッド
	// ********************************************************************************************

	/**
	 * 表示モードの文字属性を作る
	 *
	 * @param mode   表示モード
	 * @param target 開く対象（なければ null）
	 */
	private static SimpleAttributeSet createAttribute(int mode, Object target) {
		SimpleAttributeSet attr = new SimpleAttributeSet();
		// A new set is built on every call, so one line's attributes never carry over to another
		// line.
		StyleConstants.setForeground(attr, MODE_COLOR[mode]);
		if (mode == WARNING) {
			StyleConstants.setBold(attr, true);
		}
		if (target != null) {
			// The underline marks the clickable part, and the stored target is the object
			// openTarget later receives.
			StyleConstants.setUnderline(attr, true);
			attr.addAttribute(ATTR_OPEN_TARGET, target);
		}
		return attr;
	}

	/**
	 * ファイル・URLの行を追加する。行の前半（種別とパス）をクリックで開けるようにする。
	 */
	private void appendTarget(String head, String message, Object target) {
		insertInOrder(() -> insertTarget(head, message, target));
	}

	/**
	 * ファイル・URLの行を文書に挿入し、最終行を表示する（insertInOrder から呼ぶ）
	 */
	private void insertTarget(String head, String message, Object target) {
		StyledDocument doc = getStyledDocument();
		// Locks on the pane itself so that inserts made from several threads before display do not
		// interleave in the document.
		synchronized (this) {
			try {
				doc.insertString(doc.getLength(), head, createAttribute(REPORT, target));
				// The tail is inserted with a plain REPORT attribute, so only the head is
				// clickable; a null message leaves just the newline.
				String tail = (message != null) ? " " + message : "";
				doc.insertString(doc.getLength(), tail + "\n", createAttribute(REPORT, null));
			} catch (BadLocationException e) {
				ErrorLog.println("LandReport::appendTarget " + e.getMessage());
			}
		}
		showLastRow();
	}

	/**
	 * 文書の末尾に1行追加し、最終行を表示する。どのスレッドから呼ばれても順序を保ち、
	 * 表示中はイベントディスパッチスレッドで挿入する（insertInOrder）。
	 */
	private void appendLine(String line, AttributeSet attr) {
		insertInOrder(() -> insertLine(line, attr));
	}

	/**
	 * 文書の末尾に1行挿入し、最終行を表示する（insertInOrder から呼ぶ）
	 */
	private void insertLine(String line, AttributeSet attr) {
		StyledDocument doc = getStyledDocument();
		synchronized (this) {
			try {
				doc.insertString(doc.getLength(), line + "\n", attr);
			} catch (BadLocationException e) {
				ErrorLog.println("LandReport::appendLine " + e.getMessage());
			}
		}
		showLastRow();
	}

	/**
	 * 文書への挿入を、求められた順にイベントディスパッチスレッドで行う。
	 * イベントディスパッチスレッドからは待っている挿入に続けてすぐに、他のスレッド（読込などの処理）からは
	 * invokeLater で行う。画面に表示される前（isDisplayable でない間）は、どのスレッドからでもすぐに行う。
	 */
	private void insertInOrder(Runnable insert) {
		boolean isFirst;
		synchronized (pendingInserts) {
			pendingInserts.add(insert);
			// Only the task that makes the queue non-empty schedules a drain; later tasks wait for
			// that drain, which keeps polling until the queue is empty.
			isFirst = (pendingInserts.size() == 1);
		}
		// On the event dispatch thread the drain runs inline and first executes any tasks queued
		// earlier by other threads, which keeps the order.
		if (SwingUtilities.isEventDispatchThread() || !isDisplayable()) {
			runPendingInserts();
		} else if (isFirst) {
			// 待ちがあれば、それを行う runPendingInserts がこの挿入も行う
			SwingUtilities.invokeLater(this::runPendingInserts);
		}
	}

	/**
	 * 待っている挿入を、求められた順にすべて行う
	 */
	private void runPendingInserts() {
		while (true) {
			Runnable insert;
			synchronized (pendingInserts) {
				// The lock is held only for the poll, so a task that queues more work while it
				// runs neither blocks nor loses that work.
				insert = pendingInserts.poll();
			}
			if (insert == null) {
				return;
			}
			insert.run();
		}
	}

	/**
	 * マウス位置の文字が持つ開く対象を返す
	 */
	private Object getOpenTarget(MouseEvent e) {
		// A negative position means the point maps to no text, so nothing is clickable there.
		int pos = viewToModel2D(e.getPoint());
		if (pos < 0) {
			return null;
		}
		Element element = getStyledDocument().getCharacterElement(pos);
		return element.getAttributes().getAttribute(ATTR_OPEN_TARGET);
	}

	/**
	 * ファイル・URLを関連付けられたアプリケーションで開く。ファイルがなければフォルダを開く。
	 */
	private void openTarget(Object target) {
		if (!Desktop.isDesktopSupported()) {
			report(WARNING, "この環境ではファイルを開けません");
			return;
		}
		try {
			Desktop desktop = Desktop.getDesktop();
			// URL targets go to the browser; a failed toURI conversion is caught below and
			// reported as a warning.
			if (target instanceof URL) {
				desktop.browse(((URL) target).toURI());
				return;
			}
			File file = (File) target;
			// A missing file falls back to its parent folder, so a deleted C:\out\a.txt opens
			// C:\out. If the parent is null or also missing, a warning is reported instead.
			if (!file.exists()) {
				file = file.getAbsoluteFile().getParentFile();
			}
			if (file == null || !file.exists()) {
				report(WARNING, "ファイルがありません " + target);
				return;
			}
			desktop.open(file);
		} catch (Exception ex) {
			report(WARNING, "開けませんでした " + target + " " + ex.getMessage());
		}
	}
}
