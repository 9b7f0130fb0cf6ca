/* Replacement for the Sprinkles library (not served by any registry here): written from this app's callers. */
package se.emilsjolander.sprinkles;

/** Builds queries whose rows are read into a QueryResult class; args bind the SQL's "?" in order. */
public final class Query {
    private Query() {
    }

    public static <T extends QueryResult> OneQuery<T> one(Class<T> type, String sql, Object... args) {
        return new OneQuery<>(type, sql, args);
    }

    public static <T extends QueryResult> ManyQuery<T> many(Class<T> type, String sql, Object... args) {
        return new ManyQuery<>(type, sql, args);
    }

    public static <T extends Model> ManyQuery<T> all(Class<T> type) {
        return new ManyQuery<>(type, "SELECT * FROM " + Mapping.of(type).table);
    }

    static String[] bind(Object[] args) {
        String[] strings = new String[args == null ? 0 : args.length];
        for (int i = 0; i < strings.length; i++) {
            Object arg = args[i];
            strings[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return strings;
    }
}
