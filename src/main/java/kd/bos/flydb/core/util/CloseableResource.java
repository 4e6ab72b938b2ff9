/*
 * Closes its closeables in the order they were added and catches each Throwable, so one failure
 * does not stop the rest.
 */
package kd.bos.flydb.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Closes every registered closeable, then hands the failures, if any, to the handler.
 */
public class CloseableResource implements AutoCloseable {

  private final Consumer<List<Throwable>> handler;
  private final List<AutoCloseable> closeables = new ArrayList<>();

  public CloseableResource(Consumer<List<Throwable>> handler) {
    this.handler = handler;
  }

  public void addCloseable(AutoCloseable closeable) {
    closeables.add(closeable);
  }

  @Override
  public void close() {
    List<Throwable> failures = new ArrayList<>();
    for (AutoCloseable closeable : closeables) {
      try {
        closeable.close();
      } catch (Throwable t) {
        failures.add(t);
      }
    }
    // The handler runs even with no failures and then gets an empty list. The list is not cleared,
    // so closing again repeats each close.
    handler.accept(failures);
  }
}
