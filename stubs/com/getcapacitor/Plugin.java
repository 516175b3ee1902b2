// Stand-in for Capacitor's runtime.
package com.getcapacitor;

import android.content.Context;
import android.content.pm.PackageManager;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

public class Plugin {
 private Context context;

 public void setContext(Context context) {this.context=context;}
 public Context getContext() {return context;}
 public PermissionState getPermissionState(String alias) {
  for(Permission permission:getClass().getAnnotation(CapacitorPlugin.class).permissions()) for(String name:permission.strings())
   if(permission.alias().equals(alias)&&context.checkSelfPermission(name)!=PackageManager.PERMISSION_GRANTED) return PermissionState.DENIED;
  return PermissionState.GRANTED;
 }
 /**
  * Unlike Capacitor, which prompts the user first, this calls the named callback at once.
  */
 protected void requestAllPermissions(PluginCall call,String callbackName) {
  try {var callback=getClass().getDeclaredMethod(callbackName,PluginCall.class);callback.setAccessible(true);callback.invoke(this,call);} catch(Exception error) {throw new RuntimeException(error);}
 }
 protected void handleOnDestroy() {}
}
