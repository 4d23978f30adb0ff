/*
 * Part of the stand-in for Dropbox's API server (LocalDropboxServer): the Dropbox SDK builds
 * https://<dropbox host>/... URLs; this requestor sends each request to the same path on the
 * base URL that the "lifestrategy.dropbox.url" setting names instead, through the SDK's own
 * StandardHttpRequestor.
 */
package localdropbox;

import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;

import java.io.IOException;

public class LocalHttpRequestor extends HttpRequestor {

    private final String baseUrl;
    private final HttpRequestor requestor = StandardHttpRequestor.INSTANCE;

    public LocalHttpRequestor(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private String local(String url) {
        // Only an https scheme and host are swapped; other URLs pass through unchanged.
        return url.replaceFirst("^https://[^/]+", baseUrl);
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        return requestor.doGet(local(url), headers);
    }

    @Override
    public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
        return requestor.startPost(local(url), headers);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        return requestor.startPut(local(url), headers);
    }
}
