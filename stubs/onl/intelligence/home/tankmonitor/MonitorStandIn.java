// Stand-in for the tank monitor device.
package onl.intelligence.home.tankmonitor;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Properties;

public class MonitorStandIn {
 public final Properties saved=new Properties();
 private final HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",0),0);

 public MonitorStandIn() throws Exception {
  server.createContext("/wifi",exchange->{
   for(String field:new String(exchange.getRequestBody().readAllBytes()).split("&")) {var pair=field.split("=",2);saved.put(pair[0],URLDecoder.decode(pair[1],"UTF-8"));}
   System.out.println("Tank monitor saved "+saved);exchange.sendResponseHeaders(200,-1);exchange.close();});
  server.start();
 }
 public int port() {return server.getAddress().getPort();}
 public void stop() {server.stop(0);}
}
