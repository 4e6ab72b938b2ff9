/*
 * Login check run before a session is created; it refuses by throwing.
 */
package kd.bos.flydb.server.session2;

import kd.bos.flydb.server.SessionContext;

public interface LoginPermissionVerification {
  void verify(SessionContext context);
}
