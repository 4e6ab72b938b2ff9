package kd.bos.algo;

/**
 * Stand-in for the platform's row description: the field names.
 */
public class RowMeta {

  private final String[] fieldNames;

  public RowMeta(String[] fieldNames) {
    this.fieldNames = fieldNames;
  }

  public String[] getFieldNames() {
    return fieldNames;
  }
}
