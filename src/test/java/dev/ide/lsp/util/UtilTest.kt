/*
 * Tests, against the stub platform, that getEditorFile maps a document loaded from a file back to
 * that same VirtualFile and gives null otherwise, and runs the reflection helpers on Sample.
 */
package dev.ide.lsp.util

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class UtilTest {
    @Test
    fun `the editor file is the document's file, or null`(@TempDir dir: Path) {
        val file = VirtualFile(Files.writeString(dir.resolve("A.kt"), "val a = 1"))
        val document = FileDocumentManager.getInstance().getDocument(file)
        assertSame(file, EditorFiles.getEditorFile { document })
        assertNull(EditorFiles.getEditorFile { Document { "scratch" } })
    }

    annotation class Marker

    class Sample {
        @JvmField
        @field:Marker
        val field = 1

        @Marker
        fun method() = "value"

        fun number() = 1
    }

    @Test
    fun `reflection helpers`() {
        assertEquals("value", invokeNoArgMethod<String>(Sample::class.java, Sample(), "method"))
        assertNull(invokeNoArgMethod<String>(Sample::class.java, Sample(), "number"))
        assertNull(invokeNoArgMethod<String>(Sample::class.java, Sample(), "missing"))
        // Two: the field and method, but not number.
        assertEquals(2, countAnnotatedMembers(Sample::class.java, Marker::class.java))
        // Zero for a type variable.
        assertEquals(0, countAnnotatedMembers(List::class.java.typeParameters[0], Marker::class.java))
    }
}
