/*
 * Tests the in-app update started by the page's UpdateApp(). The app fetches ver.php from
 * ServerStandIn over HTTPS, through a CONNECT tunnel set as the https proxy. It compares the
 * reported version, offers the update in an alert dialog, and downloads the APK under
 * Global.BdnPath behind a progress dialog and a wake lock. It then checks the MD5 and starts the
 * installer through a content URI. askForUpdate must run before the page call in each test using
 * the server, and stopServer undoes the JVM-wide proxy and socket-factory settings after every
 * test.
 */
package com.zenmetro.device.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenmetro.device.view.utils.Global;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import standin.ServerStandIn;

public class UpdateTest extends AppTest {
    /**
     * The bytes ServerStandIn serves; the saved download must match them exactly.
     */
    private static final byte[] APK = "a new version of the app".getBytes();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ServerStandIn server;
    private File apk;
    /**
     * Where the app writes the download; wrongMd5StartsNoInstaller expects it gone after a bad
     * checksum.
     */
    private final File saved = new File(Global.BdnPath + Global.ApkName);
    /**
     * Taken at construction, before any test replaces the JVM-wide default, so stopServer can put
     * it back.
     */
    private final SSLSocketFactory sockets = HttpsURLConnection.getDefaultSSLSocketFactory();

    /**
     * The page asks for the update of a server whose version is the one given, which answers over
     * TLS alone; storage may be written and packages installed.
     */
    private void askForUpdate(String version) throws Exception {
        // The name must be Global.ApkName, because ServerStandIn serves the file at /app/ plus its
        // name and ver.php names that address.
        apk = folder.newFile(Global.ApkName);
        Files.write(apk.toPath(), APK);
        // The version ver.php reports: 2.0 leads to the update dialog in these tests, 1.0 to the
        // no-update toast.
        server = new ServerStandIn(0, apk, version);
        System.setProperty("https.proxyHost", "127.0.0.1");
        // startTls returns the tunnel's port; https requests go to it as CONNECT, and the
        // certificate is made for the host name given here.
        System.setProperty("https.proxyPort", String.valueOf(server.startTls("updates.example", folder.getRoot())));
        // HTTPS connections that use the default factory now accept the generated certificate,
        // which no default trust store holds.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSocketFactory());
        // A device's external storage stays where Global.BdnPath was taken from.
        ShadowEnvironment.setExternalStorageDirectory(new File(Global.BdnPath).getParentFile().toPath());
        launch();
        // Granted after launch(), on the launched activity's application and package manager, so
        // the flow goes past the storage and install permission steps;
        // noStoragePermissionAsksForIt covers the case without the grant.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        bridge().UpdateApp();
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
        // server stays null in tests that never call askForUpdate, such as
        // noStoragePermissionAsksForIt.
        if (server != null) {
            server.stop();
        }
    }

    private static AlertDialog updateDialog() {
        // The version check runs off the test thread, so waitFor polls until the dialog exists
        // instead of expecting it at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionDownloadedAndHandedToInstaller() throws Exception {
        askForUpdate("2.0");
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.zenmetro.device.view.fileprovider", install.getData().getAuthority());
        assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void cancelledDownloadReleasesWakeLock() throws Exception {
        askForUpdate("2.0");
        AlertDialog dialog = updateDialog();
        List<Runnable> held = new ArrayList<>();
        // Runnables that AsyncTask hands to the executor are only collected, never run, so the
        // download stays in progress.
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the download waits for the user's cancel
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The wake lock is taken once the download starts and stays held while it waits.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Cancelling the progress dialog must release the wake lock and start no installer.
        ShadowDialog.getLatestDialog().cancel();
        idle();

        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sameVersionShowsNoUpdate() throws Exception {
        askForUpdate("1.0");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前没有更新版本.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void wrongMd5StartsNoInstaller() throws Exception {
        askForUpdate("2.0");
        AlertDialog dialog = updateDialog();
        // ver.php reads the file on each request, but the dialog already came from the old bytes'
        // MD5; the download now serves other bytes, so the checksum differs.
        Files.write(apk.toPath(), "changed after its MD5 was given".getBytes());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CommonProgressDialog);
        // The progress dialog closes when the download ends; after that, no installer may start
        // and the bad file must not remain.
        waitFor(() -> !progress.isShowing());

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(saved.exists());
    }

    @Test
    public void noStoragePermissionAsksForIt() {
        // No storage grant here, so UpdateApp() asks for WRITE_EXTERNAL_STORAGE and contacts no
        // server.
        launch();
        bridge().UpdateApp();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
