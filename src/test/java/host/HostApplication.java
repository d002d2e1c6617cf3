package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.briviro.core.BriviroApplication;
import org.briviro.core.BriviroService;
import org.robolectric.Robolectric;

/** The app under Robolectric: the phone hands BriviroApplication the service it binds. */
public class HostApplication extends BriviroApplication {
	@Override
	public void onCreate() {
		BriviroService service = Robolectric.setupService(BriviroService.class);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BriviroService.class),
				service.onBind(null));
		super.onCreate();
	}
}
