package kd.bos.flydb.server.facade;

import java.util.List;

import host.ServiceRegistry;
import kd.bos.flydb.server.ResultInfo;

/**
 * Forwards to the worker's WorkerAPI, looked up through the platform's RPC.
 */
public class WorkerAPIRemoteDelegate implements WorkerAPI {

  @Override
  public ResultInfo getResultInfo(String resultId) {
    return ServiceRegistry.lookup(WorkerAPI.class).getResultInfo(resultId);
  }

  @Override
  public void batchCloseCursor(List<String> cursorIds) {
    ServiceRegistry.lookup(WorkerAPI.class).batchCloseCursor(cursorIds);
  }
}
