/*
 * Master-side entry points that resolve a statement or result id to its owning session and
 * delegate the work to that session. Statement and result ids are looked up in the session
 * manager's entity storage. A missing entity is reported as closed. The owning session is then
 * fetched and checked for closure before any operation runs on it. Every method logs a failure
 * through LogUtil before rethrowing it. executeQuery additionally maps failures onto error codes
 * for the client.
 */
package kd.bos.flydb.server.core;

import kd.bos.flydb.common.ServerOption;
import kd.bos.flydb.common.config.Configuration;
import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.server.ClientType;
import kd.bos.flydb.server.MasterQueryAPI;
import kd.bos.flydb.server.QueryContext;
import kd.bos.flydb.server.ResultInfo;
import kd.bos.flydb.server.SessionContext;
import kd.bos.flydb.server.common.LogUtil;
import kd.bos.flydb.server.session2.Session;
import kd.bos.flydb.server.session2.SessionManager;
import kd.bos.flydb.server.session2.storage.ResultSetEntity;
import kd.bos.flydb.server.session2.storage.StatementEntity;

public class MasterQueryAPIImpl implements MasterQueryAPI {

  private final SessionManager sessionManager;

  public MasterQueryAPIImpl(SessionManager sessionManager) {
    this.sessionManager = sessionManager;
  }

  @Override

  public String openSession(SessionContext context, String clientInfo, ClientType clientType) {
    try {
      // Only the new session's id is returned, and clients pass it back to prepare and
      // closeSession.
      return sessionManager.openSession(context, clientInfo, clientType).getId();
    } catch (Exception e) {
      LogUtil.logError(e);
      throw e;
    }
  }

  @Override
  
  public String prepare(String sessionId, String sql) {
    try {
      // checkClosed runs before prepare, so a closed session rejects new statements.
      Session session = sessionManager.getSession(sessionId);
      session.checkClosed();
      return session.prepare(sql);
    } catch (Exception e) {
      LogUtil.logError(e, sql, null);
      throw e;
    }
  }

  @Override
  
  public ResultInfo executeQuery(QueryContext context,
                                  String stmtId, final String sql, final Object[] param) {
    try {
      // The statement entity supplies the session id, so callers only need the statement id.
      StatementEntity statementEntity = sessionManager.getEntityStorage().get(stmtId, StatementEntity.class);
      if (statementEntity == null) {
        throw Exceptions.of(ErrorCode.ServerError_StatementClosed);
      }
      Session session = sessionManager.getSession(statementEntity.getSessionId());
      session.checkClosed();

      // Timeout and fetch size from the query context override the statement's configuration only
      // when positive. For example, a timeout of 30 is written, while 0 leaves the stored value as
      // is. They are set before session.executeQuery so that the query runs with them.
      Configuration statementConfiguration = session.getStatementConfiguration(stmtId);
      if (context.getTimeout() > 0) {
        statementConfiguration.setInt(ServerOption.QueryTimeout, context.getTimeout());
      }
      if (context.getFetchSize() > 0) {
        statementConfiguration.setInt(ServerOption.FetchSize, context.getFetchSize());
      }

      return session.executeQuery(stmtId, sql, param);
    } catch (Exception e) {
      // The SQL and parameters are logged before the exception is translated, so the log keeps
      // details the client message omits.
      LogUtil.logError(e, sql, param);
      // Checks run in order. A CoreException is rethrown unchanged, and one found as the direct
      // cause is unwrapped. A NullPointerException, or an exception whose cause is a
      // ClassCastException, becomes an unexpected-server error pointing to the log. An
      // UnsupportedOperationException keeps its message under the unsupported-feature code.
      // Anything else becomes ServerError_UnexpectedException1 with no detail.
      if(e instanceof CoreException) {
        throw e;
      } else if(e.getCause() instanceof CoreException) {
        throw (CoreException) e.getCause();
      } else if(e instanceof NullPointerException){
        throw Exceptions.of(ErrorCode.ServerError_UnexpectedException, "Null pointer exception occurred, please obtain detailed information from the log");
      } else if(e.getCause() instanceof ClassCastException) {
        throw Exceptions.of(ErrorCode.ServerError_UnexpectedException, "ClassCastException occurred, please obtain detailed information from the log");
      } else if(e instanceof UnsupportedOperationException) {
        throw Exceptions.of(ErrorCode.UnexpectedUnsupportedFeatureError, e.getMessage());
      } else {
        throw Exceptions.of(ErrorCode.ServerError_UnexpectedException1);
      }
    }
  }

  @Override
  
  public ResultInfo copy(String resultId) {
    try {
      // A missing result entity is reported as ResultSetClosed, not as a missing result.
      ResultSetEntity resultSetEntity = sessionManager.getEntityStorage().get(resultId, ResultSetEntity.class);
      if (resultSetEntity == null) {
        throw Exceptions.of(ErrorCode.ServerError_ResultSetClosed);
      }
      Session session = sessionManager.getSession(resultSetEntity.getSessionId());
      session.checkClosed();
      return session.copy(resultId);
    } catch (Exception e) {
      LogUtil.logError(e);
      throw e;
    }
  }

  @Override
  
  public void closeStmt(String stmtId) {
    try {
      StatementEntity statementEntity = sessionManager.getEntityStorage().get(stmtId, StatementEntity.class);
      if (statementEntity == null) {
        throw Exceptions.of(ErrorCode.ServerError_StatementClosed);
      }
      Session session = sessionManager.getSession(statementEntity.getSessionId());
      session.checkClosed();
      session.closeStatement(stmtId);
    } catch (Exception e) {
      LogUtil.logError(e);
      throw e;
    }
  }

  @Override
  
  public void closeResult(String resultId) {
    try {
      ResultSetEntity resultSetEntity = sessionManager.getEntityStorage().get(resultId, ResultSetEntity.class);
      if (resultSetEntity == null) {
        throw Exceptions.of(ErrorCode.ServerError_ResultSetClosed);
      }
      Session session = sessionManager.getSession(resultSetEntity.getSessionId());
      session.checkClosed();
      session.closeResultSet(resultId);
    } catch (Exception e) {
      LogUtil.logError(e);
      throw e;
    }
  }

  @Override
  public void closeSession(String sessionId) {
    try {
      // The session is closed asynchronously, so the call returns before the close has finished.
      sessionManager.asyncCloseSession(sessionId);
    } catch (Exception e) {
      LogUtil.logError(e);
      throw e;
    }
  }


  @Override
  public String getSessionByResultId(String resultId) {
    try {
      // Reads only the stored entity; unlike the other result-id methods, it does not fetch the
      // session or check whether it is closed.
      ResultSetEntity resultSetEntity = sessionManager.getEntityStorage().get(resultId, ResultSetEntity.class);
      if (resultSetEntity == null) {
        throw Exceptions.of(ErrorCode.ServerError_ResultSetClosed);
      }
      return resultSetEntity.getSessionId();
    } catch (Exception e) {
      LogUtil.logError(e);
      throw e;
    }
  }

}
