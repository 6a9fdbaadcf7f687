/*
 * Stand-in for the device: the WebView provider's service-worker controller. Robolectric has no
 * WebView provider, so ServiceWorkerController.getInstance() throws there; on a phone it hands back
 * the provider's controller. Capacitor's bridge sets its client on it at start. Configured for all
 * tests and the start in src/test/resources/robolectric.properties.
 */
package device;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ServiceWorkerController.class)
public class DeviceServiceWorkerController {

  private static final ServiceWorkerController CONTROLLER = new ServiceWorkerController() {
    @Override
    public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
      throw new UnsupportedOperationException("no service-worker settings on this stand-in");
    }

    @Override
    public void setServiceWorkerClient(ServiceWorkerClient client) {}
  };

  @Implementation
  protected static ServiceWorkerController getInstance() {
    return CONTROLLER;
  }
}
