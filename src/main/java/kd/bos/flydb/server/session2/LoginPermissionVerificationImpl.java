/*
 * Passes any context whose user id is non-null; a refusal is a CoreException coded
 * ServerError_LoginPermissionDenied.
 */
package kd.bos.flydb.server.session2;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.server.SessionContext;

/**
 * Refuses a context with no user id.
 */
public class LoginPermissionVerificationImpl implements LoginPermissionVerification {

  @Override
  public void verify(SessionContext context) {
    // A null context fails here with NullPointerException instead.
    if (context.getUserId() == null) {
      throw Exceptions.of(ErrorCode.ServerError_LoginPermissionDenied);
    }
  }
}
