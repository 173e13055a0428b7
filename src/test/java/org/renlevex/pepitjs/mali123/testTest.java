/*
 * Runs the launcher activity under Robolectric and checks its WebView setup and timed back-button
 * behaviour. demarrer starts each test on the home page. suivre imitates a tapped link and
 * retourApres advances the clock before pressing back. The shadow WebView keeps no history itself,
 * so each visited page is pushed explicitly.
 */
package org.renlevex.pepitjs.mali123;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class testTest {

    /**
     * Three navigation levels: the home page loaded at start, a list reached from it, and an
     * exercise reached from the list.
     */
    private static final String ACCUEIL = "file:///android_asset/index.html";
    private static final String LISTE = "file:///android_asset/exercices/page.html";
    private static final String EXERCICE = "file:///android_asset/exercices/exercice1.html";

    private test activite;
    private WebView web;

    // Démarre l'activité comme le lanceur, d'après le manifeste.
    @Before
    public void demarrer() {
        Context app = RuntimeEnvironment.getApplication();
        var lanceur = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest launches another activity.
        assertEquals(test.class.getName(), lanceur.getComponent().getClassName());
        activite = Robolectric.buildActivity(test.class, lanceur).setup().get();
        web = activite.findViewById(R.id.monweb);
        // Seeds the history with the start page, so the first back has somewhere to return.
        shadowOf(web).pushEntryToHistory(web.getUrl());
    }

    // Un lien touché passe par le client de la WebView ; la page chargée entre dans l'historique.
    private void suivre(String url) {
        // Calling the client directly is how a tap is imitated; the caller then checks the URL
        // stayed in this same WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(web).pushEntryToHistory(web.getUrl());
    }

    private void retourApres(long ms) {
        // Lets timed back-press logic see ms elapse, e.g. 1999 for a press inside the confirmation
        // window, 2001 for one after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        activite.onBackPressed();
    }

    @Test
    public void demarrage() {
        assertEquals(ACCUEIL, web.getUrl());
        WebSettings reglages = web.getSettings();
        assertTrue(reglages.getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, reglages.getCacheMode());
        assertTrue(reglages.getAllowUniversalAccessFromFileURLs());
        assertFalse(reglages.getMediaPlaybackRequiresUserGesture());
        // A non-zero AND shows the fullscreen bit is set whatever other flags are on.
        assertNotEquals(0, activite.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activite.getRequestedOrientation());
        AudioManager audio = (AudioManager) activite.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void lienDansLaMemeWebView() {
        suivre(LISTE);
        assertEquals(LISTE, web.getUrl());
    }

    @Test
    public void retourALaPagePrecedente() {
        suivre(LISTE);
        activite.onBackPressed();
        assertEquals(ACCUEIL, web.getUrl());
    }

    @Test
    public void sortieDExercice() {
        suivre(LISTE);
        suivre(EXERCICE);
        // The first back on an exercise stays put and only shows a toast.
        activite.onBackPressed();
        assertEquals(EXERCICE, web.getUrl());
        assertEquals(activite.getString(R.string.toastBack_finExo), ShadowToast.getTextOfLatestToast());
        retourApres(1999);
        assertEquals(LISTE, web.getUrl());
    }

    @Test
    public void sortieDeLApplication() {
        activite.onBackPressed();
        assertEquals(activite.getString(R.string.toastBack_sortir), ShadowToast.getTextOfLatestToast());
        // After 2001 ms the window has lapsed, so this press counts as a first press and shows the
        // exit toast again.
        retourApres(2001);
        assertEquals(2, ShadowToast.shownToastCount());
        // Only a press within 1999 ms of the previous one finishes the activity.
        retourApres(1999);
        assertTrue(activite.isFinishing());
    }
}
