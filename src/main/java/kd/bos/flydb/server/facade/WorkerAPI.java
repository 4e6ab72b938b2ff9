package kd.bos.flydb.server.facade;

import java.util.List;

import kd.bos.flydb.server.ResultInfo;

/**
 * The worker calls that a master's sessions make.
 */
public interface WorkerAPI {
  ResultInfo getResultInfo(String resultId);
  void batchCloseCursor(List<String> cursorIds);
}
