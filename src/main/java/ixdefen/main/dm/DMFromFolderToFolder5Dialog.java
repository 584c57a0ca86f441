/*
 * Modal Swing dialog that collects settings for converting DM data from an input folder to an
 * output folder, either turning points (E5) and lines (E2) into directions (E6) or the reverse.
 * The two-argument constructor builds the controls through the no-argument constructor, sets the
 * title and mediator, then loads saved values with updateIni, which ends by calling updateEnabled.
 * OK runs checkValid, writes the controls back to the default settings file and sets isOK before
 * disposing, while Cancel only clears isOK. The radio buttons and the class-code checkbox call
 * updateEnabled so only the options for the chosen direction can be edited.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * DMフォルダーからDMフォルダーへの点・線と方向の変換の設定ダイアログ
 */
public class DMFromFolderToFolder5Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private AppMediator appMediator;
	/**
	 * True only after OK passes checkValid; Cancel and initialize set it back to false.
	 */
	private boolean isOK;
	/**
	 * Created on the first call to selectOpenDm and kept, so later calls reuse the same chooser.
	 */
	private JFileChooser jFileChooserOpenDm;
	private final JTextField jTextFieldOpenDm;
	private JFileChooser jFileChooserSaveDm;
	private final JTextField jTextFieldSaveDm;

	/**
	 * Selected in the constructor so the group always starts with one choice; updateIni stores it
	 * under the key "jRadioButtonProcessModifyCount", not its field name.
	 */
	private final JRadioButton jRadioButtonProcessE2E5ToE6 = new JRadioButton("点(E5)と線(E2)を方向(E6)にする");
	private final ButtonGroup buttonGroupProcess = new ButtonGroup();
	private final JRadioButton jRadioButtonProcessE6ToE2E5;
	/**
	 * Length in metres; it is enabled and validated only while jRadioButtonProcessE2E5ToE6 is
	 * selected.
	 */
	private final JTextField jTextFieldDirectionLength;

	/**
	 * Comma-separated class codes; getSpecifyClassCode keeps only integers from 0 to 9999.
	 */
	private final JTextField jTextFieldSpecifyClassCode;
	private final JCheckBox jCheckBoxOverTwoDirection;
	private final JCheckBox jCheckBoxSpecifyClassCode;
	private final JCheckBox jCheckBoxRecoverMisalignment;

	/**
	 * DMフォルダーから点線方向のデータへの設定ダイアログ
	 */
	public DMFromFolderToFolder5Dialog() {
		// Builds the layout only and leaves appMediator null, so the same-folder warning and
		// reading or saving a user-chosen settings file need the two-argument constructor.
		super();

		final JPanel jPanel1 = new JPanel();
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.setLayout(new BorderLayout(0, 0));

		final JPanel jPanelInDm = new JPanel();
		jPanelInDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル入力フォルダ",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanel1.add(jPanelInDm, BorderLayout.NORTH);
		jPanelInDm.setLayout(new BorderLayout(0, 0));

		jTextFieldOpenDm = new JTextField();
		jTextFieldOpenDm.setHorizontalAlignment(SwingConstants.LEFT);
		jPanelInDm.add(jTextFieldOpenDm, BorderLayout.CENTER);
		jTextFieldOpenDm.setColumns(10);

		final JButton jButtonOpenDxf = new JButton("選択");
		jButtonOpenDxf.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				selectOpenDm();
			}
		});
		jPanelInDm.add(jButtonOpenDxf, BorderLayout.EAST);

		final JPanel jPanelProcess = new JPanel();
		jPanelProcess.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanel1.add(jPanelProcess, BorderLayout.CENTER);
		jPanelProcess.setLayout(new BorderLayout(0, 0));

		final JPanel jPanelProcessRadio = new JPanel();
		jPanelProcess.add(jPanelProcessRadio, BorderLayout.NORTH);
		// Two rows with columns computed from the component count, so the two radio buttons stack
		// vertically.
		jPanelProcessRadio.setLayout(new GridLayout(2, 0, 0, 0));

		// Both radio buttons share this group, so selecting one deselects the other.
		buttonGroupProcess.add(jRadioButtonProcessE2E5ToE6);
		jPanelProcessRadio.add(jRadioButtonProcessE2E5ToE6);
		// Each radio button has its own listener because only the clicked button fires an action
		// event, not the one the group deselects.
		jRadioButtonProcessE2E5ToE6.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				updateEnabled();
			}
		});
		jRadioButtonProcessE2E5ToE6.setSelected(true);

		jRadioButtonProcessE6ToE2E5 = new JRadioButton("方向(E6)を点(E5)と線(E2)にする");
		jPanelProcessRadio.add(jRadioButtonProcessE6ToE2E5);
		jRadioButtonProcessE6ToE2E5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				updateEnabled();
			}
		});
		buttonGroupProcess.add(jRadioButtonProcessE6ToE2E5);

		final JPanel jPanelCheck = new JPanel();
		// Added without a constraint, so BorderLayout puts the checkbox panel in the centre under
		// the radio buttons.
		jPanelProcess.add(jPanelCheck);
		// Three rows: the misalignment, two-direction and class-code options.
		jPanelCheck.setLayout(new GridLayout(3, 0, 0, 0));

		final JPanel jPanelMisalignment = new JPanel();
		jPanelCheck.add(jPanelMisalignment);
		jPanelMisalignment.setLayout(new GridLayout(1, 0, 0, 0));

		jCheckBoxRecoverMisalignment = new JCheckBox("線(E2)の始点と点(E5)に座標値の単位程度のずれがある");
		jPanelMisalignment.add(jCheckBoxRecoverMisalignment);

		final JPanel jPanelOverTwoDirection = new JPanel();
		jPanelCheck.add(jPanelOverTwoDirection);
		jPanelOverTwoDirection.setLayout(new GridLayout(1, 0, 0, 0));

		jCheckBoxOverTwoDirection = new JCheckBox("方向を示す線は２本以上が対象");
		jPanelOverTwoDirection.add(jCheckBoxOverTwoDirection);
		jCheckBoxOverTwoDirection.setSelected(true);

		final JPanel jPanelSpecifyClassCode = new JPanel();
		jPanelCheck.add(jPanelSpecifyClassCode);
		jPanelSpecifyClassCode.setLayout(new BorderLayout(0, 0));

		jCheckBoxSpecifyClassCode = new JCheckBox("分類コードを指定する");
		// Toggling this checkbox makes updateEnabled switch the class-code text field on or off.
		jCheckBoxSpecifyClassCode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				updateEnabled();
			}
		});
		jPanelSpecifyClassCode.add(jCheckBoxSpecifyClassCode, BorderLayout.WEST);

		jTextFieldSpecifyClassCode = new JTextField();
		// 分類コード指定のデフォルト値
		jTextFieldSpecifyClassCode.setText("4119,4132,4142");
		jPanelSpecifyClassCode.add(jTextFieldSpecifyClassCode, BorderLayout.CENTER);
		jTextFieldSpecifyClassCode.setColumns(10);

		final JPanel jPanelLineAttribute = new JPanel();
		jPanel1.add(jPanelLineAttribute, BorderLayout.SOUTH);
		jPanelLineAttribute.setLayout(new GridLayout(2, 0, 0, 0));

		final JPanel panelDirectionLength = new JPanel();
		jPanelLineAttribute.add(panelDirectionLength);
		panelDirectionLength.setBorder(new TitledBorder(null, "方向を示す線の長さ(メートル)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Five columns, so the single text field fills one fifth of the row width.
		panelDirectionLength.setLayout(new GridLayout(0, 5, 0, 0));

		jTextFieldDirectionLength = new JTextField();
		jTextFieldDirectionLength.setHorizontalAlignment(SwingConstants.RIGHT);
		// Default 1.0; on OK it must parse as a positive number if points and lines are being
		// turned into directions.
		jTextFieldDirectionLength.setText("1.0");
		panelDirectionLength.add(jTextFieldDirectionLength);
		jTextFieldDirectionLength.setColumns(10);

		final JPanel jPanelOutDm = new JPanel();
		jPanelLineAttribute.add(jPanelOutDm);
		jPanelOutDm.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "DMファイル出力フォルダ",
				TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		jPanelOutDm.setLayout(new BorderLayout(0, 0));

		jTextFieldSaveDm = new JTextField();
		jTextFieldSaveDm.setHorizontalAlignment(SwingConstants.LEFT);
		jTextFieldSaveDm.setColumns(10);
		jPanelOutDm.add(jTextFieldSaveDm, BorderLayout.CENTER);

		final JButton jButtonSaveDm = new JButton("選択");
		jButtonSaveDm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				selectSaveDm();
			}
		});
		jPanelOutDm.add(jButtonSaveDm, BorderLayout.EAST);

		final JPanel jPanel2 = new JPanel();
		getContentPane().add(jPanel2, BorderLayout.SOUTH);
		jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

		final JButton jButtonOk = new JButton("OK");
		jButtonOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				processButtonOk();
			}
		});
		jPanel2.add(jButtonOk);

		final JButton jButtonCancel = new JButton("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				processButtonCancel();
			}
		});
		jPanel2.add(jButtonCancel);

		final JButton jButtonInitSave = new JButton("設定を保存");
		jButtonInitSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				processButtonInitSave();
			}
		});
		jPanel2.add(jButtonInitSave);

		final JButton jButtonInitOpen = new JButton("設定を開く");
		jButtonInitOpen.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				processButtonInitOpen();
			}
		});
		jPanel2.add(jButtonInitOpen);

		final JButton jButtonHelp = new JButton("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent actionEvent) {
				// The help topic is passed as the class name string.
				DialogHelp.processHelp("DMFromFolderToFolder5Dialog");
			}
		});
		jPanel2.add(jButtonHelp);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param title       タイトル
	 * @param appMediator AppMediator
	 */
	public DMFromFolderToFolder5Dialog(final String title, final AppMediator appMediator) {
		// this() creates every control before the title is set; the title must be set before
		// updateIni because DialogInit is constructed from getTitle().
		this();

		super.setTitle(title);
		this.appMediator = appMediator;

		// ×ボタンでの終了処理
		super.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// モーダレス対応では、ModalityType.MODELESSを指定、モーダル対応では初期値のままか、ModalityType.DOCUMENT_MODALを指定
		super.setModal(true);

		// Loads the default settings into the controls once appMediator is assigned, then
		// refreshes enabled states.
		updateIni(true, null);
	}

	/**
	 * 設定項目をレポートする
	 * 
	 * @param reportable Reportable
	 */
	void reportSetting(final Reportable reportable) {
		// Both radio states are always reported; the options after them are reported only for the
		// process that is selected.
		reportable.report(Reportable.REPORT,
				"  " + jRadioButtonProcessE2E5ToE6.getText() + " = " + jRadioButtonProcessE2E5ToE6.isSelected());

		reportable.report(Reportable.REPORT,
				"  " + jRadioButtonProcessE6ToE2E5.getText() + " = " + jRadioButtonProcessE6ToE2E5.isSelected());

		if (jRadioButtonProcessE2E5ToE6.isSelected()) {
			reportable.report(Reportable.REPORT,
					"  " + jCheckBoxRecoverMisalignment.getText() + " = " + jCheckBoxRecoverMisalignment.isSelected());
		}

		if (jRadioButtonProcessE6ToE2E5.isSelected()) {
			reportable.report(Reportable.REPORT,
					"  " + jCheckBoxOverTwoDirection.getText() + " = " + jCheckBoxOverTwoDirection.isSelected());

			reportable.report(Reportable.REPORT,
					"  " + jCheckBoxSpecifyClassCode.getText() + " = " + jCheckBoxSpecifyClassCode.isSelected());
			if (jCheckBoxSpecifyClassCode.isSelected()) {
				// Null when no valid code was entered, in which case only the checkbox line is
				// reported; otherwise each code goes on its own line with a three-space indent.
				final int[] specifyClassCode = getSpecifyClassCode();
				if (specifyClassCode != null) {
					for (int i = 0; i < specifyClassCode.length; i++) {
						reportable.report(Reportable.REPORT, "   " + specifyClassCode[i]);
					}
				}
			}
		}
	}

	/* 設定ファイル */

	/**
	 * 設定項目をファイルと画面で読み書きする。
	 * 
	 * @param readWriteMode true:読込、false:書込
	 * @param file          ファイル(nullで既定の設定ファイルを使用)
	 */
	private void updateIni(final boolean readWriteMode, final File file) {

		// Order matters: when reading, the file is loaded before the controls are copied; when
		// writing, the controls are copied before the file is saved.
		final DialogInit dialogInit = new DialogInit(super.getTitle());
		if (readWriteMode) {
			if (file == null) {
				// 既定の設定ファイルを使用
				dialogInit.readFile();
			} else {
				// ユーザー指定ファイルを使用
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each key links a control to its stored value; renaming a key stops earlier saved values
		// from being read.
		dialogInit.updateIni(jTextFieldOpenDm, "jTextFieldOpenDm", readWriteMode);
		dialogInit.updateIni(jRadioButtonProcessE2E5ToE6, "jRadioButtonProcessModifyCount", readWriteMode);
		dialogInit.updateIni(jRadioButtonProcessE6ToE2E5, "jRadioButtonProcessE6ToE2E5", readWriteMode);
		dialogInit.updateIni(jCheckBoxRecoverMisalignment, "jCheckBoxRecoverMisalignment", readWriteMode);
		dialogInit.updateIni(jCheckBoxOverTwoDirection, "jCheckBoxOverTwoDirection", readWriteMode);
		dialogInit.updateIni(jCheckBoxSpecifyClassCode, "jCheckBoxSpecifyClassCode", readWriteMode);
		dialogInit.updateIni(jTextFieldSpecifyClassCode, "jTextFieldSpecifyClassCode", readWriteMode);
		dialogInit.updateIni(jTextFieldDirectionLength, "jTextFieldDirectionLength", readWriteMode);
		dialogInit.updateIni(jTextFieldSaveDm, "jTextFieldSaveDm", readWriteMode);

		// Saving happens only after all nine controls have been copied into dialogInit.
		if (!readWriteMode) {
			if (file == null) {
				// 既定の設定ファイルに保存
				dialogInit.saveFile();
			} else {
				// ユーザー指定ファイルを保存
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// ファイルから読み込んだ後で有効無効メソッドを呼ぶ
			updateEnabled();
		}

		// 有効無効メソッドを呼ぶ
		updateEnabled();
	}

	/**
	 * 項目の有効無効を設定する
	 */
	private void updateEnabled() {
		// 点と線を方向にする項目
		final boolean isProcessE2E5ToE6 = jRadioButtonProcessE2E5ToE6.isSelected();
		// The misalignment option and the direction length apply only to turning points and lines
		// into directions.
		jCheckBoxRecoverMisalignment.setEnabled(isProcessE2E5ToE6);
		jTextFieldDirectionLength.setEnabled(jRadioButtonProcessE2E5ToE6.isSelected());

		// 方向を点と線にする項目
		final boolean isProcessE6ToE2E5 = jRadioButtonProcessE6ToE2E5.isSelected();
		// The two-direction and class-code options apply only to turning directions into points
		// and lines.
		jCheckBoxOverTwoDirection.setEnabled(isProcessE6ToE2E5);

		jCheckBoxSpecifyClassCode.setEnabled(isProcessE6ToE2E5);
		// 分類コードの指定は、方向を点と線にする処理にのみ関係
		if (isProcessE6ToE2E5 && jCheckBoxSpecifyClassCode.isSelected()) {
			// Example: with E6ToE2E5 selected and the checkbox ticked the field is enabled;
			// switching to E2E5ToE6 disables it even though the checkbox stays ticked.
			jTextFieldSpecifyClassCode.setEnabled(true);
		} else {
			jTextFieldSpecifyClassCode.setEnabled(false);
		}
	}

	/**
	 * ダイアログを初期化する
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * 入力項目を確認する。
	 * 
	 * @return 適切ならtrue
	 */
	private boolean checkValid() {

		// DMファイル入力フォルダチェック
		if (!SwingUtil.checkString(super.getTitle(), "DMファイル入力フォルダ", jTextFieldOpenDm)) {
			// Checks run in order and the first failure returns false, so later checks are skipped
			// and the dialog stays open.
			return false;
		}
		// DMファイル出力フォルダチェック
		if (!SwingUtil.checkString(super.getTitle(), "DMファイル出力フォルダ", jTextFieldSaveDm)) {
			return false;
		}

		// 入力と出力のフォルダが同じなら警告する
		if (jTextFieldOpenDm.getText().compareTo(jTextFieldSaveDm.getText()) == 0) {
			appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
			return false;
		}

		// 方向を示す線の長さチェック
		if (jRadioButtonProcessE2E5ToE6.isSelected()) {
			if (!SwingUtil.checkPositiveDouble(super.getTitle(), "方向を示す線の長さ", jTextFieldDirectionLength)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * OKボタン押下あり
	 * 
	 * @return OKボタン押下あり
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * DMファイル入力フォルダ
	 * 
	 * @return DMファイル入力フォルダ
	 */
	String getOpenDm() {
		return jTextFieldOpenDm.getText();
	}

	/**
	 * 点と線を方向にする
	 * 
	 * @return 点と線を方向にする
	 */
	boolean isProcessE2E5ToE6() {
		return jRadioButtonProcessE2E5ToE6.isSelected();
	}

	/**
	 * 方向を点と線にする
	 * 
	 * @return 方向を点と線にする
	 */
	boolean isProcessE6ToE2E5() {
		return jRadioButtonProcessE6ToE2E5.isSelected();
	}

	/**
	 * 座標値のずれを修正する
	 * 
	 * @return 座標値のずれを修正する
	 */
	boolean isRecoverMisalignment() {
		return jCheckBoxRecoverMisalignment.isSelected();
	}

	/**
	 * 方向を示す線が２本以上
	 * 
	 * @return 方向を示す線が２本以上
	 */
	boolean isOverTwoDirection() {
		return jCheckBoxOverTwoDirection.isSelected();
	}

	/**
	 * 分類コードを指定する
	 * 
	 * @return 分類コードを指定する
	 */
	boolean isSpecifyClassCode() {
		return jCheckBoxSpecifyClassCode.isSelected();
	}

	/**
	 * 指定する分類コード
	 * 
	 * @return 指定する分類コード
	 */
	final int[] getSpecifyClassCode() {
		// Returns null when the checkbox is off, the text is empty, no tokens are found or no
		// token is a code in range.
		if (!jCheckBoxSpecifyClassCode.isSelected()) {
			return null;
		}
		final String specifyClassCodeString = jTextFieldSpecifyClassCode.getText();
		if (specifyClassCodeString == null || specifyClassCodeString.length() == 0) {
			return null;
		}
		final String[] parseString = StringUtil.parseCommaToString(specifyClassCodeString);
		if (parseString == null || parseString.length == 0) {
			return null;
		}
		// First pass counts the valid codes to size the array; the second pass must apply the same
		// test (v >= 10000 equals v > 9999 for ints) or the array indices would not match.
		int length = 0;
		for (int i = 0; i < parseString.length; i++) {
			if (StringUtil.isIntegerNumber(parseString[i])) {
				final int v = StringUtil.parseInt(parseString[i]);
				if (v < 0 || v >= 10000) {
					continue;
				}
				length++;
			}
		}
		if (length == 0) {
			return null;
		}
		// Example: tokens "4119", "-5", "12345", "4132" give a count of 2 and the array [4119,
		// 4132]; input order is kept and duplicates are not removed.
		final int[] classCode = new int[length];
		int index = 0;
		for (int i = 0; i < parseString.length; i++) {
			if (StringUtil.isIntegerNumber(parseString[i])) {
				final int v = StringUtil.parseInt(parseString[i]);
				if (v < 0 || v > 9999) {
					continue;
				}
				classCode[index] = v;
				index++;
			}
		}
		return classCode;
	}

	/**
	 * 方向を示す線の長さ
	 * 
	 * @return 方向を示す線の長さ
	 */
	final double getDirectionLength() {
		// No validation here; a positive value is guaranteed only by checkValid when OK was
		// pressed with E2E5ToE6 selected.
		return StringUtil.parseDouble(jTextFieldDirectionLength.getText());
	}

	/**
	 * DMファイル出力フォルダ
	 * 
	 * @return DMファイル出力フォルダ
	 */
	String getSaveDm() {
		return jTextFieldSaveDm.getText();
	}

	/* 以下、ボタンの処理 */

	/**
	 * DMファイルフォルダを選択する
	 */
	private void selectOpenDm() {
		// The chooser accepts directories only and its start folder comes from LastFolder with
		// index 24; selectSaveDm uses 25 the same way.
		if (jFileChooserOpenDm == null) {
			jFileChooserOpenDm = new JFileChooser();
			jFileChooserOpenDm.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			LastFolder.updateCurrentDirectory(jFileChooserOpenDm, 24);
		}
		final int ret = jFileChooserOpenDm.showOpenDialog(this);
		// Cancelling the chooser leaves the text field and the remembered folder unchanged.
		if (ret != JFileChooser.APPROVE_OPTION) {
			return;
		}
		final File file = jFileChooserOpenDm.getSelectedFile();
		if (file == null) {
			return;
		}
		// The same index 24 used to restore the start folder records the new choice.
		LastFolder.setFolderName(file, 24, "dm");
		jTextFieldOpenDm.setText(file.getAbsolutePath());
	}

	/**
	 * 作成DMファイルフォルダを選択する
	 */
	private void selectSaveDm() {
		// Mirrors selectOpenDm for the output folder, but opens a save dialog and uses index 25.
		if (jFileChooserSaveDm == null) {
			jFileChooserSaveDm = new JFileChooser();
			jFileChooserSaveDm.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			LastFolder.updateCurrentDirectory(jFileChooserSaveDm, 25);
		}
		final int ret = jFileChooserSaveDm.showSaveDialog(this);
		if (ret != JFileChooser.APPROVE_OPTION) {
			return;
		}
		final File file = jFileChooserSaveDm.getSelectedFile();
		if (file == null) {
			return;
		}
		LastFolder.setFolderName(file, 25, "dm");
		jTextFieldSaveDm.setText(file.getAbsolutePath());
	}

	/* 以下、ダイアログの基本処理 */

	/**
	 * ダイアログの位置をフレームの中央にする
	 * 
	 * @param parent フレーム
	 */
	void setLocationToCenter(final JFrame parent) {
		// Centres the dialog over the parent frame, then clamps it to the screen.
		final Dimension dialogSize = getSize();
		final Dimension frameSize = parent.getSize();

		final Dimension screenSize = getToolkit().getScreenSize();

		final Point onScreenCenter = parent.getLocation();
		// Example: frame at (100, 100) sized 800x600 and dialog 400x300 give (100 + 200, 100 +
		// 150) = (300, 250).
		onScreenCenter.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);

		// Clamp: on a 1024-wide screen a 400-wide dialog at x = 700 moves to 624; max with 0 runs
		// last, so a dialog wider than the screen sits at x = 0.
		onScreenCenter.x = Math.max(0, Math.min(onScreenCenter.x, screenSize.width - getSize().width));
		onScreenCenter.y = Math.max(0, Math.min(onScreenCenter.y, screenSize.height - getSize().height));

		setLocation(onScreenCenter.x, onScreenCenter.y);
	}

	/**
	 * OKボタンを処理する
	 */
	private void processButtonOk() {
		// Invalid input keeps the dialog open; the default settings file is written only after
		// validation passes, and before isOK is set and the dialog disposed.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		super.dispose();
	}

	/**
	 * キャンセルボタンを処理する
	 */
	private void processButtonCancel() {
		// Nothing is saved and the controls are not reset, so the getters still return whatever
		// was typed.
		isOK = false;
		super.dispose();
	}

	/**
	 * 初期値保存ボタンを処理する
	 */
	private void processButtonInitSave() {
		// A null file from the chooser means nothing is written; the dialog stays open either way.
		final File file = DialogInit.getFileSave(super.getTitle(), this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 初期値開くボタンを処理する
	 */
	private void processButtonInitOpen() {
		// Reading through updateIni also reruns updateEnabled, so enabled states match the loaded
		// values.
		final File file = DialogInit.getFileOpen(super.getTitle(), this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
