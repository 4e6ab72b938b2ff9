package kd.bos.flydb.server.session2.storage;

/**
 * Statement and result-set entities by id, shared by master and worker.
 */
public interface EntityStorage {
  /**
   * Null when there is no entity of that type under the id.
   */
  <T> T get(String id, Class<T> type);
  void put(String id, Object entity);
  void remove(String id);
}
