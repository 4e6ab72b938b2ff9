/*
 * Runs the master and worker query APIs end to end through CoreService: sessions, preparing and
 * executing a query, paging rows, copying and closing results, and how errors map to codes. Setup
 * starts the worker and registers its WorkerAPI in ServiceRegistry before the master starts, so
 * registry lookups of WorkerAPI find it. Each test opens its own session.
 */
package kd.bos.flydb.server.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import host.ServiceRegistry;
import kd.bos.algo.Row;
import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.config.Configuration;
import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.server.ClientType;
import kd.bos.flydb.server.MasterQueryAPI;
import kd.bos.flydb.server.QueryContext;
import kd.bos.flydb.server.ResultInfo;
import kd.bos.flydb.server.SessionContext;
import kd.bos.flydb.server.WorkerQueryAPI;
import kd.bos.flydb.server.facade.WorkerAPI;
import kd.bos.flydb.server.session2.storage.ResultSetEntity;
import kd.bos.flydb.server.session2.storage.StatementEntity;

public class QueryServiceTest {

  /**
   * With ? = 4, SYSTEM_RANGE(1, 4) yields X = 1 to 4, so the query returns four rows of X and X
   * squared.
   */
  private static final String SQL = "SELECT X, X * X FROM SYSTEM_RANGE(1, ?)";
  private static MasterQueryAPI master;
  private static WorkerQueryAPI worker;

  @BeforeClass
  public static void start() {
    CoreService.initWorkerService();
    ServiceRegistry.register(WorkerAPI.class, CoreService.getWorkerAPI());
    CoreService.initMasterService();
    master = CoreService.getMasterQueryAPI();
    worker = CoreService.getWorkerQueryAPI();
  }

  private static String open() {
    return master.openSession(new SessionContext("alice"), "test", ClientType.JDBC);
  }

  private static ResultInfo query(String sessionId, QueryContext context) {
    return master.executeQuery(context, master.prepare(sessionId, SQL), SQL, new Object[] {4});
  }

  private static String cursorOf(String resultId) {
    // Returns the cursor stored in the result's entity; if that entity is gone, this throws
    // NullPointerException.
    return CoreService.getEntityStorage().get(resultId, ResultSetEntity.class).getCursorId();
  }

  private static boolean cursorOpen(String cursorId) {
    try {
      // Any CoreException counts as closed, whatever its code.
      return worker.fetchByCursorId(cursorId, 1, 0) != null;
    } catch (CoreException e) {
      return false;
    }
  }

  private static void assertCode(ErrorCode code, Runnable call) {
    assertEquals(code, assertThrows(CoreException.class, call::run).getErrorCode());
  }

  @Test
  public void queryThenFetchPages() {
    String sessionId = open();
    // Zeros leave the statement's configured timeout and fetch size in force.
    ResultInfo result = query(sessionId, new QueryContext(0, 0));
    assertArrayEquals(new String[] {"X", "X * X"}, result.getRowMeta().getFieldNames());
    assertEquals(4, result.getCount());
    assertEquals(4, worker.getResultInfo(result.getResultId()).getCount());
    assertEquals(sessionId, master.getSessionByResultId(result.getResultId()));
    // Limit 2 from offset 1 gives X = 2 and 3, so the first cell is 2 and the second row's square
    // is 9.
    List<Row> rows = worker.fetch(result.getResultId(), 2, 1);
    assertEquals(2, rows.size());
    assertEquals(2L, rows.get(0).get(0));
    assertEquals(9L, rows.get(1).get(1));
    // Offset 3 of 4 leaves one row, however large the limit.
    assertEquals(1, worker.fetchByCursorId(cursorOf(result.getResultId()), 10, 3).size());
    // An offset past the end gives an empty page, not an error.
    assertEquals(0, worker.fetch(result.getResultId(), 10, 9).size());
  }

  @Test
  public void onlyPositiveTimeoutAndFetchSizeOverride() {
    String sessionId = open();
    String stmtId = master.prepare(sessionId, SQL);
    Configuration configuration = CoreService.getSessionManager().getSession(sessionId).getStatementConfiguration(stmtId);
    // Overrides stick to the statement: the later call with zeros keeps 5 and 7.
    master.executeQuery(new QueryContext(5, 7), stmtId, SQL, new Object[] {1});
    master.executeQuery(new QueryContext(0, 0), stmtId, SQL, new Object[] {1});
    assertEquals(5, configuration.getInt(ServerOption.QueryTimeout));
    assertEquals(7, configuration.getInt(ServerOption.FetchSize));
  }

  @Test
  public void errorsAreMapped() {
    String sessionId = open();
    String stmtId = master.prepare(sessionId, SQL);
    // Syntax errors at prepare or at execute, and a null QueryContext, all surface as
    // ServerError_UnexpectedException.
    assertCode(ErrorCode.ServerError_UnexpectedException, () -> master.prepare(sessionId, "SELEC 1"));
    assertCode(ErrorCode.ServerError_UnexpectedException, () -> master.executeQuery(new QueryContext(0, 0), stmtId, "SELEC 1", null));
    assertCode(ErrorCode.ServerError_UnexpectedException, () -> master.executeQuery(null, stmtId, SQL, null));
    master.closeStmt(stmtId);
    assertCode(ErrorCode.ServerError_StatementClosed, () -> master.executeQuery(new QueryContext(0, 0), stmtId, SQL, null));
    // A statement entity naming a session that does not exist makes execution report
    // ServerError_SessionClosed.
    CoreService.getEntityStorage().put("orphan", new StatementEntity("no-such-session"));
    assertCode(ErrorCode.ServerError_SessionClosed, () -> master.executeQuery(new QueryContext(0, 0), "orphan", SQL, null));
    assertCode(ErrorCode.ServerError_LoginPermissionDenied, () -> master.openSession(new SessionContext(null), "test", ClientType.JDBC));
  }

  @Test
  public void cursorClosesWithItsLastResult() {
    String first = query(open(), new QueryContext(0, 0)).getResultId();
    String cursorId = cursorOf(first);
    // The copy shares the first result's cursor.
    String second = master.copy(first).getResultId();
    master.closeResult(first);
    // Once first is closed it can no longer be fetched, while its copy still reads all four rows.
    assertCode(ErrorCode.ResultSetNotExists, () -> worker.fetch(first, 10, 0));
    assertEquals(4, worker.fetch(second, 10, 0).size());
    master.closeResult(second);
    // Closing the last result on a cursor closes the cursor too.
    assertFalse(cursorOpen(cursorId));
    // Closing the same result a second time reports ServerError_ResultSetClosed.
    assertCode(ErrorCode.ServerError_ResultSetClosed, () -> master.closeResult(second));
  }

  @Test
  public void closedSessionDropsItsResults() throws InterruptedException {
    String sessionId = open();
    String resultId = query(sessionId, new QueryContext(0, 0)).getResultId();
    String cursorId = cursorOf(resultId);
    master.closeSession(sessionId);
    // The session id is dropped at once, so prepare fails immediately.
    assertCode(ErrorCode.ServerError_SessionClosed, () -> master.prepare(sessionId, SQL));
    // The close itself runs on a background thread, so this polls up to 100 times 20 ms apart,
    // about 2 seconds, until the cursor is gone.
    for (int i = 0; i < 100 && cursorOpen(cursorId); i++) {
      Thread.sleep(20);
    }
    assertFalse(cursorOpen(cursorId));
    assertCode(ErrorCode.ServerError_ResultSetClosed, () -> master.getSessionByResultId(resultId));
  }
}
