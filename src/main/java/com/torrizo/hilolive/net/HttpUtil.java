/*
 * Blocking HttpURLConnection helpers that run on the calling thread, so on Android they must be
 * called off the main thread. Every URL is first passed through NetUtils.serverUrl.
 * getRedirectLocation and fetchContent open a GET connection with referer and host headers and
 * hand it to readConnection, which reads the body as UTF-8 and disconnects. postForm sends a form
 * built by buildQueryString and reads the reply with readStream, while extractPayUrl chains URL
 * decoding, fetchContent and string cutting.
 */
package com.torrizo.hilolive.net;

import com.torrizo.hilolive.utils.NetUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {

    private static HttpURLConnection currentConnection;
    private static InputStream responseStream;

    public static String getRedirectLocation(String urlString, String referer, String host) {
        Log.e(urlString, "url" + urlString);
        HttpURLConnection currentConnection = null;
        try {
            URL url = new URL(NetUtils.serverUrl(urlString));
            currentConnection = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited, to 50 seconds; no read timeout is set.
            currentConnection.setConnectTimeout(50000);
            // Redirects are not followed, so a 302 reaches the status check below instead of being
            // replaced by the target's response.
            currentConnection.setInstanceFollowRedirects(false);
            currentConnection.setRequestMethod("GET");
            currentConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            currentConnection.setRequestProperty("referer", referer);
            currentConnection.setRequestProperty("host", host);


            Log.e("code", currentConnection.getResponseCode() + "");
            // Only 302 counts; on any other status the code falls through and returns the response
            // body instead of a location.
            if (currentConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {

                String location = currentConnection.getHeaderField("Location");
                Log.e("loaction", location);
                currentConnection.disconnect();
                return location;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If URL parsing failed, the connection is still null and readConnection returns null.
        return readConnection(currentConnection);

    }

    public static String fetchContent(String urlString, String referer, String host) {
        Log.e(urlString, "url" + urlString);
        HttpURLConnection currentConnection = null;

        try {
            URL url = new URL(NetUtils.serverUrl(urlString));
            currentConnection = (HttpURLConnection) url.openConnection();
            currentConnection.setConnectTimeout(50000);
            currentConnection.setDoInput(true);
            currentConnection.setRequestMethod("GET");

            currentConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            currentConnection.setRequestProperty("referer", referer);
            currentConnection.setRequestProperty("host", host);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Nothing has been sent yet; the request goes out when readConnection calls
        // getInputStream, and a malformed URL leaves the connection null, giving null.
        return readConnection(currentConnection);

    }

    /**
     * Reads from the connection it is passed, not the static field of the same name; the body
     * stream is closed and the connection disconnected afterwards.
     */
    private static String readConnection(HttpURLConnection currentConnection) {
        if (currentConnection == null) {
            return null;
        }
        String responseString = null;
        InputStream responseStream = null;
        try {
            // For an HTTP error status, getInputStream throws IOException, so the result stays
            // null.
            responseStream = currentConnection.getInputStream();
            responseString = readStreamAsUtf8(responseStream);
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            currentConnection.disconnect();
        }
        return responseString;
    }

    public static String readStreamAsUtf8(InputStream is)
            throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // Reads one byte per call until end of stream; the caller keeps ownership of the stream
        // and closes it.
        int i = is.read();
        while (i != -1) {
            bo.write(i);
            i = is.read();
        }
        byte[] data = bo.toByteArray();
        bo.close();
        return new String(data, "utf-8");
    }

    public static String extractPayUrl(String pay) {
        String qrUrl = null;
        Log.e("rrt", "pay0=" + pay);
        try {
            // Takes everything after the first "url=" and URL-decodes it; if "url=" is missing,
            // indexOf gives -1 and the cut starts at index 3.
            String payUrl = URLDecoder.decode(pay.substring(pay.indexOf("url=") + 4,
                    pay.length()));
            System.out.println(payUrl);

            // the full pay string is sent as referer
            String doc = fetchContent(payUrl, pay, "wx.tenpay.com").toString();
            Log.e("rrt", "e");

            Log.e("rrt", "doc.toString:" + doc);
            // Starts 9 chars past "var url=" (its 8 chars plus one more) and ends at "var
            // redirect_url="; for a page holding var url="abc"; then a newline and var
            // redirect_url=, this gives abc"; plus the newline, which is trimmed to abc"; and then
            // shortened by 2 to abc.
            qrUrl = doc.substring(doc.indexOf("var url=") + 9,
                    doc.indexOf("var redirect_url="));

            qrUrl = qrUrl.trim();
            qrUrl = qrUrl.substring(0, qrUrl.length() - 2);
            System.out.println("----------" + qrUrl);

        } catch (Exception e) {
            Log.e("rrt", "1 exception" + e.getMessage());

        }
        return qrUrl;

    }

    public static String postForm(String url, Map<String, String> form, String charset) {
        String responseString = null;
        StringBuffer parameters = buildQueryString(form, charset);
        // getBytes uses the platform default charset; buildQueryString has already percent-encoded
        // the values, but not the keys.
        byte[] myData = parameters.toString().getBytes();
        HttpURLConnection connection = null;
        try {
            URL wxurl = new URL(NetUtils.serverUrl(url));
            Log.e("rrt", "url=" + wxurl);
            connection = (HttpURLConnection) wxurl
                    .openConnection();
            connection.setConnectTimeout(5000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(myData);
            outputStream.close();

            int responseCode = connection.getResponseCode();
            Log.e("rrt", "code = " + responseCode);
            InputStream inputStream = connection.getInputStream();

            responseString = readStream(inputStream);
            inputStream.close();

        } catch (IOException e) {
            Log.e("rrt", "-------4" + e.getMessage());
            // Callers can tell failure by the "err: " prefix, unlike the GET helpers, which return
            // null.
            responseString = "err: " + e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return responseString;
    }

    public static StringBuffer buildQueryString(Map<String, String> form, String charset) {
        StringBuffer stringBuffer = new StringBuffer();

        try {
            // Keys are appended as they are and only values are encoded, in map iteration order;
            // {a: "x y"} with UTF-8 gives a=x+y once the trailing & is dropped.
            for (Map.Entry<String, String> entry : form.entrySet()) {
                stringBuffer.append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue(), charset))
                        .append("&");
            }

            // Removes the last &; for an empty map the index is -1, the resulting exception is
            // caught, and an empty buffer is returned.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("rrt", "stringBuffer=" + stringBuffer.toString());
        return stringBuffer;
    }

    public static String readStream(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;

        try {
            // Copies in 1024-byte chunks; an IOException mid-read keeps the bytes read so far.
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] data = out.toByteArray();
        // Decoded with the platform default charset, which is UTF-8 on Android; the stream is left
        // open for the caller.
        return new String(data);
    }
}
