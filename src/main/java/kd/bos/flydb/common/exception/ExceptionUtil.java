package kd.bos.flydb.common.exception;

public final class ExceptionUtil {

  /**
   * A CoreException as is; anything else as ServerError_UnexpectedException with its message and
   * cause.
   */
  public static CoreException wrapAsException(Throwable throwable) {
    if (throwable instanceof CoreException) {
      return (CoreException) throwable;
    }
    CoreException exception = Exceptions.of(ErrorCode.ServerError_UnexpectedException, throwable.getMessage());
    exception.initCause(throwable);
    return exception;
  }
}
