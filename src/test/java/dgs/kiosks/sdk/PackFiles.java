package dgs.kiosks.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Test helper: writes files under /dgs, remembers what was there before and puts it back on close. */
public final class PackFiles implements AutoCloseable {
    private final Map<File, byte[]> saved = new LinkedHashMap<>();
    private final List<File> madeDirs = new ArrayList<>();

    public PackFiles() {
        mkdirs(KioskCommonFiles.PROVISION_PACK_DIR);
        mkdirs(KioskCommonFiles.CONSOLE_CONFIG_DIR);
        if (!Files.isWritable(KioskCommonFiles.PROVISION_PACK_DIR.toPath())) {
            throw new IllegalStateException("tests need write access to /dgs (run as root)");
        }
    }

    /** Creates dir and its missing parents, remembering the ones made here. */
    public void mkdirs(File dir) {
        List<File> missing = new ArrayList<>();
        for (File d = dir.getAbsoluteFile(); d != null && !d.exists(); d = d.getParentFile()) {
            missing.add(0, d);
        }
        dir.mkdirs();
        madeDirs.addAll(missing);
    }

    /** Remembers the file's content (or its absence) once, so close() restores it. */
    public void remember(File file) throws IOException {
        if (!saved.containsKey(file)) {
            saved.put(file, file.exists() ? Files.readAllBytes(file.toPath()) : null);
        }
    }

    public void write(File file, String text) throws IOException {
        remember(file);
        mkdirs(file.getParentFile());
        Files.writeString(file.toPath(), text);
        KioskCommonConfig.reset();
    }

    public void delete(File file) throws IOException {
        remember(file);
        file.delete();
        KioskCommonConfig.reset();
    }

    @Override
    public void close() throws IOException {
        for (Map.Entry<File, byte[]> e : saved.entrySet()) {
            if (e.getValue() == null) {
                e.getKey().delete();
            } else {
                Files.write(e.getKey().toPath(), e.getValue());
            }
        }
        for (int i = madeDirs.size() - 1; i >= 0; i--) {
            madeDirs.get(i).delete();
        }
        KioskCommonConfig.reset();
    }
}
