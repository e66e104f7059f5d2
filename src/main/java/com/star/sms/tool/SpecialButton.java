/*
 * A JButton whose constructor only passes its label to JButton.
 */
package com.star.sms.tool;

import javax.swing.JButton;

/**
 * 生成脚本按钮
 */
public class SpecialButton extends JButton {

	private static final long serialVersionUID = 1L;

	public SpecialButton(String text) {
		super(text);
	}
}
