// Part of the replacement API server: writes answers the way the app's XMLParser reads them, with
// no whitespace between elements and each element's children in alphabetical order.
package com.ixdebex.server;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Xml {
    private Xml() {
    }

    /** Repeated elements under one parent, e.g. AlarmTimes holding AlarmTime items. */
    public static final class Items {
        final String itemTag;
        final List<?> items;

        Items(String itemTag, List<?> items) {
            this.itemTag = itemTag;
            this.items = items;
        }
    }

    public static Items items(String itemTag, List<?> items) {
        return new Items(itemTag, items);
    }

    /** Child elements from alternating names and values: fields("Id", 1, "Name", "x"). */
    public static Map<String, Object> fields(Object... namesAndValues) {
        Map<String, Object> map = new TreeMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    /** tag holding value: a map gives child elements by key, Items repeated children, else text. */
    public static String element(String tag, Object value) {
        StringBuilder out = new StringBuilder();
        write(out, tag, value);
        return out.toString();
    }

    private static void write(StringBuilder out, String tag, Object value) {
        if (value == null) {
            out.append('<').append(tag).append("/>");
            return;
        }
        out.append('<').append(tag).append('>');
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : new TreeMap<>((Map<?, ?>) value).entrySet()) {
                write(out, child.getKey().toString(), child.getValue());
            }
        } else if (value instanceof Items) {
            Items items = (Items) value;
            for (Object item : items.items) {
                write(out, items.itemTag, item);
            }
        } else {
            out.append(escape(value.toString()));
        }
        out.append("</").append(tag).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
