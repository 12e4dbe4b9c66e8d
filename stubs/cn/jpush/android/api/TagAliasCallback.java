// Stand-in for the JPush client SDK's TagAliasCallback (cn.jpush.android.api): not the real SDK,
// only what the app calls. Answers the alias/tag setting with a result code (0 = success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
