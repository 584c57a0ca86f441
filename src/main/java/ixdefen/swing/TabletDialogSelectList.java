/*
 * Shows a modal dialog with strings in a single-selection list and OK/Cancel buttons, and returns
 * the chosen string through the static showDialog. The constructor preselects and scrolls to the
 * given index only when it lies in range. showDialog packs, centers and blocks on setVisible until
 * a button disposes the dialog. isOK is set only by OK and then decides between the selected value
 * and null.
 */
package ixdefen.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * タブレットで一覧から一つを選ぶ大きな文字のダイアログ。
 */
public class TabletDialogSelectList extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JList jList;
	private boolean isOK = false;

	private TabletDialogSelectList(String title, String[] list, int selectedIndex, JFrame parent) {
		super(parent, title, true);
		jList = new JList(list);
		jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// An index outside 0..list.length-1, such as -1, leaves nothing selected, so OK pressed at
		// once returns null.
		if (0 <= selectedIndex && selectedIndex < list.length) {
			jList.setSelectedIndex(selectedIndex);
			jList.ensureIndexIsVisible(selectedIndex);
		}
		SwingFontUtil.setFontSizeTwice(jList);
		getContentPane().add(new JScrollPane(jList), BorderLayout.CENTER);

		JPanel jPanelButton = new JPanel();
		JButton jButtonOK = new JButton("OK");
		JButton jButtonCancel = new JButton("キャンセル");
		SwingFontUtil.setFontSizeTwice(jButtonOK);
		SwingFontUtil.setFontSizeTwice(jButtonCancel);
		jButtonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isOK = true;
				dispose();
			}
		});
		jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		jPanelButton.add(jButtonOK);
		jPanelButton.add(jButtonCancel);
		getContentPane().add(jPanelButton, BorderLayout.SOUTH);
	}

	/**
	 * ダイアログを表示して選ばれた文字列を返す
	 * @return キャンセルか何も選ばれていなければ null
	 */
	public static String showDialog(String title, String[] list, int selectedIndex, JFrame parent) {
		TabletDialogSelectList dialog = new TabletDialogSelectList(title, list, selectedIndex, parent);
		dialog.pack();
		DialogUtil.setLocationToCenter(dialog, parent);
		dialog.setVisible(true);
		// getSelectedValue is null when no row is selected, so OK with an empty selection also
		// yields null. The cast holds because the list was built from a String array.
		return dialog.isOK ? (String) dialog.jList.getSelectedValue() : null;
	}

}
