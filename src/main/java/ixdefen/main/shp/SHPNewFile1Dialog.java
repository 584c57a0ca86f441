/*
 * Asks, in a modal dialog, for the type of a new shapefile (point, polyline or polygon) and shows
 * the single field option. Button states are loaded from the dialog's default settings on
 * construction and saved there on OK; they can also be saved to or loaded from a file the user
 * picks. The owning action calls initialize, shows the dialog, then reads isOK and getShapeType,
 * which maps the selected button to an SHPData constant.
 */
package ixdefen.main.shp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.util.ErrorLog;

public class SHPNewFile1Dialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Reset by initialize and set to true only in processOk; Cancel and the window button leave it
	 * false.
	 */
	private boolean isOK;
	/**
	 * Used only to supply the report object when settings are written to or read from a
	 * user-chosen file.
	 */
	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 *
	 * @param title タイトル
	 * @param appMediator AppMediator
	 */
	public SHPNewFile1Dialog(final String title, final AppMediator appMediator) {
		super();
		this.setTitle(title);
		this.appMediator = appMediator;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The fields declared below are initialized before this body runs, so the buttons exist
		// when jbInit and this settings load use them.
		updateIni(true, null);
	}

	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOk = new JButton();
	private final JButton jButtonCancel = new JButton();
	private final JPanel jPanelCenter = new JPanel();
	private final BorderLayout borderLayout1 = new BorderLayout();
	private final JPanel jPanelShapeType = new JPanel();
	private final ButtonGroup buttonGroupType = new ButtonGroup();
	private final JRadioButton jRadioButton_SHAPE_TYPE_POINT_0 = new JRadioButton();
	private final JRadioButton jRadioButton_SHAPE_TYPE_POLYLINE_ = new JRadioButton();
	private final JRadioButton jRadioButton_SHAPE_TYPE_POLYGON_0 = new JRadioButton();
	private final GridLayout gl_jPanelShapeType = new GridLayout();
	private final JButton jButtonInitSave = new JButton();
	private final JButton jButtonInitOpen = new JButton();
	private final JButton jButtonHelp = new JButton();
	private final JPanel jPanelField = new JPanel();
	/**
	 * Belongs to no button group, unlike the three shape-type buttons; it starts selected, and its
	 * state is stored with theirs.
	 */
	private final JRadioButton jRadioButtonFieldID = new JRadioButton("「ID」のみ");

	/**
	 * コンポーネントの初期化メソッド
	 *
	 * @throws Exception 例外
	 */
	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		jButtonOk.setText("OK");
		jButtonOk.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processOk();
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				processCancel();
			}
		});
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setModal(true);
		jPanelSouth.setBorder(BorderFactory.createEtchedBorder());
		jPanelShapeType.setBorder(
				new TitledBorder(null, "シェープファイルのタイプ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelShapeType.setLayout(gl_jPanelShapeType);
		// Point is the default until saved settings are applied.
		jRadioButton_SHAPE_TYPE_POINT_0.setSelected(true);
		jRadioButton_SHAPE_TYPE_POINT_0.setText("ポイント");
		jRadioButton_SHAPE_TYPE_POLYLINE_.setText("ポリライン");
		jRadioButton_SHAPE_TYPE_POLYGON_0.setText("ポリゴン");
		// One column of three rows stacks the shape types vertically.
		gl_jPanelShapeType.setColumns(1);
		gl_jPanelShapeType.setRows(3);
		// The group keeps at most one shape type selected.
		buttonGroupType.add(jRadioButton_SHAPE_TYPE_POINT_0);
		buttonGroupType.add(jRadioButton_SHAPE_TYPE_POLYLINE_);
		buttonGroupType.add(jRadioButton_SHAPE_TYPE_POLYGON_0);
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(jPanelShapeType, BorderLayout.NORTH);
		jPanelShapeType.add(jRadioButton_SHAPE_TYPE_POINT_0, null);
		jPanelShapeType.add(jRadioButton_SHAPE_TYPE_POLYLINE_, null);
		jPanelShapeType.add(jRadioButton_SHAPE_TYPE_POLYGON_0, null);
		jPanelSouth.add(jButtonOk, null);
		jPanelSouth.add(jButtonCancel, null);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
		jButtonInitSave.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				SHPNewFile1Dialog.this.processInitSave();
			}
		});
		jButtonInitSave.setText("設定を保存");
		jPanelSouth.add(jButtonInitSave);
		jButtonInitOpen.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				SHPNewFile1Dialog.this.processInitOpen();
			}
		});
		jButtonInitOpen.setText("設定を開く");
		jPanelSouth.add(jButtonInitOpen);
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// The fixed string identifies this dialog to the help handler.
				DialogHelp.processHelp("SHPNewFile1Dialog");
			}
		});
		jButtonHelp.setText("ヘルプ");
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		jPanelField.setBorder(
				new TitledBorder(null, "フィールド", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.add(jPanelField, BorderLayout.CENTER);
		jPanelField.setLayout(new GridLayout(1, 0, 0, 0));
		jRadioButtonFieldID.setSelected(true);
		jPanelField.add(jRadioButtonFieldID);
	}

	/**
	 * With isApp2Dialog true, reads either the default settings or the given file and applies them
	 * to the four buttons. With false, collects the four button states and writes them to the
	 * default store or the given file. Each button is passed with the same name string in both
	 * directions, so saved and loaded states pair up by that name.
	 */
	public void updateIni(final boolean isApp2Dialog, File file) {
		final DialogInit dialogInit = new DialogInit(getTitle());
		if (isApp2Dialog) {
			if (file == null) {
				dialogInit.readFile();
			} else {
				dialogInit.readFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		}
		dialogInit.updateIni(jRadioButton_SHAPE_TYPE_POINT_0, "jRadioButton_SHAPE_TYPE_POINT_0", isApp2Dialog);
		dialogInit.updateIni(jRadioButton_SHAPE_TYPE_POLYLINE_, "jRadioButton_SHAPE_TYPE_POLYLINE_", isApp2Dialog);
		dialogInit.updateIni(jRadioButton_SHAPE_TYPE_POLYGON_0, "jRadioButton_SHAPE_TYPE_POLYGON_0", isApp2Dialog);
		dialogInit.updateIni(jRadioButtonFieldID, "jRadioButtonFieldID", isApp2Dialog);
		if (!isApp2Dialog) {
			if (file == null) {
				dialogInit.saveFile();
			} else {
				dialogInit.saveFile(file.getAbsolutePath(), appMediator.getLandReport());
			}
		} else {
			// Enabled states are refreshed only after loading, since saving does not change any
			// button.
			updateEnabled();
		}
	}

	private void updateEnabled() {
	}

	/**
	 * ダイアログクラスの初期化メソッド
	 */
	public void initialize() {
		isOK = false;
	}

	/**
	 * 入力値の有効性のチェック
	 */
	private boolean checkValid() {
		return true;
	}

	/**
	 * OKかキャンセルかのフラグを渡す
	 *
	 * @return OKかキャンセルかのフラグ
	 */
	boolean isOK() {
		return isOK;
	}

	/**
	 * シェープファイルのタイプ
	 */
	int getShapeType() {
		final int shapeType;

		if (jRadioButton_SHAPE_TYPE_POINT_0.isSelected()) {
			shapeType = SHPData.SHAPE_TYPE_POINT_0;
		} else if (jRadioButton_SHAPE_TYPE_POLYLINE_.isSelected()) {
			shapeType = SHPData.SHAPE_TYPE_POLYLINE_0;
		} else if (jRadioButton_SHAPE_TYPE_POLYGON_0.isSelected()) {
			shapeType = SHPData.SHAPE_TYPE_POLYGON_0;
		} else {
			ErrorLog.println("SHPNewFile1Dialog::getShapeType unknown");
			shapeType = SHPData.SHAPE_TYPE_POINT_0;
		}

		return shapeType;
	}

	/**
	 * ダイアログのセンター位置を指定
	 *
	 * @param frame 位置の基準となるフレーム
	 */
	public void setLocationToCenter(final JFrame frame) {
		final Dimension dialogSize = this.getSize();
		final Dimension frameSize = frame.getSize();
		final Dimension screenSize = this.getToolkit().getScreenSize();
		final Point pos = frame.getLocation();
		pos.translate((frameSize.width - dialogSize.width) / 2, (frameSize.height - dialogSize.height) / 2);
		pos.x = Math.max(0, Math.min(pos.x, screenSize.width - this.getSize().width));
		pos.y = Math.max(0, Math.min(pos.y, screenSize.height - this.getSize().height));
		this.setLocation(pos.x, pos.y);
	}

	/**
	 * OKボタン処理
	 */
	private void processOk() {
		if (!checkValid()) {
			return;
		}
		// Settings go to the default store, not to any file chosen through the save button.
		this.updateIni(false, null);
		isOK = true;
		this.dispose();
	}

	/**
	 * キャンセルボタン処理
	 */
	private void processCancel() {
		// Closes without saving settings.
		isOK = false;
		this.dispose();
	}

	/**
	 * 設定保存
	 */
	private void processInitSave() {
		// A null file means the chooser was cancelled, so nothing is written; the dialog stays
		// open either way.
		final File file = DialogInit.getFileSave(this.getTitle(), this);
		if (file != null) {
			this.updateIni(false, file);
		}
	}

	/**
	 * 設定を開く
	 */
	private void processInitOpen() {
		// Loads the chosen file into the buttons without closing the dialog or changing isOK.
		final File file = DialogInit.getFileOpen(this.getTitle(), this);
		if (file != null) {
			this.updateIni(true, file);
		}
	}
}
