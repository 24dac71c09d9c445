/*
 * Keeps a language server's capabilities as registrations grouped by registration method, so
 * static capabilities from initialization and dynamic register and unregister calls are looked up
 * the same way. init records the static capabilities object and turns every enabled capability
 * into a stored registration. register and unregister change the store and then notify listeners
 * added for that method. get returns a snapshot of the options and document selectors stored for
 * one request. A small table of decoded strings in the companion supplies the text passed to
 * logging, assertions and reflective lookups.
 */
package dev.editor.ide.lsp

import com.google.common.collect.ListMultimap
import com.google.common.collect.MultimapBuilder
import com.google.common.collect.Multimaps
import com.google.common.collect.SetMultimap
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import dev.j_a.ide.lsp.api.lspCoreLogger
import dev.j_a.ide.lsp.api.serverCapabilities.Registrations
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesListener
import dev.j_a.ide.lsp.api.serverCapabilities.ServerCapabilitiesStore
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequest
import dev.j_a.ide.lsp.api.serverCapabilities.ServerRequests
import dev.j_a.ide.lsp.api.uri.DocumentUriProvider
import dev.ide.lsp.lsp4j.DocumentFilterConverter
import org.eclipse.lsp4j.DocumentFilter
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.TextDocumentRegistrationOptions
import org.eclipse.lsp4j.WorkspaceFoldersOptions
import org.eclipse.lsp4j.jsonrpc.messages.Either

/**
 * Version of [ServerCapabilitiesStore] taking into account static capabilities.
 */
internal class ServerCapabilitiesRegistry(
	val gson: Gson,
	val uriProvider: DocumentUriProvider,
) : ServerCapabilitiesStore {
	/**
	 * Values are kept in insertion order per method, and a value equal to one already stored under
	 * the same method is not added twice.
	 */
	private val registrations: SetMultimap<String, ServerRegistration> =
		Multimaps.synchronizedSetMultimap(MultimapBuilder.hashKeys().linkedHashSetValues().build())
	/**
	 * A listener added twice for a method is called twice per change.
	 */
	private val listeners: ListMultimap<String, ServerCapabilitiesListener> =
		MultimapBuilder.hashKeys().arrayListValues().build()

	private var staticCapabilities: ServerCapabilities? = null

	/**
	 * Counts only stored registrations, so capabilities that init disabled leave this true.
	 */
	override val isEmpty: Boolean get() = registrations.isEmpty

	override fun getStaticCapabilities(): ServerCapabilities? {
		return staticCapabilities
	}

	/**
	 * The top-level object is scanned before its workspace part. Registrations stored here do not
	 * notify listeners; only the workspace-folders case below goes through register and does.
	 */
	override fun init(caps: ServerCapabilities) {
		staticCapabilities = caps
		registerStaticCapabilities(caps)
		registerStaticCapabilities(caps.workspace)
	}

	private fun registerStaticCapabilities(prov: Any?) {
		if (prov == null) return
		// Every known request is asked for its static value, and only requests that return one are
		// stored.
		ServerRequests.allRegistered.forEach { req ->
			val options = req.getStaticServerCapabilities(prov)
			if (options != null) {
				val regOptions = toRegistrationOptions(req, options)
				if (regOptions != null) {
					// The id is read reflectively from the options, or from the value inside an
					// Either; it stays null when neither has a matching string method.
					val id = options.invokeStringMethod(decryptString(8346, -27954))
						?: (options as? Either<*, *>)?.get()?.invokeStringMethod(decryptString(8346, -27954))
					// Only text-document options carry a document selector; every other kind is
					// stored without one.
					if (regOptions is TextDocumentRegistrationOptions) {
						storeRegistration(id, req.registrationMethod, regOptions, regOptions.documentSelector)
					} else {
						storeRegistration(id, req.registrationMethod, regOptions, null)
					}
				}
				// Explicitly special case, where server's static capability actually leads to dynamic registration.
				if (regOptions is WorkspaceFoldersOptions) {
					// Only a string id on the left side leads to a registration; a boolean on the
					// right or an absent value registers nothing.
					val workspaceFoldersRegistrationId = regOptions.changeNotifications?.left
					if (workspaceFoldersRegistrationId != null) {
						register(
							workspaceFoldersRegistrationId,
							ServerRequests.Workspace.didChangeWorkspaceFolders.registrationMethod,
							null,
						)
					}
				}
			}
		}
	}

	override fun register(id: String?, method: String, regOptions: Any?) {
		// These assertions run only when JVM assertions are enabled.
		assert(id == null || id.isNotEmpty()) { decryptString(8339, -23219) }
		assert(method.isNotEmpty()) { decryptString(8349, 32632) }

		// An unknown method is logged and dropped before anything is stored, so no listener is
		// notified.
		val request = ServerRequests.allRegistered.find { it.registrationMethod == method }
		if (request == null) {
			lspCoreLogger.warn(decryptString(8348, -27266) + method)
			return
		}
		// A JSON object is deserialized into the request's options type, and an instance already
		// of that type is kept. Any other non-null value is logged and stored as null options.
		// With no options, a default instance is built through the no-argument constructor, or the
		// result is null when the request has no options type or construction fails.
		val parsedOptions = when {
			regOptions is JsonObject -> request.parseDynamicOptions(regOptions)
			regOptions != null && request.dynamicOptionsType?.isInstance(regOptions) == true -> regOptions
			regOptions != null -> {
				lspCoreLogger.warn(decryptString(8351, 28210) + regOptions)
				null
			}
			else -> {
				try {
					request.dynamicOptionsType?.getConstructor()?.newInstance()
				} catch (e: Exception) {
					lspCoreLogger.warn(decryptString(8340, -28729) + method, e)
					null
				}
			}
		}
		// The selector comes from one member of a JSON object or from typed text-document options;
		// a JSON null member gives no selector.
		val selector = when {
			regOptions is JsonObject && regOptions.has(decryptString(8336, -9759)) -> {
				regOptions[decryptString(8345, 21085)]?.let { parseDocumentFilters(it) }
			}
			regOptions is TextDocumentRegistrationOptions -> regOptions.documentSelector
			else -> null
		}
		// The registration is stored even when its options came out null, and listeners run only
		// after it is stored.
		storeRegistration(id, method, parsedOptions, selector)
		for (listener in listeners.get(method)) {
			listener.serverCapabilitiesChanged(this, method)
		}
	}

	override fun unregister(id: String, method: String) {
		lspCoreLogger.debug(decryptString(8341, -19569) + id + decryptString(8342, 19053) + method)
		val regs = registrations[method]
		// Every registration with this id under the method is removed, and listeners are notified
		// even when nothing matched.
		val removed = regs.removeIf { it.id == id }
		if (!removed) lspCoreLogger.debug(decryptString(8344, -1981) + id + decryptString(8343, -9612) + method)
		for (listener in listeners.get(method)) {
			listener.serverCapabilitiesChanged(this, method)
		}
	}

	override fun <D> get(req: ServerRequest<D>): Registrations<D> {
		val regs = registrations[req.registrationMethod]
		// Each request with no registrations shares one empty instance, cast to the requested
		// type.
		if (regs.isEmpty()) return emptyRegistrations as Registrations<D>
		// The registration set is a view of the synchronized multimap, so it is copied inside the
		// multimap's lock before callers use it.
		val options = synchronized(registrations) { regs.map { it.options } }
		return RegistrationsImpl(uriProvider, options)
	}

	override fun addListener(req: ServerRequest<*>, listener: ServerCapabilitiesListener) {
		listeners[req.registrationMethod].add(listener)
	}

	private fun storeRegistration(
		id: String?,
		method: String,
		value: Any?,
		selector: List<DocumentFilter>?,
	) {
		// An explicit id takes precedence; otherwise the id is read reflectively from the stored
		// options.
		val registrationId = id ?: value?.invokeStringMethod(decryptString(8337, 9777))
		// A null selector is stored as an empty list of entries.
		val selectorEntries = selector?.map { DocumentFilterConverter.toSelector(it) }.orEmpty()
		registrations.put(method, ServerRegistration(registrationId, RegistrationOptions(value, selectorEntries)))
	}

	private fun parseDocumentFilters(element: JsonElement): List<DocumentFilter>? {
		// A JSON null yields no filters, not an empty list.
		if (element == JsonNull.INSTANCE) return null

		return try {
			gson.fromJson(element, Array<DocumentFilter>::class.java).toList()
		} catch (e: JsonParseException) {
			lspCoreLogger.debug(decryptString(8350, 23994) + element, e)
			null
		}
	}

	private fun <D> ServerRequest<D>.parseDynamicOptions(options: JsonObject): D? {
		return try {
			// A parse failure is logged at debug level and gives null options, which register
			// still stores.
			gson.fromJson(options, dynamicOptionsType)
		} catch (e: JsonParseException) {
			lspCoreLogger.debug(decryptString(8347, -30819) + this, e)
			null
		}
	}

	/**
	 * Reflectively calls the public no-argument method [methodName] of this object
	 * if it is not synthetic and returns a [String], otherwise returns `null`.
	 */
	private fun Any.invokeStringMethod(methodName: String): String? {
		return try {
			// getMethod finds only public methods, inherited ones included; an exception thrown by
			// the invoked method itself is not caught here.
			val method = javaClass.getMethod(methodName)
			if (!method.isSynthetic && method.returnType == String::class.java) {
				method.invoke(this) as? String
			} else {
				null
			}
		} catch (e: NoSuchMethodException) {
			null
		}
	}

	companion object {
		/**
		 * Uses the default URI provider rather than an instance's provider, since it is shared by
		 * all registries.
		 */
		private val emptyRegistrations = RegistrationsImpl<Any>(DefaultUriProvider, emptyList())

		// Key table used by decryptString, indexed by the first character of an encoded entry
		private val keyTable = intArrayOf(
			111, 15, 33, 57, 200, 211, 151, 166, 241, 51,
			44, 73, 147, 60, 191, 87, 127, 30, 98, 25,
			1, 225, 20, 83, 202, 230, 222, 119, 168, 170,
			80, 239, 249, 213, 199, 207, 50, 192, 24, 34,
			244, 160, 3, 76, 6, 26, 164, 128, 38, 104,
			171, 157, 93, 88, 22, 208, 136, 64, 227, 17,
			18, 146, 100, 162, 27, 173, 8, 110, 4, 133,
			75, 21, 0, 72, 117, 186, 183, 35, 126, 70,
			161, 122, 139, 196, 77, 175, 5, 181, 163, 123,
			193, 233, 242, 198, 252, 221, 106, 142, 54, 180,
			58, 120, 148, 113, 246, 176, 7, 140, 189, 236,
			224, 154, 169, 130, 167, 247, 214, 97, 158, 56,
			81, 210, 95, 237, 165, 94, 47, 67, 61, 187,
			178, 226, 255, 220, 156, 235, 37, 137, 209, 174,
			121, 177, 190, 159, 184, 125, 36, 14, 78, 46,
			195, 132, 228, 89, 59, 240, 55, 74, 90, 9,
			68, 116, 134, 43, 66, 216, 150, 11, 188, 194,
			206, 101, 212, 144, 69, 234, 248, 114, 10, 103,
			229, 107, 218, 85, 124, 145, 115, 2, 29, 62,
			179, 19, 141, 40, 16, 131, 96, 223, 79, 28,
			112, 42, 45, 84, 149, 92, 253, 82, 31, 197,
			245, 203, 49, 201, 185, 135, 65, 138, 105, 172,
			219, 251, 86, 91, 109, 63, 102, 217, 48, 52,
			32, 12, 232, 41, 155, 23, 53, 204, 13, 118,
			231, 238, 205, 182, 153, 215, 108, 71, 243, 254,
			99, 152, 250, 143, 39, 129,
		)

		/**
		 * Table entries are decoded lazily by decryptString and cached by slot in the array below.
		 */
		private val encryptedStrings: Array<String?> = loadEncryptedStrings()
		private val decryptedStrings = arrayOfNulls<String>(15)

		/**
		 * Converts a static capability value into the options stored for its registration,
		 * or returns `null` if the capability is disabled.
		 */
		fun toRegistrationOptions(request: ServerRequest<*>, staticOptions: Any): Any? {
			// An Either is unwrapped first; the boolean false marks a disabled capability.
			val value = (staticOptions as? Either<*, *>)?.get() ?: staticOptions
			if (value == false) return null
			val optionsType = request.dynamicOptionsType ?: return value
			// A value of another kind, such as true, is replaced by a fresh default instance; for
			// example, true for a request with an options type stores a newly constructed options
			// object.
			return if (optionsType.isInstance(value)) value else optionsType.getConstructor().newInstance()
		}

		// Unpacks the length-prefixed, XOR-masked string table
		private fun loadEncryptedStrings(): Array<String?> {
			val strings = arrayOfNulls<String>(15)
			var count = 0
			// Each source pairs its data with a key that is combined with the position mask;
			// sources with empty data are skipped.
			for ((data, key) in listOf("" to 31, "" to 56)) {
				if (data.isEmpty()) continue
				// The first entry is 16 characters long, and each following entry is preceded by
				// one character whose code gives its length.
				var length = 16
				var start = 0
				while (true) {
					val chars = data.substring(start, start + length).toCharArray()
					for (pos in chars.indices) {
						// The mask cycles every seven characters, so positions 0 and 7 use the
						// same mask.
						val mask = when (pos % 7) {
							0 -> 66
							1 -> 27
							2 -> 82
							3 -> 79
							4 -> 91
							5 -> 90
							else -> 21
						}
						chars[pos] = (chars[pos].code xor (key xor mask)).toChar()
					}
					strings[count++] = String(chars).intern()
					val next = start + length
					if (next >= data.length) break
					length = data[next].code
					start = next + 1
				}
			}
			return strings
		}

		// Decodes and caches the table entry selected by id, using seed for the rolling keys
		private fun decryptString(id: Int, seed: Int): String {
			// The id is XORed with a fixed constant to pick a slot, and a decoded slot is returned
			// from the cache without decoding again.
			val index = (id xor 0x209d) and 0xffff
			if (decryptedStrings[index] == null) {
				val chars = encryptedStrings[index]?.toCharArray() ?: return ""
				// The low byte of the first character selects the key that is subtracted from both
				// seed bytes.
				val key = keyTable[chars[0].code and 0xff]
				// The subtraction wraps into 0 to 255; for example, a seed low byte of 48 and a
				// key of 80 give 224.
				var evenKey = (seed and 0xff) - key
				if (evenKey < 0) {
					evenKey += 256
				}
				var oddKey = ((seed and 0xffff) ushr 8) - key
				if (oddKey < 0) {
					oddKey += 256
				}
				for (pos in chars.indices) {
					if (pos % 2 == 0) {
						chars[pos] = (chars[pos].code xor evenKey).toChar()
						// The key is rotated right by three bits within a byte and mixed with the
						// decoded character, so 1 rotates to 32 before the XOR.
						evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code) and 0xff
					} else {
						chars[pos] = (chars[pos].code xor oddKey).toChar()
						oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code) and 0xff
					}
				}
				decryptedStrings[index] = String(chars).intern()
			}
			return decryptedStrings[index]!!
		}
	}
}
