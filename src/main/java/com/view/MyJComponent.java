/*
 * Static factories for Swing labels and panels with a fixed preferred size, optionally with a bold
 * font and a text color; untitled labels serve as spacers in the generator form.
 */
package com.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MyJComponent {

	/**
	 * An untitled label only takes up space in a box layout and shows nothing.
	 */
	public static JLabel getJLabel(int width, int height) {
		JLabel jLabel = new JLabel();
		jLabel.setPreferredSize(new Dimension(width, height));
		return jLabel;
	}
	
	public static JLabel getJLabel(String title, int width, int height) {
		JLabel jLabel = new JLabel(title);
		jLabel.setPreferredSize(new Dimension(width, height));
		return jLabel;
	}
	
	/**
	 * The font family name is passed as is; the style is always bold and only the size varies.
	 */
	public static JLabel getJLabel(String title, int width, int height, int fontSize) {
		JLabel jLabel = new JLabel(title);
		jLabel.setFont(new Font("StSong", Font.BOLD, fontSize));
		jLabel.setPreferredSize(new Dimension(width, height));
		return jLabel;
	}
	
	public static JLabel getJLabel(String title, int width, int height, int fontSize, Color foreColor) {
		JLabel jLabel = new JLabel(title);
		jLabel.setFont(new Font("StSong", Font.BOLD, fontSize));
		jLabel.setForeground(foreColor);
		jLabel.setPreferredSize(new Dimension(width, height));
		return jLabel;
	}

	public static JPanel getJPanel(int width, int height) {
		JPanel jPanel = new JPanel();
		jPanel.setPreferredSize(new Dimension(width, height));
		return jPanel;
	}
	
}
