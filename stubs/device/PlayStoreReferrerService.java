/*
 * Stand-in for the Play Store's install-referrer service, a host these machines lack. It is a bound
 * service built on the referrer client's own IGetInstallReferrerService.Stub and answers the
 * referrer string it was given. install() puts a Play Store with this service on Robolectric's
 * device, so that the real client finds it, checks its version and binds it as on a phone.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

public class PlayStoreReferrerService extends IGetInstallReferrerService.Stub {
  private static final ComponentName SERVICE = new ComponentName(
    "com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

  private final String referrer;

  private PlayStoreReferrerService(String referrer) {
    this.referrer = referrer;
  }

  public static void install(Application device, String referrer) {
    ServiceInfo service = new ServiceInfo();
    service.packageName = SERVICE.getPackageName();
    service.name = SERVICE.getClassName();
    PackageInfo store = new PackageInfo();
    store.packageName = SERVICE.getPackageName();
    // The client binds only a Play Store of version 8.3.73 or later.
    store.setLongVersionCode(80837300);
    store.services = new ServiceInfo[] { service };
    shadowOf(device.getPackageManager()).installPackage(store);
    shadowOf(device).setComponentNameAndServiceForBindService(SERVICE, new PlayStoreReferrerService(referrer));
  }

  @Override
  public Bundle c(Bundle request) {
    Bundle details = new Bundle();
    details.putString("install_referrer", referrer);
    return details;
  }
}
