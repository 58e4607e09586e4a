/*
 * Fully qualified JDBC column class names that the generator's type mapping switches on.
 */
package com.view;

public interface ClassTypeString {
	
	String INT = "java.lang.Integer";
	String VARCHAR = "java.lang.String";
	String DOUBLE = "java.lang.Double";
	String DATETIME = "java.sql.Timestamp";
	
}
