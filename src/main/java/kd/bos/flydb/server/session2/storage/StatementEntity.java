/*
 * Serializable record naming the session that prepared a statement, stored under the statement id.
 */
package kd.bos.flydb.server.session2.storage;

import java.io.Serializable;

public class StatementEntity implements Serializable {

  private final String sessionId;

  public StatementEntity(String sessionId) {
    this.sessionId = sessionId;
  }

  public String getSessionId() {
    return sessionId;
  }
}
