/*
 * Serializes each entity with Java object streams and stores the bytes in Redis under a prefixed
 * key, through one pooled client that SessionManagerStorageImpl also uses. get returns null both
 * for a missing key and for an entity of a different type. Stream and class-loading failures
 * become CoreException, so an entity that is not Serializable fails at put.
 */
package kd.bos.flydb.server.session2.storage.redis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.exception.ExceptionUtil;
import kd.bos.flydb.server.session2.storage.EntityStorage;
import redis.clients.jedis.JedisPooled;

/**
 * Entities serialized into Redis under their id.
 */
public class RedisEntityStorage implements EntityStorage {

  /**
   * Built once at class initialization from RedisUrl, so a value set in the configuration later is
   * not seen.
   */
  static final JedisPooled jedis = new JedisPooled(ServerConfig.getSysConfiguration().getString(ServerOption.RedisUrl));

  private static byte[] key(String id) {
    // Example: id abc becomes key flydb:entity:abc.
    return ("flydb:entity:" + id).getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public <T> T get(String id, Class<T> type) {
    byte[] bytes = jedis.get(key(id));
    if (bytes == null) {
      return null;
    }
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
      Object entity = in.readObject();
      return type.isInstance(entity) ? type.cast(entity) : null;
    } catch (IOException | ClassNotFoundException e) {
      throw ExceptionUtil.wrapAsException(e);
    }
  }

  @Override
  public void put(String id, Object entity) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(entity);
    } catch (IOException e) {
      throw ExceptionUtil.wrapAsException(e);
    }
    jedis.set(key(id), bytes.toByteArray());
  }

  @Override
  public void remove(String id) {
    jedis.del(key(id));
  }
}
