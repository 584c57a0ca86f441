/*
 * Modal dialog that collects the inputs for numbering: three shape choices from the open shape
 * list, one prefecture, the target range, the number strings and start values, the orders for both
 * numbering levels, the digit count, and extra attribute values. Its owning action calls
 * initialize with the open shape names, shows the dialog, then reads isOK and, only when it is
 * true, the many getters, which read or parse the controls' current state on each call. Every
 * control is restored from the default settings file through DialogInit at construction and in
 * initialize, saved on OK, and exchanged with a user-chosen file by the save and open buttons.
 * checkValid enforces the cross-field rules, such as requiring jListSegyouOld only for three
 * prefectures.
 */
package ixdefen.main.forest;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

/**
 * 林班・小班・枝番設定 の ダイアログ
 */
class ForestNumberDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	private String classNameAction;
	private AppMediator appMediator;

	/**
	 * Becomes true only after checkValid passes in processButtonOk; initialize and Cancel set it
	 * back to false.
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
	private final JPanel jPanelSection1 = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JPanel jPanelSection3 = new JPanel();
	/**
	 * One group spans both prefecture rows, so exactly one prefecture is selected across
	 * jPanelPrefecture and jPanelPrefectureB.
	 */
	private final ButtonGroup buttonGroupPrefecture = new ButtonGroup();
	private final JPanel jPanelPrefecture = new JPanel();
	private final JRadioButton jRadioButtonPrefecture05Akita = new JRadioButton("秋田");
	private final JRadioButton jRadioButtonPrefecture06Yamagata = new JRadioButton("山形");
	private final JRadioButton jRadioButtonPrefecture21Gifu = new JRadioButton("岐阜");
	private final JRadioButton jRadioButtonPrefecture30Wakayama = new JRadioButton("和歌山");
	private final JRadioButton jRadioButtonPrefecture34Hiroshima = new JRadioButton("広島");
	private final JRadioButton jRadioButtonPrefecture36Tokushima = new JRadioButton("徳島");
	private final JRadioButton jRadioButtonPrefecture38Ehime = new JRadioButton("愛媛");
	/**
	 * Second row of prefecture buttons; its fields carry a B in their names, but their getters
	 * drop it.
	 */
	private final JPanel jPanelPrefectureB = new JPanel();
	private final JRadioButton jRadioButtonPrefectureB39Kouchi = new JRadioButton("高知");
	private final JRadioButton jRadioButtonPrefectureB41Saga = new JRadioButton("佐賀");
	private final JRadioButton jRadioButtonPrefectureB42Nagasaki = new JRadioButton("長崎");
	private final JRadioButton jRadioButtonPrefectureB43Kumamoto = new JRadioButton("熊本");
	private final JRadioButton jRadioButtonPrefectureB45Miyazaki = new JRadioButton("宮崎");
	private final JRadioButton jRadioButtonPrefectureB46Kagoshima = new JRadioButton("鹿児島");
	private final JPanel jPanelSection4 = new JPanel();
	/**
	 * Whole-shape or by-number target; only the by-number choice makes jTextFieldTargetNumber
	 * required.
	 */
	private final ButtonGroup buttonGroupTarget = new ButtonGroup();
	private final JPanel jPanelTarget = new JPanel();
	private final JRadioButton jRadioButtonTargetWhole = new JRadioButton("小班のシェープ全体");
	private final JRadioButton jRadioButtonTargetPart = new JRadioButton("林班番号で指定");
	/**
	 * Free text in the form shown by its label; it is returned raw and is never parsed in this
	 * dialog.
	 */
	private final JTextField jTextFieldTargetNumber = new JTextField();
	private final JPanel jPanelTargetNumber = new JPanel();
	private final JCheckBox jCheckBoxGroup = new JCheckBox("地籍を団地でまとめる");
	private final JPanel jPanelSection5 = new JPanel();
	private final JTextField jTextFieldRinpanString = new JTextField();
	private final JPanel jPanelRinpanString = new JPanel();
	private final JTextField jTextFieldJunRinpanString = new JTextField();
	private final JPanel jPanelJunRinpanString = new JPanel();
	private final JTextField jTextFieldShouhanString = new JTextField();
	private final JPanel jPanelShouhanString = new JPanel();
	private final JTextField jTextFieldShouhanKigou = new JTextField();
	private final JPanel jPanelShouhanKigou = new JPanel();
	/**
	 * Spelled as it stands; the updateIni key and the getter use the same spelling, so keep them
	 * in step if any of them is renamed.
	 */
	private final JTextField jTextFieldSyohanGropuNumber = new JTextField();
	private final JPanel jPanelSyohanGropuNumber = new JPanel();
	private final JTextField jTextFieldSyohanGroupKana = new JTextField();
	private final JPanel jPanelSyohanGroupKana = new JPanel();
	private final JTextField jTextFieldStartNumber = new JTextField();
	private final JPanel jPanelStartNumber = new JPanel();
	/**
	 * Raw text returned by getSkipNumber; this dialog does not check its format.
	 */
	private final JTextField jTextFieldSkipNumber = new JTextField();
	private final JPanel jPanelSkipNumber = new JPanel();
	private final JPanel jPanelSection6 = new JPanel();
	/**
	 * The four numbering orders are exclusive within this group, with a zone-from-north default.
	 */
	private final ButtonGroup buttonGroupShohanOrder = new ButtonGroup();
	private final JPanel jPanelShohanOrder = new JPanel();
	private final JRadioButton jRadioButtonShohanOrderZoneNorth = new JRadioButton("小班 帯状 北から");
	private final JRadioButton jRadioButtonShohanOrderZoneWest = new JRadioButton("帯状 西から");
	private final JRadioButton jRadioButtonShohanOrderPointNorth = new JRadioButton("点 北から");
	private final JRadioButton jRadioButtonShohanOrderPointWest = new JRadioButton("点 西から");
	private final JTextField jTextFieldStartBranch = new JTextField();
	private final JPanel jPanelStartBranch = new JPanel();
	/**
	 * Branch order has its own group, independent of the numbering order above, with the by-area
	 * order as default.
	 */
	private final ButtonGroup buttonGroupBranchOrder = new ButtonGroup();
	private final JPanel jPanelBranchOrder = new JPanel();
	private final JRadioButton jRadioButtonBranchOrderArea = new JRadioButton("枝番 面積順");
	private final JRadioButton jRadioButtonBranchOrderZoneNorth = new JRadioButton("帯状 北から");
	private final JRadioButton jRadioButtonBranchOrderZoneWest = new JRadioButton("帯状 西から");
	private final JRadioButton jRadioButtonBranchOrderPointNorth = new JRadioButton("点 北から");
	private final JRadioButton jRadioButtonBranchOrderPointWest = new JRadioButton("点 西から");
	/**
	 * Exactly one digit count is selected; two digits is the default.
	 */
	private final ButtonGroup buttonGroupDigit = new ButtonGroup();
	private final JPanel jPanelDigit = new JPanel();
	private final JRadioButton jRadioButtonDigit1 = new JRadioButton("枝番 1桁");
	private final JRadioButton jRadioButtonDigit2 = new JRadioButton("2桁");
	private final JRadioButton jRadioButtonDigit3 = new JRadioButton("3桁");
	private final JRadioButton jRadioButtonDigit4 = new JRadioButton("4桁");
	private final JPanel jPanelSection7 = new JPanel();
	private final JTextField jTextFieldCenterCode = new JTextField();
	private final JPanel jPanelCenterCode = new JPanel();
	private final JTextField jTextFieldPlanDistrict = new JTextField();
	private final JPanel jPanelPlanDistrict = new JPanel();
	private final JTextField jTextFieldCityCode = new JTextField();
	private final JPanel jPanelCityCode = new JPanel();
	private final JTextField jTextFieldUpdateDate = new JTextField();
	private final JPanel jPanelUpdateDate = new JPanel();
	private final JTextField jTextFieldUpdateUser = new JTextField();
	private final JPanel jPanelUpdateUser = new JPanel();
	private final JTextField jTextFieldUpdateReason = new JTextField();
	private final JPanel jPanelUpdateReason = new JPanel();
	/**
	 * All three lists receive the same names in initialize, so each returned index refers to the
	 * same shape array.
	 */
	private final JList<String> jListChiseki = new JList<String>();
	private final JScrollPane jScrollPaneChiseki = new JScrollPane(jListChiseki);
	private final JList<String> jListShouhan = new JList<String>();
	private final JScrollPane jScrollPaneShouhan = new JScrollPane(jListShouhan);
	private final JList<String> jListSegyouOld = new JList<String>();
	private final JScrollPane jScrollPaneSegyouOld = new JScrollPane(jListSegyouOld);

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 * @param appMediator AppMediator
	 */
	ForestNumberDialog(String menuName, AppMediator appMediator) {
		setTitle(menuName);
		this.menuName = menuName;
		this.classNameAction = "ForestNumberAction";
		this.appMediator = appMediator;
		// A failure while building components is only printed, so the dialog can still open with
		// controls missing.
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// The lists are still empty here, so only buttons, check box and text fields take saved
		// values; list selections wait for initialize.
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		setModal(true);
		// Single selection in all three lists makes each index getter return one index, or -1 when
		// nothing is selected.
		jListChiseki.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListChiseki.setVisibleRowCount(4);
		jListShouhan.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListShouhan.setVisibleRowCount(4);
		jListSegyouOld.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListSegyouOld.setVisibleRowCount(4);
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
				DialogHelp.processHelp("ForestNumberDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		// The sections are stacked top to bottom in the order they are added below.
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		jPanelSection0.setBorder(new TitledBorder(null, "地籍のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection0.add(jScrollPaneChiseki);
		jPanelCenter.add(jPanelSection0);
		jPanelSection1.setBorder(new TitledBorder(null, "小班のシェープ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection1.add(jScrollPaneShouhan);
		jPanelCenter.add(jPanelSection1);
		jPanelSection2.setBorder(new TitledBorder(null, "旧施業のシェープ(山形・和歌山・宮崎)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection2.setLayout(new GridLayout(1, 1, 0, 0));
		jPanelSection2.add(jScrollPaneSegyouOld);
		jPanelCenter.add(jPanelSection2);
		jPanelPrefecture.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupPrefecture.add(jRadioButtonPrefecture05Akita);
		jPanelPrefecture.add(jRadioButtonPrefecture05Akita);
		buttonGroupPrefecture.add(jRadioButtonPrefecture06Yamagata);
		jPanelPrefecture.add(jRadioButtonPrefecture06Yamagata);
		buttonGroupPrefecture.add(jRadioButtonPrefecture21Gifu);
		jPanelPrefecture.add(jRadioButtonPrefecture21Gifu);
		buttonGroupPrefecture.add(jRadioButtonPrefecture30Wakayama);
		jPanelPrefecture.add(jRadioButtonPrefecture30Wakayama);
		buttonGroupPrefecture.add(jRadioButtonPrefecture34Hiroshima);
		jPanelPrefecture.add(jRadioButtonPrefecture34Hiroshima);
		buttonGroupPrefecture.add(jRadioButtonPrefecture36Tokushima);
		jPanelPrefecture.add(jRadioButtonPrefecture36Tokushima);
		buttonGroupPrefecture.add(jRadioButtonPrefecture38Ehime);
		jPanelPrefecture.add(jRadioButtonPrefecture38Ehime);
		// The second row is a separate panel but its buttons join buttonGroupPrefecture, so
		// selecting one clears any selection in the first row.
		jPanelPrefectureB.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupPrefecture.add(jRadioButtonPrefectureB39Kouchi);
		jPanelPrefectureB.add(jRadioButtonPrefectureB39Kouchi);
		buttonGroupPrefecture.add(jRadioButtonPrefectureB41Saga);
		jPanelPrefectureB.add(jRadioButtonPrefectureB41Saga);
		buttonGroupPrefecture.add(jRadioButtonPrefectureB42Nagasaki);
		jPanelPrefectureB.add(jRadioButtonPrefectureB42Nagasaki);
		buttonGroupPrefecture.add(jRadioButtonPrefectureB43Kumamoto);
		jPanelPrefectureB.add(jRadioButtonPrefectureB43Kumamoto);
		// Default prefecture until saved settings select another one.
		jRadioButtonPrefectureB43Kumamoto.setSelected(true);
		buttonGroupPrefecture.add(jRadioButtonPrefectureB45Miyazaki);
		jPanelPrefectureB.add(jRadioButtonPrefectureB45Miyazaki);
		buttonGroupPrefecture.add(jRadioButtonPrefectureB46Kagoshima);
		jPanelPrefectureB.add(jRadioButtonPrefectureB46Kagoshima);
		jPanelSection3.setBorder(new TitledBorder(null, "県", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection3.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection3.add(jPanelPrefecture);
		jPanelSection3.add(jPanelPrefectureB);
		jPanelCenter.add(jPanelSection3);
		jPanelTarget.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupTarget.add(jRadioButtonTargetWhole);
		jPanelTarget.add(jRadioButtonTargetWhole);
		// The whole-shape target is the default, so jTextFieldTargetNumber is optional unless the
		// user switches.
		jRadioButtonTargetWhole.setSelected(true);
		buttonGroupTarget.add(jRadioButtonTargetPart);
		jPanelTarget.add(jRadioButtonTargetPart);
		jPanelTargetNumber.setLayout(new BorderLayout(0, 0));
		jPanelTargetNumber.add(new JLabel("林班番号指定(例 12,13-4) "), BorderLayout.WEST);
		jPanelTargetNumber.add(jTextFieldTargetNumber, BorderLayout.CENTER);
		jTextFieldTargetNumber.setText("");
		jPanelSection4.setBorder(new TitledBorder(null, "対象", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows hold the target buttons, the number field and the check box; each fixed-row
		// grid below is sized to its own child count.
		jPanelSection4.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection4.add(jPanelTarget);
		jPanelSection4.add(jPanelTargetNumber);
		jPanelSection4.add(jCheckBoxGroup);
		jPanelCenter.add(jPanelSection4);
		jPanelRinpanString.setLayout(new BorderLayout(0, 0));
		jPanelRinpanString.add(new JLabel("林班 "), BorderLayout.WEST);
		jPanelRinpanString.add(jTextFieldRinpanString, BorderLayout.CENTER);
		jTextFieldRinpanString.setText("");
		jPanelJunRinpanString.setLayout(new BorderLayout(0, 0));
		jPanelJunRinpanString.add(new JLabel("準林班 "), BorderLayout.WEST);
		jPanelJunRinpanString.add(jTextFieldJunRinpanString, BorderLayout.CENTER);
		jTextFieldJunRinpanString.setText("");
		jPanelShouhanString.setLayout(new BorderLayout(0, 0));
		jPanelShouhanString.add(new JLabel("小班 "), BorderLayout.WEST);
		jPanelShouhanString.add(jTextFieldShouhanString, BorderLayout.CENTER);
		jTextFieldShouhanString.setText("");
		jPanelShouhanKigou.setLayout(new BorderLayout(0, 0));
		jPanelShouhanKigou.add(new JLabel("小班記号 "), BorderLayout.WEST);
		jPanelShouhanKigou.add(jTextFieldShouhanKigou, BorderLayout.CENTER);
		jTextFieldShouhanKigou.setText("");
		jPanelSyohanGropuNumber.setLayout(new BorderLayout(0, 0));
		jPanelSyohanGropuNumber.add(new JLabel("小班群の番号 "), BorderLayout.WEST);
		jPanelSyohanGropuNumber.add(jTextFieldSyohanGropuNumber, BorderLayout.CENTER);
		// These start values of 1 hold only until saved settings replace them.
		jTextFieldSyohanGropuNumber.setText("1");
		jPanelSyohanGroupKana.setLayout(new BorderLayout(0, 0));
		jPanelSyohanGroupKana.add(new JLabel("小班群のカナ "), BorderLayout.WEST);
		jPanelSyohanGroupKana.add(jTextFieldSyohanGroupKana, BorderLayout.CENTER);
		jTextFieldSyohanGroupKana.setText("");
		jPanelStartNumber.setLayout(new BorderLayout(0, 0));
		jPanelStartNumber.add(new JLabel("小班の開始番号 "), BorderLayout.WEST);
		jPanelStartNumber.add(jTextFieldStartNumber, BorderLayout.CENTER);
		jTextFieldStartNumber.setText("1");
		jPanelSkipNumber.setLayout(new BorderLayout(0, 0));
		jPanelSkipNumber.add(new JLabel("飛ばす番号(宮崎 カンマ区切り) "), BorderLayout.WEST);
		jPanelSkipNumber.add(jTextFieldSkipNumber, BorderLayout.CENTER);
		jTextFieldSkipNumber.setText("");
		jPanelSection5.setBorder(new TitledBorder(null, "林班・小班", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Eight rows for eight text panels; a ninth panel in a fixed-row GridLayout would add a
		// second column instead of a new row.
		jPanelSection5.setLayout(new GridLayout(8, 1, 0, 0));
		jPanelSection5.add(jPanelRinpanString);
		jPanelSection5.add(jPanelJunRinpanString);
		jPanelSection5.add(jPanelShouhanString);
		jPanelSection5.add(jPanelShouhanKigou);
		jPanelSection5.add(jPanelSyohanGropuNumber);
		jPanelSection5.add(jPanelSyohanGroupKana);
		jPanelSection5.add(jPanelStartNumber);
		jPanelSection5.add(jPanelSkipNumber);
		jPanelCenter.add(jPanelSection5);
		jPanelShohanOrder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupShohanOrder.add(jRadioButtonShohanOrderZoneNorth);
		jPanelShohanOrder.add(jRadioButtonShohanOrderZoneNorth);
		// Default numbering order, which saved settings may change.
		jRadioButtonShohanOrderZoneNorth.setSelected(true);
		buttonGroupShohanOrder.add(jRadioButtonShohanOrderZoneWest);
		jPanelShohanOrder.add(jRadioButtonShohanOrderZoneWest);
		buttonGroupShohanOrder.add(jRadioButtonShohanOrderPointNorth);
		jPanelShohanOrder.add(jRadioButtonShohanOrderPointNorth);
		buttonGroupShohanOrder.add(jRadioButtonShohanOrderPointWest);
		jPanelShohanOrder.add(jRadioButtonShohanOrderPointWest);
		jPanelStartBranch.setLayout(new BorderLayout(0, 0));
		jPanelStartBranch.add(new JLabel("枝番の開始番号 "), BorderLayout.WEST);
		jPanelStartBranch.add(jTextFieldStartBranch, BorderLayout.CENTER);
		// The branch start defaults to 1 and is one of the two fields that checkValid validates as
		// a positive integer.
		jTextFieldStartBranch.setText("1");
		jPanelBranchOrder.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupBranchOrder.add(jRadioButtonBranchOrderArea);
		jPanelBranchOrder.add(jRadioButtonBranchOrderArea);
		jRadioButtonBranchOrderArea.setSelected(true);
		buttonGroupBranchOrder.add(jRadioButtonBranchOrderZoneNorth);
		jPanelBranchOrder.add(jRadioButtonBranchOrderZoneNorth);
		buttonGroupBranchOrder.add(jRadioButtonBranchOrderZoneWest);
		jPanelBranchOrder.add(jRadioButtonBranchOrderZoneWest);
		buttonGroupBranchOrder.add(jRadioButtonBranchOrderPointNorth);
		jPanelBranchOrder.add(jRadioButtonBranchOrderPointNorth);
		buttonGroupBranchOrder.add(jRadioButtonBranchOrderPointWest);
		jPanelBranchOrder.add(jRadioButtonBranchOrderPointWest);
		jPanelDigit.setLayout(new GridLayout(1, 0, 0, 0));
		buttonGroupDigit.add(jRadioButtonDigit1);
		jPanelDigit.add(jRadioButtonDigit1);
		buttonGroupDigit.add(jRadioButtonDigit2);
		jPanelDigit.add(jRadioButtonDigit2);
		jRadioButtonDigit2.setSelected(true);
		buttonGroupDigit.add(jRadioButtonDigit3);
		jPanelDigit.add(jRadioButtonDigit3);
		buttonGroupDigit.add(jRadioButtonDigit4);
		jPanelDigit.add(jRadioButtonDigit4);
		jPanelSection6.setBorder(new TitledBorder(null, "順序", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Four rows: numbering order, branch start, branch order and digit count.
		jPanelSection6.setLayout(new GridLayout(4, 1, 0, 0));
		jPanelSection6.add(jPanelShohanOrder);
		jPanelSection6.add(jPanelStartBranch);
		jPanelSection6.add(jPanelBranchOrder);
		jPanelSection6.add(jPanelDigit);
		jPanelCenter.add(jPanelSection6);
		jPanelCenterCode.setLayout(new BorderLayout(0, 0));
		jPanelCenterCode.add(new JLabel("センターコード(秋田) "), BorderLayout.WEST);
		jPanelCenterCode.add(jTextFieldCenterCode, BorderLayout.CENTER);
		// Numeric attribute defaults of 0; their getters parse the text and this dialog never
		// validates it.
		jTextFieldCenterCode.setText("0");
		jPanelPlanDistrict.setLayout(new BorderLayout(0, 0));
		jPanelPlanDistrict.add(new JLabel("計画区 "), BorderLayout.WEST);
		jPanelPlanDistrict.add(jTextFieldPlanDistrict, BorderLayout.CENTER);
		jTextFieldPlanDistrict.setText("0");
		jPanelCityCode.setLayout(new BorderLayout(0, 0));
		jPanelCityCode.add(new JLabel("市町村コード "), BorderLayout.WEST);
		jPanelCityCode.add(jTextFieldCityCode, BorderLayout.CENTER);
		jTextFieldCityCode.setText("0");
		jPanelUpdateDate.setLayout(new BorderLayout(0, 0));
		jPanelUpdateDate.add(new JLabel("更新年月日 "), BorderLayout.WEST);
		jPanelUpdateDate.add(jTextFieldUpdateDate, BorderLayout.CENTER);
		jTextFieldUpdateDate.setText("");
		jPanelUpdateUser.setLayout(new BorderLayout(0, 0));
		jPanelUpdateUser.add(new JLabel("更新者 "), BorderLayout.WEST);
		jPanelUpdateUser.add(jTextFieldUpdateUser, BorderLayout.CENTER);
		jTextFieldUpdateUser.setText("");
		jPanelUpdateReason.setLayout(new BorderLayout(0, 0));
		jPanelUpdateReason.add(new JLabel("更新理由 "), BorderLayout.WEST);
		jPanelUpdateReason.add(jTextFieldUpdateReason, BorderLayout.CENTER);
		jTextFieldUpdateReason.setText("");
		jPanelSection7.setBorder(new TitledBorder(null, "付加する属性", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Six rows match the six attribute panels added below.
		jPanelSection7.setLayout(new GridLayout(6, 1, 0, 0));
		jPanelSection7.add(jPanelCenterCode);
		jPanelSection7.add(jPanelPlanDistrict);
		jPanelSection7.add(jPanelCityCode);
		jPanelSection7.add(jPanelUpdateDate);
		jPanelSection7.add(jPanelUpdateUser);
		jPanelSection7.add(jPanelUpdateReason);
		jPanelCenter.add(jPanelSection7);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Read loads the file before the per-control calls fill the controls; write collects
		// control values before saving, so the file step must stay on the correct side of the
		// calls. A null file means the default settings file, otherwise the chosen path with the
		// land report.
		DialogInit dialogInit = new DialogInit(menuName, classNameAction);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		// Every radio button is stored on its own rather than once per group, so adding a button
		// to a group also needs a line here for it to persist.
		dialogInit.updateIni(jRadioButtonPrefecture05Akita, "jRadioButtonPrefecture05Akita", isRead);
		dialogInit.updateIni(jRadioButtonPrefecture06Yamagata, "jRadioButtonPrefecture06Yamagata", isRead);
		dialogInit.updateIni(jRadioButtonPrefecture21Gifu, "jRadioButtonPrefecture21Gifu", isRead);
		dialogInit.updateIni(jRadioButtonPrefecture30Wakayama, "jRadioButtonPrefecture30Wakayama", isRead);
		dialogInit.updateIni(jRadioButtonPrefecture34Hiroshima, "jRadioButtonPrefecture34Hiroshima", isRead);
		dialogInit.updateIni(jRadioButtonPrefecture36Tokushima, "jRadioButtonPrefecture36Tokushima", isRead);
		dialogInit.updateIni(jRadioButtonPrefecture38Ehime, "jRadioButtonPrefecture38Ehime", isRead);
		dialogInit.updateIni(jRadioButtonPrefectureB39Kouchi, "jRadioButtonPrefectureB39Kouchi", isRead);
		dialogInit.updateIni(jRadioButtonPrefectureB41Saga, "jRadioButtonPrefectureB41Saga", isRead);
		dialogInit.updateIni(jRadioButtonPrefectureB42Nagasaki, "jRadioButtonPrefectureB42Nagasaki", isRead);
		dialogInit.updateIni(jRadioButtonPrefectureB43Kumamoto, "jRadioButtonPrefectureB43Kumamoto", isRead);
		dialogInit.updateIni(jRadioButtonPrefectureB45Miyazaki, "jRadioButtonPrefectureB45Miyazaki", isRead);
		dialogInit.updateIni(jRadioButtonPrefectureB46Kagoshima, "jRadioButtonPrefectureB46Kagoshima", isRead);
		dialogInit.updateIni(jRadioButtonTargetWhole, "jRadioButtonTargetWhole", isRead);
		dialogInit.updateIni(jRadioButtonTargetPart, "jRadioButtonTargetPart", isRead);
		// Each control's string matches its field name; keep them stable so that values saved
		// earlier are still paired with the same control.
		dialogInit.updateIni(jTextFieldTargetNumber, "jTextFieldTargetNumber", isRead);
		dialogInit.updateIni(jCheckBoxGroup, "jCheckBoxGroup", isRead);
		dialogInit.updateIni(jTextFieldRinpanString, "jTextFieldRinpanString", isRead);
		dialogInit.updateIni(jTextFieldJunRinpanString, "jTextFieldJunRinpanString", isRead);
		dialogInit.updateIni(jTextFieldShouhanString, "jTextFieldShouhanString", isRead);
		dialogInit.updateIni(jTextFieldShouhanKigou, "jTextFieldShouhanKigou", isRead);
		dialogInit.updateIni(jTextFieldSyohanGropuNumber, "jTextFieldSyohanGropuNumber", isRead);
		dialogInit.updateIni(jTextFieldSyohanGroupKana, "jTextFieldSyohanGroupKana", isRead);
		dialogInit.updateIni(jTextFieldStartNumber, "jTextFieldStartNumber", isRead);
		dialogInit.updateIni(jTextFieldSkipNumber, "jTextFieldSkipNumber", isRead);
		dialogInit.updateIni(jRadioButtonShohanOrderZoneNorth, "jRadioButtonShohanOrderZoneNorth", isRead);
		dialogInit.updateIni(jRadioButtonShohanOrderZoneWest, "jRadioButtonShohanOrderZoneWest", isRead);
		dialogInit.updateIni(jRadioButtonShohanOrderPointNorth, "jRadioButtonShohanOrderPointNorth", isRead);
		dialogInit.updateIni(jRadioButtonShohanOrderPointWest, "jRadioButtonShohanOrderPointWest", isRead);
		dialogInit.updateIni(jTextFieldStartBranch, "jTextFieldStartBranch", isRead);
		dialogInit.updateIni(jRadioButtonBranchOrderArea, "jRadioButtonBranchOrderArea", isRead);
		dialogInit.updateIni(jRadioButtonBranchOrderZoneNorth, "jRadioButtonBranchOrderZoneNorth", isRead);
		dialogInit.updateIni(jRadioButtonBranchOrderZoneWest, "jRadioButtonBranchOrderZoneWest", isRead);
		dialogInit.updateIni(jRadioButtonBranchOrderPointNorth, "jRadioButtonBranchOrderPointNorth", isRead);
		dialogInit.updateIni(jRadioButtonBranchOrderPointWest, "jRadioButtonBranchOrderPointWest", isRead);
		dialogInit.updateIni(jRadioButtonDigit1, "jRadioButtonDigit1", isRead);
		dialogInit.updateIni(jRadioButtonDigit2, "jRadioButtonDigit2", isRead);
		dialogInit.updateIni(jRadioButtonDigit3, "jRadioButtonDigit3", isRead);
		dialogInit.updateIni(jRadioButtonDigit4, "jRadioButtonDigit4", isRead);
		dialogInit.updateIni(jTextFieldCenterCode, "jTextFieldCenterCode", isRead);
		dialogInit.updateIni(jTextFieldPlanDistrict, "jTextFieldPlanDistrict", isRead);
		dialogInit.updateIni(jTextFieldCityCode, "jTextFieldCityCode", isRead);
		dialogInit.updateIni(jTextFieldUpdateDate, "jTextFieldUpdateDate", isRead);
		dialogInit.updateIni(jTextFieldUpdateUser, "jTextFieldUpdateUser", isRead);
		dialogInit.updateIni(jTextFieldUpdateReason, "jTextFieldUpdateReason", isRead);
		// The lists are handled last; during construction they are empty, so their saved
		// selections only apply when initialize calls this after filling them.
		dialogInit.updateIniListNameAny(jListChiseki, "jListChiseki", false, isRead);
		dialogInit.updateIniListNameAny(jListShouhan, "jListShouhan", false, isRead);
		dialogInit.updateIniListNameAny(jListSegyouOld, "jListSegyouOld", false, isRead);
		if (!isRead) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
	}

	/**
	 * 状態を初期化し、OKフラグをクリアします
	 * @param fileNames 開いているシェープファイル名
	 */
	void initialize(String[] fileNames) {
		// All three lists get the same names, so any shape can serve in any role and the indices
		// stay comparable.
		jListChiseki.setListData(fileNames);
		jListShouhan.setListData(fileNames);
		jListSegyouOld.setListData(fileNames);
		// 一覧ができてから、前回選んだファイルを名前で選び直す
		updateIni(true, null);
		// Cleared after restoring so an earlier OK is not reported for this showing.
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
	 * 秋田 の場合true
	 * @return boolean
	 */
	boolean isPrefecture05Akita() {
		// The prefecture getters each test one button of buttonGroupPrefecture, so exactly one of
		// the thirteen returns true.
		return jRadioButtonPrefecture05Akita.isSelected();
	}

	/**
	 * 山形 の場合true
	 * @return boolean
	 */
	boolean isPrefecture06Yamagata() {
		return jRadioButtonPrefecture06Yamagata.isSelected();
	}

	/**
	 * 岐阜 の場合true
	 * @return boolean
	 */
	boolean isPrefecture21Gifu() {
		return jRadioButtonPrefecture21Gifu.isSelected();
	}

	/**
	 * 和歌山 の場合true
	 * @return boolean
	 */
	boolean isPrefecture30Wakayama() {
		return jRadioButtonPrefecture30Wakayama.isSelected();
	}

	/**
	 * 広島 の場合true
	 * @return boolean
	 */
	boolean isPrefecture34Hiroshima() {
		return jRadioButtonPrefecture34Hiroshima.isSelected();
	}

	/**
	 * 徳島 の場合true
	 * @return boolean
	 */
	boolean isPrefecture36Tokushima() {
		return jRadioButtonPrefecture36Tokushima.isSelected();
	}

	/**
	 * 愛媛 の場合true
	 * @return boolean
	 */
	boolean isPrefecture38Ehime() {
		return jRadioButtonPrefecture38Ehime.isSelected();
	}

	/**
	 * 高知 の場合true
	 * @return boolean
	 */
	boolean isPrefecture39Kouchi() {
		// The fields for this and the following prefectures carry a B for the second row, while
		// the getter names omit it.
		return jRadioButtonPrefectureB39Kouchi.isSelected();
	}

	/**
	 * 佐賀 の場合true
	 * @return boolean
	 */
	boolean isPrefecture41Saga() {
		return jRadioButtonPrefectureB41Saga.isSelected();
	}

	/**
	 * 長崎 の場合true
	 * @return boolean
	 */
	boolean isPrefecture42Nagasaki() {
		return jRadioButtonPrefectureB42Nagasaki.isSelected();
	}

	/**
	 * 熊本 の場合true
	 * @return boolean
	 */
	boolean isPrefecture43Kumamoto() {
		return jRadioButtonPrefectureB43Kumamoto.isSelected();
	}

	/**
	 * 宮崎 の場合true
	 * @return boolean
	 */
	boolean isPrefecture45Miyazaki() {
		return jRadioButtonPrefectureB45Miyazaki.isSelected();
	}

	/**
	 * 鹿児島 の場合true
	 * @return boolean
	 */
	boolean isPrefecture46Kagoshima() {
		return jRadioButtonPrefectureB46Kagoshima.isSelected();
	}

	/**
	 * 林班番号で指定 の場合true
	 * @return boolean
	 */
	boolean isTargetPart() {
		// When true, getTargetNumber holds non-empty text checked by checkString at OK; when false
		// its content is whatever was left there.
		return jRadioButtonTargetPart.isSelected();
	}

	/**
	 * 林班番号指定(例 12,13-4)
	 * @return String
	 */
	String getTargetNumber() {
		// Returned unparsed in the format shown by its label; splitting it is left to the caller.
		return jTextFieldTargetNumber.getText();
	}

	/**
	 * 地籍を団地でまとめる の場合true
	 * @return boolean
	 */
	boolean isGroup() {
		return jCheckBoxGroup.isSelected();
	}

	/**
	 * 林班
	 * @return String
	 */
	String getRinpanString() {
		// Returns the raw text; getRinpanInt parses the same field, so the two views always come
		// from one source.
		return jTextFieldRinpanString.getText();
	}

	/**
	 * 準林班
	 * @return String
	 */
	String getJunRinpanString() {
		return jTextFieldJunRinpanString.getText();
	}

	/**
	 * 小班
	 * @return String
	 */
	String getShouhanString() {
		return jTextFieldShouhanString.getText();
	}

	/**
	 * 小班記号
	 * @return String
	 */
	String getShouhanKigou() {
		return jTextFieldShouhanKigou.getText();
	}

	/**
	 * 小班群の番号
	 * @return int
	 */
	int getSyohanGropuNumber() {
		// Parsed without validation in checkValid, unlike the two start numbers.
		return StringUtil.parseInt(jTextFieldSyohanGropuNumber.getText());
	}

	/**
	 * 小班群のカナ
	 * @return String
	 */
	String getSyohanGroupKana() {
		return jTextFieldSyohanGroupKana.getText();
	}

	/**
	 * 小班の開始番号
	 * @return int
	 */
	int getStartNumber() {
		// Validated as a positive integer by checkValid, so after OK this parse sees accepted
		// text.
		return StringUtil.parseInt(jTextFieldStartNumber.getText());
	}

	/**
	 * 飛ばす番号(宮崎 カンマ区切り)
	 * @return String
	 */
	String getSkipNumber() {
		return jTextFieldSkipNumber.getText();
	}

	/**
	 * 小班 帯状 北から の場合true
	 * @return boolean
	 */
	boolean isShohanOrderZoneNorth() {
		// The numbering-order getters test one button each of buttonGroupShohanOrder, so exactly
		// one of the four is true.
		return jRadioButtonShohanOrderZoneNorth.isSelected();
	}

	/**
	 * 帯状 西から の場合true
	 * @return boolean
	 */
	boolean isShohanOrderZoneWest() {
		return jRadioButtonShohanOrderZoneWest.isSelected();
	}

	/**
	 * 点 北から の場合true
	 * @return boolean
	 */
	boolean isShohanOrderPointNorth() {
		return jRadioButtonShohanOrderPointNorth.isSelected();
	}

	/**
	 * 点 西から の場合true
	 * @return boolean
	 */
	boolean isShohanOrderPointWest() {
		return jRadioButtonShohanOrderPointWest.isSelected();
	}

	/**
	 * 枝番の開始番号
	 * @return int
	 */
	int getStartBranch() {
		// Validated by checkValid like the numbering start.
		return StringUtil.parseInt(jTextFieldStartBranch.getText());
	}

	/**
	 * 枝番 面積順 の場合true
	 * @return boolean
	 */
	boolean isBranchOrderArea() {
		// The branch-order getters test buttonGroupBranchOrder, separate from the numbering order,
		// so one of these five is true independently.
		return jRadioButtonBranchOrderArea.isSelected();
	}

	/**
	 * 帯状 北から の場合true
	 * @return boolean
	 */
	boolean isBranchOrderZoneNorth() {
		return jRadioButtonBranchOrderZoneNorth.isSelected();
	}

	/**
	 * 帯状 西から の場合true
	 * @return boolean
	 */
	boolean isBranchOrderZoneWest() {
		return jRadioButtonBranchOrderZoneWest.isSelected();
	}

	/**
	 * 点 北から の場合true
	 * @return boolean
	 */
	boolean isBranchOrderPointNorth() {
		return jRadioButtonBranchOrderPointNorth.isSelected();
	}

	/**
	 * 点 西から の場合true
	 * @return boolean
	 */
	boolean isBranchOrderPointWest() {
		return jRadioButtonBranchOrderPointWest.isSelected();
	}

	/**
	 * 枝番 1桁 の場合true
	 * @return boolean
	 */
	boolean isDigit1() {
		// The digit getters test buttonGroupDigit, so exactly one of isDigit1 to isDigit4 is true.
		return jRadioButtonDigit1.isSelected();
	}

	/**
	 * 2桁 の場合true
	 * @return boolean
	 */
	boolean isDigit2() {
		return jRadioButtonDigit2.isSelected();
	}

	/**
	 * 3桁 の場合true
	 * @return boolean
	 */
	boolean isDigit3() {
		return jRadioButtonDigit3.isSelected();
	}

	/**
	 * 4桁 の場合true
	 * @return boolean
	 */
	boolean isDigit4() {
		return jRadioButtonDigit4.isSelected();
	}

	/**
	 * センターコード(秋田)
	 * @return int
	 */
	int getCenterCode() {
		// The three code getters parse text that checkValid never inspects.
		return StringUtil.parseInt(jTextFieldCenterCode.getText());
	}

	/**
	 * 計画区
	 * @return int
	 */
	int getPlanDistrict() {
		return StringUtil.parseInt(jTextFieldPlanDistrict.getText());
	}

	/**
	 * 市町村コード
	 * @return int
	 */
	int getCityCode() {
		return StringUtil.parseInt(jTextFieldCityCode.getText());
	}

	/**
	 * 更新年月日
	 * @return String
	 */
	String getUpdateDate() {
		// The three update attributes are returned as typed, without any format check in this
		// dialog.
		return jTextFieldUpdateDate.getText();
	}

	/**
	 * 更新者
	 * @return String
	 */
	String getUpdateUser() {
		return jTextFieldUpdateUser.getText();
	}

	/**
	 * 更新理由
	 * @return String
	 */
	String getUpdateReason() {
		return jTextFieldUpdateReason.getText();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Checks run in a fixed order and stop at the first failure with its warning, which keeps
		// the dialog open: start number, branch start, chiseki list, shouhan list, target number,
		// then the old list.
		if (!SwingUtil.checkPositiveInt(menuName, "小班の開始番号", jTextFieldStartNumber, true)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(menuName, "枝番の開始番号", jTextFieldStartBranch, true)) {
			return false;
		}
		// The chiseki and shouhan shapes are always required, whatever prefecture is chosen.
		if (jListChiseki.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "地籍のシェープを選択してください", this);
			return false;
		}
		if (jListShouhan.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "小班のシェープを選択してください", this);
			return false;
		}
		// Number text is required only when the by-number target is chosen; the whole-shape target
		// accepts an empty field.
		if (jRadioButtonTargetPart.isSelected() && !SwingUtil.checkString(menuName, "林班番号指定", jTextFieldTargetNumber)) {
			return false;
		}
		// Example: with Miyazaki selected and nothing picked in jListSegyouOld, OK shows this
		// warning; with Kumamoto selected the same empty list is accepted.
		if ((jRadioButtonPrefecture06Yamagata.isSelected() || jRadioButtonPrefecture30Wakayama.isSelected()
				|| jRadioButtonPrefectureB45Miyazaki.isSelected()) && jListSegyouOld.getSelectedIndex() < 0) {
			SwingUtil.doWarning(menuName, "旧施業のシェープを選択してください", this);
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centers on the parent and clamps to the screen. Example: parent at (200, 100) sized
		// 1000x800 and dialog 600x900 gives (400, 0) after shifting y by -50 to 50 and clamping
		// it; a dialog taller than the screen is pinned to y 0.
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
		if (!checkValid()) {
			return;
		}
		// Saving before dispose lets the next initialize restore every choice, including the three
		// list selections.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Nothing is saved, so the next initialize reads the saved values back over this showing's
		// edits.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null result, as when no file is chosen, writes nothing.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Loading a file reapplies all controls and reselects the three lists among the names
		// currently shown.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 地籍のシェープ (選択した番号)
	 * @return int
	 */
	int getIndexChiseki() {
		// At least 0 after a successful OK, because checkValid requires this selection.
		return jListChiseki.getSelectedIndex();
	}

	/**
	 * 小班のシェープ (選択した番号)
	 * @return int
	 */
	int getIndexShouhan() {
		return jListShouhan.getSelectedIndex();
	}

	/**
	 * 旧施業のシェープ(山形・和歌山・宮崎) (選択した番号)
	 * @return int
	 */
	int getIndexSegyouOld() {
		// May still be -1 after OK, because checkValid requires it only for Yamagata, Wakayama and
		// Miyazaki.
		return jListSegyouOld.getSelectedIndex();
	}

	/**
	 * 林班 (整数)
	 * @return int
	 */
	int getRinpanInt() {
		// Parses the same text that getRinpanString returns; the same pairing holds for the two
		// getters below.
		return StringUtil.parseInt(jTextFieldRinpanString.getText());
	}

	/**
	 * 準林班 (整数)
	 * @return int
	 */
	int getJunRinpanInt() {
		return StringUtil.parseInt(jTextFieldJunRinpanString.getText());
	}

	/**
	 * 小班 (整数)
	 * @return int
	 */
	int getShouhanInt() {
		return StringUtil.parseInt(jTextFieldShouhanString.getText());
	}
}
