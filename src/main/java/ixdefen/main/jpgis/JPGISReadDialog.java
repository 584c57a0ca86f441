/*
 * Modal confirmation dialog that shows a message about coordinates and lets the user continue with
 * OK or stop with Cancel. The caller sets the text and clears the result with initialize before
 * each showing, then reads isOK after the modal call returns.
 */
package ixdefen.main.jpgis;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogHelp;

/**
 * 開く JPGIS-XML 平面直角座標系 の ダイアログ<br>
 * 座標が緯度経度で記録されていることを示し、読み込みを続けるかを確かめる
 */
class JPGISReadDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the OK listener; initialize resets it, so a window closed without a button reads
	 * as Cancel.
	 */
	private boolean isOK;
	private final JPanel jPanelCenter = new JPanel();
	private final JPanel jPanelSouth = new JPanel();
	private final JButton jButtonOK = new JButton("OK");
	private final JButton jButtonCancel = new JButton("キャンセル");
	private final JButton jButtonHelp = new JButton("ヘルプ");
	/**
	 * Four rows by forty columns fixes the area's preferred size, which pack uses because the
	 * message is set only later.
	 */
	private final JTextArea jTextAreaMessage = new JTextArea(4, 40);

	/**
	 * コンストラクターです
	 * @param menuName メニュー名
	 */
	JPGISReadDialog(String menuName) {
		setTitle(menuName);
		try {
			jbInit();
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		// Packed once, before any message exists; later texts wrap and scroll inside that size
		// instead of resizing the dialog.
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
				isOK = true;
				dispose();
			}
		});
		jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isOK = false;
				dispose();
			}
		});
		jButtonHelp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DialogHelp.processHelp("JPGISReadDialog");
			}
		});
		jPanelSouth.add(jButtonOK);
		jPanelSouth.add(jButtonCancel);
		jPanelSouth.add(jButtonHelp);
		jTextAreaMessage.setEditable(false);
		// Wrapping at the component width keeps long messages from needing a horizontal scroll
		// bar.
		jTextAreaMessage.setLineWrap(true);
		jPanelCenter.setBorder(new TitledBorder(null, "座標", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		jPanelCenter.setLayout(new BorderLayout(0, 0));
		jPanelCenter.add(new JScrollPane(jTextAreaMessage), BorderLayout.CENTER);
		getContentPane().add(jPanelCenter, BorderLayout.CENTER);
		getContentPane().add(jPanelSouth, BorderLayout.SOUTH);
	}

	/**
	 * 説明を設定し、OKフラグをクリアします
	 * @param message 説明
	 */
	void initialize(String message) {
		jTextAreaMessage.setText(message);
		// Clearing the flag matters because the same dialog may be shown again after an earlier
		// OK.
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
	 * 親のframe の中央の位置にダイアログを表示する (画面からはみ出さないよう調整される）
	 * @param parent 親のframe
	 */
	void setLocationToCenter(JFrame parent) {
		Dimension dimMy = getSize();
		Dimension dimParent = parent.getSize();
		Dimension dimScreen = getToolkit().getScreenSize();
		Point pointParent = parent.getLocation();
		// Centre on the parent, then clamp each coordinate between 0 and the screen size minus the
		// dialog size.
		pointParent.translate((dimParent.width - dimMy.width) / 2, (dimParent.height - dimMy.height) / 2);
		pointParent.x = Math.max(0, Math.min(pointParent.x, dimScreen.width - dimMy.width));
		pointParent.y = Math.max(0, Math.min(pointParent.y, dimScreen.height - dimMy.height));
		setLocation(pointParent.x, pointParent.y);
	}
}
