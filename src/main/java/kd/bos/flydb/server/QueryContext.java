package kd.bos.flydb.server;

/**
 * A positive timeout (seconds) or fetch size overrides the statement's configuration.
 */
public class QueryContext {

  private final int timeout;
  private final int fetchSize;

  public QueryContext(int timeout, int fetchSize) {
    this.timeout = timeout;
    this.fetchSize = fetchSize;
  }

  public int getTimeout() {
    return timeout;
  }

  public int getFetchSize() {
    return fetchSize;
  }
}
