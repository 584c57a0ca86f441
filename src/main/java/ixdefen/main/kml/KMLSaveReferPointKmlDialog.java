/*
 * Modal Swing dialog that collects a reference point (three coordinates in metres and a plane
 * rectangular coordinate system number), a placemark name, an output shape of point, cross or
 * cube, a shape size and a target .kml or .kmz path, for a caller that reads them through the
 * package-private getters. The constructor builds the components, fills the coordinate system
 * combo box and then restores the last stored field values through DialogInit. initialize then
 * loads a starting point and clears the OK flag. Pressing OK stores every field back through
 * DialogInit, sets the flag and disposes the dialog, so a caller checking isOK after the blocking
 * show can tell a confirmed input from a cancel. Settings can also be written to or read from a
 * file the user picks.
 */
package ixdefen.main.kml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * [処理]基準点をKMLファイルに保存ダイアログ
 */
class KMLSaveReferPointKmlDialog extends JDialog {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 取扱いlandcheck親 */
	private AppMediator appMediator = null;

	/**
	 * ok決定
	 */
	private boolean isOK;

	// コンポーネント参照メンバー

    /**
     * 外部座標系番号JComboBox参照
     */
    private final JComboBox<String> jComboBoxCoordSystemNumber = new JComboBox<String>();

	/**
	 * 座標x数学X、測量Y、東西(メートル)JTextField参照
	 */
	private final JTextField jTextFieldCoordX = new JTextField();

	/**
	 * 座標y数学Y、測量X、南北(メートル)JTextField参照
	 */
	private final JTextField jTextFieldCoordY = new JTextField();

	/**
	 * 座標z標高(メートル)JTextField参照
	 */
	private final JTextField jTextFieldCoordZ = new JTextField();

	/**
	 * 中央JPanel参照
	 */
	private final JPanel jPanelCenter = new JPanel();

	/**
	 * 南JPanel参照
	 */
	private final JPanel jPanelSouth = new JPanel();

	/**
	 * ＯＫJButton参照
	 */
	private final JButton jButtonOK = new JButton();

	/**
	 * キャンセルJButton参照
	 */
	private final JButton jButtonCancel = new JButton();

	/**
	 * 座標Ｘ数学X、測量Y、東西(メートル)JPanel参照
	 */
	private final JPanel jPanelCoordX = new JPanel();

	/**
	 * 設定を保存JButton参照
	 */
	private final JButton jButtonInitSave = new JButton();

	/**
	 * 設定を開くJButton参照
	 */
	private final JButton jButtonInitOpen = new JButton();

	/**
	 * 出力形状JPanel参照
	 */
	private final JPanel jPanelType = new JPanel();

	/**
	 * ポイントJRadioButton参照
	 */
	private final JRadioButton jRadioButtonTypePoint = new JRadioButton();

	/**
	 * 十字JRadioButton参照
	 */
	private final JRadioButton jRadioButtonTypeCross = new JRadioButton();

	/**
	 * 出力形状ButtonGroup
	 */
	private final ButtonGroup buttonGroupType = new ButtonGroup();

	/**
	 * 保存するKMLファイル（拡張子は.kmlか.kmz）JTextField参照
	 */
	private final JTextField jTextFieldSaveKml = new JTextField();

	/**
	 * 名称JPanel参照
	 */
	private final JPanel jPanelPlacemarkName = new JPanel();

	/**
	 * 名称JTextField参照
	 */
	private final JTextField jTextFieldPlacemarkName = new JTextField();

	/**
	 * 図形のサイズJPanel参照
	 */
	private final JPanel jPanelMarkSize = new JPanel();

	/**
	 * 図形のサイズJTextField参照
	 */
	private final JTextField jTextFieldMarkSize = new JTextField();

	/**
	 * 立方体JRadioButton参照
	 */
	private final JRadioButton jRadioButtonTypeCube = new JRadioButton();

	/**
	 * ヘルプJButton参照
	 */
	private final JButton jButtonHelp = new JButton("ヘルプ");

	/**
	 * 空白用JLabel
	 */
	private final JLabel jLabelSpace0 = new JLabel("");
	
	/**
	 * 空白用JLabel
	 */
	private final JLabel label = new JLabel("");

	/**
	 * The steps run in a fixed order: components first, then combo items, then settings. The
	 * stored combo selection can only be restored once the items exist, and reading settings also
	 * refreshes which fields are enabled.
	 */
	KMLSaveReferPointKmlDialog(String title, AppMediator appMediator) {
		this.setTitle(title);
		// landcheck親
		this.appMediator = appMediator;
		// コンポーネント初期化など
		try {
			// An exception here is only printed, so the dialog is still built and shown with
			// whatever components were set up before the failure.
			jbInit();
		} catch (Exception e) {
			// とりあえず例外が生じたときにはスタックトレース記録
			e.printStackTrace();
		}
		// コンボボックス　座標系選択肢 その1
		// （ただし平面直角座標系）
		// ixdefen.swing.SwingUtil.initializeComboBoxCoordSystemNumber
		// (JComboBox<String>) でコンボボックスの項目追加
		SwingUtil.initializeComboBoxCoordSystemNumber(
				jComboBoxCoordSystemNumber);
		// 設定読み込み
		updateIni(true, null);
	}

	/**
	 * コンポーネント初期化
	 *
	 * @throws Exception
	 */
	private void jbInit() throws Exception {

		// OK、キャンセルJButton作成
		jButtonOK.setText("OK");
		// These listeners only delegate to the process methods below, which own the isOK flag and
		// dispose the dialog.
		jButtonOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processCancel();
			}
		});

		// Because the dialog is modal, showing it blocks the caller until processOk or
		// processCancel disposes it, so the getters are read only after input ends.
		setModal(true);

		// 設定を保存、設定を開くJButton作成
		jButtonInitSave.setText("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});

		// 中央 設定項目
		// 行、列、横の余白、縦の余白
		jPanelCenter.setLayout(new GridLayout(10, 1, 0, 0));

		
		{
			// 右寄せで文字入力・編集
			// 座標値Xなど
			jTextFieldCoordX.setHorizontalAlignment(SwingConstants.RIGHT);
			// 境界線について、線種、線の太さ、線の色
			jPanelCoordX.setBorder(new TitledBorder(
					UIManager.getBorder("TitledBorder.border"),
					"数学X、測量Y、東西(メートル)", TitledBorder.LEADING
					, TitledBorder.TOP, null, new Color(0, 0, 0)));
			// 行、列、横の余白、縦の余白
			jPanelCoordX.setLayout(new GridLayout(0, 5, 0, 0));
			// A five-column grid holding a single field puts the field in the first cell, about
			// one fifth of the panel width. The Y, Z, shape and mark size rows use the same
			// pattern.
			jPanelCoordX.add(jTextFieldCoordX, null);
			// 追加
			jPanelCenter.add(jPanelCoordX, null);
		}
		{
			// 座標値Yなど
			JPanel jPanel1 = new JPanel();
			// 境界線について、線種、線の太さ、線の色
			jPanel1.setBorder(new TitledBorder(
					UIManager.getBorder("TitledBorder.border"),
					"数学Y、測量X、南北(メートル)",
					TitledBorder.LEADING,
					TitledBorder.TOP,
					null, new Color(0, 0, 0)));
			// 追加
			jPanelCenter.add(jPanel1, null);
			// 行、列、横の余白、縦の余白
			jPanel1.setLayout(new GridLayout(0, 5, 0, 0));
			// 右寄せで文字入力・編集
			jTextFieldCoordY.setHorizontalAlignment(SwingConstants.RIGHT);
			jPanel1.add(jTextFieldCoordY, null);
		}
		{
			// 座標値zなど
			JPanel jPanel1 = new JPanel();
			// 境界線について、線種、線の太さ、線の色
			jPanel1.setBorder(new TitledBorder(
					UIManager.getBorder("TitledBorder.border"),
					"標高(メートル)", TitledBorder.LEADING, TitledBorder.TOP,
					null, new Color(0, 0, 0)));
			// 追加
			jPanelCenter.add(jPanel1, null);
			// 行、列、横の余白、縦の余白
			jPanel1.setLayout(new GridLayout(0, 5, 0, 0));
			// 右寄せで文字入力・編集
			jTextFieldCoordZ.setHorizontalAlignment(SwingConstants.RIGHT);
			jPanel1.add(jTextFieldCoordZ, null);
		}
		{
			// 座標系番号（その1は平面直角座標系など）
			JPanel jPanelCoordSystemNumber = new JPanel();
			// The combo box fills the whole panel through BorderLayout.CENTER, unlike the
			// coordinate fields, which take one grid cell.
			jPanelCoordSystemNumber.setBorder(new TitledBorder(null,
					"平面直角座標系", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			jPanelCenter.add(jPanelCoordSystemNumber, null);
			jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
			jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber,
					BorderLayout.CENTER);
		}
		// 南 下側ボタンなど
		jPanelSouth.add(jButtonOK, null);
		jPanelSouth.add(jButtonCancel, null);
		jPanelSouth.add(jButtonInitSave, null);
		jPanelSouth.add(jButtonInitOpen, null);
		// 中央位置に
		this.getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		// 形態、種類
		jPanelType.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border")
				, "出力形状", TitledBorder.LEADING
				, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// 最初はポイントを選択指定
		jRadioButtonTypePoint.setSelected(true);
		// 文字列  ポイント（マーク）
		jRadioButtonTypePoint.setText("ポイント");
		// Each of the three shape buttons calls updateEnabled, so the size field follows the
		// selection as soon as it changes.
		jRadioButtonTypePoint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonTypeCross.setText("十字");
		jRadioButtonTypeCross.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		// 追加
		jPanelCenter.add(jLabelSpace0);
		// 名称など
		jPanelPlacemarkName.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"),
				"名称", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		// 追加
		jPanelCenter.add(jPanelPlacemarkName);
		// 配置
		jPanelPlacemarkName.setLayout(new BorderLayout());
		// 文字入力・編集
		jTextFieldPlacemarkName.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelPlacemarkName.add(jTextFieldPlacemarkName, BorderLayout.CENTER);
		// 種類、方法の選択肢 ボタングループ指定
		buttonGroupType.add(jRadioButtonTypePoint);
		// The three buttons share buttonGroupType, so selecting one clears the other two; the
		// point button starts selected.
		buttonGroupType.add(jRadioButtonTypeCross);
		// 追加
		jPanelCenter.add(jPanelType);
		buttonGroupType.add(jRadioButtonTypeCube);
		jRadioButtonTypeCube.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		});
		jRadioButtonTypeCube.setText("立方体");
		jPanelType.setLayout(new GridLayout(0, 5, 0, 0));
		jPanelType.add(jRadioButtonTypePoint, null);
		jPanelType.add(jRadioButtonTypeCross, null);
		jPanelType.add(jRadioButtonTypeCube, null);
		// 図形のサイズ
		jPanelMarkSize.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border")
				, "図形のサイズ(平面直角座標系でのメートル)"
				, TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		jPanelCenter.add(jPanelMarkSize);
		jPanelMarkSize.setLayout(new GridLayout(0, 5, 0, 0));
		// 図形のサイズの既定値
		jTextFieldMarkSize.setText("100.0");
		// 右寄せで文字入力・編集
		jTextFieldMarkSize.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelMarkSize.add(jTextFieldMarkSize);
		// label is an empty spacer row, like jLabelSpace0 earlier, separating the shape settings
		// from the file row.
		jPanelCenter.add(label);

		// 保存するKMLファイル
		JPanel jPanelSaveKml = new JPanel();
		// 境界線 線色など
		jPanelSaveKml.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border")
				, "保存するKMLファイル（拡張子は.kmlか.kmz)"
				, TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		// This is the tenth and last component added to jPanelCenter, matching its ten-row grid.
		// Rows appear in add order, so inserting a panel shifts every row below it and needs the
		// row count raised.
		jPanelCenter.add(jPanelSaveKml);
		// 配置
		jPanelSaveKml.setLayout(new BorderLayout());
		// 左寄せで文字入力・編集
		jTextFieldSaveKml.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelSaveKml.add(jTextFieldSaveKml, BorderLayout.CENTER);
		JButton jButtonSelect = new JButton();
		jButtonSelect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The file field itself is handed to DialogSave together with the land frame from
				// appMediator; getSaveKml returns whatever text the field holds afterwards.
				DialogSave.selectSaveKml(true, jTextFieldSaveKml,
						appMediator.getLandFrame());
			}
		});
		jButtonSelect.setText("選択...");
		// 東寄り位置
		jPanelSaveKml.add(jButtonSelect, BorderLayout.EAST);

		// 南位置に
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);

		{
			// ヘルプJButton
			jButtonHelp.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// このダイアログのヘルプ
					DialogHelp.processHelp("KMLSaveReferPointKmlDialog");
				}
			});
			jPanelSouth.add(jButtonHelp);
		}
	}

	/**
	 * 設定更新 読み込みなど
	 *
	 * @param reading 読み込み
	 * @param fileSetting 履歴ファイル参照
	 */
	private void updateIni(boolean reading, File fileSetting) {
		// 初期化ダイアログ
		DialogInit dialogInit = new DialogInit(this.getTitle());
		// 設定読み込み
		if (reading) {
			// A null file selects DialogInit's plain readFile for this dialog's title. A non-null
			// file comes from the open-settings action, and its absolute path is passed along with
			// appMediator's report.
			if (fileSetting == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(fileSetting.getAbsolutePath(),
						appMediator.getLandReport());
			}
		}
		// 座標値
		dialogInit.updateIni(jTextFieldCoordX, "jTextFieldCoordX", reading);
		// The reading flag goes to every call, and the same key strings serve both reading and
		// saving, so a stored value is found again only while its key string stays unchanged.
		dialogInit.updateIni(jTextFieldCoordY, "jTextFieldCoordY", reading);
		dialogInit.updateIni(jTextFieldCoordZ, "jTextFieldCoordZ", reading);
		// 外部座標系番号
		dialogInit.updateIni(jComboBoxCoordSystemNumber,
				"jComboBoxCoordSystemNumber", null, reading);
		dialogInit.updateIni(jTextFieldPlacemarkName, "jTextFieldPlacemarkName",
				reading);
		// Each radio button is stored under its own key; which one ends up selected after reading
		// depends on those stored values together with the ButtonGroup.
		dialogInit.updateIni(jRadioButtonTypePoint, "jRadioButtonTypePoint",
				reading);
		dialogInit.updateIni(jRadioButtonTypeCross, "jRadioButtonTypeCross",
				reading);
		dialogInit.updateIni(jRadioButtonTypeCube, "jRadioButtonTypeCube",
				reading);
		dialogInit.updateIni(jTextFieldMarkSize, "jTextFieldMarkSize", reading);
		dialogInit.updateIni(jTextFieldSaveKml, "jTextFieldSaveKml", reading);
		// 設定保存
		if (!reading) {
			// Saving happens only after every component has been passed to dialogInit, so the
			// written settings cover the whole dialog.
			if (fileSetting == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(fileSetting.getAbsolutePath(),
						appMediator.getLandReport());
			}
		} else {
			// After reading, the size field's enabled state is recomputed because the restored
			// shape selection may differ from the one shown before.
			updateEnabled();
		}
	}

	/**
	 * Enabled機能更新
	 */
	private void updateEnabled() {
		// 十字か立方体のときだけ図形のサイズを入力可能
		jTextFieldMarkSize.setEnabled(jRadioButtonTypeCross.isSelected()
				|| jRadioButtonTypeCube.isSelected());
	}

	/**
	 * データの整合性チェック
	 *
	 * @return 整合性あり
	 */
	private boolean checkValid() {
		// チェック項目なし
		return true;
	}

	/**
	 * 初期化
	 *
	 * @param point 初期点
	 */
	void initialize(Point3d point) {
		// 小数点以下3桁の実数を文字列に置換
		jTextFieldCoordX.setText(Fmt.fmt(point.x, 3));
		// 小数点以下3桁の実数を文字列に置換
		jTextFieldCoordY.setText(Fmt.fmt(point.y, 3));
		// 小数点以下3桁の実数を文字列に置換
		jTextFieldCoordZ.setText(Fmt.fmt(point.z, 3));
		// If this is called after the constructor, the coordinates restored from settings are
		// overwritten by the given point. updateEnabled makes the size field match the current
		// shape, and isOK is cleared so an OK from an earlier showing is not reported again.
		updateEnabled();
		isOK = false;
	}

	/**
	 * ＯＫが押された
	 *
	 * @return ＯＫが押された
	 */
	boolean isOK() {
		// True only when processOk has run since the last initialize or cancel.
		return isOK;
	}

	/**
	 * 数学X、測量Y
	 *
	 * @return 数学X、測量Y
	 */
	double getCoordX() {
		// The raw text goes straight to StringUtil.parseDouble; checkValid accepts everything, so
		// no check happens before this.
		return StringUtil.parseDouble(jTextFieldCoordX.getText());
	}

	/**
	 * 数学Y、測量X
	 *
	 * @return 数学Y、測量X
	 */
	double getCoordY() {
		return StringUtil.parseDouble(jTextFieldCoordY.getText());
	}

	/**
	 * 標高z
	 *
	 * @return 標高z
	 */
	double getCoordZ() {
		return StringUtil.parseDouble(jTextFieldCoordZ.getText());
	}

	/**
	 * 座標系番号（外部座標系番号）
	 *
	 * @return 座標系番号（その1は平面直角座標系）
	 */
	int getCoordSystemNumber() {
		// The combo index is zero-based while the numbers start at 1: the first item gives 1, the
		// fifth gives 5, and no selection (index -1) gives 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 種別（ポイント）が選択されたか
	 *
	 * @return 種別（ポイント）が選択されたか
	 */
	boolean isTypePoint() {
		return jRadioButtonTypePoint.isSelected();
	}

	/**
	 * 種別（十字）が選択されたか
	 *
	 * @return 種別（十字）が選択されたか
	 */
	boolean isTypeCross() {
		return jRadioButtonTypeCross.isSelected();
	}

	/**
	 * 種別（立方体）が選択されたか
	 *
	 * @return 種別（立方体）が選択されたか
	 */
	boolean isTypeCube() {
		return jRadioButtonTypeCube.isSelected();
	}

	/**
	 * 図形のサイズ
	 *
	 * @return 図形のサイズ
	 */
	double getMarkSize() {
		// The size is parsed whatever shape is selected, even while the field is disabled for a
		// point, so the caller decides whether to use it.
		return StringUtil.parseDouble(jTextFieldMarkSize.getText());
	}

	/**
	 * KMLのプレースマーク名
	 *
	 * @return プレースマーク名
	 */
	String getPlacemarkName() {
		String name = jTextFieldPlacemarkName.getText();
		// A null text becomes an empty string, so callers can use the name without a null check.
		if (name == null) {
			return "";
		}
		return name;
	}

	/**
	 * KMLを保存ファイル名
	 *
	 * @return ファイル名
	 */
	String getSaveKml() {
		// The path is returned as typed; no extension check is done here, although the border
		// title asks for .kml or .kmz.
		return jTextFieldSaveKml.getText();
	}

	/**
	 * センタリング
	 *
	 * @param parent 参考フレーム
	 */
	void setLocationToCenter(JFrame parent) {
		// 表示サイズ設定
		Dimension size, sizeParent;
		// The dialog's current size is used, so this should run after the dialog has its final
		// size. Example: parent at (100, 50) sized 800x600 and dialog 400x300 gives (100 + 200, 50
		// + 150) = (300, 200).
		size = getSize();
		sizeParent = parent.getSize();
		Dimension screen = getToolkit().getScreenSize();
		Point ptParent = parent.getLocation();
		ptParent.translate((sizeParent.width - size.width) / 2,
				(sizeParent.height - size.height) / 2);
		// ダイアログが画面を越えないか？
		ptParent.x = Math.max(0, Math.min(ptParent.x, screen.width
				- getSize().width));
		// The clamp keeps the top-left corner on screen: x beyond the screen width minus the
		// dialog width is pulled back, negative x becomes 0, and a dialog wider than the screen is
		// placed at 0. y works the same way.
		ptParent.y = Math.max(0, Math.min(ptParent.y, screen.height
				- getSize().height));
		this.setLocation(ptParent.x, ptParent.y);
	}

	// ////////////////////////////////////////////////
	// イベント
	// ////////////////////////////////////////////////

	/**
	 *　ＯＫ
	 */
	private void processOk() {
		// オブジェクトの妥当性あり？
		if (!checkValid()) {
			// checkValid always returns true, so this return is not taken; a false result would
			// leave the dialog open with nothing saved.
			return;
		}

		// コンポーネントの設定条件を保存
		updateIni(false, null);
		// Settings go to the default store read by the constructor before isOK is set, so the next
		// opening starts with these values even if the caller discards them.
		isOK = true;
		dispose();
	}

	/**
	 *　キャンセル
	 */
	private void processCancel() {
		// Cancel saves no settings, so edits made in this showing are not kept in the default
		// store.
		isOK = false;

		dispose();
	}

	/**
	 *　設定を保存
	 */
	private void processInitSave() {
		// A null from getFileSave changes nothing; otherwise the current fields are saved under
		// that file's path instead of the default store.
		File fileSave = DialogInit.getFileSave(getTitle(), this);
		if (fileSave != null) {
			updateIni(false, fileSave);
		}
	}

	/**
	 *　設定を開く
	 */
	private void processInitOpen() {
		File fileOpen = DialogInit.getFileOpen(getTitle(), this);
		if (fileOpen != null) {
			// Loading a file replaces the field values and refreshes the enabled state through
			// updateIni, but neither closes the dialog nor sets isOK.
			updateIni(true, fileOpen);
		}
	}
}
