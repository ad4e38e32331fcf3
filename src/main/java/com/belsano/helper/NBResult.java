/*
 * Single callback for every SDK outcome; DEFAULT_RESULT is one shared, immutable empty map, so
 * receivers must not write to it.
 */
package com.belsano.helper;

import java.util.Collections;
import java.util.Map;

/** SDK结果回调：所有结果以 code + map 返回 */
public interface NBResult {
    Map<String, String> DEFAULT_RESULT = Collections.emptyMap();

    void onResult(int code, Map<String, String> result);
}
