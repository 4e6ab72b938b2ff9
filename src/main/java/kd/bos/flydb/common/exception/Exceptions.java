package kd.bos.flydb.common.exception;

public final class Exceptions {

  /**
   * The code's message, formatted with the args.
   */
  public static CoreException of(ErrorCode errorCode, Object... args) {
    return new CoreException(errorCode, String.format(errorCode.message, args));
  }
}
