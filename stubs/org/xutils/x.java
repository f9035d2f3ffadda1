// Small working replacement for xUtils3's entry point: the application, the database and the download manager.
package org.xutils;

import android.app.Application;

import org.xutils.db.DbManagerImpl;
import org.xutils.http.HttpManagerImpl;

import java.util.HashMap;

public final class x {

    private static Application app;
    private static boolean debug;
    private static HttpManager httpManager;
    private static ViewInjector viewInjector;
    private static final HashMap<String, DbManager> dbs = new HashMap<String, DbManager>();

    private x() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static Application app() {
        if (app == null) {
            throw new IllegalStateException("x.Ext.init(app) was not called");
        }
        return app;
    }

    public static synchronized HttpManager http() {
        if (httpManager == null) {
            httpManager = new HttpManagerImpl();
        }
        return httpManager;
    }

    /**
     * Unlike xUtils3, whose injector binds a holder's annotated fields to views, the injector
     * returned here has an empty inject that binds nothing.
     */
    public static synchronized ViewInjector view() {
        if (viewInjector == null) {
            viewInjector = new ViewInjector();
        }
        return viewInjector;
    }

    /** One DbManager per database name, opened on first use. */
    public static DbManager getDb(DbManager.DaoConfig daoConfig) {
        synchronized (dbs) {
            DbManager db = dbs.get(daoConfig.getDbName());
            if (db == null) {
                db = new DbManagerImpl(app(), daoConfig);
                dbs.put(daoConfig.getDbName(), db);
            }
            return db;
        }
    }

    public static class Ext {

        private Ext() {
        }

        public static void init(Application application) {
            if (app == null) {
                app = application;
            }
        }

        public static void setDebug(boolean isDebug) {
            debug = isDebug;
        }
    }
}
