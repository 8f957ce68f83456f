/*
 * Renders a QR code to a PNG in a temporary folder and passes its path through the
 * "busnavi.camera.image" system property. It then opens the stop picker from the main screen's
 * from button, switches to its QR page and runs the preview surface's creation callbacks, so the
 * scan starts on that image. pick waits for the bottom sheet, checks how many rows it offers,
 * clicks the "はい" row and reads the stop back from the main screen. The Before step must run
 * first, since scan clicks a button on the activity it launches.
 */
package jp.co.privivik.busnavi.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jp.co.privivik.busnavi.AppTestRule;
import jp.co.privivik.busnavi.MainActivity;
import jp.co.privivik.busnavi.R;
import jp.co.privivik.busnavi.SelectBusStopActivity;
import jp.co.privivik.busnavi.fragment.SelectBusStopQrCodeFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-w360dp-h640dp")
public class PickByQrCodeTest {
    @Rule
    public AppTestRule rule = new AppTestRule(true);
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> main;
    private ActivityController<SelectBusStopActivity> picker;

    @Before
    public void launchWithACamera() {
        // The permission and the camera feature are both set before any activity starts, because
        // scan opens the QR page straight after launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Ui.firstRun();
        main = Ui.launch();
    }

    @After
    public void closeTheCamera() {
        // picker is still null when a test fails before scan builds it.
        if (picker != null) {
            picker.pause().stop().destroy();
        }
        // System properties outlive the test, so the image path is removed here before the next
        // test can read it.
        System.clearProperty("busnavi.camera.image");
    }

    private void scan(String code) throws Exception {
        // Each module of the 240 by 240 matrix becomes one pixel: 0x000000 where the bit is set
        // and 0xffffff where it is not.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        // TemporaryFolder.newFile fails if the name already exists, so scan can run only once per
        // test.
        File file = folder.newFile("qr.png");
        ImageIO.write(image, "png", file);
        System.setProperty("busnavi.camera.image", file.getPath());

        main.get().findViewById(R.id.fromButton).performClick();
        // nextStarted passes over any other intents started on the way, and setup takes the picker
        // through create, start and resume.
        picker = Robolectric.buildActivity(SelectBusStopActivity.class, Ui.nextStarted(SelectBusStopActivity.class)).setup();
        picker.get().findViewById(R.id.qrButton).performClick();
        // the system makes the preview surface
        SurfaceView surface = Ui.page(picker.get(), SelectBusStopQrCodeFragment.class).findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Only the callbacks registered so far are called, so this must come after the QR page has
        // attached its holder callback.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /** Scans the code, checks the sheet's options, answers yes and returns the from field's text. */
    private String pick(String code, int options) throws Exception {
        scan(code);
        // The lambda gives null until the newest dialog is a BottomSheetDialog, which keeps
        // Ui.await running the main looper.
        BottomSheetDialog sheet = Ui.await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog ? (BottomSheetDialog) ShadowDialog.getLatestDialog() : null);
        ListView items = sheet.findViewById(R.id.view_choose_busstop_list);
        View yes = Ui.await(() -> Ui.findRow(items, "はい"));
        // The count is checked only after the "はい" row is there, because rows can still be
        // arriving before that.
        assertEquals(options, items.getAdapter().getCount());
        items.performItemClick(yes, 0, 0);
        // Answering yes must finish the picker, so the choice goes back to the main screen.
        assertTrue(picker.get().isFinishing());
        // Pausing and resuming main runs its resume work before the from button's text is read.
        main.pause().resume();
        return Ui.text(main.get(), R.id.fromButton);
    }

    @Test
    public void aStopsCodeSelectsThatStop() throws Exception {
        // yes and the web timetable; the map needs a pole
        assertEquals("港町", pick("https://transit.example/busroute?cd=101008", 2));
    }

    @Test
    public void aStopAndPoleCodeSelectsThatStopAndOffersItsPoleOnTheMap() throws Exception {
        // The eight-digit code has two digits after the six-digit stop code, and the sheet gains a
        // third row for the pole on the map.
        assertEquals("中央一丁目", pick("https://transit.example/busroute?cd=10100302", 3));
    }

    @Test
    public void aForeignCodeShowsTheInvalidCodeAlert() throws Exception {
        // The host is not the one the stop codes use, so no sheet is expected.
        scan("https://example.com/other?cd=12345601");
        // The lambda gives true only once the newest alert has this title; otherwise it gives
        // null, which keeps Ui.await waiting.
        Ui.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "読み取れないQRコード".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()) ? true : null);
    }
}
