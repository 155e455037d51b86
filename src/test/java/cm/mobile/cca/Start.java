package cm.mobile.cca;

import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, with Robolectric as the device: `mvn -q test -Dtest=Start`. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        CCAMobileBanking app = Robolectric.buildActivity(CCAMobileBanking.class).setup().get();
        System.out.println("Web view loaded " + ((WebView) app.findViewById(100)).getUrl());
    }
}
