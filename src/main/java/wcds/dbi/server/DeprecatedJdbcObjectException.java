/*
 * Runtime exception whose fixed message tells callers a method no longer works.
 */
package wcds.dbi.server;

public class DeprecatedJdbcObjectException extends RuntimeException{
  public DeprecatedJdbcObjectException() {
    super("This method no longer functions. If the logic is necessary, update to current CWMSDB API");
  }
}
