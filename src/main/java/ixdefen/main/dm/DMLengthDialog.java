/*
 * Modal dialog that configures the segment check. It covers the target class codes, long-segment
 * listing with optional point insertion, short-segment listing with point and element deletion,
 * steep-segment listing, vertex approximation, and an OK-list CSV. The constructor lays out the
 * components, then loads either a given settings file or the default one through updateIni, which
 * also rebuilds the class-code selection dialog from the per-code element counts. updateEnabled
 * keeps each value field usable only while its checkbox is ticked. OK runs checkValid, saves the
 * settings and sets isOK; the caller then reads the getters.
 */
package ixdefen.main.dm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.ElemSelectDialog;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 線分チェック の ダイアログ
 */
class DMLengthDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;
	/**
	 * Per-class-code element counts that are handed to the class-code selection dialog whenever it
	 * is rebuilt. initialize replaces them so that the next rebuild uses current counts.
	 */
	private int[] count2D;
	private int[] count3D;
	private JFrame jFrame;

	/**
	 * True only after processButtonOk passes checkValid and saves; cleared by initialize and by
	 * Cancel.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	private final TitledBorder titledBorder0 = new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	/**
	 * Holds the chosen target class codes. It is recreated on every settings read and created on
	 * demand by the select button. Until it exists, getPolylineCode returns 0 and checkValid
	 * treats the selection as empty.
	 */
	private ElemSelectDialog elemSelectDialogPolyline;
	private final JButton jButtonSelectPolyline = new JButton("選択...");
	private final JPanel jPanelCodesPolyline = new JPanel();
	private final ButtonGroup buttonGroupCodesPolyline = new ButtonGroup();
	private final JRadioButton jRadioButtonTargetAll = new JRadioButton("すべての面・線");
	private final JRadioButton jRadioButtonTargetSelect = new JRadioButton("分類コードで指定");
	private final JPanel jPanelSection1 = new JPanel();
	private final TitledBorder titledBorder1 = new TitledBorder(null, "長い線分", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxLongSegment = new JCheckBox("長い線分をリストアップする");
	private final JTextField jTextFieldLongSegmentLength = new JTextField();
	private final JPanel jPanelLongSegmentLength = new JPanel();
	private final JLabel jLabelLongSegmentLength = new JLabel("長さ ");
	private final JPanel jPanelLongSegmentLengthValue = new JPanel();
	private final JCheckBox jCheckBoxInsertPoint = new JCheckBox("点を挿入する");
	private final JPanel jPanelSection2 = new JPanel();
	private final TitledBorder titledBorder2 = new TitledBorder(null, "短い線分", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxShortSegment = new JCheckBox("短い線分をリストアップする");
	private final JTextField jTextFieldShortSegmentLength = new JTextField();
	private final JPanel jPanelShortSegmentLength = new JPanel();
	private final JLabel jLabelShortSegmentLength = new JLabel("長さ ");
	private final JPanel jPanelShortSegmentLengthValue = new JPanel();
	private final JCheckBox jCheckBoxDeletePoint = new JCheckBox("面積の狭い線分の点を削除する");
	private final JTextField jTextFieldSmallArea = new JTextField();
	private final JPanel jPanelSmallArea = new JPanel();
	private final JLabel jLabelSmallArea = new JLabel("面積 ");
	private final JCheckBox jCheckBoxDeleteElement = new JCheckBox("短い要素を削除する");
	private final JPanel jPanelSection3 = new JPanel();
	private final TitledBorder titledBorder3 = new TitledBorder(null, "傾斜", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxListupIncline = new JCheckBox("傾斜の大きい線分をリストアップする");
	private final JTextField jTextFieldInclineAngle = new JTextField();
	private final JPanel jPanelInclineAngle = new JPanel();
	private final JLabel jLabelInclineAngle = new JLabel("角度 ");
	private final JPanel jPanelInclineAngleValue = new JPanel();
	private final JPanel jPanelSection4 = new JPanel();
	private final TitledBorder titledBorder4 = new TitledBorder(null, "近似", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JCheckBox jCheckBoxApproximate = new JCheckBox("線分の頂点を近似する");
	private final JTextField jTextFieldApproxDistance = new JTextField();
	private final JPanel jPanelApproxDistance = new JPanel();
	private final JLabel jLabelApproxDistance = new JLabel("距離 ");
	private final JPanel jPanelApproxDistanceValue = new JPanel();
	private final JPanel jPanelSection5 = new JPanel();
	private final TitledBorder titledBorder5 = new TitledBorder(null, "OKリスト", TitledBorder.LEADING, TitledBorder.TOP, null, null);
	private final JTextField jTextFieldOkListCsv = new JTextField();
	private final JButton jButtonOkListCsv = new JButton("指定...");
	private final JPanel jPanelOkListCsv = new JPanel();

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 * @param file iniファイル (null の場合 設定ファイル)
	 * @param jFrame 親フレーム
	 * @param appMediator AppMediator
	 */
	DMLengthDialog(String menuName, int[] count2D, int[] count3D, File file, JFrame jFrame, AppMediator appMediator) {
		// The file goes straight to updateIni, so null loads the default settings file and any
		// other value loads that file.
		setTitle(menuName);
		this.menuName = menuName;
		this.appMediator = appMediator;
		this.count2D = count2D;
		this.count3D = count3D;
		this.jFrame = jFrame;
		try {
			// jbInit must run before updateIni fills the components. Its exceptions are only
			// printed, and pack runs last so the window size fits the loaded values.
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, file);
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
				DialogHelp.processHelp("DMLengthDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// One shared listener is attached to every radio button and checkbox, so any toggle
		// immediately applies the enable rules in updateEnabled.
		java.awt.event.ActionListener listenerEnabled = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabled();
			}
		};
		jRadioButtonTargetAll.addActionListener(listenerEnabled);
		jRadioButtonTargetSelect.addActionListener(listenerEnabled);
		jCheckBoxLongSegment.addActionListener(listenerEnabled);
		jCheckBoxInsertPoint.addActionListener(listenerEnabled);
		jCheckBoxShortSegment.addActionListener(listenerEnabled);
		jCheckBoxDeletePoint.addActionListener(listenerEnabled);
		jCheckBoxDeleteElement.addActionListener(listenerEnabled);
		jCheckBoxListupIncline.addActionListener(listenerEnabled);
		jCheckBoxApproximate.addActionListener(listenerEnabled);
		// Two columns with as many rows as needed. The empty panel fills the cell beside "all", so
		// the select button lines up with the "by class code" radio button.
		jPanelCodesPolyline.setLayout(new GridLayout(0, 2, 0, 0));
		buttonGroupCodesPolyline.add(jRadioButtonTargetAll);
		// The ButtonGroup keeps exactly one of the two radio buttons selected. "All" is the
		// starting choice until updateIni loads a stored one.
		jRadioButtonTargetAll.setSelected(true);
		buttonGroupCodesPolyline.add(jRadioButtonTargetSelect);
		jPanelCodesPolyline.add(jRadioButtonTargetAll);
		jPanelCodesPolyline.add(new JPanel());
		jPanelCodesPolyline.add(jRadioButtonTargetSelect);
		jPanelCodesPolyline.add(jButtonSelectPolyline);
		jButtonSelectPolyline.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				processSelectPolyline();
			}
		});
		jPanelSection0.setBorder(titledBorder0);
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jPanelCodesPolyline);
		jPanelLongSegmentLength.setLayout(new BorderLayout(0, 0));
		jPanelLongSegmentLength.add(jCheckBoxLongSegment, BorderLayout.WEST);
		jPanelLongSegmentLength.add(jLabelLongSegmentLength, BorderLayout.CENTER);
		jPanelLongSegmentLengthValue.setLayout(new BorderLayout(0, 0));
		jPanelLongSegmentLengthValue.add(jTextFieldLongSegmentLength, BorderLayout.CENTER);
		jPanelLongSegmentLengthValue.add(new JLabel(" m以上"), BorderLayout.EAST);
		jPanelLongSegmentLength.add(jPanelLongSegmentLengthValue, BorderLayout.EAST);
		jTextFieldLongSegmentLength.setColumns(8);
		// The defaults set in jbInit (100.0, 0.1, 50.0, 60.0, 0.05) are only starting values;
		// updateIni runs afterwards and can replace them with stored settings.
		jTextFieldLongSegmentLength.setText("100.0");
		jTextFieldLongSegmentLength.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection1.setBorder(titledBorder1);
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelLongSegmentLength);
		jPanelSection1.add(jCheckBoxInsertPoint);
		jPanelShortSegmentLength.setLayout(new BorderLayout(0, 0));
		jPanelShortSegmentLength.add(jCheckBoxShortSegment, BorderLayout.WEST);
		jPanelShortSegmentLength.add(jLabelShortSegmentLength, BorderLayout.CENTER);
		jPanelShortSegmentLengthValue.setLayout(new BorderLayout(0, 0));
		jPanelShortSegmentLengthValue.add(jTextFieldShortSegmentLength, BorderLayout.CENTER);
		jPanelShortSegmentLengthValue.add(new JLabel(" m以下"), BorderLayout.EAST);
		jPanelShortSegmentLength.add(jPanelShortSegmentLengthValue, BorderLayout.EAST);
		jTextFieldShortSegmentLength.setColumns(8);
		jTextFieldShortSegmentLength.setText("0.1");
		jTextFieldShortSegmentLength.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSmallArea.setLayout(new BorderLayout(0, 0));
		jPanelSmallArea.add(jLabelSmallArea, BorderLayout.WEST);
		jPanelSmallArea.add(jTextFieldSmallArea, BorderLayout.CENTER);
		jPanelSmallArea.add(new JLabel(" 平方cm以下"), BorderLayout.EAST);
		jTextFieldSmallArea.setText("50.0");
		jTextFieldSmallArea.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection2.setBorder(titledBorder2);
		jPanelSection2.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection2.add(jPanelShortSegmentLength);
		jPanelSection2.add(jCheckBoxDeletePoint);
		jPanelSection2.add(jPanelSmallArea);
		jPanelSection2.add(jCheckBoxDeleteElement);
		jPanelInclineAngle.setLayout(new BorderLayout(0, 0));
		jPanelInclineAngle.add(jCheckBoxListupIncline, BorderLayout.WEST);
		jPanelInclineAngle.add(jLabelInclineAngle, BorderLayout.CENTER);
		jPanelInclineAngleValue.setLayout(new BorderLayout(0, 0));
		jPanelInclineAngleValue.add(jTextFieldInclineAngle, BorderLayout.CENTER);
		jPanelInclineAngleValue.add(new JLabel(" 度以上"), BorderLayout.EAST);
		jPanelInclineAngle.add(jPanelInclineAngleValue, BorderLayout.EAST);
		jTextFieldInclineAngle.setColumns(8);
		jTextFieldInclineAngle.setText("60.0");
		jTextFieldInclineAngle.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection3.setBorder(titledBorder3);
		jPanelSection3.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection3.add(jPanelInclineAngle);
		jPanelApproxDistance.setLayout(new BorderLayout(0, 0));
		jPanelApproxDistance.add(jCheckBoxApproximate, BorderLayout.WEST);
		jPanelApproxDistance.add(jLabelApproxDistance, BorderLayout.CENTER);
		jPanelApproxDistanceValue.setLayout(new BorderLayout(0, 0));
		jPanelApproxDistanceValue.add(jTextFieldApproxDistance, BorderLayout.CENTER);
		jPanelApproxDistanceValue.add(new JLabel(" m以内"), BorderLayout.EAST);
		jPanelApproxDistance.add(jPanelApproxDistanceValue, BorderLayout.EAST);
		jTextFieldApproxDistance.setColumns(8);
		jTextFieldApproxDistance.setText("0.05");
		jTextFieldApproxDistance.setHorizontalAlignment(SwingConstants.RIGHT);
		jPanelSection4.setBorder(titledBorder4);
		jPanelSection4.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection4.add(jPanelApproxDistance);
		jPanelOkListCsv.setLayout(new BorderLayout(0, 0));
		jPanelOkListCsv.add(new JLabel("OKリストCSV "), BorderLayout.WEST);
		jPanelOkListCsv.add(jTextFieldOkListCsv, BorderLayout.CENTER);
		jPanelOkListCsv.add(jButtonOkListCsv, BorderLayout.EAST);
		jButtonOkListCsv.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtil.selectCheckedListCsvOpen(jTextFieldOkListCsv);
			}
		});
		jPanelSection5.setBorder(titledBorder5);
		jPanelSection5.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection5.add(jPanelOkListCsv);
		// Two equal columns: sections 0, 1 and 5 go on the left, and sections 2, 3 and 4 on the
		// right.
		jPanelCenter.setLayout(new GridLayout(1, 2, 0, 0));
		JPanel jPanelColumn0 = new JPanel();
		jPanelColumn0.setLayout(new BoxLayout(jPanelColumn0, BoxLayout.Y_AXIS));
		// Each section is capped at its preferred height so the BoxLayout does not stretch it, and
		// the glue at the bottom takes up the extra height.
		jPanelSection0.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection0.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection0);
		jPanelSection1.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection1.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection1);
		jPanelSection5.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection5.getPreferredSize().height));
		jPanelColumn0.add(jPanelSection5);
		jPanelColumn0.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn0);
		JPanel jPanelColumn1 = new JPanel();
		jPanelColumn1.setLayout(new BoxLayout(jPanelColumn1, BoxLayout.Y_AXIS));
		jPanelSection2.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection2.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection2);
		jPanelSection3.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection3.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection3);
		jPanelSection4.setMaximumSize(new Dimension(Integer.MAX_VALUE, jPanelSection4.getPreferredSize().height));
		jPanelColumn1.add(jPanelSection4);
		jPanelColumn1.add(Box.createVerticalGlue());
		jPanelCenter.add(jPanelColumn1);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// A new DialogInit is made per call. On read, the file is loaded before the field mapping;
		// on write, the mapping runs first and the save comes last. Both radio buttons are stored
		// under their own keys.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButtonTargetAll, "jRadioButtonTargetAll", isRead);
		dialogInit.updateIni(jRadioButtonTargetSelect, "jRadioButtonTargetSelect", isRead);
		dialogInit.updateIni(jCheckBoxLongSegment, "jCheckBoxLongSegment", isRead);
		dialogInit.updateIni(jTextFieldLongSegmentLength, "jTextFieldLongSegmentLength", isRead);
		dialogInit.updateIni(jCheckBoxInsertPoint, "jCheckBoxInsertPoint", isRead);
		dialogInit.updateIni(jCheckBoxShortSegment, "jCheckBoxShortSegment", isRead);
		dialogInit.updateIni(jTextFieldShortSegmentLength, "jTextFieldShortSegmentLength", isRead);
		dialogInit.updateIni(jCheckBoxDeletePoint, "jCheckBoxDeletePoint", isRead);
		dialogInit.updateIni(jTextFieldSmallArea, "jTextFieldSmallArea", isRead);
		dialogInit.updateIni(jCheckBoxDeleteElement, "jCheckBoxDeleteElement", isRead);
		dialogInit.updateIni(jCheckBoxListupIncline, "jCheckBoxListupIncline", isRead);
		dialogInit.updateIni(jTextFieldInclineAngle, "jTextFieldInclineAngle", isRead);
		dialogInit.updateIni(jCheckBoxApproximate, "jCheckBoxApproximate", isRead);
		dialogInit.updateIni(jTextFieldApproxDistance, "jTextFieldApproxDistance", isRead);
		dialogInit.updateIni(jTextFieldOkListCsv, "jTextFieldOkListCsv", isRead);
		if (isRead) {
			// On read, the stored class-code flags are loaded under DMPolyline, and a new
			// selection dialog replaces any previous one. Opening a settings file therefore
			// discards the in-memory selection in favour of the file's.
			boolean[] selectedPolyline = new boolean[10000];
			dialogInit.updateIni(selectedPolyline, "DMPolyline", true);
			elemSelectDialogPolyline = new ElemSelectDialog(3, getTitle());
			elemSelectDialogPolyline.initialize(count2D, count3D, selectedPolyline, appMediator.isExtendDm());
			elemSelectDialogPolyline.pack();
			updateEnabled();
		} else {
			boolean[] selectedPolyline = new boolean[10000];
			// On write, the class-code flags are stored only when at least one code is selected;
			// with none selected, this key is not written.
			if (getPolylineCode(selectedPolyline) > 0) {
				dialogInit.updateIni(selectedPolyline, "DMPolyline", false);
			}
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * コンポーネントの有効無効を更新する
	 */
	private void updateEnabled() {
		// Each value field follows its own checkbox, and the sub-options follow their parent. The
		// area field needs both short segments and point deletion: with short segments ticked but
		// point deletion unticked, the area field and its label are disabled, while element
		// deletion stays enabled.
		jButtonSelectPolyline.setEnabled(jRadioButtonTargetSelect.isSelected());
		jTextFieldLongSegmentLength.setEnabled(jCheckBoxLongSegment.isSelected());
		jLabelLongSegmentLength.setEnabled(jCheckBoxLongSegment.isSelected());
		jCheckBoxInsertPoint.setEnabled(jCheckBoxLongSegment.isSelected());
		jTextFieldShortSegmentLength.setEnabled(jCheckBoxShortSegment.isSelected());
		jLabelShortSegmentLength.setEnabled(jCheckBoxShortSegment.isSelected());
		jCheckBoxDeletePoint.setEnabled(jCheckBoxShortSegment.isSelected());
		jTextFieldSmallArea.setEnabled(jCheckBoxShortSegment.isSelected() && jCheckBoxDeletePoint.isSelected());
		jLabelSmallArea.setEnabled(jCheckBoxShortSegment.isSelected() && jCheckBoxDeletePoint.isSelected());
		jCheckBoxDeleteElement.setEnabled(jCheckBoxShortSegment.isSelected());
		jTextFieldInclineAngle.setEnabled(jCheckBoxListupIncline.isSelected());
		jLabelInclineAngle.setEnabled(jCheckBoxListupIncline.isSelected());
		jTextFieldApproxDistance.setEnabled(jCheckBoxApproximate.isSelected());
		jLabelApproxDistance.setEnabled(jCheckBoxApproximate.isSelected());
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param count2D 分類コードごとの要素数
	 * @param count3D 分類コードごとの要素数
	 */
	void initialize(int[] count2D, int[] count3D) {
		// Only the counts are replaced here; the selection dialog is rebuilt with them the next
		// time the select button is pressed. The field values are left as they are.
		isOK = false;
		this.count2D = count2D;
		this.count3D = count3D;
		updateEnabled();
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * すべての面・線 の場合true
	 * @return boolean
	 */
	boolean isTargetAll() {
		return jRadioButtonTargetAll.isSelected();
	}

	/**
	 * 対象 の選択された分類コード (添字が分類コード)
	 * @param selected 選択された分類コードをtrueにする配列
	 * @return int
	 */
	int getPolylineCode(boolean[] selected) {
		// When the selection dialog does not exist yet, 0 is returned and the caller's array is
		// left unchanged.
		if (elemSelectDialogPolyline == null) {
			return 0;
		}
		return elemSelectDialogPolyline.getSelectedCode(selected);
	}

	/**
	 * 長い線分をリストアップする の場合true
	 * @return boolean
	 */
	boolean isLongSegment() {
		return jCheckBoxLongSegment.isSelected();
	}

	/**
	 * 長い線分をリストアップする 長さ
	 * @return double
	 */
	double getLongSegmentLength() {
		// The numeric getters parse the text whether or not the matching checkbox is ticked.
		// checkValid proves a value positive only while its checkbox is ticked, so callers should
		// test, for example, isLongSegment before using this length.
		return StringUtil.parseDouble(jTextFieldLongSegmentLength.getText());
	}

	/**
	 * 点を挿入する の場合true
	 * @return boolean
	 */
	boolean isInsertPoint() {
		return jCheckBoxInsertPoint.isSelected();
	}

	/**
	 * 短い線分をリストアップする の場合true
	 * @return boolean
	 */
	boolean isShortSegment() {
		return jCheckBoxShortSegment.isSelected();
	}

	/**
	 * 短い線分をリストアップする 長さ
	 * @return double
	 */
	double getShortSegmentLength() {
		return StringUtil.parseDouble(jTextFieldShortSegmentLength.getText());
	}

	/**
	 * 面積の狭い線分の点を削除する の場合true
	 * @return boolean
	 */
	boolean isDeletePoint() {
		return jCheckBoxDeletePoint.isSelected();
	}

	/**
	 * 面積
	 * @return double
	 */
	double getSmallArea() {
		return StringUtil.parseDouble(jTextFieldSmallArea.getText());
	}

	/**
	 * 短い要素を削除する の場合true
	 * @return boolean
	 */
	boolean isDeleteElement() {
		return jCheckBoxDeleteElement.isSelected();
	}

	/**
	 * 傾斜の大きい線分をリストアップする の場合true
	 * @return boolean
	 */
	boolean isListupIncline() {
		return jCheckBoxListupIncline.isSelected();
	}

	/**
	 * 傾斜の大きい線分をリストアップする 角度
	 * @return double
	 */
	double getInclineAngle() {
		return StringUtil.parseDouble(jTextFieldInclineAngle.getText());
	}

	/**
	 * 線分の頂点を近似する の場合true
	 * @return boolean
	 */
	boolean isApproximate() {
		return jCheckBoxApproximate.isSelected();
	}

	/**
	 * 線分の頂点を近似する 距離
	 * @return double
	 */
	double getApproxDistance() {
		return StringUtil.parseDouble(jTextFieldApproxDistance.getText());
	}

	/**
	 * OKリストCSV (チェック済みとする項目のCSVファイル、空の場合なし)
	 * @return String
	 */
	String getOkListCsv() {
		// checkValid does not check this path.
		return jTextFieldOkListCsv.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// In select mode, at least one class code is required. A selection dialog that was never
		// created counts as an empty selection.
		if (jRadioButtonTargetSelect.isSelected() && (elemSelectDialogPolyline == null || elemSelectDialogPolyline.getSelectedCount() <= 0)) {
			JOptionPane.showMessageDialog(this, "分類コードが選択されていません", menuName, JOptionPane.WARNING_MESSAGE);
			return false;
		}
		// Each numeric field is validated only while its checkbox is ticked. For example, with
		// long segments unticked, any text in the length field passes.
		if (jCheckBoxLongSegment.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "長い線分をリストアップする 長さ", jTextFieldLongSegmentLength)) {
			return false;
		}
		if (jCheckBoxShortSegment.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "短い線分をリストアップする 長さ", jTextFieldShortSegmentLength)) {
			return false;
		}
		// The area is validated only when both short segments and point deletion are ticked, which
		// matches the rule in updateEnabled.
		if (jCheckBoxShortSegment.isSelected() && jCheckBoxDeletePoint.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "面積", jTextFieldSmallArea)) {
			return false;
		}
		if (jCheckBoxListupIncline.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "傾斜の大きい線分をリストアップする 角度", jTextFieldInclineAngle)) {
			return false;
		}
		if (jCheckBoxApproximate.isSelected() && !SwingUtil.checkPositiveDouble(menuName, "線分の頂点を近似する 距離", jTextFieldApproxDistance)) {
			return false;
		}
		return true;
	}

	/**
	 * 分類コードの選択ボタンの処理 (現在の要素数で一覧を作り直し、選択を引き継ぐ)
	 */
	private void processSelectPolyline() {
		// The current selection is copied out before the rebuild, so ticked codes carry over into
		// a list built from the latest count2D and count3D. On the first use there is nothing to
		// copy, and the list starts empty.
		boolean[] selected = new boolean[10000];
		if (elemSelectDialogPolyline != null) {
			elemSelectDialogPolyline.getSelectedCode(selected);
		} else {
			elemSelectDialogPolyline = new ElemSelectDialog(3, getTitle());
		}
		elemSelectDialogPolyline.initialize(count2D, count3D, selected, appMediator.isExtendDm());
		elemSelectDialogPolyline.pack();

		elemSelectDialogPolyline.setLocationToCenter(appMediator.getLandFrame());
		elemSelectDialogPolyline.setVisible(true);
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Worked example: parent at (0, 0) with size 1000x700 and dialog size 600x500 gives (200,
		// 100). On an 800x600 screen, x is clamped to min(200, 200) = 200 and y to min(100, 100) =
		// 100; a dialog larger than the screen is clamped to 0.
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}

	/**
	 * OKボタンの処理
	 */
	private void processButtonOk() {
		// Validation comes before saving, so rejected input never reaches the default settings
		// file. isOK is set before dispose so the waiting caller sees true.
		if (!checkValid()) {
			return;
		}
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// updateIni is not called, so changes made during this showing are not written to the
		// settings file.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was cancelled, and nothing is written.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a chosen file refills every field and also replaces the class-code selection
		// dialog with one built from the file's flags.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}
}
