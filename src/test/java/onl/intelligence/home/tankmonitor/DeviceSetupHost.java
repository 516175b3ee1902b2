/*
 * Robolectric base giving each test an application with location and nearby-device permissions
 * granted, a DeviceSetupPlugin on it and one shadow network. connect plays the user's pick or
 * cancel to the plugin's network callbacks; provision points that network at a local port and
 * sends the settings. Both return the text the stub PluginCall completed with.
 */
package onl.intelligence.home.tankmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.ProxyInfo;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
class DeviceSetupHost {
 final Application app=RuntimeEnvironment.getApplication();
 final ConnectivityManager connectivity=app.getSystemService(ConnectivityManager.class);
 final Network network=ShadowNetwork.newInstance(1);
 /**
  * The instance initializer below must come after this field, since it hands this plugin the
  * application context.
  */
 final DeviceSetupPlugin plugin=new DeviceSetupPlugin();
 {shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.NEARBY_WIFI_DEVICES);plugin.setContext(app);}

 String connect(boolean picked) {
  PluginCall call=new PluginCall(new JSObject());plugin.connect(call);
  for(var callback:shadowOf(connectivity).getNetworkCallbacks()) if(picked) callback.onAvailable(network); else callback.onUnavailable();
  // getNow gives null when the plugin has not completed the call by the time the callbacks return.
  return call.outcome.getNow(null);
 }
 String provision(String ssid,String password,int port) {
  shadowOf(connectivity).setProxyForNetwork(network,ProxyInfo.buildDirectProxy("127.0.0.1",port));
  PluginCall call=new PluginCall(new JSObject().put("ssid",ssid).put("password",password));plugin.provision(call);return call.outcome.orTimeout(30,TimeUnit.SECONDS).join();
 }
 @Implements(Network.class) public static class NetworkShadow extends ShadowNetwork {
  @Implementation protected InetAddress[] getAllByName(String host) throws Exception {return InetAddress.getAllByName(host);}
 }
}
