package com.view;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Switches the look and feel of single components; components made after setDefault() get Swing's
 * default cross-platform look.
 */
public class LookAndFeelSet {

	/**
	 * 	Nimbus风格
	 */
	public static void setNimbus(JComponent component) {
		setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel", component);
	}
	
	/**
	 * 	Windows经典风格, only on Windows; elsewhere the error is printed and the component keeps its look.
	 */
	public static void setWindowsClassic(JComponent component) {
		setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel", component);
	}
	
	/**
	 * 	恢复默认风格
	 */
	public static void setDefault() {
		setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName(), null);
	}
	
	private static void setLookAndFeel(String className, JComponent component) {
		try {
			// Changes the global look and feel, so every component made later uses it too; only
			// the given tree is refreshed now, and on failure the previous look stays.
			UIManager.setLookAndFeel(className);
			if(component != null) {
				SwingUtilities.updateComponentTreeUI(component);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
