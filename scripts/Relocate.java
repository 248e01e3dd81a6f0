/*
 * Copies a jar from args[0] to args[1] one entry at a time. Each .class entry is run through ASM's
 * ClassRemapper, so every name under EMBEDDED loses its leading org/jetbrains/kotlin/ part both
 * inside the bytecode and in the entry path. All other entries pass through unchanged.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/** Moves a compiler plugin's classes from org/jetbrains/kotlin/com/intellij/ back to com/intellij/ (java Relocate.java in out). */
public class Relocate {
    private static final String EMBEDDED = "org/jetbrains/kotlin/com/intellij/";

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                // Strips the org/jetbrains/kotlin/ part, so org/jetbrains/kotlin/com/intellij/A
                // becomes com/intellij/A.
                return name.startsWith(EMBEDDED) ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // ZipInputStream reports end of stream at each entry's boundary, so this reads
                // only the current entry.
                byte[] bytes = in.readAllBytes();
                String name = entry.getName();
                if (name.endsWith(".class")) {
                    // With flags 0, ASM copies the visited stack sizes and frames with their types
                    // remapped instead of recomputing them.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                    // Drops the 6-character .class suffix, maps the name, then appends the suffix
                    // again.
                    name = remapper.map(name.substring(0, name.length() - 6)) + ".class";
                }
                out.putNextEntry(new ZipEntry(name));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}
