/*
 * Maps classes to serializers in two HashMaps, one of adapters and one of factories. Each put into
 * one map here is paired with a removal from the other. The constructor preloads String, Boolean
 * and Date into the factory map. registerAdapter moves a class into the adapter map, replacing any
 * preset, and returns this for chaining.
 */
package unnamed;

import java.util.Date;
import java.util.HashMap;

public final class ObjectSerializerRegistry implements TypeRegistry {
    public static final NullSerializer defaultSerializer = new NullSerializer(0);
    public static final StringAdapter stringSerializer = new StringAdapter(0);
    public static final StringAdapter booleanSerializer = new StringAdapter(1);
    public static final DateAdapter dateSerializer = new DateAdapter();
    public final HashMap typeAdapters = new HashMap();
    public final HashMap typeFactories = new HashMap();
    public final NullSerializer fallbackSerializer = ObjectSerializerRegistry.defaultSerializer;
    public boolean lenient = false;

    public ObjectSerializerRegistry() {
        this.typeFactories.put(String.class, stringSerializer);
        this.typeAdapters.remove(String.class);
        this.typeFactories.put(Boolean.class, booleanSerializer);
        this.typeAdapters.remove(Boolean.class);
        this.typeFactories.put(Date.class, dateSerializer);
        this.typeAdapters.remove(Date.class);
    }

    public final TypeRegistry registerAdapter(Class type, TypeAdapter adapter) {
        this.typeAdapters.put(type, adapter);
        this.typeFactories.remove(type);
        return this;
    }
}
