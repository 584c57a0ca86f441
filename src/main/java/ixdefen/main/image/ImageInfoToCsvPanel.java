/*
 * A side panel that appends one CSV row for each loaded image covering the current map panel's
 * reference point. Each row holds the image file name, the point's survey coordinates and the
 * pixel column and row. The output path is stored through DialogInit under TITLE. Rows come from
 * the shared image list plus the list for the current panel. The header is written only when the
 * file does not yet exist, and each row is also sent to the report.
 */
package ixdefen.main.image;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.file.image.ImageData;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Fmt;
import ixdefen.util.ReferPointable;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point2i;
import org.jogamp.vecmath.Point3d;

/**
 * 画像情報保存パネル。
 * 基準点の位置にある画像のファイル名、座標、画像上の画素の位置をCSVファイルへ1行ずつ追記する。
 */
public class ImageInfoToCsvPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used both as the DialogInit settings name and as the title of warning dialogs.
	 */
	private static final String TITLE = "画像情報保存";
	/**
	 * Charset for the written CSV, so appended rows match any rows already in the file.
	 */
	private static final String ENCODING = "Windows-31J";
	/**
	 * Written only when the file does not exist before this save.
	 */
	private static final String HEADER = "ファイル名,X,Y,画素の列,画素の行";
	/**
	 * Digits kept for X and Y. Pixel positions are integers and are not formatted.
	 */
	private static final int DECIMAL_PLACE = 3;

	private Reportable reportable;
	private JFrame parent;
	private AppMediator appMediator;

	private final JTextField jTextFieldSaveCsv = new JTextField();

	/**
	 * コンストラクタ
	 * @param pointable この値は未使用
	 * @param reportable 報告先
	 * @param parent 親のフレーム
	 * @param appMediator AppMediator
	 */
	public ImageInfoToCsvPanel(ReferPointable pointable, Reportable reportable, JFrame parent, AppMediator appMediator)
	{
		this.reportable = reportable;
		this.parent = parent;
		this.appMediator = appMediator;
		jbInit();
		// Restores the last CSV path after the text field has been built.
		updateIni(true);
	}

	private void jbInit()
	{
		setLayout(new BorderLayout());
		JPanel jPanelMain = new JPanel(new GridLayout(2, 1, 0, 0));
		add(jPanelMain, BorderLayout.NORTH);

		JPanel jPanelSaveCsv = new JPanel(new BorderLayout());
		jPanelSaveCsv.setBorder(new TitledBorder(null, "CSVファイル出力(追記)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSaveCsv.add(jTextFieldSaveCsv, BorderLayout.CENTER);
		JButton jButtonSaveCsv = new JButton("選択...");
		jButtonSaveCsv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The path is stored only when the chooser reports a selection.
				if (DialogSave.selectSaveCsv(true, jTextFieldSaveCsv, 0, parent)) {
					updateIni(false);
				}
			}
		});
		jPanelSaveCsv.add(jButtonSaveCsv, BorderLayout.EAST);
		jPanelMain.add(jPanelSaveCsv);

		JPanel jPanelButton = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton jButtonSave = new JButton("基準点の画像情報を保存");
		jButtonSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSave();
			}
		});
		jPanelButton.add(jButtonSave);
		jPanelMain.add(jPanelButton);
	}

	private void updateIni(boolean read)
	{
		DialogInit dialogInit = new DialogInit(TITLE);
		if (read) {
			dialogInit.readFile();
		}
		dialogInit.updateIni(jTextFieldSaveCsv, "jTextFieldSaveCsv", read);
		if (!read) {
			dialogInit.saveFile();
		}
	}

	/**
	 * 基準点の位置にある画像の情報を保存する
	 */
	private void processSave()
	{
		// Requires a path. The setting is saved next, even if no reference point or image is found
		// afterwards.
		if (!SwingUtil.checkString(TITLE, "CSVファイル出力(追記)", jTextFieldSaveCsv)) {
			return;
		}
		updateIni(false);
		// 現在の地図パネルの基準点と、そのパネルに表示される画像（共通と左右のどちらか）
		int panelIndex = appMediator.getPanelIndex(-1);
		Point3d point = appMediator.getReferencePoint(panelIndex);
		if (point == null) {
			appMediator.showWarningDialog(TITLE, "基準点がありません");
			return;
		}
		ArrayList<String> lines = new ArrayList<String>();
		addLines(appMediator.getImageMediatorList(0), point, lines);
		addLines(appMediator.getImageMediatorList(panelIndex + 1), point, lines);
		if (lines.isEmpty()) {
			appMediator.showWarningDialog(TITLE, "基準点の位置に画像がありません");
			return;
		}
		File file = new File(jTextFieldSaveCsv.getText());
		// Checked before the stream is opened, because opening in append mode creates a missing
		// file.
		boolean isNew = !file.exists();
		// The true flag appends, so earlier rows are kept. Try-with-resources closes the writer on
		// every path.
		try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), ENCODING))) {
			if (isNew) {
				pw.println(HEADER);
			}
			for (String line : lines) {
				pw.println(line);
				reportable.report(Reportable.REPORT, line);
			}
		} catch (IOException e) {
			// On failure rows already printed are not counted, and the success report and scroll
			// are skipped.
			reportable.report(Reportable.WARNING, file.getAbsolutePath() + " に保存できませんでした");
			return;
		}
		reportable.report(Reportable.REPORT, file.getAbsolutePath() + " に" + lines.size() + "行追記しました");
		appMediator.showReportLastRow();
	}

	/**
	 * 点を含む画像の行を作る（X,Yは測量座標：Xは北、Yは東）
	 */
	static void addLines(ArrayList list, Point3d point, ArrayList<String> lines)
	{
		// A null list adds nothing, so a panel without its own images still gets the shared list's
		// rows.
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			// The list is untyped, so each element is cast to ImageMediator. Any other element
			// type throws ClassCastException.
			ImageData imageData = ((ImageMediator) list.get(i)).getImageData();
			Point2i pixel = imageData.getCoordinageOnImage(point.x, point.y);
			// null means the point is not on this image, so the image gets no row.
			if (pixel == null) {
				continue;
			}
			// point.y fills the X column and point.x the Y column, following the survey order in
			// the method comment. For example, point (x=100.0, y=200.0) at pixel (5,7) of a.tif
			// gives a.tif,200.000,100.000,5,7.
			lines.add(imageData.getFileName() + "," + Fmt.fmt(point.y, DECIMAL_PLACE) + "," + Fmt.fmt(point.x, DECIMAL_PLACE)
					+ "," + pixel.x + "," + pixel.y);
		}
	}
}
