/*
 * Gathers the five suppliers a SessionManager needs, through setters that can be chained. build
 * passes the builder itself rather than a copy, so a setter called after build still changes what
 * that manager uses. Nothing is checked at build. A supplier left unset fails with
 * NullPointerException only when the manager first needs that part, e.g. an unset login
 * verification supplier at the first openSession.
 */
package kd.bos.flydb.server.session2;

import java.util.function.Supplier;

import kd.bos.flydb.server.facade.WorkerAPI;
import kd.bos.flydb.server.session2.storage.EntityStorage;
import kd.bos.flydb.server.session2.storage.SessionManagerStorage;

/**
 * The session manager reads each supplier when it needs the part, not when it is built.
 */
public class SessionManagerBuilder {

  Supplier<WorkerAPI> workerAPI;
  Supplier<EntityStorage> entityStorage;
  Supplier<SessionManagerStorage> sessionManagerStorage;
  Supplier<LoginPermissionVerification> loginPermissionVerification;
  Supplier<SessionEventHandleService> sessionEventHandleService;

  public SessionManagerBuilder setWorkerAPISupplier(Supplier<WorkerAPI> supplier) {
    workerAPI = supplier;
    return this;
  }

  public SessionManagerBuilder setEntityStorageSupplier(Supplier<EntityStorage> supplier) {
    entityStorage = supplier;
    return this;
  }

  public SessionManagerBuilder setSessionManagerStorageSupplier(Supplier<SessionManagerStorage> supplier) {
    sessionManagerStorage = supplier;
    return this;
  }

  public SessionManagerBuilder setLoginPermissionVerificationSupplier(Supplier<LoginPermissionVerification> supplier) {
    loginPermissionVerification = supplier;
    return this;
  }

  public SessionManagerBuilder setSessionEventHandleService(Supplier<SessionEventHandleService> supplier) {
    sessionEventHandleService = supplier;
    return this;
  }

  public SessionManager build() {
    return new SessionManager(this);
  }
}
