package dev.ide.lsp.util

// the replaced sequence is stored XOR-encoded and decoded once on initialization
private val replacedSeparator: String = run {
    val chars = "".toCharArray()
    val keys = intArrayOf(70, 25, 112, 43, 72, 122, 14)
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (14 xor keys[i % 7])).toChar()
    }
    String(chars).intern()
}

fun normalizeLineSeparators(s: String): String {
    // we need to do two replacements:
    // first, replace the separator sequence with LF
    // second, replace CR with LF
    return s.replace(replacedSeparator, "\n").replace('\r', '\n')
}
