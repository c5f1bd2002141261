/*
 * Shows the settings screen: a version line plus an inner container that starts with a
 * SettingsFragmentPreference. A long press on the version line arms a background timer whose task
 * hops back through a Handler to save a setting and load a fresh preference fragment into the same
 * container. setEmailText forwards to whichever preference fragment was loaded last, so it needs
 * onCreateView to have run.
 */
package com.zenrotro.app;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrotro.tv.R;
import com.zenrotro.util.USSettings;

import java.util.Timer;
import java.util.TimerTask;

public class SettingFragment extends Fragment
{
  private SettingsFragmentPreference preference;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {

    // set selected menu value
    getActivity().getIntent().putExtra("selectedMenu", 5);

    View view = inflater.inflate(R.layout.activity_settings, container, false);

    TextView versionText = (TextView) view.findViewById(R.id.settingsVersion);
    // Label string, then versionName, then a testing-mode suffix only when USSettings.TESTING_MODE
    // is set.
    versionText.setText(getString(R.string.SETTINGS_VERSION) + UStarApp.versionName + (USSettings.TESTING_MODE ? " - (testing mode)" : ""));
    // holding the version text for 3 seconds opens the full preferences
    versionText.setOnTouchListener(new View.OnTouchListener() {
      // Created while onCreateView runs on the main thread, so runnables posted from the Timer's
      // background thread run the fragment transaction back on the main thread.
      final Handler handler = new Handler();
      Timer timer = null;
      TimerTask timerTask = null;
      boolean downState = false;

      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if ( MotionEvent.ACTION_DOWN == event.getAction())
        {
          // A down event while a timer still exists, including after its task has fired, schedules
          // nothing and falls through to return false.
          if (null == timer)
          {
            timerTask = new TimerTask()
            {
              @Override
              public void run()
              {
                handler.post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    // The setting is saved before the new fragment replaces the current one, and
                    // the preference field is repointed so setEmailText reaches the new fragment.
                    UStarApp.gSettings.saveSetting("SIMPLE_PREFERENCES", "false");
                    preference = new SettingsFragmentPreference();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.moka_settingsInsideFragment, preference).commit();
                  }
                });
              }
            };

            timer = new java.util.Timer();

            timer.schedule(timerTask,
                           3000L);
            downState = true;

            // Consuming the down event keeps the touch stream coming, so the matching up or cancel
            // reaches this listener to stop the timer.
            return true;
          }
        } else if ( MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction())
        {
          downState = false;

          if (null != timer)
          {
            // A cancelled Timer cannot schedule again, so it is dropped and the next press builds
            // a new one. Release or a cancelled gesture before three seconds means the task never runs.
            timer.cancel();
            timer = null;
          }
        }

        return false;
      }
    });

    preference = new SettingsFragmentPreference();
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.replace(R.id.moka_settingsInsideFragment, preference).commit();

    return view;
  }

  public void setEmailText()
  {
    preference.setEmailText();
  }
}
