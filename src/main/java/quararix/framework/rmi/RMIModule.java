package quararix.framework.rmi;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

import quararix.framework.IModule;
import quararix.framework.IRequestListener;

/**
 * The request listeners and the modules that RMIServlet calls; the framework's own are registered here.
 */
public class RMIModule {

    private static final Logger logger = Logger.getLogger(RMIModule.class);
    private static RMIModule instance = new RMIModule();
    private List<IRequestListener> requestListeners = new CopyOnWriteArrayList<IRequestListener>();
    private Map<String, IModule> modules = new ConcurrentHashMap<String, IModule>();

    private RMIModule() {
        requestListeners.add(new RequestListener());
        modules.put("UserService", new UserService());
    }

    public static RMIModule getInstance() {
        return instance;
    }

    public List<IRequestListener> getRequestListeners() {
        return requestListeners;
    }

    public Map<String, IModule> getModules() {
        return modules;
    }

    /**
     * Ends the request's unit of work; without a database layer there is nothing to write.
     */
    public void doCommit() {
        logger.debug("Request committed");
    }
}
