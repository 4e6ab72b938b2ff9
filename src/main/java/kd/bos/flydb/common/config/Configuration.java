/*
 * Resolves each server option from this instance's override map first, then the system property
 * named by its key, then its default.
 */
package kd.bos.flydb.common.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.flydb.common.ServerOption;

/**
 * A value set here wins, else the option's system property, else its default.
 */
public class Configuration {

  private final Map<ServerOption, String> values = new ConcurrentHashMap<>();

  public String getString(ServerOption option) {
    String value = values.get(option);
    return value != null ? value : System.getProperty(option.key, option.defaultValue);
  }

  public int getInt(ServerOption option) {
    // Throws NumberFormatException if the resolved text is not a decimal int, as with RedisUrl.
    return Integer.parseInt(getString(option));
  }

  public void setInt(ServerOption option, int value) {
    values.put(option, String.valueOf(value));
  }
}
