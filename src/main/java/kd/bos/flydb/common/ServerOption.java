package kd.bos.flydb.common;

/**
 * Server options, each read from a system property, else taken from its default.
 */
public enum ServerOption {
  LogParamMaxLength("log.param.max.length", "1024"),
  QueryTimeout("query.timeout", "60"),
  FetchSize("fetch.size", "1000"),
  RedisUrl("redis.url", "redis://localhost:6379"),
  JdbcUrl("jdbc.url", "jdbc:h2:mem:");

  public final String key;
  public final String defaultValue;

  ServerOption(String key, String defaultValue) {
    this.key = key;
    this.defaultValue = defaultValue;
  }
}
