package kd.bos.algo;

/**
 * Stand-in for the platform's data set row.
 */
public interface Row {
  Object get(int index);
}
