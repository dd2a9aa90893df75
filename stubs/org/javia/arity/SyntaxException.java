/*
 * Stand-in for the Arity expression library (org.javia.arity), which no package registry serves.
 * Thrown by Symbols.eval() for an expression that it cannot read.
 */
package org.javia.arity;

public class SyntaxException extends Exception {
	public SyntaxException(String message) {
		super(message);
	}
}
