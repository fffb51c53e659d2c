/*
 * Runs one assistant command, chosen by variant, with its arguments read from a Bundle; BgMethods
 * runs it for the UI's assistant* calls and AppFunctionInvoker for the app-function service:
 *   0 select an exit of a direction  (DirectionCommand 2: "direction", "exit")
 *   1 overview of directions and connections (VpnStatusQuery 1: "index", the routing index JSON)
 *   2 list the exits of a direction  (DirectionCommand 1: "direction", "query")
 *   3 check that an address opens    (RouteCheck.checkAddress: "url", "exit")
 *   4 check the exit of a direction  (VpnStatusQuery 0: "direction")
 *   5 find installed apps            (RouteCheck.searchExits: "query")
 *   6 which rule routes an app where (DirectionCommand 0: "package", "index")
 * The commands make blocking core calls, so they run on the IO dispatcher. Bad input and core
 * failures leave as ConnectionException with its code.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class AssistantLambda(
    private val context: Context,
    private val args: Bundle,
    // The completion slot of the compiled lambda form; callers pass null, and the command's
    // outcome is returned instead.
    completion: Continuation?,
    private val variant: Int,
) : Function2 {

    /** BgMethods' form: the String arguments of a named call, as the Bundle above. */
    constructor(context: Context, callArgs: CallArgs, completion: Continuation?, variant: Int) : this(
        context,
        Bundle().apply {
            for ((key, value) in callArgs.args) {
                if (key is String && value is String) putString(key, value)
            }
        },
        completion,
        variant,
    )

    private fun arg(key: String): String = args.getString(key) ?: ""

    suspend fun run(): Any? = withContext(Dispatchers.IO) {
        when (variant) {
            0 -> DirectionCommand(arg("direction"), arg("exit"), null, 2).invoke(null, null)
            1 -> VpnStatusQuery(arg("index"), null, 1).invoke(null, null)
            2 -> DirectionCommand(arg("direction"), args.getString("query"), null, 1).invoke(null, null)
            3 -> RouteCheck.checkAddress(context, args.getString("url"), args.getString("exit"))
            4 -> VpnStatusQuery(arg("direction"), null, 0).invoke(null, null)
            5 -> RouteCheck.searchExits(context, arg("query"))
            else -> DirectionCommand(arg("package"), arg("index"), null, 0).invoke(null, null)
        }
    }

    /** Runs the command to its end on the calling thread and returns its result. */
    override fun invoke(receiver: Any?, continuation: Any?): Any? = runBlocking { run() }
}
