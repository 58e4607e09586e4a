/*
 * Starts the generator by constructing SerializableUtil, which builds and shows the form.
 */
package com.zallalin;

import com.view.SerializableUtil;

public class StartMain {

	public static void main(String[] args) {
		
		new SerializableUtil();

	}

}
