/*
 * Identity of whoever opens a session; a null user id fails login.
 */
package kd.bos.flydb.server;

public class SessionContext {

  private final String userId;

  public SessionContext(String userId) {
    this.userId = userId;
  }

  public String getUserId() {
    return userId;
  }
}
