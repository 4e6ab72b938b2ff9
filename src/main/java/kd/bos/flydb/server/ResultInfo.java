/*
 * Value returned for a query result: the id clients fetch by, its column metadata and its total
 * row count, all fixed at construction.
 */
package kd.bos.flydb.server;

import kd.bos.algo.RowMeta;

public class ResultInfo {

  private final String resultId;
  private final RowMeta rowMeta;
  private final int count;

  public ResultInfo(String resultId, RowMeta rowMeta, int count) {
    this.resultId = resultId;
    this.rowMeta = rowMeta;
    this.count = count;
  }

  public String getResultId() {
    return resultId;
  }

  public RowMeta getRowMeta() {
    return rowMeta;
  }

  public int getCount() {
    return count;
  }
}
