/*
 * Checked exception with no-argument, cause-wrapping and message constructors.
 */
package jp.co.privivik.busnavi.db;

@SuppressWarnings("serial")
public class DbUpdateException extends Exception {
	public DbUpdateException() {
		super();
	}
	public DbUpdateException(Exception e) {
		super(e);
	}
	public DbUpdateException(String msg) {
		super(msg);
	}
}
