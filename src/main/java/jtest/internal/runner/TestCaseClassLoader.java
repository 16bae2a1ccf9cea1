package jtest.internal.runner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads the classes found under its path items itself, from their bytes, so that each loader
 * holds its own copy of a test class with fresh static state. Classes of the excluded packages,
 * and classes not found under the path items, come from the parent, so that JUnit and this
 * library stay shared with the runner.
 */
public class TestCaseClassLoader extends ClassLoader {

    private static final String[] _S_EXCLUDED = { "java.", "javax.", "sun.", "jdk.", "junit.", "jtest." };

    /** Directories and jar files, as File objects. */
    private List _pathItems;

    /** Package prefixes, such as "java.", whose classes always come from the parent. */
    private List _excluded;

    /**
     * Takes its path items from the class path.
     */
    public TestCaseClassLoader() {
        this(new ArrayList(), new ArrayList(Arrays.asList(_S_EXCLUDED)));
        StringTokenizer tokenizer = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);
        while (tokenizer.hasMoreTokens()) {
            _pathItems.add(new File(tokenizer.nextToken()));
        }
    }

    /**
     * Takes as path items the class-path roots holding the test class and the tested class.
     */
    public TestCaseClassLoader(Class test_class, String tested_class_name) {
        this(new ArrayList(), new ArrayList(Arrays.asList(_S_EXCLUDED)));
        addRoot(test_class);
        try {
            addRoot(Class.forName(tested_class_name, false, test_class.getClassLoader()));
        } catch (ClassNotFoundException e) {
        }
    }

    public TestCaseClassLoader(List pathItems, List excluded) {
        super(TestCaseClassLoader.class.getClassLoader());
        _pathItems = pathItems;
        _excluded = excluded;
    }

    public List getPathItems() {
        return _pathItems;
    }

    public List getExcluded() {
        return _excluded;
    }

    public synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class loaded = findLoadedClass(name);
        if (loaded == null) {
            byte[] bytes = isExcluded(name) ? null : readClass(name.replace('.', '/') + ".class");
            if (bytes == null) {
                loaded = getParent().loadClass(name);
            } else {
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
        }
        if (resolve) {
            resolveClass(loaded);
        }
        return loaded;
    }

    private boolean isExcluded(String name) {
        for (int i = 0; i < _excluded.size(); i++) {
            if (name.startsWith((String) _excluded.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the bytes of the first path item holding the resource, or null.
     */
    private byte[] readClass(String resource) {
        for (int i = 0; i < _pathItems.size(); i++) {
            File item = (File) _pathItems.get(i);
            try {
                if (item.isDirectory()) {
                    File file = new File(item, resource);
                    if (file.isFile()) {
                        return readAll(new FileInputStream(file));
                    }
                } else if (item.isFile()) {
                    ZipFile zip = new ZipFile(item);
                    try {
                        ZipEntry entry = zip.getEntry(resource);
                        if (entry != null) {
                            return readAll(zip.getInputStream(entry));
                        }
                    } finally {
                        zip.close();
                    }
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private void addRoot(Class cl) {
        CodeSource source = cl.getProtectionDomain().getCodeSource();
        if (source != null && source.getLocation() != null) {
            try {
                File root = new File(source.getLocation().toURI());
                if (!_pathItems.contains(root)) {
                    _pathItems.add(root);
                }
            } catch (Exception e) {
            }
        }
    }
}
