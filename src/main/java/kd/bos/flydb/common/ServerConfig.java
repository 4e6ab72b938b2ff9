/*
 * Holds the single process-wide Configuration that every getSysConfiguration call returns.
 */
package kd.bos.flydb.common;

import kd.bos.flydb.common.config.Configuration;

public final class ServerConfig {

  private static final Configuration sysConfiguration = new Configuration();

  public static Configuration getSysConfiguration() {
    return sysConfiguration;
  }
}
