/*
 * Runs one client's statements and tracks what they leave behind. prepare compiles SQL on a
 * throwaway connection and registers a statement id. executeQuery opens a fresh connection,
 * buffers every row in memory, stores the rows in the shared DataSetOutputManager under a new
 * cursor and registers a result id for it. Both kinds of id are also written to the manager's
 * entity storage. Closing a result or the whole session removes them and asks the worker to close
 * cursors that nothing references any more.
 */
package kd.bos.flydb.server.session2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.config.Configuration;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.ExceptionUtil;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.interpreter.algox.DataSetOutputManagers;
import kd.bos.flydb.server.ResultInfo;
import kd.bos.flydb.server.session2.storage.ResultSetEntity;
import kd.bos.flydb.server.session2.storage.StatementEntity;

/**
 * A client session: its statements, each with its own configuration, and its result sets, each
 * on a cursor of the data set output store. Queries run over JDBC at JdbcUrl.
 */
public class Session {

  private final String id;
  private final SessionManager sessionManager;
  /**
   * Maps a statement id to its Configuration; getStatementConfiguration treats an id absent here
   * as closed.
   */
  private final Map<String, Configuration> statements = new ConcurrentHashMap<>();
  // result id -> cursor id; copies share a cursor
  private final Map<String, String> results = new ConcurrentHashMap<>();
  /**
   * Volatile so that a close run on the session event thread is visible to other threads calling
   * checkClosed.
   */
  private volatile boolean closed;

  Session(String id, SessionManager sessionManager) {
    this.id = id;
    this.sessionManager = sessionManager;
  }

  public String getId() {
    return id;
  }

  public void checkClosed() {
    if (closed) {
      throw Exceptions.of(ErrorCode.ServerError_SessionClosed, id);
    }
  }

  private static Connection connect() throws SQLException {
    // Each call opens a new connection to the process-wide JdbcUrl; callers close it through
    // try-with-resources.
    return DriverManager.getConnection(ServerConfig.getSysConfiguration().getString(ServerOption.JdbcUrl));
  }

  /**
   * Compiles the sql, so that a bad statement fails here.
   */
  public String prepare(String sql) {
    try (Connection connection = connect()) {
      // Only compilation matters, so the statement is closed at once; a SQLException becomes
      // ServerError_UnexpectedException.
      connection.prepareStatement(sql).close();
    } catch (SQLException e) {
      throw ExceptionUtil.wrapAsException(e);
    }
    // Ids are created only after compiling succeeds, so a bad statement registers nothing.
    String stmtId = UUID.randomUUID().toString();
    sessionManager.getEntityStorage().put(stmtId, new StatementEntity(id));
    statements.put(stmtId, new Configuration());
    return stmtId;
  }

  public Configuration getStatementConfiguration(String stmtId) {
    Configuration configuration = statements.get(stmtId);
    if (configuration == null) {
      // Unknown and already closed statement ids both report this.
      throw Exceptions.of(ErrorCode.ServerError_StatementClosed);
    }
    return configuration;
  }

  /**
   * Reads all rows into the data set output store under a new cursor.
   */
  public ResultInfo executeQuery(String stmtId, String sql, Object[] params) {
    Configuration configuration = getStatementConfiguration(stmtId);
    try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
      // JDBC parameters are 1-based; a null params array binds nothing.
      for (int i = 0; params != null && i < params.length; i++) {
        statement.setObject(i + 1, params[i]);
      }
      // Resolved through the statement's Configuration: its overrides first, else system
      // properties, else 60 seconds and 1000 rows.
      statement.setQueryTimeout(configuration.getInt(ServerOption.QueryTimeout));
      statement.setFetchSize(configuration.getInt(ServerOption.FetchSize));
      // This result set needs no close of its own, because closing the statement closes it.
      ResultSet resultSet = statement.executeQuery();
      ResultSetMetaData metaData = resultSet.getMetaData();
      String[] fieldNames = new String[metaData.getColumnCount()];
      for (int i = 0; i < fieldNames.length; i++) {
        fieldNames[i] = metaData.getColumnLabel(i + 1);
      }
      List<Row> rows = new ArrayList<>();
      while (resultSet.next()) {
        // Each row gets a fresh array, since each row lambda below captures its own.
        Object[] values = new Object[fieldNames.length];
        for (int i = 0; i < values.length; i++) {
          values[i] = resultSet.getObject(i + 1);
        }
        rows.add(index -> values[index]);
      }
      String cursorId = UUID.randomUUID().toString();
      DataSetOutputManagers.get().saveDataSet(cursorId, new RowMeta(fieldNames), rows);
      return addResult(cursorId);
    } catch (SQLException e) {
      throw ExceptionUtil.wrapAsException(e);
    }
  }

  private ResultInfo addResult(String cursorId) {
    String resultId = UUID.randomUUID().toString();
    sessionManager.getEntityStorage().put(resultId, new ResultSetEntity(id, cursorId));
    results.put(resultId, cursorId);
    // The id goes into entity storage and the local map first; the worker's ResultInfo for it is
    // what gets returned.
    return sessionManager.getWorkerAPI().getResultInfo(resultId);
  }

  /**
   * A new result id on the same cursor.
   */
  public ResultInfo copy(String resultId) {
    // A copy of a copy maps to the same cursor, so every copy keeps the cursor alive.
    String cursorId = results.get(resultId);
    if (cursorId == null) {
      throw Exceptions.of(ErrorCode.ServerError_ResultSetClosed);
    }
    return addResult(cursorId);
  }

  public void closeStatement(String stmtId) {
    statements.remove(stmtId);
    sessionManager.getEntityStorage().remove(stmtId);
  }

  /**
   * The cursor is closed with its last result.
   */
  public void closeResultSet(String resultId) {
    String cursorId = results.remove(resultId);
    sessionManager.getEntityStorage().remove(resultId);
    // Example: r1 and r2 share cursor c. Closing r1 keeps c, then closing r2 closes c on the
    // worker. An unknown id closes nothing.
    if (cursorId != null && !results.containsValue(cursorId)) {
      sessionManager.getWorkerAPI().batchCloseCursor(Collections.singletonList(cursorId));
    }
  }

  public void close() {
    // Set first so that checkClosed refuses new work while cleanup runs.
    closed = true;
    statements.keySet().forEach(sessionManager.getEntityStorage()::remove);
    results.keySet().forEach(sessionManager.getEntityStorage()::remove);
    // Copies share cursors, so the set makes each cursor appear once; the batch is sent even when
    // it is empty.
    sessionManager.getWorkerAPI().batchCloseCursor(new ArrayList<>(new HashSet<>(results.values())));
  }
}
