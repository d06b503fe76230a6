/*
 * Part of the backend stand-in (see Backend): reads a multipart/form-data body into its text
 * fields and its files.
 */
package com.lornera.duilu.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Multipart {

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    static void parse(byte[] body, String type, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9))
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, boundary, headerStart);
            if (headerEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    files.put(name.group(1), content);
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
