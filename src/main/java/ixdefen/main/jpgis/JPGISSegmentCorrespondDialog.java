/*
 * Gathers settings for a segment-endpoint comparison in a modal dialog. The user picks target and
 * reference JPGIS-XML data sets from the same name list, which holds either the data the
 * application already has open or the .xml files in a chosen folder. The dialog also takes a
 * millimetre distance range, two listing options, a coordinate-system choice for folder files and
 * an OK-list CSV path. The constructor builds the layout and reads saved settings. initialize
 * clears the OK flag and fills both lists, and the radio buttons and the folder button refill
 * them. OK validates, saves the settings (but not the list selections) to the default INI and
 * closes, after which the caller reads isOK and the getters.
 */
package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.LastFolder;
import ixdefen.util.StringUtil;

/**
 * JPGIS-XML 線分一致 の ダイアログ (対象と参照の線分の端点が合致しているかの判定)
 */
class JPGISSegmentCorrespondDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as the name for the settings-file choosers. updateIni and checkValid use getTitle()
	 * instead, which holds the same string because the constructor sets both.
	 */
	private String title;			//タイトル
	private AppMediator appMediator;	//メディエータ

	/**
	 * Reset by initialize and by cancel, and set true only by the OK handler after checkValid
	 * passes.
	 */
	private boolean isOK;			//ＯＫボタンが押されたか？

	//対象
	private JList      jListTarget = new JList();					//対象リスト
	//参照
	private JList      jListRefer  = new JList();					//参照リスト

	//ファイル
	private JFileChooser jFileChooserInput;						//入力フォルダ選択ダイアログ
	/**
	 * Starts checked, and its saved state is restored by updateIni; read by isListupMatch.
	 */
	private JCheckBox    jCheckBoxListupMatch = new JCheckBox();	//一致しているものをリストアップするかのチェックボックス
	/**
	 * Starts checked like the match box. Both may be on at once, since they are independent check
	 * boxes.
	 */
	private JCheckBox    jCheckBoxListupMismatch = new JCheckBox();	//一致していないものをリストアップするかのチェックボックス
	/**
	 * Must parse as a number in checkValid, but no sign check is applied to it.
	 */
	private JTextField   jTextFieldLengthMin = new JTextField();//マッチングの追加条件になる最短距離
	/**
	 * Must pass the positive-number check in checkValid. Nothing compares it against the minimum,
	 * so a maximum below the minimum is accepted.
	 */
	private JTextField   jTextFieldLengthMax = new JTextField();//マッチングを許可する最長距離
	private JPanel jPanelSouth = new JPanel();
	private JButton jButtonOk = new JButton();
	private JButton jButtonCancel = new JButton();
	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelDistance = new JPanel();
	private TitledBorder titledBorderDistance;
	private BorderLayout borderLayout1 = new BorderLayout();
	private JLabel jLabelLengthMaxPre = new JLabel();
	private TitledBorder titledBorderFile;
	private ButtonGroup buttonGroupFile = new ButtonGroup();
	private JPanel jPanelLengthMax = new JPanel();
	private JLabel jLabelLengthMaxPost = new JLabel();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JPanel jPanelLengthMin = new JPanel();
	private JLabel jLabelLengthMinPost = new JLabel();
	private JLabel jLabelLengthMinPre = new JLabel();
	private BorderLayout borderLayout3 = new BorderLayout();
	private JPanel jPanelProcess = new JPanel();
	private TitledBorder titledBorderProcess;
	private JRadioButton jRadioButtonFileOpened = new JRadioButton();
	private JPanel jPanelFile = new JPanel();
	private JPanel jPanelFolder = new JPanel();
	/**
	 * Holds the folder path used only in folder mode. listupFileName reads it directly, so a typed
	 * path is listed only after a radio button or the select button is pressed.
	 */
	private JTextField jTextFieldInput = new JTextField();
	private BorderLayout borderLayout6 = new BorderLayout();
	private JButton jButtonInput = new JButton();
	private JRadioButton jRadioButtonFileFolder = new JRadioButton();
	private JScrollPane jScrollPaneTarget = new JScrollPane();
	private BorderLayout borderLayout5 = new BorderLayout();
	private JPanel jPanelTarget = new JPanel();
	private TitledBorder titledBorderTarget;
	private JLabel jLabelOkListCsv = new JLabel();
	private BorderLayout borderLayout9 = new BorderLayout();
	private JPanel jPanelOkListCsv = new JPanel();
	private JButton jButtonOkListCsv = new JButton();
	private JTextField jTextFieldOkListCsv = new JTextField();
	private JPanel jPanelRefer = new JPanel();
	private JScrollPane jScrollPaneRefer = new JScrollPane();
	private BorderLayout borderLayout7 = new BorderLayout();
	private TitledBorder titledBorderRefer;
	private GridLayout gridLayout1 = new GridLayout();
	private GridLayout gridLayout2 = new GridLayout();
	private JPanel jPanelBottom = new JPanel();
	private JPanel jPanelMiddle = new JPanel();
	private GridLayout gridLayout3 = new GridLayout();
	private BorderLayout borderLayout4 = new BorderLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private JPanel jPanelCoord = new JPanel();
	private JCheckBox jCheckBoxTransform = new JCheckBox("緯度経度を平面直角座標に変換する");	//フォルダのファイルを読むときの変換
	/**
	 * Holds plane-rectangular coordinate-system numbers. getCoordNumber maps the selected index to
	 * a number by adding 1.
	 */
	private JComboBox<String> jComboBoxCoordNumber = new JComboBox<String>();	//平面直角座標系番号
	private JPanel jPanelCoordNumber = new JPanel();

	//コンストラクタ
	JPGISSegmentCorrespondDialog(String title, AppMediator appMediator) {
		//タイトル
		setTitle(title);

		//タイトルを保存
		this.title = title;

		//メディエータを保存
		this.appMediator = appMediator;

		//ダイアログ初期化
		try {
			// jbInit must run before the INI read below, because updateIni uses label texts set
			// here as keys. An exception here is only printed, and the dialog continues with
			// whatever was built.
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		//ＩＮＩファイルから値を設定する
		updateIni(true, null);
	}

	/**
	 * Lays out the file-source choice at the top, the target and reference lists side by side in
	 * the middle, and the distance, listing options and OK-list CSV at the bottom, with the
	 * buttons along the south edge.
	 */
	private void jbInit() throws Exception {
		//処理
		jPanelProcess.add(jCheckBoxListupMismatch, null);
		jPanelProcess.add(jCheckBoxListupMatch, null);
		// The borders are created with empty titles and given their text further down.
		titledBorderDistance = new TitledBorder("");
		titledBorderFile = new TitledBorder("");
		titledBorderProcess = new TitledBorder("");
		titledBorderTarget = new TitledBorder("");
		titledBorderRefer = new TitledBorder("");

		//レイアウトを設定
		getContentPane().setLayout(borderLayout1);

		//ＯＫボタンを配置
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOk_actionPerformed(e);
			}
		});

		//キャンセルボタンを配置
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonCancel_actionPerformed(e);
			}
		});

		//クローズ時にダイアログを破棄
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		//モーダルダイアログに設定
		setModal(true);

		//中央の領域
		jPanelCenter.setLayout(borderLayout4);
		jPanelDistance.setBorder(titledBorderDistance);
		jPanelDistance.setLayout(gridLayout1);
		titledBorderDistance.setTitle("距離");
		jCheckBoxListupMatch.setToolTipText("");
		jCheckBoxListupMatch.setActionCommand("点要素(E5)と点要素(E5)");
		// These defaults, like the distance texts below, apply only until the constructor reads
		// saved INI values.
		jCheckBoxListupMatch.setSelected(true);
		jCheckBoxListupMatch.setText("端点が指定距離内でずれている線分をリストアップする");
		jCheckBoxListupMismatch.setSelected(true);
		jCheckBoxListupMismatch.setText("一致していない線分をリストアップする");
		jLabelLengthMaxPre.setText("点間の最長距離");
		// A fixed preferred size of 50x21 keeps the number fields narrow while the labels take the
		// rest of the row.
		jTextFieldLengthMax.setPreferredSize(new Dimension(50, 21));
		jTextFieldLengthMax.setText("1.0");
		jTextFieldLengthMax.setHorizontalAlignment(JTextField.RIGHT);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		titledBorderFile.setTitle("ファイル");
		jPanelLengthMax.setLayout(borderLayout2);
		jLabelLengthMaxPost.setText("mm以下");
		jPanelLengthMin.setLayout(borderLayout3);
		jLabelLengthMinPost.setText("mm以上");
		jTextFieldLengthMin.setPreferredSize(new Dimension(50, 21));
		jTextFieldLengthMin.setText("0.0");
		jTextFieldLengthMin.setHorizontalAlignment(JTextField.RIGHT);
		jLabelLengthMinPre.setText("点間の最短距離");
		jPanelProcess.setBorder(titledBorderProcess);
		jPanelProcess.setLayout(gridLayout2);
		titledBorderProcess.setTitle("処理");
		jPanelFolder.setLayout(borderLayout6);
		jTextFieldInput.setHorizontalAlignment(JTextField.RIGHT);
		jButtonInput.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonInput_actionPerformed(e);
			}
		});
		jButtonInput.setText("選択...");
		jRadioButtonFileFolder.setText("フォルダ指定");
		jRadioButtonFileFolder.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonFileFolder_actionPerformed(e);
			}
		});
		jPanelFile.setBorder(titledBorderFile);
		jPanelTarget.setLayout(borderLayout5);
		jPanelTarget.setBorder(titledBorderTarget);
		titledBorderTarget.setTitle("対象");
		jLabelOkListCsv.setText("OKリストCSV");
		jPanelOkListCsv.setBorder(BorderFactory.createEtchedBorder());
		jPanelOkListCsv.setLayout(borderLayout9);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOkListCsv_actionPerformed(e);
			}
		});
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jPanelOkListCsv.add(jLabelOkListCsv, BorderLayout.WEST);
		jButtonOkListCsv.setText("指定...");
		jTextFieldOkListCsv.setHorizontalAlignment(JTextField.RIGHT);
		jPanelRefer.setBorder(titledBorderRefer);
		jPanelRefer.setLayout(borderLayout7);
		titledBorderRefer.setTitle("参照");
		// A two-row, one-column grid puts the minimum-distance row above the maximum-distance row,
		// in add order.
		gridLayout1.setColumns(1);
		gridLayout1.setRows(2);
		gridLayout2.setColumns(1);
		gridLayout2.setRows(2);
		jPanelMiddle.setLayout(gridLayout3);
		// The rows stay at the default of 1, so the target and reference panels share one row in
		// two equal columns.
		gridLayout3.setColumns(2);
		// Both radio buttons share one group, so at most one is selected, and the opened-file
		// button starts selected. updateEnabled and listupFileName branch on that choice.
		buttonGroupFile.add(jRadioButtonFileFolder);
		jPanelLengthMin.add(jLabelLengthMinPre, BorderLayout.WEST);
		jPanelLengthMin.add(jTextFieldLengthMin, BorderLayout.CENTER);
		jPanelLengthMin.add(jLabelLengthMinPost, BorderLayout.EAST);
		jPanelLengthMax.add(jLabelLengthMaxPre, BorderLayout.WEST);
		jPanelLengthMax.add(jTextFieldLengthMax, BorderLayout.CENTER);
		jPanelLengthMax.add(jLabelLengthMaxPost, BorderLayout.EAST);
		jPanelDistance.add(jPanelLengthMin, null);
		jPanelDistance.add(jPanelLengthMax, null);
		jPanelFolder.add(jButtonInput, BorderLayout.EAST);
		jPanelFolder.add(jTextFieldInput, BorderLayout.CENTER);
		// Zero rows and one column lets the grid stack any number of children vertically: the two
		// radio buttons, the folder row and the coordinate row.
		jPanelFile.setLayout(new GridLayout(0, 1, 0, 0));
		jRadioButtonFileOpened.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonFileOpened_actionPerformed(e);
			}
		});
		jRadioButtonFileOpened.setText("開いているJPGIS-XMLファイル");
		// This default applies only until the constructor reads the saved radio state.
		jRadioButtonFileOpened.setSelected(true);
		buttonGroupFile.add(jRadioButtonFileOpened);
		jPanelFile.add(jRadioButtonFileOpened);
		jPanelFile.add(jRadioButtonFileFolder);
		jPanelFile.add(jPanelFolder);
		//フォルダのファイルの座標
		jCheckBoxTransform.setSelected(true);
		// The items must exist before updateIni runs, because reading the INI selects one of them.
		SwingUtil.initializeComboBoxCoordSystemNumber(jComboBoxCoordNumber);
		jPanelCoordNumber.setLayout(new BorderLayout(0, 0));
		jPanelCoordNumber.add(new JLabel("平面直角座標系番号 "), BorderLayout.WEST);
		jPanelCoordNumber.add(jComboBoxCoordNumber, BorderLayout.CENTER);
		jPanelCoord.setLayout(new GridLayout(1, 2, 0, 0));
		jPanelCoord.add(jCheckBoxTransform);
		jPanelCoord.add(jPanelCoordNumber);
		jPanelFile.add(jPanelCoord);
		jScrollPaneTarget.setViewportView(jListTarget);
		jScrollPaneRefer.setViewportView(jListRefer);
		// Several targets and references may be selected, and getTarget and getRefer return all of
		// them.
		jListTarget.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListRefer.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jPanelRefer.add(jScrollPaneRefer, BorderLayout.CENTER);
		jPanelTarget.add(jScrollPaneTarget, BorderLayout.CENTER);
		jPanelMiddle.add(jPanelTarget, null);
		jPanelMiddle.add(jPanelRefer, null);
		jPanelBottom.setLayout(new BorderLayout(0, 0));
		jPanelBottom.add(jPanelDistance, BorderLayout.NORTH);
		jPanelBottom.add(jPanelProcess, BorderLayout.CENTER);
		jPanelBottom.add(jPanelOkListCsv, BorderLayout.SOUTH);
		jPanelCenter.add(jPanelFile, BorderLayout.NORTH);
		jPanelCenter.add(jPanelMiddle, BorderLayout.CENTER);
		jPanelCenter.add(jPanelBottom, BorderLayout.SOUTH);
		//フレームに配置
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The help topic is looked up by this fixed string.
				DialogHelp.processHelp("JPGISSegmentCorrespondDialog");
			}
		});
		jPanelSouth.add(jButtonHelp);
	}

	//ＩＮＩファイルとの入出力（flagReadが真なら読み込み、偽なら保存）
	private void updateIni(boolean flagRead, File file) {
		//ダイアログ設定ファイル入出力モデルを生成する
		DialogInit dialogInit = new DialogInit(getTitle());

		//ファイルから読み込むフラグが真の場合は、そのファイルから読み込む
		if (flagRead == true) {
			// A null file reads the default store named by the dialog title; otherwise the chosen
			// path is read.
			if (file == null) {
				dialogInit.readFile();
			}
			else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		//ＩＮＩファイル入出力
		dialogInit.updateIni(jRadioButtonFileOpened, flagRead);
		// Both radio states are stored, and on read both are restored, with the shared button
		// group keeping at most one selected.
		dialogInit.updateIni(jRadioButtonFileFolder, flagRead);
		dialogInit.updateIni(jTextFieldInput, "入力フォルダ", flagRead);
		// The transform flag and coordinate number are stored even in opened-file mode, where they
		// are disabled.
		dialogInit.updateIni(jCheckBoxTransform, flagRead);
		dialogInit.updateIni(jComboBoxCoordNumber, "平面直角座標系番号", null, flagRead);

		// The two listing check boxes are stored without an explicit key string, unlike the text
		// fields.
		dialogInit.updateIni(jCheckBoxListupMatch, flagRead);
		dialogInit.updateIni(jCheckBoxListupMismatch, flagRead);
		// The INI keys for both distance fields are the label texts, so changing a label's wording
		// also changes the key, and previously saved values will no longer be found.
		dialogInit.updateIni(jTextFieldLengthMin, jLabelLengthMinPre.getText(), flagRead);
		dialogInit.updateIni(jTextFieldLengthMax, jLabelLengthMaxPre.getText(), flagRead);

		// The OK-list CSV key is also its label text, so that label's wording must stay stable
		// too.
		dialogInit.updateIni(jTextFieldOkListCsv, jLabelOkListCsv.getText(), flagRead);

		//ファイルから読み込むフラグが真以外の場合は、そのファイルに保存する
		if (flagRead == false) {
			if (file == null) {
				// Only the OK handler calls this with null, so the default store is rewritten only
				// on a valid OK.
				dialogInit.saveFile();
			}
			else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		//ファイルから読み込むフラグが真の場合は、情報の更新を行う
		else {
			// After reading, the radio selection may have changed, so enabled states are
			// recomputed. The file lists are not rebuilt here.
			updateEnabled();
		}
	}

	//情報の更新
	private void updateEnabled() {
		//入力フォルダ
		jTextFieldInput.setEnabled(jRadioButtonFileFolder.isSelected());
		// The folder field, its button, the transform box and the coordinate combo are enabled
		// only in folder mode. Their values are kept when disabled and are still saved.
		jButtonInput.setEnabled(jRadioButtonFileFolder.isSelected());
		jCheckBoxTransform.setEnabled(jRadioButtonFileFolder.isSelected());
		jComboBoxCoordNumber.setEnabled(jRadioButtonFileFolder.isSelected());
	}

	//初期化
	void initialize() {
		//ＯＫボタンは押されていない
		isOK = false;

		//ファイル名を列挙
		listupFileName();
	}

	//ＯＫボタンが押されたか？
	boolean isOK() {
		// Reset to false by initialize and set true only in the OK handler after validation and
		// saving. Cancel and closing the window leave it false.
		return isOK;
	}

	//開いているJPGIS-XMLファイルを使用するか？
	boolean isFileOpened() {
		// When this is false, the caller reads the folder name and the transform settings instead
		// of using open data.
		return jRadioButtonFileOpened.isSelected();
	}

	//フォルダ名
	String getFolderName() {
		// Returns the raw text, with no check that it still names a folder; checkValid only
		// requires it to be non-empty in folder mode.
		return jTextFieldInput.getText();
	}

	//対象
	String[] getTarget() {
		//選択した値の配列を取得
		Object[] objectArray = jListTarget.getSelectedValues();

		//null or 要素数０
		if (objectArray == null || objectArray.length == 0) {
			// No selection returns null, not an empty array. checkValid treats null as nothing
			// selected.
			return null;
		}

		//配列を文字列に変換
		String[] names = new String[objectArray.length];
		// The copy into String[] works because listupFileName only ever puts strings in the lists.
		// Any other element type would make arraycopy throw ArrayStoreException.
		System.arraycopy(objectArray, 0, names, 0, objectArray.length);

		//返値
		return names;
	}

	//参照
	String[] getRefer() {
		//選択した値の配列を取得
		Object[] objectArray = jListRefer.getSelectedValues();

		//null or 要素数０
		if (objectArray == null || objectArray.length == 0) {
			// Mirrors getTarget: null for no selection, otherwise the selected names in list
			// order.
			return null;
		}

		//配列を文字列に変換
		String[] names = new String[objectArray.length];
		System.arraycopy(objectArray, 0, names, 0, objectArray.length);

		//返値
		return names;
	}

	//一致しているものをリストアップするか？
	boolean isListupMatch() {
		// Read by the caller after OK; the setting is not involved in validation.
		return jCheckBoxListupMatch.isSelected();
	}

	//一致しないものをリストアップするか？
	boolean isListupMismatch() {
		return jCheckBoxListupMismatch.isSelected();
	}

	//最短線分長ミリメートル
	double getLengthMinMiliMeter() {
		// The text is parsed again on every call; checkValid has already required it to parse when
		// OK was pressed.
		return StringUtil.parseDouble(jTextFieldLengthMin.getText());
	}

	//最長線分長ミリメートル(0.0除外)
	double getLengthMaxMiliMeter() {
		// Parsed the same way as the minimum, after checkValid has required a positive value.
		return StringUtil.parseDouble(jTextFieldLengthMax.getText());
	}

	//緯度経度を平面直角座標に変換するか？(フォルダのファイルを読むとき)
	boolean isTransform() {
		return jCheckBoxTransform.isSelected();
	}

	//平面直角座標系番号
	int getCoordNumber() {
		// Example: index 8 gives 9. With no selection, getSelectedIndex returns -1, which gives 0.
		return jComboBoxCoordNumber.getSelectedIndex() + 1;
	}

	//フォルダ選択
	private void selectFolder() {
		//ファイル選択ダイアログを生成
		if (jFileChooserInput == null) {
			// The chooser is created once and reused, so later openings start in the folder last
			// browsed from this dialog.
			jFileChooserInput = new JFileChooser();
			// Only folders can be picked, because the listing step needs a directory.
			jFileChooserInput.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			// The same number 200 is used when storing the folder below. Both must match for the
			// last folder to be reused.
			LastFolder.updateCurrentDirectory(jFileChooserInput, 200);
		}

		//フォルダ選択ダイアログからOKボタンが押されなかった場合は、選択を行わず帰る。
		if (jFileChooserInput.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			// Cancelling keeps the previous folder text. The button handler still relists files
			// afterwards.
			return;
		}

		//選択されてファイルを取得
		File folderSelected = jFileChooserInput.getSelectedFile();

		//フォルダが選択されたか確認する（ＯＫボタンを選択したのに選択されていない場合があるかも）
		if (folderSelected == null) {
			// Without a selected folder, the text field is left unchanged.
			return;
		}

		//最後に使用したフォルダの保存
		LastFolder.setFolderName(folderSelected, 200, null);

		//テキストフィールドに設定
		jTextFieldInput.setText(folderSelected.getAbsolutePath());
	}



	//ファイル名を列挙
	private void listupFileName() {
		//ファイル名配列
		String[] fileNames = new String[0];

		//開いているJPGIS-XMLファイル
		if (jRadioButtonFileOpened.isSelected()) {
			//JPGIS-XMLデータを取得
			JPGISData[] jpgisDataArray = appMediator.getJpgisDataArray();

			//配列を設定
			if (jpgisDataArray != null) {
				// Opened mode lists one name per open data set in array order. A null array leaves
				// both lists empty.
				fileNames = new String[jpgisDataArray.length];
				for (int i = 0; i < jpgisDataArray.length; i++) {
					fileNames[i] = jpgisDataArray[i].getFileName();
				}
			}

			Chk.wrt("JPGISSegmentCorrespondDialog::listupFileName open length=" + fileNames.length);
		}
		//フォルダ指定
		else {
			//テキストフィールドの取得
			String inputFolder = jTextFieldInput.getText();

			// An empty folder field, a missing folder or one whose listing fails leaves both lists
			// empty.
			if (inputFolder != null && inputFolder.length() > 0) {
				//フォルダを取得
				File folder = new File(inputFolder);

				//存在し、フォルダの場合
				if (folder.exists() && folder.isDirectory()) {
					//ファイルリストを抽出
					File[] files = folder.listFiles();

					//フォルダからのファイル取得ができなかった場合は、
					//何もしない
					if (files != null) {
						//エクステンションが"xml"のリストを作成
						ArrayList xmlFileList = new ArrayList(files.length);
						// Only regular files whose extension matches "xml" are kept; subfolders
						// are skipped. The order is whatever listFiles returns, with no sorting.
						for (int i = 0; i < files.length; i++) {
							//ファイルの場合のみ
							if (files[i].isFile()) {
								if (StringUtil.isSameExtension(files[i].getName(), "xml")) {
									xmlFileList.add(files[i]);
								}
							}
						}

						//リストアップされたファイル名が存在する場合
						int listLength = xmlFileList.size();
						// With no matching files, fileNames stays the empty array set at the
						// start, so both lists are cleared.
						if (listLength > 0) {
							fileNames = new String[listLength];
							for (int i = 0; i < listLength; i++) {
								File file = (File) xmlFileList.get(i);
								// Only the bare file name is listed. The folder is available
								// separately through getFolderName.
								fileNames[i] = file.getName();
							}
						}
					}
				}
			}

			Chk.wrt("JPGISSegmentCorrespondDialog::listupFileName folder length=" +
					fileNames.length);
		}

		//リストボックスに設定
		jListTarget.setListData(fileNames);
		// Both lists get the same names. Replacing the list data clears any selection, so
		// switching mode or choosing a folder drops earlier target and refer choices.
		jListRefer.setListData(fileNames);
	}

	//OKリストCSV
	String getOkListCsv() {
		return jTextFieldOkListCsv.getText();
	}

	//内容のチェック
	private boolean checkValid() {
		//対象・参照
		String[] target = getTarget();
		// Both selections are read up front, before the folder check, so the messages below follow
		// a fixed order: folder, target, reference, distances, overlap.
		String[] refer = getRefer();

		//入力フォルダ
		if (jRadioButtonFileFolder.isSelected() == true) {
			// The folder text is only required in folder mode.
			if (!SwingUtil.checkString(getTitle(), jRadioButtonFileFolder.getText(),
					jTextFieldInput)) {
				// In opened-file mode the folder text is not checked at all, even if it is empty.
				return false;
			}
		}

		//対象
		if (target == null) {
			// Each failing check shows its own warning and returns at once, so the user sees one
			// message per press.
			JOptionPane.showMessageDialog(this, "対象が選択されていません", getTitle(),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

		//参照
		if (refer == null) {
			JOptionPane.showMessageDialog(this, "参照が選択されていません", getTitle(),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

		//最短・最長線分長
		if (!SwingUtil.checkDouble(getTitle(), jLabelLengthMinPre.getText(), jTextFieldLengthMin)) {
			// The minimum is validated before the maximum, and only the first failing one is
			// reported.
			return false;
		}
		// The minimum only needs to parse as a number, while the maximum must also pass the
		// positive-number check.
		if (!SwingUtil.checkPositiveDouble(getTitle(), jLabelLengthMaxPre.getText(),
				jTextFieldLengthMax)) {
			return false;
		}

		//同じファイルがないかチェック
		for (int i = 0; i < target.length; i++) {
			for (int j = 0; j < refer.length; j++) {
				// Equal names mean the same data set, since both lists come from the same source.
				// Example: targets {a.xml, b.xml} and references {b.xml} stop here with a warning
				// naming b.xml.
				if (target[i].compareTo(refer[j]) == 0) {
					//メッセージ表示
					JOptionPane.showMessageDialog(this,
							"同じJPGIS-XMLデータ" + target[i] + "が選択されています",
							getTitle(), JOptionPane.WARNING_MESSAGE);

					//失敗
					return false;
				}
			}
		}

		// Reaching this point means a non-empty target and reference with no shared name and valid
		// distances, plus a non-empty folder in folder mode.
		return true;
	}



	//ダイアログを親フレームの中央に表示するロケーションを設定する
    //物によっては画面外になることがあるため補正する
    void setLocationToCenter(JFrame parentFrame) {
		//ダイアログ（このフレーム）のサイズを取得
        Dimension thisSize = this.getSize();

		//親フレームのサイズを取得
        Dimension parentSize = parentFrame.getSize();

        //画面サイズを取得
        Dimension screenSize = this.getToolkit().getScreenSize();

        //親フレームのロケーションを取得
        Point parentLocation = parentFrame.getLocation();

		//親フレームの位置から
        //（親フレームサイズ-ダイアログサイズ）/２だけずらす
        parentLocation.translate( (parentSize.width - thisSize.width) / 2,
                                  (parentSize.height - thisSize.height) / 2 );

		//ダイアログがスクリーンの外側に出ないようにする
        parentLocation.x = Math.max(0, Math.min(
            parentLocation.x, screenSize.width - this.getSize().width));
        // Like the x clamp above, this keeps the dialog on screen. Example for x: a screen 1920
        // wide, a dialog 600 wide, and a parent at x=1500 that is 800 wide give 1500+100=1600,
        // clamped to 1920-600=1320. A dialog larger than the screen is pinned to 0. Sizes are read
        // here, so the dialog must already be sized before this call.
        parentLocation.y = Math.max(0, Math.min(
            parentLocation.y, screenSize.height - this.getSize().height));

		//このダイアログの位置を設定する
        this.setLocation(parentLocation.x, parentLocation.y);
    }

	//ＯＫボタン
	private void jButtonOk_actionPerformed(ActionEvent e) {
		//チェックエラーの場合は終了
		if (!checkValid()) {
			// On invalid input the dialog stays open and isOK stays false. Settings are saved to
			// the default INI only after validation passes, before isOK is set and the dialog
			// closed.
			return;
		}

		//ＩＮＩファイルへの書き込み
		updateIni(false, null);

		//ＯＫボタンは押された
		isOK = true;

		//ダイアログは消えていく
		this.dispose();
	}



	//キャンセルボタン
	private void jButtonCancel_actionPerformed(ActionEvent e) {
		//ＯＫボタンは押されていない
		isOK = false;

		//ダイアログは消えていく
		this.dispose();
	}

	//初期化設定の保存ボタン
	private void processInitSave() {
		//ファイル選択
		File file = DialogInit.getFileSave(title, this);
		// A null file means no file was chosen, so nothing is written.
		if (file != null) {
			//ＩＮＩファイルへの書き込み
			updateIni(false, file);
		}
	}

	//初期化設定の読み込みボタン
	private void processInitOpen() {
		//ファイル選択
		File file = DialogInit.getFileOpen(title, this);
		// Loading replaces the field values and then refreshes enabled states.
		if (file != null) {
			//ＩＮＩファイルからの読み込み
			updateIni(true, file);
		}
	}



	//開いているJPGIS-XMLファイルを選択
	private void jRadioButtonFileOpened_actionPerformed(ActionEvent e) {
		//情報の更新
		updateEnabled();

		//ファイル名を列挙
		listupFileName();
	}

	//フォルダ指定を選択
	private void jRadioButtonFileFolder_actionPerformed(ActionEvent e) {
		//情報の更新
		updateEnabled();

		//ファイル名を列挙
		listupFileName();
	}

	//入力フォルダ選択ボタン
	private void jButtonInput_actionPerformed(ActionEvent e) {
		//フォルダ選択
		selectFolder();

		//ファイル名を列挙
		listupFileName();
	}

	//OKリストCSV選択ボタン
	private void jButtonOkListCsv_actionPerformed(ActionEvent e) {
		// The chosen path, if any, ends up in the OK-list field, which is saved under its label
		// text and read by getOkListCsv.
		SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
	}
}
