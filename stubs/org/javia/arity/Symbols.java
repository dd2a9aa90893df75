/*
 * Stand-in for the Arity expression library (org.javia.arity), which no package registry serves:
 * a small evaluator of the expressions that Calc builds, written from Calc's own calls.
 */
package org.javia.arity;

/**
 * Evaluates an expression such as " 2 × (3 + sin(30" with the usual precedence: + −, then × ÷ and
 * juxtaposition ("2π"), then unary minus, then ^ (right-associative), then postfix ! and %.
 * Blanks are ignored and parentheses still open at the end are closed.
 */
public class Symbols {
	private static final String MINUS = "-\u2212", PI = "\u03C0", SQRT = "\u221A";

	private String src;
	private int pos;

	public Symbols() {
	}

	public double eval(String expression) throws SyntaxException {
		src = expression;
		pos = 0;
		double v = sum();
		if (peek() != 0)
			throw error();
		return v;
	}

	private double sum() throws SyntaxException {
		double v = product();
		for (;;) {
			if (take("+"))
				v += product();
			else if (take(MINUS))
				v -= product();
			else
				return v;
		}
	}

	private double product() throws SyntaxException {
		double v = unary();
		for (;;) {
			if (take("\u00D7*"))
				v *= unary();
			else if (take("\u00F7/"))
				v /= unary();
			else if (startsOperand())
				v *= power();
			else
				return v;
		}
	}

	private double unary() throws SyntaxException {
		return take(MINUS) ? -unary() : power();
	}

	private double power() throws SyntaxException {
		double base = postfix();
		return take("^") ? Math.pow(base, unary()) : base;
	}

	private double postfix() throws SyntaxException {
		double v = primary();
		for (;;) {
			if (take("!"))
				v = factorial(v);
			else if (take("%"))
				v /= 100;
			else
				return v;
		}
	}

	private double primary() throws SyntaxException {
		char c = peek();
		if (take("("))
			return closed(sum());
		if (take(SQRT))
			return Math.sqrt(unary());
		if (take(PI))
			return Math.PI;
		if (c >= 'a' && c <= 'z') {
			int start = pos;
			while (pos < src.length() && src.charAt(pos) >= 'a' && src.charAt(pos) <= 'z')
				pos++;
			String name = src.substring(start, pos);
			if (name.equals("e"))
				return Math.E;
			if (!take("("))
				throw error();
			return function(name, closed(sum()));
		}
		return number();
	}

	/** A ')' ends the parenthesis; so does the end of the expression. */
	private double closed(double v) throws SyntaxException {
		if (!take(")") && peek() != 0)
			throw error();
		return v;
	}

	private double number() throws SyntaxException {
		int start = pos;
		while (pos < src.length() && (Character.isDigit(src.charAt(pos)) || src.charAt(pos) == '.'))
			pos++;
		if (pos < src.length() && src.charAt(pos) == 'E') {
			pos++;
			if (pos < src.length() && (MINUS + "+").indexOf(src.charAt(pos)) >= 0)
				pos++;
			int digits = pos;
			while (pos < src.length() && Character.isDigit(src.charAt(pos)))
				pos++;
			if (digits == pos)
				throw error();
		}
		try {
			return Double.parseDouble(src.substring(start, pos).replace('\u2212', '-'));
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private static double function(String name, double x) throws SyntaxException {
		switch (name) {
		case "sin": return Math.sin(x);
		case "cos": return Math.cos(x);
		case "tan": return Math.tan(x);
		case "asin": return Math.asin(x);
		case "acos": return Math.acos(x);
		case "atan": return Math.atan(x);
		case "sinh": return Math.sinh(x);
		case "cosh": return Math.cosh(x);
		case "tanh": return Math.tanh(x);
		case "asinh": return Math.log(x + Math.sqrt(x * x + 1));
		case "acosh": return Math.log(x + Math.sqrt(x * x - 1));
		case "atanh": return 0.5 * Math.log((1 + x) / (1 - x));
		case "sind": return sind(x);
		case "cosd": return sind(x + 90);
		case "tand": return sind(x) / sind(x + 90);
		case "asind": return Math.toDegrees(Math.asin(x));
		case "acosd": return Math.toDegrees(Math.acos(x));
		case "atand": return Math.toDegrees(Math.atan(x));
		case "ln": return Math.log(x);
		case "lg": return Math.log10(x);
		case "cbrt": return Math.cbrt(x);
		default: throw new SyntaxException("unknown function " + name);
		}
	}

	/** Sine of degrees, exactly 0 at whole multiples of 180. */
	private static double sind(double x) {
		return x % 180 == 0 ? 0 : Math.sin(Math.toRadians(x));
	}

	/** Factorial of a whole number from 0 up, else NaN. */
	private static double factorial(double n) {
		if (n < 0 || n != Math.floor(n))
			return Double.NaN;
		double f = 1;
		for (int i = 2; i <= n && !Double.isInfinite(f); i++)
			f *= i;
		return f;
	}

	private boolean startsOperand() {
		char c = peek();
		return Character.isDigit(c) || c == '.' || c == '(' || (PI + SQRT).indexOf(c) >= 0 || (c >= 'a' && c <= 'z');
	}

	/** Skips blanks and returns the next character, or 0 at the end. */
	private char peek() {
		while (pos < src.length() && src.charAt(pos) == ' ')
			pos++;
		return pos < src.length() ? src.charAt(pos) : 0;
	}

	private boolean take(String chars) {
		char c = peek();
		if (c == 0 || chars.indexOf(c) < 0)
			return false;
		pos++;
		return true;
	}

	private SyntaxException error() {
		return new SyntaxException("syntax error at " + pos + " in \"" + src + "\"");
	}
}
