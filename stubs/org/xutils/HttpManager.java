// Small working replacement for xUtils3's HTTP manager: downloads a URL to a file (see http.HttpManagerImpl).
package org.xutils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public interface HttpManager {

    <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback);
}
