/*
 * Moves the current panel's reference point by a fixed distance toward a chosen azimuth each time
 * a Swing timer fires. The azimuth and distance spinners are read on every step, so changes to
 * them apply at once. The interval is copied into the timer only when Start is pressed. The Start
 * and Stop buttons are kept in opposite enabled states, and a missing reference point stops the
 * timer through the same stop method.
 */
package ixdefen.main;

import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;

import org.jogamp.vecmath.Point3d;

/**
 * 自動移動タブ。指定した方位へ一定の間隔で参照点を動かし続ける。
 */
public class AutoMovePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final AppMediator appMediator;

	/** 方位（度、北から時計回り） */
	private final SpinnerNumberModel azimuthModel = new SpinnerNumberModel(0.0, 0.0, 360.0, 5.0);
	/** 1回に動く距離（m） */
	private final SpinnerNumberModel stepModel = new SpinnerNumberModel(10.0, 0.01, 10000.0, 1.0);
	/** 間隔（ミリ秒） */
	private final SpinnerNumberModel intervalModel = new SpinnerNumberModel(500, 50, 60000, 50);

	private final JButton jButtonStart = new JButton("開始");
	private final JButton jButtonStop = new JButton("停止");
	private final Timer timer;

	/**
	 * コンストラクタ
	 *
	 * @param appMediator 調停者
	 */
	public AutoMovePanel(AppMediator appMediator) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.appMediator = appMediator;
		timer = new Timer(intervalModel.getNumber().intValue(), e -> moveOneStep());
		JPanel jPanelInput = new JPanel(new GridLayout(3, 2, 4, 4));
		jPanelInput.add(new JLabel("方位(度)"));
		jPanelInput.add(new JSpinner(azimuthModel));
		jPanelInput.add(new JLabel("距離(m)"));
		jPanelInput.add(new JSpinner(stepModel));
		jPanelInput.add(new JLabel("間隔(ミリ秒)"));
		jPanelInput.add(new JSpinner(intervalModel));
		add(jPanelInput);
		jButtonStart.addActionListener(e -> start());
		jButtonStop.addActionListener(e -> stop());
		jButtonStop.setEnabled(false);
		add(jButtonStart);
		add(jButtonStop);
	}

	private void start() {
		// The interval spinner may have changed since construction or the last run, so the delay
		// is set again before starting.
		timer.setDelay(intervalModel.getNumber().intValue());
		timer.start();
		jButtonStart.setEnabled(false);
		jButtonStop.setEnabled(true);
	}

	private void stop() {
		timer.stop();
		jButtonStart.setEnabled(true);
		jButtonStop.setEnabled(false);
	}

	/**
	 * 参照点を方位へ1歩動かす。参照点がなければ止める。
	 */
	private void moveOneStep() {
		int panelIndex = appMediator.getPanelIndex(-1);
		Point3d point = appMediator.getReferencePoint(panelIndex);
		if (point == null) {
			stop();
			return;
		}
		double azimuth = Math.toRadians(azimuthModel.getNumber().doubleValue());
		// With y as north and x as east, azimuth 90 and step 10 from (0,0) give sin 1 and cos
		// about 0, so the point moves to about (10,0), due east; z is kept.
		double step = stepModel.getNumber().doubleValue();
		// 内部座標のyが北、xが東
		Point3d next = new Point3d(point.x + step * Math.sin(azimuth),
				point.y + step * Math.cos(azimuth), point.z);
		appMediator.updateRefCoord(next, 0, panelIndex);
	}
}
