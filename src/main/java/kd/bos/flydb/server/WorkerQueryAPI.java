/*
 * Worker-side operations that read rows and result metadata for stored query results and close
 * their cursors, by result id or cursor id.
 */
package kd.bos.flydb.server;

import java.util.List;

import kd.bos.algo.Row;

public interface WorkerQueryAPI {
    List<Row> fetch(String resultId, int limit, int offset);
    ResultInfo getResultInfo(String resultId);
    void closeCursor(String cursorId);
    void batchCloseCursor(List<String> cursorIds);
    List<Row> fetchByCursorId(String cursorId, int limit, int offset);
}
