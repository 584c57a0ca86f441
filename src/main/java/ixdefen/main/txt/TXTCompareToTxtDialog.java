/*
 * Modal Swing dialog that collects the settings for comparing text files: a base input folder and
 * a reference input folder, the file extension, the character encoding, whether line order
 * matters, how many differing line sets to report, whether to show results in the report panel,
 * and an output folder. The four-argument constructor first builds every control through the
 * no-argument constructor, then loads stored values into them with updateIni(true, ...). OK
 * validates the folders, writes the controls back with updateIni(false, null), sets isOK and
 * disposes the dialog; the package-private getters then expose each choice. The save-settings and
 * open-settings buttons send a chosen file through the same updateIni, so import and export share
 * one list of keys.
 */
package ixdefen.main.txt;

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
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Chk;
import ixdefen.util.EncodingSet;
import ixdefen.util.ErrorLog;
import ixdefen.util.Util;

public class TXTCompareToTxtDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Assigned only by the four-argument constructor; with the no-argument constructor these three
	 * stay null, and the select buttons and updateIni dereference appMediator.
	 */
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Becomes true only in processButtonOk after checkValid passes; it starts false as a field
	 * default and is reset by cancel and initialize.
	 */
	private boolean isOK;

	private final JTextField jTextFieldOpenTxt0 = new JTextField();
	private final JTextField jTextFieldOpenTxt1 = new JTextField();
	private final JRadioButton jRadioButtonReport1 = new JRadioButton("異なる行を1組だけレポート");
	private final JRadioButton jRadioButtonReport2 = new JRadioButton("異なる行を2組だけレポート");
	private final JRadioButton jRadioButtonReport3 = new JRadioButton("異なる行を3組だけレポート");
	/**
	 * Maps to a report count of 0 in getReportCount, which stands for reporting every differing
	 * line.
	 */
	private final JRadioButton jRadioButtonReport0 = new JRadioButton("異なる行を全てレポート");
	private final JCheckBox jCheckBoxOptionReport = new JCheckBox("レポートパネルに表示する");
	private final JTextField jTextFieldSaveTxt = new JTextField();
	private final ButtonGroup buttonGroupExtension = new ButtonGroup();
	/**
	 * The label text is set later in the constructor rather than here, unlike the .csv button.
	 */
	private final JRadioButton jRadioButtonExtensionTxt = new JRadioButton();
	private final JRadioButton jRadioButtonExtensionCsv = new JRadioButton(".csv");
	private final JRadioButton jRadioButtonExtensionXml = new JRadioButton();
	private final ButtonGroup buttonGroupOrder = new ButtonGroup();
	private final JRadioButton jRadioButtonOrderSequence = new JRadioButton("行の順序は同じ");
	private final JPanel jPanelOrder = new JPanel();
	private final JRadioButton jRadioButtonOrderRandam = new JRadioButton("行の順序は問わない");
	private final ButtonGroup buttonGroupCharacterCode = new ButtonGroup();
	private final JRadioButton jRadioButtonEncodingWindows31J = new JRadioButton("Windows-31J(ShiftJIS)");
	private final JRadioButton jRadioButtonEncodingUTF8 = new JRadioButton("UTF8");
	private final JRadioButton jRadioButtonExtensionDm = new JRadioButton(".dm .kih");
	/**
	 * Not final because it is created inside the constructor; it must exist before updateIni runs,
	 * which the constructor order guarantees.
	 */
	private JRadioButton jRadioButtonExtensionPar;

	/**
	 * Create the dialog.
	 */
	public TXTCompareToTxtDialog() {
		// Local group that makes the four report-count buttons mutually exclusive; it is kept only
		// through the buttons' own references.
		ButtonGroup buttonGroup = new ButtonGroup();
		JPanel contentPanel = new JPanel();
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		{
			JPanel panel = new JPanel();
			panel.setBorder(
					new TitledBorder(UIManager.getBorder("TitledBorder.border"), "処理", TitledBorder.LEADING,
							TitledBorder.TOP, null, new Color(0, 0, 0)));
			contentPanel.add(panel, BorderLayout.CENTER);
			panel.setLayout(new GridLayout(0, 1, 0, 0));
			{
				JPanel panelReport = new JPanel();
				panelReport.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "レポートの行数",
						TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				panel.add(panelReport);
				// Four rows, one per report-count button, in the order 1, 2, 3, then all.
				panelReport.setLayout(new GridLayout(4, 1, 0, 0));
				{
					// Default of one differing set, used unless updateIni imports another
					// selection.
					jRadioButtonReport1.setSelected(true);
					panelReport.add(jRadioButtonReport1);
				}
				{
					panelReport.add(jRadioButtonReport2);
				}
				{
					panelReport.add(jRadioButtonReport3);
				}
				{
					buttonGroup.add(jRadioButtonReport1);
					buttonGroup.add(jRadioButtonReport2);
					buttonGroup.add(jRadioButtonReport3);
				}
				{
					panelReport.add(jRadioButtonReport0);
				}
				{
					buttonGroup.add(jRadioButtonReport0);
				}
			}
		}
		{
			JPanel buttonPane = new JPanel();
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						processButtonOk();
					}
				});
				buttonPane.add(okButton);
			}
			{
				JButton cancelButton = new JButton("キャンセル");
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						processButtonCancel();
					}
				});
				buttonPane.add(cancelButton);
			}
			{
				JButton buttonSetteiHozon = new JButton("設定を保存");
				buttonSetteiHozon.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						processButtonInitSave();
					}
				});
				buttonPane.add(buttonSetteiHozon);
			}
			{
				JButton buttonSetteiHiraku = new JButton("設定を開く");
				buttonSetteiHiraku.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						processButtonInitOpen();
					}
				});
				buttonPane.add(buttonSetteiHiraku);
			}
			{
				JButton buttonHelp = new JButton("ヘルプ");
				buttonHelp.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						// The help key is the class name as a literal, so it does not follow a
						// rename of the class.
						DialogHelp.processHelp("TXTCompareToTxtDialog");
					}
				});
				buttonPane.add(buttonHelp);
			}
		}
		{
			JPanel panelNorth = new JPanel();
			contentPanel.add(panelNorth, BorderLayout.NORTH);
			// Six rows: base folder, reference folder, extension, encoding, a blank spacer, and
			// line order.
			panelNorth.setLayout(new GridLayout(6, 0, 0, 0));
			{
				JPanel panelTxt = new JPanel();
				panelNorth.add(panelTxt);
				panelTxt.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "基準のテキストファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				panelTxt.setLayout(new BorderLayout(0, 0));
				{
					jTextFieldOpenTxt0.setHorizontalAlignment(SwingConstants.LEFT);
					panelTxt.add(jTextFieldOpenTxt0, BorderLayout.CENTER);
					jTextFieldOpenTxt0.setColumns(10);
				}
				{
					JButton buttonOpenTxt = new JButton("選択");
					buttonOpenTxt.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							// The chosen path is written into jTextFieldOpenTxt0; the base field
							// passes index 0 and the reference field passes 1.
							DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt0, 0,
									appMediator.getLandFrame());
						}
					});
					panelTxt.add(buttonOpenTxt, BorderLayout.EAST);
				}
			}
			{
				JPanel panelTxt0 = new JPanel();
				panelNorth.add(panelTxt0);
				panelTxt0.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "参照のテキストファイル入力フォルダ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
				panelTxt0.setLayout(new BorderLayout(0, 0));
				{
					jTextFieldOpenTxt1.setHorizontalAlignment(SwingConstants.LEFT);
					jTextFieldOpenTxt1.setColumns(10);
					panelTxt0.add(jTextFieldOpenTxt1, BorderLayout.CENTER);
				}
				{
					JButton buttonOpenTxt = new JButton("選択");
					buttonOpenTxt.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							DialogOpen.selectOpenTxt(false, jTextFieldOpenTxt1, 1,
									appMediator.getLandFrame());
						}
					});
					panelTxt0.add(buttonOpenTxt, BorderLayout.EAST);
				}
			}
			{
				JPanel panelExtension = new JPanel();
				panelExtension.setBorder(new TitledBorder(null, "テキストファイルの拡張子",
						TitledBorder.LEADING, TitledBorder.TOP, null, null));
				panelNorth.add(panelExtension);
				// Five columns so the five extension buttons sit on one row; only one can be
				// selected through buttonGroupExtension.
				panelExtension.setLayout(new GridLayout(0, 5, 0, 0));
				{
					buttonGroupExtension.add(jRadioButtonExtensionTxt);
					jRadioButtonExtensionTxt.setText(".txt");
					jRadioButtonExtensionTxt.setSelected(true);
					panelExtension.add(jRadioButtonExtensionTxt);
				}
				{
					buttonGroupExtension.add(jRadioButtonExtensionCsv);
					panelExtension.add(jRadioButtonExtensionCsv);
				}
				{
					buttonGroupExtension.add(jRadioButtonExtensionXml);
					jRadioButtonExtensionXml.setText(".xml");
					panelExtension.add(jRadioButtonExtensionXml);
				}
				{
					buttonGroupExtension.add(jRadioButtonExtensionDm);
					panelExtension.add(jRadioButtonExtensionDm);
				}
				{
					jRadioButtonExtensionPar = new JRadioButton(".par");
					buttonGroupExtension.add(jRadioButtonExtensionPar);
					panelExtension.add(jRadioButtonExtensionPar);
				}
			}
			{
				JPanel panelCharacterCode = new JPanel();
				panelCharacterCode.setBorder(new TitledBorder(null, "文字コード",
						TitledBorder.LEADING, TitledBorder.TOP, null, null));
				panelNorth.add(panelCharacterCode);
				panelCharacterCode.setLayout(new GridLayout(0, 2, 0, 0));
				{
					buttonGroupCharacterCode.add(jRadioButtonEncodingWindows31J);
					jRadioButtonEncodingWindows31J.setSelected(true);
					panelCharacterCode.add(jRadioButtonEncodingWindows31J);
				}
				{
					buttonGroupCharacterCode.add(jRadioButtonEncodingUTF8);
					panelCharacterCode.add(jRadioButtonEncodingUTF8);
				}
			}
			{
				// Empty label that fills one grid cell as a spacer.
				panelNorth.add(new JLabel(""));
			}
			{
				jPanelOrder.setBorder(
						new TitledBorder(null, "行の順序", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				panelNorth.add(jPanelOrder);
				jPanelOrder.setLayout(new GridLayout(0, 2, 0, 0));
				{
					buttonGroupOrder.add(jRadioButtonOrderSequence);
					jRadioButtonOrderSequence.setSelected(true);
					jPanelOrder.add(jRadioButtonOrderSequence);
				}
				{
					buttonGroupOrder.add(jRadioButtonOrderRandam);
					jPanelOrder.add(jRadioButtonOrderRandam);
				}
			}
		}
		{
			JPanel panelSouth = new JPanel();
			contentPanel.add(panelSouth, BorderLayout.SOUTH);
			// Three rows: a blank spacer, the options panel, and the output folder panel.
			panelSouth.setLayout(new GridLayout(3, 0, 0, 0));
			{
				panelSouth.add(new JLabel(""));
			}
			{
				JPanel panelOptionKihon = new JPanel();
				panelSouth.add(panelOptionKihon);
				panelOptionKihon.setBorder(new TitledBorder(null, "オプション",
						TitledBorder.LEADING, TitledBorder.TOP, null, null));
				panelOptionKihon.setLayout(new GridLayout(1, 0, 0, 0));
				{
					// The report panel option is on by default.
					jCheckBoxOptionReport.setSelected(true);
					panelOptionKihon.add(jCheckBoxOptionReport);
				}
			}
			{
				JPanel panelFolderSaveTxt = new JPanel();
				panelSouth.add(panelFolderSaveTxt);
				panelFolderSaveTxt.setBorder(new TitledBorder(null, "比較結果のテキストファイル出力フォルダ",
						TitledBorder.LEADING, TitledBorder.TOP, null, null));
				panelFolderSaveTxt.setLayout(new BorderLayout());
				{
					jTextFieldSaveTxt.setHorizontalAlignment(SwingConstants.LEFT);
					panelFolderSaveTxt.add(jTextFieldSaveTxt, BorderLayout.CENTER);
				}
				{
					JButton buttonSaveTxt = new JButton();
					buttonSaveTxt.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {
							// Writes the chosen output folder into jTextFieldSaveTxt, which
							// getSaveTxt returns.
							DialogSave.selectSaveTxt(false, jTextFieldSaveTxt, 0,
									appMediator.getLandFrame());
						}
					});
					buttonSaveTxt.setText("選択...");
					panelFolderSaveTxt.add(buttonSaveTxt, BorderLayout.EAST);
				}
			}
		}
	}

	/**
	 * @param menuName
	 * @param classNameAction
	 * @param iniFile           in, nullでないときイニシャライズファイルから 読み込む.
	 * @param appMediator
	 */
	public TXTCompareToTxtDialog(String menuName, String classNameAction, File iniFile,
			AppMediator appMediator) {
		// Must run first so every control exists before updateIni reads or writes it.
		this();
		setTitle(menuName + " --- 「バッチ処理(複数メニュー指定)」対応");

		this.menuName = menuName;
		this.classNameAction = classNameAction;
		this.appMediator = appMediator;
		// Closing the window disposes it without touching isOK, so it stays false unless OK
		// succeeded.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Being modal, setVisible(true) blocks the caller until the dialog is disposed, after
		// which isOK and the getters can be read.
		setModal(true);

		// A null iniFile makes updateIni read the default settings through readFile() with no
		// arguments.
		updateIni(true, iniFile);

		Chk.wrt("TXTCompareToTxtDialog::TXTCompareToTxtDialog menuName=" + menuName);
	}

	/**
	 * With importFlag true, settings are read first and then pushed into the controls; with false,
	 * control values are gathered first and then saved. Reversing either order would apply stale
	 * data or save before collecting values.
	 */
	void updateIni(boolean importFlag, File iniFile) {
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);

		if (importFlag) {
			if (iniFile == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		}

		// Each key equals the field name, so a key changed here no longer matches values already
		// stored under the old key.
		dialogInit.updateIni(jTextFieldOpenTxt0, "jTextFieldOpenTxt0", importFlag);
		dialogInit.updateIni(jTextFieldOpenTxt1, "jTextFieldOpenTxt1", importFlag);
		dialogInit.updateIni(jRadioButtonExtensionTxt, "jRadioButtonExtensionTxt", importFlag);
		dialogInit.updateIni(jRadioButtonExtensionCsv, "jRadioButtonExtensionCsv", importFlag);
		dialogInit.updateIni(jRadioButtonExtensionXml, "jRadioButtonExtensionXml", importFlag);
		dialogInit.updateIni(jRadioButtonExtensionDm, "jRadioButtonExtensionDm", importFlag);
		dialogInit.updateIni(jRadioButtonExtensionPar, "jRadioButtonExtensionPar", importFlag);
		dialogInit.updateIni(jRadioButtonEncodingWindows31J, "jRadioButtonEncodingWindows31J",
				importFlag);
		dialogInit.updateIni(jRadioButtonEncodingUTF8, "jRadioButtonEncodingUTF8", importFlag);
		dialogInit.updateIni(jRadioButtonOrderSequence, "jRadioButtonOrderSequence", importFlag);
		dialogInit.updateIni(jRadioButtonOrderRandam, "jRadioButtonOrderRandam", importFlag);
		dialogInit.updateIni(jRadioButtonReport1, "jRadioButtonReport1", importFlag);
		dialogInit.updateIni(jRadioButtonReport2, "jRadioButtonReport2", importFlag);
		dialogInit.updateIni(jRadioButtonReport3, "jRadioButtonReport3", importFlag);
		dialogInit.updateIni(jRadioButtonReport0, "jRadioButtonReport0", importFlag);
		dialogInit.updateIni(jCheckBoxOptionReport, "jCheckBoxOptionReport", importFlag);
		dialogInit.updateIni(jTextFieldSaveTxt, "jTextFieldSaveTxt", importFlag);

		// Export path; a null file saves to the default location, otherwise to the chosen file
		// with messages going to the land report.
		if (!importFlag) {
			if (iniFile == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(iniFile.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Runs only after an import, because only then can the control states have changed
			// from outside.
			updateEnabled();
		}
	}

	/**
	 * The body is empty, so the call after each import changes nothing.
	 */
	private void updateEnabled() {
	}

	/**
	 * Clears isOK so a reused dialog does not report an earlier OK.
	 */
	void initialize() {
		isOK = false;
	}

	/**
	 * Both folder fields are checked through SwingUtil.checkString with the labels shown, and then
	 * the two paths must differ. Returning false keeps the dialog open.
	 */
	private boolean checkValid() {
		if (!SwingUtil.checkString(menuName, "DMファイル入力フォルダ", jTextFieldOpenTxt0)) {
			return false;
		}
		if (!SwingUtil.checkString(menuName, "DMファイル出力フォルダ", jTextFieldOpenTxt1)) {
			return false;
		}

		// Exact, case-sensitive string comparison: "C:\a" and "C:\a\" count as different here even
		// though they name the same folder.
		if (jTextFieldOpenTxt0.getText().compareTo(jTextFieldOpenTxt1.getText()) == 0) {
			appMediator.showWarningDialog("出力フォルダは入力フォルダとは別にしてください");
			return false;
		}

		return true;
	}

	boolean isOK() {
		return isOK;
	}

	String getOpenTxt0() {
		return jTextFieldOpenTxt0.getText();
	}

	String getOpenTxt1() {
		return jTextFieldOpenTxt1.getText();
	}

	boolean isExtensionTxt() {
		return jRadioButtonExtensionTxt.isSelected();
	}

	boolean isExtensionCsv() {
		return jRadioButtonExtensionCsv.isSelected();
	}

	boolean isExtensionXml() {
		return jRadioButtonExtensionXml.isSelected();
	}

	boolean isExtensionDm() {
		return jRadioButtonExtensionDm.isSelected();
	}

	boolean isExtensionPar() {
		return jRadioButtonExtensionPar.isSelected();
	}

	/**
	 * Returns the constant for the selected radio button; if neither is selected, it logs the case
	 * and falls back to Util.ENCODING_WINDOWS_31J.
	 */
	String getEncoding() {
		if (jRadioButtonEncodingWindows31J.isSelected()) {
			return EncodingSet.ENCODING_WINDOWS_31J;
		}
		if (jRadioButtonEncodingUTF8.isSelected()) {
			return EncodingSet.ENCODING_UTF8;
		}

		ErrorLog.println("TXTCompareToTxtDialog::getEncoding unknown");
		return Util.ENCODING_WINDOWS_31J;
	}

	boolean isOrderSequence() {
		return jRadioButtonOrderSequence.isSelected();
	}

	boolean isOrderRandam() {
		return jRadioButtonOrderRandam.isSelected();
	}

	/**
	 * Checks the all-lines button first, so 0 means report everything; for example, selecting the
	 * two-sets button yields 2. If nothing is selected, it logs the case and also returns 0.
	 */
	int getReportCount() {
		if (jRadioButtonReport0.isSelected()) {
			return 0;
		}
		if (jRadioButtonReport1.isSelected()) {
			return 1;
		}
		if (jRadioButtonReport2.isSelected()) {
			return 2;
		}
		if (jRadioButtonReport3.isSelected()) {
			return 3;
		}
		ErrorLog.println("TXTCompareToTxtDialog::getReportCount unknown");
		return 0;
	}

	boolean isOptionReport() {
		return jCheckBoxOptionReport.isSelected();
	}

	String getSaveTxt() {
		return jTextFieldSaveTxt.getText();
	}

	/**
	 * このダイアログを、指定したフレームの中心に表示する。
	 */
	void setLocationToCenter(JFrame frame) {
		// ダイアログサイズの取得
		Dimension dlgSize = getSize();

		// フレームサイズの取得
		Dimension frmSize = frame.getSize();

		// フレーム画面位置の取得
		Point loc = frame.getLocation();

		// ダイアログ表示位置を算出
		Dimension screenSize = getToolkit().getScreenSize();
		// Centers the dialog on the frame: with the frame at (100,50) sized 800x600 and a 400x300
		// dialog, loc becomes (100+200, 50+150) = (300,200).
		loc.translate((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);
		// Clamps to the screen: on a 1920-wide screen the largest x is 1920-400 = 1520, so 300 is
		// kept. If the dialog is wider than the screen, min goes negative and max pulls x back to
		// 0.
		loc.x = Math.max(0, Math.min(loc.x, screenSize.width - this.getSize().width));
		loc.y = Math.max(0, Math.min(loc.y, screenSize.height - this.getSize().height));

		this.setLocation(loc.x, loc.y);
	}

	/**
	 * O.K.ボタンが押された場合の処理 (保存)
	 */
	private void processButtonOk() {
		// On failure, checkValid has already shown its message, and the dialog stays open for
		// correction.
		if (!checkValid()) {
			return;
		}

		// Saves to the default settings location, so the next dialog for this menu starts with
		// these values.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンが押された場合の処理 (今回の情報はセーブしない)
	 */
	private void processButtonCancel() {
		// Disposes without saving, so the controls' current values are not written to the default
		// settings.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンが押された場合の処理 (コントロールの値をファイルにセーブ)
	 */
	private void processButtonInitSave() {
		// コントロールの値をファイルにセーブ
		File file = DialogInit.getFileSave(menuName, this);
		// A null result means no file was chosen, and nothing is written.
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンが押された場合の処理 (ファイルからコントロールに戻す)
	 */
	private void processButtonInitOpen() {
		// ファイルからコントロールに戻す
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			// Reloads every control from the chosen file and then runs updateEnabled, as on
			// construction.
			updateIni(true, file);
		}
	}
}
