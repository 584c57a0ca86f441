/*
 * Swing panel that collects a plane rectangular coordinate system (1 to 17), a scale, a
 * classification code and a description, and keeps them through DialogInit. Construction lays out
 * the widgets, fills the combo box and then loads saved values. getScale and getCode parse the
 * text fields directly, so checkValid should pass before their results are used. updateIni(false)
 * writes the current values back.
 */
package ixdefen.file.dm;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import ixdefen.swing.DialogInit;
import ixdefen.swing.SwingUtil;
import ixdefen.util.StringUtil;

public class DMCheckedPanel extends JPanel {
	/**
	 * Passed to DialogInit on every load or save and used as the title of validation warnings.
	 */
	private String title;
	private JPanel jPanel1 = new JPanel();
	private TitledBorder titledBorder1;
	private JLabel jLabelScale = new JLabel();
	private JTextField jTextFieldScale = new JTextField();
	private JLabel jLabelCode = new JLabel();
	private JTextField jTextFieldCode = new JTextField();
	private JLabel jLabelDescription = new JLabel();
	private JTextField jTextFieldDescription = new JTextField();
	private JLabel jLabelSystem = new JLabel();
	private JComboBox<String> jComboBoxSystem = new JComboBox<String>();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	public DMCheckedPanel(String title) {
		this.title = title;
		// A layout failure is only printed; construction goes on with whatever was built.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Items are the strings "1" to "17"; getSystem turns the selected index back into that
		// number.
		for (int i = 1; i <= 17; ++i) {
			jComboBoxSystem.addItem("" + i);
		}
		// The combo box is filled first so that loading saved values has items to choose from.
		updateIni(true);
	}
	private void jbInit() throws Exception {
		titledBorder1 = new TitledBorder("");
		this.setBorder(BorderFactory.createEtchedBorder());
		jPanel1.setBorder(titledBorder1);
		jPanel1.setLayout(gridBagLayout1);
		titledBorder1.setTitle("内容");
		jLabelSystem.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelSystem.setText("平面直角座標系");
		jLabelScale.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelScale.setText("スケール ");
		jLabelCode.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelCode.setText("分類コード");
		// These defaults may be replaced when updateIni(true) loads saved values.
		jTextFieldCode.setText("9999");
		jLabelDescription.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabelDescription.setText("内容記述");
		jTextFieldDescription.setText("チェックリスト");
		// Column 0 holds the labels and column 1 the inputs; rows 0 to 3 are system, scale, code
		// and description.
		jPanel1.add(jLabelSystem, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
		jPanel1.add(jComboBoxSystem, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 8, 0, 69), -67, 0));
		jPanel1.add(jTextFieldScale, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 9, 0, 70), 52, 0));
		jPanel1.add(jTextFieldCode, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 9, 0, 70), 24, 0));
		jPanel1.add(jTextFieldDescription, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(8, 7, 6, 2), 50, 0));
		jPanel1.add(jLabelCode, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 38, 0, 0), 0, 4));
		jPanel1.add(jLabelDescription, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 37, 6, 0), 12, 4));
		jPanel1.add(jLabelScale, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 41, 0, 0), 9, 4));
		this.add(jPanel1, null);
	}

	public void updateIni(final boolean reading) {
		// A fresh DialogInit is built on each call: reading loads the file before the widgets are
		// updated, and writing saves only after all four entries are updated.
		final DialogInit ini = new DialogInit(title);
		if (reading) {
			ini.readFile();
		}
		// Each label's text is passed with its widget, so editing a label's text changes what
		// DialogInit receives for that entry.
		ini.updateIni(jComboBoxSystem, jLabelSystem.getText() , null , reading);
		ini.updateIni(jTextFieldScale, jLabelScale.getText(), reading);
		ini.updateIni(jTextFieldCode, jLabelCode.getText(), reading);
		ini.updateIni(jTextFieldDescription, jLabelDescription.getText(), reading);
		if (!reading) {
			ini.saveFile();
		}
	}

	public void initialize(int scale) {
		// Zero or a negative scale leaves the field's current text unchanged.
		if ( scale > 0 ) {
			jTextFieldScale.setText("" + scale);
		}
	}

	public boolean checkValid() {
		// Checks run in order and return false at the first failure.
		if (!SwingUtil.checkPositiveInt(title, jLabelScale, jTextFieldScale, true)) {
			return false;
		}
		if (!SwingUtil.checkPositiveInt(title, jLabelCode, jTextFieldCode, true)) {
			return false;
		}
		int code = StringUtil.parseInt(jTextFieldCode.getText());
		// The code must also lie from 0 to 9999; for example, 12000 brings up a warning that names
		// the value.
		if ( 0 <= code && 9999 >= code ) {
		} else {
			JOptionPane.showMessageDialog(this, "分類コードの値" + code + "が0から9999の範囲外になっています" , title , JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}
	public int getSystem() {
		// Index 0 gives system 1 and index 16 gives system 17; with nothing selected the index is
		// -1, giving 0.
		return (jComboBoxSystem.getSelectedIndex()+1);
	}
	public int getScale() {
		return StringUtil.parseInt(jTextFieldScale.getText());
	}
	public int getCode() {
		return StringUtil.parseInt(jTextFieldCode.getText());
	}
	public String getDescription() {
		return jTextFieldDescription.getText();
	}
}
