/*
 * Holds one operation's class path string and two boolean flags, read and written through plain
 * accessors that add no checks.
 */
package com.ali.expressions.operation;

public class OperationDescriptor {
	
	/**
	 * Null until setClassPath is called; the flags start false.
	 */
	private String classPath;
	private boolean macro;
	private boolean joining;
		
	public String getClassPath() {
		return classPath;
	}
	public void setClassPath(String classPath) {
		this.classPath = classPath;
	}
	public boolean isJoining() {
		return joining;
	}
	public void setJoining(boolean joining) {
		this.joining = joining;
	}
	public boolean isMacro() {
		return macro;
	}
	public void setMacro(boolean macro) {
		this.macro = macro;
	}

}
