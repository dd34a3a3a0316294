/*
 * A builder: init starts an empty list, each append adds one pair in call order, and build returns
 * that same list.
 */
package com.norvarel.framework.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Request parameters as ordered name/value pairs.
 */
public class NameValueUtils {

    private final List<NameValuePair> pairs = new ArrayList<>();

    public static NameValueUtils init() {
        return new NameValueUtils();
    }

    public NameValueUtils append(String name, String value) {
        // Duplicate names are kept as separate pairs, and null names or values are stored as
        // given.
        pairs.add(new NameValuePair(name, value));
        return this;
    }

    public List<NameValuePair> build() {
        // Returns the live list, so appending after build changes what was returned.
        return pairs;
    }

    public static class NameValuePair {
        private final String name;
        private final String value;

        public NameValuePair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
