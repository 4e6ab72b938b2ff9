/*
 * Queues each onClose as a task on one executor thread, so onClose returns at once and the closes
 * run in the order they were submitted.
 */
package kd.bos.flydb.server.session2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kd.bos.flydb.server.common.LogUtil;

/**
 * Closes sessions one after another on a daemon thread, logging each failure.
 */
public class SessionEventHandleServiceImpl implements SessionEventHandleService {

  private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "flydb-session-close");
    // A daemon thread, so pending closes do not keep the JVM alive; closes still queued at exit
    // may never run.
    thread.setDaemon(true);
    return thread;
  });

  @Override
  public void onClose(Session session) {
    executor.execute(() -> {
      try {
        session.close();
      } catch (Exception e) {
        LogUtil.logError(e);
      }
    });
  }
}
