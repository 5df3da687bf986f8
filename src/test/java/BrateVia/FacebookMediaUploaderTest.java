package BrateVia;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.Test;

/** A local photo posted as multipart/form-data through RemoteJsonRequest, to a server that records the request. */
public class FacebookMediaUploaderTest
{
	@Test
	public void uploadsTheFileAndReadsTheNewId() throws Exception
	{
		// Filled in by the server's handler thread: request URI, Content-Type and body.
		String[] seen = new String[3];
		// Port 0 on loopback lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", x -> {
			seen[0] = x.getRequestURI().toString();
			seen[1] = x.getRequestHeaders().getFirst("Content-Type");
			seen[2] = new String(x.getRequestBody().readAllBytes(), "UTF-8");
			byte[] b = "{\"id\":\"555\"}".getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			// close ends the exchange so the client sees the whole response.
			x.close();
		});
		server.start();
		try
		{
			File photo = File.createTempFile("photo", ".jpg");
			Files.write(photo.toPath(), "JPEGDATA".getBytes("UTF-8"));
			ApiJob job = new ApiJob();
			job.setAttribute("connection", ConnectionConfig.create("URL=http://127.0.0.1:" + server.getAddress().getPort() + "/", null));
			FieldList in = new FieldList();
			// published goes into the query string ahead of access_token and appsecret_proof.
			// GraphAPIVersion becomes the v23.0 path prefix.
			for (String[] v : new String[][] { { "Source", photo.getPath() }, { "MediaType", FacebookMediaUploader.mediaTypeOf(photo.getPath()) },
					{ "published", "false" }, { "Target", "300000000000001" }, { "AccessToken", "tok" }, { "client_secret", "sec" }, { "GraphAPIVersion", "23.0" } })
				in.set(v[0], v[1]);
			assertEquals("555", job.executeQuery(new FacebookMediaUploader(), in)[0].get("id"));
			assertTrue(seen[0], seen[0].startsWith("/v23.0/300000000000001/photos?published=false&access_token=tok&appsecret_proof="));
			assertTrue(seen[1].startsWith("multipart/form-data; boundary="));
			assertTrue(seen[2].contains("filename=\"" + photo.getName() + "\"") && seen[2].contains("JPEGDATA"));
		}
		finally
		{
			// Stopped in finally so a failed assertion does not leave the port bound.
			server.stop(0);
		}
	}
}
