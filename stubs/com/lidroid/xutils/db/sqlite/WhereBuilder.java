/* Stand-in for xUtils 2's WhereBuilder (xUtils is not served): one "column op ?" condition. */
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
	private static final java.util.Set<String> OPERATORS = new java.util.HashSet<String>(
			java.util.Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=", "LIKE"));
	private final String clause;
	private final String value;

	private WhereBuilder(String column, String op, Object value) {
		// IN, BETWEEN and other operators outside this set throw here, though xUtils 2 accepts
		// them.
		if (!OPERATORS.contains(op.toUpperCase()))
			throw new IllegalArgumentException("operator " + op);
		this.clause = "\"" + column + "\" " + op + " ?";
		this.value = value == null ? null : String.valueOf(value);
	}

	public String getClause() {
		return clause;
	}

	public String[] getArgs() {
		return new String[] { value };
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder(column, op, value);
	}
}
