/*
 * The setting a resolved app function runs in: the package that offers it and the table of its
 * result types (schemas and serializers).
 */
package unnamed

class FunctionContext(packageName: String, val components: ServiceFactory)
