/*
 * Sends one HTTPS request described by an HttpRequest and wraps the reply in an HttpResponse typed
 * by responseType. call rejects oversized bodies up front. Otherwise executeRequest opens the
 * connection, gzips any body, and reads the response text from the success or error stream. That
 * text goes into an HttpResponse, whose listener is notified when it asks for a retry. Exceptions
 * are reported rather than thrown, and one raised before the response is built leaves the returned
 * value null.
 */
package p.haeg.mediation;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequestTask<T> implements CancelableTask<HttpResponse<T>> {


	/**
	 * Read once at class load, defaulting to 409600 (25 * 16 * 1024), and compared against the
	 * body's character count, not its byte length.
	 */
	public static final int requestLimit = AdSdkManager.getInt("req_limit", 25 * 16 * 1024);
	public final Class<T> responseType;
	public final HttpRequest<T> config;

	public HttpRequestTask(HttpRequest<T> config, Class<T> responseType) {
		this.config = config;
		this.responseType = responseType;
	}


	@Override
	public HttpResponse<T> call() throws Exception {
		String body = config.getBodyString();
		// A body of exactly requestLimit characters is already rejected, returning HTTP 413
		// without any connection being made.
		if (body!= null && body.length() >= requestLimit)
			return new HttpResponse<T>(HttpURLConnection.HTTP_ENTITY_TOO_LARGE, null, null, config.getListener());
		return executeRequest(body);
	}

	public final String readStream(InputStream is) {
		// Lines are appended without separators, so a multi-line reply comes back as one line; a
		// read error returns whatever was read so far.
		StringBuffer sb = new StringBuffer();
		BufferedReader stream = null;
		try {
			stream = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while ((line = stream.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			ErrorLogger.logException(e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					ErrorLogger.logException(e);
				}
			}
		}
		return sb.toString();
	}

	public final HttpResponse<T> executeRequest(String body) {
		HttpsURLConnection conn = null;
		HttpResponse<T> httpResponse = null;
		try {
			if (config == null || config.getUrl() == null || config.getMethod() == null) throw new Exception();
			// Casting to HttpsURLConnection means a plain http URL throws here, and the catch
			// below reports it like any other failure.
			conn = (HttpsURLConnection) new URL(config.getUrl()).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);

			conn.setDoInput(true);
			conn.setUseCaches(false);
			if (body != null) conn.setChunkedStreamingMode(0); // a body-less GET must not stream
			conn.setRequestMethod(config.getMethodName());
			if (config.getHeaders() != null) {
				for (Map.Entry<String, String> entry : config.getHeaders().entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				try (OutputStream out = new DataOutputStream(conn.getOutputStream());
					 OutputStream gzipOut = new GZIPOutputStream(out)) {
					// On a retry the stored encoded body is sent instead of the body string that
					// passed the size check.
					byte[] postBytes = (config.isRetry() ? config.getEncodedBody().getBytes() : body.getBytes());
					gzipOut.write(postBytes);
					gzipOut.flush();
				}
			}
			conn.connect();
			int code = conn.getResponseCode();
			// Only status 200 reads the normal stream; every other code, including other 2xx
			// codes, reads the error stream.
			String stringResponse = code == 200 ? readStream(conn.getInputStream()) : readStream(conn.getErrorStream());
			httpResponse = new HttpResponse<T>(code, stringResponse, responseType, config.getListener());
			if (httpResponse.shouldRetry())
				httpResponse.notifyListener();
		} catch (Exception e) {
			EventReporter.reportException(e, "saved_exception",ErrorType.SDK_EXCEPTION, "exception", null);
		} catch (OutOfMemoryError e) {
			ErrorLogger.logError(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return httpResponse;
	}

	@Override
	public void cancel() {
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		HttpRequestTask<?> that = (HttpRequestTask<?>) o;
		return config.equals(that.config) && Objects.equals(responseType, that.responseType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(config, responseType);
	}
}
