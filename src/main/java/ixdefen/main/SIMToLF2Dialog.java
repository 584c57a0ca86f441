/*
 * A modal dialog that sets up a conversion to the file named in jTextFieldSaveLf2. It chooses
 * which points referenced by parcels become base points, sets two optional CSV tables of names and
 * types, and sets the rename and report options. initialize copies the candidate points into a
 * list model and into a parallel array, and getSelectedPoints maps the list's selected indices
 * back through that array. The text fields and check boxes are kept through DialogInit, but the
 * point selection is not. appMediator is set by initialize and is needed by the file-chooser
 * buttons and the settings-file branches.
 */
package ixdefen.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.DialogOpen;
import ixdefen.swing.DialogSave;
import ixdefen.swing.SwingUtil;

/**
 * SIMAから地籍フォーマット2000 の ダイアログ
 */
class SIMToLF2Dialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private String menuName;
	/**
	 * Null until initialize runs; every chooser button and every settings-file branch reads it.
	 */
	private AppMediator appMediator;

	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonInitSave = new JButton("設定を保存");
	private final JButton jButtonInitOpen = new JButton("設定を開く");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	private final JPanel jPanelSection0 = new JPanel();
	/**
	 * Holds the same objects in the same order as points, so a row index in the list is also an
	 * index into points.
	 */
	private final DefaultListModel<Object> listModelList = new DefaultListModel<Object>();
	private final JList<Object> jListList = new JList<Object>(listModelList);
	private final JPanel jPanelList = new JPanel();
	private final JButton jButtonListAll = new JButton("すべて選択");
	private final JButton jButtonListClear = new JButton("選択解除");
	private final JPanel jPanelSection1 = new JPanel();
	private final JTextField jTextFieldOpenCsvBoundaryPoint = new JTextField();
	private final JButton jButtonOpenCsvBoundaryPoint = new JButton("選択...");
	private final JPanel jPanelOpenCsvBoundaryPoint = new JPanel();
	private final JTextField jTextFieldOpenCsvBasePoint = new JTextField();
	private final JButton jButtonOpenCsvBasePoint = new JButton("選択...");
	private final JPanel jPanelOpenCsvBasePoint = new JPanel();
	private final JPanel jPanelSection2 = new JPanel();
	private final JTextField jTextFieldSaveLf2 = new JTextField();
	private final JButton jButtonSaveLf2 = new JButton("選択...");
	private final JPanel jPanelSaveLf2 = new JPanel();
	private final JCheckBox jCheckBoxChangeBaseName = new JCheckBox("図根点の名称を変更する");
	private final JCheckBox jCheckBoxReport = new JCheckBox("結果をレポートに出す");
	/**
	 * Starts empty, so getSelectedPoints finds nothing to map before initialize.
	 */
	private Object[] points = new Object[0];

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	SIMToLF2Dialog(String menuName) {
		// jbInit must add the widgets before updateIni fills them, and pack comes last so that the
		// size fits the loaded state.
		setTitle(menuName);
		this.menuName = menuName;
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		updateIni(true, null);
		pack();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception エラー
	 */
	private void jbInit() throws Exception {
		// Being modal, setVisible(true) blocks the caller until OK or Cancel disposes the dialog.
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
				DialogHelp.processHelp("SIMToLF2Dialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonInitSave);
		jPanelSouth.add(jButtonInitOpen);
		jPanelSouth.add(jButtonHelp);
		jPanelCenter.setLayout(new BoxLayout(jPanelCenter, BoxLayout.Y_AXIS));
		// Multiple-interval selection lets the user pick any subset of points, including ones that
		// are not next to each other.
		jListList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jListList.setVisibleRowCount(12);
		jPanelList.setLayout(new BorderLayout(0, 0));
		jPanelList.add(new JScrollPane(jListList), BorderLayout.CENTER);
		JPanel jPanelListButtons = new JPanel();
		jPanelListButtons.add(jButtonListAll);
		jPanelListButtons.add(jButtonListClear);
		jPanelList.add(jPanelListButtons, BorderLayout.SOUTH);
		jButtonListAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The size guard keeps an empty list from asking for the interval 0 to -1.
				if (listModelList.getSize() > 0) {
					jListList.setSelectionInterval(0, listModelList.getSize() - 1);
				}
			}
		});
		jButtonListClear.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jListList.clearSelection();
			}
		});
		jPanelSection0.setBorder(new TitledBorder(null, "図根点にする点 (画地から参照されている点)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection0.setLayout(new BorderLayout(0, 0));
		jPanelSection0.add(jPanelList, BorderLayout.CENTER);
		jPanelOpenCsvBoundaryPoint.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvBoundaryPoint.add(new JLabel("筆界点のCSVファイル "), BorderLayout.WEST);
		jPanelOpenCsvBoundaryPoint.add(jTextFieldOpenCsvBoundaryPoint, BorderLayout.CENTER);
		jPanelOpenCsvBoundaryPoint.add(jButtonOpenCsvBoundaryPoint, BorderLayout.EAST);
		jButtonOpenCsvBoundaryPoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passes the text field so the chooser can write the picked path into it;
				// appMediator supplies the parent frame.
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsvBoundaryPoint, 0, appMediator.getLandFrame());
			}
		});
		jPanelOpenCsvBasePoint.setLayout(new BorderLayout(0, 0));
		jPanelOpenCsvBasePoint.add(new JLabel("図根点のCSVファイル "), BorderLayout.WEST);
		jPanelOpenCsvBasePoint.add(jTextFieldOpenCsvBasePoint, BorderLayout.CENTER);
		jPanelOpenCsvBasePoint.add(jButtonOpenCsvBasePoint, BorderLayout.EAST);
		jButtonOpenCsvBasePoint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogOpen.selectOpenCsv(true, jTextFieldOpenCsvBasePoint, 0, appMediator.getLandFrame());
			}
		});
		// checkValid does not require either CSV path, so both may be left blank.
		jPanelSection1.setBorder(new TitledBorder(null, "名称・種類の表 (空欄は使わない)", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelSection1.setLayout(new GridLayout(2, 1, 0, 0));
		jPanelSection1.add(jPanelOpenCsvBoundaryPoint);
		jPanelSection1.add(jPanelOpenCsvBasePoint);
		jPanelCenter.add(jPanelSection1);
		jPanelSaveLf2.setLayout(new BorderLayout(0, 0));
		jPanelSaveLf2.add(new JLabel("地籍フォーマット2000ファイル "), BorderLayout.WEST);
		jPanelSaveLf2.add(jTextFieldSaveLf2, BorderLayout.CENTER);
		jPanelSaveLf2.add(jButtonSaveLf2, BorderLayout.EAST);
		jButtonSaveLf2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen output path lands in the text field that checkValid later requires.
				DialogSave.selectSaveAny(true, jTextFieldSaveLf2, appMediator.getLandFrame());
			}
		});
		jPanelSection2.setBorder(new TitledBorder(null, "保存", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		// Three rows: the output path, then the rename box and the report box.
		jPanelSection2.setLayout(new GridLayout(3, 1, 0, 0));
		jPanelSection2.add(jPanelSaveLf2);
		jPanelSection2.add(jCheckBoxChangeBaseName);
		jPanelSection2.add(jCheckBoxReport);
		jPanelCenter.add(jPanelSection2);
		// The list section sits in CENTER, so it takes the extra space when the dialog grows,
		// while the option sections keep their preferred height in SOUTH.
		JPanel jPanelMain = new JPanel(new BorderLayout(0, 0));
		jPanelMain.add(jPanelSection0, BorderLayout.CENTER);
		jPanelMain.add(jPanelCenter, BorderLayout.SOUTH);
		getContentPane().add(jPanelMain, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * iniファイルの読み書き
	 * @param isRead trueの場合読み込み
	 * @param file iniファイル (null 可 設定ファイルを読み書きする)
	 */
	void updateIni(boolean isRead, File file) {
		// Only the three paths and the two check boxes are stored; the point selection is not
		// saved and is rebuilt by initialize. The same keys serve both read and write, so they
		// must stay unchanged for saved values to be found again.
		DialogInit dialogInit = new DialogInit(menuName);
		if (isRead) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				// Reads appMediator, so opening a settings file needs initialize to have run
				// first.
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jTextFieldOpenCsvBoundaryPoint, "jTextFieldOpenCsvBoundaryPoint", isRead);
		dialogInit.updateIni(jTextFieldOpenCsvBasePoint, "jTextFieldOpenCsvBasePoint", isRead);
		dialogInit.updateIni(jTextFieldSaveLf2, "jTextFieldSaveLf2", isRead);
		dialogInit.updateIni(jCheckBoxChangeBaseName, "jCheckBoxChangeBaseName", isRead);
		dialogInit.updateIni(jCheckBoxReport, "jCheckBoxReport", isRead);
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
	 * @param pointList 画地から参照されている点
	 * @param appMediator appMediator
	 */
	void initialize(ArrayList pointList, AppMediator appMediator) {
		// Clears any earlier acceptance so that isOK reflects only this showing.
		isOK = false;
		this.appMediator = appMediator;
		// toArray gives a separate array, so later changes to pointList do not affect the rows
		// shown. A null pointList throws here, and an empty one leaves the list empty.
		points = pointList.toArray();
		// Clearing first keeps the model and points the same length and order when the dialog is
		// reused; it also drops the previous selection.
		listModelList.clear();
		for (int i = 0; i < points.length; i++) {
			listModelList.addElement(points[i]);
		}
	}

	/**
	 * 押したボタンがOKの場合true
	 * @return boolean
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * 筆界点のCSVファイル
	 * @return String
	 */
	String getOpenCsvBoundaryPoint() {
		return jTextFieldOpenCsvBoundaryPoint.getText();
	}

	/**
	 * 図根点のCSVファイル
	 * @return String
	 */
	String getOpenCsvBasePoint() {
		return jTextFieldOpenCsvBasePoint.getText();
	}

	/**
	 * 地籍フォーマット2000ファイル
	 * @return String
	 */
	String getSaveLf2() {
		return jTextFieldSaveLf2.getText();
	}

	/**
	 * 図根点の名称を変更する の場合true
	 * @return boolean
	 */
	boolean isChangeBaseName() {
		return jCheckBoxChangeBaseName.isSelected();
	}

	/**
	 * 結果をレポートに出す の場合true
	 * @return boolean
	 */
	boolean isReport() {
		return jCheckBoxReport.isSelected();
	}

	/**
	 * 入力情報の整合性をチェックします（エラーは警告ダイアログを表示し、falseを返します)
	 * @return boolean trueの場合エラーありません
	 */
	private boolean checkValid() {
		// Only the output path is required, and the first failure shows a warning and keeps the
		// dialog open.
		if (!SwingUtil.checkString(menuName, "地籍フォーマット2000ファイル", jTextFieldSaveLf2)) {
			return false;
		}
		return true;
	}

	/**
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		// Centres on the parent and then clamps to the screen. Example: a parent at (-200, 0)
		// sized 800x600 with a dialog sized 400x300 gives x = -200+200 = 0, which stays at 0 after
		// clamping.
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
		// Invalid input is neither saved nor accepted.
		if (!checkValid()) {
			return;
		}
		// Accepted paths and options become the default settings for the next constructor.
		updateIni(false, null);
		isOK = true;
		dispose();
	}

	/**
	 * キャンセルボタンの処理
	 */
	private void processButtonCancel() {
		// Writes no settings and only clears the flag before closing.
		isOK = false;
		dispose();
	}

	/**
	 * 設定を保存ボタンの処理
	 */
	private void processButtonInitSave() {
		// A null file means the chooser was dismissed; otherwise the dialog stays open after
		// saving.
		File file = DialogInit.getFileSave(menuName, this);
		if (file != null) {
			updateIni(false, file);
		}
	}

	/**
	 * 設定を開くボタンの処理
	 */
	private void processButtonInitOpen() {
		// Overwrites the paths and check boxes from the file and leaves the point list untouched.
		File file = DialogInit.getFileOpen(menuName, this);
		if (file != null) {
			updateIni(true, file);
		}
	}

	/**
	 * 選ばれた点を入れる (キーが点)
	 * @param selectedPoint 選ばれた点
	 */
	void getSelectedPoints(HashMap selectedPoint) {
		// Indices refer to positions in the model and match points because initialize filled both
		// in the same order. Example: picking rows 0 and 2 of three puts points[0] and points[2]
		// into the map. The map is not cleared first, so existing entries remain, and equal points
		// end up as a single key.
		int[] indices = jListList.getSelectedIndices();
		for (int i = 0; i < indices.length; i++) {
			selectedPoint.put(points[indices[i]], Boolean.TRUE);
		}
	}
}
