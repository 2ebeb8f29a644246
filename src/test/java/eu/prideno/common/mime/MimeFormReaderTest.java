package eu.prideno.common.mime;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MimeFormReaderTest {

    static List<String> read(MimeFormReader reader) throws Exception {
        List<String> parts = new ArrayList<>();
        reader.forEach(p -> {
            try {
                parts.add(p.getName() + "|" + p.getFileName() + "|" + p.isFile() + "|" + p.getLength() + "|" + p.getType() + "|" + p.getContent());
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        return parts;
    }

    static ByteArrayInputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void readsFieldAndFile() throws Exception {
        // the body that curl -F a=1 -F f=@x.txt sends
        String body = "--------------------------d74496d66958873e\r\n"
                + "Content-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n"
                + "--------------------------d74496d66958873e\r\n"
                + "Content-Disposition: form-data; name=\"f\"; filename=\"x.txt\"\r\n"
                + "Content-Type: image/png\r\n\r\nline one\r\nline two\n\r\n"
                + "--------------------------d74496d66958873e--\r\n";
        assertEquals(List.of("a|null|false|-1|text/plain|1", "f|x.txt|true|-1|image/png|line one\r\nline two\n"), read(new MimeFormReader(in(body))));
    }
}
