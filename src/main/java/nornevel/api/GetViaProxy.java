/*
 * Sends one authenticated GET through an HTTP proxy and prints the response body; the target URL,
 * proxy host and proxy port are read from Configuration.
 */
package nornevel.api;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class GetViaProxy {

  public static void main(String[] args) throws Exception {

    String urlString = Configuration.getInstance().getProperties().getProperty("get_via_proxy_url");
    String proxyHost = Configuration.getInstance().getProperties().getProperty("get_via_proxy_proxy");
    // A missing or non-numeric port property makes parseInt throw, which ends the run before any
    // connection is made.
    int proxyPort = Integer.parseInt(Configuration.getInstance().getProperties().getProperty("get_via_proxy_port"));
    
    URL url = new URL(urlString);
    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
    HttpURLConnection conn = (HttpURLConnection) url.openConnection(proxy);
    
    String accessToken = "123";
    
    conn.setRequestMethod("GET");
    conn.setRequestProperty("Authorization", "Bearer " + accessToken);
    conn.setRequestProperty("Accept", "application/json");
    int HttpResponseCode = conn.getResponseCode();
    // Only status 200 prints anything; any other status ends silently.
    if (HttpResponseCode == HttpURLConnection.HTTP_OK){
    	 StringBuilder response;
    	 try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
 	        String inputLine;
 	        response = new StringBuilder();
 	        // readLine strips line endings, so the body is printed as one joined line.
 	        while ((inputLine = in.readLine()) != null) {
 	            response.append(inputLine);
 	        }
    	 }
    	 System.out.println(response.toString());
		
    }
  }
}
