package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the platform's logger: hands each entry on to java.util.logging under the same name.
 */
public class Log {

  private final Logger logger;

  Log(String name) {
    logger = Logger.getLogger(name);
  }

  public void error(Object message) {
    error(message, null);
  }

  public void error(Object message, Throwable throwable) {
    logger.log(Level.SEVERE, String.valueOf(message), throwable);
  }
}
