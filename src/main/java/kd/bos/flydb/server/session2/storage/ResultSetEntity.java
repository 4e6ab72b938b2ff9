/*
 * Serializable record tying a result id to the session that owns it and the cursor holding its
 * rows.
 */
package kd.bos.flydb.server.session2.storage;

import java.io.Serializable;

public class ResultSetEntity implements Serializable {

  private final String sessionId;
  private final String cursorId;

  public ResultSetEntity(String sessionId, String cursorId) {
    this.sessionId = sessionId;
    this.cursorId = cursorId;
  }

  public String getSessionId() {
    return sessionId;
  }

  public String getCursorId() {
    return cursorId;
  }
}
