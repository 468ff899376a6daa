/*
 * Holds the intent for one service class and whether ServiceManager has marked it running.
 */
package co.quarevio.imc.backgroundServices;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

class ServiceInfo {
	public Intent intent;
	public boolean running = false;
	
	public ServiceInfo(Context ctx, Class<? extends Service> service) {
		intent = new Intent(ctx, service);
	}
}
