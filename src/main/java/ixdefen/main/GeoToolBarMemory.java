/*
 * Shows the JVM's heap usage in a Swing toolbar with two percentage bars, a max-heap label, a GC
 * button, a help button and an LOD slider. The constructor builds the widgets through jbInit.
 * initialize must be called after that: it fills in the max label and either wires the slider to
 * the mediator or removes it, depending on the option key type. updateMemoryStatus redraws both
 * bars from Runtime figures. The GC button asks the mediator to release data and runs a
 * collection, then writes before and after figures to the mediator's LandReport.
 */
package ixdefen.main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ixdefen.swing.DialogHelp;
import ixdefen.util.AppOpt;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * ツールバー
 */
public class GeoToolBarMemory extends JToolBar {
	
	private static final long serialVersionUID = 1L;
	
	// 親のメディエータ
	private AppMediator appMediator;

	private final JLabel jLabelMemoryUse = new JLabel();
	private final JProgressBar jProgressBarMemoryUse = new JProgressBar();
	private final JLabel jLabelLodDetailLeft = new JLabel();
	/**
	 * The slider's min and max come from GeoToolBarMemoryUtil. It is inverted, so its maximum sits
	 * at the left end beside jLabelLodDetailLeft and its minimum at the right end.
	 */
	private final JSlider jSliderLodDetail = new JSlider();
	private final JLabel jLabelMemoryMax = new JLabel();
	private final JButton jButtonGarbageCollection = new JButton();
	private final JLabel jLabelLodDetailRight = new JLabel();
	private final JLabel jLabelMemoryTotal = new JLabel();
	private final JProgressBar jProgressBarMemoryTotal = new JProgressBar();
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * レイアウト部品の初期化
	 */
	private void jbInit() throws Exception {

		this.setBorder(BorderFactory.createEtchedBorder());
		jLabelLodDetailLeft.setText(" LOD 粗");
		jSliderLodDetail.setInverted(true);
		jSliderLodDetail.setMajorTickSpacing(1);
		jSliderLodDetail.setMaximum(GeoToolBarMemoryUtil.getLodMaximam());
		jSliderLodDetail.setMinimum(GeoToolBarMemoryUtil.getLodMinimam());
		jSliderLodDetail.setPaintTicks(true);
		jSliderLodDetail.setPreferredSize(new Dimension(100, 24));
		jSliderLodDetail.setToolTipText("LODの詳細表示");

		jLabelMemoryUse.setText("使用メモリ");
		jProgressBarMemoryUse.setToolTipText("メモリ使用量");
		jProgressBarMemoryUse.setStringPainted(true);
		// This is placeholder text until initialize replaces it with the real heap limit.
		jLabelMemoryMax.setText("MAX=****MB");

		jButtonGarbageCollection.setToolTipText("使っていないメモリを解放");
		jButtonGarbageCollection.setText("GC");
		jButtonGarbageCollection.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processGarbageCollection();
			}
		});
		jLabelLodDetailRight.setText("詳 ");
		jLabelMemoryTotal.setText("保有メモリ");
		jProgressBarMemoryTotal.setStringPainted(true);
		jProgressBarMemoryTotal.setForeground(Color.cyan);
		jProgressBarMemoryTotal.setToolTipText("メモリ使用量");

		this.add(jLabelLodDetailLeft, null);
		this.add(jSliderLodDetail, null);
		this.add(jLabelLodDetailRight, null);
		this.addSeparator();
		this.add(jLabelMemoryUse, null);
		this.add(jProgressBarMemoryUse, null);
		this.add(jLabelMemoryTotal, null);
		this.add(jProgressBarMemoryTotal, null);
		this.add(jLabelMemoryMax, null);
		this.add(jButtonGarbageCollection, null);

		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DialogHelp.processHelp("GeoToolBarMemory");
			}
		});
		this.add(jButtonHelp);
	}

	/**
	 * コンストラクタ
	 * @param appMediator 親のメディエータ
	 */
	public GeoToolBarMemory(AppMediator appMediator) {
		super();
		this.appMediator = appMediator;
		try {
			// If jbInit throws, only the stack trace is printed, and the toolbar keeps whatever
			// components were added before the failure.
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初期化 (メモリ積み上げバーのメモリ最大値表示) 
	 */
	public void initialize() {
		Runtime rt = Runtime.getRuntime();
		// Bytes are converted to megabytes, and the int cast truncates, so a maxMemory of
		// 1,073,217,536 bytes (1023.5 MB) is shown as 1023.
		double memoryMax = rt.maxMemory() / (1024.0 * 1024.0);
		jLabelMemoryMax.setText("MAX=" + Fmt.insertComma((int) memoryMax) + "MB");
		setupSliderLodDetail();
	}

	/**
	 * 初期化
	 */
	void setupSliderLodDetail() {
		// For the listed key types, the slider starts at its maximum and each later change passes
		// the value together with the bounds to the mediator. The value is set before the listener
		// is added, so that starting value is not sent. Any other type removes the slider and both
		// of its labels from the toolbar.
		switch (AppOpt.getOptKeyType()) {
		case 7:
		case 18:
		case 19:
		case 20:
		case 31:
		case 32:
		case 33:
		case 38:
		case 39:
		case 44:
			jSliderLodDetail.setValue(jSliderLodDetail.getMaximum());
			jSliderLodDetail.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					JSlider source = (JSlider) e.getSource();
					int nLod = source.getValue();
					int min = source.getMinimum();
					int max = source.getMaximum();
					appMediator.setLodDetail(nLod, min, max);
				}
			});
			break;
		default:
			this.remove(jLabelLodDetailLeft);
			this.remove(jSliderLodDetail);
			this.remove(jLabelLodDetailRight);
			break;
		}
	}

	/**
	 * メモリの使用状況の表示
	 */
	void updateMemoryStatus() {
		Runtime rt = Runtime.getRuntime();
		long memoryMax = rt.maxMemory();
		long memoryAllocated = rt.totalMemory();
		long memoryAllocatedFree = rt.freeMemory();
		int permillage;

		// The used heap (allocated minus free) is taken as a percentage of the maximum heap and
		// clamped to 0..100. For example, 512 MB allocated with 128 MB free under a 1024 MB max
		// gives 384*100/1024 = 37.5, truncated to 37.
		permillage = (int) ((memoryAllocated - memoryAllocatedFree) * 100.0 / memoryMax);
		if (permillage < 0)
			permillage = 0;
		if (permillage > 100)
			permillage = 100;

		// The colour is checked before the value is set: 90 or more is red, 80 to 89 is yellow,
		// and anything lower is blue.
		if (permillage >= 90) {
			jProgressBarMemoryUse.setForeground(Color.RED);
		} else 
		if (permillage >= 80) {
			jProgressBarMemoryUse.setForeground(Color.YELLOW);
		} else {
			jProgressBarMemoryUse.setForeground(Color.BLUE);
		}
		jProgressBarMemoryUse.setValue(permillage);

		// This bar measures the whole allocated heap rather than the used part, so it is never
		// below the first bar. For example, 960 MB of a 1024 MB max gives 93, which shows yellow
		// since the limits here are 95 and 90.
		permillage = (int) (memoryAllocated * 100.0 / memoryMax);
		if (permillage < 0)
			permillage = 0;
		if (permillage > 100)
			permillage = 100;

		if (permillage >= 95) {
			jProgressBarMemoryTotal.setForeground(Color.RED);
		} else 
		if (permillage >= 90) {
			jProgressBarMemoryTotal.setForeground(Color.YELLOW);
		} else {
			jProgressBarMemoryTotal.setForeground(Color.CYAN);
		}
		jProgressBarMemoryTotal.setValue(permillage);
	}

	/**
	 * 使用しないメモリを解放する
	 */
	private void processGarbageCollection() {

		// メモリ使用状況の取得
		Runtime rt = Runtime.getRuntime();
		// The figures are read before anything is freed so that the report can show the
		// difference.
		long totalBeforeMemory = rt.totalMemory();
		long freeBeforeMemory = rt.freeMemory();

		// メモリ領域を解放
		appMediator.freeMemory();

		// Garbage Collection の実行 → 使っていないメモリを解放します
		System.gc();

		// ちょっと待つ
		try {
			// There is a short pause before the figures are read again. An interruption is ignored
			// and the method simply goes on.
			Thread.sleep(100);
		} catch (InterruptedException e1) {
		}

		updateMemoryStatus();

		// メモリ使用状況の出力
		long totalAfterMemory = rt.totalMemory();
		long freeAfterMemory = rt.freeMemory();
		long totalBeforeMega = totalBeforeMemory / (1024 * 1024);
		long totalAfterMega = totalAfterMemory / (1024 * 1024);
		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, "「GC」Garbage Collection * 使っていないメモリを解放");
		double val1, val2, vald;
		// Used memory is allocated minus free, in MB. If 400.0 MB were used before and 250.0 MB
		// after, the report line reads a difference of 150.0 MB.
		val1 = (totalBeforeMemory - freeBeforeMemory) / (1024.0 * 1024.0);
		val2 = (totalAfterMemory - freeAfterMemory) / (1024.0 * 1024.0);
		landReport.report(Reportable.REPORT, " 使用メモリ GC前 " + Fmt.fmt(val1, 1) + " MB");
		landReport.report(Reportable.REPORT, " 使用メモリ GC後 " + Fmt.fmt(val2, 1) + " MB 差 " + Fmt.fmt(val1 - val2, 1) + " MB");
		// The same comparison is made for the allocated heap, which can grow or shrink across a
		// collection, so its difference may be negative.
		val1 = totalBeforeMemory / (1024.0 * 1024.0);
		val2 = totalAfterMemory / (1024.0 * 1024.0);
		landReport.report(Reportable.REPORT, " 保有メモリ GC前 " + Fmt.fmt(val1, 1) + " MB");
		landReport.report(Reportable.REPORT, " 保有メモリ GC後 " + Fmt.fmt(val2, 1) + " MB 差 " + Fmt.fmt(val1 - val2, 1) + " MB");
		landReport.report(Reportable.SEPARATOR, "");
		// After the separator line, the mediator scrolls the report to its last row and brings the
		// report panel forward.
		appMediator.showReportLastRow();
		appMediator.popReportPanel();
	}
}
