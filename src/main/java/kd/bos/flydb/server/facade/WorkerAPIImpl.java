/*
 * In-process WorkerAPI. Both calls pass unchanged to the WorkerQueryAPI given at construction, so
 * result lookups and cursor closes are handled by the worker in this JVM.
 */
package kd.bos.flydb.server.facade;

import java.util.List;

import kd.bos.flydb.server.ResultInfo;
import kd.bos.flydb.server.WorkerQueryAPI;

/**
 * Forwards to the worker's query API in this process.
 */
public class WorkerAPIImpl implements WorkerAPI {

  private final WorkerQueryAPI workerQueryAPI;

  public WorkerAPIImpl(WorkerQueryAPI workerQueryAPI) {
    this.workerQueryAPI = workerQueryAPI;
  }

  @Override
  public ResultInfo getResultInfo(String resultId) {
    return workerQueryAPI.getResultInfo(resultId);
  }

  @Override
  public void batchCloseCursor(List<String> cursorIds) {
    workerQueryAPI.batchCloseCursor(cursorIds);
  }
}
