/*
 * Describes one table column as a client reports it: its name, nullability, mapped field type,
 * back-end type name and default value kind.
 */
package eu.prideno.common.sdb.client;

import eu.prideno.common.sdb.RecordsetDefaultValueType;
import eu.prideno.common.sdb.RecordsetFieldType;

public class SdbFieldMetadata {
    boolean nullable;
    String name;
    RecordsetFieldType fieldType;
    /**
     * The type name as the client gives it, e.g. "String" from SdbClientSdbImpl.listFieldMetadata.
     */
    String originalTypeName;
    /**
     * May be null; SdbClientSdbImpl passes null for every field.
     */
    RecordsetDefaultValueType defaultValueType;

    public SdbFieldMetadata(boolean nullable, String name, RecordsetFieldType fieldType, String originalTypeName, RecordsetDefaultValueType defaultValueType) {
        this.nullable = nullable;
        this.name = name;
        this.fieldType = fieldType;
        this.originalTypeName = originalTypeName;
        this.defaultValueType = defaultValueType;
    }

    public String getName() {
        return name;
    }

    public RecordsetFieldType getFieldType() {
        return fieldType;
    }

    public boolean isNullable() {
        return nullable;
    }

    public String getOriginalTypeName() {
        return originalTypeName;
    }

    public RecordsetDefaultValueType getDefaultValueType() {
        return defaultValueType;
    }
}
