/*
 * Holds an ordered list of text lines that can be loaded from and saved to files, streams and
 * resources. The lines can also be read as name/value pairs split on a configurable separator.
 * Splitting uses breakLine as a regular expression, and loading also strips carriage returns when
 * the break contains a newline. Pair lookups scan lines in order and match names ignoring case;
 * map, forEachKey and the three-argument equals instead cut each line at the separator's first
 * position. Each instance takes its charset from the shared static default when it is created.
 */
package eu.prideno.common.files;

import eu.prideno.common.data.DateTime;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

/**
 * String List.
 */
public class StringList implements AutoCloseable, Iterable<String> {

    /**
     * Shared by all instances; changing it affects only lists created afterwards, because each
     * instance copies it into its own charset field at construction.
     */
    private static Charset defaultCharset = Charset.forName("windows-1250");

    /**
     * Sets default charset for String List.
     * Default charset can be overridden in following methods: {@link #loadFromFile(File)}, {@link #loadFromStream(InputStream)},
     * {@link #saveToFile(File)}, {@link #saveToStream(OutputStream)}
     *
     * @param charset default charset to be used in following methods
     */
    public static void setDefaultCharset(Charset charset) {
        defaultCharset = charset;
    }

    private static Charset getDefaultCharset() {
        return defaultCharset;
    }

    /**
     * The backing list; copy, addAll and equals read this field of another instance directly.
     */
    ArrayList<String> data = new ArrayList<>();
    /**
     * Used as a regular expression in split calls, but as literal text when joining and saving.
     */
    String breakLine = "\r\n";
    String nameValueSeparator = "=";
    private Charset charset = getDefaultCharset();

    /**
     * Loads list of strings from strings separated with break line.
     * All old data are cleared.
     *
     * @param value strings to load separated with break line.
     */
    public void setText(String value) {
        // String.split drops trailing empty strings, so "a\r\nb\r\n" yields [a, b]; an empty value
        // yields a single empty line.
        String[] lines = value.split(breakLine);
        data.clear();
        data.addAll(Arrays.asList(lines));
    }

    /**
     * Get list of strings as strings separated with break line.
     *
     * @return strings in list separated with break line.
     */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.size(); i++)
            sb.append((i > 0) ? breakLine : "").append(data.get(i));
        return sb.toString();
    }

    /**
     * Loads list of strings from file.
     * Old data are cleared.
     *
     * @param filename file name to load strings from.
     * @throws IOException something goes wrong.
     */
    public void loadFromFile(String filename) throws IOException {
        loadFromFile(new File(filename));
    }

    /**
     * Loads list of strings from file.
     * Old data are cleared.
     *
     * @param file file to load strings from.
     * @throws IOException something goes wrong.
     */
    public void loadFromFile(File file) throws IOException {
        // Because clearing happens before the file is opened, a file that cannot be opened leaves
        // the list empty.
        data.clear();
        try (FileInputStream fis = new FileInputStream(file)){
            loadFromStream(fis);
        }
    }

    /**
     * Loads list of strings from file.
     * Old data are cleared.
     *
     * @param path file to load strings from.
     * @throws IOException something goes wrong.
     */
    public void loadFromFile(Path path) throws IOException {
        data.clear();
        try (FileInputStream fis = new FileInputStream(path.toFile())){
            loadFromStream(fis);
        }
    }

    /**
     * Compared with the instance charset to decide whether a leading UTF-8 byte order mark is
     * stripped.
     */
    Charset charsetForBomUTF8 = Charset.forName("utf-8");

    /**
     * Loads list of strings from input stream.
     * Old data are cleared.
     *
     * @param s stream to load strings from.
     * @throws IOException something goes wrong.
     */
    public void loadFromStream(InputStream s) throws IOException {
        if (s == null)
            throw new IOException("Input stream is not available");

        data.clear();

        String dataText = "";

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            // The whole stream is buffered before decoding, so the charset always sees complete
            // byte sequences.
            while ((bytesRead = s.read(buffer)) > 0) {
                baos.write(buffer, 0, bytesRead);
            }

            // The three leading bytes are skipped only when the instance charset is UTF-8 and they
            // form the UTF-8 byte order mark; any other charset decodes them as ordinary text.
            byte[] bytesOfData = baos.toByteArray();

            // skip the UTF-8 byte order mark
            if (charset != null && charset.equals(charsetForBomUTF8) && baos.size() >= 3
                    && bytesOfData[0] == (byte) 0xEF
                    && bytesOfData[1] == (byte) 0xBB
                    && bytesOfData[2] == (byte) 0xBF) {
                dataText = new String(bytesOfData, 3, baos.size() - 3, charset);
            } else
                dataText = new String(bytesOfData, charset);
        }

        // When the break contains a newline, every carriage return is removed and lines are split
        // on LF, so "a\r\nb\n" and "a\nb" both load as [a, b]; other breaks are used as a regex.
        // Empty text leaves the list empty instead of holding one blank line.
        if (breakLine.contains("\n")) {
            dataText = dataText.replace("\r", "");
            if (!dataText.isEmpty())
                data.addAll(Arrays.asList(dataText.split("\n")));
        } else {
            if (!dataText.isEmpty())
                data.addAll(Arrays.asList(dataText.split(breakLine)));
        }


    }

    /**
     * Saves list of strings to file.
     * Old file is overwritten.
     *
     * @param filename name of file to save list of strings to.
     * @throws IOException something goes wrong.
     */
    public void saveToFile(String filename) throws IOException {
        saveToFile(new File(filename));
    }

    /**
     * Saves list of strings to file.
     * Old file is overwritten.
     *
     * @param file file to save list of strings to.
     * @throws IOException something goes wrong.
     */
    public void saveToFile(File file) throws IOException {
        try (OutputStreamWriter fr = new OutputStreamWriter(new FileOutputStream(file), charset);
             BufferedWriter bf = new BufferedWriter(fr)) {


            for (String ln : data) {
                // Every line, including the last, is followed by breakLine, so loading the file
                // again yields the same lines because split drops the trailing empty string.
                bf.write(ln + breakLine);
            }
        }
    }

    /**
     * Saves list of strings to output stream.
     *
     * @param os stream to save list of strings to.
     * @throws IOException something goes wrong.
     */
    public void saveToStream(OutputStream os) throws IOException {
        // Closing the writer also closes the stream passed in by the caller.
        try (OutputStreamWriter fr = new OutputStreamWriter(os, charset)) {
            BufferedWriter bf = new BufferedWriter(fr);
            for (String ln : data) {
                bf.write(ln + breakLine);
            }
            bf.close();
        }
    }

    /**
     * Get current used charset used with methods: {@link #loadFromStream(InputStream)}, {@link #loadFromFile(File)},
     * {@link #saveToFile(File)} and {@link #saveToStream(OutputStream)}.
     *
     * @return charset used to save or load strings from streams.
     */
    public Charset getCharset() {
        return charset;
    }

    /**
     * Change current used charset used with methods: {@link #loadFromStream(InputStream)}, {@link #loadFromFile(File)},
     * {@link #saveToFile(File)} and {@link #saveToStream(OutputStream)}..
     *
     * @param charset charset used to save or load strings from streams.
     */
    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    /**
     * Gets current used break line used from methods {@link #setText(String)}, {@link #getText()}, {@link #loadFromStream(InputStream)},
     * {@link #loadFromFile(File)}, {@link #saveToFile(File)} and {@link #saveToStream(OutputStream)}.
     *
     * @return break line used from methods {@link #setText(String)}, {@link #getText()}, {@link #loadFromStream(InputStream)},
     * {@link #loadFromFile(File)}, {@link #saveToFile(File)} and {@link #saveToStream(OutputStream)}.
     */
    public String getBreakLine() {
        return breakLine;
    }

    /**
     * Set current used break line used from methods {@link #setText(String)}, {@link #getText()}, {@link #loadFromStream(InputStream)},
     * {@link #loadFromFile(File)}, {@link #saveToFile(File)} and {@link #saveToStream(OutputStream)}.
     *
     * @param breakLine break line used from methods {@link #setText(String)}, {@link #getText()}, {@link #loadFromStream(InputStream)},
     *                  {@link #loadFromFile(File)}, {@link #saveToFile(File)} and {@link #saveToStream(OutputStream)}.
     */
    public void setBreakLine(String breakLine) {
        this.breakLine = breakLine;
    }

    /**
     * Gets text used as separator between name and value in lines used for methods like {@link #getValueFromIndex(int)}.
     *
     * @return text used as separator between name and value in lines used for methods like {@link #getValueFromIndex(int)}.
     */
    public String getNameValueSeparator() {
        return nameValueSeparator;
    }

    /**
     * Sets text used as separator between name and value in lines used for methods like {@link #getValueFromIndex(int)}.
     *
     * @param nameValueSeparator text used as separator between name and value in lines used for methods like {@link #getValueFromIndex(int)}.
     */
    public void setNameValueSeparator(String nameValueSeparator) {
        this.nameValueSeparator = nameValueSeparator;
    }

    /**
     * Gets line at index.
     *
     * @param index index of line in list.
     * @return line
     */
    public String get(int index) {
        return data.get(index);
    }

    /**
     * Updates value of line at index.
     *
     * @param index index
     * @param text  text
     */
    public void set(int index, String text) {
        data.set(index, text);
    }

    /**
     * Gets lines count.
     *
     * @return lines count.
     */
    public int count() {
        return data.size();
    }

    /**
     * Gets all lines in list as array of strings.
     *
     * @return all lines as array of strings.
     */
    public String[] getLines() {
        // Returns a fresh array, so changes to it do not affect the list.
        String[] lines = new String[data.size()];
        for (int i = 0; i < data.size(); i++)
            lines[i] = data.get(i);
        return lines;
    }

    /**
     * AutoCloseable interface implementation.
     */
    @Override
    public void close() {
    }

    /**
     * Clears whole list.
     */
    public void clear() {
        data.clear();
    }

    /**
     * Gets value of first pair name=value.
     *
     * @param name name before = symbol. {@link #getNameValueSeparator()}.
     * @return value after = symbol.
     */
    public String getValue(String name) {
        for (int i = 0; i < count(); i++) {
            // Splits at the first separator only (limit 2), so "a=b=c" gives the value "b=c";
            // lines without a separator are skipped, and a missing name returns an empty string,
            // never null.
            String[] parts = get(i).split(getNameValueSeparator(), 2);
            if (parts.length > 1 && parts[0].equalsIgnoreCase(name))
                return parts[1];
        }
        return "";
    }

    /**
     * Gets value of first pair name=value.
     *
     * @param name         name.
     * @param defaultValue default value if name was not found or its value is empty.
     * @return value after = symbol.
     */
    public String getValue(String name, String defaultValue) {
        String result = getValue(name);
        // A name that exists with an empty value, such as the line "name=", also falls back to
        // defaultValue.
        if (result != null && !result.isEmpty())
            return result;
        return defaultValue;
    }

    /**
     * Updates first pair name=value.
     * If value does not exists, it is added as last value.
     *
     * @param name  name.
     * @param value value.
     */
    public void setValue(String name, int value) {
        setValue(name, String.valueOf(value));
    }

    /**
     * Updates first pair name=value.
     * If value does not exists, it is added as last value.
     *
     * @param name  name.
     * @param value value.
     */
    public void setValue(String name, String value) {
        for (int i = 0; i < count(); i++) {
            // Splits at the first separator only, as getValue does, so "name=" with an empty value
            // is found and replaced.
            String[] parts = get(i).split(getNameValueSeparator(), 2);
            // Names match ignoring case, but the replacement line uses the caller's spelling of
            // name.
            if (parts.length > 1 && parts[0].equalsIgnoreCase(name)) {
                set(i, name + nameValueSeparator + value);
                return;
            }
        }
        data.add(name + nameValueSeparator + value);
    }

    /**
     * Adds line as last line to array.
     *
     * @param line text to add.
     */
    public void add(String line) {
        data.add(line);
    }

    /**
     * Adds text as one or more lines.
     *
     * @param lines text to add.
     */
    public void addText(String lines) {
        String[] splitLines = lines.split(breakLine);
        data.addAll(Arrays.asList(splitLines));
    }

    /**
     * Get name of line at index.
     *
     * @param index index.
     * @return name of line
     */
    public String getName(int index) {
        String line = data.get(index);
        String sep = getNameValueSeparator();
        // Regex split drops trailing empties: "key=" gives [key] and is caught by the endsWith
        // check, "=v" gives ["", v] and so an empty name, and a line with no separator gives an
        // empty name.
        String[] parts = line.split(sep);
        if (parts.length > 1)
            return parts[0];
        else if (line.endsWith(sep))
            return parts[0];
        else
            return "";
    }

    /**
     * Gets value of line at index.
     *
     * @param index index.
     * @return value of line at index.
     */
    public String getValueFromIndex(int index) {
        String line = data.get(index);
        // Splits at the first separator only, so "a=b=c" yields "b=c" here, as getValue does.
        String[] parts = line.split(getNameValueSeparator(), 2);
        if (parts.length > 1)
            return parts[1];
        else return "";
    }

    /**
     * Iteration over lines.
     *
     * @return iterated lines.
     */
    @Override
    public Iterator<String> iterator() {
        // The iterator comes straight from the backing list, so its remove also removes lines from
        // this list.
        return data.iterator();
    }

    /**
     * Get value of name as integer.
     *
     * @param name name.
     * @return value of name as integer.
     */
    public int getValueInt(String name) {
        // A missing name gives an empty string, which makes parseInt throw NumberFormatException.
        return Integer.parseInt(getValue(name));
    }


    /**
     * Gets value of name=value pair as boolean.
     * true, t, yes, y and 1 will be converted to true.
     *
     * @param name name.
     * @return value as boolean.
     */
    public boolean getValueBoolean(String name) {
        String v = getValue(name);
        // Any other value, including the empty string for a missing name, gives false.
        return (v.equalsIgnoreCase("t") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("1") || v.equalsIgnoreCase("y") || v.equalsIgnoreCase("yes"));
    }

    /**
     * Gets value of name=value pair as date and time object.
     *
     * @param name name.
     * @return value as date and time object.
     */
    public DateTime getValueDateTime(String name) {
        String v = getValue(name);
        // A missing name passes an empty string to the DateTime constructor.
        return new DateTime(v);
    }

    /**
     * Gets value of name=value pair as date and time object.
     *
     * @param name         name.
     * @param defaultValue default value if name is not found or its value is empty.
     * @return value as date and time object.
     */
    public DateTime getValueDateTime(String name, DateTime defaultValue) {
        String v = getValue(name);
        if (v == null || v.isEmpty())
            return defaultValue;
        return new DateTime(v);
    }

    /**
     * Gets value of name=value pair as boolean.
     * true, t, yes, y and 1 will be converted to true.
     *
     * @param name         name.
     * @param defaultValue default value if name is not found or its value is empty.
     * @return value as boolean.
     */
    public boolean getValueBoolean(String name, boolean defaultValue) {
        String v = getValue(name);
        if (v == null || v.isEmpty())
            return defaultValue;
        return (v.equalsIgnoreCase("t") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("1") || v.equalsIgnoreCase("y") || v.equalsIgnoreCase("yes"));
    }

    /**
     * Gets value of name=value pair as int.
     *
     * @param name         name.
     * @param defaultValue default value if name is not found or value of name is not in right format.
     * @return value as int.
     */
    public int getValueInt(String name, int defaultValue) {
        try {
            // Both a missing name and non-numeric text end up in the catch and return
            // defaultValue.
            return Integer.parseInt(getValue(name));
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * Checks if this string list has any data.
     *
     * @return true if this string list is empty.
     */
    public boolean isEmpty() {
        // A single line of only whitespace counts as empty, while two or more lines never do, even
        // if all of them are blank.
        if (count() > 1)
            return false;
        else if (count() == 0)
            return true;
        else
            return data.get(0).trim().isEmpty();
    }

    /**
     * Removes string line from string list.
     *
     * @param row row index in string list
     */
    public void remove(int row) {
        data.remove(row);
    }


    /**
     * Removes string line from string list.
     *
     * @param line line text
     */
    public void remove(String line) {
        // Walks backwards so that removing an element does not shift indices still to be visited;
        // every match that ignores case is removed.
        for (int i = count() - 1; i >= 0; i--) {
            if (data.get(i).equalsIgnoreCase(line))
                data.remove(i);
        }
    }

    /**
     * Checks if string list contains line.
     *
     * @param line line to check
     * @return true if line is present, ignoring case
     */
    public boolean contains(String line) {
        for (String ln : data) {
            if (ln.equalsIgnoreCase(line))
                return true;
        }
        return false;
    }

    /**
     * Removes string line by name from string list. {@link #getName(int)}.
     *
     * @param name name of line
     */
    public void removeByName(String name) {
        for (int i = count() - 1; i >= 0; i--) {
            // Compares the name given by getName, so a line without a separator matches only an
            // empty name.
            if (getName(i).equalsIgnoreCase(name))
                data.remove(i);
        }
    }

    public void loadFromResource(Class aClass, String path) throws IOException {
        try (InputStream is = aClass.getResourceAsStream(path)) {
            // A null stream means the resource was not found; the try block closes the stream
            // after loading.
            if (is == null)
                throw new RuntimeException("File not found, " + path);
            loadFromStream(is);
        }
    }

    public StringList copy() {
        StringList sl = new StringList();
        sl.breakLine = breakLine;
        sl.charset = charset;
        sl.nameValueSeparator = nameValueSeparator;
        // A shallow clone of the list is enough because strings are immutable; later adds to
        // either list do not affect the other.
        sl.data = (ArrayList<String>) data.clone();
        return sl;
    }

    public void print() {
        // Prints each line to standard output, in list order.
        forEach(t -> System.out.println(t));
    }

    public Map<String, String> map(StringListDuplicateAction onDuplicate, StringListEmptyValueAction onEmpty, boolean ignoreKeyCase) {
        // The comparator decides key identity, so with ignoreKeyCase "Key" and "key" are one
        // entry, and the spelling stored first is kept.
        Map<String, String> res = new TreeMap<>(ignoreKeyCase ? String::compareToIgnoreCase : String::compareTo);
        int lengthSeparator = nameValueSeparator.length();
        String key;
        String value;
        for (int i = 0; i < count(); i++) {

            String ln = data.get(i);
            int a = ln.indexOf(nameValueSeparator);
            // A line with no separator or one that starts with it (a <= 0) counts as having no
            // value; onEmpty decides whether the whole line becomes a key with an empty value,
            // StringListError is thrown, or the line is skipped.
            if (a <= 0) {
                switch (onEmpty) {
                    case AddEmpty:
                        key = ln;
                        value = "";
                        break;
                    case AddNull:
                        key = ln;
                        value = "";
                        break;
                    case ThrowError:
                        throw new StringListError("Empty value on key '" + ln + "'");
                    default:
                        continue;
                }
            } else {
                key = ln.substring(0, a);
                // The value is everything after the first separator, so "a=b=c" maps a to "b=c".
                value = ln.substring(a + lengthSeparator, ln.length());
            }

            String old = res.get(key);
            // Ignore keeps the first value seen for a key, Replace keeps the last, and ThrowError
            // stops at the second occurrence.
            if (old == null)
                res.put(key, value);
            else switch (onDuplicate) {
                case Replace:
                    res.put(key, value);
                    break;
                case ThrowError:
                    throw new StringListError("Duplicate value on key '" + key + "'");
                default:
                    break;
            }
        }
        return res;
    }


    public void forEachKey(BiConsumer<String, String> action) {

        int lengthSeparator = nameValueSeparator.length();
        for (int i = 0; i < count(); i++) {

            String ln = data.get(i);

            int a = ln.indexOf(nameValueSeparator);
            // A line with no separator, or one that starts with it, is passed whole as the key
            // with an empty value, so "=v" gives the key "=v".
            if (a <= 0) {
                action.accept(ln, "");
            } else {
                String key = ln.substring(0, a);
                String value = ln.substring(a + lengthSeparator, ln.length());
                action.accept(key, value);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {

        if (obj instanceof StringList) {
            StringList sl = (StringList) obj;
            // Equality between lists compares parsed pairs case-sensitively, so lists that use
            // different separators can still be equal.
            return equals(sl, true, false);
        }

        return super.equals(obj);

    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    public boolean equals(StringList sl, boolean compareKeyValues, boolean ignoreKeyCase) {
        // Lists of different lengths are never equal; otherwise lines are compared position by
        // position.
        if (sl.count() != this.count())
            return false;

        Comparator<String> c = ignoreKeyCase ? String::compareToIgnoreCase : String::compareTo;
        int lengthSeparator = nameValueSeparator.length();
        int otherLengthSeparator = sl.nameValueSeparator.length();
        for (int i = 0; i < count(); i++) {
            if (!compareKeyValues) {
                // Raw mode compares whole lines, so lines that use different separators never
                // match.
                if (c.compare(data.get(i), sl.data.get(i)) != 0)
                    return false;
            } else {
                String ln = data.get(i);

                // Each side is parsed with its own separator, so "xx=" here and "xx:" in a list
                // with separator ":" both give key xx and an empty value; a separator at position
                // 0 gives an empty key.
                int a = ln.indexOf(nameValueSeparator);
                String key;
                String value;
                if (a < 0) {
                    key = ln;
                    value = "";
                } else {
                    key = ln.substring(0, a);
                    value = ln.substring(a + lengthSeparator, ln.length());
                }

                ln = sl.data.get(i);

                a = ln.indexOf(sl.nameValueSeparator);
                String otherKey;
                String otherValue;
                if (a < 0) {
                    otherKey = ln;
                    otherValue = "";
                } else {
                    otherKey = ln.substring(0, a);
                    otherValue = ln.substring(a + otherLengthSeparator, ln.length());
                }


                if (c.compare(key, otherKey) != 0)
                    return false;

                if (c.compare(value, otherValue) != 0)
                    return false;
            }
        }

        return true;
    }

    /**
     * Self-test whose assert statements run only when assertions are enabled; it writes
     * string-list-test.txt in the current directory, which is removed when the JVM exits.
     */
    public static void main(String[] args) throws IOException {

        StringList sl = new StringList();
        sl.add("");
        sl.add("x");
        sl.add("xx=");
        sl.add("xxx=yyy");
        assert sl.count() == 4;
        assert sl.getValue("xxx").equals("yyy");
        assert sl.getValue("x").isEmpty();

        StringList copy = new StringList();
        sl.forEachKey((t, u) -> copy.add(t + "=" + u));
        assert sl.equals(copy, true, false);

        StringList empty = new StringList();
        assert sl.equals(empty, true, false) == false;

        StringList otherSeparator = new StringList();
        otherSeparator.setNameValueSeparator(":");
        otherSeparator.add("");
        otherSeparator.add("x");
        otherSeparator.add("xx:");
        otherSeparator.add("xxx:yyy");
        assert sl.equals(otherSeparator, false, false) == false;
        assert sl.equals(otherSeparator, true, false);

        // The two lists still use different separators, so raw comparison stays unequal while pair
        // comparison matches with either case setting.
        sl.add("xXx=zzz");
        otherSeparator.add("xXx:zzz");
        assert sl.equals(otherSeparator, false, false) == false;
        assert sl.equals(otherSeparator, true, false);
        assert sl.equals(otherSeparator, false, true) == false;
        assert sl.equals(otherSeparator, true, true);

        StringList otherCase = new StringList();
        sl.add("");
        sl.add("X");
        sl.add("xX=");
        sl.add("xxX=yyy");
        sl.add("xXX=zzz");
        assert sl.equals(otherCase, true, false) == false;

        StringList a;
        StringList b;

        a = new StringList();
        a.add("a");
        a.add("b");
        b = new StringList();
        b.add("a");
        b.add("b");
        b.add("c");
        assert a.equals(b, true, false) == false;
        assert a.equals(b, false, false) == false;
        assert a.equals(b, true, true) == false;
        assert a.equals(b, false, true) == false;
        a.add("c");
        assert a.equals(b, true, false);
        assert a.equals(b, false, false);
        assert a.equals(b, true, true);
        assert a.equals(b, false, true);
        // "D" and "d" differ only in case, so only the comparisons that ignore case report
        // equality.
        a.add("D");
        b.add("d");
        assert a.equals(b, true, false) == false;
        assert a.equals(b, false, false) == false;
        assert a.equals(b, true, true) == true;
        assert a.equals(b, false, true) == true;


        String fileName = "string-list-test.txt";

        File file = new File(fileName);
        file.deleteOnExit();

        // A round trip through a file, using the instance charset and CRLF breaks, must reproduce
        // the same lines.
        sl.saveToFile(file);
        assert file.exists();
        StringList loaded = new StringList();
        loaded.loadFromFile(file);
        assert sl.equals(loaded) == true;
        assert sl.equals(loaded, true, false) == true;
        assert sl.equals(loaded, false, false) == true;
        assert sl.equals(loaded, true, true) == true;
        assert sl.equals(loaded, false, true) == true;


        sl.add("y=x");
        sl.saveToFile(fileName);
        loaded.loadFromFile(fileName);
        assert sl.equals(loaded) == true;
        assert sl.equals(loaded, true, false) == true;
        assert sl.equals(loaded, false, false) == true;
        assert sl.equals(loaded, true, true) == true;
        assert sl.equals(loaded, false, true) == true;
    }

    public void addAll(StringList lines) {
        // Appends the other list's lines in order; the source list is unchanged, and settings such
        // as the separator are not copied.
        this.data.addAll(lines.data);

    }
}
