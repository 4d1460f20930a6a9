/*
 * Exposes empty nested namespace objects and two calls that put a fixed composeResources directory
 * before a relative path, then read its bytes or return its URI.
 */
package evnefen.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
    public object array

    public object drawable

    public object font

    public object plurals

    public object string

    /**
     * Both functions use the same prefix, so one relative path works for either.
     */
    @ExperimentalResourceApi
    public suspend fun readBytes(path: String): ByteArray =
        readResourceBytes("composeResources/evnefen.composeapp.generated.resources/$path")

    @ExperimentalResourceApi
    public fun getUri(path: String): String =
        getResourceUri("composeResources/evnefen.composeapp.generated.resources/$path")
}
