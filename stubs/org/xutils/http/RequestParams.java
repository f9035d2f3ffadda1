// Small working replacement for xUtils3's RequestParams: what a file download needs.
package org.xutils.http;

import java.util.concurrent.Executor;

public class RequestParams {

    private final String uri;
    private String saveFilePath;
    private boolean autoResume = true;
    private boolean autoRename = false; // the file always goes to saveFilePath here
    private boolean cancelFast = false; // a cancel always stops at the next read here
    private Executor executor;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public void setCancelFast(boolean cancelFast) {
        this.cancelFast = cancelFast;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }
}
