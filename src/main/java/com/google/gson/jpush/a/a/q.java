/*
 * Builds reflection-based type adapters that map an object's fields to JSON names. For a
 * non-primitive type, a() gets a constructor for instances and walks the class and each superclass
 * up to Object. It binds every field that the excluder keeps in at least one direction, under each
 * of its names. Names come from the naming policy, or from the name annotation and its alternates.
 * The resulting map, ordered from the subclass upward in declaration order, is handed to the
 * adapter s.
 */
package com.google.gson.jpush.a.a;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class q implements com.google.gson.jpush.am {
    /**
     * Text placed between the type and the field in the duplicate-name error message.
     */
    private static final String DECODED_TEXT;
    // decodes the obfuscated text with a repeating five-value xor key
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
        }
        DECODED_TEXT = new String(chars).intern();
    }
    /**
     * Package-visible so that the static helper access$1600 can read it through its factory
     * argument.
     */
    final com.google.gson.jpush.a.f constructorConstructor;
    private final com.google.gson.jpush.j fieldNamingPolicy;
    private final com.google.gson.jpush.a.s excluder;

    public q(com.google.gson.jpush.a.f constructorConstructor, com.google.gson.jpush.j fieldNamingPolicy, com.google.gson.jpush.a.s excluder) {
        this.constructorConstructor = constructorConstructor;
        this.fieldNamingPolicy = fieldNamingPolicy;
        this.excluder = excluder;
    }

    // prefers the adapter named by the field's annotation, otherwise asks the context
    static com.google.gson.jpush.al access$1600(q factory, com.google.gson.jpush.k context, Field field,
            com.google.gson.jpush.b.a fieldType) {
        com.google.gson.jpush.annotations.b annotation = field.getAnnotation(com.google.gson.jpush.annotations.b.class);
        if (annotation != null) {
            // If the annotation yields no adapter, the lookup falls through to the context below.
            com.google.gson.jpush.al adapter = g.a(factory.constructorConstructor, context, fieldType, annotation);
            if (adapter != null) {
                return adapter;
            }
        }
        return context.a(fieldType);
    }

    /**
     * Without the annotation, returns the single policy name; with it, returns its a() value
     * first, followed by each value from b().
     */
    private List<String> getFieldNames(Field f) {
        com.google.gson.jpush.j fieldNamingPolicy = this.fieldNamingPolicy;
        com.google.gson.jpush.annotations.c annotation = (com.google.gson.jpush.annotations.c)f.getAnnotation(com.google.gson.jpush.annotations.c.class);
        List<String> fieldNames = new LinkedList<String>();
        if (annotation == null) {
            fieldNames.add(fieldNamingPolicy.a(f));
        } else {
            fieldNames.add(annotation.a());
            for (String alternate : annotation.b()) {
                fieldNames.add(alternate);
            }
        }
        return fieldNames;
    }

    private Map<String, t> getBoundFields(com.google.gson.jpush.k context, com.google.gson.jpush.b.a<?> type, Class<?> raw) {
        Map<String, t> result = new LinkedHashMap<String, t>();
        // Interfaces have no fields to bind, so they get an empty map.
        if (raw.isInterface()) {
            return result;
        }

        Type reflectiveType = type.b();
        while (raw != Object.class) {
            Field[] fields = raw.getDeclaredFields();
            for (Field field : fields) {
                // excludeField returns true when the field is kept, so a field dropped in both
                // directions is skipped.
                boolean serialize = excludeField(field, true);
                boolean deserialize = excludeField(field, false);
                if (!serialize && !deserialize) {
                    continue;
                }
                // Needed so that private fields can be read and written.
                field.setAccessible(true);
                Type fieldType = com.google.gson.jpush.a.b.a(type.b(), raw, field.getGenericType());
                List<String> fieldNames = getFieldNames(field);
                t previous = null;
                for (int i = 0, size = fieldNames.size(); i < size; ++i) {
                    String name = fieldNames.get(i);
                    // Only the first name writes the field; alternate names are read-only, so
                    // output never contains the same field twice.
                    if (i != 0) {
                        serialize = false;
                    }
                    com.google.gson.jpush.b.a<?> fieldTypeToken = com.google.gson.jpush.b.a.a(fieldType);
                    boolean isPrimitive = com.google.gson.jpush.a.af.a((Type) fieldTypeToken.a());
                    t boundField = new r(this, name, serialize, deserialize, context, field, fieldTypeToken, isPrimitive);
                    // put returns any field already bound to this name. The first such clash is
                    // remembered and thrown after all the names are bound, for example when a
                    // subclass field and a superclass field are both named id.
                    t replaced = result.put(name, boundField);
                    if (previous == null) {
                        previous = replaced;
                    }
                }
                if (previous != null) {
                    throw new IllegalArgumentException(reflectiveType + DECODED_TEXT + previous.g);
                }
            }
            // Resolves the superclass's generic type against the current type, so inherited fields
            // typed with a type variable get the subclass's concrete type.
            type = com.google.gson.jpush.b.a.a(com.google.gson.jpush.a.b.a(type.b(), raw, raw.getGenericSuperclass()));
            raw = type.a();
        }
        return result;
    }

    private boolean excludeField(Field f, boolean serialize) {
        com.google.gson.jpush.a.s excluder = this.excluder;
        // True only when neither the field's type nor the field itself is excluded for that
        // direction.
        return !excluder.a(f.getType(), serialize) && !excluder.a(f, serialize);
    }

    @Override
    public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k gson, com.google.gson.jpush.b.a<T> type) {
        Class<? super T> raw = type.a();

        if (!Object.class.isAssignableFrom(raw)) {
            return null; // it's a primitive!
        }

        com.google.gson.jpush.a.ae<T> constructor = constructorConstructor.a(type);
        Map<String, t> boundFields = getBoundFields(gson, type, raw);
        // The constructor and the bound-field map are built once here and shared by every use of
        // the adapter.
        return new s<T>(constructor, boundFields, (byte) 0);
    }
}
