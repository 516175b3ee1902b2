// Stand-in for Capacitor's runtime.
package com.getcapacitor;

import java.util.concurrent.CompletableFuture;

public class PluginCall {
 private final JSObject data;
 public final CompletableFuture<String> outcome=new CompletableFuture<>();

 public PluginCall(JSObject data) {this.data=data;}
 public String getString(String name,String defaultValue) {return data.optString(name,defaultValue);}
 public void resolve(JSObject result) {outcome.complete(result.toString());}
 /**
  * Unlike Capacitor's error reply, this completes outcome with the message.
  */
 public void reject(String message) {outcome.complete(message);}
 public void reject(String message,Exception error) {outcome.complete(message);}
}
