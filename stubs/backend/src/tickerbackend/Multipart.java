// Part of the stand-in for the app's REST backend (see BackendServer.java), which can't be had.
package tickerbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a multipart/form-data body as Retrofit 1 writes it: each part has a Content-Disposition
 * with its name (and a filename for files). Plain values come either as text (String parts) or as
 * JSON (other parts go through the Gson converter, so an int is "5" and a string "\"x\"").
 */
final class Multipart {
    static final class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }

        String text() {
            String t = new String(data, StandardCharsets.UTF_8);
            if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
                try {
                    JsonElement e = new JsonParser().parse(t);
                    if (e.isJsonPrimitive()) return e.getAsString();
                } catch (RuntimeException ignored) {
                    // not JSON after all
                }
            }
            return t;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** The parts by name, or null if the content type is not multipart with a boundary. */
    static Map<String, Part> parse(String contentType, byte[] body) {
        Matcher bm = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (bm == null || !contentType.toLowerCase().startsWith("multipart/") || !bm.find()) return null;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new HashMap<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break;
            int headEnd = indexOf(body, blank, pos);
            if (headEnd < 0) break;
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            int start = headEnd + blank.length;
            int end = indexOf(body, next, start);
            if (end < 0) end = body.length;
            Matcher nm = NAME.matcher(head);
            if (nm.find()) {
                Matcher fm = FILENAME.matcher(head);
                parts.put(nm.group(1), new Part(fm.find() ? fm.group(1) : null, Arrays.copyOfRange(body, start, end)));
            }
            pos = end < body.length ? end + 2 : -1;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
