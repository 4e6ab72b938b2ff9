/*
 * Supplies the one process-wide DataSetOutputManager that sessions store results in.
 */
package kd.bos.flydb.core.interpreter.algox;

public final class DataSetOutputManagers {

  private static final DataSetOutputManager manager = new DataSetOutputManager();

  public static DataSetOutputManager get() {
    return manager;
  }
}
