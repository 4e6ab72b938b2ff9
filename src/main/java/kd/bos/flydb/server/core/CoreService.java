/*
 * Process-wide static registry that wires the server's storage, session management and query APIs
 * for either the master or the worker role. One of the two init methods is expected to run before
 * the getters are used. Until then, the role-specific getters return null. After
 * initMasterService, the worker query API stays null; after initWorkerService, the master query
 * API stays null. The entity storage, session-manager storage, login check, session event service
 * and dataset output manager are created once at class load and shared by both roles.
 */
package kd.bos.flydb.server.core;

import kd.bos.flydb.core.interpreter.algox.DataSetOutputManager;
import kd.bos.flydb.core.interpreter.algox.DataSetOutputManagers;
import kd.bos.flydb.server.MasterQueryAPI;
import kd.bos.flydb.server.WorkerQueryAPI;
import kd.bos.flydb.server.facade.WorkerAPI;
import kd.bos.flydb.server.facade.WorkerAPIImpl;
import kd.bos.flydb.server.facade.WorkerAPIRemoteDelegate;
import kd.bos.flydb.server.session2.LoginPermissionVerification;
import kd.bos.flydb.server.session2.LoginPermissionVerificationImpl;
import kd.bos.flydb.server.session2.SessionEventHandleService;
import kd.bos.flydb.server.session2.SessionEventHandleServiceImpl;
import kd.bos.flydb.server.session2.SessionManager;
import kd.bos.flydb.server.session2.SessionManagerBuilder;
import kd.bos.flydb.server.session2.storage.EntityStorage;
import kd.bos.flydb.server.session2.storage.SessionManagerStorage;
import kd.bos.flydb.server.session2.storage.redis.RedisEntityStorage;
import kd.bos.flydb.server.session2.storage.redis.SessionManagerStorageImpl;

public class CoreService {

  private static final EntityStorage entityStorage = new RedisEntityStorage();
  private static final SessionManagerStorage sessionManagerStorage = new SessionManagerStorageImpl();

  private static final LoginPermissionVerification loginPermissionVerification = new LoginPermissionVerificationImpl();
  private static final SessionEventHandleService sessionEventHandleService = new SessionEventHandleServiceImpl();
  private static final DataSetOutputManager dataSetOutputManager = DataSetOutputManagers.get();

  /**
   * These four fields are set only by the init methods. The getters read them without
   * synchronization.
   */
  private static MasterQueryAPI masterQueryAPI;
  private static WorkerQueryAPI workerQueryAPI;
  private static SessionManager sessionManager;

  private static WorkerAPI workerAPI;

  /**
   * On the master, worker calls go through WorkerAPIRemoteDelegate, and the resulting session
   * manager backs a MasterQueryAPIImpl. Both init methods lock on the class, so they cannot
   * interleave.
   */
  public static synchronized void initMasterService() {
    workerAPI = new WorkerAPIRemoteDelegate();
    SessionManagerBuilder builder = new SessionManagerBuilder();
    // Each supplier is a lambda that reads the static field when it is called. A later init call
    // that reassigns workerAPI therefore changes what every builder's supplier returns.
    builder.setWorkerAPISupplier(() -> workerAPI).setEntityStorageSupplier(() -> entityStorage)
        .setSessionManagerStorageSupplier(() -> sessionManagerStorage).setLoginPermissionVerificationSupplier(() -> loginPermissionVerification)
        .setSessionEventHandleService(() -> sessionEventHandleService);
    sessionManager = builder.build();
    masterQueryAPI = new MasterQueryAPIImpl(sessionManager);
  }

  /**
   * On a worker, the query API reads from the shared entity storage and dataset output manager.
   * WorkerAPIImpl wraps it locally, so it must be created first. A session manager is built here
   * too, but no master query API is created.
   */
  public static synchronized void initWorkerService() {
    workerQueryAPI = new WorkerQueryAPIImpl(entityStorage, dataSetOutputManager);
    workerAPI = new WorkerAPIImpl(workerQueryAPI);
    SessionManagerBuilder builder = new SessionManagerBuilder();
    builder.setWorkerAPISupplier(() -> workerAPI).setEntityStorageSupplier(() -> entityStorage)
        .setSessionManagerStorageSupplier(() -> sessionManagerStorage).setLoginPermissionVerificationSupplier(() -> loginPermissionVerification)
        .setSessionEventHandleService(() -> sessionEventHandleService);
    sessionManager = builder.build();
  }


  public static EntityStorage getEntityStorage() {
    return entityStorage;
  }

  public static MasterQueryAPI getMasterQueryAPI() {
    return masterQueryAPI;
  }

  public static WorkerQueryAPI getWorkerQueryAPI() {
    return workerQueryAPI;
  }

  public static SessionManager getSessionManager() {
    return sessionManager;
  }

  public static WorkerAPI getWorkerAPI() {
    return workerAPI;
  }



}
