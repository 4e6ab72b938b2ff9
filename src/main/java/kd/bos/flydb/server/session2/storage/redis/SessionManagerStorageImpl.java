/*
 * Each call is one set command on a fixed key, sent through RedisEntityStorage's pooled client.
 * Adding a present id or removing an absent one leaves the set unchanged.
 */
package kd.bos.flydb.server.session2.storage.redis;

import kd.bos.flydb.server.session2.storage.SessionManagerStorage;

/**
 * The open session ids as a Redis set.
 */
public class SessionManagerStorageImpl implements SessionManagerStorage {

  private static final String key = "flydb:sessions";

  @Override
  public void addSession(String sessionId) {
    RedisEntityStorage.jedis.sadd(key, sessionId);
  }

  @Override
  public void removeSession(String sessionId) {
    RedisEntityStorage.jedis.srem(key, sessionId);
  }

  @Override
  public boolean containsSession(String sessionId) {
    return RedisEntityStorage.jedis.sismember(key, sessionId);
  }
}
