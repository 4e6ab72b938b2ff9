/*
 * Paged access to one stored result: its columns, row count and slices.
 */
package kd.bos.flydb.core.interpreter.algox;

import java.util.List;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public interface DataSetReader extends AutoCloseable {
  RowMeta getRowMeta();
  int getCount();
  List<Row> read(int limit, int offset);
}
