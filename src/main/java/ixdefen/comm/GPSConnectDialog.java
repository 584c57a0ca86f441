/*
 * Shows a modal dialog where the user picks an available serial port and a position-update
 * interval in seconds, remembering both between sessions. initialize must run before each showing:
 * it probes the port numbers through RS232C, fills the combo with the available ones, and then
 * reloads the saved settings so the previous port can be reselected. After the dialog closes,
 * callers check isOK and then read getPortName and getSleepSecond. OK saves the settings only
 * after both inputs pass validation.
 */
package ixdefen.comm;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ixdefen.swing.DialogHelp;
import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * GPS接続ダイアログ。<BR>
 * 使用できるシリアルポート(COMn)と位置情報の更新間隔(秒)を指定する。<BR>
 */
public class GPSConnectDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** 調べるポート番号の数（COM0～COM255） */
	private static final int PORT_COUNT = 256;

	/** OKで閉じたときtrue */
	private boolean isOK;

	private JPanel jPanelCenter = new JPanel();
	private JPanel jPanelSouth = new JPanel();
	private JPanel jPanelPort = new JPanel();
	private JLabel jLabelPort = new JLabel();
	private JComboBox jComboBoxPort = new JComboBox();
	private JPanel jPanelInterval = new JPanel();
	private JLabel jLabelInterval = new JLabel();
	private JTextField jTextFieldInterval = new JTextField();
	private JButton jButtonOK = new JButton();
	private JButton jButtonCancel = new JButton();
	private JButton jButtonHelp = new JButton();


	/**
	 * コンストラクタ
	 * @param title タイトル
	 */
	public GPSConnectDialog(String title) {
		setTitle(title);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This first read happens while the port list is still empty, which is why initialize
		// reads the settings again after filling it.
		updateIni(true);
	}

	private void jbInit() throws Exception {
		setModal(true);
		jLabelPort.setText("シリアルポート");
		jPanelPort.setLayout(new BorderLayout());
		jPanelPort.add(jLabelPort, BorderLayout.WEST);
		jPanelPort.add(jComboBoxPort, BorderLayout.CENTER);
		jLabelInterval.setText("更新間隔(秒)");
		jTextFieldInterval.setText("1");
		jTextFieldInterval.setColumns(6);
		jPanelInterval.setLayout(new BorderLayout());
		jPanelInterval.add(jLabelInterval, BorderLayout.WEST);
		jPanelInterval.add(jTextFieldInterval, BorderLayout.CENTER);
		jPanelCenter.setLayout(new GridLayout(2, 1));
		jPanelCenter.add(jPanelPort);
		jPanelCenter.add(jPanelInterval);

		jButtonOK.setText("OK");
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButtonOK_actionPerformed(e);
			}
		});
		jButtonCancel.setText("キャンセル");
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isOK = false;
				dispose();
			}
		});
		jButtonHelp.setText("ヘルプ");
		jButtonHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("GPSConnectDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonHelp);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}


	/**
	 * 初期化ファイルを読み込む、または保存する。
	 * @param isRead 読み込むときはtrue 保存するときはfalse
	 */
	private void updateIni(boolean isRead) {
		// The settings section is keyed by the dialog title, and the keys are the label texts.
		// Changing a title or label text therefore loses previously saved values.
		DialogInit dialogInit = new DialogInit(getTitle());
		if (isRead) dialogInit.readFile();
		dialogInit.updateIni(jComboBoxPort, jLabelPort.getText(), " ", isRead);
		dialogInit.updateIni(jTextFieldInterval, jLabelInterval.getText(), isRead);
		if (!isRead) dialogInit.saveFile();
	}


	/**
	 * 使用できるシリアルポートを調べて一覧にする。<BR>
	 * 表示の前に毎回呼ぶ。<BR>
	 * @param reportable メッセージ出力先
	 * @return 使用できるポートがあればtrue
	 */
	public boolean initialize(Reportable reportable) {
		isOK = false;
		int[] portStatus = new int[PORT_COUNT];
		// A false result from the probe means no serial ports at all, which is reported
		// differently from ports that exist but are unavailable.
		if (!RS232C.getPortStatus(portStatus)) {
			if (reportable != null) reportable.report(Reportable.WARNING, "シリアルポートがありません");
			return false;
		}
		// Cleared each time so ports that have become unavailable since the last showing
		// disappear.
		jComboBoxPort.removeAllItems();
		for (int i = 0; i < portStatus.length; i++) {
			if (portStatus[i] == RS232C.PORT_AVAILABLE) {
				jComboBoxPort.addItem("COM" + i);
			}
		}
		// An empty list is refused here, so the OK check on the port name is reached only if
		// nothing got selected.
		if (jComboBoxPort.getItemCount() == 0) {
			if (reportable != null) reportable.report(Reportable.WARNING, "使用できるシリアルポートがありません");
			return false;
		}
		// 前回のポートを選択する
		updateIni(true);
		return true;
	}


	/**
	 * OKで閉じたか返す。
	 * @return OKの場合はtrue
	 */
	public boolean isOK() {
		return isOK;
	}


	/**
	 * 選択したポート名を返す。
	 * @return ポート名（例：COM3）。未選択はnull
	 */
	public String getPortName() {
		Object item = jComboBoxPort.getSelectedItem();
		// Null when nothing is selected. Otherwise the "COM" plus number text of the item.
		return item == null ? null : item.toString();
	}


	/**
	 * 位置情報の更新間隔を返す。
	 * @return 更新間隔（秒）
	 */
	public int getSleepSecond() {
		// Validated as a positive integer on OK, so after OK this returns at least 1.
		return StringUtil.parseInt(jTextFieldInterval.getText().trim());
	}


	/**
	 * 親フレームの中央に配置する。pack()の後に呼ぶ。
	 * @param parentFrame 親フレーム
	 */
	public void setLocationToCenter(JFrame parentFrame) {
		Dimension dialogSize = getSize();
		Dimension screenSize = getToolkit().getScreenSize();
		Point location;
		// With no parent the dialog is centred on the screen. Otherwise the half-size offset is
		// applied to the parent's corner, as in the parent-centred case.
		if (parentFrame == null) {
			location = new Point((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
		} else {
			Dimension parentSize = parentFrame.getSize();
			location = parentFrame.getLocation();
			location.translate((parentSize.width - dialogSize.width) / 2,
				(parentSize.height - dialogSize.height) / 2);
		}
		// Keeps the dialog on screen, and a dialog larger than the screen is pinned at 0.
		location.x = Math.max(0, Math.min(location.x, screenSize.width - dialogSize.width));
		location.y = Math.max(0, Math.min(location.y, screenSize.height - dialogSize.height));
		setLocation(location.x, location.y);
	}


	private void jButtonOK_actionPerformed(ActionEvent e) {
		String interval = jTextFieldInterval.getText().trim();
		// Rejects text that is not an integer as well as zero and negatives, so the interval is at
		// least 1 second.
		if (!StringUtil.isIntegerNumber(interval) || StringUtil.parseInt(interval) <= 0) {
			SwingUtil.doWarning(getTitle(), jLabelInterval.getText() + "は1以上の整数を入力してください", this);
			return;
		}
		if (getPortName() == null) {
			SwingUtil.doWarning(getTitle(), jLabelPort.getText() + "を選択してください", this);
			return;
		}
		// Saving happens only once both inputs are valid, so a rejected OK never overwrites the
		// stored settings.
		updateIni(false);
		isOK = true;
		dispose();
	}
}
