/*
 * Worker-side implementation that reads stored query results. A result id is mapped through the
 * entity storage to a cursor id, and the cursor id opens a DataSetReader from the dataset output
 * manager. Each reader is registered with a CloseableResource so it is closed when the try block
 * ends, whether the read succeeds or fails. Failures are logged, then rethrown through
 * ExceptionUtil.wrapAsException. Closing a cursor deletes its dataset.
 */
package kd.bos.flydb.server.core;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.flydb.common.exception.CoreException;
import kd.bos.flydb.common.exception.ErrorCode;
import kd.bos.flydb.common.exception.ExceptionUtil;
import kd.bos.flydb.common.exception.Exceptions;
import kd.bos.flydb.core.interpreter.algox.DataSetOutputManager;
import kd.bos.flydb.core.interpreter.algox.DataSetOutputManagers;
import kd.bos.flydb.core.interpreter.algox.DataSetReader;
import kd.bos.flydb.core.util.CloseableResource;
import kd.bos.flydb.server.ResultInfo;
import kd.bos.flydb.server.WorkerQueryAPI;
import kd.bos.flydb.server.common.LogUtil;
import kd.bos.flydb.server.session2.storage.EntityStorage;
import kd.bos.flydb.server.session2.storage.ResultSetEntity;

public class WorkerQueryAPIImpl implements WorkerQueryAPI {

  private final EntityStorage entityStorage;
  private final DataSetOutputManager dataSetOutputManager;


  public WorkerQueryAPIImpl(EntityStorage entityStorage, DataSetOutputManager dataSetOutputManager) {
    this.entityStorage = entityStorage;
    this.dataSetOutputManager = dataSetOutputManager;
  }

  /**
   * Callback handed to CloseableResource. It logs only the first throwable of the list it receives
   * and throws nothing; an empty list is ignored.
   */
  private void handleException(List<Throwable> exceptions) throws CoreException {
    if (exceptions.isEmpty()) {
      return;
    }
    LogUtil.logError(exceptions.get(0));
  }

  @Override
  
  public List<Row> fetch(String resultId, int limit, int offset) {
    try {
      // A missing entity here raises ResultSetNotExists. The master side reports the same
      // situation as ResultSetClosed.
      ResultSetEntity resultSetEntity = entityStorage.get(resultId, ResultSetEntity.class);
      if(resultSetEntity == null) {
        throw Exceptions.of(ErrorCode.ResultSetNotExists);
      }
      String cursorId = resultSetEntity.getCursorId();
      // Offset and limit are passed unchanged to the reader, so paging semantics are those of
      // DataSetReader.read.
      return fetchByCursorId(cursorId, limit, offset);
    } catch (Exception e) {
      LogUtil.logError(e);
      throw ExceptionUtil.wrapAsException(e);
    }
  }

  @Override
  
  public ResultInfo getResultInfo(String resultId) {
    try {
      try(CloseableResource resources = new CloseableResource(this::handleException)) {
        ResultSetEntity resultSetEntity = entityStorage.get(resultId, ResultSetEntity.class);
        if(resultSetEntity == null) {
          throw Exceptions.of(ErrorCode.ResultSetNotExists);
        }
        String cursorId = resultSetEntity.getCursorId();
        // The reader is registered right after creation, so it is closed even if getRowMeta or
        // getCount throws. Both values come from the same reader.
        DataSetReader reader =  dataSetOutputManager.createReader(cursorId);
        resources.addCloseable(reader);
        return new ResultInfo(resultId, reader.getRowMeta(), reader.getCount());
      }
    } catch (Exception e) {
      LogUtil.logError(e);
      throw ExceptionUtil.wrapAsException(e);
    }
  }

  @Override
  
  public void closeCursor(String cursorId) {
    try {
      // The dataset is deleted through the manager returned by DataSetOutputManagers.get(), not
      // through the manager passed to the constructor.
      DataSetOutputManagers.get().deleteDataSet(cursorId);
    } catch (Exception e) {
      LogUtil.logError(e);
      throw ExceptionUtil.wrapAsException(e);
    }
  }

  @Override
  
  public void batchCloseCursor(List<String> cursorIds) {
    // A null list is a no-op, while an empty list simply runs no iterations.
    if (cursorIds == null) {
      return;
    }
    // Each cursor is attempted even after an earlier one fails. For example, with ids a, b and c
    // where b and c fail, all three are tried and b's exception is the one thrown. Each failure
    // has already been logged inside closeCursor.
    List<Exception> exceptions = new ArrayList<>(cursorIds.size());
    for (String cursorId : cursorIds) {
      try {
        closeCursor(cursorId);
      } catch (Exception exception) {
        exceptions.add(exception);
      }
    }
    if (!exceptions.isEmpty()) {
      Exception e = exceptions.get(0);
      LogUtil.logError(e);
      throw ExceptionUtil.wrapAsException(e);
    }
  }

  @Override
  
  public List<Row> fetchByCursorId(String cursorId, int limit, int offset) {
    try {
      // The reader is closed when this block exits, so the rows returned must already be
      // materialized by read.
      try(CloseableResource resources = new CloseableResource(this::handleException)) {
        DataSetReader reader = dataSetOutputManager.createReader(cursorId);
        resources.addCloseable(reader);
        return reader.read(limit, offset);
      }
    } catch (Exception e) {
      LogUtil.logError(e);
      throw ExceptionUtil.wrapAsException(e);
    }

  }

}
