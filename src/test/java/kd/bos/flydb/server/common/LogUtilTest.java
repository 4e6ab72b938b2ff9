/*
 * Captures what LogUtil.logError writes to the FLY_DB java.util.logging logger and checks three
 * things: parameter tags and the length cap, parameters appearing only together with SQL, and a
 * long entry splitting into two records with the throwable on the last.
 */
package kd.bos.flydb.server.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.ServerOption;

public class LogUtilTest {

  private final Exception error = new IllegalStateException("boom");

  /**
   * The capturing handler is attached for one call and removed in finally, so a failing call
   * leaves no handler behind for other tests.
   */
  private static List<LogRecord> log(Runnable call) {
    List<LogRecord> records = new ArrayList<>();
    Handler handler = new Handler() {
      public void publish(LogRecord record) {
        records.add(record);
      }

      public void flush() {
      }

      public void close() {
      }
    };
    Logger.getLogger("FLY_DB").addHandler(handler);
    try {
      call.run();
    } finally {
      Logger.getLogger("FLY_DB").removeHandler(handler);
    }
    return records;
  }

  @Test
  public void paramsAreTypedAndCut() {
    Object[] params = {"abc", 1, 2L, 1.5F, 2.5D, new BigDecimal("1.10"), Date.valueOf("2026-01-02"),
        Time.valueOf("03:04:05"), Timestamp.valueOf("2026-01-02 03:04:05"), (short) 5, null};
    LogRecord record = log(() -> LogUtil.logError(error, "SELECT ?", params)).get(0);
    // Strings are quoted and Integer is bare. Long, Float, Double, BigDecimal and the SQL date
    // types are tagged before @, other types use their class name, and null prints as null. Lines
    // are separated by CRLF.
    assertEquals("@FlyDB_Error: boom\r\nsql:SELECT ?\r\nparam:'abc',1,L@2,F@1.5,D@2.5,BD@1.10,"
        + "DATE@2026-01-02,TIME@03:04:05,TS@2026-01-02 03:04:05,java.lang.Short@5,null", record.getMessage());
    assertSame(error, record.getThrown());
    ServerConfig.getSysConfiguration().setInt(ServerOption.LogParamMaxLength, 10);
    try {
      // With the cap at 10, the parameter text 'abc',L@12345 (13 chars) keeps its first 10 chars,
      // 'abc',L@12, followed by ...
      assertEquals("@FlyDB_Error: boom\r\nsql:s\r\nparam:'abc',L@12...",
          log(() -> LogUtil.logError(error, "s", new Object[] {"abc", 12345L})).get(0).getMessage());
    } finally {
      // Restored in finally because the configuration is process-wide.
      ServerConfig.getSysConfiguration().setInt(ServerOption.LogParamMaxLength, 1024);
    }
  }

  @Test
  public void paramsOnlyWithSql() {
    // With null SQL the entry has neither an sql line nor a param line.
    assertEquals("@FlyDB_Error: boom",
        log(() -> LogUtil.logError(error, null, new Object[] {1})).get(0).getMessage());
  }

  @Test
  public void longEntrySplitsIntoTwoParts() {
    // 4100 characters make the entry long enough to split; only the second record carries the
    // throwable.
    String sql = String.join("", Collections.nCopies(4100, "x"));
    List<LogRecord> records = log(() -> LogUtil.logError(error, sql, null));
    assertEquals(2, records.size());
    assertEquals("@FlyDB_Error: (part1) boom\r\nsql:" + sql, records.get(0).getMessage());
    assertNull(records.get(0).getThrown());
    assertEquals("@FlyDB_Error: (part2) boom", records.get(1).getMessage());
    assertSame(error, records.get(1).getThrown());
  }
}
