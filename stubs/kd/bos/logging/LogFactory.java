package kd.bos.logging;

/**
 * Stand-in for the platform's logger factory.
 */
public final class LogFactory {

  public static Log getLog(String name) {
    return new Log(name);
  }
}
