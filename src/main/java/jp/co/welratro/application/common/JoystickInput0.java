/*
 * Finds the first stick or gamepad, then polls it on a daemon thread every POLL_INTERVAL
 * milliseconds and forwards its input to a Joystickable on the Swing event thread. setUp picks the
 * device and starts Poller. Each cycle, Poller turns the X and Y axes and the hat switch into
 * direction codes through getStickDirections, and also reads every button. A held stick is sent
 * again on every poll, about ten times a second, while a button is sent once per press. When
 * polling fails, the loop ends with a warning to LandReport.
 */
package jp.co.welratro.application.common;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import ixdefen.main.LandReport;
import ixdefen.util.Joystickable;
import ixdefen.util.Reportable;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

/**
 * ジョイスティック(USBアーケードスティック)の入力
 * スティックを倒している間は方向(0:左 1:右 2:上 3:下)を、ボタンは押したときに番号(0から)を Joystickable に渡す
 */
public class JoystickInput0 {
	/** 読み取りの間隔(ミリ秒) */
	private static final long POLL_INTERVAL = 100;
	/** 倒したとみなす軸の値 */
	private static final float AXIS_THRESHOLD = 0.5f;
	/** 押したとみなすボタンの値 */
	private static final float BUTTON_THRESHOLD = 0.5f;

	/** スティックの方向 左 (反時計回りに回転) */
	static final int STICK_LEFT = 0;
	/** スティックの方向 右 (時計回りに回転) */
	static final int STICK_RIGHT = 1;
	/** スティックの方向 上 (前進) */
	static final int STICK_UP = 2;
	/** スティックの方向 下 (後退) */
	static final int STICK_DOWN = 3;

	/**
	 * 最初に見つかったジョイスティック(ゲームパッド)を読み取るスレッドを開始する
	 * @param joystickable 操作を受け取る先
	 * @param landReport レポート
	 */
	public static void setUp(Joystickable joystickable, LandReport landReport) {
		Controller controller = null;
		// Takes the first controller, in environment order, whose type is STICK or GAMEPAD. Any
		// later matching device is never used.
		for (Controller candidate : ControllerEnvironment.getDefaultEnvironment().getControllers()) {
			if (candidate.getType() == Controller.Type.STICK || candidate.getType() == Controller.Type.GAMEPAD) {
				controller = candidate;
				break;
			}
		}
		if (controller == null) {
			landReport.report(Reportable.WARNING, "ジョイスティックが見つかりません");
			return;
		}
		landReport.report(Reportable.REPORT, "ジョイスティック「" + controller.getName() + "」を使います");

		Thread thread = new Thread(new Poller(controller, joystickable, landReport), "JoystickInput0");
		// Daemon, so this polling loop does not keep the JVM alive on exit.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 軸とハットスイッチの値からスティックの方向を求める
	 * @param x 左右の軸 (-1.0 が左)
	 * @param y 上下の軸 (-1.0 が上)
	 * @param pov ハットスイッチ (Component.POV の値、無い場合 Component.POV.OFF)
	 * @return 倒している方向の配列 (斜めは2方向)
	 */
	static int[] getStickDirections(float x, float y, float pov) {
		// A direction is on when its axis passes 0.5 or the hat points that way, straight or
		// diagonally. For example, x = -0.8 with pov OFF sets only left, and pov UP_RIGHT sets
		// right and up.
		boolean left = x < -AXIS_THRESHOLD || pov == Component.POV.LEFT || pov == Component.POV.UP_LEFT || pov == Component.POV.DOWN_LEFT;
		boolean right = x > AXIS_THRESHOLD || pov == Component.POV.RIGHT || pov == Component.POV.UP_RIGHT || pov == Component.POV.DOWN_RIGHT;
		boolean up = y < -AXIS_THRESHOLD || pov == Component.POV.UP || pov == Component.POV.UP_LEFT || pov == Component.POV.UP_RIGHT;
		boolean down = y > AXIS_THRESHOLD || pov == Component.POV.DOWN || pov == Component.POV.DOWN_LEFT || pov == Component.POV.DOWN_RIGHT;
		ArrayList<Integer> list = new ArrayList<Integer>(2);
		// Left wins over right and up wins over down, so the result holds at most one horizontal
		// code then one vertical code, e.g. {STICK_LEFT, STICK_UP}. It is empty when the stick is
		// centred.
		if (left) {
			list.add(STICK_LEFT);
		} else if (right) {
			list.add(STICK_RIGHT);
		}
		if (up) {
			list.add(STICK_UP);
		} else if (down) {
			list.add(STICK_DOWN);
		}
		int[] directions = new int[list.size()];
		for (int i = 0; i < directions.length; i++) {
			directions[i] = list.get(i);
		}
		return directions;
	}

	/**
	 * ジョイスティックを一定の間隔で読み取る
	 */
	private static class Poller implements Runnable {
		private final Controller controller;
		private final Joystickable joystickable;
		private final LandReport landReport;
		private final Component axisX;
		private final Component axisY;
		private final Component pov;
		private final Component[] buttons;

		Poller(Controller controller, Joystickable joystickable, LandReport landReport) {
			this.controller = controller;
			this.joystickable = joystickable;
			this.landReport = landReport;
			// Any of these three may be null on a device without that component; run then uses 0
			// for an axis and OFF for the hat.
			axisX = controller.getComponent(Component.Identifier.Axis.X);
			axisY = controller.getComponent(Component.Identifier.Axis.Y);
			pov = controller.getComponent(Component.Identifier.Axis.POV);
			// The order here fixes the index passed to processButton, counting from 0.
			ArrayList<Component> list = new ArrayList<Component>();
			for (Component component : controller.getComponents()) {
				if (component.getIdentifier() instanceof Component.Identifier.Button) {
					list.add(component);
				}
			}
			buttons = list.toArray(new Component[list.size()]);
		}

		@Override
		public void run() {
			// Last state of each button, used to catch the released-to-pressed edge.
			boolean[] pressed = new boolean[buttons.length];
			// poll returns false once the device cannot be read, which ends the loop and reaches
			// the warning below.
			while (controller.poll()) {
				float x = (axisX != null) ? axisX.getPollData() : 0.0f;
				float y = (axisY != null) ? axisY.getPollData() : 0.0f;
				float hat = (pov != null) ? pov.getPollData() : Component.POV.OFF;
				for (int direction : getStickDirections(x, y, hat)) {
					// invokeLater runs the callback on the Swing event thread, never on this
					// polling thread.
					SwingUtilities.invokeLater(() -> joystickable.processStick(direction));
				}
				// ボタンは押した時だけ渡す
				for (int i = 0; i < buttons.length; i++) {
					boolean isPressed = buttons[i].getPollData() > BUTTON_THRESHOLD;
					if (isPressed && !pressed[i]) {
						// Copy of i, because the lambda needs an effectively final value.
						int button = i;
						SwingUtilities.invokeLater(() -> joystickable.processButton(button));
					}
					pressed[i] = isPressed;
				}
				try {
					Thread.sleep(POLL_INTERVAL);
				} catch (InterruptedException e) {
					// Interruption stops polling without the lost-device warning.
					return;
				}
			}
			SwingUtilities.invokeLater(() -> landReport.report(Reportable.WARNING, "ジョイスティック「" + controller.getName() + "」が読み取れなくなりました"));
		}
	}
}
