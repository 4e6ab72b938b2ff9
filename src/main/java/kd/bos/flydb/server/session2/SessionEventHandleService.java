/*
 * Hook the session manager calls with each session it drops.
 */
package kd.bos.flydb.server.session2;

public interface SessionEventHandleService {
  void onClose(Session session);
}
