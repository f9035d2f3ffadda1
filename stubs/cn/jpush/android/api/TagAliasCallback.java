// Stand-in for the JPush SDK: no push server is reached; alias and tags are kept and answered with success, pushes come only as broadcasts the run sends.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
