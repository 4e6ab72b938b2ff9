/*
 * Formats errors for the "FLY_DB" log. Each message gets a fixed "@FlyDB_Error" prefix and, when
 * SQL is given, the SQL text and its rendered parameters. Parameters are each tagged by type,
 * joined with commas and cut to a configured maximum length. If the message plus SQL text exceeds
 * 4096 characters, it is written in two entries so the stack trace travels with a short second
 * entry.
 */
package kd.bos.flydb.server.common;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import kd.bos.flydb.common.ServerConfig;
import kd.bos.flydb.common.ServerOption;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class LogUtil {

	private LogUtil() {}

  private static final Log logger = LogFactory.getLog("FLY_DB");
  private static final String prefix = "@FlyDB_Error: ";
  private static final String prefixPart1 = "@FlyDB_Error: (part1) ";
  private static final String prefixPart2 = "@FlyDB_Error: (part2) ";

  public static void logError(Throwable throwable) {
    logError(throwable, null, null);
  }


  /**
   * Parameters are appended only when sql is non-null and param has at least one element. A null
   * throwable still logs the SQL and parameters. Any failure while building or writing the message
   * is caught, so calling this from a catch block never replaces the caller's exception.
   */
  public static void logError(Throwable throwable, String sql, Object[] param) {
    try {
      StringBuilder logBuilder = new StringBuilder();
      if (throwable != null) {
        logBuilder.append(throwable.getMessage());
      }
      if (sql != null) {
        logBuilder.append("\r\nsql:").append(sql);
        if (param != null && param.length > 0) {
          logBuilder.append("\r\nparam:").append(paramToString(param));
        }
      }

      // long messages are logged separately from the stack trace
      if (throwable != null && logBuilder.length() > 4096) {
        // The first entry carries the full text without the throwable. The second repeats only the
        // throwable's message together with the throwable itself.
        logBuilder.insert(0, prefixPart1);
        logger.error(logBuilder.toString());
        logger.error(prefixPart2 + throwable.getMessage(), throwable);
      } else {
        logBuilder.insert(0, prefix);
        logger.error(logBuilder.toString(), throwable);
      }

    } catch (Throwable e) {
      // Reports the formatting failure itself, then still logs the original throwable so it is not
      // lost.
      logger.error("@FlyDB_Error: Cause unexpected exception when logError: " + e.getMessage(),
                   e);
      logger.error(throwable);
    }
  }


  /**
   * Joins the per-value renderings with commas and truncates to ServerOption.LogParamMaxLength
   * characters. For example, {"a", 5L, null} becomes "'a',L@5,null" (12 chars); with a limit of 8
   * that becomes "'a',L@5," plus "...".
   */
  private static String paramToString(Object[] param) {
    List<String> list = new ArrayList<>(param.length);
    for (Object o : param) {
      list.add(paramToString(o));
    }
    String paramString = String.join(",", list);
    int maxParameterLength = ServerConfig.getSysConfiguration()
        .getInt(ServerOption.LogParamMaxLength);
    if (paramString.length() > maxParameterLength) {
      return paramString.substring(0, maxParameterLength) + "...";
    } else {
      return paramString;
    }
  }

  private static String paramToString(Object value) {
    try {
      if (value == null) {
        return "null";
      }

      if (value instanceof String) {
        return "'" + value.toString() + "'";
      }
      if (value instanceof Integer) {
        return value.toString();
      }
      if (value instanceof Long) {
        return "L@" + value.toString();
      }
      if (value instanceof Float) {
        return "F@" + value.toString();
      }
      if (value instanceof Double) {
        return "D@" + value.toString();
      }
      if (value instanceof BigDecimal) {
        return "BD@" + ((BigDecimal) value).toPlainString();
      }
      if (value instanceof Date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return "DATE@" + dateFormat.format(value);
      }
      if (value instanceof Time) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        return "TIME@" + timeFormat.format(value);
      }
      if (value instanceof Timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "TS@" + dateFormat.format(value);
      }
      // Any other type is rendered as its fully qualified class name, "@", then its toString().
      return value.getClass().getName() + "@" + value.toString();
    } catch (Throwable t) {
      logger.error("@@error to print parameter", t);
      return "@@error";
    }
  }

}
