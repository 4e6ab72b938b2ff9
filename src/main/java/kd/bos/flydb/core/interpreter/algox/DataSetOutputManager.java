/*
 * saveDataSet wraps a row list in an anonymous DataSetReader under a cursor id and replaces any
 * reader already there. createReader returns that same reader until deleteDataSet drops it, and
 * after that it throws ResultSetNotExists.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;

/**
 * Keeps the rows of each query result in memory, by cursor id.
 */
public class DataSetOutputManager {

  private final Map<String, DataSetReader> dataSets = new ConcurrentHashMap<>();

  public void saveDataSet(String cursorId, RowMeta rowMeta, List<Row> rows) {
    dataSets.put(cursorId, new DataSetReader() {
      public RowMeta getRowMeta() {
        return rowMeta;
      }

      public int getCount() {
        return rows.size();
      }

      public List<Row> read(int limit, int offset) {
        int from = Math.min(offset, rows.size());
        // The page is clamped to the list: with 4 rows, read(2, 1) gives rows 1 and 2, read(10, 3)
        // gives one row and read(10, 9) gives none. The page is a copy, not a view.
        return new ArrayList<>(rows.subList(from, from + Math.min(limit, rows.size() - from)));
      }

      public void close() {
      }
    });
  }

  public DataSetReader createReader(String cursorId) {
    DataSetReader reader = dataSets.get(cursorId);
    if (reader == null) {
      throw Exceptions.of(ErrorCode.ResultSetNotExists);
    }
    return reader;
  }

  public void deleteDataSet(String cursorId) {
    dataSets.remove(cursorId);
  }
}
