package dev.editor.ide.lsp

import java.util.regex.Pattern

/**
 * Turns the glob patterns of LSP into regular expressions.
 */
object GlobPatterns {
    /**
     * `*` matches within one path segment, `**` any number of segments, `?` one character of a segment,
     * `{a,b}` either alternative, `[0-9]` a range and `[!0-9]` its negation; other characters stand for themselves.
     * With [isWindows] a backslash separates segments as well as `/`.
     */
    fun globToPattern(glob: String, isWindows: Boolean, caseInsensitive: Boolean): Pattern {
        // Either slash separates segments on Windows, so `/` in a glob also matches a backslash.
        val separator = if (isWindows) """[/\\]""" else "/"
        val notSeparator = if (isWindows) """[^/\\]""" else "[^/]"
        val regex = StringBuilder()
        var braces = 0
        var i = 0
        while (i < glob.length) {
            val c = glob[i]
            when {
                glob.startsWith("**", i) -> {
                    i++
                    if (glob.startsWith("/", i + 1)) {
                        i++
                        regex.append("(?:.*$separator)?")
                    } else {
                        regex.append(".*")
                    }
                }
                c == '*' -> regex.append("$notSeparator*")
                c == '?' -> regex.append(notSeparator)
                c == '{' -> { braces++; regex.append("(?:") }
                c == '}' && braces > 0 -> { braces--; regex.append(')') }
                c == ',' && braces > 0 -> regex.append('|')
                // A `]` right after `[` counts as a member; a `[` with no closing `]` is literal.
                c == '[' && glob.indexOf(']', i + 2) > 0 -> {
                    val end = glob.indexOf(']', i + 2)
                    val negated = glob[i + 1] == '!'
                    regex.append(if (negated) "[^" else "[")
                    for (member in glob.substring(if (negated) i + 2 else i + 1, end)) {
                        // Only `-` stays raw, so that ranges form.
                        if (member == '-') regex.append(member) else regex.appendLiteral(member)
                    }
                    regex.append(']')
                    i = end
                }
                c == '/' -> regex.append(separator)
                else -> regex.appendLiteral(c)
            }
            i++
        }
        // alternatives left open end with the glob
        repeat(braces) { regex.append(')') }
        val flags = if (caseInsensitive) Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE else 0
        return Pattern.compile(regex.toString(), flags)
    }

    private fun StringBuilder.appendLiteral(c: Char) {
        // Letters and digits stay bare, since a backslash would turn some of them into classes
        // such as \d.
        if (!c.isLetterOrDigit()) append('\\')
        append(c)
    }
}
