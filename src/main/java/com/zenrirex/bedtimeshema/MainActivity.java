/*
 * Hosts one fragment at a time in R.id.mainContainer and gives those fragments shared services:
 * two independent media players (main and effect), two saved boolean settings, and a language
 * switch. The settings are read from default shared preferences in onCreate, and each setter
 * writes its value straight back. Changing usingHeb swaps the process default locale between
 * Hebrew and US English, then rebuilds the visible fragment so it picks up the new resources. Back
 * presses go to the current fragment first.
 */
package com.zenrirex.bedtimeshema;

import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.zenrirex.android.util.AbstractFragment;

import java.util.Locale;

public class MainActivity extends FragmentActivity {

    public static final String SENDER_ID = "YOUR_SENDER_ID";

    private static final String USING_GIRL_PREF_KEY = "USING_GIRL";
    private static final String USING_HEB_PREF_KEY = "USING_HEB";

    /**
     * Each player is either null or a player not yet released, so the stop methods can always
     * release whatever is held.
     */
    private MediaPlayer mMainMediaPlayer;
    private MediaPlayer mEffectMediaPlayer;
    private boolean usingGirl;
    private boolean usingHeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_main);

        // Defaults to false when the key has never been saved.
        usingGirl = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(USING_GIRL_PREF_KEY, false);

        Locale locale = Locale.getDefault();
        // Java reports Hebrew under the legacy code "iw" as well as "he", so both are checked;
        // this default applies only until setUsingHeb first saves a value.
        boolean defaultUsingHeb = locale != null && (locale.getLanguage().equals("he") || locale.getLanguage().equals
                ("iw"));
        usingHeb = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(USING_HEB_PREF_KEY,
                defaultUsingHeb);

        // Runs before any fragment is added here, so on a fresh start it only updates the
        // configuration.
        updateLanguage();

        // With saved state the fragment manager restores the previous fragment itself; adding
        // another one here would duplicate it.
        if (savedInstanceState != null) return;

        // Instantiate new fragment:
        Fragment_1_Home firstFragment = new Fragment_1_Home();

        // Apply it to the view:
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mainContainer, firstFragment);

        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // The cast assumes every fragment in the container extends AbstractFragment. The activity
        // handles back only when backPressed returns false; with no fragment present, back is
        // ignored.
        Fragment aFrag = getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        if (aFrag != null) {
            if (!((AbstractFragment) aFrag).backPressed())
                super.onBackPressed();
        }
    }

    public void playMainMedia(int id) {
        playMainMedia(id, true);
    }

    public void playMainMedia(int id, boolean replaceCurrentAudio) {
        // The current player is released before a new clip starts. With replaceCurrentAudio false,
        // that happens only if the current clip has finished; otherwise the call does nothing, and
        // the running player is kept rather than leaked.
        if (replaceCurrentAudio || mMainMediaPlayer == null || !mMainMediaPlayer.isPlaying()) {
            stopMainMedia();
            mMainMediaPlayer = MediaPlayer.create(this, id);
            mMainMediaPlayer.start();
        }
    }

    public void playEffectMedia(int id) {
        playEffectMedia(id, true);
    }

    public void playEffectMedia(int id, boolean replaceCurrentAudio) {
        // Same replace rule as playMainMedia, applied to the effect player only, so effects and
        // main audio can play together.
        if (replaceCurrentAudio || mEffectMediaPlayer == null || !mEffectMediaPlayer.isPlaying()) {
            stopEffectMedia();
            mEffectMediaPlayer = MediaPlayer.create(this, id);
            mEffectMediaPlayer.start();
        }
    }

    public void stopEffectMedia() {
        if (mEffectMediaPlayer != null) {
            // stop is only valid while playing; release happens either way, and nulling the field
            // makes later calls skip.
            if (mEffectMediaPlayer.isPlaying())
                mEffectMediaPlayer.stop();
            mEffectMediaPlayer.release();
            mEffectMediaPlayer = null;
        }
    }

    public void stopMainMedia() {
        if (mMainMediaPlayer != null) {
            if (mMainMediaPlayer.isPlaying())
                mMainMediaPlayer.stop();
            mMainMediaPlayer.release();
            mMainMediaPlayer = null;
        }
    }

    public void setUsingGirl(boolean usingGirl) {
        this.usingGirl = usingGirl;
        // commit writes synchronously, so the value is stored before the next read.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(USING_GIRL_PREF_KEY, this.usingGirl)
                .commit();
    }

    public boolean isGirl() {
        return this.usingGirl;
    }

    public void setUsingHeb(boolean usingHeb) {
        this.usingHeb = usingHeb;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(USING_HEB_PREF_KEY, this.usingHeb)
                .commit();
        updateLanguage();
    }

    private void updateLanguage() {
        Locale defaultLocale = Locale.getDefault();
        Locale hebrewLocale = new Locale("iw");
        Locale selectedLocale;
        // Example: usingHeb true with default en_US gives "iw"; usingHeb false with default "iw"
        // gives Locale.US. If neither case holds, the locale already matches and nothing is
        // rebuilt.
        if (usingHeb && !defaultLocale.equals(hebrewLocale)) {
            selectedLocale = hebrewLocale;
            Locale.setDefault(selectedLocale);
        } else if (!usingHeb && defaultLocale.equals(hebrewLocale)) {
            selectedLocale = Locale.US;
            Locale.setDefault(selectedLocale);
        } else
            return;

        Configuration config = new Configuration();
        config.locale = selectedLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics
                ());

        // A fresh instance of the same class with the same arguments inflates its views under the
        // new locale. This needs a public no-argument constructor; otherwise the exception is
        // printed and the old fragment stays.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        if (currentFragment == null) return;
        try {
            Fragment newFrag = currentFragment.getClass().newInstance();
            newFrag.setArguments(currentFragment.getArguments());

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.mainContainer, newFrag);

            transaction.commitAllowingStateLoss();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public boolean isHeb() {
        return this.usingHeb;
    }
}
