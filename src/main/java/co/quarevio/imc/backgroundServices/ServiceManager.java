/*
 * Starts and stops Android services by class, keeping one ServiceInfo per class in a static map so
 * repeated start or stop calls are ignored while the recorded state already matches.
 */
package co.quarevio.imc.backgroundServices;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class ServiceManager {
	private static HashMap<Class<? extends Service>, ServiceInfo> sServices =
			new HashMap<Class<? extends Service>, ServiceInfo>();

	private static final String TAG = "Service Manager";
	
	private ServiceManager() {
	}
	
	public static void startService(Class<? extends Service> clazz, Context ctx) {
		ServiceInfo serviceInfo = sServices.get(clazz);
		if(serviceInfo == null) {
			// The intent is built from the Context given on the first start and reused for every
			// later start and stop.
			serviceInfo = new ServiceInfo(ctx, clazz);
			sServices.put(clazz, serviceInfo);
		}
			
		if(!serviceInfo.running) {
			Log.d(TAG, "Starting service: " + clazz.getName());
			ctx.startService(serviceInfo.intent);
			
			serviceInfo.running = true;
		}
	}
	
	public static void stopService(Class<? extends Service> clazz, Context ctx) {
		ServiceInfo serviceInfo = sServices.get(clazz);
		// Classes never started, or already stopped, are ignored.
		if(serviceInfo != null && serviceInfo.running) {
			Log.d(TAG, "Stopping service: " + clazz.getName());
			ctx.stopService(serviceInfo.intent);
			
			serviceInfo.running = false;
		}
	}
}
