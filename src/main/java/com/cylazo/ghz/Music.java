/*
 * Plays looping background music through one MIDP Player and short effects through nine
 * MySoundPool instances. bass_play streams "/t_<path>.mp3" from DeviceManager.device, stopping any
 * earlier track first, but only while CCanvas.isMusic is set; bass_stop releases the player.
 * InitWPlayer(n) must run before bass_wPlayer(n): the pool for n stays null until then, and
 * playing it throws into a swallowed catch. Music and effects share CCanvas.SoundOnOff: starting
 * music clears it, stopping sets it, and effects play only while it is false.
 */
package com.cylazo.ghz;

import javax.microedition.media.Manager;
import javax.microedition.media.MySoundPool;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.briviro.core123.DeviceManager;

public class Music
{
    /**
     * Only one music player is kept; bass_play stops the previous one before replacing this
     * reference.
     */
    public Player bass_activePlayer;
    /**
     * bass_last is the track last requested, -1 when none. It is set before the player is created,
     * so a failed start leaves bass_playing false and the next call retries.
     */
    public int bass_last = -1;
    public boolean bass_playing;
    public VolumeControl bass_vc;
    /**
     * setMusicVol doubles vol, so 20 becomes level 40 on VolumeControl's 0 to 100 scale.
     */
    public int vol = 20;
    /**
     * One pool per effect id from 0 to 8, each built with new MySoundPool(1) and holding its sound
     * under key 0.
     */
    MySoundPool sound, sound2, sound3, sound4, sound5, sound6, sound7,
            sound8, sound9;

    /**
     * Loads effect path into its own pool, once; a pool already loaded is kept. bass_last, the
     * music's track id, is left alone.
     */
    public void InitWPlayer(int path)
    {

        // -1 means no effect, and ids outside 0 to 8 load nothing; any failure while loading is
        // swallowed.
        if (path != -1)
        {
            try
            {
                if (path == 0 && sound == null)
                {
                    sound = new MySoundPool(1);
                    sound.put(0,
                            BriviroActivity.instance
                                    .getApplicationContext(),
                            R.raw.w_0, 1);
                }
                else if (path == 1 && sound2 == null)
                {
                    sound2 = new MySoundPool(1);
                    sound2.put(0,
                            BriviroActivity.instance
                                    .getApplicationContext(),
                            R.raw.w_1, 1);

                }
                else if (path == 2 && sound3 == null)
                {
                    sound3 = new MySoundPool(1);
                    sound3.put(0,
                            BriviroActivity.instance
                                    .getApplicationContext(),
                            R.raw.w_2, 1);
                }
                else if (path == 3 && sound4 == null)
                {
                    sound4 = new MySoundPool(1);
                    sound4.put(0,
                            BriviroActivity.instance
                                    .getApplicationContext(),
                            R.raw.w_3, 1);
                }
                else if (path == 4 && sound5 == null)
                {
                    sound5 = new MySoundPool(1);
                    sound5.put(0,
                            BriviroActivity.instance
                                    .getApplicationContext(),
                            R.raw.w_4, 1);
                }
                else if (path == 5 && sound6 == null)
                {
                    sound6 = new MySoundPool(1);
                    sound6.put(0,
                            BriviroActivity.instance
                                    .getApplicationContext(),
                            R.raw.w_5, 1);
                }
                else if (path == 6 && sound7 == null)
                {
                    sound7 = new MySoundPool(1);
                    sound7.put(0,
                            BriviroActivity.instance
                                    .getApplicationContext(),
                            R.raw.w_6, 1);
                }
                else if (path == 7 && sound8 == null)
                {
                    sound8 = new MySoundPool(1);
                    sound8.put(0,
                            BriviroActivity.instance
                                    .getApplicationContext(),
                            R.raw.w_7, 1);
                }
                else if (path == 8 && sound9 == null)
                {
                    sound9 = new MySoundPool(1);
                    sound9.put(0,
                            BriviroActivity.instance
                                    .getApplicationContext(),
                            R.raw.w_8, 1);
                }
            }
            catch (Throwable e)
            {
            }

        }
    }

    /**
     * Requests an mp3 player for a null stream and drops the result; any exception is swallowed
     * and no field changes.
     */
    public void bass_fixFlashBug()
    {
        try
        {
            Manager.createPlayer(null, "audio/mpeg");
        }
        catch (Exception e)
        {
        }
    }

    public void bass_play(int path)
    {
        if (CCanvas.isMusic)
        {
            // A restart is skipped only when the same track is already playing; a different id, or
            // the same id after a stop, rebuilds the player.
            if ((bass_last != path) || (!bass_playing))
            {
                bass_last = path;
                if (path != -1)
                {
                    try
                    {
                        bass_stop();
                        bass_activePlayer = Manager.createPlayer(DeviceManager.device
                                .getResourceAsStream("/t_" + path + ".mp3"),
                                "audio/mpeg");
                        // MIDP player lifecycle order: realize, then prefetch, then start; a loop
                        // count of -1 repeats the track indefinitely.
                        bass_activePlayer.realize();
                        bass_activePlayer.prefetch();
                        bass_activePlayer.setLoopCount(-1);
                        bass_activePlayer.start();
                        bass_playing = true;
                        // Clearing SoundOnOff here is what lets bass_wPlayer play effects.
                        CCanvas.SoundOnOff = false;
                    }
                    catch (Throwable e)
                    {
                    }
                }
            }
        }
    }

    public void bass_stop()
    {
        // The flags are reset before the try, so they change even when no player exists yet and
        // the null reference throws into the empty catch.
        bass_playing = false;
        CCanvas.SoundOnOff = true;
        try
        {

            bass_activePlayer.stop();
            bass_activePlayer.deallocate();

        }
        catch (Exception e)
        {

        }
    }

    /**
     * Does the same as bass_fixFlashBug for the audio/x-wav type.
     */
    public void bass_wFixFlashBug()
    {
        try
        {
            Manager.createPlayer(null,"audio/x-wav");
        }
        catch (Exception e)
        {
        }
    }

    public void bass_wPlayer(int path)
    {
        try
        {
            // Effects sound only while SoundOnOff is false, which this class sets only in
            // bass_play after a player starts. Ids 0 to 8 pick sound to sound9; other ids play
            // nothing but still print the log line.
            if (!CCanvas.SoundOnOff)
            {
                if (path == 0)
                {
                    sound.playSound(0, 0, 1, BriviroActivity.instance);
                }
                else if (path == 1)
                {
                    sound2.playSound(0, 0, 1, BriviroActivity.instance);
                }
                else if (path == 2)
                {
                    sound3.playSound(0, 0, 1, BriviroActivity.instance);
                }
                else if (path == 3)
                {
                    sound4.playSound(0, 0, 1, BriviroActivity.instance);
                }
                else if (path == 4)
                {
                    sound5.playSound(0, 0, 1, BriviroActivity.instance);
                }
                else if (path == 5)
                {
                    sound6.playSound(0, 0, 1, BriviroActivity.instance);
                }
                else if (path == 6)
                {
                    sound7.playSound(0, 0, 1, BriviroActivity.instance);
                }
                else if (path == 7)
                {
                    sound8.playSound(0, 0, 1, BriviroActivity.instance);

                }
                else if (path == 8)
                {
                    sound9.playSound(0, 0, 1, BriviroActivity.instance);
                }

                System.out.println("战斗音效");
            }
        }
        catch (Throwable e)
        {

        }
    }

    /**
     * bass_vc is dropped whenever music is not playing, so a level is applied only to a control
     * held during playback.
     */
    public void setMusicVol()
    {

        if (!bass_playing)
        {
            bass_vc = null;
        }
        if (bass_vc != null)
        {
            bass_vc.setLevel(vol * 2);
        }
    }
}
