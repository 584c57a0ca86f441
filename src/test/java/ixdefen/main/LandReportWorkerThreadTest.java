/*
 * Writes one report line from a worker thread while the event thread waits, then writes one line
 * from the event thread. A document listener records which thread performs each insert. Both
 * inserts must run on the event thread, and the lines must appear in the order they were written.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.Test;

import ixdefen.util.Reportable;

/**
 * 表示中のレポート画面に読込などの処理のスレッドから書くと、文書への挿入がイベントディスパッチスレッドで、
 * 書いた順に行われることを確かめる（処理中にメニューを操作すると読込が止まった不具合）。
 */
public class LandReportWorkerThreadTest {

	@Test
	public void workerLinesAreInsertedOnEventThreadInOrder() throws Exception {
		// メインウィンドウに表示されているレポート画面（ヘッドレスでは画面に出せないため isDisplayable だけを真にする）
		LandReport report = new LandReport() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isDisplayable() {
				return true;
			}
		};
		List<String> insertThreads = new ArrayList<>();
		report.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				// Records "EDT" for inserts on the event thread, and the thread name otherwise.
				insertThreads.add(SwingUtilities.isEventDispatchThread() ? "EDT" : Thread.currentThread().getName());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});

		String[] text = new String[1];
		// The event thread blocks in join while the worker writes, so the worker's report call can
		// only return if it never waits for the event thread; the later event-thread write must
		// then insert the worker's pending line before its own.
		SwingUtilities.invokeAndWait(() -> {
			// イベントディスパッチスレッドが待っている間に処理のスレッドが書き、その後にイベントディスパッチスレッドが書く
			Thread worker = new Thread(() -> report.report(Reportable.REPORT, "読込中"), "worker");
			worker.start();
			try {
				worker.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			report.report(Reportable.REPORT, "終了");
			text[0] = report.getText();
		});
		// Read on the event thread, both lines are present in the order they were written.
		assertEquals("読込中\n終了\n", text[0]);
		// Two inserts, both on the event thread, and none on the worker.
		assertEquals("[EDT, EDT]", insertThreads.toString());
	}
}
