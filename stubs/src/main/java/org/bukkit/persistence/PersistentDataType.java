// Stand-in for Paper's org.bukkit.persistence.PersistentDataType.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {

    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);

    Class<C> getComplexType();

    record PrimitivePersistentDataType<P>(Class<P> type) implements PersistentDataType<P, P> {
        @Override public Class<P> getComplexType() { return type; }
    }
}
