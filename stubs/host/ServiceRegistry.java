package host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's RPC between master and worker: services registered and looked up by
 * their interface in this JVM.
 */
public final class ServiceRegistry {

  private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

  public static <T> void register(Class<T> type, T service) {
    services.put(type, service);
  }

  public static <T> T lookup(Class<T> type) {
    Object service = services.get(type);
    if (service == null) {
      throw new IllegalStateException("No service registered for " + type.getName());
    }
    return type.cast(service);
  }
}
