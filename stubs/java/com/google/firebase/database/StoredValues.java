// Stand-in for the Firebase clients (not served): the one object mapper both in-memory databases share.
package com.google.firebase.database;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns objects into stored values and back. A stored value is null, a String, a Long, a Double,
 * a Boolean, a List of stored values or a Map from String to stored values. Objects go through
 * their bean properties; a member marked with {@link Exclude} is left out.
 */
public final class StoredValues {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public boolean hasIgnoreMarker(AnnotatedMember member) {
                    return member.hasAnnotation(Exclude.class) || super.hasIgnoreMarker(member);
                }
            });

    private StoredValues() {
    }

    /** The stored form of any object: its bean properties as plain maps, lists and scalars. */
    public static Object toStored(Object value) {
        if (value == null) {
            return null;
        }
        return fromNode(MAPPER.valueToTree(value));
    }

    /** Reads a stored value (taken as a copy) into the given type; null stays null. */
    public static <T> T toObject(Object stored, Class<T> type) {
        if (stored == null) {
            return null;
        }
        return MAPPER.convertValue(copy(stored), type);
    }

    /** Reads a JSON file into a stored value. */
    public static Object readFile(String path) {
        try {
            return fromNode(MAPPER.readTree(new File(path)));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read data file " + path, e);
        }
    }

    /** A deep copy of a stored value; maps keep their order. */
    public static Object copy(Object stored) {
        if (stored instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
                map.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return map;
        }
        if (stored instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) stored) {
                list.add(copy(item));
            }
            return list;
        }
        return stored;
    }

    /**
     * Orders stored values: null, then booleans (false first), numbers by value whatever their
     * boxed type, strings, then lists and maps, which rank alike.
     */
    public static int compare(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        switch (rankA) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                return compareNumbers((Number) a, (Number) b);
            case 3:
                return ((String) a).compareTo((String) b);
            default:
                return 0;
        }
    }

    private static Object fromNode(JsonNode node) {
        if (node == null || node.isNull() || node.isMissingNode()) {
            return null;
        }
        if (node.isObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                map.put(field.getKey(), fromNode(field.getValue()));
            }
            return map;
        }
        if (node.isArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonNode item : node) {
                list.add(fromNode(item));
            }
            return list;
        }
        if (node.isIntegralNumber() && node.canConvertToLong()) {
            return node.longValue();
        }
        if (node.isNumber()) {
            return node.doubleValue();
        }
        if (node.isBoolean()) {
            return node.booleanValue();
        }
        return node.asText();
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof String) {
            return 3;
        }
        return 4;
    }

    private static int compareNumbers(Number a, Number b) {
        if (isIntegral(a) && isIntegral(b)) {
            return Long.compare(a.longValue(), b.longValue());
        }
        return Double.compare(a.doubleValue(), b.doubleValue());
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
