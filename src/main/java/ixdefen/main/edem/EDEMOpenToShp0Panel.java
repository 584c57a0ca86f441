/*
 * Builds the accessory panel shown beside the open dialog: a memo field, a switch to convert
 * latitude and longitude to plane rectangular coordinates with a coordinate system combo box, a
 * box-display checkbox and nine point-size radio buttons. The constructor lays out the components,
 * fills the combo box and only then loads the saved values, so the stored combo selection has
 * items to select. updateIni both reads and writes every component through DialogInit. It works
 * against the default ini file or a file the user picks with the save and open buttons. The owning
 * action reads the chosen values through isTransformToXy, getCoordSystemNumber, getPointSize and
 * isShowBox while it converts files.
 */
package ixdefen.main.edem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

/**
 * 「開く」 EDEM形式のファイルを読み，shp形式のファイルへ変換して表示する．計測項目なし．<br>
 * ダイアログあり．<br>
 */
public class EDEMOpenToShp0Panel extends JPanel {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	/** メニューアイテムに表示される文字列 */
	private String title;
	/** jFileChooser */
	private JFileChooser jFileChooser;

	/** クラス名（アクション） */
	private String classNameAction;
	/** 警告メッセージ出力 */
	private Reportable reportable;

	/** jFrame */
	private JFrame jFrame;

	// コンポーネントの作成
	/** 座標系の番号 */
	private final JComboBox jComboBoxCoordSystemNumber = new JComboBox();
	/** データを囲む矩形を表示する */
	private final JCheckBox jCheckBoxShowBox = new JCheckBox();
	/** 中央のパネル（縦並び） */
	private final JPanel jPanelCenter = new JPanel();
	/** メモ */
	private final JTextField jTextFieldMemoString = new JTextField();
	/** 緯度経度から平面直角座標へ変換する */
	private final JCheckBox jCheckBoxTransformToXy = new JCheckBox("変換");
	/** 設定を保存 */
	private final JButton jButtonInitSave = new JButton();
	/** 設定を開く */
	private final JButton jButtonInitOpen = new JButton();
	/** メモ */
	private final JPanel jPanelMemoString = new JPanel();
	/** スペース */
	private final JLabel jLabelSpace0 = new JLabel("");
	/** スペース */
	private final JLabel jLabelSpace1 = new JLabel("");

	/** 表示する点のサイズ（ドット） */
	private final JPanel jPanelPointSize = new JPanel();
	/** 1ドット */
	private final JRadioButton jRadioButtonPointSize01 = new JRadioButton("1");
	/** 2ドット */
	private final JRadioButton jRadioButtonPointSize02 = new JRadioButton("2");
	/** 3ドット */
	private final JRadioButton jRadioButtonPointSize03 = new JRadioButton("3");
	/** 4ドット */
	private final JRadioButton jRadioButtonPointSize04 = new JRadioButton("4");
	/** 5ドット */
	private final JRadioButton jRadioButtonPointSize05 = new JRadioButton("5");
	/** 6ドット */
	private final JRadioButton jRadioButtonPointSize06 = new JRadioButton("6");
	/** 7ドット */
	private final JRadioButton jRadioButtonPointSize07 = new JRadioButton("7");
	/** 8ドット */
	private final JRadioButton jRadioButtonPointSize08 = new JRadioButton("8");
	/** 9ドット */
	private final JRadioButton jRadioButtonPointSize09 = new JRadioButton("9");
	/** 表示する点のサイズのボタングループ */
	private final ButtonGroup buttonGroupPointSize = new ButtonGroup();
	/** 座標変換のパネル（横並び） */
	private final JPanel jPanelCoordSystemNumber = new JPanel();
	/** 範囲表示のパネル */
	private final JPanel jPanelShowBox = new JPanel();

	/**
	 * 唯一のコンストラクタ
	 * @param title メニューアイテムに表示される文字列
	 * @param classNameAction クラス名（アクション）
	 * @param directory 読み込むiniファイル（nullなら既定のファイル）
	 * @param jFileChooser ファイルチューザ
	 * @param reportable 警告メッセージ出力
	 */
	public EDEMOpenToShp0Panel(String title, String classNameAction, File directory, JFileChooser jFileChooser, Reportable reportable) {

		// The chooser must be stored before updateIni runs at the end of the constructor, because
		// updateIni passes it to DialogInit.updateIniForOpen.
		this.title = title;
		this.classNameAction = classNameAction;
		this.jFileChooser = jFileChooser;
		this.reportable = reportable;

		// コンポーネントを配置する
		try {
			// A failure while laying out is only printed; construction continues, so the panel may
			// be shown with components missing.
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		// コンボボックスに座標系の番号をセットする
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordSystemNumber);

		// データを囲む矩形を表示する・しないチェックボックスの説明 -start-
		// データを囲む矩形を表示する
		jPanelShowBox.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),"範囲表示",
        		TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		// Added after jbInit, this becomes the sixth and last row of jPanelCenter's six-row grid,
		// below the memo, spacer, coordinate panel, spacer and point-size panel.
		jPanelCenter.add(jPanelShowBox);
		// データを囲む矩形を表示する・しないチェックボックスの説明 -end-

		// iniファイルから設定値を読み込む
		updateIni(true, directory);
	}

	/**
	 * コンポーネントを配置する
	 * @throws Exception 例外
	 */
	private void jbInit() throws Exception {
		// 全体.
		this.setBorder(BorderFactory.createEtchedBorder());
		// The base panel is centred inside this panel with 5-pixel gaps.
		this.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		// ベースのパネルとボタンのパネル
		JPanel jPanelBase = new JPanel();
		jPanelBase.setLayout(new BorderLayout(0, 0));
		JPanel jPanelInit = new JPanel();
		// Saving asks for a file and writes the current values there; the default ini file is
		// written separately by the action when the dialog is approved.
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelInit.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelInit.add(jButtonInitOpen);
		JButton jButtonHelp = new JButton("ヘルプ");
		jPanelInit.add(jButtonHelp);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help key is the panel's own class name.
				DialogHelp.processHelp("EDEMOpenToShp0Panel");
			}
		});

		// The buttons sit at the bottom of the base panel and jPanelCenter fills its centre.
		jPanelBase.add(jPanelInit, BorderLayout.SOUTH);
		this.add(jPanelBase);

		// データを囲む矩形を表示する・しないチェックボックスの説明 -start-
		// データを囲む矩形を表示する
		jPanelShowBox.setLayout(new GridLayout(0, 1, 0, 0));
		jPanelShowBox.add(jCheckBoxShowBox);
		jCheckBoxShowBox.setText("データを囲む矩形を表示する");
		// データを囲む矩形を表示する・しないチェックボックスの説明 -end-

		// データを座標変換する -start-
		jPanelCoordSystemNumber.setBorder(new TitledBorder(null, "十進緯度経度から平面直角座標系へ変換", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCoordSystemNumber.setLayout(new BorderLayout(0, 0));
		jPanelBase.add(jPanelCenter, BorderLayout.CENTER);
		// Six rows match the six components jPanelCenter ends up with. GridLayout derives columns
		// as (components + rows - 1) / rows, so a seventh component would give (7 + 5) / 6 = 2
		// columns instead of a new row.
		jPanelCenter.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelCoordSystemNumber.add(jCheckBoxTransformToXy, BorderLayout.WEST);
		// Conversion starts enabled; the ini read at the end of the constructor may overwrite
		// this.
		jCheckBoxTransformToXy.setSelected(true);
		// Clicking the checkbox enables or disables the combo box through updateEnabled.
		jCheckBoxTransformToXy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// コンポーネントの有効・無効を更新する
				updateEnabled();
			}
		});
		jPanelCenter.add(jPanelMemoString);
		jPanelMemoString.setBorder(new TitledBorder(null, "メモ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelMemoString.setLayout(new GridLayout(1, 0, 0, 0));
		jPanelMemoString.add(jTextFieldMemoString);
		jPanelCenter.add(jLabelSpace0);
		jPanelCoordSystemNumber.add(jComboBoxCoordSystemNumber, BorderLayout.CENTER);
		jPanelCenter.add(jPanelCoordSystemNumber);
		jPanelCenter.add(jLabelSpace1);
		// データを座標変換する -end-

		// 表示する点のサイズ -start-
		jPanelPointSize.setBorder(new TitledBorder(null, "表示する点のサイズ（ドット）", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelPointSize);
		// Zero rows with nine columns lays the nine buttons out in a single row.
		jPanelPointSize.setLayout(new GridLayout(0, 9, 0, 0));

		// 1ドット
		buttonGroupPointSize.add(jRadioButtonPointSize01);
		// Size 1 is the default; the shared ButtonGroup keeps at most one size selected.
		jRadioButtonPointSize01.setSelected(true);
		jPanelPointSize.add(jRadioButtonPointSize01);

		// 2ドット
		buttonGroupPointSize.add(jRadioButtonPointSize02);
		jPanelPointSize.add(jRadioButtonPointSize02);

		// 3ドット
		buttonGroupPointSize.add(jRadioButtonPointSize03);
		jPanelPointSize.add(jRadioButtonPointSize03);

		// 4ドット
		buttonGroupPointSize.add(jRadioButtonPointSize04);
		jPanelPointSize.add(jRadioButtonPointSize04);

		// 5ドット
		buttonGroupPointSize.add(jRadioButtonPointSize05);
		jPanelPointSize.add(jRadioButtonPointSize05);

		// 6ドット
		buttonGroupPointSize.add(jRadioButtonPointSize06);
		jPanelPointSize.add(jRadioButtonPointSize06);

		// 7ドット
		buttonGroupPointSize.add(jRadioButtonPointSize07);
		jPanelPointSize.add(jRadioButtonPointSize07);

		// 8ドット
		buttonGroupPointSize.add(jRadioButtonPointSize08);
		jPanelPointSize.add(jRadioButtonPointSize08);

		// 9ドット
		buttonGroupPointSize.add(jRadioButtonPointSize09);
		jPanelPointSize.add(jRadioButtonPointSize09);
		// 表示する点のサイズ -end-
	}

	/**
	 * jFileChooserをセットする
	 * @param jFileChooser ファイルチューザ
	 */
	public void setJFileChooser(JFileChooser jFileChooser) {
		// The action calls this with the same chooser it passed to the constructor.
		this.jFileChooser = jFileChooser;
	}

	/**
	 * jFrameをセットする
	 * @param jFrame JFrame
	 */
	public void setJFrame(JFrame jFrame) {
		this.jFrame = jFrame;
	}

	/**
	 * iniファイルを読み込み・更新する
	 * @param isRead trueならば読み込み
	 * @param directory 読み書きするiniファイル（nullなら既定のファイル）
	 */
	 public void updateIni(boolean isRead, File directory) {
		// クラス名と説明
		DialogInit dialogInit = new DialogInit(title, classNameAction);

		// iniファイルを読み込む
		if (isRead) {
			// A null path reads the default ini file. Otherwise the file at the given path is
			// read, such as the one chosen in processInitOpen, and problems go to reportable.
			if (directory == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(directory.getAbsolutePath(), reportable);
			}
		}

		// ディレクトリ・ファイルの指定
		dialogInit.updateIniForOpen(jFileChooser, isRead);

		// メモ
		dialogInit.updateIni(jTextFieldMemoString, "jTextFieldMemoString", isRead);

		// 緯度経度から平面直角座標へ変換する
		dialogInit.updateIni(jCheckBoxTransformToXy, "jCheckBoxTransformToXy", isRead);

		// 座標系の番号
		dialogInit.updateIni(jComboBoxCoordSystemNumber, "jComboBoxCoordSystemNumber", null, isRead);

		// 点のサイズ
		dialogInit.updateIni(jRadioButtonPointSize01, "jRadioButtonPointSize01", isRead);
		// Each radio button has its own key, so the ini records nine separate flags rather than
		// one size number.
		dialogInit.updateIni(jRadioButtonPointSize02, "jRadioButtonPointSize02", isRead);
		dialogInit.updateIni(jRadioButtonPointSize03, "jRadioButtonPointSize03", isRead);
		dialogInit.updateIni(jRadioButtonPointSize04, "jRadioButtonPointSize04", isRead);
		dialogInit.updateIni(jRadioButtonPointSize05, "jRadioButtonPointSize05", isRead);
		dialogInit.updateIni(jRadioButtonPointSize06, "jRadioButtonPointSize06", isRead);
		dialogInit.updateIni(jRadioButtonPointSize07, "jRadioButtonPointSize07", isRead);
		dialogInit.updateIni(jRadioButtonPointSize08, "jRadioButtonPointSize08", isRead);
		dialogInit.updateIni(jRadioButtonPointSize09, "jRadioButtonPointSize09", isRead);

		// データを囲む矩形を表示する
		dialogInit.updateIni(jCheckBoxShowBox, "jCheckBoxShowBox", isRead);

		// 書き込み時 -start-
		// iniファイルを書き込む
		if (!isRead) {
			// On write, the values collected above go to the default or given file. On read,
			// updateEnabled runs afterwards because setting the checkbox from code fires no
			// ActionEvent, so the combo box state would otherwise not follow a loaded conversion
			// flag.
			if (directory == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(directory.getAbsolutePath(), reportable);
			}
		} else { // 読み込み時
			// コンポーネントの有効・無効を更新する
			updateEnabled();
		}
	}

	/**
	 * コンポーネントの有効・無効を更新する
	 */
	private void updateEnabled() {
		// 緯度経度から平面直角座標へ変換する
		boolean selected = jCheckBoxTransformToXy.isSelected();

		// 変換するときだけ座標系の番号を選択可とする
		jComboBoxCoordSystemNumber.setEnabled(selected);
	}

	/**
	 * ダイアログの内容を初期化する（何もしない）
	 */
	public void initialize() {
	}

	/**
	 * 設定値が正しいか否かを得る
	 * @return 常にtrue
	 */
	public boolean checkValid() {
		return true;
	}

	/**
	 * 平面直角座標系へ変換するならtrue
	 * @return 平面直角座標系へ変換するならtrue
	 */
	public boolean isTransformToXy() {
		// Queried again for every file processed, so the checkbox state at processing time
		// decides.
		return jCheckBoxTransformToXy.isSelected();
	}

	/**
	 * 座標系の番号を得る（コンボボックスの選択位置 + 1）
	 * @return 座標系の番号
	 */
	public int getCoordSystemNumber() {
		// Items map to numbers by position: index 0 gives 1 and index 8 gives 9; with no selection
		// getSelectedIndex returns -1 and this yields 0.
		return jComboBoxCoordSystemNumber.getSelectedIndex() + 1;
	}

	/**
	 * 表示する点のサイズ（ドット）を得る
	 * @return 表示する点のサイズ（ドット）
	 */
	int getPointSize() {
		// The buttons are tested from 1 to 9 and the first selected one decides the size.
		if (jRadioButtonPointSize01.isSelected()) { // 1ドット
			return 1;
		} else if (jRadioButtonPointSize02.isSelected()) { // 2ドット
			return 2;
		} else if (jRadioButtonPointSize03.isSelected()) { // 3ドット
			return 3;
		} else if (jRadioButtonPointSize04.isSelected()) { // 4ドット
			return 4;
		} else if (jRadioButtonPointSize05.isSelected()) { // 5ドット
			return 5;
		} else if (jRadioButtonPointSize06.isSelected()) { // 6ドット
			return 6;
		} else if (jRadioButtonPointSize07.isSelected()) { // 7ドット
			return 7;
		} else if (jRadioButtonPointSize08.isSelected()) { // 8ドット
			return 8;
		} else if (jRadioButtonPointSize09.isSelected()) { // 9ドット
			return 9;
		} else {
			// With no button selected the case is logged and size 1 is used.
			ErrorLog.println("EDEMOpenToShp0Panel::getPointSize unknown");
			return  1;
		}
	}

	/**
	 * データを囲む矩形を表示するならtrue
	 * @return データを囲む矩形を表示するならtrue
	 */
	public boolean isShowBox() {
		return jCheckBoxShowBox.isSelected();
	}

	/**
	 * 現在の設定値をiniファイルへ保存する
	 */
	private void processInitSave() {
		// ダイアログを表示して保存するファイルを選択する
		File file = DialogInit.getFileSave(title, this);

		// 選択したら
		if (file != null) {
			// 選択したiniファイルへ設定値を書き込む
			updateIni(false, file);
		}
	}

	/**
	 * 選択したファイルから設定値を読み込む
	 */
	private void processInitOpen() {
		// ダイアログを表示して読み込むファイルを選択する
		File file = DialogInit.getFileOpen(title, this);

		// 選択したら
		if (file != null) {
			// 選択したiniファイルから設定値を読み込む
			updateIni(true, file);
		}
	}
}
