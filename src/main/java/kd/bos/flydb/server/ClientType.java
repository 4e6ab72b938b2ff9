/*
 * The kind of client opening a session; JDBC is the only one.
 */
package kd.bos.flydb.server;

public enum ClientType {
  JDBC
}
