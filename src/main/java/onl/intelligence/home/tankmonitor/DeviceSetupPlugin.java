/*
 * Joins a tank monitor's setup Wi-Fi access point through the system network picker and then posts
 * home Wi-Fi credentials to the monitor. connect checks the Android version and permissions,
 * resuming in permissionsCallback if it had to request them, before openNetworkPicker asks for a
 * network without internet whose SSID starts with "TankMonitor-". provision works only after that
 * request has succeeded. The connectivity, networkCallback and setupNetwork fields are shared by
 * both paths and cleared together by releaseSetupNetwork.
 */
package onl.intelligence.home.tankmonitor;

import android.Manifest;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@CapacitorPlugin(
 name="DeviceSetup",
 permissions={
  @Permission(alias="location",strings={Manifest.permission.ACCESS_FINE_LOCATION}),
  @Permission(alias="nearbyWifi",strings={Manifest.permission.NEARBY_WIFI_DEVICES})
 }
)
public class DeviceSetupPlugin extends Plugin {
 private ConnectivityManager connectivity;
 private ConnectivityManager.NetworkCallback networkCallback;
 // Set only by onAvailable and cleared by releaseSetupNetwork; provision refuses to run while it
 // is null.
 private Network setupNetwork;

 @PluginMethod public void connect(PluginCall call) {
  if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){call.reject("Tank monitor setup requires Android 10 or newer.");return;}
  // On Android 13 (TIRAMISU) and later the nearby-Wi-Fi permission is needed as well; if either
  // permission is missing, the call stays pending and continues in permissionsCallback.
  if(getPermissionState("location")!=PermissionState.GRANTED || (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU && getPermissionState("nearbyWifi")!=PermissionState.GRANTED)) {requestAllPermissions(call,"permissionsCallback");return;}
  openNetworkPicker(call);
 }

 @PermissionCallback private void permissionsCallback(PluginCall call) {
  if(getPermissionState("location")==PermissionState.GRANTED && (Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU || getPermissionState("nearbyWifi")==PermissionState.GRANTED)) openNetworkPicker(call); else call.reject("Nearby-device permission is required to find the tank monitor.");
 }

 private void openNetworkPicker(PluginCall call) {
  // Drops any earlier request and process binding so that a second connect never leaves two
  // callbacks registered.
  releaseSetupNetwork();
  connectivity=getContext().getSystemService(ConnectivityManager.class);
  // Ask the system picker for the monitor's setup access point, which has no internet access
  WifiNetworkSpecifier specifier=new WifiNetworkSpecifier.Builder().setSsidPattern(new PatternMatcher("TankMonitor-",PatternMatcher.PATTERN_PREFIX)).build();
  NetworkRequest request=new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).setNetworkSpecifier(specifier).build();
  networkCallback=new ConnectivityManager.NetworkCallback() {
   // Binding the process sends the app's default traffic over the setup network, which has no
   // internet, until releaseSetupNetwork unbinds it.
   @Override public void onAvailable(Network network) {setupNetwork=network;connectivity.bindProcessToNetwork(network);JSObject result=new JSObject();result.put("name","Tank Monitor");call.resolve(result);}
   @Override public void onUnavailable() {call.reject("No tank monitor was selected. Press its button and try again.");}
   @Override public void onLost(Network network) {releaseSetupNetwork();}
  };
  // With the 120000 ms timeout, onUnavailable fires if nothing is picked within two minutes.
  connectivity.requestNetwork(request,networkCallback,120000);
 }

 @PluginMethod public void provision(PluginCall call) {
  if(setupNetwork==null) {call.reject("Connect to the tank monitor first.");return;}
  // A missing ssid defaults to empty and is trimmed, so a name made only of spaces is rejected;
  // the password is sent as given, even when empty.
  final String ssid=call.getString("ssid","").trim();final String password=call.getString("password","");if(ssid.isEmpty()){call.reject("Enter a Wi-Fi network name.");return;}
  new Thread(()->{try {
   String body="ssid="+URLEncoder.encode(ssid,StandardCharsets.UTF_8.name())+"&password="+URLEncoder.encode(password,StandardCharsets.UTF_8.name());
   // Opening the connection through setupNetwork routes the request over the monitor's access
   // point whatever the process binding is.
   HttpURLConnection connection=(HttpURLConnection)setupNetwork.openConnection(new URL("http://192.168.4.1/wifi"));connection.setConnectTimeout(15000);connection.setReadTimeout(20000);connection.setRequestMethod("POST");connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");connection.setDoOutput(true);
   int response;try {try(OutputStream output=connection.getOutputStream()) {output.write(body.getBytes(StandardCharsets.UTF_8));}
   // Any status outside 200–299, such as 404 or 500, becomes an exception and is reported by the
   // catch below.
   response=connection.getResponseCode();} finally {connection.disconnect();}if(response<200||response>=300) throw new IllegalStateException("Monitor rejected Wi-Fi settings");
   // The setup network is released only on success, so a failed attempt can be retried without
   // reconnecting.
   JSObject result=new JSObject();result.put("status","wifi-connected");call.resolve(result);releaseSetupNetwork();
  } catch(Exception error) {call.reject("The monitor could not save those Wi-Fi settings.",error);}}).start();
 }

 private void releaseSetupNetwork() {
  if(connectivity!=null) connectivity.bindProcessToNetwork(null);
  // Unregistering a callback that is no longer registered throws; that is ignored so the fields
  // are still cleared.
  if(connectivity!=null && networkCallback!=null) try {connectivity.unregisterNetworkCallback(networkCallback);}catch(Exception ignored){}
  setupNetwork=null;networkCallback=null;
 }
 // Keeps the process binding and the network request from outliving the plugin.
 @Override protected void handleOnDestroy() {releaseSetupNetwork();}
}
