package kd.bos.flydb.server.session2.storage;

/**
 * The ids of the open sessions.
 */
public interface SessionManagerStorage {
  void addSession(String sessionId);
  void removeSession(String sessionId);
  boolean containsSession(String sessionId);
}
