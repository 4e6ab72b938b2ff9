package host;

import java.util.Arrays;

import kd.bos.algo.Row;
import kd.bos.flydb.server.ClientType;
import kd.bos.flydb.server.MasterQueryAPI;
import kd.bos.flydb.server.QueryContext;
import kd.bos.flydb.server.ResultInfo;
import kd.bos.flydb.server.SessionContext;
import kd.bos.flydb.server.core.CoreService;
import kd.bos.flydb.server.facade.WorkerAPI;

/**
 * Stand-in for the host program that loads the query service: starts a worker and a master in
 * this JVM, runs one query as the given user and prints its rows.
 * Arguments: user, sql, then the sql's parameters.
 */
public final class ServerHost {

  public static void main(String[] args) {
    CoreService.initWorkerService();
    ServiceRegistry.register(WorkerAPI.class, CoreService.getWorkerAPI());
    CoreService.initMasterService();

    MasterQueryAPI master = CoreService.getMasterQueryAPI();
    String sessionId = master.openSession(new SessionContext(args[0]), "ServerHost", ClientType.JDBC);
    try {
      String stmtId = master.prepare(sessionId, args[1]);
      ResultInfo result = master.executeQuery(new QueryContext(0, 0), stmtId, args[1], Arrays.copyOfRange(args, 2, args.length));
      String[] fieldNames = result.getRowMeta().getFieldNames();
      System.out.println(String.join("\t", fieldNames));
      for (Row row : CoreService.getWorkerQueryAPI().fetch(result.getResultId(), result.getCount(), 0)) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fieldNames.length; i++) {
          line.append(i > 0 ? "\t" : "").append(row.get(i));
        }
        System.out.println(line);
      }
    } finally {
      master.closeSession(sessionId);
    }
  }
}
