/*
 * Side panel that turns button presses and typed values into position, scale and rotation changes
 * for the selected image. Every change is passed on to static IMGTMediator methods, so the panel
 * keeps no image state of its own. The scale and angle text fields serve both as input and as
 * display: the package-private setters let other code show the selected image's current values, or
 * blank them when nothing is selected.
 */
package ixdefen.main.imgt;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * 画像位置調整の操作パネル（選択画像の移動・スケール・回転）
 */
public class IMGTOperatePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final String TITLE = "位置調整";
	// ボタン1回の変化量
	private static final double STEP_SCALE = 0.01;
	private static final double STEP_ANGLE = 0.1;

	/**
	 * Move step in pixels, starting at 1; the scale and angle fields start empty until a selection
	 * fills them.
	 */
	private final JTextField jTextFieldMove = new JTextField("1");
	private final JTextField jTextFieldScaleRatio = new JTextField();
	private final JTextField jTextFieldAngleDegree = new JTextField();

	/**
	 * コンストラクタ
	 * @param appMediator AppMediator（操作は IMGTMediator を通す）
	 * @param landFrame メインフレーム
	 */
	public IMGTOperatePanel(AppMediator appMediator, LandFrame landFrame) {
		jbInit();
	}

	/**
	 * コンポーネントの初期化
	 */
	private void jbInit() {
		setLayout(new BorderLayout());
		JPanel jPanelMain = new JPanel(new GridLayout(3, 1, 0, 0));
		add(jPanelMain, BorderLayout.NORTH);

		// 移動
		JPanel jPanelMove = new JPanel(new BorderLayout());
		jPanelMove.setBorder(new TitledBorder(null, "移動(ピクセル数)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelMove.add(jTextFieldMove, BorderLayout.NORTH);
		JPanel jPanelMoveButton = new JPanel(new GridLayout(1, 4, 0, 0));
		// Each direction button passes a unit direction that processMove multiplies by the typed
		// step, so 上 with a step of 5 translates by (0, 5) and 右 by (-5, 0).
		jPanelMoveButton.add(createButton("上", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processMove(0, 1);
			}
		}));
		jPanelMoveButton.add(createButton("下", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processMove(0, -1);
			}
		}));
		jPanelMoveButton.add(createButton("左", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processMove(1, 0);
			}
		}));
		jPanelMoveButton.add(createButton("右", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processMove(-1, 0);
			}
		}));
		jPanelMove.add(jPanelMoveButton, BorderLayout.CENTER);
		jPanelMain.add(jPanelMove);

		// スケール
		JPanel jPanelScale = new JPanel(new BorderLayout());
		jPanelScale.setBorder(new TitledBorder(null, "スケールの比率", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelScale.add(jTextFieldScaleRatio, BorderLayout.NORTH);
		JPanel jPanelScaleButton = new JPanel(new GridLayout(1, 3, 0, 0));
		jPanelScaleButton.add(createButton("設定", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processScaleSet();
			}
		}));
		jPanelScaleButton.add(createButton("+" + STEP_SCALE, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The step buttons pass the signed increment with true; the 設定 button passes the
				// typed value with false.
				IMGTMediator.scale(STEP_SCALE, true);
			}
		}));
		jPanelScaleButton.add(createButton("-" + STEP_SCALE, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IMGTMediator.scale(-STEP_SCALE, true);
			}
		}));
		jPanelScale.add(jPanelScaleButton, BorderLayout.CENTER);
		jPanelMain.add(jPanelScale);

		// 回転
		JPanel jPanelAngle = new JPanel(new BorderLayout());
		jPanelAngle.setBorder(new TitledBorder(null, "回転角度(度)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelAngle.add(jTextFieldAngleDegree, BorderLayout.NORTH);
		JPanel jPanelAngleButton = new JPanel(new GridLayout(1, 3, 0, 0));
		jPanelAngleButton.add(createButton("設定", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processAngleSet();
			}
		}));
		jPanelAngleButton.add(createButton("+" + STEP_ANGLE, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IMGTMediator.rotate(STEP_ANGLE, true);
			}
		}));
		jPanelAngleButton.add(createButton("-" + STEP_ANGLE, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				IMGTMediator.rotate(-STEP_ANGLE, true);
			}
		}));
		jPanelAngle.add(jPanelAngleButton, BorderLayout.CENTER);
		jPanelMain.add(jPanelAngle);

		add(new JLabel("画像をクリックして選択します"), BorderLayout.SOUTH);
	}

	/**
	 * Shared helper, so every button is created and wired the same way.
	 */
	private JButton createButton(String caption, ActionListener listener) {
		JButton jButton = new JButton(caption);
		jButton.addActionListener(listener);
		return jButton;
	}

	/**
	 * 移動（方向 × 移動量）
	 */
	private void processMove(int directionX, int directionY) {
		// A step that fails checkPositiveInt returns here, and no translate call is made.
		if (!SwingUtil.checkPositiveInt(TITLE, "移動(ピクセル数)", jTextFieldMove, false)) {
			return;
		}
		int move = StringUtil.parseInt(jTextFieldMove.getText());
		IMGTMediator.translate(directionX * move, directionY * move);
	}

	/**
	 * スケールの比率を直接設定
	 */
	private void processScaleSet() {
		// Only a ratio that passes checkPositiveDouble reaches IMGTMediator.
		if (!SwingUtil.checkPositiveDouble(TITLE, "スケールの比率", jTextFieldScaleRatio)) {
			return;
		}
		IMGTMediator.scale(StringUtil.parseDouble(jTextFieldScaleRatio.getText()), false);
	}

	/**
	 * 回転角度を直接設定
	 */
	private void processAngleSet() {
		// Unlike the scale, the angle is checked only as a double, not as a positive one.
		if (!SwingUtil.checkDouble(TITLE, "回転角度(度)", jTextFieldAngleDegree)) {
			return;
		}
		IMGTMediator.rotate(StringUtil.parseDouble(jTextFieldAngleDegree.getText()), false);
	}

	/**
	 * 選択画像のスケールの比率を表示する（NEGATIVE_INFINITYは選択なしで空白）
	 */
	void setScaleRatio(double scaleRatio) {
		// Compared with ==, so only that exact marker blanks the field; every other value is
		// formatted with IMGTUtil.DIGIT_SCALE.
		jTextFieldScaleRatio.setText(scaleRatio == Double.NEGATIVE_INFINITY ? "" : Fmt.fmt(scaleRatio, IMGTUtil.DIGIT_SCALE));
	}

	/**
	 * 選択画像の回転角度を表示する（NEGATIVE_INFINITYは選択なしで空白）
	 */
	void setAngleDegree(double angleDegree) {
		// Same marker rule as setScaleRatio, formatted with IMGTUtil.DIGIT_ANGLE.
		jTextFieldAngleDegree.setText(angleDegree == Double.NEGATIVE_INFINITY ? "" : Fmt.fmt(angleDegree, IMGTUtil.DIGIT_ANGLE));
	}
}
