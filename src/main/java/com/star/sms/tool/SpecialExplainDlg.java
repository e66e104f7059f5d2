/*
 * Help dialog that shows the full explanation text from SpecialExplainUtils in a wrapping,
 * scrollable text area with the caret at the start, so it opens at the top. The dialog is sized
 * 450 by 600 and becomes visible only when the caller shows it.
 */
package com.star.sms.tool;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 显示全部说明的帮助对话框
 *
 */
public class SpecialExplainDlg extends JDialog {

	private static final long serialVersionUID = 1L;
	private JTextArea infoTextArea = null;

	public SpecialExplainDlg(JFrame parent, String beginVersion, String endVersion) {
		super(parent);
		setTitle("帮助");
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		infoTextArea = new JTextArea();
		infoTextArea.setLineWrap(true);
		infoTextArea.setText(this.getExplain());
		infoTextArea.setCaretPosition(0);
		JScrollPane jScrollPane = new JScrollPane(infoTextArea);
		this.getContentPane().add(jScrollPane, BorderLayout.CENTER);
		this.setSize(450, 600);
		this.setLocation(300, 100);
	}
	
	private String getExplain(){
		return SpecialExplainUtils.getAllExplain();
	}
	
	public static void main(String[] args) {
		String s = "dadd_3.4.0_0231";
		// Prints the text between the first and second underscore, e.g. dadd_3.4.0_0231 gives
		// 3.4.0.
		System.out.println(s.substring(s.indexOf("_")+1, s.indexOf("_", s.indexOf("_")+1)));
	}
}
