package dev.j_a.ide.lsp.api.serverCapabilities

import org.eclipse.lsp4j.ServerCapabilities

/**
 * Holds the static and dynamically registered capabilities of a language server.
 */
interface ServerCapabilitiesStore {
    /**
     * Registering an unknown method leaves the store empty.
     */
    val isEmpty: Boolean

    fun getStaticCapabilities(): ServerCapabilities?

    /**
     * Registers the static capabilities of the server's initialize result.
     */
    fun init(caps: ServerCapabilities)

    /**
     * Registers a capability, as client/registerCapability does.
     */
    fun register(id: String?, method: String, regOptions: Any?)

    /**
     * Removes a registration, as client/unregisterCapability does.
     */
    fun unregister(id: String, method: String)

    /**
     * Where nothing is registered for the request, this gives empty lists, not null.
     */
    fun <D> get(req: ServerRequest<D>): Registrations<D>

    fun addListener(req: ServerRequest<*>, listener: ServerCapabilitiesListener)
}
