/*
 * Message templates for CoreException; Exceptions.of passes them to String.format, so a code with
 * %s takes one argument, e.g. ServerError_SessionClosed with id s1 reads "Session is closed: s1".
 */
package kd.bos.flydb.common.exception;

public enum ErrorCode {
  ServerError_StatementClosed("Statement is closed"),
  ServerError_ResultSetClosed("Result set is closed"),
  ServerError_SessionClosed("Session is closed: %s"),
  ServerError_LoginPermissionDenied("Login permission denied"),
  ServerError_UnexpectedException("Unexpected exception: %s"),
  ServerError_UnexpectedException1("Unexpected exception, please obtain detailed information from the log"),
  UnexpectedUnsupportedFeatureError("Unsupported feature: %s"),
  ResultSetNotExists("Result set does not exist");

  final String message;

  ErrorCode(String message) {
    this.message = message;
  }
}
