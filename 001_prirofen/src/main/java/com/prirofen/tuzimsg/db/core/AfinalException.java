/*
 * Unchecked exception, built with no message or cause.
 */
package com.prirofen.tuzimsg.db.core;

/**
 * 数据库执行异常
 */
public class AfinalException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public AfinalException() {
		super();
	}
}
