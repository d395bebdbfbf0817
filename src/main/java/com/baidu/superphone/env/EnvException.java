/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.baidu.superphone.env;

public class EnvException extends RuntimeException {
	public EnvException (String msg) {
		super (msg);
	}
}
