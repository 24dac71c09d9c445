package dev.j_a.ide.lsp.api.serverCapabilities

/**
 * A request that a server can offer, statically or by registration.
 *
 * @param registrationMethod the method that client/registerCapability names
 * @param dynamicOptionsType the options of a registration, or null where it carries none
 */
class ServerRequest<D>(
    val method: String,
    val dynamicOptionsType: Class<D>?,
    val registrationMethod: String = method,
    private val staticCapability: (Any) -> Any? = { null },
) {
    /**
     * The request's static capability, read from the ServerCapabilities or
     * WorkspaceServerCapabilities in [provider], or null.
     */
    fun getStaticServerCapabilities(provider: Any): Any? = staticCapability(provider)

    // The request method, which for semantic tokens differs from [registrationMethod]. The default
    // static capability is null, so such requests come only by registration.
    override fun toString(): String = method
}
