/*
 * Modal dialog for a new shapefile that chooses a feature type from a combo box of "code name"
 * strings and a shape type (point, polyline or polygon) from a radio group. The constructor fills
 * the combo box in array order, lays out the components and restores the saved settings. OK saves
 * the settings and sets isOK. The caller then reads getFeatureTypeCode, isPoint and isPolyline.
 * There is no polygon getter, so a polygon choice shows up as both isPoint and isPolyline
 * returning false.
 */
package ixdefen.main.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.StringUtil;

/**
 * 新規 シェープファイル の ダイアログ
 */
class CommonNewFileDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private AppMediator appMediator;

	/**
	 * Only processButtonOk sets this to true; initialize and Cancel reset it.
	 */
	private boolean isOK;
	private JFrame jFrame;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final JComboBox<String> jComboBoxFeatureType = new JComboBox<String>();
	private final JPanel jPanelFeatureType = new JPanel();
	private final JPanel jPanelSection1 = new JPanel();
	private final ButtonGroup buttonGroupShapeType = new ButtonGroup();
	private final JPanel jPanelShapeType = new JPanel();
	private final JRadioButton jRadioButtonPoint = new JRadioButton("ポイント");
	private final JRadioButton jRadioButtonPolyline = new JRadioButton("ポリライン");
	private final JRadioButton jRadioButtonPolygon = new JRadioButton("ポリゴン");

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param featureTypes featureTypes
	 * @param jFrame 親のフレーム
	 * @param appMediator AppMediator
	 */
	CommonNewFileDialog(String menuName, String[] featureTypes, JFrame jFrame, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		// featureTypes must not be null, and the items keep their array order; the combo box is
		// filled before the updateIni read so that a saved selection can be applied to the
		// existing items.
		for (int i = 0; i < featureTypes.length; i++) {
			jComboBoxFeatureType.addItem(featureTypes[i]);
		}
		this.jFrame = jFrame;
		this.appMediator = appMediator;
		try {
			// An exception from jbInit is only printed, and construction continues.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The settings are read after the layout and the combo items exist, and before pack sizes
		// the dialog.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		setModal(true);
		jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonOk();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonCancel();
			}
		});
		jButtonInitSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitSave();
			}
		});
		jButtonInitOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processButtonInitOpen();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("CommonNewFileDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelFeatureType.setLayout(new BorderLayout(0, 0));
		jPanelFeatureType.add(new JLabel("地物型(コード 名前) "), BorderLayout.WEST);
		jPanelFeatureType.add(jComboBoxFeatureType, BorderLayout.CENTER);
		jPanelSection0.setBorder(new TitledBorder(null, "地物型", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelFeatureType);
		jPanelCenter.add(jPanelSection0);
		jPanelShapeType.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupShapeType.add(jRadioButtonPoint);
		jPanelShapeType.add(jRadioButtonPoint);
		buttonGroupShapeType.add(jRadioButtonPolyline);
		jPanelShapeType.add(jRadioButtonPolyline);
		// Polyline is the starting selection; the group keeps exactly one of the three buttons
		// selected.
		jRadioButtonPolyline.setSelected(true);
		buttonGroupShapeType.add(jRadioButtonPolygon);
		jPanelShapeType.add(jRadioButtonPolygon);
		jPanelSection1.setBorder(new TitledBorder(null, "図形", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jPanelShapeType);
		jPanelCenter.add(jPanelSection1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is created for each call; a null file uses DialogInit's own default
		// file, and a chosen file uses its absolute path.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// The combo box selection is stored under its field name; the extra argument is passed as
		// null.
		dialogInit.updateIni(jComboBoxFeatureType, "jComboBoxFeatureType", null, isRead);
		dialogInit.updateIni(jRadioButtonPoint, "jRadioButtonPoint", isRead);
		dialogInit.updateIni(jRadioButtonPolyline, "jRadioButtonPolyline", isRead);
		dialogInit.updateIni(jRadioButtonPolygon, "jRadioButtonPolygon", isRead);
		// Settings are written only on the save path, after all components have been transferred.
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/** 状態を初期化し、OKフラグをクリアします */
	void initialize() {
		// Only the OK flag is reset; the combo box and radio selections keep their last values.
		isOK = false;
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * ポイント の場合true
	 * @return boolean
	 */
	boolean isPoint() {
		return jRadioButtonPoint.isSelected();
	}

	/**
	 * ポリライン の場合true
	 * @return boolean
	 */
	boolean isPolyline() {
		return jRadioButtonPolyline.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// This always returns true, so OK always saves and closes.
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centering example: a parent at (0,0) sized 1000x800 and a dialog sized 300x200 give
		// (350,300), which is then clamped to the screen.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		if (!checkValid()) {
			return;
		}
		// The settings are saved before isOK is set, so the next time the dialog is built it
		// starts from these choices.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Cancel does not save, and it leaves the component states as they are.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			// Saving to a chosen file leaves isOK unchanged and keeps the dialog open.
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Loading a file overwrites the current combo box and radio selections.
			updateIni(true, file);
		}
	}

	/**
	 * 選択された地物型コード (「コード 名前」の先頭の数値)
	 * @return int
	 */
	int getFeatureTypeCode() {
		// An empty combo box gives a null item, and the method then returns 0.
		String item = (String) jComboBoxFeatureType.getSelectedItem();
		if (item == null) {
			return 0;
		}
		// The leading token is parsed: "12 road" gives "12" and then 12, and an item without a
		// space is parsed whole.
		int space = item.indexOf(' ');
		return StringUtil.parseInt((space < 0) ? item : item.substring(0, space));
	}
}
