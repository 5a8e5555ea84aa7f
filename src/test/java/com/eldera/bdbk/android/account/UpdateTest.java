/*
 * Robolectric tests of the update check. The test server advertises a version, which the app
 * compares with its own version, 1.0.0. Each test sets the advertised version before any screen
 * starts, and both setUp and tearDown reset it to 1.1.0 so one test's value cannot carry into the
 * next. updateDialog picks the new-version dialog out of all shown dialogs, so tests can assert
 * that it is there or that it is not.
 */
package com.eldera.bdbk.android.account;

import static com.eldera.bdbk.android.TestSupport.waitUntil;
import static com.eldera.bdbk.android.account.AccountSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.TestSupport;
import com.eldera.bdbk.android.ui.MainActivity;
import com.eldera.bdbk.android.ui.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The update check from Settings and from the main screen at its start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Before
    public void setUp() {
        TestSupport.server().setUpdateVersion("1.1.0");
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
        // Reset again after each test, because one test lowers the version to 1.0.0.
        TestSupport.server().setUpdateVersion("1.1.0");
    }

    /** The shown "发现新版本" dialog, or null. */
    private static AlertDialog updateDialog() {
        // Scans every dialog Robolectric has recorded as shown and keeps the first AlertDialog
        // still on screen whose title starts with 发现新版本. String.valueOf turns a null title into
        // the text null, which fails the match instead of throwing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && String.valueOf(shadowOf((AlertDialog) dialog).getTitle()).startsWith("发现新版本")) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void settingsOfferTheNewVersionAndConfirmDownloadsAndInstallsIt() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.update_btn).performClick();
        // The check answers asynchronously, so the test polls until the dialog appears.
        waitUntil("the update dialog", () -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        assertEquals("发现新版本 1.1.0", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("发现新版本 1.1.0："));

        // Confirming must download a non-empty file into bdbk/download and start a view intent of
        // the package-archive type whose data path is that file.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = started(settings);
        File apk = new File(Environment.getExternalStorageDirectory(), "bdbk/download/bdbk1.0.0.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void theSameVersionIsSilentOnTheMainScreenAndToldInSettings() throws Exception {
        // 1.0.0 is the app's own version, so there is nothing newer to offer.
        TestSupport.server().setUpdateVersion("1.0.0");
        MainActivity main = AccountSupport.start(MainActivity.class);
        // nothing shows when the app is up to date: the check is sent with the tabs, before the feed is asked for
        waitUntil("the home feed", () -> TestSupport.visibleTexts(main.getWindow().getDecorView()).toString().contains("阅读数"));
        // The main screen's own check must show neither the dialog nor the up-to-date toast.
        assertNull(updateDialog());
        assertNotEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.update_btn).performClick();
        // Only a check started from settings tells the user the app is current, and it does so
        // with a toast.
        waitUntil("the answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(updateDialog());
    }
}
