package eu.prideno.wwwsrv;

import eu.prideno.common.utils.StringUtils;

/**
 * The object analyzes the HTTP request which contains the byte range. If the
 * received Range header is correct the instance is created. It computes begin
 * and end offsets of each requested interval and the content length to return
 * within the HTTP response.<br>
 * The single Range interval is for example 0-1023 (byte 0 to 1023 inclusive),
 * which is the length of 1024 bytes. The interval may be given as '-bytes'
 * string where 'bytes' means read the bytes from the end of the resource. The
 * 'bytes-' form gets the resource from the specified offset 'bytes' to the end
 * of the resource. Overlapping intervals are shifted after the previous one;
 * intervals which end up beyond the resource are dropped together with all
 * following intervals.<br>
 * For example when header "bytes=0-199,1000-1099" with content length 2000,
 * the response contains "bytes 0-199,1000-1099/2000" which is total length of
 * 300 bytes.
 */
public class ByteRangeRequest {

    /**
     * Get number of ranges of a single client request
     * 
     * @return Number of ranges
     */
    public int getRangeCount() {
        return this.rangeCount;
    }

    int rangeCount;

    /**
     * Get the beginning of single range interval specified by given index
     * 
     * @param index Specify zero-based range index from 0 to less than
     *              ByteRangeRequest.getRangeCount() (total number of ranges)
     * @return Beginning of the range interval. It corresponds with the first
     *         number of the interval: interval "4-8" returns 4, interval "12-"
     *         returns 12. If the interval is specified by "-value" then the
     *         interval consists of the last value bytes of the resource
     */
    public long getFrom(int index) {
        return from[index];
    }

    long[] from;

    /**
     * Get the end of single range interval specified by given index
     * 
     * @param index Specify zero-based range index from 0 to less than
     *              ByteRangeRequest.getRangeCount() (total number of ranges)
     * @return The end of range interval (inclusive). It corresponds with the
     *         second number of the interval: interval "4-8" returns 8, interval
     *         "12-" returns the index of the last byte of the content
     */
    public long getTo(int index) {
        return to[index];
    }

    long[] to;

    /**
     * Final original length of the content
     */
    long originalLength;

    /**
     * HTTP Content-Length header value to report - the total length of all
     * returned ranges.
     * 
     * @return The content length to report
     */
    public long getContentLengthToReport() {
        return contentLengthToReport;
    }

    long contentLengthToReport;

    /**
     * Generate content range HTTP response header according to specified byte
     * ranges.
     * 
     * @return HTTP header content like "bytes 0-3,7-7,9-11/10240"
     */
    public String getContenRange() {
        StringBuilder sb = new StringBuilder("bytes ");
        for (int i = 0; i < rangeCount; i++) {
            if (i > 0)
                sb.append(",");
            sb.append(from[i]).append("-").append(to[i]);
        }
        sb.append("/").append(originalLength);
        return sb.toString();
    }

    /**
     * Prepare and get a new byte range request instance, with given content length
     * (total resource length) and the request.<br>
     * The procedure returns null in case of an invalid or unsupported request.
     * 
     * @param method      HTTP method GET, HEAD etc. Only GET is supported
     * @param length      Length of the resource
     * @param range       Range string selection from Range header. The right form
     *                    is "bytes=interval,interval,..."
     * @param contentType Content of Content-Type HTTP header. Multipart content
     *                    types are not supported
     * @return A new instance or null in case of invalid or unsupported request
     */
    public static ByteRangeRequest prepare(String method, long length, String range, String contentType) {
        if (method == null || !method.equalsIgnoreCase("GET"))
            return null;
        // An empty resource has no last byte, so no range can be served.
        if (length < 1)
            return null;
        if (range == null)
            return null;
        // Sanitising strips spaces and other characters, so "bytes= 0-9" still parses; a
        // non-numeric part left over makes parseLong throw NumberFormatException rather than
        // return null.
        range = StringUtils.sanitizeToAlfanumeric(range, '-', ',', '=', '*');
        if (!range.startsWith("bytes="))
            return null;
        range = range.substring(6);
        if (contentType != null && contentType.toLowerCase().startsWith("multipart"))
            return null; // multipart content types are not handled
        String[] ranges = range.split(",");
        ByteRangeRequest brr = new ByteRangeRequest();
        brr.rangeCount = ranges.length;
        brr.from = new long[ranges.length];
        brr.to = new long[ranges.length];
        brr.originalLength = length;
        long lastByte = length - 1;
        for (int i = 0; i < ranges.length; i++) {
            range = ranges[i];
            int hyphenPosition = range.indexOf("-");
            if (hyphenPosition < 0)
                return null;
            String left = range.substring(0, hyphenPosition);
            String right = range.substring(hyphenPosition + 1, range.length());
            if (left.isEmpty()) {
                if (right.isEmpty())
                    return null;
                // Suffix form "-n": for length 2000, "-500" gives 1500-1999; n above the length is
                // clamped to the whole resource and "-0" is rejected.
                long rightNum = Long.parseLong(right);
                if (rightNum > length)
                    rightNum = length;
                if (rightNum == 0)
                    return null;
                brr.from[i] = length - rightNum;
                brr.to[i] = lastByte;
            } else {
                long leftNum = Long.parseLong(left);
                // A start past the end is clamped to the last byte instead of being rejected, so
                // "5000-" on 2000 bytes yields 1999-1999.
                if (leftNum > lastByte)
                    leftNum = lastByte;
                if (right.isEmpty()) {
                    brr.from[i] = leftNum;
                    brr.to[i] = lastByte;
                } else {
                    long rightNum = Long.parseLong(right);
                    if (rightNum > lastByte)
                        rightNum = lastByte;
                    // A reversed pair like "9-4" is narrowed to the single byte 9 instead of being
                    // rejected.
                    if (rightNum < leftNum)
                        rightNum = leftNum;
                    brr.from[i] = leftNum;
                    brr.to[i] = rightNum;
                }
            }
        }
        long contentLengthToReport = 0; // prepare content length
        long lastEnd = -1;
        for (int i = 0; i < ranges.length; i++) {
            // Ranges are taken in the given order: a range starting inside the previous one is
            // moved to begin just after it, so for "0-99,50-149" the second becomes 100-149 and
            // 150 bytes are reported.
            if (brr.from[i] <= lastEnd)
                brr.from[i] = lastEnd + 1;
            if (brr.to[i] < brr.from[i])
                brr.to[i] = brr.from[i];
            // Only a shifted range can pass the last byte, as parsing clamped ends to lastByte;
            // this range and all after it are dropped by cutting rangeCount, while the arrays keep
            // their full size.
            if (brr.to[i] > lastByte) {
                brr.rangeCount = i;
                break;
            }
            lastEnd = brr.to[i];
            // Each range is inclusive at both ends, hence the +1: 0-199 counts 200 bytes.
            contentLengthToReport += (brr.to[i] - brr.from[i] + 1);
        }
        brr.contentLengthToReport = contentLengthToReport;
        return brr;
    }
}
