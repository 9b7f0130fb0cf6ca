/* Replacement for Cloud Firestore (no registry serves com.google.firebase): an in-memory store for this process, written from this app's callers. */
package com.google.firebase.firestore;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns what the app writes into stored values and stored values back into the app's classes.
 *
 * Stored values are: null, Boolean, Long (every integer type), Double (float and double), String,
 * Date, List and Map (a TreeMap, so fields are kept and read back in name order).
 *
 * A class maps through its public getters (getX, and isX for booleans) and public fields when written,
 * and through its setters, its public fields and the fields named like one of its properties when read
 * (a setter wins over a field). @PropertyName renames a member, @Exclude leaves it out, and
 * @IgnoreExtraProperties silences the log line for stored fields the class cannot take.
 */
final class Mapper {

    private static final String TAG = "Firestore";
    private static final int MAX_DEPTH = 500;

    private Mapper() {
    }

    // ------------------------------------------------------------------ writing

    /** The document data for set(): a Map or an object whose properties become the fields. */
    static TreeMap<String, Object> toData(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Provided data must not be null.");
        }
        Object value = toStored(object, "", 0);
        if (!(value instanceof TreeMap)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable object, "
                    + "but it was of type: " + object.getClass().getName());
        }
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> data = (TreeMap<String, Object>) value;
        return data;
    }

    /** One value as it is stored; throws IllegalArgumentException for what the store cannot hold. */
    static Object toStored(Object value, String path, int depth) {
        if (depth > MAX_DEPTH) {
            throw new IllegalArgumentException("Could not serialize object. Exceeded maximum depth of " + MAX_DEPTH
                    + ", which likely indicates there's an object cycle" + at(path));
        }
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Short and Byte are stored here as Long. Firestore's own mapper accepts only int, long,
        // float and double among numbers, and throws IllegalArgumentException for other Number
        // types.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> result = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Could not serialize object. Maps with non-string keys are not supported"
                            + at(path));
                }
                String key = (String) entry.getKey();
                result.put(key, toStored(entry.getValue(), child(path, key), depth + 1));
            }
            return result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            int i = 0;
            for (Object element : (List<?>) value) {
                result.add(toStored(element, path + "[" + i++ + "]", depth + 1));
            }
            return result;
        }
        if (value instanceof Collection) {
            throw new IllegalArgumentException("Could not serialize object. Serializing Collections is not supported, "
                    + "please use Lists instead" + at(path));
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Could not serialize object. Serializing Arrays is not supported, "
                    + "please use Lists instead" + at(path));
        }
        if (value instanceof Character || value instanceof Number) {
            throw new IllegalArgumentException("Could not serialize object. Values of type " + value.getClass().getName()
                    + " are not supported" + at(path));
        }
        return beanToStored(value, path, depth);
    }

    private static TreeMap<String, Object> beanToStored(Object bean, String path, int depth) {
        BeanInfo info = BeanInfo.of(bean.getClass());
        TreeMap<String, Object> result = new TreeMap<>();
        for (Map.Entry<String, Method> getter : info.getters.entrySet()) {
            Object value;
            try {
                value = getter.getValue().invoke(bean);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Could not serialize object. Exception in getter "
                        + getter.getValue().getName() + " of " + bean.getClass().getName() + at(path), e.getCause());
            }
            result.put(getter.getKey(), toStored(value, child(path, getter.getKey()), depth + 1));
        }
        for (Map.Entry<String, Field> field : info.publicFields.entrySet()) {
            if (result.containsKey(field.getKey())) {
                continue;
            }
            try {
                result.put(field.getKey(), toStored(field.getValue().get(bean), child(path, field.getKey()), depth + 1));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ copying and comparing stored values

    /** A deep copy of a stored value, so callers may change what they are given. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> result = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                result.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return result;
        }
        if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object element : (List<?>) value) {
                result.add(copy(element));
            }
            return result;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyData(Map<String, Object> data) {
        return (Map<String, Object>) copy(data);
    }

    /** The field at a dotted path ("payload.code"), or null when some part is missing. */
    static Object fieldAt(Map<String, Object> data, String fieldPath) {
        Object current = data;
        for (String part : fieldPath.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(part);
        }
        return current;
    }

    static boolean hasField(Map<String, Object> data, String fieldPath) {
        Object current = data;
        for (String part : fieldPath.split("\\.")) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(part)) {
                return false;
            }
            current = ((Map<?, ?>) current).get(part);
        }
        return true;
    }

    /** Equality as the store sees it: 1 and 1.0 are equal. */
    static boolean sameValue(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    /** The store's order: null, booleans, numbers, dates, strings, lists, maps; then by value. */
    static int compare(Object a, Object b) {
        int ta = typeOrder(a);
        int tb = typeOrder(b);
        if (ta != tb) {
            return ta < tb ? -1 : 1;
        }
        switch (ta) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return Long.compare((Long) a, (Long) b);
                }
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Date) a).compareTo((Date) b);
            case 4:
                return ((String) a).compareTo((String) b);
            case 5: {
                List<?> la = (List<?>) a;
                List<?> lb = (List<?>) b;
                for (int i = 0; i < la.size() && i < lb.size(); i++) {
                    int c = compare(la.get(i), lb.get(i));
                    if (c != 0) {
                        return c;
                    }
                }
                return Integer.compare(la.size(), lb.size());
            }
            case 6: {
                List<Map.Entry<String, Object>> ea = sortedEntries((Map<?, ?>) a);
                List<Map.Entry<String, Object>> eb = sortedEntries((Map<?, ?>) b);
                for (int i = 0; i < ea.size() && i < eb.size(); i++) {
                    int c = ea.get(i).getKey().compareTo(eb.get(i).getKey());
                    if (c == 0) {
                        c = compare(ea.get(i).getValue(), eb.get(i).getValue());
                    }
                    if (c != 0) {
                        return c;
                    }
                }
                return Integer.compare(ea.size(), eb.size());
            }
            default:
                return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    private static int typeOrder(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Date) return 3;
        if (value instanceof String) return 4;
        if (value instanceof List) return 5;
        if (value instanceof Map) return 6;
        return 7;
    }

    private static List<Map.Entry<String, Object>> sortedEntries(Map<?, ?> map) {
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            sorted.put((String) entry.getKey(), entry.getValue());
        }
        return new ArrayList<>(sorted.entrySet());
    }

    // ------------------------------------------------------------------ reading

    /** A new instance of the class filled from the document data. */
    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        @SuppressWarnings("unchecked")
        T result = (T) convert(data, type, "");
        return result;
    }

    private static Object convert(Object value, Type type, String path) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            return convertParameterized(value, (ParameterizedType) type, path);
        }
        if (type instanceof WildcardType) {
            return convert(value, ((WildcardType) type).getUpperBounds()[0], path);
        }
        if (type instanceof TypeVariable) {
            Type[] bounds = ((TypeVariable<?>) type).getBounds();
            return convert(value, bounds.length > 0 ? bounds[0] : Object.class, path);
        }
        if (type instanceof GenericArrayType) {
            throw fail("Converting to Arrays is not supported, please use Lists instead", path);
        }
        Class<?> cls = (Class<?>) type;
        if (cls == Object.class) {
            return copy(value);
        }
        if (cls == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw mismatch(value, cls, path);
        }
        if (cls == Boolean.class || cls == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw mismatch(value, cls, path);
        }
        if (cls == Integer.class || cls == int.class) {
            if (value instanceof Number) {
                double d = ((Number) value).doubleValue();
                if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                    throw fail("Numeric value out of 32-bit integer range: " + value
                            + ". Did you mean to use a long or double instead of an int?", path);
                }
                return ((Number) value).intValue();
            }
            throw mismatch(value, cls, path);
        }
        if (cls == Long.class || cls == long.class) {
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            throw mismatch(value, cls, path);
        }
        if (cls == Double.class || cls == double.class) {
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }
            throw mismatch(value, cls, path);
        }
        if (cls == Float.class || cls == float.class) {
            if (value instanceof Number) {
                return ((Number) value).floatValue();
            }
            throw mismatch(value, cls, path);
        }
        if (cls == Date.class) {
            if (value instanceof Date) {
                return new Date(((Date) value).getTime());
            }
            throw mismatch(value, cls, path);
        }
        if (cls.isEnum()) {
            if (value instanceof String) {
                for (Object constant : cls.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(value)) {
                        return constant;
                    }
                }
                throw fail("Could not find enum value of " + cls.getName() + " for value \"" + value + "\"", path);
            }
            throw mismatch(value, cls, path);
        }
        if (Collection.class.isAssignableFrom(cls) || Map.class.isAssignableFrom(cls)) {
            return convertContainer(value, cls, Object.class, path);
        }
        if (cls.isArray()) {
            throw fail("Converting to Arrays is not supported, please use Lists instead", path);
        }
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls) || cls == Character.class) {
            throw fail("Deserializing values to " + cls.getSimpleName() + " is not supported", path);
        }
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) value;
            return mapToBean(map, cls, path);
        }
        throw mismatch(value, cls, path);
    }

    private static Object convertParameterized(Object value, ParameterizedType type, String path) {
        Class<?> raw = (Class<?>) type.getRawType();
        Type[] args = type.getActualTypeArguments();
        if (Collection.class.isAssignableFrom(raw)) {
            return convertContainer(value, raw, args[0], path);
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (args[0] != String.class) {
                throw fail("Only Maps with string keys are supported, but found Map with key type " + args[0], path);
            }
            return convertContainer(value, raw, args[1], path);
        }
        // A generic bean: its type arguments are not followed.
        return convert(value, raw, path);
    }

    @SuppressWarnings("unchecked")
    private static Object convertContainer(Object value, Class<?> cls, Type elementType, String path) {
        // Any Collection target is filled from a stored list here, including a concrete Set such
        // as HashSet. Firestore's own mapper converts only to List, and fails for other Collection
        // types with a message to use Lists instead.
        if (Collection.class.isAssignableFrom(cls)) {
            if (!(value instanceof List)) {
                throw mismatch(value, cls, path);
            }
            Collection<Object> result = (Collection<Object>) newContainer(cls, ArrayList.class, path);
            int i = 0;
            for (Object element : (List<?>) value) {
                result.add(convert(element, elementType, path + "[" + i++ + "]"));
            }
            return result;
        }
        if (!(value instanceof Map)) {
            throw mismatch(value, cls, path);
        }
        Map<String, Object> result = (Map<String, Object>) newContainer(cls, HashMap.class, path);
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            result.put(entry.getKey(), convert(entry.getValue(), elementType, child(path, entry.getKey())));
        }
        return result;
    }

    private static Object newContainer(Class<?> cls, Class<?> fallback, String path) {
        Class<?> concrete = cls.isInterface() || Modifier.isAbstract(cls.getModifiers()) ? fallback : cls;
        if (!cls.isAssignableFrom(concrete)) {
            throw fail("Cannot make an instance of " + cls.getName(), path);
        }
        try {
            return concrete.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw fail("Cannot make an instance of " + cls.getName(), path);
        }
    }

    private static Object mapToBean(Map<String, Object> data, Class<?> cls, String path) {
        BeanInfo info = BeanInfo.of(cls);
        Object bean = info.newInstance(path);
        // Name order, as the store keeps the fields, so setters always run in the same order.
        for (Map.Entry<String, Object> entry : new TreeMap<>(data).entrySet()) {
            String name = entry.getKey();
            String fieldPath = child(path, name);
            Method setter = info.setters.get(name);
            try {
                if (setter != null) {
                    Type target = setter.getGenericParameterTypes()[0];
                    Object converted = convert(entry.getValue(), target, fieldPath);
                    if (converted == null && setter.getParameterTypes()[0].isPrimitive()) {
                        continue;
                    }
                    setter.invoke(bean, converted);
                    continue;
                }
                Field field = info.readFields.get(name);
                if (field != null) {
                    Object converted = convert(entry.getValue(), field.getGenericType(), fieldPath);
                    if (converted == null && field.getType().isPrimitive()) {
                        continue;
                    }
                    field.set(bean, converted);
                    continue;
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Could not deserialize object. Exception in setter " + setter.getName()
                        + " of " + cls.getName() + at(fieldPath), e.getCause());
            }
            if (!info.ignoreExtraProperties) {
                Log.w(TAG, "No setter/field for " + name + " found on class " + cls.getName());
            }
        }
        return bean;
    }

    // ------------------------------------------------------------------ helpers

    private static String child(String path, String name) {
        return path.isEmpty() ? name : path + "." + name;
    }

    private static String at(String path) {
        return path.isEmpty() ? "" : " (found in field '" + path + "')";
    }

    private static RuntimeException fail(String message, String path) {
        return new RuntimeException("Could not deserialize object. " + message + at(path));
    }

    private static RuntimeException mismatch(Object value, Class<?> target, String path) {
        return fail("Failed to convert value of type " + value.getClass().getName() + " to " + target.getSimpleName(), path);
    }

    /** The properties of one class, looked up once. */
    private static final class BeanInfo {
        private static final Map<Class<?>, BeanInfo> CACHE = new ConcurrentHashMap<>();

        final Class<?> type;
        final boolean ignoreExtraProperties;
        /** Written: getters, then public fields not already named by a getter. */
        final Map<String, Method> getters = new LinkedHashMap<>();
        final Map<String, Field> publicFields = new LinkedHashMap<>();
        /** Read: setters first, then fields. */
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> readFields = new HashMap<>();

        static BeanInfo of(Class<?> type) {
            BeanInfo info = CACHE.get(type);
            if (info == null) {
                info = new BeanInfo(type);
                CACHE.put(type, info);
            }
            return info;
        }

        private BeanInfo(Class<?> type) {
            this.type = type;
            this.ignoreExtraProperties = type.isAnnotationPresent(IgnoreExtraProperties.class);
            for (Method method : type.getMethods()) {
                if (method.getDeclaringClass() == Object.class || method.isBridge() || method.isSynthetic()
                        || Modifier.isStatic(method.getModifiers()) || method.isAnnotationPresent(Exclude.class)) {
                    continue;
                }
                String name = method.getName();
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 0 && method.getReturnType() != void.class
                        && ((name.startsWith("get") && name.length() > 3)
                        || (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)))) {
                    String property = propertyName(method, name.startsWith("get") ? 3 : 2);
                    if (!getters.containsKey(property)) {
                        method.setAccessible(true);
                        getters.put(property, method);
                    }
                } else if (params.length == 1 && method.getReturnType() == void.class
                        && name.startsWith("set") && name.length() > 3) {
                    String property = propertyName(method, 3);
                    if (!setters.containsKey(property)) {
                        method.setAccessible(true);
                        setters.put(property, method);
                    }
                }
            }
            for (Field field : type.getFields()) {
                if (!usableField(field)) {
                    continue;
                }
                String property = propertyName(field);
                if (!publicFields.containsKey(property)) {
                    publicFields.put(property, field);
                }
                if (!readFields.containsKey(property)) {
                    readFields.put(property, field);
                }
            }
            // Non-public fields take a stored value when they are named like a property of the class.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!usableField(field)) {
                        continue;
                    }
                    String property = propertyName(field);
                    if (readFields.containsKey(property)) {
                        continue;
                    }
                    if (getters.containsKey(property) || setters.containsKey(property) || publicFields.containsKey(property)) {
                        field.setAccessible(true);
                        readFields.put(property, field);
                    }
                }
            }
        }

        Object newInstance(String path) {
            if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
                throw fail("Class " + type.getName() + " cannot be instantiated", path);
            }
            if (type.getEnclosingClass() != null && !Modifier.isStatic(type.getModifiers())) {
                throw fail("Class " + type.getName() + " is an inner class; only static nested classes can be made", path);
            }
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (NoSuchMethodException e) {
                throw fail("Class " + type.getName() + " does not define a no-argument constructor", path);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("Could not deserialize object. Exception in the constructor of "
                        + type.getName() + at(path), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        private static boolean usableField(Field field) {
            int modifiers = field.getModifiers();
            return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                    && !field.isAnnotationPresent(Exclude.class);
        }

        private static String propertyName(Method method, int prefixLength) {
            PropertyName annotation = method.getAnnotation(PropertyName.class);
            if (annotation != null) {
                return annotation.value();
            }
            // getURL -> url, getDocumentURI -> documentURI, isRecent -> recent
            char[] chars = method.getName().substring(prefixLength).toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            return new String(chars);
        }

        private static String propertyName(Field field) {
            PropertyName annotation = field.getAnnotation(PropertyName.class);
            return annotation != null ? annotation.value() : field.getName();
        }
    }
}
