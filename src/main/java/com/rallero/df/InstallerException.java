/*
 * Unchecked exception that carries only a message.
 */
package com.rallero.df;

@SuppressWarnings("serial")
public class InstallerException extends RuntimeException {
	public InstallerException(String message) {
		super(message);
	}
}
