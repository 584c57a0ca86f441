/*
 * Draws a flat, half-transparent water surface over the XY extent of all loaded data at a chosen
 * height, and moves it up or down by a fixed step. Every button press goes through processShow,
 * which validates both fields, computes the new level, writes it back to the field, saves the
 * settings and then replaces the surface. branchGroupWater holds the one surface on screen:
 * processClear detaches it before a new one is added, so surfaces never pile up. The level and
 * step are kept in the default settings file, which the constructor reads and each redraw writes.
 */
package jp.co.welratro.application.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * 水位変動のパネル
 * データ全体の範囲に、指定した水位の半透明の水面を3D表示し、ボタンで水位を上げ下げする
 */
public class WaterLevel0Panel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** 水面の色 */
	private static final Color COLOR_WATER = new Color(0, 96, 255);
	/** 水面の透明度 */
	private static final float TRANSPARENCY_WATER = 0.5f;

	/** タブの名称 */
	private final String tabName;
	/** メインフレームの窓口 */
	private final AppMediator appMediator;
	/** 表示中の水面 (無い場合null) */
	private BranchGroup branchGroupWater = null;

	private final JTextField jTextFieldWaterLevel = new JTextField("0.0", 10);
	private final JTextField jTextFieldStep = new JTextField("0.5", 10);
	private final JLabel jLabelMessage = new JLabel(" ");

	/**
	 * コンストラクタ
	 * @param tabName タブの名称
	 * @param appMediator メインフレームの窓口
	 */
	public WaterLevel0Panel(String tabName, AppMediator appMediator) {
		this.tabName = tabName;
		this.appMediator = appMediator;

		JPanel jPanelCenter = new JPanel(new GridLayout(0, 1, 0, 0));
		JPanel jPanelSetting = new JPanel(new GridLayout(0, 2, 0, 0));
		jPanelSetting.setBorder(new TitledBorder(null, "水位(メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jTextFieldWaterLevel.setHorizontalAlignment(SwingConstants.RIGHT);
		jTextFieldStep.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSetting.add(new JLabel("水位"));
		jPanelSetting.add(jTextFieldWaterLevel);
		jPanelSetting.add(new JLabel("上げ下げの間隔"));
		jPanelSetting.add(jTextFieldStep);
		jPanelCenter.add(jPanelSetting);

		JPanel jPanelButton = new JPanel(new GridLayout(1, 0, 0, 0));
		jPanelButton.setBorder(new TitledBorder(null, "水面", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		JButton jButtonShow = new JButton("表示");
		// Show, up and down share one path and differ only in the multiplier applied to the step:
		// 0, +1 or -1.
		jButtonShow.addActionListener(e -> processShow(0.0));
		JButton jButtonUp = new JButton("▲上げる");
		jButtonUp.addActionListener(e -> processShow(+1.0));
		JButton jButtonDown = new JButton("▼下げる");
		jButtonDown.addActionListener(e -> processShow(-1.0));
		JButton jButtonClear = new JButton("消去");
		jButtonClear.addActionListener(e -> processClear());
		jPanelButton.add(jButtonShow);
		jPanelButton.add(jButtonUp);
		jPanelButton.add(jButtonDown);
		jPanelButton.add(jButtonClear);
		jPanelCenter.add(jPanelButton);

		JPanel jPanelMessage = new JPanel(new GridLayout(0, 1, 0, 0));
		jPanelMessage.setBorder(new TitledBorder(null, "メッセージ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelMessage.add(jLabelMessage);
		jPanelCenter.add(jPanelMessage);

		JPanel jPanelSouth = new JPanel();
		JButton jButtonSaveIni = new JButton("設定を保存");
		// Writes the current level and step to a file the user picks; when no file is returned,
		// nothing happens.
		jButtonSaveIni.addActionListener(e -> {
			File file = DialogInit.getFileSave(tabName, this);
			if (file != null) {
				updateIni(false, file);
			}
		});
		JButton jButtonOpenIni = new JButton("設定を開く");
		jButtonOpenIni.addActionListener(e -> {
			File file = DialogInit.getFileOpen(tabName, this);
			if (file != null) {
				updateIni(true, file);
			}
		});
		JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(e -> DialogHelp.processHelp("WaterLevel0Panel"));
		jPanelSouth.add(jButtonSaveIni);
		jPanelSouth.add(jButtonOpenIni);
		jPanelSouth.add(jButtonHelp);

		setLayout(new BorderLayout(0, 0));
		add(jPanelCenter, BorderLayout.NORTH);
		add(jPanelSouth, BorderLayout.SOUTH);

		// Loaded last, so saved values replace the "0.0" and "0.5" defaults once all controls
		// exist.
		updateIni(true, null);
	}

	/**
	 * 水位を間隔の倍数だけ変えて、水面を表示し直す
	 * @param stepCount 間隔の倍数 (0.0 の場合 水位はそのまま)
	 */
	private void processShow(double stepCount) {
		// Both fields are checked before anything changes, so bad text leaves the level, the
		// settings and the current surface untouched.
		if (!StringUtil.isNumber(jTextFieldWaterLevel.getText()) || !StringUtil.isNumber(jTextFieldStep.getText())) {
			appMediator.showWarningDialog(tabName, "水位と上げ下げの間隔を数値で指定して下さい");
			return;
		}
		TrunkScene trunkScene = appMediator.getTrunkScene();
		Rect3d rect3d = appMediator.getTotalDataBox(0);
		// Without a scene or a valid XY extent there is no area to cover, so the panel warns and
		// stops.
		if (trunkScene == null || rect3d == null || !rect3d.isValidXY()) {
			appMediator.showWarningDialog(tabName, "表示されているデータがありません");
			return;
		}
		// Example: level 0.0 and step 0.5. Up gives 0.0 + 1 × 0.5 = 0.5, Down gives -0.5, and Show
		// keeps 0.0.
		double waterLevel = StringUtil.parseDouble(jTextFieldWaterLevel.getText())
				+ stepCount * StringUtil.parseDouble(jTextFieldStep.getText());
		// The field receives the formatted text, so the next press starts from this text rather
		// than from the unformatted double.
		jTextFieldWaterLevel.setText(Fmt.fmt(waterLevel, 3));
		// Saved before drawing, so the new level persists even if drawing fails later.
		updateIni(false, null);

		// Removes the previous surface so that only one is attached to the scene.
		processClear();
		// データ全体の範囲の矩形を2個の三角形で水面とする
		Point3d p00 = new Point3d(rect3d.minX, rect3d.minY, waterLevel);
		Point3d p10 = new Point3d(rect3d.maxX, rect3d.minY, waterLevel);
		Point3d p11 = new Point3d(rect3d.maxX, rect3d.maxY, waterLevel);
		Point3d p01 = new Point3d(rect3d.minX, rect3d.maxY, waterLevel);
		// The rectangle is split along the p00–p11 diagonal into two triangles that share that
		// edge and together cover the whole extent.
		TriPoint[] triPoints = {new TriPoint(p00, p10, p11), new TriPoint(p00, p11, p01)};
		TINScene tinScene = new TINScene(COLOR_WATER, TRANSPARENCY_WATER, false);
		// The application offset vector is passed with the triangles so the surface lines up with
		// the other data drawn in the scene.
		Vector3d offset = appMediator.getOffsetVector();
		tinScene.addTriPoint(triPoints, 0, 0, offset);
		tinScene.setVisible(true);
		// Kept so the next processClear can detach exactly this group.
		branchGroupWater = tinScene.getSceneGroup();
		trunkScene.addTinGroupTransparent(branchGroupWater);

		String message = "水位 = " + Fmt.fmt(waterLevel, 3) + "m";
		jLabelMessage.setText(message);
		// The level goes to the label and also to the report log, with the tab name prepended.
		appMediator.getLandReport().report(Reportable.REPORT, tabName + " " + message);
		appMediator.updateDraw();
	}

	/**
	 * 表示中の水面を消す
	 */
	private void processClear() {
		// The label is reset only when a surface was actually removed, so clearing with nothing
		// shown leaves the message as it is.
		if (branchGroupWater != null) {
			branchGroupWater.detach();
			branchGroupWater = null;
			jLabelMessage.setText(" ");
		}
	}

	/**
	 * 設定ファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file 設定ファイル (null の場合 既定のファイル)
	 */
	private void updateIni(boolean isRead, File file) {
		// This works like the dialog's settings method but is keyed by the tab name and stores
		// only the level and step.
		DialogInit dialogInit = new DialogInit(tabName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldWaterLevel, "jTextFieldWaterLevel", isRead);
		dialogInit.updateIni(jTextFieldStep, "jTextFieldStep", isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}
}
