/*
 * Base for JSON HTTP requests: subclasses supply the URL and body, and optionally headers and a
 * method (POST by default). createRequest joins these with the listener into one uncached
 * HttpRequest.
 */
package p.haeg.mediation

import org.json.JSONObject

abstract class BaseJsonRequest<T>(callback: Any? = null) : ConfigLoader<T>(null) {

    open fun getHeaders(): Map<String, String>? = null
    open fun getMethod(): HttpMethod = HttpMethod.POST
    abstract fun getUrl(): String
    abstract fun getBody(): JSONObject?

    override fun createRequest(): HttpRequest<T?> =
        HttpRequest<T?>(getMethod(), getUrl(), getBody(), createListener()).apply {
            // The qualified this is needed because, inside apply, an unqualified call would
            // resolve against the HttpRequest receiver.
            this@BaseJsonRequest.getHeaders()?.let { addHeaders(it, false) }
        }

    override fun isCacheable(): Boolean = false
    override fun getResponseClass(): Class<T?>? = responseClass
}
