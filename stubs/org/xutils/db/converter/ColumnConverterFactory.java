// Small working replacement for xUtils3's ColumnConverterFactory: converters the app registers for its own field types.
package org.xutils.db.converter;

import java.util.concurrent.ConcurrentHashMap;

public final class ColumnConverterFactory {

    private static final ConcurrentHashMap<String, ColumnConverter> converters =
            new ConcurrentHashMap<String, ColumnConverter>();

    private ColumnConverterFactory() {
    }

    public static void registerColumnConverter(Class columnType, ColumnConverter columnConverter) {
        converters.put(columnType.getName(), columnConverter);
    }

    /** The converter registered for the type, or null (the basic types are handled by the database itself). */
    public static ColumnConverter getColumnConverter(Class columnType) {
        return converters.get(columnType.getName());
    }
}
