package onl.intelligence.home.tankmonitor;

import org.junit.Test;

// The start, with -Dssid and -Dpassword as the user's input.
public class DeviceSetupExample extends DeviceSetupHost {
 @Test public void setUpTheMonitor() throws Exception {
  MonitorStandIn monitor=new MonitorStandIn();System.out.println("connect: "+connect(true));
  System.out.println("provision: "+provision(System.getProperty("ssid",""),System.getProperty("password",""),monitor.port()));
  plugin.handleOnDestroy();monitor.stop();
 }
}
