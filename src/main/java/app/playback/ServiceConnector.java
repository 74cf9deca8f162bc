/*
 * Keeps at most one ServiceBinder. The first connect binds, later calls reuse that binder, and
 * disconnect unbinds so the next connect binds again.
 */
package app.playback;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;

class ServiceConnector {
   private ServiceBinder binder;

   void connect(Context context, Class serviceClass, ServiceBinder.ConnectedCallback callback, ServiceBinder.DisconnectedCallback disconnectedCallback, PendingIntent pendingIntent) {
      if (this.binder == null) {
          this.binder = new ServiceBinder(serviceClass, context, callback, pendingIntent, disconnectedCallback);
      } else {
         (new Handler()).post(() -> ServiceConnector.this.binder.setConnectedCallback(callback));
      }
   }

   void disconnect() {
      if (this.binder != null) {
         this.binder.unbind();
      }

      this.binder = null;
   }
}
