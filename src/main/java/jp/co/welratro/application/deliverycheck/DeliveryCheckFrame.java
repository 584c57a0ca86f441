/*
 * Hosts the delivery-check menu and a scrolling report view. Every check action is built with this
 * frame, and all Reportable calls forward to one LandReport, so whatever a check writes through
 * the frame appears in the same view.
 */
package jp.co.welratro.application.deliverycheck;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;

import ixdefen.main.LandReport;
import ixdefen.util.Reportable;

/**
 * 納品物の検査のフレーム
 * メニューに検査のアクションを持ち、各検査の経過・結果をレポートに表示する
 */
public class DeliveryCheckFrame extends JFrame implements Reportable {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** フレームのタイトル */
	private static final String TITLE = "納品物の検査";

	/** レポート */
	private final LandReport landReport = new LandReport();

	/**
	 * コンストラクタ
	 */
	public DeliveryCheckFrame() {
		setTitle(TITLE);
		// Closing disposes only this window rather than exiting the application.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JMenuBar menuBar = new JMenuBar();
		JMenu menuCheck = new JMenu("検査");
		// Menu order follows the add order; the separator sets the last three checks apart from
		// the first four.
		menuCheck.add(new DeliveryCheckFolder0Action(this));
		menuCheck.add(new DeliveryCheckFile0Action(this));
		menuCheck.add(new DeliveryCheckFile1Action(this));
		menuCheck.add(new DeliveryCheckTime0Action(this));
		menuCheck.addSeparator();
		menuCheck.add(new DeliveryCheckShapeFile0Action(this));
		menuCheck.add(new DeliveryCheckGeoTiff0Action(this));
		menuCheck.add(new DeliveryCheckGeoTiff1Action(this));
		menuBar.add(menuCheck);
		setJMenuBar(menuBar);

		JScrollPane scrollPane = new JScrollPane(landReport);
		// This preferred size is what pack uses for the frame's initial size.
		scrollPane.setPreferredSize(new Dimension(800, 600));
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		pack();
	}

	/**
	 * 警告をレポートに書き込む
	 * @param message メッセージ
	 */
	void warinig(final String message) {
		// Same as calling report(WARNING, message); it is the one entry point beyond the
		// Reportable methods.
		landReport.report(WARNING, message);
	}

	@Override
	public void report(final String message) {
		// Every Reportable method passes its arguments to landReport unchanged; the frame keeps no
		// other reporting state.
		landReport.report(message);
	}

	@Override
	public void report(final int colorMode, final String message) {
		landReport.report(colorMode, message);
	}

	@Override
	public void report(final int colorMode, final int fontSize, final String message) {
		landReport.report(colorMode, fontSize, message);
	}

	@Override
	public void reportOpen(final File sourceFile, final String rowBuffer) {
		landReport.reportOpen(sourceFile, rowBuffer);
	}

	@Override
	public void reportOpen(final URL urlPath, final String rowBuffer) {
		landReport.reportOpen(urlPath, rowBuffer);
	}

	@Override
	public void reportSave(final File outputFile, final String rowBuffer) {
		landReport.reportSave(outputFile, rowBuffer);
	}

	@Override
	public void showLastRow() {
		landReport.showLastRow();
	}
}
