/*
 * The schema of an app function's parameter, result or result field, as the assistant reads it:
 * each kind says whether null is allowed and what the value means. ObjectSchema describes a
 * result type by its qualified name, its properties and which of them are required;
 * ObjectReferenceSchema names such a type, ArraySchema gives the type of a list's items.
 */
package unnamed

abstract class DataType(
    @JvmField val nullable: Boolean,
    description: String,
)

class StringSchema(
    isNullable: Boolean,
    description: String,
    /** The only values allowed; null allows any. */
    enumValues: List<String>?,
    defaultValue: String?,
    /** A well-known form of the text, such as "uri"; null for free text. */
    format: String?,
) : DataType(isNullable, description)

class IntegerSchema(
    isNullable: Boolean,
    description: String,
    /** The only values allowed; null allows any. */
    enumValues: List<Int>?,
) : DataType(isNullable, description)

class BooleanSchema(description: String, isNullable: Boolean) : DataType(isNullable, description)

class ArraySchema(items: DataType, isNullable: Boolean, description: String) :
    DataType(isNullable, description) {
    @JvmField
    val itemType: DataType = items
}

class ObjectSchema(
    val properties: Map<String, DataType>,
    description: String,
    isNullable: Boolean,
    val required: List<String>,
    qualifiedName: String?,
) : DataType(isNullable, description) {
    @JvmField
    val typeName: String? = qualifiedName
}

class ObjectReferenceSchema(qualifiedName: String?, description: String, isNullable: Boolean) :
    DataType(isNullable, description) {
    @JvmField
    val typeName: String? = qualifiedName
}

class LongSchema(isNullable: Boolean, description: String) : DataType(isNullable, description)

class FloatSchema(isNullable: Boolean, description: String) : DataType(isNullable, description)

class DoubleSchema(isNullable: Boolean, description: String) : DataType(isNullable, description)

class BytesSchema(isNullable: Boolean, description: String) : DataType(isNullable, description)

/** A value of the Parcelable class of that qualified name, passed beside the parameter document. */
class ParcelableSchema(qualifiedName: String?, isNullable: Boolean, description: String) :
    DataType(isNullable, description) {
    @JvmField
    val typeName: String? = qualifiedName
}
