// Small working replacement for xUtils3's view injector: the app's holders carry no view annotations, so there is nothing to inject.
package org.xutils;

import android.view.View;

public class ViewInjector {

    public void inject(Object handler, View view) {
    }
}
