/*
 * Tests DeviceSetupPlugin through the host helpers, comparing each call's completed text with
 * expected JSON or rejection messages and checking the setup network is let go afterwards.
 */
package onl.intelligence.home.tankmonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.os.Build;
import java.util.Map;
import org.junit.Test;

public class DeviceSetupPluginTest extends DeviceSetupHost {
 /**
  * Released means no network is bound for the process and no network callback is still registered.
  */
 boolean released() {return connectivity.getBoundNetworkForProcess()==null&&shadowOf(connectivity).getNetworkCallbacks().isEmpty();}

 @Test public void connectBindsToThePickedMonitor() {
  assertEquals("{\"name\":\"Tank Monitor\"}",connect(true));assertEquals(network,connectivity.getBoundNetworkForProcess());
  shadowOf(connectivity).getNetworkCallbacks().iterator().next().onLost(network);assertTrue(released());
 }

 @Test public void connectRejects() {
  // Forcing SDK_INT to Android 9 hits the version check; finally restores it for later tests.
  int sdk=Build.VERSION.SDK_INT;setStaticField(Build.VERSION.class,"SDK_INT",Build.VERSION_CODES.P);
  try {assertEquals("Tank monitor setup requires Android 10 or newer.",connect(true));} finally {setStaticField(Build.VERSION.class,"SDK_INT",sdk);}
  assertEquals("No tank monitor was selected. Press its button and try again.",connect(false));
  shadowOf(app).denyPermissions("android.permission.NEARBY_WIFI_DEVICES");
  assertEquals("Nearby-device permission is required to find the tank monitor.",connect(true));
 }

 @Test public void destroyReleasesTheSetupNetwork() {
  connect(true);plugin.handleOnDestroy();assertTrue(released());
 }

 @Test public void provisionSendsTheSettingsToTheMonitor() throws Exception {
  MonitorStandIn monitor=new MonitorStandIn();connect(true);
  // Spaces are trimmed from the SSID only; the password is kept as typed.
  assertEquals("{\"status\":\"wifi-connected\"}",provision("  My Wifi "," pass word ",monitor.port()));monitor.stop();
  assertEquals(Map.of("ssid","My Wifi","password"," pass word "),monitor.saved);
  // Release may come after provision returns, so this polls up to 100 times at 50 ms.
  for(int wait=0;wait<100&&!released();wait++) Thread.sleep(50);
  assertTrue(released());
 }

 @Test public void provisionRejects() throws Exception {
  // off is stopped at once, so nothing answers on its port and the last provision cannot save.
  MonitorStandIn off=new MonitorStandIn();off.stop();
  assertEquals("Connect to the tank monitor first.",provision("Home","secret",off.port()));connect(true);
  assertEquals("Enter a Wi-Fi network name.",provision("   ","secret",off.port()));
  assertEquals("The monitor could not save those Wi-Fi settings.",provision("Home","secret",off.port()));
 }
}
