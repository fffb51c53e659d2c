/*
 * The answer of one L×Box API route as the app's UI side returns it to an assistant call: an
 * HTTP-like status code and the body text (JSON).
 */
package unnamed

data class ApiResult(val status: Int, val body: String)
