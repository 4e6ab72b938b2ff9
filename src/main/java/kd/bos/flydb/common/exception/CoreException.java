/*
 * Unchecked exception tagged with an ErrorCode; its package-private constructor is reached through
 * Exceptions.of.
 */
package kd.bos.flydb.common.exception;

public class CoreException extends RuntimeException {

  private final ErrorCode errorCode;

  CoreException(ErrorCode errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public ErrorCode getErrorCode() {
    return errorCode;
  }
}
