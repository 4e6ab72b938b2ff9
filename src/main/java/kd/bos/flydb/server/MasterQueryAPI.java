package kd.bos.flydb.server;

/**
 * Master-side sessions, statements and queries. The rows of a result are read from the worker.
 */
public interface MasterQueryAPI {
  String openSession(SessionContext context, String clientInfo, ClientType clientType);
  String prepare(String sessionId, String sql);
  ResultInfo executeQuery(QueryContext context, String stmtId, String sql, Object[] param);
  ResultInfo copy(String resultId);
  void closeStmt(String stmtId);
  void closeResult(String resultId);
  void closeSession(String sessionId);
  String getSessionByResultId(String resultId);
}
