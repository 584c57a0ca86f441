/*
 * Toggles a Swing timer that turns the 3D view's world direction angle by one degree every 50 ms.
 * The action starts the timer only when the mediator reports both a scene and a 3D view. The next
 * invocation stops it, and each tick also stops it if the scene is gone.
 */
package ixdefen.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Timer;

import ixdefen.j3d.node.TrunkScene;

/**
 * 自動回転表示(デモ)
 * 3次元表示を鉛直軸の回りに一定の間隔で少しずつ回転させ続ける。もう一度選ぶと止まる。
 */
public class AutoViewAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	static final String MENU_NAME = "自動回転表示(デモ)";

	/** 回転の間隔 (ミリ秒) */
	private static final int INTERVAL = 50;

	/** 1回の回転角 (度) */
	private static final double STEP_DEGREE = 1.0;

	private AppMediator appMediator;
	private final Timer timer;

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator
	 */
	public AutoViewAction(AppMediator appMediator) {
		super(MENU_NAME);
		this.appMediator = appMediator;
		timer = new Timer(INTERVAL, e -> rotateOneStep());
	}

	/**
	 * 回転を始める、あるいは止める
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (timer.isRunning()) {
			timer.stop();
			appMediator.messageToStatusbar(MENU_NAME + " 終了");
			return;
		}
		if (appMediator.getTrunkScene() == null || !appMediator.isView3D()) {
			appMediator.showWarningDialog(MENU_NAME, "3次元表示がありません");
			return;
		}
		timer.start();
		appMediator.messageToStatusbar(MENU_NAME + " (もう一度選ぶと止まります)");
	}

	/** 方位を1歩回転する。3次元表示がなくなれば止める */
	private void rotateOneStep() {
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene == null) {
			timer.stop();
			return;
		}
		trunkScene.setDirectionAngleWorld(nextAngle(trunkScene.getDirectionAngleWorld()));
	}

	/**
	 * 次の方位の回転角 (ラジアン、-π～πに収める)
	 * @param radian 今の回転角
	 * @return STEP_DEGREE だけ回した回転角
	 */
	static double nextAngle(double radian) {
		double next = radian + Math.toRadians(STEP_DEGREE);
		// atan2 of the sine and cosine wraps the sum back into -π..π; for example 179.5° plus 1°
		// gives 180.5°, which is returned as -179.5° in radians.
		return Math.atan2(Math.sin(next), Math.cos(next));
	}
}
