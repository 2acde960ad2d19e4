/*
 * Stand-in for the OneConnect backend's request parsing: reads the multipart/form-data bodies the
 * app sends (Ion string and file parts) into text fields and uploaded files.
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Multipart {

    static class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** Text parts by name; a field the request leaves out reads as "". */
    final Map<String, String> fields = new HashMap<>();
    /** File parts (those with a filename) by name. */
    final Map<String, Upload> files = new HashMap<>();

    String text(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    /** Trimmed text of a field. */
    String trimmed(String name) {
        return text(name).trim();
    }

    boolean has(String name) {
        return fields.containsKey(name) || files.containsKey(name);
    }

    Upload file(String name) {
        return files.get(name);
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]*)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^;\\s]*))");

    /** Parses a body; anything that is not multipart/form-data gives no fields. */
    static Multipart parse(String contentType, InputStream body) throws IOException {
        Multipart m = new Multipart();
        byte[] data = Store.read(body);
        Matcher b = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (b == null || !contentType.toLowerCase().startsWith("multipart/") || !b.find()) return m;
        byte[] delim = ("--" + (b.group(1) != null ? b.group(1) : b.group(2))).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;   // closing delimiter
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) break;
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            int bodyStart = headersEnd + 4;
            int next = indexOf(data, concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), delim), bodyStart);
            int bodyEnd = next < 0 ? data.length : next;
            m.addPart(headers, Arrays.copyOfRange(data, bodyStart, bodyEnd));
            pos = next < 0 ? -1 : next + 2;
        }
        return m;
    }

    private void addPart(String headers, byte[] body) {
        String name = null, filename = null;
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            Matcher p = PARAM.matcher(line);
            while (p.find()) {
                String value = p.group(2) != null ? p.group(2) : p.group(3);
                if (p.group(1).equalsIgnoreCase("name")) name = value;
                else if (p.group(1).equalsIgnoreCase("filename")) filename = value;
            }
        }
        if (name == null) return;
        if (filename != null && !(filename.isEmpty() && body.length == 0)) {
            // a path in the filename keeps only its last segment
            files.put(name, new Upload(filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1), body));
        } else {
            fields.put(name, new String(body, StandardCharsets.UTF_8));
        }
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
