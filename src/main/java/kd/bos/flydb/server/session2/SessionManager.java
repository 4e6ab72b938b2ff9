/*
 * Opens sessions after a login check, looks them up, and hands dropped sessions to the event
 * service for closing. Every collaborator comes through the builder held in parts.
 */
package kd.bos.flydb.server.session2;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.server.ClientType;
import kd.bos.flydb.server.SessionContext;
import kd.bos.flydb.server.facade.WorkerAPI;
import kd.bos.flydb.server.session2.storage.EntityStorage;

/**
 * The sessions open in this process; their ids are also kept in the session manager storage.
 */
public class SessionManager {

  private final SessionManagerBuilder parts;
  private final Map<String, Session> sessions = new ConcurrentHashMap<>();

  SessionManager(SessionManagerBuilder parts) {
    this.parts = parts;
  }

  public Session openSession(SessionContext context, String clientInfo, ClientType clientType) {
    // Verification runs first, so a refused login creates and records nothing.
    parts.loginPermissionVerification.get().verify(context);
    Session session = new Session(UUID.randomUUID().toString(), this);
    sessions.put(session.getId(), session);
    parts.sessionManagerStorage.get().addSession(session.getId());
    return session;
  }

  public Session getSession(String sessionId) {
    Session session = sessions.get(sessionId);
    // A session must be both in the local map and in the shared storage. An id missing from
    // storage reads as closed even while the map still holds the session.
    if (session == null || !parts.sessionManagerStorage.get().containsSession(sessionId)) {
      throw Exceptions.of(ErrorCode.ServerError_SessionClosed, sessionId);
    }
    return session;
  }

  public EntityStorage getEntityStorage() {
    return parts.entityStorage.get();
  }

  public WorkerAPI getWorkerAPI() {
    return parts.workerAPI.get();
  }

  /**
   * The id is dropped at once; the session itself is closed by the session event service.
   */
  public void asyncCloseSession(String sessionId) {
    // For an unknown id the storage removal still runs, but no close is queued.
    Session session = sessions.remove(sessionId);
    parts.sessionManagerStorage.get().removeSession(sessionId);
    if (session != null) {
      parts.sessionEventHandleService.get().onClose(session);
    }
  }
}
