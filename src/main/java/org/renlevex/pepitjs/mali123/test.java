/*
 * Shows the app's bundled index.html in a full-screen, landscape WebView with JavaScript on and
 * caching off, and raises music volume to maximum at start. onCreate sets up the view and scales
 * it from the screen's longer side. onBackPressed uses the current URL and the page history to
 * choose between going back silently and a two-press confirmation. For that confirmation, a toast
 * and a 2000 ms Handler timer share the doubleBackToExitPressedOnce flag.
 */
package org.renlevex.pepitjs.mali123;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class test extends AppCompatActivity {

    private static final String TAG = test.class.getSimpleName();
    private WebView myWebView;
    Toast toastBackBtn;

    /**
     * Set by a first back press that shows a toast, and cleared by the second press or by
     * rCancelBack after 2000 ms, so the second press must come within that window.
     */
    boolean doubleBackToExitPressedOnce = false;
    Handler timeOutToastBack = new Handler();
    Runnable rCancelBack = new Runnable() {
        @Override
        public void run() {
            doubleBackToExitPressedOnce = false;
        }
    };
    @Override
    public void onBackPressed() {
        String url=myWebView.getUrl();
        int exo=0;
        // A URL with "/exercices/" but without "page.html" counts as an exercise, for example
        // ".../exercices/a.html" gives exo 1, so back never leaves an exercise without
        // confirmation.
        if( (url.indexOf("/exercices/")!= -1)&&(url.indexOf("page.html")== -1)) {
            exo=1;
        }
        // Si pas d'exercice, on va à la page précédente si existe (exemple chargement page focus
        if (myWebView.canGoBack() && ( exo==0)) {
            myWebView.goBack();
        } else {  // ouverture dialog d'exit !
            if ( doubleBackToExitPressedOnce) {
                doubleBackToExitPressedOnce=false;
                // The flag is only set together with a new toast, so this always cancels the toast
                // from the first press.
                toastBackBtn.cancel();
                // Dropping the pending reset keeps the old timer from clearing a flag set by a
                // later first press.
                timeOutToastBack.removeCallbacks(rCancelBack);
                // Even after confirmation, history wins: the activity only closes when there is no
                // page to go back to.
                if (myWebView.canGoBack()) {
                    myWebView.goBack();
                } else {
                    super.onBackPressed();
                }
            } else {
                doubleBackToExitPressedOnce = true;
                // The message follows the same three cases: an exercise, a page with history, or
                // leaving the app.
                if (exo!=0) { toastBackBtn = Toast.makeText(this, getString(R.string.toastBack_finExo), 2000);
                } else if (myWebView.canGoBack()) { toastBackBtn = Toast.makeText(this, getString(R.string.toastBack_menu), 2000);
                } else { toastBackBtn = Toast.makeText(this, getString(R.string.toastBack_sortir), 2000); }
                toastBackBtn.show();
                timeOutToastBack.postDelayed(rCancelBack, 2000);
            }
        }
        return;
    }


  @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_test );

        myWebView = findViewById( R.id.monweb );
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setAppCacheEnabled(false);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          myWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
      }

      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

      AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      // Flags 0 sets the volume without showing the system volume panel.
      audioManager.setStreamVolume(
              AudioManager.STREAM_MUSIC,
              audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
              0);

      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);



      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // The scale is 100 per 900 pixels of the longer side, so 1080 gives 1080*100/900 = 120,
      // while anything under 900 pixels is held at 100.
      int densiteTotal=Math.max(metrics.widthPixels, metrics.heightPixels);
      int densiteNouveau=densiteTotal*100/900;  // 100 pour 900 --> 120 pour 1080
      if (densiteNouveau>100) {
          myWebView.setInitialScale(densiteNouveau); }
      else {
          myWebView.setInitialScale(100); }


        myWebView.setWebViewClient(new WebViewClient(){

          // Loading every link in this same WebView and returning true keeps navigation inside the
          // app.
          public boolean shouldOverrideUrlLoading(WebView view, String url)
          {
            //load url manually
            view.loadUrl(url);

            return true;
          }


        });

      myWebView.loadUrl("file:///android_asset/" + "index.html");


    }

}
